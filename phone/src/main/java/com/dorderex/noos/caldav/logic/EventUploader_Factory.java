/*
 * Builds EventUploader for Dagger from two providers. Each get() reads one EventDb and one
 * EventsApi and passes them through newInstance to the constructor, so each call gives a new
 * uploader.
 */
package com.dorderex.noos.caldav.logic;

import com.dorderex.noos.caldav.api.EventsApi;
import com.dorderex.noos.caldav.db.EventDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventUploader_Factory implements Factory<EventUploader> {
  private final Provider<EventDb> eventDbProvider;

  private final Provider<EventsApi> eventsApiProvider;

  public EventUploader_Factory(Provider<EventDb> eventDbProvider, Provider<EventsApi> eventsApiProvider) {
    this.eventDbProvider = eventDbProvider;
    this.eventsApiProvider = eventsApiProvider;
  }

  @Override
  public EventUploader get() {
    return newInstance(eventDbProvider.get(), eventsApiProvider.get());
  }

  public static EventUploader_Factory create(Provider<EventDb> eventDbProvider, Provider<EventsApi> eventsApiProvider) {
    return new EventUploader_Factory(eventDbProvider, eventsApiProvider);
  }

  /**
   * Being static, this can build an uploader directly from objects already at hand, without
   * providers.
   */
  public static EventUploader newInstance(EventDb eventDb, EventsApi eventsApi) {
    return new EventUploader(eventDb, eventsApi);
  }
}
