package com.welmerel.bizcal.ui.settings;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.preference.MultiSelectListPreference;
import com.welmerel.bizcal.ui.BasePreferenceFragment;
import com.welmerel.bizcal.util.ColorUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.FavoriteBarLayout;
import com.welmerel.bizcal.view.MonthView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * This is the settings screen for theme colors. Each change is stored per theme in
 * SharedPreferences and then mirrored into the preview views held in mPreviewFragment.
 */
@SuppressWarnings("deprecation")
public class ThemeColorPreferences extends BasePreferenceFragment {
    /**
     * This holds the preview views looked up by id. It must be set before any apply method runs,
     * because none of them check for null.
     */
    private FrameLayout mPreviewFragment;
    private SharedPreferences mSharedPreferences;
    private ThemeListAdapter mAdapter;

    /**
     * This loads the fab preferences, fills the fab view and action choices, sets defaults when
     * nothing is stored, and shows the preview fab.
     */
    public void setFabPreferences() {
        addPreferencesFromResource(R.xml.preferences_ui_fab);

        // Create fab-views entries/entryvalues from array
        String[] entries = getResources().getStringArray(R.array.fab_views_entries);
        // The value list skips 5, so the fifth and sixth entries store "4" and "6". The entries
        // array must line up with these six values in the same order.
        String[] entryValues = new String[] {String.valueOf(0), String.valueOf(1), String.valueOf(2), String.valueOf(3), String.valueOf(4), String.valueOf(6)};
        MultiSelectListPreference fabViewsPref = (MultiSelectListPreference) findPreference("fab_views");
        if (fabViewsPref != null) {
            fabViewsPref.setEntries(entries);
            fabViewsPref.setEntryValues(entryValues);
        }

        // Create fab-actions entries/entryvalues from array
        MultiSelectListPreference fabActionsPref = (MultiSelectListPreference) findPreference("fab_actions");
        String[] mEntries = getResources().getStringArray(R.array.pref_ui_fab_actions_entries);
        // The four action values are not ascending. Entries are handed over side by side with
        // them, so the resource order must follow 1, 2, 20, 10.
        String[] mEntryValues = new String[]{String.valueOf(1), String.valueOf(2), String.valueOf(20), String.valueOf(10)};
        if (fabActionsPref != null) {
            fabActionsPref.setEntries(mEntries);
            fabActionsPref.setEntryValues(mEntryValues);
        }

        // Set default values, when nothing is set
        if (Settings.UiFab.getFabActions(mActivity) == null) {
            // This applies only when nothing is stored (the getter returns null). The default
            // leaves out action 10.
            String[] mValues = new String[]{String.valueOf(1), String.valueOf(2), String.valueOf(20)};
            if (fabActionsPref != null) {
                fabActionsPref.setValues(mValues);
            }
        }

        if (Settings.UiFab.getFabViews(mActivity) == null) {
            // This applies only when nothing is stored. The default views are 1, 4 and 6.
            String[] mValues = new String[]{String.valueOf(1), String.valueOf(4), String.valueOf(6)};
            if (fabViewsPref != null) {
                fabViewsPref.setValues(mValues);
            }
        }

        if (fabViewsPref != null) {
            fabViewsPref.setEnabled(true);
        }
        if (fabActionsPref != null) {
            fabActionsPref.setEnabled(true);
        }
        // Every call turns the fab on in settings, whatever was stored before.
        Settings.UiFab.setFabEnabled(mActivity, true);

        // Fab preview
        FloatingActionButton preview_fab = mPreviewFragment.findViewById(R.id.themecolor_preview_fab);
        preview_fab.setVisibility(View.VISIBLE);
    }

