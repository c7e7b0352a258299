/*
 * Finds zone offset transitions with java.time zone rules, one calendar year at a time, and wraps
 * them as DaylightSavingTimeChange values that callers list over a range or look up by Julian day.
 * Day lookups go through one cached DayIndex spanning eleven years, which getChangeForJulianDay
 * rebuilds whenever the requested day or zone falls outside it. A second cache records whether the
 * default zone's region is in a fixed country set, and isEnabled combines that with a user
 * setting. The remaining helpers format offset sizes, signs, directions and wall-time ranges, and
 * produce a tinted clock icon as a drawable or bitmap.
 */
package com.welmerel.bizcal.util.specialcalendars

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.icu.text.MeasureFormat
import android.icu.util.Measure
import android.icu.util.MeasureUnit
import android.icu.util.ULocale
import android.text.format.DateFormat
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import com.welmerel.bizcal.R
import com.welmerel.bizcal.data.settings.Settings
import com.welmerel.bizcal.util.ThemeUtil
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

object DaylightSavingTimeChangeUtil {
    // Julian day number of 1970-01-01
    private const val UNIX_EPOCH_DAY = 2440588
    /**
     * Region codes as returned by the ICU time zone region lookup in isSupported; zones in any
     * other region report unsupported.
     */
    private val SUPPORTED_COUNTRIES = setOf(
        "AL", "AT", "AU", "BA", "BE", "BG", "BS", "CA", "CH", "CL", "CY", "CZ", "DE", "DK", "EE",
        "EG", "ES", "FI", "FR", "GB", "GR", "HR", "HT", "HU", "IE", "IL", "IT", "LI", "LT", "LU",
        "LV", "MD", "ME", "MK", "MT", "MX", "NL", "NO", "NZ", "PL", "PT", "RO", "RS", "SE", "SI",
        "SK", "UA", "US",
    )

    /**
     * Single shared index; readers copy it into a local before checking coverage, so a concurrent
     * replacement can't swap objects between the check and the lookup.
     */
    @Volatile
    private var dayIndex: DayIndex? = null

    /**
     * Pairs a time zone ID with its cached result, so the region lookup reruns only when the
     * default zone ID differs.
     */
    @Volatile
    private var supportedZone: Pair<String, Boolean>? = null

    // Index covers five years before and after the requested day's year, one change per day
    private fun createDayIndex(julianDay: Int, id: ZoneId): DayIndex {
        // Converts back to a calendar date only to read the year; the bounds are whole years, so
        // any day of that year yields the same index.
        val year = LocalDate.ofEpochDay(julianDay - UNIX_EPOCH_DAY.toLong()).year
        val minJulianDay = LocalDate.of(year - 5, 1, 1).toEpochDay().toInt() + UNIX_EPOCH_DAY
        val maxJulianDay = LocalDate.of(year + 5, 12, 31).toEpochDay().toInt() + UNIX_EPOCH_DAY
        val changes = getDaylightSavingTimeChangesForJulianDays(minJulianDay, maxJulianDay, id)
        val days = hashSetOf<Int>()
        val uniqueChanges = arrayListOf<DaylightSavingTimeChange>()

        // Keeps only the first change on each local date, so the day array has no duplicates and
        // keeps the ascending order of the input, which the binary search in DayIndex.get needs.
        for (change in changes) {
            if (days.add(change.julianDay)) {
                uniqueChanges.add(change)
            }
        }

        val julianDays = IntArray(uniqueChanges.size)
        for (i in julianDays.indices) {
            julianDays[i] = uniqueChanges[i].julianDay
        }
        return DayIndex(id, minJulianDay, maxJulianDay, julianDays, uniqueChanges.toTypedArray())
    }

    @JvmStatic
    fun getShortOffsetChangeText(context: Context, change: DaylightSavingTimeChange): String {
        // Splits the absolute size into whole hours and leftover minutes; for example -5400 gives
        // 1 hour and 30 minutes with a minus sign, while 1800 gives 0 hours and so only 30
        // minutes.
        val offsetChangeSeconds = change.offsetChangeSeconds
        val hours = abs(offsetChangeSeconds) / 3600
        val minutes = abs(offsetChangeSeconds) % 3600 / 60
        val measures = ArrayList<Measure>(2)
        if (hours > 0) {
            measures.add(Measure(hours, MeasureUnit.HOUR))
        }
        // Minutes are also added when there are no hours, so a zero change still yields one
        // measure instead of an empty list.
        if (minutes > 0 || hours == 0) {
            measures.add(Measure(minutes, MeasureUnit.MINUTE))
        }
        val locale = ULocale.forLocale(context.resources.configuration.locales.get(0))
        val sign = getSign(offsetChangeSeconds)
        val format = MeasureFormat.getInstance(locale, MeasureFormat.FormatWidth.NARROW)
        return sign + format.formatMeasures(*measures.toTypedArray())
    }

