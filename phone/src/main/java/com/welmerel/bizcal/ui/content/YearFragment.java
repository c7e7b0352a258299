/*
 * Shows months of many years in a RecyclerView grid and keeps the activity's shown year in step
 * with the year scrolled to. For the first visible year it asks MainActivity to load the items of
 * three full years, and receives them through onLoadComplete while it is registered as loader
 * listener between onResume and onPause. The items are sorted by start day, kept in mItems for the
 * day popup, and passed to a YearFragmentLoadEventsTask that works out the heat values for the
 * adapter off the main thread. The core-hour and duration settings are read once in onCreate and
 * are package-private so that task can read them. mLoadedYear keeps the many scroll callbacks from
 * reloading the same year.
 */
package com.welmerel.bizcal.ui.content;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.ops.EventLoader2;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.ui.BaseContentFragment;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.view.Popup;
import com.welmerel.bizcal.view.SimpleMonthView;
import com.welmerel.bizcal.view.YearViewRecyclerAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The year view (drawer position 0): a grid of small months whose days are shaded by how busy
 * they are (the heat map). The heat value of a day is either the number of its items or the
 * minutes they fill inside the core hours (see YearFragmentLoadEventsTask); all-day items and
 * tasks count with fixed minutes from the year settings. The items of three years around the
 * shown year are loaded; a tap on a day opens the day popup with that day's items.
 */
