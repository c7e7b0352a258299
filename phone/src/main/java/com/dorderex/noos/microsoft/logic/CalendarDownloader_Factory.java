/*
 * Builds CalendarDownloader objects for dependency injection. get() takes one value from each
 * provider on every call and passes them to newInstance, calendar database first, then the
 * calendars API. create stores the two providers. newInstance calls the constructor directly when
 * the values are already at hand.
 */
package com.dorderex.noos.microsoft.logic;

import com.dorderex.noos.microsoft.api.CalendarsApi;
import com.dorderex.noos.microsoft.db.CalendarDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CalendarDownloader_Factory implements Factory<CalendarDownloader> {
  private final Provider<CalendarDb> calendarDbProvider;

  private final Provider<CalendarsApi> calendarsApiProvider;

  public CalendarDownloader_Factory(Provider<CalendarDb> calendarDbProvider, Provider<CalendarsApi> calendarsApiProvider) {
    this.calendarDbProvider = calendarDbProvider;
    this.calendarsApiProvider = calendarsApiProvider;
  }

  @Override
  public CalendarDownloader get() {
    // Nothing is cached here, so each call builds a new downloader. Whether the database or API
    // object is shared between calls depends on the providers.
    return newInstance(calendarDbProvider.get(), calendarsApiProvider.get());
  }

  public static CalendarDownloader_Factory create(Provider<CalendarDb> calendarDbProvider, Provider<CalendarsApi> calendarsApiProvider) {
    return new CalendarDownloader_Factory(calendarDbProvider, calendarsApiProvider);
  }

  public static CalendarDownloader newInstance(CalendarDb calendarDb, CalendarsApi calendarsApi) {
    return new CalendarDownloader(calendarDb, calendarsApi);
  }
}
