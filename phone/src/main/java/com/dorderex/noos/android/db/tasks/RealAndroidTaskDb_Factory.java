/*
 * Builds RealAndroidTaskDb for Dagger's object graph from three providers: a
 * ContentProviderClient, a LocalIdCache and an AndroidTaskCategoryDb. get() asks each provider for
 * a value once per call, in constructor order, and passes the three values to newInstance, which
 * calls the constructor. create only wraps the providers in a new factory.
 */
package com.dorderex.noos.android.db.tasks;

import android.content.ContentProviderClient;

import com.dorderex.noos.android.db.LocalIdCache;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RealAndroidTaskDb_Factory implements Factory<RealAndroidTaskDb> {
  private final Provider<ContentProviderClient> clientProvider;

  private final Provider<LocalIdCache> localIdCacheProvider;

  private final Provider<AndroidTaskCategoryDb> taskCategoryDbProvider;

  public RealAndroidTaskDb_Factory(Provider<ContentProviderClient> clientProvider, Provider<LocalIdCache> localIdCacheProvider, Provider<AndroidTaskCategoryDb> taskCategoryDbProvider) {
    this.clientProvider = clientProvider;
    this.localIdCacheProvider = localIdCacheProvider;
    this.taskCategoryDbProvider = taskCategoryDbProvider;
  }

  @Override
  public RealAndroidTaskDb get() {
    // Every call resolves all three dependencies again, so whether two results share a client or
    // cache is decided by the providers' scoping, not here.
    return newInstance(clientProvider.get(), localIdCacheProvider.get(), taskCategoryDbProvider.get());
  }

  public static RealAndroidTaskDb_Factory create(Provider<ContentProviderClient> clientProvider, Provider<LocalIdCache> localIdCacheProvider, Provider<AndroidTaskCategoryDb> taskCategoryDbProvider) {
    return new RealAndroidTaskDb_Factory(clientProvider, localIdCacheProvider, taskCategoryDbProvider);
  }

  public static RealAndroidTaskDb newInstance(ContentProviderClient client, LocalIdCache localIdCache, AndroidTaskCategoryDb taskCategoryDb) {
    return new RealAndroidTaskDb(client, localIdCache, taskCategoryDb);
  }
}
