package com.welmerel.bizcal.ui;

import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;
import android.icu.util.Calendar;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import androidx.appcompat.view.ActionMode;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.birthday.UpdateBirthdayWorker;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.ops.EventLoader2;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroup;
import com.welmerel.bizcal.permissions.PermissionGroupHandlerCallback;
import com.welmerel.bizcal.ui.content.AgendaFragment;
import com.welmerel.bizcal.ui.content.BirthdayFragment;
import com.welmerel.bizcal.ui.content.TasksFragment;
import com.welmerel.bizcal.ui.content.detailfragment.DetailFragment;
import com.welmerel.bizcal.ui.content.manage.ManageFragment;
import com.welmerel.bizcal.ui.noos.authlistener.OnUserAddedListener;
import com.welmerel.bizcal.ui.noos.dialog.AuthUserServiceDialogSkippedListener;
import com.welmerel.bizcal.util.DateTimeUtil;
import com.welmerel.bizcal.util.LunarDateTimeUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.StoreUtil;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * This is the main activity that shows the DrawerFragment and the ContentFragment.
 */
public class MainActivity extends FabActivity implements DrawerLayout.DrawerListener, OnAccountsUpdateListener, OnUserAddedListener, PermissionGroupHandlerCallback, AuthUserServiceDialogSkippedListener, View.OnClickListener, ActionMode.Callback {

    private java.util.Calendar mShownTimeSelected, mShownTimeStart, mShownTimeEnd, mWeekCalendarStart, mWeekCalendarEnd;
    private Calendar mLunarShownTimeSelected, mLunarShownTimeStart, mLunarShownTimeEnd;

    private boolean mShowAdOnResume = false;
    private boolean mShowAdAfterEditActivity = false;
    private boolean mPopupShowAdvancedActions;
    private int mCalendarPermissionRequestCode;

    // Day range of the last load, remembered to reload the events
    private int mLastMinDay, mLastMaxDay, mLastMinShownDay, mLastMaxShownDay;

    public BaseContentFragment mContentFragment;
    private DrawerLayout mDrawerLayout;
    private DrawerFragment mDrawerFragment;
    private EventLoader2 mEventLoader;

    /**
     * Sets the selected, start and end day of the time shown in the ContentFragment.
     * If maxDays is -1, the day count of the currently shown range is used.
     * @param shownTime the selected time
     * @param animateListFling passed on to the ContentFragment
     * @param forceWeekupdate passed on to the week start calculation (also forced when the day count is 0)
     * @param forceNextRotation passed on to the week start calculation
     * @param maxDays the number of days between start and end, or -1
     * @param adjustTitle only used by the AgendaFragment
     */
    public void setShownTime(long shownTime, boolean animateListFling, boolean forceWeekupdate, boolean forceNextRotation, int maxDays, boolean adjustTitle) {
        mShownTimeSelected.setTimeInMillis(shownTime);
        SharedDateTimeUtil.setToMidnight(mShownTimeSelected);

        // The day count must be read from the old start and end before they are replaced below.
        // Moving this after the new start is set would measure a different range.
        int maxDays2 = maxDays;
        if (maxDays2 == -1) {
            // 8.64E07F is the number of milliseconds in a day, so the current range is turned into
            // a day count. Start and end 6 days apart give 518,400,000 / 86,400,000 = 6. Rounding
            // keeps a 23- or 25-hour daylight-saving day from changing the count, since 5.96 still
            // rounds to 6.
            maxDays2 = Math.round((mShownTimeEnd.getTimeInMillis() - mShownTimeStart.getTimeInMillis()) / 8.64E07F);
        }

        // A day count of 0 always forces the week start to be recalculated, whatever the caller
        // passed.
        forceWeekupdate |= maxDays2 ==0;
        mShownTimeStart = DateTimeUtil.getWeekViewStartCalendar(this, mShownTimeSelected.getTimeInMillis(), forceWeekupdate, forceNextRotation, maxDays2);
        mShownTimeStart.setFirstDayOfWeek(Settings.Time.getWeekStartDay(this));

        mShownTimeEnd.setTimeInMillis(mShownTimeStart.getTimeInMillis());
        mShownTimeEnd.setFirstDayOfWeek(Settings.Time.getWeekStartDay(this));
        // Adding to DAY_OF_WEEK moves the date forward by whole days, so the end is maxDays2 days
        // after the start.
        mShownTimeEnd.add(java.util.Calendar.DAY_OF_WEEK, maxDays2);

        // The week-number calendars follow the shown range and are set from it after every change.
        mWeekCalendarStart.setTimeInMillis(mShownTimeStart.getTimeInMillis());
        mWeekCalendarEnd.setTimeInMillis(mShownTimeEnd.getTimeInMillis());

        if (LunarDateTimeUtil.showLunarCalendar(this)) {
            mLunarShownTimeSelected.setTimeInMillis(shownTime);
            LunarDateTimeUtil.setToMidnight(mLunarShownTimeSelected);

            int lunarDaysBefore = maxDays;
            if (maxDays == -1) {
                lunarDaysBefore = Math.round((mLunarShownTimeEnd.getTimeInMillis() - mLunarShownTimeStart.getTimeInMillis()) / 8.64E07F);
            }

            // forceWeekupdate may already be true from the Gregorian step, so a zero Gregorian
            // count also forces the lunar week update.
            forceWeekupdate |= lunarDaysBefore ==0;
            mLunarShownTimeStart = LunarDateTimeUtil.getWeekViewStartCalendar(this, mLunarShownTimeSelected.getTimeInMillis(), forceWeekupdate, forceNextRotation, lunarDaysBefore);
            mLunarShownTimeStart.setFirstDayOfWeek(Settings.Time.getWeekStartDay(this));

            mLunarShownTimeEnd.setTimeInMillis(mLunarShownTimeStart.getTimeInMillis());
            mLunarShownTimeEnd.setFirstDayOfWeek(Settings.Time.getWeekStartDay(this));
            mLunarShownTimeEnd.add(Calendar.DAY_OF_WEEK, lunarDaysBefore);

        }

        mDrawerFragment.updateList();

        // The content fragment can be null while the drawer list is still updated. The title and
        // content are then left alone.
        if (mContentFragment != null) {
            refreshActionBarTitle(false);
            mContentFragment.updateShownTime(animateListFling, mContentFragment instanceof AgendaFragment && adjustTitle);
        }
    }

