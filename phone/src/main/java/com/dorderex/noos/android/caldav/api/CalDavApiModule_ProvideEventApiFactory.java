/*
 * Supplies the EventsApi. get() fetches the Retrofit from retrofitProvider, and CalDavApiModule
 * creates the interface proxy from it, so event calls share that Retrofit's CalDAV client and XML
 * converter.
 */
package com.dorderex.noos.android.caldav.api;

import com.dorderex.noos.caldav.api.EventsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class CalDavApiModule_ProvideEventApiFactory implements Factory<EventsApi> {
  private final Provider<Retrofit> retrofitProvider;

  public CalDavApiModule_ProvideEventApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public EventsApi get() {
    return provideEventApi(retrofitProvider.get());
  }

  public static CalDavApiModule_ProvideEventApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new CalDavApiModule_ProvideEventApiFactory(retrofitProvider);
  }

  /**
   * A null result raises a NullPointerException here rather than reaching a consumer.
   */
  public static EventsApi provideEventApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(CalDavApiModule.provideEventApi(retrofit));
  }
}
