/*
 * Backs the year view's list with twelve positions per year, position = (year − minYear) × 12 +
 * month, months 0-based. The constructor works out the week start, the seven one-letter day
 * headers and the current month and year once, and hands them to every month view it creates.
 * onBindViewHolder turns a position back into a year and month and reconfigures a reused
 * SimpleMonthView. Setting the heat map or the day listener rebinds all items, so later binds pick
 * up the new value.
 */
package com.welmerel.bizcal.view;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welmerel.bizcal.data.settings.Settings;

import java.util.Calendar;
import java.util.Locale;

/**
 * The year view's list: one {@link SimpleMonthView} per month from January of the first year to
 * December of the last. The heat map (values per Julian day) is shared by all months.
 */
public class YearViewRecyclerAdapter extends RecyclerView.Adapter<YearViewRecyclerAdapter.MonthViewHolder> {

    static class MonthViewHolder extends RecyclerView.ViewHolder {
        final SimpleMonthView monthView;

        MonthViewHolder(SimpleMonthView monthView) {
            super(monthView);
            this.monthView = monthView;
        }
    }

    private final Context mContext;
    private final int mMinYear;
    private final int mMaxYear;
    private final int mWeekStart;
    private final String[] mDayLabels;
    private final int[] mCurrentMonthAndYear;
    private SparseIntArray mHeatMapValues;
    private SimpleMonthView.OnSingleDaySelected mOnSingleDaySelected;

    public YearViewRecyclerAdapter(Context context, int minYear, int maxYear) {
        mContext = context;
        mMinYear = minYear;
        // A maximum year below the minimum is raised to it, so the list always has at least 12
        // items.
        mMaxYear = Math.max(minYear, maxYear);
        mWeekStart = Settings.Time.getWeekStartDay(context);
        Calendar now = Calendar.getInstance();
        // Month and year are read once here and shared by every month view.
        mCurrentMonthAndYear = new int[]{now.get(Calendar.MONTH), now.get(Calendar.YEAR)};
        mDayLabels = new String[7];
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < 7; i++) {
            // Header i gets Calendar day number (weekStart − 1 + i) % 7 + 1. With week start 2
            // (Monday), i = 0 gives 2 and i = 6 gives 1 (Sunday).
            c.set(Calendar.DAY_OF_WEEK, (mWeekStart - 1 + i) % 7 + 1);
            String name = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            // Each header is the upper-cased first letter of the short day name, or empty when the
            // locale gives none.
            mDayLabels[i] = name != null && !name.isEmpty()
                    ? name.substring(0, 1).toUpperCase(Locale.getDefault()) : "";
        }
    }

    public void setHeatMapValues(SparseIntArray heatMapValues) {
        mHeatMapValues = heatMapValues;
        // All months rebind because every month view reads the one shared heat map.
        notifyDataSetChanged();
    }

    public void setOnSingleDaySelectedListener(SimpleMonthView.OnSingleDaySelected listener) {
        mOnSingleDaySelected = listener;
        notifyDataSetChanged();
    }

    /**
     * The list position of a month (0-based month).
     */
    public int getPosition(int year, int month) {
        // Out-of-range months are clamped to the first or last item. Year minYear + 1, month 3,
        // gives 15, and any year before minYear gives 0.
        return Math.max(0, Math.min(getItemCount() - 1, (year - mMinYear) * 12 + month));
    }

    @Override
    public int getItemCount() {
        return (mMaxYear - mMinYear + 1) * 12;
    }

    @NonNull
    @Override
    public MonthViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view receives the same day-label and current-month arrays.
        SimpleMonthView view = new SimpleMonthView(mContext, mDayLabels, mCurrentMonthAndYear, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setClickable(true);
        return new MonthViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MonthViewHolder holder, int position) {
        // Position 15 gives year minYear + 1 and month 3, the fourth month.
        int year = mMinYear + position / 12;
        int month = position % 12;
        SimpleMonthView view = holder.monthView;
        // reuse runs before the new month is set because the holder may have shown another month.
        view.reuse();
        view.setOnSingleDaySelectedListener(mOnSingleDaySelected);
        // No day is selected; SimpleMonthView circles today by itself.
        view.setMonthParams(-1, mWeekStart, month, year);
        view.setHeatMapValues(mHeatMapValues);
        view.initViewTextSize();
    }
}
