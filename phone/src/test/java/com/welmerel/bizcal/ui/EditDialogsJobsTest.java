/*
 * Opens dialogs in DialogActivity under Robolectric and follows each one to its effect. The share
 * dialog sends text plus an exported .ics file to a registered ACTION_SEND target. The QR code
 * dialog's bitmap is decoded with ZXing and compared pixel by pixel with a fresh encoding.
 * Emoticon packs are fetched from a local EmoticonServer through WorkManager's test driver. The
 * file also covers back navigation between stacked dialog fragments and the time zone picker's
 * search. device() and restore() set and then reset the default zone, locale, server and emoticon
 * URL property around each test; the private helpers build dialogs and read private fields by
 * reflection.
 */
package com.welmerel.bizcal.ui;

import static com.welmerel.bizcal.ui.EditTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.emoticons.EmoticonDownloadWorker;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.QRCodeDialogFragment;
import com.welmerel.bizcal.util.EmoticonsUtil;
import com.welmerel.providers.CalendarProviderStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import servers.EmoticonServer;
import servers.StubServer;

/**
 * The dialogs the edit screen opens (DialogActivity with the dialog's own bundle): share with an .ics file
 * and as a QR code, and the emoticon packs the app downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class EditDialogsJobsTest {
    /**
     * Captured when the test instance is built, before device() changes them, so restore() can put
     * them back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();
    private CalendarProviderStandIn provider;
    private long calendarId;
    /**
     * Set only by the emoticon test; restore() stops it when it is not null.
     */
    private StubServer server;

    @Before
    public void device() {
        // A fixed zone and locale keep the times and texts the tests compare independent of the
        // machine running them.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        Locale.setDefault(Locale.US);
        provider = calendarDevice();
        calendarId = provider.addCalendar("local", "Work", CALENDAR_COLOR);
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
        if (server != null) server.stop();
        System.clearProperty("bizcal.emoticons.url");
    }

    /** An item's share opens the share dialog; "add as file" ticked, an app picked: it gets the text and the event as an .ics file. */
    @Test
    public void shareSendsTextAndIcsFile() throws Exception {
        // Two events, of which only the first is shared; the second lets the test check that the
        // export holds nothing else.
        provider.addEvent(calendarId, "Team lunch", tomorrowAt(12), tomorrowAt(13));
        provider.addEvent(calendarId, "Not shared", tomorrowAt(14), tomorrowAt(15));
        // Registers a target for text/plain sends, so the share grid lists it.
        shareTarget("com.example.mail", "com.example.mail.Compose");
        // Turns on the setting that attaches the event as a file beside the text.
        SettingsHelper.Detail.setShareDialogAddFile(PhoneStartSetup.app(), true);
        // the export goes to Documents/BusinessCalendar2/Config/ (FileUtil keeps the folder it saw first, perhaps another
        // test's): on a device that lies under the storage root the file provider's "external" path names; Robolectric
        // keeps the two apart, and the library keeps the roots it read first
        File documents = new File(com.welmerel.bizcal.util.FileUtil.PUBLIC_DIR_BUSINESS_CALENDAR_2_DOCUMENTS_CONFIG).getParentFile().getParentFile();
        // Roots Robolectric's external storage one level above Documents, so the exported file
        // lies under the file provider's external path.
        ShadowEnvironment.setExternalStorageDirectory(documents.getParentFile().toPath());
        ((java.util.Map<?, ?>) staticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        // Julian day of tomorrow's noon in local time: getOffset gives milliseconds and
        // getJulianDay takes seconds, hence the division; Berlin's winter offset of 3600000 ms
        // becomes 3600 s.
        int day = android.text.format.Time.getJulianDay(tomorrowAt(12), TimeZone.getDefault().getOffset(tomorrowAt(12)) / 1000);
        com.welmerel.bizcal.data.model.BaseItem lunch = null;
        // Element 1 of ItemLoaderHelper.load's result holds the day's items; the loop keeps the
        // Team lunch item as the day lists show it.
        for (Object item : com.welmerel.bizcal.data.ops.ItemLoaderHelper.load(PhoneStartSetup.app(), day, day, null, null)[1]) {
            if ("Team lunch".equals(((com.welmerel.bizcal.data.model.BaseItem) item).getTitle())) lunch = (com.welmerel.bizcal.data.model.BaseItem) item;
        }
        com.welmerel.bizcal.util.EventUtil.shareEvents(new com.welmerel.bizcal.data.model.BaseItem[]{lunch}, 1, PhoneStartSetup.app());
        // shareEvents starts its activity on the app context, so the intent is taken from the
        // app's shadow, not from an activity's.
        Intent open = shadowOf(PhoneStartSetup.app()).getNextStartedActivity(); // the item's share action opens the share dialog
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, open).setup().get();
        idle();

        GridView grid = dialog.findViewById(R.id.share_grid);
        int mail = 0; // the grid also lists the app itself (it takes shared text)
        while (!String.valueOf(((com.welmerel.bizcal.data.model.HistoryItem) grid.getItemAtPosition(mail)).getContent()).startsWith("com.example.mail")) mail++;
        grid.performItemClick(grid.getChildAt(mail), mail, mail);
        await(dialog::isFinishing); // after the export the intent is sent and the dialog closes

        Intent sent;
        // Skips intents started by the dialog until one is addressed to the mail package; a null
        // intent or one without a component ends the loop, and assertNotNull catches the null
        // case.
        do {
            sent = shadowOf(dialog).getNextStartedActivity();
        } while (sent != null && sent.getComponent() != null && !"com.example.mail".equals(sent.getComponent().getPackageName()));
        assertNotNull(sent);
        assertEquals("com.example.mail.Compose", sent.getComponent().getClassName());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Team lunch\n"));
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is a content URI of the app's fileprovider2 authority, not a file path.
        assertEquals("com.welmerel.bizcal.fileprovider2", stream.getAuthority());
        // The exported file is taken from the current fragment's private mExportCalendars, which
        // field() finds by walking up the class hierarchy.
        File file = ((com.welmerel.bizcal.ui.settings.importexport.calendars.ExportCalendars) field(current(dialog), "mExportCalendars")).getFile();
        String ics = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(ics, ics.contains("BEGIN:VEVENT") && ics.contains("SUMMARY:Team lunch"));
        assertTrue(ics, !ics.contains("Not shared"));
    }

    /** The QR code dialog shows a code that reads back as the event's iCalendar text. */
    @Test
    public void qrCodeHoldsTheEventAsIcs() throws Exception {
        long id = provider.addEvent(calendarId, "Budget review", tomorrowAt(9), tomorrowAt(10));
        // Opens the QR dialog for the one event, passing its id and its calendar id as one-element
        // string arrays.
        DialogActivity dialog = dialog(QRCodeDialogFragment.class,
                QRCodeDialogFragment.createBundle(new String[]{String.valueOf(id)}, new String[]{String.valueOf(calendarId)}, false));
        ImageView image = dialog.findViewById(R.id.dialog_qrcode_image);
        // The code is not drawn by the end of setup, so the test waits until the image has a
        // drawable.
        await(() -> image.getDrawable() != null);

        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Copies the pixels row by row into one array, with the stride equal to the width, for
        // ZXing's luminance source.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertTrue(read, read.contains("BEGIN:VEVENT") && read.contains("SUMMARY:Budget review"));
    }

    /** The QR code is drawn as the encoder lays it out, not mirrored on its diagonal (which many scanners cannot read). */
    @Test
    public void qrCodeIsDrawnUnmirrored() throws Exception {
        long id = provider.addEvent(calendarId, "Budget review", tomorrowAt(9), tomorrowAt(10));
        DialogActivity dialog = dialog(QRCodeDialogFragment.class,
                QRCodeDialogFragment.createBundle(new String[]{String.valueOf(id)}, new String[]{String.valueOf(calendarId)}, false));
        ImageView image = dialog.findViewById(R.id.dialog_qrcode_image);
        await(() -> image.getDrawable() != null);

        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // Re-encodes the decoded text at 512 by 512, and the loops expect the dialog's bitmap at
        // that size; pixel (10, 40) must match laidOut.get(10, 40), where a mirrored drawing would
        // show the module of (40, 10).
        com.google.zxing.common.BitMatrix laidOut = new com.google.zxing.qrcode.QRCodeWriter().encode(read, com.google.zxing.BarcodeFormat.QR_CODE, 512, 512);
        for (int y = 0; y < 512; y++) {
            for (int x = 0; x < 512; x++) {
                assertEquals(x + "," + y, laidOut.get(x, y) ? android.graphics.Color.BLACK : android.graphics.Color.WHITE, bitmap.getPixel(x, y));
            }
        }
    }

    /** With emoticons on, the download work fetches the basic and extra packs and the app reads them from storage. */
    @Test
    public void emoticonPacksAreDownloadedAndUsed() throws Exception {
        server = new EmoticonServer(new File(getClass().getResource("/emoticons").toURI())).start();
        // Points the app at the local server through the bizcal.emoticons.url property, which
        // restore() clears.
        System.setProperty("bizcal.emoticons.url", server.baseUrl() + "/files/emoticons/");
        // With a SynchronousExecutor the work runs on the calling thread, so once its constraints
        // are met the download has finished before the call returns.
        WorkManagerTestInitHelper.initializeTestWorkManager(PhoneStartSetup.app(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        Settings.UiEmoticons.setEmoticonsEnabled(PhoneStartSetup.app(), true);

        EmoticonDownloadWorker.enqueueWork(PhoneStartSetup.app());
        // Right after enqueueing, the work still waits on its constraints, and the app reports a
        // download in progress.
        assertTrue(EmoticonDownloadWorker.downloadInProgress(PhoneStartSetup.app()));
        // The work is unique under the worker's class name; the id of its first entry goes to the
        // test driver.
        List<WorkInfo> work = WorkManager.getInstance(PhoneStartSetup.app())
                .getWorkInfosForUniqueWork(EmoticonDownloadWorker.class.getName()).get();
        WorkManagerTestInitHelper.getTestDriver(PhoneStartSetup.app()).setAllConstraintsMet(work.get(0).getId());

        // After the run the app loads emoticons from storage, and each of the three files lies in
        // files/Emoticons.
        assertTrue(SettingsHelper.Setup.getEmoticonsLoadFromStorage(PhoneStartSetup.app()));
        File folder = new File(PhoneStartSetup.app().getFilesDir(), "Emoticons");
        for (String name : new String[]{"emoticon_smiley_1", "emoticon_smiley_2", "emoticon_work_1"}) {
            assertTrue(name, new File(folder, name).isFile());
        }
        assertNotNull(EmoticonsUtil.getEmoticonWithoutCache(PhoneStartSetup.app(), "emoticon_smiley_2"));
    }

    /** A dialog opened on top of another (history settings' fill opens the calendar list): back returns to the first one. */
    @Test
    public void backFromTheCalendarListReturnsToTheHistorySettings() throws Exception {
        DialogActivity dialog = dialog(com.welmerel.bizcal.ui.dialogs.history.HistorySettingsDialogFragment.class,
                com.welmerel.bizcal.ui.dialogs.history.HistorySettingsDialogFragment.createBundle(2, new com.welmerel.bizcal.data.model.HistoryItem[0]));
        // The fill button swaps the activity's current fragment for the ListPickerDialogFragment,
        // which the check reads from mCurrentFragment.
        dialog.findViewById(R.id.history_settings_fill).performClick();
        idle();
        assertTrue(current(dialog) instanceof com.welmerel.bizcal.ui.dialogs.ListPickerDialogFragment);

        // Back must return to the history settings fragment instead of finishing the activity.
        dialog.onBackPressed();
        idle();
        assertTrue("the activity stays", !dialog.isFinishing());
        assertTrue(current(dialog) instanceof com.welmerel.bizcal.ui.dialogs.history.HistorySettingsDialogFragment);
    }

    /** The edit screen's time zone picker searched with a city typed with a trailing space: the city's row is shown. */
    @Test
    public void timeZoneSearchWithTrailingSpaceListsTheCity() {
        EditActivity edit = start(insertIntent(tomorrowAt(9), tomorrowAt(10)));
        click(edit, R.id.editevent_event_timezone);
        android.widget.ListView list = dialogView(edit).findViewById(R.id.timezonepicker_list);
        ((android.widget.TextView) dialogView(edit).findViewById(R.id.timezonepicker_textview)).setText("Berlin ");
        // Builds a view for every adapter row and looks for Berlin in its third text field; await
        // polls this until the filtered list shows it, and the assertion after await checks it
        // once more.
        java.util.function.BooleanSupplier berlinShown = () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                android.view.View row = list.getAdapter().getView(i, null, list);
                if (((android.widget.TextView) row.findViewById(R.id.timezonepicker_listitem_text3)).getText().toString().contains("Berlin")) {
                    return true;
                }
            }
            return false;
        };
        await(berlinShown);
        assertTrue(berlinShown.getAsBoolean());
    }

    /**
     * Builds a DialogActivity from DialogActivity.getIntent for the fragment class and its bundle,
     * runs setup, then idles so the fragment's first work is done.
     */
    private static DialogActivity dialog(Class<?> fragment, android.os.Bundle args) {
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class,
                DialogActivity.getIntent(PhoneStartSetup.app(), fragment, args)).setup().get();
        idle();
        return activity;
    }

    /** An app that takes shared text (as a mail app does). */
    private static void shareTarget(String packageName, String activity) {
        // A ResolveInfo with package, activity class, application info and the label Mail,
        // registered for ACTION_SEND with type text/plain, so a query for text senders finds it.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activity;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = "Mail";
        shadowOf(PhoneStartSetup.app().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    /**
     * Reads a private static field; get(null) works because static fields need no instance.
     */
    private static Object staticField(Class<?> owner, String name) throws ReflectiveOperationException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static Object current(DialogActivity activity) throws ReflectiveOperationException {
        // The fragment the DialogActivity shows now, from its private mCurrentFragment.
        return field(activity, "mCurrentFragment");
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // Walks from the object's class up through its superclasses, because getDeclaredField sees
        // only fields declared on that class itself; the first match wins, and if no class
        // declares the name, NoSuchFieldException is thrown.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException ignored) {
                // superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
