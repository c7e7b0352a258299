package com.welmerel.bizcal.inappbilling;

/**
 * The billing period of the app's own subscription. The name is what gets stored
 * (SettingsHelper.ProStatus) and read back with valueOf.
 */
public enum SubscriptionPeriod {
    MONTHLY,
    YEARLY
}
