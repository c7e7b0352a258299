/*
 * Builds EventDownloader objects for dependency injection from four providers: sync-state
 * database, event database, attachment database and events API. get() takes one value from each
 * provider on every call and passes them to newInstance. create stores the providers. newInstance
 * calls the constructor directly, in the same parameter order.
 */
package com.dorderex.noos.microsoft.logic;

import com.dorderex.noos.microsoft.api.EventsApi;
import com.dorderex.noos.microsoft.db.EventAttachmentDb;
import com.dorderex.noos.microsoft.db.EventDb;
import com.dorderex.noos.microsoft.db.SyncStateDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventDownloader_Factory implements Factory<EventDownloader> {
  private final Provider<SyncStateDb> stateDbProvider;

  private final Provider<EventDb> eventDbProvider;

  private final Provider<EventAttachmentDb> attachmentDbProvider;

  private final Provider<EventsApi> eventsApiProvider;

  public EventDownloader_Factory(Provider<SyncStateDb> stateDbProvider, Provider<EventDb> eventDbProvider, Provider<EventAttachmentDb> attachmentDbProvider, Provider<EventsApi> eventsApiProvider) {
    this.stateDbProvider = stateDbProvider;
    this.eventDbProvider = eventDbProvider;
    this.attachmentDbProvider = attachmentDbProvider;
    this.eventsApiProvider = eventsApiProvider;
  }

  @Override
  public EventDownloader get() {
    // The values are requested in constructor order: state, events, attachments, API. All four
    // types differ, so swapping two would not compile. No downloader is kept between calls, so
    // each call returns a new one.
    return newInstance(stateDbProvider.get(), eventDbProvider.get(), attachmentDbProvider.get(), eventsApiProvider.get());
  }

  public static EventDownloader_Factory create(Provider<SyncStateDb> stateDbProvider, Provider<EventDb> eventDbProvider, Provider<EventAttachmentDb> attachmentDbProvider, Provider<EventsApi> eventsApiProvider) {
    return new EventDownloader_Factory(stateDbProvider, eventDbProvider, attachmentDbProvider, eventsApiProvider);
  }

  public static EventDownloader newInstance(SyncStateDb stateDb, EventDb eventDb, EventAttachmentDb attachmentDb, EventsApi eventsApi) {
    return new EventDownloader(stateDb, eventDb, attachmentDb, eventsApi);
  }
}
