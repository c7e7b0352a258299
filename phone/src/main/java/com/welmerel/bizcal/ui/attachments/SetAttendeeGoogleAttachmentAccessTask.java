/*
 * Grants an event's attendees access to its Google Drive attachments on a background thread.
 * doInBackground collects the Drive file data from the event's attachments and the attendees'
 * e-mail addresses. It passes both, with the access mode, to the storage service in one batch
 * request. Per-permission outcomes only reach the log through the batch callback; the listener
 * gets just an exception thrown while building or sending the request, or null.
 */
package com.welmerel.bizcal.ui.attachments;

import android.content.Context;
import android.os.AsyncTask;

import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.attachments.AttachmentUtil;
import com.welmerel.cloudstorage.googledrive.GoogleDriveStorageService;
import com.google.api.client.googleapis.batch.json.JsonBatchCallback;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.http.HttpHeaders;
import com.google.api.services.drive.model.Permission;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class SetAttendeeGoogleAttachmentAccessTask extends AsyncTask<Void, Void, Exception> {
    private GoogleDriveStorageService mStorage;
    private int mAccessMode;
    private Event mEvent;
    private OnAsyncTaskMethodCalledListener mListener;
    /**
     * Weak so the task does not keep the context alive while it reads attachments.
     */
    private WeakReference mContext;


    /**
     * Starts the task on the shared thread pool; the listener is called on the main thread when it
     * ends.
     */
    public static void runTask(Context context, GoogleDriveStorageService storage, int accessMode, Event event, OnAsyncTaskMethodCalledListener listener) {
        new SetAttendeeGoogleAttachmentAccessTask(context, storage, accessMode, event, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private SetAttendeeGoogleAttachmentAccessTask(Context context, GoogleDriveStorageService storage, int accessMode, Event event, OnAsyncTaskMethodCalledListener listener) {
        this.mStorage = storage;
        this.mEvent = event;
        this.mAccessMode = accessMode;
        this.mListener = listener;
        this.mContext = new WeakReference<>(context);
    }

    @Override
    protected Exception doInBackground(final Void... params) {
        Exception exception = null;
        try {
            // A negative access mode skips the request, and the listener receives null.
            if (mAccessMode >= 0) {
                List cfds = AttachmentUtil.getGoogleDriveCfdsFromAttachments(mEvent.getAttachments((Context)mContext.get()));
                List<String> attendeeMails = AttachmentUtil.getAttendeeMails(mEvent);

                // The callback runs for each permission result and only logs success or the Drive
                // error with the recipient list; neither outcome changes the returned value.
                mStorage.requestAccess(cfds, attendeeMails, mAccessMode, new JsonBatchCallback<Permission>() {
                    @Override
                    public void onSuccess(Permission permission, HttpHeaders responseHeaders) {
                        LogUtil.log("AttachmentAccessTask", "Attachment access granted! Attendee Mails: " + attendeeMails);
                    }

                    @Override
                    public void onFailure(GoogleJsonError googleJsonError, HttpHeaders responseHeaders) {
                        LogUtil.logE("AttachmentAccessTask", "Could not request Attachment Access! Attendee Mails: " + attendeeMails + " With error: " + googleJsonError);
                    }
                });
            }
        } catch (RuntimeException | IOException e) {
            exception = e;
        }

        return exception;
    }

    @Override
    protected void onPostExecute(final Exception e) {
        // e is null both on success and when nothing was requested.
        if (mListener != null) {
            mListener.onPostExecuteCalled(e);
        }
    }


    public interface OnAsyncTaskMethodCalledListener {
        void onPostExecuteCalled(Exception e);
    }
}
