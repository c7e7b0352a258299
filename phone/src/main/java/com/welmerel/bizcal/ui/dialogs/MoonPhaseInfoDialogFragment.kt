/*
 * Builds and shows the moon info card for one day as a Compose dialog. showDialog packs the Julian
 * day and the day's local midnight into the arguments, and onCreate reads them back. onCreateView
 * runs buildState once and hands the result to MoonPhaseCard through a Compose state, so assigning
 * a new state (as dismissLocationPrompt does) recomposes the card without rebuilding it.
 * buildState samples the lunation at local noon and prefers the day's principal phase when
 * MoonPhaseUtil reports one. It fills moonrise and moonset only for pro users with a stored
 * weather location.
 */
package com.welmerel.bizcal.ui.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.welmerel.bizcal.R
import com.welmerel.bizcal.data.settings.SettingsHelper
import com.welmerel.bizcal.ui.BaseActivity
import com.welmerel.bizcal.ui.MainActivity
import com.welmerel.bizcal.ui.moon.MoonDialogTheme
import com.welmerel.bizcal.ui.moon.MoonInfoUiState
import com.welmerel.bizcal.ui.moon.MoonPhaseCard
import com.welmerel.bizcal.ui.settings.SettingsActivity
import com.welmerel.bizcal.ui.settings.SpecialCalendarsPreferences
import com.welmerel.bizcal.util.LocationUtil
import com.welmerel.bizcal.util.ProUtil
import com.welmerel.bizcal.util.SharedDateTimeUtil
import com.welmerel.bizcal.util.specialcalendars.MoonPhase
import com.welmerel.bizcal.util.specialcalendars.MoonPhaseUtil
import com.welmerel.bizcal.util.specialcalendars.MoonRiseSetUtil
import java.text.DateFormat
import java.util.Date
import java.util.TimeZone
import kotlin.math.cos

/**
 * The moon info card of a day (week view sidebar, day popup): the moon's phase and how much of it
 * is lit, the exact time of a principal phase on that day, moonrise and moonset at the weather
 * location (pro) and the next full or new moon.
 */
class MoonPhaseInfoDialogFragment : DialogFragment() {

