/*
 * Copies local task lists and their tasks from the BizTasks content provider into the app's own
 * task storage, once per start intent on the IntentService worker thread. onHandleIntent first
 * gathers BizTasks list ids, then insertLocalTaskLists saves each local list, or merges the
 * primary one into the app's existing primary list, recording source and destination ids side by
 * side. Finally, the tasks of each source list that are not deleted are saved under the matching
 * destination id, together with their reminders.
 */
package com.welmerel.bizcal.data.tasks;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.model.tasks.Tasklist;

import java.util.ArrayList;
import java.util.List;

public class BizTasksInsertService extends IntentService {

    /**
     * Parallel to mBC2LocalTaskListIds: entry i here is a BizTasks list id, and entry i there is
     * the app list id its tasks go to, so both must be appended together.
     */
    private final List mBizTaskLocalTaskListIds = new ArrayList();
    private final List mBC2LocalTaskListIds = new ArrayList();

    public BizTasksInsertService() {
        super(BizTasksInsertService.class.getSimpleName());
    }

    /** Starts copying the local BizTasks lists and tasks into the app. */
    public static Intent getIntent(Context context) {
        return new Intent(context, BizTasksInsertService.class);
    }

    private void getTaskListIds() {
        Uri uri = BizTasksTables.TASKLIST_CONTENT_URI;
        String[] projection = BizTasksTables.BIZTASKS_TASKLIST_PROJECTION;

        Cursor tasklistCursor = getApplication().getContentResolver().query(uri, projection,
                null, null, null);
        if (tasklistCursor != null) {
            tasklistCursor.moveToPosition(-1);
            while (tasklistCursor.moveToNext()) {

                Tasklist tasklist = new Tasklist().fromBizTaskCursor(tasklistCursor, getApplication());
                // Lists whose account name has no "@" are taken as local; only their tl_id is
                // recorded, and nothing is saved to the app here.
                if (!tasklist.getAccountName().contains("@")) {
                    String tl_id = tasklistCursor.getString(tasklistCursor.getColumnIndex("tl_id"));
                    mBizTaskLocalTaskListIds.add(tl_id);
                }
            }
            tasklistCursor.close();
        }
    }

    private void insertLocalTaskLists() {
        Uri uri = BizTasksTables.TASKLIST_CONTENT_URI;
        String[] projection = BizTasksTables.BIZTASKS_TASKLIST_PROJECTION;
        Cursor tasklistCursor = getApplication().getContentResolver().query(uri, projection,
                null, null, null);

        if (tasklistCursor != null) {
            // Both lists are reset once this query returns a cursor, so the ids from
            // getTaskListIds are replaced by the pairs built below.
            mBizTaskLocalTaskListIds.clear();
            mBC2LocalTaskListIds.clear();
            tasklistCursor.moveToPosition(-1);
            while (tasklistCursor.moveToNext()) {
                Tasklist tasklist = new Tasklist().fromBizTaskCursor(tasklistCursor, getApplication());
                String tl_id = tasklistCursor.getString(tasklistCursor.getColumnIndex("tl_id"));
                // A local non-primary list is saved as a new app list; its id is read after saving
                // and paired with the BizTasks tl_id.
                if (tasklist.getAccountType().equals("LOCAL") && !tasklist.isPrimary()) {
                    tasklist.save(getApplication());
                    mBC2LocalTaskListIds.add(tasklist.getId());
                    mBizTaskLocalTaskListIds.add(tl_id);
                } else if (tasklist.getAccountType().equals("LOCAL") && tasklist.isPrimary()) {

                    // The local primary list is not copied; instead every local primary list in
                    // the app takes over its name and color, and each one becomes a destination
                    // for its tasks, so two such app lists would both receive copies.
                    String selection = "tasklist_account_type ='LOCAL' AND " +
                            TasksContract.Tasklists.Columns.TASKLIST_IS_PRIMARY + " = 1";

                    Cursor bc2Cursor = getApplication().getContentResolver().query(TasksContract.Tasklists.CONTENT_URI,
                            null, selection, null, null);
                    if (bc2Cursor != null) {
                        bc2Cursor.moveToPosition(-1);
                        while (bc2Cursor.moveToNext()) {
                            mBC2LocalTaskListIds.add(bc2Cursor.getString(TasksContract.Tasklists.Columns.TASKLIST_ID.getIndex()));
                            mBizTaskLocalTaskListIds.add(tl_id);
                            Tasklist bc2Tasklist = new Tasklist().fromCursor(bc2Cursor, getApplication());
                            bc2Tasklist.setName(tasklist.getName());
                            bc2Tasklist.setOriginalColor(tasklist.getColor());
                            bc2Tasklist.save(getApplication());
                        }
                        bc2Cursor.close();
                    }
                }
            }
            tasklistCursor.close();
        }
    }

    private void insertLocalTasks(String oldTasklistId, String newTasklistId) {
        Uri uri = BizTasksTables.TASKS_CONTENT_URI;
        String[] projection = BizTasksTables.BIZTASKS_TASKS_PROJECTION;
        // Deleted tasks are skipped, and the old list id is bound as a selection argument rather
        // than joined into the query text.
        String selection = "ownerList = ? AND " +
                "deleted = 0";
        String[] selectionArgs = new String[]{String.valueOf(oldTasklistId)};
        Cursor tasksCursor = getApplication().getContentResolver().query(uri, projection,
                selection, selectionArgs, null);
        if (tasksCursor != null) {
            tasksCursor.moveToPosition(-1);
            while (tasksCursor.moveToNext()) {
                Task task = new Task().fromBizTaskCursor(tasksCursor, getApplication());
                // Moves the task into the destination list before it is saved.
                task.setCollectionId(newTasklistId);
                task.save(getApplication(), -1, task.getId());
                // Reminders are read from the same BizTasks cursor row and attached by the saved
                // task's item id, so they must be copied while the cursor still points at this
                // task.
                if (task.isHasReminders()) {
                    BizTasksUpdateService.saveTaskReminderFromBizTaskCursor(tasksCursor, task.getItemId(), getApplication());
                }
            }
            tasksCursor.close();
        }
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        getTaskListIds();
        insertLocalTaskLists();
        // Uses the same index i for both lists, relying on equal length and matching order.
        for (int i = 0; i < mBC2LocalTaskListIds.size(); i++) {
            insertLocalTasks((String) mBizTaskLocalTaskListIds.get(i), (String) mBC2LocalTaskListIds.get(i));
        }
    }
}
