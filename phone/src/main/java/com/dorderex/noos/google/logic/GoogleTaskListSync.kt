package com.dorderex.noos.google.logic

import com.dorderex.noos.google.db.TaskListDb
import com.dorderex.noos.google.db.TaskPositionDb
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncOperation
import com.dorderex.noos.ops.SyncResult
import com.dorderex.noos.ops.SyncResult.ABORT
import com.dorderex.noos.ops.SyncResult.CONTINUE
import dagger.Lazy

class GoogleTaskListSync(
        private val taskListsDown: Lazy<out SyncOperation>,
        private val tasksDown: Lazy<out SyncOperation>,
        private val taskListsUp: Lazy<out SyncOperation>,
        private val tasksUp: Lazy<out SyncOperation>,
        private val positionsUp: TaskPositionUploader,
        private val positionDb: TaskPositionDb,
        private val taskListDb: TaskListDb
) : SyncOperation {

    override fun sync(data: SyncData): SyncResult {
        // Records whether positions were dirty before any upload. The session rides along in the
        // extras to every operation below.
        val session = TaskPositionSession(positionDb.isDirty(data))
        val newData = data.withExtra("extras.google.tasks.positionSession", session)

        // Lists upload before tasks, and an ABORT from either ends the sync at once.
        for (operation in listOf(taskListsUp, tasksUp)) {
            val result = operation.get().sync(newData)
            if (result == ABORT) {
                return result
            }
        }

        // Setting positionUploadFailed here turns the ABORT into a position failure. The check
        // below then lets downloads go on.
        val uploadResult = if (session.uploadFailed && positionDb.isDirty(newData)) {
            // if the update of a list or task failed don't upload positions
            session.positionUploadFailed = true
            ABORT
        } else {
            // upload task positions before any download
            positionsUp.sync(newData)
        }
        if (uploadResult == ABORT && !session.positionUploadFailed) {
            // only abort if it is caused by a list or task not a position update
            return uploadResult
        }

        if (data.uploadOnly) {
            // no downloaded items to apply positions to
            return uploadResult
        }

        // always download lists and apply positions before downloading tasks
        val listDownResult = taskListsDown.get().sync(newData)
        if (listDownResult == ABORT) {
            return listDownResult
        }

        // download tasks after lists
        val positionDownResult = tasksDown.get().sync(newData)
        if (positionDownResult == ABORT) {
            return positionDownResult
        }

        // The initial-download flag clears only if every syncable list came down this run and no
        // position is pending. An empty syncable list satisfies containsAll.
        if (session.listsDownloaded && !session.positionUploadFailed && !session
                        .positionDownloadFailed && !positionDb.isDirty(newData) &&
                session.downloadedLists.containsAll(taskListDb.getSyncableTaskLists(newData))
        ) {
            // if the initial download was successful clear the flag
            positionDb.clearInitialDownload(newData)
        }

        // Position failures do not stop the downloads. They are reported only here, after them.
        return if (session.positionUploadFailed || session.positionDownloadFailed) {
            // abort if a position up/download failed
            ABORT
        } else CONTINUE
    }
}
