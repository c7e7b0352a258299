package com.welmerel.bizcal.data.settings;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * Abstract with only static members, so it is never instantiated and serves as a namespace for
 * setting accessors.
 */
public abstract class Settings {

	/**
	 * Each theme color is a packed ARGB int stored under its own key in the app's default shared
	 * preferences. The key strings are the persisted contract: renaming one leaves the user's
	 * stored choice unreachable, and the getter silently falls back to its default. Light, dark
	 * and full dark use separate keys, so editing one theme never changes another.
	 */
	public static class Themecolor {

		/**
		 * Setters use apply(), which updates the in-memory preferences at once and writes to disk
		 * in the background. A getter called right after sees the new value, but nothing reports a
		 * failed write, and a write still pending when the process dies can be lost.
		 */
		public static void setFabColorDimBackgroundLight(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_light", color).apply();
		}

		public static int getFabIconColorLight(Context context) {
			// The second argument is returned only when the key is absent. Defaults are ARGB with
			// alpha in the top byte: 0xFFFFFFFF is opaque white and, as a signed int, equals -1,
			// so a stored -1 cannot be told apart from the default. getInt throws
			// ClassCastException if the key holds a value of another type.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_light", 0xFFFFFFFF);
		}

		public static void setFabIconColorLight(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_light", color).apply();
		}

		public static int getLastNextMonthBackgroundColorLight(Context context) {
			// 0xffececec is opaque gray with 236 in each of red, green and blue.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_light", 0xffececec);
		}

		public static void setLastNextMonthBackgroundColorLight(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_light", color).apply();
		}

		public static int getDrawerTopLight(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_light", 0xFFFFFFFF);
		}

		public static void setDrawerTopLight(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_light", color).apply();
		}

		public static int getDrawerBottomLight(Context context) {
			// 0xFFF3F3F3 is opaque gray with 243 per channel, a shade darker than the white drawer
			// top.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_light", 0xFFF3F3F3);
		}

		public static void setDrawerBottomLight(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_light", color).apply();
		}

		public static int getDrawerTopTextColorLight(Context context) {
			// Black at alpha 0xde, which is 222/255, about 87%. The text color therefore blends
			// with whatever drawer background lies beneath it instead of being pure black.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_light", 0xde000000);
		}

		public static void setDrawerTopTextColorLight(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_light", color).apply();
		}

		public static int getDrawerTopDateColorLight(Context context) {
			// Black at alpha 0x42, which is 66/255, about 26%, so the date is fainter than the top
			// text at 87%.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_light", 0x42000000);
		}

		public static void setDrawerTopDateColorLight(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_light", color).apply();
		}

		public static int getDrawerBottomContentColorLight(Context context) {
			// Black at alpha 0x8a, which is 138/255, about 54%, between the date and top text
			// opacities.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_light", 0x8a000000);
		}

		public static void setDrawerBottomContentColorLight(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_light", color).apply();
		}

		public static int getMonthPopupColorLight(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_light", 0xFFFFFFFF);
		}

		public static void setMonthPopupColorLight(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_light", color).apply();
		}

		// DARK
		public static int getTodayColorDark(Context context) {
			// The today default, 0x33 or 51 per channel, is lighter than the weekday default, 0x20
			// or 32 per channel, so today differs from the other days unless the user changes
			// either color.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_dark", 0xff333333);
		}

		public static void setTodayColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_dark", color).apply();
		}

		public static int getMondayColorDark(Context context) {
			// Every weekday has its own key, so days can be colored individually, but all seven
			// start from the same default.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_dark", 0xff202020);
		}

