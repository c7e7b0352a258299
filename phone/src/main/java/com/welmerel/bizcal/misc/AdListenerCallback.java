/*
 * Callback run once an ad has been closed or was never shown.
 */
package com.welmerel.bizcal.misc;

public interface AdListenerCallback {

    void onAdClosedOrNotShown();
}
