/*
 * Hands Dagger the Moshi adapter factory from GoogleModelModule as a plain Object.
 * checkNotNullFromProvides rejects a null result, and each get() builds a new adapter factory.
 */
package com.dorderex.noos.android.google.model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GoogleModelModule_ProvideModelJsonAdapterFactory implements Factory<Object> {
  @Override
  public Object get() {
    return provideModelJsonAdapter();
  }

  public static GoogleModelModule_ProvideModelJsonAdapterFactory create() {
    return new GoogleModelModule_ProvideModelJsonAdapterFactory();
  }

  public static Object provideModelJsonAdapter() {
    return Preconditions.checkNotNullFromProvides(GoogleModelModule.provideModelJsonAdapter());
  }
}
