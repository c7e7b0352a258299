package com.welmerel.bizcal.ui.settings;
import android.content.SharedPreferences;
import com.welmerel.bizcal.ui.BasePreferenceFragment;

// Helpers that store the pressed floating-button color and the last/next month background color for each theme.
public class ThemeColorPreferences extends BasePreferenceFragment {
    private SharedPreferences mSharedPreferences;

    /**
     * Stores the pressed floating-button color for one theme. A value of -2 is replaced by that
     * theme's own default; any other value is stored unchanged. Each call writes exactly one key
     * and leaves the other themes' keys alone.
     */
    private void applyFabPressedColor(int themePosition, int value) {
        // -2 means "use the theme's default color"
        boolean defaultSelected = value == -2;
        // This starting key covers case 0, and also any position outside 0 to 22. Such a position
        // matches no case, so it writes to the Light key.
        String preferenceKey = "fab_color_pressed_light";
        // Starting from the raw value means a position with no case stores -2 itself rather than a
        // resolved default.
        int resolvedValue = value;

        switch (themePosition) {
            // Light keeps the initial key, so only the value needs resolving here.
            case 0: // Light
                resolvedValue = defaultSelected ? -13421773 : value;
                break;
            case 1: // Dark
                // The key strings are the saved identifiers. Renaming one leaves colors already
                // saved under the old name unread.
                preferenceKey = "fab_color_pressed_dark";
                resolvedValue = defaultSelected ? -12303292 : value;
                break;
            case 2: // White
                preferenceKey = "fab_color_pressed_white";
                resolvedValue = defaultSelected ? -5000269 : value;
                break;
            // Full Dark reuses the same default as Dark.
            case 3: // FullDark
                preferenceKey = "fab_color_pressed_full_dark";
                resolvedValue = defaultSelected ? -12303292 : value;
                break;
            // Each plain and Dark pair from here through Dark Grey shares one default pressed
            // color. Light and Dark, White, and Light Red and Dark Red each have their own.
            case 4: // Blue Diamond
                preferenceKey = "fab_color_pressed_blue_diamond";
                resolvedValue = defaultSelected ? -10580045 : value;
                break;
            case 5: // Dark Blue Diamond
                preferenceKey = "fab_color_pressed_dark_blue_diamond";
                resolvedValue = defaultSelected ? -10580045 : value;
                break;
            case 6: // Cyan
                preferenceKey = "fab_color_pressed_cyan";
                resolvedValue = defaultSelected ? -13330544 : value;
                break;
            case 7: // Dark Cyan
                preferenceKey = "fab_color_pressed_dark_cyan";
                resolvedValue = defaultSelected ? -13330544 : value;
                break;
            case 8: // Violet Bloom
                preferenceKey = "fab_color_pressed_violet_bloom";
                resolvedValue = defaultSelected ? -8497794 : value;
                break;
            case 9: // Dark Violet Bloom
                preferenceKey = "fab_color_pressed_dark_violet_bloom";
                resolvedValue = defaultSelected ? -8497794 : value;
                break;
            case 10: // Light Red
                preferenceKey = "fab_color_pressed_light_red";
                resolvedValue = defaultSelected ? -3460558 : value;
                break;
            case 11: // Dark Red
                preferenceKey = "fab_color_pressed_dark_red";
                resolvedValue = defaultSelected ? -8637902 : value;
                break;
            case 12: // Mother Nature
                preferenceKey = "fab_color_pressed_mother_nature";
                resolvedValue = defaultSelected ? -12027831 : value;
                break;
            case 13: // Dark Mother Nature
                preferenceKey = "fab_color_pressed_dark_mother_nature";
                resolvedValue = defaultSelected ? -12027831 : value;
                break;
            case 14: // Warm Sunset
                preferenceKey = "fab_color_pressed_warm_sunset";
                resolvedValue = defaultSelected ? -16590 : value;
                break;
            case 15: // Dark Warm Sunset
                preferenceKey = "fab_color_pressed_dark_warm_sunset";
                resolvedValue = defaultSelected ? -16590 : value;
                break;
            case 16: // Grey
                preferenceKey = "fab_color_pressed_grey";
                resolvedValue = defaultSelected ? -8684677 : value;
                break;
            case 17: // Dark Grey
                preferenceKey = "fab_color_pressed_dark_grey";
                resolvedValue = defaultSelected ? -8684677 : value;
                break;
            // The themes from here on have no dark partner, so each default stands alone.
            case 18: // Strawberry Cake
                preferenceKey = "fab_color_pressed_strawberry_cake";
                resolvedValue = defaultSelected ? -2450769 : value;
                break;
            case 19: // Pink Lady
                preferenceKey = "fab_color_pressed_pink_lady";
                resolvedValue = defaultSelected ? -2936198 : value;
                break;
            case 20: // Blue Sky
                preferenceKey = "fab_color_pressed_blue_sky";
                resolvedValue = defaultSelected ? -13255946 : value;
                break;
            case 21: // Caramel Coffee
                preferenceKey = "fab_color_pressed_caramel_coffee";
                resolvedValue = defaultSelected ? -4485528 : value;
                break;
            case 22: // Amoled
                preferenceKey = "fab_color_pressed_amoled";
                resolvedValue = defaultSelected ? -4605511 : value;
                break;
        }

        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // A read right after this call already sees the new value.
        mSharedPreferences.edit().putInt(preferenceKey, resolvedValue).apply();
    }

