package com.welmerel.bizcal;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.providers.CalendarProviderStandIn;
import com.welmerel.start.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The phone app's start: README's start command runs this. The device has the calendar permission granted, the
 * onboarding done and two events in its calendar (the Calendar Provider stand-in of stubs/), so the launcher shows the
 * main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStartTest {
    @Test
    public void launcherIntentStartsTheMainScreen() throws Exception {
        Intent launch = StartApp.launcherIntent();
        CalendarProviderStandIn calendar = PhoneStartSetup.calendarProvider();
        PhoneStartSetup.grantCalendarPermission();
        PhoneStartSetup.onboardingDone();
        List<String> inserted = PhoneStartSetup.calendarWithEvents(calendar);

        Activity main = PhoneStartSetup.launch(launch);
        assertEquals(PhoneStartSetup.MAIN, main.getClass().getName());
        Object content = PhoneStartSetup.contentFragment(main);
        PhoneStartSetup.settle(() -> {
            try {
                return PhoneStartSetup.shownTitles(content).containsAll(inserted);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        System.out.println("events shown by " + content.getClass().getSimpleName() + ": " + PhoneStartSetup.shownTitles(content));
        StartApp.show(main, "target/start.png");
    }
}
