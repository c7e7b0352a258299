package com.welmerel.bizcal.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.LinkedContact;
import com.welmerel.bizcal.view.ExtendedQuickContactBadge;

/**
 * The linked contact badge in the day popup: the contact's URIs are looked up in the background
 * ({@link #getUrisForLinkedContact}) and put on the badge when the row is shown.
 */
public final class PopupLinkedContactUtil {

	/** Where a linked contact and its photo are found. */
	public static class LinkedContactUriHolder {
		private final long mLinkedContactId;
		private final Uri mContactUri;
		private final Uri mPhotoUri;

		public LinkedContactUriHolder(long linkedContactId, Uri contactUri, Uri photoUri) {
			mLinkedContactId = linkedContactId;
			mContactUri = contactUri;
			mPhotoUri = photoUri;
		}

		/** The contact id the item stores (the key of the holder). */
		public long getLinkedContactId() {
			return mLinkedContactId;
		}

		/** The contact's lookup URI; null without contacts permission or when it is gone. */
		public Uri getContactUri() {
			return mContactUri;
		}

		public Uri getPhotoUri() {
			return mPhotoUri;
		}
	}

	private PopupLinkedContactUtil() {
	}

	/**
	 * Looks the contact up by its lookup key (which survives contact merges) and reads its photo;
	 * without contacts permission only the photo stored with the item is known.
	 */
	public static LinkedContactUriHolder getUrisForLinkedContact(Context context, LinkedContact linkedContact, boolean contactPermissionGranted) {
		long id = linkedContact.getContactId();
		Uri storedPhoto = TextUtils.isEmpty(linkedContact.getPhotoThumbUri()) ? null : Uri.parse(linkedContact.getPhotoThumbUri());
		if (!contactPermissionGranted || context == null) {
			return new LinkedContactUriHolder(id, null, storedPhoto);
		}
		Uri contactUri = null;
		Uri photoUri = null;
		try {
			Uri lookupUri = ContactsContract.Contacts.getLookupUri(id, linkedContact.getLookUp());
			Uri current = lookupUri != null ? ContactsContract.Contacts.lookupContact(context.getContentResolver(), lookupUri) : null;
			if (current != null) {
				try (Cursor cursor = context.getContentResolver().query(current,
						new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI},
						null, null, null)) {
					if (cursor != null && cursor.moveToFirst()) {
						contactUri = ContactsContract.Contacts.getLookupUri(cursor.getLong(0), cursor.getString(1));
						String photo = cursor.getString(2);
						photoUri = photo != null ? Uri.parse(photo) : null;
					}
				}
			}
		} catch (RuntimeException e) {
			LogUtil.logException(e);
		}
		return new LinkedContactUriHolder(id, contactUri, photoUri != null ? photoUri : storedPhoto);
	}

	/** Shows the contact's photo (or a person icon) in the badge, which then opens the contact. */
	public static void fillPopupContactBadge(Context context, ExtendedQuickContactBadge badge, BaseItem item, LinkedContactUriHolder uriHolder) {
		if (badge == null || uriHolder == null) {
			return;
		}
		badge.assignContactUri(uriHolder.getContactUri());
		if (uriHolder.getPhotoUri() != null) {
			try {
				badge.setImageURI(uriHolder.getPhotoUri());
				if (badge.getDrawable() != null) {
					return;
				}
			} catch (RuntimeException e) {
				LogUtil.logException(e);
			}
		}
		badge.setImageResource(R.drawable.ic_person_24dp);
	}
}
