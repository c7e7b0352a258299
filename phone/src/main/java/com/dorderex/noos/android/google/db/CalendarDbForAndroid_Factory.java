/*
 * Builds CalendarDbForAndroid for Dagger from an AndroidCalendarDb provider and an AndroidColorDb
 * provider. get() pulls one value from each per call and passes them to newInstance, which calls
 * the constructor, so each call yields a new instance. create wraps the providers.
 */
package com.dorderex.noos.android.google.db;

import com.dorderex.noos.android.db.AndroidCalendarDb;
import com.dorderex.noos.android.db.AndroidColorDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CalendarDbForAndroid_Factory implements Factory<CalendarDbForAndroid> {
  private final Provider<AndroidCalendarDb> calendarDbProvider;

  private final Provider<AndroidColorDb> colorDbProvider;

  public CalendarDbForAndroid_Factory(Provider<AndroidCalendarDb> calendarDbProvider, Provider<AndroidColorDb> colorDbProvider) {
    this.calendarDbProvider = calendarDbProvider;
    this.colorDbProvider = colorDbProvider;
  }

  @Override
  public CalendarDbForAndroid get() {
    // Both dependencies are resolved again on each call; whether they are shared is up to the
    // providers' scoping.
    return newInstance(calendarDbProvider.get(), colorDbProvider.get());
  }

  public static CalendarDbForAndroid_Factory create(Provider<AndroidCalendarDb> calendarDbProvider, Provider<AndroidColorDb> colorDbProvider) {
    return new CalendarDbForAndroid_Factory(calendarDbProvider, colorDbProvider);
  }

  public static CalendarDbForAndroid newInstance(AndroidCalendarDb calendarDb, AndroidColorDb colorDb) {
    return new CalendarDbForAndroid(calendarDb, colorDb);
  }
}
