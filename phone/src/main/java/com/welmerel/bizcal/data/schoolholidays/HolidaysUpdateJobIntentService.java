/*
 * Refreshes the device calendars that hold downloaded public or school holidays.
 * checkForHolidaysUpdates decides for each kind whether a refresh is due and enqueues a job whose
 * extra selects the kind. onHandleWork then finds the matching calendars and turns each account
 * name into a remote file path. It skips files not modified since the stored update time,
 * downloads the rest, parses them into events and replaces each calendar's events. The last-update
 * times in SettingsHelper.Setup are shared state: initExistingHolidaysCalendars seeds them,
 * checkForHolidaysUpdates reads them, and onHandleWork writes them unless an I/O error ends the
 * run early.
 */
package com.welmerel.bizcal.data.schoolholidays;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract.Events;

import androidx.core.app.JobIntentService;

import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.ops.CalendarLoaderHelper;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.dialogs.HolidaysDialogFragment;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.NetworkUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class HolidaysUpdateJobIntentService extends JobIntentService {

    /**
     * Thirty days in milliseconds: 1000*3600*24 = 86,400,000 still fits in an int, and multiplying
     * by 30L widens the result to the long 2,592,000,000.
     */
    private static final long INTERVAL = 1000 * 3600 * 24 * 30L;

    @Override
    protected void onHandleWork(Intent intent) {
        final boolean schoolHolidays = intent.getBooleanExtra("school_holidays", false);
        // Captured before any download, so the stored time is the start of the run; a file changed
        // during this run has a newer last-modified value and is fetched again next time.
        final long calendarLastUpdateTime = System.currentTimeMillis();

        final ArrayList<CalendarModel> existingCalendars = CalendarLoaderHelper.loadHolidaysCalendars(this,
                schoolHolidays ? "school_holidays" : "holidays_account");

        // With no matching calendars there is nothing to refresh, but the time is still stored, so
        // the next check waits a full interval.
        if (existingCalendars.size() == 0) {
            if (schoolHolidays) {
                SettingsHelper.Setup.setLastUpdateSchoolHolidays(this, calendarLastUpdateTime);
            } else {
                SettingsHelper.Setup.setLastUpdatePublicHolidays(this, calendarLastUpdateTime);
            }
            return;
        }

        // The account name is the prefix, one separator character and the file name; e.g. for
        // "holidays_account_deu_Bavaria" the offset is 16 + 1 = 17, giving file "deu_Bavaria" and
        // country "deu".
        final int prefixLength = (schoolHolidays ? "school_holidays" : "holidays_account").length() + 1;

        for (CalendarModel calendar : existingCalendars) {
            String file = calendar.getAccountName().substring(prefixLength);
            String country = file;
            if (file.indexOf("_") != -1) {
                country = file.substring(0, file.indexOf("_"));
            }

            // Danish school files and all public-holiday files are rewritten to their remote names
            // before the URL is built; other school files are used as stored.
            if ("dk".equals(country) && schoolHolidays) {
                file = repairFilePathForDenmark(file);
            } else if (!schoolHolidays) {
                country = convertCountryForPublicHolidays(country);
                file = convertFilePathForPublicHolidays(file);
            }

            URL url;

            // The base can be overridden through the bizcal.holidays.url system property; the URL
            // becomes base + country + "/" + file + suffix, e.g. public holidays for "wls" resolve
            // to public_holidays/gbr/gbr_Wales_public-holidays.txt.
            final String base = schoolHolidays ? System.getProperty("bizcal.holidays.url", "https://www.holiday-files.example/files/") + "school_holidays/"
                    : System.getProperty("bizcal.holidays.url", "https://www.holiday-files.example/files/") + "public_holidays/";

            final String suffix = schoolHolidays ? "_schoolholidays.txt" : "_public-holidays.txt";

            HttpURLConnection connection = null;
            try {
                url = new URL(base + country + "/" + file + suffix);
                connection = (HttpURLConnection) url.openConnection();

                // getLastModified gives 0 when the server sends no date, and in that case the file
                // is always downloaded.
                final long lastModified = connection.getLastModified();

                // Skip calendars whose file has not changed since the last update
                if (lastModified != 0L &&
                        ((schoolHolidays && lastModified < SettingsHelper.Setup.getLastUpdateSchoolHolidays(this)) ||
                                (!schoolHolidays && lastModified < SettingsHelper.Setup.getLastUpdatePublicHolidays(this)))) {
                    // continue still runs the finally block, so the connection is released before
                    // the next calendar.
                    continue;
                }
            } catch (IOException e) {
                // A failed connection ends the whole run without storing a new update time, so
                // later calendars stay unchanged and the next check still finds the interval
                // elapsed and enqueues another attempt.
                return;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            final ArrayList<String> lines = new ArrayList<>();
            try {
                // openStream makes a second request, separate from the header check above.
                final InputStream is = url.openStream();
                final BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;
                try {
                    while ((line = reader.readLine()) != null) {
                        // Blank or whitespace-only lines are dropped before parsing; all other
                        // lines are kept untrimmed.
                        if (line.trim().length() > 0) {
                            lines.add(line);
                        }
                    }
                } finally {
                    reader.close();
                    is.close();
                }
            } catch (IOException e) {
                // As with the header check, a read failure stops the run and keeps the old update
                // time.
                return;
            }

            final ArrayList<Event> events;

            if (schoolHolidays) {
                events = HolidaysDialogFragment.getSchoolHolidayItems(lines, country);
            } else {
                events = HolidaysDialogFragment.getPublicHolidayItems(lines, country);
            }

            // A null result skips this calendar and leaves its existing events in place, because
            // deletion only happens after parsing succeeds.
            if (events == null) {
                continue;
            }

            final Uri.Builder builder = Events.CONTENT_URI.buildUpon();
            final String where = Events.ACCOUNT_TYPE + " =? AND " + Events.ACCOUNT_NAME + " =?";
            final String[] args = new String[]{calendar.getAccountType(), calendar.getAccountName()};

            try {
                // All events of the calendar's account are removed before the new ones are
                // inserted, so a rerun does not duplicate entries; a rejected delete is only
                // logged and the insert still happens.
                getContentResolver().delete(builder.build(), where, args);
            } catch (IllegalArgumentException e) {
                LogUtil.logException(e);
            }

            HolidaysDialogFragment.fillHolidaysCalendar(this, calendar, events);
        }

        // Reached only when every calendar was either skipped or refreshed; the start-of-run time
        // becomes the baseline for the next header comparison and interval check.
        if (schoolHolidays) {
            SettingsHelper.Setup.setLastUpdateSchoolHolidays(this, calendarLastUpdateTime);
        } else {
            SettingsHelper.Setup.setLastUpdatePublicHolidays(this, calendarLastUpdateTime);
        }
    }

    /**
     * Public holidays are checked first, then school holidays; each kind may enqueue its own job.
     */
    public static void checkForHolidaysUpdates(Context context) {
        checkForHolidaysUpdates(context, false);
        checkForHolidaysUpdates(context, true);
    }

    private static void checkForHolidaysUpdates(Context context, boolean schoolHolidays) {
        final long time = schoolHolidays ? SettingsHelper.Setup.getLastUpdateSchoolHolidays(context) :
                SettingsHelper.Setup.getLastUpdatePublicHolidays(context);

        // A stored time of 0 means no holidays calendar was registered, so nothing is queued.
        // Otherwise a job is queued when 30 days have passed, or for school holidays when the
        // stored time predates the forced-update time, and only while a network connection is
        // present.
        if (time != 0 && ((System.currentTimeMillis() >= time + INTERVAL) ||
                (time < SettingsHelper.Setup.getSchoolHolidaysForcedUpdateTime(context) && schoolHolidays))
                && NetworkUtil.checkNetworkConnection(context)) {
            Intent serviceIntent = new Intent();
            serviceIntent.putExtra("school_holidays", schoolHolidays);

            enqueueWork(context, HolidaysUpdateJobIntentService.class, 1012, serviceIntent);
        }
    }

    /**
     * Marks holiday kinds that already have calendars by storing a last-update time of 1, which is
     * non-zero and long past, so the next checkForHolidaysUpdates enqueues a refresh. School
     * calendars are only marked when schoolHolidays is false; public calendars are marked in
     * either case.
     */
    public static void initExistingHolidaysCalendars(Context context, CalendarModel[] allCalendars, boolean schoolHolidays) {
        for (BaseCollection calendar : allCalendars) {
            if (calendar.getAccountName() != null) {
                if (!schoolHolidays && calendar.getAccountName().startsWith("school_holidays")) {
                    SettingsHelper.Setup.setLastUpdateSchoolHolidays(context, 1L);
                } else if (calendar.getAccountName().startsWith("holidays_account")) {
                    SettingsHelper.Setup.setLastUpdatePublicHolidays(context, 1L);
                }
            }
        }
    }

    private String repairFilePathForDenmark(String filePath) {
        // Skips "dk" and one separator; e.g. "dk_Hovedstaden" gives region "Hovedstaden", which
        // becomes "dk_Hovedstaden_Kobenhavn".
        String region = filePath.substring(3);
        // A region that already contains an underscore, or one not listed below, only has
        // replaceSpecialChars applied to the whole path.
        if (!region.contains("_")) {
            switch (region) {
                // "dk_Hovedstaden_Kobenhavn"
                case "Hovedstaden":
                    region = "_Hovedstaden_Kobenhavn";
                    break;
                // "dk_Nordjylland_Aalborg"
                case "Nordjylland":
                    region = "_Nordjylland_Aalborg";
                    break;
                // "dk_Midtjylland_Arhus"
                case "Midtjylland":
                    region = "_Midtjylland_Arhus";
                    break;
                // "dk_Sjaelland_Roskilde"
                case "Sjælland":
                    region = "_Sjaelland_Roskilde";
                    break;
                // "dk_Syddanmark_Odense"
                case "Syddanmark":
                    region = "_Syddanmark_Odense";
                    break;
                default:
                    return HolidaysDialogFragment.replaceSpecialChars(filePath);
            }
            return "dk" + region;
        } else {
            return HolidaysDialogFragment.replaceSpecialChars(filePath);
        }
    }

    private String convertCountryForPublicHolidays(String country) {
        // The four UK nation codes share the gbr folder and sui maps to che; any other code is
        // returned unchanged.
        switch (country) {
            case "eng":
            case "nir":
            case "sct":
            case "wls":
                return "gbr";
            case "sui":
                return "che";
            default:
                return country;
        }
    }

    private String convertFilePathForPublicHolidays(String filePath) {
        // Needs at least three characters: the first three are the country code, and index 4
        // starts the region after one separator.
        String country = filePath.substring(0, 3);
        String convertedCountry = convertCountryForPublicHolidays(country);

        // if country changed, then file path is not valid anymore
        // example: /files/public_holidays/wls/ is not valid anymore, use /files/public_holidays/gbr/gbr_Wales
        if (!country.equals(convertedCountry) && "gbr".equals(convertedCountry)) {
            // Any region text after a UK nation code is dropped and the nation becomes the region;
            // e.g. "wls" becomes "gbr_Wales".
            String region = "";

            switch (country) {
                case "eng":
                    region = "_England";
                    break;
                case "wls":
                    region = "_Wales";
                    break;
                case "nir":
                    region = "_Northern-Ireland";
                    break;
                case "sct":
                    region = "_Scotland";
                    break;
            }

            return convertedCountry + region;
        }

        // A path that is only a country code, such as "sui", becomes "che".
        if (filePath.length() == 3) {
            return convertedCountry;
        }

        String region = filePath.substring(4);

        // Fix region for Germany
        if ("deu".equals(convertedCountry)) {
            // English region names are mapped to the German spellings; e.g. "deu_Bavaria" becomes
            // "deu_Bayern".
            switch (region) {
                // "deu_Bayern"
                case "Bavaria":
                    region = "Bayern";
                    break;
                // "deu_Hessen"
                case "Hesse":
                    region = "Hessen";
                    break;
                // "deu_Niedersachsen"
                case "Lower Saxony":
                    region = "Niedersachsen";
                    break;
                // "deu_Nordrhein-Westfalen"
                case "North Rhine-Westphalia":
                    region = "Nordrhein-Westfalen";
                    break;
                // "deu_Rheinland-Pfalz"
                case "Rhineland-Palatinate":
                    region = "Rheinland-Pfalz";
                    break;
                // "deu_Sachsen"
                case "Saxony":
                    region = "Sachsen";
                    break;
                // "deu_Sachsen-Anhalt"
                case "Saxony-Anhalt":
                    region = "Sachsen-Anhalt";
                    break;
                // "deu_Thueringen"
                case "Thuringia":
                    region = "Thueringen";
                    break;
            }
        } else if ("nzl".equals(convertedCountry)) {
            switch (region) {
                // "nzl_Canterbury"
                case "South Canterbury":
                    region = "Canterbury";
                    break;
                // "nzl_West-Coast"
                case "Westland":
                    region = "West-Coast";
                    break;
                // "nzl_Chatham-Islands-Territory"
                case "Chatham Islands":
                    region = "Chatham-Islands-Territory";
                    break;
            }
        }

        region = HolidaysDialogFragment.replaceSpecialChars(region);
        // When neither the country nor the region changed, the original string is returned as it
        // is.
        if (country.equals(convertedCountry) && region.equals(filePath.substring(4))) {
            return filePath;
        }

        return convertedCountry + "_" + region;
    }
}
