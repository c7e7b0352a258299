/*
 * Builds EventUploader objects for dependency injection from three providers: event database,
 * attachment database and events API. get() takes one value from each provider on every call and
 * passes them to newInstance in that order. create stores the providers, and newInstance calls the
 * constructor directly.
 */
package com.dorderex.noos.microsoft.logic;

import com.dorderex.noos.microsoft.api.EventsApi;
import com.dorderex.noos.microsoft.db.EventAttachmentDb;
import com.dorderex.noos.microsoft.db.EventDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventUploader_Factory implements Factory<EventUploader> {
  private final Provider<EventDb> eventDbProvider;

  private final Provider<EventAttachmentDb> attachmentDbProvider;

  private final Provider<EventsApi> eventsApiProvider;

  public EventUploader_Factory(Provider<EventDb> eventDbProvider, Provider<EventAttachmentDb> attachmentDbProvider, Provider<EventsApi> eventsApiProvider) {
    this.eventDbProvider = eventDbProvider;
    this.attachmentDbProvider = attachmentDbProvider;
    this.eventsApiProvider = eventsApiProvider;
  }

  @Override
  public EventUploader get() {
    // Each call gives a new uploader. Whether it shares its databases or API object with earlier
    // ones is decided by the providers. The argument types differ, so the order is checked at
    // compile time.
    return newInstance(eventDbProvider.get(), attachmentDbProvider.get(), eventsApiProvider.get());
  }

  public static EventUploader_Factory create(Provider<EventDb> eventDbProvider, Provider<EventAttachmentDb> attachmentDbProvider, Provider<EventsApi> eventsApiProvider) {
    return new EventUploader_Factory(eventDbProvider, attachmentDbProvider, eventsApiProvider);
  }

  public static EventUploader newInstance(EventDb eventDb, EventAttachmentDb attachmentDb, EventsApi eventsApi) {
    return new EventUploader(eventDb, attachmentDb, eventsApi);
  }
}
