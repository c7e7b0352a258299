package com.welmerel.timezone_city_creator;

/**
 * Big cities that have no time zone id of their own (Munich lives in Europe/Berlin), so the time
 * zone picker can find them by name. Each entry has the English city name, its zone id and the
 * name of the string resource with the city's localised name; entries whose string resource does
 * not exist are not shown (see TimeZoneUtil).
 */
public final class TimeZoneCity {

    public static final TimeZoneCity[] CITIES = {
            new TimeZoneCity("Abu Dhabi", "Asia/Dubai", "city_abu_dhabi"),
            new TimeZoneCity("Atlanta", "America/New_York", "city_atlanta"),
            new TimeZoneCity("Bangalore", "Asia/Kolkata", "city_bangalore"),
            new TimeZoneCity("Barcelona", "Europe/Madrid", "city_barcelona"),
            new TimeZoneCity("Beijing", "Asia/Shanghai", "city_beijing"),
            new TimeZoneCity("Bonn", "Europe/Berlin", "city_bonn"),
            new TimeZoneCity("Boston", "America/New_York", "city_boston"),
            new TimeZoneCity("Canberra", "Australia/Sydney", "city_canberra"),
            new TimeZoneCity("Cape Town", "Africa/Johannesburg", "city_cape_town"),
            new TimeZoneCity("Chennai", "Asia/Kolkata", "city_chennai"),
            new TimeZoneCity("Cologne", "Europe/Berlin", "city_cologne"),
            new TimeZoneCity("Dallas", "America/Chicago", "city_dallas"),
            new TimeZoneCity("Delhi", "Asia/Kolkata", "city_delhi"),
            new TimeZoneCity("Düsseldorf", "Europe/Berlin", "city_dusseldorf"),
            new TimeZoneCity("Edinburgh", "Europe/London", "city_edinburgh"),
            new TimeZoneCity("Florence", "Europe/Rome", "city_florence"),
            new TimeZoneCity("Frankfurt", "Europe/Berlin", "city_frankfurt"),
            new TimeZoneCity("Geneva", "Europe/Zurich", "city_geneva"),
            new TimeZoneCity("Hamburg", "Europe/Berlin", "city_hamburg"),
            new TimeZoneCity("Houston", "America/Chicago", "city_houston"),
            new TimeZoneCity("Kyoto", "Asia/Tokyo", "city_kyoto"),
            new TimeZoneCity("Las Vegas", "America/Los_Angeles", "city_las_vegas"),
            new TimeZoneCity("Lyon", "Europe/Paris", "city_lyon"),
            new TimeZoneCity("Manchester", "Europe/London", "city_manchester"),
            new TimeZoneCity("Marseille", "Europe/Paris", "city_marseille"),
            new TimeZoneCity("Miami", "America/New_York", "city_miami"),
            new TimeZoneCity("Milan", "Europe/Rome", "city_milan"),
            new TimeZoneCity("Mumbai", "Asia/Kolkata", "city_mumbai"),
            new TimeZoneCity("Munich", "Europe/Berlin", "city_munich"),
            new TimeZoneCity("Osaka", "Asia/Tokyo", "city_osaka"),
            new TimeZoneCity("Philadelphia", "America/New_York", "city_philadelphia"),
            new TimeZoneCity("Rio de Janeiro", "America/Sao_Paulo", "city_rio_de_janeiro"),
            new TimeZoneCity("Saint Petersburg", "Europe/Moscow", "city_saint_petersburg"),
            new TimeZoneCity("San Diego", "America/Los_Angeles", "city_san_diego"),
            new TimeZoneCity("San Francisco", "America/Los_Angeles", "city_san_francisco"),
            new TimeZoneCity("Seattle", "America/Los_Angeles", "city_seattle"),
            new TimeZoneCity("Stuttgart", "Europe/Berlin", "city_stuttgart"),
            new TimeZoneCity("Venice", "Europe/Rome", "city_venice"),
            new TimeZoneCity("Washington", "America/New_York", "city_washington"),
            new TimeZoneCity("Zermatt", "Europe/Zurich", "city_zermatt"),
    };

    private final String mCity;
    private final String mTimeZoneId;
    private final String mStringResId;

    private TimeZoneCity(String city, String timeZoneId, String stringResId) {
        mCity = city;
        mTimeZoneId = timeZoneId;
        mStringResId = stringResId;
    }

    /**
     * The English name of the city.
     */
    public String getCity() {
        return mCity;
    }

    public String getTimeZoneId() {
        return mTimeZoneId;
    }

    /**
     * The name (not the id number) of the string resource with the localised city name.
     */
    public String getStringResId() {
        return mStringResId;
    }
}
