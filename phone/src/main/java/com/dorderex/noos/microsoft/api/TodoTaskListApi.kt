/*
 * Retrofit interface for a user's Microsoft To Do lists: list pages through them with a skip
 * token. create, update and delete each write one list, and the last two address it by server id.
 */
package com.dorderex.noos.microsoft.api

import com.dorderex.noos.microsoft.model.ToDoTaskList
import com.dorderex.noos.microsoft.model.ToDoTaskListInsert
import com.dorderex.noos.microsoft.model.ToDoTaskListUpdate
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The Microsoft To Do lists of [principal]. */
interface TodoTaskListApi {

  /**
   * Retrofit leaves a null skipToken out of the query, which gives the first page, and a token
   * from an earlier page gives the next one.
   */
  @GET("v1.0/users/{principal}/todo/lists")
  fun list(@Path("principal") principal: String, @Query("\$skiptoken") skipToken: String?): Call<ToDoTaskListResponse>

  @POST("v1.0/users/{principal}/todo/lists")
  fun create(@Path("principal") principal: String, @Body insert: ToDoTaskListInsert): Call<ToDoTaskList>

  @PATCH("v1.0/users/{principal}/todo/lists/{id}")
  fun update(@Path("principal") principal: String, @Path("id") id: String, @Body update: ToDoTaskListUpdate): Call<ToDoTaskList>

  @DELETE("v1.0/users/{principal}/todo/lists/{id}")
  fun delete(@Path("principal") principal: String, @Path("id") id: String): Call<Unit>
}
