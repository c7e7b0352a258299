/*
 * Draws an event's time as text on a coloured block and flips it to a check or error icon. setTime
 * renders the text into an offscreen bitmap, or picks an overdue icon when both texts are empty.
 * onDraw chooses what to draw from mError, mChecked and the flip value. The inner CabAnimator
 * drives "flipFraction" from 0 to 2 through setFlipFraction: from 0 to 1 the time collapses
 * horizontally, and above 1 the icon grows. setTime must run before the first draw, because the
 * time bitmap stays null until then.
 */
package com.welmerel.bizcal.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.util.Util;

public class TimeBox extends View {

    private Paint mCheckedBackgroundPaint;
    private String mAmPmText, mBigText, mSmallText;
    /**
     * mOverdueBitmapBlack is created only when the text-colour setting is 1 or 2.
     */
    private Bitmap mErrorBitmap, mOverdueBitmapWhite, mOverdueBitmapBlack, mCheckedBitmap, mTimeBitmap;
    private Paint mPaint, mBigTextPaint, mSmallTextPaint, mAmPmTextPaint;
    private Matrix mMatrix;
    private Rect mRect;
    private Paint mTimeBackgroundPaint;
    private float mBigTextHeight, mBigTextWidth, mSmallTextHeight, mSmallTextWidth;
    private int mTextMargin;
    private CabAnimator mAnimator;
    /**
     * mError is set by setError and cleared when a reverse animation ends.
     */
    private boolean mChecked, mError, mAdjustEventTextColor, mEventTextColorAlwaysBlack;
    private String mItemId;

    public TimeBox(Context context) {
        super(context);
        init(context);
    }

    public TimeBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimeBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The block narrows toward its centre as the flip runs: scaleX rises from 0 to 1 as the
     * fraction goes from 0 to 1, then falls back to 0 as it goes on to 2. On a 100 px canvas at
     * fraction 0.5 the margin is 100*0.5/2 = 25, so the block spans x = 25 to 75. When idle,
     * scaleX is 0 and the block fills the full width.
     */
    private void drawBackground(Canvas canvas, Paint backgroundPaint) {
        float flipFraction = mAnimator.getValue();
        float scaleX = 0;
        if (mAnimator.isStarted()) {
            if (flipFraction <= 1) {
                scaleX = flipFraction;
            } else {
                scaleX = (2f - flipFraction);
            }
        }

        float scaleMarginX = canvas.getWidth();
        scaleMarginX = scaleMarginX * scaleX;
        scaleMarginX = scaleMarginX / 2f;


        canvas.drawRect(scaleMarginX, 0, (canvas.getWidth() - scaleMarginX), canvas.getHeight(), backgroundPaint);
    }

    /**
     * The icon scale runs from 0 to 1 as the fraction goes from 1.0 to 1.9. The same formula
     * carries it on to about 1.056 at 1.95. It then eases back to exactly 1 at 2.0, because (1 -
     * 0.05 - 0.05) / 0.9 = 1. When idle the icon is drawn at full size.
     */
    private void drawCheck(Canvas canvas, Bitmap bitmap) {
        drawBackground(canvas, mCheckedBackgroundPaint);

        float flipFraction = mAnimator.getValue();
        float scale = 1;
        if (!mAnimator.isStarted()) {
            scale = 1;
        } else {
            // enter
            if (flipFraction < 1.9) {
                scale = (flipFraction - 1f) / 0.9f;
            }
            // stay
            else if (flipFraction < 1.95) {
                scale = (flipFraction - 1f) / 0.9f;
            }
            // exit
            else {
                scale = (1f - 0.05f - (flipFraction - 1.95f)) / 0.9f;
            }
        }

        // These lines centre the unscaled bitmap, with the integer division truncating to whole
        // pixels. They then shift it by half the size lost to scaling, so the scaled icon stays
        // centred.
        float clipX = (canvas.getWidth() - bitmap.getWidth()) / 2;
        float clipY = (canvas.getHeight() - bitmap.getHeight()) / 2;
        clipX = clipX + (bitmap.getWidth() * (1f - scale)) / 2f;
        clipY = clipY + (bitmap.getHeight() * (1f - scale)) / 2f;

        mMatrix.reset();
        mMatrix.postScale(scale, scale);

        canvas.save();
        canvas.translate(clipX, clipY);


        canvas.drawBitmap(bitmap, mMatrix, mPaint);
        canvas.restore();
    }

