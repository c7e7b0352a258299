/*
 * Supplies a RecyclerView with one row per week of a calendar span, followed by a single spacer
 * row. The constructor fixes the span. It starts at the given minimum time and runs to the last
 * day of the third month, counting from the month of the maximum time plus six days. Each bound
 * row gets its start time, the current month value and the shared item list. A tapped row reports
 * its position and the row's last clicked day to the listener.
 */
package com.welmerel.bizcal.watch.ui.content;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.watch.model.WatchBaseItem;
import com.welmerel.bizcal.watch.view.WatchMonthRow;

import java.util.ArrayList;
import java.util.Calendar;

public class WatchMonthRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_MONTH_ROW = 0;
    private static final int TYPE_SPACE = 1;

    private static final int NUMBER_MONTHS = 3;

    private final long mStartTimeOfFirstDay;
    private final int mWeeks;
    /**
     * Scratch calendar shared by the constructor and every bind; each use sets its time first, so
     * no state carries over between calls.
     */
    private final Calendar mCalendar = Calendar.getInstance();
    private int mCurrentMonth;

    private ArrayList<WatchBaseItem> mItems;
    private ItemClickListener mItemClickListener;

    public WatchMonthRowAdapter(long minTimeInMillis, long maxTimeInMillis) {
        mCalendar.setTimeInMillis(maxTimeInMillis);
        // Six days past the maximum time decides the month: a maximum of January 28 gives February
        // 3, so mCurrentMonth is February (1) and the span ends with April.
        mCalendar.add(Calendar.DATE, 6);
        int year = mCalendar.get(Calendar.YEAR);
        mCurrentMonth = mCalendar.get(Calendar.MONTH);

        mStartTimeOfFirstDay = minTimeInMillis;
        mCalendar.setTimeInMillis(minTimeInMillis);
        int startDay = mCalendar.get(Calendar.DAY_OF_YEAR);
        int daysOfYear = mCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);

        // weeks from the first shown day up to the last day of the last shown month
        int endMonth = mCurrentMonth + NUMBER_MONTHS - 1;
        // Wraps past December into the next year: a current month of 11 (December) gives end month
        // 13, which becomes 1 (February) of the following year.
        if (endMonth > 11) {
            endMonth -= 12;
            year++;
        }
        mCalendar.set(year, endMonth, SharedDateTimeUtil.getDaysInMonth(endMonth, year));
        int endDay = mCalendar.get(Calendar.DAY_OF_YEAR);
        int numberDays = endDay - startDay;
        // A negative difference means the range crosses New Year, so the start year's length is
        // added. For example, start day 354 and end day 59 in a 365-day year give 59 - 354 + 365 =
        // 70 days, or 71 days counting both ends, which is 11 weeks.
        if (numberDays < 0) {
            numberDays += daysOfYear;
        }
        // Adding one counts both end days, and rounding up turns a partial last week into a full
        // row; 71 days give 10.14, rounded up to 11 rows.
        mWeeks = (int) Math.ceil((numberDays + 1) / 7F);
    }

    public void setItems(ArrayList<WatchBaseItem> items) {
        mItems = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_MONTH_ROW) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_month_row, parent, false);
            return new MonthRowViewHolder(itemView);
        } else if (viewType == TYPE_SPACE) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_footer, parent, false);
            return new SpaceViewHolder(itemView);
        }
        throw new RuntimeException("there is no type that matches the type " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MonthRowViewHolder) {
            WatchMonthRow row = ((MonthRowViewHolder) holder).monthRow;
            mCalendar.setTimeInMillis(mStartTimeOfFirstDay);
            if (position > 0) {
                // Each row starts seven days after the previous one, so position 3 starts 21 days
                // after the first shown day.
                mCalendar.add(Calendar.DATE, position * 7);
            }
            long firstDay = mCalendar.getTimeInMillis();
            // Every row receives the same current month and the same item list given through
            // setItems.
            row.setRowStartTime(firstDay, mCurrentMonth);
            row.setItems(mItems);
        }
    }

    @Override
    public int getItemCount() {
        // The one position after the week rows holds the spacer row, which getItemViewType reports
        // as TYPE_SPACE.
        return mWeeks + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mWeeks) {
            return TYPE_MONTH_ROW;
        } else {
            return TYPE_SPACE;
        }
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setCurrentMonth(int currentMonth) {
        mCurrentMonth = currentMonth;
        // Rebinds every row so each receives the new month; the row count keeps the value computed
        // in the constructor.
        notifyDataSetChanged();
    }

    public interface ItemClickListener {
        void onClick(View view, int position, long day);
    }

    public static class SpaceViewHolder extends RecyclerView.ViewHolder {

        public SpaceViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class MonthRowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final WatchMonthRow monthRow;

        public MonthRowViewHolder(@NonNull View itemView) {
            super(itemView);
            monthRow = itemView.findViewById(R.id.month_row);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener gets the row's position and the day the row last registered as clicked.
            // The row is then marked as just clicked and the view is invalidated so it redraws.
            mItemClickListener.onClick(view, getBindingAdapterPosition(), monthRow.getLastClickedDay());
            monthRow.setJustClicked();
            view.invalidate();
        }
    }
}
