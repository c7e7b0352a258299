package com.welmerel.bizcal.data.settings;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * The class is abstract and holds only static members here, so the settings are reached through
 * the nested classes without ever creating an instance.
 */
public abstract class Settings {

    // Theme colours kept in the default shared preferences, one getter and setter per colour and theme.
    public static class Themecolor {

        /**
         * Every setter stores the int exactly as given, alpha included, with no range check.
         * apply() updates the in-memory preferences at once, so a getter called right after sees
         * the new colour. The disk write happens in the background, and a failed write is not
         * reported to the caller. The key string must match the one the matching getter reads,
         * character for character.
         */
        public static void setFavoritebarUnselectedTextColorGrey(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_grey", color).apply();
        }


        public static int getFabColorNormalGrey(Context context){
            // Colours are packed ARGB ints, alpha in the top byte. A hex literal whose top byte is
            // 0xff is a negative int in Java: 0xff5b5b5b equals -10790053, and that int is exactly
            // what gets stored and read back. The default applies only while the key is absent. If
            // the key holds a value of another type, getInt throws ClassCastException. Renaming a
            // key leaves the old stored value behind, and the getter falls back to the default.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_grey", 0xff5b5b5b);
        }

        public static void setFabColorNormalGrey(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_grey", color).apply();
        }


        public static int getFabColorPressedGrey(Context context){
            // The pressed grey is the normal grey with each channel raised by 0x20. For example,
            // 0x5b + 0x20 = 0x7b, so the pressed state reads lighter than the resting state.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_grey", 0xff7b7b7b);
        }

        public static void setFabColorPressedGrey(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_grey", color).apply();
        }


        public static int getFabColorDimBackgroundGrey(Context context){
            // The top byte 0xdd is 221 of 255, about 87% opaque, so whatever lies under the dim
            // background still shows faintly. A colour set here keeps whatever alpha the caller
            // passes. Passing 0xff makes the background fully cover the content.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_grey", 0xddadadad);
        }

        public static void setFabColorDimBackgroundGrey(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_grey", color).apply();
        }


        public static int getFabIconColorGrey(Context context){
            // The FAB icon defaults to opaque white in every theme. A setter call with a light FAB
            // colour has to change the icon colour through its own key as well, since nothing here
            // links the two.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_grey", 0xffffffff);
        }

        public static void setFabIconColorGrey(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_grey", color).apply();
        }


        public static int getLastNextMonthBackgroundColorGrey(Context context){
            // The days of the previous and next month default to 0xffececec, a light opaque grey.
            // The cyan theme uses the same value under its own key.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_grey", 0xffececec);
        }

        public static void setLastNextMonthBackgroundColorGrey(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_grey", color).apply();
        }


        public static int getDrawerTopGrey(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_grey", 0xff5c5c5c);
        }

        public static void setDrawerTopGrey(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_grey", color).apply();
        }


        public static int getDrawerBottomGrey(Context context){
            // The bottom of the drawer defaults to a slightly darker grey than the top: each
            // channel is 0x52 against 0x5c, a step of 0x0a.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_grey", 0xff525252);
        }

        public static void setDrawerBottomGrey(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_grey", color).apply();
        }


        public static int getDrawerTopTextColorGrey(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_grey", 0xffffffff);
        }

        public static void setDrawerTopTextColorGrey(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_grey", color).apply();
        }


        public static int getDrawerTopDateColorGrey(Context context){
            // The grey drawer date and bottom content share 0xffe6e6e6, a lighter shade than their
            // cyan counterparts, while the drawer top text stays opaque white.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_grey", 0xffe6e6e6);
        }

        public static void setDrawerTopDateColorGrey(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_grey", color).apply();
        }


        public static int getDrawerBottomContentColorGrey(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_grey", 0xffe6e6e6);
        }

        public static void setDrawerBottomContentColorGrey(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_grey", color).apply();
        }


        public static int getMonthPopupColorGrey(Context context){
            // The month popup defaults to opaque white in both grey and cyan. It has its own key
            // per theme, so it can be changed independently of the weekday cells.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_grey", 0xffffffff);
        }

        public static void setMonthPopupColorGrey(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_grey", color).apply();
        }



        /**
         * Every key ends in its theme suffix ("_grey", "_cyan", "_dark_red"). That suffix alone
         * keeps each theme's stored colours apart. A new theme therefore needs its own parallel
         * block of keys with a new suffix, not shared keys.
         */
        public static int getTodayColorCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_cyan", 0xffe2fbfb);
        }

