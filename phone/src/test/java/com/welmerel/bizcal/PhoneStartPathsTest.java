/*
 * Robolectric tests that build the launcher intent, put the device into one start state through
 * PhoneStartSetup, launch, and check where the app goes. Each test sets the permission, onboarding
 * or storage state before launch, because the launched screen picks its path from that state.
 * setUp gives every test a fresh calendar provider, and only the first test fills it with events.
 * When the main screen hands over to another screen, the test reads the next started intent and
 * opens that activity itself to check it.
 */
package com.welmerel.bizcal;

import static com.welmerel.bizcal.testing.PhoneStartSetup.MAIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.providers.CalendarProviderStandIn;
import com.welmerel.start.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

/** The three ways the launcher intent goes: main screen, permission screen, onboarding. */
@RunWith(RobolectricTestRunner.class)
public class PhoneStartPathsTest {
    private CalendarProviderStandIn calendar;

    @Before
    public void setUp() {
        calendar = PhoneStartSetup.calendarProvider();
    }

    @Test
    public void withPermissionAndOnboardingDoneTheLauncherShowsTheMainScreenWithTheProviderEvents() throws Exception {
        Intent launch = StartApp.launcherIntent();
        PhoneStartSetup.grantCalendarPermission();
        PhoneStartSetup.onboardingDone();
        List<String> inserted = PhoneStartSetup.calendarWithEvents(calendar);

        // launch returns the activity that the launcher intent starts, and its class name is
        // compared with MAIN below.
        Activity main = PhoneStartSetup.launch(launch);

        assertEquals(MAIN, main.getClass().getName());
        assertFalse("the main screen stays", main.isFinishing());
        View toolbar = main.findViewById(R.id.toolbar);
        assertNotNull("toolbar", toolbar);
        assertTrue(toolbar.isShown());
        // The main layout must be a DrawerLayout, and the fragment in R.id.main_drawer must be
        // DrawerFragment.
        assertTrue("drawer layout", main.findViewById(R.id.main_layout) instanceof DrawerLayout);
        Fragment drawer = ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_drawer);
        assertNotNull("drawer fragment", drawer);
        assertEquals("com.welmerel.bizcal.ui.DrawerFragment", drawer.getClass().getName());
        Object content = PhoneStartSetup.contentFragment(main);
        assertNotNull("default view", content);
        // Settings.Ui.getStartView defaults to 1: the month view.
        assertEquals("com.welmerel.bizcal.ui.content.MonthFragment", content.getClass().getName());
        // Being resumed and having a view means the fragment is on screen, not merely added.
        assertTrue("default view is on screen", ((Fragment) content).isResumed() && ((Fragment) content).getView() != null);

        // Events load asynchronously, so settle gets a condition and its boolean result is
        // asserted. A reflection failure in shownTitles is rethrown as AssertionError so that it
        // fails the test instead of counting as false.
        boolean shown = PhoneStartSetup.settle(() -> {
            try {
                return PhoneStartSetup.shownTitles(content).containsAll(inserted);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        assertTrue("the month view shows the inserted events, has " + PhoneStartSetup.shownTitles(content), shown);
    }

    @Test
    public void withoutCalendarPermissionTheLauncherGoesToThePermissionScreenWhichAsksForIt() throws Exception {
        Intent launch = StartApp.launcherIntent();
        // Just installed: no calendar permission, onboarding not done yet.
        PhoneStartSetup.denyCalendarPermission();

        Activity main = PhoneStartSetup.launch(launch);

        // Both the intent and its class name are read from the main activity; the intent is needed
        // to open the permission screen below.
        Intent next = PhoneStartSetup.nextStartedIntent(main);
        assertEquals("com.welmerel.bizcal.ui.permission.PermissionActivity", PhoneStartSetup.nextStarted(main));
        // isFinishing is true once the main activity has called finish.
        assertTrue("the main screen gives way", main.isFinishing());

        // The permission screen checks the pro status, then asks the system for the permissions; its list of
        // permission groups shows after the answer.
        Activity permission = PhoneStartSetup.open(next);
        assertFalse(permission.isFinishing());
        assertNotNull("the calendar permission group is on the screen", permission.findViewById(R.id.permissions_calendar));
        // The request is polled with settle because it follows the pro status check and does not
        // happen at once.
        assertTrue("permissions are requested",
                PhoneStartSetup.settle(() -> shadowOf(permission).getLastRequestedPermission() != null));
        ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
        // The request may hold other permissions as well; only READ_CALENDAR is required here.
        assertTrue("the calendar permission is requested",
                Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_CALENDAR));
    }

    @Test
    public void onFirstStartTheLauncherGoesToOnboarding() throws Exception {
        Intent launch = StartApp.launcherIntent();
        PhoneStartSetup.grantCalendarPermission();
        // Unlike the first test, onboarding is not marked done, and that is what sends the
        // launcher to onboarding.
        PhoneStartSetup.installCalendarStorage();

        Activity main = PhoneStartSetup.launch(launch);

        Intent nextIntent = PhoneStartSetup.nextStartedIntent(main);
        String next = PhoneStartSetup.nextStarted(main);
        // OnboardingActivity, or its swipe form where the app syncs Google calendars itself (no Play services).
        assertNotNull("an activity is started", next);
        // A prefix check accepts both onboarding activities named in the comment above.
        assertTrue("onboarding starts, not " + next, next.startsWith("com.welmerel.bizcal.ui.onboarding.Onboarding"));
        assertTrue("the main screen gives way", main.isFinishing());

        Activity onboarding = PhoneStartSetup.open(nextIntent);
        assertFalse("the onboarding screen stays", onboarding.isFinishing());
    }
}
