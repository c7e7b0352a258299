package com.welmerel.bizcal.data.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Holds static accessors only. No Context is cached here, so every call takes one and looks the
 * preference file up again. Being abstract, the outer class cannot be instantiated directly.
 */
public abstract class Settings {

	/**
	 * Getters and setters that read and write theme color values in the default shared preferences.
	 */
	public static class Themecolor {

		/**
		 * The key text must match the getter's key character for character. A typo silently stores
		 * the value under a new key, and the getter keeps returning its default. apply() updates
		 * the in-memory map at once, so a read right after this sees the new value. The disk write
		 * happens in the background and reports no failure. If two writes race, the last one
		 * applied wins.
		 */
		public static void setFavoritebarUnselectedTextColorDarkWarmSunset(Context context, int value) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			prefs.edit().putInt("favoritebar_unselected_text_color_dark_warm_sunset", value).apply();
		}

        /**
         * Every getter in this class follows one pattern. The literal is returned only while the
         * key is absent. Reading never stores the default, so editing a default literal changes
         * the color for anyone who has never written this key, but not for anyone who has. If the
         * key holds a non-int value under the same name, getInt throws ClassCastException instead
         * of falling back.
         */
        public static int getFabColorNormalDarkWarmSunset(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Values are packed ARGB ints with alpha in the top byte, so any opaque color is a
            // negative int. Keep that packing when editing a literal, since a plain RGB number
            // such as a six-digit hex value without the alpha byte has alpha zero.
            return prefs.getInt("fab_color_normal_dark_warm_sunset", -20736);
        }


        /**
         * Every setter in this class follows one pattern. It stores the int unchecked, with no
         * range or alpha check, so whatever the caller passes is what the getter returns later.
         * The default preferences file is chosen from the package name, so any Context of the same
         * app reaches the same file.
         */
        public static void setFabColorNormalDarkWarmSunset(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("fab_color_normal_dark_warm_sunset", value).apply();
        }


        /**
         * Pressed and normal FAB colors are separate keys with separate defaults. Writing one
         * never changes the other, so a caller that recolors the FAB has to set both.
         */
        public static int getFabColorPressedDarkWarmSunset(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("fab_color_pressed_dark_warm_sunset", -16590);
        }


        public static void setFabColorPressedDarkWarmSunset(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("fab_color_pressed_dark_warm_sunset", value).apply();
        }


        /**
         * Separate key from the normal and pressed FAB colors. Its default has to be edited here
         * on its own and does not follow changes to those two.
         */
        public static int getFabColorDimBackgroundDarkWarmSunset(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("fab_color_dim_background_dark_warm_sunset", -583847117);
        }


        public static void setFabColorDimBackgroundDarkWarmSunset(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("fab_color_dim_background_dark_warm_sunset", value).apply();
        }


        public static int getFabIconColorDarkWarmSunset(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("fab_icon_color_dark_warm_sunset", -1);
        }


        public static void setFabIconColorDarkWarmSunset(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("fab_icon_color_dark_warm_sunset", value).apply();
        }


        /**
         * Each theme keeps its own copy of this key. Changing one theme's default or stored value
         * leaves the other themes untouched.
         */
        public static int getLastNextMonthBackgroundColorDarkWarmSunset(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("last_next_month_background_color_dark_warm_sunset", 986895);
        }


        public static void setLastNextMonthBackgroundColorDarkWarmSunset(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("last_next_month_background_color_dark_warm_sunset", value).apply();
        }


        /**
         * The drawer top and drawer bottom colors are read independently. Setting one does not
         * adjust the other, so callers wanting a matched pair must write both.
         */
        public static int getDrawerTopDarkWarmSunset(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("drawer_top_dark_warm_sunset", -14671840);
        }


        public static void setDrawerTopDarkWarmSunset(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("drawer_top_dark_warm_sunset", value).apply();
        }


        public static int getDrawerBottomDarkWarmSunset(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("drawer_bottom_dark_warm_sunset", -14935012);
        }


