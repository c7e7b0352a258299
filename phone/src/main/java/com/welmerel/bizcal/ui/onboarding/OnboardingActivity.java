/*
 * Shows the first-run screen that offers an app tour or a direct start of the app. On creation it
 * writes default settings. With calendar permission it also starts calendar-related setup and may
 * ask for notification permission. Other screens reuse the public static helpers;
 * getOnboardingIntent picks between this screen and the swipe-based onboarding. Either button
 * marks onboarding finished, starts MainActivity with a tour flag and closes this screen.
 */
package com.welmerel.bizcal.ui.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.api.GoogleCalendarApi;
import com.welmerel.bizcal.data.birthday.UpdateBirthdayWorker;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.ops.CalendarLoaderHelper;
import com.welmerel.bizcal.data.schoolholidays.HolidaysUpdateWorker;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHandlerCallback;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.changelog.ChangelogUtil;
import com.welmerel.bizcal.ui.noos.BaseAuthActivity;
import com.welmerel.bizcal.util.ABTesting;
import com.welmerel.bizcal.util.ColorUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.attachments.AttachmentUtil;
import com.welmerel.bizcal.util.firebase.FirebaseUtil;
import com.welmerel.bizcal.view.ClickablePrevNextIconTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class OnboardingActivity extends BaseAuthActivity implements View.OnClickListener {

    TextView mTextViewTitle;
    ClickablePrevNextIconTextView mTextViewTour;
    ClickablePrevNextIconTextView mTextViewGoToApp;

    /**
     * Returns the swipe onboarding, which has the account sign-in page, when Google Calendar sync
     * is enabled, and this screen otherwise. A null activity gives null.
     */
    public static Intent getOnboardingIntent(BaseActivity activity) {
        if (activity != null) {
            return (activity.isGoogleCalendarSyncEnabled() ? new Intent(activity, OnboardingSwipeActivity.class) : new Intent(activity, OnboardingActivity.class));
        } else {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        Window window = getWindow();
        window.setNavigationBarColor(Color.BLACK);

        mTextViewTitle = (TextView)findViewById(R.id.onboarding_textview_main_title);
        mTextViewTour = (ClickablePrevNextIconTextView)findViewById(R.id.onboarding_button_tour);
        mTextViewGoToApp = (ClickablePrevNextIconTextView)findViewById(R.id.onboarding_button_go_to_app);

        mTextViewTour.setOnClickListener(this);
        mTextViewGoToApp.setOnClickListener(this);

        ImageView backgroundImage = findViewById(R.id.onboarding_background_image);
        backgroundImage.setVisibility(View.VISIBLE);

        if (Util.isRightToLeft(this)) {
            // Mirrors the background for right-to-left layouts. This requires the layout's
            // drawable to be a BitmapDrawable.
            backgroundImage.setImageBitmap(flipImage(((BitmapDrawable)backgroundImage.getDrawable()).getBitmap()));
        }

        mTextViewTour.setVisibility(View.VISIBLE);
        mTextViewGoToApp.setVisibility(View.VISIBLE);

        setSettingsDefaults(this);

        // With calendar permission it sets up the favorite bar and birthdays, saves a color
        // mapping and queries the Google API. Without it, only the birthday worker is scheduled,
        // and only if its calendar was not created yet.
        if (PermissionGroupHelper.hasCalendarPermission(this)) {
            setupFavoriteBarAndBirthdays(this, null);
            ColorUtil.saveColorKeyMappingForHuawei(this);
            queryGoogleCalendarAPI(this);
        } else {
            // check birthday calendar
            if (!SettingsHelper.Birthday.isBirthdayCalendarCreated(this)) {
                UpdateBirthdayWorker.scheduleWorkNow(this, true);
            }
        }

        float shadowRadius = getResources().getDimension(R.dimen.onboarding_main_shadow_radius);
        float shadowDY = getResources().getDimension(R.dimen.onboarding_main_shadow_dy);
        mTextViewTitle.setShadowLayer(shadowRadius, 0f, shadowDY, getColor(R.color.onboarding_title_shadow));

        // Safe to call without a check here, because requestNotificationPermission does nothing
        // without calendar permission.
        requestNotificationPermission(this);
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            boolean showAppTour = false;
            // Only the tour button sets the flag. Both buttons then take the same path and differ
            // only in the extra's value.
            if (view.getId() == R.id.onboarding_button_tour) {
                showAppTour = true;
            }
            if (showAppTour || view.getId() == R.id.onboarding_button_go_to_app) {
                // Records onboarding as finished and the current changelog as seen before
                // MainActivity starts. finish() then removes this screen from the back stack.
                OnboardingUtil.setOnboardingFinished(this);
                ChangelogUtil.markCurrentVersionAsSeen(this);
                startActivity(getMainActivityIntent(this, null)
                        .putExtra("intent.extra.show.tour", showAppTour));
                finish();
            }
        }
    }

    /**
     * Set default settings values.
     */
    public static void setSettingsDefaults(Activity activity) {
        // A null activity does nothing. Writes run in order, so later ones override earlier ones:
        // notification mode 1 becomes 2 on Windows, and month event time can be set by both the
        // tablet and the desktop checks.
        if (activity != null) {
            // set up start week day
            SettingsHelper.Setup.setWeekStartDayAccordingToLocalHabits(activity, true);

            Settings.ReminderGeneral.setNotificationMode(activity, 1);

            Util.saveInstaller(activity);

            FirebaseUtil firebaseUtil = FirebaseUtil.Companion.getInstance(activity);
            boolean showEmojisForNewUsers = firebaseUtil.showEmoticonsPerDefaultForNewUsers();

            String systemLocale = Locale.getDefault().getLanguage();
            // The Japanese, Korean and Chinese languages or the remote Firebase flag turn
            // emoticons on for the agenda and for views "1" to "4", stored as strings.
            if ("ja".equals(systemLocale) || "ko".equals(systemLocale) || "zh".equals(systemLocale)
                    || showEmojisForNewUsers) {
                Settings.UiEmoticons.setEmoticonsEnabled(activity, true);
                Settings.UiEmoticons.setEmoticonsAgenda(activity, true);
                Set defaultMonthViews = new HashSet<>();
                defaultMonthViews.add(String.valueOf(1));
                defaultMonthViews.add(String.valueOf(2));
                defaultMonthViews.add(String.valueOf(3));
                defaultMonthViews.add(String.valueOf(4));
                Settings.UiEmoticons.setEmoticonViews(activity, defaultMonthViews);
            }

            // enable FAB by default
            if (!Util.isChromeOS()) {
                Settings.UiFab.setFabEnabled(activity, true);
                Set fabViews = new HashSet();
                fabViews.add(String.valueOf(1));
                fabViews.add(String.valueOf(4));
                fabViews.add(String.valueOf(6));
                if (Util.isWindows()) {
                    fabViews.add(String.valueOf(2));
                    fabViews.add(String.valueOf(3));
                    fabViews.add(String.valueOf(0));
                }
                Settings.UiFab.setFabViews(activity, fabViews);

                Set fabActions = new HashSet();
                fabActions.add(String.valueOf(1));
                fabActions.add(String.valueOf(2));
                fabActions.add(String.valueOf(20));
                Settings.UiFab.setFabActions(activity, fabActions);
            }

            // Counts as a tablet from a smallest width of 720dp: an 800dp screen qualifies, a
            // 600dp one does not.
            boolean isTablet = activity.getResources().getConfiguration().smallestScreenWidthDp >= 720;
            if (isTablet) {
                // enable showing event time in month view for tablets
                Settings.Month.setMonthShowEventTime(activity, true);
            }

            // For desktop-suitable devices or the Korean locale, it picks theme 5 when the system
            // is dark and 4 otherwise. It also records progress and value 1 for the
            // blue_diamond_theme test.
            if (Util.isSuitableForDesktopMode(activity) || "ko".equals(systemLocale)) {
                if (ThemeUtil.isSystemDarkModeEnabled(activity)) {
                    Settings.Themecolor.setTheme(activity, 5);
                } else {
                    Settings.Themecolor.setTheme(activity, 4);
                }

                // a/b testing for blue diamond theme
                SettingsHelper.ABTesting.setTestProgressForABTest(activity, "blue_diamond_theme", 1);
                SettingsHelper.ABTesting.setTestValueForABTest(activity, "blue_diamond_theme", 1);
            }

            // From Android 10 (Q) on, the app theme follows the system theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ThemeUtil.activateFollowSystemTheme(activity, true);
            }

            // Windows overrides the notification mode set earlier and forces the pro status.
            if (Util.isWindows()) {
                Settings.ReminderGeneral.setNotificationMode(activity, 2);
                SettingsHelper.ProStatus.setForceProStatus(activity, true);
            }

            if (Util.isSuitableForDesktopMode(activity)) {
                // show event time by default in desktop mode
                Settings.Month.setMonthShowEventTime(activity, true);
            }
        }
    }

    /**
     * Acts only with calendar permission and when the util asks for the extra dialog. The shown
     * flag is written before the request, so it stays set even if the user dismisses the dialog. A
     * grant logs true; a denial logs false only when the system will not ask again.
     */
    public static void requestNotificationPermission(final BaseActivity activity) {
        if (PermissionGroupHelper.hasCalendarPermission(activity)) {
            if (Util.showNotificationPermissionExtraDialogDuringOnboarding(activity)) {
                // mark as shown
                SettingsHelper.Setup.setPermissionDialogShown(activity, true);

                activity.requestNotificationPermission(null,
                        activity.getString(R.string.permission_notification),
                        new PermissionGroupHandlerCallback() {
                            @Override
                            public void permissionGranted(String[] permissions) {
                                ABTesting.logNotificationPermissionDialogResult(activity, true);
                            }

                            @Override
                            public void permissionNotGranted(String[] permissions, boolean neverAskAgain) {
                                if (neverAskAgain) {
                                    ABTesting.logNotificationPermissionDialogResult(activity, false);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Needs Google Play services. It loads writable calendars and keeps those that can sync Drive
     * attachments. It collects each account name once, storing its type at the same index in
     * accountTypes; two calendars of one account give one entry. API access is then requested for
     * each account.
     */
    public static void queryGoogleCalendarAPI(BaseActivity activity) {
        if (activity.getGoogleAvailability().isGooglePlayServicesAvailable()) {
            List accountNames = new ArrayList();
            List accountTypes = new ArrayList();

            CalendarModel[] writeableCollections = CalendarLoaderHelper.loadCalendars(activity, false, true, true, null);
            if (writeableCollections != null) {
                for (CalendarModel collection : writeableCollections) {
                    if (AttachmentUtil.collectionCanSyncGoogleDriveAttachments(collection)) {
                        if (!accountNames.contains(collection.getAccountName())) {
                            accountNames.add(collection.getAccountName());
                            accountTypes.add(collection.getAccountType());
                        }
                    }
                }
            }

            if (!accountNames.isEmpty()) {
                GoogleCalendarApi googleCalendarApi = new GoogleCalendarApi(activity, null);

                for (int i = 0; i < accountNames.size(); i++) {
                    googleCalendarApi.getGoogleCalendarApiAccess(activity, null, (String) accountNames.get(i), (String) accountTypes.get(i), true);
                }
            }
        }
    }

    /**
     * A scale of -1 on x mirrors the image horizontally. createBitmap returns a new filtered
     * bitmap of the same size.
     */
    public static Bitmap flipImage(Bitmap src) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // mirror horizontally
        matrix.preScale(-1.0f, 1.0f);
        // return new bitmap flipped using matrix
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * The persisted started flag is set before the work, so later calls skip it. Calendars are
     * loaded, and a local calendar may be created, on the caller's thread before the task runs on
     * the thread pool. The listener may be null.
     */
    public static void setupFavoriteBarAndBirthdays(Context context, SetupFavoriteBarAsyncTask.AsyncTaskListener listener) {
        if (!SettingsHelper.Setup.getFavoriteBarSetupStarted(context)) {
            SettingsHelper.Setup.setFavoriteBarSetupStarted(context, true);
            CalendarModel[] favoriteCalendars = SetupFavoriteBarAsyncTask.loadCalendarsAndCreateLocalCalendar(context);
            HolidaysUpdateWorker.initExistingHolidaysCalendars(context, favoriteCalendars, false);
            new SetupFavoriteBarAsyncTask(context, favoriteCalendars, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Always marks the start as coming from onboarding. User ids are added as Gson JSON only when
     * the list is not null.
     */
    public static Intent getMainActivityIntent(Context context, List userIds) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("intent.extra.comes.directly.from.onboarding", true);
        if (userIds != null) {
            intent.putExtra("intent.extra.new.bc2.accounts", Util.getGson().toJson(userIds));
        }

        return intent;
    }
}
