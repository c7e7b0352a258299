package com.welmerel.bizcal.config;

import com.google.gson.annotations.SerializedName;

/**
 * Tools part of the remote config (Gson model).
 */
class Tools {

    @SerializedName("enable_flurry_analytics")
    private boolean enableFlurryAnalytics;

    boolean isEnableFlurryAnalytics() {
        return enableFlurryAnalytics;
    }
}
