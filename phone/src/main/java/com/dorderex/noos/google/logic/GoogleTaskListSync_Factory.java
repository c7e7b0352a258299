/*
 * Builds GoogleTaskListSync from seven providers, mixing deferred and immediate resolution. The
 * task-list and task downloaders and uploaders are wrapped in Lazy handles, while the position
 * uploader, position store and task-list store are resolved at once when get runs. newInstance
 * takes the already wrapped Lazy values, so a caller using it directly must supply its own Lazy
 * objects.
 */
package com.dorderex.noos.google.logic;

import com.dorderex.noos.google.db.TaskListDb;
import com.dorderex.noos.google.db.TaskPositionDb;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class GoogleTaskListSync_Factory implements Factory<GoogleTaskListSync> {
  private final Provider<TaskListDownloader> taskListsDownProvider;

  private final Provider<TaskDownloader> tasksDownProvider;

  private final Provider<TaskListUploader> taskListsUpProvider;

  private final Provider<TaskUploader> tasksUpProvider;

  private final Provider<TaskPositionUploader> positionsUpProvider;

  private final Provider<TaskPositionDb> positionDbProvider;

  private final Provider<TaskListDb> taskListDbProvider;

  public GoogleTaskListSync_Factory(
      Provider<TaskListDownloader> taskListsDownProvider,
      Provider<TaskDownloader> tasksDownProvider,
      Provider<TaskListUploader> taskListsUpProvider,
      Provider<TaskUploader> tasksUpProvider,
      Provider<TaskPositionUploader> positionsUpProvider,
      Provider<TaskPositionDb> positionDbProvider,
      Provider<TaskListDb> taskListDbProvider) {
    this.taskListsDownProvider = taskListsDownProvider;
    this.tasksDownProvider = tasksDownProvider;
    this.taskListsUpProvider = taskListsUpProvider;
    this.tasksUpProvider = tasksUpProvider;
    this.positionsUpProvider = positionsUpProvider;
    this.positionDbProvider = positionDbProvider;
    this.taskListDbProvider = taskListDbProvider;
  }

  @Override
  public GoogleTaskListSync get() {
    // DoubleCheck.lazy defers each provider's get until the first Lazy.get and then returns that
    // same object on later calls, so if GoogleTaskListSync never calls get on a handle, that
    // dependency is never built. New wrappers are made per get call, so the caching holds only
    // within one GoogleTaskListSync.
    return newInstance(
        DoubleCheck.lazy(taskListsDownProvider),
        DoubleCheck.lazy(tasksDownProvider),
        DoubleCheck.lazy(taskListsUpProvider),
        DoubleCheck.lazy(tasksUpProvider),
        positionsUpProvider.get(),
        positionDbProvider.get(),
        taskListDbProvider.get());
  }

  public static GoogleTaskListSync_Factory create(
      Provider<TaskListDownloader> taskListsDownProvider,
      Provider<TaskDownloader> tasksDownProvider,
      Provider<TaskListUploader> taskListsUpProvider,
      Provider<TaskUploader> tasksUpProvider,
      Provider<TaskPositionUploader> positionsUpProvider,
      Provider<TaskPositionDb> positionDbProvider,
      Provider<TaskListDb> taskListDbProvider) {
    return new GoogleTaskListSync_Factory(
        taskListsDownProvider,
        tasksDownProvider,
        taskListsUpProvider,
        tasksUpProvider,
        positionsUpProvider,
        positionDbProvider,
        taskListDbProvider);
  }

  /**
   * Arguments must match the GoogleTaskListSync constructor by position: four Lazy parameters come
   * first, then three plain ones.
   */
  public static GoogleTaskListSync newInstance(
      Lazy<TaskListDownloader> taskListsDown,
      Lazy<TaskDownloader> tasksDown,
      Lazy<TaskListUploader> taskListsUp,
      Lazy<TaskUploader> tasksUp,
      TaskPositionUploader positionsUp,
      TaskPositionDb positionDb,
      TaskListDb taskListDb) {
    return new GoogleTaskListSync(
        taskListsDown, tasksDown, taskListsUp, tasksUp, positionsUp, positionDb, taskListDb);
  }
}
