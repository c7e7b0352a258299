package com.welmerel.graphapi

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/** Where the Microsoft Graph helpers send their requests. */
object GraphApiConfig {

  const val DEFAULT_BASE_URL = "https://graph.microsoft.com/"

  /**
   * Base URL of the Graph API (with a trailing slash). A test or a debug setting may point it at
   * another server that speaks the same API.
   */
  @JvmStatic
  @Volatile
  var baseUrl: String = DEFAULT_BASE_URL

  private val client: OkHttpClient by lazy {
    OkHttpClient.Builder()
      .connectTimeout(30, TimeUnit.SECONDS)
      .readTimeout(30, TimeUnit.SECONDS)
      .build()
  }

  internal fun retrofit(): Retrofit = Retrofit.Builder()
    .baseUrl(baseUrl)
    .client(client)
    .addConverterFactory(GsonConverterFactory.create())
    .build()

}
