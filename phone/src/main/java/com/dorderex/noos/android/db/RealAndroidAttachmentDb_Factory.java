/*
 * Supplies RealAndroidAttachmentDb instances to Dagger. Each get() reads a ContentProviderClient
 * and a LocalIdCache from its providers and passes them to the constructor through newInstance.
 */
package com.dorderex.noos.android.db;

import android.content.ContentProviderClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RealAndroidAttachmentDb_Factory implements Factory<RealAndroidAttachmentDb> {
  private final Provider<ContentProviderClient> clientProvider;

  private final Provider<LocalIdCache> localIdCacheProvider;

  public RealAndroidAttachmentDb_Factory(
      Provider<ContentProviderClient> clientProvider,
      Provider<LocalIdCache> localIdCacheProvider) {
    this.clientProvider = clientProvider;
    this.localIdCacheProvider = localIdCacheProvider;
  }

  /**
   * No instance is kept here, so every call yields a new RealAndroidAttachmentDb. Whether the
   * client and the cache are shared between instances depends on how their providers are bound.
   */
  @Override
  public RealAndroidAttachmentDb get() {
    return newInstance(clientProvider.get(), localIdCacheProvider.get());
  }

  public static RealAndroidAttachmentDb_Factory create(
      Provider<ContentProviderClient> clientProvider,
      Provider<LocalIdCache> localIdCacheProvider) {
    return new RealAndroidAttachmentDb_Factory(clientProvider, localIdCacheProvider);
  }

  public static RealAndroidAttachmentDb newInstance(
      ContentProviderClient client, LocalIdCache localIdCache) {
    return new RealAndroidAttachmentDb(client, localIdCache);
  }
}
