/*
 * Maps a JSON weather reply onto typed fields through @Key binding, with "currently" as one
 * Weather and "daily" as a WeatherBlock whose data list holds Weather entries.
 */
package com.welmerel.bizcal.weather.model;

import com.google.api.client.json.GenericJson;
import com.welmerel.Weather;
import com.google.api.client.util.Key;

/**
 * Model definition for a WeatherResponse.
 *
 * @see com.welmerel.Weather
 * @see com.welmerel.bizcal.weather.model.WeatherBlock
 */
@SuppressWarnings("javadoc")
public final class WeatherResponse extends GenericJson {
  @Key
  private Weather currently;
  @Key
  private WeatherBlock daily;

  public Weather getCurrently() {
    return currently;
  }

  public WeatherBlock getDaily() {
    return daily;
  }

  /**
   * Narrows the return type so chained set calls keep WeatherResponse without casts.
   */
  @Override
  public WeatherResponse set(String fieldName, Object value) {
    return (WeatherResponse) super.set(fieldName, value);
  }

  /**
   * The cast holds because clone copies the runtime class.
   */
  @Override
  public WeatherResponse clone() {
    return (WeatherResponse) super.clone();
  }
}
