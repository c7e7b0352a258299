package com.welmerel.bizcal.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.birthday.UpdateBirthdayWorker;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.birthday.BirthdayType;
import com.welmerel.bizcal.data.provider.TasksContract;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.view.ExtendedQuickContactBadge;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Helpers for the birthdays the app keeps (from the contacts or entered by hand).
 * <p>
 * Birthday reminder minutes count back from the start of the birthday: 900 is 9:00 one day before,
 * -540 is 9:00 on the day (see DateTimeUtil.formatBirthdayAndAllDayReminderTime); -1441 is no
 * reminder.
 */
public final class BirthdayUtil {

	/** Result keys of the number picker dialog: the day count and the optional time of day. */
	public static final String KEY_NUMBER_PICKER_VALUE = "number_picker_value";
	public static final String KEY_NUMBER_PICKER_HOUR = "number_picker_hour";
	public static final String KEY_NUMBER_PICKER_MINUTE = "number_picker_minute";

	public static final int NO_REMINDER = -1441;
	private static final int DEFAULT_REMINDER_HOUR = 9;

	private BirthdayUtil() {
	}

	/**
	 * Reminder minutes of a "days before at a time" choice of the number picker (time of day 9:00
	 * when the picker had none).
	 */
	public static int getReminderMinutesFromNumberPicker(Bundle result) {
		if (result == null) {
			return 0;
		}
		int days = result.getInt(KEY_NUMBER_PICKER_VALUE, 0);
		int hour = result.getInt(KEY_NUMBER_PICKER_HOUR, DEFAULT_REMINDER_HOUR);
		int minute = result.getInt(KEY_NUMBER_PICKER_MINUTE, 0);
		return days * 24 * 60 - (hour * 60 + minute);
	}

	/** Creates and stores the default birthday types (birthday, anniversary, ...). */
	public static BirthdayType[] initBirthdayTypes(Context context) {
		BirthdayType.Type[] kinds = BirthdayType.Type.values();
		BirthdayType[] types = new BirthdayType[kinds.length];
		for (int i = 0; i < kinds.length; i++) {
			types[i] = new BirthdayType().getDefaultFromType(context, kinds[i]);
			types[i].saveBlocking(context);
		}
		return types;
	}

	/** Keeps the birthdays up to date: the daily update of the birthdays from the contacts. */
	public static void setUpdateBirthdaysAlarm(Context context) {
		if (context != null) {
			UpdateBirthdayWorker.scheduleWorkEvery24Hours(context, false);
		}
	}

	/**
	 * The standard birthday reminder changed: the reminders of birthdays that had the old standard
	 * follow it (birthdays without reminder get one when there was none before).
	 */
	public static void setStandardReminder(Context context, int oldMinutes, int newMinutes) {
		if (context == null || oldMinutes == newMinutes) {
			return;
		}
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		new Thread(() -> applyStandardReminder(appContext, oldMinutes, newMinutes)).start();
	}

	private static void applyStandardReminder(Context context, int oldMinutes, int newMinutes) {
		Uri reminders = TasksContract.BirthdayReminders.CONTENT_URI;
		try {
			if (oldMinutes == NO_REMINDER) {
				// every birthday without reminder gets the new standard
				List<String> withoutReminder = new ArrayList<>();
				try (Cursor cursor = context.getContentResolver().query(TasksContract.Birthdays.CONTENT_URI,
						new String[]{"birthday_id"}, "birthday_has_reminders = 0", null, null)) {
					if (cursor != null) {
						while (cursor.moveToNext()) {
							withoutReminder.add(cursor.getString(0));
						}
					}
				}
				for (String birthdayId : withoutReminder) {
					ContentValues values = new ContentValues();
					values.put("birthday_id", birthdayId);
					values.put("reminder_id", UUID.randomUUID().toString());
					values.put("reminder_method", CalendarContract.Reminders.METHOD_ALERT);
					values.put("reminder_minutes", newMinutes);
					values.put("reminder_status", 0);
					values.put("reminder_snoozed_minutes", 0);
					values.put("reminder_alarm_time", 0);
					values.put("sync_changed_flag", 0);
					values.put("sync_deleted_flag", 0);
					context.getContentResolver().insert(reminders, values);
				}
			} else if (newMinutes == NO_REMINDER) {
				context.getContentResolver().delete(reminders, "reminder_minutes = ?", new String[]{String.valueOf(oldMinutes)});
			} else {
				ContentValues values = new ContentValues();
				values.put("reminder_minutes", newMinutes);
				context.getContentResolver().update(reminders, values, "reminder_minutes = ?", new String[]{String.valueOf(oldMinutes)});
			}
		} catch (RuntimeException e) {
			LogUtil.logException(e);
		}
	}

