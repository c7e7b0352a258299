package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.ColorUtils;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.util.EmoticonsUtil;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.Util;

public class MultiDayView extends View implements View.OnTouchListener, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnDoubleTapListener, View.OnGenericMotionListener, PopupMenu.OnMenuItemClickListener {
    private final Paint mPaintRect = new Paint();
    private final TextPaint mPaintColoredText = new TextPaint();
    protected Paint mPaintRectBorder = new Paint();
    protected Paint mPaintBodyBG = new Paint();
    protected StaticLayout[] mLayouts = null;
    protected int mWidth;
    private Drawable mCakeBlack;
    private Drawable mCakeWhite;
    private String mActiveEventInstanceId;
    protected float mWidthBarLeft;
    private boolean mEventTextColorAlwaysBlack;
    private boolean mAdjustEventTextColor;
    private int mFadePastEventsAlpha;
    private int mColorDisabledEvents;
    private boolean mIsDarkTheme;
    protected Context mContext;
    private float mRoundCorners;

    private boolean mDragActive;
    private BaseItem mDraggedEvent;
    private int mDraggedEventIndex;
    private boolean mDragAndDropResizeAndMoveCopiedEvent;
    protected boolean mOnlyDrawFrame;
    private int mColorActiveIndicator;
    private float mTextPaddingTopAllDayEvent;
    private boolean mDrawEmoticon;
    private int mEmoticonPaddingTop;
    protected float mHeightBarTop;
    private float mHeightAllDayArea;
    protected float mFontSizeTitleFactor;
    private int mDragAndDropMode;
    private int mTaskCheckboxHeight;
    private int mTaskCheckboxWidth;
    private Drawable mTaskActiveCheckbox;
    private Drawable mTaskInactiveCheckbox;
    private float mTextPadding;
    private float mTextMinWidth;
    private float mAllDayTextFontSpacing;
    private boolean mIndicateStatus;
    private int mDayNumber;
    private int mAllDayTextClipBottom2Lines;
    private int mAllDayTextClipBottom1Line;
    private boolean mRightToLeftLayout;

