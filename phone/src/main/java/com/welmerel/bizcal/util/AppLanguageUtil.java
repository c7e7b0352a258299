package com.welmerel.bizcal.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import com.welmerel.bizcal.data.settings.Settings;

import java.util.Locale;

/**
 * The app language is the per-app language (system settings from Android 13 on, kept by AppCompat
 * before). The former in-app language setting (an index, Settings.LanguageAndHandling) is retired
 * once after an update.
 */
public final class AppLanguageUtil {

	private AppLanguageUtil() {
	}

	private static Locale getAppLocale() {
		LocaleListCompat locales = AppCompatDelegate.getApplicationLocales();
		return locales.isEmpty() ? null : locales.get(0);
	}

	/** Once after the update: the old in-app language setting no longer applies. */
	public static void resetAppLanguageAfterUpdate(Activity activity) {
		if (activity == null || Settings.LanguageAndHandling.getLanguageUpdateReset(activity)) {
			return;
		}
		if (Settings.LanguageAndHandling.getLanguage(activity) != 0) {
			Settings.LanguageAndHandling.setLanguage(activity, 0);
		}
		Settings.LanguageAndHandling.setLanguageUpdateReset(activity, true);
	}

	/** A context in the app language for widgets (their context is in the system language). */
	public static Context getLocalizedContextForWidgets(Context context) {
		Locale locale = getAppLocale();
		if (context == null || locale == null) {
			return context;
		}
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(locale);
		return context.createConfigurationContext(configuration);
	}

	/** Before Android 13 the system does not apply the app language to the app's resources. */
	@SuppressWarnings("deprecation")
	public static void setAppLanguageForPreApi33Devices(Context context) {
		if (context == null || Build.VERSION.SDK_INT >= 33) {
			return;
		}
		Locale locale = getAppLocale();
		if (locale == null) {
			return;
		}
		Resources resources = context.getResources();
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.setLocale(locale);
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}
}
