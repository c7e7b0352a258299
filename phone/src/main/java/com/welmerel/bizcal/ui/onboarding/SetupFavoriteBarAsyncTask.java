package com.welmerel.bizcal.ui.onboarding;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.CalendarContract;

import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.ops.CalendarLoaderHelper;
import com.welmerel.bizcal.data.settings.SettingsHelper;

/**
 * First-start setup of the favorite bar: while no calendar is a favorite yet, the visible
 * calendars become favorites in their list order, at most MAX_FAVORITES of them. Runs once per
 * install (OnboardingActivity.setupFavoriteBarAndBirthdays keeps the flag).
 */
public class SetupFavoriteBarAsyncTask extends AsyncTask<Void, Void, Void> {

    /** Told on the main thread when the favorites are stored. */
    public interface AsyncTaskListener {
        void onTaskFinished();
    }

    static final int MAX_FAVORITES = 6;

    private final Context mContext;
    private final CalendarModel[] mCalendars;
    private final AsyncTaskListener mListener;

    public SetupFavoriteBarAsyncTask(Context context, CalendarModel[] favoriteCalendars, AsyncTaskListener listener) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mCalendars = favoriteCalendars != null ? favoriteCalendars : new CalendarModel[0];
        mListener = listener;
    }

    /**
     * The calendars of the device (writeable or not, sorted by account). Without any calendar a
     * local one is created first, so there is always a place for new events.
     */
    public static CalendarModel[] loadCalendarsAndCreateLocalCalendar(Context context) {
        CalendarModel[] calendars = CalendarLoaderHelper.loadCalendars(context, false, true, false,
                SettingsHelper.Setup.getMsSyncExchangeAccounts(context));
        if (calendars == null) {
            // no calendar permission: nothing to set up
            return new CalendarModel[0];
        }
        if (calendars.length == 0) {
            CalendarModel local = new CalendarModel();
            local.setAccountName("local_account");
            local.setAccountType(CalendarContract.ACCOUNT_TYPE_LOCAL);
            local.setName(context.getString(R.string.local_calendar));
            local.setColor(ContextCompat.getColor(context, R.color.default_local_tasklist_color));
            local.setOriginalColor(local.getColor());
            local.setVisible(true);
            if (local.insertBlocking(context) != null) {
                CalendarModel[] reloaded = CalendarLoaderHelper.loadCalendars(context, false, true, false,
                        SettingsHelper.Setup.getMsSyncExchangeAccounts(context));
                if (reloaded != null) {
                    calendars = reloaded;
                }
            }
        }
        return calendars;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        for (CalendarModel calendar : mCalendars) {
            if (calendar.getFavorite() > -1) {
                // the user (or an imported backup) already chose favorites
                return null;
            }
        }
        int position = 0;
        for (CalendarModel calendar : mCalendars) {
            if (position >= MAX_FAVORITES) {
                break;
            }
            if (calendar.isVisible()) {
                calendar.setFavorite(position++);
                calendar.save(mContext, false);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (mListener != null) {
            mListener.onTaskFinished();
        }
    }
}
