/*
 * Stand-in for com.inmobi.ads.rendering.InMobiAdActivity (InMobi ad SDK, obfuscated): the screen
 * the SDK shows full-screen ads in. No ad network is reachable from this build, so it shows
 * nothing and closes at once; its close button path (CloseClickListener) just finishes it.
 */
package com.inmobi.ads.rendering;

import android.app.Activity;
import android.os.Bundle;

public class InMobiAdActivity extends Activity {

    /** Log tag the SDK uses. */
    public static final String g = InMobiAdActivity.class.getSimpleName();

    /** The ad's container; its close request ends the screen. */
    public final Container k = new Container();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // nothing to show
        finish();
    }

    /** Close button pressed (synthetic accessor name the SDK's listener calls). */
    public static void access$7400(InMobiAdActivity activity) {
        if (activity != null) {
            activity.finish();
        }
    }

    /** The ad container of the screen. */
    public final class Container {
        /** Close request: ends the screen. */
        public void b() {
            finish();
        }
    }
}
