package com.welmerel.bizcal.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.debug.screenshot.ScreenshotActivity;
import com.welmerel.bizcal.data.googleplay.GoogleAvailability;
import com.welmerel.bizcal.data.googleplay.RealGoogleAvailability;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.permissions.CalendarPermissionGroupHandler;
import com.welmerel.bizcal.permissions.ContactsPermissionGroupHandler;
import com.welmerel.bizcal.permissions.LocationPermissionGroupHandler;
import com.welmerel.bizcal.permissions.PermissionGroupHandler;
import com.welmerel.bizcal.permissions.PermissionGroupHandlerCallback;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.permissions.PhonePermissionGroupHandler;
import com.welmerel.bizcal.permissions.StoragePermissionGroupHandler;
import com.welmerel.bizcal.ui.dialogs.base.WrapperDialogFragment;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.firebase.FirebaseUtil;

import java.util.ArrayList;

/**
 * Base of every phone activity. It applies the theme chosen in the settings, picks up the toolbar
 * (id toolbar) of the content view as the support action bar, colours toolbar and system bars,
 * hosts the wrapper dialogs of DialogContentFragment, and asks for runtime permissions group by
 * group, passing the answer to the caller's PermissionGroupHandlerCallback.
 */
public abstract class BaseActivity extends ScreenshotActivity {

    private static final String KEY_DIALOG_FRAGMENT_TAGS = "base.activity.dialog.fragment.tags";

    /** The map SDK is initialised once per process; the detail view reads and clears these. */
    public static boolean mMapFirstCall = true;
    public static boolean mIsMapSdkInitialized;
    public static boolean mIsMapSdkInitThrownError;

    // The debug screenshot mode (mScreenshotMode) comes from ScreenshotActivity, which the views cast their activity to.

    protected Toolbar mToolbar;

    /** Tags of the wrapper dialogs shown through {@link #changeDialogFragment}, oldest first. */
    private final ArrayList<String> mDialogFragmentTags = new ArrayList<>();

    /**
     * The handler of each permission group asked for last; the system's answer is handed to the
     * one whose group it is. Screens may also set them themselves (the permission screen, the
     * call reminder settings).
     */
    public CalendarPermissionGroupHandler mCalendarPermissionGroupHandler;
    public ContactsPermissionGroupHandler mContactsPermissionGroupHandler;
    public LocationPermissionGroupHandler mLocationPermissionGroupHandler;
    public PhonePermissionGroupHandler mPhonePermissionGroupHandler;
    public PermissionGroupHandler mStoragePermissionGroupHandler;
    private PermissionGroupHandler mNotificationPermissionGroupHandler;

    /** The theme the activity was created with; a different stored theme needs a restart. */
    private int mThemeOnCreate;

