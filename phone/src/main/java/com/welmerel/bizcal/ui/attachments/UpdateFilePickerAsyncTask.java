/*
 * Loads one cloud-storage folder listing off the main thread and returns it inside a map of
 * listings keyed by folder path. runTask builds the task on a copy of the caller's map and starts
 * it. onPreExecute tells the listener a load is starting. doInBackground answers from the map or
 * lists the folder through CloudStorage, and onPostExecute hands the map and any error to the
 * listener.
 */
package com.welmerel.bizcal.ui.attachments;

import android.app.Activity;
import android.os.AsyncTask;

import com.dorderex.noos.auth.User;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.cloudstorage.CloudStorage;
import com.welmerel.cloudstorage.CloudStorageFileData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Lists the folder the picker shows. The listings are kept per folder path; a folder listed
 * before is shown from that cache unless a refresh is asked for. The result holds folders first,
 * then files, each by name, without hidden entries.
 */
public class UpdateFilePickerAsyncTask extends AsyncTask<Void, Void, HashMap<String, List<CloudStorageFileData>>> {
    /**
     * Held weakly so that a running task does not keep a closed screen alive, which is why
     * onPostExecute drops the result when get() returns null.
     */
    private final WeakReference<Activity> mActivity;
    private final User mUser;
    private final String mToken;
    private final HashMap<String, List<CloudStorageFileData>> mCfds;
    private final CloudStorageFileData mCurrentPath;
    private final boolean mShowRefresh;
    private final OnAsyncTaskMethodsCalledListener mListener;
    /**
     * Set only by doInBackground, and only on failure; onPostExecute reads it, and it stays null
     * on a cache hit or a successful listing.
     */
    private Exception mError;

    @SuppressWarnings("unchecked")
    public static UpdateFilePickerAsyncTask runTask(Activity activity, User user, String token, HashMap cfds, CloudStorageFileData currentPath,
                                                    boolean showRefresh, OnAsyncTaskMethodsCalledListener listener) {
        UpdateFilePickerAsyncTask task = new UpdateFilePickerAsyncTask(activity, user, token, cfds, currentPath, showRefresh, listener);
        // The thread pool lets listings run alongside other AsyncTasks instead of queuing behind
        // the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    @SuppressWarnings("unchecked")
    private UpdateFilePickerAsyncTask(Activity activity, User user, String token, HashMap cfds, CloudStorageFileData currentPath,
                                      boolean showRefresh, OnAsyncTaskMethodsCalledListener listener) {
        mActivity = new WeakReference<>(activity);
        mUser = user;
        mToken = token;
        // A shallow copy, so new listings go into the task's own map and reach the caller only
        // through onPostExecuteCalled.
        mCfds = cfds == null ? new HashMap<>() : new HashMap<String, List<CloudStorageFileData>>(cfds);
        mCurrentPath = currentPath;
        mShowRefresh = showRefresh;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.onPreExecuteCalled(mUser, mShowRefresh);
        }
    }

    @Override
    protected HashMap<String, List<CloudStorageFileData>> doInBackground(Void... voids) {
        if (mCurrentPath == null) {
            mError = new IllegalStateException("no folder to list");
            return null;
        }
        String key = mCurrentPath.getPath();
        // A refresh skips this branch and lists a cached folder again; otherwise the whole cached
        // map comes back with nothing fetched.
        if (!mShowRefresh && mCfds.containsKey(key)) {
            return mCfds;
        }
        try {
            CloudStorage storage = CloudStorage.Companion.service(mUser == null ? null : mUser.getType(), mToken == null ? "" : mToken);
            List<CloudStorageFileData> listed = storage.listFilesInFolder(mCurrentPath);
            List<CloudStorageFileData> valid = new ArrayList<>();
            if (listed != null) {
                for (CloudStorageFileData cfd : listed) {
                    // Checked per entry so that a cancelled task stops early; returning null is
                    // harmless because a cancelled AsyncTask calls onCancelled instead of
                    // onPostExecute.
                    if (isCancelled()) {
                        return null;
                    }
                    if (cfd != null && !cfd.getName().startsWith(".")) {
                        valid.add(cfd);
                    }
                }
            }
            // Folders come before files, then names compare case-insensitively, so Zip/, a.pdf,
            // Docs/, b.txt become Docs/, Zip/, a.pdf, b.txt; Locale.ROOT keeps the lowercasing the
            // same under every device locale.
            Collections.sort(valid, (a, b) -> {
                if (a.isFolder() != b.isFolder()) {
                    return a.isFolder() ? -1 : 1;
                }
                return a.getName().toLowerCase(Locale.ROOT).compareTo(b.getName().toLowerCase(Locale.ROOT));
            });
            mCfds.put(key, valid);
            return mCfds;
        } catch (Exception e) {
            // Any exception lands here, and onPostExecute then passes the map without a new entry
            // for this path, so an earlier listing of it stays.
            LogUtil.logException(e);
            mError = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(HashMap<String, List<CloudStorageFileData>> validCfds) {
        Activity activity = mActivity.get();
        if (mListener == null || activity == null || activity.isFinishing()) {
            return;
        }
        // the listing is complete: no refresh is pending any more
        mListener.onPostExecuteCalled(mError, false, mUser, validCfds == null ? mCfds : validCfds,
                mCurrentPath == null ? null : mCurrentPath.getPath());
    }

    public interface OnAsyncTaskMethodsCalledListener {
        void onPreExecuteCalled(User currentUser, boolean showRefresh);

        void onPostExecuteCalled(Exception error, boolean showRefresh, User currentUser, HashMap validCfds, String currentCfdPath);
    }
}
