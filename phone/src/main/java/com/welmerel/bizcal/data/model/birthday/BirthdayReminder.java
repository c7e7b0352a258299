/*
 * Holds one birthday reminder row: the base id, birthday id, minutes and method, plus status,
 * snoozed minutes and alarm time. It is filled from a cursor or a Parcel, turned into
 * ContentValues, and wrapped in insert, update or delete operations on the birthday reminders URI.
 * save and delete run those operations at once through a CalendarQueryHandler, while the
 * get...Operation methods return them for callers to batch. Whether an insert or an update is
 * built depends on reminderId, which the save path may replace with a new UUID.
 */
package com.welmerel.bizcal.data.model.birthday;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.model.BaseReminder;
import com.welmerel.bizcal.data.ops.CalendarOperation;
import com.welmerel.bizcal.data.ops.CalendarQueryHandler;
import com.welmerel.bizcal.util.BirthdayUtil;
import com.welmerel.bizcal.util.LogUtil;

import java.util.UUID;

public class BirthdayReminder extends BaseReminder {

    private int status; // Status der Erinnerung
    private int snoozedMinutes; // Erinnerung für den Benutzer um (value) Minuten aufgeschoben
    private long alarmTime; // Zeit, zu der die Erinnerung ausgelöst wird

    public BirthdayReminder() {
    }

    /**
     * With NO_REMINDER itemId stays null, so no save operation is ever built; otherwise the null
     * reminderId makes the first save an insert with method 1.
     */
    public BirthdayReminder(String birthdayId, int reminderMinutes) {
        if (reminderMinutes != BirthdayUtil.NO_REMINDER) { // Sonderwert -1441: Felder bleiben unbelegt
            this.setReminderId(null);
            this.setItemId(birthdayId);
            this.setMethod(1);
            this.setMinutes(reminderMinutes);
        }
    }

    /**
     * Reads each column by its contract index, so the cursor must use the full BirthdayReminders
     * column layout; returns this.
     */
    public BirthdayReminder fromCursor(Cursor cur) {
        this.reminderId = cur.getString(TasksContract.BirthdayReminders.Columns.REMINDER_ID.getIndex());
        this.itemId = cur.getString(TasksContract.BirthdayReminders.Columns.BIRTHDAY_ID.getIndex());
        this.minutes = cur.getInt(TasksContract.BirthdayReminders.Columns.REMINDER_MINUTES.getIndex());
        this.method = cur.getInt(TasksContract.BirthdayReminders.Columns.REMINDER_METHOD.getIndex());
        this.status = cur.getInt(TasksContract.BirthdayReminders.Columns.REMINDER_STATUS.getIndex());
        this.snoozedMinutes = cur.getInt(TasksContract.BirthdayReminders.Columns.REMINDER_SNOOZED_MINUTES.getIndex());
        this.alarmTime = cur.getLong(TasksContract.BirthdayReminders.Columns.REMINDER_ALARM_TIME.getIndex());

        return this;
    }

    /**
     * Holds the six reminder columns keyed by provider column name; the alarm time field is not
     * written.
     */
    public ContentValues toValues() {
        ContentValues alarmCV = new ContentValues();

        alarmCV.put("reminder_id", reminderId);
        alarmCV.put("birthday_id", itemId);
        alarmCV.put("reminder_minutes", minutes);
        alarmCV.put("reminder_method", method);
        alarmCV.put("reminder_status", status);
        alarmCV.put("reminder_snoozed_minutes", snoozedMinutes);

        return alarmCV;
    }

    @Override
    public void save(Context context) {
        // Builds and starts the operation at once; getSaveContentProviderOperation returns it for
        // batching instead.
        CalendarQueryHandler handler = new CalendarQueryHandler(context);
        handler.startOperation(getSaveContentProviderOperation());
    }

    @Override
    public CalendarOperation getSaveContentProviderOperation() {
        if (itemId == null) {
            return null;
        }

        if (reminderId != null) {
            try {
                // Only numeric ids are checked: "-5" becomes an insert, "42" stays an update. A
                // UUID such as the one assigned below fails to parse, is logged, and stays an
                // update.
                long parsedReminderID = Long.parseLong(reminderId);
                if (parsedReminderID < 0) {
                    // negative IDs werden als neuer Eintrag gespeichert
                    reminderId = null;
                }
            } catch (NumberFormatException e) {
                LogUtil.logE("BirthdayReminder", e.getMessage());
            }
        }
        CalendarOperation calendarOperation;
        ContentProviderOperation.Builder builder;
        if (reminderId == null) {
            // Neuer Eintrag
            reminderId = UUID.randomUUID().toString();

            Uri uri = TasksContract.BirthdayReminders.CONTENT_URI;
            builder = ContentProviderOperation.newInsert(uri);
            // The int passed to CalendarOperation differs per kind: 2 here, 3 for update, 4 for
            // delete.
            calendarOperation = new CalendarOperation(this, 2, builder.withValues(toValues()).build());
        }
        else {
            // Existierender Eintrag
            Uri uri = Uri.withAppendedPath(TasksContract.BirthdayReminders.CONTENT_URI, reminderId);
            // The update targets CONTENT_URI with the reminder id appended as the last path
            // segment.
            builder = ContentProviderOperation.newUpdate(uri);
            calendarOperation = new CalendarOperation(this, 3, builder.withValues(toValues()).build());
        }

        return calendarOperation;
    }

    @Override
    public void delete(Context context) {
        CalendarQueryHandler handler = new CalendarQueryHandler(context);
        handler.startOperation(getDeleteContentProviderOperation());
    }

    public CalendarOperation getDeleteContentProviderOperation() {
        // Both ids are needed; a reminder that has been neither saved nor loaded has no reminderId
        // and yields null.
        if (reminderId == null || itemId == null) {
            return null;
        }
        CalendarOperation calendarOperation;

        Uri uri = Uri.withAppendedPath(TasksContract.BirthdayReminders.CONTENT_URI, reminderId);
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(uri);
        calendarOperation = new CalendarOperation(this, 4, builder.build());

        return calendarOperation;
    }


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSnoozedMinutes() {
        return snoozedMinutes;
    }

    public void setSnoozedMinutes(int minutes) {
        this.snoozedMinutes = minutes;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(long time) {
        this.alarmTime = time;
    }



    /*
     *
     * Parcelable
     *
     */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(status);
        dest.writeInt(snoozedMinutes);
        dest.writeLong(alarmTime);
    }

    /**
     * Creates BirthdayReminder objects but is typed to BaseReminder, so newArray returns
     * BaseReminder arrays.
     */
    public static final Parcelable.Creator<BaseReminder> CREATOR = new Parcelable.Creator<BaseReminder>() {
        public BaseReminder createFromParcel(Parcel in) {
            return new BirthdayReminder(in);
        }

        public BaseReminder[] newArray(int size) {
            return new BaseReminder[size];
        }
    };

    /**
     * Base fields first, then status, snoozed minutes and alarm time, matching writeToParcel.
     */
    protected BirthdayReminder(Parcel in) {
        super.baseReminder(in);
        status = in.readInt();
        snoozedMinutes = in.readInt();
        alarmTime = in.readLong();
    }



    @Override
    public boolean valuesEqual(BaseReminder other) {
        if (this.status != ((BirthdayReminder) other).getStatus()) return false;
        if (this.alarmTime != ((BirthdayReminder) other).getAlarmTime()) return false;
        return super.valuesEqual(other);
    }
}
