/*
 * Builds RealAndroidAttachmentDb objects for Dagger. The factory holds one provider for the
 * ContentProviderClient and one for the LocalIdCache. Each get() call asks both providers for a
 * value at that moment and hands them to newInstance, so this class keeps no instance of its own.
 * create() wraps existing providers, and newInstance() serves callers that already hold both
 * values.
 */
package com.dorderex.noos.android.db.tasks;

import android.content.ContentProviderClient;

import com.dorderex.noos.android.db.LocalIdCache;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RealAndroidAttachmentDb_Factory implements Factory<RealAndroidAttachmentDb> {
  private final Provider<ContentProviderClient> clientProvider;

  private final Provider<LocalIdCache> localIdCacheProvider;

  public RealAndroidAttachmentDb_Factory(Provider<ContentProviderClient> clientProvider, Provider<LocalIdCache> localIdCacheProvider) {
    this.clientProvider = clientProvider;
    this.localIdCacheProvider = localIdCacheProvider;
  }

  @Override
  public RealAndroidAttachmentDb get() {
    return newInstance(clientProvider.get(), localIdCacheProvider.get());
  }

  public static RealAndroidAttachmentDb_Factory create(Provider<ContentProviderClient> clientProvider, Provider<LocalIdCache> localIdCacheProvider) {
    return new RealAndroidAttachmentDb_Factory(clientProvider, localIdCacheProvider);
  }

  public static RealAndroidAttachmentDb newInstance(ContentProviderClient client, LocalIdCache localIdCache) {
    return new RealAndroidAttachmentDb(client, localIdCache);
  }
}
