/*
 * Pages through the remote task lists and reconciles each one with the local database by
 * inserting, updating or skipping it according to its stored etag. The collected ids are then
 * passed to deleteEverythingExcept. Before each page it looks up the default list to learn the
 * primary id. If that lookup fails, it falls back to picking one from the page's items. A 410
 * response restarts the whole download as a full sync and then aborts the original run.
 */
package com.dorderex.noos.google.logic

import com.dorderex.noos.google.api.TaskListListResponse
import com.dorderex.noos.google.api.TaskListsApi
import com.dorderex.noos.google.db.TaskListDb
import com.dorderex.noos.google.model.TaskList
import com.dorderex.noos.ops.AbstractSyncOperation
import com.dorderex.noos.ops.IgnoredException
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncException
import java.time.Instant
import retrofit2.Response
import timber.log.debug
import timber.log.info

class TaskListDownloader(
    private val taskListDb: TaskListDb,
    private val taskListsApi: TaskListsApi
) : AbstractSyncOperation() {

    override fun actualSync(data: SyncData) {
        if (data.fullSync) {
            TREE.info { "full task list download" }
        } else {
            TREE.info { "regular task list download" }
        }

        // Accumulates ids across every page, so the later delete step sees the complete remote set
        // rather than just the last page.
        val seenListIds = mutableListOf<String>()
        var pageToken: String? = null
        do {
            // Both branches differ only in ignoreItemEtags: a full sync forces an update of every
            // known list even when its etag is unchanged.
            val response = if (data.fullSync) {
                downloadTaskListPage(data, pageToken, true)
            } else {
                downloadTaskListPage(data, pageToken, false)
            }
            seenListIds += response.items.map { it.id }

            pageToken = response.nextPageToken
        } while (pageToken != null)

        // If no list arrived at all, nothing is deleted, so an empty remote result leaves local
        // lists untouched.
        if (seenListIds.isNotEmpty()) {
            taskListDb.deleteEverythingExcept(data, seenListIds)
        }

        // This is reached only when every page succeeded, because errors propagate before it. It
        // has no effect when no session is stored in the extras.
        data.positionSession
            ?.listsDownloaded = true
    }

    private fun downloadTaskListPage(
        data: SyncData,
        pageToken: String?,
        ignoreItemEtags: Boolean
    ): TaskListListResponse {
        TREE.info { "task-list-download-primary" }

        // Runs once per page. A failed lookup is not an error here; it just leaves primaryId null
        // so the fallback applies.
        val taskListResponse = taskListsApi.get("@default").execute()
        val primaryId = if (taskListResponse.isSuccessful) {
            taskListResponse.body()?.id
        } else {
            null
        }

        TREE.info { "task-list-download: pageToken<$pageToken>" }
        val response = taskListsApi.list(pageToken, 100).execute()

        val body = response.body()
        // handleError returns Nothing, so body is smart-cast to non-null below.
        if (!response.isSuccessful || body == null) {
            handleError(data, response)
        }

        // Lazy, so toPrimaryId is only evaluated when the first item is handled. An empty page
        // therefore never calls first() on an empty list.
        val actualPrimaryId by lazy { primaryId ?: toPrimaryId(body.items) }

        if (body.items.isNotEmpty()) {
            TREE.info { "received ${body.items.size} task lists" }
            body.items.forEach { list ->
                handleTaskList(data, list, actualPrimaryId, ignoreItemEtags)
            }
        } else {
            TREE.info { "received nothing" }
        }

        return body
    }

    private fun handleError(data: SyncData, response: Response<*>): Nothing {
        if (response.code() == 410) {
            TREE.info { "410 gone: do full tasklist download" }

            // try again with full sync enabled
            data.fullSync = true
            // The recursive call runs the whole download again from the first page with etags
            // ignored. The exception afterwards stops the outer loop from continuing with the
            // stale page.
            actualSync(data)

            throw IgnoredException()
        }

        if (response.code() == 401) {
            throw SyncException(
                needsLogin = true,
                message = "unauthorized: ${response.errorBody()?.string()}"
            )
        }

        throw SyncException(
            needsLogin = false,
            message = "code: ${response.code()} body: ${response.errorBody()?.string()}"
        )
    }

    private fun handleTaskList(
        data: SyncData,
        taskList: TaskList,
        primaryId: String,
        ignoreItemEtags: Boolean
    ) {
        val etag = taskListDb.getTaskListEtag(data, taskList.id)
        val localId = taskListDb.getLocalId(data, taskList.id)

        // A list counts as new only when both the etag and the local id are missing. A local id
        // without an etag goes to the update branch. For example, local etag "a" and remote "b"
        // update, while equal etags are skipped unless the sync is full.
        if (etag == null && localId == null) {
            TREE.debug { "insert $taskList" }
            taskListDb.insert(data, taskList, primaryId)
        } else if (ignoreItemEtags || etag != taskList.etag) {
            TREE.debug {
                "update $taskList; local etag $etag (ignored? $ignoreItemEtags)"
            }
            taskListDb.update(data, taskList)
        } else {
            TREE.debug { "nothing $taskList" }
        }
    }

    private fun toPrimaryId(items: List<TaskList>): String {
        val defaultList = items.find {
            it.id == "@default"
        }
        if (defaultList != null) {
            return defaultList.id
        }

        return items.sortedBy { Instant.parse(it.updated) }
            .first().id
    }
}
