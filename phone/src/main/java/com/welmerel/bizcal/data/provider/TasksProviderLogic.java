/*
 * Implements the write side of a content provider for tasks, birthdays and their reminders,
 * working on a SQLiteDatabase passed in by the subclass. Inserts, bulk inserts, updates and
 * deletes first fill in derived columns: the local due day and minute for tasks, and the alarm
 * time for reminders. They also set sync flags before writing, and afterwards refresh flags on the
 * owning row such as task_has_subtasks and task_has_reminders. Path-segment operations check,
 * move, trash and expand tasks. Checking a repeating task calls repeatTask, which clears the rule
 * on the row and inserts the next occurrence with copies of its subtasks and reminders. Two static
 * calendars are shared scratch state for the due and alarm helpers.
 */
package com.welmerel.bizcal.data.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Time;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.model.Category;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.model.tasks.TaskReminder;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.firebase.FirebaseUtil;
import com.welmerel.bizcal.util.firebase.crashlytics.CrashlyticsErrorID;
import com.welmerel.eventrecurrence.DateException;
import com.welmerel.eventrecurrence.EventRecurrence;
import com.welmerel.eventrecurrence.RecurrenceProcessorNew;
import com.welmerel.eventrecurrence.RecurrenceSetNew;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

public abstract class TasksProviderLogic extends ContentProvider {

    /**
     * Scratch calendar in the default zone, created lazily and reset on each use by the due and
     * alarm helpers; being static, it is shared by every instance and every call.
     */
    private static Calendar mCalendar;
    /**
     * Scratch calendar fixed to UTC, used to read the date and time of all-day due values.
     */
    private static Calendar mUtcCalendar;

    /**
     * Inserts one row and returns its row id, or -1 when a constraint fails. Task rows get a
     * position, local due columns and cleared has-flags before the write. Reminder rows get an
     * alarm time computed from their owning task or birthday; a task reminder whose task does not
     * exist throws IllegalStateException from that helper.
     */
    protected long insert(SQLiteDatabase db, TasksContract.Table table, Uri uri, ContentValues values) {
        if (table == TasksContract.Table.TASKS) {
            Integer taskPosition = values.getAsInteger("task_position");
            // A missing or negative position puts the task after its siblings; siblings at
            // positions 0, 1 and 4 give 5.
            if (taskPosition == null || taskPosition < 0) {
                taskPosition = getNextTaskPosition(db, values);
                values.put("task_position", taskPosition);
            }

            addLocalDueValuesToTask(values);
            // New rows start with both flags at 0; inserting a reminder or a child task later sets
            // the matching flag on this row.
            values.put("task_has_reminders", 0);
            values.put("task_has_subtasks", 0);
        } else if (table == TasksContract.Table.BIRTHDAY) {
            values.put("birthday_has_reminders", 0);
        } else if (table == TasksContract.Table.REMINDERS || table == TasksContract.Table.BIRTHDAY_REMINDERS) {
            addLocalAlarmValuesToReminder(db, values);
        }

        // Rows written by a sync adapter are stored with sync_changed_flag 0; rows from any other
        // caller get 1, so the next sync pushes them.
        boolean isSyncAdapter = isCallerSyncAdapter(uri);

        // Category and shared-user tables are written without sync columns.
        if (addSyncContents(table)) {
            addSyncContentValues(isSyncAdapter, values, false);
        }

        long newId;
        try {
            // insertOrThrow turns constraint violations into exceptions, which are logged and
            // reported to the caller as -1.
            newId = db.insertOrThrow(table.getTable(), null, values);
        } catch (SQLiteConstraintException e) {
            LogUtil.logException(e);
            return -1;
        }

        // The row named by the new task's task_parent_id is flagged as having subtasks and given
        // the new task's status, or 0 when unset. For a top-level task task_parent_id is absent,
        // so String.valueOf makes the filter task_id = 'null'.
        if (table == TasksContract.Table.TASKS) {
            ContentValues valuesUpdate = new ContentValues(1);
            valuesUpdate.put("task_has_subtasks", 1);

            int taskStatus = 0;
            if (values.getAsInteger("task_status") != null) {
                taskStatus = values.getAsInteger("task_status");
            }
            valuesUpdate.put("task_status", taskStatus);

            String parentTaskId = values.getAsString("task_parent_id");
            String whereUpdate = getSelectionString(null, "task_id", "=", parentTaskId);
            db.update("tasks", valuesUpdate, whereUpdate, null);
        } else if (table == TasksContract.Table.REMINDERS) {
            ContentValues valuesUpdate = new ContentValues(1);
            valuesUpdate.put("task_has_reminders", 1);

            String taskId = values.getAsString("task_id");
            String whereUpdate = getSelectionString(null, "task_id", "=", taskId);
            db.update("tasks", valuesUpdate, whereUpdate, null);
        } else if (table == TasksContract.Table.BIRTHDAY_REMINDERS) {
            ContentValues valuesUpdate = new ContentValues(1);
            valuesUpdate.put("birthday_has_reminders", 1);

            String birthdayId = values.getAsString("birthday_id");
            String whereUpdate = getSelectionString(null, "birthday_id", "=", birthdayId);
            db.update("birthdays", valuesUpdate, whereUpdate, null);
        }

        return newId;
    }

    /**
     * Returns one more than the highest task_position among tasks with the same tasklist_id and
     * parent, or 0 when there are none. A missing parent is compared as the empty string, so
     * top-level siblings are found by task_parent_id = ''.
     */
    private int getNextTaskPosition(SQLiteDatabase db, ContentValues values) {
        final String tasklistId = values.getAsString("tasklist_id");
        String parentTaskId = values.getAsString("task_parent_id");
        if (parentTaskId == null) {
            parentTaskId = "";
        }
        String[] selectionArgs = new String[]{tasklistId, parentTaskId};

        try (Cursor cursor = db.query("tasks", new String[]{"MAX(task_position)"}, "tasklist_id = ? AND task_parent_id = ?", selectionArgs, null, null, null)) {
            // MAX over no rows yields a single row holding NULL, hence the isNull check before
            // reading it.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getInt(0) + 1;
            }
        }

