/*
 * Supplies a grid of month views, one per month from a minimum to a maximum year (1900 to 2100
 * unless changed). The Calendar captured at construction fixes the date used as today: it gives
 * the highlighted day, the current month handed to each new view and the weekday letters. For each
 * position, getView maps the index to a month and year, either directly or shifted so the current
 * month opens a grid row. It then pushes the selected day, week start, heat map values and sizes
 * scaled from the parent's measured height into the view. The heat map and touched-day setters
 * call notifyDataSetChanged so that visible months are rebuilt.
 */
package com.welmerel.bizcal.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.welmerel.bizcal.data.settings.Settings;

import java.util.Calendar;
import java.util.Locale;

public class SimpleMonthAdapter extends ArrayAdapter<SimpleMonthView> {

    private Context mContext;
    private int mMinYear = 1900;
    private int mMaxYear = 2100;
    private final Calendar mCalendar;
    private String[] mDayLabels;
    /**
     * Filled from mCalendar in the constructor and never refreshed here, so it holds the creation
     * date; the month is Calendar's zero-based value and so compares directly with the 0 to 11
     * months computed in getView.
     */
    private int[] mSelectedDay; // Day Month Year!
    /**
     * [month, year] of the creation date; only views built from scratch in getView receive it.
     */
    private int[] mMonthAndYear;
    /**
     * When true, getView maps positions through getReorderedMonthAndYear instead of the plain
     * position-to-month formula.
     */
    private boolean mOnlyShowUpComingMonth = false;
    /**
     * Stays null until setHeatMapValues is called; getView passes it on unchanged, null included.
     */
    private SparseIntArray mHeatMapValues;

    /**
     * These five sizes are scratch values recomputed by calculateAndSetDrawingParams on each
     * getView; for a column count with no case there, they keep whatever the previous call left,
     * which is 0 before any call.
     */
    private int mMiniDayNumberTextSize;
    private int mMonthLabelSize;
    private int mMonthDayLabelSize;
    private int mMonthHeaderSize;
    private int mRowHeight;
    /**
     * Read once from settings at construction. It is both the offset for the weekday labels and
     * the first day of the week handed to every view.
     */
    private int mWeekStart;

    private SimpleMonthView.OnSingleDaySelected mOnSingleDaySelected;
    /**
     * Stays 0 until setTouchedJulianDay is called.
     */
    private int mTouchedJulianDay = 0;

    /**
     * Order matters: mCalendar and mWeekStart must be set before getSelectedDay, getDayLabels and
     * getCurrentMonthAndYear run, because all three read them.
     */
    public SimpleMonthAdapter(Context context) {
        super(context, 0);
        mContext = context;
        mCalendar = Calendar.getInstance();
        mWeekStart = Settings.Time.getWeekStartDay(mContext);
        mSelectedDay = getSelectedDay();
        mDayLabels = getDayLabels();
        mMonthAndYear = getCurrentMonthAndYear();
    }

    @Override
    public int getCount() {
        // Twelve positions per year with both bounds inclusive; the default 1900 to 2100 gives 201
        // × 12 = 2412 positions.
        return ((getMaxYear()-getMinYear()+1)*12);
    }

    @Override
    public SimpleMonthView getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimpleMonthView simpleMonthView;
        // Only freshly built views get the listener, so initOnSingleDaySelectedListener has to be
        // called before the grid first asks for views; a recycled view keeps the listener it was
        // built with.
        if (convertView == null) {
            simpleMonthView = new SimpleMonthView(mContext, mDayLabels, mMonthAndYear, this);
            simpleMonthView.setClickable(true);
            simpleMonthView.setOnSingleDaySelectedListener(mOnSingleDaySelected);
        } else {
            simpleMonthView = (SimpleMonthView) convertView;
            simpleMonthView.reuse();
        }

        int month;
        int year;
        if (mOnlyShowUpComingMonth) {
            int[] reorderedMonthAndYear = getReorderedMonthAndYear(position, parent);
            month = reorderedMonthAndYear[0];
            year = reorderedMonthAndYear[1];
        } else {
            // Plain mapping: with a minimum year of 1900, position 14 gives month 2 (March,
            // zero-based) of 1901.
            month = position%12;
            year = position/12+getMinYear();
        }

