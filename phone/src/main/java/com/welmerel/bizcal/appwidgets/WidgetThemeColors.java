/*
 * Holds fixed color tables for the app widgets and builds one more table at runtime from the
 * Android system palette. Each widget theme is a 38-entry int array in which an index plays the
 * same role in every theme. APPWIDGET_THEMES, APPWIDGET_THEME_DIALOG_COLORS,
 * APPWIDGET_THEME_PREVIEW_COLORS and APPWIDGET_THEMING_PRO_FEATURE are parallel 15-entry arrays,
 * so one theme index selects a widget table, its 18-entry dialog palette, a preview color and a
 * pro flag. resolveDynamicThemeColors takes the light table as its template and returns a fresh
 * array filled from system color resources, falling back to the dark or light table before Android
 * 12. All tables are public static final arrays, so final fixes only the reference: writing an
 * element changes it for every reader.
 */
package com.welmerel.bizcal.appwidgets;

import android.content.Context;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.util.ThemeUtil;

/**
 * Has only static members, and the class being abstract keeps it from being instantiated directly;
 * callers read the tables and call resolveDynamicThemeColors without an instance.
 */
public abstract class WidgetThemeColors {

    /**
     * Widget table layout used by every theme below: 38 entries, where the index has the same role
     * in each table. Most entries are ARGB ints with alpha in the high byte, so 0xDD000000 is
     * black with alpha 0xDD. Entries [10], [11], [21] and [23] hold only 0 or 1 across the fixed
     * tables, and [22] holds a small integer rather than a color. A new index must be added to
     * every table, or readers of the shorter arrays hit ArrayIndexOutOfBoundsException.
     */
    public static final int[] APPWIDGET_THEME_DARK = {
            0xDD000000, //[0]
            0xFFFFFFFF, //[1]
            0xFFFFFFFF, //[2]
            0x88FFFFFF, //[3]
            0xFFFFFFFF, //[4]
            0xFFFFFFFF, //[5]
            0x99FFFFFF, //[6]
            0xFF4D4D4D, //[7]
            0x80FFFFFF, //[8]
            0x80FFFFFF, //[9]
            0x0, //[10]
            0x0, //[11]
            0xDD000000, //[12]
            0xDD000000, //[13]
            0xDD000000, //[14]
            0xDD000000, //[15]
            0xDD000000, //[16]
            0xDD000000, //[17]
            0xDD000000, //[18]
            0xBB000000, //[19]
            0x0, //[20]
            0x0, //[21]
            0x57, //[22]
            0x0, //[23]
            0xDD000000, //[24]
            0xDD000000, //[25]
            0xFFFFFFFF, //[26]
            0xFFFFFFFF, //[27]
            0xFFFFFFFF, //[28]
            0xDD000000, //[29]
            0xDD000000, //[30]
            0xFFFFFFFF, //[31]
            0x80FFFFFF, //[32]
            0xFFFFFFFF, //[33]
            0xDD000000, //[34]
            0x80FFFFFF, //[35]
            0xDD000000, //[36]
            0xFFFFFFFF, //[37]
    };

    /**
     * Besides being theme index 1, this table is the template for APPWIDGET_THEME_DYNAMIC and for
     * resolveDynamicThemeColors, and the pre-Android-12 fallback when dark mode is off.
     */
    public static final int[] APPWIDGET_THEME_LIGHT = {
            0xEEFFFFFF, //[0]
            0xFF000000, //[1]
            0xFF000000, //[2]
            0x55000000, //[3]
            0xFF000000, //[4]
            0xFF000000, //[5]
            0x55000000, //[6]
            0xFFFFF7C7, //[7]
            0x55000000, //[8]
            0x80000000, //[9]
            0x1, //[10]
            0x0, //[11]
            0xEEFFFFFF, //[12]
            0xEEFFFFFF, //[13]
            0xEEFFFFFF, //[14]
            0xEEFFFFFF, //[15]
            0xEEFFFFFF, //[16]
            0xEEFFFFFF, //[17]
            0xEEFFFFFF, //[18]
            0xCCFFFFFF, //[19]
            0x0, //[20]
            0x0, //[21]
            0x5D, //[22]
            0x0, //[23]
            0xEEFFFFFF, //[24]
            0xEEFFFFFF, //[25]
            0xFF000000, //[26]
            0xFF000000, //[27]
            0xFF000000, //[28]
            0xEEFFFFFF, //[29]
            0xEEFFFFFF, //[30]
            0xFF000000, //[31]
            0x55000000, //[32]
            0xFF000000, //[33]
            0xEEFFFFFF, //[34]
            0x55000000, //[35]
            0xEEFFFFFF, //[36]
            0xFF000000, //[37]
    };

