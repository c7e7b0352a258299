/*
 * Uploads a list of local paths or content URIs in two stages and returns the uploaded file data.
 * createBundle packs the user as Gson JSON, the token and the paths; onCreate unpacks them,
 * falling back to a generated local user and an empty list. onViewCreated starts
 * PrepareUploadAsyncTask once, and its callback startUpload launches UploadTask. UploadTask
 * reports the index of each file to showProgress, then onPostExecute passes the list or the error
 * to onUploaded, which ends the host activity. UploadTask keeps only a weak reference to the
 * fragment and an application context, so the task does not keep the fragment alive.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorderex.noos.auth.User;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.ui.attachments.PrepareUploadAsyncTask;
import com.welmerel.bizcal.util.FileUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.attachments.AttachmentUserUtil;
import com.welmerel.bizcal.util.attachments.AttachmentUtil;
import com.welmerel.bizcal.util.attachments.BitmapCachingUtil;
import com.welmerel.cloudstorage.CloudStorage;
import com.welmerel.cloudstorage.CloudStorageFileData;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Uploads local files (photos, recordings, picked files) to the storage of a user, into the
 * user's upload folder, one after the other with a progress bar. Each uploaded file gets the link
 * that opens it. OK: RESULT_OK with the uploaded files in {@link #EXTRA_CFDS}; a failed upload
 * finishes with RESULT_CANCELED and {@link #EXTRA_ERROR}.
 */
public class UploadDialogFragment extends BaseDialogFragment {
    public static final String EXTRA_CFDS = "extra.upload.cfds";
    public static final String EXTRA_ERROR = "extra.upload.error";
    /**
     * Argument keys used by createBundle and read back in onCreate.
     */
    private static final String KEY_USER = "key.upload.user";
    private static final String KEY_TOKEN = "key.upload.token";
    private static final String KEY_PATHS = "key.upload.paths";

    private User mUser;
    private String mToken;
    private ArrayList<String> mPaths;
    private TextView mPreparing;
    private TextView mFileTitle;
    private ImageView mThumbnail;
    private ProgressBar mProgressBar;
    private TextView mProgressText;
    private TextView mProgressMax;
    private UploadTask mUploadTask;
    /**
     * Keeps the upload from starting a second time if the view is created again for the same
     * fragment instance.
     */
    private boolean mStarted;

