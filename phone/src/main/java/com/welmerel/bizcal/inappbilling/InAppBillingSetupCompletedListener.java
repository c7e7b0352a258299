package com.welmerel.bizcal.inappbilling;

/**
 * Told once the billing client is connected and the purchases were read.
 */
public interface InAppBillingSetupCompletedListener {
    void onInAppBillingSetupCompleted();
}
