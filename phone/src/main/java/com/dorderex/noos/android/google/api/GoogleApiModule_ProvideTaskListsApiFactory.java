/*
 * Exposes TaskListsApi to Dagger by taking a Retrofit from its provider and passing it to
 * GoogleApiModule.provideTaskListsApi. create wraps a Retrofit provider in this factory.
 */
package com.dorderex.noos.android.google.api;

import com.dorderex.noos.google.api.TaskListsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class GoogleApiModule_ProvideTaskListsApiFactory implements Factory<TaskListsApi> {
  private final Provider<Retrofit> retrofitProvider;

  public GoogleApiModule_ProvideTaskListsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TaskListsApi get() {
    return provideTaskListsApi(retrofitProvider.get());
  }

  public static GoogleApiModule_ProvideTaskListsApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new GoogleApiModule_ProvideTaskListsApiFactory(retrofitProvider);
  }

  public static TaskListsApi provideTaskListsApi(Retrofit retrofit) {
    // The null check makes a null return from the module method fail right here with a
    // NullPointerException, instead of null being injected.
    return Preconditions.checkNotNullFromProvides(GoogleApiModule.provideTaskListsApi(retrofit));
  }
}
