/*
 * Retrofit interface for the events of a user's calendars in Microsoft Graph. list opens a
 * calendarView delta for a time range. Each EventsResponse page carries either a nextLink, which
 * is fed back into listDelta for the next page, or a deltaLink, which a later listDelta call uses
 * to fetch only the changes since then. listOccurrences and get read the members of a series and
 * single events, create, update and delete write events, and the attachment calls work on each
 * event's reference attachments. Every request that returns events sends Prefer:
 * outlook.timezone="UTC", so their times come back in UTC.
 */
package com.dorderex.noos.microsoft.api

import com.dorderex.noos.microsoft.model.Event
import com.dorderex.noos.microsoft.model.EventInsert
import com.dorderex.noos.microsoft.model.EventUpdate
import com.dorderex.noos.microsoft.model.ReferenceAttachment
import com.dorderex.noos.microsoft.model.ReferenceAttachmentInsert
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/** The events of a calendar of [principal]; times are asked for in UTC. */
interface EventsApi {

  /** The events between [start] and [end] (ISO 8601), as a delta that [listDelta] continues. */
  @Headers("Prefer: outlook.timezone=\"UTC\", odata.maxpagesize=100")
  @GET("v1.0/users/{principal}/calendars/{calendarId}/calendarView/delta")
  fun list(
    @Path("principal") principal: String,
    @Path("calendarId") calendarId: String,
    @Query("startDateTime") start: String,
    @Query("endDateTime") end: String
  ): Call<EventsResponse>

  /** A next or delta link from an earlier page. */
  @Headers("Prefer: outlook.timezone=\"UTC\", odata.maxpagesize=100")
  @GET
  fun listDelta(@Url link: String): Call<EventsResponse>

  /** The occurrences and exceptions of the series [masterId] between [start] and [end]. */
  @Headers("Prefer: outlook.timezone=\"UTC\"")
  @GET("v1.0/users/{principal}/calendars/{calendarId}/events/{masterId}/instances")
  fun listOccurrences(
    @Path("principal") principal: String,
    @Path("calendarId") calendarId: String,
    @Path("masterId") masterId: String,
    @Query("startDateTime") start: String,
    @Query("endDateTime") end: String
  ): Call<EventsResponse>

  /** One event (e.g. the master of a series). */
  @Headers("Prefer: outlook.timezone=\"UTC\"")
  @GET("v1.0/users/{principal}/events/{id}")
  fun get(@Path("principal") principal: String, @Path("id") id: String): Call<Event>

  /**
   * Posts the EventInsert to the given calendar, and the server's copy of the new event comes back
   * with UTC times.
   */
  @Headers("Prefer: outlook.timezone=\"UTC\"")
  @POST("v1.0/users/{principal}/calendars/{calendarId}/events")
  fun create(@Path("principal") principal: String, @Path("calendarId") calendarId: String, @Body insert: EventInsert): Call<Event>

  @Headers("Prefer: outlook.timezone=\"UTC\"")
  @PATCH("v1.0/users/{principal}/calendars/{calendarId}/events/{id}")
  fun update(
    @Path("principal") principal: String,
    @Path("calendarId") calendarId: String,
    @Path("id") id: String,
    @Body update: EventUpdate
  ): Call<Event>

  /**
   * No Prefer header is needed here because no event comes back, and Call<Unit> ignores the empty
   * body.
   */
  @DELETE("v1.0/users/{principal}/calendars/{calendarId}/events/{id}")
  fun delete(@Path("principal") principal: String, @Path("calendarId") calendarId: String, @Path("id") id: String): Call<Unit>

  /**
   * Attachments are addressed by event id under the user's events, with no calendar id. The reply
   * is parsed as raw maps and filtered with referenceAttachments().
   */
  @GET("v1.0/users/{principal}/events/{eventId}/attachments")
  fun listAttachments(@Path("principal") principal: String, @Path("eventId") eventId: String): Call<ReferenceAttachmentsResponse>

  @POST("v1.0/users/{principal}/events/{eventId}/attachments")
  fun createAttachment(
    @Path("principal") principal: String,
    @Path("eventId") eventId: String,
    @Body insert: ReferenceAttachmentInsert
  ): Call<ReferenceAttachment>

  @DELETE("v1.0/users/{principal}/events/{eventId}/attachments/{id}")
  fun deleteAttachment(@Path("principal") principal: String, @Path("eventId") eventId: String, @Path("id") id: String): Call<Unit>
}
