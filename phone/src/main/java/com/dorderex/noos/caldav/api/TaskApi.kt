package com.dorderex.noos.caldav.api

import com.dorderex.noos.caldav.model.ListTaskListMultistatus
import com.dorderex.noos.caldav.model.ListTaskMultistatus
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Url

/** The tasks (VTODO objects) of a task list collection. */
interface TaskApi {

  /** REPORT (calendar-query or sync-collection) over the collection at [url]. */
  @Headers("Depth: 1", "Prefer: return=minimal")
  @HTTP(method = "REPORT", hasBody = true)
  fun list(@Url url: String, @Body requestBody: RequestBody): Call<ListTaskMultistatus>

  /** PROPFIND (Depth 0) for the collection's own properties, e.g. its ctag. */
  @Headers("Depth: 0", "Prefer: return=minimal")
  @HTTP(method = "PROPFIND", hasBody = true)
  fun listTaskList(@Url url: String, @Body requestBody: RequestBody): Call<ListTaskListMultistatus>

  /** PUT of a new object; fails if one exists at [url] already. */
  @HTTP(method = "PUT", hasBody = true)
  @Headers("Content-Type: text/calendar; charset=utf-8", "If-None-Match: *")
  fun create(@Url url: String, @Body requestBody: RequestBody): Call<ResponseBody>

  /** PUT replacing the object, only if it still has [eTag]. */
  @HTTP(method = "PUT", hasBody = true)
  @Headers("Content-Type: text/calendar; charset=utf-8")
  fun update(@Url url: String, @Header("If-Match") eTag: String, @Body requestBody: RequestBody): Call<ResponseBody>

  /** DELETE, only if the object still has [eTag]. */
  @HTTP(method = "DELETE", hasBody = false)
  fun delete(@Url url: String, @Header("If-Match") eTag: String): Call<ResponseBody>

  /** GET without reading the body (status and ETag header). */
  @GET
  fun get(@Url url: String): Call<Unit>

  /** GET of the object's iCalendar text. */
  @GET
  fun getTask(@Url url: String): Call<ResponseBody>
}
