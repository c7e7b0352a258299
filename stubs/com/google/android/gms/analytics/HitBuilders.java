// Stand-in for Google Analytics v4's hit builders: they collect the hit's fields into a map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> mHit = new HashMap<>();

        /**
         * These are plain keys such as category; Google Analytics uses Measurement Protocol
         * parameters instead.
         */
        public EventBuilder setCategory(String category) { mHit.put("category", category); return this; }
        public EventBuilder setAction(String action) { mHit.put("action", action); return this; }
        public EventBuilder setLabel(String label) { mHit.put("label", label); return this; }
        public EventBuilder setValue(long value) { mHit.put("value", Long.toString(value)); return this; }
        public EventBuilder setCustomDimension(int index, String dimension) { mHit.put("cd" + index, dimension); return this; }
        public Map<String, String> build() { return new HashMap<>(mHit); }
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() { return new HashMap<>(); }
    }
}
