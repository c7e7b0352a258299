package com.welmerel.bizcal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import com.welmerel.bizcal.testing.CalendarProviderStandIn;
import com.welmerel.bizcal.testing.PhoneStartSetup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Intents other apps send to the phone app (job 3): they end in the edit screen with what they carry. */
@RunWith(RobolectricTestRunner.class)
public class MainIntentsTest {

    @Before
    public void setUp() {
        CalendarProviderStandIn.register().addCalendar("local", "Home", 0xFF3F51B5);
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
        while (next != null && !EditActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("the edit screen was started", next);
        assertEquals(Intent.ACTION_INSERT, next.getAction());
        assertEquals("Dentist", next.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(Uri.parse("content://com.android.calendar/events"), next.getData());
    }
}
