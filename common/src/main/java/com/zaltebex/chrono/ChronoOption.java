package com.zaltebex.chrono;

import java.util.Calendar;

/**
 * Settings of one parse run.
 */
public class ChronoOption {

    /** First day of the week, as a Calendar constant (Calendar.MONDAY ...). */
    public int weekStartDay = Calendar.MONDAY;

    /** Move expressions without a certain date (a bare time or weekday) into the future. */
    public boolean forwardDate;

    public ChronoOption() {
    }

    public ChronoOption(int weekStartDay, boolean forwardDate) {
        this.weekStartDay = weekStartDay;
        this.forwardDate = forwardDate;
    }
}
