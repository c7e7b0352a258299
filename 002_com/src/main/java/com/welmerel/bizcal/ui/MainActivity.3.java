package com.welmerel.bizcal.ui;

import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import androidx.appcompat.view.ActionMode;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.api.GoogleCalendarApi;
import com.welmerel.bizcal.data.attachments.GoogleAttachmentWorker;
import com.welmerel.bizcal.data.birthday.UpdateBirthdayWorker;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.data.sync.CalendarsSyncedContentObserver;
import com.welmerel.bizcal.data.sync.noos.UserManagerHelper;
import com.welmerel.bizcal.inappbilling.BaseInAppBilling;
import com.welmerel.bizcal.permissions.PermissionGroupHandlerCallback;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.ui.content.BirthdayFragment;
import com.welmerel.bizcal.ui.content.TasksFragment;
import com.welmerel.bizcal.ui.content.accountsfragment.AccountsFragment;
import com.welmerel.bizcal.ui.dialogs.AdvertOrProDialogFragment;
import com.welmerel.bizcal.ui.dialogs.OwnSubscriptionExpiredDialogFragment;
import com.welmerel.bizcal.ui.dialogs.PlayPassSubscriptionExpiredDialog;
import com.welmerel.bizcal.ui.help.HelpActivity;
import com.welmerel.bizcal.ui.noos.authlistener.OnUserAddedListener;
import com.welmerel.bizcal.ui.noos.dialog.AuthUserServiceDialogSkippedListener;
import com.welmerel.bizcal.ui.settings.SettingsActivity;
import com.welmerel.bizcal.util.LocationUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.NetworkUtil;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.SnackbarAndToastUtil;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.util.SyncUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.WeatherUtil;
import com.welmerel.bizcal.util.attachments.AttachmentUserUtil;
import com.welmerel.bizcal.util.mapview.MapUtil;
import com.dorderex.noos.auth.User;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MainActivity extends FabActivity implements DrawerLayout.DrawerListener,
        View.OnClickListener, OnAccountsUpdateListener, OnUserAddedListener,
        PermissionGroupHandlerCallback, AuthUserServiceDialogSkippedListener, ActionMode.Callback {
    public BaseContentFragment mContentFragment;
    private DrawerLayout mDrawerLayout;
    private DrawerFragment mDrawerFragment;
    private FavoriteBarFragment mFavoriteBarFragment;

    private ArrayList mQueryCategories;
    private String mQuery;

    public EditText mActionModeSearchInput;
    public ActionMode mActionModeSearch;
    public boolean mRestartActionModeSearch;

    private java.util.Calendar mShownTimeStart;
    private java.util.Calendar mShownTimeEnd;
    private java.util.Calendar mShownTimeSelected;

    private CalendarsSyncedContentObserver mBC2CalendarsSyncedObserver;
    private BaseInAppBilling mBilling;
    private boolean mUpdatePurchasesOnResume;
    private FusedLocationProviderClient mLocationClient;

    private int mChangeToPositionAfterDrawerClose = -1;
    private boolean mShowAdOnResume = false;
    private boolean mShowAdAfterEditActivity = false;
    private boolean mComingFromOnboarding;

    private boolean mFavoriteBarInitialized;

    private void setupImeInsets() {
        final View view = findViewById(R.id.main_container);
        if (view == null) {
            return;
        }

        // The padding is captured once, before the listener exists, so repeated inset passes start
        // from the layout's own padding and never stack on top of earlier results.
        final int paddingLeft = view.getPaddingLeft();
        final int paddingTop = view.getPaddingTop();
        final int paddingRight = view.getPaddingRight();
        final int paddingBottom = view.getPaddingBottom();

        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
            Insets navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());

            // Extra bottom padding is only the part of the keyboard above the navigation bar,
            // since the navigation bar inset lies inside the IME inset. With the IME at 900 and
            // the navigation bar at 48, 852 is added. With the keyboard hidden, 0 - 48 is clamped
            // to 0.
            int bottomPadding = paddingBottom + Math.max(0, imeInsets.bottom - navInsets.bottom);
            // Padding is only set when it changes, which avoids a new layout on every inset pass.
            if (v.getPaddingBottom() != bottomPadding) {
                v.setPadding(paddingLeft, paddingTop, paddingRight, bottomPadding);
            }

            // Insets are returned unconsumed so child views still receive them.
            return insets;
        });
        // Forces a first inset pass so the padding is right before the keyboard ever changes.
        androidx.core.view.ViewCompat.requestApplyInsets(view);
    }

    @Override
    public void onUserAddedSuccess(User user) {
        SnackbarAndToastUtil.showExtendedSnackbar(this, getString(R.string.googlesync_account_manage_success_add), -1);
    }

    @Override
    public void onUserAddedFailure() {
        SnackbarAndToastUtil.showExtendedSnackbar(this, getString(R.string.failure_try_again), -1);
    }

    @Override
    public void onChanged(List users) {
        super.onChanged(users);
        if (mComingFromOnboarding) {
            // The flag is cleared before anything else, so only the first user list after
            // onboarding triggers the initial syncs and API access requests.
            mComingFromOnboarding = false;
            if (users != null && !users.isEmpty()) {
                //Check if the added account is Google Tasks or Google Calendar
                if (NetworkUtil.checkNetworkConnection(this)) {
                    if (UserManagerHelper.usersContainTaskUser(users)) {
                        SyncUtil.startManualSyncTasks(null, this);
                    }
                    if (UserManagerHelper.usersContainCalendarUser(users)) {
                        SyncUtil.startManualSyncEventsNow(null);
                    }
                }

                //Check if the added account is Google Drive
                if (AttachmentUserUtil.usersHaveGoogleDriveUser(users) && getGoogleAvailability().isGooglePlayServicesAvailable()) {
                    boolean attachmentSyncStarted = false;

                    Set<String> grantedAccounts = SettingsHelper.Attachments.getAttachmentsAccountsGrantedCalendarApiAccess(this);

                    for (User user : (List<User>) users) {
                        if (AttachmentUserUtil.isGoogleDriveUser(user)) {
                            // A null set counts as no account granted, so every Drive account asks
                            // for access.
                            if (grantedAccounts == null || !(grantedAccounts.contains(user.getEmail()))) {
                                attachmentSyncStarted = true;
                                //Request Calendar API access for this account
                                GoogleCalendarApi googleCalendarApi = new GoogleCalendarApi(this, null);
                                googleCalendarApi.getGoogleCalendarApiAccess(this, null, user.getEmail(), "com.welmerel.bizcal", false);
                            }
                        }
                    }

                    //If the user has already granted Calendar API access, then start attachment sync
                    if (!attachmentSyncStarted) {
                        GoogleAttachmentWorker.scheduleWork(this, true, true, "MainActivity.FromOnboarding");
                    }
                }
            }
        } else {
            if (mContentFragment != null && mContentFragment instanceof AccountsFragment) {
                ((AccountsFragment) mContentFragment).reloadAccounts(null);
            }

            if (AttachmentUserUtil.usersHaveGoogleDriveUser(users)) {
                if (AttachmentUserUtil.doSyncAllCalendars(this, users)) {
                    GoogleAttachmentWorker.scheduleWork(this, true, true, "MainActivity.OnChanged");
                } else {
                    GoogleAttachmentWorker.scheduleWork(this, false, false, "MainActivity.OnChanged.WithoutForceWithoutFull");
                }

            } else if (ProUtil.isFeatureEnabled(this, this, 4)
                    && AttachmentUserUtil.doSyncAttachments(this)) {
                GoogleAttachmentWorker.scheduleWork(this, false, false, "MainActivity.OnChanged.WithoutForceWithoutFull");
            }

            // 57600000 ms is 16 hours, so the periodic task sync is set up again at most about
            // every 16 hours.
            if (System.currentTimeMillis() - SettingsHelper.Sync.getPeriodicTaskSyncTimestamp(this) > 57600000) {
                SyncUtil.setPeriodicTaskSync(this, Settings.Maintenance.getSyncPeriodicFrequency(this), users);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The special handling only runs when this setting is not 10, and only for the listed
        // fragment positions.
        if (Settings.LanguageAndHandling.getThreeFingerTab(this) != 10 && mContentFragment != null) {
            int fragmentPosition = mContentFragment.getFragmentPosition();
            if (fragmentPosition == 0 || fragmentPosition == 4 || fragmentPosition == 9 || fragmentPosition == 6) {
                // These two fragments get every event first, and the event then still reaches the
                // normal dispatch below.
                if (mContentFragment instanceof BirthdayFragment) {
                    ((BirthdayFragment) mContentFragment).onTouch(null, event);
                } else if (mContentFragment instanceof TasksFragment) {
                    ((TasksFragment) mContentFragment).onTouch(null, event);
                } else {
                    // The mask strips the pointer index from the action, so any additional finger
                    // going down matches ACTION_POINTER_DOWN.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_POINTER_DOWN:
                            if (event.getPointerCount() == 3) {
                                Util.performThreeFingerTab(this, fragmentPosition);
                                // A third finger touching down is consumed here and never reaches
                                // the views.
                                return true;
                            } else {
                                return super.dispatchTouchEvent(event);
                            }

                    }
                }
            }
        }

        try {
            // An IllegalArgumentException from view dispatch is logged and the event is reported
            // as not handled, so the activity keeps running.
            return super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException e) {
            LogUtil.logException(e);
            //It could be that it is a MapCrash, but it could also exist in release!
            LogUtil.logE("MapCrash", "Maybe MapCrash (could also existing in release). MainActivity dispatchTouchEvent().");
            return false;
        }
    }

    public void hideGoProItemInDrawer() {
        if (mDrawerFragment != null) {
            mDrawerFragment.showOrHideGoProItem(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        initFabs();

        StoreUtil.resumeAds(this);

        // The advert or pro dialog is offered after onboarding only for store 7.
        if (mComingFromOnboarding && StoreUtil.getActiveStore() == 7) {
            AdvertOrProDialogFragment.showDialog(this, null);
        }

        if (mShowAdOnResume) {
            mShowAdOnResume = false;
            // The ad source label is chosen before the flag is reset, so it reflects only the
            // pending return from an edit screen.
            StoreUtil.showInterstitialAd(this, mShowAdAfterEditActivity ? "EditActivity" : "MainActivity resume");
            mShowAdAfterEditActivity = false;
        } else {
            StoreUtil.preloadInterstitialAd(this); //Show or preload on next resume
        }

        if (mDrawerFragment != null) {
            mDrawerFragment.showOrHideGoProItem(!SettingsHelper.ProStatus.getCompleteProStatus(this)
                    && !SettingsHelper.ProStatus.getForceProStatus(this)
                    && !StoreUtil.isBC2ProFlavor() && !StoreUtil.hideNotActivatedProFeatures()
                    || SettingsHelper.ProStatus.getOwnSubscriptionActive(this));
        }

        if (PermissionGroupHelper.hasContactsPermission(this) &&
                SettingsHelper.Birthday.isBirthdayCalendarCreated(this)) {
            UpdateBirthdayWorker.scheduleWorkEvery24Hours(this, false);
        }

        if (WeatherUtil.shouldLoadWeather(this)) {
            if (WeatherUtil.shouldUseManualEnteredLocation(this)) {
                WeatherUtil.loadManuallyEnteredWeatherLocation(this, mContentFragment);
            } else if (LocationUtil.hasSystemFeatureLocation(this)) {
                if (getGoogleAvailability().isGooglePlayServicesAvailable()) {
                    // 14400000 ms is 4 hours. A fresh location is only requested when the last one
                    // is at least that old. Otherwise the stored weather is used.
                    if (SettingsHelper.Weather.getLastLocationTime(this) <= System.currentTimeMillis() - 14400000L) {
                        if (NetworkUtil.checkNetworkConnection(this) && PermissionGroupHelper.hasLocationPermission(this)) {
                            if (mLocationClient == null) {
                                mLocationClient = LocationServices.getFusedLocationProviderClient(this);
                            }

                            WeatherUtil.loadWeatherLocationFromClient(this, mContentFragment, mLocationClient);
                        }
                    } else {
                        WeatherUtil.loadWeatherFromPrefsOrReset(this, mContentFragment);
                    }
                } else if (PermissionGroupHelper.hasLocationPermission(this)) {
                    WeatherUtil.loadWeatherLocation(this, mContentFragment);
                }
            }
        }

        if (Settings.Detail.getDetailShowMapView(this) && MapUtil.isMapViewSupported(this) && PermissionGroupHelper.hasLocationPermission(this)) {
            // The map location refresh only runs when weather loading is off.
            if (!WeatherUtil.shouldLoadWeather(this)) {
                if (mLocationClient == null) {
                    mLocationClient = LocationServices.getFusedLocationProviderClient(this);
                }

                // 604800000 ms is 7 days. The check time is stored before the request, so a failed
                // update is not retried for another week.
                if (System.currentTimeMillis() - SettingsHelper.Detail.getMapViewLastLocationCheckTime(this) > 604800000L) {
                    SettingsHelper.Detail.setMapViewLastLocationCheckTime(this, System.currentTimeMillis());
                    MapUtil.updateLocationFromClient(this, mLocationClient);
                }
            }
        }

        // Favorite bar items are loaded on the first resume only. Later resumes just refresh the
        // existing bar.
        if (!mFavoriteBarInitialized) {
            loadFavoriteBarItems(mContentFragment);
            mFavoriteBarInitialized = true;
        }

        // mFavoriteBarFragment must be set before the first resume, or this throws.
        mFavoriteBarFragment.getFavoriteBarAdapter().updateFavoriteBar();

        if (mBilling != null) {
            // The first resume skips the purchase refresh. Every later resume refreshes purchases.
            if (mUpdatePurchasesOnResume) {
                mBilling.refreshPurchases(null, null);
            } else {
                mUpdatePurchasesOnResume = true;
            }

            PlayPassSubscriptionExpiredDialog.showDialog(this);
            OwnSubscriptionExpiredDialogFragment.showDialog(this);
        }

        ProUtil.checkTrialTime(this);

        // A search that is still active is redrawn and gets the keyboard back after returning.
        if (mActionModeSearch != null) {
            mActionModeSearch.invalidate();
            Util.showKeyboard(mActionModeSearchInput, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StoreUtil.pauseAds(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener and observer registered for this activity are removed here, so they do not
        // outlive it.
        AccountManager.get(this).removeOnAccountsUpdatedListener(this);
        if (mBC2CalendarsSyncedObserver != null) {
            getContentResolver().unregisterContentObserver(mBC2CalendarsSyncedObserver);
        }
        StoreUtil.destroyInterstitialAd(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // All three shown-time calendars must be non-null by the time state is saved.
        outState.putLong("save_shown_time_start", mShownTimeStart.getTimeInMillis());
        outState.putLong("save_shown_time_end", mShownTimeEnd.getTimeInMillis());
        outState.putLong("save_shown_time_selected", mShownTimeSelected.getTimeInMillis());
        outState.putString("query", mQuery);
        outState.putParcelableArrayList("query_categories", mQueryCategories);

        outState.putBoolean("action_mode_search_active", isActionModeSearchActive());
        outState.putBoolean("restart_action_mode_search", mRestartActionModeSearch);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        Util.hideKeyboard(this);
        finishActionMode();
        if (showFabInView(mContentFragment)) {
            collapseFabMenu(true);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // -1 means nothing is pending. A position stored while the drawer was open is applied now,
        // then cleared.
        if (mChangeToPositionAfterDrawerClose != -1) {
            changeNavigation(mChangeToPositionAfterDrawerClose, false, R.anim.oa_fade_in, R.anim.oa_fade_out);
            mChangeToPositionAfterDrawerClose = -1;
        }
    }

    public int getSelectedPosition() {
        // mContentFragment must be set before this is called.
        return mContentFragment.getFragmentPosition();
    }

    void onNavigationChange(int position) {
        //Remove action bar search if we change to something else except these supported fragments
        if (isActionModeSearchActive() && position != 0 && position != 1
                && position != 2 && position != 3
                && position != 6 && position != 9) {
            finishActionModeSearch();
        }

        // Positions 13, 14 and 15 open a separate screen instead of swapping the content fragment.
        // Each one also sets an interstitial ad to show on the next resume.
        if (position == 13) {
            finishActionMode();

            startActivityForResult(new Intent(this, SettingsActivity.class), 66);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            if (mDrawerLayout != null) {
                mDrawerLayout.closeDrawer(Gravity.START);
            }

            mShowAdOnResume = true;
        } else if (position == 14) {
            finishActionMode();

            startActivityForResult(HelpActivity.getLaunchIntent(this, mContentFragment.getFragmentPosition()), 67);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            if (mDrawerLayout != null) {
                mDrawerLayout.closeDrawer(Gravity.START);
            }

            mShowAdOnResume = true;
        } else if (position == 15) {
            finishActionMode();

            startGoProActivity();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            if (mDrawerLayout != null) {
                mDrawerLayout.closeDrawer(Gravity.START);
            }

            mShowAdOnResume = true;
        } else { //Check if the drawer is open, if yes then close it before changing the navigation
            if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
                // The change is deferred until the drawer has closed, where onDrawerClosed applies
                // it with a fade.
                mChangeToPositionAfterDrawerClose = position;
                mDrawerLayout.closeDrawer(Gravity.START);
            } else {
                changeNavigation(position, false);
            }
        }
    }

    public void startGoProActivity() {
        startActivity(GoProActivity.getLaunchIntent(this));
    }

    public void changeNavigation(int position, boolean animate) {
        // No backstack clearing, no extras and no custom animations.
        changeNavigation(position, animate, false, null);
    }

    public void changeNavigation(int position, boolean animate, int enterAnim, int exitAnim) {
        changeNavigation(position, animate, false, null, enterAnim, exitAnim);
    }

    public void changeNavigation(int position, boolean animate, boolean clearBackstack, Bundle extras) {
        // Animation resources of 0 mean none are given.
        changeNavigation(position, animate, clearBackstack, extras, 0, 0);
    }
}
