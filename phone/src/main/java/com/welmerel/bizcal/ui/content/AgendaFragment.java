/*
 * Shows the agenda, a list of events with day headers, over a window of Julian days from mMinDay
 * to mMaxDay. onResume registers the fragment as a loader listener and asks MainActivity to load
 * that window. onLoadComplete accepts only results for the current query and categories, removes
 * multi-day copies according to the settings, works out the list position of the selected day and
 * passes the events to AgendaAdapter. Tapping the first or last row widens the window by
 * mReloadInterval days and loads again. Scrolling reports the top day to the activity as its shown
 * time, and swipe changes coming from the activity either scroll the list or centre a new window
 * and reload it.
 */
package com.welmerel.bizcal.ui.content;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.ops.EventLoader2;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.ui.BaseContentWeatherFragment;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.util.LocationUtil;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.WeatherUtil;
import com.welmerel.bizcal.view.ColoredBox;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.TimeZone;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AgendaFragment extends BaseContentWeatherFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, EventLoader2.LoadCompleteListener, AbsListView.OnScrollListener, View.OnTouchListener {

    protected StickyListHeadersListView mListView;

    protected AgendaAdapter mAdapter;

    /**
     * Number of days (7 × 7 = 49) by which the first or last row extends the window when tapped.
     */
    protected int mReloadInterval = 7 * 7;

    /**
     * Julian day bounds passed to every loadEvents call. mMaxDay == 0 marks a window that has not
     * been set yet.
     */
    protected int mMinDay;
    protected int mMaxDay;

    /**
     * Load results whose query or categories differ from these are ignored in onLoadComplete.
     */
    protected String mQuery;
    protected ArrayList mQueryCategories;

    protected LinearLayout mEmptyView;
    protected TextView mEmptyViewText;
    protected View mEmptyViewArrow;
    protected View mLoadingView;

    /**
     * Header id of the row that was last at the top. onScroll reports a new shown time only when
     * this changes.
     */
    private int firstHeaderId;

    private MainActivity mActivity;

    /**
     * Set when markDateRange had to widen the window. The stored range is then marked after the
     * next matching load.
     */
    private boolean mMarkDateRangeOnLoadComplete = false;
    private long mMinTimeMarkDateRange;
    private long mMaxTimeMarkDateRange;

    protected boolean mShowEmptyDays;

    /*
     * LIFECYCLE
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = (MainActivity) getActivity();

        // Weather is shown only if the agenda setting is on, the weather setting has not been
        // removed, and either the device has location or a local weather location is set.
        mSettingShowWeather = Settings.Agenda.getAgendaShowWeather(mActivity)
                && !WeatherUtil.removeWeatherReportSetting(mActivity)
                && (LocationUtil.hasSystemFeatureLocation(mActivity) || WeatherUtil.hasLocalWeatherLocation(mActivity));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_agenda, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without the required calendar permission the method returns before the list, adapter and
        // views are created, so they stay null.
        if (StoreUtil.isCalendarPermissionMandatory() && !PermissionGroupHelper.hasCalendarPermission(mActivity)) {
            return;
        }

        // Init days
        int today = SharedDateTimeUtil.getJulianDay(mActivity.getShownTimeSelected());
        // A window that is already set, for example from markDateRange or from an earlier pass, is
        // kept. A saved window is reused only if it still contains the selected day.
        if (mMaxDay == 0) {
            if (savedInstanceState == null) {
                initDaysAround(today);
            } else {
                mMinDay = savedInstanceState.getInt("min");
                mMaxDay = savedInstanceState.getInt("max");

                if (today < mMinDay || mMaxDay < today) {
                    initDaysAround(today);
                }
            }
        }

        // Init views
        if (getView() != null) {
            mListView = (StickyListHeadersListView) getView().findViewById(R.id.agenda_list);
            mAdapter = new AgendaAdapter(((MainActivity) getActivity()), mListView, true, false, mCurrentWeather, mWeather);
            mAdapter.setEmptyMessage(getString(R.string.agenda_empty));
            mListView.setAdapter(mAdapter);
            mListView.setVerticalScrollBarEnabled(false);
            mListView.setOnScrollListener(this);

            mListView.setOnItemClickListener(this);
            mListView.setOnItemLongClickListener(this);
            mListView.setOnTouchListener(this);

            mListView.setAreHeadersSticky(false);
            mEmptyView = (LinearLayout) getView().findViewById(R.id.agenda_empty);
            mEmptyViewArrow = getView().findViewById(R.id.agenda_empty_arrow);
            mEmptyViewText = (TextView) getView().findViewById(R.id.agenda_empty_text);
            mLoadingView = getView().findViewById(R.id.agenda_loading);
        }

        // Init multiselection
        if (savedInstanceState != null) {
            ArrayList<String> ids = savedInstanceState.getStringArrayList("multiselection");
            if (ids != null && ids.size() > 0) {
                mAdapter.startActionMode(ids);
            }
        }

        // The search subclass never gets rows for empty days.
        mShowEmptyDays = Settings.Agenda.getAgendaShowEmptyDays(mActivity) && !( this instanceof SearchFragment);
        mActivity.showAds();
    }

    protected void initDaysAround(int today){
        // The window spans 49 days before the given day and 98 days after it. For day 2460000 that
        // is 2459951 to 2460098.
        mMinDay = today - 49;
        mMaxDay = today + 98;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mAdapter != null) {
            mAdapter.updateToday();
        }

        // The listener is added before loadEvents so that the result is delivered to
        // onLoadComplete. The search subclass does not start a load here.
        mActivity.addLoaderListener(this);
        if (!(this instanceof SearchFragment)) {
            mActivity.loadEvents(mMinDay, mMaxDay, mMinDay, mMaxDay, mQuery, mQueryCategories, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, the fragment receives no load results.
        mActivity.removeLoaderListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mActivity.showFabInView(this)) {
            mActivity.collapseFabMenu(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys are read back in onActivityCreated to restore the window.
        outState.putInt("min", mMinDay);
        outState.putInt("max", mMaxDay);
        outState.putBoolean("moveto", true);

        if (mAdapter != null && mAdapter.getSelectedIds() != null) {
            outState.putStringArrayList("multiselection", mAdapter.getSelectedIds());
        }
    }
    /*
     * OPTIONMENU
     */

    @Override
    public int showFavoriteBar() {
        return 0;
    }

    @Override
    public boolean showUpIndicator() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_agenda, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        updateEmptyViewArrow();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean showMainMenu() {
        return !hasActiveActionMode();
    }

    @Override
    public boolean hasActiveActionMode() {
        return mAdapter != null && mAdapter.isActionModeActive();
    }

    /*
     * LOADMANAGER
     */
    @Override
    public void onLoadComplete(List events, HashMap colorizedDays, boolean request, String query, ArrayList queryCategories, int minDay, int maxDay) {
        // Results that come from a request, or that were loaded for a different query or category
        // filter, do not change the list.
        if (!request && TextUtils.equals(query, mQuery) && Objects.equals(queryCategories, mQueryCategories)) {
            if (events == null) {
                // A null event list means loading; updateEmptyViews shows the loading view for it.
                mAdapter.setEvents(null, -1, true, mMinDay, mMaxDay);
            } else {
                // Filter events
                int multiDay = Settings.Agenda.getAgendaMultiDayEvents(mActivity);
                boolean overMidnight = Settings.Agenda.getAgendaEventsOverMidnight(mActivity);

                // Multi-day setting 3 keeps every copy, so the loop runs only if that setting is
                // something else or the over-midnight filter is on.
                if (overMidnight || multiDay != 3) {
                    int today = SharedDateTimeUtil.getJulianDay(Calendar.getInstance());

                    // Remove multi-day duplicates depending on the multi-day setting
                    Iterator iter = events.iterator();
                    while (iter.hasNext()) {
                        BaseItem event = (BaseItem) iter.next();

                        // Events whose original start day equals their end day are never removed
                        // here. Setting 0 drops every multi-day copy. Setting 1 keeps only the
                        // copy on the end day. Setting 2 keeps only the copy on today. Setting 4
                        // keeps copies that fall on today or on the end day.
                        if (multiDay != 3 && event.getMultiDayOriginalStartDay() != event.getEndDay()
                                && (multiDay == 0 && event.isMultiDayDuplicate()
                                || multiDay == 1 && event.isMultiDayDuplicate() && event.getStartDay() != event.getEndDay()
                                || multiDay == 2 && event.isMultiDayDuplicate() && event.getStartDay() != today
                                || multiDay == 4 && event.isMultiDayDuplicate() && event.getStartDay() != today && event.getStartDay() != event.getEndDay())) {
                            iter.remove();
                        } else if (overMidnight && event.isMultiDayDuplicate()
                                && event.getStartDay() - 1 == event.getMultiDayOriginalStartDay()
                                && event.getEndMinute() < event.getMultiDayOriginalStartMinute()) {
                            // This removes the next-day copy of an event that ends earlier in the
                            // day than it started. For example, an original start minute of 1320
                            // with an end minute of 60 on the following day is dropped, leaving
                            // only the first day.
                            iter.remove();
                        }
                    }
                }

                // Update UI
                int firstVisibleItem = mListView.getFirstVisiblePosition();

                View view = mListView.getListChildAt(0);
                int topPadding = view != null ? view.getTop() : 0;

                if (view != null && firstVisibleItem == 0) {
                    // When the list is at its very top, the target row is placed one row-height
                    // below the top instead of at the old row's offset.
                    topPadding = view.getHeight();
                }

                // The target is the current top item if it is still on the selected day; otherwise
                // it is the first event on or after the selected day.
                int datePosition = getDatePosition(events, mAdapter.getItem(firstVisibleItem) != null ? mAdapter.getItem(firstVisibleItem).getId() : null, SharedDateTimeUtil.getJulianDay(mActivity.getShownTimeSelected()));

                // Add 1 to datePosition if it is not 0, as this position will be occupied by the
                // header of the first day.
                if (datePosition != 0) {
                    datePosition += 1;
                }

                // Add list positions for days without events if mShowEmptyDays is true
                if (mShowEmptyDays) {
                    ListIterator iterator = events.listIterator();
                    int today = SharedDateTimeUtil.getJulianDay(mActivity.getShownTimeSelected());

                    // The position (seen in the UI, not in the underlying list!) at which the
                    // separator for the next day with events should appear.
                    int nextPosition = mMinDay;
                    // How many additional list positions to add because of days without events
                    int positionIncrease = 0;
                    // Counts the days from mMinDay up to, but not including, the selected day that
                    // have no events, because each of them takes a row. With mMinDay 100, selected
                    // day 105 and events starting on days 101, 103 and 106, the count is 3 (days
                    // 100, 102 and 104). A second event on the same day adds nothing, because
                    // nextPosition has already moved past that day.
                    while (iterator.hasNext() && nextPosition < today) {
                        BaseItem currentEvent = (BaseItem) iterator.next();

                        // Add positions for every day without events in front of the next day
                        // with events.
                        while (nextPosition < currentEvent.getStartDay() && nextPosition < today) {
                            positionIncrease = positionIncrease + 1;
                            nextPosition = nextPosition + 1;
                        }

                        // Only jump to the next day when we are not exiting the loop already.
                        if (nextPosition < today) {
                            nextPosition = currentEvent.getStartDay() + 1;
                        }
                    }

                    // If there are still days between the last position from above and today,
                    // and we were not able to jump to the next day with events before, add
                    // list positions for these days.
                    if (nextPosition < today) {
                        positionIncrease = positionIncrease + today - nextPosition;
                    }

                    // If datePosition is 0, the separator for today occupies position 1,
                    // so positionIncrease is added to 1 instead of 0.
                    if (datePosition == 0) {
                        datePosition = 1 + positionIncrease;
                    } else {
                        datePosition = datePosition + positionIncrease;
                    }

                }

                if (firstVisibleItem != datePosition) {
                    // Layout is blocked while the data is swapped so that the list does not draw
                    // at the old position before it jumps to datePosition.
                    mListView.setBlockLayoutChildren(true);
                    mAdapter.setEvents(events, -1, true, mMinDay, mMaxDay);
                    mListView.setBlockLayoutChildren(false);
                    mListView.setSelectionFromTop(datePosition, topPadding);
                } else {
                    mAdapter.setEvents(events, -1, true, mMinDay, mMaxDay);
                }
            }

            // Scroll callbacks detached by updateShownTime for a reload follow the list again.
            mListView.setOnScrollListener(this);

            // Set day colors
            mAdapter.setColorizedDays(colorizedDays);

            // Update empty views
            updateEmptyViews();

            if (mMarkDateRangeOnLoadComplete) {
                mMarkDateRangeOnLoadComplete = false;
                // This runs only after setEvents, so the adapter already holds the rows for the
                // widened window.
                markDateRange(mMinTimeMarkDateRange, mMaxTimeMarkDateRange);
            }
        }
    }

    /*
     * UI
     */
    protected void updateEmptyViews() {
        // Handle empty list
        if (mAdapter.getEvents() == null) {
            // A null event list means still loading. Once events exist, both overlay views are
            // hidden.
            mListView.setEmptyView(mLoadingView);
            mEmptyView.setVisibility(View.GONE);
        } else {
            mListView.setEmptyView(null);
            mEmptyView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
        }

        // Update arrow
        updateEmptyViewArrow();
    }

    protected void updateEmptyViewArrow() {
        View fab = mActivity.findViewById(R.id.main_create);

        if (mEmptyView != null && fab != null) {
            int location[] = new int[2];
            fab.getLocationOnScreen(location);
            // The arrow's width runs from the screen's left edge to the centre of the create
            // button, plus half the arrow dimension. For a button at x 900 with width 112 and an
            // arrow dimension of 48, the width is 900 + 56 + 24 = 980.
            mEmptyViewArrow.getLayoutParams().width = location[0] + fab.getWidth() / 2 + getResources().getDimensionPixelSize(R.dimen.empty_view_arrow_width) / 2;
            mEmptyViewArrow.setVisibility(View.VISIBLE);
        } else if (mEmptyView != null) {
            mEmptyViewArrow.setVisibility(View.INVISIBLE);
        }
    }

    /*
     * EVENTS
     */
    public void markDateRange(long minDate, long maxDate) {
        // Mark the current date range
        if (mAdapter != null) {
            Calendar calendar = Calendar.getInstance();

            calendar.setTimeInMillis(minDate);
            int minDay = SharedDateTimeUtil.getJulianDay(calendar);

            calendar.setTimeInMillis(maxDate);
            int maxDay = SharedDateTimeUtil.getJulianDay(calendar);

            // The range is marked at once only if it lies strictly inside the window. Otherwise
            // the window is widened to one day beyond the range and the marking waits for the next
            // load. For window 100–250 and range 90–95, the new window is 89–250.
            if (mMinDay < minDay && mMaxDay > maxDay) {
                mAdapter.markDateRange(minDate, maxDate, false);
            } else {
                mMarkDateRangeOnLoadComplete = true;
                mMinTimeMarkDateRange = minDate;
                mMaxTimeMarkDateRange = maxDate;

                mMinDay = Math.min(mMinDay, minDay - 1);
                mMaxDay = Math.max(mMaxDay, maxDay + 1);
            }
        }

        // onResume is called in both cases. It registers the listener again and reloads the
        // current window, which is how a widened window gets loaded.
        onResume();
    }

    /*
     * LISTENER
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The shown time is reported only when the top day changes. A top row with header id -1 is
        // not a day row, so the next row is used instead, if it has a header.
        int currentHeaderId = (int) mAdapter.getHeaderId(firstVisibleItem);
        if (firstHeaderId != currentHeaderId) {
            firstHeaderId = currentHeaderId;
            BaseItem item;
            if (currentHeaderId == -1) {
                if ((int) mAdapter.getHeaderId(firstVisibleItem + 1) == -1) {
                    item = null;
                } else {
                    item = mAdapter.getItem(firstVisibleItem + 1);
                }
            } else {
                item = mAdapter.getItem(firstVisibleItem);
            }

            if (item != null) {
                long time = item.getBegin();
                if (item.isAllDay()) {
                    // All-day begins are shifted back by the default zone's raw offset (daylight
                    // saving not included) before being reported.
                    time -= TimeZone.getDefault().getRawOffset();
                }

                // The false argument is passed through to MainActivity.setShownTime.
                mActivity.setShownTime(time, false);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void updateShownTime(boolean fromSwipe, boolean smoothScroll) {
        // Only swipe-driven changes move the list.
        if (fromSwipe) {
            int shownTimeJulianDay = SharedDateTimeUtil.getJulianDay(mActivity.getShownTimeSelected());

            // A day strictly inside the loaded window is scrolled to directly. The +1 points at
            // that day's header row.
            if (mMinDay < shownTimeJulianDay && shownTimeJulianDay < mMaxDay) {
                int dayPosition = getDatePosition(mAdapter.getEvents(), null, shownTimeJulianDay) + 1;
                if (smoothScroll) {
                    mListView.smoothScrollToPosition(dayPosition);
                } else {
                    mListView.setSelection(dayPosition);
                }
            } else {
                // The scroll listener is detached so that scroll callbacks fired while the list is
                // replaced cannot overwrite the new shown time through onScroll.
                mListView.setOnScrollListener(null);

                initDaysAround(shownTimeJulianDay);

                mActivity.loadEvents(mMinDay, mMaxDay, mMinDay, mMaxDay, mQuery, mQueryCategories, false);
            }
        }
    }

    @Override
    public void updateWeather(String weatherDayNumbers, String weather) {
        if (mAdapter != null) {
            // The arguments are not used. The adapter gets the inherited weather fields, or null
            // when weather is off or the weather feature is disabled.
            if (mSettingShowWeather && ProUtil.isWeatherFeatureEnabled(mActivity, mActivity)){
                mAdapter.updateWeather(mCurrentWeather, mWeather);
            } else {
                mAdapter.updateWeather(null, null);
            }
        }
    }

    @Override
    public void showWeatherError() {
        if (mAdapter != null) {
            mAdapter.updateWeather(null, null);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Ignore title row / direction button
        if (position == 1 && id == -4) {
            return;
        }

        // Expand view and load new items
        if (position == 0) {
            // Position 0 is the row for earlier days: the window grows 49 days into the past and
            // is reloaded.
            mMinDay -= mReloadInterval;

            mActivity.loadEvents(mMinDay, mMaxDay, mMinDay, mMaxDay, mQuery, mQueryCategories, false);
        } else if (position == mListView.getCount() - 1) {
            // The last row does the same toward the future.
            mMaxDay += mReloadInterval;

            mActivity.loadEvents(mMinDay, mMaxDay, mMinDay, mMaxDay, mQuery, mQueryCategories, false);
        } else if (mAdapter.isActionModeActive()) {
            // In selection mode, rows for empty days cannot be selected. Other rows toggle their
            // selection by clicking their time box.
            if (mShowEmptyDays) {
                BaseItem item = (BaseItem) mListView.getItemAtPosition(position);
                if (item.getId().startsWith("fake_header_item")) {
                    return;
                }
            }

            ColoredBox dayColor = (ColoredBox) view.findViewById(R.id.agenda_item_timebox);
            if (dayColor != null) {
                dayColor.callOnClick();
            }
        } else {
            BaseItem item = (BaseItem) mListView.getItemAtPosition(position);

            if (item.getId().startsWith("fake_header_item")) {
                // Tapping an empty day's row starts a new event at that day's begin time.
                mActivity.createEvent(item.getFakeBegin(), false, null);
            } else {
                // Depending on the direct-editing setting, a tap either opens the event for
                // editing or shows it.
                if (Settings.Agenda.getAgendaDirectEditing(mActivity)) {
                    mActivity.editEvent(item, true);
                } else {
                    mActivity.showEvent(item, position);
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        // Ignore title row / direction button
        if (position == 0 || position == mListView.getCount() - 1 || id == -4) {
            // Returning false leaves these rows' long clicks unconsumed. Any other row is toggled
            // through its time box, and the long click is consumed.
            return false;
        } else {
            if (mShowEmptyDays) {
                BaseItem item = (BaseItem) mListView.getItemAtPosition(position);
                if (item.getId().startsWith("fake_header_item")) {
                    return false;
                }
            }

            ColoredBox dayColor = (ColoredBox) view.findViewById(R.id.agenda_item_timebox);
            if (dayColor != null) {
                dayColor.callOnClick();
            }
        }

        return true;
    }

    @Override
    public int getFragmentPosition() {
        return 4;
    }

    /**
     * Returns the index of the first item that has the given id and starts on startDay. If id is
     * null, it returns the first item that starts on startDay. In both cases, the first item that
     * starts after startDay also counts as a match. With start days [5, 5, 7, 9], a null id and
     * day 6, the result is 2. If nothing matches, the last index is returned, and a null or empty
     * list gives 0.
     */
    public static int getDatePosition(List list, String id, int startDay) {
        if (list != null) {
            // Falls back to the last position if no item matches
            int result = Math.max(list.size() - 1, 0);
            int size = list.size();
            for (int i = 0; i < size; i++) {
                BaseItem item = (BaseItem) list.get(i);
                if ((item.getId().equals(id) && item.getStartDay() == startDay) ||
                        (id == null && item.getStartDay() == startDay) || item.getStartDay() > startDay) {

                    result = i;
                    break;
                }
            }
            return result;
        }

        return 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // All of this is skipped when the three-finger setting returns 10.
        if (Settings.LanguageAndHandling.getThreeFingerTab(mActivity) != 10) {
            int pointerAction = event.getAction() & MotionEvent.ACTION_MASK;
            switch (pointerAction) {
                case MotionEvent.ACTION_DOWN: {
                    // Each new gesture turns item clicks back on.
                    mListView.setOnItemClickListener(this);
                    mListView.setOnItemLongClickListener(this);
                    return false;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Reset listeners to prevent click events
                    mListView.setOnItemClickListener(null);
                    mListView.setOnItemLongClickListener(null);

                    // Start three finger tab
                    if (event.getPointerCount() == 3) {
                        Util.performThreeFingerTab(mActivity, -1);
                    }

                    return false;
                }
                default: {
                    // Every case returns false, so the list still handles scrolling itself.
                    return false;
                }
            }
        }

        return false;
    }

    @Override
    public boolean handleShortcuts(int keyCode, KeyEvent event) {
        // Shortcuts are handled only when the adapter exists and accepts the key.
        return mAdapter != null && mAdapter.handleShortcuts(keyCode, event);
    }
}
