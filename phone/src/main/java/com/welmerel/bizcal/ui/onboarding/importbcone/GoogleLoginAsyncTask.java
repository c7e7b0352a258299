/*
 * Checks in the background that a tasks account can obtain an OAuth token for the tasks scope. It
 * then saves the account through the tasks content provider, makes sure an app sync account exists
 * and requests an immediate sync. Token errors and a failed sync-account creation are returned as
 * the task's result rather than thrown. onPostExecute hands that result, or null on success, to
 * the listener on the main thread.
 */
package com.welmerel.bizcal.ui.onboarding.importbcone;

import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.welmerel.bizcal.data.model.tasks.Account;
import com.welmerel.bizcal.data.provider.TasksContract;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.util.SyncUtil;
import com.welmerel.bizcal.util.Util;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

class GoogleLoginAsyncTask extends AsyncTask<Account, Account, Exception> {

    private Context mContext;
    private OnPostExecuteListener mOnPostExecuteListener;

    GoogleLoginAsyncTask(Context context) {
        mContext = context;
    }

    @Override
    protected Exception doInBackground(Account... params) {
        // Only params[0] is read, so execute must receive at least one Account.
        Account account = params[0];
        try {
            String scope = "oauth2:https://www.googleapis.com/auth/tasks";
            Bundle options = new Bundle();
            options.putBoolean("suppressProgressScreen", true);
            GoogleAuthUtil.getToken(mContext, account.getName(), scope, options);
        } catch (IOException e) {
            return e;
        } catch (UserRecoverableAuthException e) {
            return e;
        } catch (GoogleAuthException e) {
            return e;
        }
        // The id is a SHA-1 hash of the account name, so logging in again with the same name
        // yields the same id. The constraint exception from the duplicate insert then falls
        // through to an update of the row at CONTENT_URI/<id> with the same values.
        account.setId(Util.makeSHA1Hash(account.getName()));
        try {
            mContext.getContentResolver().insert(TasksContract.Accounts.CONTENT_URI, account.toValues());
        } catch (SQLiteConstraintException e) {
            Uri updateUri = TasksContract.Accounts.CONTENT_URI.buildUpon().appendPath(account.getId()).build();
            mContext.getContentResolver().update(updateUri, account.toValues(), null, null);
        }
        AccountManager accountManager = AccountManager.get(mContext);
        android.accounts.Account syncAccount;
        android.accounts.Account[] currentAccounts = accountManager.getAccountsByType("com.welmerel.bizcal");
        // A sync account is created, set to sync automatically and given a periodic sync from the
        // maintenance setting only when none of this type exists; otherwise the first one is
        // reused unchanged. If adding fails, a bare IOException is returned and no sync is
        // requested.
        if (currentAccounts.length == 0) {
            syncAccount = new android.accounts.Account("Sync Account", "com.welmerel.bizcal");
            boolean didAdd = accountManager.addAccountExplicitly(syncAccount, null, new Bundle());
            if (!didAdd) {
                return new IOException();
            }
            ContentResolver.setSyncAutomatically(syncAccount, "com.welmerel.bizcal.provider", true);
            SyncUtil.setPeriodicSync(Settings.Maintenance.getSyncPeriodicFrequency(mContext));
        } else {
            syncAccount = currentAccounts[0];
        }

        Bundle options = new Bundle();
        options.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        options.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(syncAccount, "com.welmerel.bizcal.provider", options);

        return null;
    }

    @Override
    protected void onPostExecute(Exception result) {
        if (mOnPostExecuteListener != null) {
            mOnPostExecuteListener.onPostExecute(result);
        }
    }

    interface OnPostExecuteListener {
        void onPostExecute(Exception result);
    }

    void setOnPostExecuteListener(OnPostExecuteListener listener) {
        mOnPostExecuteListener = listener;
    }
}
