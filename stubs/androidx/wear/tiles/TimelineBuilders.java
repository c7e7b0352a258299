/*
 * Stand-in for androidx.wear.tiles (tiles 1.1, the pre-protolayout builder API), which no Maven
 * repository reached here serves. Only the members the project calls; the builders keep plain
 * values so tests can read the built tile the way the tile host would render it.
 */
package androidx.wear.tiles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A tile's layouts over time. */
public final class TimelineBuilders {

    private TimelineBuilders() {
    }

    /** When an entry is valid; 0 start means "from now", 0 end means "open ended". */
    public static final class TimeInterval {
        private final long mStartMillis;
        private final long mEndMillis;

        TimeInterval(long startMillis, long endMillis) {
            mStartMillis = startMillis;
            mEndMillis = endMillis;
        }

        public long getStartMillis() {
            return mStartMillis;
        }

        public long getEndMillis() {
            return mEndMillis;
        }

        public static final class Builder {
            private long mStartMillis;
            private long mEndMillis;

            public Builder setStartMillis(long startMillis) {
                mStartMillis = startMillis;
                return this;
            }

            public Builder setEndMillis(long endMillis) {
                mEndMillis = endMillis;
                return this;
            }

            public TimeInterval build() {
                return new TimeInterval(mStartMillis, mEndMillis);
            }
        }
    }

    public static final class TimelineEntry {
        private final LayoutElementBuilders.Layout mLayout;
        private final TimeInterval mValidity;

        TimelineEntry(LayoutElementBuilders.Layout layout, TimeInterval validity) {
            mLayout = layout;
            mValidity = validity;
        }

        public LayoutElementBuilders.Layout getLayout() {
            return mLayout;
        }

        /** null: valid at any time (the fallback entry). */
        public TimeInterval getValidity() {
            return mValidity;
        }

        public static final class Builder {
            private LayoutElementBuilders.Layout mLayout;
            private TimeInterval mValidity;

            public Builder setLayout(LayoutElementBuilders.Layout layout) {
                mLayout = layout;
                return this;
            }

            public Builder setValidity(TimeInterval validity) {
                mValidity = validity;
                return this;
            }

            public TimelineEntry build() {
                return new TimelineEntry(mLayout, mValidity);
            }
        }
    }

    public static final class Timeline {
        private final List<TimelineEntry> mEntries;

        Timeline(List<TimelineEntry> entries) {
            mEntries = Collections.unmodifiableList(new ArrayList<>(entries));
        }

        public List<TimelineEntry> getTimelineEntries() {
            return mEntries;
        }

        public static final class Builder {
            private final List<TimelineEntry> mEntries = new ArrayList<>();

            public Builder addTimelineEntry(TimelineEntry entry) {
                mEntries.add(entry);
                return this;
            }

            public Timeline build() {
                return new Timeline(mEntries);
            }
        }
    }
}
