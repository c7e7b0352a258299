/*
 * Supplies MicrosoftTasksSync objects to the Dagger graph from seven SyncOperation providers: an
 * up and a down operation for each of categories, folders and tasks, plus a shared one. create
 * stores the providers. get wraps each one in a DoubleCheck lazy and passes them to newInstance,
 * which calls the constructor. No SyncOperation is built while the factory or get runs; each one
 * is produced the first time the sync object reads its Lazy.
 */
package com.dorderex.noos.microsoft.logic;

import com.dorderex.noos.ops.SyncOperation;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class MicrosoftTasksSync_Factory implements Factory<MicrosoftTasksSync> {
  /**
   * All seven fields have the type Provider<SyncOperation>, so only their position tells them
   * apart. Swapping two of them here or in a call would still compile but would wire the wrong
   * operation into that slot.
   */
  private final Provider<SyncOperation> categoriesUpProvider;

  private final Provider<SyncOperation> foldersUpProvider;

  private final Provider<SyncOperation> tasksUpProvider;

  private final Provider<SyncOperation> categoriesDownProvider;

  private final Provider<SyncOperation> foldersDownProvider;

  private final Provider<SyncOperation> tasksDownProvider;

  private final Provider<SyncOperation> sharedSyncProvider;

  public MicrosoftTasksSync_Factory(Provider<SyncOperation> categoriesUpProvider,
      Provider<SyncOperation> foldersUpProvider, Provider<SyncOperation> tasksUpProvider,
      Provider<SyncOperation> categoriesDownProvider,
      Provider<SyncOperation> foldersDownProvider, Provider<SyncOperation> tasksDownProvider,
      Provider<SyncOperation> sharedSyncProvider) {
    this.categoriesUpProvider = categoriesUpProvider;
    this.foldersUpProvider = foldersUpProvider;
    this.tasksUpProvider = tasksUpProvider;
    this.categoriesDownProvider = categoriesDownProvider;
    this.foldersDownProvider = foldersDownProvider;
    this.tasksDownProvider = tasksDownProvider;
    this.sharedSyncProvider = sharedSyncProvider;
  }

  @Override
  public MicrosoftTasksSync get() {
    // Each call makes seven new Lazy wrappers, so two sync objects from this factory memoize
    // separately. Each wrapper calls its provider at most once, on the first get, and returns that
    // same operation afterwards.
    return newInstance(DoubleCheck.lazy(categoriesUpProvider), DoubleCheck.lazy(foldersUpProvider), DoubleCheck.lazy(tasksUpProvider), DoubleCheck.lazy(categoriesDownProvider), DoubleCheck.lazy(foldersDownProvider), DoubleCheck.lazy(tasksDownProvider), DoubleCheck.lazy(sharedSyncProvider));  }

  public static MicrosoftTasksSync_Factory create(Provider<SyncOperation> categoriesUpProvider,
      Provider<SyncOperation> foldersUpProvider, Provider<SyncOperation> tasksUpProvider,
      Provider<SyncOperation> categoriesDownProvider,
      Provider<SyncOperation> foldersDownProvider, Provider<SyncOperation> tasksDownProvider,
      Provider<SyncOperation> sharedSyncProvider) {
    return new MicrosoftTasksSync_Factory(categoriesUpProvider, foldersUpProvider, tasksUpProvider, categoriesDownProvider, foldersDownProvider, tasksDownProvider, sharedSyncProvider);
  }

  public static MicrosoftTasksSync newInstance(Lazy<SyncOperation> categoriesUp,
      Lazy<SyncOperation> foldersUp, Lazy<SyncOperation> tasksUp,
      Lazy<SyncOperation> categoriesDown, Lazy<SyncOperation> foldersDown,
      Lazy<SyncOperation> tasksDown, Lazy<SyncOperation> sharedSync) {
    return new MicrosoftTasksSync(categoriesUp, foldersUp, tasksUp, categoriesDown, foldersDown, tasksDown, sharedSync);
  }
}
