/*
 * Supplies the Retrofit shared by the CalDAV APIs. get() fetches the HTTP client and the converter
 * factory from their providers. CalDavApiModule then builds a Retrofit with both and a fixed base
 * URL.
 */
package com.dorderex.noos.android.caldav.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class CalDavApiModule_ProvideRetrofitWithJacksonFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Converter.Factory> converterFactoryProvider;

  public CalDavApiModule_ProvideRetrofitWithJacksonFactory(Provider<OkHttpClient> clientProvider, Provider<Converter.Factory> converterFactoryProvider) {
    this.clientProvider = clientProvider;
    this.converterFactoryProvider = converterFactoryProvider;
  }

  @Override
  public Retrofit get() {
    // The client is read before the converter on every call, and each call builds a new Retrofit.
    return provideRetrofitWithJackson(clientProvider.get(), converterFactoryProvider.get());
  }

  public static CalDavApiModule_ProvideRetrofitWithJacksonFactory create(Provider<OkHttpClient> clientProvider, Provider<Converter.Factory> converterFactoryProvider) {
    return new CalDavApiModule_ProvideRetrofitWithJacksonFactory(clientProvider, converterFactoryProvider);
  }

  public static Retrofit provideRetrofitWithJackson(OkHttpClient client, Converter.Factory converterFactory) {
    return Preconditions.checkNotNullFromProvides(CalDavApiModule.provideRetrofitWithJackson(client, converterFactory));
  }
}
