/*
 * Paints a time-grid calendar widget into bitmaps and hands them to the home screen through
 * RemoteViews; the grid is either a multi-day week view or a single-day view. updateWeekWidget
 * drives one render. It first resolves the visible hours and days and sets up the header, footer
 * and buttons. On a full render it then loads the items, sizes the canvases and positions the
 * items. It draws a top bitmap with the weekday bar and all-day lanes, and a content bitmap with
 * the hour rows, timed items and the current-time line. Almost all state lives in mutable fields
 * that each step fills for the next, so the call order inside updateWeekWidget matters. The
 * finished content bitmap goes through FileProvider.saveWidgetImage, and the views are pushed to
 * AppWidgetManager from its callback, or directly on a list-only pass.
 */
package com.welmerel.bizcal.appwidgets.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.RemoteViews;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.appwidgets.WidgetProperties;
import com.welmerel.bizcal.appwidgets.WidgetType;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.ops.ColorizedDaysOperations;
import com.welmerel.bizcal.data.ops.EventLoader2;
import com.welmerel.bizcal.data.ops.ItemLoaderHelper;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.misc.CustomTypefaceSpan;
import com.welmerel.bizcal.util.DateTimeUtil;
import com.welmerel.bizcal.util.EmoticonsUtil;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.ScreenshotUtil;
import com.welmerel.bizcal.util.SharedColorUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.firebase.FirebaseUtil;
import com.welmerel.bizcal.util.specialcalendars.DaylightSavingTimeChange;
import com.welmerel.bizcal.util.specialcalendars.DaylightSavingTimeChangeUtil;
import com.welmerel.bizcal.util.specialcalendars.MoonPhaseUtil;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Each instance serves one widget id and is driven by updateWeekWidget. Its protected members are
 * shared with subclasses such as WidgetProviderUtilDayPro, which loadItems tells apart with
 * instanceof. Settings that cannot change during a render are read once in the constructor into
 * final fields; everything else is recomputed on each call.
 */
public class WidgetProviderUtilWeek extends WidgetProviderUtil {

	/**
	 * Result of ProUtil.isFeatureEnabled for feature 1. For a widget that is not the week type,
	 * false makes the date and prev/next buttons call callProUtilIntent, and the add buttons get a
	 * true last argument.
	 */
	protected boolean mIsProFeatureEnabled;
	/**
	 * Pixel height of the footer row. calculateCanvasDimens subtracts it when the prev/next footer
	 * is shown, and mIconSize is 80 percent of it.
	 */
	private final int mFooterHeight;
	private final int mIconSize;
	/**
	 * Gap in pixels between day columns and between hour rows, filled with the divider color. The
	 * same width is used for the divider strips beside the time bar, above the grid and above the
	 * footer.
	 */
	private final int mCellPadding;
	/**
	 * Dark flag of the app theme. Where it differs from the widget theme, tasks and free events
	 * recompute their text color for a blank background, and the readable-color checks are told
	 * that the themes differ.
	 */
	private final boolean mAppIsDarkTheme;

	protected Resources mResources;
	/**
	 * One dp in whole pixels, rounded from the density; for example, density 2.75 gives 3.
	 */
	protected int mDp;
	protected float mDensity;

	/**
	 * First shown hour and the exclusive end hour. initTimes leaves mDayEnds equal to mDayStarts
	 * plus mNumHours, so row r covers hour mDayStarts + r.
	 */
	protected int mDayStarts;
	protected int mDayEnds;
	/**
	 * The same bounds in minutes of the day. Items ending at or before mDayStartMinute, or
	 * starting at or after mDayEndMinute, only feed the out-of-sight arrows.
	 */
	private int mDayStartMinute;
	private int mDayEndMinute;
	/**
	 * Count of hour rows, which is also the length of mCellsTopBottoms. It is at least one, since
	 * initTimes widens an empty range to one hour.
	 */
	protected int mNumHours;
	/**
	 * Stays 0 for the normal layout. initTimes sets 2 for the small or mini layout and 1 for the
	 * one-row mini layout; 1 hides the header, and any nonzero value blocks the expanded timeline.
	 */
	private int mNumRows;
	private boolean mDrawHourTexts;
	protected boolean mSmall;
	protected boolean mMini;
	private boolean mShortMonthName;
	/**
	 * A Calendar.DAY_OF_WEEK value from 1 to 7. It starts as the week-start setting, and
	 * initCalendar replaces it with the weekday of the first shown day, from which the weekday
	 * labels count up.
	 */
	private int mWeekStartDay;
	private int mNumberOfDayToShow;
	private boolean mShowButtonFooter;
	private boolean mShowDateHeader;
	private boolean mShowTimeBar;
	private int mHeightWeekdayBar;
	/**
	 * Height of the top bitmap: the weekday bar plus the all-day area plus, when the area is not
	 * empty, the divider strip between them.
	 */
	private int mHeightBarTop;
	/**
	 * Height of the hour grid inside the content bitmap after the top divider strip is taken off
	 * and, with the footer, the bottom strip as well. Cells, the bottom arrow and the footer clamp
	 * are placed within it.
	 */
	private int mHeightContentWithoutDividerPadding;
	private int mContentDividerPaddingLeft;
	private int mContentDividerPaddingTop;
	protected boolean mShowWeekdayBar;
	/**
	 * Size of the out-of-sight arrows. The width is twice the height, and mPaddingTriangle keeps
	 * the arrows off the cell edges.
	 */
	private float mTriangleHeight;
	private float mTriangleWidth;
	private float mPaddingTriangle;
	/**
	 * Horizontal indent per column in overlapping mode, a quarter of the column width.
	 */
	private float mIndentOverlapping;

	/**
	 * Zone used to look up daylight saving changes; null switches that icon off.
	 */
	protected ZoneId mDaylightSavingTimeChangeZoneId;
	private final boolean mShowArrowsToOutOfSightEvents;

	protected boolean mIsWeekWidget;
	private boolean mShowEmoticon;

	/**
	 * The top bitmap and its canvas hold the weekday bar and all-day lanes; the content pair holds
	 * the hour grid and timed items. A canvas stays null when its size is zero or its bitmap could
	 * not be allocated, and every drawing step checks for that.
	 */
	private Bitmap mBitmapTop;
	private Canvas mCanvasTop;
	private Bitmap mBitmapContent;
	private Canvas mCanvasContent;
	/**
	 * Shared paints. mPaintBg and mPaintRect are recolored before each fill, so the color and
	 * alpha must be set again before every draw rather than relied on from the previous item.
	 */
	private Paint mPaintBg;
	private Paint mPaintRect;
	private Paint mPaintRectBorder;
	private Paint mPaintOverlappingBorder;
	private Paint mPaintDivider;
	private Paint mPaintCurrentTimeLine;
	private final boolean mFilterOutDuplicates;
	/**
	 * Set of view keys read from settings. loadItems loads colorized days only when the set is
	 * null or contains "3" for a WidgetProviderUtilDayPro instance and "2" otherwise.
	 */
	private final Set mColorizedDaysViews;
	private final boolean mShowColorizedDays;
	private final boolean mScreenshotMode;
	protected Set mMsSyncExchangeAccounts;
	private Drawable mCakeWhite;
	private Drawable mCakeBlack;

	/**
	 * Pixels per minute of the grid, set in updateWeekWidget from mHeightContent after the top
	 * area is removed; for example, 420 px over 10 hours gives 0.7.
	 */
	protected float mHeightPerMinute;

	/**
	 * Birthdays moved out of mItems for the single-day widget when its side list shows them.
	 */
	protected List mBirthdays;

	private TextPaint mPaintItemTitle;
	private TextPaint mPaintItemTitleAllDay;
	private Paint mPaintHoursText;
	private Paint mPaintWeekdaysText;
	private Paint mPaintWeekdaysTextSmall;
	private Paint mPaintWeekdaysTextToday;
	private Paint mPaintWeekdaysTextTodaySmall;
	private int mTextColorWeekdays;
	private int mTextColorToday;
	private int mFontSizeTimeWeekday;
	private int mFontSizeItemTitle;

	protected boolean mShowSmallVersion;

	private boolean mShowStartTime;

	/**
	 * Height in pixels of the colored bar drawn along the top of a task instead of a filled box, 2
	 * dp.
	 */
	private final int mTaskLine;
	/**
	 * Height of the content bitmap. calculateCanvasDimens sets it to the available widget height,
	 * and updateWeekWidget then subtracts mHeightBarTop.
	 */
	protected int mHeightContent;
	/**
	 * Width of the widest time string plus padding on both sides. Items narrower than this get
	 * their title without a start time.
	 */
	private float mTimeTextWidth;
	/**
	 * Minimum drawn height of a timed item in pixels. computeEventPositions also converts it into
	 * a minimum duration for EventUtil.computePositions.
	 */
	private int mEventMinHeight;
	private float mEventMinHeightDefault;
	/**
	 * Item height from which the text gets a multi-line layout; below it the text is laid out on
	 * one line.
	 */
	private float mEventMinHeightTwoLines;
	/**
	 * Minimum text height kept visible when an item's text area would start above the canvas.
	 */
	private float mEventMinVerticalTextAreaBeforeScroll;

	/**
	 * Gap around all-day bars, at least 2 px. mAllDayEventHeight is one bar's height, including
	 * strokes.
	 */
	private int mPaddingAllDayEvent;
	private int mAllDayEventHeight;

	/**
	 * Colors for the up and down arrows of the day being drawn. -1 means no hidden item in that
	 * direction, and mColorTriangleDefault is used when the hidden items differ in color.
	 */
	private int mColorTriangleTop;
	private int mColorTriangleBottom;
	private int mColorTriangleDefault;

	private Typeface mTypefaceRobotoCondensed;
	private int mTextHourPaddingTop;
	private CustomTypefaceSpan mTypefaceSpanLocation;
	private CustomTypefaceSpan mTypefaceSpanLocationAllDay;
	private CustomTypefaceSpan mTypefaceSpanTime;
	private int mTaskCheckBoxSize;
	private Drawable mTaskActiveCheckboxWhite;
	private Drawable mTaskInactiveCheckboxWhite;
	private Drawable mTaskActiveCheckboxBlack;
	private Drawable mTaskInactiveCheckboxBlack;
	/**
	 * Formats for start times. The hours-only format exists only in 12-hour mode and is used for
	 * starts on a full hour.
	 */
	private final SimpleDateFormat mDateFormatHoursMinutes;
	private SimpleDateFormat mDateFormatOnlyHours;

	/**
	 * Stroke width of item frames, one dp.
	 */
	private final int mStrokeWidth;
	protected int mWidthContent;
	private int mWidth;
	private int mWidthLeft;
	private float mTextPadding;
	private float mTextLayoutExtraSpace;
	private int mTextMinWidth;
	private int mTextMinHeight;
	/**
	 * Scratch rectangle for text bounds and text areas. drawAllDayEventsForDay replaces it with a
	 * new Rect per bar, so no method may count on it keeping a value across calls.
	 */
	private Rect mRect;
	/**
	 * Half the difference between the font spacing and the glyph height of a time string. It is
	 * subtracted at the top of a text area so the first line starts close to the item's top edge.
	 */
	private float mTextPaddingReduceVertical;
	private final boolean mShowAllDayExpanded;
	/**
	 * Lane limit when the all-day area is expanded; one more lane is allowed for overflow.
	 */
	private final int mMaxFullAllDayLinesExpanded = 10;
	private final boolean mShowTimeLineExpanded;
	private final boolean mIndicateStatus;
	private final int mEmoticonSize;
	private final int mEmoticonPaddingTop;
	private final boolean mIs24HourFormat;
	private final boolean mOverlappingItemsMode;
	private final boolean mAdjustItemTextColor;
	private final boolean mEventTextColorAlwaysBlack;
	private int mMoonTintColor;
	protected Set mMoonPhases;
	private int mDaylightSavingTimeChangeTintColor;
	private int mAllDayDividerPaddingTop;

	/**
	 * Loaded items, expected in start-day order because the scans break at the first later start
	 * day. The first mShownItemListSize entries come from the first two loader lists and are the
	 * only ones used for all-day lanes. mItemListSize also counts the third list, which only the
	 * timed drawing reaches. mIndexFirstVisibleEvent is the first entry starting on or after the
	 * first shown day.
	 */
	private List<BaseItem> mItems;
	private int mItemListSize;
	private int mShownItemListSize;
	private int mIndexFirstVisibleEvent;

	/**
	 * mMaxColumnAllDayEvents is the number of all-day lanes the items need, and
	 * mCurrentLinesAllDayEvents is how many of them get space. mMaxFullAllDayLinesNotExpanded is
	 * the configured collapsed limit, and mHeightAllDayArea is the resulting pixel height.
	 */
	private int mCurrentLinesAllDayEvents;
	private int mMaxColumnAllDayEvents;
	private int mMaxFullAllDayLinesNotExpanded;
	private float mHeightAllDayArea;

	/**
	 * Noon of the first shown day. It is sent as the timestamp of every navigation and expand
	 * intent, so the next render can show the same range.
	 */
	protected long mCurrentDayAt1200InMillis;

	/**
	 * Width of one day column without the gap.
	 */
	private int mCellWidthWhole;
	/**
	 * The top and bottom of each hour row, and the left and right of each day column, in
	 * content-bitmap pixels after the divider shifts. Column indexes are screen positions and are
	 * mirrored under right-to-left.
	 */
	private float[][] mCellsTopBottoms;
	private float[][] mCellLeftRights;
	protected Calendar mCalendar;
	/**
	 * Julian day numbers of the first shown day, the last one (first plus days minus one) and
	 * today.
	 */
	protected int mJulianFirstDay;
	private int mJulianLastDay;
	/**
	 * Background color per column position. It is kept so frames, cancelled items and readable
	 * text colors can use the solid day color.
	 */
	private int[] mBackgroundColors;
	protected int mJulianToday;
	/**
	 * Separate calendar for the week-number label. initHeader advances it and does not move it
	 * back.
	 */
	private Calendar mCalendarWeekNumber;
	/**
	 * Shown time before it is moved to noon. It is the start time offered for new items when today
	 * lies outside the range.
	 */
	protected long mShownNowInMillis;
	/**
	 * Time to show, or SettingsHelper.Widget.WIDGET_CALENDAR_TIME_NONE for the range containing
	 * now.
	 */
	protected long mCalendarTime;
	/**
	 * Maps a julian day to its color for colorized days; null when the feature is off for this
	 * widget.
	 */
	private HashMap mColorizedDays;

