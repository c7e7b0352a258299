package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;
import android.view.GestureDetector;
import android.view.View;
import androidx.core.graphics.ColorUtils;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.util.EmoticonsUtil;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.SharedColorUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Month grid view. The shown drawing code lays items out as text lines per day cell, in
 * left-to-right or right-to-left order.
 */
public class MonthView extends View implements View.OnTouchListener, GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener, View.OnGenericMotionListener {

    protected float mWidthPerDay;
    protected Context mContext;

    protected TextPaint mPaintColoredText = new TextPaint();
    protected Paint mPaintAdditionalEvents = new Paint();

    protected boolean mFadePastEvents;
    private int mFadePastEventsAlpha;
    private int mFadePastEventsTextColorLightTheme;

    /**
     * Items of all days, addressed per day by an inclusive index range.
     */
    private List mEventList;
    /**
     * Indexed [dayIndex][line]. A non-null entry marks a line already held by a multi-day bar
     * drawn from an earlier day of the row.
     */
    private String[][] mAllDaySlots;
    private boolean mTimeFormat24Hours;
    private SimpleDateFormat mDateFormatHoursMinutes;
    private SimpleDateFormat mDateFormatOnlyHours;
    private String mAmString, mPmString;
    private boolean mAdjustEventTextColor;
    private boolean mEventTextColorAlwaysBlack;

    private boolean mDrawEmoticonsBeforeTitle;
    /**
     * Julian day number compared with item start days.
     */
    private int mJulianToday;
    private Drawable mTaskActiveCheckboxWhite;
    protected Drawable mTaskActiveCheckboxBlack;
    private Drawable mTaskInactiveCheckboxWhite;
    private Drawable mTaskInactiveCheckboxBlack;
    private Drawable mCakeWhite;
    private Drawable mCakeBlack;
    private int mDrawableSize;
    private int mCakeSize;
    private boolean mDrawEmoticons;
    private int mEmoticonCornerSize;

    private HashMap mColorizedDays;
    private final boolean mColorizedDaysDisabledForMonthView;
    private boolean mColorizeDaysSelectionActive = false;

    private BaseItem[] mMoveEvents;

    /**
     * Vertical scroll offset in pixels, subtracted from every row top.
     */
    private float mTranslateY = 0;

    private final Rect mRect = new Rect();
    private final Rect mBounds = new Rect();

    private final boolean mRightToLeftLayout;
    protected boolean mShowDayNumberOnTop;
    private boolean mShowSaturday;
    private boolean mShowSunday;

    protected Calendar mCalendarDraw = Calendar.getInstance();

