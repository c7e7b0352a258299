package com.dorderex.noos.google.api

import com.dorderex.noos.google.model.Calendar
import com.dorderex.noos.google.model.CalendarUpdate
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.Path
import retrofit2.http.Query

/** The user's calendar list (Calendar API v3 calendarList). */
interface CalendarListApi {

  /** With [syncToken] only the entries changed since; a 410 means the token has expired. */
  @GET("calendar/v3/users/me/calendarList")
  fun list(
    @Query("syncToken") syncToken: String? = null,
    @Query("pageToken") pageToken: String? = null,
    @Query("showDeleted") showDeleted: Boolean = false,
    @Query("showHidden") showHidden: Boolean = false,
    @Query("maxResults") maxResults: Int = 250
  ): Call<CalendarListResponse>

  @PATCH("calendar/v3/users/me/calendarList/{calendarId}")
  fun patch(
    @Path("calendarId") calendarId: String,
    @Body update: CalendarUpdate,
    @Query("colorRgbFormat") colorRgbFormat: Boolean
  ): Call<Calendar>

  /** Removes the calendar from the user's list. */
  @DELETE("calendar/v3/users/me/calendarList/{calendarId}")
  fun delete(@Path("calendarId") calendarId: String): Call<Unit>
}
