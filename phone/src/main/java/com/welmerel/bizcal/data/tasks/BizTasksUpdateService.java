/*
 * Brings BizTasks-only details onto task lists and tasks that already exist in the provider for
 * one account, without creating new ones. onHandleIntent first fills the two parallel id lists
 * through getTaskListIds, then looks up a sync list for each google_id. For every list with a sync
 * list, it updates the provider list colour through the tl_id and merges task fields through
 * updateGoogleTasks. Both id lists are instance state that only getTaskListIds writes, so it must
 * run before the loops that read them by index. The reminder helper is static and also used by
 * BizTasksInsertService.
 */
package com.welmerel.bizcal.data.tasks;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.model.sync.SyncTask;
import com.welmerel.bizcal.data.model.sync.SyncTasklist;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.model.tasks.TaskReminder;
import com.welmerel.bizcal.data.model.tasks.Tasklist;
import com.welmerel.bizcal.data.ops.TasklistLoaderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies BizTasks-only data (list colour, contact, rrule, priority, status, reminders) onto lists
 * and tasks of one account that already exist in the provider.
 */
public class BizTasksUpdateService extends IntentService {

    /**
     * Parallel lists: index i holds a list's google_id here and its tl_id in
     * mBizTaskSyncTaskListIds.
     */
    private final List mBizTaskForeignTaskListIds = new ArrayList();
    private final List mBizTaskSyncTaskListIds = new ArrayList();

    /**
     * IntentService uses this name for its worker thread, which handles queued intents one at a
     * time.
     */
    public BizTasksUpdateService() {
        super(BizTasksUpdateService.class.getSimpleName());
    }

    /** Starts the update for the lists of the account named accountName (read as "account_name"). */
    public static Intent getIntent(Context context, String accountName) {
        Intent intent = new Intent(context, BizTasksUpdateService.class);
        // The key must match the one onHandleIntent reads. Callers should use getIntent rather
        // than building the intent by hand.
        intent.putExtra("account_name", accountName);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String accountName = intent.getStringExtra("account_name");

        // Must run before both loops, since they index the two id lists it rebuilds.
        getTaskListIds(accountName);
        List syncTaskLists = new ArrayList();
        // Adds an entry for every id, including null results, so syncTaskLists stays index-aligned
        // with both id lists.
        for (Object id : mBizTaskForeignTaskListIds) {
            // The google_id may be null when the column is empty. Whatever loadSyncTaskList
            // returns is stored as is, keeping the index pairing.
            SyncTasklist syncTasklist = TasklistLoaderHelper.loadSyncTaskList(getApplication(), (String) id);
            syncTaskLists.add(syncTasklist);
        }

        for (int i = 0; i < mBizTaskForeignTaskListIds.size(); i++) {
            // Lists with no matching sync list are skipped. A null tl_id skips only the colour
            // update, and updateGoogleTasks still runs.
            if (syncTaskLists.get(i) != null) {
                if (mBizTaskSyncTaskListIds.get(i) != null) {
                    updateGoogleTaskListColor((String) mBizTaskSyncTaskListIds.get(i));
                }
                // The tl_id selects BizTasks tasks by ownerList, and the sync list id selects
                // provider tasks by tasklist_id.
                updateGoogleTasks((String) mBizTaskSyncTaskListIds.get(i), ((SyncTasklist) syncTaskLists.get(i)).getId());
            }
        }

    }

    /**
     * Matches by substring: any list whose account name contains accountName is included.
     */
    private void getTaskListIds(String accountName) {
        Uri uri = BizTasksTables.TASKLIST_CONTENT_URI;
        String[] projection = BizTasksTables.BIZTASKS_TASKLIST_PROJECTION;

        // Cleared on every call because fields of an IntentService instance persist across the
        // intents it handles. Without this, ids from an earlier account would stay paired in the
        // lists.
        mBizTaskForeignTaskListIds.clear();
        mBizTaskSyncTaskListIds.clear();
        // Reads every BizTasks list unfiltered. The account test is done in Java on the Tasklist
        // built from each row.
        Cursor tasklistCursor = getApplication().getContentResolver().query(uri, projection,
                null, null, null);
        if (tasklistCursor != null) {
            tasklistCursor.moveToPosition(-1);
            while (tasklistCursor.moveToNext()) {

                Tasklist tasklist = new Tasklist().fromBizTaskCursor(tasklistCursor, getApplication());
                if (tasklist.getAccountName().contains(accountName)) {
                    String googleId = tasklistCursor.getString(tasklistCursor.getColumnIndex("google_id"));
                    String tl_id = tasklistCursor.getString(tasklistCursor.getColumnIndex("tl_id"));
                    mBizTaskForeignTaskListIds.add(googleId);
                    // Both adds happen together for each matching row, which is what keeps index i
                    // pointing to the same list in both lists.
                    mBizTaskSyncTaskListIds.add(tl_id);
                }
            }
            tasklistCursor.close();
        }
    }

