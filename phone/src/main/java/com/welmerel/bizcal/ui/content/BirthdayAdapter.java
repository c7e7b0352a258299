/*
 * Supplies a sticky-header list of birthdays and also runs the list's multi-select action mode.
 * Birthdays, their preformatted date strings and selected ids are appended through addBirthdays,
 * and the row and header callbacks read them by position. Rows are grouped by month, by the name's
 * first letter or by age, depending on a numeric sort order set from outside. While action mode is
 * open, each checkbox toggle records the id as newly selected or newly unselected. When the mode
 * ends normally, unselected ids get birthday_trashed 1 and selected ids get 0 through batched
 * update operations. The selection can be written to and restored from a Bundle, and
 * mRestoreSelection keeps the restored lists from being cleared or appended to while the list
 * reloads.
 */
package com.welmerel.bizcal.ui.content;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.res.Resources;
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;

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

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Acts both as the list's data source and as the ActionMode callback passed to
 * startSupportActionMode, so the action-mode lifecycle methods below change the same selection
 * lists that getView draws from.
 */
public class BirthdayAdapter extends BaseAdapter implements StickyListHeadersAdapter, ActionMode.Callback {
    private final MainActivity mActivity;
    private final LayoutInflater mInflater;
    /**
     * mBirthdays and mDates are parallel lists: getView reads mDates.get(position) for the
     * birthday at that same position, so both must be added in the same order and with the same
     * length.
     */
    private final ArrayList<Birthday> mBirthdays = new ArrayList<>();
    private final ArrayList<String> mDates = new ArrayList<>();
    private final boolean mRightToLeftLayout;
    /**
     * mCalendar is only used to format month names for headers; it is in UTC and pinned to day 1
     * by the constructor.
     */
    private final TimeZone mTimeZone = TimeZone.getTimeZone("UTC");
    private final Calendar mCalendar = Calendar.getInstance(mTimeZone);
    private final BirthdayFragment mFragment;
    private final boolean mContactPermissionGranted;
    /**
     * Julian day in the device's default zone, compared against each birthday's start day to pick
     * the yesterday, today or next-day label.
     */
    private final int mToday = SharedDateTimeUtil.getJulianDay(Calendar.getInstance());
    private final int mCurrentYear = Calendar.getInstance(mTimeZone).get(Calendar.YEAR);
    private final int mBodyBackground;
    /**
     * mNextDay stays at today until loadingFinished supplies a non-negative value. Sort orders 1
     * and 2 group by date, 3 and 4 by name, 5 and 6 by age.
     */
    private int mNextDay = mToday, mSortOrder;
    private ActionMode mActionMode;
    /**
     * A cancel from the menu or a stop through stopActionMode makes onDestroyActionMode skip the
     * database write. mRestoreSelection keeps the selection lists untouched during a reload.
     */
    private boolean mActionModeCancelled, mRestoreSelection = false, mLoadingFinished = false, mActionModeStopped = false;
    /**
     * mSelectedBirthdays holds the ids checked now. The two "new" lists hold the changes that will
     * be written when action mode ends. Each toggle adds the id to one of these lists and removes
     * it from the other.
     */
    private ArrayList<String> mSelectedBirthdays = new ArrayList<>();
    private ArrayList<String> mNewSelectedBirthdays = new ArrayList<>();
    private ArrayList<String> mNewUnselectedBirthdays = new ArrayList<>();

    @SuppressLint("ObsoleteSdkInt")
    BirthdayAdapter(MainActivity activity, BirthdayFragment fragment) {
        mActivity = activity;
        mFragment = fragment;
        mInflater = LayoutInflater.from(activity);
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = activity.getTheme();
        theme.resolveAttribute(R.attr.body_bg, typedValue, true);
        mBodyBackground = ContextCompat.getColor(activity, typedValue.resourceId);
        // Default sort order 1, which groups by month.
        mSortOrder = 1;
        mContactPermissionGranted = PermissionGroupHelper.hasContactsPermission(activity);
        mRightToLeftLayout = Util.isRightToLeft(activity);

        // Pinning day 1 lets the header code set any month without rollover. With day 31, a
        // lenient Calendar set to February would move into March.
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
    }