    /**
     * Theme index 6 in APPWIDGET_THEMES; paired with APPWIDGET_THEME_DIALOG_COLORS_CARRIBEANFLAIR
     * in the dialog table. Entries [0], [24], [25], [29], [34] and [36] share one translucent
     * color.
     */
    public static final int[] APPWIDGET_THEME_CARRIBEANFLAIR = {
            0x4473C3FF, //[0]
            0xFFFFFFFF, //[1]
            0xDDFFFFFF, //[2]
            0x90FFFFFF, //[3]
            0xFF000000, //[4]
            0xFFFFFFFF, //[5]
            0x90FFFFFF, //[6]
            0x8873C3FF, //[7]
            0x55FFFFFF, //[8]
            0xDD2D2900, //[9]
            0x1, //[10]
            0x1, //[11]
            0xAAFFF8B7, //[12]
            0xAAFFF8B7, //[13]
            0xAAFFF8B7, //[14]
            0xAAFFF8B7, //[15]
            0xAAFFF8B7, //[16]
            0xAAFFF8B7, //[17]
            0xAAFFF8B7, //[18]
            0x88FFF8B7, //[19]
            0x0, //[20]
            0x0, //[21]
            0x1B, //[22]
            0x0, //[23]
            0x4473C3FF, //[24]
            0x4473C3FF, //[25]
            0xFFFFFFFF, //[26]
            0xFFFFFFFF, //[27]
            0xFFFFFFFF, //[28]
            0x4473C3FF, //[29]
            0xAAFFF8B7, //[30]
            0xFFFFFFFF, //[31]
            0xDDFFFFFF, //[32]
            0xFFFFFFFF, //[33]
            0x4473C3FF, //[34]
            0x55FFFFFF, //[35]
            0x4473C3FF, //[36]
            0xFFFFFFFF, //[37]
    };

    /**
     * Theme index 7; paired with the MOTHERNATURE dialog palette.
     */
    public static final int[] APPWIDGET_THEME_MOTHERNATURE = {
            0xAA003E2D, //[0]
            0xCCCEFFEF, //[1]
            0xCCFFFFFF, //[2]
            0xCCCEFFEF, //[3]
            0xFFFFFFFF, //[4]
            0xCCCEFFEF, //[5]
            0xCCCEFFEF, //[6]
            0x88CEFFEF, //[7]
            0xCCCEFFEF, //[8]
            0x80000000, //[9]
            0x0, //[10]
            0x1, //[11]
            0xCCFFFFFF, //[12]
            0xCCFFFFFF, //[13]
            0xCCFFFFFF, //[14]
            0xCCFFFFFF, //[15]
            0xCCFFFFFF, //[16]
            0xDDFFFFFF, //[17]
            0xFFFFFFFF, //[18]
            0x90FFFFFF, //[19]
            0x0, //[20]
            0x0, //[21]
            0x43, //[22]
            0x0, //[23]
            0xAA003E2D, //[24]
            0xAA003E2D, //[25]
            0xCCCEFFEF, //[26]
            0xCCCEFFEF, //[27]
            0xCCCEFFEF, //[28]
            0xCCFFFFFF, //[29]
            0xCCFFFFFF, //[30]
            0xAA003E2D, //[31]
            0xFF003E2D, //[32]
            0xFF003E2D, //[33]
            0xAA003E2D, //[34]
            0xCCCEFFEF, //[35]
            0xAA003E2D, //[36]
            0xCCCEFFEF, //[37]
    };

    /**
     * Theme index 8; paired with the NIGHTSKY dialog palette.
     */
    public static final int[] APPWIDGET_THEME_NIGHTSKY = {
            0xAA001750, //[0]
            0xFFEFE9A2, //[1]
            0xFFEFE9A2, //[2]
            0x80EFE9A2, //[3]
            0xFFFFFFFF, //[4]
            0xFFEFE9A2, //[5]
            0x80EFE9A2, //[6]
            0xFFFFF7C7, //[7]
            0x80FFFFFF, //[8]
            0x80FFFFFF, //[9]
            0x1, //[10]
            0x1, //[11]
            0xEE001750, //[12]
            0xEE001750, //[13]
            0xEE001750, //[14]
            0xEE001750, //[15]
            0xEE001750, //[16]
            0xFF000C2A, //[17]
            0xFF000000, //[18]
            0x88001750, //[19]
            0x0, //[20]
            0x0, //[21]
            0x43, //[22]
            0x0, //[23]
            0xAA001750, //[24]
            0xAA001750, //[25]
            0xFFEFE9A2, //[26]
            0xFFEFE9A2, //[27]
            0xFFEFE9A2, //[28]
            0xAA001750, //[29]
            0xFF000C2A, //[30]
            0xDDFFFFFF, //[31]
            0x80FFFFFF, //[32]
            0xFFFFFFFF, //[33]
            0xAA001750, //[34]
            0x80FFFFFF, //[35]
            0xAA001750, //[36]
            0xFFEFE9A2, //[37]
    };

    /**
     * Theme index 9; paired with the VIOLETBLOOM dialog palette.
     */
    public static final int[] APPWIDGET_THEME_VIOLETBLOOM = {
            0x4477008C, //[0]
            0xFFFFFFFF, //[1]
            0xFFFFFFFF, //[2]
            0x80FFFFFF, //[3]
            0xFF000000, //[4]
            0xFFFFFFFF, //[5]
            0x80FFFFFF, //[6]
            0xAA77008C, //[7]
            0x80FFFFFF, //[8]
            0x80000000, //[9]
            0x0, //[10]
            0x1, //[11]
            0xDDF8CEFF, //[12]
            0xDDF8CEFF, //[13]
            0xDDF8CEFF, //[14]
            0xDDF8CEFF, //[15]
            0xDDF8CEFF, //[16]
            0xDDF8CEFF, //[17]
            0xDDF8CEFF, //[18]
            0xBBF8CEFF, //[19]
            0x0, //[20]
            0x0, //[21]
            0x1B, //[22]
            0x0, //[23]
            0x4477008C, //[24]
            0x4477008C, //[25]
            0xFFFFFFFF, //[26]
            0xFFFFFFFF, //[27]
            0xFFFFFFFF, //[28]
            0xDDF8CEFF, //[29]
            0xDDF8CEFF, //[30]
            0xFFFFFFFF, //[31]
            0xDDFFFFFF, //[32]
            0xFF5A006A, //[33]
            0x4477008C, //[34]
            0x80FFFFFF, //[35]
            0x4477008C, //[36]
            0xFFFFFFFF, //[37]
    };

