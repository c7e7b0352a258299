/*
 * Retrofit declaration that creates a calendar for the signed-in user, with the bearer header
 * supplied on each call.
 */
package com.welmerel.graphapi.calendar.api

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** The signed-in user's calendars. */
interface CalendarApi {

  @POST("v1.0/me/calendars")
  fun create(@Body calendar: CalendarInsert, @Header("Authorization") bearerToken: String): Call<Any>
}
