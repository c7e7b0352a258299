/*
 * Maps one task row of the app's tasks provider to and from a BaseItem. fromCursor reads the row
 * by TasksContract column index and toValues builds the values to write back. The save, delete,
 * trash, status and expand-state methods send those values, or special provider URIs, through
 * CalendarOperation, CalendarQueryHandler or the content resolver. Insert versus update is chosen
 * from itemId and modifyId, and assignNewId puts the id on the object before anything is written.
 * moveOverdueToToday shows an overdue open task on today while keeping the replaced values, which
 * toValues, the restore method and parcelling still respect. Subtasks, attachments and categories
 * load lazily into fields that cache them.
 */
package com.welmerel.bizcal.data.model.tasks;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.Category;
import com.welmerel.bizcal.data.model.LinkedContact;
import com.welmerel.bizcal.data.model.attachments.Attachment;
import com.welmerel.bizcal.data.ops.CalendarOperation;
import com.welmerel.bizcal.data.ops.CalendarQueryHandler;
import com.welmerel.bizcal.data.ops.ItemContentLoaderHelper;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.NotificationChannelUtil;
import com.welmerel.bizcal.util.SharedColorUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

/**
 * A task of the app's own tasks provider (TasksContract.Tasks). A task has a single due instant
 * (task_duedate, Long.MAX_VALUE = no due date) and no duration, so begin, end, dtstart and dtend all
 * hold the due instant. All-day due dates are UTC midnights. Root tasks store '' as parent id in the
 * database and null in this object.
 */
public class Task extends BaseItem {

    /** No due date: task_duedate holds this value. */
    public static final long NO_DUE_DATE = Long.MAX_VALUE;

    /**
     * Root versus subtask decides behaviour elsewhere: only root tasks store an rrule, delete
     * their subtasks with them and pass a new status to loaded subtasks.
     */
    private String parentTaskId;
    /**
     * -1 until read from a cursor or set; written as task_position.
     */
    private int position = -1;
    /**
     * Completed flag; stored as task_status 1 when true.
     */
    private boolean status;
    private int priority;
    private boolean trashed;
    private boolean useCompletionDate;
    /**
     * Set from the provider's subtask count; getSubTasks(Context) only queries when this is true.
     */
    private boolean hasSubTasks;
    /**
     * Defaults to true, and a null expand column also reads as true.
     */
    private boolean subTasksExpanded = true;
    private boolean extraSubtask;
    /**
     * Split off the description on read and put back into it by toValues.
     */
    private String emoticon;
    /**
     * The sync_external_id column for stored tasks, or the google_id column for a BizTasks task.
     */
    private String foreignId;
    private String etag;
    private String statusDetailed;
    private String sensitivity;
    private String assignedTo;
    private String owner;
    /**
     * 0 while the task is open. toValues sets it to the current time when the task is completed
     * without one.
     */
    private long completedDateTime;
    private long startDateTime;
    private String linkedResourceName;
    private String linkedResourceUrl;
    private String calDavUid;
    private String calDavRelatedTo;
    private int calDavPercentageComplete;
    private int calDavPriority;

    /**
     * True while the changes of moveOverdueToToday are in effect; the fields below hold what the
     * move replaced.
     */
    private boolean movedToToday;
    /**
     * Written on every call of moveOverdueToToday, whether the task moves or not; fromCursor
     * resets it to 0.
     */
    private long beginBeforeMoveToToday;
    /**
     * While the task is moved, toValues stores this instead of allDay, so the forced all-day flag
     * of the today view never reaches the database.
     */
    private boolean allDayBeforeMoveToToday;
    private int startDayBeforeMoveToToday;
    private int startMinuteBeforeMoveToToday;
    private long endBeforeMoveToToday;
    private int endDayBeforeMoveToToday;
    private int endMinuteBeforeMoveToToday;

    /**
     * Null means not loaded yet; getSubTasks(Context) fills it once.
     */
    private ArrayList<Task> subTasks;
    private ArrayList<Attachment> attachments;
    /**
     * Set after the first load with a context, so later calls of getAttachments(Context) return
     * the cached list without a query.
     */
    private boolean attachmentsLoaded;

