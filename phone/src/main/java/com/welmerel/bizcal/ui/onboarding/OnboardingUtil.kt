/*
 * Reads and writes onboarding progress through the Setup settings, and checks whether the system
 * calendar provider package is installed and enabled.
 */
package com.welmerel.bizcal.ui.onboarding

import android.content.Context
import android.content.pm.PackageManager
import com.welmerel.bizcal.data.settings.SettingsHelper.Setup
import com.welmerel.bizcal.util.LogUtil

object OnboardingUtil {

    /**
     * Any stored position other than 1000 counts as pending, so only setOnboardingFinished, which
     * writes exactly 1000, ends onboarding.
     */
    @JvmStatic
    fun isOnboardingPending(context: Context): Boolean {
        val position = Setup.getOnboardingPosition(context)
        // 1000 marks a completed onboarding
        return position != 1000
    }

    @JvmStatic
    fun setOnboardingFinished(context: Context) {
        Setup.setOnboardingPosition(context, 1000)
    }

    @JvmStatic
    fun isAndroidCalendarStorageEnabled(context: Context?): Boolean {
        // A null context and a missing provider package both yield false; the missing-package case
        // is logged first.
        if (context == null) return false

        return try {
            val applicationInfo = context.packageManager.getApplicationInfo(
                "com.android.providers.calendar", 0
            )
            applicationInfo.enabled
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtil.logException(e)
            false
        }
    }
}
