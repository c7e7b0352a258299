/*
 * Supplies ColorsApi to Dagger: each get() fetches a Retrofit and routes it through
 * GoogleApiModule.provideColorsApi. The static methods offer the factory and that same call
 * without an instance.
 */
package com.dorderex.noos.android.google.api;

import com.dorderex.noos.google.api.ColorsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class GoogleApiModule_ProvideColorsApiFactory implements Factory<ColorsApi> {
  private final Provider<Retrofit> retrofitProvider;

  public GoogleApiModule_ProvideColorsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ColorsApi get() {
    return provideColorsApi(retrofitProvider.get());
  }

  public static GoogleApiModule_ProvideColorsApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new GoogleApiModule_ProvideColorsApiFactory(retrofitProvider);
  }

  public static ColorsApi provideColorsApi(Retrofit retrofit) {
    // The module's result must be non-null, or this throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(GoogleApiModule.provideColorsApi(retrofit));
  }
}
