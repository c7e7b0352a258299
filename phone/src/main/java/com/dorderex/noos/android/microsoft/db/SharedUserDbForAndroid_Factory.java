/*
 * Supplies SharedUserDbForAndroid to Dagger from a single AndroidSharedUsersDb provider. Each
 * get() reads the provider again and builds a new wrapper, so no instance is cached here.
 */
package com.dorderex.noos.android.microsoft.db;

import com.dorderex.noos.android.db.other.AndroidSharedUsersDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SharedUserDbForAndroid_Factory implements Factory<SharedUserDbForAndroid> {
  private final Provider<AndroidSharedUsersDb> sharedUsersDbProvider;

  public SharedUserDbForAndroid_Factory(Provider<AndroidSharedUsersDb> sharedUsersDbProvider) {
    this.sharedUsersDbProvider = sharedUsersDbProvider;
  }

  @Override
  public SharedUserDbForAndroid get() {
    return newInstance(sharedUsersDbProvider.get());
  }

  public static SharedUserDbForAndroid_Factory create(Provider<AndroidSharedUsersDb> sharedUsersDbProvider) {
    return new SharedUserDbForAndroid_Factory(sharedUsersDbProvider);
  }

  /**
   * Builds the wrapper directly from a database the caller already holds, without a provider.
   */
  public static SharedUserDbForAndroid newInstance(AndroidSharedUsersDb sharedUsersDb) {
    return new SharedUserDbForAndroid(sharedUsersDb);
  }
}
