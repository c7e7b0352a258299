package com.welmerel.bizcal.ui;

import static com.welmerel.bizcal.ui.EditTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CalendarContract;
import android.speech.RecognizerIntent;
import android.widget.Spinner;

import com.android.calendar.recurrencepicker.RecurrencePicker;
import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.providers.CalendarProviderStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One test per use of the edit screen, each from the intent the app starts EditActivity with (or the action the app offers)
 * to what ends in the Calendar Provider stand-in, the app's TasksProvider, or the intent handed on.
 */
@RunWith(RobolectricTestRunner.class)
public class EditJobsTest {
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();
    private CalendarProviderStandIn provider;
    private long calendarId;

    @Before
    public void device() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        Locale.setDefault(Locale.US);
        provider = calendarDevice();
        calendarId = provider.addCalendar("local", "Work", CALENDAR_COLOR);
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    /** An insert intent with times, a title, a location and a guest typed, save -> one event with its guest in the calendar. */
    @Test
    public void insertIntentSavesNewEvent() {
        ContentValues google = new ContentValues();
        google.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google"); // guests are invited in a synced calendar
        edit().getContentResolver().update(ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, calendarId), google, null, null);
        EditActivity edit = start(insertIntent(tomorrowAt(9), tomorrowAt(10)));
        type(edit, R.id.editevent_event_title, "Budget review");
        type(edit, R.id.editevent_event_location, "Room 4");
        assertEquals(android.view.View.VISIBLE, edit.mAttendeeCard.getVisibility());
        type(edit, R.id.attendee_card_add, "anna@example.com");
        edit.findViewById(R.id.attendee_card_add).dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        save(edit);

