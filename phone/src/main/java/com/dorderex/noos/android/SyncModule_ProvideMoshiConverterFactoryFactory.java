/*
 * Supplies a Retrofit Converter.Factory backed by Moshi. get() pulls the Moshi instance from
 * moshiProvider and passes it to SyncModule, which wraps it with MoshiConverterFactory.
 */
package com.dorderex.noos.android;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Converter;

public final class SyncModule_ProvideMoshiConverterFactoryFactory implements Factory<Converter.Factory> {
  private final Provider<Moshi> moshiProvider;

  public SyncModule_ProvideMoshiConverterFactoryFactory(Provider<Moshi> moshiProvider) {
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Converter.Factory get() {
    return provideMoshiConverterFactory(moshiProvider.get());
  }

  public static SyncModule_ProvideMoshiConverterFactoryFactory create(Provider<Moshi> moshiProvider) {
    return new SyncModule_ProvideMoshiConverterFactoryFactory(moshiProvider);
  }

  /**
   * A null result is rejected with a NullPointerException, so callers can rely on getting a
   * converter.
   */
  public static Converter.Factory provideMoshiConverterFactory(Moshi moshi) {
    return Preconditions.checkNotNullFromProvides(SyncModule.provideMoshiConverterFactory(moshi));
  }
}
