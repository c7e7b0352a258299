/*
 * Builds the month view settings screen on top of WeatherLocationPreferenceFragment. It shows
 * either a show-weather checkbox or the weather location picker, depending on whether a location
 * source and location permission exist, and switchPrefs repeats that choice when the source
 * changes. Turning on event times in the month grid may lower the stored month text size so that a
 * few title characters still fit beside the time. Turning it off restores the size read when the
 * screen opened. Some checkboxes are removed when StoreUtil hides inactive pro features.
 */
package com.welmerel.bizcal.ui.settings;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.preference.CheckBoxPreference;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.util.WeatherUtil;

public class MonthPreferences extends WeatherLocationPreferenceFragment
        implements Preference.OnPreferenceChangeListener {

    /**
     * Month text size read when the screen opened. Both the restore path and the shrink check
     * compare against this value, not the current setting.
     */
    private int mFontSizeMonthText;

    private CheckBoxPreference mPrefShowWeather;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the resource ID is already set when the base class's
        // onCreate runs.
        mPreferenceResourceID = R.xml.preferences_month;
        super.onCreate(savedInstanceState);

        mPrefShowWeather = (CheckBoxPreference) findPreference("month_show_weather");

        CheckBoxPreference mPrefEventTime;

        mFontSizeMonthText    = Settings.UiFontsize.getFontMonthText(mActivity);

        mPrefEventTime = (CheckBoxPreference) findPreference("month_show_event_time");

        // When enabled, shrink the font if the event time leaves too little room for the title;
        // when disabled, restore the font size that was set when this screen was opened
        if (mPrefEventTime != null) {
            // The parent's onPreferenceChange runs first, and then the font size is adjusted.
            // Returning true lets the checkbox store its new value.
            mPrefEventTime.setOnPreferenceChangeListener((preference, newValue) -> {
                super.onPreferenceChange(preference, newValue);
                if(!(boolean) newValue) {
                    // Writes only when the size changed since opening, for example from 100 to 90
                    // by setFontMonthSetting.
                    if (mFontSizeMonthText != Settings.UiFontsize.getFontMonthText(mActivity)) {
                        Settings.UiFontsize.setFontMonthText(mActivity, mFontSizeMonthText);
                    }
                } else {
                    setFontMonthSetting();
                }
                return true;
            });
        }

        if (WeatherUtil.removeWeatherReportSetting(mActivity)) {
            getPreferenceScreen().removePreference(mPrefShowWeather);
        } else {
            // An empty stored location with no location permission means there is no weather
            // source. The location picker then takes the checkbox's place and title, and this
            // fragment listens to its changes.
            if ("".equals(Settings.Day.getDayWeatherLocation(mActivity)) &&
                    !PermissionGroupHelper.hasLocationPermission(mActivity)) {
                getPreferenceScreen().removePreference(mPrefShowWeather);
                mPrefWeatherLocation.setTitle(mPrefShowWeather.getTitle());
                mPrefWeatherLocation.setOnPreferenceChangeListener(this);
            } else {
                // With a source or permission present, the checkbox stays and the location picker
                // is hidden.
                getPreferenceScreen().removePreference(mPrefWeatherLocation);
            }
        }

        // Removing the event-time checkbox here also means the font adjustment above cannot be
        // triggered from this screen.
        if(StoreUtil.hideNotActivatedProFeatures()) {
            PreferenceCategory popupCategory = (PreferenceCategory) findPreference("month_popup_category");
            if (popupCategory != null) {
                CheckBoxPreference mPrefShowLinkedContactInPopup = (CheckBoxPreference) popupCategory.findPreference("month_show_linked_contact_in_popup");
                popupCategory.removePreference(mPrefShowLinkedContactInPopup);

                CheckBoxPreference mPrefColorizeEventTitleInPopup = (CheckBoxPreference) popupCategory.findPreference("month_colorize_event_title_in_popup");
                popupCategory.removePreference(mPrefColorizeEventTitleInPopup);
            }

            CheckBoxPreference mPrefMonthShowEventTime = (CheckBoxPreference) findPreference("month_show_event_time");
            getPreferenceScreen().removePreference(mPrefMonthShowEventTime);
        }
    }

    @Override
    public void switchPrefs(String fromWhichSource) {
        // A null source falls back to the stored weather location.
        if (fromWhichSource == null) {
            fromWhichSource = Settings.Day.getDayWeatherLocation(mActivity);
        }
        // Without location permission, an empty source or the manual-entry label counts as no
        // usable location, so the location picker replaces the checkbox. Any other source checks
        // and shows the checkbox instead.
        if (("".equals(fromWhichSource) ||
                getString(R.string.manually_enter_location).equals(fromWhichSource)) &&
                !PermissionGroupHelper.hasLocationPermission(mActivity)) {
            getPreferenceScreen().addPreference(mPrefWeatherLocation);
            getPreferenceScreen().removePreference(mPrefShowWeather);
        } else {
            mPrefShowWeather.setChecked(true);
            getPreferenceScreen().removePreference(mPrefWeatherLocation);
            getPreferenceScreen().addPreference(mPrefShowWeather);
        }
    }

    // If the font size is at 100%, measure how much of an event title fits next to the time in a
    // day cell and store a smaller font size if too little fits
    private void setFontMonthSetting() {
        // Runs only at 100%, so a size that is already lower is left alone.
        if(mFontSizeMonthText == 100) {
            boolean is24 = DateFormat.is24HourFormat(mActivity);
            DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
            // A day cell is one seventh of the shorter screen side; for example, 1080 by 2340
            // pixels gives 1080 / 7 = 154 pixels.
            int minDimension = Math.min(metrics.widthPixels, metrics.heightPixels);
            int cellWidth = minDimension / 7;
            Typeface typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
            Paint textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setTypeface(typeface);
            float factor = getResources().getDimension(R.dimen.month_event_title) *
                    (((float) mFontSizeMonthText) / 100);
            textPaint.setTextSize(factor);
            // Characters taken by the sample time plus its trailing space: 6 for "12:30 " and 7
            // for "12:30p ".
            int length = is24 ? 6 : 7;
            // breakText returns how many characters of the sample fit in cellWidth. Subtracting
            // the time prefix leaves the title characters, at most 8. For example, if 10
            // characters fit in 24-hour mode, 10 - 6 = 4, which gives 90.
            int availableChars = textPaint.breakText((is24 ? "12:30 ABCDEFGH" : "12:30p ABCDEFGH"),
                    true, cellWidth, null) - length;
            int newFontSize;
            // Fewer than 2 gives 80, which includes negative counts when not even the time fits. A
            // count of 2 to 4 gives 90, and 5 or more keeps 100, so nothing is written.
            if(availableChars < 2) {
                newFontSize = 80; // small
            } else if(availableChars <= 4) {
                newFontSize = 90; // medium
            } else {
                newFontSize = 100;
            }
            if(newFontSize != 100) {
                Settings.UiFontsize.setFontMonthText(mActivity, newFontSize);
            }
        }
    }
}
