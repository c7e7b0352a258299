package com.welmerel.bizcal.view.component;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.events.EventAttendee;
import com.welmerel.bizcal.util.IntentUtil;

/**
 * Binds one attendee row of the attendee card (layout activity_editevent_contact): contact badge,
 * name (or e-mail address) and, in the edit screen, a remove button. Not a view itself: it fills
 * a row that is either given already inflated (the root with id editevent_event_contact_layout)
 * or inflated here into the given container.
 */
public class AttendeeCardItem {

    // Set by AttendeeCardItem_ViewBinding.
    LinearLayout mLayout;
    TextView mText;
    ImageButton mRemove;

    private final Context mContext;
    private final LinearLayout mRow;
    private final QuickContactBadge mBadge;

    private AttendeeCard mCard;
    private EventAttendee mAttendee;
    private Uri mContactUri;

    public AttendeeCardItem(Context context, ViewGroup rowOrContainer) {
        mContext = context;
        View row;
        if (rowOrContainer.getId() == R.id.editevent_event_contact_layout) {
            row = rowOrContainer;
        } else {
            View inflated = LayoutInflater.from(context).inflate(R.layout.activity_editevent_contact, rowOrContainer, false);
            rowOrContainer.addView(inflated);
            row = inflated;
        }
        View found = row.findViewById(R.id.editevent_event_contact_layout);
        mRow = found instanceof LinearLayout ? (LinearLayout) found : (LinearLayout) row;
        new AttendeeCardItem_ViewBinding(this, row);
        View badge = row.findViewById(R.id.editevent_event_contact_badge);
        mBadge = badge instanceof QuickContactBadge ? (QuickContactBadge) badge : null;
    }

    public void setEventAttendee(AttendeeCard card, EventAttendee attendee, Event event) {
        String email = attendee != null ? attendee.getEmail() : null;
        setEventAttendee(card, attendee, event,
                email != null ? Uri.fromParts("mailto", email, null) : null, null, null);
    }

    /**
     * @param smallPhotoUri a thumbnail URI of the contact, or a mailto: URI when there is none
     * @param contactUri    the contact's URI, or null when the attendee is no contact
     * @param photoUri      the contact's photo, or null
     */
    public void setEventAttendee(AttendeeCard card, EventAttendee attendee, Event event,
                                 Uri smallPhotoUri, Uri contactUri, Uri photoUri) {
        mCard = card;
        mAttendee = attendee;
        mContactUri = contactUri;

        String name = attendee != null ? attendee.getName() : null;
        String email = attendee != null ? attendee.getEmail() : null;
        mText.setText(!TextUtils.isEmpty(name) ? name : email);

        if (mBadge != null) {
            if (contactUri != null) {
                mBadge.assignContactUri(contactUri);
            } else if (!TextUtils.isEmpty(email)) {
                mBadge.assignContactFromEmail(email, true);
            } else {
                mBadge.assignContactUri(null);
            }
            Uri image = photoUri != null ? photoUri
                    : smallPhotoUri != null && !"mailto".equals(smallPhotoUri.getScheme()) ? smallPhotoUri : null;
            if (image != null) {
                mBadge.setImageURI(image);
            } else {
                mBadge.setImageToDefault();
            }
        }

        // Attendees are removed in the edit screen only.
        mRemove.setVisibility(card != null && card.mEditScreenMode ? View.VISIBLE : View.GONE);
    }

    public LinearLayout getLayout() {
        return mRow;
    }

    void onTextClick(View view) {
        Intent intent = null;
        if (mContactUri != null) {
            intent = IntentUtil.getIntentContact(mContactUri);
        } else if (mAttendee != null && !TextUtils.isEmpty(mAttendee.getEmail())) {
            intent = IntentUtil.getIntentEmail(mAttendee.getEmail());
        }
        if (intent != null) {
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                // No app handles it; the tap does nothing.
            }
        }
    }

    void onRemoveClick(View view) {
        if (mCard != null && mAttendee != null) {
            mCard.removedAttendee(mRow, mAttendee);
        }
    }
}
