/*
 * Recognizes German day-first dates with a month name, such as "5. Juli", "Dienstag, den 3. März"
 * or ranges like "2. - 5. Mai" and "28. Mai bis 3. Juni", and turns each match into a
 * ParsedResult. extract builds the start on a Calendar seeded with the reference date and drops
 * days the month cannot hold. When an end day was captured, the end is a copy of the start with
 * its day, and possibly its month, replaced. A last step shifts a month or year when the end would
 * otherwise come before the start.
 */
package com.zaltebex.chrono.parser.de;

import com.zaltebex.chrono.ChronoOption;
import com.zaltebex.chrono.ParsedDateComponent;
import com.zaltebex.chrono.ParsedResult;
import com.zaltebex.chrono.parser.ParserAbstract;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date format with ordinal number followed by month, optionally followed by a year.
 * e.g. 5. Juli | 2. - 5. Mai
 */
public class DEMonthNameLittleEndianParser extends ParserAbstract {

    /**
     * extract reads group 1 as the delimiter before the match, 4 and 5 as the start day text and
     * its digits, 6 and 7 as an end day before the month, 8 as the month, 9 and 10 as an end day
     * after the month, 11 as a second month and 12 as a four-digit year. The (?!\suhr) keeps a
     * following clock time such as "10 Uhr" from being taken as an end day.
     */
    protected static String regPattern = "(\\W|^)"
            + "(?:"
            + "((?:beginnt?\\s|start(?:et|datum|tag)?\\s)?am|vom|zwischen|von|(?:beginnt?\\s|start(?:et)?\\s)?ab(?:\\sdem)?|an\\sdem|start(?:et?|datum|tag)?)\\s*)?"
            + "(?:(sonntag|montag|dienstag|mittwoch|donnerstag|freitag|samstag)\\s*,?\\s*(?:de[nm]\\s|am\\s)?)?"
            + "(([0-9]{1,2})\\.?|" + GermanConstants.ORDINAL_WORDS_PATTERN + ")"
            + "(?:\\s*(?:bis(?:\\s*(?:am|zum?))?|\\-|\\–|(?:und\\s)?end(?:et?|datum|tag)(?:\\sam)?|und)\\s*(?:(?:sonntag|montag|dienstag|mittwoch|donnerstag|freitag|samstag)\\s*,?\\s*(?:de[nm]\\s|am\\s)?)?(([0-9]{1,2})\\.?|" + GermanConstants.ORDINAL_WORDS_PATTERN + "))?"
            + "\\s*(Jänner|Jan(?:uar|\\.)?|Feber|Feb(?:ruar|\\.)?|Mär(?:z|\\.)?|Maerz|Mrz\\.?|Apr(?:il|\\.)?|Mai|Jun(?:i|\\.)?|Jul(?:i|\\.)?|Aug(?:ust|\\.)?|Sep(?:t|t\\.|tember|\\.)?|Okt(?:ober|\\.)?|Nov(?:ember|\\.)?|Dez(?:ember|\\.)?)"
            + "(?:\\s*(?:bis(?:\\s*(?:am|zum?))?|(?:und\\s)?end(?:et?|datum|tag)(?:\\sam)?|und)\\s*(?:(?:sonntag|montag|dienstag|mittwoch|donnerstag|freitag|samstag)\\s*,?\\s*(?:de[nm]\\s|am\\s)?)?(([0-9]{1,2})\\.?|" + GermanConstants.ORDINAL_WORDS_PATTERN + ")(?!\\suhr))?"
            + "\\s*(Jänner|Jan(?:uar|\\.)?|Feber|Feb(?:ruar|\\.)?|Mär(?:z|\\.)?|Maerz|Mrz\\.?|Apr(?:il|\\.)?|Mai|Jun(?:i|\\.)?|Jul(?:i|\\.)?|Aug(?:ust|\\.)?|Sep(?:t|t\\.|tember|\\.)?|Okt(?:ober|\\.)?|Nov(?:ember|\\.)?|Dez(?:ember|\\.)?)?"
            + "(?:,?\\s*([0-9]{4}(?![^\\s]\\d))(\\s*[vn]\\.?\\s*C(?:hr)?\\.?)?)?"
            + "(?=\\W|$)";

