/*
 * Maps a local task list to Google insert and update payloads, copying localId and name as title.
 */
package com.dorderex.noos.android.google.db

import com.dorderex.noos.android.db.tasks.AndroidTaskList
import com.dorderex.noos.google.model.TaskListInsert
import com.dorderex.noos.google.model.TaskListUpdate

internal fun AndroidTaskList.toInsertTaskList(): com.dorderex.noos.google.model.TaskListInsert {
    return TaskListInsert(
        localId = localId,
        title = name
    )
}

/**
 * syncId must be set, so only lists already synced can be updated; otherwise this throws.
 */
internal fun AndroidTaskList.toUpdateTaskList(): TaskListUpdate {
    return TaskListUpdate(
        localId = localId,
        id = syncId!!,
        title = name
    )
}
