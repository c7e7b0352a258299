/*
 * Draws a small sample calendar with a border, gridlines, four coloured event bars, and a time
 * label and wrapped title in each column. Callers set the colour style, pass colours to
 * initCalendarColors, then call initView, which copies those colours into the paints. onDraw then
 * paints border, lines, bars and text in that order, so each layer covers the one before. Every
 * draw method recomputes the column geometry from the current width with a fixed 40 pixel margin,
 * and the layers line up because they share that formula.
 */
package com.welmerel.bizcal.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.util.SharedColorUtil;
import com.welmerel.bizcal.util.Util;

public class CalendarColorsView extends View
{
    private Resources mRes;
    private Context mContext;
    /**
     * When true, initCalendarColors keeps the given colours as they are; when false, each one
     * passes through SharedColorUtil.getDarkerCalendarColor. It must therefore be set before
     * initCalendarColors.
     */
    private boolean mModernColors;
    /**
     * The four bar colours, filled left to right by initCalendarColors and read only by initView.
     */
    private int mCalendarColorOne;
    private int mCalendarColorTwo;
    private int mCalendarColorThree;
    private int mCalendarColorFour;

    private Paint mLinesPaint;
    private Paint mBarPaintOne;
    private Paint mBarPaintTwo;
    private Paint mBarPaintThree;
    private Paint mBarPaintFour;

    private TextPaint mEventTextPaint;


    public CalendarColorsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.mRes = getResources();

        this.mContext = context;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        drawBounds(canvas);

        drawLines(canvas);

        drawBars(canvas);

