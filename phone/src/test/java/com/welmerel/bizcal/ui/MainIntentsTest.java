/*
 * Tests how MainActivity handles intents from other apps under Robolectric. An insert intent must
 * be forwarded to EditActivity with its action, extras and data unchanged. A calendar time URI
 * must select the day it points at. setUp prepares one calendar, the permission, finished
 * onboarding, WorkManager and a Play Services version entry before each activity is built.
 */
package com.welmerel.bizcal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import com.welmerel.bizcal.testing.PhoneStartSetup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneId;

/** Intents other apps send to the phone app: a date to show, an item to create. */
@RunWith(RobolectricTestRunner.class)
public class MainIntentsTest {

    @Before
    public void setUp() {
        PhoneStartSetup.calendarProvider().addCalendar("local", "Home", 0xFF3F51B5);
        PhoneStartSetup.grantCalendarPermission();
        PhoneStartSetup.onboardingDone();
        PhoneStartSetup.initWorkManager();
        PhoneStartSetup.playServicesVersionEntry();
    }

    @Test
    public void anInsertIntentFromAnotherAppIsHandedToTheEditScreen() {
        Intent insert = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, "Dentist");
        insert.setClass(PhoneStartSetup.app(), MainActivity.class);

        Activity main = Robolectric.buildActivity(MainActivity.class, insert).setup().get();

        // (the changelog of a new version may open first)
        Intent next = shadowOf(main).getNextStartedActivity();
        // Skips other started activities until EditActivity appears. If the queue empties first,
        // next is null and assertNotNull fails.
        while (next != null && !EditActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("the edit screen was started", next);
        assertEquals(Intent.ACTION_INSERT, next.getAction());
        assertEquals("Dentist", next.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(Uri.parse("content://com.android.calendar/events"), next.getData());
    }

    @Test
    public void aTimeUriOpensTheCalendarAtThatDay() {
        // Noon is 12 hours from either edge of the day, so converting the instant in the device
        // zone gives that date in any zone.
        long noon = LocalDate.of(2026, 3, 15).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.calendar/time/" + noon));
        view.setClass(PhoneStartSetup.app(), MainActivity.class);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();

        java.util.Calendar shown = main.getShownTimeSelected();
        // Calendar.MONTH is zero-based, hence the +1 before comparing with LocalDate.
        assertEquals(LocalDate.of(2026, 3, 15), LocalDate.of(shown.get(java.util.Calendar.YEAR),
                shown.get(java.util.Calendar.MONTH) + 1, shown.get(java.util.Calendar.DAY_OF_MONTH)));
        // The selected time is expected at the start of that day, hour 0, not at the noon the URI
        // carried.
        assertEquals(0, shown.get(java.util.Calendar.HOUR_OF_DAY));
    }
}
