package com.welmerel.bizcal.ui.settings;
import android.content.SharedPreferences;
import android.graphics.Color;
import com.welmerel.bizcal.ui.BasePreferenceFragment;
import com.welmerel.bizcal.util.ThemeUtil;

public class ThemeColorPreferences extends BasePreferenceFragment{
	/**
	 * Must be assigned before applyDrawerTopColor runs, since every call writes through it
	 * unconditionally.
	 */
	private SharedPreferences mSharedPreferences;
	
	/**
	 * Writes the drawer header's background, text and date colors for one theme into that theme's
	 * own three preference keys. theme is expected to be 0 to 22, and any other value falls to the
	 * default branch. prefVal is either -2 or an ARGB color. An ARGB value that is exactly -2
	 * (0xFFFFFFFE) also counts as the default, so that one color can never be stored as a custom
	 * color.
	 */
	private void applyDrawerTopColor(int theme, int prefVal) {

        // a preference value of -2 stands for the theme's default drawer color
        int defaultTheme = -2;
        // Only this flag decides between the theme's fixed colors and colors derived from prefVal.
        // Every case must assign all three of color, textColor and dateColor on both paths, or the
        // writes below will not compile.
        boolean isDefaultColor = prefVal == defaultTheme;
        int color, textColor, dateColor;
        // Slot order is fixed: 0 is the background key, 1 the text color key, 2 the date color
        // key. The three writes at the end rely on this order, so every case must list its keys
        // the same way.
        String[] prefKeys;

        /* Background/Text/Date color */
		switch(theme) {
            // Cases 0, 1 and 2 compute identical colors and differ only in the keys they write.
            // Changing one theme's colors therefore needs its own branch, not just a key change.
            case 0:
                // Keys follow the pattern drawer_top_<suffix>, drawer_top_text_color_<suffix> and
                // drawer_top_date_color_<suffix>. Readers of these preferences must use the same
                // suffix for the same theme number.
                prefKeys = new String[]{"drawer_top_light", "drawer_top_text_color_light", "drawer_top_date_color_light"};
                color = isDefaultColor ? Color.WHITE : prefVal;
                // With a custom color, both text and date follow one contrast test on prefVal.
                // When the helper returns true, both become white. Otherwise they stay in the
                // theme's dark shades: 0xDE000000 is black at alpha 222 of 255, and 0x42000000 is
                // black at alpha 66 of 255, so the date reads fainter than the text.
                textColor = isDefaultColor ? 0xDE000000 : (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? Color.WHITE : 0xDE000000);
                dateColor = isDefaultColor ?
                        0x42000000 :
                        ((ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal)) ? Color.WHITE : 0x42000000);
                break;

            case 1:
                prefKeys = new String[]{"drawer_top_dark", "drawer_top_text_color_dark", "drawer_top_date_color_dark"};
                color = isDefaultColor ? Color.WHITE : prefVal;
                textColor = isDefaultColor ? 0xDE000000 : (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? Color.WHITE : 0xDE000000);
                dateColor = isDefaultColor ?
                        0x42000000 :
                        ((ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal)) ? Color.WHITE : 0x42000000);
                break;

