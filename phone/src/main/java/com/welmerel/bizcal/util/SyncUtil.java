package com.welmerel.bizcal.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.provider.CalendarContract;

import com.dorderex.noos.auth.TokenManager;
import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.android.AuthComponent;
import com.dorderex.noos.auth.android.account.AndroidAccountManager;
import com.welmerel.bizcal.BizCalApplication;
import com.welmerel.bizcal.data.provider.TasksContract;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Sync helpers. The periodic-sync setters that the settings call hand over to
 * {@link PeriodicSyncUtil}.
 * <p>
 * Manual syncs are requests to the noos sync adapter of the app's accounts (type
 * {@link AndroidAccountManager#ACCOUNT_TYPE}) for the calendar provider's authority (events) and
 * the tasks provider's ({@link TasksContract#AUTHORITY}, tasks). Without an account they cover
 * every account that syncs the authority. The boolean of startManualSync says whether tasks are
 * synced too (callers that start the task sync themselves pass false).
 */
public class SyncUtil {

    /** Periodic task sync of the given users every {@code seconds} seconds (0: none). */
    public static void setPeriodicTaskSync(Context context, int seconds, List users) {
        PeriodicSyncUtil.setPeriodicTaskSync(context, seconds, users);
    }

    /** Periodic event sync of the given users every {@code seconds} seconds (0: none). */
    public static void setPeriodicEventSync(Context context, int seconds, List users) {
        PeriodicSyncUtil.setPeriodicEventSync(context, seconds, users);
    }

    /** Periodic task sync of every account of the app (the older screens' form). */
    public static void setPeriodicSync(int seconds) {
        PeriodicSyncUtil.setPeriodicSync(BizCalApplication.getAppContext(), seconds);
    }

    /** A manual sync of every account's events and, with {@code includeTasks}, tasks. */
    public static void startManualSync(boolean includeTasks) {
        startManualSync(includeTasks, BizCalApplication.getAppContext());
    }

    /** A manual sync of every account's events and, with {@code includeTasks}, tasks. */
    public static void startManualSync(boolean includeTasks, Context context) {
        if (context == null) {
            return;
        }
        for (Account account : getAccounts(context, CalendarContract.AUTHORITY)) {
            requestSync(account, CalendarContract.AUTHORITY, false, false);
        }
        if (includeTasks) {
            for (Account account : getAccounts(context, TasksContract.AUTHORITY)) {
                requestSync(account, TasksContract.AUTHORITY, false, false);
            }
        }
    }

    /** An immediate sync of the account's events and, with {@code includeTasks}, tasks. */
    public static void startManualSyncNow(boolean includeTasks, Account account, Context context) {
        if (account == null) {
            startManualSync(includeTasks, context);
            return;
        }
        requestSync(account, CalendarContract.AUTHORITY, true, false);
        if (includeTasks) {
            requestSync(account, TasksContract.AUTHORITY, true, false);
        }
    }

    /** A manual task sync of the account, or of every task account when it is null. */
    public static void startManualSyncTasks(Account account, Context context) {
        if (account != null) {
            requestSync(account, TasksContract.AUTHORITY, false, false);
            return;
        }
        Context ctx = context != null ? context : BizCalApplication.getAppContext();
        if (ctx == null) {
            return;
        }
        for (Account a : getAccounts(ctx, TasksContract.AUTHORITY)) {
            requestSync(a, TasksContract.AUTHORITY, false, false);
        }
    }

    /** An immediate task sync of the account (of every task account when it is null). */
    public static void startManualSyncTasksNow(Account account, Context context) {
        if (account == null) {
            startManualSyncTasks(null, context);
            return;
        }
        requestSync(account, TasksContract.AUTHORITY, true, false);
    }

    /** An immediate event sync of the account, or of every calendar account when it is null. */
    public static void startManualSyncEventsNow(Account account) {
        if (account != null) {
            requestSync(account, CalendarContract.AUTHORITY, true, false);
            return;
        }
        Context context = BizCalApplication.getAppContext();
        if (context == null) {
            return;
        }
        for (Account a : getAccounts(context, CalendarContract.AUTHORITY)) {
            requestSync(a, CalendarContract.AUTHORITY, true, false);
        }
    }

    /** A manual task sync of the given accounts. */
    public static void startManualTaskSync(List<Account> accounts) {
        if (accounts == null) {
            return;
        }
        for (Account account : accounts) {
            if (account != null) {
                requestSync(account, TasksContract.AUTHORITY, false, false);
            }
        }
    }

    /**
     * A full sync of a Microsoft account: every calendar and event (and, with {@code includeTasks},
     * every list and task) is downloaded again, not only the changes.
     */
    public static void startManualMsFullSync(boolean includeTasks, Account account, Context context) {
        if (account == null) {
            return;
        }
        requestSync(account, CalendarContract.AUTHORITY, true, true);
        if (includeTasks) {
            requestSync(account, TasksContract.AUTHORITY, true, true);
        }
    }

    /** Turns the automatic (change-triggered) sync of the account's authority on or off. */
    public static void setAutomaticallySync(Account account, String authority, boolean sync) {
        if (account == null || authority == null) {
            return;
        }
        if (sync && ContentResolver.getIsSyncable(account, authority) <= 0) {
            ContentResolver.setIsSyncable(account, authority, 1);
        }
        ContentResolver.setSyncAutomatically(account, authority, sync);
    }

    /**
     * Books a failed request of a sync into its result: an HTTP 401 drops the token (the next run
     * fetches a new one) and counts as an authentication error, anything else as an I/O error.
     */
    public static void handleIOException(IOException exception, Context context, String token, SyncResult result, String origin, Account account) {
        int status = httpStatusCode(exception);
        LogUtil.syncLog("sync error in " + origin + " (" + (account != null ? account.name : null) + "): "
                + (status > 0 ? "HTTP " + status + " " : "") + exception);
        if (status == 401 || status == 403 && String.valueOf(exception.getMessage()).contains("authError")) {
            invalidateToken(context, token, account);
            if (result != null) {
                result.stats.numAuthExceptions++;
            }
        } else if (result != null) {
            result.stats.numIoExceptions++;
        }
    }

    private static void invalidateToken(Context context, String token, Account account) {
        if (context == null || token == null || account == null) {
            return;
        }
        try {
            User user = new AndroidAccountManager(context).userByAccount(account);
            AuthComponent component = AuthComponent.Companion.from(context);
            if (user != null && component != null) {
                TokenManager tokenManager = component.tokenManager();
                tokenManager.invalidateAuthToken(user.getId(), token);
            }
        } catch (RuntimeException e) {
            LogUtil.logException(e);
        }
    }

    /** The status of an HTTP error of the Google client (HttpResponseException.getStatusCode()), else -1. */
    private static int httpStatusCode(IOException exception) {
        try {
            Method method = exception.getClass().getMethod("getStatusCode");
            Object value = method.invoke(exception);
            return value instanceof Integer ? (Integer) value : -1;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return -1;
        }
    }

    private static void requestSync(Account account, String authority, boolean expedited, boolean fullSync) {
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        if (expedited) {
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_IGNORE_BACKOFF, true);
        }
        if (fullSync) {
            extras.putBoolean(com.dorderex.noos.android.SyncAdapter.EXTRA_FULL_SYNC, true);
        }
        ContentResolver.requestSync(account, authority, extras);
    }

    /** The app's accounts that sync {@code authority}. */
    private static List<Account> getAccounts(Context context, String authority) {
        List<Account> accounts = new ArrayList<>();
        for (Account account : AccountManager.get(context).getAccountsByType(AndroidAccountManager.ACCOUNT_TYPE)) {
            if (ContentResolver.getIsSyncable(account, authority) > 0) {
                accounts.add(account);
            }
        }
        return accounts;
    }
}
