/*
 * Loads birthdays from the tasks content provider on a background thread and feeds them into the
 * birthday list adapter in batches, then shows either the list or an empty state. The constructor
 * resets the adapter and hides the scrollbar. doInBackground runs one or two query passes, turning
 * each row into a Birthday, a formatted date label and, when asked, its id. onProgressUpdate adds
 * each batch on the UI thread while keeping the scroll position, and onPostExecute chooses between
 * empty and filled views and hands over the next upcoming day.
 */
package com.welmerel.bizcal.ui.content;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.welmerel.androidextensions.stickyrecyclerview.EmptyRecyclerView;
import com.welmerel.androidextensions.stickyrecyclerview.StickyHeadersLinearLayoutManager;
import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.birthday.LoadBirthdayParams;
import com.welmerel.bizcal.data.birthday.UpdateBirthdayWorker;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.ops.BirthdayLoaderHelper;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.util.LunarDateTimeUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.Util;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.TimeZone;

/**
 * Each progress update carries birthdays, date labels and visible ids as three parallel lists; a
 * fourth, empty list marks a batch from the second pass.
 */
class FillBirthdayAdapterTask extends AsyncTask<Void, LinkedList, Void> {
    private final WeakReference mRecyclerViewManager;
    private final WeakReference mRecyclerView;
    /**
     * Reused for every row in doInBackground to hold the date handed to the formatter, so it is
     * touched only on the background thread.
     */
    private final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    private final WeakReference context;
    private final BirthdayFragment mFragment;
    private final BirthdayRecyclerViewAdapter mAdapter;
    private final WeakReference mEmptyTextView;
    private final WeakReference mEmptyViewArrow;
    private final WeakReference mEmptyView;
    /**
     * Position of the previously first visible birthday; month 0 with day 1 means the list starts
     * at its top and needs no split.
     */
    private final int firstVisibleDay;
    private final int firstVisibleMonth;
    private final int firstVisibleYear;
    private final String firstVisibleName;
    private final int sortOrder;
    private final String searchQuery;
    private final boolean mShowLunarDates;
    /**
     * Stays null unless mShowLunarDates is true, and every use is guarded by that flag.
     */
    private android.icu.util.Calendar mLunarCalendar;
    /**
     * Adapter position to scroll to after one later batch; zeroed once used.
     */
    private int mRestoreTop;
    /**
     * Smallest start day on or after today across all passes, or -1 if none is found.
     */
    private int nextDay = -1;
    private boolean enableFastScroll = false;
    private boolean firstItemsAdded = false;
    /**
     * Becomes true once any batch with at least one birthday reaches the adapter, and stays true.
     */
    private boolean birthdaysAdded = false;

    FillBirthdayAdapterTask(Context context, int sortOrder,
                            int firstVisibleDay, int firstVisibleMonth, int firstVisibleYear,
                            String firstVisibleName, String searchQuery,
                            BirthdayRecyclerViewAdapter adapter, EmptyRecyclerView recyclerView,
                            StickyHeadersLinearLayoutManager recyclerViewManager, BirthdayFragment fragment,
                            TextView emptyText, View emptyArrow, View emptyView, int restoreTop) {

        this.context = new WeakReference<>(context);
        this.sortOrder = sortOrder;
        this.firstVisibleDay = firstVisibleDay;
        this.firstVisibleMonth = firstVisibleMonth;
        this.firstVisibleYear = firstVisibleYear;
        this.firstVisibleName = firstVisibleName;
        this.searchQuery = searchQuery;
        mAdapter = adapter;
        // The adapter is reset before any query runs, so batches from this task land in an empty
        // list.
        mAdapter.setSortOrder(sortOrder);

        mAdapter.setLoadingFinished(false);
        mAdapter.clearAdapter();

        mRecyclerViewManager = new WeakReference<>(recyclerViewManager);
        // The scrollbar stays hidden while batches arrive and is turned back on in onPostExecute.
        mRecyclerView = new WeakReference<>(recyclerView);
        ((EmptyRecyclerView) this.mRecyclerView.get()).setVerticalScrollBarEnabled(false);

        mFragment = fragment;

        mEmptyTextView = new WeakReference<>(emptyText);
        mEmptyViewArrow = new WeakReference<>(emptyArrow);
        mEmptyView = new WeakReference<>(emptyView);

        mRestoreTop = restoreTop;

        mShowLunarDates = LunarDateTimeUtil.showLunarCalendar((Context) this.context.get());
        if (mShowLunarDates) {
            mLunarCalendar = android.icu.util.Calendar.getInstance(LunarDateTimeUtil.getULocale((Context) this.context.get()));
        }
    }

