/*
 * Hosts a RecurrencePicker as a dialog page inside a DialogActivity, set up from the arguments
 * that createBundle writes. OK returns the picker's rule and flags with RESULT_OK, and Cancel ends
 * with RESULT_CANCELED. When the picker asks for an end date, a date picker page is shown, and its
 * answer is fed back through onActivityResult as request 33 so that the picker receives the chosen
 * day.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.calendar.recurrencepicker.RecurrencePicker;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.ui.BaseDialogFragment;

import java.util.Calendar;

public class RecurrencePickerDialog extends BaseDialogFragment implements
        RecurrencePicker.OnShowDatePickerListener {

    /**
     * Set in onCreate. getContentView, finish and callFinish all depend on it.
     */
    private DialogActivity mActivity;
    private RecurrencePicker mRecurrencePicker;

    /**
     * @param startTime in millis
     * @param rrule (may be null)
     * @param isTask Flag, which defines, whether the dialog is opened by task or by event
     * @param isUseCompletionDate Flag, which defines, whether the repetition counts from the
     *                            completion status or from the due date
     */
    public static Bundle createBundle(long startTime, String timezone, String rrule,
                                      boolean repeatForever, boolean isTask, boolean isUseCompletionDate) {
        Bundle bundle = new Bundle();
        bundle.putLong("starttime", startTime);
        bundle.putString("timezone", timezone);
        bundle.putString("rrule", rrule);
        bundle.putBoolean("repeat_forever", repeatForever);
        bundle.putBoolean("is_task", isTask);
        bundle.putBoolean("is_use_completion_date", isUseCompletionDate);
        return bundle;
    }

    @Override
    public void callFinish() {
        mActivity.finish(Activity.RESULT_CANCELED, null);
    }

    /**
     * "repeat_forever" is added only for a non-empty rule, and it is true when the rule has no
     * UNTIL part. For example, "FREQ=WEEKLY;UNTIL=…" gives false, and a null or empty rule leaves
     * the extra out.
     */
    public void finish() {
        Intent result = new Intent();
        result.putExtra("rrule", mRecurrencePicker.getRrule());
        result.putExtra("repeat_from_completion_date", mRecurrencePicker.getRepeatFromCompletionDate());
        if (mRecurrencePicker.getRrule() != null && mRecurrencePicker.getRrule().length() > 0) {
            result.putExtra("repeat_forever", !mRecurrencePicker.getRrule().contains("UNTIL"));
        }
        mActivity.finish(Activity.RESULT_OK, result);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle instanceState) {
        // Reads every value from the arguments, so the dialog must be created with a bundle from
        // createBundle, and onCreate must already have set mActivity.
        mRecurrencePicker = new RecurrencePicker(mActivity, Settings.Themecolor.getTheme(mActivity),
                getArguments().getBoolean("is_task"), getArguments().getBoolean("is_use_completion_date"));
        mRecurrencePicker.init(getArguments().getLong("starttime"), getArguments().getString("timezone"),
                getArguments().getString("rrule"),
                getArguments().getBoolean("repeat_forever"));
        mRecurrencePicker.setOnShowDatePickerListener(this);

        return mRecurrencePicker;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.repetition);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 33 is handled here, and a cancelled date choice leaves the end date
        // unchanged.
        if (requestCode == 33) {
            if (resultCode == Activity.RESULT_OK) {
                Calendar cal = Calendar.getInstance();
                // A missing "start_time" falls back to 0, which is the epoch instant in the
                // default time zone.
                long date = data.getLongExtra("start_time", 0);
                cal.setTimeInMillis(date);
                mRecurrencePicker.setEndDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be a DialogActivity.
        mActivity = (DialogActivity) getActivity();

        setPositiveButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecurrencePickerDialog.this.finish();
            }
        });

        setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecurrencePickerDialog.this.callFinish();
            }
        });
    }

    @Override
    public void onShowDatePicker(int year, int month, int day) {
        // Calendar.set changes only the date and keeps the current time of day. The month is
        // zero-based as Calendar expects, and the resulting millis are the picker's initial date.
        Calendar mDate = Calendar.getInstance();
        mDate.set(year, month, day);
        long time = mDate.getTimeInMillis();
        // the date picker is a dialog page; its result is handled as the request-33 result was
        DatePickerDialogFragment.showDialog(mActivity, this, "TAG:date.picker.dialog.fragment.recurrence.dialog",
                (result, cancelled) -> onActivityResult(33, cancelled ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                        result == null ? null : new Intent().putExtra("start_time", result.getLong("content_objects_time_start"))),
                time, getResources().getColor(R.color.month_bg_active), false, null);
    }
}
