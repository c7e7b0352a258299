package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.welmerel.Weather;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.WeatherUtil;
import com.welmerel.bizcal.util.specialcalendars.DaylightSavingTimeChange;
import com.welmerel.bizcal.util.specialcalendars.DaylightSavingTimeChangeUtil;
import com.welmerel.bizcal.util.specialcalendars.MoonPhase;
import com.welmerel.bizcal.util.specialcalendars.MoonPhaseUtil;
import java.time.ZoneId;
import java.util.List;
import java.util.Set;

public class MonthView extends View implements View.OnTouchListener,
        GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener,
        View.OnGenericMotionListener {
    protected Paint mPaintText = new Paint();
    protected Paint mPaintAdditionalEvents = new Paint();
    protected Paint mPaintWeekNumber = new Paint();
    private final Rect mBounds = new Rect();
    protected StaticLayout[] mLayouts;

    protected int mWidth;
    protected float mWidthPerDay, mHeightPerDay;
    protected float mDayNumberWidth, mDayNumberHeight;
    protected float mPaddingDayNumber;
    protected float mPaddingWeekNumber;
    protected float mTextFontSpacing;
    protected float mPaddingTextTop;
    protected float mLunarDayNumberPositionVertical;
    protected Context mContext;

    private float mTranslateY = 0;
    private float mPaddingLunarDayNumber;
    private float mDayNumberPositionVertical;
    private float mCornerWeekNumberPositionVertical;
    private float mAdditionalEventsHeight;
    private float mTextSpacingTopBottom;
    private final boolean mRightToLeftLayout;
    private boolean mBarMode;
    private boolean mUseEasternArabicDigits;
    protected boolean mShowDayNumberOnTop;
    private BaseItem[] mMoveEvents;
    private boolean mAdjustEventTextColor;
    private boolean mEventTextColorAlwaysBlack;
    private final boolean mDrawLunarDates;
    private final Set mMoonPhases;
    private final boolean mDrawMoonPhases;
    private final int mMoonTintColor;
    private final ZoneId mDaylightSavingTimeChangeZoneId;
    private final int mDaylightSavingTimeChangeTintColor;
    private final SparseArray mMoonDrawables = new SparseArray<>();
    private final SparseArray mDaylightSavingTimeChangeDrawables = new SparseArray<>();
    private Drawable[] mCornerMoonIcons = new Drawable[0];
    private Drawable[] mCornerTimeChangeIcons = new Drawable[0];
    private int[] mCornerIconsCol = new int[0];
    private float[] mCornerIconsMinStart = new float[0];
    private int[] mCornerWeekNumbers = new int[0];
    private int[] mCornerWeekNumberColors = new int[0];
    private int mJulianToday;

    protected Weather[] mWeather;
    protected Weather mCurrentWeather;
    private float mWeatherIconEnd;

    private float getAdditionalEventsVertical(int rowSize) {
        if (mShowDayNumberOnTop) {
            return mPaddingDayNumber + mAdditionalEventsHeight;
        } else {
            // The text goes below rowSize + 1 lines of event text. Example: a spacing of 20,
            // rowSize 3, a top/bottom spacing of 4 and a top padding of 2 give 80 - 4 + 2 = 78.
            return mTextFontSpacing * (rowSize + 1) - mTextSpacingTopBottom + mPaddingTextTop;
        }
    }

    private String getAdditionalEventsString(int additionalEvents) {
        // Right-to-left layouts use language-specific digits.
        return "+" + (mRightToLeftLayout ? Util.getLanguageSpecificDigit(additionalEvents, mUseEasternArabicDigits) : String.valueOf(additionalEvents));
    }

    private float getAdditionalEventsCornerShift(int numberOfEvents, int rowSize) {
        // With lunar dates shown, the corner icons are never moved aside.
        if (mDrawLunarDates) {
            return 0f;
        }

        // Example: 5 events in a 3-line row give "+2".
        final int additionalEvents = numberOfEvents - rowSize;
        final String additionalEventsStr = getAdditionalEventsString(additionalEvents);

        // Get the bounds of the text and use the width of the bounds + padding as the corner shift
        mPaintAdditionalEvents.getTextBounds(additionalEventsStr, 0, additionalEventsStr.length(), mBounds);

        return mBounds.width() + mPaddingDayNumber;
    }

    // Returns true if the weather icon was drawn without being moved aside
    private boolean drawWeather(Canvas canvas, int row, int col, int currentDay, int cornerIconItem) {
        mWeatherIconEnd = 0f;

        // The forecast covers today through seven days ahead, so mWeather needs at least eight
        // entries. The index is the distance from today: for example, today + 3 reads mWeather[3].
        if (currentDay < mJulianToday
                || currentDay > mJulianToday + 7
                || mCurrentWeather == null
                || mWeather == null) {
            return false;
        }

        final boolean isToday = currentDay == mJulianToday;
        final int indexOfWeather = currentDay - mJulianToday;
        final Weather weather = mWeather[indexOfWeather];

        // A day is drawn only if its entry has a condition and either today's temperature or, for
        // later days, both min and max. Today is also accepted when mCurrentWeather supplies
        // condition and temperature, but its array entry must still be non-null.
        if (!((weather != null
                && weather.getCondition() != null
                && (isToday && weather.getTemp() != null
                || !isToday && weather.getMinTemp() != null && weather.getMaxTemp() != null))
                || (isToday
                && weather != null
                && mCurrentWeather.getCondition() != null
                && mCurrentWeather.getTemp() != null))
        ) {
            return false;
        }

        // Today's entry in mWeather is overwritten in place with the current conditions, so later
        // reads of that entry see the current values.
        if (isToday) {
            weather.setCondition(mCurrentWeather.getCondition());
            weather.setTemp(mCurrentWeather.getTemp());
        }

        final Drawable drawable;
        // Screenshot mode always shows the clear-day icon, whatever the real condition is.
        if (mContext instanceof BaseActivity && ((BaseActivity) mContext).mScreenshotMode) {
            drawable = AppCompatResources.getDrawable(mContext, R.drawable.ill_weather_clear_day);
        } else {
            drawable = AppCompatResources.getDrawable(mContext, WeatherUtil.getWeatherResource(weather.getCondition(), !isToday));
        }
        if(drawable == null) {
            return false;
        }

        boolean showMoonPhase = true;

        // In Bar mode, show the weather drawable above or below the day number
        if(mBarMode) {
            final float left = mRightToLeftLayout
                    ? mWidth - (col * mWidthPerDay) - mPaddingDayNumber - mDayNumberWidth
                    : col * mWidthPerDay + mPaddingDayNumber;

            final float dayNumberTop;
            if (mDrawLunarDates) {
                dayNumberTop = (mHeightPerDay * row - mTranslateY) + mLunarDayNumberPositionVertical + mPaddingLunarDayNumber;
            } else {
                dayNumberTop = (mHeightPerDay * row - mTranslateY) + mDayNumberPositionVertical;
            }

            final float top;
            if (mShowDayNumberOnTop) {
                top = dayNumberTop + mPaddingDayNumber;
            } else {
                // When the day number sits at the bottom, the icon goes above it, two day-number
                // heights plus padding higher.
                top = dayNumberTop - (mDayNumberHeight * 2 + mPaddingDayNumber);
            }

            drawable.setBounds((int) left, (int) top, (int) (left + mDayNumberWidth), (int) (top + mDayNumberWidth));
        } else { // Otherwise show the weather drawable next to the date if space is available
            if (mDrawLunarDates) {
                return false;
            }

            float iconLeft = mRightToLeftLayout ? mWidth - (col * mWidthPerDay) - mDayNumberWidth - (2 * mPaddingDayNumber) - mDayNumberHeight : col * mWidthPerDay + mDayNumberWidth + (2 * mPaddingDayNumber);

            // Check if the weather icon would overlap with a corner icon and calculate position
            float iconRight = mDayNumberWidth + (2 * mPaddingDayNumber) + mDayNumberHeight;
            // cornerIconItem is the number of corner icons in this cell. Both maxRight and
            // iconRight are measured from the cell's own left edge, not in canvas coordinates.
            final float maxRight =
                    (cornerIconItem > 0) ? getCornerIconsStart(cornerIconItem) - mPaddingDayNumber : mWidthPerDay;

            final float shift = mDayNumberWidth + mPaddingDayNumber;
            // Shifting is tried only when the cell fits three day-number widths plus the icon,
            // paddings and the week number.
            if (mWidthPerDay > mDayNumberWidth * 3 + mDayNumberHeight + (2 * mPaddingDayNumber) + mPaddingWeekNumber) {
                final float shiftedIconRight = iconRight + shift;
                if (shiftedIconRight <= maxRight) {
                    // Enough space: move the icon further away from the date
                    iconLeft = mRightToLeftLayout ? iconLeft - shift : iconLeft + shift;
                    // After the shift the method returns false even though the icon was drawn.
                    showMoonPhase = false;
                    iconRight = shiftedIconRight;
                }
            }

            // If the icon would reach into the corner icons or past the cell, it is skipped
            // entirely.
            if (iconRight > maxRight) {
                return false;
            }

            final float top = (mHeightPerDay * row - mTranslateY) + mDayNumberPositionVertical - mDayNumberHeight;

            drawable.setBounds((int) iconLeft, (int) top, (int) (iconLeft + mDayNumberHeight), (int) (top + mDayNumberHeight));
            // This is cell-relative and stays 0 whenever no icon was placed beside the date.
            mWeatherIconEnd = iconRight;
        }

        drawable.draw(canvas);

        return showMoonPhase;
    }

    private Drawable getMoonPhaseDrawable(int day) {
        if(!mDrawMoonPhases) return null;

        final MoonPhase phase = MoonPhaseUtil.getPrincipalPhaseForJulianDay(day);
        if(!MoonPhaseUtil.isPhaseEnabled(mMoonPhases, phase)) {
            return null;
        }

        // Cached per phase ordinal. mutate() keeps the tint from affecting other drawables built
        // from the same resource.
        Drawable drawable = (Drawable) mMoonDrawables.get(phase.ordinal(), null);
        if(drawable == null) {
            drawable = AppCompatResources.getDrawable(mContext, MoonPhaseUtil.getDrawableRes(phase));
            if(drawable == null) return null;

            drawable = drawable.mutate();
            drawable.setTint(mMoonTintColor);
            mMoonDrawables.put(phase.ordinal(), drawable);
        }

        return drawable;
    }

    private Drawable getDaylightSavingTimeChangeDrawable(int julianDay) {
        final DaylightSavingTimeChange change = DaylightSavingTimeChangeUtil.getChangeForJulianDay(julianDay, mDaylightSavingTimeChangeZoneId);
        if(change == null) return null;

        final int res = DaylightSavingTimeChangeUtil.getDrawableRes(change);
        // Cached by drawable resource, so changes that map to the same resource share one tinted
        // drawable.
        Drawable drawable = (Drawable) mDaylightSavingTimeChangeDrawables.get(res, null);
        if(drawable == null) {
            drawable = DaylightSavingTimeChangeUtil.getTintedDrawable(mContext, change, mDaylightSavingTimeChangeTintColor);
            if(drawable == null) return null;

            mDaylightSavingTimeChangeDrawables.put(res, drawable);
        }

        return drawable;
    }

    private float getCornerIconsStart(int numberOfIcons) {
        // The result is the start offset inside the cell. Example: a width of 100, a day-number
        // height of 10, padding 2 and 2 icons give 100 - 24 = 76.
        final float start = mWidthPerDay - numberOfIcons * (mDayNumberHeight + mPaddingDayNumber);

        return start;
    }

    // Draw corner icons - returns true if they were drawn moved aside by the additional events text
    private boolean drawCornerIcons(Canvas canvas, int cornerIndex, float additionalEventsCornerShift) {
        // mCornerTimeChangeIcons, mCornerIconsCol, mCornerIconsMinStart, mCornerWeekNumbers and
        // mCornerWeekNumberColors are read at the same index. They must be at least as long as
        // mCornerMoonIcons.
        if(cornerIndex >= mCornerMoonIcons.length) return false;

        Drawable moonDrawable = mCornerMoonIcons[cornerIndex];
        final Drawable timeChangeDrawable = mCornerTimeChangeIcons[cornerIndex];

        if(moonDrawable != null || timeChangeDrawable != null) {
            // Set the icons to null, so they won't be drawn again
            mCornerMoonIcons[cornerIndex] = null;
            mCornerTimeChangeIcons[cornerIndex] = null;
        } else {
            // With no icon in this corner, the week number is not drawn here either.
            return false;
        }

        // Check if there is enough space to draw
        if(additionalEventsCornerShift > 0) {
            final int moonPlusTimeChange = (moonDrawable != null ? 1 : 0) + (timeChangeDrawable != null ? 1 : 0);
            // If there is not enough space for both icons, check if it's possible to draw one of them (the time-change has priority)
            if(getCornerIconsStart(moonPlusTimeChange) - additionalEventsCornerShift < mCornerIconsMinStart[cornerIndex]) {
                final boolean enoughSpaceForOneIcon = moonDrawable != null && timeChangeDrawable != null
                        && getCornerIconsStart(1) - additionalEventsCornerShift >= mCornerIconsMinStart[cornerIndex];
                if(!enoughSpaceForOneIcon) {
                    // Draw the icons without moving them aside
                    additionalEventsCornerShift = 0;
                } else {
                    moonDrawable = null;
                }
            }
        }

        // Row and column of that icon
        final int row = cornerIndex / 7;
        final int col = mCornerIconsCol[cornerIndex];

        if(timeChangeDrawable != null) {
            drawSpecialDayIcon(canvas, timeChangeDrawable, row, col, false, false, additionalEventsCornerShift);
        }

        if(moonDrawable != null) {
            // next places the moon one icon width further in, beside the time-change icon.
            drawSpecialDayIcon(canvas, moonDrawable, row, col, false, timeChangeDrawable != null, additionalEventsCornerShift);
        }

        // Draw the week number
        if(mCornerWeekNumbers[cornerIndex] > 0) {
            final int weekNumber = mCornerWeekNumbers[cornerIndex];
            // Don't draw the same week number again
            mCornerWeekNumbers[cornerIndex] = 0;

            final String weekNumberStr = mRightToLeftLayout ? Util.getLanguageSpecificDigit(weekNumber, mUseEasternArabicDigits) : String.valueOf(weekNumber);

            final float weekNumberWidth = mPaddingDayNumber + mPaddingWeekNumber + mPaintWeekNumber.measureText(weekNumberStr);

            // The count is taken after the moon may have been dropped, so the space check uses the
            // icons actually drawn.
            final int totalIcons = (moonDrawable != null ? 1 : 0) + (timeChangeDrawable != null ? 1 : 0);
            final float iconStart = getCornerIconsStart(totalIcons);

            if (weekNumberWidth + mPaddingDayNumber <= iconStart - additionalEventsCornerShift) {
                // The paint is shared, so its colour is restored after drawing.
                final int currentColor = mPaintWeekNumber.getColor();
                mPaintWeekNumber.setColor(mCornerWeekNumberColors[cornerIndex]);

                final float left = mRightToLeftLayout ? mWidth - (col * mWidthPerDay) - mPaddingDayNumber - mPaddingWeekNumber
                        : col * mWidthPerDay + mPaddingDayNumber + mPaddingWeekNumber;
                final float top = (mHeightPerDay * row - mTranslateY) + mCornerWeekNumberPositionVertical;
                canvas.drawText(weekNumberStr, left, top, mPaintWeekNumber);

                mPaintWeekNumber.setColor(currentColor);
            }
        }

        return additionalEventsCornerShift > 0;
    }

    // Draw additional icon to the side of the date
    private void drawSpecialDayIcon(Canvas canvas, Drawable drawable, int row, int col, boolean other, boolean next, float shift) {
        final float dayNumberSize = mDayNumberHeight;
        final int iconSize = (int) dayNumberSize;

        final float left;
        float top;

        if(mDrawLunarDates) {
            top = (mHeightPerDay * row - mTranslateY) + mLunarDayNumberPositionVertical + mPaddingLunarDayNumber;
        } else {
            top = (mHeightPerDay * row - mTranslateY) + mDayNumberPositionVertical;
        }

        if(mBarMode) {
            // Vertical position
            if (mShowDayNumberOnTop) {
                top += mPaddingDayNumber;
            } else {
                top -= (mDayNumberHeight * 2) + mPaddingDayNumber;
            }
            if (other) {
                top += mDayNumberWidth + mPaddingDayNumber;
            }
            if (next) {
                top += iconSize + mPaddingDayNumber;
            }

            // Horizontal position
            left = mRightToLeftLayout ? mWidth - (col * mWidthPerDay) - mPaddingDayNumber - iconSize
                    : col * mWidthPerDay + mPaddingDayNumber;
        } else {
            // Vertical position
            top = (mHeightPerDay * row - mTranslateY) + mDayNumberPositionVertical - mDayNumberHeight;

            // Horizontal position
            float positionH = mRightToLeftLayout ? mWidth - (mWidthPerDay * (col + 1))
                        + mPaddingDayNumber
                    : (col * mWidthPerDay) + mWidthPerDay - mPaddingDayNumber - iconSize;

            if(next) {
                final float iconSpace = iconSize + mPaddingDayNumber;
                positionH += mRightToLeftLayout ? iconSpace : -iconSpace;
            }
            // The shift pushes the icons toward the cell centre, clear of the additional-events
            // text.
            positionH += mRightToLeftLayout ? shift : -shift;

            left = positionH;
        }

        drawable.setBounds((int) left, (int) top, (int) (left + iconSize), (int) (top + iconSize));
        drawable.draw(canvas);
    }

    // Get the first emoticon that hasn't started yet
    private String getEmoticonForDay(List<? extends BaseItem> items, int startPosition, int rowSize) {
        final boolean multidayOverMidnight = Settings.Month.getMonthEventsOverMidnight(mContext);
        // startPosition must index a valid item. For today, every item starting today or earlier
        // is scanned, not just rowSize of them, and the scan stops at the first item starting
        // later. Timed items that have begun are skipped, and the first unstarted timed item wins.
        // Otherwise the last all-day item with an emoticon is returned.
        if (mJulianToday == items.get(startPosition).getStartDay()) {
            // loop through all events for today
            int nextEmoticonItemPosition = -1;
            for(int i = 0; items.size() > startPosition + i && items.get(startPosition + i).getStartDay() <= mJulianToday; i++) {
                // Check for same activity properties
                final boolean sameDateAndActivity =
                        multidayOverMidnight
                                && items.get(startPosition + i).isMultiDayDuplicate()
                                && ((items.get(startPosition + i).getStartDay() - 1) == items.get(startPosition + i).getMultiDayOriginalStartDay())
                                && (items.get(startPosition + i).getEndMinute() < items.get(startPosition + i).getMultiDayOriginalStartMinute());

                // Check if event had already started
                if (items.get(startPosition + i) instanceof Event) {
                    if (!((Event) items.get(startPosition + i)).getEventCancelled()
                            && !sameDateAndActivity
                            && ((Event) items.get(startPosition + i)).getEmoticon() != null) {

                        if (items.get(startPosition + i).getBegin() <= System.currentTimeMillis()
                                && !items.get(startPosition + i).isAllDay()) {
                            continue;
                        }

                        if (!items.get(startPosition + i).isAllDay()) {
                            return ((Event) items.get(startPosition + i)).getEmoticon();
                        } else {
                            nextEmoticonItemPosition = startPosition + i;
                        }
                    }
                } else if (items.get(startPosition + i) instanceof Task
                        && !((Task) items.get(startPosition + i)).isStatus()
                        && ((Task) items.get(startPosition + i)).getEmoticon() != null) {

                    if (items.get(startPosition + i).getBegin() <= System.currentTimeMillis()
                            && !items.get(startPosition + i).isAllDay()) {
                        continue;
                    }

                    if (!items.get(startPosition + i).isAllDay()) {
                        return ((Task) items.get(startPosition + i)).getEmoticon();
                    } else {
                        nextEmoticonItemPosition = startPosition + i;
                    }
                }
            }

            if (nextEmoticonItemPosition < items.size() && nextEmoticonItemPosition != -1) {
                return items.get(nextEmoticonItemPosition) instanceof Event ?
                        ((Event) items.get(nextEmoticonItemPosition)).getEmoticon()
                        : items.get(nextEmoticonItemPosition) instanceof Task ?
                                ((Task) items.get(nextEmoticonItemPosition)).getEmoticon()
                                : null;
            }

            return null;
        } else {
            // check events row
            for(int i = 0; i < rowSize && items.size() > startPosition + i; i++) {
                final boolean sameDateAndActivity =
                        multidayOverMidnight
                                && items.get(startPosition + i).isMultiDayDuplicate()
                                && ((items.get(startPosition + i).getStartDay() - 1) == items.get(startPosition + i).getMultiDayOriginalStartDay())
                                && (items.get(startPosition + i).getEndMinute() < items.get(startPosition + i).getMultiDayOriginalStartMinute());

                if (items.get(startPosition + i) instanceof Event) {
                    if (!((Event) items.get(startPosition + i)).getEventCancelled()
                            && !sameDateAndActivity
                            && ((Event) items.get(startPosition + i)).getEmoticon() != null) {

                        if (items.get(startPosition + i).getStartDay() > mJulianToday) {
                            return ((Event) items.get(startPosition + i)).getEmoticon();
                        }
                    }
                } else if (items.get(startPosition + i) instanceof Task
                        && !((Task) items.get(startPosition + i)).isStatus()
                        && ((Task) items.get(startPosition + i)).getEmoticon() != null) {
                    if (items.get(startPosition + i).getStartDay() > mJulianToday) {
                        return ((Task) items.get(startPosition + i)).getEmoticon();
                    }
                }

            }
            return null;
        }
    }

    // Get the StaticLayout to draw an event text
    private StaticLayout getItemLayout(String text, int rowPosition, TextPaint paint, int initialWidth) {
        // If it's not a row that's currently available, do not return anything
        if(rowPosition < 0 || rowPosition >= mLayouts.length || text == null) return null;

        // Layouts are cached per row but rebuilt on every call while events are being moved.
        if(mLayouts[rowPosition] == null || mMoveEvents != null) {
            try {
                // The text is cut to what fits in one line of initialWidth, measured with
                // mPaintText rather than the given paint.
                final int maxTextLength = mPaintText.breakText(text, true, initialWidth, null);
                final int length = Math.min(text.length(), maxTextLength);
                String string = text.substring(0, length);
                // A right-to-left mark forces right-to-left direction for the line.
                if(mRightToLeftLayout) string = '\u200F' + string;
                // The -3 extra line spacing tightens the lines. The ellipsize width equals the
                // layout width.
                mLayouts[rowPosition] = new StaticLayout(string, 0, string.length(), paint, initialWidth,
                        Layout.Alignment.ALIGN_NORMAL, 1.0f, -3f, true, null, initialWidth);
            } catch(IllegalArgumentException e) {
                // A failed layout leaves the slot null, so it is tried again on the next call.
                mLayouts[rowPosition] = null;
            }
        }

        return mLayouts[rowPosition];
    }

    private void setTextPaintTextColor(BaseItem item, TextPaint textPaint) {
        // Black is used when forced, or when adjusting and the item does not call for white text
        // on its background; otherwise white.
        if (mEventTextColorAlwaysBlack || (mAdjustEventTextColor && !item.getTextColorOnColoredBgIsWhite())) {
            textPaint.setColor(Color.BLACK);
        } else {
            textPaint.setColor(Color.WHITE);
        }
    }

}