    /**
     * Draws one all-day item into rect and changes the caller's rect in place. It returns before
     * drawing anything for a hidden drag original or a deleted item. It returns after the
     * background when no layout is available.
     */
    private void drawOneAllDayEvent(Canvas canvas, BaseItem event, Rect rect, int eventIndex, boolean continuesBefore, boolean isEventToBeDraggedOrCopied, boolean allowTwoLines) {
        // Only the first character of the title is checked. This flag is used only to decide
        // whether to widen the single-line layout. Positioning always follows mRightToLeftLayout.
        boolean rightToLeftLayout = mRightToLeftLayout || (!TextUtils.isEmpty(event.getTitle()) && (Character.getDirectionality(event.getTitle().charAt(0)) == Character.DIRECTIONALITY_RIGHT_TO_LEFT || Character.getDirectionality(event.getTitle().charAt(0)) == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC));

        /** drag and drop modes 1 and 2: don't draw original event */
        if ((mDragAndDropMode == 1 || (mDragAndDropMode == 2 && mDragAndDropResizeAndMoveCopiedEvent)) && (eventIndex == mDraggedEventIndex || (mDraggedEvent != null && EventUtil.eventsAreSameInstancesAndType(event, mDraggedEvent) && (mDraggedEvent.getStartDay() == event.getStartDay() || mDraggedEvent.isAllDay())))) {
            // The original of a dragged or copied item is hidden. Only the call that draws the
            // moving copy gets past this check.
            if (!isEventToBeDraggedOrCopied) {
                return;
            }
        }
        if (event.isMarkedForDeletion()) {
            return;
        }

        boolean multiSelectionEvent = isMultiSelectionEvent(event);

        // && binds tighter than ||, so mOnlyDrawFrame alone turns on the frame-only style for
        // every item type.
        boolean drawAvailabilityPattern = (event instanceof Event && ((Event) event).getAvailability() == 1 && mIndicateStatus || mOnlyDrawFrame);

        float marginForRoundedCorner = 1f;

        // The bottom is kept 1 px above the end of the all-day area so the rounded lower corners
        // stay visible.
        if (rect.bottom > mHeightBarTop + mHeightAllDayArea - marginForRoundedCorner) {
            rect.bottom =  Math.round(mHeightBarTop + mHeightAllDayArea - marginForRoundedCorner);
        }

        RectF rectF = new RectF(rect.left, rect.top, rect.right, rect.bottom);

        TextPaint paintText;

        if (!isEventToBeDraggedOrCopied && ((mActiveEventInstanceId != null && mActiveEventInstanceId.equals(event.getId())) || (mDragAndDropMode == 2 && eventIndex == mDraggedEventIndex))) {
            paintText = mPaintColoredText;
            mPaintColoredText.setColor(Color.WHITE);
            mPaintRect.setColor(mColorActiveIndicator);
            canvas.drawRoundRect(rectF, mRoundCorners, mRoundCorners, mPaintRect);

        } else if (!isEventToBeDraggedOrCopied) { // normal mode
            if (drawAvailabilityPattern) {
                paintText = mPaintColoredText;
                canvas.drawRoundRect(rectF, mRoundCorners, mRoundCorners, mPaintBodyBG);
                mPaintColoredText.setColor(event.getTextColorOnBlankBg());
                mPaintRectBorder.setColor(event.getTextColorOnBlankBg());
                canvas.drawRoundRect(rectF, mRoundCorners, mRoundCorners, mPaintRectBorder);
            } else { // normal event
                paintText = getTextPaint(event);

                if (fadeEvent(event)) {
                    mPaintRect.setColor(ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha));
                } else {
                    mPaintRect.setColor(event.getColor());
                }

                canvas.drawRoundRect(rectF, mRoundCorners, mRoundCorners, mPaintRect);
            }

            if (multiSelectionEvent) {
                drawMultiSelectionMarker(canvas,  rect.left, rect.top, rect.right, rect.bottom);
            }

        } else { // => event is copied
            // During a drag no opaque body background is painted under the copy, so whatever lies
            // behind shows through the 190 alpha.
            if (!mDragActive) {
                canvas.drawRoundRect(rectF, mRoundCorners, mRoundCorners, mPaintBodyBG);
            }

            if (drawAvailabilityPattern) {
                paintText = mPaintColoredText;
                mPaintColoredText.setColor(Color.WHITE);
            } else {
                paintText = getTextPaint(event);
            }

            // This takes the color from mDraggedEvent, not from event, so mDraggedEvent must be
            // non-null whenever isEventToBeDraggedOrCopied is true.
            mPaintRect.setColor(mDraggedEvent.getColor());
            // Alpha is set after setColor because setColor also replaces the alpha. 190 of 255
            // draws the copy at about 75 % opacity over the background painted just before.
            mPaintRect.setAlpha(190);
            canvas.drawRoundRect(rectF, mRoundCorners, mRoundCorners, mPaintRect);
        }


        rect.left += Math.round(mTextPadding);

        // On the first day of a multi-day event, the text is kept clear of the left bar, or of the
        // right edge in right-to-left layouts.
        if (event.getStartDay() != event.getEndDay() && !continuesBefore) {

            if (mRightToLeftLayout) {
                if (rect.right > mWidth - mWidthBarLeft - mTextPadding) {
                    rect.right = (int) Math.round(mWidth - mWidthBarLeft);
                }
            } else {
                if (rect.left < mWidthBarLeft + mTextPadding) {
                    rect.left = Math.round(mWidthBarLeft + mTextPadding);
                }
            }
        }

        rect.right = Math.round(rect.right - mTextPadding);

        // This is the box width after padding on both sides and before the widening below. For
        // example, 100..300 with a padding of 4 gives 104..296, a width of 192.
        int eventRealWidth = rect.right - rect.left;

        if (!allowTwoLines && !rightToLeftLayout) {
            // Single-line left-to-right text gets a right edge far past the view (for example 5 ×
            // 1080 = 5400 px) so the layout never wraps. The clip built further down from
            // eventRealWidth cuts it back to the box.
            rect.right = rect.left + mWidth*5; // => ignore layout constraint
        }

