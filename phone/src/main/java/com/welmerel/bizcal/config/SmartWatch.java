package com.welmerel.bizcal.config;

import com.google.gson.annotations.SerializedName;

/**
 * Smart watch part of the remote config (Gson model).
 */
public class SmartWatch {

    @SerializedName("show_smart_watch_announcement_in_percent")
    private int showSmartWatchAnnouncementInPercent;

    public int getShowSmartWatchAnnouncementInPercent() {
        return showSmartWatchAnnouncementInPercent;
    }
}
