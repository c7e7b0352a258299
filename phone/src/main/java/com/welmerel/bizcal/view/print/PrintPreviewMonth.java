package com.welmerel.bizcal.view.print;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.view.MonthView;

/**
 * Month view styled for print preview: white background, grid lines in the print colour, a frame
 * around the month, no fading of past days, text size scalable with setTextSize, and a height that
 * follows the page's aspect ratio (setPrintLayoutMetrics).
 */
public class PrintPreviewMonth extends MonthView {

    private final Paint mPaintOuterFrame;
    private final Paint mPaintPageBG;
    private final float mBaseTextSize;
    private final float mBaseDayNumberSize;
    private final float mBaseDayNumberPastSize;
    private final float mBaseDayNumberTodaySize;
    private final float mBaseWeekNumberSize;
    private final float mBaseAdditionalEventsSize;
    private final float mBaseColoredTextSize;
    private int mWidthPrintLayout;
    private int mHeightPrintLayout;

    public PrintPreviewMonth(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaintLine.setStrokeWidth(4);
        mPaintLine.setColor(ContextCompat.getColor(context, R.color.print_month_week_grid_dividers));

        mPaintOuterFrame = new Paint();
        mPaintOuterFrame.setColor(mPaintLine.getColor());
        mPaintOuterFrame.setStyle(Paint.Style.STROKE);
        mPaintOuterFrame.setStrokeWidth(8);
        mPaintOuterFrame.setAntiAlias(true);

        mPaintPageBG = new Paint();
        mPaintPageBG.setColor(Color.WHITE);
        mPaintBG.setColor(Color.WHITE);

        mBaseTextSize = mPaintText.getTextSize();
        mBaseDayNumberSize = mPaintDayNumberPresent.getTextSize();
        mBaseDayNumberPastSize = mPaintDayNumberPast.getTextSize();
        mBaseDayNumberTodaySize = mPaintDayNumberToday.getTextSize();
        mBaseWeekNumberSize = mPaintWeekNumber.getTextSize();
        mBaseAdditionalEventsSize = mPaintAdditionalEvents.getTextSize();
        mBaseColoredTextSize = mPaintColoredText.getTextSize();

        mFadePastEvents = false;
        mDrawDaylightSavingTimeChanges = false;
    }

    /**
     * The size of the printed page in points; the view keeps its aspect ratio.
     */
    public void setPrintLayoutMetrics(int width, int height) {
        mWidthPrintLayout = width;
        mHeightPrintLayout = height;
        requestLayout();
        invalidate();
    }

    /**
     * Shades the days of the previous and next month.
     */
    public void setDrawBGPrevNextMonth(boolean draw) {
        mDrawBGPrevNextMonth = draw;
        resetStaticLayouts();
        invalidate();
    }

    /**
     * Shows the start times in front of event titles.
     */
    public void setShowTimes(boolean showTimes) {
        mShowTimes = showTimes;
        resetStaticLayouts();
        invalidate();
    }

    /**
     * Scales all texts by factor (1 = the sizes from the settings).
     */
    public void setTextSize(float factor) {
        if (factor <= 0) {
            return;
        }
        mPaintText.setTextSize(mBaseTextSize * factor);
        mPaintDayNumberPresent.setTextSize(mBaseDayNumberSize * factor);
        mPaintDayNumberPast.setTextSize(mBaseDayNumberPastSize * factor);
        mPaintDayNumberToday.setTextSize(mBaseDayNumberTodaySize * factor);
        mPaintWeekNumber.setTextSize(mBaseWeekNumberSize * factor);
        mPaintAdditionalEvents.setTextSize(mBaseAdditionalEventsSize * factor);
        mPaintColoredText.setTextSize(mBaseColoredTextSize * factor);
        setValuesPartlyDependingOnTextSize();
        mFadePastEvents = false;
        resetStaticLayouts();
        invalidate();
    }

    /**
     * Drops the cached text layouts, so the next draw lays out texts with the current sizes.
     */
    public void resetStaticLayouts() {
        mLayouts = new StaticLayout[mEventListSize + 1];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        if (width > 0 && mWidthPrintLayout > 0 && mHeightPrintLayout > 0) {
            int height = Math.round((float) width / (float) mWidthPrintLayout * (float) mHeightPrintLayout);
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaintPageBG);
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaintOuterFrame);
    }
}
