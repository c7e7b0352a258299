/*
 * Shows one day's items in a floating PopupWindow over the tapped cell of the month or year view.
 * The header holds an item count, optional weather, moon-phase and daylight-saving lines, and
 * buttons for creating items, picking templates and toggling extra row actions. The caller
 * constructs Popup, which builds the views in init, then calls showInMonthView or showInYearView
 * with the raw item list. PopupAdapter.setEventsList filters that list to the touched day,
 * precomputes row strings, binds the header and starts a ContactLoaderAsyncTask; the matching
 * update method then measures every row to size and place the window. Checkbox, postpone, expand
 * and advanced-action handlers change the list and call the same update method again, chosen by
 * mShownInYearView.
 */
package com.welmerel.bizcal.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.welmerel.Weather;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.debug.screenshot.ScreenshotActivity;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.dialogs.DaylightSavingTimeChangeInfoDialogFragment;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.ListPickerDialogFragment;
import com.welmerel.bizcal.ui.dialogs.MessageDialogFragment;
import com.welmerel.bizcal.ui.dialogs.MoonPhaseInfoDialogFragment;
import com.welmerel.bizcal.ui.dialogs.TemplateSelectionDialogFragment;
import com.welmerel.bizcal.util.BirthdayUtil;
import com.welmerel.bizcal.util.DateTimeUtil;
import com.welmerel.bizcal.util.EmoticonsUtil;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.IntentUtil;
import com.welmerel.bizcal.util.LocationAction;
import com.welmerel.bizcal.util.LocationUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.PatternParseUtil;
import com.welmerel.bizcal.util.PopupLinkedContactUtil;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.WeatherUtil;
import com.welmerel.bizcal.util.parsing.ConferenceUtil;
import com.welmerel.bizcal.util.specialcalendars.DaylightSavingTimeChange;
import com.welmerel.bizcal.util.specialcalendars.DaylightSavingTimeChangeUtil;
import com.welmerel.bizcal.util.specialcalendars.MoonPhase;
import com.welmerel.bizcal.util.specialcalendars.MoonPhaseUtil;
import com.welmerel.bizcal.util.specialcalendars.MoonRiseSetUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class Popup
implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    /**
     * Static and assigned in init. The PopupAdapter field initializer for mTimeViewPadding reads
     * it, so init assigns it before it constructs the adapter. Every new Popup overwrites it, so
     * all instances read the resources of the most recently initialized one.
     */
    private static Resources mRes;
    private ExpandableListView mListView;
    private LinearLayout mRootView;
    private LayoutInflater mLayoutInflater;
    private View mParentView;
    private PopupWindow mPopupWindow;
    private PopupAdapter mPopupAdapter;
    private ImageView mWeatherIcon;
    private TextView mWeatherMinMax;
    private TextView mPopupHeadline;
    private TextView emptyView;
    private ImageView mMoonIcon;
    private LinearLayout mMoonLine;
    private TextView mMoonPhaseText;
    private TextView mMoonRiseChip;
    private TextView mMoonSetChip;
    private ImageView mDaylightSavingTimeChangeIcon;
    private LinearLayout mDaylightSavingTimeChangeLine;
    private TextView mDaylightSavingTimeChangeText;
    private TextView mDaylightSavingTimeChangeTimesChip;
    /**
     * Header height in pixels, taken from a separate dimension when Util.isWindows() is true. Both
     * update methods use it as the base of the popup height, and the year view also adds it to the
     * y offset.
     */
    private int mHeaderHeight;
    private int mIconColor;
    /**
     * Lower bound in pixels for the popup width, applied after all row and header widths are
     * combined.
     */
    private float mMinimumWidth;
    /**
     * Horizontal space added to the widest row. Half of it also appears in the test that decides
     * whether a row will wrap on the screen.
     */
    private float mAdditionalWidth;
    private Drawable mDrawableEnableEditMode;
    private Drawable mDrawableDisableEditMode;
    private IconImageButton mBtnAdvancedActions;
    private int mActionBarHeight;
    private int mIconWidth;
    private int mPopupHeadlinePadding;
    private int mMinimumRowHeight;
    /**
     * 0 while no side is forced, 1 forces the popup below the cell and 2 forces it above. The
     * update methods set it when the popup is too tall for the space above, and
     * getPopupLocationOnMonthView sets it on every month placement. Nothing in this class sets it
     * back to 0, so later resizes keep the side that was chosen.
     */
    private int mPopupBottomOrTop = 0;
    /**
     * Extra pixels used to enlarge the touch areas of the expand button and the contact badge.
     * Rows inflated while a task with subtasks is listed also use it as the start margin of the
     * time and badge views.
     */
    private int mLinkedContactTouchAddition;
    /**
     * Popup width in pixels from the last update. In the month view, 0 means the width is
     * recomputed from the rows and the header; any other value can only grow. The advanced-actions
     * toggle resets it to 0 when the actions are hidden, so the popup can shrink again.
     */
    private int mCalculatedPopupWidth;
    /**
     * Height of the parent in pixels, multiplied by the zoom in the year view. Placement uses it
     * to measure the space below the cell.
     */
    private int mParentRootViewHeight;
    private final MainActivity mActivity;
    /**
     * Maps a contact id to its LinkedContactUriHolder. ContactLoaderAsyncTask writes it on a pool
     * thread and getView reads it on the main thread, which ConcurrentHashMap allows. Entries
     * outlive setEventsList calls, so each contact is looked up at most once per Popup.
     */
    private final ConcurrentHashMap mLinkedContactUriHolders = new ConcurrentHashMap();
    private boolean mPrefShowLinkedContact;
    /**
     * Result of the last drawWeather call. The month width adds the weather icon and the min/max
     * text only when this is true.
     */
    private boolean mWeatherDrawn;
    /**
     * Whether the popup background counts as dark. With a custom color it comes from that color's
     * luminance, otherwise from the theme. All header line and chip colors follow it.
     */
    private boolean mPopupBackgroundDark;
    private boolean mColorizeTitle;
    private boolean mRightToLeftLayout;
    /**
     * True when the configured popup color differs from the theme's default. Title, time, button
     * and icon colors are then forced to white or black for contrast, and the background drawable
     * is tinted with that color.
     */
    private boolean hasCustomColor;
    private boolean mRoundify;
    private boolean mDrawEmoticon;
    private Weather mCurrentWeather;
    /**
     * Daily forecasts indexed by days from today. drawWeather reads index touched day minus today,
     * for offsets 0 through 7 only.
     */
    private Weather[] mWeather;
    private long mDayStartTime;
    /**
     * The time of construction in epoch millis. Task rows compare due times against it to decide
     * whether a task is overdue.
     */
    private long mTodayInMillis;
    private final boolean mContactPermissionGranted;
    private int mJulianToday;
    /**
     * Julian day of the tapped cell. Handlers that leave the popup set it to -1. getSuitableEvents
     * keeps only items starting on this day.
     */
    private int mTouchedJulianDay;
    private int mTouchedYear;
    /**
     * Julian day the header lines were last bound for. Starting at Integer.MIN_VALUE makes the
     * first bindHeaderLines call always bind; later calls for the same day return early.
     */
    private int mHeaderLinesJulianDay = Integer.MIN_VALUE;
    /**
     * Vertical offset added by getPopupLocationOnYearView; setFilteredYearViewYOffset sets it.
     */
    private int mYearViewYOffset;
    private int mYearViewXOffset;
    /**
     * Set by showInYearView, so later resizes keep the year-view placement.
     */
    private boolean mShownInYearView;
    /**
     * Set once initHeaderLines has run. The moon and daylight-saving binders both check it before
     * using chip colors.
     */
    private boolean mHeaderLinesInitialized;
    /**
     * Country passed to the location parser so phone numbers and addresses in an item's location
     * can be recognised.
     */
    private String mUserCountry;
    private int mMoonTintColor;
    /**
     * Color of the arrow glyphs in the moon rise/set chips and in the daylight-saving times chip.
     * It stays 0 until initHeaderLines runs, which each binder triggers before using it.
     */
    private int mMoonChipArrowColor;
    /**
     * The change bound for the current day, or null. A tap on the daylight-saving line passes it
     * to the info dialog.
     */
    private DaylightSavingTimeChange mDaylightSavingTimeChange;
    /**
     * The contact lookup currently running. setEventsList cancels it before starting a new one.
     */
    private ContactLoaderAsyncTask mContactLoaderAsyncTask;
    /**
     * Copy of the tapped cell's rectangle in parent coordinates. It stays empty when the
     * constructor receives a null rectangle.
     */
    private final Rect mPopupLocation = new Rect();

    /**
     * Stores the tapped day and the weather, derives today's Julian day and the touched year, runs
     * init, then copies the cell rectangle. A null activity returns right after the final fields
     * are set, leaving the window, adapter and views null.
     */
    public Popup(MainActivity activity, int touchedJulianDay, Rect popupLocation, long dayStartTime, Weather currentWeather, Weather[] weather, boolean contactPermissionGranted) {
        this.mContactPermissionGranted = contactPermissionGranted;
        mActivity = activity;
        if (mActivity == null) {
            return;
        }
        mCurrentWeather = currentWeather;
        mWeather = weather;
        mTouchedJulianDay = touchedJulianDay;
        // One Calendar is used twice: first as now, for today's millis and Julian day, then reset
        // to dayStartTime to read the year of the touched day.
        Calendar temp = Calendar.getInstance();
        mTodayInMillis = temp.getTimeInMillis();
        mJulianToday = SharedDateTimeUtil.getJulianDay(temp);
        temp.setTimeInMillis(dayStartTime);
        mTouchedYear = temp.get(Calendar.YEAR);
        mRoundify = Settings.Ui.getRoundCorners(mActivity);
        // init chooses the empty-view text by comparing mTouchedJulianDay with mJulianToday, so
        // both must be assigned before this call.
        init();
        if (popupLocation != null)
        {
            // Fields are copied into the Popup's own Rect, so later changes to the caller's
            // rectangle do not move the popup.
            mPopupLocation.top = popupLocation.top;
            mPopupLocation.bottom = popupLocation.bottom;
            mPopupLocation.right = popupLocation.right;
            mPopupLocation.left = popupLocation.left;
        }
        mDayStartTime = dayStartTime;
        mDrawEmoticon = Settings.UiEmoticons.getEmoticonsEnabled(activity) && Settings.UiEmoticons.getEmoticonViews(activity) != null && Settings.UiEmoticons.getEmoticonViews(activity).contains(String.valueOf(1));
        mUserCountry = LocationUtil.getUserCountry(activity);
    }

    /**
     * Resolves colors and dimensions, inflates the popup layout, creates the PopupWindow and the
     * adapter, and wires every header control to onClick. If the inflater service is missing or
     * inflation throws, it returns early and leaves mPopupWindow and the views null.
     */
    private void init()
    {
        int theme = Settings.Themecolor.getTheme(mActivity);
        int color = ThemeUtil.getMonthPopupColor(mActivity, theme);
        int defaultColor = ThemeUtil.getMonthPopupDefaultColor(theme);
        // A custom color is any popup color that differs from the theme default. With one, icon
        // and text colors are derived from that color instead of theme attributes.
        hasCustomColor = color != defaultColor;
        mPopupBackgroundDark = hasCustomColor ? ThemeUtil.computeTextColorOnColoredBgIsWhite(color) : ThemeUtil.isDialogDarkThemed(theme);
        TypedValue typedValue = new TypedValue();
        if(hasCustomColor){
            mIconColor = mPopupBackgroundDark ? Color.WHITE : Color.BLACK;
        }else {
            // Theme value 1 takes the icon color from a fixed resource; every other theme resolves
            // the iconColor theme attribute.
            if (theme == 1) {
                mIconColor = ContextCompat.getColor(mActivity, R.color.icon_color);
            } else {
                mActivity.getTheme().resolveAttribute(R.attr.iconColor, typedValue, true);
                mIconColor = ContextCompat.getColor(mActivity, typedValue.resourceId);
            }
        }
        mDrawableEnableEditMode = AppCompatResources.getDrawable(mActivity, R.drawable.ic_editmode_18dp);
        mDrawableDisableEditMode = AppCompatResources.getDrawable(mActivity, R.drawable.ic_editmode_empty_18dp);
        mPrefShowLinkedContact = Settings.Month.getMonthShowLinkedContactInPopup(mActivity);
        // Assigned here, before the PopupAdapter is created further down, because the adapter's
        // field initializer reads mRes.
        mRes = mActivity.getResources();
        mRightToLeftLayout = Util.isRightToLeft(mActivity);
        mLayoutInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mLayoutInflater == null)
        {
            return;
        }
        try
        {
            mRootView = (LinearLayout)mLayoutInflater.inflate(R.layout.popup_day, null, false);
        }
        catch (Exception e)
        {
            LogUtil.logException(e);
            return;
        }
        mPopupWindow = new PopupWindow(mActivity);
        // Outside touches reach the window, so tapping elsewhere dismisses the popup.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.animation_popup_up);
        mMinimumWidth = mRes.getDimension(R.dimen.day_popup_minimum_width);
        mAdditionalWidth = mRes.getDimension(R.dimen.day_popup_additional_width);
        mHeaderHeight = (int)mRes.getDimension((Util.isWindows() ? R.dimen.day_popup_header_height_windows : R.dimen.day_popup_header_height));
        mLinkedContactTouchAddition = (int)mRes.getDimension(R.dimen.task_checkbox_padding_small);
        mIconWidth = (int)mRes.getDimension(R.dimen.day_popup_icon_width);
        mPopupHeadlinePadding = (int)mRes.getDimension(R.dimen.day_popup_headline_padding_left);
        mMinimumRowHeight = (int)mRes.getDimension(R.dimen.day_popup_row_height);
        // The font setting is a percentage, so 100 gives 1.0. Any other factor scales the row
        // height, but never below the calendar color bar height. For example, a 48 px row at 120
        // becomes 57.6, rounded to 58.
        float sizeFactorMonthPopup = Settings.UiFontsize.getFontMonthPopup(mActivity) / 100.0F;
        if (sizeFactorMonthPopup != 1.0F) {
            mMinimumRowHeight = Math.round(Math.max(mMinimumRowHeight * sizeFactorMonthPopup, mRes.getDimension(R.dimen.day_popup_calendar_color_height)));
        }
        // The transparent window background leaves all visible drawing to mRootView's background,
        // which getPopupBackground sets on every placement.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mWeatherLayout = mRootView.findViewById(R.id.popup_weather_layout);
        mWeatherIcon = (ImageView)mRootView.findViewById(R.id.popup_weather_icon);
        mWeatherMinMax = (TextView)mRootView.findViewById(R.id.popup_weather_minmax);
        mWeatherMinMax.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        mPopupHeadline = (TextView)mRootView.findViewById(R.id.popup_headline);
        mPopupHeadline.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        if(hasCustomColor){
            // Same white-or-black contrast rule as the icons, applied to the headline and the
            // weather text.
            int textColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(ThemeUtil.getMonthPopupColor(mActivity, Settings.Themecolor.getTheme(mActivity))) ? Color.WHITE : Color.BLACK;
            mPopupHeadline.setTextColor(textColor);
            mWeatherMinMax.setTextColor(textColor);
        }
        // The headline, the moon line, the daylight-saving line, the empty text and the header
        // buttons all use this object's onClick.
        mRootView.findViewById(R.id.popup_headline_layout).setOnClickListener(this);
        mMoonLine = mRootView.findViewById(R.id.popup_moon_line);
        mMoonIcon = mRootView.findViewById(R.id.popup_moon_icon);
        mMoonPhaseText = mRootView.findViewById(R.id.popup_moon_phase);
        mMoonRiseChip = mRootView.findViewById(R.id.popup_moon_rise);
        mMoonSetChip = mRootView.findViewById(R.id.popup_moon_set);
        mMoonLine.setOnClickListener(this);
        mDaylightSavingTimeChangeLine = mRootView.findViewById(R.id.popup_dst_line);
        mDaylightSavingTimeChangeIcon = mRootView.findViewById(R.id.popup_dst_icon);
        mDaylightSavingTimeChangeText = mRootView.findViewById(R.id.popup_dst_text);
        mDaylightSavingTimeChangeTimesChip = mRootView.findViewById(R.id.popup_dst_times);
        mDaylightSavingTimeChangeLine.setOnClickListener(this);
        IconImageButton btnNewEvent = (IconImageButton)mRootView.findViewById(R.id.popup_new_event);
        Util.setTooltipText(btnNewEvent, mActivity.getString(R.string.create));
        btnNewEvent.setOnClickListener(this);
        IconImageButton btnTemplateSelection = (IconImageButton)mRootView.findViewById(R.id.popup_template_selection);
        Util.setTooltipText(btnTemplateSelection, mActivity.getString(R.string.templates));
        btnTemplateSelection.setOnClickListener(this);
        // When StoreUtil.hideNotActivatedProFeatures() is true, the template and advanced-action
        // buttons are removed from the header.
        if(StoreUtil.hideNotActivatedProFeatures())
            btnTemplateSelection.setVisibility(View.GONE);
        mBtnAdvancedActions = (IconImageButton)mRootView.findViewById(R.id.popup_advanced_actions);
        // The advanced-actions flag lives in MainActivity, so it carries over from one popup to
        // the next. The icon shows the edit-mode-empty drawable while actions are shown, and the
        // edit-mode drawable while they are hidden.
        mBtnAdvancedActions.setImageDrawable(mActivity.getPopupShowAdvancedActions() ? mDrawableDisableEditMode : mDrawableEnableEditMode);
        Util.setTooltipText(mBtnAdvancedActions, mActivity.getString(R.string.show_advanced_actions));
        mBtnAdvancedActions.setOnClickListener(this);
        if(StoreUtil.hideNotActivatedProFeatures())
            mBtnAdvancedActions.setVisibility(View.GONE);
        mListView = (ExpandableListView)mRootView.findViewById(R.id.popup_event_list);
        mPopupAdapter = new PopupAdapter();
        // No dividers and no built-in group indicator. Subtask expansion is driven by the per-row
        // expand button in getView.
        mListView.setDivider(null);
        mListView.setAdapter(mPopupAdapter);
        mListView.setGroupIndicator(null);
        // Rows also install their own click and long-click listeners in getView. Those route to
        // the private five-argument handlers.
        mListView.setOnItemLongClickListener(this);
        emptyView = (TextView)mRootView.findViewById(R.id.popup_empty_text);
        emptyView.setOnClickListener(this);
        // Uses the "no events today" text only when the touched day is today.
        emptyView.setText(mTouchedJulianDay == mJulianToday ? R.string.no_events_today : R.string.no_events_this_day);
        if (sizeFactorMonthPopup != 1.0F) {
            // setTextSize without a unit expects scaled pixels, so the pixel dimension is divided
            // by density first. For example, 42 px at density 3 gives 14, which a 1.2 factor makes
            // 16.8.
            emptyView.setTextSize(mRes.getDimension(R.dimen.day_popup_event_title_text_size) / mRes.getDisplayMetrics().density * sizeFactorMonthPopup);
        }
        mListView.setEmptyView(emptyView);
        TypedValue tv = new TypedValue();
        mActivity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        // Action bar height in pixels. The year view uses it, with the status bar height, to
        // decide whether the popup fits above the cell.
        mActionBarHeight = mRes.getDimensionPixelSize(tv.resourceId);
        Rect rectangle = new Rect();
        Window window = mActivity.getWindow();
        // The top of the window's visible frame is taken as the status bar height.
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        mStatusBarHeight = rectangle.top;
        // Theme value 1 overrides the divider color and the three button icon colors with fixed
        // resources.
        if(Settings.Themecolor.getTheme(mActivity) == 1) {
            mRootView.findViewById(R.id.popup_header_divider).setBackgroundColor(ContextCompat.getColor(mActivity, R.color.divider_thin));
            btnNewEvent.setIconColor(ContextCompat.getColor(mActivity, R.color.icon_color));
            btnTemplateSelection.setIconColor(ContextCompat.getColor(mActivity, R.color.icon_color));
            mBtnAdvancedActions.setIconColor(ContextCompat.getColor(mActivity, R.color.icon_color));
        }
        // Runs after the theme block, so a custom popup color wins over those fixed colors.
        if(hasCustomColor){
            int buttonColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(ThemeUtil.getMonthPopupColor(mActivity, Settings.Themecolor.getTheme(mActivity))) ? Color.WHITE : Color.BLACK;
            btnNewEvent.setIconColor(buttonColor);
            btnTemplateSelection.setIconColor(buttonColor);
            mBtnAdvancedActions.setIconColor(buttonColor);
        }
        mColorizeTitle = Settings.Month.getMonthColorizeEventTitleInPopup(mActivity);
    }

    @Override
    public void onClick(View v)
    {
        // Both the new-event button and the empty text create an item at the day's start. The
        // popup is dismissed and the touched day reset to -1 before control passes to the
        // activity.
        if ((v.getId() == R.id.popup_new_event) || (v.getId() == R.id.popup_empty_text)) {
            mPopupWindow.dismiss();
            setTouchedJulianDay(-1);
            mActivity.createEvent(mDayStartTime);
        } else if (v.getId() == R.id.popup_headline_layout) {
            mPopupWindow.dismiss();
            mActivity.setShownTime(mDayStartTime, false);
            setTouchedJulianDay(-1);
            mActivity.changeNavigation(3, true);
        } else if (v.getId() == R.id.popup_moon_line) {
            mPopupWindow.dismiss();
            MoonPhaseInfoDialogFragment.showDialog(mActivity, null, mTouchedJulianDay, mDayStartTime);
        } else if (v.getId() == R.id.popup_dst_line) {
            mPopupWindow.dismiss();
            DaylightSavingTimeChangeInfoDialogFragment.showDialog(mActivity, mDaylightSavingTimeChange);
        } else if (v.getId() == R.id.popup_template_selection){
            Bundle extras = TemplateSelectionDialogFragment.createBundle(mDayStartTime);
            DialogActivity.open(mActivity, 81, TemplateSelectionDialogFragment.class, extras);
        } else if(v.getId() == R.id.popup_advanced_actions){
            // When the feature check passes, this toggles the activity-wide flag, updates the
            // tooltip and icon, rebinds rows so action buttons appear or vanish, and resizes. The
            // width is reset only when hiding, so the month view can shrink back; when showing,
            // the month update can only grow it.
            if(ProUtil.isFeatureEnabled(mActivity, mActivity, 4)){
                mActivity.setPopupShowAdvancedActions(!mActivity.getPopupShowAdvancedActions());
                mBtnAdvancedActions.setTooltipText(mActivity.getString(mActivity.getPopupShowAdvancedActions() ? R.string.hide_advanced_actions : R.string.show_advanced_actions));
                if(!mActivity.getPopupShowAdvancedActions())
                    mCalculatedPopupWidth = 0;
                mBtnAdvancedActions.setImageDrawable(mActivity.getPopupShowAdvancedActions() ? mDrawableDisableEditMode : mDrawableEnableEditMode);
                mPopupAdapter.notifyDataSetChanged();
                if (!mShownInYearView)
                    updatePopupWindowMonthView();
                else
                    updatePopupWindowYearView();
            }else{
                // When the feature check fails, shows a hint dialog whose positive button opens
                // the pro upgrade screen.
                String title = mActivity.getString(R.string.pro_feature);
                String content = mActivity.getString(R.string.popup_advanced_actions_pro_hint);
                MessageDialogFragment.showDialog(mActivity, null,
                        "TAG:message.dialog.fragment.popup.action.mode", R.string.not_now,
                        R.string.go_pro, extras -> mActivity.startGoProActivity(), null, title, content, null, false, true);
            }
        }
    }

    /**
     * A childPosition of -1 marks a group row, which is resolved through the flat events list. Any
     * other value is a subtask, found through getChild.
     */
    private void onItemClick(AdapterView<?> parent, View view, int groupPosition, int childPosition, long id) {
        if(childPosition == -1)
            onItemClick(parent, view, groupPosition, id);
        else
            itemClicked((BaseItem)mPopupAdapter.getChild(groupPosition, childPosition), groupPosition);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long idValue)
    {
        // Group positions equal indexes in the events list, because each group is one list entry.
        BaseItem item = (BaseItem)mPopupAdapter.getEventsList().get(position);
        itemClicked(item, position);
    }

    /**
     * Dismisses first, clears the touched day, then lets the activity show the item. groupPosition
     * is passed on as the position.
     */
    private void itemClicked(BaseItem item, int groupPosition) {
        mPopupWindow.dismiss();
        setTouchedJulianDay(-1);
        mActivity.showEvent(item, groupPosition);
    }

    /**
     * Group rows go through the public overload, which checks the index range. Subtask rows are
     * handled directly and always reported as consumed.
     */
    private boolean onItemLongClick(AdapterView<?> parent, View view, int groupPosition, int childPosition, long id) {
        if(childPosition == -1)
            return onItemLongClick(parent, view, groupPosition, id);
        else{
            itemLongClicked((BaseItem)mPopupAdapter.getChild(groupPosition, childPosition));
            return true;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position , long id)
    {
        // An out-of-range position is ignored, but the long click is still reported as handled.
        if ((position >= 0) && (mPopupAdapter.getEventsList().size() > position)) {
            itemLongClicked((BaseItem)mPopupAdapter.getEventsList().get(position));
        }
        return true;
    }

    /**
     * Birthdays and modifiable items open the editor. Any other item goes to copyEvents instead.
     * The popup is dismissed in both cases.
     */
    private void itemLongClicked(BaseItem item) {
        if(item instanceof Birthday || item.isCanModify()){
            mActivity.editEvent(item);
        }else{
            mActivity.copyEvents(new BaseItem[]{item}, false, false);
        }
        mPopupWindow.dismiss();
    }

    /**
     * Scales the parent's measured height by zoom. For example, 800 px at zoom 2 gives 1600 px as
     * the space used for the above/below decision. The window is shown at 0,0 first, and
     * updatePopupWindowYearView then moves and sizes it. mShownInYearView is set before that call,
     * so later resizes also use the year placement.
     */
    public void showInYearView(View parentView, List eventsList , int zoom)
    {
        mParentView = parentView;
        mParentRootViewHeight = parentView.getMeasuredHeight() * zoom;

        mPopupWindow.setContentView(mRootView);
        mPopupAdapter.setEventsList(eventsList);
        // Both measure specs are 0, which is UNSPECIFIED, so the views report their natural sizes.
        mRootView.measure(0, 0);
        mPopupWindow.showAtLocation(mParentView, Gravity.NO_GRAVITY,0,0);
        mShownInYearView = true;
        updatePopupWindowYearView();
    }

    /**
     * Height is the header, divider, extra space, visible header lines and the natural height of
     * every visible row. Width is the widest row plus mAdditionalWidth, at least the header-line
     * width and mMinimumWidth, clamped to the screen. The side above or below the cell is then
     * chosen, and the window is updated with absolute coordinates.
     */
    public void updatePopupWindowYearView()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int popupHeight = Math.round(mHeaderHeight + mRes.getDimension(R.dimen.divider_thin) + mRes.getDimension(R.dimen.day_popup_header_divider_margin_bottom) + mRes.getDimension(R.dimen.day_popup_extra_height));
        int[] lineHeight = measureHeaderLines();
        popupHeight += lineHeight[1];
        // An empty list still reserves one minimum row for the empty text.
        if (mPopupAdapter.getGroupCount() == 0)
            popupHeight += mMinimumRowHeight;

        // A throwaway FrameLayout serves as the inflation parent, and popupRow is passed back as
        // convertView. After the first iteration, one view is rebound for each row rather than
        // inflated again.
        ViewGroup root = new FrameLayout(mActivity);
        View popupRow = null;
        int popupWidth = 0;
        int eventCount = 0;
        float extraHeight = 0f;
        for (int i = 0; i < mPopupAdapter.getGroupCount(); i++) {
            popupRow = mPopupAdapter.getView(i, -1, popupRow, root);
            popupRow.measure(0, 0);
            int currentWidth = popupRow.getMeasuredWidth();
            popupHeight += popupRow.getMeasuredHeight();
            // Counts rows whose natural width plus half the additional width exceeds the screen,
            // because such rows will wrap. With a 1080 px screen and mAdditionalWidth 40, a 1070
            // px row counts (1070 + 20 > 1080) and a 1050 px row does not.
            if (currentWidth + Math.round(mAdditionalWidth) / 2f > metrics.widthPixels) {
                eventCount++;
                // The extra height is computed once, from the first wrapping row: two lines of
                // title spacing plus a thick divider, minus the larger row height, at least 1. For
                // example, spacing 60 and divider 2 against a 96 px row gives 120 + 2 − 96 = 26.
                if(extraHeight == 0) {
                    TextView title = popupRow.findViewById(R.id.popup_row_event_title);
                    float titleTextHeight = title.getPaint().getFontSpacing() * 2;
                    extraHeight = Math.max(titleTextHeight + mRes.getDimension(R.dimen.divider_thick) - Math.max(mRes.getDimension(R.dimen.day_popup_row_height), mMinimumRowHeight), 1);
                }
            }
            if(currentWidth > popupWidth)
                popupWidth = currentWidth;

            // Subtask rows add to the size only while their group is expanded in the list.
            if(mListView.isGroupExpanded(i)) {
                for(int e = 0; e < mPopupAdapter.getChildrenCount(i); e++) {
                    popupRow = mPopupAdapter.getView(i, e, popupRow, root);
                    popupRow.measure(0, 0);
                    currentWidth = popupRow.getMeasuredWidth();
                    popupHeight += popupRow.getMeasuredHeight();
                    if (currentWidth + Math.round(mAdditionalWidth) / 2f > metrics.widthPixels) {
                        eventCount++;
                        if(extraHeight == 0) {
                            TextView title = popupRow.findViewById(R.id.popup_row_event_title);
                            float titleTextHeight = title.getPaint().getFontSpacing() * 2;
                            extraHeight = Math.max(titleTextHeight + mRes.getDimension(R.dimen.divider_thick) - Math.max(mRes.getDimension(R.dimen.day_popup_row_height), mMinimumRowHeight), 1);
                        }
                    }
                    if(currentWidth > popupWidth)
                        popupWidth = currentWidth;
                }
            }
        }

        // With no rows, the empty text sets the width.
        if(mPopupAdapter.getGroupCount() == 0) {
            emptyView.measure(0, 0);
            popupWidth = emptyView.getMeasuredWidth();
        }

        // The header lines can widen the popup but never narrow it.
        mCalculatedPopupWidth = Math.max(popupWidth + Math.round(mAdditionalWidth), lineHeight[0]);
        // A title setting above 0 lets titles wrap, so each wrapping row gets the extra height.
        if(Settings.Month.getMonthTitleInPopup(mActivity) > 0 && eventCount > 0)
            popupHeight = (int)(popupHeight+(eventCount*extraHeight));
        if (mCalculatedPopupWidth < mMinimumWidth)
            mCalculatedPopupWidth = (int)mMinimumWidth;
        if (mCalculatedPopupWidth > metrics.widthPixels) {
            // With title setting 2, height grows by how many screen widths the popup spans. The
            // division of the two ints truncates, so 2500 px on a 1080 px screen gives 2; with
            // size 42 and scaledDensity 3, that adds 2 × 3 × 42 − 42 = 210 px.
            if (Settings.Month.getMonthTitleInPopup(mActivity) == 2) {
                int size = mRes.getDimensionPixelSize(R.dimen.day_popup_event_title_text_size);
                popupHeight = (int) (popupHeight+((mCalculatedPopupWidth / metrics.widthPixels) * metrics.scaledDensity * size - size));
            }
            mCalculatedPopupWidth = metrics.widthPixels;
        }
        int yPadding = mRootView.getPaddingTop();
        int overlapHeight = (int)mRes.getDimension(R.dimen.day_popup_top_overlap_height);
        // The popup does not fit above the cell when top plus twice the padding plus the overlap,
        // minus the height, is negative. For example, with top 300, padding 10 and overlap 20, any
        // height over 340 fails. If the space below is also short, the larger side is used, the
        // height is cut to fit it, and that side is recorded.
        if(mPopupLocation.top + (yPadding*2) + overlapHeight - popupHeight < 0) {
            int spaceBelow = mParentRootViewHeight - mPopupLocation.bottom;
            if (spaceBelow < popupHeight) {
                if (mPopupLocation.top > spaceBelow) {
                    popupHeight = mPopupLocation.top + (yPadding*2) + overlapHeight;
                    mPopupBottomOrTop = 2;
                }else{
                    popupHeight = spaceBelow;
                    mPopupBottomOrTop = 1;
                }
            }
        }
        int[] locationParams = getPopupLocationOnYearView(mRootView.getPaddingTop(), popupHeight);
        // The year view always uses the unaligned background.
        Drawable background = getPopupBackground(locationParams, false);
        mRootView.setBackground(background);
        mPopupWindow.update(locationParams[0], locationParams[1], mCalculatedPopupWidth, popupHeight);
    }

    /**
     * In aligned mode, a popup at x 0 gets the left-aligned background, and one that would pass
     * the parent's right edge gets the right-aligned one. Otherwise, and always in the year view,
     * the default background is used. A custom popup color tints the chosen drawable.
     */
    private Drawable getPopupBackground(int[] locationParams, boolean aligned) {
        Drawable background;
        TypedValue typedValue = new TypedValue();
        if(aligned) {
            if (locationParams[0] == 0)
                mActivity.getTheme().resolveAttribute(R.attr.day_popup_background_aligned_left, typedValue, true);
            else if (locationParams[0] + mCalculatedPopupWidth > mParentView.getMeasuredWidth())
                mActivity.getTheme().resolveAttribute(R.attr.day_popup_background_aligned_right, typedValue, true);
            else
                mActivity.getTheme().resolveAttribute(R.attr.day_popup_background, typedValue, true);
        }else{
            mActivity.getTheme().resolveAttribute(R.attr.day_popup_background, typedValue, true);
        }
        if(hasCustomColor) {
            Drawable drawable = AppCompatResources.getDrawable(mActivity, typedValue.resourceId);
            background = Util.colorizeDrawable(drawable, ThemeUtil.getMonthPopupColor(mActivity, Settings.Themecolor.getTheme(mActivity)));
        }else{
            background = AppCompatResources.getDrawable(mActivity, typedValue.resourceId);
        }
        return background;
    }

    /**
     * x puts the popup's right edge at the cell's right edge, shifted by the year x offset and the
     * padding. y ends the popup at the cell top plus the header height, shifted by the year y
     * offset. The third array slot is not filled.
     */
    private int[] getPopupLocationOnYearView(int rootPaddingTop, int popupHeight) {
        int[] returnValue = new int[3];
        int xOffset = mYearViewXOffset - mCalculatedPopupWidth + mPopupLocation.right + rootPaddingTop;
        int yOffset = mPopupLocation.top - popupHeight + mHeaderHeight + mYearViewYOffset;
        // The popup flips below the cell when its top would fall under the action and status bars
        // and no above placement is forced, or whenever below is forced.
        if((yOffset - mActionBarHeight - mStatusBarHeight < 0 && mPopupBottomOrTop != 2) || mPopupBottomOrTop == 1) {
            // Adding the popup height and the cell height, less both paddings, moves the window
            // from ending at the cell's top to starting at its bottom.
            yOffset += popupHeight + mPopupLocation.height() - rootPaddingTop * 2;
            mPopupWindow.setAnimationStyle(R.style.animation_popup_down);
        }else
            mPopupWindow.setAnimationStyle(R.style.animation_popup_up);
        // If the popup would leave the left edge, it is shifted so its left edge lines up with the
        // cell's left edge. The top padding is used for this horizontal correction.
        if (xOffset < 0)
            xOffset += mCalculatedPopupWidth - this.mPopupLocation.width() - rootPaddingTop * 2;
        returnValue[0] = xOffset;
        returnValue[1] = yOffset;
        return returnValue;
    }

    /**
     * Container of the weather icon and the min/max text. drawWeather hides it when no forecast
     * applies.
     */
    private LinearLayout mWeatherLayout;
    /**
     * Top of the window's visible display frame, captured in init and used when placing the popup
     * in the year view.
     */
    private int mStatusBarHeight;

    /**
     * setEventsList calls this after every list change, but the lines are rebound only when the
     * touched day differs from the last bound day.
     */
    private void bindHeaderLines() {
        if (mHeaderLinesJulianDay == mTouchedJulianDay) {
            return;
        }
        mHeaderLinesJulianDay = mTouchedJulianDay;
        bindMoonLine();
        bindDaylightSavingTimeChangeLine();
    }

    /**
     * Chip styling is built lazily, the first time either header line becomes visible.
     */
    private void initHeaderLinesIfNeeded() {
        if (!mHeaderLinesInitialized) {
            initHeaderLines();
            mHeaderLinesInitialized = true;
        }
    }

    /**
     * A phase is looked up only when the user selected some phases; otherwise moonPhase stays null
     * and isPhaseEnabled decides. A visible line shows the glowing icon, the short phase name,
     * optionally a clock glyph with the exact phase time, and rise and set chips.
     */
    private void bindMoonLine() {
        MoonPhase moonPhase;
        Set selectedMoonPhases = MoonPhaseUtil.getSelectedPhases(mActivity);
        if (selectedMoonPhases != null && !selectedMoonPhases.isEmpty()) {
            moonPhase = MoonPhaseUtil.getPrincipalPhaseForJulianDay(mTouchedJulianDay);
        } else {
            moonPhase = null;
        }
        if (!MoonPhaseUtil.isPhaseEnabled(selectedMoonPhases, moonPhase)) {
            mMoonLine.setVisibility(View.GONE);
            return;
        }

        initHeaderLinesIfNeeded();
        mMoonIcon.setImageDrawable(createGlowingMoonDrawable(moonPhase));
        SpannableStringBuilder phaseText = new SpannableStringBuilder(mActivity.getString(MoonPhaseUtil.getShortPhaseNameRes(moonPhase)));
        long principalMoonPhaseUtcMillis = MoonPhaseUtil.getPrincipalPhaseInstantUtcMillis(mTouchedJulianDay);
        // Long.MIN_VALUE means no exact instant is known, and then only the phase name is shown.
        if (principalMoonPhaseUtcMillis != Long.MIN_VALUE) {
            // An en space separates the name from the clock glyph, which CenteredRelativeSizeSpan
            // draws at 1.6 times the text size and centers vertically.
            phaseText.append('\u2002');
            int iconStart = phaseText.length();
            phaseText.append('◷');
            phaseText.setSpan(new CenteredRelativeSizeSpan(1.6f), iconStart, phaseText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            phaseText.append(' ').append(SharedDateTimeUtil.formatTime(mActivity, principalMoonPhaseUtcMillis, TimeZone.getDefault()));
        }
        mMoonPhaseText.setText(phaseText);

        // Index 0 holds the rise time and index 1 the set time. Each chip hides itself on -1.
        long[] moonRiseSetUtcMillis = getMoonRiseSet();
        bindMoonChip(mMoonRiseChip, "↑", moonRiseSetUtcMillis[0]);
        bindMoonChip(mMoonSetChip, "↓", moonRiseSetUtcMillis[1]);
        mMoonLine.setVisibility(View.VISIBLE);
    }

    /**
     * The line appears only when the feature is enabled and the touched day has a change.
     * mDaylightSavingTimeChange is kept for the info dialog that a tap opens.
     */
    private void bindDaylightSavingTimeChangeLine() {
        mDaylightSavingTimeChange = DaylightSavingTimeChangeUtil.isEnabled(mActivity)
                ? DaylightSavingTimeChangeUtil.getChangeForJulianDay(mTouchedJulianDay)
                : null;
        if (mDaylightSavingTimeChange == null) {
            mDaylightSavingTimeChangeLine.setVisibility(View.GONE);
            return;
        }

        initHeaderLinesIfNeeded();
        mDaylightSavingTimeChangeIcon.setImageDrawable(DaylightSavingTimeChangeUtil.getTintedDrawable(
                mActivity,
                mDaylightSavingTimeChange,
                DaylightSavingTimeChangeUtil.getTintColor(mActivity, mPopupBackgroundDark)));
        SpannableStringBuilder dstText = new SpannableStringBuilder(mActivity.getString(R.string.daylight_saving_time_change));
        // An en space and a left-to-right mark come before the offset text, so the offset keeps
        // left-to-right order inside right-to-left text.
        dstText.append("\u2002\u200E")
                .append(DaylightSavingTimeChangeUtil.getShortOffsetChangeText(mActivity, mDaylightSavingTimeChange));
        mDaylightSavingTimeChangeText.setText(dstText);
        String timesText = DaylightSavingTimeChangeUtil.getTimesText(mActivity, mDaylightSavingTimeChange);
        SpannableStringBuilder timesChipText = new SpannableStringBuilder(timesText);
        int timeArrowIndex = timesText.indexOf('→');
        // Only the first arrow in the times text is tinted, with the chip arrow color.
        if (timeArrowIndex >= 0) {
            timesChipText.setSpan(new ForegroundColorSpan(mMoonChipArrowColor),
                    timeArrowIndex, timeArrowIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mDaylightSavingTimeChangeTimesChip.setText(timesChipText);
        mDaylightSavingTimeChangeLine.setVisibility(View.VISIBLE);
    }

    /**
     * Styles the header lines once. Text sizes scale with the popup font percentage, and all
     * colors depend on mPopupBackgroundDark, which init has already fixed.
     */
    private void initHeaderLines() {
        mMoonTintColor = MoonPhaseUtil.getTintColor(mActivity, mPopupBackgroundDark);
        Typeface regularTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        float scaleFactor = Settings.UiFontsize.getFontMonthPopup(mActivity) / 100f;
        float lineTextSize = mRes.getDimension(R.dimen.day_popup_header_line_text_size) * scaleFactor;
        int defaultTextColor = mPopupBackgroundDark ? Color.WHITE : Color.BLACK;
        // The moon text uses contrast white or black on a custom color, otherwise a light or dark
        // resource color. The daylight-saving text follows the headline color.
        int moonTextColor = hasCustomColor
                ? defaultTextColor
                : ContextCompat.getColor(mActivity,
                mPopupBackgroundDark ? R.color.popup_moon_phase_text_dark : R.color.popup_moon_phase_text_light);
        int timeChangeTextColor = hasCustomColor ? defaultTextColor : mPopupHeadline.getCurrentTextColor();
        initHeaderLineText(mMoonPhaseText, regularTypeface, lineTextSize, moonTextColor);
        initHeaderLineText(mDaylightSavingTimeChangeText, regularTypeface, lineTextSize, timeChangeTextColor);

        // The icon's margins are negative by the glow size, so the enlarged glowing drawable
        // neither grows the line nor pushes the text away. The end margin keeps the normal icon
        // gap; for example, gap 8 and glow 6 give −6 at the start and 2 at the end.
        int moonGlow = mRes.getDimensionPixelSize(R.dimen.day_popup_moon_icon_glow);
        LinearLayout.LayoutParams moonLayoutParams = (LinearLayout.LayoutParams) mMoonIcon.getLayoutParams();
        moonLayoutParams.setMarginStart(-moonGlow);
        moonLayoutParams.setMarginEnd(mRes.getDimensionPixelSize(R.dimen.day_popup_header_line_icon_gap) - moonGlow);
        moonLayoutParams.topMargin = -moonGlow;
        moonLayoutParams.bottomMargin = -moonGlow;
        mMoonIcon.setLayoutParams(moonLayoutParams);

        int chipBackgroundColor = ContextCompat.getColor(mActivity,
                mPopupBackgroundDark ? R.color.popup_moon_chip_background_dark : R.color.popup_moon_chip_background_light);
        int chipTextColor = ContextCompat.getColor(mActivity,
                mPopupBackgroundDark ? R.color.popup_moon_chip_text_dark : R.color.popup_moon_chip_text_light);
        mMoonChipArrowColor = ContextCompat.getColor(mActivity,
                mPopupBackgroundDark ? R.color.popup_moon_chip_icon_dark : R.color.popup_moon_chip_icon_light);
        float chipTextSize = mRes.getDimension(R.dimen.day_popup_header_chip_text_size) * scaleFactor;
        initHeaderChip(mMoonRiseChip, regularTypeface, chipTextSize, chipBackgroundColor, chipTextColor);
        initHeaderChip(mMoonSetChip, regularTypeface, chipTextSize, chipBackgroundColor, chipTextColor);
        initHeaderChip(mDaylightSavingTimeChangeTimesChip, regularTypeface, chipTextSize, chipBackgroundColor, chipTextColor);
    }

    private void initHeaderLineText(TextView textView, Typeface typeface, float textSize, int textColor) {
        textView.setTypeface(typeface);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(textColor);
    }

    /**
     * Each chip gets its own rounded GradientDrawable, so changing one chip's background leaves
     * the others unchanged.
     */
    private void initHeaderChip(TextView textView, Typeface typeface, float textSize, int backgroundColor, int textColor) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(mRes.getDimension(R.dimen.day_popup_header_chip_corner_radius));
        textView.setBackground(background);
        textView.setTypeface(typeface);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(textColor);
    }

    /**
     * Layers a radial glow behind the tinted phase icon. A full moon gets the full glow alpha, the
     * quarter phases and the new moon get half, and any other phase gets a transparent glow.
     * Returns null when the drawable cannot be loaded.
     */
    private Drawable createGlowingMoonDrawable(MoonPhase moonPhase) {
        int moonIconSize = mRes.getDimensionPixelSize(R.dimen.day_popup_header_line_icon_size);
        int glowSize = mRes.getDimensionPixelSize(R.dimen.day_popup_moon_icon_glow);
        Drawable moonDrawable = AppCompatResources.getDrawable(mActivity, MoonPhaseUtil.getDrawableRes(moonPhase));
        if (moonDrawable == null) {
            return null;
        }
        // mutate gives this drawable its own state, so the tint does not change other users of the
        // same resource.
        moonDrawable = moonDrawable.mutate();
        moonDrawable.setTint(mMoonTintColor);

        float glowAlphaFactor;
        switch (moonPhase) {
            case FULL_MOON:
                glowAlphaFactor = 1f;
                break;
            case FIRST_QUARTER:
            case LAST_QUARTER:
                glowAlphaFactor = 0.5f;
                break;
            case NEW_MOON:
                glowAlphaFactor = 0.5f;
                break;
            default:
                glowAlphaFactor = 0f;
                break;
        }

        int glowBaseColor = ContextCompat.getColor(mActivity, R.color.popup_moon_glow);
        // The halo keeps alpha × factor, and the fade ring keeps 35% of that. For example, a base
        // alpha of 200 on a full moon gives a halo of 200 and a fade of 70.
        int haloColor = ColorUtils.setAlphaComponent(
                glowBaseColor,
                Math.round(Color.alpha(glowBaseColor) * glowAlphaFactor));
        int fadeColor = ColorUtils.setAlphaComponent(
                glowBaseColor,
                Math.round(Color.alpha(glowBaseColor) * glowAlphaFactor * 0.35f));
        int glowSphereInset = 10;
        // The glowing sphere is taken as 10/24 of the icon size, plus the glow margin, doubled. A
        // 24 px icon with a 6 px glow gives (10 + 6) × 2 = 32 px.
        int glowDiameter = Math.round((moonIconSize * glowSphereInset / 24f + glowSize) * 2f);
        GradientDrawable glow = createRadialGlow(haloColor, fadeColor, glowDiameter);
        // The glow layer lies under the moon; both are centered, and the moon is inset by the glow
        // size.
        LayerDrawable iconDrawable = new LayerDrawable(new Drawable[]{glow, moonDrawable});
        iconDrawable.setLayerSize(0, glowDiameter, glowDiameter);
        iconDrawable.setLayerGravity(0, Gravity.CENTER);
        iconDrawable.setLayerSize(1, moonIconSize, moonIconSize);
        iconDrawable.setLayerGravity(1, Gravity.CENTER);
        iconDrawable.setLayerInset(1, glowSize, glowSize, glowSize, glowSize);
        return iconDrawable;
    }

    private GradientDrawable createRadialGlow(int haloColor, int fadeColor, int size) {
        // Without offsets, the five colors are spread evenly over the radius: solid halo to the
        // halfway point, the fade color at three quarters, transparent at the edge.
        int[] colors = new int[]{
                haloColor,
                haloColor,
                haloColor,
                fadeColor,
                Color.TRANSPARENT
        };
        GradientDrawable glow = new GradientDrawable();
        glow.setShape(GradientDrawable.OVAL);
        glow.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        glow.setGradientRadius(size / 2f);
        glow.setColors(colors);
        return glow;
    }

    private void bindMoonChip(TextView chip, String arrow, long timeUtcMillis) {
        // -1 marks a missing rise or set time, and the chip is hidden.
        if (timeUtcMillis == -1L) {
            chip.setVisibility(View.GONE);
            return;
        }
        SpannableStringBuilder chipText = new SpannableStringBuilder(arrow);
        chipText.setSpan(
                new ForegroundColorSpan(mMoonChipArrowColor),
                0, arrow.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Times are formatted in the device's default time zone.
        chipText.append(' ').append(SharedDateTimeUtil.formatTime(mActivity, timeUtcMillis, TimeZone.getDefault()));
        chip.setText(chipText);
        chip.setVisibility(View.VISIBLE);
    }

    /**
     * Returns {rise, set} in UTC millis, both -1 when the feature check fails, when there is no
     * saved location containing a comma, or when parsing throws or yields null. Otherwise
     * MoonRiseSetUtil computes them for the day start at that location.
     */
    private long[] getMoonRiseSet() {
        long[] moonRiseSetUtcMillis = {-1L, -1L};
        if (!ProUtil.isFeatureEnabled(mActivity, mActivity, 7)) {
            return moonRiseSetUtcMillis;
        }

        String lastLatLongLocation = SettingsHelper.Weather.getLastLocationLatLong(mActivity);
        if (lastLatLongLocation == null || !lastLatLongLocation.contains(",")) {
            return moonRiseSetUtcMillis;
        }

        double[] latLong = null;
        try {
            latLong = LocationUtil.getLatLngDoubleFromLatLngString(lastLatLongLocation);
        } catch (Exception exception) {
            LogUtil.logException(exception);
        }
        if (latLong != null) {
            moonRiseSetUtcMillis = MoonRiseSetUtil.getRiseSet(mDayStartTime, latLong[0], latLong[1]);
        }
        return moonRiseSetUtcMillis;
    }

    /**
     * Returns {width, height}: the widest visible line plus the root's horizontal padding, and the
     * sum of visible line heights; both are 0 when no line is visible. Callers use index 0 as a
     * width floor and index 1 as extra height.
     */
    private int[] measureHeaderLines() {
        int width = 0;
        int height = 0;
        View[] lines = {mMoonLine, mDaylightSavingTimeChangeLine};
        for (View line : lines) {
            if (line.getVisibility() != View.VISIBLE) {
                continue;
            }
            line.measure(0, 0);
            width = Math.max(width, line.getMeasuredWidth() + mRootView.getPaddingLeft() + mRootView.getPaddingRight());
            height += line.getMeasuredHeight();
        }
        return new int[]{width, height};
    }

    /**
     * Same flow as showInYearView but without zoom. The list is set before
     * updatePopupWindowMonthView measures the rows.
     */
    public void showInMonthView(View parentView, List eventsList) {
        mParentView = parentView;
        mParentRootViewHeight = parentView.getMeasuredHeight();

        mPopupWindow.setContentView(mRootView);
        mPopupAdapter.setEventsList(eventsList);
        mRootView.measure(0, 0);
        mPopupWindow.showAtLocation(mParentView, Gravity.NO_GRAVITY,0,0);
        updatePopupWindowMonthView();
    }

    /**
     * Sizes the popup like the year update, plus the list's bottom margin. In the month view the
     * header buttons, the headline and the weather can set the width, and the width only grows
     * once computed. The window is updated relative to mParentView.
     */
    public void updatePopupWindowMonthView()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int popupHeight = Math.round(mHeaderHeight + mRes.getDimension(R.dimen.day_popup_event_list_margin_bottom) + mRes.getDimension(R.dimen.day_popup_header_divider_margin_bottom) + mRes.getDimension(R.dimen.divider_thin) + mRes.getDimension(R.dimen.day_popup_extra_height));
        int[] lineHeight = measureHeaderLines();
        popupHeight += lineHeight[1];
        if (mPopupAdapter.getGroupCount() == 0)
            popupHeight += mMinimumRowHeight;

        ViewGroup root = new FrameLayout(mActivity);
        View popupRow = null;
        int popupWidth = 0;
        int eventCount = 0;
        float extraHeight = 0f;
        for (int i = 0; i < mPopupAdapter.getGroupCount(); i++) {
            popupRow = mPopupAdapter.getView(i, -1, popupRow, root);
            popupRow.measure(0, 0);
            int currentWidth = popupRow.getMeasuredWidth();
            popupHeight += popupRow.getMeasuredHeight();
            if (currentWidth + Math.round(mAdditionalWidth) / 2f > metrics.widthPixels) {
                eventCount++;
                if(extraHeight == 0) {
                    TextView title = popupRow.findViewById(R.id.popup_row_event_title);
                    float titleTextHeight = title.getPaint().getFontSpacing() * 2;
                    extraHeight = Math.max(titleTextHeight + mRes.getDimension(R.dimen.divider_thick) - Math.max(mRes.getDimension(R.dimen.day_popup_row_height), mMinimumRowHeight), 1);
                }
            }
            if(currentWidth > popupWidth)
                popupWidth = currentWidth;

            if(mListView.isGroupExpanded(i)) {
                for(int e = 0; e < mPopupAdapter.getChildrenCount(i); e++) {
                    popupRow = mPopupAdapter.getView(i, e, popupRow, root);
                    popupRow.measure(0, 0);
                    currentWidth = popupRow.getMeasuredWidth();
                    popupHeight += popupRow.getMeasuredHeight();
                    if (currentWidth + Math.round(mAdditionalWidth) / 2f > metrics.widthPixels) {
                        eventCount++;
                        if(extraHeight == 0) {
                            TextView title = popupRow.findViewById(R.id.popup_row_event_title);
                            float titleTextHeight = title.getPaint().getFontSpacing() * 2;
                            extraHeight = Math.max(titleTextHeight + mRes.getDimension(R.dimen.divider_thick) - Math.max(mRes.getDimension(R.dimen.day_popup_row_height), mMinimumRowHeight), 1);
                        }
                    }
                    if(currentWidth > popupWidth)
                        popupWidth = currentWidth;
                }
            }
        }

        if(mPopupAdapter.getGroupCount() == 0) {
            emptyView.measure(0, 0);
            popupWidth = emptyView.getMeasuredWidth();
        }

        // For a fresh width, the header needs three icon slots, three paddings and the headline,
        // plus one more slot, padding and the min/max text when weather is shown. For example,
        // icons of 48, padding 16 and a 200 px headline give 144 + 48 + 200 = 392.
        if(mCalculatedPopupWidth == 0){
            mCalculatedPopupWidth = popupWidth + Math.round(mAdditionalWidth);
            mPopupHeadline.measure(0, 0);
            int calculatedWidth = (mIconWidth*3) + mPopupHeadlinePadding*3 + mPopupHeadline.getMeasuredWidth();
            if(mWeatherDrawn) {
                mWeatherMinMax.measure(0, 0);
                calculatedWidth = calculatedWidth + mIconWidth + mPopupHeadlinePadding + mWeatherMinMax.getMeasuredWidth();
            }
            mCalculatedPopupWidth = Math.max(mCalculatedPopupWidth, calculatedWidth);
        }else
            mCalculatedPopupWidth = Math.max(mCalculatedPopupWidth, popupWidth + Math.round(mAdditionalWidth));

        mCalculatedPopupWidth = Math.max(mCalculatedPopupWidth, lineHeight[0]);
        if (mCalculatedPopupWidth < mMinimumWidth)
            mCalculatedPopupWidth = (int)mMinimumWidth;
        if(mCalculatedPopupWidth > metrics.widthPixels)
            mCalculatedPopupWidth = metrics.widthPixels;

        if(Settings.Month.getMonthTitleInPopup(mActivity) > 0 && eventCount > 0)
            popupHeight = (int)(popupHeight+(eventCount*extraHeight));
        int xPadding = mRootView.getPaddingLeft();
        int yPadding = mRootView.getPaddingTop();
        int overlapHeight = (int)mRes.getDimension(R.dimen.day_popup_top_overlap_height);
        if(mPopupLocation.top + (yPadding*2) + overlapHeight - popupHeight < 0) {
            // The space below includes one top padding, while the choice of side compares the
            // plain space below with the space above.
            int spaceBelow = mParentRootViewHeight + yPadding - mPopupLocation.bottom;
            if (spaceBelow < popupHeight) {
                if(mPopupLocation.top > mParentRootViewHeight - mPopupLocation.bottom) {
                    popupHeight = mPopupLocation.top + (yPadding*2) + overlapHeight;
                    mPopupBottomOrTop = 2;
                }else{
                    popupHeight = spaceBelow;
                    mPopupBottomOrTop = 1;
                }
            }
        }
        // Check if right side of the popup fits on the screen
        if(Util.drawerIsShownPermanently(mActivity)){
            // With a permanently shown drawer, the number of weekday columns is 5, plus Saturday
            // and Sunday when shown, and the column width comes from the full screen width. A cell
            // whose right edge lies past the last-but-one column drops the horizontal padding; for
            // example, 7 columns on 1400 px are 200 wide each, and right 1300 gives 6.5 > 6.
            int days_to_display = 5;
            if(Settings.Month.getMonthShowSaturday(mActivity)) days_to_display++;
            if(Settings.Month.getMonthShowSunday(mActivity)) days_to_display++;
            float day_width = (float)metrics.widthPixels/days_to_display;
            if((float)(mPopupLocation.right)/day_width > (days_to_display-1))
                xPadding = 0;
        }
        int[] locationParams = getPopupLocationOnMonthView(yPadding, xPadding, popupHeight);
        Drawable background = getPopupBackground(locationParams, true);
        mRootView.setBackground(background);
        mPopupWindow.update(mParentView, locationParams[0], locationParams[1], mCalculatedPopupWidth, popupHeight);
    }

    /**
     * x aligns the popup's right edge with the cell's right edge plus padding. y starts at the
     * cell top plus padding, and both are offsets relative to mParentView. The third array slot is
     * not filled.
     */
    private int[] getPopupLocationOnMonthView(int rootPaddingTop, int rootPaddingLeft, int popupHeight) {
        int[] returnValue = new int[3];
        int xOffset = mPopupLocation.right - mCalculatedPopupWidth + rootPaddingLeft;
        int yOffset = mPopupLocation.top + rootPaddingTop;
        // The popup goes below when its top would leave the parent and no above placement is
        // forced, or when below is forced. Unlike the year view, the chosen side is stored every
        // time, so later resizes stay on the same side.
        if((yOffset - popupHeight + rootPaddingTop < 0 && mPopupBottomOrTop != 2) || mPopupBottomOrTop == 1) {
            mPopupBottomOrTop = 1;
            yOffset += popupHeight + mPopupLocation.height() - rootPaddingTop * 2;
            mPopupWindow.setAnimationStyle(R.style.animation_popup_down);
        }else {
            mPopupBottomOrTop = 2;
            mPopupWindow.setAnimationStyle(R.style.animation_popup_up);
        }
        // If the popup would leave the left edge, it is shifted so its left edge meets the cell's
        // left edge.
        if(xOffset < 0)
            xOffset += mCalculatedPopupWidth - this.mPopupLocation.width() - rootPaddingLeft*2;
        // A cell at the left edge pins the popup to x 0, which makes getPopupBackground pick the
        // left-aligned background.
        if(this.mPopupLocation.left == 0) xOffset = 0;
        returnValue[0] = xOffset;
        returnValue[1] = yOffset;
        return returnValue;
    }

    /**
     * Keeps only items starting on the touched day, with birthdays first, each group in input
     * order. birthdayIndex marks the end of the birthdays and eventIndex the end of all items; a
     * birthday insert shifts the others, so eventIndex grows too. For example, [E1, B1, E2, B2]
     * gives [B1, B2, E1, E2]. A null or empty input gives an empty list.
     */
    private List getSuitableEvents(List events) {
        List returnValue;
        if((events != null) && (events.size() > 0)){
            returnValue = new ArrayList(events.size());
            int eventIndex = 0;
            int birthdayIndex = 0;
            for(Object object : events){
                BaseItem item = (BaseItem)object;
                if(item.getStartDay() == getTouchedJulianDay()){
                    if(item instanceof Birthday){
                        returnValue.add(birthdayIndex++, item);
                        eventIndex++;
                    }else
                        returnValue.add(eventIndex++, item);
                }
            }
        }else
            returnValue = new ArrayList();
        return returnValue;
    }

    /**
     * Only stores the data. The header shows it on the next setEventsList, which calls
     * drawWeather.
     */
    public void updateWeather(Weather currentWeather, Weather[] weather) {
        mCurrentWeather = currentWeather;
        mWeather = weather;
    }

    private boolean drawWeather() {
        // Weather exists only from today through today+7, eight slots, and needs both current and
        // forecast data.
        if(mTouchedJulianDay < mJulianToday || mTouchedJulianDay > mJulianToday+7 || mCurrentWeather == null || mWeather == null){
            mWeatherLayout.setVisibility(View.GONE);
            return false;
        }
        boolean isToday = (mTouchedJulianDay == mJulianToday);
        // For today, a current temperature is required; for later days, both minimum and maximum
        // are required.
        Weather weather = mWeather[mTouchedJulianDay-mJulianToday];
        if(weather != null && weather.getCondition() != null && (
                (isToday && weather.getTemp() != null) || (!isToday && weather.getMinTemp() != null && weather.getMaxTemp() != null))){
            mWeatherLayout.setVisibility(View.VISIBLE);
            if(isToday) {
                // Writes the current condition and converted temperature into today's object in
                // mWeather, so that object changes for every holder of the array.
                weather.setCondition(mCurrentWeather.getCondition());
                weather.setTemp(WeatherUtil.getTempFromWeatherTemp(mActivity, SettingsHelper.Weather.getLastLocationLatLong(mActivity), mCurrentWeather.getTemp()));
            }
            Drawable weatherIcon;
            // In the activity's screenshot mode a fixed clear-day icon is shown.
            if (mActivity.mScreenshotMode){
                weatherIcon = AppCompatResources.getDrawable(mActivity, R.drawable.ill_weather_clear_day);
            }else {
                weatherIcon = AppCompatResources.getDrawable(mActivity, WeatherUtil.getWeatherResource(weather.getCondition(), !isToday));
            }
            // Returns true only after both the icon and the text are set.
            if(weatherIcon != null) {
                String weatherTemp = null;
                Double minTemp = WeatherUtil.getTempFromWeatherTemp(mActivity, SettingsHelper.Weather.getLastLocationLatLong(mActivity), weather.getMinTemp());
                Double maxTemp = WeatherUtil.getTempFromWeatherTemp(mActivity, SettingsHelper.Weather.getLastLocationLatLong(mActivity), weather.getMaxTemp());
                if (minTemp != null && maxTemp != null) {
                    // The comparison with 0 also matches −0.0, which is replaced by 0d so that
                    // "%.0f" prints 0 and not -0.
                    if(minTemp == 0) minTemp = 0d;
                    if(maxTemp == 0) maxTemp = 0d;
                    weatherTemp = String.format(Locale.getDefault(), "%.0f° | %.0f°", minTemp, maxTemp);
                }

                mWeatherIcon.setImageDrawable(weatherIcon);
                mWeatherMinMax.setText(weatherTemp);
                return true;
            }
        }
        return false;
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public int getTouchedJulianDay() {
        return mTouchedJulianDay;
    }

    /**
     * Handlers set this to -1 when they leave the popup for another screen.
     */
    public void setTouchedJulianDay(int julianDay) {
        mTouchedJulianDay = julianDay;
    }

    public void setFilteredYearViewYOffset(int offset) {
        mYearViewYOffset = offset;
    }

    public void setYearViewXOffset(int offset) {
        mYearViewXOffset = offset;
    }

    public PopupAdapter getPopupAdapter() {
        return mPopupAdapter;
    }

    /**
     * Draws its text at mProportion times the surrounding text size, vertically centered on a
     * digit '0' of the normal text and kept inside the line box. The reported width is the scaled
     * width, while the font metrics stay those of the normal paint, so the line height does not
     * grow.
     */
    private static class CenteredRelativeSizeSpan extends ReplacementSpan {
        private final float mProportion;
        private final TextPaint mScaledPaint = new TextPaint();
        private final Rect mGlyphBounds = new Rect();
        private final Rect mDigitBounds = new Rect();

        CenteredRelativeSizeSpan(float proportion) {
            mProportion = proportion;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null) {
                // Copies the unscaled metrics into fm, so the enlarged glyph does not make the
                // line taller.
                paint.getFontMetricsInt(fm);
            }
            return Math.round(getScaledPaint(paint).measureText(text, start, end));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            TextPaint textPaint = getScaledPaint(paint);
            textPaint.getTextBounds(text.subSequence(start, end).toString(), 0, end - start, mGlyphBounds);
            paint.getTextBounds("0", 0, 1, mDigitBounds);
            // Aligns the glyph's center with the center of a '0' in the base paint. For example,
            // baseline 40, a '0' center of −7 and a glyph center of −10 give 40 − 7 + 10 = 43.
            float textY = y + mDigitBounds.exactCenterY() - mGlyphBounds.exactCenterY();
            // A glyph taller than the line is centered in it. Otherwise a glyph that pokes above
            // the top is moved down to the top, and one that pokes below the bottom is moved up to
            // the bottom.
            if (mGlyphBounds.height() >= bottom - top) {
                textY = (top + bottom) / 2f - mGlyphBounds.exactCenterY();
            } else if (mGlyphBounds.top + textY < top) {
                textY = top - mGlyphBounds.top;
            } else if (mGlyphBounds.bottom + textY > bottom) {
                textY = bottom - mGlyphBounds.bottom;
            }
            canvas.drawText(text, start, end, x, textY, textPaint);
        }

        /**
         * Reuses one TextPaint, copying every setting from paint and scaling the size, so each
         * call overwrites the previous result.
         */
        private TextPaint getScaledPaint(Paint paint) {
            mScaledPaint.set(paint);
            mScaledPaint.setTextSize(paint.getTextSize() * mProportion);
            return mScaledPaint;
        }
    }

    /**
     * Expandable adapter whose groups are the day's items after filtering and subtask removal, and
     * whose children are a task's sorted subtasks. Groups and children share one layout and
     * getView, with childPosition -1 meaning a group. setEventsList must run before rows are
     * requested, because it creates mTimes, mTitles and mSubtaskList.
     */
    public class PopupAdapter extends BaseExpandableListAdapter
    {
        /**
         * Set by setEventsList when any group is a task with subtasks. Only rows inflated while it
         * is true get the extra start margin.
         */
        private boolean mIncludesTaskWithSubTasks;
        /**
         * Widest time text, in pixels, across groups and their subtasks. Every row's time column
         * is set to this plus the padding, so titles line up.
         */
        private int mTimeViewWidth;
        private List mEventsList = new ArrayList();
        /**
         * Filtered list taken before duplicate subtasks are removed. expandCollapseItem rebuilds
         * from it, so subtasks removed while the parent was expanded return when it collapses.
         */
        private List mCompleteEventsList;
        /**
         * Indexed like mEventsList. Group rows read their time and title from these arrays; child
         * rows compute theirs during binding.
         */
        private String[] mTimes;
        private String[] mTitles;
        /**
         * Maps a parent task id to its sorted subtask list. Only tasks flagged with subtasks are
         * entered.
         */
        private HashMap mSubtaskList;
        private final float mTextSize;
        /**
         * Reads the static mRes while the adapter is being constructed, which init makes possible
         * by assigning mRes first.
         */
        private final float mTimeViewPadding = mRes.getDimension(R.dimen.day_popup_time_view_padding);
        /**
         * The paint of an off-screen TextView with the row font and size, used to measure time
         * strings the way the rows will draw them.
         */
        private final Paint mTimeViewPaint;
        private final int mColorPopupHeadline;
        private final int mColorPopupEventTime;
        private final int mColorDisabledEventTasks;
        private final Drawable mDrawableTaskPostpone;
        private final Drawable mDrawableTaskPostponeRed;
        private final Drawable mDrawableMap;
        private final Drawable mDrawableEmail;
        private final Drawable mDrawablePhone;
        private final Drawable mDrawableWebsite;
        private final Drawable mDrawableEventCancel;
        private final Drawable mDrawableEventUncancel;
        private final Drawable mDrawableEventReschedule;
        private final Drawable mDrawableEventRescheduleDisabled;
        private final Drawable mDrawableItemCopy;
        private final Drawable mDrawableItemDelete;

        /**
         * Builds the measuring paint, resolves theme colors and tints every action icon once, so
         * getView does not have to tint icons for each row.
         */
        public PopupAdapter() {
            TextView dummy = new TextView(mActivity);
            Typeface typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
            mTextSize = (Settings.UiFontsize.getFontMonthPopup(mActivity) / 100f) * mRes.getDimension(R.dimen.day_popup_event_title_text_size);
            dummy.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            dummy.setTypeface(typeface);
            mTimeViewPaint = dummy.getPaint();
            TypedValue typedValue = new TypedValue();
            int colorAccent = ContextCompat.getColor(mActivity, R.color.brand_red);
            mActivity.getTheme().resolveAttribute(R.attr.day_popup_headline_text, typedValue, true);
            mColorPopupHeadline = ContextCompat.getColor(mActivity, typedValue.resourceId);
            mActivity.getTheme().resolveAttribute(R.attr.day_popup_event_time, typedValue, true);
            mColorPopupEventTime = ContextCompat.getColor(mActivity, typedValue.resourceId);
            mActivity.getTheme().resolveAttribute(R.attr.disabled_events_tasks, typedValue, true);
            mColorDisabledEventTasks = ContextCompat.getColor(mActivity, typedValue.resourceId);
            mDrawableTaskPostpone = Util.colorizeDrawable(AppCompatResources.getDrawable(mActivity, mRightToLeftLayout ? R.drawable.ic_postpone_rtl_24dp : R.drawable.ic_postpone_24dp), mIconColor);
            // The accent-tinted postpone icon marks overdue tasks in getView.
            mDrawableTaskPostponeRed = Util.colorizeDrawable(AppCompatResources.getDrawable(mActivity, mRightToLeftLayout ? R.drawable.ic_postpone_rtl_24dp : R.drawable.ic_postpone_24dp), colorAccent);
            mDrawableMap = Util.colorizeDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.ic_map_24dp), mIconColor);
            mDrawableEmail = Util.colorizeDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.ic_mail_24dp), mIconColor);
            mDrawablePhone = Util.colorizeDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.ic_local_phone_24dp), mIconColor);
            mDrawableWebsite = Util.colorizeDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.ic_language_24dp), mIconColor);
            mDrawableEventCancel = Util.colorizeDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.ic_cancel_18dp), mIconColor);
            mDrawableEventUncancel = Util.colorizeDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.ic_play_circle_outline_18dp), mIconColor);
            mDrawableEventReschedule = Util.colorizeDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.ic_schedule_18dp), mIconColor);
            mDrawableEventRescheduleDisabled = Util.colorizeDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.ic_schedule_18dp), mColorDisabledEventTasks);
            mDrawableItemCopy = Util.colorizeDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.ic_content_copy_18dp), mIconColor);
            mDrawableItemDelete = Util.colorizeDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.ic_delete_18dp), mIconColor);
        }
        @Override
        public int getGroupCount() {
            return mEventsList != null ? mEventsList.size() : 0;
        }
        @Override
        public int getChildrenCount(int groupPosition) {
            int returnValue = 0;
            // Only tasks flagged with subtasks that have an entry in mSubtaskList report children;
            // every other item reports 0.
            BaseItem item = (BaseItem)mEventsList.get(groupPosition);
            if(item instanceof Task && ((Task) item).isHasSubTasks()){
                List subtasks = (List)mSubtaskList.get(item.getId());
                if(subtasks != null)
                    returnValue = subtasks.size();
            }
            return returnValue;
        }
        @Override
        public Object getGroup(int groupPosition) {
            return mEventsList == null ? null : mEventsList.get(groupPosition);
        }
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Object returnValue = null;
            BaseItem item = (BaseItem)mEventsList.get(groupPosition);
            if(item instanceof Task && ((Task) item).isHasSubTasks()){
                List subtasks = (List)mSubtaskList.get(item.getId());
                // An out-of-range child or a missing subtask list yields null.
                if(subtasks != null && subtasks.size() > childPosition)
                    returnValue = subtasks.get(childPosition);
            }
            return returnValue;
        }
        @Override
        public long getGroupId(int groupPosition) {
            // Group ids are multiples of 10000 and child ids add the child index, for example
            // group 3, child 5 gives 30005. hasStableIds is false, so these ids are not trusted
            // across data changes.
            return groupPosition * 10000L;
        }
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return (groupPosition * 10000L) + childPosition;
        }
        @Override
        public boolean hasStableIds() {
            return false;
        }
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            return getView(groupPosition, -1, convertView, parent);
        }
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return getView(groupPosition, childPosition, convertView, parent);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Binds one row for a group (childPosition -1) or a subtask. A reused view supplies its
         * ViewHolder from the tag. Every visibility, image and listener is set again on each call,
         * because a recycled row still holds the previous item's state.
         */
        public View getView(int groupPosition, int childPosition, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.popup_row_layout, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.layout = (LinearLayout)view.findViewById(R.id.popup_layout);
                viewHolder.eventEmoticon = (ImageView)view.findViewById(R.id.popup_row_event_emoticon);
                viewHolder.rowEventColor = (ImageView)view.findViewById(R.id.popup_row_calendar_color);
                viewHolder.rowSubTaskColor = (ImageView)view.findViewById(R.id.popup_row_subtask_color);
                viewHolder.rowEventTime = (TextView)view.findViewById(R.id.popup_row_event_time);
                viewHolder.rowEventTitle = (TextView)view.findViewById(R.id.popup_row_event_title);
                viewHolder.taskCheckbox = (TaskCheckbox)view.findViewById(R.id.popup_row_event_checkbox);
                viewHolder.taskPostpone = (ImageButton)view.findViewById(R.id.popup_row_event_postpone_task);
                viewHolder.eventCancel = (ImageButton)view.findViewById(R.id.popup_row_event_cancel);
                viewHolder.eventReschedule = (ImageButton)view.findViewById(R.id.popup_row_event_reschedule);
                viewHolder.itemCopy = (ImageButton)view.findViewById(R.id.popup_row_item_copy);
                viewHolder.itemDelete = (ImageButton)view.findViewById(R.id.popup_row_item_delete);
                viewHolder.expandCollapse = (ImageButton)view.findViewById(R.id.popup_row_expand_collapse);
                Util.setTooltipText(viewHolder.taskPostpone, mActivity.getString(R.string.postpone_task));
                Util.setTooltipText(viewHolder.eventCancel, mActivity.getString(R.string.cancel_event));
                Util.setTooltipText(viewHolder.eventReschedule, mActivity.getString(R.string.reschedule_event));
                Util.setTooltipText(viewHolder.itemCopy, mActivity.getString(R.string.copy_event));
                Util.setTooltipText(viewHolder.itemDelete, mActivity.getString(R.string.delete));
                viewHolder.icon = (ImageView)view.findViewById(R.id.popup_row_icon);
                viewHolder.badge = (ExtendedQuickContactBadge)view.findViewById(R.id.popup_row_badge);
                viewHolder.gap = view.findViewById(R.id.popup_row_gap);
                viewHolder.mapIcon = (ImageButton)view.findViewById(R.id.popup_row_event_map);
                viewHolder.emailIcon = (ImageButton)view.findViewById(R.id.popup_row_event_email);
                viewHolder.phoneIcon = (ImageButton)view.findViewById(R.id.popup_row_event_phone);
                viewHolder.websiteIcon = (ImageButton)view.findViewById(R.id.popup_row_event_website);
                viewHolder.mapIcon.setImageDrawable(mDrawableMap);
                viewHolder.emailIcon.setImageDrawable(mDrawableEmail);
                viewHolder.phoneIcon.setImageDrawable(mDrawablePhone);
                viewHolder.websiteIcon.setImageDrawable(mDrawableWebsite);
                viewHolder.contactBadge = (ExtendedQuickContactBadge)view.findViewById(R.id.popup_row_event_badge);
                viewHolder.contactBadgeLayout = (LinearLayout)view.findViewById(R.id.popup_row_event_badge_layout);

                // A minimum height applies only when the font percentage differs from 100.
                if (Settings.UiFontsize.getFontMonthPopup(mActivity) != 100)
                    viewHolder.layout.setMinimumHeight(mMinimumRowHeight);
                if(mRightToLeftLayout) viewHolder.rowEventTitle.setTextDirection(View.TEXT_DIRECTION_RTL);
                // Applied only at inflation, so the margin depends on the list that was current
                // when the view was created.
                if(mIncludesTaskWithSubTasks) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)viewHolder.rowEventTime.getLayoutParams();
                    layoutParams.setMarginStart(mLinkedContactTouchAddition);
                    layoutParams = (LinearLayout.LayoutParams)viewHolder.badge.getLayoutParams();
                    layoutParams.setMarginStart(mLinkedContactTouchAddition);
                }
                view.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder)view.getTag();

            int finalGroupPosition = groupPosition;
            int finalChildPosition = childPosition;
            // Row clicks use the positions captured for this binding and route to the private
            // five-argument handlers, which ignore the parent and id arguments.
            view.setOnClickListener(clickedView -> onItemClick((AdapterView) clickedView.getParent(), clickedView, finalGroupPosition, finalChildPosition, clickedView.getId()));
            view.setOnLongClickListener(clickedView -> onItemLongClick((AdapterView) clickedView.getParent(), clickedView, finalGroupPosition, finalChildPosition, clickedView.getId()));

            // Title setting 2 allows unlimited lines, 1 allows two lines, and any other value
            // keeps the layout's default.
            if (Settings.Month.getMonthTitleInPopup(mActivity) == 2)
                viewHolder.rowEventTitle.setSingleLine(false);
            else if (Settings.Month.getMonthTitleInPopup(mActivity) == 1) {
                viewHolder.rowEventTitle.setSingleLine(false);
                viewHolder.rowEventTitle.setMaxLines(2);
            }
            viewHolder.taskCheckbox.setPlainColor(mIconColor);
            // The old listener is removed before setChecked, so binding does not fire the previous
            // item's handler.
            viewHolder.taskCheckbox.setOnCheckedChangeListener(null);

            // A stale position returns the row without binding an item.
            if(groupPosition >= mEventsList.size())
                return view;
            BaseItem item = (BaseItem)((childPosition == -1) ? getGroup(groupPosition) : getChild(groupPosition, childPosition));

            // Completed tasks and cancelled events are struck through and drawn in the disabled
            // color, or in gray tones on a custom background. Other rows drop the strike and use
            // the item's color, the contrast color or the headline color, in that order of
            // preference.
            if (((item instanceof Task && ((Task) item).isStatus()))) {
                viewHolder.rowEventTitle.setPaintFlags(viewHolder.rowEventTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                if(hasCustomColor){
                    viewHolder.rowEventTitle.setTextColor(ThemeUtil.computeTextColorOnColoredBgIsWhite(ThemeUtil.getMonthPopupColor(mActivity, Settings.Themecolor.getTheme(mActivity))) ? Color.GRAY : Color.DKGRAY);
                }else {
                    viewHolder.rowEventTitle.setTextColor(mColorDisabledEventTasks);
                }
            } else if ((item instanceof Event && ((Event) item).getEventCancelled())) {
                viewHolder.rowEventTitle.setPaintFlags(viewHolder.rowEventTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                if(hasCustomColor){
                    viewHolder.rowEventTitle.setTextColor(ThemeUtil.computeTextColorOnColoredBgIsWhite(ThemeUtil.getMonthPopupColor(mActivity, Settings.Themecolor.getTheme(mActivity))) ? Color.GRAY : Color.DKGRAY);
                }else {
                    viewHolder.rowEventTitle.setTextColor(mColorDisabledEventTasks);
                }
            } else {
                viewHolder.rowEventTitle.setPaintFlags(viewHolder.rowEventTitle.getPaintFlags() & ~(Paint.STRIKE_THRU_TEXT_FLAG));
                if (mColorizeTitle) {
                    viewHolder.rowEventTitle.setTextColor(item.getTextColorOnBlankBg());
                } else if(hasCustomColor) {
                    viewHolder.rowEventTitle.setTextColor(ThemeUtil.computeTextColorOnColoredBgIsWhite(ThemeUtil.getMonthPopupColor(mActivity, Settings.Themecolor.getTheme(mActivity))) ? Color.WHITE : Color.BLACK);
                }else {
                    viewHolder.rowEventTitle.setTextColor(mColorPopupHeadline);
                }
            }

            viewHolder.rowEventTime.setText((childPosition == -1) ? mTimes[groupPosition] : getFullEventTime(item));
            // Every row gets the same time width, the widest measured time plus padding, so titles
            // start at the same x.
            int correctTimeWidth = mTimeViewWidth+(int)mTimeViewPadding;
            viewHolder.rowEventTime.setWidth(correctTimeWidth);
            if(hasCustomColor){
                viewHolder.rowEventTime.setTextColor(ThemeUtil.computeTextColorOnColoredBgIsWhite(ThemeUtil.getMonthPopupColor(mActivity, Settings.Themecolor.getTheme(mActivity))) ? Color.WHITE : Color.BLACK);
            }
            viewHolder.rowEventTitle.setText((childPosition == -1) ? mTitles[groupPosition] : item.getTitle());
            if(mRoundify) viewHolder.rowEventColor.setImageDrawable(Util.colorizeDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.rounded_drawable_bg), item.getColor()));
            else viewHolder.rowEventColor.setBackgroundColor(item.getColor());
            // Reset here and shown again below only for tasks with subtasks and for extra
            // subtasks.
            viewHolder.expandCollapse.setVisibility(View.GONE);
            viewHolder.rowSubTaskColor.setVisibility(View.GONE);
            if (item instanceof Task) {
                viewHolder.badge.setVisibility(View.GONE);
                viewHolder.gap.setVisibility(View.GONE);
                viewHolder.icon.setVisibility(View.GONE);
                viewHolder.taskCheckbox.setChecked(((Task) item).isStatus());
                viewHolder.taskCheckbox.setPriority(((Task) item).getPriority());
                viewHolder.taskCheckbox.setVisibility(View.VISIBLE);
                // The existing comments cover removal; the item leaves mEventsList before
                // setEventsList filters and measures it again, and the resize follows on the side
                // this popup was shown in.
                viewHolder.taskCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    ((Task)item).saveStatus(mActivity, isChecked);
                    // If task is completed and we should not show them or because task is overdue and we should not show them (show them only in today view). Remove it immediately from list
                    if( (Settings.Ui.getTasksHideCompleted(mActivity) && isChecked) ||
                            (Settings.Ui.getTasksShowOverdueToday(mActivity) && mTouchedJulianDay <= mJulianToday)) {
                        // Remove item from list so we see the change directly
                        mEventsList.remove(item);
                        // Redraw list
                        mPopupAdapter.setEventsList(mEventsList);
                        // New list could be empty and need a new height
                        if (!mShownInYearView)
                            updatePopupWindowMonthView();
                        else
                            updatePopupWindowYearView();
                    }
                });

                // The postpone button is considered for unfinished tasks when enabled, if the task
                // ended before construction time, ends on or before today, or was moved to today.
                if (Settings.Month.getMonthShowPostponeIconInPopup(mActivity) && !((Task)item).isStatus() && ((item.getDtend() > 0 && item.getDtend() < mTodayInMillis) || item.getEndDay() <= mJulianToday || ((Task)item).isMovedToToday())) {
                    // A task counts as moved only when it was moved to today and its begin time
                    // differs from the one saved before the move.
                    boolean isMoved = (((Task)item).isMovedToToday() && ((Task)item).getBeginBeforeMoveToToday() != item.getBegin());
                    // Hidden when the postpone time is 0 for a task due today that was not moved,
                    // or when the item cannot be modified.
                    if((Settings.Tasks.getTasksPostponeTime(mActivity) == 0 && item.getEndDay() == mJulianToday && !isMoved) || !item.isCanModify()) {
                        viewHolder.taskPostpone.setVisibility(View.GONE);
                    }else {
                        viewHolder.taskPostpone.setVisibility(View.VISIBLE);
                        // The plain icon marks a task that ends today or later, was not moved, and
                        // either has not passed its end time or is all-day. Every other case gets
                        // the accent icon.
                        if (item.getEndDay() >= mJulianToday && !isMoved && (item.getDtend() >= mTodayInMillis || item.isAllDay()))
                            viewHolder.taskPostpone.setImageDrawable(mDrawableTaskPostpone);
                        else
                            viewHolder.taskPostpone.setImageDrawable(mDrawableTaskPostponeRed);
                        viewHolder.taskPostpone.setOnClickListener(clickedView -> {
                            // A moved-to-today task with postpone time 0 stays in the list; any
                            // other postponed task is removed before the resize.
                            boolean skip = ((Task)item).isMovedToToday() && Settings.Tasks.getTasksPostponeTime(mActivity) == 0;
                            Util.postponeTask(mActivity, item, Settings.Tasks.getTasksPostponeTime(mActivity), false);
                            if (!skip) {
                                mEventsList.remove(item);
                                mPopupAdapter.setEventsList(mEventsList);
                            }
                            if (!mShownInYearView)
                                updatePopupWindowMonthView();
                            else
                                updatePopupWindowYearView();
                        });
                    }
                } else {
                    viewHolder.taskPostpone.setVisibility(View.GONE);
                }
                // Extra subtasks replace the calendar color bar with the subtask color bar.
                if(((Task)item).isExtraSubtask()) {
                    viewHolder.rowEventColor.setVisibility(View.GONE);
                    viewHolder.rowSubTaskColor.setVisibility(View.VISIBLE);
                    if(mRoundify) viewHolder.rowSubTaskColor.setImageDrawable(Util.colorizeDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.rounded_drawable_bg), item.getColor()));
                    else viewHolder.rowSubTaskColor.setBackgroundColor(item.getColor());
                } else
                    viewHolder.rowEventColor.setVisibility(View.VISIBLE);
                viewHolder.rowEventTime.setVisibility(View.VISIBLE);
                if(((Task)item).isHasSubTasks()) {
                    // The list's expansion state is synced with the task's stored flag without
                    // saving. The expand button then takes the place of the color bar and is
                    // tinted with the item color.
                    boolean isExpanded = ((Task)item).isSubTasksExpanded();
                    if(isExpanded && !mListView.isGroupExpanded(groupPosition))
                        expandCollapseItem(groupPosition, (Task)item, true, false);
                    else if(!isExpanded && mListView.isGroupExpanded(groupPosition))
                        expandCollapseItem(groupPosition, (Task)item, false, false);
                    viewHolder.expandCollapse.setVisibility(View.VISIBLE);
                    viewHolder.rowEventColor.setVisibility(View.GONE);
                    Drawable expandIcon = AppCompatResources.getDrawable(mActivity, isExpanded ? R.drawable.ic_expand_less_filled_24dp : R.drawable.ic_expand_more_filled_24dp);
                    if(expandIcon != null) {
                        Drawable drawable = Util.colorizeDrawable(expandIcon, item.getColor());
                        viewHolder.expandCollapse.setImageDrawable(drawable);
                        Util.setTooltipText(viewHolder.expandCollapse, mActivity.getString(isExpanded ? R.string.hide_subtasks : R.string.show_subtasks));
                    }
                    // The hit area of the expand button reaches to the row's left edge and grows
                    // by the touch addition vertically and twice to the right. A view holds one
                    // TouchDelegate, so the linked-contact delegate set later in this method
                    // replaces this one when both apply.
                    Rect bounds = new Rect();
                    viewHolder.expandCollapse.getHitRect(bounds);
                    bounds.set(0, (bounds.top-mLinkedContactTouchAddition), (bounds.right+(mLinkedContactTouchAddition*2)), (bounds.bottom+mLinkedContactTouchAddition));
                    view.setTouchDelegate(new TouchDelegate(bounds, viewHolder.expandCollapse));
                    // Toggles the stored flag and saves it, unlike the sync calls above.
                    viewHolder.expandCollapse.setOnClickListener(clickedView -> expandCollapseItem(groupPosition, (Task)item, !((Task)item).isSubTasksExpanded(), true));
                }
            } else if (item instanceof Birthday) {
                // Birthdays hide the time and show a gap whose minimum width is the time column
                // width minus the badge or cake icon width, so titles line up with timed rows.
                viewHolder.gap.setVisibility(View.VISIBLE);
                viewHolder.rowEventColor.setVisibility(View.VISIBLE);
                viewHolder.rowEventTime.setVisibility(View.GONE);
                viewHolder.taskPostpone.setVisibility(View.GONE);
                viewHolder.taskCheckbox.setVisibility(View.GONE);
                if(Settings.Ui.getBirthdaysShowBadges(mActivity)) {
                    viewHolder.icon.setVisibility(View.GONE);
                    viewHolder.badge.setVisibility(View.VISIBLE);
                    BirthdayUtil.fillContactBadge(mActivity, viewHolder.badge, (Birthday)item, mContactPermissionGranted, 0, false);
                    viewHolder.gap.setMinimumWidth(correctTimeWidth-mRes.getDimensionPixelOffset(R.dimen.day_popup_calendar_color_height));
                } else {
                    viewHolder.icon.setVisibility(View.VISIBLE);
                    viewHolder.badge.setVisibility(View.GONE);
                    Drawable drawable = AppCompatResources.getDrawable(mActivity, R.drawable.ic_cake_18dp);
                    if(drawable != null) {
                        Drawable colorizeDrawable = Util.colorizeDrawable(drawable, mColorPopupEventTime);
                        viewHolder.icon.setImageDrawable(colorizeDrawable);
                        viewHolder.gap.setMinimumWidth(correctTimeWidth-drawable.getIntrinsicWidth());
                    }
                }
            } else {
                // Plain events show the color bar and time, and hide all birthday and task
                // controls.
                viewHolder.icon.setVisibility(View.GONE);
                viewHolder.badge.setVisibility(View.GONE);
                viewHolder.gap.setVisibility(View.GONE);
                viewHolder.taskPostpone.setVisibility(View.GONE);
                viewHolder.taskCheckbox.setVisibility(View.GONE);
                viewHolder.rowEventColor.setVisibility(View.VISIBLE);
                viewHolder.rowEventTime.setVisibility(View.VISIBLE);
            }

            // Show location action icon
            if(Settings.Month.getMonthShowMapIconInPopup(mActivity) && !TextUtils.isEmpty(item.getLocation())) {
                // The location is parsed into a map from action to values, and only the best
                // matching action's button is shown. Each click handler reads this captured map:
                // one value opens directly, and several open a picker dialog.
                HashMap locationMap = PatternParseUtil.getActionsFromLocationString(item.getLocation(), mUserCountry);
                LocationAction action = PatternParseUtil.getMatchingLocationAction(locationMap);
                switch (action) {
                    case MAP:
                        viewHolder.mapIcon.setVisibility(View.VISIBLE);
                        viewHolder.emailIcon.setVisibility(View.GONE);
                        viewHolder.phoneIcon.setVisibility(View.GONE);
                        viewHolder.websiteIcon.setVisibility(View.GONE);
                        break;
                    case EMAIL:
                        viewHolder.mapIcon.setVisibility(View.GONE);
                        viewHolder.emailIcon.setVisibility(View.VISIBLE);
                        viewHolder.phoneIcon.setVisibility(View.GONE);
                        viewHolder.websiteIcon.setVisibility(View.GONE);
                        break;
                    case PHONE:
                        viewHolder.mapIcon.setVisibility(View.GONE);
                        viewHolder.emailIcon.setVisibility(View.GONE);
                        viewHolder.phoneIcon.setVisibility(View.VISIBLE);
                        viewHolder.websiteIcon.setVisibility(View.GONE);
                        break;
                    case WEBSITE:
                        viewHolder.mapIcon.setVisibility(View.GONE);
                        viewHolder.emailIcon.setVisibility(View.GONE);
                        viewHolder.phoneIcon.setVisibility(View.GONE);
                        viewHolder.websiteIcon.setVisibility(View.VISIBLE);
                        break;
                }

                viewHolder.mapIcon.setOnClickListener(clickedView -> {
                    String[] addresses = (String[]) locationMap.get(LocationAction.MAP);
                    if (addresses != null) {
                        Intent intent = IntentUtil.getIntentMaps(addresses[0]);
                        try {
                            // A missing maps app is logged and reported with a toast.
                            mActivity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            LogUtil.logException(e);
                            Toast.makeText(mActivity, mRes.getString(R.string.install_map_application_hint), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                viewHolder.emailIcon.setOnClickListener(clickedView -> {
                    String[] emails = (String[]) locationMap.get(LocationAction.EMAIL);
                    if (emails != null) {
                        if (emails.length == 1) {
                            Intent intent = IntentUtil.getIntentEmail(emails[0]);
                            // Mail goes through a chooser titled with the email string.
                            mActivity.startActivity(Intent.createChooser(intent, mActivity.getString(R.string.email)));
                        } else {
                            Bundle extras = ListPickerDialogFragment.createBundle(mActivity.getString(R.string.send_email), emails);
                            DialogActivity.open(mActivity, 5001, ListPickerDialogFragment.class, extras);
                        }
                    }
                });

                viewHolder.phoneIcon.setOnClickListener(clickedView -> {
                    String[] numbers = (String[]) locationMap.get(LocationAction.PHONE);
                    if (numbers != null) {
                        if (numbers.length == 1) {
                            ConferenceUtil.dialNumber(numbers[0], mActivity);
                        } else {
                            Bundle extras = ListPickerDialogFragment.createBundle(mActivity.getString(R.string.dial_number), numbers);
                            DialogActivity.open(mActivity, 5002, ListPickerDialogFragment.class, extras);
                        }
                    }
                });

                viewHolder.websiteIcon.setOnClickListener(clickedView -> {
                    String[] websites = (String[]) locationMap.get(LocationAction.WEBSITE);
                    if (websites != null) {
                        if (websites.length == 1) {
                            Intent intent = IntentUtil.getIntentWebsite(websites[0]);
                            mActivity.startActivity(intent);
                        } else {
                            Bundle extras = ListPickerDialogFragment.createBundle(mActivity.getString(R.string.open_website), websites);
                            DialogActivity.open(mActivity, 5003, ListPickerDialogFragment.class, extras);
                        }
                    }
                });

            } else {
                viewHolder.mapIcon.setVisibility(View.GONE);
                viewHolder.emailIcon.setVisibility(View.GONE);
                viewHolder.phoneIcon.setVisibility(View.GONE);
                viewHolder.websiteIcon.setVisibility(View.GONE);
            }

            // Show linked contact
            if(!mPrefShowLinkedContact || (item instanceof Birthday) || item.getLinkedContact() == null) {
                // Birthdays are skipped because they show their own badge.
                viewHolder.contactBadgeLayout.setVisibility(View.GONE);
            }else{
                viewHolder.contactBadgeLayout.setVisibility(View.VISIBLE);
                Rect bounds = new Rect();
                viewHolder.contactBadgeLayout.getHitRect(bounds);
                bounds.set((bounds.left-mLinkedContactTouchAddition), 0, (bounds.right+mLinkedContactTouchAddition), (bounds.bottom+mLinkedContactTouchAddition));
                view.setTouchDelegate(new TouchDelegate(bounds, viewHolder.contactBadgeLayout));
                // The badge is filled only once the background task has stored a holder for this
                // contact id. Until then the row is bound without it, and the task's
                // notifyDataSetChanged rebinds it later.
                PopupLinkedContactUtil.LinkedContactUriHolder uriHolder = (PopupLinkedContactUtil.LinkedContactUriHolder)mLinkedContactUriHolders.get(item.getLinkedContact().getContactId());
                if(uriHolder != null)
                    PopupLinkedContactUtil.fillPopupContactBadge(mActivity, viewHolder.contactBadge, item, uriHolder);
            }

            // Text sizes are applied on every bind, so recycled rows always use the popup font
            // percentage.
            viewHolder.rowEventTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            viewHolder.rowEventTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            String emoticon = null;
            boolean isEvent = (item instanceof Event);
            boolean isTask = (item instanceof Task);
            if(isEvent)
                emoticon = ((Event)item).getEmoticon();
            else if(isTask)
                emoticon = ((Task)item).getEmoticon();

            // Emoticons appear only for events and tasks that have one, and only when emoticons
            // are enabled for this view.
            if(!mDrawEmoticon || (!isEvent && !isTask) || emoticon == null)
                viewHolder.eventEmoticon.setVisibility(View.GONE);
            else{
                viewHolder.eventEmoticon.setVisibility(View.VISIBLE);
                // When loading from storage, the drawable is shown through its bitmap, and the
                // view is hidden if there is no drawable or no bitmap.
                if(SettingsHelper.Setup.getEmoticonsLoadFromStorage(mActivity)){
                    Drawable drawable = EmoticonsUtil.getEmoticon(mActivity, emoticon);
                    if(drawable != null) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                        if(bitmapDrawable.getBitmap() != null)
                            viewHolder.eventEmoticon.setImageBitmap(bitmapDrawable.getBitmap());
                        else
                            viewHolder.eventEmoticon.setVisibility(View.GONE);
                    }else{
                        viewHolder.eventEmoticon.setVisibility(View.GONE);
                    }
                }else{
                    Drawable drawable = EmoticonsUtil.getEmoticon(mActivity, emoticon);
                    if(drawable != null)
                        viewHolder.eventEmoticon.setImageDrawable(drawable);
                }
            }

            // Advanced actions apply only to modifiable items other than birthdays. They show
            // cancel (events only), reschedule, copy and delete, and hide the contact badge,
            // location buttons and postpone, so the action buttons take that space.
            if(mActivity.getPopupShowAdvancedActions() && item.isCanModify() && !(item instanceof Birthday)){
                if (item instanceof Event) {
                    viewHolder.eventCancel.setImageDrawable(mDrawableEventCancel);
                    viewHolder.eventCancel.setVisibility(View.VISIBLE);
                    if(((Event) item).getEventCancelled()) {
                        viewHolder.eventCancel.setTooltipText(mActivity.getString(R.string.uncancel_event));
                        viewHolder.eventCancel.setImageDrawable(mDrawableEventUncancel);
                    }else {
                        viewHolder.eventCancel.setTooltipText(mActivity.getString(R.string.cancel_event));
                        viewHolder.eventCancel.setImageDrawable(mDrawableEventCancel);
                    }

                    viewHolder.eventCancel.setOnClickListener(v -> {
                        // The first cancel shows a one-time hint dialog whose OK goes to the
                        // activity's cancelEventHint. The shown flag is saved before the dialog
                        // opens. Uncancelling always skips the hint.
                        if(!SettingsHelper.Setup.getCancelEventHintShown(mActivity) && !((Event) item).getEventCancelled()) {
                            SettingsHelper.Setup.setCancelEventHintShown(mActivity, true);
                            Bundle extras = new Bundle();
                            extras.putParcelable("dialog.extra.bundle.item", item);
                            MessageDialogFragment.showDialog(mActivity, null,
                                    "TAG:message.dialog.fragment.popup.cancel.event.hint", R.string.cancel,
                                    R.string.ok, mActivity::cancelEventHint, null,
                                    mActivity.getString(R.string.cancel_event),
                                    mActivity.getString(R.string.cancel_event_hint), extras, false, false);
                        }else
                            mActivity.cancelOrUncancelEvent(item);
                    });
                }else
                    viewHolder.eventCancel.setVisibility(View.GONE);
                // Recurring events outside the "LOCAL" account type that have no sync id get the
                // disabled reschedule icon; tapping it shows a toast instead of moving.
                if(isEvent && item.getRrule() != null && item.getRrule().length() > 0 && !item.getAccountType().equals("LOCAL") && ((Event) item).getSyncId() == null)
                    viewHolder.eventReschedule.setImageDrawable(mDrawableEventRescheduleDisabled);
                else
                    viewHolder.eventReschedule.setImageDrawable(mDrawableEventReschedule);
                // Tasks for which isMsSyncTask is true and that have a parent task id keep the
                // button's space but hide it.
                viewHolder.eventReschedule.setVisibility((item instanceof Task && item.isMsSyncTask() && ((Task) item).getParentTaskId() != null) ? View.INVISIBLE : View.VISIBLE);
                viewHolder.eventReschedule.setOnClickListener(v -> {
                    if (item instanceof Event && item.getRrule() != null && item.getRrule().length() > 0 && !item.getAccountType().equals("LOCAL") && ((Event) item).getSyncId() == null) {
                        Toast.makeText(mActivity, mRes.getString(R.string.series_must_be_synced), Toast.LENGTH_LONG).show();
                    } else {
                        // True for timed items shorter than 86400000 ms, one day. For example, a
                        // 2-hour event gives true, while an all-day item or a 30-hour timed event
                        // gives false.
                        boolean isSingleAllDay = !item.isAllDay() && (item.getEnd() - item.getBegin()) < 86400000L;
                        // A task with subtasks is moved together with them through
                        // getItemWithSubTasks.
                        if(item instanceof Task && ((Task) item).isHasSubTasks())
                            mActivity.moveEventsTo(EventUtil.getItemWithSubTasks((Task) item, false, mActivity), isSingleAllDay, true);
                        else
                            mActivity.moveEventsTo(new BaseItem[]{item}, isSingleAllDay, false);
                    }
                });
                viewHolder.itemCopy.setImageDrawable(mDrawableItemCopy);
                viewHolder.itemCopy.setVisibility(View.VISIBLE);
                viewHolder.itemCopy.setOnClickListener(v -> {
                    boolean isSingleAllDay = !item.isAllDay() && (item.getEnd()-item.getBegin()) < 86400000;
                    if(item instanceof Task && ((Task)item).isHasSubTasks())
                        mActivity.copyEvents(EventUtil.getItemWithSubTasks((Task)item, true, mActivity), true, isSingleAllDay);
                    else
                        mActivity.copyEvents(new BaseItem[]{item}, true, isSingleAllDay);
                });
                viewHolder.itemDelete.setImageDrawable(mDrawableItemDelete);
                viewHolder.itemDelete.setVisibility(View.VISIBLE);
                // Passes 1 as the second argument for events with a recurrence rule and 0
                // otherwise, and as the third whether the event has a sync id.
                viewHolder.itemDelete.setOnClickListener(v -> mActivity.deleteEvents(new BaseItem[]{item}, (item instanceof Event) ? (item.getRrule() != null ? 1 : 0) : 0, (item instanceof Event) && ((Event) item).getSyncId() != null));
                viewHolder.contactBadgeLayout.setVisibility(View.GONE);
                viewHolder.mapIcon.setVisibility(View.GONE);
                viewHolder.emailIcon.setVisibility(View.GONE);
                viewHolder.phoneIcon.setVisibility(View.GONE);
                viewHolder.websiteIcon.setVisibility(View.GONE);
                viewHolder.taskPostpone.setVisibility(View.GONE);
            }else{
                viewHolder.eventCancel.setVisibility(View.GONE);
                viewHolder.eventReschedule.setVisibility(View.GONE);
                viewHolder.itemCopy.setVisibility(View.GONE);
                viewHolder.itemDelete.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Caches the row's child views, so rebinding a recycled row needs no findViewById calls.
         */
        private class ViewHolder {
            private ImageView eventEmoticon;
            private ImageView rowEventColor;
            private ImageView rowSubTaskColor;
            private TextView rowEventTime;
            private TextView rowEventTitle;
            private TaskCheckbox taskCheckbox;
            private ImageButton taskPostpone;
            private ImageButton eventCancel;
            private ImageButton eventReschedule;
            private ImageButton itemCopy;
            private ImageButton itemDelete;
            private ImageButton expandCollapse;
            private ImageView icon;
            private ExtendedQuickContactBadge badge;
            private ExtendedQuickContactBadge contactBadge;
            private View gap;
            private ImageButton mapIcon;
            private ImageButton emailIcon;
            private ImageButton phoneIcon;
            private ImageButton websiteIcon;
            private LinearLayout layout;
            private LinearLayout contactBadgeLayout;
        }

        /**
         * Does nothing when the task has no loaded subtasks. Otherwise it sets the task flag and
         * the list's group state, rebuilds from mCompleteEventsList so duplicate removal follows
         * the new state, saves the state when asked, and resizes. getView calls it with saveState
         * false to sync, and the expand button with true.
         */
        private void expandCollapseItem(int groupPosition, Task item, boolean expand, boolean saveState) {
            if(mPopupAdapter.getChildrenCount(groupPosition) > 0) {
                if(!expand) {
                    item.setIsSubTasksExpanded(false);
                    mListView.collapseGroup(groupPosition);
                } else {
                    item.setIsSubTasksExpanded(true);
                    mListView.expandGroup(groupPosition);
                }
                setEventsList(mCompleteEventsList);
                if(saveState)
                    item.saveExpandState(mActivity);
                // A popup shown by showInYearView is placed in the year view, any other in the
                // month view.
                if (!mShownInYearView)
                    updatePopupWindowMonthView();
                else
                    updatePopupWindowYearView();
            }
        }

        /**
         * DateTimeUtil fills times[0..3], and times[3] is the default. A dated extra subtask shows
         * its date in brackets only when it falls on another day than its parent and is not
         * labelled overdue. An undated subtask or one whose parent is not listed shows nothing.
         */
        private String getFullEventTime(BaseItem item) {
            boolean showEndTime = Settings.Month.getMonthShowEndTimeInPopup(mActivity);
            String[] times = new String[4];
            boolean is24HourFormat = DateFormat.is24HourFormat(mActivity);
            DateTimeUtil.getListItemTimes(times, item, mActivity, is24HourFormat, showEndTime, mTouchedYear, mJulianToday, false, 3);
            String returnValue = times[3];
            if (item instanceof Task && ((Task) item).isExtraSubtask()) {
                // Long.MAX_VALUE as the start marks an undated subtask.
                if(item.getDtstart() == Long.MAX_VALUE)
                    returnValue = "";
                else {
                    String parentId = ((Task) item).getParentTaskId();
                    BaseItem originalTask = null;
                    for (Object object : mEventsList) {
                        BaseItem tempItem = (BaseItem) object;
                        if (tempItem instanceof Task && ((Task) tempItem).getId().equals(parentId)) {
                            originalTask = tempItem;
                            break;
                        }
                    }
                    if(originalTask == null)
                        returnValue = "";
                    else {
                        Calendar taskCal = Calendar.getInstance();
                        taskCal.setTimeInMillis(originalTask.getDtstart());
                        Calendar itemCal = Calendar.getInstance();
                        itemCal.setTimeInMillis(item.getDtstart());
                        if (!SharedDateTimeUtil.isSameDay(taskCal, itemCal) && !times[3].equals(mActivity.getString(R.string.overdue)))
                            returnValue = "(" + SharedDateTimeUtil.formatMonthDay(mActivity, false, itemCal.getTimeInMillis(), itemCal.getTimeZone(), itemCal.get(Calendar.YEAR), false, -1) + ")";
                        else
                            returnValue = times[3];
                    }
                }
            } else {
                // Without end times, all-day or multi-day duplicate items show times[0] +
                // times[1], unless they are tasks that were moved to today or are overdue and not
                // done.
                if(showEndTime)
                    returnValue = times[3];
                else if (!(item instanceof Task) || (!((Task) item).isMovedToToday() && (item.getStartDay() >= mJulianToday || ((Task) item).isStatus()))) {
                    if (item.isAllDay() || item.isMultiDayDuplicate())
                        returnValue = times[0]+times[1];
                    else
                        returnValue = times[3];
                } else
                    returnValue = times[3];
            }
            return returnValue;
        }

        /**
         * Removes a dated subtask whose parent is listed and expanded, since it then appears as
         * that parent's child. Undated subtasks and tasks without a parent id stay. The nested
         * loop breaks right after the outer iterator's remove, so the inner iterator is not used
         * again.
         */
        private void removeDuplicateSubTaskFromEventList() {
            Iterator it = mEventsList.iterator();
            while (it.hasNext()) {
                BaseItem tempItem = (BaseItem) it.next();
                if (tempItem instanceof Task) {
                    String parentId = ((Task) tempItem).getParentTaskId();
                    if (TextUtils.isEmpty(parentId)) continue;
                    if (tempItem.getDtstart() == Long.MAX_VALUE) continue;
                    for (Object object : mEventsList) {
                        BaseItem findItem = (BaseItem) object;
                        if (findItem instanceof Task && findItem.getItemId().equals(parentId) && ((Task)findItem).isSubTasksExpanded()) {
                            it.remove();
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Rebuilds all adapter state from a raw list: filter to the day, snapshot, remove
         * duplicates, then compute per-group times, titles, subtask lists and the widest time. It
         * then updates the headline, weather and header lines, notifies the list, and restarts
         * contact loading.
         */
        public void setEventsList(List eventsList) {
            mTimeViewWidth = 0;
            mIncludesTaskWithSubTasks = false;
            mEventsList = getSuitableEvents(eventsList);
            mCompleteEventsList = new ArrayList();
            mCompleteEventsList.addAll(mEventsList);
            // Counted before duplicate removal, so the headline count includes subtasks that are
            // listed under their parent.
            int eventCount = mEventsList.size();
            removeDuplicateSubTaskFromEventList();
            // All groups plus every subtask, so the contact lookup also covers children.
            List idList = new ArrayList(mEventsList);
            mSubtaskList = new HashMap();
            mTimes = new String[mEventsList.size()];
            mTitles = new String[mEventsList.size()];
            for(int i = 0; i < mTimes.length; i++) {
                mTimes[i] = getFullEventTime((BaseItem)mEventsList.get(i));
                mTitles[i] = ((BaseItem)mEventsList.get(i)).getEventTitleOrNoTitle(mActivity);
                // The widest time over groups and subtasks sets mTimeViewWidth.
                int currentWidth = (int)mTimeViewPaint.measureText(mTimes[i]);
                if(mEventsList.get(i) instanceof Task && ((Task)mEventsList.get(i)).isHasSubTasks()) {
                    mIncludesTaskWithSubTasks = true;
                    List subtasks = ((Task)mEventsList.get(i)).getSubTasks(mActivity);
                    EventUtil.sortSubTasks(subtasks, Settings.Day.getDaySubtasksSort(mActivity), Settings.Day.getDayTasksSortMode(mActivity) != 8, false);
                    mSubtaskList.put(((BaseItem) mEventsList.get(i)).getId(), subtasks);
                    idList.addAll(subtasks);
                    for(Object object : subtasks) {
                        Task subtask = (Task) object;
                        currentWidth = Math.max(currentWidth, (int)mTimeViewPaint.measureText(getFullEventTime(subtask)));
                    }
                }
                if(currentWidth > mTimeViewWidth)
                    mTimeViewWidth = currentWidth;
            }
            // The plural resource picks the form for eventCount, for example one event versus
            // several.
            mPopupHeadline.setText(mRes.getQuantityString(R.plurals.event_number, eventCount, eventCount));
            mWeatherDrawn = drawWeather();
            bindHeaderLines();
            notifyDataSetChanged();
            // Any running lookup is cancelled before a new one starts for the new list.
            if(mContactLoaderAsyncTask != null && !mContactLoaderAsyncTask.isCancelled())
                mContactLoaderAsyncTask.cancel(true);
            mContactLoaderAsyncTask = new ContactLoaderAsyncTask(mActivity, idList, mPrefShowLinkedContact, mContactPermissionGranted, mPopupAdapter, mLinkedContactUriHolders);
            mContactLoaderAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        public List getEventsList() {
            return mEventsList;
        }
    }

    /**
     * Looks up linked-contact URIs on a pool thread and stores them in the shared map, then asks
     * the adapter to rebind. The context is held weakly, and the work stops at once when it has
     * been collected.
     */
    private static class ContactLoaderAsyncTask extends AsyncTask<Void, Void, PopupLinkedContactUtil.LinkedContactUriHolder>
    {
        private final WeakReference context;
        private final List items;
        private final boolean prefShowLinkedContact;
        private final boolean contactPermissionGranted;
        private final PopupAdapter popupAdapter;
        private final ConcurrentHashMap linkedContactUriHolders;

        ContactLoaderAsyncTask(Context context, List items, boolean prefShowLinkedContact, boolean contactPermissionGranted, PopupAdapter popupAdapter, ConcurrentHashMap linkedContactUriHolders) {
            this.context = new WeakReference<>(context);
            this.items = items;
            this.prefShowLinkedContact = prefShowLinkedContact;
            this.contactPermissionGranted = contactPermissionGranted;
            this.popupAdapter = popupAdapter;
            this.linkedContactUriHolders = linkedContactUriHolders;
        }

        @Override
        protected PopupLinkedContactUtil.LinkedContactUriHolder doInBackground(Void... params) {
            if(context == null || context.get() == null || items == null)
                return null;
            for(int i = 0; i < items.size(); i++) {
                BaseItem item = (BaseItem)items.get(i);
                // Looks up only items that show a linked contact and whose contact id is not yet
                // in the map, so contacts shared between items or kept from earlier lists are not
                // looked up again.
                if (prefShowLinkedContact && !(item instanceof Birthday) && item.getLinkedContact() != null && !linkedContactUriHolders.containsKey(item.getLinkedContact().getContactId())) {
                    PopupLinkedContactUtil.LinkedContactUriHolder uriHolder = PopupLinkedContactUtil.getUrisForLinkedContact((Context)context.get(), item.getLinkedContact(), contactPermissionGranted);
                    linkedContactUriHolders.put(uriHolder.getLinkedContactId(), uriHolder);
                    // Refreshes the list after lookups at indexes 0, 2, 4 and so on. A lookup at
                    // an odd index becomes visible at the next refresh or in onPostExecute.
                    if(i % 2 == 0)
                        publishProgress();
                }
            }
            // The result is always null; only the map entries and the refreshes matter.
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            if(popupAdapter != null)
                popupAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(PopupLinkedContactUtil.LinkedContactUriHolder result) {
            super.onPostExecute(result);
            // A final refresh shows any holders stored after the last progress update.
            if(popupAdapter != null)
                popupAdapter.notifyDataSetChanged();
        }
    }
}
