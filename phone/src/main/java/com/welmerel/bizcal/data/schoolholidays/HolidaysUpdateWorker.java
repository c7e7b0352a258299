/*
 * Keeps previously imported public and school holiday calendars current. checkForHolidaysUpdates
 * decides, separately for each holiday kind, whether a refresh is due and enqueues a one-time
 * WorkManager job carrying that kind as input data. doWork then loads the matching holiday
 * calendars, derives each calendar's remote file path from its account name, converts legacy
 * country codes and region names, and downloads the text file unless it is older than the last
 * update. It then deletes the calendar's existing events and refills it. The last-update timestamp
 * stored per kind in settings is shared state: zero means never recorded, and
 * initExistingHolidaysCalendars sets it to 1 so the next check schedules a refresh.
 */
package com.welmerel.bizcal.data.schoolholidays;

import android.app.AlarmManager;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.CalendarContract;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.welmerel.bizcal.data.model.events.CalendarModel;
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

import javax.net.ssl.HttpsURLConnection;

public class HolidaysUpdateWorker extends Worker {

    public HolidaysUpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Public holidays are checked first, then school holidays. An IllegalStateException is only
     * logged, and if the public check throws, the school check is skipped for this call.
     */
    public static void checkForHolidaysUpdates(Context context) {
        try {
            checkForHolidaysUpdates(context, false);
            checkForHolidaysUpdates(context, true);
        } catch (IllegalStateException e) {
            LogUtil.logException(e);
        }
    }

    /**
     * A refresh is due when a timestamp exists and is at least 30 days old, or, for school
     * holidays only, when it predates the forced update time. Example: a timestamp of 1 set by
     * initExistingHolidaysCalendars gives 30 days plus 1 ms, which is far below the current time,
     * so a job is queued at once. A stored value of 0 never schedules anything.
     */
    private static void checkForHolidaysUpdates(Context context, boolean isSchoolHolidays) {
        long lastUpdate;

        if (isSchoolHolidays) {
            lastUpdate = SettingsHelper.Setup.getLastUpdateSchoolHolidays(context);
        } else {
            lastUpdate = SettingsHelper.Setup.getLastUpdatePublicHolidays(context);
        }

        // public holidays and school holidays are updated only every 30 days (or earlier for school holidays if the last update is older than the forced update time)
        if (lastUpdate != 0 && ((30 * AlarmManager.INTERVAL_DAY + lastUpdate) <= System.currentTimeMillis() || (lastUpdate < SettingsHelper.Setup.getSchoolHolidaysForcedUpdateTime(context) && isSchoolHolidays))) {
            // start asynchronous holidays update using a Worker
            if (NetworkUtil.checkNetworkConnection(context)) {
                // Only the holiday kind is passed to the worker; doWork reads it back with the
                // same key and defaults to public holidays.
                Data data = new Data.Builder()
                        .putBoolean("school_holidays", isSchoolHolidays)
                        .build();
                OneTimeWorkRequest updateWork = new OneTimeWorkRequest.Builder(HolidaysUpdateWorker.class)
                        .addTag(HolidaysUpdateWorker.class.getName())
                        .setInputData(data)
                        .addTag(HolidaysUpdateWorker.class.getName())
                        .build();

                // Both kinds share one unique work name with APPEND, so a school job queued right
                // after a public job runs after it instead of replacing it. Without a network
                // connection nothing is queued, and the timestamp stays unchanged, so the next
                // check tries again.
                WorkManager.getInstance(context).enqueueUniqueWork(
                        HolidaysUpdateWorker.class.getName(),
                        ExistingWorkPolicy.APPEND,
                        updateWork);
            }
        }
    }