	/**
	 * Reads settings and screen metrics for one render; nothing is drawn until updateWeekWidget
	 * runs.
	 */
	public WidgetProviderUtilWeek(Context context, int appWidgetId, int requestCode, long calendarTime, boolean showPreviewVersion, boolean showAllDayExpanded, boolean showTimeLineExpanded) {
		super(context, appWidgetId, requestCode, showPreviewVersion);

		mIsProFeatureEnabled = ProUtil.isFeatureEnabled(mContext, 1);

		mCalendarTime = calendarTime;
		mShowAllDayExpanded = showAllDayExpanded;
		mShowTimeLineExpanded = showTimeLineExpanded;
		mIndicateStatus = Settings.Week.getWeekIndicateStatus(mContext);
		mIs24HourFormat = android.text.format.DateFormat.is24HourFormat(mContext);
		// Setting value 1 draws later columns indented over earlier ones instead of side by side.
		mOverlappingItemsMode = Settings.Week.getWeekViewOverlappingEvents(mContext) == 1;
		// Text-color setting: 1 picks black or white per item color, 2 is always black, and
		// anything else is white; see setTextPaintColor.
		mAdjustItemTextColor = Settings.Ui.getTextColor(mContext) == 1;
		mEventTextColorAlwaysBlack = Settings.Ui.getTextColor(mContext) == 2;
		mWeekStartDay = Settings.Time.getWeekStartDay(mContext);
		mShowArrowsToOutOfSightEvents = Settings.Week.getWeekOutOfSightEvents(mContext);

		mAppIsDarkTheme = ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mContext));
		mFilterOutDuplicates = Settings.Ui.getFilterOutDuplicates(mContext);
		// Both the view set and the app-wide flag feed the colorized-days decision in loadItems.
		mColorizedDaysViews = Settings.Ui.getColorizedDaysViews(mContext);
		mShowColorizedDays = SettingsHelper.Month.getShowColorizedDays(mContext);

		mMsSyncExchangeAccounts = SettingsHelper.Setup.getMsSyncExchangeAccounts(mContext);

		mScreenshotMode = SettingsHelper.Debug.getScreenshotMode(mContext);

		mResources = mContext.getResources();
		mDensity = mResources.getDisplayMetrics().density;
		mDp = Math.round(mDensity);

		mFooterHeight = mResources.getDimensionPixelSize(R.dimen.appwidget_layout_footer_height);
		// Arrow and chevron icons take 80 percent of the footer height; for example, a 40 px
		// footer gives 32 px icons.
		mIconSize = (int) (mFooterHeight * 0.8f);

		mCellPadding = getCellPadding(mResources);
		mTaskLine = 2 * mDp;
		mStrokeWidth = mDp;

		mRect = new Rect();

		// Emoticon size and a per-line vertical offset for emoticons in timed items.
		mEmoticonSize = (int) mResources.getDimension(R.dimen.week_emoticon_size);
		mEmoticonPaddingTop = (int) mResources.getDimension(R.dimen.elevation_card);

		Locale locale = Locale.getDefault();
		// The hours-and-minutes format is always built, and the hours-only format only for 12-hour
		// time. buildEventString can only reach the hours-only format when mIs24HourFormat is
		// false.
		mDateFormatHoursMinutes = new SimpleDateFormat(SharedDateTimeUtil.getSimpleDateFormatPatternForTime(mIs24HourFormat, true, true, locale.getLanguage()), locale);
		if (!mIs24HourFormat) {
			mDateFormatOnlyHours = new SimpleDateFormat(SharedDateTimeUtil.getSimpleDateFormatPatternForTime(false, false, true, locale.getLanguage()), locale);
		}

		// Mirrors the column order, arrow placement and digit rendering for right-to-left locales.
		mRightToLeftLayout = mContext.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
	}

	/**
	 * Runs one render for a widget. With updateScrollableListFirst, a list-only pass runs first
	 * and pushes the views with the progress bar showing; the full pass then draws and pushes the
	 * bitmaps. Both passes share one instance, so fields such as mRequestCode carry over from the
	 * first to the second.
	 */
	public static void createWeekWidget(AppWidgetManager appWidgetManager, Context context, int appWidgetId, int requestCode, long calendarTime, boolean showPreviewVersion, boolean showSmallVersion, boolean showAllDayExpanded, boolean showTimeLineExpanded, boolean updateScrollableListFirst) {
		WidgetProviderUtilWeek widgetLoaderWeek = new WidgetProviderUtilWeek(context, appWidgetId, requestCode, calendarTime, showPreviewVersion, showAllDayExpanded, showTimeLineExpanded);
		if (updateScrollableListFirst) {
			widgetLoaderWeek.updateWeekWidget(appWidgetManager, null, showSmallVersion, true, 0, 0, true);
		}
		widgetLoaderWeek.updateWeekWidget(appWidgetManager, null,showSmallVersion, true, 0, 0, false);
	}

	/**
	 * Uses the week layout. A width and height of 0 let calculateCanvasDimens take the widget's
	 * own size.
	 */
	public RemoteViews updateWeekWidget(AppWidgetManager appWidgetManager, WidgetProperties
														 widgetProperties, boolean showSmallVersion, boolean addEvents, int width, int height, boolean onlyUpdateScrollableList) {

		return updateWeekWidget(appWidgetManager, widgetProperties, R.layout.appwidget_layout_week, showSmallVersion, addEvents, width, height, onlyUpdateScrollableList);
	}

	protected RemoteViews updateWeekWidget(AppWidgetManager appWidgetManager, WidgetProperties	widgetProperties, int layoutId, boolean showSmallVersion, boolean addEvents, int width, int height, boolean onlyUpdateScrollableList) {

		initWidget(appWidgetManager, widgetProperties, layoutId);

		// Without properties or views nothing can be laid out. The push below depends on
		// mIsWeekWidget as left by an earlier call on this instance, because the field is assigned
		// only after this check.
		if (mWidgetProperties == null || mViews == null) {
			if (mIsWeekWidget && !mShowPreviewVersion && onlyUpdateScrollableList) {
				if (appWidgetManager == null) {
					appWidgetManager = AppWidgetManager.getInstance(mContext);
				}
				appWidgetManager.updateAppWidget(mAppWidgetId, mViews);
			}
			return mViews;
		}

		// The weekday bar exists only in the week type. The single-day type shows one column and
		// scrolls by one day.
		mIsWeekWidget = mWidgetProperties.getWidgetType() == WidgetType.WEEK;
		mShowWeekdayBar = mIsWeekWidget && mWidgetProperties.isShowWeekdayBar();
		mShowSmallVersion = showSmallVersion;

		// The moon tint is derived from the weekday text color and is only needed when phases are
		// drawn.
		mMoonPhases = mWidgetProperties.getMoonPhasesToDraw();
		mMoonTintColor = mMoonPhases != null ? MoonPhaseUtil.getTintColorForTextColor(mContext, mWidgetProperties.getColorTextWeekdays()) : 0;

		boolean showDaylightSavingTimeChanges = mWidgetProperties.isDrawDaylightSavingTimeChanges(mContext);
		mDaylightSavingTimeChangeZoneId = showDaylightSavingTimeChanges ? ZoneId.systemDefault() : null;
		mDaylightSavingTimeChangeTintColor = showDaylightSavingTimeChanges ? mWidgetProperties.getColorTextWeekdays() : 0;

		// Order matters here. initTimes reads mShowSmallVersion and sets mNumRows and
		// mShortMonthName for initHeader. initCalendar fixes the julian range that the buttons'
		// start time needs, and initFooter sets mShowButtonFooter before calculateCanvasDimens
		// runs.
		initTimes(appWidgetManager);

		initCalendar(mIsWeekWidget ? mWidgetProperties.getDaysToShow() : 1);

		initHeader();

		initFooter(mIsWeekWidget ? mWidgetProperties.getDaysToScroll() : 1);


		// The last argument is true only for a single-day widget without the pro feature. The
		// start time is 0 unless today lies outside the shown range.
		addButtonNewEventTask(0, getStartTimeForAddNewEvent(), !mIsWeekWidget && !mIsProFeatureEnabled);
		addButtonNewTask(0, getStartTimeForAddNewEvent(), !mIsWeekWidget && !mIsProFeatureEnabled);
		addButtonVoiceInput(0, getStartTimeForAddNewEvent(), !mIsWeekWidget && !mIsProFeatureEnabled);
		addButtonConfiguration(0);
		addButtonReload(0);

		initHeaderPrevNext(mIsWeekWidget ? mWidgetProperties.getDaysToScroll() : 1);


		// The header frame always gets the widget background, on both pass types.
		mViews.setInt(R.id.appwidget_layout_configure_frame, "setBackgroundColor", mWidgetProperties.getColorBackground());

		// The full render. A list-only pass skips loading and drawing and leaves the canvases and
		// paints as earlier calls left them.
		if (!onlyUpdateScrollableList) {
			initFontSizesAndColors();

			loadCheckboxIcons();

			if (mIsWeekWidget) {
				// Cake icons for birthdays in the all-day lanes, in white and in black to match
				// the chosen text color.
				mCakeWhite = AppCompatResources.getDrawable(mContext, R.drawable.ic_cake_18dp);
				mCakeBlack = Util.colorizeDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_cake_18dp), Color.BLACK);

				// The per-day click views are added again in the day loop below, one per shown
				// day.
				mViews.removeAllViews(R.id.appwidget_layout_grid_calendar);
				mShowEmoticon = mWidgetProperties.isWeekShowEmoticon();
			} else {
				mShowEmoticon = mWidgetProperties.isDayproShowEmoticon();
			}

			// The steps below depend on each other: items come before positions, the canvas size
			// before paints and parameters, the all-day lanes before the content height, and the
			// content height before mHeightPerMinute.
			loadItems();

			calculateCanvasDimens(width, height);

			initPaints();

			initParams();

			// The first pass positions only all-day items, so the number of lanes and the all-day
			// height are known. The second pass places timed items once mHeightPerMinute is final.
			computeEventPositions(true, false);

			computeMaxColumnAllDayEvents();
			calculcateAllDayHeight();

			// The all-day area gets a divider strip above it only when something is drawn above
			// it.
			if (mShowWeekdayBar || mShowDateHeader) {
				mAllDayDividerPaddingTop = mCellPadding;
			}

			// Example: a 24 px weekday bar, two lanes of 20 px bars with 3 px gaps (2 × 23 + 3 =
			// 49) and a 2 px strip give mHeightBarTop 75. A 500 px content height then shrinks to
			// 425.
			mHeightWeekdayBar = (int) (mShowWeekdayBar ? mResources.getDimension(R.dimen.appwidget_layout_header_second_height) : 0);
			mHeightBarTop = mHeightWeekdayBar + (int) mHeightAllDayArea;
			if (mHeightAllDayArea > 0) {
				mHeightBarTop += mAllDayDividerPaddingTop;
			}

			mHeightContent -= mHeightBarTop;

			// 425 px over 10 hours gives about 0.708 px per minute. The divider strips are not
			// taken off here.
			mHeightPerMinute = mHeightContent / (mNumHours * 60f);

			computeEventPositions(false, true);

			// Needs the final mHeightContent, so it runs after the top area is subtracted; the
			// hour-text sizing then reads the grid height it sets.
			calculateDrawingParameters();

			calculateTextSizeForHourText();
		}

		// getShortWeekdays is indexed by Calendar.DAY_OF_WEEK from 1 to 7, so index 0 is never
		// drawn or shortened.
		String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
		boolean showWeekday = true;
		boolean showNumber = true;
		// Baselines for the weekday bar; they stay at the bar height when the bar is hidden.
		int firstLineYCoordinateTextToday = mHeightWeekdayBar;
		int secondLineYCoordinateText = mHeightWeekdayBar;
		int weekdayHeight = 0;
		// The top bitmap exists only on a full render with a visible top area and a positive
		// width.
		if (mHeightBarTop > 0 && mWidthContent > 0 && !onlyUpdateScrollableList) {
			mViews.setViewVisibility(R.id.appwidget_layout_top_canvas, View.VISIBLE);

			mBitmapTop = Bitmap.createBitmap(mWidthContent, mHeightBarTop, Bitmap.Config.ARGB_8888);
			mCanvasTop = new Canvas(mBitmapTop);

			// Fills the weekday bar with the widget background color that mPaintBg still holds
			// from initPaints.
			mCanvasTop.drawRect(0, 0, mWidthContent, mHeightWeekdayBar, mPaintBg);

			if (mShowWeekdayBar) {

				// The name at index 1 and "88" serve as sample widths for a weekday label and a
				// two-digit day number.
				mPaintWeekdaysText.getTextBounds(weekdays[1], 0, weekdays[1].length(), mRect);

				int weekdayWidth = mRect.width();
				weekdayHeight = mRect.height();

				mPaintWeekdaysTextSmall.getTextBounds("88", 0, 2, mRect);

				int dayNumberWidth = mRect.width();
				int dayNumberHeight = mRect.height();

				// At 2 dp the limit is the cell width minus 8 px. Example: a 40 px cell gives 32,
				// and a 30 px name plus a 12 px number is 42, so only the number is shown. Names
				// are cut to the cell width minus 10 px only when a name alone is wider than 32.
				// The number goes too only when it is wider than the whole cell.
				if (weekdayWidth + dayNumberWidth > mCellWidthWhole - mDp * 4) {
					if (weekdayWidth > mCellWidthWhole - mDp * 4) {
						for (int i = 1; i<weekdays.length; i++) {
							weekdays[i] = weekdays[i].substring(0, mPaintWeekdaysText.breakText(weekdays[i], true, mCellWidthWhole - mDp * 5, null));
						}
					}

					showWeekday = false;
					if (dayNumberWidth > mCellWidthWhole) {
						showNumber = false;
					}
				}
				// The weekday text is centered vertically, and the smaller day number shares its
				// top edge. A 24 px bar and 10 px text give baseline 17; a 7 px number then gets
				// baseline 14, so both tops sit at 7.
				firstLineYCoordinateTextToday = mHeightWeekdayBar / 2 + weekdayHeight / 2;
				secondLineYCoordinateText = firstLineYCoordinateTextToday - (weekdayHeight - dayNumberHeight);
			}
		} else {
			mViews.setViewVisibility(R.id.appwidget_layout_top_canvas, View.GONE);
		}


		// Draws the hour labels into their own bitmap and wires the tap that expands the timeline.
		drawTimebarText(onlyUpdateScrollableList);


		// The cell above the time bar is the all-day expand toggle. It is hidden when there is no
		// time bar or no top area.
		if (mWidthLeft == 0 || mHeightBarTop == 0) {
			mViews.setViewVisibility(R.id.appwidget_layout_timebar_button_allday, View.GONE);
		} else {
			if (mWidthLeft > 0 && mHeightBarTop > 0) {
				Bitmap bitmap = Bitmap.createBitmap(mWidthLeft, mHeightBarTop, Bitmap.Config.ARGB_8888);
				// Without all-day lanes the toggle stays invisible but keeps a blank bitmap of the
				// right size, so the time bar below stays aligned.
				if (mHeightAllDayArea <= 0) {
					mViews.setViewVisibility(R.id.appwidget_layout_timebar_button_allday, View.INVISIBLE);
					mViews.setImageViewBitmap(R.id.appwidget_layout_timebar_button_allday, bitmap);
				} else {
					int iconSize = mIconSize;
					mViews.setViewVisibility(R.id.appwidget_layout_timebar_button_allday, View.VISIBLE);

					Bitmap icon = null;
					Drawable drawable = null;
					if (mShowAllDayExpanded) {
						drawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_expand_less_24dp);
					} else {
						drawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_expand_more_24dp);
					}
					// The arrow points up when the area is expanded and down when collapsed,
					// tinted with the hour-label color.
					icon = Util.colorizeDrawable(drawable, mWidgetProperties.getColorWeekHours(), iconSize, iconSize);

					Canvas canvas = new Canvas(bitmap);
					Paint paint = new Paint();
					// The arrow appears only when more lanes exist than the collapsed view can
					// show in full. With a limit of 2, four lanes show it; three lanes fit
					// completely, because getMaxSlot adds the extra lane.
					if (mMaxColumnAllDayEvents > mMaxFullAllDayLinesNotExpanded + 1) {
						if (icon != null) {
							canvas.drawBitmap(icon, (mWidthLeft / 2f) - (iconSize / 2f), mHeightBarTop - iconSize, paint);
						}
					}

					mViews.setImageViewBitmap(R.id.appwidget_layout_timebar_button_allday, bitmap);

					// The tap asks WidgetProvider to render again with the expansion flipped. Each
					// pending intent takes the next request code, so it does not replace another
					// one made in this render.
					if (!mShowPreviewVersion) {
						Intent intent = new Intent(mContext, WidgetProvider.class);
						intent.putExtra("appwidget.intent.update.appwidget.ids", new int[]{mAppWidgetId});
						intent.putExtra("appwidget.factory.intent.extra.expand.allday.area", !mShowAllDayExpanded);
						intent.putExtra("appwidget.factory.intent.extra.timestamp", mCurrentDayAt1200InMillis);
						intent.setAction("appwidget.factory.intent.action.week.expand.allday.area");
						intent.putExtra("appwidget.factory.intent.extra.widget.type.ordinal", mWidgetProperties.getWidgetType().ordinal());
						PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, ++mRequestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
						mViews.setOnClickPendingIntent(R.id.appwidget_layout_timebar_button_allday, pendingIntent);
					}
				}
			}
		}


		// If the bitmap cannot be allocated, mCanvasContent is not created, and the grid and item
		// drawing below are skipped by their null checks.
		if (!onlyUpdateScrollableList) {
			try {
				if (mWidthContent > 0 && mHeightContent > 0) {
					mBitmapContent = Bitmap.createBitmap(mWidthContent, mHeightContent, Bitmap.Config.ARGB_8888);
					mCanvasContent = new Canvas(mBitmapContent);
				}
			} catch (OutOfMemoryError e) {
				LogUtil.logOutOfMemory(e);
			}
		}

		// A divider color of 0 draws no divider strips and leaves the gaps between cells
		// unpainted.
		int color = mWidgetProperties.getColorDivider();
		if (color != 0) {
			// Horizontal strip between the weekday bar and the all-day lanes.
			if (mHeightBarTop - mHeightWeekdayBar > 0 && mAllDayDividerPaddingTop > 0 && mCanvasTop != null) {
				mCanvasTop.drawRect(0, mHeightWeekdayBar, mWidthContent, mHeightWeekdayBar + mAllDayDividerPaddingTop, mPaintDivider);
			}

			if (mWidthContent > 0 && mHeightContent > 0 && mCanvasContent != null) {
				// Strip along the top of the grid, starting right of the time-bar strip.
				mCanvasContent.drawRect(mContentDividerPaddingLeft, 0, mWidthContent, mContentDividerPaddingTop, mPaintDivider);
			}

			if (mShowTimeBar) {
				if (mHeightBarTop - mHeightWeekdayBar > 0 && mCanvasTop != null) {
					mCanvasTop.drawRect(0, mHeightWeekdayBar + mAllDayDividerPaddingTop, mContentDividerPaddingLeft, mHeightBarTop, mPaintDivider);
				}

				if (mCanvasContent != null) {
					// Vertical strip between the time bar and the grid, down to the bottom of the
					// last hour row. mCellsTopBottoms is never empty here because mNumHours is at
					// least 1.
					mCanvasContent.drawRect(0, 0, mContentDividerPaddingLeft, mCellsTopBottoms[mNumHours - 1][1], mPaintDivider);
				}
			}

			if (mShowButtonFooter) {
				if (mCanvasContent != null) {
					// Strip from the last row to the bottom of the bitmap, which separates the
					// grid from the footer.
					mCanvasContent.drawRect(0, mCellsTopBottoms[mNumHours - 1][1], mWidthContent, mHeightContent, mPaintDivider);
				}
			}
		}

		// The date fields are advanced by hand for each column instead of moving mCalendar.
		// startTime begins at noon of the first day.
		int currentYear = mCalendar.get(Calendar.YEAR);
		int currentMonth = mCalendar.get(Calendar.MONTH);
		int daysInCurrentMonth = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int dayOfMonth = mCalendar.get(Calendar.DAY_OF_MONTH);
		long startTime = mCalendar.getTimeInMillis();

		int weekday = mWeekStartDay;
		int julianDay = mJulianFirstDay;

		int numberOfDays = mNumberOfDayToShow;
		for (int day = 0; day < numberOfDays; day++) {
			// dayPos is the column on screen; under right-to-left the first day goes to the last
			// column.
			int dayPos = day;
			if (mRightToLeftLayout) {
				dayPos = numberOfDays - day - 1;
			}
			// Set Background color for allday events
			if (mHeightBarTop - mHeightWeekdayBar > 0) {
				if (mCanvasTop != null) {
					// Today's all-day cell gets the today background only in the week type.
					if ((julianDay) == mJulianToday && mIsWeekWidget) {
						mPaintBg.setColor(mWidgetProperties.getColorBackgroundToday());
					} else {
						mPaintBg.setColor(mWidgetProperties.getColorWeekAllDay());
					}
					mCanvasTop.drawRect(mCellLeftRights[dayPos][0], mHeightWeekdayBar + mAllDayDividerPaddingTop, mCellLeftRights[dayPos][1], mHeightBarTop, mPaintBg);

					// Fills the gap to the left neighbour with the divider color.
					if (dayPos > 0 && color != 0) {
						mCanvasTop.drawRect(mCellLeftRights[dayPos - 1][1], mHeightWeekdayBar + mAllDayDividerPaddingTop, mCellLeftRights[dayPos][0], mHeightBarTop, mPaintDivider);
					}

				}
			}

			if (mCanvasTop != null) {
				String dayOfMonthAsText;
				if (mRightToLeftLayout) {
					dayOfMonthAsText = Util.getLanguageSpecificDigit(dayOfMonth);
				} else {
					dayOfMonthAsText = Integer.toString(dayOfMonth);
				}
				// The number and name widths decide where the block is centered and how much room
				// the icons have.
				mPaintWeekdaysTextSmall.getTextBounds(dayOfMonthAsText, 0, dayOfMonthAsText.length(), mRect);
				int rectWidth = mRect.width();

				mPaintWeekdaysText.getTextBounds(weekdays[weekday], 0, weekdays[weekday].length(), mRect);
				int currentDayWeekdayWidth = mRect.width();

				// Moon and daylight saving icons are only drawn beside full weekday labels.
				Drawable phaseDrawable = null;
				if (mMoonPhases != null && mShowWeekdayBar && showWeekday) {
					phaseDrawable = MoonPhaseUtil.getTintedPhaseDrawable(mContext, mMoonPhases, julianDay, mMoonTintColor);
				}

				DaylightSavingTimeChange daylightSavingTimeChange = null;
				if (mDaylightSavingTimeChangeZoneId != null && mShowWeekdayBar && showWeekday) {
					daylightSavingTimeChange = DaylightSavingTimeChangeUtil.getChangeForJulianDay(julianDay, mDaylightSavingTimeChangeZoneId);
				}

				Drawable daylightSavingTimeChangeDrawable = null;
				if (daylightSavingTimeChange != null) {
					daylightSavingTimeChangeDrawable = DaylightSavingTimeChangeUtil.getTintedDrawable(mContext, daylightSavingTimeChange, mDaylightSavingTimeChangeTintColor);
				}

				// Each icon takes a square of the weekday text height plus 2 dp. Example: a 60 px
				// cell at 2 dp with a 20 px name and a 10 px number leaves 26 px. With 12 px text
				// a slot is 16 px, so the daylight saving icon fits, but the moon, which would
				// then need 32, is dropped. The daylight saving icon is kept first when both do
				// not fit.
				int paddingIcon = 2 * mDp;
				if (daylightSavingTimeChangeDrawable != null && mCellWidthWhole - 2*mDp - currentDayWeekdayWidth - rectWidth < paddingIcon + weekdayHeight) {
					daylightSavingTimeChangeDrawable = null;
				}

				boolean drawDaylightSavingTimeChange = daylightSavingTimeChangeDrawable != null;
				boolean drawPhase = phaseDrawable != null && mCellWidthWhole - 2*mDp - currentDayWeekdayWidth - rectWidth >= (drawDaylightSavingTimeChange ? 2 : 1) * (paddingIcon + weekdayHeight);

				int drawSizeIcon = 1*(drawDaylightSavingTimeChange ? 1 : 0) + 1*(drawPhase ? 1 : 0);
				int widthIcons = drawSizeIcon > 0 ? drawSizeIcon * (paddingIcon + weekdayHeight) : 0;

				// Centers weekday, number and icons as one block in the cell. drawableOffset is
				// where the number starts, 1 dp after the weekday text.
				int startXCoordinateText = mCellWidthWhole / 2 - (currentDayWeekdayWidth + (showWeekday ? rectWidth : 0) + widthIcons) / 2;

				int drawableOffset = startXCoordinateText + currentDayWeekdayWidth + mDp;

				// Today uses paints whose color is the weekday color at full alpha. Without room
				// for the name, only the number is drawn, on the first baseline.
				if (julianDay == mJulianToday) {
					if (showWeekday) {
						mCanvasTop.drawText(weekdays[weekday], mCellLeftRights[dayPos][0] + startXCoordinateText, firstLineYCoordinateTextToday, mPaintWeekdaysTextToday);
						mCanvasTop.drawText(dayOfMonthAsText, mCellLeftRights[dayPos][0] + drawableOffset, secondLineYCoordinateText, mPaintWeekdaysTextTodaySmall);
					} else if (showNumber) {
						mCanvasTop.drawText(dayOfMonthAsText, mCellLeftRights[dayPos][0] + startXCoordinateText, firstLineYCoordinateTextToday, mPaintWeekdaysTextToday);
					}
				} else {
					if (showWeekday) {
						mCanvasTop.drawText(weekdays[weekday], mCellLeftRights[dayPos][0] + startXCoordinateText, firstLineYCoordinateTextToday, mPaintWeekdaysText);
						mCanvasTop.drawText(dayOfMonthAsText, mCellLeftRights[dayPos][0] + drawableOffset, secondLineYCoordinateText, mPaintWeekdaysTextSmall);
					} else if (showNumber) {
						mCanvasTop.drawText(dayOfMonthAsText, mCellLeftRights[dayPos][0] + startXCoordinateText, firstLineYCoordinateTextToday, mPaintWeekdaysText);
					}
				}

				// Icons follow the number after 2 dp and are centered vertically in the bar.
				int startXIcons = (int) (mCellLeftRights[dayPos][0] + drawableOffset + rectWidth + paddingIcon);
				int startYIcons = (mHeightWeekdayBar - weekdayHeight) / 2;

				if (drawPhase) {
					phaseDrawable.setBounds(startXIcons, startYIcons, startXIcons + weekdayHeight, startYIcons + weekdayHeight);
					phaseDrawable.draw(mCanvasTop);
					startXIcons += paddingIcon + weekdayHeight;
				}

				if (drawDaylightSavingTimeChange) {
					daylightSavingTimeChangeDrawable.setBounds(startXIcons, startYIcons, startXIcons + weekdayHeight, startYIcons + weekdayHeight);
					daylightSavingTimeChangeDrawable.draw(mCanvasTop);
				}
			}

			if (mCanvasContent != null) {
				if (mIsWeekWidget) {
					// Background for each hour row. In the single-day type, a colorized day's
					// color replaces the day background.
					mPaintBg.setColor(getBackgroundColor(weekday, false, null, mJulianToday, julianDay, true, mColorizedDays, mWidgetProperties.getTheme(), mAppIsDarkTheme));
				} else if (mColorizedDays != null && mColorizedDays.containsKey(julianDay)) {
					mPaintBg.setColor(getAdaptedColorForColorizedDays((int) mColorizedDays.get(julianDay), mWidgetProperties.getTheme(), mAppIsDarkTheme));
				} else {
					mPaintBg.setColor(mWidgetProperties.getColorBackgroundDayProDay());
				}

				if (dayPos > 0 && color != 0) {
					mCanvasContent.drawRect(mCellLeftRights[dayPos - 1][1], mCellsTopBottoms[0][0], mCellLeftRights[dayPos][0], mCellsTopBottoms[mNumHours - 1][1], mPaintDivider);
				}

				// r indexes mCellsTopBottoms; h only counts the hours.
				int r = 0;
				for (int h = mDayStarts; h < mDayEnds; h++, r++) { // draw rows
					mCanvasContent.drawRect(mCellLeftRights[dayPos][0], mCellsTopBottoms[r][0], mCellLeftRights[dayPos][1], mCellsTopBottoms[r][1], mPaintBg); // draw full background
					if (r > 0 && color != 0) {
						mCanvasContent.drawRect(mCellLeftRights[dayPos][0], mCellsTopBottoms[r - 1][1], mCellLeftRights[dayPos][1], mCellsTopBottoms[r][0], mPaintDivider);
					}
				}
			}

			// Remember the background color of each day, the events are drawn with it
			if (mIsWeekWidget) {
				// Must match the row color chosen above, since frames and cancelled items later
				// fill with it.
				mBackgroundColors[dayPos] = getBackgroundColor(weekday, false, null, mJulianToday, julianDay, true, mColorizedDays, mWidgetProperties.getTheme(), mAppIsDarkTheme);
			} else if (mColorizedDays != null && mColorizedDays.containsKey(julianDay)) {
				mBackgroundColors[dayPos] = getAdaptedColorForColorizedDays((int) mColorizedDays.get(julianDay), mWidgetProperties.getTheme(), mAppIsDarkTheme);
			} else {
				mBackgroundColors[dayPos] = mWidgetProperties.getColorBackgroundDayProDay();
			}


			if (mIsWeekWidget) {
				// Each week column adds a child view to the grid that opens the day on tap.
				RemoteViews dayView = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_layout_week_day);

				if (!mShowPreviewVersion) {
					Intent intent = new Intent(mContext, WidgetProvider.class);
					intent.setAction("appwidget.factory.intent.action.list.item");
					Bundle extras = new Bundle();
					extras.putInt("appwidget.factory.intent.extra.viewpager.position", 3);
					extras.putLong("appwidget.factory.intent.extra.item.begin.time", startTime);
					intent.putExtras(extras);
					PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, ++mRequestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
					dayView.setOnClickPendingIntent(R.id.appwidget_layout_week_day, pendingIntent);
				}

				mViews.addView(R.id.appwidget_layout_grid_calendar, dayView);
				// A fixed 24-hour step from noon of the first day gives each following column's
				// begin time.
				startTime += 24 * 60 * 60 * 1000;
			}

			// DAY_OF_WEEK runs from 1 to 7, so 7 is followed by 1.
			weekday++;
			if (weekday > 7) {
				weekday -= 7;
			}
			dayOfMonth++;
			// Month rollover: day 32 of a 31-day month becomes day 1 of the next month, and after
			// December the year goes up. getNumberOfDaysInMonth takes a 1-based month.
			if (dayOfMonth > daysInCurrentMonth) {
				currentMonth++;
				if (currentMonth == 12) {
					currentYear++;
					currentMonth = 0;
				}
				daysInCurrentMonth = DateTimeUtil.getNumberOfDaysInMonth(currentMonth + 1, currentYear);
				dayOfMonth = 1;
			}
			julianDay++;
		}

		// Items are drawn after the backgrounds and dividers so they cover them. All-day bars are
		// drawn only when lanes are allowed or the area is expanded.
		if (addEvents && !onlyUpdateScrollableList) {
			if (mCanvasTop != null && ((mMaxFullAllDayLinesNotExpanded > 0) || mShowAllDayExpanded)) {
				drawAllDayEvents();
			}

			if (mCanvasContent != null) {
				drawNonAllDayEvents();
			}
		}

		// Both progress bars start hidden; the branches below show one when no content bitmap
		// exists.
		mViews.setViewVisibility(R.id.appwidget_layout_week_rowprogressbar_dark, View.GONE);
		mViews.setViewVisibility(R.id.appwidget_layout_week_rowprogressbar_light, View.GONE);

		if (mBitmapTop != null) {
			mViews.setImageViewBitmap(R.id.appwidget_layout_top_canvas, mBitmapTop);
		}

		if (!mShowPreviewVersion) {
			// On a live widget the content bitmap is saved through FileProvider and shown by URI,
			// or as a bitmap when no URI comes back. The views are pushed from that callback.
			if (!onlyUpdateScrollableList && mBitmapContent != null) {
				// The grid background is cleared so only the bitmap shows.
				mViews.setInt(R.id.appwidget_layout_grid_calendar, "setBackgroundColor", 0);
				mViews.setViewVisibility(R.id.appwidget_layout_grid_canvas, View.VISIBLE);
				FileProvider.saveWidgetImage(mContext, mBitmapContent, WidgetType.WEEK, mAppWidgetId, uri -> {
					if (uri != null) {
						mViews.setImageViewUri(R.id.appwidget_layout_grid_canvas, uri);
					} else {
						mViews.setImageViewBitmap(R.id.appwidget_layout_grid_canvas, mBitmapContent);
					}
					if (!mShowPreviewVersion) {
						if (mAppWidgetManager == null) {
							mAppWidgetManager = AppWidgetManager.getInstance(mContext);
						}
						mAppWidgetManager.updateAppWidget(mAppWidgetId, mViews);
					}
				});
			} else {
				// Without a content bitmap, the progress bar variant is chosen by how dark the
				// day-number text color is. The grid gets a plain background meanwhile.
				if (SharedColorUtil.isColorDark(mWidgetProperties.getColorTextDaynumbers())) {
					mViews.setViewVisibility(R.id.appwidget_layout_week_rowprogressbar_dark, View.VISIBLE);
					mViews.setViewVisibility(R.id.appwidget_layout_week_rowprogressbar_light, View.GONE);
				} else {
					mViews.setViewVisibility(R.id.appwidget_layout_week_rowprogressbar_dark, View.GONE);
					mViews.setViewVisibility(R.id.appwidget_layout_week_rowprogressbar_light, View.VISIBLE);
				}
				int color2 = mWidgetProperties.getColorBackground();
				// With per-weekday backgrounds, the color from getColorWednesday is used for the
				// whole grid.
				if (mWidgetProperties.getUseIndividualWeekdaysBackground()) {
					color2 = mWidgetProperties.getColorWednesday();
				}
				mViews.setInt(R.id.appwidget_layout_grid_calendar, "setBackgroundColor", color2);
				mViews.setViewVisibility(R.id.appwidget_layout_grid_canvas, View.GONE);
			}
		} else if (mBitmapContent != null) {
			// Previews take the bitmap directly; the caller uses the returned views.
			mViews.setImageViewBitmap(R.id.appwidget_layout_grid_canvas, mBitmapContent);
		}

		// A list-only pass has no bitmap callback, so it pushes here.
		if (mIsWeekWidget && !mShowPreviewVersion && onlyUpdateScrollableList) {
			if (appWidgetManager == null) {
				appWidgetManager = AppWidgetManager.getInstance(mContext);
			}
			appWidgetManager.updateAppWidget(mAppWidgetId, mViews);
		}

		return mViews;
	}

	/**
	 * Example: a 7:45 start becomes 7:00, hour 7. A 17:30 end rounds up to 18:00, and 17:29 rounds
	 * down to 17:00. Equal start and end hours give one hour.
	 */
	protected void initTimes(AppWidgetManager appWidgetManager) {
		mDayStartMinute = mWidgetProperties.getWeekStartTime();
		// round down to the full hour
		mDayStartMinute -= mDayStartMinute % 60;
		mDayStarts = mDayStartMinute / 60;

		mDayEndMinute = mWidgetProperties.getWeekEndTime();
		if (mDayEndMinute % 60 >= 30) {
			mDayEndMinute += 30;
		}
		mDayEndMinute -= mDayEndMinute % 60;
		mDayEnds = mDayEndMinute / 60;
		if (mDayStarts == mDayEnds) {
			mDayEnds += 1;
		}

		mShortMonthName = false;
		mMini = false;
		mSmall = false;
		mNumHours = mDayEnds - mDayStarts;

		// The small layout keeps at most six hours in two rows, keeping the start hour; 8 to 18
		// becomes 8 to 14 through the recomputation at the end.
		if (mShowSmallVersion) {
			mNumHours = Math.min(mNumHours, 6);
			mNumRows = 2;
		} else if (!mShowPreviewVersion && mWidgetProperties.isShrinkContent() && !Build.MANUFACTURER.toLowerCase(Locale.US).contains("lenovo")) {
			Bundle options = (appWidgetManager == null ? AppWidgetManager.getInstance(mContext) : appWidgetManager).getAppWidgetOptions(mAppWidgetId);
			if (options != null) {
				int cols = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
				int rows = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

				mShortMonthName = cols <= mResources.getInteger(R.integer.appwidget_month_label_month_short_max_width);
				mMini = rows <= mResources.getInteger(R.integer.appwidget_month_mini_view_max_height);
				mSmall = rows <= mResources.getInteger(R.integer.appwidget_month_label_month_short_max_width);

				// A mini height keeps two rows; at or under the one-row threshold only three hours
				// show, in one row.
				if (mMini) {
					mNumRows = 2;
					if (rows <= mResources.getInteger(R.integer.appwidget_month_mini_view_onerow_max_height)) {
						mNumHours = Math.min(mNumHours, 3);
						mNumRows = 1;
					}
				}
			}
		}
		// A narrow widget, or showShortenedDateTextInHeader, shortens the month names in the
		// header.
		mShortMonthName = mShortMonthName || showShortenedDateTextInHeader();

		// The expanded timeline shows all 24 hours, but only in the normal layout.
		if (mNumRows == 0 && mShowTimeLineExpanded) {
			mDayStartMinute = 0;
			mDayStarts = 0;
			mDayEndMinute = 24*60;
			mDayEnds = 24;
			mNumHours = 24;
		}

		// mNumHours may have been capped above, so the end is rebuilt from the start.
		mDayEnds = mDayStarts + mNumHours;
		mDayEndMinute = mDayEnds * 60;
	}

	/**
	 * Sets the first shown day, the julian numbers of today and the last day, and one background
	 * slot per day.
	 */
	protected void initCalendar(int daysToShow) {
		mCalendarWeekNumber = DateTimeUtil.getWeekNumberCalendar(mContext);

		mCalendar = Calendar.getInstance();
		mCalendar.setFirstDayOfWeek(mWeekStartDay);
		mJulianToday = SharedDateTimeUtil.getJulianDay(mCalendar);

		// For the week type, both calendars are passed to DateTimeUtil.getWeekViewStartCalendar
		// with the week-start setting. The single-day type stays on today.
		if (mIsWeekWidget) {
			DateTimeUtil.getWeekViewStartCalendar(mContext, false, false, -1, mWidgetProperties.getWeekStartsAt(), mCalendar);
			if (mWidgetProperties.isShowWeekNumbers()) {
				DateTimeUtil.getWeekViewStartCalendar(mContext, false, false, -1, mWidgetProperties.getWeekStartsAt(), mCalendarWeekNumber);
			}
		}

		// An explicit time, as carried by navigation and expand intents, overrides both calendars.
		if (mCalendarTime != SettingsHelper.Widget.WIDGET_CALENDAR_TIME_NONE) {
			mCalendarWeekNumber.setTimeInMillis(mCalendarTime);
			mCalendar.setTimeInMillis(mCalendarTime);
		}
		// Captured before the move to noon, so it keeps the exact time for new items.
		mShownNowInMillis = mCalendar.getTimeInMillis();

		// From here mCalendar holds noon of the first shown day, which initHeader and the day loop
		// read; drawCurrentTimeLine later overwrites it.
		mCalendar.set(Calendar.HOUR_OF_DAY, 12);
		mCalendar.set(Calendar.MINUTE, 0);
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);
		mCurrentDayAt1200InMillis = mCalendar.getTimeInMillis();
		mWeekStartDay = mCalendar.get(Calendar.DAY_OF_WEEK);

		mJulianFirstDay = SharedDateTimeUtil.getJulianDay(mCalendar);

		mNumberOfDayToShow = daysToShow;
		// Example: a first day of 2460000 with 7 days gives a last day of 2460006.
		mJulianLastDay = mJulianFirstDay + mNumberOfDayToShow - 1;

		// One slot per shown day, filled in the day loop by screen position.
		mBackgroundColors = new int[mNumberOfDayToShow];
	}

	/**
	 * Returns the shown time when today is outside the range, for example after paging forward,
	 * and 0 when today is shown.
	 */
	protected long getStartTimeForAddNewEvent() {
		if (mJulianFirstDay > mJulianToday || mJulianLastDay < mJulianToday) {
			return mShownNowInMillis;
		} else {
			return 0;
		}
	}

	/**
	 * Shows the header row when any header element is enabled, except in the one-row mini layout,
	 * and fills the date label.
	 */
	private void initHeader() {
		if ((mWidgetProperties.isDateShow() || mWidgetProperties.isShowEventTaskButton() || mWidgetProperties.isShowTaskButton() || mWidgetProperties.isShowConfigurationButton() || mWidgetProperties.isShowReloadButton())
				&& mNumRows != 1) {
			mViews.setViewVisibility(R.id.appwidget_layout_configure_frame, View.VISIBLE);
			mShowDateHeader = true;
		} else {
			mViews.setViewVisibility(R.id.appwidget_layout_configure_frame, View.GONE);
			mShowDateHeader = false;
		}

		if (mWidgetProperties.isDateShow()) {
			if (!mShowPreviewVersion) {
				// The week type, or the pro feature, gets the date intent; otherwise the label
				// calls callProUtilIntent.
				if (mIsWeekWidget || mIsProFeatureEnabled) {
					initDateIntent(mWidgetProperties.getDateStarts(), getStartTimeForAddNewEvent(), null);
				} else {
					callProUtilIntent(R.id.appwidget_layout_date);
				}
			}

			if (mIsWeekWidget) {
				// mCalendar is moved to the last shown day to read its month and year, and moved
				// back at the end of this branch, because later steps read it as the first day.
				int firstMonth = mCalendar.get(Calendar.MONTH);
				int firstYear = mCalendar.get(Calendar.YEAR);
				String firstYearAsString = android.text.format.DateFormat.format("yy", mCalendar).toString();
				String firstMonthAsString = android.text.format.DateFormat.format("MMM ", mCalendar).toString();
				mCalendar.add(Calendar.DATE, mNumberOfDayToShow - 1);

				int secondMonth = mCalendar.get(Calendar.MONTH);
				int secondYear = mCalendar.get(Calendar.YEAR);

				mViews.setInt(R.id.appwidget_layout_grid_month, "setTextColor", mWidgetProperties.getColorTextDate());
				mViews.setInt(R.id.appwidget_layout_grid_year, "setTextColor", mWidgetProperties.getColorTextDate());

				// Week numbers come from mCalendarWeekNumber, which stays advanced by the shown
				// days minus one after this.
				if (mWidgetProperties.isShowWeekNumbers()) {
					mViews.setViewVisibility(R.id.appwidget_layout_grid_weeknumber, View.VISIBLE);
					int dateFontSize = (int) (mResources.getDimension(R.dimen.appwidget_layout_header_third_text) / mDensity);
					mViews.setFloat(R.id.appwidget_layout_grid_month, "setTextSize", dateFontSize);
					mViews.setFloat(R.id.appwidget_layout_grid_year, "setTextSize", dateFontSize);
					mViews.setFloat(R.id.appwidget_layout_grid_month_2nd, "setTextSize", dateFontSize);
					mViews.setFloat(R.id.appwidget_layout_grid_year_2nd, "setTextSize", dateFontSize);
					mViews.setInt(R.id.appwidget_layout_grid_weeknumber, "setTextColor", mWidgetProperties.getColorTextDate());

					int firstWeekNumber = mCalendarWeekNumber.get(Calendar.WEEK_OF_YEAR);
					mCalendarWeekNumber.add(Calendar.DATE, mNumberOfDayToShow - 1);
					int secondWeekNumber = mCalendarWeekNumber.get(Calendar.WEEK_OF_YEAR);

					// A single number when the first and last day share a week, otherwise a range.
					String weekNumber = firstWeekNumber == secondWeekNumber ? mContext.getString(R.string.week_date, firstWeekNumber) : mContext.getString(R.string.weeks_date, firstWeekNumber, secondWeekNumber);
					mViews.setTextViewText(R.id.appwidget_layout_grid_weeknumber, weekNumber);

				} else {
					mViews.setViewVisibility(R.id.appwidget_layout_grid_weeknumber, View.GONE);
				}
				mViews.setViewVisibility(R.id.appwidget_layout_grid_month_2nd, View.GONE);
				mViews.setViewVisibility(R.id.appwidget_layout_grid_year_2nd, View.GONE);
				// Short names show only the first month, with a two-digit year. A month change
				// within one year shows both months and one year. A change of year splits into two
				// labels, each with its own two-digit year. A single month shows the full month
				// name.
				if (mShortMonthName) {
					mViews.setTextViewText(R.id.appwidget_layout_grid_month, firstMonthAsString);
					mViews.setTextViewText(R.id.appwidget_layout_grid_year, firstYearAsString);
				} else if (firstMonth != secondMonth) {
					String secondMonthAsString = android.text.format.DateFormat.format("MMM ", mCalendar).toString();
					if (firstYear == secondYear) {
						// e.g. Dec/ Jan 2013
						mViews.setTextViewText(R.id.appwidget_layout_grid_month, firstMonthAsString + "/ " + secondMonthAsString);
						mViews.setTextViewText(R.id.appwidget_layout_grid_year, android.text.format.DateFormat.format("yyyyy", mCalendar));
					} else {
						//e.g.  Dec 13/ Jan 14
						mViews.setTextViewText(R.id.appwidget_layout_grid_month, firstMonthAsString);
						mViews.setTextViewText(R.id.appwidget_layout_grid_year, firstYearAsString);

						mViews.setViewVisibility(R.id.appwidget_layout_grid_month_2nd, View.VISIBLE);
						mViews.setViewVisibility(R.id.appwidget_layout_grid_year_2nd, View.VISIBLE);

						mViews.setInt(R.id.appwidget_layout_grid_month_2nd, "setTextColor", mWidgetProperties.getColorTextDate());
						mViews.setInt(R.id.appwidget_layout_grid_year_2nd, "setTextColor", mWidgetProperties.getColorTextDate());

						mViews.setTextViewText(R.id.appwidget_layout_grid_month_2nd, "/ " + secondMonthAsString);
						mViews.setTextViewText(R.id.appwidget_layout_grid_year_2nd, android.text.format.DateFormat.format("yy", mCalendar));
					}
				} else {
					// e.g. November 2013
					mViews.setTextViewText(R.id.appwidget_layout_grid_month, DateTimeUtil.formatMonth(mContext, mCalendar) + " ");
					mViews.setTextViewText(R.id.appwidget_layout_grid_year, android.text.format.DateFormat.format("yyyyy", mCalendar));
				}
				// Restores mCalendar to the first day; the day loop and startTime depend on this.
				mCalendar.add(Calendar.DATE, -(mNumberOfDayToShow - 1));
			} else {
				// The single-day date pads single digits with a leading 0, except under
				// right-to-left with Eastern Arabic digits.
				String dateString = mRightToLeftLayout ? Util.getLanguageSpecificDigit(mCalendar.get(Calendar.DAY_OF_MONTH)) : String.valueOf(mCalendar.get(Calendar.DAY_OF_MONTH));
				if (dateString.length() == 1 && (!mRightToLeftLayout || !Util.useEasternArabicDigits())) {
					dateString = "0" + dateString;
				}
				mViews.setTextViewText(R.id.appwidget_layout_daypro_weekday, android.text.format.DateFormat.format(mShortMonthName ? "EEE " : "EEEE ", mCalendar));
				mViews.setTextViewText(R.id.appwidget_layout_daypro_day, dateString);
				if (mShortMonthName) {
					mViews.setTextViewText(R.id.appwidget_layout_daypro_month, android.text.format.DateFormat.format("MMM ", mCalendar));
				} else {
					mViews.setTextViewText(R.id.appwidget_layout_daypro_month, DateTimeUtil.formatMonth(mContext, mCalendar) + " ");
				}
				mViews.setInt(R.id.appwidget_layout_daypro_day, "setTextColor", mWidgetProperties.getColorTextDate());
				mViews.setInt(R.id.appwidget_layout_daypro_weekday, "setTextColor", mWidgetProperties.getColorTextDate());
				mViews.setInt(R.id.appwidget_layout_daypro_month, "setTextColor", mWidgetProperties.getColorTextDate());
			}
			mViews.setViewVisibility(R.id.appwidget_layout_date, View.VISIBLE);
		} else {
			mViews.setViewVisibility(R.id.appwidget_layout_date, View.INVISIBLE);
		}
	}

	/**
	 * Setting value 3 shows the footer prev/next row unless the mini layout is active.
	 * mShowButtonFooter then also removes the footer height and a divider strip from the content
	 * and clamps timed items at the grid bottom.
	 */
	protected void initFooter(int scrollAmount) {
		if (mWidgetProperties.getShowPrevNextList() == 3 && !mMini) {
			// Under right-to-left the chevrons swap, so "previous" still points backwards in
			// reading order.
			Drawable buttonDrawable = mRightToLeftLayout ? AppCompatResources.getDrawable(mContext, R.drawable.ic_chevron_right_24dp) : AppCompatResources.getDrawable(mContext, R.drawable.ic_chevron_left_24dp);
			Bitmap prevButtonBitmap = Util.colorizeDrawable(buttonDrawable, mWidgetProperties.getColorWeekButtonsPrevNext(), mIconSize, mIconSize);

			buttonDrawable = mRightToLeftLayout ? AppCompatResources.getDrawable(mContext, R.drawable.ic_chevron_left_24dp) : AppCompatResources.getDrawable(mContext, R.drawable.ic_chevron_right_24dp);
			Bitmap nextButtonBitmap = Util.colorizeDrawable(buttonDrawable, mWidgetProperties.getColorWeekButtonsPrevNext(), mIconSize, mIconSize);

			mViews.setViewVisibility(R.id.appwidget_layout_multiday_prevnext, View.VISIBLE);
			mViews.setInt(R.id.appwidget_layout_multiday_prevnext, "setBackgroundColor", mWidgetProperties.getColorWeekBGFooter());

			if (prevButtonBitmap != null) {
				mViews.setImageViewBitmap(R.id.appwidget_layout_week_prev, prevButtonBitmap);
			}

			if (nextButtonBitmap != null) {
				mViews.setImageViewBitmap(R.id.appwidget_layout_week_next, nextButtonBitmap);
			}

			if (!mShowPreviewVersion) {
				// Without the pro feature, a single-day widget's arrows call callProUtilIntent
				// instead of paging.
				if (mIsWeekWidget || mIsProFeatureEnabled) {
					callPrevNextIntent(R.id.appwidget_layout_week_prev, "appwidget.factory.intent.action.week.show.previous", scrollAmount);
					callPrevNextIntent(R.id.appwidget_layout_week_next, "appwidget.factory.intent.action.week.show.next", scrollAmount);
				} else {
					callProUtilIntent(R.id.appwidget_layout_week_prev);
					callProUtilIntent(R.id.appwidget_layout_week_next);
				}
			}
			mShowButtonFooter = true;
		} else {
			mViews.setViewVisibility(R.id.appwidget_layout_multiday_prevnext, View.GONE);
			mShowButtonFooter = false;
		}
	}

	/**
	 * Setting value 1 puts the prev/next arrows in the header instead; any other value hides them.
	 */
	protected void initHeaderPrevNext(int scrollAmount) {
		if (mContext == null || mViews == null || mWidgetProperties == null) {
			return;
		}

		final int prevButtonId = R.id.appwidget_layout_button_prev;
		final int nextButtonId = R.id.appwidget_layout_button_next;

		if (mWidgetProperties.getShowPrevNextList() == 1) {

			Drawable buttonDrawable = mRightToLeftLayout ? AppCompatResources.getDrawable(mContext, R.drawable.ic_chevron_right_24dp) : AppCompatResources.getDrawable(mContext, R.drawable.ic_chevron_left_24dp);
			Bitmap buttonBitmap = Util.colorizeDrawable(buttonDrawable, mWidgetProperties.getColorButtons(), mIconSize, mIconSize);
			if (buttonBitmap != null) {
				mViews.setImageViewBitmap(prevButtonId, buttonBitmap);
			}
			buttonDrawable = mRightToLeftLayout ? AppCompatResources.getDrawable(mContext, R.drawable.ic_chevron_left_24dp) : AppCompatResources.getDrawable(mContext, R.drawable.ic_chevron_right_24dp);
			buttonBitmap = Util.colorizeDrawable(buttonDrawable, mWidgetProperties.getColorButtons(), mIconSize, mIconSize);
			if (buttonBitmap != null) {
				mViews.setImageViewBitmap(nextButtonId, buttonBitmap);
			}

			mViews.setViewVisibility(prevButtonId, View.VISIBLE);
			mViews.setViewVisibility(nextButtonId, View.VISIBLE);

			if (!mShowPreviewVersion) {
				if (mIsWeekWidget || mIsProFeatureEnabled) {
					callPrevNextIntent(prevButtonId, "appwidget.factory.intent.action.week.show.previous", scrollAmount);
					callPrevNextIntent(nextButtonId, "appwidget.factory.intent.action.week.show.next", scrollAmount);
				} else {
					callProUtilIntent(prevButtonId);
					callProUtilIntent(nextButtonId);
				}
			}
		} else {
			mViews.setViewVisibility(prevButtonId, View.GONE);
			mViews.setViewVisibility(nextButtonId, View.GONE);
		}
	}

	/**
	 * The extras carry the current noon timestamp, both expand states and the scroll amount in
	 * days. The next render keeps its state and moves by that many days.
	 */
	private void callPrevNextIntent(int buttonViewId, String intentAction, int scrollAmount) {
		Intent intent = new Intent(mContext, WidgetProvider.class);
		intent.setAction(intentAction);
		intent.putExtra("appwidget.intent.update.appwidget.ids", new int[]{mAppWidgetId});
		intent.putExtra("appwidget.factory.intent.extra.timestamp", mCurrentDayAt1200InMillis);
		intent.putExtra("appwidget.factory.intent.extra.expand.allday.area", mShowAllDayExpanded);
		intent.putExtra("appwidget.factory.intent.extra.expand.timeline", mShowTimeLineExpanded);
		intent.putExtra("appwidget.factory.intent.extra.scroll.amount", scrollAmount);
		intent.putExtra("appwidget.factory.intent.extra.widget.type.ordinal", mWidgetProperties.getWidgetType().ordinal());
		// Each button takes the next request code, so the previous and next intents stay distinct.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, ++mRequestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		mViews.setOnClickPendingIntent(buttonViewId, pendingIntent);
	}

	/**
	 * Explicit sizes are used as given; otherwise the widget's size is taken, minus the header and
	 * the footer. The time-bar width then comes off the content width.
	 */
	protected void calculateCanvasDimens(int width, int height) {
		if (width > 0 && height > 0) {
			mWidth = width;
		} else {
			Point dimens = getWidgetDimensions(mResources, mDensity, mShowSmallVersion);
			mWidth = dimens.x;
			height = dimens.y;
			if (mShowDateHeader) {
				height -= (int) mResources.getDimension(R.dimen.appwidget_layout_header_height);
			}
			if (mShowButtonFooter) {
				height -= mFooterHeight;
			}
		}
		mWidthContent = mWidth;

		mHeightContent = height;
		mWidthLeft = (int) (mWidgetProperties.isShowTimeBar() ? mResources.getDimension(R.dimen.appwidget_layout_week_timebar_width) : 0);
		mWidthContent -= mWidthLeft;

		// When the single-day widget shows a side list, the grid gets a share of the width by list
		// size: 50 gives 1/2, 40 gives 3/5, 25 gives 3/4, and any other nonzero size 2/3. The
		// division comes first, so 301 px at 2/3 gives 301 / 3 × 2 = 200.
		if (!mIsWeekWidget && (mWidgetProperties.isDayproShowWeather() || mWidgetProperties.isDayproShowTasks() || mWidgetProperties.isDayproShowBirthdays())
				&& mWidgetProperties.getDayProListSize() != 0) {
			switch (mWidgetProperties.getDayProListSize()) {
			default:
				mWidthContent = mWidthContent / 3 * 2;
				break;

			case 50:
				mWidthContent = mWidthContent / 2;
				break;

			case 40:
				mWidthContent = mWidthContent / 5 * 3;
				break;

			case 25:
				mWidthContent = mWidthContent / 4 * 3;
				break;

			}
		}
	}

	/**
	 * Sets typefaces, spans and sizes from the widget's percentage font settings. Must run before
	 * loadCheckboxIcons and initPaints, which use the sizes.
	 */
	protected void initFontSizesAndColors() {

		mTypefaceRobotoCondensed = Typeface.create("sans-serif-condensed", Typeface.NORMAL);

		mShowStartTime = mWidgetProperties.isShowStartTime();
		float relativeFontSizeTitle = mWidgetProperties.getFontSizeTitle() / 100f;
		float relativeFontSizeTime = mWidgetProperties.getFontSizeTime() / 100f;
		float relativeFontSizeLocation = mWidgetProperties.getFontSizeLocation() / 100f;

		// Time and location spans sit inside text drawn at title size, so their scale is relative
		// to the title: a title of 120 and a time of 90 give 0.75.
		float relativeFontSizeTimeToTitle = relativeFontSizeTime / relativeFontSizeTitle;
		Typeface condensedLightTypeface = Typeface.create("sans-serif-condensed-light", Typeface.NORMAL);
		mTypefaceSpanLocation = new CustomTypefaceSpan("", condensedLightTypeface, relativeFontSizeLocation / relativeFontSizeTitle);
		mTypefaceSpanLocationAllDay = new CustomTypefaceSpan("", condensedLightTypeface, 1f);
		// The time span exists only with start times on. buildEventString applies it only when
		// printing start times, which requires the same setting.
		if (mShowStartTime) {
			mTypefaceSpanTime = new CustomTypefaceSpan("", condensedLightTypeface, relativeFontSizeTimeToTitle);
		}

		// Sizes in density-independent units, pixels divided by density; the paints multiply by
		// density again.
		mFontSizeTimeWeekday = (int) (mResources.getDimension(R.dimen.appwidget_textsize_small) / mDensity);
		mFontSizeItemTitle = (int) (mResources.getDimension(R.dimen.appwidget_textsize_tiny) / mDensity * relativeFontSizeTitle);

		mTextColorWeekdays = mWidgetProperties.getColorTextWeekdays();

		// Today's weekday text uses the weekday color at full alpha, and so do arrows for hidden
		// items of mixed colors.
		mTextColorToday = Util.setAlphaOfColor(mTextColorWeekdays, 255);

		mColorTriangleDefault = mTextColorToday;
	}

	protected void loadCheckboxIcons() {
		// Checkboxes are 80 percent of the title text size in pixels; for example, 12 × 2.0 × 0.8
		// gives 19 px.
		mTaskCheckBoxSize = (int) (mFontSizeItemTitle * mDensity * 0.8f);
		mTaskActiveCheckboxWhite = new BitmapDrawable(mResources, Util.colorizeDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_check_box_checked_8dp), Color.WHITE, mTaskCheckBoxSize, mTaskCheckBoxSize));
		mTaskInactiveCheckboxWhite = new BitmapDrawable(mResources, Util.colorizeDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_check_box_unchecked_8dp), Color.WHITE, mTaskCheckBoxSize, mTaskCheckBoxSize));
		mTaskActiveCheckboxBlack = new BitmapDrawable(mResources, Util.colorizeDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_check_box_checked_8dp), Color.BLACK, mTaskCheckBoxSize, mTaskCheckBoxSize));
		mTaskInactiveCheckboxBlack = new BitmapDrawable(mResources, Util.colorizeDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_check_box_unchecked_8dp), Color.BLACK, mTaskCheckBoxSize, mTaskCheckBoxSize));
	}

	/**
	 * Loads items between the first and last julian day with the widget's calendar, task-list and
	 * birthday choices. A UseApp value of 1 passes the widget's own selection.
	 */
	protected void loadItems() {
		ArrayList[] arrayLists = ItemLoaderHelper.load(mContext, mJulianFirstDay, mJulianLastDay, null, null, mWidgetProperties.isHideCompletedTasks(),
				mWidgetProperties.getCalendarsUseApp() == 1 ? mWidgetProperties.getCalendarsIndividual() : null,
				mWidgetProperties.getTaskListsUseApp() == 1 ? mWidgetProperties.getTaskListsIndividual() : null,
				mWidgetProperties.getBirthdaysUseApp() != 1,
				mWidgetProperties.getBirthdaysUseApp() == 2,
				mWidgetProperties.getCalendarsUseApp() == 2,
				mWidgetProperties.getTaskListsUseApp() == 2,
				mWidgetProperties.isHideCancelledEvents(),
				mMsSyncExchangeAccounts);

		// Lists 0 and 1 are counted into mShownItemListSize. List 2 is appended after the count,
		// so the all-day pass and the lane count never see it. With fewer than three lists, mItems
		// keeps whatever value it had.
		if (arrayLists.length > 2) {
			mItems = new ArrayList<>();
			// Each list is de-duplicated first when the setting asks for it. It is then passed
			// through an EventLoader2 birthday filter when the flag from FirebaseUtil is set.
			boolean filterOutGoogleBirthdaysInPrimaryCalendar = FirebaseUtil.Companion.getInstance(mContext).filterOutGoogleBirthdaysInPrimaryCalendar();
			if (arrayLists[0] != null && !arrayLists[0].isEmpty()) {
				if (mFilterOutDuplicates) {
					arrayLists[0] = EventLoader2.filterOutDuplicates(arrayLists[0]);
				}
				if (filterOutGoogleBirthdaysInPrimaryCalendar) {
					arrayLists[0] = EventLoader2.filterOutGoogleBirthdaysInPrimaryCalendar(arrayLists[0]);
				}
				mItems.addAll(arrayLists[0]);
			}
			if (arrayLists[1] != null && !arrayLists[1].isEmpty()) {
				if (mFilterOutDuplicates) {
					arrayLists[1] = EventLoader2.filterOutDuplicates(arrayLists[1]);
				}
				if (filterOutGoogleBirthdaysInPrimaryCalendar) {
					arrayLists[1] = EventLoader2.filterOutGoogleBirthdaysInPrimaryCalendar(arrayLists[1]);
				}
				mItems.addAll(arrayLists[1]);
			}

			// The single-day widget moves birthdays and all-day tasks out before the count; the
			// second call handles items from list 2.
			if (!mIsWeekWidget) {
				mBirthdays = new ArrayList<>();
				removeBirthdaysAndAlldayTasks();
			}

			mShownItemListSize = mItems.size();

			if (arrayLists[2] != null && !arrayLists[2].isEmpty()) {
				if (mFilterOutDuplicates) {
					arrayLists[2] = EventLoader2.filterOutDuplicates(arrayLists[2]);
				}
				if (filterOutGoogleBirthdaysInPrimaryCalendar) {
					arrayLists[2] = EventLoader2.filterOutGoogleBirthdaysInPrimaryCalendar(arrayLists[2]);
				}
				mItems.addAll(arrayLists[2]);
			}
			if (!mIsWeekWidget) {
				removeBirthdaysAndAlldayTasks();
			}

			mItemListSize = mItems.size();
		}

		// Colorized days load when the widget forces them (1), or when it follows the app setting
		// (0), that setting is on and the view set allows this view. A null set allows all views.
		if (mWidgetProperties.getShowColorizeDays() == 1 || (mWidgetProperties.getShowColorizeDays() == 0 && mShowColorizedDays)) {
			boolean showColorizedDaysViews = mColorizedDaysViews == null || mColorizedDaysViews.contains(String.valueOf(this instanceof WidgetProviderUtilDayPro ? 3 : 2));

			if (mWidgetProperties.getShowColorizeDays() == 1 || showColorizedDaysViews) {
				mColorizedDays = ColorizedDaysOperations.loadColorizedDays(mContext, mJulianFirstDay, mJulianLastDay, false);
			}
		}
	}

	/**
	 * Runs only when the side list shows birthdays or tasks. Birthdays move to mBirthdays and
	 * all-day tasks are dropped. A second call only finds newly appended items, since earlier ones
	 * are already gone.
	 */
	private void removeBirthdaysAndAlldayTasks() {
		if ((mWidgetProperties.isDayproShowBirthdays() || mWidgetProperties.isDayproShowTasks()) && mWidgetProperties.getDayProListSize() != 0) {
			Iterator<? extends BaseItem> iBaseItem = mItems.iterator();
			while (iBaseItem.hasNext()) {
				BaseItem item = iBaseItem.next();
				if (item instanceof Birthday && mWidgetProperties.isDayproShowBirthdays()) {
					mBirthdays.add(item);
					iBaseItem.remove();
				} else if (item instanceof Task && item.isAllDay() && mWidgetProperties.isDayproShowTasks()) {
					iBaseItem.remove();
				}
			}
		}
	}

	/**
	 * Must run after initPaints, because every size here comes from measured text.
	 */
	protected void initParams() {
		mMaxFullAllDayLinesNotExpanded = mWidgetProperties.getShowWeekAllDayLines();
		if (mShowSmallVersion) {
			// The small layout allows at most four collapsed all-day lines.
			mMaxFullAllDayLinesNotExpanded = Math.min(mMaxFullAllDayLinesNotExpanded, 4);
		}

		// The widest time string, with room for an AM/PM suffix in 12-hour mode, gives the height
		// used for minimum sizes and the width of the time text.
		if (mIs24HourFormat) {
			mPaintItemTitle.getTextBounds("88:88", 0, 5, mRect);
		} else {
			mPaintItemTitle.getTextBounds("88:88MM", 0, 7, mRect);
		}
		int firstStringHeight = mRect.height();
		// Example: 16 px spacing and 10 px glyphs give 3 px.
		mTextPaddingReduceVertical = (mPaintItemTitle.getFontSpacing() - firstStringHeight) / 2f;

		// Up to three days get that value as padding; more days get two thirds, so 3 becomes
		// round(2.01) = 2.
		if (mNumberOfDayToShow <= 3) {
			mTextPadding = Math.round(mTextPaddingReduceVertical);
		} else {
			mTextPadding = Math.round(mTextPaddingReduceVertical * 0.67);
		}

		mTimeTextWidth = mRect.width() + (mTextPadding * 2);
		// The width and height of "M" are the least room in which text is still drawn.
		mPaintItemTitle.getTextBounds("M", 0, 1, mRect);
		mTextMinWidth = mRect.width();
		mTextMinHeight = mRect.height();

		// Example with 10 px glyphs, 2 px padding and a 2 px stroke: 10 + 6 + 4 = 20 px.
		mEventMinHeight = Math.round(firstStringHeight + 3 * mTextPadding + 2 * mStrokeWidth);
		mEventMinHeightDefault = mEventMinHeight;
		mTextLayoutExtraSpace = mResources.getDimension(R.dimen.week_text_layout_extra_space_vertical);
		// Room for a second line: one time height, two paddings and one more line of spacing, less
		// the layout's extra space.
		mEventMinHeightTwoLines = firstStringHeight + 2 * mTextPadding + mPaintItemTitle.getFontSpacing() - mTextLayoutExtraSpace;
		mEventMinVerticalTextAreaBeforeScroll = mTextPadding + 2 * mPaintItemTitle.getFontSpacing();

		// At least 2 px: density 1 gives round(1.5) = 2, and density 3 gives round(4.5) = 5.
		mPaddingAllDayEvent = Math.max(2, Math.round(1.5f * mDp));
		mAllDayEventHeight = Math.round(mPaintItemTitleAllDay.getFontSpacing() + (2 * mPaddingAllDayEvent) + 2 * mStrokeWidth);

	}

	/**
	 * The text paints take sizes from initFontSizesAndColors, multiplied by density; colors for
	 * items are set per draw.
	 */
	protected void initPaints() {
		mPaintBg = new Paint();
		mPaintBg.setStyle(Paint.Style.FILL);
		mPaintBg.setColor(mWidgetProperties.getColorBackground());

		mPaintRect = new Paint();
		mPaintRect.setAntiAlias(true);
		mPaintRect.setStyle(Paint.Style.FILL);

		mPaintRectBorder = new Paint();
		mPaintRectBorder.setAntiAlias(true);
		mPaintRectBorder.setStyle(Paint.Style.STROKE);
		mPaintRectBorder.setStrokeWidth(1);

		mPaintOverlappingBorder = new Paint();
		mPaintOverlappingBorder.setAntiAlias(true);
		mPaintOverlappingBorder.setStyle(Paint.Style.FILL);
		mPaintOverlappingBorder.setColor(ContextCompat.getColor(mContext, R.color.week_overlapping_events_border));

		mPaintItemTitle = new TextPaint();
		mPaintItemTitle.setAntiAlias(true);
		mPaintItemTitle.setTypeface(mTypefaceRobotoCondensed);
		mPaintItemTitle.setTextSize(mFontSizeItemTitle * mDensity);

		mPaintItemTitleAllDay = new TextPaint();
		mPaintItemTitleAllDay.setAntiAlias(true);
		mPaintItemTitleAllDay.setTypeface(mTypefaceRobotoCondensed);
		mPaintItemTitleAllDay.setTextSize(mFontSizeItemTitle * mDensity);

		mPaintHoursText = new Paint();
		mPaintHoursText.setAntiAlias(true);
		mPaintHoursText.setTypeface(mTypefaceRobotoCondensed);
		mPaintHoursText.setTextSize(mFontSizeTimeWeekday * mDensity);
		mPaintHoursText.setColor(mWidgetProperties.getColorWeekHours());

		mPaintWeekdaysText = new Paint();
		mPaintWeekdaysText.setAntiAlias(true);
		mPaintWeekdaysText.setTypeface(mTypefaceRobotoCondensed);
		mPaintWeekdaysText.setTextSize(mFontSizeTimeWeekday * mDensity);
		mPaintWeekdaysText.setColor(mTextColorWeekdays);

		mPaintWeekdaysTextSmall = new Paint();
		mPaintWeekdaysTextSmall.setAntiAlias(true);
		mPaintWeekdaysTextSmall.setTypeface(mTypefaceRobotoCondensed);
		mPaintWeekdaysTextSmall.setTextSize(mFontSizeTimeWeekday * mDensity * 0.7f);
		mPaintWeekdaysTextSmall.setColor(mTextColorWeekdays);

		mPaintWeekdaysTextToday = new Paint();
		mPaintWeekdaysTextToday.setAntiAlias(true);
		mPaintWeekdaysTextToday.setTypeface(mTypefaceRobotoCondensed);
		mPaintWeekdaysTextToday.setTextSize(mFontSizeTimeWeekday * mDensity);
		mPaintWeekdaysTextToday.setColor(mTextColorToday);

		mPaintWeekdaysTextTodaySmall = new Paint();
		mPaintWeekdaysTextTodaySmall.setAntiAlias(true);
		mPaintWeekdaysTextTodaySmall.setTypeface(mTypefaceRobotoCondensed);
		mPaintWeekdaysTextTodaySmall.setTextSize(mFontSizeTimeWeekday * mDensity * 0.7f);
		mPaintWeekdaysTextTodaySmall.setColor(mTextColorToday);

		mPaintDivider = new Paint();
		mPaintDivider.setAntiAlias(true);
		mPaintDivider.setStyle(Paint.Style.FILL);
		mPaintDivider.setColor(mWidgetProperties.getColorDivider());

		mPaintCurrentTimeLine = new Paint();
		mPaintCurrentTimeLine.setAntiAlias(true);
		mPaintCurrentTimeLine.setStyle(Paint.Style.FILL);
		mPaintCurrentTimeLine.setColor(mWidgetProperties.getColorTimeline());
	}

	/**
	 * Converts the minimum item height into a duration: 20 px at 0.7 px per minute is about 28.6
	 * minutes, or 1,714,286 ms. Some multi-day copies then get zero max columns, so their column
	 * is copied from an earlier copy later: all-day copies, and timed copies whose original start
	 * is more than a day before and that do not end on their own day.
	 */
	protected void computeEventPositions(boolean addAllDay, boolean addTimed) {
		EventUtil.computePositions(mItems, Math.round((mEventMinHeightDefault / mHeightPerMinute) * 60000f), addAllDay, addTimed);

		for (BaseItem item : mItems) {
			if (item.isMultiDayDuplicate() && (item.isAllDay() || (item.getMultiDayOriginalStartDay() < item.getStartDay() - 1 && item.getStartDay() != item.getEndDay()))) {
				item.setMaxColumns(0);
			}
		}
	}

	/**
	 * Counts the lanes that the all-day items of the shown range need, and how many of them get
	 * space.
	 */
	protected void computeMaxColumnAllDayEvents() {

		if (mItems == null) {
			mMaxColumnAllDayEvents = 0;
			return;
		}

		int startPos = 0;

		// Skips items starting before the first shown day. The index found is also the starting
		// point for both drawing passes.
		while (startPos < mShownItemListSize) {
			BaseItem item = mItems.get(startPos);
			if (item.getStartDay() >= mJulianFirstDay) {
				break;
			}
			startPos++;
		}

		mIndexFirstVisibleEvent = startPos;

		int maxCols = 0;
		if (startPos < mShownItemListSize) {
			for (int i = startPos; i < mShownItemListSize; i++) {
				BaseItem item = mItems.get(i);
				// Items are in start-day order, so the first one after the last shown day ends the
				// scan.
				if (item.getStartDay() > mJulianLastDay) {
					break;
				}
				// Copies take their column from an earlier copy before they are counted.
				if (item.drawAsAllDay()) {
					if (item.getMaxColumns() == 0) {
						computeMultiDayDuplicateColumn(item, 1, i);
					}
					maxCols = Math.max(maxCols, item.getColumn() + 1);
				}
			}
		}
		mMaxColumnAllDayEvents = maxCols;
		mCurrentLinesAllDayEvents = mMaxColumnAllDayEvents;

		// Lanes get space up to the limit plus one. With a limit of 2 and five lanes, three rows
		// show: two full rows and an overflow row. With a collapsed limit of 0 and no expansion,
		// the area is empty.
		if (mShowAllDayExpanded) {
			mCurrentLinesAllDayEvents = Math.min(mMaxFullAllDayLinesExpanded + 1, maxCols);
		} else {
			if (mMaxFullAllDayLinesNotExpanded == 0) {
				mCurrentLinesAllDayEvents =  0;
			} else {
				mCurrentLinesAllDayEvents = Math.min(mMaxFullAllDayLinesNotExpanded + 1, maxCols);
			}
		}
	}

	/**
	 * Example: 3 lanes of 20 px bars with 3 px gaps give 3 × 23 + 3 = 72 px. No lanes give 0,
	 * without the extra gap.
	 */
	protected void calculcateAllDayHeight() {
		mHeightAllDayArea = mCurrentLinesAllDayEvents * (mAllDayEventHeight + mPaddingAllDayEvent);
		if (mHeightAllDayArea > 0) {
			mHeightAllDayArea += mPaddingAllDayEvent;
		}
	}

	/**
	 * Lays out the day columns and hour rows in the content bitmap and sizes the arrows.
	 */
	protected void calculateDrawingParameters() {
		mContentDividerPaddingLeft = 0;

		int contentWidth = mWidthContent;

		// The time bar gets a divider strip of one cell gap on its right.
		if (mWidgetProperties.isShowTimeBar() && mWidthLeft > 0 && mHeightContent > 0) {
			mShowTimeBar = true;
			mContentDividerPaddingLeft = mCellPadding;

			contentWidth -= mContentDividerPaddingLeft;
		}
		mHeightContentWithoutDividerPadding = mHeightContent;

		mContentDividerPaddingTop = 0;
		// A top strip is kept whenever anything sits above the grid, and the footer takes a strip
		// at the bottom.
		if (mShowWeekdayBar || mShowDateHeader || mHeightAllDayArea > 0) {
			mContentDividerPaddingTop = mCellPadding;

			mHeightContentWithoutDividerPadding = mHeightContent - mContentDividerPaddingTop;
		}

		if (mShowButtonFooter) {
			mHeightContentWithoutDividerPadding -= mCellPadding;
		}

		// Example: 700 px, 2 px gaps and 7 days give (700 − 12) / 7 = 98 px per column.
		mCellWidthWhole = (contentWidth - (mCellPadding * (mNumberOfDayToShow - 1))) / mNumberOfDayToShow;
		// getGridCellDimensions returns rows and columns that start at 0; they are shifted below
		// past the divider strips.
		float[][][] retArr = getGridCellDimensions(mCellPadding, contentWidth, mHeightContentWithoutDividerPadding, mNumHours, mNumberOfDayToShow);
		mCellsTopBottoms = retArr[0];
		mCellLeftRights = retArr[1];

		if (mContentDividerPaddingLeft > 0) {
			// Shift cells left/right
			for (int i = 0; i<mCellLeftRights.length; i++) {
				mCellLeftRights[i][0] += mContentDividerPaddingLeft;
				mCellLeftRights[i][1] += mContentDividerPaddingLeft;
			}
		}

		if (mContentDividerPaddingTop > 0) {
			// Shift cells top/bottom
			for (int i = 0; i<mCellsTopBottoms.length; i++) {
				mCellsTopBottoms[i][0] += mContentDividerPaddingTop;
				mCellsTopBottoms[i][1] += mContentDividerPaddingTop;
			}
		}

		mTriangleHeight = mResources.getDimension(R.dimen.month_bars_triangle_height);
		mTriangleWidth = 2 * mTriangleHeight;
		mPaddingTriangle = mResources.getDimension(R.dimen.week_triangle_padding);
		// Example: a 98 px column gives a 24.5 px indent per overlapping column.
		mIndentOverlapping = mCellWidthWhole / 4f;
	}

	private void calculateTextSizeForHourText() {
		// Shrink the hour text if it does not fit into one hour cell
		mTextHourPaddingTop = mDp;
		// Example: a 20 px row at density 2 with 2 px padding cannot hold the default text. If the
		// minimum size spaces about 12 px, the new size is round(((20 − 4) × 64/75 − 2) / 2) = 6.
		// While it still does not fit, up to five further integer steps follow: 6 becomes 5, then
		// 4.
		float cellHeight = mHeightContentWithoutDividerPadding / ((float) mNumHours);

		mDrawHourTexts = true;

		// If even the minimum size plus padding does not fit, the minimum size is used without
		// padding. If the row is lower than the minimum spacing, mPaintHoursText becomes null and
		// drawTimebarText skips the labels.
		if ((mTextHourPaddingTop * 2 + mPaintHoursText.getFontSpacing()) > cellHeight) {
			mPaintHoursText.setTextSize(5 * mDensity); //min height for text
			float minFontSpacing = mPaintHoursText.getFontSpacing();

			if (cellHeight > ((mTextHourPaddingTop * 2) + minFontSpacing)) {
				int newTextHeight = Math.round(((cellHeight - (mTextHourPaddingTop * 2)) * 64f / 75f - mDp) / mDensity);
				mFontSizeTimeWeekday = newTextHeight;
				mPaintHoursText.setTextSize(newTextHeight * mDensity);

				int decreaseTextSizeCount = 0;
				while ((mTextHourPaddingTop * 2 + mPaintHoursText.getFontSpacing()) > cellHeight && decreaseTextSizeCount < 5) {
					newTextHeight = newTextHeight * 64/75;
					mFontSizeTimeWeekday = newTextHeight;
					mPaintHoursText.setTextSize(newTextHeight * mDensity);
					decreaseTextSizeCount++;
				}

				// Shrinking below the minimum spacing hides the labels rather than drawing them
				// smaller.
				if (mPaintHoursText.getFontSpacing() < minFontSpacing) {
					mDrawHourTexts = false;
				}
			} else if (cellHeight >= minFontSpacing) {
				mFontSizeTimeWeekday = 5; //min height for text
				mPaintHoursText.setTextSize(mFontSizeTimeWeekday * mDensity);
				mTextHourPaddingTop = 0;
			} else {
				mPaintHoursText = null;
			}

		} else if (cellHeight > mPaintHoursText.getFontSpacing() + mTextHourPaddingTop * 4) {
			mTextHourPaddingTop = 2 * mDp;
		}
	}

	/**
	 * The time-bar column spans the content height. Labels are drawn only when they fit, but the
	 * expand tap is wired either way.
	 */
	protected void drawTimebarText(boolean onlyUpdateScrollableList) {
		if (mWidthLeft > 0 && mHeightContent > 0 && !onlyUpdateScrollableList) {
			mViews.setViewVisibility(R.id.appwidget_layout_timebar, View.VISIBLE);
			mViews.setInt(R.id.appwidget_layout_timebar, "setBackgroundColor", mWidgetProperties.getColorWeekBGTimeline());

			if (mDrawHourTexts && mPaintHoursText != null) {
				Bitmap timebarBitmap = Bitmap.createBitmap(mWidthLeft, mHeightContent, Bitmap.Config.ARGB_8888);
				Canvas timebarCanvas = new Canvas(timebarBitmap);

				mPaintHoursText.getTextBounds("88", 0, 2, mRect);
				int width = mRect.width();
				int height = mRect.height();
				int cellnum = 0;
				// Labels are centered horizontally using the "88" width.
				int startXText = (mWidthLeft - width) / 2;

				for (int i = mDayStarts; i < mDayEnds; i++, cellnum++) {
					// 12-hour labels: 0 and 12 show 12, and 13 shows 1. Left-to-right labels are
					// zero-padded to two digits, so 9 becomes "09".
					int num = mIs24HourFormat ? i : i % 12;
					if (!mIs24HourFormat && num == 0) {
						num = 12;
					}

					// The baseline sits one "88" height plus padding below the row top, so each
					// label hangs from its row's top edge.
					int startYText = (int) (mCellsTopBottoms[cellnum][0] + (height) + mTextHourPaddingTop);

					String text;
					if (mRightToLeftLayout) {
						text = Util.getLanguageSpecificDigit(num);
					} else {
						text = num < 10 ? "0" + num : Integer.toString(num);
					}

					timebarCanvas.drawText(text, startXText, startYText, mPaintHoursText);
				}
				mViews.setImageViewBitmap(R.id.appwidget_layout_timebar_canvas, timebarBitmap);
			}


			if (!mShowPreviewVersion) {
				Intent intent = new Intent(mContext, WidgetProvider.class);
				intent.putExtra("appwidget.intent.update.appwidget.ids", new int[]{mAppWidgetId});
				// The tap asks for the timeline expansion to be flipped.
				intent.putExtra("appwidget.factory.intent.extra.expand.timeline", !mShowTimeLineExpanded);
				intent.putExtra("appwidget.factory.intent.extra.timestamp", mCurrentDayAt1200InMillis);
				intent.setAction("appwidget.factory.intent.action.week.expand.time");
				intent.putExtra("appwidget.factory.intent.extra.widget.type.ordinal", mWidgetProperties.getWidgetType().ordinal());
				PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, ++mRequestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
				mViews.setOnClickPendingIntent(R.id.appwidget_layout_timebar_canvas, pendingIntent);
			}
		} else {
			mViews.setViewVisibility(R.id.appwidget_layout_timebar, View.GONE);
		}
	}

	/**
	 * Walks back from the current position to the nearest earlier item with the same id that
	 * already has a column, copies that column and sets maxCols. Items with a null id are skipped,
	 * and without a match the item keeps its values.
	 */
	private void computeMultiDayDuplicateColumn(BaseItem item, int maxCols, int currentPosition) {
		String itemId = item.getId();

		while (--currentPosition >= 0) {
			if ((mItems.get(currentPosition)).getId() != null) {
				if ((mItems.get(currentPosition)).getId().equals(itemId) && mItems.get(currentPosition).getMaxColumns() != 0) {
					item.setColumn(mItems.get(currentPosition).getColumn());
					item.setMaxColumns(maxCols);
					break;
				}
			}
		}
	}

	/**
	 * Number of lanes drawn as full bars. When exactly one more lane than the limit exists, that
	 * lane is drawn full instead of as an overflow row. With a limit of 2, three lanes give 3, and
	 * five lanes give 2, with the third row holding the rest.
	 */
	private int getMaxSlot() {
		int maxSlot;
		if (mShowAllDayExpanded) {
			maxSlot = mMaxFullAllDayLinesExpanded;
		} else {
			maxSlot = mMaxFullAllDayLinesNotExpanded;
		}
		if (mMaxColumnAllDayEvents == maxSlot + 1) {
			maxSlot++;
		}
		return maxSlot;
	}

	/**
	 * Draws timed items day by day, then the current-time line on today, so the line lies over the
	 * items.
	 */
	private void drawNonAllDayEvents() {
		int firstVisibleEvent = mIndexFirstVisibleEvent;
		int currentJulianDay = mJulianFirstDay;
		int start;
		int end;

		// With no items, only the current-time line is drawn.
		if (mItemListSize <= 0) {
			for (int i = 0; i < mNumberOfDayToShow; i++) {
				if (currentJulianDay == mJulianToday) {
					int day = i;
					if (mRightToLeftLayout) {
						day = mNumberOfDayToShow - i - 1;
					}
					drawCurrentTimeLine(day);
				}
				currentJulianDay++;
			}
			return;
		}

		int numberOfDays = mNumberOfDayToShow;

		for (int day = 0; day < numberOfDays; day++, currentJulianDay++) {
			// Items are in start-day order, so each day's items are the run that starts at
			// firstVisibleEvent with that start day.
			while (firstVisibleEvent < mItemListSize) {
				BaseItem item = mItems.get(firstVisibleEvent);
				if (item.getStartDay() < currentJulianDay) {
					firstVisibleEvent++;
				} else {
					break;
				}
			}
			if (firstVisibleEvent < mItemListSize) {
				start = firstVisibleEvent;
				while (start < mItemListSize && (mItems.get(start)).getStartDay() == currentJulianDay) {
					start++;
				}
				end = start - 1;

				// An end before firstVisibleEvent means the day has no items.
				if (firstVisibleEvent <= end) {
					int dayPos = day;
					if (mRightToLeftLayout) {
						dayPos = numberOfDays - day - 1;
					}
					drawEventsForDay(dayPos, firstVisibleEvent, end);
				}
				firstVisibleEvent = start;
			}

			if (currentJulianDay == mJulianToday) {
				int dayPos = day;
				if (mRightToLeftLayout) {
					dayPos = numberOfDays - day - 1;
				}
				drawCurrentTimeLine(dayPos);
			}
		}

	}

	/**
	 * Uses the screenshot time in screenshot mode. mCalendar is reused, so it no longer holds the
	 * first shown day afterwards.
	 */
	private void drawCurrentTimeLine(int day) {
		if (mScreenshotMode) {
			mCalendar.setTimeInMillis(ScreenshotUtil.getScreenshotModeTimeInMillis(mContext));
		} else {
			mCalendar.setTimeInMillis(System.currentTimeMillis());
		}
		int lineMinute = ((mCalendar.get(Calendar.HOUR_OF_DAY)) * 60) + mCalendar.get(Calendar.MINUTE);
		// Drawn only strictly inside the shown hours. Example: 10:30 with the day starting at 8:00
		// and 0.7 px per minute gives y 105, drawn from 104 to 108 at density 2.
		if (lineMinute > mDayStartMinute && lineMinute < mDayEndMinute) {
			int height = 1;
			float top = (lineMinute - mDayStartMinute) * mHeightPerMinute;
			float bottom = top + height + mDensity;

			top -= 1;
			mCanvasContent.drawRect(mCellLeftRights[day][0], top, mCellLeftRights[day][1], bottom, mPaintCurrentTimeLine);
		}
	}

	/**
	 * Resets the arrow colors, draws the day's timed items, then adds arrows for items outside the
	 * shown hours. The arrows sit at the top and bottom on the right side, or the left under
	 * right-to-left.
	 */
	private void drawEventsForDay(int day, int start, int end) {
		mColorTriangleTop = -1;
		mColorTriangleBottom = -1;

		for (int eventIndex = start; eventIndex <= end; eventIndex++) {
			BaseItem item = mItems.get(eventIndex);
			if (!item.drawAsAllDay()) {
				drawOneEvent(item, day);
			}
		}

		if (mColorTriangleTop != -1 && mShowArrowsToOutOfSightEvents) {
			drawTriangle(mRightToLeftLayout ? mCellLeftRights[day][0] + mPaddingTriangle : mCellLeftRights[day][1] - mTriangleWidth - mPaddingTriangle, mPaddingTriangle, mColorTriangleTop, false);
		}
		if (mColorTriangleBottom != -1 && mShowArrowsToOutOfSightEvents) {
			drawTriangle(mRightToLeftLayout ? mCellLeftRights[day][0] + mPaddingTriangle : mCellLeftRights[day][1] - mTriangleWidth - mPaddingTriangle, mHeightContentWithoutDividerPadding - mTriangleHeight - mPaddingTriangle, mColorTriangleBottom, true);
		}
	}

	/**
	 * The outline is drawn in black with a 1 px stroke over the fill.
	 */
	private void drawTriangle(float left, float top, int color, boolean toDown) {
		Path triangle = new Path();
		if (toDown) {
			triangle.moveTo(left, top);
			triangle.lineTo(left + mTriangleWidth, top);
			triangle.lineTo(left + mTriangleWidth / 2f, top + mTriangleHeight);
		} else {
			triangle.moveTo(left, top + mTriangleHeight);
			triangle.lineTo(left + mTriangleWidth, top + mTriangleHeight);
			triangle.lineTo(left + mTriangleWidth / 2f, top);
		}
		triangle.close();

		mPaintRect.setColor(color);
		mCanvasContent.drawPath(triangle, mPaintRect);
		mPaintRectBorder.setColor(Color.BLACK);
		mCanvasContent.drawPath(triangle, mPaintRectBorder);
	}

	/**
	 * Draws one timed item in its day column: background or frame, then checkbox and emoticon,
	 * then the clipped text.
	 */
	private void drawOneEvent(BaseItem item, int day) {
		float left, top, right, bottom;
		boolean drawFree = false;
		// Free events are drawn as a frame when status indication is on.
		if (item instanceof Event && ((Event) item).getAvailability() == CalendarContract.Events.AVAILABILITY_FREE && mIndicateStatus) {
			drawFree = true;
		}

		boolean widgetIsDarkTheme = getWidgetIsDarkTheme(mWidgetProperties.getTheme());

		// Tasks and free events show their color against the day background, so their text color
		// is recomputed when the widget and app themes differ.
		if ((item instanceof Task || drawFree) && widgetIsDarkTheme != mAppIsDarkTheme) {
			item.computeTextColorOnBlankBg(!widgetIsDarkTheme);
		}

		int startMinute = item.getStartMinute();
		int endMinute = item.getEndMinute();
		// A continuation copy starts at midnight, and an item ending on a later day runs to 24:00.
		if (item.isMultiDayDuplicate()) {
			startMinute = 0;
		}
		if (item.getEndDay() > item.getStartDay()) {
			endMinute = 24 * 60;
		}

		// Hidden items only set the arrow color. The first sets its own color, one of the same
		// color keeps it, and a different color switches to the default: red then red stays red,
		// red then blue becomes mColorTriangleDefault.
		if (endMinute <= mDayStartMinute) {
			mColorTriangleTop = mColorTriangleTop == -1 || mColorTriangleTop == item.getColor() ? item.getColor() : mColorTriangleDefault;
			return;
		}
		if (startMinute >= mDayEndMinute) {
			mColorTriangleBottom = mColorTriangleBottom == -1 || mColorTriangleBottom == item.getColor() ? item.getColor() : mColorTriangleDefault;
			return;
		}
		float cellWidth = mCellLeftRights[day][1] - mCellLeftRights[day][0];

		// Side by side, example with a 98 px column and 3 columns: width round((98 − 4) / 3) = 31.
		// Column 0 spans 0–31 and column 1 spans 33–64; the last column runs from 66 to the edge,
		// absorbing rounding. In overlapping mode each column is indented by mIndentOverlapping
		// from the leading side instead.
		int columns = item.getMaxColumns();
		if (columns == 1) {
			left = Math.round(mCellLeftRights[day][0]);
			right = Math.round(mCellLeftRights[day][1]);
		} else {
			int column = item.getColumn();
			if (mOverlappingItemsMode) {
				left = mRightToLeftLayout ? Math.round(mCellLeftRights[day][0]) : Math.round(mCellLeftRights[day][0] + column * mIndentOverlapping);
				right = mRightToLeftLayout ? Math.round(mCellLeftRights[day][1] - column * mIndentOverlapping) : Math.round(mCellLeftRights[day][1]);
			} else {
				int maxColumns = columns - 1;
				int width = Math.round((cellWidth - maxColumns * 2f) / columns);
				if (mRightToLeftLayout) {
					right = Math.round(mCellLeftRights[day][1] - (width + 2) * column);
					left = column == maxColumns ? Math.round(mCellLeftRights[day][0]) : right - width;
				} else {
					left = Math.round(mCellLeftRights[day][0] + (width + 2) * column);
					right = column == maxColumns ? Math.round(mCellLeftRights[day][1]) : left + width;
				}
			}
		}

		//if StartTime exactly fits the string position (hour), start next row, otherwise below
		if (item.isMultiDayDuplicate()) {
			top = 0;
		} else if (startMinute % 60 == 0 && startMinute > mDayStartMinute && startMinute < mDayEndMinute) {
			top = Math.round(mCellsTopBottoms[startMinute / 60 - mDayStarts][0]);
		} else {
			top = Math.round((startMinute - mDayStartMinute) * mHeightPerMinute) + mContentDividerPaddingTop;
		}

		// Multi-day items run to the end of the shown range. An end on a full hour snaps to the
		// bottom of the row before it: 11:00 with rows from 8 uses row 2's bottom.
		if (item.getEndDay() > item.getStartDay()) {
			bottom = Math.round(mDayEndMinute * mHeightPerMinute);
		} else if (endMinute % 60 == 0 && endMinute < mDayEndMinute && (endMinute / 60) > mDayStarts) {
			bottom = Math.round(mCellsTopBottoms[endMinute / 60 - mDayStarts - 1][1]);
		} else if (endMinute > mDayStartMinute) {
			bottom = Math.round((endMinute - mDayStartMinute) * mHeightPerMinute);
		} else {
			bottom = 0;
		}

		// An item touching the top is pushed below the top divider strip when there is no all-day
		// area.
		if (top == 0 && (mMaxFullAllDayLinesNotExpanded == 0 && !mShowAllDayExpanded || mHeightAllDayArea == 0)) {
			top += mContentDividerPaddingTop;
		}
		// Example: a 15-minute item at 0.7 px per minute is 10.5 px tall and is raised to
		// mEventMinHeight, such as 20.
		if (bottom > 0 && bottom - top < mEventMinHeight) {
			bottom = top + mEventMinHeight;
		}
		// With the footer row, items are clamped to the grid bottom so they stay above the footer
		// strip.
		if (mWidgetProperties.getShowPrevNextList() == 3) {
			int bottomMost = mHeightContentWithoutDividerPadding + mContentDividerPaddingTop;
			bottom = Math.min(bottomMost, bottom);
		}

		// Items lying entirely outside the grid are not drawn.
		if (bottom <= 0 || top >= mHeightContentWithoutDividerPadding) {
			return;
		}
		boolean isTask = item instanceof Task;

		if (isTask) {
			// Keep the text readable on colorized days and in bright & dark theme
			Integer color = null;
			if (mColorizedDays != null && mColorizedDays.containsKey(item.getStartDay())) {
				color = SharedColorUtil.getReadableColorOnColorizedDay(mBackgroundColors[day], item.getColor(), 2f, mAppIsDarkTheme != widgetIsDarkTheme);
			} else {
				color = item.getTextColorOnBlankBg();
				if (item.getStartDay() == mJulianToday) {
					color = SharedColorUtil.getReadableColorOnColorizedDay(mBackgroundColors[day], color, 2f, mAppIsDarkTheme != widgetIsDarkTheme);
				}
			}
			mPaintItemTitle.setColor(color);
		} else if (drawFree) {
			// Free events are drawn as a frame, keep it readable on colorized days
			Integer color = null;
			if (mColorizedDays != null && mColorizedDays.containsKey(item.getStartDay())) {
				color = SharedColorUtil.getReadableColorOnColorizedDay(mBackgroundColors[day], item.getColor(), 2f, mAppIsDarkTheme != widgetIsDarkTheme);
			} else {
				color = item.getTextColorOnBlankBg();
				if (item.getStartDay() == mJulianToday) {
					color = SharedColorUtil.getReadableColorOnColorizedDay(mBackgroundColors[day], color, 2f, mAppIsDarkTheme != widgetIsDarkTheme);
				}
			}
			mPaintItemTitle.setColor(color);
		} else {
			// Ordinary filled items get black or white text from setTextPaintColor.
			setTextPaintColor(mPaintItemTitle, item);
		}
		// The text area is inset by padding and stroke. Its top moves up by the font's extra
		// leading, and its bottom moves down by mTextLayoutExtraSpace.
		mRect.set(Math.round(left + mTextPadding + mStrokeWidth),
				Math.round(top - mTextPaddingReduceVertical + mTextPadding + mStrokeWidth),
				Math.round(right - mTextPadding - mStrokeWidth),
				Math.round(bottom + mTextLayoutExtraSpace - mTextPadding - mStrokeWidth));

		int cutOffWidth = 0;
		StaticLayout layout = null;

		// Text gets a multi-line layout when start times are off or the item can hold two lines.
		// If the area starts above the canvas, it starts at 0 when enough height remains;
		// otherwise it is placed so that the part ending at its bottom is
		// mEventMinVerticalTextAreaBeforeScroll tall.
		if (!mShowStartTime || bottom - top >= mEventMinHeightTwoLines) {
			if (mRect.top < 0 && mRect.bottom > mEventMinVerticalTextAreaBeforeScroll) {
				mRect.top = 0;
			} else if (mRect.top < 0) {
				mRect.top = Math.round(mRect.bottom - mEventMinVerticalTextAreaBeforeScroll);
			}

			layout = getEventLayout(item, mPaintItemTitle, mRect, mRect.width(), false);

		} else {

			// One-line text: under left-to-right the layout is made five widget widths wider so
			// nothing wraps, while the unwidened width decides whether the start time fits. The
			// clip at the end cuts the overflow.
			if (!mRightToLeftLayout) {
				cutOffWidth = mWidth * 5;
				mRect.right += cutOffWidth;
			}
			layout = getEventLayout(item, mPaintItemTitle, mRect, mRect.width() - cutOffWidth, true);
			if (!mRightToLeftLayout) {
				mRect.right -= cutOffWidth;
			}
		}

		// Nothing is drawn for a column of zero or negative width, although the layout above is
		// still built.
		if (right <= left) {
			return;
		}

		int checkboxSize = 0;
		boolean drawCheckbox = false;
		Drawable checkboxUnchecked = null;

		if (isTask) {
			// Black checkboxes are chosen by the text-color rule only for all-day tasks. Either
			// set is recolored to the text color before drawing.
			if (item.isAllDay() && (mEventTextColorAlwaysBlack || (mAdjustItemTextColor && !item.getTextColorOnColoredBgIsWhite()))) { // black text
				checkboxUnchecked = ((Task) item).isStatus() ? mTaskActiveCheckboxBlack : mTaskInactiveCheckboxBlack;
			} else {
				checkboxUnchecked = ((Task) item).isStatus() ? mTaskActiveCheckboxWhite : mTaskInactiveCheckboxWhite;
			}

			checkboxSize = mTaskCheckBoxSize;
			// A checkbox is drawn only when the width left after two paddings exceeds its size.
			if (right - 2 * mTextPadding - left > checkboxSize) { // Check if there is enough room to draw task checkbox
				drawCheckbox = true;
			}
		}

		// Paint background or frame of the item
		if (isTask && drawCheckbox) {
			// A task is a thin bar in its text color along the top. In overlapping mode, a later
			// column first gets a 1 px frame in that color around a solid day-colored fill
			// reaching mTaskLine below the bottom, so it hides the item beneath.
			if (mOverlappingItemsMode && columns > 1 && item.getColumn() > 0) {
				mPaintRect.setColor(mPaintItemTitle.getColor());
				mCanvasContent.drawRect(left, top, right, bottom + mTaskLine, mPaintRect);


				mPaintRect.setColor(Util.setAlphaOfColor(mBackgroundColors[day], 255));
				int padding = 1;
				mCanvasContent.drawRect(left + padding, top + padding, right - padding, bottom + mTaskLine - padding, mPaintRect);
			}
			mPaintRect.setColor(mPaintItemTitle.getColor());
			mCanvasContent.drawRect(left, top, right, top + mTaskLine, mPaintRect);
		} else {
			// Free events: a frame one stroke wide around a solid day-colored inside; cancelled
			// ones draw the frame at alpha 135.
			if (drawFree && item instanceof Event) {
				mPaintRect.setColor(mPaintItemTitle.getColor());
				if (((Event) item).getEventCancelled()) {
					mPaintRect.setAlpha(135);
				} else {
					mPaintRect.setAlpha(255);
				}
				mCanvasContent.drawRect(left, top, right, bottom, mPaintRect);

				mPaintRect.setColor(Util.setAlphaOfColor(mBackgroundColors[day], 255));
				mCanvasContent.drawRect(left + mStrokeWidth, top + mStrokeWidth, right - mStrokeWidth, bottom - mStrokeWidth, mPaintRect);
			} else if (mOverlappingItemsMode && columns > 1 && item.getColumn() > 0) {
				if (item instanceof Event && ((Event) item).getEventCancelled()) {
					mCanvasContent.drawRect(left, top, right, bottom, mPaintRect);
					mCanvasContent.drawRect(left, top, right, bottom, mPaintOverlappingBorder);

					mPaintRect.setColor(Util.setAlphaOfColor(mBackgroundColors[day], 255));
					mCanvasContent.drawRect(left + 1, top + 1, right - 1, bottom - 1, mPaintRect);

					mPaintRect.setColor(item.getColor());
					mPaintRect.setAlpha(135);
				} else {
					mPaintRect.setColor(item.getColor());
					mPaintRect.setAlpha(255);
					mCanvasContent.drawRect(left, top, right, bottom, mPaintRect);

					mCanvasContent.drawRect(left, top, right, bottom, mPaintOverlappingBorder);
				}
				mCanvasContent.drawRect(left + 1, top + 1, right - 1, bottom - 1, mPaintRect);
			} else {
				// Cancelled items lay the item color at alpha 135 over a solid day-colored fill,
				// so nothing beneath shows through.
				if (item instanceof Event && ((Event) item).getEventCancelled()) {
					mPaintRect.setColor(Util.setAlphaOfColor(mBackgroundColors[day], 255));
					mCanvasContent.drawRect(left, top, right, bottom, mPaintRect);
					mPaintRect.setColor(item.getColor());
					mPaintRect.setAlpha(135);
				} else {
					mPaintRect.setColor(item.getColor());
					mPaintRect.setAlpha(255);
				}
				mCanvasContent.drawRect(left, top, right, bottom, mPaintRect);
			}
		}

		String emoticon = null;
		// Emoticons come from events and tasks only when the widget enables them.
		if (mShowEmoticon && item instanceof Event) {
			emoticon = ((Event) item).getEmoticon();
		} else if (mShowEmoticon && isTask) {
			emoticon = ((Task) item).getEmoticon();
		}

		boolean drawEmoticon = false;
		// Emoticons need the time width plus the emoticon size for multi-line text, or the time
		// width plus one letter width for one line.
		if (emoticon != null && layout != null) {
			if ((layout.getLineCount() != 1 && mRect.width() >= mTimeTextWidth + mEmoticonSize) ||
					(layout.getLineCount() == 1 && mRect.width() >= mTimeTextWidth + mTextMinWidth)) {
				drawEmoticon = true;
			}
		}

		// If there is no room for the text, icons are centered and the text is left out
		boolean drawText = true;
		if (drawEmoticon && drawCheckbox) {
			// Text stays when the width, minus checkbox, emoticon and padding, still holds one
			// "M": 60 − 16 − 19 − 2 = 23 is enough for an 8 px letter.
			drawText = right - left - checkboxSize - mEmoticonSize - mTextPadding >= mTextMinWidth;

			// The checkbox sits at the bottom of the text area; without text it moves to the
			// horizontal middle.
			int startYDraw = mRect.top + (mRect.bottom - mRect.top - checkboxSize);
			int startXDraw = mRightToLeftLayout ? mRect.right - checkboxSize : mRect.left;
			if (!drawText) {
				startXDraw = mRightToLeftLayout ? startXDraw - (mRect.right - mRect.left - checkboxSize) / 2 : startXDraw + (mRect.right - mRect.left - checkboxSize) / 2;
			}

			// Recolored to the current text color and wrapped in a new BitmapDrawable, so the
			// field keeps its own drawable.
			checkboxUnchecked = new BitmapDrawable(mResources, Util.colorizeDrawable(checkboxUnchecked, mPaintItemTitle.getColor(), 0, 0));
			checkboxUnchecked.setBounds(startXDraw, startYDraw, startXDraw + checkboxSize, startYDraw + checkboxSize);
			checkboxUnchecked.draw(mCanvasContent);

			int newEmoticonHeight;
			int newEmoticonWidth;
			// The emoticon size scales with the time or title percentage and is clamped to the
			// text height: 24 px at 80 percent gives 19.
			if (mShowStartTime) {
				newEmoticonHeight = (int) (mWidgetProperties.getFontSizeTime() / 100f * mEmoticonSize);
				newEmoticonWidth = (int) (mWidgetProperties.getFontSizeTime() / 100f * mEmoticonSize);
			} else {
				newEmoticonHeight = (int) (mWidgetProperties.getFontSizeTitle() / 100f * mEmoticonSize);
				newEmoticonWidth = (int) (mWidgetProperties.getFontSizeTitle() / 100f * mEmoticonSize);
			}

			if (newEmoticonHeight > mRect.height()) {
				newEmoticonHeight = mRect.height();
			}

			int emoticonLeft;

			if (mRightToLeftLayout) {
				// Under right-to-left the emoticon goes before the checkbox, one padding away;
				// otherwise it starts one emoticon size after the checkbox.
				emoticonLeft = startXDraw - (int) (newEmoticonWidth + mTextPadding);
			} else {
				emoticonLeft = startXDraw + mEmoticonSize;
			}

			// A null drawable for the string simply draws nothing.
			Drawable emoticonDrawable = EmoticonsUtil.getEmoticon(mContext, emoticon);
			if (emoticonDrawable != null) {
				emoticonDrawable.setBounds(emoticonLeft, startYDraw, emoticonLeft + newEmoticonWidth, startYDraw + newEmoticonHeight);
				emoticonDrawable.draw(mCanvasContent);
			}
		} else if (drawCheckbox) {
			// With only a checkbox, the text must fit beside the checkbox and one padding.
			drawText = right - left - checkboxSize - mTextPadding >= mTextMinWidth;
			int startYDraw = mRect.top + (mRect.bottom - mRect.top - checkboxSize);
			int startXDraw = mRightToLeftLayout ? mRect.right - checkboxSize : mRect.left;
			if (!drawText) {
				startXDraw = mRightToLeftLayout ? startXDraw - (mRect.right - mRect.left - checkboxSize) / 2 : startXDraw + (mRect.right - mRect.left - checkboxSize) / 2;
			}

			checkboxUnchecked = new BitmapDrawable(mResources, Util.colorizeDrawable(checkboxUnchecked, mPaintItemTitle.getColor(), 0, 0));
			checkboxUnchecked.setBounds(startXDraw, startYDraw, startXDraw + checkboxSize, startYDraw + checkboxSize);
			checkboxUnchecked.draw(mCanvasContent);
		} else if (drawEmoticon) {
			int newEmoticonHeight;
			int newEmoticonWidth;
			if (mShowStartTime) {
				newEmoticonHeight = (int) (mWidgetProperties.getFontSizeTime() / 100f * mEmoticonSize);
				newEmoticonWidth = (int) (mWidgetProperties.getFontSizeTime() / 100f * mEmoticonSize);
			} else {
				newEmoticonHeight = (int) (mWidgetProperties.getFontSizeTitle() / 100f * mEmoticonSize);
				newEmoticonWidth = (int) (mWidgetProperties.getFontSizeTitle() / 100f * mEmoticonSize);
			}

			if (newEmoticonHeight > mRect.height()) {
				newEmoticonHeight = mRect.height();
			}

			drawText = right - left - newEmoticonWidth - mTextPadding >= mTextMinWidth;

			// The emoticon moves down by mEmoticonPaddingTop per text line.
			int startYDraw = mRect.top + mEmoticonPaddingTop * layout.getLineCount();
			int startXDraw = mRightToLeftLayout ? mRect.right - newEmoticonWidth : mRect.left;
			if (!drawText) {
				startXDraw = mRightToLeftLayout ? startXDraw - (mRect.right - mRect.left - newEmoticonWidth) / 2 : startXDraw + (mRect.right - mRect.left - newEmoticonWidth) / 2;
			}

			Drawable emoticonDrawable = EmoticonsUtil.getEmoticon(mContext, emoticon);
			if (emoticonDrawable != null) {
				emoticonDrawable.setBounds(startXDraw, startYDraw, startXDraw + newEmoticonWidth, startYDraw + newEmoticonHeight);
				emoticonDrawable.draw(mCanvasContent);
			}
		} else if (!isTask) {
			// Plain events keep their text only with room for one letter in width and height and
			// at least the minimum item height. Tasks without a checkbox show no text.
			float itemHeight = bottom - top;
			drawText = right - left - 2 * mTextPadding >= mTextMinWidth && itemHeight - 2 * mTextPadding >= mTextMinHeight && itemHeight >= mEventMinHeight;
		} else {
			drawText = false;
		}

		if (layout != null && drawText) {

			// Task text starts below the task bar and after the checkbox, and after the emoticon
			// too when start times are off. With start times on, buildEventString puts blank
			// spaces at the front for the emoticon instead. Under right-to-left the left edge
			// moves the other way.
			if (isTask) {
				mRect.top += mTaskLine;
				if (drawCheckbox && drawEmoticon && !mShowStartTime) {
					if (mRightToLeftLayout) {
						mRect.left -= (int) (mEmoticonSize + mEmoticonPaddingTop + mTextPadding + checkboxSize);
					} else {
						mRect.left += (int) (mEmoticonSize + mEmoticonPaddingTop + mTextPadding + checkboxSize);
					}
				} else if (drawCheckbox) {
					if (mRightToLeftLayout) {
						mRect.left -= (int) (checkboxSize + mTextPadding);
					} else{
						mRect.left += (int) (checkboxSize + mTextPadding);
					}
				}
			}

			// Events with an emoticon and no start time move their text past the emoticon and its
			// offset.
			if (item instanceof Event && drawEmoticon && !mShowStartTime) {
				if (mRightToLeftLayout) {
					mRect.left -= (mEmoticonSize + mEmoticonPaddingTop);
				} else {
					mRect.left += (mEmoticonSize + mEmoticonPaddingTop);
				}
			}

			// Clip to the available area
			int width = (mRect.right - mRect.left);
			// Events lose half a padding and a stroke at the bottom so the text stays clear of the
			// frame.
			int height = Math.round(mRect.bottom - mRect.top - (isTask ? 0f : mTextPadding / 2f + mStrokeWidth));


			// Translating makes the clip and the layout use local coordinates, and restore undoes
			// both before the next item. Under right-to-left, leftOffSet keeps the icons' width
			// free of text.
			mCanvasContent.save();
			mCanvasContent.translate(mRect.left, mRect.top);
			int leftOffSet = 0;

			if (mRightToLeftLayout && drawCheckbox) {
				leftOffSet = Math.round(drawEmoticon ? checkboxSize * 2 + mTextPadding * 2 : checkboxSize + mTextPadding);
			} else if (mRightToLeftLayout && drawEmoticon) {
				leftOffSet = Math.round(mEmoticonSize + mTextPadding);
			}

			mRect.left = leftOffSet;
			mRect.right = width;
			mRect.top = 0;
			mRect.bottom = height;
			mCanvasContent.clipRect(mRect);
			layout.draw(mCanvasContent);
			mCanvasContent.restore();
		}
	}

	/**
	 * Draws the all-day bars day by day, from the shown part of the list only.
	 */
	private void drawAllDayEvents() {
		if (mItems != null && mShownItemListSize > 0) {

			int firstVisibleEvent = mIndexFirstVisibleEvent;
			int firstJulianDay = mJulianFirstDay;

			// maxSlot is the number of full lanes; rows at or beyond it become the overflow row.
			int maxSlot = getMaxSlot();

			int numberOfDays = mNumberOfDayToShow;

			for (int day = 0; day < numberOfDays; day++, firstJulianDay++) {
				while (firstVisibleEvent < mShownItemListSize) {
					BaseItem item = mItems.get(firstVisibleEvent);
					if (item.getStartDay() < firstJulianDay) {
						firstVisibleEvent++;
					} else {
						break;
					}
				}
				if (firstVisibleEvent < mShownItemListSize) {
					int start = firstVisibleEvent;
					// A day's group ends at its first item not drawn as all-day, so all-day items
					// are expected to come first within a day.
					while (start < mShownItemListSize) {
						BaseItem item = mItems.get(start);
						if (item.getStartDay() == firstJulianDay && item.drawAsAllDay()) {
							start++;
						} else {
							break;
						}
					}
					int end = start - 1;
					if (firstVisibleEvent <= end) {
						int dayPos = day;
						if (mRightToLeftLayout) {
							dayPos = numberOfDays - day - 1;
						}
						drawAllDayEventsForDay(dayPos, firstVisibleEvent, end, maxSlot, numberOfDays);
					}
					// The next day starts after this group; the remaining timed items of this day
					// are skipped by the start-day check.
					firstVisibleEvent = start;
				}
			}
		}
	}

	/**
	 * Draws one day's bars in the full lanes, then splits the overflow row among the remaining
	 * all-day items.
	 */
	private void drawAllDayEventsForDay(int day, int start, int end, int maxSlot, int numberOfDays) {
		int left, right, top, bottom;

		for (int i = start; i <= end; i++) {
			BaseItem item = mItems.get(i);
			// A bar is drawn at its start. A continuation copy is drawn only on the first shown
			// day, or when it is a timed item that began the day before; other copies are already
			// covered by the bar drawn from their start.
			if ((!mRightToLeftLayout && day == 0) || (mRightToLeftLayout && day == numberOfDays - 1)
					|| !item.isMultiDayDuplicate() || (!item.isAllDay() && item.getMultiDayOriginalStartDay() == item.getStartDay() - 1)) {

				if (item.getMaxColumns() == 0) {
					// The group size is passed as the max-column count when a copy takes its
					// column from an earlier copy.
					computeMultiDayDuplicateColumn(item, end - start + 1, i);
				}
				int slot = item.getColumn();
				if (slot < maxSlot) {
					// The number of days the bar spans, capped at the shown days plus one. The
					// column index is also clamped below, so a long bar stops at the grid edge.
					int diff = Math.min(getDaysForEvent(item), numberOfDays + 1);
					int paddingLeft = 0;
					int paddingRight = 0;
					// All-day bars leave a gap at their start unless they continue from an earlier
					// day, and at their end when that day is on screen.
					if (item.isAllDay()) {
						if (!item.isMultiDayDuplicate()) {
							paddingLeft = mPaddingAllDayEvent;
						}
						if (day + diff - 1 <= numberOfDays - 1) { // If its end day is displayed
							paddingRight = mPaddingAllDayEvent;
						}
					}
					// A lone single-day item, in an area at least two lanes high, takes two lanes
					// and may wrap its text.
					int slotSpan = 1;
					if (start == end && item.getMultiDayOriginalStartDay() == item.getEndDay() &&
							mHeightAllDayArea >= 2 * (mAllDayEventHeight + mPaddingAllDayEvent)) {
						slotSpan = 2;
					}

					if (mRightToLeftLayout) {
						// Under right-to-left the bar grows leftward from this column toward
						// column day − diff + 1, clamped at 0.
						left = Math.round(mCellLeftRights[Math.max(day - diff + 1, 0)][0]) + paddingRight;
					} else {
						left = Math.round(mCellLeftRights[day][0]) + paddingLeft;
					}
					// Example: a 24 px bar, a 2 px strip and 20 px bars with 3 px gaps put slot 1
					// from 24 + 2 + 23 + 3 = 52 down to 24 + 2 + 46 = 72.
					top = mHeightWeekdayBar + mAllDayDividerPaddingTop + (slot) * (mAllDayEventHeight + mPaddingAllDayEvent) + mPaddingAllDayEvent;
					if (mRightToLeftLayout) {
						right = Math.round(mCellLeftRights[day][1]) - paddingLeft;
					} else {
						right = Math.round(mCellLeftRights[Math.min(day + diff - 1, mCellLeftRights.length - 1)][1]) - paddingRight;
					}
					bottom = mHeightWeekdayBar + mAllDayDividerPaddingTop + (mAllDayEventHeight + mPaddingAllDayEvent) * (slot + slotSpan);

					// A new Rect per bar replaces mRect, because drawOneAllDayEvent changes the
					// rectangle it gets.
					mRect = new Rect(left, top, right, bottom);
					drawOneAllDayEvent(item, mRect, false, slotSpan == 2, day);
				}
			}
		}
		// Items in lanes from maxSlot on share the overflow row. The day width is split among
		// them: 98 px for 3 items gives about 32.7 px each, with a 1 px gap after the first.
		if (mMaxColumnAllDayEvents >= maxSlot) {
			int numOverflowEvents = 0;
			for (int i = start; i <= end; i++) {
				BaseItem item = mItems.get(i);
				if (item.getMaxColumns() == 0) {
					computeMultiDayDuplicateColumn(item, end - start + 1, i);
				}

				if (item.getColumn() >= maxSlot) {
					numOverflowEvents++;
				}
			}

			float dayWidth = mCellLeftRights[day][1] - mCellLeftRights[day][0];

			if (numOverflowEvents > 0) {
				float overflowEventWidth = dayWidth / numOverflowEvents;
				int currentEvent = 0;
				for (int i = start; i <= end; i++) {
					BaseItem item = mItems.get(i);

					// Only all-day items beyond the full lanes take part, so timed items in the
					// group leave no gap.
					if (item.getColumn() < maxSlot || !item.drawAsAllDay()) {
						continue;
					}

					float leftOffset = currentEvent * overflowEventWidth;
					int padding = currentEvent > 0 ? 1 : 0; // one pixel gap between neighbouring items

					if (mRightToLeftLayout) {
						left = Math.round(mCellLeftRights[day][1] - leftOffset - overflowEventWidth);
						right = Math.round(mCellLeftRights[day][1] - leftOffset - padding);
					} else {
						left = Math.round(mCellLeftRights[day][0] + leftOffset + padding);
						right = Math.round(mCellLeftRights[day][0] + leftOffset + overflowEventWidth);
					}
					// The overflow row sits in the lane after the last full one.
					top = mHeightWeekdayBar + mAllDayDividerPaddingTop + maxSlot * (mAllDayEventHeight + mPaddingAllDayEvent) + mPaddingAllDayEvent;
					bottom = mHeightWeekdayBar + mAllDayDividerPaddingTop + (maxSlot + 1) * (mAllDayEventHeight + mPaddingAllDayEvent);

					mRect = new Rect(left, top, right, bottom);
					drawOneAllDayEvent(item, mRect, true, false, day);
					currentEvent++;
				}
			}
		}
	}

	/**
	 * All-day items count both ends, so Monday to Wednesday is 3. Timed items count day changes,
	 * so 22:00 Monday to 02:00 Tuesday is 1.
	 */
	private int getDaysForEvent(BaseItem item) {
		if (item.isAllDay()) {
			return (item.getEndDay() - item.getStartDay()) + 1;
		} else {
			return (item.getEndDay() - item.getStartDay());
		}
	}

	/**
	 * Draws one all-day bar with an optional checkbox, cake or emoticon, and its title clipped to
	 * the bar.
	 */
	private void drawOneAllDayEvent(BaseItem item, Rect rect, boolean drawOverflowEvent, boolean drawDoubleLine, int day) {
		boolean drawFree = false;
		if (item instanceof Event && ((Event) item).getAvailability() == CalendarContract.Events.AVAILABILITY_FREE && mIndicateStatus) {
			drawFree = true;
		}

		boolean widgetIsDarkTheme = getWidgetIsDarkTheme(mWidgetProperties.getTheme());

		if ((item instanceof Task || drawFree) && widgetIsDarkTheme != mAppIsDarkTheme) {
			item.computeTextColorOnBlankBg(!widgetIsDarkTheme);
		}

		// Keep the item inside the all-day area
		if (rect.bottom > (mHeightWeekdayBar + mHeightAllDayArea + mAllDayDividerPaddingTop - mPaddingAllDayEvent)) {
			// Example: a 24 px weekday bar, a 72 px area, a 2 px strip and a 3 px gap cap the
			// bottom at 95.
			rect.bottom = Math.round(mHeightWeekdayBar + mHeightAllDayArea + mAllDayDividerPaddingTop - mPaddingAllDayEvent);
		}

		if (drawFree) {
			// Free events are drawn as a frame, keep it readable on colorized days
			Integer color = null;
			if (mColorizedDays != null && mColorizedDays.containsKey(item.getStartDay())) {
				color = SharedColorUtil.getReadableColorOnColorizedDay(mBackgroundColors[day], item.getColor(), 2f, mAppIsDarkTheme != widgetIsDarkTheme);
			} else {
				color = item.getTextColorOnBlankBg();
				if (item.getStartDay() == mJulianToday) {
					color = SharedColorUtil.getReadableColorOnColorizedDay(mBackgroundColors[day], color, 2f, mAppIsDarkTheme != widgetIsDarkTheme);
				}
			}
			mPaintRect.setColor(color);
			// The color is read back from the paint, so the frame and the text use the same value.
			color = mPaintRect.getColor();
			// Cancelled frames use alpha 150, and filled cancelled bars below use 170.
			if (((Event) item).getEventCancelled()) {
				mPaintRect.setAlpha(150);
			} else {
				mPaintRect.setAlpha(255);
			}
			mCanvasTop.drawRect(rect, mPaintRect);

			mPaintRect.setColor(Util.setAlphaOfColor(mBackgroundColors[day], 255));
			mCanvasTop.drawRect(rect.left + mStrokeWidth, rect.top + mStrokeWidth, rect.right - mStrokeWidth, rect.bottom - mStrokeWidth, mPaintRect);

			mPaintItemTitleAllDay.setColor(color);
		} else {
			mPaintRect.setColor(item.getColor());
			if (item instanceof Event && ((Event) item).getEventCancelled()) {
				mPaintRect.setAlpha(170);
			} else {
				mPaintRect.setAlpha(255);
			}
			// Filled bars take the item color; the text color follows setTextPaintColor.
			mCanvasTop.drawRect(rect, mPaintRect);

			setTextPaintColor(mPaintItemTitleAllDay, item);
		}

		// Text starts inside padding and stroke. For multi-day bars, the text start is kept inside
		// the canvas.
		rect.left = Math.round(rect.left + mTextPadding + mStrokeWidth);
		if (item.getStartDay() != item.getEndDay() && !drawOverflowEvent) {
			if (!mRightToLeftLayout && rect.left < mTextPadding) {
				rect.left = Math.round(mTextPadding);
			} else if (mRightToLeftLayout && rect.right > mWidth) {
				rect.right = mWidth;
			}
		}
		rect.top = rect.top + mStrokeWidth;
		rect.right = Math.round(rect.right - mTextPadding - mStrokeWidth);
		// The width is taken before widening. A one-line bar under left-to-right is then widened
		// by five widget widths so the text does not wrap, and the clip at the end cuts back to
		// availableWidth.
		int availableWidth = rect.right - rect.left;

		if (!drawDoubleLine && !mRightToLeftLayout) {
			rect.right = rect.left + mWidth * 5;
		}

		// The text area ends above the lower gap and stroke, with one pixel added back.
		rect.bottom = rect.bottom - mPaddingAllDayEvent - mStrokeWidth + 1;
		int availableHeight = rect.bottom - rect.top;

		// Draw checkbox
		boolean drawCheckBox = false;
		Drawable checkboxUnchecked = null;
		if (item instanceof Task) {
			if (mEventTextColorAlwaysBlack || (mAdjustItemTextColor && !item.getTextColorOnColoredBgIsWhite())) {
				checkboxUnchecked = ((Task) item).isStatus() ? mTaskActiveCheckboxBlack : mTaskInactiveCheckboxBlack;
			} else {
				checkboxUnchecked = ((Task) item).isStatus() ? mTaskActiveCheckboxWhite : mTaskInactiveCheckboxWhite;
			}

			// A checkbox is drawn only when its intrinsic width fits.
			if (availableWidth >= checkboxUnchecked.getIntrinsicWidth()) {
				drawCheckBox = true;
			}
		}

		// The cake and emoticons are sized to the text size in pixels.
		int birthdayIconSize = (int) mPaintItemTitleAllDay.getTextSize();
		int emoticonSize = (int) mPaintItemTitleAllDay.getTextSize();

		String emoticon = null;
		if (mShowEmoticon && item instanceof Event) {
			emoticon = ((Event) item).getEmoticon();
		} else if (mShowEmoticon && item instanceof Task) {
			emoticon = ((Task) item).getEmoticon();
		}

		boolean drawBirthdayIcon = false;
		boolean drawEmoticon = false;
		Drawable cakeBirthdayDrawable = null;
		Drawable emoticonDrawable = null;

		// The cake appears only in the week type, and birthdays never show emoticons.
		if (item instanceof Birthday) {
			if (mIsWeekWidget) {
				cakeBirthdayDrawable = mEventTextColorAlwaysBlack || (mAdjustItemTextColor && !item.getTextColorOnColoredBgIsWhite()) ? mCakeBlack : mCakeWhite;
				if (availableWidth >= birthdayIconSize) {
					drawBirthdayIcon = true;
				}
			}
		} else if (mShowEmoticon && emoticon != null) {
			if (availableWidth >= emoticonSize) {
				drawEmoticon = true;
			}
			emoticonDrawable = EmoticonsUtil.getEmoticon(mContext, emoticon);
		}

		// If there is no room for the text, icons are centered and the text is left out
		boolean drawText = true;
		if (drawCheckBox && drawEmoticon) {
			int newCheckboxHeight = checkboxUnchecked.getIntrinsicHeight();
			int newCheckboxWidth = checkboxUnchecked.getIntrinsicWidth();

			// Text stays when the width plus one padding, minus the icon, still holds one "M".
			drawText = availableWidth + 2 * mTextPadding - newCheckboxWidth - mTextPadding >= mTextMinWidth;

			// Icons are centered vertically in the bar; without text they move to the horizontal
			// middle.
			int startYDraw = rect.top + availableHeight / 2 - newCheckboxHeight / 2;
			int startXDraw = mRightToLeftLayout ? rect.right - newCheckboxWidth : rect.left;

			if (!drawText) {
				startXDraw = mRightToLeftLayout ? startXDraw - (availableWidth - newCheckboxWidth) / 2 : startXDraw + (availableWidth - newCheckboxWidth) / 2;
			}
			checkboxUnchecked.setBounds(startXDraw, startYDraw, startXDraw + newCheckboxWidth, startYDraw + newCheckboxHeight);
			checkboxUnchecked.draw(mCanvasTop);

			// Shift text and emoticon
			if (mRightToLeftLayout) {
				rect.right = (int) (rect.right - (mTextPadding + checkboxUnchecked.getIntrinsicWidth()));
			} else {
				rect.left = (int) (rect.left + (mTextPadding + checkboxUnchecked.getIntrinsicWidth()));
			}
			availableWidth -= (int) (mTextPadding + checkboxUnchecked.getIntrinsicWidth());

			int emoticonStartXDraw;
			int emoticonStartYDraw = startYDraw;

			// The emoticon is drawn one emoticon size from the checkbox, at the text size.
			if (mRightToLeftLayout) {
				emoticonStartXDraw = startXDraw - mEmoticonSize;
			} else {
				emoticonStartXDraw = startXDraw + mEmoticonSize;
			}

			if (emoticonDrawable != null) {
				emoticonDrawable.setBounds(emoticonStartXDraw, emoticonStartYDraw, emoticonStartXDraw + emoticonSize, emoticonStartYDraw + emoticonSize);
				emoticonDrawable.draw(mCanvasTop);
			}

			// Shift text
			if (mRightToLeftLayout) {
				rect.right = (int) (rect.right - (mTextPadding + emoticonSize));
			} else {
				rect.left = (int) (rect.left + (mTextPadding + emoticonSize));
			}

			availableWidth -= (int) (mTextPadding + emoticonSize);
		} else if (drawCheckBox) {
			int newCheckboxHeight = checkboxUnchecked.getIntrinsicHeight();
			int newCheckboxWidth = checkboxUnchecked.getIntrinsicWidth();

			drawText = availableWidth + 2 * mTextPadding - newCheckboxWidth - mTextPadding >= mTextMinWidth;

			int startYDraw = rect.top + availableHeight / 2 - newCheckboxHeight / 2;
			int startXDraw = mRightToLeftLayout ? rect.right - newCheckboxWidth : rect.left;

			if (!drawText) {
				startXDraw = mRightToLeftLayout ? startXDraw - (availableWidth - newCheckboxWidth) / 2 : startXDraw + (availableWidth - newCheckboxWidth) / 2;
			}
			checkboxUnchecked.setBounds(startXDraw, startYDraw, startXDraw + newCheckboxWidth, startYDraw + newCheckboxHeight);
			checkboxUnchecked.draw(mCanvasTop);

			// Shift text
			if (mRightToLeftLayout) {
				rect.right = (int) (rect.right - (mTextPadding + checkboxUnchecked.getIntrinsicWidth()));
			} else {
				rect.left = (int) (rect.left + (mTextPadding + checkboxUnchecked.getIntrinsicWidth()));
			}

			availableWidth -= (int) (mTextPadding + checkboxUnchecked.getIntrinsicWidth());
		} else if (drawBirthdayIcon) {
			// With only the cake, the text must fit beside the cake and one padding.
			drawText = availableWidth + 2 * mTextPadding - birthdayIconSize - mTextPadding >= mTextMinWidth;

			int startYDraw = rect.top + availableHeight / 2 - birthdayIconSize / 2;
			int startXDraw = mRightToLeftLayout ? rect.right - birthdayIconSize : rect.left;

			if (!drawText) {
				startXDraw = mRightToLeftLayout ? startXDraw - (availableWidth - birthdayIconSize) / 2 : startXDraw + (availableWidth - birthdayIconSize) / 2;
			}

			if (cakeBirthdayDrawable != null) {
				cakeBirthdayDrawable.setBounds(startXDraw, startYDraw, startXDraw + birthdayIconSize, startYDraw + birthdayIconSize);
				cakeBirthdayDrawable.draw(mCanvasTop);
			}
			// Shift text
			if (mRightToLeftLayout) {
				rect.right -= mTextPadding + birthdayIconSize;
			} else {
				rect.left += mTextPadding + birthdayIconSize;
			}
			availableWidth -= (int) (mTextPadding + birthdayIconSize);

		} else if(drawEmoticon) {
			drawText = availableWidth + 2 * mTextPadding - emoticonSize - mTextPadding >= mTextMinWidth;

			int startYDraw = rect.top + availableHeight / 2 - emoticonSize / 2;
			int startXDraw = mRightToLeftLayout ? rect.right - emoticonSize : rect.left;

			if (!drawText) {
				startXDraw = mRightToLeftLayout ? startXDraw - (availableWidth - emoticonSize) / 2 : startXDraw + (availableWidth - emoticonSize) / 2;
			}

			if (emoticonDrawable != null) {
				emoticonDrawable.setBounds(startXDraw, startYDraw, startXDraw + emoticonSize, startYDraw + emoticonSize);
				emoticonDrawable.draw(mCanvasTop);
			}

			// Shift text
			if (mRightToLeftLayout) {
				rect.right -= mTextPadding + emoticonSize;
			} else {
				rect.left += mTextPadding + emoticonSize;
			}
			availableWidth -= (int) (mTextPadding + emoticonSize);
		} else if (item instanceof Task || availableWidth + 2 * mTextPadding < mTextMinWidth) {
			drawText = false;
		}

		if (drawText) {
			// Single-line bars ask buildEventString for the comma-joined one-line form.
			StaticLayout layout = getAllDayEventLayout(item, mPaintItemTitleAllDay, rect, !drawDoubleLine);

			if (layout != null) {
				// Two-lane text is centered vertically when it is shorter than the space.
				if (drawDoubleLine && layout.getHeight() < availableHeight) {
					rect.top = rect.top + availableHeight / 2 - layout.getHeight() / 2;
				}

				// Translates and clips to the space left after the icons, then restores the
				// canvas.
				mCanvasTop.save();
				mCanvasTop.translate(rect.left, rect.top);
				rect.left = 0;
				rect.top = 0;
				rect.right = availableWidth;
				rect.bottom = availableHeight;

				mCanvasTop.clipRect(rect);
				layout.draw(mCanvasTop);
				mCanvasTop.restore();
			}
		}
	}

	/**
	 * Sets black or white text by the text-color settings, and cancelled events get strike-through
	 * and alpha 180. The base flags are read from mPaintItemTitle for either paint.
	 */
	private void setTextPaintColor(TextPaint paintItemTitle, BaseItem item) {
		if (mEventTextColorAlwaysBlack || (mAdjustItemTextColor && !item.getTextColorOnColoredBgIsWhite())) {
			paintItemTitle.setColor(Color.BLACK);
		} else {
			paintItemTitle.setColor(Color.WHITE);
		}

		if (item instanceof Event && ((Event) item).getEventCancelled()) {
			paintItemTitle.setFlags(mPaintItemTitle.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			paintItemTitle.setAlpha(180);
		} else {
			paintItemTitle.setFlags(mPaintItemTitle.getFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
			paintItemTitle.setAlpha(255);
		}
	}

	/**
	 * Lays out all-day text at the rectangle width with 3 px less line spacing. StaticLayout
	 * throws for a negative width, and the null result then means no text.
	 */
	private StaticLayout getAllDayEventLayout(BaseItem item, TextPaint paintItemTitleAllDay, Rect rect, boolean ellipsizeAtEnd) {
		SpannableStringBuilder itemSpannableStringBuilder = buildEventString(item, false, ellipsizeAtEnd, true);
		StaticLayout layout = null;
		try {
			layout = new StaticLayout(itemSpannableStringBuilder, 0, itemSpannableStringBuilder.length(), paintItemTitleAllDay, rect.width(), Layout.Alignment.ALIGN_NORMAL,
					1.f, -3, true);
		} catch (IllegalArgumentException ignored) {
			// no layout, the item is drawn without text
		}

		return layout;
	}

	/**
	 * The start time is printed when the width holds it: multi-line text needs mTimeTextWidth, and
	 * one-line text needs that plus one letter. The layout itself uses the rectangle width; the
	 * width argument is used only for this check.
	 */
	private StaticLayout getEventLayout(BaseItem item, TextPaint paint, Rect rect, float width, boolean ellipsizeAtEnd) {
		boolean itemHasStartTime = (!ellipsizeAtEnd && width >= mTimeTextWidth) || (ellipsizeAtEnd && width >= mTimeTextWidth + mTextMinWidth);
		SpannableStringBuilder itemSpannableStringBuilder = buildEventString(item, mShowStartTime && itemHasStartTime, ellipsizeAtEnd, false);

		StaticLayout layout = null;
		try {
			layout = new StaticLayout(itemSpannableStringBuilder, 0, itemSpannableStringBuilder.length(), paint,
					rect.width(), Layout.Alignment.ALIGN_NORMAL, 1.f, -3, true, null, rect.width());
		} catch (IllegalArgumentException ignored) {
			// no layout, the item is drawn without text
		}

		return layout;
	}

	/**
	 * Builds the item text: an optional right-to-left mark, an optional start time with its span,
	 * the trimmed title, and the location with its span.
	 */
	private SpannableStringBuilder buildEventString(BaseItem item, boolean printStartTime, boolean firstSmallVersion, boolean allDay) {
		SpannableStringBuilder itemSpannableStringBuilder = new SpannableStringBuilder();
		if (mRightToLeftLayout) {
			// right-to-left mark
			itemSpannableStringBuilder.append("\u200f");
		}
		if (printStartTime) {
			String emoticon = null;
			if (mShowEmoticon && item instanceof Event) {
				emoticon = ((Event) item).getEmoticon();
			} else if (mShowEmoticon && item instanceof Task) {
				emoticon = ((Task) item).getEmoticon();
			}

			// Five spaces reserve room for the emoticon drawn in front of the time, under the same
			// width test as drawOneEvent.
			if (emoticon != null) {
				if ((!firstSmallVersion && mRect.width() >= mTimeTextWidth + mEmoticonSize) ||
						(firstSmallVersion && mRect.width() >= mTimeTextWidth + mTextMinWidth)) {
					itemSpannableStringBuilder.append("     ");
				}
			}

			// Continuation copies show midnight. In 12-hour mode the hours-only format is used for
			// starts on a full hour: minute 540 uses it, while 570 uses hours and minutes.
			int start = item.isMultiDayDuplicate() ? 0 : item.getStartMinute();
			itemSpannableStringBuilder.append(SharedDateTimeUtil.getTimeAsText(start, mCalendar, (mIs24HourFormat || (start % 60 != 0)) ? mDateFormatHoursMinutes : mDateFormatOnlyHours, !mIs24HourFormat));
			// The time span covers everything appended so far, including the right-to-left mark.
			itemSpannableStringBuilder.setSpan(mTypefaceSpanTime, 0, itemSpannableStringBuilder.length(), 0);
			itemSpannableStringBuilder.append(' ');
		}
		String itemTitle = item.getEventTitleOrNoTitle(mContext).trim();
		itemSpannableStringBuilder.append(itemTitle);

		String itemLocation = item.getLocation();
		if (itemLocation != null && !itemLocation.isEmpty()) {

			// Multi-line text puts the location on its own line. One-line text joins it with ", "
			// and also replaces its line breaks with ", ".
			if (!firstSmallVersion) {
				itemSpannableStringBuilder.append('\n');
			} else {
				itemLocation = itemLocation.replaceAll("\n", ", ");
				itemSpannableStringBuilder.append(", ");
			}

			itemLocation = itemLocation.trim();
			itemSpannableStringBuilder.append(itemLocation);

			// The span covers only the trimmed location; all-day text keeps it at full size, and
			// timed text scales it to the location font setting.
			if (allDay) {
				itemSpannableStringBuilder.setSpan(mTypefaceSpanLocationAllDay, itemSpannableStringBuilder.length() - itemLocation.length(), itemSpannableStringBuilder.length(), 0);
			} else {
				itemSpannableStringBuilder.setSpan(mTypefaceSpanLocation, itemSpannableStringBuilder.length() - itemLocation.length(), itemSpannableStringBuilder.length(), 0);
			}
		}

		return itemSpannableStringBuilder;
	}
}