        public static void setTodayColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_cyan", color).apply();
        }


        public static int getMondayColorCyan(Context context){
            // Each weekday has its own key, so a single day can be recoloured without touching the
            // rest. In the cyan theme all seven default to opaque white, and only today's tint
            // differs.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_cyan", 0xffffffff);
        }

        public static void setMondayColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_cyan", color).apply();
        }


        public static int getTuesdayColorCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_cyan", 0xffffffff);
        }

        public static void setTuesdayColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_cyan", color).apply();
        }


        public static int getWednesdayColorCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_cyan", 0xffffffff);
        }

        public static void setWednesdayColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_cyan", color).apply();
        }


        public static int getThursdayColorCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_cyan", 0xffffffff);
        }

        public static void setThursdayColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_cyan", color).apply();
        }


        public static int getFridayColorCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_cyan", 0xffffffff);
        }

        public static void setFridayColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_cyan", color).apply();
        }


        public static int getSaturdayColorCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_cyan", 0xffffffff);
        }

        public static void setSaturdayColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_cyan", color).apply();
        }


        public static int getSundayColorCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_cyan", 0xffffffff);
        }

        public static void setSundayColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_cyan", color).apply();
        }


        public static int getStatusbarColorCyan(Context context){
            // The status bar default is a darker shade of the action bar colour: green 0x64
            // against 0x7e, blue 0x5d against 0x75.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_cyan", 0xff01645d);
        }

        public static void setStatusbarColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_cyan", color).apply();
        }


        public static int getActionbarColorCyan(Context context){
            // In the cyan theme, the action bar, favourite bar, normal FAB and drawer top defaults
            // are all 0xff027e75. Each is a separate literal, so changing one default leaves the
            // others as they are.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_cyan", 0xff027e75);
        }

        public static void setActionbarColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_cyan", color).apply();
        }


        public static int getActionbarContentColorCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_cyan", 0xffffffff);
        }

        public static void setActionbarContentColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_cyan", color).apply();
        }


        public static int getFavoritebarColorCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_cyan", 0xff027e75);
        }

        public static void setFavoritebarColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_cyan", color).apply();
        }


        public static int getFavoritebarSelectedTextColorCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_cyan", 0xffffffff);
        }

        public static void setFavoritebarSelectedTextColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_cyan", color).apply();
        }


        public static int getFavoritebarUnselectedTextColorCyan(Context context){
            // The unselected favourite bar text defaults to 0xff999999 in both cyan and dark red.
            // The selected text defaults to opaque white in both.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_cyan", 0xff999999);
        }

        public static void setFavoritebarUnselectedTextColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_cyan", color).apply();
        }



        public static int getFabColorNormalCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_cyan", 0xff027e75);
        }

        public static void setFabColorNormalCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_cyan", color).apply();
        }


        public static int getFabColorPressedCyan(Context context){
            // The pressed cyan is not a fixed offset from the normal cyan: red goes 0x02 to 0x34,
            // green 0x7e to 0x97, blue 0x75 to 0x90. A new base colour needs its pressed shade
            // chosen by hand, not derived by one rule.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_cyan", 0xff349790);
        }

        public static void setFabColorPressedCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_cyan", color).apply();
        }


        public static int getFabColorDimBackgroundCyan(Context context){
            // The cyan dim background uses the same 0xdd alpha as the grey one, over a pale tint
            // of the theme colour.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_cyan", 0xdd99cbc7);
        }

        public static void setFabColorDimBackgroundCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_cyan", color).apply();
        }


        public static int getFabIconColorCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_cyan", 0xffffffff);
        }

        public static void setFabIconColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_cyan", color).apply();
        }


        public static int getLastNextMonthBackgroundColorCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_cyan", 0xffececec);
        }

        public static void setLastNextMonthBackgroundColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_cyan", color).apply();
        }


        public static int getDrawerTopCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_cyan", 0xff027e75);
        }

        public static void setDrawerTopCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_cyan", color).apply();
        }


        public static int getDrawerBottomCyan(Context context){
            // The cyan drawer bottom is a darker step of the drawer top: 0x01/0x71/0x69 against
            // 0x02/0x7e/0x75.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_cyan", 0xff017169);
        }

        public static void setDrawerBottomCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_cyan", color).apply();
        }


        public static int getDrawerTopTextColorCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_cyan", 0xffffffff);
        }

        public static void setDrawerTopTextColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_cyan", color).apply();
        }


        public static int getDrawerTopDateColorCyan(Context context){
            // The cyan drawer date and bottom content share 0xffcccccc. This is dimmer than the
            // white drawer top text, so the date stands apart from the heading.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_cyan", 0xffcccccc);
        }

        public static void setDrawerTopDateColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_cyan", color).apply();
        }


        public static int getDrawerBottomContentColorCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_cyan", 0xffcccccc);
        }

        public static void setDrawerBottomContentColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_cyan", color).apply();
        }


        public static int getMonthPopupColorCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_cyan", 0xffffffff);
        }

        public static void setMonthPopupColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_cyan", color).apply();
        }



        /**
         * The dark red theme uses dark defaults. Today is 0xff561414, and every weekday is
         * 0xff202020, the same value as this theme's drawer top.
         */
        public static int getTodayColorDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_dark_red", 0xff561414);
        }

        public static void setTodayColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_dark_red", color).apply();
        }


        public static int getMondayColorDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_dark_red", 0xff202020);
        }

        public static void setMondayColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_dark_red", color).apply();
        }


        public static int getTuesdayColorDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_dark_red", 0xff202020);
        }

        public static void setTuesdayColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_dark_red", color).apply();
        }


        public static int getWednesdayColorDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_dark_red", 0xff202020);
        }

        public static void setWednesdayColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_dark_red", color).apply();
        }


        public static int getThursdayColorDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_dark_red", 0xff202020);
        }

        public static void setThursdayColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_dark_red", color).apply();
        }


        public static int getFridayColorDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_dark_red", 0xff202020);
        }

        public static void setFridayColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_dark_red", color).apply();
        }


        public static int getSaturdayColorDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_dark_red", 0xff202020);
        }

        public static void setSaturdayColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_dark_red", color).apply();
        }


        public static int getSundayColorDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_dark_red", 0xff202020);
        }

        public static void setSundayColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_dark_red", color).apply();
        }


        public static int getStatusbarColorDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_dark_red", 0xff490000);
        }

        public static void setStatusbarColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_dark_red", color).apply();
        }


        public static int getActionbarColorDarkRed(Context context){
            // The action bar, favourite bar and normal FAB in dark red all default to 0xff5c0000.
            // The status bar, at 0xff490000, is darker in red only (0x49 against 0x5c).
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_dark_red", 0xff5c0000);
        }

        public static void setActionbarColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_dark_red", color).apply();
        }


        public static int getActionbarContentColorDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_dark_red", 0xffffffff);
        }

        public static void setActionbarContentColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_dark_red", color).apply();
        }


        public static int getFavoritebarColorDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_dark_red", 0xff5c0000);
        }

        public static void setFavoritebarColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_dark_red", color).apply();
        }


        public static int getFavoritebarSelectedTextColorDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_dark_red", 0xffffffff);
        }

        public static void setFavoritebarSelectedTextColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_dark_red", color).apply();
        }


        public static int getFavoritebarUnselectedTextColorDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_dark_red", 0xff999999);
        }

        public static void setFavoritebarUnselectedTextColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_dark_red", color).apply();
        }



        public static int getFabColorNormalDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_dark_red", 0xff5c0000);
        }

        public static void setFabColorNormalDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_dark_red", color).apply();
        }


        public static int getFabColorPressedDarkRed(Context context){
            // The pressed dark red raises red by 0x20 (0x5c to 0x7c) and lifts green and blue from
            // 0x00 to 0x32. The result is lighter and less saturated than the normal FAB colour.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_dark_red", 0xff7c3232);
        }

        public static void setFabColorPressedDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_dark_red", color).apply();
        }


        public static int getFabColorDimBackgroundDarkRed(Context context){
            // The dark red dim background also uses alpha 0xdd, but over a dark base (red 0x41),
            // so it darkens rather than lightens what lies behind it.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_dark_red", 0xdd410000);
        }

        public static void setFabColorDimBackgroundDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_dark_red", color).apply();
        }


        public static int getFabIconColorDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_dark_red", 0xffffffff);
        }

        public static void setFabIconColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_dark_red", color).apply();
        }


        public static int getLastNextMonthBackgroundColorDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_dark_red", 0x0f0f0f);
        }

        public static void setLastNextMonthBackgroundColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_dark_red", color).apply();
        }


        public static int getDrawerTopDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_dark_red", 0xff202020);
        }

        public static void setDrawerTopDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_dark_red", color).apply();
        }


        public static int getDrawerBottomDarkRed(Context context){
            // The dark red drawer bottom follows the same pattern, 0x1c per channel against 0x20
            // at the top.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_dark_red", 0xff1c1c1c);
        }

        public static void setDrawerBottomDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_dark_red", color).apply();
        }


        public static int getDrawerTopTextColorDarkRed(Context context){
            // The dark red drawer top text defaults to 0xffe6e6e6, not the opaque white used for
            // the same key in the grey and cyan themes.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_dark_red", 0xffe6e6e6);
        }

        public static void setDrawerTopTextColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_dark_red", color).apply();
        }


    }
}
