package com.welmerel.bizcal.ui.dialogs.progressdialog;

import android.content.Context;
import android.os.AsyncTask;

import com.welmerel.bizcal.ui.content.SimpleContact;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Loads the contacts of a contact group without a dialog and hands the list to the listener (as
 * its first result). The boolean parameter of execute is not read.
 */
public class ContactGroupLoaderAsyncTask extends AsyncTask<Boolean, Integer, List<SimpleContact>> {

    private final WeakReference<Context> mContext;
    private final int mGroupId;
    private final BackgroundTaskFinishedListener mListener;

    public ContactGroupLoaderAsyncTask(Context context, int groupId, BackgroundTaskFinishedListener listener) {
        mContext = new WeakReference<>(context.getApplicationContext());
        mGroupId = groupId;
        mListener = listener;
    }

    @Override
    protected List<SimpleContact> doInBackground(Boolean... ignored) {
        Context context = mContext.get();
        return context == null ? null
                : ContactGroupLoaderProgressDialogFragment.getContactsFromGroupCursorData(context, mGroupId, null);
    }

    @Override
    protected void onPostExecute(List<SimpleContact> contacts) {
        if (mListener != null && contacts != null) {
            mListener.onTaskFinished(contacts);
        }
    }
}
