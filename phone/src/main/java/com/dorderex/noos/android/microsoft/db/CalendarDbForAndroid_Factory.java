/*
 * Creates a new CalendarDbForAndroid on each get from the AndroidCalendarDb its provider returns.
 * It keeps no instance of its own.
 */
package com.dorderex.noos.android.microsoft.db;

import com.dorderex.noos.android.db.AndroidCalendarDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CalendarDbForAndroid_Factory implements Factory<CalendarDbForAndroid> {
  private final Provider<AndroidCalendarDb> calendarDbProvider;

  public CalendarDbForAndroid_Factory(Provider<AndroidCalendarDb> calendarDbProvider) {
    this.calendarDbProvider = calendarDbProvider;
  }

  @Override
  public CalendarDbForAndroid get() {
    return newInstance(calendarDbProvider.get());
  }

  public static CalendarDbForAndroid_Factory create(Provider<AndroidCalendarDb> calendarDbProvider) {
    return new CalendarDbForAndroid_Factory(calendarDbProvider);
  }

  /**
   * Builds the object straight from an AndroidCalendarDb, without going through a provider.
   */
  public static CalendarDbForAndroid newInstance(AndroidCalendarDb calendarDb) {
    return new CalendarDbForAndroid(calendarDb);
  }
}