    companion object {
        private const val KEY_JULIAN_DAY = "key.extra.julian.day"
        private const val KEY_DAY_START = "key.extra.day.start.millis"
        private const val DIALOG_TAG = "TAG:moon.phase.info.dialog.fragment"
        private const val PREF_LOCATION_PROMPT_DISMISSED = "moon_info_location_prompt_dismissed"
        /**
         * A Double, not a Long: the mean synodic month of 29.530588853 days in milliseconds, about
         * 2.551e9 ms, taken as the length of every lunation.
         */
        private const val SYNODIC_MONTH_MILLIS = 29.530588853 * 24 * 60 * 60 * 1000
        private const val DAY_MILLIS = 24L * 60 * 60 * 1000

        /**
         * @param fragment the view the card was opened from, or null
         * @param julianDay the day shown
         * @param dayStartMillis the day's local midnight
         */
        @JvmStatic
        fun showDialog(activity: BaseActivity, fragment: Fragment?, julianDay: Int, dayStartMillis: Long) {
            val dialog = MoonPhaseInfoDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_JULIAN_DAY, julianDay)
                    putLong(KEY_DAY_START, dayStartMillis)
                }
            }
            // A caller fragment that is no longer added falls back to the activity's fragment
            // manager.
            val manager = fragment?.takeIf { it.isAdded }?.childFragmentManager ?: activity.supportFragmentManager
            dialog.show(manager, DIALOG_TAG)
        }

        /** Part of the lunation (0 new moon, 0.5 full moon) at the instant. */
        @JvmStatic
        fun lunationFraction(atMillis: Long): Double {
            val nextNew = MoonPhaseUtil.nextNewMoonUtcMillis(atMillis)
            // Long.MIN_VALUE is the no-result marker; it reads as new moon (0.0).
            if (nextNew == Long.MIN_VALUE) return 0.0
            // The previous new moon is taken as one mean month before the next one. Example: 7.38
            // days before the next new moon, 22.15 of 29.53 days have passed, giving 0.75.
            val previousNew = nextNew - SYNODIC_MONTH_MILLIS
            // Clamped to 0..1 for when the elapsed time falls outside one mean month.
            return ((atMillis - previousNew) / SYNODIC_MONTH_MILLIS).coerceIn(0.0, 1.0)
        }

        /** The principal phase nearest to the lunation fraction. */
        @JvmStatic
        fun nearestPhase(fraction: Double): MoonPhase = when {
            // Each phase covers ±0.125 around 0, 0.25, 0.5 and 0.75, and new moon wraps around the
            // end. For example, 0.9 gives NEW_MOON and 0.3 gives FIRST_QUARTER.
            fraction < 0.125 || fraction >= 0.875 -> MoonPhase.NEW_MOON
            fraction < 0.375 -> MoonPhase.FIRST_QUARTER
            fraction < 0.625 -> MoonPhase.FULL_MOON
            else -> MoonPhase.LAST_QUARTER
        }
    }

    private var julianDay = 0
    private var dayStartMillis = 0L
    /**
     * Compose state, so assigning it recomposes the card.
     */
    private val uiState = mutableStateOf(MoonInfoUiState.EMPTY)
    /**
     * Written by buildState; a plain field, not state, so it keeps the value read at composition.
     */
    private var northern = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        julianDay = requireArguments().getInt(KEY_JULIAN_DAY)
        dayStartMillis = requireArguments().getLong(KEY_DAY_START)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Must run before setContent, because the composition reads northern, which buildState
        // sets.
        uiState.value = buildState()
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MoonDialogTheme {
                    MoonPhaseCard(
                        state = uiState.value,
                        isNorthernHemisphere = northern,
                        onOpenSettings = { showSettings() },
                        onDismissLocationPrompt = { dismissLocationPrompt() },
                        onShowPro = { showPro() },
                        onDismiss = { dismiss() }
                    )
                }
            }
        }
    }

    private fun buildState(): MoonInfoUiState {
        val context = requireContext()
        val activity = activity
        val zone = TimeZone.getDefault()
        // Local midnight plus 12 hours: the phase and illumination describe the middle of the day.
        val noon = dayStartMillis + DAY_MILLIS / 2
        val fraction = lunationFraction(noon)
        val principal = MoonPhaseUtil.getPrincipalPhaseForJulianDay(julianDay)
        // The day's principal phase wins; otherwise the nearest one by fraction names the day.
        val phase = if (principal != MoonPhase.NONE) principal else nearestPhase(fraction)

        var exactDate = ""
        var exactTime = ""
        val instant = MoonPhaseUtil.getPrincipalPhaseInstantUtcMillis(julianDay)
        // The exact date and time appear only on a principal-phase day whose instant is known.
        if (principal != MoonPhase.NONE && instant != Long.MIN_VALUE) {
            exactDate = DateFormat.getDateInstance(DateFormat.FULL).apply { timeZone = zone }.format(Date(instant))
            exactTime = SharedDateTimeUtil.formatTime(context, instant, zone)
        }

        // A stored location string that cannot be parsed counts as no location.
        val latLng = try {
            LocationUtil.getLatLngDoubleFromLatLngString(SettingsHelper.Weather.getLastLocationLatLong(context))
        } catch (e: RuntimeException) {
            null
        }
        // Without a location the card assumes the northern hemisphere; a negative latitude means
        // southern.
        northern = latLng == null || latLng[0] >= 0
        val isPro = ProUtil.isFeatureEnabled(activity, context, ProUtil.PACKAGE_FULL)
        var rise = ""
        var set = ""
        if (isPro && latLng != null) {
            val times = MoonRiseSetUtil.getRiseSet(dayStartMillis, latLng[0], latLng[1])
            if (times != null) {
                // -1 in either slot means no rise or no set, and that line stays an empty string.
                if (times[0] != -1L) rise = SharedDateTimeUtil.formatTime(context, times[0], zone)
                if (times[1] != -1L) set = SharedDateTimeUtil.formatTime(context, times[1], zone)
            }
        }

        val fullNext = MoonPhaseUtil.nextLineShowsFullMoon(phase)
        // The search starts at the end of the shown day, so an event on that day is not reported
        // as the next one.
        val dayEnd = dayStartMillis + DAY_MILLIS
        val next = if (fullNext) MoonPhaseUtil.nextFullMoonUtcMillis(dayEnd) else MoonPhaseUtil.nextNewMoonUtcMillis(dayEnd)
        val nextValue = if (next == Long.MIN_VALUE) "" else
            DateFormat.getDateInstance(DateFormat.MEDIUM).apply { timeZone = zone }.format(Date(next)) +
                    " · " + SharedDateTimeUtil.formatTime(context, next, zone)

        // Illumination is (1 − cos 2πf)/2. At f = 0 it is 0, at 0.25 it is 0.5, and at 0.5 it is
        // 1. The moon counts as waxing while f < 0.5.
        return MoonInfoUiState(
            name = getString(MoonPhaseUtil.getPhaseNameRes(phase)),
            exactPhaseDate = exactDate,
            exactPhaseTime = exactTime,
            moonrise = rise,
            moonset = set,
            nextLabel = getString(if (fullNext) R.string.moon_info_next_full_moon else R.string.moon_info_next_new_moon),
            nextValue = nextValue,
            location = SettingsHelper.Weather.getLastLocationName(context) ?: "",
            illumination = ((1 - cos(2 * Math.PI * fraction)) / 2).toFloat(),
            waxing = fraction < 0.5,
            hasLocation = latLng != null,
            isPro = isPro,
            locationPromptDismissed = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_LOCATION_PROMPT_DISMISSED, false)
        )
    }

    private fun dismissLocationPrompt() {
        // The dismissal is stored in the default preferences, so buildState reads it on later
        // openings.
        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
            .putBoolean(PREF_LOCATION_PROMPT_DISMISSED, true).apply()
        // A copy with the flag set recomposes the card at once.
        uiState.value = uiState.value.copy(locationPromptDismissed = true)
    }

    private fun showPro() {
        val activity = activity ?: return
        // Closes the card first. The pro screen is launched only from MainActivity; from any other
        // activity the card just closes.
        dismiss()
        if (activity is MainActivity) {
            activity.startGoProActivity()
        }
    }

    private fun showSettings() {
        val activity = activity ?: return
        dismiss()
        // Opens the settings at the special calendars preferences, titled with their preference
        // heading.
        val intent = SettingsActivity.getIntent(
            activity,
            SpecialCalendarsPreferences::class.java.name,
            getString(R.string.pref_special_events_and_alternate_calendars)
        )
        // A BaseActivity launches through its own startSettingsActivity; any other activity uses a
        // plain startActivity.
        if (activity is BaseActivity) {
            activity.startSettingsActivity(intent)
        } else {
            activity.startActivity(intent)
        }
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart. The transparent background leaves the drawing to
        // the card, which gets full width, its own height and a 0.6 dim behind.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setDimAmount(0.6f)
        }
    }
}
