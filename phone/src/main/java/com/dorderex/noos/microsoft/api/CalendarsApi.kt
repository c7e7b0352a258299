/*
 * Retrofit interface for a user's Graph calendars: list reads the first page, and listPage follows
 * each CalendarsResponse.nextLink until it is null. update and delete address one calendar by its
 * server id, which Retrofit percent-encodes into the path.
 */
package com.dorderex.noos.microsoft.api

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.Path
import retrofit2.http.Url

/** The calendars of [principal]. */
interface CalendarsApi {

  @GET("v1.0/users/{principal}/calendars")
  fun list(@Path("principal") principal: String): Call<CalendarsResponse>

  /** The next page ([CalendarsResponse.nextLink]). */
  @GET
  fun listPage(@Url nextLink: String): Call<CalendarsResponse>

  /** Renames or recolors a calendar ({"name": ..., "hexColor": ...}). */
  @PATCH("v1.0/users/{principal}/calendars/{id}")
  fun update(@Path("principal") principal: String, @Path("id") id: String, @Body update: Map<String, String>): Call<CalendarsResponse.Calendar>

  /**
   * Call<Unit> discards the empty response body.
   */
  @DELETE("v1.0/users/{principal}/calendars/{id}")
  fun delete(@Path("principal") principal: String, @Path("id") id: String): Call<Unit>
}
