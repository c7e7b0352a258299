package com.welmerel.bizcal.config;

import com.google.gson.annotations.SerializedName;

/**
 * A sale of the remote config (Gson model): first and last day (month 1-12), price in percent
 * and how many days each showing lasts. Missing values read 0, which the downloader rejects.
 */
class Sale {

    @SerializedName("start_year")
    private int startYear;

    @SerializedName("start_month")
    private int startMonth;

    @SerializedName("start_day")
    private int startDay;

    @SerializedName("end_year")
    private int endYear;

    @SerializedName("end_month")
    private int endMonth;

    @SerializedName("end_day")
    private int endDay;

    @SerializedName("price_percent")
    private int pricePercent;

    @SerializedName("days_shown")
    private int daysShown;

    int getStartYear() {
        return startYear;
    }

    int getStartMonth() {
        return startMonth;
    }

    int getStartDay() {
        return startDay;
    }

    int getEndYear() {
        return endYear;
    }

    int getEndMonth() {
        return endMonth;
    }

    int getEndDay() {
        return endDay;
    }

    int getPricePercent() {
        return pricePercent;
    }

    int getDaysShown() {
        return daysShown;
    }
}
