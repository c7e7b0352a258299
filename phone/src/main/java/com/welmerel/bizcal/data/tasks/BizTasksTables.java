package com.welmerel.bizcal.data.tasks;

import android.net.Uri;

/**
 * Uris of the tasks provider of the former stand-alone tasks app ("BizTasks"), whose lists, tasks
 * and reminders can be imported (BizTasksInsertService, BizTasksUpdateService, onboarding import).
 * When that app is not installed, queries on these uris return null and nothing is imported.
 * The projections are null, so every column of the other app is read; the importers look
 * columns up by name (tl_id, google_id, list_color, ownerList, deleted, t_id, time, daysbefore,
 * reminderstate, title).
 */
public final class BizTasksTables {

    public static final String AUTHORITY = "com.welmerel.biztasks.provider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static final Uri ACCOUNT_CONTENT_URI = Uri.withAppendedPath(CONTENT_URI, "accounts");
    public static final Uri TASKLIST_CONTENT_URI = Uri.withAppendedPath(CONTENT_URI, "tasklists");
    public static final Uri TASKS_CONTENT_URI = Uri.withAppendedPath(CONTENT_URI, "tasks");

    /** All columns of the lists. */
    public static final String[] BIZTASKS_TASKLIST_PROJECTION = null;

    /** All columns of the tasks. */
    public static final String[] BIZTASKS_TASKS_PROJECTION = null;

    private BizTasksTables() {
    }
}