    /**
     * Only the width scales: 1 - fraction is 1 at rest and 0 at fraction 1. The vertical position
     * is unchanged.
     */
    private void drawTime(Canvas canvas) {
        drawBackground(canvas, mTimeBackgroundPaint);

        float flipFraction = mAnimator.getValue();
        float scaleX = (1f - flipFraction);
        float clipX = (canvas.getWidth() - mTimeBitmap.getWidth()) / 2;
        float clipY = (canvas.getHeight() - mTimeBitmap.getHeight()) / 2;
        clipX = clipX + (mTimeBitmap.getWidth() * (1f - scaleX)) / 2f;

        mMatrix.reset();
        mMatrix.postScale(scaleX, 1);
        canvas.save();
        canvas.translate(clipX, clipY);


        canvas.drawBitmap(mTimeBitmap, mMatrix, mPaint);
        canvas.restore();
    }

    /**
     * Lays out the text block. The big text sits on the bottom margin. The small text sits to its
     * right with its top one margin below the top. The AM/PM text shares the big text's baseline.
     * With a big width of 40, a small width of 20 and a margin of 4, the width is (40 + 20 + 4) +
     * 8 = 72. The height is the big text height + 1 + 8.
     */
    private void drawTimeBitmap() {
        int width = (int) (mBigTextWidth + mSmallTextWidth + mTextMargin) + (mTextMargin * 2);
        int height = (int) mBigTextHeight + 1 + (mTextMargin * 2);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        float xBigText = mTextMargin;
        float yBigText = height - mTextMargin;
        float xSmallText = mBigTextWidth + xBigText + mTextMargin;
        float ySmallText = mSmallTextHeight + mTextMargin;
        float xAPMText = xSmallText;
        float yAMPMText = yBigText;

        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(mBigText, xBigText, yBigText, mBigTextPaint);
        canvas.drawText(mSmallText, xSmallText, ySmallText, mSmallTextPaint);
        canvas.drawText(mAmPmText, xAPMText, yAMPMText, mAmPmTextPaint);
        canvas.setMatrix(mMatrix);

        mTimeBitmap = bitmap;
    }

