/*
 * Supplies RealAndroidReminderDb instances to Dagger, pairing a ContentProviderClient and a
 * LocalIdCache taken from its providers. create builds the factory, and newInstance is the direct
 * constructor path that get() also uses.
 */
package com.dorderex.noos.android.db;

import android.content.ContentProviderClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RealAndroidReminderDb_Factory implements Factory<RealAndroidReminderDb> {
  private final Provider<ContentProviderClient> clientProvider;

  private final Provider<LocalIdCache> localIdCacheProvider;

  public RealAndroidReminderDb_Factory(
      Provider<ContentProviderClient> clientProvider,
      Provider<LocalIdCache> localIdCacheProvider) {
    this.clientProvider = clientProvider;
    this.localIdCacheProvider = localIdCacheProvider;
  }

  @Override
  public RealAndroidReminderDb get() {
    return newInstance(clientProvider.get(), localIdCacheProvider.get());
  }

  public static RealAndroidReminderDb_Factory create(
      Provider<ContentProviderClient> clientProvider,
      Provider<LocalIdCache> localIdCacheProvider) {
    return new RealAndroidReminderDb_Factory(clientProvider, localIdCacheProvider);
  }

  /**
   * Static, so code that already holds a client and a cache can build the database without any
   * Provider. get() routes through it, so both paths construct the object the same way.
   */
  public static RealAndroidReminderDb newInstance(
      ContentProviderClient client, LocalIdCache localIdCache) {
    return new RealAndroidReminderDb(client, localIdCache);
  }
}
