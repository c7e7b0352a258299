/*
 * Shows the month screen with one event today, finds the week row holding today and draws it onto
 * a canvas. Every rectangle in the event's color must lie inside today's column, and there must be
 * exactly one. A tap on today's cell must then start the agenda, with the loader set to scroll to
 * today. rowOfToday and columnOfToday find that column by touching the row's left edge, which
 * reports the row's first day.
 */
package com.welmerel.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.watch.data.WatchEventLoader;
import com.welmerel.bizcal.watch.model.MinimalEvent;
import com.welmerel.bizcal.watch.ui.WatchMainActivity;
import com.welmerel.bizcal.watch.ui.WatchMonthActivity;
import com.welmerel.bizcal.watch.view.WatchMonthRow;
import com.welmerel.calendar.testing.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import java.util.Calendar;

/** The month view draws the phone's items in their day and opens the agenda at a tapped day. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // the drawing is read from the canvas record; runs on every host
public class WatchMonthTest {
    /**
     * The event's color, which tells its bar apart from the other rectangles the row draws.
     */
    private static final int COLOR = 0xFF3366CC;

    @Before
    public void setUp() throws Exception {
        Phone.reset();
    }

    @Test
    public void monthDrawsTodaysEventAndATapOpensTheAgendaAtThatDay() {
        Phone.connect();
        WatchMonthActivity activity = Robolectric.setupActivity(WatchMonthActivity.class);
        Phone.sendItems(new MinimalEvent("e1", "Dentist", COLOR, Phone.today(10, 0), Phone.today(14, 0), false, null, null, null, "1", null));
        Phone.texts(activity.getWindow().getDecorView());

        WatchMonthRow row = rowOfToday(activity.findViewById(R.id.month_row_recycler_view));
        int column = columnOfToday(row);
        // Seven equal columns: a 280 px row gives 40 px per day, so column 3 spans 120 to 160.
        float dayWidth = row.getWidth() / 7f;
        ShadowCanvas drawn = shadowOf(drawRow(row));
        int barsToday = 0;
        for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
            ShadowCanvas.RectPaintHistoryEvent rect = drawn.getDrawnRect(i);
            if (rect.paint.getColor() == COLOR) {
                assertTrue("the event's bar lies in today's column", rect.left >= column * dayWidth && rect.right <= (column + 1) * dayWidth);
                barsToday++;
            }
        }
        // The single event yields exactly one bar in its color.
        assertEquals(1, barsToday);

        // The touch lands at the horizontal centre of today's column and halfway down the row.
        float x = (column + 0.5f) * row.getWidth() / 7;
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, row.getHeight() / 2f, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, row.getHeight() / 2f, 0));
        ((View) row.getParent()).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WatchMainActivity.class.getName(), next.getComponent().getClassName());
        // The target day is read from the loader instance, not from the intent. It is compared as
        // a Julian day, so the time of day does not matter.
        long scrollTo = WatchEventLoader.getInstance(activity).getScrollToDayStartTime();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(scrollTo);
        assertEquals(SharedDateTimeUtil.getJulianDay(Calendar.getInstance()), SharedDateTimeUtil.getJulianDay(day));
    }

    /** The row holding today: its first day number is within six days before today's. */
    private static WatchMonthRow rowOfToday(ViewGroup rows) {
        // Each recycler child holds a month_row view; the first whose seven days include today is
        // returned.
        for (int i = 0; i < rows.getChildCount(); i++) {
            WatchMonthRow row = rows.getChildAt(i).findViewById(R.id.month_row);
            if (row != null && columnOfToday(row) >= 0) return row;
        }
        throw new AssertionError("no row with today");
    }

    /** The column of today in the row, or -1: read from the row's start, which a tap reports at column 0. */
    private static int columnOfToday(WatchMonthRow row) {
        // The row is measured at its current size and drawn before the touch, because it only
        // learns its day width while drawing; a touch at (1, 1) then falls in column 0.
        long t = SystemClock.uptimeMillis();
        row.measure(View.MeasureSpec.makeMeasureSpec(row.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(row.getHeight(), View.MeasureSpec.EXACTLY));
        drawRow(row); // the row learns its day width while drawing
        row.onTouch(row, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(row.getLastClickedDay());
        // If the row starts at Julian day J and today is J + 3, the column is 3; a row from the
        // week before gives 10, which falls outside 0..6 and so becomes -1.
        int column = SharedDateTimeUtil.getJulianDay(Calendar.getInstance()) - SharedDateTimeUtil.getJulianDay(start);
        return column >= 0 && column < 7 ? column : -1;
    }

    private static Canvas drawRow(WatchMonthRow row) {
        // Math.max keeps the bitmap at least 1×1, since Bitmap.createBitmap rejects a width or
        // height of zero.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(row.getWidth(), 1), Math.max(row.getHeight(), 1), Bitmap.Config.ARGB_8888));
        row.draw(canvas);
        return canvas;
    }
}
