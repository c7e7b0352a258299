package com.dorderex.noos.google.api

import com.dorderex.noos.google.model.Event
import com.dorderex.noos.google.model.EventInsert
import com.dorderex.noos.google.model.EventUpdate
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The events of one calendar (Calendar API v3 events). */
interface EventsApi {

  /**
   * One page of events. With [syncToken] only the changes since (cancelled ones included); a 410
   * means the token has expired and a full download is needed.
   */
  @GET("calendar/v3/calendars/{calendarId}/events")
  fun list(
    @Path("calendarId") calendarId: String,
    @Query("syncToken") syncToken: String? = null,
    @Query("pageToken") pageToken: String? = null,
    @Query("showDeleted") showDeleted: Boolean = true,
    @Query("maxResults") maxResults: Int = 250
  ): Call<EventsResponse>

  @GET("calendar/v3/calendars/{calendarId}/events/{eventId}")
  fun get(@Path("calendarId") calendarId: String, @Path("eventId") eventId: String): Call<Event>

  @POST("calendar/v3/calendars/{calendarId}/events")
  fun insert(
    @Path("calendarId") calendarId: String,
    @Query("sendNotifications") sendNotifications: Boolean,
    @Query("supportsAttachments") supportsAttachments: Boolean = true,
    @Body event: EventInsert
  ): Call<Event>

  @PATCH("calendar/v3/calendars/{calendarId}/events/{eventId}")
  fun patch(
    @Path("calendarId") calendarId: String,
    @Path("eventId") eventId: String,
    @Query("sendNotifications") sendNotifications: Boolean,
    @Query("supportsAttachments") supportsAttachments: Boolean = true,
    @Body event: EventUpdate
  ): Call<Event>

  /** A 410 means the event is already gone. */
  @DELETE("calendar/v3/calendars/{calendarId}/events/{eventId}")
  fun delete(
    @Path("calendarId") calendarId: String,
    @Path("eventId") eventId: String,
    @Query("sendNotifications") sendNotifications: Boolean
  ): Call<Unit>
}
