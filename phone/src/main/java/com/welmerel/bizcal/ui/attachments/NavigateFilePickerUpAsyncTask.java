/*
 * Passes the resulting id to the listener together with any error; a null id means there is no
 * parent to move up to. For storages other than Google Drive, the answer comes from the file data
 * alone, with no network call. For either Google user type, a Drive service is built from the user
 * type and token and asked for the parent. Both a service failure and a cast failure end in the
 * not-found error.
 */
package com.welmerel.bizcal.ui.attachments;

import android.os.AsyncTask;

import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserType;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.cloudstorage.CloudStorage;
import com.welmerel.cloudstorage.CloudStorageFileData;
import com.welmerel.cloudstorage.googledrive.GoogleDriveStorageService;

/**
 * Finds the id of the folder above the one the picker shows ("" for the root). Google Drive
 * folders are asked for their parent when the file data does not know it; an inaccessible parent
 * comes back with the error "File or folder not found." and the parent id found so far.
 */
public class NavigateFilePickerUpAsyncTask extends AsyncTask<Void, Void, String> {
    private final User mUser;
    private final String mToken;
    private final CloudStorageFileData mCurrent;
    private final OnAsyncTaskMethodsCalledListener mListener;
    private Exception mError;

    public static NavigateFilePickerUpAsyncTask runTask(User user, String token, CloudStorageFileData current, OnAsyncTaskMethodsCalledListener listener) {
        NavigateFilePickerUpAsyncTask task = new NavigateFilePickerUpAsyncTask(user, token, current, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    private NavigateFilePickerUpAsyncTask(User user, String token, CloudStorageFileData current, OnAsyncTaskMethodsCalledListener listener) {
        mUser = user;
        mToken = token;
        mCurrent = current;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.onPreExecuteCalled();
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        // A missing current folder or parent path counts as already being at the top, so the
        // result is null and no error is set.
        if (mCurrent == null || mCurrent.getParentPath() == null) {
            return null;
        }
        UserType type = mUser == null ? null : mUser.getType();
        // The cast below needs the factory to return a GoogleDriveStorageService for these two
        // types; any other class throws ClassCastException, which the catch turns into the
        // not-found error.
        boolean google = type == UserType.GOOGLE_PLAY_SERVICES || type == UserType.GOOGLE_OPEN_ID;
        if (!google) {
            String parentId = mCurrent.getParentId();
            // When the parent path equals this marker string, the result is "" even if the file
            // data stores a parent id.
            if ("|noos-sep|".equals(mCurrent.getParentPath())) {
                return "";
            }
            return parentId != null ? parentId : "";
        }
        try {
            CloudStorage storage = CloudStorage.Companion.service(type, mToken == null ? "" : mToken);
            String parentId = ((GoogleDriveStorageService) storage).getParentId(mCurrent);
            // A null parent from Drive is mapped to "" so the listener moves to the root.
            return parentId == null ? "" : parentId;
        } catch (Exception e) {
            LogUtil.logException(e);
            // A RuntimeException that already has exactly this message is passed on unchanged; any
            // other failure is wrapped with that message and kept as the cause. The listener
            // therefore sees one message for all Drive errors, and the returned id falls back to
            // the stored parent id or "".
            mError = e instanceof RuntimeException && "File or folder not found.".equals(e.getMessage())
                    ? e : new RuntimeException("File or folder not found.", e);
            String known = mCurrent.getParentId();
            return known != null ? known : "";
        }
    }

    @Override
    protected void onPostExecute(String parentPathId) {
        if (mListener != null) {
            // After a Drive failure, both the error and a parent id are non-null, so the listener
            // has to check the error before trusting the id.
            mListener.onPostExecuteCalled(mError, parentPathId);
        }
    }

    public interface OnAsyncTaskMethodsCalledListener {
        void onPreExecuteCalled();

        void onPostExecuteCalled(Exception error, String parentPathId);
    }
}
