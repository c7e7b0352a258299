package com.dorderex.noos.android.google.db

import android.graphics.Color
import com.dorderex.noos.android.db.tasks.AndroidTaskListDb
import com.dorderex.noos.google.model.TaskList
import com.dorderex.noos.google.model.TaskListColor
import com.dorderex.noos.ops.SyncData
import java.util.TimeZone

// Reuses the color of the account's first task list; otherwise picks a palette color
// based on how many distinct accounts of the same type already have task lists.
internal fun TaskList.toColor(data: SyncData, taskListDb: AndroidTaskListDb): Int = taskListDb
        .getTaskLists(account(data)) { it.color }
        .firstOrNull()
        ?: run {
            val uniqueAccountNames = taskListDb.getTaskListsForType(account(data).type) { it.accountName }
                    .toSet()
            val count = uniqueAccountNames.size
            // Wraps the palette index by distinct account count; with five colors, seven accounts
            // would pick index 2.
            val split = if (count == 0) 0 else count % TaskListColor.Colors.values().size
            val hex = TaskListColor.Colors.values()[split].hex
            Color.parseColor(hex)
        }

/**
 * Read once when first used, so a later change of the device time zone is not picked up.
 */
internal val TASK_LIST_TIME_ZONE: String = TimeZone.getDefault().id
