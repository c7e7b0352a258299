/*
 * Runs the attendee update off the main thread. The constructor captures the application context
 * weakly, along with both lists and the remove flag. doInBackground passes them to the static
 * handler in AddAttendeesProgressDialogFragment, with null as its last argument.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.content.Context;
import android.os.AsyncTask;

import com.welmerel.bizcal.ui.dialogs.progressdialog.AddAttendeesProgressDialogFragment;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Adds attendees to several events (or removes their existing ones) in the background, without a
 * progress dialog; the same work as AddAttendeesProgressDialogFragment.handleEventsAndAttendees.
 */
public class AddAttendeesAsyncTask extends AsyncTask<Void, Void, Void> {

    private final WeakReference<Context> mContext;
    private final List mEvents;
    private final List mAttendees;
    private final boolean mRemoveExistingAttendees;

    public AddAttendeesAsyncTask(Context context, List events, List attendees, boolean removeExistingAttendees) {
        // The application context is kept instead of the caller's, so the task does not hold on to
        // an activity. The context passed in must not be null, or this line throws.
        mContext = new WeakReference<>(context.getApplicationContext());
        mEvents = events;
        mAttendees = attendees;
        mRemoveExistingAttendees = removeExistingAttendees;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Context context = mContext.get();
        // If the context was cleared or either list is null, the task skips the work and just
        // returns.
        if (context != null && mEvents != null && mAttendees != null) {
            AddAttendeesProgressDialogFragment.handleEventsAndAttendees(context, mEvents, mAttendees, mRemoveExistingAttendees, null);
        }
        return null;
    }
}
