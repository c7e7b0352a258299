package com.welmerel.bizcal.data.api;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorderex.noos.android.ApiEndpoints;
import com.dorderex.noos.auth.AuthenticationException;
import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserService;
import com.dorderex.noos.auth.UserType;
import com.dorderex.noos.auth.android.AuthComponent;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.ops.ItemContentLoaderHelper;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.attachments.AttachmentUserUtil;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.model.CalendarListEntry;

import java.io.IOException;
import java.util.TimeZone;

/**
 * Access to the Google Calendar API for a Google account of the device: creating, changing and
 * deleting Google calendars, and the service used for event attachments. When the user still has
 * to grant access, the consent screen is started from the given fragment (request code 15 for a
 * save, 16 for a delete); its result calls saveCalendar() / deleteCalendar() again.
 */
public class GoogleCalendarApi {

    /** Request code of the consent screen started for a calendar save. */
    public static final int REQUEST_SAVE_CALENDAR = 15;
    /** Request code of the consent screen started for a calendar delete. */
    public static final int REQUEST_DELETE_CALENDAR = 16;
    /** Request code of the consent screen started by getGoogleCalendarApiAccess. */
    public static final int REQUEST_CALENDAR_API_ACCESS = 17;

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private final Context mContext;
    private final Fragment mFragment;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private CalendarModel mPendingSave;
    private CalendarModel mPendingDelete;

    public GoogleCalendarApi(Context context, Fragment fragment) {
        mContext = context != null ? context.getApplicationContext() : null;
        mFragment = fragment;
    }

