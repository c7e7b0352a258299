/*
 * Moves one account's Google Tasks data between the Google Tasks API and the local tasks provider,
 * for either task lists or tasks depending on kind. Downloads look a row up by its Google id
 * through the unflagged read URI, then update or insert it through the Google writer URI. Uploads
 * walk the items filled by the base class's getItems, so getItems must run first; after each
 * successful API call clearItemSyncState clears the row's flag or deletes it. Order is sent
 * separately as a move per task, grouped by list and parent. IOExceptions from uploads and moves
 * go to the runner when one is given.
 */
package com.welmerel.bizcal.data.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;
import com.welmerel.bizcal.data.model.sync.SyncItem;
import com.welmerel.bizcal.data.model.sync.SyncTask;
import com.welmerel.bizcal.data.model.sync.SyncTasklist;
import com.welmerel.bizcal.data.provider.TasksContract;
import com.welmerel.bizcal.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The Google Tasks sync of the task lists ("kind_tasklist") or the tasks ("kind_task") of one
 * account, through the Google Tasks client library: downloaded lists and tasks are written with
 * {@link #writeTaskList} / {@link #writeTask} (local changes not yet sent win), local changes go up
 * with {@link #syncItems}, the local order with {@link #syncGoogleTaskPositions}. Rows are tied to
 * Google by sync_external_id.
 */
public class GoogleSimpleSync<T extends SyncItem<T>> extends AbstractSimpleSync<T> {

    /**
     * Each public method checks kind against these values, so an instance built for one kind
     * ignores calls meant for the other.
     */
    private static final String KIND_TASKLIST = "kind_tasklist";
    private static final String KIND_TASK = "kind_task";
    /**
     * Stamped on task lists created here and required when looking one up, so lists of other
     * account types never match a Google id.
     */
    private static final String APP_ACCOUNT_TYPE = "com.welmerel.bizcal";
    /**
     * On download any status other than "completed" counts as not done; on upload a done task
     * sends this and an open one sends "needsAction".
     */
    private static final String STATUS_COMPLETED = "completed";
    private static final String STATUS_NEEDS_ACTION = "needsAction";

    /**
     * May be null; then syncItems logs failures through LogUtil and syncGoogleTaskPositions only
     * reports them through its false result.
     */
    private final GoogleSyncRunner mRunner;

    @SuppressWarnings("unchecked")
    public GoogleSimpleSync(GoogleSyncRunner runner, ContentResolver contentResolver, Uri uri, String kind, T entry) {
        // The runtime class of the sample entry serves as Class<T>, hence the unchecked cast.
        super(contentResolver, uri, kind, entry, (Class<T>) entry.getClass());
        mRunner = runner;
    }

    @Override
    protected Uri getUri(Uri uri) {
        // Every write in this class goes through this URI; every read goes through getNoneUri.
        return uri.buildUpon().appendQueryParameter("caller_is_sync_adapter", "google").build();
    }

    /** Number of rows of this kind of the account that are tied to Google. */
    public int countItems(String accountName) {
        // Only rows that already carry a Google id are counted; rows not yet uploaded are left
        // out, and a null cursor gives 0.
        Cursor cursor = mContentResolver.query(getNoneUri(uri), null,
                "tasklist_account_name = ? AND " + SYNC_EXTERNAL_ID + " IS NOT NULL", new String[]{accountName}, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    // ---------------------------------------------------------------- download

    /**
     * Writes a downloaded task list (task-list sync only) and returns its local id, or null when
     * this is not the task-list sync.
     */
    public String writeTaskList(TaskList remoteTaskList, boolean isPrimary, String accountName, Context context) {
        // Null is returned, and nothing is written, for the task sync or for a list without a
        // Google id.
        if (!KIND_TASKLIST.equals(kind) || remoteTaskList == null || remoteTaskList.getId() == null) {
            return null;
        }
        String localId = null;
        boolean locallyChanged = false;
        // Only the first matching row is used; its change flag decides whether the downloaded
        // title may replace the local one.
        Cursor cursor = mContentResolver.query(getNoneUri(uri), new String[]{"tasklist_id", SYNC_CHANGED_FLAG},
                SYNC_EXTERNAL_ID + " = ? AND tasklist_account_name = ? AND tasklist_account_type = ?",
                new String[]{remoteTaskList.getId(), accountName, APP_ACCOUNT_TYPE}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    localId = cursor.getString(0);
                    locallyChanged = cursor.getInt(1) != 0;
                }
            } finally {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        // Primary flag and etag are refreshed on every download, even while a local rename waits
        // for upload.
        values.put("tasklist_is_primary", isPrimary ? 1 : 0);
        values.put("tasklist_etag", remoteTaskList.getEtag());
        if (localId != null) {
            // An unsent local rename is kept here and later sent by uploadTaskList's patch.
            if (!locallyChanged) {
                values.put("tasklist_name", remoteTaskList.getTitle() != null ? remoteTaskList.getTitle() : "");
            }
            mContentResolver.update(getUri(uri.buildUpon().appendPath(localId).build()), values, null, null);
            return localId;
        }
        // A new list gets a random local id and zeroed flags, so getItems does not pick it up and
        // send it back to Google.
        localId = UUID.randomUUID().toString();
        values.put("tasklist_id", localId);
        values.put("tasklist_name", remoteTaskList.getTitle() != null ? remoteTaskList.getTitle() : "");
        values.put("tasklist_account_name", accountName);
        values.put("tasklist_account_type", APP_ACCOUNT_TYPE);
        // The device's zone at download time, not a value taken from Google.
        values.put("tasklist_timezone", TimeZone.getDefault().getID());
        values.put("tasklist_visibility", 1);
        values.put(SYNC_EXTERNAL_ID, remoteTaskList.getId());
        values.put(SYNC_CHANGED_FLAG, 0);
        values.put(SYNC_DELETED_FLAG, 0);
        mContentResolver.insert(getUri(uri), values);
        return localId;
    }

    /**
     * Writes a downloaded task into the local list {@code localTaskListId} (task sync only). A
     * task with local changes not yet sent is left alone. With {@code applyDownloadedPositions}
     * the task takes {@code nextGooglePosition} (its index among its siblings, -1 for none).
     */
    public void writeTask(Task task, String localTaskListId, boolean applyDownloadedPositions, int nextGooglePosition) {
        // Nothing happens for the task-list sync or for a task without a Google id.
        if (!KIND_TASK.equals(kind) || task == null || task.getId() == null) {
            return;
        }
        String localId = null;
        boolean locallyChanged = false;
        Cursor cursor = mContentResolver.query(getNoneUri(uri), new String[]{"task_id", SYNC_CHANGED_FLAG},
                SYNC_EXTERNAL_ID + " = ? AND tasklist_id = ?", new String[]{task.getId(), localTaskListId}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    localId = cursor.getString(0);
                    locallyChanged = cursor.getInt(1) != 0;
                }
            } finally {
                cursor.close();
            }
        }
        // Pending local edits win even over a remote delete: the task stays and its next upload
        // patches it, or inserts it again after a 404.
        if (locallyChanged) {
            return;
        }
        // A task deleted on Google is removed locally only when a row for it exists; an unknown
        // deleted task is simply skipped.
        if (Boolean.TRUE.equals(task.getDeleted())) {
            if (localId != null) {
                mContentResolver.delete(getUri(uri.buildUpon().appendPath(localId).build()), null, null);
            }
            return;
        }
        ContentValues values = new ContentValues();
        values.put("task_title", task.getTitle() != null ? task.getTitle() : "");
        values.put("task_description", task.getNotes() != null ? task.getNotes() : "");
        boolean completed = STATUS_COMPLETED.equals(task.getStatus());
        values.put("task_status", completed ? 1 : 0);
        values.put("task_status_detailed", completed ? "completed" : "notStarted");
        // A completed task without a parseable completion time gets the current time; an open task
        // gets 0.
        values.put("task_completed_date_time", completed ? parseTime(task.getCompleted(), System.currentTimeMillis()) : 0L);
        // Google keeps only the date of a due date: an all-day date at midnight UTC.
        long due = parseTime(task.getDue(), com.welmerel.bizcal.data.model.tasks.Task.NO_DUE_DATE);
        values.put("task_duedate", due);
        // Every downloaded task is stored all-day in UTC, including one without a due date, which
        // keeps NO_DUE_DATE.
        values.put("task_allday", 1);
        values.put("task_timezone", "UTC");
        // The parent resolves only when its row already exists in this list, so parents must be
        // written before their children; otherwise the task is stored top-level.
        values.put("task_parent_id", localParentId(task.getParent(), localTaskListId));
        values.put("task_etag", task.getEtag());
        // For example a position of 3 sets task_position 3; -1 or applyDownloadedPositions false
        // leaves an existing row's position as it was.
        if (applyDownloadedPositions && nextGooglePosition >= 0) {
            values.put("task_position", nextGooglePosition);
        }
        values.put(SYNC_CHANGED_FLAG, 0);
        if (localId != null) {
            mContentResolver.update(getUri(uri.buildUpon().appendPath(localId).build()), values, null, null);
        } else {
            // For a new row with no applied position, -1 becomes 0 and any other value is used as
            // given.
            values.put("task_id", UUID.randomUUID().toString());
            values.put("tasklist_id", localTaskListId);
            values.put(SYNC_EXTERNAL_ID, task.getId());
            values.put(SYNC_DELETED_FLAG, 0);
            if (!values.containsKey("task_position")) {
                values.put("task_position", nextGooglePosition >= 0 ? nextGooglePosition : 0);
            }
            mContentResolver.insert(getUri(uri), values);
        }
    }

    /** The local id of the task whose Google id is {@code parentExternalId}, "" for a top-level task. */
    private String localParentId(String parentExternalId, String localTaskListId) {
        // Null and "" both mean top-level, and so does a parent not found in this list.
        if (TextUtils.isEmpty(parentExternalId)) {
            return "";
        }
        Cursor cursor = mContentResolver.query(getNoneUri(uri), new String[]{"task_id"},
                SYNC_EXTERNAL_ID + " = ? AND tasklist_id = ?", new String[]{parentExternalId, localTaskListId}, null);
        if (cursor == null) {
            return "";
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    // ---------------------------------------------------------------- upload

    /** Sends the local changes loaded by {@link #getItems}; false when one of them failed. */
    public boolean syncItems(Context context, Tasks service) {
        boolean ok = true;
        // Runs over a copy of the list from the last getItems call; before any such call it is
        // empty and nothing is sent.
        for (T item : new ArrayList<>(items)) {
            // Each item has its own try, so one failure does not stop the rest; a failed item
            // keeps its flag and is found again by the next getItems.
            try {
                // Items of any other type pass through without being sent or cleared.
                if (item instanceof SyncTasklist) {
                    uploadTaskList(service, (SyncTasklist) item);
                } else if (item instanceof SyncTask) {
                    uploadTask(service, (SyncTask) item);
                }
            } catch (IOException e) {
                ok = false;
                if (mRunner != null) {
                    mRunner.handleIOException(e, "syncUp-" + kind);
                } else {
                    LogUtil.logException(e);
                }
            }
        }
        return ok;
    }

    private void uploadTaskList(Tasks service, SyncTasklist list) throws IOException {
        String externalId = list.getExternalId();
        // A list never uploaded is only removed locally; a 404 from Google counts as already
        // deleted, any other error keeps the local row.
        if (list.isDeleted()) {
            if (externalId != null) {
                try {
                    service.tasklists().delete(externalId).execute();
                } catch (IOException e) {
                    if (httpStatus(e) != 404) {
                        throw e;
                    }
                }
            }
            clearItemSyncState(list.getId(), null, true);
            return;
        }
        TaskList remote = new TaskList().setTitle(list.getName() != null ? list.getName() : "");
        // Without a Google id the list is created and the returned id stored; otherwise only its
        // title is patched.
        if (externalId == null) {
            TaskList created = service.tasklists().insert(remote).execute();
            clearItemSyncState(list.getId(), created.getId(), false);
        } else {
            service.tasklists().patch(externalId, remote).execute();
            clearItemSyncState(list.getId(), null, false);
        }
    }

    private void uploadTask(Tasks service, SyncTask task) throws IOException {
        String listExternalId = task.getExternalTasklistId();
        String externalId = task.getExternalId();
        if (task.isDeleted()) {
            // For tasks a 410 is accepted besides 404; a task whose list has no Google id is
            // deleted locally without a remote call.
            if (externalId != null && listExternalId != null) {
                try {
                    service.tasks().delete(listExternalId, externalId).execute();
                } catch (IOException e) {
                    if (httpStatus(e) != 404 && httpStatus(e) != 410) {
                        throw e;
                    }
                }
            }
            clearItemSyncState(task.getId(), null, true);
            return;
        }
        // Returning without clearing the flag keeps the task in the next getItems result.
        if (listExternalId == null) {
            // The list is not on Google yet; the task goes up once it is.
            return;
        }
        Task remote = new Task()
                .setTitle(task.getTitle() != null ? task.getTitle() : "")
                .setNotes(TextUtils.isEmpty(task.getDescription()) ? null : task.getDescription())
                .setStatus(task.isStatus() ? STATUS_COMPLETED : STATUS_NEEDS_ACTION);
        // A real due date goes up as a full RFC 3339 time with zero offset, that is UTC.
        if (task.getDtstart() != com.welmerel.bizcal.data.model.tasks.Task.NO_DUE_DATE && task.getDtstart() > 0) {
            remote.setDue(new DateTime(false, task.getDtstart(), 0).toStringRfc3339());
        }
        // The parent is sent only on insert; a patch never moves a task. A parent not yet on
        // Google gives null, so the task is created top-level.
        if (externalId == null) {
            Tasks.TasksOperations.Insert insert = service.tasks().insert(listExternalId, remote);
            String parentExternalId = externalIdOfTask(task.getParentTaskId());
            if (parentExternalId != null) {
                insert.setParent(parentExternalId);
            }
            Task created = insert.execute();
            clearItemSyncState(task.getId(), created.getId(), false);
        } else {
            try {
                service.tasks().patch(listExternalId, externalId, remote).execute();
                clearItemSyncState(task.getId(), null, false);
            } catch (IOException e) {
                // Only 404 leads to a new insert, which carries no parent; any other error
                // propagates and leaves the flag set.
                if (httpStatus(e) != 404) {
                    throw e;
                }
                // Gone on Google: created again.
                Task created = service.tasks().insert(listExternalId, remote).execute();
                clearItemSyncState(task.getId(), created.getId(), false);
            }
        }
    }

    private String externalIdOfTask(String localTaskId) {
        if (TextUtils.isEmpty(localTaskId)) {
            return null;
        }
        // Always looks in the tasks table, whatever table this instance syncs.
        Cursor cursor = mContentResolver.query(getNoneUri(TasksContract.Tasks.CONTENT_URI), new String[]{SYNC_EXTERNAL_ID},
                "task_id = ?", new String[]{localTaskId}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    // ---------------------------------------------------------------- order

    /**
     * Sends the local order of the account's Google tasks (task sync only): per list and parent,
     * each task is moved behind its local predecessor. False when a move failed.
     */
    public boolean syncGoogleTaskPositions(Context context, Tasks service, String accountName) {
        // The task-list sync has no order to send and reports success.
        if (!KIND_TASK.equals(kind)) {
            return true;
        }
        Cursor cursor = mContentResolver.query(getNoneUri(uri),
                new String[]{"task_id", "task_parent_id", SYNC_EXTERNAL_ID, "tasklist_sync_external_id"},
                "tasklist_account_name = ? AND " + SYNC_EXTERNAL_ID + " IS NOT NULL AND tasklist_sync_external_id IS NOT NULL"
                        + " AND " + SYNC_DELETED_FLAG + " = 0",
                new String[]{accountName}, "tasklist_id, task_parent_id, task_position");
        if (cursor == null) {
            return true;
        }
        // list external id + local parent id -> external ids in local order
        Map<String, List<String[]>> groups = new LinkedHashMap<>();
        Map<String, String> externalByLocal = new LinkedHashMap<>();
        try {
            while (cursor.moveToNext()) {
                String localId = cursor.getString(0);
                String parent = cursor.getString(1) != null ? cursor.getString(1) : "";
                String externalId = cursor.getString(2);
                String listExternalId = cursor.getString(3);
                externalByLocal.put(localId, externalId);
                // For example tasks of list L1 without a parent share the key "L1\n", and children
                // of local task p share "L1\np".
                String key = listExternalId + "\n" + parent;
                List<String[]> group = groups.get(key);
                if (group == null) {
                    group = new ArrayList<>();
                    groups.put(key, group);
                }
                // Element 0 is the task's Google id, 1 its local parent id, 2 its list's Google
                // id.
                group.add(new String[]{externalId, parent, listExternalId});
            }
        } finally {
            cursor.close();
        }
        boolean ok = true;
        for (List<String[]> group : groups.values()) {
            // Reset per group, so the first sibling is moved with no previous, to the top under
            // its parent.
            String previous = null;
            for (String[] task : group) {
                try {
                    Tasks.TasksOperations.Move move = service.tasks().move(task[2], task[0]);
                    // Only parents returned by this query are in the map; an unknown parent leaves
                    // the move without a parent, placing the task top-level.
                    String parentExternal = task[1].isEmpty() ? null : externalByLocal.get(task[1]);
                    if (parentExternal != null) {
                        move.setParent(parentExternal);
                    }
                    if (previous != null) {
                        move.setPrevious(previous);
                    }
                    move.execute();
                } catch (IOException e) {
                    ok = false;
                    if (mRunner != null) {
                        mRunner.handleIOException(e, "syncUp-positions");
                    }
                }
                // Advances even after a failed move, so the next sibling is still placed behind
                // this task.
                previous = task[0];
            }
        }
        return ok;
    }

    // ---------------------------------------------------------------- helpers

    private static long parseTime(String rfc3339, long fallback) {
        // Null or empty input yields the fallback without parsing.
        if (TextUtils.isEmpty(rfc3339)) {
            return fallback;
        }
        try {
            // getValue gives milliseconds since the epoch; any parse error yields the fallback.
            return DateTime.parseRfc3339(rfc3339).getValue();
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static int httpStatus(IOException e) {
        // Any non-HTTP failure maps to -1, which never equals 404 or 410, so callers rethrow it.
        if (e instanceof com.google.api.client.http.HttpResponseException) {
            return ((com.google.api.client.http.HttpResponseException) e).getStatusCode();
        }
        return -1;
    }
}
