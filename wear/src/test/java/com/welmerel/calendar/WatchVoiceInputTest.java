/*
 * Tests voice input on the watch, from a recognizer result to the item the phone is asked to
 * insert. Setup registers an activity for the speech-recognition action so the voice button's
 * intent resolves, starts the main screen with one calendar, one task list and one event, then
 * answers the recognizer with one sentence. It keeps the main activity, the detail intent it
 * started and the built detail screen in fields. The tests confirm that screen, choose a
 * collection in it, or drive the selection screen alone. Robolectric passes no results between
 * activities, so each result is handed back through the shadows.
 */
package com.welmerel.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.RecognizerIntent;

import com.welmerel.bizcal.watch.data.settings.WatchSettingsHelper;
import com.welmerel.bizcal.watch.model.MinimalEvent;
import com.welmerel.bizcal.watch.model.WatchBaseCollection;
import com.welmerel.bizcal.watch.model.WatchBaseItem;
import com.welmerel.bizcal.watch.model.WatchCalendarModel;
import com.welmerel.bizcal.watch.model.WatchEvent;
import com.welmerel.bizcal.watch.model.WatchTask;
import com.welmerel.bizcal.watch.model.WatchTasklist;
import com.welmerel.bizcal.watch.model.util.WatchModelUtil;
import com.welmerel.bizcal.watch.ui.WatchCollectionSelectionActivity;
import com.welmerel.bizcal.watch.ui.WatchDetailActivity;
import com.welmerel.bizcal.watch.ui.WatchMainActivity;
import com.welmerel.calendar.testing.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A spoken sentence becomes a new item (LanguageParser), confirmed on the detail screen (its
 * calendar choice for new items) and sent to the phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class WatchVoiceInputTest {
    /**
     * Started in setup; it receives both the recognizer's and the detail screen's results.
     */
    private WatchMainActivity main;
    /**
     * Kept so the detail's result can be delivered to main against the same request.
     */
    private Intent detailIntent;
    /**
     * Built from detailIntent, so it shows the parsed item.
     */
    private WatchDetailActivity detail;

    @Before
    public void speakToTheAgenda() throws Exception {
        // Starts with no nodes, loader or recorded messages from earlier tests.
        Phone.reset();
        // a speech recognizer on the watch
        ComponentName recognizer = new ComponentName("com.google.android.googlequicksearchbox", "VoiceSearchActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Robolectric's package manager resolves nothing by default; registering an activity with
        // a default-category filter for the recognize-speech action lets the voice button's
        // implicit intent resolve.
        packages.addActivityIfNotPresent(recognizer);
        IntentFilter speech = new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speech.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(recognizer, speech);
        // Connected before main starts, so the agenda loads from a paired phone.
        Phone.connect();
        main = Robolectric.setupActivity(WatchMainActivity.class);
        // Stored before the click, so the voice button runs with the hint counted as already
        // shown.
        WatchSettingsHelper.Setup.setVoiceInputHintShown(main, true);
        // Calendar "1" and task list "list1" are the collections the detail screen can offer; the
        // last test picks the task list.
        Phone.sendCollections(
                new WatchCalendarModel().fromData("1", "Work", "com.google", "me@example.com", 0xFF3366CC, true, true, 700),
                new WatchTasklist().fromData("list1", "Errands", "com.google", "me@example.com", 0xFF33AA33, true, true, 700));
        Phone.sendItems(new MinimalEvent("e1", "Dentist", 0xFF3366CC, Phone.inDays(1, 9), Phone.inDays(1, 10), false, null, null, null, "1", null));
        // Waits until the agenda shows the event, so loading has finished before voice input
        // begins.
        Phone.awaitTrue(() -> Phone.texts(main.getWindow().getDecorView()).contains("Dentist"));

        main.findViewById(R.id.layout_icon_voice_input).performClick();
        // The shadow captures the recognizer request; nothing is actually launched.
        ShadowActivity.IntentForResult recognition = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognition.intent.getAction());
        // A recognizer returns its candidates as a string list, with the best first; here there is
        // one.
        Intent spoken = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("lunch with Anna tomorrow at 1 pm")));
        // Delivering RESULT_OK with the sentence makes main parse it and start the detail screen.
        shadowOf(main).receiveResult(recognition.intent, Activity.RESULT_OK, spoken);

        // The next activity main starts for a result must be the detail screen.
        detailIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(WatchDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        detail = Robolectric.buildActivity(WatchDetailActivity.class, detailIntent).setup().get();
    }

    /**
     * Taps OK, then hands the detail's result code and intent back to main, which sends the new
     * item; received waits up to five seconds for "/insert_item".
     */
    private WatchBaseItem confirm() {
        detail.findViewById(R.id.detail_confirmation_button_ok).performClick();
        shadowOf(main).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        return WatchModelUtil.getGson().fromJson(Phone.received("/insert_item"), WatchBaseItem.class);
    }

    @Test
    public void spokenSentenceBecomesAnEventOnThePhone() {
        // The en-rUS qualifier sets the locale used to parse the sentence. "Tomorrow" gives one
        // day ahead and "1 pm" gives hour 13, so begin is inDays(1, 13); the title starts with a
        // capital letter.
        WatchEvent parsed = (WatchEvent) WatchModelUtil.getGson().fromJson(detailIntent.getStringExtra("extra_item"), WatchBaseItem.class);
        assertEquals("Lunch with Anna", parsed.getTitle());
        assertEquals(Phone.inDays(1, 13), parsed.getBegin());
        // A new event gets calendar "1", whose name the detail screen shows.
        assertTrue(Phone.texts(detail.getWindow().getDecorView()).contains("Work"));

        WatchBaseItem inserted = confirm();
        assertTrue(inserted instanceof WatchEvent);
        assertEquals("Lunch with Anna", inserted.getTitle());
        assertEquals(Phone.inDays(1, 13), inserted.getBegin());
        assertEquals("1", inserted.getCollectionId());
    }

    @Test
    public void withCalendarsOnlyTheTappedCalendarIsChosen() {
        // Two calendars, so which one is returned depends on the tap.
        WatchBaseCollection[] calendars = {
                new WatchCalendarModel().fromData("1", "Work", "com.google", "me@example.com", 0xFF3366CC, true, true, 700),
                new WatchCalendarModel().fromData("2", "Home", "com.google", "me@example.com", 0xFF33AA33, true, true, 700)};
        // The selection screen takes its choices as a JSON array extra.
        Intent chooseIntent = new Intent(main, WatchCollectionSelectionActivity.class)
                .putExtra("extra_collections", WatchModelUtil.getGson().toJson(calendars));
        WatchCollectionSelectionActivity choose = Robolectric.buildActivity(WatchCollectionSelectionActivity.class, chooseIntent).setup().get();
        // rowWithText climbs from the text to its RecyclerView row, since the row takes the tap.
        Phone.rowWithText(choose.getWindow().getDecorView(), "Home").performClick();

        // The chosen collection comes back as a JSON object extra.
        String chosen = shadowOf(choose).getResultIntent().getStringExtra("extra_collection");
        assertEquals("2", WatchModelUtil.getGson().fromJson(chosen, WatchBaseCollection.class).getId());
    }

    @Test
    public void newItemMovedToATaskListIsInsertedAsATask() {
        // Tapping the calendar row starts the selection screen for a result, with the choices the
        // detail screen passes.
        detail.findViewById(R.id.detail_calendar_layout).performClick();
        Intent chooseIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        WatchCollectionSelectionActivity choose = Robolectric.buildActivity(WatchCollectionSelectionActivity.class, chooseIntent).setup().get();
        // Errands is the task list, so the new item must change kind.
        Phone.rowWithText(choose.getWindow().getDecorView(), "Errands").performClick();
        // Hands the selection back to the detail screen, which must then show Errands.
        shadowOf(detail).receiveResult(chooseIntent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertTrue(Phone.texts(detail.getWindow().getDecorView()).contains("Errands"));

        WatchBaseItem inserted = confirm();
        // Choosing a task list turns the parsed event into a task, which keeps the title and takes
        // the list's id.
        assertTrue(inserted instanceof WatchTask);
        assertEquals("list1", inserted.getCollectionId());
        assertEquals("Lunch with Anna", inserted.getTitle());
    }
}
