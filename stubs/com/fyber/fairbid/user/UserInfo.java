/*
 * Stand-in for com.fyber.fairbid.user.UserInfo (Fyber FairBid ad SDK): the user's GDPR consent
 * as handed to the ad network; kept only in memory, since no network is contacted.
 */
package com.fyber.fairbid.user;

import android.content.Context;

public final class UserInfo {

    private static volatile Boolean sGdprConsent;

    private UserInfo() {
    }

    public static void setGdprConsent(boolean consent, Context context) {
        sGdprConsent = consent;
    }

    /** The consent given, or null while none was. */
    public static Boolean getGdprConsent() {
        return sGdprConsent;
    }
}
