package com.dorderex.noos.caldav.logic;

import com.dorderex.noos.caldav.db.TaskListDb;
import com.dorderex.noos.ops.SyncOperation;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * The type parameter lets one factory class serve any SyncOperation. The op provider decides which
 * concrete operation TaskSync receives.
 */
public final class TaskSync_Factory<T extends SyncOperation> implements Factory<TaskSync<T>> {
  private final Provider<TaskListDb> taskListDbProvider;

  private final Provider<T> opProvider;

  public TaskSync_Factory(Provider<TaskListDb> taskListDbProvider, Provider<T> opProvider) {
    this.taskListDbProvider = taskListDbProvider;
    this.opProvider = opProvider;
  }

  @Override
  public TaskSync<T> get() {
    // Each get() builds a fresh TaskSync from whatever both providers return at that moment.
    return newInstance(taskListDbProvider.get(), opProvider.get());
  }

  public static <T extends SyncOperation> TaskSync_Factory<T> create(
      Provider<TaskListDb> taskListDbProvider, Provider<T> opProvider) {
    return new TaskSync_Factory<T>(taskListDbProvider, opProvider);
  }

  public static <T extends SyncOperation> TaskSync<T> newInstance(TaskListDb taskListDb,
      T op) {
    return new TaskSync<T>(taskListDb, op);
  }
}
