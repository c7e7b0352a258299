/*
 * Builds CalendarUploader instances for Dagger-style injection from a CalendarDb provider and a
 * CalendarsApi provider. Either create() wraps the two providers in a factory whose get() resolves
 * both, or newInstance() takes already-resolved values and calls the constructor directly.
 */
package com.dorderex.noos.caldav.logic;

import com.dorderex.noos.caldav.api.CalendarsApi;
import com.dorderex.noos.caldav.db.CalendarDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CalendarUploader_Factory implements Factory<CalendarUploader> {
  private final Provider<CalendarDb> calendarDbProvider;

  private final Provider<CalendarsApi> calendarsApiProvider;

  public CalendarUploader_Factory(Provider<CalendarDb> calendarDbProvider,
      Provider<CalendarsApi> calendarsApiProvider) {
    this.calendarDbProvider = calendarDbProvider;
    this.calendarsApiProvider = calendarsApiProvider;
  }

  @Override
  public CalendarUploader get() {
    // Both providers are queried again on every get() call, database first, so whether instances
    // are shared depends on the providers' own scoping.
    return newInstance(calendarDbProvider.get(), calendarsApiProvider.get());
  }

  public static CalendarUploader_Factory create(Provider<CalendarDb> calendarDbProvider,
      Provider<CalendarsApi> calendarsApiProvider) {
    return new CalendarUploader_Factory(calendarDbProvider, calendarsApiProvider);
  }

  public static CalendarUploader newInstance(CalendarDb calendarDb, CalendarsApi calendarsApi) {
    return new CalendarUploader(calendarDb, calendarsApi);
  }
}
