package com.welmerel.bizcal.util.firebase

import android.content.Context
import android.util.Log
import androidx.preference.PreferenceManager
import com.welmerel.bizcal.data.settings.Settings
import com.welmerel.bizcal.util.firebase.analytics.ParameterKeys
import com.welmerel.bizcal.util.firebase.analytics.ParameterValues
import com.welmerel.bizcal.util.firebase.crashlytics.CrashlyticsErrorID
import com.welmerel.bizcal.util.firebase.remoteconfig.Constants

/**
 * The app's analytics, crash reporting and remote configuration, kept on the device: nothing is
 * sent anywhere.
 *
 * - Analytics events and non-fatal errors go to logcat, and only while the user's opt-in in the
 *   privacy settings (Settings.Privacy) is on.
 * - Configuration values come from the app's preferences under "remote_config_" + the key's
 *   string (so a local download can store them), else from the defaults below.
 */
class FirebaseUtil private constructor(private val context: Context) {

    companion object {
        private const val TAG_ANALYTICS = "BC2_Analytics"
        private const val TAG_CRASH = "BC2_Crash"
        private const val PREF_PREFIX = "remote_config_"

        private val DEFAULTS: Map<Constants, Boolean> = mapOf(
            Constants.ENABLE_NEW_GOPRO_ACTIVITY to true,
            Constants.ENABLE_GOPRO_TEST to false,
            Constants.SHOW_ADS to false,
            Constants.SKIP_ONBOARDING_PAGE to false,
            Constants.FILTER_OUT_GOOGLE_BIRTHDAYS_IN_PRIMARY_CALENDAR to true,
            Constants.EMOTICONS_ENABLED_PER_DEFAULT to true
        )

        @Volatile
        private var instance: FirebaseUtil? = null

        fun getInstance(context: Context): FirebaseUtil =
            instance ?: synchronized(this) {
                instance ?: FirebaseUtil(context.applicationContext ?: context).also { instance = it }
            }
    }

    private fun configBoolean(key: Constants): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val prefKey = PREF_PREFIX + key.string
        return if (prefs.contains(prefKey)) prefs.getBoolean(prefKey, false) else DEFAULTS[key] ?: false
    }

    // ------------------------------------------------------------ remote configuration

    /** Whether Google's birthday events in the primary calendar are hidden (the app shows its own). */
    fun filterOutGoogleBirthdaysInPrimaryCalendar(): Boolean =
        configBoolean(Constants.FILTER_OUT_GOOGLE_BIRTHDAYS_IN_PRIMARY_CALENDAR)

    /** Whether the alternative go-pro screen is shown (a layout variant; it grants nothing). */
    fun goProTestActive(): Boolean = configBoolean(Constants.ENABLE_GOPRO_TEST)

    fun showEmoticonsPerDefaultForNewUsers(): Boolean = configBoolean(Constants.EMOTICONS_ENABLED_PER_DEFAULT)

    // ------------------------------------------------------------ analytics

    private fun logEvent(name: String, params: String) {
        if (Settings.Privacy.getAnalyticsOptIn(context)) {
            Log.i(TAG_ANALYTICS, if (params.isEmpty()) name else "$name $params")
        }
    }

    fun logEventClickOnActionbarButtons(context: Context?, key: ParameterKeys, value: ParameterValues) {
        logEvent("click_actionbar_button", "screen=${key.string} button=${value.string}")
    }

    fun logEventClickOnButtons(context: Context?, key: ParameterKeys, value: ParameterValues) {
        logEvent("click_button", "screen=${key.string} button=${value.string}")
    }

    fun logSubscriptionPurchased(period: ParameterValues?, offer: ParameterValues?) {
        logEvent("subscription_purchased", "period=${period?.string} offer=${offer?.string}")
    }

    fun logSubscriptionMonthlyStarted() = logEvent("subscription_monthly_started", "")

    fun logSubscriptionMonthlyCanceled() = logEvent("subscription_monthly_canceled", "")

    fun logSubscriptionYearlyStarted() = logEvent("subscription_yearly_started", "")

    fun logSubscriptionYearlyCanceled() = logEvent("subscription_yearly_canceled", "")

    // ------------------------------------------------------------ crash reporting

    fun logNonFatalException(throwable: Throwable?, errorId: CrashlyticsErrorID, message: String?) {
        if (Settings.Privacy.getCrashlyticsOptIn(context)) {
            Log.e(TAG_CRASH, "[${errorId.name}] ${message ?: ""}", throwable)
        }
    }
}
