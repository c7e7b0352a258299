package com.dorderex.noos.caldav.model

/** The attendees of an event as they go to the server. */
typealias CaldavResponseAttendee = EventAttendee
