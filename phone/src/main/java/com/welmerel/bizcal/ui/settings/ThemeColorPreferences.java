/*
 * Lets the user pick an app theme and recolor its weekday cells and interface elements, storing
 * each color in the default shared preferences under a key ending in the theme's name. A four-row
 * list binds the theme and follow-system controls, the weekday swatches, the element swatches and
 * a reset row, next to a preview fragment. A swatch tap opens a color picker. Its result reaches
 * applyWeekdayColor or applyAdditionalElementColor, which store the color through the apply*Color
 * helpers and then refresh the preview via applyThemeColorPreferencesChanges. onCreate must run
 * before rows bind, and onCreateView must create the adapter and preview container before any
 * picker result arrives.
 */
package com.welmerel.bizcal.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.BasePreferenceFragment;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.graphics.Color;
import android.widget.TextView;
import com.welmerel.bizcal.ui.dialogs.ColorPickerDialogFragment;
import com.welmerel.bizcal.view.OverlayImageView;
import com.welmerel.bizcal.ui.GoProActivity;
import com.welmerel.bizcal.ui.gopro.features.data.ProFeaturesThemesAndConfigurationKt;
import com.welmerel.bizcal.util.ProUtil;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import com.welmerel.bizcal.preference.MultiSelectListPreference;
import com.welmerel.bizcal.util.ColorUtil;
import com.welmerel.bizcal.view.FavoriteBarLayout;
import com.welmerel.bizcal.view.MonthView;
import android.content.Context;
import android.os.Build;
import android.widget.BaseAdapter;
import androidx.appcompat.widget.SwitchCompat;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.MessageDialogFragment;
import com.welmerel.bizcal.ui.dialogs.ThemeColorPreferencePreviewDialog;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.view.IconImageView;

/**
 * Almost every method below works against three pieces of fragment state: the preferences handle,
 * the list adapter and the preview container, all set up in onCreate and onCreateView. Themes are
 * ints 0 to 22, and each switch maps a theme to its own key suffix. An element color of -2 passed
 * to an apply*Color helper means the theme's own default. Element ids 21, 31, 41, 51, 61, 71, 91,
 * 101, 111 and 121 tie a swatch row to its picker result and to its preview refresh.
 */
@SuppressWarnings("deprecation")
public class ThemeColorPreferences extends BasePreferenceFragment {

    /**
     * Eighteen-entry preset grid handed to the color picker for the weekday swatches of themes 0
     * and 2. It is also used for the last/next month swatch of every theme that
     * ThemeUtil.isDarkTheme reports as light. The per-theme light palettes below copy this array
     * and differ from it only at index 6; PINK_LADY_COLORS and LIGHT_RED_COLORS match it in full.
     */
    public static final int[] LIGHT_COLORS = new int[]{-1, -1250068, -3355444, -5000269, -6710887, -8355712, -795, -2587, -6171,
            -530945, -1641985, -589850, -2105, -5172, -12340, -1061633, -3349761, -1310772};
    /**
     * Dark counterpart of LIGHT_COLORS, also eighteen entries, used for the weekday swatches of
     * theme 1 and for the last/next month swatch of dark themes. FULL_DARK_COLORS,
     * DARK_RED_COLORS, DARK_WARM_SUNSET_COLORS and AMOLED_COLORS hold the same values; the other
     * dark palettes change index 6 only.
     */
    public static final int[] DARK_COLORS = new int[]{-14935012, -13421773, -11711155, -10066330, -8355712, -6710887, -12568320,
            -12573184, -12581632, -13893568, -16769984, -14139392, -10924032, -10930688, -10942720, -12779431,
            -16767143, -13018880};
    /**
     * Kept as its own array even though its values match DARK_COLORS, so setupWeekdaysViews can
     * name one palette per theme. Each initializer builds a separate int[], so writing into one of
     * these public arrays does not change the others.
     */
    public static final int[] FULL_DARK_COLORS = new int[]{-14935012, -13421773, -11711155, -10066330, -8355712, -6710887,
            -12568320, -12573184, -12581632, -13893568, -16769984, -14139392, -10924032, -10930688, -10942720,
            -12779431, -16767143, -13018880};
    /**
     * Same as LIGHT_COLORS except at index 6. DARK_BLUE_DIAMOND_COLORS puts the same index-6 value
     * into the dark grid. The cyan, grey, violet bloom and mother nature light/dark pairs follow
     * the same pattern of one shared index-6 value.
     */
    public static final int[] BLUE_DIAMOND_COLORS = new int[]{-1, -1250068, -3355444, -5000269, -6710887, -8355712, -1332167681,
            -2587, -6171, -530945, -1641985, -589850, -2105, -5172, -12340, -1061633, -3349761, -1310772};
    public static final int[] VIOLET_BLOOM_COLORS = new int[]{-1, -1250068, -3355444, -5000269, -6710887, -8355712, -2774334,
            -2587, -6171, -530945, -1641985, -589850, -2105, -5172, -12340, -1061633, -3349761, -1310772};
    public static final int[] GREY_COLORS = new int[]{-1, -1250068, -3355444, -5000269, -6710887, -8355712, -2171170, -2587,
            -6171, -530945, -1641985, -589850, -2105, -5172, -12340, -1061633, -3349761, -1310772};
    public static final int[] CYAN_COLORS = new int[]{-1, -1250068, -3355444, -5000269, -6710887, -8355712, -3283740, -2587,
            -6171, -530945, -1641985, -589850, -2105, -5172, -12340, -1061633, -3349761, -1310772};
    public static final int[] DARK_RED_COLORS = new int[]{-14935012, -13421773, -11711155, -10066330, -8355712, -6710887,
            -12568320, -12573184, -12581632, -13893568, -16769984, -14139392, -10924032, -10930688, -10942720,
            -12779431, -16767143, -13018880};
    public static final int[] MOTHER_NATURE_COLORS = new int[]{-1, -1250068, -3355444, -5000269, -6710887, -8355712, -10516128,
            -2587, -6171, -530945, -1641985, -589850, -2105, -5172, -12340, -1061633, -3349761, -1310772};
    public static final int[] PINK_LADY_COLORS = new int[]{-1, -1250068, -3355444, -5000269, -6710887, -8355712, -795, -2587,
            -6171, -530945, -1641985, -589850, -2105, -5172, -12340, -1061633, -3349761, -1310772};
    public static final int[] LIGHT_RED_COLORS = new int[]{-1, -1250068, -3355444, -5000269, -6710887, -8355712, -795, -2587,
            -6171, -530945, -1641985, -589850, -2105, -5172, -12340, -1061633, -3349761, -1310772};
    public static final int[] DARK_BLUE_DIAMOND_COLORS = new int[]{-14935012, -13421773, -11711155, -10066330, -8355712,
            -6710887, -1332167681, -12573184, -12581632, -13893568, -16769984, -14139392, -10924032, -10930688,
            -10942720, -12779431, -16767143, -13018880};
    public static final int[] DARK_CYAN_COLORS = new int[]{-14935012, -13421773, -11711155, -10066330, -8355712, -6710887,
            -3283740, -12573184, -12581632, -13893568, -16769984, -14139392, -10924032, -10930688, -10942720, -12779431,
            -16767143, -13018880};
    public static final int[] DARK_MOTHER_NATURE_COLORS = new int[]{-14935012, -13421773, -11711155, -10066330, -8355712,
            -6710887, -10516128, -12573184, -12581632, -13893568, -16769984, -14139392, -10924032, -10930688, -10942720,
            -12779431, -16767143, -13018880};
    public static final int[] DARK_GREY_COLORS = new int[]{-14935012, -13421773, -11711155, -10066330, -8355712, -6710887,
            -2171170, -12573184, -12581632, -13893568, -16769984, -14139392, -10924032, -10930688, -10942720, -12779431,
            -16767143, -13018880};
    public static final int[] DARK_VIOLET_BLOOM_COLORS = new int[]{-14935012, -13421773, -11711155, -10066330, -8355712,
            -6710887, -2774334, -12573184, -12581632, -13893568, -16769984, -14139392, -10924032, -10930688, -10942720,
            -12779431, -16767143, -13018880};
    public static final int[] STRAWBERRY_CAKE_COLORS = new int[]{-1, -1250068, -3355444, -5000269, -6710887, -8355712, -1258281,
            -2587, -6171, -530945, -1641985, -589850, -2105, -5172, -12340, -1061633, -3349761, -1310772};
    public static final int[] WARM_SUNSET_COLORS = new int[]{-1, -1250068, -3355444, -5000269, -6710887, -8355712, -10369, -2587,
            -6171, -530945, -1641985, -589850, -2105, -5172, -12340, -1061633, -3349761, -1310772};
    public static final int[] DARK_WARM_SUNSET_COLORS = new int[]{-14935012, -13421773, -11711155, -10066330, -8355712, -6710887,
            -12568320, -12573184, -12581632, -13893568, -16769984, -14139392, -10924032, -10930688, -10942720,
            -12779431, -16767143, -13018880};
    public static final int[] BLUE_SKY_COLORS = new int[]{-1, -1250068, -3355444, -5000269, -6710887, -8355712, -985091, -2587,
            -6171, -530945, -1641985, -589850, -2105, -5172, -12340, -1061633, -3349761, -1310772};
    public static final int[] CARAMEL_COFFEE_COLORS = new int[]{-1, -1250068, -3355444, -5000269, -6710887, -8355712, -1121575,
            -2587, -6171, -530945, -1641985, -589850, -2105, -5172, -12340, -1061633, -3349761, -1310772};
    public static final int[] AMOLED_COLORS = new int[]{-14935012, -13421773, -11711155, -10066330, -8355712, -6710887,
            -12568320, -12573184, -12581632, -13893568, -16769984, -14139392, -10924032, -10930688, -10942720,
            -12779431, -16767143, -13018880};

    // colorize days
    public static final int[] LIGHT_COLORS_COLORIZE_DAYS = new int[]{-921103, -726045, -795, -4906, -6171, -10283, -3330,
            -530945, -1641985, -2825985, -1641486, -589850};
    /**
     * The two colorize-days grids have twelve light and thirteen dark entries. Because the lengths
     * differ, index 12 exists only in the dark one, so the two cannot be walked with one shared
     * index.
     */
    public static final int[] DARK_COLORS_COLORIZE_DAYS = new int[]{-10066330, -8355712, -7902636, -7830458, -7452399, -7926731,
            -11729121, -9954202, -12779431, -13145960, -16767143, -16491942, -13018880};

    /**
     * Container the preview fragment is placed into. applyWeekdayColor, setFabPreferences,
     * applyThemeColorPreferencesChanges and applyDefaultWeekdaysColor all search it by id for
     * preview views. It must therefore be assigned by onCreateView first, and the preview layout
     * must contain those ids, or findViewById returns null and the next call on the result throws.
     */
    private FrameLayout mPreviewFragment;

    /**
     * Adapter for the four settings rows. Nearly every write calls notifyDataSetChanged on it, so
     * that getView rebinds the swatches from the values just stored.
     */
    private ThemeListAdapter mAdapter;
    /**
     * Flipped on every tap of the preview; false means the compact size. A new instance starts at
     * false and the freshly inflated container starts at its layout size, so flag and container
     * begin in step.
     */
    private boolean mPreviewFragmentIsExpand = false;
    /**
     * Default shared preferences, assigned in onCreate. Every write uses apply(), which updates
     * the in-memory map at once and saves to disk in the background, so a read made right after a
     * write on the same file already sees the new value.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Read once from the configuration in onCreate; only setupAdditionalElementsViewGroup uses it.
     * ThemeListAdapter declares its own field of the same name, which shadows this one inside the
     * adapter.
     */
    private boolean mRightToLeftLayout;

