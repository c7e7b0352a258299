/*
 * Builds TaskListDownloader objects by resolving a task-list store provider and a task-lists API
 * provider on each get call and passing both to newInstance.
 */
package com.dorderex.noos.google.logic;

import com.dorderex.noos.google.api.TaskListsApi;
import com.dorderex.noos.google.db.TaskListDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskListDownloader_Factory implements Factory<TaskListDownloader> {
  private final Provider<TaskListDb> taskListDbProvider;

  private final Provider<TaskListsApi> taskListsApiProvider;

  public TaskListDownloader_Factory(
      Provider<TaskListDb> taskListDbProvider, Provider<TaskListsApi> taskListsApiProvider) {
    this.taskListDbProvider = taskListDbProvider;
    this.taskListsApiProvider = taskListsApiProvider;
  }

  @Override
  public TaskListDownloader get() {
    return newInstance(taskListDbProvider.get(), taskListsApiProvider.get());
  }

  /**
   * create keeps the providers without calling them, so the factory can exist before its
   * dependencies are ready; they are first resolved when get runs.
   */
  public static TaskListDownloader_Factory create(
      Provider<TaskListDb> taskListDbProvider, Provider<TaskListsApi> taskListsApiProvider) {
    return new TaskListDownloader_Factory(taskListDbProvider, taskListsApiProvider);
  }

  public static TaskListDownloader newInstance(
      TaskListDb taskListDb, TaskListsApi taskListsApi) {
    return new TaskListDownloader(taskListDb, taskListsApi);
  }
}
