/*
 * Builds TaskListUploader objects from the same two dependencies the task-list downloader takes, a
 * task-list store and the task-lists API, resolved from the providers on each get call.
 */
package com.dorderex.noos.google.logic;

import com.dorderex.noos.google.api.TaskListsApi;
import com.dorderex.noos.google.db.TaskListDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskListUploader_Factory implements Factory<TaskListUploader> {
  private final Provider<TaskListDb> taskListDbProvider;

  private final Provider<TaskListsApi> taskListApiProvider;

  public TaskListUploader_Factory(
      Provider<TaskListDb> taskListDbProvider, Provider<TaskListsApi> taskListApiProvider) {
    this.taskListDbProvider = taskListDbProvider;
    this.taskListApiProvider = taskListApiProvider;
  }

  @Override
  public TaskListUploader get() {
    // newInstance receives the store first and the API second, matching the constructor's
    // parameter order.
    return newInstance(taskListDbProvider.get(), taskListApiProvider.get());
  }

  public static TaskListUploader_Factory create(
      Provider<TaskListDb> taskListDbProvider, Provider<TaskListsApi> taskListApiProvider) {
    return new TaskListUploader_Factory(taskListDbProvider, taskListApiProvider);
  }

  public static TaskListUploader newInstance(TaskListDb taskListDb, TaskListsApi taskListApi) {
    return new TaskListUploader(taskListDb, taskListApi);
  }
}
