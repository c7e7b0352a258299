/*
 * Mirrors Google Calendar event attachments into the event attachments table as WorkManager work.
 * scheduleWork enqueues one unique, network-bound request; doWork chooses a full or incremental
 * pass for each account, lists the account's Google calendars from the calendar provider and pages
 * through each calendar's events. storeAttachments deletes an event's Google Drive rows before
 * inserting the current ones, so reading an event twice leaves no duplicates. Two preference files
 * keep per-account state between runs: the last start time and whether a full pass completed.
 */
package com.welmerel.bizcal.data.attachments;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.api.GoogleCalendarApi;
import com.welmerel.bizcal.data.model.attachments.Attachment;
import com.welmerel.bizcal.data.ops.ItemContentLoaderHelper;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.LogUtil;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventAttachment;
import com.google.api.services.calendar.model.Events;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Copies the attachments of Google events into the app's event_attachments table (the calendar
 * provider does not carry them), for every Google account that granted Calendar API access. A full
 * sync reads all events of the account's calendars, otherwise only those changed since the last
 * run of the account.
 */
public class GoogleAttachmentWorker extends Worker {

    /**
     * Read in doWork with false as the default, so a request without it makes an incremental pass
     * for accounts that already finished a full one.
     */
    private static final String KEY_FULL_SYNC = "full_sync";
    private static final String KEY_CALLER = "caller";
    /**
     * All requests share this unique name: KEEP drops a new request while one is pending or
     * running, and REPLACE cancels the queued one in favour of the new one.
     */
    private static final String WORK_NAME = "google_attachment_sync";
    /**
     * Per-account epoch milliseconds at which the last successful pass started; a missing or zero
     * value forces a full pass.
     */
    private static final String PREFS_LAST_SYNC = "GoogleAttachmentWorker";
    /** Accounts that had a full sync (read by AttachmentUserUtil). */
    private static final String PREFS_FULL_SYNC_DONE = "SynchronizeGoogleDriveAttachments";

    public GoogleAttachmentWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * @param force    replaces a sync that is queued already
     * @param fullSync reads all events, not only the changed ones
     * @param caller   who asked (logged)
     */
    public static void scheduleWork(Context context, boolean force, boolean fullSync, String caller) {
        if (context == null) {
            return;
        }
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(GoogleAttachmentWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInputData(new Data.Builder().putBoolean(KEY_FULL_SYNC, fullSync).putString(KEY_CALLER, caller).build())
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME,
                force ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.KEEP, request);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        boolean fullSync = getInputData().getBoolean(KEY_FULL_SYNC, false);
        LogUtil.log("BC2_GoogleAttachmentWorker", "sync attachments, full=" + fullSync + ", caller=" + getInputData().getString(KEY_CALLER));

        Set<String> accounts = SettingsHelper.Attachments.getAttachmentsAccountsGrantedCalendarApiAccess(context);
        if (accounts == null || accounts.isEmpty()) {
            return Result.success();
        }
        SharedPreferences lastSync = context.getSharedPreferences(PREFS_LAST_SYNC, Context.MODE_PRIVATE);
        SharedPreferences fullSyncDone = context.getSharedPreferences(PREFS_FULL_SYNC_DONE, Context.MODE_PRIVATE);
        GoogleCalendarApi api = new GoogleCalendarApi(context, null);
        // Set by any account's failure; the other accounts are still processed, and the whole work
        // is retried at the end.
        boolean failed = false;

        for (String account : accounts) {
            // Taken before the first request, so events changed during this pass are newer than
            // the stored mark and get fetched next time.
            long start = System.currentTimeMillis();
            // Example: with fullSync false, a finished full pass and a stored time of
            // 1700000000000, updatedMin is 1700000000000; a new account has neither the flag nor a
            // time, so it gets updatedMin 0, which syncCalendar treats as no filter.
            boolean full = fullSync || !fullSyncDone.getBoolean(account, false) || lastSync.getLong(account, 0) == 0;
            try {
                Calendar service = api.getServiceAndToken(context, account);
                for (String calendarSyncId : loadGoogleCalendarSyncIds(context, account)) {
                    syncCalendar(context, service, account, calendarSyncId, full ? 0 : lastSync.getLong(account, 0));
                }
                // Both marks are written only after every calendar of the account succeeded; an
                // exception skips them, so the next run reads the same range again and a failed
                // first pass stays a full one.
                lastSync.edit().putLong(account, start).apply();
                if (full) {
                    fullSyncDone.edit().putBoolean(account, true).apply();
                }
            } catch (Exception e) {
                LogUtil.logException(e);
                failed = true;
            }
        }
        return failed ? Result.retry() : Result.success();
    }

