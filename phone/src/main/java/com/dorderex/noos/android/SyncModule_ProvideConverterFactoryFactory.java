/*
 * Supplies a Retrofit Converter.Factory built on Moshi for injection. get() obtains a Moshi from
 * the provider and passes it through the static helper, which calls
 * SyncModule.provideConverterFactory.
 */
package com.dorderex.noos.android;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Converter;

public final class SyncModule_ProvideConverterFactoryFactory
    implements Factory<Converter.Factory> {
  private final Provider<Moshi> moshiProvider;

  public SyncModule_ProvideConverterFactoryFactory(Provider<Moshi> moshiProvider) {
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Converter.Factory get() {
    return provideConverterFactory(moshiProvider.get());
  }

  public static SyncModule_ProvideConverterFactoryFactory create(Provider<Moshi> moshiProvider) {
    return new SyncModule_ProvideConverterFactoryFactory(moshiProvider);
  }

  /**
   * Static, so it can be called with a ready Moshi and no provider. A null from the module method
   * raises NullPointerException rather than being returned.
   */
  public static Converter.Factory provideConverterFactory(Moshi moshi) {
    return Preconditions.checkNotNullFromProvides(
        SyncModule.provideConverterFactory(moshi));
  }
}
