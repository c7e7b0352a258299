/*
 * Supplies a Retrofit on request. Each get pulls an OkHttpClient and a Converter.Factory from
 * their providers and passes both to MicrosoftApiModule.provideRetrofitWithMoshi, whose result is
 * checked for null.
 */
package com.dorderex.noos.android.microsoft.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class MicrosoftApiModule_ProvideRetrofitWithMoshiFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Converter.Factory> factoryProvider;

  public MicrosoftApiModule_ProvideRetrofitWithMoshiFactory(Provider<OkHttpClient> clientProvider, Provider<Converter.Factory> factoryProvider) {
    this.clientProvider = clientProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public Retrofit get() {
    // Both providers are asked again on every call, so whether the client and converter are reused
    // depends on how those providers were bound, not on this class.
    return provideRetrofitWithMoshi(clientProvider.get(), factoryProvider.get());
  }

  public static MicrosoftApiModule_ProvideRetrofitWithMoshiFactory create(Provider<OkHttpClient> clientProvider, Provider<Converter.Factory> factoryProvider) {
    return new MicrosoftApiModule_ProvideRetrofitWithMoshiFactory(clientProvider, factoryProvider);
  }

  public static Retrofit provideRetrofitWithMoshi(OkHttpClient client, Converter.Factory factory) {
    // A null from the module method becomes a NullPointerException here instead of being passed
    // on.
    return Preconditions.checkNotNullFromProvides(MicrosoftApiModule.provideRetrofitWithMoshi(client, factory));
  }
}
