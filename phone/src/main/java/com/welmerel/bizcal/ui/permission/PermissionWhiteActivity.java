/*
 * Guides the user through granting calendar and contacts permissions, plus location and storage
 * depending on pro and trial status, then moves on to onboarding or the main screen. On each
 * resume it works out pro and new-user status again, possibly waiting for an async pro check. It
 * then either sends one combined runtime request with code 134 or refreshes the per-group layouts.
 * Results come back through onRequestPermissionsResult and the handler callbacks, which refresh
 * layouts and call setNextButton. setNextButton leaves via goToOnboarding once
 * checkIfImmediatelyGoToOnboarding is satisfied, and otherwise shows or hides the next button.
 * Three flags are kept in the saved instance state so that a recreated activity does not repeat a
 * request already sent.
 */
package com.welmerel.bizcal.ui.permission;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.SettingsHelper.Setup;
import com.welmerel.bizcal.permissions.CalendarPermissionGroupHandler;
import com.welmerel.bizcal.permissions.ContactsPermissionGroupHandler;
import com.welmerel.bizcal.permissions.LocationPermissionGroupHandler;
import com.welmerel.bizcal.permissions.PermissionGroup;
import com.welmerel.bizcal.permissions.PermissionGroupHandlerCallback;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.permissions.StoragePermissionGroupHandler;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.onboarding.OnboardingActivity;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.ClickablePrevNextIconTextView;
import com.welmerel.bizcal.view.component.PermissionGroupLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements the permission-group callback so that the handlers created in onResume can report
 * grants and system-settings cases back here.
 */
public class PermissionWhiteActivity extends BaseActivity implements PermissionGroupHandlerCallback {

    @BindView(R.id.permission_scrollview) ScrollView mScrollView;
    /**
     * Holds all permission groups; it is hidden while the system request dialog is pending and
     * shown once results arrive or no request is needed.
     */
    @BindView(R.id.permission_layout) public LinearLayout mLayout;

    @BindView(R.id.permission_group_calendar) PermissionGroupLayout mLayoutCalendar;
    @BindView(R.id.permission_group_contacts) PermissionGroupLayout mLayoutContacts;
    @BindView(R.id.permission_group_location) PermissionGroupLayout mLayoutLocation;
    @BindView(R.id.permission_group_storage) PermissionGroupLayout mLayoutStorage;
    /**
     * Shown instead of mLayoutStorage when StoreUtil.hasTrialPeriod() is true and the user is not
     * new.
     */
    @BindView(R.id.permission_group_storage_samsung_trial) PermissionGroupLayout mLayoutStorageSamsungTrial;

    @BindView(R.id.permission_button_next) ClickablePrevNextIconTextView mTextViewNext;

