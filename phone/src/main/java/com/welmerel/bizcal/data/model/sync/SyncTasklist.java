/*
 * Extends a tasklist with the sync columns read from the tasklists cursor: the changed flag, the
 * deleted flag and the external id. The base tasklist is filled first, then these columns; the
 * deleted flag and the external id are exposed through accessors.
 */
package com.welmerel.bizcal.data.model.sync;

import android.content.Context;
import android.database.Cursor;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.model.tasks.Tasklist;

public class SyncTasklist extends Tasklist implements SyncItem {
    private boolean syncFlag;
    private boolean deleted;
    private String externalId;

    public boolean isDeleted() {
        return deleted;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    @Override
    public SyncTasklist fromCursor(Cursor cursor, Context context) {
        super.fromCursor(cursor, context);

        syncFlag = cursor.getInt(TasksContract.Tasklists.Columns.TASKLIST_SYNC_CHANGED_FLAG.getIndex()) == 1;
        // Each flag is true only when its column holds exactly 1.
        deleted = cursor.getInt(TasksContract.Tasklists.Columns.TASKLIST_SYNC_DELETED_FLAG.getIndex()) == 1;
        externalId = cursor.getString(TasksContract.Tasklists.Columns.TASKLIST_SYNC_EXTERNAL_ID.getIndex());

        return this;
    }

    @Override
    public SyncTasklist newInstance() {
        return new SyncTasklist();
    }
}
