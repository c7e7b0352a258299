/*
 * Supplies CategoriesApi to Dagger by passing the provider's Retrofit to
 * MicrosoftApiModule.provideCategoriesApi. A null result is turned into an immediate failure by
 * checkNotNullFromProvides.
 */
package com.dorderex.noos.android.microsoft.api;

import com.dorderex.noos.microsoft.api.CategoriesApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class MicrosoftApiModule_ProvideCategoriesApiFactory implements Factory<CategoriesApi> {
  private final Provider<Retrofit> retrofitProvider;

  public MicrosoftApiModule_ProvideCategoriesApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CategoriesApi get() {
    // No instance is cached here. Every get() reads the Retrofit provider and asks Retrofit for a
    // fresh proxy.
    return provideCategoriesApi(retrofitProvider.get());
  }

  public static MicrosoftApiModule_ProvideCategoriesApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new MicrosoftApiModule_ProvideCategoriesApiFactory(retrofitProvider);
  }

  public static CategoriesApi provideCategoriesApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(MicrosoftApiModule.provideCategoriesApi(retrofit));
  }
}
