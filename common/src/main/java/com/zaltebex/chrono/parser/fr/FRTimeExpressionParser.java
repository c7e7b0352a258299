/*
 * Recognizes French clock times such as "7h30", "midi", "huit heures du soir" or "3 pm", and
 * optionally an end time right after them as in "7h00 – 9h00". The result's start, and its end for
 * a range, get hour, minute, second and meridiem, while the date is only implied from the
 * reference moment. pattern() supplies the regex for the first time. extract() converts its groups
 * to 24-hour values, then runs SECOND_REG_PATTERN on the text just after that match to find an
 * end. Unstated meridiems of start and end are inferred from each other, and an end earlier than
 * the start moves to the next day.
 */
package com.zaltebex.chrono.parser.fr;

import com.zaltebex.chrono.ChronoOption;
import com.zaltebex.chrono.ParsedDateComponent;
import com.zaltebex.chrono.ParsedResult;
import com.zaltebex.chrono.parser.ParserAbstract;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FRTimeExpressionParser extends ParserAbstract {

    /**
     * Primary time pattern: an hour, optionally followed by minutes and seconds
     * separated by a point, a colon or h.
     *
     **/
    protected static String FIRST_REG_PATTERN = "(^|\\s|T)"+
            "(?<!pendant\\s|dur\u00e9e\\s|rappel\\s)"+
            "(?:" +
              "(?:[\u00c0\u00e0a]|du|de|entre|le|temps(?:\\s\u00e0)?)\\s*" +
            ")?"+
            "(" +
            "(\\d{1,2})" +
            "|midi|minuit" +
            "|(?:un|une|deux|trois|quatre|cinq|six|sept dix|sept|huit|neuf dix|neuf|dix-sept|dix-huit|dix-neuf|dix|onze|douze|treize|quatorze|quinze|seize|vingt-et-un|vingt-deux|vingt-trois|vingt)" +
            ")"+//hour
            "(\\s?h|\\s?heures?)?"+
            "(?:" +
              "(?:\\.|\\:|\\\uff1a|h)" +
              "(\\d{1,2})(?:m)?"+//minute
              "(?:" +
                "(?:\\:|\\\uff1a|m)" +
              "(\\d{0,2})(?:s)?" +//second
              ")?" +
            ")?" +
            "(?:" +
              "\\s*(a\\.m\\.|p\\.m\\.|am?|pm?)"+
            ")?"+
            "(?:" +
              "\\s*((?:du|ce)\\smatin|(?:du\\s)midi|(?:de\\s|dans\\s)?(?:l['\u2019]apr\u00e8s-midi|l['\u2019]apr\u00e8m|apr\u00e8me)|du\\ssoir|(?:(?:dans\\s)?la|en)\\ssoir\u00e9e|(?:(?:dans\\s)?la|par)\\snuit)" +
            ")?"+
      "(?=\\W|$)";

    /**
     * Anchored with ^ and run only on the text right after the first match, so it takes only an
     * end time that directly follows a dash, tilde, wave dash, à, et, jusqu'à/jusqu'au or
     * whitespace. Groups 2 to 8 mirror the first pattern's, but the seconds group here needs at
     * least one digit.
     */
    protected static String SECOND_REG_PATTERN  = "^\\s*(\\-|\\\u2013|\\~|\\\u301c|[\u00e0a]|et|jusqu['\u2019][a\u00e1]u?|\\s)\\s*" +
            "(" +
            "(\\d{1,2})" +
            "|midi|minuit" +
            "|(?:un|une|deux|trois|quatre|cinq|six|sept dix|sept|huit|neuf dix|neuf|dix-sept|dix-huit|dix-neuf|dix|onze|douze|treize|quatorze|quinze|seize|vingt-et-un|vingt-deux|vingt-trois|vingt)" +
            ")"+//hour
            "(\\s?h|\\s?heures?)?"+
            "(?:" +
              "(?:\\.|\\:|\\\uff1a|h)" +
              "(\\d{1,2})(?:m)?"+//minute
              "(?:" +
                "(?:\\.|\\:|\\\uff1a|m)" +
                "(\\d{1,2})(?:s)?" +//second
              ")?" +
            ")?" +
            "(?:" +
              "\\s*(a\\.m\\.|p\\.m\\.|am?|pm?)"+
            ")?"+
            "(?:" +
              "\\s*((?:du|ce)\\smatin|(?:\u00e0\\s|du\\s)midi|(?:de\\s|dans\\s)?(?:l['\u2019]apr\u00e8s-midi|l['\u2019]apr\u00e8m|apr\u00e8me)|du\\ssoir|(?:(?:dans\\s)?la|en)\\ssoir\u00e9e|(?:(?:dans\\s)?la|par)\\snuit)" +
            ")?"+
            "(?=\\W|$)";

    @Override
    protected Pattern pattern() {
        // Groups as extract reads them: 1 leading delimiter (start, whitespace or T), 2 hour
        // token, 3 hour digits, 4 h/heures suffix, 5 minutes, 6 seconds, 7 am/pm, 8 period of day.
        // The lookbehind skips times preceded by pendant, durée or rappel.
        return Pattern.compile(FIRST_REG_PATTERN, Pattern.CASE_INSENSITIVE);
    }

    @Override
    protected ParsedResult extract(String text, Date ref, Matcher matcher, ChronoOption option) {
        Calendar refMoment = Calendar.getInstance();
        refMoment.setTime(ref);

        int hour = 0;
        int minute = 0;
        int meridiem = -1;

        if (matcher.group(2)==null && matcher.group(7)==null && matcher.group(5) == null) {
          return null;
        }

        ParsedResult result = new ParsedResult();
        result.tags.add(this.getClass().getName());

        // The date is implied, not assigned, from the reference day, since the text gives only a
        // time.
        result.start.imply(ParsedDateComponent.Components.DayOfMonth, refMoment.get(Calendar.DAY_OF_MONTH));
        result.start.imply(ParsedDateComponent.Components.Month, refMoment.get(Calendar.MONTH) + 1);
        result.start.imply(ParsedDateComponent.Components.Year, refMoment.get(Calendar.YEAR));
        //======= If am/pm field is existed, or the hour will be < 100
        boolean hasTime = (matcher.group(7)!=null || matcher.group(8)!=null || matcher.group(5) != null || matcher.group(4)!=null);
        // hasTime records whether anything beyond a bare number marks this as a time; a lone
        // number is dropped later unless an end time supplies such a marker.
        String g2Lowercase = matcher.group(2).toLowerCase();
        // valueForNumber gives -1 for tokens it does not map, so number words are tried first,
        // then midi (12, pm) and minuit (0, am), and only then the digits of group 3.
        if(FrenchConstants.valueForNumber(g2Lowercase) != -1){
            hour = FrenchConstants.valueForNumber(g2Lowercase);
            meridiem = -1;

        }else if(matcher.group(2).toLowerCase().equals("midi")){
            hour = 12;
            hasTime = true;
            meridiem = 1;

        } else if (matcher.group(2).toLowerCase().equals("minuit")) {
            hasTime = true;
            hour = 0;
            meridiem = 0;
        } else{
            hour = Integer.parseInt(matcher.group(3));
        }
        if (matcher.group(5) != null) {
            minute = Integer.parseInt(matcher.group(5));
        } else if (hour > 100) {
            minute = (hour % 100);
            hour = hour / 100;
        }

        // Out-of-range values reject the match rather than wrapping; hour 24 still passes here.
        if (minute >= 60) {
            return null;
        }

        if (hour > 24) {
            return null;
        }
        // Hours from 12 up are always pm; this check repeats after the adjustments below because
        // those can raise the hour.
        if (hour >= 12) {
            meridiem = 1;
        }
        //======= Text contains 'am' or 'pm'?
        if (matcher.group(7) != null) {

            // An explicit am/pm after a 24-hour value, as in "15 pm", rejects the match.
            if (hour > 12) {
                return null;
            }

            // Only the first letter counts, so a, am and a.m. are alike. With am, 12 becomes 0;
            // with pm, 1 to 11 gain 12, so "3 pm" gives 15 and "12 pm" stays 12.
            String ampm = matcher.group(7).substring(0, 1).toLowerCase();
            if (ampm.equals("a")) {
                meridiem = 0;
                if (hour == 12) {
                    hour = 0;
                }
            }
            if (ampm.equalsIgnoreCase("p")) {
                meridiem = 1;
                if (hour != 12) {
                    hour += 12;
                }
            }

        } else if (matcher.group(8) != null) {

            if (hour > 23) {
                return null;
            }
            // matin and nuit mean morning, turning 12 into 0; every other phrase (midi,
            // après-midi, soir, soirée) means afternoon, so "8h du soir" gives 20.
            String matin_soir_nuit = matcher.group(8).toLowerCase();
            if (matin_soir_nuit.contains("matin") || matin_soir_nuit.contains("nuit") ) {
                meridiem = 0;
                //When text 'matin', then 12AM should follow this special rules
                if (hour == 12) {
                    hour = 0; // 12 midnight is 00 in the morning
                }
            } else {
                meridiem = 1;
                if (hour != 12) {
                    hour += 12;
                }

            }
        }
        if (hour >= 12) {
            meridiem = 1;
        }
        //==== Write Date from Regular Expression, it will take the first found
        result.index = matcher.start() + matcher.group(1).length();
        // Index and text both skip group 1, so a leading space or T is not part of the result.
        result.text = matcher.group().substring(matcher.group(1).length());
        result.start.assign(ParsedDateComponent.Components.Hour, hour);
        result.start.assign(ParsedDateComponent.Components.Minute, minute);
        // Group 6 may match an empty string, as in "10:30:", so empty and absent both give 0
        // seconds.
        result.start.assign(ParsedDateComponent.Components.Second, matcher.group(6) == null || matcher.group(6).isEmpty() ? 0 : Integer.parseInt(matcher.group(6)));
        // A known meridiem is assigned; otherwise it is only implied from the hour, which lets a
        // following end time still decide it.
        if (meridiem >= 0) {
          result.start.assign(ParsedDateComponent.Components.Meridiem, meridiem);
        } else {
          if (hour < 12) {
            result.start.imply(ParsedDateComponent.Components.Meridiem, 0);
          } else {
            result.start.imply(ParsedDateComponent.Components.Meridiem, 1);
          }
        }
        //==== If second is Matched write result.end(TimeComponent)...
        Pattern pattern = Pattern.compile(SECOND_REG_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher endMatch = pattern.matcher(
                text.substring(result.index + result.text.length()));
        if (!endMatch.find()) {
            //======= Reject text like "0,18 de septembre"
            if (!hasTime) {
                return null;
            }
            return result;
        }

        //======= Range case such as "7h00 – 9h00"
        if (result.end == null) {
            result.end = new ParsedDateComponent(result.start);
        }
        int endHour = 0;
        int endMinute = 0;
        // Reset so the start's meridiem does not carry over to the end time.
        meridiem = -1;

        String endHourStr = endMatch.group(2).toLowerCase();
        if(FrenchConstants.valueForNumber(endHourStr) != -1){
            endHour = FrenchConstants.valueForNumber(endHourStr);

        }else if(endHourStr.equals("midi")){
            endHour = 12;
            hasTime = true;
            meridiem = 1;

        }else if(endHourStr.equals("minuit")){
            hasTime = true;
            endHour = 0;
            meridiem = 0;

        }else{
            endHour =  Integer.parseInt(endMatch.group(3));
        }

        // The range needs a marker on the start or the end; otherwise the whole result is dropped,
        // start included, so "3 - 5" yields nothing.
        if(hasTime || endMatch.group(7) != null || endMatch.group(8) != null || endMatch.group(5) != null || endMatch.group(4) != null) { //If am/pm field is existed, or the hour will be < 100
            if (endMatch.group(5) != null) {
                endMinute = Integer.parseInt(endMatch.group(5));
                if (endMinute >= 60) { //=== Invalid minute, keep only the start
                    return result;
                }
            } else if (endHour > 100) {
                endMinute = (endHour % 100);
                endHour = (endHour / 100);
            }
            if (endMinute >= 60) { //=== Invalid minute, keep only the start
                return result;
            }
            if (endHour > 24) {
                return result;
            }
            if (endHour >= 12) {
                meridiem = 1;
            }

            //======= Text contains 'am' or 'pm'?
            if (endMatch.group(7) != null) {
                // On the end, 12am becomes hour 0 and moves the end's day forward unless that day
                // is certain; pm adds 12 to hours below 12.
                if (endHour > 12) {
                    return result;
                }
                String ampm = endMatch.group(7).substring(0, 1).toLowerCase();
                if (ampm.equals("a")) {
                    meridiem = 0;

                    if (endHour == 12) {
                        if (!result.end.isCertain(ParsedDateComponent.Components.DayOfMonth))
                            result.end.imply(ParsedDateComponent.Components.DayOfMonth, result.end.get(ParsedDateComponent.Components.DayOfMonth) + 1);
                        endHour = 0;
                    }
                }
                if (ampm.equals("p")) {
                    meridiem = 1;
                    if (endHour < 12) {
                        endHour += 12;
                    }
                }

                // When the start's meridiem was only implied, the end decides it. An am end makes
                // the start am. A pm end makes it pm only if the start is past 12 or the end lies
                // at least 12 hours after it: "3 - 5pm" gives 15:00 since 17 > 3+12, while "8 -
                // 5pm" keeps 8:00 am since 17 is not above 20.
                if (!result.start.isCertain(ParsedDateComponent.Components.Meridiem)) {
                    if (meridiem == 0) {
                        result.start.imply(ParsedDateComponent.Components.Meridiem, 0);
                        if (result.start.get(ParsedDateComponent.Components.Hour) == 12) {
                            result.start.assign(ParsedDateComponent.Components.Hour, 0);
                        }

                    } else {
                        int sh = result.start.get(ParsedDateComponent.Components.Hour);
                        int sm = result.start.get(ParsedDateComponent.Components.Minute);

                        if (sh > 12 || (endHour > sh + 12) || (endHour == sh + 12 && endMinute >= sm)) {
                            result.start.imply(ParsedDateComponent.Components.Meridiem, 1);
                            if (result.start.get(ParsedDateComponent.Components.Hour) < 12) {
                                result.start.assign(ParsedDateComponent.Components.Hour, result.start.get(ParsedDateComponent.Components.Hour) + 12);
                            }
                        } else {
                            result.start.imply(ParsedDateComponent.Components.Meridiem, 0);
                            if (result.start.get(ParsedDateComponent.Components.Hour) == 12) {
                                result.start.assign(ParsedDateComponent.Components.Hour, 0);
                            }
                        }
                    }
                }
            } else if (endMatch.group(8) != null) {
                if (endHour > 23) {
                    return result;
                }
                // The same rules with a period phrase: "9h à 11h du soir" makes the end 23, and
                // since 23 > 9+12 the start becomes 21:00.
                String matin_soir_nuit = endMatch.group(8).toLowerCase();
                if (matin_soir_nuit.contains("matin") || matin_soir_nuit.contains("nuit")) {
                    meridiem = 0;

                    //When text 'matin', then 12AM should follow this special rules
                    if (endHour == 12) {
                        if (!result.end.isCertain(ParsedDateComponent.Components.DayOfMonth))
                            result.end.imply(ParsedDateComponent.Components.DayOfMonth, result.end.get(ParsedDateComponent.Components.DayOfMonth) + 1);
                        endHour = 0; // 12 midnight is 00 in the morning
                    }

                } else {
                    meridiem = 1;
                    if (endHour < 12) {
                        endHour += 12;
                    }

                }

                if (!result.start.isCertain(ParsedDateComponent.Components.Meridiem)) {
                    if (meridiem == 0) {
                        result.start.imply(ParsedDateComponent.Components.Meridiem, 0);
                        if (result.start.get(ParsedDateComponent.Components.Hour) == 12) {
                            result.start.assign(ParsedDateComponent.Components.Hour, 0);
                        }

                    } else {
                        int sh = result.start.get(ParsedDateComponent.Components.Hour);
                        int sm = result.start.get(ParsedDateComponent.Components.Minute);

                        if (sh > 12 || (endHour > sh + 12) || (endHour == sh + 12 && endMinute >= sm)) {
                            result.start.imply(ParsedDateComponent.Components.Meridiem, 1);
                            if (result.start.get(ParsedDateComponent.Components.Hour) < 12) {
                                result.start.assign(ParsedDateComponent.Components.Hour, result.start.get(ParsedDateComponent.Components.Hour) + 12);
                            }
                        } else {
                            result.start.imply(ParsedDateComponent.Components.Meridiem, 0);
                            if (result.start.get(ParsedDateComponent.Components.Hour) == 12) {
                                result.start.assign(ParsedDateComponent.Components.Hour, 0);
                            }
                        }
                    }
                }
            }

            // The end's text is appended only after all checks pass, so an early return leaves
            // result.text covering the start alone.
            result.text = result.text + endMatch.group();
            result.end.assign(ParsedDateComponent.Components.Hour, endHour);
            result.end.assign(ParsedDateComponent.Components.Minute, endMinute);
            result.end.assign(ParsedDateComponent.Components.Second, endMatch.group(6) == null || endMatch.group(6).isEmpty() ? 0 : Integer.parseInt(endMatch.group(6)));
            if (meridiem >= 0) {
                result.end.assign(ParsedDateComponent.Components.Meridiem, meridiem);

            }else{

                boolean startAtPM = result.start.isCertain(ParsedDateComponent.Components.Meridiem) && result.start.get(ParsedDateComponent.Components.Meridiem) == 1;
                if (startAtPM && result.start.get(ParsedDateComponent.Components.Hour) - 12 > endHour) { // e.g. "7pm-5"
                    result.end.imply(ParsedDateComponent.Components.Meridiem, 0);

                } else if (startAtPM) { // e.g. "1pm-3"
                    result.end.imply(ParsedDateComponent.Components.Meridiem, 1);
                    if (endHour < 12) {
                        result.end.assign(ParsedDateComponent.Components.Hour, endHour + 12);
                    }
                }

                // The start's meridiem is always set, assigned or implied, by this point, so "10h
                // - 1h" puts the end at 13:00.
                if (result.start.get(ParsedDateComponent.Components.Meridiem) == 0 && result.start.get(ParsedDateComponent.Components.Hour) > endHour) {
                    // e.g. "10am-1"
                    result.end.imply(ParsedDateComponent.Components.Meridiem, 1);
                    if (endHour < 12) {
                        result.end.assign(ParsedDateComponent.Components.Hour, endHour + 12);
                    }
                }
            }

            // A range still ending before it starts is taken to cross midnight: "22h - 2h" gets an
            // implied am end at 2:00, earlier than 22:00, so the end moves to the next day.
            if (result.end.date().getTime() < result.start.date().getTime()) {

                result.end.imply(ParsedDateComponent.Components.DayOfMonth, result.end.get(ParsedDateComponent.Components.DayOfMonth) + 1);
            }
        } else {
            return null;
        }
        return result;
    }
}
