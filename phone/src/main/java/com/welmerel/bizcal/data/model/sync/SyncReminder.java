/*
 * A reminder row that also carries sync state, read from a provider cursor and written back as
 * content values. fromCursor fills the base reminder fields first, then reads the local change
 * flag and the deletion flags. toValues adds both flags to the base values so they are kept when
 * the row is written again.
 */
package com.welmerel.bizcal.data.model.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.welmerel.bizcal.data.model.tasks.TaskReminder;
import com.welmerel.bizcal.data.provider.TasksContract;

public class SyncReminder extends TaskReminder implements SyncItem<SyncReminder> {
    private boolean deleted;
    private boolean syncFlag;

    @Override
    public SyncReminder fromCursor(Cursor c, Context context) {
        super.fromCursor(c);
        syncFlag = c.getInt(TasksContract.Reminders.Columns.REMINDER_SYNC_CHANGED_FLAG.getIndex()) == 1;
        // The reminder counts as deleted if its own flag is set or if its task, tasklist or
        // account is flagged deleted, so removing a parent marks every reminder under it for
        // deletion.
        deleted = c.getInt(TasksContract.Reminders.Columns.REMINDER_SYNC_DELETED_FLAG.getIndex()) == 1 ||
                c.getInt(TasksContract.Reminders.Columns.TASKS_SYNC_DELETED_FLAG.getIndex()) == 1 ||
                c.getInt(TasksContract.Reminders.Columns.TASKLIST_SYNC_DELETED_FLAG.getIndex()) == 1 ||
                c.getInt(TasksContract.Reminders.Columns.ACCOUNT_SYNC_DELETED_FLAG.getIndex()) == 1;
        return this;
    }

    @Override
    public String getId() {
        return reminderId;
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public SyncReminder newInstance() {
        return new SyncReminder();
    }

    @Override
    public ContentValues toValues() {
        ContentValues values = super.toValues();
        // Stored as 1 or 0 because the cursor side reads them back with == 1.
        values.put("sync_changed_flag", syncFlag ? 1 : 0);
        values.put("sync_deleted_flag", deleted ? 1 : 0);
        return values;
    }
}
