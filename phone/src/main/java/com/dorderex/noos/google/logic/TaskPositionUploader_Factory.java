/*
 * Builds TaskPositionUploader objects by resolving a task-position store and the tasks API on each
 * get call; create only holds the providers and newInstance calls the constructor directly.
 */
package com.dorderex.noos.google.logic;

import com.dorderex.noos.google.api.TasksApi;
import com.dorderex.noos.google.db.TaskPositionDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskPositionUploader_Factory implements Factory<TaskPositionUploader> {
  private final Provider<TaskPositionDb> positionDbProvider;

  private final Provider<TasksApi> tasksApiProvider;

  public TaskPositionUploader_Factory(
      Provider<TaskPositionDb> positionDbProvider, Provider<TasksApi> tasksApiProvider) {
    this.positionDbProvider = positionDbProvider;
    this.tasksApiProvider = tasksApiProvider;
  }

  @Override
  public TaskPositionUploader get() {
    // Each get returns a new uploader, and the position store it holds is whatever
    // positionDbProvider yields, which may or may not be the instance other task classes receive.
    return newInstance(positionDbProvider.get(), tasksApiProvider.get());
  }

  public static TaskPositionUploader_Factory create(
      Provider<TaskPositionDb> positionDbProvider, Provider<TasksApi> tasksApiProvider) {
    return new TaskPositionUploader_Factory(positionDbProvider, tasksApiProvider);
  }

  public static TaskPositionUploader newInstance(
      TaskPositionDb positionDb, TasksApi tasksApi) {
    return new TaskPositionUploader(positionDb, tasksApi);
  }
}