    /**
     * Theme index 2, paired with APPWIDGET_THEME_DIALOG_COLORS_DARK in the dialog table. Every
     * color entry here has alpha 0xFF, and [22] holds 0x64, the same value the dynamic table gets.
     */
    public static final int[] APPWIDGET_THEME_BLACK_ON_WHITE = {
            0xFF000000, //[0]
            0xFFFFFFFF, //[1]
            0xFF000000, //[2]
            0xFF999999, //[3]
            0xFF000000, //[4]
            0xFFFFFFFF, //[5]
            0xFF000000, //[6]
            0xFF999999, //[7]
            0xFFFFFFFF, //[8]
            0xFF000000, //[9]
            0x0, //[10]
            0x1, //[11]
            0xFFFFFFFF, //[12]
            0xFFFFFFFF, //[13]
            0xFFFFFFFF, //[14]
            0xFFFFFFFF, //[15]
            0xFFFFFFFF, //[16]
            0xFFFFFFFF, //[17]
            0xFFFFFFFF, //[18]
            0xFFFFFFFF, //[19]
            0xFF000000, //[20]
            0x0, //[21]
            0x64, //[22]
            0x0, //[23]
            0xFFFFFFFF, //[24]
            0xFFFFFFFF, //[25]
            0xFFFFFFFF, //[26]
            0xFFFFFFFF, //[27]
            0xFFFFFFFF, //[28]
            0xFFFFFFFF, //[29]
            0xFFFFFFFF, //[30]
            0xFF000000, //[31]
            0xFF000000, //[32]
            0xFF000000, //[33]
            0xFF000000, //[34]
            0xFFFFFFFF, //[35]
            0xFF000000, //[36]
            0xFFFFFFFF, //[37]
    };

    /**
     * Theme index 3, the color inverse of the previous table entry by entry, and paired with
     * APPWIDGET_THEME_DIALOG_COLORS_LIGHT.
     */
    public static final int[] APPWIDGET_THEME_WHITE_ON_BLACK = {
            0xFFFFFFFF, //[0]
            0xFF000000, //[1]
            0xFFFFFFFF, //[2]
            0xFF666666, //[3]
            0xFFFFFFFF, //[4]
            0xFF000000, //[5]
            0xFFFFFFFF, //[6]
            0xFF444444, //[7]
            0xFF000000, //[8]
            0xFFFFFFFF, //[9]
            0x0, //[10]
            0x1, //[11]
            0xFF000000, //[12]
            0xFF000000, //[13]
            0xFF000000, //[14]
            0xFF000000, //[15]
            0xFF000000, //[16]
            0xFF000000, //[17]
            0xFF000000, //[18]
            0xFF000000, //[19]
            0xFFFFFFFF, //[20]
            0x0, //[21]
            0x64, //[22]
            0x0, //[23]
            0xFF000000, //[24]
            0xFF000000, //[25]
            0xFF000000, //[26]
            0xFF000000, //[27]
            0xFF000000, //[28]
            0xFF000000, //[29]
            0xFF000000, //[30]
            0xFFFFFFFF, //[31]
            0xFFFFFFFF, //[32]
            0xFFFFFFFF, //[33]
            0xFFFFFFFF, //[34]
            0xFF000000, //[35]
            0xFFFFFFFF, //[36]
            0xFF000000, //[37]
    };

    /**
     * Theme index 4. Together with the PHANTOM_LIGHT table it is one of only two tables whose [23]
     * is 1 and whose [22] is 0; its fill entries have alpha 0.
     */
    public static final int[] APPWIDGET_THEME_PHANTOM_DARK = {
            0x00000000, //[0]
            0xFFFFFFFF, //[1]
            0xFFFFFFFF, //[2]
            0x80FFFFFF, //[3]
            0xFFFFFFFF, //[4]
            0xFFFFFFFF, //[5]
            0xFFFFFFFF, //[6]
            0x00000000, //[7]
            0xFFFFFFFF, //[8]
            0xFFFFFFFF, //[9]
            0x0, //[10]
            0x0, //[11]
            0x00000000, //[12]
            0x00000000, //[13]
            0x00000000, //[14]
            0x00000000, //[15]
            0x00000000, //[16]
            0x00000000, //[17]
            0x00000000, //[18]
            0x00000000, //[19]
            0x00000000, //[20]
            0x0, //[21]
            0x0, //[22]
            0x1, //[23]
            0x00000000, //[24]
            0x00000000, //[25]
            0xFFFFFFFF, //[26]
            0xFFFFFFFF, //[27]
            0xFFFFFFFF, //[28]
            0x00000000, //[29]
            0x00000000, //[30]
            0xFFFFFFFF, //[31]
            0xFFFFFFFF, //[32]
            0xFFFFFFFF, //[33]
            0x00000000, //[34]
            0xFFFFFFFF, //[35]
            0x00000000, //[36]
            0xFFFFFFFF, //[37]
    };

