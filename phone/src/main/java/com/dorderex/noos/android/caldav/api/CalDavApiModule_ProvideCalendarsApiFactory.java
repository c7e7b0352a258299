/*
 * Supplies the CalendarsApi. get() fetches the Retrofit from retrofitProvider, and CalDavApiModule
 * creates the interface proxy from it, so calls go through that Retrofit's CalDAV client and XML
 * converter.
 */
package com.dorderex.noos.android.caldav.api;

import com.dorderex.noos.caldav.api.CalendarsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class CalDavApiModule_ProvideCalendarsApiFactory implements Factory<CalendarsApi> {
  private final Provider<Retrofit> retrofitProvider;

  public CalDavApiModule_ProvideCalendarsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CalendarsApi get() {
    return provideCalendarsApi(retrofitProvider.get());
  }

  public static CalDavApiModule_ProvideCalendarsApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new CalDavApiModule_ProvideCalendarsApiFactory(retrofitProvider);
  }

  /**
   * A null proxy raises a NullPointerException here instead of reaching a consumer.
   */
  public static CalendarsApi provideCalendarsApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(CalDavApiModule.provideCalendarsApi(retrofit));
  }
}
