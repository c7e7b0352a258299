/*
 * Inserts timed, all-day and daily-recurring events into a calendar provider, loads a week of them
 * through EventLoader2, and separately checks its duplicate filter. insert writes DTEND for single
 * events and a DURATION in minutes for recurring ones; the loader reports to a listener, which
 * keeps only a non-partial result, and the test waits for that with settle before comparing sorted
 * titles.
 */
package com.welmerel.bizcal.data.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.provider.CalendarContract;

import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.testing.PhoneStartSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Events of the device calendar come back through the app's loader: timed, all-day and recurring. */
@RunWith(RobolectricTestRunner.class)
public class EventLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void insert(long calendarId, String title, long start, long end, boolean allDay, String rrule) {
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        v.put(CalendarContract.Events.TITLE, title);
        v.put(CalendarContract.Events.DTSTART, start);
        if (rrule == null) v.put(CalendarContract.Events.DTEND, end);
        else v.put(CalendarContract.Events.DURATION, "PT" + (end - start) / 60_000 + "M");
        v.put(CalendarContract.Events.RRULE, rrule);
        v.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
        // All-day events are stored in UTC, timed ones in the JVM default zone their starts were
        // computed in.
        v.put(CalendarContract.Events.EVENT_TIMEZONE, allDay ? "UTC" : ZoneId.systemDefault().getId());
        v.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);
        v.put(CalendarContract.Events.SELF_ATTENDEE_STATUS, CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED);
        app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, v);
    }

    @Test
    public void timedAllDayAndRecurringEventsComeBackThroughEventLoader2() throws InterruptedException {
        PhoneStartSetup.grantCalendarPermission();
        long calendarId = PhoneStartSetup.calendarProvider().addCalendar("local", "Home", 0xFF3F51B5);
        LocalDate today = LocalDate.now();
        // Dentist starts at 10:00 local time today.
        long tenToday = today.atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Holiday starts at UTC midnight tomorrow, matching the UTC zone set for all-day events.
        long tomorrowUtc = today.plusDays(1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        insert(calendarId, "Dentist", tenToday, tenToday + 3600_000L, false, null);
        insert(calendarId, "Holiday", tomorrowUtc, tomorrowUtc + 86_400_000L, true, null);
        // Standup runs 9:00 to 9:30 local time on three days from today, all inside the loaded
        // week, so it comes back three times.
        insert(calendarId, "Standup", tenToday - 3600_000L, tenToday - 1800_000L, false, "FREQ=DAILY;COUNT=3");

        AtomicReference<List<?>> loaded = new AtomicReference<>();
        EventLoader2 loader = EventLoader2.reinitialize(app);
        loader.addLoadCompleteListener((entries, colorized, isPartial, query, categories, minDay, maxDay) -> {
            // Partial results are ignored; the full list is copied so later changes to entries do
            // not affect the check.
            if (!isPartial) loaded.set(new ArrayList<>(entries));
        });
        // 2440588 is the Julian day number of 1970-01-01, so adding it to the epoch day gives
        // today's Julian day.
        int todayJulian = (int) (today.toEpochDay() + 2440588);
        // Today through six days ahead, seven days in all, given for both pairs of day bounds.
        loader.loadEvents(todayJulian, todayJulian + 6, todayJulian, todayJulian + 6, null, null, false);

        assertTrue("the loader answered", PhoneStartSetup.settle(() -> loaded.get() != null));
        List<String> titles = new ArrayList<>();
        for (Object entry : loaded.get()) titles.add(((BaseItem) entry).getTitle());
        // Sorted because the loader's order is not part of the check.
        Collections.sort(titles);
        assertEquals(List.of("Dentist", "Holiday", "Standup", "Standup", "Standup"), titles);
    }

    @Test
    public void anEventInThreeCalendarsIsListedOnceWhenDuplicatesAreHidden() {
        List<Event> copies = new ArrayList<>();
        // Three copies that differ only in collection access level; the filter must keep exactly
        // one.
        for (int accessLevel : new int[]{700, 500, 600}) {
            Event copy = new Event();
            copy.setTitle("Standup");
            copy.setCollectionAccessLevel(accessLevel);
            copies.add(copy);
        }
        assertEquals(1, EventLoader2.filterOutDuplicates(copies).size());
    }
}
