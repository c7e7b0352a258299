package com.welmerel.bizcal.data.settings;

import android.content.Context;

import androidx.preference.PreferenceManager;

import java.util.Set;

/**
 * This is an abstract holder for static accessors only, never meant to be instantiated. Every
 * accessor reads and writes the app's default SharedPreferences file, so all key strings here
 * share one namespace with any other preference stored in that file. A getter and its setter must
 * use the identical literal. Renaming a key leaves the old stored value orphaned, and users
 * silently get the default again.
 */
public abstract class Settings {

	/**
	 * Every theme variant has its own key per element, so writing a colour for one theme leaves
	 * the same element in other themes untouched. Values are stored and returned as plain ints
	 * with no conversion or validation.
	 */
	public static class Themecolor {

		/**
		 * Writes use apply(). The new value is visible to the next getter in this process at once,
		 * but the disk write happens asynchronously and a failure is not reported to the caller.
		 * Use commit() where confirmation is needed.
		 */
		public static void setFabColorDimBackgroundCaramelCoffee(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_caramel_coffee", value).apply();
		}

		/**
		 * When the key is absent, the getter returns its literal default without storing it.
		 * Changing a default therefore affects only users who never saved this setting. getInt
		 * throws ClassCastException if the key was stored with another type.
		 */
		public static int getFabIconColorCaramelCoffee(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_caramel_coffee", -1);
		}

		public static void setFabIconColorCaramelCoffee(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_caramel_coffee", value).apply();
		}

		public static int getLastNextMonthBackgroundColorCaramelCoffee(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_caramel_coffee", -571019028);
		}

		public static void setLastNextMonthBackgroundColorCaramelCoffee(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_caramel_coffee", value).apply();
		}

		public static int getDrawerTopCaramelCoffee(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_caramel_coffee", -5606845);
		}

		public static void setDrawerTopCaramelCoffee(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_caramel_coffee", value).apply();
		}

		public static int getDrawerBottomCaramelCoffee(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_caramel_coffee", -6724036);
		}

		public static void setDrawerBottomCaramelCoffee(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_caramel_coffee", value).apply();
		}

		public static int getDrawerTopTextColorCaramelCoffee(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_caramel_coffee", -1644826);
		}

		public static void setDrawerTopTextColorCaramelCoffee(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_caramel_coffee", value).apply();
		}

		public static int getDrawerTopDateColorCaramelCoffee(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_caramel_coffee", -1644826);
		}

		public static void setDrawerTopDateColorCaramelCoffee(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_caramel_coffee", value).apply();
		}

		public static int getDrawerBottomContentColorCaramelCoffee(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_caramel_coffee", -1644826);
		}

		public static void setDrawerBottomContentColorCaramelCoffee(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_caramel_coffee", value).apply();
		}

		public static int getMonthPopupColorCaramelCoffee(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_caramel_coffee", -1);
		}

		public static void setMonthPopupColorCaramelCoffee(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_caramel_coffee", value).apply();
		}

		/**
		 * The defaults for the same element differ between themes, so copying a getter to add a
		 * theme needs the new theme's own default, not this one.
		 */
		public static int getTodayColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_amoled", -10855846);
		}