        /** shift event text a little */
        rect.top += Math.round(mTextPaddingTopAllDayEvent);

        String emoticon = null;

        if (mDrawEmoticon && (event instanceof Event)) {
            emoticon = ((Event) event).getEmoticon();
        } else if (mDrawEmoticon && (event instanceof Task)) {
            emoticon = ((Task) event).getEmoticon();
        }

        float emoticonSize = 0;
        Drawable emoticonDrawable = null;
        boolean emoticonFitsIntoSpace = false;

        if (emoticon != null) {
            emoticonSize = paintText.getTextSize();

            if (mFontSizeTitleFactor > 1) {
                // With a title factor above 1 the emoticon shrinks. For example, text size 30,
                // factor 1.2 and padding 5 give 24.
                emoticonSize = emoticonSize - mFontSizeTitleFactor * mEmoticonPaddingTop;
            }

            emoticonDrawable = EmoticonsUtil.getEmoticon(mContext, emoticon);

            emoticonFitsIntoSpace = eventRealWidth >= emoticonSize;
        }

        /** Task => draw checkbox */
        boolean taskFitsIntoSpace = false;
        Drawable checkbox = null;
        if (event instanceof Task) {
            checkbox = ((Task) event).isStatus() ? mTaskActiveCheckbox : mTaskInactiveCheckbox;

            boolean darkTextBenefits = mEventTextColorAlwaysBlack || mAdjustEventTextColor && !event.getTextColorOnColoredBgIsWhite();

            // colorize drawables
            if (mOnlyDrawFrame) {
                // Recoloring creates a new drawable on every call, so the cached checkbox
                // drawables are never tinted themselves.
                checkbox = new BitmapDrawable(getResources(), Util.colorizeDrawable(checkbox, paintText.getColor(), 0 , 0));
            } else {
                if (darkTextBenefits) { // dark checkbox
                    if (fadeEvent(event)) {
                        checkbox = new BitmapDrawable(getResources(), Util.colorizeDrawable(checkbox, mColorDisabledEvents, 0 , 0));
                    } else {
                        checkbox = new BitmapDrawable(getResources(), Util.colorizeDrawable(checkbox, Color.BLACK, 0 , 0));
                    }
                } else { // white checkbox
                    if (fadeEvent(event)) {
                        checkbox = new BitmapDrawable(getResources(), Util.colorizeDrawable(checkbox, mColorDisabledEvents, 0 , 0));
                    }
                }
            }

            // With an emoticon, the task needs room for both icons plus four paddings. For
            // example, 40 + 24 + 4 × 4 = 80.
            taskFitsIntoSpace = emoticonFitsIntoSpace ? eventRealWidth >= mTaskCheckboxWidth + emoticonSize + 4 * mTextPadding : eventRealWidth >= mTaskCheckboxWidth;
        }

