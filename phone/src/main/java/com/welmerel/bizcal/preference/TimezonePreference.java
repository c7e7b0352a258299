/*
 * Keeps a time zone ID as a string preference. Clicking it in the settings or widget configuration
 * screen opens a time zone picker, and the chosen ID flows through setSelectedTimeZone into
 * setValue. setValue stores, persists and summarizes the ID. The summary shows the zone's long
 * name with its current whole-hour GMT offset.
 */
package com.welmerel.bizcal.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.welmerel.bizcal.appwidgets.configuration.WidgetConfigureActivity;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.dialogs.timezone.TimeZonePickerDialogFragment;
import com.welmerel.bizcal.ui.settings.SettingsActivity;
import com.welmerel.bizcal.ui.settings.TimePreferences;

import java.util.Date;
import java.util.TimeZone;

public class TimezonePreference extends BasePreference {
	private TimePreferences mTimePreferencesFragment;
	private String mTimezoneId;
	
	public TimezonePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TimezonePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimezonePreference(Context context) {
		super(context);
	}

	/**
	 * The change listener can veto the value; only when it accepts is the value kept, persisted
	 * and shown in the summary.
	 */
	public void setValue(String value) {
		if (callChangeListener(value)) {
			mTimezoneId = value;
			persistString(value);
			updateSummary();
			notifyChanged();
		}
	}

	/**
	 * This fragment is handed to the picker dialog; until it is set, null is passed.
	 */
	public void setFragment(TimePreferences fragment) {
		mTimePreferencesFragment = fragment;
	}

	public String getValue() {
		return mTimezoneId;
	}
	
	@Override
	protected void onClickPass() {
		super.onClickPass();
		Context context = getContext();
		// Clicks open nothing outside these two host activities.
		if (context instanceof SettingsActivity || context instanceof WidgetConfigureActivity) {
			TimeZonePickerDialogFragment.showDialog((BaseActivity) context, mTimePreferencesFragment, "TAG:listpicker.dialog.fragment.choose.timezone.preference", (bundle, cancelled) -> {
				if (!cancelled)
					setSelectedTimeZone(bundle);
			}, getValue(), Color.BLACK);
		}
	}
	
	public void setSelectedTimeZone(Bundle params) {
		if (params != null) {
			// A missing bundle or an empty ID leaves the current value unchanged.
			String timezoneId = params.getString("content_selected_timezone_id");
			if (!TextUtils.isEmpty(timezoneId)) {
				setValue(timezoneId);
			}
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		// When restoring with nothing persisted, the empty string is used.
		setValue(restore ? getPersistedString("") : (String) defaultValue);
	}

	public void updateSummary() {
		// Unrecognized IDs resolve to GMT in java.util.TimeZone.
		TimeZone tz = TimeZone.getTimeZone(mTimezoneId);
		// The offset includes daylight saving at this moment; the division below truncates toward
		// zero, so 5:30 ahead (19800000 ms) shows GMT+5 and 3:30 behind shows GMT-3, the minus
		// coming from the number itself.
		long offset = tz.getOffset(System.currentTimeMillis());
		Date currentDate = new Date();
		// The daylight or standard name is chosen to match the current date.
		boolean isDaylightTime = tz.inDaylightTime(currentDate);
		String timezoneName = tz.getDisplayName(isDaylightTime, TimeZone.LONG);
		// offset is in milliseconds, shown in whole hours
		setSummary(timezoneName + " (GMT" + ((offset < 0) ? "" : "+") + (offset / 3600000L) + ")");
	}
}
