package com.welmerel.bizcal.ui.content;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.birthday.UpdateBirthdaysService;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.bizcal.ui.BaseContentFragment;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.providers.CalendarProviderStandIn;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Supplier;

/**
 * What the calendar view tests share: the main screen started as a user meets it (calendar permission, onboarding
 * done, a local calendar in the Calendar Provider stand-in), a view opened the way the drawer opens it
 * (MainActivity.changeNavigation with the view's drawer position), and the titles a view's list holds.
 */
final class ViewTestSupport {
    /** MainActivity's drawer positions (getFragmentForPosition). */
    static final int YEAR = 0, MONTH = 1, WEEK = 2, DAY = 3, AGENDA = 4, TASKS = 6, SEARCH = 8, BIRTHDAYS = 9, INVITES = 10;

    final CalendarProviderStandIn provider;
    final long calendarId;

    ViewTestSupport() {
        provider = PhoneStartSetup.calendarProvider();
        PhoneStartSetup.grantCalendarPermission();
        PhoneStartSetup.onboardingDone();
        PhoneStartSetup.initWorkManager();
        // The app's event loader is a process-wide singleton bound to the application it first saw; each test has its own.
        PhoneStartSetup.forgetEventLoader();
        calendarId = provider.addCalendar("local", "My calendar", 0xFF3F51B5);
    }

    MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Switches to the view at the drawer position, as a tap on the drawer entry does. */
    @SuppressWarnings("unchecked")
    static <T extends BaseContentFragment> T open(MainActivity main, int position) {
        main.changeNavigation(position, false);
        idle();
        return (T) main.mContentFragment;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (background loaders finish meanwhile) until the supplier gives a non-null value. */
    static <T> T await(String what, Supplier<T> value) {
        return await(what, 10_000, value);
    }

    static <T> T await(String what, long millis, Supplier<T> value) {
        long until = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < until) {
            idle();
            T v = value.get();
            if (v != null) return v;
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Today (device zone) plus the given days at the given hour. */
    static long dayAt(int plusDays, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    long event(String title, long start, long end) {
        return provider.addEvent(calendarId, title, start, end);
    }

    /** An all-day event over the given days from today + plusDays, stored as the provider stores them (UTC midnights). */
    long allDayEvent(String title, int plusDays, int days) {
        Calendar local = Calendar.getInstance();
        local.add(Calendar.DAY_OF_MONTH, plusDays);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        v.put(CalendarContract.Events.TITLE, title);
        v.put(CalendarContract.Events.DTSTART, utc.getTimeInMillis());
        v.put(CalendarContract.Events.DTEND, utc.getTimeInMillis() + days * 86_400_000L);
        v.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
        v.put(CalendarContract.Events.ALL_DAY, 1);
        v.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);
        Uri uri = PhoneStartSetup.app().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, v);
        return Long.parseLong(uri.getLastPathSegment());
    }

    /** An attendee row of the event (the device's attendees table). */
    static void attendee(long eventId, String email, int relationship) {
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Attendees.EVENT_ID, eventId);
        v.put(CalendarContract.Attendees.ATTENDEE_EMAIL, email);
        v.put(CalendarContract.Attendees.ATTENDEE_NAME, email);
        v.put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP, relationship);
        v.put(CalendarContract.Attendees.ATTENDEE_TYPE, CalendarContract.Attendees.TYPE_REQUIRED);
        v.put(CalendarContract.Attendees.ATTENDEE_STATUS, CalendarContract.Attendees.ATTENDEE_STATUS_INVITED);
        PhoneStartSetup.app().getContentResolver().insert(CalendarContract.Attendees.CONTENT_URI, v);
    }

    /** A local task list in the app's own TasksProvider (as the tasks provider tests insert one). */
    static void taskList(String name) {
        ContentValues v = new ContentValues();
        v.put(TasksContract.Tasklists.Columns.TASKLIST_ID.getName(), "list-" + name.hashCode());
        v.put(TasksContract.Tasklists.Columns.TASKLIST_NAME.getName(), name);
        v.put(TasksContract.Tasklists.Columns.TASKLIST_COLOR.getName(), 0xFF009688);
        v.put(TasksContract.Tasklists.Columns.TASKLIST_VISIBILITY.getName(), 1);
        v.put(TasksContract.Tasklists.Columns.TASKLIST_IS_PRIMARY.getName(), 1);
        v.put(TasksContract.Tasklists.Columns.TASKLIST_ACCESS_LEVEL.getName(), 700);
        v.put(TasksContract.Tasklists.Columns.TASKLIST_ACCOUNT_NAME.getName(), "local");
        v.put(TasksContract.Tasklists.Columns.TASKLIST_ACCOUNT_TYPE.getName(), "LOCAL");
        PhoneStartSetup.app().getContentResolver().insert(TasksContract.Tasklists.CONTENT_URI, v);
    }

    /**
     * The app's birthday store as its first birthday run leaves it (onboarding schedules that run): the birthday types
     * and the local birthday account the birthday list's selection asks for.
     */
    static void birthdayStoreSetUp() {
        android.app.Application app = PhoneStartSetup.app();
        // The service's static run flags outlive a test (a run an earlier test left unfinished would block this one).
        for (String flag : new String[]{"mIsStarted", "mUpdateFinished"}) {
            try {
                Field f = UpdateBirthdaysService.class.getDeclaredField(flag);
                f.setAccessible(true);
                f.setBoolean(null, false);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        UpdateBirthdaysService service = Robolectric.setupService(UpdateBirthdaysService.class);
        service.onStartCommand(UpdateBirthdaysService.getIntent(app, false, true), 0, 1);
        await("first birthday run", () -> SettingsHelper.Birthday.getBirthdaysLastSyncTimestamp(app) > 0
                && rowCount(TasksContract.BirthdayAccounts.CONTENT_URI) > 0 ? true : null);
    }

    private static int rowCount(Uri uri) {
        try (android.database.Cursor c = PhoneStartSetup.app().getContentResolver().query(uri, null, null, null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    static List<String> titles(List<?> items) {
        List<String> titles = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                if (item instanceof BaseItem && !String.valueOf(((BaseItem) item).getId()).startsWith("fake_header_item")) {
                    titles.add(((BaseItem) item).getTitle());
                }
            }
        }
        return titles;
    }

    /** A private field of the object or its superclasses (views keep their state private). */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException ignored) {
                // superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name + " in " + owner.getClass());
    }
}
