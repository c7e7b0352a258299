package com.welmerel.bizcal.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.welmerel.Weather;
import com.welmerel.WeatherResponse;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.BaseContentFragment;
import com.welmerel.bizcal.ui.BaseContentWeatherFragment;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.view.MonthView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

/**
 * The weather of the week/day, agenda and month views (a pro feature): the location it is for
 * (the place typed in the Day settings, else the device location), the query to the weather
 * service, the stored last report (SettingsHelper.Weather) and the icons of the conditions.
 * <p>
 * The loaded weather goes to MainActivity's content view: the week/day and agenda views
 * ({@link BaseContentWeatherFragment}) and the month grid ({@link MonthView}).
 * <p>
 * The service answers GET {base}{lat},{lng}?units=si&amp;lang=xx with the current weather
 * ("currently") and a daily forecast ("daily.data", today first), temperatures in degrees Celsius.
 * The base address is the system property {@value #PROPERTY_WEATHER_URL} when set.
 */
public final class WeatherUtil {

    /** System property naming the weather service's base address (ends with "/"). */
    public static final String PROPERTY_WEATHER_URL = "bizcal.weather.url";
    private static final String DEFAULT_WEATHER_URL = "https://weather-api.bizcal.example/forecast/";

    /** Days of forecast the views show (today and seven more). */
    public static final int FORECAST_DAYS = 8;

    private static final long ONE_HOUR = 60L * 60L * 1000L;
    private static final int TIMEOUT_MS = 15000;

    private WeatherUtil() {
    }

    private static String getBaseUrl() {
        String url = System.getProperty(PROPERTY_WEATHER_URL);
        return TextUtils.isEmpty(url) ? DEFAULT_WEATHER_URL : url;
    }

    /** True where the store leaves the weather report out: its settings are then hidden too. */
    public static boolean removeWeatherReportSetting(Context context) {
        return StoreUtil.removeWeatherReport(context);
    }

    /** A place was typed in the Day settings. */
    public static boolean hasLocalWeatherLocation(Context context) {
        return context != null && !TextUtils.isEmpty(Settings.Day.getDayWeatherLocation(context));
    }

    /** The typed place wins over the device location. */
    public static boolean shouldUseManualEnteredLocation(Context context) {
        return hasLocalWeatherLocation(context);
    }

    /**
     * Some view shows weather, the feature is unlocked (pro) and the store offers it.
     */
    public static boolean shouldLoadWeather(Context context) {
        if (context == null || removeWeatherReportSetting(context)) {
            return false;
        }
        boolean shown = Settings.Day.getDayShowWeather(context)
                || Settings.Agenda.getAgendaShowWeather(context)
                || Settings.Month.getMonthShowWeather(context);
        return shown && ProUtil.isWeatherFeatureEnabled(null, context);
    }

    /**
     * The service gives degrees Celsius; a weather unit setting other than 0 (metric) and -1
     * (automatic) asks for Fahrenheit. With the automatic setting, places in the USA (by the
     * user's country) get Fahrenheit.
     */
    public static Double getTempFromWeatherTemp(Context context, String latLong, Double temp) {
        if (temp == null) {
            return null;
        }
        int unit = context != null ? Settings.Day.getDayWeatherUnit(context) : -1;
        boolean fahrenheit = unit != 0 && unit != -1;
        if (unit == -1 && context != null) {
            fahrenheit = "US".equals(LocationUtil.getUserCountry(context));
        }
        return fahrenheit ? temp * 9d / 5d + 32d : temp;
    }

