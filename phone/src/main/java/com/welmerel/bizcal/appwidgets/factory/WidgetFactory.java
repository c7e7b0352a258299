/*
 * Builds the RemoteViews rows for the app's scrolling home-screen widgets (agenda, day, day-pro
 * and task types), turning a list of items, header rows and placeholder rows into styled entries
 * with colour boxes, icons and click fill-in intents. The widget host calls onDataSetChanged,
 * which reloads the WidgetProperties unless setWidgetProperties supplied them, recomputes today's
 * date, font sizes, image sizes and colours, and drops cached bitmaps whose size or colour
 * changed; getViewAt then hands each position to a header, empty-day or item builder. Item
 * builders run getListItemViewAt first, which fills the shared mTimes array, and only then
 * setColorBox, whose time box reads that array. Bitmaps are shared between rows through two maps
 * and many lazily built icon fields. Protected helpers filter items, attach parsed phone numbers,
 * e-mails and sites, and insert header rows into a list before it is displayed.
 */
package com.welmerel.bizcal.appwidgets.factory;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.appwidgets.WidgetProperties;
import com.welmerel.bizcal.appwidgets.WidgetType;
import com.welmerel.bizcal.appwidgets.provider.WidgetProvider;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.BaseReminder;
import com.welmerel.bizcal.data.model.LinkedContact;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.ui.anonymous.AnonUtil;
import com.welmerel.bizcal.util.DateTimeUtil;
import com.welmerel.bizcal.util.EmoticonsUtil;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.LocationUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.PatternParseUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.specialcalendars.DaylightSavingTimeChange;
import com.welmerel.bizcal.util.specialcalendars.DaylightSavingTimeChangeUtil;
import com.welmerel.bizcal.util.specialcalendars.MoonPhaseUtil;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Abstract RemoteViewsFactory shared by the list widgets: it holds the item list, all per-refresh
 * sizing and colour state and the bitmap caches, and turns one position into one RemoteViews row.
 * onDataSetChanged must have run with non-null properties before getViewAt produces anything,
 * because calendars, font sizes and image sizes are only set there.
 */
