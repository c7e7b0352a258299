/*
 * Draws the colored box beside an agenda or task item and flips it between a content side and a
 * check or error side. The content side shows rendered time text, an emoticon, a cake icon or an
 * overdue icon. Callers size the box with setColorBoxLayoutAndSize, fill it with setTime, then
 * change state with toggleChecked, setChecked or setError. One CabAnimator drives a 0-to-2
 * "flipFraction" value through ObjectAnimator and setFlipFraction. onDraw, drawBackground,
 * drawTime and drawCheck derive their widths, scales and which side to show from that value.
 * Settings are read once in init and fix the text color rules, past-item fading, emoticon
 * backgrounds and corner rounding for the view's lifetime.
 */
package com.welmerel.bizcal.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.util.EmoticonsUtil;
import com.welmerel.bizcal.util.SharedColorUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;

/**
 * getLayoutParams is cast to LinearLayout.LayoutParams both here and in the animator, so the view
 * must sit directly inside a LinearLayout.
 */
public class ColoredBox extends View {

    private Resources mResources;
    private Context mContext;
    private String mBigText;
    private String mSmallText;
    private String mAmPmText;
    /**
     * Bitmap currently painted on the content side: time text, an emoticon, or a cached cake or
     * overdue icon. drawTime draws nothing while it is null.
     */
    private Bitmap mTimeBitmap;
    /**
     * Last emoticon bitmap built. drawTime compares mTimeBitmap with it to decide which background
     * paint applies.
     */
    private Bitmap mEmoticonBitmap;
    private Bitmap mBitmapCakeWhite;
    private Bitmap mBitmapCakeBlack;
    private Bitmap mOverdueBitmapWhite;
    private Bitmap mOverdueBitmapBlack;
    private Bitmap mCheckedBitmap;
    private Bitmap mErrorBitmap;
    private Paint mTimeBackgroundPaint;
    private Paint mCheckedBackgroundPaint;
    private Paint mEmoticonBackgroundPaint;
    private Paint mPaint;
    private Paint mBigTextPaint;
    private Paint mSmallTextPaint;
    private Paint mAmPmTextPaint;
    private Paint mLetterTextPaint;
    private float mBigTextHeight;
    private float mSmallTextHeight;
    private float mBigTextWidth;
    private float mSmallTextWidth;
    private int mTextMargin;
    private Rect mRect;
    private CabAnimator mAnimator;
    private Matrix mMatrix;
    private float mRoundCorners;

    /**
     * Layout code: 0 gives a zero-width box, 1 a bar a quarter as wide as it is high (a fifth for
     * size code 3), and any other value a square. It stays -1 until setColorBoxLayoutAndSize runs.
     */
    private int mColorBoxLayout = -1;
    private int mColorBoxSize;
    private int mColorBoxMaxWidth = -1;
    /**
     * Pixel sizes, -1 until set. drawBackground falls back to the canvas size while they are
     * negative.
     */
    private int mColorBoxWidth = -1;
    private int mColorBoxHeight = -1;
    private int mColorBoxDefaultSize;
    private int mColorBoxMargin;

    private String mItemId;

    private boolean mAdjustEventTextColor;
    private boolean mEventTextColorAlwaysBlack;
    private boolean mDrawEmoticon;
    private boolean mDrawCalendarColorBehindEmoticon;
    private boolean mDrawCalendarColorBehindTaskEmoticon;
    private boolean mDrawEmoticonInTask;
    private boolean mFadePastEvents;
    private int mFadePastEventsAlpha;
    private int mFadePastEventsTextColorLightTheme;

    /**
     * onDraw picks the content side, the check icon or the error icon from these flags together
     * with the animator value.
     */
    private boolean mChecked;
    private boolean mError;
    private boolean mIsBirthday;

    private boolean mUsedForTasks = false;

    public ColoredBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mResources = getResources();
        // Reference height for scaling in layout 2: a box of exactly this height keeps the base
        // text sizes.
        mColorBoxDefaultSize = (int) mContext.getResources().getDimension(R.dimen.agenda_item_colored_box_verylarge);

        TypedValue typedValue = new TypedValue();

