package com.welmerel.eventrecurrence;

/**
 * A recurrence can't be expanded: bad date text, or a rule without an end and no range end.
 */
public class DateException extends Exception {

    public DateException(String message) {
        super(message);
    }
}
