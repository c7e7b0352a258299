/*
 * Supplies CalendarDownloader instances to Dagger. The factory stores one provider per constructor
 * dependency. On each get(), it asks every provider for a value and passes the three results to
 * newInstance, which calls the constructor. create and the public constructor only store
 * providers, so no dependency is requested until get() runs.
 */
package com.dorderex.noos.google.logic;

import com.dorderex.noos.google.api.CalendarListApi;
import com.dorderex.noos.google.db.CalendarDb;
import com.dorderex.noos.google.db.SyncStateDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CalendarDownloader_Factory implements Factory<CalendarDownloader> {
  private final Provider<SyncStateDb> stateDbProvider;

  private final Provider<CalendarDb> calendarDbProvider;

  private final Provider<CalendarListApi> calendarListApiProvider;

  public CalendarDownloader_Factory(Provider<SyncStateDb> stateDbProvider, Provider<CalendarDb> calendarDbProvider, Provider<CalendarListApi> calendarListApiProvider) {
    this.stateDbProvider = stateDbProvider;
    this.calendarDbProvider = calendarDbProvider;
    this.calendarListApiProvider = calendarListApiProvider;
  }

  @Override
  public CalendarDownloader get() {
    // Providers are read in constructor order: state db, calendar db, calendar list api. Whether a
    // call returns a new object or a shared one is up to each provider.
    return newInstance(stateDbProvider.get(), calendarDbProvider.get(), calendarListApiProvider.get());
  }

  public static CalendarDownloader_Factory create(Provider<SyncStateDb> stateDbProvider, Provider<CalendarDb> calendarDbProvider, Provider<CalendarListApi> calendarListApiProvider) {
    return new CalendarDownloader_Factory(stateDbProvider, calendarDbProvider, calendarListApiProvider);
  }

  public static CalendarDownloader newInstance(SyncStateDb stateDb, CalendarDb calendarDb, CalendarListApi calendarListApi) {
    return new CalendarDownloader(stateDb, calendarDb, calendarListApi);
  }
}
