/*
 * Records, on a background thread, each user a calendar was shared with as a history entry of type
 * 4. The key is the text "name <email>", the entry's count is raised by one and its timestamp is
 * set to now. The key is built the same way as for the shared users of the other calendar type, so
 * both write to the same entries.
 */
package com.welmerel.bizcal.ui.dialogs.calendarshare;

import android.content.Context;
import android.os.AsyncTask;

import com.welmerel.bizcal.data.api.acl.AclUser;
import com.welmerel.bizcal.data.model.HistoryItem;
import com.welmerel.bizcal.data.ops.HistoryManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class SharedUsersToHistoryAsyncTask extends AsyncTask<Void, Void, Void> {
    private final List mAclUsers;
    /**
     * A weak reference, so the task does not keep the context alive while it runs.
     */
    private final WeakReference mContext;

    public SharedUsersToHistoryAsyncTask(Context context, List aclUsers) {
        mContext = new WeakReference<>(context);
        mAclUsers = aclUsers;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // A null or empty list writes nothing.
        if (mAclUsers != null && mAclUsers.size() > 0) {
            HistoryManager historyManager = new HistoryManager((Context) mContext.get());
            for (AclUser aclUser : (List<AclUser>) mAclUsers) {
                String emailTitle;
                emailTitle = aclUser.getName() + " <" + aclUser.getEmail() + ">";
                // An existing entry is looked up by type and key and reused; if there is none, a
                // new one is created, so each user always ends up with a single entry.
                HistoryItem historyItem = historyManager.getItem(4, emailTitle);
                historyItem = historyItem == null ? new HistoryItem(4, emailTitle) : historyItem;
                historyItem.setCount(historyItem.getCount() + 1);
                historyItem.setTimestamp(System.currentTimeMillis());
                historyManager.addOrEditItem(historyItem);
            }
        }
        return null;
    }
}
