package com.dorderex.noos.auth

/**
 * A service of a user's account that the app can be granted access to: calendar and task sync,
 * cloud storage for attachments and the Microsoft extras (shared calendars and lists, mailbox
 * settings).
 */
enum class UserService {
  GOOGLE_CALENDAR,
  GOOGLE_TASKS,
  GOOGLE_DRIVE,
  MICROSOFT_CALENDAR,
  MICROSOFT_CALENDAR_SHARED,
  MICROSOFT_TASKS,
  MICROSOFT_TASKS_SHARED,
  MICROSOFT_ONE_DRIVE,
  MICROSOFT_MAILBOX_SETTINGS,
  DROPBOX_FULL,
  CALDAV_CALENDAR,
  CALDAV_TASKS,
}
