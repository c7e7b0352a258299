/*
 * Shows a time-of-day picker as either a radial clock or a number pad and hands the chosen hours
 * and minutes, plus an optional all-day flag, back in a Bundle. The style comes from a stored
 * setting in onCreate, and the action icon flips it and saves it. The clock uses the dialog's own
 * OK and Cancel buttons, while the number pad hides them and finishes the dialog through its own
 * callbacks. mHours and mMinutes are the shared state: callbacks and style switches update them,
 * onSaveInstanceState keeps them, and returnValues reads them.
 */
package com.welmerel.bizcal.ui.dialogs;

import static com.welmerel.bizcal.data.settings.SettingsHelper.Eventdefaults.getTimePickerStyle;
import static com.welmerel.bizcal.data.settings.SettingsHelper.Eventdefaults.setTimePickerStyle;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.android.datetimepicker.time.RadialPickerLayout;
import com.android.datetimepicker.time.TimePicker;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings.Themecolor;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.EditActivity;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.ui.dialogs.print.PrintWeekDialogFragment;
import com.welmerel.bizcal.ui.settings.EventDefaultPreferencesFragment;
import com.welmerel.bizcal.util.ThemeUtil;
import com.codetroopers.betterpickers.timepicker.NumberPadTimePicker;

public class TimePickerDialogFragment extends DialogContentFragment implements TimePicker.OnTimeSetListener, NumberPadTimePicker.NumberPadTimePickerHandler {

    private FrameLayout mParentView;

    private TimePicker mTimePicker;
    private NumberPadTimePicker mNumberPadTimePicker;

    private int mHours;
    private int mMinutes;

    private String mTitle;
    private String[] mToolTips;

    private boolean mClockTimePickerStyle;
    private boolean mShowHomeIcon;
    private boolean mShowAllDayOption;

    private boolean mMakeAllDay;

    /**
     * The trailing values must stay in the order the constructor casts them: title, hours,
     * minutes, showAllDayOption, showHomeIcon.
     */
    public static void showDialog(BaseActivity context, Fragment callerFragment, String tag, OnDialogFinishedListener onDialogFinishedListener, String title, int hours, int minutes, boolean showAllDayOption, boolean showHomeIcon) {
        showDialog(TimePickerDialogFragment.class, context, callerFragment, tag, R.string.cancel, R.string.ok, null, null, null, onDialogFinishedListener, title, hours, minutes, showAllDayOption, showHomeIcon);
    }

    /**
     * Leaves every field at its default; onCreate refills title, time and icon flags from saved
     * state when there is one.
     */
    public TimePickerDialogFragment() {}

    public TimePickerDialogFragment(int layoutId, int titleId, Fragment callerFragment, OnPositiveButtonClickedListener onPositiveButtonClickedListener, OnNegativeButtonClickedListener onNegativeButtonClickedListener, OnCancelledListener onCancelledListener, OnDialogFinishedListener onDialogFinishedListener, Object ... objects) {
        super(layoutId, titleId, callerFragment, onPositiveButtonClickedListener, onNegativeButtonClickedListener, onCancelledListener, onDialogFinishedListener);

        // Extras are applied only when exactly five are passed; otherwise the time stays 0:00, the
        // title null and both flags false. A value in the wrong slot fails its cast.
        if (objects != null && objects.length == 5) {
            mTitle = (String) objects[0];
            mHours = (Integer) objects[1];
            mMinutes = (Integer) objects[2];
            mShowAllDayOption = (Boolean) objects[3];
            mShowHomeIcon = (Boolean) objects[4];
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved values override whatever the constructor set. The keys must match
        // onSaveInstanceState. The all-day choice is not restored.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("key.extra.title");
            mHours = savedInstanceState.getInt("key.extra.hours");
            mMinutes = savedInstanceState.getInt("key.extra.minutes");
            mShowHomeIcon = savedInstanceState.getBoolean("key.extra.show.home.icon");
            mShowAllDayOption = savedInstanceState.getBoolean("key.extra.show.allday.icon");
        }

        // The style is read from the setting on every create rather than saved with the instance,
        // so a toggle made in onActionIconClicked also survives recreation.
        mClockTimePickerStyle = getTimePickerStyle(mActivity) == 0; // 0 = clock | 1 = numbpad

        // Indexed in the same order as the style setting, so getActionIconToolTip can name the
        // style the icon switches to.
        mToolTips = getResources().getStringArray(R.array.pref_time_picker_style_entries);
    }

