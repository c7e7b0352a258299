package com.welmerel.bizcal.data.settings;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * Holds only static nested accessors and is abstract, so it is never instantiated. Every read and
 * write goes to the app's default SharedPreferences file, so any Context from this package gives
 * the same result, whether it is an activity or the application.
 */
public abstract class Settings {

    /**
     * Each preference is one int per pair of screen element and theme. The key is the element name
     * followed by a theme suffix: "_light_red", "_dark_blue_diamond" or "_dark_cyan". A getter and
     * setter of a pair must spell the key identically. Renaming a key orphans the value already
     * stored, and users silently fall back to the default.
     */
    public static class Themecolor {
        /**
         * When the key is absent, each getter returns the literal passed to getInt. A stored value
         * equal to that literal cannot be told apart from "never set". Here -1 is both the default
         * and an ordinary colour int, so it can't serve as a "no colour chosen" marker.
         */
        public static int getWednesdayColorLightRed(Context context) {
            // Each key is only ever written with putInt. If something else stores a different type
            // under the same name, getInt throws ClassCastException instead of falling back to the
            // default.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_light_red", -1);
        }
        /**
         * Setters accept any int without range or alpha checks and write through apply(). The
         * in-memory preferences change at once, so a get right after a set sees the new value. The
         * disk write happens in the background, so a process killed before it lands can lose the
         * change.
         */
        public static void setWednesdayColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_light_red", val).apply();
        }
        public static int getThursdayColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_light_red", -1);
        }
        public static void setThursdayColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_light_red", val).apply();
        }
        public static int getFridayColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_light_red", -1);
        }
        public static void setFridayColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_light_red", val).apply();
        }
        public static int getSaturdayColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_light_red", -1);
        }
        public static void setSaturdayColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_light_red", val).apply();
        }
        public static int getSundayColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_light_red", -1);
        }
        public static void setSundayColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_light_red", val).apply();
        }
        /**
         * The status bar and the bottom drawer share one default in this theme. The action bar,
         * favourite bar, FAB normal colour and top drawer share another. They are still separate
         * keys, so changing one leaves the others at their defaults. Changing a shared default
         * means editing each getter.
         */
        public static int getStatusbarColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_light_red", -6815744);
        }
        public static void setStatusbarColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_light_red", val).apply();
        }
        public static int getActionbarColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_light_red", -4259840);
        }
        public static void setActionbarColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_light_red", val).apply();
        }
        public static int getActionbarContentColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_light_red", -1);
        }
        public static void setActionbarContentColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_light_red", val).apply();
        }
        public static int getFavoritebarColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_light_red", -4259840);
        }
        public static void setFavoritebarColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_light_red", val).apply();
        }
        public static int getFavoritebarSelectedTextColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_light_red", -1);
        }
        public static void setFavoritebarSelectedTextColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_light_red", val).apply();
        }
        /**
         * The unselected favourite bar text has the same default in the light red and dark blue
         * diamond themes, while the selected text defaults to -1 in both. Keep the two distinct if
         * either is changed, or the selected tab stops standing out.
         */
        public static int getFavoritebarUnselectedTextColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_light_red", -6710887);
        }
        public static void setFavoritebarUnselectedTextColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_light_red", val).apply();
        }
        public static int getFabColorNormalLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_light_red", -4259840);
        }
        public static void setFabColorNormalLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_light_red", val).apply();
        }
        public static int getFabColorPressedLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_light_red", -3460558);
        }
        public static void setFabColorPressedLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_light_red", val).apply();
        }
        /**
         * The FAB dim background default differs between the light red and dark blue diamond
         * themes. The FAB icon colour is -1 in both. Each default is read only here, so an edit
         * affects just this theme.
         */
        public static int getFabColorDimBackgroundLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_light_red", -572935502);
        }
        public static void setFabColorDimBackgroundLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_light_red", val).apply();
        }
        public static int getFabIconColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_light_red", -1);
        }
        public static void setFabIconColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_light_red", val).apply();
        }
        public static int getLastNextMonthBackgroundColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_light_red", -1250068);
        }
        public static void setLastNextMonthBackgroundColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_light_red", val).apply();
        }
        public static int getDrawerTopLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_light_red", -4259840);
        }
        public static void setDrawerTopLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_light_red", val).apply();
        }
        public static int getDrawerBottomLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_light_red", -6815744);
        }
        public static void setDrawerBottomLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_light_red", val).apply();
        }
        public static int getDrawerTopTextColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_light_red", -1);
        }
        public static void setDrawerTopTextColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_light_red", val).apply();
        }
        /**
         * The top drawer date and the bottom drawer content share one default, here and in the
         * dark blue diamond group. They stay separate keys.
         */
        public static int getDrawerTopDateColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_light_red", -3355444);
        }
        public static void setDrawerTopDateColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_light_red", val).apply();
        }
        public static int getDrawerBottomContentColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_light_red", -3355444);
        }
        public static void setDrawerBottomContentColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_light_red", val).apply();
        }
        public static int getMonthPopupColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_light_red", -1);
        }
        public static void setMonthPopupColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_light_red", val).apply();
        }
        /**
         * Start of the dark blue diamond group. Each theme carries its own default for every
         * element, and no getter falls back to another theme's key. The caller must pick the
         * getter that matches the active theme.
         */
        public static int getTodayColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_dark_blue_diamond", -14472133);
        }
        public static void setTodayColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_dark_blue_diamond", val).apply();
        }
        /**
         * In both dark themes all seven weekday colours default to the same value, while "today"
         * gets a default of its own per theme. Weekdays therefore look uniform until the user sets
         * one individually.
         */
        public static int getMondayColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_dark_blue_diamond", -14671840);
        }
        public static void setMondayColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_dark_blue_diamond", val).apply();
        }
        public static int getTuesdayColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_dark_blue_diamond", -14671840);
        }
        public static void setTuesdayColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_dark_blue_diamond", val).apply();
        }
        public static int getWednesdayColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_dark_blue_diamond", -14671840);
        }
        public static void setWednesdayColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_dark_blue_diamond", val).apply();
        }
        public static int getThursdayColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_dark_blue_diamond", -14671840);
        }
        public static void setThursdayColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_dark_blue_diamond", val).apply();
        }
        public static int getFridayColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_dark_blue_diamond", -14671840);
        }
        public static void setFridayColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_dark_blue_diamond", val).apply();
        }
        public static int getSaturdayColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_dark_blue_diamond", -14671840);
        }
        public static void setSaturdayColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_dark_blue_diamond", val).apply();
        }
        public static int getSundayColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_dark_blue_diamond", -14671840);
        }
        public static void setSundayColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_dark_blue_diamond", val).apply();
        }
        public static int getStatusbarColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_dark_blue_diamond", -13869952);
        }
        public static void setStatusbarColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_dark_blue_diamond", val).apply();
        }
        /**
         * In this theme the action bar, FAB normal colour and top drawer share one default. As
         * with the light red group, they stay independent keys.
         */
        public static int getActionbarColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_dark_blue_diamond", -13142879);
        }
        public static void setActionbarColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_dark_blue_diamond", val).apply();
        }
        public static int getActionbarContentColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_dark_blue_diamond", -1);
        }
        public static void setActionbarContentColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_dark_blue_diamond", val).apply();
        }
        public static int getFavoritebarColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_dark_blue_diamond", -14326636);
        }
        public static void setFavoritebarColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_dark_blue_diamond", val).apply();
        }
        public static int getFavoritebarSelectedTextColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_dark_blue_diamond", -1);
        }
        public static void setFavoritebarSelectedTextColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_dark_blue_diamond", val).apply();
        }
        public static int getFavoritebarUnselectedTextColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_dark_blue_diamond", -6710887);
        }
        public static void setFavoritebarUnselectedTextColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_dark_blue_diamond", val).apply();
        }
        public static int getFabColorNormalDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_dark_blue_diamond", -13142879);
        }
        public static void setFabColorNormalDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_dark_blue_diamond", val).apply();
        }
        public static int getFabColorPressedDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_dark_blue_diamond", -10580045);
        }
        public static void setFabColorPressedDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_dark_blue_diamond", val).apply();
        }
        public static int getFabColorDimBackgroundDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_dark_blue_diamond", -582132632);
        }
        public static void setFabColorDimBackgroundDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_dark_blue_diamond", val).apply();
        }
        public static int getFabIconColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_dark_blue_diamond", -1);
        }
        public static void setFabIconColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_dark_blue_diamond", val).apply();
        }
        public static int getLastNextMonthBackgroundColorDarkBlueDiamond(Context context) {
            // This is the only non-negative default in the class. Being below 16777216 (2^24), its
            // top eight bits are all zero, while every negative default has its top bit set.
            // Flipping its sign changes those top bits, not just the low ones.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_dark_blue_diamond", 986895);
        }
        public static void setLastNextMonthBackgroundColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_dark_blue_diamond", val).apply();
        }
        public static int getDrawerTopDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_dark_blue_diamond", -13142879);
        }
        public static void setDrawerTopDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_dark_blue_diamond", val).apply();
        }
        public static int getDrawerBottomDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_dark_blue_diamond", -13539184);
        }
        public static void setDrawerBottomDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_dark_blue_diamond", val).apply();
        }
        public static int getDrawerTopTextColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_dark_blue_diamond", -1644826);
        }
        public static void setDrawerTopTextColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_dark_blue_diamond", val).apply();
        }
        public static int getDrawerTopDateColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_dark_blue_diamond", -3355444);
        }
        public static void setDrawerTopDateColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_dark_blue_diamond", val).apply();
        }
        public static int getDrawerBottomContentColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_dark_blue_diamond", -3355444);
        }
        public static void setDrawerBottomContentColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_dark_blue_diamond", val).apply();
        }
        /**
         * The month popup default differs by theme: -1 in light red, -16777216 in dark blue
         * diamond. A theme added later needs its own getter with its own literal, since nothing
         * copies defaults across themes.
         */
        public static int getMonthPopupColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_dark_blue_diamond", -16777216);
        }
        public static void setMonthPopupColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_dark_blue_diamond", val).apply();
        }
        /**
         * The dark cyan group repeats the element list with "_dark_cyan" keys. Only "today" has a
         * default that differs from the dark blue diamond group among the colours listed here.
         */
        public static int getTodayColorDarkCyan(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_dark_cyan", -13814212);
        }
        public static void setTodayColorDarkCyan(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_dark_cyan", val).apply();
        }
        public static int getMondayColorDarkCyan(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_dark_cyan", -14671840);
        }
        public static void setMondayColorDarkCyan(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_dark_cyan", val).apply();
        }
        public static int getTuesdayColorDarkCyan(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_dark_cyan", -14671840);
        }
        public static void setTuesdayColorDarkCyan(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_dark_cyan", val).apply();
        }
        public static int getWednesdayColorDarkCyan(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_dark_cyan", -14671840);
        }
        public static void setWednesdayColorDarkCyan(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_dark_cyan", val).apply();
        }
        public static int getThursdayColorDarkCyan(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_dark_cyan", -14671840);
        }
        public static void setThursdayColorDarkCyan(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_dark_cyan", val).apply();
        }
        public static int getFridayColorDarkCyan(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_dark_cyan", -14671840);
        }
        public static void setFridayColorDarkCyan(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_dark_cyan", val).apply();
        }
        public static int getSaturdayColorDarkCyan(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_dark_cyan", -14671840);
        }

    }
}