    private GoogleAvailability mGoogleAvailability;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mThemeOnCreate = Settings.Themecolor.getTheme(this);
        setTheme(ThemeUtil.getSelectedThemeStyle(mThemeOnCreate));
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            ArrayList<String> tags = savedInstanceState.getStringArrayList(KEY_DIALOG_FRAGMENT_TAGS);
            if (tags != null) {
                mDialogFragmentTags.addAll(tags);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Activity.onPostCreate hands the activity's label to the action bar: the title the screen gave its toolbar stays.
        CharSequence title = mToolbar != null ? mToolbar.getTitle() : null;
        super.onPostCreate(savedInstanceState);
        if (title != null) {
            mToolbar.setTitle(title);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putStringArrayList(KEY_DIALOG_FRAGMENT_TAGS, new ArrayList<>(mDialogFragmentTags));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initToolbar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initToolbar();
    }

    /** Makes the layout's toolbar (if there is one) the action bar, in the theme's colours. */
    private void initToolbar() {
        View toolbar = findViewById(R.id.toolbar);
        if (!(toolbar instanceof Toolbar)) {
            mToolbar = null;
            return;
        }
        mToolbar = (Toolbar) toolbar;
        try {
            setSupportActionBar(mToolbar);
        } catch (IllegalStateException e) {
            // The theme supplies its own action bar; the toolbar then stays a plain view.
            LogUtil.logException(e);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        setToolbarColor(0, 0);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Colours the toolbar: background, title, subtitle and the navigation and overflow icons.
     * 0 for either colour means the colour of the current theme.
     */
    public void setToolbarColor(int backgroundColor, int textIconColor) {
        if (mToolbar == null) {
            return;
        }
        int theme = Settings.Themecolor.getTheme(this);
        int background = backgroundColor != 0 ? backgroundColor : ThemeUtil.getActionbarColor(this, theme);
        int content = textIconColor != 0 ? textIconColor : ThemeUtil.getActionbarContentColor(this, theme);
        mToolbar.setBackgroundColor(background);
        mToolbar.setTitleTextColor(content);
        mToolbar.setSubtitleTextColor(content);
        if (mToolbar.getNavigationIcon() != null) {
            mToolbar.setNavigationIcon(Util.colorizeDrawable(mToolbar.getNavigationIcon(), content));
        }
        if (mToolbar.getOverflowIcon() != null) {
            mToolbar.setOverflowIcon(Util.colorizeDrawable(mToolbar.getOverflowIcon(), content));
        }
    }

    /** Shows a back arrow in the given colour as the toolbar's navigation icon. */
    public void setNavigationIconArrowBack(int theme, int color) {
        if (mToolbar == null) {
            return;
        }
        Drawable arrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_24dp);
        if (arrow != null) {
            arrow = Util.colorizeDrawable(arrow, color != 0 ? color : ThemeUtil.getActionbarContentColor(this, theme));
        }
        mToolbar.setNavigationIcon(arrow);
    }

    /** Colours the status bar; its icons turn dark on light colours. */
    public void updateFakeStatusBarColor(int color) {
        Window window = getWindow();
        if (window != null) {
            window.setStatusBarColor(color);
        }
        ThemeUtil.updateStatusBarIconColor(this, color);
    }

    public void updateNavigationBarColor(int color) {
        Window window = getWindow();
        if (window != null) {
            window.setNavigationBarColor(color);
        }
    }

    /** Recreates the activity when the theme in the settings differs from the one it shows. */
    public void restartIfNeeded() {
        if (Settings.Themecolor.getTheme(this) != mThemeOnCreate) {
            recreate();
        }
    }

    public GoogleAvailability getGoogleAvailability() {
        if (mGoogleAvailability == null) {
            mGoogleAvailability = new RealGoogleAvailability(this);
        }
        return mGoogleAvailability;
    }

    /**
     * The app syncs Google calendars itself only where the system cannot: without Google Play
     * services there is no system sync adapter for Google calendars.
     */
    public boolean isGoogleCalendarSyncEnabled() {
        return !getGoogleAvailability().isGooglePlayServicesAvailable();
    }

    /** Android has no sync adapter for Google Tasks, so the app always syncs them itself. */
    public boolean isGoogleTaskSyncEnabled() {
        return true;
    }

    public FirebaseUtil getFireBase() {
        return FirebaseUtil.Companion.getInstance(this);
    }

    /** Opens a screen of the settings; the result comes back like the drawer's settings entry. */
    public void startSettingsActivity(Intent intent) {
        startActivityForResult(intent, 66);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    // ---------------------------------------------------------------------------------------------
    // Wrapper dialogs of DialogContentFragment

    /** Shows a new wrapper dialog on top of the ones already shown. */
    public void changeDialogFragment(WrapperDialogFragment wrapperDialogFragment, String tag) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(wrapperDialogFragment, tag);
        // Allowed after onSaveInstanceState, like BaseAndroidDialogFragment: the dialog may then
        // be lost on restore, which beats a crash.
        ft.commitAllowingStateLoss();
        mDialogFragmentTags.remove(tag);
        mDialogFragmentTags.add(tag);
    }

    /** Closes the topmost wrapper dialog (its last content fragment has finished). */
    public void popParentDialogFragment() {
        FragmentManager fm = getSupportFragmentManager();
        for (int i = mDialogFragmentTags.size() - 1; i >= 0; i--) {
            String tag = mDialogFragmentTags.remove(i);
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment instanceof DialogFragment && fragment.isAdded()) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
                return;
            }
        }
        // Not shown through changeDialogFragment: close the default wrapper, if any.
        Fragment fragment = fm.findFragmentByTag(WrapperDialogFragment.TAG);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Runtime permissions. The fragment argument names the screen that asks; the answer goes to
    // the callback. An explanation is shown first when the system wants one.

    public void requestCalendarPermission(Fragment fragment, String explanation, PermissionGroupHandlerCallback callback) {
        mCalendarPermissionGroupHandler = new CalendarPermissionGroupHandler(this, callback);
        requestPermissionGroup(mCalendarPermissionGroupHandler, callback, explanation, null);
    }

    public void requestContactPermission(Fragment fragment, String explanation, String title, PermissionGroupHandlerCallback callback) {
        mContactsPermissionGroupHandler = new ContactsPermissionGroupHandler(this, callback);
        requestPermissionGroup(mContactsPermissionGroupHandler, callback, explanation, title);
    }

    public void requestLocationPermission(Fragment fragment, String explanation, PermissionGroupHandlerCallback callback) {
        mLocationPermissionGroupHandler = new LocationPermissionGroupHandler(this, callback);
        requestPermissionGroup(mLocationPermissionGroupHandler, callback, explanation, null);
    }

    /**
     * @param storageFlag one of PermissionGroupHelper.STORAGE_*; which media the storage access is
     *                    for
     */
    public void requestStoragePermission(Fragment fragment, String explanation, PermissionGroupHandlerCallback callback, final int storageFlag) {
        PermissionGroupHandler handler;
        if (storageFlag == PermissionGroupHelper.STORAGE_ALL) {
            handler = new StoragePermissionGroupHandler(this, callback);
        } else {
            handler = new PermissionGroupHandler(this, PermissionGroupHelper.getStoragePermissionArray(storageFlag), callback) {
                @Override
                public boolean hasPermission() {
                    return PermissionGroupHelper.hasStoragePermission(mActivity, storageFlag);
                }
            };
        }
        mStoragePermissionGroupHandler = handler;
        requestPermissionGroup(handler, callback, explanation, null);
    }

    /** Notifications need a runtime permission only from Android 13 on. */
    public void requestNotificationPermission(Fragment fragment, String explanation, PermissionGroupHandlerCallback callback) {
        final String[] permissions = {"android.permission.POST_NOTIFICATIONS"};
        if (Build.VERSION.SDK_INT < 33) {
            if (callback != null) {
                callback.permissionGranted(permissions);
            }
            return;
        }
        mNotificationPermissionGroupHandler = new PermissionGroupHandler(this, permissions, callback) {
            @Override
            public boolean hasPermission() {
                return PermissionGroupHelper.hasNotificationPermission(mActivity);
            }
        };
        requestPermissionGroup(mNotificationPermissionGroupHandler, callback, explanation, null);
    }

    private void requestPermissionGroup(final PermissionGroupHandler handler, final PermissionGroupHandlerCallback callback, String explanation, String title) {
        if (!handler.hasPermission() && handler.shouldShowPermissionRationale() && explanation != null) {
            // Explain first; the system is asked once the user agrees.
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(explanation)
                    .setPositiveButton(R.string.ok, (DialogInterface dialog, int which) -> handler.requestPermissionFromRationale())
                    .setNegativeButton(R.string.cancel, (DialogInterface dialog, int which) -> {
                        if (callback != null) {
                            callback.permissionNotGranted(handler.getPermissions(), false);
                        }
                    })
                    .show();
        } else {
            handler.requestPermissionAfterEducation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionGroupHandler[] handlers = {mCalendarPermissionGroupHandler, mContactsPermissionGroupHandler,
                mLocationPermissionGroupHandler, mPhonePermissionGroupHandler, mStoragePermissionGroupHandler,
                mNotificationPermissionGroupHandler};
        for (PermissionGroupHandler handler : handlers) {
            // Each handler only takes the answer to its own group.
            if (handler != null && handler.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                return;
            }
        }
    }
}