    @Override
    protected View getContentView(Bundle savedInstanceState) {
        // Both pickers are built, but only the one for the current style is attached to the frame.
        mParentView = (FrameLayout) inflateThemedView(mActivity, R.layout.dialog_time_picker);

        // Clock TimePicker
        mTimePicker = new TimePicker(mActivity);
        // The 12- or 24-hour display follows the system time-format setting.
        mTimePicker.initialize(this, mHours, mMinutes, DateFormat.is24HourFormat(mActivity), Themecolor.getTheme(mActivity));

        // NumpadTimePicker
        mNumberPadTimePicker = new NumberPadTimePicker(mActivity);
        int pickerStyle = ThemeUtil.getBetterPickersStyleThemeId(Themecolor.getTheme(mActivity));
        mNumberPadTimePicker.initialize(this, pickerStyle);

        if (mClockTimePickerStyle) {
            mParentView.addView(mTimePicker);

            // Despite the name, this shows the dialog's own buttons and hides only the picker's
            // built-in one. The dialog's OK then ends through returnValues.
            hideButtonInTimePicker();

        } else {
            mParentView.addView(mNumberPadTimePicker);

            // The number pad brings its own confirm and abort controls, reported through
            // onNumberPadTimeSet and onNumberPadAbort.
            setNegativeButtonVisible(false);
            setPositiveButtonVisible(false);
        }

        return mParentView;
    }

    @Override
    protected boolean showCancelButton() {
        // Like showPositiveButton, this shows the dialog buttons only in clock style.
        return mClockTimePickerStyle;
    }

    @Override
    protected boolean showPositiveButton() {
        return mClockTimePickerStyle;
    }

    @Override
    protected int getActionIconDrawable() {
        return mClockTimePickerStyle ? R.drawable.ic_numpad_24dp : R.drawable.ic_timepicker_24dp;
    }

    @Override
    protected int getActionIcon2Drawable() {
        // Returns 0 when the all-day option is off.
        return mShowAllDayOption ? R.drawable.ic_make_allday_24dp : 0;
    }

    @Override
    protected String getActionIconToolTip() {
        return mClockTimePickerStyle ? mToolTips[1] : mToolTips[0];
    }

    @Override
    protected String getActionIcon2ToolTip() {
        return mActivity.getString(R.string.make_all_day);
    }

    @Override
    public void onActionIconClicked() {
        // Carries a number-pad entry over to the clock. For example, typing 9:30 and switching
        // opens the clock at 9:30. A getHours of -1 means nothing was entered, so the earlier time
        // is kept.
        if (!mClockTimePickerStyle) {
            if (mNumberPadTimePicker.getHours() != -1) {
                mHours = mNumberPadTimePicker.getHours();
                mMinutes = mNumberPadTimePicker.getMinutes();
            }
        }

        mClockTimePickerStyle = !mClockTimePickerStyle;

        int pickerStyle = mClockTimePickerStyle ? 0 : 1;
        // Persisted so the next time picker opens in the style chosen last.
        setTimePickerStyle(mActivity, pickerStyle);

        mParentView.removeAllViews();

        if (mClockTimePickerStyle) {
            // The clock is rebuilt on each switch so it starts from the current mHours and
            // mMinutes. The number pad instance from getContentView is reattached as is.
            mTimePicker = new TimePicker(mActivity);
            mTimePicker.initialize(this, mHours, mMinutes, DateFormat.is24HourFormat(mActivity), Themecolor.getTheme(mActivity));
            mParentView.addView(mTimePicker);

            hideButtonInTimePicker();

        } else {
            mParentView.addView(mNumberPadTimePicker);

            setNegativeButtonVisible(false);
            setPositiveButtonVisible(false);
        }

        // Makes the action icon and tooltip point to the other style after the switch.
        refreshActionIcon();
    }

    @Override
    public void onActionIcon2Clicked() {
        // Set before finishing so returnValues adds the all-day key. The dialog ends as not
        // cancelled.
        mMakeAllDay = true;
        finishDialogAndPopFragment(false);
    }

    private void hideButtonInTimePicker() {
        setNegativeButtonVisible(true);
        setPositiveButtonVisible(true);

        mTimePicker.setButtonVisibility(false);
    }

