/*
 * Builds the item list for the agenda app widget. Display settings are read once at construction,
 * and each data-set change reloads events and optional undated tasks unless preloaded items are to
 * be kept. Events are fetched in widening Julian-day ranges, starting with a seven-day window,
 * until there are 70 items or nine ranges have been loaded; multi-day filtering and optional
 * empty-day placeholders are applied per range. The combined list then goes through the shared
 * filters, duplicate and birthday removal, contact parsing, an optional "no more events" entry for
 * today and list headers, and the result replaces mItems.
 */
package com.welmerel.bizcal.appwidgets.factory;

import android.content.Context;
import android.os.Binder;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.appwidgets.WidgetProperties;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.ops.EventLoader2;
import com.welmerel.bizcal.data.ops.ItemLoaderHelper;
import com.welmerel.bizcal.data.ops.TaskLoaderHelper;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.content.AgendaAdapter;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.firebase.FirebaseUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.ListIterator;

public class WidgetFactoryAgenda extends WidgetFactory {

    /**
     * Used without preloaded items; init copies the settings that loadItems reads into inherited
     * fields.
     */
    public WidgetFactoryAgenda(Context context, int appWidgetId, WidgetProperties widgetProperties, boolean previewMode) {
        super(context, appWidgetId, widgetProperties, previewMode, null);
        init();
    }

    /**
     * Takes a preloaded item list. The flag is set after init, and when true it stops
     * onDataSetChanged from replacing those items as long as mItems is non-null.
     */
    public WidgetFactoryAgenda(Context context, int appWidgetId, WidgetProperties widgetProperties, boolean previewMode,
                               List<BaseItem> items, boolean doNotLoadItemsInDataChanged) {
        super(context, appWidgetId, widgetProperties, previewMode, items);
        init();
        mDoNotLoadItemsInDataChanged = doNotLoadItemsInDataChanged;
    }

    /**
     * The Exchange accounts value read here is passed to every ItemLoaderHelper.load call. The
     * other three flags steer declined-event hiding, duplicate removal and multi-day filtering.
     */
    private void init() {
        mHideDeclinedEvents = Settings.Ui.getHideDeclinedEvents(mContext);
        mFilterOutDuplicates = Settings.Ui.getFilterOutDuplicates(mContext);
        mAgendaEventsOverMidnight = Settings.Agenda.getAgendaEventsOverMidnight(mContext);

        mMsSyncExchangeAccounts = SettingsHelper.Setup.getMsSyncExchangeAccounts(mContext);
    }

    @Override
    public void onDataSetChangedWithoutDataLoading() {
        super.onDataSetChangedWithoutDataLoading();
    }

    @Override
    public void onDataSetChanged() {
        super.onDataSetChanged();

        // Loading is skipped when preloaded items must be kept, when there are no widget
        // properties (loadItems dereferences them throughout), or when the inherited no-reload
        // flag is set. super.onDataSetChanged runs first in every case.
        if ((mDoNotLoadItemsInDataChanged && mItems != null) ||
                mWidgetProperties == null || mFlagNotReloadItems) {
            return;
        }

        mItems = loadItems();
    }

