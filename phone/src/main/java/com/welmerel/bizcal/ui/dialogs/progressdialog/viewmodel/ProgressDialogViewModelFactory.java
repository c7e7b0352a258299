/*
 * ViewModelProvider gets this factory with a dialog's arguments and calls create to build the
 * matching view model. Each constructor fills only the fields its view model reads; the others
 * keep their defaults (null lists, false, group id 0).
 */
package com.welmerel.bizcal.ui.dialogs.progressdialog.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;

/** Builds the progress dialogs' view models with their arguments. */
public class ProgressDialogViewModelFactory implements ViewModelProvider.Factory {

    private final Application mApplication;
    private List mEvents;
    private List mNewAttendees;
    private boolean mRemoveExistingAttendees;
    private int mGroupId;

    /** For AddAttendeesProgressDialogViewModel. */
    public ProgressDialogViewModelFactory(Application application, List events, List newAttendees,
                                          boolean removeExistingAttendees) {
        mApplication = application;
        mEvents = events;
        mNewAttendees = newAttendees;
        mRemoveExistingAttendees = removeExistingAttendees;
    }

    /** For ContactGroupLoaderProgressDialogViewModel. */
    public ProgressDialogViewModelFactory(Application application, int groupId) {
        mApplication = application;
        mGroupId = groupId;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also matches a supertype, so a request for ProgressDialogViewModel
        // itself takes this first branch and returns an AddAttendeesProgressDialogViewModel, built
        // from whatever fields this factory holds.
        if (modelClass.isAssignableFrom(AddAttendeesProgressDialogViewModel.class)) {
            return (T) new AddAttendeesProgressDialogViewModel(mApplication, mEvents, mNewAttendees, mRemoveExistingAttendees);
        } else if (modelClass.isAssignableFrom(ContactGroupLoaderProgressDialogViewModel.class)) {
            return (T) new ContactGroupLoaderProgressDialogViewModel(mApplication, mGroupId);
        }
        // Any other requested class, such as an unrelated view model, ends here.
        throw new IllegalArgumentException("Unknown view model " + modelClass.getName());
    }
}
