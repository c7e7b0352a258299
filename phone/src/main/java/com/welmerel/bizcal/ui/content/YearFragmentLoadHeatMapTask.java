/*
 * Computes a heat-map value for each start day from a list of items, off the main thread, and
 * passes the resulting SparseIntArray, keyed by start day, to the year view adapter. With style 0
 * it counts items per day. Otherwise it sums minutes per day: tasks and all-day items add fixed
 * amounts from the fragment, and timed items are clipped to the fragment's core-minute window.
 * Both passes close a day when the start day changes, so items must arrive grouped by start day; a
 * day split across separate runs keeps only its later total.
 */
package com.welmerel.bizcal.ui.content;

import android.os.AsyncTask;
import android.util.SparseIntArray;

import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.view.YearViewRecyclerAdapter;

import java.util.Calendar;

class YearFragmentLoadHeatMapTask extends AsyncTask<BaseItem, Boolean, SparseIntArray> {
    private final YearFragment mYearFragment;
    private final YearViewRecyclerAdapter mYearViewRecyclerAdapter;
    private final int mHeatMapStyle;

    /**
     * Filled by doInBackground and read again in onPostExecute; each value is either a count or a
     * minute total.
     */
    SparseIntArray heatMapValues = new SparseIntArray();

    /**
     * Running minute total for the current day in the duration pass; reset whenever the start day
     * changes.
     */
    int totalDayEventsDuration = 0;


    YearFragmentLoadHeatMapTask(YearFragment yearFragment, YearViewRecyclerAdapter yearViewRecyclerAdapter, int heatMapStyle) {
        mYearFragment = yearFragment;
        mYearViewRecyclerAdapter = yearViewRecyclerAdapter;
        mHeatMapStyle = heatMapStyle;
    }

    @Override
    protected SparseIntArray doInBackground(BaseItem... params) {
        int currentStartDay = 0;

        Calendar calendarStart = Calendar.getInstance();

        // Seeding the current day from the first item puts that item in the same-day branch. With
        // no items, both passes still store day 0 with value 0.
        if (params.length != 0) {
            calendarStart.setTimeInMillis(params[0].getBegin());
            currentStartDay = params[0].getStartDay();
        }

        if (mHeatMapStyle == 0) {
            loadEventsCount(currentStartDay, 0, params);

        } else {
            loadEventsDuration(calendarStart, currentStartDay, params);
        }

        return heatMapValues;
    }

    @Override
    protected void onPostExecute(SparseIntArray items) {
        if (mYearViewRecyclerAdapter != null) {
            mYearViewRecyclerAdapter.setHeatMapValues(heatMapValues);
        }
    }

    private void loadEventsCount(int currentStartDay, int daysEventsCount, BaseItem... params) {
        for (BaseItem baseItem : params) {
            int startDay = baseItem.getStartDay();

            // Example: start days 5, 5, 7 store 5 -> 2 inside the loop and 7 -> 1 after it.
            if (currentStartDay == startDay) {
                daysEventsCount += 1;

            } else {
                // A new day begins: store the finished count and restart at 1 for the current
                // item.
                heatMapValues.put(currentStartDay, daysEventsCount);
                daysEventsCount = 1;
                currentStartDay = startDay;
            }
        }

        heatMapValues.put(currentStartDay, daysEventsCount);
    }

    private void loadEventsDuration(Calendar calendarStart, int currentStartDay, BaseItem... params) {
        for (BaseItem baseItem : params) {
            int startDay = baseItem.getStartDay();
            int begin = baseItem.getStartMinute();
            int end = baseItem.getEndMinute();

            if (currentStartDay == startDay) {
                if (baseItem instanceof Task) {
                    totalDayEventsDuration += mYearFragment.mTasksEventsDuration;

                } else if (baseItem.isAllDay()) {
                    totalDayEventsDuration += mYearFragment.mAllDayEventsDuration;

                } else {
                    // Only minutes inside the core window count. With a window of 480 to 1020:
                    // 420–600 adds 120, 1000–1100 adds 20, 1100–1200 adds max(0, -80) = 0, and
                    // 400–1100 adds the full 540.
                    if (begin >= mYearFragment.mStartCoreMinute && end <= mYearFragment.mEndCoreMinute) {
                        totalDayEventsDuration += (end - begin);

                    } else if (begin >= mYearFragment.mStartCoreMinute) {
                        totalDayEventsDuration += Math.max(0, mYearFragment.mEndCoreMinute - begin);

                    } else if (end <= mYearFragment.mEndCoreMinute) {
                        totalDayEventsDuration += Math.max(0, end - mYearFragment.mStartCoreMinute);

                    } else {
                        totalDayEventsDuration += (mYearFragment.mEndCoreMinute - mYearFragment.mStartCoreMinute);
                    }
                }

            } else {
                // Day changed: store the finished total, then weigh the current item the same way
                // to open the new day.
                heatMapValues.put(currentStartDay, totalDayEventsDuration);
                totalDayEventsDuration = 0;

                if (baseItem instanceof Task) {
                    totalDayEventsDuration = mYearFragment.mTasksEventsDuration;

                } else if (baseItem.isAllDay()) {
                    totalDayEventsDuration += mYearFragment.mAllDayEventsDuration;

                } else {
                    if (begin >= mYearFragment.mStartCoreMinute && end <= mYearFragment.mEndCoreMinute) {
                        totalDayEventsDuration += (end - begin);

                    } else if (begin >= mYearFragment.mStartCoreMinute) {
                        totalDayEventsDuration += Math.max(0, mYearFragment.mEndCoreMinute - begin);

                    } else if (end <= mYearFragment.mEndCoreMinute) {
                        totalDayEventsDuration += Math.max(0, end - mYearFragment.mStartCoreMinute);

                    } else {
                        totalDayEventsDuration += (mYearFragment.mEndCoreMinute - mYearFragment.mStartCoreMinute);
                    }
                }

                calendarStart.setTimeInMillis(baseItem.getBegin());
                currentStartDay = baseItem.getStartDay();
            }
        }

        // Stores the last day, which the loop leaves open.
        heatMapValues.put(currentStartDay, totalDayEventsDuration);
    }
}
