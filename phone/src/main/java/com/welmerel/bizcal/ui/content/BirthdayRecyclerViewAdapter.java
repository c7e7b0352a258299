/*
 * Backs a sticky-header birthday list that groups rows by month, by name initial or by age,
 * depending on the sort order, and doubles as the callback for a selection action mode. Items come
 * in through addBirthdays as three position-parallel lists (birthdays, preformatted dates,
 * selected ids), and clearAdapter empties them. The bound views read shared state: sort order,
 * today and the next birthday day, and whether action mode is running. While action mode runs,
 * each toggle is recorded in two pending lists. When the mode ends normally, onDestroyActionMode
 * writes the birthday_trashed flag for those ids through asynchronous update operations and then
 * reloads or leaves the screen.
 */
package com.welmerel.bizcal.ui.content;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;

import com.welmerel.androidextensions.stickyrecyclerview.BindableViewHolder;
import com.welmerel.androidextensions.stickyrecyclerview.StickyHeadersRecyclerViewAdapter;
import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.ops.CalendarQueryHandler;
import com.welmerel.bizcal.data.ops.UpdateOperation;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.util.BirthdayUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.DateDayText;
import com.welmerel.bizcal.view.ExtendedQuickContactBadge;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Sort orders come in pairs that share a grouping: 1 and 2 group by month, 3 and 4 by the first
 * letter of the name, 5 and 6 by age. Any other value yields header id -1 for every row.
 */
class BirthdayRecyclerViewAdapter extends StickyHeadersRecyclerViewAdapter implements ActionMode.Callback {

