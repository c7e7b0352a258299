/*
 * Supplies CalendarsApi to Dagger by pulling a Retrofit from its provider on every get() and
 * running it through GoogleApiModule.provideCalendarsApi. create builds the factory, and the
 * static method runs the same path directly.
 */
package com.dorderex.noos.android.google.api;

import com.dorderex.noos.google.api.CalendarsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class GoogleApiModule_ProvideCalendarsApiFactory implements Factory<CalendarsApi> {
  private final Provider<Retrofit> retrofitProvider;

  public GoogleApiModule_ProvideCalendarsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CalendarsApi get() {
    return provideCalendarsApi(retrofitProvider.get());
  }

  public static GoogleApiModule_ProvideCalendarsApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new GoogleApiModule_ProvideCalendarsApiFactory(retrofitProvider);
  }

  public static CalendarsApi provideCalendarsApi(Retrofit retrofit) {
    // Rejects a null result from the module with NullPointerException.
    return Preconditions.checkNotNullFromProvides(GoogleApiModule.provideCalendarsApi(retrofit));
  }
}