        public static void setDrawerBottomDarkWarmSunset(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("drawer_bottom_dark_warm_sunset", value).apply();
        }


        public static int getDrawerTopTextColorDarkWarmSunset(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("drawer_top_text_color_dark_warm_sunset", -1644826);
        }


        public static void setDrawerTopTextColorDarkWarmSunset(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("drawer_top_text_color_dark_warm_sunset", value).apply();
        }


        /**
         * This default equals the one for drawer_bottom_content_color_dark_warm_sunset. The two
         * are separate literals under separate keys, so retuning the shared shade means editing
         * both.
         */
        public static int getDrawerTopDateColorDarkWarmSunset(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("drawer_top_date_color_dark_warm_sunset", -3355444);
        }


        public static void setDrawerTopDateColorDarkWarmSunset(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("drawer_top_date_color_dark_warm_sunset", value).apply();
        }


        /**
         * This is the same literal as the drawer top date color default above. Keep the two in
         * step when changing either.
         */
        public static int getDrawerBottomContentColorDarkWarmSunset(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("drawer_bottom_content_color_dark_warm_sunset", -3355444);
        }


        public static void setDrawerBottomContentColorDarkWarmSunset(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("drawer_bottom_content_color_dark_warm_sunset", value).apply();
        }


        /**
         * The month popup color is per theme. This key is read only through the Dark Warm Sunset
         * accessors, and the other themes keep their own month popup keys.
         */
        public static int getMonthPopupColorDarkWarmSunset(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("month_popup_color_dark_warm_sunset", -16777216);
        }


        public static void setMonthPopupColorDarkWarmSunset(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("month_popup_color_dark_warm_sunset", value).apply();
        }