    /**
     * This overload takes the start and end as given, moved to midnight, with no week alignment.
     * The content fragment is never asked to adjust its title.
     */
    public void setShownTime(long shownTime, long timeStart, long timeEnd, boolean animate) {

        mShownTimeSelected.setTimeInMillis(shownTime);
        SharedDateTimeUtil.setToMidnight(mShownTimeSelected);

        mShownTimeStart.setTimeInMillis(timeStart);
        SharedDateTimeUtil.setToMidnight(mShownTimeStart);
        mWeekCalendarStart.setTimeInMillis(mShownTimeStart.getTimeInMillis());

        mShownTimeEnd.setTimeInMillis(timeEnd);
        SharedDateTimeUtil.setToMidnight(mShownTimeEnd);
        mWeekCalendarEnd.setTimeInMillis(mShownTimeEnd.getTimeInMillis());


        if (LunarDateTimeUtil.showLunarCalendar(this)) {
            mLunarShownTimeSelected.setTimeInMillis(shownTime);
            LunarDateTimeUtil.setToMidnight(mLunarShownTimeSelected);

            mLunarShownTimeStart.setTimeInMillis(timeStart);
            LunarDateTimeUtil.setToMidnight(mLunarShownTimeStart);

            mLunarShownTimeEnd.setTimeInMillis(timeEnd);
            LunarDateTimeUtil.setToMidnight(mLunarShownTimeEnd);
        }

        mDrawerFragment.updateList();
        if (mContentFragment != null) {
            refreshActionBarTitle(false);
            mContentFragment.updateShownTime(animate, false);
        }
    }

    public java.util.Calendar getShownTimeSelected() {
        return mShownTimeSelected;
    }

    public java.util.Calendar getShownTimeStart() {
        return mShownTimeStart;
    }

    public java.util.Calendar getShownTimeEnd() {
        return mShownTimeEnd;
    }

    public java.util.Calendar getWeekNumberStart() {
        return mWeekCalendarStart;
    }

    public java.util.Calendar getWeekNumberEnd() {
        return mWeekCalendarEnd;
    }

    public Calendar getLunarShownTimeSelected() {
        return mLunarShownTimeSelected;
    }

    public Calendar getLunarShownTimeStart() {
        return mLunarShownTimeStart;
    }

