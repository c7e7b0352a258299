package com.dorderex.noos.android.microsoft.db;

import com.dorderex.noos.android.db.other.AndroidCategoryDb;
import com.dorderex.noos.android.db.tasks.AndroidReminderDb;
import com.dorderex.noos.android.db.tasks.AndroidTaskCategoryDb;
import com.dorderex.noos.android.db.tasks.AndroidTaskDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ToDoTaskDbForAndroid_Factory implements Factory<ToDoTaskDbForAndroid> {
  private final Provider<AndroidTaskDb> taskDbProvider;

  private final Provider<AndroidReminderDb> reminderDbProvider;

  private final Provider<AndroidCategoryDb> categoryDbProvider;

  private final Provider<AndroidTaskCategoryDb> taskCategoryDbProvider;

  public ToDoTaskDbForAndroid_Factory(Provider<AndroidTaskDb> taskDbProvider, Provider<AndroidReminderDb> reminderDbProvider, Provider<AndroidCategoryDb> categoryDbProvider, Provider<AndroidTaskCategoryDb> taskCategoryDbProvider) {
    this.taskDbProvider = taskDbProvider;
    this.reminderDbProvider = reminderDbProvider;
    this.categoryDbProvider = categoryDbProvider;
    this.taskCategoryDbProvider = taskCategoryDbProvider;
  }

  @Override
  public ToDoTaskDbForAndroid get() {
    // Each get call asks every provider again, so whether two results share stores depends only on
    // how the providers themselves are scoped.
    return newInstance(taskDbProvider.get(), reminderDbProvider.get(), categoryDbProvider.get(), taskCategoryDbProvider.get());
  }

  public static ToDoTaskDbForAndroid_Factory create(Provider<AndroidTaskDb> taskDbProvider, Provider<AndroidReminderDb> reminderDbProvider, Provider<AndroidCategoryDb> categoryDbProvider, Provider<AndroidTaskCategoryDb> taskCategoryDbProvider) {
    return new ToDoTaskDbForAndroid_Factory(taskDbProvider, reminderDbProvider, categoryDbProvider, taskCategoryDbProvider);
  }

  /**
   * The arguments go to the constructor in the same order they are taken: task, reminder,
   * category, task-category.
   */
  public static ToDoTaskDbForAndroid newInstance(AndroidTaskDb taskDb, AndroidReminderDb reminderDb, AndroidCategoryDb categoryDb, AndroidTaskCategoryDb taskCategoryDb) {
    return new ToDoTaskDbForAndroid(taskDb, reminderDb, categoryDb, taskCategoryDb);
  }
}
