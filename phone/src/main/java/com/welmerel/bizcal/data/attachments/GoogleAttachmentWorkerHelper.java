/*
 * Pushes attachment changes for a synced event to the Google Calendar API on background threads.
 * Adding runs in two chained tasks: AddAttachmentTask gets an authorised Calendar service and
 * fetches the remote event, and its onPostExecute starts PatchEventTask. PatchEventTask merges the
 * new attachments into the remote list and patches the event under an If-Match etag, reloading and
 * retrying when the etag is stale. Removing runs in one RemoveEventTask that fetches the event,
 * filters out entries by URL and patches with the same retry scheme. Auth failures mark the
 * account in shared prefs as lacking calendar API access, and needsPatch tells whether an item
 * belongs to a Google-synced calendar.
 */
package com.welmerel.bizcal.data.attachments;

import android.content.Context;
import android.os.AsyncTask;

import com.welmerel.bizcal.data.api.GoogleCalendarApi;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.attachments.Attachment;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.attachments.AttachmentUserUtil;
import com.welmerel.bizcal.util.attachments.AttachmentUtil;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpHeaders;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.model.EventAttachment;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class GoogleAttachmentWorkerHelper {

    /**
     * Both retry loops increment their counter after each pass and continue while it is at most
     * this value. Counting 1, 2, … 6, that allows up to six passes before giving up.
     */
    private static final int MAX_EVENT_PATCH_ATTEMPTS = 5;

    /**
     * Returns at once and does the network work on the thread pool executor, so this task can run
     * alongside other AsyncTasks instead of queuing on the default serial executor.
     */
    public static void addAttachments(Context context, String calendarSyncId, String eventSyncId, String account, ArrayList<Attachment> fileList) {
        LogUtil.log("BC2_GoogleServiceHelper", "Add Attachments : " + fileList);

        new AddAttachmentTask(context, calendarSyncId, eventSyncId, account, fileList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The event must be non-null: its title is read here, and its sync id is read in the task
     * constructor on the calling thread.
     */
    public static void removeAttachment(Context context, String calendarSyncId, Event event, String account, String url) {
        LogUtil.log("BC2_GoogleServiceHelper", "Remove Attachment for url: " + url + " | on Event: " + event.getTitle());

        new RemoveEventTask(context, calendarSyncId, event, account, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * First stage of adding attachments. Its result is the current remote event, or null when the
     * ids are missing, auth fails or the fetch fails. A null result stops the chain.
     */
    private static class AddAttachmentTask extends AsyncTask<Void, Void, com.google.api.services.calendar.model.Event> {
        /**
         * Held weakly so the queued task does not keep the context alive. get() may return null
         * once the context is gone, and that value is passed on as it is.
         */
        private final WeakReference<Context> mContextReference;
        private final String mAccountName;
        private final String mCalendarSyncId;
        private final String mEventSyncId;
        private final ArrayList<Attachment> mAttachments;
        /**
         * Set in doInBackground and read in onPostExecute, so the service authorised here is
         * reused by PatchEventTask without a second token request.
         */
        private Calendar mService;

        private AddAttachmentTask(Context context, String calendarSyncId, String eventSyncId, String account, ArrayList<Attachment> attachments) {
            super();
            mContextReference = new WeakReference<>(context);
            mCalendarSyncId = calendarSyncId;
            mEventSyncId = eventSyncId;
            mAccountName = account;
            mAttachments = attachments;
        }

        @Override
        protected com.google.api.services.calendar.model.Event doInBackground(Void... params) {
            // Without both ids there is nothing to fetch, so the task returns null and no patch
            // stage starts.
            if (mEventSyncId != null && mCalendarSyncId != null) {
                GoogleCalendarApi api = new GoogleCalendarApi(mContextReference.get(), null);
                try {
                    mService = api.getServiceAndToken(mContextReference.get(), mAccountName);
                } catch (IOException | GoogleAuthException e) {
                    LogUtil.logException(e);
                    mService = null;

                    // An auth failure records that this account has not granted calendar access.
                    // The service stays null, which skips the fetch.
                    AttachmentUserUtil.updateAccountsGrantedCalendarApiAccessSharedPrefs(mContextReference.get(), mAccountName, false);
                }

                if (mService != null) {
                    try {
                        // The fetched event supplies the existing attachment list and the etag
                        // that the patch stage uses as its If-Match baseline.
                        return mService.events().get(mCalendarSyncId, mEventSyncId).execute();
                    } catch (IOException | IllegalArgumentException e) {
                        LogUtil.logException(e);

                        // Only the recoverable auth error flags the account. Other I/O or argument
                        // errors are only logged.
                        if (e instanceof UserRecoverableAuthIOException) {
                            AttachmentUserUtil.updateAccountsGrantedCalendarApiAccessSharedPrefs(mContextReference.get(), mAccountName, false);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(com.google.api.services.calendar.model.Event gEvent) {
            // Runs on the main thread. The patch stage starts only after a successful fetch and
            // with a non-null attachment list, because the PatchEventTask constructor iterates
            // that list.
            if (gEvent != null && mAttachments != null) {
                new PatchEventTask(mService, gEvent, mAccountName, mCalendarSyncId, mEventSyncId, mAttachments, mContextReference).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    private static class PatchEventTask extends AsyncTask<Void, Void, Boolean> {
        private final Calendar mService;
        private final String mCalendarId;
        private final String mEventSyncId;
        private final WeakReference<Context> mContextReference;
        private final String mAccountName;
        private final ArrayList<String> mFileUrls;
        private final ArrayList<String> mFileTitles;
        /**
         * Replaced by the patch response or by a reloaded event. Its etag is sent as If-Match on
         * each pass, and onPostExecute reads its summary.
         */
        private com.google.api.services.calendar.model.Event mSyncEvent;

        private PatchEventTask(Calendar service, com.google.api.services.calendar.model.Event syncEvent, String accountName, String calendarId, String eventSyncId, ArrayList<Attachment> attachments, WeakReference<Context> contextReference) {
            super();
            mService = service;
            mSyncEvent = syncEvent;
            mCalendarId = calendarId;
            mEventSyncId = eventSyncId;
            mAccountName = accountName;

            // URLs and titles are copied into two lists at matching indexes, which
            // buildEventAttachments pairs up by position.
            mFileUrls = new ArrayList<>();
            mFileTitles = new ArrayList<>();
            for (Attachment file : attachments) {
                mFileUrls.add(file.getUrl());
                mFileTitles.add(file.getTitle());
            }

            mContextReference = contextReference;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            int counter = 0;
            boolean success = false;
            Calendar.Events.Patch patchRequest = null;

            // With no attachments nothing is sent, and the task reports false.
            if (mSyncEvent != null && mFileTitles.size() > 0) {
                List<EventAttachment> gEventAttachments = mSyncEvent.getAttachments();

                if (gEventAttachments == null) {
                    gEventAttachments = new ArrayList<>();
                }

                // The new entries are appended after the entries already on the remote event, so
                // the patch keeps the existing attachments.
                buildEventAttachments(mFileTitles, mFileUrls, gEventAttachments);

                // The patch body sets only the attachments field. Under the Calendar API's patch
                // semantics, the event's other fields are left as they are.
                com.google.api.services.calendar.model.Event patchEvent = new com.google.api.services.calendar.model.Event().setAttachments(gEventAttachments);
                do {
                    // Reset on each pass so that, if building the request fails, this pass skips
                    // execution instead of resending the previous request.
                    patchRequest = null;
                    try {
                        // The Calendar API changes attachments only when supportsAttachments is
                        // true.
                        patchRequest = mService.events().patch(mCalendarId, mEventSyncId, patchEvent)
                                .setSupportsAttachments(true);
                    } catch (IOException e) {
                        LogUtil.logException(e);
                    }

                    if (patchRequest != null) {
                        // only patch if the event was not changed remotely in the meantime
                        patchRequest.setRequestHeaders(new HttpHeaders().setIfMatch(mSyncEvent.getEtag()));
                        try {
                            // On success the response becomes the new local copy, and the do-while
                            // condition ends the loop.
                            mSyncEvent = patchRequest.execute();
                            success = true;
                        } catch (Exception e) {
                            if (e instanceof GoogleJsonResponseException) {
                                // A 412 means the If-Match etag no longer matches the server copy.
                                if (((GoogleJsonResponseException) e).getStatusCode() == 412) {
                                    // etag is outdated, reload the event before the next attempt
                                    try {
                                        com.google.api.services.calendar.model.Event tempEvent = mService.events().get(mCalendarId, mSyncEvent.getId()).execute();
                                        // The refreshed event is kept for its new etag. The patch
                                        // body is rebuilt by merging the new attachments into the
                                        // refreshed remote list.
                                        gEventAttachments = tempEvent.getAttachments() != null ? tempEvent.getAttachments() : new ArrayList<EventAttachment>();
                                        // The same titles and URLs are merged again into the
                                        // freshly fetched list, so attachments added remotely in
                                        // the meantime are kept.
                                        buildEventAttachments(mFileTitles, mFileUrls, gEventAttachments);
                                        patchEvent.setAttachments(gEventAttachments);
                                        mSyncEvent = tempEvent;
                                    } catch (IOException e2) {
                                        // If the reload fails, mSyncEvent keeps its old etag. The
                                        // next pass is then likely to hit 412 again and use up
                                        // another attempt.
                                        LogUtil.logException(e2);
                                    }
                                } else if (((GoogleJsonResponseException) e).getStatusCode() == 410) {
                                    // A 410 response means the event is gone, so the loop
                                    // stops.
                                    LogUtil.logException(e);
                                    // The loop ends early with success still false.
                                    break;
                                }
                            }
                            // Every failure except 410, including 412, reaches here and is logged.
                            // The loop then continues.
                            LogUtil.logException(e);
                        }
                    }
                    // Counted whether or not a request could be built, so build failures also use
                    // up attempts.
                    counter++;
                } while (success == false && counter <= MAX_EVENT_PATCH_ATTEMPTS);
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Runs on the main thread after doInBackground and reads the event from the last
            // successful patch.
            if (success) {
                LogUtil.log("BC2_GoogleAttachmentWorker", "EventAttachments: Event " + mSyncEvent.getSummary() + " updated!");
            } else {
                // The same message is logged whatever stopped the loop, including a 410 break or
                // an empty attachment list.
                LogUtil.log("BC2_GoogleAttachmentWorker", "EventAttachments: Failed to update event after " + MAX_EVENT_PATCH_ATTEMPTS + " attempts!");
            }
            super.onPostExecute(success);
        }
    }

    /**
     * Removes every attachment whose file URL equals the given URL, doing the fetch, filtering and
     * patching in one background pass. It has no result.
     */
    private static class RemoveEventTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<Context> mContextReference;
        private final String mAccountName;
        private final String mEventSyncId;
        private final String mCalendarSyncId;
        private final String mUrl;

        private RemoveEventTask(Context context, String calendarSyncId, Event event, String account, String url) {
            super();
            mContextReference = new WeakReference<>(context);
            mCalendarSyncId = calendarSyncId;
            mAccountName = account;
            // The sync id is captured now, so later changes to the Event object do not affect this
            // task.
            mEventSyncId = event.getSyncId();
            mUrl = url;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Calendar.Events.Patch patchRequest;
            int patchTryCounter = 0;
            boolean patchSuccessfull = false;

            // Without both ids nothing is fetched or patched.
            if (mEventSyncId != null && mCalendarSyncId != null) {
                GoogleCalendarApi api = new GoogleCalendarApi(mContextReference.get(), null);
                Calendar service = null;
                try {
                    service = api.getServiceAndToken(mContextReference.get(), mAccountName);
                } catch (IOException | GoogleAuthException e) {
                    LogUtil.logException(e);
                    service = null;

                    AttachmentUserUtil.updateAccountsGrantedCalendarApiAccessSharedPrefs(mContextReference.get(), mAccountName, false);
                }

                if (service != null) {
                    try {
                        // The initial fetch and any reload during a 412 retry throw to the outer
                        // catch, which ends the whole task.
                        com.google.api.services.calendar.model.Event syncEvent = service.events().get(mCalendarSyncId, mEventSyncId).execute();
                        List<EventAttachment> oldGEventAttachments = syncEvent.getAttachments();
                        List<EventAttachment> gEventAttachments = new ArrayList<>();

                        if (oldGEventAttachments != null) {
                            for (EventAttachment attachment : oldGEventAttachments) {
                                // Keeps only entries with a different URL. For example, remote
                                // entries with URLs a, b, a and mUrl a leave just b.
                                if (!attachment.getFileUrl().equals(mUrl)) {
                                    gEventAttachments.add(attachment);
                                }
                            }
                        } else {
                            // With no attachments on the remote event there is nothing to remove,
                            // so no patch is sent.
                            return null;
                        }

                        do {
                            patchRequest = null;

                            try {
                                // The body is rebuilt on each pass from gEventAttachments, so a
                                // refiltered list after a 412 is what the next pass sends.
                                patchRequest = service.events().patch(mCalendarSyncId, mEventSyncId, new com.google.api.services.calendar.model.Event().setAttachments(gEventAttachments))
                                        .setSupportsAttachments(true);
                            } catch (IOException e) {
                                LogUtil.logException(e);
                            }

                            if (patchRequest != null) {
                                // only patch if the event was not changed remotely in the meantime
                                patchRequest.setRequestHeaders(new HttpHeaders().setIfMatch(syncEvent.getEtag()));
                                try {
                                    // The returned event carries the new etag. Success ends the
                                    // loop through the while condition.
                                    syncEvent = patchRequest.execute();
                                    patchSuccessfull = true;
                                } catch (IOException e) {
                                    if (e instanceof GoogleJsonResponseException) {
                                        if (((GoogleJsonResponseException) e).getStatusCode() == 412) {
                                            // etag is outdated, reload the event before the next attempt
                                            syncEvent = service.events().get(mCalendarSyncId, syncEvent.getId()).execute();
                                            // Each pass builds its patch body from
                                            // gEventAttachments, so it is refiltered from the
                                            // reloaded event, which also supplies the fresh etag
                                            // for the next If-Match.
                                            gEventAttachments.clear();
                                            // A reloaded event without attachments leaves the body
                                            // empty. A patch with an empty list is still sent on
                                            // the next pass.
                                            if (syncEvent.getAttachments() != null) {
                                                for (EventAttachment attachment : syncEvent.getAttachments()) {
                                                    if (!attachment.getFileUrl().equals(mUrl)) {
                                                        gEventAttachments.add(attachment);
                                                    }
                                                }
                                            }
                                        } else if (((GoogleJsonResponseException) e).getStatusCode() == 410) {
                                            // A 410 response means the event is gone, so the loop
                                            // stops.
                                            LogUtil.logException(e);
                                            // Exits the retry loop. The task then returns null
                                            // like every other path.
                                            break;
                                        }
                                    }
                                    LogUtil.logException(e);
                                }
                            }

                            // Every pass counts, including ones where building the request failed.
                            patchTryCounter++;

                        } while (!patchSuccessfull && patchTryCounter <= MAX_EVENT_PATCH_ATTEMPTS);
                    } catch (IOException e) {
                        // Reached when the first fetch or a 412 reload fails. The remaining
                        // retries are abandoned.
                        LogUtil.logException(e);

                        if (e instanceof UserRecoverableAuthIOException) {
                            AttachmentUserUtil.updateAccountsGrantedCalendarApiAccessSharedPrefs(mContextReference.get(), mAccountName, false);
                        }
                    }
                }
            }

            // The result is unused. Success or failure is only visible in the log.
            return null;
        }
    }

    /**
     * Pairs titles and paths by index and appends one API attachment per usable pair to
     * gAttachments in place. When the list sizes differ, nothing is appended. Pairs whose path is
     * null or the literal "Local" are skipped. The MIME type is derived from the title. For
     * example, titles a.pdf and b.png with paths u1 and "Local" add a single entry, a.pdf at u1.
     */
    private static void buildEventAttachments(ArrayList<String> dbFileNames, ArrayList<String> dbFilePaths, List<EventAttachment> gAttachments) {
        if (dbFileNames.size() == dbFilePaths.size()) {
            for (int i = 0; i < dbFileNames.size(); i++) {
                if (dbFilePaths.get(i) != null && !dbFilePaths.get(i).equals("Local")) {
                    EventAttachment gEventAttachment = new EventAttachment();
                    gEventAttachment.setTitle(dbFileNames.get(i));
                    gEventAttachment.setFileUrl(dbFilePaths.get(i));
                    gEventAttachment.setMimeType(AttachmentUtil.getMimeType(dbFileNames.get(i)));
                    gAttachments.add(gEventAttachment);
                }
            }
        }
    }

    /**
     * Decides whether an item should have its attachments pushed to Google. Both branches require
     * an Event with a non-null sync id. With a collection, it must be a non-local CalendarModel
     * and the account type must equal "com.google" exactly. Without one, the item's collection id
     * must not be "local_account", and the account type is compared ignoring case, so "COM.GOOGLE"
     * passes only in that branch.
     */
    public static boolean needsPatch(BaseItem item, BaseCollection collection) {
        if (collection != null) {
            return item instanceof Event
                    && collection instanceof CalendarModel && !collection.isLocalCalendarAccount()
                    && ((Event) item).getSyncId() != null
                    && item.getAccountType().equals("com.google");
        } else {
            return item instanceof Event
                    && !item.getCollectionId().equals("local_account")
                    && item.getAccountType().equalsIgnoreCase("com.google")
                    && ((Event) item).getSyncId() != null;
        }
    }
}
