package com.welmerel.bizcal.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.providers.CalendarProviderStandIn;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * What the edit tests share: a device with the calendar permission, the Calendar Provider stand-in with one local
 * calendar, the app's own TasksProvider (registered as the manifest names it, with its default task list), EditActivity started from an
 * intent, its views by id, the open dialog, and the rows the provider holds.
 */
final class EditTestSupport {
    static final int CALENDAR_COLOR = 0xFF3F51B5;

    private EditTestSupport() {}

    static CalendarProviderStandIn calendarDevice() {
        CalendarProviderStandIn provider = PhoneStartSetup.calendarProvider();
        Robolectric.setupContentProvider(com.welmerel.bizcal.data.provider.TasksProvider.class, TasksContract.AUTHORITY);
        PhoneStartSetup.grantCalendarPermission();
        PhoneStartSetup.onboardingDone();
        PhoneStartSetup.initWorkManager();
        return provider;
    }

    /** Tomorrow at the given hour (device zone). */
    static long tomorrowAt(int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static Intent insertIntent(long begin, long end) {
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        intent.setClass(PhoneStartSetup.app(), EditActivity.class);
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
        return intent;
    }

    static EditActivity start(Intent intent) {
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on a view, then the frame ends (the binding's click debouncing lets the next tap through). */
    static void click(EditActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Runs the main looper until the condition holds (the app writes through AsyncQueryHandler's worker), at most 10 s. */
    static void await(java.util.function.BooleanSupplier condition) {
        try {
            PhoneStartSetup.settle(condition);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void type(EditActivity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(EditActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The save action of the toolbar menu, as the user taps it. */
    static void save(EditActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.editevent_menu_save);
        idle();
    }

    /** The content view of the app's dialog on screen (WrapperDialogFragment's dialog). */
    static View dialogView(androidx.fragment.app.FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                Dialog dialog = ((DialogFragment) f).getDialog();
                if (dialog != null && dialog.isShowing()) {
                    return dialog.getWindow().getDecorView();
                }
            }
        }
        throw new AssertionError("no dialog on screen");
    }

    /** The page of the given kind in the app's dialog wrapper (DialogContentFragment pages). */
    static <T> T page(androidx.fragment.app.FragmentActivity activity, Class<T> kind) {
        Fragment wrapper = activity.getSupportFragmentManager()
                .findFragmentByTag(com.welmerel.bizcal.ui.dialogs.base.WrapperDialogFragment.TAG);
        if (wrapper == null) throw new AssertionError("no dialog on screen");
        for (Fragment f : wrapper.getChildFragmentManager().getFragments()) {
            if (kind.isInstance(f)) return kind.cast(f);
        }
        throw new AssertionError("no " + kind.getSimpleName() + " in the dialog");
    }

    /** A field of the object or its superclasses. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException ignored) {
                // superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    static void clickPositive(androidx.fragment.app.FragmentActivity activity) {
        dialogView(activity).findViewById(R.id.dialog_android_positive_button).performClick();
        idle();
    }

    /** The first view of the type under the root, or null. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The rows of a provider table as column -> value strings. */
    static List<ContentValues> rows(Uri uri, String selection, String... args) {
        List<ContentValues> rows = new ArrayList<>();
        try (Cursor c = PhoneStartSetup.app().getContentResolver().query(uri, null, selection, args, null)) {
            // TasksProvider hands its cursors back already on their first row
            if (c != null) c.moveToPosition(-1);
            while (c != null && c.moveToNext()) {
                ContentValues v = new ContentValues();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    v.put(c.getColumnName(i), c.getString(i));
                }
                rows.add(v);
            }
        }
        return rows;
    }

    static List<ContentValues> tasks(String title) {
        return rows(TasksContract.Tasks.CONTENT_URI, "task_title = ?", title);
    }

    static List<ContentValues> events(String title) {
        return rows(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE + " = ?", title);
    }

    /** The one event with the title, once the app's write has landed. */
    static ContentValues onlyEvent(String title) {
        await(() -> events(title).size() == 1);
        List<ContentValues> found = events(title);
        if (found.size() != 1) throw new AssertionError("expected one event '" + title + "', found " + found);
        return found.get(0);
    }
}
