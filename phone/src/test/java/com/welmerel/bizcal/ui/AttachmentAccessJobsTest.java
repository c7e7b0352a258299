/*
 * Robolectric tests that drive the edit screen through its Drive attachment work, each against a
 * local Drive server held in the drive field. Both tests point the bizcal.drive.url property at
 * that server and sign in a user with Drive access before any cloud storage call, and tearDown
 * undoes both. The first test uploads a file, saves a new event that carries it and has two
 * guests, then polls the server's file store for the guests' permissions. The second test presses
 * the attachment card's four buttons, answers each started activity with a file it writes, routes
 * the attach screen's result back, saves, and reads the attachments out of the saved description.
 */
package com.welmerel.bizcal.ui;

import static com.welmerel.bizcal.ui.EditTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.dorderex.noos.auth.UserService;
import com.dorderex.noos.auth.UserType;
import com.dorderex.noos.auth.android.AuthComponent;
import com.google.android.gms.tasks.Task;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.attachments.Attachment;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.events.EventAttendee;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.bizcal.ui.attachments.AttachmentActivity;
import com.welmerel.cloudstorage.CloudStorage;
import com.welmerel.cloudstorage.CloudStorageFileData;
import com.welmerel.providers.CalendarProviderStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import servers.DriveServer;
import servers.StubFileStore;
import servers.StubServer;

