package com.welmerel.bizcal.data.settings;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * Holds the nested Themecolor class, which reads and writes the saved color values for each theme
 * through the default shared preferences.
 */
public abstract class Settings{

    /**
     * Each color is an ARGB int stored under its own string key in the default shared preferences,
     * with one getter and one setter per key. Both methods of a pair must use the same key.
     * Renaming a key leaves the saved value behind, and the getter falls back to its default.
     * Nothing is cached here, so every getter reads the value as currently stored.
     */
    public static class Themecolor {

        // theme light red
        public static int getTodayColorLightRed(Context context) {
            // The default is returned only while the key has never been written. After any setter
            // call the stored value wins, even if the default here is changed later. If the key
            // holds a non-int value, getInt throws ClassCastException instead of returning the
            // default. Colors are 0xAARRGGBB, so 0xFFFBE2E2 is alpha FF (opaque), red FB, green
            // E2, blue E2.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_light_red", 0xFFFBE2E2);
        }
        public static void setTodayColorLightRed(Context context, int color) {
            // apply() updates the in-memory preferences at once and writes the file in the
            // background, so a getter called right after this sees the new color. The color is not
            // checked. Passing 0 stores alpha 00, which is fully transparent.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_light_red", color).apply();
        }


        /**
         * Light red keeps only the today, Monday and Tuesday colors in this class. The weekday
         * defaults are opaque white 0xFFFFFFFF, unlike the tinted today default.
         */
        public static int getMondayColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_light_red", 0xFFFFFFFF);
        }
        public static void setMondayColorLightRed(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_light_red", color).apply();
        }


