/*
 * Supplies RealAndroidCalendarDb instances for dependency injection, taking a
 * ContentProviderClient from its provider each time get is called. create builds the factory, and
 * newInstance builds the database from a client directly.
 */
package com.dorderex.noos.android.db;

import android.content.ContentProviderClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RealAndroidCalendarDb_Factory implements Factory<RealAndroidCalendarDb> {
  private final Provider<ContentProviderClient> clientProvider;

  public RealAndroidCalendarDb_Factory(Provider<ContentProviderClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public RealAndroidCalendarDb get() {
    // A new database object is built on each call.
    return newInstance(clientProvider.get());
  }

  public static RealAndroidCalendarDb_Factory create(Provider<ContentProviderClient> clientProvider) {
    return new RealAndroidCalendarDb_Factory(clientProvider);
  }

  public static RealAndroidCalendarDb newInstance(ContentProviderClient client) {
    return new RealAndroidCalendarDb(client);
  }
}
