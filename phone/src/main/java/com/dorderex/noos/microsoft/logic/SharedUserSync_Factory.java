package com.dorderex.noos.microsoft.logic;

import com.dorderex.noos.microsoft.db.SharedUserDb;
import com.dorderex.noos.ops.SyncOperation;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * The type parameter lets one factory class serve any SyncOperation. The op provider decides which
 * concrete operation SharedUserSync receives.
 */
public final class SharedUserSync_Factory<T extends SyncOperation> implements Factory<SharedUserSync<T>> {
  private final Provider<SharedUserDb> sharedUserDbProvider;

  private final Provider<T> opProvider;

  public SharedUserSync_Factory(Provider<SharedUserDb> sharedUserDbProvider, Provider<T> opProvider) {
    this.sharedUserDbProvider = sharedUserDbProvider;
    this.opProvider = opProvider;
  }

  @Override
  public SharedUserSync<T> get() {
    // Each get() builds a fresh SharedUserSync from whatever both providers return at that moment.
    return newInstance(sharedUserDbProvider.get(), opProvider.get());
  }

  public static <T extends SyncOperation> SharedUserSync_Factory<T> create(
      Provider<SharedUserDb> sharedUserDbProvider, Provider<T> opProvider) {
    return new SharedUserSync_Factory<T>(sharedUserDbProvider, opProvider);
  }

  public static <T extends SyncOperation> SharedUserSync<T> newInstance(SharedUserDb sharedUserDb,
      T op) {
    return new SharedUserSync<T>(sharedUserDb, op);
  }
}
