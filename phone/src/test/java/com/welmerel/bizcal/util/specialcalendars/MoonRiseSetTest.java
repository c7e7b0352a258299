package com.welmerel.bizcal.util.specialcalendars;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.time.Instant;

/**
 * The moon rise and set the moon info card shows, for the New York day of the full moon
 * of 25 January 2024 (17:54 UTC): the moon sets near sunrise (about 12:00 UTC) and rises near
 * sunset (about 21:00 UTC). A west longitude taken as east would move both by about ten hours.
 */
public class MoonRiseSetTest {
    @Test
    public void theFullMoonSetsAtDawnAndRisesAtDuskInNewYork() {
        long newYorkMidnight = Instant.parse("2024-01-25T05:00:00Z").toEpochMilli();

        long[] riseSet = MoonRiseSetUtil.getRiseSet(newYorkMidnight, 40.71, -74.01);

        assertBetween("rise", riseSet[0], "2024-01-25T20:00:00Z", "2024-01-25T23:00:00Z");
        assertBetween("set", riseSet[1], "2024-01-25T10:30:00Z", "2024-01-25T13:30:00Z");
    }

    private static void assertBetween(String what, long millis, String from, String to) {
        assertTrue(what + " at " + Instant.ofEpochMilli(millis),
                millis >= Instant.parse(from).toEpochMilli() && millis <= Instant.parse(to).toEpochMilli());
    }
}
