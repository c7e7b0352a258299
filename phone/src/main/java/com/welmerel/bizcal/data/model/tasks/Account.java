/*
 * Holds one account row of the tasks provider and turns it into provider operations wrapped in
 * CalendarOperation objects. save and delete hand those operations to a CalendarQueryHandler built
 * from the given context. fromCursor reads id, name and type by column index, and toValues writes
 * the same three fields back under their column names.
 */
package com.welmerel.bizcal.data.model.tasks;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.welmerel.bizcal.data.ops.CalendarOperation;
import com.welmerel.bizcal.data.ops.CalendarQueryHandler;
import com.welmerel.bizcal.data.provider.TasksContract;
import com.welmerel.bizcal.util.Util;

public class Account {

  private String  id;
  private String  name;
  private String  type;

  public void save(Context context) {
    new CalendarQueryHandler(context).startOperation(getSaveContentProviderOperation());
  }

  public void delete(Context context) {
    new CalendarQueryHandler(context).startOperation(getDeleteContentProviderOperation());
  }

  public Account fromCursor(Cursor cursor) {
    id = cursor.getString(TasksContract.Accounts.Columns.ACCOUNT_ID.getIndex());
    name = cursor.getString(TasksContract.Accounts.Columns.ACCOUNT_NAME.getIndex());
    type = cursor.getString(TasksContract.Accounts.Columns.ACCOUNT_TYPE.getIndex());

    return this;
  }

  public CalendarOperation getDeleteContentProviderOperation() {
    // Addresses a single row by appending id as a path segment of the accounts URI.
    Uri uri = TasksContract.Accounts.CONTENT_URI.buildUpon().appendPath(id).build();

    // 4 = delete operation
    return new CalendarOperation(this, 4, ContentProviderOperation.newDelete(uri).build());
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  /**
   * Chooses insert or update by whether id is set. A null id is first filled with
   * Util.makeSHA1Hash(name), and the object keeps that id, so a second call builds an update
   * rather than a second insert.
   */
  public CalendarOperation getSaveContentProviderOperation() {

    if (id == null) {
      id = Util.makeSHA1Hash(name);
      // 2 = insert operation
      return new CalendarOperation(this, 2,
          ContentProviderOperation.newInsert(TasksContract.Accounts.CONTENT_URI).withValues(this.toValues()).build());
    } else {
      Uri uri = TasksContract.Accounts.CONTENT_URI.buildUpon().appendPath(id).build();

      // 3 = update operation
      return new CalendarOperation(this, 3,
          ContentProviderOperation.newUpdate(uri).withValues(this.toValues()).build());
    }
  }

  public String getType() {
    return type;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setType(String type) {
    this.type = type;
  }

  /**
   * The keys must match the provider's column names. On insert the id key carries the hash that
   * was just assigned.
   */
  public ContentValues toValues() {
    ContentValues values = new ContentValues();
    values.put("account_id", id);
    values.put("account_name", name);
    values.put("account_type", type);

    return values;
  }
}
