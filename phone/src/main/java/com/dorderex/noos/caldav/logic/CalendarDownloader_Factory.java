/*
 * Creates a CalendarDownloader from providers for its sync-state store, calendar database and
 * calendar API. Unlike the sync factories, get() reads every provider at once instead of wrapping
 * it in a Lazy. All three dependencies therefore exist before the downloader is constructed, and
 * each get() call constructs a new downloader.
 */
package com.dorderex.noos.caldav.logic;

import com.dorderex.noos.caldav.api.CalendarsApi;
import com.dorderex.noos.caldav.db.CalendarDb;
import com.dorderex.noos.caldav.db.SyncStateDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CalendarDownloader_Factory implements Factory<CalendarDownloader> {
  private final Provider<SyncStateDb> stateDbProvider;

  private final Provider<CalendarDb> calendarDbProvider;

  private final Provider<CalendarsApi> calendarsApiProvider;

  public CalendarDownloader_Factory(Provider<SyncStateDb> stateDbProvider, Provider<CalendarDb> calendarDbProvider, Provider<CalendarsApi> calendarsApiProvider) {
    this.stateDbProvider = stateDbProvider;
    this.calendarDbProvider = calendarDbProvider;
    this.calendarsApiProvider = calendarsApiProvider;
  }

  @Override
  public CalendarDownloader get() {
    return newInstance(stateDbProvider.get(), calendarDbProvider.get(), calendarsApiProvider.get());
  }

  public static CalendarDownloader_Factory create(Provider<SyncStateDb> stateDbProvider, Provider<CalendarDb> calendarDbProvider, Provider<CalendarsApi> calendarsApiProvider) {
    return new CalendarDownloader_Factory(stateDbProvider, calendarDbProvider, calendarsApiProvider);
  }

  /**
   * Takes the dependencies in the CalendarDownloader constructor's order: the state store first,
   * then the database, then the API.
   */
  public static CalendarDownloader newInstance(SyncStateDb stateDb, CalendarDb calendarDb, CalendarsApi calendarsApi) {
    return new CalendarDownloader(stateDb, calendarDb, calendarsApi);
  }
}
