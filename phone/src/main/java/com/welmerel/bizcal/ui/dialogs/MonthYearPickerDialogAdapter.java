/*
 * Supplies the rows of a month-and-year list with sticky year headers, covering January 1900
 * through December 2050. The list position alone encodes the date: position / 12 is the offset
 * from 1900 and position % 12 is the zero-based month, and getHeaderId and both view holders
 * decode it the same way. Both holders format their text through the one shared mCalendar, setting
 * its fields on each bind before reading it.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmerel.androidextensions.stickyrecyclerview.BindableViewHolder;
import com.welmerel.androidextensions.stickyrecyclerview.StickyHeadersRecyclerViewAdapter;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.util.SharedDateTimeUtil;

import java.util.Calendar;

class MonthYearPickerDialogAdapter extends StickyHeadersRecyclerViewAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Shared by every header and item bind; each bind overwrites the year (and the month, for
     * items) before reading, so no earlier value is relied on.
     */
    private final Calendar mCalendar;

    MonthYearPickerDialogAdapter(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mCalendar = Calendar.getInstance();
        // Pinning the day to 1 keeps later MONTH changes from rolling over; a calendar created on
        // the 31st and set to February would otherwise land in March.
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
        // one item per month from 1900 through 2050
        Integer[] data = new Integer[(2051 - 1900) * 12];
        // 151 years times 12 months gives 1812 positions, the last being 1811, which decodes to
        // 2050 and month 11, December.
        for (int i = 0; i < data.length; i++) {
            data[i] = 1900 + i;
        }
        setItems(data, true);
    }

    @Override
    public long getHeaderId(int position) {
        // Rows sharing a year share a header id, so each run of 12 months sits under one header;
        // position 25 gives 1902.
        return 1900 + (position / 12);
    }

    @Override
    public BindableViewHolder getHeaderViewHolderInstance(ViewGroup parent, int headerType) {
        return new HeaderViewHolder(mInflater.inflate(R.layout.dialog_month_year_header, parent, false));
    }

    @Override
    public BindableViewHolder[] getItemViewHolderInstances(ViewGroup parent, int itemType) {
        return new BindableViewHolder[] {
                new ItemViewHolder(mInflater.inflate(R.layout.dialog_month_year_item, parent, false))
        };
    }

    @Override
    public int getNumberOfDifferentItemViewTypes(int itemPosition) {
        return 1;
    }

    private class HeaderViewHolder extends BindableViewHolder {

        private final TextView yearText;

        HeaderViewHolder(View v) {
            super(v);
            yearText = v.findViewById(R.id.dialog_month_year_header_text);
        }

        @Override
        public void bind(Context context, Object data, int position) {
            int year = 1900 + (position / 12);
            mCalendar.set(Calendar.YEAR, year);
            yearText.setText(mContext.getString(R.string.year_date, mCalendar));
        }
    }

    private class ItemViewHolder extends BindableViewHolder {

        private final TextView monthText;
        private final View divider;

        ItemViewHolder(View v) {
            super(v);
            monthText = v.findViewById(R.id.dialog_month_year_item_text);
            divider = v.findViewById(R.id.dialog_month_year_item_divider);
        }

        @Override
        public void bind(Context context, Object data, int position) {
            int year = 1900 + (position / 12);
            int month = position % 12;
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, month);
            // The same instant is passed as start and end, with flags that show the date but drop
            // the day of month and the year, leaving only the month.
            String text = SharedDateTimeUtil.formatDateRange(mContext, mCalendar.getTimeInMillis(), mCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_NO_MONTH_DAY|DateUtils.FORMAT_NO_YEAR, mCalendar.getTimeZone().getID());
            monthText.setText(text);
            // December closes each year's section, so its divider is hidden before the next year
            // header.
            divider.setVisibility(month == 11 ? View.GONE : View.VISIBLE);
        }
    }
}