    @Override
    protected void handleListenersOrientationChange(String dialogTag) {
        // Finished listeners are lambdas that are not kept across recreation, so they are rebound
        // here by dialog tag. A listener is set only when the activity or caller has the expected
        // type. The number-picker tag and unknown tags leave the listener unset.
        switch (dialogTag) {
            case "TAG:dialog.fragment.edit.time.from":
                if (mActivity instanceof EditActivity) {
                    setDialogFinishedListener(((bundle, canceled) -> {
                        // A cancelled dialog does not touch the edit screen's time.
                        if (!canceled) {
                            ((EditActivity) mActivity).setFromTime(bundle);
                        }
                    }));
                }
                break;
            case "TAG:dialog.fragment.edit.time.to":
                if (mActivity instanceof EditActivity) {
                    setDialogFinishedListener(((bundle, canceled) -> {
                        if (!canceled) {
                            ((EditActivity) mActivity).setToTime(bundle);
                        }
                    }));
                }
                break;
            case "TAG:dialog.fragment.template.time":
                if (mCallerFragment instanceof TemplateDialogFragment) {
                    setDialogFinishedListener(((bundle, canceled) -> {
                        if (!canceled) {
                            ((TemplateDialogFragment) mCallerFragment).setTemplateTime(bundle);
                        }
                    }));
                }
                break;
            case "TAG:dialog.fragment.event.default":
                if (mCallerFragment instanceof EventDefaultPreferencesFragment) {
                    setDialogFinishedListener(((bundle, canceled) -> {
                        if (!canceled) {
                            ((EventDefaultPreferencesFragment) mCallerFragment).setDueTime(bundle);
                        }
                    }));
                }
                break;
            case "TAG:dialog.fragment.move.to":
                if (mCallerFragment instanceof MoveToDialogFragment) {
                    // Method references get both the bundle and the cancelled flag, so these
                    // callers also see cancels.
                    setDialogFinishedListener(((MoveToDialogFragment) mCallerFragment)::updateCalendarTimes);
                }
                break;
            case "TAG:dialog.fragment.number.picker":
                break;
            case "TAG:dialog.fragment.print.hour.start":
                if (mCallerFragment instanceof PrintWeekDialogFragment) {
                    setDialogFinishedListener(((PrintWeekDialogFragment) mCallerFragment)::setStartHour);
                }
                break;
            case "TAG:dialog.fragment.print.hour.end":
                if (mCallerFragment instanceof PrintWeekDialogFragment) {
                    setDialogFinishedListener(((PrintWeekDialogFragment) mCallerFragment)::setEndHour);
                }
                break;
        }
    }

    /**
     * Covers the same five values that onCreate restores, under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("key.extra.title", mTitle);
        outState.putInt("key.extra.hours", mHours);
        outState.putInt("key.extra.minutes", mMinutes);
        outState.putBoolean("key.extra.show.home.icon", mShowHomeIcon);
        outState.putBoolean("key.extra.show.allday.icon", mShowAllDayOption);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getTitle() {
        return mTitle;
    }

    @Override
    protected boolean showHomeIcon() {
        return mShowHomeIcon;
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, boolean update) {
        // The fields follow every report from the clock. The dialog finishes, as not cancelled,
        // only when update is true.
        mHours = hourOfDay;
        mMinutes = minute;

        if (update) {
            finishDialogAndPopFragment(false);
        }
    }

    @Override
    public void onAbort() {
        finishDialogAndPopFragment(true);
    }

    @Override
    public void onNumberPadTimeSet(int hours, int minutes) {
        mHours = hours;
        mMinutes = minutes;

        finishDialogAndPopFragment(false);
    }

    @Override
    public void onNumberPadAbort() {
        finishDialogAndPopFragment(true);
    }

    @Override
    protected Bundle returnValues() {
        // In clock style the picker is called before the fields are read, because its selection
        // reaches mHours and mMinutes only through onTimeSet.
        if (mClockTimePickerStyle) {
            mTimePicker.setTimeAndFinish(false);
        }

        Bundle result = new Bundle();
        result.putInt("extra.content.time.picker.minutes", mMinutes);
        result.putInt("extra.content.time.picker.hours", mHours);

        // The all-day key is present only when chosen, so callers must treat a missing key as
        // false.
        if (mMakeAllDay) {
            result.putBoolean("extra.content.time.picker.allday", true);
        }

        return result;
    }

    @Override
    public boolean handleShortcuts(int keyCode, KeyEvent event) {
        // Keys go to the number pad only in its style. Clock style returns false, leaving the key
        // unhandled.
        if (!mClockTimePickerStyle) {
            return mNumberPadTimePicker.handleShortcuts(keyCode, event);
        }

        return false;
    }
}
