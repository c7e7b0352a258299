/*
 * Loads the members of one contact group as SimpleContacts behind a progress dialog and hands them
 * back to the screen that opened it. The group id arrives in the constructor arguments, is kept
 * across recreation in the saved-state bundle, and is passed to the view model factory when the
 * base class calls initViewModel. The static query method walks the group's membership rows and
 * looks up an email row for each member, reporting a running count to an optional progress sink.
 * The finish listener is not part of the saved state, so it is rebound by dialog tag after
 * recreation.
 */
package com.welmerel.bizcal.ui.dialogs.progressdialog;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.EditActivity;
import com.welmerel.bizcal.ui.content.SimpleContact;
import com.welmerel.bizcal.ui.dialogs.AddAttendeesDialogFragment;
import com.welmerel.bizcal.ui.dialogs.TemplateEditAttendeesDialogFragment;
import com.welmerel.bizcal.ui.dialogs.calendarshare.CalendarShareAccessDialogFragment;
import com.welmerel.bizcal.ui.dialogs.progressdialog.viewmodel.ContactGroupLoaderProgressDialogViewModel;
import com.welmerel.bizcal.ui.dialogs.progressdialog.viewmodel.ProgressDialogViewModelFactory;
import com.welmerel.bizcal.ui.dialogs.progressdialog.viewmodel.base.ViewModelMethods;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupLoaderProgressDialogFragment extends ProgressViewModelDialogFragment {
    /**
     * Bundle key for the group id, distinct from the base class keys so both sets of values can
     * share one bundle.
     */
    private static final String STATE_GROUP_ID = "contact_group_loader_group_id";
    /**
     * Group whose members are loaded; stays 0 when the constructor arguments carry no Integer at
     * index 4 and no saved value exists.
     */
    private int mGroupId;

    public static void showDialog(BaseActivity mActivity, Fragment mCallerFragment, String title, int posBtnText, int negBtnText, int maxProgress, boolean showProgressInPercent, String mainTitle, BackgroundTaskFinishedListener listener, int groupId) {
        // The four listener slots are filled with null, and the group id is appended after the
        // finish listener as the last argument.
        showDialog(ContactGroupLoaderProgressDialogFragment.class,mActivity, mCallerFragment, title, posBtnText, negBtnText, null, null, null, null, maxProgress, showProgressInPercent, mainTitle, listener, groupId);
    }

    // Required empty public constructor
    public ContactGroupLoaderProgressDialogFragment() {
    }

    public ContactGroupLoaderProgressDialogFragment(int posBtnRes, int negBtnRes, Fragment callerFragment, OnPositiveButtonClickedListener posListener, OnNegativeButtonClickedListener negListener, OnCancelledListener cancelListener, OnDialogFinishedListener finishListener, Object... args) {
        super(posBtnRes, negBtnRes, callerFragment, posListener, negListener, cancelListener, finishListener, args);

        // Indices 0 to 3 are read by the base class (maximum, percent flag, title, listener), so
        // the group id is expected at index 4; shorter arrays leave it at 0.
        if (args == null || args.length < 5) return;
        if (args[4] != null && args[4] instanceof Integer) {
            mGroupId = (int) args[4];
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The id must be restored before super.onCreate, because the base onCreate calls
        // initViewModel, which passes mGroupId to the factory. Restoring it afterwards would build
        // the model with 0. The getInt fallback keeps the current value when the key is missing.
        if (savedInstanceState != null) {
            mGroupId = savedInstanceState.getInt(STATE_GROUP_ID, mGroupId);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_GROUP_ID, mGroupId);
    }

    @Override
    protected void initViewModel() {
        ProgressDialogViewModelFactory viewModelFactory = new ProgressDialogViewModelFactory(mActivity.getApplication(), mGroupId);
        // The provider is scoped to this fragment, so a recreated dialog gets the existing model
        // and its running load back, and the factory is only used when no model exists yet.
        mViewModel = new ViewModelProvider(this, viewModelFactory).get(ContactGroupLoaderProgressDialogViewModel.class);
    }

    @Override
    protected void handleListenersOrientationChange(String tag) {
        // Only the contacts loader tag is handled, and for any other tag the listener stays unset.
        // The hosting activity is checked before the caller fragment, so an EditActivity host wins
        // even when a caller fragment is present. Each branch routes the loaded list into that
        // screen's addSimpleContactsFromTask.
        if ("TAG:progress.dialog.fragment.simple.contacts".equals(tag)) {
            if (mActivity instanceof EditActivity) {
                setBackgroundTaskFinishedListener(((EditActivity) mActivity).mAttendeeCard::addSimpleContactsFromTask);
            } else if (mCallerFragment instanceof AddAttendeesDialogFragment) {
                setBackgroundTaskFinishedListener(((AddAttendeesDialogFragment) mCallerFragment).mAttendeeCard::addSimpleContactsFromTask);
            } else if (mCallerFragment instanceof TemplateEditAttendeesDialogFragment) {
                setBackgroundTaskFinishedListener(((TemplateEditAttendeesDialogFragment) mCallerFragment).mAttendeeCard::addSimpleContactsFromTask);
            } else if (mCallerFragment instanceof CalendarShareAccessDialogFragment) {
                setBackgroundTaskFinishedListener(((CalendarShareAccessDialogFragment) mCallerFragment)::addSimpleContactsFromTask);
            }
        }
    }

    /**
     * Returns a List of SimpleContacts from a contact group in the database. The method updates
     * the progress through the given ViewModelMethods object if the object is provided
     *
     * @param c              A application context from which the data query will be executed
     * @param groupId        The group ID of the contact group from which the SimpleContact list will be returned
     * @param progressMethods If provided, the current progress of the method execution will be reported to this object
     * @return List of SimpleContacts from a contact group in the database, or null if the group query failed
     */
    static public List<SimpleContact> getContactsFromGroupCursorData(Context c, int groupId, ViewModelMethods progressMethods) {

        ContentResolver contentResolver = c.getContentResolver();
        // Membership rows live in the generic Data table. Filtering on the group-membership MIME
        // type and matching DATA1 against the id selects this group's rows, and column 1 of the
        // result is the member's contact id.
        Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.GroupMembership._ID, ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID},
                ContactsContract.Data.MIMETYPE + "= ?" + " AND " + ContactsContract.Data.DATA1 + "= ?",
                new String[]{ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(groupId)}, null);

        // Stays null only when the provider returns no cursor; a group without members yields an
        // empty list.
        List<SimpleContact> simpleContactsForGroup = null;

        if (cursor != null) {
            simpleContactsForGroup = new ArrayList<>();

            // Rewinds to before the first row so the moveToNext loop starts at row 0.
            cursor.moveToPosition(-1);
            int progress = 0;
            String[] projection = new String[]{ContactsContract.CommonDataKinds.Email._ID, ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.Contacts.DISPLAY_NAME_PRIMARY, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI};
            while (cursor.moveToNext()) {
                long contactId = cursor.getLong(1);
                // Runs one email query per member. Only the first email row is used, so a contact
                // with several addresses adds one SimpleContact and a contact with none adds
                // nothing.
                Cursor contactCursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + "= ?", new String[]{String.valueOf(contactId)}, null);

                if (contactCursor != null) {
                    if (contactCursor.moveToFirst()) {
                        // Columns 1 to 3 follow the projection order: address, display name,
                        // thumbnail URI. Column 0, the row id, is not read.
                        simpleContactsForGroup.add(new SimpleContact(contactCursor.getString(1), contactCursor.getString(2), contactCursor.getString(3)));
                    }

                    contactCursor.close();

                    // The count is reported before it is incremented, so three members produce
                    // updates 0, 1 and 2. Members without email still advance it, but a null
                    // contact cursor skips both the update and the increment.
                    if (progressMethods != null) {
                        progressMethods.updateProgress(progress);
                        progress++;
                    }
                }
            }

            cursor.close();
        }

        return simpleContactsForGroup;
    }

}