        // Text color setting: 1 picks black or white per item from setTime's whiteText flag, 2
        // forces black, and any other value keeps white.
        mAdjustEventTextColor = Settings.Ui.getTextColor(mContext) == 1;
        mEventTextColorAlwaysBlack = Settings.Ui.getTextColor(mContext) == 2;
        mTextMargin = mResources.getDimensionPixelSize(R.dimen.agenda_item_colored_box_margin);
        mRect = new Rect();

        mBigTextPaint = new Paint();
        mBigTextPaint.setAntiAlias(true);
        mBigTextPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

        mSmallTextPaint = new Paint();
        mSmallTextPaint.setAntiAlias(true);
        mSmallTextPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

        mAmPmTextPaint = new Paint();
        mAmPmTextPaint.setAntiAlias(true);
        mAmPmTextPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

        mLetterTextPaint = new Paint();
        mLetterTextPaint.setAntiAlias(true);

        mColorBoxMargin = (int) mContext.getResources().getDimension(R.dimen.spacing_major);
        // Called before any box layout is known, so the base sizes apply until
        // setColorBoxLayoutAndSize rescales them.
        setTextSizes();

        mTimeBackgroundPaint = new Paint();
        mCheckedBackgroundPaint = new Paint();

        // The check background also decides, in onDraw, whether the check and error icons are
        // drawn black or white.
        mContext.getTheme().resolveAttribute(R.attr.agenda_item_timebox_checked, typedValue, true);
        mCheckedBackgroundPaint.setColor(ContextCompat.getColor(mContext, typedValue.resourceId));

        mMatrix = new Matrix();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        // Animates the "flipFraction" property (setFlipFraction) from 0 to 2
        mAnimator = new CabAnimator("flipFraction", 0.0f, 2.0f, 350) {
            // Every animation step redraws the whole view.
            @Override
            public void invalidateArea() {
                invalidate();
            }
        };