    /**
     * Runs before onCreateView, so both fields set here exist by the time the adapter first binds
     * rows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireActivity throws IllegalStateException when the fragment is not attached; during
        // onCreate it is attached.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        mRightToLeftLayout = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Builds the screen: it makes sure a preview fragment sits in its container, attaches the
     * four-row adapter and installs the tap handler that resizes the preview. Nothing is read from
     * preferences here; the rows fill themselves in getView.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_themecolor, container, false);

        // Searches the activity's fragment manager, not the child manager, using the same tag the
        // transaction below assigns. A preview that already lives in the activity is therefore
        // found again.
        Fragment fragment = mActivity.getSupportFragmentManager().findFragmentByTag("ThemeColorPreferencePreview");

        // A new preview is placed when none exists or when the existing one is resumed. A preview
        // that exists but is not resumed is left in place. Either way the container ends up
        // holding a fragment tagged ThemeColorPreferencePreview.
        if (fragment == null || fragment.isResumed()) {
            FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // replace removes whatever fragment the container holds before adding the new one, so
            // repeated runs never stack two previews.
            transaction.replace(R.id.themecolor_preview_fragment_container, new ThemeColorPreferencePreview(), "ThemeColorPreferencePreview");
            // commit is asynchronous: the preview's views appear in the container only after the
            // transaction runs. The preview lookups elsewhere therefore happen in later callbacks,
            // never in this method.
            transaction.commit();
        }

        // A fresh adapter per view creation; it uses the hosting activity, mActivity from the base
        // class, for its inflater and layout direction.
        mAdapter = new ThemeListAdapter(mActivity);
        ListView list = rootView.findViewById(R.id.themecolor_list);
        list.setAdapter(mAdapter);

        // Tapping the preview toggles between its compact and expanded size
        mPreviewFragment = rootView.findViewById(R.id.themecolor_preview_fragment_container);
        // Tap handler that flips mPreviewFragmentIsExpand and builds new size parameters. Expanded
        // is MATCH_PARENT in both directions with a normal-size fab, in any orientation. Compact
        // is a fixed height from themecolor_preview_size, except in landscape on a non-tablet,
        // where the preview gets width 0 and weight 1.
        mPreviewFragment.setOnClickListener(view -> {
            mPreviewFragmentIsExpand = !mPreviewFragmentIsExpand;
            // Looked up at tap time inside the container, so the preview must have inflated
            // themecolor_preview_fab by then; otherwise setSize below throws a
            // NullPointerException.
            FloatingActionButton fab = mPreviewFragment.findViewById(R.id.themecolor_preview_fab);

            LinearLayout.LayoutParams params;

            // Orientation is read on each tap, so after a rotation the next tap follows the new
            // orientation's rules even though the flag was set earlier.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (mPreviewFragmentIsExpand) {
                    params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    fab.setSize(FloatingActionButton.SIZE_NORMAL);
                } else {
                    // getDimension returns pixels as a float, and the cast truncates; for example
                    // 180.75 becomes 180.
                    params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.themecolor_preview_size));
                    fab.setSize(FloatingActionButton.SIZE_MINI);
                }
            } else {
                if (mPreviewFragmentIsExpand) {
                    params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    fab.setSize(FloatingActionButton.SIZE_NORMAL);
                } else {
                    // A tablet in landscape keeps the portrait compact height; Util.isTablet
                    // decides which branch applies.
                    if (Util.isTablet(mActivity)) {
                        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.themecolor_preview_size));
                    } else {
                        // Width 0 with weight 1 lets a LinearLayout parent give the preview its
                        // share of the leftover width; the weight has no effect under any other
                        // parent type.
                        params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                        params.weight = 1;
                    }

                    fab.setSize(FloatingActionButton.SIZE_MINI);
                }
            }

            // setLayoutParams requests a new layout pass, and the invalidate that follows also
            // asks for a redraw of the container.
            mPreviewFragment.setLayoutParams(params);
            mPreviewFragment.invalidate();
        });

        // Keeps the list's scrollbar visible at all times and draws it over the padding area
        // instead of inside the content.
        list.setScrollbarFadingEnabled(false);
        list.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        return rootView;
    }

    /**
     * Handles the theme chooser's result, which arrives under request code 711, the code the theme
     * row's listener in ThemeListAdapter passes to DialogActivity.open. Other codes and non-OK
     * results go to the superclass. When follow-system mode is on, the chosen theme also becomes
     * one half of the light/dark pair, with ThemeUtil.createNextThemeId supplying the other half.
     * Then the theme itself is stored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 711:
                if (resultCode == Activity.RESULT_OK) {
                    // -2 comes back when the extra is absent and is then used unchanged below.
                    int theme = data.getIntExtra("selected_theme", -2);

                    // Check for valid theme selection and update preference shown
                    if (SettingsHelper.Themecolor.getFollowSystemTheme(mActivity)) {
                        // Turns follow mode off when the pick cannot be followed. Example: the
                        // system is in dark mode, follow mode is on, and the user picks a theme
                        // that ThemeUtil.isDarkTheme calls light. The second clause of
                        // isInvalidThemeSelected is true, so follow mode is switched off and the
                        // adapter rebinds, which shows the switch unchecked.
                        if (isInvalidThemeSelected(mActivity, theme)) {
                            SettingsHelper.Themecolor.setFollowSystemTheme(mActivity, false);
                            mAdapter.notifyDataSetChanged();
                        }

                        // The pair is recorded even if follow mode was just switched off above,
                        // because this block runs on the value read before that change. A dark
                        // pick becomes the next dark theme and its createNextThemeId partner the
                        // next light theme; a light pick works the other way round.
                        if (ThemeUtil.isDarkTheme(theme)) {
                            SettingsHelper.Themecolor.setFollowSystemThemeNextDarkTheme(mActivity, theme);
                            SettingsHelper.Themecolor.setFollowSystemThemeNextLightTheme(mActivity, ThemeUtil.createNextThemeId(theme));
                        } else {
                            SettingsHelper.Themecolor.setFollowSystemThemeNextLightTheme(mActivity, theme);
                            SettingsHelper.Themecolor.setFollowSystemThemeNextDarkTheme(mActivity, ThemeUtil.createNextThemeId(theme));
                        }
                    }

                    // Set new theme
                    Settings.Themecolor.setTheme(mActivity, theme);
                } else {
                    // A non-OK result for 711 is still offered to the superclass, the same as
                    // unknown request codes.
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default: {
                // Also receives request code 0 from the GoProActivity launch in
                // setupAdditionalElementsViewGroup, since no case matches it.
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    /**
     * Binds the eight weekday swatch rows (today, then Monday to Sunday) inside the given view for
     * one theme. Each case picks the palette shown in the picker, the eight preference keys with
     * the theme's suffix, and the fallback colors used while a key has never been written. These
     * three arrays and stringIds are parallel by index, and index i lands in
     * getWeekDayViewGroup(i).
     */
    private void setupWeekdaysViews(int theme, View view) {
        int[] primaryColors = null;
        int[] defaultColors = null;
        String[] colorKeys = null;
        // The order must match getWeekDayViewGroup and every colorKeys array: index 0 is today,
        // and 1 to 7 run Monday to Sunday.
        int[] stringIds = {R.string.today, R.string.monday_short, R.string.tuesday_short, R.string.wednesday_short, R.string.thursday_short, R.string.friday_short, R.string.saturday_short, R.string.sunday_short};

        // Called from getView with the theme read from Settings at bind time. A theme outside 0 to
        // 22 matches no case and leaves all three arrays null, so the binding loop is skipped.
        switch (theme) {
            case 0:
                primaryColors = ThemeColorPreferences.LIGHT_COLORS;
                colorKeys = new String[]{"today_color_light", "monday_color_light", "tuesday_color_light", "wednesday_color_light", "thursday_color_light", "friday_color_light", "saturday_color_light", "sunday_color_light"};
                // Fallbacks for getInt only; this method never writes them.
                // applyDefaultWeekdaysColor keeps its own copy of the reset values, so changing a
                // default means changing both places.
                defaultColors = new int[]{-2105, -1, -1, -1, -1, -1, -1, -1};
                break;
            case 1:
                primaryColors = ThemeColorPreferences.DARK_COLORS;
                colorKeys = new String[]{"today_color_dark", "monday_color_dark", "tuesday_color_dark", "wednesday_color_dark", "thursday_color_dark", "friday_color_dark", "saturday_color_dark", "sunday_color_dark"};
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
                // Pink lady is the one light case whose Monday-to-Sunday fallback is not -1; all
                // seven weekdays share -399890.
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
                // Amoled uses AMOLED_COLORS in the picker and -16777216 for all seven weekday
                // fallbacks, where every other dark case uses -14671840.
                defaultColors = new int[]{-10855846, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216};
                break;
        }
        // The loop bound 7 is inclusive, giving eight iterations over arrays of length eight; a
        // shorter array in a new case would throw ArrayIndexOutOfBoundsException.
        if (colorKeys != null) {
            for (int i = 0; i <= 7; i++) {
                setupWeekdaysViewGroup(getWeekDayViewGroup(i, view), colorKeys[i], defaultColors[i], stringIds[i], primaryColors);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Maps a weekday index to its row id. Only 0 to 6 are tested, so 7 and also any negative value
     * or any value of 8 and above return the Sunday row.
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
     * Binds one swatch row. The group's child 0 must be an OverlayImageView and child 1 a
     * TextView, or the casts throw ClassCastException. The color captured here is the one the
     * picker opens with, so it reflects the stored value at bind time.
     */
    private void setupWeekdaysViewGroup(ViewGroup group, String key, int defaultColor, int stringId, int[] primaryColors) {
        // The stored value wins; defaultColor applies only while the key is absent.
        int color = mSharedPreferences.getInt(key, defaultColor);
        TextView textView = (TextView) group.getChildAt(1);
        textView.setText(stringId);
        OverlayImageView colorView = (OverlayImageView) group.getChildAt(0);
        // The overlay follows the stored theme, read again here instead of taken from the caller.
        // The caller's theme also comes from Settings.Themecolor.getTheme in getView, so the two
        // agree.
        int theme = Settings.Themecolor.getTheme(mActivity);
        colorView.setOverlay(ThemeUtil.isDarkTheme(theme) ? R.drawable.color_overlay_dark : R.drawable.color_overlay_light);
        colorView.setBackgroundColor(color);
        // Opens the picker with this row's palette and current color. The preference key is handed
        // over so the result can name the key to write; applyWeekdayColor reads that key from
        // content_untouched_value_string. The 2 among the arguments is the same number
        // applyWeekdayColor later passes to ColorUtil.updateLastUsedCustomColors.
        colorView.setOnClickListener(v -> ColorPickerDialogFragment.showDialog(mActivity, ThemeColorPreferences.this, "TAG:color.picker.dialog.fragment.theme.color.pref.day", ThemeColorPreferences.this::applyWeekdayColor, primaryColors, color, true, false, 2, false, key, null));
    }

    /**
     * Binds the nine interface-element swatch rows for one theme. The per-theme switch supplies
     * nine preference keys and nine fallback colors, while textIdList and defaultElementNumberList
     * are shared by all themes. Position i of all four arrays belongs to
     * getAdditionalElementsViewGroup(i), and the element number travels with the row into its
     * click handler.
     */
    private void setupAdditionalElementsViews(int theme, View rootView) {
        String[] prefKeyList = null;
        int[] defaultColorList = null;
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
        // Element numbers are the ids used in four places: the click handler switches on them,
        // applyAdditionalElementColor reads them back from the picker result,
        // applyThemeColorPreferencesChanges refreshes by them, and this list assigns them.
        // Renumbering one means renumbering all four.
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
        
        // For a theme outside 0 to 22 both per-theme arrays stay null and no row is bound, but the
        // adapter is still notified.
        switch(theme) {
            case 0: // light
                prefKeyList = new String[]{"statusbar_color_light", "actionbar_color_light", "favoritebar_color_light",
                        "fab_color_normal_light", "fab_color_pressed_light", "last_next_month_background_color_light",
                        "drawer_top_light", "drawer_bottom_light", "month_popup_color_light"};
                // Fallbacks for rows whose key was never written. Theme 0's status bar value
                // -16777216 equals what applyStatusbarColor writes for -2 on theme 0; keep such
                // pairs in step when changing either side.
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
                // Dark variants use 986895 as the last/next month fallback. It is the same number
                // applyLastNextMonthColor writes for -2 on themes 5, 7, 9, 11, 13, 15 and 17.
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
                // Caramel coffee's last/next month fallback -571019028 is also the value
                // applyLastNextMonthColor writes for -2 on theme 21.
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
        
        // The inclusive bound 8 means nine rows, so each per-theme array must keep nine entries.
        if (prefKeyList != null) {
            for (int i = 0; i <= 8; i++) {
                setupAdditionalElementsViewGroup(getAdditionalElementsViewGroup(i, rootView), prefKeyList[i],
                        defaultColorList[i], textIdList[i], defaultElementNumberList[i]);
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    
    /**
     * Row lookup by position; any value other than 0 to 7, negatives included, falls through to
     * the month popup row.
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

        return (ViewGroup) rootView.findViewById(R.id.themecolor_month_popup);        
    }

    
    /**
     * Binds one element row: stored color, label, pro badge and theme overlay, then a click
     * handler. The handler either opens the picker or, when the pro feature check fails, opens
     * GoProActivity. Row 91 (last/next month) skips both the badge and the pro gate.
     */
    private void setupAdditionalElementsViewGroup(ViewGroup viewGroup, String pref, int defaultColor, int textId, final int elementNumber) {
        // Used only for the swatch background. The click handler fetches the current value again
        // through ThemeUtil, so a stale bind does not change what the picker starts from.
        final int color = mSharedPreferences.getInt(pref, defaultColor);

        final TextView textView = (TextView) viewGroup.getChildAt(1);
        textView.setText(textId);

        // Only ever forces right-to-left. The flag is set once in onCreate, so the direction never
        // needs forcing the other way.
        if (mRightToLeftLayout) {
            textView.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        OverlayImageView imageView = (OverlayImageView) viewGroup.getChildAt(0);
        // the last/next month color is available without pro
        if (elementNumber != 91) {
            // The badge is drawn when the feature check fails. The same check runs again on click,
            // so a change in its result after binding takes effect at tap time, even before the
            // badge is redrawn.
            imageView.setDrawPro(!ProUtil.isFeatureEnabled(mActivity, mActivity, 1));
        }
        // Captured by the click lambda below, so the picker's default and current color are
        // computed for the theme at bind time.
        int theme = Settings.Themecolor.getTheme(mActivity);
        imageView.setOverlay(ThemeUtil.isDarkTheme(theme) ? R.drawable.color_overlay_dark : R.drawable.color_overlay_light);
		imageView.setBackgroundColor(color);
		imageView.setOnClickListener(view -> {
            // Pro gate: the picker opens when ProUtil.isFeatureEnabled passes, or for row 91;
            // every other case goes to GoProActivity.
            if (ProUtil.isFeatureEnabled(mActivity, mActivity, 1) || elementNumber == 91) {
                int defaultColor1;
                int color1;
                int[] colors;

                boolean isFabColor = false;

                // Each case fetches the element's theme default and current color from ThemeUtil
                // and picks the preset palette. 31 has no case of its own, so the status bar row
                // is handled by the default branch.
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
                        defaultColor1 = ThemeUtil.getFabDefaultColors(theme)[0];
                        color1 = ThemeUtil.getFabColors(mActivity, theme)[0];
                        colors = ThemeUtil.ADDITIONAL_ELEMENTS_COLORS;
                        // Fab colors cannot be edited while the fab is off. The dialog from
                        // showActivateFabDialog is shown instead, and the lambda returns before
                        // the picker, discarding the values computed above.
                        if (!Settings.UiFab.getFabEnabled(mActivity)) {
                            showActivateFabDialog();
                            return;
                        }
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
                    // The last/next month row offers the plain LIGHT_COLORS or DARK_COLORS grid
                    // instead of ADDITIONAL_ELEMENTS_COLORS, chosen by ThemeUtil.isDarkTheme on
                    // the bind-time theme.
                    case 91: {
                        defaultColor1 = ThemeUtil.getLastNextMonthDefaultColor(theme);
                        color1 = ThemeUtil.getLastNextMonthColor(mActivity, theme);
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
                    default:{
                        // statusbar
                        defaultColor1 = ThemeUtil.getStatusbarDefaultColor(theme);
                        color1 = ThemeUtil.getStatusbarColor(mActivity, theme);
                        colors = ThemeUtil.ADDITIONAL_ELEMENTS_COLORS;
                    }
                }
                // Opens the picker with the element's palette, current color, a revert label and
                // its default color; isFabColor flags the two fab rows. elementNumber rides along,
                // and applyAdditionalElementColor expects it back under
                // content_untouched_value_int. Inside a lambda, this is still the fragment, so
                // this::applyAdditionalElementColor names the same method
                // ThemeColorPreferences.this would. The 3 matches the number
                // applyAdditionalElementColor passes to updateLastUsedCustomColors.
                ColorPickerDialogFragment.showDialog(mActivity, ThemeColorPreferences.this, "TAG:color.picker.dialog.fragment.theme.color.pref", this::applyAdditionalElementColor,
                        colors, color1, true, isFabColor, 3, getString(R.string.revert_color), defaultColor1,
                        false, false, null, new int[0], null, elementNumber, false, false, null);
            } else {
                // Request code 0 has no case in onActivityResult, so its result goes to the
                // superclass.
                startActivityForResult(GoProActivity.getIntent(mActivity, ProFeaturesThemesAndConfigurationKt.getProFeature_22AppThemesAndColors()), 0);
            }
        });
	}

    /**
     * Turns on the floating action button and its preferences. It inflates preferences_ui_fab into
     * this screen, fills the two multi-select lists, seeds their values if never set, enables
     * them, stores the fab as enabled and shows the preview fab. It is the callback of
     * showActivateFabDialog, so it runs after onCreateView has set mPreviewFragment.
     */
    public void setFabPreferences() {
        // Adds the fab preferences from XML so that findPreference below can locate fab_views and
        // fab_actions.
        addPreferencesFromResource(R.xml.preferences_ui_fab);

        // Create fab-views entries/entryvalues from array
        String[] entries = getResources().getStringArray(R.array.fab_views_entries);
        // These values pair with the resource entries by position, so fab_views_entries needs
        // exactly six items in this order; 5 is not among the values.
        String[] entryValues = new String[] {String.valueOf(0), String.valueOf(1), String.valueOf(2), String.valueOf(3), String.valueOf(4), String.valueOf(6)};
        // The cast expects the XML to declare fab_views as this project's
        // MultiSelectListPreference; the null checks below cover a missing key.
        MultiSelectListPreference fabViewsPref = (MultiSelectListPreference) findPreference("fab_views");
        if (fabViewsPref != null) {
            fabViewsPref.setEntries(entries);
            fabViewsPref.setEntryValues(entryValues);
        }

        // Create fab-actions entries/entryvalues from array
        MultiSelectListPreference fabActionsPref = (MultiSelectListPreference) findPreference("fab_actions");
        String[] mEntries = getResources().getStringArray(R.array.pref_ui_fab_actions_entries);
        // Four values, 1, 2, 20 and 10 in that order, matched by position to
        // pref_ui_fab_actions_entries.
        String[] mEntryValues = new String[]{String.valueOf(1), String.valueOf(2), String.valueOf(20), String.valueOf(10)};
        if (fabActionsPref != null) {
            fabActionsPref.setEntries(mEntries);
            fabActionsPref.setEntryValues(mEntryValues);
        }

        // Set default values, when nothing is set
        if (Settings.UiFab.getFabActions(mActivity) == null) {
            // Seeded only while Settings.UiFab.getFabActions returns null, so a saved selection is
            // kept; the seed leaves out value 10.
            String[] mValues = new String[]{String.valueOf(1), String.valueOf(2), String.valueOf(20)};
            if (fabActionsPref != null) {
                fabActionsPref.setValues(mValues);
            }
        }

        if (Settings.UiFab.getFabViews(mActivity) == null) {
            // The views seed uses 1, 4 and 6 out of the six allowed values.
            String[] mValues = new String[]{String.valueOf(1), String.valueOf(4), String.valueOf(6)};
            if (fabViewsPref != null) {
                fabViewsPref.setValues(mValues);
            }
        }

        // Both lists are enabled whether or not they were just seeded.
        if (fabViewsPref != null) {
            fabViewsPref.setEnabled(true);
        }
        if (fabActionsPref != null) {
            fabActionsPref.setEnabled(true);
        }
        // From here on Settings.UiFab.getFabEnabled is true, so the fab rows' click handlers stop
        // returning early with showActivateFabDialog and go on to the picker.
        Settings.UiFab.setFabEnabled(mActivity, true);

        // Fab preview
        FloatingActionButton preview_fab = mPreviewFragment.findViewById(R.id.themecolor_preview_fab);
        // Only the visibility changes here; the preview fab's tint and icon are not touched by
        // this method.
        preview_fab.setVisibility(View.VISIBLE);
    }

    /**
     * Picker callback for weekday swatches; a null bundle is ignored. Otherwise it writes the
     * color under the key carried in the bundle, records free picks as recently used, rebinds the
     * list and updates the preview's today background and weekdays. When follow mode is on, it
     * also hands the current and paired theme ids to ThemeUtil.followSystemThemeTransferColors.
     */
    public void applyWeekdayColor(Bundle args) {
        if (args != null) {
            final String key = args.getString("content_untouched_value_string");
            // Defaults to 0 when the bundle lacks a color, and that 0 is then written like any
            // other value.
            final int color = args.getInt("content_selected_color", 0);
            // The key comes from the bundle unchanged, so whatever key setupWeekdaysViewGroup gave
            // the picker is the one written.
            mSharedPreferences.edit().putInt(key, color).apply();
            // Colors taken from the preset palette are not recorded. Only free picks reach
            // updateLastUsedCustomColors, with the same 2 that setupWeekdaysViewGroup passed to
            // the picker.
            if (!args.getBoolean("content_is_from_palette", false)) {
                ColorUtil.updateLastUsedCustomColors(mActivity, color, 2);
            }
            mAdapter.notifyDataSetChanged();

            // Refreshes the preview in place: the today background is set from SettingsHelper and
            // the weekday cells are invalidated, so the preview shows the write without rebuilding
            // the fragment.
            MonthView preview_month_view = mPreviewFragment.findViewById(R.id.themecolor_preview_month_view);
            preview_month_view.setColorBGToday(SettingsHelper.Themecolor.getTodayColor(mActivity));
            preview_month_view.invalidateWeekdays();

            // Runs after the write, so the transfer sees the new value. The paired id comes from
            // ThemeUtil.getNextThemeId for the current theme, the same call the follow switch
            // makes when it is turned on.
            if (SettingsHelper.Themecolor.getFollowSystemTheme(mActivity)) {
                int themeNormal = Settings.Themecolor.getTheme(mActivity);
                int themeDialog = ThemeUtil.getNextThemeId(mActivity, themeNormal);
                ThemeUtil.followSystemThemeTransferColors(mActivity, themeNormal, themeDialog);
            }
        }
    }

    /**
     * Picker callback for element swatches. The id in content_untouched_value_int selects which
     * apply*Color helper stores the color (-2 means the theme default) and which preview refresh
     * follows. Example: theme 6 and element 61 write fab_color_normal_cyan and
     * fab_icon_color_cyan, then retint and re-icon the preview fab. The follow-mode transfer at
     * the end runs even when args is null or the id is missing.
     */
    public void applyAdditionalElementColor(Bundle args) {
        if (args != null) {
            // -1 means the bundle carried no element id, and nothing is stored then.
            int themeElement = args.getInt("content_untouched_value_int", -1);
            if (themeElement != -1) {
                int color;
                // Read up front but used only after the switch, for the recently-used list.
                boolean isFromPalette = args.getBoolean("content_is_from_palette", false);

                // Current theme, so each helper writes the keys with this theme's suffix.
                int theme = Settings.Themecolor.getTheme(mActivity);
                // The element ids are the ones handled by applyThemeColorPreferencesChanges
                switch (themeElement) {
                    // Each case falls back to a color resource when the bundle has no color,
                    // stores the color through its helper, then refreshes the matching preview
                    // element. The helper must run first because the refresh reads the stored
                    // value back through ThemeUtil.
                    case 31:
                        color = args.getInt("content_selected_color", ContextCompat.getColor(mActivity, R.color.statusbar_background));
                        applyStatusbarColor(theme, color);
                        applyThemeColorPreferencesChanges(31);
                        // Status bar only: after the fake status bar is recolored, the status bar
                        // icon color is updated too, with the 0 argument passed as is.
                        ThemeUtil.updateStatusBarIconColor(mActivity, 0);
                        break;
                    case 41:
                        color = args.getInt("content_selected_color", ContextCompat.getColor(mActivity, R.color.actionbar_background));
                        applyActionbarColor(theme, color);
                        applyThemeColorPreferencesChanges(41);
                        break;
                    case 51:
                        color = args.getInt("content_selected_color", ContextCompat.getColor(mActivity, R.color.favoritebar_background));
                        applyFavoritebarColor(theme, color);
                        applyThemeColorPreferencesChanges(51);
                        break;
                    case 61:
                        color = args.getInt("content_selected_color", ContextCompat.getColor(mActivity, R.color.fab_color));
                        applyFabNormalAndIconColor(theme, color);
                        applyThemeColorPreferencesChanges(61);
                        break;
                    case 71:
                        color = args.getInt("content_selected_color", ContextCompat.getColor(mActivity, R.color.fab_color_pressed));
                        applyFabPressedColor(theme, color);
                        applyThemeColorPreferencesChanges(71);
                        break;
                    case 91:
                        color = args.getInt("content_selected_color", ContextCompat.getColor(mActivity, R.color.month_grid_bg_past));
                        applyLastNextMonthColor(theme, color);
                        applyThemeColorPreferencesChanges(91);
                        break;
                    case 101:
                        color = args.getInt("content_selected_color", ContextCompat.getColor(mActivity, R.color.drawer_background));
                        applyDrawerTopColor(theme, color);
                        applyThemeColorPreferencesChanges(101);
                        break;
                    case 111:
                        color = args.getInt("content_selected_color", ContextCompat.getColor(mActivity, R.color.drawer_secondary_background));
                        applyDrawerBottomColor(theme, color);
                        applyThemeColorPreferencesChanges(111);
                        break;
                    case 121:
                        color = args.getInt("content_selected_color", ContextCompat.getColor(mActivity, R.color.drawer_secondary_background));
                        applyMonthPopupColor(theme, color);
                        applyThemeColorPreferencesChanges(121);
                        break;
                    default:
                        // Unknown element ids end up here; the -1 suppresses the recently-used
                        // update below, and nothing is written.
                        color = -1;
                        break;
                }

                // Free picks only; the 3 matches the number given to the picker in
                // setupAdditionalElementsViewGroup.
                if (!isFromPalette && color != -1) {
                    ColorUtil.updateLastUsedCustomColors(mActivity, color, 3);
                }
            }
        }

        // Outside the args check, so even an empty result triggers the transfer between the
        // current theme and its paired theme when follow mode is on.
        if (SettingsHelper.Themecolor.getFollowSystemTheme(mActivity)) {
            int themeNormal = Settings.Themecolor.getTheme(mActivity);
            int themeDialog = ThemeUtil.getNextThemeId(mActivity, themeNormal);
            ThemeUtil.followSystemThemeTransferColors(mActivity, themeNormal, themeDialog);
        }
    }

    /**
     * Brings the preview and list up to date after an element's colors were stored. It reads the
     * values back through ThemeUtil and SettingsHelper instead of taking them as arguments, so it
     * must run after the apply*Color write. An id with no case does nothing.
     */
    private void applyThemeColorPreferencesChanges(int themeElement) {
        // Current theme, used for the ThemeUtil lookups in the status bar, action bar, fab and
        // month view cases.
        int theme = Settings.Themecolor.getTheme(mActivity);

        switch (themeElement) {
            // 21 is used only by the reset row. It invalidates the preview's weekday cells and
            // sets the today background again after applyDefaultWeekdaysColor has written the
            // defaults.
            case 21:
                MonthView preview_month_view = mPreviewFragment.findViewById(R.id.themecolor_preview_month_view);
                preview_month_view.invalidateWeekdays();
                preview_month_view.setColorBGToday(SettingsHelper.Themecolor.getTodayColor(mActivity));
                break;
            case 31:
                // updateFakeStatusBarColor is a method of the hosting activity; the status bar row
                // then rebinds through the adapter.
                mActivity.updateFakeStatusBarColor(ThemeUtil.getStatusbarColor(mActivity, theme));
                mAdapter.notifyDataSetChanged();
                break;
            case 41:
                // Without a support action bar this case does nothing, the adapter notify
                // included.
                ActionBar actionBar = mActivity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setBackgroundDrawable(new ColorDrawable(ThemeUtil.getActionbarColor(mActivity, theme)));
                    int color = ThemeUtil.getActionbarContentColor(mActivity, theme);
                    // The title is recolored with an HTML font tag: a content color exactly equal
                    // to Color.WHITE gives #FFFFFF, and anything else gives #000000.
                    // applyActionbarColor only ever stores Color.WHITE or Color.BLACK, so these
                    // two branches cover its output.
                    actionBar.setTitle(Util.fromHtml("<font color=\"" + (color == Color.WHITE ? "#FFFFFF" : "#000000") + "\">" + getString(R.string.pref_theme_colors) + "</font>"));
                    // AppCompatResources can return null, so the tint and indicator change are
                    // skipped if the arrow drawable is missing. SRC_ATOP paints the content color
                    // over the arrow's opaque pixels only.
                    Drawable icon = AppCompatResources.getDrawable(mActivity, R.drawable.ic_arrow_back_24dp);
                    if (icon != null) {
                        icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        actionBar.setHomeAsUpIndicator(icon);
                    }
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 51:
                // The preview favorite bar redraws from stored values through its own
                // notifyDataSetChanged; the bar must exist in the preview layout, or the call
                // throws.
                FavoriteBarLayout favoritebar = mPreviewFragment.findViewById(R.id.themecolor_preview_favoritebar);
                favoritebar.notifyDataSetChanged();
                mAdapter.notifyDataSetChanged();
                break;
            case 61:
            case 71:
                FloatingActionButton preview_fab = mPreviewFragment.findViewById(R.id.themecolor_preview_fab);
                // Index 0 is the normal color and index 1 the pressed color, matching cases 61 and
                // 71 of the click handler. Both are reapplied, whichever of the two ids changed.
                int[] fabColors = ThemeUtil.getFabColors(mActivity, theme);

                preview_fab.setBackgroundTintList(ColorStateList.valueOf(fabColors[0]));
                preview_fab.setRippleColor(fabColors[1]);

                // Only element 61 stores an icon color (through applyFabNormalAndIconColor), so
                // only then is the add icon recolored; colorizeDrawable's result is null-checked
                // before use.
                if (themeElement == 61) {
                    Drawable fabIcon = ContextCompat.getDrawable(mActivity, R.drawable.ic_add_18dp);
                    fabIcon = Util.colorizeDrawable(fabIcon, ThemeUtil.getFabIconColor(mActivity, theme));
                    if (fabIcon != null) {
                        preview_fab.setImageDrawable(fabIcon);
                    }
                }

                mAdapter.notifyDataSetChanged();
                break;
            case 91:
                MonthView preview_mv = mPreviewFragment.findViewById(R.id.themecolor_preview_month_view);
                // The month view reloads its last/next month background for the current theme.
                preview_mv.invalidateLastNextMonthBackgroundColor(theme);
                mAdapter.notifyDataSetChanged();
                break;
            case 101:
            case 111:
            // Drawer and month popup colors have no preview element here, so only the list
            // rebinds.
            case 121:
                mAdapter.notifyDataSetChanged();
                break;

        }

    }

    /**
     * Stores one status bar color for a theme, replacing -2 with the theme's default and storing
     * any other value as given. Example: theme 10 with -2 stores -6815744 under
     * statusbar_color_light_red. A theme outside 0 to 22 keeps the light key and the raw value, so
     * -2 itself would be stored there.
     */
    private void applyStatusbarColor(int theme, int color) {
        // Starts as the light key because case 0 never reassigns it. A new theme case must set its
        // own key, or it writes over the light theme's value.
        String preference_key = "statusbar_color_light";
        int value = color;

        // -2 stands for the theme's automatic default color
        boolean isAutoColor = color == -2;

        switch (theme) {
            case 0:
                if (isAutoColor) {
                    value = -16777216;
                }
                break;
            case 1:
                if (isAutoColor) {
                    value = -16777216;
                }
                preference_key = "statusbar_color_dark";
                break;
            case 2:
                if (isAutoColor) {
                    value = -1;
                }
                preference_key = "statusbar_color_white";
                break;
            case 3:
                if (isAutoColor) {
                    value = -16777216;
                }
                preference_key = "statusbar_color_full_dark";
                break;
            case 4:
                if (isAutoColor) {
                    value = -13869952;
                }
                preference_key = "statusbar_color_blue_diamond";
                break;
            case 5:
                if (isAutoColor) {
                    value = -13869952;
                }
                preference_key = "statusbar_color_dark_blue_diamond";
                break;
            case 6:
                if (isAutoColor) {
                    value = -16685987;
                }
                preference_key = "statusbar_color_cyan";
                break;
            case 7:
                if (isAutoColor) {
                    value = -16685987;
                }
                preference_key = "statusbar_color_dark_cyan";
                break;
            case 8:
                if (isAutoColor) {
                    value = -10605729;
                }
                preference_key = "statusbar_color_violet_bloom";
                break;
            case 9:
                if (isAutoColor) {
                    value = -10605729;
                }
                preference_key = "statusbar_color_dark_violet_bloom";
                break;
            // Among the light/dark pairs 4/5 through 16/17, only 10 and 11 have different defaults
            // here, -6815744 against -11993088.
            case 10:
                if (isAutoColor) {
                    value = -6815744;
                }
                preference_key = "statusbar_color_light_red";
                break;
            case 11:
                if (isAutoColor) {
                    value = -11993088;
                }
                preference_key = "statusbar_color_dark_red";
                break;
            case 12:
                if (isAutoColor) {
                    value = -15383274;
                }
                preference_key = "statusbar_color_mother_nature";
                break;
            case 13:
                if (isAutoColor) {
                    value = -15383274;
                }
                preference_key = "statusbar_color_dark_mother_nature";
                break;
            case 14:
                if (isAutoColor) {
                    value = -28672;
                }
                preference_key = "statusbar_color_warm_sunset";
                break;
            case 15:
                if (isAutoColor) {
                    value = -28672;
                }
                preference_key = "statusbar_color_dark_warm_sunset";
                break;
            case 16:
                if (isAutoColor) {
                    value = -12171706;
                }
                preference_key = "statusbar_color_grey";
                break;
            case 17:
                if (isAutoColor) {
                    value = -12171706;
                }
                preference_key = "statusbar_color_dark_grey";
                break;
            case 18:
                if (isAutoColor) {
                    value = -5806212;
                }
                preference_key = "statusbar_color_strawberry_cake";
                break;
            case 19:
                if (isAutoColor) {
                    value = -6291385;
                }
                preference_key = "statusbar_color_pink_lady";
                break;
            case 20:
                if (isAutoColor) {
                    value = -13525543;
                }
                preference_key = "statusbar_color_blue_sky";
                break;
            case 21:
                if (isAutoColor) {
                    value = -6724036;
                }
                preference_key = "statusbar_color_caramel_coffee";
                break;
            case 22:
                if (isAutoColor) {
                    value = -16777216;
                }
                preference_key = "statusbar_color_amoled";
                break;
        }

        // A single apply: the in-memory value changes at once and the file is saved in the
        // background.
        mSharedPreferences.edit().putInt(preference_key, value).apply();
    }

    /**
     * Stores an action bar background and its content color, Color.WHITE or Color.BLACK, for a
     * theme. For a real color the content color comes from
     * ThemeUtil.computeTextColorOnColoredBgIsWhite; for -2 each theme case sets both from
     * constants. Example: theme 2 with -2 stores -1 under actionbar_color_white and Color.BLACK
     * under actionbar_content_color_white.
     */
    private void applyActionbarColor(int theme, int color) {
        String background_preference_key = "actionbar_color_light";
        String content_preference_key = "actionbar_content_color_light";
        int background_value = color;
        // Computed before the -2 check, so for -2 it is first derived from -2 itself and then
        // replaced by the theme case. For a theme outside 0 to 22, the derived value and the raw
        // -2 are what get stored, under the light keys.
        int content_value = ThemeUtil.computeTextColorOnColoredBgIsWhite(background_value) ? Color.WHITE : Color.BLACK;

        // -2 stands for the theme's automatic default color
        boolean isAutoColor = color == -2;

        switch (theme) {
            case 0:
                if (isAutoColor) {
                    background_value = -16777216;
                    content_value = Color.WHITE;
                }
                break;
            case 1:
                if (isAutoColor) {
                    background_value = -16777216;
                    content_value = Color.WHITE;
                }
                background_preference_key = "actionbar_color_dark";
                content_preference_key = "actionbar_content_color_dark";
                break;
            case 2:
                if (isAutoColor) {
                    // The white theme is the only case whose default content color is black; every
                    // other case sets Color.WHITE.
                    background_value = -1;
                    content_value = Color.BLACK;
                }
                background_preference_key = "actionbar_color_white";
                content_preference_key = "actionbar_content_color_white";
                break;
            case 3:
                if (isAutoColor) {
                    background_value = -16777216;
                    content_value = Color.WHITE;
                }
                background_preference_key = "actionbar_color_full_dark";
                content_preference_key = "actionbar_content_color_full_dark";
                break;
            case 4:
                if (isAutoColor) {
                    background_value = -13142879;
                    content_value = Color.WHITE;
                }
                background_preference_key = "actionbar_color_blue_diamond";
                content_preference_key = "actionbar_content_color_blue_diamond";
                break;
            case 5:
                if (isAutoColor) {
                    background_value = -13142879;
                    content_value = Color.WHITE;
                }
                background_preference_key = "actionbar_color_dark_blue_diamond";
                content_preference_key = "actionbar_content_color_dark_blue_diamond";
                break;
            case 6:
                if (isAutoColor) {
                    background_value = -16613771;
                    content_value = Color.WHITE;
                }
                background_preference_key = "actionbar_color_cyan";
                content_preference_key = "actionbar_content_color_cyan";
                break;
            case 7:
                if (isAutoColor) {
                    background_value = -16613771;
                    content_value = Color.WHITE;
                }
                background_preference_key = "actionbar_color_dark_cyan";
                content_preference_key = "actionbar_content_color_dark_cyan";
                break;
            case 8:
                if (isAutoColor) {
                    background_value = -9095819;
                    content_value = Color.WHITE;
                }
                background_preference_key = "actionbar_color_violet_bloom";
                content_preference_key = "actionbar_content_color_violet_bloom";
                break;
            case 9:
                if (isAutoColor) {
                    background_value = -9095819;
                    content_value = Color.WHITE;
                }
                background_preference_key = "actionbar_color_dark_violet_bloom";
                content_preference_key = "actionbar_content_color_dark_violet_bloom";
                break;
            case 10:
                if (isAutoColor) {
                    background_value = -4259840;
                    content_value = Color.WHITE;
                }
                background_preference_key = "actionbar_color_light_red";
                content_preference_key = "actionbar_content_color_light_red";
                break;
            case 11:
                if (isAutoColor) {
                    background_value = -10747904;
                    content_value = Color.WHITE;
                }
                background_preference_key = "actionbar_color_dark_red";
                content_preference_key = "actionbar_content_color_dark_red";
                break;
            case 12:
                if (isAutoColor) {
                    background_value = -14985444;
                    content_value = Color.WHITE;
                }
                background_preference_key = "actionbar_color_mother_nature";
                content_preference_key = "actionbar_content_color_mother_nature";
                break;
            case 13:
                if (isAutoColor) {
                    background_value = -14985444;
                    content_value = Color.WHITE;
                }
                background_preference_key = "actionbar_color_dark_mother_nature";
                content_preference_key = "actionbar_content_color_dark_mother_nature";
                break;
            case 14:
                if (isAutoColor) {
                    background_value = -20736;
                    content_value = Color.WHITE;
                }
                background_preference_key = "actionbar_color_warm_sunset";
                content_preference_key = "actionbar_content_color_warm_sunset";
                break;
            case 15:
                if (isAutoColor) {
                    background_value = -20736;
                    content_value = Color.WHITE;
                }
                background_preference_key = "actionbar_color_dark_warm_sunset";
                content_preference_key = "actionbar_content_color_dark_warm_sunset";
                break;
            case 16:
                if (isAutoColor) {
                    background_value = -10724260;
                    content_value = Color.WHITE;
                }
                background_preference_key = "actionbar_color_grey";
                content_preference_key = "actionbar_content_color_grey";
                break;
            case 17:
                if (isAutoColor) {
                    background_value = -10724260;
                    content_value = Color.WHITE;
                }
                background_preference_key = "actionbar_color_dark_grey";
                content_preference_key = "actionbar_content_color_dark_grey";
                break;
            case 18:
                if (isAutoColor) {
                    background_value = -3047013;
                    content_value = Color.WHITE;
                }
                background_preference_key = "actionbar_color_strawberry_cake";
                content_preference_key = "actionbar_content_color_strawberry_cake";
                break;
            case 19:
                if (isAutoColor) {
                    background_value = -3604391;
                    content_value = Color.WHITE;
                }
                background_preference_key = "actionbar_color_pink_lady";
                content_preference_key = "actionbar_content_color_pink_lady";
                break;
            case 20:
                if (isAutoColor) {
                    background_value = -16537100;
                    content_value = Color.WHITE;
                }
                background_preference_key = "actionbar_color_blue_sky";
                content_preference_key = "actionbar_content_color_blue_sky";
                break;
            case 21:
                if (isAutoColor) {
                    background_value = -5606845;
                    content_value = Color.WHITE;
                }
                background_preference_key = "actionbar_color_caramel_coffee";
                content_preference_key = "actionbar_content_color_caramel_coffee";
                break;
            case 22:
                if (isAutoColor) {
                    background_value = -16777216;
                    content_value = Color.WHITE;
                }
                background_preference_key = "actionbar_color_amoled";
                content_preference_key = "actionbar_content_color_amoled";
                break;
        }

        // Two separate apply calls, so a preferences change listener sees the background change
        // before the content color.
        mSharedPreferences.edit().putInt(background_preference_key, background_value).apply();
        mSharedPreferences.edit().putInt(content_preference_key, content_value).apply();
    }

    /**
     * Stores the favorite bar background plus its selected and unselected text colors for a theme.
     * For a real color the text colors come from the contrast helper: white and 0xff999999 when it
     * says white text fits, black and 0xff4c4c4c otherwise. For -2 each theme case substitutes its
     * own trio; theme 20, for example, gives 0xff03a9f4, Color.WHITE and 0xffe5e5e5.
     */
    private void applyFavoritebarColor(int theme, int color) {

        // -2 stands for the theme's default colors
        boolean matchWindowBackgroundColor = color == -2;
        int selectedTextColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(color) ? Color.WHITE : Color.BLACK;
        // Same helper call as the line above, so both text colors follow one decision.
        int unselectedTextColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(color) ? 0xff999999 : 0xff4c4c4c;
        String[] keys;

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
            case 2:
                keys = new String[]{"favoritebar_color_white", "favoritebar_selected_text_color_white", "favoritebar_unselected_text_color_white"};
                // White theme: -2 gives a white bar with black selected text and 0xff666666
                // unselected text. It is the only case whose default selected text is not white.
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
                keys = new String[]{"favoritebar_color_dark_violet_bloom", "favoritebar_selected_text_color_dark_violet_bloom", "favoritebar_unselected_text_color_dark_violet_bloom"};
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
            case 22:
                keys = new String[]{"favoritebar_color_amoled", "favoritebar_selected_text_color_amoled", "favoritebar_unselected_text_color_amoled"};
                color = matchWindowBackgroundColor ? Color.BLACK : color;
                selectedTextColor = matchWindowBackgroundColor ? Color.WHITE : selectedTextColor;
                // Amoled's default unselected text is 0xffb7b7b7, unlike the 0xff999999 most cases
                // use.
                unselectedTextColor = matchWindowBackgroundColor ? 0xffb7b7b7 : unselectedTextColor;
                break;
            // Unknown themes write to the light keys with the values computed above, so a -2 is
            // stored as is.
            default:
                keys = new String[]{"favoritebar_color_light", "favoritebar_selected_text_color_light", "favoritebar_unselected_text_color_light"};
                break;

        }

        mSharedPreferences.edit().putInt(keys[0], color).apply();
        mSharedPreferences.edit().putInt(keys[1], selectedTextColor).apply();
        mSharedPreferences.edit().putInt(keys[2], unselectedTextColor).apply();
    }

    /**
     * Stores the fab color and its icon color for a theme. A real color gets Color.WHITE or
     * Color.BLACK as its icon from the contrast helper, while -2 takes the theme's own pair. For
     * example, theme 1 gives 0xff383838 with a white icon, and theme 22 a white fab with a black
     * icon.
     */
    private void applyFabNormalAndIconColor(int theme, int color) {

        // -2 stands for the theme's default colors
        boolean matchWindowBackgroundColor = color == -2;
        // Derived from the incoming value before -2 is resolved; every listed case replaces it
        // when -2 was passed.
        int normalOrIconColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(color) ? Color.WHITE : Color.BLACK;
        String[] keys;

        switch (theme) {
            case 0:
                keys = new String[]{"fab_color_normal_light", "fab_icon_color_light"};
                color = matchWindowBackgroundColor ? Color.BLACK : color;
                normalOrIconColor = matchWindowBackgroundColor ? Color.WHITE : normalOrIconColor;
                break;
            case 1:
                keys = new String[]{"fab_color_normal_dark", "fab_icon_color_dark"};
                color = matchWindowBackgroundColor ? 0xff383838 : color;
                normalOrIconColor = matchWindowBackgroundColor ? 0xffffffff : normalOrIconColor;
                break;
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
            case 22:
                keys = new String[]{"fab_color_normal_amoled", "fab_icon_color_amoled"};
                color = matchWindowBackgroundColor ? Color.WHITE : color;
                normalOrIconColor = matchWindowBackgroundColor ? Color.BLACK : normalOrIconColor;
                break;
            // Unknown themes use the light keys and store the values computed above unchanged.
            default:
                keys = new String[]{"fab_color_normal_light", "fab_icon_color_light"};
                break;
        }

        // Index 0 holds the fab key and index 1 the icon key; applyThemeColorPreferencesChanges
        // reads the icon color back only for element 61.
        mSharedPreferences.edit().putInt(keys[0], color).apply();
        mSharedPreferences.edit().putInt(keys[1], normalOrIconColor).apply();
    }

    /**
     * Stores the pressed fab color for a theme, resolving -2 to the theme default. Example: theme
     * 11 with -2 stores -8637902 under fab_color_pressed_dark_red. Unknown themes store the raw
     * value under fab_color_pressed_light.
     */
    private void applyFabPressedColor(int themePosition, int value) {
        // -2 means "use the theme's default color"
        boolean defaultSelected = value == -2;
        // Case 0 relies on this initial key, so a new theme case must set its own.
        String preferenceKey = "fab_color_pressed_light";
        int resolvedValue = value;

        switch (themePosition) {
            case 0: // Light
                resolvedValue = defaultSelected ? -13421773 : value;
                break;
            case 1: // Dark
                preferenceKey = "fab_color_pressed_dark";
                resolvedValue = defaultSelected ? -12303292 : value;
                break;
            case 2: // White
                preferenceKey = "fab_color_pressed_white";
                resolvedValue = defaultSelected ? -5000269 : value;
                break;
            case 3: // FullDark
                preferenceKey = "fab_color_pressed_full_dark";
                resolvedValue = defaultSelected ? -12303292 : value;
                break;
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

        mSharedPreferences.edit().putInt(preferenceKey, resolvedValue).apply();
    }

    /**
     * Stores the background for days outside the shown month, resolving -2 to the theme default.
     * The light themes 0 to 18 share -1250068, and the odd dark variants 5 to 17 share 986895.
     * Themes 1 and 3 use -14277082, while pink lady, blue sky, caramel coffee and amoled each have
     * their own value.
     */
    private void applyLastNextMonthColor(int themePosition, int value) {
        // -2 means "use the theme's default color"
        boolean defaultSelected = value == -2;
        String preferenceKey = "last_next_month_background_color_light";
        int resolvedValue = value;

        switch (themePosition) {
            case 0: // Light
                // Example: theme 0 with -2 stores -1250068 under
                // last_next_month_background_color_light; any other value is stored under the same
                // key as given.
                resolvedValue = defaultSelected ? -1250068 : value;
                break;
            case 1: // Dark
                preferenceKey = "last_next_month_background_color_dark";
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

        // This row is the one element editable without the pro feature, so this write is reachable
        // for every user.
        mSharedPreferences.edit().putInt(preferenceKey, resolvedValue).apply();
    }

	
	/**
	 * Stores the drawer header background, text color and date color for a theme. For -2 each case
	 * uses fixed constants. For a real color, text and date both follow one contrast decision.
	 * Themes 0 to 2 pick Color.WHITE or the translucent 0xDE000000 and 0x42000000, while the other
	 * themes pick a theme light tone or Color.BLACK.
	 */
	private void applyDrawerTopColor(int theme, int prefVal) {

        // a preference value of -2 stands for the theme's default drawer color
        int defaultTheme = -2;
        // Only exactly -2 counts as a default request; every other int, -1 included, is stored as
        // a color.
        boolean isDefaultColor = prefVal == defaultTheme;
        // All three are assigned in every branch, default included, so the writes at the end never
        // see an unset value.
        int color, textColor, dateColor;
        String[] prefKeys;

        /* Background/Text/Date color */
		switch(theme) {
            // Example for theme 0: -2 stores Color.WHITE, 0xDE000000 and 0x42000000. A color for
            // which the helper says white text fits is stored with Color.WHITE for both text and
            // date.
            case 0:
                prefKeys = new String[]{"drawer_top_light", "drawer_top_text_color_light", "drawer_top_date_color_light"};
                color = isDefaultColor ? Color.WHITE : prefVal;
                textColor = isDefaultColor ? 0xDE000000 : (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? Color.WHITE : 0xDE000000);
                dateColor = isDefaultColor ?
                        0x42000000 :
                        ((ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal)) ? Color.WHITE : 0x42000000);
                break;

            case 1:
                prefKeys = new String[]{"drawer_top_dark", "drawer_top_text_color_dark", "drawer_top_date_color_dark"};
                // Theme 1 reuses theme 0's default trio and contrast choices exactly.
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
                // Full dark: -2 stores 0xFF202020 with 0xFFE6E6E6 text and a 0xFF999999 date. With
                // a real color, the helper's yes keeps those two tones, and its no gives
                // Color.BLACK for both.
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
                // Dark red's default header is 0xFF202020, the same as full dark; dark mother
                // nature and dark warm sunset also use it.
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
                // Amoled: -2 stores Color.BLACK with white text and a white date; a real color
                // chooses white or black for both.
                color = isDefaultColor ? Color.BLACK : prefVal;
                textColor = isDefaultColor ? Color.WHITE : (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? Color.WHITE : Color.BLACK);
                dateColor = isDefaultColor ?
                        Color.WHITE :
                        ((ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal)) ? Color.WHITE : Color.BLACK);
                break;


            default:
                prefKeys = new String[]{"drawer_top_light", "drawer_top_text_color_light", "drawer_top_date_color_light"};
                color = isDefaultColor ? Color.WHITE : prefVal;
                textColor = isDefaultColor ? 0xDE000000 : (ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal) ? 0xDE000000 : Color.BLACK);
                dateColor = isDefaultColor ?
                        0x42000000 :
                        ((ThemeUtil.computeTextColorOnColoredBgIsWhite(prefVal)) ? 0x42000000 : Color.BLACK);
                break;
		}

        // Three apply calls in key order: background, text, date.
        mSharedPreferences.edit().putInt(prefKeys[0], color).apply();
        mSharedPreferences.edit().putInt(prefKeys[1], textColor).apply();
        mSharedPreferences.edit().putInt(prefKeys[2], dateColor).apply();
	}

    /**
     * Stores the drawer footer background and content color for a theme. The content color is
     * derived from the resolved background, then overwritten with the theme constant when -2 was
     * passed. Case 0 shares its body with default, so an unknown id still resolves -2 to
     * 0xFFF3F3F3 under the light keys, unlike the status bar helper.
     */
    private void applyDrawerBottomColor(int index, int color) {
        // -2 stands for "use the theme's default color"
        boolean isDefaultValue = (color == -2);
        int bgColor;
        int textColor;
        String[] keys;

        switch (index) {
            case 0:
            default:
                keys = new String[] {"drawer_bottom_light", "drawer_bottom_content_color_light"};
                bgColor = isDefaultValue ? 0xFFF3F3F3 : color;
                // Themes 0 to 2 choose Color.WHITE or 0x8A000000. The other cases choose a theme
                // light tone or Color.BLACK, with amoled choosing between white and black.
                textColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(bgColor) ? Color.WHITE : 0x8A000000;
                // The default content color is fixed rather than taken from the helper, so for -2
                // the helper's result above is discarded.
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
                // Full dark, dark red, dark mother nature and dark warm sunset share 0xFF1C1C1C as
                // their default footer.
                bgColor = isDefaultValue ? 0xFF1C1C1C : color;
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
                // Example: theme 22 with -2 stores 0xFF050505 and Color.WHITE under
                // drawer_bottom_amoled and drawer_bottom_content_color_amoled.
                bgColor = isDefaultValue ? 0xFF050505 : color;
                textColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(bgColor) ? Color.WHITE : Color.BLACK;
                if (isDefaultValue) {
                    textColor = Color.WHITE;
                }
                break;
        }

        // Background first, then content color, each in its own apply.
        mSharedPreferences.edit().putInt(keys[0], bgColor).apply();
        mSharedPreferences.edit().putInt(keys[1], textColor).apply();
    }

    /**
     * Stores the month popup background for a theme, resolving -2 to Color.WHITE or Color.BLACK.
     * Black is used for themes 3, 5, 7, 9, 11, 13, 15, 17 and 22, and white for the rest, theme 1
     * included. Case 0 shares the default branch, so an unknown id also resolves -2 to white,
     * under month_popup_color_light.
     */
    private void applyMonthPopupColor(int index, int color) {
        // -2 stands for "use the theme's default color"
        boolean isDefaultValue = (color == -2);
        String key;

        switch (index) {
            case 0:
            default:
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

        // One value per theme; unlike the drawer helpers, no text color is stored for the popup.
        mSharedPreferences.edit().putInt(key, color).apply();
    }

    /**
     * Reset helper: writes the eight default weekday colors for a theme, resets the preview's
     * today background and rebinds the list. Every id from 0 to 22 has a case; any other id writes
     * nothing but still refreshes.
     */
    private void applyDefaultWeekdaysColor(int theme) {
        String[] colorKeys = null;
        int[] defaultColors = null;

        // The cases are not in numeric order (22 comes before 3 and 2). A switch matches by value,
        // so the order has no effect.
        switch (theme) {
            case 0:
                colorKeys = new String[]{"today_color_light", "monday_color_light",
                        "tuesday_color_light", "wednesday_color_light", "thursday_color_light",
                        "friday_color_light", "saturday_color_light", "sunday_color_light"};
                defaultColors = new int[]{0xfffff7c7, 0xffffffff, 0xffffffff,
                        0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff};
                break;
            case 1:
                colorKeys = new String[]{"today_color_dark", "monday_color_dark",
                        "tuesday_color_dark", "wednesday_color_dark", "thursday_color_dark",
                        "friday_color_dark", "saturday_color_dark", "sunday_color_dark"};
                defaultColors = new int[]{0xff333333, 0xff202020, 0xff202020,
                        0xff202020, 0xff202020, 0xff202020, 0xff202020, 0xff202020};
                break;
            // Amoled resets today to 0xff5a5a5a and every weekday to 0xFF000000.
            case 22:
                colorKeys = new String[]{"today_color_amoled", "monday_color_amoled",
                        "tuesday_color_amoled", "wednesday_color_amoled", "thursday_color_amoled",
                        "friday_color_amoled", "saturday_color_amoled", "sunday_color_amoled"};
                defaultColors = new int[]{0xff5a5a5a, 0xFF000000, 0xFF000000,
                        0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000};
                break;
            case 3:
                colorKeys = new String[]{"today_color_full_dark", "monday_color_full_dark",
                        "tuesday_color_full_dark", "wednesday_color_full_dark", "thursday_color_full_dark",
                        "friday_color_full_dark", "saturday_color_full_dark", "sunday_color_full_dark"};
                defaultColors = new int[]{0xff333333, 0xff202020, 0xff202020,
                        0xff202020, 0xff202020, 0xff202020, 0xff202020, 0xff202020};
                break;
            case 2:
                colorKeys = new String[]{"today_color_white", "monday_color_white",
                        "tuesday_color_white", "wednesday_color_white", "thursday_color_white",
                        "friday_color_white", "saturday_color_white", "sunday_color_white"};
                defaultColors = new int[]{0xfffff7c7, 0xffffffff, 0xffffffff,
                        0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff};
                break;
            case 4:
                colorKeys = new String[]{"today_color_blue_diamond", "monday_color_blue_diamond", "tuesday_color_blue_diamond",
                        "wednesday_color_blue_diamond", "thursday_color_blue_diamond", "friday_color_blue_diamond", "saturday_color_blue_diamond",
                        "sunday_color_blue_diamond"};
                defaultColors = new int[]{0xffe4f0ff, 0xffffffff, 0xffffffff,
                        0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff};
                break;
            case 5:
                colorKeys = new String[]{"today_color_dark_blue_diamond", "monday_color_dark_blue_diamond",
                        "tuesday_color_dark_blue_diamond", "wednesday_color_dark_blue_diamond", "thursday_color_dark_blue_diamond",
                        "friday_color_dark_blue_diamond", "saturday_color_dark_blue_diamond", "sunday_color_dark_blue_diamond"};
                defaultColors = new int[]{0xff232c3b, 0xff202020, 0xff202020,
                        0xff202020, 0xff202020, 0xff202020, 0xff202020, 0xff202020};
                break;
            case 6:
                colorKeys = new String[]{"today_color_cyan", "monday_color_cyan", "tuesday_color_cyan",
                        "wednesday_color_cyan", "thursday_color_cyan", "friday_color_cyan", "saturday_color_cyan",
                        "sunday_color_cyan"};
                defaultColors = new int[]{0xffe2fbfb, 0xffffffff, 0xffffffff,
                        0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff};
                break;
            case 7:
                colorKeys = new String[]{"today_color_dark_cyan", "monday_color_dark_cyan", "tuesday_color_dark_cyan",
                        "wednesday_color_dark_cyan", "thursday_color_dark_cyan", "friday_color_dark_cyan", "saturday_color_dark_cyan",
                        "sunday_color_dark_cyan"};
                defaultColors = new int[]{0xff2d363c, 0xff202020, 0xff202020,
                        0xff202020, 0xff202020, 0xff202020, 0xff202020, 0xff202020};
                break;
            case 8:
                colorKeys = new String[]{"today_color_violet_bloom", "monday_color_violet_bloom", "tuesday_color_violet_bloom",
                        "wednesday_color_violet_bloom", "thursday_color_violet_bloom", "friday_color_violet_bloom", "saturday_color_violet_bloom",
                        "sunday_color_violet_bloom"};
                defaultColors = new int[]{0xffffdbf5, 0xffffffff, 0xffffffff,
                        0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff};
                break;
            case 9:
                colorKeys = new String[]{"today_color_dark_violet_bloom", "monday_color_dark_violet_bloom",
                        "tuesday_color_dark_violet_bloom", "wednesday_color_dark_violet_bloom", "thursday_color_dark_violet_bloom",
                        "friday_color_dark_violet_bloom", "saturday_color_dark_violet_bloom", "sunday_color_dark_violet_bloom"};
                defaultColors = new int[]{0xff52464d, 0xff202020, 0xff202020,
                        0xff202020, 0xff202020, 0xff202020, 0xff202020, 0xff202020};
                break;
            case 10:
                colorKeys = new String[]{"today_color_light_red", "monday_color_light_red", "tuesday_color_light_red",
                        "wednesday_color_light_red", "thursday_color_light_red", "friday_color_light_red", "saturday_color_light_red",
                        "sunday_color_light_red"};
                defaultColors = new int[]{0xfffbe2e2, 0xffffffff, 0xffffffff,
                        0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff};
                break;
            case 11:
                colorKeys = new String[]{"today_color_dark_red", "monday_color_dark_red", "tuesday_color_dark_red",
                        "wednesday_color_dark_red", "thursday_color_dark_red", "friday_color_dark_red", "saturday_color_dark_red",
                        "sunday_color_dark_red"};
                defaultColors = new int[]{0xff561414, 0xff202020, 0xff202020,
                        0xff202020, 0xff202020, 0xff202020, 0xff202020, 0xff202020};
                break;
            case 12:
                colorKeys = new String[]{"today_color_mother_nature", "monday_color_mother_nature", "tuesday_color_mother_nature",
                        "wednesday_color_mother_nature", "thursday_color_mother_nature", "friday_color_mother_nature", "saturday_color_mother_nature",
                        "sunday_color_mother_nature"};
                defaultColors = new int[]{0xffeffbef, 0xffffffff, 0xffffffff,
                        0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff};
                break;
            case 13:
                colorKeys = new String[]{"today_color_dark_mother_nature", "monday_color_dark_mother_nature", "tuesday_color_dark_mother_nature",
                        "wednesday_color_dark_mother_nature", "thursday_color_dark_mother_nature", "friday_color_dark_mother_nature", "saturday_color_dark_mother_nature",
                        "sunday_color_dark_mother_nature"};
                defaultColors = new int[]{0xff2f4430, 0xff202020, 0xff202020,
                        0xff202020, 0xff202020, 0xff202020, 0xff202020, 0xff202020};
                break;
            case 14:
                colorKeys = new String[]{"today_color_warm_sunset", "monday_color_warm_sunset", "tuesday_color_warm_sunset",
                        "wednesday_color_warm_sunset", "thursday_color_warm_sunset", "friday_color_warm_sunset", "saturday_color_warm_sunset",
                        "sunday_color_warm_sunset"};
                defaultColors = new int[]{0xfffff5dc, 0xffffffff, 0xffffffff,
                        0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff};
                break;
            case 15:
                colorKeys = new String[]{"today_color_dark_warm_sunset", "monday_color_dark_warm_sunset", "tuesday_color_dark_warm_sunset",
                        "wednesday_color_dark_warm_sunset", "thursday_color_dark_warm_sunset", "friday_color_dark_warm_sunset", "saturday_color_dark_warm_sunset",
                        "sunday_color_dark_warm_sunset"};
                defaultColors = new int[]{0xff3b321d, 0xff202020, 0xff202020,
                        0xff202020, 0xff202020, 0xff202020, 0xff202020, 0xff202020};
                break;
            case 16:
                colorKeys = new String[]{"today_color_grey", "monday_color_grey", "tuesday_color_grey",
                        "wednesday_color_grey", "thursday_color_grey", "friday_color_grey", "saturday_color_grey",
                        "sunday_color_grey"};
                defaultColors = new int[]{0xffdedede, 0xffffffff, 0xffffffff,
                        0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff};
                break;
            case 17:
                colorKeys = new String[]{"today_color_dark_grey", "monday_color_dark_grey", "tuesday_color_dark_grey",
                        "wednesday_color_dark_grey", "thursday_color_dark_grey", "friday_color_dark_grey", "saturday_color_dark_grey",
                        "sunday_color_dark_grey"};
                defaultColors = new int[]{0xff424242, 0xff202020, 0xff202020,
                        0xff202020, 0xff202020, 0xff202020, 0xff202020, 0xff202020};
                break;
            case 18:
                colorKeys = new String[]{"today_color_strawberry_cake", "monday_color_strawberry_cake", "tuesday_color_strawberry_cake",
                        "wednesday_color_strawberry_cake", "thursday_color_strawberry_cake", "friday_color_strawberry_cake", "saturday_color_strawberry_cake",
                        "sunday_color_strawberry_cake"};
                defaultColors = new int[]{0xffffeaf3, 0xffffffff, 0xffffffff,
                        0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff};
                break;
            case 19:
                colorKeys = new String[]{"today_color_pink_lady", "monday_color_pink_lady", "tuesday_color_pink_lady",
                        "wednesday_color_pink_lady", "thursday_color_pink_lady", "friday_color_pink_lady", "saturday_color_pink_lady",
                        "sunday_color_pink_lady"};
                // Pink lady resets Monday to Sunday to 0xfff9e5ee, where every other light case
                // uses 0xffffffff.
                defaultColors = new int[]{0xffffd1eb, 0xfff9e5ee, 0xfff9e5ee,
                        0xfff9e5ee, 0xfff9e5ee, 0xfff9e5ee, 0xfff9e5ee, 0xfff9e5ee};
                break;
            case 20:
                colorKeys = new String[]{"today_color_blue_sky", "monday_color_blue_sky", "tuesday_color_blue_sky",
                        "wednesday_color_blue_sky", "thursday_color_blue_sky", "friday_color_blue_sky", "saturday_color_blue_sky",
                        "sunday_color_blue_sky"};
                defaultColors = new int[]{0xfff0f7fd, 0xffffffff, 0xffffffff,
                        0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff};
                break;
            case 21:
                colorKeys = new String[]{"today_color_caramel_coffee", "monday_color_caramel_coffee", "tuesday_color_caramel_coffee",
                        "wednesday_color_caramel_coffee", "thursday_color_caramel_coffee", "friday_color_caramel_coffee", "saturday_color_caramel_coffee",
                        "sunday_color_caramel_coffee"};
                // This is the last case, so without a break it simply reaches the end of the
                // switch.
                defaultColors = new int[]{0xffeee2d9, 0xffffffff, 0xffffffff,
                        0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff};
        }

        // Each key gets its own edit and apply, so eight separate writes are queued; in-memory
        // reads see all eight once the loop ends.
        if (colorKeys != null) {
            for (int i = 0; i <= 7; i++) {
                mSharedPreferences.edit().putInt(colorKeys[i], defaultColors[i]).apply();
            }
        }

        // Only the today background is pushed to the preview here. The reset row follows up with
        // applyThemeColorPreferencesChanges(21), which also invalidates the weekday cells.
        MonthView monthView = (MonthView) mPreviewFragment.findViewById(R.id.themecolor_preview_month_view);
        monthView.setColorBGToday(SettingsHelper.Themecolor.getTodayColor(mActivity));

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Maps a theme id to its display title. Case 0 shares the default branch, so an unknown id
     * gets the light theme's title. Ids 6 and 7 use the ocean breeze strings, while their
     * preference keys elsewhere use the cyan suffix.
     */
    protected String getSelectedThemeTitle(int theme) {
        switch (theme) {
            case 0:
            default:
                return getString(R.string.pref_theme_light);
            case 1:
                return getString(R.string.pref_theme_dark);
            case 3:
                return getString(R.string.pref_theme_full_dark);
            case 2:
                return getString(R.string.pref_theme_snow_white);
            case 4:
                return getString(R.string.pref_theme_blue_diamond);
            case 5:
                return getString(R.string.pref_theme_dark_blue_diamond);
            case 6:
                return getString(R.string.pref_theme_ocean_breeze);
            case 7:
                return getString(R.string.pref_theme_dark_ocean_breeze);
            case 8:
                return getString(R.string.pref_theme_violet_bloom);
            case 9:
                return getString(R.string.pref_theme_dark_violet_bloom);
            case 10:
                return getString(R.string.pref_theme_light_red);
            case 11:
                return getString(R.string.pref_theme_dark_red);
            case 12:
                return getString(R.string.pref_theme_mother_nature);
            case 13:
                return getString(R.string.pref_theme_dark_mother_nature);
            case 14:
                return getString(R.string.pref_theme_warm_sunset);
            case 15:
                return getString(R.string.pref_theme_dark_warm_sunset);
            case 16:
                return getString(R.string.pref_theme_gray);
            case 17:
                return getString(R.string.pref_theme_dark_gray);
            case 18:
                return getString(R.string.pref_theme_strawberry_cake);
            case 19:
                return getString(R.string.pref_theme_pink_lady);
            case 20:
                return getString(R.string.pref_theme_blue_sky);
            case 21:
                return getString(R.string.pref_theme_caramel_coffee);
            case 22:
                return getString(R.string.pref_theme_amoled);
        }
    }

    /**
     * Asks the user to turn on the floating action button. The lambda after the cancel and ok
     * labels calls setFabPreferences, and the argument after it is null.
     */
    private void showActivateFabDialog() {
        MessageDialogFragment.showDialog(mActivity, this, "TAG:message.dialog.fragment.fab.preferences",
                R.string.cancel, R.string.ok, bundle ->
                        setFabPreferences(), null, getString(R.string.pref_themecolor_fab_dialog_enable_title),
                getResources().getString(R.string.pref_themecolor_fab_dialog_enable_message));
    }

    /**
     * Caches the row views of themecolor_list_item. Every row inflates the full layout with all
     * its sections and getView shows the one matching the position, so each holder carries all of
     * them.
     */
    public static class ViewHolder {
        private LinearLayout theme;
        private TextView themeTitle;
        private LinearLayout followSystemTheme;
        private SwitchCompat followSystemThemeSwitch;
        private View themeListItemWeekdays;
        private View themeListItemAdditionalElements;
        private TextView proLabelWeekDays;
        private TextView proLabelAdditionalElements;
        private LinearLayout reset;
        private IconImageView resetIv;
    }

    /**
     * Serves exactly four rows from one layout: position 0 holds the theme and follow-system
     * controls, 1 the weekday swatches, 2 the element swatches and 3 the reset button. Click
     * listeners are reinstalled on every bind and capture the theme read at that time.
     */
    private class ThemeListAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        /**
         * Shadows the fragment's field of the same name inside this class; this copy comes from
         * Util.isRightToLeft and is fixed at construction.
         */
        private final boolean mRightToLeftLayout;

        private ThemeListAdapter(Activity activity) {
            mInflater = LayoutInflater.from(activity);
            mRightToLeftLayout = Util.isRightToLeft(activity);
        }

        @Override
        public int getCount() {
            // Fixed count matching the positions 0 to 3 that getView's switch handles.
            return 4;
        }

        @Override
        public Object getItem(int position) {
            // Rows have no backing objects; only the position matters.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;

            // A recycled view already carries its holder as its tag; a new one is inflated and its
            // views are looked up once.
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.themecolor_list_item, parent, false);

                holder.theme = (LinearLayout) view.findViewById(R.id.themecolor_item_theme);
                holder.themeTitle = (TextView) view.findViewById(R.id.themecolor_list_item_theme_title);
                holder.followSystemTheme = (LinearLayout) view.findViewById(R.id.themecolor_item_follow_system_theme);
                holder.followSystemThemeSwitch = (SwitchCompat) view.findViewById(R.id.themecolor_item_follow_system_theme_switch);
                holder.themeListItemWeekdays = view.findViewById(R.id.themecolor_item_weekdays);
                holder.themeListItemAdditionalElements = view.findViewById(R.id.themecolor_item_additional_elements);
                holder.proLabelWeekDays = (TextView) view.findViewById(R.id.themecolor_item_weekdays_pro_label);
                holder.proLabelAdditionalElements = (TextView) view.findViewById(R.id.themecolor_item_additional_elements_pro_label);
                holder.reset = (LinearLayout) view.findViewById(R.id.themecolor_item_reset);
                holder.resetIv = (IconImageView) view.findViewById(R.id.themecolor_item_undo);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Read on every bind, so a rebind after setTheme or a reset shows the current theme's
            // title and colors.
            final int theme = Settings.Themecolor.getTheme(mActivity);

            // Opens the theme chooser with an empty bundle. 711 is the request code
            // onActivityResult checks, and passing this fragment lets the result come back here.
            holder.theme.setOnClickListener(v -> {
                Bundle args = new Bundle();
                DialogActivity.open(ThemeColorPreferences.this, 711, ThemeColorPreferencePreviewDialog.class, args);
            });
            holder.themeTitle.setText(getSelectedThemeTitle(theme));

            // Themes without follow mode support get a dimmed, disabled follow row. Supporting
            // themes get the row enabled and fully opaque again.
            if (!ThemeUtil.themeSupportsFollowSystemTheme(theme)) {
                // A disabled view does not fire its click listener on touch, so the follow toggle
                // below reacts only for themes that support following.
                holder.followSystemTheme.setEnabled(false);
                holder.followSystemTheme.setAlpha(0.5F);
            } else {
                holder.followSystemTheme.setEnabled(true);
                holder.followSystemTheme.setAlpha(1.0F);
            }

            // Re-synced from settings on every bind, so a change made in onActivityResult or by
            // the reset shows after the next notifyDataSetChanged.
            holder.followSystemThemeSwitch.setChecked(SettingsHelper.Themecolor.getFollowSystemTheme(mActivity));
            holder.followSystemTheme.setOnClickListener(v -> {
                // The row owns the listener, not the switch, so the switch is flipped by hand and
                // its new state is what gets stored.
                holder.followSystemThemeSwitch.setChecked(!holder.followSystemThemeSwitch.isChecked());
                boolean isChecked = holder.followSystemThemeSwitch.isChecked();
                SettingsHelper.Themecolor.setFollowSystemTheme(mActivity, isChecked);

                // Turning on: follow mode is activated, and the current theme's colors are handed
                // to its paired theme from ThemeUtil.getNextThemeId. ThemeUtil.followSystemTheme
                // then applies the mode for the current theme, and the activity may restart.
                if (isChecked) {
                    ThemeUtil.activateFollowSystemTheme(mActivity, true);

                    // make sure to transfer the color settings from the currently selected theme to the corresponding theme
                    // when the system was switched to light mode, and vice versa, when setting the new theme preference

                    int nextTheme = ThemeUtil.getNextThemeId(mActivity, theme);
                    ThemeUtil.followSystemThemeTransferColors(mActivity, theme, nextTheme);

                    // The transfer has already run, so the paired theme holds the colors if
                    // following switches to it.
                    ThemeUtil.followSystemTheme(mActivity, theme);
                    // restartIfNeeded belongs to the hosting activity, which decides whether a
                    // restart happens.
                    mActivity.restartIfNeeded();
                } else {
                    // Turning off keeps the current theme when any pro feature is enabled.
                    // Otherwise a dark theme is replaced by the stored next light theme and the
                    // activity may restart, while a light theme stays.
                    if (!ProUtil.isAnyProFeatureEnabled(mActivity)) {
                        // without pro features, turning follow system mode off falls back from a dark theme to its light counterpart
                        boolean isDarkTheme = ThemeUtil.isDarkTheme(theme);
                        if (isDarkTheme) {
                            // onActivityResult writes this value while follow mode is on, and
                            // whatever it holds becomes the new theme.
                            int followSystemThemeNextLightTheme = SettingsHelper.Themecolor.getFollowSystemThemeNextLightTheme(mActivity);
                            Settings.Themecolor.setTheme(mActivity, followSystemThemeNextLightTheme);
                            mActivity.restartIfNeeded();
                        }
                    }
                }
            });

            // Resets every color of the current theme. Each helper receives -2 so it writes the
            // theme default, each preview element is refreshed, and finally follow mode is
            // switched off and the switch unchecked. The writes come first because each refresh
            // reads the stored value back.
            holder.reset.setOnClickListener(v -> {
                // -2 restores the theme's default color
                applyDefaultWeekdaysColor(theme);
                applyStatusbarColor(theme, -2);
                applyActionbarColor(theme, -2);
                applyFavoritebarColor(theme, -2);
                applyFabNormalAndIconColor(theme, -2);
                applyFabPressedColor(theme, -2);
                applyLastNextMonthColor(theme, -2);
                applyDrawerTopColor(theme, -2);
                applyDrawerBottomColor(theme, -2);
                applyMonthPopupColor(theme, -2);
                // Ids 101 and 111 are not refreshed on their own; their case only notifies the
                // adapter, which the other calls already do.
                applyThemeColorPreferencesChanges(31);
                applyThemeColorPreferencesChanges(41);
                applyThemeColorPreferencesChanges(51);
                applyThemeColorPreferencesChanges(61);
                applyThemeColorPreferencesChanges(71);
                // 21 invalidates the preview's weekday cells, which applyDefaultWeekdaysColor
                // itself does not do.
                applyThemeColorPreferencesChanges(21);
                applyThemeColorPreferencesChanges(91);
                applyThemeColorPreferencesChanges(121);

                // disable follow system mode
                SettingsHelper.Themecolor.setFollowSystemTheme(mActivity, false);
                // The switch is set directly so the row shows the change without waiting for a
                // rebind; no color transfer to a paired theme runs on reset.
                holder.followSystemThemeSwitch.setChecked(false);
            });

            // Each position shows one section and hides the others. Views are recycled, so every
            // case sets all five sections explicitly.
            switch (position) {
                case 0:
                    // When StoreUtil.hideNotActivatedProFeatures() is true, position 0 hides both
                    // the theme row and the follow row, leaving the row empty.
                    if (StoreUtil.hideNotActivatedProFeatures()) {
                        holder.theme.setVisibility(View.GONE);
                        holder.followSystemTheme.setVisibility(View.GONE);
                    } else {
                        holder.theme.setVisibility(View.VISIBLE);
                        // The follow row appears only from Android 10 (API 29,
                        // Build.VERSION_CODES.Q) on.
                        holder.followSystemTheme.setVisibility((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? View.VISIBLE : View.GONE);
                    }
                    holder.themeListItemWeekdays.setVisibility(View.GONE);
                    holder.themeListItemAdditionalElements.setVisibility(View.GONE);
                    holder.reset.setVisibility(View.GONE);
                    break;

                case 1:
                    holder.theme.setVisibility(View.GONE);
                    holder.followSystemTheme.setVisibility(View.GONE);
                    holder.themeListItemWeekdays.setVisibility(View.VISIBLE);
                    holder.themeListItemAdditionalElements.setVisibility(View.GONE);
                    holder.reset.setVisibility(View.GONE);
                    // Binding runs on every getView for this position, so the weekday rows are
                    // re-read from preferences on each notifyDataSetChanged.
                    setupWeekdaysViews(theme, holder.themeListItemWeekdays);
                    break;

                case 2:
                    holder.theme.setVisibility(View.GONE);
                    holder.followSystemTheme.setVisibility(View.GONE);
                    holder.themeListItemWeekdays.setVisibility(View.GONE);
                    // Hidden by the same StoreUtil flag as position 0, yet
                    // setupAdditionalElementsViews below still binds the hidden rows.
                    if (StoreUtil.hideNotActivatedProFeatures()) {
                        holder.themeListItemAdditionalElements.setVisibility(View.GONE);
                    } else {
                        holder.themeListItemAdditionalElements.setVisibility(View.VISIBLE);
                    }
                    holder.reset.setVisibility(View.GONE);
                    setupAdditionalElementsViews(theme, holder.themeListItemAdditionalElements);
                    break;

                case 3:
                    holder.theme.setVisibility(View.GONE);
                    holder.followSystemTheme.setVisibility(View.GONE);
                    holder.themeListItemWeekdays.setVisibility(View.GONE);
                    holder.themeListItemAdditionalElements.setVisibility(View.GONE);
                    // Only the reset row is visible at position 3; its listener was set above for
                    // every position.
                    holder.reset.setVisibility(View.VISIBLE);
                    break;

                // Not reached while getCount returns 4.
                default:
                    break;
            }

            // Applied only for right-to-left, where the reset icon switches to its mirrored
            // drawable. There is no else branch; the flag is fixed per adapter, so recycled views
            // never need switching back.
            if (mRightToLeftLayout) {
                holder.themeTitle.setTextDirection(View.TEXT_DIRECTION_RTL);
                holder.followSystemTheme.setTextDirection(View.TEXT_DIRECTION_RTL);
                Drawable drawable = AppCompatResources.getDrawable(mActivity, R.drawable.ic_undo_rtl_24dp);
                holder.resetIv.setImageDrawable(drawable);
            }

            return view;
        }

    }

    /**
     * True when the theme cannot be used in follow mode right now: it lacks follow support, or it
     * is light while the system is dark, or dark while the system is light. Example: with system
     * dark mode on, a supporting dark theme gives false and a supporting light theme gives true.
     * onActivityResult uses the result to switch follow mode off.
     */
    public static boolean isInvalidThemeSelected(Context context, int theme) {
        return (!ThemeUtil.themeSupportsFollowSystemTheme(theme)
                || (!ThemeUtil.isDarkTheme(theme) && ThemeUtil.isSystemDarkModeEnabled(context))
                || (ThemeUtil.isDarkTheme(theme) && !ThemeUtil.isSystemDarkModeEnabled(context)));
    }

}
