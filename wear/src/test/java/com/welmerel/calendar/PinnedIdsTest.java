package com.welmerel.calendar;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The watch model's numbers (its checked-in R) stay those of the resources they name in the watch's table. */
@RunWith(RobolectricTestRunner.class)
public class PinnedIdsTest {
    @Test
    public void watchModelNumbersNameTheirResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals(2131886138, com.welmerel.bizcal.watch.model.R.string.all_day);
        assertEquals("All day", res.getString(2131886138));
        assertEquals(2131820553, com.welmerel.bizcal.watch.model.R.plurals.day_number);
        assertEquals("2 days", res.getQuantityString(2131820553, 2, 2));
    }
}