        /** Birthday => draw cake icon */
        Drawable cakeIcon = null;
        int startDrawingCake = (int) paintText.getTextSize();
        boolean cakeFitsIntoSpace = false;
        if (event instanceof Birthday) {
            boolean darkTextBenefits = mEventTextColorAlwaysBlack || mAdjustEventTextColor && !event.getTextColorOnColoredBgIsWhite();

            // colorize drawables
            if (mOnlyDrawFrame) {
                cakeIcon = Util.colorizeDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_cake_18dp), paintText.getColor());
            } else {
                // Faded birthdays ignore the text-color rule: a black cake in the dark theme, a
                // white cake in the light theme.
                if (fadeEvent(event)) {
                    if (mIsDarkTheme) {
                        cakeIcon = mCakeBlack; // => black cake icon in dark theme
                    } else {
                        cakeIcon = mCakeWhite; // => white cake icon in light theme
                    }
                } else if (darkTextBenefits) { // dark cake
                    cakeIcon = mCakeBlack;
                } else { // white cake
                    cakeIcon = mCakeWhite;
                }
            }

            cakeFitsIntoSpace = eventRealWidth >= startDrawingCake;
        }

        int textLeft = rect.left;
        int textRight = rect.right;

        /** change text layout depending of already added stuff */
        if (mRightToLeftLayout) {
            if (event instanceof Task && taskFitsIntoSpace && emoticonFitsIntoSpace) {
                rect.right = (int) (rect.right - (mTaskCheckboxWidth + 2*mTextPadding + emoticonSize));
            } else if (event instanceof Task && taskFitsIntoSpace) {
                rect.right = (int) (rect.right - (mTaskCheckboxWidth + mTextPadding));
            } else if (event instanceof Birthday && cakeFitsIntoSpace) {
                rect.right = (int) (rect.right - (startDrawingCake + mTextPadding));
            } else if (emoticonFitsIntoSpace) {
                rect.right = (int) (rect.right - (emoticonSize + mTextPadding));
            }
        } else {
            if (event instanceof Task && taskFitsIntoSpace && emoticonFitsIntoSpace) {
                rect.left = (int) (rect.left + (mTaskCheckboxWidth + 2*mTextPadding + emoticonSize));
            } else if (event instanceof Task && taskFitsIntoSpace) {
                rect.left = (int) (rect.left + (mTaskCheckboxWidth + mTextPadding));
            } else if (event instanceof Birthday && cakeFitsIntoSpace) {
                rect.left = (int) (rect.left + (startDrawingCake + mTextPadding));
            } else if (emoticonFitsIntoSpace) {
                rect.left = (int) (rect.left + (emoticonSize + mTextPadding));
            }
        }

        /** draw cancelled event with strike-through-line */
        if ((event instanceof Event && ((Event) event).getEventCancelled())) {
            paintText.setFlags(paintText.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            paintText.setFlags(paintText.getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // The layout is built from the narrowed rect. When it is null, only the background has
        // been drawn.
        StaticLayout layoutAllDayEvent = getAllDayEventLayout(mLayouts, eventIndex, event, paintText, rect);

        if (layoutAllDayEvent == null) {
            return;
        }

        int textFittedIntoSpace = 0;

        if (taskFitsIntoSpace) {

            int checkboxHeight = mTaskCheckboxHeight;
            int checkboxWidth = mTaskCheckboxWidth;

            if (emoticonFitsIntoSpace) {
                // Adding back 2 × padding restores the side padding, and one padding separates
                // icon and text. For example, 192 + 8 − 40 − 4 = 156 must reach mTextMinWidth.
                textFittedIntoSpace = eventRealWidth + 2 * mTextPadding - checkboxWidth - mTextPadding - emoticonSize >= mTextMinWidth ? 1 : 0;
            } else {
                textFittedIntoSpace = eventRealWidth + 2 * mTextPadding - checkboxWidth - mTextPadding >= mTextMinWidth ? 1 : 0;
            }

            int checkboxLines;

            if (allowTwoLines) {
                checkboxLines = Math.min(layoutAllDayEvent.getLineCount(), 2);
            } else {
                checkboxLines = 1;
            }

            float checkboxSpaceFactor = 0.5f;

            // These factors apply to single-line checkboxes only. Day counts 7 and 8 keep 0.5,
            // while fewer days push the checkbox lower and more days push it higher.
            if (checkboxLines <= 1) {
                if (mDayNumber < 5) {
                    checkboxSpaceFactor = 0.6f;
                } else if (mDayNumber < 6) {
                    checkboxSpaceFactor = 0.53f;
                } else if (mDayNumber < 7) {
                    checkboxSpaceFactor = 0.51f;
                } else if (mDayNumber >= 9 && mDayNumber < 11) {
                    checkboxSpaceFactor = 0.46f;
                } else if (mDayNumber >= 11) {
                    checkboxSpaceFactor = 0.44f;
                }
            }

            // The checkbox is placed within the text band. For example, top padding 4, spacing 30,
            // height 24 and factor 0.5 put it 5 px below rect.top.
            int checkboxTop = Math.round(rect.top + (mTextPaddingTopAllDayEvent + checkboxLines * mAllDayTextFontSpacing - checkboxHeight) * checkboxSpaceFactor);

            // When no text fits, the icons are centered in the leftover width. It is split by 4
            // when the emoticon shares the space and by 2 when the checkbox is alone.
            int leftPartOverSpace = eventRealWidth - checkboxWidth;

            if (emoticonFitsIntoSpace) {
                leftPartOverSpace = leftPartOverSpace / 4;
            } else {
                leftPartOverSpace = leftPartOverSpace / 2;
            }

            int checkboxLeft = textLeft;
            int checkboxRight = textRight;
            if (mRightToLeftLayout && textFittedIntoSpace == 0) {
                checkboxRight = checkboxRight - leftPartOverSpace;
            } else if (textFittedIntoSpace == 0) {
                checkboxLeft = checkboxLeft + leftPartOverSpace;
            }

            if (mRightToLeftLayout) {
                checkbox.setBounds(checkboxRight - checkboxWidth, checkboxTop, checkboxRight, checkboxTop + checkboxHeight);
            } else {
                checkbox.setBounds(checkboxLeft, checkboxTop, checkboxLeft + checkboxWidth, checkboxTop + checkboxHeight);
            }

            checkbox.draw(canvas);

            /** emoticon */
            if (emoticonFitsIntoSpace) {
                textFittedIntoSpace = eventRealWidth + 2 * mTextPadding - emoticonSize - mTextPadding - checkboxWidth >= mTextMinWidth ? 1 : 0;

                int lines;
                if (allowTwoLines) {
                    lines = Math.min(layoutAllDayEvent.getLineCount(), 2);
                } else {
                    lines = 1;
                }

                float flexibleMargin = mTextPaddingTopAllDayEvent + lines * mAllDayTextFontSpacing;
                float onLeftSpace = (flexibleMargin - emoticonSize) / 2;
                int emoticonTop = Math.round(rect.top + onLeftSpace);

                if (mRightToLeftLayout && textFittedIntoSpace == 0) {
                    textRight = (int) (textRight - ((eventRealWidth - emoticonSize) / 4 + mTextPadding));
                } else if (textFittedIntoSpace == 0) {
                    textLeft = (int) (textLeft + ((eventRealWidth - emoticonSize) / 4 + mTextPadding));
                }

                // The emoticon goes after the checkbox, so its anchor moves past the checkbox
                // width plus one padding.
                if (mRightToLeftLayout) {
                    textRight = (int) (textRight - (mTaskCheckboxWidth + mTextPadding));
                } else {
                    textLeft = (int) (textLeft + (mTaskCheckboxWidth + mTextPadding));
                }

                if (emoticonDrawable != null) {
                    if (mRightToLeftLayout) {
                        emoticonDrawable.setBounds((int) (textRight - emoticonSize), emoticonTop, textRight, (int) (emoticonTop + emoticonSize));
                    } else {
                        emoticonDrawable.setBounds(textLeft, emoticonTop, (int) (textLeft + emoticonSize), (int) (emoticonTop + emoticonSize));
                    }
                    emoticonDrawable.draw(canvas);
                }
            }
        } else if (cakeFitsIntoSpace) {
            textFittedIntoSpace = eventRealWidth + 2*mTextPadding - startDrawingCake - mTextPadding >= mTextMinWidth ? 1 : 0;

            int lines;
            if (allowTwoLines) {
                lines = Math.min(layoutAllDayEvent.getLineCount(), 2);
            } else {
                lines = 1;
            }

            float flexibleMargin = mTextPaddingTopAllDayEvent + lines * mAllDayTextFontSpacing;
            float onLeftSpace = (flexibleMargin - startDrawingCake) / 2;
            int cakeTop = Math.round(rect.top + onLeftSpace);

            if (mRightToLeftLayout && textFittedIntoSpace == 0) {
                textRight = textRight - (eventRealWidth - startDrawingCake) / 2;
            } else if (textFittedIntoSpace == 0) {
                textLeft = textLeft + ((eventRealWidth - startDrawingCake) / 2);
            }

            if (cakeIcon != null) {
                if (mRightToLeftLayout) {
                    cakeIcon.setBounds(textRight - startDrawingCake, cakeTop, textRight, cakeTop + startDrawingCake);
                } else {
                    cakeIcon.setBounds(textLeft, cakeTop, textLeft + startDrawingCake , cakeTop + startDrawingCake);
                }
                cakeIcon.draw(canvas);
            }
        } else if (emoticonFitsIntoSpace) {

            if (event instanceof Event) {
                textFittedIntoSpace = eventRealWidth + 2*mTextPadding - emoticonSize - mTextPadding >= mTextMinWidth ? 1 : 0;
            } else {
                // An item that is not an Event reaches this branch as a task whose checkbox did
                // not fit. It reserves twice the emoticon size before text counts as fitting.
                textFittedIntoSpace = eventRealWidth + 2*mTextPadding - emoticonSize*2 - mTextPadding >= mTextMinWidth ? 1 : 0;
            }

            int lines;
            if (allowTwoLines) {
                lines = Math.min(layoutAllDayEvent.getLineCount(), 2);
            } else {
                lines = 1;
            }

            float flexibleMargin = mTextPaddingTopAllDayEvent + lines * mAllDayTextFontSpacing;
            float onLeftSpace = (flexibleMargin - emoticonSize) / 2;
            int emoticonTop = Math.round(rect.top + onLeftSpace);

            if (mRightToLeftLayout && textFittedIntoSpace == 0) {
                textRight = (int) (textRight - (eventRealWidth - emoticonSize) / 2);
            } else if (textFittedIntoSpace == 0) {
                textLeft = (int) (textLeft + ((eventRealWidth - emoticonSize) / 2));
            }

            if (emoticonDrawable != null) {
                if (mRightToLeftLayout) {
                    emoticonDrawable.setBounds((int) (textRight - emoticonSize), emoticonTop, textRight, (int) (emoticonTop + emoticonSize));
                } else {
                    emoticonDrawable.setBounds(textLeft, emoticonTop, (int) (textLeft + emoticonSize), (int) (emoticonTop + emoticonSize));
                }
                emoticonDrawable.draw(canvas);
            }
        } else {
            if (event instanceof Task) {
                // A task too narrow for its checkbox draws no title at all.
                textFittedIntoSpace = 0;
            } else {
                textFittedIntoSpace = eventRealWidth + 2 * mTextPadding >= mTextMinWidth ? 1 : 0;
            }
        }


        if (textFittedIntoSpace != 0) {
            // The clip width is reduced by the icons in the same priority as the text shift. For
            // an emoticon alone, only Events are reduced.
            if (event instanceof Task && taskFitsIntoSpace && emoticonFitsIntoSpace) {
                eventRealWidth = (int) (eventRealWidth - (mTaskCheckboxWidth + mTextPadding + emoticonSize));
            } else if (event instanceof Task && taskFitsIntoSpace) {
                eventRealWidth = (int) (eventRealWidth - (mTaskCheckboxWidth + mTextPadding));
            } else if (event instanceof Birthday && cakeFitsIntoSpace) {
                eventRealWidth = (int) (eventRealWidth - (startDrawingCake + mTextPadding));
            } else if (event instanceof Event && emoticonFitsIntoSpace) {
                eventRealWidth = (int) (eventRealWidth - (emoticonSize + mTextPadding));
            }

            // The layout is drawn at the origin, so rect is reused as a clip in translated
            // coordinates. The save/restore pair undoes both the translate and the clip.
            canvas.save();
            canvas.translate(rect.left, rect.top);
            int oldTop = rect.top;
            rect.left = 0;
            rect.right = eventRealWidth;
            rect.top = 0;
            if (allowTwoLines) {
                rect.bottom = (int) (mAllDayTextClipBottom2Lines);
            } else  {
                rect.bottom = (int) (mAllDayTextClipBottom1Line);
            }

            // The canvas is already translated, so the all-day limit is moved into local space by
            // subtracting oldTop. For example, bar 100, area 80, margin 1 and oldTop 150 give a
            // bottom of 29.
            if (rect.bottom > mHeightBarTop + mHeightAllDayArea - marginForRoundedCorner - oldTop) {
                rect.bottom = (int) Math.round(mHeightBarTop + mHeightAllDayArea - marginForRoundedCorner - oldTop);
            }

            // This clip also hides the part of the widened single-line layout past eventRealWidth.
            canvas.clipRect(rect);
            layoutAllDayEvent.draw(canvas);
            canvas.restore();
        }
    }
}
