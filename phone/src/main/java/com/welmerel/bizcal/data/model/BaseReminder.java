package com.welmerel.bizcal.data.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.welmerel.bizcal.data.ops.CalendarOperation;

/**
 * Base of the reminders of events, tasks and birthdays: which item it belongs to, how many minutes
 * before the item it fires and by which method (CalendarContract.Reminders.METHOD_*). The
 * subclasses store it in their provider.
 */
public abstract class BaseReminder implements Parcelable {

    /** Id of the reminder row; null (or a negative number) for a reminder that is not stored yet. */
    protected String reminderId;

    /** Id of the event, task or birthday the reminder belongs to. */
    protected String itemId;

    protected int minutes;

    protected int method;

    public BaseReminder() {
    }

    public abstract void save(Context context);

    public abstract void delete(Context context);

    public abstract CalendarOperation getSaveContentProviderOperation();

    public String getReminderId() {
        return reminderId;
    }

    public void setReminderId(String reminderId) {
        this.reminderId = reminderId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    /**
     * Compares what the reminder does (minutes and method), not which rows it is stored in.
     */
    public boolean valuesEqual(BaseReminder other) {
        return other != null && minutes == other.getMinutes() && method == other.getMethod();
    }

    /**
     * Reads the fields in the order writeToParcel writes them; subclasses call it from their
     * Parcel constructor before reading their own fields.
     */
    protected void baseReminder(Parcel in) {
        reminderId = in.readString();
        itemId = in.readString();
        minutes = in.readInt();
        method = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reminderId);
        dest.writeString(itemId);
        dest.writeInt(minutes);
        dest.writeInt(method);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
