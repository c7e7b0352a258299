package com.welmerel.bizcal.data.settings;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * Contains the nested Themecolor holder, whose static accessors read and write the saved
 * color values for each theme preset.
 */
public abstract class Settings {

	/**
	 * Holds one int color per UI element per theme preset in the default SharedPreferences. Keys
	 * follow element_preset, such as monday_color_irish_coffee, and a getter only sees what a
	 * setter stored under the identical string. Renaming a key leaves the old value stranded, and
	 * readers fall back to the literal default. Getters never write their default, so editing a
	 * default literal changes the color for every user who has not saved that key. If a non-int
	 * value sits under one of these keys, getInt throws ClassCastException instead of returning
	 * the default.
	 */
	public static class Themecolor {

		/**
		 * Like every setter here, this fetches the preferences and opens a fresh editor on each
		 * call, so setting several colors means several separate apply() calls. Each apply()
		 * updates the in-memory map at once and writes to disk in the background, so a getter
		 * called right after sees the new value.
		 */
		public static void setTodayColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_irish_coffee", value).apply(); }

		public static void setMondayColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_irish_coffee", value).apply(); }
		/**
		 * The Irish Coffee weekday defaults darken step by step from Monday to Sunday. Red and
		 * green drop by 13 on the first step and 12 after that (0xa2, 0x95, 0x89, 0x7d, 0x71,
		 * 0x65, 0x59 for red), and blue drops by 4 or 5. Retuning one day without the others
		 * breaks that even ramp.
		 */
		public static int getMondayColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_irish_coffee", 0xffa2722a); }

		public static void setTuesdayColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_irish_coffee", value).apply(); }
		public static int getTuesdayColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_irish_coffee", 0xff956526); }

		public static void setWednesdayColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_irish_coffee", value).apply(); }
		public static int getWednesdayColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_irish_coffee", 0xff895921); }

		public static void setThursdayColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_irish_coffee", value).apply(); }
		public static int getThursdayColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_irish_coffee", 0xff7d4d1c); }

		public static void setFridayColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_irish_coffee", value).apply(); }
		public static int getFridayColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_irish_coffee", 0xff714117); }

		public static void setSaturdayColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_irish_coffee", value).apply(); }
		/**
		 * 0xff653513 is also the Irish Coffee last/next-month background default. The two literals
		 * are independent, so changing one does not change the other.
		 */
		public static int getSaturdayColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_irish_coffee", 0xff653513); }

		public static void setSundayColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_irish_coffee", value).apply(); }
		/**
		 * 0xff59290e is also the Irish Coffee drawer bottom default. As with Saturday, the two are
		 * kept as separate literals.
		 */
		public static int getSundayColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_irish_coffee", 0xff59290e); }

		public static void setStatusbarColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_irish_coffee", value).apply(); }
		/**
		 * The status bar, action bar and drawer top share the default 0xff451506 but use separate
		 * keys, so saving one of them leaves the other two on their own stored or default values.
		 */
		public static int getStatusbarColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_irish_coffee", 0xff451506); }

		public static void setActionbarColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_irish_coffee", value).apply(); }
		public static int getActionbarColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_irish_coffee", 0xff451506); }

		public static void setActionbarContentColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_irish_coffee", value).apply(); }
		/**
		 * Bar content colors are the reverse of the White preset: white 0xffffffff here, black
		 * 0xff000000 there.
		 */
		public static int getActionbarContentColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_irish_coffee", 0xffffffff); }

		public static void setFavoritebarColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_irish_coffee", value).apply(); }
		public static int getFavoritebarColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_irish_coffee", 0xff000000); }

		public static void setFavoritebarSelectedTextColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_irish_coffee", value).apply(); }
		public static int getFavoritebarSelectedTextColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_irish_coffee", 0xffffffff); }

		public static void setFavoritebarUnselectedTextColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_irish_coffee", value).apply(); }
		/**
		 * 0xff999999 is also the default for the Irish Coffee drawer top date and drawer bottom
		 * content. Each has its own key, so user edits stay separate.
		 */
		public static int getFavoritebarUnselectedTextColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_irish_coffee", 0xff999999); }

