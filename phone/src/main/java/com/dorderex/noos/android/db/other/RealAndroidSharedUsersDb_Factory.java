/*
 * Dagger factory for RealAndroidSharedUsersDb. get() takes a client from the provider and builds a
 * new instance on every call. create() wraps the provider, and newInstance() builds directly from
 * a client.
 */
package com.dorderex.noos.android.db.other;

import android.content.ContentProviderClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RealAndroidSharedUsersDb_Factory implements Factory<RealAndroidSharedUsersDb> {
  private final Provider<ContentProviderClient> clientProvider;

  public RealAndroidSharedUsersDb_Factory(Provider<ContentProviderClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public RealAndroidSharedUsersDb get() {
    return newInstance(clientProvider.get());
  }

  public static RealAndroidSharedUsersDb_Factory create(Provider<ContentProviderClient> clientProvider) {
    return new RealAndroidSharedUsersDb_Factory(clientProvider);
  }

  public static RealAndroidSharedUsersDb newInstance(ContentProviderClient client) {
    return new RealAndroidSharedUsersDb(client);
  }
}