        ContentValues row = onlyEvent("Budget review");
        String guests = CalendarContract.Attendees.EVENT_ID + " = ?";
        String id = row.getAsString(CalendarContract.Events._ID);
        await(() -> !rows(CalendarContract.Attendees.CONTENT_URI, guests, id).isEmpty());
        assertEquals("anna@example.com", rows(CalendarContract.Attendees.CONTENT_URI, guests, id).get(0).getAsString(CalendarContract.Attendees.ATTENDEE_EMAIL));
        assertEquals("Room 4", row.getAsString(CalendarContract.Events.EVENT_LOCATION));
        assertEquals(tomorrowAt(9), (long) row.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(tomorrowAt(10), (long) row.getAsLong(CalendarContract.Events.DTEND));
        assertEquals(calendarId, (long) row.getAsLong(CalendarContract.Events.CALENDAR_ID));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    /** A location of the history is offered while the event's location is typed. */
    @Test
    public void locationFieldSuggestsFromHistory() {
        new com.welmerel.bizcal.data.ops.LocationManager(edit()).addOrEditItem(new com.welmerel.bizcal.data.model.LocationItem(
                "Alexanderplatz 1, Berlin", "Alexanderplatz 1, Berlin", null, null, null, 0));
        EditActivity edit = start(insertIntent(tomorrowAt(9), tomorrowAt(10)));
        android.widget.AutoCompleteTextView location = edit.findViewById(R.id.editevent_event_location);
        android.widget.CursorAdapter suggestions = (android.widget.CursorAdapter) location.getAdapter();
        suggestions.getFilter().filter("Ale");
        await(() -> suggestions.getCount() > 0);
        assertEquals("Alexanderplatz 1, Berlin", suggestions.convertToString((android.database.Cursor) suggestions.getItem(0)).toString());
    }

    /** The location card's my-location button writes the address of the device's position into the location field. */
    @Test
    @org.robolectric.annotation.Config(shadows = DeviceGeocoder.class)
    public void locationButtonFillsTheAddressOfTheDevicesPosition() {
        shadowOf(PhoneStartSetup.app()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager device = (android.location.LocationManager) edit().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(device).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(52.517);
        here.setLongitude(13.389);
        here.setTime(System.currentTimeMillis());
        shadowOf(device).simulateLocation(here);
        android.location.Address address = new android.location.Address(Locale.US);
        address.setAddressLine(0, "Unter den Linden 6, 10117 Berlin, Germany");
        address.setCountryName("Germany");
        DeviceGeocoder.address = address;
        EditActivity edit = start(insertIntent(tomorrowAt(9), tomorrowAt(10)));

        click(edit, R.id.editevent_event_location_get_from_gps);
        await(() -> text(edit, R.id.editevent_event_location).length() > 0);
        assertEquals("Unter den Linden 6, 10117 Berlin", text(edit, R.id.editevent_event_location));
        assertEquals(android.view.View.GONE, edit.findViewById(R.id.editevent_event_location_get_from_gps_progress_bar).getVisibility());
    }

    /** The description toolbar's clear-formats button takes the bold off the selected text, so the event keeps plain text. */
    @Test
    public void clearFormatsButtonTakesTheBoldOffTheSelectedDescription() {
        EditActivity edit = start(insertIntent(tomorrowAt(9), tomorrowAt(10)));
        type(edit, R.id.editevent_event_title, "Kick-off");
        com.welmerel.bizcal.view.RichEditText description = edit.findViewById(R.id.editevent_event_description);
        description.setText("Agenda points");
        description.setSelection(0, description.length());
        click(edit, R.id.editevent_html_toolbar_bold);
        assertTrue(description.containsAnyStyle());

        click(edit, R.id.editevent_html_toolbar_clear_formats);
        save(edit);
        assertEquals("Agenda points", onlyEvent("Kick-off").getAsString(CalendarContract.Events.DESCRIPTION));
    }

    /**
     * With pro, a street typed on the edit screen lists the places server's matches from the places it
     * stores, nearest to the user first (the places host pointed at the replacement server by bizcal.places.url).
     */
    @Test
    public void locationFieldSuggestsPlacesFromThePlacesServer() throws Exception {
        servers.PlacesServer server = new servers.PlacesServer();
        server.start();
        System.setProperty("bizcal.places.url", server.baseUrl() + "/");
        try {
            storePlace(server, "{\"address\":\"Alexanderstraße 1, 80331 München\",\"lat\":48.137,\"lon\":11.575,\"kind\":\"street\"}");
            storePlace(server, "{\"address\":\"Alexanderstraße 7, 10178 Berlin\",\"lat\":52.521,\"lon\":13.416,\"kind\":\"street\"}");
            storePlace(server, "{\"address\":\"Bahnhofstraße 2, 10115 Berlin\",\"lat\":52.53,\"lon\":13.38,\"kind\":\"street\"}");
            com.welmerel.bizcal.data.settings.SettingsHelper.Setup.setLastLocationFromGpsClick(edit(), "52.52,13.405"); // the user, in Berlin
            ProJobsTest.buyThroughThePurchasePath(com.welmerel.bizcal.util.ProUtil.PACKAGE_FULL);
            EditActivity edit = start(insertIntent(tomorrowAt(9), tomorrowAt(10)));
            android.widget.AutoCompleteTextView location = edit.findViewById(R.id.editevent_event_location);
            android.widget.CursorAdapter suggestions = (android.widget.CursorAdapter) location.getAdapter();
            suggestions.getFilter().filter("Alexanderstr");
            await(() -> suggestions.getCount() == 2);
            assertEquals("Alexanderstraße 7, 10178 Berlin", suggestions.convertToString((android.database.Cursor) suggestions.getItem(0)).toString());
            assertEquals("Alexanderstraße 1, 80331 München", suggestions.convertToString((android.database.Cursor) suggestions.getItem(1)).toString());
        } finally {
            System.clearProperty("bizcal.places.url");
            server.stop();
        }
    }

    private static void storePlace(servers.StubServer server, String json) throws java.io.IOException {
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "/places").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        assertEquals(201, post.getResponseCode());
    }

    /** An edit intent for a stored event shows it; the changed title replaces the old one, no second row. */
    @Test
    public void editIntentChangesStoredEvent() {
        long id = provider.addEvent(calendarId, "Dentist", tomorrowAt(15), tomorrowAt(16));
        Intent intent = new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id));
        intent.setClass(edit(), EditActivity.class);
        EditActivity edit = start(intent);
        assertEquals("Dentist", text(edit, R.id.editevent_event_title));
        type(edit, R.id.editevent_event_title, "Dentist check-up");
        save(edit);

