package com.welmerel.bizcal.inappbilling;

/**
 * Told when a purchase query of the billing client has finished, whether or not it succeeded.
 */
public interface BaseQueryInventoryFinishedListener {
    void onQueryInventoryFinished();
}
