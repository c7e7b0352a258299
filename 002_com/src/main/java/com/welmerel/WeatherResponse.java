package com.welmerel;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * A weather service answer: the current weather and the daily forecast (today first). Either is
 * null when the answer leaves it out.
 */
public class WeatherResponse {

    /**
     * The daily forecast block.
     */
    public static class Daily {
        @Key
        private List<Weather> data;

        public List<Weather> getData() {
            return data;
        }

        public void setData(List<Weather> data) {
            this.data = data;
        }
    }

    @Key
    private Weather currently;

    @Key
    private Daily daily;

    public Weather getCurrently() {
        return currently;
    }

    public void setCurrently(Weather currently) {
        this.currently = currently;
    }

    public Daily getDaily() {
        return daily;
    }

    public void setDaily(Daily daily) {
        this.daily = daily;
    }
}
