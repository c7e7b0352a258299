/*
 * Creates share links for picked cloud files on a background thread and hands the same map back to
 * the listener when done. runTask builds and starts the task, and onPreExecute notifies the
 * listener. doInBackground fills in missing links entry by entry, then onPostExecute reports
 * either the updated map or the first exception.
 */
package com.welmerel.bizcal.ui.attachments;

import android.os.AsyncTask;

import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.cloudstorage.CloudStorage;
import com.welmerel.cloudstorage.CloudStorageFileData;
import com.dorderex.noos.auth.User;

import java.util.HashMap;
import java.util.Set;

public class FinishAttachAsyncTask extends AsyncTask<Void, Void, Exception> {
    private HashMap mCfds;
    private String mToken;
    private User mUser;
    private OnAsyncTaskMethodsCalledListener mListener;

    /**
     * Starts the task on the shared thread pool; if starting throws, the task is cancelled and the
     * error callback is called at once on the calling thread.
     */
    static FinishAttachAsyncTask runTask(HashMap<String, CloudStorageFileData> cfds, User user, String token,
                                        OnAsyncTaskMethodsCalledListener listener) {
        FinishAttachAsyncTask task = new FinishAttachAsyncTask(cfds, user, token, listener);
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            LogUtil.logException(e);
            task.cancel(true);
            if (task.mListener != null) {
                task.mListener.onPostExecuteErrorCalled(e);
            }
        }
        return task;
    }

    private FinishAttachAsyncTask(HashMap<String, CloudStorageFileData> cfds, User user, String token, OnAsyncTaskMethodsCalledListener listener) {
        mCfds = cfds;
        mUser = user;
        mToken = token;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.onPreExecuteCalled();
        }
    }

    @Override
    protected Exception doInBackground(final Void... voids) {
        for (String key : (Set<String>) mCfds.keySet()) {
            CloudStorageFileData data = (CloudStorageFileData) mCfds.get(key);
            if (mUser != null & data != null) {
                // The local account needs no link, so its entries are marked with the fixed text
                // Local.
                if (mUser.getId().equals("local_account")) {
                    data.setShareLink("Local");
                } else {
                    // A storage client is built from the user's type and token for each entry.
                    CloudStorage storage = CloudStorage.Companion.service(mUser.getType(), mToken);

                    // Entries that already have a share link are left alone, so running again on
                    // the same map only fills the gaps.
                    if (data.getShareLink() == null) {
                        try {
                            if (storage != null) {
                                data.setShareLink(storage.createShareLink(data));
                            } else {
                                // A missing client becomes an exception so it reaches the error
                                // callback like a failed link request.
                                throw new NullPointerException();
                            }
                        } catch (Exception e) {
                            // The first failure ends the loop; links already set on earlier
                            // entries stay in the map.
                            return e;
                        }
                    }
                }
            }
        }
        return null;
    }


    @Override
    protected void onPostExecute(Exception e) {
        if (mListener != null) {
            if (e == null) {
                // mCfds is the map passed to runTask, updated in place.
                mListener.onPostExecuteCalled(mCfds);
            } else {
                mListener.onPostExecuteErrorCalled(e);
            }
        }
    }


    public interface OnAsyncTaskMethodsCalledListener {
        void onPreExecuteCalled();
        void onPostExecuteCalled(HashMap<String, CloudStorageFileData> cfds);

        void onPostExecuteErrorCalled(Exception e);
    }
}