		public static void setMondayColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_dark", color).apply();
		}

		public static int getTuesdayColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_dark", 0xff202020);
		}

		public static void setTuesdayColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_dark", color).apply();
		}

		public static int getWednesdayColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_dark", 0xff202020);
		}

		public static void setWednesdayColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_dark", color).apply();
		}

		public static int getThursdayColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_dark", 0xff202020);
		}

		public static void setThursdayColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_dark", color).apply();
		}

		public static int getFridayColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_dark", 0xff202020);
		}

		public static void setFridayColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_dark", color).apply();
		}

		public static int getSaturdayColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_dark", 0xff202020);
		}

		public static void setSaturdayColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_dark", color).apply();
		}

		public static int getSundayColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_dark", 0xff202020);
		}

		public static void setSundayColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_dark", color).apply();
		}

		public static int getStatusbarColorDark(Context context) {
			// The status bar, action bar and favorite bar all default to opaque black. Their
			// content and selected text default to opaque white.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_dark", 0xff000000);
		}

		public static void setStatusbarColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_dark", color).apply();
		}

		public static int getActionbarColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_dark", 0xff000000);
		}

		public static void setActionbarColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_dark", color).apply();
		}

		public static int getActionbarContentColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_dark", 0xffffffff);
		}

		public static void setActionbarContentColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_dark", color).apply();
		}

		public static int getFavoritebarColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_dark", 0xff000000);
		}

		public static void setFavoritebarColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_dark", color).apply();
		}

		public static int getFavoritebarSelectedTextColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_dark", 0xffffffff);
		}

		public static void setFavoritebarSelectedTextColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_dark", color).apply();
		}

		public static int getFavoritebarUnselectedTextColorDark(Context context) {
			// 0xff999999 is opaque gray with 153 per channel. It is dimmer than the white used for
			// selected text, so selected and unselected entries differ by default.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_dark", 0xff999999);
		}

		public static void setFavoritebarUnselectedTextColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_dark", color).apply();
		}

		public static int getFabColorNormalDark(Context context) {
			// The normal fab default is 0x38 (56) per channel. The pressed default at 0x44 (68) is
			// lighter, so a press is visible.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_dark", 0xff383838);
		}

		public static void setFabColorNormalDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_dark", color).apply();
		}

		public static int getFabColorPressedDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_dark", 0xff444444);
		}

		public static void setFabColorPressedDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_dark", color).apply();
		}

		public static int getFabColorDimBackgroundDark(Context context) {
			// Alpha 0xdd is 221/255, about 87%, over gray 0x33. Content behind the dim layer stays
			// faintly visible.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_dark", 0xdd333333);
		}

		public static void setFabColorDimBackgroundDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_dark", color).apply();
		}

		public static int getFabIconColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_dark", 0xFFFFFFFF);
		}

		public static void setFabIconColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_dark", color).apply();
		}

		public static int getLastNextMonthBackgroundColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_dark", 0xff262626);
		}

		public static void setLastNextMonthBackgroundColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_dark", color).apply();
		}

		public static int getDrawerTopDark(Context context) {
			// The dark-theme drawer defaults match the light-theme ones: a white top, a 0xF3
			// bottom and translucent black text at 87%, 26% and 54%. Only full dark has dark
			// drawer defaults.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_dark", 0xFFFFFFFF);
		}

		public static void setDrawerTopDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_dark", color).apply();
		}

		public static int getDrawerBottomDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_dark", 0xFFF3F3F3);
		}

		public static void setDrawerBottomDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_dark", color).apply();
		}

		public static int getDrawerTopTextColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_dark", 0xde000000);
		}

		public static void setDrawerTopTextColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_dark", color).apply();
		}

		public static int getDrawerTopDateColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_dark", 0x42000000);
		}

		public static void setDrawerTopDateColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_dark", color).apply();
		}

		public static int getDrawerBottomContentColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_dark", 0x8a000000);
		}

		public static void setDrawerBottomContentColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_dark", color).apply();
		}

		public static int getMonthPopupColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_dark", 0xFFFFFFFF);
		}

		public static void setMonthPopupColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_dark", color).apply();
		}
		// END DARK

		// FULL DARK
	public static int getTodayColorFullDark(Context context) {
		// Full dark repeats the dark defaults for the day, bar and fab colors. Only the drawer and
		// month popup defaults differ.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_full_dark", 0xff333333);
	}

	public static void setTodayColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_full_dark", color).apply();
		}

		public static int getMondayColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_full_dark", 0xff202020);
		}

		public static void setMondayColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_full_dark", color).apply();
		}

		public static int getTuesdayColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_full_dark", 0xff202020);
		}

		public static void setTuesdayColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_full_dark", color).apply();
		}

		public static int getWednesdayColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_full_dark", 0xff202020);
		}

		public static void setWednesdayColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_full_dark", color).apply();
		}

		public static int getThursdayColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_full_dark", 0xff202020);
		}

		public static void setThursdayColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_full_dark", color).apply();
		}

		public static int getFridayColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_full_dark", 0xff202020);
		}

		public static void setFridayColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_full_dark", color).apply();
		}

		public static int getSaturdayColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_full_dark", 0xff202020);
		}

		public static void setSaturdayColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_full_dark", color).apply();
		}

		public static int getSundayColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_full_dark", 0xff202020);
		}

		public static void setSundayColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_full_dark", color).apply();
		}

		public static int getStatusbarColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_full_dark", 0xff000000);
		}

		public static void setStatusbarColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_full_dark", color).apply();
		}

		public static int getActionbarColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_full_dark", 0xff000000);
		}

		public static void setActionbarColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_full_dark", color).apply();
		}

		public static int getActionbarContentColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_full_dark", 0xffffffff);
		}

		public static void setActionbarContentColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_full_dark", color).apply();
		}

		public static int getFavoritebarColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_full_dark", 0xff000000);
		}

		public static void setFavoritebarColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_full_dark", color).apply();
		}

		public static int getFavoritebarSelectedTextColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_full_dark", 0xffffffff);
		}

		public static void setFavoritebarSelectedTextColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_full_dark", color).apply();
		}

		public static int getFavoritebarUnselectedTextColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_full_dark", 0xff999999);
		}

		public static void setFavoritebarUnselectedTextColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_full_dark", color).apply();
		}

		public static int getFabColorNormalFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_full_dark", 0xff383838);
		}

		public static void setFabColorNormalFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_full_dark", color).apply();
		}

		public static int getFabColorPressedFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_full_dark", 0xff444444);
		}

		public static void setFabColorPressedFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_full_dark", color).apply();
		}

		public static int getFabColorDimBackgroundFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_full_dark", 0xdd333333);
		}

		public static void setFabColorDimBackgroundFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_full_dark", color).apply();
		}

		public static int getFabIconColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_full_dark", 0xFFFFFFFF);
		}

		public static void setFabIconColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_full_dark", color).apply();
		}

		public static int getLastNextMonthBackgroundColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_full_dark", 0xff262626);
		}

		public static void setLastNextMonthBackgroundColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_full_dark", color).apply();
		}

		public static int getDrawerTopFullDark(Context context) {
			// The drawer top default, 0x20 (32) per channel, matches the weekday default. The
			// bottom at 0x1c (28) is slightly darker.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_full_dark", 0xff202020);
		}

		public static void setDrawerTopFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_full_dark", color).apply();
		}

		public static int getDrawerBottomFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_full_dark", 0xff1c1c1c);
		}

		public static void setDrawerBottomFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_full_dark", color).apply();
		}

		public static int getDrawerTopTextColorFullDark(Context context) {
			// Unlike the translucent black used in the other two themes, full dark drawer text
			// defaults to opaque light gray, 0xe6 (230) per channel, so it contrasts with the dark
			// drawer.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_full_dark", 0xffe6e6e6);
		}

		public static void setDrawerTopTextColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_full_dark", color).apply();
		}

		public static int getDrawerTopDateColorFullDark(Context context) {
			// Date and bottom content share opaque gray 0x99 (153) per channel, dimmer than the
			// top text at 230.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_full_dark", 0xff999999);
		}

		public static void setDrawerTopDateColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_full_dark", color).apply();
		}

		public static int getDrawerBottomContentColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_full_dark", 0xff999999);
		}

		public static void setDrawerBottomContentColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_full_dark", color).apply();
		}

		public static int getMonthPopupColorFullDark(Context context) {
			// An opaque black popup, where light and dark both default to opaque white.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_full_dark", 0xff000000);
		}

		public static void setMonthPopupColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_full_dark", color).apply();
		}
		// END FULL DARK

		// Today color
		public static int getTodayColorIrishCoffee(Context context) {
			// Stored under its own key, apart from the light, dark and full dark today colors. The
			// default is opaque with red 77, green 29 and blue 9.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_irish_coffee", 0xff4d1d09);
		}

		// END Today color
	}
}