    public static Bundle createBundle(User user, String token, ArrayList<String> paths) {
        Bundle bundle = new Bundle();
        // The user goes into the Bundle as a Gson JSON string and is parsed back with the same
        // Gson in onCreate.
        bundle.putString(KEY_USER, Util.getGson().toJson(user));
        bundle.putString(KEY_TOKEN, token);
        bundle.putStringArrayList(KEY_PATHS, paths);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String userJson = args.getString(KEY_USER);
        // A missing or unparseable user is replaced by a generated local user.
        mUser = userJson == null ? null : Util.getGson().fromJson(userJson, User.class);
        if (mUser == null) {
            mUser = AttachmentUserUtil.generateLocalUser();
        }
        // A missing token becomes "".
        mToken = args.getString(KEY_TOKEN, "");
        // A missing path list becomes an empty list, so later code never sees null.
        mPaths = args.getStringArrayList(KEY_PATHS);
        if (mPaths == null) {
            mPaths = new ArrayList<>();
        }
        setNegativeButton(R.string.cancel, v -> callFinish());
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_upload, container, false);
        ((TextView) view.findViewById(R.id.attachment_dialog_upload_title)).setText(
                getString(R.string.attachment_upload_to, AttachmentUserUtil.getStorageTitleFromUser(mActivity, mUser)));
        mPreparing = view.findViewById(R.id.attachment_dialog_upload_preparing);
        mFileTitle = view.findViewById(R.id.attachment_dialog_upload_file_title);
        mThumbnail = view.findViewById(R.id.attachment_dialog_file_thumbnail);
        mProgressBar = view.findViewById(R.id.attachment_dialog_upload_progress_bar);
        mProgressText = view.findViewById(R.id.attachment_dialog_upload_progress_text_progress);
        mProgressMax = view.findViewById(R.id.attachment_dialog_upload_progress_text_max);
        // The maximum is at least 1, so an empty list still gives a valid bar; the count label
        // then reads 0.
        mProgressBar.setMax(Math.max(1, mPaths.size()));
        mProgressMax.setText(String.valueOf(mPaths.size()));
        // Shows the first file's name and thumbnail before any upload starts.
        showProgress(0);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mStarted) {
            return;
        }
        mStarted = true;
        // Thumbnail size for the preparation task, which calls startUpload when it is done.
        int size = getResources().getDimensionPixelSize(R.dimen.attachment_card_thumbnail_size);
        new PrepareUploadAsyncTask(mActivity, mPaths, size, this::startUpload).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void startUpload() {
        // The preparation may end after the dialog has gone; the upload then does not start.
        if (!isAdded()) {
            return;
        }
        mPreparing.setVisibility(View.GONE);
        // UploadTask receives the application context so it does not hold the activity while it
        // runs in the background.
        mUploadTask = new UploadTask(this, mActivity.getApplicationContext(), mUser, mToken, mPaths);
        mUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showProgress(int index) {
        if (mProgressBar == null) {
            return;
        }
        mProgressBar.setProgress(index);
        // The shown count is 1-based and capped at the total: index 0 of 3 shows 1, and the final
        // call with 3 shows min(4, 3) = 3; with no files it shows 1.
        mProgressText.setText(String.valueOf(Math.min(index + 1, Math.max(1, mPaths.size()))));
        // The final call from the task passes the file count, which updates only the bar and the
        // counter.
        if (index < mPaths.size()) {
            String path = mPaths.get(index);
            mFileTitle.setText(titleOf(mActivity, path));
            // A thumbnail is shown only if a bitmap for this path is already in the memory cache.
            Bitmap bitmap = BitmapCachingUtil.getBitmapFromMemCache(path);
            if (bitmap != null) {
                mThumbnail.setImageBitmap(bitmap);
                mThumbnail.setVisibility(View.VISIBLE);
            } else {
                mThumbnail.setVisibility(View.GONE);
            }
        }
    }

    /** The file name of a path or content uri. */
    static String titleOf(Context context, String path) {
        if (path == null) {
            return "";
        }
        // For a content URI, the name comes from FileUtil; if that is empty, the last segment of
        // the URI path is used instead.
        if (path.startsWith("content:")) {
            String name = FileUtil.getFileNameFromUri(context, Uri.parse(path));
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        // For "/sdcard/DCIM/a.jpg" this gives "a.jpg"; if the parsed URI has no path, the raw
        // string is used as a file path.
        return new File(Uri.parse(path).getPath() != null ? Uri.parse(path).getPath() : path).getName();
    }

    private void onUploaded(ArrayList<CloudStorageFileData> cfds, Exception error) {
        if (!isAdded()) {
            return;
        }
        Intent result = new Intent();
        // A null list without an error is treated as a failure and logged as an
        // IllegalStateException.
        if (error != null || cfds == null) {
            LogUtil.logException(error != null ? error : new IllegalStateException("no upload result"));
            Toast.makeText(mActivity, R.string.error, Toast.LENGTH_LONG).show();
            // A null exception message is stored as the text "null" by String.valueOf; with no
            // exception the extra is "".
            result.putExtra(EXTRA_ERROR, error != null ? String.valueOf(error.getMessage()) : "");
            mActivity.finish(Activity.RESULT_CANCELED, result);
        } else {
            result.putParcelableArrayListExtra(EXTRA_CFDS, cfds);
            mActivity.finish(Activity.RESULT_OK, result);
        }
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.attachment_upload_title);
    }

    @Override
    public void callFinish() {
        // AsyncTask does not call onPostExecute after a cancel, so onUploaded never runs for a
        // cancelled upload.
        if (mUploadTask != null) {
            mUploadTask.cancel(true);
        }
        mActivity.finish(Activity.RESULT_CANCELED, null);
    }

    /** Uploads the files one after the other and asks for their links. */
    private static class UploadTask extends AsyncTask<Void, Integer, ArrayList<CloudStorageFileData>> {
        private final WeakReference<UploadDialogFragment> mFragment;
        private final Context mContext;
        private final User mUser;
        private final String mToken;
        private final ArrayList<String> mPaths;
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background work ends.
         */
        private Exception mError;

        UploadTask(UploadDialogFragment fragment, Context context, User user, String token, ArrayList<String> paths) {
            mFragment = new WeakReference<>(fragment);
            mContext = context;
            mUser = user;
            mToken = token;
            mPaths = paths;
        }

        @Override
        protected ArrayList<CloudStorageFileData> doInBackground(Void... voids) {
            // A local user gets a null storage type for the service lookup.
            boolean local = AttachmentUserUtil.isLocalUser(mUser);
            ArrayList<CloudStorageFileData> uploaded = new ArrayList<>();
            try {
                CloudStorage storage = CloudStorage.Companion.service(local ? null : mUser.getType(), mToken == null ? "" : mToken);
                for (int i = 0; i < mPaths.size(); i++) {
                    // Cancellation is checked before each file, so it takes effect between files.
                    if (isCancelled()) {
                        return null;
                    }
                    // The index is published before the upload, so the screen names the file being
                    // sent.
                    publishProgress(i);
                    String path = mPaths.get(i);
                    String title = titleOf(mContext, path);
                    // Content URIs are opened as they are, with size -1. For plain paths, the size
                    // comes from File.length, and if AttachmentUtil finds no URI, a file URI is
                    // used.
                    boolean contentUri = path.startsWith("content:");
                    Uri uri = contentUri ? Uri.parse(path) : AttachmentUtil.getUriFromPath(mContext, path);
                    long size = -1;
                    if (!contentUri) {
                        File file = new File(path);
                        size = file.length();
                        if (uri == null) {
                            uri = Uri.fromFile(file);
                        }
                    }
                    // The target's upload path is built from the user and the file name; its MIME
                    // type comes from the file name's extension.
                    CloudStorageFileData target = new CloudStorageFileData("", AttachmentUtil.buildUploadPath(mContext, mUser, title), title);
                    target.setMimeType(AttachmentUtil.getMimeType(title));
                    CloudStorageFileData result;
                    // try-with-resources closes the stream even if the upload throws; a null
                    // stream from the resolver is turned into FileNotFoundException.
                    try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
                        if (in == null) {
                            throw new java.io.FileNotFoundException(path);
                        }
                        result = storage.uploadFile(target, in, size, false);
                    }
                    // Local uploads get the fixed link "Local"; otherwise a share link is created
                    // only when the upload did not return one.
                    if (local) {
                        result.setShareLink("Local");
                    } else if (result.getShareLink() == null) {
                        result.setShareLink(storage.createShareLink(result));
                    }
                    uploaded.add(result);
                }
                // Publishing the file count fills the progress bar once every file is done.
                publishProgress(mPaths.size());
                return uploaded;
            } catch (Exception e) {
                mError = e;
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            UploadDialogFragment fragment = mFragment.get();
            // The fragment may already have been garbage-collected; progress is then dropped.
            if (fragment != null && values.length > 0) {
                fragment.showProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<CloudStorageFileData> cfds) {
            UploadDialogFragment fragment = mFragment.get();
            // With no fragment left, the result is dropped and the host activity is not finished.
            if (fragment != null) {
                fragment.onUploaded(cfds, mError);
            }
        }
    }
}
