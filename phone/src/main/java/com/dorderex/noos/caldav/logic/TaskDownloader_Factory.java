/*
 * Supplies TaskDownloader instances to Dagger. The factory holds providers for TaskDb, TaskApi and
 * SyncStateDb, and each get() draws one object from each and passes them to newInstance, which
 * returns a newly constructed downloader.
 */
package com.dorderex.noos.caldav.logic;

import com.dorderex.noos.caldav.api.TaskApi;
import com.dorderex.noos.caldav.db.SyncStateDb;
import com.dorderex.noos.caldav.db.TaskDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskDownloader_Factory implements Factory<TaskDownloader> {
  private final Provider<TaskDb> taskDbProvider;

  private final Provider<TaskApi> taskApiProvider;

  private final Provider<SyncStateDb> stateDbProvider;

  public TaskDownloader_Factory(Provider<TaskDb> taskDbProvider, Provider<TaskApi> taskApiProvider, Provider<SyncStateDb> stateDbProvider) {
    this.taskDbProvider = taskDbProvider;
    this.taskApiProvider = taskApiProvider;
    this.stateDbProvider = stateDbProvider;
  }

  @Override
  public TaskDownloader get() {
    // Nothing is cached between calls, so whether the three arguments are shared across
    // downloaders depends only on what the providers return.
    return newInstance(taskDbProvider.get(), taskApiProvider.get(), stateDbProvider.get());
  }

  public static TaskDownloader_Factory create(Provider<TaskDb> taskDbProvider, Provider<TaskApi> taskApiProvider, Provider<SyncStateDb> stateDbProvider) {
    return new TaskDownloader_Factory(taskDbProvider, taskApiProvider, stateDbProvider);
  }

  public static TaskDownloader newInstance(TaskDb taskDb, TaskApi taskApi, SyncStateDb stateDb) {
    return new TaskDownloader(taskDb, taskApi, stateDb);
  }
}
