package com.welmerel.bizcal.ui.settings;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.ui.BasePreferenceFragment;
import com.welmerel.bizcal.ui.GoProActivity;
import com.welmerel.bizcal.ui.dialogs.ColorPickerDialogFragment;
import com.welmerel.bizcal.ui.gopro.features.data.ProFeaturesThemesAndConfigurationKt;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.view.OverlayImageView;

/**
 * Settings screen for the colours of the extra UI elements of each app theme: status bar, action
 * bar, favourite bar, FAB normal and pressed, last/next month background, drawer top and bottom,
 * and month popup.
 */
public class ThemeColorPreferences extends BasePreferenceFragment {

    /**
     * Swatches offered for the last/next month background when the current theme is not dark. Only
     * element 91 uses this palette; every other element uses ThemeUtil.ADDITIONAL_ELEMENTS_COLORS.
     */
    public static final int[] LIGHT_COLORS = new int[]{
            -1, -1250068, -3355444, -5000269, -6710887,
            -8355712, -795, -2587, -6171, -530945,
            -1641985, -589850, -2105, -5172, -12340,
            -1061633, -3349761, -1310772
    };

    /**
     * Swatches offered for the last/next month background when ThemeUtil.isDarkTheme reports the
     * current theme as dark.
     */
    public static final int[] DARK_COLORS = new int[]{
            -14935012, -13421773, -11711155, -10066330, -8355712,
            -6710887, -12568320, -12573184, -12581632, -13893568,
            -16769984, -14139392, -10924032, -10930688, -10942720,
            -12779431, -16767143, -13018880
    };

    /**
     * Refreshed at the end of setupAdditionalElementsViews, so it must be assigned before that
     * method runs.
     */
    private ThemeListAdapter mAdapter;

    private boolean mRightToLeftLayout;
    private SharedPreferences mSharedPreferences;

