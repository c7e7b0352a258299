package com.welmerel.bizcal.ui;

import static com.welmerel.bizcal.ui.EditTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.bizcal.ui.content.WeekFragment;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.providers.CalendarProviderStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Job 21: multi-selection bulk edits from the main screen's week view. The multi-selection entry is pro: an unpaid
 * user is sent to the pro screen; the bulk actions (here: add text to the titles) change every selected item.
 */
@RunWith(RobolectricTestRunner.class)
public class BulkEditJobsTest {
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();
    private CalendarProviderStandIn provider;
    private long calendarId;

    @Before
    public void device() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        Locale.setDefault(Locale.US);
        provider = calendarDevice();
        PhoneStartSetup.forgetEventLoader();
        calendarId = provider.addCalendar("local", "Work", CALENDAR_COLOR);
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    /** Unpaid: the week view's multi-selection action opens the pro screen and no selection mode starts. */
    @Test
    public void unpaidMultiSelectionOpensTheProScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.changeNavigation(2, false); // the week view (drawer position)
        idle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start itself opened
        }
        View multiSelection = new View(main);
        multiSelection.setId(R.id.main_search_am_multi_selection);
        main.onClick(multiSelection);

        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(GoProActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(ProUtil.isAnyProFeatureEnabled(main));
        WeekFragment week = (WeekFragment) main.mContentFragment;
        assertFalse((Boolean) field(week, "mMultiSelectionModeEnabled"));
    }

    /** "Add text to title" for two selected events: the text typed after the titles lands on both, a third stays. */
    @Test
    public void addTextToTitlesOfTheSelection() {
        provider.addEvent(calendarId, "Dentist", tomorrowAt(9), tomorrowAt(10));
        provider.addEvent(calendarId, "Gym", tomorrowAt(18), tomorrowAt(19));
        provider.addEvent(calendarId, "Dinner", tomorrowAt(20), tomorrowAt(21));
        ProJobsTest.buyThroughThePurchasePath(ProUtil.PACKAGE_FULL);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        List<BaseItem> selected = new ArrayList<>();
        for (Object item : com.welmerel.bizcal.data.ops.ItemLoaderHelper.load(main, day(), day(), null, null)[1]) {
            String title = ((BaseItem) item).getTitle();
            if ("Dentist".equals(title) || "Gym".equals(title)) selected.add((BaseItem) item);
        }
        assertEquals(2, selected.size());
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start itself opened
        }

        main.addTextToTitle(selected.toArray(new BaseItem[0]));
        Intent open = shadowOf(main).getNextStartedActivity();
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, open).setup().get();
        idle();
        ((EditText) dialog.findViewById(R.id.dialog_replace_text)).setText("(moved)");
        RadioGroup options = (RadioGroup) ((android.view.ViewGroup) dialog.findViewById(R.id.dialog_replace_text).getParent()).getChildAt(1);
        options.check(2); // after the title
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        main.onActivityResult(70, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());

        await(() -> events("Dentist (moved)").size() == 1 && events("Gym (moved)").size() == 1);
        assertEquals(1, events("Dentist (moved)").size());
        assertEquals(1, events("Gym (moved)").size());
        assertEquals(1, events("Dinner").size());
    }

    private static int day() {
        long time = tomorrowAt(12);
        return android.text.format.Time.getJulianDay(time, TimeZone.getDefault().getOffset(time) / 1000);
    }

    private static Object field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException ignored) {
                // superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