    private final MainActivity mActivity;
    private final LayoutInflater mInflater;
    private final BirthdayFragment mFragment;
    /**
     * Fixed to UTC and pinned to day 1 in the constructor, so that setting only the month when
     * formatting a header always lands in that month.
     */
    private final Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    /**
     * Year taken in UTC, while mToday below uses the default time zone, so the two can disagree
     * near midnight on New Year.
     */
    private final int mCurrentYear = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR);
    /**
     * Julian day used to compare against Birthday.getStartDay() for the yesterday, today and next
     * labels.
     */
    private final int mToday = SharedDateTimeUtil.getJulianDay(Calendar.getInstance());
    private int mSortOrder;
    private final boolean mContactPermissionGranted;
    private final boolean mRightToLeftLayout;
    private final ArrayList<Birthday> mBirthdays = new ArrayList<>();
    private final ArrayList<CharSequence> mDates = new ArrayList<>();
    /**
     * Ids currently shown as checked; unchecked rows are dimmed while action mode is active.
     */
    private ArrayList<String> mSelectedBirthdays = new ArrayList<>();
    /**
     * Ids checked during this action mode session; they are written with birthday_trashed = 0 when
     * the mode finishes normally.
     */
    private ArrayList<String> mNewSelectedBirthdays = new ArrayList<>();
    /**
     * Ids unchecked during this session; they are written with birthday_trashed = 1. The adapter
     * keeps an id out of both pending lists at the same time.
     */
    private ArrayList<String> mNewUnselectedBirthdays = new ArrayList<>();
    private boolean mLoadingFinished, mActionModeCancelled, mActionModeStopped;
    /**
     * True while a saved selection is being restored, so that reloads neither overwrite nor clear
     * the selection lists.
     */
    private boolean mRestoreSelection = false;
    /**
     * Starts at today and is replaced by loadingFinished. Until then, the today branch in bind
     * takes precedence for that day.
     */
    private int mNextDay = mToday;
    private ActionMode mActionMode;


    BirthdayRecyclerViewAdapter(MainActivity activity, BirthdayFragment fragment) {
        super(activity);
        mActivity = activity;
        mFragment = fragment;
        mInflater = LayoutInflater.from(activity);
        mSortOrder = 1;
        mContactPermissionGranted = PermissionGroupHelper.hasContactsPermission(mActivity);
        mRightToLeftLayout = Util.isRightToLeft(activity);
        // Without this, a calendar created on the 31st would roll over when the month is set to a
        // shorter month; for example, February would become March.
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
    }

    @Override
    public long getHeaderId(int position) {
        // Returns the grouping key of the row. Rows with equal keys share one sticky header, and
        // -1 is returned when the item is null.
        Birthday birthday = (Birthday) getItem(position);
        if (birthday != null) {
            switch (mSortOrder) {
                case 1:
                case 2:
                    return birthday.month;
                case 3:
                case 4:
                    // Rows with an empty name all get key 0, so they end up under one shared
                    // header.
                    return !TextUtils.isEmpty(birthday.name)
                            ? birthday.name.toUpperCase(Locale.getDefault()).charAt(0) : 0L;
                case 5:
                case 6:
                    // Birthdays without a year get key 0 and group under the unknown-age header.
                    return birthday.isWithYear() ? birthday.age : 0L;
                default:
                    break;
            }
        }
        return -1L;
    }

    @Override
    public BindableViewHolder getHeaderViewHolderInstance(ViewGroup parent, int type) {
        return new HeaderViewHolder(mInflater.inflate(R.layout.fragment_birthday_header, parent, false));
    }

    @Override
    public BindableViewHolder[] getItemViewHolderInstances(ViewGroup parent, int type) {
        return new BindableViewHolder[]{new ItemViewHolder(mInflater.inflate(R.layout.fragment_birthday_item, parent, false))};
    }

    @Override
    public int getNumberOfDifferentItemViewTypes(int position) {
        return 1;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mActionMode = mode; //save the action mode object, because otherwise mActionMode is null
        mActivity.getMenuInflater().inflate(R.menu.fragment_birthdays_am, menu);
        mode.setTitle("");
        mode.setSubtitle("");
        mActivity.setDrawerLayoutEnabled(false);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Select-all and deselect-all act on mBirthdays, so they stay disabled until loading has
        // finished; setLoadingFinished invalidates the mode to refresh this.
        menu.findItem(R.id.birthdays_am_select_all).setEnabled(mLoadingFinished);
        menu.findItem(R.id.birthdays_am_deselect_all).setEnabled(mLoadingFinished);

        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.birthdays_am_select_all) {

            // Only ids not yet selected are touched, so no id is added twice, and the pending
            // lists record the change as a new selection.
            for (Birthday birthday : mBirthdays) {
                String id = birthday.getId();
                if (!mSelectedBirthdays.contains(id)) {
                    mSelectedBirthdays.add(id);
                    mNewSelectedBirthdays.add(birthday.getId());
                    mNewUnselectedBirthdays.remove(birthday.getId());
                }
            }
            notifyChangedAndRefreshFull();
            return true;

        } else if (itemId == R.id.birthdays_am_deselect_all) {
            for (Birthday birthday : mBirthdays) {
                String id = birthday.getId();
                if (mSelectedBirthdays.contains(id)) {
                    mSelectedBirthdays.remove(id);
                    mNewSelectedBirthdays.remove(birthday.getId());
                    mNewUnselectedBirthdays.add(birthday.getId());
                }
            }
            notifyChangedAndRefreshFull();
            return true;

        } else if (itemId == R.id.birthdays_am_cancel) {
            // The flag makes onDestroyActionMode skip every database write, so all toggles of this
            // session are dropped.
            mActionModeCancelled = true;
            mode.finish();
            return true;
        }

        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Updates are written only when the mode ends normally. Both cancel and stopActionMode
        // skip the writes.
        if (!mActionModeCancelled && !mActionModeStopped) {
            // The updates are sent in chunks of at most 900 ids per statement

            StringBuilder where = new StringBuilder("birthday_id IN (");
            // Sized for the first chunk only; later chunks are sized from what remains. For
            // example, 1950 ids give arrays of 900, 900 and 150.
            String[] selectionArgs = new String[Math.min(mNewUnselectedBirthdays.size(), 900)];

            ContentValues values = new ContentValues();
            values.put("birthday_trashed", 1);

            int i = 0;
            int processed = 0;
            // At i == 900, the full chunk is sent and a new clause is started with its first
            // placeholder already in place. The current id then lands at index 0 of the new array.
            for (String id : mNewUnselectedBirthdays) {
                if (i == 0) {
                    where.append("?");
                } else if (i == 900) {
                    where.append(")");
                    CalendarQueryHandler handler = new CalendarQueryHandler(mActivity);
                    UpdateOperation operation = new UpdateOperation(new Birthday(),
                            TasksContract.Birthdays.CONTENT_URI, values,
                            where.toString(), selectionArgs);
                    handler.startUpdateOperation(operation);
                    i = 0;
                    where = new StringBuilder("birthday_id IN (?");
                    selectionArgs = new String[Math.min(mNewUnselectedBirthdays.size() - processed, 900)];
                } else {
                    where.append(",?");
                }
                selectionArgs[i] = id;
                i++;
                processed++;
            }
            // Sends the final, partial chunk. When the list is empty, i stays 0 and no update is
            // issued.
            if (i > 0) {
                where.append(")");
                CalendarQueryHandler handler = new CalendarQueryHandler(mActivity);
                UpdateOperation operation = new UpdateOperation(new Birthday(),
                        TasksContract.Birthdays.CONTENT_URI, values,
                        where.toString(), selectionArgs);
                handler.startUpdateOperation(operation);
            }

            where = new StringBuilder("birthday_id IN (");
            selectionArgs = new String[Math.min(mNewSelectedBirthdays.size(), 900)];

            values = new ContentValues();
            // The same chunking as above, now restoring birthday_trashed = 0 for the ids checked
            // in this session.
            values.put("birthday_trashed", 0);

            i = 0;
            processed = 0;
            for (String id : mNewSelectedBirthdays) {
                if (i == 0) {
                    where.append("?");
                } else if (i == 900) {
                    where.append(")");
                    CalendarQueryHandler handler = new CalendarQueryHandler(mActivity);
                    UpdateOperation operation = new UpdateOperation(new Birthday(),
                            TasksContract.Birthdays.CONTENT_URI, values,
                            where.toString(), selectionArgs);
                    handler.startUpdateOperation(operation);
                    i = 0;
                    where = new StringBuilder("birthday_id IN (?");
                    selectionArgs = new String[Math.min(mNewSelectedBirthdays.size() - processed, 900)];
                } else {
                    where.append(",?");
                }
                selectionArgs[i] = id;
                i++;
                processed++;
            }
            if (i > 0) {
                where.append(")");
                CalendarQueryHandler handler = new CalendarQueryHandler(mActivity);
                UpdateOperation operation = new UpdateOperation(new Birthday(),
                        TasksContract.Birthdays.CONTENT_URI, values,
                        where.toString(), selectionArgs);
                handler.startUpdateOperation(operation);
            }
            mNewSelectedBirthdays.clear();
            mNewUnselectedBirthdays.clear();
        }

        mActionModeCancelled = false;
        mActionMode = null;
        // The selection is always dropped here, whether the mode ended normally, by cancel or by
        // stop.
        mSelectedBirthdays.clear();
        mActivity.setDrawerLayoutEnabled(true);
        // A stopped mode leaves the screen as it is. Otherwise, an individual-selection screen is
        // closed, and the normal list is redrawn and reloaded to reflect the written flags.
        if (!mActionModeStopped) {
            if (mFragment.mOnlyIndividualSelection) {
                mActivity.onBackPressed();
            } else {
                notifyChangedAndRefreshFull();
                mFragment.loadBirthdays();
            }
        }
        // Reset last, because the checks above rely on it for this teardown.
        mActionModeStopped = false;
    }

    /**
     * onCreateActionMode stores the mode. A reload is requested when the branch changed, so the
     * rows and selection match the new branch.
     */
    public void startActionMode(boolean branchChanged) {
        mActivity.startSupportActionMode(this);
        if (branchChanged) {
            mFragment.loadBirthdays();
        }
    }

    public void stopActionMode() {
        if (actionModeActive()) {
            // Set before finish() so that onDestroyActionMode, which finish triggers, skips the
            // writes and the reload.
            mActionModeStopped = true;
            mActionMode.finish();
        }
    }

    public boolean actionModeActive() {
        return mActionMode != null;
    }

    /**
     * True only while action mode is active and no saved selection is being restored; otherwise
     * the restored ids would be replaced.
     */
    public boolean actionModeLoadVisibleBirthdayIds() {
        return actionModeActive() && !mRestoreSelection;
    }

    public void loadingFinished(int nextDay) {
        // A value of -1 keeps the previous next day.
        if (nextDay > -1) {
            mNextDay = nextDay;
        }
        // Restoration counts as complete once a load has finished, so later loads may update the
        // selection again.
        mRestoreSelection = false;
        setLoadingFinished(true);
    }

    public int getCurrentYear() {
        return mCurrentYear;
    }

    public int getToday() {
        return mToday;
    }

    public void setSortOrder(int sortOrder) {
        mSortOrder = sortOrder;
    }

    public void setLoadingFinished(boolean loadingFinished) {
        mLoadingFinished = loadingFinished;
        if (actionModeActive()) {
            mActionMode.invalidate();
        }
    }

    @SuppressWarnings("unchecked")
    public void addBirthdays(boolean addAtTop, List birthdays, @Nullable List dates, @Nullable List selectedBirthdayIds) {
        if (birthdays != null) {
            if (addAtTop) {
                mBirthdays.addAll(0, birthdays);
            } else {
                mBirthdays.addAll(birthdays);
            }
        }

        if (dates != null) {
            if (addAtTop) {
                mDates.addAll(0, dates);
            } else {
                mDates.addAll(dates);
            }
        }

        if (!mRestoreSelection && selectedBirthdayIds != null) {
            if (addAtTop) {
                mSelectedBirthdays.addAll(0, selectedBirthdayIds);
            } else {
                mSelectedBirthdays.addAll(selectedBirthdayIds);
            }
        }

        // The parent receives a fresh array snapshot of the whole list, not only the newly added
        // items.
        setItems(mBirthdays.toArray(new Birthday[0]), false);
    }

    public void clearAdapter() {
        mBirthdays.clear();
        mDates.clear();
        // While restoring, the selection survives the clear so the next load can show it.
        if (!mRestoreSelection) {
            mSelectedBirthdays.clear();
            mNewSelectedBirthdays.clear();
            mNewUnselectedBirthdays.clear();
        }
        setItems(null, true);
    }

    private class ItemViewHolder extends BindableViewHolder {

        final ExtendedQuickContactBadge badge;
        final TextView name, label, date, age, description;
        final LinearLayout labelLayout;
        final View layout;
        final CheckBox checkbox;

        ItemViewHolder(View layout) {
            super(layout);
            this.layout = layout;
            badge = layout.findViewById(R.id.birthday_badge);
            name = layout.findViewById(R.id.birthday_name);
            labelLayout = layout.findViewById(R.id.birthday_label_layout);
            label = layout.findViewById(R.id.birthday_label);
            date = layout.findViewById(R.id.birthday_date);
            age = layout.findViewById(R.id.birthday_age);
            description = layout.findViewById(R.id.birthday_description);
            checkbox = layout.findViewById(R.id.birthday_individual_selection_checkbox);

            // Scales the layout's pixel size by a percentage setting, applied once per holder. For
            // example, 16 px at a setting of 120 becomes 16 * 120 / 100 = 19.2 px.
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, name.getTextSize() * Settings.UiFontsize.getFontAgendaTitle(mActivity) / 100f);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, label.getTextSize() * Settings.UiFontsize.getFontAgendaTitle(mActivity) / 100f);
            date.setTextSize(TypedValue.COMPLEX_UNIT_PX, date.getTextSize() * Settings.UiFontsize.getFontAgendaExtra(mActivity) / 100f);
            age.setTextSize(TypedValue.COMPLEX_UNIT_PX, age.getTextSize() * Settings.UiFontsize.getFontAgendaExtra(mActivity) / 100f);
            description.setTextSize(TypedValue.COMPLEX_UNIT_PX, description.getTextSize() * Settings.UiFontsize.getFontAgendaExtra(mActivity) / 100f);

            if (mRightToLeftLayout) {
                name.setTextDirection(View.TEXT_DIRECTION_RTL);
                description.setTextDirection(View.TEXT_DIRECTION_RTL);
            }
        }

        @Override
        public void bind(Context context, final Object o, final int position) {
            // Reads from mBirthdays by position rather than from o, which relies on the list
            // matching the parent's items.
            final Birthday birthday = mBirthdays.get(position);

            // set name
            name.setText(birthday.name == null ? "" : birthday.name);

            // set age
            if (mSortOrder == 5 || mSortOrder == 6) {
                this.age.setVisibility(View.GONE);
            } else {
                BirthdayUtil.setAgeText(mActivity, age, birthday, mCurrentYear, mToday, false);
            }

            // set date
            date.setText(mDates.get(position));

            // set description
            if (!TextUtils.isEmpty(birthday.getDescription())) {
                description.setVisibility(View.VISIBLE);
                description.setText(birthday.getDescription());
            } else {
                description.setVisibility(View.GONE);
            }

            // set label (yesterday, today, tomorrow or days until the next birthday)
            if (mSortOrder == 1 || mSortOrder == 2) {
                if (!actionModeActive()) {
                    if (birthday.getStartDay() == mToday - 1) {
                        labelLayout.setVisibility(View.VISIBLE);
                        label.setText(mActivity.getString(R.string.yesterday));
                    } else if (birthday.getStartDay() == mToday) {
                        labelLayout.setVisibility(View.VISIBLE);
                        label.setText(mActivity.getString(R.string.today));
                    } else if (birthday.getStartDay() == mNextDay) {
                        labelLayout.setVisibility(View.VISIBLE);
                        // For example, with today 100 and next day 104, the label reads "+4"; with
                        // a next day of 101, it reads the tomorrow string.
                        int daysUntil = mNextDay - mToday;
                        label.setText(daysUntil > 1 ? "+" + daysUntil : mActivity.getString(R.string.tomorrow));
                    } else {
                        labelLayout.setVisibility(View.GONE);
                    }
                } else {
                    labelLayout.setVisibility(View.GONE);
                }
            } else {
                labelLayout.setVisibility(View.GONE);
            }

            // Only a visible label gets a click listener. It is cleared otherwise, because
            // recycled holders would keep the listener of an earlier row.
            if (labelLayout.getVisibility() == View.VISIBLE) {
                final long begin = birthday.getBegin();
                labelLayout.setOnClickListener(view -> {
                    mActivity.setShownTime(begin, true);
                    mActivity.changeNavigation(3, true, true, null);
                });
            } else {
                labelLayout.setOnClickListener(null);
            }

            // Unchecked rows are dimmed to 0.5 while action mode is active; every other case
            // restores full opacity.
            if (mActionMode != null && !mSelectedBirthdays.contains(birthday.getId())) {
                setAlpha(0.5f);
            } else {
                setAlpha(1f);
            }

            BirthdayUtil.fillContactBadge(mActivity, badge, birthday, mContactPermissionGranted, 0, true);
            if (actionModeActive()) {
                checkbox.setVisibility(View.VISIBLE);
                checkbox.setChecked(mSelectedBirthdays.contains(birthday.getId()));
            } else {
                checkbox.setVisibility(View.GONE);
            }

            // A secondary mouse-button press is routed to the same handler as a long press. All
            // other generic motion events go to the view's default handling.
            layout.setOnGenericMotionListener((view, motionEvent) -> {
                if (motionEvent.getButtonState() == MotionEvent.BUTTON_SECONDARY
                        && motionEvent.getAction() == MotionEvent.ACTION_BUTTON_PRESS) {
                    mFragment.onItemLongClick(layout, position, 0);
                    return true;
                }
                return view.onGenericMotionEvent(motionEvent);
            });
        }

        /**
         * Applies alpha per child rather than on the whole row, so the row background stays
         * opaque.
         */
        void setAlpha(float alpha) {
            badge.setAlpha(alpha);
            labelLayout.setAlpha(alpha);
            checkbox.setAlpha(alpha);
            date.setAlpha(alpha);
            age.setAlpha(alpha);
            description.setAlpha(alpha);
            name.setAlpha(alpha);
        }
    }

    private class HeaderViewHolder extends BindableViewHolder {

        final DateDayText headline;
        final View layout;

        HeaderViewHolder(View layout) {
            super(layout);
            this.layout = layout;
            headline = layout.findViewById(R.id.birthday_header_text);
        }

        @Override
        public void bind(Context context, final Object o, final int position) {
            // Takes the header's text from the item at this position, which shares the group key
            // from getHeaderId.
            final Birthday birthday = mBirthdays.get(position);
            String text;
            final long begin = birthday.getBegin();

            switch (mSortOrder) {
                case 3:
                case 4:
                    text = "";
                    if (!TextUtils.isEmpty(birthday.name)) {
                        text += birthday.name.toUpperCase(Locale.getDefault()).charAt(0);
                    }
                    break;

                case 5:
                case 6:
                    text = birthday.isWithYear() ? String.valueOf(birthday.age) : mActivity.getString(R.string.unknown_age);
                    break;

                default:
                    // Only the month changes. Day 1 and UTC come from the constructor, and the
                    // flags format just the month name in the calendar's own zone.
                    mCalendar.set(Calendar.MONTH, birthday.month);
                    text = SharedDateTimeUtil.formatDateRange(mActivity, mCalendar.getTimeInMillis(),
                            mCalendar.getTimeInMillis(),
                            DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY,
                            mCalendar.getTimeZone().getID());
                    break;
            }

            headline.setText(text, "", false);

            // Headers can only be clicked in month ordering. For other orderings they are
            // disabled, so they take no clicks.
            if (mSortOrder != 1 && mSortOrder != 2) {
                layout.setEnabled(false);
                headline.setEnabled(false);
            } else {
                layout.setEnabled(true);
                headline.setEnabled(true);

                // The check is repeated inside the listener because the listener is not cleared
                // when the sort order changes to a non-month grouping.
                headline.setOnClickListener(view -> {
                    if (mSortOrder == 1 || mSortOrder == 2) {
                        mActivity.setShownTime(begin, true);
                        mActivity.changeNavigation(1, true);
                    }
                });
            }
        }
    }

    /**
     * Toggles one row and moves its id between the two pending lists, so that a second toggle
     * undoes the first, then redraws all rows.
     */
    public void setChecked(int position) {
        String id = mBirthdays.get(position).getId();

        if (mSelectedBirthdays.contains(id)) {
            mSelectedBirthdays.remove(id);
            mNewSelectedBirthdays.remove(mBirthdays.get(position).getId());
            mNewUnselectedBirthdays.add(mBirthdays.get(position).getId());
        } else {
            mSelectedBirthdays.add(id);
            mNewSelectedBirthdays.add(mBirthdays.get(position).getId());
            mNewUnselectedBirthdays.remove(mBirthdays.get(position).getId());
        }

        notifyChangedAndRefreshFull();
    }

    public void retainSelectedIds() {
        // Called before a reload that should keep the current selection, which prevents
        // clearAdapter and addBirthdays from resetting it.
        mRestoreSelection = true;
    }

    public void restoreSelectedIds(Bundle savedInstanceState) {
        mRestoreSelection = true;
        // Reads the keys written by getSaveInstanceState. Those lists are stored only while action
        // mode is active.
        mSelectedBirthdays = savedInstanceState.getStringArrayList("selectedBirthdays");
        mNewSelectedBirthdays = savedInstanceState.getStringArrayList("newSelectedBirthdays");
        mNewUnselectedBirthdays = savedInstanceState.getStringArrayList("newUnselectedBirthdays");
    }

    public Bundle getSaveInstanceState() {
        Bundle savedInstanceState = new Bundle();
        // The action mode flag is always stored. The lists are copied so that later changes to the
        // adapter do not alter the saved state.
        savedInstanceState.putBoolean("actionMode", actionModeActive());
        if (actionModeActive()) {
            savedInstanceState.putStringArrayList("selectedBirthdays", new ArrayList<>(mSelectedBirthdays));
            savedInstanceState.putStringArrayList("newSelectedBirthdays", new ArrayList<>(mNewSelectedBirthdays));
            savedInstanceState.putStringArrayList("newUnselectedBirthdays", new ArrayList<>(mNewUnselectedBirthdays));
        }
        return savedInstanceState;
    }
}