        // -1 is passed for every month except the one holding the stored date.
        int selectedDay = -1;
        if (isSelectedDayInMonth(year, month)) {
            selectedDay = mSelectedDay[0];
        }

        simpleMonthView.setMonthParams(selectedDay, getFirstDayOfWeek(), month, year);
        simpleMonthView.setHeatMapValues(mHeatMapValues);
        // Sizes are scaled from the parent's current measured height, so they are recomputed on
        // every call rather than stored once.
        calculateAndSetDrawingParams(simpleMonthView, parent);
        simpleMonthView.initViewTextSize();

        return simpleMonthView;
    }

    /**
     * Equal years are rejected, so the range always spans at least two years. The count changes,
     * but nothing is notified here, so call this before the adapter is attached or call
     * notifyDataSetChanged afterwards.
     */
    public void setYearRange(int minYear, int maxYear) {
        if (maxYear <= minYear) {
            throw new IllegalArgumentException("Year end must be larger than year start");
        }
        mMinYear = minYear;
        mMaxYear = maxYear;
    }

    public int getMinYear() {
        return mMinYear;
    }

    public int getMaxYear() {
        return mMaxYear;
    }

    /**
     * Gets the current date from the adapter's {@link Calendar}.
     * @return [day of month, month, year]
     */
    public int[] getSelectedDay() {
        int[] selectedDay = new int[4];
        selectedDay[0] = mCalendar.get(Calendar.DAY_OF_MONTH);
        selectedDay[1] = mCalendar.get(Calendar.MONTH);
        selectedDay[2] = mCalendar.get(Calendar.YEAR);
        return selectedDay;
    }

    /**
     * @return The first day of the week.
     */
    public int getFirstDayOfWeek() {
        return mWeekStart;
    }

    /**
     * Only month and year are compared; the day itself comes from mSelectedDay[0] in getView.
     */
    private boolean isSelectedDayInMonth(int year, int month) {
        return mSelectedDay[1] == month && mSelectedDay[2] == year;
    }

    /**
     * Get the represented days of the week.
     * @return The 1 letter label of each day of the week.
     */
    private String[] getDayLabels() {
        String[] dayLabels = new String[8];
        // A copy is moved through the week, so mCalendar keeps the creation date.
        Calendar calendar = (Calendar) mCalendar.clone();
        for (int days = 0; days < 7; days++) {
            // The index wraps modulo 7; for example, a week start of 2 yields 2, 3, 4, 5, 6, 0, 1
            // over the seven passes.
            int dayOfWeek = (mWeekStart + days) % 7;
            // Setting DAY_OF_WEEK moves the copy within its current week.
            calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);

            // Use the 1 letter representation for the day
            dayLabels[days] = String.valueOf(calendar.getDisplayName(
                    Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase(Locale.getDefault()).charAt(0));
        }
        return dayLabels;
    }

    /**
     * Get the month and year values for the current month.
     * @return [month, year]
     */
    public int[] getCurrentMonthAndYear() {
        int[] monthAndYear = new int[3];
        monthAndYear[0] = mCalendar.get(Calendar.MONTH);
        monthAndYear[1] = mCalendar.get(Calendar.YEAR);
        return monthAndYear;
    }

    /**
     * Shifts the month shown at a position so that the current month starts a row of the grid.
     * @return [month, year]
     */
    public int[] getReorderedMonthAndYear(int position, ViewGroup parent) {
        int[] ints = new int[3];
        int month;
        int year;
        // The shift k is the current month modulo the column count, and each position then shows
        // the month k places later. Because every column count handled here divides 12, this puts
        // the current month in the first column. Example: 3 columns and current month 7 give k =
        // 1, so position 6 shows month 7 of the minimum year, and 6 % 3 = 0 is the first column.
        // The first k months of the minimum year are never shown, and the last k positions run
        // into the year after the maximum.
        switch (((GridView) parent).getNumColumns()) {
            case 2:
                // Two columns: odd months shift by one position and even months by none.
                if (getCurrentMonthAndYear()[0] % 2 == 1) {
                    month = (position + 1) % 12;
                    year = (position + 1) / 12 + getMinYear();
                    if (month == 12) {
                        month = 0;
                    }
                } else {
                    month = position % 12;
                    year = position / 12 + getMinYear();
                }
                break;
            // Three columns: k is 0, 1 or 2, tested from the largest remainder down; the nested
            // branches below follow the same pattern.
            case 3:
                if (getCurrentMonthAndYear()[0] % 3 == 2) {
                    month = (position + 2) % 12;
                    year = (position + 2) / 12 + getMinYear();
                    if (month == 12) {
                        month = 0;
                    } else {
                        if (month == 13) {
                            month = 1;
                        }
                    }
                } else {
                    if (getCurrentMonthAndYear()[0] % 3 == 1) {
                        month = (position + 1) % 12;
                        year = (position + 1) / 12 + getMinYear();
                        if (month == 12) {
                            month = 0;
                        }
                    } else {
                        year = position / 12 + getMinYear();
                        month = position % 12;
                    }
                }
                break;
            case 4:
                if (getCurrentMonthAndYear()[0] % 4 == 3) {
                    month = (position + 3) % 12;
                    year = (position + 3) / 12 + getMinYear();
                    if (month == 12) {
                        month = 0;
                    } else {
                        if (month == 13) {
                            month = 1;
                        } else {
                            if (month == 14) {
                                month = 2;
                            }
                        }
                    }
                } else {
                    if (getCurrentMonthAndYear()[0] % 4 == 2) {
                        month = (position + 2) % 12;
                        year = (position + 2) / 12 + getMinYear();
                        if (month == 12) {
                            month = 0;
                        } else {
                            if (month == 13) {
                                month = 1;
                            }
                        }
                    } else {
                        if (getCurrentMonthAndYear()[0] % 4 == 1) {
                            month = (position + 1) % 12;
                            year = (position + 1) / 12 + getMinYear();
                            if (month == 12) {
                                month = 0;
                            }
                        } else {
                            year = position / 12 + getMinYear();
                            month = position % 12;
                        }
                    }
                }
                break;
            // Six columns: k runs from 5 down to 0, one nested branch per remainder; the month
            // always comes from the creation-time Calendar and not from the clock.
            case 6:
                if (getCurrentMonthAndYear()[0] % 6 == 5) {
                    month = (position + 5) % 12;
                    year = (position + 5) / 12 + getMinYear();
                    if (month == 12) {
                        month = 0;
                    } else {
                        if (month == 13) {
                            month = 1;
                        } else {
                            if (month == 14) {
                                month = 2;
                            } else {
                                if (month == 15) {
                                    month = 3;
                                } else {
                                    if (month == 16) {
                                        month = 4;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (getCurrentMonthAndYear()[0] % 6 == 4) {
                        month = (position + 4) % 12;
                        year = (position + 4) / 12 + getMinYear();
                        if (month == 12) {
                            month = 0;
                        } else {
                            if (month == 13) {
                                month = 1;
                            } else {
                                if (month == 14) {
                                    month = 2;
                                } else {
                                    if (month == 15) {
                                        month = 3;
                                    }
                                }
                            }
                        }
                    } else {
                        if (getCurrentMonthAndYear()[0] % 6 == 3) {
                            month = (position + 3) % 12;
                            year = (position + 3) / 12 + getMinYear();
                            if (month == 12) {
                                month = 0;
                            } else {
                                if (month == 13) {
                                    month = 1;
                                } else {
                                    if (month == 14) {
                                        month = 2;
                                    }
                                }
                            }
                        } else {
                            if (getCurrentMonthAndYear()[0] % 6 == 2) {
                                month = (position + 2) % 12;
                                year = (position + 2) / 12 + getMinYear();
                                if (month == 12) {
                                    month = 0;
                                } else {
                                    if (month == 13) {
                                        month = 1;
                                    }
                                }
                            } else {
                                if (getCurrentMonthAndYear()[0] % 6 == 1) {
                                    month = (position + 1) % 12;
                                    year = (position + 1) / 12 + getMinYear();
                                    if (month == 12) {
                                        month = 0;
                                    }
                                } else {
                                    year = position / 12 + getMinYear();
                                    month = position % 12;
                                }
                            }
                        }
                    }
                }
                break;
            // Column counts other than 2, 3, 4 and 6 use the plain mapping, the same as when the
            // flag is off.
            default:
                month = position % 12;
                year = position / 12 + getMinYear();
                break;
        }
        ints[0] = month;
        ints[1] = year;
        return ints;
    }

    public void setOnlyShowUpcomingMonth(boolean showOnlyUpcomingMonth) {
        mOnlyShowUpComingMonth = showOnlyUpcomingMonth;
    }

    /**
     * The notify makes the grid call getView again for visible positions, which is where each view
     * receives the new map; null is accepted and passed through.
     */
    public void setHeatMapValues(SparseIntArray heatMapValues) {
        mHeatMapValues = heatMapValues;
        notifyDataSetChanged();
    }

    private void calculateAndSetDrawingParams(SimpleMonthView simpleMonthView, ViewGroup parent) {
        // The parent must be a GridView, since both this method and getReorderedMonthAndYear cast
        // it; before the parent has been measured the height is 0, so every size computed below is
        // 0. Example with 2 columns and height 1600: day numbers 50, month label 57, weekday
        // labels 48, header 106 and row 61.
        int screenHeight = parent.getMeasuredHeight();
        switch (((GridView) parent).getNumColumns()) {
            case 2:
                mMiniDayNumberTextSize = (int) Math.ceil(screenHeight/32);
                mMonthLabelSize = (int) Math.ceil(screenHeight/28);
                mMonthDayLabelSize = (int) Math.ceil(screenHeight/33);
                mMonthHeaderSize = (int) Math.ceil(screenHeight/15);
                mRowHeight = (int) Math.ceil(screenHeight/26);
                break;
            case 3:
                // Only the three-column layout checks orientation; landscape divides by smaller
                // numbers, giving each size a larger share of the shorter height.
                boolean portrait = checkOrientation();
                if (portrait) {
                    mMiniDayNumberTextSize = (int) Math.ceil(screenHeight/42);
                    mMonthLabelSize = (int) Math.ceil(screenHeight/35);
                    mMonthDayLabelSize = (int) Math.ceil(screenHeight/40);
                    mMonthHeaderSize = (int) Math.ceil(screenHeight/16);
                    mRowHeight = (int) Math.ceil(screenHeight/38);
                } else {
                    mMiniDayNumberTextSize = (int) Math.ceil(screenHeight/20);
                    mMonthLabelSize = (int) Math.ceil(screenHeight/18);
                    mMonthDayLabelSize = (int) Math.ceil(screenHeight/18);
                    mMonthHeaderSize = (int) Math.ceil(screenHeight/8);
                    mRowHeight = (int) Math.ceil(screenHeight/19);
                }
                break;
            case 4:
                mMiniDayNumberTextSize = (int) Math.ceil(screenHeight/30);
                mMonthLabelSize = (int) Math.ceil(screenHeight/26);
                mMonthDayLabelSize = (int) Math.ceil(screenHeight/30);
                mMonthHeaderSize = (int) Math.ceil(screenHeight/15);
                mRowHeight = (int) Math.ceil(screenHeight/27);
                break;
        }
        simpleMonthView.setDimensions(mMiniDayNumberTextSize, mMonthLabelSize, mMonthDayLabelSize, mMonthHeaderSize, mRowHeight);
    }

    private boolean checkOrientation() {
        boolean portrait;
        int orientation;
        orientation = mContext.getResources().getConfiguration().orientation;
        // Every value other than landscape, undefined included, counts as portrait.
        portrait = orientation != Configuration.ORIENTATION_LANDSCAPE;
        return portrait;
    }

    /**
     * Each view built by getView receives this adapter in its constructor, so the value stored
     * here is reachable from the views.
     */
    public int getTouchedJulianDay() {
        return mTouchedJulianDay;
    }

    public void setTouchedJulianDay(int julianDay){
        // Storing alone would change nothing on screen; the notify makes the grid rebuild the
        // visible months.
        mTouchedJulianDay = julianDay;
        notifyDataSetChanged();
    }

    public void initOnSingleDaySelectedListener(SimpleMonthView.OnSingleDaySelected listener) {
        // Only stores the listener; getView attaches it to views when it creates them, which is
        // why this must come first.
        mOnSingleDaySelected = listener;
    }
}