    public List<BaseItem> loadItems() {
        ArrayList<BaseItem> tasks = new ArrayList<>();

        final int firstJulian = SharedDateTimeUtil.getJulianDay(mCalendarToday);
        final int lastJulian = firstJulian + 6; // default Ansicht zeigt Events der nächsten 7 Tage an

        // load tasks without due date
        final long identity = Binder.clearCallingIdentity();

        // Provider queries from here up to restoreCallingIdentity run under this process's own
        // binder identity rather than the caller's. Undated tasks are loaded before any events, so
        // they head the list, which the placeholder code near the end relies on. Individually
        // chosen task lists are passed only in mode 1, while any non-zero mode sets
        // taskListsUseApp.
        if (mWidgetProperties.isShowNodueTasks()) {
            String[] selectedTaskLists = mWidgetProperties.getTaskListsUseApp() == 1 ? mWidgetProperties.getTaskListsIndividual() : null;
            boolean taskListsUseApp = mWidgetProperties.getTaskListsUseApp() != 0;
            ArrayList<BaseItem> listTasks = TaskLoaderHelper.loadDateLessTasks(mContext, mWidgetProperties.isHideCompletedTasks(), selectedTaskLists, taskListsUseApp);
            // An empty result is swapped for a fresh list, so events are always appended to a new
            // ArrayList.
            if (!listTasks.isEmpty()) {
                tasks = listTasks;
            } else {
                tasks = new ArrayList<>();
            }
        }

        int hideAllDay = mWidgetProperties.getHideAllDay();

        // current time
        Calendar timeNow = Calendar.getInstance();
        int todayJulian = SharedDateTimeUtil.getJulianDay(timeNow);
        long nowMillis = timeNow.getTimeInMillis();

        // Values of 2 and up map to an hour of the day: 2 gives 08:00, 3 gives 10:00 and 5 gives
        // 14:00. Once that hour has passed today, the value becomes 1, and filterItems receives
        // true. Before that hour, and for 0, it receives false.
        if (hideAllDay > 1) { // custom time selected
            timeNow.set(Calendar.MINUTE, 0);
            timeNow.set(Calendar.SECOND, 0);

            // setting the hour depending on the slot config
            timeNow.set(Calendar.HOUR_OF_DAY, (hideAllDay - 2) * 2 + 8);

            // once the configured hour has passed, behave like option 1
            if (timeNow.getTimeInMillis() < nowMillis) {
                hideAllDay = 1;
            }
        }

        // load events and tasks range by range until there are at least 70 list items
        // or 9 ranges have been loaded
        int startJulian = firstJulian;
        int endJulian = lastJulian;
        // Relative to firstJulian, the ranges are days 0–6, 7–11, 12–21, 22–36 and so on.
        // runCounter ends the loop after nine loads. The 70-item check counts undated tasks and
        // empty-day placeholders as well as events.
        int runCounter = 1;

        do {
            // Only slot 1 of the returned arrays is used. The arguments mirror the widget's
            // calendar, task-list, birthday, subtask and cancellation settings.
            ArrayList<BaseItem>[] items = ItemLoaderHelper.load(mContext, startJulian, endJulian, null, null,
                    mHideDeclinedEvents, mWidgetProperties.isHideCompletedTasks(),
                    mWidgetProperties.isShowOverdueTasks(),
                    mWidgetProperties.getCalendarsUseApp() == 1 ? mWidgetProperties.getCalendarsIndividual() : null,
                    mWidgetProperties.getTaskListsUseApp() == 1 ? mWidgetProperties.getTaskListsIndividual() : null,
                    mWidgetProperties.getCalendarsUseApp() != 0, mWidgetProperties.getTaskListsUseApp() != 0,
                    mWidgetProperties.isShowSubTask(), mWidgetProperties.getBirthdaysUseApp() != 1,
                    mWidgetProperties.getBirthdaysUseApp() == 2, mWidgetProperties.isHideCancelledEvents(), mMsSyncExchangeAccounts);

            // load events
            if (items.length > 1 && items[1] != null) {
                // Multi-day events are filtered here for each range, against today's Julian day.
                // For that reason the final filterItems call gets -1 for this option.
                ArrayList<BaseItem> events = items[1];

                // multiday events
                events = (ArrayList<BaseItem>) filterMultiDayItems(events, mWidgetProperties.getShowMultiDayItems(),
                        todayJulian, mAgendaEventsOverMidnight);

                // Placeholders are added before appending, so they only fill gaps between this
                // range's events. addEmptyDays expects the events in start-day order.
                if (mWidgetProperties.isShowEmptyDays()) {
                    addEmptyDays(events, startJulian, endJulian);
                }

                tasks.addAll(events);
            }

            startJulian = endJulian + 1;
            endJulian = endJulian + runCounter * 5; // each run extends the range by runCounter * 5 days
            runCounter++;
        } while ((tasks.size() < 70 && runCounter < 10));

        Binder.restoreCallingIdentity(identity);

        // Subtask, past-item and all-day hiding run once over the whole list. Multi-day handling
        // (-1) and over-midnight (false) are turned off here because they were already applied per
        // range.
        ArrayList<BaseItem> filteredItems = (ArrayList<BaseItem>) filterItems(tasks, -1, mWidgetProperties.isShowSubTask(),
                nowMillis, hideAllDay == 1, todayJulian, false);
        if (mFilterOutDuplicates) {
            filteredItems = EventLoader2.filterOutDuplicates(filteredItems);
        }

        // A flag from FirebaseUtil decides whether birthday entries of the primary Google calendar
        // are dropped.
        if (FirebaseUtil.Companion.getInstance(mContext).filterOutGoogleBirthdaysInPrimaryCalendar()) {
            filteredItems = EventLoader2.filterOutGoogleBirthdaysInPrimaryCalendar(filteredItems);
        }

        parsePhoneNumbersAndEmailAddresses(filteredItems);

        // The comparison uses the inherited mJulianToday. Example: with two undated tasks and the
        // first dated item tomorrow, index stops at 2 and a today entry titled with
        // widget_no_more_events is inserted there. If something is dated today, nothing is added.
        if (mWidgetProperties.isShowEmptyDays() && filteredItems != null && !filteredItems.isEmpty()) {
            int index = 0;

            if (mWidgetProperties.isShowNodueTasks()) {
                // nodue tasks stehen am Anfang der Liste, der "Keine Termine mehr"-Eintrag
                // muss erst nach ihnen eingefügt werden
                while (index < filteredItems.size() &&
                        (filteredItems.get(index) instanceof Task && !((Task) filteredItems.get(index)).hasDueDate())) {
                    index++;
                }
            }

            // wenn in der geladenen Liste der erste Eintrag in der Zukunft liegt, muss
            // der "Keine Termine mehr"-Eintrag als dummy item hinzugefügt werden
            if (index < filteredItems.size() && filteredItems.get(index).getStartDay() > mJulianToday) {
                BaseItem dummyItem = AgendaAdapter.getEmptyDayDummyItem(mJulianToday);
                dummyItem.setTitle(mContext.getString(R.string.widget_no_more_events));
                filteredItems.add(index, dummyItem);
            }
        }

        // Headers are inserted after all filtering and placeholder insertion, so none of those
        // steps ever sees a header row.
        addListHeaders(filteredItems);

        return filteredItems;
    }

