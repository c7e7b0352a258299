/*
 * Shows a dialog describing one daylight saving time change in the system default zone, identified
 * by a Julian day and the change's instant in epoch seconds. The companion's showDialog packs both
 * values into the fragment arguments, and onCreate reads them back. onCreateView then looks up the
 * matching change, builds a UI state from it and hands that state to a Compose card. If no change
 * on that day matches the instant, the dialog dismisses itself. The card's settings action closes
 * the dialog and opens the special calendars preferences screen.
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
import com.welmerel.bizcal.R
import com.welmerel.bizcal.ui.BaseActivity
import com.welmerel.bizcal.ui.MainActivity
import com.welmerel.bizcal.ui.daylightsaving.DaylightSavingTimeChangeCard
import com.welmerel.bizcal.ui.daylightsaving.DaylightSavingTimeChangeUiState
import com.welmerel.bizcal.ui.daylightsaving.DaylightSavingTimeDialogTheme
import com.welmerel.bizcal.ui.settings.SettingsActivity
import com.welmerel.bizcal.ui.settings.SpecialCalendarsPreferences
import com.welmerel.bizcal.util.specialcalendars.DaylightSavingTimeChange
import com.welmerel.bizcal.util.specialcalendars.DaylightSavingTimeChangeUtil
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.format.TextStyle
import java.util.Locale
import kotlin.math.abs

class DaylightSavingTimeChangeInfoDialogFragment : DialogFragment() {

    companion object {
        private const val KEY_EXTRA_JULIAN_DAY = "key.extra.julian.day"
        private const val KEY_EXTRA_INSTANT_EPOCH_SECONDS = "key.extra.instant.epoch.seconds"
        private const val DIALOG_TAG = "TAG:daylight.saving.time.change.info.dialog.fragment"

        @JvmStatic
        fun showDialog(activity: BaseActivity, change: DaylightSavingTimeChange) {
            showDialog(activity, change.julianDay, change.instant.epochSecond)
        }

        /**
         * The values travel in the arguments Bundle rather than in fields, so the framework
         * restores them when it recreates the fragment.
         */
        fun showDialog(activity: BaseActivity, julianDay: Int, instantEpochSeconds: Long) {
            val dialogFragment = DaylightSavingTimeChangeInfoDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_EXTRA_JULIAN_DAY, julianDay)
                    putLong(KEY_EXTRA_INSTANT_EPOCH_SECONDS, instantEpochSeconds)
                }
            }

            dialogFragment.show(activity.supportFragmentManager, DIALOG_TAG)
        }

        /**
         * For example, 2:30 gives 150.
         */
        private fun minutesOfDay(hour: Int, minute: Int): Int = hour * 60 + minute

        // "UTC+2" / "UTC−5" / "UTC+5:30" / "UTC", with a typographic minus sign.
        private fun formatOffset(offset: ZoneOffset): String {
            val totalMinutes = offset.totalSeconds / 60
            if (totalMinutes == 0) return "UTC"

            val sign = if (totalMinutes > 0) "+" else "−"
            val magnitude = abs(totalMinutes)
            val hours = magnitude / 60
            val minutes = magnitude % 60
            return if (minutes == 0) "UTC$sign$hours" else "UTC$sign$hours:${minutes.toString().padStart(2, '0')}"
        }
    }

    /**
     * These stay at their defaults until onCreate reads the arguments; onCreate runs before
     * onCreateView, so buildState sees the stored values.
     */
    private var julianDay = 0
    private var instantEpochSeconds = 0L

    /**
     * The state is held in Compose state so the card reads it. It stays EMPTY when buildState
     * finds no change.
     */
    private val uiState = mutableStateOf(DaylightSavingTimeChangeUiState.EMPTY)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        julianDay = requireArguments().getInt(KEY_EXTRA_JULIAN_DAY)
        instantEpochSeconds = requireArguments().getLong(KEY_EXTRA_INSTANT_EPOCH_SECONDS)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // With no matching change, the dialog is dismissed, but a view is still returned because
        // this method must not return null.
        buildState()?.let { uiState.value = it } ?: dismissAllowingStateLoss()

        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                DaylightSavingTimeDialogTheme {
                    DaylightSavingTimeChangeCard(
                        state = uiState.value,
                        onOpenSettings = { showSettings() },
                        onDismiss = { dismiss() }
                    )
                }
            }
        }
    }

    /**
     * The zone is read on every call, so the lookup follows whatever default zone is current. The
     * result is null when no change on julianDay has exactly the stored instant.
     */
    private fun buildState(): DaylightSavingTimeChangeUiState? {
        val context = requireContext()
        val zone = ZoneId.systemDefault()

        val change = DaylightSavingTimeChangeUtil
            .getDaylightSavingTimeChangesForJulianDays(julianDay, julianDay, zone)
            .firstOrNull { it.instant.epochSecond == instantEpochSeconds }
            ?: return null

        val locale = Locale.getDefault()
        val timeFormatter = DaylightSavingTimeChangeUtil.getTimeFormatter(context)
        val dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(locale)

        // This scans the 400 days after the change, which is more than a year, and keeps the
        // earliest change found. When none is found, nextChange ends up as an empty string.
        val nextChange = DaylightSavingTimeChangeUtil
            .getDaylightSavingTimeChangesForJulianDays(julianDay + 1, julianDay + 400, zone)
            .firstOrNull()

        return DaylightSavingTimeChangeUiState(
            title = getString(R.string.daylight_saving_time_change),
            date = change.date.format(dateFormatter),
            timeBefore = change.dateTimeBefore.toLocalTime().format(timeFormatter),
            timeAfter = change.dateTimeAfter.toLocalTime().format(timeFormatter),
            delta = DaylightSavingTimeChangeUtil.getSignedOffsetChangeText(context, change),
            description = DaylightSavingTimeChangeUtil.getDirectionText(context, change),
            forward = change.isForward,
            minutesOfDayBefore = minutesOfDay(change.dateTimeBefore.hour, change.dateTimeBefore.minute),
            minutesOfDayAfter = minutesOfDay(change.dateTimeAfter.hour, change.dateTimeAfter.minute),
            timeZoneName = zone.getDisplayName(TextStyle.FULL, locale),
            timeZoneOffsets = "${formatOffset(change.offsetBefore)} → ${formatOffset(change.offsetAfter)}",
            nextChange = nextChange?.let { formatNextChange(it, locale, timeFormatter) }.orEmpty()
        )
    }

    /**
     * Uses the medium date style, shorter than the full style in the headline, joined to the time
     * range text by a middle dot.
     */
    private fun formatNextChange(next: DaylightSavingTimeChange, locale: Locale, timeFormatter: DateTimeFormatter): String {
        val dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(locale)
        val date = next.date.format(dateFormatter)
        val timeBefore = next.dateTimeBefore.toLocalTime().format(timeFormatter)
        val timeAfter = next.dateTimeAfter.toLocalTime().format(timeFormatter)
        return "$date · ${DaylightSavingTimeChangeUtil.getTimeRangeText(timeBefore, timeAfter)}"
    }

    private fun showSettings() {
        // Returns early when the fragment is detached. The activity is captured before dismiss so
        // it can still launch the intent afterwards.
        val activity = activity ?: return
        dismiss()

        val intent = SettingsActivity.getIntent(
            activity,
            SpecialCalendarsPreferences::class.java.name,
            getString(R.string.pref_special_events_and_alternate_calendars)
        )
        // MainActivity starts settings through its own method; any other activity uses plain
        // startActivity.
        if (activity is MainActivity) {
            activity.startSettingsActivity(intent)
        } else {
            activity.startActivity(intent)
        }
    }

    override fun onStart() {
        super.onStart()
        // The window is styled here because the dialog's window exists by onStart. A transparent
        // background lets the Compose card draw its own shape, and the layout takes full width
        // with wrapped height under a 0.6 dim.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setDimAmount(0.6f)
        }
    }
}
