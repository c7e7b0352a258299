/*
 * Lets the user pick a country, and then a region when the download service answers with a region
 * list, and creates a local calendar filled with that place's public or school holidays. onCreate
 * builds two index-aligned arrays of display names and codes, with the user's own country first. A
 * list click starts HolidaysDownloadIntentService with a PendingIntent for request code 1442.
 * onActivityResult then either relists with region names, switching mMode to 1, or parses data
 * lines into all-day UTC events. addHolidaysCalendar inserts a new calendar plus its events unless
 * one with the same account name exists. mFilePath collects the country code and then the cleaned
 * region name, and it also serves as the calendar's unique key.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.ops.CalendarLoaderHelper;
import com.welmerel.bizcal.data.schoolholidays.HolidaysDownloadIntentService;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.util.LocationUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.NetworkUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.StoreUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class HolidaysDialogFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {
    private boolean mStartedFromMenu;
    private boolean mSchoolHolidays;

    private ListView mListView;
    private ListPickerDialogAdapter mListAdapter;
    /**
     * Index-aligned with mCountryCodesHolidays: entry i here is the display name for the code at
     * entry i there, so a clicked position reads both.
     */
    private String[] mCountriesHolidays;
    private String[] mCountryCodesHolidays;
    private String[] mRegionsHolidays;

    private DialogActivity mActivity;
    /**
     * 0 while countries are listed, 1 once a region list has arrived; onItemClick and getTitle
     * both branch on it.
     */
    private int mMode = 0;
    private ProgressBar mProgressBar;
    private String mSelectedCountry;
    private String mSelectedCountryCode;
    /**
     * For Belgium this keeps the region name as displayed, for the calendar name, while
     * mSelectedRegion holds a fixed name used in the file path.
     */
    private String mSelectedRegionBelgium;
    private String mSelectedRegion;
    /**
     * Holds the country code first; in region mode "_" plus the cleaned region name is appended.
     * It is sent to the service and also keys the calendar account name.
     */
    private String mFilePath;

    /**
     * Shortcut for the public-holidays case, with schoolHolidays set to false.
     */
    public static Bundle createBundle(boolean startedFromMenu) {
        return createBundle(startedFromMenu, false);
    }

    /**
     * The keys written here are the ones onCreate reads back; without arguments both flags stay
     * false.
     */
    public static Bundle createBundle(boolean startedFromMenu, boolean schoolHolidays) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("started_from_menu", startedFromMenu);
        bundle.putBoolean("school_holidays", schoolHolidays);
        return bundle;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            mStartedFromMenu = getArguments().getBoolean("started_from_menu", false);
            mSchoolHolidays = getArguments().getBoolean("school_holidays", false);
        }
        mActivity = (DialogActivity) getActivity();

        // The three arrays are read by the same index, so entry i of each must describe the same
        // country; countryCodes entries are matched against a lowercased country code.
        String[] countries = getResources().getStringArray(R.array.holidays_countries);
        String[] countryCodes = getResources().getStringArray(R.array.country_codes_iso_3166);
        String[] countryCodesGoogle = getResources().getStringArray(R.array.holidays_country_codes);
        
        // drop-down contains "Belgium"
        // replace this with proper language
        String language = Locale.getDefault().getLanguage();
        // Only the display name of the Belgium entry changes; its codes stay the same.
        if(language.equals("fr") || language.equals("nl")) {
            for(int i = 0; i < countries.length; i++) {
                if(countries[i].equals("Belgium")) {
                    countries[i] = language.equals("fr") ? "Belgique" : "Belgi\u00eb";
                    break;
                }    
            }
        }

        Set<String> supportedCountries = SettingsHelper.Setup.getCountriesWithSchoolHolidays(mActivity);
        // In school mode the arrays hold one slot per supported country, otherwise one per country
        // in the resource list.
        mCountryCodesHolidays = new String[mSchoolHolidays ? supportedCountries.size() : countries.length];
        mCountriesHolidays = new String[mSchoolHolidays ? supportedCountries.size() : countries.length];

        // the user's own country goes first, if it is available
        int counter = 0;
        // Lowercased so that it can match the entries of countryCodes.
        String userCountry = LocationUtil.getUserCountry(mActivity).toLowerCase();
        for(int i = 0; i < countryCodes.length; i++) {
            if(countryCodes[i].equals(userCountry)) {
                if(supportedCountries.contains(userCountry) || !mSchoolHolidays) {
                    // School mode stores the ISO code itself; public mode stores the code at the
                    // same index in holidays_country_codes. If the user's country sits at index 5
                    // and qualifies, slot 0 gets it and counter becomes 1, so the second pass
                    // fills from slot 1.
                    mCountryCodesHolidays[0] = mSchoolHolidays ? userCountry : countryCodesGoogle[i];
                    mCountriesHolidays[0] = countries[i];
                    counter = 1;
                    break;
                }
            }
        }
        for(int i = 0; i < countryCodes.length; i++) {
            String countryCode = countryCodes[i];
            // Skipping the user's code keeps it from appearing twice, since the first pass may
            // already have placed it in slot 0.
            if(!countryCode.equals(userCountry)) {
                if(supportedCountries.contains(countryCode) || !mSchoolHolidays) {
                    mCountryCodesHolidays[counter] = mSchoolHolidays ? countryCode : countryCodesGoogle[i];
                    mCountriesHolidays[counter] = countries[i];
                    counter++;
                }
            }
        }
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_holidays, container, false);
        // This country adapter is replaced by a region adapter in onActivityResult when the
        // service returns regions.
        mListAdapter = new ListPickerDialogAdapter(mActivity, this, mCountriesHolidays, false, false);
        mListView = (ListView) view.findViewById(R.id.holidays_list);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // progress bar
        ViewGroup layout = (ViewGroup) mActivity.findViewById(R.id.dialog_root_layout);
        // Created here because it is added to the activity's root layout, which must already
        // exist. It sits at child index 1 and stays hidden until an item is clicked.
        mProgressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyle);
        mProgressBar.setVisibility(View.GONE);
        layout.addView(mProgressBar, 1);
    }

    @Override
    public String getTitle(Resources resources) {
        if(mMode == 0) {
            // onActivityResult calls refreshActionBar after setting mMode to 1, so the title moves
            // to the region prompt.
            return resources.getString(StoreUtil.getActiveStore() == 7 ? R.string.select_country_region : R.string.select_country);
        } else {
            return resources.getString(R.string.select_region);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Without a connection the whole dialog closes through finish(false), with RESULT_OK and
        // no success toast.
        if (!NetworkUtil.checkNetworkConnection(mActivity)) {
            Toast.makeText(mActivity, R.string.request_failed, Toast.LENGTH_LONG).show();
            finish(false);
            return;
        }
        if (mMode == 0) {
            mSelectedCountry = mCountriesHolidays[position];
            mSelectedCountryCode = mCountryCodesHolidays[position];
            // In country mode the path starts as the bare code; a region click later extends it.
            mFilePath = mCountryCodesHolidays[position];
        } else if (mMode == 1) {
            // For Belgium, position 0 maps to one fixed region name and every other position to
            // the other. The path therefore does not depend on the language of the listed names.
            if ("be".equals(mFilePath)) {
                mSelectedRegionBelgium = mRegionsHolidays[position];
                mSelectedRegion = setRegionByPositionForBelgium(position);
            } else {
                mSelectedRegion = mRegionsHolidays[position];
            }

            // For example, path "xx" and region "North Region" become "xx_North-Region".
            mFilePath += "_" + replaceSpecialChars(mSelectedRegion);
        }

        // The same download is used for both steps; the service reply decides whether regions or
        // holiday lines come back.
        startHolidaysDownloadService();

        // show progress bar
        mDialogContent.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Only two outcomes exist: position 0 gives the first name and any other position gives the
     * second.
     */
    private String setRegionByPositionForBelgium(int position) {
        if (position == 0) {
            return "Flandre";
        } else {
            return "Walloni\u00eb en Brussel";
        }
    }

    private void startHolidaysDownloadService() {
        // The service can report back through this PendingIntent; 1442 is the request code that
        // onActivityResult checks.
        PendingIntent pendingIntent = mActivity.createPendingResult(
                1442, new Intent(), 0);

        Intent intent = new Intent(mActivity.getApplicationContext(), HolidaysDownloadIntentService.class);
        intent.putExtra("file_path", mFilePath);
        intent.putExtra("country_code", mSelectedCountryCode);
        intent.putExtra("pending_result", pendingIntent);
        intent.putExtra("school_holidays", mSchoolHolidays);
                
        mActivity.startService(intent);
    }

    /**
     * Returns false after a toast when a calendar with the same account name already exists.
     * Otherwise it returns true after creating and filling the calendar.
     */
    private boolean addHolidaysCalendar(ArrayList<Event> mHolidaysList) {
        // check, if calendar already exists
        String uniqueAccountName = (mSchoolHolidays ? "school_holidays" : "holidays_account") + "_" + mFilePath;
        ArrayList<CalendarModel> existingCalendars = CalendarLoaderHelper.loadHolidaysCalendars(mActivity,
                mSchoolHolidays ? "school_holidays" : "holidays_account");
        for (CalendarModel calendarModel : existingCalendars) {
            if (calendarModel.getAccountName().equals(uniqueAccountName)) {
                Toast.makeText(mActivity,
                        mSchoolHolidays ? R.string.school_holidays_calendar_already_exists : R.string.public_holidays_calendar_already_exists, Toast.LENGTH_LONG).show();
                return false;
            }
        }

        int color;
        // The color depends on how many school-holiday calendars already exist: 0 gives the first
        // color, 1 the second, and 2 or more the third.
        if(mSchoolHolidays) {
            if(existingCalendars.size() == 0) {
                // first
                color = mActivity.getResources().getColor(R.color.first_school_holiday_calendar_color);
            } else if(existingCalendars.size() == 1) {
                // second
                color = mActivity.getResources().getColor(R.color.second_school_holiday_calendar_color);
            } else {
                // third
                color = mActivity.getResources().getColor(R.color.third_school_holiday_calendar_color);
            }
        } else {
            color = mActivity.getResources().getColor(R.color.default_holiday_calendar_color);
        }

        CalendarModel calendarModel = new CalendarModel();
        calendarModel.setAccountName(uniqueAccountName);
        calendarModel.setAccountType(CalendarContract.ACCOUNT_TYPE_LOCAL);
        // The calendar name uses the country when no region was chosen, the displayed Belgian name
        // for "be_" paths, and otherwise the chosen region.
        String selectedRegion = mSelectedRegion == null ? mSelectedCountry : mFilePath.startsWith("be_") ? mSelectedRegionBelgium : mSelectedRegion;
        calendarModel.setName(mActivity.getString(
                mSchoolHolidays ? R.string.school_holidays_country_or_region : R.string.holidays_country_or_region, selectedRegion));
        calendarModel.setFavorite(225);
        calendarModel.setVisible(true);
        calendarModel.setColor(color);
        calendarModel.setOriginalColor(calendarModel.getColor());

        // save calendar
        calendarModel.insertBlocking(mActivity);
        // Runs after insertBlocking because each event takes calendarModel.getId() as its
        // collection id.
        fillHolidaysCalendar(mActivity, calendarModel, mHolidaysList);

        // The last-update time for each kind is stored only the first time, while the saved value
        // is still 0.
        if(mSchoolHolidays && SettingsHelper.Setup.getLastUpdateSchoolHolidays(mActivity) == 0) {
            SettingsHelper.Setup.setLastUpdateSchoolHolidays(mActivity, System.currentTimeMillis());
        } else if(!mSchoolHolidays && SettingsHelper.Setup.getLastUpdatePublicHolidays(mActivity) == 0) {
            SettingsHelper.Setup.setLastUpdatePublicHolidays(mActivity, System.currentTimeMillis());
        }
        return true;
    }

    /**
     * Points every event at the given calendar and writes them all in one bulkInsert. A
     * SecurityException from the provider is logged and swallowed, so no event rows are written
     * and the caller gets no error.
     */
    public static void fillHolidaysCalendar(Context context, CalendarModel calendarModel, ArrayList<Event> holidaysList) {
        try {
            ArrayList<ContentValues> values = new ArrayList<>();
            for (Event event : holidaysList) {
                event.setCollectionId(calendarModel.getId());
                event.setAccountType(calendarModel.getAccountType());

                values.add(event.toValues(true, false, context));
            }
            ContentValues[] valuesArray = new ContentValues[values.size()];
            values.toArray(valuesArray);

            context.getContentResolver().bulkInsert(CalendarContract.Events.CONTENT_URI, valuesArray);
        } catch (SecurityException ex) {
            LogUtil.logException(ex);
        }
    }

    @Override
    public void callFinish() {
        // Closes with result code 0 and no data.
        mActivity.finish(0, null);
    }

    /**
     * Always returns RESULT_OK with an empty intent; success only controls the toast, which is
     * shown only when the dialog was started from the menu.
     */
    public void finish(boolean success) {
        Intent data = new Intent();

        if(mStartedFromMenu && success) {
            Toast.makeText(mActivity, mSchoolHolidays ? R.string.school_holidays_calendar_added : R.string.holidays_calendar_added, Toast.LENGTH_SHORT).show();
        }

        mActivity.finish(Activity.RESULT_OK, data);
    }
    
    /**
     * Order matters here: ": " and ", " become "-" before plain spaces do. So "A: B, C" gives
     * "A-B-C" rather than "A:-B,-C". Apostrophes are dropped, and each listed accented letter is
     * replaced with an ASCII spelling, sometimes two letters long.
     */
    public static String replaceSpecialChars(String string){
        return string.replace("'", "")
                .replace(": ", "-")
                .replace(", ", "-")
                .replace(" ", "-")
                .replace("\u00e4", "ae")
                .replace("\u00f6", "oe")
                .replace("\u00d6", "Oe")
                .replace("\u00fc", "ue")
                .replace("\u00df", "ss")
                .replace("\u00f3", "o")
                .replace("\u00f1", "n")
                .replace("\u00ed", "i")
                .replace("\u00e7", "c")
                .replace("\u00e9", "e")
                .replace("\u0119", "e")
                .replace("\u015b", "s")
                .replace("\u0144", "n")
                .replace("\u0105", "a")
                .replace("\u0142", "l")
                .replace("\u010f", "d")
                .replace("\u00e5", "a")
                .replace("\u00c5", "A")
                .replace("\u017e", "z")
                .replace("\u011b", "e")
                .replace("\u0159", "r")
                .replace("\u0161", "s")
                .replace("\u00e1", "a")
                .replace("\u016f", "u")
                .replace("\u010d", "c")
                .replace("\u00fd", "y")
                .replace("\u010c", "C")
                .replace("\u017d", "Z")
                .replace("\u0148", "n")
                .replace("\u00da", "U")
                .replace("\u0160", "S")
                .replace("\u00f8", "o")
                .replace("\u00d8", "O")
                .replace("\u00e6", "ae")
                .replace("\u00c6", "Ae")
                .replace("\u00eb", "e");
    }
    
    /**
     * Each line must hold exactly three comma-separated fields: title, start date and end date.
     * One malformed line makes the whole result null.
     */
    public static ArrayList<Event> getSchoolHolidayItems(ArrayList<String> lines, String countryCode) {
        ArrayList<Event> mSchoolHolidays = new ArrayList<>();

        TimeZone utcZone = TimeZone.getTimeZone("UTC");
        // One UTC calendar, set to midnight, is reused for every date; processDate only changes
        // its year, month and day, so every value is midnight UTC.
        Calendar mCalendar = SharedDateTimeUtil.setToMidnight(Calendar.getInstance(utcZone));

        for (String line : lines) {
            String[] parts = line.split(",");
            if(parts.length != 3) {
                return null;
            }
            
            Event event = new Event();

            String title = getTitleInProperLanguage(parts[0].trim(), countryCode);
            event.setTitle(title);

            long startDate = processDate(parts[1].trim(), mCalendar, false);
            event.setDtstart(startDate);

            // The end date is moved to the next day, so the all-day event includes its last day.
            long endDate = processDate(parts[2].trim(), mCalendar, true);
            event.setDtend(endDate);

            event.setAllDay(true);
            event.setTimeZone(utcZone.getID());

            mSchoolHolidays.add(event);
        }

        return mSchoolHolidays;
    }

    /**
     * Each line is a title and one date. Splitting at the last comma lets titles contain commas; a
     * line with no comma makes the whole result null.
     */
    public static ArrayList<Event> getPublicHolidayItems(ArrayList<String> lines, String countryCode) {
        ArrayList<Event> mPublicHolidays = new ArrayList<>();

        TimeZone utcZone = TimeZone.getTimeZone("UTC");
        Calendar mCalendar = SharedDateTimeUtil.setToMidnight(Calendar.getInstance(utcZone));

        for (String line : lines) {
            int splitIndex = line.lastIndexOf(",");
            if(splitIndex == -1) {
                return null;
            }
            String title = line.substring(0, splitIndex);
            String date = line.substring(splitIndex + 1);

            title = getTitleInProperLanguage(title, countryCode);

            Event event = new Event();
            event.setTitle(title);

            long startDate = processDate(date.trim(), mCalendar, false);
            event.setDtstart(startDate);

            // Start and end come from the same date, with the end moved one day later, so each
            // holiday is a single all-day event.
            long endDate = processDate(date.trim(), mCalendar, true);
            event.setDtend(endDate);

            event.setAllDay(true);
            event.setTimeZone(utcZone.getID());

            mPublicHolidays.add(event);
        }

        return mPublicHolidays;
    }

    /**
     * Codes are compared in uppercase, so "be" matches "BE". Any unlisted or null code returns the
     * title unchanged.
     */
    private static String getTitleInProperLanguage(String title, String countryCode) {
        if(countryCode != null) {
            switch (countryCode.toUpperCase()) {
                case "BE":
                case "BEL":
                    return parseTitleForLanguage(title, new String[]{"nl", "fr", "de"});
                case "CHE":
                    return parseTitleForLanguage(title, new String[]{"de", "fr", "it"});
                case "CAN":
                    return parseTitleForLanguage(title, new String[]{"en", "fr"});
                case "SGP":
                    return parseTitleForLanguage(title, new String[]{"en", "zh", "ms", "ta"});
            }
        }
        return title;
    }

    /**
     * The title is used as one "/"-separated part per language, in the order given. For
     * ["en","fr"], the title "A / B" on a French device gives "B". The title stays whole if the
     * device language is not in the list or the part count differs.
     */
    private static String parseTitleForLanguage(String title, String[] languages) {
        String language = Locale.getDefault().getLanguage();
        if(!Arrays.asList(languages).contains(language)) {
            return title;
        }
        if(title.contains("/")) {
            String[] splits = title.split("/");
            if(splits.length != languages.length) {
                return title;
            }
            for(int i = 0; i < splits.length; i++) {
                if(languages[i].equals(language)) {
                    return splits[i].trim();
                }
            }
        }
        return title;
    }

    /**
     * Expects day.month.year separated by the first and last dots. Missing dots or non-numeric
     * parts throw a StringIndexOutOfBoundsException or NumberFormatException, which nothing here
     * catches.
     */
    private static long processDate(String date, Calendar calendar, boolean nextDay) {
        int indexOfFirst = date.indexOf(".");
        int indexOfSecond = date.lastIndexOf(".");
        String sDD = date.substring(0, indexOfFirst);
        int day = Integer.parseInt(sDD);
        String sMM = date.substring(indexOfFirst + 1, indexOfSecond);
        int month = Integer.parseInt(sMM) - 1; // january has index 0
        String sYYYY = date.substring(indexOfSecond + 1);
        int year = Integer.parseInt(sYYYY);
        // This changes the caller's shared calendar; adding one day rolls over into the next month
        // or year when needed.
        calendar.set(year, month, day);
        if(nextDay) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return calendar.getTimeInMillis();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1442) {
            // A result code of 0 carries data here, and any other code counts as a failed
            // download.
            if (resultCode == 0) {
                boolean regions = data.getBooleanExtra("is_regions", false);
                ArrayList<String> lines = data.getStringArrayListExtra("lines");
                // Without lines nothing happens here.
                if(lines == null) {
                    return;
                }

                // A region list switches the dialog into region mode in place, with a new adapter,
                // the content shown again and the spinner hidden, instead of closing.
                if(regions) {
                    mRegionsHolidays = lines.toArray(new String[lines.size()]);
                    mMode = 1;
                    mListAdapter = new ListPickerDialogAdapter(mActivity, this, mRegionsHolidays, false, false);
                    mListView.setAdapter(mListAdapter);
                    mListView.setOnItemClickListener(this);

                    mDialogContent.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);

                    refreshActionBar();
                } else {
                    ArrayList<Event> events = mSchoolHolidays ? getSchoolHolidayItems(lines, mSelectedCountryCode) : getPublicHolidayItems(lines, mSelectedCountryCode);
                    // Null means a line did not match the expected format.
                    if(events == null) {
                        mProgressBar.setVisibility(View.GONE);
                        Toast.makeText(mActivity, R.string.error_try_again, Toast.LENGTH_LONG).show();
                        finish(false);
                        return;
                    }

                    // finish receives whether a new calendar was actually added, so a duplicate
                    // produces no success toast.
                    finish(addHolidaysCalendar(events));
                }
            } else {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(mActivity, R.string.error_try_again, Toast.LENGTH_LONG).show();
                finish(false);
            }
        }
    }
}
