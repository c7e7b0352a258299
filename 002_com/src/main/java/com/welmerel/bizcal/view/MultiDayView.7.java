package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.PopupMenu;
import androidx.core.graphics.ColorUtils;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.util.EmoticonsUtil;
import com.welmerel.bizcal.util.SharedColorUtil;
import com.welmerel.bizcal.util.Util;
import java.util.HashMap;

/**A view that displays the events and tasks of one or more days in a time grid.*/
public class MultiDayView extends View implements View.OnTouchListener, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnDoubleTapListener, View.OnGenericMotionListener, PopupMenu.OnMenuItemClickListener {

    protected Context mContext;

    protected int mWidth, mHeight;
    private int mDayNumber;
    private int mJulianStartDay, mJulianToday;
    protected boolean mUseForPrinting;
    private boolean mRightToLeftLayout;

    private int mEmoticonSize, mEmoticonPaddingTop, mTaskCheckboxWidth, mTaskCheckboxHeight;
    private float mHeightPerHour, mHeightPerMinute, mWidthPerDay, mCurrentTimeLineY1, mCurrentTimeLineY2, mTranslateX, mTranslateY;
    protected float mHeightBarTop, mWidthBarLeft, mFontSizeTitleFactor;
    private float mTextMinWidth, mTextLayoutExtraSpace, mTextPaddingReduceVertical, mHandleWidth,
            mHandleHeight, mHandleTopBottomLineHeight, mHandleTopX, mHandleTopY, mHandleBottomX, mHandleBottomY;
    private float mEventMinVerticalTextAreaBeforeScroll, mEventMinHeight, mEventMinHeightTwoLines, mTextPadding, mTimeTextWidth, mHeightForEvents, mHeightAllDayArea, mIndentOverlapping;
    private float mDraggedEventX, mDraggedEventY, mDraggedEventShadowY1, mDraggedEventShadowY2, mPaddingAllDayEvent, mRoundCorners;
    private int mDraggedEventIndex, mDragAndDropMode, mTaskLine, mColorActiveIndicator, mColorDisabledEvents, mColorTriangleDefault, mColorTriangleTop, mColorTriangleBottom, mFadePastEventsAlpha;

    private Bitmap mBitmapHandleTop, mBitmapHandleBottom;

    private Drawable mTaskActiveCheckbox, mTaskInactiveCheckbox;

    private boolean mDragAndDropResizeAndMoveCopiedEvent, mIsDarkTheme, mIndicateStatus, mShowColorizedDays, mAdjustEventTextColor, mShowTimes, mDragActive, mDraggedEventShowHandles,
            mDrawEmoticon, mEventTextColorAlwaysBlack, mOverlappingItemsMode;
    protected boolean mOnlyDrawFrame;

    private String mActiveEventInstanceId;

    /**
     * Keyed by day, with Integer colours.
     */
    private HashMap mColorizedDays;
    private BaseItem mDraggedEvent;

    private final Paint mPaintRect = new Paint();
    protected Paint mPaintRectBorder = new Paint(), mPaintBodyBG = new Paint();
    private final Paint mPaintCurrentTimeLine = new Paint();
    private final TextPaint mPaintTaskText = new TextPaint(), mPaintColoredText = new TextPaint();
    private final Paint mPaintOverlappingBorder = new Paint();
    private final Rect mBounds = new Rect();
    private Rect mRect = new Rect();

    /** The text layouts of the drawn items, by item index */
    protected StaticLayout[] mLayouts = null;

