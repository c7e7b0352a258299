/*
 * Robolectric checks that the manifest declares what the code reaches for: every permission the
 * permission groups can ask for, the birthday import service's intent, and the activity alias
 * behind a widget's voice button. The first two tests read the package manager directly. The third
 * drives a month widget through its update path, with WorkManager run synchronously, then clicks
 * its voice button and follows the started intent into the edit screen.
 */
package com.welmerel.bizcal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.RecognizerIntent;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.appwidgets.WidgetProperties;
import com.welmerel.bizcal.appwidgets.WidgetType;
import com.welmerel.bizcal.appwidgets.provider.WidgetProvider;
import com.welmerel.bizcal.data.birthday.ImportBC1BirthdaysService;
import com.welmerel.bizcal.data.provider.TasksProvider;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroup;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.testing.PhoneStartSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;
import java.util.List;

/** Parts the app starts or asks for are declared in its manifest, as Android needs them. */
@RunWith(RobolectricTestRunner.class)
public class WiringTest {
    /**
     * Robolectric's application object, shared by all three tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Android refuses, without asking the user, a permission the manifest does not request (contacts, storage). */
    @Test
    public void everyPermissionTheAppAsksForIsRequestedInItsManifest() throws Exception {
        // requestedPermissions is the manifest's uses-permission list, as PackageInfo reports it
        // when GET_PERMISSIONS is passed.
        List<String> requested = Arrays.asList(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Besides the general STORAGE array, the per-media arrays for images, video and audio are
        // checked, so every variant of the storage request is covered.
        for (String[] group : new String[][]{PermissionGroup.CALENDAR, PermissionGroup.CONTACTS, PermissionGroup.LOCATION,
                PermissionGroup.PHONE, PermissionGroup.STORAGE,
                PermissionGroupHelper.getStoragePermissionArray(PermissionGroupHelper.STORAGE_IMAGES),
                PermissionGroupHelper.getStoragePermissionArray(PermissionGroupHelper.STORAGE_VIDEO),
                PermissionGroupHelper.getStoragePermissionArray(PermissionGroupHelper.STORAGE_AUDIO)}) {
            for (String permission : group) {
                assertTrue(permission + " is requested in the manifest", requested.contains(permission));
            }
        }
    }

    /** The import of the first app's birthdays starts and binds this service by its intent. */
    @Test
    public void theBc1BirthdayImportServiceResolves() {
        // resolveService returns null when no service in the manifest matches the intent.
        assertNotNull(app.getPackageManager().resolveService(ImportBC1BirthdaysService.getIntent(app), 0));
    }

    /** From a widget: its voice button opens the edit screen (through the EditActivity alias), which asks the recogniser at once. */
    @Test
    public void theWidgetsVoiceButtonOpensTheEditScreenListening() throws Exception {
        PhoneStartSetup.calendarProvider().addCalendar("local", "Home", 0xFF3F51B5);
        Robolectric.setupContentProvider(TasksProvider.class, TasksContract.AUTHORITY);
        PhoneStartSetup.grantCalendarPermission();
        PhoneStartSetup.onboardingDone();
        // With a SynchronousExecutor, enqueued work runs on the calling thread as soon as its
        // delay is released.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        ResolveInfo recogniser = new ResolveInfo();
        recogniser.activityInfo = new ActivityInfo();
        recogniser.activityInfo.packageName = "com.example.speech";
        recogniser.activityInfo.name = "com.example.speech.Recogniser";
        // Registers an activity for ACTION_RECOGNIZE_SPEECH in the shadow package manager, so the
        // edit screen finds a recogniser to start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recogniser);

        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        // The widget starts with the initial layout; the month properties saved under its id
        // decide what updateWidget draws.
        int id = host.createWidget(WidgetProvider.class, R.layout.appwidget_layout_initial);
        WidgetProperties month = new WidgetProperties(WidgetType.MONTH, app);
        month.setShowVoiceInputButton(true);
        SettingsHelper.Widget.setWidgetPreferences(app, id, month);
        WidgetProvider.updateWidget(app, id, WidgetProvider.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Update work is unique per widget under "widget_update_" plus the id. Marking every
        // item's initial delay as met lets it run now, and the second idle lets its view updates
        // reach the host.
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosForUniqueWork("widget_update_" + id).get()) {
            WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(info.getId());
        }
        shadowOf(Looper.getMainLooper()).idle();

        // The click fires the button's pending intent, and getNextStartedActivity reads back the
        // intent it started.
        host.getViewFor(id).findViewById(R.id.appwidget_layout_button_add_voice_input).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The intent names the EditActivity alias, so targetActivity of the resolved ActivityInfo
        // gives the class that is actually built.
        ActivityInfo target = app.getPackageManager().resolveActivity(opened, 0).activityInfo;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(target.targetActivity);
        // setup runs create, start and resume; within those steps, with no further input, the edit
        // screen has to start the recogniser.
        Activity edit = Robolectric.buildActivity(screen, opened).setup().get();

        Intent asked = shadowOf(edit).getNextStartedActivity();
        assertNotNull("the recogniser is asked", asked);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
    }
}
