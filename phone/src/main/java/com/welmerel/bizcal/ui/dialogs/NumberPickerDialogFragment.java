/*
 * Collects one whole number inside a range and, when asked, an hour and minute, as a page inside
 * the DialogContentFragment frame. Settings arrive either from the six-entry additionalData of the
 * constructor (fed by showDialog) or, after recreation, from the saved-state bundle.
 * getContentView builds the widgets from those fields, and readPickers copies the widget values
 * back before state is saved and before returnValues builds the result. After a configuration
 * change, handleListenersOrientationChange reattaches the finished listener to a method of the
 * caller fragment, chosen by the dialog tag.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.ui.settings.EventDefaultPreferencesFragment;
import com.welmerel.bizcal.util.BirthdayUtil;

/**
 * Picks a number (e.g. days before an all-day item) and optionally a time of day. The result
 * holds BirthdayUtil.KEY_NUMBER_PICKER_VALUE and, with the time shown, KEY_NUMBER_PICKER_HOUR and
 * KEY_NUMBER_PICKER_MINUTE; it reaches the dialog-finished listener.
 */
public class NumberPickerDialogFragment extends DialogContentFragment {

    /**
     * Hour used before the user picks one and when saved state has no hour; the minute starts at
     * 0, so a fresh time picker shows 9:00.
     */
    private static final int DEFAULT_HOUR = 9;

    private String mLabel;
    private int mMin;
    private int mMax;
    private int mValue;
    private boolean mShowTime;
    private boolean mShowHomeIcon;
    private int mHour = DEFAULT_HOUR;
    private int mMinute;
    private NumberPicker mNumberPicker;
    private TimePicker mTimePicker;

    /**
     * Fragments are recreated through a public no-argument constructor; the fields are then
     * refilled from saved state in onCreate.
     */
    public NumberPickerDialogFragment() {
    }

    public NumberPickerDialogFragment(int negativeButtonText, int positiveButtonText, Fragment callerFragment,
                                      OnPositiveButtonClickedListener onPositiveButtonClickedListener,
                                      OnNegativeButtonClickedListener onNegativeButtonClickedListener,
                                      OnCancelledListener onCancelledListener,
                                      OnDialogFinishedListener onDialogFinishedListener, Object... additionalData) {
        super(negativeButtonText, positiveButtonText, callerFragment, onPositiveButtonClickedListener,
                onNegativeButtonClickedListener, onCancelledListener, onDialogFinishedListener);
        // Only exactly six entries are read, in the order label, min, max, value, showTime,
        // showHomeIcon; any other count leaves min, max and value at 0 with no time picker. A
        // wrong element type throws ClassCastException at the cast.
        if (additionalData != null && additionalData.length == 6) {
            mLabel = (String) additionalData[0];
            mMin = (int) additionalData[1];
            mMax = (int) additionalData[2];
            mValue = (int) additionalData[3];
            mShowTime = (boolean) additionalData[4];
            mShowHomeIcon = (boolean) additionalData[5];
        }
    }

