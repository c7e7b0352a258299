package com.welmerel.bizcal.ui;

import static com.welmerel.bizcal.ui.EditTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.bizcal.ui.content.WeekFragment;
import com.welmerel.bizcal.ui.dialogs.print.PrintAgendaDialogFragment;
import com.welmerel.bizcal.util.ProUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import androidx.fragment.app.Fragment;
import android.widget.ImageView;
import com.welmerel.bizcal.ui.dialogs.base.WrapperDialogFragment;
import com.welmerel.bizcal.ui.dialogs.print.PrintWeekDialogFragment;
import com.welmerel.providers.CalendarProviderStandIn;
import java.util.Arrays;
import java.util.List;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Print from the week view's menu and from the agenda's selection. The dialogs lay out and preview what they
 * print; the PDF itself can't be written here (Robolectric's PdfDocument has no native document: "document is
 * closed!"), so the tests stop at the page the dialog builds. Printing is pro: unpaid, OK opens the pro screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintJobsTest {
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();
    private CalendarProviderStandIn provider;
    private long calendarId;
    private MainActivity main;

    @Before
    public void device() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        Locale.setDefault(Locale.US);
        provider = calendarDevice();
        PhoneStartSetup.forgetEventLoader();
        calendarId = provider.addCalendar("local", "Work", CALENDAR_COLOR);
        provider.addEvent(calendarId, "Dentist", tomorrowAt(9), tomorrowAt(10));
        provider.addEvent(calendarId, "Gym", tomorrowAt(18), tomorrowAt(19));
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    /** The week view's "Print" with pro: the print dialog lays out the shown week with its events and draws the preview. */
    @Test
    public void weekPrintPreviewsTheWeeksEvents() {
        ProJobsTest.buyThroughThePurchasePath(ProUtil.PACKAGE_FULL);
        WeekFragment week = weekView();
        week.onOptionsItemSelected(new RoboMenuItem(R.id.week_print));
        idle();
        PrintWeekDialogFragment print = page(PrintWeekDialogFragment.class);
        Object layout = field(print, "mMultiDayView");

        await(() -> titles((java.util.List<?>) field(layout, "mEventList")).containsAll(Arrays.asList("Dentist", "Gym")));
        assertTrue(titles((java.util.List<?>) field(layout, "mEventList")).containsAll(Arrays.asList("Dentist", "Gym")));
        assertNotNull(((ImageView) field(print, "mPrintPreviewImage")).getDrawable());
    }

    /** The agenda's "Print" for two selected items: the agenda print dialog's page lists exactly those. */
    @Test
    public void agendaPrintListsTheSelection() {
        provider.addEvent(calendarId, "Not selected", tomorrowAt(20), tomorrowAt(21));
        ProJobsTest.buyThroughThePurchasePath(ProUtil.PACKAGE_FULL);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        int day = android.text.format.Time.getJulianDay(tomorrowAt(12), TimeZone.getDefault().getOffset(tomorrowAt(12)) / 1000);
        ArrayList<BaseItem> selected = new ArrayList<>();
        for (Object item : com.welmerel.bizcal.data.ops.ItemLoaderHelper.load(main, day, day, null, null)[1]) {
            if (!"Not selected".equals(((BaseItem) item).getTitle())) selected.add((BaseItem) item);
        }
        assertEquals(2, selected.size());
        PrintAgendaDialogFragment.showDialog(main, tomorrowAt(0), selected, null); // as the agenda's selection menu does
        idle();

        com.welmerel.bizcal.ui.content.AgendaAdapter rows = (com.welmerel.bizcal.ui.content.AgendaAdapter) field(page(PrintAgendaDialogFragment.class), "mAdapter");
        java.util.List<Object> shown = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) shown.add(rows.getItem(i));
        assertEquals(Arrays.asList("Dentist", "Gym"), titles(shown));
    }

    /** The month view's menu "Print": the month print dialog opens on the shown month. */
    @Test
    public void monthMenuPrintOpensTheMonthPrintDialog() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.changeNavigation(1, false); // the month view (drawer position)
        idle();
        shadowOf(main).clickMenuItem(R.id.month_print);
        idle();
        com.welmerel.bizcal.view.MonthView month = (com.welmerel.bizcal.view.MonthView) field(page(com.welmerel.bizcal.ui.dialogs.print.PrintMonthDialogFragment.class), "mMonthView");
        assertEquals(main.getShownTimeSelected().get(java.util.Calendar.MONTH), month.getCurrentMonth());
    }

    /** Unpaid: the print dialog's OK opens the pro screen and writes no file. */
    @Test
    public void unpaidPrintOpensTheProScreen() {
        WeekFragment week = weekView();
        week.onOptionsItemSelected(new RoboMenuItem(R.id.week_print));
        idle();
        clickPositive(main);

        Intent started = next(main);
        assertNotNull(started);
        assertEquals(GoProActivity.class.getName(), started.getComponent().getClassName());
        File[] written = new File(main.getCacheDir(), "print").listFiles();
        assertTrue(written == null || written.length == 0);
    }

    private WeekFragment weekView() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.changeNavigation(2, false); // the week view (drawer position)
        idle();
        return (WeekFragment) main.mContentFragment;
    }

    /** The page of the given kind in the app's dialog wrapper. */
    private <T> T page(Class<T> kind) {
        WrapperDialogFragment wrapper = (WrapperDialogFragment) main.getSupportFragmentManager().findFragmentByTag(WrapperDialogFragment.TAG);
        assertNotNull("dialog shown", wrapper);
        for (Fragment f : wrapper.getChildFragmentManager().getFragments()) {
            if (kind.isInstance(f)) return kind.cast(f);
        }
        throw new AssertionError("no " + kind.getSimpleName() + " in the dialog");
    }

    private static List<String> titles(List<?> items) {
        List<String> titles = new ArrayList<>();
        if (items != null) for (Object item : items) titles.add(((BaseItem) item).getTitle());
        return titles;
    }

    private static Object field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException ignored) {
                // superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** The next activity started, past what the main screen's own start opened. */
    private static Intent next(MainActivity main) {
        Intent intent;
        do {
            intent = shadowOf(main).getNextStartedActivity();
        } while (intent != null && !Intent.ACTION_CHOOSER.equals(intent.getAction())
                && !GoProActivity.class.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName()));
        return intent;
    }
}