    /**
     * With addAtTop the new entries are prepended, in their own order, ahead of the existing ones;
     * otherwise they are appended. A null list is skipped, and the lengths of birthday and dates
     * are not checked against each other.
     */
    public void addBirthdays(boolean addAtTop, List<Birthday> birthday, List<String> dates, List<String> selected) {
        if (birthday != null) {
            if (addAtTop) {
                mBirthdays.addAll(0, birthday);
            } else {
                mBirthdays.addAll(birthday);
            }
        }

        if (dates != null) {
            if (addAtTop) {
                mDates.addAll(0, dates);
            } else {
                mDates.addAll(dates);
            }
        }

        // While a selection is being restored, the lists were already replaced from a Bundle, so
        // incoming selected ids are ignored rather than merged in.
        if (!mRestoreSelection && selected != null) {
            if (addAtTop) {
                mSelectedBirthdays.addAll(0, selected);
            } else {
                mSelectedBirthdays.addAll(selected);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged; the list only redraws once addBirthdays runs. During a
     * restore the selection lists survive, so a reload after recreation keeps the user's choices.
     */
    public void clearAdapter() {
        mBirthdays.clear();
        mDates.clear();

        if (!mRestoreSelection) {
            mSelectedBirthdays.clear();
            mNewSelectedBirthdays.clear();
            mNewUnselectedBirthdays.clear();
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View header = convertView;

        if (header == null) {
            header = mInflater.inflate(R.layout.fragment_birthday_header, parent, false);
        }

        header.setBackgroundColor(mBodyBackground);

        if (mBirthdays != null && mBirthdays.size() != 0 && mBirthdays.size() >= position) {
            Birthday birthday = mBirthdays.get(position);
            final long begin = birthday.getBegin();

            String text;
            DateDayText dayText = header.findViewById(R.id.birthday_header_text);
            // For example, the name "emma" gives "E", an age of 34 gives "34", and a birthday
            // without a year gives the unknown_age string. The default branch formats the UTC
            // calendar with no year and no month day, which leaves only the month.
            switch (mSortOrder) {
                // sorted by name
                case 3:
                case 4:
                    text = !TextUtils.isEmpty(birthday.name) ? String.valueOf(birthday.name.toUpperCase(Locale.getDefault()).charAt(0)) : "";
                    break;
                // sorted by age
                case 5:
                case 6:
                    text = birthday.isWithYear() ? String.valueOf(birthday.age) : mActivity.getString(R.string.unknown_age);
                    break;
                default:
                    mCalendar.set(Calendar.MONTH, birthday.month);
                    text = SharedDateTimeUtil.formatDateRange(mActivity, mCalendar.getTimeInMillis(), mCalendar.getTimeInMillis(), DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY, mCalendar.getTimeZone().getID());
            }
            dayText.setText(text, "", false);

            // sorted by date
            if (mSortOrder == 1 || mSortOrder == 2) {
                header.setEnabled(true);
                ((ViewGroup) header).getChildAt(0).setEnabled(true);
                ((ViewGroup) header).getChildAt(0).setOnClickListener(v -> {
                    if (mSortOrder == 1 || mSortOrder == 2) {
                        mActivity.setShownTime(begin, true);
                        mActivity.changeNavigation(1, true);
                    }
                });
            } else {
                header.setEnabled(false);
                ((ViewGroup) header).getChildAt(0).setEnabled(false);
            }
        }

        return header;
    }

    @Override
    public long getHeaderId(int position) {
        long result = -1;
        Birthday birthday = getItem(position);

        if (birthday != null) {
            switch (mSortOrder) {
                case 1:
                case 2:
                    result = birthday.month;
                    break;
                case 3:
                case 4:
                    result = birthday.name != null && birthday.name.length() > 0 ? birthday.name.toUpperCase(Locale.getDefault()).charAt(0) : 0;
                    break;
                case 5:
                case 6:
                    result = birthday.isWithYear() ? birthday.age : -1;
                    break;
                default:
                    break;
            }
        }

        return result;
    }

    @Override
    public int getCount() {
        return mBirthdays != null ? mBirthdays.size() : 0;
    }

    @Override
    public Birthday getItem(int position) {
        // Returns null past the end instead of throwing, which getHeaderId relies on.
        return mBirthdays != null && mBirthdays.size() > position ? mBirthdays.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the Birthday object's hashCode, or -1 for a null entry.
        return mBirthdays.get(position) != null ? mBirthdays.get(position).hashCode() : -1;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view = convertView;
        Birthday birthday = mBirthdays.get(position);

        if (view == null) {
            viewHolder = new ViewHolder();

            view = mInflater.inflate(R.layout.fragment_birthday_item, parent, false);
            viewHolder.itemLayout = view.findViewById(R.id.birthday_item_layout);
            viewHolder.badge = view.findViewById(R.id.birthday_badge);
            viewHolder.name = view.findViewById(R.id.birthday_name);
            viewHolder.labelLayout = view.findViewById(R.id.birthday_label_layout);
            viewHolder.label = view.findViewById(R.id.birthday_label);
            viewHolder.date = view.findViewById(R.id.birthday_date);
            viewHolder.age = view.findViewById(R.id.birthday_age);
            viewHolder.description = view.findViewById(R.id.birthday_description);
            viewHolder.checkbox = view.findViewById(R.id.birthday_individual_selection_checkbox);

            viewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.name.getTextSize() * Settings.UiFontsize.getFontAgendaTitle(mActivity) / 100);
            viewHolder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.label.getTextSize() * Settings.UiFontsize.getFontAgendaTitle(mActivity) / 100);
            viewHolder.date.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.date.getTextSize() * Settings.UiFontsize.getFontAgendaExtra(mActivity) / 100);
            viewHolder.age.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.age.getTextSize() * Settings.UiFontsize.getFontAgendaExtra(mActivity) / 100);
            viewHolder.description.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.description.getTextSize() * Settings.UiFontsize.getFontAgendaExtra(mActivity) / 100);

            if (mRightToLeftLayout) {
                viewHolder.name.setTextDirection(View.TEXT_DIRECTION_RTL);
                viewHolder.description.setTextDirection(View.TEXT_DIRECTION_RTL);
            }

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.name.setText(birthday.name);
        // The age is hidden in age sorts because the header already shows it.
        if (mSortOrder == 5 || mSortOrder == 6) {
            viewHolder.age.setVisibility(View.GONE);
        } else {
            BirthdayUtil.setAgeText(mActivity, viewHolder.age, birthday, mCurrentYear, mToday, false);
        }

        viewHolder.date.setText(mDates.get(position));
        if (!TextUtils.isEmpty(birthday.getDescription())) {
            viewHolder.description.setVisibility(View.VISIBLE);
            viewHolder.description.setText(birthday.getDescription());
        } else {
            viewHolder.description.setVisibility(View.GONE);
        }

        // Labels appear only in date sorts outside action mode. For example, with mToday 2460000,
        // a start day of 2459999 shows yesterday and 2460000 shows today. An mNextDay of 2460001
        // shows the tomorrow string, while 2460003 shows "+3".
        if (mSortOrder == 1 || mSortOrder == 2) {
            if (!actionModeActive()) {
                if (birthday.getStartDay() == mToday - 1) {
                    viewHolder.labelLayout.setVisibility(View.VISIBLE);
                    viewHolder.label.setText(mActivity.getString(R.string.yesterday));
                } else if (birthday.getStartDay() == mToday) {
                    viewHolder.labelLayout.setVisibility(View.VISIBLE);
                    viewHolder.label.setText(mActivity.getString(R.string.today));
                } else if (birthday.getStartDay() == mNextDay) {
                    viewHolder.labelLayout.setVisibility(View.VISIBLE);
                    int distDays = mNextDay - mToday;
                    viewHolder.label.setText(distDays > 1 ? "+" + distDays : mActivity.getString(R.string.tomorrow));
                } else {
                    viewHolder.labelLayout.setVisibility(View.GONE);
                }
            } else {
                viewHolder.labelLayout.setVisibility(View.GONE);
            }
        } else {
            viewHolder.labelLayout.setVisibility(View.GONE);
        }

        // Make date label clickable
        if (viewHolder.labelLayout.getVisibility() == View.VISIBLE) {
            final long begin = birthday.getBegin();
            viewHolder.labelLayout.setOnClickListener(v -> {
                mActivity.setShownTime(begin, true);
                mActivity.changeNavigation(3, true, true, null);
            });
        } else {
            viewHolder.labelLayout.setOnClickListener(null);
        }

        // In action mode, unchecked rows are drawn at half alpha. Otherwise the row background is
        // reset and full alpha is restored, which undoes the dimming on recycled views.
        if (mActionMode != null && !mSelectedBirthdays.contains(birthday.getId())) {
            viewHolder.setAlpha(0.5f);
        } else {
            viewHolder.itemLayout.setBackgroundColor(mBodyBackground);
            viewHolder.setAlpha(1);
        }
        int tileDimension = mActivity.getResources().getDimensionPixelSize(R.dimen.detail_linked_badge_size);
        BirthdayUtil.fillContactBadge(mActivity, viewHolder.badge, birthday, tileDimension, mContactPermissionGranted);

        // The checkbox state comes from mSelectedBirthdays on every bind, not from the recycled
        // view.
        if (actionModeActive()) {
            viewHolder.checkbox.setVisibility(View.VISIBLE);
            viewHolder.checkbox.setChecked(mSelectedBirthdays.contains(birthday.getId()));
        } else {
            viewHolder.checkbox.setVisibility(View.GONE);
        }

        // A secondary-button press is routed to the fragment's long-click handler with no view and
        // id -1. Any other generic motion goes to the view's default handling.
        view.setOnGenericMotionListener((view1, event) -> { // right mouse button press acts as long click
            if (event.getButtonState() == MotionEvent.BUTTON_SECONDARY && event.getAction() == MotionEvent.ACTION_BUTTON_PRESS) {
                mFragment.onItemLongClick(null, position, -1);
                return true;
            }

            return view1.onGenericMotionEvent(event);
        });

        return view;
    }

