package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.EditActivity;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.util.LunarDateTimeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.specialcalendars.DaylightSavingTimeChangeUtil;
import com.welmerel.bizcal.util.specialcalendars.MoonPhaseUtil;
import java.time.ZoneId;
import java.util.Set;

/**
 * This view draws several day columns and handles their gestures itself. It registers as its own
 * touch and generic motion listener and passes events to the gesture and scale detectors.
 */
public class MultiDayView extends View
		implements View.OnTouchListener, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnDoubleTapListener, View.OnGenericMotionListener, PopupMenu.OnMenuItemClickListener {
	private float mNewEventX, mNewEventY;

	protected Paint mPaintLine = new Paint();
	private final Paint mPaintWeekStartLine = new Paint();
	private final Paint mPaintRect = new Paint();
	protected Paint mPaintAllDayAreaBG = new Paint();
	protected Paint mPaintRectBorder = new Paint();
	protected Paint mPaintBodyBG = new Paint();
	protected Paint mPaintTimeAndDays = new Paint();
	protected Paint mPaintTimeAndDaysBold = new Paint();
	private final Paint mPaintCurrentTimeLine = new Paint();
	private final TextPaint mPaintWhiteText = new TextPaint();
	private final TextPaint mPaintBlackText = new TextPaint();
	private final TextPaint mPaintTaskText = new TextPaint();
	private final TextPaint mPaintFadePastEventsLightThemeText = new TextPaint();
	private final Paint mPaintTriangle = new Paint();
	private final Paint mPaintTriangleBorder = new Paint();
	private final Paint mPaintOverlappingBorder = new Paint();

	private final int mMaxFullAllDayLinesExpanded = 10;
	private final Rect mIconBoundsExpandCollapse = new Rect();
	protected boolean mExpandCollapseAreaTouched = false;

	protected Context mContext;
	private BaseActivity mActivity;
	private boolean mRightToLeftLayout;
	private boolean mUseEasternArabicDigits;
	protected float mHeightBarTop, mHeightBarTopDefault, mWidthBarLeft;
	private GestureDetectorCompat mDetector;
	private ScaleGestureDetector mScaleDetector;
	/**
	 * One entry per weekday, per day of the month (up to 31) and per hour of the day.
	 */
	private final String[] mDayOfWeekStrings = new String[7];
	private final String[] mDayOfMonthStrings = new String[31];
	private final String[] mTimeStrings = new String[24];

	// drag and drop / resize state
	private int mDragAndDropMode = 0;
	private int mResizeMode = 0;
	/**
	 * -1 means no event is being dragged.
	 */
	private int mDraggedEventIndex = -1;
	private boolean mDraggedEventShowHandles = false;
	private boolean mMultiSelectionMode = false;
	private final EventAnimatorHorizontal mEventAnimatorHorizontal = new EventAnimatorHorizontal();
	private final EventAnimatorVertical mEventAnimatorVertical = new EventAnimatorVertical();
	private boolean mDragScrollerHorizontalRunning = false;
	private boolean mDragScrollerVerticalRunning = false;
	private boolean mDragActive = false;
	private float mDragVerticalAccuracy = 0.5f;
	private boolean mDragAndDropDisableLongPress = false;
	private boolean mLongPressOnReadOnlyEvent = false;
	private boolean mEventCreationDrawerTaskWithoutDueDate = false;

	protected int mCoreStartTime, mCoreEndTime, mDurationCoreTime;
	private float mScaleFactorYMin, mScaleFactorYMax;
	private int mDayNumber;

	protected boolean mAllDayAreaCanBeCollapsed = true;
	private int mColorBodyBG, mColorToday, mColorActiveBG, mColorActiveIndicator, mColorDisabledEvents, mColorDraggedEventShadow, mColorTriangleDefault;
	private float mPaddingAllDayEvent;
	private float mTriangleHeight, mTriangleWidth, mPaddingTriangle;

	private float mRoundCorners;

	private float mEventTextSize;
	protected float mFontSizeTitleFactor;

	protected boolean mCalculateTextSizesCalled = false;
	protected boolean mDrawBGWeekdays = true;
	protected boolean mDrawCurrentTimeLine = true;
	protected boolean mOnlyDrawFrame = false;
	protected boolean mUseForPrinting = false;
	private boolean mViewDisabled = false;

	private boolean mDrawLunarDates;
	private android.icu.util.Calendar mLunarCalendar;
	private String[] mLunarDayOfMonthStrings = new String[31];

	private Set mMoonPhases;
	private boolean mDrawMoonPhases;
	private int mMoonTintColor;
	private final SparseArray mMoonDrawables = new SparseArray();

	protected boolean mDrawDaylightSavingTimeChanges;
	private ZoneId mDaylightSavingTimeChangeZoneId;
	private int mDaylightSavingTimeChangeTintColor;
	private final SparseArray mDaylightSavingTimeChangeDrawables = new SparseArray();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * The handler is bound to the main looper, so this redraw always runs on the UI thread,
	 * whichever thread posts it.
	 */
	private final Runnable mRefreshDayStringsRunnable = () -> {
		recalculateDayPaddingAndStrings();
		invalidate();
	};
	private boolean mDoNotCreateNewEventOnTapUp = false;
	private final Runnable mStartDragAndDropModeNewEventRunnable;

	public MultiDayView(Context context, AttributeSet attr) {
		super(context, attr);
		// The runnable is built here because the field is final. It reads mNewEventX and
		// mNewEventY when it runs, not when it is created, so it uses the latest touch position.
		mStartDragAndDropModeNewEventRunnable = new Runnable() {
			@Override
			public void run() {
				startDragAndDropModeNewEvent(mNewEventX, mNewEventY, false, false);
			}
		};

		mContext = context;
		// For any other kind of context mActivity stays null.
		if(mContext instanceof MainActivity) {
			mActivity = ((MainActivity) mContext);
		} else if(mContext instanceof EditActivity) {
			mActivity = ((EditActivity) mContext);
		}

		setHapticFeedbackEnabled(true);
		mRightToLeftLayout = Util.isRightToLeft(mContext);
		// Eastern Arabic digits are only considered in right-to-left layouts; otherwise the flag
		// stays false.
		if (mRightToLeftLayout) {
			mUseEasternArabicDigits = Util.useEasternArabicDigits();
		}

		mDrawLunarDates = LunarDateTimeUtil.showLunarCalendar(mContext);
		// The lunar calendar is only created when lunar dates are shown, and stays null otherwise.
		if (mDrawLunarDates) {
			mLunarCalendar = android.icu.util.Calendar.getInstance(LunarDateTimeUtil.getULocale(context));
		}

		mMoonPhases = MoonPhaseUtil.getSelectedPhases(mContext);
		// A null or empty selection turns moon phase drawing off, and the tint is then 0.
		mDrawMoonPhases = mMoonPhases != null && !mMoonPhases.isEmpty();
		mMoonTintColor = mDrawMoonPhases ? MoonPhaseUtil.getTintColor(mContext) : 0;

		mDrawDaylightSavingTimeChanges = DaylightSavingTimeChangeUtil.isEnabled(mContext);
		// The zone is captured once here, so a later change of the system default zone is not
		// picked up by this view.
		mDaylightSavingTimeChangeZoneId = mDrawDaylightSavingTimeChanges ? ZoneId.systemDefault() : null;
		mDaylightSavingTimeChangeTintColor = mDrawDaylightSavingTimeChanges ? DaylightSavingTimeChangeUtil.getTintColor(mContext) : 0;

		mDetector = new GestureDetectorCompat(context, this);
		mScaleDetector = new ScaleGestureDetector(context, this);
		// Quick scale lets a double tap followed by a drag zoom the view.
		mScaleDetector.setQuickScaleEnabled(true);

		setOnTouchListener(this);
		setOnGenericMotionListener(this);

		mCoreStartTime = Settings.Time.getStartTime(mContext);
		mCoreEndTime = Settings.Time.getEndTime(mContext);
		mDurationCoreTime = mCoreEndTime - mCoreStartTime;
		// Core times are in minutes, so with a core of 480 to 1080 the duration is 600, and the
		// smallest factor is 600 / 1440 ≈ 0.42, which fits a whole day into the view.
		mScaleFactorYMin = mDurationCoreTime / 1440.0f; // max zoom out: 24 hours
		// With the same 600-minute core the largest factor is 600 / 60 = 10, so one hour fills the
		// height the core time normally takes.
		mScaleFactorYMax = mDurationCoreTime / 60.0f; // max zoom in: 1 hour

		mDayNumber = Settings.Week.getWeekViewStartupDays(mContext);
		computeShowColorizedDays();
		TypedValue typedValue = new TypedValue();

		mContext.getTheme().resolveAttribute(R.attr.body_bg, typedValue, true);
		// typedValue is reused for every attribute. Each resolveAttribute call overwrites it, so
		// each color must be read right after its own resolve.
		mColorBodyBG = getResources().getColor(typedValue.resourceId);

		// get today color
		mColorToday = SettingsHelper.Themecolor.getTodayColor(mContext);

		// get active color
		mContext.getTheme().resolveAttribute(R.attr.active_bg, typedValue, true);
		mColorActiveBG = getResources().getColor(typedValue.resourceId);

		mContext.getTheme().resolveAttribute(R.attr.active_indicator, typedValue, true);
		mColorActiveIndicator = getResources().getColor(typedValue.resourceId);

		mContext.getTheme().resolveAttribute(R.attr.disabled_events_tasks, typedValue, true);
		mColorDisabledEvents = getResources().getColor(typedValue.resourceId);

		mContext.getTheme().resolveAttribute(R.attr.week_dragged_event_shadow, typedValue, true);
		mColorDraggedEventShadow = getResources().getColor(typedValue.resourceId);
		
		mContext.getTheme().resolveAttribute(R.attr.month_additional_events, typedValue, true);
		mColorTriangleDefault = getResources().getColor(typedValue.resourceId);

		mHeightBarTop = mDrawLunarDates ? getResources().getDimension(R.dimen.lunar_week_bar_top_height) : getResources().getDimension(R.dimen.week_bar_top_height);
		// mHeightBarTop can change later, so its initial value is kept separately.
		mHeightBarTopDefault = mHeightBarTop;
		mWidthBarLeft = getResources().getDimension(R.dimen.week_bar_left_width) + 1;
		mPaddingAllDayEvent = getResources().getDimension(R.dimen.week_all_day_event_padding);

		// prepare paints
		mContext.getTheme().resolveAttribute(R.attr.week_grid_dividers, typedValue, true);
		mPaintLine.setColor(getResources().getColor(typedValue.resourceId));
		mPaintLine.setStyle(Paint.Style.STROKE);
		// A stroke width of 0 draws a hairline that stays one pixel wide whatever the canvas
		// scale.
		mPaintLine.setStrokeWidth(0);
		mPaintLine.setAntiAlias(true);

		// prepare paint for week start line
		mContext.getTheme().resolveAttribute(R.attr.week_grid_divider_week_start, typedValue, true);
		mPaintWeekStartLine.setColor(getResources().getColor(typedValue.resourceId));
		mPaintWeekStartLine.setStyle(Paint.Style.STROKE);
		mPaintWeekStartLine.setStrokeWidth(0);
		mPaintWeekStartLine.setAntiAlias(true);

		mPaintRect.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintRect.setStrokeWidth(1);
		mPaintRect.setAntiAlias(true);

		mPaintCurrentTimeLine.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintCurrentTimeLine.setStrokeWidth(1);
		mPaintCurrentTimeLine.setAntiAlias(true);
		mContext.getTheme().resolveAttribute(R.attr.week_current_time_line, typedValue, true);
		mPaintCurrentTimeLine.setColor(getResources().getColor(typedValue.resourceId));

		mPaintAllDayAreaBG.setStyle(Paint.Style.FILL_AND_STROKE);
		mContext.getTheme().resolveAttribute(R.attr.week_allday_area_bg, typedValue, true);
		mPaintAllDayAreaBG.setColor(getResources().getColor(typedValue.resourceId));
		mPaintAllDayAreaBG.setStrokeWidth(1);

		mPaintRectBorder.setStyle(Paint.Style.STROKE);
		mPaintRectBorder.setStrokeWidth(1);
		mPaintRectBorder.setAntiAlias(true);

		mPaintOverlappingBorder.setStyle(Paint.Style.STROKE);
		mPaintOverlappingBorder.setStrokeWidth(1);
		mPaintOverlappingBorder.setColor(getResources().getColor(R.color.week_overlapping_events_border));
		mPaintOverlappingBorder.setAntiAlias(true);

		mPaintBodyBG.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintBodyBG.setColor(mColorBodyBG);
		mPaintBodyBG.setStrokeWidth(1);

		mPaintTriangle.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintTriangle.setAntiAlias(true);
		mPaintTriangle.setStrokeWidth(1);

		mPaintTriangleBorder.setStyle(Paint.Style.STROKE);
		mPaintTriangleBorder.setAntiAlias(true);
		mPaintTriangleBorder.setStrokeWidth(1);
		mPaintTriangleBorder.setColor(Color.BLACK);

		mTriangleHeight = getResources().getDimension(R.dimen.month_bars_triangle_height);
		// The triangle is twice as wide as it is high.
		mTriangleWidth = 2 * mTriangleHeight;

		mPaddingTriangle = getResources().getDimension(R.dimen.week_triangle_padding);

		Typeface font = Typeface.create("sans-serif-condensed", Typeface.NORMAL);

		mEventTextSize = getResources().getDimension(R.dimen.week_event_text);

		mPaintWhiteText.setAntiAlias(true);
		mPaintWhiteText.setTypeface(font);
		mPaintWhiteText.setColor(Color.WHITE);

		mPaintBlackText.setAntiAlias(true);
		mPaintBlackText.setTypeface(font);
		mPaintBlackText.setColor(Color.BLACK);

		mPaintTaskText.setAntiAlias(true);
		mPaintTaskText.setTypeface(font);
		mPaintTaskText.setColor(Color.BLACK);

		mPaintFadePastEventsLightThemeText.setAntiAlias(true);
		mPaintFadePastEventsLightThemeText.setTypeface(font);
		mPaintFadePastEventsLightThemeText.setColor(ContextCompat.getColor(context, R.color.fade_text_color_light_theme));

		mPaintTimeAndDays.setAntiAlias(true);
		mPaintTimeAndDays.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
		mPaintTimeAndDays.setTextSize(getResources().getDimension(R.dimen.week_time_and_days));
		mContext.getTheme().resolveAttribute(R.attr.week_time_and_days, typedValue, true);
		mPaintTimeAndDays.setColor(getResources().getColor(typedValue.resourceId));

		mPaintTimeAndDaysBold.setAntiAlias(true);
		mPaintTimeAndDaysBold.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
		mPaintTimeAndDaysBold.setTextSize(getResources().getDimension(R.dimen.week_time_and_days));
		// This relies on typedValue still holding week_time_and_days from the resolve above, so
		// the bold paint gets the same color as the light one. No other resolve may be placed in
		// between.
		mPaintTimeAndDaysBold.setColor(getResources().getColor(typedValue.resourceId));

		// Font sizing
		mFontSizeTitleFactor = Settings.UiFontsize.getFontWeekTitle(mContext) / 100.0f;
		float splitFontSizeFactor = Settings.UiFontsize.getFontWeekTime(mContext) / 100.0f;
		float locationFontSizeFactor = Settings.UiFontsize.getFontWeekLocation(mContext) / 100.0f;
		// Time and location factors are stored relative to the title factor, so multiplying by the
		// title factor gives back the configured size. For example, title 120% and time 90% gives
		// 0.9 / 1.2 = 0.75. With a factor of 1.0 the division would change nothing, so it is
		// skipped.
		if (mFontSizeTitleFactor != 1.0f) {
			splitFontSizeFactor /= mFontSizeTitleFactor;
			locationFontSizeFactor /= mFontSizeTitleFactor;
		}

		// A radius of 0 draws square corners.
		mRoundCorners = Settings.Ui.getRoundCorners(mContext) ? getResources().getDimension(R.dimen.week_view_round_corners) : 0;

		// This runs last because it takes the font factors computed just above.
		setValuesPartlyDependingOnTextSize(context, splitFontSizeFactor, locationFontSizeFactor);

	}
}
