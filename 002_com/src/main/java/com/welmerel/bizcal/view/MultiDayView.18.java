package com.welmerel.bizcal.view;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.PopupMenu;
import com.welmerel.bizcal.data.model.BaseItem;
import java.util.List;

public class MultiDayView extends View implements View.OnTouchListener, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener,
        GestureDetector.OnDoubleTapListener, View.OnGenericMotionListener, PopupMenu.OnMenuItemClickListener {
    protected float mHeightBarTopDefault;
    protected float mHeightBarTop;
    private float mHeightAllDayArea;
    private boolean mRightToLeftLayout;
	private int mDayNumber;
	protected float mWidthBarLeft;
	private int mJulianStartDay;
	private float mHeightPerHour;
	private float mWidthPerDay;
	private BaseItem mDraggedEvent;
	private float mDraggedEventX;
	private float mDraggedEventY;
	private float mTranslateX;
	private float mTranslateY;
	protected boolean mRecalculateValues;
	protected boolean mExpandCollapseAreaTouched;

	public interface LoadRequestListener {
		void onLoadRequest(int startDay, int endDay, int firstHour, int lastHour);
	}

	public interface OnDaysChangedListener {
		void onDaysChanged(long firstVisibleDay, long lastVisibleDay);
	}

	public interface OnDoubleTapOnEventAreaListener {
		void onDoubleTapOnEventArea(long startTime, long endTime, int calendarDayNumber);
    }

	public interface ActionModeDragAndDropListener {
		void onActionModeStarted();
		void onActionModeFinished(List<BaseItem> droppedEvents, List<BaseItem> originalEvents, List<BaseItem> affectedEvents, int timeDiffInMins);
		void onActionIconStatusChanged(boolean moveIconEnabled, boolean copyIconEnabled);
		void onActionModeSubtitleChanged(boolean allDay, int timeDiffInMins, int timeDiffInDays, long startTimeInMillis, int firstHour, boolean endedInAllDayArea);
		void onActionModeTitleChanged(String title);
	}

	public interface ActionModeMultiSelectionListener {
		void onActionModeMultiSelectionStarted();
		void onActionModeMultiSelectionItemSelectionChanged(int selectedCount);
	}

	private class DragScrollerVertical implements Runnable {
        private float mDy;
		private final float mMaxSpeed = (getResources().getDisplayMetrics().density * 20);

        DragScrollerVertical() {
        }

        public void setDy(float dy) {
            mDy = dy;
            // Clamp the step per frame to 20 dp, e.g. 60 px at density 3, keeping the sign.
            if (Math.abs(mDy) > mMaxSpeed) {
				mDy = mDy < 0 ? -mMaxSpeed : mMaxSpeed;
            }
        }

        @Override
		public void run() {
			// The loop reposts itself every 16 ms, about one frame, and ends once no event is
			// being dragged.
			if (mDraggedEvent != null) {
				float oldTranslateY = mTranslateY;
                scrollVertically(mDy);
                // Shift by the real change in mTranslateY rather than by mDy, so the dragged event
                // follows whatever scroll scrollVertically actually applied.
                mDraggedEventY -= mTranslateY - oldTranslateY;
				checkDraggedEventHour();
				postDelayed(this, 16);
			}
        }
    }

	private class DragScrollerHorizontal implements Runnable {
        private float mDx;
		private final float mMaxSpeed = (getResources().getDisplayMetrics().density * 30);

        DragScrollerHorizontal() {
        }

        public void setDx(float dx) {
            mDx = dx;
            if (Math.abs(mDx) > mMaxSpeed) {
				mDx = mDx < 0 ? -mMaxSpeed : mMaxSpeed;
            }
        }

        @Override
		public void run() {
			if (mDraggedEvent != null) {
				scrollHorizontally(mDx, false);
				mDraggedEventX -= mDx;
				checkDraggedEventDay();
				postDelayed(this, 16);
			}
        }
    }

	private class HeaderAnimator implements Runnable {
		private float mDy;

		public void init(boolean dirUp) {
			// Each step is an eighth of the default height, so a full show or hide takes about
			// eight frames.
			mDy = mHeightBarTopDefault / 8f;

			if (dirUp) {
				mDy = -mDy;
			}
		}

		@Override
		public void run() {
			// Repost until mHeightBarTop is clamped to 0 or to mHeightBarTopDefault.
			mHeightBarTop += mDy;
			if (mHeightBarTop < 0f) {
				mHeightBarTop = 0;
			} else if (mHeightBarTop > mHeightBarTopDefault) {
				mHeightBarTop = mHeightBarTopDefault;
			} else {
				postDelayed(this, 16);
			}
			mRecalculateValues = true;
			invalidate();
		}
	}


	private class AllDayAreaAnimator implements Runnable {
		private float mDy;
		private float mDestinationHeight;

		public void init(float destinationHeight) {
			mDestinationHeight = destinationHeight;
			// The step is fixed at a quarter of the starting distance, so the area reaches its
			// target in about four frames.
			mDy = (destinationHeight - mHeightAllDayArea) / 4f;
		}

		@Override
		public void run() {
			mHeightAllDayArea += mDy;

			if (mDy < 0 && mHeightAllDayArea < mDestinationHeight) {
				mHeightAllDayArea = mDestinationHeight;
				mExpandCollapseAreaTouched = false;
				mRecalculateValues = true;
				invalidate();
				return;
			} else {
				if (mDy > 0 && mHeightAllDayArea > mDestinationHeight) {
					mHeightAllDayArea = mDestinationHeight;
					mExpandCollapseAreaTouched = false;
				} else {
					postDelayed(this, 16);
				}
			}
			mRecalculateValues = true;
			invalidate();
		}
	}

	private class EventAnimatorVertical implements Runnable {
        private float mDy;
		private float mDestHour;

		public void init(float destHour) {
			mDestHour = destHour;
			// event duration in hours
			float duration = ((float)(mDraggedEvent.getEnd() - mDraggedEvent.getBegin())) / 3600000f;

			mDestHour = Math.max(mDestHour, 0f);
			// Keep the whole event inside the day: a 1.5 h event can start no later than hour
			// 22.5.
			mDestHour = Math.min(mDestHour, 24f-duration);

			// Convert the hour to a view y below the top bar and the all-day area, minus the
			// vertical scroll.
			float destY = mHeightBarTop + mHeightAllDayArea + mDestHour * mHeightPerHour - mTranslateY;
			// Move a seventh of the distance per frame, snapping once the target is reached or
			// passed.
			mDy = (destY - mDraggedEventY) / 7f;
		}

		@Override
		public void run() {
			mDraggedEventY += mDy;
			// Recomputed every frame because mTranslateY may change while the animation runs.
			float destY = mHeightBarTop + mHeightAllDayArea + mDestHour * mHeightPerHour - mTranslateY;
			if ((mDy < 0 && mDraggedEventY > destY) || (mDy > 0 && mDraggedEventY < destY)) {
				postDelayed(this, 16);
			} else {
				mDraggedEventY = destY;
			}
			invalidate();
        }
    }

	private class EventAnimatorHorizontal implements Runnable {
        private float mDx;
		private int mDestJulianDay;

		public void init(int destJulianDay) {
			mDestJulianDay = destJulianDay;

			float destX;
			if (mRightToLeftLayout) {
				// In right-to-left layouts columns are mirrored and have no left bar: with 7 days,
				// the first day is column 6.
				destX = ((mDayNumber - (mDestJulianDay - mJulianStartDay) - 1) * mWidthPerDay) - mTranslateX;
			} else {
				destX = mWidthBarLeft + (mDestJulianDay - mJulianStartDay) * mWidthPerDay - mTranslateX;
			}
			mDx = (destX - mDraggedEventX) / 7f;
		}

		@Override
		public void run() {
            mDraggedEventX += mDx;
			float destX;
			if (mRightToLeftLayout) {
				// Recomputed every frame because mTranslateX may change while the animation runs.
				destX = ((mDayNumber - (mDestJulianDay - mJulianStartDay) - 1) * mWidthPerDay) - mTranslateX;
			} else {
				destX = mWidthBarLeft + (mDestJulianDay - mJulianStartDay) * mWidthPerDay - mTranslateX;
			}
            if ((mDx < 0 && mDraggedEventX > destX) || (mDx > 0 && mDraggedEventX < destX)) {
				postDelayed(this, 16);
            } else {
                mDraggedEventX = destX;
            }
            invalidate();
        }
    }

}
