package com.welmerel.bizcal.watch.misc;

/**
 * Results of the watch's checks against the phone: whether a phone is connected (and a message
 * went out), whether the phone app is installed, and the pro/trial status the phone sent.
 */
public interface ConnectionInfoListener {

    /**
     * @param connected whether a nearby phone was reached
     * @param path      the request path or node the check was made for ("" for a capability change)
     * @param flag      caller-specific: e.g. whether nothing was loaded yet, or to retry/show an error
     */
    void isDeviceConnectedResult(boolean connected, String path, boolean flag);

    void isPhoneAppInstalledResult(boolean installed, String path);

    void proStatusResult(boolean isPro, boolean trialEnded);
}
