/*
 * Image view that draws its drawable, optionally faded, and lays a dark translucent strip along
 * its bottom with a contact name on it. setContactInfo supplies the name and a status code. Status
 * -1 draws the name alone, and any other status draws a colored dot before the name.
 * setFadeOutBadge lowers alpha for the drawable, and for statuses other than -1 also for the dot
 * and the name. It does not call invalidate, so a fade change shows only on the next redraw.
 */
package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatImageView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.util.Util;

public class PseudoContactBadge extends AppCompatImageView {

    private String mContactName;
    /**
     * -1 means name without a dot; 1, 2 and 4 give green, red and yellow dots, and any other value
     * gives white.
     */
    private int mStatus;

    /**
     * Reused for text measurement in onDraw, so drawing allocates no new Rect.
     */
    private Rect mRect;
    private Paint mNamePaint;
    private Paint mHighlightPaint;
    private Paint mPaintCircle;

    private float mTextMarginTopBottom;
    private float mTextMarginLeftRight;

    /**
     * Read once in init; it sets text alignment and the edge from which the dot and text are
     * placed.
     */
    private boolean mRightToLeftLayout;

    private boolean mFadeOutBadge = false;
    private boolean mFadeOutStrong = false;

    public PseudoContactBadge(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mRect = new Rect();
        mRightToLeftLayout = Util.isRightToLeft(context);
        // Name label
        mNamePaint = new Paint();
        mNamePaint.setAntiAlias(true);
        mNamePaint.setColor(Color.WHITE);
        mNamePaint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        mNamePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.week_birthday_contact_text_size));
        // Right alignment makes the x given to drawText the text's right edge, which is why onDraw
        // measures RTL positions from the right side.
        if (mRightToLeftLayout) {
            mNamePaint.setTextAlign(Paint.Align.RIGHT);
        }

        mHighlightPaint= new Paint();
        mHighlightPaint.setColor(Color.BLACK);
        // Alpha 125 of 255 makes the strip roughly half-transparent black.
        mHighlightPaint.setAlpha(125);

        mPaintCircle = new Paint();
        mPaintCircle.setStyle(Paint.Style.FILL);

        mTextMarginTopBottom = getResources().getDimensionPixelSize(R.dimen.week_birthday_contact_text_margin_top_bottom_small);
        mTextMarginLeftRight = getResources().getDimensionPixelSize(R.dimen.week_birthday_contact_text_margin_left_right);
    }

    public void setContactInfo(String contactName, int status) {
        mContactName = contactName;
        mStatus = status;

        invalidate();
    }

    /**
     * Only stores the flags; onDraw reads them on its next pass.
     */
    public void setFadeOutBadge(boolean fadeOut, boolean strongFade) {
        mFadeOutBadge = fadeOut;
        mFadeOutStrong = strongFade;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        Matrix drawableMatrix = getImageMatrix();
        // Drawables without a positive intrinsic width and height are not drawn at all.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            if (drawableMatrix != null || getPaddingTop()!=0 || getPaddingLeft()!=0) {
                // Restoring to this count undoes the clip, translation and matrix together.
                int saveCount = canvas.getSaveCount();
                canvas.save();

                if (getCropToPadding()) {
                    final int scrollX = getScrollX();
                    final int scrollY = getScrollY();

                    canvas.clipRect(scrollX + getPaddingLeft(), scrollY + getPaddingTop(),
                            scrollX + getRight() - getLeft() - getPaddingRight(),
                            scrollY + getBottom() - getTop() - getPaddingBottom());
                }

                canvas.translate(getPaddingLeft(), getPaddingTop());
                if (drawableMatrix != null) {
                    canvas.concat(drawableMatrix);
                }

                // Fade alpha is set only in this branch; in the else branch the drawable keeps
                // whatever alpha it last had.
                if (mFadeOutBadge) {
                    drawable.setAlpha(mFadeOutStrong ? 20 : 90);
                } else {
                    drawable.setAlpha(255);
                }

                drawable.draw(canvas);
                canvas.restoreToCount(saveCount);
            } else {
                drawable.draw(canvas);
            }
        }

        if (mContactName != null) {
            // Reset each pass because a faded earlier draw may have left the name paint at alpha
            // 20 or 90.
            mNamePaint.setAlpha(255);
            float textHeight = mNamePaint.getFontSpacing();
            // Strip height is font spacing plus two margins; for example, spacing 20 and margin 4
            // give a 28 px strip.
            canvas.drawRect(0, getHeight() - (textHeight + 2 * mTextMarginTopBottom), getWidth(), getHeight(), mHighlightPaint);
            mNamePaint.getTextBounds(mContactName, 0, mContactName.length(), mRect);
            // Centers the text bounds in the strip. For example, with a view height of 100, a
            // strip of 28 and a bounds height of 14, the baseline is at 100 - 7 = 93.
            float textY = getHeight() - ((textHeight + 2 * mTextMarginTopBottom - mRect.height()) / 2);

            switch (mStatus) {

                case -1:
                    // The name is drawn here with no dot and no fade, offset from the padding by
                    // the side margin.
                    float textX = mRightToLeftLayout ?  getWidth() - getPaddingRight() - mTextMarginLeftRight : getPaddingLeft() + mTextMarginLeftRight;
                    canvas.drawText(mContactName, textX, textY, mNamePaint);
                    break;
                case 1:
                    mPaintCircle.setColor(Color.GREEN);
                    break;
                case 2:
                    mPaintCircle.setColor(Color.RED);
                    break;
                case 4:
                    mPaintCircle.setColor(Color.YELLOW);
                    break;
                default:
                    mPaintCircle.setColor(Color.WHITE);
                    break;
            }

            // The color chosen above applies to the dot only when the status is not -1.
            if (mStatus != -1) {
                if (mFadeOutBadge) {
                    mPaintCircle.setAlpha(mFadeOutStrong ? 20 : 90);
                    mNamePaint.setAlpha(mFadeOutStrong ? 20 : 90);
                }

                int diameter = Math.round(getResources().getDimension(R.dimen.invite_status_circle_size));
                int margin = Math.round(getResources().getDimension(R.dimen.invite_status_circle_padding));
                // The dot sits one margin from the edge and is centered vertically in the strip.
                float circleCX = mRightToLeftLayout ? getWidth() - margin - diameter / 2f : margin + diameter / 2f;
                canvas.drawCircle(circleCX, getHeight() - ((textHeight + 2 * mTextMarginTopBottom) / 2), diameter / 2f, mPaintCircle);
                // Text starts past the dot plus a margin on each side. With margin 4 and diameter
                // 10, the LTR x is padding + 18.
                float textX = mRightToLeftLayout ? getWidth() - getPaddingRight() - 2 * margin - diameter :  getPaddingLeft() + 2 * margin + (float)diameter;
                canvas.drawText(mContactName, textX, textY, mNamePaint);
            }
        }
    }
}
