package com.welmerel.bizcal.debug.screenshot;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welmerel.bizcal.data.settings.SettingsHelper;

/**
 * Base of the app's screens for the debug screenshot mode (switched in DebugActivity): while it is
 * on, the calendar views draw no "today" highlight, so screenshots look the same on any day. The
 * mode is read from the settings when the screen is created.
 */
public abstract class ScreenshotActivity extends AppCompatActivity {

    /** Debug screenshot mode of this screen. */
    public boolean mScreenshotMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreenshotMode = SettingsHelper.Debug.getScreenshotMode(this);
    }
}
