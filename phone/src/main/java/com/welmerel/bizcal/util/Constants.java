package com.welmerel.bizcal.util;

/**
 * Shared constants.
 */
public final class Constants {

    private Constants() {
    }

    /**
     * What a colour picked in ColorPickerDialogFragment is for. The numbers are the dialog's own
     * cases, and each one has its own list of last used colours.
     */
    public static final class ColorPickerDialogFragment {
        public static final int EVENT_COLOR = 1;
        public static final int WEEKDAY_COLOR = 2;
        public static final int UI_ELEMENTS_COLOR = 3;
        public static final int COLLECTION_COLOR = 4;
        public static final int WIDGET_UI_ELEMENT_COLOR = 5;
        public static final int COLORIZE_DAYS_CUSTOM_COLOR = 6;

        private ColorPickerDialogFragment() {
        }
    }
}
