/*
 * Extends a task loaded from the tasks provider with sync bookkeeping columns: the changed and
 * deleted flags, and the external ids of the task and of its tasklist. fromCursor fills the base
 * task first and then these columns. toValues adds the two flags and the task's external id to the
 * base task's values.
 */
package com.welmerel.bizcal.data.model.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.model.tasks.Task;

public class SyncTask extends Task implements SyncItem {
    /**
     * Kept only so toValues can write the changed flag back as it was read; it has no getter.
     */
    private boolean syncFlag;

    private boolean deleted;
    private String externalId;
    private String externalTasklistId;

    public boolean isDeleted() {
        return deleted;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getExternalTasklistId() {
        return externalTasklistId;
    }

    @Override
    public SyncTask fromCursor(Cursor cursor, Context context) {
        super.fromCursor(cursor, context);

        syncFlag = cursor.getInt(TasksContract.Tasks.Columns.TASKS_SYNC_CHANGED_FLAG.getIndex()) == 1;
        // A task counts as deleted when either its own flag or its tasklist's flag is 1; any other
        // value in both reads as false.
        deleted = cursor.getInt(TasksContract.Tasks.Columns.TASKS_SYNC_DELETED_FLAG.getIndex()) == 1
                || cursor.getInt(TasksContract.Tasks.Columns.TASKLIST_SYNC_DELETED_FLAG.getIndex()) == 1;
        externalId = cursor.getString(TasksContract.Tasks.Columns.TASKS_SYNC_EXTERNAL_ID.getIndex());
        externalTasklistId = cursor.getString(TasksContract.Tasks.Columns.TASKLIST_SYNC_EXTERNAL_ID.getIndex());

        return this;
    }

    @Override
    public ContentValues toValues(Context context) {
        ContentValues retVal = super.toValues(context);

        retVal.put("sync_changed_flag", syncFlag ? 1 : 0);
        retVal.put("sync_deleted_flag", deleted ? 1 : 0);
        retVal.put(TasksContract.Tasks.Columns.TASKS_SYNC_EXTERNAL_ID.getName(), externalId);

        return retVal;
    }

    @Override
    public SyncTask newInstance() {
        return new SyncTask();
    }
}