        mDrawEmoticon = Settings.UiEmoticons.getEmoticonsAgenda(mContext);
        mDrawEmoticonInTask = Settings.UiEmoticons.getEmoticonsTasks(mContext);
        mFadePastEvents = Settings.Ui.getFadePastEvents(mContext);
        // Alpha out of 255 applied to a faded box color: 75 in a dark theme, 150 in a light one.
        mFadePastEventsAlpha = ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mContext)) ? 75 : 150;

        mFadePastEventsTextColorLightTheme = ContextCompat.getColor(mContext, R.color.fade_text_color_light_theme);
        // Emoticon backgrounds count only while emoticons are enabled. The paint exists only when
        // one of the two flags is true, and setTime and drawTime touch it only under those flags.
        mDrawCalendarColorBehindEmoticon = Settings.UiEmoticons.getEmoticonsAgendaWithCalendarColor(mContext) && mDrawEmoticon;
        mDrawCalendarColorBehindTaskEmoticon = Settings.UiEmoticons.getEmoticonsTasksWithCalendarColor(mContext) && mDrawEmoticonInTask;
        if (mDrawCalendarColorBehindEmoticon || mDrawCalendarColorBehindTaskEmoticon) {
            mEmoticonBackgroundPaint = new Paint();
            mEmoticonBackgroundPaint.setAntiAlias(true);
            mEmoticonBackgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        // A radius of 0 makes drawRoundRect draw square corners.
        mRoundCorners = Settings.Ui.getRoundCorners(context) ? getResources().getDimension(R.dimen.colored_box_round_corners) : 0;
    }

    /**
     * Applies a layout code and a size code, then recomputes the pixel sizes, the LinearLayout
     * params and the text sizes. The call is ignored while a flip runs or after setError, so sizes
     * never change under an animation. Example: layout 1, size 3, height 80 px gives a 16 px bar;
     * a checked box gets 80 px instead.
     */
    public void setColorBoxLayoutAndSize(int layout, int boxSize) {
        if(!mAnimator.isStarted() && !mError) {
            mColorBoxLayout = layout;

            if (mContext != null) {
                mColorBoxSize = boxSize;

                // An unknown size code yields -1, and the previous width is left as it was.
                mColorBoxHeight = getBoxSizeInPixels(mContext, boxSize);

                if (mColorBoxHeight > -1) {
                    switch (mColorBoxLayout) {
                        case 0:
                            mColorBoxWidth = 0;
                            break;
                        case 1:
                            mColorBoxWidth = mColorBoxHeight / (boxSize == 3 ? 5 : 4);
                            break;
                        default:
                            mColorBoxWidth = mColorBoxHeight;
                            break;
                    }
                }

                // The checked width equals the height, so a checked box is square in every layout.
                mColorBoxMaxWidth = mColorBoxHeight;

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
                if (params != null) {
                    // Layout 0 has a right margin only while checked, which matches where the
                    // animator's update listener ends.
                    if (mChecked) {
                        params.width = mColorBoxMaxWidth;

                        if (mColorBoxLayout == 0) {
                            params.rightMargin = mColorBoxMargin;
                        }
                    }
                    else {
                        params.width = mColorBoxWidth;

                        if (mColorBoxLayout == 0) {
                            params.rightMargin = 0;
                        }
                    }

                    params.height = mColorBoxHeight;
                    requestLayout();
                }

                // Runs last because setTextSizes reads the dimensions just computed.
                setTextSizes();
            }
        }
    }

    /**
     * Returns the indent a header needs to line up with items that use this box: one spacing_major
     * for layout 0, otherwise two plus the box width. Example with spacing_major at 16 px and a 64
     * px size-2 box: layout 1 gives 32 + 16 = 48, and layout 2 gives 32 + 64 = 96. A null context
     * gives 0.
     */
    public static int getHeaderPadding(@Nullable Context context, int boxLayout, int boxSize) {
        int padding = 0;
        if (context != null) {
            padding = (int) context.getResources().getDimension(R.dimen.spacing_major);
            if (boxLayout != 0) {
                padding = padding * 2;
            }
            int boxSizePx =  getBoxSizeInPixels(context, boxSize);
            // Unlike setColorBoxLayoutAndSize, an unknown size code falls back to the large
            // dimension here.
            if (boxSizePx < 0) {
                boxSizePx = (int) context.getResources().getDimension(R.dimen.agenda_item_colored_box_large);
            }
            switch(boxLayout) {
                case 0:
                    break;
                case 1:
                    padding = padding + (boxSize == 3 ? boxSizePx / 5 : boxSizePx / 4);
                    break;
                default:
                    padding = padding + boxSizePx;
                    break;
            }
        }
        return padding;
    }

    /**
     * Maps size codes 0 to 4 to dimensions. Any other code returns -1, which callers treat as
     * unknown.
     */
    public static int getBoxSizeInPixels(Context context, int boxSize) {
        switch(boxSize) {
            case 0:
                return (int) context.getResources().getDimension(R.dimen.agenda_item_colored_box_small);
            case 1:
                return (int) context.getResources().getDimension(R.dimen.agenda_item_colored_box_medium);
            case 2:
                return (int) context.getResources().getDimension(R.dimen.agenda_item_colored_box_large);
            case 3:
                return (int) context.getResources().getDimension(R.dimen.agenda_item_colored_box_verylarge);
            case 4:
                return (int) context.getResources().getDimension(R.dimen.task_sub_colored_box);
        }
        return -1;
    }

    /**
     * Text scales only in layout 2 with a positive width. Example: height 60 against a default of
     * 80 gives factor 0.75, so a 24 px big size becomes 18 (the compound assignment truncates to
     * int). The letter size ignores the factor and shrinks only for size code 4: 18 becomes
     * round(12.06) = 12.
     */
    private void setTextSizes() {
        int baseSmallSize = mResources.getDimensionPixelSize(R.dimen.agenda_item_colored_box_text_small);
        int baseBigSize = mResources.getDimensionPixelSize(R.dimen.agenda_item_colored_box_text_big);
        int baseAmPmSize = mResources.getDimensionPixelSize(R.dimen.agenda_item_colored_box_ampm);
        int baseLetterSize = mResources.getDimensionPixelSize(R.dimen.task_item_colored_box_day_indicator_size);

        if (mColorBoxWidth > 0 && mColorBoxLayout == 2) {
            float boxSizeFactor = mColorBoxHeight / (float) mColorBoxDefaultSize;
            baseSmallSize *= boxSizeFactor;
            baseBigSize *= boxSizeFactor;
            baseAmPmSize *= boxSizeFactor;

            if(mColorBoxSize == 4) {
                baseLetterSize = Math.round(baseLetterSize * 0.67f);
            }
        }

        mBigTextPaint.setTextSize(baseBigSize);
        mSmallTextPaint.setTextSize(baseSmallSize);
        mAmPmTextPaint.setTextSize(baseAmPmSize);
        mLetterTextPaint.setTextSize(baseLetterSize);
    }

    public String getItemId() {
        return mItemId;
    }

    public void setItemId(String id) {
        mItemId = id;
    }

    /**
     * Sets the content-side text, colors and bitmap, then redraws. If big or small text is
     * non-empty, it renders time text, an emoticon or a birthday cake. If both are empty, it shows
     * the overdue icon instead.
     */
    public void setTime(String bigTimeText, String smallTimeText, String amPm, int boxColor, boolean whiteText, String emoticonName, boolean isInPast, boolean isCompleted) {
        mBigText = bigTimeText;
        mSmallText = smallTimeText;
        mAmPmText = amPm;

        // Background fading skips task boxes that are merely in the past, but completed items
        // always fade.
        if ((mFadePastEvents && isInPast && !mUsedForTasks) || isCompleted) {
            mTimeBackgroundPaint.setColor(ColorUtils.setAlphaComponent(boxColor, mFadePastEventsAlpha));
            if(mDrawCalendarColorBehindEmoticon) {
                mEmoticonBackgroundPaint.setColor(ColorUtils.setAlphaComponent(boxColor, mFadePastEventsAlpha));
            }
        }
        else {
            mTimeBackgroundPaint.setColor(boxColor);
            if(mDrawCalendarColorBehindEmoticon) {
                mEmoticonBackgroundPaint.setColor(boxColor);
            }
        }

        int textColor;
        // Unlike the background rule, the text rule does not check mUsedForTasks.
        if ((mFadePastEvents && isInPast) || isCompleted) {
            if (ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mContext))) {
                textColor = Color.BLACK;
            }
            else {
                // In a faded light-theme item, the cases that would use dark text get the fade
                // text color instead of black; all other cases stay white.
                textColor = (mEventTextColorAlwaysBlack || (mAdjustEventTextColor && !whiteText)) ? mFadePastEventsTextColorLightTheme : Color.WHITE;
            }
        }
        else {
            // Example: with the adjust setting on and whiteText false, the text is black. With the
            // setting off, it is white unless the always-black setting is on.
            textColor = (!mAdjustEventTextColor || whiteText) && !mEventTextColorAlwaysBlack ? Color.WHITE : Color.BLACK;
        }
        mBigTextPaint.setColor(textColor);
        mSmallTextPaint.setColor(textColor);
        mAmPmTextPaint.setColor(textColor);

        // Icon scale handed to Util.colorizeDrawable. It stays 0 outside layout 2.
        float boxSizeFactor = 0;
        if(mColorBoxLayout == 2) {
            boxSizeFactor = mColorBoxHeight / (float) mColorBoxDefaultSize;
        }

        // Mirrors the text color choice so the cake and overdue icons match the text.
        boolean darkText;
        if ((mFadePastEvents && isInPast) || isCompleted) {
            darkText = ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mContext));
        }
        else {
            darkText = (mEventTextColorAlwaysBlack || (mAdjustEventTextColor && !whiteText));
        }

        if(!TextUtils.isEmpty(mBigText) || !TextUtils.isEmpty(mSmallText)) {
            if(mIsBirthday) {
                if(darkText) {
                    // Each cake and overdue bitmap is built on first need with that call's scale
                    // factor, then reused even if the box size changes later.
                    if(mBitmapCakeBlack == null) {
                        mBitmapCakeBlack = Util.colorizeDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_cake_24dp), Color.BLACK, boxSizeFactor);
                    }
                    mTimeBitmap = mBitmapCakeBlack;
                }
                else {
                    if (mBitmapCakeWhite == null) {
                        mBitmapCakeWhite = Util.colorizeDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_cake_24dp), Color.WHITE, boxSizeFactor);
                    }
                    mTimeBitmap = mBitmapCakeWhite;
                }
            }
            else {
                // Must run before drawTimeBitmap, which sizes and places its canvas from these
                // measured widths and heights. mRect is reused for each measurement.
                mBigTextPaint.getTextBounds(mBigText, 0, mBigText.length(), mRect);
                mBigTextHeight = mRect.height();
                mBigTextWidth = mRect.width();
                mSmallTextPaint.getTextBounds(mSmallText, 0, mSmallText.length(), mRect);
                mSmallTextHeight = mRect.height();
                mSmallTextWidth = mRect.width();
                mAmPmTextPaint.getTextBounds(mAmPmText, 0, mAmPmText.length(), mRect);

                // An emoticon replaces the time text only when agenda emoticons are enabled and a
                // name is given.
                if (mDrawEmoticon && emoticonName != null) {
                    drawEmoticonBitmap(emoticonName, isInPast, isCompleted);
                } else {
                    drawTimeBitmap();
                }
            }
        }
        else {
            // Overdue icons are cached per color in the same way as the cake icons.
            if(darkText) {
                if(mOverdueBitmapBlack == null) {
                    mOverdueBitmapBlack = Util.colorizeDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_overdue_24dp), Color.BLACK, boxSizeFactor);
                }
                mTimeBitmap = mOverdueBitmapBlack;
            }
            else {
                if(mOverdueBitmapWhite == null) {
                    mOverdueBitmapWhite = Util.colorizeDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_overdue_24dp), Color.WHITE, boxSizeFactor);
                }
                mTimeBitmap = mOverdueBitmapWhite;
            }
        }
        invalidate();
    }

    public void setBirthday(boolean isBirthday) {
        mIsBirthday = isBirthday;
    }

    /**
     * Renders the big text on the left, with the small text and am/pm stacked to its right, into a
     * new bitmap sized to the text plus margins. Example: big text 40×30 px, small text 20 px
     * wide, margin 4: the canvas is 40 + 20 + 4 + 8 = 72 wide and 30 + 1 + 8 = 39 high.
     */
    private void drawTimeBitmap() {
        int canvasWidth = (int) (mBigTextWidth + mSmallTextWidth + mTextMargin) + 2 * mTextMargin;
        int canvasHeight = (int) mBigTextHeight + 1 + 2 * mTextMargin;

        Bitmap timeBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);

        float xBig = mTextMargin;
        // The big text and am/pm share a baseline at the bottom margin. The small text's baseline
        // sits one small-text height below the top margin, which keeps it in the upper half.
        float yBig = canvasHeight - mTextMargin;

        float xSmall = mBigTextWidth + xBig + mTextMargin;
        float ySmall = mTextMargin + mSmallTextHeight;

        Canvas timeCanvas = new Canvas(timeBitmap);
        timeCanvas.drawText(mBigText, xBig, yBig, mBigTextPaint);
        timeCanvas.drawText(mSmallText, xSmall, ySmall, mSmallTextPaint);
        timeCanvas.drawText(mAmPmText, xSmall, yBig, mAmPmTextPaint);
        timeCanvas.setMatrix(mMatrix);

        mTimeBitmap = timeBitmap;
    }

    /**
     * Builds the emoticon bitmap scaled by size code: 0.5 for small (0.75 for a task box with a
     * name), 0.75 for medium, 1 for large, 1.25 for very large and 0.5 for sub-task size. Faded or
     * completed items get a multiply tint; all others have the color filter set to null.
     */
    private void drawEmoticonBitmap(String emoticonName, boolean isInPast, boolean isCompleted) {
        float emoticonMultiplicator = 1f;
        switch (mColorBoxSize) {
            case 0:
                emoticonMultiplicator = mUsedForTasks && emoticonName != null ? .75f : .5f;
                break;
            case 1:
                emoticonMultiplicator = .75f;
                break;
            case 3:
                emoticonMultiplicator = 1.25f;
                break;
            case 4:
                emoticonMultiplicator = .5f;
                break;
        }

        Drawable emoticon = EmoticonsUtil.getEmoticon(mContext, emoticonName);
        if((mFadePastEvents && isInPast && !mUsedForTasks) || isCompleted) {
            if(emoticon != null) {
                emoticon.setColorFilter(ContextCompat.getColor(mContext, R.color.emoticon_fade_past_events_color), PorterDuff.Mode.MULTIPLY);
            }
        }
        else {
            if(emoticon != null) {
                emoticon.setColorFilter(null);
            }
        }

        // Stored in both fields so that drawTime recognizes the content as an emoticon.
        Bitmap emoticonBitmap = Util.drawableToBitmap(emoticon, emoticonMultiplicator);
        mEmoticonBitmap = emoticonBitmap;
        mTimeBitmap = emoticonBitmap;
    }

    /**
     * Flips the state with animation. Going from unchecked runs forward 0→2; going from checked
     * runs in reverse 2→0. mChecked changes first, so onDraw already uses the branch for the new
     * state.
     */
    public void toggleChecked() {
        boolean oldChecked = mChecked;
        mChecked = !oldChecked;

        mAnimator.startAnimation(oldChecked);
    }

    /**
     * Sets the state without animation. stopAnimation resets the value to 0, so a checked box
     * shows its icon at full size and a layout-2 background at full width.
     */
    public void setChecked(boolean checked) {
        mChecked = checked;

        mAnimator.stopAnimation();
        invalidate();
    }

    /**
     * Flips forward to the error icon. The CabAnimator listener later reverses the flip and clears
     * mError; mChecked is left untouched.
     */
    public void setError() {
        mError = true;

        mAnimator.startAnimation(false);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public boolean hasError() {
        return mError;
    }

    /**
     * The error state takes precedence over checked. In both of those branches, the content side
     * is drawn only while the animator runs at or below 1; once it stops, the icon stays.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Animation values up to 1 show the time side, values above 1 the check side
        float value = mAnimator.getValue();

        if(mError) {
            if(!(value > 1.0f) && mAnimator.isStarted()) {
                drawTime(canvas);
            }
            else {
                if(mErrorBitmap == null) {
                    // The icon color follows the check background's contrast, and the bitmap is
                    // built only once.
                    int color = SharedColorUtil.isTextColorOnColoredBgBlack(mCheckedBackgroundPaint.getColor()) ? Color.BLACK : Color.WHITE;
                    mErrorBitmap = Util.colorizeDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_clear_24dp), color, 0, 0);
                }
                drawCheck(canvas, mErrorBitmap);
            }
        }
        else if(mChecked) {
            if (!(value > 1.0f) && mAnimator.isStarted()) {
                drawTime(canvas);
            } else {
                if (mCheckedBitmap == null) {
                    int color = SharedColorUtil.isTextColorOnColoredBgBlack(mCheckedBackgroundPaint.getColor()) ? Color.BLACK : Color.WHITE;
                    mCheckedBitmap = Util.colorizeDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_check_24dp), color, 0, 0);
                }
                drawCheck(canvas, mCheckedBitmap);
            }
        }
        else {
            // An unchecked box sees values above 1 only during the reverse flip away from checked.
            // drawCheck skips the icon if mCheckedBitmap was never built.
            if (value > 1.0f) {
                drawCheck(canvas, mCheckedBitmap);
            }
            else {
                drawTime(canvas);
            }
        }
    }

    /**
     * Paints the check background, then centers the bitmap scaled by a bounce factor taken from
     * the animator value.
     */
    private void drawCheck(Canvas canvas, Bitmap bitmap) {
        drawBackground(canvas, mCheckedBackgroundPaint);

        if(bitmap != null) {
            final float x, y;
            float bounce;
            float value = mAnimator.getValue();

            // With no animation running, the icon is drawn at full size.
            if (!mAnimator.isStarted()) {
                bounce = 1.0f;
            }
            else {
                // Grow the icon, then shrink it slightly at the end of the animation
                if (value < 1.9 || value < 1.95) {
                    // Traced: value 1.45 gives 0.5 and 1.94 about 1.04. From 1.95 the second
                    // formula gives about 1.06, falling to exactly 1.0 at 2.0.
                    bounce = (value - 1.0f) / 0.9f;
                } else {
                    bounce = (0.95f - (value - 1.95f)) / 0.9f;
                }
            }

            // Adding half the lost size keeps the scaled icon centered. Example: a 48 px bitmap at
            // bounce 0.5 shifts 12 px further in.
            x = (canvas.getWidth() - bitmap.getWidth()) / 2.0f + (bitmap.getWidth() * (1 - bounce) / 2);
            y = (canvas.getHeight() - bitmap.getHeight()) / 2.0f + (bitmap.getHeight() * (1 - bounce) / 2);

            mMatrix.reset();
            mMatrix.postScale(bounce, bounce);
            canvas.save();
            canvas.translate(x, y);
            canvas.drawBitmap(bitmap, mMatrix, mPaint);
            canvas.restore();
        }
    }

    /**
     * Paints the background, then in layout 2 only, draws the content bitmap flipping edge-on.
     * Layouts 0 and 1 show the background color alone.
     */
    private void drawTime(Canvas canvas) {
        if(mTimeBitmap != null) {
            // sameAs compares pixel content, so emoticon content is detected by equality. Any
            // other content gets the box color behind it.
            if (!mTimeBitmap.sameAs(mEmoticonBitmap)) {
                drawBackground(canvas, mTimeBackgroundPaint);
            }
            else {
                // An emoticon gets a colored background only when the matching agenda or task
                // setting is on; otherwise it has none.
                if((mDrawCalendarColorBehindEmoticon && !mUsedForTasks) || (mDrawCalendarColorBehindTaskEmoticon && mUsedForTasks)) {
                    if (mTimeBitmap.sameAs(mEmoticonBitmap)) {
                        drawBackground(canvas, mEmoticonBackgroundPaint);
                    }
                }
            }
            switch (mColorBoxLayout) {
                case 0:
                case 1:
                    break;
                default:
                    // Horizontal flip: scale the bitmap width down while the animation runs
                    float scale = 1.0f - mAnimator.getValue();
                    // onDraw calls drawTime only with values at or below 1, so scale runs from 1
                    // down to 0. Example: a 60 px bitmap at value 0.25 has scale 0.75 and shifts
                    // 7.5 px to stay centered.
                    float x = (getWidth() - mTimeBitmap.getWidth()) / 2.0f + (mTimeBitmap.getWidth() * (1 - scale) / 2);
                    float y = (getHeight() - mTimeBitmap.getHeight()) / 2.0f;
                    mMatrix.reset();
                    mMatrix.postScale(scale, 1);
                    canvas.save();
                    canvas.translate(x, y);
                    canvas.drawBitmap(mTimeBitmap, mMatrix, mPaint);
                    canvas.restore();
                    break;
            }
        }
    }

    /**
     * Draws the background shape that fits the current animation value and layout.
     */
    private void drawBackground(Canvas canvas, Paint paint) {
        float value = mAnimator.getValue();
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        if(mColorBoxWidth >= 0) {
            width = mColorBoxWidth;
        }
        if(mColorBoxHeight >= 0) {
            height = mColorBoxHeight;
        }

        switch(mColorBoxLayout) {
            case 0:
            case 1:
                // A checked box keeps its full width, while an unchecked one widens with the
                // value. Example: height 64 at value 1 gives 32, unless the base width is larger.
                // This matches the LayoutParams update listener.
                float currentWidth = mChecked ? mColorBoxMaxWidth : Math.max(mColorBoxWidth, (int) (mColorBoxHeight * value / 2));
                canvas.drawRoundRect(0, 0, currentWidth, height, mRoundCorners, mRoundCorners, paint);
                break;
            default:
                // Layout 2 folds values above 1 back, so the background narrows to a line at 1 and
                // widens again. A stopped animator draws it at full width.
                if (mAnimator.isStarted()) {
                    if (value > 1.0f) {
                        value = 2.0f - value;
                    }
                }
                else {
                    value = 0.0f;
                }
                // Example: value 0.5, or a folded 1.5, gives a margin of a quarter of the width,
                // so only the middle half is drawn.
                float margin = width * value / 2;
                canvas.drawRoundRect(margin, 0, width - margin, height, mRoundCorners, mRoundCorners, paint);
                break;
        }
    }

    /**
     * ObjectAnimator calls this setter by reflection through the property name "flipFraction", so
     * renaming it breaks the animation.
     */
    public void setFlipFraction(float value) {
        mAnimator.setValue(value);
    }

    /**
     * Holds the current flip value and at most one ObjectAnimator, and records the direction so
     * the end listener knows how to react.
     */
    private abstract class CabAnimator {

        private final String mPropertyName;
        private final long mDuration;
        private final Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The end of any reverse run clears mError, which closes the error cycle.
                if (mReversing) {
                    mReversing = false;

                    mError = false;
                } else {
                    // When a forward run ends in the error state, View.postDelayed schedules the
                    // reverse flip 1300 ms later.
                    if (mError) {
                        // Show the error icon for a moment, then flip back
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startAnimation(true);
                            }
                        }, 1300);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        };
        /**
         * Current flip value: 0 at rest while unchecked, 2 after a forward flip completes.
         */
        private float mValue;
        private ObjectAnimator mAnimator = null;
        private boolean mReversing = false;
        private final float mStartValue;
        private final float mEndValue;

        /**
         * Layouts 0 and 1 get a quarter of the duration. The layout is read only here, so the
         * instance built in init sees the initial -1 and takes the full duration.
         */
        private CabAnimator(String propertyName, float startValue, float endValue, long duration) {
            mPropertyName = propertyName;
            mStartValue = startValue;
            mEndValue = endValue;
            switch (mColorBoxLayout) {
                case 0:
                case 1:
                    mDuration = duration / 4;
                    break;
                default:
                    mDuration = duration;
                    break;
            }
        }

        /**
         * A fresh linear ObjectAnimator is built per run. The end listener invalidates so that the
         * final frame is drawn.
         */
        private ObjectAnimator createAnimator() {
            ObjectAnimator animator = ObjectAnimator.ofFloat(ColoredBox.this, mPropertyName, mStartValue, mEndValue);
            animator.setDuration(mDuration);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    invalidateArea();
                }
            });

            switch (mColorBoxLayout) {
                case 0:
                case 1:
                    // In layouts 0 and 1, each frame resizes the view. Example: a max width of 64
                    // at value 1 gives 32, and layout 0's right margin grows from 0 up to the full
                    // margin at value 2.
                    animator.addUpdateListener(animation -> {
                        float value = (Float) animation.getAnimatedValue();
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
                        params.width = Math.max(mColorBoxWidth, (int) (mColorBoxMaxWidth * (value / 2)));
                        params.height = mColorBoxHeight;

                        if(mColorBoxLayout == 0) {
                            params.rightMargin = (int) ((value / 2) * mColorBoxMargin);
                        }

                        requestLayout();
                    });
                    break;
            }

            animator.addListener(mAnimatorListener);
            return animator;
        }

        public abstract void invalidateArea();

        public void setValue(float value) {
            // Skipping equal values avoids redundant redraws.
            if (mValue == value) {
                return;
            }
            mValue = value;
            invalidateArea();
        }

        public float getValue() {
            return mValue;
        }

        /**
         * The previous animator is cancelled first, and Animator.cancel fires onAnimationEnd.
         * mReversing is assigned afterwards, so that callback still sees the cancelled run's own
         * direction. reverse() on a fresh animator runs from 2 to 0.
         */
        private void startAnimation(boolean reversing) {
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            mAnimator = createAnimator();
            mReversing = reversing;
            if (reversing) {
                mAnimator.reverse();
            } else {
                mAnimator.start();
            }
        }

        /**
         * Cancelling fires the end listener with the current direction. Stopping a reverse
         * therefore clears mError, and stopping a forward run in the error state still schedules
         * the delayed reverse. After that, the value returns to 0 and the view redraws.
         */
        private void stopAnimation() {
            if (mAnimator != null) {
                mAnimator.cancel();
                mAnimator = null;
            }
            mReversing = false;

            setValue(0.0f);
        }

        /**
         * True only while an ObjectAnimator exists and has started, so it is false both after
         * stopAnimation and once a run ends.
         */
        private boolean isStarted() {
            return mAnimator != null && mAnimator.isStarted();
        }
    }
}
