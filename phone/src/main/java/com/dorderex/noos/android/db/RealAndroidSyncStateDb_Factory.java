/*
 * Dagger factory for RealAndroidSyncStateDb. get() takes a fresh client from the provider and
 * builds a new instance on every call. create() wraps a provider, and newInstance() builds
 * directly from a client that is already at hand.
 */
package com.dorderex.noos.android.db;

import android.content.ContentProviderClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RealAndroidSyncStateDb_Factory implements Factory<RealAndroidSyncStateDb> {
  private final Provider<ContentProviderClient> clientProvider;

  public RealAndroidSyncStateDb_Factory(Provider<ContentProviderClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public RealAndroidSyncStateDb get() {
    return newInstance(clientProvider.get());
  }

  public static RealAndroidSyncStateDb_Factory create(Provider<ContentProviderClient> clientProvider) {
    return new RealAndroidSyncStateDb_Factory(clientProvider);
  }

  public static RealAndroidSyncStateDb newInstance(ContentProviderClient client) {
    return new RealAndroidSyncStateDb(client);
  }
}
