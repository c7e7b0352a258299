/*
 * Draws the superclass content first. It then lays a translucent black strip over the bottom,
 * sized to the lines that are present, and draws each line centred and ellipsized on it.
 * setContactInfo and setFadeOutBadge only store state and invalidate. onDraw works out the whole
 * layout from the current size and font metrics. Fading gives the image and the text one alpha and
 * the strip half of it.
 */
package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * A contact badge for the birthday row of the day/week view: the contact photo with the name
 * and a second line (the age) on a dark strip at its bottom. A badge for a past day can be faded.
 */
public class ContactBadge extends ExtendedQuickContactBadge {

    private static final int FADED_ALPHA = 90;

    private String mName;
    private CharSequence mInfo;
    private boolean mFadeOut;

    private TextPaint mTextPaint;
    private Paint mStripPaint;
    private float mTextPadding;

    public ContactBadge(Context context) {
        super(context);
        init();
    }

    public ContactBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContactBadge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        // scaledDensity makes the 10 sp text follow the user's font size setting. The padding uses
        // plain density.
        mTextPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        mStripPaint = new Paint();
        mStripPaint.setColor(Color.BLACK);
        mStripPaint.setAlpha(125);
        mTextPadding = 2 * density;
    }

    /**
     * Sets the name and the line below it (e.g. the age); either may be null.
     */
    public void setContactInfo(String name, CharSequence info) {
        mName = name;
        mInfo = info;
        invalidate();
    }

    public void setFadeOutBadge(boolean fadeOut) {
        // An unchanged state does no work.
        if (mFadeOut != fadeOut) {
            mFadeOut = fadeOut;
            setImageAlpha(fadeOut ? FADED_ALPHA : 255);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean hasName = !TextUtils.isEmpty(mName);
        boolean hasInfo = !TextUtils.isEmpty(mInfo);
        if (!hasName && !hasInfo) {
            return;
        }
        // The strip grows by one line height for each non-empty line. With both lines, a spacing
        // of 13 px and a padding of 4 px, it is 2×13+8 = 34 px tall.
        int lines = (hasName ? 1 : 0) + (hasInfo ? 1 : 0);
        float lineHeight = mTextPaint.getFontSpacing();
        float stripHeight = lines * lineHeight + 2 * mTextPadding;
        int width = getWidth();
        int height = getHeight();
        int alpha = mFadeOut ? FADED_ALPHA : 255;

        // 127 normally and 45 when faded.
        mStripPaint.setAlpha(alpha / 2);
        canvas.drawRect(0, height - stripHeight, width, height, mStripPaint);

        mTextPaint.setAlpha(alpha);
        float available = width - 2 * mTextPadding;
        // ascent is negative, so subtracting it moves the baseline down. The first line's top then
        // sits one padding below the strip top.
        float baseline = height - stripHeight + mTextPadding - mTextPaint.ascent();
        if (hasName) {
            drawCentered(canvas, mName, available, baseline);
            baseline += lineHeight;
        }
        if (hasInfo) {
            drawCentered(canvas, mInfo, available, baseline);
        }
    }

    private void drawCentered(Canvas canvas, CharSequence text, float available, float baseline) {
        // The width is kept from going negative when the view is narrower than both paddings
        // together.
        CharSequence shown = TextUtils.ellipsize(text, mTextPaint, Math.max(available, 0), TextUtils.TruncateAt.END);
        String s = shown.toString();
        // Centred on the full view width, so the side paddings stay equal.
        float x = (getWidth() - mTextPaint.measureText(s)) / 2f;
        canvas.drawText(s, x, baseline, mTextPaint);
    }
}