    /**
     * Theme index 5; fill entries are 0x00FFFFFF, which also has alpha 0, and foreground entries
     * use alpha 0xBB except [33]. It maps to the dark dialog palette, while PHANTOM_DARK maps to
     * the light one.
     */
    public static final int[] APPWIDGET_THEME_PHANTOM_LIGHT = {
            0x00FFFFFF, //[0]
            0xBB000000, //[1]
            0xBB000000, //[2]
            0x80000000, //[3]
            0xBB000000, //[4]
            0xBB000000, //[5]
            0xBB000000, //[6]
            0x00FFFFFF, //[7]
            0xBB000000, //[8]
            0xBB000000, //[9]
            0x0, //[10]
            0x0, //[11]
            0x00FFFFFF, //[12]
            0x00FFFFFF, //[13]
            0x00FFFFFF, //[14]
            0x00FFFFFF, //[15]
            0x00FFFFFF, //[16]
            0x00FFFFFF, //[17]
            0x00FFFFFF, //[18]
            0x00FFFFFF, //[19]
            0x00FFFFFF, //[20]
            0x0, //[21]
            0x0, //[22]
            0x1, //[23]
            0x00FFFFFF, //[24]
            0x00FFFFFF, //[25]
            0xBB000000, //[26]
            0xBB000000, //[27]
            0xBB000000, //[28]
            0x00FFFFFF, //[29]
            0x00FFFFFF, //[30]
            0xBB000000, //[31]
            0xBB000000, //[32]
            0xFF000000, //[33]
            0x00FFFFFF, //[34]
            0xBB000000, //[35]
            0x00FFFFFF, //[36]
            0xBB000000, //[37]
    };

    /**
     * Theme index 10; it has no dialog palette of its own and maps to
     * APPWIDGET_THEME_DIALOG_COLORS_DARK.
     */
    public static final int[] APPWIDGET_THEME_RED_HORIZON = {
            0xFF590700, //[0]
            0xFFFFFFFF, //[1]
            0xFF000000, //[2]
            0xFF999999, //[3]
            0xFF000000, //[4]
            0xFFFFFFFF, //[5]
            0xFF590700, //[6]
            0x77590700, //[7]
            0xFFFFFFFF, //[8]
            0xFF590700, //[9]
            0x1, //[10]
            0x1, //[11]
            0xCCFFFFFF, //[12]
            0xCCFFFFFF, //[13]
            0xCCFFFFFF, //[14]
            0xCCFFFFFF, //[15]
            0xCCFFFFFF, //[16]
            0xCCFFFFFF, //[17]
            0xCCFFFFFF, //[18]
            0xCCFFFFFF, //[19]
            0x77FFFFFF, //[20]
            0x0, //[21]
            0x4D, //[22]
            0x0, //[23]
            0xFFFFFFFF, //[24]
            0xFFFFFFFF, //[25]
            0xFFFFFFFF, //[26]
            0xFFFFFFFF, //[27]
            0xFFFFFFFF, //[28]
            0xFFFFFFFF, //[29]
            0xCCFFFFFF, //[30]
            0xDD000000, //[31]
            0xFF590700, //[32]
            0xFF000000, //[33]
            0xFF590700, //[34]
            0xFFFFFFFF, //[35]
            0xFF590700, //[36]
            0xFFFFFFFF, //[37]
    };

    /**
     * Theme index 11; its dialog palette reuses several of these colors, such as 0xFFB3360E and
     * 0xC4FFC517.
     */
    public static final int[] APPWIDGET_THEME_WARM_SUNRISE = {
            0xFFB3360E, //[0]
            0xFF000000, //[1]
            0xFF000000, //[2]
            0xFFB3360E, //[3]
            0xFFB3360E, //[4]
            0xFF000000, //[5]
            0xFFB3360E, //[6]
            0xFFFFC517, //[7]
            0xFFFF9A15, //[8]
            0xFFB3360E, //[9]
            0x0, //[10]
            0x1, //[11]
            0xC4FFC517, //[12]
            0xC4FFC517, //[13]
            0xC4FFC517, //[14]
            0xC4FFC517, //[15]
            0xC4FFC517, //[16]
            0xC4FF9A15, //[17]
            0xE3FF9B15, //[18]
            0xC4FFC517, //[19]
            0xFF000000, //[20]
            0x0, //[21]
            0x4D, //[22]
            0x0, //[23]
            0xC4FFC517, //[24]
            0xC4FFC517, //[25]
            0xFF000000, //[26]
            0xFF000000, //[27]
            0xFF000000, //[28]
            0xFFB3360E, //[29]
            0xFFFFC517, //[30]
            0xFFB3360E, //[31]
            0xFF000000, //[32]
            0xFFFFC517, //[33]
            0xFFB3360E, //[34]
            0xFFFF9A15, //[35]
            0xFFB3360E, //[36]
            0xFF000000, //[37]
    };