    /**
     * If several rows match, the last one's google_id and colour win. A colour of 0 leaves the
     * provider lists unchanged.
     */
    private void updateGoogleTaskListColor(String syncId) {
        if (syncId == null) {
            return;
        }
        Uri uri = BizTasksTables.TASKLIST_CONTENT_URI;
        String[] projection = BizTasksTables.BIZTASKS_TASKLIST_PROJECTION;

        String selection = "tl_id = ?";
        String[] selectionArgs = new String[]{syncId};

        Cursor tasklistCursor = getApplication().getContentResolver().query(uri, projection,
                selection, selectionArgs, null);
        // These defaults stay when no row has this tl_id, so listColor 0 then prevents any save
        // below.
        String foreignId = null;
        int listColor = 0;
        if (tasklistCursor != null) {
            tasklistCursor.moveToPosition(-1);
            while (tasklistCursor.moveToNext()) {
                foreignId = tasklistCursor.getString(tasklistCursor.getColumnIndex("google_id"));
                listColor = tasklistCursor.getInt(tasklistCursor.getColumnIndex("list_color"));
            }
            tasklistCursor.close();
        }


        String selection2 = "sync_external_id = ?";
        String[] selectionArgs2 = new String[]{String.valueOf(foreignId)};

        Cursor taskListCursor = getApplication().getContentResolver().query(TasksContract.Tasklists.CONTENT_URI,
                null, selection2, selectionArgs2, null);
        if (taskListCursor != null) {
            taskListCursor.moveToPosition(-1);
            while (taskListCursor.moveToNext()) {
                // Checked per provider row, so every provider list whose sync_external_id equals
                // the google_id gets the same colour.
                if (listColor != 0) {
                    Tasklist tasklist = new Tasklist().fromCursor(taskListCursor, getApplication());
                    tasklist.setOriginalColor(listColor);
                    tasklist.save(getApplication());
                }


            }
            taskListCursor.close();
        }
    }