public class YearFragment extends BaseContentFragment implements EventLoader2.LoadCompleteListener,
        SimpleMonthView.OnSingleDaySelected {

    /** Years the grid offers before and after the year it was opened on. */
    private static final int YEARS_AROUND = 10;

    // Read by the heat map tasks.
    int mStartCoreMinute;
    /**
     * Filled only in onCreate, so changed settings take effect when the fragment is created again.
     */
    int mEndCoreMinute;
    int mAllDayEventsDuration;
    int mTasksEventsDuration;

    private MainActivity mActivity;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private YearViewRecyclerAdapter mAdapter;
    private TextView mEmptyView;
    /**
     * The adapter covers mMinYear to mMaxYear with 12 positions per year; getFirstVisibleYear
     * depends on that layout.
     */
    private int mMinYear;
    private int mMaxYear;
    /**
     * Integer.MIN_VALUE means nothing is loaded, so the next onVisibleYearChanged always loads.
     */
    private int mLoadedYear = Integer.MIN_VALUE;
    private int mMinDay;
    private int mMaxDay;
    /**
     * Sorted by start day and replaced on each load; getItemsOfDay scans it for the popup.
     */
    private List<BaseItem> mItems = new ArrayList<>();
    private Popup mPopup;
    /**
     * Kept so a newer load or onDestroy can cancel a heat map run that is still going.
     */
    private AsyncTask<BaseItem, Integer, android.util.SparseIntArray> mHeatMapTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        mStartCoreMinute = Settings.Time.getStartTime(mActivity);
        // An end setting earlier than the start is raised to the start, which gives an empty core
        // range rather than a negative one.
        mEndCoreMinute = Math.max(mStartCoreMinute, Settings.Time.getEndTime(mActivity));
        mAllDayEventsDuration = Settings.Year.getYearViewAlldayEventsMinutes(mActivity);
        mTasksEventsDuration = Settings.Year.getYearViewTaskMinutes(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_year, container, false);
        mRecyclerView = view.findViewById(R.id.year_recycler_view);
        mEmptyView = view.findViewById(R.id.year_no_permission);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without the permission the method returns before the adapter exists; onResume,
        // onLoadComplete and updateShownTime all check mAdapter for that case.
        if (StoreUtil.isCalendarPermissionMandatory() && !PermissionGroupHelper.hasCalendarPermission(mActivity)) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            return;
        }
        mEmptyView.setVisibility(View.GONE);

        int shownYear = mActivity.getShownTimeSelected().get(Calendar.YEAR);
        // For a shown year Y the grid covers Y - 10 to Y + 10; with only upcoming months wanted,
        // the first year is raised to the current year if that is later.
        mMinYear = shownYear - YEARS_AROUND;
        mMaxYear = shownYear + YEARS_AROUND;
        if (Settings.Year.getYearViewOnlyShowUpcomingMonths(mActivity)) {
            mMinYear = Math.max(mMinYear, Calendar.getInstance().get(Calendar.YEAR));
        }
        mAdapter = new YearViewRecyclerAdapter(mActivity, mMinYear, mMaxYear);
        mAdapter.setOnSingleDaySelectedListener(this);
        // The column count is fixed when the view is set up; a rotation rebuilds the fragment and
        // picks the new count.
        mLayoutManager = new GridLayoutManager(mActivity, getColumnCount());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll step; onVisibleYearChanged returns at once unless the first
                // visible year changed.
                onVisibleYearChanged(getFirstVisibleYear(), true);
            }
        });
        // Opens on January of the shown year.
        mLayoutManager.scrollToPositionWithOffset(mAdapter.getPosition(shownYear, 0), 0);
    }

    /** Months side by side: 3 in portrait, 4 in landscape, one more on tablets. */
    private int getColumnCount() {
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int columns = landscape ? 4 : 3;
        if (getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            // Example: a tablet in landscape gets 4 + 2 = 6 columns, and in portrait 3 + 1 = 4.
            columns += landscape ? 2 : 1;
        }
        return columns;
    }

    private int getFirstVisibleYear() {
        int position = mLayoutManager != null ? mLayoutManager.findFirstVisibleItemPosition() : RecyclerView.NO_POSITION;
        // Before the layout has placed any item, the activity's shown year is used instead.
        if (position == RecyclerView.NO_POSITION) {
            return mActivity.getShownTimeSelected().get(Calendar.YEAR);
        }
        // Example: position 30 is month 30 % 12 of the year mMinYear + 2.
        return mMinYear + position / 12;
    }

    /**
     * Keeps the activity's shown time (the toolbar title) on the year scrolled to and loads the
     * items of the years around it.
     */
    private void onVisibleYearChanged(int year, boolean fromScroll) {
        if (year == mLoadedYear) {
            return;
        }
        mLoadedYear = year;
        // Only a scroll updates the activity; a change coming from the activity itself does not
        // write back to it.
        if (fromScroll && mActivity.getShownTimeSelected().get(Calendar.YEAR) != year) {
            Calendar shown = Calendar.getInstance();
            shown.setTimeInMillis(mActivity.getShownTimeSelected().getTimeInMillis());
            // Only the year is replaced; the rest of the shown time is kept.
            shown.set(Calendar.YEAR, year);
            mActivity.setShownTime(shown.getTimeInMillis(), shown.getTimeInMillis(), shown.getTimeInMillis(), false);
        }
        loadYears(year);
    }

    private void loadYears(int year) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields, so each Julian day is worked out from midnight.
        c.clear();
        // The range runs from the first day of the year before to the last day of the year after,
        // three full years in all.
        c.set(year - 1, Calendar.JANUARY, 1);
        mMinDay = SharedDateTimeUtil.getJulianDay(c);
        c.set(year + 1, Calendar.DECEMBER, 31);
        mMaxDay = SharedDateTimeUtil.getJulianDay(c);
        // The result comes back through onLoadComplete while this fragment is registered as loader
        // listener.
        mActivity.loadEvents(mMinDay, mMaxDay, mMinDay, mMaxDay, mActivity.getQuery(), mActivity.getQueryCategories(), false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter == null) {
            return;
        }
        mActivity.addLoaderListener(this);
        // The reset forces a reload on every resume, so changes made elsewhere show up.
        mLoadedYear = Integer.MIN_VALUE;
        onVisibleYearChanged(getFirstVisibleYear(), false);
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.removeLoaderListener(this);
        // The popup is closed on pause so it does not outlive the visible screen.
        dismissPopup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHeatMapTask != null) {
            // Stops the heat map work when the fragment goes away.
            mHeatMapTask.cancel(true);
        }
    }

    @Override
    public void onLoadComplete(List entries, HashMap<String, List<int[]>> colorizedDaysList, boolean isPartial,
                               String query, ArrayList queryCategories, int minDay, int maxDay) {
        if (mAdapter == null || !isAdded()) {
            return;
        }
        List<BaseItem> items = new ArrayList<>();
        if (entries != null) {
            for (Object entry : entries) {
                // Entries that are not BaseItems are dropped.
                if (entry instanceof BaseItem) {
                    items.add((BaseItem) entry);
                }
            }
        }
        // The heat map tasks need the items of one day next to each other.
        Collections.sort(items, (a, b) -> Integer.compare(a.getStartDay(), b.getStartDay()));
        // mItems is replaced before the new task starts, so the popup shows the new items at once.
        mItems = items;

        if (mHeatMapTask != null) {
            // An older run is cancelled so its result cannot overwrite the newer one.
            mHeatMapTask.cancel(true);
        }
        mHeatMapTask = new YearFragmentLoadEventsTask(this, mAdapter, Settings.Year.getYearViewColorBasedOnEventLength(mActivity));
        // The thread pool executor lets this run in parallel with other AsyncTasks; the items are
        // handed over as an array snapshot.
        mHeatMapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, items.toArray(new BaseItem[0]));
    }

    /** The items of one day, from the last load. */
    List<BaseItem> getItemsOfDay(int julianDay) {
        List<BaseItem> dayItems = new ArrayList<>();
        for (BaseItem item : mItems) {
            // Only the start day is compared, so an item spanning several days is listed only on
            // its first day.
            if (item.getStartDay() == julianDay) {
                dayItems.add(item);
            }
        }
        return dayItems;
    }

    @Override
    public void onSingleDaySelected(SimpleMonthView view, int year, int month, int dayOfMonth, int julianDay) {
        Calendar day = Calendar.getInstance();
        day.clear();
        // month goes straight to Calendar.set, so it must be 0-based; clear() above leaves the
        // time at midnight.
        day.set(year, month, dayOfMonth);
        mActivity.setShownTime(day.getTimeInMillis(), day.getTimeInMillis(), day.getTimeInMillis(), false);

        // Any popup already open is closed before a new one is built.
        dismissPopup();
        // The popup is placed next to the tapped month, in the list's coordinates.
        Rect rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        mPopup = new Popup(mActivity, julianDay, rect, day.getTimeInMillis(), null, null,
                PermissionGroupHelper.hasContactsPermission(mActivity));
        mPopup.showInYearView(mRecyclerView, getItemsOfDay(julianDay), 1);
    }

    /** Closes the day popup, if one is open. */
    public void dismissPopup() {
        // dismiss is called only on a window that is showing; the reference is dropped either way.
        if (mPopup != null && mPopup.getPopupWindow() != null && mPopup.getPopupWindow().isShowing()) {
            mPopup.getPopupWindow().dismiss();
        }
        mPopup = null;
    }

    @Override
    public void updateShownTime(boolean moveTime, boolean secondFlag) {
        if (mAdapter == null || mLayoutManager == null) {
            return;
        }
        int year = mActivity.getShownTimeSelected().get(Calendar.YEAR);
        // A year outside the grid's range, or one already at the top, leaves the list where it is.
        if (year != getFirstVisibleYear() && year >= mMinYear && year <= mMaxYear) {
            mLayoutManager.scrollToPositionWithOffset(mAdapter.getPosition(year, 0), 0);
            // Passing false keeps the load from writing the shown time back to the activity.
            onVisibleYearChanged(year, false);
        }
    }

    @Override
    public int getFragmentPosition() {
        return 0;
    }

    @Override
    public int showFavoriteBar() {
        return 0;
    }

    @Override
    public boolean showUpIndicator() {
        return false;
    }

    @Override
    public boolean showMainMenu() {
        return true;
    }
}
