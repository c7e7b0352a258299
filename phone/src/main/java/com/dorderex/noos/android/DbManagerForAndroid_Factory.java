/*
 * Dagger Factory for DbManagerForAndroid: it stores one provider per constructor argument. On
 * get(), it takes a value from each provider and builds a new manager through newInstance.
 */
package com.dorderex.noos.android;

import android.content.Context;

import com.dorderex.noos.android.db.AndroidCalendarDb;
import com.dorderex.noos.android.db.AndroidSyncStateDb;
import com.dorderex.noos.android.db.tasks.AndroidTaskListDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DbManagerForAndroid_Factory implements Factory<DbManagerForAndroid> {
  /**
   * Supplies the Context whose permission checks decide whether calendar services are ready.
   */
  private final Provider<Context> contextProvider;

  private final Provider<AndroidCalendarDb> calendarDbProvider;

  private final Provider<AndroidSyncStateDb> syncStateDbProvider;

  private final Provider<AndroidTaskListDb> taskListDbProvider;

  /**
   * The four providers arrive in the manager's constructor order and are kept unchanged.
   */
  public DbManagerForAndroid_Factory(Provider<Context> contextProvider, Provider<AndroidCalendarDb> calendarDbProvider, Provider<AndroidSyncStateDb> syncStateDbProvider, Provider<AndroidTaskListDb> taskListDbProvider) {
    this.contextProvider = contextProvider;
    this.calendarDbProvider = calendarDbProvider;
    this.syncStateDbProvider = syncStateDbProvider;
    this.taskListDbProvider = taskListDbProvider;
  }

  @Override
  public DbManagerForAndroid get() {
    // Reads context, calendar, sync state and task list providers in that order, and builds a new
    // manager on each call.
    return newInstance(contextProvider.get(), calendarDbProvider.get(), syncStateDbProvider.get(), taskListDbProvider.get());
  }

  /**
   * Static way to wrap the four providers in a factory.
   */
  public static DbManagerForAndroid_Factory create(Provider<Context> contextProvider, Provider<AndroidCalendarDb> calendarDbProvider, Provider<AndroidSyncStateDb> syncStateDbProvider, Provider<AndroidTaskListDb> taskListDbProvider) {
    return new DbManagerForAndroid_Factory(contextProvider, calendarDbProvider, syncStateDbProvider, taskListDbProvider);
  }

  /**
   * Builds the manager from concrete values, without providers.
   */
  public static DbManagerForAndroid newInstance(Context context, AndroidCalendarDb calendarDb, AndroidSyncStateDb syncStateDb, AndroidTaskListDb taskListDb) {
    return new DbManagerForAndroid(context, calendarDb, syncStateDb, taskListDb);
  }
}
