/*
 * Reads the session from SyncData extras, yielding null when it is absent or has another type.
 */
@file:JvmName("TaskPositionSessionKt")

package com.dorderex.noos.google.logic

import com.dorderex.noos.ops.SyncData

val SyncData.positionSession: TaskPositionSession?
    get() = extras["extras.google.tasks.positionSession"] as? TaskPositionSession