    /**
     * Marks holiday kinds as needing a refresh by storing the timestamp 1, which is non-zero but
     * long past. A null array is ignored, as are calendars without an account name. When
     * isSchoolHolidays is true, "school_holidays" accounts are not matched here, and only
     * "holidays_account" accounts mark public holidays.
     */
    public static void initExistingHolidaysCalendars(Context context, CalendarModel[] cObjects, boolean isSchoolHolidays) {
        if (cObjects == null) return;
        for (CalendarModel cObject : cObjects) {
            if (cObject.getAccountName() != null) {
                if (!isSchoolHolidays && cObject.getAccountName().startsWith("school_holidays")) {
                    SettingsHelper.Setup.setLastUpdateSchoolHolidays(context, 1);
                } else if (cObject.getAccountName().startsWith("holidays_account")) {
                    SettingsHelper.Setup.setLastUpdatePublicHolidays(context, 1);
                }
            }
        }
    }

    /**
     * Expects a path that starts with "dk_", so substring(3) is the part after the prefix; a path
     * shorter than three characters would throw. Example: "dk_Hovedstaden" becomes
     * "dk_Hovedstaden_Kobenhavn". Mapped results are returned directly, while paths that already
     * contain a city go through replaceSpecialChars.
     */
    private String repairFilePathForDenmark(String filePath) {
        // old file path for Denmark did only contain the region name, but
        // new file path does also contain the requested city depending on region
        // so we need to first add the correct city
        if (!filePath.substring(3).contains("_")) {
            switch (filePath.substring(3)) {
                case "Hovedstaden":
                    return "dk_Hovedstaden_Kobenhavn";
                case "Midtjylland":
                    return "dk_Midtjylland_Arhus";
                case "Nordjylland":
                    return "dk_Nordjylland_Aalborg";
                case "Syddanmark":
                    return "dk_Syddanmark_Odense";
                case "Sjælland":
                    return "dk_Sjaelland_Roskilde";
            }
        }
        filePath = HolidaysDialogFragment.replaceSpecialChars(filePath);

        return filePath;
    }

    /**
     * Example: "sui" becomes "che", and each of "eng", "sct", "nir" and "wls" becomes "gbr". Any
     * other code is returned unchanged.
     */
    private String convertCountryForPublicHolidays(String country) {
        // map old country codes to the ones used for the public holidays files
        switch (country) {
            case "sui":
                return "che";
            case "eng":
            case "sct":
            case "nir":
            case "wls":
                return "gbr";
        }
        return country;
    }

