/*
 * Base for background import and export jobs. The constructor reads the direction and the email
 * flag from a Bundle. doInBackground calls the subclass's exportData or importData off the main
 * thread and pads the run to at least three seconds, and onPostExecute turns the outcome into a
 * ProgressListener result code. Subclasses report intermediate results through progressChanged,
 * mark an empty export with noItemsToExport before the background work returns, and can share the
 * written file with startMail. Results reach the screen only if a listener is set before they are
 * sent.
 */
package com.welmerel.bizcal.ui.settings.importexport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.util.LogUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public abstract class BaseAsyncTask extends AsyncTask<Void, Void, Void> {
	/**
	 * In milliseconds; jobs that finish sooner sleep for the remainder.
	 */
	private static final long MIN_WAIT_TIME = 3000;

	protected static final String KEY_EXPORT= "importData";
	protected static final String KEY_SEND_EMAIL = "email";

	/**
	 * Weak references do not keep the activity alive while the task runs, so get() may return null
	 * later.
	 */
	protected WeakReference<Activity> mActivity;
	public WeakReference<Context> mContext;
	private final boolean mExport;
	private final boolean mSendEmail;
	protected ProgressListener mProgressListener;
	private boolean mNoItemsToExport;

	public BaseAsyncTask(final Activity activity, final Bundle args) {
		mActivity = new WeakReference<Activity>(activity);
		// Missing keys read as false, so a Bundle without KEY_EXPORT runs an import.
		mExport = args.getBoolean(KEY_EXPORT);
		mSendEmail = args.getBoolean(KEY_SEND_EMAIL);
		// The activity is dereferenced here, so it must be non-null when the task is built; the
		// application context outlives it.
		mContext = new WeakReference<Context>(mActivity.get().getApplicationContext());
	}

	@Override
	protected Void doInBackground(final Void... params) {
		final long startTime = System.currentTimeMillis();

		if(mExport) {
			exportData();
		} else {
			importData();
		}

		final long endTime = System.currentTimeMillis();
		// Example: a 1200 ms export gives waitTime 3000 - 1200 = 1800 and sleeps 1800 ms, while a
		// 3500 ms run gives -500 and skips the sleep.
		long waitTime = MIN_WAIT_TIME - (endTime - startTime);

		if(waitTime > 0) {
			try {
				Thread.sleep(waitTime);
			} catch (InterruptedException e) {
				LogUtil.logException(e);
			}
		}

		return null;
	}

	/**
	 * Runs on the main thread after doInBackground and sends exactly one final result code.
	 */
	@Override
	protected void onPostExecute(Void aVoid) {
		int resultCode;
		if(mExport) {
			// The empty-export flag takes priority, so exportFinished is not called when the
			// subclass found nothing to write.
			if(mNoItemsToExport) {
				resultCode = ProgressListener.EXPORT_NO_ITEMS;
			} else {
				// The email flag from the Bundle is handed to the subclass, which returns the
				// matching success or error code.
				resultCode = exportFinished(sendMail());
			}
		} else {
			resultCode = importFinished();
		}

		if(mProgressListener != null) {
			mProgressListener.onProgressChanged(resultCode);
		}
	}

	protected abstract void importData();
	protected abstract void exportData();
	protected abstract int importFinished();
	protected abstract int exportFinished(final boolean mail);

	protected boolean sendMail() {
		return mSendEmail;
	}

	protected void noItemsToExport() {
		mNoItemsToExport = true;
	}

	protected void startMail(final File file) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		// Lets the app that receives the intent read the content URI without file permissions.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		// FileProvider throws IllegalArgumentException if the file lies outside the paths
		// configured for this authority.
		final Uri attachement = FileProvider.getUriForFile(mContext.get(), "com.welmerel.bizcal.fileprovider2", file);
		intent.putExtra(Intent.EXTRA_STREAM, attachement);
		intent.setType("plain/text");
		// After a rotation or close the activity may be gone; the chooser then starts from the
		// application context kept in mContext.
		final Activity activity = mActivity.get();
		final Context context = activity != null ? activity : mContext.get();
		final Intent chooser = Intent.createChooser(intent, context.getString(R.string.send_email));
		if(activity == null) {
			// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	protected void progressChanged(final int result) {
		if(mProgressListener != null) {
			mProgressListener.onProgressChanged(result);
		}
	}

	public void setProgressListener(final ProgressListener progressListener) {
		mProgressListener = progressListener;
	}

	/**
	 * The result codes are distinct negative values. They arrive through onProgressChanged both
	 * from onPostExecute and from progressChanged.
	 */
	public interface ProgressListener {
		int IMPORT_ERROR_INVALID_FILE = -1;
		int IMPORT_ERROR_INVALID_FILE_PLURAL = -2;
		int IMPORT_ERROR_INVALID_ITEMS = -3;
		int IMPORT_ERROR_PARTLY_IMPORTED = -4;
		int IMPORT_SUCCESS = -5;
		int EXPORT_ERROR = -6;
		int EXPORT_STORAGE_ERROR = -7;
		int EXPORT_SUCCESS_MAIL = -8;
		int EXPORT_SUCCESS_FILE = -9;
		int EXPORT_NO_ITEMS = -10;

		void onProgressChanged(int result);
		void setMax(int steps);
	}
}
