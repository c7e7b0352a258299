/*
 * Builds CalendarUploader objects for dependency injection. get() takes a calendar database and a
 * calendars API from the two providers on every call and passes them, in that order, to
 * newInstance. create stores the providers. newInstance is the plain constructor call.
 */
package com.dorderex.noos.microsoft.logic;

import com.dorderex.noos.microsoft.api.CalendarsApi;
import com.dorderex.noos.microsoft.db.CalendarDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CalendarUploader_Factory implements Factory<CalendarUploader> {
  private final Provider<CalendarDb> calendarDbProvider;

  private final Provider<CalendarsApi> calendarsApiProvider;

  public CalendarUploader_Factory(Provider<CalendarDb> calendarDbProvider, Provider<CalendarsApi> calendarsApiProvider) {
    this.calendarDbProvider = calendarDbProvider;
    this.calendarsApiProvider = calendarsApiProvider;
  }

  @Override
  public CalendarUploader get() {
    // Each call yields a new uploader. Whether the objects inside it are shared is up to the
    // providers.
    return newInstance(calendarDbProvider.get(), calendarsApiProvider.get());
  }

  public static CalendarUploader_Factory create(Provider<CalendarDb> calendarDbProvider, Provider<CalendarsApi> calendarsApiProvider) {
    return new CalendarUploader_Factory(calendarDbProvider, calendarsApiProvider);
  }

  public static CalendarUploader newInstance(CalendarDb calendarDb, CalendarsApi calendarsApi) {
    return new CalendarUploader(calendarDb, calendarsApi);
  }
}
