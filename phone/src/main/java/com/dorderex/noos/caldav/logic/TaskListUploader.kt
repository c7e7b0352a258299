/*
 * Pushes local task list changes to the CalDAV server: new lists are created, edited ones updated
 * and removed ones deleted, in that order, each driven by a query on the local task list table.
 * Every remote step checks the HTTP result and stops for that list on failure, leaving its local
 * row unchanged. The exception is an update answered with 404, which deletes the row locally.
 * After a create or update, a follow-up listing request reads the server's id or cTag and stores
 * it locally, so the next download finds the cTag unchanged.
 */
package com.dorderex.noos.caldav.logic

import android.util.Log
import com.dorderex.noos.auth.CalDavProviderFeatures
import com.dorderex.noos.caldav.api.TaskListApi
import com.dorderex.noos.caldav.db.TaskListDb
import com.dorderex.noos.caldav.model.TaskList
import com.dorderex.noos.caldav.model.TaskListInsert
import com.dorderex.noos.caldav.model.TaskListUpdate
import com.dorderex.noos.ops.AbstractSyncOperation
import com.dorderex.noos.ops.SyncData

class TaskListUploader(
  private val taskListDb: TaskListDb,
  private val taskListApi: TaskListApi
) : AbstractSyncOperation() {
  override fun actualSync(data: SyncData) {
    taskListDb.getNewTaskLists(data).also {
      if (TREE.isLoggable(Log.INFO, null)) {
        TREE.rawLog(Log.INFO, null, null, "${it.size} new tasklists")
      }
    }.forEach { createTaskList(data, it) }

    taskListDb.getDirtyTaskLists(data).also {
      if (TREE.isLoggable(Log.INFO, null)) {
        TREE.rawLog(Log.INFO, null, null, "${it.size} dirty tasklists")
      }
    }.forEach { updateTaskList(data, it) }

    taskListDb.getDeletedTaskLists(data).also {
      if (TREE.isLoggable(Log.INFO, null)) {
        TREE.rawLog(Log.INFO, null, null, "${it.size} deleted tasklists")
      }
    }.forEach { deleteTaskList(data, it) }
  }

  private fun createTaskList(
    data: SyncData,
    insert: TaskListInsert
  ) {
    if (TREE.isLoggable(Log.DEBUG, null)) {
      TREE.rawLog(Log.DEBUG, null, null, "create $insert")
    }

    val taskList = TaskList(name = insert.name, color = insert.color)

    // The insert's name must be non-null, since the collection URL is built from it with !!.
    val url = createCollectionUrl(data, taskList.name!!)

    // Colour is sent only when the provider at index 2 supports task list colours; the collection
    // is always created for VTODO components.
    val createRb = if (CalDavProviderFeatures.canSetTaskListColor(data.extrasCalDav[2])) {
      JacksonXmlConfig.createCollectionRb(insert.name, insert.color, "VTODO")
    } else {
      JacksonXmlConfig.createCollectionWithoutColorRb(insert.name, "VTODO")
    }

    val createResponse = taskListApi.create(url, createRb).execute()
    if (!createResponse.isSuccessful) {
      if (TREE.isLoggable(Log.ERROR, null)) {
        TREE.rawLog(
          Log.ERROR, null, null,
          "create tasklist failed! code: ${createResponse.code()} message: ${createResponse.message()}"
        )
      }
      return
    }

    // we have to make a second request to get the tasklistId and cTag
    val response = taskListApi.list(url, JacksonXmlConfig.listCollectionsRb).execute()
    val body = response.body()
    if (!response.isSuccessful || body == null) {
      if (TREE.isLoggable(Log.DEBUG, null)) {
        TREE.rawLog(
          Log.DEBUG, null, null,
          "create tasklist get id and cTag failed! code: ${response.code()} message: ${response.message()}"
        )
      }
      return
    }

    // Only the first response is read; an empty responses list or a missing cTag makes these lines
    // throw.
    val taskListId = body.responses[0].id
    val cTag = body.responses[0].getTasklistCTag()!!
    taskList.cTag = cTag

    // listId ties the server id and cTag to the local row that was created before it existed on
    // the server.
    taskListDb.update(
      data,
      taskList,
      taskListId,
      cTag,
      updateColor = CalDavProviderFeatures.canSetTaskListColor(data.extrasCalDav[2]),
      listId = insert.localId
    )
  }

  private fun deleteTaskList(
    data: SyncData,
    taskListId: String
  ) {
    if (TREE.isLoggable(Log.DEBUG, null)) {
      TREE.rawLog(Log.DEBUG, null, null, "delete $taskListId")
    }
    val url = calendarUrl(data, taskListId)
    val response = taskListApi.delete(url).execute()
    if (!response.isSuccessful) {
      if (TREE.isLoggable(Log.ERROR, null)) {
        TREE.rawLog(Log.ERROR, null, null, "delete failed! code: ${response.code()} message: ${response.message()}")
      }
      return
    }

    // The local row is removed only after the server delete succeeded, so a failed delete leaves
    // it in place.
    taskListDb.delete(data, taskListId)
  }

  private fun updateTaskList(
    data: SyncData,
    taskList: TaskListUpdate
  ) {
    if (TREE.isLoggable(Log.DEBUG, null)) {
      TREE.rawLog(Log.DEBUG, null, null, "update $taskList")
    }
    val updateUrl = taskList.toUpdateUrl(data)

    // check the cTag on the server
    val cTagResponse = taskListApi.list(updateUrl, JacksonXmlConfig.cTagCollectionRb).execute()

    val cTagBody = cTagResponse.body()
    // A 404 on the cTag check is not treated as a failure, so the update is still attempted and
    // its own 404 then deletes the list locally.
    if ((!cTagResponse.isSuccessful || cTagBody == null) &&
      cTagResponse.code() != 404
    ) {
      if (TREE.isLoggable(Log.DEBUG, null)) {
        TREE.rawLog(
          Log.DEBUG, null, null,
          "get failed with code ${cTagResponse.code()} message ${cTagResponse.message()}"
        )
      }
      return
    }

    val responses = cTagBody?.responses
    val remoteCTag = responses?.get(0).getTasklistCTag()

    // isCTagOutdated compares the server cTag with the locally stored one; when it returns true
    // the local edit is not sent.
    if (isCTagOutdated(remoteCTag, taskList.cTag)) {
      // the task list changed on the server, skip it
      return
    }

    val updateRb = if (CalDavProviderFeatures.canSetTaskListColor(data.extrasCalDav[2])) {
      JacksonXmlConfig.createdUpdateCollectionRb(taskList.name, taskList.color)
    } else {
      JacksonXmlConfig.createdUpdateCollectionWithoutColorRb(taskList.name)
    }

    val updateResponse = taskListApi.update(updateUrl, updateRb).execute()
    if (!updateResponse.isSuccessful) {
      if (updateResponse.code() == 404) {
        if (TREE.isLoggable(Log.DEBUG, null)) {
          TREE.rawLog(Log.DEBUG, null, null, "tasklist not found... deleting it locally")
        }
        taskListDb.delete(data, taskList.id)
        return
      }
      if (TREE.isLoggable(Log.DEBUG, null)) {
        TREE.rawLog(
          Log.DEBUG, null, null,
          "update tasklist failed! code: ${updateResponse.code()} message: ${updateResponse.message()}"
        )
      }
      return
    }

    // get new cTag from server and update the local one
    val updateCTagResponse = taskListApi.list(updateUrl, JacksonXmlConfig.cTagCollectionRb).execute()

    val updateCTagBody = updateCTagResponse.body()
    // If the refresh fails or carries no cTag, the previous local cTag is stored again.
    val ctag = if (updateCTagResponse.isSuccessful && updateCTagBody != null) {
      updateCTagBody.responses[0].getTasklistCTag() ?: taskList.cTag
    } else {
      taskList.cTag
    }

    taskListDb.updateCTag(data, ctag, taskList.id)
  }
}