        /**
         * The Blue Sky group starts here. Every key ends in "_blue_sky". Nothing in this class
         * picks a theme, so the caller decides which theme's method to call.
         */
        public static int getTodayColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("today_color_blue_sky", -985091);
        }


        public static void setTodayColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("today_color_blue_sky", value).apply();
        }


        /**
         * Each theme has seven weekday keys. Every one defaults to -1, the same literal as several
         * content colors, but each is read separately. Changing the default here changes Monday
         * only.
         */
        public static int getMondayColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("monday_color_blue_sky", -1);
        }


        public static void setMondayColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("monday_color_blue_sky", value).apply();
        }


        public static int getTuesdayColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("tuesday_color_blue_sky", -1);
        }


        public static void setTuesdayColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("tuesday_color_blue_sky", value).apply();
        }


        public static int getWednesdayColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("wednesday_color_blue_sky", -1);
        }


        public static void setWednesdayColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("wednesday_color_blue_sky", value).apply();
        }


        public static int getThursdayColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("thursday_color_blue_sky", -1);
        }


        public static void setThursdayColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("thursday_color_blue_sky", value).apply();
        }


        public static int getFridayColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("friday_color_blue_sky", -1);
        }


        public static void setFridayColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("friday_color_blue_sky", value).apply();
        }


        public static int getSaturdayColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("saturday_color_blue_sky", -1);
        }


        public static void setSaturdayColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("saturday_color_blue_sky", value).apply();
        }


        public static int getSundayColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("sunday_color_blue_sky", -1);
        }


        public static void setSundayColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("sunday_color_blue_sky", value).apply();
        }


        /**
         * The status bar default is separate from the action bar default. Editing one does not
         * carry over to the other.
         */
        public static int getStatusbarColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("statusbar_color_blue_sky", -13525543);
        }


        public static void setStatusbarColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("statusbar_color_blue_sky", value).apply();
        }


        /**
         * The same default literal is repeated for actionbar, favoritebar, FAB normal and drawer
         * top in this theme. Retuning the theme's main color means editing all four getters.
         */
        public static int getActionbarColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("actionbar_color_blue_sky", -16537100);
        }


        public static void setActionbarColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("actionbar_color_blue_sky", value).apply();
        }


        public static int getActionbarContentColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("actionbar_content_color_blue_sky", -1);
        }


        public static void setActionbarContentColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("actionbar_content_color_blue_sky", value).apply();
        }


        /**
         * The default matches the action bar's. Once either key is written, the two can differ,
         * because nothing links them.
         */
        public static int getFavoritebarColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("favoritebar_color_blue_sky", -16537100);
        }


        public static void setFavoritebarColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("favoritebar_color_blue_sky", value).apply();
        }


        public static int getFavoritebarSelectedTextColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("favoritebar_selected_text_color_blue_sky", -1);
        }


        public static void setFavoritebarSelectedTextColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("favoritebar_selected_text_color_blue_sky", value).apply();
        }


        /**
         * Favoritebar selected and unselected text colors are separate keys with different
         * defaults. Writing one leaves the other at whatever it held.
         */
        public static int getFavoritebarUnselectedTextColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("favoritebar_unselected_text_color_blue_sky", -1710619);
        }


        public static void setFavoritebarUnselectedTextColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("favoritebar_unselected_text_color_blue_sky", value).apply();
        }


        /**
         * This is the same literal as the Blue Sky action bar default. Edit them together if the
         * theme's main color changes.
         */
        public static int getFabColorNormalBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("fab_color_normal_blue_sky", -16537100);
        }


        public static void setFabColorNormalBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("fab_color_normal_blue_sky", value).apply();
        }


        public static int getFabColorPressedBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("fab_color_pressed_blue_sky", -13255946);
        }


        public static void setFabColorPressedBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("fab_color_pressed_blue_sky", value).apply();
        }


        public static int getFabColorDimBackgroundBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("fab_color_dim_background_blue_sky", -571607300);
        }


        public static void setFabColorDimBackgroundBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("fab_color_dim_background_blue_sky", value).apply();
        }


        public static int getFabIconColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("fab_icon_color_blue_sky", -1);
        }


        public static void setFabIconColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("fab_icon_color_blue_sky", value).apply();
        }


        public static int getLastNextMonthBackgroundColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("last_next_month_background_color_blue_sky", -2297860);
        }


        public static void setLastNextMonthBackgroundColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("last_next_month_background_color_blue_sky", value).apply();
        }


        /**
         * This is the same default literal as the Blue Sky action bar, favoritebar and FAB normal.
         * It is stored under its own key.
         */
        public static int getDrawerTopBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("drawer_top_blue_sky", -16537100);
        }


        public static void setDrawerTopBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("drawer_top_blue_sky", value).apply();
        }


        public static int getDrawerBottomBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("drawer_bottom_blue_sky", -16607013);
        }


        public static void setDrawerBottomBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("drawer_bottom_blue_sky", value).apply();
        }


        public static int getDrawerTopTextColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("drawer_top_text_color_blue_sky", -1);
        }


        public static void setDrawerTopTextColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("drawer_top_text_color_blue_sky", value).apply();
        }


        /**
         * This default literal is shared with drawer_bottom_content_color_blue_sky and with the
         * Dark Warm Sunset drawer top text color. Each is a separate literal in a separate getter.
         */
        public static int getDrawerTopDateColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("drawer_top_date_color_blue_sky", -1644826);
        }


        public static void setDrawerTopDateColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("drawer_top_date_color_blue_sky", value).apply();
        }


        /**
         * Keep this default in step with the drawer top date color above if both should stay the
         * same shade.
         */
        public static int getDrawerBottomContentColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("drawer_bottom_content_color_blue_sky", -1644826);
        }


        public static void setDrawerBottomContentColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("drawer_bottom_content_color_blue_sky", value).apply();
        }


        /**
         * This default equals the Blue Sky weekday defaults. It is still its own key, and writing
         * a weekday color does not affect it.
         */
        public static int getMonthPopupColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("month_popup_color_blue_sky", -1);
        }


        public static void setMonthPopupColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("month_popup_color_blue_sky", value).apply();
        }


        /**
         * The Caramel Coffee group starts here. Every key ends in "_caramel_coffee", following the
         * same getter and setter patterns as the other themes.
         */
        public static int getTodayColorCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("today_color_caramel_coffee", -1121575);
        }


        public static void setTodayColorCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("today_color_caramel_coffee", value).apply();
        }


        /**
         * As in the other themes, all seven weekday keys default to -1. Only the today color has a
         * distinct default.
         */
        public static int getMondayColorCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("monday_color_caramel_coffee", -1);
        }


        public static void setMondayColorCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("monday_color_caramel_coffee", value).apply();
        }


        public static int getTuesdayColorCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("tuesday_color_caramel_coffee", -1);
        }


        public static void setTuesdayColorCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("tuesday_color_caramel_coffee", value).apply();
        }


        public static int getWednesdayColorCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("wednesday_color_caramel_coffee", -1);
        }


        public static void setWednesdayColorCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("wednesday_color_caramel_coffee", value).apply();
        }


        public static int getThursdayColorCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("thursday_color_caramel_coffee", -1);
        }


        public static void setThursdayColorCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("thursday_color_caramel_coffee", value).apply();
        }


        public static int getFridayColorCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("friday_color_caramel_coffee", -1);
        }


        public static void setFridayColorCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("friday_color_caramel_coffee", value).apply();
        }


        public static int getSaturdayColorCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("saturday_color_caramel_coffee", -1);
        }


        public static void setSaturdayColorCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("saturday_color_caramel_coffee", value).apply();
        }


        public static int getSundayColorCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("sunday_color_caramel_coffee", -1);
        }


        public static void setSundayColorCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("sunday_color_caramel_coffee", value).apply();
        }


        public static int getStatusbarColorCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("statusbar_color_caramel_coffee", -6724036);
        }


        public static void setStatusbarColorCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("statusbar_color_caramel_coffee", value).apply();
        }


        /**
         * The same default literal is repeated for actionbar, favoritebar and FAB normal in this
         * theme. Retuning the main color means editing all three.
         */
        public static int getActionbarColorCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("actionbar_color_caramel_coffee", -5606845);
        }


        public static void setActionbarColorCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("actionbar_color_caramel_coffee", value).apply();
        }


        public static int getActionbarContentColorCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("actionbar_content_color_caramel_coffee", -1);
        }


        public static void setActionbarContentColorCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("actionbar_content_color_caramel_coffee", value).apply();
        }


        /**
         * The default matches the Caramel Coffee action bar's. The two keys are stored
         * independently.
         */
        public static int getFavoritebarColorCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("favoritebar_color_caramel_coffee", -5606845);
        }


        public static void setFavoritebarColorCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("favoritebar_color_caramel_coffee", value).apply();
        }


        public static int getFavoritebarSelectedTextColorCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("favoritebar_selected_text_color_caramel_coffee", -1);
        }


        public static void setFavoritebarSelectedTextColorCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("favoritebar_selected_text_color_caramel_coffee", value).apply();
        }


        public static int getFavoritebarUnselectedTextColorCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("favoritebar_unselected_text_color_caramel_coffee", -6710887);
        }


        public static void setFavoritebarUnselectedTextColorCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("favoritebar_unselected_text_color_caramel_coffee", value).apply();
        }


        /**
         * This is the same literal as the Caramel Coffee action bar default. Keep them together
         * when changing the theme color.
         */
        public static int getFabColorNormalCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("fab_color_normal_caramel_coffee", -5606845);
        }


        public static void setFabColorNormalCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("fab_color_normal_caramel_coffee", value).apply();
        }


        public static int getFabColorPressedCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("fab_color_pressed_caramel_coffee", -4485528);
        }


        public static void setFabColorPressedCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("fab_color_pressed_caramel_coffee", value).apply();
        }


        /**
         * Like the other getters, this returns the literal without writing it. The key stays
         * absent until something stores a value under exactly this name.
         */
        public static int getFabColorDimBackgroundCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("fab_color_dim_background_caramel_coffee", -572668237);
        }

	}
    
}
