package com.welmerel.bizcal.data.settings;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * Abstract and holding only static members, so Settings itself is never instantiated. It serves as
 * a namespace for accessors over the package's default SharedPreferences file.
 */
public abstract class Settings {

	/**
	 * Every theme (BlueDiamond, VioletBloom, Grey) has its own set of keys, so storing a value for
	 * one theme never changes another theme's value. The key string is the only link between a
	 * setter and its getter, so both halves of a pair must spell it exactly the same. Renaming a
	 * key leaves values already stored under the old name unreachable, and users silently fall
	 * back to the default.
	 */
	public static class Themecolor {

        public static void setStatusbarColorBlueDiamond(Context context, int value) {
            // apply() updates the in-memory preferences at once, so a getter called afterwards in
            // the same process sees the new value. The disk write runs asynchronously and reports
            // no failure. Use commit() where the caller must know the value reached storage. No
            // range check is made, so any int is stored as given.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_blue_diamond", value).apply();
        }

        /**
         * Any Context of the package resolves to the same default preferences file, so an Activity
         * and the Application read the same values. Each call fetches the instance again. The
         * framework caches it per file, but the first read in a process waits until the file has
         * been loaded from storage.
         */
        public static int getActionbarColorBlueDiamond(Context context) {
            // The default is returned only while the key is absent. Once a setter has stored a
            // value, changing this literal no longer affects that user. If the key holds a value
            // of another type, getInt throws ClassCastException instead of falling back. Colors
            // are packed ARGB in a signed 32-bit int, so an opaque color (alpha 0xFF) is always
            // negative. For example, -1 is 0xFFFFFFFF.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_blue_diamond", -13142879);
        }

        public static void setActionbarColorBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_blue_diamond", value).apply();
        }

