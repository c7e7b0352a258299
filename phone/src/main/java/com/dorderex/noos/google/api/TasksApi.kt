package com.dorderex.noos.google.api

import com.dorderex.noos.google.model.Task
import com.dorderex.noos.google.model.TaskInsert
import com.dorderex.noos.google.model.TaskUpdate
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** The tasks of a Google task list (Tasks API v1). */
interface TasksApi {

  /** Every task of the list, page by page. */
  @GET("tasks/v1/lists/{tasklist}/tasks?maxResults=100")
  fun list(
    @Path("tasklist") tasklist: String,
    @Query("showAssigned") showAssigned: Boolean,
    @Query("showCompleted") showCompleted: Boolean,
    @Query("showHidden") showHidden: Boolean,
    @Query("pageToken") pageToken: String?
  ): Call<TaskListResponse>

  /** The tasks changed since [updatedMin] (RFC 3339), deleted ones included. */
  @GET("tasks/v1/lists/{tasklist}/tasks?maxResults=100")
  fun listEfficient(
    @Path("tasklist") tasklist: String,
    @Query("showCompleted") showCompleted: Boolean,
    @Query("showDeleted") showDeleted: Boolean,
    @Query("showHidden") showHidden: Boolean,
    @Query("pageToken") pageToken: String?,
    @Query("updatedMin") updatedMin: String
  ): Call<TaskListResponse>

  /** Only the order of the list's tasks (id, parent, position). */
  @GET("tasks/v1/lists/{tasklist}/tasks?maxResults=100&showCompleted=true&showHidden=true&fields=nextPageToken,items(id,parent,position,hidden,deleted)")
  fun listPositions(
    @Path("tasklist") tasklist: String,
    @Query("pageToken") pageToken: String?
  ): Call<TaskPositionResponse>

  /** Creates a task, below [parent] if given (first among its siblings). */
  @POST("tasks/v1/lists/{tasklist}/tasks")
  fun insert(
    @Path("tasklist") tasklist: String,
    @Query("parent") parent: String?,
    @Body insert: TaskInsert
  ): Call<Task>

  @PUT("tasks/v1/lists/{tasklist}/tasks/{task}")
  fun update(
    @Path("tasklist") tasklist: String,
    @Path("task") task: String,
    @Body update: TaskUpdate
  ): Call<Task>

  @DELETE("tasks/v1/lists/{tasklist}/tasks/{task}")
  fun delete(
    @Path("tasklist") tasklist: String,
    @Path("task") task: String
  ): Call<Unit>

  /** Moves the task below [parent] (top level if null), after [previous] (first if null). */
  @POST("tasks/v1/lists/{tasklist}/tasks/{task}/move")
  fun move(
    @Path("tasklist") tasklist: String,
    @Path("task") task: String,
    @Query("parent") parent: String?,
    @Query("previous") previous: String?
  ): Call<Task>
}