    /**
     * A Calendar API service (under ApiEndpoints.google, as the sync reads it) for the account,
     * with the token of its Google user of the app's sign-in; a missing user or token is a
     * GoogleAuthException.
     */
    public Calendar getServiceAndToken(Context context, String accountName) throws IOException, GoogleAuthException {
        AuthComponent auth = AuthComponent.from(context);
        for (User user : auth.accountManager().allUsers()) {
            if ((user.getType() == UserType.GOOGLE_PLAY_SERVICES || user.getType() == UserType.GOOGLE_OPEN_ID)
                    && user.getEmail().equalsIgnoreCase(accountName)) {
                String token;
                try {
                    token = auth.tokenManager().authToken(user.getId(), UserService.GOOGLE_CALENDAR);
                } catch (AuthenticationException e) {
                    if (e.getCause() instanceof UserRecoverableAuthException) {
                        throw (UserRecoverableAuthException) e.getCause();
                    }
                    throw new GoogleAuthException(e);
                }
                return new Calendar.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), new GoogleCredential().setAccessToken(token))
                        .setRootUrl(ApiEndpoints.getGoogle())
                        .setApplicationName(context.getPackageName())
                        .build();
            }
        }
        throw new GoogleAuthException("no Google user for " + accountName);
    }

    /**
     * Checks on a worker thread whether the app may use the Calendar API of the account and
     * remembers the answer (for attachments). When consent is missing and askUser is set, the
     * consent screen is started from the fragment, or else from the activity.
     */
    public void getGoogleCalendarApiAccess(final Activity activity, final Fragment fragment, final String accountName,
                                           final String accountType, final boolean askUser) {
        if (activity == null || TextUtils.isEmpty(accountName)) {
            return;
        }
        final Context context = activity.getApplicationContext();
        new Thread(() -> {
            try {
                getServiceAndToken(context, accountName);
                AttachmentUserUtil.updateAccountsGrantedCalendarApiAccessSharedPrefs(context, accountName, true);
            } catch (UserRecoverableAuthException e) {
                AttachmentUserUtil.updateAccountsGrantedCalendarApiAccessSharedPrefs(context, accountName, false);
                if (askUser && e.getIntent() != null) {
                    mMainHandler.post(() -> {
                        if (fragment != null && fragment.isAdded()) {
                            fragment.startActivityForResult(e.getIntent(), REQUEST_CALENDAR_API_ACCESS);
                        } else if (!activity.isFinishing()) {
                            activity.startActivityForResult(e.getIntent(), REQUEST_CALENDAR_API_ACCESS);
                        }
                    });
                }
            } catch (IOException | GoogleAuthException | IllegalArgumentException e) {
                LogUtil.logException(e);
                AttachmentUserUtil.updateAccountsGrantedCalendarApiAccessSharedPrefs(context, accountName, false);
            }
        }).start();
    }

    /** Repeats the last save that waited for the user's consent. */
    public void saveCalendar() {
        if (mPendingSave != null) {
            saveCalendar(mPendingSave);
        }
    }

    /**
     * Creates the calendar in the Google account (no id yet) or changes its name, time zone and
     * colour, then asks the calendar provider to sync the account.
     */
    public void saveCalendar(final CalendarModel calendarModel) {
        if (mContext == null || calendarModel == null) {
            return;
        }
        mPendingSave = calendarModel;
        new Thread(() -> {
            try {
                Calendar service = getServiceAndToken(mContext, calendarModel.getAccountName());
                String calendarId = calendarModel.getId() != null ? googleCalendarId(calendarModel) : null;

                com.google.api.services.calendar.model.Calendar calendar = new com.google.api.services.calendar.model.Calendar()
                        .setSummary(calendarModel.getName())
                        .setTimeZone(calendarModel.getTimeZone() != null ? calendarModel.getTimeZone() : TimeZone.getDefault().getID());
                if (calendarId == null) {
                    calendarId = service.calendars().insert(calendar).execute().getId();
                } else {
                    service.calendars().patch(calendarId, calendar).execute();
                }

                int color = calendarModel.getOriginalColor() != 0 ? calendarModel.getOriginalColor() : calendarModel.getColor();
                CalendarListEntry entry = new CalendarListEntry()
                        .setBackgroundColor(String.format("#%06X", 0xFFFFFF & color))
                        .setForegroundColor("#000000");
                service.calendarList().patch(calendarId, entry).setColorRgbFormat(true).execute();

                mPendingSave = null;
                requestSync(calendarModel.getAccountName());
            } catch (UserRecoverableAuthIOException e) {
                askForConsent(e.getIntent(), REQUEST_SAVE_CALENDAR);
            } catch (UserRecoverableAuthException e) {
                askForConsent(e.getIntent(), REQUEST_SAVE_CALENDAR);
            } catch (IOException | GoogleAuthException | IllegalArgumentException e) {
                LogUtil.logException(e);
                showError();
            }
        }).start();
    }

    /** Repeats the last delete that waited for the user's consent. */
    public void deleteCalendar() {
        if (mPendingDelete != null) {
            deleteCalendar(mPendingDelete);
        }
    }

    /** Deletes the calendar from the Google account, then asks the calendar provider to sync. */
    public void deleteCalendar(final CalendarModel calendarModel) {
        if (mContext == null || calendarModel == null || googleCalendarId(calendarModel) == null) {
            return;
        }
        mPendingDelete = calendarModel;
        new Thread(() -> {
            try {
                Calendar service = getServiceAndToken(mContext, calendarModel.getAccountName());
                service.calendars().delete(googleCalendarId(calendarModel)).execute();
                mPendingDelete = null;
                requestSync(calendarModel.getAccountName());
            } catch (UserRecoverableAuthIOException e) {
                askForConsent(e.getIntent(), REQUEST_DELETE_CALENDAR);
            } catch (UserRecoverableAuthException e) {
                askForConsent(e.getIntent(), REQUEST_DELETE_CALENDAR);
            } catch (IOException | GoogleAuthException | IllegalArgumentException e) {
                LogUtil.logException(e);
                showError();
            }
        }).start();
    }

    /** The calendar's id at Google: its sync id in the calendar provider, else its owner account. */
    private String googleCalendarId(CalendarModel calendarModel) {
        String syncId = ItemContentLoaderHelper.getCalendarSyncIdFromCalendarId(mContext, calendarModel.getId());
        return syncId != null ? syncId : calendarModel.getOwnerAccount();
    }

    private void askForConsent(final Intent consentIntent, final int requestCode) {
        mMainHandler.post(() -> {
            if (mFragment != null && mFragment.isAdded() && consentIntent != null) {
                mFragment.startActivityForResult(consentIntent, requestCode);
            }
        });
    }

    private void showError() {
        mMainHandler.post(() -> Toast.makeText(mContext, R.string.no_internet_connection, Toast.LENGTH_LONG).show());
    }

    private void requestSync(String accountName) {
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(new Account(accountName, GOOGLE_ACCOUNT_TYPE), CalendarContract.AUTHORITY, extras);
    }
}
