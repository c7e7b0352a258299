/*
 * Static helpers that read reminders, attendees, categories, subtasks, attachments and id lookups
 * for calendar events and tasks from content providers, turning each cursor row into a model
 * object through that model's fromCursor-style method. Event reminders, attendees and id lookups
 * use the platform CalendarContract tables, while categories, task and birthday reminders, tasks
 * and attachments use TasksContract URIs. Batch loaders build an SQL IN list from the items' ids
 * and run one query for the whole list; single-item loaders bind the id as a selection argument or
 * use a per-item URI. Attachment loading chains through getItemIdFromEventSyncId and a sync-id
 * fallback when the item id finds nothing.
 */
package com.welmerel.bizcal.data.ops;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.BizCalApplication;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.Category;
import com.welmerel.bizcal.data.model.attachments.Attachment;
import com.welmerel.bizcal.data.model.birthday.BirthdayReminder;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.events.EventAttendee;
import com.welmerel.bizcal.data.model.events.EventReminder;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.model.tasks.TaskReminder;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.ui.EditActivity;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.content.SimpleContact;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Declared abstract and holding only static methods, so callers use it through the class and never
 * build an instance of it directly.
 */
public abstract class ItemContentLoaderHelper {

    /**
     * Projection shared by both attendee loaders; the trailing numbers record each column's index
     * in the returned cursor, so reordering the array changes those positions.
     */
    public static final String[] ATTENDEE_PROJECTION = {
            CalendarContract.Attendees._ID,                           // 0
            CalendarContract.Attendees.EVENT_ID,                      // 1
            CalendarContract.Attendees.ATTENDEE_NAME,                 // 2
            CalendarContract.Attendees.ATTENDEE_EMAIL,                // 3
            CalendarContract.Attendees.ATTENDEE_STATUS,               // 4
            CalendarContract.Attendees.ATTENDEE_RELATIONSHIP,         // 5
            CalendarContract.Attendees.ATTENDEE_TYPE,                 // 6
    };

    /**
     * Loads reminders for many events with one query by matching EVENT_ID against an IN list of
     * the events' ids. Any exception from the query, or a null cursor, yields an empty list
     * instead of an error. Example: events with ids 5 and 9 give the selection event_id IN  ('5',
     * '9').
     */
    public static ArrayList<EventReminder> loadEventReminders(ContentResolver contentResolver, ArrayList<Event> events) {
        ArrayList<EventReminder> eventRemindersResult = new ArrayList<>();

        String selectionString = CalendarContract.Reminders.EVENT_ID + " IN  (";
        for(int i = 0; i < events.size(); i++) {
            Event event = events.get(i);
            String eventId = event.getItemId();
            selectionString = selectionString.concat("'" + eventId + "', ");
        }
        // Drops the trailing comma and space left by the loop, then closes the list, so 'a', 'b',
        // becomes 'a', 'b').
        selectionString = selectionString.substring(0, selectionString.length() - 2) + ")";

        Cursor query = null;
        try {
            // Only id, event id, minutes and method are requested, so EventReminder.fromCursor
            // sees just these four columns.
            query = contentResolver.query(CalendarContract.Reminders.CONTENT_URI, new String[]{
                            CalendarContract.Reminders._ID,
                            CalendarContract.Reminders.EVENT_ID,
                            CalendarContract.Reminders.MINUTES,
                            CalendarContract.Reminders.METHOD},
                    selectionString, null, null);
        }catch(Exception e) {
            return eventRemindersResult;
        }

        if(query == null) {
            return eventRemindersResult;
        }

        // moveToFirst returns false on a cursor with zero rows, so the do-while body runs only
        // when at least one row exists.
        if (query.moveToFirst()) {
            do {
                EventReminder eventReminder = new EventReminder();
                eventRemindersResult.add(eventReminder.fromCursor(query));
            } while (query.moveToNext());
        }

        query.close();

        return eventRemindersResult;
    }