		public static void setTodayColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_amoled", value).apply();
		}

		public static int getMondayColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_amoled", -16777216);
		}

		public static void setMondayColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_amoled", value).apply();
		}

		public static int getTuesdayColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_amoled", -16777216);
		}

		public static void setTuesdayColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_amoled", value).apply();
		}

		public static int getWednesdayColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_amoled", -16777216);
		}

		public static void setWednesdayColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_amoled", value).apply();
		}

		public static int getThursdayColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_amoled", -16777216);
		}

		public static void setThursdayColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_amoled", value).apply();
		}

		public static int getFridayColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_amoled", -16777216);
		}

		public static void setFridayColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_amoled", value).apply();
		}

		public static int getSaturdayColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_amoled", -16777216);
		}

		public static void setSaturdayColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_amoled", value).apply();
		}

		public static int getSundayColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_amoled", -16777216);
		}

		public static void setSundayColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_amoled", value).apply();
		}

		public static int getStatusbarColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_amoled", -16777216);
		}

		public static void setStatusbarColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_amoled", value).apply();
		}

		public static int getActionbarColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_amoled", -16777216);
		}

		public static void setActionbarColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_amoled", value).apply();
		}

		public static int getActionbarContentColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_amoled", -1);
		}

		public static void setActionbarContentColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_amoled", value).apply();
		}

		public static int getFavoritebarColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_amoled", -16777216);
		}

		public static void setFavoritebarColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_amoled", value).apply();
		}

		public static int getFavoritebarSelectedTextColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_amoled", -1);
		}

		public static void setFavoritebarSelectedTextColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_amoled", value).apply();
		}

		public static int getFavoritebarUnselectedTextColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_amoled", -4737097);
		}

		public static void setFavoritebarUnselectedTextColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_amoled", value).apply();
		}

		public static int getFabColorNormalAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_amoled", -1);
		}

		public static void setFabColorNormalAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_amoled", value).apply();
		}

		public static int getFabColorPressedAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_amoled", -4605511);
		}

		public static void setFabColorPressedAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_amoled", value).apply();
		}

		public static int getFabColorDimBackgroundAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_amoled", -586544630);
		}

		public static void setFabColorDimBackgroundAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_amoled", value).apply();
		}

		public static int getFabIconColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_amoled", -16777216);
		}

		public static void setFabIconColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_amoled", value).apply();
		}

		public static int getLastNextMonthBackgroundColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_amoled", -13684945);
		}

		public static void setLastNextMonthBackgroundColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_amoled", value).apply();
		}

		public static int getDrawerTopAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_amoled", -16777216);
		}

		public static void setDrawerTopAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_amoled", value).apply();
		}

		public static int getDrawerBottomAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_amoled", -16448251);
		}

		public static void setDrawerBottomAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_amoled", value).apply();
		}

		public static int getDrawerTopTextColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_amoled", -1);
		}

		public static void setDrawerTopTextColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_amoled", value).apply();
		}

		public static int getDrawerTopDateColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_amoled", -1);
		}

		public static void setDrawerTopDateColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_amoled", value).apply();
		}

		public static int getDrawerBottomContentColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_amoled", -1);
		}

		public static void setDrawerBottomContentColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_amoled", value).apply();
		}

		public static int getMonthPopupColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_amoled", -16777216);
		}

		public static void setMonthPopupColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_amoled", value).apply();
		}
	}

	/**
	 * The int settings in this group are stored raw with no range check. A getter returns whatever
	 * int was last saved, so callers must cope with values outside the range they expect.
	 */
	public static class Agenda {

		/**
		 * Returns 2 only while nothing has been saved. Once any value is written, that value is
		 * returned even if it equals no known option.
		 */
		public static int getAgendaShowDescription(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("agenda_show_description", 2);
		}

		public static void setAgendaShowDescription(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("agenda_show_description", value).apply();
		}

		/**
		 * The default of 3 applies only until the first save, and nothing here limits which ints
		 * may be stored.
		 */
		public static int getAgendaMultiDayEvents(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("agenda_multi_day_events", 3);
		}

		public static void setAgendaMultiDayEvents(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("agenda_multi_day_events", value).apply();
		}

		/**
		 * getBoolean throws ClassCastException if this key was ever written as another type, for
		 * example by a preference screen bound to the same key that stores Strings.
		 */
		public static boolean getAgendaEventsOverMidnight(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("agenda_events_over_midnight", true);
		}

		public static void setAgendaEventsOverMidnight(Context context, boolean value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("agenda_events_over_midnight", value).apply();
		}

		/**
		 * Defaults to false, unlike most booleans in this group. The absent-key default and the
		 * value a settings screen shows for the same key should stay equal, or the screen and this
		 * getter disagree until the first save.
		 */
		public static boolean getAgendaShowEmptyDays(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("agenda_show_empty_days", false);
		}

		public static void setAgendaShowEmptyDays(Context context, boolean value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("agenda_show_empty_days", value).apply();
		}

		public static boolean getAgendaShowLocation(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("agenda_show_location", true);
		}

		public static void setAgendaShowLocation(Context context, boolean value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("agenda_show_location", value).apply();
		}

		public static boolean getAgendaShowMapIcon(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("agenda_show_map_icon", true);
		}

		public static void setAgendaShowMapIcon(Context context, boolean value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("agenda_show_map_icon", value).apply();
		}

		public static boolean getAgendaShowLinkedContact(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("agenda_show_linked_contact", true);
		}

		public static void setAgendaShowLinkedContact(Context context, boolean value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("agenda_show_linked_contact", value).apply();
		}

		public static boolean getAgendaColorizeEventTitle(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("agenda_colorize_event_title", false);
		}

		public static void setAgendaColorizeEventTitle(Context context, boolean value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("agenda_colorize_event_title", value).apply();
		}

		public static boolean getAgendaColorizeDays(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("agenda_colorize_days", false);
		}

		public static void setAgendaColorizeDays(Context context, boolean value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("agenda_colorize_days", value).apply();
		}

		public static boolean getAgendaShowFullTitle(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("agenda_show_full_title", false);
		}

		public static void setAgendaShowFullTitle(Context context, boolean value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("agenda_show_full_title", value).apply();
		}

		public static boolean getAgendaDirectEditing(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("agenda_direct_editing", false);
		}

		public static void setAgendaDirectEditing(Context context, boolean value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("agenda_direct_editing", value).apply();
		}

		/**
		 * The layout and size settings both default to 2, but they are separate keys and neither
		 * constrains the other.
		 */
		public static int getAgendaColorBoxLayout(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("agenda_color_box_layout", 2);
		}

		public static void setAgendaColorBoxLayout(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("agenda_color_box_layout", value).apply();
		}

		public static int getAgendaColorBoxSize(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("agenda_color_box_size", 2);
		}

		public static void setAgendaColorBoxSize(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("agenda_color_box_size", value).apply();
		}

		/**
		 * A null default means the getter returns null, not an empty set, whenever this key has
		 * never been written or has been removed. Callers must check for null before iterating.
		 */
		public static final Set DEF_AGENDA_ALLDAY_INDICATOR = null;
		/**
		 * The returned set belongs to the SharedPreferences cache, and the Android contract
		 * forbids changing it. Copy it before adding or removing entries. The raw Set type means
		 * nothing here checks at compile time that the elements are Strings.
		 */
		public static Set getAgendaAlldayIndicator(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("agenda_allday_indicator", DEF_AGENDA_ALLDAY_INDICATOR);
		}

		/**
		 * Passing null removes the key, after which the getter falls back to the null default
		 * above. Hand in a new set rather than the instance returned by getAgendaAlldayIndicator,
		 * edited in place. The raw parameter type lets non-String elements through at compile
		 * time, so that check is left to callers.
		 */
		public static void setAgendaAlldayIndicator(Context context, Set def_set) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("agenda_allday_indicator", def_set).apply();
		}

		public static boolean getAgendaShowWeekNumber(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("agenda_show_week_number", true);
		}

		public static void setAgendaShowWeekNumber(Context context, boolean value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("agenda_show_week_number", value).apply();
		}

		/**
		 * Defaults to false until saved; like every setter here, the write is asynchronous, so a
		 * process that ends right after setAgendaShowWeather may not have the value on disk.
		 */
		public static boolean getAgendaShowWeather(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("agenda_show_weather", false);
		}

		public static void setAgendaShowWeather(Context context, boolean value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("agenda_show_weather", value).apply();
		}
	}
}
