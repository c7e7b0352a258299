/*
 * Dagger factory for RealAndroidEventCategoryDb that holds providers for its ContentProviderClient
 * and its LocalIdCache. Each get() pulls one value from each provider and passes both to
 * newInstance, which calls the constructor. create() only wraps the two providers, and newInstance
 * builds an instance without them.
 */
package com.dorderex.noos.android.db;

import android.content.ContentProviderClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RealAndroidEventCategoryDb_Factory implements Factory<RealAndroidEventCategoryDb> {
  private final Provider<ContentProviderClient> clientProvider;

  private final Provider<LocalIdCache> localIdCacheProvider;

  public RealAndroidEventCategoryDb_Factory(Provider<ContentProviderClient> clientProvider, Provider<LocalIdCache> localIdCacheProvider) {
    this.clientProvider = clientProvider;
    this.localIdCacheProvider = localIdCacheProvider;
  }

  @Override
  public RealAndroidEventCategoryDb get() {
    // The argument order must match the constructor: the client first, then the cache.
    return newInstance(clientProvider.get(), localIdCacheProvider.get());
  }

  public static RealAndroidEventCategoryDb_Factory create(Provider<ContentProviderClient> clientProvider, Provider<LocalIdCache> localIdCacheProvider) {
    return new RealAndroidEventCategoryDb_Factory(clientProvider, localIdCacheProvider);
  }

  public static RealAndroidEventCategoryDb newInstance(ContentProviderClient client, LocalIdCache localIdCache) {
    return new RealAndroidEventCategoryDb(client, localIdCache);
  }
}
