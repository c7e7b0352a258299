/*
 * Maps a CalDAV provider key, matched case-insensitively, to its display name; known keys give a
 * fixed brand name, while null, "custom" or any other key gives the localized custom-provider
 * title.
 */
package com.welmerel.bizcal.util;

import android.content.Context;

import com.welmerel.bizcal.R;

import java.util.Locale;

/**
 * CalDAV helpers.
 */
public final class CalDavUtil {

	private CalDavUtil() {
	}

	/** Display name of a CalDAV provider by its key ("icloud", "nextcloud", ..., "custom"). */
	public static String getTitleForProvider(Context context, String provider) {
		// Needed because a switch on a null String throws NullPointerException.
		if (provider == null) {
			return context.getString(R.string.cal_dav_basic_auth_custom_provider_title);
		}
		// Locale.ROOT keeps matching independent of the device language, so "ICLOUD" still matches
		// under a Turkish locale.
		switch (provider.toLowerCase(Locale.ROOT)) {
			case "runbox":
				return "Runbox";
			case "mailbox":
				return "mailbox.org";
			case "icloud":
				return "iCloud";
			case "nextcloud":
				return "Nextcloud";
			case "fruux":
				return "fruux";
			case "mailto":
				return "Mailo";
			case "gmx":
				return "GMX";
			case "zoho":
				return "Zoho";
			case "yahoo":
				return "Yahoo";
			case "mailfence":
				return "Mailfence";
			case "synology":
				return "Synology";
			case "owncloud":
				return "ownCloud";
			case "web":
				return "WEB.DE";
			case "custom":
			default:
				return context.getString(R.string.cal_dav_basic_auth_custom_provider_title);
		}
	}
}