        return 0;
    }

    /**
     * Inserts each entry in order with the same preparation as insert and returns how many rows
     * went in. Unlike insert, it does not update the parent of an inserted task. A constraint
     * failure ends the loop: rows already written stay, and the count so far is returned. No
     * transaction is opened here.
     */
    protected int bulkInsert(SQLiteDatabase db, TasksContract.Table table, Uri uri, ContentValues[] contentValues) {
        int numInserted = 0;
        if (contentValues != null && contentValues.length > 0) {
            boolean isSyncAdapter = isCallerSyncAdapter(uri);

            try {
                for (ContentValues values : contentValues) {
                    if (table == TasksContract.Table.TASKS) {
                        Integer taskPosition = values.getAsInteger("task_position");
                        if (taskPosition == null || taskPosition < 0) {
                            taskPosition = getNextTaskPosition(db, values);
                            values.put("task_position", taskPosition);
                        }

                        addLocalDueValuesToTask(values);
                        values.put("task_has_reminders", 0);
                        // A task_has_subtasks value supplied in the batch is kept; only a missing
                        // one defaults to 0.
                        if (!values.containsKey("task_has_subtasks")) {
                            values.put("task_has_subtasks", 0);
                        }
                    } else if (table == TasksContract.Table.BIRTHDAY) {
                        values.put("birthday_has_reminders", 0);
                    } else if (table == TasksContract.Table.REMINDERS || table == TasksContract.Table.BIRTHDAY_REMINDERS) {
                        addLocalAlarmValuesToReminder(db, values);
                    }

                    if (addSyncContents(table)) {
                        addSyncContentValues(isSyncAdapter, values, false);
                    }

                    if (db.insertOrThrow(table.getTable(), null, values) != -1) {
                        ++numInserted;
                    }

                    if (table == TasksContract.Table.REMINDERS) {
                        ContentValues valuesUpdate = new ContentValues(1);
                        valuesUpdate.put("task_has_reminders", 1);

                        String taskId = values.getAsString("task_id");
                        String whereUpdate = getSelectionString(null, "task_id", "=", taskId);
                        db.update("tasks", valuesUpdate, whereUpdate, null);
                    }

                    if (table == TasksContract.Table.BIRTHDAY_REMINDERS) {
                        ContentValues valuesUpdate = new ContentValues(1);
                        valuesUpdate.put("birthday_has_reminders", 1);

                        String birthdayId = values.getAsString("birthday_id");
                        String whereUpdate = getSelectionString(null, "birthday_id", "=", birthdayId);
                        db.update("birthdays", valuesUpdate, whereUpdate, null);
                    }
                }
            } catch (SQLiteConstraintException e) {
                LogUtil.logE("BC2_TaskProvider", "SQL Bulk Insertion failed");
            }
        }

        return numInserted;
    }

    /**
     * Updates the single row whose primary id is the second URI path segment and returns the
     * affected row count, or 0 on a constraint failure. Derived due and alarm columns are
     * recomputed only from the keys present in values. Afterwards the owning row's flags are
     * recounted from the current rows.
     */
    protected int update(SQLiteDatabase db, TasksContract.Table table, Uri uri, ContentValues values) {
        String selection;
        String[] selectionArgs;

        if (table == TasksContract.Table.TASKS) {
            addLocalDueValuesToTask(values);
        } else if (table == TasksContract.Table.REMINDERS || table == TasksContract.Table.BIRTHDAY_REMINDERS) {
            addLocalAlarmValuesToReminder(db, values);
        }

        boolean isSyncAdapter = isCallerSyncAdapter(uri);

        if (addSyncContents(table)) {
            // Task updates that change only task_position leave the sync flags untouched; see
            // addUpdateSyncContentValues.
            addUpdateSyncContentValues(isSyncAdapter, values, table);
        }

        // Path segment 1 is the row id; for .../tasks/abc the argument is abc.
        selection = table.getPrimaryId() + "= ?";
        selectionArgs = new String[]{uri.getPathSegments().get(1)};

        int rows;
        try {
            rows = db.update(table.getTable(), values, selection, selectionArgs);
        } catch (SQLiteConstraintException e) {
            LogUtil.logException(e);
            return 0;
        }

        if (table == TasksContract.Table.TASKS) {
            // Reminder alarm times are recomputed only when the due date and the all-day flag
            // arrive together, reusing this task's selection and id to find its reminders.
            if (values.containsKey("task_duedate") && values.containsKey("task_allday")) {
                long dueMillis = values.getAsLong("task_duedate");
                boolean allDay = values.getAsBoolean("task_allday");
                updateReminders(db, selection, selectionArgs, dueMillis, allDay);
            }

            // Check if parent task needs to be updated
            String parentTaskId = values.getAsString("task_parent_id");
            if (!TextUtils.isEmpty(parentTaskId)) {
                // Counts only children with sync_deleted_flag=0 and runs only when task_parent_id
                // is among the updated values. A parent whose remaining children are all
                // soft-deleted goes back to 0.
                Cursor cursorSubtasks = db.query("tasks", null, "task_parent_id = ? AND sync_deleted_flag=0", new String[]{parentTaskId}, null, null, null);

                ContentValues valuesUpdate = new ContentValues(1);
                valuesUpdate.put("task_has_subtasks", cursorSubtasks.getCount() > 0 ? 1 : 0);

                cursorSubtasks.close();

                db.update("tasks", valuesUpdate, "task_id = ?", new String[]{parentTaskId});
            }
        } else if (table == TasksContract.Table.REMINDERS) {
            // The recount needs task_id in values. Without it, String.valueOf makes the argument
            // the text null, so no task row matches.
            String taskId = values.getAsString("task_id");
            String[] taskArgs = new String[]{String.valueOf(taskId)};
            Cursor cursor = db.query("reminders", null, "task_id = ? AND sync_deleted_flag=0", taskArgs, null, null, null);

            ContentValues valuesUpdate = new ContentValues(1);
            valuesUpdate.put("task_has_reminders", cursor.getCount() > 0 ? 1 : 0);
            cursor.close();

            db.update("tasks", valuesUpdate, "task_id = ? AND sync_deleted_flag=0", taskArgs);
        } else if (table == TasksContract.Table.BIRTHDAY_REMINDERS) {
            String birthdayId = values.getAsString("birthday_id");
            String[] birthdayArgs = new String[]{String.valueOf(birthdayId)};
            Cursor cursor = db.query("birthday_reminders", null, "birthday_id = ? AND sync_deleted_flag=0", birthdayArgs, null, null, null);

            ContentValues valuesUpdate = new ContentValues(1);
            valuesUpdate.put("birthday_has_reminders", cursor.getCount() > 0 ? 1 : 0);
            cursor.close();

            db.update("birthdays", valuesUpdate, "birthday_id = ? AND sync_deleted_flag=0", birthdayArgs);
        }

        return rows;
    }

    /**
     * Path segments 1 to 3 are the task id, the parent id (the text null for a top-level task) and
     * the checked state. The new status is written to the task. For a top-level task it is also
     * written to all direct subtasks, and then the task is repeated. For a subtask the parent may
     * be updated too. The return value sums every updated row.
     */
    protected int checkTask(SQLiteDatabase db, TasksContract.Table table, Uri uri) {
        String taskId = uri.getPathSegments().get(1);
        String parentTaskId = uri.getPathSegments().get(2);
        int checked = Integer.parseInt(uri.getPathSegments().get(3));

        ContentValues values = new ContentValues(3);
        values.put("task_status", checked);
        // Any checked value other than 1 maps to notStarted.
        values.put("task_status_detailed", checked == 1 ? "completed" : "notStarted");
        values.put("sync_changed_flag", 1);

        int rows = 0;

        String selection = getSelectionString(null, "task_id", "=", taskId);
        rows += db.update(table.getTable(), values, selection, null);

        if ("null".equals(parentTaskId)) {
            selection = getSelectionString(null, "task_parent_id", "=", taskId);
            rows += db.update(table.getTable(), values, selection, null);

            // Called whether the task was checked or unchecked; repeatTask returns at once when
            // the task has no rule.
            repeatTask(db, taskId);
        } else {
            Cursor cursor = null;
            boolean updateParent = true;

            // Unchecking a subtask always writes the same values to the parent, which reopens it.
            // Checking one updates the parent only when no other untrashed sibling is still at
            // status 0 and the completed-all-subtasks setting is on. For example, with siblings at
            // status 1 and 1, checking the last one completes and repeats the parent.
            if (checked != 0) {
                // check if any other subtask is still open
                selection = getSelectionString(null, "task_parent_id", "=", parentTaskId);
                selection = getSelectionString(selection, "task_status", "=", "0");
                selection = getSelectionString(selection, "task_id", "!=", taskId);
                selection = getSelectionString(selection, "task_trashed", "!=", "1");
                cursor = db.query(table.getTable(), null, selection, null, null, null, null);

                updateParent = cursor.getCount() == 0 && Settings.Tasks.getTaskCompletedAllSubtasks(getContext());
            }

            if (updateParent) {
                selection = getSelectionString(null, "task_id", "=", parentTaskId);
                rows += db.update(table.getTable(), values, selection, null);

                // Only a check, never an uncheck, makes a parent completed through its subtasks
                // spawn its next occurrence.
                if (checked == 1) {
                    repeatTask(db, parentTaskId);
                }
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return rows;
    }

    /**
     * Path segments 1 and 2 are the task id and the expand flag. Only task_is_expanded is written,
     * and no sync flag is set.
     */
    protected int setExpandState(SQLiteDatabase db, TasksContract.Table table, Uri uri) {
        String taskId = uri.getPathSegments().get(1);
        int expand = Integer.parseInt(uri.getPathSegments().get(2));

        ContentValues values = new ContentValues();
        values.put("task_is_expanded", expand);

        String selection = getSelectionString(null, "task_id", "=", taskId);

        return db.update(table.getTable(), values, selection, null);
    }

    /**
     * Reads the task through this provider's query. When it has a recurrence rule, any COUNT is
     * decremented and the next start computed. The rule is then cleared on the original row. A new
     * open task is inserted at that start under a fresh UUID, with copies of its reminders, its
     * direct subtasks shifted by the same offset, and, when isMsSyncTask() holds, its categories.
     */
    private void repeatTask(SQLiteDatabase db, String taskId) {
        Uri uri = Uri.parse(TasksContract.Tasks.CONTENT_URI + "/" + taskId);
        String selection = getSelectionString(null, "task_id", "=", taskId);

        Cursor cursor = query(uri, TasksContract.Tasks.PROJECTION, null, null, null);
        if (cursor == null) {
            return;
        }
        cursor.moveToFirst();
        Task task = new Task().fromCursor(cursor, getContext());
        cursor.close();

        if (TextUtils.isEmpty(task.getRrule())) {
            return;
        }

        // COUNT is read from "COUNT=" up to the last ";INTERVAL" or, failing that, ";WKST", then
        // stripped to digits. "FREQ=DAILY;COUNT=3;WKST=MO" gives 3 and becomes COUNT=2. One of
        // those markers must follow COUNT in the text.
        if (task.getRrule().contains("COUNT")) {
            int currentCountInteger;
            String currentCount;

            if (task.getRrule().contains("INTERVAL")) {
                currentCount = task.getRrule().substring(task.getRrule().lastIndexOf("COUNT="), task.getRrule().lastIndexOf(";INTERVAL"));
            } else {
                currentCount = task.getRrule().substring(task.getRrule().lastIndexOf("COUNT="), task.getRrule().lastIndexOf(";WKST"));
            }
            currentCount = currentCount.replaceAll("[^0-9]+", "");
            currentCountInteger = Integer.parseInt(currentCount);

            task.setRrule(task.getRrule().replaceAll("COUNT=" + currentCountInteger, "COUNT=" + (currentCountInteger - 1)));

            // When the count reaches 0, the rule is removed and the task is saved through
            // Task.save; no further occurrence is created.
            if (currentCountInteger - 1 == 0) {
                task.setRrule(null);
                task.save(getContext(), 2, UUID.randomUUID().toString());
                return;
            }
        }

        // The decremented rule exists only on the in-memory task used to build the copy. The
        // stored row's rule is set to null, so only the newest occurrence keeps repeating.
        long nextDatetime = getNextRecurrenceDate(task.getRrule(), task.getDtstart(), task.getTimeZone(), task.isAllDay(), task.isUseCompletionDate());
        ContentValues values = new ContentValues();
        values.putNull("task_rrule");
        db.update("tasks", values, selection, null);

        // -1 means the next date falls after UNTIL, and Long.MIN_VALUE means the computation
        // failed. In both cases the original row simply loses its rule.
        if (nextDatetime != -1 && nextDatetime != Long.MIN_VALUE) {
            // How far the series moved. A start moved one week later gives 604 800 000 ms, which
            // is added to each subtask's start below.
            long offset = nextDatetime - task.getDtstart();

            task.setId(UUID.randomUUID().toString());
            task.setDtstart(nextDatetime);
            task.setStatus(false);

            // Subtasks are looked up by the old id. Their number, which can exceed 1, is stored as
            // the new task's task_has_subtasks.
            Cursor cursorSubtasks = query(TasksContract.Tasks.CONTENT_URI, TasksContract.Tasks.PROJECTION, getSelectionString(null, "task_parent_id", "=", taskId), null, null);
            ContentValues taskValues = task.toValues(getContext());

            addLocalDueValuesToTask(taskValues);
            taskValues.put("task_has_reminders", task.isHasReminders() ? 1 : 0);
            taskValues.put("task_has_subtasks", cursorSubtasks != null ? cursorSubtasks.getCount() : 0);
            taskValues.put("sync_changed_flag", 1);
            taskValues.put("sync_deleted_flag", 0);
            db.insertOrThrow("tasks", null, taskValues);

            // Reminders are read by the old task id and reattached to the new one.
            repeatTaskReminders(taskId, task, db);

            if (task.isMsSyncTask()) {
                ArrayList<Category> categories = task.getCategories(getContext());
                for (Category category : categories) {
                    ContentValues values1 = category.toValues(task);
                    values1.put("taskId", task.getId());
                    db.insertOrThrow("task_categories", null, values1);
                }
            }

            if (cursorSubtasks != null) {
                // The cursor is rewound so the loop starts at the first row.
                cursorSubtasks.moveToPosition(-1);
                while (cursorSubtasks.moveToNext()) {
                    Task subtask = new Task().fromCursor(cursorSubtasks, getContext());
                    String oldId = subtask.getId();
                    subtask.setId(UUID.randomUUID().toString());
                    subtask.setParentTaskId(task.getId());

                    // Long.MAX_VALUE marks a subtask without a date, which is kept undated instead
                    // of being shifted.
                    if (subtask.getDtstart() < Long.MAX_VALUE) {
                        subtask.setDtstart(subtask.getDtstart() + offset);
                    }

                    subtask.setStatus(false);
                    ContentValues subtaskValues = subtask.toValues(getContext());

                    addLocalDueValuesToTask(subtaskValues);
                    subtaskValues.put("task_has_reminders", subtask.isHasReminders() ? 1 : 0);
                    subtaskValues.put("task_has_subtasks", 0);
                    subtaskValues.put("sync_changed_flag", 1);
                    subtaskValues.put("sync_deleted_flag", 0);
                    db.insertOrThrow("tasks", null, subtaskValues);

                    // Each subtask's reminders are copied from its old id to its new id.
                    repeatTaskReminders(oldId, subtask, db);
                }

                cursorSubtasks.close();
            }
        }
    }

    /**
     * Expands the rule with count forced to 2 and UNTIL removed. The expansion starts at the due
     * time, or at the completion day when useCompletionDate is set, and the second occurrence is
     * returned. UNTIL is compared by Julian day only, so an occurrence on the UNTIL day itself is
     * accepted and a later one gives -1. Any DateException or RuntimeException, including fewer
     * than two occurrences, is logged and reported and gives Long.MIN_VALUE.
     */
    private long getNextRecurrenceDate(String rrule, long originalDueMillis, String timeZone, boolean allDay, boolean useCompletionDate) {
        long calculationStartMillis = originalDueMillis;

        try {
            final EventRecurrence eventRecurrence = new EventRecurrence();
            eventRecurrence.parse(rrule);
            // Two occurrences are the start itself plus the next one; only the second is used.
            eventRecurrence.count = 2;
            int untilJulianDay = 0;
            Calendar untilCalendar = null;
            // UNTIL is parsed in the task's time zone, but its Julian day is taken from a calendar
            // in the device's default zone.
            if (eventRecurrence.until != null) {
                Time untilTime = new Time();
                untilTime.timezone = timeZone;
                untilTime.parse(eventRecurrence.until);
                long startMillis = untilTime.normalize(false);
                untilCalendar = Calendar.getInstance();
                untilCalendar.setTimeInMillis(startMillis);
                untilJulianDay = SharedDateTimeUtil.getJulianDay(untilCalendar);
            }

            eventRecurrence.until = null;
            final Time calculationStartTime = new Time();
            calculationStartTime.timezone = timeZone;
            long recurrenceStartMillis = originalDueMillis;
            if (useCompletionDate) {
                // The current wall time acts as the completion moment.
                recurrenceStartMillis = getCompletionRecurrenceStart(originalDueMillis, timeZone, allDay, System.currentTimeMillis());
            }
            calculationStartTime.set(recurrenceStartMillis);

            RecurrenceSetNew rset = new RecurrenceSetNew(eventRecurrence.toString(), null, null, null);
            RecurrenceProcessorNew rp = new RecurrenceProcessorNew();
            // calculationStartMillis is kept only for the error report below.
            calculationStartMillis = calculationStartTime.toMillis(true);

            long[] recurrences = rp.expand(calculationStartTime, rset, recurrenceStartMillis, -1);

            if (recurrences.length >= 2) {
                if (untilJulianDay == 0) {
                    return recurrences[1];
                } else {
                    untilCalendar.setTimeInMillis(recurrences[1]);
                    return untilJulianDay >= SharedDateTimeUtil.getJulianDay(untilCalendar) ? recurrences[1] : -1;
                }
            } else {
                throw new RuntimeException("Not exactly two repetitions");
            }
        } catch (DateException | RuntimeException e) {
            LogUtil.logException(e);

            if (getContext() != null) {
                FirebaseUtil.Companion.getInstance(getContext()).logNonFatalException(e, CrashlyticsErrorID.ERROR_ID_MISC, "Exception thrown while generating next recurrence date for task; rrule=" + rrule + "; originalDueMillis=" + originalDueMillis + "; calculationStartMillis=" + calculationStartMillis + "; useCompletionDate=" + useCompletionDate);
            }

            return Long.MIN_VALUE;
        }
    }

    /**
     * Keeps the time of day of the original due time in its own zone and replaces the date with
     * the date of currentTime, with milliseconds zeroed. For all-day tasks that date is read in
     * the device zone, otherwise in the task zone. A due time of 09:30 on the 3rd completed on the
     * 10th at 18:00 gives 09:30 on the 10th.
     */
    static long getCompletionRecurrenceStart(long originalDueMillis, String timeZoneId, boolean allDay, long currentTime) {
        Calendar originalCalendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        originalCalendar.setTimeInMillis(originalDueMillis); // At this point, originalCalendar defines the start time of the recurrence

        Calendar calendar = Calendar.getInstance(allDay ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZoneId));
        calendar.setTimeInMillis(currentTime); // At this point, calendar defines the completion date

        originalCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),  calendar.get(Calendar.DAY_OF_MONTH)); // At this point, the date parts are changed to the completion date

        originalCalendar.set(Calendar.MILLISECOND, 0);

        return originalCalendar.getTimeInMillis();
    }

    /**
     * Copies every reminder of oldTaskId onto task with a new id, status 0 and no snooze. The
     * alarm time is recomputed from the task's start, so the 0 set here is overwritten before the
     * insert.
     */
    private void repeatTaskReminders(String oldTaskId, Task task, SQLiteDatabase db) {
        String selection = getSelectionString(null, "task_id", "=", oldTaskId);
        Cursor reminderCursor = query(TasksContract.Reminders.CONTENT_URI, TasksContract.Reminders.PROJECTION, selection, null, null);
        if (reminderCursor != null) {
            reminderCursor.moveToPosition(-1);

            while (reminderCursor.moveToNext()) {
                TaskReminder taskReminder = new TaskReminder().fromCursor(reminderCursor);
                taskReminder.setReminderId(UUID.randomUUID().toString());
                taskReminder.setItemId(task.getId());
                taskReminder.setStatus(0);
                taskReminder.setSnoozedMinutes(0);
                taskReminder.setAlarmTime(0L);

                ContentValues reminderValues = taskReminder.toValues();
                addLocalAlarmValuesToReminder(reminderValues, task.getDtstart(), task.isAllDay(), taskReminder.getMinutes(), taskReminder.getSnoozedMinutes());
                reminderValues.put("sync_changed_flag", 1);
                reminderValues.put("sync_deleted_flag", 0);
                db.insertOrThrow("reminders", null, reminderValues);
            }

            reminderCursor.close();
        }
    }

    /**
     * Path segments 1 and 2 are the task id and the new parent id; the text null stores SQL NULL,
     * making the task top-level. Only task_parent_id and, for normal callers, the sync flag
     * change; positions and subtask flags are left as they are.
     */
    protected int moveTask(SQLiteDatabase db, TasksContract.Table table, Uri uri) {
        String taskIdMove = uri.getPathSegments().get(1);
        String parentTaskIdNew = uri.getPathSegments().get(2);

        ContentValues values = new ContentValues(4);

        boolean isSyncAdapter = isCallerSyncAdapter(uri);

        if (!isSyncAdapter) {
            values.put("sync_changed_flag", 1);
        }

        String selection = getSelectionString(null, "task_id", "=", taskIdMove);

        values.put("task_parent_id", "null".equals(parentTaskIdNew) ? null : parentTaskIdNew);

        return db.update(table.getTable(), values, selection, null);
    }

    /**
     * Path segments 2 to 4 are the task id, the parent id and the trash flag. task_trashed is
     * written to the task, and for a top-level task also to its direct subtasks. Restoring a
     * subtask also restores its parent if that parent is trashed. Trashing one marks the parent
     * completed when no sibling is left both untrashed and open.
     */
    protected int trashTask(SQLiteDatabase db, TasksContract.Table table, Uri uri) {
        String trashTaskId = uri.getPathSegments().get(2);
        String parentTaskId = uri.getPathSegments().get(3);
        int trash = Integer.parseInt(uri.getPathSegments().get(4));

        ContentValues values = new ContentValues(3);
        values.put("task_trashed", trash);

        boolean isSyncAdapter = isCallerSyncAdapter(uri);

        if (!isSyncAdapter) {
            values.put("sync_changed_flag", 1);
        }

        int rows = 0;

        String selection = getSelectionString(null, "task_id", "=", trashTaskId);
        rows += db.update(table.getTable(), values, selection, null);

        if ("null".equals(parentTaskId)) {
            selection = getSelectionString(null, "task_parent_id", "=", trashTaskId);
            rows += db.update(table.getTable(), values, selection, null);
        } else {
            if (trash == 0) {
                selection = getSelectionString(null, "task_id", "=", parentTaskId);
                selection = getSelectionString(selection, "task_trashed", "=", "1");
                rows += db.update(table.getTable(), values, selection, null);
            } else {
                // check if any other subtask is neither trashed nor completed
                selection = getSelectionString(null, "task_parent_id", "=", parentTaskId);
                selection = getSelectionString(selection, "task_trashed", "!=", "1");
                // == is SQLite's alias for =. When trash is 1, the task just trashed already
                // carries task_trashed = 1 and so drops out of this count.
                selection = getSelectionString(selection, "task_status", "==", "0");
                Cursor cursor = db.query(table.getTable(), null, selection, null, null, null, null);

                if (cursor != null) {
                    if (cursor.getCount() == 0) {
                        ContentValues valuesUpdate = new ContentValues(1);
                        valuesUpdate.put("task_status", 1);

                        selection = getSelectionString(null, "task_id", "=", parentTaskId);
                        // Only task_status is written here, so the parent's detailed status and
                        // sync_changed_flag stay as they were.
                        rows += db.update(table.getTable(), valuesUpdate, selection, null);
                    }

                    cursor.close();
                }
            }
        }

        return rows;
    }

    /**
     * Recomputes task_dueday and task_dueminute for every dated task from its stored due date in
     * the current default zone. For tasks flagged with reminders it also recomputes their alarm
     * times. Returns the combined count of task and reminder rows updated. The one values object
     * is reused because each call overwrites both due keys.
     */
    protected int updateTimezone(SQLiteDatabase db) {
        ContentValues values;
        int rows = 0;
        Cursor cursor;

        values = new ContentValues();
        // Long.MAX_VALUE marks undated tasks, which are skipped.
        cursor = db.query("tasks", null, "task_duedate < " + Long.MAX_VALUE, null, null, null, null);
        cursor.moveToPosition(-1);
        int dueDateIndex = cursor.getColumnIndex("task_duedate");
        int dueAllDayIndex = cursor.getColumnIndex("task_allday");
        int taskIdIndex = cursor.getColumnIndex("task_id");
        int hasRemindersIndex = cursor.getColumnIndex("task_has_reminders");

        while (cursor.moveToNext()) {
            long dueDate = cursor.getLong(dueDateIndex);
            boolean dueAllDay = cursor.getInt(dueAllDayIndex) == 1;

            addLocalDueValuesToTask(values, dueDate, dueAllDay);
            String args[] = new String[]{cursor.getString(taskIdIndex)};
            rows += db.update("tasks", values, "task_id = ?", args);
            if (cursor.getInt(hasRemindersIndex) == 1) {
                rows += updateReminders(db, "task_id = ?", args, dueDate, dueAllDay);
            }
        }

        cursor.close();

        return rows;
    }

    /**
     * For each reminder matching selection, recomputes reminder_alarm_time from the due time and
     * the reminder's own minutes and snooze, and returns the rows updated. Status is reset to 0
     * only when the new alarm lies in the future.
     */
    private int updateReminders(SQLiteDatabase db, String selection, String[] selectionArgs, long dueMillis, boolean dueAllDay) {
        int rows = 0;
        ContentValues values = new ContentValues();
        Cursor cursor = db.query("reminders", null, selection, selectionArgs, null, null, null);
        cursor.moveToPosition(-1);
        int minutesIndex = cursor.getColumnIndex("reminder_minutes");
        int snoozedMinutesIndex = cursor.getColumnIndex("reminder_snoozed_minutes");
        int reminderIdIndex = cursor.getColumnIndex("reminder_id");
        while (cursor.moveToNext()) {
            values.clear();
            int minutes = cursor.getInt(minutesIndex);
            int snoozedMinutes = cursor.getInt(snoozedMinutesIndex);
            addLocalAlarmValuesToReminder(values, dueMillis, dueAllDay, minutes, snoozedMinutes);
            String args[] = new String[]{cursor.getString(reminderIdIndex)};
            rows += db.update("reminders", values, "reminder_id = ?", args);
        }
        cursor.close();

        return rows;
    }

    /**
     * Adds 1 to the custom notification channel version on every tasklist, or every birthday type,
     * whose version is above 0; rows at 0 stay at 0.
     */
    protected void incrementNotificationChannelVersions(SQLiteDatabase db, boolean updateTasklistVersion) {
        String table = updateTasklistVersion ? "tasklists" : "birthdaytypes";
        String versionColumn = updateTasklistVersion ? TasksContract.Tasklists.Columns.TASKLIST_CUSTOM_NOTIFICATION_CHANNEL_VERSION.getName() : TasksContract.BirthdayTypes.Columns.BIRTHDAYTYPE_CUSTOM_NOTIFICATION_CHANNEL_VERSION.getName();

        String setString = versionColumn + " = " + versionColumn + " + 1";
        String whereString = versionColumn + " > 0";

        db.execSQL("UPDATE " + table + " SET " + setString + " WHERE " + whereString);
    }

    // Content methods
    public int delete(SQLiteDatabase db, TasksContract.Table table, Uri uri) {
        String selection;
        String[] selectionArgs;

        boolean isSyncAdapter = isCallerSyncAdapter(uri);

        if (!isSyncAdapter && addSyncContents(table) && table != TasksContract.Table.HISTORY) {
            ContentValues values = new ContentValues();
            addSyncContentValues(false, values, true);
            return update(db, table, uri, values);
        } else {
            selection = table.getPrimaryId() + "= ?";
            selectionArgs = new String[]{uri.getPathSegments().get(1)};

            return db.delete(table.getTable(), selection, selectionArgs);
        }
    }

    /**
     * The selection variant soft-deletes straight through db.update, so no derived columns or
     * flags on owning rows are touched.
     */
    public int delete(SQLiteDatabase db, TasksContract.Table table, Uri uri, String selection, String[] selectionArgs) {
        boolean isSyncAdapter = isCallerSyncAdapter(uri);

        if (!isSyncAdapter && addSyncContents(table) && table != TasksContract.Table.HISTORY) {
            ContentValues values = new ContentValues();
            addSyncContentValues(false, values, true);
            return db.update(table.getTable(), values, selection, selectionArgs);
        } else {
            return db.delete(table.getTable(), selection, selectionArgs);
        }
    }

    /**
     * Builds "id sign 'value'" and combines it with any earlier clauses. (null, task_id, =, a'b)
     * gives "(task_id = 'a''b')"; a null value becomes the literal 'null'.
     */
    protected String getSelectionString(String selections, String id, String sign, String value) {
        // quotes inside the value are doubled so it stays a single SQL literal
        String selection = id + " " + sign + " '" + String.valueOf(value).replace("'", "''") + "'";
        return mergeSelections(selections, selection);
    }

    /**
     * Puts the new clause first with each side in parentheses, and returns null when both are
     * empty. Repeated calls nest: a, then b, then c give "(c) AND ((b) AND ((a)))".
     */
    private String mergeSelections(String selections, String selection) {
        String selectionNew;
        if (TextUtils.isEmpty(selections) && TextUtils.isEmpty(selection)) {
            return null;
        } else if (!TextUtils.isEmpty(selections) && !TextUtils.isEmpty(selection)) {
            selectionNew = "(" + selection + ") AND (" + selections + ")";
        } else if (TextUtils.isEmpty(selections) && !TextUtils.isEmpty(selection)) {
            selectionNew = "(" + selection + ")";
        } else if (!TextUtils.isEmpty(selections) && TextUtils.isEmpty(selection)) {
            selectionNew = "(" + selections + ")";
        } else {
            return null;
        }
        return selectionNew;
    }

    /**
     * True when either spelling of the parameter is present, whatever its value, including none.
     */
    public static boolean isCallerSyncAdapter(Uri uri) {
        return (Util.getQueryParameter(uri, "caller_is_sync_adapter") != null ||
                Util.getQueryParameter(uri, "caller_is_syncadapter") != null);
    }

    /**
     * Adds the table's selection to the user query depending on the calling sync adapter
     */
    protected String addSyncSelection(Uri uri, String selections, TasksContract.Table table) {
        if (Util.getQueryParameter(uri, "caller_is_syncadapter") != null) { // legacy mode, return all rows
            return selections;
        }
        // A missing parameter applies the table's normal selection, the two named adapter values
        // apply its sync selection, none returns every row, and any other value throws.
        String param = Util.getQueryParameter(uri, "caller_is_sync_adapter");
        if (param == null) {  // value does not exist
            return mergeSelections(selections, table.getSelection());
        } else if (param.equals("welmerel")) {
            return mergeSelections(selections, table.getSelectionSync());
        } else if (param.equals("google")) {
            return mergeSelections(selections, table.getSelectionSync());
        } else if (param.equals("none")) { // return all entries
            return selections;
        }
        throw new IllegalArgumentException("Illegal query parameter");
    }

    /**
     * Sync adapter writes get sync_changed_flag 0 and leave sync_deleted_flag untouched. Other
     * writes get 1 and are either soft-deleted or given sync_deleted_flag 0 unless they already
     * carry one.
     */
    private void addSyncContentValues(boolean isSyncAdapter, ContentValues values, boolean delete) {
        if (isSyncAdapter) {
            values.put("sync_changed_flag", 0);
        } else {
            values.put("sync_changed_flag", 1);
            if (delete) {
                values.put("sync_deleted_flag", 1);
            } else {
                if (!values.containsKey("sync_deleted_flag")) {
                    values.put("sync_deleted_flag", 0);
                }
            }
        }
    }

    /**
     * Updates to the two attachment tables are always written with sync_changed_flag 0, whoever
     * the caller is.
     */
    private void addUpdateSyncContentValues(boolean isSyncAdapter, ContentValues values, TasksContract.Table table) {
        if (table == TasksContract.Table.TASKS && containsOnlyTaskPositionValues(values)) {
            return;
        }

        if (isSyncAdapter || table == TasksContract.Table.EVENT_ATTACHMENTS || table == TasksContract.Table.TASK_ATTACHMENTS) {
            values.put("sync_changed_flag", 0);
        } else {
            values.put("sync_changed_flag", 1);
            if (!values.containsKey("sync_deleted_flag")) {
                values.put("sync_deleted_flag", 0);
            }
        }
    }

    /**
     * True only for a non-empty set whose sole key is task_position, as when tasks are only
     * reordered.
     */
    private boolean containsOnlyTaskPositionValues(ContentValues values) {
        if (values.size() == 0) {
            return false;
        }

        for (String key : values.keySet()) {
            if (!"task_position".equals(key)) {
                return false;
            }
        }

        return true;
    }

    private boolean addSyncContents(TasksContract.Table table) {
        return !(table == TasksContract.Table.EVENT_CATEGORIES || table == TasksContract.Table.TASK_CATEGORIES || table == TasksContract.Table.SHARED_MICROSOFT_USERS);
    }

    /**
     * task_allday must accompany task_duedate; getAsInteger returns null when it is missing, and
     * the comparison then fails on unboxing.
     */
    private void addLocalDueValuesToTask(ContentValues values) {
        if (values.containsKey("task_duedate")) {
            addLocalDueValuesToTask(values, values.getAsLong("task_duedate"), values.getAsInteger("task_allday") == 1);
        }
    }

    /**
     * Writes task_dueday as a Julian day and task_dueminute as the minute of the day. Undated
     * tasks get Integer.MAX_VALUE and 0. All-day values are read in UTC. Timed ones are read in
     * the current default zone, and their minute may be replaced by one taken from the
     * description.
     */
    private void addLocalDueValuesToTask(ContentValues values, long dueDate, boolean allDay) {
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }
        if (mUtcCalendar == null) {
            mUtcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        }

        if (dueDate == Long.MAX_VALUE) {
            values.put("task_dueday", Integer.MAX_VALUE);
            values.put("task_dueminute", 0);
        } else if (allDay) {
            mUtcCalendar.setTimeInMillis(dueDate);
            values.put("task_dueday", SharedDateTimeUtil.getJulianDay(mUtcCalendar));
            values.put("task_dueminute", mUtcCalendar.get(Calendar.HOUR_OF_DAY) * 60 + mUtcCalendar.get(Calendar.MINUTE));
        } else {
            mCalendar.setTimeInMillis(dueDate);
            // Setting the zone after the instant keeps the instant and recomputes the fields in
            // the current default zone, so a zone change since the calendar was created takes
            // effect.
            mCalendar.setTimeZone(TimeZone.getDefault());
            int minutes = mCalendar.get(Calendar.HOUR_OF_DAY) * 60 + mCalendar.get(Calendar.MINUTE);
            int minutesDescription = EventUtil.getTaskStartMinutesFromDescription((String) values.get("task_description"), minutes);
            boolean minutesChanged = minutes != minutesDescription;
            values.put("task_dueminute", minutesDescription);

            // When dueDate is midnight by EventUtil.isMidnight and the description gives another
            // minute, the day comes from dueDate plus that minute minus the zone offset. With an
            // offset of +2 h and minute 600, the shift is 36 000 000 − 7 200 000 = 28 800 000 ms.
            if (EventUtil.isMidnight(dueDate) && minutesChanged) {
                int offset = TimeZone.getDefault().getOffset(dueDate);
                long timeMillis = minutesDescription * 60 * 1000L - offset;
                // Exactly one day is cut back to 0. With an offset of −2 h and minute 1320, 79 200
                // 000 + 7 200 000 = 86 400 000 becomes 0.
                if (timeMillis == 24 * 60 * 60 * 1000) {
                    timeMillis = 0;
                }
                if (offset > 0 && timeMillis < -24 * 60 * 60 * 1000) {
                    timeMillis += 24 * 60 * 60 * 1000;
                }

                mCalendar.setTimeInMillis(dueDate + timeMillis);
                values.put("task_dueday", SharedDateTimeUtil.getJulianDay(mCalendar));
            } else {
                values.put("task_dueday", SharedDateTimeUtil.getJulianDay(mCalendar));
            }
        }
    }

    /**
     * Finds the reminder's owner and computes its alarm. For a task reminder the due date and
     * all-day flag come from the task row; a missing task throws IllegalStateException.
     * reminder_minutes and reminder_snoozed_minutes must be in values, and birthday reminders also
     * need reminder_status. A missing birthday leaves values unchanged.
     */
    private void addLocalAlarmValuesToReminder(SQLiteDatabase db, ContentValues values) {
        if (values.containsKey("task_id")) {
            Cursor cursor = db.query("tasks", null, "task_id = ?", new String[]{values.getAsString("task_id")}, null, null, null);

            if (cursor.moveToFirst()) {
                long dueDate = cursor.getLong(cursor.getColumnIndex("task_duedate"));
                boolean allDay = cursor.getLong(cursor.getColumnIndex("task_allday")) == 1;
                int minutes = values.getAsInteger("reminder_minutes");
                int snoozedMinutes = values.getAsInteger("reminder_snoozed_minutes");
                addLocalAlarmValuesToReminder(values, dueDate, allDay, minutes, snoozedMinutes);
            } else {
                cursor.close();
                throw new IllegalStateException("Does not exist");
            }
            cursor.close();
        } else if (values.containsKey("birthday_id")) {
            Cursor cursor = db.query("birthdays", null, "birthday_id = ?", new String[]{values.getAsString("birthday_id")}, null, null, null);

            if (cursor.moveToFirst()) {
                int minutes = values.getAsInteger("reminder_minutes");
                int status = values.getAsInteger("reminder_status");
                int snoozedMinutes = values.getAsInteger("reminder_snoozed_minutes");
                Calendar cal = Calendar.getInstance();
                long currentTime = cal.getTimeInMillis();
                // Midnight of this year's birthday in the default zone; the stored month goes
                // straight into Calendar, so it follows Calendar's 0-based months.
                cal.set(cal.get(Calendar.YEAR), cursor.getInt(cursor.getColumnIndex("birthday_month")), cursor.getInt(cursor.getColumnIndex("birthday_day_of_month")), 0, 0, 0);
                cal.set(Calendar.MILLISECOND, 0);
                // Adding the zone offset turns local midnight into the UTC instant with the same
                // wall-clock date, as the all-day branch below expects. In UTC+2, 22:00 UTC on the
                // previous day becomes 00:00 UTC on the birthday.
                long alarmTime = cal.getTimeInMillis() + cal.getTimeZone().getOffset(cal.getTimeInMillis());
                cal.add(Calendar.MINUTE, -minutes);
                // If this year's alarm moment has passed and the reminder is neither done nor
                // snoozed, the minutes are added back to return to midnight and the date moves one
                // year ahead.
                if (currentTime > cal.getTimeInMillis() && status == 0 && snoozedMinutes == 0) {
                    cal.add(Calendar.MINUTE, minutes);
                    cal.add(Calendar.YEAR, 1);
                    alarmTime = cal.getTimeInMillis() + cal.getTimeZone().getOffset(cal.getTimeInMillis());
                }

                addLocalAlarmValuesToReminder(values, alarmTime, true, minutes, snoozedMinutes);
            }
            cursor.close();
        }
    }

    /**
     * For all-day dues, the date is read in UTC and local midnight of that date is used; timed
     * dues use the instant itself. Reminder minutes are subtracted, snoozed minutes added, and
     * seconds cut off: due 10:00, 30 minutes, 10 snoozed gives 09:40. Status is reset to 0 only
     * for a future alarm; a past one keeps whatever status values holds.
     */
    private void addLocalAlarmValuesToReminder(ContentValues values, long dueMillis, boolean dueAllDay, int minutes, int minutesSnoozed) {
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        } else {
            // Resetting the zone picks up any change to the default zone since the calendar was
            // created.
            mCalendar.setTimeZone(TimeZone.getDefault());
        }
        if (mUtcCalendar == null) {
            mUtcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        }

        if (dueAllDay) {
            mUtcCalendar.setTimeInMillis(dueMillis);
            mCalendar.set(mUtcCalendar.get(Calendar.YEAR), mUtcCalendar.get(Calendar.MONTH), mUtcCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        } else {
            mCalendar.setTimeInMillis(dueMillis);
        }

        mCalendar.add(Calendar.MINUTE, -minutes + minutesSnoozed);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);

        long alarmTime = mCalendar.getTimeInMillis();
        values.put("reminder_alarm_time", mCalendar.getTimeInMillis());
        if (alarmTime > System.currentTimeMillis()) {
            values.put("reminder_status", 0);
        }
    }

}
