/*
 * Supplies the TokenManager. get() takes the Context from contextProvider, and SyncModule reads
 * the TokenManager from that context's AuthComponent.
 */
package com.dorderex.noos.android;

import android.content.Context;

import com.dorderex.noos.auth.TokenManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SyncModule_ProvideTokenManagerFactory implements Factory<TokenManager> {
  private final Provider<Context> contextProvider;

  public SyncModule_ProvideTokenManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TokenManager get() {
    return provideTokenManager(contextProvider.get());
  }

  public static SyncModule_ProvideTokenManagerFactory create(Provider<Context> contextProvider) {
    return new SyncModule_ProvideTokenManagerFactory(contextProvider);
  }

  /**
   * When the context has no AuthComponent, SyncModule's requireNotNull throws an
   * IllegalArgumentException before the null check here is reached.
   */
  public static TokenManager provideTokenManager(Context context) {
    return Preconditions.checkNotNullFromProvides(SyncModule.provideTokenManager(context));
  }
}
