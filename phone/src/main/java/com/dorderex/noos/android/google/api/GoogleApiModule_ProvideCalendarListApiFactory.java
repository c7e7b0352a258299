/*
 * Supplies CalendarListApi to Dagger: get() takes a Retrofit from its provider on every call and
 * passes it to GoogleApiModule.provideCalendarListApi. The static create and
 * provideCalendarListApi offer the same path without an instance.
 */
package com.dorderex.noos.android.google.api;

import com.dorderex.noos.google.api.CalendarListApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class GoogleApiModule_ProvideCalendarListApiFactory implements Factory<CalendarListApi> {
  private final Provider<Retrofit> retrofitProvider;

  public GoogleApiModule_ProvideCalendarListApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CalendarListApi get() {
    return provideCalendarListApi(retrofitProvider.get());
  }

  public static GoogleApiModule_ProvideCalendarListApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new GoogleApiModule_ProvideCalendarListApiFactory(retrofitProvider);
  }

  public static CalendarListApi provideCalendarListApi(Retrofit retrofit) {
    // A null from the module method throws NullPointerException here rather than entering the
    // graph.
    return Preconditions.checkNotNullFromProvides(GoogleApiModule.provideCalendarListApi(retrofit));
  }
}
