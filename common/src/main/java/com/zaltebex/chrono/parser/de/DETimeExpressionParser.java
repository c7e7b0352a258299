/*
 * Parses German clock times such as "15 Uhr", "um 8:30 morgens" or "930 Uhr", optionally followed
 * by an end time ("10 - 12 Uhr") or a duration ("für zwei Stunden"). pattern() supplies the first
 * expression, and extract then tries the second on the text right after the match; the third, for
 * durations, is tried only when the second fails. The start implies the reference date's day,
 * month and year, and any end begins as a copy of the start whose time fields are then replaced.
 * Daytime words like morgens or abends fix AM or PM, and without them the meridiem is inferred
 * from the hours on both sides of a range.
 */
package com.zaltebex.chrono.parser.de;

import com.zaltebex.chrono.ChronoOption;
import com.zaltebex.chrono.ParsedDateComponent;
import com.zaltebex.chrono.ParsedDateComponent.Components;
import com.zaltebex.chrono.ParsedResult;
import com.zaltebex.chrono.parser.ParserAbstract;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * To parse German time expressions like "15 Uhr", "um 8:30 morgens", time ranges
 * such as "10 - 12 Uhr" and durations such as "für zwei Stunden".
 */
public class DETimeExpressionParser extends ParserAbstract {

    /**
     * extract reads group 1 as the delimiter before the time (input start, whitespace or the
     * letter T), 2 as a daytime word before the hour, 3 as the hour in up to four digits or a
     * number word, 4 as minutes, 6 as uhr and 7 as a daytime word after the time. The (?!\S)
     * rejects a number glued to further text, such as 8h.
     */
    protected static String FIRST_REG_PATTERN = "(^|\\s|T)" + "(?:(?:um|beginnt(?:\\sum)?|startet(?:\\sum)?|beginn(?:\\sum)?|start(?:\\sum)?|von|ab|zwischen|zeit)\\s*)?" + "(?:(morgens|am\\smorgen|früh|in\\sder\\sfrühe|vormittags|am\\svormittag|mittags|am\\smittag|nachmittags|am\\snachmittag|abends|am\\sabend|nachts|in\\sder\\snacht)(?:\\sum)?\\s*)?" + "(\\d{1,4}|(?:null|ein|zwei|drei|vier|fünf|fuenf|sechs|sieben|acht|neun|zehn|elf|zwölf|zwoelf|dreizehn|vierzehn|fünfzehn|sechszehn|siebenzehn|achtzehn|neunzehn|zwanzig|einundzwanzig|zweiundzwanzig|dreiundzwanzig))" + "(?:(?:\\:|\\：)(\\d{1,2})(?:(?:\\:|\\：)(\\d{2}))?)?" + "(?!\\S)(\\s*uhr)?" + "(?:\\s*(morgens|am\\smorgen|früh|in\\sder\\sfrühe|vormittags|am\\svormittag|mittags|am\\smittag|nachmittags|am\\snachmittag|abends|am\\sabend|nachts|in\\sder\\snacht))?" + "(?=\\W|$)";

    /**
     * Uses the same groups as the first expression, but group 1 holds the connector (dash, tilde,
     * bis, und, endet um and the like); the ^ anchor lets it match only straight after the first
     * time.
     */
    protected static String SECOND_REG_PATTERN = "^\\s*(\\-|\\–|\\~|\\〜|bis|(?:und\\s)?(?:endet|ende)(?:\\sum)?|und|\\?)\\s*" + "(?:(morgens|am\\smorgen|früh|in\\sder\\sfrühe|vormittags|am\\svormittag|mittags|am\\smittag|nachmittags|am\\snachmittag|abends|am\\sabend|nachts|in\\sder\\snacht)(?:\\sum)?\\s*)?" + "(\\d{1,4}|(?:null|ein|zwei|drei|vier|fünf|fuenf|sechs|sieben|acht|neun|zehn|elf|zwölf|zwoelf|dreizehn|vierzehn|fünfzehn|sechszehn|siebenzehn|achtzehn|neunzehn|zwanzig|einundzwanzig|zweiundzwanzig|dreiundzwanzig))" + "(?:(?:\\:|\\：)(\\d{1,2})(?:(?:\\:|\\：)(\\d{1,2}))?)?" + "(?!\\S)(\\s*uhr)?" + "(?:\\s*(morgens|am\\smorgen|früh|in\\sder\\sfrühe|vormittags|am\\svormittag|mittags|am\\smittag|nachmittags|am\\snachmittag|abends|am\\sabend|nachts|in\\sder\\snacht))?" + "(?=\\W|$)";