    /**
     * Draws the items at indices eventOffset..tmpEventCount of mEventList into one day cell.
     * All-day and multi-day items become coloured bars across columns; timed items become single
     * lines. Then a corner emoticon and a count of items that did not fit are added.
     */
    private void drawEventsForDayAsText(Canvas c, int row, int dayIndex, int dayPos, int eventOffset, int tmpEventCount) {
        boolean drawBirthdayAround12 = Settings.Month.getMonthEventsOverMidnight(mContext);
        // The item range is inclusive on both ends. Example: eventOffset 4 and tmpEventCount 7
        // give lineCount 4.
        final int lineCount = tmpEventCount - eventOffset + 1;
        final int tmpCornerEventsCount = Math.min(lineCount, mEventsPerCell);
        // day is the painted column. In right-to-left layout it is mirrored: with 7 columns,
        // dayPos 0 becomes 6. dayPos stays the logical position.
        final int day = mRightToLeftLayout ? mDaysPerRow - 1 - dayPos : dayPos;
        // mTranslateY is subtracted, so every y in this method follows the vertical scroll.
        float rowTop = row * mHeightPerDay - mTranslateY;
        // When the day number sits on top, event lines start below it and its paddings.
        float yPos = rowTop + (mShowDayNumberOnTop ? mDayNumberHeight + mPaddingDayNumber + mPaddingDayNumberText : 0);

        int cornerEventsCount = tmpCornerEventsCount;
        // The corner emoticon is only considered when the day's first item starts today or later.
        if (mDrawEmoticons && ((BaseItem) mEventList.get(eventOffset)).getStartDay() >= mJulianToday) {
            // an emoticon in the cell's corner leaves fewer lines for the event titles
            for (int v = eventOffset; v <= tmpEventCount; v++) {
                BaseItem baseItem = (BaseItem) mEventList.get(v);
                // When the month-over-midnight setting is on, this matches a multi-day duplicate
                // on the day after its original start that ends before its original start minute.
                // Such items only spill a little past midnight. They are not counted here and are
                // not drawn below.
                boolean isOverMidnight = drawBirthdayAround12 && baseItem.isMultiDayDuplicate() && baseItem.getStartDay() - 1 == baseItem.getMultiDayOriginalStartDay() && baseItem.getEndMinute() < baseItem.getMultiDayOriginalStartMinute();
                // && binds tighter than ||, so this matches either of two cases. The first is a
                // non-cancelled Event with an emoticon that is not an over-midnight duplicate. The
                // second is an open Task (isStatus false) with an emoticon that lies in the future
                // or is all-day.
                if (baseItem instanceof Event && !((Event)baseItem).getEventCancelled() && !isOverMidnight && ((Event)baseItem).getEmoticon() != null || baseItem instanceof Task && ((Task)baseItem).getEmoticon() != null && !((Task)baseItem).isStatus() && (baseItem.getBegin() > System.currentTimeMillis() || baseItem.isAllDay())) {
                    // Lines that fit above the corner emoticon. Example: height 120, day number
                    // 20, padding 4, text padding 4 (number on top), emoticon 24, spacing 16 gives
                    // 68 / 16 = 4.25, so 4 lines, capped at lineCount. Math.max(0, ...) keeps a
                    // short cell from going negative.
                    cornerEventsCount = Math.min(lineCount, (int) Math.max(0, Math.floor(((mHeightPerDay - mDayNumberHeight - mPaddingDayNumber) - (mShowDayNumberOnTop ? mPaddingDayNumberText : 0) - mEmoticonCornerSize) / (mTextFontSpacing))));
                    break;
                }
            }
        }

        int y = 0;

        // j counts display lines (slots) in the cell and y counts items consumed from mEventList,
        // so they can drift apart. j advances when an item takes a line or when a line is already
        // held by an all-day bar. y advances for every item, including all-day duplicates that are
        // not redrawn and skipped over-midnight items, and neither of those uses a line.
        for (int j = 0; j < cornerEventsCount; ) {
            if ((eventOffset + y) > tmpEventCount) {
                break;
            }
            // A non-null entry means a multi-day bar started on an earlier day of this row already
            // covers line j here, so this line is skipped without consuming an item.
            if (mAllDaySlots[dayIndex][j] == null) {
                String emoticon = null;
                BaseItem event = (BaseItem) mEventList.get(eventOffset + y);
                boolean isOverMidnightDuplicate = drawBirthdayAround12 && event.isMultiDayDuplicate() && event.getStartDay() - 1 == event.getMultiDayOriginalStartDay() && event.getEndMinute() < event.getMultiDayOriginalStartMinute();
                if (event.drawAsAllDay()) {
                    // The bar is drawn in four cases: on the first column of a row, so a bar
                    // continuing from the previous week is repeated; for a non-duplicate item; for
                    // a timed item whose original start was the previous day; or when
                    // eventAlreadyDrawn finds no slot for this id. In any other case the item is
                    // skipped and j stays put.
                    if (dayPos == 0 || (!event.isMultiDayDuplicate() || (!event.isAllDay() && !event.isExchangeAllDay() && event.getMultiDayOriginalStartDay() == event.getStartDay() - 1) || !eventAlreadyDrawn(dayIndex, event.getId(), mEventsPerCell, mAllDaySlots))) {
                        int eventDays = getDaysForEvent(event);
                        // With rounded corners the bar is inset vertically by mTitlePadding at top
                        // and bottom.
                        float roundCornerVerticalShift = mDrawRoundCorners ? mTitlePadding : 0;
                        // Only all-day items get an inset at the bar's far end. A timed multi-day
                        // bar runs to the column edge.
                        float roundCornerPadding = event.isAllDay() || event.isExchangeAllDay() ? mTitlePadding : 0;
                        if (eventDays > 1) {
                            // Reserves line j on the following days the bar spans, so their cells
                            // take the else branch below instead of drawing over it.
                            fillAllDaySlots(mAllDaySlots, dayIndex, eventDays, j, event);
                        }
                        // days that aren't displayed should not be painted
                        if (!mShowSaturday || !mShowSunday) {
                            // Example: an item running Fri–Mon has eventDays 4; with Saturday and
                            // Sunday hidden it covers 2 columns.
                            eventDays -= getNumberOfHiddenDaysBetween(dayIndex, eventDays, mWeekStartDay, mShowSaturday, mShowSunday);
                        }
                        // trim event to end of week
                        if (eventDays > (mDaysPerRow - dayPos)) {
                            eventDays = mDaysPerRow - dayPos;
                        }
                        int iconOffset = 0;
                        if (fadeEvent(event)) {
                            int colorWithAlpha = ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha);
                            mPaintBars.setColor(colorWithAlpha);
                        } else {
                            mPaintBars.setColor(event.getColor());
                        }
                        // Lines after the first are pushed down one pixel so stacked bars don't
                        // touch.
                        if (j > 0) {
                            iconOffset = 1;
                        }
                        if (mRightToLeftLayout) {
                            // In right-to-left layout the bar grows leftward from the start
                            // column. Example: day 6 and eventDays 3 cover columns 4..6. The
                            // end-side padding then moves to the left edge.
                            float x = (mWidthPerDay * (day - eventDays + 1)) + roundCornerPadding;
                            float y1 = yPos + j * (mTextFontSpacing + mAdditionalSpaceForEvent) + iconOffset + roundCornerVerticalShift;
                            float x2 = (mWidthPerDay * (day + 1)) - mTitlePadding;
                            float y2 = yPos + (j + 1) * (mTextFontSpacing + mAdditionalSpaceForEvent) - roundCornerVerticalShift;
                            c.drawRoundRect(x, y1, x2, y2, mRoundCorners, mRoundCorners, mPaintBars);
                        } else {
                            float x = (mWidthPerDay * day) + mTitlePadding;
                            float y1 = yPos + j * (mTextFontSpacing + mAdditionalSpaceForEvent) + iconOffset + roundCornerVerticalShift;
                            float x2 = (mWidthPerDay * (eventDays + day)) - roundCornerPadding;
                            float y2 = yPos + (j + 1) * (mTextFontSpacing + mAdditionalSpaceForEvent) - roundCornerVerticalShift;
                            c.drawRoundRect(x, y1, x2, y2, mRoundCorners, mRoundCorners, mPaintBars);
                        }
                        float width;
                        float startX;
                        if (mRightToLeftLayout) {
                            width = (mWidthPerDay * (day - eventDays + 1)) + mPaddingTextLeftRight;
                        } else {
                            width = (mWidthPerDay * (dayPos)) + mPaddingTextLeftRight;
                        }
                        startX = width;
                        float startY = yPos + j * (mTextFontSpacing + mAdditionalSpaceForEvent) - mPaddingTextTop;
                        // && binds tighter than ||: black text is used when forced, or when colour
                        // adjustment is on and the item does not ask for white.
                        boolean textColorOnColoredBgIsBlack = (mEventTextColorAlwaysBlack || mAdjustEventTextColor && !event.getTextColorOnColoredBgIsWhite());
                        if (mDrawEmoticonsBeforeTitle && event instanceof Event) {
                            emoticon = ((Event) event).getEmoticon();
                        } else if (mDrawEmoticonsBeforeTitle && event instanceof Task) {
                            emoticon = ((Task) event).getEmoticon();
                        }
                        Drawable mCakeDrawable;
                        float iconWidth;
                        if (emoticon != null) {
                            // Emoticon drawables are cached in mEmoticons by their string. A
                            // cached instance is shared by every cell, so setBounds must run
                            // before each draw call, as it does below.
                            mCakeDrawable = mEmoticons.get(emoticon) != null ? (Drawable) mEmoticons.get(emoticon) : EmoticonsUtil.getEmoticon(mContext, emoticon);

                            if (mCakeDrawable != null) {
                                float widthToAddTask = 0;
                                // Centres the icon on the line: half the full line height minus
                                // half the icon size.
                                int top = (int) (startY + ((mTextFontSpacing + mAdditionalSpaceForEvent + mTextSpacingTopBottom) / 2) - mCakeSize / 2);
                                if (event instanceof Task) {
                                    Drawable drawable;
                                    if (((Task) event).isStatus()) {
                                        // Faded past tasks pick their checkbox by theme (black on
                                        // dark), matching the faded text colour chosen further
                                        // down. Otherwise the checkbox follows the text colour on
                                        // the bar.
                                        if (mFadePastEvents && EventUtil.eventIsInPast(event, mContext)) {
                                            if (ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mContext))) {
                                                drawable = mTaskActiveCheckboxBlack;
                                            } else {
                                                drawable = mTaskActiveCheckboxWhite;
                                            }
                                        } else if (textColorOnColoredBgIsBlack) {
                                            drawable = mTaskActiveCheckboxBlack;
                                        } else {
                                            drawable = mTaskActiveCheckboxWhite;
                                        }
                                    } else {
                                        if (mFadePastEvents && EventUtil.eventIsInPast(event, mContext)) {
                                            if (ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mContext))) {
                                                drawable = mTaskInactiveCheckboxBlack;
                                            } else {
                                                drawable = mTaskInactiveCheckboxWhite;
                                            }
                                        } else if (textColorOnColoredBgIsBlack) {
                                            drawable = mTaskInactiveCheckboxBlack;
                                        } else {
                                            drawable = mTaskInactiveCheckboxWhite;
                                        }
                                    }
                                    if (mRightToLeftLayout) {
                                        // Right-to-left places the icon at the right end of the
                                        // first column. startX already holds one padding, so the
                                        // icon's right edge ends mPaddingTextLeftRight inside the
                                        // cell. Example: cell left 300, width 100, padding 4 gives
                                        // startX 304 and right edge 396.
                                        drawable.setBounds(Math.round(startX + mWidthPerDay - mPaddingTextLeftRight * 2 - mDrawableSize), top, Math.round(startX + mWidthPerDay - mPaddingTextLeftRight * 2), top + mDrawableSize);
                                    } else {
                                        drawable.setBounds((int) startX, top, (int) (startX + mDrawableSize), top + mDrawableSize);
                                    }

                                    drawable.draw(c);
                                    widthToAddTask = mPaddingTextLeftRight + mDrawableSize;
                                    // Only left-to-right text moves past the icon. In
                                    // right-to-left the icon sits after the text, and the text is
                                    // narrowed through iconWidth instead.
                                    if (!mRightToLeftLayout) {
                                        startX += widthToAddTask;
                                    }
                                }
                                if (mRightToLeftLayout) {
                                    mCakeDrawable.setBounds((int) (startX + (eventDays * mWidthPerDay) + mPaddingCake - mCakeSize - mPaddingTextLeftRight * 2 - widthToAddTask), top, (int) (startX + (eventDays * mWidthPerDay) + mPaddingCake - mPaddingTextLeftRight * 2 - widthToAddTask), top + mCakeSize);
                                } else {
                                    mCakeDrawable.setBounds((int) (startX - mPaddingCake), top, (int) (startX + mCakeSize - mPaddingCake), top + mCakeSize);
                                }
                                if (mEmoticons.get(emoticon) == null) {
                                    mEmoticons.put(emoticon, mCakeDrawable);
                                }

                                mCakeDrawable.draw(c);

                                if (event instanceof Event) {
                                    iconWidth = mPaddingTextLeftRight + mDrawableSize;
                                    if (!mRightToLeftLayout) {
                                        startX += iconWidth;
                                    }
                                } else {
                                    if (!mRightToLeftLayout) {
                                        startX += mPaddingTextLeftRight + mDrawableSize;
                                    }
                                    // A task with an emoticon reserves room for both the emoticon
                                    // and the checkbox.
                                    iconWidth = mPaddingTextLeftRight + mDrawableSize + widthToAddTask;
                                }
                            } else {
                                iconWidth = 0;
                            }
                        } else if (event instanceof Task) {
                            Drawable drawable;
                            if (((Task) event).isStatus()) {
                                if (mFadePastEvents && EventUtil.eventIsInPast(event, mContext)) {
                                    if (ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mContext))) {
                                        drawable = mTaskActiveCheckboxBlack;
                                    } else {
                                        drawable = mTaskActiveCheckboxWhite;
                                    }
                                } else if (textColorOnColoredBgIsBlack) {
                                    drawable = mTaskActiveCheckboxBlack;
                                } else {
                                    drawable = mTaskActiveCheckboxWhite;
                                }
                            } else {
                                if (mFadePastEvents && EventUtil.eventIsInPast(event, mContext)) {
                                    if (ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mContext))) {
                                        drawable = mTaskInactiveCheckboxBlack;
                                    } else {
                                        drawable = mTaskInactiveCheckboxWhite;
                                    }
                                } else if (textColorOnColoredBgIsBlack) {
                                    drawable = mTaskInactiveCheckboxBlack;
                                } else {
                                    drawable = mTaskInactiveCheckboxWhite;
                                }
                            }
                            int top = (int) (startY + ((mTextFontSpacing + mAdditionalSpaceForEvent + mTextSpacingTopBottom) / 2) - mDrawableSize / 2);
                            if (mRightToLeftLayout) {
                                drawable.setBounds(Math.round(startX + mWidthPerDay - mPaddingTextLeftRight * 2 - mDrawableSize), top, Math.round(startX + mWidthPerDay - mPaddingTextLeftRight * 2), top + mDrawableSize);
                            } else {
                                drawable.setBounds((int) startX, top, (int) (startX + mDrawableSize), top + mDrawableSize);
                            }

                            drawable.draw(c);
                            iconWidth = mPaddingTextLeftRight + mDrawableSize;
                            if (!mRightToLeftLayout) {
                                startX += iconWidth;
                            }
                        } else if (event instanceof Birthday) {
                            if (mFadePastEvents && EventUtil.eventIsInPast(event, mContext)) {
                                if (ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mContext))) {
                                    mCakeDrawable = mCakeBlack;
                                } else {
                                    mCakeDrawable = mCakeWhite;
                                }
                            } else if (textColorOnColoredBgIsBlack) {
                                mCakeDrawable = mCakeBlack;
                            } else {
                                mCakeDrawable = mCakeWhite;
                            }
                            int top = (int) (startY + ((mTextFontSpacing + mAdditionalSpaceForEvent + mTextSpacingTopBottom) / 2) - mCakeSize / 2);
                            if (mRightToLeftLayout) {
                                mCakeDrawable.setBounds((int) (startX + mWidthPerDay - mCakeSize + mPaddingCake - mPaddingTextLeftRight * 2), top, (int) (startX + mWidthPerDay + mPaddingCake - mPaddingTextLeftRight * 2), top + mCakeSize);
                            } else {
                                mCakeDrawable.setBounds((int) (startX - mPaddingCake), top, (int) (startX + mCakeSize - mPaddingCake), top + mCakeSize);
                            }

                            mCakeDrawable.draw(c);
                            iconWidth = mPaddingTextLeftRight + mDrawableSize;
                            if (!mRightToLeftLayout) {
                                startX += iconWidth;
                            }
                        } else {
                            iconWidth = 0;
                        }
                        // Example: 2 columns of 100, padding 4 and an icon width of 20 give 200 -
                        // 8 - 20 = 172.
                        float availableWidth = mWidthPerDay * eventDays - mPaddingTextLeftRight * 2 - iconWidth;
                        // Faded text is black on a dark theme. On a light theme it is the
                        // light-theme fade colour where black text would be used, otherwise white.
                        if (fadeEvent(event)) {
                            if (ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mContext))) {
                                mPaintColoredText.setColor(0xFF000000);
                            } else if (mEventTextColorAlwaysBlack || (mAdjustEventTextColor && !event.getTextColorOnColoredBgIsWhite())) {
                                mPaintColoredText.setColor(mFadePastEventsTextColorLightTheme);
                            } else {
                                mPaintColoredText.setColor(0xFFFFFFFF);
                            }
                        } else {
                            setTextPaintTextColor(event, mPaintColoredText);
                        }
                        // Cancelled events are struck through unless one case applies. That case
                        // is a plain move in progress (not a copy), with an active or selected
                        // day, where this event is one of mMoveEvents. The flag is cleared
                        // explicitly in the else branch because mPaintColoredText is shared by
                        // every item drawn; without that, the strike-through would carry over to
                        // the next title.
                        if (event instanceof Event && ((Event) event).getEventCancelled()
                                && (mMoveEvents == null || mCopyMoveEvents || mMultiCopyMoveEvents
                                || (mJulianActiveDay == -1 && mJulianSelectedDays.size() == 0)
                                || !eventIsMoveEvent(event.getId()))) {
                            mPaintColoredText.setFlags(mPaintColoredText.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        } else {
                            mPaintColoredText.setFlags(mPaintColoredText.getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                        String text = event.getEventTitleOrNoTitle(mContext);
                        Layout layout = getItemLayout(text, eventOffset + y, mPaintColoredText, (int) availableWidth);
                        if (layout != null) {
                            // The layout is drawn in line-local coordinates and clipped to one
                            // line, so long titles cannot spill into neighbouring lines or cells.
                            c.save();
                            c.translate(startX, startY - (mTextSpacingTopBottom / (float) 2) - mPaddingTextTop + mAdditionalSpaceForEvent / (float) 2);
                            mRect.left = 0;
                            mRect.top = 0;
                            mRect.right = (int) availableWidth;
                            mRect.bottom = (int) (mTextFontSpacing + mAdditionalSpaceForEvent + mTextSpacingTopBottom + mPaddingTextTop);
                            c.clipRect(mRect);
                            layout.draw(c);
                            c.restore();
                        }
                        // The line is consumed even when getItemLayout returns null, so a null
                        // layout leaves an empty bar line rather than shifting later items up.
                        j += 1;
                    }
                } else if (!isOverMidnightDuplicate) {
                    boolean hasColorizedDay = mColorizedDays != null && mColorizedDays.containsKey(event.getStartDay()) && !mColorizeDaysHide && (!mColorizedDaysDisabledForMonthView || mColorizeDaysSelectionActive);
                    // Setting value 1 gives timed items a coloured background bar like all-day
                    // items, so their text colours follow the bar and not the blank cell.
                    boolean usedMonthView = Settings.Month.getMonthViewColorizeTitleBackground(mContext) == 1;
                    if(usedMonthView){
                        if(fadeEvent(event)){
                            if (ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mContext))) {
                                mPaintColoredText.setColor(0xFF000000);
                            } else {
                                mPaintColoredText.setColor(0xFFFFFFFF);
                            }
                        }else {
                            setTextPaintTextColor(event, mPaintColoredText);
                        }
                    } else if (fadeEvent(event)) {
                        int colorFadedEvent = ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha);
                        mPaintColoredText.setColor(colorFadedEvent);
                    } else if (hasColorizedDay){
                        int colorizedTextColor = SharedColorUtil.getReadableColorOnColorizedDay((Integer) mColorizedDays.get(event.getStartDay()), event.getColor(), 2.0f, false);
                        mPaintColoredText.setColor(colorizedTextColor);
                    } else {
                        mPaintColoredText.setColor(event.getTextColorOnBlankBg());
                    }

                    // Same strike-through rule as for all-day bars; the flag must be reset for the
                    // same reason.
                    if (event instanceof Event && ((Event) event).getEventCancelled() && (mMoveEvents == null || mCopyMoveEvents || mMultiCopyMoveEvents || (mJulianActiveDay == -1 && mJulianSelectedDays.size() == 0) || !eventIsMoveEvent(event.getId()))) {
                        mPaintColoredText.setFlags(mPaintColoredText.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        mPaintColoredText.setFlags(mPaintColoredText.getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    String startTime;
                    // The start time is shown only on the item's first day, not on multi-day
                    // duplicates.
                    if (mShowTimes && !event.isMultiDayDuplicate()) {
                        int startMinute = event.getStartMinute();
                        // Minutes since midnight; whole hours use the hour-only format. Example:
                        // 540 is formatted without minutes, 570 with them.
                        startTime = SharedDateTimeUtil.getTimeAsText(startMinute, mCalendarDraw, startMinute % 60 != 0 ? mDateFormatHoursMinutes : mDateFormatOnlyHours, !mTimeFormat24Hours);
                        // In 12-hour mode, a time ending in the am or pm string loses its last
                        // character.
                        if (!mTimeFormat24Hours && (startTime.endsWith(mAmString) || startTime.endsWith(mPmString))) {
                            startTime = startTime.substring(0, startTime.length() - 1);
                        }
                        startTime += " ";
                    } else {
                        startTime = "";
                    }

                    String text = startTime + event.getEventTitleOrNoTitle(mContext);
                    // Task layouts get the task width, reduced by the cake size and its padding
                    // when an emoticon precedes the title. Events get mWidthForEvents.
                    Layout layout = getItemLayout(text, eventOffset + y, mPaintColoredText, (int) (event instanceof Task ? mDrawEmoticonsBeforeTitle && ((Task)event).getEmoticon() != null ? mWidthForTasks - (mCakeSize + mPaddingCake) : mWidthForTasks : mWidthForEvents));
                    // For events this width is only used for the clip rectangle, reduced below
                    // when an emoticon is drawn.
                    float width = mWidthForEvents;
                    if (layout != null) {
                        if (usedMonthView){
                            if (fadeEvent(event)) {
                                int colorWithAlpha = ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha);
                                mPaintBars.setColor(colorWithAlpha);
                            } else {
                                mPaintBars.setColor(event.getColor());
                            }
                            int rowOffset = 0;
                            if (j > 0) {
                                rowOffset = 1;
                            }
                            float mRoundCornerVerticalShift = mDrawRoundCorners ? mTitlePadding : 0;
                            // Single-column bar at the painted column (mirrored in right-to-left).
                            if (mRightToLeftLayout) {
                                c.drawRoundRect(
                                        (mWidthPerDay * day) + mTitlePadding,
                                        yPos + j * (mTextFontSpacing + mAdditionalSpaceForEvent) + rowOffset + mRoundCornerVerticalShift,
                                        (mWidthPerDay * (day + 1)) - mTitlePadding,
                                        yPos + (j + 1) * (mTextFontSpacing + mAdditionalSpaceForEvent) - mRoundCornerVerticalShift,
                                        mRoundCorners,
                                        mRoundCorners,
                                        mPaintBars
                                );
                            } else {
                                c.drawRoundRect(
                                        (mWidthPerDay * dayPos) + mTitlePadding,
                                        yPos + j * (mTextFontSpacing + mAdditionalSpaceForEvent) + rowOffset + mRoundCornerVerticalShift,
                                        (mWidthPerDay * (dayPos + 1)) - mTitlePadding,
                                        yPos + (j + 1) * (mTextFontSpacing + mAdditionalSpaceForEvent) - mRoundCornerVerticalShift,
                                        mRoundCorners,
                                        mRoundCorners,
                                        mPaintBars
                                );
                            }
                        }
                        float startX = (float) (mWidthPerDay * day + mPaddingTextLeftRight);
                        float startY = yPos + j * (mTextFontSpacing + mAdditionalSpaceForEvent) - mPaddingTextTop;

                        if (mDrawEmoticonsBeforeTitle && event instanceof Event) {
                            emoticon = ((Event) event).getEmoticon();
                        } else if (mDrawEmoticonsBeforeTitle && event instanceof Task) {
                            emoticon = ((Task) event).getEmoticon();
                        }

                        Drawable mCakeDrawable;
                        if (emoticon != null) {
                            mCakeDrawable = mEmoticons.get(emoticon) != null ? (Drawable) mEmoticons.get(emoticon) : EmoticonsUtil.getEmoticon(mContext, emoticon);
                            if (mCakeDrawable != null) {
                                int top = (int) (startY + ((mTextFontSpacing + mAdditionalSpaceForEvent + mTextSpacingTopBottom) / 2) - mCakeSize / 2);
                                if (event instanceof Event) {
                                    if(mRightToLeftLayout){
                                        mCakeDrawable.setBounds((int) (startX + mWidthPerDay - mCakeSize + mPaddingCake - mPaddingTextLeftRight * 2), top, (int) (startX + mWidthPerDay + mPaddingCake - mPaddingTextLeftRight * 2), top + mCakeSize);
                                    } else {
                                        mCakeDrawable.setBounds((int) (startX - mPaddingCake), top, (int) (startX + mCakeSize - mPaddingCake), top + mCakeSize);
                                    }
                                    if (mEmoticons.get(emoticon) == null) {
                                        mEmoticons.put(emoticon, mCakeDrawable);
                                    }
                                    mCakeDrawable.draw(c);
                                    if (!mRightToLeftLayout) {
                                        startX += mPaddingTextLeftRight + mDrawableSize;
                                    }
                                    width = width - (mPaddingTextLeftRight + mDrawableSize);
                                } else {
                                    // A task with an emoticon draws its checkbox first, then the
                                    // emoticon after it. The checkbox is tinted from the white
                                    // variant into a new drawable on each draw.
                                    Drawable mCheckBoxDrawable;
                                    if (((Task) event).isStatus()) {
                                        mCheckBoxDrawable = mTaskActiveCheckboxWhite;
                                    } else {
                                        mCheckBoxDrawable = mTaskInactiveCheckboxWhite;
                                    }
                                    if (mFadePastEvents && EventUtil.eventIsInPast(event, mContext)) {
                                        int alphaCheckbox = ColorUtils.setAlphaComponent(event.getTextColorOnBlankBg(), mFadePastEventsAlpha);
                                        mCheckBoxDrawable = new BitmapDrawable(getResources(), Util.colorizeDrawable(mCheckBoxDrawable, alphaCheckbox, 0, 0));
                                    } else if (usedMonthView){
                                        int textColor;
                                        if (mEventTextColorAlwaysBlack || (mAdjustEventTextColor && !event.getTextColorOnColoredBgIsWhite())) {
                                            textColor = 0xFF000000;
                                        } else {
                                            textColor = 0xFFFFFFFF;
                                        }
                                        mCheckBoxDrawable = new BitmapDrawable(getResources(), Util.colorizeDrawable(mCheckBoxDrawable, textColor, 0, 0));
                                    } else {
                                        if (hasColorizedDay) {
                                            int colorizedBgColor = SharedColorUtil.getReadableColorOnColorizedDay((Integer) mColorizedDays.get(event.getStartDay()), event.getColor(), 2.0f, false);
                                            mCheckBoxDrawable = new BitmapDrawable(getResources(), Util.colorizeDrawable(mCheckBoxDrawable, colorizedBgColor, 0, 0));
                                        } else {
                                            mCheckBoxDrawable = new BitmapDrawable(getResources(), Util.colorizeDrawable(mCheckBoxDrawable, event.getTextColorOnBlankBg(), 0, 0));
                                        }
                                    }

                                    top = (int) (startY + ((mTextFontSpacing + mAdditionalSpaceForEvent + mTextSpacingTopBottom) / 2) - mCakeSize / 2);
                                    if (mRightToLeftLayout) {
                                        mCheckBoxDrawable.setBounds(Math.round(startX + mWidthPerDay - mDrawableSize - mPaddingTextLeftRight * 2), top, Math.round(startX + mWidthPerDay - mPaddingTextLeftRight * 2), top + mDrawableSize);
                                    } else {
                                        mCheckBoxDrawable.setBounds((int) startX, top, (int) (startX + mDrawableSize), top + mDrawableSize);
                                    }

                                    mCheckBoxDrawable.draw(c);

                                    if (!mRightToLeftLayout) {
                                        startX += mPaddingTextLeftRight + mDrawableSize;
                                    }
                                    if (mRightToLeftLayout) {
                                        // Right-to-left puts the emoticon to the left of the
                                        // checkbox, one mDrawableSize further in.
                                        mCakeDrawable.setBounds((int) (startX + mWidthPerDay - mCakeSize - mPaddingTextLeftRight * 2 -  mPaddingCake - mDrawableSize), top, (int) (startX + mWidthPerDay - mPaddingTextLeftRight * 2 - mPaddingCake - mDrawableSize), top + mCakeSize);
                                    } else {
                                        mCakeDrawable.setBounds((int) startX, top, (int) (startX + mCakeSize), top + mCakeSize);
                                    }

                                    if (mEmoticons.get(emoticon) == null) {
                                        mEmoticons.put(emoticon, mCakeDrawable);
                                    }

                                    mCakeDrawable.draw(c);

                                    if (!mRightToLeftLayout) {
                                        startX += mCakeSize + mPaddingCake;
                                    }
                                }
                            }
                        } else if (event instanceof Task) {
                            Drawable drawable;

                            if (usedMonthView) {
                                boolean textColorOnColoredBgIsBlack = (mEventTextColorAlwaysBlack || mAdjustEventTextColor && !event.getTextColorOnColoredBgIsWhite());
                                if (((Task) event).isStatus()) {
                                    if (mFadePastEvents && EventUtil.eventIsInPast(event, mContext)) {
                                        if (ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mContext))) {
                                            drawable = mTaskActiveCheckboxBlack;
                                        } else {
                                            drawable = mTaskActiveCheckboxWhite;
                                        }
                                    } else if (textColorOnColoredBgIsBlack) {
                                        drawable = mTaskActiveCheckboxBlack;
                                    } else {
                                        drawable = mTaskActiveCheckboxWhite;
                                    }
                                } else {
                                    if (mFadePastEvents && EventUtil.eventIsInPast(event, mContext)) {
                                        if (ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mContext))) {
                                            drawable = mTaskInactiveCheckboxBlack;
                                        } else {
                                            drawable = mTaskInactiveCheckboxWhite;
                                        }
                                    } else if (textColorOnColoredBgIsBlack) {
                                        drawable = mTaskInactiveCheckboxBlack;
                                    } else {
                                        drawable = mTaskInactiveCheckboxWhite;
                                    }
                                }
                            } else {
                                Drawable mCheckBoxDrawable;
                                if (((Task) event).isStatus()) {
                                    mCheckBoxDrawable = mTaskActiveCheckboxWhite;
                                } else {
                                    mCheckBoxDrawable = mTaskInactiveCheckboxWhite;
                                }

                                if (mFadePastEvents && EventUtil.eventIsInPast(event, mContext)) {
                                    int alphaCheckbox = ColorUtils.setAlphaComponent(event.getTextColorOnBlankBg(), mFadePastEventsAlpha);
                                    mCheckBoxDrawable = new BitmapDrawable(getResources(), Util.colorizeDrawable(mCheckBoxDrawable, alphaCheckbox, 0, 0));
                                } else {
                                    if (hasColorizedDay) {
                                        int colorizedBgColor = SharedColorUtil.getReadableColorOnColorizedDay((Integer) mColorizedDays.get(event.getStartDay()), event.getColor(), 2.0f, false);
                                        mCheckBoxDrawable = new BitmapDrawable(getResources(), Util.colorizeDrawable(mCheckBoxDrawable, colorizedBgColor, 0, 0));
                                    } else {
                                        mCheckBoxDrawable = new BitmapDrawable(getResources(), Util.colorizeDrawable(mCheckBoxDrawable, event.getTextColorOnBlankBg(), 0, 0));
                                    }
                                }

                                drawable = mCheckBoxDrawable;
                            }
                            int top = (int) (startY + ((mTextFontSpacing + mAdditionalSpaceForEvent + mTextSpacingTopBottom) / 2) - mDrawableSize / 2);
                            if (mRightToLeftLayout) {
                                drawable.setBounds(Math.round(startX + mWidthPerDay - mDrawableSize - mPaddingTextLeftRight * 2), top, Math.round(startX + mWidthPerDay - mPaddingTextLeftRight * 2), top + mDrawableSize);
                            } else {
                                drawable.setBounds((int) startX, top, (int) (startX + mDrawableSize), top + mDrawableSize);
                            }

                            drawable.draw(c);

                            if (!mRightToLeftLayout) {
                                startX += mPaddingTextLeftRight + mDrawableSize;
                            }
                        }

                        c.save();
                        c.translate(startX, startY - (mTextSpacingTopBottom / (float) 2) - mPaddingTextTop + mAdditionalSpaceForEvent / (float) 2);
                        mRect.left = 0;
                        mRect.top = 0;
                        // Tasks are clipped at the task width; events at the width narrowed by any
                        // emoticon.
                        mRect.right = (int) (event instanceof Task ? mWidthForTasks : width);
                        mRect.bottom = (int) (mTextFontSpacing + mAdditionalSpaceForEvent + mTextSpacingTopBottom + mFontSpaceReduction);
                        c.clipRect(mRect);
                        layout.draw(c);
                        c.restore();
                    }

                    // Consumed whether or not a layout was returned. Over-midnight duplicates
                    // never reach this point and keep the line free.
                    j += 1;
                }
                y++;
            } else {
                // this slot is already taken by an all-day event
                j++;
            }
        }
        String emoticon = null;
        // The corner emoticon applies only to days whose first item starts today or later;
        // mEventList and eventOffset are checked first.
        if (mDrawEmoticons && mEventList != null && (mEventList.size() > eventOffset && mJulianToday <= ((BaseItem) mEventList.get(eventOffset)).getStartDay())) {
            emoticon = getEmoticonForDay(mEventList, eventOffset, lineCount);
        }
        float additionalVerticalWidth = 0;
        // Overflow text is shifted only when some items are hidden and the corner is not taken by
        // an emoticon under a bottom day number.
        if (cornerEventsCount < lineCount && (mShowDayNumberOnTop || emoticon == null)) {
            additionalVerticalWidth = getAdditionalEventsCornerShift(lineCount, cornerEventsCount);
        }
        // Corner icon cell index. Example: row 2 and dayIndex 3 give 17.
        boolean cornerIconsDrawn = drawCornerIcons(c, (row * 7) + dayIndex, additionalVerticalWidth);
        if (emoticon != null) {

            Drawable cake = mEmoticons.get(emoticon) != null ? (Drawable) mEmoticons.get(emoticon) : EmoticonsUtil.getEmoticon(mContext, emoticon);

            // The emoticon sits in the cell's bottom-right corner, or bottom-left in right-to-left
            // layout.
            float x = mRightToLeftLayout ? mWidthPerDay * day : (mWidthPerDay * (dayPos + 1)) - mEmoticonCornerSize;
            float y0 = rowTop + mHeightPerDay;
            y0 -= mEmoticonCornerSize;
            if (cake != null) {

                cake.setBounds((int) x, (int) y0, (int) (x + mEmoticonCornerSize),
                        (int) (y0 + mEmoticonCornerSize));
                if (mEmoticons.get(emoticon) == null) {
                    mEmoticons.put(emoticon, cake);
                }
                cake.draw(c);
            }
        }
        // Some items did not fit, so a count of hidden items is drawn in the cell.
        if (cornerEventsCount < lineCount) {
            int eventTextColor = 0;
            if(mEventList != null) {
                // Hidden items are taken to start at eventOffset + cornerEventsCount.
                boolean hasColorizedDay = mColorizedDays != null && mColorizedDays.containsKey(((BaseItem) mEventList.get(eventOffset + cornerEventsCount)).getStartDay()) && !mColorizeDaysHide && (!mColorizedDaysDisabledForMonthView || mColorizeDaysSelectionActive);

                int firstTextColor;
                if (fadeEvent((BaseItem) mEventList.get(eventOffset + cornerEventsCount))) {
                    eventTextColor = ColorUtils.setAlphaComponent(((BaseItem) mEventList.get(eventOffset + cornerEventsCount)).getTextColorOnBlankBg(), mFadePastEventsAlpha);
                    firstTextColor = 0;
                } else if (hasColorizedDay){
                    firstTextColor = ((BaseItem) mEventList.get(eventOffset + cornerEventsCount)).getColor();
                    eventTextColor = SharedColorUtil.getReadableColorOnColorizedDay((Integer) mColorizedDays.get(((BaseItem) mEventList.get(eventOffset + cornerEventsCount)).getStartDay()), firstTextColor, 2.0f, false);
                } else {
                    firstTextColor = ((BaseItem) mEventList.get(eventOffset + cornerEventsCount)).getTextColorOnBlankBg();
                    eventTextColor = firstTextColor;
                }

                // The count takes the first hidden item's colour unless another hidden item has a
                // different blank-background colour. It then falls back to that item's faded
                // colour, or to the default colour, made readable on a colourised day.
                for (int i2 = eventOffset + cornerEventsCount + 1; i2 < eventOffset + lineCount; i2++) {
                    if (((BaseItem) mEventList.get(i2)).getTextColorOnBlankBg() != firstTextColor) {
                        if (fadeEvent((BaseItem) mEventList.get(i2))) {
                            eventTextColor = ColorUtils.setAlphaComponent(((BaseItem) mEventList.get(i2)).getTextColorOnBlankBg(), mFadePastEventsAlpha);
                        } else {
                            eventTextColor = mColorAdditionalEventsDefault;
                            if (hasColorizedDay){
                                eventTextColor = SharedColorUtil.getReadableColorOnColorizedDay((Integer) mColorizedDays.get(((BaseItem) mEventList.get(eventOffset + cornerEventsCount)).getStartDay()), mColorAdditionalEventsDefault, 2.0f, false);
                            }
                        }
                        break;
                    }
                }
            }
            String mAdditionalEventsString;
            float additionalEventOffset;
            // With corner icons drawn and the day number at the bottom, the count takes the day
            // number's vertical position. Otherwise it goes below the visible lines.
            if (cornerIconsDrawn && !mShowDayNumberOnTop) {
                additionalEventOffset = mDayNumberPositionVertical;
            } else {
                additionalEventOffset = getAdditionalEventsVertical(cornerEventsCount);
            }
            // Example: 6 items with 4 drawn show a count of 2.
            mAdditionalEventsString = getAdditionalEventsString(lineCount - cornerEventsCount);
            mPaintAdditionalEvents.setColor(eventTextColor);
            mPaintAdditionalEvents.getTextBounds(mAdditionalEventsString, 0, mAdditionalEventsString.length(), mBounds);
            float mAdditionalEventsPositionHorizontal;
            if (mRightToLeftLayout) {
                // Right-to-left places the count at the left edge of the mirrored cell.
                mAdditionalEventsPositionHorizontal = mWidthPerDay * day + mPaddingDayNumber;
            } else {
                int multi;
                if (mDrawLunarDates) {
                    multi = dayIndex;
                    mAdditionalEventsPositionHorizontal = (mWidthPerDay * multi) + mDayNumberWidth + mPaddingDayNumber * 2;
                } else {
                    // Right-aligned in the cell. Example: day 2, width 100, padding 4, text 18
                    // wide give 300 - 4 - 18 = 278.
                    mAdditionalEventsPositionHorizontal = (mWidthPerDay * (day + 1)) - mPaddingDayNumber - mBounds.width();
                }
            }
            c.drawText(mAdditionalEventsString, mAdditionalEventsPositionHorizontal, rowTop + additionalEventOffset, mPaintAdditionalEvents);
        }
    }

    private boolean mCopyMoveEvents = false;
    private boolean mMultiCopyMoveEvents = false;
    protected float mDayNumberWidth;
    private float mDayNumberPositionVertical;
    protected float mDayNumberHeight;
    protected float mPaddingTextTop;
    protected float mPaddingDayNumber;
    protected float mPaddingDayNumberText;
    private float mAdditionalSpaceForEvent;
    protected float mTextFontSpacing;
    protected float mHeightPerDay;
    protected float mWidthForEvents;
    protected float mWidthForTasks;
    private float mFontSpaceReduction;
    protected int mEventsPerCell;
    private final boolean mDrawRoundCorners;
    private final float mTitlePadding;
    private final float mRoundCorners;
    private float mTextSpacingTopBottom;
    private final Paint mPaintBars = new Paint();
    protected float mPaddingTextLeftRight;
    private float mPaddingCake;
    private final int mWeekStartDay;
    private final boolean mDrawLunarDates;
    private final int mColorAdditionalEventsDefault;
    protected boolean mShowTimes;
    /**
     * -1 means no active day.
     */
    private int mJulianActiveDay = -1;
    private final List mJulianSelectedDays = new ArrayList<>();
    protected int mDaysPerRow;
    private boolean mColorizeDaysHide;
	/**
	 * Emoticon drawables by emoticon string, filled lazily when first drawn.
	 */
	private final HashMap mEmoticons = new HashMap<>();
}
