/*
 * setItem copies the item's linked contact into mLinkedContact, and every click handler reads that
 * field again, so taps act on the last item set. The action buttons (call, SMS, WhatsApp, mail,
 * map) do nothing until a contact is set or when the field they need is empty. Each handler turns
 * the contact's data into an intent from IntentUtil and passes it to start. The same fields that
 * setItem uses to show or hide a button are checked again in its handler.
 */
package com.welmerel.bizcal.view.component;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.LinkedContact;
import com.welmerel.bizcal.util.IntentUtil;
import com.welmerel.bizcal.util.Util;

/**
 * The detail view's card for the contact linked to an item: photo badge and name, plus buttons
 * to call, text, message on WhatsApp, mail or navigate to the contact's address. A button shows
 * only when the contact has the data it needs; the card is hidden for items without a linked
 * contact.
 */
public class LinkedContactCard extends LinearLayout {

    // Set by LinkedContactCard_ViewBinding.
    QuickContactBadge mBadge;
    TextView mName;
    ImageButton mPhone;
    ImageButton mSms;
    ImageButton mWhatsapp;
    ImageButton mEmail;
    ImageButton mMap;

    private LinkedContact mLinkedContact;

    public LinkedContactCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.comp_linked_contact_card, this, true);
        // The binding fills the fields above from the inflated layout, so it has to run after the
        // inflate call.
        new LinkedContactCard_ViewBinding(this, this);
        // mWhatsapp is looked up again here and given its click listener directly, which sends its
        // taps to onWhatsappClick.
        mWhatsapp = findViewById(R.id.linked_card_whatsapp);
        mWhatsapp.setOnClickListener(this::onWhatsappClick);
    }

    public void setItem(BaseItem item) {
        mLinkedContact = item != null ? item.getLinkedContact() : null;
        // A null item or contact only hides the card; the badge and buttons keep their old state.
        if (mLinkedContact == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        mName.setText(mLinkedContact.getName());

        // The badge is tied to the contact by the best data available: the lookup URI when there
        // is a contact id, otherwise e-mail, otherwise phone, where true defers the lookup until
        // the badge is tapped. With none of these it is cleared, so a reused card keeps no earlier
        // contact.
        Uri contactUri = getContactUri();
        if (contactUri != null) {
            mBadge.assignContactUri(contactUri);
        } else if (!TextUtils.isEmpty(mLinkedContact.getEmail())) {
            mBadge.assignContactFromEmail(mLinkedContact.getEmail(), true);
        } else if (!TextUtils.isEmpty(mLinkedContact.getPhone())) {
            mBadge.assignContactFromPhone(mLinkedContact.getPhone(), true);
        } else {
            mBadge.assignContactUri(null);
        }
        String photoUri = mLinkedContact.getPhotoThumbUri();
        if (!TextUtils.isEmpty(photoUri)) {
            mBadge.setImageURI(Uri.parse(photoUri));
        } else {
            mBadge.setImageToDefault();
        }

        // Every visibility is set on each call, so a card reused for another contact hides the
        // buttons that contact cannot use; WhatsApp also needs the app on the device.
        boolean hasPhone = !TextUtils.isEmpty(mLinkedContact.getPhone());
        mPhone.setVisibility(hasPhone ? VISIBLE : GONE);
        mSms.setVisibility(hasPhone ? VISIBLE : GONE);
        mWhatsapp.setVisibility(hasPhone && Util.isWhatsappInstalled(getContext()) ? VISIBLE : GONE);
        mEmail.setVisibility(!TextUtils.isEmpty(mLinkedContact.getEmail()) ? VISIBLE : GONE);
        mMap.setVisibility(!TextUtils.isEmpty(mLinkedContact.getAddress()) ? VISIBLE : GONE);
    }

    /**
     * The contact's lookup URI, or null without a contact id.
     */
    private Uri getContactUri() {
        // An id of zero or below counts as no stored contact, for example id 0 gives null, and
        // callers fall back to e-mail, phone or the badge.
        if (mLinkedContact == null || mLinkedContact.getContactId() <= 0) {
            return null;
        }
        return ContactsContract.Contacts.getLookupUri(mLinkedContact.getContactId(), mLinkedContact.getLookUp());
    }

    void onNameClick(View view) {
        Uri contactUri = getContactUri();
        if (contactUri != null) {
            start(IntentUtil.getIntentContact(contactUri));
        } else if (mBadge != null) {
            mBadge.performClick();
        }
    }

    void onPhoneClick(View view) {
        if (mLinkedContact != null && !TextUtils.isEmpty(mLinkedContact.getPhone())) {
            start(IntentUtil.getIntentCall(mLinkedContact.getPhone()));
        }
    }

    void onSmsClick(View view) {
        if (mLinkedContact != null && !TextUtils.isEmpty(mLinkedContact.getPhone())) {
            start(IntentUtil.getIntentSms(mLinkedContact.getPhone()));
        }
    }

    void onWhatsappClick(View view) {
        if (mLinkedContact != null && !TextUtils.isEmpty(mLinkedContact.getPhone())) {
            Intent intent = IntentUtil.getIntentWhatsapp(getContext(), mLinkedContact.getPhone());
            // When IntentUtil returns no WhatsApp intent, the tap does nothing.
            if (intent != null) {
                start(intent);
            }
        }
    }

    void onMailClick(View view) {
        if (mLinkedContact != null && !TextUtils.isEmpty(mLinkedContact.getEmail())) {
            start(IntentUtil.getIntentEmail(mLinkedContact.getEmail()));
        }
    }

    void onMapClick(View view) {
        if (mLinkedContact != null && !TextUtils.isEmpty(mLinkedContact.getAddress())) {
            start(IntentUtil.getIntentMaps(mLinkedContact.getAddress()));
        }
    }

    private void start(Intent intent) {
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // No app on the device handles this action; the tap does nothing.
        }
    }
}
