/*
 * Lets the user pick one of three access levels with radio buttons from an inflated layout. The
 * starting choice comes from the saved state after recreation, otherwise from the arguments.
 * radioIdForAccess maps that choice to a button, and getSelectedAccess maps the checked button
 * back. OK reports the checked level with RESULT_OK. Cancel, back and callFinish all return the
 * argument value with RESULT_CANCELED, so the caller can restore it.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseDialogFragment;

/**
 * Asks which access the attendees of an event get to its Google Drive attachments: view (0),
 * comment (1) or edit (2), the modes GoogleDriveStorageService.requestAccess grants. OK finishes
 * with RESULT_OK and {@link #EXTRA_ATTENDEE_ACCESS}; back or cancel finish with RESULT_CANCELED
 * and the access the dialog was opened with.
 */
public class AttachmentAttendeeAccessDialogFragment extends BaseDialogFragment {
    public static final String EXTRA_ATTENDEE_ACCESS = "extra.attendee.access";
    public static final int ACCESS_VIEW = 0;
    public static final int ACCESS_COMMENT = 1;
    public static final int ACCESS_EDIT = 2;

    private RadioGroup mRadioGroup;

    /** @param access the access chosen so far (a value below 0 selects view) */
    public static Bundle createBundle(int access) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_ATTENDEE_ACCESS, access);
        return bundle;
    }

    private int getInitialAccess() {
        // -1 marks "nothing passed"; radioIdForAccess turns it, like any unknown value, into the
        // view button.
        return getArguments() == null ? -1 : getArguments().getInt(EXTRA_ATTENDEE_ACCESS, -1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPositiveButton(R.string.ok, v -> finishWithAccess());
        setNegativeButton(R.string.cancel, v -> callCancelFinish());
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_attachment_attendee_access, container, false);
        // The group is reached as the parent of the view button, so that button must sit directly
        // inside the RadioGroup for this cast to work.
        mRadioGroup = (RadioGroup) view.findViewById(R.id.attachment_attendee_access_radio_view).getParent();
        // After recreation the saved selection wins. The argument value is the fallback, both
        // without saved state and when the saved key is absent.
        int access = savedInstanceState != null ? savedInstanceState.getInt(EXTRA_ATTENDEE_ACCESS, getInitialAccess()) : getInitialAccess();
        ((RadioButton) view.findViewById(radioIdForAccess(access))).setChecked(true);
        return view;
    }

    private static int radioIdForAccess(int access) {
        switch (access) {
            case ACCESS_EDIT:
                return R.id.attachment_attendee_access_radio_edit;
            case ACCESS_COMMENT:
                return R.id.attachment_attendee_access_radio_comment;
            default:
                return R.id.attachment_attendee_access_radio_view;
        }
    }

    /** The access of the checked radio button. */
    public int getSelectedAccess() {
        // Before the view exists, or with nothing checked, the id is NO_ID (-1). That matches no
        // button and yields view.
        int checked = mRadioGroup == null ? View.NO_ID : mRadioGroup.getCheckedRadioButtonId();
        if (checked == R.id.attachment_attendee_access_radio_edit) {
            return ACCESS_EDIT;
        } else if (checked == R.id.attachment_attendee_access_radio_comment) {
            return ACCESS_COMMENT;
        }
        return ACCESS_VIEW;
    }

    private void finishWithAccess() {
        Intent result = new Intent();
        result.putExtra(EXTRA_ATTENDEE_ACCESS, getSelectedAccess());
        mActivity.finish(Activity.RESULT_OK, result);
    }

    /** Back press and cancel: the access stays as it was. */
    public void callCancelFinish() {
        Intent result = new Intent();
        // This sends the access from the arguments, not the checked one, so changes are discarded.
        // With no arguments it is -1.
        result.putExtra(EXTRA_ATTENDEE_ACCESS, getInitialAccess());
        mActivity.finish(Activity.RESULT_CANCELED, result);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before the view exists, so on recreation getContentView falls back to
        // the arguments.
        if (mRadioGroup != null) {
            outState.putInt(EXTRA_ATTENDEE_ACCESS, getSelectedAccess());
        }
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.attachment_attendee_access_title);
    }

    @Override
    public void callFinish() {
        // A finish request from the base class is treated as a cancel, keeping the original
        // access.
        callCancelFinish();
    }
}
