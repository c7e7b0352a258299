/*
 * Manages the Android notification channels that reminders post to. A channel's sound and
 * vibration can't be changed once it exists, so each change copies a channel to a new id ending in
 * the next version number and deletes the old one. The shared reminder and vibrate-when-silent
 * versions are stored as ints in a private SharedPreferences file. Collection channels take their
 * versions from the collection objects or from the tasks provider.
 * createDefaultNotificationChannels builds any missing default channels, the update methods bump a
 * version and then call copyNotificationChannel, and all channel building goes through
 * createChannel. updateNotificationStatus separately keeps the app's reminder notification mode in
 * step with the system switch.
 */
package com.welmerel.bizcal.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseAlert;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.reminder.alerts.AlertUtils;
import com.welmerel.bizcal.reminder.alerts.RepeatSoundReceiver;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members; every method takes the Context it needs.
 */
public abstract class NotificationChannelUtil {

    /**
     * Name of the SharedPreferences file whose Integer entries map a channel id prefix to its
     * current version; updateAllNotificationChannels walks every Integer entry in it.
     */
    private static final String NOTIFICATION_CHANNEL_IDS = "NotificationChannelIds";
    /**
     * The misc channel id has no version suffix, so no method here ever re-versions it.
     */
    private static final String NOTIFICATION_CHANNEL_MISC_ID = "channel_misc";

    /**
     * The live reminder channel id is this prefix plus the stored version, e.g. version 2 gives
     * "channel_reminders2".
     */
    private static final String NOTIFICATION_CHANNEL_REMINDERS_ID = "channel_reminders";
    private static final String NOTIFICATION_CHANNEL_VIBRATE_WHEN_SILENT_ID = "channel_vibrate_when_silent";

    /**
     * Each default channel is created only when no channel with its current id exists, so repeated
     * calls leave existing channels and any user edits to them as they are. A null notManager is
     * looked up from the context, and the method returns quietly if none is available.
     */
    public static void createDefaultNotificationChannels(Context context, NotificationManager notManager) {
        if (notManager == null) {
            notManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notManager == null) {
                return;
            }
        }

        String reminderChannelId = getReminderChannelId(context);
        if (notManager.getNotificationChannel(reminderChannelId) == null) {
            String name = context.getString(R.string.channel_name_reminders);
            String description = context.getString(R.string.channel_description_reminders);

            // Vibration mode 0 makes the reminder channel itself vibrate; mode 1 instead gets the
            // separate vibrate-when-silent channel built further down.
            boolean vibrationEnabled = Settings.ReminderGeneral.getVibration(context) == 0;
            boolean showLights = Settings.ReminderGeneral.getUseLed(context);
            long[] vibrationPattern = AlertUtils.getVibrationPattern(Settings.ReminderGeneral.getVibrationLength(context));
            String ringtone = Settings.ReminderGeneral.getRingtone(context);
            Uri ringtoneUri = RepeatSoundReceiver.getRingtoneUri(ringtone, context);
            createChannel(notManager, reminderChannelId, name, NotificationManager.IMPORTANCE_HIGH, description, vibrationEnabled, vibrationPattern, ringtoneUri, showLights, null, null);
            // Writing version 0 puts the reminders key into the id file, which lets
            // updateAllNotificationChannels process the reminder channel even while its version is
            // still 0.
            SharedPreferences sharedPreferences = context.getSharedPreferences(NOTIFICATION_CHANNEL_IDS, Context.MODE_PRIVATE);
            sharedPreferences.edit().putInt(NOTIFICATION_CHANNEL_REMINDERS_ID, 0).apply();
        }

        String ongoingChannelId = SettingsHelper.Reminder.getOngoingNotificationChannelId(context);
        if (notManager.getNotificationChannel(ongoingChannelId) == null) {
            String nameOngoing = context.getString(R.string.channel_name_ongoing_reminders);
            String descriptionOngoing = context.getString(R.string.channel_description_ongoing_reminders);
            // Shown on the lockscreen means LOW importance with private visibility; otherwise the
            // channel gets MIN importance, and the null visibility makes createChannel skip
            // setLockscreenVisibility.
            int importance = Settings.ReminderOngoing.getShowOnLockscreen(context) ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_MIN;
            Integer lockscreenVisibility = Settings.ReminderOngoing.getShowOnLockscreen(context) ? Notification.VISIBILITY_PRIVATE : null;
            createChannel(notManager, ongoingChannelId, nameOngoing, importance, descriptionOngoing, false, null, null, false, null, lockscreenVisibility);
        }