        drawEventTitles(canvas);
    }

    public void setCalendarColorStyle(boolean useModernStyle)
    {
        this.mModernColors = useModernStyle;
    }

    /**
     * Array entries fill the first slots in order, and each remaining slot takes, in turn, the
     * default calendar colour, the default task list colour and brand red. For example, two
     * colours fill bars one and two, bar three gets the default calendar colour and bar four the
     * default task list colour. Entries past the fourth are ignored. An empty array reaches the
     * default branch and throws ArrayIndexOutOfBoundsException at index 0.
     */
    public void initCalendarColors(int[] calendarColors)
    {
        switch(calendarColors.length)
        {
            case 1:
                mCalendarColorOne = mModernColors ? calendarColors[0] : SharedColorUtil.getDarkerCalendarColor(calendarColors[0]);
                mCalendarColorTwo = mModernColors ? mRes.getColor(R.color.default_calendar_color) : SharedColorUtil.getDarkerCalendarColor(mRes.getColor(R.color.default_calendar_color));
                mCalendarColorThree = mModernColors ? mRes.getColor(R.color.default_tasklist_color) : SharedColorUtil.getDarkerCalendarColor(mRes.getColor(R.color.default_tasklist_color));
                mCalendarColorFour = mModernColors ? mRes.getColor(R.color.brand_red) : SharedColorUtil.getDarkerCalendarColor(mRes.getColor(R.color.brand_red));
                break;
            case 2:
                mCalendarColorOne = mModernColors ? calendarColors[0] : SharedColorUtil.getDarkerCalendarColor(calendarColors[0]);
                mCalendarColorTwo = mModernColors ? calendarColors[1] : SharedColorUtil.getDarkerCalendarColor(calendarColors[1]);
                mCalendarColorThree = mModernColors ? mRes.getColor(R.color.default_calendar_color) : SharedColorUtil.getDarkerCalendarColor(mRes.getColor(R.color.default_calendar_color));
                mCalendarColorFour = mModernColors ? mRes.getColor(R.color.default_tasklist_color) : SharedColorUtil.getDarkerCalendarColor(mRes.getColor(R.color.default_tasklist_color));
                break;
            case 3:
                mCalendarColorOne = mModernColors ? calendarColors[0] : SharedColorUtil.getDarkerCalendarColor(calendarColors[0]);
                mCalendarColorTwo = mModernColors ? calendarColors[1] : SharedColorUtil.getDarkerCalendarColor(calendarColors[1]);
                mCalendarColorThree = mModernColors ? calendarColors[2] : SharedColorUtil.getDarkerCalendarColor(calendarColors[2]);
                mCalendarColorFour = mModernColors ? mRes.getColor(R.color.default_calendar_color) : SharedColorUtil.getDarkerCalendarColor(mRes.getColor(R.color.default_calendar_color));
                break;
            default:
                mCalendarColorOne = mModernColors ? calendarColors[0] : SharedColorUtil.getDarkerCalendarColor(calendarColors[0]);
                mCalendarColorTwo = mModernColors ? calendarColors[1] : SharedColorUtil.getDarkerCalendarColor(calendarColors[1]);
                mCalendarColorThree = mModernColors ? calendarColors[2] : SharedColorUtil.getDarkerCalendarColor(calendarColors[2]);
                mCalendarColorFour = mModernColors ? calendarColors[3] : SharedColorUtil.getDarkerCalendarColor(calendarColors[3]);
                break;
        }
    }

    /**
     * Builds the paints from the current colour fields, so it must run after initCalendarColors
     * and before the first onDraw, which uses these paints. Colours set later take effect only
     * after this runs again.
     */
    public void initView()
    {
        mLinesPaint = new Paint();
        mLinesPaint.setAntiAlias(true);

        // Resolving the theme attribute with references followed yields the resource id of the
        // divider colour, which getColor then loads.
        TypedValue typedValue = new TypedValue();
        boolean resolved = true;
        mContext.getTheme().resolveAttribute(R.attr.divider_thick, typedValue, resolved);

        int dividerColor = getResources().getColor(typedValue.resourceId);
        mLinesPaint.setColor(dividerColor);


        mBarPaintOne = new Paint();
        mBarPaintOne.setAntiAlias(true);
        mBarPaintOne.setColor(mCalendarColorOne);
        mBarPaintOne.setStyle(Paint.Style.FILL_AND_STROKE);

        mBarPaintTwo = new Paint();
        mBarPaintTwo.setAntiAlias(true);
        mBarPaintTwo.setColor(mCalendarColorTwo);
        mBarPaintTwo.setStyle(Paint.Style.FILL_AND_STROKE);

        mBarPaintThree = new Paint();
        mBarPaintThree.setAntiAlias(true);
        mBarPaintThree.setColor(mCalendarColorThree);
        mBarPaintThree.setStyle(Paint.Style.FILL_AND_STROKE);

        mBarPaintFour = new Paint();
        mBarPaintFour.setAntiAlias(true);
        mBarPaintFour.setColor(mCalendarColorFour);
        mBarPaintFour.setStyle(Paint.Style.FILL_AND_STROKE);


        mEventTextPaint = new TextPaint();
        mEventTextPaint.setAntiAlias(true);
        mEventTextPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        mEventTextPaint.setColor(mRes.getColor(R.color.white));
        mEventTextPaint.setTextSize(mRes.getDimension(R.dimen.onboarding_calendar_colors_fake_event_text_size));
    }

    /**
     * The lines sit on the outermost pixel rows and columns, at 0 and at width-1 or height-1, so
     * the whole border stays inside the view.
     */
    private void drawBounds(Canvas canvas)
    {
        int height = getHeight();
        int width = getWidth();

        // - Top
        canvas.drawLine(1, 0, width, 0, mLinesPaint);
        // - Left
        canvas.drawLine(0, 0, 0, height, mLinesPaint);
        // - Bottom
        canvas.drawLine(0, height-1, width, height-1, mLinesPaint);
        // - Right
        canvas.drawLine(width-1, 0, width-1, height, mLinesPaint);
    }

    private void drawLines(Canvas canvas)
    {
        int width = getWidth();
        int height = getHeight();
        // A fixed margin in pixels, not scaled by density; drawBars, drawEventTitles and drawText
        // use the same 40.
        int offset = 40;
        // Uses integer division. A 480 pixel wide view gives (480-80)/4 = 100, placing the
        // vertical lines at 40, 140, 240, 340 and 440.
        int columnWidth = (getWidth()-offset*2)/4;

        // - Top & Bottom lines
        canvas.drawLine(1, offset, width, offset, mLinesPaint);
        canvas.drawLine(1, height-offset, width, height-offset, mLinesPaint);

        // - Vertical lines
        canvas.drawLine(offset, 1, offset, height, mLinesPaint);
        canvas.drawLine(offset+columnWidth, 1, offset+columnWidth, height, mLinesPaint);
        canvas.drawLine(width/2.0f, 1, width/2.0f, height, mLinesPaint);
        canvas.drawLine(offset+columnWidth*3, 1, offset+columnWidth*3, height, mLinesPaint);
        canvas.drawLine(width-offset, 1, width-offset, height, mLinesPaint);
    }

    /**
     * Fills the four columns, with the extra 1 or 2 pixels on left edges leaving the vertical
     * lines visible. Bars one and three stop at the bottom gridline. Bar two stops at height/1.75,
     * which is 200 for a 350 pixel tall view, so it is shorter than its neighbours. Bar four runs
     * to the bottom edge.
     */
    private void drawBars(Canvas canvas)
    {
        int offset = 40;
        int columnWidth = (getWidth()-offset*2)/4;
        int height = getHeight();

        Rect rect = new Rect();
        rect.set(offset, offset, offset+columnWidth, height-offset);
        canvas.drawRect(rect, mBarPaintOne);
        rect.set(offset+1+columnWidth, offset, offset+1+columnWidth*2, (int) (height/1.75));
        canvas.drawRect(rect, mBarPaintTwo);
        rect.set(offset+2+columnWidth*2, offset, offset+columnWidth*3, height-offset);
        canvas.drawRect(rect, mBarPaintThree);
        rect.set(offset+1+columnWidth*3, offset, getWidth()-offset, height);
        canvas.drawRect(rect, mBarPaintFour);
    }

    private void drawEventTitles(Canvas canvas)
    {
        int offset = 40;
        int columnWidth = (getWidth()-offset*2)/4;

        int eventTitlesTextSize = (int) mRes.getDimension(R.dimen.onboarding_calendar_colors_fake_event_text_size);
        int eventTitlesPadding = (int) mRes.getDimension(R.dimen.onboarding_calendar_colors_fake_event_text_padding);

        boolean isRtlLayout = Util.isRightToLeft(mContext);
        // Right-to-left layouts build the time from Util.getLanguageSpecificDigit values for 12, 0
        // and 0 joined by a colon, instead of using the string resource.
        String eventTime = isRtlLayout ? Util.getLanguageSpecificDigit(12) + ":" + Util.getLanguageSpecificDigit(0) + Util.getLanguageSpecificDigit(0) : mRes.getString(R.string.onboarding_calendar_colors_fake_event_time);

        // In right-to-left layouts each label is right-aligned at its column's right edge minus
        // padding. In both branches the baseline is offset+padding+textSize from the top.
        if(isRtlLayout)
        {
            mEventTextPaint.setTextAlign(Paint.Align.RIGHT);

            canvas.drawText(eventTime, offset+columnWidth-eventTitlesPadding, offset+eventTitlesPadding+eventTitlesTextSize, mEventTextPaint);
            canvas.drawText(eventTime, offset+columnWidth*2-eventTitlesPadding, offset+eventTitlesPadding+eventTitlesTextSize, mEventTextPaint);
            canvas.drawText(eventTime, offset+columnWidth*3-eventTitlesPadding, offset+eventTitlesPadding+eventTitlesTextSize, mEventTextPaint);
            canvas.drawText(eventTime, offset+columnWidth*4-eventTitlesPadding, offset+eventTitlesPadding+eventTitlesTextSize, mEventTextPaint);

            // The paint is a field reused by the titles below and by later frames, so alignment
            // returns to LEFT, which the left-to-right branch relies on.
            mEventTextPaint.setTextAlign(Paint.Align.LEFT);
        }
        else
        {
            canvas.drawText(eventTime, offset+eventTitlesPadding, offset+eventTitlesPadding+eventTitlesTextSize, mEventTextPaint);
            canvas.drawText(eventTime, offset+eventTitlesPadding+columnWidth, offset+eventTitlesPadding+eventTitlesTextSize, mEventTextPaint);
            canvas.drawText(eventTime, offset+eventTitlesPadding+columnWidth*2, offset+eventTitlesPadding+eventTitlesTextSize, mEventTextPaint);
            canvas.drawText(eventTime, offset+eventTitlesPadding+columnWidth*3, offset+eventTitlesPadding+eventTitlesTextSize, mEventTextPaint);
        }

        // Draw event titles
        String eventOne = mRes.getString(R.string.onboarding_calendar_colors_fake_event_one);
        drawText(canvas, eventOne, eventTitlesPadding, eventTitlesTextSize, columnWidth, 0);

        String eventTwo = mRes.getString(R.string.onboarding_calendar_colors_fake_event_two);
        drawText(canvas, eventTwo, eventTitlesPadding, eventTitlesTextSize, columnWidth, 1);

        String eventThree = mRes.getString(R.string.onboarding_calendar_colors_fake_event_three);
        drawText(canvas, eventThree, eventTitlesPadding, eventTitlesTextSize, columnWidth, 2);

        String eventFour = mRes.getString(R.string.onboarding_calendar_colors_fake_event_four);
        drawText(canvas, eventFour, eventTitlesPadding, eventTitlesTextSize, columnWidth, 3);
    }

    private void drawText(Canvas canvas, String text, int padding, int textSize, int width, int column)
    {
        if(canvas == null || text == null) return;

        int offset = 40;

        int calculatedWidth = width-padding*2;

        StaticLayout staticLayout = null;
        try
        {
            staticLayout = new StaticLayout(text, 0, text.length(), mEventTextPaint, calculatedWidth, Layout.Alignment.ALIGN_NORMAL,
                    1.0f, -3.0f, true, null, calculatedWidth);
        }
        catch(IllegalArgumentException e)
        {

        }

        // If construction threw IllegalArgumentException, for example because a narrow view made
        // calculatedWidth negative, the title is skipped and onDraw carries on.
        if(staticLayout != null)
        {
            canvas.save();

            // Moves the origin to the column's left edge plus padding, and down by the margin, two
            // paddings and one text size, which puts the title just below the time label.
            canvas.translate(offset+padding+column*width, offset+padding*2+textSize);
            Rect rect = new Rect();
            rect.left = 0;
            rect.right = calculatedWidth;
            rect.top = 0;
            // The clip is calculatedWidth wide and offset+2*padding+3*textSize tall from the
            // translated origin, so title lines beyond it are cut off.
            rect.bottom = offset+padding*2+textSize*3;
            canvas.clipRect(rect);
            staticLayout.draw(canvas);

            canvas.restore();
        }
    }
}
