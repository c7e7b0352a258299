/*
 * Downloads the tasks of one Microsoft To Do list into the local task and attachment stores, then
 * records where the next delta download should resume. actualSync pages through the server's task
 * list and hands each page to downloadTaskPage. For each task, that method deletes the local copy
 * if the task was removed; otherwise it fetches the checklist items first and reconciles them
 * through handleTask, and it syncs attachments when flagged. Every request and store call reads
 * the list id from data.extras, and the principal falls back to data.userId. Any failed response
 * throws SyncException, so the run stops before the new delta token is saved.
 */
package com.dorderex.noos.microsoft.logic

import android.util.Log
import com.dorderex.noos.microsoft.api.ToDoTaskApi
import com.dorderex.noos.microsoft.api.ToDoTaskCheckListItemResponse
import com.dorderex.noos.microsoft.api.ToDoTaskResponse
import com.dorderex.noos.microsoft.db.SyncState
import com.dorderex.noos.microsoft.db.SyncStateDb
import com.dorderex.noos.microsoft.db.ToDoTaskAttachmentDb
import com.dorderex.noos.microsoft.db.ToDoTaskDb
import com.dorderex.noos.microsoft.model.ToDoTask
import com.dorderex.noos.microsoft.model.ToDoTaskCheckListItem
import com.dorderex.noos.microsoft.model.ToDoTaskFileAttachment
import com.dorderex.noos.ops.AbstractSyncOperation
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncException
import okhttp3.HttpUrl
import retrofit2.Response

/**
 * Keeps no mutable fields: each run works only through the SyncData argument and the injected
 * stores and API, with actualSync as the entry point.
 */
