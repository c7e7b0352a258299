package com.welmerel.bizcal.data.settings;

import android.content.Context;
import android.graphics.Color;

import androidx.preference.PreferenceManager;

/**
 * Settings is abstract and only holds static members here, so callers always go through the class
 * and never need an instance.
 */
public abstract class Settings {

    /**
     * Themecolor keeps per-theme color overrides in the app's default shared preferences. Each key
     * carries its theme's suffix, so the same element in two themes is stored twice and never
     * shared. A getter returns its hard-coded default until the matching setter has run. The
     * default is never written back, so changing a default here changes the color for every user
     * who has not picked one.
     */
    public static class Themecolor {

        // Theme: Dark grey
        public static void setActionbarColorDarkGrey(Context context, int color) {
            // Setters use apply(), which updates the in-memory map at once, so a getter called
            // right after already sees the new color. The disk write happens in the background,
            // and a process death before it finishes can lose the value. Use commit() where the
            // caller must know the write has landed.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_dark_grey", color).apply();
        }
        /**
         * Getter and setter spell the same key as two separate literals, and both must stay
         * identical. Renaming a key in both leaves every stored color orphaned under the old name,
         * and users fall back to the default.
         */
        public static int getActionbarContentColorDarkGrey(Context context) {
            // getInt throws ClassCastException if a value of another type was ever stored under
            // this key. Only the int setter beside it should write here.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_dark_grey", Color.WHITE);
        }
        public static void setActionbarContentColorDarkGrey(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_dark_grey", color).apply();
        }
        public static int getFavoritebarColorDarkGrey(Context context) {
            // Colors are packed ARGB ints, so negative defaults are expected: any alpha of 0x80 or
            // more sets the sign bit. The drawer top default below uses the same number, but the
            // keys are independent, so setting one leaves the other at its default.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_dark_grey", -10724260);
        }
        public static void setFavoritebarColorDarkGrey(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_dark_grey", color).apply();
        }
        public static int getFavoritebarSelectedTextColorDarkGrey(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_dark_grey", Color.WHITE);
        }
        public static void setFavoritebarSelectedTextColorDarkGrey(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_dark_grey", color).apply();
        }
        public static int getFavoritebarUnselectedTextColorDarkGrey(Context context) {
            // Color.rgb always sets alpha to 0xFF, so this default is fully opaque. For example,
            // Color.rgb(153, 153, 153) == 0xFF999999.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_dark_grey", Color.rgb(153, 153, 153));
        }
        public static void setFavoritebarUnselectedTextColorDarkGrey(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_dark_grey", color).apply();
        }
        public static int getFabColorNormalDarkGrey(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_dark_grey", -10790053);
        }
        public static void setFabColorNormalDarkGrey(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_dark_grey", color).apply();
        }
        public static int getFabColorPressedDarkGrey(Context context) {
            // The pressed default is a different int from the normal one above. Each state has its
            // own key, so overriding the normal color does not move the pressed color with it.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_dark_grey", -8684677);
        }
        public static void setFabColorPressedDarkGrey(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_dark_grey", color).apply();
        }
        public static int getFabColorDimBackgroundDarkGrey(Context context) {
            // This default is negative like the others, so its alpha byte is at least 0x80.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_dark_grey", -580425881);
        }
        public static void setFabColorDimBackgroundDarkGrey(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_dark_grey", color).apply();
        }
        public static int getFabIconColorDarkGrey(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_dark_grey", Color.WHITE);
        }
        public static void setFabIconColorDarkGrey(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_dark_grey", color).apply();
        }
        public static int getLastNextMonthBackgroundColorDarkGrey(Context context) {
            // 0xf0f0f has a zero top byte, so its alpha is 0 and the ARGB value is fully
            // transparent. It is the only kind of default here that is a positive int. Comparing
            // it against an opaque color with the same RGB channels gives unequal ints.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_dark_grey", 0xf0f0f);
        }
        public static void setLastNextMonthBackgroundColorDarkGrey(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_dark_grey", color).apply();
        }
        public static int getDrawerTopDarkGrey(Context context) {
            // Shares its default int with the favoritebar color above, but is read and written
            // under its own key.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_dark_grey", -10724260);
        }
        public static void setDrawerTopDarkGrey(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_dark_grey", color).apply();
        }
        public static int getDrawerBottomDarkGrey(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_dark_grey", -11382190);
        }
        public static void setDrawerBottomDarkGrey(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_dark_grey", color).apply();
        }
        public static int getDrawerTopTextColorDarkGrey(Context context) {
            // Drawer top text uses the same default in both dark themes shown here. Each theme
            // still has its own key, so a change made in one theme stays in that theme.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_dark_grey", -1644826);
        }
        public static void setDrawerTopTextColorDarkGrey(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_dark_grey", color).apply();
        }
        public static int getDrawerTopDateColorDarkGrey(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_dark_grey", Color.rgb(204, 204, 204));
        }
        public static void setDrawerTopDateColorDarkGrey(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_dark_grey", color).apply();
        }
        public static int getDrawerBottomContentColorDarkGrey(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_dark_grey", Color.rgb(204, 204, 204));
        }
        public static void setDrawerBottomContentColorDarkGrey(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_dark_grey", color).apply();
        }
        public static int getMonthPopupColorDarkGrey(Context context) {
            // Color.BLACK is opaque 0xFF000000, not a zero int.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_dark_grey", Color.BLACK);
        }
        public static void setMonthPopupColorDarkGrey(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_dark_grey", color).apply();
        }

