/*
 * Runs HolidaysDownloadIntentService synchronously against a local stub server and inspects the
 * single broadcast its result PendingIntent sends. Before each test the server starts over the
 * holidays folder in test resources and a system property points the download base URL at it; both
 * are undone after each test. Each test asks for one country code and reads the is_regions flag
 * and the lines list from the returned intent.
 */
package com.welmerel.bizcal.data.schoolholidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import servers.HolidayServer;
import servers.StubServer;

/**
 * The holidays download reads a country's public-holidays file from the holiday host
 * (HolidayServer over the files in test resources/holidays; public holidays by three-letter country
 * code, school holidays by two-letter) and hands its lines to the dialog; a country split in regions
 * hands the regions (Belgium's school-holiday regions in the device language); a country the host
 * lacks hands no lines.
 */
@RunWith(RobolectricTestRunner.class)
public class HolidaysDownloadTest {
    /**
     * Action of the result broadcast; download() builds its PendingIntent on an intent with this
     * action and picks the sent broadcast back up.
     */
    private static final String RESULT = "com.welmerel.bizcal.test.HOLIDAYS_RESULT";
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Serves the files of /holidays from test resources; the property set next points the
        // service at this server's /files/ path.
        server = new HolidayServer(new File(getClass().getResource("/holidays").toURI())).start();
        System.setProperty("bizcal.holidays.url", server.baseUrl() + "/files/");
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so that later tests do not reach a stopped server.
        System.clearProperty("bizcal.holidays.url");
    }

    @Test
    public void aCountrysPublicHolidaysAreDownloaded() {
        Intent result = download("deu");

        assertFalse(result.getBooleanExtra("is_regions", true));
        assertEquals(Arrays.asList("Neujahr,01.01.2026", "Tag der Arbeit,01.05.2026", "Tag der Deutschen Einheit,03.10.2026"),
                result.getStringArrayListExtra("lines"));
    }

    @Test
    public void aCountryInRegionsGivesItsRegionsAndAMissingCountryGivesNoLines() {
        Intent regions = download("che");
        assertTrue(regions.getBooleanExtra("is_regions", false));
        assertEquals(Arrays.asList("Zürich", "Bern"), regions.getStringArrayListExtra("lines"));

        // An unknown code still sends one result, but with no lines extra at all rather than an
        // empty list.
        assertNull(download("xxx").getStringArrayListExtra("lines"));
    }

    @Test
    public void belgiumsRegionsAreNamedInTheDeviceLanguage() {
        Locale before = Locale.getDefault();
        // The region names follow the default locale, so it is switched here and restored in
        // finally for the tests that follow.
        Locale.setDefault(Locale.FRENCH);
        try {
            Intent regions = download("be", true);

            assertTrue(regions.getBooleanExtra("is_regions", false));
            assertEquals(Arrays.asList("Wallonie", "Bruxelles"), regions.getStringArrayListExtra("lines"));
        } finally {
            Locale.setDefault(before);
        }
    }

    private Intent download(String country) {
        return download(country, false);
    }

    private Intent download(String country, boolean schoolHolidays) {
        // Clearing first leaves only this download's broadcast, so the size check below counts
        // exactly one.
        shadowOf(app).clearBroadcastIntents();
        // Mutable, so that the service can fill its extras into the intent the PendingIntent
        // sends.
        PendingIntent pending = PendingIntent.getBroadcast(app, 0, new Intent(RESULT), PendingIntent.FLAG_MUTABLE);
        Intent start = new Intent(app, HolidaysDownloadIntentService.class)
                .putExtra("pending_result", pending)
                .putExtra("file_path", country)
                .putExtra("country_code", country)
                .putExtra("school_holidays", schoolHolidays);
        // handleIntent runs the work on the test thread, so the result has been broadcast by the
        // time it returns.
        Robolectric.buildIntentService(HolidaysDownloadIntentService.class, start).create().handleIntent();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Each download must answer with exactly one broadcast.
        assertEquals(1, sent.size());
        return sent.get(0);
    }
}
