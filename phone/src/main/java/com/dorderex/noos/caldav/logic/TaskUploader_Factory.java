/*
 * Supplies TaskUploader instances to Dagger: the factory keeps a TaskDb provider and a TaskApi
 * provider, and get() reads both and hands their values to newInstance, which calls the
 * TaskUploader constructor.
 */
package com.dorderex.noos.caldav.logic;

import com.dorderex.noos.caldav.api.TaskApi;
import com.dorderex.noos.caldav.db.TaskDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskUploader_Factory implements Factory<TaskUploader> {
  private final Provider<TaskDb> taskDbProvider;

  private final Provider<TaskApi> taskApiProvider;

  public TaskUploader_Factory(Provider<TaskDb> taskDbProvider, Provider<TaskApi> taskApiProvider) {
    this.taskDbProvider = taskDbProvider;
    this.taskApiProvider = taskApiProvider;
  }

  @Override
  public TaskUploader get() {
    // The providers are asked again on every call, so each get() builds a new TaskUploader.
    return newInstance(taskDbProvider.get(), taskApiProvider.get());
  }

  public static TaskUploader_Factory create(Provider<TaskDb> taskDbProvider, Provider<TaskApi> taskApiProvider) {
    return new TaskUploader_Factory(taskDbProvider, taskApiProvider);
  }

  public static TaskUploader newInstance(TaskDb taskDb, TaskApi taskApi) {
    return new TaskUploader(taskDb, taskApi);
  }
}
