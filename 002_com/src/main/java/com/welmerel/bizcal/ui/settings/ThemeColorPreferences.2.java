package com.welmerel.bizcal.ui.settings;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.ui.BasePreferenceFragment;
import com.welmerel.bizcal.ui.dialogs.ColorPickerDialogFragment;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.view.OverlayImageView;

/**
 * Settings screen for the per-weekday theme colors: a "today" cell plus one cell per weekday, each
 * stored under its own preference key per theme.
 */
public class ThemeColorPreferences extends BasePreferenceFragment {

    private ThemeListAdapter mAdapter;
    private SharedPreferences mSharedPreferences;
    /**
     * Every palette below has 18 entries, and each light variant starts with Color.WHITE. The
     * light variants differ from LIGHT_COLORS only at index 6, and the dark variants differ from
     * DARK_COLORS only at index 6. A palette is only the list of choices shown in the picker; the
     * stored day colors come from the preference keys.
     */
    public static final int[] LIGHT_COLORS = {
            Color.WHITE,
            -1250068,
            -3355444,
            -5000269,
            -6710887,
            -8355712,
            -795,
            -2587,
            -6171,
            -530945,
            -1641985,
            -589850,
            -2105,
            -5172,
            -12340,
            -1061633,
            -3349761,
            -1310772
    };
    /**
     * Each dark variant shares its index-6 entry with its light counterpart. For example,
     * DARK_BLUE_DIAMOND_COLORS and BLUE_DIAMOND_COLORS both hold -1332167681 there.
     */
    public static final int[] DARK_COLORS = {
            -14935012,
            -13421773,
            -11711155,
            -10066330,
            -8355712,
            -6710887,
            -12568320,
            -12573184,
            -12581632,
            -13893568,
            -16769984,
            -14139392,
            -10924032,
            -10930688,
            -10942720,
            -12779431,
            -16767143,
            -13018880
    };
    /**
     * This array has the same content as DARK_COLORS but is a separate array. Editing one does not
     * change the other.
     */
    public static final int[] FULL_DARK_COLORS = {
            -14935012,
            -13421773,
            -11711155,
            -10066330,
            -8355712,
            -6710887,
            -12568320,
            -12573184,
            -12581632,
            -13893568,
            -16769984,
            -14139392,
            -10924032,
            -10930688,
            -10942720,
            -12779431,
            -16767143,
            -13018880
    };
    public static final int[] BLUE_DIAMOND_COLORS = {
            Color.WHITE,
            -1250068,
            -3355444,
            -5000269,
            -6710887,
            -8355712,
            -1332167681,
            -2587,
            -6171,
            -530945,
            -1641985,
            -589850,
            -2105,
            -5172,
            -12340,
            -1061633,
            -3349761,
            -1310772
    };
    public static final int[] VIOLET_BLOOM_COLORS = {
            Color.WHITE,
            -1250068,
            -3355444,
            -5000269,
            -6710887,
            -8355712,
            -2774334,
            -2587,
            -6171,
            -530945,
            -1641985,
            -589850,
            -2105,
            -5172,
            -12340,
            -1061633,
            -3349761,
            -1310772
    };
    public static final int[] GREY_COLORS = {
            Color.WHITE,
            -1250068,
            -3355444,
            -5000269,
            -6710887,
            -8355712,
            -2171170,
            -2587,
            -6171,
            -530945,
            -1641985,
            -589850,
            -2105,
            -5172,
            -12340,
            -1061633,
            -3349761,
            -1310772
    };
    public static final int[] CYAN_COLORS = {
            Color.WHITE,
            -1250068,
            -3355444,
            -5000269,
            -6710887,
            -8355712,
            -3283740,
            -2587,
            -6171,
            -530945,
            -1641985,
            -589850,
            -2105,
            -5172,
            -12340,
            -1061633,
            -3349761,
            -1310772
    };
    public static final int[] DARK_RED_COLORS = {
            -14935012,
            -13421773,
            -11711155,
            -10066330,
            -8355712,
            -6710887,
            -12568320,
            -12573184,
            -12581632,
            -13893568,
            -16769984,
            -14139392,
            -10924032,
            -10930688,
            -10942720,
            -12779431,
            -16767143,
            -13018880
    };
    public static final int[] MOTHER_NATURE_COLORS = {
            Color.WHITE,
            -1250068,
            -3355444,
            -5000269,
            -6710887,
            -8355712,
            -10516128,
            -2587,
            -6171,
            -530945,
            -1641985,
            -589850,
            -2105,
            -5172,
            -12340,
            -1061633,
            -3349761,
            -1310772
    };
    public static final int[] PINK_LADY_COLORS = {
            Color.WHITE,
            -1250068,
            -3355444,
            -5000269,
            -6710887,
            -8355712,
            -795,
            -2587,
            -6171,
            -530945,
            -1641985,
            -589850,
            -2105,
            -5172,
            -12340,
            -1061633,
            -3349761,
            -1310772
    };
    public static final int[] LIGHT_RED_COLORS = {
            Color.WHITE,
            -1250068,
            -3355444,
            -5000269,
            -6710887,
            -8355712,
            -795,
            -2587,
            -6171,
            -530945,
            -1641985,
            -589850,
            -2105,
            -5172,
            -12340,
            -1061633,
            -3349761,
            -1310772
    };
    public static final int[] DARK_BLUE_DIAMOND_COLORS = {
            -14935012,
            -13421773,
            -11711155,
            -10066330,
            -8355712,
            -6710887,
            -1332167681,
            -12573184,
            -12581632,
            -13893568,
            -16769984,
            -14139392,
            -10924032,
            -10930688,
            -10942720,
            -12779431,
            -16767143,
            -13018880
    };
    public static final int[] DARK_CYAN_COLORS = {
            -14935012,
            -13421773,
            -11711155,
            -10066330,
            -8355712,
            -6710887,
            -3283740,
            -12573184,
            -12581632,
            -13893568,
            -16769984,
            -14139392,
            -10924032,
            -10930688,
            -10942720,
            -12779431,
            -16767143,
            -13018880
    };
    public static final int[] DARK_MOTHER_NATURE_COLORS = {
            -14935012,
            -13421773,
            -11711155,
            -10066330,
            -8355712,
            -6710887,
            -10516128,
            -12573184,
            -12581632,
            -13893568,
            -16769984,
            -14139392,
            -10924032,
            -10930688,
            -10942720,
            -12779431,
            -16767143,
            -13018880
    };
    public static final int[] DARK_GREY_COLORS = {
            -14935012,
            -13421773,
            -11711155,
            -10066330,
            -8355712,
            -6710887,
            -2171170,
            -12573184,
            -12581632,
            -13893568,
            -16769984,
            -14139392,
            -10924032,
            -10930688,
            -10942720,
            -12779431,
            -16767143,
            -13018880
    };
    public static final int[] DARK_VIOLET_BLOOM_COLORS = {
            -14935012,
            -13421773,
            -11711155,
            -10066330,
            -8355712,
            -6710887,
            -2774334,
            -12573184,
            -12581632,
            -13893568,
            -16769984,
            -14139392,
            -10924032,
            -10930688,
            -10942720,
            -12779431,
            -16767143,
            -13018880
    };
    public static final int[] STRAWBERRY_CAKE_COLORS = {
            Color.WHITE,
            -1250068,
            -3355444,
            -5000269,
            -6710887,
            -8355712,
            -1258281,
            -2587,
            -6171,
            -530945,
            -1641985,
            -589850,
            -2105,
            -5172,
            -12340,
            -1061633,
            -3349761,
            -1310772
    };

