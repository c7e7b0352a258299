/*
 * Represents a task reminder row in the tasks provider, adding status, snoozed minutes and alarm
 * time to the base reminder fields. Its id is a string. A missing or negative numeric id leads to
 * an insert under a freshly generated UUID, and any other id is used as a path segment for update
 * and delete. Saves run either asynchronously through CalendarQueryHandler or synchronously
 * through saveBlocking, and both apply the same id rule.
 */
package com.welmerel.bizcal.data.model.tasks;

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

import java.util.UUID;

public class TaskReminder extends BaseReminder {
	private int status;
	private int snoozedMinutes;
	private long alarmTime;

	public static final Parcelable.Creator<BaseReminder> CREATOR = new Parcelable.Creator<BaseReminder>() {
		@Override
		public BaseReminder createFromParcel(Parcel in) {
			return new TaskReminder(in);
		}

		@Override
		public BaseReminder[] newArray(int size) {
			return new BaseReminder[size];
		}
	};

	/**
	 * Reads by the contract's column indices, so the cursor must come from the reminders view with
	 * its full projection.
	 */
	public TaskReminder fromCursor(Cursor cursor) {
	    reminderId = cursor.getString(TasksContract.Reminders.Columns.REMINDER_ID.getIndex());
	    itemId = cursor.getString(TasksContract.Reminders.Columns.TASK_ID.getIndex());
	    this.minutes = cursor.getInt(TasksContract.Reminders.Columns.REMINDER_MINUTES.getIndex());
	    this.method = cursor.getInt(TasksContract.Reminders.Columns.REMINDER_METHOD.getIndex());
		this.status = cursor.getInt(TasksContract.Reminders.Columns.REMINDER_STATUS.getIndex());
		this.snoozedMinutes = cursor.getInt(TasksContract.Reminders.Columns.REMINDER_SNOOZED_MINUTES.getIndex());
		this.alarmTime = cursor.getLong(TasksContract.Reminders.Columns.REMINDER_ALARM_TIME.getIndex());

	    return this;
	}

	/**
	 * The reminder id is written as a column, so an insert stores the UUID chosen just before it.
	 * The alarm time is not among the values written.
	 */
	public ContentValues toValues() {
		ContentValues retVal = new ContentValues();

		retVal.put("reminder_id", reminderId);
		retVal.put("task_id", itemId);
		retVal.put("reminder_minutes", minutes);
		retVal.put("reminder_method", method);
		retVal.put("reminder_status", status);
		retVal.put("reminder_snoozed_minutes", snoozedMinutes);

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

		// Example: "-1" parses as negative and becomes an insert. A UUID string throws
		// NumberFormatException, which is ignored, and the reminder is then updated at
		// CONTENT_URI/<id>.
		if (reminderId != null) {
			try {
				if (Long.parseLong(reminderId) < 0) {
					reminderId = null;
				}
			} catch (NumberFormatException e) {
				//pass
			}
		}

		if (reminderId == null) {
			// The id is assigned on this object before the operation is built, so later update or
			// delete calls address the new row.
			reminderId = UUID.randomUUID().toString();
			op = ContentProviderOperation.newInsert(TasksContract.Reminders.CONTENT_URI)
					.withValues(toValues()).build();

			return new CalendarOperation(this, 2, op);
		} else {
			Uri reminderUri = Uri.withAppendedPath(TasksContract.Reminders.CONTENT_URI, reminderId);
			op = ContentProviderOperation.newUpdate(reminderUri)
					.withValues(toValues()).build();

			return new CalendarOperation(this, 3, op);
		}
	}

	/**
	 * Applies the same id rule as getSaveContentProviderOperation, but runs the insert or update
	 * on the calling thread through the ContentResolver. A null context or null task id makes it
	 * return without writing.
	 */
	public void saveBlocking(Context context) {
		if (context == null || itemId == null) {
			return;
		}

		if (reminderId != null) {
			try {
				if (Long.parseLong(reminderId) < 0) {
					reminderId = null;
				}
			} catch (NumberFormatException e) {
				//pass
			}
		}

		if (reminderId == null) {
			reminderId = UUID.randomUUID().toString();
			context.getContentResolver().insert(TasksContract.Reminders.CONTENT_URI, toValues());
		} else {
			Uri reminderUri = Uri.withAppendedPath(TasksContract.Reminders.CONTENT_URI, reminderId);
			context.getContentResolver().update(reminderUri, toValues(), null, null);
		}
	}


	@Override
	public void delete(Context context) {
		new CalendarQueryHandler(context).startOperation(getDeleteContentProviderOperation());
	}

	public CalendarOperation getDeleteContentProviderOperation() {
		// Both ids must be set; otherwise null is returned.
		if (reminderId == null || itemId == null) {
			return null;
		}

		Uri reminderUri = Uri.withAppendedPath(TasksContract.Reminders.CONTENT_URI, reminderId);
		ContentProviderOperation op = ContentProviderOperation.newDelete(reminderUri).build();
		return new CalendarOperation(this, 4, op);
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

	public void setSnoozedMinutes(int snoozedMinutes) {
		this.snoozedMinutes = snoozedMinutes;
	}

	public long getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(long alarmTime) {
		this.alarmTime = alarmTime;
	}

	public TaskReminder() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order must match the Parcel constructor below: base fields, then status,
		// snoozed minutes and alarm time.
		super.writeToParcel(dest, flags);
		dest.writeInt(status);
		dest.writeInt(snoozedMinutes);
		dest.writeLong(alarmTime);
	}

	protected TaskReminder(Parcel in) {
		super.baseReminder(in);
		status = in.readInt();
		snoozedMinutes = in.readInt();
		alarmTime = in.readLong();
	}

	@Override
	public boolean valuesEqual(BaseReminder o) {
		// The argument must be a TaskReminder, because it is cast without a check. Status and
		// alarm time are compared before the base values.
		if (status != ((TaskReminder) o).getStatus()) {
			return false;
		}

		if (alarmTime != ((TaskReminder) o).getAlarmTime()) {
			return false;
		}

		return super.valuesEqual(o);
	}
}
