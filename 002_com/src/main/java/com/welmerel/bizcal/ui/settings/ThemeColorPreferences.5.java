package com.welmerel.bizcal.ui.settings;
import android.content.SharedPreferences;
import android.graphics.Color;
import com.welmerel.bizcal.ui.BasePreferenceFragment;
import com.welmerel.bizcal.util.ThemeUtil;

public class ThemeColorPreferences extends BasePreferenceFragment {

    private SharedPreferences mSharedPreferences;

    /**
     * Stores the favorite bar background and its selected and unselected text colors for one
     * theme. theme indexes the switch below, and color is an ARGB int or -2 for the theme's
     * default. The same -2 test would also catch a picked color of 0xFFFFFFFE, since that is -2 as
     * a signed int.
     */
    private void applyFavoritebarColor(int theme, int color) {

        // -2 stands for the theme's default colors
        boolean matchWindowBackgroundColor = color == -2;
        // This is computed from the incoming color even when it is -2. Cases 0 to 22 then replace
        // it with the theme's fixed value, so the result only survives for a real color or for the
        // default branch.
        int selectedTextColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(color) ? Color.WHITE : Color.BLACK;
        // Unselected text is a muted shade of the selected color: 0xff999999 goes with white text
        // and 0xff4c4c4c with black text. The two choices must agree, so both use the same test as
        // the line above.
        int unselectedTextColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(color) ? 0xff999999 : 0xff4c4c4c;
        // The entries are always ordered background, selected text, unselected text. The writes at
        // the end depend on that order.
        String[] keys;

        // Each case keeps the caller's color and the computed text colors unless color is -2. In
        // that case it substitutes the theme's own background and text pair. Paired light and dark
        // variants, such as 6 and 7, share the same defaults.
        switch (theme) {
            case 0:
                keys = new String[]{"favoritebar_color_light", "favoritebar_selected_text_color_light", "favoritebar_unselected_text_color_light"};
                color = matchWindowBackgroundColor ? Color.BLACK : color;
                selectedTextColor = matchWindowBackgroundColor ? Color.WHITE : selectedTextColor;
                unselectedTextColor = matchWindowBackgroundColor ? 0xff999999 : unselectedTextColor;
                break;
            case 1:
                keys = new String[]{"favoritebar_color_dark", "favoritebar_selected_text_color_dark", "favoritebar_unselected_text_color_dark"};
                color = matchWindowBackgroundColor ? Color.BLACK : color;
                selectedTextColor = matchWindowBackgroundColor ? Color.WHITE : selectedTextColor;
                unselectedTextColor = matchWindowBackgroundColor ? 0xff999999 : unselectedTextColor;
                break;
            // The white theme is the one case whose default inverts the scheme. The bar is white,
            // selected text is black and unselected text is the darker 0xff666666.
            case 2:
                keys = new String[]{"favoritebar_color_white", "favoritebar_selected_text_color_white", "favoritebar_unselected_text_color_white"};
                color = matchWindowBackgroundColor ? Color.WHITE : color;
                selectedTextColor = matchWindowBackgroundColor ? Color.BLACK : selectedTextColor;
                unselectedTextColor = matchWindowBackgroundColor ? 0xff666666 : unselectedTextColor;
                break;
            case 3:
                keys = new String[]{"favoritebar_color_full_dark", "favoritebar_selected_text_color_full_dark", "favoritebar_unselected_text_color_full_dark"};
                color = matchWindowBackgroundColor ? Color.BLACK : color;
                selectedTextColor = matchWindowBackgroundColor ? Color.WHITE : selectedTextColor;
                unselectedTextColor = matchWindowBackgroundColor ? 0xff999999 : unselectedTextColor;
                break;
            case 4:
                keys = new String[]{"favoritebar_color_blue_diamond", "favoritebar_selected_text_color_blue_diamond", "favoritebar_unselected_text_color_blue_diamond"};
                color = matchWindowBackgroundColor ? 0xff256494 : color;
                selectedTextColor = matchWindowBackgroundColor ? Color.WHITE : selectedTextColor;
                unselectedTextColor = matchWindowBackgroundColor ? 0xff999999 : unselectedTextColor;
                break;
            case 5:
                keys = new String[]{"favoritebar_color_dark_blue_diamond", "favoritebar_selected_text_color_dark_blue_diamond", "favoritebar_unselected_text_color_dark_blue_diamond"};
                color = matchWindowBackgroundColor ? 0xff256494 : color;
                selectedTextColor = matchWindowBackgroundColor ? Color.WHITE : selectedTextColor;
                unselectedTextColor = matchWindowBackgroundColor ? 0xff999999 : unselectedTextColor;
                break;
            case 6:
                keys = new String[]{"favoritebar_color_cyan", "favoritebar_selected_text_color_cyan", "favoritebar_unselected_text_color_cyan"};
                color = matchWindowBackgroundColor ? 0xff027e75 : color;
                selectedTextColor = matchWindowBackgroundColor ? Color.WHITE : selectedTextColor;
                unselectedTextColor = matchWindowBackgroundColor ? 0xff999999 : unselectedTextColor;
                break;
            case 7:
                keys = new String[]{"favoritebar_color_dark_cyan", "favoritebar_selected_text_color_dark_cyan", "favoritebar_unselected_text_color_dark_cyan"};
                color = matchWindowBackgroundColor ? 0xff027e75 : color;
                selectedTextColor = matchWindowBackgroundColor ? Color.WHITE : selectedTextColor;
                unselectedTextColor = matchWindowBackgroundColor ? 0xff999999 : unselectedTextColor;
                break;
            case 8:
                keys = new String[]{"favoritebar_color_violet_bloom", "favoritebar_selected_text_color_violet_bloom", "favoritebar_unselected_text_color_violet_bloom"};
                color = matchWindowBackgroundColor ? 0xff653267 : color;
                selectedTextColor = matchWindowBackgroundColor ? Color.WHITE : selectedTextColor;
                unselectedTextColor = matchWindowBackgroundColor ? 0xff999999 : unselectedTextColor;
                break;
            case 9:
                keys = new String[]{"favoritebar_color_violet_bloom", "favoritebar_selected_text_color_violet_bloom", "favoritebar_unselected_text_color_violet_bloom"};
                color = matchWindowBackgroundColor ? 0xff653267 : color;
                selectedTextColor = matchWindowBackgroundColor ? Color.WHITE : selectedTextColor;
                unselectedTextColor = matchWindowBackgroundColor ? 0xff999999 : unselectedTextColor;
                break;
            case 10:
                keys = new String[]{"favoritebar_color_light_red", "favoritebar_selected_text_color_light_red", "favoritebar_unselected_text_color_light_red"};
                color = matchWindowBackgroundColor ? 0xffbf0000 : color;
                selectedTextColor = matchWindowBackgroundColor ? Color.WHITE : selectedTextColor;
                unselectedTextColor = matchWindowBackgroundColor ? 0xff999999 : unselectedTextColor;
                break;
            case 11:
                keys = new String[]{"favoritebar_color_dark_red", "favoritebar_selected_text_color_dark_red", "favoritebar_unselected_text_color_dark_red"};
                color = matchWindowBackgroundColor ? 0xff5c0000 : color;
                selectedTextColor = matchWindowBackgroundColor ? Color.WHITE : selectedTextColor;
                unselectedTextColor = matchWindowBackgroundColor ? 0xff999999 : unselectedTextColor;
                break;
            case 12:
                keys = new String[]{"favoritebar_color_mother_nature", "favoritebar_selected_text_color_mother_nature", "favoritebar_unselected_text_color_mother_nature"};
                color = matchWindowBackgroundColor ? 0xff1b571c : color;
                selectedTextColor = matchWindowBackgroundColor ? Color.WHITE : selectedTextColor;
                unselectedTextColor = matchWindowBackgroundColor ? 0xff999999 : unselectedTextColor;
                break;
            case 13:
                keys = new String[]{"favoritebar_color_dark_mother_nature", "favoritebar_selected_text_color_dark_mother_nature", "favoritebar_unselected_text_color_dark_mother_nature"};
                color = matchWindowBackgroundColor ? 0xff1b571c : color;
                selectedTextColor = matchWindowBackgroundColor ? Color.WHITE : selectedTextColor;
                unselectedTextColor = matchWindowBackgroundColor ? 0xff999999 : unselectedTextColor;
                break;
            case 14:
                keys = new String[]{"favoritebar_color_warm_sunset", "favoritebar_selected_text_color_warm_sunset", "favoritebar_unselected_text_color_warm_sunset"};
                color = matchWindowBackgroundColor ? 0xffffaf00 : color;
                selectedTextColor = matchWindowBackgroundColor ? Color.WHITE : selectedTextColor;
                unselectedTextColor = matchWindowBackgroundColor ? 0xff999999 : unselectedTextColor;
                break;
            case 15:
                keys = new String[]{"favoritebar_color_dark_warm_sunset", "favoritebar_selected_text_color_dark_warm_sunset", "favoritebar_unselected_text_color_dark_warm_sunset"};
                color = matchWindowBackgroundColor ? 0xffffaf00 : color;
                selectedTextColor = matchWindowBackgroundColor ? Color.WHITE : selectedTextColor;
                unselectedTextColor = matchWindowBackgroundColor ? 0xff999999 : unselectedTextColor;
                break;
            case 16:
                keys = new String[]{"favoritebar_color_grey", "favoritebar_selected_text_color_grey", "favoritebar_unselected_text_color_grey"};
                color = matchWindowBackgroundColor ? 0xff5c5c5c : color;
                selectedTextColor = matchWindowBackgroundColor ? Color.WHITE : selectedTextColor;
                unselectedTextColor = matchWindowBackgroundColor ? 0xff999999 : unselectedTextColor;
                break;
            case 17:
                keys = new String[]{"favoritebar_color_dark_grey", "favoritebar_selected_text_color_dark_grey", "favoritebar_unselected_text_color_dark_grey"};
                color = matchWindowBackgroundColor ? 0xff5c5c5c : color;
                selectedTextColor = matchWindowBackgroundColor ? Color.WHITE : selectedTextColor;
                unselectedTextColor = matchWindowBackgroundColor ? 0xff999999 : unselectedTextColor;
                break;
            case 18:
                keys = new String[]{"favoritebar_color_strawberry_cake", "favoritebar_selected_text_color_strawberry_cake", "favoritebar_unselected_text_color_strawberry_cake"};
                color = matchWindowBackgroundColor ? 0xffd1819b : color;
                selectedTextColor = matchWindowBackgroundColor ? Color.WHITE : selectedTextColor;
                unselectedTextColor = matchWindowBackgroundColor ? 0xff999999 : unselectedTextColor;
                break;
            case 19:
                keys = new String[]{"favoritebar_color_pink_lady", "favoritebar_selected_text_color_pink_lady", "favoritebar_unselected_text_color_pink_lady"};
                color = matchWindowBackgroundColor ? 0xffc90059 : color;
                selectedTextColor = matchWindowBackgroundColor ? Color.WHITE : selectedTextColor;
                unselectedTextColor = matchWindowBackgroundColor ? 0xff999999 : unselectedTextColor;
                break;
            // This case's default unselected text is 0xffe5e5e5 instead of 0xff999999, a lighter
            // grey against its default bar color.
            case 20:
                keys = new String[]{"favoritebar_color_blue_sky", "favoritebar_selected_text_color_blue_sky", "favoritebar_unselected_text_color_blue_sky"};
                color = matchWindowBackgroundColor ? 0xff03a9f4 : color;
                selectedTextColor = matchWindowBackgroundColor ? Color.WHITE : selectedTextColor;
                unselectedTextColor = matchWindowBackgroundColor ? 0xffe5e5e5 : unselectedTextColor;
                break;
            case 21:
                keys = new String[]{"favoritebar_color_caramel_coffee", "favoritebar_selected_text_color_caramel_coffee", "favoritebar_unselected_text_color_caramel_coffee"};
                color = matchWindowBackgroundColor ? 0xffaa7243 : color;
                selectedTextColor = matchWindowBackgroundColor ? Color.WHITE : selectedTextColor;
                unselectedTextColor = matchWindowBackgroundColor ? 0xff999999 : unselectedTextColor;
                break;
            // The default unselected text here is 0xffb7b7b7, brighter than the usual 0xff999999
            // against a black bar.
            case 22:
                keys = new String[]{"favoritebar_color_amoled", "favoritebar_selected_text_color_amoled", "favoritebar_unselected_text_color_amoled"};
                color = matchWindowBackgroundColor ? Color.BLACK : color;
                selectedTextColor = matchWindowBackgroundColor ? Color.WHITE : selectedTextColor;
                unselectedTextColor = matchWindowBackgroundColor ? 0xffb7b7b7 : unselectedTextColor;
                break;
            // Themes outside 0 to 22 write to the light keys. Unlike case 0, no default is
            // substituted, so a -2 color is stored as -2, along with text colors computed from it.
            default:
                keys = new String[]{"favoritebar_color_light", "favoritebar_selected_text_color_light", "favoritebar_unselected_text_color_light"};
                break;

        }

        // Each key goes through its own editor and apply(), so every write is queued separately
        // rather than as one batch. Someone reading the preferences in between can see the new
        // background with the old text colors.
        mSharedPreferences.edit().putInt(keys[0], color).apply();
        mSharedPreferences.edit().putInt(keys[1], selectedTextColor).apply();
        mSharedPreferences.edit().putInt(keys[2], unselectedTextColor).apply();
    }

