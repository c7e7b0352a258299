/*
 * Asks DaylightSavingTimeChangeUtil for Berlin's change on 31 March 2024 and on the day before. It
 * checks the direction, the size and the times text shown for the change. The 24-hour system
 * setting is written first, so the expected text uses the 24-hour form.
 */
package com.welmerel.bizcal.util.specialcalendars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.ZoneId;

/**
 * The daylight-saving change marker of a day, as the calendar views ask for it, and the
 * times its info dialog shows, for Berlin's spring change of 31 March 2024 (02:00 -> 03:00).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class DaylightSavingTimeChangeTest {
    private static final ZoneId BERLIN = ZoneId.of("Europe/Berlin");
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void berlinsSpringChangeIsMarkedOnItsDayOnly() {
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        DaylightSavingTimeChange change = DaylightSavingTimeChangeUtil.getChangeForJulianDay(julianDay(2024, 3, 31), BERLIN);

        assertTrue(change.isForward());
        // 3600 seconds is the one hour by which the clock jumps from 02:00 to 03:00.
        assertEquals(3600, change.getOffsetChangeSeconds());
        // The times are wrapped in U+2066 and U+2069, the Unicode left-to-right isolate marks, so
        // the arrow keeps its direction inside right-to-left text.
        assertEquals("\u2066" + "02:00 \u2192 03:00" + "\u2069", DaylightSavingTimeChangeUtil.getTimesText(app, change));
        // The day before the change has no marker, so only the change day itself is marked.
        assertNull(DaylightSavingTimeChangeUtil.getChangeForJulianDay(julianDay(2024, 3, 30), BERLIN));
    }

    private static int julianDay(int year, int month, int day) {
        // Epoch day 0 is 1970-01-01, which is Julian day number 2440588; 31 March 2024 is epoch
        // day 19813, giving 2460401.
        return (int) LocalDate.of(year, month, day).toEpochDay() + 2440588;
    }
}
