package com.dorderex.noos.android.microsoft.api;

import com.dorderex.noos.microsoft.api.TodoTaskListApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class MicrosoftApiModule_ProvideToDoTaskListsApiFactory implements Factory<TodoTaskListApi> {
  private final Provider<Retrofit> retrofitProvider;

  public MicrosoftApiModule_ProvideToDoTaskListsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TodoTaskListApi get() {
    return provideToDoTaskListsApi(retrofitProvider.get());
  }

  /**
   * Does nothing beyond calling the constructor with the same provider.
   */
  public static MicrosoftApiModule_ProvideToDoTaskListsApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new MicrosoftApiModule_ProvideToDoTaskListsApiFactory(retrofitProvider);
  }

  /**
   * Usable without a factory instance when a Retrofit is already at hand; it throws a
   * NullPointerException if the module returns null.
   */
  public static TodoTaskListApi provideToDoTaskListsApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(MicrosoftApiModule.provideToDoTaskListsApi(retrofit));
  }
}
