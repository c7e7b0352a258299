package com.dorderex.noos.microsoft.model

/** Graph dateTimeTimeZone: a local date-time ("2024-01-31T09:30:00.0000000") and its zone. */
data class DateTimeTimeZone(
  val dateTime: String?,
  val timeZone: String?
)
