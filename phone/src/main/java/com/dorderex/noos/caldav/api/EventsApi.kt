/*
 * Declares the Retrofit calls for CalDAV event resources and calendar collections. Every method
 * takes its address through @Url, so the caller builds each resource or collection URL itself. PUT
 * and DELETE carry iCalendar bodies and If-Match ETags. REPORT and PROPFIND responses are parsed
 * into multistatus models by the converter the Retrofit instance is built with. Each method
 * returns an unexecuted Call that the caller must execute or enqueue.
 */
package com.dorderex.noos.caldav.api

import com.dorderex.noos.caldav.model.ListCalendarMultistatus
import com.dorderex.noos.caldav.model.ListEventMultistatus
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Url

interface EventsApi {

    /**
     * Unlike update, this sends no If-Match header, so the PUT is not conditional on any stored
     * ETag.
     */
    @HTTP(method = "PUT", hasBody = true)
    @Headers("Content-Type: text/calendar; charset=utf-8")
    fun create(@Url url: String, @Body body: RequestBody): Call<ResponseBody>

    /**
     * With If-Match, HTTP applies the PUT only while the resource's current ETag equals ifMatch,
     * and answers a mismatch with 412 instead of overwriting.
     */
    @HTTP(method = "PUT", hasBody = true)
    @Headers("Content-Type: text/calendar; charset=utf-8")
    fun update(
        @Url url: String,
        @Header("If-Match") ifMatch: String,
        @Body bodyEvents: RequestBody
    ): Call<ResponseBody>

    @HTTP(method = "DELETE", hasBody = false)
    fun delete(@Url url: String, @Header("If-Match") eTag: String): Call<ResponseBody>

    // Same as delete, but also sends a Depth header (defaults to "infinity").
    @HTTP(method = "DELETE", hasBody = false)
    fun deleteWebDe(
        @Url url: String,
        @Header("If-Match") eTag: String,
        @Header("Depth") depth: String = "infinity"
    ): Call<ResponseBody>

    /**
     * Prefer: return=minimal asks the server to leave out optional content from the reply.
     */
    @Headers("Prefer: return=minimal")
    @HTTP(method = "REPORT", hasBody = true)
    fun list(@Url url: String, @Body requestBody: RequestBody): Call<ListEventMultistatus>

    @GET
    @Headers("Prefer: return=minimal")
    fun get(@Url url: String): Call<Unit>

    // Like get, but returns the response body.
    @GET
    @Headers("Prefer: return=minimal")
    fun getEvent(@Url url: String): Call<ResponseBody>

    @Headers("Prefer: return=minimal")
    @HTTP(method = "PROPFIND", hasBody = true)
    fun listCalendar(
        @Url url: String,
        @Body requestBody: RequestBody
    ): Call<ListCalendarMultistatus>
}
