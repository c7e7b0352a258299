package com.welmerel.bizcal.ui.settings;
import android.content.SharedPreferences;
import android.graphics.Color;
import com.welmerel.bizcal.ui.BasePreferenceFragment;
import com.welmerel.bizcal.util.ThemeUtil;

/**
 * Stores per-theme color overrides in SharedPreferences. Both methods below take a theme index
 * from 0 to 22, and each index maps to the same key suffix in both switches, so the two must be
 * reordered together.
 */
public class ThemeColorPreferences extends BasePreferenceFragment {
    /**
     * Both methods dereference this without a null check, so it must be assigned before either
     * runs.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Writes the drawer-bottom background color and a matching content (text) color for one theme.
     * The text color is always derived here and never passed in.
     */
    private void applyDrawerBottomColor(int index, int color) {
        // -2 stands for "use the theme's default color"
        boolean isDefaultValue = (color == -2);
        int bgColor;
        int textColor;
        // keys[0] receives the background color and keys[1] the content color. The writes at the
        // end rely on this order.
        String[] keys;

        // Any index outside 0 to 22 falls through to the light theme's keys and defaults.
        switch (index) {
            case 0:
            // Sharing the label with case 0 makes sure keys, bgColor and textColor are always
            // assigned, which the writes after the switch need.
            default:
                keys = new String[] {"drawer_bottom_light", "drawer_bottom_content_color_light"};
                bgColor = isDefaultValue ? 0xFFF3F3F3 : color;
                // For a custom color, the contrast check picks between the theme's light and dark
                // text color. Light themes use 0x8A000000 for dark text, which is black at alpha
                // 0x8A (138/255, about 54%).
                textColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(bgColor) ? Color.WHITE : 0x8A000000;
                // For the default background, the theme's fixed text color replaces whatever the
                // contrast check returned. The stored pair then matches the theme exactly, even if
                // the check would choose otherwise.
                if (isDefaultValue) {
                    textColor = 0x8A000000;
                }
                break;
            case 1:
                keys = new String[] {"drawer_bottom_dark", "drawer_bottom_content_color_dark"};
                bgColor = isDefaultValue ? 0xFFF3F3F3 : color;
                textColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(bgColor) ? Color.WHITE : 0x8A000000;
                if (isDefaultValue) {
                    textColor = 0x8A000000;
                }
                break;
            case 2:
                keys = new String[] {"drawer_bottom_white", "drawer_bottom_content_color_white"};
                bgColor = isDefaultValue ? 0xFFF3F3F3 : color;
                textColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(bgColor) ? Color.WHITE : 0x8A000000;
                if (isDefaultValue) {
                    textColor = 0x8A000000;
                }
                break;
            case 3:
                keys = new String[] {"drawer_bottom_full_dark", "drawer_bottom_content_color_full_dark"};
                bgColor = isDefaultValue ? 0xFF1C1C1C : color;
                // From here on, the dark text choice is opaque Color.BLACK, and the light choice
                // is a theme-specific grey such as 0xFF999999 rather than white.
                textColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(bgColor) ? 0xFF999999 : Color.BLACK;
                if (isDefaultValue) {
                    textColor = 0xFF999999;
                }
                break;
            case 4:
                keys = new String[] {"drawer_bottom_blue_diamond", "drawer_bottom_content_color_blue_diamond"};
                bgColor = isDefaultValue ? 0xFF316890 : color;
                textColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(bgColor) ? 0xFFE6E6E6 : Color.BLACK;
                if (isDefaultValue) {
                    textColor = 0xFFE6E6E6;
                }
                break;
            case 5:
                keys = new String[] {"drawer_bottom_dark_blue_diamond", "drawer_bottom_content_color_dark_blue_diamond"};
                bgColor = isDefaultValue ? 0xFF316890 : color;
                textColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(bgColor) ? 0xFFCCCCCC : Color.BLACK;
                if (isDefaultValue) {
                    textColor = 0xFFCCCCCC;
                }
                break;
            case 6:
                keys = new String[] {"drawer_bottom_cyan", "drawer_bottom_content_color_cyan"};
                bgColor = isDefaultValue ? 0xFF017169 : color;
                textColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(bgColor) ? 0xFFCCCCCC : Color.BLACK;
                if (isDefaultValue) {
                    textColor = 0xFFCCCCCC;
                }
                break;
            case 7:
                keys = new String[] {"drawer_bottom_dark_cyan", "drawer_bottom_content_color_dark_cyan"};
                bgColor = isDefaultValue ? 0xFF017169 : color;
                textColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(bgColor) ? 0xFFCCCCCC : Color.BLACK;
                if (isDefaultValue) {
                    textColor = 0xFFCCCCCC;
                }
                break;
            case 8:
                keys = new String[] {"drawer_bottom_violet_bloom", "drawer_bottom_content_color_violet_bloom"};
                bgColor = isDefaultValue ? 0xFF5E2B5F : color;
                textColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(bgColor) ? 0xFFE6E6E6 : Color.BLACK;
                if (isDefaultValue) {
                    textColor = 0xFFE6E6E6;
                }
                break;
            case 9:
                keys = new String[] {"drawer_bottom_dark_violet_bloom", "drawer_bottom_content_color_dark_violet_bloom"};
                bgColor = isDefaultValue ? 0xFF5E2B5F : color;
                textColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(bgColor) ? 0xFFCCCCCC : Color.BLACK;
                if (isDefaultValue) {
                    textColor = 0xFFCCCCCC;
                }
                break;
            case 10:
                keys = new String[] {"drawer_bottom_light_red", "drawer_bottom_content_color_light_red"};
                bgColor = isDefaultValue ? 0xFF980000 : color;
                textColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(bgColor) ? 0xFFCCCCCC : Color.BLACK;
                if (isDefaultValue) {
                    textColor = 0xFFCCCCCC;
                }
                break;
            case 11:
                keys = new String[] {"drawer_bottom_dark_red", "drawer_bottom_content_color_dark_red"};
                bgColor = isDefaultValue ? 0xFF1C1C1C : color;
                textColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(bgColor) ? 0xFF999999 : Color.BLACK;
                if (isDefaultValue) {
                    textColor = 0xFF999999;
                }
                break;
            case 12:
                keys = new String[] {"drawer_bottom_mother_nature", "drawer_bottom_content_color_mother_nature"};
                bgColor = isDefaultValue ? 0xFF154516 : color;
                textColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(bgColor) ? 0xFFCCCCCC : Color.BLACK;
                if (isDefaultValue) {
                    textColor = 0xFFCCCCCC;
                }
                break;
            case 13:
                keys = new String[] {"drawer_bottom_dark_mother_nature", "drawer_bottom_content_color_dark_mother_nature"};
                bgColor = isDefaultValue ? 0xFF1C1C1C : color;
                textColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(bgColor) ? 0xFFCCCCCC : Color.BLACK;
                if (isDefaultValue) {
                    textColor = 0xFFCCCCCC;
                }
                break;
            case 14:
                keys = new String[] {"drawer_bottom_warm_sunset", "drawer_bottom_content_color_warm_sunset"};
                bgColor = isDefaultValue ? 0xFFF9A714 : color;
                textColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(bgColor) ? 0xFFE6E6E6 : Color.BLACK;
                if (isDefaultValue) {
                    textColor = 0xFFE6E6E6;
                }
                break;
            case 15:
                keys = new String[] {"drawer_bottom_dark_warm_sunset", "drawer_bottom_content_color_dark_warm_sunset"};
                bgColor = isDefaultValue ? 0xFF1C1C1C : color;
                textColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(bgColor) ? 0xFFCCCCCC : Color.BLACK;
                if (isDefaultValue) {
                    textColor = 0xFFCCCCCC;
                }
                break;
            case 16:
                keys = new String[] {"drawer_bottom_grey", "drawer_bottom_content_color_grey"};
                bgColor = isDefaultValue ? 0xFF525252 : color;
                textColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(bgColor) ? 0xFFE6E6E6 : Color.BLACK;
                if (isDefaultValue) {
                    textColor = 0xFFE6E6E6;
                }
                break;
            case 17:
                keys = new String[] {"drawer_bottom_dark_grey", "drawer_bottom_content_color_dark_grey"};
                bgColor = isDefaultValue ? 0xFF525252 : color;
                textColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(bgColor) ? 0xFFCCCCCC : Color.BLACK;
                if (isDefaultValue) {
                    textColor = 0xFFCCCCCC;
                }
                break;
            case 18:
                keys = new String[] {"drawer_bottom_strawberry_cake", "drawer_bottom_content_color_strawberry_cake"};
                bgColor = isDefaultValue ? 0xFFA7677C : color;
                textColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(bgColor) ? 0xFFEAEAEA : Color.BLACK;
                if (isDefaultValue) {
                    textColor = 0xFFEAEAEA;
                }
                break;
            case 19:
                keys = new String[] {"drawer_bottom_pink_lady", "drawer_bottom_content_color_pink_lady"};
                bgColor = isDefaultValue ? 0xFFA00047 : color;
                textColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(bgColor) ? 0xFFCCCCCC : Color.BLACK;
                if (isDefaultValue) {
                    textColor = 0xFFCCCCCC;
                }
                break;
            case 20:
                keys = new String[] {"drawer_bottom_blue_sky", "drawer_bottom_content_color_blue_sky"};
                bgColor = isDefaultValue ? 0xFF0298DB : color;
                textColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(bgColor) ? 0xFFE6E6E6 : Color.BLACK;
                if (isDefaultValue) {
                    textColor = 0xFFE6E6E6;
                }
                break;
            case 21:
                keys = new String[] {"drawer_bottom_caramel_coffee", "drawer_bottom_content_color_caramel_coffee"};
                bgColor = isDefaultValue ? 0xFF99663C : color;
                textColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(bgColor) ? 0xFFE6E6E6 : Color.BLACK;
                if (isDefaultValue) {
                    textColor = 0xFFE6E6E6;
                }
                break;
            case 22:
                keys = new String[] {"drawer_bottom_amoled", "drawer_bottom_content_color_amoled"};
                bgColor = isDefaultValue ? 0xFF050505 : color;
                // The only theme whose light text choice is pure white and whose dark choice is
                // pure black.
                textColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(bgColor) ? Color.WHITE : Color.BLACK;
                if (isDefaultValue) {
                    textColor = Color.WHITE;
                }
                break;
        }

        // Each key goes through its own editor, so the two values are applied separately. A change
        // listener sees the background update before the content color.
        mSharedPreferences.edit().putInt(keys[0], bgColor).apply();
        mSharedPreferences.edit().putInt(keys[1], textColor).apply();
    }

