/*
 * Holds the advertising switches that Gson copies from the remote config JSON by the names in
 * @SerializedName. The class and its getters are package-private, so only code in the config
 * package reads them.
 */
package com.welmerel.bizcal.config;

import com.google.gson.annotations.SerializedName;

/**
 * Advertising part of the remote config (Gson model). Absent keys leave Java defaults.
 */
class Advertising {

    @SerializedName("enable_ads")
    private boolean enableAds;

    /**
     * Unlike the int and boolean fields, an omitted array reads as null rather than empty, so
     * callers check it before use.
     */
    @SerializedName("countries_to_exclude_facebook_ads_from_fyber")
    private String[] countriesToExcludeFacebookAdsFromFyber;

    /**
     * A percentage of clicks, so useful values lie from 0 to 100; nothing here limits the range.
     */
    @SerializedName("exclude_user_from_facebook_ads_click_rate_in_percent")
    private int excludeUserFromFacebookAdsClickRateInPercent;

    @SerializedName("exclude_user_from_facebook_ads_minimum_clicks")
    private int excludeUserFromFacebookAdsMinimumClicks;

    @SerializedName("show_fullscreen_banner_every_x_hours")
    private int showFullscreenBannerEveryXHours;

    boolean isEnableAds() {
        return enableAds;
    }

    String[] getCountriesToExcludeFacebookAdsFromFyber() {
        return countriesToExcludeFacebookAdsFromFyber;
    }

    int getExcludeUserFromFacebookAdsClickRateInPercent() {
        return excludeUserFromFacebookAdsClickRateInPercent;
    }

    int getExcludeUserFromFacebookAdsMinimumClicks() {
        return excludeUserFromFacebookAdsMinimumClicks;
    }

    int getShowFullscreenBannerEveryXHours() {
        return showFullscreenBannerEveryXHours;
    }
}