    /**
     * This stores a weekday color under the key supplied by the caller in the bundle. It then
     * refreshes the list and the month preview. A null bundle does nothing.
     */
    public void applyWeekdayColor(Bundle args) {
        if (args != null) {
            final String key = args.getString("content_untouched_value_string");
            final int color = args.getInt("content_selected_color", 0);
            // The preference key comes from the bundle, so the caller decides which weekday entry
            // is written.
            mSharedPreferences.edit().putInt(key, color).apply();
            // Only colors not taken from the palette go into the last-used custom colors.
            if (!args.getBoolean("content_is_from_palette", false)) {
                ColorUtil.updateLastUsedCustomColors(mActivity, color, 2);
            }
            mAdapter.notifyDataSetChanged();

            MonthView preview_month_view = mPreviewFragment.findViewById(R.id.themecolor_preview_month_view);
            preview_month_view.setColorBGToday(SettingsHelper.Themecolor.getTodayColor(mActivity));
            preview_month_view.invalidateWeekdays();

            // While following the system theme, the changed colors are copied to the paired theme
            // from getNextThemeId so both variants match.
            if (SettingsHelper.Themecolor.getFollowSystemTheme(mActivity)) {
                int themeNormal = Settings.Themecolor.getTheme(mActivity);
                int themeDialog = ThemeUtil.getNextThemeId(mActivity, themeNormal);
                ThemeUtil.followSystemThemeTransferColors(mActivity, themeNormal, themeDialog);
            }
        }
    }

    /**
     * This stores the color of one theme element (ids 31 to 121) for the current theme and
     * refreshes its preview. A missing id (-1) stores nothing.
     */
    public void applyAdditionalElementColor(Bundle args) {
        if (args != null) {
            int themeElement = args.getInt("content_untouched_value_int", -1);
            if (themeElement != -1) {
                int color;
                boolean isFromPalette = args.getBoolean("content_is_from_palette", false);

                // The theme is read once here, and each apply method writes under this theme's
                // keys. applyThemeColorPreferencesChanges then reads the theme again to refresh
                // the preview.
                int theme = Settings.Themecolor.getTheme(mActivity);
                // The element ids are the ones handled by applyThemeColorPreferencesChanges
                switch (themeElement) {
                    case 31:
                        // The resource color is used only when the bundle has no selected color.
                        color = args.getInt("content_selected_color", ContextCompat.getColor(mActivity, R.color.statusbar_background));
                        // The color must be stored before the preview refresh, because the refresh
                        // reads it back through ThemeUtil. SharedPreferences.apply updates memory
                        // at once, so the value is visible immediately.
                        applyStatusbarColor(theme, color);
                        applyThemeColorPreferencesChanges(31);
                        // This runs only after the status bar color has been stored and the fake
                        // status bar refreshed.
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
                        // Case 121 shares its fallback resource with 111.
                        color = args.getInt("content_selected_color", ContextCompat.getColor(mActivity, R.color.drawer_secondary_background));
                        applyMonthPopupColor(theme, color);
                        applyThemeColorPreferencesChanges(121);
                        break;
                    default:
                        color = -1;
                        break;
                }

                // The default branch sets -1 to mark "no element handled". A selected color whose
                // int value is -1 is therefore also left out of the last-used list.
                if (!isFromPalette && color != -1) {
                    ColorUtil.updateLastUsedCustomColors(mActivity, color, 3);
                }
            }
        }

        // This runs even when args is null or the element id is -1, so the dialog theme is
        // resynced on every call while following the system theme.
        if (SettingsHelper.Themecolor.getFollowSystemTheme(mActivity)) {
            int themeNormal = Settings.Themecolor.getTheme(mActivity);
            int themeDialog = ThemeUtil.getNextThemeId(mActivity, themeNormal);
            ThemeUtil.followSystemThemeTransferColors(mActivity, themeNormal, themeDialog);
        }
    }

