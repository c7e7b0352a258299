package com.dorderex.noos.microsoft.logic;

import com.dorderex.noos.microsoft.db.ToDoTaskListDb;
import com.dorderex.noos.ops.SyncOperation;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * The type parameter lets one factory class serve any SyncOperation. The op provider decides which
 * concrete operation ToDoTaskSync receives.
 */
public final class ToDoTaskSync_Factory<T extends SyncOperation> implements Factory<ToDoTaskSync<T>> {
  private final Provider<ToDoTaskListDb> taskListDbProvider;

  private final Provider<T> opProvider;

  public ToDoTaskSync_Factory(Provider<ToDoTaskListDb> taskListDbProvider, Provider<T> opProvider) {
    this.taskListDbProvider = taskListDbProvider;
    this.opProvider = opProvider;
  }

  @Override
  public ToDoTaskSync<T> get() {
    // Each get() builds a fresh ToDoTaskSync from whatever both providers return at that moment.
    return newInstance(taskListDbProvider.get(), opProvider.get());
  }

  public static <T extends SyncOperation> ToDoTaskSync_Factory<T> create(
      Provider<ToDoTaskListDb> taskListDbProvider, Provider<T> opProvider) {
    return new ToDoTaskSync_Factory<T>(taskListDbProvider, opProvider);
  }

  public static <T extends SyncOperation> ToDoTaskSync<T> newInstance(ToDoTaskListDb taskListDb,
      T op) {
    return new ToDoTaskSync<T>(taskListDb, op);
  }
}