    /**
     * Writes the month popup color for one theme. Unlike the drawer method, no text color is
     * derived; only the one key is stored.
     */
    private void applyMonthPopupColor(int index, int color) {
        // -2 stands for "use the theme's default color"
        boolean isDefaultValue = (color == -2);
        String key;

        switch (index) {
            case 0:
            // An unknown index writes to the light theme's key with its default.
            default:
                // The color parameter is overwritten in place, so after the switch it holds either
                // the theme default or the caller's color unchanged.
                color = isDefaultValue ? Color.WHITE : color;
                key = "month_popup_color_light";
                break;
            case 1:
                color = isDefaultValue ? Color.WHITE : color;
                key = "month_popup_color_dark";
                break;
            case 2:
                color = isDefaultValue ? Color.WHITE : color;
                key = "month_popup_color_white";
                break;
            case 3:
                // Defaults are either white or black. Most dark variants and the full-dark and
                // amoled themes use black, while dark_blue_diamond's light partner and the other
                // light themes use white.
                color = isDefaultValue ? Color.BLACK : color;
                key = "month_popup_color_full_dark";
                break;
            case 4:
                color = isDefaultValue ? Color.WHITE : color;
                key = "month_popup_color_blue_diamond";
                break;
            case 5:
                color = isDefaultValue ? Color.BLACK : color;
                key = "month_popup_color_dark_blue_diamond";
                break;
            case 6:
                color = isDefaultValue ? Color.WHITE : color;
                key = "month_popup_color_cyan";
                break;
            case 7:
                color = isDefaultValue ? Color.BLACK : color;
                key = "month_popup_color_dark_cyan";
                break;
            case 8:
                color = isDefaultValue ? Color.WHITE : color;
                key = "month_popup_color_violet_bloom";
                break;
            case 9:
                color = isDefaultValue ? Color.BLACK : color;
                key = "month_popup_color_dark_violet_bloom";
                break;
            case 10:
                color = isDefaultValue ? Color.WHITE : color;
                key = "month_popup_color_light_red";
                break;
            case 11:
                color = isDefaultValue ? Color.BLACK : color;
                key = "month_popup_color_dark_red";
                break;
            case 12:
                color = isDefaultValue ? Color.WHITE : color;
                key = "month_popup_color_mother_nature";
                break;
            case 13:
                color = isDefaultValue ? Color.BLACK : color;
                key = "month_popup_color_dark_mother_nature";
                break;
            case 14:
                color = isDefaultValue ? Color.WHITE : color;
                key = "month_popup_color_warm_sunset";
                break;
            case 15:
                color = isDefaultValue ? Color.BLACK : color;
                key = "month_popup_color_dark_warm_sunset";
                break;
            case 16:
                color = isDefaultValue ? Color.WHITE : color;
                key = "month_popup_color_grey";
                break;
            case 17:
                color = isDefaultValue ? Color.BLACK : color;
                key = "month_popup_color_dark_grey";
                break;
            case 18:
                color = isDefaultValue ? Color.WHITE : color;
                key = "month_popup_color_strawberry_cake";
                break;
            case 19:
                color = isDefaultValue ? Color.WHITE : color;
                key = "month_popup_color_pink_lady";
                break;
            case 20:
                color = isDefaultValue ? Color.WHITE : color;
                key = "month_popup_color_blue_sky";
                break;
            case 21:
                color = isDefaultValue ? Color.WHITE : color;
                key = "month_popup_color_caramel_coffee";
                break;
            case 22:
                color = isDefaultValue ? Color.BLACK : color;
                key = "month_popup_color_amoled";
                break;
        }

        // A custom color is stored as given, with no contrast adjustment.
        mSharedPreferences.edit().putInt(key, color).apply();
    }
}
