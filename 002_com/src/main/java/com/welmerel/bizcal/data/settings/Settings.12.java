package com.welmerel.bizcal.data.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Holds no state of its own. Every value lives in the app's default SharedPreferences file, so
 * these keys share one namespace with every other preference stored there and must not collide
 * with them.
 */
public abstract class Settings {
	/**
	 * Each element has a getter and a setter that must use the identical key string. A typo or
	 * rename on one side makes the getter quietly fall back to its default, and values saved under
	 * the old key stay in the file unread.
	 */
	public static class Themecolor {	
		/*
		 * Settings for Theme "DARK" and "CYAN".
		 */
		public static void setSaturdayColorDarkCyan(Context context, int color) {
			// apply() updates the in-memory map at once, so a getter called right after sees the
			// new color. The disk write happens later, and apply() reports no failure to the
			// caller.
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// Any int is accepted without checks, including a color whose alpha byte is zero.
			// Writing a value, even one equal to the default, means later changes to the default
			// in the getter no longer reach this user.
			settings.edit().putInt("saturday_color_dark_cyan", color).apply();
		}

		/**
		 * Colors are packed 32-bit ARGB ints. 0xFF202020 is larger than Integer.MAX_VALUE, but
		 * Java accepts hex literals that set the sign bit, so it is the negative int -14671840.
		 * putInt and getInt keep all 32 bits, so the round trip is exact.
		 */
		public static int getSundayColorDarkCyan(Context context) {
			// Each call looks up the default preferences again. The framework caches that instance
			// per file, so repeated calls reuse one object instead of rereading the disk.
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// The default is returned only while the key has never been written. If the key was
			// stored as another type, getInt throws ClassCastException instead of falling back.
			return settings.getInt("sunday_color_dark_cyan", 0xFF202020);
		}

		public static void setSundayColorDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("sunday_color_dark_cyan", color).apply();
		}

