/*
 * Separates spinner selections made by touch from those made in code, and routes touch picks by
 * whether the adapter allows the chosen storage account. It serves as both touch listener and
 * item-selected listener on one spinner: a touch-down records the currently selected user, and the
 * next onItemSelected acts only if that record exists, then clears it.
 */
package com.welmerel.bizcal.ui.attachments;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.dorderex.noos.auth.User;

public class StorageSpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
    private User mClickedUser;
    private AttachmentSpinner mSpinner;
    private AttachmentStorageSpinnerAdapter mAdapter;
    private OnItemSelectedByUserListener mListener;

    public StorageSpinnerItemSelectedListener(AttachmentSpinner spinner, AttachmentStorageSpinnerAdapter adapter, OnItemSelectedByUserListener listener) {
        this.mSpinner = spinner;
        this.mAdapter = adapter;
        this.mListener = listener;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Captured before the popup opens, so it is the selection in place before the new
                // pick.
                mClickedUser = mAdapter.getItem(mSpinner.getSelectedItemPosition());
                break;
            case MotionEvent.ACTION_UP:
                v.performClick();
                break;
        }
        return false;
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Selections without a preceding touch, such as the first layout pass or setSelection
        // calls, are ignored.
        if (mClickedUser != null) {
            if (mAdapter != null && mListener != null) {
                if (mAdapter.isItemSelectable(position)) {
                    mListener.onItemSelectedByUser(parent, view, position, id);
                } else {
                    // For a disallowed account the listener receives the previously selected user,
                    // not the new position.
                    mListener.onPermittedItemSelectedByUser(mClickedUser);
                }
            }
            mClickedUser = null;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }


    public interface OnItemSelectedByUserListener {
        void onItemSelectedByUser(final AdapterView<?> parent, final View view, final int position, final long id);
        void onPermittedItemSelectedByUser(final User user);
    }
}
