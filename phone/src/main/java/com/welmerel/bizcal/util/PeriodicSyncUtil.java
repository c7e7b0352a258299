package com.welmerel.bizcal.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.provider.CalendarContract;

import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.android.account.AndroidAccountManager;
import com.welmerel.bizcal.data.provider.TasksContract;
import com.welmerel.bizcal.data.settings.SettingsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The periodic syncs of the signed-in users (the app's Android accounts, type
 * {@link AndroidAccountManager#ACCOUNT_TYPE}): tasks through the tasks provider's authority,
 * events through the calendar provider's. SyncUtil's setPeriodicTaskSync, setPeriodicEventSync
 * and setPeriodicSync hand over to these (MaintenancePreferences, MainActivity, the boot receiver,
 * the sign-in screens).
 */
public final class PeriodicSyncUtil {

    private PeriodicSyncUtil() {
    }

    /**
     * Every task account syncs every {@code seconds} seconds (0 or less: no periodic sync).
     *
     * @param users the users to sync; when the list holds noos {@link User}s, only their accounts,
     *              else every account of the app that syncs tasks
     */
    public static void setPeriodicTaskSync(Context context, int seconds, List users) {
        setPeriodic(context, TasksContract.AUTHORITY, seconds, users);
        SettingsHelper.Sync.setPeriodicTaskSyncTimestamp(context, System.currentTimeMillis());
    }

    /** As {@link #setPeriodicTaskSync}, for the events of the calendar accounts. */
    public static void setPeriodicEventSync(Context context, int seconds, List users) {
        setPeriodic(context, CalendarContract.AUTHORITY, seconds, users);
    }

    /** Every task account of the app syncs every {@code seconds} seconds. */
    public static void setPeriodicSync(Context context, int seconds) {
        setPeriodic(context, TasksContract.AUTHORITY, seconds, null);
    }

    private static void setPeriodic(Context context, String authority, int seconds, List users) {
        if (context == null) {
            return;
        }
        for (Account account : getAccounts(context, users)) {
            // Only accounts that sync this authority at all get a periodic sync
            if (ContentResolver.getIsSyncable(account, authority) <= 0) {
                continue;
            }
            if (seconds > 0) {
                ContentResolver.addPeriodicSync(account, authority, Bundle.EMPTY, seconds);
            } else {
                ContentResolver.removePeriodicSync(account, authority, Bundle.EMPTY);
            }
        }
    }

    private static List<Account> getAccounts(Context context, List users) {
        List<Account> accounts = new ArrayList<>();
        boolean hasUsers = false;
        if (users != null) {
            AndroidAccountManager accountManager = null;
            for (Object user : users) {
                if (user instanceof User) {
                    hasUsers = true;
                    if (accountManager == null) {
                        accountManager = new AndroidAccountManager(context);
                    }
                    Account account = accountManager.userAccount(((User) user).getId());
                    if (account != null) {
                        accounts.add(account);
                    }
                }
            }
        }
        if (!hasUsers) {
            for (Account account : AccountManager.get(context).getAccountsByType(AndroidAccountManager.ACCOUNT_TYPE)) {
                accounts.add(account);
            }
        }
        return accounts;
    }
}