/**
 * From the edit screen: the organizer saves a new event with guests and a Google Drive attachment; the guests
 * are given access to the file on Drive (the stand-in server records the permissions). From the edit screen:
 * the attachment card's buttons attach a picture of the gallery, a photo, a recording and a Drive file (the attach
 * screen); the gallery, camera and recorder are the system's part, which the test answers with a file it made.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentAccessJobsTest {
    /**
     * The one account in these tests: it signs in, owns the calendar, organizes the event and
     * fills the attachment's Email line.
     */
    private static final String ME = "me@example.com";
    /**
     * Kept in a field so tearDown can stop whichever server the test started; it stays null if a
     * test fails before starting one.
     */
    private StubServer drive;

    @After
    public void tearDown() {
        if (drive != null) drive.stop();
        // Clearing the property keeps this test's stopped server URL from reaching later tests
        // that run in the same JVM.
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
        // Idling the main looper lets the sign-in task settle before its success is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, added.isSuccessful());
        CloudStorage storage = CloudStorage.Companion.service(UserType.GOOGLE_OPEN_ID, "token");
        CloudStorageFileData file = new CloudStorageFileData("", "|noos-sep|agenda.txt", "agenda.txt");
        file.setMimeType("text/plain");
        byte[] bytes = "agenda".getBytes(StandardCharsets.UTF_8);
        // uploadFile returns the stored file's data, and reassigning it keeps the path and id the
        // server gave; the description below and the permission lookup both need them.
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
        // The Google Drive line carries the server path and the Url line carries the share link
        // made just above.
        event.attachments = Attachment.fromDescription("BC2-Attachment\nTitle: agenda.txt\nGoogle Drive: " + file.getPath()
                + "\nUrl: " + link + "\nEmail: " + ME + "\nAccess: 1\n");
        ArrayList<EventAttendee> guests = new ArrayList<>();
        for (String guest : new String[]{"anna@example.com", "ben@example.com"}) {
            // Each guest's address is also passed as its name.
            guests.add(EventAttendee.initAttendeeFromData(guest, guest, null));
        }
        event.setAttendees(guests);
        event.setHasAttendees(true);

        EditActivity edit = start(EditActivity.getCreateIntent(PhoneStartSetup.app(), event));
        save(edit);

        String fileId = file.getId();
        // await polls until at least two grants are recorded; the list is then compared exactly,
        // so an extra grant would still fail the test.
        await(() -> files.byId(fileId).permissions.size() >= 2);
        List<String> granted = files.byId(fileId).permissions;
        // The store's list is sorted in place, so the assertion does not depend on the order in
        // which the grants arrived.
        Collections.sort(granted);
        // Each entry has the form role:email, and both guests get the commenter role.
        assertEquals(Arrays.asList("commenter:anna@example.com", "commenter:ben@example.com"), granted);
    }

    @Test
    public void theEditScreensAttachmentCardAddsAPictureAPhotoARecordingAndADriveFile() throws Exception {
        CalendarProviderStandIn provider = calendarDevice();
        provider.addCalendar(ME, "Work", CALENDAR_COLOR);
        drive = new DriveServer(new StubFileStore()).start();
        System.setProperty("bizcal.drive.url", drive.baseUrl() + "/");
        PhoneStartSetup.forgetAuthComponent();
        Intent signIn = new Intent().putExtra("noos.email", ME).putExtra("noos.token", "token");
        AuthComponent.from(PhoneStartSetup.app()).userManager()
                .addNewUserResult(UserType.GOOGLE_OPEN_ID, Collections.singleton(UserService.GOOGLE_DRIVE), signIn);
        CloudStorageFileData agenda = new CloudStorageFileData("", "|noos-sep|agenda.txt", "agenda.txt");
        agenda.setMimeType("text/plain");
        byte[] bytes = "agenda".getBytes(StandardCharsets.UTF_8);
        // The upload gives the attach screen's listing an agenda.txt row to show; the returned
        // data is not kept because the row is later found by name.
        CloudStorage.Companion.service(UserType.GOOGLE_OPEN_ID, "token").uploadFile(agenda, new ByteArrayInputStream(bytes), bytes.length, false);
        // a sound recorder is installed (the system's part: the test answers its intent)
        ResolveInfo recorder = new ResolveInfo();
        recorder.activityInfo = new ActivityInfo();
        recorder.activityInfo.packageName = "com.example.recorder";
        recorder.activityInfo.name = "Recorder";
        // Registering a resolver for RECORD_SOUND_ACTION makes that intent resolvable through the
        // package manager.
        shadowOf(PhoneStartSetup.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), recorder);

        // FileProvider keeps the folders it resolved in a static map: an earlier test's temp folders are dropped
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so reflection opens it and reads it with a null owner.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        EditActivity edit = start(insertIntent(tomorrowAt(9), tomorrowAt(10)));
        type(edit, R.id.editevent_event_title, "Site visit");
        click(edit, R.id.attachment_card_add_local_attachment);
        // The gallery answer is a content URI from the fileprovider2 authority for a file in the
        // cache folder, and 101 is the request code answer expects.
        answer(edit, 101, new Intent().setData(FileProvider.getUriForFile(edit, "com.welmerel.bizcal.fileprovider2",
                madeFile(new File(edit.getCacheDir(), "beach.png")))));
        click(edit, R.id.attachment_card_capture_photo);
        // peek leaves the camera request queued so that answer can still take it and check code
        // 102.
        Uri photo = shadowOf(edit).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes where it was asked to (the file provider's "external" path is the shared storage)
        madeFile(new File(Environment.getExternalStorageDirectory(), photo.getPath().substring("/external/".length())));
        // The camera returns no data intent because its output goes to the EXTRA_OUTPUT URI.
        answer(edit, 102, null);
        click(edit, R.id.attachment_card_capture_audio);
        answer(edit, 103, new Intent().setData(Uri.fromFile(madeFile(new File(edit.getFilesDir(), "memo.m4a")))));
        click(edit, R.id.attachment_card_add_attachment);
        // get removes the attach screen's request from the queue; its intent both builds the
        // picker and routes the result back.
        Intent attachScreen = shadowOf(edit).getNextStartedActivityForResult().intent;
        AttachmentActivity picker = Robolectric.buildActivity(AttachmentActivity.class, attachScreen).setup().get();
        ListView files = picker.findViewById(R.id.activity_attachment_file_list_view);
        // The picker's list fills from the Drive server, so the test polls; row idles on each try.
        await(() -> row(files, "agenda.txt") >= 0);
        // The row's view is built with a throwaway parent, and clicking it picks the file as a tap
        // would.
        files.getAdapter().getView(row(files, "agenda.txt"), null, new FrameLayout(picker)).performClick();
        await(picker::isFinishing);
        // The picker's own result code and intent are handed to the edit screen, as the system
        // does when an activity finishes.
        shadowOf(edit).receiveResult(attachScreen, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        save(edit);

        List<String> saved = new ArrayList<>();
        // Attachments are saved inside the event's description text, so they are parsed back from
        // it.
        for (Object a : Attachment.fromDescription(onlyEvent("Site visit").getAsString(CalendarContract.Events.DESCRIPTION))) {
            saved.add(((Attachment) a).getCloudStorage() + ": " + ((Attachment) a).getTitle());
        }
        // The expected list follows the order the files were attached; the photo's title is the
        // last segment of its output URI.
        assertEquals(Arrays.asList("Local: beach.png", "Local: " + photo.getLastPathSegment(), "Local: memo.m4a",
                "Google Drive: agenda.txt"), saved);
    }

    /** Answers the gallery, camera or recorder the edit screen started (asserting its request code). */
    private static void answer(EditActivity edit, int requestCode, Intent result) {
        // The oldest pending request is taken off the queue, so the answers must come in the order
        // the activities were started.
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(edit).receiveResult(started.intent, Activity.RESULT_OK, result);
        // Idling lets the edit screen handle the result before the next button is pressed.
        idle();
    }

    /** A file the test made (as the gallery, camera or recorder app would). */
    private static File madeFile(File file) throws Exception {
        // Writing the file's own name as its content makes each file non-empty and different from
        // the others.
        java.nio.file.Files.write(file.toPath(), file.getName().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Returns the adapter position of the first file row with the given name, or -1 when the
     * adapter is null or no row matches; rows of other types are skipped.
     */
    private static int row(ListView list, String name) {
        // Idling first lets pending list updates land before the scan.
        idle();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof CloudStorageFileData && name.equals(((CloudStorageFileData) row).getName())) return i;
        }
        return -1;
    }
}
