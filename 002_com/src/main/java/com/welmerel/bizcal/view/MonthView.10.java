package com.welmerel.bizcal.view;

import android.content.Context;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MonthView extends View implements View.OnTouchListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, View.OnGenericMotionListener {

	private float mTranslateY = 0;

	private long mLastMonthChange;
	protected long mStartDay;
	private int mJulianToday;

	private final int mWeekStartDay;
	private int mWeeksToDraw;

	private int mCurrentYear;

	private int mNextMonth;

	protected boolean mFadePastEvents;

	private List mEventList;
	protected int mEventListSize;
	protected StaticLayout[] mLayouts;

	// bars view
	private float mBarsEventMinHeight;
	private boolean mBarMode;

	private final RunScrollerVertical mRunScrollerVertical = new RunScrollerVertical();
	private final Calendar mCalendarScroller = Calendar.getInstance();

	protected Context mContext;

	private boolean fadeEvent(BaseItem item) {
		// Fades only past events (when fading is on) or cancelled Events. Among those, an item
		// stays unfaded only while a move is active with an active or selected day and, outside
		// bar mode, no copy mode is set and the item is one of the moved events. eventIsMoveEvent
		// is reached only when mMoveEvents is non-null.
		return ((mFadePastEvents && EventUtil.eventIsInPast(item, mContext)) || (item instanceof Event && ((Event) item).getEventCancelled())) && (mMoveEvents == null || (mJulianActiveDay == -1 && mJulianSelectedDays.size() == 0) || (!mBarMode && mCopyMoveEvents) || (!mBarMode && mMultiCopyMoveEvents) || (!mBarMode && !eventIsMoveEvent(item.getId())));
	}

	public interface OnMonthViewChangedListener {
		void onMonthChanged(Calendar currentMonth);

		void onMouseOrKeyboardScrollInitiated();

		void onFirstWeekChanged(int firstDay, boolean todayVisible);
	}

	private OnMonthViewChangedListener mMonthViewChangedListener;

	private MonthViewStartWith mViewStartWith;

	private LoadRequestListener mLoadRequestListener;
	private int mLoadedStartDay;

	private long mCurrentMonthStartDay;
	private int mCurrentMonth;

	private float mFlingMinDistanceY;
	private final float mFastFlingMinDistanceY;
	private float mFlingMinVelocityY;
	private final float mFastFlingMinVelocityY;
	private boolean mFlingActive = false;

	private boolean mLastVerticalScrollToTop;

	protected float mHeightPerDay;

	private boolean mFastScroll = false;

	private boolean mManualScrollActive = false;

	protected boolean mComputePositions = false;
	private boolean mMultiDaySelectionActive = false;

	private int mMultiDaySelectionStartCell;
	private int mMultiDaySelectionEndCell;
	private int mJulianActiveDay = -1;
	private final List mJulianSelectedDays = new ArrayList();

	private int mJulianEventCreationDay = -1;
	private BaseItem[] mMoveEvents;

	private boolean mCopyMoveEvents = false;
	private boolean mMultiCopyMoveEvents = false;

	private OnMultiDaysSelectedListener mOnMultiDaysSelectedListener;

	private OnMultiSingleDaysSelectedListener mOnMultiSingleDaysSelectedListener;

	// colorized days
	private HashMap mColorizedDays;
	private HashMap mColorizedDaysAdded;
	private ArrayList mColorizedDaysRemoved;

	private boolean mDatePickerActive = false;
	private int mDatePickerDragMode = 0;
	private int mDatePickerStartDay;
	private int mDatePickerEndDay;

	protected boolean mDisableVerticalScrolling = false;

	public void setEvents(List<BaseItem> events) {
		mEventList = events;
		if (events != null) {
			mEventListSize = events.size();
		} else {
			mEventListSize = 0;
		}

		// With no pixel-per-minute value yet, the minimum-duration division would be by zero, so
		// positions are only flagged for later computation.
		if (mBarsPixelPerMinute == 0) {
			mComputePositions = true;
		} else {
			computeEventPositions();
		}

		if (mJulianEventCreationDay != -1 && eventsExistingForJulianDay(mJulianEventCreationDay)) {
			mJulianEventCreationDay = -1;
		}

		// Sized one larger than the event list, so a null list still yields one slot.
		mLayouts = new StaticLayout[mEventListSize + 1];
		if (!mFlingActive) {
			invalidate();
		}
	}

	public static boolean eventAlreadyDrawn(int day, String id, int dayCount, String[][] draw) {
		for (int iZ = 0; iZ < dayCount; iZ++) {
			// TextUtils.equals treats two nulls as equal, so a null id matches an empty slot.
			if (TextUtils.equals(draw[day][iZ], id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * All-day end days count inclusively. Start 10 and end 12 gives 3 for all-day and 2 for timed
	 * events.
	 */
	public static int getDaysForEvent(BaseItem item) {
		if (!item.isAllDay()) {
			return item.getEndDay() - item.getStartDay();
		} else {
			return (item.getEndDay() - item.getStartDay()) + 1;
		}
	}

	public static int getNumberOfHiddenDaysBetween(int day, int endDay, int weekStartDay, boolean hideSaturday, boolean hideSunday) {
		// Wraps once past SATURDAY (7). For example, start 2 plus day 6 gives 8, which becomes 1
		// (SUNDAY).
		int firstDay = weekStartDay + day;
		if (firstDay > Calendar.SATURDAY) {
			firstDay = firstDay - Calendar.SATURDAY;
		}
		int hiddenDays = 0;
		if (!hideSaturday && weekDayIsBetween(Calendar.SATURDAY, firstDay, endDay)) {
			hiddenDays++;
		}

		if (!hideSunday && weekDayIsBetween(Calendar.SUNDAY, firstDay, endDay)) {
			hiddenDays++;
		}
		return hiddenDays;
	}

	public static void fillAllDaySlots(String[][] allDayLayout, int day, int allDaySpan, int iZ, BaseItem item) {
		// Clamped to SATURDAY, so columns up to 6 are filled. The start column itself is not
		// written. For example, day 2 with span 3 fills columns 3 and 4.
		int lastDay = day + allDaySpan;
		if (lastDay > Calendar.SATURDAY) {
			lastDay = Calendar.SATURDAY;
		}
		for (int iDay = day + 1; iDay < lastDay; iDay++) {
			allDayLayout[iDay][iZ] = item.getId();
		}
	}

	private boolean eventIsMoveEvent(String id) {
		boolean eventIsMoved = false;
		for (BaseItem item : mMoveEvents) {
			if (item.getId() != null && item.getId().equals(id)) {
				eventIsMoved = true;
				break;
			}
		}
		return eventIsMoved;
	}

	public void setColorizedDays(HashMap<Integer, Integer> colorizedDays) {
		mColorizedDays = colorizedDays;

		// Pending removals and additions are reapplied onto the new map. This expects
		// mColorizedDaysRemoved to be set whenever mColorizedDaysAdded is.
		if (mColorizedDaysAdded != null) {
			// removed colorized days
			Iterator it = mColorizedDaysRemoved.iterator();
			while (it.hasNext()) {
				mColorizedDays.remove(it.next());
			}

			// added colorized days
			it = mColorizedDaysAdded.keySet().iterator();
			while (it.hasNext()) {
				Object key = it.next();
				mColorizedDays.put((Integer) key, (Integer) mColorizedDaysAdded.get(key));
			}
		}
	}

	protected void computeEventPositions() {
		// Converts the minimum bar height into milliseconds. For example, 20 px at 0.5 px per
		// minute gives 40 minutes, or 2,400,000 ms.
		EventUtil.computePositions(mEventList, Math.round(mBarsEventMinHeight / mBarsPixelPerMinute * 60000f), false, true);
		mComputePositions = false;
	}

	public void scrollToDate(long aStartDay) {
		Calendar cal = Calendar.getInstance();
		int currentDay = cal.get(Calendar.DATE);
		int currentMonth = cal.get(Calendar.MONTH);
		int currentYear = cal.get(Calendar.YEAR);

		cal.setTimeInMillis(aStartDay);

		boolean currentWeek = false;
		boolean currentMonth2 = false;
		// Another month, or the current-month start mode, always begins from the 1st. Otherwise
		// today's date is used.
		if (cal.get(Calendar.MONTH) != currentMonth || cal.get(Calendar.YEAR) != currentYear || mViewStartWith == MonthViewStartWith.CURRENT_MONTH) {
			cal.set(Calendar.DATE, 1); // always display from first date even if starting point is within month
			currentMonth2 = false;
		} else {
			if (mViewStartWith == MonthViewStartWith.CURRENT_WEEK) {
				cal.set(Calendar.DATE, currentDay);
				currentWeek = true; // start of current week
			} else {
				cal.set(Calendar.DATE, currentDay);
				currentMonth2 = true;
			}
		}

		Calendar currentCal = Calendar.getInstance();
		currentCal.setTimeInMillis(mStartDay);
		Calendar targetCal = (Calendar) cal.clone();
		long diff = Math.abs(targetCal.getTimeInMillis() - currentCal.getTimeInMillis());

		// 180 day limit to fast scroll
		if (diff < (180l * 24l * 60l * 60l * 1000l)) {
			mFastScroll = true;
			if (currentCal.before(targetCal)) {
				scrollToMonth(cal, 0, currentWeek, currentMonth2);
			} else {
				scrollToMonth(cal, 0, currentWeek, currentMonth2);
			}

		} else {

			if (currentWeek) {
				currentCal.setTimeInMillis(getFirstDayOfCurrentWeek(cal));
			} else {
				currentCal.setTimeInMillis(getStartDayForMonth(cal, mWeekStartDay, mWeeksToDraw));
			}
			mStartDay = currentCal.getTimeInMillis();
			mTranslateY = 0;
			checkForCurrentMonth(currentCal.getTimeInMillis(), false, mViewStartWith == MonthViewStartWith.CURRENT_MONTH ? false : true);

			checkEventLoading(SharedDateTimeUtil.getJulianDay(cal), false);
		}
	}

	/**
	 * Inform listeners about current month change
	 */
	public void callMonthChanged() {
		checkForCurrentMonth(mStartDay, true, false);
	}

	protected void checkForCurrentMonth(long firstDay, boolean force, boolean callFirstWeekChanged) {
		Calendar cal = Calendar.getInstance();
		int currentMonth = cal.get(Calendar.MONTH);
		int currentYear = cal.get(Calendar.YEAR);
		cal.setTimeInMillis(firstDay);

		int julianDay = SharedDateTimeUtil.getJulianDay(cal);
		boolean todayVisible = mJulianToday >= julianDay && mJulianToday < (julianDay + (mWeeksToDraw * 7));

		// If fewer than half the drawn days remain in the first row's month, the next month counts
		// as shown. For example, with 6 weeks the threshold is 42 / 2 = 21, and starting on the
		// 15th of a 30-day month leaves 16 days, so the next month counts.
		int daysLeftInMonth = cal.getActualMaximum(Calendar.DATE) - cal.get(Calendar.DATE) + 1;
		if (daysLeftInMonth < (mWeeksToDraw * 7) / 2) {
			cal.add(Calendar.MONTH, 1);
		}

		// change month display
		int newMonth = !todayVisible || mViewStartWith == MonthViewStartWith.CURRENT_MONTH ? cal.get(Calendar.MONTH) : currentMonth;
		int newYear = !todayVisible || mViewStartWith == MonthViewStartWith.CURRENT_MONTH ? cal.get(Calendar.YEAR) : currentYear;

		if (force || mCurrentMonth != newMonth || mCurrentYear != newYear) {
			mLastMonthChange = System.currentTimeMillis();
			mCurrentMonth = newMonth;
			mCurrentYear = newYear;
			cal.set(Calendar.DATE, 1);
			if (mMonthViewChangedListener != null) {
				// call this every month change
				if (mCurrentMonth == currentMonth && mCurrentYear == currentYear) {
					// The current month is reported as today at midnight, other months as their
					// 1st.
					mMonthViewChangedListener.onMonthChanged(SharedDateTimeUtil.setToMidnight(Calendar.getInstance()));
				} else {
					mMonthViewChangedListener.onMonthChanged(cal);
				}
			}
			// calculate current start day of month view
			mCurrentMonthStartDay = getStartDayForMonth(cal, mWeekStartDay, mWeeksToDraw);
		}
		if (callFirstWeekChanged && mMonthViewChangedListener != null) {
			// call this always
			mMonthViewChangedListener.onFirstWeekChanged(julianDay, todayVisible);
		}
	}

	private void checkEventLoading(int newLoadStart, boolean force) {
		// Reloads only after the load start has moved at least 28 days, unless forced. The request
		// spans 49 days before to 98 days after newLoadStart, with the next 49 days passed
		// separately. mLoadRequestListener must be set before this runs.
		if (force || Math.abs(newLoadStart - mLoadedStartDay) >= 28) {
			mLoadedStartDay = newLoadStart;
			mLoadRequestListener.onLoadRequest(newLoadStart - 49, newLoadStart + 98, newLoadStart, newLoadStart + 49);
		}
	}

	/**
	 * initialize automatic scrolling
	 *
	 * @param cal
	 * @param velocity
	 * @param isCurrentWeek
	 * @param isCurrentMonth
	 */
	private void scrollToMonth(Calendar cal, float velocity, boolean isCurrentWeek, boolean isCurrentMonth) {
		if (isCurrentWeek) {
			cal.setTimeInMillis(getFirstDayOfCurrentWeek(cal));
		} else {
			if (isCurrentMonth) {
				cal.setTimeInMillis(getFirstDayOfLastWeek(cal));
			} else {
				cal.setTimeInMillis(getStartDayForMonth(cal, mWeekStartDay, mWeeksToDraw));
			}
		}

		Calendar currentCal = Calendar.getInstance();
		currentCal.setTimeInMillis(mStartDay);

		int doy;

		// both dates in the same year
		if (cal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR)) {
			// Day difference between target and current start. Across a year boundary it adds the
			// rest of the earlier year, so Dec 28 (day 362 of 365) to Jan 4 gives 365 - 362 + 4 =
			// 7. Only one boundary is counted.
			doy = cal.get(Calendar.DAY_OF_YEAR) - currentCal.get(Calendar.DAY_OF_YEAR);
		} else {
			if (currentCal.before(cal)) {
				doy = currentCal.getActualMaximum(Calendar.DAY_OF_YEAR) - currentCal.get(Calendar.DAY_OF_YEAR) + cal.get(Calendar.DAY_OF_YEAR);
			} else {
				doy = -(cal.getActualMaximum(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR) + currentCal.get(Calendar.DAY_OF_YEAR));
			}
		}

		// mHeightPerDay is the height of one week row, so days are divided by 7.
		float translatePosition = mHeightPerDay * (doy / 7.0f);
		float targetPosition = translatePosition - mTranslateY;
		if (velocity == 0) {
			// Without a fling velocity, speed is proportional to the distance and points toward
			// the target.
			velocity = -5 * targetPosition;
		}
		mRunScrollerVertical.init(targetPosition, velocity, false, false);
		post(mRunScrollerVertical);
	}

	private void initFreeFling(float velocityY) {
		mRunScrollerVertical.init(0.0f, velocityY, true, false);
		post(mRunScrollerVertical);
	}

	protected float mBarsPixelPerMinute;

	private void snapToWeek() {
		// The snap threshold is a quarter row after an upward scroll and three quarters otherwise,
		// so a short drag completes in its own direction. With a 100 px row that is 25 px or 75
		// px.
		float factor = mLastVerticalScrollToTop ? 1 : 3;
		final float middle = (factor * mHeightPerDay) / 4;
		if (mTranslateY > middle) { // top of row
			mRunScrollerVertical.init(mHeightPerDay - mTranslateY, 5 * (mHeightPerDay - mTranslateY), false, true);
		} else { // bottom of row
			mRunScrollerVertical.init(-mTranslateY, 5 * mTranslateY, false, true);
		}
		post(mRunScrollerVertical);
	}

	private void setNextMonth(int next) {
		mNextMonth = next;
		// Wraps a single step across the 0–11 month range.
		if (mNextMonth < 0) {
			mNextMonth = 11;
		} else if (mNextMonth > 11) {
			mNextMonth = 0;
		}
	}

	private void scrollVertically(float distanceY, boolean snapToBounds) {
		mLastVerticalScrollToTop = distanceY > 0 ? true : false;
		mTranslateY += distanceY;
		if (snapToBounds) {
			// Offsets within 1 px of either row edge snap to that edge.
			if (mTranslateY < 1) {
				mTranslateY = 0;
			} else if (Math.abs(mTranslateY - mHeightPerDay) < 1) {
				mTranslateY = mHeightPerDay;
			}
		}
		mCalendarScroller.setTimeInMillis(mStartDay);
		// Keeps mTranslateY within [0, mHeightPerDay) by moving mStartDay in whole weeks.
		// mHeightPerDay must be positive or these loops never end.
		while (mTranslateY >= mHeightPerDay) { // scroll up
			mTranslateY -= mHeightPerDay;
			mCalendarScroller.add(Calendar.DATE, 1 * 7);
		}
		while (mTranslateY < 0) { // scroll down
			mTranslateY += mHeightPerDay;
			mCalendarScroller.add(Calendar.DATE, -1 * 7);
		}

		// The first-week callback fires only when the start week actually changed.
		boolean destroyLayouts = mCalendarScroller.getTimeInMillis() != mStartDay;
		mStartDay = mCalendarScroller.getTimeInMillis();

		checkForCurrentMonth(mStartDay, false, destroyLayouts && mViewStartWith != MonthViewStartWith.CURRENT_MONTH);

		if (mStartDay != mCurrentMonthStartDay) {
			if (mCurrentMonthStartDay < mStartDay) {
				setNextMonth(mCurrentMonth + 1);
			} else {
				setNextMonth(mCurrentMonth - 1);
			}
		} else {
			if (mTranslateY > 0) {
				setNextMonth(mCurrentMonth + 1);
			} else {
				setNextMonth(mCurrentMonth);
			}
		}

		invalidate();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (mFlingActive) {
			return false;
		}
		float deltaX = Math.abs(e1.getX() - e2.getX());
		float deltaY = Math.abs(e1.getY() - e2.getY());

				// Drag mode 1 moves the range start and mode 2 the end. Neither may cross the
				// other.
				if (mDatePickerDragMode != 0) {
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(mStartDay);
					if (mDatePickerDragMode == 1) {
						int actualStart = SharedDateTimeUtil.getJulianDay(c) + getDraggedCellNumber(e2.getX(), e2.getY(), false);
						if (actualStart <= mDatePickerEndDay && actualStart != mDatePickerStartDay) {
							mDatePickerStartDay = actualStart;
							invalidate();
						}
					} else if (mDatePickerDragMode == 2) {
						int actualEnd = SharedDateTimeUtil.getJulianDay(c) + getDraggedCellNumber(e2.getX(), e2.getY(), true);
						if (actualEnd >= mDatePickerStartDay && actualEnd != mDatePickerEndDay) {
							mDatePickerEndDay = actualEnd;
							invalidate();
						}
					}
				} else if (!mManualScrollActive && (deltaX > deltaY || mMultiDaySelectionActive) && (mOnMultiDaysSelectedListener != null || mOnMultiSingleDaysSelectedListener != null)) {
					resetActiveDay();
					mMultiDaySelectionEndCell = getCellNumber(e2.getX(), e2.getY());
					if (mMultiDaySelectionStartCell != mMultiDaySelectionEndCell) {
						mMultiDaySelectionActive = true;
						// limit the selection to 30 days
						if (mOnMultiDaysSelectedListener != null && Math.abs(mMultiDaySelectionEndCell - mMultiDaySelectionStartCell) >= 31 && !mDatePickerActive) {
							if (mMultiDaySelectionEndCell > mMultiDaySelectionStartCell) {
								mMultiDaySelectionEndCell = mMultiDaySelectionStartCell + 30;
							} else {
								mMultiDaySelectionStartCell = mMultiDaySelectionEndCell + 30;
							}
						}
					}
					invalidate();
				} else if (!mMultiDaySelectionActive && !mDisableVerticalScrolling) {
					resetActiveDay();
					scrollVertically(distanceY, false);
					mManualScrollActive = true;
				}
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if ((mFlingActive && mMultiDaySelectionActive) || mDisableVerticalScrolling) {
			return false;
		}

		float deltaY = Math.abs(e1.getY() - e2.getY());

		// A long, fast fling scrolls freely. Otherwise it steps one month, with direction 1 when
		// the finger moves up.
		if (deltaY > mFastFlingMinDistanceY && Math.abs(velocityY) > mFastFlingMinVelocityY) {
			mFastScroll = true;
			initFreeFling(velocityY);
		} else {

			int direction = 0;
			if (e1.getY() - e2.getY() > mFlingMinDistanceY && Math.abs(velocityY) > mFlingMinVelocityY) {
				direction = 1;
			} else if (e2.getY() - e1.getY() > mFlingMinDistanceY && Math.abs(velocityY) > mFlingMinVelocityY) {
				direction = -1;
			}

			if (direction == 0) {
				return false;
			}
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DATE, 1);
			cal.set(Calendar.MONTH, mCurrentMonth);
			cal.set(Calendar.YEAR, mCurrentYear);
			// The month advances only if the last month change is over 500 ms old. Otherwise the
			// view scrolls to the start of the current month.
			if ((System.currentTimeMillis() - mLastMonthChange) > 500) {
				cal.add(Calendar.MONTH, direction);
			}
			scrollToMonth(cal, velocityY, false, false);
		}
		return true;
	}
}
