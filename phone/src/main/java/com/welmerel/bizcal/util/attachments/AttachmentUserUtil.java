/*
 * Classifies attachment-storage accounts (User objects) as local, Google Drive, Dropbox or
 * OneDrive, and converts between users, UserService values and the description strings kept on
 * attachments. It also decides when Google Drive attachment syncing and calendar-API checks should
 * run. Users are matched by the fixed id "local_account", by type plus service set, or by email
 * plus a service mapped from a description title. The strings "Local", "Google Drive", "Dropbox"
 * and "One Drive Business"/"One Drive Consumer" must stay in step across
 * getDescriptionStorageTitleFromUser, both title-to-service switches and getUserFromAttachment.
 * Sync decisions combine per-account boolean flags in the "SynchronizeGoogleDriveAttachments"
 * preferences file with a full-sync-done flag and a timestamp read through SettingsHelper.
 */
package com.welmerel.bizcal.util.attachments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.attachments.Attachment;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.SnackbarAndToastUtil;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.RetryException;
import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserService;
import com.dorderex.noos.auth.UserType;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.common.collect.Sets;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds only static helpers; being abstract, it is not instantiated directly.
 */
public abstract class AttachmentUserUtil {
    private static final String TAG = "BC2_AttachmentUserUtil";

    /**
     * "local_account" is the same literal that isLocalUser and the cloud checks compare getId()
     * against, so this user never counts as a cloud user although its type is
     * GOOGLE_PLAY_SERVICES; its sets start as empty Guava HashSets.
     */
    public static User generateLocalUser() {
        return new User("local_account", UserType.GOOGLE_PLAY_SERVICES, "Local", Sets.newHashSet(), Sets.newHashSet(), null);
    }

    /**
     * isAddCloudAccountUser recognises this pseudo-user by comparing getId() with the same string
     * resource, so that text must not equal a real account id or "local_account".
     */
    public static User generateAddUser(Context context) {
        return new User(context.getString(R.string.attachment_add_cloud_account), UserType.GOOGLE_PLAY_SERVICES, "Local", Sets.newHashSet(), Sets.newHashSet(), null);
    }

