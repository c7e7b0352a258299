/*
 * Calls the complication data source services directly and captures their answer through
 * request(). For the text complication, the WatchEventLoader instance is created while the phone
 * is connected, before any items are sent. The checks cover the short text and its content
 * description, and the alarm set at the next item's start. They also cover the update that alarm's
 * receiver requests, the no-events answer after the phone sends nothing, and the month icon's tap
 * target.
 */
package com.welmerel.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.wear.watchface.complications.data.ComplicationData;
import androidx.wear.watchface.complications.data.ComplicationType;
import androidx.wear.watchface.complications.data.ShortTextComplicationData;
import androidx.wear.watchface.complications.data.SmallImageComplicationData;
import androidx.wear.watchface.complications.datasource.ComplicationDataSourceUpdateRequester;
import androidx.wear.watchface.complications.datasource.ComplicationRequest;

import com.welmerel.bizcal.watch.complications.WatchIconMonthComplicationDataSourceService;
import com.welmerel.bizcal.watch.complications.WatchTextComplicationDataSourceService;
import com.welmerel.bizcal.watch.data.WatchEventLoader;
import com.welmerel.bizcal.watch.model.MinimalEvent;
import com.welmerel.bizcal.watch.ui.WatchMonthActivity;
import com.welmerel.calendar.testing.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/** The complications the watch face asks for. */
@RunWith(RobolectricTestRunner.class)
public class WatchComplicationsTest {
    /**
     * The application context, used for services, shadows and string lookups.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Phone.reset();
    }

    /**
     * Collects answers through the listener and demands exactly one per request; the request uses
     * complication id 1.
     */
    private static ComplicationData request(androidx.wear.watchface.complications.datasource.ComplicationDataSourceService service, ComplicationType type) {
        List<ComplicationData> answers = new ArrayList<>();
        service.onComplicationRequest(new ComplicationRequest(1, type, false), answers::add);
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    @Test
    public void textComplicationShowsTheNextItemAndRefreshesWhenItStarts() throws Exception {
        Phone.connect();
        // Obtained before sendItems, so the loader exists when the items arrive.
        WatchEventLoader.getInstance(context);
        long begin = Phone.inDays(1, 9);
        Phone.sendItems(
                new MinimalEvent("e1", "Team meeting", 0xFF3366CC, begin, begin + 3600000L, false, null, null, null, "1", null),
                new MinimalEvent("e2", "Later", 0xFF3366CC, Phone.inDays(2, 9), Phone.inDays(2, 10), false, null, null, null, "1", null));

        ShortTextComplicationData data = (ShortTextComplicationData) request(
                Robolectric.setupService(WatchTextComplicationDataSourceService.class), ComplicationType.SHORT_TEXT);
        // The short text keeps only the first 9 of the 12 characters of "Team meeting"; the
        // content description keeps the full title.
        assertEquals("Team meet", data.getText().toString());
        assertEquals("Team meeting", data.getContentDescription().toString());

        // the alarm at the item's start asks the watch face for the complication again
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The next alarm belongs to the earlier item, at tomorrow's start time, not to the one two
        // days ahead.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(begin, alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        ((BroadcastReceiver) Class.forName(fired.getComponent().getClassName()).getDeclaredConstructor().newInstance()).onReceive(context, fired);
        // The receiver's effect shows as an update request for the text service's component.
        assertTrue(ComplicationDataSourceUpdateRequester.getRequestedUpdates()
                .contains(new ComponentName(context, WatchTextComplicationDataSourceService.class)));
    }

    @Test
    public void textComplicationSaysNoEventsOnceThePhoneHasNone() {
        Phone.connect();
        WatchEventLoader.getInstance(context);
        Phone.sendItems(new MinimalEvent("e1", "Team meeting", 0xFF3366CC, Phone.inDays(1, 9), Phone.inDays(1, 10), false, null, null, null, "1", null));
        WatchTextComplicationDataSourceService service = Robolectric.setupService(WatchTextComplicationDataSourceService.class);
        // A first answer is taken while the meeting exists, so the second request, on the same
        // service, must pick up the change.
        request(service, ComplicationType.SHORT_TEXT);

        Phone.sendItems(); // the meeting was deleted
        ShortTextComplicationData data = (ShortTextComplicationData) request(service, ComplicationType.SHORT_TEXT);
        // With no items left, the content description is the no-events string.
        assertEquals(context.getString(R.string.no_events_found), data.getContentDescription().toString());
    }

    @Test
    public void monthIconComplicationOpensTheMonth() throws Exception {
        SmallImageComplicationData data = (SmallImageComplicationData) request(
                Robolectric.setupService(WatchIconMonthComplicationDataSourceService.class), ComplicationType.SMALL_IMAGE);

        PendingIntent tap = data.getTapAction();
        // Sending the tap action starts an activity, which the application's shadow records.
        tap.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WatchMonthActivity.class.getName(), opened.getComponent().getClassName());
        // The month screen must be the watch app's own, in the same package.
        assertEquals(context.getPackageName(), opened.getComponent().getPackageName());
    }
}
