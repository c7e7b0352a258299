package com.welmerel.bizcal.data.api.acl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.welmerel.bizcal.data.model.LinkedContact;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.sync.noos.UserManagerHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.google.api.services.calendar.model.AclRule;

import java.util.regex.Pattern;

public abstract class AclHelper {

	/**
	 * Converts a ACLRule to an AclUser.
	 *
	 * @param context a context to get the contact details
	 * @param aclRule the ACLRule to convert.
	 * @param calendarListEntry the calendar to get the calendar account and owner from
	 * @return an AclUser object or null if the ACLRule is not valid
	 */
	public static AclUser aclRuleToAclUser(Context context, AclRule aclRule, CalendarModel calendarListEntry) {
		// Returns null when the rule, the calendar, the rule's scope or its value is null (a public
		// calendar's rule of scope "default" names nobody).
		if (aclRule != null && calendarListEntry != null) {
			AclRule.Scope scope = aclRule.getScope();
			if (scope != null && scope.getValue() != null) {
				AclUser aclUser = new AclUser();

				// add the AclRule
				aclUser.setAclRule(aclRule);

				// get name, groups and photo
				String email = scope.getValue();

				if (AclHelper.isEmailValid(email)) {
					// Group calendar addresses are not stored as the email, but they are still
					// used for the contact lookup and still mark the user as a Google group below.
					if (!email.endsWith("@group.calendar.google.com")) {
						aclUser.setEmail(email);
					}

					// Without contacts permission no lookup happens, so the name falls back to the
					// scope value.
					if (PermissionGroupHelper.hasContactsPermission(context)) {
						LinkedContact linkedContact = getLinkedContactInformationForAclEmail(context, email);

						if (linkedContact != null) {
							if (linkedContact.getPhotoThumbUri() != null) {
								aclUser.setPhotoThumbnailUri(linkedContact.getPhotoThumbUri());
							}
							aclUser.setName(linkedContact.getName());
						}
					}
				}

				// if the name is null, then set the email address as name
				if (aclUser.getName() == null) {
					aclUser.setName(email);
				}

				// get and set if acl entry is a google group
				aclUser.setGoogleGroup(email.endsWith("@group.calendar.google.com"));

				// get and set if acl entry is the calendar account
				aclUser.setCalendarAccount(email.equals(UserManagerHelper.getSyncAccountNameWithoutSuffix(calendarListEntry.getAccountName())));

				// get and set if acl entry is the owner
				aclUser.setOwner(email.equals(calendarListEntry.getOwnerAccount()));

				return aclUser;
			}
		}
		return null;
	}

	/**
	 * Get the name and the photo thumbnail uri of a matching contact for the passed email address.
	 *
	 * @param context the Context to access the ContentResolver
	 * @param email   the email for which the information will be searched
	 * @return the linked contact, or null if the context is null or the query returned no cursor
	 */
	public static LinkedContact getLinkedContactInformationForAclEmail(Context context, String email) {
		if (context != null) {
			LinkedContact linkedContact = null;

			String[] projection = new String[]{
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI
			};
			Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode(email));
			// Sorted by times contacted (descending), then by display name, so the first non-null
			// value in the loop comes from the most contacted match.
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, ContactsContract.CommonDataKinds.Email.TIMES_CONTACTED + " DESC, " + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);

			// A non-null cursor with no rows still yields a LinkedContact, but its name and photo
			// are null.
			if (cursor != null) {
				linkedContact = new LinkedContact();

				cursor.moveToPosition(-1);
				// Name and photo are each taken from the first row that has them, so the two can
				// come from different contacts.
				while (cursor.moveToNext()) {
					if (linkedContact.getPhotoThumbUri() == null) {
						String photoUri = cursor.getString(1);
						if (photoUri != null) {
							linkedContact.setPhotoThumbUri(photoUri);
						}
					}
					if (linkedContact.getName() == null) {
						String displayName = cursor.getString(0);
						if (displayName != null) {
							linkedContact.setName(displayName);
						}
					}
				}
				cursor.close();
			}
			return linkedContact;
		}

		return null;
	}

	/**
	 * Check if email address is valid.
	 *
	 * @param emailAddress the email address in hand for check
	 * @return Returns true if the email address is valid, otherwise false is returned.
	 */
	public static boolean isEmailValid(String emailAddress) {
		if (TextUtils.isEmpty(emailAddress)) {
			return false;
		}
		return Pattern.compile("^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE).matcher(emailAddress).matches();
	}

}
