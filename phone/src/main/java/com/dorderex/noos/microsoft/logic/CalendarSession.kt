package com.dorderex.noos.microsoft.logic

import com.dorderex.noos.ops.SyncData

/**
 * State of one Microsoft calendar sync shared by its steps: whether everything went through and
 * which shared users' calendars were expected.
 */
class CalendarSession {
  @Volatile
  var incomplete: Boolean = false
    private set

  private val sharedUsers = mutableSetOf<String>()

  fun setIncomplete(incomplete: Boolean) {
    if (incomplete) this.incomplete = true
  }

  fun expectSharedUsers(principalNames: List<String>) {
    synchronized(sharedUsers) { sharedUsers.addAll(principalNames) }
  }

  fun expectedSharedUsers(): Set<String> = synchronized(sharedUsers) { sharedUsers.toSet() }

  companion object {
    const val EXTRA = "extras.microsoft.calendarSession"
  }
}

/** The session of the running calendar sync, if any. */
internal fun getCalendarSession(data: SyncData): CalendarSession? = data.extras[CalendarSession.EXTRA] as? CalendarSession

/** The mailbox a step works on: a shared user's principal name, or the account's own user. */
internal val SyncData.principal: String
  get() = extras["extras.microsoft.principalName"] as String? ?: userId
