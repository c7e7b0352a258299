/*
 * Checks that generated R constants equal fixed numbers and that each number maps back to the
 * expected entry name, so code that stores these numbers still points at the same resources.
 */
package com.welmerel.bizcal;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The numbers the code holds from earlier builds stay those of the resources they name (public.xml). */
@RunWith(RobolectricTestRunner.class)
public class PinnedIdsTest {
    @Test
    public void pinnedNumbersNameTheirResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals(2131361855, R.id.accounts_add_account);
        assertEquals("accounts_add_account", res.getResourceEntryName(2131361855));
        assertEquals(0x7f070054, R.dimen.actionbar_color_chooser_circle_radius);
        assertEquals("actionbar_color_chooser_circle_radius", res.getResourceEntryName(0x7f070054));
        // For this dimension from the languageparsing module's R, only the number is checked, not
        // its entry name.
        assertEquals(2131166756, com.welmerel.languageparsing.R.dimen.vice_input_card_text_padding);
    }
}
