/*
 * Shows a DatePicker as the dialog's only content, starts it at the given date and registers the
 * dialog as the picker's listener. When the picker's confirm button fires, the dialog forwards the
 * date to its own callback and closes. Two interfaces share the name OnDateSetListener: callers
 * implement the nested one declared here, and the dialog implements the widget's one.
 */
package com.zennorix.wear.datetimepicker.app;

import android.app.Dialog;
import android.content.Context;

import com.zennorix.wear.datetimepicker.widget.DatePicker;

/**
 * A dialog holding a DatePicker; passes the confirmed date on to its OnDateSetListener and
 * dismisses itself.
 */
public class DatePickerDialog extends Dialog implements DatePicker.OnDateSetListener {

    public interface OnDateSetListener {
        /**
         * @param monthOfYear 0-based, as in java.util.Calendar
         */
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final DatePicker mDatePicker;
    private final OnDateSetListener mDateSetListener;

    public DatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context);
        mDateSetListener = callBack;
        mDatePicker = new DatePicker(context);
        mDatePicker.updateDate(year, monthOfYear, dayOfMonth);
        mDatePicker.setOnDateSetListener(this);
        setContentView(mDatePicker);
    }

    public DatePicker getDatePicker() {
        return mDatePicker;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        // A null callback is allowed; the dialog still dismisses itself.
        if (mDateSetListener != null) {
            mDateSetListener.onDateSet(mDatePicker, year, monthOfYear, dayOfMonth);
        }
        dismiss();
    }
}
