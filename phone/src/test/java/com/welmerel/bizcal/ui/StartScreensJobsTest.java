/*
 * Drives the app's start-up screens end to end under Robolectric, following the intents each
 * activity starts rather than calling screens directly. Each test prepares settings, preferences
 * or a local config server through PhoneStartSetup. It then launches the launcher intent or one
 * screen, and builds the next activity from the intent the previous one queued. Clicks go through
 * real views or Compose semantics actions, and the main looper is idled afterwards so posted work
 * runs before the next check. startedAny drains an activity's started intents looking for one
 * target, and composeButton searches the window for a clickable Compose text node.
 */
package com.welmerel.bizcal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.bizcal.ui.changelog.ChangelogActivity;
import com.welmerel.bizcal.ui.changelog.ChangelogUtil;
import com.welmerel.bizcal.ui.dialogs.RateUsDialogFragment;
import com.welmerel.bizcal.ui.onboarding.OnboardingActivity;
import com.welmerel.bizcal.ui.onboarding.OnboardingSwipeActivity;
import com.welmerel.bizcal.ui.onboarding.OnboardingUtil;
import com.welmerel.bizcal.ui.tour.TourActivity;
import com.welmerel.providers.CalendarProviderStandIn;
import com.welmerel.start.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** From the launcher: a sale from the remote config, onboarding to the main screen, the app tour, the what's-new screen, rate-us. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensJobsTest {
    /**
     * One day in milliseconds, 24 × 3,600,000 = 86,400,000; used to age the rate-us first start
     * and to bound its next ask.
     */
    static final long DAY = 24 * 3600_000L;
    /**
     * The calendar provider PhoneStartSetup installs before each test.
     */
    private CalendarProviderStandIn calendar;

    @Before
    public void setUp() {
        // Every test gets a calendar provider and the calendar permission before anything is
        // launched, so the screens started later find both in place.
        calendar = PhoneStartSetup.calendarProvider();
        PhoneStartSetup.grantCalendarPermission();
    }

    @Test
    public void firstStartOnboardingSwipesThroughItsPagesToTheMainScreen() throws Exception {
        // Calendar storage exists but onboarding has not been marked done, so the main screen
        // queues onboarding as its next started activity.
        PhoneStartSetup.installCalendarStorage();
        Activity main = PhoneStartSetup.launch(StartApp.launcherIntent());
        Activity onboarding = PhoneStartSetup.open(PhoneStartSetup.nextStartedIntent(main));
        assertEquals(OnboardingSwipeActivity.class, onboarding.getClass());

        // The first click moves off the opening page; idling the main looper runs the posted page
        // change before the next page is driven.
        onboarding.findViewById(R.id.onboarding_button_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The lambda taps next once more and reports whether onboarding is closing; the assertion
        // requires settle to come back true.
        assertTrue("the accounts page lets the user go on",
                PhoneStartSetup.settle(() -> {
                    onboarding.findViewById(R.id.onboarding_button_next).performClick();
                    return onboarding.isFinishing();
                }));

        // Finishing onboarding clears its pending flag, and the intent it starts must name the
        // main activity, which then launches and stays rather than forwarding away again.
        assertFalse(OnboardingUtil.isOnboardingPending(onboarding));
        Intent mainIntent = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(PhoneStartSetup.MAIN, mainIntent.getComponent().getClassName());
        Activity mainAgain = PhoneStartSetup.launch(mainIntent);
        assertFalse("the main screen stays", mainAgain.isFinishing());
    }

    @Test
    public void onboardingTourButtonLeadsToTheMainScreenWhichRunsTheAppTourToItsEnd() throws Exception {
        // WorkManager is initialised because the main screen reached through the tour button
        // enqueues work when it starts.
        PhoneStartSetup.initWorkManager();
        Activity onboarding = PhoneStartSetup.open(new Intent(PhoneStartSetup.app(), OnboardingActivity.class));

        // The tour button closes onboarding at once and starts the main screen, which in turn
        // queues the tour.
        onboarding.findViewById(R.id.onboarding_button_tour).performClick();

        assertTrue(onboarding.isFinishing());
        Intent mainIntent = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(PhoneStartSetup.MAIN, mainIntent.getComponent().getClassName());
        Activity main = PhoneStartSetup.launch(mainIntent);
        assertFalse("the main screen stays", main.isFinishing());
        Intent tourIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(TourActivity.class.getName(), tourIntent.getComponent().getClassName());

        // Built from the queued intent so the tour sees the extras the main screen put on it.
        TourActivity tour = Robolectric.buildActivity(TourActivity.class, tourIntent).setup().get();
        int pages = tour.getTour().getPageCount();
        assertTrue("tour pages", pages > 1);
        // One next click per page: with 3 pages, clicks 1 and 2 turn pages and click 3, on the
        // last page, closes the tour, which the check after the loop expects.
        for (int i = 0; i < pages; i++) {
            assertFalse("still on page " + i, tour.isFinishing());
            // Each bound click switches ButterKnife's debounce flag off, so it is re-armed before
            // every tap, not just the first.
            rearmButterKnifeClicks();
            tour.findViewById(R.id.tour_next_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("next on the last page closes the tour", tour.isFinishing());
    }

    @Test
    public void afterAnUpdateTheMainScreenOpensWhatsNewWhichMarksTheVersionSeenOnClose() throws Exception {
        // Onboarding is marked done so the main screen doesn't forward to it instead of the
        // changelog.
        PhoneStartSetup.onboardingDone();
        // A seen version ten below the current changelog version makes the main screen treat the
        // app as freshly updated.
        SettingsHelper.Setup.setChangelogSeenVersion(PhoneStartSetup.app(), ChangelogUtil.CHANGELOG_VERSION - 10);

        Activity main = PhoneStartSetup.launch(StartApp.launcherIntent());
        Intent whatsNew = null;
        // The main screen may queue several activities; the loop drains all of them and keeps the
        // changelog intent, the last one if more than one matches.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (ChangelogActivity.class.getName().equals(next.getComponent().getClassName())) whatsNew = next;
        }
        assertNotNull("the changelog opens", whatsNew);

        ChangelogActivity changelog = Robolectric.buildActivity(ChangelogActivity.class, whatsNew).setup().get();
        String next = changelog.getString(R.string.next);
        String ok = changelog.getString(R.string.ok);
        // The cap of 10 clicks makes a pager that never closes fail the assertions instead of
        // looping forever.
        int turned = 0;
        for (; turned < 10 && !changelog.isFinishing(); turned++) {
            // Idling one second lets the pager's page-turn animation finish before the buttons are
            // looked up.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the pager's page turn
            androidx.compose.ui.semantics.SemanticsNode button = composeButton(changelog, next);
            // Next is looked up first, so the close button is only used once a page shows no next
            // button.
            if (button == null) button = composeButton(changelog, ok);
            assertNotNull("a next or close button on page " + turned, button);
            // The click runs through the node's semantics onClick action, since a Compose node has
            // no View to performClick on.
            button.getConfig().get(androidx.compose.ui.semantics.SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // At least two clicks means at least one page turn happened before the last page was
        // closed.
        assertTrue("pages turned before the last one's close", turned > 1);

        assertTrue(changelog.isFinishing());
        // Closing from the last page sets RESULT_OK and stores the current version, so
        // shouldShowChangelog turns false.
        assertEquals(Activity.RESULT_OK, shadowOf(changelog).getResultCode());
        assertFalse("seen", ChangelogUtil.shouldShowChangelog(changelog));
    }

    @Test
    public void rateUsAsksOnTheTenthStartAfterAWeekAndLaterWaitsTwoWeeks() throws Exception {
        // Onboarding and the changelog are both settled so neither screen is started ahead of the
        // rate-us dialog.
        PhoneStartSetup.onboardingDone();
        ChangelogUtil.markCurrentVersionAsSeen(PhoneStartSetup.app());
        // Nine earlier starts and a first start eight days back: this launch becomes the tenth
        // start, more than seven days after the first, so both conditions of the ask hold
        // together.
        PhoneStartSetup.app().getSharedPreferences("rate_us", Context.MODE_PRIVATE).edit()
                .putInt("starts", 9).putLong("first_start", System.currentTimeMillis() - 8 * DAY).commit();

        FragmentActivity main = (FragmentActivity) PhoneStartSetup.launch(StartApp.launcherIntent());
        // The dialog is found in the fragment manager by its tag, not through the view tree.
        DialogFragment rateUs = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(RateUsDialogFragment.TAG);
        assertNotNull("rate-us is shown", rateUs);

        ((androidx.appcompat.app.AlertDialog) rateUs.getDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling after the neutral button lets the preference write and the dismissal run before
        // they are checked.
        shadowOf(Looper.getMainLooper()).idle();

        long nextAsk = main.getSharedPreferences("rate_us", Context.MODE_PRIVATE).getLong("next_ask", 0);
        // Two weeks puts next_ask about now plus 14 days; comparing with 13 days leaves a day of
        // slack for the time spent between the click and this read.
        assertTrue("asks again in two weeks", nextAsk > System.currentTimeMillis() + 13 * DAY);
        // With next_ask two weeks ahead, showDialog must decline on the next start.
        assertFalse("not again at the next start", RateUsDialogFragment.showDialog(main));
    }

    @Test
    public void aSaleFromTheRemoteConfigOpensTheProScreenAtTheMainScreensStartOnceInItsInterval() throws Exception {
        PhoneStartSetup.onboardingDone();
        ChangelogUtil.markCurrentVersionAsSeen(PhoneStartSetup.app());
        // The sale window in UTC runs from yesterday to three days after that, so today lies
        // inside it; launched on the 10th, it starts on the 9th and ends on the 12th.
        java.util.Calendar from = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        from.add(java.util.Calendar.DAY_OF_MONTH, -1);
        java.util.Calendar to = (java.util.Calendar) from.clone();
        to.add(java.util.Calendar.DAY_OF_MONTH, 3);
        // Calendar.MONTH is zero-based, hence the +1 on both months; the entry ends in a comma
        // because it becomes the first member of the default config object.
        String sale = String.format(java.util.Locale.ROOT, "\"playstore_bc2_sale\":{\"start_year\":%d,\"start_month\":%d,\"start_day\":%d,"
                        + "\"end_year\":%d,\"end_month\":%d,\"end_day\":%d,\"price_percent\":30,\"days_shown\":3},",
                from.get(java.util.Calendar.YEAR), from.get(java.util.Calendar.MONTH) + 1, from.get(java.util.Calendar.DAY_OF_MONTH),
                to.get(java.util.Calendar.YEAR), to.get(java.util.Calendar.MONTH) + 1, to.get(java.util.Calendar.DAY_OF_MONTH));
        try (com.welmerel.hosts.RemoteConfigServer server = new com.welmerel.hosts.RemoteConfigServer()) {
            // "{" plus the sale plus the default config without its first character puts the sale
            // ahead of the default entries in one object.
            server.setConfigJson("{" + sale + com.welmerel.hosts.RemoteConfigServer.DEFAULT_CONFIG.substring(1));
            // The app's config host must point at the local server before the worker below
            // downloads from it.
            com.welmerel.bizcal.config.RemoteConfigHost.setBaseUrl(PhoneStartSetup.app(), server.getBaseUrl());
            // the download the main screen enqueues, run here (the start tests' WorkManager drops its workers)
            androidx.work.testing.TestWorkerBuilder.from(PhoneStartSetup.app(),
                    com.welmerel.bizcal.config.RemoteConfigDataDownloadWorker.class,
                    java.util.concurrent.Executors.newSingleThreadExecutor()).build().doWork();
        }

        // The first launch after the download must open the pro screen because the sale is
        // running.
        Activity main = PhoneStartSetup.launch(StartApp.launcherIntent());
        assertTrue("the pro screen opens with the sale", startedAny(main, GoProActivity.class));

        // A second launch comes from a fresh activity with its own started-intent queue; the pro
        // screen must not be among them, since the sale was already shown in its interval.
        Activity nextStart = PhoneStartSetup.launch(StartApp.launcherIntent());
        assertFalse("not again within the sale's interval", startedAny(nextStart, GoProActivity.class));
    }

    /**
     * Drains the activity's queue of started intents until one names target, leaving any after a
     * match queued; intents without a component are skipped instead of dereferenced.
     */
    static boolean startedAny(Activity activity, Class<?> target) {
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && target.getName().equals(next.getComponent().getClassName())) return true;
        }
        return false;
    }

    /**
     * ButterKnife's click debounce is one process-wide flag that a main-looper post turns back on; a test that ended
     * right after a bound click leaves it off for the next test (the device never has a second test).
     */
    static void rearmButterKnifeClicks() throws ReflectiveOperationException {
        // The field is private and static, so it is opened reflectively and set with a null
        // instance.
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /** The clickable Compose node whose text is the given one (what Compose's test rules look up), or null. */
    static androidx.compose.ui.semantics.SemanticsNode composeButton(Activity activity, String text) {
        // Breadth-first from the decor view; a Compose host is searched through its semantics tree
        // instead of its child views. The first clickable node carrying a text label equal to text
        // wins, and null when none matches lets the changelog loop fall back from next to ok.
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(activity.getWindow().getDecorView());
        while (!views.isEmpty()) {
            android.view.View view = views.poll();
            if (view instanceof androidx.compose.ui.node.RootForTest) {
                java.util.ArrayDeque<androidx.compose.ui.semantics.SemanticsNode> nodes = new java.util.ArrayDeque<>();
                nodes.add(((androidx.compose.ui.node.RootForTest) view).getSemanticsOwner().getRootSemanticsNode());
                while (!nodes.isEmpty()) {
                    androidx.compose.ui.semantics.SemanticsNode node = nodes.poll();
                    androidx.compose.ui.semantics.SemanticsConfiguration config = node.getConfig();
                    if (config.contains(androidx.compose.ui.semantics.SemanticsActions.INSTANCE.getOnClick())
                            && config.contains(androidx.compose.ui.semantics.SemanticsProperties.INSTANCE.getText())) {
                        // A node's text is a list of labels, and any one of them equal to text
                        // counts as a match.
                        for (Object label : config.get(androidx.compose.ui.semantics.SemanticsProperties.INSTANCE.getText())) {
                            if (text.equals(label.toString())) return node;
                        }
                    }
                    // Children are queued for every node, matching or not, so buttons nested under
                    // other clickable nodes are still reached.
                    nodes.addAll(node.getChildren());
                }
            } else if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) views.add(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
        return null;
    }
}
