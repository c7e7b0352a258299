/*
 * Builds TimeZoneItem records for a time zone picker from ICU time zone data: names, country,
 * offsets and the current wall-clock time in each zone. loadAvailableTimeZones builds the full
 * list in three passes: every ICU ID containing "/", then the cities in TimeZoneCity.CITIES that
 * have a localized string resource, then a fixed table of US states. getTimeZoneItemById builds a
 * single item. Every item is made by getInitTimeZoneItem, which formats the local time with
 * getTimeString from one UTC hour and minute taken at the start of the public call, so all items
 * in a list share the same reference moment. There is no shared state; all values travel as
 * parameters.
 */
package com.welmerel.androidextensions.timezonepicker;

import android.content.Context;
import android.icu.util.Calendar;
import android.icu.util.TimeZone;
import android.text.TextUtils;

import com.welmerel.timezone_city_creator.TimeZoneCity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * A holder for static helpers only; being abstract, it cannot be instantiated directly.
 */
public abstract class TimeZoneUtil {
    /**
     * Returns null for an empty ID, for a null zone from ICU, or when getInitTimeZoneItem rejects
     * the ID (a "SystemV/" prefix or an unknown region). When isCityWanted is false, the item
     * keeps its zone and country data but both city name fields are cleared.
     */
    public static TimeZoneItem getTimeZoneItemById(String timeZoneId, boolean isCityWanted, boolean is24HourFormat, String amText, String pmText) {
        if (TextUtils.isEmpty(timeZoneId)) {
            return null;
        }
        if (TimeZone.getTimeZone(timeZoneId) == null) {
            return null;
        }

        // The UTC hour and minute are what getTimeString later shifts by the zone offset.
        // utc.getTime() is also passed as the moment at which daylight time is checked.
        Calendar utc = Calendar.getInstance(android.icu.util.TimeZone.getTimeZone("UTC"));
        int currentHour = utc.get(Calendar.HOUR_OF_DAY);
        int currentMinute = utc.get(Calendar.MINUTE);

        // Epoch milliseconds do not depend on the calendar's zone, so this value can be handed to
        // any zone's getOffset.
        long now = Calendar.getInstance().getTimeInMillis();
        TimeZoneItem timeZone = getInitTimeZoneItem(timeZoneId, currentHour, currentMinute,
            now, is24HourFormat, amText, pmText, utc.getTime());
        // The clearing must happen after the item is built, because getInitTimeZoneItem fills the
        // English city name from the zone ID.
        if (!isCityWanted && timeZone != null) {
            timeZone.setRegionOrCityNameEnglish(null);
            timeZone.setDisplayableCityName(null);
        }
        return timeZone;
    }

    /**
     * The list is in insertion order and is not deduplicated. The same zone can appear once as a
     * plain ICU entry, once or more as a named city, and again for each US state mapped to it. If
     * ICU returns no IDs, the result is an empty list and the city and state passes are skipped.
     */
    public static ArrayList<TimeZoneItem> loadAvailableTimeZones(Context context, boolean is24HourFormat, String amText, String pmText) {
        Calendar utc = Calendar.getInstance(android.icu.util.TimeZone.getTimeZone("UTC"));
        int currentHour = utc.get(Calendar.HOUR_OF_DAY);
        int currentMinute = utc.get(Calendar.MINUTE);

        ArrayList<TimeZoneItem> tempResult = new ArrayList<>();
        // These are ICU's full set of IDs, including aliases and Etc/ offset zones. Only the "/"
        // filter below and the checks in getInitTimeZoneItem narrow them down.
        String[] timeZoneIds = android.icu.util.TimeZone.getAvailableIDs();
        if (timeZoneIds != null) {
            long now = Calendar.getInstance().getTimeInMillis();
            Date dateNow = utc.getTime();
            for (String timeZoneId : timeZoneIds) {
                //only IDs of the form Area/Location
                if (timeZoneId.contains("/")) {
                    // A null item here means the ID was rejected, for example a "SystemV/" ID or
                    // one whose region lookup threw. Such IDs are silently skipped.
                    TimeZoneItem timeZone = getInitTimeZoneItem(timeZoneId, currentHour, currentMinute,
                        now, is24HourFormat, amText, pmText, dateNow);
                    if (timeZone != null) {
                        tempResult.add(timeZone);
                    }
                }
            }
            // The city and state entries are appended after all plain zones. This means they sit
            // at the end of the list, before any sorting the caller may do.
            addBigCities(tempResult, context, currentHour, currentMinute, now, is24HourFormat, amText, pmText, dateNow);
            addUsStates(tempResult, currentHour, currentMinute, now, is24HourFormat, amText, pmText, dateNow);
        }
        return tempResult;
    }

