/*
 * Downloads the tasks of one Google Tasks list into local storage and then rewrites the local
 * sibling order from the server's positions. actualSync chooses between a complete listing and an
 * incremental one bounded by updatedMin, then pages through downloadTaskPage, which deletes,
 * inserts or updates each task through handleTask. Positions are either collected from the
 * complete task pages or fetched separately by downloadPositions, and are applied only while local
 * positions are not dirty. After that the start time is saved as the next boundary, and the list
 * is recorded in the position session only when its positions were authoritative.
 */
package com.dorderex.noos.google.logic

import com.dorderex.noos.google.api.TaskListResponse
import com.dorderex.noos.google.api.TaskPosition
import com.dorderex.noos.google.api.TasksApi
import com.dorderex.noos.google.db.SyncState
import com.dorderex.noos.google.db.SyncStateDb
import com.dorderex.noos.google.db.TaskDb
import com.dorderex.noos.google.db.TaskPositionDb
import com.dorderex.noos.google.model.Task
import com.dorderex.noos.ops.AbstractSyncOperation
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncException
import com.squareup.moshi.JsonDataException
import java.io.IOException
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import retrofit2.Response

class TaskDownloader(
    private val stateDb: SyncStateDb,
    private val taskDb: TaskDb,
    private val tasksApi: TasksApi,
    private val positionDb: TaskPositionDb
) : AbstractSyncOperation() {

  override fun actualSync(data: SyncData) {
    // Taken before any request, so tasks changed while the download runs are fetched again by the
    // next incremental run.
    val startTime = System.currentTimeMillis()

    val syncState = stateDb.load(data) ?: SyncState()
    // A null value means a complete listing: on full sync, when positions need an initial
    // download, or when no token is stored for this list.
    val updatedMinRFC3339 = if (data.fullSync || positionDb.needsInitialDownload(data)) {
      null
    } else {
      syncState.eventSyncToken(data.extras.getValue("extras.google.tasks.taskListId") as String)?.let {
        // The stored token has whole seconds, and stepping back 2 seconds overlaps the previous
        // window; a token ending at second 5 becomes updatedMin at second 3.
        updateMinToRFC3339(Instant.parse(it).minusSeconds(2).toEpochMilli())
      }
    }
    if (data.fullSync) {
      TREE.i("full task download for taskListId: ${data.extras.getValue("extras.google.tasks.taskListId") as String}")
    } else {
      TREE.i("regular task download for taskListId: ${data.extras.getValue("extras.google.tasks.taskListId") as String}")
    }

    try {
      // Positions are skipped while local order has unsent changes, or when the position session
      // reports the list as initially dirty or a failed position upload.
      val shouldDownloadPositions = !positionDb.isDirty(data) &&
          getPositionSession(data)?.initiallyDirty != true &&
          getPositionSession(data)?.positionUploadFailed != true
      // A complete download collects positions from the task pages; otherwise they are fetched separately
      var positions = if (updatedMinRFC3339 == null && shouldDownloadPositions) {
        mutableListOf<TaskPosition>()
      } else {
        null
      }
      var nextPageToken: String? = null
      do {
        val page = downloadTaskPage(
            data = data,
            nextPageToken = nextPageToken,
            ignoreChangeKeys = data.fullSync,
            updatedMinRFC3339 = updatedMinRFC3339
        )
        // Every item on the page is copied, hidden and deleted ones included; they are filtered
        // out only when indices are assigned.
        positions?.addAll(page.items.map {
          TaskPosition(it.id, it.parent, it.position, it.hidden, it.deleted)
        })
        nextPageToken = page.nextPageToken
      } while (nextPageToken != null)

      var positionAuthoritative = true
      if (positions == null && shouldDownloadPositions && !positionDb.isDirty(data)) {
        try {
          positions = downloadPositions(data)
        } catch (e: SyncException) {
          // Fatal errors, such as a 401 from handleError, abort the sync, while other failures
          // only mark positions as not authoritative.
          if (e.fatal) throw e
          positionAuthoritative = false
          TREE.e(e, "Position download failed; keeping local order and continuing content sync")
        } catch (e: IOException) {
          positionAuthoritative = false
          TREE.e(e, "Position download failed; keeping local order and continuing content sync")
        } catch (e: JsonDataException) {
          // Malformed JSON gives the same fallback but is not logged.
          positionAuthoritative = false
        }
      }
      if (!positionAuthoritative) {
        getPositionSession(data)?.positionDownloadFailed = true
      }
      // Sorting groups tasks by parent (root tasks share the key ""), puts tasks without a
      // position last and orders the rest by comparing position strings, then gives each task a
      // 0-based index within its parent. Root positions "002" and "001" become indices 1 and 0,
      // and a subtask of either starts again at 0.
      if (positions != null && !positionDb.isDirty(data)) {
        val seen = mutableMapOf<String, Int>()
        positions
            .filter { it.deleted != true && it.hidden != true }
            .sortedWith(compareBy<TaskPosition> { it.parent ?: "" }
                .thenBy { it.position == null }
                .thenBy { it.position })
            .forEach { position ->
              val parentKey = position.parent ?: ""
              val index = seen[parentKey] ?: 0
              seen[parentKey] = index + 1
              positionDb.updatePosition(
                      data,
                      data.extras.getValue("extras.google.tasks.taskListId") as String,
                      position.id,
                      index
                  )
            }
        TREE.i("Applied Google task positions from complete download")
      }

      // Reached only when every page downloaded, so the boundary moves to the start time; ctag is
      // cleared.
      stateDb.save(
          data = data,
          newState = syncState.eventCopy(
              calendarId = data.extras.getValue("extras.google.tasks.taskListId") as String,
              eventSyncToken = updateMinToRFC3339(startTime), ctag = ""
          ),
          oldState = syncState
      )
      // A list whose positions failed to download is not recorded in downloadedLists.
      if (positionAuthoritative) {
        getPositionSession(data)?.downloadedLists?.add(data.extras.getValue("extras.google.tasks.taskListId") as String)
      }
    } catch (e: SyncException) {
      if (e.fatal) throw e
      // The state is not saved, so the next run starts again from the old boundary.
      TREE.e(e, "Task download incomplete; sync boundary retained")
    }
  }

  private fun downloadPositions(data: SyncData): MutableList<TaskPosition> {
    val positions = mutableListOf<TaskPosition>()
    val seenPageTokens = mutableSetOf<String>()
    var nextPageToken: String? = null
    while (true) {
      TREE.i("task-position-download: list<${data.extras.getValue("extras.google.tasks.taskListId") as String}>, " +
          "nextPageToken<$nextPageToken>")
      val response = tasksApi.listPositions(data.extras.getValue("extras.google.tasks.taskListId") as String, nextPageToken).execute()
      val body = response.body()
      if (!response.isSuccessful || body == null) handleError(response)
      positions.addAll(body.items)
      nextPageToken = body.nextPageToken
      // A page token seen before throws a non-fatal error instead of looping forever.
      if (nextPageToken != null && !seenPageTokens.add(nextPageToken)) {
        throw SyncException(false, "Repeated Google task position page token")
      }
      if (nextPageToken == null) return positions
    }
  }

  private fun downloadTaskPage(
    data: SyncData,
    nextPageToken: String?,
    ignoreChangeKeys: Boolean,
    updatedMinRFC3339: String?
  ): TaskListResponse {
    TREE.i("task-download: nextPageToken<$nextPageToken>, ignoreChangeKeys<$ignoreChangeKeys>, " +
        "updatedMin<$updatedMinRFC3339>")

    // A complete listing does not request deleted tasks. An incremental listing does, so tasks
    // deleted since the boundary are removed locally.
    val response = if (updatedMinRFC3339 == null) {
      tasksApi.list(
          tasklist = data.extras.getValue("extras.google.tasks.taskListId") as String,
          showAssigned = true,
          showCompleted = true,
          showHidden = true,
          pageToken = nextPageToken
      ).execute()
    } else {
      tasksApi.listEfficient(
          tasklist = data.extras.getValue("extras.google.tasks.taskListId") as String,
          showCompleted = true,
          showDeleted = true,
          showHidden = true,
          pageToken = nextPageToken,
          updatedMin = updatedMinRFC3339
      ).execute()
    }
    val body = response.body()
    if (!response.isSuccessful || body == null) handleError(response)

    TREE.i("received ${body.items.size} tasks")

    // Parents are handled before subtasks, so getParentId can find the local id of a parent that
    // arrives on the same page.
    sortItemsByParent(body.items).forEach { task ->
      if (task.deleted == true) {
        TREE.d("delete $task")
        taskDb.delete(data, task.id, data.extras.getValue("extras.google.tasks.taskListId") as String)
      } else {
        handleTask(data, task, ignoreChangeKeys)
      }
    }

    return body
  }


  /**
   * Returns "" when the task has no parent or when its parent is not stored locally, for example a
   * parent that only arrives on a later page.
   */
  private fun getParentId(data: SyncData, task: Task): String {
    return if (task.parent != null) {
      taskDb.getLocalId(data, task.parent, data.extras.getValue("extras.google.tasks.taskListId") as String) ?: ""
    } else {
      ""
    }
  }

  private fun handleTask(data: SyncData, task: Task, ignoreChangeKeys: Boolean) {
    // Both lookups run before the cross-list delete below, so a task moved in from another list
    // still counts as existing and is updated rather than inserted.
    val localTaskEtag = taskDb.getTaskEtag(data, task.id, data.extras.getValue("extras.google.tasks.taskListId") as String)
    val exists = taskDb.getLocalId(data, task.id, data.extras.getValue("extras.google.tasks.taskListId") as String) != null

    // The task moved in from another list; drop the copy stored under the old list
    if (taskDb.getTaskListId(data, task.id) != null && taskDb.getTaskListId(data, task.id) != data.extras.getValue("extras.google.tasks.taskListId") as String) {
      taskDb.delete(data, task.id, taskDb.getTaskListId(data, task.id)!!)
    }

    when {
      // A task is inserted only when neither an etag nor a local id is found. A matching etag
      // skips the task unless ignoreChangeKeys, set on full sync, forces an update.
      localTaskEtag == null && !exists -> {
        TREE.d("insert $task")
        taskDb.insert(data, task, data.extras.getValue("extras.google.tasks.taskListId") as String, getParentId(data, task))
      }
      !ignoreChangeKeys && localTaskEtag == task.etag -> {
        TREE.d("nothing $task")
      }
      else -> {
        TREE.d("update $task; local etag $localTaskEtag (ignored? $ignoreChangeKeys)")
        // The update reuses the locally stored all-day flag, due minute and time zone, so these
        // values are kept rather than taken from the server.
        taskDb.update(
            data, task, data.extras.getValue("extras.google.tasks.taskListId") as String,
            taskDb.getTaskIsAllDay(data, task.id, data.extras.getValue("extras.google.tasks.taskListId") as String),
            taskDb.getTaskDueMinute(data, task.id, data.extras.getValue("extras.google.tasks.taskListId") as String),
            taskDb.getTaskTimeZone(data, task.id, data.extras.getValue("extras.google.tasks.taskListId") as String)!!,
            getParentId(data, task)
        )
      }
    }
  }

  /**
   * Only 401 is fatal and stops the whole sync. Other codes are non-fatal, and actualSync catches
   * them so it can keep the old boundary or fall back to local order.
   */
  private fun handleError(response: Response<*>): Nothing {
    when (val code = response.code()) {
      401 -> throw SyncException(true, "unauthorized: ${response.errorBody()?.string()}")
      else -> throw SyncException(false, "code: $code body: ${response.errorBody()?.string()}")
    }
  }

  // Top-level tasks first, then subtasks
  private fun sortItemsByParent(items: List<Task>) : List<Task> {
    // groupBy keeps the input order within each group; tasks with a null parent fall under the key
    // true.
    val grouped = items.groupBy { it.parent == null }
    return (grouped[true] ?: emptyList()) + (grouped[false] ?: emptyList())
  }

  /**
   * Formats epoch milliseconds as an RFC 3339 UTC timestamp and drops the milliseconds, so 1500 ms
   * becomes the whole second 1.
   */
  private fun updateMinToRFC3339(updatedMin: Long): String {
    val zone = ZoneId.of("UTC")
    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(zone)
    val dateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(updatedMin), zone)
    return formatter.format(dateTime)
  }
}
