/*
 * Extends the task-provider account with two sync flags read from the same cursor row, so a sync
 * pass can tell changed accounts from deleted ones. Both cursor loaders funnel into
 * loadFromCursor, which fills the base fields first.
 */
package com.welmerel.bizcal.data.model.sync;

import android.content.Context;
import android.database.Cursor;

import com.welmerel.bizcal.data.model.tasks.Account;
import com.welmerel.bizcal.data.provider.TasksContract;

public class SyncAccount extends Account implements SyncItem {

  private boolean syncFlag;
  private boolean deleted;

  public SyncAccount loadFromCursor(Cursor cursor, Context context) {
    super.fromCursor(cursor);
    // A flag counts as set only when its column holds exactly 1; any other value reads as false.
    syncFlag = cursor.getInt(TasksContract.Accounts.Columns.SYNC_CHANGED_FLAG.getIndex()) == 1;
    deleted = cursor.getInt(TasksContract.Accounts.Columns.SYNC_DELETED_FLAG.getIndex()) == 1;

    return this;
  }

  public boolean isDeleted() {
    return deleted;
  }

  @Override
  public Object fromCursor(Cursor cursor, Context context) {
    loadFromCursor(cursor, context);
    return this;
  }

  @Override
  public SyncAccount newInstance() {
    return new SyncAccount();
  }

}
