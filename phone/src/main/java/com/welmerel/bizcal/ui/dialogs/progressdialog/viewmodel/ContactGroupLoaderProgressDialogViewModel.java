/*
 * Loads a contact group's contacts for a progress dialog on the base view model's worker thread,
 * using the fragment's static loader with this view model as the progress sink; the loaded list is
 * the single result element.
 */
package com.welmerel.bizcal.ui.dialogs.progressdialog.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import com.welmerel.bizcal.ui.dialogs.progressdialog.ContactGroupLoaderProgressDialogFragment;
import com.welmerel.bizcal.ui.dialogs.progressdialog.viewmodel.base.ProgressDialogViewModel;

/** Loads the contacts of a contact group in the background; data: the list of SimpleContacts. */
public class ContactGroupLoaderProgressDialogViewModel extends ProgressDialogViewModel {

    private final int mGroupId;

    public ContactGroupLoaderProgressDialogViewModel(@NonNull Application application, int groupId) {
        super(application);
        mGroupId = groupId;
    }

    @Override
    protected Object[] runOperation() {
        // Unlike the dialog-less AsyncTask, which passes null here, this call reports progress.
        return new Object[]{ContactGroupLoaderProgressDialogFragment.getContactsFromGroupCursorData(getApplication(), mGroupId, this)};
    }
}
