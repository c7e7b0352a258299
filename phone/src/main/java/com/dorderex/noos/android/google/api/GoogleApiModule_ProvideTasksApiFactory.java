/*
 * Exposes TasksApi to Dagger. Each get() takes a Retrofit from its provider and returns what
 * GoogleApiModule.provideTasksApi builds from it, so the API's client setup is whatever that
 * Retrofit carries.
 */
package com.dorderex.noos.android.google.api;

import com.dorderex.noos.google.api.TasksApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class GoogleApiModule_ProvideTasksApiFactory implements Factory<TasksApi> {
  private final Provider<Retrofit> retrofitProvider;

  public GoogleApiModule_ProvideTasksApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TasksApi get() {
    return provideTasksApi(retrofitProvider.get());
  }

  public static GoogleApiModule_ProvideTasksApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new GoogleApiModule_ProvideTasksApiFactory(retrofitProvider);
  }

  public static TasksApi provideTasksApi(Retrofit retrofit) {
    // A null from the module method ends in a NullPointerException rather than a null injection.
    return Preconditions.checkNotNullFromProvides(GoogleApiModule.provideTasksApi(retrofit));
  }
}
