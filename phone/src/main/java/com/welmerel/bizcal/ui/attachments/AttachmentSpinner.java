package com.welmerel.bizcal.ui.attachments;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import com.dorderex.noos.auth.User;

/**
 * The spinner of storage accounts on the attachment screen: selects an account by its user and
 * takes the listener that tells user choices from programmatic ones.
 */
public class AttachmentSpinner extends AppCompatSpinner {

    public AttachmentSpinner(Context context) {
        super(context);
    }

    public AttachmentSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttachmentSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Selects the entry of the user (same id); nothing changes when the adapter does not hold it. */
    public void setSelectionByValue(User user) {
        SpinnerAdapter adapter = getAdapter();
        if (adapter == null || user == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof User && user.getId() != null && user.getId().equals(((User) item).getId())) {
                setSelection(i, false);
                return;
            }
        }
    }

    /** Null removes the listener (the spinner then only shows the account). */
    public void setStorageSpinnerListener(StorageSpinnerItemSelectedListener listener) {
        setOnItemSelectedListener(listener);
        setOnTouchListener(listener);
    }
}
