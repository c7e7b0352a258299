/*
 * Dagger factory for RealAndroidColorDb. create() only stores the client provider, and each get()
 * asks that provider for a ContentProviderClient and passes it to newInstance, which calls the
 * constructor directly; newInstance can also be called without any provider.
 */
package com.dorderex.noos.android.db;

import android.content.ContentProviderClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RealAndroidColorDb_Factory implements Factory<RealAndroidColorDb> {
  private final Provider<ContentProviderClient> clientProvider;

  public RealAndroidColorDb_Factory(Provider<ContentProviderClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public RealAndroidColorDb get() {
    return newInstance(clientProvider.get());
  }

  public static RealAndroidColorDb_Factory create(Provider<ContentProviderClient> clientProvider) {
    return new RealAndroidColorDb_Factory(clientProvider);
  }

  public static RealAndroidColorDb newInstance(ContentProviderClient client) {
    return new RealAndroidColorDb(client);
  }
}
