/*
 * Static lookups that map a UserService to whether it syncs, its icon and its display name;
 * UserServiceItem fills its icon and title from them. Each method accepts null and returns a
 * fallback: false, the generic event icon, or an empty string.
 */
package com.welmerel.bizcal.data.sync.noos;

import android.content.Context;

import com.dorderex.noos.auth.UserService;
import com.welmerel.bizcal.R;

/** Icons, names and properties of the noos {@link UserService}s in the account screens. */
public final class UserServiceHelper {

    private UserServiceHelper() {
    }

    /** Calendar and task services sync through the sync adapter; storage services do not. */
    public static boolean isSyncable(UserService service) {
        if (service == null) {
            return false;
        }
        // Drive, OneDrive, Dropbox, mailbox settings and any unlisted service fall to default and
        // report false.
        switch (service) {
            case GOOGLE_CALENDAR:
            case GOOGLE_TASKS:
            case MICROSOFT_CALENDAR:
            case MICROSOFT_CALENDAR_SHARED:
            case MICROSOFT_TASKS:
            case MICROSOFT_TASKS_SHARED:
            case CALDAV_CALENDAR:
            case CALDAV_TASKS:
                return true;
            default:
                return false;
        }
    }

    public static int getDrawableResId(UserService service) {
        if (service == null) {
            // Null gets the same generic event icon as CalDAV and any unlisted service.
            return R.drawable.ic_event_24dp;
        }
        switch (service) {
            case GOOGLE_CALENDAR:
            case GOOGLE_TASKS:
                return R.drawable.ic_logo_google_colored_24dp;
            case GOOGLE_DRIVE:
                return R.drawable.ic_service_google_drive_colored_24dp;
            case MICROSOFT_CALENDAR:
            case MICROSOFT_CALENDAR_SHARED:
            case MICROSOFT_TASKS:
            case MICROSOFT_TASKS_SHARED:
                return R.drawable.ic_logo_microsoft_colored_24dp;
            case MICROSOFT_ONE_DRIVE:
                return R.drawable.ic_service_microsoft_onedrive_colered_24dp;
            case MICROSOFT_MAILBOX_SETTINGS:
                return R.drawable.ic_mail_24dp;
            case DROPBOX_FULL:
                return R.drawable.ic_service_dropbox_colered_24dp;
            case CALDAV_CALENDAR:
            case CALDAV_TASKS:
            // CalDAV services have no logo of their own and share the generic icon with default.
            default:
                return R.drawable.ic_event_24dp;
        }
    }

    /** The service's name in the app's language. */
    public static String getTranslatedTitle(Context context, UserService service) {
        // Returns an empty string, not null, when either argument is missing.
        if (context == null || service == null) {
            return "";
        }
        switch (service) {
            case GOOGLE_CALENDAR:
            case MICROSOFT_CALENDAR:
            case CALDAV_CALENDAR:
                return context.getString(R.string.calendar);
            // The shared calendar service takes the plural label, while the shared tasks service
            // keeps the singular tasks label.
            case MICROSOFT_CALENDAR_SHARED:
                return context.getString(R.string.calendars);
            case GOOGLE_TASKS:
            case MICROSOFT_TASKS:
            case MICROSOFT_TASKS_SHARED:
            case CALDAV_TASKS:
                return context.getString(R.string.tasks);
            case GOOGLE_DRIVE:
                return context.getString(R.string.sync_account_services_google_drive);
            case MICROSOFT_ONE_DRIVE:
                return context.getString(R.string.sync_account_services_microsoft_onedrive);
            case DROPBOX_FULL:
                return context.getString(R.string.sync_account_services_dropbox);
            case MICROSOFT_MAILBOX_SETTINGS:
                return context.getString(R.string.settings);
            default:
                // Unlisted services show the untranslated enum constant name.
                return service.name();
        }
    }
}