    /** The last weather was loaded on today's date. */
    public static boolean dayDidNotChangedSinceWeatherLoaded(Context context) {
        long last = SettingsHelper.Weather.getLastWeatherTime(context);
        if (last <= 0) {
            return false;
        }
        Calendar loaded = Calendar.getInstance();
        loaded.setTimeInMillis(last);
        Calendar now = Calendar.getInstance();
        return loaded.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && loaded.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    public static Weather getLastCurrentWeather(Context context) {
        String json = SettingsHelper.Weather.getLastCurrentWeather(context);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, Weather.class);
        } catch (JsonParseException e) {
            LogUtil.logException(e);
            return null;
        }
    }

    public static Weather[] getLastForecastWeather(Context context) {
        String json = SettingsHelper.Weather.getLastForecastWeather(context);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, Weather[].class);
        } catch (JsonParseException e) {
            LogUtil.logException(e);
            return null;
        }
    }

    /**
     * Stores the location the weather is for.
     *
     * @return whether it differs from the stored one
     */
    public static boolean saveWeatherLocation(Context context, String locationName, String latLong) {
        String old = SettingsHelper.Weather.getLastLocationLatLong(context);
        boolean changed = old == null || !old.equals(latLong);
        SettingsHelper.Weather.setLastLocation(context, latLong, locationName, System.currentTimeMillis());
        return changed;
    }

    /**
     * Asks the weather service for the weather at the coordinates ("lat,lng"). Runs on a worker
     * thread.
     *
     * @param fragment the view that waits for it, or null (kept for the callers' form)
     * @return the answer, or null when the service can not be reached or answers no weather
     */
    public static WeatherResponse getWeatherResponse(Context context, BaseContentWeatherFragment fragment, String latLong) {
        if (TextUtils.isEmpty(latLong)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            String lang = Locale.getDefault().getLanguage();
            URL url = new URL(getBaseUrl() + URLEncoder.encode(latLong.replace(" ", ""), "UTF-8").replace("%2C", ",")
                    + "?units=si&lang=" + URLEncoder.encode(TextUtils.isEmpty(lang) ? "en" : lang, "UTF-8"));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            String body;
            try (InputStream in = connection.getInputStream()) {
                body = readAll(in);
            }
            WeatherResponse response = new Gson().fromJson(body, WeatherResponse.class);
            if (response == null || response.getCurrently() == null) {
                return null;
            }
            return response;
        } catch (IOException | JsonParseException e) {
            LogUtil.logException(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Same as {@link #getWeatherResponse}, the form the widget calls. */
    public static WeatherResponse queryWeatherResponse(Context context, BaseContentWeatherFragment fragment, String latLong) {
        return getWeatherResponse(context, fragment, latLong);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---- loading for MainActivity's content view ----

    /** Geocodes the place typed in the Day settings, then loads its weather. */
    public static void loadManuallyEnteredWeatherLocation(MainActivity activity, BaseContentFragment fragment) {
        final String typed = Settings.Day.getDayWeatherLocation(activity);
        execute(new LocationTask(activity, null, typed));
    }

    /** The device's last known location (framework location manager), then its weather. */
    public static void loadWeatherLocation(MainActivity activity, BaseContentFragment fragment) {
        execute(new LocationTask(activity, null, null));
    }

    /**
     * The fused location client's last location, then its weather; without one (or without Play
     * services) the framework location manager is asked.
     */
    @SuppressLint("MissingPermission")
    public static void loadWeatherLocationFromClient(final MainActivity activity, final BaseContentFragment fragment, FusedLocationProviderClient client) {
        if (client == null) {
            loadWeatherLocation(activity, fragment);
            return;
        }
        try {
            client.getLastLocation()
                    .addOnSuccessListener(activity, location -> {
                        if (location == null) {
                            loadWeatherLocation(activity, fragment);
                        } else {
                            execute(new LocationTask(activity, location, null));
                        }
                    })
                    .addOnFailureListener(activity, e -> loadWeatherLocation(activity, fragment));
        } catch (RuntimeException e) {
            LogUtil.logException(e);
            loadWeatherLocation(activity, fragment);
        }
    }

    /** Loads the weather of the stored location, or clears the view's weather when none is stored. */
    public static void loadWeatherFromPrefsOrReset(MainActivity activity, BaseContentFragment fragment) {
        String latLong = SettingsHelper.Weather.getLastLocationLatLong(activity);
        if (!TextUtils.isEmpty(latLong)) {
            loadWeatherForLocation(activity, SettingsHelper.Weather.getLastLocationName(activity), latLong, false);
        } else {
            deliver(activity, null, null, null, true);
        }
    }

    private static void loadWeatherForLocation(MainActivity activity, String locationName, String latLong, boolean locationChanged) {
        long lastWeatherTime = SettingsHelper.Weather.getLastWeatherTime(activity);
        boolean fresh = lastWeatherTime > System.currentTimeMillis() - ONE_HOUR
                || !NetworkUtil.checkNetworkConnection(activity) && lastWeatherTime > System.currentTimeMillis() - 24 * ONE_HOUR;
        if (!locationChanged && fresh && dayDidNotChangedSinceWeatherLoaded(activity)) {
            Weather current = getLastCurrentWeather(activity);
            Weather[] forecast = getLastForecastWeather(activity);
            if (current != null && forecast != null) {
                deliver(activity, locationName, current, forecast, false);
                return;
            }
        }
        execute(new LoadWeatherForLocation(activity, locationName, latLong));
    }

    private static <P> void execute(AsyncTask<Void, Void, P> task) {
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException e) {
            LogUtil.logException(e);
        }
    }

    /** Hands the weather to the activity's current content view if it shows weather. */
    private static void deliver(MainActivity activity, String locationName, Weather current, Weather[] forecast, boolean error) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        BaseContentFragment content = activity.mContentFragment;
        if (content == null || !content.isAdded()) {
            return;
        }
        if (!(content instanceof BaseContentWeatherFragment)) {
            // the month view draws the weather into its day cells
            View root = content.getView();
            MonthView monthView = root == null ? null : root.findViewById(R.id.month_view);
            if (monthView != null) {
                boolean show = Settings.Month.getMonthShowWeather(activity) && ProUtil.isWeatherFeatureEnabled(activity, activity);
                monthView.updateWeather(show && !error ? current : null, show && !error ? forecast : null);
            }
            return;
        }
        BaseContentWeatherFragment weatherFragment = (BaseContentWeatherFragment) content;
        weatherFragment.setWeather(current, forecast);
        if (error || current == null || forecast == null) {
            weatherFragment.showWeatherError();
        } else {
            weatherFragment.updateWeather(locationName, null);
        }
    }

    /** Finds {name, "lat,lng"} for a location or a typed place, stores it and loads its weather. */
    private static final class LocationTask extends AsyncTask<Void, Void, String[]> {
        private final WeakReference<MainActivity> mActivity;
        private final Location mLocation;
        private final String mTyped;
        private final Context mAppContext;

        LocationTask(MainActivity activity, Location location, String typed) {
            mActivity = new WeakReference<>(activity);
            mAppContext = activity.getApplicationContext();
            mLocation = location;
            mTyped = typed;
        }

        @Override
        @SuppressLint("MissingPermission")
        protected String[] doInBackground(Void... nothing) {
            try {
                if (mTyped != null) {
                    return LocationUtil.getNameAndLatLongFromLocationString(mAppContext, mTyped);
                }
                Location location = mLocation;
                if (location == null) {
                    LocationManager manager = (LocationManager) mAppContext.getSystemService(Context.LOCATION_SERVICE);
                    if (manager != null) {
                        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
                            Location l = manager.getLastKnownLocation(provider);
                            if (l != null && (location == null || l.getTime() > location.getTime())) {
                                location = l;
                            }
                        }
                    }
                }
                return location == null ? null : LocationUtil.getNameAndLatLongFromLocation(location, mAppContext);
            } catch (IOException | SecurityException | IllegalArgumentException e) {
                LogUtil.logException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String[] nameAndLatLong) {
            MainActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            if (nameAndLatLong == null || TextUtils.isEmpty(nameAndLatLong[1])) {
                SettingsHelper.Weather.setWeatherFailedLocation(activity, true);
                loadWeatherFromPrefsOrReset(activity, activity.mContentFragment);
                return;
            }
            boolean changed = saveWeatherLocation(activity, nameAndLatLong[0], nameAndLatLong[1]);
            loadWeatherForLocation(activity, nameAndLatLong[0], nameAndLatLong[1], changed);
        }
    }

    /** Queries the weather for a location, stores it and hands it to the content view. */
    public static final class LoadWeatherForLocation extends AsyncTask<Void, Void, WeatherResponse> {
        private final WeakReference<MainActivity> mActivity;
        private final Context mAppContext;
        private final String mLocationName;
        private final String mLatLong;

        LoadWeatherForLocation(MainActivity activity, String locationName, String latLong) {
            mActivity = new WeakReference<>(activity);
            mAppContext = activity.getApplicationContext();
            mLocationName = locationName;
            mLatLong = latLong;
        }

        /**
         * The current weather as the views use it: a copy with the condition name trimmed and
         * lower case and the rain probability kept between 0 and 1; null stays null.
         */
        public static Weather getCurrentWeatherFixed(Weather current) {
            if (current == null) {
                return null;
            }
            Weather fixed = new Weather();
            fixed.setCondition(current.getCondition() == null ? null : current.getCondition().trim().toLowerCase(Locale.ROOT));
            fixed.setTemp(current.getTemp());
            fixed.setMinTemp(current.getMinTemp());
            fixed.setMaxTemp(current.getMaxTemp());
            Double rain = current.getRainProbability();
            fixed.setRainProbability(rain == null ? null : Math.max(0d, Math.min(1d, rain)));
            fixed.setTime(current.getTime());
            return fixed;
        }

        /** The first {@link #FORECAST_DAYS} days of the forecast (missing days stay null), or null. */
        public static Weather[] getForecastFixed(WeatherResponse response) {
            if (response == null || response.getDaily() == null || response.getDaily().getData() == null
                    || response.getDaily().getData().isEmpty()) {
                return null;
            }
            List<Weather> data = response.getDaily().getData();
            Weather[] forecast = new Weather[FORECAST_DAYS];
            for (int i = 0; i < FORECAST_DAYS && i < data.size(); i++) {
                forecast[i] = getCurrentWeatherFixed(data.get(i));
            }
            return forecast;
        }

        @Override
        protected WeatherResponse doInBackground(Void... nothing) {
            return getWeatherResponse(mAppContext, null, mLatLong);
        }

        @Override
        protected void onPostExecute(WeatherResponse response) {
            MainActivity activity = mActivity.get();
            Weather current = response == null ? null : getCurrentWeatherFixed(response.getCurrently());
            Weather[] forecast = getForecastFixed(response);
            if (current == null || forecast == null) {
                // the stored report of today, if any; its time is set to now so the next hour
                // keeps it instead of asking again (a report of an earlier day keeps its time)
                if (dayDidNotChangedSinceWeatherLoaded(mAppContext)) {
                    SettingsHelper.Weather.setLastWeatherTime(mAppContext, System.currentTimeMillis());
                    current = getLastCurrentWeather(mAppContext);
                    forecast = getLastForecastWeather(mAppContext);
                }
                deliver(activity, mLocationName, current, forecast, current == null || forecast == null);
                return;
            }
            Gson gson = new Gson();
            SettingsHelper.Weather.setLastCurrentWeather(mAppContext, gson.toJson(current));
            SettingsHelper.Weather.setLastForecastWeather(mAppContext, gson.toJson(forecast));
            SettingsHelper.Weather.setLastWeatherTime(mAppContext, System.currentTimeMillis());
            deliver(activity, mLocationName, current, forecast, false);
        }
    }

    // ---- icons ----

    /**
     * The picture of a condition of the service ("clear-day", "rain", "partly-cloudy-night", ...).
     * Forecast days show the day form of night conditions.
     */
    public static int getWeatherResource(String condition, boolean forecast) {
        return getWeatherVectorResource24dp(condition, forecast);
    }

    public static int getWeatherVectorResource18dp(String condition, boolean forecast) {
        String c = normalize(condition, forecast);
        if ("clear-day".equals(c)) {
            return R.drawable.ic_weather_clear_day_18dp;
        }
        return getWeatherVectorResource24dp(condition, forecast);
    }

    public static int getWeatherVectorResource24dp(String condition, boolean forecast) {
        switch (normalize(condition, forecast)) {
            case "clear-night":
                return R.drawable.ic_weather_clear_night;
            case "rain":
                return R.drawable.ic_weather_rain;
            case "snow":
            case "sleet":
            case "hail":
                return R.drawable.ic_weather_snow;
            case "wind":
                return R.drawable.ic_weather_wind;
            case "fog":
                return R.drawable.ic_weather_fog;
            case "cloudy":
                return R.drawable.ic_weather_cloudy;
            case "partly-cloudy-day":
            case "partly-cloudy-night":
                return R.drawable.ic_weather_partly_cloudy;
            case "thunderstorm":
                return R.drawable.ic_weather_thunderstorm;
            case "clear-day":
            default:
                return R.drawable.ill_weather_clear_day;
        }
    }

    private static String normalize(String condition, boolean forecast) {
        if (condition == null) {
            return "clear-day";
        }
        String c = condition.trim().toLowerCase(Locale.ROOT);
        if (forecast && c.endsWith("-night")) {
            c = c.substring(0, c.length() - "-night".length()) + "-day";
        }
        return c;
    }
}
