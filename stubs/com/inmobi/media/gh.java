/*
 * Stand-in for com.inmobi.media.gh (InMobi ad SDK, obfuscated logger): writes to the Android log.
 */
package com.inmobi.media;

import android.util.Log;

public final class gh {

    private gh() {
    }

    /** level 1 error, 2 debug, otherwise info. */
    public static void a(int level, String tag, String message) {
        if (level == 1) {
            Log.e(tag, message);
        } else if (level == 2) {
            Log.d(tag, message);
        } else {
            Log.i(tag, message);
        }
    }
}
