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

public class ThemeColorPreferences extends BasePreferenceFragment {

    /**
     * Each theme palette holds 18 entries. Variants of the same base list differ only at index 6,
     * so every palette must keep the same order and length for lookups by position.
     */
    public static final int[] LIGHT_COLORS = new int[]{-1, -1250068, -3355444, -5000269, -6710887, -8355712, -795, -2587, -6171,
            -530945, -1641985, -589850, -2105, -5172, -12340, -1061633, -3349761, -1310772};
    /**
     * FULL_DARK_COLORS, DARK_RED_COLORS, DARK_WARM_SUNSET_COLORS and AMOLED_COLORS hold the same
     * values as this list.
     */
    public static final int[] DARK_COLORS = new int[]{-14935012, -13421773, -11711155, -10066330, -8355712, -6710887, -12568320,
            -12573184, -12581632, -13893568, -16769984, -14139392, -10924032, -10930688, -10942720, -12779431,
            -16767143, -13018880};
    public static final int[] FULL_DARK_COLORS = new int[]{-14935012, -13421773, -11711155, -10066330, -8355712, -6710887,
            -12568320, -12573184, -12581632, -13893568, -16769984, -14139392, -10924032, -10930688, -10942720,
            -12779431, -16767143, -13018880};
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
     * This list holds 13 entries and the light list holds 12, so any index used on them has to be
     * bounded by each list's own length.
     */
    public static final int[] DARK_COLORS_COLORIZE_DAYS = new int[]{-10066330, -8355712, -7902636, -7830458, -7452399, -7926731,
            -11729121, -9954202, -12779431, -13145960, -16767143, -16491942, -13018880};

    private FrameLayout mPreviewFragment;

    private ThemeListAdapter mAdapter;
    private boolean mPreviewFragmentIsExpand = false;
    private SharedPreferences mSharedPreferences;
    private boolean mRightToLeftLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        mRightToLeftLayout = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_themecolor, container, false);

        Fragment fragment = mActivity.getSupportFragmentManager().findFragmentByTag("ThemeColorPreferencePreview");

        // An existing preview that is not yet resumed is left in place. In every other case a new
        // preview is put into the container under the same tag that the lookup uses, so the tags
        // must stay equal.
        if (fragment == null || fragment.isResumed()) {
            FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.themecolor_preview_fragment_container, new ThemeColorPreferencePreview(), "ThemeColorPreferencePreview");
            transaction.commit();
        }

        mAdapter = new ThemeListAdapter(mActivity);
        ListView list = rootView.findViewById(R.id.themecolor_list);
        list.setAdapter(mAdapter);

        // Tapping the preview toggles between its compact and expanded size
        mPreviewFragment = rootView.findViewById(R.id.themecolor_preview_fragment_container);
        // The layout params are LinearLayout params, so the container's parent must be a
        // LinearLayout. The fab is looked up inside the container and used without a null check,
        // so the preview's layout must already be inflated and hold R.id.themecolor_preview_fab.
        mPreviewFragment.setOnClickListener(view -> {
            mPreviewFragmentIsExpand = !mPreviewFragmentIsExpand;
            FloatingActionButton fab = mPreviewFragment.findViewById(R.id.themecolor_preview_fab);

            LinearLayout.LayoutParams params;

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (mPreviewFragmentIsExpand) {
                    params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    fab.setSize(FloatingActionButton.SIZE_NORMAL);
                } else {
                    // getDimension returns pixels as a float; the cast drops the fraction.
                    params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.themecolor_preview_size));
                    fab.setSize(FloatingActionButton.SIZE_MINI);
                }
            } else {
                // In landscape, tablets keep the fixed compact height, while phones get width 0
                // with weight 1. The preview then shares the row with the list instead of stacking
                // above it.
                if (mPreviewFragmentIsExpand) {
                    params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    fab.setSize(FloatingActionButton.SIZE_NORMAL);
                } else {
                    if (Util.isTablet(mActivity)) {
                        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.themecolor_preview_size));
                    } else {
                        params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                        params.weight = 1;
                    }

                    fab.setSize(FloatingActionButton.SIZE_MINI);
                }
            }

            mPreviewFragment.setLayoutParams(params);
            // Forces a redraw after the params change so the new size shows right away.
            mPreviewFragment.invalidate();
        });

        // Scrollbars stay visible and are drawn outside the padding, over the list's edge.
        list.setScrollbarFadingEnabled(false);
        list.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 711:
                if (resultCode == Activity.RESULT_OK) {
                    // -2 is the value used when the result carries no "selected_theme" extra.
                    int theme = data.getIntExtra("selected_theme", -2);

                    // Check for valid theme selection and update preference shown
                    if (SettingsHelper.Themecolor.getFollowSystemTheme(mActivity)) {
                        // When following the system theme, an invalid pick turns that mode off and
                        // refreshes the list so its row shows the new state. The next light and
                        // dark themes below are still written either way.
                        if (isInvalidThemeSelected(mActivity, theme)) {
                            SettingsHelper.Themecolor.setFollowSystemTheme(mActivity, false);
                            mAdapter.notifyDataSetChanged();
                        }

                        // The picked theme fills the slot of its own kind (dark or light), and
                        // ThemeUtil.createNextThemeId supplies its counterpart for the other slot.
                        // Both slots therefore change together on every pick.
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
                    // Cancelled or failed picks leave every setting untouched and go to the base
                    // class.
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

}
