package com.dorderex.noos.android

import android.content.ContentProviderClient
import android.content.Context
import com.dorderex.noos.auth.TokenManager
import com.dorderex.noos.auth.android.AuthComponent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.converter.moshi.MoshiConverterFactory
import timber.log.Timber
import java.util.concurrent.TimeUnit

/** The shared bindings of the sync graph (see DaggerSyncComponent). */
object SyncModule {

  private val TREE = Timber.tagged("noos/sync/http")

  @JvmStatic
  fun provideCalendarContentProviderClient(clients: Pair<ContentProviderClient, ContentProviderClient>): ContentProviderClient =
    clients.first

  @JvmStatic
  fun provideTasksContentProviderClient(clients: Pair<ContentProviderClient, ContentProviderClient>): ContentProviderClient =
    clients.second

  @JvmStatic
  fun provideTokenManager(context: Context): TokenManager =
    requireNotNull(AuthComponent.from(context)) { "no AuthComponent" }.tokenManager()

  /**
   * Moshi with the model adapters of each API ([JsonAdapter.Factory] or adapter objects with
   * @ToJson/@FromJson methods).
   */
  @JvmStatic
  fun provideMoshi(adapters: Set<@JvmSuppressWildcards Any>): Moshi = Moshi.Builder().apply {
    adapters.forEach { if (it is JsonAdapter.Factory) add(it) else add(it) }
  }.build()

  @JvmStatic
  fun provideMoshiConverterFactory(moshi: Moshi): Converter.Factory = MoshiConverterFactory.create(moshi)

  @JvmStatic
  fun provideConverterFactory(moshi: Moshi): Converter.Factory = MoshiConverterFactory.create(moshi)

  /** Logs each request's method, URL, answer code and time (never bodies or headers). */
  @JvmStatic
  fun provideLoggingInterceptor(): Interceptor = Interceptor { chain ->
    val request = chain.request()
    val start = System.nanoTime()
    val response = chain.proceed(request)
    val ms = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)
    TREE.d { "${request.method()} ${request.url().redact()} -> ${response.code()} (${ms}ms)" }
    response
  }

  /** The client of the Google and Microsoft APIs: the base client with [interceptors]. */
  @JvmStatic
  fun provideOkHttpClient(
    base: Lazy<OkHttpClient>,
    interceptors: Set<@JvmSuppressWildcards Interceptor>,
    authenticationInterceptor: AuthenticationInterceptor
  ): OkHttpClient = base.value.newBuilder().apply {
    interceptors.forEach { addInterceptor(it) }
    authenticator(authenticationInterceptor)
  }.build()

  /**
   * The client of the CalDAV server: the base client with the CalDAV [interceptors] (Basic
   * credentials). A refused password is invalidated through [authenticationInterceptor], which
   * flags the user for a new sign-in.
   */
  @JvmStatic
  fun provideOkHttpClientForCalDav(
    base: Lazy<OkHttpClient>,
    interceptors: Set<@JvmSuppressWildcards Interceptor>,
    authenticationInterceptor: AuthenticationInterceptor
  ): OkHttpClient = base.value.newBuilder().apply {
    interceptors.forEach { addInterceptor(it) }
    addInterceptor(DEPTH_INTERCEPTOR)
    addInterceptor(provideLoggingInterceptor())
    authenticator(authenticationInterceptor)
  }.build()

  /**
   * PROPFIND and REPORT requests without a Depth header get "Depth: 1" (the collection and its
   * members), which is what the sync means; servers differ in the depth they assume otherwise.
   */
  private val DEPTH_INTERCEPTOR = Interceptor { chain ->
    val request = chain.request()
    if ((request.method() == "PROPFIND" || request.method() == "REPORT") && request.header("Depth") == null) {
      chain.proceed(request.newBuilder().header("Depth", "1").build())
    } else {
      chain.proceed(request)
    }
  }

  private fun okhttp3.HttpUrl.redact(): String = newBuilder().query(null).build().toString()
}
