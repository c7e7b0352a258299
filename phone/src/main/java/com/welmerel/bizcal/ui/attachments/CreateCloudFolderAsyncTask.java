/*
 * Checks a trimmed folder name, then on a pool thread builds a child folder entry under the given
 * parent, asks the storage whether it exists and creates it if not. The outcome becomes one of
 * three result codes, which onPostExecute maps to a listener call on the main thread. Callers
 * start the task through runTask. The listener is optional; when set, it hears onPreExecuteCalled
 * before the background work starts.
 */
package com.welmerel.bizcal.ui.attachments;

import android.os.AsyncTask;

import com.dorderex.noos.auth.User;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.cloudstorage.CloudStorage;
import com.welmerel.cloudstorage.CloudStorageFileData;

import java.util.regex.Pattern;

/**
 * Creates a folder inside the folder the picker shows. Names with characters the storages refuse
 * are not sent; a folder of the same name is reported as existing.
 */
public class CreateCloudFolderAsyncTask extends AsyncTask<Void, Void, Integer> {
    /**
     * A match on any of the characters \ / : * ? " < > |, on an empty or whitespace-only name, or
     * on a name made only of dots such as "." or ".." rejects the name, since find() succeeds on
     * any single match.
     */
    private static final Pattern INVALID_NAME = Pattern.compile("[\\\\/:*?\"<>|]|^\\s*$|^\\.+$");
    private static final int RESULT_VALID = 0;
    private static final int RESULT_INVALID = 1;
    private static final int RESULT_EXISTS = 2;

    private final User mUser;
    private final String mToken;
    private final CloudStorageFileData mParent;
    private final String mFolderName;
    private final OnAsyncTaskMethodsCalledListener mListener;

    public static CreateCloudFolderAsyncTask runTask(User user, String token, CloudStorageFileData parent, String folderName, OnAsyncTaskMethodsCalledListener listener) {
        CreateCloudFolderAsyncTask task = new CreateCloudFolderAsyncTask(user, token, parent, folderName, listener);
        // The shared thread pool lets this task run beside other tasks instead of waiting on the
        // serial default executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    private CreateCloudFolderAsyncTask(User user, String token, CloudStorageFileData parent, String folderName, OnAsyncTaskMethodsCalledListener listener) {
        mUser = user;
        mToken = token;
        mParent = parent;
        // Because the name is trimmed here, "  Docs " is both checked and created as "Docs", and a
        // name of only spaces becomes "" and then hits the blank rule of the pattern.
        mFolderName = folderName == null ? null : folderName.trim();
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.onPreExecuteCalled();
        }
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        // Invalid input returns before any storage service is built, so no network call is made
        // for it.
        if (mParent == null || mFolderName == null || INVALID_NAME.matcher(mFolderName).find()) {
            return RESULT_INVALID;
        }
        try {
            CloudStorage storage = CloudStorage.Companion.service(mUser == null ? null : mUser.getType(), mToken == null ? "" : mToken);
            CloudStorageFileData folder = mParent.getChildFileDataFolder(mFolderName);
            folder.setParentId(mParent.getId());
            folder.setFolder(true);
            // The existence check comes first, so an existing folder is reported without a create
            // request.
            if (storage.exists(folder)) {
                return RESULT_EXISTS;
            }
            storage.createFolder(folder);
            return RESULT_VALID;
        } catch (Exception e) {
            LogUtil.logException(e);
            String message = e.getMessage();
            // When a failure's message contains "already exists", "Conflict" or "conflict", it is
            // reported as an existing folder. Any other failure, or one with no message, is
            // reported as invalid.
            if (message != null && (message.contains("already exists") || message.contains("Conflict") || message.contains("conflict"))) {
                return RESULT_EXISTS;
            }
            return RESULT_INVALID;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener == null) {
            return;
        }
        // The comparison unboxes the result; doInBackground returns only the three codes, so the
        // last branch handles RESULT_INVALID.
        if (result == RESULT_VALID) {
            mListener.onPostExecuteCalledValid(mUser);
        } else if (result == RESULT_EXISTS) {
            mListener.onPostExecuteCalledFolderAlreadyExists();
        } else {
            mListener.onPostExecuteCalledInvalid();
        }
    }

    public interface OnAsyncTaskMethodsCalledListener {
        void onPreExecuteCalled();

        void onPostExecuteCalledInvalid();

        void onPostExecuteCalledFolderAlreadyExists();

        void onPostExecuteCalledValid(User user);
    }
}
