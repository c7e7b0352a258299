package com.welmerel.bizcal.config;

import com.google.gson.annotations.SerializedName;

/**
 * School holidays part of the remote config (Gson model). Holidays downloaded before the forced
 * update time (epoch millis) are downloaded again.
 */
class SchoolHolidays {

    @SerializedName("countries_with_school_holidays")
    private String[] countriesWithSchoolHolidays;

    @SerializedName("forced_update_time")
    private long forcedUpdateTime;

    String[] getCountriesWithSchoolHolidays() {
        return countriesWithSchoolHolidays;
    }

    long getForcedUpdateTime() {
        return forcedUpdateTime;
    }
}
