/*
 * Checks the day rules of the calendar views by seeding events through ViewTestSupport, starting
 * MainActivity and reading which month-grid day cells list each title. daysShowing opens the month
 * view and waits until the fragment's mItems holds the title. It then probes getItemsOfDay for
 * each day from three before today to six after, and returns the offsets whose cell lists the
 * title. The time-zone tests change the JVM default zone before the device is built, and
 * restoreZone puts back the zone captured when the test instance was made.
 */
package com.welmerel.bizcal.ui.content;

import static com.welmerel.bizcal.ui.content.ViewTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.util.SharedDateTimeUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * The day rules the calendar views rest on, read from the month grid's day cells (MonthFragment.getItemsOfDay, the
 * list the day popup shows) after MainActivity loaded the device's events: where a day ends, how an all-day event
 * over several days is spread, and which zone turns an instant into a day; and the empty state of an empty list.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarViewsRulesTest {
    /**
     * Captured when the instance is built, before a test body changes the default. JUnit makes a
     * new instance for each test, so each test restores the zone it started with.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    /** The offsets from today of the month cells that list the title. */
    private static TreeSet<Integer> daysShowing(ViewTestSupport device, String title) {
        MonthFragment month = open(device.start(), MONTH);
        // Waiting for the title in mItems means the cells are read only after the loaded items
        // reached the fragment. Without it the probe could run on an empty grid and return no
        // days.
        await(title + " loaded", () -> titles(field(month, "mItems")).contains(title) ? true : null);
        // Today's Julian day is taken in the current default zone, so offsets count in whatever
        // zone the test set.
        int today = SharedDateTimeUtil.getJulianDay(Calendar.getInstance());
        TreeSet<Integer> days = new TreeSet<>();
        // The window -3..6 covers every offset the tests expect (1 to 3) plus neighbours on both
        // sides, so a wrongly included day, such as the one after a three-day event, shows up in
        // the set.
        for (int d = -3; d <= 6; d++) {
            List<BaseItem> items = month.getItemsOfDay(today + d);
            if (titles(items).contains(title)) days.add(d);
        }
        return days;
    }

    // ---- day boundaries ----

    @Test
    public void eventEndingAtMidnightStaysOnItsDay() {
        ViewTestSupport device = new ViewTestSupport();
        // Ends exactly at the start of day 2. The expected {1} means the end instant is exclusive
        // and day 2 must not list the event.
        device.event("Late shift", dayAt(1, 22, 0), dayAt(2, 0, 0));
        assertEquals(new TreeSet<>(List.of(1)), daysShowing(device, "Late shift"));
    }

    @Test
    public void eventOverMidnightShowsOnBothDays() {
        ViewTestSupport device = new ViewTestSupport();
        // Reaches half an hour past midnight, so the event must be listed on both day 1 and day 2.
        device.event("Night train", dayAt(1, 23, 30), dayAt(2, 0, 30));
        assertEquals(new TreeSet<>(List.of(1, 2)), daysShowing(device, "Night train"));
    }

    // ---- all-day events over several days ----

    @Test
    public void threeDayAllDayEventCoversThreeCellsAndNotTheFourth() {
        ViewTestSupport device = new ViewTestSupport();
        device.allDayEvent("Conference", 1, 3);
        // Expecting {1, 2, 3} with 4 absent checks that the exclusive end of the all-day span is
        // not drawn as a fourth cell.
        assertEquals(new TreeSet<>(List.of(1, 2, 3)), daysShowing(device, "Conference"));
    }

    // ---- empty lists ----

    @Test
    public void emptyTaskAndBirthdayListsShowTheirEmptyViews() {
        ViewTestSupport device = new ViewTestSupport();
        taskList("Home");
        MainActivity main = device.start();
        TasksFragment tasks = open(main, TASKS);
        // A non-null getTasks result is the sign that loading finished, so the empty view is
        // checked only after the load.
        await("tasks loaded", () -> tasks.getTasks());
        assertEquals(View.VISIBLE, ((View) field(tasks, "mEmptyView")).getVisibility());
        assertEquals(main.getString(R.string.widget_no_tasks), ((TextView) field(tasks, "mEmptyTextView")).getText().toString());

        BirthdayFragment birthdays = open(main, BIRTHDAYS);
        // For birthdays only the empty text view's visibility is awaited; no text is compared.
        await("birthdays' empty view", () -> ((View) field(birthdays, "mEmptyTextView")).getVisibility() == View.VISIBLE ? true : null);
    }

    // ---- time zones ----

    @Test
    public void allDayEventKeepsItsDateWestOfUtc() {
        // West of UTC, the UTC midnight that starts an all-day event falls on the previous local
        // day. A conversion through the local zone would therefore add day 1, and expecting {2}
        // rules that out.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        ViewTestSupport device = new ViewTestSupport();
        device.allDayEvent("Holiday", 2, 1);
        assertEquals(new TreeSet<>(List.of(2)), daysShowing(device, "Holiday"));
    }

    @Test
    public void allDayEventKeepsItsDateEastOfUtc() {
        // East of UTC, the UTC midnight ending the event falls inside the next local day. A
        // conversion through the local zone would add day 3, so the same check runs here.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
        ViewTestSupport device = new ViewTestSupport();
        device.allDayEvent("Holiday", 2, 1);
        assertEquals(new TreeSet<>(List.of(2)), daysShowing(device, "Holiday"));
    }

    @Test
    public void lateEveningEventIsOnTheLocalDayNotTheUtcDay() {
        // In this zone 21:30 local is already the next day in UTC, so expecting {1} shows that the
        // local zone, not UTC, decides the day.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        ViewTestSupport device = new ViewTestSupport();
        device.event("Late call", dayAt(1, 21, 30), dayAt(1, 22, 30));
        assertEquals(new TreeSet<>(List.of(1)), daysShowing(device, "Late call"));
    }
}
