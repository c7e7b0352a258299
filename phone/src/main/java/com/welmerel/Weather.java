package com.welmerel;

import com.google.gson.annotations.SerializedName;

/**
 * The weather of one moment or one day, as the weather service returns it ("currently" or an entry
 * of "daily"): condition icon name, temperature (current, or the day's minimum and maximum) and
 * precipitation probability (0 to 1). Any value may be null when the service leaves it out. A
 * plain object, read from the service's JSON and stored in the preferences with Gson (the JSON
 * names are the service's).
 */
public class Weather {

    @SerializedName("icon")
    private String condition;

    @SerializedName("temperature")
    private Double temp;

    @SerializedName("temperatureMin")
    private Double minTemp;

    @SerializedName("temperatureMax")
    private Double maxTemp;

    @SerializedName("precipProbability")
    private Double rainProbability;

    @SerializedName("time")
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