    @Override
    protected Void doInBackground(Void... args) {
        int loopAmount;
        // For example, month 5 day 10 gives two passes, while month -1, day 0 or month 0 day 1
        // gives a single unsplit pass.
        if (firstVisibleMonth < 0 || firstVisibleDay < 1 || (firstVisibleMonth == 0 && firstVisibleDay == 1)) {
            loopAmount = 1;
        } else {
            // load in two passes: from the first visible birthday onwards, then the ones before it
            loopAmount = 2;
        }

        // number of birthdays found over all passes
        int loadedCount = 0;
        for (int i = 0; i < loopAmount; i++) {
            if (isCancelled()) {
                break;
            }

            String whereStr;
            String[] whereParams;
            String sortOrderStr;
            if (loopAmount == 2) {
                // The pass index tells the helper which side of the first visible birthday to
                // select; the first list element is the where clause and the rest are its
                // arguments.
                ArrayList whereList = BirthdayLoaderHelper.getSelectionForBizCalDB(false, false, !mAdapter.actionModeActive(), i, firstVisibleName,
                        firstVisibleDay, firstVisibleMonth, firstVisibleYear, sortOrder, searchQuery);
                whereStr = (String) whereList.remove(0);
                // With no arguments left, null is passed instead of an empty array.
                whereParams = (whereList.size() > 0) ? (String[]) whereList.toArray(new String[0]) : null;
                sortOrderStr = BirthdayLoaderHelper.getSortOrderForBizCalDB(sortOrder, i);
            } else {
                ArrayList whereList = BirthdayLoaderHelper.getSelectionForBizCalDB(false, false, !mAdapter.actionModeActive(), searchQuery);
                whereStr = (String) whereList.remove(0);
                whereParams = (whereList.size() > 0) ? (String[]) whereList.toArray(new String[0]) : null;
                sortOrderStr = BirthdayLoaderHelper.getSortOrderForBizCalDB(sortOrder);
            }

            Cursor cursor = ((Context) context.get()).getContentResolver().query(TasksContract.Birthdays.CONTENT_URI, null, whereStr, whereParams, sortOrderStr);
            // If the first pass found 0 rows and the second also finds 0, the sum is below 1 and
            // loading stops here.
            if (cursor == null || i == 1 && cursor.getCount() + loadedCount < 1) {
                if (cursor != null) {
                    cursor.close();
                }
                // This update carries no lists, so onProgressUpdate, which needs at least three,
                // changes nothing.
                publishProgress(new LinkedList[0]);
                break;
            }
            // An empty first pass skips to the second, which may still find birthdays before the
            // first visible one.
            if (i == 0 && cursor.getCount() < 1) {
                cursor.close();
                continue;
            }
            // The first pass found rows, so an empty second pass just ends the loop.
            if (i == 1 && cursor.getCount() < 1) {
                cursor.close();
                break;
            }
            loadedCount += cursor.getCount();
            // Rewinds so the loop below starts at the first row.
            cursor.moveToPosition(-1);

            LinkedList<Birthday> birthdays = new LinkedList<>();
            LinkedList<String> dates = new LinkedList<>();
            LinkedList<String> visibleIds = new LinkedList<>();

            // Ids are gathered only when the adapter's action mode asks for them, and trashed
            // birthdays are left out.
            boolean loadVisibleIds = mAdapter.actionModeLoadVisibleBirthdayIds();
            int currentYear = mAdapter.getCurrentYear();
            int today = mAdapter.getToday();
            int progressCounter = 0;

            // One params object and one Gson instance are shared by every row of this pass.
            LoadBirthdayParams mParams = new LoadBirthdayParams((Context) context.get(), -1);
            Gson gson = Util.getSimpleGson();

            while (!isCancelled() && cursor.moveToNext()) {
                Birthday birthday = new Birthday().fromCursor(cursor, (Context) context.get(), mParams, gson);
                // Rows that yield no Birthday are skipped and do not count toward the batch size.
                if (birthday == null) {
                    continue;
                }
                if (birthday.isWithYear()) {
                    // A birthday with a year is formatted at its own birth date, and the lunar
                    // date is taken from that same instant.
                    calendar.set(birthday.year, birthday.month, birthday.dayOfMonth, 0, 0, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    if (i == 0) {
                        if (mShowLunarDates) {
                            mLunarCalendar.setTimeInMillis(calendar.getTimeInMillis());
                            dates.addLast(SharedDateTimeUtil.formatMonthDay((Context) context.get(), true, calendar, 0, false, -1)
                                    .concat(" | ")
                                    .concat(LunarDateTimeUtil.formatMonthDayYear((Context) context.get(), mLunarCalendar)));
                        } else {
                            dates.addLast(SharedDateTimeUtil.formatMonthDay((Context) context.get(), true, calendar, 0, false, -1));
                        }
                    } else {
                        // The second pass prepends, so each batch ends up in reverse cursor order;
                        // birthdays and dates are both prepended, so their indexes stay paired.
                        if (mShowLunarDates) {
                            mLunarCalendar.setTimeInMillis(calendar.getTimeInMillis());
                            dates.addFirst(SharedDateTimeUtil.formatMonthDay((Context) context.get(), true, calendar, 0, false, -1)
                                    .concat(" | ")
                                    .concat(LunarDateTimeUtil.formatMonthDayYear((Context) context.get(), mLunarCalendar)));
                        } else {
                            dates.addFirst(SharedDateTimeUtil.formatMonthDay((Context) context.get(), true, calendar, 0, false, -1));
                        }
                    }
                } else {
                    // Without a year the adapter's current year is used, and the lunar date comes
                    // from the birthday's multi-day original begin instead.
                    calendar.set(currentYear, birthday.month, birthday.dayOfMonth, 0, 0, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    if (i == 0) {
                        if (mShowLunarDates) {
                            mLunarCalendar.setTimeInMillis(birthday.getMultiDayOriginalBegin());
                            dates.addLast(SharedDateTimeUtil.formatMonthDay((Context) context.get(), true, calendar, currentYear, false, -1)
                                    .concat(" | ")
                                    .concat(LunarDateTimeUtil.formatMonthDay((Context) context.get(), mLunarCalendar, mLunarCalendar.get(android.icu.util.Calendar.YEAR), false, -1)));
                        } else {
                            dates.addLast(SharedDateTimeUtil.formatMonthDay((Context) context.get(), true, calendar, currentYear, false, -1));
                        }
                    } else {
                        if (mShowLunarDates) {
                            mLunarCalendar.setTimeInMillis(birthday.getMultiDayOriginalBegin());
                            dates.addFirst(SharedDateTimeUtil.formatMonthDay((Context) context.get(), true, calendar, currentYear, false, -1)
                                    .concat(" | ")
                                    .concat(LunarDateTimeUtil.formatMonthDay((Context) context.get(), mLunarCalendar, mLunarCalendar.get(android.icu.util.Calendar.YEAR), false, -1)));
                        } else {
                            dates.addFirst(SharedDateTimeUtil.formatMonthDay((Context) context.get(), true, calendar, currentYear, false, -1));
                        }
                    }
                }

                if (loadVisibleIds && !birthday.trashed) {
                    visibleIds.add(birthday.getId());
                }

                // Keeps the earliest start day not before today; for example, with today 100,
                // start days 130 then 105 leave nextDay at 105.
                if (birthday.getStartDay() >= today
                        && (nextDay == -1 || birthday.getStartDay() < nextDay)) {

                    nextDay = birthday.getStartDay();
                }

                if (i == 0) {
                    birthdays.addLast(birthday);
                } else {
                    birthdays.addFirst(birthday);
                }

                // Skips publishing once cancelled; the while condition then ends the loop.
                if (isCancelled()) {
                    continue;
                }

                // The counter reaches 100 on the 101st kept birthday, so full batches hold 101
                // items; the lists are copied because they are cleared right after.
                if (progressCounter == 100) {
                    if (loopAmount == 2 && i == 1) {
                        // a fourth list marks results of the second pass
                        publishProgress(
                                new LinkedList<>(birthdays),
                                new LinkedList<>(dates),
                                new LinkedList<>(visibleIds),
                                new LinkedList<String>()
                        );
                    } else {
                        publishProgress(new LinkedList<>(birthdays), new LinkedList<>(dates), new LinkedList<>(visibleIds));
                    }
                    birthdays.clear();
                    dates.clear();
                    visibleIds.clear();
                    progressCounter = 0;
                } else {
                    progressCounter++;
                }
            }
            // Sends the remaining partial batch; these lists are not reused, since the next pass
            // creates new ones.
            if (!isCancelled()) {
                if (birthdays.size() > 0) {
                    if (loopAmount == 2 && i == 1) {
                        // a fourth list marks results of the second pass
                        publishProgress(birthdays, dates, visibleIds, new LinkedList<String>());
                    } else {
                        publishProgress(birthdays, dates, visibleIds);
                    }
                }
            }

            // Also closes a cursor whose loop ended through cancellation.
            cursor.close();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(LinkedList... values) {
        // Updates are dropped once the task is cancelled or the fragment is detached, and arrays
        // shorter than three lists are ignored.
        if (!isCancelled() && mFragment.isAdded() && values != null) {
            if (values.length >= 3) {
                // Turns on after the first batch with more than 30 birthdays and is never turned
                // off.
                enableFastScroll = enableFastScroll || (values[0].size() > 30);
                if (firstItemsAdded) {
                    // Later batches change the list under a scrolled view, so the layout state is
                    // saved before adding and restored after the refresh.
                    Parcelable state = ((StickyHeadersLinearLayoutManager) mRecyclerViewManager.get()).onSaveInstanceState();
                    mAdapter.addBirthdays(values.length == 4, values[0], values[1], values[2]);
                    mAdapter.notifyChangedAndRefreshFull();
                    ((StickyHeadersLinearLayoutManager) mRecyclerViewManager.get()).onRestoreInstanceState(state);
                    // mRestoreTop is applied to only one batch and then zeroed, so later prepended
                    // second-pass batches scroll to the position equal to their own size.
                    if (mRestoreTop != 0) {
                        ((StickyHeadersLinearLayoutManager) mRecyclerViewManager.get()).scrollToPositionWithOffset(mRestoreTop, 0);
                        mRestoreTop = 0;
                    } else if (values.length == 4) {
                        ((StickyHeadersLinearLayoutManager) mRecyclerViewManager.get()).scrollToItemPositionWithOffset(values[0].size(), 0);
                    }
                } else {
                    // The first batch goes straight in with no state to keep.
                    firstItemsAdded = true;
                    mAdapter.addBirthdays(values.length == 4, values[0], values[1], values[2]);
                    mAdapter.notifyChangedAndRefreshFull();
                }
                // Stays false only while every batch so far has been empty; one non-empty batch
                // sets it for good.
                if (!birthdaysAdded && values[0].size() <= 0) {
                    birthdaysAdded = false;
                } else {
                    birthdaysAdded = true;
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs only after doInBackground finishes and only while the fragment is still attached.
        if (!isCancelled() && mFragment.isAdded()) {
            if (!birthdaysAdded) {
                // No birthdays arrived, so the adapter is cleared and the empty text and view are
                // shown.
                mAdapter.clearAdapter();
                ((TextView) mEmptyTextView.get()).setVisibility(View.VISIBLE);
                ((View) mEmptyView.get()).setVisibility(View.VISIBLE);
                mFragment.updateEmptyViewArrow();

                // Asks for a birthday sync at most once while the flag stays set: the flag is
                // written before the worker is scheduled, and scheduling also needs the birthday
                // calendar to exist.
                if (PermissionGroupHelper.hasContactsPermission((Context) context.get())
                        && !SettingsHelper.Birthday.getBirthdaySyncWasRunning((Context) context.get())) {

                    SettingsHelper.Birthday.setBirthdaySyncWasRunning((Context) context.get(), true);
                    if (SettingsHelper.Birthday.isBirthdayCalendarCreated((Context) context.get())) {
                        UpdateBirthdayWorker.scheduleWorkNow((Context) context.get(), false);
                    }
                }
            } else {
                ((View) mEmptyViewArrow.get()).setVisibility(View.GONE);
                ((TextView) mEmptyTextView.get()).setVisibility(View.GONE);
            }
            // Passes the next upcoming day, or -1 if none was found, and the scrollbar hidden by
            // the constructor is shown again.
            mAdapter.loadingFinished(nextDay);
            ((EmptyRecyclerView) mRecyclerView.get()).setVerticalScrollBarEnabled(true);
        }
    }
}
