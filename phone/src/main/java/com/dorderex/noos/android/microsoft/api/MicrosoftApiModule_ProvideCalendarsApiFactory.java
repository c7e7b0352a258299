/*
 * Supplies CalendarsApi to Dagger. get() takes the current Retrofit from its provider and passes
 * it to MicrosoftApiModule.provideCalendarsApi. checkNotNullFromProvides rejects a null result
 * before it reaches an injection site.
 */
package com.dorderex.noos.android.microsoft.api;

import com.dorderex.noos.microsoft.api.CalendarsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class MicrosoftApiModule_ProvideCalendarsApiFactory implements Factory<CalendarsApi> {
  private final Provider<Retrofit> retrofitProvider;

  public MicrosoftApiModule_ProvideCalendarsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CalendarsApi get() {
    // Each call asks the provider again and creates a new proxy, so any reuse depends on the
    // component's scoping.
    return provideCalendarsApi(retrofitProvider.get());
  }

  public static MicrosoftApiModule_ProvideCalendarsApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new MicrosoftApiModule_ProvideCalendarsApiFactory(retrofitProvider);
  }

  public static CalendarsApi provideCalendarsApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(MicrosoftApiModule.provideCalendarsApi(retrofit));
  }
}
