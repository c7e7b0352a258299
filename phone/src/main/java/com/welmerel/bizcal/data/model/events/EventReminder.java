/*
 * Maps a row of the calendar provider's Reminders table to an event reminder and back, and turns
 * it into an insert, update or delete ContentProviderOperation wrapped in a CalendarOperation.
 * save and delete build that operation and hand it to a new CalendarQueryHandler to run. The
 * get...ContentProviderOperation methods can also be called on their own so the operation can be
 * batched elsewhere. Parcel support comes from the BaseReminder constructor helper, with no extra
 * fields.
 */
package com.welmerel.bizcal.data.model.events;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.CalendarContract;

import com.welmerel.bizcal.data.model.BaseReminder;
import com.welmerel.bizcal.data.ops.CalendarOperation;
import com.welmerel.bizcal.data.ops.CalendarQueryHandler;
import com.welmerel.bizcal.util.LogUtil;

public class EventReminder extends BaseReminder {
	/**
	 * Reads by position, so the cursor's projection must list reminder id, event id, minutes and
	 * method in that order; returns this for chaining.
	 */
	public EventReminder fromCursor(Cursor cursor) {
	    reminderId = cursor.getString(0);
	    itemId = cursor.getString(1);
	    this.minutes = cursor.getInt(2);
	    this.method = cursor.getInt(3);

	    return this;
	}

	/**
	 * The reminder id is left out: updates and deletes carry it in the URI instead, and an insert
	 * leaves the provider to assign it.
	 */
	public ContentValues toValues() {
		ContentValues retVal = new ContentValues();

		retVal.put(CalendarContract.Reminders.EVENT_ID, itemId);
		retVal.put(CalendarContract.Reminders.MINUTES, minutes);
		retVal.put(CalendarContract.Reminders.METHOD, method);

		return retVal;
	}

	@Override
	public void save(Context context) {
		new CalendarQueryHandler(context).startOperation(getSaveContentProviderOperation());
	}

	@Override
	public CalendarOperation getSaveContentProviderOperation() {
		ContentProviderOperation op;

		if (itemId == null) {
			return null;
		}

		// A negative numeric id such as "-1" marks a reminder that is not yet in the provider, and
		// turns the save into an insert.
		if (reminderId != null) {
			try {
				if (Long.parseLong(reminderId) < 0) {
					reminderId = null;
				}
			} catch (NumberFormatException e) {
				LogUtil.logE("EventReminder", e.getMessage());
			}
		}

		if (reminderId == null) {
			op = ContentProviderOperation.newInsert(CalendarContract.Reminders.CONTENT_URI)
					.withValues(toValues()).build();

			return new CalendarOperation(this, 2, op);
		} else {
			Uri reminderUri = ContentUris.withAppendedId(CalendarContract.Reminders.CONTENT_URI, Long.parseLong(reminderId));
			op = ContentProviderOperation.newUpdate(reminderUri)
					.withValues(toValues()).build();

			return new CalendarOperation(this, 3, op);
		}
	}

	@Override
	public void delete(Context context) {
		new CalendarQueryHandler(context).startOperation(getDeleteContentProviderOperation());
	}

	/**
	 * Returns null unless both ids are set; the reminder id must parse as a long to build the row
	 * URI.
	 */
	public CalendarOperation getDeleteContentProviderOperation() {
		if (reminderId == null || itemId == null) {
			return null;
		}

		Uri reminderUri = ContentUris.withAppendedId(CalendarContract.Reminders.CONTENT_URI, Long.parseLong(reminderId));
		ContentProviderOperation op = ContentProviderOperation.newDelete(reminderUri).build();
		return new CalendarOperation(this, 4, op);
	}

	public EventReminder() {
	}

    protected EventReminder(Parcel in) {
        super.baseReminder(in);
    }

	public static final Parcelable.Creator<BaseReminder> CREATOR = new Parcelable.Creator<BaseReminder>() {
        @Override
        public BaseReminder createFromParcel(Parcel in) {
            return new EventReminder(in);
        }

        @Override
        public BaseReminder[] newArray(int size) {
            return new BaseReminder[size];
        }
    };
}
