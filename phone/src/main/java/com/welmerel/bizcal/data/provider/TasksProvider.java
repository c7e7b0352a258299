/*
 * Serves the tasks content authority by mapping each uri to an integer code that selects a
 * TasksContract.Table by index and routes the call to query, insert, bulkInsert, update, call or
 * delete. Each write runs in a transaction on the TasksDatabaseHelper database, and the row work
 * is done by helpers inherited from TasksProviderLogic. After a write, change notifications go
 * through a lazily started handler thread that collapses repeats per base path within one second.
 * The handler then notifies the content resolver and broadcasts TASK_PROVIDER_CHANGED to the app's
 * receivers.
 */
package com.welmerel.bizcal.data.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.BizCalReceiver;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.reminder.alerts.AlertReceiver;
import com.welmerel.bizcal.reminder.ongoingnotification.OngoingNotificationReceiver;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class TasksProvider extends TasksProviderLogic {

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    // Codes below 20 are table uris, 20-39 the matching id uris (table index + 20), 40 and above special operations.
    static {
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "tasklists", 1);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "tasklists/*", 21);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "tasklists-incChannelVersion", 46);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "tasks", 2);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "tasks/*", 22);
        // The tasks-check, tasks-move and tasks-trash uris carry further path segments that the
        // matching helper in update reads back out of the uri.
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "tasks-check/*/*/*", 40);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "tasks-expandstate/*/*", 48);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "tasks-move/*/*/*", 41);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "tasks-trash/*/*/*/*", 42);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "reminders", 3);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "reminders/*", 23);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "reminders-task/*", 43);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "templates", 4);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "templates/*", 24);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "history", 5);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "history/*", 25);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "history/*", 25);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "birthday_accounts", 6);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "birthday_accounts/*", 26);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "birthdaytypes", 7);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "birthdaytypes/*", 27);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "birthdaytypes-incChannelVersion", 47);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "birthdays", 8);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "birthdays/*", 28);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "birthday_reminders", 9);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "birthday_reminders/*", 29);
        // Codes 43 and 44 are filter shortcuts: query turns them into a task_id or birthday_id
        // condition on the reminders (3) or birthday_reminders (9) table.
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "birthday_reminders-birthday/*", 44);
        // Only update handles this code; it calls updateTimezone over the database regardless of
        // the rest of the uri.
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "timezone-update", 45);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "collectiongroups", 10);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "collectiongroups/*", 30);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "categories", 11);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "categories/*", 31);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "event_categories", 12);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "event_categories/*", 32);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "task_categories", 13);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "task_categories/*", 33);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "event_attachments", 14);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "event_attachments/*", 34);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "task_attachments", 15);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "task_attachments/*", 35);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "shared_microsoft_users", 16);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "shared_microsoft_users/*", 36);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "recurrent_all_day_events_duration", 17);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "recurrent_all_day_events_duration/*", 37);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "colorized_days", 18);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "colorized_days/*", 38);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "locations", 19);
        URI_MATCHER.addURI(TasksContract.AUTHORITY, "locations/*", 39);
    }

    /**
     * Keys are first path segments and values are the small integers used as Message.what in
     * notifyChange. Entries are only added, so each base path keeps its id for the provider's
     * lifetime; access happens inside the synchronized notifyChange.
     */
    private final HashMap mUriMap = new HashMap();
    private TasksDatabaseHelper mDbHelper;

    /**
     * Created on the first notifyChange call and reused afterwards.
     */
    private NotifyHandler mNotifyHandler;
    private HandlerThread mNotifyHandlerThread;

    /**
     * Each message carries its target uri as a string under "notify.uri". It is parsed back and
     * passed to notifyChangePrompt with the helper's context, so resolver and broadcast work runs
     * on this handler's looper.
     */
    private final class NotifyHandler extends Handler {

        NotifyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle != null) {
                String url = bundle.getString("notify.uri");
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    notifyChangePrompt(mDbHelper.mContext, uri);
                }
            }
        }
    }

    @Override
    public boolean onCreate() {
        // The helper's context is used later for every notification.
        mDbHelper = new TasksDatabaseHelper(getContext());
        // Opening the writable database here creates or upgrades it when the provider starts
        // rather than on the first query.
        mDbHelper.getWritableDatabase();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        int match = URI_MATCHER.match(uri);
        if (match >= 40)
            throw new IllegalArgumentException("Unknown URI " + uri +
                    ", only allowed for regular and id uris");

        boolean forID = false;
        if (match >= 20) {
            forID = true;
            match -= 20;
        }

        return "vnd.android.cursor." + (forID ? "item" : "dir") + "/" +
                TasksContract.Table.values()[match].getTable();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        int match = URI_MATCHER.match(uri);
        if (match == 43) {

            // For "reminders-task/<id>" the second path segment is the task id, so the request
            // becomes a reminders table query filtered on task_id.
            selection = getSelectionString(selection, "task_id", "=", uri.getPathSegments().get(1));

            match = 3;

        } else if (match == 44) {
            selection = getSelectionString(selection, "birthday_id", "=", uri.getPathSegments().get(1));

            match = 9;

        } else if (match >= 40) {

            throw new IllegalArgumentException("Unknown URI " + uri +
                    ", only allowed for regular and id uris");
        }


        boolean forID = false;
        if (match >= 20) {
            forID = true;
            match -= 20;
        }

        TasksContract.Table table = TasksContract.Table.values()[match];

        // For an id uri, getSelectionString joins the caller's selection with a primary-key test
        // on path segment 1. addSyncSelection then adjusts the result for the uri and table.
        selection = addSyncSelection(uri, forID ? getSelectionString(selection, table.getPrimaryId(), "=", uri.getPathSegments().get(1)) : selection, table);

        Cursor c = null;

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        try{
            // A null projection falls back to the table's own column list. Rows are read from
            // table.getFrom() rather than the bare table name.
            if (projection == null) {
                c = db.query(table.getFrom(), table.getProjection(), selection, selectionArgs, null, null, sortOrder);

            } else {

                c = db.query(table.getFrom(), projection, selection, selectionArgs, null, null, sortOrder);
            }
            // The cursor watches the table's base content uri, so a notification for the table or
            // any of its row uris reaches it.
            c.setNotificationUri(mDbHelper.mContext.getContentResolver(), table.getContentUri());

            c.moveToFirst();

        } catch (Exception e) {
            // Errors are logged and not rethrown, so callers must be ready for a null cursor.
            LogUtil.logException(e);
        }

        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = URI_MATCHER.match(uri);
        if (match >= 20)
            throw new IllegalArgumentException("Unknown URI " + uri +
                    ", only allowed for regular uris");

        TasksContract.Table table = TasksContract.Table.values()[match];

        if (table == TasksContract.Table.TASKLISTS && !values.containsKey("tasklist_id")) {
            values.put("tasklist_id", UUID.randomUUID().toString());

        } else if (table == TasksContract.Table.TASKS && !values.containsKey("task_id")) {
            values.put("task_id", UUID.randomUUID().toString());

        } else if (table == TasksContract.Table.REMINDERS && !values.containsKey("reminder_id")) {
            values.put("reminder_id", UUID.randomUUID().toString());
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        long id = 0;

        try {
            db.beginTransaction();
            // The inherited insert does the row work; its returned row id is appended to the
            // request uri, so ".../tasks" with id 7 becomes ".../tasks/7".
            id = insert(db, table, uri, values);

            db.setTransactionSuccessful();
        } finally {
            // Ending the transaction without setTransactionSuccessful rolls it back, so an
            // exception leaves no partial rows. The inTransaction check keeps endTransaction from
            // running when no transaction is open.
            if (db.inTransaction())
                db.endTransaction();
        }

        // Notification happens only after the commit and is debounced rather than immediate.
        notifyChange(uri, false);

        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int match = URI_MATCHER.match(uri);
        if (match >= 20)
            throw new IllegalArgumentException("Unknown URI " + uri +
                    ", only allowed for regular uris");

        TasksContract.Table table = TasksContract.Table.values()[match];

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int count = 0;
        try {
            db.beginTransaction();
            count = bulkInsert(db, table, uri, values);
            db.setTransactionSuccessful();

            notifyChange(uri, false);

        } finally {
            if (db.inTransaction())
                db.endTransaction();
        }

        notifyChange(uri, false);

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = URI_MATCHER.match(uri);
        boolean directUpdate = false;
        // A plain birthdays uri (8) always becomes a direct update. The tasklists uri (1) becomes
        // one only when a selection is given; with a null selection it is rejected below.
        if (match == 8) {
            directUpdate = true;
            match = 28;
        }
        if (match == 1 && selection != null) {
            directUpdate = true;
            match = 21;
        }
        // After the remapping, plain table codes and the query-only reminders-task code are
        // refused.
        if (match < 20 ||
                match == 43)
            throw new IllegalArgumentException("Unknown URI " + uri +
                    ", only allowed for id uris");


        // Notification is on by default. Boolean.parseBoolean yields true only for "true" in any
        // case, so any other notify_change value turns it off.
        String notifyQuery = Util.getQueryParameter(uri, "notify_change");

        boolean notify = true;
        if(notifyQuery != null)
        notify = Boolean.parseBoolean(notifyQuery);

        // Tasklist and birthday type row updates skip the one-second debounce; this includes
        // tasklists updated through a selection, since that case was remapped to 21.
        boolean forceImmediateNotify = (match == 27 || match == 21);

        // special operations all work on the tasks table
        TasksContract.Table table = TasksContract.Table.values()[(match >= 40 ? 22 : match) - 20];

        int count = 0;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        try {
            db.beginTransaction();

            // Check, move and trash replace the notify uri with the tasks content uri, so
            // observers see a table-wide change instead of the special path. The other branches
            // notify on the uri as received.
            if (match == 40) {
                count = checkTask(db, table, uri);
                uri = TasksContract.Tasks.CONTENT_URI;
            } else if (match == 48) {
                count = setExpandState(db, table, uri);

            } else if (match == 41) {
                count = moveTask(db, table, uri);
                uri = TasksContract.Tasks.CONTENT_URI;
            } else if (match == 42) {
                count = trashTask(db, table, uri);
                uri = TasksContract.Tasks.CONTENT_URI;

            } else if (match == 45) {
                count = updateTimezone(db);
            } else if (directUpdate) {
                count = db.update(table.getTable(), values, selection, selectionArgs);
            } else if (match == 46 || match == 47) {
                // No row count comes back here, so count stays 0 for codes 46 and 47. The flag is
                // true for the tasklists uri and false for the birthday types one.
                incrementNotificationChannelVersions(db, match == 46);
            } else {
                count = update(db, table, uri, values);
            }
            db.setTransactionSuccessful();

        } finally {
            if (db.inTransaction())
                db.endTransaction();
        }


        if (notify)
            notifyChange(uri, forceImmediateNotify);

        return count;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"batch_update_task_positions".equals(method)) {
            return super.call(method, arg, extras);
        }

        if (extras == null) {
            throw new IllegalArgumentException("Missing batch update extras");
        }

        ArrayList<String> taskIds = extras.getStringArrayList("task_ids");
        ArrayList<ContentValues> taskValues = extras.getParcelableArrayList("task_values");
        if (taskIds == null || taskValues == null || taskIds.size() != taskValues.size()) {
            throw new IllegalArgumentException("Invalid task position batch");
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int updateCount = 0;
        try {
            db.beginTransaction();
            for (int i = 0; i < taskIds.size(); i++) {
                Uri uri = TasksContract.Tasks.CONTENT_URI.buildUpon().appendPath(taskIds.get(i)).build();
                // Each ContentValues is copied before the helper receives it, so the caller's
                // parcelled values are not modified.
                updateCount += update(db, TasksContract.Table.TASKS, uri, new ContentValues(taskValues.get(i)));
            }
            db.setTransactionSuccessful();
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        // A single notification covers the whole batch. It is skipped when nothing changed or when
        // the notify_change extra is false. The summed count is returned under updated_count.
        boolean notify = extras.getBoolean("notify_change", true);
        if (notify && updateCount > 0) {
            notifyChange(TasksContract.Tasks.CONTENT_URI, false);
        }

        Bundle result = new Bundle();
        result.putInt("updated_count", updateCount);
        return result;
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        int match = URI_MATCHER.match(uri);
        boolean saveNotifyMatch = false;
        if (match == 9) {
            match = 29;
            saveNotifyMatch = true;
        }
        if (match >= 40)
            throw new IllegalArgumentException("Unknown URI " + uri +
                    ", only allowed for id uris");

        if (match < 20) {

            TasksContract.Table table = TasksContract.Table.values()[match];

            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                count = delete(db, table, uri, selection, selectionArgs);
                db.setTransactionSuccessful();
            } finally {
                if (db.inTransaction())
                    db.endTransaction();
            }
            // For table deletes, a notification is sent only when caller_is_sync_adapter equals
            // "pretend_to_be_syncadapter". In that case isCallerSyncAdapter decides whether the
            // debounce is skipped.
            String caller = Util.getQueryParameter(uri, "caller_is_sync_adapter");
            if (TextUtils.equals(caller, "pretend_to_be_syncadapter")) {
                notifyChange(uri, !isCallerSyncAdapter(uri));
            }
        } else {
            match -= 20;

            TasksContract.Table table = TasksContract.Table.values()[match];

            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                if(saveNotifyMatch){
                    count = db.delete(table.getTable(), selection, selectionArgs);
                    // refresh the reminder flag of every birthday
                    Cursor c = db.query(true, "birthdays", new String[]{"birthday_id"}, null, null, null, null, null, null);
                    if(c != null){
                        // Positioning before the first row lets the while loop visit each row,
                        // starting with the first.
                        c.moveToPosition(-1);
                        while(c.moveToNext()){
                            String birthdayId = c.getString(c.getColumnIndex("birthday_id"));

                            // Only reminders not flagged as deleted count. A birthday whose two
                            // reminders are both flagged gets birthday_has_reminders 0.
                            Cursor cursor = db.query("birthday_reminders", null, "birthday_id=? AND sync_deleted_flag=0", new String[]{birthdayId}, null, null,null);
                            ContentValues values = new ContentValues(1);
                            values.put("birthday_has_reminders", cursor.getCount() > 0 ? 1 : 0);
                            cursor.close();
                            db.update("birthdays", values, "birthday_id=? AND sync_deleted_flag=0", new String[]{birthdayId});
                        }
                        c.close();
                    }


                } else {
                    count = delete(db, table, uri);
                }
                db.setTransactionSuccessful();
            } finally {
                if (db.inTransaction())
                    db.endTransaction();
            }
            // Deletes by ordinary callers notify immediately; deletes by sync adapters are
            // debounced.
            notifyChange(uri, !isCallerSyncAdapter(uri));
        }

        return count;
    }

    /**
     * Each base path has its own message id. A pending message for that path is removed before the
     * new one is queued, and the new one fires after one second, or at once when forceImmediate is
     * set. Three task updates within a second therefore produce one notification, carrying the
     * last uri.
     */
    private synchronized void notifyChange(Uri uri, boolean forceImmediate) {
        final List<String> segments = uri.getPathSegments();
        // A uri with no path segments has no base to key on, so it is notified synchronously on
        // the calling thread.
        if (segments == null || segments.size() <= 0) {
            notifyChangePrompt(mDbHelper.mContext, uri);
            return;
        }

        String base = segments.get(0);

        // one message id per base path, so pending notifications of the same path are collapsed
        Integer index = (Integer) mUriMap.get(base);
        if (index == null) {
            // Ids count up from 0 in order of first use: the first base path seen gets 0 and the
            // next new one 1.
            index = mUriMap.size();
            mUriMap.put(base, index);
        }

        if (mNotifyHandler == null) {
            if (mNotifyHandlerThread == null) {
                mNotifyHandlerThread = new HandlerThread("NotifyHandlerThread");
                mNotifyHandlerThread.start();
            }
            // A thread that is not alive has no usable looper, so the main looper is used instead.
            if (mNotifyHandlerThread.isAlive()) {
                mNotifyHandler = new NotifyHandler(mNotifyHandlerThread.getLooper());
            } else {
                mNotifyHandler = new NotifyHandler(Looper.getMainLooper());
            }
        } else {
            mNotifyHandler.removeMessages(index);
        }

        Message msg = mNotifyHandler.obtainMessage();

        Bundle b = new Bundle();
        b.putString("notify.uri", uri.toString());
        msg.setData(b);

        msg.what = index;
        if (forceImmediate) {
            mNotifyHandler.sendMessage(msg);
        } else {
            mNotifyHandler.sendMessageDelayed(msg, 1000);
        }
    }

    /**
     * Called from the handler with the provider's context; a null context does nothing. Otherwise
     * it notifies the resolver and broadcasts to the main and alert receivers, and to the
     * ongoing-notification receiver only when that reminder setting is on.
     */
    public static void notifyChangePrompt(Context context, Uri uri){
        if(context != null) {
            boolean ongoing = Settings.ReminderOngoing.getIsEnabled(context);
            notifyChangePromptReceivers(context, uri, true, ongoing);
        }
    }


    /**
     * Variant for task changes in which the caller decides whether the main and alert receivers
     * are told. The ongoing receiver is told only when both the ongoing reminder setting and the
     * tasks hide-completed setting are enabled.
     */
    public static void notifyChangeTaskPrompt(Context context, Uri uri, boolean notifyAlertReceiver){
        boolean ongoing = Settings.ReminderOngoing.getIsEnabled(context) && Settings.Ui.getTasksHideCompleted(context);
        notifyChangePromptReceivers(context, uri, notifyAlertReceiver, ongoing);
    }

    private static void notifyChangePromptReceivers(Context context, Uri uri, boolean sendToAlertReceiver, boolean sendToOngoingReceiver){
        // syncToNetwork is true unless the uri marks a sync adapter caller, so changes written by
        // a sync adapter do not request another sync.
        context.getContentResolver().notifyChange(uri, null, !isCallerSyncAdapter(uri));
        if(sendToAlertReceiver){
            // Each broadcast is explicit, addressed to one receiver class, with the changed uri as
            // the intent data.
            context.sendBroadcast(new Intent("com.welmerel.bizcal.TASK_PROVIDER_CHANGED", uri, context, BizCalReceiver.class));
            context.sendBroadcast(new Intent("com.welmerel.bizcal.TASK_PROVIDER_CHANGED", uri, context, AlertReceiver.class));
        }
        if(sendToOngoingReceiver){
            context.sendBroadcast(new Intent("com.welmerel.bizcal.TASK_PROVIDER_CHANGED", uri, context, OngoingNotificationReceiver.class));
        }
    }
}
