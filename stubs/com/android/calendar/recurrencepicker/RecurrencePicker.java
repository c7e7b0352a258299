/*
 * Stand-in for the AOSP Calendar app's recurrence picker view
 * (com.android.calendar.recurrencepicker.RecurrencePicker, not on Maven): lets the user choose
 * frequency, interval, weekdays and the end of a series (forever, until a date, a number of times)
 * and hands back the RRULE text. Built from plain framework widgets. Only the members the project
 * calls.
 */
package com.android.calendar.recurrencepicker;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.calendarcommon2.EventRecurrence;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class RecurrencePicker extends LinearLayout {

    /** Asks the host to pick the end date of the series; the answer comes back by setEndDate. */
    public interface OnShowDatePickerListener {
        void onShowDatePicker(int year, int month, int day);
    }

    private static final int FREQ_NONE = 0;
    private static final int[] FREQS = {0, EventRecurrence.DAILY, EventRecurrence.WEEKLY,
            EventRecurrence.MONTHLY, EventRecurrence.YEARLY};
    private static final int END_FOREVER = 0;
    private static final int END_UNTIL = 1;
    private static final int END_COUNT = 2;

    private final boolean mIsTask;
    private final Spinner mFreqSpinner;
    private final EditText mInterval;
    private final LinearLayout mWeekdays;
    private final ToggleButton[] mDayButtons = new ToggleButton[7];
    private final Spinner mEndSpinner;
    private final Button mUntilButton;
    private final EditText mCount;
    private final CheckBox mCompletionDate;

    private OnShowDatePickerListener mListener;
    private TimeZone mTimeZone = TimeZone.getDefault();
    private final Calendar mStart = Calendar.getInstance();
    private Calendar mUntil;

    public RecurrencePicker(Context context, int theme, boolean isTask, boolean isUseCompletionDate) {
        super(context);
        mIsTask = isTask;
        setOrientation(VERTICAL);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);

        mFreqSpinner = new Spinner(context);
        mFreqSpinner.setAdapter(adapter(context, "Does not repeat", "Daily", "Weekly", "Monthly", "Yearly"));
        addView(mFreqSpinner);

        LinearLayout intervalRow = new LinearLayout(context);
        TextView every = new TextView(context);
        every.setText("Every");
        mInterval = new EditText(context);
        mInterval.setInputType(InputType.TYPE_CLASS_NUMBER);
        mInterval.setEms(3);
        mInterval.setText("1");
        intervalRow.addView(every);
        intervalRow.addView(mInterval);
        addView(intervalRow);

        mWeekdays = new LinearLayout(context);
        String[] shortDays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            ToggleButton b = new ToggleButton(context);
            String name = shortDays[Calendar.SUNDAY + i];
            b.setText(name);
            b.setTextOn(name);
            b.setTextOff(name);
            mDayButtons[i] = b;
            mWeekdays.addView(b, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(mWeekdays);

        mEndSpinner = new Spinner(context);
        mEndSpinner.setAdapter(adapter(context, "Forever", "Until a date", "For a number of events"));
        addView(mEndSpinner);
        mUntilButton = new Button(context);
        mUntilButton.setOnClickListener(v -> {
            if (mListener != null) {
                Calendar c = mUntil != null ? mUntil : mStart;
                mListener.onShowDatePicker(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            }
        });
        addView(mUntilButton);
        mCount = new EditText(context);
        mCount.setInputType(InputType.TYPE_CLASS_NUMBER);
        mCount.setText("10");
        addView(mCount);

        mCompletionDate = new CheckBox(context);
        mCompletionDate.setText("Repeat from the completion date");
        mCompletionDate.setChecked(isUseCompletionDate);
        mCompletionDate.setVisibility(isTask ? VISIBLE : GONE);
        addView(mCompletionDate);

        AdapterView.OnItemSelectedListener refresh = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateVisibility();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        mFreqSpinner.setOnItemSelectedListener(refresh);
        mEndSpinner.setOnItemSelectedListener(refresh);
        mInterval.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateVisibility();
            }
        });
    }

    private static ArrayAdapter<String> adapter(Context context, String... items) {
        ArrayAdapter<String> a = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return a;
    }

    /**
     * @param startTime     start of the series (millis)
     * @param timezone      its zone (null: the device's)
     * @param rrule         the current rule, or null/empty for none
     * @param repeatForever whether the current rule has no end
     */
    public void init(long startTime, String timezone, String rrule, boolean repeatForever) {
        if (timezone != null) {
            mTimeZone = TimeZone.getTimeZone(timezone);
        }
        mStart.setTimeZone(mTimeZone);
        mStart.setTimeInMillis(startTime);
        int freqPos = FREQ_NONE;
        int endPos = END_FOREVER;
        boolean[] days = new boolean[7];
        days[mStart.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY] = true;
        if (!TextUtils.isEmpty(rrule)) {
            EventRecurrence r = new EventRecurrence();
            try {
                r.parse(rrule);
                for (int i = 1; i < FREQS.length; i++) {
                    if (FREQS[i] == r.freq) {
                        freqPos = i;
                    }
                }
                mInterval.setText(String.valueOf(Math.max(1, r.interval)));
                if (r.freq == EventRecurrence.WEEKLY && r.bydayCount > 0) {
                    days = new boolean[7];
                    for (int i = 0; i < r.bydayCount; i++) {
                        days[com.welmerel.eventrecurrence.EventRecurrence.day2CalendarDay(r.byday[i]) - Calendar.SUNDAY] = true;
                    }
                }
                if (r.count > 0) {
                    endPos = END_COUNT;
                    mCount.setText(String.valueOf(r.count));
                } else if (r.until != null && r.until.length() >= 8 && !repeatForever) {
                    endPos = END_UNTIL;
                    mUntil = Calendar.getInstance(mTimeZone);
                    mUntil.clear();
                    mUntil.set(Integer.parseInt(r.until.substring(0, 4)),
                            Integer.parseInt(r.until.substring(4, 6)) - 1, Integer.parseInt(r.until.substring(6, 8)));
                }
            } catch (RuntimeException e) {
                freqPos = FREQ_NONE;
            }
        }
        for (int i = 0; i < 7; i++) {
            mDayButtons[i].setChecked(days[i]);
        }
        mFreqSpinner.setSelection(freqPos);
        mEndSpinner.setSelection(endPos);
        updateVisibility();
    }

    public void setOnShowDatePickerListener(OnShowDatePickerListener listener) {
        mListener = listener;
    }

    /** The end date picked by the host (month 0-based). */
    public void setEndDate(int year, int month, int day) {
        mUntil = Calendar.getInstance(mTimeZone);
        mUntil.clear();
        mUntil.set(year, month, day);
        mEndSpinner.setSelection(END_UNTIL);
        updateVisibility();
    }

    public boolean getRepeatFromCompletionDate() {
        return mIsTask && mCompletionDate.isChecked();
    }

    /** The chosen rule as RRULE text, or null for "does not repeat". */
    public String getRrule() {
        int freq = FREQS[mFreqSpinner.getSelectedItemPosition()];
        if (freq == 0) {
            return null;
        }
        EventRecurrence r = new EventRecurrence();
        r.freq = freq;
        r.wkst = com.welmerel.eventrecurrence.EventRecurrence.calendarDay2Day(Calendar.getInstance().getFirstDayOfWeek());
        int interval = parseInt(mInterval.getText().toString(), 1);
        if (interval > 1) {
            r.interval = interval;
        }
        if (freq == EventRecurrence.WEEKLY) {
            int n = 0;
            int[] days = new int[7];
            for (int i = 0; i < 7; i++) {
                if (mDayButtons[i].isChecked()) {
                    days[n++] = com.welmerel.eventrecurrence.EventRecurrence.calendarDay2Day(Calendar.SUNDAY + i);
                }
            }
            if (n == 0) {
                days[n++] = com.welmerel.eventrecurrence.EventRecurrence.calendarDay2Day(mStart.get(Calendar.DAY_OF_WEEK));
            }
            r.byday = days;
            r.bydayNum = new int[7];
            r.bydayCount = n;
        } else if (freq == EventRecurrence.MONTHLY) {
            r.bymonthday = new int[]{mStart.get(Calendar.DAY_OF_MONTH)};
            r.bymonthdayCount = 1;
        }
        int end = mEndSpinner.getSelectedItemPosition();
        if (end == END_COUNT) {
            r.count = Math.max(1, parseInt(mCount.getText().toString(), 1));
        } else if (end == END_UNTIL && mUntil != null) {
            Calendar u = (Calendar) mUntil.clone();
            u.set(Calendar.HOUR_OF_DAY, 23);
            u.set(Calendar.MINUTE, 59);
            u.set(Calendar.SECOND, 59);
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            utc.setTimeInMillis(u.getTimeInMillis());
            r.until = String.format(Locale.US, "%04d%02d%02dT%02d%02d%02dZ", utc.get(Calendar.YEAR),
                    utc.get(Calendar.MONTH) + 1, utc.get(Calendar.DAY_OF_MONTH), utc.get(Calendar.HOUR_OF_DAY),
                    utc.get(Calendar.MINUTE), utc.get(Calendar.SECOND));
        }
        return r.toString();
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private void updateVisibility() {
        int freqPos = mFreqSpinner.getSelectedItemPosition();
        boolean repeats = freqPos > FREQ_NONE;
        mInterval.setEnabled(repeats);
        mWeekdays.setVisibility(FREQS[Math.max(0, freqPos)] == EventRecurrence.WEEKLY ? VISIBLE : GONE);
        mEndSpinner.setVisibility(repeats ? VISIBLE : GONE);
        int end = mEndSpinner.getSelectedItemPosition();
        mUntilButton.setVisibility(repeats && end == END_UNTIL ? VISIBLE : GONE);
        mCount.setVisibility(repeats && end == END_COUNT ? VISIBLE : GONE);
        Calendar c = mUntil != null ? mUntil : mStart;
        mUntilButton.setText(DateUtils.formatDateTime(getContext(), c.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
    }
}
