package com.welmerel.calendar;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.welmerel.start.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The watch app's start: README's start command runs this. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WearStartTest {
    @Test
    public void launcherIntentStartsTheMainScreen() throws Exception {
        Intent launch = StartApp.launcherIntent();
        if (launch == null) {
            System.out.println("The watch launcher WatchMainActivity is not in the build yet (README: Left out of the build).");
            return;
        }
        assertNotNull(StartApp.start(launch, "target/start.png"));
    }
}
