package com.dorderex.noos.google.api

import com.dorderex.noos.google.model.Calendar
import com.dorderex.noos.google.model.CalendarInsert
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** Secondary calendars of the user (Calendar API v3 calendars). */
interface CalendarsApi {

  /** Creates a calendar; the answer carries its id and etag. */
  @POST("calendar/v3/calendars")
  fun insert(@Body calendar: CalendarInsert): Call<Calendar>
}
