/*
 * Builds RealAndroidTaskListDb for Dagger from a ContentProviderClient provider and a LocalIdCache
 * provider. get() takes one value from each provider per call and hands them to newInstance, which
 * calls the constructor. create wraps the two providers in a new factory.
 */
package com.dorderex.noos.android.db.tasks;

import android.content.ContentProviderClient;

import com.dorderex.noos.android.db.LocalIdCache;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RealAndroidTaskListDb_Factory implements Factory<RealAndroidTaskListDb> {
  private final Provider<ContentProviderClient> clientProvider;

  private final Provider<LocalIdCache> localIdCacheProvider;

  public RealAndroidTaskListDb_Factory(Provider<ContentProviderClient> clientProvider, Provider<LocalIdCache> localIdCacheProvider) {
    this.clientProvider = clientProvider;
    this.localIdCacheProvider = localIdCacheProvider;
  }

  @Override
  public RealAndroidTaskListDb get() {
    // Nothing is cached here: each get() yields a new RealAndroidTaskListDb.
    return newInstance(clientProvider.get(), localIdCacheProvider.get());
  }

  public static RealAndroidTaskListDb_Factory create(Provider<ContentProviderClient> clientProvider, Provider<LocalIdCache> localIdCacheProvider) {
    return new RealAndroidTaskListDb_Factory(clientProvider, localIdCacheProvider);
  }

  public static RealAndroidTaskListDb newInstance(ContentProviderClient client, LocalIdCache localIdCache) {
    return new RealAndroidTaskListDb(client, localIdCache);
  }
}
