/*
 * Runs one calendar-sharing operation against a CalendarService on a background thread, chosen by
 * the integer mode: 0 lists permissions, 1 deletes one, 2 updates one, 3 creates several and 4
 * creates a calendar. The constructor resolves the calendar's sync id and copies its name and
 * color. onPreExecute hands the target permission and mode to the listener. doInBackground fills
 * mCalendarPermissions and returns an exception or null, and onPostExecute uses that result to
 * call either the listener's onPostExecute or its onError. Modes 1 to 3 read the permission list
 * again after the change, so the listener gets the list as it stands after the change.
 */
package com.welmerel.bizcal.ui.dialogs.calendarshare;

import android.app.Activity;
import android.os.AsyncTask;

import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.ops.ItemContentLoaderHelper;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.graphapi.calendar.api.CalendarService;
import com.welmerel.graphapi.calendar.model.CalendarPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MsShareCalendarAsyncTask extends AsyncTask<Void, Void, Exception> {
    /**
     * Set only by doInBackground; it stays null in mode 4 and when a mode fails before its list
     * call, and that null is what onPostExecute passes on.
     */
    private List mCalendarPermissions;
    private final String mCalendarSyncId;
    private final MsShareCalendarListener mMsShareCalendarListener;
    private final CalendarPermission mUnshareUpdateCalendarPermission;
    private final List mInsertCalendarPermissions;
    /**
     * Filled only in mode 3 with the permissions whose create call threw; this is the list onError
     * receives.
     */
    private final List mInsertErrorCalendarPermissions;
    private final int mMode;
    private final String mCalendarName;
    private final int mCalendarColor;
    private final CalendarService mCalendarService;

    public interface MsShareCalendarListener {
        void onError(Exception exc, List list, int mode);
        void onPostExecute(List list, int mode);
        void onPreExecute(CalendarPermission calendarPermission, int mode);
    }

    @Override
    protected void onPreExecute() {
        this.mMsShareCalendarListener.onPreExecute(this.mUnshareUpdateCalendarPermission, this.mMode);
    }

    public MsShareCalendarAsyncTask(Activity context, MsShareCalendarListener msShareCalendarListener, CalendarService calendarService, CalendarModel calendarModel, CalendarPermission unshareUpdateCalendarPermission, List insertCalendarPermissions, int mode) {
        this.mMsShareCalendarListener = msShareCalendarListener;
        this.mCalendarService = calendarService;
        // The sync id is looked up once, at construction, and is the calendar key for every
        // service call below.
        this.mCalendarSyncId = ItemContentLoaderHelper.getCalendarSyncIdFromCalendarId(context, calendarModel.getId());
        this.mCalendarName = calendarModel.getName();
        this.mCalendarColor = calendarModel.getColor();
        this.mUnshareUpdateCalendarPermission = unshareUpdateCalendarPermission;
        this.mInsertCalendarPermissions = insertCalendarPermissions;
        this.mInsertErrorCalendarPermissions = new ArrayList();
        this.mMode = mode;
    }

    protected Exception doInBackground(Void... voids) {
        Exception e = null;
        try {
            switch (this.mMode) {
                case 0:
                    this.mCalendarPermissions = this.mCalendarService.listCalendarPermissions(this.mCalendarSyncId);
                    // A null list is turned into an exception so the outer catch logs it and
                    // returns it, which sends the listener to onError instead of onPostExecute.
                    if (this.mCalendarPermissions == null) {
                        throw new NullPointerException();
                    }
                    break;
                case 1:
                    // A permission without an id makes requireNonNull throw before any request is
                    // sent, and a false delete result is also turned into an exception; both end
                    // in onError.
                    boolean deleteReturn = this.mCalendarService.deleteCalendarPermission(this.mCalendarSyncId, Objects.requireNonNull(this.mUnshareUpdateCalendarPermission.getId()));
                    if (!deleteReturn) {
                        throw new NullPointerException();
                    }
                    this.mCalendarPermissions = this.mCalendarService.listCalendarPermissions(this.mCalendarSyncId);
                    break;
                case 2:
                    CalendarPermission updateReturn = this.mCalendarService.updateCalendarPermission(this.mCalendarSyncId, Objects.requireNonNull(this.mUnshareUpdateCalendarPermission.getId()), this.mUnshareUpdateCalendarPermission);
                    if (updateReturn == null) {
                        throw new NullPointerException();
                    }
                    this.mCalendarPermissions = this.mCalendarService.listCalendarPermissions(this.mCalendarSyncId);
                    break;
                case 3:
                    // Each create is tried on its own, so one failure does not stop the rest. With
                    // three permissions where only the second fails, the error list holds that
                    // one, e is its exception, and the list is still refreshed before onError is
                    // called.
                    for (CalendarPermission permission : (List<CalendarPermission>) this.mInsertCalendarPermissions) {
                        try {
                            this.mCalendarService.createCalendarPermission(this.mCalendarSyncId, permission);
                        } catch (Exception insertException) {
                            e = insertException;
                            this.mInsertErrorCalendarPermissions.add(permission);
                            LogUtil.logException(e);
                        }
                    }
                    // If this refresh throws, the outer catch returns that exception in place of
                    // any insert failure.
                    this.mCalendarPermissions = this.mCalendarService.listCalendarPermissions(this.mCalendarSyncId);
                    // Reports the last failed insert, if any
                    return e;
                case 4:
                    this.mCalendarService.createCalendar(this.mCalendarName, this.mCalendarColor);
                    break;
            }
            return null;
        } catch (Exception exc) {
            LogUtil.logException(exc);
            return exc;
        }
    }

    /**
     * A null result means success; any exception, including a mode 3 insert failure, goes to
     * onError together with the failed inserts.
     */
    protected void onPostExecute(Exception exc) {
        if (exc == null) {
            this.mMsShareCalendarListener.onPostExecute(this.mCalendarPermissions, this.mMode);
        } else {
            this.mMsShareCalendarListener.onError(exc, this.mInsertErrorCalendarPermissions, this.mMode);
        }
    }
}