        public static int getTuesdayColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_light_red", 0xFFFFFFFF);
        }
        public static void setTuesdayColorLightRed(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_light_red", color).apply();
        }



        // theme pink lady
        public static int getTodayColorPinkLady(Context context) {
            // Pink lady keys end in "_pink_lady". A setter under one theme never changes the value
            // a getter reads under another theme.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_pink_lady", 0xFFFFD1EB);
        }
        public static void setTodayColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_pink_lady", color).apply();
        }


        public static int getMondayColorPinkLady(Context context) {
            // Monday through Sunday all default to 0xFFF9E5EE, but each day has its own key.
            // Editing one default here leaves the other days as they are.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_pink_lady", 0xFFF9E5EE);
        }
        public static void setMondayColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_pink_lady", color).apply();
        }


        public static int getTuesdayColorPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_pink_lady", 0xFFF9E5EE);
        }
        public static void setTuesdayColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_pink_lady", color).apply();
        }


        public static int getWednesdayColorPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_pink_lady", 0xFFF9E5EE);
        }
        public static void setWednesdayColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_pink_lady", color).apply();
        }


        public static int getThursdayColorPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_pink_lady", 0xFFF9E5EE);
        }
        public static void setThursdayColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_pink_lady", color).apply();
        }


        public static int getFridayColorPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_pink_lady", 0xFFF9E5EE);
        }
        public static void setFridayColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_pink_lady", color).apply();
        }


        public static int getSaturdayColorPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_pink_lady", 0xFFF9E5EE);
        }
        public static void setSaturdayColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_pink_lady", color).apply();
        }


        public static int getSundayColorPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_pink_lady", 0xFFF9E5EE);
        }
        public static void setSundayColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_pink_lady", color).apply();
        }


        public static int getStatusbarColorPinkLady(Context context) {
            // 0xFFA00047 is also the default of drawer_bottom_pink_lady. The two keys are
            // separate, so a color the user sets for one does not carry over to the other.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_pink_lady", 0xFFA00047);
        }
        public static void setStatusbarColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_pink_lady", color).apply();
        }


        public static int getActionbarColorPinkLady(Context context) {
            // 0xFFC90059 is shared by the action bar, favorite bar, FAB normal and drawer top
            // defaults. Changing the accent means editing all four defaults.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_pink_lady", 0xFFC90059);
        }
        public static void setActionbarColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_pink_lady", color).apply();
        }


        public static int getActionbarContentColorPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_pink_lady", 0xFFFFFFFF);
        }
        public static void setActionbarContentColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_pink_lady", color).apply();
        }


        public static int getFavoritebarColorPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_pink_lady", 0xFFC90059);
        }
        public static void setFavoritebarColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_pink_lady", color).apply();
        }


        public static int getFavoritebarSelectedTextColorPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_pink_lady", 0xFFFFFFFF);
        }
        public static void setFavoritebarSelectedTextColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_pink_lady", color).apply();
        }


        public static int getFavoritebarUnselectedTextColorPinkLady(Context context) {
            // Opaque grey 0xFF999999 is the same default as the mother nature unselected text.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_pink_lady", 0xFF999999);
        }
        public static void setFavoritebarUnselectedTextColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_pink_lady", color).apply();
        }


        public static int getFabColorNormalPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_pink_lady", 0xFFC90059);
        }
        public static void setFabColorNormalPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_pink_lady", color).apply();
        }


        public static int getFabColorPressedPinkLady(Context context) {
            // The pressed default 0xFFD3327A differs from the normal default 0xFFC90059, so a
            // press stays visible until the user sets both keys to the same color.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_pink_lady", 0xFFD3327A);
        }
        public static void setFabColorPressedPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_pink_lady", color).apply();
        }


        public static int getFabColorDimBackgroundPinkLady(Context context) {
            // Alpha 0xDD is 221 of 255, about 87% opaque. This is the only default in the theme
            // with alpha below FF. Its RGB part F9E5EE matches the weekday defaults.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_pink_lady", 0xDDF9E5EE);
        }
        /**
         * The setter stores whatever alpha it receives. A caller passing an FF-alpha color makes
         * the dim background fully opaque.
         */
        public static void setFabColorDimBackgroundPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_pink_lady", color).apply();
        }


        public static int getFabIconColorPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_pink_lady", 0xFFFFFFFF);
        }
        public static void setFabIconColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_pink_lady", color).apply();
        }


        public static int getLastNextMonthBackgroundColorPinkLady(Context context) {
            // 0xFFF4CCDD is a pink tint. The mother nature counterpart is neutral grey 0xFFECECEC.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_pink_lady", 0xFFF4CCDD);
        }
        public static void setLastNextMonthBackgroundColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_pink_lady", color).apply();
        }


        public static int getDrawerTopPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_pink_lady", 0xFFC90059);
        }
        public static void setDrawerTopPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_pink_lady", color).apply();
        }


        public static int getDrawerBottomPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_pink_lady", 0xFFA00047);
        }
        public static void setDrawerBottomPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_pink_lady", color).apply();
        }


        public static int getDrawerTopTextColorPinkLady(Context context) {
            // The drawer top text defaults to light grey 0xFFE6E6E6 here, while mother nature uses
            // white 0xFFFFFFFF.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_pink_lady", 0xFFE6E6E6);
        }
        public static void setDrawerTopTextColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_pink_lady", color).apply();
        }


        public static int getDrawerTopDateColorPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_pink_lady", 0xFFCCCCCC);
        }
        public static void setDrawerTopDateColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_pink_lady", color).apply();
        }


        public static int getDrawerBottomContentColorPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_pink_lady", 0xFFCCCCCC);
        }
        public static void setDrawerBottomContentColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_pink_lady", color).apply();
        }


        public static int getMonthPopupColorPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_pink_lady", 0xFFFFFFFF);
        }
        public static void setMonthPopupColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_pink_lady", color).apply();
        }



        // theme mother nature
        public static int getTodayColorMotherNature(Context context) {
            // Mother nature keys end in "_mother_nature". The today default 0xFFEFFBEF is the only
            // tinted day. Monday through Sunday default to opaque white.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_mother_nature", 0xFFEFFBEF);
        }
        public static void setTodayColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_mother_nature", color).apply();
        }


        public static int getMondayColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_mother_nature", 0xFFFFFFFF);
        }
        public static void setMondayColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_mother_nature", color).apply();
        }


        public static int getTuesdayColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_mother_nature", 0xFFFFFFFF);
        }
        public static void setTuesdayColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_mother_nature", color).apply();
        }


        public static int getWednesdayColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_mother_nature", 0xFFFFFFFF);
        }
        public static void setWednesdayColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_mother_nature", color).apply();
        }


        public static int getThursdayColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_mother_nature", 0xFFFFFFFF);
        }
        public static void setThursdayColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_mother_nature", color).apply();
        }


        public static int getFridayColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_mother_nature", 0xFFFFFFFF);
        }
        public static void setFridayColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_mother_nature", color).apply();
        }


        public static int getSaturdayColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_mother_nature", 0xFFFFFFFF);
        }
        public static void setSaturdayColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_mother_nature", color).apply();
        }


        public static int getSundayColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_mother_nature", 0xFFFFFFFF);
        }
        public static void setSundayColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_mother_nature", color).apply();
        }


        public static int getStatusbarColorMotherNature(Context context) {
            // 0xFF154516 is also the default of drawer_bottom_mother_nature, under a separate key.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_mother_nature", 0xFF154516);
        }
        public static void setStatusbarColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_mother_nature", color).apply();
        }


        public static int getActionbarColorMotherNature(Context context) {
            // 0xFF1B571C is shared by the action bar, favorite bar, FAB normal and drawer top
            // defaults.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_mother_nature", 0xFF1B571C);
        }
        public static void setActionbarColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_mother_nature", color).apply();
        }


        public static int getActionbarContentColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_mother_nature", 0xFFFFFFFF);
        }
        public static void setActionbarContentColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_mother_nature", color).apply();
        }


        public static int getFavoritebarColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_mother_nature", 0xFF1B571C);
        }
        public static void setFavoritebarColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_mother_nature", color).apply();
        }


        public static int getFavoritebarSelectedTextColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_mother_nature", 0xFFFFFFFF);
        }
        public static void setFavoritebarSelectedTextColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_mother_nature", color).apply();
        }


        public static int getFavoritebarUnselectedTextColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_mother_nature", 0xFF999999);
        }
        public static void setFavoritebarUnselectedTextColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_mother_nature", color).apply();
        }


        public static int getFabColorNormalMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_mother_nature", 0xFF1B571C);
        }
        public static void setFabColorNormalMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_mother_nature", color).apply();
        }


        public static int getFabColorPressedMotherNature(Context context) {
            // The pressed default 0xFF487849 differs from the normal default 0xFF1B571C.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_mother_nature", 0xFF487849);
        }
        public static void setFabColorPressedMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_mother_nature", color).apply();
        }


        public static int getFabColorDimBackgroundMotherNature(Context context) {
            // Same alpha 0xDD (about 87% opaque) as the pink lady dim background. The RGB part
            // AFC4AF does not match any other default in this theme.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_mother_nature", 0xDDAFC4AF);
        }
        public static void setFabColorDimBackgroundMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_mother_nature", color).apply();
        }


        public static int getFabIconColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_mother_nature", 0xFFFFFFFF);
        }
        public static void setFabIconColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_mother_nature", color).apply();
        }


        public static int getLastNextMonthBackgroundColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_mother_nature", 0xFFECECEC);
        }
        public static void setLastNextMonthBackgroundColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_mother_nature", color).apply();
        }


        public static int getDrawerTopMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_mother_nature", 0xFF1B571C);
        }
        public static void setDrawerTopMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_mother_nature", color).apply();
        }


        public static int getDrawerBottomMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_mother_nature", 0xFF154516);
        }
        public static void setDrawerBottomMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_mother_nature", color).apply();
        }


        public static int getDrawerTopTextColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_mother_nature", 0xFFFFFFFF);
        }
        public static void setDrawerTopTextColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_mother_nature", color).apply();
        }


        public static int getDrawerTopDateColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_mother_nature", 0xFFCCCCCC);
        }
        public static void setDrawerTopDateColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_mother_nature", color).apply();
        }


        public static int getDrawerBottomContentColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_mother_nature", 0xFFCCCCCC);
        }
        public static void setDrawerBottomContentColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_mother_nature", color).apply();
        }


        public static int getMonthPopupColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_mother_nature", 0xFFFFFFFF);
        }
        public static void setMonthPopupColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_mother_nature", color).apply();
        }


        // theme dark red
        public static int getDrawerTopDateColorDarkRed(Context context) {
            // Dark red keeps only the drawer date, drawer bottom content and month popup colors in
            // this class. Its grey defaults 0xFF999999 are darker than the 0xFFCCCCCC used by the
            // other themes.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_dark_red", 0xFF999999);
        }
        public static void setDrawerTopDateColorDarkRed(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_dark_red", color).apply();
        }


        public static int getDrawerBottomContentColorDarkRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_dark_red", 0xFF999999);
        }
        public static void setDrawerBottomContentColorDarkRed(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_dark_red", color).apply();
        }


        public static int getMonthPopupColorDarkRed(Context context) {
            // 0xFF000000 is opaque black. It differs from a stored 0, which has alpha 00 and is
            // fully transparent.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_dark_red", 0xFF000000);
        }
        public static void setMonthPopupColorDarkRed(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_dark_red", color).apply();
        }

    }
}
