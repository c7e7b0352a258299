/*
 * Stand-in for androidx.wear.watchface:watchface-complications-data: the served 1.3.0 needs
 * watchface-complications and protolayout-expression, which no repository reached here serves.
 * Only the members the project calls.
 */
package androidx.wear.watchface.complications.data;

import java.time.Instant;

/** When complication data is valid. */
public final class TimeRange {

    private final Instant mStart;
    private final Instant mEnd;

    public TimeRange(Instant startDateTimeMillis, Instant endDateTimeMillis) {
        mStart = startDateTimeMillis;
        mEnd = endDateTimeMillis;
    }

    public static TimeRange between(Instant start, Instant end) {
        return new TimeRange(start, end);
    }

    public Instant getStartDateTimeMillis() {
        return mStart;
    }

    public Instant getEndDateTimeMillis() {
        return mEnd;
    }

    public boolean contains(Instant instant) {
        return !instant.isBefore(mStart) && !instant.isAfter(mEnd);
    }
}
