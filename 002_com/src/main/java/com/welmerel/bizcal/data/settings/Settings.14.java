package com.welmerel.bizcal.data.settings;

import android.content.Context;

import androidx.preference.PreferenceManager;

// Holds the nested Themecolor class, which reads and writes the color preferences for the
// Strawberry Cake and Warm Sunset themes.
public abstract class Settings {

    /**
     * Every accessor in this class reads or writes one int under a fixed key in the app's default
     * shared preferences. The key string is the lasting identity of a user's choice. If a key is
     * renamed, colors saved under the old name can no longer be reached, and the getter falls back
     * to its default. Each getter and its setter must spell the key exactly the same way.
     */
    public static class Themecolor {
        // region Getter/Setter Strawberry Cake

        public static int getFavoritebarColorStrawberryCake(Context context) {
            // getInt returns its second argument only when the key has never been written or has
            // been removed. Once a setter has stored a value, that value wins, even if the default
            // here is changed later. If other code stored a non-int under this key, getInt throws
            // ClassCastException instead of returning the default.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_strawberry_cake", -3047013);
        }

        /**
         * Any Context of the app reaches the same default preferences file, so an Activity and the
         * Application context read and write the same values.
         */
        public static void setFavoritebarColorStrawberryCake(Context context, int color) {
            // apply() updates the in-memory preferences at once, so a getter called right
            // afterwards already sees the new color. The write to disk happens in the background,
            // and any failure is never reported to the caller. No value is checked here, so every
            // int is stored as given.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_strawberry_cake", color).apply();
        }

        public static int getFavoritebarSelectedTextColorStrawberryCake(Context context) {
            // Colors are kept as packed ints in the signed form that getInt returns. A default can
            // also be written as a hex int literal, which Java accepts up to 0xFFFFFFFF without a
            // cast.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_strawberry_cake", -1);
        }

        public static void setFavoritebarSelectedTextColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_strawberry_cake", color).apply();
        }

        public static int getFavoritebarUnselectedTextColorStrawberryCake(Context context) {
            // This unselected text default is the same literal in all three themes here. Changing
            // it in one theme leaves the other two copies unchanged.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_strawberry_cake", -6710887);
        }

        public static void setFavoritebarUnselectedTextColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_strawberry_cake", color).apply();
        }

        public static int getFabColorNormalStrawberryCake(Context context) {
            // In Strawberry Cake, this default shares its literal with the favorite bar and drawer
            // top defaults. They are separate keys, so changing one default or one stored value
            // does not affect the others.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_strawberry_cake", -3047013);
        }

        public static void setFabColorNormalStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_strawberry_cake", color).apply();
        }

        public static int getFabColorPressedStrawberryCake(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_strawberry_cake", -2450769);
        }

        public static void setFabColorPressedStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_strawberry_cake", color).apply();
        }

        public static int getFabColorDimBackgroundStrawberryCake(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_strawberry_cake", -571948851);
        }

        public static void setFabColorDimBackgroundStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_strawberry_cake", color).apply();
        }

        public static int getFabIconColorStrawberryCake(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_strawberry_cake", -1);
        }

        public static void setFabIconColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_strawberry_cake", color).apply();
        }

        public static int getLastNextMonthBackgroundColorStrawberryCake(Context context) {
            // The last/next month background default is the same literal in Strawberry Cake and
            // Warm Sunset. Each theme still keeps its own key.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_strawberry_cake", -1250068);
        }

        public static void setLastNextMonthBackgroundColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_strawberry_cake", color).apply();
        }

        public static int getDrawerTopStrawberryCake(Context context) {
            // This drawer top default repeats the favorite bar and FAB normal default of this
            // theme. Its text and date defaults below use different literals.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_strawberry_cake", -3047013);
        }

        public static void setDrawerTopStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_strawberry_cake", color).apply();
        }

        public static int getDrawerBottomStrawberryCake(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_strawberry_cake", -5806212);
        }

        public static void setDrawerBottomStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_strawberry_cake", color).apply();
        }

        public static int getDrawerTopTextColorStrawberryCake(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_strawberry_cake", -1644826);
        }

        public static void setDrawerTopTextColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_strawberry_cake", color).apply();
        }

        public static int getDrawerTopDateColorStrawberryCake(Context context) {
            // In Strawberry Cake, the drawer top date default and the drawer bottom content
            // default share one literal. The drawer top text default uses another.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_strawberry_cake", -1381654);
        }

        public static void setDrawerTopDateColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_strawberry_cake", color).apply();
        }

        public static int getDrawerBottomContentColorStrawberryCake(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_strawberry_cake", -1381654);
        }

        public static void setDrawerBottomContentColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_strawberry_cake", color).apply();
        }

        public static int getMonthPopupColorStrawberryCake(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_strawberry_cake", -1);
        }

        public static void setMonthPopupColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_strawberry_cake", color).apply();
        }

        // endregion

        // region Getter/Setter Warm Sunset

        public static int getTodayColorWarmSunset(Context context) {
            // Warm Sunset keys end in "_warm_sunset" and Dark Warm Sunset keys end in
            // "_dark_warm_sunset". The two sets are distinct, so a color saved for one variant
            // does not carry over to the other.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_warm_sunset", -2596);
        }

        public static void setTodayColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_warm_sunset", color).apply();
        }

        public static int getMondayColorWarmSunset(Context context) {
            // Each weekday has its own key, so one day can be recolored without touching the
            // others. In Warm Sunset, all seven weekday defaults are the same literal as the
            // action bar content default.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_warm_sunset", -1);
        }

        public static void setMondayColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_warm_sunset", color).apply();
        }

        public static int getTuesdayColorWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_warm_sunset", -1);
        }

        public static void setTuesdayColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_warm_sunset", color).apply();
        }

        public static int getWednesdayColorWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_warm_sunset", -1);
        }

        public static void setWednesdayColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_warm_sunset", color).apply();
        }

        public static int getThursdayColorWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_warm_sunset", -1);
        }

        public static void setThursdayColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_warm_sunset", color).apply();
        }

        public static int getFridayColorWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_warm_sunset", -1);
        }

        public static void setFridayColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_warm_sunset", color).apply();
        }

        public static int getSaturdayColorWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_warm_sunset", -1);
        }

        public static void setSaturdayColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_warm_sunset", color).apply();
        }

        public static int getSundayColorWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_warm_sunset", -1);
        }

        public static void setSundayColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_warm_sunset", color).apply();
        }

        public static int getStatusbarColorWarmSunset(Context context) {
            // The status bar default is the same literal in Warm Sunset and Dark Warm Sunset, but
            // the two are stored under different keys.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_warm_sunset", -28672);
        }

        public static void setStatusbarColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_warm_sunset", color).apply();
        }

        public static int getActionbarColorWarmSunset(Context context) {
            // In Warm Sunset, the action bar, favorite bar, FAB normal and drawer top defaults all
            // use one literal. The Dark Warm Sunset action bar and favorite bar defaults repeat
            // it.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_warm_sunset", -20736);
        }

        public static void setActionbarColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_warm_sunset", color).apply();
        }

        public static int getActionbarContentColorWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_warm_sunset", -1);
        }

        public static void setActionbarContentColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_warm_sunset", color).apply();
        }

        public static int getFavoritebarColorWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_warm_sunset", -20736);
        }

        public static void setFavoritebarColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_warm_sunset", color).apply();
        }

        public static int getFavoritebarSelectedTextColorWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_warm_sunset", -1);
        }

        public static void setFavoritebarSelectedTextColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_warm_sunset", color).apply();
        }

        public static int getFavoritebarUnselectedTextColorWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_warm_sunset", -6710887);
        }

        public static void setFavoritebarUnselectedTextColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_warm_sunset", color).apply();
        }

        public static int getFabColorNormalWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_warm_sunset", -20736);
        }

        public static void setFabColorNormalWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_warm_sunset", color).apply();
        }

        public static int getFabColorPressedWarmSunset(Context context) {
            // The pressed FAB default is its own literal and is not derived from the normal FAB
            // color. If the normal color is changed, the pressed color keeps its stored or default
            // value.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_warm_sunset", -16590);
        }

        public static void setFabColorPressedWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_warm_sunset", color).apply();
        }

        public static int getFabColorDimBackgroundWarmSunset(Context context) {
            // Each theme's dim background default is a separate literal, and nothing here computes
            // it from the FAB color.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_warm_sunset", -570563400);
        }

        public static void setFabColorDimBackgroundWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_warm_sunset", color).apply();
        }

        public static int getFabIconColorWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_warm_sunset", -1);
        }

        public static void setFabIconColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_warm_sunset", color).apply();
        }

        public static int getLastNextMonthBackgroundColorWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_warm_sunset", -1250068);
        }

        public static void setLastNextMonthBackgroundColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_warm_sunset", color).apply();
        }

        public static int getDrawerTopWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_warm_sunset", -20736);
        }

        public static void setDrawerTopWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_warm_sunset", color).apply();
        }

        public static int getDrawerBottomWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_warm_sunset", -415980);
        }

        public static void setDrawerBottomWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_warm_sunset", color).apply();
        }

        public static int getDrawerTopTextColorWarmSunset(Context context) {
            // In Warm Sunset, the drawer top text default matches the action bar content default.
            // In Strawberry Cake, the drawer top text default differs from the drawer top date
            // default.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_warm_sunset", -1);
        }

        public static void setDrawerTopTextColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_warm_sunset", color).apply();
        }

        public static int getDrawerTopDateColorWarmSunset(Context context) {
            // In Warm Sunset, the drawer top date and drawer bottom content defaults share a
            // literal. That literal equals the Strawberry Cake drawer top text default.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_warm_sunset", -1644826);
        }

        public static void setDrawerTopDateColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_warm_sunset", color).apply();
        }

        public static int getDrawerBottomContentColorWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_warm_sunset", -1644826);
        }

        public static void setDrawerBottomContentColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_warm_sunset", color).apply();
        }

        public static int getMonthPopupColorWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_warm_sunset", -1);
        }

        public static void setMonthPopupColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_warm_sunset", color).apply();
        }

        // endregion

        // region Getter/Setter Dark Warm Sunset

        public static int getTodayColorDarkWarmSunset(Context context) {
            // Dark Warm Sunset differs from Warm Sunset in its today and weekday defaults only.
            // The bar, FAB and text defaults that follow repeat the Warm Sunset literals.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_dark_warm_sunset", -12897763);
        }

        public static void setTodayColorDarkWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_dark_warm_sunset", color).apply();
        }

        public static int getMondayColorDarkWarmSunset(Context context) {
            // All seven Dark Warm Sunset weekday defaults use one literal, which is different from
            // the today default above.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_dark_warm_sunset", -14671840);
        }

        public static void setMondayColorDarkWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_dark_warm_sunset", color).apply();
        }

        public static int getTuesdayColorDarkWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_dark_warm_sunset", -14671840);
        }

        public static void setTuesdayColorDarkWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_dark_warm_sunset", color).apply();
        }

        public static int getWednesdayColorDarkWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_dark_warm_sunset", -14671840);
        }

        public static void setWednesdayColorDarkWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_dark_warm_sunset", color).apply();
        }

        public static int getThursdayColorDarkWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_dark_warm_sunset", -14671840);
        }

        public static void setThursdayColorDarkWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_dark_warm_sunset", color).apply();
        }

        public static int getFridayColorDarkWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_dark_warm_sunset", -14671840);
        }

        public static void setFridayColorDarkWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_dark_warm_sunset", color).apply();
        }

        public static int getSaturdayColorDarkWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_dark_warm_sunset", -14671840);
        }

        public static void setSaturdayColorDarkWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_dark_warm_sunset", color).apply();
        }

        public static int getSundayColorDarkWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_dark_warm_sunset", -14671840);
        }

        public static void setSundayColorDarkWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_dark_warm_sunset", color).apply();
        }

        public static int getStatusbarColorDarkWarmSunset(Context context) {
            // The same literal appears for the status bar in both sunset variants. Changing one
            // default does not change the other.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_dark_warm_sunset", -28672);
        }

        public static void setStatusbarColorDarkWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_dark_warm_sunset", color).apply();
        }

        public static int getActionbarColorDarkWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_dark_warm_sunset", -20736);
        }

        public static void setActionbarColorDarkWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_dark_warm_sunset", color).apply();
        }

        public static int getActionbarContentColorDarkWarmSunset(Context context) {
            // This content default is the same literal as the Warm Sunset action bar content
            // default. Each is read from its own key.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_dark_warm_sunset", -1);
        }

        public static void setActionbarContentColorDarkWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_dark_warm_sunset", color).apply();
        }

        public static int getFavoritebarColorDarkWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_dark_warm_sunset", -20736);
        }

        public static void setFavoritebarColorDarkWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_dark_warm_sunset", color).apply();
        }

        public static int getFavoritebarSelectedTextColorDarkWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_dark_warm_sunset", -1);
        }

        public static void setFavoritebarSelectedTextColorDarkWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_dark_warm_sunset", color).apply();
        }

        public static int getFavoritebarUnselectedTextColorDarkWarmSunset(Context context) {
            // This is the third copy of the shared unselected text default, and it is read from
            // the "_dark_warm_sunset" key.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_dark_warm_sunset", -6710887);
        }

        // endregion
    }
}