        public static int getActionbarContentColorBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_blue_diamond", -1);
        }

        public static void setActionbarContentColorBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_blue_diamond", value).apply();
        }

        public static int getFavoritebarColorBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_blue_diamond", -14326636);
        }

        public static void setFavoritebarColorBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_blue_diamond", value).apply();
        }

        public static int getFavoritebarSelectedTextColorBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_blue_diamond", -1);
        }

        public static void setFavoritebarSelectedTextColorBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_blue_diamond", value).apply();
        }

        public static int getFavoritebarUnselectedTextColorBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_blue_diamond", -6710887);
        }

        public static void setFavoritebarUnselectedTextColorBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_blue_diamond", value).apply();
        }

        public static int getFabColorNormalBlueDiamond(Context context) {
            // Shares its default, -13142879, with the BlueDiamond action bar and drawer top. The
            // literals are duplicated, not shared, so changing this theme's base color means
            // editing each occurrence.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_blue_diamond", -13142879);
        }

        public static void setFabColorNormalBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_blue_diamond", value).apply();
        }

        public static int getFabColorPressedBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_blue_diamond", -10580045);
        }

        public static void setFabColorPressedBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_blue_diamond", value).apply();
        }

        public static int getFabColorDimBackgroundBlueDiamond(Context context) {
            // The dim background default is not -1 and not shared with any other key in this
            // theme. Keep the literal as it stands when editing nearby defaults.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_blue_diamond", -576996912);
        }

        public static void setFabColorDimBackgroundBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_blue_diamond", value).apply();
        }

        public static int getFabIconColorBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_blue_diamond", -1);
        }

        public static void setFabIconColorBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_blue_diamond", value).apply();
        }

        public static int getLastNextMonthBackgroundColorBlueDiamond(Context context) {
            // -1250068 is also the VioletBloom default for the same element. Changing one theme's
            // literal does not change the other.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_blue_diamond", -1250068);
        }

        public static void setLastNextMonthBackgroundColorBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_blue_diamond", value).apply();
        }

        public static int getDrawerTopBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_blue_diamond", -13142879);
        }

        public static void setDrawerTopBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_blue_diamond", value).apply();
        }

        public static int getDrawerBottomBlueDiamond(Context context) {
            // The drawer bottom default, -13539184, differs from the drawer top default. Each key
            // is stored independently, so a user may set either one without the other.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_blue_diamond", -13539184);
        }

        public static void setDrawerBottomBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_blue_diamond", value).apply();
        }

        public static int getDrawerTopTextColorBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_blue_diamond", -1);
        }

        public static void setDrawerTopTextColorBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_blue_diamond", value).apply();
        }

        public static int getDrawerTopDateColorBlueDiamond(Context context) {
            // The drawer date and drawer bottom content share -1644826 in both BlueDiamond and
            // VioletBloom. All four are separate keys and literals.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_blue_diamond", -1644826);
        }

        public static void setDrawerTopDateColorBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_blue_diamond", value).apply();
        }

        public static int getDrawerBottomContentColorBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_blue_diamond", -1644826);
        }

        public static void setDrawerBottomContentColorBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_blue_diamond", value).apply();
        }

        public static int getMonthPopupColorBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_blue_diamond", -1);
        }

        public static void setMonthPopupColorBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_blue_diamond", value).apply();
        }

        public static int getTodayColorVioletBloom(Context context) {
            // Today is the only day whose default is not -1. The seven weekday keys below all
            // default to -1 but are stored separately, so each day can be set on its own.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_violet_bloom", -9227);
        }

        public static void setTodayColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_violet_bloom", value).apply();
        }

        public static int getMondayColorVioletBloom(Context context) {
            // Weekday keys follow the pattern "<day>_color_<theme>". Code that builds these names
            // from a day index must match this spelling exactly, or it reads a key that is never
            // written and gets the default.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_violet_bloom", -1);
        }

        public static void setMondayColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_violet_bloom", value).apply();
        }

        public static int getTuesdayColorVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_violet_bloom", -1);
        }

        public static void setTuesdayColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_violet_bloom", value).apply();
        }

        public static int getWednesdayColorVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_violet_bloom", -1);
        }

        public static void setWednesdayColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_violet_bloom", value).apply();
        }

        public static int getThursdayColorVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_violet_bloom", -1);
        }

        public static void setThursdayColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_violet_bloom", value).apply();
        }

        public static int getFridayColorVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_violet_bloom", -1);
        }

        public static void setFridayColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_violet_bloom", value).apply();
        }

        public static int getSaturdayColorVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_violet_bloom", -1);
        }

        public static void setSaturdayColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_violet_bloom", value).apply();
        }

        public static int getSundayColorVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_violet_bloom", -1);
        }

        public static void setSundayColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_violet_bloom", value).apply();
        }

        public static int getStatusbarColorVioletBloom(Context context) {
            // The VioletBloom status bar, FAB normal and drawer bottom all default to -10605729.
            // Keep them in step by hand if the theme's base color changes.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_violet_bloom", -10605729);
        }

        public static void setStatusbarColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_violet_bloom", value).apply();
        }

        public static int getActionbarColorVioletBloom(Context context) {
            // The VioletBloom action bar and drawer top share -9095819. These are separate keys
            // with separate literals.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_violet_bloom", -9095819);
        }

        public static void setActionbarColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_violet_bloom", value).apply();
        }

        public static int getActionbarContentColorVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_violet_bloom", -1);
        }

        public static void setActionbarContentColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_violet_bloom", value).apply();
        }

        public static int getFavoritebarColorVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_violet_bloom", -10145177);
        }

        public static void setFavoritebarColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_violet_bloom", value).apply();
        }

        public static int getFavoritebarSelectedTextColorVioletBloom(Context context) {
            // Selected and unselected favorite-bar text use separate keys with different defaults,
            // -1 and -6710887. Setting one does not change the other.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_violet_bloom", -1);
        }

        public static void setFavoritebarSelectedTextColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_violet_bloom", value).apply();
        }

        public static int getFavoritebarUnselectedTextColorVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_violet_bloom", -6710887);
        }

        public static void setFavoritebarUnselectedTextColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_violet_bloom", value).apply();
        }

        public static int getFabColorNormalVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_violet_bloom", -10605729);
        }

        public static void setFabColorNormalVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_violet_bloom", value).apply();
        }

        public static int getFabColorPressedVioletBloom(Context context) {
            // The pressed FAB default differs from the normal FAB default, -10605729. Setting the
            // normal color leaves the pressed color unchanged.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_violet_bloom", -8497794);
        }

        public static void setFabColorPressedVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_violet_bloom", value).apply();
        }

        public static int getFabColorDimBackgroundVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_violet_bloom", -576815201);
        }

        public static void setFabColorDimBackgroundVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_violet_bloom", value).apply();
        }

        public static int getFabIconColorVioletBloom(Context context) {
            // The FAB icon color defaults to -1 in each theme independently of the FAB fill
            // colors, so a fill change does not alter the icon color.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_violet_bloom", -1);
        }

        public static void setFabIconColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_violet_bloom", value).apply();
        }

        public static int getLastNextMonthBackgroundColorVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_violet_bloom", -1250068);
        }

        public static void setLastNextMonthBackgroundColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_violet_bloom", value).apply();
        }

        public static int getDrawerTopVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_violet_bloom", -9095819);
        }

        public static void setDrawerTopVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_violet_bloom", value).apply();
        }

        public static int getDrawerBottomVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_violet_bloom", -10605729);
        }

        public static void setDrawerBottomVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_violet_bloom", value).apply();
        }

        public static int getDrawerTopTextColorVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_violet_bloom", -1);
        }

        public static void setDrawerTopTextColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_violet_bloom", value).apply();
        }

        public static int getDrawerTopDateColorVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_violet_bloom", -1644826);
        }

        public static void setDrawerTopDateColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_violet_bloom", value).apply();
        }

        public static int getDrawerBottomContentColorVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_violet_bloom", -1644826);
        }

        public static void setDrawerBottomContentColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_violet_bloom", value).apply();
        }

        public static int getMonthPopupColorVioletBloom(Context context) {
            // The month popup color defaults to -1 in every theme. As with all keys here, a stored
            // value takes precedence over this literal from then on.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_violet_bloom", -1);
        }

        public static void setMonthPopupColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_violet_bloom", value).apply();
        }

        public static int getTodayColorGrey(Context context) {
            // The Grey today default, -2171170, differs from the VioletBloom one, -9227, and from
            // the weekday defaults of -1. Today's highlight is set per theme.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_grey", -2171170);
        }

        public static void setTodayColorGrey(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_grey", value).apply();
        }

        public static int getMondayColorGrey(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_grey", -1);
        }

        public static void setMondayColorGrey(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_grey", value).apply();
        }

        public static int getTuesdayColorGrey(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_grey", -1);
        }

        public static void setTuesdayColorGrey(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_grey", value).apply();
        }

        public static int getWednesdayColorGrey(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_grey", -1);
        }

        public static void setWednesdayColorGrey(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_grey", value).apply();
        }

        public static int getThursdayColorGrey(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_grey", -1);
        }

        public static void setThursdayColorGrey(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_grey", value).apply();
        }

        public static int getFridayColorGrey(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_grey", -1);
        }

        public static void setFridayColorGrey(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_grey", value).apply();
        }

        public static int getSaturdayColorGrey(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_grey", -1);
        }

        public static void setSaturdayColorGrey(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_grey", value).apply();
        }

        public static int getSundayColorGrey(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_grey", -1);
        }

        public static void setSundayColorGrey(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_grey", value).apply();
        }

        public static int getStatusbarColorGrey(Context context) {
            // The Grey status bar default, -12171706, is not shared with any other Grey key shown
            // here. The action bar uses -10724260 instead.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_grey", -12171706);
        }

        public static void setStatusbarColorGrey(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_grey", value).apply();
        }

        public static int getActionbarColorGrey(Context context) {
            // The Grey action bar and favorite bar both default to -10724260, unlike the other
            // themes where the two defaults differ. Each is still its own key.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_grey", -10724260);
        }

        public static void setActionbarColorGrey(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_grey", value).apply();
        }

        public static int getActionbarContentColorGrey(Context context) {
            // Content and selected-text colors default to -1 in every theme. Only a stored value
            // makes them differ between themes.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_grey", -1);
        }

        public static void setActionbarContentColorGrey(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_grey", value).apply();
        }

        public static int getFavoritebarColorGrey(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_grey", -10724260);
        }

        public static void setFavoritebarColorGrey(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_grey", value).apply();
        }

        public static int getFavoritebarSelectedTextColorGrey(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_grey", -1);
        }

        public static void setFavoritebarSelectedTextColorGrey(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_grey", value).apply();
        }

        public static int getFavoritebarUnselectedTextColorGrey(Context context) {
            // -6710887 is the unselected favorite-bar text default in all three themes. The three
            // literals are independent, so editing one leaves the others as they are.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_grey", -6710887);
        }

	}

}
