/*
 * Builds DELanguageParser, FRLanguageParser or ENLanguageParser from a single phrase plus the
 * current week start, day of month, weekday and time. Each test then checks the extras of the
 * Intent that getIntentFromInput returns: title, begin and end in ms, location, reminder minutes
 * and RRULE. Expected times come from the test's own Calendar arithmetic in the default time zone,
 * such as tomorrowAt. Where only a length matters, the tests compare end minus begin instead.
 * Every test passes the same three false flags and trailing false.
 */
package com.welmerel.languageparsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.provider.CalendarContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Natural-language input as EditActivity (and the watch's voice input) reads it: the device language's
 * LanguageParser, built with the same arguments, gives the Intent of getIntentFromInput, whose dates come from
 * Chrono. English is covered through the edit screen (EditJobsTest); here German, French and the phrase rules.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageParsingRulesTest {

    @Test
    public void germanPhraseGivesTitleBeginAndEnd() {
        // The date word, hour and duration must all be stripped, leaving only the words before
        // them as the title.
        Intent intent = parse(new DELanguageParser(matches("Mittagessen mit Anna morgen um 12 Uhr für 2 Stunden"),
                false, false, false, weekStart(), dayOfMonth(), weekDay(), System.currentTimeMillis(), false));

        assertEquals("Mittagessen mit Anna", intent.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(tomorrowAt(12), intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, -1));
        // The end is the begin plus the stated two hours, so 12:00 becomes 14:00 of the same day.
        assertEquals(tomorrowAt(14), intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, -1));
    }

    @Test
    public void germanLateTimeWithDurationEndsOnTheNextDay() {
        Intent intent = parse(new DELanguageParser(matches("Party um 22 Uhr für 3 Stunden"),
                false, false, false, weekStart(), dayOfMonth(), weekDay(), System.currentTimeMillis(), false));

        long begin = intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, -1);
        // 22:00 plus 3 hours is 01:00 the next day; checking 10,800,000 ms between end and begin
        // tests the rollover without working out the date.
        assertEquals(3 * 60 * 60 * 1000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, -1) - begin);
    }

    @Test
    public void frenchPhraseGivesTitleBeginAndEnd() {
        Intent intent = parse(new FRLanguageParser(matches("Déjeuner avec Anna demain à 12h pendant 2 heures"),
                false, false, false, weekStart(), dayOfMonth(), weekDay(), System.currentTimeMillis(), false));

        assertEquals("Déjeuner avec Anna", intent.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(tomorrowAt(12), intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, -1));
        assertEquals(tomorrowAt(14), intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, -1));
    }

    @Test
    public void locationAndReminderPhrasesGoToTheirFields() {
        // The place after "in der" and the reminder clause must each leave the title and land in
        // their own extra.
        Intent intent = parse(new DELanguageParser(matches("Zahnarzt morgen um 15 Uhr in der Praxis Müller, erinnere mich 30 Minuten vorher"),
                false, false, false, weekStart(), dayOfMonth(), weekDay(), System.currentTimeMillis(), false));

        assertEquals("Zahnarzt", intent.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Praxis Müller", intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // getIntExtra defaults to -1, so a missing reminder fails instead of passing as 0.
        assertEquals(30, intent.getIntExtra(CalendarContract.Reminders.MINUTES, -1));
        assertEquals(tomorrowAt(15), intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, -1));
    }

    @Test
    public void repetitionPhraseGivesTheRrule() {
        Intent intent = parse(new FRLanguageParser(matches("Yoga tous les lundis à 18h"),
                false, false, false, weekStart(), dayOfMonth(), weekDay(), System.currentTimeMillis(), false));

        assertEquals("Yoga", intent.getStringExtra(CalendarContract.Events.TITLE));
        // The weekday word yields a weekly rule on Mondays, and the begin must fall on a Monday at
        // 18:00.
        assertEquals("FREQ=WEEKLY;INTERVAL=1;BYDAY=MO", intent.getStringExtra(CalendarContract.Events.RRULE));
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, -1));
        assertEquals(Calendar.MONDAY, begin.get(Calendar.DAY_OF_WEEK));
        assertEquals(18, begin.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void germanDateWithATimeRangePastMidnightEndsOnTheNextDay() {
        Intent intent = parse(new DELanguageParser(matches("Konzert am 15. März von 22 Uhr bis 2 Uhr"),
                false, false, false, weekStart(), dayOfMonth(), weekDay(), System.currentTimeMillis(), false));

        long begin = intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, -1);
        // 22:00 to 02:00 must give +4 h (14,400,000 ms); an end kept on the same day would give
        // -20 h.
        assertEquals(4 * 60 * 60 * 1000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, -1) - begin);
    }

    @Test
    public void frenchHyphenatedHourWordGivesThatHour() {
        // The hour is written as hyphenated number words, not digits.
        Intent intent = parse(new FRLanguageParser(matches("Réunion à dix-huit heures"),
                false, false, false, weekStart(), dayOfMonth(), weekDay(), System.currentTimeMillis(), false));

        assertEquals("Réunion", intent.getStringExtra(CalendarContract.Events.TITLE));
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, -1));
        assertEquals(18, begin.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void aPhraseWithoutDateLeavesTheTimeUnset() {
        Intent intent = parse(new ENLanguageParser(matches("Buy milk"),
                false, false, false, weekStart(), dayOfMonth(), weekDay(), System.currentTimeMillis(), false));

        assertEquals("Buy milk", intent.getStringExtra(CalendarContract.Events.TITLE));
        // With no date in the phrase, neither time extra is set, not even a default.
        assertFalse(intent.hasExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME));
        assertFalse(intent.hasExtra(CalendarContract.EXTRA_EVENT_END_TIME));
    }

    // EditActivity.parse: the parser's getIntentFromInput, no intent on a runtime failure
    private static Intent parse(LanguageParser parser) {
        // Unlike EditActivity.parse, nothing is caught here, so a runtime failure in the parser
        // fails the test.
        return parser.getIntentFromInput();
    }

    private static ArrayList<String> matches(String text) {
        // A mutable list holding one candidate text.
        return new ArrayList<>(Collections.singletonList(text));
    }

    private static int weekStart() {
        // Read from a fresh Calendar, so the default locale decides which day starts the week.
        return Calendar.getInstance().getFirstDayOfWeek();
    }

    private static int dayOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    private static int weekDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Tomorrow at that hour, minutes to milliseconds zeroed, local time; for hour 12 that is
     * 12:00:00.000 of the next day.
     */
    private static long tomorrowAt(int hour) {
        Calendar c = Calendar.getInstance();
        // Adding a day of year keeps the time of day and rolls over month and year ends.
        c.add(Calendar.DAY_OF_YEAR, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
