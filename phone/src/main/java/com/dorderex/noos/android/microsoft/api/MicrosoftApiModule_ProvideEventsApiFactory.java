/*
 * Supplies an EventsApi on request: get takes a Retrofit from its provider and hands it to
 * MicrosoftApiModule.provideEventsApi.
 */
package com.dorderex.noos.android.microsoft.api;

import com.dorderex.noos.microsoft.api.EventsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class MicrosoftApiModule_ProvideEventsApiFactory implements Factory<EventsApi> {
  private final Provider<Retrofit> retrofitProvider;

  public MicrosoftApiModule_ProvideEventsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public EventsApi get() {
    return provideEventsApi(retrofitProvider.get());
  }

  public static MicrosoftApiModule_ProvideEventsApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new MicrosoftApiModule_ProvideEventsApiFactory(retrofitProvider);
  }

  public static EventsApi provideEventsApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // get never hands out a null EventsApi.
    return Preconditions.checkNotNullFromProvides(MicrosoftApiModule.provideEventsApi(retrofit));
  }
}
