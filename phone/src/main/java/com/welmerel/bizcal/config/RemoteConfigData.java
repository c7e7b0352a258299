/*
 * Gson target for a remote configuration JSON object: each field is filled from the key named in
 * its SerializedName annotation and read back through a getter. A key absent from the JSON leaves
 * its field null, so its getter returns null.
 */
package com.welmerel.bizcal.config;

import com.google.gson.annotations.SerializedName;

class RemoteConfigData {

    /**
     * The three sale entries share the Sale type and differ only in their JSON key.
     */
    @SerializedName("playstore_bc2_sale")
    private Sale playstoreBC2Sale;

    @SerializedName("samsung_bc2_sale")
    private Sale samsungBC2Sale;

    @SerializedName("huawei_bc2_sale")
    private Sale huaweiBC2Sale;

    @SerializedName("playstore_google_advertising")
    private Advertising mAdvertising;

    @SerializedName("autocompletion")
    private AutoCompletion autoCompletion;

    @SerializedName("pro_fragment")
    private ProFragment proFragment;

    @SerializedName("school_holidays")
    private SchoolHolidays schoolHolidays;

    @SerializedName("smart_watch")
    private SmartWatch smartWatch;

    @SerializedName("tools")
    private Tools tools;

    /**
     * The only public getter; the other getters are package-private.
     */
    public SmartWatch getSmartWatch() {
        return smartWatch;
    }

    Sale getPlaystoreBC2Sale() {
        return playstoreBC2Sale;
    }

    Sale getSamsungBC2Sale() {
        return samsungBC2Sale;
    }

    Sale getHuaweiBC2Sale() {
        return huaweiBC2Sale;
    }

    Advertising getAdvertising() {
        return mAdvertising;
    }

    AutoCompletion getAutoCompletion() {
        return autoCompletion;
    }

    ProFragment getProFragment() {
        return proFragment;
    }

    SchoolHolidays getSchoolHolidays() {
        return schoolHolidays;
    }

    Tools getTools() {
        return tools;
    }
}
