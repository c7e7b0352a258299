/*
 * Supplies the Retrofit instance for the Microsoft API package, built the same way as the Google
 * one but through MicrosoftApiModule.provideRetrofit. The client and converter factory stay behind
 * providers until get() runs, and the static helper rejects a null result.
 */
package com.dorderex.noos.android.microsoft.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class MicrosoftApiModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Converter.Factory> factoryProvider;

  /**
   * Only stores the providers, so no client or converter is built until get() is called.
   */
  public MicrosoftApiModule_ProvideRetrofitFactory(
      Provider<OkHttpClient> clientProvider, Provider<Converter.Factory> factoryProvider) {
    this.clientProvider = clientProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public Retrofit get() {
    return provideRetrofit(clientProvider.get(), factoryProvider.get());
  }

  public static MicrosoftApiModule_ProvideRetrofitFactory create(
      Provider<OkHttpClient> clientProvider, Provider<Converter.Factory> factoryProvider) {
    return new MicrosoftApiModule_ProvideRetrofitFactory(clientProvider, factoryProvider);
  }

  /**
   * Can be called directly with ready values; a null from the module raises NullPointerException.
   */
  public static Retrofit provideRetrofit(OkHttpClient client, Converter.Factory factory) {
    return Preconditions.checkNotNullFromProvides(
        MicrosoftApiModule.provideRetrofit(client, factory));
  }
}
