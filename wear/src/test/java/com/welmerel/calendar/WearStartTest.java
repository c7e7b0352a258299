package com.welmerel.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.welmerel.bizcal.watch.ui.WatchMainActivity;
import com.welmerel.calendar.testing.Phone;
import com.welmerel.start.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The watch app's start: README's start command runs this. The PNG is rendered with Robolectric's native
 * graphics when the command adds -Drobolectric.graphicsMode=NATIVE (x86-64 Linux, macOS, Windows: Robolectric
 * has no native graphics for Linux on Arm); the test itself passes in either mode.
 */
@RunWith(RobolectricTestRunner.class)
public class WearStartTest {
    @Test
    public void launcherIntentStartsTheMainScreen() throws Exception {
        Phone.reset();
        Intent launch = StartApp.launcherIntent();
        assertNotNull("the manifest's launcher is in the build", launch);
        assertEquals(WatchMainActivity.class.getName(), launch.getComponent().getClassName());

        Activity activity = StartApp.start(launch, "target/start.png");

        // no phone paired: the agenda asks for one
        String connect = activity.getString(R.string.connect_android_phone);
        Phone.awaitTrue(() -> Phone.texts(activity.getWindow().getDecorView()).contains(connect));
    }
}
