/*
 * Dagger factory for RealAndroidCategoryDb, which needs both a ContentProviderClient and a
 * LocalIdCache. get() takes one of each from its providers on every call and builds a new
 * instance. create() wraps the two providers, and newInstance() builds from values that are
 * already at hand.
 */
package com.dorderex.noos.android.db.other;

import android.content.ContentProviderClient;

import com.dorderex.noos.android.db.LocalIdCache;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RealAndroidCategoryDb_Factory implements Factory<RealAndroidCategoryDb> {
  private final Provider<ContentProviderClient> clientProvider;

  private final Provider<LocalIdCache> localIdCacheProvider;

  public RealAndroidCategoryDb_Factory(Provider<ContentProviderClient> clientProvider, Provider<LocalIdCache> localIdCacheProvider) {
    this.clientProvider = clientProvider;
    this.localIdCacheProvider = localIdCacheProvider;
  }

  @Override
  public RealAndroidCategoryDb get() {
    return newInstance(clientProvider.get(), localIdCacheProvider.get());
  }

  public static RealAndroidCategoryDb_Factory create(Provider<ContentProviderClient> clientProvider, Provider<LocalIdCache> localIdCacheProvider) {
    return new RealAndroidCategoryDb_Factory(clientProvider, localIdCacheProvider);
  }

  public static RealAndroidCategoryDb newInstance(ContentProviderClient client, LocalIdCache localIdCache) {
    return new RealAndroidCategoryDb(client, localIdCache);
  }
}
