package com.welmerel.bizcal.view;

import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.PopupMenu;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import java.util.Calendar;
import java.util.List;

public class MultiDayView extends View implements View.OnTouchListener, GestureDetector.OnGestureListener,
		ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnDoubleTapListener, View.OnGenericMotionListener,
		PopupMenu.OnMenuItemClickListener {

	// Dimensions of BarContainer
	protected float mWidthBarLeft;
	protected float mHeightBarTop;

	protected int mWidth;

	private float mHeightPerMinute;
	private float mEventMinHeight;

	// events
	private List mEventList;

	// Max lines for all-day events if all-day area will not be expanded
	private int mMaxFullAllDayLinesNotExpanded;
	// Max column of all-day events in the visible range
	private int mMaxColumnAllDayEvents;
	// Current number of lines for all-day events
	private int mCurrentLinesAllDayEvents;
	// Index of first event that starts in the visible range
	private int mIndexFirstVisibleEvent;

	// Last julian day of the loaded event range
	private int mMaxDay;
	// First julian day of the loaded event range
	private int mMinDay;

	private float mAllDayEventHeight;
	private float mPaddingAllDayEvent;
	// Indicates if all-day area is expanded or not
	protected boolean mAllDayAreaIsExpanded = false;

	// The start day of the view. The actual position is the sum of this value and
	// the Offset mTranslateX.
	private long mStartDay;
	private int mJulianStartDay;
	// Notified when the visible days change.
	private OnDaysChangedListener mOnDaysChangedListener;

	// The horizontal offset of the day grid. If it is moved to the left, this value gets decreased and can be negative.
	private float mTranslateX;
	// The vertical offset of the day grid.
	private float mTranslateY;

	// Scrolling
	private final Calendar mCalendarScroller = Calendar.getInstance();
	// Boolean indicating if fast scroll must be used.
	private boolean mFastScroll = false;
	// Width per day.
	private float mWidthPerDay;
	// Runs a scroll animation in horizontal direction by interpolating the translateX.
	private final RunScrollerHorizontal mRunScrollerHorizontal  = new RunScrollerHorizontal();
	private final RunScrollerVertical mRunScrollerVertical  = new RunScrollerVertical();
	// Indicates if the last horizontal scroll direction was to left or not.
	private boolean mLastHorizontalScrollToLeft;

	private int mDayNumber;

	protected boolean mRecalculateValues;

	private boolean mComputePositions = false;

	// DRAG AND DROP
	// current drag Y
	private float mDragOffsetY;
	// current drag days
	private int mDragOffsetDays;
	// current dragged event index
	private int mDraggedEventIndex;
	// dragged event (for long press)
	private BaseItem mDraggedEvent;
	private String mDraggedEventOriginalItemId;
	private int mDragAndDropMode;

	protected int mEventListSize;

	// Indicates if the layout is right-to-left.
	private boolean mRightToLeftLayout;

	/**
	 * Receives the first and last visible day as milliseconds.
	 */
	public interface OnDaysChangedListener {
		void onDaysChanged(long startDay, long endDay);
	}

	public void removeBirthdays() {
		if (mEventList == null) return;

		for (int i = 0; i < mEventList.size(); i++) {
			if (mEventList.get(i) instanceof Birthday) {
				// Step back so the element shifted into index i is checked too.
				mEventList.remove(i);
				i--;
			}
		}

		// The list stays sorted by start before being set again.
		EventUtil.sortEvents(mEventList);
		setEvents(mEventList);
	}

	private int getDraggedEventIndex() {
		int indexNotFound;
		int indexFound = -1;

		// In mode 3 the result is mEventListSize, one past the last event; otherwise the found
		// index or -1.
		if (mDragAndDropMode == 3) {
			indexNotFound = mEventListSize;
		}
		else {
			for (indexNotFound = 0; indexNotFound < mEventListSize; indexNotFound++) {
				if (EventUtil.eventsAreSameInstancesAndType(((BaseItem)mEventList.get(indexNotFound)), mDraggedEvent)) {
					indexFound = indexNotFound;
					break;
				}
			}
			// If the dragged event is a copied event that was not found, find its index by the original item id and begin.
			if (indexFound == -1 && mDragAndDropMode == 2 && mDraggedEvent != null && mDraggedEvent.getItemId().startsWith("COPIEDEVENT")) {
				for (int i = 0; i < mEventListSize; i++) {
					if (((BaseItem)mEventList.get(i)).getItemId().equals(mDraggedEventOriginalItemId)) {
						if (((BaseItem)mEventList.get(i)).getMultiDayOriginalBegin() == mDraggedEvent.getMultiDayOriginalBegin()) {
							indexFound = i;
							break;
						}
					}
				}
			}
			indexNotFound = indexFound;
		}
		return indexNotFound;
	}

	protected void computeMaxColumnAllDayEvents() {
		if (mEventList == null) {
			mMaxColumnAllDayEvents = 0;
			return;
		}

		int oldAllDayEvents = mCurrentLinesAllDayEvents;

		BaseItem event;
		int maxColumn=0;
		int daysToDraw = getDaysToDraw();
		int index = 0;

		// Relies on mEventList being sorted by start day: the skip here and the break below stop
		// at the first event outside the visible range.
		while (index < mEventListSize && (((BaseItem)mEventList.get(index)).getStartDay() < mJulianStartDay)) {
			index++;
		}

		// Remember index to start iteration for drawing events later so that we don't have to check if event starts out of the visible range again
		mIndexFirstVisibleEvent = index;

		if(index < mEventListSize) {
			int endDay = mJulianStartDay+daysToDraw-1;
			for (; index < mEventListSize; index++) {
				event = (BaseItem)mEventList.get(index);
				if (event.getStartDay() > endDay) break;

				if (event.drawAsAllDay()) {
					// Compute the column of multi-day events that have not been calculated yet.
					if (event.getMaxColumns() == 0) {
						computeMultiDayDuplicateColumn(event, 1, index);
					}
					// Columns count from zero, so column 2 needs three lines.
					maxColumn = Math.max(maxColumn, event.getColumn() + 1);
				}
			}
		}

		mMaxColumnAllDayEvents = maxColumn;
		// Make sure that mCurrentLinesAllDayEvents is at least 2.
		mCurrentLinesAllDayEvents = Math.max(2, mMaxColumnAllDayEvents);
		if (mAllDayAreaIsExpanded){
			// Make sure that number of lines is not more than 11.
			mCurrentLinesAllDayEvents = Math.min(11, mCurrentLinesAllDayEvents);
		}
		else {
			mCurrentLinesAllDayEvents = Math.min(mMaxFullAllDayLinesNotExpanded + 1, mCurrentLinesAllDayEvents);
		}

		// Animation and recalculation run only when the line count really changes.
		if (mCurrentLinesAllDayEvents != oldAllDayEvents){
			animateAllDayArea();
			mRecalculateValues = true;
		}
	}

	/**
	 * Computes the position of all events based on the minimal event space, so that overlapping events should be placed besides each other.
	 */
	private void computeEventPositions() {
		if (mEventList == null) return;

		// Minimum event height in pixels converted to milliseconds, for example 20 px at 0.5 px
		// per minute is 40 minutes, 2,400,000 ms.
		int eventSpace = Math.round(mEventMinHeight / mHeightPerMinute * 60000);
		EventUtil.computePositions(mEventList, eventSpace, true, true);

        // Resetting maxColumns to 0 marks these duplicates for computeMultiDayDuplicateColumn in
        // computeMaxColumnAllDayEvents.
        for (BaseItem event : (List<BaseItem>)mEventList) {
            if (event.isMultiDayDuplicate() && ((event.isAllDay() || event.isExchangeAllDay()) || (event.getMultiDayOriginalStartDay() < event.getStartDay() - 1 && event.getStartDay() != event.getEndDay()))) {
                // Multi-day event, allow size to be the max
                event.setMaxColumns(0);
            }
        }

		mComputePositions = false;
	}

	public boolean isDateVisible(long millis) {
		// Half-open range of whole 24-hour days from mStartDay; mTranslateX is not taken into
		// account.
		if (millis >= mStartDay && millis < (mStartDay + mDayNumber * DateUtils.DAY_IN_MILLIS)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Scrolls to the given date.
	 *
	 * @return true if the view scrolls to the date with an animation
	 */
	public boolean scrollToDate(long date, boolean immediately) {
		// A new-event drag in mode 3 ends before the view moves.
		if (mDragAndDropMode == 3) {
			endNewEventDrag();
		}

		Calendar newDay = Calendar.getInstance();
		newDay.setTimeInMillis(date);

		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(mStartDay);

		boolean startDayChanged = true;

		// 4.32E8 ms is five days, so only targets less than five view widths away scroll animated,
		// for example within 15 days in a 3-day view. Farther targets, or immediately set, jump
		// and return false. mFastScroll keeps checkEventLoading idle during the animation.
		if (Math.abs(newDay.getTimeInMillis() - day.getTimeInMillis()) < (mDayNumber * 4.32E8) && !immediately) {

			mFastScroll = true;
			if (day.before(newDay)) {
				int multiplier = mRightToLeftLayout ? mWidth : -mWidth;
				scrollToDay(newDay, 3 * multiplier);
			} else {
				int multiplier = mRightToLeftLayout ? -mWidth : mWidth;
				scrollToDay(newDay, 3 * multiplier);
			}
		} else {
			mStartDay = newDay.getTimeInMillis();
			mJulianStartDay = SharedDateTimeUtil.getJulianDay(newDay);
			mTranslateX = 0;

			startDayChanged = false;

			// fill cache if needed
			onStartDayChanged();

			invalidate();
		}

		return startDayChanged;
	}

	private void onStartDayChanged() {

		// check if calculation of max column of all-day events is needed
		computeMaxColumnAllDayEvents();

		checkEventLoading();
	}

	/**
	 * Checks if more events need to be loaded
	 */
	private void checkEventLoading() {
		if (mFastScroll) return;

		// We need to load if viewed days exceeds maximum or minimum.
		boolean forceReload = false;

		// Keeps at least 14 days of loaded events beyond the visible days and extends the range 28
		// days further, for example start 2460000 with 7 days triggers when mMaxDay <= 2460021 and
		// sets it to 2460049.
		if (mJulianStartDay + mDayNumber + 14 >= mMaxDay) {
			// change max day
			mMaxDay = mJulianStartDay + mDayNumber + 14 + 28;
			forceReload = true;
		}

		if (mJulianStartDay - 14 <= mMinDay) {
			mMinDay = mJulianStartDay - 14 - 28;

			forceReload = true;
		}

		if (forceReload) {
			loadRequest();
		}
	}

	private void scrollToDay(Calendar newDay, float velocity) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(mStartDay);

		int scroll;

		// same year
		if (newDay.get(Calendar.YEAR) == day.get(Calendar.YEAR)) {
			scroll = newDay.get(Calendar.DAY_OF_YEAR) - day.get(Calendar.DAY_OF_YEAR);
		}
		// new day is in the future
		else if (day.before(newDay)) {
			// Days left in the current year plus the target's day of year, for example day 364 of
			// a 365-day year to January 2 gives 365 - 364 + 2 = 3. This counts correctly only
			// across one year boundary, which holds for the short distances scrollToDate animates.
			scroll = day.getActualMaximum(Calendar.DAY_OF_YEAR) - day.get(Calendar.DAY_OF_YEAR) + newDay.get(Calendar.DAY_OF_YEAR);
		} else {
			scroll = -(newDay.getActualMaximum(Calendar.DAY_OF_YEAR) - newDay.get(Calendar.DAY_OF_YEAR) + day.get(Calendar.DAY_OF_YEAR));
		}

		float translateTargetX;
		if (mRightToLeftLayout) {
			translateTargetX = -scroll * mWidthPerDay - mTranslateX;
		} else {
			translateTargetX = scroll * mWidthPerDay - mTranslateX;
		}

		mRunScrollerHorizontal.init(translateTargetX, velocity, false, false);
		post(mRunScrollerHorizontal);
	}

	private void initFreeFling(float velocity) {
		mRunScrollerHorizontal.init(0, velocity, true, false);
		post(mRunScrollerHorizontal);
	}

	private void snapToDay() {
		// check limit to the next or previous day. So the positions of snapTarget.
		float maxTranslateToSnapTarget;
		if (mRightToLeftLayout) {
			maxTranslateToSnapTarget = (mLastHorizontalScrollToLeft) ? mWidthPerDay / 2 : mWidthPerDay / 2;
		} else {
			// Left-to-right, after a scroll with positive x a quarter day is enough to snap
			// forward, otherwise three quarters; right-to-left uses half a day either way.
			maxTranslateToSnapTarget = (mLastHorizontalScrollToLeft) ? mWidthPerDay / 4 : 3 * mWidthPerDay / 4;
		}

		if (mRightToLeftLayout) {
			// snap to day if further than max translate
			if (Math.abs(mTranslateX) > maxTranslateToSnapTarget) {
				mRunScrollerHorizontal.init(-(mWidthPerDay + mTranslateX), 5 * (mWidthPerDay + mTranslateX), false, true);
			} else {
				mRunScrollerHorizontal.init(-mTranslateX, 5 * mTranslateX, false, true);
			}
		} else {
			// snap to day if further than max translate
			if (mTranslateX > maxTranslateToSnapTarget) {
				mRunScrollerHorizontal.init(mWidthPerDay - mTranslateX, -5 * (mWidthPerDay - mTranslateX), false, true);
			} else {
				mRunScrollerHorizontal.init(-mTranslateX, 5 * mTranslateX, false, true);
			}
		}
		post(mRunScrollerHorizontal);
	}

	/**
	 * Scrolls the day grid in horizontal direction.
	 */
	private void scrollHorizontally(float x, boolean end) {
		float oldTranslateX = mTranslateX;
		boolean changedStartDay = false;

		mLastHorizontalScrollToLeft = x > 0;

		mTranslateX += x;

		// snap to day in case touch released
		if (end) {
			// On release an offset within one pixel of a day border snaps onto it, so no sub-pixel
			// shift of the grid remains.
			if (!mRightToLeftLayout && mTranslateX < 0 && mTranslateX > -1 || mRightToLeftLayout && Math.abs(mTranslateX) < 1) {
				mTranslateX = 0;
			} else if (!mRightToLeftLayout && Math.abs(mTranslateX - mWidthPerDay) < 1 || mRightToLeftLayout && Math.abs(mTranslateX + mWidthPerDay) < 1) {
				int multiplier = mRightToLeftLayout ? -1 : 1;
				mTranslateX = multiplier * mWidthPerDay;
			}
		}

		// After this block the offset stays in [0, mWidthPerDay) left-to-right and in
		// (-mWidthPerDay, 0] right-to-left; each whole day of offset moves mStartDay by one day.
		// mWidthPerDay must be positive, or these loops never end.
		mCalendarScroller.setTimeInMillis(mStartDay);

		// If the start day changed
		if (mRightToLeftLayout) {
			while (mTranslateX > 0) {
				mTranslateX -= mWidthPerDay;
				mCalendarScroller.add(Calendar.DAY_OF_YEAR, -1);
				changedStartDay = true;

				// snap to day in case touch released and horizontal offset is maximum 1 pixel left of day
				if (end && Math.abs(mTranslateX) < 1) {
					mTranslateX = 0;
				}
			}
			while (mTranslateX <= -mWidthPerDay) {
				mTranslateX += mWidthPerDay;
				mCalendarScroller.add(Calendar.DAY_OF_YEAR, 1);
				changedStartDay = true;

				// snap to day in case touch released and horizontal offset is maximum 1 pixel left of day
				if (end && Math.abs(mTranslateX + mWidthPerDay) < 1) {
					mTranslateX = -mWidthPerDay;
				}
			}
		} else {
			while (mTranslateX >= mWidthPerDay) {
				mTranslateX -= mWidthPerDay;
				mCalendarScroller.add(Calendar.DAY_OF_YEAR, 1);
				changedStartDay = true;

				// snap to day in case touch released and horizontal offset is maximum 1 pixel left of day
				if (end && Math.abs(mTranslateX - mWidthPerDay) < 1) {
					mTranslateX = mWidthPerDay;
				}
			}
			while (mTranslateX < 0) {
				mTranslateX += mWidthPerDay;
				mCalendarScroller.add(Calendar.DAY_OF_YEAR, -1);
				changedStartDay = true;

				// snap to day in case touch released and horizontal offset is maximum 1 pixel left of day
				if (end && mTranslateX < 0 && mTranslateX > -1) {
					mTranslateX = 0;
				}
			}
		}

		mStartDay = mCalendarScroller.getTimeInMillis();

		if (changedStartDay) {
			mJulianStartDay = SharedDateTimeUtil.getJulianDay(mCalendarScroller);

			onStartDayChanged();

			// The listener gets the last visible day, mDayNumber - 1 days after the start;
			// mCalendarScroller is reused for it after mStartDay has been read.
			mCalendarScroller.add(Calendar.DAY_OF_YEAR, mDayNumber - 1);
			if(mOnDaysChangedListener != null) {
				mOnDaysChangedListener.onDaysChanged(mStartDay, mCalendarScroller.getTimeInMillis());
			}
		} else if (oldTranslateX == 0 && mTranslateX != 0 || oldTranslateX != 0 && mTranslateX == 0) {
			// Offset changed from or to zero
			computeMaxColumnAllDayEvents();
		}

		invalidate();
	}

	private void scrollVertically(float y) {
		mTranslateY += y;

		// set a real null if it is extremely round to null
		if (Math.abs(mTranslateY) < 1) {
			mTranslateY = 0;
		}

		checkConstrainsVerticalScroll();
		invalidate();
	}

	private void initVerticalFling(float z) {
		// A vertical fling first snaps a partly scrolled day grid back onto a day.
		if (mTranslateX != 0) snapToDay();
		mRunScrollerVertical.init(z);
		post(mRunScrollerVertical);
	}

	private int getIndexOfFirstDay(BaseItem currentEvent, int currentEventIndex){
		// currentEvent is multiday duplicate
		// find first element
		if (currentEvent.isMultiDayDuplicate()) {
			String currentEventItemId = currentEvent.getItemId();
			for (int i = 0; i < mEventList.size(); i++) {
				// Returns the first entry in list order with the same item id and original begin;
				// non-duplicates and unmatched events keep currentEventIndex.
				if (((BaseItem)mEventList.get(i)).getItemId().equals(currentEventItemId)) {
					// another check to make sure, that we are not looking for a completely different multiday event with the same id
					if (((BaseItem)mEventList.get(i)).getMultiDayOriginalBegin() == currentEvent.getMultiDayOriginalBegin()){
						return i;
					}
				}
			}
		}
		return currentEventIndex;
	}

	private BaseItem getAllDayEventForDragAndDrop( final int foundEvent){
		if (((BaseItem)mEventList.get(foundEvent)).isAllDay()) {
			// set dragged event
			mDraggedEventIndex = getIndexOfFirstDay((BaseItem)mEventList.get(foundEvent), foundEvent);

			// Days between the touched duplicate and the original start, for example 2 when the
			// third day of an event is touched, so dragging keeps that offset.
			mDragOffsetDays = ((BaseItem)mEventList.get(foundEvent)).getStartDay() - ((BaseItem)mEventList.get(foundEvent)).getMultiDayOriginalStartDay();
			mDragOffsetY = 0;

			return (BaseItem)mEventList.get(mDraggedEventIndex);

		} else {
			// Only all-day events can be dragged here; others clear the index and yield null.
			mDraggedEventIndex = -1;
		}
		return null;
	}

	private BaseItem getTouchedNewEvent( MotionEvent event){
		// calculate day offset in right-to-left based language
		int dayOffset = mRightToLeftLayout ? mDayNumber - ((int) Math.floor(event.getX() / mWidthPerDay)) - 1 : ((int) Math.floor((event.getX() - mWidthBarLeft) / mWidthPerDay));

		// calculate current offset from original start day of event
		int touchedDay = mJulianStartDay + dayOffset;

		// If day is not touched anymore, dragged event is not visible anymore
		if (mDraggedEvent.getMultiDayOriginalStartDay()==touchedDay) {
			if (mDraggedEvent.isAllDay()) {
				// The all-day hit area covers the first two all-day rows and their padding.
				if (event.getY() <= mHeightBarTop + 2 * (mAllDayEventHeight + mPaddingAllDayEvent) + mPaddingAllDayEvent) {
					return mDraggedEvent;
				}
			} else {
				int minutes = Math.round(getTouchedTime(event.getY(), false, 0, false, false) * 60);

				int minimumNewEventMinutes = Math.round(mEventMinHeight/ mHeightPerMinute);

				// The hit range reaches at least the minimum event height, for example start 600,
				// end 610 and a 30-minute minimum give 630.
				int endMinute = Math.max(mDraggedEvent.getEndMinute(), (mDraggedEvent.getStartMinute() + minimumNewEventMinutes));

				if ((minutes>=mDraggedEvent.getStartMinute() && minutes <=endMinute)) {
					return mDraggedEvent;
				}
			}
		}
		return null;
	}
}