            case 2:
                prefKeys = new String[]{"drawer_top_white", "drawer_top_text_color_white", "drawer_top_date_color_white"};
                color = isDefaultColor ? Color.WHITE : prefVal;
                textColor = isDefaultColor ? 0xDE000000 : (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? Color.WHITE : 0xDE000000);
                dateColor = isDefaultColor ?
                        0x42000000 :
                        ((ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal)) ? Color.WHITE : 0x42000000);
                break;

            case 3:
                prefKeys = new String[]{"drawer_top_full_dark", "drawer_top_text_color_full_dark", "drawer_top_date_color_full_dark"};
                // From here on, the themes with a dark default pair light grey text with a dark
                // background. If the contrast test on a custom color says white text, these themes
                // use their grey shade instead of pure white. Otherwise they use opaque black
                // rather than the translucent black of themes 0 to 2.
                color = isDefaultColor ? 0xFF202020 : prefVal;
                textColor = isDefaultColor ? 0xFFE6E6E6 : (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xFFE6E6E6 : Color.BLACK);
                dateColor = isDefaultColor ?
                        0xFF999999 :
                        ((ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal)) ? 0xFF999999 : Color.BLACK);
                break;

            case 4:
                prefKeys = new String[]{"drawer_top_blue_diamond", "drawer_top_text_color_blue_diamond", "drawer_top_date_color_blue_diamond"};
                color = isDefaultColor ? 0xFF3774A1 : prefVal;
                textColor = isDefaultColor ?
                        Color.WHITE :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? Color.WHITE : Color.BLACK);
                dateColor = isDefaultColor ?
                        0xFFE6E6E6 :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xFFE6E6E6 : Color.BLACK);
                break;

            case 5:
                prefKeys = new String[]{"drawer_top_dark_blue_diamond", "drawer_top_text_color_dark_blue_diamond", "drawer_top_date_color_dark_blue_diamond"};
                color = isDefaultColor ? 0xFF3774A1 : prefVal;
                textColor = isDefaultColor ?
                        0xFFE6E6E6 :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xFFE6E6E6 : Color.BLACK);
                dateColor = isDefaultColor ?
                        0xFFCCCCCC :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xFFCCCCCC : Color.BLACK);
                break;

            case 6:
                prefKeys = new String[]{"drawer_top_cyan", "drawer_top_text_color_cyan", "drawer_top_date_color_cyan"};
                color = isDefaultColor ? 0xFF027E75 : prefVal;
                textColor = isDefaultColor ?
                        Color.WHITE :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? Color.WHITE : Color.BLACK);
                dateColor = isDefaultColor ?
                        0xFFCCCCCC :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xFFCCCCCC : Color.BLACK);
                break;

            case 7:
                prefKeys = new String[]{"drawer_top_dark_cyan", "drawer_top_text_color_dark_cyan", "drawer_top_date_color_dark_cyan"};
                color = isDefaultColor ? 0xFF027E75 : prefVal;
                textColor = isDefaultColor ?
                        0xFFE6E6E6 :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xFFE6E6E6 : Color.BLACK);
                dateColor = isDefaultColor ?
                        0xFFCCCCCC :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xFFCCCCCC : Color.BLACK);
                break;

            case 8:
                prefKeys = new String[]{"drawer_top_violet_bloom", "drawer_top_text_color_violet_bloom", "drawer_top_date_color_violet_bloom"};
                color = isDefaultColor ? 0xFF753575 : prefVal;
                textColor = isDefaultColor ?
                        Color.WHITE :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? Color.WHITE : Color.BLACK);
                dateColor = isDefaultColor ?
                        0xFFE6E6E6 :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xFFE6E6E6 : Color.BLACK);
                break;

            case 9:
                prefKeys = new String[]{"drawer_top_dark_violet_bloom", "drawer_top_text_color_dark_violet_bloom", "drawer_top_date_color_dark_violet_bloom"};
                color = isDefaultColor ? 0xFF753575 : prefVal;
                textColor = isDefaultColor ?
                        0xFFE6E6E6 :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xFFE6E6E6 : Color.BLACK);
                dateColor = isDefaultColor ?
                        0xFFCCCCCC :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xFFCCCCCC : Color.BLACK);
                break;

            case 10:
                prefKeys = new String[]{"drawer_top_light_red", "drawer_top_text_color_light_red", "drawer_top_date_color_light_red"};
                color = isDefaultColor ? 0xFFBF0000 : prefVal;
                textColor = isDefaultColor ?
                        Color.WHITE :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? Color.WHITE : Color.BLACK);
                dateColor = isDefaultColor ?
                        0xFFCCCCCC :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xFFCCCCCC : Color.BLACK);
                break;

            case 11:
                prefKeys = new String[]{"drawer_top_dark_red", "drawer_top_text_color_dark_red", "drawer_top_date_color_dark_red"};
                color = isDefaultColor ? 0xFF202020 : prefVal;
                textColor = isDefaultColor ?
                        0xFFE6E6E6 :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xFFE6E6E6 : Color.BLACK);
                dateColor = isDefaultColor ?
                        0xFF999999 :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xFF999999 : Color.BLACK);
                break;

            case 12:
                prefKeys = new String[]{"drawer_top_mother_nature", "drawer_top_text_color_mother_nature", "drawer_top_date_color_mother_nature"};
                color = isDefaultColor ? 0xFF1B571C : prefVal;
                textColor = isDefaultColor ?
                        Color.WHITE :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? Color.WHITE : Color.BLACK);
                dateColor = isDefaultColor ?
                        0xFFCCCCCC :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xFFCCCCCC : Color.BLACK);
                break;

            case 13:
                prefKeys = new String[]{"drawer_top_dark_mother_nature", "drawer_top_text_color_dark_mother_nature", "drawer_top_date_color_dark_mother_nature"};
                color = isDefaultColor ? 0xFF202020 : prefVal;
                textColor = isDefaultColor ?
                        0xFFE6E6E6 :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xFFE6E6E6 : Color.BLACK);
                dateColor = isDefaultColor ?
                        0xFFCCCCCC :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xFFCCCCCC : Color.BLACK);
                break;

            case 14:
                prefKeys = new String[]{"drawer_top_warm_sunset", "drawer_top_text_color_warm_sunset", "drawer_top_date_color_warm_sunset"};
                color = isDefaultColor ? 0xFFFFAF00 : prefVal;
                textColor = isDefaultColor ?
                        Color.WHITE :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? Color.WHITE : Color.BLACK);
                dateColor = isDefaultColor ?
                        0xFFE6E6E6 :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xFFE6E6E6 : Color.BLACK);
                break;

            case 15:
                prefKeys = new String[]{"drawer_top_dark_warm_sunset", "drawer_top_text_color_dark_warm_sunset", "drawer_top_date_color_dark_warm_sunset"};
                color = isDefaultColor ? 0xFF202020 : prefVal;
                textColor = isDefaultColor ?
                        0xFFE6E6E6 :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xFFE6E6E6 : Color.BLACK);
                dateColor = isDefaultColor ?
                        0xFFCCCCCC :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xFFCCCCCC : Color.BLACK);
                break;

            case 16:
                prefKeys = new String[]{"drawer_top_grey", "drawer_top_text_color_grey", "drawer_top_date_color_grey"};
                color = isDefaultColor ? 0xFF5C5C5C : prefVal;
                textColor = isDefaultColor ?
                        Color.WHITE :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? Color.WHITE : Color.BLACK);
                dateColor = isDefaultColor ?
                        0xFFE6E6E6 :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xFFE6E6E6 : Color.BLACK);
                break;

            case 17:
                prefKeys = new String[]{"drawer_top_dark_grey", "drawer_top_text_color_dark_grey", "drawer_top_date_color_dark_grey"};
                color = isDefaultColor ? 0xFF5C5C5C : prefVal;
                textColor = isDefaultColor ?
                        0xFFE6E6E6 :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xFFE6E6E6 : Color.BLACK);
                dateColor = isDefaultColor ?
                        0xFFCCCCCC :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xFFCCCCCC : Color.BLACK);
                break;

            case 18:
                prefKeys = new String[]{"drawer_top_strawberry_cake", "drawer_top_text_color_strawberry_cake", "drawer_top_date_color_strawberry_cake"};
                // In this theme the default text is 0xFFE6E6E6 and the date is the lighter
                // 0xFFEAEAEA, the reverse of most other themes, where the date is the dimmer
                // shade.
                color = isDefaultColor ? 0xFFD1819B : prefVal;
                textColor = isDefaultColor ?
                        0xFFE6E6E6 :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xFFE6E6E6 : Color.BLACK);
                dateColor = isDefaultColor ?
                        0xFFEAEAEA :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xFFEAEAEA : Color.BLACK);
                break;

            case 19:
                prefKeys = new String[]{"drawer_top_pink_lady", "drawer_top_text_color_pink_lady", "drawer_top_date_color_pink_lady"};
                color = isDefaultColor ? 0xFFC90059 : prefVal;
                textColor = isDefaultColor ?
                        0xFFE6E6E6 :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xFFE6E6E6 : Color.BLACK);
                dateColor = isDefaultColor ?
                        0xFFCCCCCC :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xFFCCCCCC : Color.BLACK);
                break;

            case 20:
                prefKeys = new String[]{"drawer_top_blue_sky", "drawer_top_text_color_blue_sky", "drawer_top_date_color_blue_sky"};
                color = isDefaultColor ? 0xFF03A9F4 : prefVal;
                textColor = isDefaultColor ?
                        Color.WHITE :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? Color.WHITE : Color.BLACK);
                dateColor = isDefaultColor ?
                        0xFFE6E6E6 :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xFFE6E6E6 : Color.BLACK);
                break;

            case 21:
                prefKeys = new String[]{"drawer_top_caramel_coffee", "drawer_top_text_color_caramel_coffee", "drawer_top_date_color_caramel_coffee"};
                color = isDefaultColor ? 0xFFAA7243 : prefVal;
                textColor = isDefaultColor ?
                        0xFFE6E6E6 :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xFFE6E6E6 : Color.BLACK);
                dateColor = isDefaultColor ?
                        0xFFE6E6E6 :
                        (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xFFE6E6E6 : Color.BLACK);
                break;

            case 22:
                prefKeys = new String[]{"drawer_top_amoled", "drawer_top_text_color_amoled", "drawer_top_date_color_amoled"};
                color = isDefaultColor ? Color.BLACK : prefVal;
                // In this theme the default date color equals the text color, so no default shade
                // tells the two apart.
                textColor = isDefaultColor ? Color.WHITE : (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? Color.WHITE : Color.BLACK);
                dateColor = isDefaultColor ?
                        Color.WHITE :
                        ((ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal)) ? Color.WHITE : Color.BLACK);
                break;


            // An unlisted theme writes to the same keys as theme 0. Its branches differ from case
            // 0, so the result for the light keys depends on which path set them.
            default:
                prefKeys = new String[]{"drawer_top_light", "drawer_top_text_color_light", "drawer_top_date_color_light"};
                color = isDefaultColor ? Color.WHITE : prefVal;
                textColor = isDefaultColor ? 0xDE000000 : (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xDE000000 : Color.BLACK);
                dateColor = isDefaultColor ?
                        0x42000000 :
                        ((ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal)) ? 0x42000000 : Color.BLACK);
                break;
		}

        // Each key gets its own edit and apply, so listeners on these keys are notified once per
        // write. A listener that fires for the background may still read the previous text and
        // date colors until the next two lines have run.
        mSharedPreferences.edit().putInt(prefKeys[0], color).apply();
        mSharedPreferences.edit().putInt(prefKeys[1], textColor).apply();
        mSharedPreferences.edit().putInt(prefKeys[2], dateColor).apply();
	}
	

}