    /**
     * Returns the _SYNC_ID of each Google calendar of the account, which is used as the Calendar
     * API calendar id; rows without one are skipped, and a SecurityException yields an empty list.
     */
    private static List<String> loadGoogleCalendarSyncIds(Context context, String account) {
        List<String> ids = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._SYNC_ID},
                CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?",
                new String[]{account, "com.google"}, null)) {
            if (c != null) {
                c.moveToPosition(-1);
                while (c.moveToNext()) {
                    if (c.getString(0) != null) {
                        ids.add(c.getString(0));
                    }
                }
            }
        } catch (SecurityException e) {
            LogUtil.logException(e);
        }
        return ids;
    }

    /**
     * Fetches pages of up to 250 events until a response has no next page token; an IOException
     * ends the account's pass in doWork.
     */
    private static void syncCalendar(Context context, Calendar service, String account, String calendarSyncId, long updatedMin) throws java.io.IOException {
        String pageToken = null;
        do {
            Calendar.Events.List request = service.events().list(calendarSyncId).setMaxResults(250).setPageToken(pageToken);
            if (updatedMin > 0) {
                request.setUpdatedMin(new DateTime(updatedMin));
            }
            Events events = request.execute();
            if (events.getItems() != null) {
                for (Event event : events.getItems()) {
                    storeAttachments(context, account, event);
                }
            }
            pageToken = events.getNextPageToken();
        } while (pageToken != null);
    }

    /** Replaces the stored attachments of the event with those at Google. */
    private static void storeAttachments(Context context, String account, Event event) {
        String eventSyncId = event.getId();
        if (eventSyncId == null) {
            return;
        }
        Uri uri = TasksContract.EventAttachments.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_sync_adapter", "none").build();
        // Runs before the status and list checks, so a cancelled event, or one whose attachments
        // were removed at Google, keeps no Drive rows; attachments of other providers for the same
        // event are untouched.
        context.getContentResolver().delete(uri, "eventSyncId = ? AND provider = ?", new String[]{eventSyncId, Attachment.STORAGE_TITLE_GOOGLE_DRIVE});

        List<EventAttachment> attachments = event.getAttachments();
        if (attachments == null || attachments.isEmpty() || "cancelled".equals(event.getStatus())) {
            return;
        }
        String itemId = ItemContentLoaderHelper.getItemIdFromEventSyncId(context, eventSyncId);
        for (EventAttachment gAttachment : attachments) {
            // Each row gets a fresh random id, so reinserted attachments never reuse the ids of
            // rows deleted above.
            Attachment attachment = new Attachment(UUID.randomUUID().toString(), itemId, eventSyncId, gAttachment.getFileUrl(), null,
                    gAttachment.getTitle(), gAttachment.getMimeType(), Attachment.STORAGE_TITLE_GOOGLE_DRIVE, gAttachment.getIconLink(),
                    account, 0);
            ContentValues values = attachment.toValues(true);
            values.put("sync_deleted_flag", 0); // a sync adapter's insert sets the flags itself
            context.getContentResolver().insert(uri, values);
        }
    }
}
