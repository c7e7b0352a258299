/*
 * Pushes locally edited task order to Google Tasks. When the store is dirty, it downloads each
 * affected list and moves only tasks whose index among their visible siblings differs from the
 * local order, updating an in-memory copy of the remote order after each move. Dirty state is
 * cleared only if local positions did not change meanwhile. Otherwise, and on non-fatal errors,
 * the position session is marked failed and sync aborts.
 */
package com.dorderex.noos.google.logic

import com.dorderex.noos.google.api.TasksApi
import com.dorderex.noos.google.db.TaskPositionDb
import com.dorderex.noos.google.model.Task
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncException
import com.dorderex.noos.ops.SyncOperation
import com.dorderex.noos.ops.SyncResult
import com.squareup.moshi.JsonDataException
import retrofit2.Response
import timber.log.Timber
import timber.log.error
import timber.log.info
import java.io.IOException
import kotlin.math.min

class TaskPositionUploader(
    private val db: TaskPositionDb,
    private val api: TasksApi
) : SyncOperation {
    override fun sync(data: SyncData): SyncResult {
        if (!db.isDirty(data)) return SyncResult.CONTINUE

        return try {
            val positions = db.getPositions(data)
            val positionsByTaskList = positions.groupBy { it.listId }

            var uploaded = 0
            var unchanged = 0
            positionsByTaskList.forEach { (taskListId, localPositions) ->
                val remoteTasks = downloadAll(taskListId)
                val remoteById = remoteTasks.associateBy { it.id }
                // Sibling id lists keyed by parent sync id, with top-level tasks under the empty
                // string, in server order. Deleted and hidden tasks are excluded so they never
                // count toward an index.
                val remote = remoteTasks
                    .filterNot { it.deleted == true || it.hidden == true }
                    .sortedWith(googlePositionComparator)
                    .groupByTo(mutableMapOf(), { it.parent.orEmpty() }, { it.id })
                val localById = localPositions.associateBy { it.localId }
                val localByParent = localPositions.groupBy { it.parentId }

                // Sorted keys put the empty top-level key first, so top-level tasks are arranged
                // before any children.
                localByParent.toSortedMap().forEach { (parentLocalId, localChildren) ->
                    val parentSyncId = if (parentLocalId.isNotEmpty()) {
                        localById[parentLocalId]?.syncId
                            ?: throw SyncException(false, "Missing parent for Google task order")
                    } else {
                        ""
                    }
                    val remoteChildren = remote.getOrPut(parentSyncId) { mutableListOf() }
                    val targetUnfiltered = localChildren
                        .sortedBy { it.position }
                        .map { it.syncId }
                    // Ids unknown to the server, or deleted or hidden there, are dropped so target
                    // indices match the filtered remote lists.
                    val target = targetUnfiltered
                        .filter {
                            val remoteTask = remoteById[it]
                            remoteTask != null && remoteTask.deleted != true && remoteTask.hidden != true
                        }

                    // Only tasks not already at their target index are moved on the server.
                    target.forEachIndexed { index, syncId ->
                        if (remoteChildren.indexOf(syncId) == index) {
                            unchanged++
                            return@forEachIndexed
                        }
                        // Each task goes after its predecessor in target, or first at index 0.
                        // With remote [a,b,c] and target [c,a,b], only c moves; a and b then
                        // match.
                        api.move(
                            taskListId,
                            syncId,
                            parentSyncId.takeIf { it.isNotEmpty() },
                            target.getOrNull(index - 1)
                        ).execute().requireBody()
                        // Removing the id from every parent list before reinserting keeps the copy
                        // accurate even when the task changed parent; min guards an index past the
                        // end.
                        remote.values.forEach { it.remove(syncId) }
                        remoteChildren.add(min(index, remoteChildren.size), syncId)
                        uploaded++
                    }
                }
            }
            // A reorder made during the upload keeps the dirty flag set so the next sync uploads
            // again.
            if (db.getPositions(data) != positions) {
                TREE.info { "Google task order changed during upload; retry next sync" }
                getPositionSession(data)?.positionUploadFailed = true
                return SyncResult.ABORT
            }
            db.clearDirty(data)
            TREE.info { "Uploaded $uploaded Google task positions; $unchanged unchanged" }
            SyncResult.CONTINUE
        } catch (e: SyncException) {
            TREE.error(e) { "Google task position upload failed; pending order retained" }
            // Fatal errors, which requireBody raises only for HTTP 401, abort without marking the
            // position session.
            if (e.fatal) return SyncResult.ABORT
            getPositionSession(data)?.positionUploadFailed = true
            SyncResult.ABORT
        } catch (e: IOException) {
            TREE.error(e) { "Google task position upload failed; pending order retained" }
            getPositionSession(data)?.positionUploadFailed = true
            SyncResult.ABORT
        } catch (_: JsonDataException) {
            getPositionSession(data)?.positionUploadFailed = true
            SyncResult.ABORT
        }
    }

    private fun downloadAll(taskListId: String): List<Task> {
        val tasks = mutableListOf<Task>()
        var token: String? = null
        val seenTokens = mutableSetOf<String>()
        do {
            val page = api.list(taskListId, true, true, true, token).execute().requireBody()
            tasks += page.items
            token = page.nextPageToken
            // A repeated token would page forever, so it ends the download with a non-fatal error.
            if (token != null && !seenTokens.add(token)) {
                throw SyncException(false, "Repeated Google task page token")
            }
        } while (token != null)
        return tasks
    }

    private fun <T> Response<T>.requireBody(): T {
        if (!isSuccessful || body() == null) {
            throw SyncException(code() == 401, "Google task positions: HTTP ${code()}")
        }
        return body()!!
    }

    private companion object {
        private val TREE = Timber.tagged("noos/sync/google/positions")
    }
}

private val parentComparator = compareBy<Task> { it.parent.orEmpty() }

/**
 * Within one parent, tasks without a position sort after all positioned ones.
 */
val googlePositionComparator = parentComparator.thenComparator { o1, o2 ->
    when {
        o1.position == null && o2.position == null -> 0
        o1.position == null -> 1
        o2.position == null -> -1
        else -> o1.position.compareTo(o2.position)
    }
}
