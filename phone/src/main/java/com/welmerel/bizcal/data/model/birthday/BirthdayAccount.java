package com.welmerel.bizcal.data.model.birthday;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.ops.CalendarOperation;
import com.welmerel.bizcal.data.model.tasks.Account;

import android.content.ContentProviderOperation;

/**
 * A contacts account birthdays are read from (TasksContract.BirthdayAccounts). Birthdays of hidden
 * accounts are not shown.
 */
public class BirthdayAccount extends Account {

    /** Name and type of the account that holds birthdays entered in the app itself. */
    public static final String LOCAL_ACCOUNT_NAME = "LocalBirthdayAccount";
    public static final String LOCAL_ACCOUNT_TYPE = "com.welmerel.bizcal";
    public static final String LOCAL_ACCOUNT_ID = "__local_birthday_account__";

    private boolean visible = true;

    public BirthdayAccount() {
    }

    public BirthdayAccount(String name, String type) {
        setName(name);
        setType(type);
    }

    /** Turns this object into the app's own local account. */
    public BirthdayAccount localAccount() {
        setId(LOCAL_ACCOUNT_ID);
        setName(LOCAL_ACCOUNT_NAME);
        setType(LOCAL_ACCOUNT_TYPE);
        visible = true;
        return this;
    }

    /** True for the app's own account of birthdays entered in the app. */
    public boolean isLocalAccount() {
        return LOCAL_ACCOUNT_NAME.equals(getName()) && LOCAL_ACCOUNT_TYPE.equals(getType());
    }

    /** The name to show: the local account gets the app's name for local accounts. */
    public String getName(Context context) {
        return isLocalAccount() && context != null ? context.getString(R.string.account_local_account) : getName();
    }

    /** Reads the current row of a cursor over TasksContract.BirthdayAccounts (default projection). */
    @Override
    public BirthdayAccount fromCursor(Cursor c) {
        setId(c.getString(TasksContract.BirthdayAccounts.Columns.BIRTHDAY_ACCOUNT_ID.getIndex()));
        setName(c.getString(TasksContract.BirthdayAccounts.Columns.BIRTHDAY_ACCOUNT_NAME.getIndex()));
        setType(c.getString(TasksContract.BirthdayAccounts.Columns.BIRTHDAY_ACCOUNT_TYPE.getIndex()));
        visible = c.getInt(TasksContract.BirthdayAccounts.Columns.BIRTHDAY_ACCOUNT_VISIBILITY.getIndex()) == 1;
        return this;
    }

    @Override
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("birthday_account_id", getId());
        values.put("birthday_account_name", getName() != null ? getName() : "");
        values.put("birthday_account_type", getType() != null ? getType() : "");
        values.put("birthday_account_visibility", visible ? 1 : 0);
        return values;
    }

    /** Update of the stored account (insert when it has no id yet). */
    @Override
    public CalendarOperation getSaveContentProviderOperation() {
        if (getId() == null) {
            setId(java.util.UUID.randomUUID().toString());
            return new CalendarOperation(this, 2,
                    ContentProviderOperation.newInsert(TasksContract.BirthdayAccounts.CONTENT_URI).withValues(toValues()).build());
        }
        Uri uri = TasksContract.BirthdayAccounts.CONTENT_URI.buildUpon().appendPath(getId()).build();
        return new CalendarOperation(this, 3, ContentProviderOperation.newUpdate(uri).withValues(toValues()).build());
    }

    @Override
    public CalendarOperation getDeleteContentProviderOperation() {
        Uri uri = TasksContract.BirthdayAccounts.CONTENT_URI.buildUpon().appendPath(getId()).build();
        return new CalendarOperation(this, 4, ContentProviderOperation.newDelete(uri).build());
    }

    /** Stores the account on a worker thread; a new account has its id at once (callers store it with their birthdays). */
    @Override
    public void save(Context context) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (getId() == null) {
            try (Cursor c = appContext.getContentResolver().query(TasksContract.BirthdayAccounts.CONTENT_URI, null,
                    "birthday_account_name = ? AND birthday_account_type = ?", new String[]{getName(), getType()}, null)) {
                if (c != null && c.moveToFirst()) {
                    setId(c.getString(TasksContract.BirthdayAccounts.Columns.BIRTHDAY_ACCOUNT_ID.getIndex()));
                }
            }
        }
        if (getId() == null) {
            setId(java.util.UUID.randomUUID().toString());
        }
        new Thread(() -> saveBlocking(appContext)).start();
    }

    /**
     * Updates the stored account (by id, or by name and type) or inserts it when there is none.
     */
    public void saveBlocking(Context context) {
        if (context == null) {
            return;
        }
        if (getId() == null) {
            try (Cursor c = context.getContentResolver().query(TasksContract.BirthdayAccounts.CONTENT_URI, null,
                    "birthday_account_name = ? AND birthday_account_type = ?", new String[]{getName(), getType()}, null)) {
                if (c != null && c.moveToFirst()) {
                    setId(c.getString(TasksContract.BirthdayAccounts.Columns.BIRTHDAY_ACCOUNT_ID.getIndex()));
                }
            }
        }
        if (getId() != null) {
            Uri uri = TasksContract.BirthdayAccounts.CONTENT_URI.buildUpon().appendPath(getId()).build();
            if (context.getContentResolver().update(uri, toValues(), null, null) > 0) {
                return;
            }
        } else {
            setId(java.util.UUID.randomUUID().toString());
        }
        context.getContentResolver().insert(TasksContract.BirthdayAccounts.CONTENT_URI, toValues());
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
