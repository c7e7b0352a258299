/*
 * Runs the lookup on the thread pool and passes the link, or an error, to the listener on the main
 * thread. If starting the task throws a RuntimeException, runTask reports it through
 * onPostExecuteCalled with a null link, so the listener hears of that failure as well.
 */
package com.welmerel.bizcal.ui.attachments;

import android.os.AsyncTask;

import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.cloudstorage.CloudStorage;
import com.welmerel.cloudstorage.CloudStorageFileData;

/**
 * Gets the link that opens a cloud file: the one the file data carries, else a new share link
 * from the storage (Dropbox files get theirs only on demand).
 */
public class GetAttachmentShareLinkTask extends AsyncTask<Void, Void, String> {
    private final CloudStorage mStorage;
    private final CloudStorageFileData mCfd;
    private final OnAsyncTaskMethodsCalledListener mListener;
    /**
     * This is written in doInBackground and read in onPostExecute; AsyncTask makes the worker
     * thread's writes visible to onPostExecute.
     */
    private Exception mException;

    public static GetAttachmentShareLinkTask runTask(CloudStorage storage, CloudStorageFileData cfd, OnAsyncTaskMethodsCalledListener listener) {
        GetAttachmentShareLinkTask task = new GetAttachmentShareLinkTask(storage, cfd, listener);
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RuntimeException e) {
            LogUtil.logException(e);
            if (listener != null) {
                listener.onPostExecuteCalled(null, e);
            }
        }
        return task;
    }

    private GetAttachmentShareLinkTask(CloudStorage storage, CloudStorageFileData cfd, OnAsyncTaskMethodsCalledListener listener) {
        mStorage = storage;
        mCfd = cfd;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.onPreExecuteCalled(mStorage);
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        // A link the file data already carries is returned without contacting the storage.
        if (mCfd.getShareLink() != null) {
            return mCfd.getShareLink();
        }
        try {
            return mStorage.createShareLink(mCfd);
        } catch (Exception e) {
            mException = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String shareLink) {
        if (mListener != null) {
            // Exactly one of the two arguments is non-null. A storage that returns null without
            // throwing is reported as IllegalStateException("no share link"), and a returned link
            // always comes with a null exception, because mException is set only on the path that
            // returns null.
            mListener.onPostExecuteCalled(shareLink, shareLink == null && mException == null ? new IllegalStateException("no share link") : mException);
        }
    }

    public interface OnAsyncTaskMethodsCalledListener {
        void onPreExecuteCalled(CloudStorage storage);

        void onPostExecuteCalled(String shareLink, Exception e);
    }
}
