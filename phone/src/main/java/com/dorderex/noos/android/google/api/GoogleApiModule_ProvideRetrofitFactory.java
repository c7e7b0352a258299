/*
 * Supplies the Retrofit instance for the Google API package. get() resolves an OkHttpClient and
 * then a Converter.Factory from the stored providers. It hands both to
 * GoogleApiModule.provideRetrofit through the static helper, which rejects a null result.
 */
package com.dorderex.noos.android.google.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class GoogleApiModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Converter.Factory> factoryProvider;

  public GoogleApiModule_ProvideRetrofitFactory(
      Provider<OkHttpClient> clientProvider, Provider<Converter.Factory> factoryProvider) {
    this.clientProvider = clientProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public Retrofit get() {
    // Each call resolves both providers again, so whether the client and converter are shared
    // depends on how those providers are scoped.
    return provideRetrofit(clientProvider.get(), factoryProvider.get());
  }

  public static GoogleApiModule_ProvideRetrofitFactory create(
      Provider<OkHttpClient> clientProvider, Provider<Converter.Factory> factoryProvider) {
    return new GoogleApiModule_ProvideRetrofitFactory(clientProvider, factoryProvider);
  }

  /**
   * Throws NullPointerException if the module method returns null.
   */
  public static Retrofit provideRetrofit(OkHttpClient client, Converter.Factory factory) {
    return Preconditions.checkNotNullFromProvides(
        GoogleApiModule.provideRetrofit(client, factory));
  }
}
