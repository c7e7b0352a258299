/*
 * Downloads every remote To Do task list, page by page, and mirrors it into the local task list
 * table. actualSync pulls pages through downloadToDoTaskListPage, which passes each list to
 * handleToDoTaskList to insert, skip or update it by comparing change keys. Once every page has
 * been read, the collected ids decide which local lists are deleted. A full sync forces an update
 * of every list already stored locally, and HTTP failures end the sync with a SyncException.
 */
package com.dorderex.noos.microsoft.logic

import android.util.Log
import com.dorderex.noos.microsoft.api.ToDoTaskListResponse
import com.dorderex.noos.microsoft.api.TodoTaskListApi
import com.dorderex.noos.microsoft.db.ToDoTaskListDb
import com.dorderex.noos.microsoft.model.ToDoTaskList
import com.dorderex.noos.ops.AbstractSyncOperation
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncException
import okhttp3.HttpUrl
import retrofit2.Response

internal class ToDoTaskListDownloader(
    private val taskListDb: ToDoTaskListDb,
    private val taskListApi: TodoTaskListApi,
) : AbstractSyncOperation() {

    override fun actualSync(data: SyncData) {
        if (data.fullSync) {
            TREE.let { if (it.isLoggable(Log.INFO, null)) it.rawLog(Log.INFO, null, null, "full tasklist download") }
        } else {
            TREE.let { if (it.isLoggable(Log.INFO, null)) it.rawLog(Log.INFO, null, null, "regular tasklist download") }
        }
        // A null skip token requests the first page. The loop runs while the last nextLink yields
        // a $skip parameter, so a missing or unparseable link ends it.
        var skipToken: String? = null
        // Ids are gathered across all pages because local deletion is only safe once the complete
        // remote set is known.
        val seenIds = mutableListOf<String>()
        do {
            val response = downloadToDoTaskListPage(data, skipToken, data.fullSync)
            val nextPageUrl = response.nextLink?.let { HttpUrl.parse(it) }
            skipToken = nextPageUrl?.queryParameter("\$skip")
            response.value.forEach { seenIds += it.id }
        } while (skipToken != null)

        // If no list arrived at all, nothing is deleted, so an empty response leaves the local
        // lists in place.
        if (seenIds.isNotEmpty()) {
            taskListDb.deleteEverythingExcept(data, seenIds)
        }
    }

    private fun downloadToDoTaskListPage(
        data: SyncData,
        skipToken: String?,
        ignoreChangeKeys: Boolean,
    ): ToDoTaskListResponse {
        TREE.let {
            if (it.isLoggable(Log.INFO, null)) {
                it.rawLog(Log.INFO, null, null, "tasklist-download: skip<$skipToken>, ignoreChangeKeys<$ignoreChangeKeys>")
            }
        }

        // The principal name extra, when set, replaces data.userId as the user argument of the API
        // call.
        val principalName = data.extras["extras.microsoft.principalName"] as String?
        val resp = taskListApi.list(principalName ?: data.userId, skipToken).execute()
        val body = resp.body()
        // handleError returns Nothing, so past this check body is known to be non-null.
        if (!resp.isSuccessful || body == null) {
            handleError(resp)
        }

        TREE.let { if (it.isLoggable(Log.INFO, null)) it.rawLog(Log.INFO, null, null, "received ${body.value.size} tasklists") }

        for (tasklist in body.value) {
            handleToDoTaskList(data, tasklist, ignoreChangeKeys)
        }

        return body
    }

    private fun handleToDoTaskList(data: SyncData, taskList: ToDoTaskList, ignoreChangeKeys: Boolean) {
        val currentToken = taskListDb.getToDoTaskListChangeKey(data, taskList.id)
        when {
            // insert
            currentToken == null -> {
                TREE.let { if (it.isLoggable(Log.DEBUG, null)) it.rawLog(Log.DEBUG, null, null, "insert $taskList") }
                taskListDb.insert(data, taskList)
            }
            // don't update unless change keys are ignored
            // and either the local change key matches the backend's one
            // or this is the default list on the Microsoft side
            !ignoreChangeKeys && ((currentToken == taskList.etag) ||
                (taskList.wellknownListName == ToDoTaskList.WellKnownListName.defaultList)) -> {
                // This branch is reached only on a regular sync when the stored key equals the
                // etag or the list is the default list. For example, a stored key "a" against an
                // etag "b" falls through to the update.
                TREE.let { if (it.isLoggable(Log.DEBUG, null)) it.rawLog(Log.DEBUG, null, null, "nothing $taskList") }
            }
            // update others
            else -> {
                TREE.let {
                    if (it.isLoggable(Log.DEBUG, null)) {
                        it.rawLog(
                            Log.DEBUG, null, null,
                            "update $taskList; local changeKey $currentToken (ignored? $ignoreChangeKeys)"
                        )
                    }
                }
                // On a full sync, every list that already has a local change key ends up here.
                taskListDb.update(data, taskList)
            }
        }
    }

    private fun handleError(resp: Response<*>): Nothing {
        val code = resp.code()

        // Only 401 passes true as the first argument. Every other code, including a success with
        // an empty body, passes false.
        if (code == 401) {
            throw SyncException(true, "unauthorized: ${resp.errorBody()?.string()}")
        }

        throw SyncException(false, "code: $code body: ${resp.errorBody()?.string()}")
    }
}
