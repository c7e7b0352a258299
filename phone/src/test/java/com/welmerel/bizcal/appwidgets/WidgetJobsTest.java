/*
 * Robolectric tests for the app widgets. Each widget type is placed on a ShadowAppWidgetManager
 * host, given its type as the configuration would, and redrawn. Two refresh paths, a time change
 * broadcast and a calendar change job, are checked to redraw a month widget. setUp grants calendar
 * access, makes WorkManager run synchronously and adds one calendar with one event. placeAndDraw
 * and runDelayedUpdate hold the shared sequence: save the properties, call updateWidget, idle the
 * main looper, release the delayed update work and idle again. Two more tests build a day widget's
 * factory directly and click a DayPro widget's hint.
 */
package com.welmerel.bizcal.appwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.welmerel.bizcal.BizCalReceiverWorker;
import com.welmerel.bizcal.BizCalWorker;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.appwidgets.factory.WidgetFactoryDay;
import com.welmerel.bizcal.appwidgets.provider.WidgetProvider;
import com.welmerel.bizcal.appwidgets.provider.WidgetProviderAgenda;
import com.welmerel.bizcal.appwidgets.provider.WidgetProviderDay;
import com.welmerel.bizcal.appwidgets.provider.WidgetProviderDayPro;
import com.welmerel.bizcal.appwidgets.provider.WidgetProviderIcon;
import com.welmerel.bizcal.appwidgets.provider.WidgetProviderTask;
import com.welmerel.bizcal.appwidgets.provider.WidgetProviderWeek;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.providers.CalendarProviderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

