/*
 * Puts one birthday and one anniversary into a contacts provider, runs the birthday sync once, and
 * checks the rows written to the tasks provider's birthday table. storedBirthdays reads name, date
 * and type ordered by name; the test waits with settle until two rows exist, as the sync's writes
 * can land after syncBirthdays returns.
 */
package com.welmerel.bizcal.data.birthday;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Event;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.provider.TasksProvider;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.providers.ContactsProviderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** Birthdays of the device's contacts are taken into the app's store. */
@RunWith(RobolectricTestRunner.class)
public class ContactBirthdaysSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<String> storedBirthdays() {
        List<String> names = new ArrayList<>();
        // Ordered by birthday_name, so the expected list is alphabetical whatever the insert
        // order.
        try (Cursor c = app.getContentResolver().query(TasksContract.Birthdays.CONTENT_URI,
                new String[]{"birthday_name", "birthday_date", "birthdaytype_type"}, null, null, "birthday_name")) {
            c.moveToPosition(-1); // the provider hands its cursors over on the first row
            while (c.moveToNext()) names.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
        }
        return names;
    }

    @Test
    public void contactBirthdaysAndAnniversariesAreTakenIntoTheStore() throws InterruptedException {
        // Contact access is needed to read the events and the tasks provider to receive them.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        PhoneStartSetup.grantCalendarPermission();
        PhoneStartSetup.initWorkManager();
        PhoneStartSetup.calendarProvider();
        Robolectric.setupContentProvider(TasksProvider.class, TasksContract.AUTHORITY);
        ContactsProviderStandIn contacts = PhoneStartSetup.contactsProvider();
        contacts.addContactEvent(1, "Anna", "1990-05-12", Event.TYPE_BIRTHDAY);
        // Ben's date has no year; the assertion expects it stored as "--06-20", while the type
        // column holds 0 for the birthday and 1 for the anniversary.
        contacts.addContactEvent(2, "Ben", "--06-20", Event.TYPE_ANNIVERSARY);

        new UpdateBirthdaysService().syncBirthdays(app, new LoadBirthdayParams(app, 0), true, true);
        // Waits for both rows before the exact comparison below.
        PhoneStartSetup.settle(() -> storedBirthdays().size() >= 2);

        assertEquals(List.of("Anna 1990-05-12 0", "Ben --06-20 1"), storedBirthdays());
    }
}
