/*
 * Supplies SyncModule's request-logging interceptor. The factory has no inputs and keeps no state,
 * so every get() calls through to SyncModule again.
 */
package com.dorderex.noos.android;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Interceptor;

public final class SyncModule_ProvideLoggingInterceptorFactory implements Factory<Interceptor> {
  @Override
  public Interceptor get() {
    return provideLoggingInterceptor();
  }

  public static SyncModule_ProvideLoggingInterceptorFactory create() {
    return new SyncModule_ProvideLoggingInterceptorFactory();
  }

  public static Interceptor provideLoggingInterceptor() {
    return Preconditions.checkNotNullFromProvides(SyncModule.provideLoggingInterceptor());
  }
}