    /**
     * Binds the eight day cells for the given theme index. The palette, keys and defaults are
     * chosen by that index, not by the active theme. An index outside 0..22 matches no case, so no
     * cell is bound, but the adapter is still notified.
     */
    private void setupWeekdaysViews(int theme, View view) {
        // All three stay null until a case matches. The null check on colorKeys below is the only
        // guard.
        int[] primaryColors = null;
        int[] defaultColors = null;
        String[] colorKeys = null;
        // Entry 0 is "today" and entries 1..7 run Monday to Sunday. colorKeys and defaultColors
        // must follow the same order and length (8), because the loop indexes all three with the
        // same i.
        int[] stringIds = {R.string.today, R.string.monday_short, R.string.tuesday_short, R.string.wednesday_short, R.string.thursday_short, R.string.friday_short, R.string.saturday_short, R.string.sunday_short};

        // Themes that share a palette still get their own keys, so a color chosen in one theme
        // does not carry over to another. Cases 0 and 2 both use LIGHT_COLORS but store under
        // "_light" and "_white".
        switch (theme) {
            case 0:
                primaryColors = ThemeColorPreferences.LIGHT_COLORS;
                colorKeys = new String[]{"today_color_light", "monday_color_light", "tuesday_color_light", "wednesday_color_light", "thursday_color_light", "friday_color_light", "saturday_color_light", "sunday_color_light"};
                // Defaults apply only while the key is absent from preferences. -1 equals
                // Color.WHITE, so weekdays start white and only "today" is tinted.
                defaultColors = new int[]{-2105, -1, -1, -1, -1, -1, -1, -1};
                break;
            case 1:
                primaryColors = ThemeColorPreferences.DARK_COLORS;
                colorKeys = new String[]{"today_color_dark", "monday_color_dark", "tuesday_color_dark", "wednesday_color_dark", "thursday_color_dark", "friday_color_dark", "saturday_color_dark", "sunday_color_dark"};
                // Dark themes default every weekday to -14671840, with a separate "today" value.
                defaultColors = new int[]{-13421773, -14671840, -14671840, -14671840, -14671840, -14671840, -14671840, -14671840};
                break;
            case 2:
                primaryColors = ThemeColorPreferences.LIGHT_COLORS;
                colorKeys = new String[]{"today_color_white", "monday_color_white", "tuesday_color_white", "wednesday_color_white", "thursday_color_white", "friday_color_white", "saturday_color_white", "sunday_color_white"};
                defaultColors = new int[]{-2105, -1, -1, -1, -1, -1, -1, -1};
                break;
            case 3:
                primaryColors = ThemeColorPreferences.FULL_DARK_COLORS;
                colorKeys = new String[]{"today_color_full_dark", "monday_color_full_dark", "tuesday_color_full_dark", "wednesday_color_full_dark", "thursday_color_full_dark", "friday_color_full_dark", "saturday_color_full_dark", "sunday_color_full_dark"};
                defaultColors = new int[]{-13421773, -14671840, -14671840, -14671840, -14671840, -14671840, -14671840, -14671840};
                break;
            case 4:
                primaryColors = ThemeColorPreferences.BLUE_DIAMOND_COLORS;
                colorKeys = new String[]{"today_color_blue_diamond", "monday_color_blue_diamond", "tuesday_color_blue_diamond", "wednesday_color_blue_diamond", "thursday_color_blue_diamond", "friday_color_blue_diamond", "saturday_color_blue_diamond", "sunday_color_blue_diamond"};
                defaultColors = new int[]{-1773313, -1, -1, -1, -1, -1, -1, -1};
                break;
            case 5:
                primaryColors = ThemeColorPreferences.DARK_BLUE_DIAMOND_COLORS;
                colorKeys = new String[]{"today_color_dark_blue_diamond", "monday_color_dark_blue_diamond", "tuesday_color_dark_blue_diamond", "wednesday_color_dark_blue_diamond", "thursday_color_dark_blue_diamond", "friday_color_dark_blue_diamond", "saturday_color_dark_blue_diamond", "sunday_color_dark_blue_diamond"};
                defaultColors = new int[]{-14472133, -14671840, -14671840, -14671840, -14671840, -14671840, -14671840, -14671840};
                break;
            case 6:
                primaryColors = ThemeColorPreferences.CYAN_COLORS;
                colorKeys = new String[]{"today_color_cyan", "monday_color_cyan", "tuesday_color_cyan", "wednesday_color_cyan", "thursday_color_cyan", "friday_color_cyan", "saturday_color_cyan", "sunday_color_cyan"};
                defaultColors = new int[]{-1901573, -1, -1, -1, -1, -1, -1, -1};
                break;
            case 7:
                primaryColors = ThemeColorPreferences.DARK_CYAN_COLORS;
                colorKeys = new String[]{"today_color_dark_cyan", "monday_color_dark_cyan", "tuesday_color_dark_cyan", "wednesday_color_dark_cyan", "thursday_color_dark_cyan", "friday_color_dark_cyan", "saturday_color_dark_cyan", "sunday_color_dark_cyan"};
                defaultColors = new int[]{-13814212, -14671840, -14671840, -14671840, -14671840, -14671840, -14671840, -14671840};
                break;
            case 8:
                primaryColors = ThemeColorPreferences.VIOLET_BLOOM_COLORS;
                colorKeys = new String[]{"today_color_violet_bloom", "monday_color_violet_bloom", "tuesday_color_violet_bloom", "wednesday_color_violet_bloom", "thursday_color_violet_bloom", "friday_color_violet_bloom", "saturday_color_violet_bloom", "sunday_color_violet_bloom"};
                defaultColors = new int[]{-9227, -1, -1, -1, -1, -1, -1, -1};
                break;
            case 9:
                primaryColors = ThemeColorPreferences.DARK_VIOLET_BLOOM_COLORS;
                colorKeys = new String[]{"today_color_dark_violet_bloom", "monday_color_dark_violet_bloom", "tuesday_color_dark_violet_bloom", "wednesday_color_dark_violet_bloom", "thursday_color_dark_violet_bloom", "friday_color_dark_violet_bloom", "saturday_color_dark_violet_bloom", "sunday_color_dark_violet_bloom"};
                defaultColors = new int[]{-11385267, -14671840, -14671840, -14671840, -14671840, -14671840, -14671840, -14671840};
                break;
            case 10:
                primaryColors = ThemeColorPreferences.LIGHT_RED_COLORS;
                colorKeys = new String[]{"today_color_light_red", "monday_color_light_red", "tuesday_color_light_red", "wednesday_color_light_red", "thursday_color_light_red", "friday_color_light_red", "saturday_color_light_red", "sunday_color_light_red"};
                defaultColors = new int[]{-269598, -1, -1, -1, -1, -1, -1, -1};
                break;
            case 11:
                primaryColors = ThemeColorPreferences.DARK_RED_COLORS;
                colorKeys = new String[]{"today_color_dark_red", "monday_color_dark_red", "tuesday_color_dark_red", "wednesday_color_dark_red", "thursday_color_dark_red", "friday_color_dark_red", "saturday_color_dark_red", "sunday_color_dark_red"};
                defaultColors = new int[]{-11135980, -14671840, -14671840, -14671840, -14671840, -14671840, -14671840, -14671840};
                break;
            case 12:
                primaryColors = ThemeColorPreferences.MOTHER_NATURE_COLORS;
                colorKeys = new String[]{"today_color_mother_nature", "monday_color_mother_nature", "tuesday_color_mother_nature", "wednesday_color_mother_nature", "thursday_color_mother_nature", "friday_color_mother_nature", "saturday_color_mother_nature", "sunday_color_mother_nature"};
                defaultColors = new int[]{-1049617, -1, -1, -1, -1, -1, -1, -1};
                break;
            case 13:
                primaryColors = ThemeColorPreferences.DARK_MOTHER_NATURE_COLORS;
                colorKeys = new String[]{"today_color_dark_mother_nature", "monday_color_dark_mother_nature", "tuesday_color_dark_mother_nature", "wednesday_color_dark_mother_nature", "thursday_color_dark_mother_nature", "friday_color_dark_mother_nature", "saturday_color_dark_mother_nature", "sunday_color_dark_mother_nature"};
                defaultColors = new int[]{-13679568, -14671840, -14671840, -14671840, -14671840, -14671840, -14671840, -14671840};
                break;
            case 14:
                primaryColors = ThemeColorPreferences.WARM_SUNSET_COLORS;
                colorKeys = new String[]{"today_color_warm_sunset", "monday_color_warm_sunset", "tuesday_color_warm_sunset", "wednesday_color_warm_sunset", "thursday_color_warm_sunset", "friday_color_warm_sunset", "saturday_color_warm_sunset", "sunday_color_warm_sunset"};
                defaultColors = new int[]{-2596, -1, -1, -1, -1, -1, -1, -1};
                break;
            case 15:
                primaryColors = ThemeColorPreferences.DARK_WARM_SUNSET_COLORS;
                colorKeys = new String[]{"today_color_dark_warm_sunset", "monday_color_dark_warm_sunset", "tuesday_color_dark_warm_sunset", "wednesday_color_dark_warm_sunset", "thursday_color_dark_warm_sunset", "friday_color_dark_warm_sunset", "saturday_color_dark_warm_sunset", "sunday_color_dark_warm_sunset"};
                defaultColors = new int[]{-12897763, -14671840, -14671840, -14671840, -14671840, -14671840, -14671840, -14671840};
                break;
            case 16:
                primaryColors = ThemeColorPreferences.GREY_COLORS;
                colorKeys = new String[]{"today_color_grey", "monday_color_grey", "tuesday_color_grey", "wednesday_color_grey", "thursday_color_grey", "friday_color_grey", "saturday_color_grey", "sunday_color_grey"};
                defaultColors = new int[]{-2171170, -1, -1, -1, -1, -1, -1, -1};
                break;
            case 17:
                primaryColors = ThemeColorPreferences.DARK_GREY_COLORS;
                colorKeys = new String[]{"today_color_dark_grey", "monday_color_dark_grey", "tuesday_color_dark_grey", "wednesday_color_dark_grey", "thursday_color_dark_grey", "friday_color_dark_grey", "saturday_color_dark_grey", "sunday_color_dark_grey"};
                defaultColors = new int[]{-12434878, -14671840, -14671840, -14671840, -14671840, -14671840, -14671840, -14671840};
                break;
            case 18:
                primaryColors = ThemeColorPreferences.STRAWBERRY_CAKE_COLORS;
                colorKeys = new String[]{"today_color_strawberry_cake", "monday_color_strawberry_cake", "tuesday_color_strawberry_cake", "wednesday_color_strawberry_cake", "thursday_color_strawberry_cake", "friday_color_strawberry_cake", "saturday_color_strawberry_cake", "sunday_color_strawberry_cake"};
                defaultColors = new int[]{-5389, -1, -1, -1, -1, -1, -1, -1};
                break;
            case 19:
                primaryColors = ThemeColorPreferences.PINK_LADY_COLORS;
                colorKeys = new String[]{"today_color_pink_lady", "monday_color_pink_lady", "tuesday_color_pink_lady", "wednesday_color_pink_lady", "thursday_color_pink_lady", "friday_color_pink_lady", "saturday_color_pink_lady", "sunday_color_pink_lady"};
                // This is the only light theme whose weekday default is not -1.
                defaultColors = new int[]{-11797, -399890, -399890, -399890, -399890, -399890, -399890, -399890};
                break;
            case 20:
                primaryColors = ThemeColorPreferences.BLUE_SKY_COLORS;
                colorKeys = new String[]{"today_color_blue_sky", "monday_color_blue_sky", "tuesday_color_blue_sky", "wednesday_color_blue_sky", "thursday_color_blue_sky", "friday_color_blue_sky", "saturday_color_blue_sky", "sunday_color_blue_sky"};
                defaultColors = new int[]{-985091, -1, -1, -1, -1, -1, -1, -1};
                break;
            case 21:
                primaryColors = ThemeColorPreferences.CARAMEL_COFFEE_COLORS;
                colorKeys = new String[]{"today_color_caramel_coffee", "monday_color_caramel_coffee", "tuesday_color_caramel_coffee", "wednesday_color_caramel_coffee", "thursday_color_caramel_coffee", "friday_color_caramel_coffee", "saturday_color_caramel_coffee", "sunday_color_caramel_coffee"};
                defaultColors = new int[]{-1121575, -1, -1, -1, -1, -1, -1, -1};
                break;
            case 22:
                primaryColors = ThemeColorPreferences.AMOLED_COLORS;
                colorKeys = new String[]{"today_color_amoled", "monday_color_amoled", "tuesday_color_amoled", "wednesday_color_amoled", "thursday_color_amoled", "friday_color_amoled", "saturday_color_amoled", "sunday_color_amoled"};
                // -16777216 equals Color.BLACK, so the weekdays start black in this theme.
                defaultColors = new int[]{-10855846, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216};
                break;
        }
        // If the theme index was unknown, every cell keeps its previous binding.
        if (colorKeys != null) {
            // This is an inclusive bound: i runs 0..7, which gives eight cells. A shorter keys or
            // defaults array throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i <= 7; i++) {
                setupWeekdaysViewGroup(getWeekDayViewGroup(i, view), colorKeys[i], defaultColors[i], stringIds[i], primaryColors);
            }
        }
        // mAdapter must already be set before this runs. It is called even when no cell was bound.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Maps a cell index to its container: 0 is today, 1..6 are Monday to Saturday. Any other
     * value, including negatives and values above 7, falls through to Sunday. The view must
     * contain all eight ids. A missing id makes findViewById return null, and that fails later in
     * setupWeekdaysViewGroup.
     */
    protected ViewGroup getWeekDayViewGroup(int index, View view) {
        if (index == 0) {
            return view.findViewById(R.id.themecolor_today);
        } else if (index == 1) {
            return view.findViewById(R.id.themecolor_monday);
        } else if (index == 2) {
            return view.findViewById(R.id.themecolor_tuesday);
        } else if (index == 3) {
            return view.findViewById(R.id.themecolor_wednesday);
        } else if (index == 4) {
            return view.findViewById(R.id.themecolor_thursday);
        } else if (index == 5) {
            return view.findViewById(R.id.themecolor_friday);
        } else if (index == 6) {
            return view.findViewById(R.id.themecolor_saturday);
        } else {
            return view.findViewById(R.id.themecolor_sunday);
        }
    }

