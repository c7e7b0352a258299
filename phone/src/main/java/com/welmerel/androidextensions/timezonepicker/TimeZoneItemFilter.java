package com.welmerel.androidextensions.timezonepicker;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Filters time zone items by a search text, in the background. An item matches when a country
 * name (localised or English), city name (localised or English) or zone name starts with the text
 * (also after a space, so "york" finds "New York"), when the text is one of its country codes, or
 * when it is an offset such as "+2" or "GMT+5:30". Results keep the list order; country and code
 * matches come before city and zone name matches.
 */
public class TimeZoneItemFilter extends Filter {

    public interface FilterResultListener {
        void onResultsReady(List<TimeZoneItem> timeZoneItemList, String constraint);
    }

    private final List<TimeZoneItem> mTimeZones;
    private final FilterResultListener mListener;

    public TimeZoneItemFilter(List<TimeZoneItem> timeZones, FilterResultListener listener) {
        mTimeZones = timeZones != null ? new ArrayList<>(timeZones) : new ArrayList<>();
        mListener = listener;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        String query = constraint != null ? constraint.toString().trim().toLowerCase(Locale.getDefault()) : "";
        List<TimeZoneItem> first = new ArrayList<>();
        List<TimeZoneItem> second = new ArrayList<>();
        if (!query.isEmpty()) {
            for (TimeZoneItem item : mTimeZones) {
                if (matchesCountry(item, query)) {
                    first.add(item);
                } else if (matchesName(item.getDisplayableCityName(), query)
                        || matchesName(item.getRegionOrCityNameEnglish(), query)
                        || matchesName(item.getDisplayableTimeZoneName(), query)
                        || matchesName(item.getTimeZone().getID().replace('_', ' ').replace('/', ' '), query)
                        || matchesOffset(item, query)) {
                    second.add(item);
                }
            }
        }
        first.addAll(second);
        results.values = first;
        results.count = first.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        if (mListener != null) {
            List<TimeZoneItem> list = results.values != null ? (List<TimeZoneItem>) results.values : new ArrayList<>();
            mListener.onResultsReady(list, constraint != null ? constraint.toString() : null);
        }
    }

    private static boolean matchesCountry(TimeZoneItem item, String query) {
        return matchesName(item.getDisplayableCountryName(), query)
                || matchesName(item.getDisplayableCountryNameEnglish(), query)
                || query.equalsIgnoreCase(nullToEmpty(item.getCountryCode2Digits()))
                || query.equalsIgnoreCase(nullToEmpty(item.getCountryCode3Digits()))
                || query.equalsIgnoreCase(nullToEmpty(item.getCountryCodeExceptionalDigits()));
    }

    /**
     * True when name starts with the query, or one of its words does.
     */
    private static boolean matchesName(String name, String query) {
        if (name == null) {
            return false;
        }
        String lower = name.toLowerCase(Locale.getDefault());
        if (lower.startsWith(query)) {
            return true;
        }
        int index = lower.indexOf(query);
        while (index > 0) {
            char before = lower.charAt(index - 1);
            if (before == ' ' || before == '-' || before == '(' || before == '/') {
                return true;
            }
            index = lower.indexOf(query, index + 1);
        }
        return false;
    }

    /**
     * Matches "+2", "-5", "+5:30", "gmt+1" or "utc-3" against the current offset.
     */
    private static boolean matchesOffset(TimeZoneItem item, String query) {
        String q = query.replace("gmt", "").replace("utc", "").replace(" ", "");
        if (q.isEmpty() || (q.charAt(0) != '+' && q.charAt(0) != '-')) {
            return false;
        }
        int sign = q.charAt(0) == '-' ? -1 : 1;
        String[] parts = q.substring(1).split(":");
        try {
            int hours = Integer.parseInt(parts[0]);
            int minutes = parts.length > 1 && !parts[1].isEmpty() ? Integer.parseInt(parts[1]) : 0;
            int offset = sign * (hours * 3600000 + minutes * 60000);
            return offset == item.getOffset();
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String nullToEmpty(String s) {
        return s != null ? s : "";
    }
}
