/*
 * Supplies the CalDAV server's HTTP client. get() gathers the lazy base client, the CalDAV
 * interceptor set and the AuthenticationInterceptor. SyncModule then takes a copy of the base
 * client and adds those interceptors, followed by its own Depth and logging interceptors and the
 * authenticator.
 */
package com.dorderex.noos.android;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlin.Lazy;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import java.util.Set;

public final class SyncModule_ProvideOkHttpClientForCalDavFactory implements Factory<OkHttpClient> {
  private final Provider<Lazy<OkHttpClient>> baseProvider;

  private final Provider<Set<Interceptor>> interceptorsProvider;

  private final Provider<AuthenticationInterceptor> authenticationInterceptorProvider;

  public SyncModule_ProvideOkHttpClientForCalDavFactory(Provider<Lazy<OkHttpClient>> baseProvider, Provider<Set<Interceptor>> interceptorsProvider, Provider<AuthenticationInterceptor> authenticationInterceptorProvider) {
    this.baseProvider = baseProvider;
    this.interceptorsProvider = interceptorsProvider;
    this.authenticationInterceptorProvider = authenticationInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // The set's interceptors are added before the Depth interceptor. A Depth header set by one of
    // them is therefore kept, because the Depth interceptor adds "Depth: 1" only when the header
    // is missing.
    return provideOkHttpClientForCalDav(baseProvider.get(), interceptorsProvider.get(), authenticationInterceptorProvider.get());
  }

  public static SyncModule_ProvideOkHttpClientForCalDavFactory create(Provider<Lazy<OkHttpClient>> baseProvider, Provider<Set<Interceptor>> interceptorsProvider, Provider<AuthenticationInterceptor> authenticationInterceptorProvider) {
    return new SyncModule_ProvideOkHttpClientForCalDavFactory(baseProvider, interceptorsProvider, authenticationInterceptorProvider);
  }

  /**
   * A null result fails here with a NullPointerException.
   */
  public static OkHttpClient provideOkHttpClientForCalDav(Lazy<OkHttpClient> base, Set<Interceptor> interceptors, AuthenticationInterceptor authenticationInterceptor) {
    return Preconditions.checkNotNullFromProvides(SyncModule.provideOkHttpClientForCalDav(base, interceptors, authenticationInterceptor));
  }
}
