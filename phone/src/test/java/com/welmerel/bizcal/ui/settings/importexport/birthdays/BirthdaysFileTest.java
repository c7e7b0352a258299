/*
 * Round-trips birthdays through a .bc2b file and checks related birthday behaviour against a
 * TasksProvider registered with Robolectric. setUp mounts storage, inserts the local birthday
 * account and one birthday type for each entry of types, with type 0 as primary, so that rows
 * added by insertBirthday have an account and a type to refer to. The round-trip test calls
 * ImportExportBirthdaysTask's export and import steps directly on the test thread and deletes
 * every birthday in between. Other tests cover the mail export after the screen's reference is
 * cleared, saving a colour picked in the type editor, and rejecting a file that is not a birthday
 * file.
 */
package com.welmerel.bizcal.ui.settings.importexport.birthdays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.birthday.LoadBirthdayParams;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.birthday.BirthdayAccount;
import com.welmerel.bizcal.data.ops.BirthdayLoaderHelper;
import com.welmerel.bizcal.data.provider.TasksProvider;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.bizcal.ui.settings.importexport.BaseAsyncTask;
import com.welmerel.bizcal.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Birthdays export to a .bc2b file and import from it (import/export modes 6 and 7). */
@RunWith(RobolectricTestRunner.class)
public class BirthdaysFileTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Type values used both for the rows inserted in setUp and as the types handed to the export
     * and import bundles.
     */
    private final ArrayList<Integer> types = new ArrayList<>(List.of(0, 1));
    private ContentResolver resolver;
    private Activity activity;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the real provider under its authority, so the inserts below and the loader
        // calls go through the app's own provider code.
        Robolectric.setupContentProvider(TasksProvider.class, TasksContract.AUTHORITY);
        resolver = app.getContentResolver();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentValues account = new ContentValues();
        account.put("birthday_account_id", BirthdayAccount.LOCAL_ACCOUNT_ID);
        account.put("birthday_account_name", "LocalBirthdayAccount");
        account.put("birthday_account_type", "com.welmerel.bizcal");
        account.put("birthday_account_visibility", 1);
        resolver.insert(TasksContract.BirthdayAccounts.CONTENT_URI, account);
        for (int type : types) {
            ContentValues v = new ContentValues();
            v.put("birthdaytype_id", "type-" + type);
            v.put("birthdaytype_type", type);
            v.put("birthdaytype_name", "type " + type);
            v.put("birthdaytype_color", 0xFF4CAF50);
            v.put("birthdaytype_custom_notification_channel_version", 0);
            v.put("birthdaytype_visibility", 1);
            v.put("birthdaytype_is_primary", type == 0 ? 1 : 0);
            v.put("birthdaytype_favorite", 0);
            resolver.insert(TasksContract.BirthdayTypes.CONTENT_URI, v);
        }
    }

    /**
     * Splits an ISO yyyy-MM-dd date into separate year, month and day columns next to the text,
     * with the month zero-based: "1990-05-12" gives year 1990, month 4, day 12.
     */
    private void insertBirthday(String id, int type, String name, String date) {
        ContentValues v = new ContentValues();
        v.put("birthday_id", id);
        v.put("birthdaytype_type", type);
        v.put("birthday_account_id", BirthdayAccount.LOCAL_ACCOUNT_ID);
        v.put("birthday_name", name);
        v.put("birthday_date", date);
        v.put("birthday_year", Integer.parseInt(date.substring(0, 4)));
        v.put("birthday_month", Integer.parseInt(date.substring(5, 7)) - 1);
        v.put("birthday_day_of_month", Integer.parseInt(date.substring(8, 10)));
        v.put("birthday_trashed", 0);
        resolver.insert(TasksContract.Birthdays.CONTENT_URI, v);
    }

    /**
     * Loads through the app's birthday loader rather than querying the provider, renders each
     * birthday as "name date" and sorts the list, so comparisons ignore load order; a null result
     * counts as no birthdays.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        List<Birthday> birthdays = BirthdayLoaderHelper.loadBirthdays(app, new LoadBirthdayParams(app, 0), false, true, false, -1, null, null);
        if (birthdays != null) for (Birthday b : birthdays) names.add(b.name + " " + b.date);
        Collections.sort(names);
        return names;
    }

    @Test
    public void birthdaysExportToABc2bFileAndComeBackOnAFreshInstall() throws InterruptedException {
        insertBirthday("b1", 0, "Anna", "1990-05-12");
        insertBirthday("b2", 1, "Ben and Cleo", "2015-06-20");
        List<String> before = names();

        ImportExportBirthdaysTask export = new ImportExportBirthdaysTask(activity, ImportExportBirthdaysTask.createExportBundle(types, false));
        export.exportData();
        // The export must report the file-success code before the folder is searched for its
        // output.
        assertEquals(BaseAsyncTask.ProgressListener.EXPORT_SUCCESS_FILE, export.exportFinished(false));
        // The exported file is found by its .bc2b ending in the app folder; files[0] assumes the
        // export wrote at least one.
        File[] files = FileUtil.createAppRelatedFolder(activity, false).listFiles((dir, name) -> name.endsWith(".bc2b"));
        ArrayList<Birthday> read = ImportBirthdaysFragment.readBirthdays(files[0].getPath());

        // The delete goes through a URI carrying caller_is_sync_adapter; the check after it
        // requires the table to be empty, like a fresh install.
        Uri asSync = TasksContract.Birthdays.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_sync_adapter", "welmerel").build();
        resolver.delete(asSync, null, null);
        assertEquals(List.of(), names());

        ImportExportBirthdaysTask restore = new ImportExportBirthdaysTask(activity, ImportExportBirthdaysTask.createImportBundle(types, read, false));
        // importData and importFinished are called in sequence, mirroring exportData and
        // exportFinished above.
        restore.importData();
        restore.importFinished();
        // the store saves in the background (MassiveCalendarOperations)
        PhoneStartSetup.settle(() -> names().size() == before.size());

        // before is also compared with a literal list, so inserts that silently failed cannot make
        // an empty-to-empty round trip pass.
        assertEquals(List.of("Anna 1990-05-12", "Ben and Cleo 2015-06-20"), before);
        assertEquals(before, names());
    }

    @Test
    public void aMailExportStillOffersItsFileWhenTheScreenIsGone() throws Exception {
        insertBirthday("b1", 0, "Anna", "1990-05-12");
        // FileProvider keeps the folders it resolved in a static map: an earlier test's temp folders are dropped
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The true flag asks for the mail export, in contrast to the false of the file export
        // above.
        ImportExportBirthdaysTask export = new ImportExportBirthdaysTask(activity, ImportExportBirthdaysTask.createExportBundle(types, true));
        export.exportData();
        // the screen was closed or rotated while the export ran, and its weak reference cleared
        Field screen = BaseAsyncTask.class.getDeclaredField("mActivity");
        screen.setAccessible(true);
        screen.set(export, new WeakReference<Activity>(null));

        // Even with no screen left, the mail export must report EXPORT_SUCCESS_MAIL and start a
        // chooser intent, which Robolectric records on the application.
        assertEquals(BaseAsyncTask.ProgressListener.EXPORT_SUCCESS_MAIL, export.exportFinished(true));
        Intent chooser = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    @Test
    public void aColourPickedForABirthdayTypeIsKept() throws Exception {
        // The type at index 0 of the loaded types is the one edited and later checked.
        com.welmerel.bizcal.data.model.birthday.BirthdayType type = BirthdayLoaderHelper.loadBirthdayTypes(app)[0];
        Intent open = com.welmerel.bizcal.ui.dialogs.DialogActivity.getIntent(app, com.welmerel.bizcal.ui.dialogs.CalendarEditDialogFragment.class,
                com.welmerel.bizcal.ui.dialogs.CalendarEditDialogFragment.createBundle(type, false));
        androidx.fragment.app.FragmentActivity editor = Robolectric.buildActivity(com.welmerel.bizcal.ui.dialogs.DialogActivity.class, open).setup().get();
        PhoneStartSetup.settle(() -> true);

        // pick another colour in the editor's colour picker, then save
        int picked = com.welmerel.bizcal.util.EventUtil.GOOGLE_CALENDAR_COLORS[5];
        editor.findViewById(com.welmerel.bizcal.R.id.calendaredit_color).performClick();
        PhoneStartSetup.settle(() -> true);
        android.app.Dialog picker = ((androidx.fragment.app.DialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(com.welmerel.bizcal.ui.dialogs.base.WrapperDialogFragment.TAG)).getDialog();
        // Colour swatches are found by their view tag, which holds the colour value itself.
        picker.getWindow().getDecorView().findViewWithTag(picked).performClick();
        picker.findViewById(com.welmerel.bizcal.R.id.dialog_android_positive_button).performClick();
        PhoneStartSetup.settle(() -> true);
        editor.findViewById(com.welmerel.bizcal.R.id.dialog_positive_button).performClick();

        // Saving may finish after the click, so the test waits until the stored original colour
        // equals the picked one before asserting it.
        PhoneStartSetup.settle(() -> BirthdayLoaderHelper.loadBirthdayTypes(app)[0].getOriginalColor() == picked);
        assertEquals(picked, BirthdayLoaderHelper.loadBirthdayTypes(app)[0].getOriginalColor());
    }

    @Test
    public void aFileOfAnotherKindIsNoBirthdayFile() throws Exception {
        // A file with the .bc2b ending but other content; readBirthdays has to judge by what the
        // file holds, not by its name.
        File settings = new File(app.getCacheDir(), "preferences.bc2b");
        Files.write(settings.toPath(), "eyJtU2V0dGluZ3NNb2RlbCI6e319".getBytes(StandardCharsets.UTF_8));

        assertNull(ImportBirthdaysFragment.readBirthdays(settings.getPath()));
    }
}
