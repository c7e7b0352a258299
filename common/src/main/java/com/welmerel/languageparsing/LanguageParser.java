package com.welmerel.languageparsing;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.provider.CalendarContract;
import android.speech.RecognizerIntent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.welmerel.languageparsing.backgroundspan.RoundedCornersBackgroundSpan;
import com.zaltebex.chrono.Chrono;
import com.zaltebex.chrono.ParsedDateComponent;
import com.zaltebex.chrono.ParsedResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Contains methods that use locale-specific content and methods that are reusable among
 * languages.<br/>
 * <br/>
 * Use {@link #getIntentFromInput()} to get the intent with parsed information and
 * {@link #getBestMatchIncludingSpans(Context, TextView, int, int)} to get the input with
 * highlighted recognized parts.<br/>
 * <br/>
 * This abstract class must be implemented for a specific locale.<br/>
 * <br/>
 * It uses the Chrono library to parse dates and {@link RoundedCornersBackgroundSpan} to keep
 * highlighted text in a nice shape.
 */
public abstract class LanguageParser {

    protected String mInput;
    protected boolean mTitleExisting;
    protected boolean mTestRunning;
    protected int mDayOfMonthBefore;
    protected int mWeekDayBefore;
    protected long mTimeInMillisBefore;
    protected boolean mEventIsToday;
    protected boolean mSubtasksAllowed;
    protected int mWeekStartDay;

    protected ArrayList<Point> mMarkerList;

    /**
     * This constructor leaves mInput and mMarkerList null.
     */
    public LanguageParser() {
        mTestRunning = false;
    }

    /**
     * getBestMatchFromMatches calls subclass methods during construction, before subclass field
     * initializers run. Those methods must not rely on subclass instance fields.
     */
    public LanguageParser(ArrayList<String> possibleMatches, boolean titleExisting, boolean isEventToday, boolean subtasksAllowed, int weekDayStart, int dayOfMonthBefore, int weekDayBefore, long timeInMillisBefore, boolean testRunning) {
        mTestRunning = testRunning;
        mInput = getBestMatchFromMatches(possibleMatches);
        mTitleExisting = titleExisting;
        mEventIsToday = isEventToday;
        mSubtasksAllowed = subtasksAllowed;
        mWeekStartDay = weekDayStart;
        mDayOfMonthBefore = dayOfMonthBefore;
        mWeekDayBefore = weekDayBefore;
        mTimeInMillisBefore = timeInMillisBefore;

        mMarkerList = new ArrayList<>();
    }

    /**
     * Uses the Chrono library to parse dates from user input.
     *
     * @return Intent with extracted information.
     */
    public Intent getIntentFromInput() {
        Intent intent = new Intent();

        String repetitionTerm = parseRepetitionTerm(intent, mDayOfMonthBefore);

        // The last argument is true whenever a repetition phrase was found, and also during tests.
        List<ParsedResult> commandsList = Chrono.Parse(mInput, !mEventIsToday, mWeekStartDay, repetitionTerm != null || mTestRunning);
        ParsedResult parsedResult;

        String textBefore;
        String textAfter;
        String usedDurationTerm = null;

        if (commandsList.size() > 0) {

            // pick the best of multiple results by their parser tags
            if (commandsList.size() > 1) {
                // Each HolidaysParser tag costs 29, each TimeExpressionParser tag adds 21, each
                // EndianParser tag adds 11 and any other tag adds 1. The strict > keeps the
                // earlier result on a tie. A result that never beats -100 leaves parsedResult
                // null, which the check further down handles.
                int best = -100;
                parsedResult = null;
                for (ParsedResult result : commandsList) {
                    int score = 0;
                    for (String tag : result.tags) {
                        if (tag.contains("HolidaysParser")) {
                            score -= 29;
                        } else if (tag.contains("TimeExpressionParser")) {
                            score += 21;
                        } else if (tag.contains("EndianParser")) {
                            score += 11;
                        } else {
                            score++;
                        }
                    }
                    if (score > best) {
                        best = score;
                        parsedResult = result;
                    }
                }
            } else {
                parsedResult = commandsList.get(0);
            }

            if (parsedResult != null && parsedResult.start != null && parsedResult.start.date() != null)
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, parsedResult.start.date().getTime());
            if (parsedResult != null && parsedResult.end != null && parsedResult.end.date() != null) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, parsedResult.end.date().getTime());
            } else {
                // try to parse duration
                usedDurationTerm = parseDurationTerm(intent);
                if (usedDurationTerm != null && usedDurationTerm.length() > 0) {
                    // indexOf finds only the first occurrence, so the marker covers the first
                    // place the term appears.
                    int startIndex = mInput.indexOf(usedDurationTerm);
                    if (startIndex != -1) {
                        mMarkerList.add(new Point(startIndex, startIndex + usedDurationTerm.length()));
                    }
                }
            }

            // correct beginTime with day of month if no monthly_by_day repetition was recognized
            if (repetitionTerm != null) {
                // A monthly_by_day extra makes the subclass return the term it actually used, and
                // that term replaces the one used for marking and removal.
                if (intent.hasExtra("monthly_by_day")) {
                    repetitionTerm = parseMonthlyByDayRepetition(intent, mDayOfMonthBefore);
                }

                /**
                 * correct beginTime with day of month if no monthly_by_week or monthly_last
                 * repetition was recognized
                 * keep beginTime preferably with day-of-month value
                 */
                if (((intent.hasExtra("monthly_week_num") && intent.hasExtra("monthly_weekday"))
                        || intent.hasExtra("monthly_last"))
                        && parsedResult != null && !parsedResult.start.isCertain(ParsedDateComponent.Components.DayOfMonth)) {
                    recalculateDateAccordingRepetitionRule(intent, parsedResult);
                }

                if (repetitionTerm.length() > 0) {
                    int startIndex = mInput.indexOf(repetitionTerm);
                    if (startIndex != -1) {
                        mMarkerList.add(new Point(startIndex, startIndex + repetitionTerm.length()));
                    }
                }

                String repetitionSecondTerm = intent.getStringExtra("repetition_second");
                if (repetitionSecondTerm != null) {
                    int startIndex = mInput.indexOf(repetitionSecondTerm);
                    if (startIndex != -1)
                        mMarkerList.add(new Point(startIndex, startIndex + repetitionSecondTerm.length()));
                }
            }

            // Markers for the duration and repetition are already recorded at this point. No
            // title, location or all-day handling happens without a chosen result.
            if (parsedResult == null) {
                return intent;
            }

            // split input into before and after parsedResult text
            textBefore = mInput.substring(0, parsedResult.index);
            // parsedResult.index is the start of the matched date text in mInput, so the two
            // substrings together are the input without that text.
            textAfter = mInput.substring(parsedResult.index + parsedResult.text.length());

            // remove repetition phrase for further string analyze
            if (repetitionTerm != null) {
                // Only one form of the first repetition phrase is removed, and textBefore is
                // searched before textAfter.
                if (textBefore.contains(intent.getStringExtra("repetition_complete"))) {
                    textBefore = textBefore.replace(intent.getStringExtra("repetition_complete"), "").trim();
                } else if (textBefore.contains(intent.getStringExtra("repetition_first"))) {
                    textBefore = textBefore.replace(intent.getStringExtra("repetition_first"), "").trim();
                } else if (textAfter.contains(intent.getStringExtra("repetition_complete"))) {
                    textAfter = textAfter.replace(intent.getStringExtra("repetition_complete"), "").trim();
                } else if (textAfter.contains(intent.getStringExtra("repetition_first"))) {
                    textAfter = textAfter.replace(intent.getStringExtra("repetition_first"), "").trim();
                }

                // now same thing for repetition_second
                if (intent.hasExtra("repetition_second") && textBefore.contains(intent.getStringExtra("repetition_second"))) {
                    textBefore = textBefore.replace(intent.getStringExtra("repetition_second"), "").trim();
                } else if (intent.hasExtra("repetition_second") && textAfter.contains(intent.getStringExtra("repetition_second"))) {
                    textAfter = textAfter.replace(intent.getStringExtra("repetition_second"), "").trim();
                }

                // if not replaced by repetition_first or repetition_second: a similar repetition phrase still could be there
                Matcher repetitionStartMatcher = getRepetitionStartPattern().matcher(textBefore.trim());
                // The pattern must match the whole remaining text before group 1 is removed.
                if (repetitionStartMatcher.matches()) {
                    textBefore = textBefore.replace(repetitionStartMatcher.group(1), "").trim();
                }
            }

            // remove duration phrase for further string analyze
            if (usedDurationTerm != null && usedDurationTerm.length() > 0 && intent.hasExtra(CalendarContract.EXTRA_EVENT_END_TIME)) {
                if (textBefore.contains(usedDurationTerm)) {
                    textBefore = textBefore.replace(usedDurationTerm, "");
                } else if (textAfter.contains(usedDurationTerm)) {
                    textAfter = textAfter.replace(usedDurationTerm, "");
                }
            }

            // remove introductory word like command verbs or introductory words like "I really want a ..."
            textBefore = removeIntroductoryExpression(textBefore);

            if (parsedResult.textBetween != null && parsedResult.textBetween.trim().length() > 0) {
                String textBetween = parsedResult.textBetween;

                if (repetitionTerm != null) {
                    String repeatRuleFirst = intent.getStringExtra("repetition_first");
                    if (repeatRuleFirst != null)
                        textBetween = textBetween.replace(repeatRuleFirst.trim(), "").trim();

                    String repeatRuleSecond = intent.getStringExtra("repetition_second");
                    if (repeatRuleSecond != null)
                        textBetween = textBetween.replace(repeatRuleSecond.trim(), "").trim();

                    Matcher repetitionStartMatcher = getRepetitionStartPattern().matcher(textBetween);
                    if (repetitionStartMatcher.matches()) {
                        textBetween = textBetween.replace(repetitionStartMatcher.group(1), "").trim();
                    }
                }

                // remove duration phrase from textBetween for further string analyze
                if (usedDurationTerm != null && usedDurationTerm.length() > 0 && intent.hasExtra(CalendarContract.EXTRA_EVENT_END_TIME) && textBetween.contains(usedDurationTerm)) {
                    textBetween = textBetween.replace(usedDurationTerm, "").trim();
                }

                if (textBetween.length() > 0) {
                    extractComponentsFromString(intent, textBetween, 1);
                }

                // The text between the date parts is left unhighlighted by marking the two date
                // pieces around it. If it can't be found inside the matched text, the whole match
                // is marked.
                int textBetweenStartIndex = parsedResult.text.indexOf(parsedResult.textBetween);
                if (textBetweenStartIndex != -1) {
                    mMarkerList.add(new Point(parsedResult.index, parsedResult.index + textBetweenStartIndex));
                    mMarkerList.add(new Point(parsedResult.index + textBetweenStartIndex + parsedResult.textBetween.length(), parsedResult.index + parsedResult.text.length()));
                } else {
                    mMarkerList.add(new Point(parsedResult.index, parsedResult.index + parsedResult.text.length()));
                }
            } else {
                mMarkerList.add(new Point(parsedResult.index, parsedResult.index + parsedResult.text.length()));
            }
        } else {
            // no date found
            textAfter = "";
            textBefore = mInput;
            // No parsed result exists here, so recalculateDateAccordingRepetitionRule takes the
            // month from the previous date.
            parsedResult = null;

            if (repetitionTerm != null && repetitionTerm.length() > 0) {

                if (intent.hasExtra("monthly_by_day")) {
                    repetitionTerm = parseMonthlyByDayRepetition(intent, mDayOfMonthBefore);
                }

                // correct beginTime according to a monthly_by_week or monthly_last repetition
                if (intent.hasExtra("monthly_week_num") && intent.hasExtra("monthly_weekday") || intent.hasExtra("monthly_last")) {
                    recalculateDateAccordingRepetitionRule(intent, parsedResult);
                }

                // add repetition term to markerList
                int repetitionTermStartIndex = mInput.indexOf(repetitionTerm);
                if (repetitionTermStartIndex != -1) {
                    mMarkerList.add(new Point(repetitionTermStartIndex, repetitionTermStartIndex + repetitionTerm.length()));
                }

                // remove repeat phrase for further string analyze
                if (textBefore.contains(intent.getStringExtra("repetition_complete"))) {
                    textBefore = textBefore.replace(intent.getStringExtra("repetition_complete"), "").trim();
                }
            }

            // remove duration phrase for further string analyze
            String usedDurationTermWithoutDate = parseDurationTerm(intent);
            if (usedDurationTermWithoutDate != null) {
                if (usedDurationTermWithoutDate.length() > 0 && intent.hasExtra(CalendarContract.EXTRA_EVENT_END_TIME)) {
                    int startIndex = mInput.indexOf(usedDurationTermWithoutDate);
                    if (startIndex != -1) {
                        mMarkerList.add(new Point(startIndex, startIndex + usedDurationTermWithoutDate.length()));
                    }

                    if (textBefore.contains(usedDurationTermWithoutDate))
                        textBefore = textBefore.replace(usedDurationTermWithoutDate, "");
                    else if (textAfter.contains(usedDurationTermWithoutDate))
                        textAfter = textAfter.replace(usedDurationTermWithoutDate, "");
                }
            }
        }

        /**
         * Depending on where a date was found, the title or the location gets the text buffers.
         * Can be in #textBefore, #textAfter or at both locations.
         *
         * When the title or location is parsed in #extractComponentsFromString() they get a
         * #StringBuilder instance, extended by prefixes or postfixes.
         */
        if (textBefore.length() > 0 && textAfter.length() == 0) { // only textBefore
            extractComponentsFromString(intent, textBefore, 0);

            // A title that already exists outside the input is never replaced by leftover text.
            if (!intent.hasExtra(CalendarContract.Events.TITLE) && !mTitleExisting) { // might already exist
                intent.putExtra(CalendarContract.Events.TITLE, capitalizeFirstLetter(textBefore));
            }
        } else if (textBefore.length() == 0 && textAfter.length() > 0) { // only textAfter
            extractComponentsFromString(intent, textAfter, 2);

            if (!intent.hasExtra(CalendarContract.Events.TITLE) && !mTitleExisting) { // might already exist
                intent.putExtra(CalendarContract.Events.TITLE, capitalizeFirstLetter(textAfter));
            }
        } else {
            extractComponentsFromString(intent, textBefore, 0);
            extractComponentsFromString(intent, textAfter, 2);

            if (!intent.hasExtra(CalendarContract.Events.TITLE) && !mTitleExisting) { // might already exist
                intent.putExtra(CalendarContract.Events.TITLE, capitalizeFirstLetter(textBefore));
            }
        }

        // check if a date was parsed
        boolean isAllDayEvent = true;
        boolean isTimeOnlyEvent = true;
        if (parsedResult != null) {
            // check if user input contained certain components
            for (String tag : parsedResult.tags) {
                // isTimeOnlyEvent turns false as soon as any tag comes from a parser other than
                // the two time parsers. If the result has no tags, both flags stay true.
                if (tag.contains("Parser") && !tag.contains("TimeExpressionParser") && !tag.contains("CasualTimeParser")) {
                    isTimeOnlyEvent = false;
                }
                if (tag.contains("TimeExpressionParser") || tag.contains("CasualTimeParser") || (parsedResult.start.isCertain(ParsedDateComponent.Components.Hour) || parsedResult.start.isCertain(ParsedDateComponent.Components.Meridiem))) {
                    isAllDayEvent = false;
                }
            }
        }

        // The value may already be false after recalculateDateAccordingRepetitionRule, and it is
        // not overwritten then.
        if (!intent.hasExtra("time_only")) {
            intent.putExtra("time_only", isTimeOnlyEvent);
        }

        // check if an allDay keyword was found in Title or Location
        String eventTitle = intent.getStringExtra(CalendarContract.Events.TITLE);
        String eventLocation = intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION);
        String eventDescription = intent.getStringExtra(CalendarContract.Events.DESCRIPTION);
        boolean allDayTermFound = false;
        if (isAllDayEvent) {
            if (eventTitle != null && eventTitle.trim().length() > 0) {
                allDayTermFound = checkForAllDayPattern(eventTitle, CalendarContract.Events.TITLE, intent);
            }
            if (eventLocation != null && eventLocation.trim().length() > 0 && !allDayTermFound) {
                allDayTermFound = checkForAllDayPattern(eventLocation, CalendarContract.Events.EVENT_LOCATION, intent);
            }
            // checkForAllDayPattern may have rewritten these extras, so the local copies are read
            // again.
            eventTitle = intent.getStringExtra(CalendarContract.Events.TITLE); // reload (could have been removed), for setting marker or remove duplicate
            eventLocation = intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION); // reload (could have been removed), for setting marker or remove duplicate
        }

        // without an all-day term a date without time stays all day only if it has an end that isn't a time duration
        boolean useAllDay = true;
        if (!isAllDayEvent || allDayTermFound || !intent.hasExtra(CalendarContract.EXTRA_EVENT_END_TIME) || intent.getBooleanExtra("duration_time", false)) {
            useAllDay = allDayTermFound;
        }

        // EXTRA_EVENT_ALL_DAY is set to false for timed dates and to true only when useAllDay
        // holds. Otherwise it is left unset.
        if (!isAllDayEvent || useAllDay) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, isAllDayEvent);
        }

        // change time to 00:00 if all day event
        if (isAllDayEvent && useAllDay) {
            long beginTime = intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, -1);
            if (beginTime != -1) {
                // make all day event begin at midnight (00:00)
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                calendar.setTimeInMillis(beginTime);
                LanguageParser.setToMidnight(calendar);
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendar.getTimeInMillis());

                long endTime = intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, -1);
                if (endTime != -1) {
                    calendar.setTimeInMillis(endTime);

                    // a period given in days ends at 00:00 of the day before the parsed end date
                    if (intent.getBooleanExtra("duration_days", false))
                        calendar.add(Calendar.DAY_OF_YEAR, -1);
                    LanguageParser.setToMidnight(calendar);
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendar.getTimeInMillis());
                }
            }
        }

        // set event title
        if (eventTitle != null && eventTitle.trim().length() != 0) {
            eventTitle = eventTitle.trim();
            intent.putExtra(CalendarContract.Events.TITLE, capitalizeFirstLetter(eventTitle));
        } else {
            intent.removeExtra(CalendarContract.Events.TITLE);
        }

        // set event location
        if (eventLocation != null && eventLocation.trim().length() != 0 && !getFilterOutSingleWordsPattern().matcher(eventLocation.trim()).matches()) {
            eventLocation = eventLocation.trim();

            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, capitalizeFirstLetter(eventLocation.trim()));
            int eventLocationIndex = mInput.indexOf(eventLocation);
            if (eventLocationIndex != -1) {
                mMarkerList.add(new Point(eventLocationIndex, eventLocationIndex + eventLocation.length()));
            }
        } else {
            intent.removeExtra(CalendarContract.Events.EVENT_LOCATION);
        }

        // set event description
        if (eventDescription != null && eventDescription.trim().length() != 0) {
            eventDescription = eventDescription.trim();

            intent.putExtra(CalendarContract.Events.DESCRIPTION, capitalizeFirstLetter(eventDescription.trim()));
            int descriptionIndex = mInput.indexOf(eventDescription);
            if (descriptionIndex != -1) {
                mMarkerList.add(new Point(descriptionIndex, descriptionIndex + eventDescription.length()));
            }
        } else {
            intent.removeExtra(CalendarContract.Events.DESCRIPTION);
        }

        // put subtask markers for highlighting
        if (intent.hasExtra("subtasks")) {
            ArrayList<String> subtasks = intent.getStringArrayListExtra("subtasks");
            if (subtasks != null) {
                for (String subtask : subtasks) {
                    int startIndex = mInput.indexOf(subtask);
                    if (startIndex != -1) {
                        mMarkerList.add(new Point(startIndex, startIndex + subtask.length()));
                    }
                }
            }
        }

        return intent;
    }

    /**
     * Moves the begin time (and the end time, keeping the duration) to the occurrence given by a
     * monthly_last or monthly_week_num/monthly_weekday repetition rule.
     *
     * @param intent Parsed elements to modify.
     * @param parsedResult Parsed date, may be null.
     */
    private void recalculateDateAccordingRepetitionRule(Intent intent, ParsedResult parsedResult) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mTimeInMillisBefore);
        // The month of the previous date is read before the calendar is moved to the parsed begin
        // time, because it is needed when no month was parsed.
        int monthOfBefore = calendar.get(Calendar.MONTH);

        // Without a parsed begin time, the occurrence is computed from the previous date.
        if (intent.hasExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME))
            calendar.setTimeInMillis(intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        // compute and add event occurrence according to repetition rule
        if (parsedResult == null || !parsedResult.start.isCertain(ParsedDateComponent.Components.Month)) {
            // use the month of the previous date if no month was parsed
            calendar.set(Calendar.MONTH, monthOfBefore);
        }
        if (intent.hasExtra("monthly_last")) {
            // monthly_last moves to the last day of the month, with its length taken from the
            // month set above.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else {
            calendar.set(Calendar.DAY_OF_MONTH, 1);

            // set day of week
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            int dayOfWeekSelected = intent.getIntExtra("monthly_weekday", 0);
            if (dayOfWeek != dayOfWeekSelected) {
                // This wraps a negative gap forward so the date never moves before the 1st. For
                // example, if day 1 is a Friday (6) and a Monday (2) is wanted, 2 - 6 = -4 becomes
                // 3, giving day 4.
                int difference = dayOfWeekSelected - dayOfWeek;
                if (difference < 0) difference = 7 + difference;
                calendar.add(Calendar.DAY_OF_MONTH, difference);
            }

            // set week number
            int weekSelected = intent.getIntExtra("monthly_week_num", 0);
            if (weekSelected == -1) {
                // A monthly_week_num of -1 means the last such weekday: whole weeks left in the
                // month are added. For example, with 31 days and the first Monday on day 3, (31 -
                // 3) / 7 * 7 = 28, so the date moves to day 31.
                calendar.add(Calendar.DAY_OF_YEAR, ((calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH)) / 7 * 7));
            } else if (weekSelected > 1) {
                // Week numbers count from the first matching weekday, so week 3 adds 14 days. A
                // week number of 0 or 1 keeps the first occurrence.
                calendar.add(Calendar.DAY_OF_YEAR, ((weekSelected - 1) * 7));
            }
        }

        long duration_time = -1;
        if (intent.hasExtra(CalendarContract.EXTRA_EVENT_END_TIME)) {
            // The duration is taken from the old begin time before that time is overwritten below.
            // This keeps the end time the same distance from the new begin time.
            duration_time = intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) - intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
        }
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendar.getTimeInMillis());
        if (duration_time != -1) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendar.getTimeInMillis() + duration_time);
        }
        // This marks the date as set by the rule. getIntentFromInput only writes time_only when it
        // is not already present, so this value survives.
        intent.putExtra("time_only", false);
    }

    /**
     * Searches an all-day term in the text, removes it from the given extra and marks it.
     */
    private boolean checkForAllDayPattern(String input, String extraType, Intent intent) {
        boolean isAllDayEvent;
        Matcher matcher = getAllDayPattern().matcher(input);
        if (matcher.find()) {
            isAllDayEvent = true;
            // Group 1 is the all-day term. It is removed from the given extra and marked in the
            // input without regard to case.
            String allDayTerm = matcher.group(1);
            if (allDayTerm != null) {
                intent.putExtra(extraType, input.replaceAll(allDayTerm, ""));

                int allDayIndex = mInput.toLowerCase().indexOf(allDayTerm.toLowerCase());
                mMarkerList.add(new Point(allDayIndex, allDayIndex + allDayTerm.length()));
            }
        } else {
            isAllDayEvent = false;
        }
        return isAllDayEvent;
    }

    /**
     * Assigns parts of the string to the event description, location, title, reminder time or subtasks.
     *
     * @param intent     Receives the extracted information.
     * @param dateString Text part of the input to analyze.
     * @param part       0: text before the date (an existing title is appended),
     *                   1: text between the date parts,
     *                   2: text after the date (an existing title is prepended for 1 and 2)
     */
    private void extractComponentsFromString(Intent intent, String dateString, int part) {
        // The pieces are the texts between separators. The separator text in front of each piece,
        // lowercased, is what the identifier lists are matched against, so identifiers must be
        // lowercase to match.
        String[] dateStringPieces = dateString.split(getComponentsExpression());

        StringBuilder title = new StringBuilder();

        int stringIndex = 0;
        Matcher matcher;
        for (String partString : dateStringPieces) {
            if (partString.trim().length() > 0) {
                // The search starts after the previous piece, so repeated words map to their own
                // position.
                int currentIndex = dateString.indexOf(partString, stringIndex);
                String beforeString = dateString.substring(stringIndex, currentIndex).trim().toLowerCase();
                boolean complete = false;

                // 1. find location
                for (String sign : getLocationIdentifier()) {
                    if (beforeString.contains(sign)) {
                        String eventLocation = intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION);
                        if (eventLocation != null && eventLocation.length() > 0) {
                            // A second location piece is joined to the existing one, and the
                            // separator word is kept between them.
                            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, eventLocation.trim() + " " + sign + " " + partString.trim());
                        } else {
                            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, partString);
                        }
                        complete = true;
                        break;
                    }
                }

                // 2. find description
                if (!complete) {
                    for (String sign : getDescriptionIdentifier()) {
                        if (beforeString.contains(sign)) {
                            intent.putExtra(CalendarContract.Events.DESCRIPTION, partString);
                            complete = true;
                            break;
                        }
                    }
                }

                // 3. find title
                if (!complete) {
                    for (String sign : getTitleIdentifier()) {
                        if (beforeString.contains(sign)) {
                            // A title identifier replaces any title text collected so far from
                            // earlier pieces.
                            title = new StringBuilder(partString);
                            complete = true;
                            break;
                        }
                    }
                }

                // 4. find reminder
                if (!complete) {
                    for (String sign : getReminderIdentifier()) {
                        if (beforeString.contains(sign)) {
                            int minutes = parseReminderExpression(partString, sign);
                            if (minutes != -1) {
                                intent.putExtra(CalendarContract.Reminders.MINUTES, minutes);
                                complete = true;
                            }
                            // The loop stops at the first reminder identifier even when the
                            // expression can't be parsed. In that case the piece falls through to
                            // the subtask and location steps.
                            break;
                        }
                    }
                }

                // 5. find subtasks
                if (!complete) {
                    if (mSubtasksAllowed) {
                        for (String sign : getSubtasksIdentifier()) {
                            if (beforeString.contains(sign)) {
                                String[] texts = partString.split(getSubtasksSplitExpression());
                                if (texts.length > 0) {
                                    ArrayList<String> newList = new ArrayList<>(Arrays.asList(texts));
                                    intent.putStringArrayListExtra("subtasks", newList);
                                    complete = true;
                                }
                                break;
                            }
                        }
                    }
                }

                // 6. find location or leave over text
                if (!complete) {
                    boolean tagLocationFound = false;
                    String locationExpression = getLocationExpression();

                    // The location expression is matched case-insensitively, and group 1 is the
                    // leading word that gets cut off when a location is first set.
                    matcher = Pattern.compile(locationExpression, Pattern.CASE_INSENSITIVE).matcher(partString);
                    if (matcher.find()) {
                        tagLocationFound = true;
                        int startIndex = matcher.start();
                        String matcherGroup = matcher.group(1);

                        String eventLocation = intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION);
                        if (eventLocation != null && eventLocation.length() > 0) {
                            // When a location already exists, the new text is appended from the
                            // match start, so the leading word is kept.
                            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, eventLocation.trim() + " " + partString.substring(startIndex));
                        } else if (matcherGroup != null) {
                            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, partString.substring(matcherGroup.length() + startIndex));
                        }

                        // Text in front of a location match goes into the title unless it is a
                        // single filtered word.
                        if (startIndex != 0) {
                            String newOverhead = partString.substring(0, startIndex).trim();
                            Matcher overheadMatcher = getFilterOutSingleWordsPattern().matcher(newOverhead);

                            if (!overheadMatcher.matches()) {
                                title.append(" ").append(newOverhead);
                            }
                        }
                    }

                    if (!tagLocationFound) {
                        Matcher overheadMatcher = getFilterOutSingleWordsPattern().matcher(partString.trim());
                        if (!overheadMatcher.matches()) {
                            title.append(" ").append(partString.trim());
                        }
                    }

                    title = new StringBuilder(title.toString().trim());
                }

                stringIndex = currentIndex + partString.length();
            }
        }

        for (String reminderSign : getReminderIdentifier()) {
            // A part that consists only of a reminder identifier sets a reminder at the event
            // start (0 minutes).
            if (dateString.trim().equals(reminderSign)) {
                intent.putExtra(CalendarContract.Reminders.MINUTES, 0);
            }
        }

        title = new StringBuilder(title.toString().trim());
        String title_text_string = intent.getStringExtra(CalendarContract.Events.TITLE);
        if (title_text_string != null) {
            title_text_string = title_text_string.trim();
            // For part 0 the new text comes before an existing title; for parts 1 and 2 it comes
            // after. This keeps the input order.
            if (part == 0) {
                title.append(" ").append(title_text_string);
            } else {
                title.insert(0, title_text_string + " ");
            }
        }
        if (title.length() > 0) {
            intent.putExtra(CalendarContract.Events.TITLE, title.toString());
        }
    }

    /**
     * Evaluates the count of keyword occurrences to find the best matching text of the list.
     *
     * Uses "countMatches()" for a general weighting and "countUnlikelyExpressions()" additionally
     * for an anti-weight.
     * Returns the text with digits for textual numbers and without command words.
     */
    private String getBestMatchFromMatches(ArrayList<String> possibleMatches) {
        // possibleMatches must not be empty, because the first entry is the starting best match.
        int[] matchStarts = new int[possibleMatches.size()];

        int i = 0;
        for (String elem : possibleMatches) {
            elem = elem.toLowerCase();

            // countMatches() counts some keyword occurrences
            int score = 0;
            for (String key : getKeywords()) {
                // Keywords are regular expressions counted against the lowercased text. The result
                // text itself keeps its original case.
                score += countMatches(elem, key);
            }

            // subtract for special words to detect unlikely parsed expressions
            matchStarts[i] = score - countUnlikelyExpressions(elem);
            i++;
        }

        // find best match
        int startIndex = 0;
        int maxIndex = matchStarts[startIndex];
        String elementToUse = possibleMatches.get(startIndex);
        for (int currentIndex = 1; currentIndex < matchStarts.length; currentIndex++) {
            // The strict > keeps the earlier candidate on a tie, so the first entry wins when all
            // scores are equal.
            if (matchStarts[currentIndex] > maxIndex) {
                elementToUse = possibleMatches.get(currentIndex);
                maxIndex = matchStarts[currentIndex];
            }
        }

        // apply some improved word recognition
        elementToUse = replaceTextualNumbersWithDigits(elementToUse);

        // remove leading command word
        elementToUse = tryToOptimizeMatch(elementToUse);
        elementToUse = cutLeadingCommand(elementToUse);

        return elementToUse;
    }

    /**
     * Uses regular expression to find the occurrences of a certain text piece.
     *
     * @param mainString   Text to search in.
     * @param searchString Regular expression to search for.
     * @return Count of found occurrences.
     */
    private int countMatches(String mainString, String searchString) {
        int matches = 0;

        Matcher matcher = Pattern.compile(searchString).matcher(mainString);

        while (matcher.find()) {
            matches++;
        }

        return matches;
    }

    /**
     * Replaces numbers in a string that are written as text with the digits.
     *
     * The n-th entry of {@link #getNumbersAsText()} is replaced by n.
     */
    private String replaceTextualNumbersWithDigits(String elementToUse) {
        int number = 1;
        for (String numberText : getNumbersAsText()) {
            // The word boundaries keep a number word from matching inside a longer word. The first
            // entry of getNumbersAsText() becomes "1".
            elementToUse = elementToUse.replaceAll("(?<!-)\\b" + numberText + "\\b(?!-)", String.valueOf(number));
            number++;
        }
        return elementToUse;
    }

    /**
     * Applies keyword highlighting to a best match string with the {@link #mMarkerList}.
     *
     * Based on {@link RoundedCornersBackgroundSpan} to display colored text blocks with rounded corners.
     *
     * @param context    Used for the text padding dimension and the span builder.
     * @param textView   Its current text color decides whether the marked text gets textColor.
     * @param patchColor Background color of the marked text parts.
     * @param textColor  Text color of the marked text parts.
     * @return Spannable with applied spans for the recognized parts.
     */
    public Spannable getBestMatchIncludingSpans(Context context, TextView textView, int patchColor, int textColor) {
        // Only the first letter changes, so the string length stays the same and the marker
        // indices stay valid.
        String inputText = capitalizeFirstLetter(mInput);

        if (mMarkerList.size() > 0) {
            // 1. sort markerList
            final int[] ascendedNumbers = new int[1];
            // The markers are sorted by start so that the merging and padding below can run left
            // to right.
            Collections.sort(mMarkerList, (point1, point2) -> Integer.compare(point1.x, point2.x));

            ArrayList<Point> reducedTwoPartMarkerList = new ArrayList<>();
            reducedTwoPartMarkerList.add(mMarkerList.get(0));
            if (mMarkerList.size() > 1) {
                for (int i = 1; i < mMarkerList.size(); i++) {
                    // A marker that only touches the last kept one (x == its y) stays
                    // separate. One that starts inside it is merged into the last kept marker, which
                    // keeps the later of the two ends.
                    Point lastKept = reducedTwoPartMarkerList.get(reducedTwoPartMarkerList.size() - 1);
                    if (mMarkerList.get(i).x >= lastKept.y) {
                        reducedTwoPartMarkerList.add(mMarkerList.get(i));
                    } else {
                        lastKept.y = Math.max(lastKept.y, mMarkerList.get(i).y);
                    }
                }
            }

            // Every marker shifted so far adds 2 to this offset.
            ascendedNumbers[0] = 0; // restore default value

            // 2. insert empty spaces in markerList
            int previousMarkerEnd, previousUnshiftedEnd = -42;
            for (Point marker : reducedTwoPartMarkerList) {
                if (marker.x == previousUnshiftedEnd) {
                    // Every marker is padded with one space on each side, and each one shifts
                    // later text by 2. A marker that starts exactly where the previous one ended
                    // gets an extra separating space. For example, "Lunch at noon" with marker
                    // (9,13) becomes "Lunch at  noon " with the marker at (9,15), which covers "
                    // noon ".
                    inputText = inputText.substring(0, marker.x + ascendedNumbers[0]) + " " + inputText.substring(marker.x + ascendedNumbers[0]);
                    ascendedNumbers[0]++;
                }
                inputText = inputText.substring(0, marker.x + ascendedNumbers[0]) + " " + inputText.substring(marker.x + ascendedNumbers[0], marker.y + ascendedNumbers[0]) + " " + inputText.substring(marker.y + ascendedNumbers[0]);
                previousUnshiftedEnd = marker.y;
                // These Point objects are the same ones held in mMarkerList, so mMarkerList keeps
                // the shifted positions afterwards.
                marker.x += ascendedNumbers[0];
                ascendedNumbers[0] += 2;
                marker.y = previousUnshiftedEnd + ascendedNumbers[0];
            }

            // 3. add all text parts to builder
            float padding = context.getResources().getDimension(R.dimen.vice_input_card_text_padding);
            RoundedCornersBackgroundSpan.Builder builder = new RoundedCornersBackgroundSpan.Builder(context);
            builder.setTextPadding(padding);
            builder.setPartsSpacing(padding);
            builder.setCornersRadiusRes(R.dimen.vice_input_card_text_bg_color_corner_radius);

            // -42 means no marker has been handled yet, so no gap text is added before the first
            // marker.
            previousMarkerEnd = -42; // restore default value
            for (int i = 0; i < reducedTwoPartMarkerList.size(); i++) {
                Point marker = reducedTwoPartMarkerList.get(i);
                // Parts are added in order: the text before the first marker, the gap between
                // markers, the marked text itself with patchColor, and the rest after the last
                // marker.
                if (i == 0 && marker.x > 0) {
                    builder.addTextPart(inputText.substring(0, marker.x));
                }
                if (previousMarkerEnd >= 0 && marker.x != previousMarkerEnd) {
                    builder.addTextPart(inputText.substring(previousMarkerEnd, marker.x));
                }
                builder.addTextPart(inputText.substring(marker.x, marker.y), patchColor);
                if (i == reducedTwoPartMarkerList.size() - 1) {
                    if (marker.y < inputText.length()) {
                        builder.addTextPart(inputText.substring(marker.y));
                    }
                }
                previousMarkerEnd = marker.y;
            }
            Spannable spannable = builder.build();


            // change color for the text after some spans have already been created
            if (textView.getCurrentTextColor() != textColor) {
                int ascendedNumbers0 = 0;
                for (Point marker : reducedTwoPartMarkerList) {
                    ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(textColor);
                    spannable.setSpan(foregroundSpan, marker.x + ascendedNumbers0, marker.y + ascendedNumbers0, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ascendedNumbers0 += 2;
                }
            }

            return spannable;

        } else {
            return new SpannableString(inputText);
        }
    }

    private String capitalizeFirstLetter(String inputText) {
        if (inputText.length() == 0) {
            return inputText;
        }

        // Only the first character is changed; the rest keeps its case.
        return inputText.substring(0, 1).toUpperCase() + (inputText.length() > 1 ? inputText.substring(1) : "");
    }

    /**
     * Converts e. g. "buy fresh milk" to "Buy Fresh Milk".
     *
     * Using this method to better readable grocery items.
     */
    public static String capitalizeEachWord(String inputText) {
        inputText = inputText.trim();
        if (inputText.length() == 0) {
            return inputText;
        }

        String[] groceryItemList = inputText.split(" +");
        StringBuilder itemBuilder = new StringBuilder();
        for (String item : groceryItemList) {
            itemBuilder.append(Character.toUpperCase(item.charAt(0)));
            if (item.length() > 1) {
                itemBuilder.append(item.substring(1));
            }
            itemBuilder.append(" ");
        }

        return itemBuilder.toString().trim();
    }

    public static boolean isSupportedVoiceInputLanguage() {
        String language = Locale.getDefault().getLanguage();
        // Only the language code of the default locale is compared, so every region of these
        // languages counts.
        return "en".equals(language) || "de".equals(language) || "fr".equals(language) || "ja".equals(language);
    }

    public static boolean isVoiceInputAvailable(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // resolveActivity returns null when no activity handles speech recognition.
        return intent.resolveActivity(pm) != null;
    }

    /**
     * Sets the time of the calendar to midnight (00:00) of the same day.
     *
     * @param calendar Any Calendar set to the day that should change.
     * @return The same Calendar with its time set to 00:00.
     */
    public static Calendar setToMidnight(Calendar calendar) {
        // Fields are set in this Calendar's own time zone, and the same instance is returned.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }

    /**
     * Locale-specific parts implemented by the subclasses.
     */
    protected abstract String tryToOptimizeMatch(String elementToUse);

    protected abstract String cutLeadingCommand(String elementToUse);

    protected abstract int countUnlikelyExpressions(String elem);

    protected abstract Pattern getAllDayPattern();

    protected abstract String[] getTitleIdentifier();

    public abstract String[] getDescriptionIdentifier();

    protected abstract String[] getLocationIdentifier();

    protected abstract Pattern getFilterOutSingleWordsPattern();

    protected abstract String parseMonthlyByDayRepetition(Intent intent, int monthPart);

    protected abstract String parseDurationTerm(Intent intent);

    protected abstract int parseReminderExpression(String partString, String identifier);

    protected abstract String removeIntroductoryExpression(String text);

    public abstract Pattern getRepetitionMonthlyByDayPattern();

    public abstract Pattern getRepetitionMonthlyByWeekPattern();

    public abstract Pattern getRepetitionWeeklyPattern();

    public abstract String getLocationExpression();

    protected abstract Pattern getRepetitionStartPattern();

    protected abstract String[] getKeywords();

    protected abstract String[] getNumbersAsText();

    protected abstract String parseRepetitionTerm(Intent intent, int monthPart);

    public abstract String getComponentsExpression();

    public abstract String[] getReminderIdentifier();

    protected abstract String[] getSubtasksIdentifier();

    protected abstract String getSubtasksSplitExpression();
}
