/*
 * Supplies EventDownloader instances to Dagger. It keeps four providers, one per constructor
 * parameter. Each get() draws one value from every provider and passes them to newInstance, which
 * calls the EventDownloader constructor. Creating the factory through create or the constructor
 * only stores the providers.
 */
package com.dorderex.noos.google.logic;

import com.dorderex.noos.google.api.EventsApi;
import com.dorderex.noos.google.db.CalendarDb;
import com.dorderex.noos.google.db.EventDb;
import com.dorderex.noos.google.db.SyncStateDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventDownloader_Factory implements Factory<EventDownloader> {
  private final Provider<SyncStateDb> stateDbProvider;

  private final Provider<CalendarDb> calendarDbProvider;

  private final Provider<EventDb> eventDbProvider;

  private final Provider<EventsApi> eventsApiProvider;

  public EventDownloader_Factory(Provider<SyncStateDb> stateDbProvider, Provider<CalendarDb> calendarDbProvider, Provider<EventDb> eventDbProvider, Provider<EventsApi> eventsApiProvider) {
    this.stateDbProvider = stateDbProvider;
    this.calendarDbProvider = calendarDbProvider;
    this.eventDbProvider = eventDbProvider;
    this.eventsApiProvider = eventsApiProvider;
  }

  @Override
  public EventDownloader get() {
    // The order must match the constructor: state db, calendar db, event db, events api. Each
    // get() queries all four providers again, so any caching is the providers' concern.
    return newInstance(stateDbProvider.get(), calendarDbProvider.get(), eventDbProvider.get(), eventsApiProvider.get());
  }

  public static EventDownloader_Factory create(Provider<SyncStateDb> stateDbProvider, Provider<CalendarDb> calendarDbProvider, Provider<EventDb> eventDbProvider, Provider<EventsApi> eventsApiProvider) {
    return new EventDownloader_Factory(stateDbProvider, calendarDbProvider, eventDbProvider, eventsApiProvider);
  }

  public static EventDownloader newInstance(SyncStateDb stateDb, CalendarDb calendarDb, EventDb eventDb, EventsApi eventsApi) {
    return new EventDownloader(stateDb, calendarDb, eventDb, eventsApi);
  }
}
