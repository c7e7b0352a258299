/*
 * Handles a click on the ad activity's close view by running an activity helper, then calling b on
 * the activity's k field.
 */
package com.inmobi.ads.rendering;

import android.view.View;

import com.inmobi.media.gh;

final class CloseClickListener implements View.OnClickListener {

    final InMobiAdActivity activity;

    CloseClickListener(InMobiAdActivity inMobiAdActivity) {
        this.activity = inMobiAdActivity;
    }

    public final void onClick(View view) {

        InMobiAdActivity.access$7400(this.activity);
        // Any exception from k.b() is logged and swallowed, so the click never throws.
        try {
            this.activity.k.b();
        }
        catch (Exception exception) {
            gh.a(2, "InMobi", "SDK encountered unexpected error in processing close request");
        }
    }
}
