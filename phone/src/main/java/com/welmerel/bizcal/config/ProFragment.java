package com.welmerel.bizcal.config;

import com.google.gson.annotations.SerializedName;

/**
 * Pro screen part of the remote config (Gson model): where the button to the pro app shows.
 */
class ProFragment {

    @SerializedName("show_for_all")
    private boolean showForAll;

    @SerializedName("countries_to_show_pro_app_button")
    private String[] countriesToShowProAppButton;

    boolean isShowForAll() {
        return showForAll;
    }

    String[] getCountriesToShowProAppButton() {
        return countriesToShowProAppButton;
    }
}
