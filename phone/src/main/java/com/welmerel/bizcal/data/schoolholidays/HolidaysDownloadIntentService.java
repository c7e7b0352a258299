package com.welmerel.bizcal.data.schoolholidays;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;

import com.welmerel.bizcal.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Downloads one holidays file, or a country's region list, and reports back through the
 * "pending_result" PendingIntent: code 0 with "lines" and "is_regions" on success, code 1 on an
 * IOException.
 */
public class HolidaysDownloadIntentService extends IntentService {

    private static final String TAG = HolidaysDownloadIntentService.class.getSimpleName();

    public HolidaysDownloadIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PendingIntent pendingResult = intent.getParcelableExtra("pending_result");
        String filePathPart = intent.getStringExtra("file_path");
        String countryOnly = intent.getStringExtra("country_code");
        // Without a path or country no result is sent at all, so the caller gets neither success
        // nor failure.
        if (filePathPart == null || countryOnly == null) {
            return;
        }

        boolean isSchoolHolidays = intent.getBooleanExtra("school_holidays", false);
        String url_str;
        if (isSchoolHolidays) {
            url_str = System.getProperty("bizcal.holidays.url", "https://www.calendar-data.example/files/") + "school_holidays/";
        } else {
            url_str = System.getProperty("bizcal.holidays.url", "https://www.calendar-data.example/files/") + "public_holidays/";
        }

        String folderUrl = url_str.concat(countryOnly);
        url_str = folderUrl.concat("/").concat(filePathPart);
        ArrayList<String> lines = new ArrayList<String>();
        boolean isRegions = false;

        try {
            URL url;
            if (isSchoolHolidays) {
                url = new URL(url_str.concat("_schoolholidays.txt"));
            } else {
                url = new URL(url_str.concat("_public-holidays.txt"));
            }

            InputStream inputStream = null;
            // check if "_schoolholidays.txt" or "_public-holidays.txt" exists, if not this means the selected
            // file path is a folder that contains several files with the postfix "_regions.txt" so we first
            // need to show the regions dialog where the user can choose the correct region file
            try {
                // Only Belgian file paths ending in "be" skip the existence check.
                if ("be".equals(countryOnly) && url_str.endsWith("be")) {
                    // file paths ending in "be" (Belgium) always use the regions file
                    isRegions = true;
                } else {
                    isRegions = !fileExists(url);
                }
            } catch (Exception e) {
                // the check failed, so try to open the holidays file directly and fall back to the regions file
                try {
                    // The stream opened here is reused below, so the file is not fetched twice.
                    inputStream = url.openStream();
                    isRegions = false;
                } catch (IOException ex) {
                    isRegions = true;
                }
            }

            // after this we can finally download all lines from the text file. If the file is a "_regions.txt" file (meaning
            // more than one region for a country is available) the lines array will become the regions list
            if (isRegions) {
                url = new URL(url_str.concat("_regions.txt"));
            }

            // This is null unless the fallback above already opened the holidays file.
            if (inputStream == null) {
                inputStream = url.openStream();
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            try {
                String line = null;
                while ((line = br.readLine()) != null) {
                    // Blank and whitespace-only lines are dropped.
                    if (line.trim().length() > 0) {
                        // Only the country code decides the language handling, not the file path.
                        if (isRegions && "be".equals(countryOnly)) {
                            // pick the nl/fr/de region name matching the device language and append result to list
                            String result = parseRegionForLanguage(line, new String[]{"nl", "fr", "de"});
                            lines.add(result);
                        } else {
                            lines.add(line);
                        }
                    }
                }
            } finally {
                br.close();
            }

            Intent result = new Intent();
            result.putStringArrayListExtra("lines", lines);
            result.putExtra("is_regions", isRegions);
            if (pendingResult != null) {
                pendingResult.send(this, 0, result);
            }
        } catch (IOException e) {
            try {
                if (pendingResult != null) {
                    pendingResult.send(1);
                }
            } catch (PendingIntent.CanceledException ex) {
                LogUtil.logException(ex);
            }
        } catch (PendingIntent.CanceledException e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Splits "a / b / c" on "/" and returns the part at the device language's index. With codes
     * {nl, fr, de} and language "fr", this gives "b". The input comes back unchanged if the
     * language is not listed, there is no "/", or the part count differs from the code count.
     */
    private static String parseRegionForLanguage(String input, String[] languageCodes) {
        String lang = Locale.getDefault().getLanguage();
        if (!Arrays.asList(languageCodes).contains(lang)) {
            return input;
        }

        if (input.contains("/")) {
            String[] splits = input.split("/");

            if (splits.length != languageCodes.length) {
                return input;
            } else {
                for (int i = 0; i < splits.length; i++) {
                    if (languageCodes[i].equals(lang)) {
                        return splits[i].trim();
                    }
                }
            }
        }

        return input;
    }

    /**
     * Throws on connection failure. The caller catches that and falls back to opening the file
     * directly.
     */
    private boolean fileExists(URL url) throws IOException {
        boolean isFile = true;
        HttpsURLConnection connection = null;
        // open connection to check if the url can be connected to and if yes, check if
        // file really is a "... _schoolholidays.txt" or "... _public-holidays.txt" file
        try {
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("HEAD");
            isFile = isTxtHolidayFile(connection);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return isFile;
    }

    private boolean isTxtHolidayFile(HttpsURLConnection connection) {
        Map<String, List<String>> map = connection.getHeaderFields();
        if (map != null && map.get("Content-Type") != null) {
            List<String> listContentType = map.get("Content-Type");
            // A first value of media type "text/plain" counts, with or without parameters such as
            // a charset.
            if (listContentType != null && listContentType.size() > 0 && listContentType.get(0) != null
                    && listContentType.get(0).split(";")[0].trim().equalsIgnoreCase("text/plain")) {
                return true;
            }
        }

        return false;
    }
}