    /**
     * Fills the nine element rows for one theme. The pref key, default colour, text id and element
     * number arrays are matched by position, and position i must be the same element that
     * getAdditionalElementsViewGroup returns for i. Reordering one array without the others puts a
     * colour under the wrong label.
     */
    private void setupAdditionalElementsViews(int theme, View rootView) {
        String[] prefKeyList = null;
        int[] defaultColorList = null;
        // The label order here sets the row order (0 to 8) that all other per-element arrays
        // follow.
        int[] textIdList = new int[]{
            R.string.pref_themecolor_color_view_statusbar_subtitle,             // 0
            R.string.pref_themecolor_color_view_actionbar_subtitle,             // 1
            R.string.pref_themecolor_color_view_favoritebar_subtitle,           // 2
            R.string.pref_themecolor_color_view_fab_normal_subtitle,            // 3
            R.string.pref_themecolor_color_view_fab_pressed_subtitle,           // 4
            R.string.pref_themecolor_color_view_last_next_month_subtitle,       // 5
            R.string.pref_themecolor_color_view_drawer_top,                     // 6
            R.string.pref_themecolor_color_view_drawer_bottom,                  // 7
            R.string.pref_themecolor_color_view_month_popup                     // 8
        };
        // These numbers identify each element in the click handler's switch. 91 is the only one
        // exempt from the pro check. 31 is not listed there, so it reaches the default (status
        // bar) branch.
        int[] defaultElementNumberList = new int[]{
            31, // statusbar
            41, // actionbar
            51, // favoritebar
            61, // fab_normal
            71, // fab_pressed
            91, // last_next_month
            101, // drawer_top
            111, // drawer_bottom
            121 // month_popup
        };
        
        // Only theme values 0 to 22 are handled. Any other value leaves prefKeyList null, and no
        // row is filled.
        switch(theme) {
            case 0: // light
                prefKeyList = new String[]{"statusbar_color_light", "actionbar_color_light", "favoritebar_color_light",
                        "fab_color_normal_light", "fab_color_pressed_light", "last_next_month_background_color_light",
                        "drawer_top_light", "drawer_bottom_light", "month_popup_color_light"};
                // Each theme's nine defaults are used only when its key has no stored value. They
                // are not written back to the preferences.
                defaultColorList = new int[]{-16777216, -16777216, -16777216, -16777216, -13421773, -1250068, -1,
                        -789517, -1};
                break;
            case 1: // dark
                prefKeyList = new String[]{"statusbar_color_dark", "actionbar_color_dark", "favoritebar_color_dark",
                        "fab_color_normal_dark", "fab_color_pressed_dark", "last_next_month_background_color_dark",
                        "drawer_top_dark", "drawer_bottom_dark", "month_popup_color_dark"};
                defaultColorList = new int[]{-16777216, -16777216, -16777216, -13092808, -12303292, -14277082, -1,
                        -789517, -1};
                break;
            case 2: // white
                prefKeyList = new String[]{"statusbar_color_white", "actionbar_color_white", "favoritebar_color_white",
                        "fab_color_normal_white", "fab_color_pressed_white", "last_next_month_background_color_white",
                        "drawer_top_white", "drawer_bottom_white", "month_popup_color_white"};
                defaultColorList = new int[]{-1, -1, -1, -1, -5000269, -1250068, -1, -789517, -1};
                break;
            case 3: // full dark
                prefKeyList = new String[]{"statusbar_color_full_dark", "actionbar_color_full_dark",
                        "favoritebar_color_full_dark", "fab_color_normal_full_dark", "fab_color_pressed_full_dark",
                        "last_next_month_background_color_full_dark", "drawer_top_full_dark", "drawer_bottom_full_dark",
                        "month_popup_color_full_dark"};
                defaultColorList = new int[]{-16777216, -16777216, -16777216, -13092808, -12303292, -14277082,
                        -14671840, -14935012, -16777216};
                break;
            case 4: // blue diamond
                prefKeyList = new String[]{"statusbar_color_blue_diamond", "actionbar_color_blue_diamond",
                        "favoritebar_color_blue_diamond", "fab_color_normal_blue_diamond",
                        "fab_color_pressed_blue_diamond", "last_next_month_background_color_blue_diamond",
                        "drawer_top_blue_diamond", "drawer_bottom_blue_diamond", "month_popup_color_blue_diamond"};
                defaultColorList = new int[]{-13869952, -13142879, -14326636, -13142879, -10580045, -1250068,
                        -13142879, -13539184, -1};
                break;
            case 5: // dark blue diamond
                prefKeyList = new String[]{"statusbar_color_dark_blue_diamond", "actionbar_color_dark_blue_diamond",
                        "favoritebar_color_dark_blue_diamond", "fab_color_normal_dark_blue_diamond",
                        "fab_color_pressed_dark_blue_diamond", "last_next_month_background_color_dark_blue_diamond",
                        "drawer_top_dark_blue_diamond", "drawer_bottom_dark_blue_diamond",
                        "month_popup_color_dark_blue_diamond"};
                defaultColorList = new int[]{-13869952, -13142879, -14326636, -13142879, -10580045, 986895,
                        -13142879, -13539184, -16777216};
                break;
            case 6: // cyan
                prefKeyList = new String[]{"statusbar_color_cyan", "actionbar_color_cyan", "favoritebar_color_cyan",
                        "fab_color_normal_cyan", "fab_color_pressed_cyan", "last_next_month_background_color_cyan",
                        "drawer_top_cyan", "drawer_bottom_cyan", "month_popup_color_cyan"};
                defaultColorList = new int[]{-16685987, -16613771, -16613771, -16613771, -13330544, -1250068,
                        -16613771, -16682647, -1};
                break;
            case 7: // dark cyan
                prefKeyList = new String[]{"statusbar_color_dark_cyan", "actionbar_color_dark_cyan",
                        "favoritebar_color_dark_cyan", "fab_color_normal_dark_cyan", "fab_color_pressed_dark_cyan",
                        "last_next_month_background_color_dark_cyan", "drawer_top_dark_cyan", "drawer_bottom_dark_cyan",
                        "month_popup_color_dark_cyan"};
                defaultColorList = new int[]{-16685987, -16613771, -16613771, -16613771, -13330544, 986895,
                        -16613771, -16682647, -16777216};
                break;
            case 8: // violet bloom
                prefKeyList = new String[]{"statusbar_color_violet_bloom", "actionbar_color_violet_bloom",
                        "favoritebar_color_violet_bloom", "fab_color_normal_violet_bloom",
                        "fab_color_pressed_violet_bloom", "last_next_month_background_color_violet_bloom",
                        "drawer_top_violet_bloom", "drawer_bottom_violet_bloom", "month_popup_color_violet_bloom"};
                defaultColorList = new int[]{-10605729, -9095819, -10145177, -10605729, -8497794, -1250068, -9095819,
                        -10605729, -1};
                break;
            case 9: // dark violet bloom
                prefKeyList = new String[]{"statusbar_color_dark_violet_bloom", "actionbar_color_dark_violet_bloom",
                        "favoritebar_color_dark_violet_bloom", "fab_color_normal_dark_violet_bloom",
                        "fab_color_pressed_dark_violet_bloom", "last_next_month_background_color_dark_violet_bloom",
                        "drawer_top_dark_violet_bloom", "drawer_bottom_dark_violet_bloom",
                        "month_popup_color_dark_violet_bloom"};
                defaultColorList = new int[]{-10605729, -9095819, -10145177, -10605729, -8497794, 986895, -9095819,
                        -10605729, -16777216};
                break;
            case 10: // light red
                prefKeyList = new String[]{"statusbar_color_light_red", "actionbar_color_light_red",
                        "favoritebar_color_light_red", "fab_color_normal_light_red", "fab_color_pressed_light_red",
                        "last_next_month_background_color_light_red", "drawer_top_light_red", "drawer_bottom_light_red",
                        "month_popup_color_light_red"};
                defaultColorList = new int[]{-6815744, -4259840, -4259840, -4259840, -3460558, -1250068, -4259840,
                        -6815744, -1};
                break;
            case 11: // dark red
                prefKeyList = new String[]{"statusbar_color_dark_red", "actionbar_color_dark_red",
                        "favoritebar_color_dark_red", "fab_color_normal_dark_red", "fab_color_pressed_dark_red",
                        "last_next_month_background_color_dark_red", "drawer_top_dark_red", "drawer_bottom_dark_red",
                        "month_popup_color_dark_red"};
                defaultColorList = new int[]{-11993088, -10747904, -10747904, -10747904, -8637902, 986895, -14671840,
                        -14935012, -16777216};
                break;
            case 12: // mother nature
                prefKeyList = new String[]{"statusbar_color_mother_nature", "actionbar_color_mother_nature",
                        "favoritebar_color_mother_nature", "fab_color_normal_mother_nature",
                        "fab_color_pressed_mother_nature", "last_next_month_background_color_mother_nature",
                        "drawer_top_mother_nature", "drawer_bottom_mother_nature", "month_popup_color_mother_nature"};
                defaultColorList = new int[]{-15383274, -14985444, -14985444, -14985444, -12027831, -1250068,
                        -14985444, -15383274, -1};
                break;
            case 13: // dark mother nature
                prefKeyList = new String[]{"statusbar_color_dark_mother_nature", "actionbar_color_dark_mother_nature",
                        "favoritebar_color_dark_mother_nature", "fab_color_normal_dark_mother_nature",
                        "fab_color_pressed_dark_mother_nature", "last_next_month_background_color_dark_mother_nature",
                        "drawer_top_dark_mother_nature", "drawer_bottom_dark_mother_nature",
                        "month_popup_color_dark_mother_nature"};
                defaultColorList = new int[]{-15383274, -14985444, -14985444, -14985444, -12027831, 986895,
                        -14671840, -14935012, -16777216};
                break;
            case 14: // warm sunset
                prefKeyList = new String[]{"statusbar_color_warm_sunset", "actionbar_color_warm_sunset",
                        "favoritebar_color_warm_sunset", "fab_color_normal_warm_sunset",
                        "fab_color_pressed_warm_sunset", "last_next_month_background_color_warm_sunset",
                        "drawer_top_warm_sunset", "drawer_bottom_warm_sunset", "month_popup_color_warm_sunset"};
                defaultColorList = new int[]{-28672, -20736, -20736, -20736, -16590, -1250068, -20736, -415980, -1};
                break;
            case 15: // dark warm sunset
                prefKeyList = new String[]{"statusbar_color_dark_warm_sunset", "actionbar_color_dark_warm_sunset",
                        "favoritebar_color_dark_warm_sunset", "fab_color_normal_dark_warm_sunset",
                        "fab_color_pressed_dark_warm_sunset", "last_next_month_background_color_dark_warm_sunset",
                        "drawer_top_dark_warm_sunset", "drawer_bottom_dark_warm_sunset",
                        "month_popup_color_dark_warm_sunset"};
                defaultColorList = new int[]{-28672, -20736, -20736, -20736, -16590, 986895, -14671840, -14935012,
                        -16777216};
                break;
            case 16: // grey
                prefKeyList = new String[]{"statusbar_color_grey", "actionbar_color_grey", "favoritebar_color_grey",
                        "fab_color_normal_grey", "fab_color_pressed_grey", "last_next_month_background_color_grey",
                        "drawer_top_grey", "drawer_bottom_grey", "month_popup_color_grey"};
                defaultColorList = new int[]{-12171706, -10724260, -10724260, -10790053, -8684677, -1250068,
                        -10724260, -11382190, -1};
                break;
            case 17: // dark grey
                prefKeyList = new String[]{"statusbar_color_dark_grey", "actionbar_color_dark_grey",
                        "favoritebar_color_dark_grey", "fab_color_normal_dark_grey", "fab_color_pressed_dark_grey",
                        "last_next_month_background_color_dark_grey", "drawer_top_dark_grey", "drawer_bottom_dark_grey",
                        "month_popup_color_dark_grey"};
                defaultColorList = new int[]{-12171706, -10724260, -10724260, -10790053, -8684677, 986895, -10724260,
                        -11382190, -16777216};
                break;
            case 18: // strawberry cake
                prefKeyList = new String[]{"statusbar_color_strawberry_cake", "actionbar_color_strawberry_cake",
                        "favoritebar_color_strawberry_cake", "fab_color_normal_strawberry_cake",
                        "fab_color_pressed_strawberry_cake", "last_next_month_background_color_strawberry_cake",
                        "drawer_top_strawberry_cake", "drawer_bottom_strawberry_cake",
                        "month_popup_color_strawberry_cake"};
                defaultColorList = new int[]{-5806212, -3047013, -3047013, -3047013, -2450769, -1250068, -3047013,
                        -5806212, -1};
                break;
            case 19: // pink lady
                prefKeyList = new String[]{"statusbar_color_pink_lady", "actionbar_color_pink_lady",
                        "favoritebar_color_pink_lady", "fab_color_normal_pink_lady", "fab_color_pressed_pink_lady",
                        "last_next_month_background_color_pink_lady", "drawer_top_pink_lady", "drawer_bottom_pink_lady",
                        "month_popup_color_pink_lady"};
                defaultColorList = new int[]{-6291385, -3604391, -3604391, -3604391, -2936198, -733987, -3604391,
                        -6291385, -1};
                break;
            case 20: // blue sky
                prefKeyList = new String[]{"statusbar_color_blue_sky", "actionbar_color_blue_sky",
                        "favoritebar_color_blue_sky", "fab_color_normal_blue_sky", "fab_color_pressed_blue_sky",
                        "last_next_month_background_color_blue_sky", "drawer_top_blue_sky", "drawer_bottom_blue_sky",
                        "month_popup_color_blue_sky"};
                defaultColorList = new int[]{-13525543, -16537100, -16537100, -16537100, -13255946, -2297860,
                        -16537100, -16607013, -1};
                break;
            case 21: // caramel coffee
                prefKeyList = new String[]{"statusbar_color_caramel_coffee", "actionbar_color_caramel_coffee",
                        "favoritebar_color_caramel_coffee", "fab_color_normal_caramel_coffee",
                        "fab_color_pressed_caramel_coffee", "last_next_month_background_color_caramel_coffee",
                        "drawer_top_caramel_coffee", "drawer_bottom_caramel_coffee",
                        "month_popup_color_caramel_coffee"};
                defaultColorList = new int[]{-6724036, -5606845, -5606845, -5606845, -4485528, -571019028, -5606845,
                        -6724036, -1};
                break;
            case 22: // amoled
                prefKeyList = new String[]{"statusbar_color_amoled", "actionbar_color_amoled",
                        "favoritebar_color_amoled", "fab_color_normal_amoled", "fab_color_pressed_amoled",
                        "last_next_month_background_color_amoled", "drawer_top_amoled", "drawer_bottom_amoled",
                        "month_popup_color_amoled"};
                defaultColorList = new int[]{-16777216, -16777216, -16777216, -1, -4605511, -13684945, -16777216,
                        -16448251, -16777216};
                break;
        }
        
        // Skips all rows for an unhandled theme, leaving them as they were.
        if (prefKeyList != null) {
            // Fixed upper bound of 8. Each of the four arrays needs at least nine entries, or this
            // throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i <= 8; i++) {
                setupAdditionalElementsViewGroup(getAdditionalElementsViewGroup(i, rootView), prefKeyList[i],
                        defaultColorList[i], textIdList[i], defaultElementNumberList[i]);
            }
        }

