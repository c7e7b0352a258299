/*
 * Declares Retrofit endpoints for task lists under the signed-in user's path, so it can list, get,
 * create, replace and delete them. Each method returns an unexecuted Call that the caller must
 * execute or enqueue.
 */
package com.dorderex.noos.google.api

import com.dorderex.noos.google.model.TaskList
import com.dorderex.noos.google.model.TaskListInsert
import com.dorderex.noos.google.model.TaskListUpdate
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface TaskListsApi {
  /**
   * A null pageToken makes Retrofit omit the parameter and fetch the first page. Pass the token
   * from the previous response to get the next page.
   */
  @GET("tasks/v1/users/@me/lists")
  fun list(
    @Query("pageToken") pageToken: String?,
    @Query("maxResults") maxResults: Int,
  ): Call<TaskListListResponse>

  /**
   * Declared as operator so callers can write api[taskListId].
   */
  @GET("tasks/v1/users/@me/lists/{taskList}")
  operator fun get(@Path("taskList") taskListId: String): Call<TaskList>

  /**
   * Sends TaskListInsert as the body and returns the created TaskList.
   */
  @POST("tasks/v1/users/@me/lists")
  fun insert(@Body taskList: TaskListInsert): Call<TaskList>

  /**
   * Uses PUT, so the TaskListUpdate body replaces the list with the given id.
   */
  @PUT("tasks/v1/users/@me/lists/{taskList}")
  fun update(
    @Path("taskList") taskListId: String,
    @Body taskList: TaskListUpdate,
  ): Call<TaskList>

  /**
   * Unit means the response body is discarded.
   */
  @DELETE("tasks/v1/users/@me/lists/{taskList}")
  fun delete(@Path("taskList") taskListId: String): Call<Unit>
}