    @JvmStatic
    fun getSignedOffsetChangeText(context: Context, change: DaylightSavingTimeChange): String {
        return getSign(change.offsetChangeSeconds) +
            getOffsetChangeText(context, abs(change.offsetChangeSeconds))
    }

    /**
     * Zero counts as positive; the negative case uses the Unicode minus sign rather than a hyphen.
     */
    internal fun getSign(offsetSeconds: Int): String {
        return if (offsetSeconds < 0) "\u2212" else "+"
    }

    @JvmStatic
    fun getDirectionText(context: Context, change: DaylightSavingTimeChange): String {
        return context.getString(
            if (change.isForward) {
                R.string.daylight_saving_time_change_forward
            } else {
                R.string.daylight_saving_time_change_backward
            },
            getOffsetChangeText(context, abs(change.offsetChangeSeconds)),
        )
    }

    @JvmStatic
    fun getOffsetChangeText(context: Context, seconds: Int): String {
        // Expects a non-negative count, and callers in this object pass an absolute value.
        // Leftover seconds are dropped, so 3660 gives 1 hour and 1 minute, and 59 gives 0 minutes.
        val hours = seconds / 3600
        val minutes = seconds % 3600 / 60
        val parts = ArrayList<String>(2)
        if (hours > 0) {
            parts.add(
                context.resources.getQuantityString(
                    R.plurals.hour_number,
                    hours,
                    hours,
                ),
            )
        }
        if (minutes > 0 || hours == 0) {
            parts.add(
                context.resources.getQuantityString(
                    R.plurals.minute_number,
                    minutes,
                    minutes,
                ),
            )
        }
        return parts.joinToString(" ")
    }

    @JvmStatic
    fun getDaylightSavingTimeChanges(year: Int, id: ZoneId?): List<DaylightSavingTimeChange> {
        return if (id == null) {
            emptyList()
        } else {
            calculateTimeChanges(year, id)
        }
    }

    @JvmStatic
    fun getDaylightSavingTimeChangesForJulianDays(
        startJulianDay: Int,
        endJulianDay: Int,
        id: ZoneId?,
    ): List<DaylightSavingTimeChange> {
        if (id == null || endJulianDay < startJulianDay) {
            return emptyList()
        }

        val firstDate = LocalDate.ofEpochDay(startJulianDay - UNIX_EPOCH_DAY.toLong())
        val lastDate = LocalDate.ofEpochDay(endJulianDay - UNIX_EPOCH_DAY.toLong())

        // Queries from the year before the first date through the last date's year, then keeps
        // only changes whose local date lies in the inclusive range; years are visited in
        // ascending order, so results stay chronological.
        return (firstDate.year - 1..lastDate.year).mapNotNull {
            getDaylightSavingTimeChanges(it, id)
        }.flatten()
            .filterNot { it.date.isBefore(firstDate) || it.date.isAfter(lastDate) }
            .toList()
    }

    @JvmStatic
    fun getChangeForJulianDay(julianDay: Int): DaylightSavingTimeChange? {
        return getChangeForJulianDay(julianDay, ZoneId.systemDefault())
    }

    @JvmStatic
    fun getChangeForJulianDay(julianDay: Int, zoneId: ZoneId): DaylightSavingTimeChange? {
        var index = dayIndex
        // Rebuilds when there is no index, the day lies outside its span, or the zone differs; the
        // new index replaces the old, so alternating between two zones rebuilds every time.
        if (index == null || !index.covers(julianDay, zoneId)) {
            index = createDayIndex(julianDay, zoneId)
            dayIndex = index
        }
        return index.get(julianDay)
    }

    @JvmStatic
    fun isSupported(): Boolean {
        // Compares the default zone's ID with the cached one, so a different default zone
        // recomputes the result.
        val id = TimeZone.getDefault().id
        val supportedZone = supportedZone
        if (supportedZone != null && supportedZone.first == id) {
            return supportedZone.second
        }

        val isSupported = try {
            // An ID the ICU lookup rejects is treated as unsupported and cached like any other
            // result.
            SUPPORTED_COUNTRIES.contains(android.icu.util.TimeZone.getRegion(id))
        } catch (e: IllegalArgumentException) {
            false
        }
        this.supportedZone = id to isSupported

        return isSupported
    }

    @JvmStatic
    fun isEnabled(context: Context): Boolean {
        return isSupported() && Settings.SpecialCalendars.getDaylightSavingTimeChanges(context)
    }