    private void init(Context context) {
        final Resources res = getResources();
        final int smallTextSize = res.getDimensionPixelSize(R.dimen.timebox_time_small);
        final int bigTextSize = res.getDimensionPixelSize(R.dimen.timebox_time_big);
        final int amPmTextSize = res.getDimensionPixelSize(R.dimen.timebox_ampm_big);
        TypedValue typedValue = new TypedValue();

        // The text-colour setting is read once per view. Value 1 adapts the colour to the
        // background and value 2 forces black.
        mAdjustEventTextColor = Settings.Ui.getTextColor(context) == 1;
        mEventTextColorAlwaysBlack = Settings.Ui.getTextColor(context) == 2;

        mTextMargin = res.getDimensionPixelSize(R.dimen.timebox_text_margin);

        mRect = new Rect();

        mBigTextPaint = new Paint();
        mBigTextPaint.setAntiAlias(true);
        mBigTextPaint.setTextSize(bigTextSize);
        mBigTextPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

        mSmallTextPaint = new Paint();
        mSmallTextPaint.setAntiAlias(true);
        mSmallTextPaint.setTextSize(smallTextSize);
        mSmallTextPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

        mAmPmTextPaint = new Paint();
        mAmPmTextPaint.setAntiAlias(true);
        mAmPmTextPaint.setTextSize(amPmTextSize);
        mAmPmTextPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

        mTimeBackgroundPaint = new Paint();

        mCheckedBackgroundPaint = new Paint();
        // Resolving with resourceId requires accentColor to point at a colour resource.
        context.getTheme().resolveAttribute(R.attr.accentColor, typedValue, true);
        mCheckedBackgroundPaint.setColor(getResources().getColor(typedValue.resourceId));
        mCheckedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_check_white_36dp);
        mErrorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_error_white_36dp);
        mOverdueBitmapWhite = BitmapFactory.decodeResource(getResources(), R.drawable.ic_overdue_white_36dp);
        // The black overdue icon is built only when a setting could ask for it, which keeps the
        // selection in setTime valid.
        if (mAdjustEventTextColor || mEventTextColorAlwaysBlack) {
            mOverdueBitmapBlack = Util.colorizeDrawable(getResources().getDrawable(R.drawable.ic_overdue_white_36dp), Color.BLACK, 0, 0);
        }

        mMatrix = new Matrix();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        // The flip runs from 0 to 2 over 350 ms. Every value change repaints the whole view.
        mAnimator = new CabAnimator("flipFraction", 0f, 2f, 350L) {
            @Override
            public void invalidateArea() {
                invalidate();
            }
        };
    }

    public String getItemId() {
        return mItemId;
    }

    public boolean hasError() {
        return mError;
    }

    public boolean isChecked() {
        return mChecked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float flipFraction = mAnimator.getValue();
        if (mError) {
            if (flipFraction > 1 || !mAnimator.isStarted()) {
                drawCheck(canvas, mErrorBitmap);
            } else {
                drawTime(canvas);
            }
        } else if (mChecked) {
            if (flipFraction > 1 || !mAnimator.isStarted()) {
                drawCheck(canvas, mCheckedBitmap);
            } else {
                drawTime(canvas);
            }
        } else if (flipFraction > 1) {
            drawCheck(canvas, mCheckedBitmap);
        } else {
            drawTime(canvas);
        }
    }

    /**
     * Sets the state without animating. Resetting the value to 0 makes onDraw show the icon at
     * rest if checked, or the time if not.
     */
    public void setChecked(boolean checked) {
        mChecked = checked;
        mAnimator.stopAnimation();
        invalidate();
    }

    public void setError() {
        // Plays the forward flip to the error icon. The end listener later reverses it and clears
        // the error. Repaints come from the animator's value updates.
        mError = true;
        mAnimator.startAnimation(false);
    }

    /**
     * Called by the flip animator through the "flipFraction" property.
     */
    public void setFlipFraction(float value) {
        // Frames that repeat the current value cause no repaint.
        mAnimator.setValue(value);
    }

    public void setItemId(String value) {
        this.mItemId = value;
    }

    /**
     * The text is black when always-black is set, or when adjust is set and isWhite is false.
     * Since && binds tighter than ||, always-black wins regardless of isWhite. Otherwise the text
     * is white.
     */
    public void setTime(String bigText, String smallText, String ampmText, int color, boolean isWhite) {
        mBigText = bigText;
        mSmallText = smallText;
        mAmPmText = ampmText;

        mTimeBackgroundPaint.setColor(color);

        int textColor;
        if (!isWhite && mAdjustEventTextColor || mEventTextColorAlwaysBlack) {
            textColor = Color.BLACK;
        } else {
            textColor = Color.WHITE;
        }

        mBigTextPaint.setColor(textColor);
        mSmallTextPaint.setColor(textColor);
        mAmPmTextPaint.setColor(textColor);

        // This is the same rule as the text colour, so the overdue icon matches the text.
        final boolean overdueBitmapIsBlack = mEventTextColorAlwaysBlack || mAdjustEventTextColor && !isWhite;
        // If either text is non-empty, all three texts are measured, so none of them may be null.
        if (!TextUtils.isEmpty(mBigText) || !TextUtils.isEmpty(mSmallText)) {
            mBigTextPaint.getTextBounds(mBigText, 0, mBigText.length(), mRect);
            mBigTextHeight = mRect.height();
            mBigTextWidth = mRect.width();

            mSmallTextPaint.getTextBounds(mSmallText, 0, mSmallText.length(), mRect);
            mSmallTextHeight = mRect.height();
            mSmallTextWidth = mRect.width();

            mAmPmTextPaint.getTextBounds(mAmPmText, 0, mAmPmText.length(), mRect);
            drawTimeBitmap();
        } else {
            // The black icon exists exactly when overdueBitmapIsBlack can be true.
            mTimeBitmap = overdueBitmapIsBlack ? mOverdueBitmapBlack : mOverdueBitmapWhite;
        }
        invalidate();
    }

    /**
     * Checking plays forward from 0 to 2, so the time collapses and the check grows. Unchecking
     * plays in reverse from 2 to 0, and because that is a reversing run, its end also clears
     * mError.
     */
    public void toogleChecked() {
        mChecked = !mChecked;
        mAnimator.startAnimation(!mChecked); // flip back when unchecking
    }

    /**
     * Wraps an ObjectAnimator bound to a named float property of the enclosing view. It keeps the
     * last value it was given and repaints through invalidateArea whenever that value changes.
     */
    private abstract class CabAnimator {

        private float mValue;
        private final Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // ObjectAnimator.cancel also delivers onAnimationEnd, so cancelling in
                // startAnimation or stopAnimation runs this with the old mReversing. The end of a
                // reverse clears the error. The end of a forward run while an error is set
                // schedules a reverse after 1300 ms, which returns the view to the time.
                if (mReversing) {
                    mReversing = false;
                    mError = false;
                } else if (mError) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startAnimation(true);
                        }
                    }, 1300);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        };
        private ObjectAnimator mAnimator = null;
        private boolean mReversing = false;
        private final String mPropertyName;
        private final float mStartValue;
        private final float mEndValue;
        private final long mDuration;

        public CabAnimator(String propertyName, float startValue, float endValue, long duration) {
            this.mPropertyName = propertyName;
            this.mStartValue = startValue;
            this.mEndValue = endValue;
            this.mDuration = duration;
        }

        private ObjectAnimator createAnimator() {
            // ObjectAnimator sets the property by name, so "flipFraction" reaches setFlipFraction.
            // Renaming either one breaks the animation.
            ObjectAnimator animator = ObjectAnimator.ofFloat(TimeBox.this, this.mPropertyName, new float[]{this.mStartValue, this.mEndValue});
            animator.setDuration(this.mDuration);
            animator.setInterpolator(new LinearInterpolator());
            // The first listener repaints at the end so the final state is drawn. The shared state
            // listener runs after it.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    invalidateArea();
                }
            });
            animator.addListener(this.mAnimatorListener);
            return animator;
        }

        public float getValue() {
            return this.mValue;
        }

        public abstract void invalidateArea();

        /**
         * A null or finished animator counts as idle, which the drawing code treats as the rest
         * pose.
         */
        public boolean isStarted() {
            return this.mAnimator != null && this.mAnimator.isStarted();
        }

        public void setValue(float value) {
            if (this.mValue != value) {
                this.mValue = value;
                invalidateArea();
            }
        }

        /**
         * Any running flip is cancelled before a new animator is created. reverse() plays from the
         * end value back to the start value, here from 2 to 0.
         */
        public void startAnimation(final boolean reverse) {
            if (this.mAnimator != null) {
                this.mAnimator.cancel();
            }
            this.mAnimator = createAnimator();
            this.mReversing = reverse;
            if (reverse) {
                this.mAnimator.reverse();
            } else {
                this.mAnimator.start();
            }
        }

        /**
         * Drops the animator and returns the value to 0, the rest pose. setValue repaints only if
         * the value was not already 0.
         */
        public void stopAnimation() {
            if (this.mAnimator != null) {
                this.mAnimator.cancel();
                this.mAnimator = null;
            }
            this.mReversing = false;
            setValue(0f);
        }
    }
}
