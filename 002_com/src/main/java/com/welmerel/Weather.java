package com.welmerel;

import com.google.api.client.util.Key;

/**
 * The weather of one moment or one day, as the weather service returns it ("currently" or an entry
 * of "daily"): condition icon name, temperature (current, or the day's minimum and maximum) and
 * precipitation probability (0 to 1). Any value may be null when the service leaves it out. A
 * plain object so that it is read with @Key by the service client and stored as JSON with Gson.
 */
public class Weather {

    @Key("icon")
    private String condition;

    @Key("temperature")
    private Double temp;

    @Key("temperatureMin")
    private Double minTemp;

    @Key("temperatureMax")
    private Double maxTemp;

    @Key("precipProbability")
    private Double rainProbability;

    @Key("time")
    private Long time;

    public Weather() {
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public Double getTemp() {
        return temp;
    }

    public void setTemp(Double temp) {
        this.temp = temp;
    }

    public Double getMinTemp() {
        return minTemp;
    }

    public void setMinTemp(Double minTemp) {
        this.minTemp = minTemp;
    }

    public Double getMaxTemp() {
        return maxTemp;
    }

    public void setMaxTemp(Double maxTemp) {
        this.maxTemp = maxTemp;
    }

    public Double getRainProbability() {
        return rainProbability;
    }

    public void setRainProbability(Double rainProbability) {
        this.rainProbability = rainProbability;
    }

    /**
     * Start of the period in seconds since the epoch, or null.
     */
    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