	/**
	 * Id of the birthday calendar the first Business Calendar kept in the calendar provider (a local
	 * calendar named after birthdays), -1 when there is none.
	 */
	public static int getBC1CalendarId(Context context) {
		if (context == null || !PermissionGroupHelper.hasCalendarPermission(context)) {
			return -1;
		}
		String selection = CalendarContract.Calendars.ACCOUNT_TYPE + " = ? AND ("
				+ CalendarContract.Calendars.NAME + " LIKE ? OR " + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " LIKE ?)";
		String[] args = {CalendarContract.ACCOUNT_TYPE_LOCAL, "%birthday%", "%birthday%"};
		try (Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
				new String[]{CalendarContract.Calendars._ID}, selection, args, CalendarContract.Calendars._ID)) {
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch (RuntimeException e) {
			LogUtil.logException(e);
		}
		return -1;
	}

	// ------------------------------------------------------------ age

	/**
	 * The age reached at the birthday in the given year ("" when the birth year is not known).
	 *
	 * @param today         Julian day of today (kept for callers; the age depends on the year only)
	 * @param inParentheses "(34)" instead of "34"
	 */
	public static String getAgeText(Context context, Birthday birthday, int year, int today, boolean inParentheses) {
		if (birthday == null || !birthday.isWithYear() || birthday.getYear() <= 0) {
			return "";
		}
		int age = year - birthday.getYear();
		if (age < 0) {
			return "";
		}
		String text = Util.isRightToLeft(context) ? Util.getLanguageSpecificDigit(age) : Integer.toString(age);
		return inParentheses ? "(" + text + ")" : text;
	}

	public static void setAgeText(Context context, TextView view, Birthday birthday, int year, int today, boolean inParentheses) {
		if (view == null) {
			return;
		}
		String text = getAgeText(context, birthday, year, today, inParentheses);
		if (text.isEmpty()) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			view.setText(text);
		}
	}

	// ------------------------------------------------------------ contact badge

	public static void fillContactBadge(Context context, ExtendedQuickContactBadge badge, Birthday birthday, int tileDimension, boolean contactPermissionGranted) {
		fillContactBadge(context, badge, birthday, contactPermissionGranted, 0, true, tileDimension);
	}

	/**
	 * Shows the contact's photo in the badge and lets it open the contact; without photo (or
	 * without contacts permission) a cake icon in the given colour.
	 *
	 * @param iconColor colour of the cake icon, 0 for its own colour
	 * @param round     the photo is drawn as circle
	 */
	public static void fillContactBadge(Context context, ExtendedQuickContactBadge badge, Birthday birthday, boolean contactPermissionGranted, int iconColor, boolean round) {
		fillContactBadge(context, badge, birthday, contactPermissionGranted, iconColor, round, 0);
	}

	private static void fillContactBadge(Context context, ExtendedQuickContactBadge badge, Birthday birthday, boolean contactPermissionGranted,
			int iconColor, boolean round, int size) {
		if (context == null || badge == null || birthday == null) {
			return;
		}
		Drawable photo = null;
		if (contactPermissionGranted && birthday.contactId >= 0) {
			Uri contactUri = ContactsContract.Contacts.getLookupUri(birthday.contactId, birthday.lookupKey);
			badge.assignContactUri(contactUri);
			photo = loadContactPhoto(context, birthday.contactId, round, size);
		} else {
			badge.assignContactUri(null);
		}
		if (photo == null) {
			photo = AppCompatResources.getDrawable(context, R.drawable.ic_cake_24dp);
			if (photo != null && iconColor != 0) {
				photo = DrawableCompat.wrap(photo.mutate());
				DrawableCompat.setTint(photo, iconColor);
			}
		}
		badge.setImageDrawable(photo);
	}

	private static Drawable loadContactPhoto(Context context, long contactId, boolean round, int size) {
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri)) {
			if (in == null) {
				return null;
			}
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				return null;
			}
			if (size > 0 && (bitmap.getWidth() != size || bitmap.getHeight() != size)) {
				bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
			}
			RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
			drawable.setCircular(round);
			return drawable;
		} catch (IOException | RuntimeException e) {
			LogUtil.logException(e);
			return null;
		}
	}
}
