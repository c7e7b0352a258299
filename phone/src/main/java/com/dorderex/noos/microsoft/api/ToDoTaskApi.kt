/*
 * Retrofit interface for Microsoft To Do tasks in Graph, addressed by user and list id, plus task
 * id for sub-resources. list walks the delta feed, and Retrofit leaves out any query parameter
 * whose value is null. With neither token it starts a full download, a skip token fetches the next
 * page, and a delta token asks only for changes since an earlier complete pass. listCurrentMonth
 * pages the same way through a filtered, non-delta query. The remaining calls create, patch and
 * delete tasks, their checklist items and their file attachments.
 */
package com.dorderex.noos.microsoft.api

import com.dorderex.noos.microsoft.model.ToDoCheckListItemInsert
import com.dorderex.noos.microsoft.model.ToDoCheckListItemUpdate
import com.dorderex.noos.microsoft.model.ToDoTask
import com.dorderex.noos.microsoft.model.ToDoTaskCheckListItem
import com.dorderex.noos.microsoft.model.ToDoTaskInsert
import com.dorderex.noos.microsoft.model.ToDoTaskUpdate
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/** The to-dos of a Microsoft To Do list of [principal], with their checklist items and attachments. */
interface ToDoTaskApi {

  /** Changes since [deltaToken] (everything without one), page [skip]. */
  @GET("v1.0/users/{principal}/todo/lists/{listId}/tasks/delta")
  fun list(
    @Path("principal") principal: String,
    @Path("listId") listId: String,
    @Query("\$deltatoken") deltaToken: String?,
    @Query("\$skiptoken") skip: String?
  ): Call<ToDoTaskResponse>

  /** The to-dos matching [filter] (OData), page [skip]. */
  @GET("v1.0/users/{principal}/todo/lists/{listId}/tasks")
  fun listCurrentMonth(
    @Path("principal") principal: String,
    @Path("listId") listId: String,
    @Query("\$filter") filter: String,
    @Query("\$skiptoken") skip: String?
  ): Call<ToDoTaskResponse>

  @POST("v1.0/users/{principal}/todo/lists/{listId}/tasks")
  fun create(@Path("principal") principal: String, @Path("listId") listId: String, @Body insert: ToDoTaskInsert): Call<ToDoTask>

  @PATCH("v1.0/users/{principal}/todo/lists/{listId}/tasks/{id}")
  fun update(
    @Path("principal") principal: String,
    @Path("listId") listId: String,
    @Path("id") id: String,
    @Body update: ToDoTaskUpdate
  ): Call<ToDoTask>

  /**
   * Deletes the task by server id, and Call<Unit> discards the empty reply.
   */
  @DELETE("v1.0/users/{principal}/todo/lists/{listId}/tasks/{id}")
  fun delete(@Path("principal") principal: String, @Path("listId") listId: String, @Path("id") id: String): Call<Unit>

  /**
   * Reads the task's file attachments into TaskFileAttachmentResponse.value; no next link is
   * parsed from this reply.
   */
  @GET("v1.0/users/{principal}/todo/lists/{listId}/tasks/{taskId}/attachments")
  fun listAttachments(
    @Path("principal") principal: String,
    @Path("listId") listId: String,
    @Path("taskId") taskId: String
  ): Call<TaskFileAttachmentResponse>

  /**
   * Call<Void> tells Retrofit not to read a body from the reply.
   */
  @DELETE("v1.0/users/{principal}/todo/lists/{listId}/tasks/{taskId}/attachments/{id}")
  fun deleteAttachment(
    @Path("principal") principal: String,
    @Path("listId") listId: String,
    @Path("taskId") taskId: String,
    @Path("id") id: String
  ): Call<Void>

  @GET("v1.0/users/{principal}/todo/lists/{listId}/tasks/{taskId}/checklistItems")
  fun listCheckListItems(
    @Path("principal") principal: String,
    @Path("listId") listId: String,
    @Path("taskId") taskId: String
  ): Call<ToDoTaskCheckListItemResponse>

  /** The next page of checklist items ([nextLink] from the previous page). */
  @GET
  fun listCheckListItemsPage(@Url nextLink: String): Call<ToDoTaskCheckListItemResponse>

  @POST("v1.0/users/{principal}/todo/lists/{listId}/tasks/{taskId}/checklistItems")
  fun createCheckListItem(
    @Path("principal") principal: String,
    @Path("listId") listId: String,
    @Path("taskId") taskId: String,
    @Body insert: ToDoCheckListItemInsert
  ): Call<ToDoTaskCheckListItem>

  @PATCH("v1.0/users/{principal}/todo/lists/{listId}/tasks/{taskId}/checklistItems/{id}")
  fun updateChecklistItem(
    @Path("principal") principal: String,
    @Path("listId") listId: String,
    @Path("taskId") taskId: String,
    @Path("id") id: String,
    @Body update: ToDoCheckListItemUpdate
  ): Call<ToDoTaskCheckListItem>

  @DELETE("v1.0/users/{principal}/todo/lists/{listId}/tasks/{taskId}/checklistItems/{id}")
  fun deleteCheckListItem(
    @Path("principal") principal: String,
    @Path("listId") listId: String,
    @Path("taskId") taskId: String,
    @Path("id") id: String
  ): Call<Unit>
}