    /**
     * Stores the background color for days of the previous and next month, per theme. It follows
     * the same rules as the pressed-color helper: -2 selects the theme default, and positions
     * outside 0 to 22 write the Light key unchanged.
     */
    private void applyLastNextMonthColor(int themePosition, int value) {
        // -2 means "use the theme's default color"
        boolean defaultSelected = value == -2;
        String preferenceKey = "last_next_month_background_color_light";
        int resolvedValue = value;

        switch (themePosition) {
            case 0: // Light
                // Most light themes share this default, so changing it here alone leaves White and
                // the other light variants on the old value.
                resolvedValue = defaultSelected ? -1250068 : value;
                break;
            case 1: // Dark
                preferenceKey = "last_next_month_background_color_dark";
                // Dark and Full Dark share this default, which differs from the one used by the
                // other dark variants.
                resolvedValue = defaultSelected ? -14277082 : value;
                break;
            case 2: // White
                preferenceKey = "last_next_month_background_color_white";
                resolvedValue = defaultSelected ? -1250068 : value;
                break;
            case 3: // Full Dark
                preferenceKey = "last_next_month_background_color_full_dark";
                resolvedValue = defaultSelected ? -14277082 : value;
                break;
            case 4: // Blue Diamond
                preferenceKey = "last_next_month_background_color_blue_diamond";
                resolvedValue = defaultSelected ? -1250068 : value;
                break;
            case 5: // Dark Blue Diamond
                preferenceKey = "last_next_month_background_color_dark_blue_diamond";
                // The dark variants of the paired themes, from Dark Blue Diamond through Dark
                // Grey, all share this default.
                resolvedValue = defaultSelected ? 986895 : value;
                break;
            case 6: // Cyan
                preferenceKey = "last_next_month_background_color_cyan";
                resolvedValue = defaultSelected ? -1250068 : value;
                break;
            case 7: // Dark Cyan
                preferenceKey = "last_next_month_background_color_dark_cyan";
                resolvedValue = defaultSelected ? 986895 : value;
                break;
            case 8: // Violet Bloom
                preferenceKey = "last_next_month_background_color_violet_bloom";
                resolvedValue = defaultSelected ? -1250068 : value;
                break;
            case 9: // Dark Violet Bloom
                preferenceKey = "last_next_month_background_color_dark_violet_bloom";
                resolvedValue = defaultSelected ? 986895 : value;
                break;
            case 10: // Light Red
                preferenceKey = "last_next_month_background_color_light_red";
                resolvedValue = defaultSelected ? -1250068 : value;
                break;
            case 11: // Dark Red
                preferenceKey = "last_next_month_background_color_dark_red";
                resolvedValue = defaultSelected ? 986895 : value;
                break;
            case 12: // Mother Nature
                preferenceKey = "last_next_month_background_color_mother_nature";
                resolvedValue = defaultSelected ? -1250068 : value;
                break;
            case 13: // Dark Mother Nature
                preferenceKey = "last_next_month_background_color_dark_mother_nature";
                resolvedValue = defaultSelected ? 986895 : value;
                break;
            case 14: // Warm Sunset
                preferenceKey = "last_next_month_background_color_warm_sunset";
                resolvedValue = defaultSelected ? -1250068 : value;
                break;
            case 15: // Dark Warm Sunset
                preferenceKey = "last_next_month_background_color_dark_warm_sunset";
                resolvedValue = defaultSelected ? 986895 : value;
                break;
            case 16: // Grey
                preferenceKey = "last_next_month_background_color_grey";
                resolvedValue = defaultSelected ? -1250068 : value;
                break;
            case 17: // Dark Grey
                preferenceKey = "last_next_month_background_color_dark_grey";
                resolvedValue = defaultSelected ? 986895 : value;
                break;
            case 18: // Strawberry Cake
                preferenceKey = "last_next_month_background_color_strawberry_cake";
                resolvedValue = defaultSelected ? -1250068 : value;
                break;
            case 19: // Pink Lady
                preferenceKey = "last_next_month_background_color_pink_lady";
                // Pink Lady, Blue Sky, Caramel Coffee and Amoled each use their own default
                // instead of the shared light or dark one.
                resolvedValue = defaultSelected ? -733987 : value;
                break;
            case 20: // Blue Sky
                preferenceKey = "last_next_month_background_color_blue_sky";
                resolvedValue = defaultSelected ? -2297860 : value;
                break;
            case 21: // Caramel Coffee
                preferenceKey = "last_next_month_background_color_caramel_coffee";
                resolvedValue = defaultSelected ? -571019028 : value;
                break;
            case 22: // Amoled
                preferenceKey = "last_next_month_background_color_amoled";
                resolvedValue = defaultSelected ? -13684945 : value;
                break;
        }

        // Same asynchronous write as above. The field must be assigned before either helper runs,
        // since both write through it.
        mSharedPreferences.edit().putInt(preferenceKey, resolvedValue).apply();
    }
}
