package com.welmerel.bizcal.ui;

import static com.welmerel.bizcal.ui.EditTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.bizcal.ui.content.WeekFragment;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.providers.CalendarProviderStandIn;
import com.welmerel.providers.ContactsProviderStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Multi-selection bulk edits from the main screen's week view. The multi-selection entry is pro: an unpaid
 * user is sent to the pro screen; the bulk actions (here: add text to the titles and descriptions, add attendees) change every
 * selected item.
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
        MainActivity main = proMain();

        main.addTextToTitle(selected(main, "Dentist", "Gym"));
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

    /** "Add text to description" after the descriptions of two selected events: the one without a description gets the text alone. */
    @Test
    public void addTextToDescriptionsOfTheSelection() {
        long dentist = provider.addEvent(calendarId, "Dentist", tomorrowAt(9), tomorrowAt(10));
        provider.addEvent(calendarId, "Gym", tomorrowAt(18), tomorrowAt(19));
        ContentValues notes = new ContentValues();
        notes.put(CalendarContract.Events.DESCRIPTION, "Bring the card");
        PhoneStartSetup.app().getContentResolver().update(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, dentist), notes, null, null);
        MainActivity main = proMain();

        main.addTextToDescription(selected(main, "Dentist", "Gym"));
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        ((EditText) dialog.findViewById(R.id.dialog_replace_text)).setText("Paid by company");
        ((RadioGroup) ((android.view.ViewGroup) dialog.findViewById(R.id.dialog_replace_text).getParent()).getChildAt(1)).check(2); // after the text
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        idle();
        main.onActivityResult(71, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());

        await(() -> description("Gym") != null);
        assertEquals("the line break before the text stays, as the app writes it", "Paid by company", description("Gym").trim());
        assertEquals("Bring the card\nPaid by company", description("Dentist"));
    }

    private static String description(String title) {
        return onlyEvent(title).getAsString(CalendarContract.Events.DESCRIPTION);
    }

    /** "Add attendees" for two selected events of a synced calendar: typed addresses and a contact group's member are invited to both. */
    @Test
    public void addAttendeesToTheSelection() {
        ContentValues google = new ContentValues(); // guests are invited in a synced calendar
        google.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google");
        PhoneStartSetup.app().getContentResolver().update(ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, calendarId), google, null, null);
        long dentist = provider.addEvent(calendarId, "Dentist", tomorrowAt(9), tomorrowAt(10));
        long gym = provider.addEvent(calendarId, "Gym", tomorrowAt(18), tomorrowAt(19));
        ContactsProviderStandIn contacts = PhoneStartSetup.contactsProvider();
        contacts.addContactEmail(7, "Carla Cruz", "carla@example.com");
        contacts.addGroup("Team", 7);
        shadowOf(PhoneStartSetup.app()).grantPermissions(com.welmerel.bizcal.permissions.PermissionGroup.CONTACTS);
        MainActivity main = proMain();

        main.addAttendees(selected(main, "Dentist", "Gym"));
        idle();
        com.welmerel.bizcal.ui.dialogs.AddAttendeesDialogFragment dialog = page(main, com.welmerel.bizcal.ui.dialogs.AddAttendeesDialogFragment.class);
        AutoCompleteTextView add = dialog.mAttendeeCard.findViewById(R.id.attendee_card_add);
        add.setText("ben@example.com");
        add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(1, dialog.mAttendeeCard.getAttendees().size());
        android.widget.CursorAdapter suggestions = (android.widget.CursorAdapter) add.getAdapter();
        suggestions.getFilter().filter("Tea");
        assertEquals("the group is suggested", 1, suggestions.getCount());
        // Robolectric filters at once: the field's own filter, started by the tap clearing the field, would close the
        // suggestion the tap reads (on a device it runs after the tap)
        add.setAdapter(null);
        add.getOnItemClickListener().onItemClick(null, null, 0, 0); // the group "Team"
        await(() -> dialog.mAttendeeCard.getAttendees().size() == 2);
        assertEquals("the group's member joins", 2, dialog.mAttendeeCard.getAttendees().size());
        add.setText("anna@example.com"); // taken with the OK
        clickPositive(main);

        Set<String> invited = Set.of("anna@example.com", "ben@example.com", "carla@example.com");
        await(() -> guests(dentist).containsAll(invited) && guests(gym).containsAll(invited));
        assertTrue(guests(dentist).toString(), guests(dentist).containsAll(invited));
        assertTrue(guests(gym).toString(), guests(gym).containsAll(invited));
    }

    private static Set<String> guests(long eventId) {
        Set<String> emails = new HashSet<>();
        for (ContentValues row : rows(CalendarContract.Attendees.CONTENT_URI, CalendarContract.Attendees.EVENT_ID + " = ?", String.valueOf(eventId))) {
            emails.add(row.getAsString(CalendarContract.Attendees.ATTENDEE_EMAIL));
        }
        return emails;
    }

    /** The main screen of a user who bought pro, with what its start opened taken away. */
    private static MainActivity proMain() {
        ProJobsTest.buyThroughThePurchasePath(ProUtil.PACKAGE_FULL);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start itself opened
        }
        return main;
    }

    /** Tomorrow's items with the titles, as the week view's multi-selection holds them. */
    private static BaseItem[] selected(MainActivity main, String... titles) {
        List<BaseItem> selected = new ArrayList<>();
        for (Object item : com.welmerel.bizcal.data.ops.ItemLoaderHelper.load(main, day(), day(), null, null)[1]) {
            if (Arrays.asList(titles).contains(((BaseItem) item).getTitle())) selected.add((BaseItem) item);
        }
        assertEquals(titles.length, selected.size());
        return selected.toArray(new BaseItem[0]);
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
