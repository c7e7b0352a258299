package com.dorderex.noos.android.microsoft.api;

import com.dorderex.noos.microsoft.api.ToDoTaskApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class MicrosoftApiModule_ProvideToDoTasksApiFactory implements Factory<ToDoTaskApi> {
  private final Provider<Retrofit> retrofitProvider;

  public MicrosoftApiModule_ProvideToDoTasksApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ToDoTaskApi get() {
    return provideToDoTasksApi(retrofitProvider.get());
  }

  public static MicrosoftApiModule_ProvideToDoTasksApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new MicrosoftApiModule_ProvideToDoTasksApiFactory(retrofitProvider);
  }

  public static ToDoTaskApi provideToDoTasksApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException when the module method returns null.
    return Preconditions.checkNotNullFromProvides(MicrosoftApiModule.provideToDoTasksApi(retrofit));
  }
}
