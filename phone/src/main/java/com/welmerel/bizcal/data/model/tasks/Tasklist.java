package com.welmerel.bizcal.data.model.tasks;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.ops.CalendarOperation;
import com.welmerel.bizcal.data.ops.CalendarQueryHandler;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.NotificationChannelUtil;
import com.welmerel.bizcal.util.SharedColorUtil;

import java.util.TimeZone;
import java.util.UUID;

/**
 * A task list of the app's own tasks provider (TasksContract.Tasklists). The stored colour is the
 * original colour; {@link #getColor()} is the colour shown, which may be darkened by the colour
 * theme setting. A list read from the provider is updated on save, any other one is inserted.
 */
public class Tasklist extends BaseCollection {

    /** True when this list was read from the provider, so saving updates the stored row. */
    private boolean stored;

    public static final Parcelable.Creator<Tasklist> CREATOR = new Parcelable.Creator<Tasklist>() {
        @Override
        public Tasklist createFromParcel(Parcel in) {
            return new Tasklist(in);
        }

        @Override
        public Tasklist[] newArray(int size) {
            return new Tasklist[size];
        }
    };

    public Tasklist() {
        super();
        timeZone = TimeZone.getDefault().getID();
        visible = true;
        accessLevel = 700;
    }

    /**
     * Reads the current row of a cursor over TasksContract.Tasklists with the default projection.
     */
    public Tasklist fromCursor(Cursor c, Context context) {
        id = c.getString(TasksContract.Tasklists.Columns.TASKLIST_ID.getIndex());
        name = c.getString(TasksContract.Tasklists.Columns.TASKLIST_NAME.getIndex());
        databaseName = name;
        originalColor = c.getInt(TasksContract.Tasklists.Columns.TASKLIST_COLOR.getIndex());
        boolean darker = context != null && SettingsHelper.UiCalendarColors.getCalendarColorTheme(context);
        // Same rule as for calendars: negative (opaque ARGB) colours are kept or darkened,
        // non-negative values are negated.
        color = originalColor < 0 ? (darker ? SharedColorUtil.getDarkerCalendarColor(originalColor) : originalColor) : originalColor * -1;
        timeZone = c.getString(TasksContract.Tasklists.Columns.TASKLIST_TIMEZONE.getIndex());
        ringtoneUri = c.getString(TasksContract.Tasklists.Columns.TASKLIST_CUSTOM_RINGTONE.getIndex());
        customNotificationChannelVersion = c.getInt(TasksContract.Tasklists.Columns.TASKLIST_CUSTOM_NOTIFICATION_CHANNEL_VERSION.getIndex());
        visible = c.getInt(TasksContract.Tasklists.Columns.TASKLIST_VISIBILITY.getIndex()) == 1;
        favorite = c.getInt(TasksContract.Tasklists.Columns.TASKLIST_FAVORITE.getIndex());
        isPrimary = c.getInt(TasksContract.Tasklists.Columns.TASKLIST_IS_PRIMARY.getIndex()) == 1;
        accessLevel = c.getInt(TasksContract.Tasklists.Columns.TASKLIST_ACCESS_LEVEL.getIndex());
        etag = c.getString(TasksContract.Tasklists.Columns.TASKLIST_ETAG.getIndex());
        accountName = c.getString(TasksContract.Tasklists.Columns.TASKLIST_ACCOUNT_NAME.getIndex());
        accountType = c.getString(TasksContract.Tasklists.Columns.TASKLIST_ACCOUNT_TYPE.getIndex());
        accountId = accountName;
        ringtoneChanged = false;
        stored = true;
        return this;
    }