		public static int getStatusbarColorDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// The status bar default is darker in every channel than the action bar default below:
			// 0x01 < 0x02, 0x64 < 0x7E, 0x5D < 0x75. Each key has its own default, so changing one
			// leaves the other as is.
			return settings.getInt("statusbar_color_dark_cyan", 0xFF01645D);
		}

		public static void setStatusbarColorDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("statusbar_color_dark_cyan", color).apply();
		}
		
		public static int getActionbarColorDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// The favorite bar, FAB and drawer top defaults for this theme use the same value.
			// They are still separate keys, so a user change to one never moves the others.
			return settings.getInt("actionbar_color_dark_cyan", 0xFF027E75);
		}

		public static void setActionbarColorDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("actionbar_color_dark_cyan", color).apply();
		}
		
		public static int getActionbarContentColorDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// The content default is opaque white, drawn against the 0xFF027E75 action bar
			// default.
			return settings.getInt("actionbar_content_color_dark_cyan", 0xFFFFFFFF);
		}

		public static void setActionbarContentColorDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("actionbar_content_color_dark_cyan", color).apply();
		}
		
		public static int getFavoritebarColorDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("favoritebar_color_dark_cyan", 0xFF027E75);
		}

		public static void setFavoritebarColorDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("favoritebar_color_dark_cyan", color).apply();
		}
		
		public static int getFavoritebarSelectedTextColorDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("favoritebar_selected_text_color_dark_cyan", 0xFFFFFFFF);
		}

		public static void setFavoritebarSelectedTextColorDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("favoritebar_selected_text_color_dark_cyan", color).apply();
		}

		public static int getFavoritebarUnselectedTextColorDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// The unselected text default is 0x99 (153 of 255) per channel. The selected text
			// default above is 0xFF (255), so the selected entry is the brighter of the two.
			return settings.getInt("favoritebar_unselected_text_color_dark_cyan", 0xFF999999);
		}

		public static void setFavoritebarUnselectedTextColorDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("favoritebar_unselected_text_color_dark_cyan", color).apply();
		}

		public static int getFabColorNormalDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("fab_color_normal_dark_cyan", 0xFF027E75);
		}

		public static void setFabColorNormalDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("fab_color_normal_dark_cyan", color).apply();
		}

		public static int getFabColorPressedDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// The pressed default is lighter than the normal FAB default in every channel: 0x34 >
			// 0x02, 0x97 > 0x7E, 0x90 > 0x75.
			return settings.getInt("fab_color_pressed_dark_cyan", 0xFF349790);
		}

		public static void setFabColorPressedDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("fab_color_pressed_dark_cyan", color).apply();
		}

		public static int getFabColorDimBackgroundDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// Alpha byte 0xDD is 221 of 255, about 87% opaque. The surrounding defaults use 0xFF,
			// which is fully opaque.
			return settings.getInt("fab_color_dim_background_dark_cyan", 0xDD55716F);
		}

		public static void setFabColorDimBackgroundDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("fab_color_dim_background_dark_cyan", color).apply();
		}

		public static int getFabIconColorDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("fab_icon_color_dark_cyan", 0xFFFFFFFF);
		}

		public static void setFabIconColorDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("fab_icon_color_dark_cyan", color).apply();
		}


		public static int getLastNextMonthBackgroundColorDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// The alpha byte of this default is 0x00, so read as ARGB it is fully transparent. The
			// RGB part 0x0F0F0F only shows if a caller replaces the alpha.
			return settings.getInt("last_next_month_background_color_dark_cyan", 0x000F0F0F);
		}

		public static void setLastNextMonthBackgroundColorDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("last_next_month_background_color_dark_cyan", color).apply();
		}
		
		public static int getDrawerTopDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("drawer_top_dark_cyan", 0xFF027E75);
		}

		public static void setDrawerTopDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("drawer_top_dark_cyan", color).apply();
		}
		
		public static int getDrawerBottomDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("drawer_bottom_dark_cyan", 0xFF017169);
		}

		public static void setDrawerBottomDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("drawer_bottom_dark_cyan", color).apply();
		}

		public static int getDrawerTopTextColorDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// The drawer title default is 0xE6 (230) per channel, brighter than the 0xCC (204)
			// used for the date and bottom content below.
			return settings.getInt("drawer_top_text_color_dark_cyan", 0xFFE6E6E6);
		}

		public static void setDrawerTopTextColorDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("drawer_top_text_color_dark_cyan", color).apply();
		}

		public static int getDrawerTopDateColorDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("drawer_top_date_color_dark_cyan", 0xFFCCCCCC);
		}

		public static void setDrawerTopDateColorDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("drawer_top_date_color_dark_cyan", color).apply();
		}

		public static int getDrawerBottomContentColorDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("drawer_bottom_content_color_dark_cyan", 0xFFCCCCCC);
		}

		public static void setDrawerBottomContentColorDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("drawer_bottom_content_color_dark_cyan", color).apply();
		}
		
		public static int getMonthPopupColorDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// Opaque black. It is the same value in both dark themes here, but each theme keeps
			// its own key.
			return settings.getInt("month_popup_color_dark_cyan", 0xFF000000);
		}

		public static void setMonthPopupColorDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("month_popup_color_dark_cyan", color).apply();
		}

		/*
		 * Settings for Theme "DARK" and "MOTHER_NATURE".
		 */
		public static int getTodayColorDarkMotherNature(Context context) {
			// Keys for this theme end in "_dark_mother_nature". The element prefixes match the
			// cyan keys, so both themes store the same elements side by side in one file.
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("today_color_dark_mother_nature", 0xFF2F4430);
		}

		public static void setTodayColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("today_color_dark_mother_nature", color).apply();
		}
		
		public static int getMondayColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// All seven weekday defaults in this theme are 0xFF202020. Each day still has its own
			// key, so a single day can be recolored without affecting the rest.
			return settings.getInt("monday_color_dark_mother_nature", 0xFF202020);
		}

		public static void setMondayColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("monday_color_dark_mother_nature", color).apply();
		}
		
		public static int getTuesdayColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("tuesday_color_dark_mother_nature", 0xFF202020);
		}

		public static void setTuesdayColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("tuesday_color_dark_mother_nature", color).apply();
		}
		
		public static int getWednesdayColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("wednesday_color_dark_mother_nature", 0xFF202020);
		}

		public static void setWednesdayColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("wednesday_color_dark_mother_nature", color).apply();
		}
		
		public static int getThursdayColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("thursday_color_dark_mother_nature", 0xFF202020);
		}

		public static void setThursdayColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("thursday_color_dark_mother_nature", color).apply();
		}
		
		public static int getFridayColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("friday_color_dark_mother_nature", 0xFF202020);
		}

		public static void setFridayColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("friday_color_dark_mother_nature", color).apply();
		}
		
		public static int getSaturdayColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("saturday_color_dark_mother_nature", 0xFF202020);
		}

		public static void setSaturdayColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("saturday_color_dark_mother_nature", color).apply();
		}
		
		public static int getSundayColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("sunday_color_dark_mother_nature", 0xFF202020);
		}

		public static void setSundayColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("sunday_color_dark_mother_nature", color).apply();
		}
		
		public static int getStatusbarColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// The status bar default is darker per channel than the action bar default: 0x15 <
			// 0x1B, 0x45 < 0x57, 0x16 < 0x1C.
			return settings.getInt("statusbar_color_dark_mother_nature", 0xFF154516);
		}

		public static void setStatusbarColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("statusbar_color_dark_mother_nature", color).apply();
		}
		
		public static int getActionbarColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// The favorite bar and normal FAB defaults below use this same value, each under its
			// own key.
			return settings.getInt("actionbar_color_dark_mother_nature", 0xFF1B571C);
		}

		public static void setActionbarColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("actionbar_color_dark_mother_nature", color).apply();
		}
		
		public static int getActionbarContentColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("actionbar_content_color_dark_mother_nature", 0xFFFFFFFF);
		}

		public static void setActionbarContentColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("actionbar_content_color_dark_mother_nature", color).apply();
		}
		
		public static int getFavoritebarColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("favoritebar_color_dark_mother_nature", 0xFF1B571C);
		}

		public static void setFavoritebarColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("favoritebar_color_dark_mother_nature", color).apply();
		}
		
		public static int getFavoritebarSelectedTextColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("favoritebar_selected_text_color_dark_mother_nature", 0xFFFFFFFF);
		}

		public static void setFavoritebarSelectedTextColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("favoritebar_selected_text_color_dark_mother_nature", color).apply();
		}

		public static int getFavoritebarUnselectedTextColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("favoritebar_unselected_text_color_dark_mother_nature", 0xFF999999);
		}

		public static void setFavoritebarUnselectedTextColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("favoritebar_unselected_text_color_dark_mother_nature", color).apply();
		}		

		public static int getFabColorNormalDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("fab_color_normal_dark_mother_nature", 0xFF1B571C);
		}

		public static void setFabColorNormalDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("fab_color_normal_dark_mother_nature", color).apply();
		}

		public static int getFabColorPressedDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// The pressed default is lighter than the normal FAB default in every channel: 0x48 >
			// 0x1B, 0x78 > 0x57, 0x49 > 0x1C.
			return settings.getInt("fab_color_pressed_dark_mother_nature", 0xFF487849);
		}

		public static void setFabColorPressedDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("fab_color_pressed_dark_mother_nature", color).apply();
		}

		public static int getFabColorDimBackgroundDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// Alpha byte 0xDD, about 87% opaque, as in the cyan theme. Only the RGB part differs.
			return settings.getInt("fab_color_dim_background_dark_mother_nature", 0xDD343A34);
		}

		public static void setFabColorDimBackgroundDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("fab_color_dim_background_dark_mother_nature", color).apply();
		}

		public static int getFabIconColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("fab_icon_color_dark_mother_nature", 0xFFFFFFFF);
		}

		public static void setFabIconColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("fab_icon_color_dark_mother_nature", color).apply();
		}

		public static int getLastNextMonthBackgroundColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// Same fully transparent default as the cyan theme, since the alpha byte is 0x00.
			return settings.getInt("last_next_month_background_color_dark_mother_nature", 0x000F0F0F);
		}

		public static void setLastNextMonthBackgroundColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("last_next_month_background_color_dark_mother_nature", color).apply();
		}
		
		public static int getDrawerTopDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// This theme's drawer top default is 0xFF202020, the weekday background value, not the
			// action bar color. The bottom default 0xFF1C1C1C is slightly darker in every channel
			// (0x1C < 0x20).
			return settings.getInt("drawer_top_dark_mother_nature", 0xFF202020);
		}

		public static void setDrawerTopDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("drawer_top_dark_mother_nature", color).apply();
		}
		
		public static int getDrawerBottomDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("drawer_bottom_dark_mother_nature", 0xFF1C1C1C);
		}

		public static void setDrawerBottomDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("drawer_bottom_dark_mother_nature", color).apply();
		}

		public static int getDrawerTopTextColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("drawer_top_text_color_dark_mother_nature", 0xFFE6E6E6);
		}

		public static void setDrawerTopTextColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("drawer_top_text_color_dark_mother_nature", color).apply();
		}

		public static int getDrawerTopDateColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("drawer_top_date_color_dark_mother_nature", 0xFFCCCCCC);
		}

		public static void setDrawerTopDateColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("drawer_top_date_color_dark_mother_nature", color).apply();
		}

		public static int getDrawerBottomContentColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("drawer_bottom_content_color_dark_mother_nature", 0xFFCCCCCC);
		}

		public static void setDrawerBottomContentColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("drawer_bottom_content_color_dark_mother_nature", color).apply();
		}

		public static int getMonthPopupColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("month_popup_color_dark_mother_nature", 0xFF000000);
		}

		public static void setMonthPopupColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("month_popup_color_dark_mother_nature", color).apply();
		}
		
		/*
		 * Settings for Theme "Dark" and "Grey".
		 */		
		public static int getTodayColorDarkGrey(Context context) {
			// Keys for this theme end in "_dark_grey". Preference keys are case-sensitive, so the
			// lowercase spelling must match in getter and setter even though the section heading
			// writes "Dark" and "Grey".
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// The today default 0x42 per channel is lighter than the 0x20 weekday defaults that
			// follow, so the current day differs from the other days unless the user changes
			// either key.
			return settings.getInt("today_color_dark_grey", 0xFF424242);
		}

		public static void setTodayColorDarkGrey(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("today_color_dark_grey", color).apply();
		}
		
		public static int getMondayColorDarkGrey(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// All weekday defaults in this theme are 0xFF202020, the same as in the other dark
			// themes, yet stored under separate keys per theme. Editing a day color in one theme
			// does not carry over to another.
			return settings.getInt("monday_color_dark_grey", 0xFF202020);
		}

		public static void setMondayColorDarkGrey(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("monday_color_dark_grey", color).apply();
		}
		
		public static int getTuesdayColorDarkGrey(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("tuesday_color_dark_grey", 0xFF202020);
		}

		public static void setTuesdayColorDarkGrey(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("tuesday_color_dark_grey", color).apply();
		}
		
		public static int getWednesdayColorDarkGrey(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("wednesday_color_dark_grey", 0xFF202020);
		}

		public static void setWednesdayColorDarkGrey(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("wednesday_color_dark_grey", color).apply();
		}
		
		public static int getThursdayColorDarkGrey(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("thursday_color_dark_grey", 0xFF202020);
		}

		public static void setThursdayColorDarkGrey(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("thursday_color_dark_grey", color).apply();
		}
		
		public static int getFridayColorDarkGrey(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("friday_color_dark_grey", 0xFF202020);
		}

		public static void setFridayColorDarkGrey(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("friday_color_dark_grey", color).apply();
		}
		
		public static int getSaturdayColorDarkGrey(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("saturday_color_dark_grey", 0xFF202020);
		}

		public static void setSaturdayColorDarkGrey(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("saturday_color_dark_grey", color).apply();
		}
		
		public static int getSundayColorDarkGrey(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("sunday_color_dark_grey", 0xFF202020);
		}

		public static void setSundayColorDarkGrey(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("sunday_color_dark_grey", color).apply();
		}
		
		public static int getStatusbarColorDarkGrey(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// The status bar default 0x46 per channel is darker than the action bar default 0x5C
			// below. Both are neutral greys, since R, G and B are equal.
			return settings.getInt("statusbar_color_dark_grey", 0xFF464646);
		}

		public static void setStatusbarColorDarkGrey(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("statusbar_color_dark_grey", color).apply();
		}
		
		public static int getActionbarColorDarkGrey(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// Returned as an opaque grey while the key is unset. As with every getter here, a
			// stored value of any alpha replaces it unchanged.
			return settings.getInt("actionbar_color_dark_grey", 0xFF5C5C5C);
		}

	}
}
