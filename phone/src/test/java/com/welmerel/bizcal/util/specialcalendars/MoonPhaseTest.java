package com.welmerel.bizcal.util.specialcalendars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.time.LocalDate;

/**
 * The moon phase marked on a day and the next full moon the info card names, for the
 * full moon of 25 January 2024, 17:54 UTC (the new moon before it: 11 January, 11:57 UTC).
 */
@RunWith(RobolectricTestRunner.class)
public class MoonPhaseTest {
    @Test
    public void theFullMoonOf25January2024IsMarkedAndNamedAsNext() {
        assertEquals(MoonPhase.FULL_MOON, MoonPhaseUtil.getPrincipalPhaseForJulianDay(julianDay(2024, 1, 25)));
        assertEquals(MoonPhase.NONE, MoonPhaseUtil.getPrincipalPhaseForJulianDay(julianDay(2024, 1, 23)));

        long next = MoonPhaseUtil.nextFullMoonUtcMillis(Instant.parse("2024-01-12T00:00:00Z").toEpochMilli());
        long expected = Instant.parse("2024-01-25T17:54:00Z").toEpochMilli();
        assertTrue("next full moon at " + Instant.ofEpochMilli(next), Math.abs(next - expected) < 30 * 60_000L);
    }

    private static int julianDay(int year, int month, int day) {
        return (int) LocalDate.of(year, month, day).toEpochDay() + 2440588;
    }
}
