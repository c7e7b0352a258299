/*
 * Builds TaskUploader objects from a task store, the tasks API and a task-position store; get
 * resolves the three providers on every call and passes them to newInstance, which calls the
 * constructor with those arguments in the same order.
 */
package com.dorderex.noos.google.logic;

import com.dorderex.noos.google.api.TasksApi;
import com.dorderex.noos.google.db.TaskDb;
import com.dorderex.noos.google.db.TaskPositionDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskUploader_Factory implements Factory<TaskUploader> {
  private final Provider<TaskDb> taskDbProvider;

  private final Provider<TasksApi> tasksApiProvider;

  private final Provider<TaskPositionDb> positionDbProvider;

  public TaskUploader_Factory(
      Provider<TaskDb> taskDbProvider,
      Provider<TasksApi> tasksApiProvider,
      Provider<TaskPositionDb> positionDbProvider) {
    this.taskDbProvider = taskDbProvider;
    this.tasksApiProvider = tasksApiProvider;
    this.positionDbProvider = positionDbProvider;
  }

  @Override
  public TaskUploader get() {
    // Providers are asked left to right, and each call makes a new TaskUploader; this factory
    // caches nothing.
    return newInstance(taskDbProvider.get(), tasksApiProvider.get(), positionDbProvider.get());
  }

  public static TaskUploader_Factory create(
      Provider<TaskDb> taskDbProvider,
      Provider<TasksApi> tasksApiProvider,
      Provider<TaskPositionDb> positionDbProvider) {
    return new TaskUploader_Factory(taskDbProvider, tasksApiProvider, positionDbProvider);
  }

  public static TaskUploader newInstance(
      TaskDb taskDb, TasksApi tasksApi, TaskPositionDb positionDb) {
    return new TaskUploader(taskDb, tasksApi, positionDb);
  }
}
