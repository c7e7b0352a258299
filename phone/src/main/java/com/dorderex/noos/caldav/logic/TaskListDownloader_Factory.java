/*
 * Creates TaskListDownloader for Dagger. get() takes one SyncStateDb, TaskListDb and TaskListApi
 * from the stored providers and hands them to newInstance. The constructor takes them in the same
 * order, state database first, so the positional arguments line up.
 */
package com.dorderex.noos.caldav.logic;

import com.dorderex.noos.caldav.api.TaskListApi;
import com.dorderex.noos.caldav.db.SyncStateDb;
import com.dorderex.noos.caldav.db.TaskListDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskListDownloader_Factory implements Factory<TaskListDownloader> {
  private final Provider<SyncStateDb> stateDbProvider;

  private final Provider<TaskListDb> taskListDbProvider;

  private final Provider<TaskListApi> taskListApiProvider;

  public TaskListDownloader_Factory(Provider<SyncStateDb> stateDbProvider, Provider<TaskListDb> taskListDbProvider, Provider<TaskListApi> taskListApiProvider) {
    this.stateDbProvider = stateDbProvider;
    this.taskListDbProvider = taskListDbProvider;
    this.taskListApiProvider = taskListApiProvider;
  }

  @Override
  public TaskListDownloader get() {
    // Each call builds a separate downloader. The providers are asked again every time, so any
    // sharing of databases or API comes from their own scoping.
    return newInstance(stateDbProvider.get(), taskListDbProvider.get(), taskListApiProvider.get());
  }

  public static TaskListDownloader_Factory create(Provider<SyncStateDb> stateDbProvider, Provider<TaskListDb> taskListDbProvider, Provider<TaskListApi> taskListApiProvider) {
    return new TaskListDownloader_Factory(stateDbProvider, taskListDbProvider, taskListApiProvider);
  }

  public static TaskListDownloader newInstance(SyncStateDb stateDb, TaskListDb taskListDb, TaskListApi taskListApi) {
    return new TaskListDownloader(stateDb, taskListDb, taskListApi);
  }
}
