package com.dorderex.noos.caldav.api

import com.dorderex.noos.caldav.model.ListCalendarMultistatus
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HTTP
import retrofit2.http.Headers
import retrofit2.http.Url

/** The calendar collections below the account's calendar home. */
interface CalendarsApi {

  /** PROPFIND with Depth 1: the collection at [url] and its children. */
  @Headers("Depth: 1", "Prefer: return=minimal")
  @HTTP(method = "PROPFIND", hasBody = true)
  fun list(@Url url: String, @Body requestBody: RequestBody): Call<ListCalendarMultistatus>

  /** MKCALENDAR at [url]. */
  @HTTP(method = "MKCALENDAR", hasBody = true)
  fun create(@Url url: String, @Body requestBody: RequestBody): Call<Void>

  /** PROPPATCH of the collection's properties. */
  @HTTP(method = "PROPPATCH", hasBody = true)
  fun update(@Url url: String, @Body requestBody: RequestBody): Call<Void>

  @HTTP(method = "DELETE", hasBody = false)
  fun delete(@Url url: String): Call<Void>
}
