/*
 * Records, on a background thread, each user a calendar was shared with as a history entry of type
 * 4. Each entry is keyed by the text "name <address>", its use count is raised by one and its
 * timestamp is set to now, so later lookups can rank the users by how often and how recently they
 * were used.
 */
package com.welmerel.bizcal.ui.dialogs.calendarshare;

import android.content.Context;
import android.os.AsyncTask;

import com.welmerel.bizcal.data.model.HistoryItem;
import com.welmerel.bizcal.data.ops.HistoryManager;
import com.welmerel.graphapi.calendar.model.CalendarPermission;
import com.welmerel.graphapi.calendar.model.EmailAddress;

import java.lang.ref.WeakReference;
import java.util.List;

public class SharedMsUsersToHistoryAsyncTask extends AsyncTask<Void, Void, Void> {
    /**
     * A weak reference, so the task does not keep the context alive while it runs.
     */
    private final WeakReference mContext;
    private final List mCalendarPermissions;

    public SharedMsUsersToHistoryAsyncTask(Context context, List calendarPermissions) {
        mContext = new WeakReference<>(context);
        mCalendarPermissions = calendarPermissions;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // A null or empty list writes nothing.
        if (mCalendarPermissions != null && mCalendarPermissions.size() > 0) {
            HistoryManager historyManager = new HistoryManager((Context) mContext.get());
            for (CalendarPermission permission : (List<CalendarPermission>) mCalendarPermissions) {
                String emailTitle;
                EmailAddress emailAddress = permission.getEmailAddress();
                // The name and address form the history key, so the same person with a different
                // display name gets a separate entry.
                emailTitle = emailAddress.getName() + " <" + emailAddress.getAddress() + ">";
                // An existing entry with the same type and key is reused, otherwise a new one is
                // made; a count of 2 becomes 3, and a new entry gets one more than its initial
                // count.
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
