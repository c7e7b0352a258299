/*
 * Starts three local file servers, one per storage protocol, and routes the app's storage clients
 * to them through system properties before each test. A test signs a user in through the auth
 * component's user manager with a fixed token, then uploads files to that account with the same
 * token. It opens AttachmentActivity in browse mode for a local-calendar event and polls the main
 * looper until the expected rows or screens appear. pick also renders a picture row so its
 * thumbnail lands in the memory cache. It then taps the chosen file and returns the activity's
 * result, whose link is fetched with URL to compare the bytes.
 */
package com.welmerel.bizcal.ui.attachments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserService;
import com.dorderex.noos.auth.UserType;
import com.dorderex.noos.auth.android.AuthComponent;
import com.google.android.gms.tasks.Task;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.sync.noos.AttachmentUserTokenHolder;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.bizcal.ui.noos.dialog.ReAuthUserServiceDialogFragment;
import com.welmerel.bizcal.util.attachments.BitmapCachingUtil;
import com.welmerel.cloudstorage.CloudStorage;
import com.welmerel.cloudstorage.CloudStorageFileData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import servers.DriveServer;
import servers.DropboxServer;
import servers.GraphDriveServer;
import servers.StubFileStore;
import servers.StubServer;

/**
 * From the attach screen (AttachmentActivity.getIntent, as an item's attachment card opens it): for a signed-in
 * Google Drive, Dropbox and OneDrive account the picker lists the files of the storage (the stand-in servers), a tap on
 * one attaches it and the screen hands back its title and a share link that serves the file; a picture's row gets
 * its thumbnail from the storage (kept in the thumbnail cache).
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentPickJobsTest {
    /**
     * Uploaded as the text file and compared byte for byte with what the returned link serves.
     */
    private static final byte[] CONTENT = "agenda for the board meeting".getBytes(StandardCharsets.UTF_8);
    /**
     * Built once as a 4x4 PNG so the thumbnail check can expect a width of 4.
     */
    private static final byte[] PNG = png();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every server started in setUp, kept so tearDown can stop each one.
     */
    private final List<StubServer> servers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Drops any auth component held over from an earlier test before a user is signed in.
        com.welmerel.bizcal.testing.PhoneStartSetup.forgetAuthComponent();
        PhoneStartSetup.calendarProvider();
        // Each URL is shaped as its client's base: the Drive one ends in a slash, the Dropbox one
        // has no suffix, and the Graph one ends in /v1.0/.
        System.setProperty("bizcal.drive.url", start(new DriveServer(new StubFileStore())).baseUrl() + "/");
        System.setProperty("bizcal.dropbox.url", start(new DropboxServer(new StubFileStore())).baseUrl());
        System.setProperty("bizcal.onedrive.url", start(new GraphDriveServer(new StubFileStore())).baseUrl() + "/v1.0/");
    }

    @After
    public void tearDown() {
        // Servers are stopped and the properties cleared so a later test's clients never reach
        // this test's ports.
        for (StubServer s : servers) s.stop();
        System.clearProperty("bizcal.drive.url");
        System.clearProperty("bizcal.dropbox.url");
        System.clearProperty("bizcal.onedrive.url");
    }

    @Test
    public void aFileOfEachCloudStorageIsPickedAndItsShareLinkServesIt() throws Exception {
        // Each row holds a user type, the storage service signed in for, and the account email.
        Object[][] accounts = {
                {UserType.GOOGLE_OPEN_ID, UserService.GOOGLE_DRIVE, "anna@gmail.example"},
                {UserType.DROPBOX, UserService.DROPBOX_FULL, "anna@dropbox.example"},
                {UserType.MICROSOFT_OPEN_ID, UserService.MICROSOFT_ONE_DRIVE, "anna@outlook.example"}};
        for (Object[] account : accounts) {
            UserType type = (UserType) account[0];
            User user = signIn(type, (UserService) account[1], (String) account[2]);
            // a file already in the account's storage
            CloudStorageFileData file = new CloudStorageFileData("", "|noos-sep|agenda.txt", "agenda.txt");
            file.setMimeType("text/plain");
            // The upload uses "token", the same token signIn hands to the user manager.
            CloudStorage.Companion.service(type, "token").uploadFile(file, new ByteArrayInputStream(CONTENT), CONTENT.length, false);
            // The picture uploaded beside the text file is the one pick expects a thumbnail for.
            CloudStorageFileData photo = new CloudStorageFileData("", "|noos-sep|photo.png", "photo.png");
            photo.setMimeType("image/png");
            CloudStorage.Companion.service(type, "token").uploadFile(photo, new ByteArrayInputStream(PNG), PNG.length, false);

            Intent result = pick(user, "agenda.txt");

            // The user type is the assertion message, so a failure names the storage it happened
            // on.
            assertEquals(type.toString(), Collections.singletonList("agenda.txt"), result.getStringArrayListExtra(AttachmentActivity.FILE_TITLE));
            // The first share link is fetched and must return the uploaded bytes.
            assertArrayEquals(type.toString(), CONTENT, read(result.getStringArrayListExtra(AttachmentActivity.FILE_URL).get(0)));
        }
    }

    @Test
    public void anAccountWhoseSignInExpiredIsAskedToSignInAgainAndThePickerStaysOpen() throws Exception {
        User user = signIn(UserType.GOOGLE_OPEN_ID, UserService.GOOGLE_DRIVE, "anna@gmail.example");
        // Invalidating the token and clearing the held attachment tokens leaves the picker no
        // usable token, so listing has to meet the expired sign-in.
        AuthComponent.from(app).tokenManager().invalidateAuthToken(user.getId(), "token");
        AttachmentUserTokenHolder.getInstance().getAttachmentUserTokens().clear();

        Event event = new Event();
        event.setAccountName("local");
        event.setAccountType(android.provider.CalendarContract.ACCOUNT_TYPE_LOCAL);
        AttachmentActivity picker = Robolectric.buildActivity(AttachmentActivity.class,
                AttachmentActivity.getIntent(app, event, AttachmentActivity.FILE_PICKER_MODE_BROWSE, user)).setup().get();
        // Waits for either outcome, a closed picker or the re-auth dialog, so the assertions below
        // can tell which one happened.
        PhoneStartSetup.settle(() -> picker.isFinishing()
                || picker.getSupportFragmentManager().findFragmentByTag(ReAuthUserServiceDialogFragment.TAG) != null);

        assertFalse("picker closed", picker.isFinishing());
        ReAuthUserServiceDialogFragment dialog = (ReAuthUserServiceDialogFragment) picker.getSupportFragmentManager()
                .findFragmentByTag(ReAuthUserServiceDialogFragment.TAG);
        assertNotNull(dialog);
        android.view.ViewGroup services = dialog.getDialog().findViewById(com.welmerel.bizcal.R.id.fragment_account_reauth_item_holder);
        // The dialog fills its holder asynchronously; exactly one row stands for the one service
        // this user signed in for.
        assertTrue("the dialog names the service", PhoneStartSetup.settle(() -> services.getChildCount() == 1));
    }

    /** Opens the picker for the account, waits for its listing and taps the file; returns the screen's result. */
    private Intent pick(User user, String name) throws Exception {
        // The event only carries the title and calendar account the picker needs for its intent.
        Event event = new Event();
        event.setTitle("Board meeting");
        event.setAccountName("local"); // an item of the device's local calendar
        event.setAccountType(android.provider.CalendarContract.ACCOUNT_TYPE_LOCAL);
        ActivityController<AttachmentActivity> controller = Robolectric.buildActivity(AttachmentActivity.class,
                AttachmentActivity.getIntent(app, event, AttachmentActivity.FILE_PICKER_MODE_BROWSE, user)).setup();
        AttachmentActivity picker = controller.get();
        ListView list = picker.findViewById(com.welmerel.bizcal.R.id.activity_attachment_file_list_view);
        // The picture row is handled first so its thumbnail is checked before the tap closes the
        // screen.
        int photoRow = awaitRow(list, "photo.png");
        String photoPath = ((CloudStorageFileData) list.getAdapter().getItem(photoRow)).getPath();
        list.getAdapter().getView(photoRow, null, new FrameLayout(picker)); // the row is shown: its thumbnail is fetched
        // Polls for up to ten seconds, idling the main looper and sleeping 30 ms so background
        // fetches can finish and post back.
        long thumbUntil = System.currentTimeMillis() + 10_000;
        while (BitmapCachingUtil.getBitmapFromMemCache(photoPath) == null && System.currentTimeMillis() < thumbUntil) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        // Width 4 matches the 4x4 PNG, showing the cached bitmap was decoded from the uploaded
        // picture.
        assertEquals(user.getType() + " thumbnail", 4, BitmapCachingUtil.getBitmapFromMemCache(photoPath).getWidth());
        int position = awaitRow(list, name);
        // The row view is built on demand and clicked, which runs the adapter's click handling for
        // that file.
        list.getAdapter().getView(position, null, new FrameLayout(picker)).performClick();
        long until = System.currentTimeMillis() + 10_000;
        while (!picker.isFinishing() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        assertTrue("picker closed", picker.isFinishing());
        assertEquals(100, shadowOf(picker).getResultCode());
        // The result intent carries the title and URL lists the test asserts on.
        return shadowOf(picker).getResultIntent();
    }

    /**
     * Polls the picker's list for up to ten seconds, idling the main looper each round, and
     * returns the first row that is a CloudStorageFileData with that name. Other kinds of rows are
     * skipped; an AssertionError is thrown if none appears in time.
     */
    private static int awaitRow(ListView list, String name) throws InterruptedException {
        long until = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            if (list.getAdapter() != null) {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    Object row = list.getAdapter().getItem(i);
                    if (row instanceof CloudStorageFileData && name.equals(((CloudStorageFileData) row).getName())) return i;
                }
            }
            Thread.sleep(30);
        }
        throw new AssertionError("no row " + name + " in the picker");
    }

    /**
     * Hands the user manager a sign-in result intent with the email and token extras, as a
     * finished sign-in would deliver.
     */
    private User signIn(UserType type, UserService service, String email) throws Exception {
        Intent signInResult = new Intent().putExtra("noos.email", email).putExtra("noos.token", "token");
        Task<?> task = AuthComponent.from(app).userManager().addNewUserResult(type, Collections.singleton(service), signInResult);
        // Idling lets the task finish on the main looper before its state is read.
        shadowOf(Looper.getMainLooper()).idle();
        // A failed sign-in rethrows the task's own exception so the test shows the cause.
        if (!task.isSuccessful()) throw task.getException();
        // The task's result is the new user's id, used to look up the full User.
        return AuthComponent.from(app).userManager().userById((String) task.getResult());
    }

    /**
     * Records the started server for tearDown and returns it for its base URL.
     */
    private StubServer start(StubServer server) throws Exception {
        servers.add(server.start());
        return server;
    }

    /** A 4x4 picture. */
    private static byte[] png() {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            // A fresh TYPE_INT_RGB image is all zeros, a black 4x4 picture; written to memory, so
            // an IOException is not expected and becomes an AssertionError.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads the whole response of the link, closing the stream afterwards.
     */
    private static byte[] read(String link) throws Exception {
        try (InputStream in = new URL(link).openStream()) {
            return in.readAllBytes();
        }
    }
}
