package com.welmerel.bizcal.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.Preference;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.preference.CheckBoxPreference;
import com.welmerel.bizcal.preference.IntListPreference;
import com.welmerel.bizcal.reminder.ongoingnotification.OngoingNotificationService;
import com.welmerel.bizcal.ui.BasePreferenceFragment;
import com.welmerel.bizcal.ui.dialogs.MessageDialogFragment;
import com.welmerel.bizcal.util.DateTimeUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.NotificationChannelUtil;

/**
 * Settings of the ongoing notification that lists the current and next items: on or off, the
 * time window (minutes back and ahead), all-day items, showing it when empty, and on the lock
 * screen (asked in a dialog first, whose answer calls {@link #setOnLockscreen()} or
 * {@link #removeFromLockscreen()}). Every change rebuilds the notification.
 */
public class ReminderOngoingPreferences extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {

    private static final String KEY_ENABLED = "is_enabled";
    private static final String KEY_LOCKSCREEN = "show_on_lockscreen";
    private static final String KEY_GO_BACK = "go_back_minutes";
    private static final String KEY_GO_FORWARD = "go_forward_minutes";
    private static final String KEY_ALL_DAY = "show_all_day_events";
    private static final String KEY_IF_EMPTY = "show_if_empty";

    private static final int[] GO_BACK_MINUTES = {0, 5, 10, 15, 30, 60};
    private static final int[] GO_FORWARD_MINUTES = {30, 60, 120, 240, 480, 720, 1440};

    private CheckBoxPreference mPrefLockscreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_reminder_ongoing);

        mPrefLockscreen = findPreference(KEY_LOCKSCREEN);
        setupMinutes(findPreference(KEY_GO_BACK), GO_BACK_MINUTES);
        setupMinutes(findPreference(KEY_GO_FORWARD), GO_FORWARD_MINUTES);

        for (String key : new String[]{KEY_ENABLED, KEY_LOCKSCREEN, KEY_GO_BACK, KEY_GO_FORWARD, KEY_ALL_DAY, KEY_IF_EMPTY}) {
            Preference preference = findPreference(key);
            if (preference != null) {
                preference.setOnPreferenceChangeListener(this);
            }
        }
    }

    private void setupMinutes(IntListPreference preference, int[] minutes) {
        if (preference == null) {
            return;
        }
        String[] entries = new String[minutes.length];
        for (int i = 0; i < minutes.length; i++) {
            entries[i] = DateTimeUtil.formatMinutes(requireContext(), minutes[i], false);
        }
        preference.setEntries(entries);
        preference.setEntryValues(minutes);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == mPrefLockscreen) {
            if (Boolean.TRUE.equals(newValue)) {
                // Reminders on the lock screen can be read by anyone holding the phone: asked first
                MessageDialogFragment.showDialog(mActivity, this, "TAG:message.dialog.fragment.show.reminder.on.lockscreen",
                        R.string.cancel, R.string.ok, bundle -> setOnLockscreen(), this::removeFromLockscreen,
                        getString(R.string.pref_ongoing_lockscreen), getString(R.string.pref_ongoing_lockscreen_message));
                return false;
            }
            Settings.ReminderOngoing.setShowOnLockscreen(requireContext(), false);
            updateLockscreenChannel(requireContext());
        }
        // The new value is stored once this returns; the notification is rebuilt after that
        final Context context = requireContext().getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> updateNotification(context));
        return true;
    }

    /** The user agreed: the ongoing notification shows on the lock screen. */
    public void setOnLockscreen() {
        if (!isAdded()) {
            return;
        }
        Settings.ReminderOngoing.setShowOnLockscreen(requireContext(), true);
        if (mPrefLockscreen != null) {
            mPrefLockscreen.setChecked(true);
        }
        updateLockscreenChannel(requireContext());
        updateNotification(requireContext());
    }

    /** The user declined: the ongoing notification stays off the lock screen. */
    public void removeFromLockscreen() {
        if (!isAdded()) {
            return;
        }
        Settings.ReminderOngoing.setShowOnLockscreen(requireContext(), false);
        if (mPrefLockscreen != null) {
            mPrefLockscreen.setChecked(false);
        }
        updateLockscreenChannel(requireContext());
        updateNotification(requireContext());
    }

    /** The channel carries the lock screen visibility, so it is made again. */
    private static void updateLockscreenChannel(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannelUtil.updateOngoingNotificationChannel(context);
        }
    }

    /** Shows, updates or removes the ongoing notification after a change. */
    private static void updateNotification(Context context) {
        try {
            context.startService(new Intent(context, OngoingNotificationService.class));
        } catch (IllegalStateException e) {
            // Not allowed in the background; the service's own schedule updates it later
            LogUtil.logException(e);
        }
    }
}
