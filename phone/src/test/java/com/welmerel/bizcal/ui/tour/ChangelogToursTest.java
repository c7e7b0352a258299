/*
 * Checks that the first page of three changelog tours points at resources of the right kind: a
 * drawable header that can be loaded, a string for each non-zero title or overlay and for each
 * entry of the text arrays, and a colour for the bullets. Two tours are initialised with different
 * flags before their pages are read. The test also pins one title text, one header entry name and
 * two page counts.
 */
package com.welmerel.bizcal.ui.tour;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The version tours' pages name their header, texts and bullet colour by resource numbers held in the code (pinned in
 * public.xml) or by R fields: each must be a resource of the kind the page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangelogToursTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private void assertPageResources(TourPage page) {
        Resources res = app.getResources();
        assertEquals("drawable", res.getResourceTypeName(page.headerImage));
        // Loading the drawable, and not only checking its type name, also makes the test fail when
        // the header cannot be loaded.
        res.getDrawable(page.headerImage, null);
        for (int text : new int[]{page.primaryTitle, page.textOverlay, page.extendedTextOverlay, page.secondaryTitle}) {
            // 0 marks a text the page does not have, so it is skipped.
            if (text != 0) assertEquals("string", res.getResourceTypeName(text));
        }
        for (int[] texts : new int[][]{page.primaryText, page.secondaryText}) {
            if (texts != null) for (int text : texts) assertEquals("string", res.getResourceTypeName(text));
        }
        assertEquals("color", res.getResourceTypeName(page.primaryBulletColor));
    }

    @Test
    public void versionToursWithNumbersInTheCodeShowTheirOwnResources() {
        Tour v2380 = new ChangelogV2380Tour();
        v2380.initTour(false, app);
        Tour v2390 = new ChangelogV2390Tour();
        v2390.initTour(true, app);
        // This tour's page is read without calling initTour first.
        Tour v250 = new ChangelogV250Tour();

        assertPageResources(v2380.getPage(0));
        assertPageResources(v2390.getPage(0));
        assertPageResources(v250.getPage(0));
        assertEquals("What's new in version 2.38", app.getString(v2380.getPage(0).primaryTitle));
        assertEquals("changelog_v2390_header", app.getResources().getResourceEntryName(v2390.getPage(0).headerImage));
        assertEquals(2, v2380.getPageCount());
        assertEquals(1, v2390.getPageCount());
    }
}
