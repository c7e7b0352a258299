/*
 * Supplies RealAndroidReminderDb objects to Dagger. The factory stores a provider for the
 * ContentProviderClient and one for the LocalIdCache. Every get() call reads a fresh value from
 * each provider and passes both to newInstance, so nothing is cached here. create() builds the
 * factory from providers, and newInstance() builds the object directly from values.
 */
package com.dorderex.noos.android.db.tasks;

import android.content.ContentProviderClient;

import com.dorderex.noos.android.db.LocalIdCache;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RealAndroidReminderDb_Factory implements Factory<RealAndroidReminderDb> {
  private final Provider<ContentProviderClient> clientProvider;

  private final Provider<LocalIdCache> localIdCacheProvider;

  public RealAndroidReminderDb_Factory(Provider<ContentProviderClient> clientProvider, Provider<LocalIdCache> localIdCacheProvider) {
    this.clientProvider = clientProvider;
    this.localIdCacheProvider = localIdCacheProvider;
  }

  @Override
  public RealAndroidReminderDb get() {
    return newInstance(clientProvider.get(), localIdCacheProvider.get());
  }

  public static RealAndroidReminderDb_Factory create(Provider<ContentProviderClient> clientProvider, Provider<LocalIdCache> localIdCacheProvider) {
    return new RealAndroidReminderDb_Factory(clientProvider, localIdCacheProvider);
  }

  public static RealAndroidReminderDb newInstance(ContentProviderClient client, LocalIdCache localIdCache) {
    return new RealAndroidReminderDb(client, localIdCache);
  }
}