        // Runs even when no row was filled for an unhandled theme.
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Maps a row position to its layout container. Positions 0 to 7 each have an explicit branch.
     */
    protected ViewGroup getAdditionalElementsViewGroup(int i, View rootView) {
        if (i == 0) {
            return (ViewGroup) rootView.findViewById(R.id.themecolor_statusbar);
        }
        
        if (i == 1) {
            return (ViewGroup) rootView.findViewById(R.id.themecolor_actionbar);
        }

        if (i == 2) {
            return (ViewGroup) rootView.findViewById(R.id.themecolor_favoritebar);
        }

        if (i == 3) {
            return (ViewGroup) rootView.findViewById(R.id.themecolor_fab_normal);
        }
        
        if (i == 4) {
            return (ViewGroup) rootView.findViewById(R.id.themecolor_fab_pressed);
        }

        if (i == 5) {
            return (ViewGroup) rootView.findViewById(R.id.themecolor_last_next_month);
        }

        if (i == 6) {
            return (ViewGroup) rootView.findViewById(R.id.themecolor_drawer_top);
        }
        
        if (i == 7) {
            return (ViewGroup) rootView.findViewById(R.id.themecolor_drawer_bottom);
        }

        // Any index other than 0 to 7, including negative or too-large values, gets the month
        // popup row.
        return (ViewGroup) rootView.findViewById(R.id.themecolor_month_popup);        
    }
    
