package com.welmerel.bizcal.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.QuickContactBadge;

import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.ui.MainActivity;

/**
 * A QuickContactBadge that can also stand for an item without any contact: then a tap opens the
 * item itself in the main activity instead of the contact card. Assigning a contact (by URI,
 * e-mail or phone) ends that mode again, so recycled badges behave.
 */
public class ExtendedQuickContactBadge extends QuickContactBadge {

    private OnClickListener mWithoutContactListener;

    public ExtendedQuickContactBadge(Context context) {
        super(context);
    }

    public ExtendedQuickContactBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedQuickContactBadge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * No contact belongs to item: the badge drops any contact it had, and a tap shows the item.
     */
    public void assignIntentWithoutContact(final MainActivity activity, final BaseItem item) {
        super.assignContactUri(null);
        mWithoutContactListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null && activity != null && !activity.isFinishing()) {
                    activity.showEvent(item, -1);
                }
            }
        };
        super.setOnClickListener(mWithoutContactListener);
    }

    @Override
    public void assignContactUri(Uri contactUri) {
        clearWithoutContactListener();
        super.assignContactUri(contactUri);
    }

    @Override
    public void assignContactFromEmail(String emailAddress, boolean lazyLookup) {
        clearWithoutContactListener();
        super.assignContactFromEmail(emailAddress, lazyLookup);
    }

    @Override
    public void assignContactFromPhone(String phoneNumber, boolean lazyLookup) {
        clearWithoutContactListener();
        super.assignContactFromPhone(phoneNumber, lazyLookup);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mWithoutContactListener = null;
        super.setOnClickListener(l);
    }

    private void clearWithoutContactListener() {
        if (mWithoutContactListener != null) {
            mWithoutContactListener = null;
            super.setOnClickListener(this);
        }
    }
}
