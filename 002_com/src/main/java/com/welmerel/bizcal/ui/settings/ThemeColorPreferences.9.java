package com.welmerel.bizcal.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SwitchCompat;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.BasePreferenceFragment;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.MessageDialogFragment;
import com.welmerel.bizcal.ui.dialogs.ThemeColorPreferencePreviewDialog;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.IconImageView;
import com.welmerel.bizcal.view.MonthView;

public class ThemeColorPreferences extends BasePreferenceFragment {
    private SharedPreferences mSharedPreferences;
    private ThemeListAdapter mAdapter;
    private FrameLayout mPreviewFragment;

    /**
     * Writes the default today and weekday background colors of the given theme to preferences,
     * then refreshes the preview and the list.
     */
    private void applyDefaultWeekdaysColor(int theme) {
        String[] colorKeys = null;
        int[] defaultColors = null;

        // Theme ids are not in numeric order here: 2 is the white theme, 3 full dark and 22
        // amoled. Each case must stay in step with the same id in getSelectedThemeTitle.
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
                defaultColors = new int[]{0xffeee2d9, 0xffffffff, 0xffffffff,
                        0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff};
        }

        // An id with no case leaves colorKeys null, so nothing is written, but the preview and the
        // list below are still refreshed.
        if (colorKeys != null) {
            // Eight entries per theme: index 0 is today, 1 to 7 are Monday to Sunday. Both arrays
            // of every case must hold at least eight entries in the same order, or this loop
            // throws or pairs a key with the wrong day's color. Each entry goes through its own
            // editor and apply().
            for (int i = 0; i <= 7; i++) {
                mSharedPreferences.edit().putInt(colorKeys[i], defaultColors[i]).apply();
            }
        }

        // Runs after the writes above so the preview's today background is refreshed right after a
        // reset.
        MonthView monthView = (MonthView) mPreviewFragment.findViewById(R.id.themecolor_preview_month_view);
        monthView.setColorBGToday(SettingsHelper.Themecolor.getTodayColor(mActivity));

        // Rebinds the four rows so they show the restored colors.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Maps a theme id to its display title. An unknown id falls back to the light title instead of
     * failing.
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
     * Asks the user to enable the floating action button. OK calls setFabPreferences; cancel has
     * no listener and changes nothing. The tag identifies this dialog instance.
     */
    private void showActivateFabDialog() {
        MessageDialogFragment.showDialog(mActivity, this, "TAG:message.dialog.fragment.fab.preferences",
                R.string.cancel, R.string.ok, bundle ->
                        setFabPreferences(), null, getString(R.string.pref_themecolor_fab_dialog_enable_title),
                getResources().getString(R.string.pref_themecolor_fab_dialog_enable_message));
    }

    /**
     * Caches the views of one list row. Each row holds every section, and only the one for its
     * position is visible.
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
     * Fixed list of four rows that share one layout: 0 theme choice and follow mode, 1 weekday
     * colors, 2 additional elements, 3 reset. getView shows only the section for its position.
     */
    private class ThemeListAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final boolean mRightToLeftLayout;

        private ThemeListAdapter(Activity activity) {
            mInflater = LayoutInflater.from(activity);
            mRightToLeftLayout = Util.isRightToLeft(activity);
        }

        @Override
        public int getCount() {
            // Must match the cases in getView. A position with no case leaves the row's previous
            // visibility as it was.
            return 4;
        }

