/*
 * Maps Microsoft Graph calendar-share roles to localized titles and explanations: a caller's
 * allowed roles are filtered and sorted by the fixed ROLE_ORDER, then each is looked up by
 * position in the parallel resource arrays.
 */
package com.welmerel.bizcal.util;

import android.content.Context;

import com.welmerel.bizcal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for Microsoft (Outlook) calendar sharing: the roles a share can have, from least to
 * most access, with their titles and explanations.
 */
public final class MicrosoftUtil {

	/** Graph role values in the order they are offered. */
	private static final String[] ROLE_ORDER = {
			"none", "freeBusyRead", "limitedRead", "read", "write",
			"delegateWithoutPrivateEventAccess", "delegateWithPrivateEventAccess", "custom"};

	/**
	 * Index-aligned with ROLE_ORDER, as is ROLE_SUBTITLES; adding a role needs an entry at the
	 * same position in all three arrays.
	 */
	private static final int[] ROLE_TITLES = {
			R.string.ms_share_calendar_permission_role_none,
			R.string.ms_share_calendar_permission_role_free_busy_read,
			R.string.ms_share_calendar_permission_role_limited_read,
			R.string.reader,
			R.string.writer,
			R.string.ms_share_calendar_permission_role_delegate_without_private,
			R.string.ms_share_calendar_permission_role_delegate_with_private,
			R.string.ms_share_calendar_permission_role_custom};

	private static final int[] ROLE_SUBTITLES = {
			R.string.ms_share_calendar_permission_role_none_description,
			R.string.ms_share_calendar_permission_role_free_busy_read_description,
			R.string.ms_share_calendar_permission_role_limited_read_description,
			R.string.ms_share_calendar_permission_role_read_description,
			R.string.ms_share_calendar_permission_role_write_description,
			R.string.ms_share_calendar_permission_role_delegate_without_private_description,
			R.string.ms_share_calendar_permission_role_delegate_with_private_description,
			R.string.ms_share_calendar_permission_role_custom_description};

	private MicrosoftUtil() {
	}

	/**
	 * Case-insensitive position in ROLE_ORDER; -1 for an unknown or null role.
	 */
	private static int indexOf(String role) {
		for (int i = 0; i < ROLE_ORDER.length; i++) {
			if (ROLE_ORDER[i].equalsIgnoreCase(role)) {
				return i;
			}
		}
		return -1;
	}

	/** The allowed roles (Graph values) that the app knows, in offering order. */
	public static List<String> getAllowedRolesOrdered(List allowedRoles) {
		List<String> ordered = new ArrayList<>();
		if (allowedRoles == null) {
			return ordered;
		}
		// The outer loop gives ROLE_ORDER's order, drops unknown values, and break keeps one entry
		// per role with the caller's spelling: ["Write", "read", "foo", "READ"] gives ["read",
		// "Write"].
		for (String role : ROLE_ORDER) {
			for (Object allowed : allowedRoles) {
				if (allowed != null && role.equalsIgnoreCase(allowed.toString())) {
					ordered.add(allowed.toString());
					break;
				}
			}
		}
		return ordered;
	}

	public static List<String> getPossibleRoleTitles(Context context, List allowedRoles) {
		List<String> titles = new ArrayList<>();
		for (String role : getAllowedRolesOrdered(allowedRoles)) {
			// indexOf cannot be -1 here, since every ordered role matched ROLE_ORDER; a null list
			// gives no titles.
			titles.add(context.getString(ROLE_TITLES[indexOf(role)]));
		}
		return titles;
	}

	public static List<String> getPossibleRoleSubtitles(Context context, List allowedRoles) {
		List<String> subtitles = new ArrayList<>();
		// Runs the same ordering as the titles, so position i of both lists describes the same
		// role.
		for (String role : getAllowedRolesOrdered(allowedRoles)) {
			subtitles.add(context.getString(ROLE_SUBTITLES[indexOf(role)]));
		}
		return subtitles;
	}
}