    public Calendar getLunarShownTimeEnd() {
        return mLunarShownTimeEnd;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {}

    @Override
    public void onDrawerStateChanged(int newState) {}

    public void setDrawerLayoutEnabled(boolean enabled) {
        // When disabled, the drawer is locked closed. Nothing happens before the layout exists.
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Loads the events in the background and remembers the day range for later reloads.
     * @param minDay first day to load
     * @param maxDay last day to load
     * @param minShownDay first shown day
     * @param maxShownDay last shown day
     * @param filterList list of filters
     */
    public void loadEvents(int minDay, int maxDay, int minShownDay, int maxShownDay, String query, ArrayList filterList, boolean isPartialUpdate) {
        // The range is stored before loading so that reloadEvents can repeat it. Until the first
        // load all four values are 0.
        mLastMinDay = minDay;
        mLastMaxDay = maxDay;
        mLastMinShownDay = minShownDay;
        mLastMaxShownDay = maxShownDay;

        mEventLoader.loadEvents(minDay, maxDay, minShownDay, maxShownDay, query, filterList, isPartialUpdate);
    }

    /**
     * Reloads the events with the remembered day range.
     */
    public void reloadEvents(String query, ArrayList filterList) {
        // An empty query is treated like no query.
        if (query != null && query.isEmpty()) query = null;

        // Tasks and birthdays reload through their own loaders and ignore the stored day range.
        // Only the other views reload events.
        if (mContentFragment instanceof TasksFragment) {
            LoaderManager.getInstance(mContentFragment).restartLoader(1, null, (TasksFragment) mContentFragment);
        }
        else if (mContentFragment instanceof BirthdayFragment) {
            ((BirthdayFragment) mContentFragment).loadBirthdays();
        }
        else {
            loadEvents(mLastMinDay, mLastMaxDay, mLastMinShownDay, mLastMaxShownDay, query, filterList, false);
        }
    }

    public void addLoaderListener(EventLoader2.LoadCompleteListener listener) {
        mEventLoader.addLoadCompleteListener(listener);
    }

    public void removeLoaderListener(EventLoader2.LoadCompleteListener listener) {
        mEventLoader.removeLoadCompleteListener(listener);
    }

    public void updateDetailViewItem(BaseItem item, boolean animate) {
        Fragment detailFragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (detailFragment instanceof DetailFragment) {
            ((DetailFragment) detailFragment).setShownEvent(item, -1, false, animate, -1);
        }
    }

    public DetailFragment getDetailFragment() {
        Fragment detailFragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
        // Returns null when the main content area holds any fragment other than a DetailFragment.
        if (!(detailFragment instanceof DetailFragment)) {
            return null;
        }
        return (DetailFragment) detailFragment;
    }

    public void setShowAdOnResume(boolean showAdOnResume) {
        mShowAdOnResume = showAdOnResume;
        // Requesting an ad on resume always clears the after-edit flag.
        mShowAdAfterEditActivity = false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    public void setPopupShowAdvancedActions(boolean popupShowAdvancedActions) {
        mPopupShowAdvancedActions = popupShowAdvancedActions;
    }

    public boolean getPopupShowAdvancedActions() {
        return mPopupShowAdvancedActions;
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        // Only accounts of type "com.google" are counted. The count is stored even when it is 0.
        int googleAccounts = 0;
        for (Account acc : accounts) {
            if (acc.type.equals("com.google")) googleAccounts++;
        }

        SettingsHelper.Attachments.setAttachmentsGoogleAccountCount(this, googleAccounts);
    }

    private void initLunarCalendar() {
        // The lunar range starts at today's week start; -1 lets the helper pick the day count.
        mLunarShownTimeStart = LunarDateTimeUtil.getWeekViewStartCalendar(this, System.currentTimeMillis(), false, false, -1);
        mLunarShownTimeStart.setFirstDayOfWeek(Settings.Time.getWeekStartDay(this));
        mLunarShownTimeEnd = Calendar.getInstance(LunarDateTimeUtil.getULocale(this));
        mLunarShownTimeEnd.setTimeInMillis(mLunarShownTimeStart.getTimeInMillis());
        mLunarShownTimeEnd.setFirstDayOfWeek(Settings.Time.getWeekStartDay(this));
        // As with the Gregorian range, the end is inclusive, so one day is subtracted from the
        // startup day count.
        mLunarShownTimeEnd.add(Calendar.DAY_OF_WEEK, Settings.Week.getWeekViewStartupDays(this) - 1);
        mLunarShownTimeSelected = LunarDateTimeUtil.setToMidnight(Calendar.getInstance(LunarDateTimeUtil.getULocale(this)));
        mLunarShownTimeSelected.setFirstDayOfWeek(Settings.Time.getWeekStartDay(this));
    }

    private void handleIntentTypeTime(Uri data) {
        // Path segment 1 must be a millisecond time. A non-numeric segment throws
        // NumberFormatException, and fewer than two segments throws IndexOutOfBoundsException.
        long timeSelected = Long.parseLong(data.getPathSegments().get(1));
        mShownTimeSelected.setTimeInMillis(timeSelected);
        SharedDateTimeUtil.setToMidnight(mShownTimeSelected);

        mShownTimeStart = DateTimeUtil.getWeekViewStartCalendar(this, mShownTimeSelected.getTimeInMillis(), false, false, -1);
        mShownTimeStart.setFirstDayOfWeek(Settings.Time.getWeekStartDay(this));

        mShownTimeEnd.setTimeInMillis(mShownTimeStart.getTimeInMillis());
        mShownTimeEnd.setFirstDayOfWeek(Settings.Time.getWeekStartDay(this));
        // The end is start plus the startup day count minus one, because both ends are in the
        // range. With 7 startup days the end is 6 days after the start.
        mShownTimeEnd.add(java.util.Calendar.DAY_OF_WEEK, Settings.Week.getWeekViewStartupDays(this) - 1);

        if (LunarDateTimeUtil.showLunarCalendar(this)) {
            mLunarShownTimeSelected.setTimeInMillis(timeSelected);
            LunarDateTimeUtil.setToMidnight(mLunarShownTimeSelected);

            mLunarShownTimeStart = LunarDateTimeUtil.getWeekViewStartCalendar(this, mLunarShownTimeSelected.getTimeInMillis(), false, false, -1);
            mLunarShownTimeStart.setFirstDayOfWeek(Settings.Time.getWeekStartDay(this));

            mLunarShownTimeEnd.setTimeInMillis(mLunarShownTimeStart.getTimeInMillis());
            mLunarShownTimeEnd.setFirstDayOfWeek(Settings.Time.getWeekStartDay(this));
            mLunarShownTimeEnd.add(Calendar.DAY_OF_WEEK, Settings.Week.getWeekViewStartupDays(this) - 1);
        }
    }

    @Override
    public void permissionGranted(String[] permissions) {
        // Arrays.equals matches only the same permissions in the same order.
        if (Arrays.equals(permissions, PermissionGroup.CALENDAR)) {
            // The request code tells which action was waiting for the calendar permission. That
            // action is run now that it is granted.
            if (mCalendarPermissionRequestCode == 30) {
                optionsItemCreate();
            }
            else if (mContentFragment instanceof ManageFragment) {
                if (mCalendarPermissionRequestCode == 1442) {
                    ((ManageFragment) mContentFragment).addLocalCalendar();
                } else if (mCalendarPermissionRequestCode == 1440) {
                    ((ManageFragment) mContentFragment).addPublicOrSchoolHolidays(false, false);
                } else if (mCalendarPermissionRequestCode == 1441) {
                    ((ManageFragment) mContentFragment).addPublicOrSchoolHolidays(false, true);
                } else if (mCalendarPermissionRequestCode == 331) {
                    ((ManageFragment) mContentFragment).addAccount();
                } else if (mCalendarPermissionRequestCode == 332) {
                    ((ManageFragment) mContentFragment).addTaskAccount(true);
                }
                ((ManageFragment) mContentFragment).reloadCalendarsAndTasklists(null, null);
            }

            setupSyncObserverAndFavoriteBar(getIntent());
            // The loader is recreated before reloadEvents runs so the reload uses the new
            // instance. Swapping these two lines would reload with the old loader.
            mEventLoader = EventLoader2.reinitialize(this);
            reloadEvents(null, null);
            // The birthday calendar is scheduled right away only if it has not been created yet.
            if (!SettingsHelper.Birthday.isBirthdayCalendarCreated(this)) {
                UpdateBirthdayWorker.scheduleWorkNow(this, true);
            }

        }
    }

    @Override
    public void permissionNotGranted(String[] permissions, boolean permanentlyDenied) {
        // Only a denied calendar permission for the create request code (30) is handled here.
        // Other denials do nothing.
        if (Arrays.equals(permissions, PermissionGroup.CALENDAR) && mCalendarPermissionRequestCode == 30) {
            if (StoreUtil.getActiveStore() == 7) {
                optionsItemCreate(true);
            }
        }
    }

    @Override
    public void onSkip() { }

    @Override
    public void onUserAddedActivityResultOk() { }

}
