/*
 * Dagger factory that builds TaskDbForAndroid from four injected providers, one per table wrapper.
 * get() pulls a fresh value from every provider and hands them to newInstance. Because of that,
 * each get() call constructs a new TaskDbForAndroid unless the providers themselves return shared
 * instances. create() only wraps the providers, and newInstance() builds directly from ready
 * dependencies.
 */
package com.dorderex.noos.android.caldav.db;

import com.dorderex.noos.android.db.other.AndroidCategoryDb;
import com.dorderex.noos.android.db.tasks.AndroidReminderDb;
import com.dorderex.noos.android.db.tasks.AndroidTaskCategoryDb;
import com.dorderex.noos.android.db.tasks.AndroidTaskDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskDbForAndroid_Factory implements Factory<TaskDbForAndroid> {
  private final Provider<AndroidTaskDb> taskDbProvider;

  private final Provider<AndroidReminderDb> reminderDbProvider;

  private final Provider<AndroidCategoryDb> categoryDbProvider;

  private final Provider<AndroidTaskCategoryDb> taskCategoryDbProvider;

  public TaskDbForAndroid_Factory(Provider<AndroidTaskDb> taskDbProvider, Provider<AndroidReminderDb> reminderDbProvider, Provider<AndroidCategoryDb> categoryDbProvider, Provider<AndroidTaskCategoryDb> taskCategoryDbProvider) {
    this.taskDbProvider = taskDbProvider;
    this.reminderDbProvider = reminderDbProvider;
    this.categoryDbProvider = categoryDbProvider;
    this.taskCategoryDbProvider = taskCategoryDbProvider;
  }

  @Override
  public TaskDbForAndroid get() {
    // Providers are read on every call, not at construction, so each get() can see different
    // dependency instances.
    return newInstance(taskDbProvider.get(), reminderDbProvider.get(), categoryDbProvider.get(), taskCategoryDbProvider.get());
  }

  public static TaskDbForAndroid_Factory create(Provider<AndroidTaskDb> taskDbProvider, Provider<AndroidReminderDb> reminderDbProvider, Provider<AndroidCategoryDb> categoryDbProvider, Provider<AndroidTaskCategoryDb> taskCategoryDbProvider) {
    return new TaskDbForAndroid_Factory(taskDbProvider, reminderDbProvider, categoryDbProvider, taskCategoryDbProvider);
  }

  /**
   * Argument order must match TaskDbForAndroid's constructor: tasks, reminders, categories,
   * task-category links.
   */
  public static TaskDbForAndroid newInstance(AndroidTaskDb taskDb, AndroidReminderDb reminderDb, AndroidCategoryDb categoryDb, AndroidTaskCategoryDb taskCategoryDb) {
    return new TaskDbForAndroid(taskDb, reminderDb, categoryDb, taskCategoryDb);
  }
}
