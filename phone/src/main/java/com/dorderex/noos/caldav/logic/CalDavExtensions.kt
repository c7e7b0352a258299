/*
 * Top-level wrappers that give each CalDAV helper a second call form, so callers such as
 * EventDownloader can write token.isStateDbTokenACTag() or cTagResponse.getCalendarCTag(). The
 * receiver-form wrappers pass the receiver on as the argument, while the last three go the other
 * way.
 */
package com.dorderex.noos.caldav.logic

import com.dorderex.noos.caldav.model.ListCalendarResponse
import com.dorderex.noos.caldav.model.ListTaskListResponse
import net.fortuna.ical4j.model.component.VAlarm
import okhttp3.Headers

// The CalDAV helpers of CalDavHelpers.kt in the other call form (receiver vs. argument) that parts
// of the sync use; each delegates to its counterpart.

internal fun String.extractIDFromHref(): String? = extractIDFromHref(this)

/**
 * The receiver is nullable, so a missing multistatus entry can be passed on unchanged.
 */
internal fun ListCalendarResponse?.getCalendarCTag(): String? = getCalendarCTag(this)

internal fun ListTaskListResponse?.getTasklistCTag(): String? = getTasklistCTag(this)

/**
 * EventDownloader marks a server cTag with this before it is saved, and strips the mark with the
 * function below before comparing it with a fresh cTag.
 */
internal fun String.addStateDbIdentifierToCTag(): String = addStateDbIdentifierToCTag(this)

internal fun String.removeStateDbIdentifierFromCTag(): String = removeStateDbIdentifierFromCTag(this)

internal fun String.isStateDbTokenACTag(): Boolean = isStateDbTokenACTag(this)

internal fun String.decodeHtmlEntities(): String = decodeHtmlEntities(this)

internal fun String.cleanTimeZoneId(): String = cleanTimeZoneId(this)

internal fun Headers.extractEtagFromHeaders(): String? = extractEtagFromHeaders(this)

internal fun VAlarm.parseReminderMinutes(due: String?, timeZone: String?): Int = parseReminderMinutes(this, due, timeZone)

internal fun toEtag(value: String?): String? = value.toEtag()

/**
 * A null recurrence id yields null here without reaching the receiver-form helper.
 */
internal fun toOriginalInstanceTime(recurrenceId: String?): Long? = recurrenceId?.toOriginalInstanceTime()

internal fun isAllDay(value: String): Boolean = value.isAllDay()
