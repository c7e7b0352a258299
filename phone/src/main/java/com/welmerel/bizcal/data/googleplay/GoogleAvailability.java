package com.welmerel.bizcal.data.googleplay;

import com.dorderex.noos.auth.UserType;

/**
 * Whether Google Play services can be used on the device, and so how a Google user signs in.
 */
public interface GoogleAvailability {

    boolean isGooglePlayServicesAvailable();

    /** GOOGLE_PLAY_SERVICES when the services are there, otherwise the browser sign-in. */
    UserType getOptimalGoogleUserType();
}