class ToDoTaskDownloader(
    private val stateDb: SyncStateDb,
    private val taskDb: ToDoTaskDb,
    private val attachmentDb: ToDoTaskAttachmentDb,
    private val tasksApi: ToDoTaskApi
) : AbstractSyncOperation() {

    /**
     * Fetches pages until the server stops returning a skip token, then stores the delta token
     * from the last page under this list's id.
     */
    override fun actualSync(data: SyncData) {
        val state = stateDb.load(data) ?: SyncState()
        // On a full sync the stored token is dropped, so the first request carries no delta and
        // the whole list is downloaded.
        val taskdelta = state.eventDeltaToken(data.extras.getValue("extras.microsoft.tasks.taskListId") as String)
            ?.takeUnless { data.fullSync }
        if (data.fullSync) {
            if (TREE.isLoggable(Log.INFO, null)) TREE.rawLog(Log.INFO, null, null, "full task download")
        } else {
            if (TREE.isLoggable(Log.INFO, null)) TREE.rawLog(Log.INFO, null, null, "regular task download")
        }

        var deltatoken: String? = null
        var skiptoken: String? = null

        do {
            // The delta token goes only on the first request; follow-up pages are addressed by the
            // skip token alone. The checklist results returned alongside each page are not used
            // here.
            val (resp, _) = downloadTaskPage(data, skiptoken, if (skiptoken == null) taskdelta else null, data.fullSync)

            // When nextLink is absent or has no $skiptoken parameter, skiptoken becomes null and
            // the loop ends after this page.
            skiptoken = HttpUrl.parse(resp.nextLink ?: "")
                ?.queryParameter("\$skiptoken")

            // Reassigned on every page, so only the value parsed from the final page's deltaLink
            // reaches the saved state.
            deltatoken = HttpUrl.parse(resp.deltaLink ?: "")
                ?.queryParameter("\$deltatoken")

        } while (skiptoken != null)

        val newState = state.eventCopy(
            data.extras.getValue("extras.microsoft.tasks.taskListId") as String, deltatoken
        )
        // A current-month run uses a due-date filter instead of the delta token, so its result is
        // not stored as the list's delta position.
        if (!data.currentMonthSync) stateDb.save(data, newState, state)
    }

    /**
     * Mirrors the server's attachment set for one task: missing ones are inserted, then local ones
     * the server no longer lists are removed.
     */
    private fun downloadAttachments(data: SyncData, task: ToDoTask) {
        if (TREE.isLoggable(Log.INFO, null)) TREE.rawLog(Log.INFO, null, null, "task-attachment-download: ${task.id}")
        val principal = (data.extras["extras.microsoft.principalName"] as String?) ?: data.userId
        val response =
            tasksApi.listAttachments(
                principal,
                data.extras.getValue("extras.microsoft.tasks.taskListId") as String,
                task.id
            )
                .execute()
        val attachments = response.body()
        // The error handler returns Nothing, so past this line attachments is known to be
        // non-null.
        if (!response.isSuccessful || attachments == null) handleListAttachmentError(response)
        if (TREE.isLoggable(Log.INFO, null)) TREE.rawLog(Log.INFO, null, null, "received ${attachments.value.size} attachments")

        val attachmentIds = mutableListOf<String>()
        for (attachment in attachments.value) {
            attachmentIds.add(attachment.id)
        }
        for (attachment in attachments.value) {
            handleAttachment(data, task, attachment)
        }
        // Runs after all inserts, so only ids outside attachmentIds are removed. A failed listing
        // throws earlier and leaves local attachments untouched.
        attachmentDb.deleteEverythingExcept(
            data, task.id, data.extras.getValue("extras.microsoft.tasks.taskListId") as String, attachmentIds
        )
    }

    /**
     * Collects every checklist item of the task across all result pages into one response. The
     * first request is built from the principal, list and task ids; later ones use the returned
     * nextLink directly.
     */
    private fun downloadCheckListItems(data: SyncData, task: ToDoTask): ToDoTaskCheckListItemResponse {
        if (TREE.isLoggable(Log.INFO, null)) TREE.rawLog(Log.INFO, null, null, "to-do-task-checkListItem-download: ${task.id}")

        val checkListItems = mutableListOf<ToDoTaskCheckListItem>()
        val visitedLinks = mutableSetOf<String>()

        var nextlink: String? = null

        do {
            val checkListItemResponse = if (nextlink == null) {
                val principal = (data.extras["extras.microsoft.principalName"] as String?) ?: data.userId
                tasksApi
                    .listCheckListItems(
                        principal,
                        data.extras.getValue("extras.microsoft.tasks.taskListId") as String,
                        task.id
                    )
                    .execute()
            } else {
                // only follow next links that point back to the Graph API and were not visited yet
                val url = HttpUrl.parse(nextlink)
                // visitedLinks.add records the link and returns false on a repeat, so a server
                // that sends the same nextLink twice stops the sync with an exception instead of
                // looping. Any other scheme, host or port is rejected the same way.
                if (url == null || url.scheme() != "https" || url.host() != "graph.microsoft.com" ||
                    url.port() != 443 || !visitedLinks.add(nextlink)
                ) {
                    throw SyncException(false, "Invalid or repeated checklist nextLink")
                }
                tasksApi.listCheckListItemsPage(nextlink).execute()
            }
            val checkListItemInfo = checkListItemResponse.body()
            if (!checkListItemResponse.isSuccessful || checkListItemInfo == null)
                handleCheckListItemError(checkListItemResponse)
            checkListItems.addAll(checkListItemInfo.value)

            // Items from every page are appended before this check, so the loop ends after the
            // first page whose body has no nextLink.
            nextlink = checkListItemInfo.nextLink
        } while (nextlink != null)

        if (TREE.isLoggable(Log.INFO, null)) TREE.rawLog(Log.INFO, null, null, "received ${checkListItems.size} checkListItems")

        return ToDoTaskCheckListItemResponse(checkListItems)
    }

    /**
     * Fetches one page of tasks and applies each entry to local storage. skip selects the page,
     * deltaToken limits results to changes, and ignoreChangeKeys forces updates of tasks whose
     * etag is unchanged.
     */
    private fun downloadTaskPage(data: SyncData, skip: String?, deltaToken: String?, ignoreChangeKeys: Boolean)
            : Pair<ToDoTaskResponse, List<ToDoTaskCheckListItemResponse>> {
        if (TREE.isLoggable(Log.INFO, null)) {
            TREE.rawLog(Log.INFO, null, null, "task-download: skip<$skip>, delta<$deltaToken> ignoreChangeKeys<$ignoreChangeKeys>")
        }

        val response = when {
            data.currentMonthSync -> {
                // Both bounds are inclusive, giving "dueDateTime/dateTime ge '<start>' and
                // dueDateTime/dateTime le '<end>'". This branch never sends the delta token.
                var filter = "dueDateTime/dateTime ge '${data.currentMonthSyncStart}'"
                filter += " and dueDateTime/dateTime le '${data.currentMonthSyncEnd}'"
                val principal = data.extras["extras.microsoft.principalName"] as String? ?: data.userId
                tasksApi.listCurrentMonth(
                    principal,
                    data.extras.getValue("extras.microsoft.tasks.taskListId") as String,
                    filter,
                    skip
                ).execute()
            }
            else -> {
                val principal = (data.extras["extras.microsoft.principalName"] as String?) ?: data.userId
                // Either deltaToken or skip may be null; actualSync never sets both at once.
                tasksApi.list(
                    principal,
                    data.extras.getValue("extras.microsoft.tasks.taskListId") as String,
                    deltaToken,
                    skip
                ).execute()
            }
        }

        val tasks = response.body()

        if (!response.isSuccessful || tasks == null) handleError(response)
        if (TREE.isLoggable(Log.INFO, null)) TREE.rawLog(Log.INFO, null, null, "received ${tasks.value.size} tasks")

        val list = mutableListOf<ToDoTaskCheckListItemResponse>()
        for (task in tasks.value) {
            // A non-null reason marks an entry for a removed task, which is deleted locally
            // instead of being reconciled.
            if (task.reason == null) {
                // Checklist items are fetched before handleTask, because handleTask inserts,
                // updates and prunes them against this server list.
                val checkListItems = downloadCheckListItems(data, task)
                handleTask(data, task, ignoreChangeKeys, checkListItems)
                list.add(checkListItems)
            } else {
                taskDb.delete(
                    data, task.id, data.extras.getValue("extras.microsoft.tasks.taskListId") as String
                )
            }

            // Checked after either branch, and a null flag counts as no attachments.
            if (task.hasAttachments == true) {
                downloadAttachments(data, task)
            }
        }

        return tasks to list
    }

    /**
     * Inserts the attachment only when no local row exists for it in this task and list; an
     * existing row is left as it is.
     */
    private fun handleAttachment(data: SyncData, task: ToDoTask, serverAttachment: ToDoTaskFileAttachment) {
        if (!attachmentDb
                .doesAttachmentExist(
                    data, serverAttachment.id, task.id, data.extras.getValue("extras.microsoft.tasks.taskListId") as String
                )
        ) {
            if (TREE.isLoggable(Log.DEBUG, null)) TREE.rawLog(Log.DEBUG, null, null, "insert $serverAttachment")
            attachmentDb.insert(
                data, serverAttachment, task.id, data.extras.getValue("extras.microsoft.tasks.taskListId") as String
            )
        } else {
            if (TREE.isLoggable(Log.DEBUG, null)) TREE.rawLog(Log.DEBUG, null, null, "nothing $serverAttachment")
        }
    }

    /**
     * Chooses one of three paths from the stored change key: no key means insert, a differing etag
     * or a full sync means update, and an equal key means nothing changes. Checklist pruning then
     * runs in every path.
     */
    private fun handleTask(data: SyncData, task: ToDoTask, ignoreChangeKeys: Boolean, serverCheckList: ToDoTaskCheckListItemResponse) {
        val localChangeKey = taskDb.getToDoTaskChangeKey(
            data, task.id, data.extras.getValue("extras.microsoft.tasks.taskListId") as String
        )
        // Lazy so the lookup happens on first use; in the insert path that is after taskDb.insert,
        // so the new row's id is found.
        val localId by lazy {
            taskDb.getLocalId(
                data, task.id, data.extras.getValue("extras.microsoft.tasks.taskListId") as String
            )
        }
        if (localChangeKey == null) {
            if (TREE.isLoggable(Log.DEBUG, null)) TREE.rawLog(Log.DEBUG, null, null, "insert $task")
            taskDb.insert(
                data, task, data.extras.getValue("extras.microsoft.tasks.taskListId") as String
            )
            for (serverCheckListItem in serverCheckList.value) {
                val localCheckListItemId = localId
                if (TREE.isLoggable(Log.DEBUG, null)) TREE.rawLog(Log.DEBUG, null, null, "insert $serverCheckListItem")
                taskDb.insertCheckListItem(
                    data, task, serverCheckListItem, data.extras.getValue("extras.microsoft.tasks.taskListId") as String, localCheckListItemId
                )
            }
        } else if (ignoreChangeKeys || localChangeKey != task.etag) {
            if (TREE.isLoggable(Log.DEBUG, null)) {
                TREE.rawLog(Log.DEBUG, null, null, "update $task; local changeKey $localChangeKey (ignored? $ignoreChangeKeys)")
            }
            // Example: stored key "A" and server etag "B" reach this update; both "A" leave the
            // task alone unless ignoreChangeKeys is set.
            taskDb.update(
                data, task, data.extras.getValue("extras.microsoft.tasks.taskListId") as String
            )

            val remoteIds = serverCheckList.value.map{ it.id }.toHashSet()

            val cameFromServer = mutableSetOf<String>()
            // One bulk query maps each remote checklist id to its local ids, avoiding a lookup per
            // item; it is skipped when the server sent no items.
            val serverCheckListCursor: Map<String, List<String>?> = when {
                serverCheckList.value.isNotEmpty() -> taskDb.getLocalIds(
                    data, remoteIds, data.extras.getValue(
                        "extras.microsoft.tasks.taskListId"
                    ) as String
                )
                else -> emptyMap()
            }

            for (serverCheckListItem in serverCheckList.value) {
                val serverCheckListItemCursor = serverCheckListCursor[serverCheckListItem.id]
                val localCheckListItemId = when {
                    // A repeated server id, or one absent from the bulk map, gets a fresh single
                    // lookup, because the first occurrence may have just inserted a row the bulk
                    // map never saw.
                    serverCheckListItem.id in cameFromServer || serverCheckListItemCursor == null -> taskDb.getLocalId(
                        data, serverCheckListItem.id, data.extras.getValue(
                            "extras.microsoft.tasks.taskListId"
                        ) as String
                    )
                    // Any list size other than exactly one throws IllegalStateException and aborts
                    // the sync.
                    serverCheckListItemCursor.size == 1 -> serverCheckListItemCursor.single()
                    else -> error("Cursor has more than one item")
                }
                cameFromServer.add(serverCheckListItem.id)
                // The parent task's local id, passed so the item is linked to its task row.
                val id = localId

                if (localCheckListItemId == null) {
                    if (TREE.isLoggable(Log.DEBUG, null)) TREE.rawLog(Log.DEBUG, null, null, "insert $serverCheckListItem")
                    taskDb.insertCheckListItem(
                        data, task, serverCheckListItem, data.extras.getValue("extras.microsoft.tasks.taskListId") as String, id
                    )
                } else {
                    if (TREE.isLoggable(Log.DEBUG, null)) TREE.rawLog(Log.DEBUG, null, null, "update $serverCheckListItem")
                    taskDb.updateCheckListItem(
                        data, task.etag ?: "", serverCheckListItem, data.extras.getValue("extras.microsoft.tasks.taskListId") as String,
                        localCheckListItemId, id
                    )
                }
            }
        } else {
            if (TREE.isLoggable(Log.DEBUG, null)) TREE.rawLog(Log.DEBUG, null, null, "nothing $task")
        }

        // Runs even when the task was unchanged, so checklist items deleted on the server are
        // removed locally. This step is skipped when the task has no local id.
        if (localId != null && localId!!.isNotEmpty()) {
            val eventLocalId = localId
            // The lazy value is cached, so this second read gives the same id; the local copy lets
            // the compiler treat it as non-null.
            if (eventLocalId != null) {
                taskDb.deleteMissingCheckListItems(
                    data, data.extras.getValue("extras.microsoft.tasks.taskListId") as String, eventLocalId,
                    serverCheckList.value.map { it.id }.toHashSet()
                )
            }
        }
    }

    /**
     * Turns a failed task listing into a SyncException whose first argument is true only for HTTP
     * 401, and carries the status code and error body in the message.
     */
    private fun handleError(response: Response<*>): Nothing {
        val code = response.code()
        if (code == 401) throw SyncException(true, "unauthorized: ${response.errorBody()?.string()}")
        throw SyncException(false, "code: $code body: ${response.errorBody()?.string()}")
    }

    /**
     * Applies the same 401 and other-status mapping to failed checklist requests.
     */
    private fun handleCheckListItemError(response: Response<*>): Nothing {
        val code = response.code()
        if (code == 401) throw SyncException(true, "unauthorized: ${response.errorBody()?.string()}")
        throw SyncException(false, "code: $code body: ${response.errorBody()?.string()}")
    }

    /**
     * Applies the same 401 and other-status mapping to failed attachment listings.
     */
    private fun handleListAttachmentError(response: Response<*>): Nothing {
        val code = response.code()
        if (code == 401) throw SyncException(true, "unauthorized: ${response.errorBody()?.string()}")
        throw SyncException(false, "code: $code body: ${response.errorBody()?.string()}")
    }
}
