/*
 * Supplies EventDownloader instances to Dagger. create stores three providers, and each get()
 * pulls one EventDb, EventsApi and SyncStateDb from them and hands them to newInstance, which
 * calls the constructor. Nothing is cached here, so every get() yields a new downloader.
 */
package com.dorderex.noos.caldav.logic;

import com.dorderex.noos.caldav.api.EventsApi;
import com.dorderex.noos.caldav.db.EventDb;
import com.dorderex.noos.caldav.db.SyncStateDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventDownloader_Factory implements Factory<EventDownloader> {
  private final Provider<EventDb> eventDbProvider;

  private final Provider<EventsApi> eventsApiProvider;

  private final Provider<SyncStateDb> stateDbProvider;

  public EventDownloader_Factory(Provider<EventDb> eventDbProvider, Provider<EventsApi> eventsApiProvider, Provider<SyncStateDb> stateDbProvider) {
    this.eventDbProvider = eventDbProvider;
    this.eventsApiProvider = eventsApiProvider;
    this.stateDbProvider = stateDbProvider;
  }

  @Override
  public EventDownloader get() {
    // The providers are queried again on every call, so whether the downloaders share these
    // objects depends only on what the providers return.
    return newInstance(eventDbProvider.get(), eventsApiProvider.get(), stateDbProvider.get());
  }

  public static EventDownloader_Factory create(Provider<EventDb> eventDbProvider, Provider<EventsApi> eventsApiProvider, Provider<SyncStateDb> stateDbProvider) {
    return new EventDownloader_Factory(eventDbProvider, eventsApiProvider, stateDbProvider);
  }

  public static EventDownloader newInstance(EventDb eventDb, EventsApi eventsApi, SyncStateDb stateDb) {
    return new EventDownloader(eventDb, eventsApi, stateDb);
  }
}