    /**
     * @param label               text next to the number (e.g. "days before")
     * @param showTime            also pick the time of day
     * @param showHomeIcon        show the back icon in the title bar
     * @param nestedInDialog      opened from another page of the dialog
     * @param msSyncTaskReminder  for a task synced with Microsoft (its reminder is a time on a day)
     */
    public static void showDialog(BaseActivity activity, Fragment callerFragment, String tag,
                                  OnDialogFinishedListener listener, String label, int min, int max, int value,
                                  boolean showTime, boolean showHomeIcon, boolean nestedInDialog,
                                  boolean msSyncTaskReminder) {
        // A Microsoft-synced task reminder forces the time picker on, and a nested dialog forces
        // the back icon; the last six arguments are passed in the order the constructor unpacks
        // them.
        DialogContentFragment.showDialog(NumberPickerDialogFragment.class, activity, callerFragment, tag,
                R.string.cancel, R.string.ok, null, null, null, listener,
                label, min, max, value, showTime || msSyncTaskReminder, showHomeIcon || nestedInDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys must match those written in onSaveInstanceState; a missing hour falls back to
        // DEFAULT_HOUR, and a missing minute to 0.
        if (savedInstanceState != null) {
            mLabel = savedInstanceState.getString("key.extra.label");
            mMin = savedInstanceState.getInt("key.extra.min");
            mMax = savedInstanceState.getInt("key.extra.max");
            mValue = savedInstanceState.getInt("key.extra.value");
            mShowTime = savedInstanceState.getBoolean("key.extra.show.time");
            mShowHomeIcon = savedInstanceState.getBoolean("key.extra.show.home.icon");
            mHour = savedInstanceState.getInt("key.extra.hour", DEFAULT_HOUR);
            mMinute = savedInstanceState.getInt("key.extra.minute");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Reads the widgets first so the user's current choice, not the opening value, survives
        // rotation; before the views exist the fields are kept unchanged.
        readPickers();
        outState.putString("key.extra.label", mLabel);
        outState.putInt("key.extra.min", mMin);
        outState.putInt("key.extra.max", mMax);
        outState.putInt("key.extra.value", mValue);
        outState.putBoolean("key.extra.show.time", mShowTime);
        outState.putBoolean("key.extra.show.home.icon", mShowHomeIcon);
        outState.putInt("key.extra.hour", mHour);
        outState.putInt("key.extra.minute", mMinute);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected boolean showHomeIcon() {
        return mShowHomeIcon;
    }

    @Override
    protected View getContentView(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout row = new LinearLayout(mActivity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        mNumberPicker = new NumberPicker(mActivity);
        mNumberPicker.setMinValue(mMin);
        // The upper bound is raised to at least mMin, so min 5 with max 2 gives the single choice
        // 5.
        mNumberPicker.setMaxValue(Math.max(mMin, mMax));
        // Clamps the start value into the range: min 0, max 30, value 45 shows 30; value -3 shows
        // 0.
        mNumberPicker.setValue(Math.max(mMin, Math.min(mValue, Math.max(mMin, mMax))));
        row.addView(mNumberPicker);
        TextView label = new TextView(mActivity);
        label.setText(mLabel);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Converts 16dp to pixels, for example 32 px of left padding at density 2.0.
        label.setPadding(Math.round(16 * getResources().getDisplayMetrics().density), 0, 0, 0);
        row.addView(label);
        layout.addView(row);

        if (mShowTime) {
            mTimePicker = new TimePicker(mActivity);
            // Follows the device's 12- or 24-hour setting.
            mTimePicker.setIs24HourView(DateFormat.is24HourFormat(mActivity));
            mTimePicker.setHour(mHour);
            mTimePicker.setMinute(mMinute);
            layout.addView(mTimePicker);
        }
        return layout;
    }

    /**
     * Only widgets that were created are read; without the time picker, mHour and mMinute keep
     * their restored or default values.
     */
    private void readPickers() {
        if (mNumberPicker != null) {
            mValue = mNumberPicker.getValue();
        }
        if (mTimePicker != null) {
            mHour = mTimePicker.getHour();
            mMinute = mTimePicker.getMinute();
        }
    }

    @Override
    protected Bundle returnValues() {
        readPickers();
        Bundle result = new Bundle();
        result.putInt(BirthdayUtil.KEY_NUMBER_PICKER_VALUE, mValue);
        // Hour and minute are added only when the time picker was shown, so listeners must check
        // that these keys are present.
        if (mShowTime) {
            result.putInt(BirthdayUtil.KEY_NUMBER_PICKER_HOUR, mHour);
            result.putInt(BirthdayUtil.KEY_NUMBER_PICKER_MINUTE, mMinute);
        }
        return result;
    }

    @Override
    protected void handleListenersOrientationChange(String tag) {
        // The reminder dialog needs both the caller type and this exact tag; for the preferences
        // fragment the tag alone picks the setter, and an unknown tag leaves no listener attached.
        if (mCallerFragment instanceof ReminderDialogFragment && "TAG:dialog.fragment.reminder.dialog".equals(tag)) {
            setDialogFinishedListener(((ReminderDialogFragment) mCallerFragment)::setReminderMinutes);
        } else if (mCallerFragment instanceof EventDefaultPreferencesFragment) {
            EventDefaultPreferencesFragment f = (EventDefaultPreferencesFragment) mCallerFragment;
            switch (tag) {
                case "TAG:dialog.fragment.preferences.default.reminder.birthdays":
                    setDialogFinishedListener(f::setReminderTimeBirthdays);
                    break;
                case "TAG:dialog.fragment.edit.allday.reminder.time.events":
                    setDialogFinishedListener(f::setEventsAllDayReminderTime);
                    break;
                case "TAG:dialog.fragment.edit.allday.reminder.time.tasks":
                    setDialogFinishedListener(f::setTaskAllDayReminderTimeAllDay);
                    break;
                default:
                    break;
            }
        }
    }
}