    /**
     * Theme index 12; paired with the BLUE_DIAMOND dialog palette, which reuses 0xFF002759,
     * 0x7D0041CB and other colors from here.
     */
    public static final int[] APPWIDGET_THEME_BLUE_DIAMOND = {
            0x7D0041CB, //[0]
            0xFFFFFFFF, //[1]
            0xFF002759, //[2]
            0x7D0041CB, //[3]
            0xFF002759, //[4]
            0xFFFFFFFF, //[5]
            0xFF002759, //[6]
            0xB098BBFF, //[7]
            0xFFFFFFFF, //[8]
            0x7D0041CB, //[9]
            0x1, //[10]
            0x1, //[11]
            0xFFFFFFFF, //[12]
            0xFFFFFFFF, //[13]
            0xFFFFFFFF, //[14]
            0xFFFFFFFF, //[15]
            0xFFFFFFFF, //[16]
            0xB8C2DBFF, //[17]
            0x7D98BBFF, //[18]
            0xFFFFFFFF, //[19]
            0x7D0041CB, //[20]
            0x0, //[21]
            0x64, //[22]
            0x0, //[23]
            0xFFFFFFFF, //[24]
            0xFFFFFFFF, //[25]
            0xFFFFFFFF, //[26]
            0xFFFFFFFF, //[27]
            0xFFFFFFFF, //[28]
            0xFFFFFFFF, //[29]
            0xFFFFFFFF, //[30]
            0xFF002759, //[31]
            0xFF002759, //[32]
            0xFF002759, //[33]
            0x7D0041CB, //[34]
            0xFFFFFFFF, //[35]
            0x7D0041CB, //[36]
            0xFFFFFFFF, //[37]
    };

    /**
     * Theme index 13. Entries [12] to [20] step through a brown ramp that also fills [7] to [17]
     * of the IRISH_COFFEE dialog palette, and its preview color is entry [19], not [0].
     */
    public static final int[] APPWIDGET_THEME_IRISH_COFFEE = {
            0xFF451506, //[0]
            0xFFBF9647, //[1]
            0xFFFFCC69, //[2]
            0xFF895921, //[3]
            0xFFFFCC69, //[4]
            0xFFBF9647, //[5]
            0xFF895921, //[6]
            0xFF4D1D09, //[7]
            0xFFBF9647, //[8]
            0xFFFFCC69, //[9]
            0x0, //[10]
            0x1, //[11]
            0xFFA2722A, //[12]
            0xFF956526, //[13]
            0xFF895921, //[14]
            0xFF7D4D1C, //[15]
            0xFF714117, //[16]
            0xFF653513, //[17]
            0xFF59290E, //[18]
            0xFF4D1D09, //[19]
            0xFF451506, //[20]
            0x0, //[21]
            0x64, //[22]
            0x0, //[23]
            0xFF59290E, //[24]
            0xFF59290E, //[25]
            0xFFBF9647, //[26]
            0xFFBF9647, //[27]
            0xFFBF9647, //[28]
            0xFF59290E, //[29]
            0xFF956526, //[30]
            0xFFBF9647, //[31]
            0xFFBF9647, //[32]
            0xFFFFCC69, //[33]
            0xFF451506, //[34]
            0xFFBF9647, //[35]
            0xFF451506, //[36]
            0xFFBF9647, //[37]
    };

    /**
     * clone gives this field its own array holding the light theme's values, so it has no link to
     * APPWIDGET_THEME_LIGHT. resolveDynamicThemeColors never writes into this field and returns a
     * new array instead, so this entry keeps the light values.
     */
    public static final int[] APPWIDGET_THEME_DYNAMIC = APPWIDGET_THEME_LIGHT.clone();

    /**
     * The position in this array is the theme index shared with APPWIDGET_THEME_DIALOG_COLORS,
     * APPWIDGET_THEME_PREVIEW_COLORS and APPWIDGET_THEMING_PRO_FEATURE, all 15 long. For most
     * themes the preview color equals entry [0] of the table here. A theme added, removed or moved
     * here has to change at the same position in all four arrays, or its index selects another
     * theme's palette, preview or flag.
     */
    public static final int[][] APPWIDGET_THEMES = {
            APPWIDGET_THEME_DARK,
            APPWIDGET_THEME_LIGHT,
            APPWIDGET_THEME_BLACK_ON_WHITE,
            APPWIDGET_THEME_WHITE_ON_BLACK,
            APPWIDGET_THEME_PHANTOM_DARK,
            APPWIDGET_THEME_PHANTOM_LIGHT,
            APPWIDGET_THEME_CARRIBEANFLAIR,
            APPWIDGET_THEME_MOTHERNATURE,
            APPWIDGET_THEME_NIGHTSKY,
            APPWIDGET_THEME_VIOLETBLOOM,
            APPWIDGET_THEME_RED_HORIZON,
            APPWIDGET_THEME_WARM_SUNRISE,
            APPWIDGET_THEME_BLUE_DIAMOND,
            APPWIDGET_THEME_IRISH_COFFEE,
            APPWIDGET_THEME_DYNAMIC
    };

    /********** Dialog Themes **********/

    public static final int[] APPWIDGET_THEME_DIALOG_COLORS_DARK = {
            0xFF1C1C1C, //[0]
            0xFF333333, //[1]
            0xFF4D4D4D, //[2]
            0xFF666666, //[3]
            0xFF808080, //[4]
            0xFF999999, //[5]
            0xFF000000, //[6]
            0xDD000000, //[7]
            0xBB000000, //[8]
            0x77FFFFFF, //[9]
            0x88FFFFFF, //[10]
            0xFFFFFFFF, //[11]
            0xFF595000, //[12]
            0xFF593600, //[13]
            0xFF590700, //[14]
            0xFF3D0059, //[15]
            0xFF002759, //[16]
            0xFF395900, //[17]
    };

