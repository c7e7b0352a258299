package com.welmerel.bizcal.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.welmerel.providers.CalendarProviderStandIn;
import com.welmerel.providers.ContactsProviderStandIn;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * What the phone start tests share: the device state a user meets (calendar permission, onboarding done or pending,
 * the system calendar app installed), the Calendar Provider stand-in with events, and the launcher itself.
 */
public final class PhoneStartSetup {
    public static final String MAIN = "com.welmerel.bizcal.ui.MainActivity";
    /** SettingsHelper.Setup's key; 1000 marks a finished onboarding (OnboardingUtil). */
    static final String PREF_ONBOARDING_POSITION = "onboarding_position";
    static final String PREF_FAVORITE_BAR_SETUP_STARTED = "favorite_bar_setup_started";

    private PhoneStartSetup() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * WorkManager as the app's start finds it (its library's startup provider is not merged under Robolectric). The
     * start schedules background work (holidays, remote config, emoticons, watch sync ...); the start tests don't run
     * it: the executor drops the workers.
     */
    public static void initWorkManager() {
        try {
            WorkManager.getInstance(app());
        } catch (IllegalStateException notInitialized) {
            WorkManager.initialize(app(), new Configuration.Builder().setExecutor(command -> { }).build());
        }
    }

    /**
     * The Play services version entry that play-services-basement's own manifest adds to the app's (library
     * manifests are not merged under this build), so that GoogleApiAvailability can answer (here: not installed).
     */
    public static void playServicesVersionEntry() {
        try {
            android.content.pm.PackageManager pm = app().getPackageManager();
            ApplicationInfo info = shadowOf(pm).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo;
            if (info.metaData == null) info.metaData = new android.os.Bundle();
            if (!info.metaData.containsKey("com.google.android.gms.version")) {
                int id = app().getResources().getIdentifier("google_play_services_version", "integer", app().getPackageName());
                info.metaData.putInt("com.google.android.gms.version", app().getResources().getInteger(id));
            }
        } catch (RuntimeException e) {
            throw new IllegalStateException("Play services version entry", e);
        }
    }

    public static void grantCalendarPermission() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    public static void denyCalendarPermission() {
        shadowOf(app()).denyPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    /** A finished onboarding, as OnboardingActivity leaves it (it also set the favourite bar up). */
    public static void onboardingDone() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putInt(PREF_ONBOARDING_POSITION, 1000)
                .putBoolean(PREF_FAVORITE_BAR_SETUP_STARTED, true)
                .commit();
    }

    /** The device's calendar storage app (com.android.providers.calendar), installed and enabled. */
    public static void installCalendarStorage() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.providers.calendar";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.enabled = true;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Registers a fresh Calendar Provider stand-in (stubs/com/welmerel/providers) with Robolectric and returns it. */
    public static CalendarProviderStandIn calendarProvider() {
        return Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
    }

    /** Registers a fresh Contacts Provider stand-in (stubs/com/welmerel/providers) with Robolectric and returns it. */
    public static ContactsProviderStandIn contactsProvider() {
        return Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
    }

    /** A local calendar with one event today 10:00-11:00 and one tomorrow 15:00-16:30, inserted through the resolver. */
    public static List<String> calendarWithEvents(CalendarProviderStandIn provider) {
        long calendarId = provider.addCalendar("local", "My calendar", 0xFF3F51B5);
        java.util.Calendar day = java.util.Calendar.getInstance(TimeZone.getDefault());
        day.set(java.util.Calendar.HOUR_OF_DAY, 10);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        day.set(java.util.Calendar.MILLISECOND, 0);
        List<String> titles = new ArrayList<>();
        titles.add(insertEvent(calendarId, "Team meeting", day.getTimeInMillis(), day.getTimeInMillis() + 3600_000L));
        day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        day.set(java.util.Calendar.HOUR_OF_DAY, 15);
        titles.add(insertEvent(calendarId, "Dentist", day.getTimeInMillis(), day.getTimeInMillis() + 5400_000L));
        return titles;
    }

    static String insertEvent(long calendarId, String title, long start, long end) {
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        v.put(CalendarContract.Events.TITLE, title);
        v.put(CalendarContract.Events.DTSTART, start);
        v.put(CalendarContract.Events.DTEND, end);
        v.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        v.put(CalendarContract.Events.ALL_DAY, 0);
        v.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);
        v.put(CalendarContract.Events.SELF_ATTENDEE_STATUS, CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED);
        v.put(CalendarContract.Events.HAS_ATTENDEE_DATA, 1);
        v.put(CalendarContract.Events.GUESTS_CAN_INVITE_OTHERS, 1);
        v.put(CalendarContract.Events.GUESTS_CAN_SEE_GUESTS, 1);
        Uri uri = app().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, v);
        if (uri == null) throw new IllegalStateException("event not inserted: " + title);
        return title;
    }

    /**
     * Drops the app's event loader: a process-wide singleton (EventLoader2.getInstance keeps the first context it is
     * given) that would outlive this test. Each Robolectric test has a new application and new provider stand-ins; a
     * loader left by an earlier test would still read the earlier ones. Its reload debounce time is static as well.
     */
    public static void forgetEventLoader() {
        try {
            Class<?> loader = Class.forName("com.welmerel.bizcal.data.ops.EventLoader2");
            Field instance = loader.getDeclaredField("sEventLoader");
            instance.setAccessible(true);
            instance.set(null, null);
            Field lastReload = loader.getDeclaredField("lastTimeReloadFired");
            lastReload.setAccessible(true);
            lastReload.setLong(null, 0L);
        } catch (ClassNotFoundException notBuilt) {
            // the loader is not in the build: nothing kept
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("EventLoader2's static state", e);
        }
    }

    /**
     * Drops the noos library's AuthComponent, a process-wide singleton bound to the first application it is given:
     * an earlier test's would hold that test's users and account store.
     */
    public static void forgetAuthComponent() {
        try {
            Field instance = com.dorderex.noos.auth.android.AuthComponent.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("AuthComponent's static state", e);
        }
    }

    /** Creates, starts and resumes the launcher from its launcher intent. */
    public static Activity launch(Intent launch) throws ClassNotFoundException {
        forgetEventLoader();
        initWorkManager();
        playServicesVersionEntry();
        @SuppressWarnings("unchecked")
        Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        ActivityController<Activity> controller = Robolectric.buildActivity(launcher, launch);
        Activity activity = controller.create().get();
        // An activity that finishes in onCreate (forwarding to the permission screen or onboarding) is not started
        // or resumed by the system; setup() would resume it regardless.
        if (!activity.isFinishing()) {
            controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The intent of the activity the given one started last, or null. */
    public static Intent nextStartedIntent(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }

    /** Opens the activity an intent names, as the system would after the launcher forwarded to it. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<Activity> target = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(target, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The class name of the activity the given one started last, or null. */
    public static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /**
     * Runs the main looper, its clock 100 ms on per round (store timeouts, delayed posts), and lets background loaders
     * finish, until the condition holds or ten seconds pass.
     */
    public static boolean settle(BooleanSupplier done) throws InterruptedException {
        long until = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** MainActivity's content fragment (its public field mContentFragment). */
    public static Object contentFragment(Activity main) throws ReflectiveOperationException {
        return main.getClass().getField("mContentFragment").get(main);
    }

    /** The titles of the items a content fragment shows (its mItems list of BaseItems). */
    public static List<String> shownTitles(Object fragment) throws ReflectiveOperationException {
        List<String> titles = new ArrayList<>();
        Field field = null;
        for (Class<?> c = fragment.getClass(); c != null && field == null; c = c.getSuperclass()) {
            try {
                field = c.getDeclaredField("mItems");
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        if (field == null) return titles;
        field.setAccessible(true);
        Object items = field.get(fragment);
        if (!(items instanceof List)) return titles;
        for (Object item : (List<?>) items) {
            Method getTitle = item.getClass().getMethod("getTitle");
            titles.add(String.valueOf(getTitle.invoke(item)));
        }
        return titles;
    }

    /**
     * A row of TasksContract.Tasks with every column the app's TasksProvider requires: an all-day task without due
     * date, repeat, location or notes; a test puts its own due date over it.
     */
    public static ContentValues taskRow(String id, String tasklistId, String parentId, String title) {
        ContentValues v = new ContentValues();
        v.put("task_id", id);
        v.put("tasklist_id", tasklistId);
        v.put("task_parent_id", parentId);
        v.put("task_title", title);
        v.put("task_color", 0);
        v.put("task_duedate", Long.MAX_VALUE);
        v.put("task_dueday", 0);
        v.put("task_dueminute", 0);
        v.put("task_allday", 1);
        v.put("task_timezone", TimeZone.getDefault().getID());
        v.put("task_location", "");
        v.put("task_description", "");
        v.put("task_linkedcontact", "");
        v.put("task_status", 0);
        v.put("task_priority", 0);
        v.put("task_repeat_use_completion_time", 0);
        v.put("task_trashed", 0);
        return v;
    }
}
