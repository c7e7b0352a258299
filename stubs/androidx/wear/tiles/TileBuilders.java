/*
 * Stand-in for androidx.wear.tiles (tiles 1.1, the pre-protolayout builder API), which no Maven
 * repository reached here serves. Only the members the project calls; the builders keep plain
 * values so tests can read the built tile the way the tile host would render it.
 */
package androidx.wear.tiles;

/** The tile a TileService answers. */
public final class TileBuilders {

    private TileBuilders() {
    }

    public static final class Tile {
        private final String mResourcesVersion;
        private final TimelineBuilders.Timeline mTimeline;
        private final long mFreshnessIntervalMillis;

        Tile(String resourcesVersion, TimelineBuilders.Timeline timeline, long freshnessIntervalMillis) {
            mResourcesVersion = resourcesVersion;
            mTimeline = timeline;
            mFreshnessIntervalMillis = freshnessIntervalMillis;
        }

        public String getResourcesVersion() {
            return mResourcesVersion;
        }

        public TimelineBuilders.Timeline getTimeline() {
            return mTimeline;
        }

        public long getFreshnessIntervalMillis() {
            return mFreshnessIntervalMillis;
        }

        public static final class Builder {
            private String mResourcesVersion = "";
            private TimelineBuilders.Timeline mTimeline;
            private long mFreshnessIntervalMillis;

            public Builder setResourcesVersion(String resourcesVersion) {
                mResourcesVersion = resourcesVersion;
                return this;
            }

            public Builder setTimeline(TimelineBuilders.Timeline timeline) {
                mTimeline = timeline;
                return this;
            }

            public Builder setFreshnessIntervalMillis(long freshnessIntervalMillis) {
                mFreshnessIntervalMillis = freshnessIntervalMillis;
                return this;
            }

            public Tile build() {
                return new Tile(mResourcesVersion, mTimeline, mFreshnessIntervalMillis);
            }
        }
    }
}
