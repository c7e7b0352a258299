package com.dorderex.noos.microsoft.model

/** Graph patternedRecurrence: how an event or a to-do repeats. */
data class PatternedRecurrence(
  val pattern: RecurrencePattern,
  val range: RecurrenceRange
)

/** The recurrence of a to-do (same shape as an event's). */
typealias PatternedRecurrenceTasks = PatternedRecurrence

/** Graph recurrencePattern. */
data class RecurrencePattern(
  val type: RecurrencePatternType,
  val interval: Int = 1,
  val month: Int? = null,
  val dayOfMonth: Int? = null,
  val daysOfWeek: List<RecurrenceDayOfWeek>? = null,
  val firstDayOfWeek: RecurrenceDayOfWeek? = null,
  val index: RecurrenceIndex? = null
)

/** Graph recurrenceRange; dates are "yyyy-MM-dd". */
data class RecurrenceRange(
  val type: RecurrenceRangeType,
  val startDate: String? = null,
  val endDate: String? = null,
  val recurrenceTimeZone: String? = null,
  val numberOfOccurrences: Int? = null
)

enum class RecurrencePatternType {
  daily, weekly, absoluteMonthly, relativeMonthly, absoluteYearly, relativeYearly
}

enum class RecurrenceRangeType {
  endDate, noEnd, numbered
}

enum class RecurrenceDayOfWeek {
  sunday, monday, tuesday, wednesday, thursday, friday, saturday
}

enum class RecurrenceIndex {
  first, second, third, fourth, last
}
