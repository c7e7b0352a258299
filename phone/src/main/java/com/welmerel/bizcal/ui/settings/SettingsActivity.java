/*
 * Hosts the settings screens by swapping preference fragments into a content pane, and on layouts
 * with a headers container it keeps a SettingsFragment beside that pane. Navigation goes through
 * changeToFragment, which records the screen being left in two parallel lists of class names and
 * toolbar titles. onBackPressed pops from these lists, and both lists are saved and restored with
 * the instance state. mFragment holds the content-pane fragment that callStartActivityForResult,
 * setColorToPref and the user callbacks work with. Adding an account loads its attachment token
 * and refreshes AttachmentPreferences when it is shown.
 */
package com.welmerel.bizcal.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.sync.noos.AttachmentUserTokenLoadedListener;
import com.welmerel.bizcal.data.sync.noos.AttachmentUserTokenWrapper;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.preference.ColorPreference;
import com.welmerel.bizcal.ui.BasePreferenceFragment;
import com.welmerel.bizcal.ui.GoProActivity;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.GoProDialogFragment;
import com.welmerel.bizcal.ui.noos.BaseAuthActivity;
import com.welmerel.bizcal.ui.noos.authlistener.OnUserAddedListener;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.SnackbarAndToastUtil;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SettingsActivity extends BaseAuthActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback, Observer<List<User>>, OnUserAddedListener {

    /**
     * True when the layout has a headers container, which makes this the two-pane layout; set in
     * onCreate.
     */
    private boolean mMultiPane = false;
    /**
     * Parallel lists: entry i of mTitleBackStack is the toolbar title shown when going back to the
     * class named at entry i of mBackStack. The first entries form the root, and at the root back
     * is handed to the base activity.
     */
    private ArrayList mBackStack, mTitleBackStack;

    /**
     * Fragment in the content pane, set by changeToFragment or, after recreation, looked up from
     * the fragment manager.
     */
    public BasePreferenceFragment mFragment;

    /**
     * Opens the named fragment class with the given toolbar title instead of the default first
     * screen.
     */
    public static Intent getIntent(Context context, String fragmentClassName, String title) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra("initialFragment", fragmentClassName);
        intent.putExtra("initialTitle", title);
        return intent;
    }

    /**
     * onCreate copies this key into the opened fragment's arguments under the same name.
     */
    public static Intent getIntent(Context context, String fragmentClassName, String title, String key) {
        Intent intent = getIntent(context, fragmentClassName, title);
        intent.putExtra("key.extra.open.preference.key", key);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setUsersChangedListener();

        setContentView(R.layout.activity_settings);

        // Returning right after finish skips building any fragment when the required calendar
        // permission is missing.
        if (StoreUtil.isCalendarPermissionMandatory() && !PermissionGroupHelper.hasCalendarPermission(this)) {
            finish();
            return;
        }

        getWindow().setBackgroundDrawable(null);

        mMultiPane = findViewById(R.id.settings_headers) != null;
        // The headers fragment is added only when none exists, since after recreation the fragment
        // manager restores it.
        if (mMultiPane
                && getSupportFragmentManager().findFragmentById(R.id.settings_headers) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.replace(R.id.settings_headers, new SettingsFragment());
            transaction.commitAllowingStateLoss();
        }

        // On a fresh start the first screen is chosen in this order: the initialFragment extra,
        // the notification-preferences intent category, TimePreferences in two-pane mode, or
        // SettingsFragment itself.
        if (savedInstanceState == null) {
            mBackStack = new ArrayList(3);
            mTitleBackStack = new ArrayList(3);

            Intent intent = getIntent();
            String initialFragment;
            String initialTitle;

            Bundle bundle = null;

            if (intent.hasExtra("initialFragment")) {
                initialFragment = intent.getStringExtra("initialFragment");
                initialTitle = intent.hasExtra("initialTitle") ?
                        intent.getStringExtra("initialTitle") : getString(R.string.settings);

                // Pass the key of the preference to open on to the fragment
                if (intent.hasExtra("key.extra.open.preference.key")) {
                    bundle = new Bundle();
                    bundle.putString("key.extra.open.preference.key", intent.getStringExtra("key.extra.open.preference.key"));
                }
            } else if (intent.hasCategory(android.app.Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES)) {
                initialFragment = ReminderPreferences.class.getName();
                initialTitle = getString(R.string.pref_reminder);
            } else if (mMultiPane) {
                initialFragment = TimePreferences.class.getName();
                initialTitle = getString(R.string.pref_times);
            } else {
                initialFragment = SettingsFragment.class.getName();
                initialTitle = getString(R.string.settings);
            }
            // A new SettingsFragment is passed as the screen being left, which seeds the stack.
            // One-pane mode gives [SettingsFragment] and two-pane mode gives [SettingsFragment,
            // SettingsFragment], and either size hands the next back press to the base activity.
            changeToFragment(new SettingsFragment(), initialFragment, bundle, initialTitle);
        } else {
            mToolbar.setTitle(savedInstanceState.getString("title"));
            mBackStack = savedInstanceState.getStringArrayList("backstack");
            mTitleBackStack = savedInstanceState.getStringArrayList("titlebackstack");

            // Two-pane mode keeps at least two entries, so a single entry means the stack came
            // from a one-pane layout. The stack is therefore reseeded, and TimePreferences is
            // shown next to the headers.
            if (mMultiPane && mBackStack.size() == 1) {
                // In two-pane mode, show a content fragment next to the headers
                changeToFragment(new SettingsFragment(), TimePreferences.class.getName(), null,
                        getString(R.string.pref_times));
            } else {
                // Otherwise the restored content fragment is reused, and the restored stacks stay
                // as saved.
                mFragment = (BasePreferenceFragment) getSupportFragmentManager().findFragmentById(R.id.settings_content);
            }
        }

        ThemeUtil.updateNavigationBarColor(this);
        ThemeUtil.updateStatusBarIconColor(this, 0);
        ThemeUtil.updateToolbarElevation(this, mToolbar);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved with the stacks so the toolbar shows the same title after recreation.
        outState.putString("title", mToolbar.getTitle().toString());
        outState.putStringArrayList("backstack", mBackStack);
        outState.putStringArrayList("titlebackstack", mTitleBackStack);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow follows the same back stack as the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void callStartActivityForResult(Preference p, Class fragmentClass, Bundle fragmentArgs) {
        // The request code is derived from the order of the preference
        int requestCode = p != null ? p.getOrder() + (10000) : -1;
        // A GoProDialogFragment target, matched by class name, opens GoProActivity instead of a
        // dialog.
        if (fragmentClass != null && fragmentClass.getName().equals(GoProDialogFragment.class.getName())) {
            startActivityForResult(GoProActivity.getIntent(this, null), requestCode);
        } else {
            String preferenceKey;
            if (p != null) {
                preferenceKey = p.getKey();
            } else {
                preferenceKey = "";
            }
            // The dialog is opened from the content fragment, and only while that fragment is
            // attached to an activity; otherwise the call does nothing.
            if (mFragment != null && mFragment.getActivity() != null) {
                DialogActivity.open(mFragment, requestCode, fragmentClass, fragmentArgs, preferenceKey);
            }
        }
    }

    private void changeToFragment(PreferenceFragmentCompat fromFragment,
                                  String toFragment,
                                  Bundle fragmentArgs,
                                  String newTitle) {

        // When ProUtil does not report the feature as enabled, navigation to AttachmentPreferences
        // is dropped before the stacks or the title change.
        if (!ProUtil.isFeatureEnabled(this, this, 4)
                && "com.welmerel.bizcal.ui.settings.AttachmentPreferences".equals(toFragment)) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        // Leaving the headers fragment in two-pane mode resets the stack to the root, so switching
        // between headers does not pile up entries. The push below then makes the stack
        // [SettingsFragment, SettingsFragment].
        if (fromFragment instanceof SettingsFragment && mMultiPane) {
            // In two-pane mode, the back stack starts over at the settings headers
            mBackStack.clear();
            mTitleBackStack.clear();
            mBackStack.add(SettingsFragment.class.getName());
            mTitleBackStack.add(getString(R.string.settings));
        }

        // A null source means back navigation, so the screen being left is not pushed again.
        if (fromFragment != null) {
            mBackStack.add(fromFragment.getClass().getName());
            mTitleBackStack.add(mToolbar.getTitle().toString());
        }

        // Creates the class by name with the given arguments. The cast requires the target to be a
        // BasePreferenceFragment.
        mFragment = (BasePreferenceFragment) Fragment.instantiate(this, toFragment, fragmentArgs);
        transaction.replace(R.id.settings_content, mFragment);
        // commitAllowingStateLoss lets the swap go through even after the state was saved, though
        // the swap may then be lost on recreation.
        transaction.commitAllowingStateLoss();
        mToolbar.setTitle(newTitle);
    }

    @Override
    public void onBackPressed() {
        // Size 1 is the one-pane root and size 2 in two-pane mode is the headers root. Both are
        // handed to the base activity, and only the first adds the fade animation.
        if (mBackStack.size() == 1) {
            super.onBackPressed();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (mBackStack.size() == 2 && mMultiPane) {
            super.onBackPressed();
        } else {
            // Pops the last class and title together so both lists stay the same length. Passing
            // null as the source keeps changeToFragment from pushing.
            String className = (String) mBackStack.remove(mBackStack.size() - 1);
            changeToFragment(null, className, null, (String) mTitleBackStack.remove(mTitleBackStack.size() - 1));
            restartIfNeeded();
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat fragmentCompat, Preference pref) {
        // Returning true tells the preference library that the navigation was handled here, so it
        // does not replace fragments itself.
        String title = pref.getTitle().toString();
        changeToFragment(fragmentCompat, pref.getFragment(), pref.getExtras(), title);
        return true;
    }

    @Override
    public void onChanged(List<User> users) {
        // After the base class handles the new user list, an open AttachmentPreferences screen is
        // refreshed.
        super.onChanged(users);
        if (mFragment instanceof AttachmentPreferences) {
            ((AttachmentPreferences) mFragment).updateView();
        }
    }

    @Override
    public void onUserAddedSuccess(final User user) {
        // Each listener callback reports its outcome with a snackbar, except re-authentication,
        // and only success refreshes AttachmentPreferences.
        mUserServiceViewModel.loadAttachmentToken(user, this,
                new AttachmentUserTokenLoadedListener() {
                    @Override
                    public void onAttachmentUserTokenLoaded(User user,
                                                            AttachmentUserTokenWrapper userTokenWrapper) {
                        SnackbarAndToastUtil.showExtendedSnackbar(SettingsActivity.this,
                                getString(R.string.googlesync_account_manage_success_add),
                                -1);

                        if(mFragment instanceof AttachmentPreferences) {
                            ((AttachmentPreferences)mFragment).updateView();
                        }
                    }

                    @Override
                    public void onReAuthError(User user, UserService userService) {
                        // Re-authentication is requested only for the service that failed.
                        Set<UserService> userServices = new HashSet<>();
                        userServices.add(userService);
                        authenticateAccountService(user, userServices, null, null);
                    }

                    @Override
                    public void onInternetConnectionError() {
                        SnackbarAndToastUtil.showExtendedSnackbar(SettingsActivity.this,
                                getString(R.string.no_internet_connection),
                                -1);
                    }

                    @Override
                    public void onError(Exception exception) {
                        SnackbarAndToastUtil.showExtendedSnackbar(SettingsActivity.this,
                                getString(R.string.failure_try_again),
                                -1);
                    }
                });
    }

    @Override
    public void onUserAddedActivityResultOk() {

    }

    @Override
    public void onUserAddedFailure() {
        SnackbarAndToastUtil.showExtendedSnackbar(this,
                getString(R.string.failure_try_again),
                -1);
    }

    /**
     * Writes a color chosen in a color dialog to the preference named in the bundle.
     * @param bundle bundle containing the preference key and the selected color
     */
    public void setColorToPref(Bundle bundle) {
        if (bundle != null) {
            String untouchedColorPrefKey = bundle.getString("content_untouched_value_string");
            // A bundle without a color yields 0.
            int color = bundle.getInt("content_selected_color", 0);
            // The key is looked up in the current content fragment; if no such ColorPreference is
            // there, nothing changes.
            ColorPreference colorPreference = mFragment.findPreference(untouchedColorPrefKey);
            if (colorPreference != null) {
                colorPreference.setValue(color);
                colorPreference.refreshPreview();
            }
        }
    }
}
