/*
 * Supplies the Japanese rules for the shared LanguageParser: regex patterns for durations,
 * recurrences, reminders and all-day phrases, plus the keyword lists that mark title, location,
 * description, reminder and subtask sections. The parse methods read the input text mInput held by
 * the superclass and report results as Intent extras such as endTime, rrule and the repetition_*
 * strings. parseRepetitionTerm tries the recurrence patterns in a fixed order and hands the first
 * matcher that finds something to a private helper, which builds an EventRecurrence and stores its
 * string form. Reminder parsing converts an offset to minutes and records the span of the matched
 * words in mMarkerList.
 */
package com.welmerel.languageparsing;

import android.content.Intent;
import android.graphics.Point;

import com.welmerel.eventrecurrence.EventRecurrence;
import com.zaltebex.chrono.parser.jp.JapaneseConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JALanguageParser extends LanguageParser {

    /**
     * Section keywords that introduce a location, description, title, reminder or subtask part;
     * getComponentsExpression spells out these same words in its own alternation, so the two lists
     * must be kept in step by hand.
     */
    private static final String[] JA_LOCATION_IDENTIFIER = {"場所", "所", "アドレス"};
    private static final String[] JA_DESCRIPTION_IDENTIFIER = {"内容", "メモ"};
    private static final String[] JA_TITLE_IDENTIFIER = {"タイトル"};
    private static final String[] JA_REMINDER_IDENTIFIER = {"リマインダー", "通知","リマインダー設定", "通知作成"};
    private static final String[] JA_SUBTASKS_IDENTIFIER = {"サブタスク", "タスク"};
    /**
     * Left empty, so getNumbersAsText and getKeywords give the superclass no Japanese words.
     */
    private static final String[] JA_NUMBERS_AS_TEXT = {};
    private static final String[] JA_KEYWORDS = {};

    /**
     * Common particles (に, から, まで, と, の, は, で) that the superclass can filter out when they stand
     * alone.
     */
    private static final Pattern JA_FILTER_OUT_SINGLE_WORDS_PATTERN = Pattern.compile("に|から|まで|と|の|は|で", Pattern.CASE_INSENSITIVE);
    /**
     * Matches a は only at the very end of the text; removeIntroductoryExpression cuts from group
     * 1's start.
     */
    private static final Pattern JA_INTRODUCTORY_EXPRESSION = Pattern.compile("(は)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern JA_ALL_DAY_PATTERN = Pattern.compile("(終日(?:の?(?:予定)?)?|(?:一|1)日中(?:の?(?:予定)?)?|全日(?:の?(?:予定)?)?|丸(?:一|1)日(?:の?(?:予定)?)?)", Pattern.CASE_INSENSITIVE);
    /**
     * Groups: 1 whole phrase, 2 optional 持続時間 prefix, 3 amount (digits, kanji one to twelve, or
     * 半), 4 unit, 5 extra minutes after an hour amount, 6 trailing の; the lookarounds stop a
     * number that belongs to 繰り返し or 定期 from being read as a duration.
     */
    protected static final Pattern JA_DURATION_PATTERN = Pattern.compile("((持続時間)?(?<!(?:繰り返し|定期))([0-9０-９]+|(?:一|二|三|四|五|六|七|八|九|十|十一|十二)|半)(時間|分|日間|週間)(?:([0-9０-９]+|(?:一|二|三|四|五|六|七|八|九|十|十一|十二))分)?(の)?(?!(?:繰り返し|定期)))", Pattern.CASE_INSENSITIVE);

	protected static final Pattern JA_REMINDER_ON_TIME_PATTERN = Pattern.compile("(予定の(?:時間通り|はじまり|最初に?|スタート))", Pattern.CASE_INSENSITIVE);
	/**
	 * Group 1 is the amount and group 2 the unit with optional 前; parseReminderExpression turns
	 * both into minutes.
	 */
	protected static final Pattern JA_REMINDER_PATTERN = Pattern.compile("([0-9０-９]+|(?:一|二|三|四|五|六|七|八|九|十|十一|十二))(分|時間前?|日(?:間前?)?|週間前?)", Pattern.CASE_INSENSITIVE);

    protected static final Pattern JA_REPETITION_START_PATTERN = Pattern.compile(".*(begin|beginning|start|starting)$", Pattern.CASE_INSENSITIVE);

	/**
	 * Groups: 1 whole phrase, 2 毎/各/例/隔 before 週, 3 count after 毎/各/例/繰り返す間隔, 4 count before ごと, 5
	 * count before 置き/おき, 6 weekday of the first branch, 7 its particle, 8 weekday of the bare 毎X曜
	 * branch, 9 that particle.
	 */
	protected static final Pattern JA_RECURRENCE_WEEKLY_PATTERN = Pattern.compile("((?:繰り返し|定期)?(?:(?:(毎|各|例|隔)週|(?:毎|各|例|繰り返す間隔)([0-9０-９]+|(?:一|二|三|四|五|六|七|八|九|十|十一|十二))週間|週刊の|週一回|([0-9０-９]+|(?:一|二|三|四|五|六|七|八|九|十|十一|十二))週間?ごと|([0-9０-９]+|(?:一|二|三|四|五|六|七|八|九|十|十一|十二))週間?(?:置|お)き(?:に|の)?)((?:日|月)曜日?|(?:火|水|木|金|土)(?:曜日?)?)?(に|の)?|(?:毎|各|例)((?:日|月)曜日?|(?:火|水|木|金|土)(?:曜日?)?)(に|の)?)(?:繰り返し|定期)?)", Pattern.CASE_INSENSITIVE);
	/**
	 * Groups: 1 whole phrase, 2 隔 before a day number, 3 the day of month, 4 隔 without a day, 5
	 * particle; the (?!曜) lookahead keeps 毎月曜 (every Monday) out of this pattern.
	 */
	protected static final Pattern JA_RECURRENCE_MONTHLY_BY_DAY_PATTERN = Pattern.compile("((?:繰り返し|定期)?(?:(?:(?:毎|各|例|(隔))月|月ごと)([0-9０-９]+|(?:一|二|三|四|五|六|七|八|九|十|十一|十二))日に|(?:毎|各|例|(隔))月(?!曜)(に|の)?|月(?:々|例|次|刊)の|月一回(?:に|の)?)(?:繰り返し|定期)?)", Pattern.CASE_INSENSITIVE);
	/**
	 * Groups: 1 whole phrase, 2 ordinal after 第, 3 最終/最後 for the last week, 4 weekday.
	 */
	protected static final Pattern JA_RECURRENCE_MONTHLY_BY_WEEK_PATTERN = Pattern.compile("((?:繰り返し|定期)?毎月(?:第([0-9０-９]+|(?:一|二|三|四|五|六|七|八|九|十|十一|十二))|(最終|最後))((?:日|月)曜日?|(?:火|水|木|金|土)(?:曜日?)?)(?:に|の)?(?:繰り返し|定期)?)", Pattern.CASE_INSENSITIVE);
	protected static final Pattern JA_RECURRENCE_MONTHLY_LAST_DAY_PATTERN = Pattern.compile("((?:繰り返し|定期)?月の最終日(?:に|の)?(?:繰り返し|定期)?)", Pattern.CASE_INSENSITIVE);
	/**
	 * Groups: 1 whole phrase, 2 毎/各/例/隔 before 日, 3 count before 日置き/日おき.
	 */
	protected static final Pattern JA_RECURRENCE_DAILY_PATTERN = Pattern.compile("((?:繰り返し|定期)?(?:(?:(毎|各|例|隔)日|日ごと)(?:に|の)?|日刊の|([0-9０-９]+|(?:一|二|三|四|五|六|七|八|九|十|十一|十二))日(?:置|お)き(?:に|の)?)(?:繰り返し|定期)?)", Pattern.CASE_INSENSITIVE);
	/**
	 * Groups: 1 whole phrase, 2 count before 年置き/年おき.
	 */
	protected static final Pattern JA_RECURRENCE_YEARLY_PATTERN = Pattern.compile("((?:繰り返し|定期)?(?:(?:(?:毎|各|例)年|年[1|一]回)(?:に|の)?|([0-9０-９]+|(?:一|二|三|四|五|六|七|八|九|十|十一|十二))年(?:置|お)き(?:に|の)?)(?:繰り返し|定期)?)", Pattern.CASE_INSENSITIVE);

    public JALanguageParser() {
    }

    public JALanguageParser(ArrayList<String> possibleMatches, boolean titleExisting, boolean isEventToday, boolean subtasksAllowed, int weekDayStart, int dayOfMonthBefore, int weekDayBefore, long timeInMillisBefore, boolean testRunning) {
        super(possibleMatches, titleExisting, isEventToday, subtasksAllowed, weekDayStart, dayOfMonthBefore, weekDayBefore, timeInMillisBefore, testRunning);
    }

    @Override
    protected String parseDurationTerm(Intent output) {
    	/*
		 * only fixed durations are detected, e.g. one hour two minutes,
		 * 32 minutes etc.
		 */
		long beginTime = output.getLongExtra("beginTime", -1L);
		// With no begin time from earlier parsing, the end time is measured from
		// mTimeInMillisBefore; that value is written back as beginTime below.
		if (beginTime == -1L) {
			beginTime = mTimeInMillisBefore;
		}

		Matcher duration = JA_DURATION_PATTERN.matcher(mInput);
		// Only the first match is examined, and it counts as a duration only with the 持続時間 prefix
		// or a trailing の, so a bare 2時間 is left for time parsing.
		if (duration.find() && (duration.group(2) != null || duration.group(6) != null)) {
			String additive = duration.group(1);
			if (additive != null) {
				additive = additive.trim();
			}
			Calendar endCal = Calendar.getInstance();
			endCal.setTimeInMillis(beginTime);

			if (duration.group(3) != null) {
				String numberString = duration.group(3);
				numberString = numberString.toLowerCase();
				double amount = 0;

				// Kanji numbers come from JapaneseConstants, where -1 means unknown; 半 is 0.5;
				// anything else goes to parseInt, which accepts full-width digits through
				// Character.digit, and a failed parse leaves amount at 0.
				if (JapaneseConstants.valueForNumber(numberString) != -1) {
					amount = JapaneseConstants.valueForNumber(numberString);
				} else if ("半".equals(numberString)) {
					amount = 0.5;
				} else {
					try {
						amount = Integer.parseInt(numberString);
					} catch (NumberFormatException e) {
					}
				}

				if (duration.group(4) != null) {
					String unitString = duration.group(4);
					unitString = unitString.toLowerCase();

					if("時間".equals(unitString)) {
						// Hours are added as rounded minutes, so 半時間 gives 0.5 × 60 = 30 minutes.
						endCal.add(Calendar.MINUTE,(int) Math.round(amount * 60));

						if(duration.group(5)!=null) {
							numberString = duration.group(5);
							if (JapaneseConstants.valueForNumber(numberString) != -1) {
								amount = JapaneseConstants.valueForNumber(numberString);
							} else {
								amount = 0;
								try {
									amount = Integer.parseInt(numberString);
								} catch (NumberFormatException e) {
								}
							}
							// Extra minutes after hours add up: 2時間30分の gives 120 + 30 = 150
							// minutes after the begin time.
							endCal.add(Calendar.MINUTE, (int)Math.round(amount));
						}
						output.putExtra("duration_time", true);
					} else if ("分".equals(unitString)) {
						endCal.add(Calendar.MINUTE, (int) Math.round(amount));
						output.putExtra("duration_time", true);
					} else if (unitString.matches("日間")) {
						endCal.add(Calendar.DAY_OF_YEAR, (int)Math.round(amount));
						output.putExtra("duration_days", true);
					} else if (unitString.matches("週間")) {
						output.putExtra("duration_days", true);
						endCal.add(Calendar.DAY_OF_YEAR, (int)Math.round(amount) * 7);
					}

					// An amount that resolved to 0 leaves the calendar unchanged, so no endTime is
					// written.
					if (endCal.getTimeInMillis() != beginTime) {
                        output.putExtra("endTime", endCal.getTimeInMillis());
                        if (!output.hasExtra("beginTime")) {
                            output.putExtra("beginTime", beginTime);
                        }
                    }
				}
			}
			// The matched phrase is returned even when no unit resolved or no endTime was written.
			return additive;
		}
		return null;
    }

	@Override
    protected String parseRepetitionTerm(Intent output, int dayOfMonth) {
		String extractedRepeatText = null;
		//First looking for Monthly_By_Week pattern
		Matcher repetition = JA_RECURRENCE_MONTHLY_BY_WEEK_PATTERN.matcher(mInput);
        // Order matters: 毎月 also satisfies the weekly pattern's 毎X曜 branch (月 with 曜 optional,
        // read as Monday), and the monthly-by-day pattern matches the 毎月 prefix of 毎月第2火曜日, so the
        // monthly-by-week pattern must be tried before both.
        if (repetition.find()) {
        	extractedRepeatText = parseMonthlyByWeekRepetition(repetition, output);
        } else {
			repetition = JA_RECURRENCE_MONTHLY_BY_DAY_PATTERN.matcher(mInput);
			if(repetition.find()) {
				extractedRepeatText = parseMonthlyByDayRepetition(repetition, output, dayOfMonth);
            } else {
            	repetition = JA_RECURRENCE_MONTHLY_LAST_DAY_PATTERN.matcher(mInput);
            	if (repetition.find()) {
            		extractedRepeatText = parseMonthlyLastDayRepetition(repetition, output);
            	} else {
                    // parseWeeklyRepetition may reject its match and return null, in which case
                    // the daily and then yearly patterns are still tried.
                    repetition = JA_RECURRENCE_WEEKLY_PATTERN.matcher(mInput);
					if(repetition.find()) {
                        extractedRepeatText = parseWeeklyRepetition(repetition, output);
                    }
                    //If all previous patterns are not valid look for daily patterns
                    if (extractedRepeatText == null) {
                    	repetition = JA_RECURRENCE_DAILY_PATTERN.matcher(mInput);
                        if(repetition.find()) {
                            extractedRepeatText = parseDailyRepetition(repetition, output);
                       }
                    }
                    //If no pattern is found look for yearly patterns
                    if (extractedRepeatText == null) {
                    	repetition = JA_RECURRENCE_YEARLY_PATTERN.matcher(mInput);
                        if(repetition.find()) {
                            extractedRepeatText = parseYearlyRepetition(repetition, output);
                        }
                    }
                }
            }
        }
        return extractedRepeatText;
	}

	@Override
	protected Pattern getRepetitionStartPattern() {
		return JA_REPETITION_START_PATTERN;
	}

	@Override
	public Pattern getRepetitionWeeklyPattern() {
		return JA_RECURRENCE_WEEKLY_PATTERN;
	}

	@Override
	public Pattern getRepetitionMonthlyByDayPattern() {
		return JA_RECURRENCE_MONTHLY_BY_DAY_PATTERN;
	}

	@Override
	public Pattern getRepetitionMonthlyByWeekPattern() {
		return JA_RECURRENCE_MONTHLY_BY_WEEK_PATTERN;
	}

	/** Looks for patterns and parse MONTHLY_BY_WEEK patterns like "Every first tuesday ..." */
	private String parseMonthlyByWeekRepetition(Matcher repetition, Intent output) {
		// Stays -1 if neither group 2 nor group 3 matched, which the range check below rejects.
		int weekNum = -1;
		// -42 marks the last weekday of the month
		if (repetition.group(3) != null) {
			// -42 marks a last-week match so it can skip the 1 to 5 range check before being
			// turned into -1, the last occurrence in the month.
			weekNum = -42;
		} else if (repetition.group(2) != null) {
			if (JapaneseConstants.valueForNumber(repetition.group(2)) != -1) {
				weekNum = JapaneseConstants.valueForNumber(repetition.group(2));
            } else {
                weekNum = Integer.parseInt(repetition.group(2));
            }
        }

        if (weekNum != -42) {
            if (weekNum < 1 || weekNum > 5) {
                return null;
            }
        } else {
        	weekNum = -1;
        }

		final String dayGroup = repetition.group(4);
		if (dayGroup == null) {
			return null;
		}
		// Only the weekday's first character (日, 月, 火 and so on) is looked up, so 火, 火曜 and 火曜日
		// give the same day.
		final String dwk = dayGroup.substring(0, 1);
		int day = JapaneseConstants.valueForDayOfWeek(dwk);

		final EventRecurrence eventRecurrence = new EventRecurrence();
		eventRecurrence.freq = EventRecurrence.MONTHLY;
		eventRecurrence.interval = 1;
		eventRecurrence.byday = new int[1];
		eventRecurrence.bydayNum = new int[1];
		eventRecurrence.bydayCount = 1;
		eventRecurrence.byday[0] = EventRecurrence.calendarDay2Day(day);
		// One BYDAY entry whose ordinal is weekNum: 毎月第2火曜日 yields the second Tuesday of every
		// month, and 最終 yields -1 (the last one).
		eventRecurrence.bydayNum[0] = weekNum;

        String format = repetition.group(1);
        if (format != null) {
        	output.putExtra("rrule", eventRecurrence.toString());
        	output.putExtra("monthly_week_num", weekNum);
        	output.putExtra("monthly_weekday", day);
        	output.putExtra("repetition_complete", format);
            // repetition_first is the match without the weekday and its particle.
            // repetition_second is everything after the first character of the weekday group.
            output.putExtra("repetition_first", format.replaceFirst("((?:日|月)曜日?|(?:火|水|木|金|土)(?:曜日?)?)(?:に|の)?", "").trim());
            // The split point is the weekday group's offset inside group 1 plus one character: for
            // 毎月第2火曜日に the weekday starts at offset 4, so repetition_second is 曜日に and
            // repetition_first is 毎月第2.
            final int dayGroupEndIndex = repetition.start(4) - repetition.start(1) + dwk.length();
            if (format.length() > dayGroupEndIndex) {
            	output.putExtra("repetition_second", format.substring(dayGroupEndIndex));
            }
        }
        // Returns null when group 1 is absent, because repetition_first was never set.
        return output.getStringExtra("repetition_first");
    }

	private String parseMonthlyLastDayRepetition(Matcher repetition, Intent output) {
        final EventRecurrence eventRecurrence = new EventRecurrence();
        eventRecurrence.freq = EventRecurrence.MONTHLY;
        eventRecurrence.interval = 1;
        eventRecurrence.bymonthdayCount = 1;
        eventRecurrence.bymonthday = new int[1];
        // A by-month-day value of -1 means the last day of each month.
        eventRecurrence.bymonthday[0] = -1;

        String extractedRepeatTerm = repetition.group(1);

        output.putExtra("rrule", eventRecurrence.toString());
        output.putExtra("repetition_complete", extractedRepeatTerm);
		output.putExtra("repetition_first", extractedRepeatTerm);
		output.putExtra("monthly_last", true);
		return extractedRepeatTerm;
	}

    /** Looks for patterns and parse DAILY patterns */
	private String parseDailyRepetition(Matcher repetition, Intent output) {
		int interval = -1;
		String every = repetition.group(2);
		// A count before 日おき means days skipped, so 2日おき gives interval 3; 隔日 gives 2 and 毎日 gives
		// 1.
		if (repetition.group(3) != null) {
			interval = 1 + (JapaneseConstants.valueForNumber(repetition.group(3)) != -1 ? JapaneseConstants.valueForNumber(repetition.group(3)) : Integer.parseInt(repetition.group(3)));
		} else if (every != null) {
			interval = "隔".equals(every) ? 2 : 1;
		}
		// Covers 日ごと and 日刊の, where no count or prefix was captured and interval stayed -1.
		if (interval < 1) {
			interval = 1;
		}

		final EventRecurrence eventRecurrence = new EventRecurrence();
		eventRecurrence.freq = EventRecurrence.DAILY;
		eventRecurrence.interval = interval;

        String format = repetition.group(1);

        output.putExtra("rrule", eventRecurrence.toString());
        output.putExtra("repetition_complete", format);
		output.putExtra("repetition_first", format);
        return output.getStringExtra("repetition_first");
	}

    /** Looks for patterns and parse YEARLY patterns like every 2. year... */
	private String parseYearlyRepetition(Matcher repetition, Intent output) {
		int interval = -1;
		// As with days, 1年おき skips one year and gives interval 2; 毎年 and 年一回 keep interval 1.
		if (repetition.group(2) != null) {
			interval = 1 + (JapaneseConstants.valueForNumber(repetition.group(2)) != -1 ? JapaneseConstants.valueForNumber(repetition.group(2)) : Integer.parseInt(repetition.group(2)));
		}
		if (interval < 1) {
			interval = 1;
		}

		final EventRecurrence eventRecurrence = new EventRecurrence();
		eventRecurrence.freq = EventRecurrence.YEARLY;
		eventRecurrence.interval = interval;

        String format = repetition.group(1);
        output.putExtra("rrule", eventRecurrence.toString());
        output.putExtra("repetition_complete", format);
		output.putExtra("repetition_first", format);
        return output.getStringExtra("repetition_first");
	}

	/**
	 * Looks for patterns and parse WEEKLY patterns like "Mondays Evenings...",
	 * "Every x. weeks....","On weekdays on x o' clock"
	 */
	private String parseWeeklyRepetition(Matcher repetition, Intent output) {
		String group0 = repetition.group(0);
		// Very short matches are rejected so that the daily and yearly patterns get a chance on
		// the same text.
		if (group0 != null && ((group0.length() == 1) || (group0.length() == 2 && group0.endsWith("に")))) {
			return null;
		}

		int interval = -1;
		String number = null;

		String every = repetition.group(2);
		if (repetition.group(3) != null) {
			number = repetition.group(3);
		} else if (repetition.group(4) != null) {
			number = repetition.group(4);
		} else if (repetition.group(5) != null) {
			number = repetition.group(5);
		}
		if (number != null) {
			interval = JapaneseConstants.valueForNumber(number) != -1 ? JapaneseConstants
					.valueForNumber(number) : Integer.parseInt(number);
			// Only the 置き/おき form skips weeks, so 1週間おき becomes interval 2, while 2週間ごと and 毎2週間
			// stay at 2.
			if (repetition.group(5) != null) {
				interval++;
			}
		} else {
			interval = "隔".equals(every) ? 2 : 1;
		}

		int day = -1;

		// The weekday comes from group 6 in the 毎週火曜 style, otherwise from group 8 in the 毎火曜
		// style.
		String dayGroup = repetition.group(repetition.group(6) == null ? 8 : 6);
		if (dayGroup == null) {
			// Without a weekday, the repetition falls on the weekday of the previously parsed
			// date, mWeekDayBefore, converted the same way as a parsed weekday.
			day = EventRecurrence.calendarDay2Day(mWeekDayBefore);
		} else {
			day = JapaneseConstants.valueForDayOfWeek(dayGroup.substring(0,1));
			day = EventRecurrence.calendarDay2Day(day);
		}

		final EventRecurrence eventRecurrence = new EventRecurrence();
		eventRecurrence.freq = EventRecurrence.WEEKLY;
		eventRecurrence.interval = interval;
		eventRecurrence.bydayCount = 1;
		eventRecurrence.byday = new int[1];
		eventRecurrence.bydayNum = new int[1];
		eventRecurrence.byday[0] = day;

        String format = repetition.group(1);

        output.putExtra("rrule", eventRecurrence.toString());
		output.putExtra("repetition_complete", format);
        // For 毎週火曜日に the weekday starts at index 2, so repetition_first is 毎週; skipping the
        // 3-character weekday and the particle from group 7 or 9 leaves an empty
        // repetition_second.
        if (dayGroup != null && format != null) {
            int beginIndex = format.indexOf(dayGroup) + dayGroup.length();
            int oOCIndex = repetition.group(7) == null ? 9 : 7;
            String oOCickString = repetition.group(oOCIndex);
            if (oOCickString != null) {
                beginIndex += oOCickString.length();
            }
            output.putExtra("repetition_first", format.substring(0, format.indexOf(dayGroup)));
            output.putExtra("repetition_second", format.substring(beginIndex).trim());
        } else {
            output.putExtra("repetition_first", format);
        }
        return output.getStringExtra("repetition_first");
    }

    /** Looks for patterns and parse MONTHLY_BY_DAY patterns like "On day 22 of each month" */
	@Override
	protected String parseMonthlyByDayRepetition(Intent output, int dayOfMonth) {
		// Runs the monthly-by-day pattern on its own against mInput, for callers that do not go
		// through parseRepetitionTerm.
		Matcher repetition = JA_RECURRENCE_MONTHLY_BY_DAY_PATTERN.matcher(mInput);
		if(repetition.find()) {
			return parseMonthlyByDayRepetition(repetition, output, dayOfMonth);
		}
		return null;
	}

	/**
	 * Looks for patterns and parse MONTHLY_BY_DAY patterns like "On day 22 of
	 * each month"; different format
	 */
	private String parseMonthlyByDayRepetition(Matcher repetition, Intent output, int dayOfMonth) {
		int day = -1;
		// Group 3 is the explicit day, e.g. 15 in 毎月15日に.
		if (repetition.group(3) != null) {
			if (JapaneseConstants.valueForNumber(repetition.group(3)) != -1) {
				day = JapaneseConstants.valueForNumber(repetition.group(3));
            } else {
                day = Integer.parseInt(repetition.group(3));
            }
        }

		int interval = 1;

		// Either 隔 group means every other month.
		if (repetition.group(2) != null || repetition.group(4) != null) {
			interval = 2;
		}

		// An absent or out-of-range day falls back to the day of month of beginTime if one was
		// parsed, otherwise to the dayOfMonth argument.
		if (day < 1 || day > 31) {
			long timeInMillis = output.getLongExtra("beginTime", -1L);
			if (timeInMillis != -1L) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(timeInMillis);
				day = calendar.get(Calendar.DAY_OF_MONTH);
			} else {
				day = dayOfMonth;
			}
		}
		final EventRecurrence eventRecurrence = new EventRecurrence();
		eventRecurrence.freq = EventRecurrence.MONTHLY;
		eventRecurrence.interval = interval;
		eventRecurrence.bymonthdayCount = 1;
		eventRecurrence.bymonthday = new int[1];
		eventRecurrence.bymonthday[0] = day;

        String format = repetition.group(1);

        output.putExtra("rrule", eventRecurrence.toString());
        output.putExtra("monthly_by_day", true);
        if (format != null) {
            output.putExtra("repetition_complete", format);
			output.putExtra("repetition_first", format.replaceFirst("", "").trim());
			String dayGroup = repetition.group(3);
			if (dayGroup != null) {
				// For 毎月15日に, repetition_first becomes 毎月 and repetition_second becomes 日に, the
				// text after the number.
				int beginIndex = format.indexOf(dayGroup) + dayGroup.length();
				output.putExtra("repetition_first", format.substring(0, format.indexOf(dayGroup)));
				output.putExtra("repetition_second", format.substring(beginIndex).trim());
			}
        }
        return output.getStringExtra("repetition_first");
    }

	@Override
	protected int parseReminderExpression(String reminderExpression, String matchSubstring) {
		// An empty or blank expression returns -1, unlike the 0 returned when nothing recognisable
		// is found.
		if (reminderExpression.trim().length() == 0) {
            return -1;
        }

		Matcher reminderTimePattern = JA_REMINDER_ON_TIME_PATTERN.matcher(reminderExpression);
		//AT JUST ON TIME
        if (reminderTimePattern.find()) {
        	String group1 = reminderTimePattern.group(1);
        	if (group1 != null) {
        		// The marker search starts just after matchSubstring in the lowercased input, so
        		// the phrase found is the one following the reminder keyword rather than an
        		// earlier copy.
        		int index = mInput.toLowerCase().indexOf(matchSubstring) + matchSubstring.length();
        		index = mInput.indexOf(group1, index);
        		mMarkerList.add(new Point(index, index + group1.length()));
        	}
        	return 0;
        }

		Matcher reminderMatcher = JA_REMINDER_PATTERN.matcher(reminderExpression);
		if (reminderMatcher.find()) {
			String group1 = reminderMatcher.group(1);
			if (group1 != null) {
				group1 = group1.toLowerCase();
				double amount = 0;
				if (JapaneseConstants.valueForNumber(group1) != -1) {
					amount = JapaneseConstants.valueForNumber(group1);
				} else {
					try {
						amount = Integer.parseInt(group1);
					} catch (NumberFormatException e) {
						return 0;
					}
				}
				String group2 = reminderMatcher.group(2);
				if (group2 != null) {
					group2 = group2.toLowerCase();
					// All units become minutes: 3日前 gives 3 × 24 × 60 = 4320, 1週間 gives 10080, 2時間
					// gives 120, 15分 gives 15.
					if (group2.startsWith("日")) {
						amount = Math.round(amount) * 24 * 60;
					} else if (group2.startsWith("週間")) {
						amount = Math.round(amount) * 24 * 60 * 7;
					} else if (group2.startsWith("時間")) {
						amount = amount * 60;
					} else if ("分".equals(group2)) {
						amount = Math.round(amount);
					}

				// The marker spans the number plus its unit text, e.g. the four characters of 30分前
				// inside the input.
				int index = mInput.toLowerCase().indexOf(matchSubstring) + matchSubstring.length();
        		index = mInput.indexOf(group1, index);
        		mMarkerList.add(new Point(index, index + group1.length() + group2.length()));

				return (int) Math.round(amount);
				}
			}
		}
		return 0;
	}

	@Override
	public String getComponentsExpression() {
		// Subtask keywords join the alternation only when subtasks are allowed, so otherwise they
		// are not treated as section starts.
		if (mSubtasksAllowed) {
			return "(?i)(" + "場所" + "|" + "所" + "|" + "アドレス" + "|" + "リマインダー" + "|" + "通知" + "|" + "リマインダー設定"
					+ "|" + "通知作成" + "|" + "内容" + "|" + "メモ" + "|" + "タイトル" + "|" + "サブタスク" + "|"
					+ "タスク" + ")";
		} else {
			return "(?i)(" + "場所" + "|" + "所" + "|" + "アドレス" + "|" + "リマインダー" + "|" + "通知" + "|" + "リマインダー設定"
					+ "|" + "通知作成" + "|" + "内容" + "|" + "メモ" + "|" + "タイトル" + ")";
		}
	}
	
	@Override
	public String getLocationExpression() {
		return "\\b(" + "at" + ")\\b";
	}
	
	/**
	 * contains: location
	 * */
	@Override
	protected String[] getLocationIdentifier() {
		return JA_LOCATION_IDENTIFIER;	
	}

	/**
	 * contains: reminder, notification, notifications, reminders
	 * */
	@Override
	public String[] getReminderIdentifier() {
		return JA_REMINDER_IDENTIFIER;
	}

	/**
	 * contains: notes, description
	 * */
	@Override
	public String[] getDescriptionIdentifier() {
		return JA_DESCRIPTION_IDENTIFIER;
	}
			
	/**
	 * contains: title
	 * */
	@Override
	protected String[] getTitleIdentifier() {
		return JA_TITLE_IDENTIFIER;
	}

	
	/**
	 * contains: subtasks, subtask
	 * */
	@Override
	protected String[] getSubtasksIdentifier() {
		return JA_SUBTASKS_IDENTIFIER;
	}

	@Override
	protected String getSubtasksSplitExpression() {
		// Subtask lists are split wherever the particle と appears.
		return "(?i)"
				+ "("
				+ "と"
				+ ")";
	}

	@Override
	protected String[] getNumbersAsText() {
		return JA_NUMBERS_AS_TEXT;
	}

	@Override
	protected String[] getKeywords() {
		return JA_KEYWORDS;
	}

	@Override
	protected Pattern getFilterOutSingleWordsPattern() {
		return JA_FILTER_OUT_SINGLE_WORDS_PATTERN;
	}

	@Override
	protected Pattern getAllDayPattern() {
		return JA_ALL_DAY_PATTERN;
	}

	@Override
	protected String tryToOptimizeMatch(String match) {
		// Rewrites the kana spelling さ来 (also with a space) to the kanji 再来 before the match is
		// used.
		String result = match.replaceAll("さ来", "再来");
		result = result.replaceAll("さ 来", "再来");
		return result;
	}

	@Override
	protected String removeIntroductoryExpression(String titleWithoutSubtasks) {
		Matcher matcher = JA_INTRODUCTORY_EXPRESSION.matcher(titleWithoutSubtasks);
		// This only applies when the title ends with は. Only that trailing は is removed.
		if (matcher.find()) {
			// Drops just the trailing は and keeps everything before it.
			return titleWithoutSubtasks.substring(0, matcher.start(1));
		}
		return titleWithoutSubtasks;
	}

	@Override
	protected int countUnlikelyExpressions(String titleWithoutSubtasks) {
		// No Japanese wording is scored as unlikely, so the count is always 0.
		return 0;
	}

	@Override
	protected String cutLeadingCommand(String titleWithoutSubtasks) {
		// Japanese titles are returned unchanged; no leading command is cut.
		return titleWithoutSubtasks;
	}

}
