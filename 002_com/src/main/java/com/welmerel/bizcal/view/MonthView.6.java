package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.View;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.ThemeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthView extends View implements View.OnTouchListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
		View.OnGenericMotionListener {

	/**
	 * background color for active date
	 */
	private final Paint mPaintBGActive = new Paint();

	/**
	 * Paint for event borders
	 */
	private final Paint mPaintBorder = new Paint();

	/**
	 * Width/Height per cell
	 */
	protected float mWidthPerDay;

	protected float mHeightPerDay;

	protected float mWidthForBars;

	protected float mHeightForBars;

	protected float mBarsStartX;

	protected float mBarsStartY;

	protected float mBarsTriangleWidth;

	private float mTranslateY = 0f;

	/**
	 * Width of view in px
	 */
	protected int mWidth;

	/**
	 * Which day starts a week.
	 * 1 = Sunday - 7 = Saturday
	 */
	private final int mWeekStartDay;

	/**
	 * Show Sundays
	 */
	private boolean mShowSunday;

	/**
	 * Show Saturdays
	 */
	private boolean mShowSaturday;

	protected Calendar mCalendarDraw = Calendar.getInstance();

	/**
	 * Timestamp of the first day of this view
	 */
	protected long mStartDay;

	protected Context mContext;

	protected int mNumberOfCells;

	protected int mMaxAllDayLines;

	protected int mEventListSize;

	protected int mEventsPerCell;

	/**
	 * Current active julian day cell
	 */
	private int mJulianActiveDay = -1;

	/**
	 * List of selected julian days
	 */
	private final List mJulianSelectedDays = new ArrayList<>();

	/**
	 * Border color for overlapping events
	 */
	private int mColorBorderOverlappingEvents;

	/**
	 * Default border color for overlapping events
	 */
	private final int mColorBorderOverlappingEventsDefault;

	/**
	 * Triangle color for events before core hours
	 */
	private int mBarsColorTriangleBeforeCoreHours;

	/**
	 * Triangle color for events after core hours
	 */
	private int mBarsColorTriangleAfterCoreHours;

	/**
	 * Whether the layout is right-to-left
	 */
	private final boolean mRightToLeftLayout;

	/**
	 * All day slots of current week; for week mode bars
	 */
	private String[][] mAllDaySlots;

	/**
	 * Whether bar mode has been activated or not
	 */
	private boolean mBarMode;

	private BaseItem[] mMoveEvents;

	private int mBarsLastMaxCol;

	private int mBarsAllDayPos;

	private int mBarsLastEndMinute;

	private int mDatePickerColorSelection;
	private float mDatePickerBorder;
	private int mDatePickerStartDay;
	private int mDatePickerEndDay;
	private Bitmap mDatePickerBitmapHandleLeft;
	private Bitmap mDatePickerBitmapHandleLeftInverse;
	private Bitmap mDatePickerBitmapHandleRight;
	private Bitmap mDatePickerBitmapHandleRightInverse;
	private Rect mDatePickerRectHandleLeft;
	private Rect mDatePickerRectHandleRight;
	private boolean mDatePickerShowHandles = false;
	private int mHandleWidth;
	private int mHandleHeight;

	/**
	 * Number of days per row
	 */
	protected int mDaysPerRow;

	/**
	 * List of events
	 */
	private List mEventList;

	private void drawDatePickerBG(Canvas canvas, float startX, float startY, float endX, float endY) {
		mPaintBGActive.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintBGActive.setStrokeWidth(1);
		mPaintBGActive.setColor(ThemeUtil.isDialogDarkThemed(Settings.Themecolor.getTheme(mContext)) ? 0xFF202020 : 0xFFFFFFFF);
		canvas.drawRect(startX, startY, endX, endY, mPaintBGActive);

		mPaintBGActive.setColor(mDatePickerColorSelection);
		// Alpha must be set after setColor, which replaces the alpha too. The opaque fill above
		// stops the 60-alpha tint from blending with the cell content beneath.
		mPaintBGActive.setAlpha(60);
		canvas.drawRect(startX, startY, endX, endY, mPaintBGActive);
	}

	private void drawDatePickerSelectionBorderAndHandles(Canvas canvas) {
		mPaintBGActive.setStyle(Paint.Style.STROKE);
		mPaintBGActive.setStrokeWidth(mDatePickerBorder);
		mPaintBGActive.setColor(mDatePickerColorSelection);

		Calendar calendarMonth = Calendar.getInstance();
		calendarMonth.setTimeInMillis(mStartDay);
		int startDayMonth = SharedDateTimeUtil.getJulianDay(calendarMonth);

		// Row and column come from the day offset to mStartDay, always with 7 cells per row.
		// Example: a picker start 10 days after the month start gives row 1, column 3.
		int startDayRow = (mDatePickerStartDay - startDayMonth) / 7;
		int startDayCol = (mDatePickerStartDay - startDayMonth) % 7;
		int endDayRow = (mDatePickerEndDay - startDayMonth) / 7;
		int endDayCol = (mDatePickerEndDay - startDayMonth) % 7;

		// Strokes are centred on their line, so a half-border inset keeps edges at the view bounds
		// from being clipped.
		float offset = mDatePickerBorder / 2f;

		// border vertical
		int minRowCol = -1;
		int maxRowCol = -1;
		for (int row = startDayRow; row <= endDayRow; row++) {
			int minCol = (row > startDayRow) ? 0 : startDayCol;
			int maxCol = (row == endDayRow) ? endDayCol : mDaysPerRow - 1;

			// The inset applies only to the outer columns; inner edges stay on the cell boundary.
			float lOffset = (minCol == 0) ? offset : 0f;
			float rOffset = (maxCol == mDaysPerRow - 1) ? offset : 0f;
			if (mRightToLeftLayout) {
				canvas.drawLine(mWidth - mWidthPerDay * minCol - lOffset, mHeightPerDay * row - mTranslateY,
					mWidth - mWidthPerDay * minCol - lOffset, mHeightPerDay * (row + 1) - mTranslateY, mPaintBGActive);
				canvas.drawLine(mWidth - mWidthPerDay * (maxCol + 1) + rOffset, mHeightPerDay * row - mTranslateY,
					mWidth - mWidthPerDay * (maxCol + 1) + rOffset, mHeightPerDay * (row + 1) - mTranslateY, mPaintBGActive);
			} else {
				canvas.drawLine(mWidthPerDay * minCol + lOffset, mHeightPerDay * row - mTranslateY,
					mWidthPerDay * minCol + lOffset, mHeightPerDay * (row + 1) - mTranslateY, mPaintBGActive);
				canvas.drawLine(mWidthPerDay * (maxCol + 1) - rOffset, mHeightPerDay * row - mTranslateY,
					mWidthPerDay * (maxCol + 1) - rOffset, mHeightPerDay * (row + 1) - mTranslateY, mPaintBGActive);
			}

			// Top edge: the start row spans the selected cells, and the row below also needs one
			// over columns 0 to startDayCol - 1, which have no selected cell above. minRowCol is
			// the last column needing it; -1 means none. Example: startDayCol 3 gives columns 0..2
			// on the next row.
			if ((row <= startDayRow + 1 && (row <= startDayRow || startDayCol != 0))) {
				minRowCol = (row > startDayRow) ? startDayCol - 1 : maxCol;
			} else {
				minRowCol = -1;
			}

			// Bottom edge mirrors the top: the end row spans minCol to endDayCol, and the row
			// above covers endDayCol + 1 to the last column, which have no selected cell below.
			// maxRowCol is the first column needing it; -1 means none.
			if ((row >= endDayRow - 1 && (row >= endDayRow || endDayCol != mDaysPerRow - 1))) {
				maxRowCol = (row < endDayRow) ? endDayCol + 1 : minCol;
			} else {
				maxRowCol = -1;
			}

			if (minRowCol != -1) {
				if (mRightToLeftLayout) {
					canvas.drawLine(mWidth - (minRowCol + 1) * mWidthPerDay, mHeightPerDay * row - mTranslateY + offset, mWidth - minCol * mWidthPerDay,
						mHeightPerDay * row - mTranslateY + offset, mPaintBGActive);
				} else {
					canvas.drawLine(minCol * mWidthPerDay, mHeightPerDay * row - mTranslateY + offset, (minRowCol + 1) * mWidthPerDay,
						mHeightPerDay * row - mTranslateY + offset, mPaintBGActive);
				}
			}

			if (maxRowCol != -1) {
				if (mRightToLeftLayout) {
					canvas.drawLine(mWidth - (maxCol + 1) * mWidthPerDay, mHeightPerDay * (row + 1) - mTranslateY - offset, mWidth - maxRowCol * mWidthPerDay,
						mHeightPerDay * (row + 1) - mTranslateY - offset, mPaintBGActive);
				} else {
					canvas.drawLine(maxRowCol * mWidthPerDay, mHeightPerDay * (row + 1) - mTranslateY - offset, (maxCol + 1) * mWidthPerDay,
						mHeightPerDay * (row + 1) - mTranslateY - offset, mPaintBGActive);
				}
			}
		}

		if (mDatePickerShowHandles) {

			// Handle size is read from the scaled bitmap on the first draw only; 0 marks it
			// unmeasured.
			if (mHandleWidth == 0) {
				mHandleWidth = mDatePickerBitmapHandleLeft.getScaledWidth(canvas);
				mHandleHeight = mDatePickerBitmapHandleLeft.getScaledHeight(canvas);
			}

			int left, top;
			if (mRightToLeftLayout) {
				left = Math.round(mWidth - mWidthPerDay * (startDayCol) - mHandleWidth / 3.833f);
			} else {
				left = Math.round(mWidthPerDay * (startDayCol) - mHandleWidth / 1.37f);
			}
			// At the edge column the handle is shifted inward so it stays inside the view, and the
			// inverse bitmap is drawn.
			if (startDayCol == 0)
				left = (int) (!mRightToLeftLayout ? left + mHandleWidth / 2.2f : left - mHandleWidth / 2.2f);
			top = Math.round(mHeightPerDay * startDayRow - mTranslateY - mHandleHeight / 2f);
			// Handles on the top row, or on the bottom row when not scrolled, are nudged inward
			// vertically to avoid clipping.
			if (startDayRow == 0)
				top += Math.round(mHandleHeight / 6.2f);
			mDatePickerRectHandleLeft = new Rect(left, top, left + mHandleWidth, top + mHandleHeight);

			if (mRightToLeftLayout) {
				left = Math.round(mWidth - mWidthPerDay * (endDayCol + 1) - mHandleWidth / 1.37f);
			} else {
				left = Math.round(mWidthPerDay * (endDayCol + 1) - mHandleWidth / 3.833f);
			}
			if (endDayCol == mDaysPerRow - 1)
				left = (int) (!mRightToLeftLayout ? left - mHandleWidth / 2.2f : left + mHandleWidth / 2.2f);
			top = Math.round(mHeightPerDay * (endDayRow + 1) - mTranslateY - mHandleHeight / 2f);
			if (endDayRow > 5 || endDayRow == 5 && mTranslateY == 0f)
				top -= Math.round(mHandleHeight / 6.2f);
			mDatePickerRectHandleRight = new Rect(left, top, left + mHandleWidth, top + mHandleHeight);

			if (startDayCol == 0) {
				canvas.drawBitmap(!mRightToLeftLayout ? mDatePickerBitmapHandleLeftInverse : mDatePickerBitmapHandleLeft, mDatePickerRectHandleLeft.left,
					mDatePickerRectHandleLeft.top, null);
			} else {
				canvas.drawBitmap(!mRightToLeftLayout ? mDatePickerBitmapHandleLeft : mDatePickerBitmapHandleLeftInverse, mDatePickerRectHandleLeft.left,
					mDatePickerRectHandleLeft.top, null);
			}

			if (endDayCol == mDaysPerRow - 1) {
				canvas.drawBitmap(!mRightToLeftLayout ? mDatePickerBitmapHandleRightInverse : mDatePickerBitmapHandleRight, mDatePickerRectHandleRight.left,
					mDatePickerRectHandleRight.top, null);
			} else {
				canvas.drawBitmap(!mRightToLeftLayout ? mDatePickerBitmapHandleRight : mDatePickerBitmapHandleRightInverse, mDatePickerRectHandleRight.left,
					mDatePickerRectHandleRight.top, null);
			}
		}
	}

	/**
	 * Requires mEventList sorted by start day, with a day's all-day events before its timed ones;
	 * each fast-forward only moves on.
	 */
	protected void drawEvents(Canvas canvas) {
		mCalendarDraw.setTimeInMillis(mStartDay);
		int julianDay = SharedDateTimeUtil.getJulianDay(mCalendarDraw);
		int iCell;
		int iWeekday = 0;
		int weekday;
		int maxEvents;
		int slot = 0;
		int eventStartIndex = 0;
		int eventEndIndex = 0;
		if (mEventList != null && mEventListSize > 0) {
			for (iCell = 0; iCell < mNumberOfCells; iCell++) {
				weekday = iCell % 7;
				if (weekday == 0) {
					// A new slot table is created at the start of each week row.
					mAllDaySlots = new String[7][mEventsPerCell];
					slot = 0;
				}
				if (!mShowSaturday || !mShowSunday) {
					// Maps the cell to Calendar's 1..7 weekday. Example: week start 2 plus weekday
					// 6 gives 8, wrapped to 1 (Sunday).
					iWeekday = mWeekStartDay + weekday;
					if (iWeekday > 7) {
						iWeekday -= 7;
					}
					if (!mShowSaturday && iWeekday == Calendar.SATURDAY) {
						// Hidden days still advance the date but not slot, so slot counts visible
						// columns only.
						julianDay++;
						continue;
					} else if (!mShowSunday && iWeekday == Calendar.SUNDAY) {
						julianDay++;
						continue;
					}
				}
				maxEvents = 2;
				int day = julianDay;

				// fast forward
				while (eventStartIndex < mEventListSize && ((BaseItem) mEventList.get(eventStartIndex)).getStartDay() < day) {
					eventStartIndex++;
				}
				if (eventStartIndex < mEventListSize) {
					// At the start of each week, bar height is sized from the most all-day events
					// starting on any of its 7 days, at least 2 and at most mMaxAllDayLines, so
					// all cells in the row match.
					if (mBarMode && mMaxAllDayLines > 2 && weekday == 0) {
						int weekIndex = eventStartIndex;
						for (int iWeek = day; iWeek < day + 7; iWeek++) {
							// fast forward to iWeek
							while (weekIndex < mEventListSize && ((BaseItem) mEventList.get(weekIndex)).getStartDay() < iWeek) {
								weekIndex++;
							}
							int iMove = weekIndex;
							int amount = 0;
							while (iMove < mEventListSize && ((BaseItem) mEventList.get(iMove)).getStartDay() == iWeek && ((BaseItem) mEventList.get(iMove))
									.drawAsAllDay()) {
								iMove++;
								amount++;
							}
							if (amount > maxEvents) {
								maxEvents = amount;
							}
						}
						if (maxEvents > mMaxAllDayLines)
							maxEvents = mMaxAllDayLines;
						recalculateValuesForBars(maxEvents);
					}
					eventEndIndex = eventStartIndex;
					while (eventEndIndex < mEventListSize && ((BaseItem) mEventList.get(eventEndIndex)).getStartDay() == day) {
						eventEndIndex++;
					}
					// eventEndIndex is inclusive; with no events on the day it ends below
					// eventStartIndex and nothing is drawn.
					eventEndIndex--;
					if (eventStartIndex <= eventEndIndex) {
						if (mBarMode) {
							drawEventsForDayAsBars(canvas, iCell / 7, weekday, slot, eventStartIndex, eventEndIndex);
						} else {
							drawEventsForDayAsText(canvas, iCell / 7, weekday, slot, eventStartIndex, eventEndIndex);
						}
					}
					// continue the next day behind the events of this day
					eventStartIndex = eventEndIndex + 1;
				}
				julianDay++;
				slot++;
			}
		}
	}

	private void drawEventsForDayAsBars(Canvas canvas, int row, int weekDay, int slot, int eventStartIndex, int eventEndIndex) {
		int iMove;
		int iMinute;
		int iJulianDay;
		int shiftX;
		// Per-day state is reset; -1 means no triangle colour was recorded.
		mBarsAllDayPos = 0;
		mBarsLastEndMinute = 0;
		mBarsLastMaxCol = 0;
		mBarsColorTriangleBeforeCoreHours = -1;
		mBarsColorTriangleAfterCoreHours = -1;
		mColorBorderOverlappingEvents = -2;
		iMove = 0;
		// The leading run of all-day events is drawn first, above the timed bars.
		while (eventStartIndex + iMove <= eventEndIndex &&
			((BaseItem) mEventList.get(eventStartIndex + iMove)).drawAsAllDay()) {
			drawOneEventAsBar(canvas, row, weekDay, slot, (BaseItem) mEventList.get(eventStartIndex + iMove));
			iMove++;
		}
		boolean addSlots = true;
		// Timed events are drawn column 0, then 1, then all columns from 2 together; the loop
		// stops early once no event lies in a higher column.
		for (iMinute = 0; iMinute < 3 && addSlots; iMinute++) {
			addSlots = false;
			for (iJulianDay = iMove; eventStartIndex + iJulianDay <= eventEndIndex; iJulianDay++) {
				BaseItem event = (BaseItem) mEventList.get(eventStartIndex + iJulianDay);
				if (event.getColumn() == iMinute || (iMinute == 2 && event.getColumn() >= 2)) {
					drawOneEventAsBar(canvas, row, weekDay, slot, event);
				} else {
					if (event.getColumn() > iMinute)
						addSlots = true;
				}
			}
		}
		// In right-to-left layout slot counts from the right edge.
		shiftX = mRightToLeftLayout ? mDaysPerRow - 1 - slot : slot;
		if (mBarsColorTriangleAfterCoreHours != -1) {
			drawTriangle(shiftX * mWidthPerDay + mBarsStartX + mWidthForBars - mBarsTriangleWidth, row *
				mHeightPerDay - mTranslateY + mBarsStartY + mHeightForBars, mBarsColorTriangleAfterCoreHours, canvas, true);
		}
		if (mBarsColorTriangleBeforeCoreHours != -1) {
			drawTriangle(shiftX * mWidthPerDay + mBarsStartX, row * mHeightPerDay - mTranslateY + mBarsStartY + mHeightForBars,
				mBarsColorTriangleBeforeCoreHours, canvas, false);
		}
		// Moved events are drawn once more on top, only while a day is active or selected; all-day
		// ones are excluded.
		if (mMoveEvents != null && (mJulianActiveDay != -1 || mJulianSelectedDays.size() > 0)) {
			for (iMinute = 0; eventStartIndex + iMinute <= eventEndIndex;
				iMinute++) {
				BaseItem event = (BaseItem) mEventList.get(eventStartIndex + iMinute);
				if (eventIsMoveEvent(event.getId()) && !event.drawAsAllDay()) {
					drawOneEventAsBar(canvas, row, weekDay, slot, event);
				}
			}
		}

		// Restores the shared border paint so the next day starts with the default colour.
		if (mColorBorderOverlappingEvents != mColorBorderOverlappingEventsDefault) {
			mPaintBorder.setColor(mColorBorderOverlappingEventsDefault);
		}
	}

}
