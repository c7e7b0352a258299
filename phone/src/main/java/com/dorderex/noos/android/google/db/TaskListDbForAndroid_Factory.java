/*
 * Builds a TaskListDbForAndroid around an AndroidTaskListDb from its provider. get() and
 * newInstance share the constructor call, and create is the static way to make the factory.
 */
package com.dorderex.noos.android.google.db;

import com.dorderex.noos.android.db.tasks.AndroidTaskListDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskListDbForAndroid_Factory implements Factory<TaskListDbForAndroid> {
  private final Provider<AndroidTaskListDb> taskListDbProvider;

  public TaskListDbForAndroid_Factory(Provider<AndroidTaskListDb> taskListDbProvider) {
    this.taskListDbProvider = taskListDbProvider;
  }

  /**
   * A new TaskListDbForAndroid comes back on each call, and the task-list store is looked up each
   * time.
   */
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
