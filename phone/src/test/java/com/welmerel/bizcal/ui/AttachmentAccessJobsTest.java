package com.welmerel.bizcal.ui;

import static com.welmerel.bizcal.ui.EditTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;

import com.dorderex.noos.auth.UserService;
import com.dorderex.noos.auth.UserType;
import com.dorderex.noos.auth.android.AuthComponent;
import com.google.android.gms.tasks.Task;
import com.welmerel.bizcal.data.model.attachments.Attachment;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.events.EventAttendee;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.cloudstorage.CloudStorage;
import com.welmerel.cloudstorage.CloudStorageFileData;
import com.welmerel.providers.CalendarProviderStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import servers.DriveServer;
import servers.StubFileStore;
import servers.StubServer;

/**
 * Job 97 from the edit screen: the organizer saves a new event with guests and a Google Drive attachment; the guests
 * are given access to the file on Drive (the stand-in server records the permissions).
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentAccessJobsTest {
    private static final String ME = "me@example.com";
    private StubServer drive;

    @After
    public void tearDown() {
        if (drive != null) drive.stop();
        System.clearProperty("bizcal.drive.url");
    }

    @Test
    public void savedEventsGuestsGetAccessToItsDriveAttachment() throws Exception {
        CalendarProviderStandIn provider = calendarDevice();
        StubFileStore files = new StubFileStore();
        drive = new DriveServer(files).start();
        System.setProperty("bizcal.drive.url", drive.baseUrl() + "/");
        PhoneStartSetup.forgetAuthComponent();
        Intent signIn = new Intent().putExtra("noos.email", ME).putExtra("noos.token", "token");
        Task<?> added = AuthComponent.from(PhoneStartSetup.app()).userManager()
                .addNewUserResult(UserType.GOOGLE_OPEN_ID, Collections.singleton(UserService.GOOGLE_DRIVE), signIn);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, added.isSuccessful());
        CloudStorage storage = CloudStorage.Companion.service(UserType.GOOGLE_OPEN_ID, "token");
        CloudStorageFileData file = new CloudStorageFileData("", "|noos-sep|agenda.txt", "agenda.txt");
        file.setMimeType("text/plain");
        byte[] bytes = "agenda".getBytes(StandardCharsets.UTF_8);
        file = storage.uploadFile(file, new ByteArrayInputStream(bytes), bytes.length, false);
        String link = storage.createShareLink(file);

        long calendarId = provider.addCalendar(ME, "Work", CALENDAR_COLOR);
        // a new event made from another (EditActivity.getCreateIntent, as "copy" opens it) with guests and the Drive file
        // attached as the attach screen hands it over (access 1: commenter)
        Event event = new Event();
        event.setTitle("Board meeting");
        event.setDtstart(tomorrowAt(9));
        event.setDtend(tomorrowAt(10));
        event.setTimeZone(java.util.TimeZone.getDefault().getID());
        event.setCollectionId(String.valueOf(calendarId));
        event.setAccountName(ME);
        event.setAccountType(CalendarContract.ACCOUNT_TYPE_LOCAL);
        event.setOrganizer(ME);
        event.attachments = Attachment.fromDescription("BC2-Attachment\nTitle: agenda.txt\nGoogle Drive: " + file.getPath()
                + "\nUrl: " + link + "\nEmail: " + ME + "\nAccess: 1\n");
        ArrayList<EventAttendee> guests = new ArrayList<>();
        for (String guest : new String[]{"anna@example.com", "ben@example.com"}) {
            guests.add(EventAttendee.initAttendeeFromData(guest, guest, null));
        }
        event.setAttendees(guests);
        event.setHasAttendees(true);

        EditActivity edit = start(EditActivity.getCreateIntent(PhoneStartSetup.app(), event));
        save(edit);

        String fileId = file.getId();
        await(() -> files.byId(fileId).permissions.size() >= 2);
        List<String> granted = files.byId(fileId).permissions;
        Collections.sort(granted);
        assertEquals(Arrays.asList("commenter:anna@example.com", "commenter:ben@example.com"), granted);
    }
}
