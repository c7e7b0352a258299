/*
 * Supplies RealAndroidAttendeeDb instances for dependency injection, taking a
 * ContentProviderClient and a LocalIdCache from their providers on each get call. The static
 * create builds the factory from the two providers, and newInstance builds the database object
 * directly when the arguments are already at hand.
 */
package com.dorderex.noos.android.db;

import android.content.ContentProviderClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RealAndroidAttendeeDb_Factory implements Factory<RealAndroidAttendeeDb> {
  private final Provider<ContentProviderClient> clientProvider;

  private final Provider<LocalIdCache> localIdCacheProvider;

  public RealAndroidAttendeeDb_Factory(Provider<ContentProviderClient> clientProvider, Provider<LocalIdCache> localIdCacheProvider) {
    this.clientProvider = clientProvider;
    this.localIdCacheProvider = localIdCacheProvider;
  }

  @Override
  public RealAndroidAttendeeDb get() {
    // Both dependencies are fetched on every call, in constructor order.
    return newInstance(clientProvider.get(), localIdCacheProvider.get());
  }

  public static RealAndroidAttendeeDb_Factory create(Provider<ContentProviderClient> clientProvider, Provider<LocalIdCache> localIdCacheProvider) {
    return new RealAndroidAttendeeDb_Factory(clientProvider, localIdCacheProvider);
  }

  public static RealAndroidAttendeeDb newInstance(ContentProviderClient client, LocalIdCache localIdCache) {
    return new RealAndroidAttendeeDb(client, localIdCache);
  }
}
