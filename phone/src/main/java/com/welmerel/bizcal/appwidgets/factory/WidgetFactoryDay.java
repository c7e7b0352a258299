/*
 * Builds the item list for the day app widget, with settings read at construction and events
 * reloaded on each data-set change unless preloaded items are kept. The day-widget mode sets the
 * Julian-day range. Only the infinite-scroll mode loads repeatedly in widening ranges, up to 70
 * items. The loaded events pass through filterItems, which here also applies the multi-day and
 * over-midnight options, and then through duplicate removal, birthday removal and contact parsing.
 * No placeholders or headers are added.
 */
package com.welmerel.bizcal.appwidgets.factory;

import android.content.Context;
import android.os.Binder;

import com.welmerel.bizcal.appwidgets.WidgetProperties;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.ops.EventLoader2;
import com.welmerel.bizcal.data.ops.ItemLoaderHelper;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.firebase.FirebaseUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WidgetFactoryDay extends WidgetFactory {

    public WidgetFactoryDay(Context context, int appWidgetId, WidgetProperties widgetProperties, boolean previewMode) {
        super(context, appWidgetId, widgetProperties, previewMode, null);
        init();
    }

    /**
     * Takes a preloaded item list. When the flag is true, onDataSetChanged keeps those items as
     * long as mItems is non-null.
     */
    public WidgetFactoryDay(Context context, int appWidgetId, WidgetProperties widgetProperties, boolean previewMode,
                            List<BaseItem> items, boolean doNotLoadItemsInDataChanged) {
        super(context, appWidgetId, widgetProperties, previewMode, items);
        init();
        mDoNotLoadItemsInDataChanged = doNotLoadItemsInDataChanged;
    }

    /**
     * Reads the same settings as the agenda factory. They are used by loadData and the final
     * filters.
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

        // Loading is skipped for kept preloaded items, missing widget properties or the inherited
        // no-reload flag. super.onDataSetChanged still runs first.
        if ((mDoNotLoadItemsInDataChanged && mItems != null) ||
                mWidgetProperties == null || mFlagNotReloadItems) {
            return;
        }

        mItems = loadItems();
    }

    public List<BaseItem> loadItems() {
        ArrayList<BaseItem> tasks = new ArrayList<>();

        int firstJulian = SharedDateTimeUtil.getJulianDay(mCalendarToday);
        int lastJulian;

        int maxNumberItems = -1;
        // Ranges are inclusive Julian days. Mode 2 covers four days (firstJulian to firstJulian+3)
        // and mode 3 covers eight. Mode 4 starts with seven days and grows. Any other value shows
        // today only.
        switch (mWidgetProperties.getDayWidgetShows()) {
            case 1: // current day selected
                lastJulian = firstJulian;
                break;

            case 2: // next 3 days
                lastJulian = firstJulian + 3;
                break;

            case 3: // next week
                lastJulian = firstJulian + 7;
                break;

            case 4: // infinite scroll
                lastJulian = firstJulian + 6;
                maxNumberItems = 70;
                break;

            default:
                lastJulian = firstJulian;
                break;
        }

        int hideAllDay = mWidgetProperties.getHideAllDay();

        // current time
        Calendar timeNow = Calendar.getInstance();
        int todayJulian = SharedDateTimeUtil.getJulianDay(timeNow);
        long nowMillis = timeNow.getTimeInMillis();

        // Example: 2 maps to 08:00 and 4 to 12:00. Once that hour has passed, the value turns into
        // 1, the only value filterItems treats as true.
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

        // load
        final long identity = Binder.clearCallingIdentity();

        // with an item limit, load range by range until the limit is reached
        // or 9 ranges have been loaded
        if (maxNumberItems != -1) {
            // Relative to firstJulian, the ranges are days 0–6, 7–11, 12–21 and so on. At most
            // nine loads run, and the limit is checked against the unfiltered count.
            int runCounter = 1;
            int startJulian = firstJulian;
            int endJulian = lastJulian;

            do {
                loadData(tasks, startJulian, endJulian, mHideDeclinedEvents);

                startJulian = endJulian + 1;
                endJulian = endJulian + runCounter * 5; // each run extends the range by runCounter * 5 days
                runCounter++;
            } while ((tasks.size() < maxNumberItems && runCounter < 10));
        } else {
            // The fixed modes load their whole range in a single call.
            loadData(tasks, firstJulian, lastJulian, mHideDeclinedEvents);
        }

        Binder.restoreCallingIdentity(identity);

        // Unlike in the agenda widget, the multi-day and over-midnight options are applied here
        // over the whole list, because loadData appends events unchanged.
        ArrayList<BaseItem> filteredItems = (ArrayList<BaseItem>) filterItems(tasks, mWidgetProperties.getShowMultiDayItems(),
                mWidgetProperties.isShowSubTask(), nowMillis, hideAllDay == 1, todayJulian,
                mAgendaEventsOverMidnight);
        if (mFilterOutDuplicates) {
            filteredItems = EventLoader2.filterOutDuplicates(filteredItems);
        }

        if (FirebaseUtil.Companion.getInstance(mContext).filterOutGoogleBirthdaysInPrimaryCalendar()) {
            filteredItems = EventLoader2.filterOutGoogleBirthdaysInPrimaryCalendar(filteredItems);
        }

        parsePhoneNumbersAndEmailAddresses(filteredItems);

        return filteredItems;
    }

    /**
     * Appends only slot 1 of the loader result to tasks and ignores the other slots. A missing or
     * null slot adds nothing.
     */
    private void loadData(ArrayList<BaseItem> tasks, int startJulian, int endJulian, boolean hideDeclinedEvents) {
        ArrayList<BaseItem>[] items = ItemLoaderHelper.load(mContext, startJulian, endJulian, null, null,
                hideDeclinedEvents, mWidgetProperties.isHideCompletedTasks(),
                mWidgetProperties.isShowOverdueTasks(),
                mWidgetProperties.getCalendarsUseApp() == 1 ? mWidgetProperties.getCalendarsIndividual() : null,
                mWidgetProperties.getTaskListsUseApp() == 1 ? mWidgetProperties.getTaskListsIndividual() : null,
                mWidgetProperties.getCalendarsUseApp() != 0, mWidgetProperties.getTaskListsUseApp() != 0,
                mWidgetProperties.isShowSubTask(), mWidgetProperties.getBirthdaysUseApp() != 1,
                mWidgetProperties.getBirthdaysUseApp() == 2, mWidgetProperties.isHideCancelledEvents(), mMsSyncExchangeAccounts);

        if (items.length > 1) {
            // load events
            if (items[1] != null) {
                tasks.addAll(items[1]);
            }
        }
    }
}
