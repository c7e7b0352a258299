/*
 * Builds SyncStateDbForAndroid objects for Dagger injection. get() pulls an AndroidSyncStateDb and
 * a Moshi from the two stored providers and hands them to newInstance, which calls the
 * constructor.
 */
package com.dorderex.noos.android.caldav.db;

import com.dorderex.noos.android.db.AndroidSyncStateDb;
import com.squareup.moshi.Moshi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SyncStateDbForAndroid_Factory implements Factory<SyncStateDbForAndroid> {
  private final Provider<AndroidSyncStateDb> syncStateDbProvider;

  private final Provider<Moshi> moshiProvider;

  public SyncStateDbForAndroid_Factory(
      Provider<AndroidSyncStateDb> syncStateDbProvider, Provider<Moshi> moshiProvider) {
    this.syncStateDbProvider = syncStateDbProvider;
    this.moshiProvider = moshiProvider;
  }

  /**
   * Each call resolves both providers again and constructs a new SyncStateDbForAndroid, so nothing
   * is cached in this class. The sync-state store is fetched before Moshi.
   */
  @Override
  public SyncStateDbForAndroid get() {
    return newInstance(syncStateDbProvider.get(), moshiProvider.get());
  }

  public static SyncStateDbForAndroid_Factory create(
      Provider<AndroidSyncStateDb> syncStateDbProvider, Provider<Moshi> moshiProvider) {
    return new SyncStateDbForAndroid_Factory(syncStateDbProvider, moshiProvider);
  }

  public static SyncStateDbForAndroid newInstance(
      AndroidSyncStateDb syncStateDb, Moshi moshi) {
    return new SyncStateDbForAndroid(syncStateDb, moshi);
  }
}
