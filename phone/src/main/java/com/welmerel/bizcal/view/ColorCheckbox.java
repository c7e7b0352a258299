/*
 * Renders a checkbox square into a reused bitmap and shows it as the start compound drawable of a
 * text view. Each change to checked, filled, colour or size calls drawBitmap. drawBitmap sizes the
 * bitmap from the measured height, paints the square and checkmark, and reinstalls the drawable.
 */
package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;

public class ColorCheckbox extends AppCompatTextView
{
    private boolean mChecked;
    private int mColor;
    private int mCheckboxSize;
    private Bitmap mBitmap;
    private BitmapDrawable mBitmapDrawable;
    private Canvas mCanvas;
    private Paint mPaint;
    private Drawable mCheckDrawable;

    private boolean mFilled;
    private float mBorderWidth;
    private float mRoundCorners;

    public ColorCheckbox(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context);
    }

    private void init(Context context)
    {
        mCanvas = new Canvas();
        mPaint = new Paint();
        mCheckDrawable = AppCompatResources.getDrawable(context, R.drawable.checkmark_angular_white);
        // Two density-independent pixels, converted to pixels for the outline stroke.
        mBorderWidth = 2 * getResources().getDisplayMetrics().density;
        mRoundCorners = Settings.Ui.getRoundCorners(context) ? context.getResources().getDimension(R.dimen.color_checkbox_round_corners) : 0;

        drawBitmap();
    }

    public void setChecked(boolean checked)
    {
        if(mChecked != checked)
        {
            mChecked = checked;

            drawBitmap();
        }
    }

    public void setFilled(boolean filled)
    {
        if(mFilled != filled)
        {
            mFilled = filled;

            drawBitmap();
        }
    }

    public boolean isChecked()
    {
        return mChecked;
    }

    /**
     * Overridden without calling super, so the colour goes to the checkbox square and not to the
     * view's background.
     */
    @Override
    public void setBackgroundColor(int color)
    {
        mColor = color;

        drawBitmap();
    }

    /**
     * Does not redraw; the new size is used at the next state or size change.
     */
    public void setCheckboxSize(int size)
    {
        mCheckboxSize = size;
    }

    private void drawBitmap()
    {
        int totalHeight = getMeasuredHeight();
        // Before the first layout the measured height is 0, so the manage_calendar_checkbox
        // dimension is used instead.
        if(totalHeight == 0) totalHeight = getResources().getDimensionPixelSize(R.dimen.manage_calendar_checkbox);

        int start;
        int end;
        int totalWidth;

        // With no size set, the square fills the height between top and bottom padding. Otherwise
        // it is centred: a height of 48 and a size of 20 give start 14 and end 34.
        if(mCheckboxSize == 0)
        {
            start = getPaddingTop();
            end = totalHeight-getPaddingBottom();
            totalWidth = end - start;
        }
        else
        {
            start = (totalHeight - mCheckboxSize)/2;
            end = totalHeight - start;
            totalWidth = mCheckboxSize;
        }

        // A bitmap of matching size is cleared and reused rather than reallocated.
        if(mBitmap == null || mBitmap.getHeight() != totalHeight || mBitmap.getWidth() != totalWidth)
        {
            mBitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
            mBitmapDrawable = new BitmapDrawable(getResources(), mBitmap);
        }
        else
        {
            mBitmap.eraseColor(0);
        }

        mCanvas.setBitmap(mBitmap);
        mPaint.setColor(mColor);

        if(mChecked || mFilled)
        {
            mPaint.setStrokeWidth(0);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mCanvas.drawRoundRect(0, start, totalWidth, end, mRoundCorners, mRoundCorners, mPaint);
        }
        else
        {
            // The stroke straddles its path, so insetting by half the border width keeps the whole
            // outline inside the bitmap.
            mPaint.setStrokeWidth(mBorderWidth);
            mPaint.setStyle(Paint.Style.STROKE);
            mCanvas.drawRoundRect(0 + mBorderWidth/2, start + mBorderWidth/2, totalWidth-mBorderWidth/2, end-mBorderWidth/2, mRoundCorners, mRoundCorners, mPaint);
        }

        if(mChecked)
        {
            mCheckDrawable.setBounds(0, start, totalWidth, end);
            mCheckDrawable.draw(mCanvas);
        }

        mBitmapDrawable.setBounds(0, 0, totalWidth, totalHeight);
        setCompoundDrawablesRelative(mBitmapDrawable, null, null, null);
        invalidate();
    }

    /**
     * Redraws because the measured height, and with it the bitmap size, may have changed.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        drawBitmap();
    }
}
