/*
 * Dagger Factory for AuthenticationInterceptorCalDav: it holds providers for the token manager and
 * the user, and builds an interceptor from their current values on each get().
 */
package com.dorderex.noos.android;

import com.dorderex.noos.auth.TokenManager;
import com.dorderex.noos.auth.User;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthenticationInterceptorCalDav_Factory implements Factory<AuthenticationInterceptorCalDav> {
  private final Provider<TokenManager> tokenManagerProvider;

  private final Provider<User> userProvider;

  public AuthenticationInterceptorCalDav_Factory(Provider<TokenManager> tokenManagerProvider, Provider<User> userProvider) {
    this.tokenManagerProvider = tokenManagerProvider;
    this.userProvider = userProvider;
  }

  @Override
  public AuthenticationInterceptorCalDav get() {
    // Both providers are queried on every call, and each get() constructs a new interceptor.
    return newInstance(tokenManagerProvider.get(), userProvider.get());
  }

  public static AuthenticationInterceptorCalDav_Factory create(Provider<TokenManager> tokenManagerProvider, Provider<User> userProvider) {
    return new AuthenticationInterceptorCalDav_Factory(tokenManagerProvider, userProvider);
  }

  /**
   * Builds the interceptor directly from given values, without providers.
   */
  public static AuthenticationInterceptorCalDav newInstance(TokenManager tokenManager, User user) {
    return new AuthenticationInterceptorCalDav(tokenManager, user);
  }
}
