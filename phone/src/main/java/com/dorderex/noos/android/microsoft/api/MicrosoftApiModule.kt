/*
 * Builds a Retrofit for the Microsoft Graph endpoint from an OkHttpClient and a converter factory,
 * then turns it into typed proxies for calendars, categories, events, to-do lists and to-do tasks.
 * Each API provider only calls retrofit.create, so an API shares the client, base URL and
 * converter of whichever Retrofit it is given.
 */
package com.dorderex.noos.android.microsoft.api

import com.dorderex.noos.android.ApiEndpoints
import com.dorderex.noos.microsoft.api.CalendarsApi
import com.dorderex.noos.microsoft.api.CategoriesApi
import com.dorderex.noos.microsoft.api.EventsApi
import com.dorderex.noos.microsoft.api.ToDoTaskApi
import com.dorderex.noos.microsoft.api.TodoTaskListApi
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit

/** The Microsoft Graph APIs, at [ApiEndpoints.microsoftGraph]. */
object MicrosoftApiModule {

  @JvmStatic
  fun provideRetrofit(client: OkHttpClient, factory: Converter.Factory): Retrofit =
    Retrofit.Builder().baseUrl(ApiEndpoints.microsoftGraph).client(client).addConverterFactory(factory).build()

  /**
   * This delegates to provideRetrofit with the same client and converter, so both methods return
   * equivalent Retrofit setups for the Graph endpoint.
   */
  @JvmStatic
  fun provideRetrofitWithMoshi(client: OkHttpClient, factory: Converter.Factory): Retrofit = provideRetrofit(client, factory)

  @JvmStatic
  fun provideCalendarsApi(retrofit: Retrofit): CalendarsApi = retrofit.create(CalendarsApi::class.java)

  @JvmStatic
  fun provideCategoriesApi(retrofit: Retrofit): CategoriesApi = retrofit.create(CategoriesApi::class.java)

  @JvmStatic
  fun provideEventsApi(retrofit: Retrofit): EventsApi = retrofit.create(EventsApi::class.java)

  @JvmStatic
  fun provideToDoTaskListsApi(retrofit: Retrofit): TodoTaskListApi = retrofit.create(TodoTaskListApi::class.java)

  @JvmStatic
  fun provideToDoTasksApi(retrofit: Retrofit): ToDoTaskApi = retrofit.create(ToDoTaskApi::class.java)
}
