/*
 * Recognizes French weekday names, optionally with dernier/dernière or prochain(e), with or
 * without "la semaine", on either side of the name. It resolves them to a date relative to the
 * reference moment: extract() checks the weekday and picks the relative word, and
 * updatedParsedComponent() moves a French-locale Calendar to the target day.
 */
package com.zaltebex.chrono.parser.fr;

import com.zaltebex.chrono.ChronoOption;
import com.zaltebex.chrono.ParsedDateComponent;
import com.zaltebex.chrono.ParsedResult;
import com.zaltebex.chrono.parser.ParserAbstract;
import com.zaltebex.chrono.utils.ChronoUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FRWeekdayParser extends ParserAbstract{

    /**
     * Group 1 is the leading delimiter, 2 a relative word before the weekday, 3 the weekday, 4 a
     * relative word after it; the lookbehinds skip "dernier" after tous les, chaque or mensuel.
     */
    private static String regPattern =  "(\\W|^)" +
            "(?:(?:\\,|\\(|\\\uff08)\\s*)?" +
            "(?:((?:la\\ssemaine\\s)?(?<!tous\\sles\\s|chaque\\s|mensuel\\s(?:le\\s|tous\\sles\\s))derni[e\u00e8]re?|(?:la\\ssemaine\\s)?prochaine?)\\s*)?" +
            "(?:(?:ce|les?|du|de)\\s*)?" +
            "(dimanches?|lundis?|mardis?|mercredis?|jeudis?|vendredis?|samedis?)(?:\\s*(?:\\,|\\)|\\\uff09))?(?:\\s*((?:la\\ssemaine\\s)?(?<!tous\\sles\\s|chaque\\s|mensuel\\s(?:le\\s|tous\\sles\\s))derni[e\u00e8]re?|(?:la\\ssemaine\\s)?prochaine?)\\s*)?" +
            "(?=\\W|$)";

    @Override
    protected Pattern pattern() {
        return Pattern.compile(regPattern, Pattern.CASE_INSENSITIVE);
    }

    @Override
    protected ParsedResult extract(String text, Date ref, Matcher matcher, ChronoOption option) {

        ParsedResult result = new ParsedResult(this,  matcher.start()+ matcher.group(1).length(), matcher.group());
        // Drops group 1 from the front.
        result.text = result.text.substring(matcher.group(1).length());
        int parsedWeekday = FrenchConstants.valueForDayOfWeek(matcher.group(3).toLowerCase());
        if(parsedWeekday==-1) return null;
        String parsedPrefix1 = matcher.group(2);
        String parsedPrefix2 = matcher.group(4);
        // A non-empty word before the weekday wins over one after it.
        String parsedPrefix = parsedPrefix1!=null && parsedPrefix1.length() > 0 ? parsedPrefix1 : parsedPrefix2;
        return updatedParsedComponent(result, ref, parsedWeekday,
                (parsedPrefix==null ? "" : parsedPrefix).toLowerCase(), option);
    }

    private ParsedResult updatedParsedComponent(ParsedResult result, Date ref, int parsedWeekday, String parsedPrefix, ChronoOption option){
        Calendar refMoment = Calendar.getInstance(Locale.FRENCH);
        refMoment.setTime(ref);

        boolean sure = false;
        int refWeekday = refMoment.get(Calendar.DAY_OF_WEEK);
        // Normalized to 0..6, so the Calendar first moves to the next occurrence on or after the
        // reference day; from a Wednesday, "lundi" is 5 days ahead.
        int daysToWeekday = parsedWeekday - refWeekday;
        if(daysToWeekday < 0){
            daysToWeekday += 7;
        }
        refMoment.add(Calendar.DAY_OF_YEAR,daysToWeekday);
        // dernier steps back a week, and with "la semaine" one more when the weekday comes earlier
        // than the reference day in a week starting at option.weekStartDay.
        if(parsedPrefix.contains("derni")){
            sure = true;
            refMoment.add(Calendar.WEEK_OF_YEAR, -1);
            if(parsedPrefix.contains("semaine") && ChronoUtils.getDayNumber(parsedWeekday, option.weekStartDay) < ChronoUtils.getDayNumber(refWeekday, option.weekStartDay)){
                refMoment.add(Calendar.WEEK_OF_YEAR, -1);
            }
        }else if(parsedPrefix.contains("prochain") || daysToWeekday == 0){
            if(ChronoUtils.getDayNumber(parsedWeekday, option.weekStartDay) >= ChronoUtils.getDayNumber(refWeekday,option.weekStartDay)){
                refMoment.add(Calendar.WEEK_OF_YEAR, 1);
            }
            if(parsedPrefix.contains("prochain")) {
                sure = true;
            }
        }

        result.start.assign(ParsedDateComponent.Components.DayOfWeek, parsedWeekday);
        // Only dernier or prochain make the date certain; the day of week is always assigned.
        if(sure){
            result.start.assign(ParsedDateComponent.Components.DayOfMonth, refMoment.get(Calendar.DAY_OF_MONTH));
            result.start.assign(ParsedDateComponent.Components.Month, refMoment.get(Calendar.MONTH)+1);
            result.start.assign(ParsedDateComponent.Components.Year, refMoment.get(Calendar.YEAR));
        }else{
            result.start.imply(ParsedDateComponent.Components.DayOfMonth, refMoment.get(Calendar.DAY_OF_MONTH));
            result.start.imply(ParsedDateComponent.Components.Month, refMoment.get(Calendar.MONTH)+1);
            result.start.imply(ParsedDateComponent.Components.Year, refMoment.get(Calendar.YEAR));
        }

        return result;
    }
}
