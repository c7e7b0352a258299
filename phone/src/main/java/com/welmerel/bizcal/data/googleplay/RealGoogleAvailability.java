/*
 * Decides once, at construction, whether Google Play services count as usable, and maps that
 * answer to the Google user type the app should sign in with.
 */
package com.welmerel.bizcal.data.googleplay;

import android.content.Context;

import com.dorderex.noos.auth.UserType;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class RealGoogleAvailability implements GoogleAvailability {

    private final Context mContext;
    private final boolean mAvailable;
    private final GoogleApiAvailability mGoogleApiAvailability;

    public RealGoogleAvailability(Context context) {
        mContext = context;
        mGoogleApiAvailability = GoogleApiAvailability.getInstance();
        // The check runs only here, so a later install or update of Play services does not change
        // this instance's answer.
        mAvailable = checkAvailability();
    }

    private boolean checkAvailability() {
        int resultCode = mGoogleApiAvailability.isGooglePlayServicesAvailable(mContext);
        switch (resultCode) {
            case ConnectionResult.SUCCESS:
                return true;
            case ConnectionResult.SERVICE_INVALID:
                return false;
            default:
                // Errors other than SERVICE_INVALID count as available when the user can resolve
                // them, for example through an update prompt.
                return mGoogleApiAvailability.isUserResolvableError(resultCode);
        }
    }

    @Override
    public boolean isGooglePlayServicesAvailable() {
        return mAvailable;
    }

    @Override
    public UserType getOptimalGoogleUserType() {
        if (mAvailable) {
            return UserType.GOOGLE_PLAY_SERVICES;
        } else {
            return UserType.GOOGLE_OPEN_ID;
        }
    }
}