    @JvmStatic
    fun getTintColor(context: Context): Int {
        return getTintColor(context, ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(context)))
    }

    @JvmStatic
    fun getTintColor(context: Context, isDark: Boolean): Int {
        return ContextCompat.getColor(
            context,
            if (isDark) {
                R.color.daylight_saving_time_change_dark_tint
            } else {
                R.color.daylight_saving_time_change_light_tint
            },
        )
    }

    @JvmStatic
    fun getDrawableRes(@Suppress("UNUSED_PARAMETER") change: DaylightSavingTimeChange): Int {
        return R.drawable.ic_clock_24dp
    }

    @JvmStatic
    fun getTintedDrawable(context: Context, change: DaylightSavingTimeChange, tintColor: Int): Drawable? {
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource; a missing resource yields null.
        return AppCompatResources.getDrawable(context, getDrawableRes(change))?.mutate()?.apply { setTint(tintColor) }
    }

    @JvmStatic
    fun getTintedBitmap(context: Context, change: DaylightSavingTimeChange, tintColor: Int, size: Int): Bitmap? {
        // Bitmap.createBitmap rejects non-positive sizes, so those return null first.
        if (size <= 0) return null

        val drawable = getTintedDrawable(context, change, tintColor) ?: return null
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, size, size)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }

    @JvmStatic
    fun getTimeFormatter(context: Context): DateTimeFormatter {
        val locale = Locale.getDefault()
        val is24HourFormat = DateFormat.is24HourFormat(context)
        return try {
            // Asks the platform for the locale's best hour-and-minute pattern, in 24-hour form or
            // 12-hour form with an AM/PM marker per the user's setting; if java.time rejects that
            // pattern, the fixed patterns below are used.
            DateTimeFormatter.ofPattern(
                DateFormat.getBestDateTimePattern(
                    locale,
                    if (is24HourFormat) "Hm" else "hma",
                ),
                locale,
            )
        } catch (e: IllegalArgumentException) {
            DateTimeFormatter.ofPattern(
                if (is24HourFormat) "HH:mm" else "h:mm a",
                locale,
            )
        }
    }

    @JvmStatic
    fun getTimesText(context: Context, change: DaylightSavingTimeChange): String {
        val formatter = getTimeFormatter(context)
        val before = change.dateTimeBefore.toLocalTime().format(formatter)
        val after = change.dateTimeAfter.toLocalTime().format(formatter)
        return getTimeRangeText(before, after)
    }

    // Wrapped in left-to-right isolate marks so the arrow keeps its direction in RTL layouts
    @JvmStatic
    fun getTimeRangeText(timeBefore: String, timeAfter: String): String {
        return "\u2066" + timeBefore + " \u2192 " + timeAfter + "\u2069"
    }

    private fun calculateTimeChanges(year: Int, id: ZoneId): List<DaylightSavingTimeChange> {
        val rules = id.rules
        val start = LocalDate.of(year, 1, 1).atStartOfDay(id).toInstant()
        val end = LocalDate.of(year + 1, 1, 1).atStartOfDay(id).toInstant()
        val changes = ArrayList<DaylightSavingTimeChange>()
        // nextTransition returns only transitions strictly after its argument, so searching from
        // one second before the year's start lets a transition exactly at that start be found.
        var transition = rules.nextTransition(start.minusSeconds(1))
        // Every offset transition in the zone rules is collected, not only seasonal ones; the loop
        // stops at the start of the next year or when the rules have no further transitions.
        while (transition != null && transition.instant.isBefore(end)) {
            val instant = transition.instant
            // Skips anything earlier than the start, keeping results inside the half-open year
            // from start to end.
            if (!instant.isBefore(start)) {
                changes.add(
                    DaylightSavingTimeChange(
                        zoneId = id,
                        instant = instant,
                        dateTimeBefore = transition.dateTimeBefore,
                        dateTimeAfter = transition.dateTimeAfter,
                        offsetBefore = transition.offsetBefore,
                        offsetAfter = transition.offsetAfter,
                    ),
                )
            }
            transition = rules.nextTransition(instant)
        }
        return changes
    }

    private class DayIndex(
        private val zoneId: ZoneId,
        private val minJulianDay: Int,
        private val maxJulianDay: Int,
        private val julianDays: IntArray,
        private val changes: Array<DaylightSavingTimeChange>,
    ) {
        /**
         * Bounds are inclusive, and an index built for another zone never covers a day.
         */
        fun covers(julianDay: Int, zoneId: ZoneId): Boolean {
            return julianDay <= maxJulianDay &&
                minJulianDay <= julianDay &&
                this.zoneId == zoneId
        }

        operator fun get(julianDay: Int): DaylightSavingTimeChange? {
            // Relies on julianDays being sorted and unique, which createDayIndex ensures.
            val index = julianDays.binarySearch(julianDay)
            return if (index >= 0) changes[index] else null
        }
    }
}