        // Theme: Dark violet bloom
        public static int getTodayColorDarkVioletBloom(Context context) {
            // Today has its own key and default, separate from the weekday colors that follow.
            // Changing a weekday color never changes how today is drawn, and the reverse also
            // holds.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_dark_violet_bloom", -11385267);
        }
        public static void setTodayColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_dark_violet_bloom", color).apply();
        }
        public static int getMondayColorDarkVioletBloom(Context context) {
            // All seven weekday defaults in this theme are the same int, -14671840. Each day is
            // still a separate key, so editing one day's default or stored value leaves the other
            // six untouched.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_dark_violet_bloom", -14671840);
        }
        public static void setMondayColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_dark_violet_bloom", color).apply();
        }
        public static int getTuesdayColorDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_dark_violet_bloom", -14671840);
        }
        public static void setTuesdayColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_dark_violet_bloom", color).apply();
        }
        public static int getWednesdayColorDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_dark_violet_bloom", -14671840);
        }
        public static void setWednesdayColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_dark_violet_bloom", color).apply();
        }
        public static int getThursdayColorDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_dark_violet_bloom", -14671840);
        }
        public static void setThursdayColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_dark_violet_bloom", color).apply();
        }
        public static int getFridayColorDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_dark_violet_bloom", -14671840);
        }
        public static void setFridayColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_dark_violet_bloom", color).apply();
        }
        public static int getSaturdayColorDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_dark_violet_bloom", -14671840);
        }
        public static void setSaturdayColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_dark_violet_bloom", color).apply();
        }
        public static int getSundayColorDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_dark_violet_bloom", -14671840);
        }
        public static void setSundayColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_dark_violet_bloom", color).apply();
        }
        public static int getStatusbarColorDarkVioletBloom(Context context) {
            // The status bar default is reused by the FAB normal color and the drawer bottom of
            // this theme. Because the keys are separate, a user override of one does not carry
            // over to the others.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_dark_violet_bloom", -10605729);
        }
        public static void setStatusbarColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_dark_violet_bloom", color).apply();
        }
        public static int getActionbarColorDarkVioletBloom(Context context) {
            // The action bar default is reused by the drawer top of this theme. As with the other
            // shared defaults, the stored values diverge as soon as either one is set.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_dark_violet_bloom", -9095819);
        }
        public static void setActionbarColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_dark_violet_bloom", color).apply();
        }
        public static int getActionbarContentColorDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_dark_violet_bloom", Color.WHITE);
        }
        public static void setActionbarContentColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_dark_violet_bloom", color).apply();
        }
        public static int getFavoritebarColorDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_dark_violet_bloom", -10145177);
        }
        public static void setFavoritebarColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_dark_violet_bloom", color).apply();
        }
        public static int getFavoritebarSelectedTextColorDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_dark_violet_bloom", Color.WHITE);
        }
        public static void setFavoritebarSelectedTextColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_dark_violet_bloom", color).apply();
        }
        public static int getFavoritebarUnselectedTextColorDarkVioletBloom(Context context) {
            // Same opaque grey as in the dark grey theme, 0xFF999999. The key is separate, so the
            // two themes can drift apart once either is set.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_dark_violet_bloom", Color.rgb(153, 153, 153));
        }
        public static void setFavoritebarUnselectedTextColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_dark_violet_bloom", color).apply();
        }
        public static int getFabColorNormalDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_dark_violet_bloom", -10605729);
        }
        public static void setFabColorNormalDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_dark_violet_bloom", color).apply();
        }
        public static int getFabColorPressedDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_dark_violet_bloom", -8497794);
        }
        public static void setFabColorPressedDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_dark_violet_bloom", color).apply();
        }
        public static int getFabColorDimBackgroundDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_dark_violet_bloom", -578919041);
        }
        public static void setFabColorDimBackgroundDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_dark_violet_bloom", color).apply();
        }
        public static int getFabIconColorDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_dark_violet_bloom", Color.WHITE);
        }
        public static void setFabIconColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_dark_violet_bloom", color).apply();
        }
        public static int getLastNextMonthBackgroundColorDarkVioletBloom(Context context) {
            // Same alpha-0 default as in the dark grey theme. It is stored under this theme's key,
            // so overriding it in one theme does not affect the other.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_dark_violet_bloom", 0xf0f0f);
        }
        public static void setLastNextMonthBackgroundColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_dark_violet_bloom", color).apply();
        }
        public static int getDrawerTopDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_dark_violet_bloom", -9095819);
        }
        public static void setDrawerTopDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_dark_violet_bloom", color).apply();
        }
        public static int getDrawerBottomDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_dark_violet_bloom", -10605729);
        }
        public static void setDrawerBottomDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_dark_violet_bloom", color).apply();
        }
        public static int getDrawerTopTextColorDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_dark_violet_bloom", -1644826);
        }
        public static void setDrawerTopTextColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_dark_violet_bloom", color).apply();
        }
        public static int getDrawerTopDateColorDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_dark_violet_bloom", Color.rgb(204, 204, 204));
        }
        public static void setDrawerTopDateColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_dark_violet_bloom", color).apply();
        }
        public static int getDrawerBottomContentColorDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_dark_violet_bloom", Color.rgb(204, 204, 204));
        }
        public static void setDrawerBottomContentColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_dark_violet_bloom", color).apply();
        }
        public static int getMonthPopupColorDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_dark_violet_bloom", Color.BLACK);
        }
        public static void setMonthPopupColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_dark_violet_bloom", color).apply();
        }

        // Theme: Strawberry cake
        public static int getTodayColorStrawberryCake(Context context) {
            // Today's default differs from the white weekday defaults of this theme, so today
            // stays distinguishable until a user sets both to the same color.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_strawberry_cake", -5389);
        }
        public static void setTodayColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_strawberry_cake", color).apply();
        }
        public static int getMondayColorStrawberryCake(Context context) {
            // Color.WHITE is opaque 0xFFFFFFFF. All seven weekdays of this theme default to it,
            // each under its own key.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_strawberry_cake", Color.WHITE);
        }
        public static void setMondayColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_strawberry_cake", color).apply();
        }
        public static int getTuesdayColorStrawberryCake(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_strawberry_cake", Color.WHITE);
        }
        public static void setTuesdayColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_strawberry_cake", color).apply();
        }
        public static int getWednesdayColorStrawberryCake(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_strawberry_cake", Color.WHITE);
        }
        public static void setWednesdayColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_strawberry_cake", color).apply();
        }
        public static int getThursdayColorStrawberryCake(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_strawberry_cake", Color.WHITE);
        }
        public static void setThursdayColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_strawberry_cake", color).apply();
        }
        public static int getFridayColorStrawberryCake(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_strawberry_cake", Color.WHITE);
        }
        public static void setFridayColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_strawberry_cake", color).apply();
        }
        public static int getSaturdayColorStrawberryCake(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_strawberry_cake", Color.WHITE);
        }
        public static void setSaturdayColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_strawberry_cake", color).apply();
        }
        public static int getSundayColorStrawberryCake(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_strawberry_cake", Color.WHITE);
        }
        public static void setSundayColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_strawberry_cake", color).apply();
        }
        public static int getStatusbarColorStrawberryCake(Context context) {
            // The status bar and action bar defaults of this theme are different ints. Setting one
            // does not update the other.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_strawberry_cake", -5806212);
        }
        public static void setStatusbarColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_strawberry_cake", color).apply();
        }
        public static int getActionbarColorStrawberryCake(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_strawberry_cake", -3047013);
        }
        public static void setActionbarColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_strawberry_cake", color).apply();
        }
        public static int getActionbarContentColorStrawberryCake(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_strawberry_cake", Color.WHITE);
        }
        public static void setActionbarContentColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_strawberry_cake", color).apply();
        }
    }
}
