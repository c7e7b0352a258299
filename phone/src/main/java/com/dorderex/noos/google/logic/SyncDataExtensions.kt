package com.dorderex.noos.google.logic

import com.dorderex.noos.ops.SyncData

/** The Google id of the task list a task sync step works on (set by TaskSync). */
internal val SyncData.taskListIdGoogle: String
  get() = extras.getValue("extras.google.tasks.taskListId") as String

/** The position session of the running task list sync (set by GoogleTaskListSync), if any. */
internal fun getPositionSession(data: SyncData): TaskPositionSession? = data.positionSession
