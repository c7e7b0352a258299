/*
 * Downloads the account's CalDAV collections and mirrors the task lists among them into the local
 * task list table. The listing is filtered to drop excluded responses. Each remaining valid list
 * gets a placeholder sync token in the sync state store if it has none, and is then inserted or
 * updated locally according to its cTag. When more than one valid list came back, local lists not
 * seen in this listing are deleted. The validity and exclusion rules are shared by the token,
 * upsert and pruning steps, so changing one rule changes all three.
 */
package com.dorderex.noos.caldav.logic

import android.util.Log
import com.dorderex.noos.auth.CalDavProviderFeatures
import com.dorderex.noos.caldav.api.TaskListApi
import com.dorderex.noos.caldav.db.SyncState
import com.dorderex.noos.caldav.db.SyncStateDb
import com.dorderex.noos.caldav.db.TaskListDb
import com.dorderex.noos.caldav.model.ListTaskListMultistatus
import com.dorderex.noos.caldav.model.ListTaskListResponse
import com.dorderex.noos.caldav.model.TaskList
import com.dorderex.noos.ops.AbstractSyncOperation
import com.dorderex.noos.ops.SyncData

class TaskListDownloader(
  private val stateDb: SyncStateDb,
  private val taskListDb: TaskListDb,
  private val taskListApi: TaskListApi
) : AbstractSyncOperation() {
  /**
   * Both branches differ only in the log line; full and regular syncs run the same download.
   */
  override fun actualSync(data: SyncData) {
    if (data.fullSync) {
      if (TREE.isLoggable(Log.INFO, null)) {
        TREE.rawLog(Log.INFO, null, null, "full tasklist download")
      }
    } else {
      if (TREE.isLoggable(Log.INFO, null)) {
        TREE.rawLog(Log.INFO, null, null, "regular tasklist download")
      }
    }

    downloadTaskListPage(data)
  }

  private fun downloadTaskListPage(data: SyncData): ListTaskListMultistatus? {
    // Index 1 of the CalDAV extras is the collection URL listed here; on an unsuccessful response
    // or an empty body nothing is stored, inserted or deleted.
    val response = taskListApi.list(data.extrasCalDav[1] as String, JacksonXmlConfig.listCollectionsRb).execute()
    val body = response.body()
    if (!response.isSuccessful || body == null) {
      if (TREE.isLoggable(Log.ERROR, null)) {
        TREE.rawLog(
          Log.ERROR, null, null,
          "TaskListDownloader failed! code: ${response.code()} message: ${response.message()}"
        )
      }
      return null
    }

    // Excluded responses are dropped before every later step, so they are neither upserted nor
    // kept during pruning, and the pruning step can delete their local rows.
    val taskListResponses = body.responses
      .filterNot { isExcludedTaskList(data, it) }

    val allVTODOCalendars = taskListResponses
      .flatMap { response ->
        response.propStat?.let { propStats ->
          propStats
            .filter { isValidTaskList(data, it.taskList, response.id) }
            .onEach {
              // State is reloaded for each task list rather than once, so a token saved for an
              // earlier list is part of the state the next list sees.
              val state = stateDb.load(data) ?: SyncState()
              val taskListId = buildTaskListIdForStateDb(response.id)
              // A placeholder is written only for lists without a token: a server syncToken "abc"
              // becomes "abc_firstSyncToken", otherwise a non-blank cTag "xyz" becomes
              // "CTAG_STATE_DB_xyz_firstSyncToken", and with neither the list is only logged.
              if (state.eventSyncToken(taskListId) == null) {
                // set dummy sync token
                it.taskList.syncToken?.let { token ->
                  stateDb.save(data, state.eventCopy(taskListId, "${token}_firstSyncToken"), freshState = state)
                } ?: it.taskList.cTag?.takeIf { it.isNotBlank() }?.let { cTagToken ->
                  stateDb.save(
                    data,
                    state.eventCopy(taskListId, "CTAG_STATE_DB_${cTagToken}_firstSyncToken"),
                    freshState = state
                  )
                } ?: run {
                  if (TREE.isLoggable(Log.INFO, null)) {
                    TREE.rawLog(Log.INFO, null, null, "No cTag provided by server for task list $taskListId.")
                  }
                }
              }
            }
            .map {
              // One id is emitted per valid propStat, so a response with two valid propStats
              // appears twice.
              response.id
            }
        }.orEmpty()
      }

    taskListResponses.forEach { handleTaskList(data, it) }

    // Pruning runs only with at least two valid lists, so a listing with zero or one valid list
    // deletes nothing locally.
    if (allVTODOCalendars.isNotEmpty() && allVTODOCalendars.size > 1) {
      // also keep task lists that are already synced locally
      val taskListIds = allVTODOCalendars.toMutableList()

      // only loaded when a response id isn't in the list yet
      val existingTaskLists = lazy { taskListDb.getSyncableTaskLists(data).toSet() }
      // Responses that are not valid this time but already exist locally as syncable lists are
      // kept, so a list with a temporarily missing cTag or name is not deleted.
      taskListResponses.forEach { response ->
        if (response.id !in taskListIds && response.id in existingTaskLists.value) {
          taskListIds.add(response.id)
        }
      }

      taskListDb.deleteEverythingExcept(data, taskListIds)
    }

    return body
  }

  /**
   * Inserts or updates one response's valid task lists by comparing the stored cTag with the
   * server's; the !! on remoteCTag holds because isValidTaskList rejects a null or empty cTag.
   */
  private fun handleTaskList(
    data: SyncData,
    listTaskListResponse: ListTaskListResponse
  ) {
    val taskListId = listTaskListResponse.id
    listTaskListResponse.propStat?.forEach {
      if (!isValidTaskList(data, it.taskList, taskListId)) {
        return@forEach
      }

      val providerId = data.extrasCalDav[0] as String
      val dbCTag = taskListDb.getTaskListCTag(data, taskListId)
      val remoteCTag = it.taskList.cTag

      when {
        dbCTag == null -> {
          if (TREE.isLoggable(Log.DEBUG, null)) {
            TREE.rawLog(Log.DEBUG, null, null, "insert ${it.taskList}")
          }
          // The primary flag comes from isPrimaryTaskList, using the display name and the provider
          // id at index 0.
          taskListDb.insert(
            data,
            it.taskList,
            taskListId,
            providerId,
            remoteCTag!!,
            isPrimaryTaskList(data, it.taskList.name, providerId)
          )
        }

        dbCTag != remoteCTag -> {
          if (TREE.isLoggable(Log.DEBUG, null)) {
            TREE.rawLog(Log.DEBUG, null, null, "update ${it.taskList}")
          }
          // Colour is overwritten only for providers whose index-2 extra allows setting task list
          // colours.
          taskListDb.update(
            data,
            it.taskList,
            taskListId,
            remoteCTag!!,
            updateColor = CalDavProviderFeatures.canSetTaskListColor(data.extrasCalDav[2])
          )
        }

        else -> {
          if (TREE.isLoggable(Log.DEBUG, null)) {
            TREE.rawLog(Log.DEBUG, null, null, "nothing. CTag is up to date for ${it.taskList.name}")
          }
        }
      }
    }
  }

  // excludes the iCloud calendar home collection
  private fun isExcludedTaskListId(data: SyncData, id: String): Boolean {
    return data.extrasCalDav[2] == "icloud"
              && id.endsWith("calendars/")
  }

  /**
   * For iCloud the name must equal one of the localized reminder names, ignoring case. Elsewhere
   * the whole word personal, main or tasks, or the escaped provider id anywhere, matches, so "My
   * Tasks" is primary but "Tasksets" is not.
   */
  private fun isPrimaryTaskList(data: SyncData, name: String?, providerId: String): Boolean {
    return if (name == null) {
      false
    } else if (data.extrasCalDav[2] == "icloud") {
      listOf(
          "reminders",
          "erinnerungen",
          "recordatorios",
          "rappels",
          "promemoria",
          "lembretes",
          // russian
          "напоминания",
          // chinese simplified
          "提醒事项",
          // chinese traditional
          "提醒事項",
          // polish przypomnienia
          "przypomnienia",
          // czech připomínky
          "připomínky",
          // japanese リマインダー
          "リマインダー"
      )
          .any { name.equals(it, ignoreCase = true) }
    } else {
      Regex("""\b(personal|main|tasks)\b|${Regex.escape(providerId)}""", RegexOption.IGNORE_CASE)
          .containsMatchIn(name)
    }
  }

  /**
   * A response is excluded when its id is excluded, any propStat is marked deleted, or it lists
   * components without VTODO; a response listing no components at all is not excluded here but
   * still fails isValidTaskList.
   */
  private fun isExcludedTaskList(data: SyncData, response: ListTaskListResponse): Boolean {
    if (isExcludedTaskListId(data, response.id)) {
      return true
    }
    val taskLists = response.propStat?.map { it.taskList } ?: emptyList()

    // collections marked as deleted are excluded
    taskLists.forEach { taskList -> if (taskList.deleted != null) return true }

    // collections that list supported components but no VTODO aren't task lists
    val mapped = taskLists.flatMap { taskList ->
      taskList.supportedComponents?.components ?: emptyList()
    }
    return if (mapped.isEmpty()) {
      false
    } else {
      !mapped.any { component -> component.name == "VTODO" }
    }
  }

  /**
   * Valid means not deleted, with a non-empty cTag and name, and VTODO among the supported
   * components; a missing component list counts as invalid.
   */
  private fun isValidTaskList(data: SyncData, taskList: TaskList?, id: String): Boolean {
    if (taskList == null) {
      return false
    }

    if (isExcludedTaskListId(data, id)) {
      return false
    }

    return taskList.deleted == null
      && !taskList.cTag.isNullOrEmpty()
      && !taskList.name.isNullOrEmpty()
      && taskList.supportedComponents?.components?.any { it.name == "VTODO" } == true
  }
}
