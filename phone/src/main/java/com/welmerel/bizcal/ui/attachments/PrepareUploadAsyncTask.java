/*
 * Preloads thumbnails for a list of file paths into the shared in-memory bitmap cache on a
 * background thread, then tells the listener it is done. Paths already cached are skipped, and so
 * are extensions DrawableThumbnailUtil cannot render. The rest load through Glide, centre-cropped
 * to a square of the given size, and are cached under their path.
 */
package com.welmerel.bizcal.ui.attachments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.welmerel.bizcal.util.FileUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.attachments.AttachmentUtil;
import com.welmerel.bizcal.util.attachments.BitmapCachingUtil;
import com.welmerel.bizcal.util.attachments.DrawableThumbnailUtil;
import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class PrepareUploadAsyncTask extends AsyncTask<Void, Void, Void> {
    /**
     * Held weakly so a pending task does not keep the Activity alive; if it has been collected the
     * loop stops early.
     */
    private final WeakReference<Context> mContext;
    private final ArrayList<String> mPaths;
    private final int mBitmapSize;
    private final PrepareUploadAsyncTaskListener mPrepareUploadAsyncTaskListener;

    public PrepareUploadAsyncTask(Context context, ArrayList<String> paths, int size, PrepareUploadAsyncTaskListener listener) {
        mContext = new WeakReference<>(context);
        mPaths = paths;
        mBitmapSize = size;
        mPrepareUploadAsyncTaskListener = listener;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        for (int i=0; i<mPaths.size(); i++) {
            if (BitmapCachingUtil.getBitmapFromMemCache(mPaths.get(i)) == null) {
                Bitmap bitmap = null;
                if (DrawableThumbnailUtil.canHandleThumbnail(FileUtil.getExtension(mPaths.get(i)))) {
                    final Context context = mContext.get();
                    if (context == null) {
                        // Returning here still leads to onPostExecute, so the listener is called
                        // even though later paths were not processed.
                        return null;
                    }
                    try {
                        // get() blocks this background thread until Glide finishes, so the paths
                        // load one after another.
                        bitmap = Glide.with(context)
                                .asBitmap()
                                .load(AttachmentUtil.getUriFromPath(context,mPaths.get(i)))
                                .centerCrop()
                                .submit(mBitmapSize, mBitmapSize).get();
                    } catch (ExecutionException | InterruptedException | IllegalArgumentException e) {
                        // A failed load is logged and that path stays uncached; the remaining
                        // paths still run.
                        LogUtil.logException(e);
                    }
                }
                if (bitmap != null) {
                    BitmapCachingUtil.addBitmapToMemoryCache(mPaths.get(i), bitmap);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Void aVoid) {
        // Runs on the main thread once doInBackground returns, whether or not every path got
        // cached.
        if (mPrepareUploadAsyncTaskListener != null) {
            mPrepareUploadAsyncTaskListener.onPostExecuteCalled();
        }
    }


    public interface PrepareUploadAsyncTaskListener {
        void onPostExecuteCalled();
    }
}
