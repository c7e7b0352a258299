package com.welmerel.bizcal.data.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the calendar provider until every given account has its calendars: each account has at
 * least one calendar and no calendar sync of it is running or pending. Then the listener is called
 * once, on the main thread. The observer registers itself; the listener unregisters it.
 */
public class CalendarsSyncedContentObserver extends ContentObserver {

    /** Called once all accounts' calendars are there. */
    public interface OnCalendarsSyncedListener {
        void onCalendarsSynced();
    }

    private final Context mContext;
    private final List<Account> mAccounts;
    private final OnCalendarsSyncedListener mListener;
    private final Handler mHandler;
    private boolean mNotified;

    public CalendarsSyncedContentObserver(Context context, List<Account> accounts, OnCalendarsSyncedListener listener) {
        super(new Handler(Looper.getMainLooper()));
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mAccounts = accounts != null ? new ArrayList<>(accounts) : new ArrayList<>();
        mListener = listener;
        mHandler = new Handler(Looper.getMainLooper());
        mContext.getContentResolver().registerContentObserver(CalendarContract.Calendars.CONTENT_URI, true, this);
        // Checked once after the caller has kept this observer, in case the calendars are already there.
        mHandler.post(this::check);
    }

    @Override
    public void onChange(boolean selfChange) {
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        check();
    }

    private void check() {
        if (mNotified || !allAccountsSynced()) {
            return;
        }
        mNotified = true;
        if (mListener != null) {
            mListener.onCalendarsSynced();
        }
    }

    private boolean allAccountsSynced() {
        for (Account account : mAccounts) {
            if (account == null) {
                continue;
            }
            if (ContentResolver.isSyncActive(account, CalendarContract.AUTHORITY)
                    || ContentResolver.isSyncPending(account, CalendarContract.AUTHORITY)) {
                return false;
            }
            if (!hasCalendars(account)) {
                return false;
            }
        }
        return true;
    }

    private boolean hasCalendars(Account account) {
        try (Cursor cursor = mContext.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?",
                new String[]{account.name, account.type}, null)) {
            return cursor != null && cursor.getCount() > 0;
        } catch (SecurityException e) {
            // Without calendar permission there is nothing to wait for.
            return true;
        }
    }
}