/** Each widget type placed on the host is drawn by its provider's update; the refresh triggers. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {
    /**
     * Both fields are set afresh in setUp before each test.
     */
    Application app;
    ShadowAppWidgetManager host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Read and write calendar permissions are granted up front for every test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        CalendarProviderStandIn calendar = PhoneStartSetup.calendarProvider();
        long cal = calendar.addCalendar("me@example.org", "Work", 0xff3366cc);
        long now = System.currentTimeMillis();
        // The event runs from one to two hours from now; 3,600,000 ms is one hour.
        calendar.addEvent(cal, "Widget lunch", now + 3600_000L, now + 7200_000L);
        host = shadowOf(AppWidgetManager.getInstance(app));
    }

    /** Places the widget (its first update shows the loading view), saves its type as the configuration does, redraws it. */
    View placeAndDraw(Class<? extends AppWidgetProvider> provider, WidgetType type) {
        int id = host.createWidget(provider, R.layout.appwidget_layout_initial);
        assertNotNull("first update: loading view", host.getViewFor(id).findViewById(R.id.appwidget_layout_initial));
        SettingsHelper.Widget.setWidgetPreferences(app, id, new WidgetProperties(type, app));
        WidgetProvider.updateWidget(app, id, provider);
        shadowOf(Looper.getMainLooper()).idle();
        runDelayedUpdate(app, id);
        View drawn = host.getViewFor(id);
        // The loading view's absence shows that the update for this type replaced the whole
        // layout; each test then looks for a view id from that type's layout.
        assertNull(type + " replaced the loading view", drawn.findViewById(R.id.appwidget_layout_initial));
        return drawn;
    }

    /** The update workers wait a second before drawing: the WorkManager test driver lets that second pass. */
    static void runDelayedUpdate(Application app, int widgetId) {
        try {
            for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosForUniqueWork("widget_update_" + widgetId).get()) {
                // Only ENQUEUED items are still waiting for their delay; items in other states are
                // skipped.
                if (info.getState() == WorkInfo.State.ENQUEUED) {
                    WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(info.getId());
                }
            }
        } catch (Exception e) {
            // A failed or interrupted lookup through the WorkInfo future fails the test as an
            // AssertionError.
            throw new AssertionError(e);
        }
        // Idling runs what the finished work posted to the main thread, so the host shows the new
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void monthWidget() {
        assertNotNull(placeAndDraw(WidgetProvider.class, WidgetType.MONTH).findViewById(R.id.appwidget_layout_month_month));
    }

    @Test
    public void weekWidget() {
        assertNotNull(placeAndDraw(WidgetProviderWeek.class, WidgetType.WEEK).findViewById(R.id.appwidget_layout_week_prev));
    }

    @Test
    public void dayWidget() {
        assertNotNull(placeAndDraw(WidgetProviderDay.class, WidgetType.DAY).findViewById(R.id.appwidget_layout_day_weekday));
    }

    @Test
    public void dayProWidgetShowsTheProHintToAnUnpaidUser() {
        View v = placeAndDraw(WidgetProviderDayPro.class, WidgetType.DAYPRO).findViewById(R.id.appwidget_layout_daypro_protext);
        assertNotNull(v);
        assertEquals(View.VISIBLE, v.getVisibility());
    }

    @Test
    public void aDayWidgetShowingTheCurrentDayListsNoEventOfTomorrow() {
        // calendarWithEvents adds its events to the provider alongside setUp's lunch event. The
        // factory is built directly, with no host or WorkManager involved.
        PhoneStartSetup.calendarWithEvents(PhoneStartSetup.calendarProvider()); // today 10:00, tomorrow 15:00
        WidgetProperties properties = new WidgetProperties(WidgetType.DAY, app);
        properties.setDayWidgetShows(1);
        properties.setEventVisibility(0);
        WidgetFactoryDay factory = new WidgetFactoryDay(app, 1, properties, false);
        factory.setWidgetProperties(properties);
        // onDataSetChanged loads the items here, so getItems can be read right after.
        factory.onDataSetChanged();

        List<String> titles = new ArrayList<>();
        for (BaseItem item : factory.getItems()) titles.add(item.getTitle());
        assertTrue(titles.toString(), titles.contains("Team meeting"));
        // Team meeting must be listed and Dentist must not; going by the test name, Dentist is the
        // next day's event.
        assertFalse(titles.toString(), titles.contains("Dentist"));
    }

    @Test
    public void agendaWidget() {
        assertNotNull(placeAndDraw(WidgetProviderAgenda.class, WidgetType.AGENDA).findViewById(R.id.appwidget_layout_agenda_weekday));
    }

    @Test
    public void taskWidget() {
        // The task widget is recognised by the same weekday view id as the agenda widget.
        assertNotNull(placeAndDraw(WidgetProviderTask.class, WidgetType.TASK).findViewById(R.id.appwidget_layout_agenda_weekday));
    }

    @Test
    public void iconWidget() {
        assertNotNull(placeAndDraw(WidgetProviderIcon.class, WidgetType.ICON).findViewById(R.id.appwidget_layout_icon_icon));
    }

    @Test
    public void timeSetBroadcastReachesBizCalReceiverWhoseWorkerRedrawsTheWidgets() throws Exception {
        // This widget does not go through placeAndDraw, so it still shows the loading view, and
        // only the refresh path below can draw the month layout.
        int id = host.createWidget(WidgetProvider.class, R.layout.appwidget_layout_initial);
        SettingsHelper.Widget.setWidgetPreferences(app, id, new WidgetProperties(WidgetType.MONTH, app));

        // Idling delivers the broadcast to the registered receivers, and runDelayedUpdate then
        // releases the widget work it leads to.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        runDelayedUpdate(app, id);

        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(BizCalReceiverWorker.class.getName()).get();
        // Exactly one job tagged with BizCalReceiverWorker's class name must have run and
        // succeeded.
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.SUCCEEDED, work.get(0).getState());
        assertNotNull("the month widget is drawn anew", host.getViewFor(id).findViewById(R.id.appwidget_layout_month_month));
    }

    @Test
    public void aBulkCalendarChangeReportedWithoutUrisRedrawsTheWidgets() {
        int id = host.createWidget(WidgetProvider.class, R.layout.appwidget_layout_initial);
        SettingsHelper.Widget.setWidgetPreferences(app, id, new WidgetProperties(WidgetType.MONTH, app));

        // The worker runs directly, with the calendar authority as its trigger and no triggered
        // URIs, as when the system reports a bulk change.
        TestWorkerBuilder.from(app, BizCalWorker.class, Executors.newSingleThreadExecutor())
                .setTriggeredContentAuthorities(Collections.singletonList(CalendarContract.AUTHORITY))
                .build().doWork();
        shadowOf(Looper.getMainLooper()).idle();
        runDelayedUpdate(app, id);

        assertNotNull("the month widget is drawn anew", host.getViewFor(id).findViewById(R.id.appwidget_layout_month_month));
    }

    @Test
    public void tappingTheDayProHintOpensTheProScreen() {
        View hint = placeAndDraw(WidgetProviderDayPro.class, WidgetType.DAYPRO).findViewById(R.id.appwidget_layout_daypro_protext);

        // performClick fires the hint's pending intent, and idling lets the started activity be
        // recorded.
        hint.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("a screen opens", opened);
        assertEquals("com.welmerel.bizcal.ui.GoProActivity", opened.getComponent().getClassName());
    }
}
