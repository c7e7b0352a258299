package com.welmerel.bizcal.ui;

import android.content.Context;

import com.welmerel.Weather;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.WeatherUtil;

/**
 * Base of the content views that show a weather card (week/day and agenda). MainActivity loads
 * the weather for its content view (through WeatherUtil) and hands it over with
 * {@link #setWeather(Weather, Weather[])}, then calls {@link #updateWeather(String, String)};
 * a view may also show the weather stored from the last load by itself ({@link #loadWeather()}).
 * The weather is a pro feature: without it the views show an example card
 * ({@link #mShowDummyWeather}) that leads to the pro screen.
 */
public abstract class BaseContentWeatherFragment extends BaseContentFragment {

    protected MainActivity mActivity;

    /** The view's "show weather" setting, already checked against location availability. */
    protected boolean mSettingShowWeather;

    /** Show the example card instead of real weather (the weather feature is not unlocked). */
    protected boolean mShowDummyWeather;

    /** The current weather, null until loaded. */
    protected Weather mCurrentWeather;

    /** The daily forecast, today first, null until loaded. */
    protected Weather[] mWeather;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mActivity = (MainActivity) context;
        }
    }

    /**
     * Shows the loaded weather. The two texts name the place the weather is for (the view
     * decides how to show them; either may be null).
     */
    public abstract void updateWeather(String locationName, String country);

    /** The weather could not be loaded. */
    public abstract void showWeatherError();

    /** Hands over a freshly loaded weather; {@link #updateWeather} shows it. */
    public void setWeather(Weather currentWeather, Weather[] forecast) {
        mCurrentWeather = currentWeather;
        mWeather = forecast;
    }

    public Weather getCurrentWeather() {
        return mCurrentWeather;
    }

    public Weather[] getForecastWeather() {
        return mWeather;
    }

    /**
     * Shows the weather of the last load, if it is from today; users without the weather
     * feature get the example card.
     */
    protected void loadWeather() {
        if (mActivity == null || !mSettingShowWeather) {
            return;
        }
        if (!ProUtil.isWeatherFeatureEnabled(mActivity, mActivity)) {
            mShowDummyWeather = true;
            updateWeather(null, null);
            return;
        }
        mShowDummyWeather = false;
        if (mCurrentWeather == null || mWeather == null) {
            if (WeatherUtil.dayDidNotChangedSinceWeatherLoaded(mActivity)) {
                mCurrentWeather = WeatherUtil.getLastCurrentWeather(mActivity);
                mWeather = WeatherUtil.getLastForecastWeather(mActivity);
            }
        }
        if (mCurrentWeather == null || mWeather == null) {
            showWeatherError();
        } else {
            updateWeather(SettingsHelper.Weather.getLastLocationName(mActivity), null);
        }
    }

    /**
     * A tap on the weather card: without the weather feature it opens the pro screen, otherwise
     * it shows the weather again (reloaded from the last load).
     */
    /** Click handler of the weather card as bound by WeekFragment_ViewBinding. */
    public void onWeatherClick(android.view.View view) {
        handleClickOnWeather();
    }

    protected void handleClickOnWeather() {
        if (mActivity == null) {
            return;
        }
        if (!ProUtil.isWeatherFeatureEnabled(mActivity, mActivity)) {
            mActivity.startGoProActivity();
        } else {
            loadWeather();
        }
    }
}