    /**
     * Each city's string resource is looked up by name at runtime. getIdentifier returns 0 when no
     * resource of that name exists, so a city with no localized string is left out of the list
     * rather than shown untranslated. The localized name becomes the displayable city name, and
     * the city's English name replaces the one derived from the zone ID.
     */
    private static void addBigCities(ArrayList<TimeZoneItem> tempResult, Context context, int currentHour, int currentMinute,
                                    long now, boolean is24HourFormat, String amLabel, String pmLabel, Date dateNow) {
        for (TimeZoneCity city : TimeZoneCity.CITIES) {
            int resId = context.getResources().getIdentifier(city.getStringResId(), "string", context.getPackageName());
            if (resId > 0) {
                String displayableCityName = context.getString(resId);
                String cityNameEnglish = city.getCity();
                addSpecificTimeZone(tempResult, city.getTimeZoneId(), displayableCityName,
                    cityNameEnglish, currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
            }
        }
    }

    /**
     * A fixed table mapping US states to US/ zone IDs, appended in alphabetical order of state. A
     * state that spans several zones gets one entry per zone: Florida appears under US/Eastern and
     * US/Central. The English state name is stored in the region/city field. The displayable city
     * name is always null here, so a UI must fall back to the English name.
     */
    private static void addUsStates(ArrayList<TimeZoneItem> tempResult, int currentHour, int currentMinute, long now, boolean is24HourFormat, String amLabel, String pmLabel, Date dateNow) {
        addSpecificTimeZone(tempResult, "US/Central",          null, "Alabama",       currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Alaska",           null, "Alaska",        currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Arizona",          null, "Arizona",       currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Central",          null, "Arkansas",      currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Pacific",          null, "California",    currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Mountain",         null, "Colorado",      currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Eastern",          null, "Connecticut",   currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Eastern",          null, "Delaware",      currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Eastern",          null, "Florida",       currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Central",          null, "Florida",       currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Eastern",          null, "Georgia",       currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Mountain",         null, "Idaho",         currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Pacific",          null, "Idaho",         currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Central",          null, "Illinois",      currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        // Indiana uses two dedicated IDs instead of US/Eastern and US/Central. Its entries carry
        // those zones' own names and offsets.
        addSpecificTimeZone(tempResult, "US/East-Indiana",     null, "Indiana",       currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Indiana-Starke",   null, "Indiana",       currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Central",          null, "Iowa",          currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Mountain",         null, "Kansas",        currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Central",          null, "Kansas",        currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Eastern",          null, "Kentucky",      currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Central",          null, "Kentucky",      currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Central",          null, "Louisiana",     currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Eastern",          null, "Maine",         currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Eastern",          null, "Maryland",      currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Eastern",          null, "Massachusetts", currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Michigan",         null, "Michigan",      currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Central",          null, "Michigan",      currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Central",          null, "Minnesota",     currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Central",          null, "Mississippi",   currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Central",          null, "Missouri",      currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Mountain",         null, "Montana",       currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Central",          null, "Nebraska",      currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Mountain",         null, "Nebraska",      currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Pacific",          null, "Nevada",        currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Mountain",         null, "Nevada",        currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Eastern",          null, "New Hampshire", currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Eastern",          null, "New Jersey",    currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Mountain",         null, "New Mexico",    currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Eastern",          null, "New York",      currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Eastern",          null, "North Carolina",currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Central",          null, "North Dakota",  currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Mountain",         null, "North Dakota",  currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Eastern",          null, "Ohio",          currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Central",          null, "Oklahoma",      currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Pacific",          null, "Oregon",        currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Mountain",         null, "Oregon",        currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Eastern",          null, "Pennsylvania",  currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Eastern",          null, "Rhode Island",  currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Eastern",          null, "South Carolina",currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Central",          null, "South Dakota",  currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Mountain",         null, "South Dakota",  currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Eastern",          null, "Tennessee",     currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Central",          null, "Tennessee",     currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Central",          null, "Texas",         currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Mountain",         null, "Texas",         currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Mountain",         null, "Utah",          currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Eastern",          null, "Vermont",       currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Eastern",          null, "Virginia",      currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Pacific",          null, "Washington",    currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Eastern",          null, "West Virginia", currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Central",          null, "Wisconsin",     currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
        addSpecificTimeZone(tempResult, "US/Mountain",         null, "Wyoming",       currentHour, currentMinute, now, is24HourFormat, amLabel, pmLabel, dateNow);
    }

    /**
     * Builds a normal item and then overwrites both city names with the given ones, replacing the
     * name derived from the ID's last segment. A null displayable name is stored as is. If the ID
     * is rejected, nothing is added.
     */
    private static void addSpecificTimeZone(ArrayList<TimeZoneItem> tempResult, String timeZoneId, String displayableCityName,
                                            String cityNameEnglish, int currentHour, int currentMinute, long now,
                                            boolean is24HourFormat, String amLabel, String pmLabel, Date dateNow) {
        TimeZoneItem timeZone = getInitTimeZoneItem(timeZoneId, currentHour, currentMinute, now, is24HourFormat,
            amLabel, pmLabel, dateNow);
        if (timeZone != null) {
            timeZone.setDisplayableCityName(displayableCityName);
            timeZone.setRegionOrCityNameEnglish(cityNameEnglish);
            tempResult.add(timeZone);
        }
    }

    /**
     * Derives every field of an item from the zone ID at the given instant. It returns null for an
     * empty ID, a "SystemV/" ID, a null zone, or an ID for which ICU cannot give a region.
     * currentHour and currentMinute must be the UTC wall-clock time matching dateNow for the
     * formatted time to be right.
     */
    private static TimeZoneItem getInitTimeZoneItem(String timeZoneId, int currentHour,
                                                    int currentMinute, long timeInMillisForOffset, boolean is24HourFormat, String amText, String pmText, Date dateNow) {
        if (TextUtils.isEmpty(timeZoneId)) return null;
        if (timeZoneId.startsWith("SystemV/")) return null; //remove old or weird zones

        final android.icu.util.TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        if (timeZone == null) return null;

        // This is only true when the zone observes daylight time at all and dateNow falls inside
        // it. It chooses between the daylight and standard forms of every name and offset label
        // below.
        boolean inLightTime = timeZone.useDaylightTime() && timeZone.inDaylightTime(dateNow);
        final String timeZoneName = timeZone.getDisplayName(inLightTime, TimeZone.LONG, Locale.getDefault());
        final String shortName = timeZone.getDisplayName(inLightTime, TimeZone.SHORT_COMMONLY_USED, Locale.getDefault());

        final String displayableTimeZoneName;
        // When the long name is only a GMT offset, the generic long name is used instead.
        // Otherwise the short name is appended in parentheses only if it is a real abbreviation.
        // For example, a long name "Pacific Daylight Time" with short name "PDT" gives "Pacific
        // Daylight Time (PDT)". If the short name starts with "GMT", the long name stands alone.
        if (timeZoneName.startsWith("GMT")) {
            displayableTimeZoneName = timeZone.getDisplayName(inLightTime, TimeZone.LONG_GENERIC, Locale.getDefault());
        } else if (!shortName.startsWith("GMT")) {
            displayableTimeZoneName = timeZoneName + " (" + shortName + ")";
        } else {
            displayableTimeZoneName = timeZoneName;
        }

        final String region;
        // TimeZone.getRegion throws IllegalArgumentException for an ID it does not know. That
        // drops the whole item, which is how unusable IDs are kept out of the list.
        try {
            region = TimeZone.getRegion(timeZoneId);
        } catch (IllegalArgumentException e) {
            return null;
        }

        String countryCodeTwoDigits = null;
        String countryCodeThreeDigits = null;
        String exceptionalCode = null;
        String displayableCountryName = null;
        String displayableCountryNameEnglish = null;
        // "001" is the region code for the world, i.e. no country
        if (!"001".equals(region)) {
            // Pairing the default language with the zone's region makes getDisplayCountry return
            // the country name in the user's language.
            final Locale localeCountry = new Locale(Locale.getDefault().getLanguage(), region);

            displayableCountryName = localeCountry.getDisplayCountry();
            // Any "U.S." in the English country name is shortened to "US", so it matches the
            // US-style spelling used elsewhere in this file.
            displayableCountryNameEnglish = localeCountry.getDisplayCountry(Locale.US).replace("U.S.", "US");
            countryCodeThreeDigits = localeCountry.getISO3Country();
            countryCodeTwoDigits = region;
            // Great Britain gets the alternate code "UK" alongside "GB" and its three-letter code.
            // Every other region leaves exceptionalCode null.
            if ("GB".equals(region)) {
                exceptionalCode = "UK";
            }
        }

        // rawOffset is the standard offset with daylight time excluded. offsetInMillis is the real
        // offset at the given instant. For example, a zone at UTC-5 during daylight time has a raw
        // offset of -5 h and an offset of -4 h.
        final int rawOffset = timeZone.getRawOffset();
        final int offsetInMillis = timeZone.getOffset(timeInMillisForOffset);
        // Leading zeros are removed from the hour of the GMT label, so "GMT+05:30" becomes
        // "GMT+5:30" and "GMT-03:00" becomes "GMT-3:00". replace acts on every occurrence, not
        // just the first.
        final String displayableOffset = timeZone.getDisplayName(inLightTime, android.icu.util.TimeZone.LONG_GMT,
            Locale.getDefault()).replace("+0", "+").replace("-0", "-");

        String regionOrCityName = null;
        // The city name is the last path segment with underscores turned into spaces:
        // "America/New_York" gives "New York", and "America/Argentina/Buenos_Aires" gives "Buenos
        // Aires". IDs containing "Etc" or "GMT" name offsets rather than places and get none. An
        // ID ending in "/" splits into a single element and also gets none.
        if (!timeZoneId.contains("Etc") && !timeZoneId.contains("GMT") && timeZoneId.contains("/")) {
            String[] split = timeZoneId.split("/");
            if (split.length > 1) {
                regionOrCityName = split[split.length - 1].replace("_", " ");
            }
        }

        TimeZoneItem timeZoneItem = new TimeZoneItem(timeZone);
        timeZoneItem.setDisplayableTimeZoneName(displayableTimeZoneName);
        timeZoneItem.setCountryCode2Digits(countryCodeTwoDigits);
        timeZoneItem.setCountryCode3Digits(countryCodeThreeDigits);
        timeZoneItem.setCountryCodeExceptionalDigits(exceptionalCode);
        timeZoneItem.setDisplayableCountryName(displayableCountryName);
        timeZoneItem.setDisplayableCountryNameEnglish(displayableCountryNameEnglish);
        timeZoneItem.setRegionOrCityNameEnglish(regionOrCityName);
        timeZoneItem.setOffset(offsetInMillis);
        timeZoneItem.setRawOffset(rawOffset);
        timeZoneItem.setDisplayableOffset(displayableOffset);
        // The displayed time uses the real offset, so it includes daylight time when active. It is
        // fixed at build time and does not update by itself.
        timeZoneItem.setCurrentTime(getTimeString(offsetInMillis, currentHour, currentMinute, is24HourFormat, amText, pmText));
        timeZoneItem.setDaylightTimeActive(inLightTime);
        return timeZoneItem;
    }

    /**
     * Shifts the given UTC hour and minute by the offset, using manual carries, and wraps the
     * result into 0 to 23. Seconds in the offset are dropped by the conversion to minutes. Trace
     * for -3:30 at UTC 02:15: the split gives hours=3 and minutes=30. localMinute becomes -15,
     * which turns into 45 with hours=4. localHour is then -2, which becomes 22, so the result is
     * "22:45" or "10:45 PM".
     */
    private static String getTimeString(long offsetInMillis, int currentHour, int currentMinute, boolean is24HourFormat, String amText, String pmText) {
        final boolean isNegativeOffset = offsetInMillis < 0;
        offsetInMillis = Math.abs(offsetInMillis);

        int hours = (int) TimeUnit.MILLISECONDS.toHours(offsetInMillis);
        offsetInMillis -= TimeUnit.HOURS.toMillis(hours);
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(offsetInMillis);

        int localMinute;
        int localHour;
        // With a negative offset, a minute borrow adds one to the hours being subtracted, so the
        // hour goes back one more.
        if (isNegativeOffset) {
            localMinute = currentMinute - minutes;
            if (localMinute < 0) {
                localMinute += 60;
                hours++;
            }
            localHour = currentHour - hours;
        } else {
            localMinute = currentMinute + minutes;
            // With a positive offset, a minute carry works the other way. Trace for +5:45 at UTC
            // 23:30: 75 minutes becomes 15 with hours=6, giving localHour 29, which is then
            // reduced modulo 24 to 5, so "05:15".
            if (localMinute >= 60) {
                localMinute = localMinute % 60;
                hours++;
            }
            localHour = currentHour + hours;
        }
        // One addition of 24 suffices because the hour offset is bounded. With hours up to 13
        // after a borrow and currentHour at least 0, localHour never drops below -13.
        if (localHour < 0) {
            localHour = localHour + 24;
        }
        final int hour24 = localHour % 24;

        if (is24HourFormat) {
            return new StringBuilder()
                .append(hour24 < 10 ? "0" : "").append(hour24).append(":")
                .append(localMinute < 10 ? "0" : "").append(localMinute)
                .toString();
        } else {
            // The 12-hour form maps 0 to 12 and leaves the hour unpadded, while minutes stay two
            // digits. The label is chosen from the 24-hour value, so hour 0 becomes "12:05 " plus
            // amText and hour 12 becomes "12:05 " plus pmText.
            int hoursToDisplay = hour24 % 12;
            if (hoursToDisplay == 0) hoursToDisplay = 12;
            return new StringBuilder()
                .append(hoursToDisplay).append(":")
                .append(localMinute < 10 ? "0" : "").append(localMinute).append(" ")
                .append((hour24 >= 12 ? pmText : amText))
                .toString();
        }
    }
}
