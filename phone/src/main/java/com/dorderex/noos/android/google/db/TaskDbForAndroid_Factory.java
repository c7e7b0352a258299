/*
 * Builds a TaskDbForAndroid around an AndroidTaskDb taken from its single provider, making a new
 * wrapper on every get(). newInstance offers the same construction without a provider.
 */
package com.dorderex.noos.android.google.db;

import com.dorderex.noos.android.db.tasks.AndroidTaskDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskDbForAndroid_Factory implements Factory<TaskDbForAndroid> {
  private final Provider<AndroidTaskDb> taskDbProvider;

  public TaskDbForAndroid_Factory(Provider<AndroidTaskDb> taskDbProvider) {
    this.taskDbProvider = taskDbProvider;
  }

  /**
   * The AndroidTaskDb is resolved at call time, not when the factory is created.
   */
  @Override
  public TaskDbForAndroid get() {
    return newInstance(taskDbProvider.get());
  }

  public static TaskDbForAndroid_Factory create(Provider<AndroidTaskDb> taskDbProvider) {
    return new TaskDbForAndroid_Factory(taskDbProvider);
  }

  public static TaskDbForAndroid newInstance(AndroidTaskDb taskDb) {
    return new TaskDbForAndroid(taskDb);
  }
}
