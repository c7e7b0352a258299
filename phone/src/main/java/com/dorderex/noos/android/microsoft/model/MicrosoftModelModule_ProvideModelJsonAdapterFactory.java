/*
 * Exposes MicrosoftModelModule.provideModelJsonAdapter as a Dagger Factory<Object>. Both get() and
 * the static method call it, and Dagger's precondition throws rather than let a null result
 * through.
 */
package com.dorderex.noos.android.microsoft.model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MicrosoftModelModule_ProvideModelJsonAdapterFactory implements Factory<Object> {
  @Override
  public Object get() {
    return provideModelJsonAdapter();
  }

  public static MicrosoftModelModule_ProvideModelJsonAdapterFactory create() {
    return new MicrosoftModelModule_ProvideModelJsonAdapterFactory();
  }

  public static Object provideModelJsonAdapter() {
    return Preconditions.checkNotNullFromProvides(MicrosoftModelModule.provideModelJsonAdapter());
  }
}
