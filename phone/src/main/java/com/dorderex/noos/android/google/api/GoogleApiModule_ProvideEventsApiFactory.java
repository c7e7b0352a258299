/*
 * Supplies EventsApi to Dagger: each get() fetches a Retrofit from its provider and passes it to
 * GoogleApiModule.provideEventsApi. create and the static method expose the factory and that call
 * directly.
 */
package com.dorderex.noos.android.google.api;

import com.dorderex.noos.google.api.EventsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class GoogleApiModule_ProvideEventsApiFactory implements Factory<EventsApi> {
  private final Provider<Retrofit> retrofitProvider;

  public GoogleApiModule_ProvideEventsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public EventsApi get() {
    return provideEventsApi(retrofitProvider.get());
  }

  public static GoogleApiModule_ProvideEventsApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new GoogleApiModule_ProvideEventsApiFactory(retrofitProvider);
  }

  public static EventsApi provideEventsApi(Retrofit retrofit) {
    // A null EventsApi from the module throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(GoogleApiModule.provideEventsApi(retrofit));
  }
}
