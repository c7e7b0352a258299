/*
 * Checks the cloud storage services against local HTTP stub servers for Drive, Dropbox and the
 * Graph drive API, each server keeping its files in its own StubFileStore. Before each test the
 * servers start and their base URLs are put into system properties, which must be in place before
 * CloudStorage.Companion.service builds a service; after each test the servers stop and the
 * properties are cleared. Helpers build file descriptors under a Business Calendar folder path,
 * upload bytes, and read a share link back through URL. A null user type selects the device's own
 * storage.
 */
package com.welmerel.bizcal.attachments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dorderex.noos.auth.UserType;
import com.google.api.client.googleapis.batch.json.JsonBatchCallback;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.http.HttpHeaders;
import com.google.api.services.drive.model.Permission;
import com.welmerel.cloudstorage.CloudStorage;
import com.welmerel.cloudstorage.CloudStorageFileData;
import com.welmerel.cloudstorage.googledrive.GoogleDriveStorageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import servers.DriveServer;
import servers.DropboxServer;
import servers.GraphDriveServer;
import servers.StubFileStore;
import servers.StubServer;

/**
 * A file attached through the Google Drive, Dropbox, OneDrive or local storage service
 * (CloudStorage.service, as the upload dialog calls it) is listed in its folder and its share link
 * serves it back; attendees get access to a Drive attachment; then the rules under it: a name already taken, a refused token.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudStorageJobsTest {
    /**
     * Separator between path segments in the descriptors built below; each path starts with it, so
     * the folder path is SEP followed by the folder name.
     */
    private static final String SEP = "|noos-sep|";
    /**
     * Bytes uploaded and expected back, byte for byte, through share links.
     */
    private static final byte[] CONTENT = "agenda for the board meeting".getBytes(StandardCharsets.UTF_8);

    /**
     * Every started server, stopped after each test.
     */
    private final List<StubServer> servers = new ArrayList<>();
    /**
     * Stores in creation order; index 0 is Drive's, because startServers creates Drive's first.
     */
    private final List<StubFileStore> stores = new ArrayList<>();

    @Before
    public void startServers() throws Exception {
        StubServer drive = start(new DriveServer(store()));
        StubServer dropbox = start(new DropboxServer(store()));
        StubServer graph = start(new GraphDriveServer(store()));
        // Drive's URL gets a trailing slash and OneDrive's the /v1.0/ prefix, while Dropbox's base
        // URL is set as it is.
        System.setProperty("bizcal.drive.url", drive.baseUrl() + "/");
        System.setProperty("bizcal.dropbox.url", dropbox.baseUrl());
        System.setProperty("bizcal.onedrive.url", graph.baseUrl() + "/v1.0/");
    }

    @After
    public void stopServers() {
        for (StubServer s : servers) {
            s.stop();
        }
        // Cleared so later tests in the same JVM do not reach servers that have stopped.
        System.clearProperty("bizcal.drive.url");
        System.clearProperty("bizcal.dropbox.url");
        System.clearProperty("bizcal.onedrive.url");
    }

    @Test
    public void anUploadedFileIsListedAndItsShareLinkServesIt() throws Exception {
        // null: no cloud account, the device's own storage (its share link is a file URI)
        for (UserType type : new UserType[]{UserType.GOOGLE_OPEN_ID, UserType.DROPBOX, UserType.MICROSOFT_OPEN_ID, null}) {
            // The same token for every type; the empty token used in the refused-token test is the
            // one that fails.
            CloudStorage storage = CloudStorage.Companion.service(type, "token");
            CloudStorageFileData uploaded = upload(storage, "agenda.txt", CONTENT);

            List<CloudStorageFileData> listed = storage.listFilesInFolder(folder());
            assertTrue(type + " lists the upload", names(listed).contains("agenda.txt"));
            // java.net.URL opens both the stubs' http links and the local storage's file URI.
            assertArrayEquals(type + " share link", CONTENT, read(storage.createShareLink(uploaded)));
        }
    }

    @Test
    public void attendeesAreGivenAccessToADriveAttachment() throws Exception {
        GoogleDriveStorageService drive = (GoogleDriveStorageService) CloudStorage.Companion.service(UserType.GOOGLE_OPEN_ID, "token");
        CloudStorageFileData uploaded = upload(drive, "agenda.txt", CONTENT);
        List<String> granted = new ArrayList<>();

        // Both addresses must come back through onSuccess with role commenter, in the order
        // requested; any failure is recorded as a string so the list comparison shows it.
        drive.requestAccess(Collections.singletonList(uploaded), Arrays.asList("anna@example.com", "ben@example.com"), 1,
                new JsonBatchCallback<Permission>() {
                    @Override
                    public void onSuccess(Permission permission, HttpHeaders headers) {
                        granted.add(permission.getRole() + ":" + permission.getEmailAddress());
                    }

                    @Override
                    public void onFailure(GoogleJsonError error, HttpHeaders headers) {
                        granted.add("failed: " + error.getMessage());
                    }
                });

        List<String> expected = Arrays.asList("commenter:anna@example.com", "commenter:ben@example.com");
        assertEquals(expected, granted);
        // The Drive store itself must record the same permissions, not only the callback.
        assertEquals(expected, stores.get(0).byId(uploaded.getId()).permissions);
    }

    @Test
    public void aNameAlreadyTakenKeepsBothFilesWithoutOverwrite() throws Exception {
        // Only these three services are checked for renaming on a name clash.
        for (UserType type : new UserType[]{UserType.DROPBOX, UserType.MICROSOFT_OPEN_ID, null}) {
            CloudStorage storage = CloudStorage.Companion.service(type, "token");
            CloudStorageFileData first = upload(storage, "minutes.txt", CONTENT);
            CloudStorageFileData second = upload(storage, "minutes.txt", "second".getBytes(StandardCharsets.UTF_8));

            // The second upload of a name already taken gets another name, while the first file
            // keeps its original content.
            assertNotEquals(type + " renames the second", first.getName(), second.getName());
            assertArrayEquals(type + " first kept", CONTENT, read(storage.createShareLink(first)));
        }
    }

    @Test
    public void aFolderNameAlreadyTakenIsRefused() {
        CloudStorage storage = CloudStorage.Companion.service(UserType.GOOGLE_OPEN_ID, "token");
        storage.createFolder(folder());

        // A second create for the same Drive folder path must throw instead of making a duplicate
        // folder.
        assertThrows(GoogleDriveStorageService.FolderAlreadyExistsException.class, () -> storage.createFolder(folder()));
    }

    @Test
    public void filesOfADriveFolderGivenByPathHaveThatFolderAsParent() throws Exception {
        CloudStorage storage = CloudStorage.Companion.service(UserType.GOOGLE_OPEN_ID, "token");
        CloudStorageFileData created = storage.createFolder(folder());
        upload(storage, "agenda.txt", CONTENT);

        List<CloudStorageFileData> listed = storage.listFilesInFolder(folder());
        // The folder is looked up by its path, and the uploaded file's parent id must equal the id
        // returned when the folder was created.
        assertEquals(created.getId(), listed.get(0).getParentId());
    }

    @Test
    public void aRefusedTokenFailsTheUploadInsteadOfStoringIt() {
        for (UserType type : new UserType[]{UserType.GOOGLE_OPEN_ID, UserType.DROPBOX, UserType.MICROSOFT_OPEN_ID}) {
            // The empty token is refused by each stub server, so every upload must throw.
            CloudStorage storage = CloudStorage.Companion.service(type, "");
            assertThrows(type.toString(), Exception.class, () -> upload(storage, "agenda.txt", CONTENT));
        }
        // Checked over every store, so no server kept even part of a refused upload.
        for (StubFileStore store : stores) {
            assertEquals("nothing stored", 0, store.children(store.root()).size());
        }
    }

    /**
     * Keeps each store so tests can inspect server-side state afterwards.
     */
    private StubFileStore store() {
        StubFileStore store = new StubFileStore();
        stores.add(store);
        return store;
    }

    private StubServer start(StubServer server) throws Exception {
        // start returns the running server, which is recorded so stopServers can stop it.
        servers.add(server.start());
        return server;
    }

    private static CloudStorageFileData folder() {
        // First argument empty; the folder is addressed by its SEP-joined path and its name.
        return new CloudStorageFileData("", SEP + "Business Calendar", "Business Calendar");
    }

    private static CloudStorageFileData upload(CloudStorage storage, String name, byte[] bytes) throws Exception {
        // The file's path is the folder path with SEP and the file name appended.
        CloudStorageFileData target = new CloudStorageFileData("", SEP + "Business Calendar" + SEP + name, name);
        target.setMimeType("text/plain");
        // The length is passed up front as bytes.length.
        return storage.uploadFile(target, new ByteArrayInputStream(bytes), bytes.length, false);
    }

    private static List<String> names(List<CloudStorageFileData> files) {
        List<String> names = new ArrayList<>();
        for (CloudStorageFileData f : files) {
            names.add(f.getName());
        }
        return names;
    }

    private static byte[] read(String link) throws Exception {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream in = new URL(link).openStream()) {
            return in.readAllBytes();
        }
    }
}
