/*
 * Dagger Factory for AuthenticationInterceptor: get() takes a token manager and a user from their
 * providers and passes them to newInstance.
 */
package com.dorderex.noos.android;

import com.dorderex.noos.auth.TokenManager;
import com.dorderex.noos.auth.User;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthenticationInterceptor_Factory implements Factory<AuthenticationInterceptor> {
  private final Provider<TokenManager> tokenManagerProvider;

  private final Provider<User> userProvider;

  public AuthenticationInterceptor_Factory(Provider<TokenManager> tokenManagerProvider, Provider<User> userProvider) {
    this.tokenManagerProvider = tokenManagerProvider;
    this.userProvider = userProvider;
  }

  @Override
  public AuthenticationInterceptor get() {
    // Nothing is cached; every call builds a new interceptor from freshly provided values.
    return newInstance(tokenManagerProvider.get(), userProvider.get());
  }

  /**
   * Static entry point that wraps the two providers in a factory.
   */
  public static AuthenticationInterceptor_Factory create(Provider<TokenManager> tokenManagerProvider, Provider<User> userProvider) {
    return new AuthenticationInterceptor_Factory(tokenManagerProvider, userProvider);
  }

  /**
   * Constructs the interceptor from ready values; get() uses it, and it also works without
   * providers.
   */
  public static AuthenticationInterceptor newInstance(TokenManager tokenManager, User user) {
    return new AuthenticationInterceptor(tokenManager, user);
  }
}
