/*
 * Runs WeatherUtil against a local WeatherServer that serves files from the /weather test
 * resources. Before each test the server starts and the system property
 * WeatherUtil.PROPERTY_WEATHER_URL points the util at its /forecast/ path; after each test both
 * are undone. The tests cover parsing an answer, a refused query giving null, and the day-change
 * check after a failed reload.
 */
package com.welmerel.bizcal.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.welmerel.Weather;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.util.WeatherUtil;
import com.welmerel.WeatherResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import servers.StubServer;
import servers.WeatherServer;

/**
 * The weather loader gives the views the eight-day forecast in their form (condition
 * trimmed and lower case, rain probability kept within 0..1); a place the service refuses (an
 * error answer) gives no weather.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherLoadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new WeatherServer(new File(getClass().getResource("/weather").toURI())).start();
        // Must be set before any WeatherUtil call; stopServer clears it, so later tests fall back
        // to the default URL.
        System.setProperty(WeatherUtil.PROPERTY_WEATHER_URL, server.baseUrl() + "/forecast/");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(WeatherUtil.PROPERTY_WEATHER_URL);
    }

    @Test
    public void theForecastIsPutInTheViewsForm() {
        // The location goes in as a "lat, lon" string; the server answers it from its files.
        WeatherResponse response = WeatherUtil.getWeatherResponse(app, null, "52.52, 13.4");

        assertEquals(12.5, response.getCurrently().getTemp(), 0.001);
        Weather[] forecast = WeatherUtil.LoadWeatherForLocation.getForecastFixed(response);
        assertEquals(WeatherUtil.FORECAST_DAYS, forecast.length);
        assertEquals("rain", forecast[0].getCondition());
        assertEquals(1.0, forecast[0].getRainProbability(), 0.001);
        // Index 7 is the last of the FORECAST_DAYS entries.
        assertEquals(21.0, forecast[7].getMaxTemp(), 0.001);
    }

    @Test
    public void aServiceErrorGivesNoWeather() {
        assertNull(WeatherUtil.getWeatherResponse(app, null, "Berlin")); // no coordinates: the service answers 400
    }

    @Test
    public void aFailedQueryLeavesYesterdaysReportYesterdays() {
        long yesterday = System.currentTimeMillis() - 24 * 60 * 60 * 1000L;
        // A place name with no coordinates, so the reload the util attempts is refused.
        SettingsHelper.Weather.setLastLocation(app, "Berlin", "Berlin", yesterday); // the service answers 400
        SettingsHelper.Weather.setLastCurrentWeather(app, "{\"condition\":\"rain\"}");
        SettingsHelper.Weather.setLastWeatherTime(app, yesterday);
        // Runs AsyncTask work inline on the calling thread, so the load is done before the looper
        // is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // The activity is only built, not created; the util just needs it as a context.
        WeatherUtil.loadWeatherFromPrefsOrReset(Robolectric.buildActivity(MainActivity.class).get(), null);
        ShadowLooper.idleMainLooper();

        // The failed query must not stamp the weather time with today, so the day still counts as
        // changed.
        assertFalse(WeatherUtil.dayDidNotChangedSinceWeatherLoaded(app));
    }
}
