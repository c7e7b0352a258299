/*
 * Builds TaskDownloader objects from four providers: sync state, tasks, the tasks API and task
 * positions. create only stores the providers; get resolves all four on each call and forwards
 * them to newInstance, which calls the constructor in the same order.
 */
package com.dorderex.noos.google.logic;

import com.dorderex.noos.google.api.TasksApi;
import com.dorderex.noos.google.db.SyncStateDb;
import com.dorderex.noos.google.db.TaskDb;
import com.dorderex.noos.google.db.TaskPositionDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskDownloader_Factory implements Factory<TaskDownloader> {
  private final Provider<SyncStateDb> stateDbProvider;

  private final Provider<TaskDb> taskDbProvider;

  private final Provider<TasksApi> tasksApiProvider;

  private final Provider<TaskPositionDb> positionDbProvider;

  public TaskDownloader_Factory(
      Provider<SyncStateDb> stateDbProvider,
      Provider<TaskDb> taskDbProvider,
      Provider<TasksApi> tasksApiProvider,
      Provider<TaskPositionDb> positionDbProvider) {
    this.stateDbProvider = stateDbProvider;
    this.taskDbProvider = taskDbProvider;
    this.tasksApiProvider = tasksApiProvider;
    this.positionDbProvider = positionDbProvider;
  }

  @Override
  public TaskDownloader get() {
    // Java evaluates the arguments left to right, so if one provider throws, the ones before it
    // have already been asked.
    return newInstance(
        stateDbProvider.get(),
        taskDbProvider.get(),
        tasksApiProvider.get(),
        positionDbProvider.get());
  }

  public static TaskDownloader_Factory create(
      Provider<SyncStateDb> stateDbProvider,
      Provider<TaskDb> taskDbProvider,
      Provider<TasksApi> tasksApiProvider,
      Provider<TaskPositionDb> positionDbProvider) {
    return new TaskDownloader_Factory(
        stateDbProvider, taskDbProvider, tasksApiProvider, positionDbProvider);
  }

  /**
   * Usable without any provider; the parameter order here is the one the TaskDownloader
   * constructor expects.
   */
  public static TaskDownloader newInstance(
      SyncStateDb stateDb, TaskDb taskDb, TasksApi tasksApi, TaskPositionDb positionDb) {
    return new TaskDownloader(stateDb, taskDb, tasksApi, positionDb);
  }
}
