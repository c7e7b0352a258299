/*
 * Supplies a Retrofit for the task APIs. get() reads an OkHttpClient and a Converter.Factory from
 * its providers and passes them to GoogleApiModule.provideTaskRetrofit.
 */
package com.dorderex.noos.android.google.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class GoogleApiModule_ProvideTaskRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  /**
   * The Retrofit Converter.Factory decides how request and response bodies are serialized. It is
   * given to the module method together with the HTTP client.
   */
  private final Provider<Converter.Factory> factoryProvider;

  public GoogleApiModule_ProvideTaskRetrofitFactory(
      Provider<OkHttpClient> clientProvider, Provider<Converter.Factory> factoryProvider) {
    this.clientProvider = clientProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public Retrofit get() {
    return provideTaskRetrofit(clientProvider.get(), factoryProvider.get());
  }

  public static GoogleApiModule_ProvideTaskRetrofitFactory create(
      Provider<OkHttpClient> clientProvider, Provider<Converter.Factory> factoryProvider) {
    return new GoogleApiModule_ProvideTaskRetrofitFactory(clientProvider, factoryProvider);
  }

  public static Retrofit provideTaskRetrofit(OkHttpClient client, Converter.Factory factory) {
    // A null Retrofit from the module method raises a NullPointerException here, so dependents
    // never receive null.
    return Preconditions.checkNotNullFromProvides(
        GoogleApiModule.provideTaskRetrofit(client, factory));
  }
}