    public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel in) {
            return new Task(in);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };

    /**
     * A new task has no due date, since all four times hold NO_DUE_DATE. It uses the default time
     * zone and can be modified.
     */
    public Task() {
        super();
        timeZone = TimeZone.getDefault().getID();
        dtstart = NO_DUE_DATE;
        dtend = NO_DUE_DATE;
        begin = NO_DUE_DATE;
        end = NO_DUE_DATE;
        canModify = true;
    }

    /*
     * ---------------- reading ----------------
     */

    /**
     * Reads the current row of a cursor over TasksContract.Tasks (or TasksContract.Reminders, whose
     * rows start with the same columns at the same positions).
     */
    public Task fromCursor(Cursor cursor, Context context) {
        // A cursor with no rows gives null and leaves this object unchanged; otherwise the cursor
        // must already be on a row.
        if (cursor.getCount() == 0) {
            return null; // no such task: TaskLoaderHelper.loadTask's callers check for null
        }
        // Without a context the theme counts as light and list colours are not darkened.
        boolean isLightTheme = context == null || !ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(context));
        boolean darkerCollectionColors = context != null && SettingsHelper.UiCalendarColors.getCalendarColorTheme(context);
        // Resolves the theme, the colour setting and a Gson on each call. Code that reads many
        // rows can work these out once and call the five-argument form.
        return fromCursor(cursor, context, isLightTheme, darkerCollectionColors, Util.getSimpleGson());
    }

    public Task fromCursor(Cursor c, Context context, boolean isLightTheme, boolean darkerCollectionColors, Gson gson) {
        // The task id becomes both itemId and id_2, so a save of the read task updates its own
        // row.
        id_2 = c.getString(TasksContract.Tasks.Columns.TASK_ID.getIndex());
        itemId = id_2;
        collectionId = c.getString(TasksContract.Tasks.Columns.TASKLIST_ID.getIndex());
        parentTaskId = c.getString(TasksContract.Tasks.Columns.TASK_PARENT_ID.getIndex());
        if (TextUtils.isEmpty(parentTaskId)) {
            parentTaskId = null;
        }
        position = c.getInt(TasksContract.Tasks.Columns.TASK_POSITION.getIndex());

        // collection (task list)
        collectionName = c.getString(TasksContract.Tasks.Columns.TASKLIST_NAME.getIndex());
        // Example: 0xFF3366CC is negative and is kept or darkened. 0x003366CC, which is 3,368,652,
        // becomes -3,368,652, which is 0xFFCC9934.
        int listColor = c.getInt(TasksContract.Tasks.Columns.TASKLIST_COLOR.getIndex());
        // Same rule as for calendars and birthday types: negative (opaque ARGB) colours are kept
        // or darkened, non-negative values are negated.
        collectionColor = listColor < 0 ? (darkerCollectionColors ? SharedColorUtil.getDarkerCalendarColor(listColor) : listColor) : listColor * -1;
        collectionTimeZone = c.getString(TasksContract.Tasks.Columns.TASKLIST_TIMEZONE.getIndex());
        collectionRingtoneUri = c.getString(TasksContract.Tasks.Columns.TASKLIST_CUSTOM_RINGTONE.getIndex());
        collectionVisible = c.getInt(TasksContract.Tasks.Columns.TASKLIST_VISIBILITY.getIndex()) == 1;
        // A null favorite column reads as -1; otherwise the stored value is used.
        collectionFavorite = c.isNull(TasksContract.Tasks.Columns.TASKLIST_FAVORITE.getIndex()) ? -1 : c.getInt(TasksContract.Tasks.Columns.TASKLIST_FAVORITE.getIndex());
        collectionIsPrimary = c.getInt(TasksContract.Tasks.Columns.TASKLIST_IS_PRIMARY.getIndex()) == 1;
        collectionAccessLevel = c.getInt(TasksContract.Tasks.Columns.TASKLIST_ACCESS_LEVEL.getIndex());
        accountName = c.getString(TasksContract.Tasks.Columns.TASKLIST_ACCOUNT_NAME.getIndex());
        accountType = c.getString(TasksContract.Tasks.Columns.TASKLIST_ACCOUNT_TYPE.getIndex());

        title = c.getString(TasksContract.Tasks.Columns.TASK_TITLE.getIndex());
        if (title == null) {
            title = "";
        }
        int taskColor = c.getInt(TasksContract.Tasks.Columns.TASK_COLOR.getIndex());
        // task_color 0 means "use the list colour", and toValues writes 0 back whenever color
        // equals collectionColor.
        color = taskColor == 0 ? collectionColor : taskColor;
        // A colour with alpha below 255 is made opaque, e.g. 0x80FF0000 becomes 0xFFFF0000.
        if (Color.alpha(color) < 255) {
            color = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
        }
        // The text colours are worked out only after color is final, using the theme that was
        // passed in.
        computeTextColorOnColoredBgIsWhite();
        computeTextColorOnBlankBg(isLightTheme);

        location = c.getString(TasksContract.Tasks.Columns.TASK_LOCATION.getIndex());
        description = c.getString(TasksContract.Tasks.Columns.TASK_DESCRIPTION.getIndex());
        emoticon = null;
        // Only a non-empty description is searched. When an emoticon is found it is taken out of
        // the description, trimmed, and kept separately for toValues to put back.
        if (!TextUtils.isEmpty(description)) {
            emoticon = EventUtil.getEmoticonFromDescription(description);
            if (emoticon != null) {
                description = EventUtil.getDescriptionWithoutEmoticon(description).trim();
            }
        }
        // An empty rrule becomes null, so null alone means the task does not repeat.
        rrule = c.getString(TasksContract.Tasks.Columns.TASK_RRULE.getIndex());
        if (TextUtils.isEmpty(rrule)) {
            rrule = null;
        }
        linkedContact = Util.parseLinkedContact(gson, c.getString(TasksContract.Tasks.Columns.TASK_LINKEDCONTACT.getIndex()));

        // A null time zone falls back to the device's default zone.
        timeZone = c.getString(TasksContract.Tasks.Columns.TASK_TIMEZONE.getIndex());
        if (timeZone == null) {
            timeZone = TimeZone.getDefault().getID();
        }
        allDay = c.getInt(TasksContract.Tasks.Columns.TASK_ALLDAY.getIndex()) == 1;
        // The single due instant fills dtstart, dtend, begin, end and both fake times. fakeTimes
        // is cleared.
        dtstart = c.getLong(TasksContract.Tasks.Columns.TASK_DUEDATE.getIndex());
        dtend = dtstart;
        begin = dtstart;
        end = dtstart;
        fakeBegin = begin;
        fakeEnd = end;
        fakeTimes = false;
        // The provider keeps the local due day and minute in step with the due instant.
        startDay = c.getInt(TasksContract.Tasks.Columns.TASK_DUEDAY.getIndex());
        startMinute = c.getInt(TasksContract.Tasks.Columns.TASK_DUEMINUTE.getIndex());
        endDay = startDay;
        endMinute = startMinute;
        // A task is never a multi-day duplicate; its original begin, day and minute equal the due
        // values.
        multiDayDuplicate = false;
        multiDayOriginalBegin = begin;
        multiDayOriginalStartDay = startDay;
        multiDayOriginalStartMinute = startMinute;

        status = c.getInt(TasksContract.Tasks.Columns.TASK_STATUS.getIndex()) == 1;
        priority = c.getInt(TasksContract.Tasks.Columns.TASK_PRIORITY.getIndex());
        useCompletionDate = c.getInt(TasksContract.Tasks.Columns.TASK_REPEAT_USE_COMPLETION_TIME.getIndex()) == 1;
        trashed = c.getInt(TasksContract.Tasks.Columns.TASK_TRASHED.getIndex()) == 1;
        // Any count of 1 or more means true.
        hasReminders = c.getInt(TasksContract.Tasks.Columns.TASK_HAS_REMINDERS.getIndex()) >= 1;
        hasSubTasks = c.getInt(TasksContract.Tasks.Columns.TASK_HAS_SUBTASKS.getIndex()) >= 1;
        subTasksExpanded = c.isNull(TasksContract.Tasks.Columns.TASK_IS_EXPANDED.getIndex()) || c.getInt(TasksContract.Tasks.Columns.TASK_IS_EXPANDED.getIndex()) == 1;
        // etag, assignedTo, owner, startDateTime, sensitivity, the CalDAV fields and foreignId are
        // read here but not written by toValues.
        etag = c.getString(TasksContract.Tasks.Columns.TASK_ETAG.getIndex());
        assignedTo = c.getString(TasksContract.Tasks.Columns.TASK_ASSIGNED_TO.getIndex());
        completedDateTime = c.getLong(TasksContract.Tasks.Columns.TASK_COMPLETED_DATE_TIME.getIndex());
        owner = c.getString(TasksContract.Tasks.Columns.TASK_OWNER.getIndex());
        startDateTime = c.getLong(TasksContract.Tasks.Columns.TASK_START_DATE_TIME.getIndex());
        statusDetailed = c.getString(TasksContract.Tasks.Columns.TASK_STATUS_DETAILED.getIndex());
        sensitivity = c.getString(TasksContract.Tasks.Columns.TASK_SENSITIVITY.getIndex());
        linkedResourceName = c.getString(TasksContract.Tasks.Columns.TASK_LINKED_RESOURCE_NAME.getIndex());
        linkedResourceUrl = c.getString(TasksContract.Tasks.Columns.TASK_LINKED_RESOURCE_URL.getIndex());
        calDavUid = c.getString(TasksContract.Tasks.Columns.TASK_CAL_DAV_UID.getIndex());
        calDavRelatedTo = c.getString(TasksContract.Tasks.Columns.TASK_CAL_DAV_RELATED_TO.getIndex());
        calDavPercentageComplete = c.getInt(TasksContract.Tasks.Columns.TASK_CAL_DAV_PERCENTAGE_COMPLETE.getIndex());
        calDavPriority = c.getInt(TasksContract.Tasks.Columns.TASK_CAL_DAV_PRIORITY.getIndex());
        foreignId = c.getString(TasksContract.Tasks.Columns.TASKS_SYNC_EXTERNAL_ID.getIndex());

        // Lists with contributor access or more (700 = owner for local lists) can be changed.
        canModify = collectionAccessLevel >= CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR || collectionAccessLevel == 0;
        // Task items never get invite or respond rights.
        canInvite = false;
        canRespond = false;

        // A freshly read task is not moved to today, even if this object was moved before.
        movedToToday = false;
        beginBeforeMoveToToday = 0;
        return this;
    }

    /**
     * Reads a task of the former BizTasks app (BizTasksTables.TASKS_CONTENT_URI). The task is not
     * stored here; the caller sets its list and saves it.
     */
    public Task fromBizTaskCursor(Cursor c, Context context) {
        // A random id goes into id_2 while itemId stays null. Saving therefore inserts, and
        // assignNewId keeps this id when no other is given.
        id_2 = UUID.randomUUID().toString();
        itemId = null;
        foreignId = getString(c, "google_id");
        title = getString(c, "title");
        if (title == null) {
            title = "";
        }
        description = getString(c, "notes");
        location = getString(c, "location");
        rrule = getString(c, "rrule");
        if (TextUtils.isEmpty(rrule)) {
            rrule = null;
        }
        priority = getInt(c, "priority");
        status = getInt(c, "completed") == 1;
        hasReminders = getInt(c, "has_reminders") == 1;
        int idx = c.getColumnIndex("due");
        // A missing, null, zero or negative due value means no due date, e.g. due 0 gives
        // NO_DUE_DATE. A task without a due date is always all-day.
        dtstart = idx == -1 || c.isNull(idx) || c.getLong(idx) <= 0 ? NO_DUE_DATE : c.getLong(idx);
        allDay = getInt(c, "allday") == 1 || dtstart == NO_DUE_DATE;
        dtend = dtstart;
        begin = dtstart;
        end = dtstart;
        timeZone = TimeZone.getDefault().getID();
        return this;
    }

    /**
     * A missing column reads as null here, and as 0 in getInt below.
     */
    private static String getString(Cursor c, String column) {
        int idx = c.getColumnIndex(column);
        return idx == -1 ? null : c.getString(idx);
    }

    private static int getInt(Cursor c, String column) {
        int idx = c.getColumnIndex(column);
        return idx == -1 ? 0 : c.getInt(idx);
    }

    /**
     * Fills the task from plain values (e.g. a task sent by the watch). A null itemId makes a new
     * task on save.
     */
    public Task fromData(String itemId, String collectionId, String parentTaskId, String title, int color, int collectionColor,
                         long begin, boolean allDay, String timeZone, String location, String description, String rrule,
                         boolean status, int priority, boolean hasSubTasks) {
        // itemId and id_2 share one value. A null itemId leaves both null, so a save draws a new
        // UUID.
        this.itemId = itemId;
        this.id_2 = itemId;
        this.collectionId = collectionId;
        this.parentTaskId = TextUtils.isEmpty(parentTaskId) ? null : parentTaskId;
        this.title = title != null ? title : "";
        this.collectionColor = collectionColor;
        this.color = color;
        this.dtstart = begin;
        this.dtend = begin;
        this.begin = begin;
        this.end = begin;
        this.allDay = allDay;
        this.timeZone = timeZone != null ? timeZone : TimeZone.getDefault().getID();
        this.location = location;
        this.description = description;
        this.rrule = TextUtils.isEmpty(rrule) ? null : rrule;
        this.status = status;
        this.priority = priority;
        this.hasSubTasks = hasSubTasks;
        // Only the text colour on a coloured background is computed here.
        computeTextColorOnColoredBgIsWhite();
        return this;
    }

    /*
     * ---------------- writing ----------------
     */

    /**
     * Values of the tasks table for this task. Local due values (task_dueday/minute) and the
     * has-reminders/has-subtasks flags are added by the provider.
     */
    public ContentValues toValues(Context context) {
        ContentValues values = new ContentValues();
        // getId() first: a copy (e.g. the next occurrence of a repeating task) gets a new id by setId.
        values.put("task_id", id_2 != null ? id_2 : itemId);
        values.put("tasklist_id", collectionId);
        // Root tasks are written with '' as parent id.
        values.put("task_parent_id", parentTaskId != null ? parentTaskId : "");
        values.put("task_position", position);
        values.put("task_title", title != null ? title : "");
        // The list colour is stored as 0 so the task follows later changes of its list.
        values.put("task_color", color == collectionColor ? 0 : color);
        // While the task is moved, the original all-day flag is stored. task_duedate uses dtstart,
        // which the move does not change, so the stored due date stays the original as well.
        boolean storedAllDay = movedToToday ? allDayBeforeMoveToToday : allDay;
        values.put("task_duedate", dtstart);
        values.put("task_allday", storedAllDay ? 1 : 0);
        // A null time zone is stored as the device's default zone.
        values.put("task_timezone", timeZone != null ? timeZone : TimeZone.getDefault().getID());
        values.put("task_location", location != null ? location : "");
        String storedDescription = description != null ? description : "";
        if (emoticon != null) {
            // The emoticon is put back into the description text that is stored; without an
            // emoticon the description is stored as it is.
            storedDescription = EventUtil.emoticonLinkedContactAttachmentEventCancelledColorTaskPriorityToDescription(
                    storedDescription, emoticon, null, null, false, false, false, false, this);
        }
        values.put("task_description", storedDescription);
        // Subtasks never repeat (check constraint of the tasks table).
        values.put("task_rrule", parentTaskId == null ? rrule : null);
        // No linked contact is stored as '', not as null.
        values.put("task_linkedcontact", linkedContact != null ? Util.getSimpleGson().toJson(linkedContact) : "");
        values.put("task_status", status ? 1 : 0);
        // Example: completed gives "completed". Open with "inProgress" keeps "inProgress". Open
        // with "completed" or null gives "notStarted".
        values.put("task_status_detailed", status ? "completed" : (statusDetailed != null && !"completed".equals(statusDetailed) ? statusDetailed : "notStarted"));
        values.put("task_priority", priority);
        values.put("task_repeat_use_completion_time", useCompletionDate ? 1 : 0);
        values.put("task_trashed", trashed ? 1 : 0);
        values.put("task_is_expanded", subTasksExpanded ? 1 : 0);
        // This changes the object itself: the completion time is stamped once when completed and
        // cleared when open.
        if (status && completedDateTime == 0) {
            completedDateTime = System.currentTimeMillis();
        } else if (!status) {
            completedDateTime = 0;
        }
        values.put("task_completed_date_time", completedDateTime);
        // The linked resource strings are written as they are, null included.
        values.put("task_linked_resource_name", linkedResourceName);
        values.put("task_linked_resource_url", linkedResourceUrl);
        return values;
    }

    /** Same as toValues(Context); the values need no context. */
    public ContentValues toValues() {
        // The cast selects the Context overload, whose body does not use its argument.
        return toValues((Context) null);
    }

    @Override
    public void save(Context context, int accessLevel, String newItemId) {
        // The operation passed on is null when the task has no list.
        new CalendarQueryHandler(context).startOperation(getSaveContentProviderOperations(accessLevel, context, newItemId));
    }

    @Override
    public void save(Context context, int accessLevel, String newItemId, boolean sendUpdate) {
        // setNotifyChange is only called when there is an operation.
        CalendarOperation operation = getSaveContentProviderOperations(accessLevel, context, newItemId);
        if (operation != null) {
            operation.setNotifyChange(sendUpdate);
        }
        new CalendarQueryHandler(context).startOperation(operation);
    }

    /**
     * modifyId -1 or a task without id inserts a new task (with newItemId as id when given), every
     * other value updates the stored task. The id is set on this object at once, so reminders can
     * be saved for it right after.
     */
    @Override
    public CalendarOperation getSaveContentProviderOperations(int modifyId, Context context, String newItemId) {
        // A task without a list yields no operation.
        if (collectionId == null) {
            return null;
        }
        // Inserts when there is no id yet or modifyId is -1. The id is assigned before toValues
        // runs, so task_id holds it. With modifyId -1, an existing itemId and no newItemId, a new
        // UUID is drawn, so the insert writes a separate row.
        if (itemId == null || modifyId == -1) {
            assignNewId(newItemId);
            ContentValues values = toValues(context);
            return new CalendarOperation(this, 2,
                    ContentProviderOperation.newInsert(TasksContract.Tasks.CONTENT_URI).withValues(values).build());
        }

        // The update URI appends the task id as one path segment to the tasks content URI.
        Uri uri = TasksContract.Tasks.CONTENT_URI.buildUpon().appendPath(itemId).build();
        return new CalendarOperation(this, 3,
                ContentProviderOperation.newUpdate(uri).withValues(toValues(context)).build());
    }

    private void assignNewId(String newItemId) {
        // newItemId wins. Without it, id_2 is kept when itemId is null (as fromBizTaskCursor
        // leaves it); otherwise a random UUID is drawn.
        String newId = newItemId;
        if (newId == null) {
            newId = itemId == null && id_2 != null ? id_2 : UUID.randomUUID().toString();
        }
        itemId = newId;
        id_2 = newId;
    }

    /**
     * Same insert-or-update choice as getSaveContentProviderOperations, done on the calling thread.
     */
    public void saveBlocking(Context context, int modifyId, String newItemId, boolean notifyChange) {
        // Without a context or a list nothing is written.
        if (context == null || collectionId == null) {
            return;
        }
        if (itemId == null || modifyId == -1) {
            assignNewId(newItemId);
            context.getContentResolver().insert(TasksContract.Tasks.CONTENT_URI, toValues(context));
        } else {
            Uri uri = TasksContract.Tasks.CONTENT_URI.buildUpon().appendPath(itemId).build();
            // notifyChange false is passed on only for updates, as the query parameter
            // notify_change=false; inserts always use the plain URI.
            if (!notifyChange) {
                uri = uri.buildUpon().appendQueryParameter("notify_change", "false").build();
            }
            context.getContentResolver().update(uri, toValues(context), null, null);
        }
    }

    @Override
    public void delete(Context context, int accessLevel) {
        new CalendarQueryHandler(context).startOperation(getDeleteContentProviderOperation(accessLevel, context));
    }

    /**
     * Deletes the task; its subtasks go with it (secondary operation).
     */
    @Override
    public CalendarOperation getDeleteContentProviderOperation(int accessLevel, Context context) {
        // A task that was never stored yields no operation.
        if (itemId == null) {
            return null;
        }
        Uri uri = TasksContract.Tasks.CONTENT_URI.buildUpon().appendPath(itemId).build();
        CalendarOperation operation = new CalendarOperation(this, 4, ContentProviderOperation.newDelete(uri).build());
        // Only a root task adds a second delete of every row whose task_parent_id is this id; a
        // subtask deletes just its own row.
        if (parentTaskId == null) {
            operation.setSecondaryOperation(new CalendarOperation(this, 4,
                    ContentProviderOperation.newDelete(TasksContract.Tasks.CONTENT_URI)
                            .withSelection("task_parent_id = ?", new String[]{itemId}).build()));
        }
        return operation;
    }

    /**
     * Moves the task (and, for a top-level task, its subtasks) to the trash or back, through the
     * provider's trash operation.
     */
    public CalendarOperation getTrashContentProviderOperation(Context context, boolean trash) {
        // Falls back to id_2 when itemId is not set.
        String id = itemId != null ? itemId : id_2;
        if (id == null) {
            return null;
        }
        // The local flag changes as soon as the operation is built, before the provider runs it.
        trashed = trash;
        // The trash URI, built from list, id, parent and direction, says what to do, so empty
        // values are sent.
        return new CalendarOperation(this, 3, ContentProviderOperation
                .newUpdate(TasksContract.Tasks.getTrashUri(collectionId, id, parentTaskId, trash))
                .withValues(new ContentValues()).build());
    }

    /**
     * Stores the status through the provider's check operation, which also updates the subtasks
     * (or the parent) and creates the next occurrence of a repeating task.
     */
    public static void saveStatus(Context context, String taskId, String parentTaskId, boolean checked) {
        // Runs the update on the calling thread; nothing happens without a context or a task id.
        if (context == null || taskId == null) {
            return;
        }
        // Empty values are sent, because the check URI itself names the task, the parent and the
        // new state.
        context.getContentResolver().update(TasksContract.Tasks.getCheckUri(taskId, parentTaskId, checked), new ContentValues(), null, null);
    }

    public void saveStatus(Context context) {
        // Writes the status the object already holds, on a worker thread.
        saveStatus(context, status);
    }

    public void saveStatus(Context context, boolean checked) {
        // Runs on a worker thread by default.
        saveStatus(context, checked, false);
    }

    /**
     * @param onCallingThread true: the provider is called before this returns; false: on a worker thread
     */
    public void saveStatus(Context context, boolean checked, boolean onCallingThread) {
        // The object and, for a root task, its loaded subtasks get the new status at once, before
        // the provider is called. Subtasks that are not loaded are not changed here.
        status = checked;
        if (subTasks != null && parentTaskId == null) {
            for (Task subTask : subTasks) {
                subTask.setStatus(checked);
            }
        }
        // The call uses the application context when there is one, plus copies of id and parent
        // taken now. Later changes to this object do not change what the worker thread writes.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final String id = itemId != null ? itemId : id_2;
        final String parent = parentTaskId;
        if (onCallingThread) {
            saveStatus(appContext, id, parent, checked);
        } else {
            new Thread(() -> saveStatus(appContext, id, parent, checked)).start();
        }
    }

    /**
     * Stores whether the subtasks are shown; no sync change is recorded for it.
     */
    public void saveExpandState(Context context) {
        // Falls back to id_2; without a context or an id nothing is written.
        final String id = itemId != null ? itemId : id_2;
        if (context == null || id == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The flag is read now, before the thread starts, so the state at call time is what gets
        // written.
        final boolean expanded = subTasksExpanded;
        new Thread(() -> appContext.getContentResolver().update(TasksContract.Tasks.getExpandStateUri(id, expanded), new ContentValues(), null, null)).start();
    }

    /*
     * ---------------- overdue tasks ----------------
     */

    /**
     * Shows an overdue open task on today (as an all-day item) and keeps its values, which
     * restoreValuesBeforeMoveToToday puts back. The begin seen before is recorded in every case,
     * so getBeginBeforeMoveToToday() != 0 tells that this ran.
     */
    public void moveOverdueToToday() {
        // The current instant and today's Julian day come from the same Calendar, before it is set
        // to midnight.
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        int todayJulian = SharedDateTimeUtil.getJulianDay(calendar);
        SharedDateTimeUtil.setToMidnight(calendar);
        // Adding the zone offset turns local midnight into UTC midnight of the local date. In
        // UTC+2, local midnight is 22:00 UTC of the day before, and adding 2 hours gives 00:00 UTC
        // of today.
        long todayMillis = calendar.getTimeInMillis() + calendar.getTimeZone().getOffset(calendar.getTimeInMillis());
        moveOverdueToToday(todayMillis, todayJulian, now);
    }

    /**
     * @param todayMillis UTC midnight of today's local date
     * @param todayJulian Julian day of today
     * @param now current time
     */
    public void moveOverdueToToday(long todayMillis, int todayJulian, long now) {
        // A second call while moved does nothing, so the saved originals are not overwritten with
        // today's values.
        if (movedToToday) {
            return;
        }
        beginBeforeMoveToToday = begin;
        allDayBeforeMoveToToday = allDay;
        // Left as it is when completed, without a due date, due today or later, or due after now.
        // Example: an open task due yesterday at 09:00 moves; one due today at 08:00 does not,
        // because startDay equals todayJulian.
        if (status || dtstart == NO_DUE_DATE || startDay >= todayJulian || begin > now) {
            return;
        }
        startDayBeforeMoveToToday = startDay;
        startMinuteBeforeMoveToToday = startMinute;
        endBeforeMoveToToday = end;
        endDayBeforeMoveToToday = endDay;
        endMinuteBeforeMoveToToday = endMinute;

        // dtstart is not changed, which is why toValues still stores the original due date.
        movedToToday = true;
        allDay = true;
        begin = todayMillis;
        end = todayMillis;
        fakeBegin = begin;
        fakeEnd = end;
        startDay = todayJulian;
        endDay = todayJulian;
        startMinute = 0;
        endMinute = 0;
        multiDayOriginalBegin = begin;
        multiDayOriginalStartDay = startDay;
        multiDayOriginalStartMinute = 0;
    }

    /**
     * Does nothing unless moved. It puts back every begin, end, day and minute the move saved, and
     * makes the fake and multi-day originals match them.
     */
    public void restoreValuesBeforeMoveToToday() {
        if (!movedToToday) {
            return;
        }
        movedToToday = false;
        allDay = allDayBeforeMoveToToday;
        begin = beginBeforeMoveToToday;
        end = endBeforeMoveToToday;
        fakeBegin = begin;
        fakeEnd = end;
        startDay = startDayBeforeMoveToToday;
        startMinute = startMinuteBeforeMoveToToday;
        endDay = endDayBeforeMoveToToday;
        endMinute = endMinuteBeforeMoveToToday;
        multiDayOriginalBegin = begin;
        multiDayOriginalStartDay = startDay;
        multiDayOriginalStartMinute = startMinute;
    }

    /** Same as restoreValuesBeforeMoveToToday. */
    public void moveBackToToday() {
        restoreValuesBeforeMoveToToday();
    }

    public boolean isMovedToToday() {
        return movedToToday;
    }

    public long getBeginBeforeMoveToToday() {
        return beginBeforeMoveToToday;
    }

    public boolean getAllDayBeforeMoveToToday() {
        return allDayBeforeMoveToToday;
    }

    /*
     * ---------------- related data ----------------
     */

    /** Subtasks as loaded or set before; null when none were loaded. */
    public ArrayList<Task> getSubTasks() {
        return subTasks;
    }

    /** Loads the subtasks on first use. */
    public ArrayList<Task> getSubTasks(Context context) {
        if (subTasks == null) {
            // With no subtasks flagged, or no id, an empty list is cached, and later calls do not
            // query either.
            subTasks = hasSubTasks && itemId != null ? ItemContentLoaderHelper.loadSubTasks(itemId, context) : new ArrayList<>();
        }
        return subTasks;
    }

    public void setSubTasks(ArrayList<Task> subTasks) {
        this.subTasks = subTasks;
    }

    /** Attachments as loaded or set before (may be null). */
    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    /** Attachments of the task, loaded on first use. */
    public ArrayList getAttachments(Context context) {
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        // Without a context the list is returned but not marked loaded, so a later call with a
        // context still loads. Loaded attachments are added after any that were set before.
        if (!attachmentsLoaded && itemId != null && context != null) {
            ArrayList<Attachment> loaded = ItemContentLoaderHelper.loadAttachmentsFromItemId(context, itemId, null, false);
            if (loaded != null) {
                attachments.addAll(loaded);
            }
            attachmentsLoaded = true;
        }
        return attachments;
    }

    public void setAttachments(ArrayList attachments) {
        this.attachments = attachments;
    }

    @Override
    public ArrayList getCategories(Context context) {
        // Only tasks of the MS or CalDAV sync have categories, loaded once and cached. All other
        // tasks get a new empty list on each call.
        if (isMsSyncTask() || isCalDavSyncTask()) {
            if (categories == null) {
                categories = ItemContentLoaderHelper.loadCategoriesForItem(context, itemId, true);
            }
            return categories;
        }
        return new ArrayList<Category>();
    }

    @Override
    public boolean hasEmailReminders() {
        // Tasks never have e-mail reminders.
        return false;
    }

    @Override
    public String getCustomNotificationChannelBaseId() {
        // The channel base id is built from the "tasklist" type, the account type and name, and
        // the list id.
        return NotificationChannelUtil.getChannelBaseId("tasklist", accountType, accountName, collectionId, null);
    }

    /*
     * ---------------- plain accessors ----------------
     */

    /** Account of the task's list; tasks are grouped by account name. */
    public String getAccountId() {
        return accountName;
    }

    public boolean hasDueDate() {
        // Only NO_DUE_DATE (Long.MAX_VALUE) means no due date; every other value counts, 0
        // included.
        return dtstart != NO_DUE_DATE;
    }

    public String getParentTaskId() {
        return parentTaskId;
    }

    public void setParentTaskId(String parentTaskId) {
        // '' becomes null, as on read.
        this.parentTaskId = TextUtils.isEmpty(parentTaskId) ? null : parentTaskId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isTrashed() {
        return trashed;
    }

    public void setTrashed(boolean trashed) {
        this.trashed = trashed;
    }

    public boolean isUseCompletionDate() {
        return useCompletionDate;
    }

    public void setUseCompletionDate(boolean useCompletionDate) {
        this.useCompletionDate = useCompletionDate;
    }

    public boolean isHasSubTasks() {
        return hasSubTasks;
    }

    public void setHasSubTasks(boolean hasSubTasks) {
        this.hasSubTasks = hasSubTasks;
    }

    public boolean isSubTasksExpanded() {
        return subTasksExpanded;
    }

    public void setIsSubTasksExpanded(boolean expanded) {
        this.subTasksExpanded = expanded;
    }

    public boolean isExtraSubtask() {
        return extraSubtask;
    }

    public void setExtraSubtask(boolean extraSubtask) {
        this.extraSubtask = extraSubtask;
    }

    public String getEmoticon() {
        return emoticon;
    }

    public void setEmoticon(String emoticon) {
        this.emoticon = emoticon;
    }

    /** Id of the task at the sync service (sync_external_id), or of the BizTasks task it came from. */
    public String getForeignId() {
        return foreignId;
    }

    public String getEtag() {
        return etag;
    }

    public String getStatusDetailed() {
        return statusDetailed;
    }

    public String getSensitivity() {
        return sensitivity;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public String getOwner() {
        return owner;
    }

    public long getCompletedDateTime() {
        return completedDateTime;
    }

    public long getStartDateTime() {
        return startDateTime;
    }

    public String getLinkedResourceName() {
        return linkedResourceName;
    }

    public void setLinkedResourceName(String linkedResourceName) {
        this.linkedResourceName = linkedResourceName;
    }

    public String getLinkedResourceUrl() {
        return linkedResourceUrl;
    }

    public void setLinkedResourceUrl(String linkedResourceUrl) {
        this.linkedResourceUrl = linkedResourceUrl;
    }

    public String getCalDavUid() {
        return calDavUid;
    }

    public String getCalDavRelatedTo() {
        return calDavRelatedTo;
    }

    public int getCalDavPercentageComplete() {
        return calDavPercentageComplete;
    }

    public int getCalDavPriority() {
        return calDavPriority;
    }

    @Override
    public Task createPartialCopy() {
        // The copy also takes the parent, the status and the move-to-today flag, saved begin and
        // saved all-day value. Saving the copy of a moved task therefore still writes the original
        // all-day flag.
        Task copy = (Task) super.createPartialCopy();
        copy.parentTaskId = parentTaskId;
        copy.status = status;
        copy.movedToToday = movedToToday;
        copy.beginBeforeMoveToToday = beginBeforeMoveToToday;
        copy.allDayBeforeMoveToToday = allDayBeforeMoveToToday;
        return copy;
    }

    /*
     * ---------------- parcel ----------------
     */

    protected Task(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them, ending with the four
        // lists. A new field has to go into the same place in both.
        super(in);
        parentTaskId = in.readString();
        position = in.readInt();
        status = in.readByte() != 0;
        priority = in.readInt();
        trashed = in.readByte() != 0;
        useCompletionDate = in.readByte() != 0;
        hasSubTasks = in.readByte() != 0;
        subTasksExpanded = in.readByte() != 0;
        extraSubtask = in.readByte() != 0;
        emoticon = in.readString();
        foreignId = in.readString();
        etag = in.readString();
        statusDetailed = in.readString();
        sensitivity = in.readString();
        assignedTo = in.readString();
        owner = in.readString();
        completedDateTime = in.readLong();
        startDateTime = in.readLong();
        linkedResourceName = in.readString();
        linkedResourceUrl = in.readString();
        calDavUid = in.readString();
        calDavRelatedTo = in.readString();
        calDavPercentageComplete = in.readInt();
        calDavPriority = in.readInt();
        movedToToday = in.readByte() != 0;
        beginBeforeMoveToToday = in.readLong();
        allDayBeforeMoveToToday = in.readByte() != 0;
        startDayBeforeMoveToToday = in.readInt();
        startMinuteBeforeMoveToToday = in.readInt();
        endBeforeMoveToToday = in.readLong();
        endDayBeforeMoveToToday = in.readInt();
        endMinuteBeforeMoveToToday = in.readInt();
        // Reminders are read as TaskReminder objects, and subtasks with this class's own CREATOR.
        reminders = in.createTypedArrayList(TaskReminder.CREATOR);
        subTasks = in.createTypedArrayList(CREATOR);
        attachments = in.createTypedArrayList(Attachment.CREATOR);
        categories = in.createTypedArrayList(Category.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Own fields follow the base fields; the order must match the Parcel constructor field for
        // field.
        super.writeToParcel(dest, flags);
        dest.writeString(parentTaskId);
        dest.writeInt(position);
        dest.writeByte((byte) (status ? 1 : 0));
        dest.writeInt(priority);
        dest.writeByte((byte) (trashed ? 1 : 0));
        dest.writeByte((byte) (useCompletionDate ? 1 : 0));
        dest.writeByte((byte) (hasSubTasks ? 1 : 0));
        dest.writeByte((byte) (subTasksExpanded ? 1 : 0));
        dest.writeByte((byte) (extraSubtask ? 1 : 0));
        dest.writeString(emoticon);
        dest.writeString(foreignId);
        dest.writeString(etag);
        dest.writeString(statusDetailed);
        dest.writeString(sensitivity);
        dest.writeString(assignedTo);
        dest.writeString(owner);
        dest.writeLong(completedDateTime);
        dest.writeLong(startDateTime);
        dest.writeString(linkedResourceName);
        dest.writeString(linkedResourceUrl);
        dest.writeString(calDavUid);
        dest.writeString(calDavRelatedTo);
        dest.writeInt(calDavPercentageComplete);
        dest.writeInt(calDavPriority);
        dest.writeByte((byte) (movedToToday ? 1 : 0));
        dest.writeLong(beginBeforeMoveToToday);
        dest.writeByte((byte) (allDayBeforeMoveToToday ? 1 : 0));
        dest.writeInt(startDayBeforeMoveToToday);
        dest.writeInt(startMinuteBeforeMoveToToday);
        dest.writeLong(endBeforeMoveToToday);
        dest.writeInt(endDayBeforeMoveToToday);
        dest.writeInt(endMinuteBeforeMoveToToday);
        dest.writeTypedList(reminders);
        dest.writeTypedList(subTasks);
        dest.writeTypedList(attachments);
        dest.writeTypedList(categories);
    }

    /**
     * Adds the task's own fields to the comparison of BaseItem (which needs both reminder lists
     * loaded).
     */
    @Override
    public boolean valuesEqual(Context context, BaseItem item) {
        // An item that is not a Task is never equal.
        if (!(item instanceof Task)) {
            return false;
        }
        Task other = (Task) item;
        // The task's own fields are compared first, so the base comparison with its reminder lists
        // only runs when they all match.
        if (!TextUtils.equals(title, other.getTitle())
                || status != other.isStatus()
                || priority != other.getPriority()
                || useCompletionDate != other.isUseCompletionDate()
                || !TextUtils.equals(emoticon, other.getEmoticon())
                || !TextUtils.equals(collectionId, other.getCollectionId())) {
            return false;
        }
        return super.valuesEqual(context, item);
    }
}
