package com.welmerel.bizcal.view;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.PopupMenu;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.debug.screenshot.ScreenshotActivity;
import com.welmerel.bizcal.ui.BaseActivity;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Multi-day calendar grid with a left time bar, a top bar, an all-day area and a scrollable event
 * body. Every drawing method mirrors its x positions when mRightToLeftLayout is set.
 */
@SuppressWarnings("deprecation")
public class MultiDayView extends View implements View.OnTouchListener,
        GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener,
        GestureDetector.OnDoubleTapListener, View.OnGenericMotionListener,
        PopupMenu.OnMenuItemClickListener {

    private BaseActivity mActivity;

    // Screen (view) width and height
    @SuppressWarnings("WeakerAccess")
    protected int mWidth;
    @SuppressWarnings("WeakerAccess")
    protected int mHeight;

    // The width of a day
    private float mWidthPerDay;

    // The width of the time bar (at the left side)
    @SuppressWarnings("WeakerAccess")
    protected float mWidthBarLeft;

    @SuppressWarnings("WeakerAccess")
    protected float mHeightBarTop;

    // Height of a single hour in the day body
    private float mHeightPerHour;

    // Height of the scrollable event body
    private float mHeightForEvents;

    // Height of all day area
    private float mHeightAllDayArea;

    // Number of days shown in the view
    private int mDayNumber;

    // Horizontal translation
    private float mTranslateX;

    // Vertical translation
    private float mTranslateY;

    // Other variables
    private int mJulianStartDay; // Julian day of the start day of this view
    private int mJulianToday;

    @SuppressWarnings("WeakerAccess")
    protected boolean mAllDayAreaIsExpanded = false;

    // Whether weekday background colors are drawn in the all day area
    protected boolean mDrawBGWeekdays;

    private int mNumberOfHorizontalLines;
    private boolean mTimeFormat24Hours;

    // Event currently being dragged
    private BaseItem mDraggedEvent;

    // Bounds of the expand/collapse icon
    private final Rect mIconBoundsExpandCollapse;

    // Drag and drop mode, 0 = not dragging
    private int mDragAndDropMode;

    // Hour labels drawn in the time bar
    private final String[] mTimeStrings;

    private long mStartDay;
    private int mColorBodyBG;
    private int mColorActiveBG;
    private int mColorToday;

    protected Paint mPaintBodyBG = new Paint();
    protected Paint mPaintAllDayAreaBG = new Paint();

    // Height of the time bar text
    private float mTimeAndDaysHeight;
    // Paint object for timebar text
    protected Paint mPaintTimeAndDays = new Paint();

    // Padding between the edge of the view and left time string
    private float mTimeLeftPaddingLeft;

    // Padding between the top edge of the day body and the top time string
    private float mTimeLeftPaddingTop;

    // Current state of the max row shown in all day events area
    private int mCurrentLinesAllDayEvents;
    // Max row visible in all day events area when the all day events area is not expanded
    // A value of 10 disables the expand icon
    private int mMaxFullAllDayLinesNotExpanded;
    private int mMaxColumnAllDayEvents;

    // Paint for grid lines
    @SuppressWarnings("WeakerAccess")
    protected Paint mPaintLine = new Paint();

    // Drawables for controlling show or hide all day event area
    private Drawable mIconExpand;
    private Drawable mIconCollapse;
    // Width and height for above drawable
    private int mIconExpandCollapseWidth;
    private int mIconExpandCollapseHeight;
    // Padding for above drawable
    private int mPaddingLeftIconExpandCollapse;

    // Paint for painting line between weeks
    private final Paint mPaintWeekStartLine = new Paint();
    // Paint for the border around today
    private final Paint mPaintBGBorderToday = new Paint();
    // Paint for filled rectangles
    private final Paint mPaintRect = new Paint();
    // First day of the week
    private int mWeekStartDay;
    /**
     * Shared calendar reused by the drawing methods. Its last setting is read by
     * drawWeekStartDivider.
     */
    private final Calendar mCalendar = Calendar.getInstance();
    // Width of the border around today
    private float mTodayBorderWidth;
    private float mDraggedEventShadowY1;
    private float mDraggedEventShadowY2;
    private int mColorDraggedEventShadow;
    // Colors of colorized days, by Julian day
    private HashMap mColorizedDays;
    private boolean mShowColorizedDays;
    protected boolean mExpandCollapseAreaTouched;
    private boolean mRightToLeftLayout;

    /**
     * Background color per weekday, indexed 0..6 starting with Sunday, matching DAY_OF_WEEK - 1.
     */
    private final int[] mColorBGWeekDays = new int[7];
    private int mColorDisabledEvents;

    // Draws background colors and vertical lines of the all day area
    private void drawAllDayAreaBGAndLines(Canvas canvas) {

        if (mRightToLeftLayout) {
            // In right-to-left layout the all-day background stops short of the time bar on the
            // right.
            canvas.drawRect(0, mHeightBarTop + 1, mWidth - mWidthBarLeft - 1, mHeightBarTop + mHeightAllDayArea - 1, mPaintAllDayAreaBG);
        } else {
            canvas.drawRect(mWidthBarLeft + 1, mHeightBarTop + 1, mWidth, mHeightBarTop + mHeightAllDayArea - 1, mPaintAllDayAreaBG);
        }

        mCalendar.setTimeInMillis(mStartDay);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives a 0..6 index into
        // mColorBGWeekDays.
        int dayOfWeek = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        int julianDay = mJulianStartDay;
        int endJulian;

        // A horizontal offset leaves part of one more day on screen, so one extra day is walked
        // whenever mTranslateX is not 0.
        if (mTranslateX == 0) {
            endJulian = julianDay + mDayNumber;
        } else {
            endJulian = julianDay + mDayNumber + 1;
        }

        float xStart = -mTranslateX;

        if (mRightToLeftLayout) {
            // In right-to-left layout the time bar is on the right and the first day is the
            // rightmost column. For example, 7 days of width 100 put the first day at x = 600, and
            // later days step leftwards.
            xStart += (mDayNumber - 1) * mWidthPerDay;
        } else {
            xStart += mWidthBarLeft;
        }

        while (julianDay < endJulian) {

            final int bgColor;
            boolean isToday = false;

            if (mShowColorizedDays && mColorizedDays != null && mColorizedDays.containsKey(julianDay)) {
                // Map keys are boxed Julian day ints, and the values must be Integer.
                bgColor = (Integer) mColorizedDays.get(julianDay);
                if (julianDay == mJulianToday) {
                    // mActivity must be a ScreenshotActivity whenever it is non-null, or this cast
                    // throws. In single-day screenshot mode the today border is suppressed.
                    isToday = !((mActivity != null && ((ScreenshotActivity) mActivity).mScreenshotMode) &&
                            mDayNumber == 1);
                }
            } else {
                if (julianDay == mJulianToday) {
                    if (mActivity != null && ((ScreenshotActivity) mActivity).mScreenshotMode &&
                            mDayNumber == 1) {
                        // In single-day screenshot mode today gets the plain weekday color
                        bgColor = mColorBGWeekDays[dayOfWeek];
                    } else {
                        bgColor = mColorToday;
                    }
                } else {
                    bgColor = mColorBGWeekDays[dayOfWeek];
                }
            }

            // Unlike the body, the all-day area only gets day colors when mDrawBGWeekdays is set.
            if (bgColor != mColorBodyBG && mDrawBGWeekdays) {
                mPaintRect.setColor(bgColor);
                // In left-to-right layout the rectangle is clamped so a partly scrolled day is not
                // painted over the time bar. Right-to-left layout uses xStart unclamped.
                final float sxStart = Math.max(xStart, mWidthBarLeft + 1);
                final float xUp = mRightToLeftLayout ? xStart : sxStart;
                canvas.drawRect(
                        xUp, mHeightBarTop + 1, xStart + mWidthPerDay,
                        mHeightBarTop + mHeightAllDayArea - 1, mPaintRect);

                // Today's border covers the left, right and top edges in the all-day area. The
                // body draws the left, right and bottom edges, so together they frame the whole
                // column.
                if (isToday) {
                    canvas.drawRect(xUp, mHeightBarTop + 1, xUp + mTodayBorderWidth, mHeightBarTop + mHeightAllDayArea - 1, mPaintBGBorderToday);
                    canvas.drawRect(xStart + mWidthPerDay - mTodayBorderWidth, mHeightBarTop + 1, xStart + mWidthPerDay, mHeightBarTop + mHeightAllDayArea - 1, mPaintBGBorderToday);
                    canvas.drawRect(xUp, mHeightBarTop + 1, xStart + mWidthPerDay, mHeightBarTop + 1 + mTodayBorderWidth, mPaintBGBorderToday);
                }
            }
            julianDay++;
            // Keeps dayOfWeek within 0..6.
            if (++dayOfWeek >= 7) {
                dayOfWeek -= 7;
            }
            if (!mRightToLeftLayout) {
                xStart += mWidthPerDay;
            } else {
                xStart -= mWidthPerDay;
            }
        }

        julianDay = mJulianStartDay;

        // The separator loop steps rightwards in both layouts, starting from -mTranslateX in
        // right-to-left layout.
        if (mRightToLeftLayout) {
            xStart = -mTranslateX;
        } else {
            xStart = -mTranslateX + mWidthBarLeft;
        }

        while (julianDay < endJulian) {
            // In left-to-right layout, lines at or left of the time bar edge are skipped.
            if (xStart > mWidthBarLeft || mRightToLeftLayout) {
                canvas.drawLine(xStart, mHeightBarTop + 1, xStart, mHeightBarTop + mHeightAllDayArea - 1, mPaintLine);
            }
            julianDay++;
            xStart += mWidthPerDay;
        }
    }

    // Draw day background colors of the event body
    private void drawBGColors(Canvas canvas) {
        mCalendar.setTimeInMillis(mStartDay);
        int dayOfWeek = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        int julianDay = mJulianStartDay;
        int endJulian;

        if (mTranslateX == 0) {
            endJulian = julianDay + mDayNumber;
        } else {
            endJulian = julianDay + mDayNumber + 1;
        }

        float xStart = -mTranslateX;

        if (mRightToLeftLayout) {
            xStart += (mDayNumber - 1) * mWidthPerDay;
        } else {
            xStart += mWidthBarLeft;
        }

        while (julianDay < endJulian) {

            final int bgColor;
            boolean isToday = false;

            if (mShowColorizedDays && mColorizedDays != null && mColorizedDays.containsKey(julianDay)) {
                bgColor = (Integer) mColorizedDays.get(julianDay);
                if (julianDay == mJulianToday) {
                    isToday = !((mActivity != null && ((ScreenshotActivity) mActivity).mScreenshotMode) &&
                            mDayNumber == 1);
                }
            } else {
                if (julianDay == mJulianToday) {
                    if (mActivity != null && ((ScreenshotActivity) mActivity).mScreenshotMode &&
                            mDayNumber == 1) {
                        // In single-day screenshot mode today gets the plain weekday color
                        bgColor = mColorBGWeekDays[dayOfWeek];
                    } else {
                        bgColor = mColorToday;
                    }
                } else {
                    bgColor = mColorBGWeekDays[dayOfWeek];
                }
            }

            if (bgColor != mColorBodyBG) {
                mPaintRect.setColor(bgColor);
                final float sxStart = Math.max(xStart, mWidthBarLeft);
                final float xUp = mRightToLeftLayout ? xStart : sxStart;
                canvas.drawRect(xUp, mHeightBarTop + mHeightAllDayArea + 1, xStart + mWidthPerDay, mHeight, mPaintRect);


                if (isToday) {
                    canvas.drawRect(xUp, mHeightBarTop + mHeightAllDayArea + 1, xUp + mTodayBorderWidth, mHeight, mPaintBGBorderToday);
                    canvas.drawRect(xStart + mWidthPerDay - mTodayBorderWidth, mHeightBarTop + mHeightAllDayArea + 1, xStart + mWidthPerDay, mHeight, mPaintBGBorderToday);
                    canvas.drawRect(xUp, mHeight - mTodayBorderWidth, xStart + mWidthPerDay, mHeight, mPaintBGBorderToday);
                }
            }

            julianDay++;
            if (++dayOfWeek >= 7) {
                dayOfWeek -= 7;
            }
            if (!mRightToLeftLayout) {
                xStart += mWidthPerDay;
            } else {
                xStart -= mWidthPerDay;
            }
        }
    }

    // Draw horizontal hour lines
    private void drawHorizontalLines(Canvas canvas) {
        // y of the first hour line below the top of the event body. For example, with
        // mHeightPerHour 60 and mTranslateY 150, 150 % 60 = 30, so y = body top - 30 + 60 = body
        // top + 30.
        float y = mHeightBarTop + mHeightAllDayArea - mTranslateY % mHeightPerHour + mHeightPerHour;
        float[] pts = new float[mNumberOfHorizontalLines * 4];

        for (int n = 0; n < mNumberOfHorizontalLines * 4; n += 4) {
            pts[n + 0] = mRightToLeftLayout ? 0 : mWidthBarLeft;
            pts[n + 1] = y;
            pts[n + 2] = mRightToLeftLayout ? mWidth - mWidthBarLeft : mWidth;
            pts[n + 3] = y;
            y += mHeightPerHour;
        }
        canvas.drawLines(pts, mPaintLine);

        // Last line
        if (y != mHeightBarTop + mHeightAllDayArea + mHeightForEvents) {
            float yLine = mHeightBarTop + mHeightAllDayArea + mHeightForEvents;
            if (mRightToLeftLayout) {
                canvas.drawLine(0, yLine, mWidth - mWidthBarLeft, yLine, mPaintLine);
            } else {
                canvas.drawLine(mWidthBarLeft, yLine, mWidth, yLine, mPaintLine);
            }
        }
    }

    // Draw vertical lines
    private void drawVerticalLines(Canvas canvas) {
        float[] pts = new float[mDayNumber * 4];
        float x;
        if (mRightToLeftLayout) {
            // Starts one day width back because the loop adds the width before use, so the first
            // line lands at -mTranslateX.
            x = -mTranslateX - mWidthPerDay;
        } else {
            // Each line is drawn at the right edge of a day, starting one day width after the time
            // bar.
            x = -mTranslateX + mWidthBarLeft;
        }
        for (int n = 0; n < mDayNumber * 4; n += 4) {
            x += mWidthPerDay;
            pts[n + 0] = x;
            pts[n + 1] = mHeightBarTop + mHeightAllDayArea;
            pts[n + 2] = x;
            pts[n + 3] = mHeight;
        }
        canvas.drawLines(pts, mPaintLine);
    }

    // Draw a vertical line at the start of each week
    private void drawWeekStartDivider(Canvas canvas, boolean fromTop, boolean toBottom) {
        // Reads mCalendar without setting it, so it relies on an earlier call having set it to
        // mStartDay. DAY_OF_WEEK stays in the 1..7 range here and is compared directly with
        // mWeekStartDay. julianDay starts one past the start day, so the column index is julianDay
        // - mJulianStartDay - 1.
        int dayOfWeek = mCalendar.get(Calendar.DAY_OF_WEEK);
        int julianDay = mJulianStartDay + 1;
        int endJulian;

        if (mTranslateX == 0) {
            endJulian = julianDay + mDayNumber;
        } else {
            endJulian = julianDay + mDayNumber + 1;
        }

        float yStart = fromTop ? mHeightBarTop : mHeightBarTop + mHeightAllDayArea;
        float yEnd = toBottom ? mHeight : mHeightBarTop + mHeightAllDayArea;

        // Runs one step past endJulian, so a week start that falls on the right edge of the last
        // visible day still gets its line.
        while (julianDay < endJulian + 1) {
            if (dayOfWeek == mWeekStartDay) {
                final float x;
                if (mRightToLeftLayout) {
                    x = -mTranslateX + mWidth - mWidthBarLeft - mWidthPerDay * (julianDay - mJulianStartDay - 1);
                } else {
                    x = -mTranslateX + mWidthBarLeft + mWidthPerDay * (julianDay - mJulianStartDay - 1);
                }
                if (x > mWidthBarLeft || mRightToLeftLayout) {
                    canvas.drawLine(x, yStart, x, yEnd, mPaintWeekStartLine);
                }
            }
            // Wraps dayOfWeek within the 1..7 DAY_OF_WEEK range.
            if (++dayOfWeek > 7) {
                dayOfWeek -= 7;
            }
            julianDay++;
        }
    }

    private void drawBorders(Canvas canvas) {
        final float x1;
        final float x2;

        if (mRightToLeftLayout) {
            x1 = mWidth - mWidthBarLeft;
        } else {
            x1 = 0;
        }

        if (mRightToLeftLayout) {
            x2 = mWidth;
        } else {
            x2 = mWidthBarLeft;
        }

        // While the expand/collapse area is touched, the all-day part of the corner cell is filled
        // with the active color instead of the body background.
        if (!mExpandCollapseAreaTouched) {
            canvas.drawRect(x1, 1, x2, mHeightBarTop + mHeightAllDayArea, mPaintBodyBG);
        } else {
            canvas.drawRect(x1, 1, x2, mHeightBarTop, mPaintBodyBG);
            mPaintRect.setColor(mColorActiveBG);
            canvas.drawRect(x1, mHeightBarTop + 1, x2, mHeightBarTop + mHeightAllDayArea, mPaintRect);
        }

        // Separator on the inner edge of the time bar: x2 in left-to-right layout, x1 in
        // right-to-left layout.
        canvas.drawLine(mRightToLeftLayout ? x1 : x2, mHeightBarTop, mRightToLeftLayout ? x1 : x2, mHeight, mPaintLine);
        canvas.drawLine(0, mHeightBarTop + mHeightAllDayArea, mWidth, mHeightBarTop + mHeightAllDayArea, mPaintLine);
        canvas.drawLine(0, mHeightBarTop, mWidth, mHeightBarTop, mPaintLine);
    }

    private void drawDisableRect(Canvas canvas) {
        mPaintRect.setColor(mColorDisabledEvents);
        // setAlpha after setColor overrides the color's alpha. The shared paint is reset to 255
        // afterwards so later fills using it are opaque.
        mPaintRect.setAlpha(50);
        canvas.drawRect(0, 0, mWidth, mHeight, mPaintRect);
        mPaintRect.setAlpha(255);
    }

    private void drawExpandCollapse(Canvas canvas) {
        // Paint expand icon if more lines exist than are shown with the all day area collapsed
        if (!mAllDayAreaIsExpanded && mCurrentLinesAllDayEvents < mMaxColumnAllDayEvents && 10 != mMaxFullAllDayLinesNotExpanded && mIconExpand != null) {
            // Draw drawable to indicate that all day event lines can be shown by tapping it
            if (mRightToLeftLayout) {
                mIconBoundsExpandCollapse.set(mWidth - mPaddingLeftIconExpandCollapse - mIconExpandCollapseWidth,
                        Math.round(mHeightBarTop + mHeightAllDayArea - mIconExpandCollapseHeight),
                        mWidth - mPaddingLeftIconExpandCollapse,
                        Math.round(mHeightBarTop + mHeightAllDayArea));
            } else {
                mIconBoundsExpandCollapse.set(mPaddingLeftIconExpandCollapse,
                        Math.round(mHeightBarTop + mHeightAllDayArea - mIconExpandCollapseHeight),
                        mPaddingLeftIconExpandCollapse + mIconExpandCollapseWidth,
                        Math.round(mHeightBarTop + mHeightAllDayArea));
            }
            mIconExpand.setBounds(mIconBoundsExpandCollapse);
            mIconExpand.draw(canvas);
        }
        // Paint collapse if current lines are more than max not expanded lines
        else if (mAllDayAreaIsExpanded && mCurrentLinesAllDayEvents > mMaxFullAllDayLinesNotExpanded && mIconCollapse != null) {
            // Draw drawable to indicate that all day event lines can be hidden by tapping it
            if (mRightToLeftLayout) {
                mIconBoundsExpandCollapse.set(mWidth - mPaddingLeftIconExpandCollapse - mIconExpandCollapseWidth,
                        Math.round(mHeightBarTop + mHeightAllDayArea - mIconExpandCollapseHeight),
                        mWidth - mPaddingLeftIconExpandCollapse,
                        Math.round(mHeightBarTop + mHeightAllDayArea));
            } else {
                mIconBoundsExpandCollapse.set(mPaddingLeftIconExpandCollapse,
                        Math.round(mHeightBarTop + mHeightAllDayArea - mIconExpandCollapseHeight),
                        mPaddingLeftIconExpandCollapse + mIconExpandCollapseWidth,
                        Math.round(mHeightBarTop + mHeightAllDayArea));
            }
            mIconCollapse.setBounds(mIconBoundsExpandCollapse);
            mIconCollapse.draw(canvas);
        }
    }

    // Draw hour texts and hour numbers at the left
    private void drawTimeBarLeft(Canvas canvas) {
        // Fills the time bar strip with the body background before drawing the shadow and labels
        // on it.
        if (mRightToLeftLayout) {
            canvas.drawRect(mWidth - mWidthBarLeft, mHeightBarTop + mHeightAllDayArea, mWidth, mHeight, mPaintBodyBG);
        } else {
            canvas.drawRect(0, mHeightBarTop + mHeightAllDayArea, mWidthBarLeft, mHeight, mPaintBodyBG);
        }

        if (mDragAndDropMode != 0 && mDraggedEvent != null) {
            // -1 in either value means there is no shadow to draw.
            if (mDraggedEventShadowY1 != -1 && mDraggedEventShadowY2 != -1) {
                mPaintRect.setColor(mColorDraggedEventShadow);
                if (mRightToLeftLayout) {
                    canvas.drawRect(mWidth - mWidthBarLeft + 1, mDraggedEventShadowY1, mWidth, mDraggedEventShadowY2, mPaintRect);
                } else {
                    canvas.drawRect(0, mDraggedEventShadowY1, mWidthBarLeft - 1, mDraggedEventShadowY2, mPaintRect);
                }
            }
        }

        // Draw for each visible hour...
        float hrHeight = mHeightPerHour;
        // If hours are too close together, label only every second hour
        boolean showOddHours = (hrHeight < 2 * mTimeLeftPaddingTop + mTimeAndDaysHeight);

        float y, yTop, yMax;
        // yTop is one hour above the first baseline. Labels are accepted from there down to one
        // text height past the bottom, so partly visible labels are still drawn.
        yTop = mHeightBarTop + mHeightAllDayArea + mTimeAndDaysHeight + mTimeLeftPaddingTop - hrHeight;
        yMax = mHeight + mTimeAndDaysHeight;
        y = yTop + hrHeight - mTranslateY;
        int realHour;
        for (int i = 0; i < 24; i++) {
            if (y >= yTop && y < yMax) {
                if (mTimeFormat24Hours) {
                    realHour = i;
                } else {
                    // Maps to 12-hour labels: 0 gives 12, 13..23 give 1..11, and 1..12 are
                    // unchanged. mTimeStrings must cover index 0..23 in 24-hour mode and 1..12
                    // otherwise.
                    realHour = i != 0 ? (i > 12) ? i - 12 : i : 12;
                }
                if (!showOddHours || i % 2 == 0) {
                    if (mRightToLeftLayout) {
                        canvas.drawText(mTimeStrings[realHour], mWidth - mTimeLeftPaddingLeft, y, mPaintTimeAndDays);
                    } else {
                        canvas.drawText(mTimeStrings[realHour], mTimeLeftPaddingLeft, y, mPaintTimeAndDays);
                    }
                }
            }
            y += hrHeight;
        }
    }
}