    /**
     * Dialog palettes have 18 entries each. This one and the dark palette are each listed several
     * times in APPWIDGET_THEME_DIALOG_COLORS, so several themes share one array object.
     */
    public static final int[] APPWIDGET_THEME_DIALOG_COLORS_LIGHT = {
            0xFFECECEC, //[0]
            0xFFCCCCCC, //[1]
            0xFFB3B3B3, //[2]
            0xFF999999, //[3]
            0xFF808080, //[4]
            0xFF5F5F5F, //[5]
            0xFFFFFFFF, //[6]
            0xEEFFFFFF, //[7]
            0xCCFFFFFF, //[8]
            0x55000000, //[9]
            0xBB000000, //[10]
            0xFF000000, //[11]
            0xFFFFF7C7, //[12]
            0xFFFFEBCC, //[13]
            0xFFFFCFCC, //[14]
            0xFFEFCCFF, //[15]
            0xFFCCE2FF, //[16]
            0xFFEBFFCC, //[17]
    };

    /**
     * Unlike the plain palettes, entries [0] to [5] here are blues, [6] to [11] yellows, and [12]
     * to [17] run from white with alpha to opaque black.
     */
    public static final int[] APPWIDGET_THEME_DIALOG_COLORS_CARRIBEANFLAIR = {
            0x4473C3FF, //[0]
            0x8873C3FF, //[1]
            0xFFB3DEFF, //[2]
            0xFF73C3FF, //[3]
            0xFF0092FF, //[4]
            0xFF006FC2, //[5]
            0x88FFF8B7, //[6]
            0xAAFFF8B7, //[7]
            0xFFFFFCDC, //[8]
            0xFFFFF8B7, //[9]
            0xFFFFF16E, //[10]
            0xDD2D2900, //[11]
            0x55FFFFFF, //[12]
            0x90FFFFFF, //[13]
            0xDDFFFFFF, //[14]
            0xFFFFFFFF, //[15]
            0xFFA6A6A6, //[16]
            0xFF000000, //[17]
    };

    /**
     * Entries [6] to [11] and [15] to [17] match the CARRIBEANFLAIR palette; [0] to [5] use the
     * green family of the MOTHERNATURE widget table.
     */
    public static final int[] APPWIDGET_THEME_DIALOG_COLORS_MOTHERNATURE = {
            0xFFD8FFF2, //[0]
            0x88CEFFEF, //[1]
            0xCCCEFFEF, //[2]
            0xAA003E2D, //[3]
            0xFF007454, //[4]
            0xFF003E2D, //[5]
            0x88FFF8B7, //[6]
            0xAAFFF8B7, //[7]
            0xFFFFFCDC, //[8]
            0xFFFFF8B7, //[9]
            0xFFFFF16E, //[10]
            0xDD2D2900, //[11]
            0x90FFFFFF, //[12]
            0xCCFFFFFF, //[13]
            0xDDFFFFFF, //[14]
            0xFFFFFFFF, //[15]
            0xFFA6A6A6, //[16]
            0xFF000000, //[17]
    };

    /**
     * Entries [0] to [5] reuse the navy values of the NIGHTSKY widget table, and [6] to [11] its
     * pale yellow at rising alpha.
     */
    public static final int[] APPWIDGET_THEME_DIALOG_COLORS_NIGHTSKY = {
            0x88001750, //[0]
            0xAA001750, //[1]
            0xEE001750, //[2]
            0xCC000C2A, //[3]
            0xFF000C2A, //[4]
            0xFF000000, //[5]
            0x60EFE9A2, //[6]
            0x80EFE9A2, //[7]
            0xBBEFE9A2, //[8]
            0xFFEFE9A2, //[9]
            0xFFFFF7C7, //[10]
            0xFFFFF3AE, //[11]
            0x55FFFFFF, //[12]
            0x80FFFFFF, //[13]
            0xDDFFFFFF, //[14]
            0xFFFFFFFF, //[15]
            0xFFC1D4FF, //[16]
            0xFF9EBBFF, //[17]
    };

    /**
     * Entries [12] to [17] are white with alpha rising from 0x55 to 0xFF.
     */
    public static final int[] APPWIDGET_THEME_DIALOG_COLORS_VIOLETBLOOM = {
            0xBBF8CEFF, //[0]
            0xDDF8CEFF, //[1]
            0x4477008C, //[2]
            0xAA77008C, //[3]
            0xCC77008C, //[4]
            0xFF77008C, //[5]
            0xFFFADEFF, //[6]
            0xFFF4B9FF, //[7]
            0xFFEC80FF, //[8]
            0xFF5A006A, //[9]
            0xFF300039, //[10]
            0xFF000000, //[11]
            0x55FFFFFF, //[12]
            0x66FFFFFF, //[13]
            0x80FFFFFF, //[14]
            0xAAFFFFFF, //[15]
            0xDDFFFFFF, //[16]
            0xFFFFFFFF, //[17]
    };

    /**
     * Entries [0] to [11] equal the dark palette; only [12] to [17] hold colors from the
     * WARM_SUNRISE widget table.
     */
    public static final int[] APPWIDGET_THEME_DIALOG_COLORS_WARM_SUNRISE = {
            0xFF1C1C1C, //[0]
            0xFF333333, //[1]
            0xFF4D4D4D, //[2]
            0xFF666666, //[3]
            0xFF808080, //[4]
            0xFF999999, //[5]
            0xFF000000, //[6]
            0xDD000000, //[7]
            0xBB000000, //[8]
            0x77FFFFFF, //[9]
            0x88FFFFFF, //[10]
            0xFFFFFFFF, //[11]
            0xFFB3360E, //[12]
            0xFFFF9A15, //[13]
            0xE3FF9B15, //[14]
            0xC4FF9A15, //[15]
            0xC4FFC517, //[16]
            0xFFFFC517, //[17]
    };

