/*
 * Supplies the TaskListApi. get() fetches the Retrofit from retrofitProvider, and CalDavApiModule
 * creates the interface proxy from it, so task-list calls share that Retrofit's CalDAV client and
 * XML converter.
 */
package com.dorderex.noos.android.caldav.api;

import com.dorderex.noos.caldav.api.TaskListApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class CalDavApiModule_ProvideTaskListsApiFactory implements Factory<TaskListApi> {
  private final Provider<Retrofit> retrofitProvider;

  public CalDavApiModule_ProvideTaskListsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TaskListApi get() {
    return provideTaskListsApi(retrofitProvider.get());
  }

  public static CalDavApiModule_ProvideTaskListsApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new CalDavApiModule_ProvideTaskListsApiFactory(retrofitProvider);
  }

  /**
   * A null result raises a NullPointerException here rather than reaching a consumer.
   */
  public static TaskListApi provideTaskListsApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(CalDavApiModule.provideTaskListsApi(retrofit));
  }
}
