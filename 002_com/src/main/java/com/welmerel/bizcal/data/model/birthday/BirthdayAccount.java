package com.welmerel.bizcal.data.model.birthday;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.welmerel.bc2contract.TasksContract;

/**
 * A contacts account birthdays are read from (TasksContract.BirthdayAccounts). Birthdays of hidden
 * accounts are not shown.
 */
public class BirthdayAccount {

    /** Name and type of the account that holds birthdays entered in the app itself. */
    public static final String LOCAL_ACCOUNT_NAME = "LocalBirthdayAccount";
    public static final String LOCAL_ACCOUNT_TYPE = "com.welmerel.bizcal";
    public static final String LOCAL_ACCOUNT_ID = "__local_birthday_account__";

    private String id;
    private String name;
    private String type;
    private boolean visible = true;

    public BirthdayAccount() {
    }

    public BirthdayAccount(String name, String type) {
        this.name = name;
        this.type = type;
    }

    /** Turns this object into the app's own local account. */
    public BirthdayAccount localAccount() {
        id = LOCAL_ACCOUNT_ID;
        name = LOCAL_ACCOUNT_NAME;
        type = LOCAL_ACCOUNT_TYPE;
        visible = true;
        return this;
    }

    /** Reads the current row of a cursor over TasksContract.BirthdayAccounts (default projection). */
    public BirthdayAccount fromCursor(Cursor c) {
        id = c.getString(TasksContract.BirthdayAccounts.Columns.BIRTHDAY_ACCOUNT_ID.getIndex());
        name = c.getString(TasksContract.BirthdayAccounts.Columns.BIRTHDAY_ACCOUNT_NAME.getIndex());
        type = c.getString(TasksContract.BirthdayAccounts.Columns.BIRTHDAY_ACCOUNT_TYPE.getIndex());
        visible = c.getInt(TasksContract.BirthdayAccounts.Columns.BIRTHDAY_ACCOUNT_VISIBILITY.getIndex()) == 1;
        return this;
    }

    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("birthday_account_id", id);
        values.put("birthday_account_name", name != null ? name : "");
        values.put("birthday_account_type", type != null ? type : "");
        values.put("birthday_account_visibility", visible ? 1 : 0);
        return values;
    }

    /** Stores the account on a worker thread. */
    public void save(Context context) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Thread(() -> saveBlocking(appContext)).start();
    }

    /**
     * Updates the stored account (by id, or by name and type) or inserts it when there is none.
     */
    public void saveBlocking(Context context) {
        if (context == null) {
            return;
        }
        if (id == null) {
            try (Cursor c = context.getContentResolver().query(TasksContract.BirthdayAccounts.CONTENT_URI, null,
                    "birthday_account_name = ? AND birthday_account_type = ?", new String[]{name, type}, null)) {
                if (c != null && c.moveToFirst()) {
                    id = c.getString(TasksContract.BirthdayAccounts.Columns.BIRTHDAY_ACCOUNT_ID.getIndex());
                }
            }
        }
        if (id != null) {
            Uri uri = TasksContract.BirthdayAccounts.CONTENT_URI.buildUpon().appendPath(id).build();
            if (context.getContentResolver().update(uri, toValues(), null, null) > 0) {
                return;
            }
        } else {
            id = java.util.UUID.randomUUID().toString();
        }
        context.getContentResolver().insert(TasksContract.BirthdayAccounts.CONTENT_URI, toValues());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