    /**
     * extract reads group 1 as für or dauert, 2 as the amount (number word, digits, eine, ein
     * paar, eine halbe or an ...einhalb word), 3 as Minuten or Stunden, 5 and 6 as an extra minute
     * amount as in 2 Stunden und 30 Minuten, and 7 as lang.
     */
    protected static String THIRD_REG_PATTERN = "^\\s*(für|dauert?)?\\s*((?:eins|zwei|drei|vier|fünf|fuenf|sechs|sieben|acht|neun|zehn|elf|zwölf|zwoelf|dreizehn|vierzehn|fünfzehn|sechszehn|siebenzehn|achtzehn|neunzehn|zwanzig|einundzwanzig|zweiundzwanzig|dreiundzwanzig)|[0-9]+|eine?(?:\\s*paar)?|eine\\shalbe|(?:anderthalb|eineinhalb|zweieinhalb|dreieinhalb|viereinhalb|fünfeinhalb|sechseinhalb|siebeneinhalb|achteinhalb|neuneinhalb|zehneinhalb|elfeinhalb|zwölfeinhalb))\\s*(min(?:ute)?n?|stunden?)\\s*(und\\s)?((?:eins|zwei|drei|vier|fünf|fuenf|sechs|sieben|acht|neun|zehn|elf|zwölf|zwoelf|dreizehn|vierzehn|fünfzehn|sechszehn|siebenzehn|achtzehn|neunzehn|zwanzig|einundzwanzig|zweiundzwanzig|dreiundzwanzig)|[0-9]+)?\\s*(min(?:ute)?n?)?(\\s*lang)?\\s*(?=\\W|$)";


    @Override
    protected Pattern pattern() {
        return Pattern.compile(FIRST_REG_PATTERN, Pattern.CASE_INSENSITIVE);
    }