    /**
     * Reads a list of the former BizTasks app (BizTasksTables.TASKLIST_CONTENT_URI). Columns that
     * the cursor lacks keep their defaults. The list is new for this provider.
     */
    public Tasklist fromBizTaskCursor(Cursor c, Context context) {
        id = UUID.randomUUID().toString();
        name = getString(c, "title");
        int idx = c.getColumnIndex("list_color");
        if (idx != -1) {
            originalColor = c.getInt(idx);
            color = originalColor;
        }
        String googleId = getString(c, "google_id");
        String account = getString(c, "account");
        accountName = account != null ? account : (TextUtils.isEmpty(googleId) ? "local_account" : "");
        accountType = TextUtils.isEmpty(googleId) ? "LOCAL" : "com.google";
        idx = c.getColumnIndex("is_default");
        isPrimary = idx != -1 && c.getInt(idx) == 1;
        accountId = accountName;
        timeZone = TimeZone.getDefault().getID();
        visible = true;
        favorite = -1;
        accessLevel = 700;
        stored = false;
        return this;
    }

    private static String getString(Cursor c, String column) {
        int idx = c.getColumnIndex(column);
        return idx == -1 ? null : c.getString(idx);
    }

    /**
     * Values of the tasklists table (without the sync flags, which the provider sets).
     */
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("tasklist_id", id);
        values.put("tasklist_name", name != null ? name : "");
        values.put("tasklist_color", originalColor != 0 ? originalColor : color);
        values.put("tasklist_timezone", timeZone != null ? timeZone : TimeZone.getDefault().getID());
        values.put("tasklist_custom_ringtone", ringtoneUri);
        values.put("tasklist_custom_notification_channel_version", customNotificationChannelVersion);
        values.put("tasklist_visibility", visible ? 1 : 0);
        values.put("tasklist_favorite", favorite);
        values.put("tasklist_is_primary", isPrimary ? 1 : 0);
        values.put("tasklist_access_level", accessLevel);
        values.put("tasklist_etag", etag);
        values.put("tasklist_account_name", accountName != null ? accountName : "local_account");
        values.put("tasklist_account_type", accountType != null ? accountType : "LOCAL");
        return values;
    }

    @Override
    public void save(Context context) {
        save(context, false);
    }

    @Override
    public void save(Context context, boolean isResultReceiverApp) {
        saveRingtone(context);
        new CalendarQueryHandler(context).startOperation(getSaveContentProviderOperation());
    }

    @Override
    public CalendarOperation getSaveContentProviderOperation() {
        if (!stored || id == null) {
            if (id == null) {
                id = UUID.randomUUID().toString();
            }
            stored = true;
            return new CalendarOperation(this, 2,
                    ContentProviderOperation.newInsert(TasksContract.Tasklists.CONTENT_URI).withValues(toValues()).build());
        }
        Uri uri = TasksContract.Tasklists.CONTENT_URI.buildUpon().appendPath(id).build();
        return new CalendarOperation(this, 3,
                ContentProviderOperation.newUpdate(uri).withValues(toValues()).build());
    }

    /**
     * Same as save, done on the calling thread.
     */
    public void saveBlocking(Context context) {
        saveRingtone(context);
        if (!stored || id == null) {
            if (id == null) {
                id = UUID.randomUUID().toString();
            }
            context.getContentResolver().insert(TasksContract.Tasklists.CONTENT_URI, toValues());
            stored = true;
        } else {
            Uri uri = TasksContract.Tasklists.CONTENT_URI.buildUpon().appendPath(id).build();
            context.getContentResolver().update(uri, toValues(), null, null);
        }
    }

    /** Deletes the list; the provider's trigger removes its tasks once the deletion is final. */
    @Override
    public void delete(Context context) {
        if (id == null) {
            return;
        }
        Uri uri = TasksContract.Tasklists.CONTENT_URI.buildUpon().appendPath(id).build();
        new CalendarQueryHandler(context).startOperation(new CalendarOperation(this, 4,
                ContentProviderOperation.newDelete(uri).build()));
    }

    @Override
    public String getCustomNotificationChannelBaseId() {
        return NotificationChannelUtil.getChannelBaseId("tasklist", accountType, accountName, id, null);
    }

    /** Account id of the former own sync service; for lists it is the account name. */
    @Override
    public String getAccountId() {
        return accountId != null ? accountId : accountName;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    protected Tasklist(Parcel in) {
        super(in);
        accountId = in.readString();
        stored = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(accountId);
        dest.writeByte((byte) (stored ? 1 : 0));
    }
}
