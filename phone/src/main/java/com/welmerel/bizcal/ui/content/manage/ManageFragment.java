package com.welmerel.bizcal.ui.content.manage;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.provider.TasksContract;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.dialogs.CalendarEditDialogFragment;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.HolidaysDialogFragment;
import com.welmerel.bizcal.util.IntentUtil;
import com.welmerel.bizcal.util.Util;

/**
 * The "manage calendars" view (drawer position 11) as MainActivity and the collection group
 * dialog know it: the calendar, task list, birthday and group lists of
 * {@link com.welmerel.bizcal.ui.content.ManageFragment}, plus the add actions MainActivity starts
 * once the calendar permission it asked for is granted (request codes 1442 local calendar, 1440
 * holidays, 1441 school holidays, 331 account, 332 task account) and the reload that follows.
 */
public class ManageFragment extends com.welmerel.bizcal.ui.content.ManageFragment {

    /** Whether the lists were built; without the calendar permission the base view stays empty. */
    private boolean mListsBuilt;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListsBuilt = PermissionGroupHelper.hasCalendarPermission(requireContext());
    }

    /** Opens the calendar editor for a new calendar on the device ("local" account). */
    public void addLocalCalendar() {
        BaseCollection calendarModel = new CalendarModel();
        calendarModel.setAccountId("local_account");
        calendarModel.setAccountName("local_account");
        calendarModel.setAccountType("LOCAL");
        Bundle bundle = CalendarEditDialogFragment.createBundle(calendarModel, true);
        DialogActivity.open(this, 326, CalendarEditDialogFragment.class, bundle);
    }

    /**
     * Opens the dialog that adds a public holidays calendar, or a school holidays calendar.
     *
     * @param needsPermissionCheck when true, nothing opens unless the calendar permission is
     *                             granted (MainActivity passes false once it was granted)
     * @param schoolHolidays       school holidays instead of public holidays
     */
    public void addPublicOrSchoolHolidays(boolean needsPermissionCheck, boolean schoolHolidays) {
        if (needsPermissionCheck && !PermissionGroupHelper.hasCalendarPermission(requireContext())) {
            return;
        }
        DialogActivity.open(this, schoolHolidays ? 1441 : 1440, HolidaysDialogFragment.class,
                HolidaysDialogFragment.createBundle(true, schoolHolidays));
    }

    /** Opens the system screen that adds an account (its calendars then show up here). */
    public void addAccount() {
        Intent accountSettings = Util.isKindleFireDevice()
                ? IntentUtil.getIntentAddAccountOnFireTablets()
                : new Intent("android.settings.ADD_ACCOUNT_SETTINGS");
        startActivityForResult(accountSettings, 331);
    }

    /**
     * Task accounts (Google Tasks, Microsoft, CalDAV) are signed in on the accounts view, so
     * this opens it (drawer position 12), on top of this view when {@code keepBackStack}.
     */
    public void addTaskAccount(boolean keepBackStack) {
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            if (keepBackStack) {
                activity.changeNavigation(12, true);
            } else {
                activity.changeNavigation(12, true, true, null);
            }
        }
    }

    /**
     * Reloads the calendar and task lists. The lists listen to their providers, so a change
     * notification reloads them; a view built without the calendar permission is built again.
     * The ids name a calendar and a task list that were just added (may be null); the whole
     * lists are reloaded either way.
     */
    public void reloadCalendarsAndTasklists(String addedCalendarId, String addedTasklistId) {
        if (!isAdded()) {
            return;
        }
        if (!mListsBuilt) {
            FragmentManager fm = getParentFragmentManager();
            fm.beginTransaction().detach(this).commitNowAllowingStateLoss();
            fm.beginTransaction().attach(this).commitNowAllowingStateLoss();
            return;
        }
        ContentResolver resolver = requireContext().getContentResolver();
        resolver.notifyChange(CalendarContract.Calendars.CONTENT_URI, null);
        resolver.notifyChange(TasksContract.Tasklists.CONTENT_URI, null);
    }

    /** Confirms a calendar group made from this view's menu (not when the dialog was cancelled). */
    public void showGroupCreatedToast(boolean cancelled) {
        if (!cancelled && getContext() != null) {
            Toast.makeText(getContext(), R.string.group_created, Toast.LENGTH_SHORT).show();
        }
    }
}
