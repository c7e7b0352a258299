/*
 * Shows a RecurrencePicker inside the shared dialog frame and carries its inputs (start time, time
 * zone, rule, task flag, completion-date flag and title bar color) along three routes: constructor
 * extras, saved state and the live picker. getContentView builds the picker from those fields.
 * Once the picker exists, saved state and returned values are read from it rather than from the
 * fields, so edits made before a rotation or OK are kept. When the picker asks for an end date, a
 * date picker page opens, and its result goes back into the picker through setEndDate.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.calendar.recurrencepicker.RecurrencePicker;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.EditActivity;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;

import java.util.Calendar;

/**
 * The repeat picker as a page of the app's dialog. OK hands the dialog-finished listener "rrule"
 * (null for no repetition), "repeat_from_completion_date" and, for a rule, "repeat_forever" (no
 * UNTIL). The end date is picked in a DatePickerDialogFragment page.
 */
public class RecurrencePickerDialogFragment extends DialogContentFragment implements RecurrencePicker.OnShowDatePickerListener {

    private static final String TAG_END_DATE = "TAG:date.picker.dialog.fragment.recurrence.date";

    private long mStartTime;
    private String mTimeZone;
    private String mRrule;
    private boolean mIsTask;
    private boolean mUseCompletionDate;
    private int mColor;
    private RecurrencePicker mPicker;

    public RecurrencePickerDialogFragment() {
    }

    public RecurrencePickerDialogFragment(int negativeButtonText, int positiveButtonText, Fragment callerFragment,
                                          OnPositiveButtonClickedListener onPositiveButtonClickedListener,
                                          OnNegativeButtonClickedListener onNegativeButtonClickedListener,
                                          OnCancelledListener onCancelledListener,
                                          OnDialogFinishedListener onDialogFinishedListener, Object... additionalData) {
        super(negativeButtonText, positiveButtonText, callerFragment, onPositiveButtonClickedListener,
                onNegativeButtonClickedListener, onCancelledListener, onDialogFinishedListener);
        // Extras count only when exactly six are given, in the order showDialog passes them;
        // otherwise the fields keep their defaults (0, null, false). A value of the wrong type in
        // a slot throws ClassCastException at its cast.
        if (additionalData != null && additionalData.length == 6) {
            mStartTime = (long) additionalData[0];
            mTimeZone = (String) additionalData[1];
            mRrule = (String) additionalData[2];
            mIsTask = (boolean) additionalData[3];
            mUseCompletionDate = (boolean) additionalData[4];
            mColor = (int) additionalData[5];
        }
    }

    public static void showDialog(BaseActivity activity, Fragment callerFragment, String tag,
                                  OnDialogFinishedListener listener, long startTime, String timeZone, String rrule,
                                  boolean isTask, boolean useCompletionDate, int color) {
        DialogContentFragment.showDialog(RecurrencePickerDialogFragment.class, activity, callerFragment, tag,
                R.string.cancel, R.string.ok, null, null, null, listener,
                startTime, timeZone, rrule, isTask, useCompletionDate, color);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the values written by onSaveInstanceState; on first creation the constructor's
        // extras stay in place.
        if (savedInstanceState != null) {
            mStartTime = savedInstanceState.getLong("key.extra.start");
            mTimeZone = savedInstanceState.getString("key.extra.timezone");
            mRrule = savedInstanceState.getString("key.extra.rrule");
            mIsTask = savedInstanceState.getBoolean("key.extra.is.task");
            mUseCompletionDate = savedInstanceState.getBoolean("key.extra.completion.date");
            mColor = savedInstanceState.getInt("key.extra.color");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("key.extra.start", mStartTime);
        outState.putString("key.extra.timezone", mTimeZone);
        // The live picker's rule is saved when the picker exists, so a rotation keeps the user's
        // unconfirmed edits; before the picker is built, the incoming rule is saved unchanged.
        outState.putString("key.extra.rrule", mPicker != null ? mPicker.getRrule() : mRrule);
        outState.putBoolean("key.extra.is.task", mIsTask);
        outState.putBoolean("key.extra.completion.date", mPicker != null ? mPicker.getRepeatFromCompletionDate() : mUseCompletionDate);
        outState.putInt("key.extra.color", mColor);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getTitle() {
        return mActivity.getString(R.string.repetition);
    }

    @Override
    protected int getTitleBarBackgroundColor() {
        return mColor;
    }

    @Override
    protected View getContentView(Bundle savedInstanceState) {
        mPicker = new RecurrencePicker(mActivity, Settings.Themecolor.getTheme(mActivity), mIsTask, mUseCompletionDate);
        // The last argument is true when there is no rule or the rule has no UNTIL part: true for
        // FREQ=WEEKLY, false for a rule containing UNTIL=.
        mPicker.init(mStartTime, mTimeZone, mRrule, mRrule == null || !mRrule.contains("UNTIL"));
        mPicker.setOnShowDatePickerListener(this);
        return mPicker;
    }

    @Override
    public void onShowDatePicker(int year, int month, int day) {
        // Calendar.getInstance keeps the current time of day; set replaces only the year, the
        // zero-based month and the day, so the picker opens on that date.
        Calendar date = Calendar.getInstance();
        date.set(year, month, day);
        // A cancelled picker passes null, which setEndDate ignores, so the end of the series stays
        // unchanged.
        DatePickerDialogFragment.showDialog(mActivity, this, TAG_END_DATE,
                (result, cancelled) -> setEndDate(cancelled ? null : result), date.getTimeInMillis(), mColor, false, null);
    }

    /** Date picker result ("content_objects_time_start") as the end of the series. */
    public void setEndDate(Bundle result) {
        // Nothing happens when the date picker was cancelled or the content view has not been
        // built yet.
        if (result == null || mPicker == null) {
            return;
        }
        Calendar date = Calendar.getInstance();
        // The millis are split into year, month and day in the device's default time zone, the
        // same zone onShowDatePicker used to build them.
        date.setTimeInMillis(result.getLong("content_objects_time_start"));
        mPicker.setEndDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected Bundle returnValues() {
        Bundle result = new Bundle();
        String rrule = mPicker != null ? mPicker.getRrule() : mRrule;
        result.putString("rrule", rrule);
        // False when no picker was built; otherwise the picker's current choice.
        result.putBoolean("repeat_from_completion_date", mPicker != null && mPicker.getRepeatFromCompletionDate());
        // repeat_forever is set only for a non-empty rule; for a null or empty rule no key is put,
        // so a reader's getBoolean falls back to its default.
        if (rrule != null && !rrule.isEmpty()) {
            result.putBoolean("repeat_forever", !rrule.contains("UNTIL"));
        }
        return result;
    }

    @Override
    protected void handleListenersOrientationChange(String tag) {
        // The finished listener is set again from the activity only for the edit screen's tag with
        // an EditActivity host; any other tag gets no listener here.
        if ("TAG:recurrence.picker.dialog.fragment.edit.activity".equals(tag) && mActivity instanceof EditActivity) {
            setDialogFinishedListener(((EditActivity) mActivity)::setRecurrence);
        }
    }
}
