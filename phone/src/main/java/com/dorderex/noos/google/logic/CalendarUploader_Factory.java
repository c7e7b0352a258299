/*
 * Supplies CalendarUploader instances to Dagger. It holds one provider per dependency and, on each
 * get(), pulls a value from each and passes them to newInstance. Building the factory requests
 * nothing, so dependencies are resolved only when get() runs.
 */
package com.dorderex.noos.google.logic;

import com.dorderex.noos.google.api.CalendarListApi;
import com.dorderex.noos.google.api.CalendarsApi;
import com.dorderex.noos.google.db.CalendarDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CalendarUploader_Factory implements Factory<CalendarUploader> {
  private final Provider<CalendarDb> calendarDbProvider;

  private final Provider<CalendarsApi> calendarsApiProvider;

  private final Provider<CalendarListApi> calendarListApiProvider;

  public CalendarUploader_Factory(Provider<CalendarDb> calendarDbProvider, Provider<CalendarsApi> calendarsApiProvider, Provider<CalendarListApi> calendarListApiProvider) {
    this.calendarDbProvider = calendarDbProvider;
    this.calendarsApiProvider = calendarsApiProvider;
    this.calendarListApiProvider = calendarListApiProvider;
  }

  @Override
  public CalendarUploader get() {
    // Arguments follow the CalendarUploader constructor: calendar db, calendars api, then calendar
    // list api. The two api types differ, so a swap fails to compile instead of passing silently.
    return newInstance(calendarDbProvider.get(), calendarsApiProvider.get(), calendarListApiProvider.get());
  }

  public static CalendarUploader_Factory create(Provider<CalendarDb> calendarDbProvider, Provider<CalendarsApi> calendarsApiProvider, Provider<CalendarListApi> calendarListApiProvider) {
    return new CalendarUploader_Factory(calendarDbProvider, calendarsApiProvider, calendarListApiProvider);
  }

  public static CalendarUploader newInstance(CalendarDb calendarDb, CalendarsApi calendarsApi, CalendarListApi calendarListApi) {
    return new CalendarUploader(calendarDb, calendarsApi, calendarListApi);
  }
}
