/*
 * Declares the WebDAV calls on task-list collections: PROPFIND lists them, MKCALENDAR creates one,
 * PROPPATCH changes properties and DELETE removes one, each at a caller-built @Url.
 */
package com.dorderex.noos.caldav.api

import com.dorderex.noos.caldav.model.ListTaskListMultistatus
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HTTP
import retrofit2.http.Headers
import retrofit2.http.Url

@Suppress("FunctionNaming")
interface TaskListApi {

    @HTTP(method = "PROPFIND", hasBody = true)
    @Headers("Prefer: return=minimal")
    fun list(@Url url: String, @Body requestBody: RequestBody): Call<ListTaskListMultistatus>

    /**
     * Call<Void> discards any response body, so success can only be judged from the status code.
     */
    @HTTP(method = "MKCALENDAR", hasBody = true)
    fun create(@Url url: String, @Body requestBody: RequestBody): Call<Void>

    @HTTP(method = "DELETE", hasBody = false)
    fun delete(@Url url: String): Call<Void>

    @HTTP(method = "PROPPATCH", hasBody = true)
    fun update(@Url url: String, @Body requestBody: RequestBody): Call<Void>
}
