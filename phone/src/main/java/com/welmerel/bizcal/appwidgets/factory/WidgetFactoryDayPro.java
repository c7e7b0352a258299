/*
 * Builds the task list for one day in the pro day widget. Tasks are loaded for a single Julian
 * day, always with the no-due flag set and with overdue tasks only when that day is today, in the
 * widget's sort order. They then pass through filterItems and contact parsing. The day and
 * reference time come from the constructor or, if unset, from the clock at the first load.
 */
package com.welmerel.bizcal.appwidgets.factory;

import android.content.Context;
import android.os.Binder;

import com.welmerel.bizcal.appwidgets.WidgetProperties;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.ops.TaskLoaderHelper;
import com.welmerel.bizcal.util.SharedDateTimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WidgetFactoryDayPro extends WidgetFactory {

    /**
     * Holds the day to show and the reference time for filterItems. A value of 0 or less counts as
     * unset. Both are then replaced by the current time on the next load and kept for later loads.
     */
    private int mJulianDay;
    private long mNowInMillis;

    public WidgetFactoryDayPro(Context context, int appWidgetId, WidgetProperties widgetProperties, boolean previewMode,
                               int julianDay, long nowInMillis) {
        super(context, appWidgetId, widgetProperties, previewMode, null);

        mJulianDay = julianDay;
        mNowInMillis = nowInMillis;
    }

    /**
     * Leaves both fields at 0, so loadItems falls back to today. No settings are read here.
     */
    public WidgetFactoryDayPro(Context context, int appWidgetId, WidgetProperties widgetProperties, boolean previewMode,
                               List<BaseItem> items, boolean doNotLoadItemsInDataChanged) {
        super(context, appWidgetId, widgetProperties, previewMode, items);
        mDoNotLoadItemsInDataChanged = doNotLoadItemsInDataChanged;
    }

    @Override
    public void onDataSetChangedWithoutDataLoading() {
        super.onDataSetChangedWithoutDataLoading();
    }

    @Override
    public void onDataSetChanged() {
        super.onDataSetChanged();

        if ((mDoNotLoadItemsInDataChanged && mItems != null) ||
                mWidgetProperties == null || mFlagNotReloadItems) {
            return;
        }

        mItems = loadItems();
    }

    public List<BaseItem> loadItems() {
        // current time
        Calendar timeNow = Calendar.getInstance();
        if (mJulianDay <= 0 || mNowInMillis <= 0) {
            mNowInMillis = timeNow.getTimeInMillis();
            mJulianDay = SharedDateTimeUtil.getJulianDay(timeNow);
        }
        int todayJulian = SharedDateTimeUtil.getJulianDay(timeNow);

        final long identity = Binder.clearCallingIdentity();

        String[] selectedTaskLists = mWidgetProperties.getTaskListsUseApp() == 1 ? mWidgetProperties.getTaskListsIndividual() : null;
        boolean taskListsUseApp = mWidgetProperties.getTaskListsUseApp() != 0;
        // Overdue tasks are shown only when the displayed day equals today's Julian day and the
        // widget option is on.
        boolean showOverdueTask = mJulianDay == todayJulian && mWidgetProperties.isShowOverdueTasks();
        boolean showNodueTasks = true;

        // The same Julian day is passed three times, which limits the load to that single day.
        List<BaseItem> listTasks = TaskLoaderHelper.loadTasks(mContext, mJulianDay, mJulianDay, mJulianDay, selectedTaskLists,
                null, taskListsUseApp, mWidgetProperties.isHideCompletedTasks(), showOverdueTask,
                showNodueTasks, mWidgetProperties.getDayProSortOrder());

        Binder.restoreCallingIdentity(identity);

        // The loaded tasks are copied into an ArrayList. filterItems runs with multi-day handling
        // off (-1), subtasks off, all-day hiding off and a zero Julian day.
        ArrayList<BaseItem> filteredItems = (ArrayList<BaseItem>) filterItems(new ArrayList<>(listTasks), -1, false,
                mNowInMillis, false, 0,false);

        parsePhoneNumbersAndEmailAddresses(filteredItems);

        return filteredItems;
    }
}