    /**
     * All non-deleted BizTasks tasks of the list are read into memory first, then compared against
     * every provider task of syncId.
     */
    private void updateGoogleTasks(String bizTaskId, String syncId) {
        Uri uri = BizTasksTables.TASKS_CONTENT_URI;
        String[] projection = BizTasksTables.BIZTASKS_TASKS_PROJECTION;

        String selection = "ownerList = ? AND " +
                "deleted = 0";
        String[] selectionArgs = new String[]{String.valueOf(bizTaskId)};

        Cursor tasksCursor = getApplication().getContentResolver().query(uri, projection,
                selection, selectionArgs, null);

        // Loaded in full before the provider query so the BizTasks cursor is closed before the
        // nested comparison starts.
        List bizTasks = new ArrayList();
        if (tasksCursor != null) {
            tasksCursor.moveToPosition(-1);
            while (tasksCursor.moveToNext()) {
                Task bizTask = new Task().fromBizTaskCursor(tasksCursor, getApplication());
                bizTasks.add(bizTask);
            }
            tasksCursor.close();
        }

        String selection2 = "tasklist_id = ?";
        String[] selectionArgs2 = new String[]{String.valueOf(syncId)};

        Cursor taskCursor = getApplication().getContentResolver().query(TasksContract.Tasks.CONTENT_URI,
                null, selection2, selectionArgs2, null);

        if (taskCursor != null) {
            taskCursor.moveToPosition(-1);
            while (taskCursor.moveToNext()) {

                // Every provider task is compared with every BizTasks task. With 20 provider tasks
                // and 30 BizTasks tasks, that makes 600 comparisons.
                for (Task t : (List<Task>) bizTasks) {

                    // Rebuilt from the same provider row on each inner iteration, because the
                    // provider cursor only advances in the outer loop.
                    SyncTask syncTask = new SyncTask().fromCursor(taskCursor, getApplication());

                    // Tasks are paired only by equal non-null foreign and external ids. A task
                    // with no foreign id is never updated.
                    if (t.getForeignId() != null && syncTask.getExternalId() != null && t.getForeignId().equals(syncTask.getExternalId())) {

                        String taskSelection = "task_id = ?";
                        String[] taskSelectionArgs = new String[]{String.valueOf(syncTask.getId())};

                        // Re-queries the provider by task_id so a full Task model can be built and
                        // saved. Only the first returned row is used.
                        Cursor localTaskCursor = getApplication().getContentResolver().query(TasksContract.Tasks.CONTENT_URI,
                                null, taskSelection, taskSelectionArgs, null);

                        if (localTaskCursor != null) {

                            if (localTaskCursor.moveToFirst()) {
                                Task localTask = new Task().fromCursor(localTaskCursor, getApplication());
                                // Only these five fields are copied from the BizTasks task. Every
                                // other field of the provider task keeps its current value.
                                localTask.setLinkedContact(t.getLinkedContact());
                                localTask.setRrule(t.getRrule());
                                localTask.setPriority(t.getPriority());
                                localTask.setStatus(t.isStatus());
                                localTask.setHasReminders(t.isHasReminders());
                                localTask.save(getApplication(), 2, null);
                                // Tests the flag just copied from the BizTasks task, so reminders
                                // are copied only when that task had them.
                                if (localTask.isHasReminders()) {

                                    String taskSelection2 = "t_id = ?";
                                    String[] taskSelectionArgs2 = new String[]{String.valueOf(t.getId())};

                                    // Reminder columns are read from BizTasks task rows whose t_id
                                    // equals the BizTasks task id. Each matching row saves one
                                    // reminder on the provider task's id.
                                    Cursor bizTaskRemindersCursor = getApplication().getContentResolver().query(BizTasksTables.TASKS_CONTENT_URI,
                                            null, taskSelection2, taskSelectionArgs2, null);
                                    if (bizTaskRemindersCursor != null) {
                                        bizTaskRemindersCursor.moveToPosition(-1);
                                        while (bizTaskRemindersCursor.moveToNext()) {
                                            saveTaskReminderFromBizTaskCursor(bizTaskRemindersCursor, localTask.getId(), getApplication());
                                        }
                                        bizTaskRemindersCursor.close();
                                    }
                                }
                            }
                            localTaskCursor.close();
                        }
                    }

                }
            }
            taskCursor.close();
        }
    }

    /**
     * Reads the reminder columns from the cursor's current row, which the caller must already have
     * positioned.
     */
    public static void saveTaskReminderFromBizTaskCursor(Cursor bizTaskRemindersCursor, String id, Context context) {
        // The time column is read as a long but cast to int in the minutes formula below.
        long time = bizTaskRemindersCursor.getLong(bizTaskRemindersCursor.getColumnIndex("time"));
        int daysBefore = bizTaskRemindersCursor.getInt(bizTaskRemindersCursor.getColumnIndex("daysbefore"));
        int status = bizTaskRemindersCursor.getInt(bizTaskRemindersCursor.getColumnIndex("reminderstate"));
        TaskReminder reminder = new TaskReminder();

        // The id passed in becomes the reminder's item id. The update path passes
        // localTask.getId(), while the insert path passes task.getItemId().
        reminder.setItemId(id);
        // Simplifies to daysBefore * 1440 - time. For example, time 540 and daysBefore 1 give 1440
        // - 540 + 1440 - 1440 = 900 minutes, and daysBefore 0 gives -540.
        reminder.setMinutes(( 24 * 60 - (int) time) + (daysBefore * 24 * 60) - 24 * 60);
        // The reminderstate value is stored as the reminder status without any conversion.
        reminder.setStatus(status);

        // Saves a new TaskReminder each time, so calling this twice for the same row stores two
        // reminders.
        reminder.save(context);
    }
}