    /**
     * startSupportActionMode calls onCreateActionMode, which sets mActionMode, so actionModeActive
     * is already true by the next check. After a long click, an open search action mode is
     * finished; otherwise the birthdays are reloaded.
     */
    public void startActionMode(boolean isLongClick) {
        mActivity.startSupportActionMode(this);
        if (isLongClick) {
            if (actionModeActive() && mActivity.isActionModeSearchActive()) {
                mActivity.finishActionModeSearch();
            } else {
                mFragment.loadBirthdays();
            }
        }
    }

    /**
     * The stopped flag makes onDestroyActionMode skip both the database write and the reload or
     * back navigation. That method resets the flag at its end.
     */
    public void stopActionMode() {
        if (actionModeActive()) {
            mActionModeStopped = true;
            mActionMode.finish();
        }
    }

    public boolean actionModeActive() {
        return mActionMode != null;
    }

    /**
     * True only in action mode outside a restore, that is, when a load should supply the ids of
     * visible selected birthdays.
     */
    public boolean actionModeLoadVisibleBirthdayIds() {
        return actionModeActive() && !mRestoreSelection;
    }

    /**
     * A negative nextDay keeps the previous value. Ending the restore here means later loads may
     * replace the selection again.
     */
    public void loadingFinished(int nextDay) {
        if (nextDay > -1) {
            mNextDay = nextDay;
        }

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

    /**
     * invalidate makes the framework call onPrepareActionMode, which enables select all and
     * deselect all only once loading is done.
     */
    public void setLoadingFinished(boolean loadingFinished) {
        mLoadingFinished = loadingFinished;
        if (actionModeActive()) {
            mActionMode.invalidate();
        }
    }

    /**
     * Toggles the id at this position and moves it between the two change lists, so only the last
     * toggle decides whether it is written as trashed or not.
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

        notifyDataSetChanged();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mActionMode = mode;

        mActivity.getMenuInflater().inflate(R.menu.fragment_birthdays_am, menu);
        mode.setTitle("");
        mode.setSubtitle("");

        mActivity.setDrawerLayoutEnabled(false);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        MenuItem select = menu.findItem(R.id.birthdays_am_select_all);
        MenuItem deselect = menu.findItem(R.id.birthdays_am_deselect_all);

        select.setEnabled(mLoadingFinished);
        deselect.setEnabled(mLoadingFinished);

        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int i = item.getItemId();

        if (i == R.id.birthdays_am_select_all) {
            if (mBirthdays != null) {
                for (Birthday birthday : mBirthdays) {
                    String id = birthday.getId();
                    if (!mSelectedBirthdays.contains(id)) {
                        mSelectedBirthdays.add(id);
                        mNewSelectedBirthdays.add(birthday.getId());
                        mNewUnselectedBirthdays.remove(birthday.getId());
                    }
                }
            }
            notifyDataSetChanged();
            return true;
        } else if (i == R.id.birthdays_am_deselect_all) {
            if (mBirthdays != null) {
                for (Birthday birthday : mBirthdays) {
                    String id = birthday.getId();
                    if (mSelectedBirthdays.contains(id)) {
                        mSelectedBirthdays.remove(id);
                        mNewSelectedBirthdays.remove(birthday.getId());
                        mNewUnselectedBirthdays.add(birthday.getId());
                    }
                }
            }
            notifyDataSetChanged();
            return true;
        } else if (i == R.id.birthdays_am_cancel) {
            mActionModeCancelled = true;
            mode.finish();
            return true;
        }

        return false;
    }

    /**
     * Called when an action mode is about to be exited and destroyed.
     *
     * @param mode The current ActionMode being destroyed
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Changes are written only when the mode ends without a cancel or a stop. Unselected ids
        // are marked birthday_trashed 1 and selected ids 0, each through its own batched update.
        if (!mActionModeCancelled && !mActionModeStopped) {
            StringBuilder where = new StringBuilder();
            where.append("birthday_id IN (");
            // Ids go out in batches of at most 900 bound arguments per update. With 1000 ids the
            // first array holds 900; at i == 900 that batch is sent, a new array of the remaining
            // 100 takes the rest, and the check after the loop sends it.
            String[] whereArguments = new String[Math.min(mNewUnselectedBirthdays.size(), 900)];
            int i = 0, sent = 0;
            ContentValues values = new ContentValues();
            values.put("birthday_trashed", 1);

            // Each id adds a "?" placeholder and fills whereArguments[i]. With exactly 900 ids the
            // loop ends with i at 900, and the final check below sends them.
            for (String id : mNewUnselectedBirthdays) {
                if (i == 0) {
                    where.append("?");
                } else if (i == 900) {
                    // start update operation
                    where.append(")");
                    new CalendarQueryHandler(mActivity).startUpdateOperation(new UpdateOperation(new Birthday(), TasksContract.Birthdays.CONTENT_URI, values, where.toString(), whereArguments));

                    // reset and fill in parameters
                    where = new StringBuilder();
                    where.append("birthday_id IN (?");
                    sent += 900;
                    // The next array is sized to what remains, so no unfilled slots are passed as
                    // arguments.
                    whereArguments = new String[Math.min(mNewUnselectedBirthdays.size() - sent, 900)];
                    i = 0;
                } else {
                    where.append(",?");
                }

                whereArguments[i] = id;
                i++;
            }

            // With no ids, i stays 0 and no update is started.
            if (i > 0) {
                // start update operation for rest of elements
                where.append(")");
                new CalendarQueryHandler(mActivity).startUpdateOperation(new UpdateOperation(new Birthday(), TasksContract.Birthdays.CONTENT_URI, values, where.toString(), whereArguments));
            }

            where = new StringBuilder();
            where.append("birthday_id IN (");
            // The same batching, now for ids to mark as not trashed.
            whereArguments = new String[Math.min(mNewSelectedBirthdays.size(), 900)];
            i = 0;
            sent = 0;
            values = new ContentValues();
            values.put("birthday_trashed", 0);

            for (String id : mNewSelectedBirthdays) {
                if (i == 0) {
                    where.append("?");
                } else if (i == 900) {
                    // start update operation
                    where.append(")");
                    new CalendarQueryHandler(mActivity).startUpdateOperation(new UpdateOperation(new Birthday(), TasksContract.Birthdays.CONTENT_URI, values, where.toString(), whereArguments));

                    // reset and fill in parameters
                    where = new StringBuilder();
                    where.append("birthday_id IN (?");
                    sent += 900;
                    whereArguments = new String[Math.min(mNewSelectedBirthdays.size() - sent, 900)];
                    i = 0;
                } else {
                    where.append(",?");
                }

                whereArguments[i] = id;
                i++;
            }

            if (i > 0) {
                // start update operation for rest of elements
                where.append(")");
                new CalendarQueryHandler(mActivity).startUpdateOperation(new UpdateOperation(new Birthday(), TasksContract.Birthdays.CONTENT_URI, values, where.toString(), whereArguments));
            }

            // The change lists are cleared only after a write. After a cancel or a stop they are
            // left as they are here.
            mNewSelectedBirthdays.clear();
            mNewUnselectedBirthdays.clear();
        }

        // The checked set is always emptied, so the next action mode starts with no checked rows.
        mActionModeCancelled = false;
        mActionMode = null;
        mSelectedBirthdays.clear();

        mActivity.setDrawerLayoutEnabled(true);

        // After a normal end, individual-selection mode leaves the screen, and other modes redraw
        // and reload the list.
        if (!mActionModeStopped) {
            if (mFragment.mOnlyIndividualSelection) {
                mActivity.onBackPressed();
            } else {
                notifyDataSetChanged();
                mFragment.loadBirthdays();
            }
        }
        mActionModeStopped = false;
    }

    /**
     * Keeps the selection through the next clearAdapter and addBirthdays calls until
     * loadingFinished ends the restore.
     */
    public void retainSelectedIds() {
        mRestoreSelection = true;
    }

    /**
     * The three keys are written by getSaveInstanceState only when action mode was active.
     * Bundle.getStringArrayList returns null for a missing key, so these lists would be null.
     */
    public void restoreSelectedIds(Bundle savedInstanceState) {
        mRestoreSelection = true;
        mSelectedBirthdays = savedInstanceState.getStringArrayList("selectedBirthdays");
        mNewSelectedBirthdays = savedInstanceState.getStringArrayList("newSelectedBirthdays");
        mNewUnselectedBirthdays = savedInstanceState.getStringArrayList("newUnselectedBirthdays");
    }

    /**
     * The lists are copied into the Bundle, and the actionMode flag records whether the selection
     * keys are present.
     */
    public Bundle getSaveInstanceState() {
        Bundle result = new Bundle();
        result.putBoolean("actionMode", actionModeActive());
        if (actionModeActive()) {
            result.putStringArrayList("selectedBirthdays", new ArrayList<>(mSelectedBirthdays));
            result.putStringArrayList("newSelectedBirthdays", new ArrayList<>(mNewSelectedBirthdays));
            result.putStringArrayList("newUnselectedBirthdays", new ArrayList<>(mNewUnselectedBirthdays));
        }
        return result;
    }

    static class ViewHolder {
        LinearLayout itemLayout;
        ExtendedQuickContactBadge badge;
        TextView name;
        LinearLayout labelLayout;
        TextView label;
        TextView date;
        TextView age;
        TextView description;
        CheckBox checkbox;

        /**
         * Dims or restores each child view individually; the item layout itself is not faded, so
         * its background keeps full opacity.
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
}
