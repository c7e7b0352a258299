/*
 * Retrofit declarations for creating, listing, updating and deleting permission entries on one
 * calendar under v1.0/me/calendars. Every call takes the calendar id as a path segment and sends
 * the bearerToken argument unchanged as the Authorization header, so the caller supplies the full
 * header value.
 */
package com.welmerel.graphapi.calendar.api

import com.welmerel.graphapi.calendar.model.CalendarPermission
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

interface CalendarPermissionApi {

    @POST("v1.0/me/calendars/{calendarId}/calendarPermissions")
    fun create(@Path("calendarId") calendarId: String, @Body permission: CalendarPermission, @Header("Authorization") bearerToken: String): Call<CalendarPermission>

    @GET("v1.0/me/calendars/{calendarId}/calendarPermissions")
    fun list(@Path("calendarId") calendarId: String, @Header("Authorization") bearerToken: String): Call<Any>

    @PATCH("v1.0/me/calendars/{calendarId}/calendarPermissions/{calendarPermissionId}")
    fun update(@Path("calendarId") calendarId: String, @Path("calendarPermissionId") permissionId: String, @Body permission: CalendarPermission, @Header("Authorization") bearerToken: String): Call<CalendarPermission>

    @DELETE("v1.0/me/calendars/{calendarId}/calendarPermissions/{calendarPermissionId}")
    fun delete(@Path("calendarId") calendarId: String, @Path("calendarPermissionId") permissionId: String, @Header("Authorization") bearerToken: String): Call<Unit>
}