        @Override
        public Object getItem(int position) {
            // Rows hold no item object; everything is read from settings when a row is bound.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the stable row id.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;

            // A new row inflates the layout and caches its views in the tag; a recycled row reuses
            // the cached holder.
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

            // Read on every bind, so after notifyDataSetChanged each row and the listeners set
            // below use the theme selected at that moment.
            final int theme = Settings.Themecolor.getTheme(mActivity);

            // Listeners are set again on every bind so they capture the current theme id.
            holder.theme.setOnClickListener(view1 -> {
                Bundle args = new Bundle();
                // Opens the theme preview dialog with an empty argument bundle; 711 is passed
                // along with the request.
                DialogActivity.open(ThemeColorPreferences.this, 711, ThemeColorPreferencePreviewDialog.class, args);
            });
            holder.themeTitle.setText(getSelectedThemeTitle(theme));

            // Themes without follow mode support get a dimmed, disabled follow row. The flag is
            // cleared by nothing here, so a recycled row keeps it.
            if (!ThemeUtil.themeSupportsFollowSystemTheme(theme)) {
                holder.followSystemTheme.setEnabled(false);
                holder.followSystemTheme.setAlpha(0.5F);
            }

            holder.followSystemThemeSwitch.setChecked(SettingsHelper.Themecolor.getFollowSystemTheme(mActivity));
            holder.followSystemTheme.setOnClickListener(v -> {
                // The whole row is the click target, so the switch is toggled by hand and its new
                // state is read back before it is saved.
                holder.followSystemThemeSwitch.setChecked(!holder.followSystemThemeSwitch.isChecked());
                boolean isChecked = holder.followSystemThemeSwitch.isChecked();
                SettingsHelper.Themecolor.setFollowSystemTheme(mActivity, isChecked);

                if (isChecked) {
                    ThemeUtil.activateFollowSystemTheme(mActivity, true);

                    // make sure to transfer the color settings from the currently selected theme to the corresponding theme
                    // when the system was switched to light mode, and vice versa, when setting the new theme preference

                    int nextTheme = ThemeUtil.getNextThemeId(mActivity, theme);
                    // Must run before followSystemTheme switches the theme, so the theme for the
                    // other system mode gets the current theme's colors.
                    ThemeUtil.followSystemThemeTransferColors(mActivity, theme, nextTheme);

                    ThemeUtil.followSystemTheme(mActivity, theme);
                    // Only after the new theme preference is stored, so a restart picks it up.
                    mActivity.restartIfNeeded();
                } else {
                    // With a pro feature enabled, turning follow mode off keeps the current theme
                    // unchanged.
                    if (!ProUtil.isAnyProFeatureEnabled(mActivity)) {
                        // without pro features, turning follow system mode off falls back from a dark theme to its light counterpart
                        boolean isDarkTheme = ThemeUtil.isDarkTheme(theme);
                        if (isDarkTheme) {
                            // The light theme stored for follow mode becomes the selected theme.
                            int followSystemThemeNextLightTheme = SettingsHelper.Themecolor.getFollowSystemThemeNextLightTheme(mActivity);
                            Settings.Themecolor.setTheme(mActivity, followSystemThemeNextLightTheme);
                            mActivity.restartIfNeeded();
                        }
                    }
                }
            });

            // Resets weekday colors, every themed element and the derived changes for the current
            // theme, then turns follow mode off.
            holder.reset.setOnClickListener(view12 -> {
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
                // Runs only after all colors above are back to their defaults, one call per change
                // code.
                applyThemeColorPreferencesChanges(31);
                applyThemeColorPreferencesChanges(41);
                applyThemeColorPreferencesChanges(51);
                applyThemeColorPreferencesChanges(61);
                applyThemeColorPreferencesChanges(71);
                applyThemeColorPreferencesChanges(21);
                applyThemeColorPreferencesChanges(91);
                applyThemeColorPreferencesChanges(121);

                // disable follow system mode
                SettingsHelper.Themecolor.setFollowSystemTheme(mActivity, false);
                // Keeps the switch in line with the setting without waiting for a rebind.
                holder.followSystemThemeSwitch.setChecked(false);
            });

            // Every case sets the visibility of every section, because a recycled row may still
            // show the sections of another position.
            switch (position) {
                case 0:
                    if (StoreUtil.hideNotActivatedProFeatures()) {
                        holder.theme.setVisibility(View.GONE);
                        holder.followSystemTheme.setVisibility(View.GONE);
                    } else {
                        holder.theme.setVisibility(View.VISIBLE);
                        // Follow mode is offered only from Android 10 (API 29, Q) onward.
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
                    setupWeekdaysViews(theme, holder.themeListItemWeekdays);
                    break;

                case 2:
                    holder.theme.setVisibility(View.GONE);
                    holder.followSystemTheme.setVisibility(View.GONE);
                    holder.themeListItemWeekdays.setVisibility(View.GONE);
                    if (StoreUtil.hideNotActivatedProFeatures()) {
                        holder.themeListItemAdditionalElements.setVisibility(View.GONE);
                    } else {
                        holder.themeListItemAdditionalElements.setVisibility(View.VISIBLE);
                    }
                    holder.reset.setVisibility(View.GONE);
                    // Runs even when the section is hidden, so the views are bound if it is shown
                    // later.
                    setupAdditionalElementsViews(theme, holder.themeListItemAdditionalElements);
                    break;

                case 3:
                    holder.theme.setVisibility(View.GONE);
                    holder.followSystemTheme.setVisibility(View.GONE);
                    holder.themeListItemWeekdays.setVisibility(View.GONE);
                    holder.themeListItemAdditionalElements.setVisibility(View.GONE);
                    holder.reset.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }

            // The flag is fixed for the adapter's lifetime, so a recycled row never needs
            // switching back to left-to-right.
            if (mRightToLeftLayout) {
                holder.themeTitle.setTextDirection(View.TEXT_DIRECTION_RTL);
                holder.followSystemTheme.setTextDirection(View.TEXT_DIRECTION_RTL);
                // The mirrored undo icon replaces the default one in right-to-left layouts.
                Drawable drawable = AppCompatResources.getDrawable(mActivity, R.drawable.ic_undo_rtl_24dp);
                holder.resetIv.setImageDrawable(drawable);
            }

            return view;
        }

    }

    /**
     * True when the theme has no follow mode support, or when its dark or light kind differs from
     * the current system mode. Example: a light theme while the system is in dark mode returns
     * true; a dark theme in dark mode with follow support returns false.
     */
    public static boolean isInvalidThemeSelected(Context context, int theme) {
        return (!ThemeUtil.themeSupportsFollowSystemTheme(theme)
                || (!ThemeUtil.isDarkTheme(theme) && ThemeUtil.isSystemDarkModeEnabled(context))
                || (ThemeUtil.isDarkTheme(theme) && !ThemeUtil.isSystemDarkModeEnabled(context)));
    }
}