    /**
     * This only redraws the preview for an element. The new value must already be stored, because
     * every branch reads colors back through ThemeUtil or SettingsHelper.
     */
    private void applyThemeColorPreferencesChanges(int themeElement) {
        int theme = Settings.Themecolor.getTheme(mActivity);

        switch (themeElement) {
            // This does the same weekday and today refresh that applyWeekdayColor does inline.
            case 21:
                MonthView preview_month_view = mPreviewFragment.findViewById(R.id.themecolor_preview_month_view);
                preview_month_view.invalidateWeekdays();
                preview_month_view.setColorBGToday(SettingsHelper.Themecolor.getTodayColor(mActivity));
                break;
            case 31:
                mActivity.updateFakeStatusBarColor(ThemeUtil.getStatusbarColor(mActivity, theme));
                mAdapter.notifyDataSetChanged();
                break;
            case 41:
                ActionBar actionBar = mActivity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setBackgroundDrawable(new ColorDrawable(ThemeUtil.getActionbarColor(mActivity, theme)));
                    int color = ThemeUtil.getActionbarContentColor(mActivity, theme);
                    // Any content color other than exactly Color.WHITE gives black title text.
                    actionBar.setTitle(Util.fromHtml("<font color=\"" + (color == Color.WHITE ? "#FFFFFF" : "#000000") + "\">" + getString(R.string.pref_theme_colors) + "</font>"));
                    Drawable icon = AppCompatResources.getDrawable(mActivity, R.drawable.ic_arrow_back_24dp);
                    if (icon != null) {
                        // SRC_ATOP tints the arrow's opaque pixels with the content color and
                        // keeps its shape.
                        icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        actionBar.setHomeAsUpIndicator(icon);
                    }
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 51:
                FavoriteBarLayout favoritebar = mPreviewFragment.findViewById(R.id.themecolor_preview_favoritebar);
                favoritebar.notifyDataSetChanged();
                mAdapter.notifyDataSetChanged();
                break;
            case 61:
            case 71:
                FloatingActionButton preview_fab = mPreviewFragment.findViewById(R.id.themecolor_preview_fab);
                // Index 0 is the normal tint and index 1 is the ripple, or pressed, color.
                int[] fabColors = ThemeUtil.getFabColors(mActivity, theme);

                preview_fab.setBackgroundTintList(ColorStateList.valueOf(fabColors[0]));
                preview_fab.setRippleColor(fabColors[1]);

                // Only the normal-color change (61) also changes the icon color, so only then is
                // the icon redrawn. 71 changes just the pressed color.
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
                preview_mv.invalidateLastNextMonthBackgroundColor(theme);
                mAdapter.notifyDataSetChanged();
                break;
            case 101:
            // The drawer and popup colors have no preview view, so only the list is refreshed.
            case 111:
            case 121:
                mAdapter.notifyDataSetChanged();
                break;

        }

    }

    /**
     * This writes the status bar color under the key of the given theme (0 to 22). A color of -2
     * is replaced by that theme's built-in default.
     */
    private void applyStatusbarColor(int theme, int color) {
        String preference_key = "statusbar_color_light";
        int value = color;

        // -2 stands for the theme's automatic default color
        boolean isAutoColor = color == -2;

        // A theme outside 0 to 22 matches no case, so the color is written under the light key
        // unchanged, even when it is -2.
        switch (theme) {
            // Theme 0 keeps the initial light key.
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

        // This one write covers every branch. Only the value and key differ per theme.
        mSharedPreferences.edit().putInt(preference_key, value).apply();
    }

    /**
     * This writes the action bar background and its content color for the given theme. A color of
     * -2 is replaced by the theme's default pair.
     */
    private void applyActionbarColor(int theme, int color) {
        String background_preference_key = "actionbar_color_light";
        String content_preference_key = "actionbar_content_color_light";
        int background_value = color;
        // The content color is derived from the picked color before the auto check. When color is
        // -2, every listed theme overwrites both values, so the value computed from -2 is never
        // stored for themes 0 to 22.
        int content_value = ThemeUtil.computeTextColorOnColoredBgIsWhite(background_value) ? Color.WHITE : Color.BLACK;

        // -2 stands for the theme's automatic default color
        boolean isAutoColor = color == -2;

        // A theme outside 0 to 22 falls through to the light keys and stores the picked color
        // unchanged, including -2. Its content color is then computed from that raw int.
        switch (theme) {
            // Theme 0 keeps the initial light keys.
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

        // There are two separate edits, and each apply commits on its own. Both keys must be
        // updated together so title and icon contrast follow the background.
        mSharedPreferences.edit().putInt(background_preference_key, background_value).apply();
        mSharedPreferences.edit().putInt(content_preference_key, content_value).apply();
    }


}
