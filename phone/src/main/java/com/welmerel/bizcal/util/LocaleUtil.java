/*
 * Chooses the first day of the week for the user's country, and turns language-setting strings
 * into Locale objects. The week-start logic draws on two sources: the country, taken from the app
 * configuration or the SIM/network, and the language of the default locale. The checks run in a
 * fixed order, and the first one that matches wins.
 */
package com.welmerel.bizcal.util;

import android.content.Context;
import android.view.View;

import java.util.Calendar;
import java.util.Locale;

public abstract class LocaleUtil {
    public static final String[] COUNTRY_CODES_WESTERN_ARABIC_NUMERALS = new String[]{"LBY", "DZA", "TUN", "MAR", "ESH", "MRT", "MLI", "NER", "TCD", "PAK"};

    /**
     * The country is the region of the first configured locale, or the value from
     * LocationUtil.getUserCountry when useSimNetworkCountry is true. All country comparisons
     * ignore case.
     */
    public static int getCountriesWeekStartDay(Context context, boolean useSimNetworkCountry) {
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        if (useSimNetworkCountry) {
            country = LocationUtil.getUserCountry(context);
        }

        // The language is read from the default locale, not from the configuration locale used for
        // the country.
        Locale locale = Locale.getDefault();

        if(country.equalsIgnoreCase(Locale.US.getCountry()) ||
                    country.equalsIgnoreCase(Locale.CANADA.getCountry()) ||
                    country.equalsIgnoreCase(Locale.JAPAN.getCountry()) ||
                    country.equalsIgnoreCase(Locale.KOREA.getCountry()) ||
                    country.equalsIgnoreCase(Locale.CHINA.getCountry()) ||
                    country.equalsIgnoreCase(Locale.TAIWAN.getCountry()) ||
                    country.equalsIgnoreCase("MX") || // Mexico
                    country.equalsIgnoreCase("BR") || // Brazil
                    country.equalsIgnoreCase("VE") || // Venezuela
                    country.equalsIgnoreCase("CO") || // Colombia
                    country.equalsIgnoreCase("EC") || // Ecuador
                    country.equalsIgnoreCase("PE") || // Peru
                    country.equalsIgnoreCase("BO") || // Bolivia
                    country.equalsIgnoreCase("CL") || // Chile
                    country.equalsIgnoreCase("AR") || // Argentina
                    country.equalsIgnoreCase("ZA") || // South Africa
                    country.equalsIgnoreCase("PH") || // The Philippines
                    country.equalsIgnoreCase("IL")) { // Israel
            return Calendar.SUNDAY;
        } else if (country.equalsIgnoreCase("EG") || // Egypt
                    country.equalsIgnoreCase("SA") || // Saudi Arabia
                    country.equalsIgnoreCase("AE") || // United Arab Emirates
                    country.equalsIgnoreCase("IR") || // Iran
                    (locale.getLanguage().equals("ar") && !country.equalsIgnoreCase("MA"))) { // Arabic
            return Calendar.SATURDAY;
        } else if (context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL && !country.equalsIgnoreCase("MA")) {
            // for all other countries that use right to left language, but don't start the week on saturday use sunday as start of week
            return Calendar.SUNDAY;
        } else {
            return Calendar.MONDAY;
        }
    }

    /**
     * language must not be null, because a switch on a null string throws. The four resource-style
     * tags listed are mapped to their language and region. Any other value is used whole as the
     * language code, so "de" becomes new Locale("de").
     */
    public static Locale getLocaleFromLanguage(String language) {
        Locale locale;
        switch (language) {
            case "pt-rBR":
                locale = new Locale("pt", "BR");
                break;
            case "zh-rCN":
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case "zh-rTW":
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case "el-rGR":
                locale = new Locale("el", "GR");
                break;
            default:
                locale = new Locale(language);
        }
        return locale;
    }
}
