package com.welmerel;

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
        private List<Weather> data;

        public List<Weather> getData() {
            return data;
        }

        public void setData(List<Weather> data) {
            this.data = data;
        }
    }

    private Weather currently;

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