    /**
     * Entries [0] to [11] equal the light palette; [12] to [17] reuse blue values from the
     * BLUE_DIAMOND widget table.
     */
    public static final int[] APPWIDGET_THEME_DIALOG_COLORS_BLUE_DIAMOND = {
            0xFFECECEC, //[0]
            0xFFCCCCCC, //[1]
            0xFFB3B3B3, //[2]
            0xFF999999, //[3]
            0xFF808080, //[4]
            0xFF5F5F5F, //[5]
            0xFFFFFFFF, //[6]
            0xEEFFFFFF, //[7]
            0xCCFFFFFF, //[8]
            0x55000000, //[9]
            0xBB000000, //[10]
            0xFF000000, //[11]
            0xFF002759, //[12]
            0x7D0041CB, //[13]
            0xB098BBFF, //[14]
            0x7D98BBFF, //[15]
            0xB8C2DBFF, //[16]
            0xDCDEEDFF, //[17]
    };

    /**
     * Entries [0] to [5] equal the light palette, and [7] to [17] are the brown ramp of the
     * IRISH_COFFEE widget table in order from darkest.
     */
    public static final int[] APPWIDGET_THEME_DIALOG_COLORS_IRISH_COFFEE = {
            0xFFECECEC, //[0]
            0xFFCCCCCC, //[1]
            0xFFB3B3B3, //[2]
            0xFF999999, //[3]
            0xFF808080, //[4]
            0xFF5F5F5F, //[5]
            0xFF000000, //[6]
            0xFF451506, //[7]
            0xFF4D1D09, //[8]
            0xFF59290E, //[9]
            0xFF653513, //[10]
            0xFF714117, //[11]
            0xFF7D4D1C, //[12]
            0xFF895921, //[13]
            0xFF956526, //[14]
            0xFFA2722A, //[15]
            0xFFBF9647, //[16]
            0xFFFFCC69, //[17]
    };

    /**
     * Indexed by theme position in APPWIDGET_THEMES. Themes without a palette of their own map to
     * the plain ones: indices 0, 2, 5 and 10 use dark, and 1, 3, 4 and 14 use light. For example,
     * BLACK_ON_WHITE at index 2 gets the dark palette, and PHANTOM_DARK at index 4 gets the light
     * one.
     */
    public static final int[][] APPWIDGET_THEME_DIALOG_COLORS = {
            APPWIDGET_THEME_DIALOG_COLORS_DARK,
            APPWIDGET_THEME_DIALOG_COLORS_LIGHT,
            APPWIDGET_THEME_DIALOG_COLORS_DARK,
            APPWIDGET_THEME_DIALOG_COLORS_LIGHT,
            APPWIDGET_THEME_DIALOG_COLORS_LIGHT,
            APPWIDGET_THEME_DIALOG_COLORS_DARK,
            APPWIDGET_THEME_DIALOG_COLORS_CARRIBEANFLAIR,
            APPWIDGET_THEME_DIALOG_COLORS_MOTHERNATURE,
            APPWIDGET_THEME_DIALOG_COLORS_NIGHTSKY,
            APPWIDGET_THEME_DIALOG_COLORS_VIOLETBLOOM,
            APPWIDGET_THEME_DIALOG_COLORS_DARK,
            APPWIDGET_THEME_DIALOG_COLORS_WARM_SUNRISE,
            APPWIDGET_THEME_DIALOG_COLORS_BLUE_DIAMOND,
            APPWIDGET_THEME_DIALOG_COLORS_IRISH_COFFEE,
            APPWIDGET_THEME_DIALOG_COLORS_LIGHT
    };

    /**
     * Returns a new 38-entry widget table on each call, so callers may write to it without
     * touching any shared table. Dark mode chooses between two system palette shades for each
     * role, and on API levels below S the fixed dark or light table is copied instead.
     */
    public static int[] resolveDynamicThemeColors(Context context) {
        // Read once so both the fallback branch and every resource choice below follow the same
        // mode.
        boolean isDarkMode = ThemeUtil.isSystemDarkModeEnabled(context);

        // System palette colors are only available from Android 12 on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // Cloned so a caller writing into the result cannot change the shared static table.
            // This branch leaves [21] at 0, while the palette path below sets it to 1.
            return ((isDarkMode) ? APPWIDGET_THEME_DARK : APPWIDGET_THEME_LIGHT).clone();
        }

