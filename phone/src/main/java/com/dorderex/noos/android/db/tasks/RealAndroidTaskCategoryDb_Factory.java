/*
 * Creates RealAndroidTaskCategoryDb objects for Dagger. A provider for the ContentProviderClient
 * and one for the LocalIdCache are kept as fields. On each get() call both providers are asked for
 * a current value, and newInstance builds a new object from them, so this factory caches nothing.
 * create() wraps providers, and newInstance() accepts plain values.
 */
package com.dorderex.noos.android.db.tasks;

import android.content.ContentProviderClient;

import com.dorderex.noos.android.db.LocalIdCache;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RealAndroidTaskCategoryDb_Factory implements Factory<RealAndroidTaskCategoryDb> {
  private final Provider<ContentProviderClient> clientProvider;

  private final Provider<LocalIdCache> localIdCacheProvider;

  public RealAndroidTaskCategoryDb_Factory(Provider<ContentProviderClient> clientProvider, Provider<LocalIdCache> localIdCacheProvider) {
    this.clientProvider = clientProvider;
    this.localIdCacheProvider = localIdCacheProvider;
  }

  @Override
  public RealAndroidTaskCategoryDb get() {
    return newInstance(clientProvider.get(), localIdCacheProvider.get());
  }

  public static RealAndroidTaskCategoryDb_Factory create(Provider<ContentProviderClient> clientProvider, Provider<LocalIdCache> localIdCacheProvider) {
    return new RealAndroidTaskCategoryDb_Factory(clientProvider, localIdCacheProvider);
  }

  public static RealAndroidTaskCategoryDb newInstance(ContentProviderClient client, LocalIdCache localIdCache) {
    return new RealAndroidTaskCategoryDb(client, localIdCache);
  }
}
