package com.welmerel.bizcal.data.ops;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.welmerel.bizcal.util.LogUtil;

/**
 * Reads the accounts of the device.
 */
public final class AccountLoaderHelper {

    private AccountLoaderHelper() {
    }

    /**
     * The Google accounts of the device, together with the Google accounts that only own calendars
     * of the calendar provider; null when there are none or they cannot be read.
     */
    public static Account[] loadGoogleAccounts(Context context) {
        if (context == null) {
            return null;
        }
        Account[] accounts = null;
        try {
            AccountManager accountManager = AccountManager.get(context);
            if (accountManager != null) {
                accounts = accountManager.getAccountsByType("com.google");
            }
        } catch (SecurityException e) {
            LogUtil.logException(e);
        }
        return CalendarLoaderHelper.addMissingGoogleAccountsFromCalendars(context, accounts);
    }
}