        // The system_neutral and system_accent color resources are the Android 12 system palette;
        // ContextCompat.getColor resolves each through the context. For example, in light mode the
        // surface is system_neutral2_50 and the text below is system_neutral1_900, and in dark
        // mode they become system_neutral1_900 and system_neutral1_50.
        int dynamicSurfaceColor = ContextCompat.getColor(context, isDarkMode ? android.R.color.system_neutral1_900 : android.R.color.system_neutral2_50);
        int dynamicTextColor = ContextCompat.getColor(context, isDarkMode ? android.R.color.system_neutral1_50  : android.R.color.system_neutral1_900);
        int dynamicDivider = ContextCompat.getColor(context, isDarkMode ?  android.R.color.system_neutral2_200 : android.R.color.system_neutral2_700);
        int dynamicCircleColor = ContextCompat.getColor(context, isDarkMode ? android.R.color.system_accent1_200 : android.R.color.system_accent1_600);
        // Dark mode uses a deep accent2 shade and light mode a near-white accent1 shade; this
        // value fills the most slots below.
        int dynamicCircleOnColor = ContextCompat.getColor(context, isDarkMode ? android.R.color.system_accent2_800 : android.R.color.system_accent1_10);
        int dynamicCircleTextColor = ContextCompat.getColor(context, isDarkMode ? android.R.color.system_neutral2_700 : android.R.color.system_neutral2_200);
        // Kept as a separate name for the entries [26], [27], [28] and [33], which always get the
        // same color as the text entries.
        int dynamicFont = dynamicTextColor;
        // Start from the light theme and override its entries with the system palette
        int[] dynamicValues = APPWIDGET_THEME_LIGHT.clone();

        // The assignments below reassign all 38 indices, so the light copy only supplies the array
        // length. A new index added to the tables keeps the light theme's value here unless it is
        // assigned as well.
        dynamicValues[0] = dynamicCircleOnColor;
        dynamicValues[24] = dynamicSurfaceColor;
        dynamicValues[25] = dynamicCircleOnColor;
        dynamicValues[7] = dynamicCircleOnColor;

        // Text color goes to [1], [2], [4] and [9], and the divider shade to [3], [6] and [8].
        dynamicValues[1] = dynamicTextColor;
        dynamicValues[2] = dynamicTextColor;
        dynamicValues[4] = dynamicTextColor;
        dynamicValues[3] = dynamicDivider;
        dynamicValues[6] = dynamicDivider;
        dynamicValues[8] = dynamicDivider;
        dynamicValues[9] = dynamicTextColor;


        // Entries [12] to [19], plus [24], [29] and [30] later, all get the one surface color; the
        // fixed themes vary these entries, as in the IRISH_COFFEE ramp.
        dynamicValues[12] = dynamicSurfaceColor;
        dynamicValues[13] = dynamicSurfaceColor;
        dynamicValues[14] = dynamicSurfaceColor;
        dynamicValues[15] = dynamicSurfaceColor;
        dynamicValues[16] = dynamicSurfaceColor;
        dynamicValues[17] = dynamicSurfaceColor;
        dynamicValues[18] = dynamicSurfaceColor;

        // Set explicitly rather than inherited from the light template, which has [10] at 1 and
        // [11] at 0; [21] at 1 is a value no fixed table uses.
        dynamicValues[11] = 0x1;
        dynamicValues[10] = 0x00;
        dynamicValues[5] = dynamicCircleColor;
        dynamicValues[20] = dynamicCircleTextColor;
        dynamicValues[21] = 0x1;
        dynamicValues[19] = dynamicSurfaceColor;


        // Accent entries: [31] and [37] take the circle color, and [34] and [36] take the
        // circle-on color used for [0] above.
        dynamicValues[31] = dynamicCircleColor;
        dynamicValues[34] = dynamicCircleOnColor;
        dynamicValues[35] = dynamicDivider;
        dynamicValues[36] = dynamicCircleOnColor;
        dynamicValues[37] = dynamicCircleColor;

        dynamicValues[29] = dynamicSurfaceColor;
        dynamicValues[30] = dynamicSurfaceColor;
        dynamicValues[32] = dynamicDivider;
        dynamicValues[33] = dynamicFont;

        dynamicValues[26] = dynamicFont;
        dynamicValues[27] = dynamicFont;
        dynamicValues[28] = dynamicFont;

        // 0x64 here matches the BLACK_ON_WHITE, WHITE_ON_BLACK, BLUE_DIAMOND and IRISH_COFFEE
        // tables; [23] at 0 keeps the light template's value.
        dynamicValues[22] = 0x64;
        dynamicValues[23] = 0;

        // The result is not stored in APPWIDGET_THEME_DYNAMIC, so callers must use this returned
        // array to get the system colors.
        return dynamicValues;
    }

    // One preview color per theme, in the order of APPWIDGET_THEMES
    public static final int[] APPWIDGET_THEME_PREVIEW_COLORS = {
            0xDD000000, //[0]
            0xEEFFFFFF, //[1]
            0xFF000000, //[2]
            0xFFFFFFFF, //[3]
            0x00000000, //[4]
            0x00FFFFFF, //[5]
            0x4473C3FF, //[6]
            0xAA003E2D, //[7]
            0xAA001750, //[8]
            0x4477008C, //[9]
            0xFF590700, //[10]
            0xFFB3360E, //[11]
            0x7D0041CB, //[12]
            0xFF4D1D09, //[13]
            0xFFD0BCFF //[14]
    };

    /**
     * Parallel to APPWIDGET_THEMES: the first two themes, dark and light, are false, and every
     * later index, including dynamic at 14, is true. The last preview color, 0xFFD0BCFF, is also
     * fixed and is not read from the system palette.
     */
    public static final boolean[] APPWIDGET_THEMING_PRO_FEATURE = {
            false,
            false,
            true,
            true,
            true,
            true,
            true,
            true,
            true,
            true,
            true,
            true,
            true,
            true,
            true
    };
}