        assertEquals(String.valueOf(id), onlyEvent("Dentist check-up").getAsString(CalendarContract.Events._ID));
        assertEquals(0, events("Dentist").size());
    }

    /** A new task (default task list) with a subtask added in its row; both land in TasksProvider, the subtask under the task. */
    @Test
    public void taskWithSubtaskIsSavedToTasksProvider() {
        EditActivity edit = newTaskWithSubtask("Pack for the trip", "Passport");
        save(edit);

        await(() -> tasks("Pack for the trip").size() == 1 && tasks("Passport").size() == 1);
        List<ContentValues> tasks = tasks("Pack for the trip");
        assertEquals(1, tasks.size());
        assertEquals(edit.getEvent().getCollectionId(), tasks.get(0).getAsString("tasklist_id"));
        List<ContentValues> subtasks = tasks("Passport");
        assertEquals(1, subtasks.size());
        assertEquals(tasks.get(0).getAsString("task_id"), subtasks.get(0).getAsString("task_parent_id"));
    }

    /** A template picked in the calendar chooser of a task with a subtask: the subtask is saved once. */
    @Test
    public void templatePickedOnATaskKeepsItsSubtaskOnce() {
        EditActivity edit = newTaskWithSubtask("Move house", "Boxes");
        android.os.Bundle picked = new android.os.Bundle();
        picked.putParcelable("content_template", new com.welmerel.bizcal.data.model.Template());
        edit.setCollection(picked, false);
        save(edit);

        await(() -> tasks("Move house").size() == 1 && !tasks("Boxes").isEmpty());
        assertEquals(1, tasks("Boxes").size());
    }

    /** The edit screen of a new task in the default task list, with a title and one subtask row added. */
    private EditActivity newTaskWithSubtask(String title, String subtask) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setClass(edit(), EditActivity.class);
        intent.putExtra("extra_create_task", true);
        EditActivity edit = start(intent);
        type(edit, R.id.editevent_event_title, title);
        type(edit, R.id.editevent_subtask_new_edit, subtask);
        click(edit, R.id.editevent_subtask_add_button);
        return edit;
    }

    /** "create" of the tasks view opens the editor on a task; saved, it is a task, not an event. */
    @Test
    public void newTaskFromTasksViewIsATask() {
        com.welmerel.bizcal.testing.PhoneStartSetup.forgetEventLoader();
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        main.changeNavigation(6, false); // the tasks view, as its drawer entry opens it
        idle();
        shadowOf(main).clickMenuItem(R.id.main_create);
        EditActivity edit = start(shadowOf(main).getNextStartedActivity());
        type(edit, R.id.editevent_event_title, "Renew passport");
        save(edit);

        await(() -> tasks("Renew passport").size() == 1);
        assertEquals(1, tasks("Renew passport").size());
        assertEquals(0, events("Renew passport").size());
    }

    /** A new item from a month day (MonthView's create gesture) opens the editor on an event, not a task. */
    @Test
    public void newItemFromAMonthDayIsAnEvent() {
        com.welmerel.bizcal.testing.PhoneStartSetup.forgetEventLoader();
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        main.changeNavigation(1, false); // the month view
        idle();
        ((com.welmerel.bizcal.view.MonthView.OnCreateNewEventListener) main.mContentFragment).onCreateNewEvent(tomorrowAt(0));
        EditActivity edit = start(shadowOf(main).getNextStartedActivity());
        type(edit, R.id.editevent_event_title, "Day out");
        save(edit);

        await(() -> events("Day out").size() == 1);
        assertEquals(1, events("Day out").size());
        assertEquals(0, tasks("Day out").size());
    }

    /** A colour picked from the palette of the edit screen's colour action is the saved event's colour. */
    @Test
    public void pickedColourIsSaved() {
        EditActivity edit = start(insertIntent(tomorrowAt(9), tomorrowAt(10)));
        type(edit, R.id.editevent_event_title, "Painted meeting");
        shadowOf(edit).clickMenuItem(R.id.editevent_menu_color);
        idle();
        android.view.ViewGroup palette = dialogView(edit).findViewById(R.id.dialog_colors_grid_one);
        android.view.View box = palette.getChildAt(2);
        box.performClick();
        clickPositive(edit);
        save(edit);

        assertEquals((int) box.getTag(), (int) onlyEvent("Painted meeting").getAsInteger(CalendarContract.Events.EVENT_COLOR));
    }

    /** Shared text goes through the language parser: the title without the date words, the time set. */
    @Test
    public void sharedTextFillsTitleAndTime() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClass(edit(), EditActivity.class);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "Lunch with Anna tomorrow at 1 pm");
        EditActivity edit = start(intent);
        assertEquals("Lunch with Anna", text(edit, R.id.editevent_event_title));
        save(edit);

        assertEquals(tomorrowAt(13), (long) onlyEvent("Lunch with Anna").getAsLong(CalendarContract.Events.DTSTART));
    }

    /** Shared text naming a reminder time: the saved event has that reminder. */
    @Test
    public void sharedTextReminderIsSaved() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClass(edit(), EditActivity.class);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "Dentist tomorrow at 3 pm, remind me 30 minutes before");
        save(start(intent));

        String id = onlyEvent("Dentist").getAsString(CalendarContract.Events._ID);
        await(() -> !rows(CalendarContract.Reminders.CONTENT_URI, "event_id = ?", id).isEmpty());
        assertEquals(30, (int) rows(CalendarContract.Reminders.CONTENT_URI, "event_id = ?", id).get(0).getAsInteger(CalendarContract.Reminders.MINUTES));
    }

    /** The voice action asks the recogniser; its best match is read by the same parser into the form. */
    @Test
    public void voiceInputFillsTheForm() {
        EditActivity edit = start(insertIntent(tomorrowAt(9), tomorrowAt(10)));
        edit.startVoiceInput();
        Intent asked = shadowOf(edit).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());

        ArrayList<String> heard = new ArrayList<>();
        heard.add("Call the garage tomorrow at 4 pm");
        heard.add("Call the garage tomorrow at 14 pm");
        shadowOf(edit).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        idle();
        assertEquals("Call the garage", text(edit, R.id.editevent_event_title));
        save(edit);
        assertEquals(tomorrowAt(16), (long) onlyEvent("Call the garage").getAsLong(CalendarContract.Events.DTSTART));
    }

    /** Voice input on an all-day event west of UTC (only a title heard) keeps the event's day. */
    @Test
    public void voiceInputKeepsTheDayOfAnAllDayEventWestOfUtc() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        EditActivity edit = start(EditActivity.getCreateIntent(edit(), tomorrowAt(9), true, false));
        long day = edit.getEvent().getDtstart();
        edit.startVoiceInput();
        ArrayList<String> heard = new ArrayList<>(Arrays.asList("Garden party"));
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        idle();
        save(edit);
        assertEquals(day, (long) onlyEvent("Garden party").getAsLong(CalendarContract.Events.DTSTART));
    }

    /** Voice input naming a time on an all-day event makes it a timed event at that time. */
    @Test
    public void voiceInputTimeMakesAnAllDayEventTimed() {
        EditActivity edit = start(EditActivity.getCreateIntent(edit(), tomorrowAt(9), true, false));
        edit.startVoiceInput();
        ArrayList<String> heard = new ArrayList<>(Arrays.asList("Call the garage tomorrow at 4 pm"));
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        idle();
        save(edit);
        ContentValues saved = onlyEvent("Call the garage");
        assertEquals(0, (int) saved.getAsInteger(CalendarContract.Events.ALL_DAY));
        assertEquals(tomorrowAt(16), (long) saved.getAsLong(CalendarContract.Events.DTSTART));
    }

    /** Repeat: the recurrence picker's weekly choice becomes the event's RRULE, stored with a DURATION. */
    @Test
    public void recurrencePickerSetsRrule() {
        EditActivity edit = start(insertIntent(tomorrowAt(8), tomorrowAt(9)));
        type(edit, R.id.editevent_event_title, "Stand-up");
        click(edit, R.id.editevent_event_repeat);
        RecurrencePicker picker = find(dialogView(edit), RecurrencePicker.class);
        assertNotNull("recurrence picker shown", picker);
        find(picker, Spinner.class).setSelection(2); // Weekly
        clickPositive(edit);
        save(edit);

        ContentValues row = onlyEvent("Stand-up");
        assertTrue(row.getAsString(CalendarContract.Events.RRULE), row.getAsString(CalendarContract.Events.RRULE).contains("FREQ=WEEKLY"));
        assertEquals("P3600S", row.getAsString(CalendarContract.Events.DURATION));
    }

    /** A saved event, loaded as the day lists load it, shared: the share dialog opens with title, time, place. */
    @Test
    public void shareSendsEventText() {
        EditActivity edit = start(insertIntent(tomorrowAt(12), tomorrowAt(13)));
        type(edit, R.id.editevent_event_title, "Team lunch");
        type(edit, R.id.editevent_event_location, "Canteen");
        save(edit);
        onlyEvent("Team lunch");
        BaseItem shown = null;
        for (Object item : dayItems(tomorrowAt(12))) {
            if ("Team lunch".equals(((BaseItem) item).getTitle())) shown = (BaseItem) item;
        }

        EventUtil.shareEvents(new BaseItem[]{shown}, 1, edit);
        Intent send = shadowOf(edit).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), send.getComponent().getClassName());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Team lunch\n") && text.contains("Canteen") && text.contains("12:00"));
    }

    /**
     * A saved event is in the day's items once, also while other loads of the days run at the same time (as
     * the app's loaders do after a save; the calendar stand-in expanded the instances of every query into one shared table).
     */
    @Test
    public void savedEventIsListedOnceWhileOtherLoadsRun() throws Exception {
        EditActivity edit = start(insertIntent(tomorrowAt(12), tomorrowAt(13)));
        type(edit, R.id.editevent_event_title, "Team lunch");
        save(edit);
        onlyEvent("Team lunch");
        java.util.concurrent.ExecutorService loaders = java.util.concurrent.Executors.newFixedThreadPool(4);
        try {
            List<java.util.concurrent.Future<Long>> counts = new ArrayList<>();
            for (int i = 0; i < 40; i++) {
                counts.add(loaders.submit(() -> dayItems(tomorrowAt(12)).stream().filter(item -> "Team lunch".equals(((BaseItem) item).getTitle())).count()));
            }
            for (java.util.concurrent.Future<Long> count : counts) {
                assertEquals(1L, (long) count.get());
            }
        } finally {
            loaders.shutdownNow();
        }
    }

    /** A stored event opened for editing, deleted from the menu after the confirmation: gone from the calendar. */
    @Test
    public void deleteFromEditScreenRemovesEvent() {
        long id = provider.addEvent(calendarId, "Cancelled call", tomorrowAt(11), tomorrowAt(12));
        provider.addEvent(calendarId, "Kept call", tomorrowAt(13), tomorrowAt(14));
        Intent intent = new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id));
        intent.setClass(edit(), EditActivity.class);
        EditActivity edit = start(intent);
        shadowOf(edit).clickMenuItem(R.id.editevent_menu_delete);
        idle();
        clickPositive(edit);

        await(() -> events("Cancelled call").isEmpty());
        assertEquals(0, events("Cancelled call").size());
        assertEquals(1, events("Kept call").size());
        assertTrue(edit.isFinishing());
    }

    /**
     * Deleting next week's occurrence of a weekly event from its detail view (Ctrl+D) asks this / following / all;
     * "only this event" cancels that occurrence alone, the series stays.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw720dp") // keyboard shortcuts are on for tablets
    public void deletingOneOccurrenceAsksAndDeletesThatOne() {
        long id = provider.addEvent(calendarId, "Weekly sync", tomorrowAt(10), tomorrowAt(11));
        ContentValues series = new ContentValues();
        series.put(CalendarContract.Events.RRULE, "FREQ=WEEKLY");
        series.putNull(CalendarContract.Events.DTEND);
        series.put(CalendarContract.Events.DURATION, "P3600S");
        series.put(CalendarContract.Events._SYNC_ID, "weekly-sync"); // synced: a single occurrence can be cancelled
        edit().getContentResolver().update(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id), series, null, null);
        long nextWeek = tomorrowAt(10) + 7 * 24 * 3600_000L;
        com.welmerel.bizcal.testing.PhoneStartSetup.forgetEventLoader();
        Intent view = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id));
        view.putExtra("beginTime", nextWeek);
        view.putExtra("endTime", nextWeek + 3600_000L);
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class, view).setup().get();
        idle();
        main.dispatchKeyEvent(new android.view.KeyEvent(0, 0, android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_D,
                0, android.view.KeyEvent.META_CTRL_ON)); // the detail view's delete shortcut
        idle();
        page(main, com.welmerel.bizcal.ui.dialogs.DeleteRecurringEventsDialogFragment.class);
        dialogView(main).findViewById(R.id.deleterecurring_item_selected).performClick();
        clickPositive(main);

        await(() -> events("Weekly sync").size() == 2);
        ContentValues kept = rows(CalendarContract.Events.CONTENT_URI, CalendarContract.Events._ID + " = ?", String.valueOf(id)).get(0);
        assertEquals("FREQ=WEEKLY", kept.getAsString(CalendarContract.Events.RRULE));
        ContentValues cancelled = rows(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.ORIGINAL_ID + " = ?", String.valueOf(id)).get(0);
        assertEquals(CalendarContract.Events.STATUS_CANCELED, (int) cancelled.getAsInteger(CalendarContract.Events.STATUS));
        assertEquals(nextWeek, (long) cancelled.getAsLong(CalendarContract.Events.ORIGINAL_INSTANCE_TIME));
    }

    /** "save only as template" stores a template and no event; a new event from it takes its title and time. */
    @Test
    public void templateSavedAndApplied() {
        EditActivity edit = start(insertIntent(tomorrowAt(7), tomorrowAt(8)));
        type(edit, R.id.editevent_event_title, "Morning run");
        click(edit, R.id.editevent_event_template_layout);
        click(edit, R.id.editevent_event_savetemplate_only);
        save(edit);

        List<com.welmerel.bizcal.data.model.Template> templates = new com.welmerel.bizcal.data.ops.TemplatesManager(edit()).getTemplates();
        assertEquals(1, templates.size());
        assertEquals(0, events("Morning run").size());
        EditActivity fromTemplate = start(EditActivity.getCreateIntent(edit(), tomorrowAt(0) + 24 * 3600_000L, templates.get(0)));
        assertEquals("Morning run", text(fromTemplate, R.id.editevent_event_title));
        save(fromTemplate);
        assertEquals(tomorrowAt(7) + 24 * 3600_000L, (long) onlyEvent("Morning run").getAsLong(CalendarContract.Events.DTSTART));
    }

    /** A template guest whose name holds a comma is still one guest when the guests page opens again on the saved text. */
    @Test
    public void templateGuestWithACommaInTheNameStaysOneGuest() {
        EditActivity edit = start(insertIntent(tomorrowAt(7), tomorrowAt(8)));
        String[] guests = new String[1];
        com.welmerel.bizcal.ui.dialogs.TemplateEditAttendeesDialogFragment.showDialog(edit, null, "guests", result -> guests[0] = result.getString("content_guests"), null);
        idle();
        page(edit, com.welmerel.bizcal.ui.dialogs.TemplateEditAttendeesDialogFragment.class).mAttendeeCard.addAttendeeAndUpdateView(
                com.welmerel.bizcal.data.model.events.EventAttendee.initAttendeeFromData("john@example.com", "Doe, John", null));
        clickPositive(edit);

        com.welmerel.bizcal.ui.dialogs.TemplateEditAttendeesDialogFragment.showDialog(edit, null, "guests", result -> { }, guests[0]);
        idle();
        assertEquals(guests[0], 1, page(edit, com.welmerel.bizcal.ui.dialogs.TemplateEditAttendeesDialogFragment.class).mAttendeeCard.getAttendees().size());
    }

    /** With no templates, the template dialog (ctrl+Q) starts the set-up assistant; the suggestion it makes from
     *  repeated events, checked and created, is stored and listed in the template dialog. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw720dp") // keyboard shortcuts are on for tablets
    public void setupAssistantFromTheEmptyTemplateDialogCreatesSuggestedTemplates() {
        for (int week = 1; week <= 4; week++) {
            provider.addEvent(calendarId, "Team meeting", tomorrowAt(10) - week * 7 * 24 * 3600_000L, tomorrowAt(11) - week * 7 * 24 * 3600_000L);
        }
        com.welmerel.bizcal.testing.PhoneStartSetup.forgetEventLoader(); // the assistant reads the items through EventLoader2
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.dispatchKeyEvent(new android.view.KeyEvent(0, 0, android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_Q,
                0, android.view.KeyEvent.META_CTRL_ON));
        DialogActivity selection = org.robolectric.Robolectric.buildActivity(DialogActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        idle();
        selection.findViewById(R.id.template_list_empty_text2).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult opened = shadowOf(selection).getNextStartedActivityForResult();
        DialogActivity assistant = org.robolectric.Robolectric.buildActivity(DialogActivity.class, opened.intent).setup().get();
        androidx.recyclerview.widget.RecyclerView list = assistant.findViewById(R.id.template_setup_assistant_list);
        await(() -> list.getVisibility() == android.view.View.VISIBLE);
        idle();
        assistant.findViewById(R.id.template_setup_assistant_item_checkbox).performClick();
        assistant.findViewById(R.id.dialog_positive_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(assistant).getResultCode());
        assertEquals("Team meeting", new com.welmerel.bizcal.data.ops.TemplatesManager(edit()).getTemplates().get(0).getEventTitle());
        shadowOf(selection).receiveResult(opened.intent, shadowOf(assistant).getResultCode(), shadowOf(assistant).getResultIntent());
        android.widget.ListView templates = find(selection.findViewById(R.id.template_list), android.widget.ListView.class);
        assertEquals(1, templates.getAdapter().getCount());
    }

    /** The empty title history filled from the calendar's events (the calendar picked); a tapped entry becomes the title. */
    @Test
    public void titleHistoryFilledFromCalendarSetsTitle() {
        provider.addEvent(calendarId, "Dentist", tomorrowAt(15), tomorrowAt(16));
        provider.addEvent(calendarId, "Gym", tomorrowAt(18), tomorrowAt(19));
        EditActivity edit = start(insertIntent(tomorrowAt(9), tomorrowAt(10)));
        click(edit, R.id.editevent_event_title_history);
        com.welmerel.bizcal.ui.dialogs.history.HistoryDialogFragment history =
                page(edit, com.welmerel.bizcal.ui.dialogs.history.HistoryDialogFragment.class);
        clickPositive(edit); // "yes": fill the empty history; the calendar picker opens
        android.os.Bundle picked = new android.os.Bundle();
        picked.putIntArray("content_selected_positions", new int[]{0});
        history.loadHistoryAndRefreshView(picked); // the picker's answer: the one calendar

        android.widget.ListView list = field(history, "mListView");
        await(() -> list.getAdapter().getCount() == 2);
        List<String> entries = java.util.Arrays.asList((String[]) field(history, "mHistoryContents"));
        assertTrue(entries.toString(), entries.containsAll(java.util.Arrays.asList("Dentist", "Gym")));
        int gym = entries.indexOf("Gym");
        list.performItemClick(null, gym, gym);
        idle();
        assertEquals("Gym", text(edit, R.id.editevent_event_title));
    }

    /** An imported attendee history entry without a name (a bare address), long-pressed and deleted: it is gone. */
    @Test
    public void attendeeHistoryEntryWithoutNameIsDeleted() {
        EditActivity edit = start(insertIntent(tomorrowAt(9), tomorrowAt(10)));
        com.welmerel.bizcal.data.ops.HistoryManager stored = new com.welmerel.bizcal.data.ops.HistoryManager(edit);
        stored.bulkInsert(new com.welmerel.bizcal.data.model.HistoryItem[]{
                new com.welmerel.bizcal.data.model.HistoryItem(4, "kim@example.test")}); // as a settings import stores it
        click(edit, R.id.attendee_card_history);
        com.welmerel.bizcal.ui.dialogs.history.HistoryDialogFragment history =
                page(edit, com.welmerel.bizcal.ui.dialogs.history.HistoryDialogFragment.class);
        android.widget.ListView list = field(history, "mListView");
        await(() -> list.getAdapter().getCount() == 1);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        idle();
        page(edit, com.welmerel.bizcal.ui.dialogs.MessageDialogFragment.class).getView()
                .findViewById(R.id.dialog_android_positive_button).performClick(); // the delete confirmation
        idle();

        assertNull(stored.getItem(4, "kim@example.test"));
    }

    /** An invitation opened for editing; "yes" on its attendee card stores the own answer as accepted. */
    @Test
    public void inviteAnsweredYesIsAccepted() {
        long mine = provider.addCalendar("me@example.com", "Mine", CALENDAR_COLOR);
        long id = provider.addEvent(mine, "Quarterly planning", tomorrowAt(14), tomorrowAt(15));
        attendee(id, "boss@example.com", CalendarContract.Attendees.RELATIONSHIP_ORGANIZER);
        attendee(id, "me@example.com", CalendarContract.Attendees.RELATIONSHIP_ATTENDEE);
        Intent intent = new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id));
        intent.setClass(edit(), EditActivity.class);
        EditActivity edit = start(intent);
        click(edit, R.id.attendee_card_question_yes);

        String own = CalendarContract.Attendees.EVENT_ID + " = ? AND " + CalendarContract.Attendees.ATTENDEE_EMAIL + " = ?";
        await(() -> "1".equals(rows(CalendarContract.Attendees.CONTENT_URI, own, String.valueOf(id), "me@example.com").get(0)
                .getAsString(CalendarContract.Attendees.ATTENDEE_STATUS)));
        assertEquals(String.valueOf(CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED),
                rows(CalendarContract.Attendees.CONTENT_URI, own, String.valueOf(id), "me@example.com").get(0).getAsString(CalendarContract.Attendees.ATTENDEE_STATUS));
        assertEquals(String.valueOf(CalendarContract.Attendees.ATTENDEE_STATUS_INVITED),
                rows(CalendarContract.Attendees.CONTENT_URI, own, String.valueOf(id), "boss@example.com").get(0).getAsString(CalendarContract.Attendees.ATTENDEE_STATUS));
    }

    /** A guest typed on the attendee card of an event whose other guest has no e-mail (a room) joins the card's guests. */
    @Test
    public void guestTypedBesideAGuestWithoutEmailIsAdded() {
        ContentValues google = new ContentValues();
        google.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google");
        edit().getContentResolver().update(ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, calendarId), google, null, null);
        long id = provider.addEvent(calendarId, "Board meeting", tomorrowAt(14), tomorrowAt(15));
        ContentValues room = new ContentValues();
        room.put(CalendarContract.Attendees.EVENT_ID, id);
        room.put(CalendarContract.Attendees.ATTENDEE_NAME, "Room 4");
        room.put(CalendarContract.Attendees.ATTENDEE_TYPE, CalendarContract.Attendees.TYPE_RESOURCE);
        edit().getContentResolver().insert(CalendarContract.Attendees.CONTENT_URI, room);
        Intent intent = new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id));
        intent.setClass(edit(), EditActivity.class);
        EditActivity edit = start(intent);
        type(edit, R.id.attendee_card_add, "anna@example.com");
        edit.findViewById(R.id.attendee_card_add).dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        idle();

        List<String> guests = new ArrayList<>();
        for (com.welmerel.bizcal.data.model.events.EventAttendee a : edit.mAttendeeCard.getAttendees()) guests.add(a.getEmail());
        assertEquals(Arrays.asList(null, "anna@example.com"), guests);
    }

    private static void attendee(long eventId, String email, int relationship) {
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Attendees.EVENT_ID, eventId);
        v.put(CalendarContract.Attendees.ATTENDEE_EMAIL, email);
        v.put(CalendarContract.Attendees.ATTENDEE_NAME, email);
        v.put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP, relationship);
        v.put(CalendarContract.Attendees.ATTENDEE_TYPE, CalendarContract.Attendees.TYPE_REQUIRED);
        v.put(CalendarContract.Attendees.ATTENDEE_STATUS, CalendarContract.Attendees.ATTENDEE_STATUS_INVITED);
        edit().getContentResolver().insert(CalendarContract.Attendees.CONTENT_URI, v);
    }

    /** The items the day lists show for the day of the time (ItemLoaderHelper, as the agenda loads them). */
    private static ArrayList dayItems(long time) {
        int day = android.text.format.Time.getJulianDay(time, TimeZone.getDefault().getOffset(time) / 1000);
        return com.welmerel.bizcal.data.ops.ItemLoaderHelper.load(edit(), day, day, null, null)[1];
    }

    /** The device's geocoder: the address of any position is the one the test gives. */
    @org.robolectric.annotation.Implements(android.location.Geocoder.class)
    public static class DeviceGeocoder {
        static android.location.Address address;

        @org.robolectric.annotation.Implementation
        protected List<android.location.Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return java.util.Collections.singletonList(address);
        }
    }

    private static android.content.Context edit() {
        return com.welmerel.bizcal.testing.PhoneStartSetup.app();
    }
}
