/*
 * Week and day screen built around a MultiDayView grid, with a seek bar that sets how many days
 * the grid shows and a side column that, in single-day mode only, shows the day's tasks, birthday
 * contact badges, weather, moon phase and daylight saving change. Loaded items arrive through
 * onLoadComplete, which sorts tasks and birthdays into side-column lists and passes the rest to
 * the grid. The grid then calls back into this class for range changes, load requests, taps, drags
 * and multi-selection. Most update methods read two shared values: mDaysToShow (day count minus
 * one, so 0 means single day) and mWeatherCurrentDay (the julian day in focus). Drag-and-drop and
 * multi-selection share one support action mode. Its state is saved in onSaveInstanceState and
 * handed back to the grid in onActivityCreated, and finishing a drag turns the changed items into
 * one batch of calendar operations.
 */
package com.welmerel.bizcal.ui.content;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.welmerel.Weather;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.BaseReminder;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.events.EventAttendee;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.model.tasks.TaskReminder;
import com.welmerel.bizcal.data.ops.CalendarOperation;
import com.welmerel.bizcal.data.ops.EventLoader2;
import com.welmerel.bizcal.data.ops.MassiveCalendarOperations;
import com.welmerel.bizcal.data.ops.TaskLoaderHelper;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.misc.CalligraphyTypefaceSpan;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.ui.BaseContentWeatherFragment;
import com.welmerel.bizcal.ui.EditActivity;
import com.welmerel.bizcal.ui.GoProActivity;
import com.welmerel.bizcal.ui.dialogs.DaylightSavingTimeChangeInfoDialogFragment;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.GoProDialogFragment;
import com.welmerel.bizcal.ui.dialogs.MoonPhaseInfoDialogFragment;
import com.welmerel.bizcal.ui.dialogs.print.PrintWeekDialogFragment;
import com.welmerel.bizcal.ui.gopro.features.data.ProFeaturesBusinessFeaturesKt;
import com.welmerel.bizcal.util.BirthdayUtil;
import com.welmerel.bizcal.util.DateTimeUtil;
import com.welmerel.bizcal.util.EmoticonsUtil;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.IconFontUtil;
import com.welmerel.bizcal.util.LocationUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.ProFeatureSet;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.SnackbarAndToastUtil;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.WeatherUtil;
import com.welmerel.bizcal.util.specialcalendars.DaylightSavingTimeChange;
import com.welmerel.bizcal.util.specialcalendars.DaylightSavingTimeChangeUtil;
import com.welmerel.bizcal.util.specialcalendars.MoonPhase;
import com.welmerel.bizcal.util.specialcalendars.MoonPhaseUtil;
import com.welmerel.bizcal.util.specialcalendars.MoonRiseSetUtil;
import com.welmerel.bizcal.view.AnimatableLinearLayout;
import com.welmerel.bizcal.view.ContactBadge;
import com.welmerel.bizcal.view.ExtendedQuickContactBadge;
import com.welmerel.bizcal.view.MultiDayView;
import com.welmerel.bizcal.view.TaskCheckbox;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class WeekFragment extends BaseContentWeatherFragment implements EventLoader2.LoadCompleteListener,
        SeekBar.OnSeekBarChangeListener, MultiDayView.OnDaysChangedListener, MultiDayView.LoadRequestListener,
        MultiDayView.OnShowEventListener, MultiDayView.OnPopupMenuActionListener,
        MultiDayView.ActionModeDragAndDropListener, MultiDayView.OnNewEventPutInPlaceListener,
        MultiDayView.OnDoubleTapOnEventAreaListener, MultiDayView.OnSelectProFeatureListener, ActionMode.Callback,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        MultiDayView.ActionModeMultiSelectionListener {

    /**
     * True while the running action mode is the multi-selection kind and false for drag-and-drop.
     * It decides which action menu is inflated, which keys are written to the saved state, and
     * whether action items work on the selection snapshot.
     */
    private boolean mMultiSelectionModeEnabled = false;
    private boolean mRightToLeftLayout;

    /**
     * Maximum of the day seek bar. Progress p shows p + 1 days, so the default 14 gives positions
     * for 1 to 14 days, and progress equal to this value is the position labelled month.
     * onActivityCreated raises it when the restored range is longer than 14 days.
     */
    private int mDaySeekBarMaxValue = 14;
    private SeekBar mDaySeekBar;
    private LinearLayout mDaySlider;
    private LinearLayout mSideColumn;
    private TextView mDayTextView;
    private boolean mShowSideColumn;
    private boolean mSettingShowTasks;
    private boolean mSettingShowBirthdays;
    private boolean mShowDaySlider;
    private boolean mShowFab;

    /**
     * Scratch calendar for getActionModeSubtitleText, which overwrites its time on every call; it
     * is not the shown date.
     */
    private final Calendar mCalendar = Calendar.getInstance();

    private TaskAdapter mTaskAdapter;

    private View mSideColumnDivider;
    private LinearLayout mWeatherContainer;
    private TextView mWeatherCityText;
    private TextView mWeatherDummyProText;
    private TextView mWeatherEmptyText;
    private ImageView mWeatherEmptyPicture;
    private ViewGroup mWeatherTodayLayout;
    private ImageView mWeatherTodayImageView;
    private TextView mWeatherTodayTemperatureText;
    private TextView mWeatherTodayRainText;
    private TextView mWeatherTodayMinMaxText;
    private ViewGroup mWeatherForecastLayout;
    private ImageView mWeatherForecastImageView;
    private TextView mWeatherForecastTemperatureText;
    private TextView mWeatherForecastRainText;
    
    private View mMoonPhaseDivider;
    private LinearLayout mMoonPhaseContainer;
    private ImageView mMoonPhaseIcon;
    private TextView mMoonPhaseTitle;
    private LinearLayout mMoonPhaseTimes;
    private TextView mMoonPhaseTime;
    private LinearLayout mMoonPhaseRiseSet;
    private TextView mMoonPhaseRise;
    private TextView mMoonPhaseSet;
    
    private View mDaylightSavingTimeChangeDivider;
    private View mDaylightSavingTimeChangeContainer;
    private ImageView mDaylightSavingTimeChangeIcon;
    private TextView mDaylightSavingTimeChangeTimes;
    private TextView mDaylightSavingTimeChangeOffset;
    
    private DaylightSavingTimeChange mDaylightSavingTimeChange;
    
    private ViewGroup mTasksHeader;
    private ExpandableListView mTasksList;
    private TextView mTasksEmptyText;
    private int mTasksFontSize;

    private ViewGroup mBirthdayHeader;
    private ViewGroup mBirthdayBadgeRow2;
    /**
     * Badge views in layout order, at most eight. The list size caps how many birthdays get a
     * badge, and it stays empty when the birthday column is off.
     */
    private List mContactBadges;
    private TextView mMoreContacts;
    private boolean mContactPermissionGranted;

    private boolean mShowEmoticon;
    private int mIconColor;
    private Drawable mDrawableTaskPostpone;
    private Drawable mDrawableTaskPostponeRed;

    /**
     * Side column width setting. onCreateView handles 0, 25, 33, 40 and 50; 0 turns off tasks and,
     * through showBirthdaysSideColumn, the birthday badges.
     */
    private int mSideBarWidthInPercent;

    /**
     * Every all-day task from the last load. It is a subset of mDayTasks and is what goes back
     * into the grid when leaving single-day mode.
     */
    private List mAllDayTasks;
    /**
     * Every task from the last load, timed and all-day, used as input for the side-column task
     * list.
     */
    private List mDayTasks;
    private List mBirthdays;
    /**
     * Birthday shown in the first badge; a click on the birthday header opens it.
     */
    private Birthday mFirstBirthday;
    /**
     * Birthday placed in badge slot 3; the "more" link opens the birthday screen with it.
     */
    private Birthday mFirstBirthdayWithoutBadge;

    /**
     * Badges per row. It is half the badges when a second row exists and all of them otherwise,
     * and updateBirthdays uses it to pad a half-filled row.
     */
    private int mBirthdayBadgesRowCount;

    private boolean mFadePastEvents;
    private int mFadePastEventsAlpha;
    /**
     * Theme color for the checkbox filter of faded past tasks; it is only resolved when past
     * events fade.
     */
    private int mColorFadeOutDayTasks;

    private boolean mIs24HourFormat;
    private View mWeekView;

    private ActionMode mActionMode;
    private boolean mActionModeUndoIconEnabled;
    private boolean mActionModeDeleteIconEnabled;
    private boolean mActionModeShowDateRange;
    /**
     * Snapshot of the multi-selection. getSelectedItems refreshes it before each action, and
     * onCreate fills it from saved state for the restore.
     */
    private BaseItem[] mMultiSelectionSelectedItems;

    /**
     * Set from saved state in onCreate and cleared once onActivityCreated has handed the saved
     * action mode back to the grid.
     */
    private boolean mRestoreActionMode;
    /**
     * Drag-and-drop mode to restore; onCreate reads it with a default of 1.
     */
    private int mDragAndDropModeToRestore;
    private ArrayList mDraggedOriginalEvents;
    private ArrayList mDraggedChangedEvents;

    /**
     * Weather window as julian days: mWeatherMinDay is today and mWeatherMaxDay is today + 7.
     * mWeatherCurrentDay is the day in focus, which also drives the tasks, birthdays, moon phase
     * and daylight saving views.
     */
    protected int mWeatherMinDay;
    protected int mWeatherMaxDay;
    protected int mWeatherCurrentDay;
    private MultiDayView mMultiDayView;

    /**
     * Julian day of today, refreshed in onResume so that past, overdue and postpone checks follow
     * midnight.
     */
    private int mToday;
    /**
     * Number of days shown minus one. The value -1 marks that onActivityCreated has not yet worked
     * it out from the activity's shown range.
     */
    private int mDaysToShow = -1;
    /**
     * Shown range captured when a seek bar drag starts. On release it is re-applied so that
     * switching to month or to one day keeps the range the user started from.
     */
    private long mShownTimeStartOnStartTrackingTouch;
    private long mShownTimeEndOnStartTrackingTouch;

    /**
     * Memory of the last double tap that switched to one day: the tapped day, the week start
     * before the switch and that week's day count. A second double tap on the same day uses these
     * to restore the week.
     */
    private long mDoubleTapStartDateTappedDay;
    private long mDoubleTapStartDateWeek;
    private int mDoubleTapDayNumberWeek;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get settings
        mSettingShowWeather = Settings.Day.getDayShowWeather(mActivity);
        // The weather setting is turned off for this screen when the weather report setting is
        // being removed, or when the device has no location feature and no local weather location
        // has been stored.
        if (mSettingShowWeather && WeatherUtil.removeWeatherReportSetting(mActivity)) {
            mSettingShowWeather = false;
        }
        if (mSettingShowWeather && !LocationUtil.hasSystemFeatureLocation(mActivity) && !WeatherUtil.hasLocalWeatherLocation(mActivity)) {
            mSettingShowWeather = false;
        }
        mSettingShowTasks = Settings.Day.getDayShowTasks(mActivity);
        mSettingShowBirthdays = Settings.Day.getDayShowBirthdays(mActivity);
        mShowEmoticon = EmoticonsUtil.showEmoticonsInView(mActivity, String.valueOf(3));
        mIs24HourFormat = DateFormat.is24HourFormat(mActivity);
        mContactPermissionGranted = PermissionGroupHelper.hasContactsPermission(mActivity);

        // Without saved state there is nothing to restore, so the flag is cleared explicitly.
        if (savedInstanceState != null) {
            mRestoreActionMode = savedInstanceState.getBoolean("action_mode_started", false);
        } else {
            mRestoreActionMode = false;
        }

        // The presence of the "selected_events" key is what tells a saved multi-selection apart
        // from a saved drag-and-drop session; onSaveInstanceState writes exactly one of the two
        // key sets.
        if (mRestoreActionMode) {
            if (savedInstanceState.containsKey("selected_events")) {
                mMultiSelectionModeEnabled = true;
                ArrayList selected = savedInstanceState.getParcelableArrayList("selected_events");
                if (selected != null) {
                    // The restored parcelables are turned into the BaseItem array that
                    // restoreMultiSelectionActionMode expects. A null list leaves the previous
                    // array in place.
                    mMultiSelectionSelectedItems = (BaseItem[]) selected.toArray(new BaseItem[0]);
                }
            } else {
                // Drag-and-drop restore data. The mode falls back to 1 when the key is missing;
                // the two lists are handed back to the grid unchanged.
                mDragAndDropModeToRestore = savedInstanceState.getInt("drag_and_drop_mode", 1);
                mDraggedOriginalEvents = savedInstanceState.getParcelableArrayList("dragged_events_originals");
                mDraggedChangedEvents = savedInstanceState.getParcelableArrayList("dragged_events_changed");
            }
        }
        mRightToLeftLayout = Util.isRightToLeft(mActivity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved unless an action mode is running. The keys must match the ones read in
        // onCreate.
        if (mActionMode != null) {
            outState.putBoolean("action_mode_started", true);
            if (mMultiSelectionModeEnabled) {
                outState.putParcelableArrayList("selected_events", getMultiSelectionSelectedItems());
            } else {
                outState.putInt("drag_and_drop_mode", getDragAndDropMode());
                outState.putParcelableArrayList("dragged_events_originals", getDraggedOriginalEvents());
                outState.putParcelableArrayList("dragged_events_changed", getDraggedEvents());
            }
        }
        super.onSaveInstanceState(outState);
    }
    
    /**
     * The grid's original items from before the drag, copied into an ArrayList so they can be
     * written as a parcelable list.
     */
    private ArrayList getDraggedOriginalEvents() {
        List events = mMultiDayView.getDraggedOriginalEventList();
        
        return new ArrayList<>(events);
    }

    private ArrayList getDraggedEvents() {
        return mMultiDayView.getDraggedChangedEventsAsArrayList();
    }

    private int getDragAndDropMode() {
        return mMultiDayView.getDragAndDropMode();
    }

    private ArrayList getMultiSelectionSelectedItems() {
        return mMultiDayView.getMultiSelectionSelectedItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mWeekView = inflater.inflate(R.layout.fragment_week, container, false);

        mMultiDayView = mWeekView.findViewById(R.id.day_multidayview);
        mSideBarWidthInPercent = Settings.Day.getDaySidebarSize(mActivity);
        // The grid's layout weight is set from the side column percentage, and it shrinks as the
        // side column grows: 25 gives 3.0, 33 gives 2.0, 40 gives 1.5 and 50 gives 1.0. A value of
        // 0 keeps the layout weight and turns off tasks.
        LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) mMultiDayView.getLayoutParams();
        if (mSideBarWidthInPercent == 0) {
            mSettingShowTasks = false;
        } else if (mSideBarWidthInPercent == 25) {
            mLayoutParams.weight = 3.0f;
        } else if (mSideBarWidthInPercent == 33) {
            mLayoutParams.weight = 2.0f;
        } else if (mSideBarWidthInPercent == 40) {
            mLayoutParams.weight = 1.5f;
        } else if (mSideBarWidthInPercent == 50) {
            mLayoutParams.weight = 1.0f;
        }
        mMultiDayView.setLayoutParams(mLayoutParams);
        mDaySlider = mWeekView.findViewById(R.id.day_dayslider);
        mDayTextView = mWeekView.findViewById(R.id.day_daycounttext);
        mDaySeekBar = mWeekView.findViewById(R.id.day_daycountseekbar);
        mSideColumn = mWeekView.findViewById(R.id.day_sidecolumn);
        mSideColumnDivider = mWeekView.findViewById(R.id.day_sidecolumn_divider);

        // Weather
        mWeatherContainer = mWeekView.findViewById(R.id.day_weather);

        mWeatherEmptyPicture = mSideColumn.findViewById(R.id.day_weather_empty_picture);
        mWeatherEmptyText = mSideColumn.findViewById(R.id.day_weather_empty_text);
        mWeatherCityText = mSideColumn.findViewById(R.id.day_weather_city);
        mWeatherDummyProText = mSideColumn.findViewById(R.id.day_weather_dummy_pro_text);
        mWeatherTodayLayout = mSideColumn.findViewById(R.id.day_weather_today_layout);
        mWeatherTodayImageView = mSideColumn.findViewById(R.id.day_weather_today_icon);
        mWeatherTodayTemperatureText = mSideColumn.findViewById(R.id.day_weather_today_temperature);
        mWeatherTodayRainText = mSideColumn.findViewById(R.id.day_weather_today_rain);
        mWeatherTodayMinMaxText = mSideColumn.findViewById(R.id.day_weather_today_minmax);
        mWeatherForecastLayout = mSideColumn.findViewById(R.id.day_weather_forecast_layout);
        mWeatherForecastImageView = mSideColumn.findViewById(R.id.day_weather_forecast_icon);
        mWeatherForecastTemperatureText = mSideColumn.findViewById(R.id.day_weather_forecast_temperature);
        mWeatherForecastRainText = mSideColumn.findViewById(R.id.day_weather_forecast_rain);

        // Moon Phase
        mMoonPhaseDivider = mSideColumn.findViewById(R.id.day_moon_phase_divider);
        mMoonPhaseContainer = mSideColumn.findViewById(R.id.day_moon_phase);
        mMoonPhaseIcon = mSideColumn.findViewById(R.id.day_moon_phase_icon);
        mMoonPhaseTitle = mSideColumn.findViewById(R.id.day_moon_phase_title);
        mMoonPhaseTimes = mSideColumn.findViewById(R.id.day_moon_phase_times);
        mMoonPhaseTime = mSideColumn.findViewById(R.id.day_moon_phase_time);
        mMoonPhaseRiseSet = mSideColumn.findViewById(R.id.day_moon_phase_rise_set);
        mMoonPhaseRise = mSideColumn.findViewById(R.id.day_moon_phase_rise);
        mMoonPhaseSet = mSideColumn.findViewById(R.id.day_moon_phase_set);
        // The dialog gets the focused julian day plus midnight of a copy of the selected time, so
        // the activity's calendar is not moved.
        mMoonPhaseContainer.setOnClickListener(v -> {
            Calendar shownTime = SharedDateTimeUtil.setToMidnight((Calendar) mActivity.getShownTimeSelected().clone());
            MoonPhaseInfoDialogFragment.showDialog(mActivity, WeekFragment.this, mWeatherCurrentDay, shownTime.getTimeInMillis());
        });

        // At 40 or 50 percent the phase time and the rise/set block sit side by side with a fixed
        // end margin instead of being stacked at full width.
        if (mSideBarWidthInPercent > 33) {
            mMoonPhaseTimes.setOrientation(LinearLayout.HORIZONTAL);
            int marginEnd = (int) getResources().getDimension(R.dimen.day_moon_phase_times_spacing);

            View[] viewsToInvert = new View[]{mMoonPhaseTime, mMoonPhaseRiseSet};
            for (View view : viewsToInvert) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                params.setMarginEnd(marginEnd);
                view.setLayoutParams(params);
            }
        }

        // Daylight Saving Time
        mDaylightSavingTimeChangeDivider = mSideColumn.findViewById(R.id.day_daylight_saving_time_change_divider);
        mDaylightSavingTimeChangeContainer = mSideColumn.findViewById(R.id.day_daylight_saving_time_change);
        mDaylightSavingTimeChangeIcon = mSideColumn.findViewById(R.id.day_daylight_saving_time_change_icon);
        mDaylightSavingTimeChangeTimes = mSideColumn.findViewById(R.id.day_daylight_saving_time_change_times);
        mDaylightSavingTimeChangeOffset = mSideColumn.findViewById(R.id.day_daylight_saving_time_change_offset);
        mDaylightSavingTimeChangeContainer.setOnClickListener(v -> {
            // Null unless updateDaylightSavingTimeChange found a change for the focused day, so a
            // click on a hidden or stale container does nothing.
            if (mDaylightSavingTimeChange != null) {
                DaylightSavingTimeChangeInfoDialogFragment.showDialog(mActivity, mDaylightSavingTimeChange);
            }
        });

        // Tasks
        mTasksHeader = mSideColumn.findViewById(R.id.day_tasks_header);
        mTasksList = mSideColumn.findViewById(R.id.day_tasks_list);
        mTasksEmptyText = mSideColumn.findViewById(R.id.day_tasks_empty_text);
        mWeatherContainer.setOnClickListener(v -> handleClickOnWeather());
        
        // Birthdays
        if (Settings.Day.getDaySidebarSize(mActivity) == 50) {
            LayoutInflater li = LayoutInflater.from(mActivity);
            View badgesLayout = li.inflate(R.layout.dayview_birthday_badges_50, null, false);
            mBirthdayHeader = badgesLayout.findViewById(R.id.day_birthdays_header);
            mSideColumn.removeView(mSideColumn.findViewById(R.id.day_birthdays_header));
            mSideColumn.addView(mBirthdayHeader);
        } else {
            mBirthdayHeader = mSideColumn.findViewById(R.id.day_birthdays_header);
        }
        mBirthdayBadgeRow2 = mSideColumn.findViewById(R.id.day_birthdays_row_2);
        mMoreContacts = mSideColumn.findViewById(R.id.day_birthday_more);
        mContactBadges = new ArrayList<>();
        // Badges 4 to 8 exist only in some layouts, so they are collected while the next one is
        // found. For example, a layout with badges 1 to 4 stops at a null badge 5, giving four
        // badges.
        if (showBirthdaysSideColumn()) {
            mContactBadges.add(mSideColumn.findViewById(R.id.day_birthday_badge_1));
            mContactBadges.add(mSideColumn.findViewById(R.id.day_birthday_badge_2));
            mContactBadges.add(mSideColumn.findViewById(R.id.day_birthday_badge_3));
            ContactBadge badge = mSideColumn.findViewById(R.id.day_birthday_badge_4);
            if (badge != null) {
                mContactBadges.add(badge);
                badge = mSideColumn.findViewById(R.id.day_birthday_badge_5);
                if (badge != null) {
                    mContactBadges.add(badge);
                    badge = mSideColumn.findViewById(R.id.day_birthday_badge_6);
                    if (badge != null) {
                        mContactBadges.add(badge);
                        badge = mSideColumn.findViewById(R.id.day_birthday_badge_7);
                        if (badge != null) {
                            mContactBadges.add(badge);
                            mContactBadges.add(mSideColumn.findViewById(R.id.day_birthday_badge_8));
                        }
                    }
                }
            }
            // Example: eight badges with a second row give four per row; four badges without a
            // second row give four.
            mBirthdayBadgesRowCount = mBirthdayBadgeRow2 != null ? mContactBadges.size() / 2 : mContactBadges.size();
        }

        return mWeekView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The calendar permission is needed to read week and day views
        if (StoreUtil.isCalendarPermissionMandatory() && !PermissionGroupHelper.hasCalendarPermission(mActivity)) {
            return;
        }

        // The weather window starts at today's midnight and ends seven days later. updateWeather
        // reads mWeather at the offset from this start.
        Calendar minDay = Calendar.getInstance();
        minDay = SharedDateTimeUtil.setToMidnight(minDay);
        mWeatherMinDay = SharedDateTimeUtil.getJulianDay(minDay);
        minDay.add(Calendar.DAY_OF_WEEK, 7);
        mWeatherMaxDay = SharedDateTimeUtil.getJulianDay(minDay);
        mWeatherCurrentDay = SharedDateTimeUtil.getJulianDay(mActivity.getShownTimeSelected());

        // The floating button counts as shown when it is enabled, this view's position (3 for day,
        // 2 for week) is among the chosen views, and at least one button action is configured.
        // When shown, extra bottom padding keeps the birthday header and seek bar clear of it.
        mShowFab = Settings.UiFab.getFabEnabled(mActivity) && Settings.UiFab.getFabViews(mActivity).contains(String.valueOf(getFragmentPosition())) && !Settings.UiFab.getFabActions(mActivity).isEmpty();
        if (mShowFab) {
            int fabPaddingBottom = Math.round(getResources().getDimension(R.dimen.fab_birthday_padding_day_view));
            mBirthdayHeader.setPaddingRelative(mBirthdayHeader.getPaddingStart(), mBirthdayHeader.getPaddingTop(), mBirthdayHeader.getPaddingEnd(), fabPaddingBottom);

            mDaySeekBar.setPadding(mDaySlider.getPaddingStart(), mDaySlider.getPaddingTop(), fabPaddingBottom * 2, mDaySlider.getPaddingBottom());
        }

        boolean partialScrollToRestoredDate = false;
        Calendar partialScrollStartDate = null;
        Calendar partialScrollEndDate = null;
        // A value of -1 means first setup, so the day count is worked out from the activity's
        // shown range. On later calls, such as a re-created view, the existing count is kept.
        if (mDaysToShow == -1) {
            partialScrollToRestoredDate = true;
        }
        // Day mode and single-day week mode anchor the grid at the selected time; multi-day week
        // mode anchors it at the start of the shown range.
        if (this instanceof DayFragment || mDaysToShow == 0) {
            partialScrollStartDate = mActivity.getShownTimeSelected();
        } else {
            partialScrollStartDate = mActivity.getShownTimeStart();
        }
        partialScrollEndDate = mActivity.getShownTimeEnd();

        if (partialScrollToRestoredDate) {
            // Example: a shown range from julian day 2460000 to 2460006 gives 6, so seven days.
            mDaysToShow = SharedDateTimeUtil.getJulianDay(partialScrollEndDate) - SharedDateTimeUtil.getJulianDay(partialScrollStartDate);
        }

        // The day subclass always shows one day and moves the shown time to the selected day.
        if (this instanceof DayFragment) {
            mDaysToShow = 0;
            mActivity.setShownTime(partialScrollStartDate.getTimeInMillis(), false);
        } else if (partialScrollToRestoredDate && mDaysToShow == 0 && Settings.Week.getWeekViewStartupDays(mActivity) != 1) { // in week view use instead of day view, the setting of week view
            mDaysToShow = Settings.Week.getWeekViewStartupDays(mActivity) - 1;
            mActivity.setShownTime(mActivity.getShownTimeSelected().getTimeInMillis(), false, false, false, mDaysToShow, false);
        }
        // The grid receives the day count (mDaysToShow + 1) and this fragment for each of its
        // listener roles.
        mMultiDayView.init(partialScrollStartDate.getTimeInMillis(), mDaysToShow + 1, this, this,
                this, this, this, this, this, this);
        if (Util.enableKeyboardShortcuts(mActivity)) {
            mMultiDayView.setOnPopupMenuActionListener(this);
        }
        // The saved action mode is handed back to the grid only once, after init, because the grid
        // must be set up before it can hold a selection or drag state.
        if (mRestoreActionMode) {
            if (mMultiSelectionModeEnabled) {
                mMultiDayView.restoreMultiSelectionActionMode(mMultiSelectionSelectedItems);
            } else {
                mMultiDayView.restoreActionMode(mDraggedOriginalEvents, mDraggedChangedEvents, mDragAndDropModeToRestore);
            }
            mRestoreActionMode = false;
        }

        TypedValue typedValue = new TypedValue();
        mFadePastEvents = Settings.Ui.getFadePastEvents(mActivity);
        // Both theme branches give the same alpha, 75 out of 255, which is applied to the color
        // strip of past tasks.
        if (ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mActivity))) {
            mFadePastEventsAlpha = 75;
        } else {
            mFadePastEventsAlpha = 75;
        }
        if (mFadePastEvents) {
            mActivity.getTheme().resolveAttribute(R.attr.fade_day_tasks, typedValue, true);
            mColorFadeOutDayTasks = ContextCompat.getColor(mActivity, typedValue.resourceId);
        }

        mActivity.getTheme().resolveAttribute(R.attr.iconColor, typedValue, true);
        mIconColor = ContextCompat.getColor(mActivity, typedValue.resourceId);

        // The postpone icon is mirrored for right-to-left layouts. One copy is tinted with the
        // theme icon color and one with brand red; getView picks between them per task.
        mDrawableTaskPostpone = Util.colorizeDrawable(AppCompatResources.getDrawable(mActivity, mRightToLeftLayout ? R.drawable.ic_postpone_rtl_24dp : R.drawable.ic_postpone_24dp), mIconColor);
        mDrawableTaskPostponeRed = Util.colorizeDrawable(AppCompatResources.getDrawable(mActivity, mRightToLeftLayout ? R.drawable.ic_postpone_rtl_24dp : R.drawable.ic_postpone_24dp), ContextCompat.getColor(mActivity, R.color.brand_red));

        // This has to run before the visibility and moon or daylight calls below, because all of
        // them read mShowSideColumn.
        updateShowSideColumn(mDaysToShow);

        // Whether the slider shows is stored per mode: one setting for single-day and one for
        // multi-day, matching what onOptionsItemSelected writes.
        if (mDaysToShow == 0) {
            mShowDaySlider = SettingsHelper.Day.getShowDaySlider(mActivity);
        } else {
            mShowDaySlider =  SettingsHelper.Week.getShowDaySlider(mActivity);
        }
        // Layout animations are turned off only in single-day mode with the slider hidden.
        if (!mShowDaySlider && mDaysToShow == 0) {
            ((AnimatableLinearLayout) mWeekView).setLayoutTransition(null);
        } else {
            ((AnimatableLinearLayout) mWeekView).setLayoutTransition(new LayoutTransition());
        }

        mActivity.invalidateOptionsMenu();
        mDaySlider.setVisibility(mShowDaySlider ? View.VISIBLE : View.GONE);

        // Initialize the SeekBar properly
        if (mDaysToShow + 1 > 14) {
            mDaySeekBarMaxValue = mDaysToShow + 1;
            mDaySeekBar.setMax(mDaySeekBarMaxValue);
        }
        mDaySeekBar.setProgress(mDaysToShow);
        mDaySeekBar.setOnSeekBarChangeListener(this);
        mDayTextView.setText(getResources().getQuantityString(R.plurals.day_number, mDaysToShow + 1, mDaysToShow + 1));

        mSideColumn.setVisibility(mShowSideColumn ? View.VISIBLE : View.GONE);
        mSideColumnDivider.setVisibility(mShowSideColumn && Util.isLandscape(mActivity) ? View.VISIBLE : View.GONE);

        updateMoonPhase();
        updateDaylightSavingTimeChange();

        mTasksHeader.setOnClickListener(v -> mActivity.createEvent(mActivity.getShownTimeSelected().getTimeInMillis(), true, null));

        mTaskAdapter = new TaskAdapter();
        mTasksList.setAdapter(mTaskAdapter);
        mTasksList.setOnItemClickListener(this);
        mTasksList.setOnItemLongClickListener(this);
        mTasksList.setEmptyView(mTasksEmptyText);
        mTasksList.setGroupIndicator(null);

        mTasksEmptyText.setText(R.string.day_tasks_empty);
        mActivity.getTheme().resolveAttribute(R.attr.ill_empty_smile, typedValue, true);
        mTasksEmptyText.setCompoundDrawablesWithIntrinsicBounds(0, typedValue.resourceId, 0, 0);

        // Task text size scaled by the font size percentage. For example, a 14 px base at 120
        // percent gives round(16.8) = 17 px.
        mTasksFontSize = (int) getResources().getDimension(R.dimen.day_side_column_task_text_size);
        int fontSizePercent = Settings.UiFontsize.getFontDayTasks(mActivity);
        if (fontSizePercent != 100) {
            mTasksFontSize = Math.round((((float) mTasksFontSize) * (((float) fontSizePercent) / (float) 100)));
        }


        mBirthdayHeader.setOnClickListener(view -> {
            if (mFirstBirthday != null) {
                Bundle args = BirthdayFragment.getBundle(mFirstBirthday, false);
                mActivity.changeNavigation(9, true, false, args);
            }
        });

        // Opens the birthday screen at the birthday in badge slot 3, which fillBadge records. It
        // is null when fewer than four badges were filled, though the link is only shown once
        // every badge is used.
        mMoreContacts.setOnClickListener(view -> {
            Bundle args = BirthdayFragment.getBundle(mFirstBirthdayWithoutBadge, false);
            mActivity.changeNavigation(9, true, false, args);
        });

        // Request ads only now (the calendar permission is present because started the app)
        mActivity.showAds();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The day is compared in the default time zone, so coming back to the screen after
        // midnight refreshes the title and the today-based checks.
        int julianToday = SharedDateTimeUtil.getJulianDay(Calendar.getInstance(TimeZone.getDefault()));
        if (julianToday != mToday) {
            mToday = julianToday;
            // Update the today icon in case this fragment will be visible at midnight or the next day
            mActivity.refreshActionBarTitle(false);
        }
        // The loader listener is registered only while resumed (removed in onPause), and the
        // grid's first load is started each time.
        mActivity.addLoaderListener(this);
        mMultiDayView.initialLoad();
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.removeLoaderListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The floating button menu is collapsed on stop when this view shows it, so it is not left
        // open when the screen returns.
        if (mActivity.showFabInView(this)) {
            mActivity.collapseFabMenu(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_week, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // While an action mode runs, showMainMenu is false and the drag, selection and slider
        // items are hidden. Feature 4 decides whether the real drag and multi-select items or the
        // promotional multi-select item appear.
        boolean showPart = showMainMenu();
        boolean isPro = ProUtil.isFeatureEnabled(mActivity, mActivity, 4);
        int iconColor = ThemeUtil.getActionbarContentColor(mActivity, Settings.Themecolor.getTheme(mActivity));

        menu.findItem(R.id.week_drag_and_drop_move).setVisible(showPart && isPro);
        menu.findItem(R.id.week_drag_and_drop_copy).setVisible(showPart && isPro);
        menu.findItem(R.id.week_multi_selection).setVisible(showPart && isPro);
        menu.findItem(R.id.week_multi_selection_pro).setVisible(showPart && !isPro && !StoreUtil.hideNotActivatedProFeatures());
        Util.colorizeDrawable(menu.findItem(R.id.week_drag_and_drop_move).getIcon(), iconColor);
        Util.colorizeDrawable(menu.findItem(R.id.week_drag_and_drop_copy).getIcon(), iconColor);
        menu.findItem(R.id.week_show_slider).setVisible(showPart && !mShowDaySlider);
        menu.findItem(R.id.week_hide_slider).setVisible(showPart && mShowDaySlider);
        MenuItem printItem = menu.findItem(R.id.week_print);
        // The print item stays visible whether or not feature 7 is enabled; only its title changes
        // to the pro variant.
        printItem.setTitle(ProUtil.isFeatureEnabled(mActivity, mActivity, 7) ? R.string.print : R.string.print_pro);
        printItem.setVisible(!StoreUtil.hideNotActivatedProFeatures());
    }

    private void optionsItemPrint() {
        long startDate = mActivity.getShownTimeStart().getTimeInMillis();
        long endDate = mActivity.getShownTimeEnd().getTimeInMillis();
        // In single-day mode only the selected day is printed, so start and end are the same
        // instant.
        if (mDaysToShow == 0) {
            startDate = mActivity.getShownTimeSelected().getTimeInMillis();
            endDate = startDate;
        }
        PrintWeekDialogFragment.showDialog(mActivity, startDate, endDate, mDaysToShow, this::onPrintFinish);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.week_show_slider) {
            mShowDaySlider = true;
            mDaySlider.setVisibility(View.VISIBLE);
            mActivity.invalidateOptionsMenu();
            // Progress 0 means single day, so the slider choice is stored in the day setting;
            // otherwise it goes to the week setting. Hiding the slider turns off layout animations
            // only in single-day mode, which matches onActivityCreated.
            if (mDaySeekBar.getProgress() == 0) {
                SettingsHelper.Day.setShowDaySlider(mActivity, true);
            } else {
                SettingsHelper.Week.setShowDaySlider(mActivity, true);
            }
            ((AnimatableLinearLayout) mWeekView).setLayoutTransition(new LayoutTransition());
            return true;
        } else if (itemId == R.id.week_hide_slider) {
            mShowDaySlider = false;
            mDaySlider.setVisibility(View.GONE);
            mActivity.invalidateOptionsMenu();
            if (mDaySeekBar.getProgress() == 0) {
                SettingsHelper.Day.setShowDaySlider(mActivity, false);
                ((AnimatableLinearLayout) mWeekView).setLayoutTransition(null);
            } else {
                SettingsHelper.Week.setShowDaySlider(mActivity, false);
            }
            return true;
        } else if (itemId == R.id.week_drag_and_drop_move) {
            startDragAndDropMove();
            return true;
        } else if (itemId == R.id.week_drag_and_drop_copy) {
            startDragAndDropCopy();
            return true;
        } else if (itemId == R.id.week_multi_selection || itemId == R.id.week_multi_selection_pro) {
            // Without feature 4 the menu item leads to the purchase screen for the multi-select
            // feature instead of starting selection.
            if (ProUtil.isFeatureEnabled(mActivity, mActivity, 4)) {
                startMultiSelectionMode();
            } else {
                Intent intent = GoProActivity.getIntent(mActivity, ProFeaturesBusinessFeaturesKt.getProFeature_Multiselect());
                startActivityForResult(intent, 0);
            }
            return true;
        } else if (itemId == R.id.week_print) {
            optionsItemPrint();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getFragmentPosition() {
        // Before the view exists the position comes from the class; afterwards it follows the
        // current day count. So a week fragment set to one day reports 3, like the day view.
        if (mDaySeekBar == null) {
            return (this instanceof DayFragment) ? 3 : 2;
        } else {
            return (mDaysToShow == 0) ? 3 : 2;
        }
    }

    @Override
    public int showFavoriteBar() {
        return 0;
    }

    @Override
    public boolean showUpIndicator() {
        return false;
    }

    @Override
    public boolean showMainMenu() {
        return !hasActiveActionMode();
    }

    @Override
    public boolean hasActiveActionMode() {
        return mActionMode != null;
    }

    @Override
    public void onLoadComplete(List events, HashMap eventDays, boolean forceUpdate, String query,
                               ArrayList categories, int min, int max) {
        mDayTasks = new ArrayList();
        mAllDayTasks = new ArrayList();
        mBirthdays = new ArrayList();
        // Tasks and birthdays are copied to the side-column lists. In single-day mode all-day
        // tasks and all birthdays are also removed from the list given to the grid, so they appear
        // only in the side column; timed tasks stay in both. Each removal steps the index back one
        // so the element that moves into that slot is not skipped.
        if (mSettingShowTasks || showBirthdaysSideColumn()) {
            for (int i = 0; i < events.size(); i++) {
                if (mSettingShowTasks && events.get(i) instanceof Task) {
                    mDayTasks.add(events.get(i));
                    if (((BaseItem) events.get(i)).isAllDay()) {
                        mAllDayTasks.add(events.get(i));
                    }
                    if (mDaysToShow == 0 && ((BaseItem) events.get(i)).isAllDay()) {
                        events.remove(i);
                        i--;
                    }
                } else if (showBirthdaysSideColumn() && events.get(i) instanceof Birthday) {
                    mBirthdays.add(events.get(i));
                    if (mDaysToShow == 0) {
                        events.remove(i);
                        i--;
                    }
                }
            }
        }
        // The grid gets the day markers and the filtered items before the side column is rebuilt
        // from the new lists.
        mMultiDayView.setColorizedDays(eventDays);
        mMultiDayView.setEvents(events);
        updateTasks(mDayTasks);
        updateBirthdays(mBirthdays);
    }

    @Override
    public void updateShownTime(boolean resetView, boolean create) {
        // This can be called before the fragment is attached; without an activity there is no
        // shown time to read.
        if (mActivity == null) {
            return;
        }
        long startTime = -1L;
        if (mDaysToShow == 0) {
            startTime = mActivity.getShownTimeSelected().getTimeInMillis();
        } else {
            startTime = mActivity.getShownTimeStart().getTimeInMillis();
        }

        boolean success = false;
        // The scroll result decides what is refreshed here. When the grid does not scroll (or no
        // reset was asked for), weather in single-day mode, birthdays and tasks are refreshed
        // directly from the cached lists.
        if (resetView) {
            success = mMultiDayView.scrollToDate(startTime, false);
        }

        // The focused day follows the selected time in single-day mode and the range start
        // otherwise. Moon phase and daylight saving are refreshed from it in both cases.
        if (mDaysToShow == 0) {
            mWeatherCurrentDay = SharedDateTimeUtil.getJulianDay(mActivity.getShownTimeSelected());
        } else {
            mWeatherCurrentDay = SharedDateTimeUtil.getJulianDay(mActivity.getShownTimeStart());
        }

        if (mDaysToShow == 0 && !success) {
            loadWeather();
        }

        if (!success) {
            updateBirthdays(mBirthdays);
            updateTasks(mDayTasks);
        }
        
        updateMoonPhase();
        updateDaylightSavingTimeChange();
    }

    @Override
    public void onDaysChanged(long startTime, long endTime) {
        long setTimeTo;
        // When the new range contains today, the selected time becomes the current moment instead
        // of the range start.
        if (DateTimeUtil.timeRangeIncludesToday(startTime, endTime)) {
            setTimeTo = System.currentTimeMillis();
        } else {
            setTimeTo = startTime;
        }
        // A range with equal ends is a single day, so only the selected time is set. Otherwise the
        // start and end are passed as well.
        if (startTime != endTime) {
            mActivity.setShownTime(setTimeTo, startTime, endTime, false);
        } else {
            mActivity.setShownTime(setTimeTo, false);
        }
        // A date-range subtitle in the action mode is refreshed to follow the new range; the time
        // arguments are unused in that case.
        if (mActionMode != null && mActionModeShowDateRange) {
            onActionModeSubtitleChanged(true, 0, 0, 0, 0, true);
        }
    }

    @Override
    public void onLoadRequest(int view, int numberOfDays, int firstDay, int lastDay) {
        // Forwards the grid's request with the activity's current search query and categories, so
        // the grid only gets items that match the active search.
        mActivity.loadEvents(view, numberOfDays, firstDay, lastDay, mActivity.getQuery(), mActivity.getQueryCategories(), true);
    }

    @Override
    public void onShowEvent(BaseItem item) {
        // With direct editing on, a tap opens the editor. Otherwise any action mode is ended
        // before the detail screen opens.
        if (Settings.Week.getWeekDirectEditing(mActivity)) {
            mActivity.editEvent(item, true);
        } else {
            if (mActionMode != null) {
                mActionMode.finish();
            }
            mActivity.showEvent(item, -1);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The mode before the change is kept so that the all-day tasks and birthdays go back into
        // the grid only when leaving single-day mode.
        boolean wasDayMode = mDaysToShow == 0;
        mDaysToShow = progress;
        int daysToShowInclusive = progress + 1;

        // Positions below the maximum set a day count. The top position only relabels the text as
        // month; the switch to month happens on release in onStopTrackingTouch.
        if (daysToShowInclusive <= mDaySeekBarMaxValue) {
            updateShowSideColumn(daysToShowInclusive - 1);
            mSideColumn.setVisibility(mShowSideColumn ? View.VISIBLE : View.GONE);
            mSideColumnDivider.setVisibility(mShowSideColumn && Util.isLandscape(mActivity) ? View.VISIBLE : View.GONE);
            updateMoonPhase();
            updateDaylightSavingTimeChange();

            mMultiDayView.setDayNumber(daysToShowInclusive);
            mDayTextView.setText(getResources().getQuantityString(R.plurals.day_number, daysToShowInclusive, daysToShowInclusive));

            // Going to one day removes birthdays and tasks from the grid because the side column
            // lists them. Going from one day to several puts back birthdays and the all-day tasks.
            if (showBirthdaysSideColumn()) {
                if (daysToShowInclusive == 1) {
                    mMultiDayView.removeBirthdays();
                } else if (daysToShowInclusive > 1 && wasDayMode) {
                    mMultiDayView.addBirthdays(mBirthdays);
                }
            }
            if (daysToShowInclusive == 1 && mSettingShowTasks) {
                mMultiDayView.removeTasks();
            } else if (daysToShowInclusive > 1 && wasDayMode) {
                mMultiDayView.addTasks(mAllDayTasks);
            }
        } else {
            mDayTextView.setText(R.string.month);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mShownTimeStartOnStartTrackingTouch = mActivity.getShownTimeStart().getTimeInMillis();
        mShownTimeEndOnStartTrackingTouch = mActivity.getShownTimeEnd().getTimeInMillis();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On release at the month position, navigation changes to target 1 and the range captured
        // at touch start is re-applied. On release at one day only that range is re-applied.
        if (seekBar.getProgress() == mDaySeekBarMaxValue) {
            mActivity.changeNavigation(1, false, R.anim.slide_in_right, R.anim.slide_out_left);
            mActivity.setShownTime(mShownTimeStartOnStartTrackingTouch, mShownTimeStartOnStartTrackingTouch, mShownTimeEndOnStartTrackingTouch, false);
        } else if (seekBar.getProgress() == 0) {
            mActivity.setShownTime(mShownTimeStartOnStartTrackingTouch, mShownTimeStartOnStartTrackingTouch, mShownTimeEndOnStartTrackingTouch, false);
        }
    }

    public void startDragAndDropMove() {
        // The action mode is started first so that the grid's icon and title callbacks find
        // mActionMode already set.
        onActionModeStarted();
        mMultiDayView.startDragAndDropModeMove(false);
    }

    public void startDragAndDropCopy() {
        onActionModeStarted();
        mMultiDayView.startDragAndDropModeCopy(false);
    }

    public void startMultiSelectionMode() {
        onActionModeMultiSelectionStarted();
    }

    @Override
    public void updateWeather(String locationName, String country) {
        if (!isAdded()) {
            return;
        }

        /* Make the weather icons smaller on small screens with a narrow side bar.
         */
        int sideBarWidth = Settings.Day.getDaySidebarSize(mActivity);
        Resources res = getResources();
        // Only a 25 percent side column on screens narrower than 600 dp gets the smaller icons and
        // text. The forecast temperature is set to 11 in the platform's default unit (sp).
        if (sideBarWidth == 25 && res.getInteger(R.integer.sw_dp) < 600) {
            int weatherIconHeight = (int) res.getDimension(R.dimen.week_weather_icon_height_small);
            // Set smaller icons
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mWeatherTodayImageView.getLayoutParams();
            params.width = weatherIconHeight;
            params.height = weatherIconHeight;
            mWeatherTodayImageView.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) mWeatherForecastImageView.getLayoutParams();
            params.width = weatherIconHeight;
            params.height = weatherIconHeight;
            mWeatherForecastImageView.setLayoutParams(params);

            // Set more space between the temperature text and the rain text
            params = (LinearLayout.LayoutParams) mWeatherTodayTemperatureText.getLayoutParams();
            params.height = weatherIconHeight;
            mWeatherTodayTemperatureText.setLayoutParams(params);

            // Make weather text smaller
            mWeatherTodayTemperatureText.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.week_weather_today_temp_size_small));
            mWeatherForecastTemperatureText.setTextSize(11);
        }

        // Real weather is shown only when the setting is on, the weather feature is enabled, and
        // the focused day lies within today to today + 7. Outside these conditions, a dummy
        // example is shown for today when the base class asks for it, and the weather block is
        // hidden otherwise.
        if (!mSettingShowWeather || !ProUtil.isWeatherFeatureEnabled(mActivity, mActivity) || mWeatherCurrentDay < mWeatherMinDay || mWeatherCurrentDay > mWeatherMaxDay) { // Safety threshold.
            if (mShowDummyWeather && mWeatherCurrentDay == mWeatherMinDay) {
                if (mWeatherContainer == null) {
                    return;
                }
                // Fixed example values formatted with no decimals, for example "32°" and "28° -
                // 36°".
                String weatherTemp = String.format(Locale.getDefault(), "%.0f°", 32f);
                String weatherMinMaxTemp = String.format(Locale.getDefault(), "%.0f° - %.0f°", 28f, 36f);
                mWeatherTodayTemperatureText.setText(weatherTemp);
                mWeatherTodayMinMaxText.setText(weatherMinMaxTemp);
                mWeatherCityText.setText(getString(R.string.day_weather_example));
                if (mRightToLeftLayout) {
                    mWeatherCityText.setTextDirection(View.TEXT_DIRECTION_RTL);
                    mWeatherDummyProText.setTextDirection(View.TEXT_DIRECTION_RTL);
                }
                mWeatherTodayImageView.setImageResource(R.drawable.ill_weather_clear_day);
                mWeatherDummyProText.setText(getString(R.string.pref_themecolor_color_view_pro_text) + " - " + getString(R.string.day_weather_example_hint));
                mWeatherDummyProText.setTextColor(ContextCompat.getColor(mActivity, R.color.color_pro));

                mWeatherContainer.setVisibility(View.VISIBLE);
                mWeatherEmptyText.setVisibility(View.GONE);
                mWeatherEmptyPicture.setVisibility(View.GONE);
                mWeatherCityText.setVisibility(View.VISIBLE);
                mWeatherDummyProText.setVisibility(View.VISIBLE);
                mWeatherTodayLayout.setVisibility(View.VISIBLE);
            } else {
                if (mWeatherContainer == null) {
                    return;
                }
                mWeatherContainer.setVisibility(View.GONE);
                mWeatherEmptyText.setVisibility(View.GONE);
                mWeatherEmptyPicture.setVisibility(View.GONE);
                mWeatherCityText.setVisibility(View.GONE);
                mWeatherDummyProText.setVisibility(View.GONE);
                mWeatherTodayLayout.setVisibility(View.GONE);
                mWeatherForecastLayout.setVisibility(View.GONE);
            }
            return;
        }

        boolean todayWeather = mWeatherCurrentDay == mWeatherMinDay;

        // The base class supplies both the current conditions and the per-day forecast array. If
        // either is missing, an explanatory message is shown instead.
        if (mCurrentWeather == null || mWeather == null) {
            showWeatherError();
            return;
        }

        // The array index is the day offset from today. For example, focused day 2460003 with
        // window start 2460000 reads mWeather[3]; the window check above keeps the index between 0
        // and 7.
        int index = mWeatherCurrentDay - mWeatherMinDay;
        Weather weather = mWeather[index];

        // A day without usable data shows the error: for today, no condition and no temperature;
        // for a forecast day, no condition and neither minimum nor maximum.
        if (weather == null
                || (todayWeather && weather.getCondition() == null && weather.getTemp() == null)
                || (!todayWeather && weather.getCondition() == null && weather.getMinTemp() == null && weather.getMaxTemp() == null)) {
            showWeatherError();
            return;
        }

        // Replace the forecast values of today with the current values
        if (todayWeather) {
            weather.setCondition(mCurrentWeather.getCondition());
            weather.setTemp(WeatherUtil.getTempFromWeatherTemp(mActivity, SettingsHelper.Weather.getLastLocationLatLong(mActivity), mCurrentWeather.getTemp()));
        }

        // The second argument is true for forecast days, so today and forecast days can use
        // different icons.
        int icon = WeatherUtil.getWeatherResource(weather.getCondition(), !todayWeather);
        String currentTemp = null;
        if (weather.getTemp() != null) {
            currentTemp = String.format(Locale.getDefault(), "%.0f°", WeatherUtil.getTempFromWeatherTemp(mActivity, SettingsHelper.Weather.getLastLocationLatLong(mActivity), mCurrentWeather.getTemp()));
        }
        String minMaxTemp = null;
        if (weather.getMinTemp() != null && weather.getMaxTemp() != null) {
            minMaxTemp = String.format(Locale.getDefault(), "%.0f° - %.0f°", WeatherUtil.getTempFromWeatherTemp(mActivity, SettingsHelper.Weather.getLastLocationLatLong(mActivity), weather.getMinTemp()), WeatherUtil.getTempFromWeatherTemp(mActivity, SettingsHelper.Weather.getLastLocationLatLong(mActivity), weather.getMaxTemp()));
        }
        SpannableStringBuilder iconSpannable = null;
        // The probability is a fraction, so 0.35 becomes " 35%", placed after an umbrella glyph
        // set in the icon font (the span covers the first character only).
        if (weather.getRainProbability() != null) {
            iconSpannable = new SpannableStringBuilder();
            iconSpannable.append(IconFontUtil.getIconSpannable(IconFontUtil.ICONS.UMBRELLA));
            iconSpannable.setSpan( new CalligraphyTypefaceSpan(IconFontUtil.getBC2IconFont(mActivity)), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            String rainProbability = String.format(" %.0f%%", weather.getRainProbability() * 100);


            iconSpannable.append(rainProbability);
        }

        int todayVisibility = View.GONE;
        int forecastVisibility = View.GONE;
        // Only one of the two layouts is filled and made visible: the today layout for today, with
        // current and min/max temperatures, or the forecast layout for later days, with min/max
        // only.
        if (todayWeather) {
            mWeatherTodayImageView.setImageResource(icon);
            mWeatherTodayTemperatureText.setText(currentTemp);
            mWeatherTodayRainText.setText(iconSpannable);
            if (mRightToLeftLayout) {
                mWeatherTodayRainText.setTextDirection(View.TEXT_DIRECTION_RTL);
            }
            mWeatherTodayMinMaxText.setText(minMaxTemp);

            todayVisibility = View.VISIBLE;
        } else {
            mWeatherForecastImageView.setImageResource(icon);
            mWeatherForecastRainText.setText(iconSpannable);
            if (mRightToLeftLayout) {
                mWeatherForecastRainText.setTextDirection(View.TEXT_DIRECTION_RTL);
            }
            mWeatherForecastTemperatureText.setText(minMaxTemp);
            forecastVisibility = View.VISIBLE;
        }

        mWeatherCityText.setText(locationName);
        if (mRightToLeftLayout) {
            mWeatherCityText.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        mWeatherContainer.setVisibility(View.VISIBLE);
        mWeatherEmptyText.setVisibility(View.GONE);
        mWeatherEmptyPicture.setVisibility(View.GONE);
        mWeatherCityText.setVisibility(View.VISIBLE);
        mWeatherTodayLayout.setVisibility(todayVisibility);
        mWeatherForecastLayout.setVisibility(forecastVisibility);
    }

    /**
     * Updates the moon phase view in the side column.
     * 
     * <br><br>Only displays the view if the side column is shown for a single day.
     * It tries to find the main phase of the shown day. If the main phase is contained in the
     * selected phases setting, it displays the based icon, the phase time and the moon rise+set times (only feature-enabled),
     * otherwise it sets the views gone.
     */
    private void updateMoonPhase() {
        if (mMoonPhaseContainer == null) {
            return;
        }

        // Outside single-day mode with a side column the phase is MoonPhase.NONE, which is passed
        // to the enabled check below.
        MoonPhase phase = (mShowSideColumn && mDaysToShow == 0)
                ? MoonPhaseUtil.getPrincipalPhaseForJulianDay(mWeatherCurrentDay)
                : MoonPhase.NONE;

        if (!MoonPhaseUtil.isPhaseEnabled(MoonPhaseUtil.getSelectedPhases(mActivity), phase)) {
            mMoonPhaseDivider.setVisibility(View.GONE);
            mMoonPhaseContainer.setVisibility(View.GONE);
            return;
        }

        Drawable moonDrawable = AppCompatResources.getDrawable(mActivity, MoonPhaseUtil.getDrawableRes(phase));
        if (moonDrawable != null) {
            // The drawable is mutated before tinting so the tint does not change other users of
            // the same resource.
            moonDrawable = moonDrawable.mutate();
            moonDrawable.setTint(MoonPhaseUtil.getTintColor(mActivity));
        }
        mMoonPhaseIcon.setImageDrawable(moonDrawable);

        mMoonPhaseTitle.setText(MoonPhaseUtil.getPhaseNameRes(phase));

        CharSequence moonPhaseTimeText = null;
        long moonPhaseTimeMillis = MoonPhaseUtil.getPrincipalPhaseInstantUtcMillis(mWeatherCurrentDay);
        // Long.MIN_VALUE marks that no phase time exists for the day, and the time row is then
        // hidden. Otherwise the text is a clock glyph at 1.4 times size followed by the local
        // time.
        if (moonPhaseTimeMillis != Long.MIN_VALUE) {
            SpannableString clockSpan = new SpannableString("\u25F7 " + SharedDateTimeUtil.formatTime(mActivity, moonPhaseTimeMillis, TimeZone.getDefault()));
            clockSpan.setSpan(new RelativeSizeSpan(1.4f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            moonPhaseTimeText = clockSpan;
        }
        mMoonPhaseTime.setText(moonPhaseTimeText);
        mMoonPhaseTime.setVisibility((moonPhaseTimeText != null) ? View.VISIBLE : View.GONE);

        // Rise and set times are only computed when feature 7 is enabled. An entry of -1 in the
        // returned pair means there is no rise (index 0) or no set (index 1) that day, and that
        // row is hidden.
        long[] riseSetTimesUtcMillis = ProUtil.isFeatureEnabled(mActivity, mActivity, 7) ? getMoonRiseSet() : null;

        CharSequence moonRiseText = null;
        CharSequence moonSetText = null;
        if (riseSetTimesUtcMillis != null) {
            if (riseSetTimesUtcMillis[0] != -1L) {
                moonRiseText = "\u2191 " + SharedDateTimeUtil.formatTime(mActivity, riseSetTimesUtcMillis[0], TimeZone.getDefault());
            }
            if (riseSetTimesUtcMillis[1] != -1L) {
                moonSetText = "\u2193 " + SharedDateTimeUtil.formatTime(mActivity, riseSetTimesUtcMillis[1], TimeZone.getDefault());
            }
        }
        mMoonPhaseRise.setText(moonRiseText);
        mMoonPhaseRise.setVisibility((moonRiseText != null) ? View.VISIBLE : View.GONE);
        mMoonPhaseSet.setText(moonSetText);
        mMoonPhaseSet.setVisibility((moonSetText != null) ? View.VISIBLE : View.GONE);

        mMoonPhaseDivider.setVisibility(View.VISIBLE);
        mMoonPhaseContainer.setVisibility(View.VISIBLE);
    }
    
    private void updateDaylightSavingTimeChange() {
        if (mDaylightSavingTimeChangeContainer == null) {
            return;
        }
        
        // A change is only looked for in single-day mode with the side column shown and the
        // setting enabled. The result is stored so that the container's click listener opens the
        // matching dialog.
        DaylightSavingTimeChange change = (mShowSideColumn
                && mDaysToShow == 0
                && DaylightSavingTimeChangeUtil.isEnabled(mActivity))
                ? DaylightSavingTimeChangeUtil.getChangeForJulianDay(mWeatherCurrentDay)
                : null;
        mDaylightSavingTimeChange = change;
        
        if (change == null) {
            mDaylightSavingTimeChangeDivider.setVisibility(View.GONE);
            mDaylightSavingTimeChangeContainer.setVisibility(View.GONE);
            return;
        }
        
        mDaylightSavingTimeChangeIcon.setImageDrawable(DaylightSavingTimeChangeUtil.getTintedDrawable(mActivity, change, DaylightSavingTimeChangeUtil.getTintColor(mActivity)));
        mDaylightSavingTimeChangeTimes.setText(DaylightSavingTimeChangeUtil.getTimesText(mActivity, change));
        mDaylightSavingTimeChangeOffset.setText(DaylightSavingTimeChangeUtil.getSignedOffsetChangeText(mActivity, change));
        
        mDaylightSavingTimeChangeDivider.setVisibility(View.VISIBLE);
        mDaylightSavingTimeChangeContainer.setVisibility(View.VISIBLE);
    }

    private long[] getMoonRiseSet() {
        String weatherLocation = SettingsHelper.Weather.getLastLocationLatLong(mActivity);
        // The location must be a "lat,long" string. A missing comma or a parse error (which is
        // logged) gives null, and updateMoonPhase then hides both rows.
        if (weatherLocation == null || !weatherLocation.contains(",")) {
            return null;
        }

        double[] selectedLatLng = null;
        try {
            selectedLatLng = LocationUtil.getLatLngDoubleFromLatLngString(weatherLocation);
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
        if (selectedLatLng == null) {
            return null;
        }

        // Uses midnight of a clone of the selected time, so the activity's calendar is not moved.
        // The result holds the rise and set instants in UTC milliseconds, in that order.
        long selectedMidnight = SharedDateTimeUtil.setToMidnight((Calendar) mActivity.getShownTimeSelected().clone()).getTimeInMillis();
        long[] selectedTimesUtcMillis = MoonRiseSetUtil.getRiseSet(selectedMidnight, selectedLatLng[0], selectedLatLng[1]);

        return selectedTimesUtcMillis;
    }
    
    @Override
    public void showWeatherError() {
        if (mWeatherContainer == null) {
            return;
        }

        mWeatherContainer.setVisibility(View.VISIBLE);
        // The message is picked in this order: manual location in use; location permission never
        // granted and the location setting never used; permission missing; and otherwise a failed
        // location lookup versus weather not loaded.
        if (WeatherUtil.shouldUseManualEnteredLocation(mActivity)) {
            mWeatherEmptyText.setText(R.string.day_weather_nolocation);
        } else {
            if (!SettingsHelper.Weather.hasWeatherLocationSettingBeenUsed(mActivity) && !PermissionGroupHelper.hasLocationPermission(mActivity)) {
                mWeatherEmptyText.setText(R.string.day_weather_touch_to_setup);
            } else if (!PermissionGroupHelper.hasLocationPermission(mActivity)) {
                mWeatherEmptyText.setText(R.string.day_weather_nopermission);
            } else {
                mWeatherEmptyText.setText(SettingsHelper.Weather.getWeatherFailedLocation(mActivity) ? R.string.day_weather_nolocation : R.string.day_weather_notloaded);
            }
        }
        mWeatherEmptyText.setVisibility(View.VISIBLE);
        mWeatherEmptyPicture.setVisibility(View.VISIBLE);
        mWeatherCityText.setVisibility(View.GONE);
        mWeatherDummyProText.setVisibility(View.GONE);
        mWeatherTodayLayout.setVisibility(View.GONE);
        mWeatherForecastLayout.setVisibility(View.GONE);
    }

    private void updateTasks(List allTasks) {
        // The header stays visible even when there are no tasks, so the tap-to-create action on it
        // remains available.
        if (mSettingShowTasks) {
            mTasksHeader.setVisibility(View.VISIBLE);

            // onLoadComplete can arrive before onActivityCreated has built the adapter; the task
            // list is filled by the next load.
            if (mTaskAdapter == null) {
                return;
            }

            // The loader is run again for the focused day only, applying the search query, the
            // hide-completed setting, grouping and sort mode. Overdue tasks are included only when
            // the focused day is today.
            if (allTasks != null && !allTasks.isEmpty()) {
                ArrayList filteredTasks = TaskLoaderHelper.loadTasks(mActivity, mWeatherCurrentDay, mWeatherCurrentDay, mWeatherCurrentDay,
                        null, mActivity.getQuery(), false, Settings.Ui.getTasksHideCompleted(mActivity),
                        mToday == mWeatherCurrentDay && Settings.Ui.getTasksShowOverdueToday(mActivity), false,
                        getDayTaskLoaderGrouping(Settings.Day.getDayTasksGrouping(mActivity)), Settings.Day.getDayTasksSortMode(mActivity));

                ArrayList filteredAndCorrectlyCastedTasks = new ArrayList<>();
                // The loader result can contain non-task items, so only Task instances are passed
                // to the adapter.
                for (BaseItem item : (ArrayList<BaseItem>) filteredTasks) {
                    if (item instanceof Task) {
                        filteredAndCorrectlyCastedTasks.add((Task) item);
                    }
                }

                mTaskAdapter.setTasks(filteredAndCorrectlyCastedTasks);
            } else {
                mTaskAdapter.setTasks(null);
            }
        } else {
            mTasksHeader.setVisibility(View.GONE);
            mTasksList.setVisibility(View.GONE);
            mTasksEmptyText.setVisibility(View.GONE);
        }
    }

    private void updateBirthdays(List sortedBirthdays) {
        // With the birthday column off, only the header is hidden; the badges are left as they
        // are.
        if (!showBirthdaysSideColumn()) {
            mBirthdayHeader.setVisibility(View.GONE);
            return;
        }

        List badgelessBirthdays = new ArrayList();
        int fillIndex = 0;
        int moreBadgesCount = 0;
        if (sortedBirthdays != null && !sortedBirthdays.isEmpty()) {
            for (Object aSortedBirthdays : sortedBirthdays) {
                BaseItem item = (BaseItem) aSortedBirthdays;
                // Only birthdays on the focused day are placed. Birthdays whose linked contact has
                // a photo fill badges first, in list order; the others wait in badgelessBirthdays
                // and fill the remaining badges afterwards.
                if (item instanceof Birthday && item.getStartDay() == mWeatherCurrentDay) {
                    Birthday birthday = (Birthday) item;

                    // Count the birthdays that don't fit into the badges
                    if (fillIndex + badgelessBirthdays.size() >= mContactBadges.size()) {
                        moreBadgesCount++;
                    }

                    // Skip if all badges are filled
                    if (fillIndex >= mContactBadges.size()) {
                        continue;
                    }

                    // Check if contact has a picture
                    if (birthday.getLinkedContact() != null && birthday.getLinkedContact().getPhotoThumbUri() != null) {
                        fillBadge(fillIndex, birthday);
                        fillIndex++;
                    } else {
                        badgelessBirthdays.add(birthday);
                    }
                }
            }
        }

        for (Object aBadgelessBirthdays : badgelessBirthdays) {
            if (fillIndex >= mContactBadges.size()) {
                break;
            }
            fillBadge(fillIndex, (Birthday) aBadgelessBirthdays);
            fillIndex++;
        }

        /*
         * Make the remaining badges of a partly filled row invisible (to have still empty space).
         */
        if (fillIndex > 0) {
            while (fillIndex < mContactBadges.size()) {
                if (fillIndex % mBirthdayBadgesRowCount != 0) {
                    ((ContactBadge) mContactBadges.get(fillIndex)).setVisibility(View.INVISIBLE);
                    fillIndex++;
                } else {
                    break;
                }
            }
        }

        // Set non-filled badges gone
        if (mContactBadges != null) {
            for (int i = fillIndex; i < mContactBadges.size(); i++) {
                ((ContactBadge) mContactBadges.get(i)).setVisibility(View.GONE);
            }
        }

        mBirthdayHeader.setVisibility((fillIndex == 0) ? View.GONE : View.VISIBLE);
        if (mBirthdayBadgeRow2 != null) {
            // The second row shows only when the padded fill index goes beyond one row. Example:
            // four per row with five filled pads to eight, so the second row shows.
            mBirthdayBadgeRow2.setVisibility((fillIndex > mBirthdayBadgesRowCount) ? View.VISIBLE : View.GONE);
        }
        // When birthdays overflow, the last badge is hidden and the link shows the overflow plus
        // that hidden birthday. In the six-birthday, four-badge example the count is 2, so the
        // text is "+ 3" and three badges stay visible.
        if (moreBadgesCount > 0 && mContactBadges != null && !mContactBadges.isEmpty()) {
            ((ContactBadge) mContactBadges.get(mContactBadges.size()-1)).setVisibility(View.GONE);
            mMoreContacts.setVisibility(View.VISIBLE);
            mMoreContacts.setText("+ " + String.valueOf(moreBadgesCount + 1));
        } else {
            mMoreContacts.setVisibility(View.GONE);
        }
    }

    private void fillBadge(int index, Birthday birthday) {
        // The age text uses the year of the selected date, not the current year, so the age shown
        // is the one reached on the shown day.
        int shownYear = mActivity.getShownTimeSelected().get(Calendar.YEAR);

        ((ContactBadge) mContactBadges.get(index)).setContactInfo(birthday.name, BirthdayUtil.getAgeText(mActivity, birthday, shownYear, mToday, true));
        BirthdayUtil.fillContactBadge(mActivity, (ExtendedQuickContactBadge) mContactBadges.get(index), birthday, mContactPermissionGranted, 0, false);
        ((ContactBadge) mContactBadges.get(index)).setFadeOutBadge((mFadePastEvents && EventUtil.eventIsInPast(birthday, mActivity)));
        ((ContactBadge) mContactBadges.get(index)).setVisibility(View.VISIBLE);

        // The header and the "more" link read these two fields, so they must be set while the
        // badges are filled.
        if (index == 0) {
            mFirstBirthday = birthday;
        } else if (index == 3) {
            mFirstBirthdayWithoutBadge = birthday;
        }
    }

    private void onItemClick(AdapterView parent, View v, int groupPosition, int childPosition, long id) {
        // A child position of -1 marks a group row, which goes to the list-style handler with the
        // group position.
        if (childPosition == -1) {
            onItemClick(parent, v, groupPosition, id);
            return;
        }
        Task clickedItem = (Task) mTaskAdapter.getChild(groupPosition, childPosition);
        itemClicked(clickedItem, groupPosition);
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        Task clickedItem = (Task) mTaskAdapter.getGroup(position);
        itemClicked(clickedItem, position);
    }

    /**
     * A null item (such as the spacer row) is ignored. Any action mode is ended before the task's
     * detail screen opens.
     */
    private void itemClicked(Task clickedItem, int position) {
        if (clickedItem == null) {
            return;
        }
        if (mActionMode != null) {
            mActionMode.finish();
        }
        mActivity.showEvent(clickedItem, position);
    }

    private boolean onItemLongClick(AdapterView parent, View v, int groupPosition, int childPosition, long id) {
        if (childPosition == -1) {
            return onItemLongClick(parent, v, groupPosition, id);
        }
        Task multiItem = (Task) mTaskAdapter.getChild(groupPosition, childPosition);
        itemLongClicked(multiItem);
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
        Task multiItem = (Task) mTaskAdapter.getGroup(position);
        itemLongClicked(multiItem);
        return true;
    }

    private void itemLongClicked(Task item) {
        mActivity.editEvent(item);
    }

    @Override
    public void onSelectProFeature(int feature) {
        // Show the pro feature dialog
        Bundle feature_args = GoProDialogFragment.createBundle(4, ProFeatureSet.FEATURE_SET_DRAG_N_DROP);
        DialogActivity.open(mActivity, -1, GoProDialogFragment.class, feature_args);
    }

    // OnPopupMenuActionListener
    @Override
    public void onPopupMenuAction(int menuId, BaseItem item) {
        // Menu ids 0 to 6 map to edit, delete, copy, copy to several days, move, change color and
        // change calendar. For delete, the second argument is 1 for a recurring event and 0
        // otherwise; the third is true for an event with a sync id.
        if (menuId == 0) {
            mActivity.editEvent(item, true);
        } else if (menuId == 1) {
            BaseItem[] deleteEvents = new BaseItem[] {item};
            mActivity.deleteEvents(deleteEvents, deleteEvents.length == 1 && deleteEvents[0] instanceof Event && deleteEvents[0].getRrule() != null ? 1 : 0,
                    deleteEvents[0] instanceof Event && ((Event) deleteEvents[0]).getSyncId() != null);
        } else if (menuId == 2) {
            mActivity.copyEvents(new BaseItem[]{item}, false, false);
        } else if (menuId == 3) {
            // A multi-day event is split into separate per-day events, and a task with sub-tasks
            // is expanded with its sub-tasks, before being copied to several days.
            if (item instanceof Event && item.getEndDay() != item.getStartDay()) {
                mActivity.copyEventToMultipleDays(EventUtil.getSeparateEventsFromOneMultiDayEvent(mActivity, (Event) item));
            } else if (item instanceof Task && ((Task) item).isHasSubTasks()) {
                mActivity.copyEventToMultipleDays(EventUtil.getItemWithSubTasks((Task) item, true, mActivity));
            } else {
                mActivity.copyEventToMultipleDays(new BaseItem[]{item});
            }
        } else if (menuId == 4) {
            mActivity.moveEventsTo(new BaseItem[] {item}, false, false);
        } else if (menuId == 5) {
            mActivity.changeColorOfEvents(new BaseItem[] {item});
        } else if (menuId == 6) {
            ArrayList items = new ArrayList<>();
            items.add(item);
            actionItemChangeCalendar(items);
        }
    }

    // ActionMode.Callback
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // mActionMode is set here, during startSupportActionMode, and
        // onActionModeMultiSelectionStarted relies on that when it sets the subtitle right
        // afterwards.
        mActionMode = mode;
        mActionMode.setTag("action_mode_week");

        
        // Undo and delete start hidden until the grid reports a change through
        // onActionIconStatusChanged.
        mActionModeUndoIconEnabled = mActionModeDeleteIconEnabled = false;

        // Inflate a menu resource providing context menu items
        MenuInflater inflater = mActivity.getMenuInflater();
        inflater.inflate(mMultiSelectionModeEnabled ? R.menu.fragment_week_multi_selection_am : R.menu.fragment_week_am, menu);
        // Refreshes the main menu so showMainMenu hides its items while the action mode runs.
        mActivity.invalidateOptionsMenu();
        return true;
    }

    // ActionMode.Callback
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The multi-selection menu depends on the current selection. Events clear the tasks-list
        // transfer and tasks clear the calendar transfer, so only an all-event or all-task
        // selection keeps the transfer item. An empty selection leaves both flags true, so the
        // item shows with the calendar title.
        if (mMultiSelectionModeEnabled) {
            ArrayList selectedItems = mMultiDayView.getMultiSelectionSelectedItems();

            boolean canTransferToCalendar = true;
            boolean canTransferToTasksList = true;
            boolean onlyMsSyncItemsInSelection = true;
            boolean onlyCalDavItemsInSelection = true;
            boolean canAddAttendees = false;
            boolean existsRecurringItem = false;
            String msSyncAccountName = null;
            String calDavAccountName = null;
            if (selectedItems != null && !selectedItems.isEmpty()) {
                Iterator iterator = selectedItems.iterator();
                while (iterator.hasNext()) {
                    BaseItem item = (BaseItem) iterator.next();
                    // The two "only" flags stay true only when every item belongs to the same
                    // single account of that kind. Example: CalDav items from two different
                    // accounts clear onlyCalDavItemsInSelection; one item of another kind clears
                    // it too.
                    if (item.isMsSyncItem()) {
                        if (msSyncAccountName == null) {
                            msSyncAccountName = item.getAccountName();
                        } else if (!item.getAccountName().equals(msSyncAccountName)) {
                            onlyMsSyncItemsInSelection = false;
                        }
                    } else {
                        onlyMsSyncItemsInSelection = false;
                    }

                    if (item.isCalDavItem()) {
                        if (calDavAccountName == null) {
                            calDavAccountName = item.getAccountName();
                        } else if (!item.getAccountName().equals(calDavAccountName)) {
                            onlyCalDavItemsInSelection = false;
                        }
                    } else {
                        onlyCalDavItemsInSelection = false;
                    }

                    if (item instanceof Event) {
                        canTransferToTasksList = false;
                        if (item.isCanInvite()) {
                            canAddAttendees = true;
                        }
                        // Only a recurring event that has a sync id enables the detach-instance
                        // item.
                        if (!TextUtils.isEmpty(item.getRrule()) && ((Event) item).getSyncId() != null) {
                            existsRecurringItem = true;
                        }
                    } else if (item instanceof Task) {
                        canTransferToCalendar = false;
                    } else {
                        canTransferToTasksList = false;
                        canTransferToCalendar = false;
                    }
                }
            }
            menu.findItem(R.id.week_multi_selection_transfer_to_calendar).setVisible(canTransferToCalendar || canTransferToTasksList).setTitle(canTransferToCalendar ? R.string.transfer_to_calendar : R.string.transfer_to_tasks_list);

            menu.findItem(R.id.week_multi_selection_add_attendees).setVisible(canAddAttendees);
            // Combine needs at least two selected items as well as the setting.
            menu.findItem(R.id.week_multi_selection_combine_items).setVisible(Settings.Week.getWeekActivateCombineEvents(mActivity) && selectedItems != null && selectedItems.size() > 1);
            menu.findItem(R.id.week_multi_selection_detach_instance).setVisible(Settings.Week.getWeekActivateDetachInstance(mActivity) && existsRecurringItem);
            menu.findItem(R.id.week_multi_selection_add_categories).setVisible(selectedItems != null && !selectedItems.isEmpty() && (onlyMsSyncItemsInSelection || onlyCalDavItemsInSelection));
        } else {
            // Update the undo and delete icon
            menu.findItem(R.id.week_drag_and_drop_delete).setVisible(mActionModeDeleteIconEnabled);
            if (mRightToLeftLayout) {
                menu.findItem(R.id.week_drag_and_drop_undo).setIcon(AppCompatResources.getDrawable(mActivity, R.drawable.ic_undo_rtl_24dp));
            }
            menu.findItem(R.id.week_drag_and_drop_undo).setVisible(mActionModeUndoIconEnabled);
        }

        return true;
    }

    private void actionItemMultiSelectionCopy(ArrayList selectedItems) {
        // The selection snapshot is read before sub-tasks are added, so copy settings are asked
        // for only when more than one item was selected by the user.
        boolean needsSettings = mMultiSelectionSelectedItems.length > 1;
        EventUtil.addSubTasksCorrectlyToList(selectedItems, mActivity);
        mActivity.copyEvents((BaseItem[]) selectedItems.toArray(new BaseItem[0]), needsSettings, false);
    }

    private void actionItemMultiSelectionDelete() {
        int recurringItems = 0;
        boolean allRecurringEventsAreManaged = true;
        // Counts recurring events. The managed flag stays true only if every recurring event has a
        // sync id, and also when there are none. Example: two recurring events, one without a sync
        // id, give 2 and false.
        for (BaseItem item : mMultiSelectionSelectedItems) {
            if (item instanceof Event) {
                String rrule = item.getRrule();
                if (rrule != null) {
                    recurringItems++;
                    allRecurringEventsAreManaged = allRecurringEventsAreManaged && ((Event) item).getSyncId() != null;
                }
            }
        }
        mActivity.deleteEvents(mMultiSelectionSelectedItems, recurringItems, allRecurringEventsAreManaged);
    }

    private void actionItemChangeCalendar(ArrayList selectedItems) {
        EventUtil.addSubTasksCorrectlyToList(selectedItems, mActivity);
        mActivity.transferToAnotherCollection((BaseItem[]) selectedItems.toArray(new BaseItem[0]), false);
    }

    /**
     * In multi-selection mode the selection is snapshotted into mMultiSelectionSelectedItems. An
     * empty selection shows a hint and returns null so the caller stops. In drag-and-drop mode an
     * empty list is returned, so undo and delete still go through.
     */
    private ArrayList getSelectedItems() {
        ArrayList actionItems = new ArrayList<>();
        if (mMultiSelectionModeEnabled) {
            actionItems = mMultiDayView.getMultiSelectionSelectedItems();
            mMultiSelectionSelectedItems = (BaseItem[]) actionItems.toArray(new BaseItem[0]);

            if (mMultiSelectionSelectedItems.length == 0) {
                SnackbarAndToastUtil.showExtendedSnackbar(mActivity, mActivity.getString(R.string.select_events_first), -1);
                return null;
            }
        }
        return actionItems;
    }

    // ActionMode.Callback
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        ArrayList selectedItems;
        // A null result means an empty multi-selection. True is returned so the action mode stays
        // open without doing anything.
        if ((selectedItems = getSelectedItems()) == null) {
            return true;
        }

        int i = item.getItemId();
        if (i == R.id.week_drag_and_drop_undo) {
            mMultiDayView.executeUndo();
            return true;
        } else if (i == R.id.week_drag_and_drop_delete) {
            mMultiDayView.deleteDraggedEvent();
            return true;
        } else if (i == R.id.week_multi_selection_delete) {
            actionItemMultiSelectionDelete();
            return true;
        } else if (i == R.id.week_multi_selection_move_to) {
            mActivity.moveEventsTo(mMultiSelectionSelectedItems, false, false);
            return true;
        } else if (i == R.id.week_multi_selection_move_by) {
            // The second argument is the number of selected items.
            mActivity.moveEventsBy(mMultiSelectionSelectedItems, mMultiSelectionSelectedItems.length, false);
            return true;
        } else if (i == R.id.week_multi_selection_copy) {
            actionItemMultiSelectionCopy(selectedItems);
            return true;
        } else if (i == R.id.week_multi_selection_transfer_to_calendar) {
            actionItemChangeCalendar(selectedItems);
            return true;
        } else if (i == R.id.week_multi_selection_share) {
            mActivity.shareEvents(mMultiSelectionSelectedItems, mMultiSelectionSelectedItems.length);
            return true;
        } else if (i == R.id.week_multi_selection_change_color) {
            mActivity.changeColorOfEvents(mMultiSelectionSelectedItems);
            return true;
        } else if (i == R.id.week_multi_selection_add_text_to_title) {
            mActivity.addTextToTitle(mMultiSelectionSelectedItems);
            return true;
        } else if (i == R.id.week_multi_selection_add_text_to_description) {
            mActivity.addTextToDescription(mMultiSelectionSelectedItems);
            return true;
        } else if (i == R.id.week_multi_selection_add_attendees) {
            mActivity.addAttendees(mMultiSelectionSelectedItems);
            return true;
        } else if (i == R.id.week_multi_selection_combine_items) {
            mActivity.combineItems(mMultiSelectionSelectedItems);
            return true;
        } else if (i == R.id.week_multi_selection_detach_instance) {
            mActivity.detachInstances(mMultiSelectionSelectedItems);
            return true;
        } else if (i == R.id.week_multi_selection_add_categories) {
            mActivity.addCategoriesToItems(mMultiSelectionSelectedItems);
            return true;
        }
        return true;
    }

    // ActionMode.Callback
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The grid leaves its selection or drag state before the mode flags are cleared, and the
        // main menu is rebuilt for the normal state.
        mMultiDayView.endActionMode();
        mMultiSelectionModeEnabled = false;
        mActionMode = null;
        mActivity.invalidateOptionsMenu();
    }

    @Override
    public void onActionModeMultiSelectionItemSelectionChanged(int newItemCount) {
        if (mActionMode != null) {
            mActionMode.setTitle(mActivity.getResources().getQuantityString(R.plurals.event_number, newItemCount, newItemCount));
        }
    }

    @Override
    public void onActionModeMultiSelectionStarted() {
        // An open search action mode is flagged for restart, and its indicator is switched to the
        // multi-selection variant.
        if (mActivity.mActionModeSearch != null) {
            mActivity.setActiveSearchIndicator(R.drawable.ic_search_am_active_indicator_24dp);
            mActivity.mRestartActionModeSearch = true;
        }

        // The mode flag has to be set before startSupportActionMode, because onCreateActionMode
        // reads it to choose the menu.
        mMultiSelectionModeEnabled = true;
        mActionModeShowDateRange = true;
        mActivity.startSupportActionMode(this);
        mActionMode.setSubtitle(mActivity.getSupportActionBar() != null ? mActivity.getSupportActionBar().getTitle() : "");
        mMultiDayView.startMultiSelectionMode();
    }

    @Override
    public void onActionModeStarted() {
        if (mActivity.mActionModeSearch != null) {
            mActivity.mRestartActionModeSearch = true;
        }
        mActivity.startSupportActionMode(this);
    }

    @Override
    public void onActionIconStatusChanged(boolean delete, boolean undo) {
        // During a search restart the drag-and-drop search indicator is shown. Otherwise the
        // action mode's close button turns into a check mark while a drag is in progress.
        if (mActivity.mRestartActionModeSearch) {
            mActivity.setActiveSearchIndicator(R.drawable.ic_search_am_active_indicator_drag_and_drop_24dp);
        } else {
            AppCompatImageView imageView = mActivity.findViewById(R.id.action_mode_close_button);
            imageView.setImageDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.ic_check_24dp));
        }

        mActionModeDeleteIconEnabled = delete;
        mActionModeUndoIconEnabled = undo;
        if (mActionMode != null) {
            mActionMode.invalidate();
        }
    }

    @Override
    public void onActionModeTitleChanged(String title) {
        if (mActionMode != null) {
            mActionMode.setTitle(title);
            mActionMode.invalidate();
        }
    }

    @Override
    public void onActionModeSubtitleChanged(boolean showDateRange, int startTime, int endTime, long startDateMillis, int offset, boolean forceShowDateRange) {
        mActionModeShowDateRange = showDateRange;
        if (mActionMode != null) {
            // The date-range subtitle copies the action bar title. Otherwise the subtitle shows
            // the dragged item's times and date.
            if (showDateRange) { // Show the shown date range
                mActionMode.setSubtitle(mActivity.getSupportActionBar() != null ? mActivity.getSupportActionBar().getTitle() : "");
            } else { // Show the times and dates
               mActionMode.setSubtitle(getActionModeSubtitleText(startTime, endTime, startDateMillis, offset));
            }
        }
    }

    @Override
    public void onActionModeFinished(List editedEventsList, List captionPositions, List removedItems, int dragAndDropMode) {
        // The close button goes back to the back arrow that onActionIconStatusChanged replaced.
        AppCompatImageView imageView = mActivity.findViewById(R.id.action_mode_close_button);
        imageView.setImageDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.ic_arrow_back_24dp));

        // Outside copy mode (2), end-time changes on a multi-day item are carried to its first
        // instance in the edited list.
        if (dragAndDropMode != 2 && captionPositions != null) {
            for (BaseItem item : (List<BaseItem>) captionPositions) {
                EventUtil.applyEndTimeChangesToFirstInstanceOfMultiDayEvent(item, editedEventsList);
            }
        }

        List billableOperations = new ArrayList();
        String shownCollectionId = null;
        if (editedEventsList != null) {
            for (BaseItem item : (List<BaseItem>) editedEventsList) {
                // Split-off duplicate parts of multi-day items are skipped. Without caption
                // positions nothing is saved, because each edited item needs a matching caption
                // entry.
                if (item.isMultiDayDuplicate() || captionPositions == null) {
                    continue;
                }

                for (BaseItem captionItem : (List<BaseItem>) captionPositions) {
                    // In copy mode a new copy has an id starting with "COPIEDEVENT" and the same
                    // id as its caption entry. Copies not marked for deletion are saved with the
                    // first argument -1. Task reminders get their ids cleared and are linked to
                    // the new item, and categories are added for MsSync tasks.
                    boolean isNewCopyItem = dragAndDropMode == 2
                            && item.getItemId().startsWith("COPIEDEVENT")
                            && item.getItemId().equals(captionItem.getItemId());

                    if (isNewCopyItem) {
                        if (!item.isMarkedForDeletion()) {
                            item.setDtstart(item.getBegin());
                            item.setDtend(item.getEnd());
                            // The duration is written in seconds. Example: a 90-minute item spans
                            // 5,400,000 ms, giving "P5400S".
                            item.setDuration("P" + ((item.getEnd() - item.getBegin()) / 1000) + "S");

                            if (item instanceof Event) {
                                ((Event) item).setEventCancelled(false);
                            }
                            billableOperations.add(item.getSaveContentProviderOperations(-1, mActivity, null));

                            if (item instanceof Task) {
                                if (item.getReminders() != null) {
                                    for (BaseReminder reminder : item.getReminders()) {
                                        reminder.setReminderId(null);
                                        reminder.setItemId(item.getItemId());
                                        billableOperations.add(reminder.getSaveContentProviderOperation());
                                    }
                                }

                                // Add categories
                                if (item.isMsSyncTask() && item.getCategories() != null && !item.getCategories().isEmpty()) {
                                    List<CalendarOperation> categoryOperations = EventUtil.getUpdateCategoriesForItemCalendarOperations(item.getCategories(), null, item, mActivity);
                                    billableOperations.addAll(categoryOperations);
                                }
                            }
                        }
                        break;
                    }

                    // Only the caption entry with the same id and original multi-day begin, and
                    // only if itemHasBeenModified finds a change, is written. Unchanged items
                    // produce no operations.
                    if (!item.getItemId().equals(captionItem.getItemId()) || item.getMultiDayOriginalBegin() != captionItem.getMultiDayOriginalBegin() || !itemHasBeenModified(item, captionItem, removedItems)) {
                        continue;
                    }

                    // This is the caption item
                    String rrule = item.getRrule();
                    // Items marked for deletion get a delete operation. All others get their
                    // start, end and duration set from the current begin and end, and a save
                    // operation.
                    if (item.isMarkedForDeletion()) {
                        billableOperations.add(item.getDeleteContentProviderOperation(0, mActivity));
                    } else {
                        item.setDtstart(item.getBegin());
                        item.setDtend(item.getEnd());
                        item.setDuration("P" + ((item.getEnd() - item.getBegin()) / 1000) + "S");

                        boolean isEvent = item instanceof Event;
                        if (isEvent) {
                            ((Event) item).setEventCancelled(false);
                        }
                        billableOperations.add(item.getSaveContentProviderOperations(0, mActivity, null));

                        // For a synced recurring event the reminders and attendees are read again
                        // and saved against the item. For a task the reminders are saved again
                        // with snooze reset to 0 minutes.
                        if (isEvent && (rrule != null && !rrule.isEmpty()) && ((Event) item).getSyncId() != null) {
                            // fill extras for sync account
                            for (BaseReminder reminder : item.getReminders(mActivity.getContentResolver())) {
                                reminder.setItemId(item.getItemId());
                                billableOperations.add(reminder.getSaveContentProviderOperation());
                            }
                            for (EventAttendee attendee : ((Event) item).getAttendees(mActivity.getContentResolver())) {
                                attendee.setEventId(item.getItemId());
                                billableOperations.add(attendee.getSaveContentProviderOperation());
                            }
                        } else if (item instanceof Task) {
                            for (BaseReminder reminder : item.getReminders(mActivity.getContentResolver())) {
                                reminder.setItemId(item.getItemId());
                                if (reminder instanceof TaskReminder) {
                                    ((TaskReminder) reminder).setSnoozedMinutes(0);
                                }
                                billableOperations.add(reminder.getSaveContentProviderOperation());
                            }
                        }
                    }

                    // The first recurring event's collection id is kept for the device-specific
                    // step after the batch.
                    if (item instanceof Event && (rrule != null && !rrule.isEmpty()) && shownCollectionId == null) {
                        // Emui workaround
                        shownCollectionId = item.getCollectionId();
                    }

                    break;
                }
            }
        }

        // All collected operations run as one batch, and only when at least one was produced.
        if (!billableOperations.isEmpty()) {
            MassiveCalendarOperations operations = new MassiveCalendarOperations(mActivity);
            operations.startOperation((CalendarOperation[]) billableOperations.toArray(new CalendarOperation[0]));
        }

        if (shownCollectionId != null && EventUtil.deviceHasEmuiRom()) {
            EventUtil.executeWorkaroundForEmuiRoms(mActivity, shownCollectionId);
        }
    }

    /**
     * Returns true when the caption entry differs from the modified item. Otherwise it looks in
     * the given list (the caller passes removedItems) for an entry with the same id and original
     * begin. An equal entry means no change. A different one has its times and deletion mark
     * copied onto the modified item, which then counts as changed. No match means no change.
     */
    private boolean itemHasBeenModified(BaseItem modifiedBaseItem, BaseItem baseItemCaption, List editedEventsList) {
        if (!baseItemCaption.partialCopyEquals(modifiedBaseItem)) {
            return true;
        }
        for (BaseItem originalEvent : (List<BaseItem>) editedEventsList) {
            if (modifiedBaseItem.getItemId().equals(originalEvent.getItemId()) && modifiedBaseItem.getMultiDayOriginalBegin() == originalEvent.getMultiDayOriginalBegin()) {
                if (originalEvent.partialCopyEquals(modifiedBaseItem)) {
                    return false;
                } else {
                    // Special case: take over the values of the matching item from the list
                    modifiedBaseItem.setBegin(originalEvent.getBegin());
                    modifiedBaseItem.setStartDay(originalEvent.getStartDay());
                    modifiedBaseItem.setEndDay(originalEvent.getEndDay());
                    modifiedBaseItem.setStartMinute(originalEvent.getStartMinute());
                    modifiedBaseItem.setMultiDayOriginalStartDay(originalEvent.getMultiDayOriginalStartDay());
                    modifiedBaseItem.setMultiDayOriginalStartMinute(originalEvent.getMultiDayOriginalStartMinute());
                    modifiedBaseItem.setEndMinute(originalEvent.getEndMinute());
                    modifiedBaseItem.setEnd(originalEvent.getEnd());

                    modifiedBaseItem.setMarkedForDeletion(originalEvent.isMarkedForDeletion());
                    return true;
                }
            }
        }
        return false;
    }

    private CharSequence getActionModeSubtitleText(int startMinuteUtc, int endMinuteUtc, long startDateMillis, int offset) {
        // Create the date string
        SpannableStringBuilder date = new SpannableStringBuilder();
        // An offset of 0 means a single-day item. The text is "start - end" followed by two spaces
        // and the month and day; the range part is left out when start equals end. In
        // right-to-left layouts a right-to-left mark (U+200F) keeps the dash in order.
        if (offset == 0) {
            Locale locale = Locale.getDefault();
            SimpleDateFormat dateFormat = new SimpleDateFormat(SharedDateTimeUtil.getSimpleDateFormatPatternForTime(mIs24HourFormat, true, true, locale.getLanguage()), locale);
            date.append(SharedDateTimeUtil.getTimeAsText(startMinuteUtc, mCalendar, dateFormat, !mIs24HourFormat));
            if (startMinuteUtc != endMinuteUtc) {
                if (mRightToLeftLayout) {
                    date.append("\u200F");
                }
                date.append(" - ");
                date.append(SharedDateTimeUtil.getTimeAsText(endMinuteUtc, mCalendar, dateFormat, !mIs24HourFormat));
            }

            date.append("  ");
            mCalendar.setTimeInMillis(startDateMillis);
            date.append(SharedDateTimeUtil.formatMonthDay(mActivity, startDateMillis, TimeZone.getDefault(), mCalendar.get(Calendar.YEAR), true));
        } else { // Multiday event/task
            // For a multi-day item the offset is a count of days. Example: an offset of 2 gives
            // the range from the start date to two days later, with abbreviated month names.
            Calendar endDate = Calendar.getInstance();
            endDate.setTimeInMillis(startDateMillis);
            endDate.add(Calendar.DAY_OF_YEAR, offset);
            date.append(SharedDateTimeUtil.formatDateRange(mActivity, startDateMillis, endDate.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH, endDate.getTimeZone().getID()));
        }

        return date;
    }

    @Override
    public void onNewEventPutInPlace(long startTime, boolean asAllday) {
        // All-day start times are moved by the default zone's offset at that instant. For example,
        // in a zone one hour ahead of UTC, 3,600,000 ms is added.
        if (asAllday) {
            startTime += Calendar.getInstance().getTimeZone().getOffset(startTime);
        }

        // Only timed events can open immediately, and only when the create-shows setting is 0. The
        // editor opens with request code 30.
        boolean immediate = !asAllday && Settings.CreateEdit.getCreateShows(mActivity) == 0;
        Intent intent = EditActivity.getCreateIntent(mActivity, startTime, asAllday, immediate);
        mActivity.startActivityForResult(intent, 30);
    }

    public void createEventInCenterOfView() {
        mMultiDayView.createEventInCenterOfView();
    }

    public void moveViewToTopEvent() {
        mMultiDayView.moveViewToTopEvent();
    }

    public void moveViewToBottomEvent() {
        mMultiDayView.moveViewToBottomEvent();
    }

    @Override
    public void onDoubleTapOnEventArea(long startDate, long justDate, int daysTapped) {
        int value;
        // Double-tapping in single-day mode goes back to several days. Tapping the same day as the
        // last switch restores the saved week start and day count. Tapping another day builds a
        // window of the saved count, or the startup-days setting if no count is saved, with the
        // tapped day near its middle.
        if (daysTapped == 1) {
            if (startDate == mDoubleTapStartDateTappedDay) { // restore the previously shown week
                startDate = mDoubleTapStartDateWeek;
                value = mDoubleTapDayNumberWeek;
            } else { // show a week around the tapped day
                value = mDoubleTapDayNumberWeek == 0 ? Settings.Week.getWeekViewStartupDays(mActivity) : mDoubleTapDayNumberWeek;
                // Example: seven days give ceil(3.5) - 1 = 3, so the window starts three days
                // before the tapped day and the tapped day is fourth; six days give 2.
                int difference = (int) Math.ceil(((float) value)/2) - 1;

                Calendar date = Calendar.getInstance();
                date.setTimeInMillis(startDate);
                date.add(Calendar.DAY_OF_YEAR, -difference);
                startDate = date.getTimeInMillis();
            }

            mMultiDayView.addTasks(mDayTasks);
            mMultiDayView.addBirthdays(mBirthdays);
        } else { // Switch to the single day mode
            mDoubleTapStartDateTappedDay = startDate;
            mDoubleTapStartDateWeek = justDate;
            mDoubleTapDayNumberWeek = daysTapped;

            value = 1;
            if (mSettingShowBirthdays) {
                mMultiDayView.removeBirthdays();
            }
            if (mSettingShowTasks) {
                mMultiDayView.removeTasks();
            }
        }
        mActivity.setShownTime(startDate, false);
        mMultiDayView.scrollToDate(startDate, true);

        // Setting the seek bar runs onProgressChanged when the value changes, and that updates the
        // grid's day count, the side column and the label.
        mDaysToShow = value - 1;
        mDaySeekBar.setProgress(mDaysToShow);
    }

    private void updateShowSideColumn(int daysToShow) {
        boolean isDay = daysToShow == 0;
        // The side column shows only for a single day with a nonzero width. Without feature 7 it
        // needs tasks or birthdays turned on. With feature 7, weather that is not being removed
        // also counts.
        boolean showWithoutPro = !ProUtil.isFeatureEnabled(mActivity, mActivity, 7) && (mSettingShowTasks || mSettingShowBirthdays);
        boolean showWithPro = ProUtil.isFeatureEnabled(mActivity, mActivity, 7) && (mSettingShowTasks || mSettingShowBirthdays || (mSettingShowWeather && !WeatherUtil.removeWeatherReportSetting(mActivity)));
        boolean given = isDay && (showWithoutPro || showWithPro) && Settings.Day.getDaySidebarSize(mActivity) > 0;
        mShowSideColumn = given;
    }

    private boolean showBirthdaysSideColumn() {
        // Always allow in portrait mode because on expanded events, in landscape there might be a not enough space
        return mSideBarWidthInPercent > 0 && (!Util.isLandscape(mActivity) || Util.isTablet(mActivity)) && mSettingShowBirthdays;
    }

    @Override
    public boolean handleShortcuts(int keyCode, KeyEvent event) {
        // Only Ctrl combinations are handled. Each branch also checks its own shortcut setting and
        // otherwise falls through to false.
        if (!event.isCtrlPressed()) {
            return false;
        }

        if (keyCode >= KeyEvent.KEYCODE_1 && keyCode <= KeyEvent.KEYCODE_9 && Settings.KeyboardShortcuts.getKeyboardShortcutNumberDays(mActivity)) {
            // Ctrl+1 to Ctrl+9 set progress from 0 to 8, for example Ctrl+3 gives three days.
            mDaySeekBar.setProgress(keyCode - KeyEvent.KEYCODE_1);
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && Settings.KeyboardShortcuts.getKeyboardShortcutNextPrevious(mActivity)) {
            // Down always goes forward. Right goes forward in left-to-right layouts and left in
            // right-to-left layouts; up and the opposite arrow go back.
            boolean isForward = keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && !mRightToLeftLayout || keyCode == KeyEvent.KEYCODE_DPAD_LEFT && mRightToLeftLayout;
            mMultiDayView.goToNextPreviousWeek(isForward);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_P && Settings.KeyboardShortcuts.getKeyboardShortcutPrint(mActivity)) {
            optionsItemPrint();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_M && Settings.KeyboardShortcuts.getKeyboardShortcutDragAndDropMove(mActivity)) {
            // Ctrl+M starts a drag-and-drop move when no action mode runs. Inside multi-selection
            // it moves the non-empty selection. Without feature 4 it does nothing but still
            // returns true.
            if (ProUtil.isFeatureEnabled(mActivity, mActivity, 4)) {
                if (mActionMode == null) {
                    startDragAndDropMove();
                } else if (mMultiSelectionModeEnabled && getSelectedItems() != null) {
                    mActivity.moveEventsTo(mMultiSelectionSelectedItems, false, false);
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_C && Settings.KeyboardShortcuts.getKeyboardShortcutDragAndDropCopy(mActivity)) {
            if (ProUtil.isFeatureEnabled(mActivity, mActivity, 4)) {
                if (mActionMode == null) {
                    startDragAndDropCopy();
                } else if (mMultiSelectionModeEnabled) {
                    ArrayList selectedItems = getSelectedItems();
                    if (selectedItems != null) {
                        actionItemMultiSelectionCopy(selectedItems);
                    }
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_S && Settings.KeyboardShortcuts.getKeyboardShortcutMultiSelection(mActivity)) {
            if (ProUtil.isFeatureEnabled(mActivity, mActivity, 4) && mActionMode == null) {
                startMultiSelectionMode();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_D && Settings.KeyboardShortcuts.getKeyboardShortcutDragAndDropDelete(mActivity)) {
            // Ctrl+D deletes the dragged item when the delete icon is enabled. Otherwise, in
            // multi-selection with a non-empty selection, it deletes the selection.
            if (mActionMode != null && mActionModeDeleteIconEnabled) {
                mMultiDayView.deleteDraggedEvent();
            } else if (mMultiSelectionModeEnabled && getSelectedItems() != null) {
                actionItemMultiSelectionDelete();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_U && Settings.KeyboardShortcuts.getKeyboardShortcutDragAndDropUndo(mActivity)) {
            if (mActionMode != null && mActionModeUndoIconEnabled) {
                mMultiDayView.executeUndo();
            }
            return true;
        }
        return false;
    }

    public void onPrintFinish(Bundle arguments, boolean result) {
        // Calls onResume again, which re-registers the loader listener and reloads the grid after
        // the print dialog closes.
        onResume();
    }

    /**
     * Maps the day task sort setting to a loader grouping value: 3 gives 3, 4 gives 2, 5 gives 10,
     * and any other value gives 6.
     */
    private static int getDayTaskLoaderGrouping(int sortMode) {
        switch (sortMode) {
            case 3:
                return 3;
            case 4:
                return 2;
            case 5:
                return 10;
            default:
                return 6;
        }
    }

    /**
     * Cached child views of one task row, kept as the view tag so recycled rows skip findViewById.
     */
    static class TaskViewHolder {
        ImageView color;
        ImageView emoticon;
        ImageView expandCollapse;
        ImageButton postpone;
        TextView title;
        TaskCheckbox checkbox;
        ImageView subTaskColor;
        Task task;
    }

    /**
     * Expandable list adapter for the side-column tasks. Top-level tasks are groups and their
     * sub-tasks are children. When the floating button is shown and the list is not empty, an
     * extra spacer group with id -2 is appended at the end.
     */
    private class TaskAdapter extends BaseExpandableListAdapter {

        /**
         * Full task list from the last setTasks, kept so that expanding or collapsing can rebuild
         * the group list including sub-tasks that were removed earlier.
         */
        private ArrayList mCompleteTasksList;
        private List mTasks;
        /**
         * Sorted sub-tasks for each parent with sub-tasks, keyed by the parent's getId(); it is
         * rebuilt on every non-null setTasks.
         */
        private HashMap mSubTasks;
        /**
         * Extra pixels added around the expand icon's hit rect.
         */
        private final int mTouchAddition;

        TaskAdapter() {
            super();
            mTouchAddition = (int) mActivity.getResources().getDimension(R.dimen.task_checkbox_padding_small);
        }

        public void setTasks(List tasks) {
            // mTasks is the list passed in, not a copy, so removeDuplicateSubTaskFromTaskList
            // removes entries from the caller's list. The full set survives only in the copy held
            // in mCompleteTasksList.
            mTasks = tasks;
            mCompleteTasksList = new ArrayList<>();
            if (mTasks != null) {
                mCompleteTasksList.addAll(mTasks);
                mSubTasks = new HashMap<>();
                Iterator iterator = mTasks.iterator();
                while (iterator.hasNext()) {
                    Task parent = (Task) iterator.next();
                    if (parent.isHasSubTasks()) {
                        ArrayList children = parent.getSubTasks(mActivity);
                        EventUtil.sortSubTasks(children, Settings.Day.getDaySubtasksSort(mActivity), true, false);
                        mSubTasks.put(parent.getId(), children);
                    }
                }
                removeDuplicateSubTaskFromTaskList();
            }

            notifyDataSetChanged();
        }

        /**
         * Removes a sub-task from the group list when its parent is in the list and expanded, so
         * it is not shown both as a child and as a group. Sub-tasks whose dtstart is
         * Long.MAX_VALUE stay in the list.
         */
        private void removeDuplicateSubTaskFromTaskList() {
            Iterator iterator = mTasks.iterator();
            while (iterator.hasNext()) {
                Task task = (Task) iterator.next();
                String item = task.getParentTaskId();
                if (!TextUtils.isEmpty(item) && task.getDtstart() != Long.MAX_VALUE) {
                    Iterator parentIterator = mTasks.iterator();
                    while (parentIterator.hasNext()) {
                        Task parent = (Task) parentIterator.next();
                        if (parent.getItemId().equals(item) && parent.isSubTasksExpanded()) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getGroupType(int groupPosition) {
            // The spacer group (id -2) is type 0 and every task group is type 1.
            return getGroupId(groupPosition) == -2 ? 0 : 1;
        }

        @Override
        public int getGroupCount() {
            // With the floating button and at least one task, one spacer group is added. Example:
            // three tasks give four groups. An empty list gives none, and the empty view shows
            // instead.
            return mTasks != null ? (mShowFab && !mTasks.isEmpty() ? mTasks.size() + 1 : mTasks.size()) : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The spacer group sits past the last task index, so it has no children.
            if (groupPosition >= mTasks.size()) {
                return 0;
            }
            Task task = (Task) mTasks.get(groupPosition);
            if (task.isHasSubTasks()) {
                List subTasks = (List) mSubTasks.get(task.getId());
                return subTasks == null ? 0 : subTasks.size();
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // The spacer group's position returns null, which itemClicked ignores.
            return mTasks != null ? (mShowFab && !mTasks.isEmpty() && groupPosition == getGroupCount() - 1) ? null : mTasks.get(groupPosition) : null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (mTasks != null && !mTasks.isEmpty() && (!mShowFab || groupPosition != getGroupCount() - 1)) {
                Task task = (Task) mTasks.get(groupPosition);
                if (task.isHasSubTasks()) {
                    List subTasks = (List) mSubTasks.get(task.getId());
                    if (subTasks != null && subTasks.size() > childPosition) {
                        return subTasks.get(childPosition);
                    }
                }
            }
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // The group id is the hash of the task id, -2 for the spacer, and -1 when there are no
            // tasks.
            return mTasks != null
                    ? mShowFab && !mTasks.isEmpty() && groupPosition == getGroupCount() - 1 ? -2 : ((Task) mTasks.get(groupPosition)).getId().hashCode()
                    : -1;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            if (mTasks != null) {
                if (mShowFab && !mTasks.isEmpty() && groupPosition == getGroupCount() - 1) {
                    return -2;
                }
                List subTasks = (List) mSubTasks.get(((Task) mTasks.get(groupPosition)).getId());
                if (subTasks != null) {
                    return ((Task) subTasks.get(childPosition)).getId().hashCode();
                }
            }
            return -1;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Group rows go through the shared getView with child position -1.
            return getView(groupPosition, -1, convertView, parent);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return getView(groupPosition, childPosition, convertView, parent);
        }

        public View getView(final int groupPosition, final int childPosition, View convertView, ViewGroup parent) {
            // Spacer rows get a new blank view of the dummy item height on every call; task rows
            // use the fragment_week_task layout, reusing convertView when possible.
            int type = getGroupType(groupPosition);
            final TaskViewHolder holder;
            if (type == 1) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_week_task, parent, false);
                    holder = new TaskViewHolder();

                    holder.color = convertView.findViewById(R.id.week_task_item_color);
                    holder.emoticon = convertView.findViewById(R.id.week_task_emoticon);
                    holder.title = convertView.findViewById(R.id.week_task_item_title);
                    holder.checkbox = convertView.findViewById(R.id.week_task_item_checkbox);
                    holder.expandCollapse = convertView.findViewById(R.id.week_task_item_expand_collapse);
                    holder.subTaskColor = convertView.findViewById(R.id.week_task_item_subtask_color);
                    holder.postpone = convertView.findViewById(R.id.week_task_item_postpone);
                    holder.title.getPaint().setTextSize(mTasksFontSize);

                    convertView.setTag(holder);
                } else {
                    holder = (TaskViewHolder)convertView.getTag();
                }

                // Clicks are routed through the fragment's five-argument handlers, which use child
                // position -1 to tell groups from children.
                convertView.setOnClickListener(v -> {
                    onItemClick((AdapterView) v.getParent(), v, groupPosition, childPosition, v.getId());
                });
                convertView.setOnLongClickListener(v -> {
                    return onItemLongClick((AdapterView) v.getParent(), v, groupPosition, childPosition, v.getId());
                });
            } else if (type == 0) {
                holder = new TaskViewHolder();
                convertView = new View(mActivity);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(1, Math.round(getResources().getDimension(R.dimen.fab_dummy_task_item_day_view)));
                convertView.setLayoutParams(layoutParams);
            } else {
                holder = new TaskViewHolder();
            }

            if (type == 1) {
                // A child position of -1 selects the group's task; anything else selects a
                // sub-task.
                final Task task = childPosition == -1 ? (Task) getGroup(groupPosition) : (Task) getChild(groupPosition, childPosition);

                if (task != null) {
                    // Listeners
                    holder.checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        task.saveStatus(mActivity, isChecked);
                        TypedValue typedValue = new TypedValue();
                        if (isChecked) {
                            holder.title.setPaintFlags(holder.title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            mActivity.getTheme().resolveAttribute(R.attr.disabled_events_tasks, typedValue, true);
                        } else {
                            holder.title.setPaintFlags(holder.title.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
                            mActivity.getTheme().resolveAttribute(R.attr.day_tasks, typedValue, true);
                        }
                        holder.title.setTextColor(ContextCompat.getColor(mActivity, typedValue.resourceId));
                        mMultiDayView.invalidate();
                    });

                    holder.task = task;
                    holder.checkbox.setChecked(task.isStatus());
                    holder.checkbox.setPriority(task.getPriority());

                    holder.title.setText(task.getEventTitleOrNoTitle(mActivity));
                    boolean isInPast = false;
                    // A sub-task without its own start (dtstart Long.MAX_VALUE) is faded according
                    // to its parent in mTasks; all other tasks are judged on their own.
                    if (mFadePastEvents && task.isExtraSubtask() && task.getDtstart() == Long.MAX_VALUE) {
                        for (Task parentTask : (List<Task>) mTasks) {
                            if (parentTask.getItemId().equals(task.getParentTaskId())) {
                                isInPast = EventUtil.eventIsInPast(parentTask, mActivity);
                                break;
                            }
                        }
                    } else if (mFadePastEvents) {
                        isInPast = EventUtil.eventIsInPast(task, mActivity);
                    }
                    // A past task's color strip gets alpha 75 (the sub-task strip for sub-tasks),
                    // and the checkbox is multiplied with the fade color instead of the icon
                    // color.
                    if (mFadePastEvents && isInPast) {
                        if (task.isExtraSubtask()) {
                            holder.subTaskColor.setBackgroundColor(ColorUtils.setAlphaComponent(task.getColor(), mFadePastEventsAlpha));
                        } else {
                            holder.color.setBackgroundColor(ColorUtils.setAlphaComponent(task.getColor(), mFadePastEventsAlpha));
                        }
                        PorterDuffColorFilter greyFilter = new PorterDuffColorFilter(mColorFadeOutDayTasks, PorterDuff.Mode.MULTIPLY);
                        holder.checkbox.setColorFilter(greyFilter);
                    } else {
                        if (task.isExtraSubtask()) {
                            holder.subTaskColor.setBackgroundColor(task.getColor());
                        } else {
                            holder.color.setBackgroundColor(task.getColor());
                        }
                        PorterDuffColorFilter filter = new PorterDuffColorFilter(mIconColor, PorterDuff.Mode.MULTIPLY);
                        holder.checkbox.setColorFilter(filter);
                    }

                    if (mShowEmoticon && task.getEmoticon() != null) {
                        holder.emoticon.setVisibility(View.VISIBLE);
                        // When emoticons are loaded from storage, the drawable is taken as a
                        // BitmapDrawable and its bitmap is set. Otherwise the drawable is set
                        // directly.
                        if (SettingsHelper.Setup.getEmoticonsLoadFromStorage(mActivity)) {
                            Drawable drawableEmoticon = EmoticonsUtil.getEmoticon(mActivity, task.getEmoticon());
                            if (drawableEmoticon != null) {
                                holder.emoticon.setImageBitmap(((BitmapDrawable) drawableEmoticon).getBitmap());
                            }
                        } else {
                            Drawable drawableEmoticon = EmoticonsUtil.getEmoticon(mActivity, task.getEmoticon());
                            if (drawableEmoticon != null) {
                                holder.emoticon.setImageDrawable(drawableEmoticon);
                            }
                        }
                    } else {
                        holder.emoticon.setVisibility(View.GONE);
                    }

                    // Sub-tasks show the sub-task strip and never a postpone button.
                    if (task.isExtraSubtask()) {
                        holder.subTaskColor.setVisibility(View.VISIBLE);
                        holder.color.setVisibility(View.GONE);
                        holder.postpone.setVisibility(View.GONE);
                    } else {
                        holder.subTaskColor.setVisibility(View.GONE);
                        holder.color.setVisibility(View.VISIBLE);

                        boolean isTaskMovedToToday;
                        boolean isTaskNotOverdue;

                        // A task counts as moved to today only if the move actually changed its
                        // begin.
                        isTaskMovedToToday = task.isMovedToToday() && task.getBeginBeforeMoveToToday() != task.getBegin();
                        // The postpone button is hidden when postponing targets today (setting 0)
                        // and the task already ends today without having been moved. It is also
                        // hidden when the setting is off, when the task is done, or when it is not
                        // past its end, not ending today or earlier, and not moved to today.
                        if (Settings.Tasks.getTasksPostponeTime(mActivity) == 0 && task.getEndDay() == mToday && !isTaskMovedToToday) {
                            holder.postpone.setVisibility(View.GONE);
                        } else if (!Settings.Day.getDayShowPostponeTasks(mActivity) || task.isStatus() || !(task.getDtend() > 0 && task.getDtend() < System.currentTimeMillis() || task.getEndDay() <= mToday || task.isMovedToToday())) {
                            holder.postpone.setVisibility(View.GONE);
                        } else {
                            holder.postpone.setVisibility(View.VISIBLE);

                            // The plain icon is used when the task ends today or later, was not
                            // moved, and is all-day or not yet past its end time. Every other
                            // visible case gets the red icon.
                            isTaskNotOverdue = task.getEndDay() >= mToday && !isTaskMovedToToday && (task.getDtend() >= System.currentTimeMillis() || task.isAllDay());
                            if (isTaskNotOverdue) {
                                holder.postpone.setImageDrawable(mDrawableTaskPostpone);
                            } else {
                                holder.postpone.setImageDrawable(mDrawableTaskPostponeRed);
                            }

                            holder.postpone.setOnClickListener(v -> postponeTask(task));
                        }
                    }

                    // The list's expanded state is matched to the task's stored flag. This call
                    // passes saveState false, so only the list and the task object change here.
                    if (task.isHasSubTasks()) {
                        boolean shouldExpand = task.isSubTasksExpanded();
                        if (shouldExpand && !mTasksList.isGroupExpanded(groupPosition)) {
                            expandCollapseItem(groupPosition, task, true, false);
                        } else if (!shouldExpand && mTasksList.isGroupExpanded(groupPosition)) {
                            expandCollapseItem(groupPosition, task, false, false);
                        }

                        holder.expandCollapse.setVisibility(View.VISIBLE);
                        // Parents show the expand icon, tinted with the task color (faded when
                        // past), in place of the color strip.
                        holder.color.setVisibility(View.GONE);
                        Drawable expandCollapseIcon = AppCompatResources.getDrawable(mActivity, shouldExpand ? R.drawable.ic_expand_less_filled_24dp : R.drawable.ic_expand_more_filled_24dp);
                        if (expandCollapseIcon != null) {
                            if (mFadePastEvents && isInPast) {
                                holder.expandCollapse.setImageDrawable(Util.colorizeDrawable(expandCollapseIcon, ColorUtils.setAlphaComponent(task.getColor(), mFadePastEventsAlpha)));
                            } else {
                                holder.expandCollapse.setImageDrawable(Util.colorizeDrawable(expandCollapseIcon, task.getColor()));
                            }
                            Util.setTooltipText(holder.expandCollapse, mActivity.getString(shouldExpand ? R.string.hide_subtasks : R.string.show_subtasks));
                        }

                        // This enlarges the clickable area around the expandCollapse icon
                        Rect era = new Rect();
                        holder.expandCollapse.getHitRect(era);
                        // The hit area reaches from the row's left edge to the icon's right edge
                        // plus the margin, and from the icon's top minus the margin to its bottom
                        // plus the margin.
                        era.set(0, era.top - mTouchAddition, era.right + mTouchAddition, era.bottom + mTouchAddition);
                        convertView.setTouchDelegate(new TouchDelegate(era, holder.expandCollapse));


                        holder.expandCollapse.setOnClickListener(v -> expandCollapseItem(groupPosition, task, !task.isSubTasksExpanded(), true));
                    } else {
                        holder.expandCollapse.setVisibility(View.GONE);
                    }
                }
            }

            return convertView;
        }

        private void expandCollapseItem(int groupPosition, Task task, boolean expand, boolean saveState) {
            // Only groups with children can expand or collapse. After the list's state is changed,
            // setTasks is called with the full list so sub-tasks of a collapsed parent come back
            // as groups and those of an expanded parent are removed. The state is saved only when
            // the user tapped the icon.
            if (getChildrenCount(groupPosition) > 0) {
                if (!expand) {
                    task.setIsSubTasksExpanded(false);
                    mTasksList.collapseGroup(groupPosition);
                } else {
                    task.setIsSubTasksExpanded(true);
                    mTasksList.expandGroup(groupPosition);
                }

                setTasks(mCompleteTasksList);
                if (saveState) {
                    task.saveExpandState(mActivity);
                }
            }
        }

        private void postponeTask(Task task) {
            // Check if the task has been moved to today and if the postpone time is 'today'
            if (task.isMovedToToday() && Settings.Tasks.getTasksPostponeTime(mActivity) == 0) {
                // do nothing, the task is already moved to today
            } else {
                // Postpones by the configured postpone time; a task already moved to today is not
                // postponed again when that time is today.
                Util.postponeTask(mActivity, task, Settings.Tasks.getTasksPostponeTime(mActivity), false);
            }
        }
    }
}