public abstract class WidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    protected Context mContext;
    protected Resources mResources;
    /**
     * Rows in display order, indexed directly by getViewAt; besides real items it may hold header
     * rows carrying the special header id and placeholder rows whose id starts with
     * "fake_header_item".
     */
    protected List<? extends BaseItem> mItems;
    protected float mDensity;
    protected int mAppWidgetId;
    protected WidgetProperties mWidgetProperties;
    /**
     * Julian day of today's calendar, refreshed on every onDataSetChanged; item start and end days
     * are compared against it for today backgrounds, days-ahead labels, overdue checks and header
     * titles.
     */
    protected int mJulianToday;
    protected Calendar mCalendarToday;
    /**
     * When false, none of the builders attach fill-in intents, so rows still render but clicks
     * carry no extras.
     */
    protected boolean mSetIntents;
    protected boolean mHideDeclinedEvents;
    protected boolean mFlagNotReloadItems;
    protected boolean mDoNotLoadItemsInDataChanged;
    protected boolean mFilterOutDuplicates;


    /**
     * Contact photos keyed by contact id; unlike the colour-box cache it survives refreshes and is
     * only cleared when the title colour, map image size or colour image size changes.
     */
    private final Map<Long, Bitmap> mContactBitmapCache = new HashMap<>();
    /**
     * Generated colour boxes, bars, spacers, emoticons and round anonymous images keyed by strings
     * that encode everything drawn into them; the whole map is cleared on every onDataSetChanged
     * because the sizes baked into the bitmaps may have changed.
     */
    private final Map<String, Bitmap> mColorBoxBitmapCache = new HashMap<>();
    private final String mPackageName;
    private final boolean mHasContactsPermission;
    private final boolean mCanMakePhoneCalls;
    private final boolean mRightToLeftLayout;
    /**
     * Postpone time setting read once in the constructor; a value of 0 hides the postpone button
     * for tasks that end today and were not moved to today (see canModify in getListItemViewAt).
     */
    private final int mTasksPostponeTime;
    /**
     * True when the text colour setting is 1: text drawn on a coloured box then follows each
     * item's getTextColorOnColoredBgIsWhite instead of always being white.
     */
    private final boolean mAdjustColorBoxTextColor;
    /**
     * True when the text colour setting is 2: text and icons drawn on coloured boxes are always
     * black.
     */
    private final boolean mEventTextColorAlwaysBlack;


    private int mColorImageSize;
    private final Paint mColorImagePaint;
    private Bitmap mBitmapReminderIcon;
    private Bitmap mBitmapLocationIcon;
    private Bitmap mBitmapMap;
    private Bitmap mBitmapPhone;
    private Bitmap mBitmapEmail;
    private Bitmap mBitmapUrl;
    private Bitmap mBitmapCakeWhite;
    private Bitmap mBitmapCakeBlack;
    private Bitmap mBitmapTodayWhite;
    private Bitmap mBitmapTodayBlack;
    private Bitmap mBitmapTaskChecked;
    private Bitmap mBitmapTaskUnchecked;
    private Bitmap mBitmapTaskCheckedLow;
    private Bitmap mBitmapTaskUncheckedLow;
    private Bitmap mBitmapTaskCheckedHigh;
    private Bitmap mBitmapTaskUncheckedHigh;
    private Bitmap mBitmapTaskCheckedVeryLow;
    private Bitmap mBitmapTaskUncheckedVeryLow;
    private Bitmap mBitmapTaskCheckedVeryHigh;
    private Bitmap mBitmapTaskUncheckedVeryHigh;
    private Bitmap mBitmapTaskOverdueWhite;
    private Bitmap mBitmapTaskOverdueBlack;
    private Bitmap mBitmapPostponeRed;
    private Bitmap mBitmapPostponeBlack;
    private Bitmap mBitmapBirthdayAnon;
    private Bitmap mBitmapHeaderAdd;


    /**
     * True when no header divider is drawn or its colour is fully opaque; together with the today
     * and list background colours it decides whether rows get a transparent background or an
     * explicit colour.
     */
    private boolean mDividerNotShownOrFullyOpaque;
    /**
     * Set when the title is scaled above 80% while time and location text is at most 80%; adds
     * extra spacing to the colour box size and shows the small padding view in multi-line rows.
     */
    private boolean mShowPaddingSmall;
    private boolean mCircularContactImages;
    /**
     * Derived from the widget type on each refresh; day-pro rows use the day-pro sidebar colours,
     * a thin colour bar and their own double-line layout.
     */
    private boolean mIsDayProWidget;

    private int mFontColorDayProSidebarText;
    /**
     * Same colour as mFontColorDayProSidebarText with half its alpha, used for secondary day-pro
     * text such as times, reminders and the location icon.
     */
    private int mFontColorDayProSidebarText2nd;

    private int mCurrentYear;

    private int mMapImageSize;
    private int mTextIconSize;

    private int mDisabledColorTextTitle;
    private int mDisabledColorTextTimeAndLocation;
    private int mColorReminderText;

    /**
     * Pixel paddings read from dimension resources on each refresh; the linked-contact badge adds
     * the day-pro one or the normal one on each side of the button size.
     */
    private int mPaddingListItemLittle;
    private int mPaddingListItemLittleDayPro;
    private int mPaddingSubTask;
    /**
     * Edge length of the cake, overdue and today-arrow icons drawn inside colour boxes, set to the
     * colour image size divided by 1.8.
     */
    private int mOverdueSize;
    private int mPriorityInnerPadding;
    private int mPrioritySize;

    /**
     * All-day indicator setting, passed to DateTimeUtil.getListItemTimes and used in
     * showPaddingAndDateText to choose between hiding and reserving the empty time line.
     */
    private int mAllDayIndicator;
    private int mMoonTintColor;
    private int mDaylightSavingTimeChangeTintColor;

    private int mFontSizeTitle;
    private int mFontSizeTimeAndLocation;
    private int mFontSizeDayBig;
    private int mFontSizeDaySmall;

    protected boolean mAgendaEventsOverMidnight;
    private boolean mShowStartTime;

    /**
     * Zone used to look up daylight-saving changes for header days; null when those markers are
     * switched off, which getHeaderViewAt checks before any lookup.
     */
    private ZoneId mDaylightSavingTimeChangeZoneId;

    protected Set mMsSyncExchangeAccounts;

    /**
     * Refresh-time calendars: mCalendarNow holds the refresh moment for overdue checks, mCalendar
     * is reused in the default zone for timed items, and mCalendarUTC for all-day items whose
     * times are stored in UTC.
     */
    private Calendar mCalendarNow;
    private Calendar mCalendar;
    private Calendar mCalendarUTC;
    private Calendar mCalendarWeekNumber;

    /**
     * Paints for the text drawn into colour boxes; their sizes come from initColorTimeBoxTools and
     * their colours are reset before each drawing because one paint serves rows with black and
     * with white text.
     */
    private Paint mBigTextPaint;
    private Paint mSmallTextPaint;
    private Paint mAmPmTextPaint;
    private int mTextMargin;
    private Rect mRect;

    /**
     * Four time strings for the current row, overwritten by getListItemTimes in getListItemViewAt:
     * slots 0 and 1 feed the big and small numbers of the colour time box, slot 2 its AM/PM text,
     * and slot 3 the time shown in the row's text view.
     */
    private final String[] mTimes = new String[4];
    private SimpleDateFormat mDateFormatHoursAmPm;
    /**
     * Set by setWidgetProperties so that the next onDataSetChanged keeps the supplied properties
     * instead of reading them from storage; it is cleared after that one refresh.
     */
    private boolean mFlagNotReloadProperties;

    /**
     * Moon phases chosen for display, or null when moon markers are off; MoonPhaseUtil draws a
     * tinted marker for a header day from this set.
     */
    private Set mMoonPhases;

    /**
     * Values the icon bitmaps were last built with; when one differs on refresh the icon fields
     * are nulled so they are rebuilt lazily at the new size or colour.
     */
    private int mLastColorTextTitle;
    private int mLastMapImageSize;
    private int mLastColorImageSize;

    private int mLastColorTextTimeAndLocation;
    private int mLastTextIconSize;
    private final boolean mIs24h;

    /**
     * Stores the context, item list, widget id and properties and reads settings that stay fixed
     * for the factory's lifetime: 24-hour format, contact permission, phone capability, layout
     * direction, text colour mode and postpone time. Sizes, colours and calendars are not set
     * here; they wait for onDataSetChanged.
     */
    public WidgetFactory(Context context, int appWidgetId, WidgetProperties properties, boolean setIntents, List<? extends BaseItem> items) {
        mContext = context;
        mItems = items;
        mResources = mContext.getResources();
        mDensity = mResources.getDisplayMetrics().density;
        mIs24h = DateFormat.is24HourFormat(mContext);
        mAppWidgetId = appWidgetId;
        mWidgetProperties = properties;

        mColorImagePaint = new Paint();
        mColorImagePaint.setAntiAlias(true);
        mColorImagePaint.setStyle(Paint.Style.FILL);
        mSetIntents = setIntents;
        mPackageName = mContext.getPackageName();
        mHasContactsPermission = PermissionGroupHelper.hasContactsPermission(context);
        mCanMakePhoneCalls = Util.canMakePhoneCalls(mContext);
        mRightToLeftLayout = Util.isRightToLeft(mContext);

        // Right-to-left layouts with a 12-hour clock need a time format that includes the AM/PM
        // marker, because getListItemViewAt rebuilds afternoon start times with it and then clears
        // the separate AM/PM slot.
        if (mRightToLeftLayout && !mIs24h) {
            Locale deviceLocale = Locale.getDefault();
            mDateFormatHoursAmPm = new SimpleDateFormat(
                    SharedDateTimeUtil.getSimpleDateFormatPatternForTime(false, false, true, deviceLocale.getLanguage()),
                    deviceLocale);
        }

        // The text colour setting is read twice; each flag compares it against its own value, so
        // at most one of the two can be true.
        mAdjustColorBoxTextColor = Settings.Ui.getTextColor(mContext) == 1;
        mEventTextColorAlwaysBlack = Settings.Ui.getTextColor(mContext) == 2;
        mTasksPostponeTime = Settings.Tasks.getTasksPostponeTime(mContext);
    }

    /**
     * Properties passed here are used by the next onDataSetChanged instead of the stored widget
     * preferences; after that refresh the stored ones are loaded again.
     */
    public void setWidgetProperties(WidgetProperties properties) {
        mWidgetProperties = properties;
        mFlagNotReloadProperties = true;
    }

    /*
     * If reloadFromDatabase is false no new items will be loaded, only the old set will be inserted into a view
     */
    public void setReloadItemsFromDatabase(boolean reloadFromDatabase) {
        // Stores the inverse of the argument, so passing false keeps the current items and only
        // rebuilds their views.
        mFlagNotReloadItems = !reloadFromDatabase;
    }

    /**
     * Here this only delegates to onDataSetChanged, which reloads properties and layout values but
     * never touches mItems.
     */
    public void onDataSetChangedWithoutDataLoading() {
        onDataSetChanged();
    }

    @Override
    public void onDataSetChanged() {
        // Properties are reloaded unless setWidgetProperties supplied them since the last refresh;
        // a null value forces a reload either way.
        if ((mWidgetProperties == null) || !mFlagNotReloadProperties) {
            mWidgetProperties = SettingsHelper.Widget.getWidgetPreferences(mContext, mAppWidgetId);
        }
        mFlagNotReloadProperties = false;

        // If no stored properties exist the remaining state is left as it was; getViewAt and
        // getLoadingView then return null.
        if (mWidgetProperties != null) {
            mIsDayProWidget = mWidgetProperties.getWidgetType() == WidgetType.DAYPRO;

            mResources = mContext.getResources();
            mDensity = mResources.getDisplayMetrics().density;

            // Calendars are created fresh each refresh so "now" and "today" track the refresh time
            // and the current default zone.
            mCalendarNow = Calendar.getInstance();
            mCalendar = Calendar.getInstance();
            mCalendarUTC = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            mCalendarToday = SharedDateTimeUtil.setToMidnight(Calendar.getInstance());
            // The week-number calendar only exists when week numbers are shown; getHeaderViewAt
            // reads it under the same condition.
            if (mWidgetProperties.isShowWeekNumbers()) {
                mCalendarWeekNumber = DateTimeUtil.getWeekNumberCalendar(mContext);
            }
            // Today's Julian day and year come from the same midnight calendar, so headers,
            // days-ahead labels and overdue checks share one notion of today.
            mJulianToday = SharedDateTimeUtil.getJulianDay(mCalendarToday);
            mCurrentYear = mCalendarToday.get(Calendar.YEAR);

            mMoonPhases = mWidgetProperties.getMoonPhasesToDraw();
            // The moon tint is derived from the header text colour so markers match header text;
            // it stays 0 when moon phases are off.
            mMoonTintColor = mMoonPhases != null ? MoonPhaseUtil.getTintColorForTextColor(mContext, mWidgetProperties.getColorTextListHeader()) : 0;

            // When daylight-saving markers are on, the default zone and the header text colour are
            // stored for getHeaderViewAt; otherwise the zone is null and the tint 0.
            boolean showDaylightSavingTimeChanges = mWidgetProperties.isDrawDaylightSavingTimeChanges(mContext);
            mDaylightSavingTimeChangeZoneId = showDaylightSavingTimeChanges ? ZoneId.systemDefault() : null;
            mDaylightSavingTimeChangeTintColor = showDaylightSavingTimeChanges ? mWidgetProperties.getColorTextListHeader() : 0;

            //text size factors from the font size settings
            float titleSizePercent;
            float timeSizePercent;
            float dayFontSizePercent;
            // Day-pro title and time sizes are divided by 110 rather than 100, so a day-pro
            // setting of 110 gives the same factor 1.0 that a setting of 100 gives elsewhere; the
            // day font factor always uses 100.
            if (mIsDayProWidget) {
                titleSizePercent = mWidgetProperties.getFontSizeDayProTitle() / 110f;
                timeSizePercent = mWidgetProperties.getFontSizeDayProTime() / 110f;
                dayFontSizePercent = mWidgetProperties.getFontSizeDay() / 100f;
            } else {
                titleSizePercent = mWidgetProperties.getFontSizeTitle() / 100f;
                timeSizePercent = mWidgetProperties.getFontSizeTime() / 100f;
                dayFontSizePercent = mWidgetProperties.getFontSizeDay() / 100f;
            }
            //color box size
            float colorBoxSizePercent = mWidgetProperties.getColorBoxSize() / 100f;

            // Example: title factor 1.0 with time factor 0.7 turns the small padding on; title 0.8
            // with time 0.7 leaves it off because the title must be strictly above 0.8.
            mShowPaddingSmall = titleSizePercent > 0.8 && timeSizePercent <= 0.8;

            mPaddingListItemLittle = mResources.getDimensionPixelSize(R.dimen.appwidget_listitem_padding_little);
            mPaddingListItemLittleDayPro = mResources.getDimensionPixelSize(R.dimen.appwidget_daypro_padding_small);

            mFontColorDayProSidebarText = mWidgetProperties.getColorDayProText();
            // Only alpha is halved, colour channels are kept: an opaque sidebar colour gets alpha
            // (int)(0.5 × 255) = 127.
            mFontColorDayProSidebarText2nd = Color.argb(
                    (int) (0.5f * Color.alpha(mFontColorDayProSidebarText)),
                    Color.red(mFontColorDayProSidebarText),
                    Color.green(mFontColorDayProSidebarText),
                    Color.blue(mFontColorDayProSidebarText));

            // Cancelled events use these half-alpha copies of the title and time/location colours.
            mDisabledColorTextTitle = Color.argb(
                    (int) (0.5f * Color.alpha(mWidgetProperties.getColorTextTitle())),
                    Color.red(mWidgetProperties.getColorTextTitle()),
                    Color.green(mWidgetProperties.getColorTextTitle()),
                    Color.blue(mWidgetProperties.getColorTextTitle()));

            mDisabledColorTextTimeAndLocation = Color.argb(
                    (int) (0.5f * Color.alpha(mWidgetProperties.getColorTextTimeAndLocation())),
                    Color.red(mWidgetProperties.getColorTextTimeAndLocation()),
                    Color.green(mWidgetProperties.getColorTextTimeAndLocation()),
                    Color.blue(mWidgetProperties.getColorTextTimeAndLocation()));

            // Decides, with the background colours, whether list rows can stay transparent or must
            // paint their background; the same test appears in item, empty, header and loading
            // views.
            mDividerNotShownOrFullyOpaque = !mWidgetProperties.getHeaderDivider() || Color.alpha(mWidgetProperties.getColorDivider()) == 255;

            // Single-line layout: sizes are stored in sp-like units by dividing pixel dimensions
            // by density. Example: a 32px medium size at density 2 with factor 1.0 gives
            // mFontSizeTitle 16; with 24px small text it gives 12; the map image is then max(16,
            // 12) × 2 = 32px and the colour image 32 − 16 = 16px before scaling.
            if (mWidgetProperties.getListLayout() == 0) {
                mFontSizeTitle = (int) (mResources.getDimension(R.dimen.appwidget_textsize_medium)
                                    / mDensity * titleSizePercent);
                mFontSizeTimeAndLocation = (int) (mResources.getDimension(R.dimen.appwidget_textsize_small)
                                    / mDensity * timeSizePercent);
                mMapImageSize = (int) (Math.max(mFontSizeTitle, mFontSizeTimeAndLocation) * mDensity);
                mColorImageSize = (int) (mMapImageSize - 8 * mDensity);
            } else if (mWidgetProperties.getListLayout() == 1) {
                // Double-line layout: the colour image spans both text lines, so its height is the
                // sum of title and tiny time text sizes converted back to pixels.
                mFontSizeTitle = (int) (mResources.getDimension(R.dimen.appwidget_textsize_medium)
                        / mDensity * titleSizePercent);
                mFontSizeTimeAndLocation = (int) (mResources.getDimension(R.dimen.appwidget_textsize_tiny)
                        / mDensity * timeSizePercent);
                mColorImageSize = (int) ((mFontSizeTitle + mFontSizeTimeAndLocation) * mDensity);

                // only for the dayPro widget a bigger image should be displayed
                if (mIsDayProWidget) {
                    // Day-pro double rows show buttons as tall as the colour image and shrink the
                    // colour bar by 2dp; other double rows use 75% of the colour image for
                    // buttons.
                    mMapImageSize =  mColorImageSize;
                    mColorImageSize = (int) (mColorImageSize - 2 * mDensity);
                } else {
                    mMapImageSize = (int) (mColorImageSize * 0.75f);
                }
            } else if (mWidgetProperties.getListLayout() == 2) {
                // Triple-line layout: the colour image covers the title plus two time-size lines,
                // and buttons use 65% of it.
                mFontSizeTitle = (int) (mResources.getDimension(R.dimen.appwidget_textsize_medium)
                        / mDensity * titleSizePercent);
                mFontSizeTimeAndLocation = (int) (mResources.getDimension(R.dimen.appwidget_textsize_tiny)
                        / mDensity * timeSizePercent);
                mColorImageSize = (int) ((mFontSizeTitle + 2 * mFontSizeTimeAndLocation) * mDensity);
                mMapImageSize = (int) (mColorImageSize * 0.65f);
            }

            // The colour box size setting is applied before initColorTimeBoxTools, so the text
            // paints are sized from the scaled box but before the text paddings below are added;
            // moving that call after the additions would enlarge the time box text.
            mColorImageSize = (int) (mColorImageSize * colorBoxSizePercent);
            initColorTimeBoxTools();

            mCircularContactImages = false;
            mAllDayIndicator = mWidgetProperties.getAllDayIndicators();

            // Header day font sizes are only computed for agenda and task widgets; for other types
            // they keep whatever value they had before.
            if (mWidgetProperties.getWidgetType() == WidgetType.AGENDA || mWidgetProperties.getWidgetType() == WidgetType.TASK) {
                mFontSizeDayBig = (int) (mResources.getDimension(R.dimen.appwidget_textsize_large)
                        / mDensity * dayFontSizePercent);
                mFontSizeDaySmall = (int) (mResources.getDimension(R.dimen.appwidget_textsize_tiny)
                        / mDensity * dayFontSizePercent);
            }

            // Extra padding dimensions enlarge the colour image after paint sizing; with
            // mShowPaddingSmall a second padding is added as well.
            mColorImageSize += mResources.getDimension(R.dimen.appwidget_padding_text_big);
            if (mShowPaddingSmall) {
                mColorImageSize += mResources.getDimension(R.dimen.appwidget_padding_text_small);
            }

            // Subtask indentation is half the final colour image size but never below 10px; the
            // overdue and cake icons use the image size divided by 1.8.
            mPaddingSubTask = Math.max(mColorImageSize / 2, 10);
            mOverdueSize = (int) (mColorImageSize / 1.8f);

            //add button bitmap for the list headers
            int size = (int) (mFontSizeDayBig * mDensity);
            // The header add-button bitmap is rebuilt on every refresh, before mMapImageSize is
            // capped below, so it is laid out with the uncapped button size.
            Drawable imageDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_add_18dp);
            mBitmapHeaderAdd = Util.colorizeDrawable(imageDrawable, mWidgetProperties.getColorTextListHeader(), size, size, mMapImageSize, mMapImageSize);

            // Row buttons are capped at the maximum item button height; the priority sizes
            // computed next use this capped value.
            mMapImageSize = Math.min(mMapImageSize, (int) mResources.getDimension(R.dimen.appwidget_item_button_max_height));

            // The priority marker is 70% of the button size and is shifted by 17.5% of its own
            // size; getPriorityBitmap uses both to draw it at the checkbox's lower left corner.
            mPrioritySize = (int) (mMapImageSize * 0.7f);
            mPriorityInnerPadding = (int) (mPrioritySize * 0.175f);

            // Colour-box bitmaps embed the sizes just computed, so the whole string-keyed cache is
            // dropped on each refresh and rebuilt on demand.
            mColorBoxBitmapCache.clear();
            // Title-coloured icons and contact photos are only thrown away when the title colour
            // or one of the two image sizes changed; otherwise they are kept across refreshes.
            if (mLastColorTextTitle != mWidgetProperties.getColorTextTitle() || mLastMapImageSize != mMapImageSize || mLastColorImageSize != mColorImageSize) {
                mLastColorTextTitle = mWidgetProperties.getColorTextTitle();
                mLastMapImageSize = mMapImageSize;
                mLastColorImageSize = mColorImageSize;
                mContactBitmapCache.clear();
                mBitmapMap = null;
                mBitmapPhone = null;
                mBitmapEmail = null;
                mBitmapUrl = null;
                mBitmapTaskChecked = null;
                mBitmapTaskUnchecked = null;
                mBitmapPostponeRed = null;
                mBitmapPostponeBlack = null;
                mBitmapTaskCheckedVeryLow = null;
                mBitmapTaskUncheckedVeryLow = null;
                mBitmapTaskCheckedLow = null;
                mBitmapTaskUncheckedLow = null;
                mBitmapTaskCheckedHigh = null;
                mBitmapTaskUncheckedHigh = null;
                mBitmapTaskCheckedVeryHigh = null;
                mBitmapTaskUncheckedVeryHigh = null;
                mBitmapTaskOverdueWhite = null;
                mBitmapTaskOverdueBlack = null;
                mBitmapCakeWhite = null;
                mBitmapCakeBlack = null;
                mBitmapTodayWhite = null;
                mBitmapTodayBlack = null;
                mBitmapBirthdayAnon = null;
            }

            // Location and reminder icons are as tall as the time/location text; they and the
            // half-alpha reminder text colour are rebuilt only when that colour or size changes.
            mTextIconSize = (int) (mFontSizeTimeAndLocation * mDensity);
            if (mLastColorTextTimeAndLocation != mWidgetProperties.getColorTextTimeAndLocation() || mLastTextIconSize != mTextIconSize) {
                mLastColorTextTimeAndLocation = mWidgetProperties.getColorTextTimeAndLocation();
                mLastTextIconSize = mTextIconSize;
                mColorReminderText = Util.reduceAlphaOfColor(mLastColorTextTimeAndLocation, 0.5f);
                mBitmapReminderIcon = null;
                mBitmapLocationIcon = null;
            }

            // The AM/PM time format is rebuilt on each refresh so it follows the current default
            // locale.
            if (mRightToLeftLayout && !mIs24h) {
                Locale deviceLocale = Locale.getDefault();
                mDateFormatHoursAmPm = new SimpleDateFormat(
                        SharedDateTimeUtil.getSimpleDateFormatPatternForTime(false, false, true, deviceLocale.getLanguage()),
                        deviceLocale);
            }
        }
    }

    /**
     * Prepares the three paints used to draw text inside colour boxes: the main text is half the
     * colour image size, the small text a quarter, and the AM/PM text a quarter times 0.75.
     * Example: a 60px box gives 30px, 15px and 11.25px.
     */
    private void initColorTimeBoxTools() {
        final float smallSizeDueToMultileLineLimitationsOfAmPmTextPaint = 0.75f;

        float mainTextSize = mColorImageSize / 2f;
        // Margins grow with the layout: 1dp for single-line or boxes under 20dp, 2dp for
        // double-line or boxes under 30dp, 3dp for triple-line. Example: a 60px box at density 2
        // in the triple layout passes both size tests and gets 6px.
        if (mWidgetProperties.getListLayout() == 0 || mColorImageSize < mDensity * 20) {
            mTextMargin = (int) mDensity;
        } else if (mWidgetProperties.getListLayout() == 1 || mColorImageSize < mDensity * 30) {
            mTextMargin = (int) (2 * mDensity);
        } else if (mWidgetProperties.getListLayout() == 2) {
            mTextMargin = (int) (3 * mDensity);
        }
        mRect = new Rect();
        mBigTextPaint = new Paint();
        mBigTextPaint.setAntiAlias(true);
        mBigTextPaint.setTextSize(mainTextSize);
        mBigTextPaint.setColor(Color.WHITE);
        mBigTextPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

        mSmallTextPaint = new Paint();
        mSmallTextPaint.setAntiAlias(true);
        mSmallTextPaint.setTextSize(mainTextSize / 2);
        mSmallTextPaint.setColor(Color.WHITE);
        mSmallTextPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

        mAmPmTextPaint = new Paint();
        mAmPmTextPaint.setAntiAlias(true);
        mAmPmTextPaint.setTextSize(mainTextSize / 2 * smallSizeDueToMultileLineLimitationsOfAmPmTextPaint);
        mAmPmTextPaint.setColor(Color.WHITE);
        mAmPmTextPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    @Override
    public int getCount() {
        // An unset item list counts as empty, so the host asks for no rows.
        return (mItems != null) ? mItems.size() : 0;
    }

    public List<? extends BaseItem> getItems() {
        return mItems;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews view = null;
        // Positions past the end, a missing list or missing properties yield a null view rather
        // than an exception.
        if (mItems == null || mItems.size() <= position || mWidgetProperties == null) {
            return view;
        }

        // Header rows are recognised only by the exact id addListHeaders assigns; placeholder rows
        // are recognised by their id prefix, and only in agenda widgets that show empty days.
        boolean isHeader = mItems.get(position).getId().equals("appwidget.listitem.header.id:367482329");
        if (isHeader) {
            return getHeaderViewAt(position);
        } else if (mWidgetProperties.isShowEmptyDays() && mWidgetProperties.getWidgetType() == WidgetType.AGENDA
                && mItems.get(position).getId().startsWith("fake_header_item")) {
            return getEmptyViewAt(position);
        }


        // Item rows are built according to the list layout setting 0, 1 or 2; any other value
        // leaves the view null.
        if (mWidgetProperties.getListLayout() == 0) {
            view = getSingleLineViewAt(position);
        } else if (mWidgetProperties.getListLayout() == 1) {
            if (mIsDayProWidget) {
                view = getDayProDoubleLineViewAt(position);
            } else {
                view = getDoubleLineViewAt(position);
            }
        } else if (mWidgetProperties.getListLayout() == 2) {
            view = getTripleLineViewAt(position);
        }

        return view;
    }

    /**
     * Fills everything common to item rows in the given layout: text sizes and colours, time
     * strings, days-ahead label, row background, location, reminder, action buttons, task
     * checkbox, postpone button, contact badge, title and strike-through. It writes mTimes and
     * mShowStartTime, which setColorBox and the single-line builder read afterwards, so it must
     * run before them for the same item.
     */
    private RemoteViews getListItemViewAt(BaseItem item, RemoteViews views, int position) {
        // Title colour priority: cancelled events get the half-alpha colour, then per-item colour
        // when titles are colourised, then the day-pro sidebar colour, and only then the widget
        // title colour.
        if (item instanceof Event && ((Event) item).getEventCancelled()) {
            views.setInt(R.id.appwidget_listitem_text_title, "setTextColor", mDisabledColorTextTitle);
        } else if (mWidgetProperties.getColorizeTitle()) {
            views.setInt(R.id.appwidget_listitem_text_title, "setTextColor", item.getColor());
        } else if (mIsDayProWidget) {
            views.setInt(R.id.appwidget_listitem_text_title, "setTextColor", mFontColorDayProSidebarText);
        } else {
            views.setInt(R.id.appwidget_listitem_text_title, "setTextColor", mWidgetProperties.getColorTextTitle());
        }

        views.setFloat(R.id.appwidget_listitem_text_title, "setTextSize", mFontSizeTitle);

        views.setFloat(R.id.appwidget_listitem_text_time, "setTextSize", mFontSizeTimeAndLocation);
        views.setFloat(R.id.appwidget_listitem_text_endtime, "setTextSize", mFontSizeTimeAndLocation);

        if (mIsDayProWidget) {
            views.setInt(R.id.appwidget_listitem_text_time, "setTextColor", mFontColorDayProSidebarText2nd);
            views.setInt(R.id.appwidget_listitem_text_endtime, "setTextColor", mFontColorDayProSidebarText2nd);
        } else if (item instanceof Event && ((Event) item).getEventCancelled()) {
            views.setInt(R.id.appwidget_listitem_text_time, "setTextColor", mDisabledColorTextTimeAndLocation);
            views.setInt(R.id.appwidget_listitem_text_endtime, "setTextColor", mDisabledColorTextTimeAndLocation);
        } else {
            views.setInt(R.id.appwidget_listitem_text_time, "setTextColor", mWidgetProperties.getColorTextTimeAndLocation());
            views.setInt(R.id.appwidget_listitem_text_endtime, "setTextColor", mWidgetProperties.getColorTextTimeAndLocation());
        }

        if (mWidgetProperties.getWidgetType() == WidgetType.DAY) {
            views.setInt(R.id.appwidget_listitem_text_daysahead, "setTextColor", mWidgetProperties.getColorTextDaysAhead());
            views.setFloat(R.id.appwidget_listitem_text_daysahead, "setTextSize", mFontSizeTimeAndLocation);
        }
        // All-day items are read in UTC and timed items in the default zone, so the calendar shows
        // the stored day; it is reused below for weekday and month-day text.
        Calendar calendar = item.isAllDay() ? mCalendarUTC : mCalendar;
        calendar.setTimeInMillis(item.getBegin());
        int startDay = item.getStartDay();

        // Start times are hidden only in day and agenda widgets whose start-time setting is off;
        // task widgets always pass true.
        mShowStartTime = true;
        if ((mWidgetProperties.getWidgetType() == WidgetType.DAY || mWidgetProperties.getWidgetType() == WidgetType.AGENDA) && !mWidgetProperties.isListShowStartTime()) {
            mShowStartTime = false;
        }

        // Fills the four mTimes slots for this item from the start, end and all-day settings; the
        // slots stay valid until the next row is built.
        DateTimeUtil.getListItemTimes(mTimes, item, mContext, mIs24h, mShowStartTime, mWidgetProperties.isListShowEndTime(), mCurrentYear, mJulianToday, false, mWidgetProperties.getAllDayIndicators());

        // With right-to-left layouts and a 12-hour clock, an afternoon start time is reformatted
        // with the AM/PM-including format into slot 0, and slot 2 is emptied for every item so no
        // separate AM/PM text is drawn.
        if (mRightToLeftLayout && !mIs24h) {

            if (mTimes[2].equals(mContext.getString(R.string.pm))) {
                mTimes[0] = SharedDateTimeUtil.getTimeAsText(item.getStartMinute(), mCalendar, mDateFormatHoursAmPm, false);
            }

            mTimes[2] = "";
        }

        // The days-ahead label is hidden first and shown again only for dated items starting after
        // today and only if a text was produced.
        if (mWidgetProperties.getWidgetType() == WidgetType.DAY) {
            views.setViewVisibility(R.id.appwidget_listitem_text_daysahead, View.GONE);
            if (item.getDtstart() < Long.MAX_VALUE && startDay > mJulianToday) {
                String dayAheadText = null;
                // Date format 0 gives a day count, e.g. a start day three after today gives "+3"
                // (language digit followed by "+" in right-to-left). Format 2 gives the short
                // weekday name within six days and a month-day text beyond. Format 1 always gives
                // month-day; any other value leaves the label hidden.
                switch (mWidgetProperties.getDateFormat()) {
                    case 0:
                        if (mRightToLeftLayout) {
                            dayAheadText = Util.getLanguageSpecificDigit(startDay - mJulianToday) + "+";
                        } else {
                            dayAheadText = "+" + (startDay - mJulianToday);
                        }
                        break;
                    case 2:
                        // Example for format 2: seven or more days ahead is formatted as a
                        // month-day in UTC for all-day items, in the item's own zone for fake-time
                        // items and in the default zone otherwise.
                        if (startDay - mJulianToday > 6) {
                            TimeZone timeZone;
                            if (item.isAllDay()) {
                                timeZone = TimeZone.getTimeZone("UTC");
                            } else if (item.getFakeTimes()) {
                                timeZone = TimeZone.getTimeZone(item.getTimeZone());
                            } else {
                                timeZone = TimeZone.getDefault();
                            }
                            dayAheadText = SharedDateTimeUtil.formatMonthDay(mContext, calendar.getTimeInMillis(), timeZone, calendar.get(Calendar.YEAR), false);
                        } else {
                            if (item.getFakeTimes()) {
                                // For fake-time items the shared calendar is switched to the
                                // item's zone only to read the weekday and then set back to the
                                // default zone.
                                calendar.setTimeZone(TimeZone.getTimeZone(item.getTimeZone()));
                                dayAheadText = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
                                calendar.setTimeZone(TimeZone.getDefault());
                            } else {
                                dayAheadText = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
                            }
                        }
                        break;
                    case 1:
                        TimeZone timeZone = TimeZone.getDefault();
                        if (item.isAllDay()) {
                            timeZone = TimeZone.getTimeZone("UTC");
                        } else if (item.getFakeTimes()) {
                            timeZone = TimeZone.getTimeZone(item.getTimeZone());
                        }
                        dayAheadText = SharedDateTimeUtil.formatMonthDay(mContext, calendar.getTimeInMillis(), timeZone, calendar.get(Calendar.YEAR), false, true);
                        break;
                }
                if (dayAheadText != null) {
                    views.setTextViewText(R.id.appwidget_listitem_text_daysahead, dayAheadText);
                    views.setViewVisibility(R.id.appwidget_listitem_text_daysahead, View.VISIBLE);
                }
            }
        }

        // Background for agenda and task rows. If list and today backgrounds match and the divider
        // is hidden or opaque, the row is transparent. If the today background is opaque, today's
        // rows get it and others are transparent. Otherwise today's rows get the today colour and
        // others the list colour.
        if (mWidgetProperties.getWidgetType() == WidgetType.AGENDA || mWidgetProperties.getWidgetType() == WidgetType.TASK) {
            if (mWidgetProperties.getColorListBackground() == mWidgetProperties.getColorBackgroundTodayList() && mDividerNotShownOrFullyOpaque) {
                views.setInt(R.id.appwidget_listitem_bg, "setBackgroundColor", 0);
            } else if (Color.alpha(mWidgetProperties.getColorBackgroundTodayList()) == 255 && mDividerNotShownOrFullyOpaque) {
                // Task widgets only highlight today when sorted with sort order 0 or 1; other sort
                // orders group tasks by something other than date.
                if (startDay == mJulianToday && !item.isFlagBoolean3() && (mWidgetProperties.getWidgetType() != WidgetType.TASK || mWidgetProperties.getSortOrder() <= 1)) {
                    views.setInt(R.id.appwidget_listitem_bg, "setBackgroundColor", mWidgetProperties.getColorBackgroundTodayList());
                } else if (item.isFlagBoolean3() && (mWidgetProperties.getWidgetType() != WidgetType.TASK || mWidgetProperties.getSortOrder() <= 1)){
                    // Subtask rows take their parent's today highlight: the list is searched
                    // backwards from the row above for the parent task, which filterItems places
                    // before its subtasks.
                    if(happensParentTaskToday(position - 1, (Task) item)) {
                        views.setInt(R.id.appwidget_listitem_bg, "setBackgroundColor", mWidgetProperties.getColorBackgroundTodayList());
                    } else {
                        views.setInt(R.id.appwidget_listitem_bg, "setBackgroundColor", 0);
                    }
                } else {
                    views.setInt(R.id.appwidget_listitem_bg, "setBackgroundColor", 0);
                }
            } else {
                if (startDay == mJulianToday && !item.isFlagBoolean3() && (mWidgetProperties.getWidgetType() != WidgetType.TASK || mWidgetProperties.getSortOrder() <= 1)) {
                    views.setInt(R.id.appwidget_listitem_bg, "setBackgroundColor", mWidgetProperties.getColorBackgroundTodayList());
                } else if (item.isFlagBoolean3() && (mWidgetProperties.getWidgetType() != WidgetType.TASK || mWidgetProperties.getSortOrder() <= 1)){
                    if(happensParentTaskToday(position - 1, (Task) item)) {
                        views.setInt(R.id.appwidget_listitem_bg, "setBackgroundColor", mWidgetProperties.getColorBackgroundTodayList());
                    } else {
                        views.setInt(R.id.appwidget_listitem_bg, "setBackgroundColor", mWidgetProperties.getColorListBackground());
                    }
                } else {
                    views.setInt(R.id.appwidget_listitem_bg, "setBackgroundColor", mWidgetProperties.getColorListBackground());
                }
            }
        }

        views.setFloat(R.id.appwidget_listitem_text_location, "setTextSize", mFontSizeTimeAndLocation);
        views.setFloat(R.id.appwidget_listitem_text_reminder, "setTextSize", mFontSizeTimeAndLocation);

        if (mIsDayProWidget) {
            views.setInt(R.id.appwidget_listitem_text_location, "setTextColor", mFontColorDayProSidebarText);
            views.setInt(R.id.appwidget_listitem_text_reminder, "setTextColor", mFontColorDayProSidebarText2nd);
        } else {
            if (item instanceof Event && ((Event) item).getEventCancelled()) {
                views.setInt(R.id.appwidget_listitem_text_location, "setTextColor", mDisabledColorTextTimeAndLocation);
            } else {
                views.setInt(R.id.appwidget_listitem_text_location, "setTextColor", mWidgetProperties.getColorTextTimeAndLocation());
            }
            views.setInt(R.id.appwidget_listitem_text_reminder, "setTextColor", mColorReminderText);
        }

        //Location
        if (!TextUtils.isEmpty(item.getLocation()) && mWidgetProperties.isListShowLocation()) {
            views.setTextViewText(R.id.appwidget_listitem_text_location, item.getLocation());

            if (mBitmapLocationIcon == null) {
                Drawable imageDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_appwidget_location_light);
                int color = mIsDayProWidget ? mFontColorDayProSidebarText2nd : mLastColorTextTimeAndLocation;
                mBitmapLocationIcon = Util.colorizeDrawable(imageDrawable, color, mTextIconSize, mTextIconSize);
            }
            if (mBitmapLocationIcon != null) {
                views.setImageViewBitmap(R.id.appwidget_listitem_text_location_icon, mBitmapLocationIcon);
                views.setViewVisibility(R.id.appwidget_listitem_text_location_icon, View.VISIBLE);
            }
            views.setViewVisibility(R.id.appwidget_listitem_text_location, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.appwidget_listitem_text_location, View.GONE);
            views.setViewVisibility(R.id.appwidget_listitem_text_location_icon, View.GONE);
        }

        //Reminder
        if (item.isHasReminders() && mWidgetProperties.isListShowReminder()) {
            // The reminder query runs with this process's binder identity instead of the calling
            // process's and restores it right afterwards.
            long token = Binder.clearCallingIdentity();
            ArrayList<BaseReminder> reminders = item.getReminders(mContext.getContentResolver());
            Binder.restoreCallingIdentity(token);

            // Picks the largest reminder offset that has not fired yet; -11111 marks "none found".
            // Example: an item beginning in 90 minutes with reminders at 30, 60 and 120 minutes:
            // the 120-minute one lies in the past, so 60 is shown.
            int progress = -11111;
            long itemBegin = item.getMultiDayOriginalBegin();
            for (BaseReminder bReminder : reminders) {
                if (itemBegin - bReminder.getMinutes() * 60000L > System.currentTimeMillis() && bReminder.getMinutes() > progress) {
                    progress = bReminder.getMinutes();
                }
            }

            // Birthdays and items using all-day reminders format the offset with the
            // birthday/all-day formatter; other items format it as minutes.
            if (progress != -11111) {
                String reminderText;
                if (item instanceof Birthday || EventUtil.useAllDayReminders(item)) {
                    reminderText = DateTimeUtil.formatBirthdayAndAllDayReminderTime(mContext, progress, true);
                } else {
                    reminderText = DateTimeUtil.formatMinutes(mContext, progress, true);
                }

                views.setTextViewText(R.id.appwidget_listitem_text_reminder, reminderText);

                // The reminder icon is built once with the reminder or day-pro secondary colour
                // and reused for all rows until its colour or size changes.
                if (mBitmapReminderIcon == null) {
                    Drawable imageDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_appwidget_reminder_light);
                    int color = mIsDayProWidget ? mFontColorDayProSidebarText2nd : mColorReminderText;
                    mBitmapReminderIcon = Util.colorizeDrawable(imageDrawable, color, mTextIconSize, mTextIconSize);
                }

                if (mBitmapReminderIcon != null) {
                    views.setImageViewBitmap(R.id.appwidget_listitem_text_reminder_icon, mBitmapReminderIcon);
                }
                views.setViewVisibility(R.id.appwidget_listitem_text_reminder_icon, View.VISIBLE);
                views.setViewVisibility(R.id.appwidget_listitem_text_reminder, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.appwidget_listitem_text_reminder_icon, View.GONE);
                views.setViewVisibility(R.id.appwidget_listitem_text_reminder, View.GONE);
            }
        } else {
            views.setViewVisibility(R.id.appwidget_listitem_text_reminder_icon, View.GONE);
            views.setViewVisibility(R.id.appwidget_listitem_text_reminder, View.GONE);
        }

        //Map button
        if (mWidgetProperties.isListShowLocationButton() && !TextUtils.isEmpty(item.getLocation())) {
            // The map button needs both the setting and a non-empty location; its icon is built
            // lazily in the title or day-pro colour at the capped button size.
            if (mBitmapMap == null) {
                Drawable imageDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_24dp);
                int color = mIsDayProWidget ? mFontColorDayProSidebarText : mLastColorTextTitle;
                mBitmapMap = Util.colorizeDrawable(imageDrawable, color, mMapImageSize, mMapImageSize);
            }

            views.setViewVisibility(R.id.appwidget_listitem_image_location, View.VISIBLE);
            views.setImageViewBitmap(R.id.appwidget_listitem_image_location, mBitmapMap);

            // The fill-in intent carries the item's address text, built with the user's country,
            // under the location extra key.
            if (mSetIntents) {
                Bundle extras = new Bundle();
                extras.putString("appwidget.factory.intent.extra.location", Util.getItemAddress(item, LocationUtil.getUserCountry(mContext)));
                final Intent fillInIntent = new Intent();
                fillInIntent.putExtras(extras);
                views.setOnClickFillInIntent(R.id.appwidget_listitem_image_location, fillInIntent);
            }
        } else {
            views.setViewVisibility(R.id.appwidget_listitem_image_location, View.GONE);
        }

        //Phone button and mail button and url button
        if ((mWidgetProperties.isListShowPhoneButton() && mCanMakePhoneCalls)
                || mWidgetProperties.isListShowEmailButton()
                || mWidgetProperties.isListShowUrlButton()) {

            //Phone button
            if (mWidgetProperties.isListShowPhoneButton() && mCanMakePhoneCalls && item.getPhoneNumbers() != null && item.getPhoneNumbers().length > 0 && !item.isFlagBoolean2()) {
                // Phone, e-mail and web buttons need the matching setting, addresses parsed by
                // parsePhoneNumbersAndEmailAddresses and a row whose isFlagBoolean2 is false;
                // calls additionally need a device that can place calls.
                if (mBitmapPhone == null) {
                    Drawable imageDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_local_phone_24dp);
                    int color = mIsDayProWidget ? mFontColorDayProSidebarText : mLastColorTextTitle;
                    mBitmapPhone = Util.colorizeDrawable(imageDrawable, color, mMapImageSize, mMapImageSize);
                }

                if (mBitmapPhone != null) {
                    views.setViewVisibility(R.id.appwidget_listitem_phone_location, View.VISIBLE);
                    views.setImageViewBitmap(R.id.appwidget_listitem_phone_location, mBitmapPhone);
                }

                if (mSetIntents) {
                    Bundle extras = new Bundle();
                    extras.putStringArray("appwidget.factory.intent.extra.numbers.to.call", item.getPhoneNumbers());
                    final Intent fillInIntent = new Intent();
                    fillInIntent.putExtras(extras);
                    views.setOnClickFillInIntent(R.id.appwidget_listitem_phone_location, fillInIntent);
                }
            } else {
                views.setViewVisibility(R.id.appwidget_listitem_phone_location, View.GONE);
            }

            //Mail button
            if (mWidgetProperties.isListShowEmailButton() && item.getEmailAddresses() != null && item.getEmailAddresses().length > 0 && !item.isFlagBoolean2()) {
                // Same pattern as the phone button: lazily built icon in the title or day-pro
                // colour, and the parsed addresses passed as a string array extra.
                if (mBitmapEmail == null) {
                    Drawable imageDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_mail_24dp);
                    int color = mIsDayProWidget ? mFontColorDayProSidebarText : mLastColorTextTitle;
                    mBitmapEmail = Util.colorizeDrawable(imageDrawable, color, mMapImageSize, mMapImageSize);
                }

                if (mBitmapEmail != null) {
                    views.setViewVisibility(R.id.appwidget_listitem_email_location, View.VISIBLE);
                    views.setImageViewBitmap(R.id.appwidget_listitem_email_location, mBitmapEmail);
                }

                if (mSetIntents) {
                    Bundle extras = new Bundle();
                    extras.putStringArray("appwidget.factory.intent.extra.emails.to.wrote.to", item.getEmailAddresses());
                    final Intent fillInIntent = new Intent();
                    fillInIntent.putExtras(extras);
                    views.setOnClickFillInIntent(R.id.appwidget_listitem_email_location, fillInIntent);
                }
            } else {
                views.setViewVisibility(R.id.appwidget_listitem_email_location, View.GONE);
            }

            //Url button
            if (mWidgetProperties.isListShowUrlButton() && item.getWebsites() != null && item.getWebsites().length > 0 && !item.isFlagBoolean2()) {
                if (mBitmapUrl == null) {
                    Drawable imageDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_language_24dp);
                    int color = mIsDayProWidget ? mFontColorDayProSidebarText : mLastColorTextTitle;
                    mBitmapUrl = Util.colorizeDrawable(imageDrawable, color, mMapImageSize, mMapImageSize);
                }

                if (mBitmapUrl != null) {
                    views.setViewVisibility(R.id.appwidget_listitem_url_location, View.VISIBLE);
                    views.setImageViewBitmap(R.id.appwidget_listitem_url_location, mBitmapUrl);
                }

                if (mSetIntents) {
                    Bundle extras = new Bundle();
                    extras.putStringArray("appwidget.factory.intent.extra.urls.to.wrote.to", item.getWebsites());
                    final Intent fillInIntent = new Intent();
                    fillInIntent.putExtras(extras);
                    views.setOnClickFillInIntent(R.id.appwidget_listitem_url_location, fillInIntent);
                }
            } else {
                views.setViewVisibility(R.id.appwidget_listitem_url_location, View.GONE);
            }
        } else {
            views.setViewVisibility(R.id.appwidget_listitem_phone_location, View.GONE);
            views.setViewVisibility(R.id.appwidget_listitem_email_location, View.GONE);
            views.setViewVisibility(R.id.appwidget_listitem_url_location, View.GONE);
        }

        //Listitem click
        setListItemIntent(views, item, R.id.appwidget_listitem);

        //Task checkbox
        if (item.isFlagBoolean1() && !mWidgetProperties.isHideTaskCheckBox()) {
            // isFlagBoolean1 is set for tasks by filterItems, so the item is cast to Task;
            // isFlagBoolean2 holds the task status and chooses the checked or unchecked image.
            Bitmap priorityBitmap = getPriorityBitmap(item.isFlagBoolean2(), ((Task) item).getPriority());
            if (priorityBitmap != null) {
                views.setViewVisibility(R.id.appwidget_listitem_image_task, View.VISIBLE);
                views.setImageViewBitmap(R.id.appwidget_listitem_image_task, priorityBitmap);
            }

            // The status extra is the inverse of the current status so a tap requests the opposite
            // state; the widget id is passed so that only this widget is updated afterwards.
            if (mSetIntents) {
                Bundle extras = new Bundle();
                extras.putString("appwidget.factory.intent.extra.task.item.id", item.getItemId());
                extras.putString("appwidget.factory.intent.extra.task.parent.id", ((Task) item).getParentTaskId());
                extras.putBoolean("appwidget.factory.intent.extra.task.status", !item.isFlagBoolean2());
                extras.putIntArray("appwidget.intent.update.appwidget.ids", new int[] {mAppWidgetId});
                final Intent fillInIntent = new Intent();
                fillInIntent.putExtras(extras);
                views.setOnClickFillInIntent(R.id.appwidget_listitem_image_task, fillInIntent);
            }
        } else {
            views.setViewVisibility(R.id.appwidget_listitem_image_task, View.GONE);
        }

        //Postpone button
        views.setViewVisibility(R.id.appwidget_listitem_image_postpone, View.GONE);
        // The postpone button is considered for open tasks with the setting on that have ended
        // before now, end today or earlier, or were moved to today; it starts hidden so every
        // other row leaves it hidden.
        if (mWidgetProperties.isListShowPostponeButton() && item.isFlagBoolean1() && !item.isFlagBoolean2()
                && (item.getDtend() > 0 && item.getDtend() < mCalendarNow.getTimeInMillis() || (item.getEndDay() <= mJulianToday)
                || (item instanceof Task && ((Task) item).isMovedToToday()))) {
            boolean canModify;
            boolean movedToToday = item instanceof Task && ((Task) item).isMovedToToday() && ((Task) item).getBeginBeforeMoveToToday() != item.getBegin();
            // Example: postpone time 0 and a task ending today that was not moved keeps the button
            // hidden; unmodifiable items never show it.
            if ((mTasksPostponeTime == 0 && item.getEndDay() == mJulianToday && !movedToToday) || !item.isCanModify()) {
                canModify = false;
            } else {
                canModify = true;
            }

            if (!canModify) {
                views.setViewVisibility(R.id.appwidget_listitem_image_postpone, View.GONE);
            } else {
                views.setViewVisibility(R.id.appwidget_listitem_image_postpone, View.VISIBLE);


                // In day-pro rows the red icon marks tasks without time text, tasks moved to
                // today, or timed tasks whose end has passed; others get the icon in the sidebar
                // colour.
                if (mIsDayProWidget) {
                    if ((TextUtils.isEmpty(mTimes[0]) && TextUtils.isEmpty(mTimes[1])) || movedToToday ||
                            (item.getDtend() < mCalendarNow.getTimeInMillis() && !item.isAllDay())) {
                        // without time, moved to today or already ended -> red
                        if (mBitmapPostponeRed == null) {
                            Drawable imageDrawable = AppCompatResources.getDrawable(mContext, mRightToLeftLayout ? R.drawable.ic_postpone_rtl_24dp : R.drawable.ic_postpone_24dp);
                            int color = ContextCompat.getColor(mContext, R.color.brand_red);
                            mBitmapPostponeRed = Util.colorizeDrawable(imageDrawable, color, mMapImageSize, mMapImageSize);
                        }
                        if (mBitmapPostponeRed != null) {
                            views.setImageViewBitmap(R.id.appwidget_listitem_image_postpone, mBitmapPostponeRed);
                        }
                    } else {
                        if (mBitmapPostponeBlack == null) {
                            Drawable imageDrawable = AppCompatResources.getDrawable(mContext, mRightToLeftLayout ? R.drawable.ic_postpone_rtl_24dp : R.drawable.ic_postpone_24dp);
                            int color = mIsDayProWidget ? mFontColorDayProSidebarText : mLastColorTextTitle;
                            mBitmapPostponeBlack = Util.colorizeDrawable(imageDrawable, color, mMapImageSize, mMapImageSize);
                        }
                        if (mBitmapPostponeBlack != null) {
                            views.setImageViewBitmap(R.id.appwidget_listitem_image_postpone, mBitmapPostponeBlack);
                        }
                    }
                } else {
                    // Outside day-pro, task widgets also use red for tasks whose end day is before
                    // today, while other widgets use red for tasks without time text; moved or
                    // already-ended timed tasks are red in both.
                    if ((mWidgetProperties.getWidgetType() == WidgetType.TASK && item.getEndDay() < mJulianToday) || (mWidgetProperties.getWidgetType() != WidgetType.TASK && (TextUtils.isEmpty(mTimes[0])
                            && TextUtils.isEmpty(mTimes[1]))) || movedToToday ||
                            (item.getDtend() < mCalendarNow.getTimeInMillis() && !item.isAllDay())) {
                        // overdue, without time, moved to today or already ended -> red
                        if (mBitmapPostponeRed == null) {
                            Drawable imageDrawable = AppCompatResources.getDrawable(mContext, mRightToLeftLayout ? R.drawable.ic_postpone_rtl_24dp : R.drawable.ic_postpone_24dp);
                            int color = ContextCompat.getColor(mContext, R.color.brand_red);
                            mBitmapPostponeRed = Util.colorizeDrawable(imageDrawable, color, mMapImageSize, mMapImageSize);
                        }
                        if (mBitmapPostponeRed != null) {
                            views.setImageViewBitmap(R.id.appwidget_listitem_image_postpone, mBitmapPostponeRed);
                        }
                    } else {
                        if (mBitmapPostponeBlack == null) {
                            Drawable imageDrawable = AppCompatResources.getDrawable(mContext, mRightToLeftLayout ? R.drawable.ic_postpone_rtl_24dp : R.drawable.ic_postpone_24dp);
                            int color = mIsDayProWidget ? mFontColorDayProSidebarText : mLastColorTextTitle;
                            mBitmapPostponeBlack = Util.colorizeDrawable(imageDrawable, color, mMapImageSize, mMapImageSize);
                        }
                        if (mBitmapPostponeBlack != null) {
                            views.setImageViewBitmap(R.id.appwidget_listitem_image_postpone, mBitmapPostponeBlack);
                        }
                    }
                }

                // The postpone fill-in intent carries the item id and this widget's id.
                if (mSetIntents) {
                    Bundle extras = new Bundle();
                    extras.putString("appwidget.factory.intent.extra.task.postpone", item.getId());
                    extras.putIntArray("appwidget.intent.update.appwidget.ids", new int[] {mAppWidgetId});
                    final Intent fillInIntent = new Intent();
                    fillInIntent.putExtras(extras);
                    views.setOnClickFillInIntent(R.id.appwidget_listitem_image_postpone, fillInIntent);
                }
            }
        }

        //Linked contact button
        if (mWidgetProperties.isListShowLinkedContactButton() && !(item instanceof Birthday) && item.getLinkedContact() != null) {
            views.setViewVisibility(R.id.appwidget_listitem_linked_contact_badge, View.VISIBLE);

            // The badge is the button size plus the layout's small padding on both sides; its
            // image comes from loadContactImage with rounding off, so the fallback is the shared
            // anonymous bitmap.
            int padding = 0;
            if (mWidgetProperties.getWidgetType() == WidgetType.DAYPRO) {
                padding = mPaddingListItemLittleDayPro;
            } else {
                padding = mPaddingListItemLittle;
            }
            boolean roundedImage = false;
            int size = mMapImageSize + 2 * padding;

            views.setImageViewBitmap(R.id.appwidget_listitem_linked_contact_badge, loadContactImage(item, size, roundedImage, padding));

            if (mSetIntents) {
                // Contact lookup URIs are built from the linked contact's id and lookup key; no
                // click intent is set if that yields null.
                Uri contactUri = ContactsContract.Contacts.getLookupUri(item.getLinkedContact().getContactId(), item.getLinkedContact().getLookUp());

                if (contactUri != null) {
                    Bundle extras = new Bundle();
                    extras.putString("appwidget.factory.intent.extra.birthday.contact.info", contactUri.toString());
                    final Intent fillInIntent = new Intent();
                    fillInIntent.putExtras(extras);
                    views.setOnClickFillInIntent(R.id.appwidget_listitem_linked_contact_badge, fillInIntent);
                }
            }
        } else {
            views.setViewVisibility(R.id.appwidget_listitem_linked_contact_badge, View.GONE);
        }

        //Title
        views.setTextViewText(R.id.appwidget_listitem_text_title, item.getEventTitleOrNoTitle(mContext));
        // Cancelled events strike through only the title, rows with isFlagBoolean2 (completed
        // tasks) strike through every text, and all others clear strike-through; each branch sets
        // all five text views so no earlier flag value is kept.
        if (item instanceof Event && ((Event) item).getEventCancelled()) {
            views.setInt(R.id.appwidget_listitem_text_title, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            views.setInt(R.id.appwidget_listitem_text_time, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
            views.setInt(R.id.appwidget_listitem_text_endtime, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
            views.setInt(R.id.appwidget_listitem_text_reminder, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
            views.setInt(R.id.appwidget_listitem_text_location, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
            if (mWidgetProperties.getWidgetType() == WidgetType.DAY)
                views.setInt(R.id.appwidget_listitem_text_daysahead, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
        } else if (item.isFlagBoolean2()) {
            views.setInt(R.id.appwidget_listitem_text_title, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            views.setInt(R.id.appwidget_listitem_text_time, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            views.setInt(R.id.appwidget_listitem_text_endtime, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            views.setInt(R.id.appwidget_listitem_text_reminder, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            views.setInt(R.id.appwidget_listitem_text_location, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            if (mWidgetProperties.getWidgetType() == WidgetType.DAY)
                views.setInt(R.id.appwidget_listitem_text_daysahead, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            views.setInt(R.id.appwidget_listitem_text_title, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
            views.setInt(R.id.appwidget_listitem_text_time, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
            views.setInt(R.id.appwidget_listitem_text_endtime, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
            views.setInt(R.id.appwidget_listitem_text_reminder, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
            views.setInt(R.id.appwidget_listitem_text_location, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
            if (mWidgetProperties.getWidgetType() == WidgetType.DAY)
                views.setInt(R.id.appwidget_listitem_text_daysahead, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
        }

        return views;
    }

    /**
     * Attaches the row-opening fill-in intent to the given view: the item-type constant depends on
     * isFlagBoolean1, Event or Birthday, and item id, begin and end always go along. Items of
     * other classes get no type extra.
     */
    private void setListItemIntent(RemoteViews views, BaseItem item, int appwidget_listitem) {
        if (mSetIntents) {
            Bundle extras = new Bundle();
            if (item.isFlagBoolean1()) {
                extras.putInt("appwidget.factory.intent.extra.item.type", 34672342);
            } else if (item instanceof Event) {
                extras.putInt("appwidget.factory.intent.extra.item.type", 12399712);
            } else if (item instanceof Birthday) {
                extras.putInt("appwidget.factory.intent.extra.item.type", 12399720);
            }
            extras.putString("appwidget.factory.intent.extra.item.id", item.getItemId());
            extras.putLong("appwidget.factory.intent.extra.item.begin.time", item.getBegin());
            extras.putLong("appwidget.factory.intent.extra.item.end.time", item.getEnd());
            final Intent fillInIntent = new Intent();
            fillInIntent.putExtras(extras);
            views.setOnClickFillInIntent(appwidget_listitem, fillInIntent);
        }
    }

    /**
     * Opens the birthday's contact: the lookup URI built from the contact id and lookup key is
     * sent on the colour box; nothing is attached when the URI is null.
     */
    private void setListItemBirthdayIntent(RemoteViews views, BaseItem item) {
        if (mSetIntents) {
            Birthday bItem = (Birthday) item;
            Uri contactUri = ContactsContract.Contacts.getLookupUri(bItem.contactId, bItem.lookupKey);

            if (contactUri != null) {
                Bundle extras = new Bundle();
                extras.putString("appwidget.factory.intent.extra.birthday.contact.info", contactUri.toString());
                final Intent fillInIntent = new Intent();
                fillInIntent.putExtras(extras);
                views.setOnClickFillInIntent(R.id.appwidget_listitem_image_color, fillInIntent);
            }
        }
    }

    /**
     * Returns the checkbox image for a task: plain checked or unchecked images for priority 0, and
     * for priorities -2, -1, 1 and 2 a copy of the plain image with the priority drawable painted
     * on, cached per priority and state. Other priorities are drawn fresh on each call and not
     * kept.
     */
    private Bitmap getPriorityBitmap(boolean isChecked, int priority) {
        //create the plain checkbox bitmaps if needed
        if (mBitmapTaskChecked == null) {
            Drawable imageDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_checkbox_appwidget_active);
            int color = mIsDayProWidget ? mFontColorDayProSidebarText : mLastColorTextTitle;
            mBitmapTaskChecked = Util.colorizeDrawable(imageDrawable, color, mMapImageSize, mMapImageSize);
        }
        if (mBitmapTaskUnchecked == null) {
            Drawable imageDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_checkbox_appwidget_inactive);
            int color = mIsDayProWidget  ? mFontColorDayProSidebarText : mLastColorTextTitle;
            mBitmapTaskUnchecked = Util.colorizeDrawable(imageDrawable, color, mMapImageSize, mMapImageSize);
        }
        if (priority == 0) {
            return isChecked ? mBitmapTaskChecked : mBitmapTaskUnchecked;
        }

        //return old priority bitmap
        switch (priority) {
            case -2:
                if (isChecked && mBitmapTaskCheckedVeryLow != null) {
                    return mBitmapTaskCheckedVeryLow;
                } else if (!isChecked && mBitmapTaskUncheckedVeryLow != null) {
                    return mBitmapTaskUncheckedVeryLow;
                }
                break;
            case -1:
                if (isChecked && mBitmapTaskCheckedLow != null) {
                    return mBitmapTaskCheckedLow;
                } else if (!isChecked && mBitmapTaskUncheckedLow != null) {
                    return mBitmapTaskUncheckedLow;
                }
                break;
            case 1:
                if (isChecked && mBitmapTaskCheckedHigh != null) {
                    return mBitmapTaskCheckedHigh;
                } else if (!isChecked && mBitmapTaskUncheckedHigh != null) {
                    return mBitmapTaskUncheckedHigh;
                }
                break;
            case 2:
                if (isChecked && mBitmapTaskCheckedVeryHigh != null) {
                    return mBitmapTaskCheckedVeryHigh;
                } else if (!isChecked && mBitmapTaskUncheckedVeryHigh != null) {
                    return mBitmapTaskUncheckedVeryHigh;
                }
                break;
        }

        //create new one
        Bitmap newBitmap = (isChecked) ? mBitmapTaskChecked : mBitmapTaskUnchecked;
        // A mutable copy is needed because Canvas draws only into mutable bitmaps, and it keeps
        // the cached plain checkbox unchanged.
        newBitmap = newBitmap.copy(mBitmapTaskChecked.getConfig(), true);
        Canvas newBitmapCanvas = new Canvas(newBitmap);

        Drawable priorityDrawable = AppCompatResources.getDrawable(mContext, EventUtil.getPriorityDrawable(priority));
        if (priorityDrawable != null) {
            // Places the priority marker at the lower left, shifted partly outside the checkbox.
            // Example: a 40px button gives marker 28px and shift 4px, so bounds are (-4, 16, 24,
            // 44) and the parts outside the bitmap are clipped.
            priorityDrawable.setBounds(-mPriorityInnerPadding, mMapImageSize - mPrioritySize + mPriorityInnerPadding, mPrioritySize - mPriorityInnerPadding, mMapImageSize + mPriorityInnerPadding);
            priorityDrawable.draw(newBitmapCanvas);
        }


        //store priority bitmap and return
        switch (priority) {
            case -2:
                if (isChecked) {
                    mBitmapTaskCheckedVeryLow = newBitmap;
                } else {
                    mBitmapTaskUncheckedVeryLow = newBitmap;
                }
                break;
            case -1:
                if (isChecked) {
                    mBitmapTaskCheckedLow = newBitmap;
                } else {
                    mBitmapTaskUncheckedLow = newBitmap;
                }
                break;
            case 1:
                if (isChecked) {
                    mBitmapTaskCheckedHigh = newBitmap;
                } else {
                    mBitmapTaskUncheckedHigh = newBitmap;
                }
                break;
            case 2:
                if (isChecked) {
                    mBitmapTaskCheckedVeryHigh = newBitmap;
                } else {
                    mBitmapTaskUncheckedVeryHigh = newBitmap;
                }
                break;
        }
        return newBitmap;
    }

    /**
     * Walks backwards from the given index to the top of the list; true only if an entry with the
     * parent task's id starts today. A negative start index returns false without checking.
     */
    private boolean happensParentTaskToday(int position, Task item) {
        for (int i = position; i >= 0; i--) {
            if (mItems.get(i).getId().equals(item.getParentTaskId()) && mItems.get(i).getStartDay() == mJulianToday)
                return true;
        }
        return false;
    }

    /**
     * Builds a placeholder row for an empty agenda day: an invisible spacer keeps text aligned
     * with item rows, the background follows the same today rules as items, and the title uses the
     * time/location colour.
     */
    public RemoteViews getEmptyViewAt(int position) {
        RemoteViews views = new RemoteViews(mPackageName,
                R.layout.appwidget_layout_listitem_empty);

        BaseItem item = mItems.get(position);

        setColorBoxTransparent(views, item);

        if (mWidgetProperties.getColorListBackground() == mWidgetProperties.getColorBackgroundTodayList() && mDividerNotShownOrFullyOpaque) {
            views.setInt(R.id.appwidget_listitem_bg, "setBackgroundColor", 0);
        } else if (Color.alpha(mWidgetProperties.getColorBackgroundTodayList()) == 255 && mDividerNotShownOrFullyOpaque) {
            if (item.getStartDay() == mJulianToday) {
                views.setInt(R.id.appwidget_listitem_bg, "setBackgroundColor", mWidgetProperties.getColorBackgroundTodayList());
            } else {
                views.setInt(R.id.appwidget_listitem_bg, "setBackgroundColor", 0);
            }
        } else {
            if (item.getStartDay() == mJulianToday) {
                views.setInt(R.id.appwidget_listitem_bg, "setBackgroundColor", mWidgetProperties.getColorBackgroundTodayList());
            } else {
                views.setInt(R.id.appwidget_listitem_bg, "setBackgroundColor", mWidgetProperties.getColorListBackground());
            }
        }

        if (mIsDayProWidget) {
            views.setInt(R.id.appwidget_listitem_text_title, "setTextColor", mFontColorDayProSidebarText);
        } else {
            views.setInt(R.id.appwidget_listitem_text_title, "setTextColor", mWidgetProperties.getColorTextTimeAndLocation());
        }

        views.setFloat(R.id.appwidget_listitem_text_title, "setTextSize", mFontSizeTitle);

        views.setTextViewText(R.id.appwidget_listitem_text_title, item.getEventTitleOrNoTitle(mContext));

        //click on an empty day adds an event on that day
        if (mSetIntents) {
            // Tapping an empty day sends a list-item action to WidgetProvider with the same type
            // constant setListItemIntent uses for events and the placeholder's begin time.
            Intent shortcutIntent = new Intent(mContext, WidgetProvider.class);
            shortcutIntent.setAction("appwidget.factory.intent.action.list.item");
            Bundle extras = new Bundle();
            extras.putInt("appwidget.factory.intent.extra.item.edit.type", 12399712);
            extras.putLong("appwidget.factory.intent.extra.item.begin.time", item.getBegin());
            shortcutIntent.putExtras(extras);
            views.setOnClickFillInIntent(R.id.appwidget_listitem, shortcutIntent);
        }

        return views;
    }

    /**
     * Builds a date or group header row; rows without isFlagBoolean1 produce null. Title,
     * description, begin, start day and dtstart come from addListHeaders and setHeaderItemDate,
     * and this method reads them to decide today highlighting, week numbers, markers and click
     * targets.
     */
    public RemoteViews getHeaderViewAt(int position) {
        RemoteViews views = null;
        BaseItem item = mItems.get(position);
        if (item.isFlagBoolean1()) { //Header
            item = mItems.get(position);

            if (mWidgetProperties.getListLayout() == 0) {
                views = new RemoteViews(mPackageName, R.layout.appwidget_layout_listitem_header_single);
            } else {
                views = new RemoteViews(mPackageName, R.layout.appwidget_layout_listitem_header);
            }

            if (item != null) {
                int paddingBig = mResources.getDimensionPixelSize(R.dimen.appwidget_listitem_padding_medium);
                int paddingSmall = mResources.getDimensionPixelSize(R.dimen.appwidget_listitem_padding_small);

                int size;
                int markerSize;
                // Marker and spacer sizes per colour-box layout. Example with a 60px colour image
                // at density 2: layout 0 has no spacer and a marker of max(15, 6) + 4 = 19px; the
                // bar layout 3 has a 15px spacer and the same 19px marker; other layouts use the
                // full 60px spacer and a marker 1.3 times the text icon size.
                if (mWidgetProperties.getColorBoxLayout() == 0) {
                    size = 0;
                    markerSize = Math.max(mColorImageSize / 4, (int) (mDensity * 3)) + (int) (mDensity * 2);
                } else if (mWidgetProperties.getColorBoxLayout() == 3) {
                    size = Math.max(mColorImageSize / 4, (int) (mDensity * 3));
                    markerSize = size + (int) (mDensity * 2);
                } else {
                    size = mColorImageSize;
                    markerSize = (int) (mTextIconSize * 1.3f);
                }

                Bitmap moonBitmap = null;

                // Markers only appear for dated headers with a positive start day; a
                // daylight-saving change on that day takes precedence over a moon phase.
                if (item.getStartDay() > 0 && item.getDtstart() != Long.MAX_VALUE) {
                    DaylightSavingTimeChange daylightSavingTimeChange = mDaylightSavingTimeChangeZoneId != null ? DaylightSavingTimeChangeUtil.getChangeForJulianDay(item.getStartDay(), mDaylightSavingTimeChangeZoneId) : null;
                    moonBitmap = daylightSavingTimeChange != null ? DaylightSavingTimeChangeUtil.getTintedBitmap(mContext, daylightSavingTimeChange, mDaylightSavingTimeChangeTintColor, markerSize) : null;
                    if (moonBitmap == null && mMoonPhases != null) {
                        moonBitmap = MoonPhaseUtil.getTintedPhaseBitmap(mContext, mMoonPhases, item.getStartDay(), mMoonTintColor, markerSize);
                    }
                }

                // Indented headers reuse the invisible colour-box spacer so their text lines up
                // with item text; when a marker is shown the spacer is removed and the spacer
                // bitmap is reused as divider padding.
                if (mWidgetProperties.isIndentHeader()) {
                    Bitmap colorBoxTransparent = setColorBoxTransparent(views, item);

                    if (moonBitmap != null) {
                        views.setViewVisibility(R.id.appwidget_listitem_image_color, View.GONE);
                    }

                    if (colorBoxTransparent != null) {
                        views.setImageViewBitmap(R.id.appwidget_listitem_diver_padding_image, colorBoxTransparent);
                        views.setViewVisibility(R.id.appwidget_listitem_diver_padding_image, View.VISIBLE);

                        if (mWidgetProperties.getColorListBackground() == mWidgetProperties.getColorBackgroundTodayList() && mDividerNotShownOrFullyOpaque) {
                            views.setInt(R.id.appwidget_listitem_diver_padding_image, "setBackgroundColor", 0);
                        } else if (Color.alpha(mWidgetProperties.getColorBackgroundTodayList()) == 255 && mDividerNotShownOrFullyOpaque) {
                            // A header counts as today when its title equals the localised "today"
                            // string, which setHeaderItemDate assigns; task widgets only highlight
                            // it with sort order 0 or 1.
                            if (item.getTitle().equals(mContext.getString(R.string.today)) && (mWidgetProperties.getWidgetType() != WidgetType.TASK || mWidgetProperties.getSortOrder() <= 1)) {
                                views.setInt(R.id.appwidget_listitem_diver_padding_image, "setBackgroundColor", mWidgetProperties.getColorBackgroundTodayList());
                            } else {
                                views.setInt(R.id.appwidget_listitem_diver_padding_image, "setBackgroundColor", 0);
                            }
                        } else {
                            if (item.getTitle().equals(mContext.getString(R.string.today)) && (mWidgetProperties.getWidgetType() != WidgetType.TASK || mWidgetProperties.getSortOrder() <= 1)) {
                                views.setInt(R.id.appwidget_listitem_diver_padding_image, "setBackgroundColor", mWidgetProperties.getColorBackgroundTodayList());
                            } else {
                                views.setInt(R.id.appwidget_listitem_diver_padding_image, "setBackgroundColor", mWidgetProperties.getColorListBackground());
                            }
                        }
                    } else {
                        views.setViewVisibility(R.id.appwidget_listitem_diver_padding_image, View.GONE);
                    }
                } else {
                    views.setViewVisibility(R.id.appwidget_listitem_image_color, View.GONE);
                    views.setViewVisibility(R.id.appwidget_listitem_diver_padding_image, View.GONE);
                }

                // Header background and the padding below the divider follow the same three-way
                // rule as item rows, keyed on the today title instead of the start day.
                if (mWidgetProperties.getColorListBackground() == mWidgetProperties.getColorBackgroundTodayList() && mDividerNotShownOrFullyOpaque) {
                    views.setInt(R.id.appwidget_listitem_bg, "setBackgroundColor", 0);
                    views.setInt(R.id.appwidget_layout_divider_padding_bottom, "setBackgroundColor", 0);
                } else if (Color.alpha(mWidgetProperties.getColorBackgroundTodayList()) == 255 && mDividerNotShownOrFullyOpaque) {
                    if (item.getTitle().equals(mContext.getString(R.string.today)) && (mWidgetProperties.getWidgetType() != WidgetType.TASK || mWidgetProperties.getSortOrder() <= 1)) {
                        views.setInt(R.id.appwidget_listitem_bg, "setBackgroundColor", mWidgetProperties.getColorBackgroundTodayList());
                        views.setInt(R.id.appwidget_layout_divider_padding_bottom, "setBackgroundColor", mWidgetProperties.getColorBackgroundTodayList());
                    } else {
                        views.setInt(R.id.appwidget_listitem_bg, "setBackgroundColor", 0);
                        views.setInt(R.id.appwidget_layout_divider_padding_bottom, "setBackgroundColor", 0);
                    }
                } else {
                    if (item.getTitle().equals(mContext.getString(R.string.today)) && (mWidgetProperties.getWidgetType() != WidgetType.TASK || mWidgetProperties.getSortOrder() <= 1)) {
                        views.setInt(R.id.appwidget_listitem_bg, "setBackgroundColor", mWidgetProperties.getColorBackgroundTodayList());
                        views.setInt(R.id.appwidget_layout_divider_padding_bottom, "setBackgroundColor", mWidgetProperties.getColorBackgroundTodayList());
                    } else {
                        views.setInt(R.id.appwidget_listitem_bg, "setBackgroundColor", mWidgetProperties.getColorListBackground());
                        views.setInt(R.id.appwidget_layout_divider_padding_bottom, "setBackgroundColor", mWidgetProperties.getColorListBackground());
                    }
                }

                views.setInt(R.id.appwidget_listitem_text_big, "setTextColor", mWidgetProperties.getColorTextListHeader());
                views.setFloat(R.id.appwidget_listitem_text_big, "setTextSize", mFontSizeDayBig);

                views.setInt(R.id.appwidget_listitem_text_small, "setTextColor", mWidgetProperties.getColorTextListHeader());
                views.setFloat(R.id.appwidget_listitem_text_small, "setTextSize", mFontSizeDaySmall);

                views.setTextViewText(R.id.appwidget_listitem_text_big, item.getTitle());

                // Today's header has begin 0, so its week number is taken from today's calendar;
                // other headers use their begin time in the week-number calendar. An existing
                // description is kept before the week text.
                if (mWidgetProperties.isShowWeekNumbers() && item.getDtstart() != Long.MAX_VALUE) {
                    int weekNumber;
                    if(item.getBegin() == 0L) {
                        weekNumber = mCalendarToday.get(Calendar.WEEK_OF_YEAR);
                    } else {
                        mCalendarWeekNumber.setTimeInMillis(item.getBegin());
                        weekNumber = mCalendarWeekNumber.get(Calendar.WEEK_OF_YEAR);
                    }
                    String weekNumberStr = mContext.getString(R.string.agenda_weeknumber_short_format, weekNumber);

                    if (!TextUtils.isEmpty(item.getDescription())) {
                        weekNumberStr = item.getDescription() + ",  " + weekNumberStr;
                    }
                    views.setTextViewText(R.id.appwidget_listitem_text_small, weekNumberStr);
                } else {
                    views.setTextViewText(R.id.appwidget_listitem_text_small, item.getDescription());
                }

                if (moonBitmap != null) {

                    // When the spacer is wider than the marker, the marker is centred in a
                    // transparent bitmap of spacer width. Example: spacer 40px and marker 20px
                    // give a 40×20 bitmap with the marker drawn at x = 10.
                    if (size > 0) {
                        int targetHeight = markerSize;
                        int widthDelta = Math.max(size, targetHeight);
                        if (widthDelta > targetHeight) {
                            Bitmap out = Bitmap.createBitmap(widthDelta, targetHeight, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(out);
                            final float targetLeft = (widthDelta - targetHeight) / 2f;
                            canvas.drawBitmap(moonBitmap, targetLeft, 0, null);
                            moonBitmap = out;
                        }

                        // Once the marker occupies the spacer column, the header text gets the
                        // larger padding as well.
                        paddingSmall = paddingBig;
                    }

                    views.setViewPadding(R.id.appwidget_listitem_moon, paddingBig, 0, 0, 0);
                    views.setViewPadding(R.id.appwidget_listitem_text_big, paddingSmall, 0, 0, 0);
                    views.setImageViewBitmap(R.id.appwidget_listitem_moon, moonBitmap);
                    views.setViewVisibility(R.id.appwidget_listitem_moon, View.VISIBLE);
                } else {
                    views.setViewVisibility(R.id.appwidget_listitem_moon, View.GONE);
                }

                if( mWidgetProperties.getHeaderDivider()) {
                    views.setViewVisibility(R.id.appwidget_layout_divider_padding_layout, View.VISIBLE);
                    views.setViewVisibility(R.id.appwidget_layout_divider_padding_bottom, View.VISIBLE);

                    views.setInt(R.id.appwidget_layout_divider_padding, "setBackgroundColor", mWidgetProperties.getColorDivider());
                } else {
                    views.setViewVisibility(R.id.appwidget_layout_divider_padding_layout, View.GONE);
                    views.setViewVisibility(R.id.appwidget_layout_divider_padding_bottom, View.GONE);
                }

                if (mSetIntents) {
                    Bundle extras = new Bundle();
                    // Undated headers and task widgets sorted by something other than date open
                    // one view-pager position; other headers open another, together with the
                    // header's begin time.
                    if ((mWidgetProperties.getWidgetType() == WidgetType.TASK && mWidgetProperties.getSortOrder() > 1) || item.getDtstart() == Long.MAX_VALUE) {
                        extras.putInt("appwidget.factory.intent.extra.viewpager.position", 6);
                    } else {
                        extras.putInt("appwidget.factory.intent.extra.viewpager.position", 3);
                    }

                    extras.putLong("appwidget.factory.intent.extra.item.begin.time", item.getBegin());
                    final Intent fillInIntent = new Intent();
                    fillInIntent.putExtras(extras);
                    views.setOnClickFillInIntent(R.id.appwidget_listitem, fillInIntent);
                }

                if (mWidgetProperties.isShowHeaderAddButtons()) {
                    if (mBitmapHeaderAdd != null) {
                        views.setImageViewBitmap(R.id.appwidget_layout_button_add_event_task_item, mBitmapHeaderAdd);
                        views.setViewVisibility(R.id.appwidget_layout_button_add_event_task_item, View.VISIBLE);
                    }

                    if (mSetIntents) {
                        Intent shortcutIntent = new Intent(mContext, WidgetProvider.class);
                        shortcutIntent.setAction("appwidget.factory.intent.action.list.item");

                        Bundle extras = new Bundle();

                        // The add button creates a task in task widgets, under the no-due-date
                        // header, or when calendar permission is missing; otherwise it creates an
                        // event at the header's begin time. Task widgets also ask to show all task
                        // lists.
                        if (mWidgetProperties.getWidgetType() == WidgetType.TASK || item.getDtstart() == Long.MAX_VALUE || !PermissionGroupHelper.hasCalendarPermission(mContext)) {
                            if (mWidgetProperties.getWidgetType() == WidgetType.TASK) {
                                extras.putBoolean("extra_show_all_tasklists", true);
                            }
                            extras.putInt("appwidget.factory.intent.extra.item.edit.type", 34672342);
                        } else {
                            extras.putInt("appwidget.factory.intent.extra.item.edit.type", 12399712);
                        }

                        extras.putLong("appwidget.factory.intent.extra.item.begin.time", item.getBegin());
                        shortcutIntent.putExtras(extras);
                        views.setOnClickFillInIntent(R.id.appwidget_layout_button_add_event_task_item, shortcutIntent);
                    }
                } else {
                    views.setViewVisibility(R.id.appwidget_layout_button_add_event_task_item, View.GONE);
                }
            }
        }
        return views;
    }

    /**
     * Draws the leading colour image of an item row by colour-box layout: 0 none (only an indent
     * for subtasks), 1 solid box, 2 time box, 3 bar, 4 days indicator, 5 emoticon with time-box
     * fallback. Day-pro rows always get the thin bar; unknown layouts leave the image view as
     * inflated.
     */
    private void setColorBox(RemoteViews views, BaseItem item) {
        if (mIsDayProWidget) {
            setSmallItemColorBarWithNoIndention(views, item);
        } else {
            switch (mWidgetProperties.getColorBoxLayout()) {
                case 0:
                    if (item.isFlagBoolean3()) {
                        setItemTransparentSubTask(views);
                    } else {
                        views.setViewVisibility(R.id.appwidget_listitem_image_color, View.GONE);
                    }
                    break;
                case 1:
                    setItemColor(views, item);
                    break;
                case 4:
                    setItemColorIndicatorBox(views, item);
                    break;
                case 2:
                    setItemColorTimeBox(views, item, mTimes[0], mTimes[1], mTimes[2]);
                    break;
                case 3:
                    setItemColorBar(views, item);
                    break;
                case 5:
                    try {
                        // Emoticon failures are logged and leave the colour image as it is instead
                        // of failing the whole row.
                        setEmoticonIfAvailable(views, item, mTimes[0], mTimes[1], mTimes[2]);
                    } catch (Exception e) {
                        LogUtil.logException(e);
                    }
                    break;
            }
        }
    }

    /**
     * Single-line row: after the common fill, timed items show slot 3 of mTimes either in the
     * end-time view (when end times are on in agenda or day widgets) or in the start-time view;
     * all-day items show no time.
     */
    public RemoteViews getSingleLineViewAt(int position) {
        BaseItem item = mItems.get(position);
        RemoteViews views = new RemoteViews(mPackageName, R.layout.appwidget_layout_listitem_single);
        views = getListItemViewAt(item, views, position);

        setColorBox(views, item);

        if (!item.isAllDay()) {
            //show end time not displayed by default
            if (mWidgetProperties.isListShowEndTime() && (mWidgetProperties.getWidgetType() == WidgetType.AGENDA || mWidgetProperties.getWidgetType() == WidgetType.DAY)) {
                views.setTextViewText(R.id.appwidget_listitem_text_endtime, mTimes[3]);
                views.setViewVisibility(R.id.appwidget_listitem_text_endtime, View.VISIBLE);
                views.setViewVisibility(R.id.appwidget_listitem_text_time, View.GONE);
            } else if (mShowStartTime) {
                //show start time of the item
                views.setTextViewText(R.id.appwidget_listitem_text_time, mTimes[3]);
                views.setViewVisibility(R.id.appwidget_listitem_text_time, View.VISIBLE);
                views.setViewVisibility(R.id.appwidget_listitem_text_endtime, View.GONE);
            } else {
                //no start and end time shown
                views.setViewVisibility(R.id.appwidget_listitem_text_time, View.GONE);
                views.setViewVisibility(R.id.appwidget_listitem_text_endtime, View.GONE);
            }
        } else {
            //all day items show no time
            views.setViewVisibility(R.id.appwidget_listitem_text_time, View.GONE);
            views.setViewVisibility(R.id.appwidget_listitem_text_endtime, View.GONE);
        }

        // Day-pro single rows replace the time with an "overdue" label for timed items that have
        // ended and all-day items whose end day is before today, and otherwise hide it.
        if (mIsDayProWidget) {
            if ((item.getDtend() < mCalendarNow.getTimeInMillis() && !item.isAllDay()) ||
                    (item.getEndDay() < mJulianToday && item.isAllDay())) {
                views.setViewVisibility(R.id.appwidget_listitem_text_time, View.VISIBLE);
                views.setTextViewText(R.id.appwidget_listitem_text_time, mContext.getString(R.string.overdue));
            } else {
                views.setViewVisibility(R.id.appwidget_listitem_text_time, View.GONE);
            }
        }
        return views;
    }

    public RemoteViews getDoubleLineViewAt(int position) {
        BaseItem item = mItems.get(position);
        RemoteViews views = new RemoteViews(mPackageName, R.layout.appwidget_layout_listitem_double);
        views = getListItemViewAt(item, views, position);

        setColorBox(views, item);

        //Show padding if line can not be displayed
        showPaddingAndDateText(views, item, false);


        return views;
    }

    /**
     * Day-pro double-line row: the second line is shown for a location, a reminder or an overdue
     * item, and the title is then limited to one line; without a second line the title may use two
     * lines.
     */
    public RemoteViews getDayProDoubleLineViewAt(int position) {
        BaseItem item = mItems.get(position);
        RemoteViews views = new RemoteViews(mPackageName, R.layout.appwidget_layout_listitem_double_daypro);
        views = getListItemViewAt(item, views, position);

        setColorBox(views, item);

        // Overdue means a timed item whose end is before the refresh time or an all-day item whose
        // end day is before today.
        boolean isOverdue = (item.getDtend() < mCalendarNow.getTimeInMillis() && !item.isAllDay()) || (item.getEndDay() < mJulianToday && item.isAllDay());

        //if has to display a second line
        if ((!TextUtils.isEmpty(item.getLocation()) && mWidgetProperties.isListShowLocation()) || (item.isHasReminders() && mWidgetProperties.isListShowReminder()) || isOverdue) {
            // When the second line is shown for a location or reminder only, the time text is
            // cleared so it shows no leftover time.
            views.setViewVisibility(R.id.appwidget_listitem_text_reminder_layout, View.VISIBLE);

            views.setInt(R.id.appwidget_listitem_text_title, "setMaxLines", 1);

            if (isOverdue) {
                views.setTextViewText(R.id.appwidget_listitem_text_time, mContext.getString(R.string.overdue));
                views.setViewVisibility(R.id.appwidget_listitem_text_time, View.VISIBLE);
            } else {
                views.setTextViewText(R.id.appwidget_listitem_text_time, "");
            }
        } else {
            views.setViewVisibility(R.id.appwidget_listitem_text_reminder_layout, View.GONE);

            views.setInt(R.id.appwidget_listitem_text_title, "setMaxLines", 2);
        }

        return views;
    }

    public RemoteViews getTripleLineViewAt(int position) {
        BaseItem item = mItems.get(position);
        RemoteViews views = new RemoteViews(mPackageName, R.layout.appwidget_layout_listitem_triple);
        views = getListItemViewAt(item, views, position);

        setColorBox(views, item);

        //Show padding if line can not be displayed
        showPaddingAndDateText(views, item, true);


        return views;
    }

    /**
     * Configures the time line and spacing for double and triple rows: title wrapping follows the
     * full-title setting, and the time text is chosen from the item's kind and due date.
     */
    private void showPaddingAndDateText(RemoteViews views, BaseItem item, boolean hasThreeLines) {
        if (!mWidgetProperties.isShowFullTitle()) {
            views.setBoolean(R.id.appwidget_listitem_text_title, "setSingleLine", true);
        } else {
            views.setBoolean(R.id.appwidget_listitem_text_title, "setSingleLine", false);
        }
        if (mShowPaddingSmall) {
            views.setViewVisibility(R.id.appwidget_padding_view_small, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.appwidget_padding_view_small, View.GONE);
        }
        views.setViewVisibility(R.id.appwidget_listitem_text_reminder_layout, View.VISIBLE);
        views.setViewVisibility(R.id.appwidget_listitem_text_time, View.VISIBLE);

        // Undated tasks that are top-level or whose parent is undated get an empty time line when
        // the widget sorts by date; triple rows then hide the reminder line and show the small
        // padding instead.
        if (item instanceof Task && item.getDtstart() == Long.MAX_VALUE && (!item.isFlagBoolean3() || item.isFlagBoolean4()) && (mWidgetProperties.getWidgetType() != WidgetType.TASK || mWidgetProperties.getSortOrder() < 2)) {
            views.setTextViewText(R.id.appwidget_listitem_text_time, "");
            if (hasThreeLines) {
                views.setViewVisibility(R.id.appwidget_listitem_text_reminder_layout, View.GONE);
                views.setViewVisibility(R.id.appwidget_padding_view_small, View.VISIBLE);
            }
        } else if (item instanceof Birthday) {
            views.setTextViewText(R.id.appwidget_listitem_text_time, item.getCollectionName());
        } else if (item.getDtstart() == Long.MAX_VALUE) {
            views.setTextViewText(R.id.appwidget_listitem_text_time, mContext.getString(R.string.no_due_date));
        } else if (!TextUtils.isEmpty(mTimes[3])) {
            // Task widgets sorted by something other than date, and subtasks whose start day
            // differs from their parent's (flag long 1), prefix the time with the date, e.g. " Mar
            // 5, " followed by slot 3.
            if (mWidgetProperties.getWidgetType() == WidgetType.TASK && mWidgetProperties.getSortOrder() >= 2 || (item.isFlagBoolean3() && item.getFlagLong1() != item.getStartDay())) {
                mCalendar.setTimeInMillis(item.getBegin());
                String time = " " + mCalendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + mCalendar.get(Calendar.DATE);
                views.setTextViewText(R.id.appwidget_listitem_text_time, time + ", " + mTimes[3]);
            } else {
                views.setTextViewText(R.id.appwidget_listitem_text_time, mTimes[3]);
            }
        } else {
            views.setTextViewText(R.id.appwidget_listitem_text_time, "");

            if (hasThreeLines) {
                views.setViewVisibility(R.id.appwidget_padding_location_small, View.GONE);

                //important to also need location check
                if (!TextUtils.isEmpty(item.getLocation()) && mWidgetProperties.isListShowLocation() && !mWidgetProperties.isListShowReminder() && !mWidgetProperties.isShowStartTime()) {
                    views.setViewVisibility(R.id.appwidget_padding_location_small, View.VISIBLE);
                }
            }


            // With no time text and an indicator setting below 2, triple rows drop the time line
            // while double rows keep its space invisible; settings of 2 or more always drop it.
            if (mAllDayIndicator < 2) {
                if (hasThreeLines) {
                    views.setViewVisibility(R.id.appwidget_listitem_text_time, View.GONE);
                } else {
                    views.setViewVisibility(R.id.appwidget_listitem_text_time, View.INVISIBLE);
                }
            } else {
                views.setViewVisibility(R.id.appwidget_listitem_text_time, View.GONE);
            }
        }
    }

    @Override
    public RemoteViews getLoadingView() {
        RemoteViews view = null;
        if (mWidgetProperties != null) {
            view = new RemoteViews(mPackageName, R.layout.appwidget_layout_listitem_loading);

            if (mWidgetProperties.getWidgetType() == WidgetType.AGENDA || mWidgetProperties.getWidgetType() == WidgetType.TASK) {
                // The loading placeholder uses the list background only where item rows would
                // paint one (translucent, different today background, or a translucent divider);
                // otherwise it stays transparent.
                if ((mWidgetProperties.getColorListBackground() != mWidgetProperties.getColorBackgroundTodayList() &&
                        Color.alpha(mWidgetProperties.getColorBackgroundTodayList()) != 255) || !mDividerNotShownOrFullyOpaque) {
                    view.setInt(R.id.appwidget_listitem_text_loading, "setBackgroundColor", mWidgetProperties.getColorListBackground());
                } else {
                    view.setInt(R.id.appwidget_listitem_text_loading, "setBackgroundColor", 0);
                }
            }
            view.setInt(R.id.appwidget_listitem_text_loading, "setTextColor", mWidgetProperties.getColorTextListHeader());
        }
        return view;
    }

    /**
     * Puts an invisible spacer bitmap into the colour image view so text stays aligned with boxed
     * rows, or hides the view when colour boxes are off (returning null). The bitmap is created
     * once per refresh and shared by all rows.
     */
    private Bitmap setColorBoxTransparent(RemoteViews views, BaseItem item) {
        Bitmap colorBitmap = null;
        if (mWidgetProperties.getColorBoxLayout() != 0) {
            boolean isFakeHeaderItem = item.getId().startsWith("fake_header_item");
            // fake header items get a higher bitmap, so they are cached separately
            String cacheKey = isFakeHeaderItem ? "TRANSPARENT_fake_header" : "TRANSPARENT";
            //use ColorBox Cache
            if (mColorBoxBitmapCache.containsKey(cacheKey)) {
                colorBitmap = mColorBoxBitmapCache.get(cacheKey);
            } else {
                int height;
                if (isFakeHeaderItem) {
                    // Placeholder rows need a taller spacer: the smaller of the colour image and
                    // the title text height, scaled by 1.2 in the triple layout. Example: 60px
                    // image and 16sp title at density 2 give 32px, or 38px in triple rows; other
                    // rows use a 2px high spacer.
                    height = (int) Math.min(mColorImageSize, mFontSizeTitle * mDensity);
                    if (mWidgetProperties.getListLayout() == 2) {
                        height = (int) (height * 1.2f);
                    }
                } else {
                    height = 2;
                }

                int width = mColorImageSize;
                if (mWidgetProperties.getColorBoxLayout() == 3) {
                    width = Math.max(mColorImageSize / 4, (int) (mDensity * 3));
                }

                colorBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                mColorBoxBitmapCache.put(cacheKey, colorBitmap);
            }

            //set Bitmap
            views.setImageViewBitmap(R.id.appwidget_listitem_image_color, colorBitmap);
            views.setViewVisibility(R.id.appwidget_listitem_image_color, View.INVISIBLE);
        } else {
            views.setViewVisibility(R.id.appwidget_listitem_image_color, View.GONE);
        }
        return colorBitmap;
    }

    /**
     * Subtask rows without colour boxes get a transparent spacer so they appear indented: the
     * subtask padding wide, 75% of it in multi-line layouts.
     */
    private void setItemTransparentSubTask(RemoteViews views) {
        Bitmap colorBitmap = null;

        //use ColorBox Cache
        String subtaskKey = "TRANSPARENT_subtask";
        if (mColorBoxBitmapCache.containsKey(subtaskKey)) {
            colorBitmap = mColorBoxBitmapCache.get(subtaskKey);
        } else {
            colorBitmap = Bitmap.createBitmap(mWidgetProperties.getListLayout() != 0 ? (int) (mPaddingSubTask * 0.75f) : mPaddingSubTask, 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(colorBitmap);

            // The shared paint is set to transparent here; every other drawing sets its own colour
            // first, so this does not leak into later rows.
            mColorImagePaint.setColor(Color.TRANSPARENT);
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mColorImagePaint);

            mColorBoxBitmapCache.put(subtaskKey, colorBitmap);
        }

        //set Bitmap
        views.setImageViewBitmap(R.id.appwidget_listitem_image_color, colorBitmap);
        views.setViewVisibility(R.id.appwidget_listitem_image_color, View.VISIBLE);
    }

    /**
     * Solid colour box, cached by colour, subtask flag and, for birthdays, the linked contact id.
     * Click intents are attached on both the cache-hit and the cache-miss path because each row's
     * RemoteViews is new even when its bitmap is reused.
     */
    private void setItemColor(RemoteViews views, BaseItem item) {
        Bitmap colorBitmap = null;
        String subTaskCacheKey = "ColorBox" + ":" + item.getColor() + item.isFlagBoolean3();

        boolean isBirthday = item instanceof Birthday;
        if (isBirthday) {
            subTaskCacheKey = subTaskCacheKey + "Birthday";
            if (item.getLinkedContact() != null) {
                subTaskCacheKey += item.getLinkedContact().getContactId();
            }
        }

        //use Cache
        if (mColorBoxBitmapCache.containsKey(subTaskCacheKey)) {
            colorBitmap = mColorBoxBitmapCache.get(subTaskCacheKey);

            if (isBirthday) {
                if (mWidgetProperties.isColorBoxBirthdayBadge() && item.getLinkedContact() != null) {
                    setListItemBirthdayIntent(views, item);
                } else {
                    setListItemIntent(views, item, R.id.appwidget_listitem_image_color);
                }
            } else {
                setListItemIntent(views, item, R.id.appwidget_listitem_image_color);
            }
        } else { //Cache miss, create bitmaps
            // RGB_565 has no alpha, so opaque boxes use it, while subtask indents and round
            // contact photos need ARGB_8888 to keep the uncovered area transparent.
            Bitmap.Config config = Bitmap.Config.RGB_565;
            int paddingIfSubTask = 0;
            if (item.isFlagBoolean3()) {
                paddingIfSubTask = mPaddingSubTask;
                config = Bitmap.Config.ARGB_8888;
            } else if (isBirthday && mWidgetProperties.isColorBoxBirthdayBadge()) {
                config = Bitmap.Config.ARGB_8888;
            }
            colorBitmap = Bitmap.createBitmap(mColorImageSize + paddingIfSubTask, mColorImageSize, config);
            Canvas colorBitmapCanvas = new Canvas(colorBitmap);

            if (isBirthday) {
                if (mWidgetProperties.isColorBoxBirthdayBadge()) {

                    boolean circular = true;
                    colorBitmapCanvas.drawBitmap(loadContactImage(item, mColorImageSize, circular, 0), null,
                            new Rect(0, 0, mColorImageSize, mColorImageSize), mBigTextPaint);

                    setListItemBirthdayIntent(views, item);
                } else {
                    mColorImagePaint.setColor(item.getColor());
                    colorBitmapCanvas.drawRect(paddingIfSubTask, 0, colorBitmapCanvas.getWidth(), colorBitmapCanvas.getHeight(), mColorImagePaint);

                    setListItemIntent(views, item, R.id.appwidget_listitem_image_color);
                }
            } else {
                mColorImagePaint.setColor(item.getColor());
                colorBitmapCanvas.drawRect(paddingIfSubTask, 0, colorBitmapCanvas.getWidth(), colorBitmapCanvas.getHeight(), mColorImagePaint);

                setListItemIntent(views, item, R.id.appwidget_listitem_image_color);
            }

            mColorBoxBitmapCache.put(subTaskCacheKey, colorBitmap);
        }

        views.setImageViewBitmap(R.id.appwidget_listitem_image_color, colorBitmap);
        if (item instanceof Event && ((Event) item).getEventCancelled()) {
            views.setInt(R.id.appwidget_listitem_image_color, "setImageAlpha", 150);
        } else {
            views.setInt(R.id.appwidget_listitem_image_color, "setImageAlpha", 255);
        }
        views.setViewVisibility(R.id.appwidget_listitem_image_color, View.VISIBLE);
    }

    /**
     * Narrow colour bar, max(a quarter of the image size, 3dp) wide plus the subtask indent,
     * cached by colour and subtask flag. Example: a 60px image at density 2 gives a 15px bar.
     */
    private void setItemColorBar(RemoteViews views, BaseItem item) {
        Bitmap colorBitmap;
        String subTaskCacheKey = "ColorBar:" + item.getColor() + item.isFlagBoolean3();

        //use Cache
        if (mColorBoxBitmapCache.containsKey(subTaskCacheKey)) {
            colorBitmap = mColorBoxBitmapCache.get(subTaskCacheKey);
        } else { //Cache miss, create bitmaps
            Bitmap.Config config = Bitmap.Config.RGB_565;
            int paddingIfSubTask = 0;
            if (item.isFlagBoolean3()) {
                paddingIfSubTask = mPaddingSubTask;
                config = Bitmap.Config.ARGB_8888;
            }

            colorBitmap = Bitmap.createBitmap(Math.max(mColorImageSize / 4, (int) (mDensity * 3)) + paddingIfSubTask, mColorImageSize, config);
            Canvas colorBitmapCanvas = new Canvas(colorBitmap);

            mColorImagePaint.setColor(item.getColor());
            colorBitmapCanvas.drawRect(paddingIfSubTask, 0, colorBitmapCanvas.getWidth(), colorBitmapCanvas.getHeight(), mColorImagePaint);

            mColorBoxBitmapCache.put(subTaskCacheKey, colorBitmap);
        }

        if (item instanceof Event && ((Event) item).getEventCancelled()) {
            views.setInt(R.id.appwidget_listitem_image_color, "setImageAlpha", 150);
        } else {
            views.setInt(R.id.appwidget_listitem_image_color, "setImageAlpha", 255);
        }
        views.setImageViewBitmap(R.id.appwidget_listitem_image_color, colorBitmap);
        views.setViewVisibility(R.id.appwidget_listitem_image_color, View.VISIBLE);
    }

    /**
     * Day-pro bar, rebuilt for every row without caching: max(a fifth of the image size, 2dp)
     * wide, e.g. 12px for a 60px image at density 2. Subtasks keep the unpainted bar invisible so
     * text stays aligned, and tasks may also show an emoticon.
     */
    private void setSmallItemColorBarWithNoIndention(RemoteViews views, BaseItem item) {
        Bitmap.Config config = Bitmap.Config.RGB_565;
        Bitmap colorBitmap = Bitmap.createBitmap(Math.max(mColorImageSize / 5, (int) (mDensity * 2)), mColorImageSize, config);
        if (!item.isFlagBoolean3()) {
            Canvas colorBitmapCanvas = new Canvas(colorBitmap);

            mColorImagePaint.setColor(item.getColor());
            colorBitmapCanvas.drawRect(0, 0, colorBitmapCanvas.getWidth(), colorBitmapCanvas.getHeight(), mColorImagePaint);

            if (item instanceof Event && ((Event) item).getEventCancelled()) {
                views.setInt(R.id.appwidget_listitem_image_color, "setImageAlpha", 150);
            } else {
                views.setInt(R.id.appwidget_listitem_image_color, "setImageAlpha", 255);
            }
            views.setImageViewBitmap(R.id.appwidget_listitem_image_color, colorBitmap);
            views.setViewVisibility(R.id.appwidget_listitem_image_color, View.VISIBLE);
        } else {
            views.setImageViewBitmap(R.id.appwidget_listitem_image_color, colorBitmap);
            views.setViewVisibility(R.id.appwidget_listitem_image_color, View.INVISIBLE);
        }

        views.setViewPadding(R.id.appwidget_listitem_image_color, mPaddingListItemLittle, mPaddingListItemLittle, 0, mPaddingListItemLittle);
        views.setViewPadding(R.id.appwidget_listitem_single_text_layout, mPaddingListItemLittle, 0, 0, 0);

        Bitmap emoticonBitmap = null;
        String emoticonText = null;
        if (mWidgetProperties.isDayproShowEmoticon() && (item instanceof Task)) {
            emoticonText = ((Task) item).getEmoticon();
        }

        // The emoticon is loaded through EmoticonsUtil's cache first; if conversion throws
        // IllegalArgumentException it is logged and retried once without the cache.
        if(emoticonText != null) {
            try {
                emoticonBitmap = Util.drawableToBitmap(EmoticonsUtil.getEmoticon(mContext, emoticonText), 0);
            } catch (IllegalArgumentException e) {
                LogUtil.logException(e);
                try {
                    emoticonBitmap = Util.drawableToBitmap(EmoticonsUtil.getEmoticonWithoutCache(mContext, emoticonText), 0);
                } catch (IllegalArgumentException e2) {
                    LogUtil.logException(e2);
                }
            }

            if (emoticonBitmap != null) {
                views.setViewVisibility(R.id.appwidget_listitem_emoticon, View.VISIBLE);
                views.setImageViewBitmap(R.id.appwidget_listitem_emoticon, emoticonBitmap);
            }

        } else {
            views.setViewVisibility(R.id.appwidget_listitem_emoticon, View.GONE);
        }
    }

    /**
     * Colour box showing the distance from today to the item's end day, a forward arrow for today,
     * or nothing for undated items; subtasks and null items get an invisible box of the same size
     * so text stays aligned.
     */
    private void setItemColorIndicatorBox(RemoteViews views, BaseItem item) {
        if (item != null && !item.isFlagBoolean3()) {
            Bitmap colorBitmap = null;
            String subTaskCacheKey = "ColorIndicatorBox" + ":" + item.getColor();

            // Black text is used when it is always forced, or when colour-adjusted text is on and
            // the item says white text does not fit its colour; the choice is part of the cache
            // key.
            boolean adjustedTextColor = mEventTextColorAlwaysBlack || (mAdjustColorBoxTextColor && !item.getTextColorOnColoredBgIsWhite());
            subTaskCacheKey += adjustedTextColor ? "textColorBlack" : "textColorWhite";
            subTaskCacheKey += mColorImageSize;

            String text = null;
            int endDay = 0;
            // Day texts only fit boxes larger than 14dp. Examples: end day 150 days ago gives
            // "-99", 3 days ago "-3", today an arrow, 5 days ahead "+5", 150 ahead ">99"; undated
            // items get Integer.MAX_VALUE and no text.
            if (mColorImageSize > 14 * mDensity) {
                endDay = item.getEndDay() - mJulianToday;
                if (item.getDtstart() == Long.MAX_VALUE) {
                    endDay = Integer.MAX_VALUE;
                }

                if (endDay < -99) {
                    if (mRightToLeftLayout) {
                        text = Util.getLanguageSpecificDigit(-99);
                    } else {
                        text = "-99";
                    }
                } else if (endDay < 0) {
                    if (mRightToLeftLayout) {
                        text = Util.getLanguageSpecificDigit(endDay);
                    } else {
                        text = Integer.toString(endDay);
                    }
                } else if (endDay == 0 || endDay == Integer.MAX_VALUE) {
                    text = null;
                } else if (endDay > 99) {
                    if (mRightToLeftLayout) {
                        text = Util.getLanguageSpecificDigit(99);
                    } else {
                        text = ">99";
                    }
                } else {
                    // +1 to +99
                    if (mRightToLeftLayout) {
                        text = "+" + Util.getLanguageSpecificDigit(endDay);
                    } else {
                        text = "+" + Integer.toString(endDay);
                    }
                }
            }
            // The key records the text, or "undated" versus "today"; for boxes of 14dp or less
            // endDay stays 0, so all such items share the "today" key and only the plain colour is
            // drawn.
            subTaskCacheKey += text != null ? text : (endDay == Integer.MAX_VALUE ? "undated" : "today");

            //use Cache
            if (mColorBoxBitmapCache.containsKey(subTaskCacheKey)) {
                colorBitmap = mColorBoxBitmapCache.get(subTaskCacheKey);
            } else {
                colorBitmap = Bitmap.createBitmap(mColorImageSize, mColorImageSize, Bitmap.Config.RGB_565);

                mColorImagePaint.setColor(item.getColor());
                Canvas colorBitmapCanvas = new Canvas(colorBitmap);
                colorBitmapCanvas.drawRect(0, 0, colorBitmapCanvas.getWidth(), colorBitmapCanvas.getHeight(), mColorImagePaint);

                if (mColorImageSize > mDensity * 14) {

                    if (endDay == 0) {
                        if (!adjustedTextColor && mBitmapTodayWhite == null) {
                            Drawable imageDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_arrow_forward_24dp);
                            mBitmapTodayWhite = Util.colorizeDrawable(imageDrawable, Color.WHITE, mOverdueSize, mOverdueSize, mRightToLeftLayout);
                        }

                        if (adjustedTextColor && mBitmapTodayBlack == null) {
                            Drawable imageDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_arrow_forward_24dp);
                            mBitmapTodayBlack = Util.colorizeDrawable(imageDrawable, Color.BLACK, mOverdueSize, mOverdueSize, mRightToLeftLayout);
                        }

                        // The arrow is centred; e.g. a 60px box with a 33px icon is drawn at (14,
                        // 14).
                        int cakeLeft = colorBitmapCanvas.getWidth() / 2 - mOverdueSize / 2;
                        int cakeTop = colorBitmapCanvas.getHeight() / 2 - mOverdueSize / 2;
                        colorBitmapCanvas.drawBitmap(adjustedTextColor ? mBitmapTodayBlack : mBitmapTodayWhite, cakeLeft, cakeTop, mBigTextPaint);
                    }

                    if (text != null) {
                        mBigTextPaint.getTextBounds(text, 0, text.length(), mRect);
                        float mainHeight = mRect.height();
                        float mainWidth = mRect.width();

                        int innerMargin = mTextMargin;

                        // The box width is text width plus three margins. Example: 60px box,
                        // margin 2 and a 20×14 text give width 26 and height 19, so the text
                        // starts at x = 2 + 17 = 19 with its baseline at 17 + 20.5 = 37.5.
                        int width = (int) (mainWidth + innerMargin) + 2 * innerMargin;
                        int height = (int) mainHeight + 1 + 2 * innerMargin; // +1 <> because sometimes mainHeight is not exact enough

                        float left = innerMargin + (mColorImageSize - width) / 2f;
                        float top = height - innerMargin + (mColorImageSize - height) / 2f;

                        if (adjustedTextColor) {
                            mBigTextPaint.setColor(Color.BLACK);
                        } else {
                            mBigTextPaint.setColor(Color.WHITE);
                        }

                        colorBitmapCanvas.drawText(text, left, top, mBigTextPaint);
                    }
                }

                mColorBoxBitmapCache.put(subTaskCacheKey, colorBitmap);
            }

            if (item instanceof Event && ((Event) item).getEventCancelled()) {
                views.setInt(R.id.appwidget_listitem_image_color, "setImageAlpha", 150);
            } else {
                views.setInt(R.id.appwidget_listitem_image_color, "setImageAlpha", 255);
            }
            views.setImageViewBitmap(R.id.appwidget_listitem_image_color, colorBitmap);
            views.setViewVisibility(R.id.appwidget_listitem_image_color, View.VISIBLE);
        } else {
            Bitmap colorBitmap = null;
            String subTaskCacheKey = "ColorIndicatorBox:NULLorSubtask";
            if (mColorBoxBitmapCache.containsKey(subTaskCacheKey)) {
                colorBitmap = mColorBoxBitmapCache.get(subTaskCacheKey);
            } else {
                colorBitmap = Bitmap.createBitmap(mColorImageSize, mColorImageSize, Bitmap.Config.RGB_565);
                mColorBoxBitmapCache.put(subTaskCacheKey, colorBitmap);
            }


            views.setImageViewBitmap(R.id.appwidget_listitem_image_color, colorBitmap);
            views.setViewVisibility(R.id.appwidget_listitem_image_color, View.INVISIBLE);
        }
    }

    /**
     * Colour box with the start time drawn inside (big hour, small minutes, AM/PM below them), an
     * overdue icon for dated items without times, a cake for birthdays or a round contact photo.
     * The cache key holds colour, subtask flag, dated state, text colour and either the contact id
     * or the three time strings, so rows with equal times share one bitmap.
     */
    private void setItemColorTimeBox(RemoteViews views, BaseItem item, String time1, String time2, final String AmPm) {
        Bitmap colorBitmap = null;
        String subTaskCacheKey = "ColorTimeBox" + ":" + item.getColor() + item.isFlagBoolean3();

        boolean hasStartDate = item.getDtstart() != Long.MAX_VALUE;
        boolean adjustedTextColor = mEventTextColorAlwaysBlack || (mAdjustColorBoxTextColor && !item.getTextColorOnColoredBgIsWhite());
        subTaskCacheKey += hasStartDate;
        subTaskCacheKey += adjustedTextColor;

        boolean isBirthday = item instanceof Birthday;
        if (isBirthday) {
            subTaskCacheKey = subTaskCacheKey + "Birthday";
            if (item.getLinkedContact() != null) {
                subTaskCacheKey += item.getLinkedContact().getContactId();
            }
        } else if (hasStartDate && mColorImageSize > 14 * mDensity) {
            if (!TextUtils.isEmpty(time1)) {
                subTaskCacheKey += time1;
            } else {
                subTaskCacheKey += "null";
            }
            if (!TextUtils.isEmpty(time2)) {
                subTaskCacheKey += time2;
            } else {
                subTaskCacheKey += "null";
            }

            if (!TextUtils.isEmpty(AmPm)) {
                subTaskCacheKey += AmPm;
            } else {
                subTaskCacheKey += "null";
            }
        }

        //use Cache
        if (mColorBoxBitmapCache.containsKey(subTaskCacheKey)) {
            // A cache hit attaches the same click intents the miss path would: the contact for
            // badged birthdays, the item for other birthdays, and for other items only when the
            // box is dated and large enough to show content.
            colorBitmap = mColorBoxBitmapCache.get(subTaskCacheKey);

            if (isBirthday) {
                if (mWidgetProperties.isColorBoxBirthdayBadge() && item.getLinkedContact() != null) {
                    setListItemBirthdayIntent(views, item);
                } else {
                    setListItemIntent(views, item, R.id.appwidget_listitem_image_color);
                }
            } else if (hasStartDate && mColorImageSize > 14 * mDensity) {
                setListItemIntent(views, item, R.id.appwidget_listitem_image_color);
            }
        } else { //Cache miss, create bitmaps
            // Birthdays with badges and subtask indents need ARGB_8888 for transparent areas;
            // plain boxes use RGB_565.
            Bitmap.Config config = Bitmap.Config.RGB_565;
            int paddingIfSubTask = 0;
            if (item.isFlagBoolean3()) {
                paddingIfSubTask = mPaddingSubTask;
                config = Bitmap.Config.ARGB_8888;
            } else if (isBirthday && mWidgetProperties.isColorBoxBirthdayBadge()) {
                config = Bitmap.Config.ARGB_8888;
            }
            colorBitmap = Bitmap.createBitmap(mColorImageSize + paddingIfSubTask, mColorImageSize, config);
            Canvas colorBitmapCanvas = new Canvas(colorBitmap);

            if (isBirthday) {
                if (mWidgetProperties.isColorBoxBirthdayBadge()) {

                    boolean circular = true;
                    colorBitmapCanvas.drawBitmap(loadContactImage(item, mColorImageSize, circular, 0), null,
                            new Rect(0, 0, mColorImageSize, mColorImageSize), mBigTextPaint);

                    setListItemBirthdayIntent(views, item);
                } else {
                    mColorImagePaint.setColor(item.getColor());
                    colorBitmapCanvas.drawRect(paddingIfSubTask, 0, colorBitmapCanvas.getWidth(), colorBitmapCanvas.getHeight(), mColorImagePaint);

                    //all just for cake
                    if (!adjustedTextColor && mBitmapCakeWhite == null) {
                        Drawable imageDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_cake_24dp);
                        mBitmapCakeWhite = Util.colorizeDrawable(imageDrawable, Color.WHITE, mOverdueSize, mOverdueSize);
                    }

                    if (adjustedTextColor && mBitmapCakeBlack == null) {
                        Drawable imageDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_cake_24dp);
                        mBitmapCakeBlack = Util.colorizeDrawable(imageDrawable, Color.BLACK, mOverdueSize, mOverdueSize);
                    }

                    int cakeLeft = colorBitmapCanvas.getWidth() / 2 - mOverdueSize / 2;
                    int cakeTop = colorBitmapCanvas.getHeight() / 2 - mOverdueSize / 2;
                    colorBitmapCanvas.drawBitmap(adjustedTextColor ? mBitmapCakeBlack : mBitmapCakeWhite,
                            cakeLeft, cakeTop, mBigTextPaint);
                    //end

                    setListItemIntent(views, item, R.id.appwidget_listitem_image_color);
                }
            } else {
                mColorImagePaint.setColor(item.getColor());
                colorBitmapCanvas.drawRect(paddingIfSubTask, 0, colorBitmapCanvas.getWidth(), colorBitmapCanvas.getHeight(), mColorImagePaint);

                if (hasStartDate && mColorImageSize > 14 * mDensity) {
                    if (TextUtils.isEmpty(time1) && TextUtils.isEmpty(time2)) {
                        // Both time slots empty on a dated item draws the overdue icon, centred in
                        // the coloured part; the indent shifts it right by half the subtask
                        // padding.
                        if (!adjustedTextColor && mBitmapTaskOverdueWhite == null) {
                            Drawable imageDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_overdue_24dp);
                            mBitmapTaskOverdueWhite = Util.colorizeDrawable(imageDrawable, Color.WHITE, mOverdueSize, mOverdueSize);
                        }

                        if (adjustedTextColor && mBitmapTaskOverdueBlack == null) {
                            Drawable imageDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_overdue_24dp);
                            mBitmapTaskOverdueBlack = Util.colorizeDrawable(imageDrawable, Color.BLACK, mOverdueSize, mOverdueSize);
                        }

                        int overdueDrawableLeft = colorBitmapCanvas.getWidth() / 2 - mOverdueSize / 2 + paddingIfSubTask / 2;
                        int overdueDrawableTop = colorBitmapCanvas.getHeight() / 2 - mOverdueSize / 2;
                        colorBitmapCanvas.drawBitmap(adjustedTextColor ? mBitmapTaskOverdueBlack :
                                mBitmapTaskOverdueWhite, overdueDrawableLeft, overdueDrawableTop, mBigTextPaint);
                    } else {
                        // Layout example with a 60px box, margin 2, no indent, big text 20×14 and
                        // small text 10×7: width = (20 + 10 + 2) + 4 = 36 and height = 14 + 1 + 4
                        // = 19; the hour starts at x = 14, minutes and AM/PM at x = 36; the hour
                        // and AM/PM baseline is 37.5 and the minute baseline 29.5.
                        mBigTextPaint.getTextBounds(time1, 0, time1.length(), mRect);
                        float mainHeight = mRect.height();
                        float mainWidth = mRect.width();
                        mSmallTextPaint.getTextBounds(time2, 0, time2.length(), mRect);
                        float subHeight = mRect.height();
                        float subWidth = mRect.width();
                        mAmPmTextPaint.getTextBounds(AmPm, 0, AmPm.length(), mRect);

                        int innerMargin = mTextMargin;

                        int width = (int) (mainWidth + subWidth + innerMargin) + 2 * innerMargin;
                        int height = (int) mainHeight + 1 + 2 * innerMargin; // +1 <> because sometimes mainHeight is not exact enough

                        float xTime1 = paddingIfSubTask + innerMargin + (mColorImageSize - width) / 2f;
                        float xTime2 = paddingIfSubTask + mainWidth + innerMargin + innerMargin + (mColorImageSize - width) / 2f;
                        float yTime1andAmPm = height - innerMargin + (mColorImageSize - height) / 2f;
                        float yTime2 = subHeight + innerMargin + (mColorImageSize - height) / 2f;

                        if (adjustedTextColor) {
                            mBigTextPaint.setColor(Color.BLACK);
                            mSmallTextPaint.setColor(Color.BLACK);
                            mAmPmTextPaint.setColor(Color.BLACK);
                        } else {
                            mBigTextPaint.setColor(Color.WHITE);
                            mSmallTextPaint.setColor(Color.WHITE);
                            mAmPmTextPaint.setColor(Color.WHITE);
                        }

                        colorBitmapCanvas.drawText(time1, xTime1, yTime1andAmPm, mBigTextPaint);
                        colorBitmapCanvas.drawText(time2, xTime2, yTime2, mSmallTextPaint);
                        colorBitmapCanvas.drawText(AmPm, xTime2, yTime1andAmPm, mAmPmTextPaint);
                    }

                    setListItemIntent(views, item, R.id.appwidget_listitem_image_color);
                }
            }

            mColorBoxBitmapCache.put(subTaskCacheKey, colorBitmap);
        }

        if (item instanceof Event && ((Event) item).getEventCancelled()) {
            views.setInt(R.id.appwidget_listitem_image_color, "setImageAlpha", 150);
        } else {
            views.setInt(R.id.appwidget_listitem_image_color, "setImageAlpha", 255);
        }
        views.setImageViewBitmap(R.id.appwidget_listitem_image_color, colorBitmap);
        views.setViewVisibility(R.id.appwidget_listitem_image_color, View.VISIBLE);
    }

    /**
     * Events and tasks with an emoticon show it scaled into the colour box, indented for subtasks
     * and cached per emoticon and subtask flag; items without one fall back to the time box with
     * the same time strings.
     */
    private void setEmoticonIfAvailable(RemoteViews views, BaseItem item, String time1, String time2, final String AmPm) {
        String emoticonString = null;
        if (item instanceof Event) {
            Event event = (Event) item;
            emoticonString = event.getEmoticon();
        } else if (item instanceof Task) {
            Task task = (Task) item;
            emoticonString = task.getEmoticon();
        }

        if(emoticonString != null) {
            String emoticonCacheKey = "Emoticon" + ":" + emoticonString + item.isFlagBoolean3();
            Bitmap emoticonBitmap = null;
            // get emoticon from Cache or load it
            if (mColorBoxBitmapCache.containsKey(emoticonCacheKey)) {
                emoticonBitmap = mColorBoxBitmapCache.get(emoticonCacheKey);
            } else {
                Drawable emoticon = EmoticonsUtil.getEmoticon(mContext, emoticonString);
                if (emoticon != null) {
                    int paddingIfSubTask = item.isFlagBoolean3() ? mPaddingSubTask : 0;
                    emoticon.setBounds(paddingIfSubTask, 0, paddingIfSubTask + mColorImageSize, mColorImageSize);
                    emoticonBitmap = Bitmap.createBitmap(paddingIfSubTask + mColorImageSize, mColorImageSize, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(emoticonBitmap);
                    emoticon.draw(canvas);
                    mColorBoxBitmapCache.put(emoticonCacheKey, emoticonBitmap);
                }
            }
            if (emoticonBitmap != null) {
                if (item instanceof Event && ((Event) item).getEventCancelled()) {
                    views.setInt(R.id.appwidget_listitem_image_color, "setImageAlpha", 150);
                } else {
                    views.setInt(R.id.appwidget_listitem_image_color, "setImageAlpha", 255);
                }
                views.setImageViewBitmap(R.id.appwidget_listitem_image_color, emoticonBitmap);
            }
            views.setViewVisibility(R.id.appwidget_listitem_image_color, View.VISIBLE);
            setListItemIntent(views, item, R.id.appwidget_listitem_image_color);
        } else {
            setItemColorTimeBox(views, item, time1, time2, AmPm);
        }
    }

    /**
     * Returns the linked contact's photo when contacts permission exists and a thumbnail URI is
     * set, cached by contact id; otherwise, or if loading returns null, an anonymous image in
     * place of the photo.
     */
    private Bitmap loadContactImage(BaseItem item, int size, boolean roundedImage, int padding) {
        LinkedContact contact = item.getLinkedContact();

        if (mHasContactsPermission && contact != null && !TextUtils.isEmpty(contact.getPhotoThumbUri())) {
            long contactId = contact.getContactId();

            if (mContactBitmapCache.containsKey(contactId)) {
                return mContactBitmapCache.get(contactId);
            } else {
                boolean round = true;
                Bitmap photo = contact.loadContactImage(mContext, size, round, mCircularContactImages);
                if (photo != null) {
                    mContactBitmapCache.put(contactId, photo);
                    return photo;
                } else {
                    return loadAnonImage(item, size, roundedImage, padding);
                }
            }
        } else {
            return loadAnonImage(item, size, roundedImage, padding);
        }
    }

    private Bitmap loadAnonImage(BaseItem item, int size, boolean roundedImage, int padding) {
        return loadAnonImageFromDrawables(item.getColor(), size, roundedImage, padding);
    }

    /**
     * With rounding, one anonymous image per item colour is cached in the colour-box map and so
     * rebuilt after each refresh. Without rounding a single image in the title or day-pro colour
     * is kept for all items until the title colour or image sizes change.
     */
    private Bitmap loadAnonImageFromDrawables(int itemColor, int size, boolean roundedImage, int padding) {
        if (roundedImage) {
            String anonBitmapCacheKey = "anonymous" + ":" + itemColor;
            if (mColorBoxBitmapCache.containsKey(anonBitmapCacheKey)) {
                return mColorBoxBitmapCache.get(anonBitmapCacheKey);
            } else {
                Bitmap anonCircleBitmap = AnonUtil.loadAnonymousDrawableAsBitmap(mContext, itemColor, size, padding);
                mColorBoxBitmapCache.put(anonBitmapCacheKey, anonCircleBitmap);
                return anonCircleBitmap;
            }
        } else {
            if (mBitmapBirthdayAnon == null) {
                mBitmapBirthdayAnon = AnonUtil.loadAnonymousDrawableAsBitmap(mContext, mIsDayProWidget ? mFontColorDayProSidebarText : mLastColorTextTitle, size, padding);
            }
            return mBitmapBirthdayAnon;
        }

    }

    /**
     * Returns a new list without the multi-day entries filterOutMultiDayItem rejects; null or
     * empty input gives an empty list. The loop runs with this process's binder identity, restored
     * before returning.
     */
    protected ArrayList<? extends BaseItem> filterMultiDayItems(ArrayList<? extends BaseItem> events, int allDaysEventsMode, int currentJulianDay, boolean filterOutOverMidnight) {
        long oldId = Binder.clearCallingIdentity();

        ArrayList<BaseItem> filteredEvents = new ArrayList<>();

        if (events != null && !events.isEmpty()) {
            for (BaseItem edi : events) {
                if (!filterOutMultiDayItem(edi, allDaysEventsMode, currentJulianDay, filterOutOverMidnight)) {
                    filteredEvents.add(edi);
                }
            }
        }

        Binder.restoreCallingIdentity(oldId);
        return filteredEvents;
    }

    /**
     * Builds the list to display: drops multi-day duplicates, the day widget's all-day items for
     * the shown day and items outside the visibility range, sets the row flags on tasks and
     * inserts each task's visible subtasks right after it. In task widgets every item is cast to
     * Task, so the input must only contain tasks there.
     */
    protected ArrayList<? extends BaseItem> filterItems(ArrayList<? extends BaseItem> items, int allDaysEventsMode, boolean showSubTasks, long now, boolean isDayWidget, int widgetMidnight, boolean filterOutOverMidnight) {
        long oldId = Binder.clearCallingIdentity();

        ArrayList<BaseItem> filteredEvents = new ArrayList<>();

        if (items != null && !items.isEmpty()) {
            for (BaseItem item : items) {
                //filter out multi-day items if they should be filtered out
                if (allDaysEventsMode >= 0 && filterOutMultiDayItem(item, allDaysEventsMode, widgetMidnight, filterOutOverMidnight) ||
                        //filter out all day items of the shown day from the DayWidget
                        (isDayWidget && item.isAllDay() && ((item instanceof Event && item.getStartDay() == widgetMidnight) || (item instanceof Task && item.getStartDay() <= widgetMidnight &&
                                (!mWidgetProperties.isShowOverdueTasks() || ((Task) item).isStatus())) ||
                                (item instanceof Birthday && item.getStartDay() == widgetMidnight)))) {
                    continue;
                }

                // Visibility 1 drops items that have already ended and 2 drops items that have
                // already begun. Example at 10:00: a timed event from 09:00 to 11:00 stays with 1
                // and is dropped with 2. Placeholder rows are never filtered here.
                int eventsVisibility = mWidgetProperties.getEventVisibility();
                if(eventsVisibility > 0 && !item.getId().startsWith("fake_header_item")) {
                    if (mWidgetProperties.getWidgetType() == WidgetType.TASK) {
                        if (!((Task) item).hasDueDate()) {
                            // always show tasks without due date and remove tasks with due date that are not in the visibility range
                        } else if ((eventsVisibility == 1 && ((item.isAllDay() && item.getEndDay() < mJulianToday) || (!item.isAllDay() && item.getEnd() < now))) ||
                                (eventsVisibility == 2 && ((item.isAllDay() && item.getStartDay() < mJulianToday) || (!item.isAllDay() && item.getBegin() < now)))) {
                            continue;
                        }
                    } else if (mWidgetProperties.getWidgetType() == WidgetType.AGENDA || mWidgetProperties.getWidgetType() == WidgetType.DAY) {
                        // all day items and tasks moved to today are not filtered out here
                        if (((item instanceof Task && !item.isAllDay() && !((Task) item).isMovedToToday()) || (item instanceof Event && !item.isAllDay())) && ((eventsVisibility == 1 && item.getEnd() < now) ||
                                (eventsVisibility == 2 && item.getBegin() < now))) {
                            continue;
                        }
                    }
                }

                // Tasks get the row flags read by the builders: flag 1 marks a task, flag 2 holds
                // its status and flag 3 whether it is an extra subtask.
                if (item instanceof Task) {
                    item.setFlagBoolean1(true);
                    item.setFlagBoolean2(((Task) item).isStatus());
                    item.setFlagBoolean3(((Task) item).isExtraSubtask());
                }
                filteredEvents.add(item);

                // Subtasks are fetched between the binder identity calls, so any provider access
                // they make uses this process's identity. They are filtered for the day widget,
                // completed-task hiding and visibility, then marked as subtasks with the parent's
                // undated state in flag 4 and the parent's start day in flag long 1.
                if (showSubTasks && item.isFlagBoolean1()) {
                    ArrayList<Task> subtasks = ((Task)item).getSubTasks(mContext);
                    if (subtasks != null) {
                        if (mWidgetProperties.getWidgetType() == WidgetType.TASK) {
                            EventUtil.sortSubTasks(subtasks, getWidgetSubtaskSortMode(), true, false);
                        }
                        for (int i = 0; i < subtasks.size(); i++) {
                            Task task = subtasks.get(i);
                            //Filter completed tasks
                            if (!(isDayWidget && task.isAllDay() && task.getStartDay() <= widgetMidnight && (!mWidgetProperties.isShowOverdueTasks() || task.isStatus())) &&
                                    !(mWidgetProperties.isHideCompletedTasks() && task.isStatus()) && (eventsVisibility <= 0 || task.getDtstart() == Long.MAX_VALUE ||
                                    ((eventsVisibility != 1 || task.getEnd() >= now) && (eventsVisibility != 2 || task.getBegin() >= now)))) {
                                task.setFlagBoolean1(true);
                                task.setFlagBoolean2(task.isStatus());
                                task.setFlagBoolean3(true);
                                task.setFlagBoolean4(item.getDtstart() == Long.MAX_VALUE);
                                task.setFlagLong1(item.getStartDay());

                                filteredEvents.add(task);
                            }
                        }
                    }
                }
            }
        }
        Binder.restoreCallingIdentity(oldId);

        return filteredEvents;
    }

    /**
     * A subtask sort setting other than 4 is used as is; 4 derives a mode from the task sort mode:
     * 2 or 5 give 3, 3 or 4 give 2, 8 gives 1, 9 gives 5, and anything else 0.
     */
    private int getWidgetSubtaskSortMode() {
        int subtasksSort = mWidgetProperties.getTaskSubtasksSort();
        if (subtasksSort != 4) {
            return subtasksSort;
        }

        int sortMode = mWidgetProperties.getTaskSortMode();
        switch (sortMode) {
            case 2:
            case 5:
                return 3;
            case 3:
            case 4:
                return 2;
            case 8:
                return 1;
            case 9:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Only items whose original start day differs from their end day are affected. Mode 0 drops
     * every duplicate, 1 keeps duplicates only on their end day, 2 only on the current day, 4 on
     * either; 3 and negative modes drop none. Example for mode 2 with an item from day 100 to 103
     * and current day 101: duplicates on days 102 and 103 are dropped.
     */
    private boolean filterOutMultiDayItem(BaseItem item, int allDaysEventsMode, int currentJulianDay, boolean filterOutOverMidnight) {
        if (allDaysEventsMode >= 0 &&
                allDaysEventsMode != 3 &&
                //only items whose original start day differs from their end day
                item.getMultiDayOriginalStartDay() != item.getEndDay() &&
                ((allDaysEventsMode == 0 && item.isMultiDayDuplicate()) ||
                        (allDaysEventsMode == 1 && item.isMultiDayDuplicate() && item.getStartDay() != item.getEndDay()) ||
                        (allDaysEventsMode == 2 && item.isMultiDayDuplicate() && item.getStartDay() != currentJulianDay) ||
                        (allDaysEventsMode == 4 && item.isMultiDayDuplicate() && item.getStartDay() != currentJulianDay && item.getStartDay() != item.getEndDay()))) {
            return true;
        }

        //filter out duplicates on the next day of items that end there before their original start time
        return (filterOutOverMidnight && item.isMultiDayDuplicate() && (item.getStartDay() - 1) == item.getMultiDayOriginalStartDay() && item.getEndMinute() < item.getMultiDayOriginalStartMinute());
    }


    /**
     * Joins title, description and location and stores the phone numbers, e-mail addresses and
     * websites found in them on each item; it does nothing when none of those buttons can be
     * shown. Only a result of exactly four arrays is accepted, and the first three are stored.
     */
    protected void parsePhoneNumbersAndEmailAddresses(ArrayList<? extends BaseItem> events) {
        String userCountry = LocationUtil.getUserCountry(mContext);

        if (events != null && !events.isEmpty() && ((mWidgetProperties.isListShowPhoneButton() && mCanMakePhoneCalls) || mWidgetProperties.isListShowEmailButton() || mWidgetProperties.isListShowUrlButton())) {
            for (BaseItem item : events) {
                String text = "";
                if (item.getTitle() != null) {
                    text += item.getTitle();
                }
                if (item.getDescription() != null) {
                    text += " " + item.getDescription();
                }
                if (item.getLocation() != null) {
                    text += " " + item.getLocation();
                }

                if (!TextUtils.isEmpty(text)) {
                    String[][] numbers = PatternParseUtil.getPhonesEmailsWebsitesAddressFromText(text, userCountry);

                    if (numbers != null && numbers.length == 4) {
                        item.setPhoneNumbers(numbers[0]);
                        item.setEmailAddresses(numbers[1]);
                        item.setWebsites(numbers[2]);
                    }
                }
            }
        }
    }

    /**
     * Inserts a header Task before each run of items sharing a grouping key: the start day for
     * date-sorted lists, otherwise priority, first letter or collection depending on the task sort
     * order. After an insert at index i the current item moves to i + 1 and is visited again, but
     * its key now equals prevStartDay, so no second header is added.
     */
    protected void addListHeaders(ArrayList<? extends BaseItem> events) {
        if (events != null && !events.isEmpty()) {
            Calendar calendarFactory = Calendar.getInstance();
            BaseItem item;
            long prevStartDay = -1;
            long startDay;
            for (int i = 0; i < events.size(); i++) {
                item = events.get(i);
                // Extra subtasks never start a group and do not update prevStartDay, so they stay
                // under their parent's header.
                if (item instanceof Task && ((Task) item).isExtraSubtask()) {
                    continue;
                }

                startDay = item.getStartDay();

                if (mWidgetProperties.getWidgetType() == WidgetType.TASK) {
                    switch (mWidgetProperties.getSortOrder()) {
                        case 0:
                        case 1:
                            startDay = item.getStartDay();
                            break;
                        case 2:
                        case 5:
                            startDay = item instanceof Task ? ((Task) item).getPriority() : -1;
                            break;
                        case 3:
                        case 4:
                            // For the letter sorts Character.getNumericValue turns a first letter
                            // into 10 to 35 and a digit into 0 to 9; empty titles get 1000 so they
                            // form their own group.
                            startDay = TextUtils.isEmpty(item.getTitle()) ? 1000 : Character.getNumericValue(item.getTitle().toUpperCase(Locale.US).charAt(0));
                            break;
                        case 6:
                            startDay = TextUtils.isEmpty(item.getCollectionId()) ? 0 : item.getCollectionId().hashCode();
                            break;
                        default:
                            startDay = -1;
                            break;
                    }
                } else {
                    startDay = item.getStartDay();
                }

                if (startDay != prevStartDay) {
                    if (item.isAllDay()) {
                        // The calendar's zone matches how the item's times are stored, so the
                        // weekday name in the header description falls on the item's day.
                        calendarFactory.setTimeZone(TimeZone.getTimeZone("UTC"));
                    } else if (item.getFakeTimes()) {
                        calendarFactory.setTimeZone(TimeZone.getTimeZone(item.getTimeZone()));
                    } else {
                        calendarFactory.setTimeZone(TimeZone.getDefault());
                    }

                    calendarFactory.setTimeInMillis(item.getBegin());
                    Task headerItem = new Task();
                    // The id must match the one getViewAt checks to route a row to
                    // getHeaderViewAt, and flag 1 must be set or getHeaderViewAt returns null.
                    headerItem.setId("appwidget.listitem.header.id:367482329");
                    headerItem.setAllDay(item.isAllDay());

                    if (mWidgetProperties.getWidgetType() == WidgetType.TASK) {
                        switch (mWidgetProperties.getSortOrder()) {
                            case 0:
                            case 1:
                                setHeaderItemDate(item, headerItem, calendarFactory, mJulianToday);
                                break;
                            case 2:
                            case 5:
                                if (item instanceof Task) {
                                    headerItem.setTitle(mContext.getString(EventUtil.getPriorityString(((Task) item).getPriority())));
                                }
                                break;
                            case 3:
                            case 4:
                                headerItem.setTitle(TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle().toUpperCase(Locale.getDefault()).substring(0,1));
                                break;
                            case 6:
                                headerItem.setTitle(item.getCollectionName());
                                break;
                            default:
                                break;
                        }
                    } else {
                        setHeaderItemDate(item, headerItem, calendarFactory, mJulianToday);
                    }

                    headerItem.setFlagBoolean1(true);
                    ((ArrayList<BaseItem>) events).add(Math.min(i, events.size()), headerItem);
                }
                prevStartDay = startDay;
            }
        }
    }

    /**
     * Sets a date header's title and begin time: today gets begin 0 and the "today" title (used
     * for week numbers and highlighting), tomorrow gets its title, undated items get the "no due
     * date" title with dtstart set to the maximum, and others a month-day title with the long
     * weekday as description.
     */
    private void setHeaderItemDate(BaseItem item, Task headerItem, Calendar calendarFactory, int julianToday) {
        if (item.getDtstart() != Long.MAX_VALUE) {
            headerItem.setStartDay(item.getStartDay());
        }

        if (item.getStartDay() == julianToday) {
            headerItem.setBegin(0);
            headerItem.setTitle(mContext.getString(R.string.today));
        } else if (item.getStartDay() == julianToday + 1) {
            headerItem.setBegin(item.getBegin());
            headerItem.setTitle(mContext.getString(R.string.tomorrow));
        } else if (item.getDtstart() == Long.MAX_VALUE) {
            headerItem.setBegin(0);
            headerItem.setTitle(mContext.getString(R.string.no_due_date));
            headerItem.setDtstart(Long.MAX_VALUE);
        } else {
            headerItem.setBegin(item.getBegin());

            TimeZone timeZone = TimeZone.getDefault();
            if (item.isAllDay()) {
                timeZone = TimeZone.getTimeZone("UTC");
            } else if (item.getFakeTimes()) {
                timeZone = TimeZone.getTimeZone(item.getTimeZone());
            }

            String title = SharedDateTimeUtil.formatMonthDay(mContext, item.getBegin(), timeZone, mCurrentYear, false);
            String description = calendarFactory.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
            headerItem.setTitle(title);
            headerItem.setDescription(description);
        }
    }

    @Override
    public int getViewTypeCount() {
        // getViewAt can return any of seven layouts (empty, single or standard header, single,
        // double, day-pro double, triple); the count must cover every layout the factory hands
        // out.
        return 8;
    }

    @Override
    public boolean hasStableIds() {
        // Rows change with inserted headers and filtering, so ids are not stable and getItemId
        // simply returns the position.
        return false;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onCreate() {
        //not used
    }

    @Override
    public void onDestroy() {
       //not used
    }
}
