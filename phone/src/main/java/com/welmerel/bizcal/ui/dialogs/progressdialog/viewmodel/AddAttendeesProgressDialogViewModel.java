/*
 * Runs the attendee update for a progress dialog on the base view model's worker thread. The
 * fragment's static handleEventsAndAttendees does the work and is given this view model to report
 * progress through. The same events list object comes back as the single result element.
 */
package com.welmerel.bizcal.ui.dialogs.progressdialog.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import com.welmerel.bizcal.ui.dialogs.progressdialog.AddAttendeesProgressDialogFragment;
import com.welmerel.bizcal.ui.dialogs.progressdialog.viewmodel.base.ProgressDialogViewModel;

import java.util.List;

/** Adds attendees to events (or removes the existing ones) in the background; data: the events. */
public class AddAttendeesProgressDialogViewModel extends ProgressDialogViewModel {

    private final List mEvents;
    private final List mNewAttendees;
    private final boolean mRemoveExistingAttendees;

    public AddAttendeesProgressDialogViewModel(@NonNull Application application, List events, List newAttendees,
                                               boolean removeExistingAttendees) {
        super(application);
        mEvents = events;
        mNewAttendees = newAttendees;
        mRemoveExistingAttendees = removeExistingAttendees;
    }

    @Override
    protected Object[] runOperation() {
        // Passing this lets the handler call updateProgress, which posts the step to the dialog
        // from the worker thread.
        AddAttendeesProgressDialogFragment.handleEventsAndAttendees(getApplication(), mEvents, mNewAttendees,
                mRemoveExistingAttendees, this);
        return new Object[]{mEvents};
    }
}