    @Override
    protected ParsedResult extract(String text, Date refDate, Matcher matcher, ChronoOption opt) {

        final Calendar refCalendar = Calendar.getInstance();
        refCalendar.setTime(refDate);

        // ----- Validate

        if(matcher.group(3) == null && matcher.group(7) == null && matcher.group(2) == null && matcher.group(4) == null ){
            return null;
        }

        final ParsedResult result = new ParsedResult();
        result.tags.add(this.getClass().getName());
        result.start.imply(ParsedDateComponent.Components.DayOfMonth,
                refCalendar.get(Calendar.DAY_OF_MONTH));
        result.start.imply(ParsedDateComponent.Components.Month,
                refCalendar.get(Calendar.MONTH) + 1);
        result.start.imply(ParsedDateComponent.Components.Year,
                refCalendar.get(Calendar.YEAR));

        //** First %- Get Hour ------------------------------------------

        int hour = 0;
        int minute = 0;
        int meridiem = -1;

        String element = "";
        String digits = matcher.group(3).toLowerCase();

        if (GermanConstants.valueForNumber(digits) != -1) {
            if (matcher.group(6) == null) { // A number word only counts as an hour when followed by "uhr"
                return null;
            }

            digits = digits.trim().toLowerCase();
            hour = GermanConstants.valueForNumber(digits);
        } else {
            hour = Integer.parseInt(digits);
        }

        // ----- Extract minute

        if (matcher.group(4) != null) {
            minute = Integer.parseInt(matcher.group(4));
            if (minute >= 60) {
                return null;
            }
        } else if (hour > 100) {
            // Without a colon, three or four digits split as HHMM: 930 Uhr gives 9:30 and 1430
            // gives 14:30, while exactly 100 is not split and fails the hour check.
            minute = hour % 100;
            hour = hour / 100;
        }

        if (minute >= 60) { // invalid time
            return null;
        }

        // The bound lets 24 through, so 24 Uhr is kept.
        if (hour > 24) { // invalid time
            return null;
        }

        // Hours from 12 up are PM whatever word follows; this test repeats after the daytime block
        // and overrides a morning word, so 15 Uhr morgens ends up PM at 15.
        if (hour >= 12) {
            meridiem = 1;
        }

        // ----- Assign meridiem from the given hour

        element = matcher.group(7) != null ? matcher.group(7) : matcher.group(2);
        // A word after the time (group 7) wins over one before it (group 2). Morning and night
        // words, and any word containing früh, mean AM and turn 12 into 0; every other daytime
        // word means PM and adds 12 below noon, so 8 Uhr abends becomes 20.
        if (element != null) {
            element = element.toLowerCase();

            if (element.equals("morgens") || element.equals("vormittags") ||
                    element.equals("am morgen") || element.equals("am vormittag") ||
                    element.equals("nachts") || element.equals("in der nacht") ||
                    element.contains("früh")) {

                meridiem = 0;
                if(hour == 12) hour = 0;

            } else {
                meridiem = 1;
                if (hour < 12) hour = hour + 12;
            }
        }

        if (hour >= 12) {
            meridiem = 1;
        }

        // ----Conclude First %
        {
            // Index and text skip the delimiter in group 1, which is empty only at the input
            // start.
            result.index = matcher.start() + matcher.group(1).length();
            result.text = matcher.group().substring(matcher.group(1)
                    .length());
            result.start.assign(ParsedDateComponent.Components.Hour, hour);
            result.start.assign(ParsedDateComponent.Components.Minute, minute);
            result.start.assign(ParsedDateComponent.Components.Second, 0);

            // A bare hour below 12 with no daytime word only implies AM; the range logic below
            // checks isCertain and may still make it PM.
            if (meridiem >= 0) {
                result.start.assign(ParsedDateComponent.Components.Meridiem,
                        meridiem);
            } else {
                if (hour < 12) {
                    result.start.imply(ParsedDateComponent.Components.Meridiem,
                            0);
                } else {
                    result.start.imply(ParsedDateComponent.Components.Meridiem,
                            1);
                }
            }
        }

        // Searches the rest of the input after the first match, where the ^ anchor lets only a
        // connector and time right there count.
        Matcher secondMatch = Pattern.compile(SECOND_REG_PATTERN, Pattern.CASE_INSENSITIVE)
                .matcher(text.substring(result.index + result.text.length()));


        // --- No second expression, just apply the first %
        if (!secondMatch.find()) {
            // A bare number alone is not accepted as a time, such as ... 300
            if (result.text.matches("^\\d+$")) return null;

            Matcher thirdMatcher = Pattern.compile(THIRD_REG_PATTERN, Pattern.CASE_INSENSITIVE)
                    .matcher(text.substring(result.index + result.text.length()));

            if (thirdMatcher.find()) {
                // An amount with a unit counts as a duration only with für/dauert before it or
                // lang after it, so 15 Uhr für 2 Stunden gets an end and 15 Uhr 2 Stunden does
                // not.
                if (thirdMatcher.group(1) == null && thirdMatcher.group(7) == null) {
                    return result;
                }

                // Durations are added to the parsed start time, not to the reference moment.
                refCalendar.setTimeInMillis(result.start.date().getTime());

                digits = thirdMatcher.group(2).toLowerCase();
                double diff = 0;

                // The amount is tried as a number word, then eine (1), an ...einhalb word via
                // valueForHalfNumber, ein paar (3), eine halbe (0.5) and finally digits; anything
                // else leaves diff at 0.
                if (GermanConstants.valueForNumber(digits) != -1) {
                    digits = digits.trim().toLowerCase();
                    diff = GermanConstants.valueForNumber(digits);
                } else if (digits.equals("eine")) {
                    diff = 1;
                } else if (digits.matches("(?:anderthalb|eineinhalb|zweieinhalb|dreieinhalb|viereinhalb|fünfeinhalb|sechseinhalb|siebeneinhalb|achteinhalb|neuneinhalb|zehneinhalb|elfeinhalb|zwölfeinhalb)")) {
                    diff = GermanConstants.valueForHalfNumber(digits);
                } else if (digits.matches(".*paar.*")) {
                    diff = 3;
                } else if (digits.matches(".*halbe.*")) {
                    diff = 0.5;
                } else {
                    try {
                        diff = Integer.valueOf(digits);
                    } catch (NumberFormatException exception) {
                        // no number was found.
                    }
                }

                digits = thirdMatcher.group(3).toLowerCase();

                if (digits.matches("stunde.*")) {
                    // Over 23 hours the duration is dropped and only the start is returned.
                    if(diff > 23) return result;

                    // Hours become rounded minutes so fractions survive, and 1.5 hours adds 90
                    // minutes.
                    refCalendar.add(Calendar.MINUTE, (int) Math.round(diff * 60));

                    digits = thirdMatcher.group(5);
                    diff = 0;

                    // An extra amount counts only when group 6 names minutes, so für 2 Stunden und
                    // 30 Minuten adds 120 + 30 = 150 minutes.
                    if (digits != null) {
                        if (GermanConstants.valueForNumber(digits) != -1) {
                            diff = GermanConstants.valueForNumber(digits);
                        } else {
                            try {
                                diff = Integer.valueOf(digits);
                            } catch (NumberFormatException exception) {
                                // no number was found.
                            }
                        }

                        digits = thirdMatcher.group(6);
                        if(digits != null && digits.toLowerCase().matches("min.*")){
                            refCalendar.add(Calendar.MINUTE, (int) Math.round(diff));
                        }
                    }

                } else if (digits.matches("min.*")) {
                    refCalendar.add(Calendar.MINUTE, (int) Math.round(diff));
                }

                // Hour, minute, meridiem and the implied date parts come from the calendar, so an
                // end past midnight lands on the next day.
                if(result.end == null) result.end = new ParsedDateComponent(result.start);
                result.end.assign(ParsedDateComponent.Components.Hour, refCalendar.get(Calendar.HOUR_OF_DAY));
                result.end.assign(ParsedDateComponent.Components.Minute, refCalendar.get(Calendar.MINUTE));
                result.end.assign(ParsedDateComponent.Components.Meridiem, refCalendar.get(Calendar.HOUR_OF_DAY) >= 12 ? 1 : 0);
                // For example, 23:30 für 2 Stunden reaches 01:30, so the end implies the following
                // day.
                result.end.imply(ParsedDateComponent.Components.DayOfMonth, refCalendar.get(Calendar.DAY_OF_MONTH));
                result.end.imply(ParsedDateComponent.Components.Month, refCalendar.get(Calendar.MONTH) + 1);
                result.end.imply(ParsedDateComponent.Components.Year, refCalendar.get(Calendar.YEAR));
                result.text = result.text + thirdMatcher.group();
            }

            return result;
        }

        // --- With a second expression, let try to complete the result
        if (result.end == null) {
            // From here the end exists, so even the early returns below hand back a result whose
            // end is at least this copy of the start.
            result.end = new ParsedDateComponent(result.start);
        }

        // ----- Second: Hours
        hour = 0;
        minute = 0;
        meridiem = -1;
        // The end hour follows the start-hour rules, but a failed check returns the result built
        // so far instead of null.
        digits = secondMatch.group(3).toLowerCase();
        if (GermanConstants.valueForNumber(digits) != -1) {
            if (secondMatch.group(6) == null) { // A number word only counts as an hour when followed by "uhr"
                return result;
            }
            digits = digits.trim().toLowerCase();
            hour = GermanConstants.valueForNumber(digits);
        } else {
            hour = Integer.parseInt(digits);
        }

        // ----- Second: minutes
        if (secondMatch.group(4) != null) {
            minute = Integer.parseInt(secondMatch.group(4));
            if (minute >= 60) {
                return result;
            }
        } else if (hour > 100) {
            minute = hour % 100;
            hour = hour / 100;
        }

        if (minute >= 60) { // invalid time
            return result;
        }

        if (hour > 24) { // invalid time
            return result;
        }

        if (hour >= 12) {
            meridiem = 1;
        }

        // ----- Second: AM & PM
        element = secondMatch.group(7) != null ? secondMatch.group(7) : secondMatch.group(2);

        if (element != null) {
            element = element.toLowerCase();

            if (element.equals("morgens") || element.equals("vormittags") ||
                    element.equals("am morgen") || element.equals("am vormittag") ||
                    element.equals("nachts") || element.equals("in der nacht") ||
                    element.contains("früh")) {

                meridiem = 0;
                // Midnight written as 12 with a morning or night word moves the end to the next
                // day unless that day was stated, so 22 - 12 Uhr nachts ends at 0:00 the day
                // after.
                if (hour == 12) {
                    hour = 0;
                    if (!result.end.isCertain(ParsedDateComponent.Components.DayOfMonth)) {
                        result.end.imply(Components.DayOfMonth,
                                result.end.get(Components.DayOfMonth) + 1);
                    }
                }

            } else {
                if (hour < 12) hour = hour + 12;
                meridiem = 1;
            }

            // Handle Start Time
            if (!result.start.isCertain(Components.Meridiem)) {
                if (meridiem == 0) {
                    result.start.imply(Components.Meridiem, 0);

                    if (result.start.get(Components.Hour) == 12) {
                        result.start.assign(Components.Hour, 0);
                    }

                } else {
                    // The start stays in the morning unless it is already past noon
                    // or the end lies more than twelve hours after it
                    int startHour = result.start.get(Components.Hour);
                    int startMinute = result.start.get(Components.Minute);
                    // The start stays AM when it is at most 12 and the end lies within twelve
                    // hours after it. In 10 - 3 Uhr nachmittags the end is 15 < 22, so 10:00
                    // stays; in 8 - 9 Uhr abends the end is 21, not below 20, so the start becomes
                    // 20:00.
                    boolean startAtAM = startHour <= 12
                            && (hour < startHour + 12
                            || (hour == startHour + 12 && minute <= startMinute));

                    if (startAtAM) {
                        result.start.imply(Components.Meridiem, 0);

                        if (result.start.get(Components.Hour) == 12) {
                            result.start.assign(Components.Hour, 0);
                        }

                    } else {
                        result.start.imply(Components.Meridiem, 1);

                        if (result.start.get(Components.Hour) < 12) {
                            result.start.assign(Components.Hour, result.start.get(Components.Hour) + 12);
                        }
                    }
                }
            }
        }

        //----- Conclude second %
        {
            result.text = result.text + secondMatch.group();
            result.end.assign(ParsedDateComponent.Components.Hour, hour);
            result.end.assign(ParsedDateComponent.Components.Minute, minute);

            // With no daytime word and an end hour below 12, the start's meridiem decides.
            if(meridiem >= 0){
                result.end.assign(ParsedDateComponent.Components.Meridiem, meridiem);
            } else {

                boolean impliedStart = result.start.isCertain(Components.Meridiem) &&  result.start.get(Components.Meridiem) == 1;

                // For a start that is certainly PM, the end is AM if the start's twelve-hour value
                // exceeds the end hour, as in 22 - 3 where 10 > 3; otherwise the end is PM as
                // well, so 14 - 5 ends at 17.
                if(impliedStart && (result.start.get(Components.Hour)-12) > hour){
                    result.end.imply(Components.Meridiem, 0);
                } else {
                    if(impliedStart){
                        result.end.imply(Components.Meridiem, 1);
                        if(hour < 12) result.end.assign(Components.Hour, hour + 12);
                    }
                }

                // A start with meridiem 0 that is later than the end hour pushes the end to the
                // afternoon, so 10 - 2 ends at 14.
                boolean impliedEnd = (result.start.get(Components.Meridiem) == 0);
                if(impliedEnd && result.start.get(Components.Hour) > hour){
                    result.end.imply(Components.Meridiem, 1);
                    if(hour < 12) result.end.assign(Components.Hour, hour + 12);
                }
            }
        }

        // A range still ending before its start crosses midnight, so 22 - 3 ends at 3:00 the
        // following day.
        if (result.end.date().getTime() < result.start.date().getTime()) {
            result.end.imply(Components.DayOfMonth,
                    result.end.get(Components.DayOfMonth) + 1);
        }

        return result;
    }
}
