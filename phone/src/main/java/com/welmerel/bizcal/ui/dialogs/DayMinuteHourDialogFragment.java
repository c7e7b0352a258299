/*
 * Collects a duration in minutes from a day/hour/minute picker and hands it to the caller when OK
 * is pressed. showDialog packs four extras that the constructor unpacks. On first creation
 * getContentView seeds the picker from them, while after recreation the picker reloads its own
 * saved entry and onCreate restores the title and home-icon flag. Because listeners do not survive
 * recreation, handleListenersOrientationChange rebinds the positive-button listener from the
 * caller's type and the tag. Key presses confirm the dialog or are forwarded to the picker.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.ui.settings.EventDefaultPreferencesFragment;
import com.welmerel.bizcal.view.DayHourMinutePicker;

/**
 * Dialog for entering a duration in minutes through a day/hour/minute picker. The value is
 * returned under "extra.content.time.picker.minutes".
 */
public class DayMinuteHourDialogFragment extends DialogContentFragment {

    /**
     * Null until getContentView inflates the layout, which is why handleShortcuts checks it before
     * forwarding keys.
     */
    private DayHourMinutePicker mTimePicker;
    private String mTitle;
    private boolean mShowHomeIcon;

    /**
     * Empty constructor used when the fragment is recreated; fields then come only from saved
     * state, and mMinutes and mStartWithHours keep their defaults of 0 and false.
     */
    public DayMinuteHourDialogFragment() {
    }

    public DayMinuteHourDialogFragment(int themeRes, int layoutResId,
                                       Fragment callerFragment,
                                       OnPositiveButtonClickedListener onPositiveButtonClickedListener,
                                       OnNegativeButtonClickedListener onNegativeButtonClickedListener,
                                       OnCancelledListener onCancelledListener,
                                       OnDialogFinishedListener onDialogFinishedListener,
                                       Object... additionalData) {
        super(themeRes, layoutResId,
                callerFragment,
                onPositiveButtonClickedListener,
                onNegativeButtonClickedListener,
                onCancelledListener,
                onDialogFinishedListener);
        // Extras are read only when exactly four are given, in the order title, minutes,
        // startWithHours, showHomeIcon.
        if (additionalData != null && additionalData.length == 4) {
            mTitle = (String) additionalData[0];
            // Unboxes an Integer, which showDialog supplies by autoboxing its int; any other boxed
            // type throws ClassCastException.
            mMinutes = (int) additionalData[1];
            mStartWithHours = (boolean) additionalData[2];
            mShowHomeIcon = (boolean) additionalData[3];

        }
    }


    /**
     * Used only when the dialog is first created. They are not saved, because after recreation the
     * picker restores its own state.
     */
    private int mMinutes;
    private boolean mStartWithHours;

    public static void showDialog(BaseActivity activity, Fragment callerFragment, String tag,
                                  OnPositiveButtonClickedListener onPositiveButtonClickedListener, String title,
                                  int minutes, boolean startWithHours, boolean showHomeIcon) {
        // The order must match the indices the constructor reads, and the array must hold exactly
        // four items or every extra is ignored.
        Object[] additionalData = {title, minutes, startWithHours, showHomeIcon};
        // The result goes through the positive-button listener. No finished listener is set.
        DialogContentFragment.showDialog(DayMinuteHourDialogFragment.class, activity, callerFragment, tag,
                R.string.cancel, R.string.ok, onPositiveButtonClickedListener, null, null, null, additionalData);
    }


