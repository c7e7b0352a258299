package com.welmerel.bizcal.inappbilling;

/**
 * The kind of offer a subscription was bought with. The name is what gets stored
 * (SettingsHelper.ProStatus pending offer) and read back with valueOf.
 */
public enum SubscriptionOffer {
    NONE,
    TRIAL,
    SALE,
    SALE_NO_TRIAL
}