    /**
     * A null list gives false; otherwise the loop stops at the first user that passes
     * isGoogleDriveUser.
     */
    public static boolean usersHaveGoogleDriveUser(List<User> users) {
        if (users != null) {
            for (User user : users) {
                if (isGoogleDriveUser(user)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Note: isGoogleDriveUser() and isDropboxUser() always return false for the local user

    public static boolean isGoogleDriveUser(User user) {
        if (user == null) {
            return false;
        }
        // All three must hold: not the local id, a Google type (Play Services or OpenID), and
        // GOOGLE_DRIVE among the services; a Google user without Drive access gives false.
        return !user.getId().equals("local_account")
                && (user.getType().equals(UserType.GOOGLE_PLAY_SERVICES) || user.getType().equals(UserType.GOOGLE_OPEN_ID))
                && user.getServices().contains(UserService.GOOGLE_DRIVE);
    }

    public static boolean isDropboxUser(User user) {
        if (user == null) {
            return false;
        }
        // Requires both the DROPBOX type and the DROPBOX_FULL service; a Dropbox-type user lacking
        // that service is not counted.
        return !user.getId().equals("local_account")
                && user.getType().equals(UserType.DROPBOX)
                && user.getServices().contains(UserService.DROPBOX_FULL);
    }

    public static boolean isOneDriveUser(User user) {
        if (user == null) {
            return false;
        }
        // Also rejects the local id; only MICROSOFT_OPEN_ID users that hold MICROSOFT_ONE_DRIVE
        // qualify.
        return !user.getId().equals("local_account")
                && user.getType().equals(UserType.MICROSOFT_OPEN_ID)
                && user.getServices().contains(UserService.MICROSOFT_ONE_DRIVE);
    }

    public static boolean isLocalUser(User user) {
        // Only the fixed id decides; type and services are ignored.
        return user != null && user.getId().equals("local_account");
    }

    public static boolean isAddCloudAccountUser(Context context, User user) {
        return user != null && user.getId().equals(context.getString(R.string.attachment_add_cloud_account));
    }

    // Starts the pending attachment action for the given auth feature
    public static void continueAfterPermissionGranted(Activity activity, int authFeature) {
        // Feature 1 opens the gallery with request code 101, 2 the camera with 102, 3 audio
        // recording with 103, and -1 only logs; any other value does nothing. Results reach the
        // activity's onActivityResult under these request codes.
        switch (authFeature) {
            case 1:
                activity.startActivityForResult(AttachmentUtil.getGalleryIntent(activity), 101);
                break;
            case 2:
                activity.startActivityForResult(AttachmentUtil.getPhotoIntent(activity), 102);
                break;
            case 3:
                // A null intent falls through to the Play Store install snackbar, which is shown
                // only when getAudioRecorderAppPlayStoreIntent is non-null; if both are null the
                // user sees nothing.
                final Intent audioRecordingIntent = AttachmentUtil.getAudioIntent(activity);
                if (audioRecordingIntent != null) {
                    try {
                        // Only the audio branch catches ActivityNotFoundException; a failed launch
                        // is logged and a generic error snackbar replaces the uncaught exception.
                        activity.startActivityForResult(audioRecordingIntent, 103);
                    } catch (ActivityNotFoundException exception) {
                        LogUtil.logException(exception);
                        SnackbarAndToastUtil.showExtendedSnackbar(activity, activity.getString(R.string.error), 0);
                    }
                } else if (AttachmentUtil.getAudioRecorderAppPlayStoreIntent() != null) {
                    SnackbarAndToastUtil.showExtendedSnackbar(activity, activity.getString(R.string.attachment_error_can_not_capture_audio), 0, R.string.attachment_snackbar_install, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AttachmentUtil.openPlayStoreSite(activity);
                        }
                    });
                }
                break;
            case -1:
                LogUtil.log(TAG, "Don't continue after auth!");
                break;
        }
    }

    /**
     * Produces the description strings that getUserFromAttachment and the title switches expect
     * from Attachment.getCloudStorage(), not a localised label; a null user, the local id, an
     * empty service set or no known service all give "Local".
     */
    public static String getDescriptionStorageTitleFromUser(User user) {
        if (user == null || user.getId().equals("local_account")) {
            return "Local";
        } else {
            // Read as a raw Set because entries may be UserService values or their names as
            // Strings, e.g. the String "DROPBOX_FULL" becomes UserService.DROPBOX_FULL; unknown
            // names are logged and skipped, other types ignored.
            Set services = user.getServices();
            if (services.isEmpty()) {
                return "Local";
            }

            Set<UserService> newServices = new HashSet<>();
            for (Object service : services) {
                if (service instanceof String) {
                    try {
                        newServices.add(UserService.valueOf((String) service));
                    } catch (IllegalArgumentException e) {
                        LogUtil.logE(TAG, "Unknown service: " + service);
                    }
                } else if (service instanceof UserService) {
                    newServices.add((UserService) service);
                }
            }

            // Priority is Google Drive, then Dropbox, then OneDrive, so a user holding both
            // GOOGLE_DRIVE and DROPBOX_FULL is described as "Google Drive"; OneDrive is only ever
            // reported as "One Drive Business".
            if (newServices.contains(UserService.GOOGLE_DRIVE)) {
                return "Google Drive";
            } else if (newServices.contains(UserService.DROPBOX_FULL)) {
                return "Dropbox";
            } else if (newServices.contains(UserService.MICROSOFT_ONE_DRIVE)) {
                return "One Drive Business";

            } else {
                LogUtil.logE(TAG, "Error on getting description service title from User!");
                return "Local";
            }
        }
    }

    /**
     * Localised display counterpart with the same priority order; unlike the description variant,
     * user must be non-null and services are read as a typed Set.
     */
    public static String getStorageTitleFromUser(Context context, User user) {
        if (user.getId().equals("local_account")) {
            return context.getString(R.string.local);
        } else {
            String storageTitle;

            Set<UserService> userServices = user.getServices();
            if (userServices.contains(UserService.GOOGLE_DRIVE)) {
                storageTitle = context.getString(R.string.sync_account_services_google_drive);
            } else if (userServices.contains(UserService.DROPBOX_FULL)) {
                storageTitle = context.getString(R.string.sync_account_services_dropbox);
            } else if (userServices.contains(UserService.MICROSOFT_ONE_DRIVE)) {
                storageTitle = context.getString(R.string.sync_account_services_microsoft_onedrive);
            } else {
                storageTitle = context.getString(R.string.local);
            }
            return storageTitle;
        }
    }

    public static User getUserFromAttachment(List<User> users, Attachment attachmentModel) {
        if (users == null || attachmentModel == null) {
            return null;
        }

        // Users are tried in list order and the first hit wins. A "Local" attachment matches the
        // user whose email is "Local"; any other title is mapped to a UserService, and the user
        // needs both that service and the attachment's mail, e.g. "Dropbox" matches only a user
        // holding DROPBOX_FULL with the same mail.
        String userStorageTitle = attachmentModel.getCloudStorage();
        for (User user : users) {
            if (userStorageTitle.equals("Local") && user.getEmail().equals("Local")) {
                return user;
            } else if (user.getServices().contains(getUserServiceFromDescriptionCloudStorageTitle(userStorageTitle)) && user.getEmail().equals(attachmentModel.getMail())) {
                return user;
            }
        }

        LogUtil.logE(TAG, "Get User from Attachment failed!");
        return null;
    }

    /**
     * Inverse of getDescriptionStorageTitleFromUser that also accepts "One Drive Consumer";
     * "Local" and unrecognised titles both give null.
     */
    private static UserService getUserServiceFromDescriptionCloudStorageTitle(String storageTitle) {
        switch (storageTitle) {
            case "Local":
                return null;
            case "Google Drive":
                return UserService.GOOGLE_DRIVE;
            case "One Drive Business":
            case "One Drive Consumer":
                return UserService.MICROSOFT_ONE_DRIVE;
            case "Dropbox":
                return UserService.DROPBOX_FULL;
        }
        return null;
    }

    public static User getUserFromMailAndStorage(List<User> users, String mail, String storageDescriptionTitle) {
        // Any null argument or an empty list gives null. Each user is then tried in order: with
        // mail "Local" a local-id user is returned at once; otherwise the user's email must equal
        // mail and its services must contain the service mapped from storageDescriptionTitle.
        if (users == null || users.size() == 0 || mail == null || storageDescriptionTitle == null) {
            return null;
        }

        for (User user : users) {
            if (mail.equals("Local") && isLocalUser(user)) {
                return user;
            } else if (user.getEmail().equals(mail) && user.getServices().contains(getUserServiceFromDescriptionCloudStorageTitle(storageDescriptionTitle))) {
                return user;
            }
        }
        return null;
    }

    public static UserService getAttachmentUserServiceFromUser(User user) {
        // A local user gives null with a logged error; for others the Google Drive, Dropbox,
        // OneDrive priority picks one service even when several are held, and a user with none
        // gives null.
        if (isLocalUser(user)) {
            LogUtil.logE(TAG, "Get Attachment Service from user was called on local user!");
            return null;
        }

        Set<UserService> userServices = user.getServices();
        if (userServices.contains(UserService.GOOGLE_DRIVE)) {
            return UserService.GOOGLE_DRIVE;
        } else if (userServices.contains(UserService.DROPBOX_FULL)) {
            return UserService.DROPBOX_FULL;
        } else if (userServices.contains(UserService.MICROSOFT_ONE_DRIVE)) {
            return UserService.MICROSOFT_ONE_DRIVE;
        } else {
            LogUtil.logE(TAG, "Get Attachment Service from user failed!");
            return null;
        }
    }

    /**
     * Maps the attachment's description directly, so "Local" and unrecognised strings give null,
     * as in the private mapper.
     */
    static UserService getAttachmentUserServiceFromAttachment(Attachment attachment) {
        if (attachment == null) {
            return null;
        }

        String description = attachment.getCloudStorage();
        switch (description) {
            case "Google Drive":
                return UserService.GOOGLE_DRIVE;
            case "Dropbox":
                return UserService.DROPBOX_FULL;
            case "One Drive Business":
            case "One Drive Consumer":
                return UserService.MICROSOFT_ONE_DRIVE;
            default:
                return null;
        }
    }

    // Returns the first cloud storage that isn't local, or null if there is none
    public static String getCloudStorageFromMultipleAttachments(List<Attachment> attachments) {
        if(attachments == null) {
            return null;
        }

        for(Attachment attachment: attachments) {
            // The raw description string is returned, e.g. ["Local", "Dropbox", "Google Drive"]
            // gives "Dropbox"; an empty list gives null.
            if(!attachment.getCloudStorage().equals("Local")) {
                return attachment.getCloudStorage();
            }
        }

        return null;
    }

    /**
     * Builds a new list of the users whose service set contains userStorage, keeping input order;
     * allUsers must be non-null.
     */
    public static List getUsersForUserStorage(List<User> allUsers, UserService userStorage) {
        List<User> newUsers = new ArrayList<>();
        for (User user : allUsers) {
            if (user.getServices().contains(userStorage)) {
                newUsers.add(user);
            }
        }
        return newUsers;
    }

    public static boolean accountNeedsCalendarApiCheck(Context context, BaseItem item, List<Attachment> attachments) {
        // only Google events with an attachment to save need the calendar api check
        if (item instanceof Event && item.getAccountType().equals("com.google")) {
            // This is the set that updateAccountsGrantedCalendarApiAccessSharedPrefs adds accounts
            // to after a true result. The first attachment for which saveAttachmentInDb returns
            // true decides: true when no set is stored or this account is missing from it.
            Set<String> savedAccounts = SettingsHelper.Attachments.getAttachmentsAccountsGrantedCalendarApiAccess(context);
            for (Attachment attachment : attachments) {
                if (AttachmentUtil.saveAttachmentInDb(attachment, item)) {
                    return (savedAccounts == null || !savedAccounts.contains(item.getAccountName()));
                }
            }
        }
        return false;
    }

    public static void updateAccountsGrantedCalendarApiAccessSharedPrefs(Context context, String account, boolean calendarApiResult) {
        // Read-modify-write: a missing set starts empty, a true result adds the account, false
        // removes it, and the whole set is written back. Adding a present account or removing an
        // absent one changes nothing.
        Set<String> syncEnabledAccountsIds = SettingsHelper.Attachments.getAttachmentsAccountsGrantedCalendarApiAccess(context);
        if (syncEnabledAccountsIds == null) {
            syncEnabledAccountsIds = new HashSet<>();
        }
        if (calendarApiResult) {
            syncEnabledAccountsIds.add(account);
        } else {
            syncEnabledAccountsIds.remove(account);
        }
        SettingsHelper.Attachments.setAttachmentsAccountsGrantedCalendarApiAccess(context, syncEnabledAccountsIds);
    }

    /**
     * Order matters. A null context gives false and a missing preference map gives true. A new
     * Drive user gives true only while the full-sync-done flag is unset, and false afterwards
     * without reaching the weekly rule. Next, more than a week since the stored timestamp gives
     * true. Otherwise any true per-account flag gives false, and with none, true is returned once
     * through the same full-sync-done flag.
     */
    public static boolean doSyncAllCalendars(Context context, List<User> users) {
        if (context == null) {
            return false;
        }
        // Mode 0 is Context.MODE_PRIVATE; the same file name is read by doSyncAllCalendarsNewUser
        // and doSyncAttachments, so all three must agree.
        SharedPreferences sharedPreferences = context.getSharedPreferences("SynchronizeGoogleDriveAttachments", 0);
        if (sharedPreferences == null || sharedPreferences.getAll() == null) {
            return true;
        }

        if (doSyncAllCalendarsNewUser(context, users)) {
            if (!SettingsHelper.Attachments.getAttachmentsGoogleServiceFullSyncDone(context)) {
                SettingsHelper.Attachments.setAttachmentsGoogleServiceFullSyncDone(context, true);
                return true;
            } else {
                return false;
            }
        }

        if (doSyncAllCalendarsWeekly(context)) {
            return true;
        }

        // Every stored value is cast to Boolean, so the file must hold only boolean entries; with
        // an empty map the loop passes and the full-sync-done flag decides.
        for (Object flag : sharedPreferences.getAll().values()) {
            if ((Boolean) flag) {
                return false;
            }
        }

        if (!SettingsHelper.Attachments.getAttachmentsGoogleServiceFullSyncDone(context)) {
            SettingsHelper.Attachments.setAttachmentsGoogleServiceFullSyncDone(context, true);
            return true;
        } else {
            return false;
        }
    }

    private static boolean doSyncAllCalendarsNewUser(Context context, List<User> users) {
        // Fewer than two users never counts as a new user, whatever their flags.
        if (users == null || users.size() < 2) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("SynchronizeGoogleDriveAttachments", 0);
        if (sharedPreferences == null || sharedPreferences.getAll() == null) {
            return false;
        }

        for (User user : users) {
            // a Google Drive user without a stored flag counts as new
            if (isGoogleDriveUser(user)) {
                // Flags are keyed by the user's email, so a Drive user whose flag is stored as
                // false counts as new, the same as one with no entry.
                if (!sharedPreferences.getBoolean(user.getEmail(), false)) {
                    return true;
                }
            }
        }

        return false;
    }

    private static boolean doSyncAllCalendarsWeekly(Context context) {
        // The int product is 604,800,000 ms (seven days) and does not overflow; the test is
        // strictly greater, so exactly one week is not enough.
        return System.currentTimeMillis() - SettingsHelper.Attachments.getAttachmentsGoogleServiceAllCalendarsTimestamp(context) > 1000 * 60 * 60 * 24 * 7;
    }

    public static boolean doSyncAttachments(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SynchronizeGoogleDriveAttachments", 0);
        if (sharedPreferences == null || sharedPreferences.getAll() == null) {
            return false;
        }

        // True as soon as any per-account flag is true; an empty or missing map gives false. Each
        // value is cast to Boolean, as in doSyncAllCalendars.
        for (Object flag : sharedPreferences.getAll().values()) {
            if ((Boolean) flag) {
                return true;
            }
        }

        return false;
    }

    // returns the owner account if it is a group calendar or the account itself, otherwise null
    public static String getOwnerAccount(BaseCollection collection, BaseItem event) {
        String ownerAccount = null;
        // A CalendarModel collection takes precedence: the event is never consulted then, so an
        // owner that is neither a group calendar address nor the account name gives null without
        // looking at the event.
        if (collection instanceof CalendarModel) {
            ownerAccount = ((CalendarModel) collection).getOwnerAccount();
            String accountName = collection.getAccountName();
            if (ownerAccount != null && (ownerAccount.contains("group.calendar.google.com") || ownerAccount.equals(accountName))) {
                return ownerAccount;
            }
        } else if (event instanceof Event) {
            ownerAccount = ((Event) event).getOwnerAccount();
            String accountName = event.getAccountName();
            if (ownerAccount != null && (ownerAccount.contains("group.calendar.google.com") || ownerAccount.equals(accountName))) {
                return ownerAccount;
            }
        }
        return null;
    }

    public static boolean isAuthenticationException(Exception e, User user) {
        // Counts a Google JSON 401, and any InvalidAccessTokenException or RetryException
        // regardless of user type, as authentication failures. For MICROSOFT_OPEN_ID users it also
        // counts any NullPointerException, or a RuntimeException whose message is exactly "One
        // Drive Unauthorized: 401". Short-circuiting means user is dereferenced only after the
        // first three checks fail.
        return (e instanceof GoogleJsonResponseException && ((GoogleJsonResponseException) e).getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
                || (e instanceof InvalidAccessTokenException)
                || (e instanceof RetryException)
                || (e instanceof NullPointerException && user.getType().equals(UserType.MICROSOFT_OPEN_ID))
                || (e instanceof RuntimeException && user.getType().equals(UserType.MICROSOFT_OPEN_ID) && e.getMessage() != null && e.getMessage().equals("One Drive Unauthorized: 401"));
    }

    public static int getStoragePermissionFlagFromAttachmentAuthFeature(int authFeature) {
        // Only auth feature 3, the audio branch in continueAfterPermissionGranted, maps to flag 2;
        // every other value, including 1, 2 and -1, gives 0.
        if(authFeature == 3) {
            return 2;
        }
        return 0;
    }
}