    /**
     * Inserts in place one placeholder for each day in firstDay..lastDay that has no item, and
     * expects items sorted by start day. i tracks the list index of the iterator's next element
     * and counts both inserted placeholders and passed items. Example: days 100–104 with items
     * starting on 100, 102 and 102 give 100, dummy 101, 102, 102, dummy 103, dummy 104.
     */
    private void addEmptyDays(ArrayList<BaseItem> items, int firstDay, int lastDay) {
        if (items == null) {
            return;
        }

        if (!items.isEmpty()) {
            ListIterator<BaseItem> li = items.listIterator();
            int i = 0;
            int day = firstDay;

            while (li.hasNext()) {
                BaseItem item = items.get(i);
                while (day < item.getStartDay()) {
                    // ListIterator.add inserts before the element about to be visited, so i must
                    // advance too to keep items.get(i) on that element.
                    li.add(getEmptyDayDummyItem(day));
                    day++;
                    i++;
                }
                // Further items starting on the same day fall below day and get no placeholder.
                day = item.getStartDay() + 1;
                li.next();
                i++;
            }

            if (day <= lastDay) {
                while (day <= lastDay) {
                    li.add(getEmptyDayDummyItem(day));
                    day++;
                }
            }
        } else {
            // An empty list gets one placeholder per day of the whole range.
            int day = firstDay;
            while (day <= lastDay) {
                items.add(getEmptyDayDummyItem(day));
                day++;
            }
        }
    }

    private BaseItem getEmptyDayDummyItem(int day) {
        BaseItem item = AgendaAdapter.getEmptyDayDummyItem(day);
        item.setTitle(mContext.getString(R.string.widget_no_events));
        return item;
    }
}