    /**
     * Stores the floating action button's fill color and its icon color for one theme. It uses the
     * same theme indexes and -2 default marker as the favorite bar method. The defaults differ
     * from the favorite bar ones for several themes, for example the dark, violet and grey themes.
     */
    private void applyFabNormalAndIconColor(int theme, int color) {

        // -2 stands for the theme's default colors
        boolean matchWindowBackgroundColor = color == -2;
        // One value serves as the icon color for the chosen fill. It is white or black depending
        // on the helper, and for a -2 input it is overridden in cases 0 to 22.
        int normalOrIconColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(color) ? Color.WHITE : Color.BLACK;
        String[] keys;

        // Key arrays here hold two entries, always ordered fill then icon. keys[1] below relies on
        // that.
        switch (theme) {
            case 0:
                keys = new String[]{"fab_color_normal_light", "fab_icon_color_light"};
                color = matchWindowBackgroundColor ? Color.BLACK : color;
                normalOrIconColor = matchWindowBackgroundColor ? Color.WHITE : normalOrIconColor;
                break;
            // The dark and full dark themes default to a 0xff383838 fill with a white icon, where
            // the favorite bar uses plain black.
            case 1:
                keys = new String[]{"fab_color_normal_dark", "fab_icon_color_dark"};
                color = matchWindowBackgroundColor ? 0xff383838 : color;
                normalOrIconColor = matchWindowBackgroundColor ? 0xffffffff : normalOrIconColor;
                break;
            // The white theme defaults to a white button with a black icon, the inverse of most
            // themes.
            case 2:
                keys = new String[]{"fab_color_normal_white", "fab_icon_color_white"};
                color = matchWindowBackgroundColor ? Color.WHITE : color;
                normalOrIconColor = matchWindowBackgroundColor ? Color.BLACK : normalOrIconColor;
                break;
            case 3:
                keys = new String[]{"fab_color_normal_full_dark", "fab_icon_color_full_dark"};
                color = matchWindowBackgroundColor ? 0xff383838 : color;
                normalOrIconColor = matchWindowBackgroundColor ? 0xffffffff : normalOrIconColor;
                break;
            case 4:
                keys = new String[]{"fab_color_normal_blue_diamond", "fab_icon_color_blue_diamond"};
                color = matchWindowBackgroundColor ? 0xff3774a1 : color;
                normalOrIconColor = matchWindowBackgroundColor ? 0xffffffff : normalOrIconColor;
                break;
            case 5:
                keys = new String[]{"fab_color_normal_dark_blue_diamond", "fab_icon_color_dark_blue_diamond"};
                color = matchWindowBackgroundColor ? 0xff3774a1 : color;
                normalOrIconColor = matchWindowBackgroundColor ? 0xffffffff : normalOrIconColor;
                break;
            case 6:
                keys = new String[]{"fab_color_normal_cyan", "fab_icon_color_cyan"};
                color = matchWindowBackgroundColor ? 0xff027e75 : color;
                normalOrIconColor = matchWindowBackgroundColor ? 0xffffffff : normalOrIconColor;
                break;
            case 7:
                keys = new String[]{"fab_color_normal_dark_cyan", "fab_icon_color_dark_cyan"};
                color = matchWindowBackgroundColor ? 0xff027e75 : color;
                normalOrIconColor = matchWindowBackgroundColor ? 0xffffffff : normalOrIconColor;
                break;
            case 8:
                keys = new String[]{"fab_color_normal_violet_bloom", "fab_icon_color_violet_bloom"};
                color = matchWindowBackgroundColor ? 0xff5e2b5f : color;
                normalOrIconColor = matchWindowBackgroundColor ? 0xffffffff : normalOrIconColor;
                break;
            case 9:
                keys = new String[]{"fab_color_normal_dark_violet_bloom", "fab_icon_color_dark_violet_bloom"};
                color = matchWindowBackgroundColor ? 0xff5e2b5f : color;
                normalOrIconColor = matchWindowBackgroundColor ? 0xffffffff : normalOrIconColor;
                break;
            case 10:
                keys = new String[]{"fab_color_normal_light_red", "fab_icon_color_light_red"};
                color = matchWindowBackgroundColor ? 0xffbf0000 : color;
                normalOrIconColor = matchWindowBackgroundColor ? 0xffffffff : normalOrIconColor;
                break;
            case 11:
                keys = new String[]{"fab_color_normal_dark_red", "fab_icon_color_dark_red"};
                color = matchWindowBackgroundColor ? 0xff5c0000 : color;
                normalOrIconColor = matchWindowBackgroundColor ? 0xffffffff : normalOrIconColor;
                break;
            case 12:
                keys = new String[]{"fab_color_normal_mother_nature", "fab_icon_color_mother_nature"};
                color = matchWindowBackgroundColor ? 0xff1b571c : color;
                normalOrIconColor = matchWindowBackgroundColor ? 0xffffffff : normalOrIconColor;
                break;
            case 13:
                keys = new String[]{"fab_color_normal_dark_mother_nature", "fab_icon_color_dark_mother_nature"};
                color = matchWindowBackgroundColor ? 0xff1b571c : color;
                normalOrIconColor = matchWindowBackgroundColor ? 0xffffffff : normalOrIconColor;
                break;
            case 14:
                keys = new String[]{"fab_color_normal_warm_sunset", "fab_icon_color_warm_sunset"};
                color = matchWindowBackgroundColor ? 0xffffaf00 : color;
                normalOrIconColor = matchWindowBackgroundColor ? 0xffffffff : normalOrIconColor;
                break;
            case 15:
                keys = new String[]{"fab_color_normal_dark_warm_sunset", "fab_icon_color_dark_warm_sunset"};
                color = matchWindowBackgroundColor ? 0xffffaf00 : color;
                normalOrIconColor = matchWindowBackgroundColor ? 0xffffffff : normalOrIconColor;
                break;
            case 16:
                keys = new String[]{"fab_color_normal_grey", "fab_icon_color_grey"};
                color = matchWindowBackgroundColor ? 0xff5b5b5b : color;
                normalOrIconColor = matchWindowBackgroundColor ? 0xffffffff : normalOrIconColor;
                break;
            case 17:
                keys = new String[]{"fab_color_normal_dark_grey", "fab_icon_color_dark_grey"};
                color = matchWindowBackgroundColor ? 0xff5b5b5b : color;
                normalOrIconColor = matchWindowBackgroundColor ? 0xffffffff : normalOrIconColor;
                break;
            case 18:
                keys = new String[]{"fab_color_normal_strawberry_cake", "fab_icon_color_strawberry_cake"};
                color = matchWindowBackgroundColor ? 0xffd1819b : color;
                normalOrIconColor = matchWindowBackgroundColor ? 0xffffffff : normalOrIconColor;
                break;
            case 19:
                keys = new String[]{"fab_color_normal_pink_lady", "fab_icon_color_pink_lady"};
                color = matchWindowBackgroundColor ? 0xffc90059 : color;
                normalOrIconColor = matchWindowBackgroundColor ? Color.WHITE : normalOrIconColor;
                break;
            case 20:
                keys = new String[]{"fab_color_normal_blue_sky", "fab_icon_color_blue_sky"};
                color = matchWindowBackgroundColor ? 0xff03a9f4 : color;
                normalOrIconColor = matchWindowBackgroundColor ? Color.WHITE : normalOrIconColor;
                break;
            case 21:
                keys = new String[]{"fab_color_normal_caramel_coffee", "fab_icon_color_caramel_coffee"};
                color = matchWindowBackgroundColor ? 0xffaa7243 : color;
                normalOrIconColor = matchWindowBackgroundColor ? Color.WHITE : normalOrIconColor;
                break;
            // The AMOLED default is also a white button with a black icon, even though its
            // favorite bar default is black. Swapping these would put a black button on a black
            // bar.
            case 22:
                keys = new String[]{"fab_color_normal_amoled", "fab_icon_color_amoled"};
                color = matchWindowBackgroundColor ? Color.WHITE : color;
                normalOrIconColor = matchWindowBackgroundColor ? Color.BLACK : normalOrIconColor;
                break;
            // As in the favorite bar method, unknown themes write to the light keys and keep the
            // passed color unchanged, including -2.
            default:
                keys = new String[]{"fab_color_normal_light", "fab_icon_color_light"};
                break;
        }

        // Fill and icon are written by separate apply() calls, so for a moment the stored pair can
        // be half updated.
        mSharedPreferences.edit().putInt(keys[0], color).apply();
        mSharedPreferences.edit().putInt(keys[1], normalOrIconColor).apply();
    }
}
