/*
 * Base for alerts that pair an alarm time and state with the calendar item they belong to, plus an
 * optional custom ringtone. Item details are read through the wrapped item. A partial hash
 * summarises the fields a user sees. Parcel writing and reading share one fixed field order.
 */
package com.welmerel.bizcal.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.welmerel.bizcal.util.NotificationChannelUtil;

public abstract class BaseAlert implements Parcelable {

    public static final long QUERY_ACTIVE_ALERTS_TIME = 1000L * 60 * 60 * 24 * 3;       // 3 days
    protected static final long QUERY_DISMISSED_ALERTS_TIME = 1000L * 60 * 60 * 24;     // 1 day

    protected String alertId;
    protected int alertState;
    protected long alarmTime;
    /**
     * The item getters below call methods on this field directly, so they need a non-null item.
     */
    protected BaseItem alertItem;
    protected String customRingtoneUri;
    protected int customNotificationChannelVersion;

    public BaseAlert() {

    }

    public abstract void update(ContentValues values, Context context);

    public abstract void snoozeAlert(long snoozeTime, Context context);

    public int getAlertState() {
        return alertState;
    }

    public void setAlertState(int alertState) {
        this.alertState = alertState;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public BaseItem getAlertItem() {
        return alertItem;
    }

    public String getTitle() {
        return alertItem.getTitle();
    }

    public boolean isAllDay() {
        return alertItem.isAllDay();
    }

    public String getLocation() {
        return alertItem.getLocation();
    }

    public String getDescription() {
        return alertItem.getDescription();
    }

    public long getBegin() {
        return alertItem.getBegin();
    }

    public long getEnd() {
        return alertItem.getEnd();
    }

    public String getItemId() {
        return alertItem.getItemId();
    }

    public String getCustomRingtoneUri() {
        return customRingtoneUri;
    }

    public boolean hasCustomNotificationChannel(Context context) {
        // The channel is created lazily and only once: a ringtone with version 0 means the channel
        // does not exist yet, and setting the version to 1 first makes later calls skip creation.
        // Without a ringtone or without an item, the method only reports whether an earlier
        // version is positive, for instance one restored from a parcel.
        if (customRingtoneUri != null && customNotificationChannelVersion == 0) {
            BaseItem item = getAlertItem();
            if (item != null) {
                customNotificationChannelVersion = 1;
                NotificationChannelUtil.createCustomNotificationChannel(
                        context, item.getCollectionName(), customNotificationChannelVersion,
                        customRingtoneUri, false, null,
                        null, item.getCustomNotificationChannelBaseId());
            }
        }
        return customNotificationChannelVersion > 0;
    }

    public int getCustomNotificationChannelVersion() {
        return customNotificationChannelVersion;
    }

    public String getAlertId() {
        return alertId;
    }

    /**
     * Combines the alert id, alarm time and the item's displayed fields with the usual 17/31
     * scheme. State, ringtone and channel version are left out, so changing them does not alter
     * the value. A null field is skipped entirely rather than hashed as 0: with no id, no item and
     * alarmTime 0, the result is 31 × 17 + 0 = 527.
     */
    public int getPartialHashCode() {
        int result = 17;

        if (alertId != null) {
            result = 31 * result + alertId.hashCode();
        }

        // cannot be null
        result = 31 * result + Long.valueOf(alarmTime).hashCode();

        if (alertItem != null) {
            if (alertItem.getTitle() != null) {
                result = 31 * result + alertItem.getTitle().hashCode();
            }
            // Boolean hashes to 1231 for true and 1237 for false.
            result = 31 * result + Boolean.valueOf(alertItem.isAllDay()).hashCode();
            if (alertItem.getLocation() != null) {
                result = 31 * result + alertItem.getLocation().hashCode();
            }

            if (alertItem.getDescription() != null) {
                result = 31 * result + alertItem.getDescription().hashCode();
            }

            // cannot be null
            result = 31 * result + Long.valueOf(alertItem.getBegin()).hashCode();
            result = 31 * result + Long.valueOf(alertItem.getEnd()).hashCode();

            if (alertItem.getItemId() != null) {
                result = 31 * result + alertItem.getItemId().hashCode();
            }
        }

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(alertId);
        dest.writeInt(alertState);
        dest.writeLong(alarmTime);
        dest.writeParcelable(alertItem, flags);
        dest.writeString(customRingtoneUri);
        dest.writeInt(customNotificationChannelVersion);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so the two methods must
     * change together.
     */
    protected void baseAlert(Parcel in) {
        alertId = in.readString();
        alertState = in.readInt();
        alarmTime = in.readLong();
        // BaseItem's class loader is passed so that the item's concrete class can be resolved when
        // unparcelling.
        alertItem = in.readParcelable(BaseItem.class.getClassLoader());
        customRingtoneUri = in.readString();
        customNotificationChannelVersion = in.readInt();
    }
}