    @Override
    protected Pattern pattern() {
        return Pattern.compile(regPattern, Pattern.CASE_INSENSITIVE);
    }

    @Override
    protected ParsedResult extract(String text, Date referenceDate,
                                   Matcher matcher, ChronoOption option) {
        // Group 1 is one delimiter character, or empty at the start of the input, so both index
        // and text begin just past it.
        ParsedResult result = new ParsedResult(this, matcher.start()
                + matcher.group(1).length(), matcher.group());
        result.text = result.text.substring(
                matcher.group(1).length());

        int year = 0;
        boolean yearDetected = false;

        if (matcher.group(12) != null) {
            year = Integer.parseInt(matcher.group(12).trim());

            if (year < 100) {
                year = year + 2000;
            }

            yearDetected = true;
        }

        final Calendar calendar = Calendar.getInstance(Locale.GERMAN);
        // The reference date's time; the rollover check below compares against it.
        final long today = referenceDate.getTime();

        // Only year, month and day are set below, so the start keeps the reference date's time of
        // day.
        calendar.setTime(referenceDate);

        Date startDate = null;

        int day = 0;

        // An ordinal word is looked up in three word lists in turn, and its index plus one is the
        // day; a word in none of them gives -1 + 1 = 0, which the day check below rejects.
        if (matcher.group(5) != null) {
            day = Integer.valueOf(matcher.group(5));
        } else {
            day = Arrays.asList(GermanConstants.ORDINAL_WORDS_1).indexOf(
                    matcher.group(4).trim().toLowerCase());
            if (day == -1)
                day = Arrays.asList(GermanConstants.ORDINAL_WORDS_2).indexOf(
                        matcher.group(4).trim().toLowerCase());
            if (day == -1)
                day = Arrays.asList(GermanConstants.ORDINAL_WORDS_3).indexOf(
                        matcher.group(4).trim().toLowerCase());

            day = day + 1;
        }

        // The month does not change during the process
        int month = GermanConstants.valueForMonth(matcher.group(8).toLowerCase());

        // Calendar is lenient, so an impossible day rolls into the next month; reading
        // DAY_OF_MONTH back catches that, e.g. 31. April becomes 1 May and 1 != 31 yields no
        // result.
        if (year > 0) {
            calendar.set(year, month, day);
            if (calendar.get(Calendar.DAY_OF_MONTH) == day) {
                startDate = calendar.getTime();
            } else {
                startDate = null;
            }
        } else {
            int currentYear = calendar.get(Calendar.YEAR);
            calendar.set(currentYear, month, day); // first try

            // 2629746000 ms is about 30.4 days, and a date further than that before the reference
            // moves to next year. With the reference at 15 June, 5. Mai lies 41 days back and
            // becomes May of next year, while 1. Juni, 14 days back, stays in this year.
            if ((calendar.getTimeInMillis()) < (today - 2629746000l)) {
                calendar.set(Calendar.YEAR, currentYear + 1);
            }

            // The day check follows the year change, so 29. Februar is judged in the year finally
            // chosen.
            if (calendar.get(Calendar.DAY_OF_MONTH) == day) {
                startDate = calendar.getTime();
            } else {
                startDate = null;
            }

        }

        if (startDate == null) {
            return null;
        }

        calendar.setTime(startDate);

        // A written year is assigned, while an inferred one is only implied.
        if (yearDetected) {
            result.start.assign(ParsedDateComponent.Components.Year,
                    calendar.get(Calendar.YEAR));
        } else {
            result.start.imply(ParsedDateComponent.Components.Year,
                    calendar.get(Calendar.YEAR));
        }

        // Adding one shows that GermanConstants.valueForMonth returns zero-based Calendar months,
        // as calendar.set above takes them.
        result.start.assign(ParsedDateComponent.Components.Month,
                calendar.get(Calendar.MONTH) + 1);
        result.start.assign(ParsedDateComponent.Components.DayOfMonth,
                calendar.get(Calendar.DAY_OF_MONTH));

        // Additional group: May 11th - 12th
        String endText = "";
        int endDayGroup = 0;


        // group 6 or 9: end day

        if (matcher.group(6) != null) {
            // An end day before the month (group 6) wins over one after it (group 9); endText
            // stays null when neither matched, and the result is then a single day.
            endText = matcher.group(6);
        } else {
            endText = matcher.group(9);
        }

        // group 7 or 10: day


        if (matcher.group(7) != null) {
            // The digit group that belongs to the end
            // day that matched.
            endDayGroup = 7;
        } else {
            // Group 7 is null when the end day before the month was a word or absent, so group 10
            // is tried; if that is null too, endText is looked up as an ordinal word.
            endDayGroup = 10;
        }

        if (endText != null) {
            int endDay = 0;
            if(matcher.group(endDayGroup) != null){
                endDay = Integer.valueOf(matcher.group(endDayGroup));
            } else {
                endDay = Arrays.asList(GermanConstants.ORDINAL_WORDS_1).indexOf( endText.trim().toLowerCase());
                if (endDay == -1) endDay = Arrays.asList(GermanConstants.ORDINAL_WORDS_2).indexOf( endText.trim().toLowerCase());
                if (endDay == -1) endDay = Arrays.asList(GermanConstants.ORDINAL_WORDS_3).indexOf( endText.trim().toLowerCase());

                endDay = endDay + 1;

            }
            calendar.set(Calendar.DAY_OF_MONTH, endDay);

            result.end = new ParsedDateComponent(result.start);
            result.end.assign(ParsedDateComponent.Components.DayOfMonth,
                    calendar.get(Calendar.DAY_OF_MONTH));

            // A second month replaces the end month, so 28. Mai bis 3. Juni ends in June.
            if(matcher.group(11) != null){
                calendar.set(Calendar.MONTH,
                        GermanConstants.valueForMonth(matcher.group(11).toLowerCase()));
                result.end.assign(ParsedDateComponent.Components.Month,
                        calendar.get(Calendar.MONTH) + 1);
            }

            // End lies before start: move the start month back or the end month/year forward
            if (result.end.date().getTime() < result.start.date().getTime()) {
                // Both days sit before one month, as in 28. - 3. Mai, so the start moves back to
                // 28 April; a January start, as in 30. - 2. Jan, becomes 30 December of the year
                // before.
                if (matcher.group(9) == null && matcher.group(11) == null ) {
                    if (result.start.get(ParsedDateComponent.Components.Month) == 1) {
                        result.start.assign(ParsedDateComponent.Components.Month, 12);
                        if (yearDetected) {
                            result.start.assign(ParsedDateComponent.Components.Year, result.start.get(ParsedDateComponent.Components.Year) - 1);
                        } else {
                            result.start.imply(ParsedDateComponent.Components.Year, result.start.get(ParsedDateComponent.Components.Year) - 1);
                        }
                    } else {
                        result.start.assign(ParsedDateComponent.Components.Month, result.start.get(ParsedDateComponent.Components.Month) - 1);
                    }
                } else {
                    // The end day follows the month without a month of its own, as in 28. Mai bis
                    // 3., so the end moves to 3 June; from December it wraps to January of the
                    // next year.
                    if(matcher.group(11) == null ){
                        if (result.end.get(ParsedDateComponent.Components.Month) == 12) {
                            result.end.assign(ParsedDateComponent.Components.Month, 1);
                            if (yearDetected) {
                                result.end.assign(ParsedDateComponent.Components.Year, result.end.get(ParsedDateComponent.Components.Year) + 1);
                            } else {
                                result.end.imply(ParsedDateComponent.Components.Year, result.end.get(ParsedDateComponent.Components.Year) + 1);
                            }
                        } else {
                            result.end.assign(ParsedDateComponent.Components.Month,
                                    result.end.get(ParsedDateComponent.Components.Month) + 1);
                        }
                    } else {
                        // Both months were written, as in 20. Dez bis 3. Jan, so only the end year
                        // rises by one.
                        result.end.assign(ParsedDateComponent.Components.Year,
                                result.end.get(ParsedDateComponent.Components.Year) + 1);
                    }
                }
            }

        }

        return result;
    }
}
