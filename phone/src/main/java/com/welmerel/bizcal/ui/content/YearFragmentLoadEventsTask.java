/*
 * Builds per-day heat-map values for the year view off the UI thread and hands them to the year
 * adapter. doInBackground seeds the current day from the first item, then either counts items per
 * start day or sums their minutes, using the fragment's task, all-day and core-hours settings.
 * Both loaders merge only adjacent items with the same start day, so callers are expected to pass
 * items ordered by day. Results collect in the heatMapValues field, which onProgressUpdate and
 * onPostExecute both pass to the adapter.
 */
package com.welmerel.bizcal.ui.content;

import android.os.AsyncTask;
import android.util.SparseIntArray;

import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.view.YearViewRecyclerAdapter;

import java.util.Calendar;

class YearFragmentLoadEventsTask extends AsyncTask<BaseItem, Integer, SparseIntArray> {
    private final int mHeatMapStyle;
    private final YearFragment mYearFragment;
    private final YearViewRecyclerAdapter mYearViewRecyclerAdapter;
    /**
     * Written on the background thread and read by the UI callbacks; doInBackground returns null,
     * so this field is what reaches the adapter.
     */
    SparseIntArray heatMapValues = new SparseIntArray(); // key = start day, value = count or duration
    /**
     * Running minute total for the day being built; it is reset only when the start day changes.
     */
    int totalDayEventsDuration = 0;

    YearFragmentLoadEventsTask(YearFragment yearFragment, YearViewRecyclerAdapter yearViewRecyclerAdapter, int heatMapStyle) {
        mYearFragment = yearFragment;
        mYearViewRecyclerAdapter = yearViewRecyclerAdapter;
        mHeatMapStyle = heatMapStyle;
    }

    @Override
    protected SparseIntArray doInBackground(BaseItem... items) {

        Calendar tmpCal = Calendar.getInstance();
        // With no items the day stays 0, so the trailing put in either loader stores a 0 value
        // under day 0.
        int currentDay = 0; // start day of the first item
        if (items.length != 0) {
            tmpCal.setTimeInMillis(items[0].getBegin());
            currentDay = items[0].getStartDay();
        }

        if (mHeatMapStyle == 0) { // count
            loadEventsCount(currentDay, 0, items);
        } else { // duration
            loadEventsDuration(tmpCal, currentDay, items);
        }

        // Sends the map to the adapter through onProgressUpdate on the UI thread before the task
        // ends.
        publishProgress();
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (mYearViewRecyclerAdapter != null) {
            mYearViewRecyclerAdapter.setHeatMapValues(heatMapValues);
        }
    }

    /**
     * Run-length count over start days. The caller passes 0, so the first item, whose day equals
     * the seeded day, counts as 1. With start days 10, 10, 12: day 10 reaches 2, the switch stores
     * (10, 2), and the trailing put stores (12, 1). A day that appears again after a gap replaces
     * its earlier value, because SparseIntArray.put overwrites.
     */
    private void loadEventsCount(int currentDay, int eventsOnCurrentDay, BaseItem... items) {

        /*
            for each item
            - if currentDay is still the same increase eventsOnCurrentDay by 1
            - otherwise, the day changed (can increase by more than one day)
                - set heat map value
                - currentDay = start day of the item
                - eventsOnCurrentDay = 1

            set last one

         */
        for (BaseItem item : items) {
            int itemDay = item.getStartDay();

            if (currentDay == itemDay) {
                eventsOnCurrentDay++;
            } else {
                // Stores the finished day before switching; the new item then opens its own day at
                // 1.
                heatMapValues.put(currentDay, eventsOnCurrentDay);
                eventsOnCurrentDay = 1;
                currentDay = itemDay;
            }
        }
        heatMapValues.put(currentDay, eventsOnCurrentDay);
    }

    /**
     * Same run-length pattern as the count, but each item adds a weight: the fragment's fixed task
     * or all-day minutes, or else its timed minutes clipped to the core window. With a core of 480
     * to 1020, an item from 450 to 600 adds 120, one from 1000 to 1100 adds 20, one from 300 to
     * 400 adds 0 through Math.max, and one from 400 to 1100 adds the full 540.
     */
    private void loadEventsDuration(Calendar tmpCal, int currentDay, BaseItem... items) {
        for (BaseItem item : items) {
            int itemDay = item.getStartDay();
            int startMinute = item.getStartMinute();
            int endMinute = item.getEndMinute();
            if (currentDay == itemDay) {
                if (item instanceof Task) {
                    totalDayEventsDuration += mYearFragment.mTasksEventsDuration;
                } else if (item.isAllDay()) {
                    totalDayEventsDuration += mYearFragment.mAllDayEventsDuration;
                } else {
                    // The branch order matters: the first case lies fully inside the window, the
                    // next two each cross one edge, and the last crosses both.
                    if (startMinute >= mYearFragment.mStartCoreMinute && endMinute <= mYearFragment.mEndCoreMinute) {
                        totalDayEventsDuration += endMinute - startMinute;
                    } else if (startMinute >= mYearFragment.mStartCoreMinute) { // endMinute > mYearFragment.mEndCoreMinute
                        totalDayEventsDuration += Math.max(0, mYearFragment.mEndCoreMinute - startMinute);
                    } else if (endMinute <= mYearFragment.mEndCoreMinute) { // startMinute < mYearFragment.mStartCoreMinute
                        totalDayEventsDuration += Math.max(0, endMinute - mYearFragment.mStartCoreMinute);
                    } else {
                        totalDayEventsDuration += (mYearFragment.mEndCoreMinute - mYearFragment.mStartCoreMinute);
                    }
                }
            } else {
                // set accumulated value and start a new day
                heatMapValues.put(currentDay, totalDayEventsDuration);
                // The total is cleared before the new item is added, so that item opens the new
                // day instead of joining the previous one.
                totalDayEventsDuration = 0;

                if (item instanceof Task) {
                    totalDayEventsDuration += mYearFragment.mTasksEventsDuration;
                } else if (item.isAllDay()) {
                    totalDayEventsDuration += mYearFragment.mAllDayEventsDuration;
                } else {
                    if (startMinute >= mYearFragment.mStartCoreMinute && endMinute <= mYearFragment.mEndCoreMinute) {
                        totalDayEventsDuration += endMinute - startMinute;
                    } else if (startMinute >= mYearFragment.mStartCoreMinute) { // endMinute > mYearFragment.mEndCoreMinute
                        totalDayEventsDuration += Math.max(0, mYearFragment.mEndCoreMinute - startMinute);
                    } else if (endMinute <= mYearFragment.mEndCoreMinute) { // startMinute < mYearFragment.mStartCoreMinute
                        totalDayEventsDuration += Math.max(0, endMinute - mYearFragment.mStartCoreMinute);
                    } else {
                        totalDayEventsDuration += (mYearFragment.mEndCoreMinute - mYearFragment.mStartCoreMinute);
                    }
                }

                tmpCal.setTimeInMillis(item.getBegin());
                currentDay = itemDay;
            }
        }
        // set last one
        heatMapValues.put(currentDay, totalDayEventsDuration);
    }

    @Override
    protected void onPostExecute(SparseIntArray sparseIntArray) {
        // Passes the field rather than the null argument, so the adapter receives the complete map
        // a second time once the task finishes.
        super.onPostExecute(sparseIntArray);
        if (mYearViewRecyclerAdapter != null) {
            mYearViewRecyclerAdapter.setHeatMapValues(heatMapValues);
        }
    }

}