		public static void setFabColorNormalIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_irish_coffee", value).apply(); }
		public static int getFabColorNormalIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_irish_coffee", 0xffbf9647); }

		public static void setFabColorPressedIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_irish_coffee", value).apply(); }
		/**
		 * In this preset the pressed FAB default 0xffffcc69 is lighter than the normal default
		 * 0xffbf9647, the reverse of White's pressed-darker pair.
		 */
		public static int getFabColorPressedIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_irish_coffee", 0xffffcc69); }

		public static void setFabColorDimBackgroundIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_irish_coffee", value).apply(); }
		/**
		 * 0xff220a03 is each channel of 0xff451506 halved and rounded down: 0x45 to 0x22, 0x15 to
		 * 0x0a and 0x06 to 0x03. If the bar color default changes, this default does not follow on
		 * its own.
		 */
		public static int getFabColorDimBackgroundIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_irish_coffee", 0xff220a03); }

		public static void setFabIconColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_irish_coffee", value).apply(); }
		public static int getFabIconColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_irish_coffee", 0xffffffff); }

		public static void setLastNextMonthBackgroundColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_irish_coffee", value).apply(); }
		public static int getLastNextMonthBackgroundColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_irish_coffee", 0xff653513); }

		public static void setDrawerTopIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_irish_coffee", value).apply(); }
		public static int getDrawerTopIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_irish_coffee", 0xff451506); }

		public static void setDrawerBottomIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_irish_coffee", value).apply(); }
		public static int getDrawerBottomIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_irish_coffee", 0xff59290e); }

		public static void setDrawerTopTextColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_irish_coffee", value).apply(); }
		public static int getDrawerTopTextColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_irish_coffee", 0xffe6e6e6); }

		public static void setDrawerTopDateColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_irish_coffee", value).apply(); }
		public static int getDrawerTopDateColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_irish_coffee", 0xff999999); }

		public static void setDrawerBottomContentColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_irish_coffee", value).apply(); }
		public static int getDrawerBottomContentColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_irish_coffee", 0xff999999); }

		public static void setTodayColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_white", value).apply(); }
		/**
		 * Every White weekday default is 0xffffffff, so with untouched settings today's 0xfffff7c7
		 * is the only day cell that is not plain white.
		 */
		public static int getTodayColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_white", 0xfffff7c7); }

		public static void setMondayColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_white", value).apply(); }
		public static int getMondayColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_white", 0xffffffff); }

		public static void setTuesdayColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_white", value).apply(); }
		public static int getTuesdayColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_white", 0xffffffff); }

		public static void setWednesdayColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_white", value).apply(); }
		public static int getWednesdayColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_white", 0xffffffff); }

		public static void setThursdayColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_white", value).apply(); }
		public static int getThursdayColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_white", 0xffffffff); }

		public static void setFridayColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_white", value).apply(); }
		public static int getFridayColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_white", 0xffffffff); }

		public static void setSaturdayColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_white", value).apply(); }
		public static int getSaturdayColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_white", 0xffffffff); }

		public static void setSundayColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_white", value).apply(); }
		public static int getSundayColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_white", 0xffffffff); }

		public static void setStatusbarColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_white", value).apply(); }
		public static int getStatusbarColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_white", 0xffffffff); }

		public static void setActionbarColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_white", value).apply(); }
		public static int getActionbarColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_white", 0xffffffff); }

		public static void setActionbarContentColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_white", value).apply(); }
		public static int getActionbarContentColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_white", 0xff000000); }

		public static void setFavoritebarColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_white", value).apply(); }
		public static int getFavoritebarColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_white", 0xffffffff); }

		public static void setFavoritebarSelectedTextColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_white", value).apply(); }
		public static int getFavoritebarSelectedTextColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_white", 0xff000000); }

		public static void setFavoritebarUnselectedTextColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_white", value).apply(); }
		public static int getFavoritebarUnselectedTextColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_white", 0xff666666); }

		public static void setFabColorNormalWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_white", value).apply(); }
		public static int getFabColorNormalWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_white", 0xffffffff); }

		public static void setFabColorPressedWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_white", value).apply(); }
		/**
		 * 0xffb3b3b3 is darker than the 0xffffffff normal FAB default, so a pressed FAB reads as a
		 * darker shade of the same button.
		 */
		public static int getFabColorPressedWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_white", 0xffb3b3b3); }

		public static void setFabColorDimBackgroundWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_white", value).apply(); }
		/**
		 * The alpha byte is 0xdd, which is 221 of 255 or about 87% opaque, so whatever lies behind
		 * the dim layer shows through a little. Every other default in the White FAB group is
		 * fully opaque.
		 */
		public static int getFabColorDimBackgroundWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_white", 0xddffffff); }

		public static void setFabIconColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_white", value).apply(); }
		public static int getFabIconColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_white", 0xff000000); }

		public static void setLastNextMonthBackgroundColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_white", value).apply(); }
		/**
		 * 0xffececec is a light grey, slightly darker than the 0xffffffff weekday defaults of this
		 * preset.
		 */
		public static int getLastNextMonthBackgroundColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_white", 0xffececec); }

		public static void setDrawerTopWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_white", value).apply(); }
		public static int getDrawerTopWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_white", 0xffffffff); }

		public static void setDrawerBottomWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_white", value).apply(); }
		public static int getDrawerBottomWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_white", 0xfff3f3f3); }

		public static void setDrawerTopTextColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_white", value).apply(); }
		/**
		 * Translucent black with alpha 0xde, which is 222 of 255 or about 87%. The shade seen
		 * depends on the drawer top color beneath it, which defaults to 0xffffffff.
		 */
		public static int getDrawerTopTextColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_white", 0xde000000); }

		public static void setDrawerTopDateColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_white", value).apply(); }
		/**
		 * Alpha 0x42 is 66 of 255, about 26% black. Over the default white drawer top this gives a
		 * light grey, and it gets darker if the drawer top color is changed.
		 */
		public static int getDrawerTopDateColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_white", 0x42000000); }

		public static void setDrawerBottomContentColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_white", value).apply(); }
		/**
		 * Alpha 0x8a is 138 of 255, about 54% black, drawn over the drawer bottom color, which
		 * defaults to 0xfff3f3f3.
		 */
		public static int getDrawerBottomContentColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_white", 0x8a000000); }

		public static void setMonthPopupColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_white", value).apply(); }
		/**
		 * Among the presets in this class, only White has a month_popup key.
		 */
		public static int getMonthPopupColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_white", 0xffffffff); }


		public static void setTodayColorBlueDiamond(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_blue_diamond", value).apply(); }
		/**
		 * As in the White preset, every weekday default is 0xffffffff and only today's default,
		 * 0xffe4f0ff, differs.
		 */
		public static int getTodayColorBlueDiamond(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_blue_diamond", 0xffe4f0ff); }

		public static void setMondayColorBlueDiamond(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_blue_diamond", value).apply(); }
		public static int getMondayColorBlueDiamond(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_blue_diamond", 0xffffffff); }

		public static void setTuesdayColorBlueDiamond(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_blue_diamond", value).apply(); }
		public static int getTuesdayColorBlueDiamond(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_blue_diamond", 0xffffffff); }

		public static void setWednesdayColorBlueDiamond(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_blue_diamond", value).apply(); }
		public static int getWednesdayColorBlueDiamond(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_blue_diamond", 0xffffffff); }

		public static void setThursdayColorBlueDiamond(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_blue_diamond", value).apply(); }
		public static int getThursdayColorBlueDiamond(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_blue_diamond", 0xffffffff); }

		public static void setFridayColorBlueDiamond(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_blue_diamond", value).apply(); }
		public static int getFridayColorBlueDiamond(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_blue_diamond", 0xffffffff); }

		public static void setSaturdayColorBlueDiamond(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_blue_diamond", value).apply(); }
		public static int getSaturdayColorBlueDiamond(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_blue_diamond", 0xffffffff); }

		public static void setSundayColorBlueDiamond(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_blue_diamond", value).apply(); }
		public static int getSundayColorBlueDiamond(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_blue_diamond", 0xffffffff); }

		/**
		 * Fully opaque 0xff2c5c80, returned whenever statusbar_color_blue_diamond has not been
		 * stored.
		 */
		public static int getStatusbarColorBlueDiamond(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_blue_diamond", 0xff2c5c80); }
	}
}