    /**
     * Fills one day cell. The saved color is the key's stored value or defaultColor, and the click
     * handler opens the picker with primaryColors.
     */
    private void setupWeekdaysViewGroup(ViewGroup group, String key, int defaultColor, int stringId, int[] primaryColors) {
        // Read once here. The click handler below captures this value as the picker's starting
        // color. After a new color is saved, the cell must be set up again, or the picker will
        // reopen on the old color.
        int color = mSharedPreferences.getInt(key, defaultColor);
        // Layout contract: child 1 is the label TextView and child 0 is the swatch
        // OverlayImageView. Swapping them throws ClassCastException.
        TextView textView = (TextView) group.getChildAt(1);
        textView.setText(stringId);
        OverlayImageView colorView = (OverlayImageView) group.getChildAt(0);
        // The overlay follows the active theme from Settings, not the theme index passed to
        // setupWeekdaysViews. Previewing another theme's colors still uses the current theme's
        // overlay.
        int theme = Settings.Themecolor.getTheme(mActivity);
        colorView.setOverlay(ThemeUtil.isDarkTheme(theme) ? R.drawable.color_overlay_dark : R.drawable.color_overlay_light);
        colorView.setBackgroundColor(color);
        // All eight cells share one dialog tag. The preference key is passed along with the
        // applyWeekdayColor callback, so one callback serves every day.
        colorView.setOnClickListener(v -> ColorPickerDialogFragment.showDialog(mActivity, ThemeColorPreferences.this, "TAG:color.picker.dialog.fragment.theme.color.pref.day", ThemeColorPreferences.this::applyWeekdayColor, primaryColors, color, true, false, 2, false, key, null));
    }
}