    /**
     * Binds one row: label, swatch colour, pro badge and click handler. The layout must hold the
     * swatch at child 0 and the label at child 1, or the casts below throw ClassCastException.
     */
    private void setupAdditionalElementsViewGroup(ViewGroup viewGroup, String pref, int defaultColor, int textId, final int elementNumber) {
        // The stored colour wins. The theme default from the caller is only the fallback when the
        // key is missing.
        final int color = mSharedPreferences.getInt(pref, defaultColor);

        final TextView textView = (TextView) viewGroup.getChildAt(1);
        textView.setText(textId);

        // Text direction is forced only for right-to-left layouts. Otherwise the TextView keeps
        // its own setting.
        if (mRightToLeftLayout) {
            textView.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        OverlayImageView imageView = (OverlayImageView) viewGroup.getChildAt(0);
        // the last/next month color is available without pro
        if (elementNumber != 91) {
            // The pro badge reflects the pro state when the row is bound. It is not updated while
            // the screen stays open.
            imageView.setDrawPro(!ProUtil.isFeatureEnabled(mActivity, mActivity, 1));
        }
        // The overlay and the picker's getters use the theme stored in Settings, read once here
        // and captured by the click handler.
        int theme = Settings.Themecolor.getTheme(mActivity);
        imageView.setOverlay(ThemeUtil.isDarkTheme(theme) ? R.drawable.color_overlay_dark : R.drawable.color_overlay_light);
		imageView.setBackgroundColor(color);
		// The pro check runs again on each click, so the picker's availability follows the pro
		// state at click time, not bind time.
		imageView.setOnClickListener(view -> {
            // Element 91 always opens the picker. Every other element needs the pro feature.
            if (ProUtil.isFeatureEnabled(mActivity, mActivity, 1) || elementNumber == 91) {
                int defaultColor1;
                int color1;
                int[] colors;

                boolean isFabColor = false;

                // Each element sets the revert target (defaultColor1), the colour to preselect
                // (color1) and the swatch palette. They come from ThemeUtil for the captured
                // theme, not from the pref key of this row.
                switch (elementNumber){
                    case 41:{
                        defaultColor1 = ThemeUtil.getActionbarDefaultColor(theme);
                        color1 = ThemeUtil.getActionbarColor(mActivity, theme);
                        colors = ThemeUtil.ADDITIONAL_ELEMENTS_COLORS;
                        break;
                    }
                    case 51:{
                        defaultColor1 = ThemeUtil.getFavoritebarDefaultColor(theme);
                        color1 = ThemeUtil.getFavoritebarColor(mActivity, theme);
                        colors = ThemeUtil.ADDITIONAL_ELEMENTS_COLORS;
                        break;
                    }
                    case 61: {
                        // Index 0 of the FAB colour arrays is the normal state. Index 1, used by
                        // element 71, is the pressed state.
                        defaultColor1 = ThemeUtil.getFabDefaultColors(theme)[0];
                        color1 = ThemeUtil.getFabColors(mActivity, theme)[0];
                        colors = ThemeUtil.ADDITIONAL_ELEMENTS_COLORS;
                        // When the FAB is disabled, no picker opens. The activation dialog is
                        // shown instead, and the values computed above go unused.
                        if (!Settings.UiFab.getFabEnabled(mActivity)) {
                            showActivateFabDialog();
                            return;
                        }
                        // Only the two FAB elements pass isFabColor = true to the picker.
                        isFabColor = true;
                        break;
                    }
                    case 71: {
                        defaultColor1 = ThemeUtil.getFabDefaultColors(theme)[1];
                        color1 = ThemeUtil.getFabColors(mActivity, theme)[1];
                        colors = ThemeUtil.ADDITIONAL_ELEMENTS_COLORS;
                        if (!Settings.UiFab.getFabEnabled(mActivity)) {
                            showActivateFabDialog();
                            return;
                        }
                        isFabColor = true;
                        break;
                    }
                    case 91: {
                        defaultColor1 = ThemeUtil.getLastNextMonthDefaultColor(theme);
                        color1 = ThemeUtil.getLastNextMonthColor(mActivity, theme);
                        // The only element whose palette depends on whether the theme is dark. It
                        // uses the class's own swatch arrays.
                        colors = ThemeUtil.isDarkTheme(theme) ? DARK_COLORS : LIGHT_COLORS;
                        break;
                    }
                    case 101: {
                        defaultColor1 = ThemeUtil.getDrawerTopDefaultColor(theme);
                        color1 = ThemeUtil.getDrawerTopColor(mActivity, theme);
                        colors = ThemeUtil.ADDITIONAL_ELEMENTS_COLORS;
                        break;
                    }
                    case 111: {
                        defaultColor1 = ThemeUtil.getDrawerBottomDefaultColor(theme);
                        color1 = ThemeUtil.getDrawerBottomColor(mActivity, theme);
                        colors = ThemeUtil.ADDITIONAL_ELEMENTS_COLORS;
                        break;
                    }
                    case 121:{
                        defaultColor1 = ThemeUtil.getMonthPopupDefaultColor(theme);
                        color1 = ThemeUtil.getMonthPopupColor(mActivity, theme);
                        colors = ThemeUtil.ADDITIONAL_ELEMENTS_COLORS;
                        break;
                    }
                    // Covers element 31 and any element number not listed above.
                    default:{
                        // statusbar
                        defaultColor1 = ThemeUtil.getStatusbarDefaultColor(theme);
                        color1 = ThemeUtil.getStatusbarColor(mActivity, theme);
                        colors = ThemeUtil.ADDITIONAL_ELEMENTS_COLORS;
                    }
                }
                // Inside the lambda, both this:: and ThemeColorPreferences.this refer to the
                // fragment. The fragment is passed in and applyAdditionalElementColor receives the
                // result. elementNumber is passed along so the result can be routed to the right
                // element. The revert action restores defaultColor1.
                ColorPickerDialogFragment.showDialog(mActivity, ThemeColorPreferences.this, "TAG:color.picker.dialog.fragment.theme.color.pref", this::applyAdditionalElementColor,
                        colors, color1, true, isFabColor, 3, getString(R.string.revert_color), defaultColor1,
                        false, false, null, new int[0], null, elementNumber, false, false, null);
            } else {
                // Without the pro feature, tapping opens the upgrade screen for the themes and
                // colours feature, with request code 0.
                startActivityForResult(GoProActivity.getIntent(mActivity, ProFeaturesThemesAndConfigurationKt.getProFeature_22AppThemesAndColors()), 0);
            }
        });
	}
}
