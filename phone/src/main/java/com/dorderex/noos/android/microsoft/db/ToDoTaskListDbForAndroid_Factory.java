package com.dorderex.noos.android.microsoft.db;

import com.dorderex.noos.android.db.tasks.AndroidTaskListDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ToDoTaskListDbForAndroid_Factory implements Factory<ToDoTaskListDbForAndroid> {
  private final Provider<AndroidTaskListDb> taskListDbProvider;

  public ToDoTaskListDbForAndroid_Factory(Provider<AndroidTaskListDb> taskListDbProvider) {
    this.taskListDbProvider = taskListDbProvider;
  }

  @Override
  public ToDoTaskListDbForAndroid get() {
    // A new instance on every call; only the provider's scoping decides whether the task-list
    // store is shared.
    return newInstance(taskListDbProvider.get());
  }

  public static ToDoTaskListDbForAndroid_Factory create(Provider<AndroidTaskListDb> taskListDbProvider) {
    return new ToDoTaskListDbForAndroid_Factory(taskListDbProvider);
  }

  public static ToDoTaskListDbForAndroid newInstance(AndroidTaskListDb taskListDb) {
    return new ToDoTaskListDbForAndroid(taskListDb);
  }
}
