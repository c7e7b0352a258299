package com.welmerel.bizcal.sync;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;

import com.dorderex.noos.android.SyncAdapter;
import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserService;
import com.dorderex.noos.auth.UserType;
import com.dorderex.noos.auth.android.AndroidUserManager;
import com.dorderex.noos.auth.android.AuthComponent;
import com.google.android.gms.tasks.Task;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * What the sync tests share: the providers, a user signed in the way the app's sign-in screens hand the library their
 * result (the sign-in service itself is not rebuilt: the test hands over the token, or the CalDAV login's result),
 * and one run of the app's sync adapter (com.dorderex.noos.android.SyncAdapter, which SyncService serves to the
 * framework) for an account and authority.
 */
final class SyncTestSupport {

    private SyncTestSupport() {}

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Each test has a new application (and a new account store): the process-wide AuthComponent of an earlier test
     * is dropped so that the next AuthComponent.from() builds one on this test's application.
     */
    static void freshAuth() throws ReflectiveOperationException {
        com.welmerel.bizcal.testing.PhoneStartSetup.forgetAuthComponent();
        grantCalendar();
    }

    /** The calendar permissions a user grants the app before adding a calendar account. */
    static void grantCalendar() {
        org.robolectric.Shadows.shadowOf(app()).grantPermissions(
                android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR);
    }

    /** The app's own tasks store (TasksProvider), as the manifest declares it. */
    static void registerTasksProvider() {
        org.robolectric.Robolectric.setupContentProvider(com.welmerel.bizcal.data.provider.TasksProvider.class,
                com.welmerel.bc2contract.TasksContract.AUTHORITY);
    }

    static AndroidUserManager users() {
        return AuthComponent.from(app()).userManager();
    }

    static Set<UserService> set(UserService... services) {
        Set<UserService> s = new LinkedHashSet<>();
        for (UserService u : services) s.add(u);
        return s;
    }

    /** Signs in an OAuth user (Google, Microsoft) with the token the sign-in service would return. */
    static User signIn(UserType type, String email, String token, UserService... services) throws Exception {
        Intent result = new Intent()
                .putExtra("noos.email", email)
                .putExtra("noos.token", token);
        Task<?> task = users().addNewUserResult(type, set(services), result);
        String id = done(task);
        ShadowLooper.idleMainLooper();
        return users().userById(id);
    }

    /** Adds a CalDAV user as the login wizard's result does (CalDavAuthResult.toIntent plus the credentials). */
    static User caldavLogin(String username, String password, String homeUrl, UserService... services) throws Exception {
        Intent result = new Intent()
                .putExtra("success", true)
                .putExtra("noos.username", username)
                .putExtra("noos.password", password)
                .putExtra("baseUrl", homeUrl)
                .putExtra("calendarUrl", homeUrl)
                .putExtra("provider", "custom");
        Task<?> task = users().addNewUserResult(UserType.CAL_DAV, set(services), result);
        String id = done(task);
        ShadowLooper.idleMainLooper();
        return users().userById(id);
    }

    /** The result of a sign-in step (those of the library complete at once). */
    static String done(Task<?> task) throws Exception {
        ShadowLooper.idleMainLooper();
        if (!task.isComplete()) throw new AssertionError("sign-in step did not complete");
        if (!task.isSuccessful()) throw task.getException();
        return (String) task.getResult();
    }

    static Account account(User user) {
        return users().accountForUser(user.getId());
    }

    /** One sync run of the app's sync adapter; returns the framework's SyncResult. */
    static SyncResult sync(User user, String authority, boolean full) {
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        if (full) extras.putBoolean(SyncAdapter.EXTRA_FULL_SYNC, true);
        SyncResult result = new SyncResult();
        ContentProviderClient client = app().getContentResolver().acquireContentProviderClient(authority);
        try {
            new SyncAdapter(app(), true).onPerformSync(account(user), extras, authority, client, result);
        } finally {
            client.close();
        }
        ShadowLooper.idleMainLooper();
        return result;
    }

    static SyncResult syncCalendar(User user) {
        return sync(user, CalendarContract.AUTHORITY, false);
    }

    /** Column values of the rows of [uri] (as an app reads them) matching [selection]. */
    static List<String> strings(Uri uri, String column, String selection, String... args) {
        List<String> values = new ArrayList<>();
        try (Cursor c = app().getContentResolver().query(uri, new String[]{column}, selection, args, null)) {
            if (c != null) c.moveToPosition(-1); // TasksProvider answers with its cursor on the first row
            while (c != null && c.moveToNext()) values.add(c.getString(0));
        }
        return values;
    }

    /** The local id of the account's calendar with this display name, or -1. */
    static long calendarId(Account account, String displayName) {
        try (Cursor c = app().getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, new String[]{"_id"},
                "account_name = ? AND account_type = ? AND calendar_displayName = ?",
                new String[]{account.name, account.type, displayName}, null)) {
            return c != null && c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    /** Inserts an event as the app does (not as the sync adapter); returns its local id. */
    static long insertEvent(long calendarId, String title, long start, long end) {
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        v.put(CalendarContract.Events.TITLE, title);
        v.put(CalendarContract.Events.DTSTART, start);
        v.put(CalendarContract.Events.DTEND, end);
        v.put(CalendarContract.Events.EVENT_TIMEZONE, "Europe/Berlin");
        v.put(CalendarContract.Events.ALL_DAY, 0);
        v.put(CalendarContract.Events.HAS_ATTENDEE_DATA, 1);
        Uri uri = app().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, v);
        return Long.parseLong(uri.getLastPathSegment());
    }

    /** Saves a new task in a task list as the app does (its Task model, TasksProvider). */
    static void insertTask(String taskListId, String title) {
        com.welmerel.bizcal.data.model.tasks.Task task = new com.welmerel.bizcal.data.model.tasks.Task();
        task.setCollectionId(taskListId);
        task.setTitle(title);
        task.saveBlocking(app(), -1, null, true);
    }

    static int deleteEvent(long eventId) {
        return app().getContentResolver().delete(
                CalendarContract.Events.CONTENT_URI.buildUpon().appendPath(String.valueOf(eventId)).build(), null, null);
    }

    static int updateEventTitle(long eventId, String title) {
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Events.TITLE, title);
        return app().getContentResolver().update(
                CalendarContract.Events.CONTENT_URI.buildUpon().appendPath(String.valueOf(eventId)).build(), v, null, null);
    }
}