    /**Draws one event or task of the given day onto the canvas, together with its text, task checkbox and emoticon.<br>
     * For the dragged item it also draws the resize handles.*/
    private void drawOneEvent(Canvas canvas, BaseItem event, int dayIndex, int eventIndex, boolean drawAsTransparentOverlay) {
        // During drag modes 1 and 2 (mode 2 only with a copied event), the dragged item is skipped
        // in the normal pass and drawn only by the overlay pass.
        if (eventIndex == mDraggedEventIndex && !drawAsTransparentOverlay && (mDragAndDropMode == 1 || mDragAndDropMode == 2 && mDragAndDropResizeAndMoveCopiedEvent))
            return;

        if (event.isMarkedForDeletion()) // hide items marked for deletion
            return;

        boolean isMultiSelectionEvent = isMultiSelectionEvent(event);
            int startOffsetMinute = event.getStartMinute();
            int endOffsetMinute = event.getEndMinute();

            // A later-day copy of a multi-day item starts at midnight.
            if (event.isMultiDayDuplicate())
                startOffsetMinute = 0;

            // An item ending on a later day runs to the end of this day, 24 * 60 = 1440 minutes.
            if (event.getEndDay() > event.getStartDay())
                endOffsetMinute = 60 * 24;

            float left, right;
            int totalColumns = event.getMaxColumns();

            if (totalColumns == 1) {
                left = mRightToLeftLayout? (-mTranslateX + mWidthPerDay * ((mDayNumber - dayIndex) - 1) + 1) : (-mTranslateX + mWidthBarLeft + mWidthPerDay * dayIndex + 1);
                right = mWidthPerDay + left - 2;
            }
            else {
                int currentColumn = event.getColumn();

                // In overlapping mode each further column is indented by mIndentOverlapping from
                // the start side but still reaches the far edge of the day.
                if (mOverlappingItemsMode) {
                    left = mRightToLeftLayout ? (-mTranslateX + mWidthPerDay * (mDayNumber - dayIndex - 1) + 1) : (-mTranslateX + mWidthBarLeft + mWidthPerDay * dayIndex + 1 + currentColumn * mIndentOverlapping);
                    right = mRightToLeftLayout ? (-mTranslateX + mWidthPerDay * (mDayNumber - dayIndex - 1) - 1 + (mWidthPerDay - currentColumn * mIndentOverlapping)) : (-mTranslateX + mWidthBarLeft + mWidthPerDay * (dayIndex + 1) - 1);
                }
                else {
                    // Columns share the day width minus a 1 px margin at each side and a 2 px gap
                    // between neighbours. With mWidthPerDay 100 and 3 columns each is (100 - 2 -
                    // 4) / 3 = 31.33 px wide, and column c starts at 1 + c * 33.33.
                    float columnWidth = (mWidthPerDay - 2 - (totalColumns - 1) * 2) / totalColumns;
                    // In right-to-left layout the columns are mirrored, so column 0 sits at the
                    // right end of the day.
                    left = mRightToLeftLayout ? (-mTranslateX + mWidthPerDay * (mDayNumber - dayIndex - 1) + 1 + (mWidthPerDay - currentColumn * (columnWidth + 2) - columnWidth)) : (-mTranslateX + mWidthBarLeft + mWidthPerDay * dayIndex + 1 + currentColumn * (columnWidth + 2));
                    right = left + columnWidth;
                }
            }

            // The 1 px insets at top and bottom leave a gap between items that meet.
            float top = mHeightBarTop + mHeightAllDayArea + startOffsetMinute * mHeightPerMinute - mTranslateY + 1;
            float bottom = mHeightBarTop + mHeightAllDayArea + endOffsetMinute * mHeightPerMinute - mTranslateY - 1;

            // Enforces the minimum height but never lets the item run past the end of the day. A
            // very short item at the end of the day is moved up so its bottom meets dayBottom.
            if (bottom - top < mEventMinHeight) {
                bottom = top + mEventMinHeight;
                float dayBottom = mHeightBarTop + mHeightAllDayArea + 24 * mHeightPerHour - mTranslateY;
                if (bottom > dayBottom) {
                    top = dayBottom - mEventMinHeight;
                    bottom = top + mEventMinHeight;
                }
            }

            // During an active drag the overlay follows the drag position and spans a full day
            // width, keeping the computed height.
            if (drawAsTransparentOverlay && mDragActive) {
                float height = bottom - top;
                float width = mWidthPerDay - 2;
                float x = mDraggedEventX;
                float y = mDraggedEventY;
                left = x;
                top = y;
                right = x + width;
                bottom = y + height;
            }

            float layoutLeft;

            // Only items overlapping the visible events area are drawn. Items above or below only
            // set the colour of the top or bottom triangle.
            if (bottom >= mHeightBarTop + mHeightAllDayArea && top <= mHeightBarTop + mHeightAllDayArea + mHeightForEvents) {
                final boolean dayIsColorized = mShowColorizedDays && mColorizedDays != null && mColorizedDays.containsKey(event.getStartDay());
                boolean isTask = (event instanceof Task);
                boolean transparentStrokeView = false;
                final TextPaint paint;

                if (!isTask) {
                    // Frame style is used for availability 1 when status indication is on, or
                    // always when mOnlyDrawFrame is set.
                    transparentStrokeView = ((Event) event).getAvailability() == 1 && mIndicateStatus || mOnlyDrawFrame;

                    if (transparentStrokeView) {
                        paint = mPaintColoredText;
                        // The active instance of a frame-style event is drawn filled with white
                        // text, unless it is the drag overlay or part of a multi-selection.
                        if (mActiveEventInstanceId != null && mActiveEventInstanceId.equals(event.getId()) && !drawAsTransparentOverlay && !isMultiSelectionEvent) {
                            mPaintColoredText.setColor(Color.WHITE);
                            transparentStrokeView = false;
                        }
                        else
                            mPaintColoredText.setColor(dayIsColorized ? SharedColorUtil.getReadableColorOnColorizedDay((Integer) mColorizedDays.get(event.getStartDay()), event.getColor(), 2, false) : event.getTextColorOnBlankBg());
                    }
                    else
                        paint = getTextPaint(event);
                }
                else {
                    paint = mPaintTaskText;

                    final boolean setTextColorBlack = mEventTextColorAlwaysBlack || (mAdjustEventTextColor && !event.getTextColorOnColoredBgIsWhite());

                    // Past tasks get the faded text colour unless drawn as the overlay or
                    // multi-selected.
                    if (!drawAsTransparentOverlay
                            && !isMultiSelectionEvent && fadeEvent(event))
                        mPaintTaskText.setColor(ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha));
                    else
                        mPaintTaskText.setColor(drawAsTransparentOverlay || isMultiSelectionEvent ? (setTextColorBlack ? Color.BLACK : Color.WHITE) : (dayIsColorized ? SharedColorUtil.getReadableColorOnColorizedDay((Integer) mColorizedDays.get(event.getStartDay()), event.getColor(), 2, false) : event.getTextColorOnBlankBg()));
                }

                boolean isEvent = (event instanceof Event);

                // The strike-through flag is set or cleared on every call because
                // mPaintColoredText and mPaintTaskText are reused for every item. Without the
                // clear, a cancelled event would strike through the next item.
                if (isEvent && ((Event) event).getEventCancelled())
                    paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                else
                    paint.setFlags(paint.getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

                float allocatedEventMinWidth = mTextMinWidth;
                // Height for the text, from the top of the text rect to the bottom including the
                // extra layout space.
                float availableHeight = bottom + mTextLayoutExtraSpace - (top - mTextPaddingReduceVertical + mTextPadding);

                String emoticonString = mDrawEmoticon?(isEvent?((Event)event).getEmoticon():((Task)event).getEmoticon()):null;

                mRect.set(Math.round(left + mTextPadding), Math.round(top - mTextPaddingReduceVertical + mTextPadding), Math.round(right - mTextPadding), Math.round(bottom + mTextLayoutExtraSpace));

                StaticLayout layout;
                // Two lines are used when times are hidden or the item is tall enough; otherwise a
                // single line.
                boolean useDoubleLineDisplay = !mShowTimes || bottom - top >= mEventMinHeightTwoLines;
                float emoticonWidth = emoticonString != null?mEmoticonSize + mTextPadding * 2:0;

                if (useDoubleLineDisplay) {
                    // keep the text visible when the item starts above the visible events area
                    int visibleAreaTop = Math.round(mHeightBarTop + mHeightAllDayArea + 1 - mTextPaddingReduceVertical + mTextPadding);

                    // The item starts above the visible events area. If more than
                    // mEventMinVerticalTextAreaBeforeScroll of it stays visible, the text is
                    // pinned to the visible top. Otherwise the text keeps that height above the
                    // item bottom and scrolls out with the item. With a minimum of 40 and a bottom
                    // 20 px below the visible top, the text starts 20 px above the visible top.
                    if (mRect.top < visibleAreaTop && mRect.bottom - visibleAreaTop > mEventMinVerticalTextAreaBeforeScroll) {
                        availableHeight -= visibleAreaTop - mRect.top;
                        mRect.top = visibleAreaTop;
                    }
                    else if (mRect.top < visibleAreaTop) {
                        availableHeight -= mRect.bottom - mEventMinVerticalTextAreaBeforeScroll - mRect.top;
                        mRect.top = Math.round(mRect.bottom - mEventMinVerticalTextAreaBeforeScroll);
                    }

                    layout = getEventLayout(mLayouts, eventIndex, event, paint, mRect, mRect.width(), false, drawAsTransparentOverlay || isMultiSelectionEvent, allocatedEventMinWidth, emoticonString);
                }
                else if (!mRightToLeftLayout) {
                    // mRect is widened by five view widths only for the getEventLayout call and
                    // restored right after. The width argument still passes the unwidened width.
                    final int availableWidthToRight = mWidth * 5;
                    mRect.right += availableWidthToRight;
                    layout = getEventLayout(mLayouts, eventIndex, event, paint, mRect, mRect.width() - availableWidthToRight, true, drawAsTransparentOverlay || isMultiSelectionEvent, allocatedEventMinWidth, emoticonString);
                    mRect.right -= availableWidthToRight;
                }
                else {
                    // In right-to-left single-line display, the minimum width is the width of the
                    // title's first word, plus the emoticon width if any, and never less than
                    // mTextMinWidth.
                    String eventTitle = event.getEventTitleOrNoTitle(mContext);

                    if (eventTitle != null) {
                        int firstSpaceOccurrence = eventTitle.indexOf(" ");

                        if (firstSpaceOccurrence != -1)
                            eventTitle = eventTitle.substring(0, firstSpaceOccurrence);

                        paint.getTextBounds(eventTitle, 0, eventTitle.length(), mBounds);
                        float width = mBounds.width();
                        allocatedEventMinWidth = Math.max(emoticonString != null?width + emoticonWidth:width, mTextMinWidth);
                    }

                    layout = getEventLayout(mLayouts, eventIndex, event, paint, mRect, mRect.width(), true, drawAsTransparentOverlay || isMultiSelectionEvent, allocatedEventMinWidth, emoticonString);
                }

                // In left-to-right layout the shape never covers the left bar. Top and bottom are
                // clamped 1 px inside the events area.
                layoutLeft = mRightToLeftLayout ? left : Math.max(mWidthBarLeft + 1, left);
                float rectTop = Math.max(mHeightBarTop + mHeightAllDayArea + 1, top);
                float rectBottom = Math.min(mHeightBarTop + mHeightAllDayArea + mHeightForEvents - 1, bottom);

                // Colour priority: disabled items in mode 1, then the dragged item in mode 2, then
                // the active instance, then the item's own colour.
                if (mDragAndDropMode == 1 && !event.isCanModify()) {
                    mPaintRect.setColor(mColorDisabledEvents);
                }
                else if (mDragAndDropMode == 2 && eventIndex == mDraggedEventIndex && !drawAsTransparentOverlay) {
                    mPaintRect.setColor(mColorActiveIndicator);
                }
                else if (mActiveEventInstanceId != null && (mActiveEventInstanceId).equals(event.getId()) && !drawAsTransparentOverlay) {
                    mPaintRect.setColor(mColorActiveIndicator);
                } else {
                    if (!transparentStrokeView || (drawAsTransparentOverlay && mDraggedEventShowHandles)) {
                        if (fadeEvent(event)) {
                            // In overlapping mode, past items are faded with an opaque lighter or
                            // darker shade instead of alpha, so an indented item drawn over
                            // another does not let the one beneath show through.
                            if (mOverlappingItemsMode) {
                                if (mIsDarkTheme)
                                    mPaintRect.setColor(SharedColorUtil.getDarkerCalendarColor(event.getColor()));
                                else
                                    mPaintRect.setColor(SharedColorUtil.getLighterCalendarColor(event.getColor(), 0.45f));
                            }
                            else
                                mPaintRect.setColor(ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha));
                        }
                        else
                            mPaintRect.setColor(event.getColor());
                    }
                }

                // Nothing is drawn when the clamped left edge is not left of the right edge, as
                // for an item scrolled fully under the left bar.
                if (right > layoutLeft) {
                    boolean showEmoticon = isEvent ? emoticonString != null && layout != null && (layout.getLineCount() != 1 && mRect.width() >= mTimeTextWidth + mEmoticonSize || (layout.getLineCount() == 1 || !useDoubleLineDisplay) && mRect.width() >= mEmoticonSize + allocatedEventMinWidth) : (emoticonString != null && mRect.width() >= allocatedEventMinWidth);

                    Drawable checkboxDrawable = null;
                    boolean showTaskCheckbox = false;

                    if (isTask) {
                        checkboxDrawable = ((Task)event).isStatus() ? mTaskActiveCheckbox : mTaskInactiveCheckbox;
                        // With an emoticon beside it, the checkbox needs room for twice its width.
                        showTaskCheckbox = showEmoticon ? right - mTextPadding * 2 - layoutLeft > mTaskCheckboxWidth * 2 : right - mTextPadding * 2 - layoutLeft > mTaskCheckboxWidth;
                    }

                    if (!drawAsTransparentOverlay && !isMultiSelectionEvent) {
                        // A task with a checkbox is marked by a bar mTaskLine high at its top in
                        // the text colour, not by a filled block. In overlapping mode, indented
                        // columns also get a background body and a border.
                        if (isTask && showTaskCheckbox) {
                            if (fadeEvent(event))
                                mPaintRect.setColor(ColorUtils.setAlphaComponent(event.getTextColorOnBlankBg(), mFadePastEventsAlpha));
                            else
                                mPaintRect.setColor(dayIsColorized ? SharedColorUtil.getReadableColorOnColorizedDay((Integer) mColorizedDays.get(event.getStartDay()), event.getColor(), 2, false) : event.getTextColorOnBlankBg());

                            if (mOverlappingItemsMode && totalColumns > 1) {
                                if (event.getColumn() > 0) {
                                    float borderRight = (mUseForPrinting && dayIndex == mDayNumber - 1) ? (right - mPaddingAllDayEvent) : right;
                                    canvas.drawRoundRect(layoutLeft, rectTop, right, rectBottom + mTaskLine, mRoundCorners, mRoundCorners, mPaintBodyBG);
                                    mPaintRectBorder.setColor(event.getTextColorOnBlankBg());
                                    canvas.drawRoundRect(layoutLeft, rectTop, borderRight, rectBottom + mTaskLine, mRoundCorners, mRoundCorners, mPaintRectBorder);
                                }
                            }

                            canvas.drawRoundRect(layoutLeft, rectTop, right, rectTop + mTaskLine, mRoundCorners, mRoundCorners, mPaintRect);
                        } else {
                            if (transparentStrokeView) {
                                float borderRight = (mUseForPrinting && dayIndex == mDayNumber - 1) ? (right - mPaddingAllDayEvent) : right;
                                canvas.drawRoundRect(layoutLeft, rectTop, right, rectBottom, mRoundCorners, mRoundCorners, mPaintBodyBG);
                                mPaintRectBorder.setColor(event.getTextColorOnBlankBg());
                                canvas.drawRoundRect(layoutLeft, rectTop, borderRight, rectBottom, mRoundCorners, mRoundCorners, mPaintRectBorder);
                            }
                            else {
                                canvas.drawRoundRect(layoutLeft, rectTop, right, rectBottom, mRoundCorners, mRoundCorners, mPaintRect);
                                if (mOverlappingItemsMode) {
                                    if (totalColumns > 1) {
                                        if (event.getColumn() > 0)
                                            canvas.drawRoundRect(layoutLeft, rectTop, right, rectBottom, mRoundCorners, mRoundCorners, mPaintOverlappingBorder);
                                    }
                                }
                            }
                        }
                    }
                    else {
                        // Overlay or multi-selected item. The background body is drawn first
                        // except during an active drag. The alpha of 190 is reset to 255
                        // afterwards because the paints are shared with later items.
                        if (!mDragActive)
                            canvas.drawRoundRect(layoutLeft, rectTop, right, rectBottom, mRoundCorners, mRoundCorners, mPaintBodyBG);

                        if (transparentStrokeView) {
                            mPaintBodyBG.setAlpha(190);
                            canvas.drawRoundRect(layoutLeft, rectTop, right, rectBottom, mRoundCorners, mRoundCorners, mPaintBodyBG);
                            mPaintBodyBG.setAlpha(255);
                            mPaintRectBorder.setColor(event.getTextColorOnBlankBg());
                            canvas.drawRoundRect(layoutLeft, rectTop, right, rectBottom, mRoundCorners, mRoundCorners, mPaintRectBorder);

                            if (isMultiSelectionEvent)
                                drawMultiSelectionMarker(canvas, layoutLeft, rectTop, right, rectBottom);
                        }
                        else {
                            if (isMultiSelectionEvent) {
                                canvas.drawRoundRect(layoutLeft, rectTop, right, rectBottom, mRoundCorners, mRoundCorners, mPaintRect);
                                mPaintRect.setAlpha(255);
                                drawMultiSelectionMarker(canvas, layoutLeft, rectTop, right, rectBottom);
                            }
                            else {
                                mPaintRect.setAlpha(190);
                                canvas.drawRoundRect(layoutLeft, rectTop, right, rectBottom, mRoundCorners, mRoundCorners, mPaintRect);
                                mPaintRect.setAlpha(255);
                            }
                        }

                        // Only the dragged overlay records its clamped vertical range as the drag
                        // shadow.
                        if (!isMultiSelectionEvent) {
                            mDraggedEventShadowY1 = rectTop;
                            mDraggedEventShadowY2 = rectBottom;
                        }
                    }

                    // The current-time line crosses an item only on today's column, only when it
                    // lies wholly within the item's clamped rect, and never on the overlay or a
                    // multi-selected item.
                    if (mJulianStartDay + dayIndex == mJulianToday) {
                        if (mCurrentTimeLineY1 >= rectTop && mCurrentTimeLineY2 <= rectBottom && !drawAsTransparentOverlay && !isMultiSelectionEvent)
                            canvas.drawRect(layoutLeft, mCurrentTimeLineY1, right, mCurrentTimeLineY2, mPaintCurrentTimeLine);
                    }

                    int textHeight = (int) paint.getTextSize();

                    // A larger title font reduces the emoticon size taken from the text height.
                    if (mFontSizeTitleFactor > 1.0f)
                        textHeight = (int) (textHeight - mFontSizeTitleFactor * mEmoticonPaddingTop);

                    // also decides whether there is enough room to draw the text
                    boolean hasMininumHorizontalSpace;

                    if (showTaskCheckbox && showEmoticon) {
                        hasMininumHorizontalSpace = right - left - mTaskCheckboxWidth * 2 - mTextPadding >= mTextMinWidth;
                        // The checkbox sits 3/4 down the free height for 4 or more days and 3/5
                        // otherwise. A 60 px rect with a 20 px checkbox leaves 40 px free, giving
                        // an offset of 30 or 24 px.
                        int checkBoxTop = mRect.top + (mRect.bottom - mRect.top - mTaskCheckboxHeight) * 3 / (mDayNumber >= 4 ? 4 : 5);
                        int checkBoxLeft = mRightToLeftLayout ? (mRect.right - mTaskCheckboxWidth) : mRect.left;

                        // Too narrow for the text, so the checkbox and emoticon are centred
                        // horizontally.
                        if (!hasMininumHorizontalSpace)
                            checkBoxLeft += mRightToLeftLayout ? -(((mRect.right - mRect.left) - mTaskCheckboxWidth * 2) / 2) : ((mRect.right - mRect.left) - mTaskCheckboxWidth * 2) / 2;

                        // A colourised copy of the checkbox is created on every draw, tinted with
                        // the text colour.
                        checkboxDrawable = new BitmapDrawable(getResources(), Util.colorizeDrawable(checkboxDrawable, paint.getColor(), 0, 0));
                        checkboxDrawable.setBounds(checkBoxLeft, checkBoxTop, checkBoxLeft + mTaskCheckboxWidth, checkBoxTop + mTaskCheckboxHeight);
                        checkboxDrawable.draw(canvas);

                        int emoticonLeft = mRightToLeftLayout?(int)(checkBoxLeft - (mTaskCheckboxWidth + mTextPadding)):(int)(checkBoxLeft + (mTaskCheckboxWidth + mTextPadding));
                        if (!hasMininumHorizontalSpace)
                            emoticonLeft = mRightToLeftLayout?(int)(emoticonLeft - mTextPadding):(int)(emoticonLeft + mTextPadding);

                        Drawable emoticonDrawable = EmoticonsUtil.getEmoticon(mContext, emoticonString);
                        if (emoticonDrawable != null) {
                            emoticonDrawable.setBounds(emoticonLeft, checkBoxTop, emoticonLeft + mTaskCheckboxWidth, checkBoxTop + mTaskCheckboxHeight);
                            emoticonDrawable.draw(canvas);
                        }
                    }
                    else if (showTaskCheckbox) {
                        hasMininumHorizontalSpace = right - left - mTaskCheckboxWidth - mTextPadding >= mTextMinWidth;
                        int checkBoxTop = mRect.top + (mRect.bottom - mRect.top - mTaskCheckboxHeight) * 3 / (mDayNumber >= 4 ? 4 : 5);
                        int checkBoxLeft = mRightToLeftLayout ? (mRect.right - mTaskCheckboxWidth) : mRect.left;

                        if (!hasMininumHorizontalSpace)
                            checkBoxLeft += mRightToLeftLayout ? -(((mRect.right - mRect.left) - mTaskCheckboxWidth) / 2) : ((mRect.right - mRect.left) - mTaskCheckboxWidth) / 2;

                        checkboxDrawable = new BitmapDrawable(getResources(), Util.colorizeDrawable(checkboxDrawable, paint.getColor(), 0, 0));
                        checkboxDrawable.setBounds(checkBoxLeft, checkBoxTop, checkBoxLeft + mTaskCheckboxWidth, checkBoxTop + mTaskCheckboxHeight);
                        checkboxDrawable.draw(canvas);
                    }
                    else if (showEmoticon) {
                        hasMininumHorizontalSpace = right - left - textHeight - mTextPadding >= mTextMinWidth;
                        int imageTop = mRect.bottom - mRect.top - mEmoticonPaddingTop * 2 >= textHeight ? mRect.top + mEmoticonPaddingTop : mRect.top;
                        int imageLeft = mRightToLeftLayout?mRect.right - textHeight:mRect.left;

                        if (!hasMininumHorizontalSpace)
                            imageLeft += mRightToLeftLayout ? -(((mRect.right - mRect.left) - textHeight) / 2) : ((mRect.right - mRect.left) - textHeight) / 2;

                        Drawable emoticonDrawable =  EmoticonsUtil.getEmoticon(mContext, emoticonString);
                        if (emoticonDrawable != null) {
                            emoticonDrawable.setBounds(imageLeft, imageTop, imageLeft + textHeight, imageTop + textHeight);
                            emoticonDrawable.draw(canvas);
                        }
                    }
                    else
                        hasMininumHorizontalSpace = !isTask && right - left >= mTextMinWidth;

                    if (isTask) {
                        if (layout != null && hasMininumHorizontalSpace) {
                            // Moves the task text below the bar drawn at the task's top.
                            mRect.top += mTaskLine;
                            mRect.bottom += mTaskLine;

                            if (showTaskCheckbox && showEmoticon) {
                                if (mRightToLeftLayout)
                                    mRect.left = (int) (mRect.left - (mTaskCheckboxWidth * 2 + mTextPadding * 2));
                                else
                                    mRect.left = (int) (mRect.left + (mTaskCheckboxWidth * 2 + mTextPadding * 2));
                            }
                            else if (showTaskCheckbox) {
                                if (mRightToLeftLayout)
                                    mRect.left = (int) (mRect.left - (mTaskCheckboxWidth + mTextPadding));
                                else
                                    mRect.left = (int) (mRect.left + (mTaskCheckboxWidth + mTextPadding));
                            }

                            int visibleW = mRect.right - mRect.left;
                            int lineCount = layout.getLineCount();
                            int currentLineBottom = 0;

                            // Finds the bottom of the last line that fits in availableHeight, so
                            // the clip below hides any partly fitting line. If not even the first
                            // line fits, the clip is only 2 px tall.
                            for (int i = 0; i < lineCount; i++) {
                                int thisLineBottom = layout.getLineBottom(i);
                                if (thisLineBottom <= availableHeight) {
                                    currentLineBottom = thisLineBottom;
                                } else {
                                    break;
                                }
                            }

                            canvas.save();
                            canvas.translate(mRect.left, mRect.top);
                            // After the translate, mRect is reused as the clip in layout-local
                            // coordinates. In right-to-left layout it starts after the space taken
                            // by the checkbox or emoticon.
                            mRect.left = mRightToLeftLayout && showTaskCheckbox?Math.round(showEmoticon ? mTaskCheckboxWidth * 2 + mTextPadding * 2 : mTaskCheckboxWidth + mTextPadding):(mRightToLeftLayout && showEmoticon?Math.round(textHeight + mTextPadding):0);
                            mRect.right = visibleW;
                            mRect.top = 0;
                            mRect.bottom = currentLineBottom + 2;
                            canvas.clipRect(mRect);
                            layout.draw(canvas);
                            canvas.restore();
                        }
                    }
                    else {
                        if (layout != null && hasMininumHorizontalSpace) {
                            if (showEmoticon) {
                                if (mRightToLeftLayout)
                                    mRect.left = mRect.left - (textHeight + mEmoticonPaddingTop);
                                else
                                    mRect.left = mRect.left + (textHeight + mEmoticonPaddingTop);
                            }

                            int visibleW = mRect.right - mRect.left;
                            int lineCount = layout.getLineCount();
                            int currentLineBottom = 0;

                            for (int i = 0; i < lineCount; i++) {
                                int thisLineBottom = layout.getLineBottom(i);
                                if (thisLineBottom <= availableHeight) {
                                    currentLineBottom = thisLineBottom;
                                } else {
                                    break;
                                }
                            }

                            canvas.save();
                            canvas.translate(mRect.left, mRect.top);
                            mRect.left = mRightToLeftLayout && showEmoticon?Math.round(textHeight + mTextPadding):0;
                            mRect.right = visibleW;
                            mRect.top = 0;
                            mRect.bottom = currentLineBottom + 2;
                            canvas.clipRect(mRect);
                            layout.draw(canvas);
                            canvas.restore();
                        }
                    }
                }
            }
            else {
                if (bottom < mHeightBarTop + mHeightAllDayArea) {
                    // -1 means no item above has been seen yet. The first hidden item, or further
                    // items of the same colour, give the triangle their colour. A second colour
                    // switches it to mColorTriangleDefault, and past items get the faded alpha.
                    if (fadeEvent(event))
                        mColorTriangleTop = mColorTriangleTop == -1 || mColorTriangleTop == event.getColor() ? ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha) : ColorUtils.setAlphaComponent(mColorTriangleDefault, mFadePastEventsAlpha);
                    else
                        mColorTriangleTop = mColorTriangleTop == -1 || mColorTriangleTop == event.getColor() ? event.getColor() : mColorTriangleDefault;
                }
                else if (top > mHeightBarTop + mHeightAllDayArea + mHeightForEvents) {
                    if (fadeEvent(event))
                        mColorTriangleBottom = mColorTriangleBottom == -1 || mColorTriangleBottom == event.getColor() ? ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha) : ColorUtils.setAlphaComponent(mColorTriangleDefault, mFadePastEventsAlpha);
                    else
                        mColorTriangleBottom = mColorTriangleBottom == -1 || mColorTriangleBottom == event.getColor() ? event.getColor() : mColorTriangleDefault;
                }
                // Handles of an item outside the visible area are placed from its unclamped left.
                layoutLeft = left;
            }
        if (drawAsTransparentOverlay && mDraggedEventShowHandles) {
            if (top + mHandleTopBottomLineHeight > mHeightBarTop + mHeightAllDayArea && top < mHeightBarTop + mHeightAllDayArea + mHeightForEvents)
                canvas.drawRect(layoutLeft + mRoundCorners / 2, top, right - mRoundCorners / 2, top + mHandleTopBottomLineHeight, mPaintRect);

            if (bottom - mHandleTopBottomLineHeight < mHeightBarTop + mHeightAllDayArea + mHeightForEvents && bottom > mHeightBarTop + mHeightAllDayArea)
                canvas.drawRect(layoutLeft + mRoundCorners / 2, bottom - mHandleTopBottomLineHeight, right - mRoundCorners / 2, bottom, mPaintRect);

            // The handle size is measured once, at canvas density; 0 means not yet measured.
            if (mHandleWidth == 0) {
                mHandleWidth = mBitmapHandleTop.getScaledWidth(canvas);
                mHandleHeight = mBitmapHandleTop.getScaledHeight(canvas);
            }

            mHandleTopX = left - mHandleWidth / 2.36f;
            mHandleTopY = top - mHandleHeight / 1.335f;

            mHandleBottomX = right - mHandleWidth / 1.85f;
            mHandleBottomY = bottom - mHandleHeight / 3.92f;

            // Keeps each handle within a fraction of its width outside the events area. When the
            // item itself extends past that edge, the handle is offset by the same amount so it
            // follows the item out of view.
            if (mRightToLeftLayout) {
                if (layoutLeft < 0)
                    mHandleTopX = Math.max(mHandleTopX, - mHandleWidth / 3.1f) + layoutLeft;
                else
                    mHandleTopX = Math.max(mHandleTopX, - mHandleWidth / 3.1f);

                if (right > mWidth - mWidthBarLeft)
                    mHandleBottomX = Math.min(mHandleBottomX, (mWidth - mWidthBarLeft) - mHandleWidth / 1.55f) + (right - (mWidth - mWidthBarLeft));
                else
                    mHandleBottomX = Math.min(mHandleBottomX, (mWidth - mWidthBarLeft) - mHandleWidth / 1.55f);
            }
            else {
                if (left < layoutLeft)
                    mHandleTopX = Math.max(mHandleTopX, mWidthBarLeft - mHandleWidth / 3.1f) - (layoutLeft - left);
                else
                    mHandleTopX = Math.max(mHandleTopX, mWidthBarLeft - mHandleWidth / 3.1f);

                if (right > mWidth)
                    mHandleBottomX = Math.min(mHandleBottomX, mWidth - mHandleWidth / 1.55f) + (right - mWidth);
                else
                    mHandleBottomX = Math.min(mHandleBottomX, mWidth - mHandleWidth / 1.55f);
            }

            // The top handle appears only on the item's first day and the bottom handle only when
            // the item starts and ends on the same day. Either is drawn only while it overlaps the
            // visible events area.
            if (mDraggedEvent.getMultiDayOriginalStartDay() == mDraggedEvent.getStartDay() && ((!mRightToLeftLayout && mHandleTopX < mWidth && mHandleTopX + mHandleWidth > mWidthBarLeft) || (mRightToLeftLayout && mHandleTopX < mWidth - mWidthBarLeft && mHandleTopX + mHandleWidth > 0)) && mHandleTopY < mHeight && mHandleTopY + mHandleHeight > mHeightBarTop + mHeightAllDayArea) {
                canvas.drawBitmap(mBitmapHandleTop, mHandleTopX, mHandleTopY, mPaintRect);
            }

            if (mDraggedEvent.getStartDay() == mDraggedEvent.getEndDay() && ((!mRightToLeftLayout && mHandleBottomX < mWidth && mHandleBottomX + mHandleWidth > mWidthBarLeft) || (mRightToLeftLayout && mHandleBottomX < mWidth - mWidthBarLeft && mHandleBottomX + mHandleWidth > 0)) && mHandleBottomY < mHeight && mHandleBottomY + mHandleHeight > mHeightBarTop + mHeightAllDayArea) {
                canvas.drawBitmap(mBitmapHandleBottom, mHandleBottomX, mHandleBottomY, mPaintRect);
            }
        }
    }

}