    @Override
    protected View getContentView(Bundle savedInstanceState) {
        View view = DialogContentFragment.inflateThemedView(mActivity, R.layout.dialog_dayhourminute);
        mTimePicker = view.findViewById(R.id.dialog_dayhourminute);
        // The picker state saved under "key.extra.minutes" takes precedence over the initial
        // minutes, so edits survive rotation.
        if (savedInstanceState != null) {
            mTimePicker.restoreEntryState(savedInstanceState, "key.extra.minutes");
        } else {
            // Only on first creation: the picker starts from the caller's minutes, and hours are
            // made active only when asked.
            mTimePicker.setMinutes(mMinutes, false);

            if (mStartWithHours) {
                mTimePicker.makeHoursActive();
            }
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no saved state, the values set by the constructor are kept.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("key.extra.title");
            mShowHomeIcon = savedInstanceState.getBoolean("key.extra.show.home.icon");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("key.extra.title", mTitle);
        outState.putBoolean("key.extra.show.home.icon", mShowHomeIcon);
        // Saved under the same key that getContentView passes to restoreEntryState, so the two
        // must stay in step.
        mTimePicker.saveEntryState(outState, "key.extra.minutes");
        super.onSaveInstanceState(outState);
    }

    /**
     * A caller of another type, or a tag that matches no case, leaves the positive-button listener
     * unset, so OK delivers no result.
     */
    @Override
    protected void handleListenersOrientationChange(String tag) {
        // The same "edit.reminder.time" tag is used by several callers, so the caller's type
        // decides which method is rebound.
        if (mCallerFragment instanceof TemplateDialogFragment) {
            if ("TAG:dialog.fragment.edit.templates.duration".equals(tag))
                setOnPositiveButtonClickedListener(((TemplateDialogFragment) mCallerFragment)::addDuration);
        } else if (mCallerFragment instanceof ReminderDialogFragment) {
            if ("TAG:dialog.fragment.edit.reminder.time".equals(tag))
                setOnPositiveButtonClickedListener(((ReminderDialogFragment) mCallerFragment)::setReminderTime);
        } else if (mCallerFragment instanceof SnoozeDialogFragment) {
            if ("TAG:dialog.fragment.edit.reminder.time".equals(tag))
                setOnPositiveButtonClickedListener(((SnoozeDialogFragment) mCallerFragment)::setReminderTime);
        } else if (mCallerFragment instanceof EventDefaultPreferencesFragment) {
            switch (tag) {
                case "TAG:dialog.fragment.edit.allday.reminder.time":
                    setOnPositiveButtonClickedListener(((EventDefaultPreferencesFragment) mCallerFragment)::setAllDayReminderTime);
                    break;
                case "TAG:dialog.fragment.event.length":
                    setOnPositiveButtonClickedListener(((EventDefaultPreferencesFragment) mCallerFragment)::setEventLength);
                    break;
                case "TAG:dialog.fragment.edit.reminder.time":
                    setOnPositiveButtonClickedListener(((EventDefaultPreferencesFragment) mCallerFragment)::setReminderTime);
                    break;
                case "TAG:dialog.fragment.edit.task.reminder.time":
                    setOnPositiveButtonClickedListener(((EventDefaultPreferencesFragment) mCallerFragment)::setTaskReminderTime);
                    break;
                case "TAG:dialog.fragment.edit.task.allday.reminder.time":
                    setOnPositiveButtonClickedListener(((EventDefaultPreferencesFragment) mCallerFragment)::setTaskAllDayReminderTime);
                    break;
            }
        }
    }

    @Override
    protected String getTitle() {
        // Null when the dialog was created without the four extras and has no saved state.
        return mTitle;
    }

    @Override
    protected boolean showHomeIcon() {
        // Same source as the title: the constructor extras on first creation, saved state
        // afterwards.
        return mShowHomeIcon;
    }

    @Override
    protected Bundle returnValues() {
        Bundle bundle = new Bundle();
        // Reads the picker's current value rather than mMinutes, so edits made in the dialog and
        // state restored after rotation are both included.
        bundle.putInt("extra.content.time.picker.minutes", mTimePicker.getMinutes());
        return bundle;
    }


    @Override
    public boolean handleShortcuts(int keyCode, KeyEvent event) {
        // Enter confirms only while the positive button is enabled. Other keys go to the picker
        // once its view exists.
        if (keyCode == KeyEvent.KEYCODE_ENTER && isPositiveButtonEnabled()) {
            // Goes through the button's own click handling, so Enter has the same effect as
            // tapping OK.
            mPositiveButton.performClick();
            return true;
        } else if (mTimePicker != null) {
            // Whether the key counts as handled is the picker's decision.
            return mTimePicker.handleShortcuts(keyCode, event);
        }
        return false;
    }
}
