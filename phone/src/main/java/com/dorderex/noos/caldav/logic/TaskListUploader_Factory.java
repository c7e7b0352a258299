/*
 * Gives Dagger a way to build TaskListUploader. create keeps a TaskListDb provider and a
 * TaskListApi provider, and every get() fetches one of each and constructs a fresh uploader
 * through newInstance.
 */
package com.dorderex.noos.caldav.logic;

import com.dorderex.noos.caldav.api.TaskListApi;
import com.dorderex.noos.caldav.db.TaskListDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskListUploader_Factory implements Factory<TaskListUploader> {
  private final Provider<TaskListDb> taskListDbProvider;

  private final Provider<TaskListApi> taskListApiProvider;

  public TaskListUploader_Factory(Provider<TaskListDb> taskListDbProvider, Provider<TaskListApi> taskListApiProvider) {
    this.taskListDbProvider = taskListDbProvider;
    this.taskListApiProvider = taskListApiProvider;
  }

  @Override
  public TaskListUploader get() {
    return newInstance(taskListDbProvider.get(), taskListApiProvider.get());
  }

  public static TaskListUploader_Factory create(Provider<TaskListDb> taskListDbProvider, Provider<TaskListApi> taskListApiProvider) {
    return new TaskListUploader_Factory(taskListDbProvider, taskListApiProvider);
  }

  /**
   * Being static, this can build the uploader directly from ready objects without wrapping them in
   * providers.
   */
  public static TaskListUploader newInstance(TaskListDb taskListDb, TaskListApi taskListApi) {
    return new TaskListUploader(taskListDb, taskListApi);
  }
}
