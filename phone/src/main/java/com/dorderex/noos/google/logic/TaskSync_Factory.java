/*
 * Builds TaskSync objects typed by a SyncOperation subtype from a task-list store and an
 * operation; get resolves both providers on each call and passes them to newInstance.
 */
package com.dorderex.noos.google.logic;

import com.dorderex.noos.google.db.TaskListDb;
import com.dorderex.noos.ops.SyncOperation;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskSync_Factory<T extends SyncOperation> implements Factory<TaskSync<T>> {
  private final Provider<TaskListDb> taskListDbProvider;

  private final Provider<T> operationProvider;

  public TaskSync_Factory(
      Provider<TaskListDb> taskListDbProvider, Provider<T> operationProvider) {
    this.taskListDbProvider = taskListDbProvider;
    this.operationProvider = operationProvider;
  }

  @Override
  public TaskSync<T> get() {
    return newInstance(taskListDbProvider.get(), operationProvider.get());
  }

  /**
   * Declared with its own T since static methods cannot use the class parameter; the operation
   * provider's type decides T for the returned factory.
   */
  public static <T extends SyncOperation> TaskSync_Factory<T> create(
      Provider<TaskListDb> taskListDbProvider, Provider<T> operationProvider) {
    return new TaskSync_Factory<T>(taskListDbProvider, operationProvider);
  }

  /**
   * The parameter name differs from the field taskListDbProvider. Only position matters when
   * matching the TaskSync constructor.
   */
  public static <T extends SyncOperation> TaskSync<T> newInstance(
      TaskListDb taskListDb, T operation) {
    return new TaskSync<T>(taskListDb, operation);
  }
}
