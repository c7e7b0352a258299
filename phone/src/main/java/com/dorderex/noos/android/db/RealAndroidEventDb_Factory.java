/*
 * Dagger factory for RealAndroidEventDb that holds providers for the ContentProviderClient, the
 * LocalIdCache and the AndroidEventCategoryDb. Each get() asks all three providers once and passes
 * the values in constructor order to newInstance, which calls the constructor. create() only
 * stores the providers. The category store is injected through its interface type, so whatever
 * binding supplies AndroidEventCategoryDb is the one the event store uses to remove category links
 * on deletes.
 */
package com.dorderex.noos.android.db;

import android.content.ContentProviderClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RealAndroidEventDb_Factory implements Factory<RealAndroidEventDb> {
  private final Provider<ContentProviderClient> clientProvider;

  private final Provider<LocalIdCache> localIdCacheProvider;

  private final Provider<AndroidEventCategoryDb> eventCategoryDbProvider;

  public RealAndroidEventDb_Factory(Provider<ContentProviderClient> clientProvider, Provider<LocalIdCache> localIdCacheProvider, Provider<AndroidEventCategoryDb> eventCategoryDbProvider) {
    this.clientProvider = clientProvider;
    this.localIdCacheProvider = localIdCacheProvider;
    this.eventCategoryDbProvider = eventCategoryDbProvider;
  }

  @Override
  public RealAndroidEventDb get() {
    // Each call can yield a new instance, depending on what the providers return; this factory
    // holds no instance of its own.
    return newInstance(clientProvider.get(), localIdCacheProvider.get(), eventCategoryDbProvider.get());
  }

  public static RealAndroidEventDb_Factory create(Provider<ContentProviderClient> clientProvider, Provider<LocalIdCache> localIdCacheProvider, Provider<AndroidEventCategoryDb> eventCategoryDbProvider) {
    return new RealAndroidEventDb_Factory(clientProvider, localIdCacheProvider, eventCategoryDbProvider);
  }

  public static RealAndroidEventDb newInstance(ContentProviderClient client, LocalIdCache localIdCache, AndroidEventCategoryDb eventCategoryDb) {
    return new RealAndroidEventDb(client, localIdCache, eventCategoryDb);
  }
}
