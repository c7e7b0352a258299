/*
 * Shows a month-grid dialog where the user picks a target day, or several days, for a set of
 * events and tasks, and then moves them, copies them, or copies them to many days at once. Picking
 * a day shifts working clones of the items in the grid as a preview, while EventLoader2 keeps
 * loading the surrounding items and calling onLoadComplete. An optional time card edits one shared
 * start and end through mCalendarStart and mCalendarEnd, which the preview and the final save both
 * read. On the positive button, finish() turns each item into content-provider save operations and
 * runs them in one batch through MassiveCalendarOperations.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.content.ContentResolver;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.BaseReminder;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.model.tasks.TaskReminder;
import com.welmerel.bizcal.data.ops.EventLoader2;
import com.welmerel.bizcal.data.ops.MassiveCalendarOperations;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.util.DateTimeUtil;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.LunarDateTimeUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.view.CircularTextView;
import com.welmerel.bizcal.view.IconImageButton;
import com.welmerel.bizcal.view.MonthView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Listens to the month view for loads, month changes and day selections, to the loader for
 * results, and to its own checkbox and buttons; all state lives in fields, so callbacks may arrive
 * in any order after onResume.
 */
public class MoveToDialogFragment extends DialogContentFragment implements CompoundButton.OnCheckedChangeListener,
        MonthView.OnMonthViewChangedListener,
        MonthView.LoadRequestListener,
        MonthView.OnSingleDaySelectionChangedListener,
        MonthView.OnMultiSingleDaysSelectedListener,
        EventLoader2.LoadCompleteListener,
        View.OnClickListener {

    private CheckBox mMoveToOneDayCheckbox;
    private MonthView mMonthViewDatePicker;
    private boolean mBarMode;
    private TextView mTextViewScheduleTimeFrom;
    private TextView mTextViewScheduleTimeFromAmPm;
    private TextView mTextViewScheduleTimeTo;
    private TextView mTextViewScheduleTimeToAmPm;
    private IconImageButton mButtonTimepicker;
    private CircularTextView mCircularTextViewMinus60;
    private CircularTextView mCircularTextViewMinus15;
    private CircularTextView mCircularTextViewMinus5;
    private CircularTextView mCircularTextViewPlus5;
    private CircularTextView mCircularTextViewPlus15;
    private CircularTextView mCircularTextViewPlus60;


    /**
     * The items most recently handed over by the loader; in plain copy mode the move items are
     * appended to it, so the grid draws the copies next to the originals.
     */
    private List mItems;
    /**
     * Midnight timestamps of the chosen days in the default zone; one entry outside multi-copy
     * mode, null when nothing is selected.
     */
    private long[] mSelectedDates;
    private EventLoader2 mEventLoader;

    private boolean mIs24HourMode;
    private boolean mShowTimeSelection;
    /**
     * True when the -/+ buttons and the time picker edit the start time; false when they edit the
     * end time.
     */
    private boolean mStartTimeSelected;
    private int mTextColorPrimary;
    private int mTextColorSecondary;
    private Calendar mCalendarStart;
    private Calendar mCalendarEnd;
    /**
     * When set, a move leaves out finished subtasks whose parent is part of the same move.
     */
    private boolean mDontMoveCheckedSubtasks;

    /**
     * Smallest original start day among the items that are not subtasks of an included parent, or
     * Integer.MAX_VALUE when there is none; items keep their offset from this day when they land
     * on the chosen date.
     */
    private int mLowestDay;
    private String mTitle;

    private boolean mShowLunarDates;

    /**
     * Shows this dialog fragment.
     *
     * @param baseActivity The activity showing the dialog
     * @param listener The fragment to report to
     * @param tag The tag
     * @param eventListener The listener called when the dialog is finished
     * @param itemsToMove The items which should be moved/copied
     * @param copy true if should be copied
     * @param copyMulti true if should be copied to multiple days
     * @param showTimeSelection true if the time selection card should be shown
     * @param dontMoveCheckedSubTasks If checked subtasks should not be moved
     */
    public static void showDialog(BaseActivity baseActivity, Fragment listener, String tag, OnDialogFinishedListener eventListener,
                                  BaseItem[] itemsToMove, boolean copy, boolean copyMulti, boolean showTimeSelection, boolean dontMoveCheckedSubTasks) {
        // Packs the five extra values in the order the constructor reads them back: items, copy,
        // copyMulti, showTimeSelection, dontMoveCheckedSubTasks.
        int cancelButtonRes = R.string.cancel;
        int okButtonRes = R.string.ok;

        showDialog(MoveToDialogFragment.class, baseActivity, listener, tag, cancelButtonRes, okButtonRes, null, null, null, eventListener, itemsToMove, copy, copyMulti, showTimeSelection, dontMoveCheckedSubTasks);
    }

    private boolean mCopy;
    private boolean mCopyMulti;
    /**
     * Carries the original start day from a base item to its multi-day duplicates in
     * updateDatePickerEvent, so it is only meaningful right after a base item was handled.
     */
    private int mDatePickerEventMultiDayOriginalStartDay;
    private BaseItem[] mMoveItems;
    /**
     * One cloned set of the move items per day selected in multi-copy mode, indexed like
     * mSelectedDates.
     */
    private BaseItem[][] mMoveItemsToAdditionalDays;
    /**
     * Multi-copy view list, rebuilt on each load from the loaded items plus every per-day clone
     * set; onLoadRequest sets it to null until the next result.
     */
    private List mLoadedItems;
    /**
     * Ids of tasks with subtasks taking part in the operation; finishItem also adds the new random
     * ids it gives to copied parents.
     */
    private ArrayList mParentTasksIds;

    //constructors
    public MoveToDialogFragment() {
    }

    /**
     * Reads the five extra arguments only when exactly five are given, replacing each item with
     * its cloneSimple() result, so every later edit goes to these instances rather than to the
     * caller's array.
     */
    public MoveToDialogFragment(int cancelButtonRes, int okButtonRes, Fragment listener, OnPositiveButtonClickedListener positiveListener, OnNegativeButtonClickedListener negativeListener, OnCancelledListener cancelledListener, OnDialogFinishedListener eventListener, Object... arguments) {
        super(cancelButtonRes, okButtonRes, listener, positiveListener, negativeListener, cancelledListener, eventListener);

        if (arguments != null && arguments.length == 5) {
            BaseItem[] itemsToMove = (BaseItem[]) arguments[0];
            mMoveItems = new BaseItem[itemsToMove.length];
            for (int i = 0; i < itemsToMove.length; i++) {
                mMoveItems[i] = itemsToMove[i].cloneSimple();
            }
            mCopy = (boolean) arguments[1];
            mCopyMulti = (boolean) arguments[2];
            mShowTimeSelection = (boolean) arguments[3];
            mDontMoveCheckedSubtasks = (boolean) arguments[4];
        }

        // With time selection off or a single item there is nothing left to decide.
        if (!mShowTimeSelection || mMoveItems.length <= 1) {
            return;
        }

        // Multiple tasks and/or subtasks present
        for (BaseItem item : mMoveItems) {
            // One dated subtask among several items switches the time card off; Long.MAX_VALUE as
            // dtstart marks an item without dates.
            if (item instanceof Task && !TextUtils.isEmpty(((Task) item).getParentTaskId()) && item.getDtstart() != Long.MAX_VALUE) {
                mShowTimeSelection = false;
                return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore the item to move member from bundle on orientation change
        if (savedInstanceState != null) {
            // On recreation the items and flags come back from the keys written in
            // onSaveInstanceState, replacing what the default constructor left unset.
            ArrayList<BaseItem> items = savedInstanceState.getParcelableArrayList("key.extra.move.items");
            mMoveItems = items.toArray(new BaseItem[0]);
            mCopy = savedInstanceState.getBoolean("key.extra.copy");
            mCopyMulti = savedInstanceState.getBoolean("key.extra.copy.multi");
            mShowTimeSelection = savedInstanceState.getBoolean("key.extra.show.time.selection");
            mDontMoveCheckedSubtasks = savedInstanceState.getBoolean("key.extra.dont.move.checked.subtasks");
        }

        // Every item is flagged as a copy so resetAllMoveEvents can tell the loaded originals,
        // which lack the flag, from these working instances.
        mParentTasksIds = new ArrayList<>();
        for (BaseItem item : mMoveItems) {
            item.setEventCopy(true);
            if (item instanceof Event) {
                ((Event) item).setEventCancelled(false);
            } else if (item instanceof Task && ((Task) item).isHasSubTasks()) {
                mParentTasksIds.add(item.getId());
            }
        }

        // The lowest day has to be known before getContentView decides whether the single-day
        // checkbox is offered.
        computeLowestDay();
        mEventLoader = EventLoader2.getInstance(mActivity.getApplicationContext());
        mIs24HourMode = DateFormat.is24HourFormat(mActivity);

        TypedValue typedValue = new TypedValue();
        mActivity.getTheme().resolveAttribute(R.attr.content_dialog_title, typedValue, true);
        mTextColorPrimary = ContextCompat.getColor(mActivity, typedValue.resourceId);
        mActivity.getTheme().resolveAttribute(R.attr.content_dialog_subtitle, typedValue, true);
        mTextColorSecondary = ContextCompat.getColor(mActivity, typedValue.resourceId);
        mBarMode = SettingsHelper.Month.getDatePickerBarMode(mActivity);
        mShowLunarDates = LunarDateTimeUtil.showLunarCalendar(mActivity);
    }

    @Override
    protected boolean showFullscreenInLandscapeOnPhones() {
        return true;
    }

    @Override
    protected View getContentView(Bundle savedInstanceState) {
        View view = inflateThemedView(mActivity, R.layout.dialog_moveto);

        LinearLayout moveToOneDayLayout = (LinearLayout) view.findViewById(R.id.dialog_onedaylayout);
        mMoveToOneDayCheckbox = (CheckBox) view.findViewById(R.id.dialog_onedaycheckbox);

        TextView moveToOneDayTextView = (TextView) view.findViewById(R.id.dialog_move_copy_to_one_day_textview);
        moveToOneDayTextView.setText(mCopy ? mActivity.getString(R.string.copy_to_singleday) : mActivity.getString(R.string.move_to_singleday));
        mMoveToOneDayCheckbox.setOnCheckedChangeListener(this);

        mMonthViewDatePicker = (MonthView) view.findViewById(R.id.dialog_datepicker);
        MonthView.addWeekdaysToHeaderLayout(mActivity, LayoutInflater.from(mActivity), (LinearLayout) view.findViewById(R.id.dialog_move_to_month_header_weekdays), true);

        /* Schedule time */
        LinearLayout scheduleTimeLayout = (LinearLayout) view.findViewById(R.id.dialog_datepicker_schedule_time_layout);
        mTextViewScheduleTimeFrom = (TextView) view.findViewById(R.id.dialog_datepicker_schedule_time_from);
        mTextViewScheduleTimeFromAmPm = view.findViewById(R.id.dialog_datepicker_schedule_time_from_ampm);
        LinearLayout scheduleTimeToLayout = (LinearLayout) view.findViewById(R.id.dialog_datepicker_schedule_time_to_layout);
        mTextViewScheduleTimeTo = (TextView) view.findViewById(R.id.dialog_datepicker_schedule_time_to);
        mTextViewScheduleTimeToAmPm = view.findViewById(R.id.dialog_datepicker_schedule_time_to_ampm);
        mButtonTimepicker = (IconImageButton) view.findViewById(R.id.dialog_datepicker_schedule_timepicker);
        mButtonTimepicker.setOnClickListener(this);

        // The time card shows the first item's times; with several dated items the constructor
        // already hid it when a subtask was involved.
        if (!mShowTimeSelection) {
            scheduleTimeLayout.setVisibility(View.GONE);
        } else {
            BaseItem item = mMoveItems[0];
            // Both calendars use the first item's time zone, so the hour and minute shown are that
            // item's local time.
            mCalendarStart = Calendar.getInstance(TimeZone.getTimeZone(item.getTimeZone()));
            mCalendarEnd = Calendar.getInstance(TimeZone.getTimeZone(item.getTimeZone()));

            mCalendarStart.setTimeInMillis(item.getMultiDayOriginalBegin());
            if (mIs24HourMode) {
                mTextViewScheduleTimeFromAmPm.setVisibility(View.GONE);
            } else {
                mTextViewScheduleTimeFromAmPm.setVisibility(View.VISIBLE);
                mTextViewScheduleTimeFromAmPm.setTextColor(mTextColorPrimary);
            }

            mTextViewScheduleTimeFrom.setTextColor(mTextColorPrimary);
            mTextViewScheduleTimeFrom.setClickable(false);
            mTextViewScheduleTimeFrom.setOnClickListener(this);

            mCalendarEnd.setTimeInMillis(item.getEnd());
            if (mIs24HourMode) {
                mTextViewScheduleTimeToAmPm.setVisibility(View.GONE);
            } else {
                mTextViewScheduleTimeToAmPm.setVisibility(View.VISIBLE);
                mTextViewScheduleTimeToAmPm.setTextColor(mTextColorSecondary);
            }

            // Tasks are given only a start time here, so the end row is hidden.
            if (item instanceof Task) {
                scheduleTimeToLayout.setVisibility(View.GONE);
            }

            //Calculate values and update TextViews
            mStartTimeSelected = true;
            // Marks the start date in the grid; onPositiveButtonClicked accepts an active day as a
            // target even when no day was tapped.
            mMonthViewDatePicker.setJulianActiveDay(SharedDateTimeUtil.getJulianDay(mCalendarStart));
            updateTimes();
        }
        mTextViewScheduleTimeTo.setTextColor(mTextColorSecondary);
        mTextViewScheduleTimeTo.setClickable(true);
        mTextViewScheduleTimeTo.setOnClickListener(this);

        mCircularTextViewMinus60 = (CircularTextView) view.findViewById(R.id.dialog_datepicker_schedule_time_minus_60);
        mCircularTextViewMinus15 = (CircularTextView) view.findViewById(R.id.dialog_datepicker_schedule_time_minus_15);
        mCircularTextViewMinus5 = (CircularTextView) view.findViewById(R.id.dialog_datepicker_schedule_time_minus_5);
        mCircularTextViewPlus5 = (CircularTextView) view.findViewById(R.id.dialog_datepicker_schedule_time_plus_5);
        mCircularTextViewPlus15 = (CircularTextView) view.findViewById(R.id.dialog_datepicker_schedule_time_plus_15);
        mCircularTextViewPlus60 = (CircularTextView) view.findViewById(R.id.dialog_datepicker_schedule_time_plus_60);

        mCircularTextViewMinus60.setText("-" + Util.getLanguageSpecificDigit(60));
        mCircularTextViewMinus15.setText("-" + Util.getLanguageSpecificDigit(15));
        mCircularTextViewMinus5.setText("-" + Util.getLanguageSpecificDigit(5));
        mCircularTextViewPlus5.setText("+" + Util.getLanguageSpecificDigit(5));
        mCircularTextViewPlus15.setText("+" + Util.getLanguageSpecificDigit(15));
        mCircularTextViewPlus60.setText("+" + Util.getLanguageSpecificDigit(60));

        mCircularTextViewMinus60.setOnClickListener(this);
        mCircularTextViewMinus15.setOnClickListener(this);
        mCircularTextViewMinus5.setOnClickListener(this);
        mCircularTextViewPlus5.setOnClickListener(this);
        mCircularTextViewPlus15.setOnClickListener(this);
        mCircularTextViewPlus60.setOnClickListener(this);

        // The delayed bounce on the start field hints that it is the time being edited first.
        animateViewClick(mTextViewScheduleTimeFrom, 500);

        Calendar today = Calendar.getInstance();
        // The grid opens on the first item's month, or on the current month when that item has no
        // date.
        if (mMoveItems.length > 0) {
            long dateMillis = mMoveItems[0].getBegin();
            if (dateMillis != Long.MAX_VALUE)
                today.setTimeInMillis(dateMillis);

            // For copies the attendees and attachments are read once per base event, so the saved
            // copy carries them; multi-day duplicates share the base event and are skipped.
            if (mCopy || mCopyMulti) {
                ContentResolver contentResolver = mActivity.getContentResolver();
                for (BaseItem item : mMoveItems) {
                    // Only set the attendees and attachments for the base event
                    if (item instanceof Event && !item.isMultiDayDuplicate()) {
                        ((Event) item).getAttendees(contentResolver);
                        EventUtil.removeUnnecessaryExchangeAttendee(item);
                        ((Event) item).getAttachments(mActivity);
                    }
                }
            }
            // Multi-copy mode hands the items over with the multi-copy flag, while the other modes
            // pass mCopy so the grid knows whether originals stay in place.
            if (mCopyMulti) {
                mMonthViewDatePicker.setMoveEventsMultiCopy(mMoveItems, true);
            } else {
                mMonthViewDatePicker.setMoveEvents(mMoveItems, mCopy);
            }

            // Only offer moving/copying to a single day if the items start on different days
            boolean differentStartDays = false;
            for (BaseItem item : mMoveItems) {
                if (item.getMultiDayOriginalStartDay() != mLowestDay && !(item instanceof Task && !TextUtils.isEmpty(((Task) item).getParentTaskId()))) {
                    differentStartDays = true;
                    break;
                }
            }
            if (!differentStartDays || mCopyMulti) {
                moveToOneDayLayout.setVisibility(View.GONE);
            }
        }

        // The last listener is passed only in multi-copy mode, so onMultiSingleDaysSelected is
        // only called there.
        mMonthViewDatePicker.init(today.getTimeInMillis(), mBarMode, 6, this, this, null, this, null, mCopyMulti ? this : null);
        mTitle = SharedDateTimeUtil.formatMonthYear(mActivity, today);
        if (mShowLunarDates) {
            // With lunar dates on, the title gets the lunar month and year after a separator, as
            // onMonthChanged also does.
            android.icu.util.Calendar icuCalendar = android.icu.util.Calendar.getInstance(LunarDateTimeUtil.getULocale(mActivity));
            icuCalendar.setTimeInMillis(today.getTimeInMillis());
            mTitle += " | " + LunarDateTimeUtil.formatMonthYear(mActivity, icuCalendar);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is registered before the first load so its result reaches onLoadComplete;
        // onPause removes it, so results arriving while paused are dropped.
        mEventLoader.addLoadCompleteListener(this);
        mMonthViewDatePicker.initialLoad();
    }

    @Override
    public void onPause() {
        super.onPause();

        mEventLoader.removeLoadCompleteListener(this);
    }

    @Override
    protected void handleListenersOrientationChange(String identifier) {
        // A method reference does not survive recreation, so the finished listener is rebuilt from
        // the dialog tag, and only when the host is MainActivity.
        switch (identifier) {
            case "TAG:move.to.dialog.fragment.move.events.to":
                if (mActivity instanceof MainActivity) {
                    setDialogFinishedListener(((MainActivity) mActivity)::moveEvents);
                }
                break;
            case "TAG:move.to.dialog.fragment.copy.events":
                if (mActivity instanceof MainActivity) {
                    setDialogFinishedListener(((MainActivity) mActivity)::copyEvents);
                }
                break;
            case "TAG:move.to.dialog.fragment.copy.events.to.multiple.days":
                if (mActivity instanceof MainActivity) {
                    setDialogFinishedListener(((MainActivity) mActivity)::copyEventsMultiple);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null item array is stored as a null list under the same key onCreate reads.
        ArrayList<BaseItem> items = null;
        if (mMoveItems != null) {
            items = new ArrayList<>(Arrays.asList(mMoveItems));
        }
        outState.putParcelableArrayList("key.extra.move.items", items);
        outState.putBoolean("key.extra.copy", mCopy);
        outState.putBoolean("key.extra.copy.multi", mCopyMulti);
        outState.putBoolean("key.extra.dont.move.checked.subtasks", mDontMoveCheckedSubtasks);
        outState.putBoolean("key.extra.show.time.selection", mShowTimeSelection);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getTitle() {
        return mTitle;
    }

    @Override
    protected int getActionIconDrawable() {
        // The icon shows the mode a tap switches to, not the current one.
        return (mBarMode ? R.drawable.ic_text_24dp : R.drawable.ic_bars_24dp);
    }

    @Override
    protected String getActionIconToolTip() {
        return mActivity.getString(mBarMode ? R.string.show_text : R.string.show_bars);
    }

    @Override
    public void onActionIconClicked() {
        // The new mode is saved in the settings, so the next dialog opens with it.
        mBarMode = !mBarMode;
        SettingsHelper.Month.setDatePickerBarMode(mActivity, mBarMode);
        mMonthViewDatePicker.setBarMode(mBarMode);
        refreshActionIcon();
    }

    @Override
    protected int getActionIcon2Drawable() {
        return R.drawable.ic_event_24dp;
    }

    @Override
    protected String getActionIcon2ToolTip() {
        return mActivity.getString(R.string.today);
    }

    @Override
    public void onActionIcon2Clicked() {
        mMonthViewDatePicker.scrollToDate(Calendar.getInstance().getTimeInMillis());
    }

    @Override
    public void onClick(View v) {
        // Tapping From or To selects which time the other controls edit; the selected field turns
        // primary and stops taking clicks until the other one is tapped.
        if (v == mTextViewScheduleTimeFrom) {
            animateViewClick(mTextViewScheduleTimeFrom, 0);
            mTextViewScheduleTimeFrom.setTextColor(mTextColorPrimary);
            mTextViewScheduleTimeFrom.setClickable(false);
            mTextViewScheduleTimeTo.setTextColor(mTextColorSecondary);
            mTextViewScheduleTimeTo.setClickable(true);

            if (!mIs24HourMode) {
                mTextViewScheduleTimeFromAmPm.setTextColor(mTextColorPrimary);
                mTextViewScheduleTimeToAmPm.setTextColor(mTextColorSecondary);
            }

            mStartTimeSelected = true;
        } else if (v == mTextViewScheduleTimeTo) {
            animateViewClick(mTextViewScheduleTimeTo, 0);
            mTextViewScheduleTimeFrom.setTextColor(mTextColorSecondary);
            mTextViewScheduleTimeFrom.setClickable(true);
            mTextViewScheduleTimeTo.setTextColor(mTextColorPrimary);
            mTextViewScheduleTimeTo.setClickable(false);

            if (!mIs24HourMode) {
                mTextViewScheduleTimeFromAmPm.setTextColor(mTextColorSecondary);
                mTextViewScheduleTimeToAmPm.setTextColor(mTextColorPrimary);
            }

            mStartTimeSelected = false;
        } else if (v == mButtonTimepicker) {
            // The picker opens on the selected calendar's hour and minute, and its result comes
            // back through updateCalendarTimes.
            int hour = (mStartTimeSelected ? mCalendarStart : mCalendarEnd).get(Calendar.HOUR_OF_DAY);
            int minute = (mStartTimeSelected ? mCalendarStart : mCalendarEnd).get(Calendar.MINUTE);
            TimePickerDialogFragment.showDialog(mActivity, this, "TAG:dialog.fragment.move.to", this::updateCalendarTimes, mActivity.getString(mStartTimeSelected ? R.string.editevent_from : R.string.editevent_to), hour, minute, false, true);
        } else if (v == mCircularTextViewMinus60) {
            animateViewClick(mCircularTextViewMinus60, 0);
            // Each round button adds its signed minute count through addTimeToEvent.
            addTimeToEvent(-60);
        } else if (v == mCircularTextViewMinus15) {
            animateViewClick(mCircularTextViewMinus15, 0);
            addTimeToEvent(-15);
        } else if (v == mCircularTextViewMinus5) {
            animateViewClick(mCircularTextViewMinus5, 0);
            addTimeToEvent(-5);
        } else if (v == mCircularTextViewPlus5) {
            animateViewClick(mCircularTextViewPlus5, 0);
            addTimeToEvent(5);
        } else if (v == mCircularTextViewPlus15) {
            animateViewClick(mCircularTextViewPlus15, 0);
            addTimeToEvent(15);
        } else if (v == mCircularTextViewPlus60) {
            animateViewClick(mCircularTextViewPlus60, 0);
            addTimeToEvent(60);
        }
    }

    // Only for single select
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //When there is no date preselected, do not update
        if (mSelectedDates != null && mSelectedDates.length > 0) {
            //Check for copy, otherwise reset needs to be done
            if (mCopy) {
                // In copy mode the copies go back to their loaded positions first, so the checkbox
                // change is applied from the original days.
                resetAllMoveEvents();
            }

            // Re-applies the current date choice, so checking or unchecking the box moves the
            // preview at once.
            onDateSelected(mSelectedDates[0], mMoveItems);
        }
    }

    @Override
    public void onLoadComplete(List items, HashMap colors, boolean multiDayView, String viewType, ArrayList weekNumbers, int count, int screenIndex) {
        // Stores the fresh list and day colours; every branch below ends by giving the grid the
        // list it has to draw.
        mItems = items;

        mMonthViewDatePicker.setColorizedDays(colors);

        if (mCopy) {
            if (mMoveItems != null && mMoveItems.length > 0) {
                // The copies are appended to the loaded list, so they are laid out and drawn
                // together with the originals.
                mItems.addAll(Arrays.asList(mMoveItems));
            }

            EventUtil.sortEvents(mItems);
            EventUtil.computePositions(mItems, 0, false, true);

            // A new load brings new item instances, so a chosen date has to be applied again.
            if (mSelectedDates != null) {
                onDatesSelected();
            }

            mMonthViewDatePicker.setEvents(mItems);
        } else if (mCopyMulti) {
            // A new list is built on each call, so calling this again with the same mItems never
            // stacks earlier clones.
            mLoadedItems = new ArrayList<>();
            mLoadedItems.addAll(mItems);

            // Clone sets join only while days are selected; onMultiSingleDaysSelected clears both
            // fields when the selection empties.
            if (mSelectedDates != null && mMoveItemsToAdditionalDays != null && mMoveItemsToAdditionalDays.length > 0) {
                for (BaseItem[] moveItemsToAdditionalDays : mMoveItemsToAdditionalDays) {
                    mLoadedItems.addAll(Arrays.asList(moveItemsToAdditionalDays));
                }
            }

            EventUtil.sortEvents(mLoadedItems);
            EventUtil.computePositions(mLoadedItems, 0, false, true);
            mMonthViewDatePicker.setEvents(mLoadedItems);
        } else {
            mMonthViewDatePicker.setEvents(mItems);
        }
    }

    @Override
    public void onFirstWeekChanged(int firstWeek, boolean bookmarkEventsOnly) {
    }

    @Override
    public void onMonthChanged(Calendar firstVisibleDay) {
        mTitle = SharedDateTimeUtil.formatMonthYear(mActivity, firstVisibleDay);
        if (mShowLunarDates) {
            android.icu.util.Calendar icuCalendar = android.icu.util.Calendar.getInstance(LunarDateTimeUtil.getULocale(mActivity));
            icuCalendar.setTimeInMillis(firstVisibleDay.getTimeInMillis());
            mTitle += " | " + LunarDateTimeUtil.formatMonthYear(mActivity, icuCalendar);
        }

        setTitle(mTitle);
    }

    @Override
    public void onMouseOrKeyboardScrollInitiated() {
        //not needed
    }

    @Override
    public void onLoadRequest(int startDay, int endDay, int screenDayStart, int screenDayEnd) {
        if (mEventLoader != null) {
            // Clearing the multi-copy list marks it stale until onLoadComplete rebuilds it.
            mLoadedItems = null;
            mEventLoader.loadEvents(startDay, endDay, screenDayStart, screenDayEnd, null, null, false);
        }
    }

    @Override
    public void onSingleDaySelectionChanged(long selectedDateUtc, boolean selected, int julianDay, Rect rect) {
        // In multi-copy mode single-day events are ignored; selections there come through
        // onMultiSingleDaysSelected.
        if (!mCopyMulti) {
            if (selected) {
                mSelectedDates = new long[1];
                mSelectedDates[0] = selectedDateUtc;

                onDateSelected(selectedDateUtc, mMoveItems);
            } else {
                mSelectedDates = null;
                resetAllMoveEvents();
            }
        }
    }

    @Override
    public void onMultiSingleDaysSelected(List selectedDaysList) {
        if (mCopyMulti) {
            if (selectedDaysList != null && selectedDaysList.size() > 0) {
                // The list holds Julian day numbers; each is turned into a midnight timestamp and
                // gets a fresh clone set.
                mSelectedDates = new long[selectedDaysList.size()];
                mMoveItemsToAdditionalDays = new BaseItem[selectedDaysList.size()][];
                Calendar baseDate = SharedDateTimeUtil.setToMidnight(Calendar.getInstance());
                for (int i = 0; i < mSelectedDates.length; i++) {
                    // baseDate is reused, so each step adds the gap from the previous day: from
                    // today 2460000, days 2460003 and 2460001 add +3 and then -2.
                    baseDate.add(Calendar.DAY_OF_YEAR, ((int) selectedDaysList.get(i)) - SharedDateTimeUtil.getJulianDay(baseDate));
                    mSelectedDates[i] = baseDate.getTimeInMillis();

                    mMoveItemsToAdditionalDays[i] = new BaseItem[mMoveItems.length];
                    for (int j = 0; j < mMoveItems.length; j++) {
                        // Fresh clones are made on every selection change, so offsets from an
                        // earlier selection never carry over.
                        mMoveItemsToAdditionalDays[i][j] = mMoveItems[j].cloneItem(mActivity, true, true, true);
                    }
                }
                // Rebuilding the view list first makes mLoadedItems hold the new clone sets before
                // onDatesSelected shifts them.
                onLoadComplete(mItems, null, false, null, null, 0, 0);
                onDatesSelected();
            } else {
                // An empty selection clears the clone sets and redraws only the loaded items.
                mSelectedDates = null;
                mMoveItemsToAdditionalDays = null;
                resetAllMoveEvents();
                onLoadComplete(mItems, null, false, null, null, 0, 0);
            }
        }
    }

    /**
     * Computes mLowestDay; subtasks whose parent is in the set are left out so they follow their
     * parent. Example: parent on day 100, its subtask on 98 and a separate item on 101 give 100.
     */
    private void computeLowestDay() {
        int itemStartDay;
        ArrayList<String> idsOfParents = new ArrayList<>();

        for (BaseItem item : mMoveItems) {
            if (item instanceof Task && ((Task) item).isHasSubTasks()) {
                idsOfParents.add(item.getId());
            }
        }

        // Integer.MAX_VALUE stays when there are no items or all are subtasks, and callers then
        // skip the offset step.
        mLowestDay = Integer.MAX_VALUE;

        if (mMoveItems != null && mMoveItems.length > 0) {
            for (BaseItem item : mMoveItems) {
                if (!(item instanceof Task) || TextUtils.isEmpty(((Task) item).getParentTaskId()) || !idsOfParents.contains(((Task) item).getParentTaskId())) {
                    itemStartDay = item.getMultiDayOriginalStartDay();

                    mLowestDay = Math.min(itemStartDay, mLowestDay);
                }
            }
        }
    }

    private void updateTimes() {
        //Update TextView data
        mTextViewScheduleTimeFrom.setText(DateTimeUtil.getTimeAsTextWithoutAMPM(mIs24HourMode, mCalendarStart));
        mTextViewScheduleTimeTo.setText(DateTimeUtil.getTimeAsTextWithoutAMPM(mIs24HourMode, mCalendarEnd));

        //Handle AMPM if needed
        if (!mIs24HourMode) {
            // In 12-hour mode the marker comes from the 24-hour field: 12 and later is PM, so
            // 12:30 reads PM and 0:30 reads AM.
            mTextViewScheduleTimeFromAmPm.setText(mCalendarStart.get(Calendar.HOUR_OF_DAY) >= 12 ? R.string.pm : R.string.am);
            mTextViewScheduleTimeToAmPm.setText(mCalendarEnd.get(Calendar.HOUR_OF_DAY) >= 12 ? R.string.pm : R.string.am);
        }
    }

    private void updateDatePickerEvent(boolean changeStartTime, int timeDiff) {
        // Before the first load there is no grid list to edit.
        if (mItems == null)
            return;

        // Copies are the move items themselves, all present in mItems; a move edits the loaded
        // entries sharing the first item's id, multi-day duplicates included.
        if (mCopy) {
            for (BaseItem baseItem : mMoveItems) {
                updateDatePickerEvent(baseItem, changeStartTime, timeDiff);
            }
        } else {
            for (BaseItem baseItem : (List<BaseItem>) mItems) {
                if (baseItem.getId().equals(mMoveItems[0].getId()))
                    updateDatePickerEvent(baseItem, changeStartTime, timeDiff);
            }
        }
        // Changed times can change the order and overlap, so positions are recomputed before
        // redrawing.
        EventUtil.sortEvents(mItems);
        EventUtil.computePositions(mItems, 0, false, true);

        mMonthViewDatePicker.invalidate();
    }

    /**
     * Writes the time card's start and end into one preview item and shifts its day fields when
     * the change crossed midnight.
     */
    private void updateDatePickerEvent(BaseItem baseItem, boolean changeStartTime, int timeDiff) {
        if (!baseItem.isMultiDayDuplicate()) {
            baseItem.setBegin(mCalendarStart.getTimeInMillis());
            baseItem.setMultiDayOriginalBegin(mCalendarStart.getTimeInMillis());
            baseItem.setEnd(mCalendarEnd.getTimeInMillis());

            int startMinuteSinceMidnight = mCalendarStart.get(Calendar.HOUR_OF_DAY) * 60 + mCalendarStart.get(Calendar.MINUTE);
            int endMinuteSinceMidnight = mCalendarEnd.get(Calendar.HOUR_OF_DAY) * 60 + mCalendarEnd.get(Calendar.MINUTE);
            baseItem.setStartMinute(startMinuteSinceMidnight);
            baseItem.setEndMinute(endMinuteSinceMidnight);
            // A positive step that lands before its own size in minutes after midnight has wrapped
            // forward: 23:30 plus 60 gives 00:30, minute 30 < 60, so the start day grows by one.
            if (changeStartTime && startMinuteSinceMidnight < timeDiff) {
                baseItem.setStartDay(baseItem.getStartDay() + 1);
                baseItem.setMultiDayOriginalStartDay(baseItem.getMultiDayOriginalStartDay() + 1);
                mMonthViewDatePicker.setJulianActiveDay(SharedDateTimeUtil.getJulianDay(mCalendarStart));
            } else if (changeStartTime && startMinuteSinceMidnight >= timeDiff + 1440) {
                baseItem.setStartDay(baseItem.getStartDay() - 1);
                baseItem.setMultiDayOriginalStartDay(baseItem.getMultiDayOriginalStartDay() - 1);
                mMonthViewDatePicker.setJulianActiveDay(SharedDateTimeUtil.getJulianDay(mCalendarStart));
            }
            // The end day follows the same two rules; with a step of 0, as from the time picker,
            // neither can match.
            if (endMinuteSinceMidnight < timeDiff) {
                baseItem.setEndDay(baseItem.getEndDay() + 1);
            }
            if (endMinuteSinceMidnight >= timeDiff + 1440) {
                baseItem.setEndDay(baseItem.getEndDay() - 1);
            }

            // Saved for the duplicates that follow; a duplicate visited before its base item takes
            // the value from the previous base item.
            mDatePickerEventMultiDayOriginalStartDay = baseItem.getMultiDayOriginalStartDay();
        } else {
            // Duplicates take the start from the base item and their end and end day straight from
            // the end calendar.
            baseItem.setMultiDayOriginalBegin(mCalendarStart.getTimeInMillis());
            baseItem.setMultiDayOriginalStartDay(mDatePickerEventMultiDayOriginalStartDay);
            baseItem.setEnd(mCalendarEnd.getTimeInMillis());
            baseItem.setEndMinute(mCalendarEnd.get(Calendar.HOUR_OF_DAY) * 60 + mCalendarEnd.get(Calendar.MINUTE));
            baseItem.setEndDay(SharedDateTimeUtil.getJulianDay(mCalendarEnd));

            // Start day is for multi day duplicates irrelevant but needs to be set to something otherwise calculation below already fails
            if (baseItem.getMultiDayOriginalStartDay() >= baseItem.getStartDay() || baseItem.getMultiDayOriginalStartDay() < (baseItem.getStartDay() - 1) || baseItem.getEndDay() < baseItem.getStartDay()) {
                // The start day is kept only when the original start day is exactly one before it
                // and the end day is not earlier; otherwise it is set to Integer.MAX_VALUE.
                baseItem.setStartDay(Integer.MAX_VALUE);
            }
        }
    }

    private void onDatesSelected() {
        //When there is no date preselected, do not update
        if (mSelectedDates != null && mSelectedDates.length > 0) {
            // Each selected day is paired by index with its own clone set, both built with the
            // same length in onMultiSingleDaysSelected.
            if (mCopyMulti) {
                for (int i = 0; i < mSelectedDates.length; i++) {
                    onDateSelected(mSelectedDates[i], mMoveItemsToAdditionalDays[i]);
                }

                EventUtil.sortEvents(mLoadedItems);
                EventUtil.computePositions(mLoadedItems, 0, false, true);

                mMonthViewDatePicker.invalidate();

                return;
            }

            // Outside multi-copy mode only the first selected date matters, since single selection
            // stores one entry.
            onDateSelected(mSelectedDates[0], mMoveItems);
        }

        EventUtil.sortEvents(mLoadedItems);
        EventUtil.computePositions(mLoadedItems, 0, false, true);

        mMonthViewDatePicker.invalidate();
    }

    /**
     * Shifts the preview items to the chosen date; copies edit the given items in place, moves
     * edit the matching entries of the loaded list.
     */
    private void onDateSelected(long dateUtc, BaseItem[] itemsToCopyOrMove) {
        Calendar calendar = Calendar.getInstance();
        TimeZone defaultTimezone = calendar.getTimeZone();

        //Adjust given date and original event date
        if (mCopy || mCopyMulti) {
            for (BaseItem item : itemsToCopyOrMove) {
                calendar.setTimeZone(defaultTimezone);
                calendar.setTimeInMillis(dateUtc);

                // The target starts as midnight of the selected day in the default zone, set again
                // for each item because the previous one may have left the calendar in UTC or at
                // another time.
                SharedDateTimeUtil.setToMidnight(calendar);

                // Unless one day is forced, the item keeps its gap from the lowest day: lowest day
                // 100, item on 102 and target day 200 place it on 202.
                if (!mMoveToOneDayCheckbox.isChecked() && mLowestDay != Integer.MAX_VALUE) {
                    calendar.add(Calendar.DAY_OF_YEAR, item.getMultiDayOriginalStartDay() - mLowestDay);
                }

                // The shift is measured from the item's current day: 202 minus 102 gives 100 days,
                // added to begin, original begin and end alike.
                int dayDifference = SharedDateTimeUtil.getJulianDay(calendar) - item.getMultiDayOriginalStartDay();

                // Adding days in UTC moves all-day items by whole 24-hour days, so a
                // daylight-saving change in the default zone cannot move them off midnight.
                if (item.isAllDay()) {
                    calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                }

                calendar.setTimeInMillis(item.getBegin());
                calendar.add(Calendar.DAY_OF_YEAR, dayDifference);
                item.setBegin(calendar.getTimeInMillis());
                item.setStartDay(item.getStartDay() + dayDifference);

                calendar.setTimeInMillis(item.getMultiDayOriginalBegin());
                calendar.add(Calendar.DAY_OF_YEAR, dayDifference);
                item.setMultiDayOriginalBegin(calendar.getTimeInMillis());
                item.setMultiDayOriginalStartDay(item.getMultiDayOriginalStartDay() + dayDifference);

                calendar.setTimeInMillis(item.getEnd());
                calendar.add(Calendar.DAY_OF_YEAR, dayDifference);
                item.setEnd(calendar.getTimeInMillis());
                item.setEndDay(item.getEndDay() + dayDifference);

                // The time card follows the base item; duplicates and subtasks of an included
                // parent would overwrite it.
                if (mShowTimeSelection && !item.isMultiDayDuplicate() && !isSubTaskOfIncludedParent(item)) {
                    mCalendarStart.setTimeInMillis(item.getMultiDayOriginalBegin());
                    mCalendarEnd.setTimeInMillis(item.getEnd());
                }
            }
            // Copies now sit on new days, so the lowest day is taken again from their shifted
            // positions.
            computeLowestDay();
        } else {
            for (BaseItem itemToCopyOrMove : itemsToCopyOrMove) {
                // Items without dates have no place in the grid and are only given one in
                // finishItem.
                if (itemToCopyOrMove.getDtstart() == Long.MAX_VALUE) {
                    continue;
                }

                // Finished subtasks of a parent in the same move stay where they are when the
                // option is set.
                if (mDontMoveCheckedSubtasks
                        && itemToCopyOrMove instanceof Task) {
                    Task task = (Task) itemToCopyOrMove;

                    if (!TextUtils.isEmpty(task.getParentTaskId())
                            && task.isStatus()
                            && mParentTasksIds.contains(task.getParentTaskId())) {
                        continue;
                    }
                }

                // The move items are never edited here, so each offset is taken from their
                // original start day while each displayed entry, duplicates included, is shifted
                // from its own current day.
                for (BaseItem displayedItem : (List<BaseItem>) mItems) {
                    if (displayedItem.getId().equals(itemToCopyOrMove.getId())) {
                        calendar.setTimeZone(defaultTimezone);
                        calendar.setTimeInMillis(dateUtc);

                        SharedDateTimeUtil.setToMidnight(calendar);

                        if (!mMoveToOneDayCheckbox.isChecked() && mLowestDay != Integer.MAX_VALUE) {
                            calendar.add(Calendar.DAY_OF_YEAR, itemToCopyOrMove.getMultiDayOriginalStartDay() - mLowestDay);
                        }

                        int dayDifference = SharedDateTimeUtil.getJulianDay(calendar) - displayedItem.getMultiDayOriginalStartDay();

                        if (itemToCopyOrMove.isAllDay()) {
                            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                        }

                        calendar.setTimeInMillis(displayedItem.getBegin());
                        calendar.add(Calendar.DAY_OF_YEAR, dayDifference);
                        displayedItem.setBegin(calendar.getTimeInMillis());
                        displayedItem.setStartDay(displayedItem.getStartDay() + dayDifference);

                        calendar.setTimeInMillis(displayedItem.getMultiDayOriginalBegin());
                        calendar.add(Calendar.DAY_OF_YEAR, dayDifference);
                        displayedItem.setMultiDayOriginalBegin(calendar.getTimeInMillis());
                        displayedItem.setMultiDayOriginalStartDay(displayedItem.getMultiDayOriginalStartDay() + dayDifference);

                        calendar.setTimeInMillis(displayedItem.getEnd());
                        calendar.add(Calendar.DAY_OF_YEAR, dayDifference);
                        displayedItem.setEnd(calendar.getTimeInMillis());
                        displayedItem.setEndDay(displayedItem.getEndDay() + dayDifference);

                        if (mShowTimeSelection && !displayedItem.isMultiDayDuplicate() && !isSubTaskOfIncludedParent(displayedItem)) {
                            mCalendarStart.setTimeInMillis(displayedItem.getMultiDayOriginalBegin());
                            mCalendarEnd.setTimeInMillis(displayedItem.getEnd());
                        }
                    }
                }
            }
        }

        // In multi-copy mode onDatesSelected sorts and redraws the combined list once after all
        // dates are applied.
        if (!mCopyMulti) {
            EventUtil.sortEvents(mItems);
            EventUtil.computePositions(mItems, 0, false, true);

            mMonthViewDatePicker.invalidate();
        }
    }

    private boolean isSubTaskOfIncludedParent(BaseItem item) {
        return item instanceof Task && ((Task) item).getParentTaskId() != null && mParentTasksIds.contains(((Task) item).getParentTaskId());
    }

    private void resetAllMoveEvents() {
        // Multi-copy previews live in their own clones and are dropped by clearing them, so there
        // is nothing to restore.
        if (mItems == null || mCopyMulti) {
            return;
        }

        if (mCopy) {
            for (BaseItem eventToCopy : mMoveItems) {
                BaseItem baseEvent = null;
                for (BaseItem displayedEvent : (List<BaseItem>) mItems) {
                    // The loaded original is found by id and day index, and only among entries
                    // without the copy flag, so a copy never matches itself.
                    if (displayedEvent.getId().equals(eventToCopy.getId()) && displayedEvent.getDayOfMultiDayEvent() == eventToCopy.getDayOfMultiDayEvent() && !displayedEvent.isEventCopy()) {
                        baseEvent = displayedEvent;
                        break;
                    }
                }

                if (baseEvent != null) {
                    eventToCopy.setBegin(baseEvent.getBegin());
                    eventToCopy.setStartDay(baseEvent.getStartDay());
                    eventToCopy.setMultiDayOriginalBegin(baseEvent.getMultiDayOriginalBegin());
                    eventToCopy.setMultiDayOriginalStartDay(baseEvent.getMultiDayOriginalStartDay());
                    eventToCopy.setEnd(baseEvent.getEnd());
                    eventToCopy.setEndDay(baseEvent.getEndDay());
                    eventToCopy.setStartMinute(baseEvent.getStartMinute());
                    eventToCopy.setEndMinute(baseEvent.getEndMinute());

                    // The time card shows the restored times again.
                    if (mShowTimeSelection && !baseEvent.isMultiDayDuplicate() && !isSubTaskOfIncludedParent(baseEvent)) {
                        mCalendarStart.setTimeInMillis(baseEvent.getMultiDayOriginalBegin());
                        mCalendarEnd.setTimeInMillis(baseEvent.getEnd());

                        updateTimes();
                    }
                }
            }

            computeLowestDay();
        } else {
            // For a move the untouched move items still hold the original values, so each
            // displayed entry takes them back.
            for (BaseItem itemToMove : mMoveItems) {
                for (BaseItem displayedItem : (List<BaseItem>) mItems) {
                    if (displayedItem.getId().equals(itemToMove.getId())) {
                        if (displayedItem.isMultiDayDuplicate()) {
                            displayedItem.setBegin(itemToMove.getMultiDayOriginalBegin());

                            int dayOfMultiDayEvent = displayedItem.getDayOfMultiDayEvent();

                            // A duplicate for day N starts at midnight N - 1 days after the
                            // original start date: day 3 of an item starting on day 100 gets start
                            // day 102.
                            displayedItem.setStartDay(itemToMove.getMultiDayOriginalStartDay() + dayOfMultiDayEvent - 1);
                            displayedItem.setStartMinute(0);

                            Calendar baseEventDate = Calendar.getInstance();
                            baseEventDate.setTimeInMillis(displayedItem.getBegin());
                            SharedDateTimeUtil.setToMidnight(baseEventDate);
                            baseEventDate.add(Calendar.DATE, dayOfMultiDayEvent - 1);
                            displayedItem.setBegin(baseEventDate.getTimeInMillis());
                        } else {
                            // The base entry takes its original begin, start day and start minute
                            // back.
                            displayedItem.setBegin(itemToMove.getMultiDayOriginalBegin());
                            displayedItem.setStartDay(itemToMove.getMultiDayOriginalStartDay());
                            displayedItem.setStartMinute(itemToMove.getMultiDayOriginalStartMinute());
                        }

                        displayedItem.setMultiDayOriginalBegin(itemToMove.getMultiDayOriginalBegin());
                        displayedItem.setMultiDayOriginalStartDay(itemToMove.getMultiDayOriginalStartDay());
                        displayedItem.setEnd(itemToMove.getEnd());
                        displayedItem.setEndDay(itemToMove.getEndDay());
                        displayedItem.setEndMinute(itemToMove.getEndMinute());

                        if (mShowTimeSelection && !displayedItem.isMultiDayDuplicate() && !isSubTaskOfIncludedParent(displayedItem)) {
                            mCalendarStart.setTimeInMillis(displayedItem.getMultiDayOriginalBegin());
                            mCalendarEnd.setTimeInMillis(displayedItem.getEnd());

                            updateTimes();
                        }
                    }
                }
            }
        }

        // Restored positions change order and overlap, so layout is computed again.
        EventUtil.sortEvents(mItems);
        EventUtil.computePositions(mItems, 0, false, true);
    }

    /**
     * Applies the time picker's result: the start keeps the duration, while the end is clamped so
     * it never precedes the start.
     */
    public void updateCalendarTimes(Bundle result, boolean cancelled) {
        if (!cancelled) {
            // Without a result bundle the hour and minute stay at -1 and are written into the
            // calendar unchanged.
            int hour = -1;
            int minute = -1;
            long selectedStartTimeDiff = 0;

            if (result != null) {
                hour = result.getInt("extra.content.time.picker.hours");
                minute = result.getInt("extra.content.time.picker.minutes");
            }

            // Moving the start drags the end by the same amount: 9:00 to 10:30 with 11:15 picked
            // is a 135-minute shift, ending at 12:45.
            if (mStartTimeSelected) {
                long c1Millis = mCalendarStart.getTimeInMillis();

                mCalendarStart.set(Calendar.HOUR_OF_DAY, hour);
                mCalendarStart.set(Calendar.MINUTE, minute);

                long c2Millis = mCalendarStart.getTimeInMillis();

                selectedStartTimeDiff = c2Millis - c1Millis;

                mCalendarEnd.setTimeInMillis(mCalendarEnd.getTimeInMillis() + selectedStartTimeDiff);

            } else {
                mCalendarEnd.set(Calendar.HOUR_OF_DAY, hour);
                mCalendarEnd.set(Calendar.MINUTE, minute);

                // An end before the start is pulled up to the start, leaving zero length.
                if (mCalendarStart.getTimeInMillis() > mCalendarEnd.getTimeInMillis()) {
                    mCalendarEnd.setTimeInMillis(mCalendarStart.getTimeInMillis());
                }
            }

            //Update the event
            updateDatePickerEvent(false, (int) selectedStartTimeDiff / 1000 / 60);

            updateTimes();
        }
    }

    /**
     * Shrinks the view to 90% over 100 ms, grows it to 110% over 150 ms, then returns to full size
     * over 50 ms; the delay only holds back the first step.
     */
    private void animateViewClick(final View v, long delay) {
        // Scale up and down and up again to get a fluid animation
        v.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).setStartDelay(delay).withEndAction(
                () -> v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).setStartDelay(0).withEndAction(
                        () -> v.animate().scaleX(1).scaleY(1).setDuration(50).setStartDelay(0)
                )
        );
    }

    /**
     * Steps the selected time by the given minutes; a start step moves the end too, while an end
     * step is clamped to the start as in updateCalendarTimes.
     */
    private void addTimeToEvent(int minutes) {
        if (mStartTimeSelected) {
            mCalendarStart.add(Calendar.MINUTE, minutes);
            mCalendarEnd.add(Calendar.MINUTE, minutes);
        } else {
            mCalendarEnd.add(Calendar.MINUTE, minutes);
            if (mCalendarStart.getTimeInMillis() > mCalendarEnd.getTimeInMillis()) {
                mCalendarEnd.setTimeInMillis(mCalendarStart.getTimeInMillis());
            }
        }
        //Update the event
        updateDatePickerEvent(mStartTimeSelected, minutes);
        updateTimes();

        // With no active day yet, the new start date becomes the active day, which
        // onPositiveButtonClicked accepts as a target.
        if (mMonthViewDatePicker.getJulianActiveDay() == -1)
            mMonthViewDatePicker.setJulianActiveDay(SharedDateTimeUtil.getJulianDay(mCalendarStart));
    }

    @Override
    public void cancel() {
        // Clone sets are dropped first; resetAllMoveEvents then puts the loaded items back, so the
        // grid shows nothing moved once the dialog closes.
        mMoveItemsToAdditionalDays = null;
        resetAllMoveEvents();

        super.cancel();
    }

    /**
     * Builds save operations for all items, runs them in one batch, shows a count and, after a
     * move, saves task reminders again.
     */
    public void finish() {
        Calendar calendar = Calendar.getInstance();
        TimeZone defaultTimezone = calendar.getTimeZone();
        List operations = new ArrayList<>();
        int itemsMoved = 0;
        boolean skipItem;
        BaseItem[] itemsToFinish;
        String collectionId = null;

        if (mCopyMulti) {
            // Each selected day saves its own clone set against that day's timestamp, and its
            // index tells finishItem which set holds the subtasks to re-point.
            for (int i = 0; i < mMoveItemsToAdditionalDays.length; i++) {
                for (BaseItem item : parentTasksFirst(mMoveItemsToAdditionalDays[i])) {
                    if (item.isMultiDayDuplicate()) {
                        continue;
                    }

                    itemsMoved += finishItem(item, calendar, defaultTimezone, mSelectedDates[i], operations, i);

                    // The first recurring event's collection id is kept for the device workaround
                    // below.
                    if (collectionId == null && item instanceof Event && !TextUtils.isEmpty(item.getRrule())) {
                        collectionId = item.getCollectionId();
                    }
                }

            }
        } else {
            itemsToFinish = parentTasksFirst(mMoveItems);
            // -1 means no day was tapped, which happens when the time card's active day made the
            // button accept; finishItem then keeps the calendar's current date.
            long selectedMillis = mSelectedDates == null || mSelectedDates.length <= 0 ? -1 : mSelectedDates[0];

            for (BaseItem item : itemsToFinish) {
                skipItem = false;
                // Checked subtasks of included parents stay put only when moving; copies always
                // include them.
                if (!mCopy && mDontMoveCheckedSubtasks
                        && item instanceof Task) {
                    Task task = (Task) item;
                    if (!TextUtils.isEmpty(task.getParentTaskId())
                            && task.isStatus()
                            && mParentTasksIds.contains(task.getParentTaskId())) {
                        skipItem = true;
                    }
                }

                if (!skipItem && !item.isMultiDayDuplicate()) {
                    itemsMoved += finishItem(item, calendar, defaultTimezone, selectedMillis, operations, -1);

                    if (collectionId == null && item instanceof Event && !TextUtils.isEmpty(item.getRrule())) {
                        collectionId = item.getCollectionId();
                    }
                }
            }
        }

        // With no operations there is nothing to run and no toast.
        if (operations.size() > 0) {
            // Subtasks are not counted, but at least one item was moved
            if (itemsMoved == 0) {
                // If every saved item was a subtask the count would be 0, so at least 1 is
                // reported.
                itemsMoved = 1;
            }

            MassiveCalendarOperations calendarOperations = new MassiveCalendarOperations(mActivity);
            calendarOperations.startOperation(operations);
            Toast.makeText(mActivity,
                    mCopy
                            ? getResources().getQuantityString(R.plurals.events_copied, itemsMoved, itemsMoved)
                            : mCopyMulti
                            ? getResources().getQuantityString(R.plurals.events_multi_copied, itemsMoved, itemsMoved)
                            : getResources().getQuantityString(R.plurals.events_moved, itemsMoved, itemsMoved),
                    Toast.LENGTH_SHORT).show();

            // The workaround runs only when a recurring event was saved and EventUtil reports that
            // the device needs it.
            if (collectionId != null && EventUtil.deviceHasEmuiRom()) {
                EventUtil.executeWorkaroundForEmuiRoms(mActivity, collectionId);
            }

            // After a move each task's reminders are saved again with the item id and any snooze
            // cleared.
            if (!mCopy && !mCopyMulti) {
                for (BaseItem originalItem : mMoveItems) {
                    if (originalItem instanceof Task) {
                        ArrayList<BaseReminder> reminders = originalItem.getReminders(mActivity.getContentResolver());
                        for (BaseReminder reminder : reminders) {
                            reminder.setItemId(originalItem.getItemId());
                            if (reminder instanceof TaskReminder) {
                                ((TaskReminder) reminder).setSnoozedMinutes(0);
                            }
                            reminder.save(mActivity);
                        }
                    }
                }
            }
        }
    }

    /** The items with parent tasks first, otherwise in their order. */
    private static BaseItem[] parentTasksFirst(BaseItem[] items) {
        // The input array keeps its order; only the clone is sorted.
        BaseItem[] sorted = items.clone();
        // Parent tasks get the key false, which sorts first; Arrays.sort on objects is stable, so
        // the rest keep their order.
        Arrays.sort(sorted, (a, b) -> Boolean.compare(!(a instanceof Task && ((Task) a).isHasSubTasks()), !(b instanceof Task && ((Task) b).isHasSubTasks())));
        return sorted;
    }

    /**
     * Sets final dates on one item, rewires copied subtasks, adds its save operations and returns
     * 1 for a top-level item or 0 for a subtask or skipped duplicate.
     */
    private int finishItem(BaseItem item, Calendar calendar, TimeZone defaultTimezone, long selectedMillis, List operations, int index) {
        int itemsMoved = 0;
        String parentId = null;

        if (item instanceof Event) {
            ((Event) item).setEventCancelled(false);
        }

        if (item.isMultiDayDuplicate()) {
            return 0;
        }

        calendar.setTimeZone(defaultTimezone);

        // With -1 the shared calendar keeps its current value, which for the first item is the
        // current time.
        if (selectedMillis != -1) {
            calendar.setTimeInMillis(selectedMillis);
        }
        SharedDateTimeUtil.setToMidnight(calendar);

        //Handle update of an task without dates when dates are selected
        if (item instanceof Task && item.getDtstart() == Long.MAX_VALUE) {
            // An undated task gets a one-day span starting at UTC midnight of the chosen date,
            // giving a duration of "P86400S".
            Task task = (Task) item;

            // Subtasks of an included parent keep their missing dates
            if (task.getParentTaskId() == null || !mParentTasksIds.contains(task.getParentTaskId())) {
                Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                utcCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

                //Reset ms
                utcCalendar.set(Calendar.MILLISECOND, 0);

                //Add dates to the item and recompute duration
                item.setDtstart(utcCalendar.getTimeInMillis());
                item.setMultiDayOriginalBegin(item.getDtstart());

                utcCalendar.add(Calendar.DATE, 1);
                item.setDtend(utcCalendar.getTimeInMillis());
                item.setEnd(item.getDtend());
                item.setDuration("P" + ((item.getEnd() - item.getBegin()) / 1000) + "S");
            }
        } else {
            // Uses the same offset from the lowest day as the preview, so items keep their spacing
            // unless one day is forced.
            if (!mMoveToOneDayCheckbox.isChecked() && mLowestDay != Integer.MAX_VALUE) {
                calendar.add(Calendar.DAY_OF_YEAR, item.getMultiDayOriginalStartDay() - mLowestDay);
            }

            int dayDifference;
            if (mCopy || mCopyMulti) {
                // Copies were already shifted in the preview by onDateSelected, so their times are
                // final; a move starts from original values and is shifted here.
                dayDifference = 0;
            } else {
                dayDifference = SharedDateTimeUtil.getJulianDay(calendar) - item.getMultiDayOriginalStartDay();
            }

            if (item.isAllDay()) {
                calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            }

            // Without the time card the item keeps its time of day and moves by whole days; with
            // it, start and end come from the two calendars and the day fields follow them.
            if (!mShowTimeSelection) {
                calendar.setTimeInMillis(item.getMultiDayOriginalBegin());
                calendar.add(Calendar.DAY_OF_YEAR, dayDifference);

                item.setStartDay(item.getStartDay() + dayDifference);
                item.setMultiDayOriginalStartDay(item.getMultiDayOriginalStartDay() + dayDifference);
            } else {
                calendar.setTimeInMillis(mCalendarStart.getTimeInMillis());
                item.setStartDay(SharedDateTimeUtil.getJulianDay(calendar));
                item.setMultiDayOriginalStartDay(item.getStartDay());
            }
            item.setDtstart(calendar.getTimeInMillis());
            item.setMultiDayOriginalBegin(item.getDtstart());

            // Tasks are shown from their begin, so begin follows the new start.
            if (item instanceof Task) {
                item.setBegin(item.getDtstart());
            }

            if (!mShowTimeSelection) {
                calendar.setTimeInMillis(item.getEnd());
                calendar.add(Calendar.DAY_OF_YEAR, dayDifference);

                item.setEndDay(item.getEndDay() + dayDifference);
            } else {
                calendar.setTimeInMillis(mCalendarEnd.getTimeInMillis());
                item.setEndDay(SharedDateTimeUtil.getJulianDay(calendar));
            }
            item.setDtend(calendar.getTimeInMillis());
            item.setEnd(item.getDtend());
            // The duration is the span in seconds in ISO form: 9:00 to 10:30 gives "P5400S".
            item.setDuration("P" + ((item.getEnd() - item.getDtstart()) / 1000) + "S");
        }

        // A copied parent task gets a new random parent id, and its subtask copies in the same set
        // are re-pointed to it. finish() hands parent tasks over first, so no subtask copy has
        // added its operation yet.
        if (item instanceof Task && (mCopy || mCopyMulti) && ((Task) item).isHasSubTasks()) {
            // The random id is recorded as an included parent, and each subtask copy in the same
            // set is pointed to it by matching subtask id and old parent id.
            parentId = UUID.randomUUID().toString();
            mParentTasksIds.add(parentId);

            for (Object subTaskObject : ((Task) item).getSubTasks()) {
                Task subTask = (Task) subTaskObject;
                // A non-negative index selects the clone set of one selected day; -1 means the
                // single set in mMoveItems.
                if (index > -1) {
                    for (BaseItem tempBaseItem : mMoveItemsToAdditionalDays[index]) {
                        if (tempBaseItem instanceof Task && tempBaseItem.getId() != null
                                && ((Task) tempBaseItem).getParentTaskId() != null && tempBaseItem.getId().equals(subTask.getId())
                                && ((Task) tempBaseItem).getParentTaskId().equals(item.getId())) {
                            ((Task) tempBaseItem).setParentTaskId(parentId);
                            break;
                        }
                    }
                } else {
                    for (BaseItem tempBaseItem : mMoveItems) {
                        if (tempBaseItem instanceof Task && tempBaseItem.getId() != null
                                && ((Task) tempBaseItem).getParentTaskId() != null && tempBaseItem.getId().equals(subTask.getId())
                                && ((Task) tempBaseItem).getParentTaskId().equals(item.getId())) {
                            ((Task) tempBaseItem).setParentTaskId(parentId);
                            break;
                        }
                    }
                }
            }
        }

        if (mCopy || mCopyMulti) {
            // Clearing ids and the recurrence rule makes the save create new items; copied tasks
            // also start as not done.
            item.setId(null);
            item.setItemId(null);
            item.setRrule(null);

            if (item instanceof Task) {
                ((Task) item).setStatus(false);

                // A copied task with reminders and no id yet gets a random one, which the save
                // call and its reminders share.
                if (item.getReminders() != null && parentId == null) {
                    parentId = UUID.randomUUID().toString();
                }
            }
        }

        // parentId stays null for moves and for events.
        operations.add(item.getSaveContentProviderOperations(0, mActivity, parentId));
        if ((mCopy || mCopyMulti) && item instanceof Task) {
            if (item.getReminders() != null) {
                for (BaseReminder reminder : item.getReminders()) {
                    // Each reminder loses its own id and is tied to the parentId given to the save
                    // call, so the save creates new reminders.
                    reminder.setReminderId(null);
                    reminder.setItemId(parentId);

                    operations.add(reminder.getSaveContentProviderOperation());
                }
            }

            // Categories are saved for tasks where isMsSyncTask() is true and categories are
            // present.
            if (item.isMsSyncTask() && item.getCategories() != null && item.getCategories().size() > 0) {
                List categoryOperations = EventUtil.getUpdateCategoriesForItemCalendarOperations(item.getCategories(), null, item, mActivity);
                operations.addAll(categoryOperations);
            }
        }

        // Only items without a parent task count, so the toast counts top-level items.
        if (!(item instanceof Task) || TextUtils.isEmpty(((Task) item).getParentTaskId())) {
            itemsMoved++;
        }

        return itemsMoved;
    }

    @Override
    public boolean onPositiveButtonClicked() {
        // Proceeds when a day was selected, or when the time card is shown and the grid has an
        // active day; otherwise the dialog cancels and returns false.
        if ((mSelectedDates != null && mSelectedDates.length > 0) || (mShowTimeSelection && mMonthViewDatePicker.getJulianActiveDay() != -1)) {
            finish();

            return super.onPositiveButtonClicked();
        } else {
            cancel();

            return false;
        }
    }

    @Override
    protected Bundle returnValues() {
        Bundle bundle = new Bundle();

        ArrayList<BaseItem> items = null;
        if (mMoveItems != null) {
            items = new ArrayList<>(Arrays.asList(mMoveItems));
        }

        // Callers read the moved or copied items under this key.
        bundle.putParcelableArrayList("content_objects_move_to_items", items);
        return bundle;
    }

    @Override
    public int getTitleBarBackgroundColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public boolean handleShortcuts(int keyCode, KeyEvent e) {
        if (e.isCtrlPressed()) {
            // Ctrl with down or up steps to the next or previous month and Ctrl+T scrolls to
            // today, each only when its shortcut setting is on; returning true consumes the key.
            if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) && Settings.KeyboardShortcuts.getKeyboardShortcutNextPrevious(mActivity)) {
                mMonthViewDatePicker.goToNextPreviousMonth(keyCode == KeyEvent.KEYCODE_DPAD_DOWN);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_T && Settings.KeyboardShortcuts.getKeyboardShortcutToday(mActivity)) {
                mMonthViewDatePicker.scrollToDate(Calendar.getInstance().getTimeInMillis());

                return true;
            }
        }

        return false;
    }
}