    /**
     * Assumes a three-letter country code, optionally followed by "_" and a region starting at
     * index 4. For a UK code, any region after the code is dropped and replaced by the fixed name,
     * so "sct_Highland" becomes "gbr_Scotland".
     */
    private String convertFilePathForPublicHolidays(String filePath) {
        String country = filePath.substring(0, 3);
        String convertedCountry = convertCountryForPublicHolidays(country);
        if (!country.equals(convertedCountry) && "gbr".equals(convertedCountry)) {
            String region;
            switch (country) {
                case "wls":
                    region = "Wales";
                    break;
                case "nir":
                    region = "Northern-Ireland";
                    break;
                case "sct":
                    region = "Scotland";
                    break;
                case "eng":
                    region = "England";
                    break;
                default:
                    region = "England";
                    break;

            }
            filePath = convertedCountry + "_" + region;
        } else {
            // A bare country code has no region to rename, so only the country is converted.
            if (filePath.length() == 3) {
                // just convert country to new country, no sub region to convert
                filePath = convertedCountry;
            } else {
                String region = filePath.substring(4);

                // replace region names with region names from export
                if ("deu".equals(convertedCountry)) {
                    // Maps English German state names to the names used in the exported files.
                    // Example: "deu_Bavaria" becomes "deu_Bayern". Names not listed here are left
                    // as they are.
                    switch (region) {
                        case "Bavaria":
                            region = "Bayern";
                            break;
                        case "Hesse":
                            region = "Hessen";
                            break;
                        case "Lower Saxony":
                            region = "Niedersachsen";
                            break;
                        case "North Rhine-Westphalia":
                            region = "Nordrhein-Westfalen";
                            break;
                        case "Rhineland-Palatinate":
                            region = "Rheinland-Pfalz";
                            break;
                        case "Saxony":
                            region = "Sachsen";
                            break;
                        case "Saxony-Anhalt":
                            region = "Sachsen-Anhalt";
                            break;
                        case "Thuringia":
                            region = "Thueringen";
                            break;
                    }
                } else if ("nzl".equals(convertedCountry)) {
                    switch (region) {
                        case "Chatham Islands":
                            region = "Chatham-Islands-Territory";
                            break;
                        case "South Canterbury":
                            region = "Canterbury";
                            break;
                        case "Westland":
                            region = "West-Coast";
                            break;
                    }
                }

                // replace special chars for region
                region = HolidaysDialogFragment.replaceSpecialChars(region);

                // Returns the original string when neither the country nor the region changed, so
                // unaffected paths are passed through exactly as stored.
                if (country.equals(convertedCountry) && region.equals(filePath.substring(4))) {
                    // everything still the same
                    return filePath;
                } else {
                    filePath = convertedCountry + "_" + region;
                }
            }
        }

        return filePath;
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();

        Data input = getInputData();
        boolean isSchoolHolidays = input.getBoolean("school_holidays", false);
        long currentTime = System.currentTimeMillis();

        // Holiday calendars are found by the account name prefix of their kind, and this prefix is
        // removed again further down.
        ArrayList<CalendarModel> calendarModels = CalendarLoaderHelper.loadHolidaysCalendars(
                context, isSchoolHolidays ? "school_holidays" : "holidays_account");

        // With no holiday calendars, the current time is still stored, so the next check waits
        // another 30 days instead of queueing work again at once.
        if (calendarModels.size() == 0) {
            if (isSchoolHolidays) {
                SettingsHelper.Setup.setLastUpdateSchoolHolidays(context, currentTime);
            } else {
                SettingsHelper.Setup.setLastUpdatePublicHolidays(context, currentTime);
            }
            return Result.success();
        }

        String type = isSchoolHolidays ? "school_holidays" : "holidays_account";
        // The extra 1 removes the underscore after the prefix. Example:
        // "school_holidays_dk_Hovedstaden" gives the path "dk_Hovedstaden" and the country "dk".
        int removePrefixLength = type.length() + 1;

        for (CalendarModel calendarModel : calendarModels) {
            // filter file name
            String filePath = calendarModel.getAccountName();
            filePath = filePath.substring(removePrefixLength);
            String country;
            if (filePath.indexOf("_") != -1) {
                country = filePath.substring(0, filePath.indexOf("_"));
            } else {
                country = filePath;
            }

            // For the school holiday path "be", the re-add hint state is set to 1 unless it is
            // already 2, so a state of 2 is never reset here.
            if ("be".equals(filePath) && isSchoolHolidays && SettingsHelper.Setup.getBelgiumSchoolHolidaysReAddHintState(context) != 2) {
                SettingsHelper.Setup.setBelgiumSchoolHolidaysReAddHintState(context, 1);
            }

            // convert to support gbr and fix Denmark file paths
            // also convert old file names of public holidays existing in DB
            if ("dk".equals(country) && isSchoolHolidays) {
                // The Denmark repair applies only to school holidays; public holiday paths instead
                // get the country and region conversion.
                filePath = repairFilePathForDenmark(filePath);
            } else if (!isSchoolHolidays) {
                country = convertCountryForPublicHolidays(country);
                filePath = convertFilePathForPublicHolidays(filePath);
            }

            String url_str;
            if (isSchoolHolidays) {
                url_str = System.getProperty("bizcal.holidays.url", "https://www.calendar-data.example/files/") + "school_holidays/";
            } else {
                url_str = System.getProperty("bizcal.holidays.url", "https://www.calendar-data.example/files/") + "public_holidays/";
            }

            HttpURLConnection c = null;
            try {
                String folderUrl = url_str.concat(country);
                url_str = folderUrl.concat("/").concat(filePath);

                URL url;
                if (isSchoolHolidays) {
                    url = new URL(url_str.concat("_schoolholidays.txt"));
                } else {
                    url = new URL(url_str.concat("_public-holidays.txt"));
                }

                // getLastModified sends the request and reads the Last-Modified header. A value of
                // 0 means the header was missing, so the file is always downloaded.
                c = (HttpURLConnection) url.openConnection();
                long fileLastModified = c.getLastModified();

                // don't update if file was updated before last calendar update
                if (fileLastModified != 0
                        && ((isSchoolHolidays && fileLastModified < SettingsHelper.Setup.getLastUpdateSchoolHolidays(context))
                        || (!isSchoolHolidays && fileLastModified < SettingsHelper.Setup.getLastUpdatePublicHolidays(context))
                )) {
                    // Files older than the stored update time are skipped, and the finally block
                    // still disconnects the connection.
                    continue;
                } else {
                    // This connection is closed because the content is read through a separate
                    // url.openStream call.
                    c.disconnect();
                }

                // download all lines
                ArrayList<String> lines = new ArrayList<String>();
                InputStream inputStream = null;
                try {
                    inputStream = url.openStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                    try {
                        String line;
                        while ((line = br.readLine()) != null) {
                            if (line.trim().length() > 0) {
                                lines.add(line);
                            }
                        }
                    } finally {
                        br.close();
                        inputStream.close();
                    }
                } catch (IOException e) {
                    // A failed download ends the whole run as success without storing the update
                    // time. The remaining calendars are skipped, and because the old timestamp is
                    // kept, a later check still finds the refresh due.
                    return Result.success();
                }

                ArrayList holidayItems;
                if (isSchoolHolidays) {
                    holidayItems = HolidaysDialogFragment.getSchoolHolidayItems(lines, country);
                } else {
                    holidayItems = HolidaysDialogFragment.getPublicHolidayItems(lines, country);
                }

                // When the lines cannot be turned into holiday items, this calendar keeps its
                // current events and the loop moves on.
                if (holidayItems == null) {
                    continue;
                }

                // in this case there are holidays items to be added, so first delete all existing events
                Uri deleteUri = CalendarContract.Events.CONTENT_URI.buildUpon().build();
                // Only events of this exact account that are not marked deleted are removed,
                // through one batch on the calendar authority. A failed delete is logged, and the
                // refill below still runs.
                String selection = CalendarContract.Events.ACCOUNT_TYPE + " =? AND " + CalendarContract.Events.ACCOUNT_NAME + " =? AND " + CalendarContract.Events.DELETED + " =?";
                String[] selectionArgs = new String[]{calendarModel.getAccountType(), calendarModel.getAccountName(), "0"};
                try {
                    ContentProviderOperation eventsUpdate = ContentProviderOperation.newDelete(deleteUri)
                            .withSelection(selection, selectionArgs).build();
                    ArrayList<ContentProviderOperation> accountOperations = new ArrayList<>();
                    accountOperations.add(eventsUpdate);
                    context.getContentResolver().applyBatch("com.android.calendar", accountOperations);
                } catch (IllegalArgumentException | OperationApplicationException | RemoteException e) {
                    //Ignore here
                    LogUtil.logException(e);
                }

                // now we can write the downloaded holidays to the calendar
                HolidaysDialogFragment.fillHolidaysCalendar(context, calendarModel, holidayItems);
            } catch (IOException e) {
                // stop the update without saving the update time
                return Result.success();
            } finally {
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        // The time captured before any download is stored, so a file changed while this run was in
        // progress has a later Last-Modified time than the stored value and is downloaded again
        // next time.
        if (isSchoolHolidays) {
            SettingsHelper.Setup.setLastUpdateSchoolHolidays(context, currentTime);
        } else {
            SettingsHelper.Setup.setLastUpdatePublicHolidays(context, currentTime);
        }

        return Result.success();
    }
}
