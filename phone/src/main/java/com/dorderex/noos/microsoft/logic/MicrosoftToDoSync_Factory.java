/*
 * Builds MicrosoftToDoSync objects for dependency injection from six step providers of the same
 * type, SyncOperation. get() wraps each provider in a Lazy and passes the six to newInstance.
 * create stores the providers, and newInstance calls the constructor directly. The order is the
 * same everywhere: categories, lists and tasks going up, then categories, lists and tasks coming
 * down.
 */
package com.dorderex.noos.microsoft.logic;

import com.dorderex.noos.ops.SyncOperation;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class MicrosoftToDoSync_Factory implements Factory<MicrosoftToDoSync> {
  private final Provider<SyncOperation> categoriesUpProvider;

  private final Provider<SyncOperation> taskListsUpProvider;

  private final Provider<SyncOperation> tasksUpProvider;

  private final Provider<SyncOperation> categoriesDownProvider;

  private final Provider<SyncOperation> taskListsDownProvider;

  private final Provider<SyncOperation> tasksDownProvider;

  /**
   * The six parameters share the type Provider<SyncOperation>, so position alone decides which
   * step lands where. A swap compiles fine and would change the order in which MicrosoftToDoSync
   * uploads or downloads.
   */
  public MicrosoftToDoSync_Factory(Provider<SyncOperation> categoriesUpProvider, Provider<SyncOperation> taskListsUpProvider, Provider<SyncOperation> tasksUpProvider, Provider<SyncOperation> categoriesDownProvider, Provider<SyncOperation> taskListsDownProvider, Provider<SyncOperation> tasksDownProvider) {
    this.categoriesUpProvider = categoriesUpProvider;
    this.taskListsUpProvider = taskListsUpProvider;
    this.tasksUpProvider = tasksUpProvider;
    this.categoriesDownProvider = categoriesDownProvider;
    this.taskListsDownProvider = taskListsDownProvider;
    this.tasksDownProvider = tasksDownProvider;
  }

  @Override
  public MicrosoftToDoSync get() {
    // Each Lazy asks its provider once, on first use, and then returns that object, so no step is
    // built before the sync needs it. New Lazies are made on every call, so two MicrosoftToDoSync
    // objects do not share a step through this factory.
    return newInstance(DoubleCheck.lazy(categoriesUpProvider), DoubleCheck.lazy(taskListsUpProvider), DoubleCheck.lazy(tasksUpProvider), DoubleCheck.lazy(categoriesDownProvider), DoubleCheck.lazy(taskListsDownProvider), DoubleCheck.lazy(tasksDownProvider));
  }

  public static MicrosoftToDoSync_Factory create(Provider<SyncOperation> categoriesUpProvider, Provider<SyncOperation> taskListsUpProvider, Provider<SyncOperation> tasksUpProvider, Provider<SyncOperation> categoriesDownProvider, Provider<SyncOperation> taskListsDownProvider, Provider<SyncOperation> tasksDownProvider) {
    return new MicrosoftToDoSync_Factory(categoriesUpProvider, taskListsUpProvider, tasksUpProvider, categoriesDownProvider, taskListsDownProvider, tasksDownProvider);
  }

  /**
   * Takes the Lazies as they are and calls the constructor in the same order, with no compile-time
   * check of which step is which.
   */
  public static MicrosoftToDoSync newInstance(Lazy<SyncOperation> categoriesUp, Lazy<SyncOperation> taskListsUp, Lazy<SyncOperation> tasksUp, Lazy<SyncOperation> categoriesDown, Lazy<SyncOperation> taskListsDown, Lazy<SyncOperation> tasksDown) {
    return new MicrosoftToDoSync(categoriesUp, taskListsUp, tasksUp, categoriesDown, taskListsDown, tasksDown);
  }
}
