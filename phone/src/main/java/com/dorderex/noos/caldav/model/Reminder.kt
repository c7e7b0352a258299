/*
 * Pairs an alarm action name with its lead time in minutes.
 */
package com.dorderex.noos.caldav.model

data class Reminder(val action: String, val minutesBeforeStart: Int)
