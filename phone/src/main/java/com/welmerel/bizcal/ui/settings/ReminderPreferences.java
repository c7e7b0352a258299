package com.welmerel.bizcal.ui.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;
import androidx.preference.Preference;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.preference.IntListPreference;
import com.welmerel.bizcal.ui.BasePreferenceFragment;
import com.welmerel.bizcal.util.DateTimeUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.NotificationChannelUtil;

/**
 * General reminder settings (also the screen the system opens for the app's notification
 * settings): the reminder mode (0 pop-up, before Android 10 only; 1 notification; 2 off), the
 * snooze times, and the system settings of the reminder channel. The ongoing notification and the
 * missed-call settings are screens of their own, linked from here.
 */
public class ReminderPreferences extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {

    private static final String KEY_NOTIFICATION_MODE = "notification_mode";
    private static final String KEY_SNOOZE_ALL = "snooze_all";
    private static final String KEY_SNOOZE_INDIVIDUAL = "snooze_individual";
    private static final String KEY_CHANNEL_SETTINGS = "reminder_channel_settings";

    private IntListPreference mPrefNotificationMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode follows the system: blocked notifications read as "off" (and come back after)
        NotificationChannelUtil.updateNotificationStatus(requireContext());
        addPreferencesFromResource(R.xml.preferences_reminder);

        mPrefNotificationMode = findPreference(KEY_NOTIFICATION_MODE);
        if (mPrefNotificationMode != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Pop-ups over other apps are gone from Android 10 on
                mPrefNotificationMode.setEntries(new String[]{getString(R.string.pref_reminder_mode_notification),
                        getString(R.string.pref_reminder_mode_off)});
                mPrefNotificationMode.setEntryValues(new int[]{1, 2});
            } else {
                mPrefNotificationMode.setEntries(new String[]{getString(R.string.pref_reminder_mode_popup),
                        getString(R.string.pref_reminder_mode_notification), getString(R.string.pref_reminder_mode_off)});
                mPrefNotificationMode.setEntryValues(new int[]{0, 1, 2});
            }
            mPrefNotificationMode.setOnPreferenceChangeListener(this);
        }

        setupSnoozePreference(findPreference(KEY_SNOOZE_ALL));
        setupSnoozePreference(findPreference(KEY_SNOOZE_INDIVIDUAL));

        Preference channelSettings = findPreference(KEY_CHANNEL_SETTINGS);
        if (channelSettings != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            getPreferenceScreen().removePreference(channelSettings);
        }
    }

    /** Entries: "ask each time" (0), then the snooze times of R.array.snooze_minutes. */
    private void setupSnoozePreference(IntListPreference preference) {
        if (preference == null) {
            return;
        }
        int[] minutes = getResources().getIntArray(R.array.snooze_minutes);
        int[] values = new int[minutes.length + 1];
        String[] entries = new String[minutes.length + 1];
        values[0] = 0;
        entries[0] = getString(R.string.pref_snooze_ask);
        for (int i = 0; i < minutes.length; i++) {
            values[i + 1] = minutes[i];
            entries[i + 1] = DateTimeUtil.formatMinutes(requireContext(), minutes[i], false);
        }
        preference.setEntries(entries);
        preference.setEntryValues(values);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == mPrefNotificationMode && newValue instanceof Integer) {
            int mode = (Integer) newValue;
            if (mode != 2 && !NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
                // The system blocks the app's notifications: they have to be allowed there first
                openNotificationSettings(null);
            }
            // The user's choice replaces the mode remembered while notifications were blocked
            SettingsHelper.Reminder.setLastNotificationMode(-1, requireContext());
        }
        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if (KEY_CHANNEL_SETTINGS.equals(preference.getKey())) {
            openNotificationSettings(NotificationChannelUtil.getReminderChannelId(requireContext()));
            return true;
        }
        return super.onPreferenceTreeClick(preference);
    }

    /** The system settings of the app's notifications, or of one channel (Android 8 and later). */
    private void openNotificationSettings(String channelId) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(channelId != null ? android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS
                    : android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, requireContext().getPackageName());
            if (channelId != null) {
                intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, channelId);
            }
        } else {
            intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    android.net.Uri.fromParts("package", requireContext().getPackageName(), null));
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.logException(e);
        }
    }
}
