package com.welmerel.bizcal.weather.model;

import com.google.api.client.json.GenericJson;
import com.welmerel.Weather;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for a Weather Block.
 *
 * @see Weather
 */
public final class WeatherBlock extends GenericJson {
  /**
   * The field name is the JSON key; the list stays null when the response has no "data" array.
   */
  @Key
  private List<Weather> data;

  /**
   * @see com.welmerel.bizcal.weather.model.WeatherBlock#data
   */
  public List<Weather> getData() {
    return data;
  }

  @Override
  public WeatherBlock set(String fieldName, Object value) {
    // Narrows the return type so chained set calls keep the WeatherBlock type.
    return (WeatherBlock) super.set(fieldName, value);
  }

  @Override
  public WeatherBlock clone() {
    return (WeatherBlock) super.clone();
  }

  static {
    // keeps a direct reference to the Weather element type
    Data.nullOf(Weather.class);
  }
}