    /**
     * Single-event variant: CalendarContract.Reminders.query filters by the given event id.
     * Long.parseLong sits inside the try, so a non-numeric id is caught and returns an empty list
     * like any failed query.
     */
    public static ArrayList<EventReminder> loadEventReminders(ContentResolver contentResolver, String eventId) {
        ArrayList<EventReminder> eventRemindersResult = new ArrayList<>();

        Cursor query = null;
        try {
            query = CalendarContract.Reminders.query(contentResolver, Long.parseLong(eventId), new String[]{
                    CalendarContract.Reminders._ID,
                    CalendarContract.Reminders.EVENT_ID,
                    CalendarContract.Reminders.MINUTES,
                    CalendarContract.Reminders.METHOD});

        }catch(Exception e) {
            return eventRemindersResult;
        }

        if(query == null) {
            return eventRemindersResult;
        }

        if (query.moveToFirst()) {
            do {
                EventReminder eventReminder = new EventReminder();
                eventRemindersResult.add(eventReminder.fromCursor(query));
            } while (query.moveToNext());
        }

        query.close();

        return eventRemindersResult;
    }

    /**
     * Returns null, not an empty list, when the context is null or the event list is null or
     * empty, so callers must check for null. Rows come sorted by event id ascending, which keeps
     * each event's attendees next to each other, and rows whose attendee email is null are
     * dropped.
     */
    public static ArrayList<EventAttendee> loadEventsAttendees(Context c, List<Event> events) {
        if(c == null || events == null || events.size() <= 0) {
            return null;
        }

        ArrayList<EventAttendee> attendees = new ArrayList<>();

        ContentResolver cr = c.getContentResolver();

        String selectionString = CalendarContract.Attendees.EVENT_ID + " IN  (";
        for(int i = 0; i < events.size(); i++) {
            Event event = events.get(i);
            String eventId = event.getItemId();
            selectionString = selectionString.concat("'" + eventId + "', ");
        }
        selectionString = selectionString.substring(0, selectionString.length() - 2) + ")";

        Cursor cursor = cr.query(CalendarContract.Attendees.CONTENT_URI, ATTENDEE_PROJECTION, selectionString, null, CalendarContract.Attendees.EVENT_ID + " ASC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    EventAttendee contact = new EventAttendee().fromCursor(cursor);
                    if(contact.getEmail() != null) {
                        attendees.add(contact);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return attendees;
    }

    /**
     * Loads every attendee of one event, including those without an email. eventId must be numeric
     * text, because Long.parseLong is called here outside any try block and its exception reaches
     * the caller.
     */
    public static ArrayList<EventAttendee> loadEventAttendees(ContentResolver contentResolver, String eventId) {
        ArrayList<EventAttendee> eventOrganizerAttendeeResult = new ArrayList<>();

        Cursor query = CalendarContract.Attendees.query(contentResolver, Long.parseLong(eventId), ATTENDEE_PROJECTION);

        if(query != null) {
            if (query.moveToFirst()) {
                do {
                    // Organizer rows are inserted at index 0, shifting earlier rows right; every
                    // other row is appended. Rows A, organizer O, B give O, A, B. If several rows
                    // are organizers, the last one read ends up first.
                    EventAttendee eventAttendee = new EventAttendee().fromCursor(query);
                    // the organizer is always put first
                    eventOrganizerAttendeeResult.add(eventAttendee.getRelationship() == CalendarContract.Attendees.RELATIONSHIP_ORGANIZER ? 0 : eventOrganizerAttendeeResult.size(), eventAttendee);
                } while (query.moveToNext());
            }
            query.close();
        }

        return eventOrganizerAttendeeResult;
    }

    /*******************
     * CATEGORIES
     *****************/

    public static ArrayList<Category> loadCategoriesForEventsOrTasks(Context context, ArrayList<? extends BaseItem> tasksOrEvents) {
        // A null or empty list returns a fresh empty list without querying.
        if(tasksOrEvents == null || tasksOrEvents.size() == 0) {
            return new ArrayList<>();
        }
        // The first element alone picks the table: a Task selects task categories and the taskId
        // column, anything else event categories and eventId, so the list should hold one kind
        // only; loadCategoriesForItems splits mixed lists before calling here.
        boolean isTask = tasksOrEvents.get(0) instanceof Task;

        ArrayList<Category> categoriesList = new ArrayList<>();

        ContentResolver cr = context.getContentResolver();

        Uri uri = isTask ? TasksContract.TaskCategories.CONTENT_URI : TasksContract.EventCategories.CONTENT_URI;
        String columnName = isTask ? "taskId" : "eventId";

        String selection = columnName + " IN  (";
        for(int i = 0; i < tasksOrEvents.size(); i++) {
            String id = tasksOrEvents.get(i).getItemId();
            selection = selection.concat("'" + id + "', ");
        }
        selection = selection.substring(0, selection.length() - 2) + ")";
        // Leaves out link rows whose name starts with 'COME FROM :'; in LIKE the % matches any
        // trailing text, so 'COME FROM :x' is excluded while 'COME FROMx' is kept.
        selection += " AND name NOT LIKE 'COME FROM :%'";

        // A null projection returns every column for fromEventOrTaskCategoriesCursor to read; rows
        // come ordered by the position column.
        Cursor categories = cr.query(uri, null, selection, null, "position");
        if (categories != null) {
            if (categories.moveToFirst()) {
                do {
                    Category category = new Category();
                    categoriesList.add(category.fromEventOrTaskCategoriesCursor(categories));
                } while (categories.moveToNext());
            }
            categories.close();
        }

        return categoriesList;
    }

    /**
     * Splits a mixed list by runtime type, ignoring elements that are neither Event nor Task, and
     * runs at most two queries. Event categories come first in the result, then task categories,
     * each group keeping its own position order.
     */
    public static ArrayList<Category> loadCategoriesForItems(Context context, ArrayList<? extends BaseItem> tasksAndEvents) {
        ArrayList<Event> events = new ArrayList<>();
        ArrayList<Task> tasks = new ArrayList<>();

        for (Object item : tasksAndEvents) {
            if(item instanceof Event) {
                events.add((Event) item);
            } else if (item instanceof Task) {
                tasks.add((Task) item);
            }
        }
        ArrayList<Category> categories = new ArrayList<>();
        // Empty groups are skipped, so no query is built for a kind that has no items.
        if(events.size() > 0) {
            categories.addAll(loadCategoriesForEventsOrTasks(context, events));
        }
        if(tasks.size() > 0) {
            categories.addAll(loadCategoriesForEventsOrTasks(context, tasks));
        }

        return categories;
    }

    /**
     * Same name filter and position ordering as the batch loader, but for one item whose id is
     * bound as an argument rather than quoted into the SQL.
     */
    public static ArrayList<Category> loadCategoriesForItem(Context context, String itemId, boolean isTask) {
        ArrayList<Category> categoriesList = new ArrayList<>();

        ContentResolver cr = context.getContentResolver();

        Uri uri = isTask ? TasksContract.TaskCategories.CONTENT_URI : TasksContract.EventCategories.CONTENT_URI;
        String selection = isTask ? "taskId = ?" : "eventId = ?";
        selection += " AND name NOT LIKE 'COME FROM :%'";
        String[] selectionArgs = {itemId};

        Cursor categories = cr.query(uri, null, selection, selectionArgs, "position");
        if (categories != null) {
            if (categories.moveToFirst()) {
                do {
                    Category category = new Category();
                    categoriesList.add(category.fromEventOrTaskCategoriesCursor(categories));
                } while (categories.moveToNext());
            }
            categories.close();
        }
        return categoriesList;
    }

    /**
     * Looks up the link row matching item id, category id and position, and returns null when none
     * matches. The position is bound with String.valueOf, so 2 is passed as "2". If several rows
     * match, only the first is parsed.
     */
    public static Category loadCategoryForItem(Context context, String itemId, String categoryId, int position, boolean isTask) {

        ContentResolver cr = context.getContentResolver();

        Cursor categories;
        Category category = null;

        Uri uri = isTask ? TasksContract.TaskCategories.CONTENT_URI : TasksContract.EventCategories.CONTENT_URI;
        String selection = isTask ? "taskId = ?" : "eventId = ?";
        // Column names come from the contract's Columns entries, choosing the task or event
        // table's column to match the URI picked above.
        selection = selection + " AND " + (isTask ? TasksContract.TaskCategories.Columns.CATEGORY_ID.getName() : TasksContract.EventCategories.Columns.CATEGORY_ID.getName()) + " =?";
        selection = selection + " AND " + (isTask ? TasksContract.TaskCategories.Columns.POSITION.getName() : TasksContract.EventCategories.Columns.POSITION.getName()) + " =?";
        String[] selectionArgs = {itemId, categoryId, String.valueOf(position)};

        categories = cr.query(uri, null, selection,
                selectionArgs, null);
        if (categories != null) {
            if (categories.moveToFirst()) {
                category = new Category();
                category = category.fromEventOrTaskCategoriesCursor(categories);
            }
            categories.close();
        }

        return category;
    }

    /*******************
     * END CATEGORIES
     *****************/

    /*******************
     * TASK REMINDERS
     *****************/

    public static ArrayList<TaskReminder> loadTaskReminders(ContentResolver contentResolver, ArrayList<Task> tasks) {
        // Matches task_id against the tasks' ids in one query on TasksContract.Reminders with all
        // columns; an exception or a null cursor gives an empty list, as in the event batch
        // loader.
        ArrayList<TaskReminder> taskRemindersResult = new ArrayList<>();

        String selectionString = "task_id IN  (";
        for(int i = 0; i < tasks.size(); i++) {
            Task task = tasks.get(i);
            String itemId = task.getItemId();
            selectionString = selectionString.concat("'" + itemId + "', ");
        }
        selectionString = selectionString.substring(0, selectionString.length() - 2) + ")";

        Cursor query = null;
        try {
            query = contentResolver.query(TasksContract.Reminders.CONTENT_URI, null, selectionString, null, null);
        }catch (Exception e) {
            return taskRemindersResult;
        }

        if(query == null) {
            return taskRemindersResult;
        }


        if (query.moveToFirst()) {
            do {
                TaskReminder taskReminder = new TaskReminder();
                taskRemindersResult.add(taskReminder.fromCursor(query));
            } while (query.moveToNext());
        }

        query.close();

        return taskRemindersResult;
    }

    /**
     * The per-task URI from getTaskContentUri carries the filter, so no selection is passed.
     * Exceptions from this query are not caught and reach the caller; a null cursor gives an empty
     * list.
     */
    public static ArrayList<TaskReminder> loadTaskReminders(ContentResolver contentResolver, String taskId) {
        ArrayList<TaskReminder> taskRemindersResult = new ArrayList<>();

        Uri uri = TasksContract.Reminders.getTaskContentUri(taskId);

        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    TaskReminder taskReminder = new TaskReminder();
                    taskRemindersResult.add(taskReminder.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return taskRemindersResult;
    }

    /*******************
     * END TASK REMINDERS
     *****************/

    /*******************
     * BIRTHDAY REMINDERS
     *****************/

    public static ArrayList<BirthdayReminder> loadBirthdayReminders(ContentResolver contentResolver, String birthdayId) {
        // Same shape as the single-task loader: the per-birthday URI does the filtering and each
        // row becomes a BirthdayReminder through fromCursor.
        ArrayList<BirthdayReminder> birthdayRemindersResult = new ArrayList<>();

        Uri uri = TasksContract.BirthdayReminders.getBirthdayContentUri(birthdayId);

        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    BirthdayReminder birthdayReminder = new BirthdayReminder();
                    birthdayRemindersResult.add(birthdayReminder.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return birthdayRemindersResult;
    }

    /*******************
     * END BIRTHDAY REMINDERS
     *****************/

    /*******************
     * SUBTASKS
     *****************/

    public static ArrayList<Task> loadSubTasks(String taskId, Context context) {
        // query all open and closed tasks
        ArrayList<Task> subTasks = new ArrayList<>();

        ContentResolver cr = context.getContentResolver();

        // Selects non-trashed children of taskId sorted by title ascending; the parent id is bound
        // as an argument.
        Cursor cursor = cr.query(TasksContract.Tasks.CONTENT_URI, null, "task_parent_id = ? AND task_trashed = 0", new String[] {taskId}, "task_title ASC");
        if (cursor != null) {
            // now and the today values are computed once before the loop, so every subtask is
            // compared against the same instant.
            long now = System.currentTimeMillis();

            long todayMillis = 0;
            int todayJulian = 0;

            // With the setting off, todayMillis and todayJulian stay 0, and they are never read,
            // because moveOverdueToToday runs only when the setting is on.
            boolean showOverdueToday = Settings.Ui.getTasksShowOverdueToday(context);
            if (showOverdueToday) {
                Calendar currentCalendar =  Calendar.getInstance();
                todayJulian = SharedDateTimeUtil.getJulianDay(currentCalendar);

                SharedDateTimeUtil.setToMidnight(currentCalendar);
                // Local midnight plus the zone offset at that instant gives today's wall-clock
                // midnight expressed as UTC millis. At UTC+2, local midnight is 22:00 UTC the day
                // before; adding two hours gives 00:00 UTC on today's date.
                todayMillis = currentCalendar.getTimeInMillis() + currentCalendar.getTimeZone().getOffset(currentCalendar.getTimeInMillis());
            }

            if (cursor.moveToFirst()) {
                do {
                    Task subTask = new Task().fromCursor(cursor, context);
                    // Every task read here is flagged as a subtask; loadSubTaskDetails sets the
                    // same flag on its single result.
                    subTask.setExtraSubtask(true);

                    // Subtasks whose start equals Long.MAX_VALUE are left unshifted; any other
                    // start is passed to moveOverdueToToday only when the setting is on.
                    if (subTask.getDtstart() != Long.MAX_VALUE && showOverdueToday) {
                        subTask.moveOverdueToToday(todayMillis, todayJulian, now);
                    }

                    subTasks.add(subTask);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return subTasks;
    }

    /**
     * Loads one task by id with no trashed filter and flags it as a subtask; returns null when no
     * row matches. Unlike loadSubTasks, overdue dates are not moved to today here.
     */
    public static Task loadSubTaskDetails(String itemId, Context context) {

        ContentResolver cr = context.getContentResolver();

        Cursor cursor = cr.query(TasksContract.Tasks.CONTENT_URI, null, "task_id = ?", new String[] {itemId}, null);
        Task subTask = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                subTask = new Task().fromCursor(cursor, context);
                subTask.setExtraSubtask(true);
            }
            cursor.close();
        }

        return subTask;
    }

    /*******************
     * END SUBTASKS
     *****************/

    /*******************
     * ATTACHMENTS
     *****************/

    public static Attachment loadAttachmentFromUrl(Context context, String sourceUrl, String eventSyncId) {
        // Both arguments are required; either one null returns null without querying.
        if(sourceUrl == null || eventSyncId == null) {
            return null;
        }


        String selection;
        String[] selectionArgs;
        // The sync id is resolved to a local event id first; if that lookup gives null, matching
        // falls back to the eventSyncId column, otherwise the eventId column is used.
        String eventId = getItemIdFromEventSyncId(context, eventSyncId);
        if (eventId == null) {
            selectionArgs = new String[] {sourceUrl, eventSyncId};
            selection = "sourceUrl =? AND eventSyncId =?";
        } else {
            selectionArgs = new String[] {sourceUrl, eventId};
            selection = "sourceUrl =? AND eventId =?";
        }

        Cursor eventAttachmentCursor = context.getContentResolver().query(TasksContract.EventAttachments.CONTENT_URI,
                null, selection, selectionArgs, null);
        // The getCount check makes sure moveToPosition(0) lands on a row; only that first row is
        // returned, parsed as an event attachment, and the cursor is closed on both the found and
        // not-found paths.
        if(eventAttachmentCursor != null && eventAttachmentCursor.getCount() > 0) {
            eventAttachmentCursor.moveToPosition(0);
            Attachment attachment = new Attachment().fromCursor(eventAttachmentCursor, true);
            eventAttachmentCursor.close();

            return attachment;
        }
        if(eventAttachmentCursor != null) {
            eventAttachmentCursor.close();
        }
        return null;
    }

    public static ArrayList<Attachment> loadAttachmentsFromItemId(Context context, String itemId, String eventSyncId,  boolean isEvent) {
        ArrayList<Attachment> attachments = new ArrayList<>();

        // Only a MainActivity, EditActivity or BizCalApplication context is accepted; any other
        // context gets an empty list with no query.
        if(!(context instanceof MainActivity) && !(context instanceof EditActivity) && !(context instanceof BizCalApplication)) {
            return attachments;
        }

        // Without an item id only the sync-id lookup is possible, and with neither id the result
        // is empty.
        if(itemId == null) {
            if(eventSyncId != null) {
                attachments = loadAttachmentsFromEventSyncId(context, eventSyncId, null);
            }
            return attachments;
        }

        Cursor attachmentCursor = null;
        // Reads rows with sync_deleted_flag = 0 from the event or task attachment table, keyed by
        // eventId or taskId to match isEvent.
        if(isEvent) {
            attachmentCursor = context.getContentResolver().query(TasksContract.EventAttachments.CONTENT_URI,
                    null, "eventId =? AND sync_deleted_flag = 0", new String[]{itemId}, null);
        } else {
            attachmentCursor = context.getContentResolver().query(TasksContract.TaskAttachments.CONTENT_URI,
                    null, "taskId =? AND sync_deleted_flag = 0", new String[]{itemId}, null);
        }

        if (attachmentCursor != null) {
            // moveToPosition(-1) places the cursor before the first row, so the while loop's
            // moveToNext visits every row starting with the first.
            attachmentCursor.moveToPosition(-1);
            while (attachmentCursor.moveToNext()) {
                Attachment attachment = new Attachment().fromCursor(attachmentCursor, isEvent);
                // Rows that fromCursor turns into null are skipped instead of being added.
                if (attachment != null) {
                    attachments.add(attachment);
                }
            }
            attachmentCursor.close();
        }

        // fall back to attachments stored by the event's sync id
        if(attachments.size() == 0) {
            // This also runs for tasks and always reads the event attachment table; with a null
            // eventSyncId it returns an empty list.
            attachments = loadAttachmentsFromEventSyncId(context, eventSyncId, itemId);
        }

        return attachments;
    }

    /**
     * Reads non-deleted event attachments by sync id. Rows with no item id take the passed itemId;
     * when itemId is null, as on the no-item-id path of loadAttachmentsFromItemId, they keep a
     * null item id.
     */
    private static ArrayList<Attachment> loadAttachmentsFromEventSyncId(Context context, String eventSyncId, String itemId) {
        ArrayList<Attachment> attachments = new ArrayList<>();
        if(eventSyncId == null) {
            return attachments;
        }

        Cursor eventAttachmentCursor = context.getContentResolver().query(TasksContract.EventAttachments.CONTENT_URI,
                null, "eventSyncId =? AND sync_deleted_flag = 0", new String[]{eventSyncId}, null);

        if (eventAttachmentCursor != null) {
            eventAttachmentCursor.moveToPosition(-1);
            while (eventAttachmentCursor.moveToNext()) {
                Attachment attachment = new Attachment().fromCursor(eventAttachmentCursor, true);
                if (attachment != null) {
                    if(attachment.getItemId() == null && itemId != null) {
                        attachment.setItemId(itemId);
                    }
                    attachments.add(attachment);
                }
            }
            eventAttachmentCursor.close();
        }

        return attachments;
    }

    /*******************
     * END ATTACHMENTS
     *****************/

    /*******************
     * UTILS
     *****************/

    public static String getItemIdFromEventSyncId(Context context, String eventSyncId) {
        // Finds the local event _ID for a sync id in the platform Events table. It returns null
        // for a null sync id, no matching row, a missing column, or a SecurityException, which is
        // logged first. Only the first matching row is read.
        String eventId = null;

        if(eventSyncId == null) {
            return null;
        }

        try {
            Cursor eventCursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, CalendarContract.Events._SYNC_ID + " =?", new String[]{eventSyncId}, null);
            if(eventCursor != null) {
                // moveToPosition(0) runs before the count check; on an empty cursor it just
                // returns false and the getCount test then skips reading.
                eventCursor.moveToPosition(0);
                if (eventCursor.getCount() > 0) {
                    int columnIndex = eventCursor.getColumnIndex(CalendarContract.Events._ID);
                    if (columnIndex != -1) {
                        eventId = eventCursor.getString(columnIndex);
                    }
                }
                eventCursor.close();
            }
        } catch (SecurityException e) {
            LogUtil.logException(e);
            return null;

        }

        return eventId;
    }

    /**
     * Mirrors the event lookup against the Calendars table, returning a calendar's _SYNC_ID for
     * its local _ID. A SecurityException is logged and the result stays null.
     */
    public static String getCalendarSyncIdFromCalendarId(Context context, String calendarId) {
        String calSyncId = null;

        if(calendarId == null) {
            return null;
        }

        try {
            Cursor calendarCursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, CalendarContract.Calendars._ID + " =?", new String[]{calendarId}, null);
            if (calendarCursor != null) {
                calendarCursor.moveToPosition(0);
                if (calendarCursor.getCount() > 0) {
                    int columnIndex = calendarCursor.getColumnIndex(CalendarContract.Calendars._SYNC_ID);
                    if(columnIndex != -1) {
                        calSyncId = calendarCursor.getString(columnIndex);
                    }
                }
                calendarCursor.close();
            }
        } catch (SecurityException e) {
            LogUtil.logException(e);
        }

        return calSyncId;
    }

    /*******************
     * END UTILS
     *****************/

    /*******************
     * LOAD MS CATEGORIES COLORS
     *****************/

    public static HashMap<Integer, Integer> loadMsCategoryColors(Context context) {
        // Maps each category's _categoryId to its color from one unfiltered query. A later row
        // with the same _categoryId overwrites the earlier entry, and a null cursor returns an
        // empty map.
        HashMap<Integer, Integer> categoriesColorMap = new HashMap<>();
        Uri uri = TasksContract.Categories.CONTENT_URI;
        String[] projection = { "_categoryId", "color" };
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        if(cursor == null) {
            return categoriesColorMap;
        }

        cursor.moveToPosition(-1);
        while(cursor.moveToNext()) {
            // Indexes 0 and 1 follow the projection order above, so the two must change together.
            categoriesColorMap.put(cursor.getInt(0), cursor.getInt(1));
        }

        cursor.close();
        return categoriesColorMap;
    }

    /*******************
     * END LOAD MS CATEGORIES COLORS
     *****************/

    /*******************
     * FIND EVENT CATEGORY BY NAME
     *****************/

    public static Category loadEventCategoryByCategoryName(Context context, String name, String accountName) {
        // Returns the first category whose name and account name both match exactly, or null when
        // none does; both values are bound as arguments.
        Uri uri = TasksContract.Categories.CONTENT_URI;
        String selection = "name = ? AND accountName = ?";
        String[] selectionArgs = { name, accountName };
        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);

        Category category = null;

        if(cursor != null) {
            if(cursor.moveToFirst()) {
                Category categoryTemp = new Category();
                category = categoryTemp.fromCategoriesCursor(cursor);
            }
            cursor.close();
        }

        return category;
    }

    /*******************
     * END FIND EVENT CATEGORY BY NAME
     *****************/

    /*******************
     * FILTER ITEM IDS BY CATEGORIES
     *****************/

    public static ArrayList<String> filterItemIdsByCategories(Context context, ArrayList<String> itemIdsArray, ArrayList<Category> categoriesArray, boolean isTask) {
        // Returns ids of items linked to any of the given categories, from one query over the task
        // or event link table, ordered by the id column. An id appears once per matching link row:
        // items 1, 2, 3 with categories A and B and rows (1,A), (3,A), (3,B) give 1, 3, 3.
        ArrayList<String> itemIds = new ArrayList<>();

        Uri uri = isTask ? TasksContract.TaskCategories.CONTENT_URI : TasksContract.EventCategories.CONTENT_URI;
        String idProjectionString = isTask ? "taskId" : "eventId";

        String selectionString = idProjectionString + " IN  (";
        for(String id : itemIdsArray) {
            selectionString = selectionString.concat("'" + id + "', ");
        }
        selectionString = selectionString.substring(0, selectionString.length() - 2) + ")";

        // The category IN list is joined with AND, so a link row must match both an item id and a
        // category id.
        selectionString += " AND ";

        selectionString += isTask ? TasksContract.TaskCategories.Columns.CATEGORY_ID.getName() : TasksContract.EventCategories.Columns.CATEGORY_ID.getName();
        selectionString += " IN  (";
        for(Category category : categoriesArray) {
            selectionString = selectionString.concat("'" + category.getCategoryId() + "', ");
        }
        selectionString = selectionString.substring(0, selectionString.length() - 2) + ")";

        Cursor cursor = context.getContentResolver().query(uri, null, selectionString, null, idProjectionString);

        if(cursor == null) {
            return itemIds;
        }

        // The id column's index is looked up once by name before iterating, since every row shares
        // the same layout.
        int columnIndex = cursor.getColumnIndex(idProjectionString);
        if (cursor.moveToFirst()) {
            do {
                itemIds.add(cursor.getString(columnIndex));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return itemIds;
    }

    /*******************
     * END FILTER ITEM IDS BY CATEGORIES
     *****************/
}
