/*
 * Drives the widget configuration screen and the widget provider under Robolectric, then checks
 * what each leaves in the per-widget settings and in the view the shadow widget manager holds.
 * setUp gives each test a WorkManager that runs jobs synchronously and a calendar provider, and
 * keeps the shadow AppWidgetManager as host, through which tests place widgets and read back their
 * drawn views. Several tests follow one order: grant calendar permissions, create a widget, open
 * its configuration with configure, act, idle the main looper so posted work runs, finish, then
 * run the delayed update before reading the view.
 */
package com.welmerel.bizcal.appwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.appwidgets.configuration.WidgetConfigureActivity;
import com.welmerel.bizcal.appwidgets.provider.WidgetProvider;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.testing.PhoneStartSetup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The configuration saves, .bcw export and import, and the widget rules: pro type, no calendar access, leaving unsaved, removal. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
    /**
     * Application used by every helper and test; fetched again before each test.
     */
    Application app;
    /**
     * Shadow widget manager: createWidget places a widget of the given provider class with the
     * given initial layout and returns its id, and getViewFor returns the view last drawn for that
     * id.
     */
    ShadowAppWidgetManager host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The synchronous executor runs enqueued work on the enqueuing thread, so widget jobs have
        // finished before the assertions read settings or views.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Set up before any widget is created, because createWidget already runs the provider's
        // first draw, as the permission-error test shows.
        PhoneStartSetup.calendarProvider();
        host = shadowOf(AppWidgetManager.getInstance(app));
    }

    /**
     * Opens the configuration screen the way a launcher does, with the id in EXTRA_APPWIDGET_ID,
     * and takes it through create, start and resume with setup(). The id need not belong to a
     * placed widget; the cancel test passes 77.
     */
    WidgetConfigureActivity configure(int widgetId) {
        Intent intent = new Intent(app, WidgetConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(WidgetConfigureActivity.class, intent).setup().get();
    }

    @Test
    public void configurationScreenSavesTheChosenTypeAndRedrawsTheWidget() {
        // Read and write calendar access, so the widget draws its agenda instead of the permission
        // error checked further down.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR);
        int id = host.createWidget(com.welmerel.bizcal.appwidgets.provider.WidgetProviderAgenda.class, R.layout.appwidget_layout_initial);
        WidgetConfigureActivity config = configure(id);
        // Idling after choosing the type lets the posted preview work finish before the screen is
        // finished.
        config.showWidgetPreviewFragment(WidgetType.AGENDA);
        shadowOf(Looper.getMainLooper()).idle();

        // finish(true) is the save path: the result code must be RESULT_OK and the chosen type
        // must be stored for this id.
        config.finish(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Redraws are queued with a delay; this helper runs the queued update for the id so that
        // getViewFor shows the new layout.
        WidgetJobsTest.runDelayedUpdate(app, id);

        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(WidgetType.AGENDA, SettingsHelper.Widget.getWidgetPreferences(app, id).getWidgetType());
        // The agenda weekday view exists only once the agenda layout has replaced the initial
        // layout.
        assertNotNull(host.getViewFor(id).findViewById(R.id.appwidget_layout_agenda_weekday));
    }

    @Test
    public void theToolbarTypeSpinnerSwitchesAPlacedMonthWidgetToAgendaAndItsLastEntryShowsTheChooser() {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR);
        int id = host.createWidget(WidgetProvider.class, R.layout.appwidget_layout_initial);
        WidgetConfigureActivity config = configure(id);
        android.widget.Spinner types = config.findViewById(R.id.actionbar_spinner);
        // A WidgetProvider widget starts on MONTH, and spinner positions follow WidgetType
        // ordinals.
        assertEquals(WidgetType.MONTH.ordinal(), types.getSelectedItemPosition());
        // One entry per WidgetType plus one extra last entry; with five types the count would be
        // six and the extra entry position five.
        assertEquals(WidgetType.values().length + 1, types.getCount());

        types.setSelection(WidgetType.AGENDA.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting a position changes the screen's held properties at once, before any save.
        assertEquals(WidgetType.AGENDA, config.mWidgetProperties.getWidgetType());
        // The extra last entry stands for no type: selecting it shows the chooser container.
        types.setSelection(types.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, config.findViewById(R.id.appwidget_fragment_container_choose).getVisibility());

        config.finish(true);
        shadowOf(Looper.getMainLooper()).idle();
        WidgetJobsTest.runDelayedUpdate(app, id);
        // The spinner's AGENDA, not the MONTH the widget began with, is what finish(true) saves.
        assertEquals(WidgetType.AGENDA, SettingsHelper.Widget.getWidgetPreferences(app, id).getWidgetType());
        assertNotNull(host.getViewFor(id).findViewById(R.id.appwidget_layout_agenda_weekday));
    }

    @Test
    public void leavingANewWidgetsConfigurationUnsavedCancelsIt() {
        WidgetConfigureActivity config = configure(77);
        config.showWidgetPreviewFragment(WidgetType.AGENDA);
        // finish(false) leaves without saving: the result must be RESULT_CANCELED, which tells the
        // launcher to drop the new widget, and no preferences may exist for 77 afterwards.
        config.finish(false);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
        assertNull(SettingsHelper.Widget.getWidgetPreferences(app, 77));
    }

    @Test
    public void withoutCalendarAccessTheWidgetShowsThePermissionError() {
        // No calendar permission is granted in this test, so the first draw done by createWidget
        // shows the error text.
        int id = host.createWidget(WidgetProvider.class, R.layout.appwidget_layout_initial);
        View shown = host.getViewFor(id);
        TextView error = shown.findViewById(R.id.appwidget_layout_text_error);
        assertNotNull(error);
        assertEquals(app.getString(R.string.widget_error_permission), error.getText().toString());
    }

    @Test
    public void removingAWidgetDeletesItsSettings() {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALENDAR);
        int id = host.createWidget(WidgetProvider.class, R.layout.appwidget_layout_initial);
        // Settings are written directly, so this test does not depend on the configuration screen.
        SettingsHelper.Widget.setWidgetPreferences(app, id, new WidgetProperties(WidgetType.MONTH, app));

        // Called as the system does when a widget is removed; the stored preferences of each given
        // id must be gone afterwards.
        new WidgetProvider().onDeleted(app, new int[]{id});

        assertNull(SettingsHelper.Widget.getWidgetPreferences(app, id));
    }
    @Test
    public void settingsExportedToABcwFileAreImportedIntoAnotherWidgetsConfiguration() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR);
        // Shared storage mounted, its root the one the app's documents folder lies in.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The storage root is set two levels above the documents folder, so that folder and its
        // config subfolder lie under the mounted shared storage the export writes to.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(new java.io.File(
                com.welmerel.bizcal.util.FileUtil.PUBLIC_DIR_BUSINESS_CALENDAR_2_DOCUMENTS).getParentFile().getParentFile().toPath());
        int from = host.createWidget(com.welmerel.bizcal.appwidgets.provider.WidgetProviderAgenda.class, R.layout.appwidget_layout_initial);
        WidgetProperties saved = new WidgetProperties(WidgetType.AGENDA, app);
        // An unusual value that marks these settings, so the second widget can be shown to have
        // received them.
        saved.setFontSizeTime(137);
        SettingsHelper.Widget.setWidgetPreferences(app, from, saved);
        // Export from the menu must leave exactly one .bcw file in the config folder, the file the
        // import below picks.
        configure(from).onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.widget_export));
        assertEquals(1, new java.io.File(com.welmerel.bizcal.util.FileUtil.PUBLIC_DIR_BUSINESS_CALENDAR_2_DOCUMENTS_CONFIG)
                .listFiles((dir, name) -> name.endsWith(".bcw")).length);

        int to = host.createWidget(com.welmerel.bizcal.appwidgets.provider.WidgetProviderAgenda.class, R.layout.appwidget_layout_initial);
        WidgetConfigureActivity config = configure(to);
        config.showWidgetPreviewFragment(WidgetType.AGENDA);
        config.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.widget_import));
        // Import starts a file chooser for a result; the test takes that intent and builds the
        // dialog activity from it itself.
        org.robolectric.shadows.ShadowActivity.IntentForResult open = shadowOf(config).getNextStartedActivityForResult();
        Activity importer = Robolectric.buildActivity(com.welmerel.bizcal.ui.dialogs.DialogActivity.class, open.intent).setup().get();
        android.widget.ListView files = importer.findViewById(R.id.settings_file_lv);
        // The storage search runs in the background.
        for (int i = 0; i < 100 && (files.getAdapter() == null || files.getAdapter().getCount() == 0); i++) {
            // Up to 100 rounds 50 ms apart, about five seconds, idling the main looper each time
            // so that the adapter posted from the background search gets set.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Position 0 is the only listed file, the one just exported; the positive button confirms
        // it.
        files.performItemClick(null, 0, 0);
        importer.findViewById(R.id.dialog_positive_button).performClick();
        // Hands the dialog's result code and intent back to the configuration screen as its
        // activity result; the idle lets it apply the chosen file.
        shadowOf(config).receiveResult(open.intent, shadowOf(importer).getResultCode(), shadowOf(importer).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        config.finish(true);

        // The time font size written for the first widget reached the second through the file.
        assertEquals(137, SettingsHelper.Widget.getWidgetPreferences(app, to).getFontSizeTime());
    }

    @Test
    public void anUnpaidUserChoosingTheDayProTypeGetsTheProScreenAndNoDayProWidget() {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALENDAR);
        int id = host.createWidget(com.welmerel.bizcal.appwidgets.provider.WidgetProviderAgenda.class, R.layout.appwidget_layout_initial);
        WidgetConfigureActivity config = configure(id);

        // With no purchase set up, choosing DAYPRO starts the pro screen for a result.
        config.showWidgetPreviewFragment(WidgetType.DAYPRO);
        Intent pro = shadowOf(config).getNextStartedActivityForResult().intent;
        config.finish(true);

        assertEquals(com.welmerel.bizcal.ui.GoProActivity.class.getName(), pro.getComponent().getClassName());
        WidgetProperties kept = SettingsHelper.Widget.getWidgetPreferences(app, id);
        // Passes whether nothing was saved for the id or a type other than DAYPRO was saved.
        assertTrue("no Day-Pro settings saved", kept == null || kept.getWidgetType() != WidgetType.DAYPRO);
    }
    @Test
    public void aThemePickedOnTheSettingsPageIsSavedWhileAProThemeOpensTheProScreen() {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR);
        int id = host.createWidget(com.welmerel.bizcal.appwidgets.provider.WidgetProviderAgenda.class, R.layout.appwidget_layout_initial);
        WidgetConfigureActivity config = configure(id);
        config.showWidgetPreviewFragment(WidgetType.AGENDA);
        shadowOf(Looper.getMainLooper()).idle();
        // Takes whichever of themes 0 and 1 is not current, so that saving it is a visible change.
        int theme = config.mWidgetProperties.getTheme() == 0 ? 1 : 0;

        // The theme row opens the picker dialog for a result.
        config.findViewById(R.id.appwidget_theme).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult open = shadowOf(config).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(com.welmerel.bizcal.ui.dialogs.DialogActivity.class, open.intent).setup().get();
        android.widget.ListView themes = picker.findViewById(R.id.theme_dialog_grid_view);
        // Position 2 is a pro theme: it must open the pro screen and leave the picker open instead
        // of returning a choice.
        themes.performItemClick(null, 2, 2);
        assertEquals("a pro theme", com.welmerel.bizcal.ui.GoProActivity.class.getName(),
                shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!picker.isFinishing());
        // List position and theme number match here, so clicking position 0 or 1 picks theme 0 or
        // 1.
        themes.performItemClick(null, theme, theme);
        shadowOf(config).receiveResult(open.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        config.finish(true);

        assertEquals(theme, SettingsHelper.Widget.getWidgetPreferences(app, id).getTheme());
    }
}
