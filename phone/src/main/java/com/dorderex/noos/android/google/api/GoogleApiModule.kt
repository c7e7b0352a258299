/*
 * Builds Retrofit instances over a given OkHttpClient and converter factory, and turns each API
 * interface into a Retrofit proxy. The two builders differ only in base URL. Every provide*Api
 * method calls create on whatever Retrofit it is handed, so the Retrofit the caller picks decides
 * which host an API talks to.
 */
package com.dorderex.noos.android.google.api

import com.dorderex.noos.android.ApiEndpoints
import com.dorderex.noos.google.api.CalendarListApi
import com.dorderex.noos.google.api.CalendarsApi
import com.dorderex.noos.google.api.ColorsApi
import com.dorderex.noos.google.api.EventsApi
import com.dorderex.noos.google.api.TaskListsApi
import com.dorderex.noos.google.api.TasksApi
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit

/** The Google Calendar APIs at [ApiEndpoints.google], the Tasks APIs at [ApiEndpoints.googleTasks]. */
object GoogleApiModule {

  @JvmStatic
  fun provideRetrofit(client: OkHttpClient, factory: Converter.Factory): Retrofit =
    Retrofit.Builder().baseUrl(ApiEndpoints.google).client(client).addConverterFactory(factory).build()

  /**
   * Adds nothing over provideRetrofit: the base URL is the same, and the converter is whichever
   * factory is passed in.
   */
  @JvmStatic
  fun provideRetrofitWithMoshi(client: OkHttpClient, factory: Converter.Factory): Retrofit = provideRetrofit(client, factory)

  @JvmStatic
  fun provideTaskRetrofit(client: OkHttpClient, factory: Converter.Factory): Retrofit =
    Retrofit.Builder().baseUrl(ApiEndpoints.googleTasks).client(client).addConverterFactory(factory).build()

  /**
   * Nothing here ties TaskListsApi or TasksApi to provideTaskRetrofit; the Retrofit argument alone
   * sets their host.
   */
  @JvmStatic
  fun provideTaskListsApi(retrofit: Retrofit): TaskListsApi = retrofit.create(TaskListsApi::class.java)

  @JvmStatic
  fun provideTasksApi(retrofit: Retrofit): TasksApi = retrofit.create(TasksApi::class.java)

  @JvmStatic
  fun provideCalendarListApi(retrofit: Retrofit): CalendarListApi = retrofit.create(CalendarListApi::class.java)

  @JvmStatic
  fun provideCalendarsApi(retrofit: Retrofit): CalendarsApi = retrofit.create(CalendarsApi::class.java)

  @JvmStatic
  fun provideColorsApi(retrofit: Retrofit): ColorsApi = retrofit.create(ColorsApi::class.java)

  @JvmStatic
  fun provideEventsApi(retrofit: Retrofit): EventsApi = retrofit.create(EventsApi::class.java)
}