    private boolean mUserPro;
    /**
     * Saved across recreation, so the async pro check starts at most once even if onResume runs
     * again.
     */
    private boolean mUserProStatusCheckAsyncTaskRun;
    /**
     * True only after a combined request has actually been sent; while it is false, the next
     * resume asks again.
     */
    private boolean mAskedForPermissions;
    /**
     * Set when the result for code 134 arrives; together with mAskedForPermissions it decides
     * whether a resume shows the groups or keeps them hidden while a result is pending.
     */
    private boolean mAfterFirstRequestPermissionDeniedOrGranted;
    /**
     * New means no older apps detected and no trial period; new users are never asked for storage.
     */
    private boolean mUserNew;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The keys must match those written in onSaveInstanceState; this runs before onResume, so
        // the flags are in place when onResume decides what to do.
        mUserProStatusCheckAsyncTaskRun = savedInstanceState.getBoolean("mUserProStatusCheckAsyncTaskRun");
        mAskedForPermissions = savedInstanceState.getBoolean("mAskedForPermissions");
        mAfterFirstRequestPermissionDeniedOrGranted = savedInstanceState.getBoolean("mAfterFirstRequestPermissionDeniedOrGranted");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permissions);
        ButterKnife.bind(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for code 134, the code sent by askForPermissions, are handled here; all
        // other codes go to the base class.
        if (requestCode == 134) {
            mAfterFirstRequestPermissionDeniedOrGranted = true;
            // An empty permissions array means the request was cancelled; the layouts then stay as
            // they were and only the next button is evaluated again.
            if (permissions.length > 0) {
                // Returns early after goToOnboarding has finished the activity, so setNextButton
                // does not run again on a finishing screen.
                if (checkIfImmediatelyGoToOnboarding()) {
                    goToOnboarding();
                    return;
                } else {
                    mLayout.setVisibility(View.VISIBLE);
                    refreshPermissionLayouts();
                }
            }
            setNextButton();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A trial period counts as pro, and pro status decides whether location is shown and
        // requested.
        mUserPro = ProUtil.isFeatureEnabled(this, this, 7) || StoreUtil.hasTrialPeriod();
        mUserNew = !Util.checkIfOldAppsInstalled(this, false) && !StoreUtil.hasTrialPeriod();

        // The handlers are rebuilt on each resume; askForPermissions and
        // checkIfImmediatelyGoToOnboarding read them.
        mCalendarPermissionGroupHandler = new CalendarPermissionGroupHandler(this, this);
        mContactsPermissionGroupHandler = new ContactsPermissionGroupHandler(this, this);
        mLocationPermissionGroupHandler = new LocationPermissionGroupHandler(this, this);
        mStoragePermissionGroupHandler = new StoragePermissionGroupHandler(this, this);

        // Only a non-pro user whose check has not run yet waits for the async task, whose listener
        // continues with the fetched status; everyone else continues at once.
        if (!mUserPro && !mUserProStatusCheckAsyncTaskRun) {
            ProStatusAsyncTask asyncTask = new ProStatusAsyncTask(this);
            asyncTask.setOnTaskCompletedListener(new ProStatusAsyncTask.OnTaskCompletedListener() {
                @Override
                public void onTaskCompleted(boolean proActive) {
                    mUserPro = proActive;
                    askForPermissionsOrRefreshLayout();
                }
            });
            // The flag is set before execute so that a second onResume cannot start another task.
            mUserProStatusCheckAsyncTaskRun = true;
            asyncTask.execute();
        } else {
            askForPermissionsOrRefreshLayout();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mUserProStatusCheckAsyncTaskRun", mUserProStatusCheckAsyncTaskRun);
        outState.putBoolean("mAskedForPermissions", mAskedForPermissions);
        outState.putBoolean("mAfterFirstRequestPermissionDeniedOrGranted", mAfterFirstRequestPermissionDeniedOrGranted);
    }

    @Override
    public void showRationaleMessage(String[] permissions) {
        // do nothing
    }

    @Override
    public void showSystemSettingsMessage(String[] permissions, Intent intent) {
        if (permissions != null) {
            if (Arrays.equals(permissions, PermissionGroup.CALENDAR)) {
                mLayoutCalendar.refresh(false);
                showSystemsSettingsSnackBar(this, mLayout, intent);
            } else if (Arrays.equals(permissions, PermissionGroup.CONTACTS)) {
                mLayoutContacts.refresh(false);
                showSystemsSettingsSnackBar(this, mLayout, intent);
            } else if (Arrays.equals(permissions, PermissionGroup.LOCATION)) {
                mLayoutLocation.refresh(false);
                showSystemsSettingsSnackBar(this, mLayout, intent);
            } else if (Arrays.equals(permissions, PermissionGroup.STORAGE)) {
                mLayoutStorage.refresh(false);
                if (StoreUtil.hasTrialPeriod()) {
                    mLayoutStorageSamsungTrial.refresh(false);
                } else {
                    mLayoutStorage.refresh(false);
                }
                showSystemsSettingsSnackBar(this, mLayout, intent);
            }
        }
    }

    @Override
    public void permissionGranted(String[] permissions) {
        if (permissions != null) {
            refreshPermissionLayouts();
        }
        setNextButton();
    }

    /**
     * Handles three states: never asked, so the groups are hidden and a request is sent; asked and
     * answered, so the groups are shown and refreshed; asked with the answer still pending, so the
     * groups stay hidden and the result handler shows them later.
     */
    private void askForPermissionsOrRefreshLayout() {
        if (!mAskedForPermissions) {
            mLayout.setVisibility(View.GONE);
            askForPermissions();
        } else if (mAfterFirstRequestPermissionDeniedOrGranted) {
            mLayout.setVisibility(View.VISIBLE);
            refreshPermissionLayouts();
            setNextButton();
        } else {
            mLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Group visibility is set first, so the layout is already correct when it is shown later. Only
     * groups that are missing and for which no rationale would be shown are added to the request.
     */
    private void askForPermissions() {
        if (mUserPro) {
            mLayoutLocation.setVisibility(View.VISIBLE);
        } else {
            mLayoutLocation.setVisibility(View.GONE);
        }
        if (mUserNew) {
            mLayoutStorage.setVisibility(View.GONE);
            mLayoutStorageSamsungTrial.setVisibility(View.GONE);
        } else {
            if (StoreUtil.hasTrialPeriod()) {
                mLayoutStorage.setVisibility(View.GONE);
                mLayoutStorageSamsungTrial.setVisibility(View.VISIBLE);
            } else {
                mLayoutStorage.setVisibility(View.VISIBLE);
                mLayoutStorageSamsungTrial.setVisibility(View.GONE);
            }
        }
        // 1000 marks an already completed onboarding
        if (Setup.getOnboardingPosition(this) != 1000) {
            // Example: a pro, non-new, non-trial user who is missing only contacts gets a list
            // holding CONTACTS only, and the system shows one dialog.
            List<String> permissionList = new ArrayList<>();
            if (!mCalendarPermissionGroupHandler.hasPermission() && !mCalendarPermissionGroupHandler.shouldShowPermissionRationale()) {
                permissionList.addAll(Arrays.asList(PermissionGroup.CALENDAR));
            }
            if (!mContactsPermissionGroupHandler.hasPermission() && !mContactsPermissionGroupHandler.shouldShowPermissionRationale()) {
                permissionList.addAll(Arrays.asList(PermissionGroup.CONTACTS));
            }
            if (mUserPro && !mLocationPermissionGroupHandler.hasPermission() && !mLocationPermissionGroupHandler.shouldShowPermissionRationale()) {
                permissionList.addAll(Arrays.asList(PermissionGroup.LOCATION));
            }
            if (!mUserNew && !mStoragePermissionGroupHandler.hasPermission() && !mStoragePermissionGroupHandler.shouldShowPermissionRationale()) {
                permissionList.addAll(Arrays.asList(PermissionGroup.STORAGE));
            }

            // With nothing to request there will be no result callback, so the groups are shown
            // and the button is evaluated here directly.
            if (permissionList.size() > 0) {
                mAskedForPermissions = true;
                String[] permissionStringArray = new String[permissionList.size()];
                permissionStringArray = permissionList.toArray(permissionStringArray);

                // The code 134 must match the check in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, permissionStringArray, 134);
            } else {
                mLayout.setVisibility(View.VISIBLE);
                setNextButton();
            }
        } else {
            // After completed onboarding the user is never prompted automatically; the groups are
            // just shown.
            mLayout.setVisibility(View.VISIBLE);
            setNextButton();
        }
    }

    /**
     * Returns true only when calendar and contacts are granted, storage too unless the user is
     * new, and location too if pro. A null calendar or contacts handler yields false, but a null
     * storage or location handler does not block. Example: a pro, non-new user with calendar,
     * contacts and storage granted but location missing gets false.
     */
    private boolean checkIfImmediatelyGoToOnboarding() {
        if (mCalendarPermissionGroupHandler != null) {
            if (mCalendarPermissionGroupHandler.hasPermission()) {
                if (mContactsPermissionGroupHandler != null) {
                    if (mContactsPermissionGroupHandler.hasPermission()) {
                        if (!mUserNew && mStoragePermissionGroupHandler != null && !mStoragePermissionGroupHandler.hasPermission()) {
                            return false;
                        } else {
                            if (mUserPro && mLocationPermissionGroupHandler != null && !mLocationPermissionGroupHandler.hasPermission()) {
                                return false;
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The visibility rules mirror those in askForPermissions; only groups that are visible are
     * refreshed.
     */
    private void refreshPermissionLayouts() {
        mLayoutCalendar.refresh();
        mLayoutContacts.refresh();
        if (mUserPro) {
            mLayoutLocation.setVisibility(View.VISIBLE);
            mLayoutLocation.refresh();
        } else {
            mLayoutLocation.setVisibility(View.GONE);
        }
        if (mUserNew) {
            mLayoutStorage.setVisibility(View.GONE);
            mLayoutStorageSamsungTrial.setVisibility(View.GONE);
        } else {
            if (StoreUtil.hasTrialPeriod()) {
                mLayoutStorage.setVisibility(View.GONE);
                mLayoutStorageSamsungTrial.setVisibility(View.VISIBLE);
                mLayoutStorageSamsungTrial.refresh();
            } else {
                mLayoutStorage.setVisibility(View.VISIBLE);
                mLayoutStorageSamsungTrial.setVisibility(View.GONE);
                mLayoutStorage.refresh();
            }
        }
    }

    /**
     * Calls goToOnboarding once all required groups are granted. Otherwise the button shows once
     * calendar is granted, plus storage during a trial period, so contacts and location are not
     * needed to continue. The scroll is posted so that it runs after layout and brings the button
     * into view.
     */
    private void setNextButton() {
        if (checkIfImmediatelyGoToOnboarding()) {
            goToOnboarding();
        } else if (PermissionGroupHelper.hasCalendarPermission(this) && (!StoreUtil.hasTrialPeriod() || PermissionGroupHelper.hasStoragePermission(this))) {
            mTextViewNext.setVisibility(View.VISIBLE);
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
            mTextViewNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToOnboarding();
                }
            });
        } else {
            mTextViewNext.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing for a null context or view; a null intent makes the action open the app
     * settings screen instead.
     */
    public static void showSystemsSettingsSnackBar(final Context context, View view, final Intent intent) {
        if (context == null || view == null) {
            return;
        }
        Snackbar snackbar = Snackbar.make(view, context.getString(R.string.permission_go_to_system_settings_short), Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.brand_purple_light));
        snackbar.setAction(context.getString(R.string.settings), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (intent != null) {
                    context.startActivity(intent);
                } else {
                    PermissionGroupHelper.openAppSettings(context);
                }
            }
        });
        snackbar.show();
    }

    /**
     * An onboarding position of 1000 means onboarding is done, so MainActivity opens; finish
     * removes this screen from the back stack.
     */
    public void goToOnboarding() {
        Intent intent;
        if (Setup.getOnboardingPosition(this) != 1000) {
            intent = OnboardingActivity.getOnboardingIntent(this);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
