/*
 * Supplies the TaskApi. get() fetches the Retrofit from retrofitProvider, and CalDavApiModule
 * creates the interface proxy, so task calls share that Retrofit's CalDAV client and XML
 * converter.
 */
package com.dorderex.noos.android.caldav.api;

import com.dorderex.noos.caldav.api.TaskApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class CalDavApiModule_ProvideTaskApiFactory implements Factory<TaskApi> {
  private final Provider<Retrofit> retrofitProvider;

  public CalDavApiModule_ProvideTaskApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TaskApi get() {
    return provideTaskApi(retrofitProvider.get());
  }

  public static CalDavApiModule_ProvideTaskApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new CalDavApiModule_ProvideTaskApiFactory(retrofitProvider);
  }

  /**
   * A null proxy raises a NullPointerException here instead of reaching a consumer.
   */
  public static TaskApi provideTaskApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(CalDavApiModule.provideTaskApi(retrofit));
  }
}
