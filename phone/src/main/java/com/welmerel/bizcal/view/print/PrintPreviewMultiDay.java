/*
 * Adapts the multi-day calendar view into a print preview. The constructor recolours the inherited
 * paints for white paper, thickens lines and borders, scales header sizes on large screens and
 * switches off interactive features. setPrintLayoutMetrics gives the page size, which onMeasure
 * uses to keep the view at the page's aspect ratio. onDraw paints white, lets the parent draw,
 * then strokes an outer frame. The text size, core hours and fill setters each replace the cached
 * static layouts so the next draw rebuilds them.
 */
package com.welmerel.bizcal.view.print;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.view.MultiDayView;

public class PrintPreviewMultiDay extends MultiDayView {

    /**
     * Frame stroked around the whole view after the parent has drawn.
     */
    private final Paint mPaintOuterFrame;
    /**
     * Page dimensions from setPrintLayoutMetrics; onMeasure derives the view height from them.
     */
    private int mWidthPrintLayout;
    private int mHeightPrintLayout;

    public PrintPreviewMultiDay(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaintBodyBG.setColor(Color.WHITE);

        mPaintLine.setStrokeWidth(4);
        mPaintLine.setColor(ContextCompat.getColor(mContext, R.color.print_month_week_grid_dividers));

        mPaintOuterFrame = new Paint();
        mPaintOuterFrame.setColor(mPaintLine.getColor());
        mPaintOuterFrame.setStyle(Paint.Style.STROKE);
        mPaintOuterFrame.setStrokeWidth(8);
        mPaintOuterFrame.setAntiAlias(true);

        mPaintTimeAndDays.setColor(ContextCompat.getColor(mContext, R.color.print_week_time_and_days));
        mPaintTimeAndDaysBold.setColor(mPaintTimeAndDays.getColor());
        mPaintTimeAndDaysBold.setTypeface(mPaintTimeAndDays.getTypeface());

        mPaintAllDayAreaBG.setColor(ContextCompat.getColor(mContext, R.color.print_bg_prev_next_month));
        mPaintRectBorder.setStrokeWidth(8);

        int smallestScreenSize = context.getResources().getConfiguration().smallestScreenWidthDp;

        // Screens at least 720dp wide scale by 1.4, and 920dp or more by 2.0. A 40 px top bar
        // becomes 56 or 80. The default bar height is updated too, so later resets keep the scaled
        // value.
        if (smallestScreenSize >= 720) {

            float factor = 1.4f;

            if (smallestScreenSize >= 920)
                factor = 2.0f;

            mHeightBarTop *= factor;
            mHeightBarTopDefault = mHeightBarTop;
            mWidthBarLeft *= factor;

            mPaintTimeAndDays.setTextSize(mPaintTimeAndDays.getTextSize() * factor);
            mPaintTimeAndDaysBold.setTextSize(mPaintTimeAndDaysBold.getTextSize() * factor);
        }
        // Turns off weekday backgrounds, daylight-saving markers and the current-time line, and
        // keeps the all-day area fully expanded.
        mDrawBGWeekdays = false;
        mDrawDaylightSavingTimeChanges = false;
        mDrawCurrentTimeLine = false;
        mAllDayAreaIsExpanded = true;
        mAllDayAreaCanBeCollapsed = false;
        mUseForPrinting = true;
    }

    public void setPrintLayoutMetrics(int width, int height){
        mWidthPrintLayout = width;
        mHeightPrintLayout = height;
        // requestLayout makes onMeasure recompute the height, and invalidate redraws with the new
        // size.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        // A zero width keeps the parent's measurement.
        if (width > 0) {
            // Height follows the page ratio: 1000 px wide on a 595x842 page gives round(1000 / 595
            // * 842) = 1415.
            int height = Math.round((float)width / (float)mWidthPrintLayout * (float)mHeightPrintLayout);
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mResetValues = true;
        // The whole canvas is painted white first, because the parent draws over it. The frame
        // comes last so nothing covers it.
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mPaintBodyBG);
        super.onDraw(canvas);
        canvas.drawRect(0, 0, mWidth, mHeight, mPaintOuterFrame);
    }

    public void setTextSize(float factor) {
        // Settings store percentages, scaled by factor. With title 120, time 100 and factor 1.0,
        // the title factor is 1.2 and the time factor becomes 1.0 / 1.2 ≈ 0.83 after the step
        // below.
        mFontSizeTitleFactor = Settings.UiFontsize.getFontWeekTitle(mContext) / 100f * factor;
        float fontSizeNameFactor = Settings.UiFontsize.getFontWeekTime(mContext) / 100f * factor;
        float fontSizeLocationFactor = Settings.UiFontsize.getFontWeekLocation(mContext) / 100f * factor;

        //Time and location factors are made relative to the title factor.
        if (mFontSizeTitleFactor != 1.0f) {
            fontSizeNameFactor /= mFontSizeTitleFactor;
            fontSizeLocationFactor /= mFontSizeTitleFactor;
        }

        setValuesPartlyDependingOnTextSize(mContext, fontSizeNameFactor, fontSizeLocationFactor);
        mCalculateTextSizesCalled = false;
        // Past events are never faded in print.
        mFadePastEvents = false;
        resetStaticLayouts();
    }

    public void resetStaticLayouts() {
        // Fresh array of nulls, one slot larger than the event count.
        mLayouts = new StaticLayout[mEventListSize + 1];
    }

    public void updateCoreHours(int coreStartTime, int coreEndTime) {
        this.mCoreStartTime = coreStartTime;
        this.mCoreEndTime = coreEndTime;
        // Start 480 and end 1080 give a duration of 600.
        mDurationCoreTime = mCoreEndTime - mCoreStartTime;
        resetStaticLayouts();
    }

    public void setFillEvents(boolean fill) {
        // Filling is the inverse of the frame-only mode.
        mOnlyDrawFrame = !fill;
        resetStaticLayouts();
    }

}
