/*
 * Builds EventUploader objects from an event store provider and an events API provider; get
 * resolves both on each call and hands them to newInstance, which calls the constructor in the
 * same argument order.
 */
package com.dorderex.noos.google.logic;

import com.dorderex.noos.google.api.EventsApi;
import com.dorderex.noos.google.db.EventDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventUploader_Factory implements Factory<EventUploader> {
  private final Provider<EventDb> eventDbProvider;

  private final Provider<EventsApi> eventsApiProvider;

  public EventUploader_Factory(
      Provider<EventDb> eventDbProvider, Provider<EventsApi> eventsApiProvider) {
    this.eventDbProvider = eventDbProvider;
    this.eventsApiProvider = eventsApiProvider;
  }

  @Override
  public EventUploader get() {
    return newInstance(eventDbProvider.get(), eventsApiProvider.get());
  }

  /**
   * create resolves nothing, so a provider that throws only does so on the first get call.
   */
  public static EventUploader_Factory create(
      Provider<EventDb> eventDbProvider, Provider<EventsApi> eventsApiProvider) {
    return new EventUploader_Factory(eventDbProvider, eventsApiProvider);
  }

  public static EventUploader newInstance(EventDb eventDb, EventsApi eventsApi) {
    return new EventUploader(eventDb, eventsApi);
  }
}
