/*
 * Dagger factory for TaskListDbForAndroid. get() builds a new instance from whatever the single
 * provider returns at that moment, and newInstance() constructs one directly from a ready
 * AndroidTaskListDb.
 */
package com.dorderex.noos.android.caldav.db;

import com.dorderex.noos.android.db.tasks.AndroidTaskListDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskListDbForAndroid_Factory implements Factory<TaskListDbForAndroid> {
  private final Provider<AndroidTaskListDb> taskListDbProvider;

  public TaskListDbForAndroid_Factory(Provider<AndroidTaskListDb> taskListDbProvider) {
    this.taskListDbProvider = taskListDbProvider;
  }

  @Override
  public TaskListDbForAndroid get() {
    return newInstance(taskListDbProvider.get());
  }

  public static TaskListDbForAndroid_Factory create(Provider<AndroidTaskListDb> taskListDbProvider) {
    return new TaskListDbForAndroid_Factory(taskListDbProvider);
  }

  public static TaskListDbForAndroid newInstance(AndroidTaskListDb taskListDb) {
    return new TaskListDbForAndroid(taskListDb);
  }
}
