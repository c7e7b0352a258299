package com.zennorix.wear.datetimepicker.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.zennorix.wear.datetimepicker.R;
import com.zennorix.wear.datetimepicker.widget.TimePicker;

import java.util.Calendar;

/**
 * The dialog listens to its own TimePicker and passes the picked time on to its OnTimeSetListener.
 * It dismisses itself after every set, whether or not a listener is registered.
 */
public class TimePickerDialog extends Dialog implements TimePicker.OnTimeSetListener {
    private static final String HOUR = "hour";
    private static final String MINUTE = "minute";
    private static final String IS_24_HOUR = "is24hour";

    public interface OnTimeSetListener {
        /**
         * @param view      The view associated with this listener.
         * @param hourOfDay The hour that was set.
         * @param minute    The minute that was set.
         */
        void onTimeSet(TimePicker view, int hourOfDay, int minute);
    }

    private final TimePicker mTimePicker;
    private OnTimeSetListener mTimeSetListener;

    /**
     * @param context    Parent.
     * @param is24HourView If this is true, clock will be in 24 hour format. Otherwise, 
     *            in 12 hour format.
     */
    public TimePickerDialog(Context context, boolean is24HourView) {
        // Passing a Calendar means the -1 hour and minute are never used; they are replaced by the
        // current time. A theme of 0 selects the default dialog theme.
        this(context, 0, null, Calendar.getInstance(), -1, -1, is24HourView);
    }

    /**
     * @param context         Parent.
     * @param callBack        How parent is notified.
     * @param hourOfDay The initial hour.
     * @param minute          The initial minute.
     * @param is24HourView    Whether this is a 24 hour view, or AM/PM.
     */
    public TimePickerDialog(Context context, OnTimeSetListener callBack,
                            int hourOfDay, int minute, boolean is24HourView) {
        this(context, 0, callBack, null, hourOfDay, minute, is24HourView);
    }

    public TimePickerDialog(Context context, int themeResId, OnTimeSetListener callBack,
                            int hourOfDay, int minute, boolean is24HourView) {
        this(context, themeResId, callBack, null, hourOfDay, minute, is24HourView);
    }

    private TimePickerDialog(Context context,
                             int themeResId, OnTimeSetListener callBack,
                             Calendar calendar, int hour, int minute, boolean is24HourView) {
        super(context, themeResId);
        // When a calendar is given, its values override hour and minute. HOUR_OF_DAY is always
        // 0–23, even for a 12-hour view.
        if (calendar != null) {
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }
        mTimeSetListener = callBack;

        setContentView(R.layout.time_picker_dialog);
        // The time_picker_dialog layout must hold a TimePicker under R.id.container, or this cast
        // fails.
        mTimePicker = (TimePicker) findViewById(R.id.container);
        mTimePicker.setIs24HourView(is24HourView);
        mTimePicker.setHour(hour);
        mTimePicker.setMinute(minute);
        mTimePicker.setOnTimeChangedListener(this);
    }

    public TimePickerDialog setOnTimeSetListener(OnTimeSetListener callBack) {
        mTimeSetListener = callBack;

        return this;
    }

    public TimePicker getTimePicker() {
        return mTimePicker;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        if (mTimeSetListener != null) {
            // The values passed on are read back from the picker, not taken from this method's
            // arguments.
            mTimeSetListener.onTimeSet(mTimePicker, mTimePicker.getHour(), mTimePicker.getMinute());
        }

        dismiss();
    }

    /**
     * Set the current time
     *
     * @param hourOfDay The current hour within the day.
     * @param minuteOfHour The current minute within the hour.
     */
    public void updateTime(int hourOfDay, int minuteOfHour) {
        mTimePicker.setHour(hourOfDay);
        mTimePicker.setMinute(minuteOfHour);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // onRestoreInstanceState reads these same keys. If a key is absent, Bundle returns 0 or
        // false.
        state.putInt(HOUR, mTimePicker.getHour());
        state.putInt(MINUTE, mTimePicker.getMinute());
        state.putBoolean(IS_24_HOUR, mTimePicker.is24HourView());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int hour = savedInstanceState.getInt(HOUR);
        int minute = savedInstanceState.getInt(MINUTE);
        // Sets the 24-hour mode before the hour and minute, the same order the constructor uses.
        mTimePicker.setIs24HourView(savedInstanceState.getBoolean(IS_24_HOUR));
        mTimePicker.setHour(hour);
        mTimePicker.setMinute(minute);
    }
}
