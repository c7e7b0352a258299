/*
 * Shows a month grid for picking one date or a start/end date range, tints days using events from
 * EventLoader2, and hands the chosen start and end times back in a Bundle. The static showDialog
 * helpers shift the incoming times into the device time zone and pack six values into
 * additionalData. The constructor unpacks these into two Calendars, onCreate restores them from
 * saved state and derives Julian days, and getContentView sets up the MonthView from them. While
 * resumed, the fragment listens to the loader and forwards MonthView load requests to it.
 * MonthView selection callbacks update the Calendars, and on OK the handle selection is read back
 * before returnValues packs the result.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.graphics.Rect;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.ops.EventLoader2;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.EditActivity;
import com.welmerel.bizcal.ui.EventCreationDrawerFragment;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.util.LunarDateTimeUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.view.MonthView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements the MonthView and loader callbacks itself, so it passes this as the listener to
 * MonthView.init and to the loader.
 */
public class DatePickerDialogFragment extends DialogContentFragment implements MonthView.OnMonthViewChangedListener,
        MonthView.LoadRequestListener, MonthView.OnSingleDaySelectionChangedListener,
        MonthView.OnMultiDaysSelectedListener, EventLoader2.LoadCompleteListener {


    /**
     * Start and end are mutated in place by selection callbacks and read by returnValues; both use
     * the device default time zone.
     */
    private final Calendar mStartCalendar = Calendar.getInstance();
    private final Calendar mEndCalendar = Calendar.getInstance();
    /**
     * When true, the grid opens on the end date and handles are shown, and single-day taps are
     * ignored.
     */
    private boolean mEndDatePressed;
    private String mHint;
    private MonthView mMonthViewDatePicker;
    private int mColor;
    /**
     * Set only once in onCreate from the initial Calendars, so later selections leave them
     * unchanged; onSingleDaySelectionChanged compares these initial values.
     */
    private int mStartDay;
    private int mEndDay;
    private boolean mOnlySingleDay;
    /**
     * Persisted through SettingsHelper and toggled by the first action icon.
     */
    private boolean mBarMode;
    private EventLoader2 mEventLoader;
    /**
     * Created only when the lunar calendar setting is on; it is reused for every lunar title so no
     * new instance is made per month change.
     */
    private android.icu.util.Calendar mLunarStartCalendar;
    private boolean mShowLunarDate;
    /**
     * True once a range is in play; decides whether a tap closes the dialog and whether OK reads
     * the MonthView selection.
     */
    private boolean mShowHandles;

    public DatePickerDialogFragment() {
    }

    public DatePickerDialogFragment(int themeRes, int layoutResId,
                                    Fragment callerFragment,
                                    OnPositiveButtonClickedListener onPositiveButtonClickedListener,
                                    OnNegativeButtonClickedListener onNegativeButtonClickedListener,
                                    OnCancelledListener onCancelledListener,
                                    OnDialogFinishedListener onDialogFinishedListener,
                                    Object... additionalData) {
        super(themeRes, layoutResId,
                callerFragment,
                onPositiveButtonClickedListener,
                onNegativeButtonClickedListener,
                onCancelledListener,
                onDialogFinishedListener);

        // Unpacked only when exactly six items arrive; otherwise both Calendars keep the current
        // time. The order and types must match the arrays built in showDialog.
        if (additionalData != null && additionalData.length == 6) {
            long startTime = (long) additionalData[0];
            long endTime = (long) additionalData[1];
            mColor = (int) additionalData[2];
            mEndDatePressed = (boolean) additionalData[3];
            mHint = (String) additionalData[4];
            mOnlySingleDay = (boolean) additionalData[5];

            mStartCalendar.setTimeInMillis(startTime);
            mEndCalendar.setTimeInMillis(endTime);
        }
    }

    /**
     * Range variant, with OK and Cancel buttons; the hint is shown above the grid when it is not
     * empty.
     */
    public static void showDialog(BaseActivity activity, Fragment callerFragment, String tag,
                                  OnDialogFinishedListener onDialogFinishedListener, long startTime, long endTime,
                                  int color, boolean endDatePressed, boolean allDay, String timeZoneId, String hint) {
        long offset;
        if (!allDay) {
            // shift the times so that they show the same wall clock date as in the event's time zone
            if (timeZoneId != null) {
                TimeZone timeZone = Calendar.getInstance().getTimeZone();
                if (!timeZoneId.equals(timeZone.getID())) {
                    // The offset is the device zone's offset minus the event zone's offset at
                    // startTime. For example, with the device at UTC+2 and the event zone at
                    // UTC-5, offset is 7 hours. Subtracting it makes the device wall clock show
                    // the event zone's wall clock.
                    offset = timeZone.getOffset(startTime) - TimeZone.getTimeZone(timeZoneId).getOffset(startTime);
                    startTime -= offset;
                    endTime -= offset;
                }
            }
        } else {
            // all-day times are stored in UTC
            offset = Calendar.getInstance().getTimeZone().getOffset(startTime);
            startTime -= offset;
            endTime -= offset;
        }
        // The last flag, FALSE, keeps range selection enabled.
        Object[] additionalData = {startTime, endTime, color, endDatePressed, hint, Boolean.FALSE};
        DialogContentFragment.showDialog(DatePickerDialogFragment.class, activity, callerFragment, tag,
                R.string.cancel, R.string.ok, null, null, null, onDialogFinishedListener, additionalData);
    }

    /**
     * Single-date variant. Start and end are the same time, end-pressed is false and the
     * single-day flag is true, so handles stay off and a tap on a day closes the dialog.
     */
    public static void showDialog(BaseActivity activity, Fragment callerFragment, String tag,
                                  OnDialogFinishedListener onDialogFinishedListener, long time, int color,
                                  boolean allDay, String timeZoneId) {
        long offset;
        if (allDay) {
            // all-day times are stored in UTC
            offset = Calendar.getInstance().getTimeZone().getOffset(time);
            // Same UTC-to-local shift as the range variant, applied to the single time.
            time -= offset;
        } else if (timeZoneId != null) {
            TimeZone timeZone = Calendar.getInstance().getTimeZone();
            if (!timeZoneId.equals(timeZone.getID())) {
                offset = timeZone.getOffset(time) - TimeZone.getTimeZone(timeZoneId).getOffset(time);
                time -= offset;
            }
        }
        Object[] additionalData = {time, time, color, Boolean.FALSE, null, Boolean.TRUE};
        DialogContentFragment.showDialog(DatePickerDialogFragment.class, activity, callerFragment, tag,
                R.string.cancel, 0, null, null, null, onDialogFinishedListener, additionalData);
    }


    @Override
    protected View getContentView(Bundle savedInstanceState) {
        View view = DialogContentFragment.inflateThemedView(mActivity, R.layout.dialog_date_picker);

        mMonthViewDatePicker = view.findViewById(R.id.dialog_datepicker);
        MonthView.addWeekdaysToHeaderLayout(mActivity, LayoutInflater.from(mActivity), (LinearLayout) view.findViewById(R.id.month_header_weekdays), true);

        TextView hintTextView = view.findViewById(R.id.dialog_datepicker_hint);
        if (!TextUtils.isEmpty(mHint)) {
            hintTextView.setText(mHint);
            hintTextView.setVisibility(View.VISIBLE);
        } else {
            hintTextView.setVisibility(View.GONE);
        }

        // In range mode the grid opens on the month of whichever end was tapped. Single-day mode
        // passes null in place of one listener argument.
        if (!mOnlySingleDay) {
            Calendar monthDate;
            if (mEndDatePressed)
                monthDate = mEndCalendar;
            else
                monthDate = mStartCalendar;
            mMonthViewDatePicker.init(monthDate.getTimeInMillis(), mBarMode, 6, this, this, this, this, null, null);
        } else {
            mMonthViewDatePicker.init(mStartCalendar.getTimeInMillis(), mBarMode, 6, this, this, null, this, null, null);
        }
        // Handles start visible when the initial range spans more than one day or the end date was
        // tapped; the single-date variant therefore starts without them.
        mShowHandles = mStartDay != mEndDay || mEndDatePressed;
        mMonthViewDatePicker.initDatePicker(mStartDay, mEndDay, mColor, mShowHandles, mEndDatePressed);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated fragment comes through the no-argument constructor, so the bundle values
        // saved in onSaveInstanceState replace the defaults here.
        if (savedInstanceState != null) {
            final long startTime = savedInstanceState.getLong("key.extra.time.start");
            final long endTime = savedInstanceState.getLong("key.extra.time.end");
            mColor = savedInstanceState.getInt("key.extra.color");
            mEndDatePressed = savedInstanceState.getBoolean("key.extra.end.date.pressed");
            mHint = savedInstanceState.getString("key.extra.hint");
            mOnlySingleDay = savedInstanceState.getBoolean("key.extra.only.single.day");

            mStartCalendar.setTimeInMillis(startTime);
            mEndCalendar.setTimeInMillis(endTime);
        }
        // Computed after any restore so the Julian days match the restored times.
        mStartDay = SharedDateTimeUtil.getJulianDay(mStartCalendar);
        mEndDay = SharedDateTimeUtil.getJulianDay(mEndCalendar);
        mBarMode = SettingsHelper.Month.getDatePickerBarMode(mActivity);
        mEventLoader = EventLoader2.getInstance(mActivity.getApplicationContext());

        // The assignment inside the condition also records the setting for the title methods and
        // onMonthChanged.
        if ((mShowLunarDate = LunarDateTimeUtil.showLunarCalendar(mActivity))) {
            mLunarStartCalendar = android.icu.util.Calendar.getInstance(LunarDateTimeUtil.getULocale(mActivity));
            mLunarStartCalendar.setTimeInMillis(mStartCalendar.getTimeInMillis());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers before initialLoad so the completion of that first load reaches
        // onLoadComplete.
        mEventLoader.addLoadCompleteListener(this);
        mMonthViewDatePicker.initialLoad();
    }


    @Override
    public void onPause() {
        super.onPause();
        // The loader is a shared instance from getInstance, so the fragment unregisters while
        // paused.
        mEventLoader.removeLoadCompleteListener(this);
    }

    @Override
    protected void handleListenersOrientationChange(String tag) {
        // Rebinds the finish listener by matching the fragment tag to the host that opened the
        // dialog. Each case checks the host type first, so an unknown tag or an unexpected host
        // sets no listener.
        switch (tag) {
            case "TAG:date.picker.dialog.fragment.main.mark.date.range":
                if (mActivity instanceof MainActivity) {
                    setDialogFinishedListener((returnBundle, positive) -> ((MainActivity) mActivity).markDateRangeWithNewStartEnd(returnBundle));
                }
                break;
            case "TAG:date.picker.dialog.fragment.main.go.to":
                if (mActivity instanceof MainActivity) {
                    setDialogFinishedListener((returnBundle, positive) -> ((MainActivity) mActivity).setStartShownTime(returnBundle));
                }
                break;
            case "TAG:date.picker.dialog.fragment.event.creation.start":
                if (mCallerFragment instanceof EventCreationDrawerFragment) {
                    setDialogFinishedListener((returnBundle, positive) -> ((EventCreationDrawerFragment) mCallerFragment).setStartAndEnd(returnBundle));
                }
                break;
            case "TAG:date.picker.dialog.fragment.edit.date.from.to":
                if (mActivity instanceof EditActivity) {
                    setDialogFinishedListener(((EditActivity) mActivity)::setStartAndEndTime);
                }
                break;
            case "TAG:date.picker.dialog.fragment.recurrence.date":
                if (mCallerFragment instanceof RecurrencePickerDialogFragment) {
                    setDialogFinishedListener((returnBundle, positive) -> ((RecurrencePickerDialogFragment) mCallerFragment).setEndDate(returnBundle));
                }
                break;
            case "TAG:date.picker.dialog.fragment.tasklist.choose.start":
                if (mCallerFragment instanceof TasklistChooseDialogFragment) {
                    setDialogFinishedListener(((TasklistChooseDialogFragment) mCallerFragment)::setStartTime);
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys must match those read in onCreate.
        outState.putLong("key.extra.time.start", mStartCalendar.getTimeInMillis());
        outState.putLong("key.extra.time.end", mEndCalendar.getTimeInMillis());
        outState.putInt("key.extra.color", mColor);
        outState.putBoolean("key.extra.end.date.pressed", mEndDatePressed);
        outState.putString("key.extra.hint", mHint);
        outState.putBoolean("key.extra.only.single.day", mOnlySingleDay);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected String getTitleSpinnerButtonTitle() {
        // Used for the initial title from the start date; onMonthChanged later rebuilds the same
        // text for the visible month.
        if (mShowLunarDate) {
            return SharedDateTimeUtil.formatMonthYear(mActivity, mStartCalendar) + " | " + LunarDateTimeUtil.formatMonthYear(mActivity, mLunarStartCalendar);
        } else {
            return SharedDateTimeUtil.formatMonthYear(mActivity, mStartCalendar);
        }
    }

    @Override
    protected void onTitleSpinnerButtonClicked() {
        // The month/year picker opens on the start of the visible month, and its result arrives in
        // scrollTo.
        MonthYearPickerDialogFragment.showDialog(mActivity, this, "TAG:dialog.fragment.date.picker.go.to",
                this::scrollTo, mMonthViewDatePicker.getStartTimeCurrentMonth(), true);
    }

    public void scrollTo(Bundle data, boolean isCancelled) {
        // A cancelled picker or a missing bundle leaves the grid where it is.
        if (!isCancelled && data != null) {
            long timeInMillis = data.getLong("content_selected_time");
            mMonthViewDatePicker.scrollToDate(timeInMillis);
        }
    }


    @Override
    public int getTitleBarBackgroundColor() {
        String tag = getTag();
        // With no tag the event color is used. The three tags below return 0 instead of the color;
        // every other tag keeps the color.
        if (TextUtils.isEmpty(tag))
            return mColor;
        switch (tag) {
            case "TAG:date.picker.dialog.fragment.main.go.to":
            case "TAG:date.picker.dialog.fragment.main.mark.date.range":
            case "TAG:date.picker.dialog.fragment.tasklist.choose.start":
                return 0;
        }
        return mColor;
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
        // Scrolls to the current moment from the device calendar; the selection is unchanged.
        mMonthViewDatePicker.scrollToDate(Calendar.getInstance().getTimeInMillis());
    }

    @Override
    protected int getActionIconDrawable() {
        return mBarMode ? R.drawable.ic_text_24dp : R.drawable.ic_bars_24dp;
    }

    @Override
    protected String getActionIconToolTip() {
        return mActivity.getString(mBarMode ? R.string.show_text : R.string.show_bars);
    }

    @Override
    public void onActionIconClicked() {
        // Flips the mode, saves it for later dialogs, updates the grid, then refreshes the icon so
        // its drawable and tooltip match the new mode.
        mBarMode = !mBarMode;
        SettingsHelper.Month.setDatePickerBarMode(mActivity, mBarMode);
        mMonthViewDatePicker.setBarMode(mBarMode);
        this.refreshActionIcon();
    }

    @Override
    public void onMouseOrKeyboardScrollInitiated() {
    }

    @Override
    public void onFirstWeekChanged(int juliandayFirstWeek, boolean byUser) {
    }

    @Override
    public void onLoadRequest(int lastLoadStart, int lastLoadEnd, int loadStart, int loadEnd) {
        // Passes both the previous and the new Julian-day ranges to the loader, and does nothing
        // while the loader is null.
        if (mEventLoader != null) {
            mEventLoader.loadEvents(lastLoadStart, lastLoadEnd, loadStart, loadEnd, null, null, false);
        }
    }

    @Override
    public void onLoadComplete(List events, HashMap mapColorizedDays, boolean fail, String originalQuery, ArrayList activeFilter, int requestId, int matchingPos) {
        // Color data is set before the event list, both from the same load result.
        mMonthViewDatePicker.setColorizedDays(mapColorizedDays);
        mMonthViewDatePicker.setEvents(events);
    }

    @Override
    public void onMonthChanged(Calendar timeInMonth) {
        // The shared lunar Calendar is moved to the newly shown month before it is formatted, so
        // the two halves of the title show the same month.
        if (mShowLunarDate) {
            mLunarStartCalendar.setTimeInMillis(timeInMonth.getTimeInMillis());
            setTitleSpinnerButtonText(SharedDateTimeUtil.formatMonthYear(mActivity, timeInMonth) + " | " + LunarDateTimeUtil.formatMonthYear(mActivity, mLunarStartCalendar));
        } else {
            setTitleSpinnerButtonText(SharedDateTimeUtil.formatMonthYear(mActivity, timeInMonth));
        }
    }

    @Override
    protected boolean showFullscreenInLandscapeOnPhones() {
        return true;
    }

    @Override
    public void onSingleDaySelectionChanged(long time, boolean selected, int type, Rect buttonPos) {
        // Acts only on a selection while the start handle is active and the initial start and end
        // fall on the same day. Both Calendars move to the tapped time, so start and end stay
        // equal. Without handles the dialog closes at once with the tapped day.
        if (selected && !mEndDatePressed) {
            if (mStartDay == mEndDay) {
                mStartCalendar.setTimeInMillis(time);
                mEndCalendar.setTimeInMillis(time);
                if (!mShowHandles) {
                    finishDialogAndPopFragment(false);
                }
            }
        }
    }

    @Override
    public void onMultiDaysSelected(long startTime, long endTime, int type, int buttonWeek) {
        // Once a multi-day range is chosen, handles turn on. From then on taps no longer close the
        // dialog, and OK reads the MonthView selection.
        mStartCalendar.setTimeInMillis(startTime);
        mEndCalendar.setTimeInMillis(endTime);
        mShowHandles = true;
    }

    @Override
    public boolean onPositiveButtonClicked() {
        // With handles shown, the MonthView selection bundle replaces both Calendars before the
        // base positive-button handling runs.
        if (mShowHandles) {
            BaseBundle bundle = mMonthViewDatePicker.getDatePickerSelectionBundle();
            mStartCalendar.setTimeInMillis(bundle.getLong("month.view.date.picker.selection.time.start"));
            mEndCalendar.setTimeInMillis(bundle.getLong("month.view.date.picker.selection.time.end"));
        }
        return super.onPositiveButtonClicked();
    }

    @Override
    protected Bundle returnValues() {
        Bundle dialogResult = new Bundle();

        // Both values are epoch milliseconds taken directly from the Calendars.
        dialogResult.putLong("content_objects_time_start", mStartCalendar.getTimeInMillis());
        dialogResult.putLong("content_objects_time_end", mEndCalendar.getTimeInMillis());
        return dialogResult;
    }

    @Override
    public boolean handleShortcuts(int keyCode, KeyEvent event) {
        // Ctrl+Down moves to the next month and Ctrl+Up to the previous one, and Ctrl+T jumps to
        // today; each works only when its shortcut setting is on. Returning false lets other
        // handlers see the key.
        if (event.isCtrlPressed()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (Settings.KeyboardShortcuts.getKeyboardShortcutNextPrevious(mActivity)) {
                        mMonthViewDatePicker.goToNextPreviousMonth(keyCode == KeyEvent.KEYCODE_DPAD_DOWN);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_T:
                    if (Settings.KeyboardShortcuts.getKeyboardShortcutToday(mActivity)) {
                        mMonthViewDatePicker.scrollToDate(Calendar.getInstance().getTimeInMillis());
                        return true;
                    }
                    break;
            }
        }
        return false;
    }
}