        if (notManager.getNotificationChannel(NOTIFICATION_CHANNEL_MISC_ID) == null) {
            String name = context.getString(R.string.channel_name_miscellaneous);
            String description = context.getString(R.string.channel_description_miscellaneous);
            boolean showLights = Settings.ReminderGeneral.getUseLed(context);
            // The misc channel takes the system default notification sound, resolved the same way
            // as the reminder ringtone, and it never vibrates.
            String ringtone = "content://settings/system/notification_sound";
            Uri ringtoneUri = RepeatSoundReceiver.getRingtoneUri(ringtone, context);
            createChannel(notManager, NOTIFICATION_CHANNEL_MISC_ID, name, NotificationManager.IMPORTANCE_HIGH, description, false, null, ringtoneUri, showLights, null, null);
        }

        String vibrateWhenSilentChannelId = getVibrateWhenSilentChannelId(context);
        // Built only in vibration mode 1. Its version key is not written here, so the key stays
        // out of the id file until updateVibrateWhenSilentNotificationChannel bumps it.
        if (Settings.ReminderGeneral.getVibration(context) == 1 && notManager.getNotificationChannel(vibrateWhenSilentChannelId) == null) {
            String name = context.getString(R.string.channel_name_vibrate_when_silent);
            String description = context.getString(R.string.channel_description_vibrate_when_silent);
            boolean showLights = Settings.ReminderGeneral.getUseLed(context);
            long[] vibrationPattern = AlertUtils.getVibrationPattern(Settings.ReminderGeneral.getVibrationLength(context));
            createChannel(notManager, vibrateWhenSilentChannelId, name, NotificationManager.IMPORTANCE_HIGH, description, true, vibrationPattern, null, showLights, null, null);
        }
    }

    /**
     * Mirrors the system notification switch into the app's reminder mode. When the system switch
     * is off and the mode is not 2, the current mode is saved as the last mode and the mode
     * becomes 2. When the switch is back on, mode is 2 and the saved mode is 0 or 1, that mode is
     * restored and the saved value reset to -1. Example: mode 1, user blocks notifications, so
     * last becomes 1 and mode 2; user unblocks, so mode is 1 again and last is -1.
     */
    public static void updateNotificationStatus(Context context) {
        boolean notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        // Notification mode 2 means reminder notifications are turned off
        boolean setting = Settings.ReminderGeneral.getNotificationMode(context) != 2;

        if (notificationsEnabled) {
            int lastSetting = SettingsHelper.Reminder.getLastNotificationMode(context);
            if (!setting && (lastSetting == 0 || lastSetting == 1)) {
                Settings.ReminderGeneral.setNotificationMode(context, lastSetting);
                SettingsHelper.Reminder.setLastNotificationMode(-1, context);
            }
        } else if (setting) {
            SettingsHelper.Reminder.setLastNotificationMode(Settings.ReminderGeneral.getNotificationMode(context), context);
            Settings.ReminderGeneral.setNotificationMode(context, 2);
        }
    }

    /**
     * Returns true only when app notifications are enabled and, if the channel exists, its
     * importance is not NONE. A missing channel does not make the result false. For a task alert
     * with a missing channel, a matching old channel for the task list is moved to channelId,
     * which only affects later lookups.
     */
    public static boolean isChannelActive(Context context, String channelId, BaseAlert alert) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        boolean notificationsEnabled = notificationManagerCompat.areNotificationsEnabled();
        boolean channelActive = false;

        NotificationManager notManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notManager != null) {
            NotificationChannel channel = notManager.getNotificationChannel(channelId);
            if (channel != null) {
                channelActive = channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
                notificationsEnabled = notificationsEnabled && channelActive;
            } else if (alert != null && alert.getAlertItem() != null && alert.getAlertItem() instanceof Task) {
                convertCustomNotificationChannelForLocalTaskLists(notManager, channelId, alert.getAlertItem().getCollectionId());
            }
        }

        return notificationsEnabled;
    }

    /**
     * Matches by substring, so the first channel whose id contains collectionId is returned, in
     * the order the platform lists them. The shared reminder, vibrate-when-silent and misc
     * channels are never returned.
     */
    private static NotificationChannel getNotificationChannelForCollectionId(NotificationManager notManager, String collectionId) {
        List<NotificationChannel> notificationChannels = notManager.getNotificationChannels();
        if (notificationChannels != null) {
            for (NotificationChannel channel : notificationChannels) {
                if (channel.getId() != null && channel.getId().contains(collectionId) && !isSharedChannelId(channel.getId())) {
                    return channel;
                }
            }
        }

        return null;
    }

    /**
     * Prefix checks match any version of the reminder and vibrate-when-silent ids, e.g.
     * "channel_reminders3"; the unversioned misc id needs an exact match.
     */
    private static boolean isSharedChannelId(String id) {
        return id.startsWith(NOTIFICATION_CHANNEL_REMINDERS_ID)
                || id.startsWith(NOTIFICATION_CHANNEL_VIBRATE_WHEN_SILENT_ID)
                || id.equals(NOTIFICATION_CHANNEL_MISC_ID);
    }

    /**
     * Applies only to ids beginning "task_list". It rebuilds the first channel whose id contains
     * the collection id under channelId, keeping that channel's name, importance, sound,
     * vibration, lights and lockscreen visibility, then deletes the old channel.
     */
    private static void convertCustomNotificationChannelForLocalTaskLists(NotificationManager notManager, String channelId, String collectionId) {
        if (channelId.startsWith("task_list")) {
            NotificationChannel oldChannel = getNotificationChannelForCollectionId(notManager, collectionId);
            if (oldChannel != null) {
                createChannel(notManager, channelId, oldChannel.getName().toString(), oldChannel.getImportance(),
                        oldChannel.getDescription(), oldChannel.shouldVibrate(), oldChannel.getVibrationPattern(), oldChannel.getSound(),
                        oldChannel.shouldShowLights(), oldChannel.getLightColor(), oldChannel.getLockscreenVisibility());

                notManager.deleteNotificationChannel(oldChannel.getId());
            }
        }
    }

    /**
     * Returns IMPORTANCE_DEFAULT when either the manager or the channel is missing, so an unknown
     * channel reads as normal importance.
     */
    public static int getChannelImportance(Context context, String channelId) {
        NotificationManager notManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notManager != null) {
            NotificationChannel channel = notManager.getNotificationChannel(channelId);
            if (channel != null) {
                return channel.getImportance();
            }
        }

        return NotificationManager.IMPORTANCE_DEFAULT;
    }

    /**
     * Returns false when the manager or the channel is missing.
     */
    public static boolean canOverwriteDoNotDisturb(Context context, String channelId) {
        NotificationManager notManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notManager != null) {
            NotificationChannel channel = notManager.getNotificationChannel(channelId);
            if (channel != null) {
                return channel.canBypassDnd();
            }
        }

        return false;
    }

    /**
     * The previous sound is read from the current reminder channel, because a null alert resolves
     * to getReminderChannelId. The check passes when exactly one value is null or when both are
     * set and differ, so null and null, or two equal URIs, change nothing. The version is stored
     * before copying, so getReminderChannelId already returns the new id by the time the channel
     * is created.
     */
    public static void updateReminderNotificationChannel(Context context, String ringtone) {
        String prevRingtone = getReminderRingtone(context, null);
        if ((prevRingtone != null || ringtone != null) && (prevRingtone == null || !prevRingtone.equals(ringtone))) {
            int reminderChannelVersion = getReminderChannelVersion(context);
            String oldChannelId = NOTIFICATION_CHANNEL_REMINDERS_ID + reminderChannelVersion;
            String newChannelId = NOTIFICATION_CHANNEL_REMINDERS_ID + (reminderChannelVersion + 1);

            SharedPreferences sharedPreferences = context.getSharedPreferences(NOTIFICATION_CHANNEL_IDS, Context.MODE_PRIVATE);
            sharedPreferences.edit().putInt(NOTIFICATION_CHANNEL_REMINDERS_ID, reminderChannelVersion + 1).apply();

            // A null name makes the copy delete the old channel. A false sound-selection flag
            // makes the copy parse ringtone, so a null or empty ringtone leaves the new channel
            // silent.
            copyNotificationChannel(context, oldChannelId, newChannelId, null, null, ringtone, false, null, null, null);
        }
    }

    /**
     * Unlike the reminder update, this returns without bumping the version when the current
     * channel does not exist, e.g. when vibration mode 1 was never used. Passing true for sound
     * selection keeps the old channel's sound.
     */
    public static void updateVibrateWhenSilentNotificationChannel(Context context, long[] vibrationPattern, Boolean vibrationEnabled) {
        int vibrateWhenSilentChannelVersion = getVibrateWhenSilentChannelVersion(context);
        String oldChannelId = NOTIFICATION_CHANNEL_VIBRATE_WHEN_SILENT_ID + vibrateWhenSilentChannelVersion;

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = mNotificationManager.getNotificationChannel(oldChannelId);
        if (channel == null) {
            return;
        }

        String newChannelId = NOTIFICATION_CHANNEL_VIBRATE_WHEN_SILENT_ID + (vibrateWhenSilentChannelVersion + 1);

        SharedPreferences sharedPreferences = context.getSharedPreferences(NOTIFICATION_CHANNEL_IDS, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(NOTIFICATION_CHANNEL_VIBRATE_WHEN_SILENT_ID, vibrateWhenSilentChannelVersion + 1).apply();

        copyNotificationChannel(context, oldChannelId, newChannelId, null, null, null, true, vibrationEnabled, vibrationPattern, null);
    }

    /**
     * A null ringtone with no sound selection sends the collection back to the shared reminder
     * channel, so any custom channel is deleted. Otherwise an existing custom channel is copied to
     * its next version. The collection id is passed so that a channel whose id merely contains it
     * can serve as the source if the exact old id is missing. With no custom channel yet, a new
     * one is copied from the reminder channel under the collection's name.
     */
    public static void updateCollectionNotificationChannel(Context context, BaseCollection collection, String ringtone, boolean showSoundSelection, Boolean vibrationEnabled, long[] vibrationPattern) {
        String baseId = collection.getCustomNotificationChannelBaseId();

        if (ringtone == null && !showSoundSelection) {
            if (collection.hasCustomNotificationChannel()) {
                deleteChannel(context, collection);
            }
        } else {
            if (collection.hasCustomNotificationChannel()) {
                String oldId = baseId + collection.getCustomNotificationChannelVersion();
                String newId = baseId + collection.nextCustomNotificationChannelVersion(context);
                copyNotificationChannel(context, oldId, newId, null, null, ringtone, showSoundSelection, vibrationEnabled, vibrationPattern, collection.getId());
            } else {
                String defaultName = collection.getName();
                int version = collection.nextCustomNotificationChannelVersion(context);
                createCustomNotificationChannel(context, defaultName, version, ringtone, showSoundSelection, vibrationEnabled, vibrationPattern, baseId);
            }
        }
    }

    /**
     * The defaults are ensured first because the new channel is copied from the current reminder
     * channel, and the copy does nothing if that source is missing. A non-null name means the
     * reminder channel is kept rather than deleted.
     */
    public static void createCustomNotificationChannel(Context context, String collectionName, int version, String ringtone, boolean showSoundSelection, Boolean vibrationEnabled, long[] vibrationPattern, String baseId) {
        createDefaultNotificationChannels(context, null);

        String name = collectionName;
        String newId = baseId + version;
        String oldId = getReminderChannelId(context);
        copyNotificationChannel(context, oldId, newId, name, null, ringtone, showSoundSelection, vibrationEnabled, vibrationPattern, null);
    }

    /**
     * Pushes lights and vibration settings into every versioned channel. It first handles the
     * id-file entries, then task lists, then birthday types read from the tasks provider. Each
     * channel moves from version to version+1, and after each provider loop an update goes to that
     * table's increment-channel-version URI.
     */
    public static void updateAllNotificationChannels(Context context, Boolean showLights, Boolean vibrationEnabled, long[] vibrationPattern) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(NOTIFICATION_CHANNEL_IDS, Context.MODE_PRIVATE);
        Map<String, ?> idMap = sharedPreferences.getAll();
        for (Map.Entry<String, ?> entry : idMap.entrySet()) {
            if (entry.getValue() instanceof Integer) {
                String channelId = entry.getKey();
                int version = (int) entry.getValue();
                // Entries still at version 0 are skipped, except the reminders key, which
                // createDefaultNotificationChannels records as 0 for a reminder channel that
                // already exists.
                if (version > 0 || channelId.equals(NOTIFICATION_CHANNEL_REMINDERS_ID)) {
                    // The vibrate when silent channel is skipped here
                    if (!channelId.equals(NOTIFICATION_CHANNEL_VIBRATE_WHEN_SILENT_ID)) {
                        String oldId = channelId + version;
                        String newId = channelId + (version + 1);
                        sharedPreferences.edit().putInt(entry.getKey(), version + 1).apply();

                        // A null name deletes the old channel, and true for sound selection
                        // carries the old sound across unchanged.
                        copyNotificationChannel(context, oldId, newId, null, showLights, null, true, vibrationEnabled, vibrationPattern, null);
                    }
                }
            }
        }

        String[] tasklistsProjection = {"tasklist_account_name", "tasklist_id", "tasklist_custom_notification_channel_version"};
        // Only lists with a version above 0 have their own channel. Ids are "task_list" plus
        // account name, list id and version. The list id is passed as collectionId so that an old
        // channel containing it can still be found.
        Cursor cursor = context.getContentResolver().query(TasksContract.Tasklists.CONTENT_URI, tasklistsProjection, "tasklist_custom_notification_channel_version > 0", null, null);
        if (cursor != null) {
            // The cursor is rewound to before the first row so that moveToNext visits every row,
            // starting with the first.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String accountName = cursor.getString(cursor.getColumnIndex("tasklist_account_name"));
                String id = cursor.getString(cursor.getColumnIndex("tasklist_id"));
                int version = cursor.getInt(cursor.getColumnIndex("tasklist_custom_notification_channel_version"));
                String baseId = "task_list" + accountName + id;
                String oldId = baseId + version;
                String newId = baseId + (version + 1);

                copyNotificationChannel(context, oldId, newId, null, showLights, null, true, vibrationEnabled, vibrationPattern, id);
            }
            cursor.close();
        }

        context.getContentResolver().update(TasksContract.Tasklists.CONTENT_URI_INCREMENT_CHANNEL_VERSION, null, null, null);

        String[] birthdayTypesProjection = {"birthdaytype_id", "birthdaytype_custom_notification_channel_version"};
        // Birthday type ids are "birthday_type" plus type id plus version. No collectionId is
        // passed, so a birthday type whose exact old id is missing is skipped.
        cursor = context.getContentResolver().query(TasksContract.BirthdayTypes.CONTENT_URI, birthdayTypesProjection, "birthdaytype_custom_notification_channel_version > 0", null, null);
        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("birthdaytype_id"));
                int version = cursor.getInt(cursor.getColumnIndex("birthdaytype_custom_notification_channel_version"));
                String baseId = "birthday_type" + id;
                String oldId = baseId + version;
                String newId = baseId + (version + 1);

                copyNotificationChannel(context, oldId, newId, null, showLights, null, true, vibrationEnabled, vibrationPattern, null);
            }
            cursor.close();
        }

        context.getContentResolver().update(TasksContract.BirthdayTypes.CONTENT_URI_INCREMENT_CHANNEL_VERSION, null, null, null);
    }

    /**
     * Each non-null custom value overrides the matching setting of the old channel, and a null
     * value keeps the old setting. If oldId is missing, a channel found through collectionId is
     * used as the source; with no collectionId, or no match, nothing happens.
     */
    public static void copyNotificationChannel(Context context, String oldId, String newId, String customName, Boolean customShowLights, String customRingtone, boolean customShowSoundSelection, Boolean customVibrationEnabled, long[] customVibrationPattern, String collectionId) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager == null) {
            return;
        }

        NotificationChannel oldChannel = mNotificationManager.getNotificationChannel(oldId);
        if (oldChannel == null) {
            if (collectionId == null) {
                return;
            }

            oldChannel = getNotificationChannelForCollectionId(mNotificationManager, collectionId);
            if (oldChannel == null) {
                return;
            }
        }

        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // Importance never drops below DEFAULT: LOW (2) becomes DEFAULT (3), while HIGH (4) stays
        // HIGH.
        importance = Math.max(oldChannel.getImportance(), importance);
        String name = customName != null ? customName : (String) oldChannel.getName();
        boolean showLights = customShowLights != null ? customShowLights : oldChannel.shouldShowLights();
        boolean vibrationEnabled = customVibrationEnabled != null ? customVibrationEnabled : oldChannel.shouldVibrate();
        long[] vibrationPattern = customVibrationPattern != null ? customVibrationPattern : oldChannel.getVibrationPattern();
        // Sound selection keeps the old sound and ignores customRingtone. Otherwise a non-empty
        // customRingtone is parsed, and a null or empty one gives a silent channel.
        Uri ringtoneUri = null;
        if (customShowSoundSelection) {
            ringtoneUri = oldChannel.getSound();
        } else if (!TextUtils.isEmpty(customRingtone)) {
            ringtoneUri = Uri.parse(customRingtone);
        }

        // With a custom name, the copy is a new sibling of its source, as when
        // createCustomNotificationChannel copies from the reminder channel, so the source stays.
        // Without one, the copy replaces the channel at oldId.
        if (customName == null) {
            mNotificationManager.deleteNotificationChannel(oldId);
        }

        // Description, light color and lockscreen visibility are always taken over from the old
        // channel.
        createChannel(mNotificationManager, newId, name, importance, oldChannel.getDescription(), vibrationEnabled, vibrationPattern, ringtoneUri, showLights, oldChannel.getLightColor(), oldChannel.getLockscreenVisibility());
    }

    public static String getReminderChannelId(Context context) {
        // Until a version is stored this is version 0, i.e. "channel_reminders0".
        return NOTIFICATION_CHANNEL_REMINDERS_ID + getReminderChannelVersion(context);
    }

    private static int getReminderChannelVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(NOTIFICATION_CHANNEL_IDS, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(NOTIFICATION_CHANNEL_REMINDERS_ID, 0);
    }

    public static String getVibrateWhenSilentChannelId(Context context) {
        return NOTIFICATION_CHANNEL_VIBRATE_WHEN_SILENT_ID + getVibrateWhenSilentChannelVersion(context);
    }

    private static int getVibrateWhenSilentChannelVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(NOTIFICATION_CHANNEL_IDS, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(NOTIFICATION_CHANNEL_VIBRATE_WHEN_SILENT_ID, 0);
    }

    /**
     * An alert with its own channel gets its item's base id plus the alert's version; a null
     * alert, or one without a custom channel, gets the shared reminder channel.
     */
    public static String getChannelId(Context context, BaseAlert alert) {
        if (alert != null && alert.hasCustomNotificationChannel(context)) {
            int version = alert.getCustomNotificationChannelVersion();
            String baseId = alert.getAlertItem().getCustomNotificationChannelBaseId();
            return  baseId + version;
        } else {
            return getReminderChannelId(context);
        }
    }

    /**
     * For Google accounts with a collection id, the base is "calendar" plus account name plus
     * collection id. Otherwise it is baseId plus account name plus categoryCollectionId. Callers
     * append the version number.
     */
    public static String getChannelBaseId(String baseId, String accountType, String accountName, String categoryCollectionId, String collectionId) {
        if (collectionId != null && !TextUtils.isEmpty(accountType) && accountType.equals("com.google")) {
            return "calendar" + accountName + collectionId;
        } else {
            return baseId + accountName + categoryCollectionId;
        }
    }

    /**
     * Deletes the current ongoing channel and rebuilds it under a new id so that changed
     * lockscreen settings take effect. The first run of digits is incremented, e.g. an id ending
     * in 7 becomes one ending in 8; an id with no digits gets "1" appended.
     */
    public static void updateOngoingNotificationChannel(Context context) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager == null) {
            return;
        }

        String oldId = SettingsHelper.Reminder.getOngoingNotificationChannelId(context);
        mNotificationManager.deleteNotificationChannel(oldId);

        String newId;
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(oldId);
        if (m.find()) {
            int number = Integer.parseInt(m.group());
            newId = oldId.replace(String.valueOf(number), String.valueOf(number+1));
        } else {
            newId = oldId + "1";
        }

        // The new id must be saved first, because createDefaultNotificationChannels builds only
        // missing channels, and it reads this id to create the ongoing channel with the current
        // settings.
        SettingsHelper.Reminder.setOngoingNotificationChannelId(newId, context);
        createDefaultNotificationChannels(context, mNotificationManager);
    }

    /**
     * With no manager, the result falls back to the alert's custom ringtone, then to the general
     * ringtone setting. With a manager, it is the sound of the alert's channel, or null when that
     * channel is missing or silent. updateReminderNotificationChannel compares against this value.
     */
    public static String getReminderRingtone(Context context, BaseAlert alert) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager == null) {
            if (alert != null) {
                String ringtone = alert.getCustomRingtoneUri();
                if (ringtone != null) {
                    return ringtone;
                }
            }

            return Settings.ReminderGeneral.getRingtone(context);
        }

        NotificationChannel channel = mNotificationManager.getNotificationChannel(getChannelId(context, alert));
        if (channel != null && channel.getSound() != null) {
            return channel.getSound().toString();
        } else {
            return null;
        }
    }

    /**
     * True only when the shared reminder channel exists and vibrates; a null alert always resolves
     * to that channel.
     */
    public static boolean getReminderChannelVibrationEnabled(Context context) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = mNotificationManager.getNotificationChannel(getChannelId(context, null));

        return channel != null && channel.shouldVibrate();
    }

    /**
     * Returns null when the collection has no custom channel or the channel is missing, an empty
     * string when the channel exists without a sound, and otherwise the sound URI as a string.
     */
    public static String getRingtone(Context context, BaseCollection collection) {
        if (!collection.hasCustomNotificationChannel()) {
            return null;
        }

        int version = collection.getCustomNotificationChannelVersion();
        String baseId = collection.getCustomNotificationChannelBaseId();
        String customNotificationChannelId =  baseId + version;

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager == null) {
            return null;
        }

        NotificationChannel channel = mNotificationManager.getNotificationChannel(customNotificationChannelId);
        if (channel != null) {
            Uri sound = channel.getSound();
            if (sound != null) {
                return sound.toString();
            } else {
                return "";
            }
        } else {
            return null;
        }
    }

    /**
     * Audio attributes are built only when there is a sound; setSound with a null URI makes the
     * channel silent. Badges are always off, and the vibration pattern is applied only when
     * vibration is enabled.
     */
    private static void createChannel(NotificationManager notificationManager, String id, String name, int importance, String description, boolean vibrationEnabled, long[] vibrationPattern, Uri ringtoneUri, boolean showLights, Integer lightColor, Integer lockscreenVisibility) {
        AudioAttributes audioAttributes = null;
        if (ringtoneUri != null) {
            audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                    .build();
        }

        NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
        notificationChannel.setDescription(description);
        notificationChannel.setShowBadge(false);

        notificationChannel.enableVibration(vibrationEnabled);
        if (vibrationEnabled && vibrationPattern != null) {
            notificationChannel.setVibrationPattern(vibrationPattern);
        }

        notificationChannel.setSound(ringtoneUri, audioAttributes);

        notificationChannel.enableLights(showLights);
        if (lightColor != null) {
            notificationChannel.setLightColor(lightColor);
        }
        if (lockscreenVisibility != null) {
            notificationChannel.setLockscreenVisibility(lockscreenVisibility);
        }

        // An IllegalStateException is logged instead of thrown, so callers such as
        // copyNotificationChannel, which may already have deleted the old channel, carry on.
        try {
            notificationManager.createNotificationChannel(notificationChannel);
        } catch (IllegalStateException ex) {
            LogUtil.logException(ex);
        }
    }

    private static void deleteChannel(Context context, BaseCollection collection) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager == null) {
            return;
        }

        // The int returned by removeCustomNotificationChannel is appended to the base id to name
        // the channel that gets deleted, so this call has to come before the id is built.
        int version = collection.removeCustomNotificationChannel(context);
        String baseId = collection.getCustomNotificationChannelBaseId();
        String channelId = baseId + version;
        mNotificationManager.deleteNotificationChannel(channelId);
    }
}
