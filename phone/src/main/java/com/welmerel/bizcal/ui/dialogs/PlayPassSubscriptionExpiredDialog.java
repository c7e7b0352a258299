package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;

/**
 * Entry point MainActivity uses for the "Play Pass ended" dialog; the dialog itself is
 * PlayPassSubscriptionExpiredDialogFragment (shown while InAppBilling flagged the lapse).
 */
public final class PlayPassSubscriptionExpiredDialog {

    private PlayPassSubscriptionExpiredDialog() {
    }

    /**
     * Opens the dialog when billing flagged that Play Pass ended without another full package;
     * false when there is nothing to show.
     */
    public static boolean showDialog(Activity activity) {
        return PlayPassSubscriptionExpiredDialogFragment.showDialog(activity);
    }
}
