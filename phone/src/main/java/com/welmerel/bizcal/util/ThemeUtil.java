/*
 * Reads, writes and derives per-theme colors and styles for an integer theme id, and moves
 * customised colors between themes when the app follows the system night mode. Getter and setter
 * tables route each id to a setting through Settings.Themecolor, while Default tables hold
 * built-in reference values. activateFollowSystemTheme records a light and a dark partner,
 * followSystemTheme swaps to the partner whose darkness matches the night mode, and
 * followSystemThemeTransferColors copies colors to the new theme. Each copied color must pass two
 * checks against the Default tables before getTransformedColor remaps it. Window helpers read the
 * stored theme to set bar appearance and elevation.
 */
package com.welmerel.bizcal.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.settings.ThemeColorPreferences;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Static helpers keyed by an int theme id from 0 to 22, the value Settings.Themecolor.getTheme
 * returns. Per-element getters return 0 for ids outside that range and setters ignore them. A new
 * theme therefore has to be added to every switch in this class.
 */
public abstract class ThemeUtil {

    /**
     * Palette for the non-weekday elements in getTransformedColor. Because it serves as both the
     * old and the new list there, the order of its 24 entries does not affect the mapping, but
     * membership does: a listed color is kept as is on a theme switch. The field is final, so the
     * reference cannot change, but any caller can still reassign its entries.
     */
    public static final int[] ADDITIONAL_ELEMENTS_COLORS = {-16732312, -16719723, -12222998, -12264632, -9377854,
            -6123265, -6830615, -7674647, -5084957, -4821415, -6232982, -3765249, -4013374, -3294018, -2841942,
            -2009114, -2072484, -31826, -65536, -50669, -11175, -266884, -39168, -21716};

	/**
	 * The excluded ids 18 to 21 are exactly the themes for which createNextThemeId has no partner
	 * and returns -1. Keep both lists in step when adding themes.
	 */
	public static boolean themeSupportsFollowSystemTheme(int theme) {
		// Any id other than 18, 19, 20 and 21 gives true, including the dark ids and ids outside 0
		// to 22. The four tests are plain inequalities with no side effects, so their order does
		// not change the result.
		return  theme != 20 &&
				theme != 21 &&
				theme != 18 &&
				theme != 19;
	}

	/**
	 * The dark picker style goes to exactly the isDarkTheme ids minus 1. Everything else,
	 * including unknown ids, gets the custom style.
	 */
	public static int getBetterPickersStyleThemeId(int theme) {
		// Example: theme 7 matches a case and gets the dark picker style, while themes 1, 19 and
		// 40 all reach default and get the custom style. The value returned is a style resource
		// id, not a theme id, so it must not be fed back into the other methods here.
		switch (theme) {
			case 3:
			case 5:
			case 7:
			case 9:
			case 11:
			case 13:
			case 15:
			case 17:
			case 22:
				return R.style.BetterPickersDialogFragment_Dark;
			default:
				return R.style.BetterPickersDialogFragment_Custom;
		}
	}

    /**
     * Theme 1 is dark in isDarkTheme but gets light dialogs. getBetterPickersStyleThemeId and
     * getMonthPopupDefaultColor also treat 1 as light, while every other dark id gets the dark
     * treatment.
     */
    public static boolean isDialogDarkThemed(int theme) {
        // This check has to come before the delegation below, because isDarkTheme(1) is true and
        // would otherwise give theme 1 dark dialogs.
        if (theme == 1) {
            return false;
        }

        // For every id other than 1 the answer is exactly isDarkTheme's, so 22 gives true, 19
        // gives false and any unknown id gives false.
        return isDarkTheme(theme);
    }

    /**
     * Compares only red, green and blue against 255, so a white text color counts as white
     * whatever its alpha.
     */
    public static boolean computeTextColorOnColoredBgIsWhite(int coloredBgColor) {
        // The choice of a readable text color for the background is made by SharedColorUtil; this
        // method only classifies the color that comes back.
        int textColor = SharedColorUtil.getTextColorForBackground(coloredBgColor);
        // Example: a returned color with red, green and blue all 255 and alpha 128 still gives
        // true, while red 255, green 255, blue 254 gives false, because each channel must be
        // exactly 255.
        return Color.red(textColor) == 255 && Color.green(textColor) == 255 && Color.blue(textColor) == 255;
    }

	/**
	 * Scales only the HSV value (brightness). The dark branch multiplies by 0.8 and the light
	 * branch divides by 0.75, so the two do not undo each other. Example: a value of 0.5 gives 0.4
	 * for dark and about 0.667 for light. Hue and saturation stay the same. Color.HSVToColor with
	 * a plain float array returns an opaque color, so any alpha of the input is lost.
	 */
	public static int getDarkerLighterColor(int color, boolean isDark) {
		// colorToHSV fills index 0 with hue in degrees and indexes 1 and 2 with saturation and
		// value, each in the range 0 to 1.
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		float value = hsv[2];
		if (isDark) {
			// Example: a value of 1.0 drops to 0.8. A value of 0 stays 0 in both branches, so
			// black comes back black whichever way isDark points.
			value *= 0.8f;
		} else {
			// Division can lift the value above 1, for example 0.9 / 0.75 = 1.2, and that number
			// is written back and handed to HSVToColor as it is.
			value /= 0.75f;
		}
		// Only index 2 is replaced, so hue and saturation come back exactly as colorToHSV produced
		// them.
		hsv[2] = value;
		return Color.HSVToColor(hsv);
	}

	/**
	 * Theme 2 gets a white navigation bar with dark icons (light appearance). Every other theme,
	 * dark or light, gets a black bar with light icons.
	 */
	public static void updateNavigationBarColor(BaseActivity activity) {

		// The controller wraps this activity's window and its decor view, so the appearance flag
		// set below applies to that window only.
		WindowInsetsControllerCompat windowInsetsControllerCompat =
				WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());

		// The theme is read from the settings on each call instead of being passed in, so this
		// overload acts on whatever theme is stored at that moment.
		if (Settings.Themecolor.getTheme(activity) == 2) {
			// The bar color goes through the activity's own method, while the icon appearance is
			// set separately on the controller; the two calls together change color and icons.
			activity.updateNavigationBarColor(Color.WHITE);
			// true selects dark navigation icons to pair with the white bar set on the line above.
			windowInsetsControllerCompat.setAppearanceLightNavigationBars(true);
		} else {
			// Every theme other than 2 lands here, the other light themes and any unknown id
			// included.
			activity.updateNavigationBarColor(Color.BLACK);
			// false selects light navigation icons to pair with the black bar.
			windowInsetsControllerCompat.setAppearanceLightNavigationBars(false);
		}
	}

    /**
     * Only exactly Color.WHITE selects the white bar with dark icons. Any other value ends in a
     * black bar set straight on the window, whatever color was passed.
     */
    public static void updateNavigationBarColor(BaseActivity activity, int navigationBarColor) {
		// Same controller lookup as the other overload; here the stored theme is not consulted at
		// all, only the color that was passed.
		WindowInsetsControllerCompat windowInsetsControllerCompat =
				WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());

		// Exact int comparison: an off-white, or white with any alpha other than 255, is not equal
		// to Color.WHITE and takes the black branch.
		if (navigationBarColor == Color.WHITE) {
			activity.updateNavigationBarColor(Color.WHITE);
			windowInsetsControllerCompat.setAppearanceLightNavigationBars(true);
		} else {
			// This branch sets the color directly on the window rather than through
			// activity.updateNavigationBarColor, which the white branch uses. Example: passing a
			// red color still ends in a black bar with light icons.
			activity.getWindow().setNavigationBarColor(Color.BLACK);
			windowInsetsControllerCompat.setAppearanceLightNavigationBars(false);
		}
    }

	/**
	 * A defaultStatusBarColor of 0 means the current theme's stored status bar color is used, so a
	 * fully transparent 0 cannot be passed as an explicit color. Dark status bar icons (light
	 * appearance) are chosen only when the computed icon color is exactly Color.BLACK.
	 */
	public static void updateStatusBarIconColor(Activity activity, int defaultStatusBarColor) {
		// Holds the icon color SharedColorUtil picks for a status bar color, not the status bar
		// color itself; only its comparison with Color.BLACK is used below.
		int color;

		// Example: with theme 4 stored, passing 0 makes the method use getStatusbarColor(activity,
		// 4); passing any non-zero color ignores the stored theme entirely.
		if (defaultStatusBarColor == 0) {
			// Read fresh from the settings, so the stored theme at call time decides which status
			// bar color is looked up.
			int themeConstant = Settings.Themecolor.getTheme(activity);
			// If the stored theme is outside 0 to 22, getStatusbarColor returns 0 and that 0 is
			// what SharedColorUtil receives as the background.
			color = SharedColorUtil.getStatusbarIconColor((ThemeUtil.getStatusbarColor(activity, themeConstant)));
		} else {
			// An explicit color skips the theme lookup, so no settings read happens on this
			// branch.
			color = SharedColorUtil.getStatusbarIconColor(defaultStatusBarColor);
		}

		// Controller for this activity's window; only the status bar appearance is changed here,
		// the navigation bar is left as it was.
		WindowInsetsControllerCompat windowInsetsControllerCompat =
				WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());

		// Anything other than exact Color.BLACK, a translucent black or a very dark grey included,
		// leads to light status bar icons.
		if (color == Color.BLACK) {
			windowInsetsControllerCompat.setAppearanceLightStatusBars(true);
		} else {
			windowInsetsControllerCompat.setAppearanceLightStatusBars(false);
		}
	}

    /**
     * In theme 2 the toolbar loses its elevation and updateWeekdayElevation gives that elevation
     * to the weekday row instead, so keep both methods in step. A null toolbar is ignored.
     */
    public static void updateToolbarElevation(Context context, Toolbar toolbar) {
        // With a null toolbar nothing is read, not even the theme setting, and the method returns
        // at once.
        if (toolbar != null) {
            // The stored theme is read on each call, so the elevation follows the theme active at
            // that moment rather than the one at creation.
            if (Settings.Themecolor.getTheme(context) == 2) {
                // Zero elevation drops the toolbar shadow; updateWeekdayElevation raises the
                // weekday row under the same theme test, so both should run after a theme change.
                toolbar.setElevation(0);
            } else {
                // getDimension returns the size in pixels for the current display, which is the
                // unit setElevation takes.
                toolbar.setElevation(context.getResources().getDimension(R.dimen.elevation_toolbar));
            }
        }
    }

    /**
     * Mirror of updateToolbarElevation: the weekday row is raised only in theme 2, using the same
     * toolbar elevation dimension. A null view is ignored.
     */
    public static void updateWeekdayElevation(Context context, View weekday) {
        // Same null rule as updateToolbarElevation: a null view skips the settings read and
        // changes nothing.
        if (weekday != null) {
            if (Settings.Themecolor.getTheme(context) == 2) {
                // Uses the toolbar's elevation dimension, so in theme 2 the weekday row gets
                // exactly the height the toolbar would have had in other themes.
                weekday.setElevation(context.getResources().getDimension(R.dimen.elevation_toolbar));
            } else {
                // For every theme other than 2 the weekday row is flat and the toolbar keeps its
                // elevation.
                weekday.setElevation(0);
            }
        }
    }

    /**
     * Only UI_MODE_NIGHT_YES counts as dark. NIGHT_NO and NIGHT_UNDEFINED both return false, so an
     * unknown night mode behaves like light mode.
     */
    public static boolean isSystemDarkModeEnabled(Context context) {
        // The mask keeps only the night bits of uiMode; the remaining bits carry the UI mode type,
        // and without the mask the switch would compare both fields at once.
        switch (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                return true;
            // Listing NIGHT_NO separately does not change the outcome, since the fall-through path
            // also returns false.
            case Configuration.UI_MODE_NIGHT_NO:
                return false;
            // UI_MODE_NIGHT_UNDEFINED and any other masked value end here and reach the final
            // return false.
            default:
        }
        return false;
    }

	/**
	 * Dark ids are the odd numbers from 1 to 17 plus 22. The odd ids 19 and 21 are light. Unknown
	 * ids count as light, so followSystemTheme and createNextThemeId handle them as light themes.
	 */
	public static boolean isDarkTheme(int theme) {
		// Example: 17 gives true, 19 gives false, 22 gives true, and 23 or -1 reach default and
		// give false.
		switch (theme) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 9:
			case 11:
			case 13:
			case 15:
            case 17:
            case 22:
				return true;

			default:
				return false;
		}
	}

    /**
     * Stored drawer header color of a theme. transformElementColors reads it for oldTheme and
     * newTheme under element id 6. Unknown ids return 0.
     */
    public static int getDrawerTopColor(Context context, int theme) {
        // transformElementColors calls this twice per switch: with oldTheme for the color to carry
        // over and with newTheme to check that its stored header color still equals
        // getDrawerTopDefaultColor(newTheme).
        switch (theme) {
            case 0:
                return Settings.Themecolor.getDrawerTopLight(context);
            case 1:
                return Settings.Themecolor.getDrawerTopDark(context);
            case 2:
                return Settings.Themecolor.getDrawerTopWhite(context);
            case 3:
                return Settings.Themecolor.getDrawerTopFullDark(context);
            case 4:
                return Settings.Themecolor.getDrawerTopBlueDiamond(context);
            case 5:
                return Settings.Themecolor.getDrawerTopDarkBlueDiamond(context);
            case 6:
                return Settings.Themecolor.getDrawerTopCyan(context);
            case 7:
                return Settings.Themecolor.getDrawerTopDarkCyan(context);
            case 8:
                return Settings.Themecolor.getDrawerTopVioletBloom(context);
            case 9:
                return Settings.Themecolor.getDrawerTopDarkVioletBloom(context);
            case 10:
                return Settings.Themecolor.getDrawerTopLightRed(context);
            case 11:
                return Settings.Themecolor.getDrawerTopDarkRed(context);
            case 12:
                return Settings.Themecolor.getDrawerTopMotherNature(context);
            case 13:
                return Settings.Themecolor.getDrawerTopDarkMotherNature(context);
            case 14:
                return Settings.Themecolor.getDrawerTopWarmSunset(context);
            case 15:
                return Settings.Themecolor.getDrawerTopDarkWarmSunset(context);
            case 16:
                return Settings.Themecolor.getDrawerTopGrey(context);
            case 17:
                return Settings.Themecolor.getDrawerTopDarkGrey(context);
            case 18:
                return Settings.Themecolor.getDrawerTopStrawberryCake(context);
            case 19:
                return Settings.Themecolor.getDrawerTopPinkLady(context);
            case 20:
                return Settings.Themecolor.getDrawerTopBlueSky(context);
            case 21:
                return Settings.Themecolor.getDrawerTopCaramelCoffee(context);
            case 22:
                return Settings.Themecolor.getDrawerTopAmoled(context);
            // 0 is also a valid color int, so a caller cannot tell an unknown id apart from a
            // theme whose stored header color happens to be 0.
            default:
                return 0;
        }
    }

    /**
     * Writes the drawer header color of one theme. transformElementColors uses it for element id
     * 6. Unknown ids write nothing.
     */
    protected static void setDrawerTopColor(Context context, int theme, int color) {
        // Within this class it is called only from transformElementColors, after
        // isElementColorMustTransform accepted element id 6, with a color mapped through
        // ADDITIONAL_ELEMENTS_COLORS.
        switch (theme) {
            case 0:
                Settings.Themecolor.setDrawerTopLight(context, color);
                break;
            case 1:
                Settings.Themecolor.setDrawerTopDark(context, color);
                break;
            case 2:
                Settings.Themecolor.setDrawerTopWhite(context, color);
                break;
            case 3:
                Settings.Themecolor.setDrawerTopFullDark(context, color);
                break;
            case 4:
                Settings.Themecolor.setDrawerTopBlueDiamond(context, color);
                break;
            case 5:
                Settings.Themecolor.setDrawerTopDarkBlueDiamond(context, color);
                break;
            case 6:
                Settings.Themecolor.setDrawerTopCyan(context, color);
                break;
            case 7:
                Settings.Themecolor.setDrawerTopDarkCyan(context, color);
                break;
            case 8:
                Settings.Themecolor.setDrawerTopVioletBloom(context, color);
                break;
            case 9:
                Settings.Themecolor.setDrawerTopDarkVioletBloom(context, color);
                break;
            case 10:
                Settings.Themecolor.setDrawerTopLightRed(context, color);
                break;
            case 11:
                Settings.Themecolor.setDrawerTopDarkRed(context, color);
                break;
            case 12:
                Settings.Themecolor.setDrawerTopMotherNature(context, color);
                break;
            case 13:
                Settings.Themecolor.setDrawerTopDarkMotherNature(context, color);
                break;
            case 14:
                Settings.Themecolor.setDrawerTopWarmSunset(context, color);
                break;
            case 15:
                Settings.Themecolor.setDrawerTopDarkWarmSunset(context, color);
                break;
            case 16:
                Settings.Themecolor.setDrawerTopGrey(context, color);
                break;
            case 17:
                Settings.Themecolor.setDrawerTopDarkGrey(context, color);
                break;
            case 18:
                Settings.Themecolor.setDrawerTopStrawberryCake(context, color);
                break;
            case 19:
                Settings.Themecolor.setDrawerTopPinkLady(context, color);
                break;
            case 20:
                Settings.Themecolor.setDrawerTopBlueSky(context, color);
                break;
            case 21:
                Settings.Themecolor.setDrawerTopCaramelCoffee(context, color);
                break;
            case 22:
                Settings.Themecolor.setDrawerTopAmoled(context, color);
                break;
        }
    }

    /**
     * Stored drawer bottom color of a theme, carried over under element id 7. Unknown ids return
     * 0.
     */
    public static int getDrawerBottomColor(Context context, int theme) {
        // Read for both themes under element id 7; the value stored for newTheme has to match
        // getDrawerBottomDefaultColor(newTheme) before anything is written back through
        // setDrawerBottomColor.
        switch (theme) {
            case 0:
                return Settings.Themecolor.getDrawerBottomLight(context);
            case 1:
                return Settings.Themecolor.getDrawerBottomDark(context);
            case 2:
                return Settings.Themecolor.getDrawerBottomWhite(context);
            case 3:
                return Settings.Themecolor.getDrawerBottomFullDark(context);
            case 4:
                return Settings.Themecolor.getDrawerBottomBlueDiamond(context);
            case 5:
                return Settings.Themecolor.getDrawerBottomDarkBlueDiamond(context);
            case 6:
                return Settings.Themecolor.getDrawerBottomCyan(context);
            case 7:
                return Settings.Themecolor.getDrawerBottomDarkCyan(context);
            case 8:
                return Settings.Themecolor.getDrawerBottomVioletBloom(context);
            case 9:
                return Settings.Themecolor.getDrawerBottomDarkVioletBloom(context);
            case 10:
                return Settings.Themecolor.getDrawerBottomLightRed(context);
            case 11:
                return Settings.Themecolor.getDrawerBottomDarkRed(context);
            case 12:
                return Settings.Themecolor.getDrawerBottomMotherNature(context);
            case 13:
                return Settings.Themecolor.getDrawerBottomDarkMotherNature(context);
            case 14:
                return Settings.Themecolor.getDrawerBottomWarmSunset(context);
            case 15:
                return Settings.Themecolor.getDrawerBottomDarkWarmSunset(context);
            case 16:
                return Settings.Themecolor.getDrawerBottomGrey(context);
            case 17:
                return Settings.Themecolor.getDrawerBottomDarkGrey(context);
            case 18:
                return Settings.Themecolor.getDrawerBottomStrawberryCake(context);
            case 19:
                return Settings.Themecolor.getDrawerBottomPinkLady(context);
            case 20:
                return Settings.Themecolor.getDrawerBottomBlueSky(context);
            case 21:
                return Settings.Themecolor.getDrawerBottomCaramelCoffee(context);
            case 22:
                return Settings.Themecolor.getDrawerBottomAmoled(context);
            default:
                // Example: for an unknown newTheme this gives 0, getDrawerBottomDefaultColor also
                // gives 0, so the transfer check can pass, and setDrawerBottomColor then writes
                // nothing for that id.
                return 0;
        }
    }

    /**
     * Writes the drawer bottom color of one theme for element id 7. Unknown ids write nothing.
     */
    protected static void setDrawerBottomColor(Context context, int theme, int color) {
        // Receives getTransformedColor's result with themeBased false, so the value is either
        // unchanged from ADDITIONAL_ELEMENTS_COLORS or the halved or doubled old color.
        switch (theme) {
            case 0:
                Settings.Themecolor.setDrawerBottomLight(context, color);
                break;
            case 1:
                Settings.Themecolor.setDrawerBottomDark(context, color);
                break;
            case 2:
                Settings.Themecolor.setDrawerBottomWhite(context, color);
                break;
            case 3:
                Settings.Themecolor.setDrawerBottomFullDark(context, color);
                break;
            case 4:
                Settings.Themecolor.setDrawerBottomBlueDiamond(context, color);
                break;
            case 5:
                Settings.Themecolor.setDrawerBottomDarkBlueDiamond(context, color);
                break;
            case 6:
                Settings.Themecolor.setDrawerBottomCyan(context, color);
                break;
            case 7:
                Settings.Themecolor.setDrawerBottomDarkCyan(context, color);
                break;
            case 8:
                Settings.Themecolor.setDrawerBottomVioletBloom(context, color);
                break;
            case 9:
                Settings.Themecolor.setDrawerBottomDarkVioletBloom(context, color);
                break;
            case 10:
                Settings.Themecolor.setDrawerBottomLightRed(context, color);
                break;
            case 11:
                Settings.Themecolor.setDrawerBottomDarkRed(context, color);
                break;
            case 12:
                Settings.Themecolor.setDrawerBottomMotherNature(context, color);
                break;
            case 13:
                Settings.Themecolor.setDrawerBottomDarkMotherNature(context, color);
                break;
            case 14:
                Settings.Themecolor.setDrawerBottomWarmSunset(context, color);
                break;
            case 15:
                Settings.Themecolor.setDrawerBottomDarkWarmSunset(context, color);
                break;
            case 16:
                Settings.Themecolor.setDrawerBottomGrey(context, color);
                break;
            case 17:
                Settings.Themecolor.setDrawerBottomDarkGrey(context, color);
                break;
            case 18:
                Settings.Themecolor.setDrawerBottomStrawberryCake(context, color);
                break;
            case 19:
                Settings.Themecolor.setDrawerBottomPinkLady(context, color);
                break;
            case 20:
                Settings.Themecolor.setDrawerBottomBlueSky(context, color);
                break;
            case 21:
                Settings.Themecolor.setDrawerBottomCaramelCoffee(context, color);
                break;
            case 22:
                Settings.Themecolor.setDrawerBottomAmoled(context, color);
                break;
        }
    }

    /**
     * Text color on the drawer header. It has no setter here and is not carried over on a theme
     * switch. Unknown ids return 0.
     */
    public static int getDrawerTopTextColor(Context context, int theme) {
        // This class has no writer for this setting, so a theme switch handled here leaves each
        // theme's header text color as it was stored.
        switch (theme) {
            case 0:
                return Settings.Themecolor.getDrawerTopTextColorLight(context);
            case 1:
                return Settings.Themecolor.getDrawerTopTextColorDark(context);
            case 2:
                return Settings.Themecolor.getDrawerTopTextColorWhite(context);
            case 3:
                return Settings.Themecolor.getDrawerTopTextColorFullDark(context);
            case 4:
                return Settings.Themecolor.getDrawerTopTextColorBlueDiamond(context);
            case 5:
                return Settings.Themecolor.getDrawerTopTextColorDarkBlueDiamond(context);
            case 6:
                return Settings.Themecolor.getDrawerTopTextColorCyan(context);
            case 7:
                return Settings.Themecolor.getDrawerTopTextColorDarkCyan(context);
            case 8:
                return Settings.Themecolor.getDrawerTopTextColorVioletBloom(context);
            case 9:
                return Settings.Themecolor.getDrawerTopTextColorDarkVioletBloom(context);
            case 10:
                return Settings.Themecolor.getDrawerTopTextColorLightRed(context);
            case 11:
                return Settings.Themecolor.getDrawerTopTextColorDarkRed(context);
            case 12:
                return Settings.Themecolor.getDrawerTopTextColorMotherNature(context);
            case 13:
                return Settings.Themecolor.getDrawerTopTextColorDarkMotherNature(context);
            case 14:
                return Settings.Themecolor.getDrawerTopTextColorWarmSunset(context);
            case 15:
                return Settings.Themecolor.getDrawerTopTextColorDarkWarmSunset(context);
            case 16:
                return Settings.Themecolor.getDrawerTopTextColorGrey(context);
            case 17:
                return Settings.Themecolor.getDrawerTopTextColorDarkGrey(context);
            case 18:
                return Settings.Themecolor.getDrawerTopTextColorStrawberryCake(context);
            case 19:
                return Settings.Themecolor.getDrawerTopTextColorPinkLady(context);
            case 20:
                return Settings.Themecolor.getDrawerTopTextColorBlueSky(context);
            case 21:
                return Settings.Themecolor.getDrawerTopTextColorCaramelCoffee(context);
            case 22:
                return Settings.Themecolor.getDrawerTopTextColorAmoled(context);
            default:
                // An unknown id returns 0 here, which is a fully transparent color if a caller
                // draws with it directly.
                return 0;
        }
    }

    /**
     * Date color on the drawer header. Like the header text color, it is not carried over on a
     * theme switch. Unknown ids return 0.
     */
    public static int getDrawerTopDateColor(Context context, int theme) {
        // Same 23 cases in the same order as getDrawerTopTextColor; each theme keeps its own date
        // color, read without any derivation.
        switch (theme) {
            case 0:
                return Settings.Themecolor.getDrawerTopDateColorLight(context);
            case 1:
                return Settings.Themecolor.getDrawerTopDateColorDark(context);
            case 2:
                return Settings.Themecolor.getDrawerTopDateColorWhite(context);
            case 3:
                return Settings.Themecolor.getDrawerTopDateColorFullDark(context);
            case 4:
                return Settings.Themecolor.getDrawerTopDateColorBlueDiamond(context);
            case 5:
                return Settings.Themecolor.getDrawerTopDateColorDarkBlueDiamond(context);
            case 6:
                return Settings.Themecolor.getDrawerTopDateColorCyan(context);
            case 7:
                return Settings.Themecolor.getDrawerTopDateColorDarkCyan(context);
            case 8:
                return Settings.Themecolor.getDrawerTopDateColorVioletBloom(context);
            case 9:
                return Settings.Themecolor.getDrawerTopDateColorDarkVioletBloom(context);
            case 10:
                return Settings.Themecolor.getDrawerTopDateColorLightRed(context);
            case 11:
                return Settings.Themecolor.getDrawerTopDateColorDarkRed(context);
            case 12:
                return Settings.Themecolor.getDrawerTopDateColorMotherNature(context);
            case 13:
                return Settings.Themecolor.getDrawerTopDateColorDarkMotherNature(context);
            case 14:
                return Settings.Themecolor.getDrawerTopDateColorWarmSunset(context);
            case 15:
                return Settings.Themecolor.getDrawerTopDateColorDarkWarmSunset(context);
            case 16:
                return Settings.Themecolor.getDrawerTopDateColorGrey(context);
            case 17:
                return Settings.Themecolor.getDrawerTopDateColorDarkGrey(context);
            case 18:
                return Settings.Themecolor.getDrawerTopDateColorStrawberryCake(context);
            case 19:
                return Settings.Themecolor.getDrawerTopDateColorPinkLady(context);
            case 20:
                return Settings.Themecolor.getDrawerTopDateColorBlueSky(context);
            case 21:
                return Settings.Themecolor.getDrawerTopDateColorCaramelCoffee(context);
            case 22:
                return Settings.Themecolor.getDrawerTopDateColorAmoled(context);
            default:
                return 0;
        }
    }

    /**
     * Content color of the drawer bottom area. It is read only and not carried over on a theme
     * switch. Unknown ids return 0.
     */
    public static int getDrawerBottomContentColor(Context context, int theme) {
        // Nothing in this class derives or scales this value; it is returned exactly as stored for
        // the given theme.
        switch (theme) {
            case 0:
                return Settings.Themecolor.getDrawerBottomContentColorLight(context);
            case 1:
                return Settings.Themecolor.getDrawerBottomContentColorDark(context);
            case 2:
                return Settings.Themecolor.getDrawerBottomContentColorWhite(context);
            case 3:
                return Settings.Themecolor.getDrawerBottomContentColorFullDark(context);
            case 4:
                return Settings.Themecolor.getDrawerBottomContentColorBlueDiamond(context);
            case 5:
                return Settings.Themecolor.getDrawerBottomContentColorDarkBlueDiamond(context);
            case 6:
                return Settings.Themecolor.getDrawerBottomContentColorCyan(context);
            case 7:
                return Settings.Themecolor.getDrawerBottomContentColorDarkCyan(context);
            case 8:
                return Settings.Themecolor.getDrawerBottomContentColorVioletBloom(context);
            case 9:
                return Settings.Themecolor.getDrawerBottomContentColorDarkVioletBloom(context);
            case 10:
                return Settings.Themecolor.getDrawerBottomContentColorLightRed(context);
            case 11:
                return Settings.Themecolor.getDrawerBottomContentColorDarkRed(context);
            case 12:
                return Settings.Themecolor.getDrawerBottomContentColorMotherNature(context);
            case 13:
                return Settings.Themecolor.getDrawerBottomContentColorDarkMotherNature(context);
            case 14:
                return Settings.Themecolor.getDrawerBottomContentColorWarmSunset(context);
            case 15:
                return Settings.Themecolor.getDrawerBottomContentColorDarkWarmSunset(context);
            case 16:
                return Settings.Themecolor.getDrawerBottomContentColorGrey(context);
            case 17:
                return Settings.Themecolor.getDrawerBottomContentColorDarkGrey(context);
            case 18:
                return Settings.Themecolor.getDrawerBottomContentColorStrawberryCake(context);
            case 19:
                return Settings.Themecolor.getDrawerBottomContentColorPinkLady(context);
            case 20:
                return Settings.Themecolor.getDrawerBottomContentColorBlueSky(context);
            case 21:
                return Settings.Themecolor.getDrawerBottomContentColorCaramelCoffee(context);
            case 22:
                return Settings.Themecolor.getDrawerBottomContentColorAmoled(context);
            default:
                return 0;
        }
    }

    /**
     * Derives the drawer's active row background from the current theme's drawer top color. Here
     * 0.75 is used in both directions, so darkening and lightening undo each other. Example: a
     * value of 0.6 becomes 0.45 when isTextLight is set and 0.8 otherwise. The result is opaque.
     */
    public static int getDrawerActiveBgColor(Context context, boolean isTextLight) {
        // Uses the stored theme rather than a parameter. An unknown stored theme gives 0 here,
        // which converts to an HSV value of 0 and ends as opaque black.
        int color = getDrawerTopColor(context, Settings.Themecolor.getTheme(context));
        float[] hsv = new float[3];
        // Example: a header value of 0.9 becomes 0.675 when the text is light, and 1.2 otherwise,
        // which is above 1 and goes on to HSVToColor as it is.
        float darker = 0.75f;
        Color.colorToHSV(color, hsv);
        float value = hsv[2];
        if (isTextLight) {
            value *= darker;
        } else {
            value /= darker;
        }
        // Hue and saturation of the header color are left untouched, so the active row keeps the
        // header's tint and only its brightness moves.
        hsv[2] = value;
        return Color.HSVToColor(hsv);
    }

	/**
	 * Stored today color of a theme. transformWeekdayColors reads it for newTheme to check that it
	 * still equals getDefaultTodayColor before overwriting it. Unknown ids return 0.
	 */
	protected static int getTodayColor(Context context, int theme) {
		// transformWeekdayColors calls this only with newTheme; the color being carried over is
		// read from SettingsHelper instead, without a theme argument.
		switch (theme) {
			case 0:
				return Settings.Themecolor.getTodayColorLight(context);
			case 1:
				return Settings.Themecolor.getTodayColorDark(context);
			case 2:
				return Settings.Themecolor.getTodayColorWhite(context);
			case 3:
				return Settings.Themecolor.getTodayColorFullDark(context);
			case 4:
				return Settings.Themecolor.getTodayColorBlueDiamond(context);
			case 5:
				return Settings.Themecolor.getTodayColorDarkBlueDiamond(context);
			case 6:
				return Settings.Themecolor.getTodayColorCyan(context);
			case 7:
				return Settings.Themecolor.getTodayColorDarkCyan(context);
			case 8:
				return Settings.Themecolor.getTodayColorVioletBloom(context);
			case 9:
				return Settings.Themecolor.getTodayColorDarkVioletBloom(context);
			case 10:
				return Settings.Themecolor.getTodayColorLightRed(context);
			case 11:
				return Settings.Themecolor.getTodayColorDarkRed(context);
			case 12:
				return Settings.Themecolor.getTodayColorMotherNature(context);
			case 13:
				return Settings.Themecolor.getTodayColorDarkMotherNature(context);
			case 14:
				return Settings.Themecolor.getTodayColorWarmSunset(context);
			case 15:
				return Settings.Themecolor.getTodayColorDarkWarmSunset(context);
			case 16:
				return Settings.Themecolor.getTodayColorGrey(context);
			case 17:
				return Settings.Themecolor.getTodayColorDarkGrey(context);
			case 18:
				return Settings.Themecolor.getTodayColorStrawberryCake(context);
			case 19:
				return Settings.Themecolor.getTodayColorPinkLady(context);
			case 20:
				return Settings.Themecolor.getTodayColorBlueSky(context);
			case 21:
				return Settings.Themecolor.getTodayColorCaramelCoffee(context);
			case 22:
				return Settings.Themecolor.getTodayColorAmoled(context);
			default:
				// Example: an unknown newTheme reads 0 here and getDefaultTodayColor also gives 0
				// for it, so the today check can pass, after which setTodayColor writes nothing.
				return 0;
		}
	}

	/**
	 * Writes the today color of one theme. Unknown ids write nothing.
	 */
	protected static void setTodayColor(Context context, int theme, int color) {
		// Called from transformWeekdayColors with a color mapped through the theme palettes, since
		// the today pass uses themeBased true.
		switch (theme) {
			case 0:
				Settings.Themecolor.setTodayColorLight(context, color);
				break;
			case 1:
				Settings.Themecolor.setTodayColorDark(context, color);
				break;
			case 2:
				Settings.Themecolor.setTodayColorWhite(context, color);
				break;
			case 3:
				Settings.Themecolor.setTodayColorFullDark(context, color);
				break;
			case 4:
				Settings.Themecolor.setTodayColorBlueDiamond(context, color);
				break;
			case 5:
				Settings.Themecolor.setTodayColorDarkBlueDiamond(context, color);
				break;
			case 6:
				Settings.Themecolor.setTodayColorCyan(context, color);
				break;
			case 7:
				Settings.Themecolor.setTodayColorDarkCyan(context, color);
				break;
			case 8:
				Settings.Themecolor.setTodayColorVioletBloom(context, color);
				break;
			case 9:
				Settings.Themecolor.setTodayColorDarkVioletBloom(context, color);
				break;
			case 10:
				Settings.Themecolor.setTodayColorLightRed(context, color);
				break;
			case 11:
				Settings.Themecolor.setTodayColorDarkRed(context, color);
				break;
			case 12:
				Settings.Themecolor.setTodayColorMotherNature(context, color);
				break;
			case 13:
				Settings.Themecolor.setTodayColorDarkMotherNature(context, color);
				break;
			case 14:
				Settings.Themecolor.setTodayColorWarmSunset(context, color);
				break;
			case 15:
				Settings.Themecolor.setTodayColorDarkWarmSunset(context, color);
				break;
			case 16:
				Settings.Themecolor.setTodayColorGrey(context, color);
				break;
			case 17:
				Settings.Themecolor.setTodayColorDarkGrey(context, color);
				break;
			case 18:
				Settings.Themecolor.setTodayColorStrawberryCake(context, color);
				break;
			case 19:
				Settings.Themecolor.setTodayColorPinkLady(context, color);
				break;
			case 20:
				Settings.Themecolor.setTodayColorBlueSky(context, color);
				break;
			case 21:
				Settings.Themecolor.setTodayColorCaramelCoffee(context, color);
				break;
			case 22:
				Settings.Themecolor.setTodayColorAmoled(context, color);
				break;
		}
	}

	/**
	 * Stored Monday color of a theme, checked against getDefaultMondayColor with element id 2.
	 * Unknown ids return 0.
	 */
	protected static int getMondayColor(Context context, int theme) {
		// Example: switching 0 to 3 passes getMondayColor(context, 3), which must still equal
		// -14671840, theme 3's Monday default, for the copy to happen.
		switch (theme) {
			case 0:
				return Settings.Themecolor.getMondayColorLight(context);
			case 1:
				return Settings.Themecolor.getMondayColorDark(context);
			case 2:
				return Settings.Themecolor.getMondayColorWhite(context);
			case 3:
				return Settings.Themecolor.getMondayColorFullDark(context);
			case 4:
				return Settings.Themecolor.getMondayColorBlueDiamond(context);
			case 5:
				return Settings.Themecolor.getMondayColorDarkBlueDiamond(context);
			case 6:
				return Settings.Themecolor.getMondayColorCyan(context);
			case 7:
				return Settings.Themecolor.getMondayColorDarkCyan(context);
			case 8:
				return Settings.Themecolor.getMondayColorVioletBloom(context);
			case 9:
				return Settings.Themecolor.getMondayColorDarkVioletBloom(context);
			case 10:
				return Settings.Themecolor.getMondayColorLightRed(context);
			case 11:
				return Settings.Themecolor.getMondayColorDarkRed(context);
			case 12:
				return Settings.Themecolor.getMondayColorMotherNature(context);
			case 13:
				return Settings.Themecolor.getMondayColorDarkMotherNature(context);
			case 14:
				return Settings.Themecolor.getMondayColorWarmSunset(context);
			case 15:
				return Settings.Themecolor.getMondayColorDarkWarmSunset(context);
			case 16:
				return Settings.Themecolor.getMondayColorGrey(context);
			case 17:
				return Settings.Themecolor.getMondayColorDarkGrey(context);
			case 18:
				return Settings.Themecolor.getMondayColorStrawberryCake(context);
			case 19:
				return Settings.Themecolor.getMondayColorPinkLady(context);
			case 20:
				return Settings.Themecolor.getMondayColorBlueSky(context);
			case 21:
				return Settings.Themecolor.getMondayColorCaramelCoffee(context);
			case 22:
				return Settings.Themecolor.getMondayColorAmoled(context);
			default:
				return 0;
		}
	}

	/**
	 * Writes the Monday color of one theme. Unknown ids write nothing.
	 */
	protected static void setMondayColor(Context context, int theme, int color) {
		// Written only for newTheme, so oldTheme's stored Monday color stays in place and is still
		// there if a later switch goes back.
		switch (theme) {
			case 0:
				Settings.Themecolor.setMondayColorLight(context, color);
				break;
			case 1:
				Settings.Themecolor.setMondayColorDark(context, color);
				break;
			case 2:
				Settings.Themecolor.setMondayColorWhite(context, color);
				break;
			case 3:
				Settings.Themecolor.setMondayColorFullDark(context, color);
				break;
			case 4:
				Settings.Themecolor.setMondayColorBlueDiamond(context, color);
				break;
			case 5:
				Settings.Themecolor.setMondayColorDarkBlueDiamond(context, color);
				break;
			case 6:
				Settings.Themecolor.setMondayColorCyan(context, color);
				break;
			case 7:
				Settings.Themecolor.setMondayColorDarkCyan(context, color);
				break;
			case 8:
				Settings.Themecolor.setMondayColorVioletBloom(context, color);
				break;
			case 9:
				Settings.Themecolor.setMondayColorDarkVioletBloom(context, color);
				break;
			case 10:
				Settings.Themecolor.setMondayColorLightRed(context, color);
				break;
			case 11:
				Settings.Themecolor.setMondayColorDarkRed(context, color);
				break;
			case 12:
				Settings.Themecolor.setMondayColorMotherNature(context, color);
				break;
			case 13:
				Settings.Themecolor.setMondayColorDarkMotherNature(context, color);
				break;
			case 14:
				Settings.Themecolor.setMondayColorWarmSunset(context, color);
				break;
			case 15:
				Settings.Themecolor.setMondayColorDarkWarmSunset(context, color);
				break;
			case 16:
				Settings.Themecolor.setMondayColorGrey(context, color);
				break;
			case 17:
				Settings.Themecolor.setMondayColorDarkGrey(context, color);
				break;
			case 18:
				Settings.Themecolor.setMondayColorStrawberryCake(context, color);
				break;
			case 19:
				Settings.Themecolor.setMondayColorPinkLady(context, color);
				break;
			case 20:
				Settings.Themecolor.setMondayColorBlueSky(context, color);
				break;
			case 21:
				Settings.Themecolor.setMondayColorCaramelCoffee(context, color);
				break;
			case 22:
				Settings.Themecolor.setMondayColorAmoled(context, color);
				break;
		}
	}

	/**
	 * Stored Tuesday color of a theme, element id 3 in the weekday transfer. Unknown ids return 0.
	 */
	protected static int getTuesdayColor(Context context, int theme) {
		// Like the other day getters it is read for newTheme only; the old Tuesday color comes
		// from SettingsHelper.Themecolor.getTuesdayColor with no theme argument.
		switch (theme) {
			case 0:
				return Settings.Themecolor.getTuesdayColorLight(context);
			case 1:
				return Settings.Themecolor.getTuesdayColorDark(context);
			case 2:
				return Settings.Themecolor.getTuesdayColorWhite(context);
			case 3:
				return Settings.Themecolor.getTuesdayColorFullDark(context);
			case 4:
				return Settings.Themecolor.getTuesdayColorBlueDiamond(context);
			case 5:
				return Settings.Themecolor.getTuesdayColorDarkBlueDiamond(context);
			case 6:
				return Settings.Themecolor.getTuesdayColorCyan(context);
			case 7:
				return Settings.Themecolor.getTuesdayColorDarkCyan(context);
			case 8:
				return Settings.Themecolor.getTuesdayColorVioletBloom(context);
			case 9:
				return Settings.Themecolor.getTuesdayColorDarkVioletBloom(context);
			case 10:
				return Settings.Themecolor.getTuesdayColorLightRed(context);
			case 11:
				return Settings.Themecolor.getTuesdayColorDarkRed(context);
			case 12:
				return Settings.Themecolor.getTuesdayColorMotherNature(context);
			case 13:
				return Settings.Themecolor.getTuesdayColorDarkMotherNature(context);
			case 14:
				return Settings.Themecolor.getTuesdayColorWarmSunset(context);
			case 15:
				return Settings.Themecolor.getTuesdayColorDarkWarmSunset(context);
			case 16:
				return Settings.Themecolor.getTuesdayColorGrey(context);
			case 17:
				return Settings.Themecolor.getTuesdayColorDarkGrey(context);
			case 18:
				return Settings.Themecolor.getTuesdayColorStrawberryCake(context);
			case 19:
				return Settings.Themecolor.getTuesdayColorPinkLady(context);
			case 20:
				return Settings.Themecolor.getTuesdayColorBlueSky(context);
			case 21:
				return Settings.Themecolor.getTuesdayColorCaramelCoffee(context);
			case 22:
				return Settings.Themecolor.getTuesdayColorAmoled(context);
			default:
				return 0;
		}
	}

	/**
	 * Writes the Tuesday color of one theme. Unknown ids write nothing.
	 */
	protected static void setTuesdayColor(Context context, int theme, int color) {
		// The value written is a newTheme palette entry when the old color was found in oldTheme's
		// palette, otherwise a darkened or brightened copy of the old color.
		switch (theme) {
			case 0:
				Settings.Themecolor.setTuesdayColorLight(context, color);
				break;
			case 1:
				Settings.Themecolor.setTuesdayColorDark(context, color);
				break;
			case 2:
				Settings.Themecolor.setTuesdayColorWhite(context, color);
				break;
			case 3:
				Settings.Themecolor.setTuesdayColorFullDark(context, color);
				break;
			case 4:
				Settings.Themecolor.setTuesdayColorBlueDiamond(context, color);
				break;
			case 5:
				Settings.Themecolor.setTuesdayColorDarkBlueDiamond(context, color);
				break;
			case 6:
				Settings.Themecolor.setTuesdayColorCyan(context, color);
				break;
			case 7:
				Settings.Themecolor.setTuesdayColorDarkCyan(context, color);
				break;
			case 8:
				Settings.Themecolor.setTuesdayColorVioletBloom(context, color);
				break;
			case 9:
				Settings.Themecolor.setTuesdayColorDarkVioletBloom(context, color);
				break;
			case 10:
				Settings.Themecolor.setTuesdayColorLightRed(context, color);
				break;
			case 11:
				Settings.Themecolor.setTuesdayColorDarkRed(context, color);
				break;
			case 12:
				Settings.Themecolor.setTuesdayColorMotherNature(context, color);
				break;
			case 13:
				Settings.Themecolor.setTuesdayColorDarkMotherNature(context, color);
				break;
			case 14:
				Settings.Themecolor.setTuesdayColorWarmSunset(context, color);
				break;
			case 15:
				Settings.Themecolor.setTuesdayColorDarkWarmSunset(context, color);
				break;
			case 16:
				Settings.Themecolor.setTuesdayColorGrey(context, color);
				break;
			case 17:
				Settings.Themecolor.setTuesdayColorDarkGrey(context, color);
				break;
			case 18:
				Settings.Themecolor.setTuesdayColorStrawberryCake(context, color);
				break;
			case 19:
				Settings.Themecolor.setTuesdayColorPinkLady(context, color);
				break;
			case 20:
				Settings.Themecolor.setTuesdayColorBlueSky(context, color);
				break;
			case 21:
				Settings.Themecolor.setTuesdayColorCaramelCoffee(context, color);
				break;
			case 22:
				Settings.Themecolor.setTuesdayColorAmoled(context, color);
				break;
		}
	}

	/**
	 * Stored Wednesday color of a theme, element id 4 in the weekday transfer. Unknown ids return
	 * 0.
	 */
	protected static int getWednesdayColor(Context context, int theme) {
		// Example: switching 22 to 2 checks the value stored for theme 2 against
		// getDefaultWednesdayColor(2), which is Color.WHITE, while the old color is compared with
		// 22's default, Color.BLACK.
		switch (theme) {
			case 0:
				return Settings.Themecolor.getWednesdayColorLight(context);
			case 1:
				return Settings.Themecolor.getWednesdayColorDark(context);
			case 2:
				return Settings.Themecolor.getWednesdayColorWhite(context);
			case 3:
				return Settings.Themecolor.getWednesdayColorFullDark(context);
			case 4:
				return Settings.Themecolor.getWednesdayColorBlueDiamond(context);
			case 5:
				return Settings.Themecolor.getWednesdayColorDarkBlueDiamond(context);
			case 6:
				return Settings.Themecolor.getWednesdayColorCyan(context);
			case 7:
				return Settings.Themecolor.getWednesdayColorDarkCyan(context);
			case 8:
				return Settings.Themecolor.getWednesdayColorVioletBloom(context);
			case 9:
				return Settings.Themecolor.getWednesdayColorDarkVioletBloom(context);
			case 10:
				return Settings.Themecolor.getWednesdayColorLightRed(context);
			case 11:
				return Settings.Themecolor.getWednesdayColorDarkRed(context);
			case 12:
				return Settings.Themecolor.getWednesdayColorMotherNature(context);
			case 13:
				return Settings.Themecolor.getWednesdayColorDarkMotherNature(context);
			case 14:
				return Settings.Themecolor.getWednesdayColorWarmSunset(context);
			case 15:
				return Settings.Themecolor.getWednesdayColorDarkWarmSunset(context);
			case 16:
				return Settings.Themecolor.getWednesdayColorGrey(context);
			case 17:
				return Settings.Themecolor.getWednesdayColorDarkGrey(context);
			case 18:
				return Settings.Themecolor.getWednesdayColorStrawberryCake(context);
			case 19:
				return Settings.Themecolor.getWednesdayColorPinkLady(context);
			case 20:
				return Settings.Themecolor.getWednesdayColorBlueSky(context);
			case 21:
				return Settings.Themecolor.getWednesdayColorCaramelCoffee(context);
			case 22:
				return Settings.Themecolor.getWednesdayColorAmoled(context);
			default:
				return 0;
		}
	}

	/**
	 * Writes the Wednesday color of one theme. Unknown ids write nothing.
	 */
	protected static void setWednesdayColor(Context context, int theme, int color) {
		// Receives getTransformedColor(wednesdayColor, oldTheme, newTheme, true), the same palette
		// mapping the other days use.
		switch (theme) {
			case 0:
				Settings.Themecolor.setWednesdayColorLight(context, color);
				break;
			case 1:
				Settings.Themecolor.setWednesdayColorDark(context, color);
				break;
			case 2:
				Settings.Themecolor.setWednesdayColorWhite(context, color);
				break;
			case 3:
				Settings.Themecolor.setWednesdayColorFullDark(context, color);
				break;
			case 4:
				Settings.Themecolor.setWednesdayColorBlueDiamond(context, color);
				break;
			case 5:
				Settings.Themecolor.setWednesdayColorDarkBlueDiamond(context, color);
				break;
			case 6:
				Settings.Themecolor.setWednesdayColorCyan(context, color);
				break;
			case 7:
				Settings.Themecolor.setWednesdayColorDarkCyan(context, color);
				break;
			case 8:
				Settings.Themecolor.setWednesdayColorVioletBloom(context, color);
				break;
			case 9:
				Settings.Themecolor.setWednesdayColorDarkVioletBloom(context, color);
				break;
			case 10:
				Settings.Themecolor.setWednesdayColorLightRed(context, color);
				break;
			case 11:
				Settings.Themecolor.setWednesdayColorDarkRed(context, color);
				break;
			case 12:
				Settings.Themecolor.setWednesdayColorMotherNature(context, color);
				break;
			case 13:
				Settings.Themecolor.setWednesdayColorDarkMotherNature(context, color);
				break;
			case 14:
				Settings.Themecolor.setWednesdayColorWarmSunset(context, color);
				break;
			case 15:
				Settings.Themecolor.setWednesdayColorDarkWarmSunset(context, color);
				break;
			case 16:
				Settings.Themecolor.setWednesdayColorGrey(context, color);
				break;
			case 17:
				Settings.Themecolor.setWednesdayColorDarkGrey(context, color);
				break;
			case 18:
				Settings.Themecolor.setWednesdayColorStrawberryCake(context, color);
				break;
			case 19:
				Settings.Themecolor.setWednesdayColorPinkLady(context, color);
				break;
			case 20:
				Settings.Themecolor.setWednesdayColorBlueSky(context, color);
				break;
			case 21:
				Settings.Themecolor.setWednesdayColorCaramelCoffee(context, color);
				break;
			case 22:
				Settings.Themecolor.setWednesdayColorAmoled(context, color);
				break;
		}
	}

	/**
	 * Stored Thursday color of a theme, element id 5 in the weekday transfer. Unknown ids return
	 * 0.
	 */
	protected static int getThursdayColor(Context context, int theme) {
		// Read for newTheme under element id 5; the current Thursday color itself comes from
		// SettingsHelper without a theme argument.
		switch (theme) {
			case 0:
				return Settings.Themecolor.getThursdayColorLight(context);
			case 1:
				return Settings.Themecolor.getThursdayColorDark(context);
			case 2:
				return Settings.Themecolor.getThursdayColorWhite(context);
			case 3:
				return Settings.Themecolor.getThursdayColorFullDark(context);
			case 4:
				return Settings.Themecolor.getThursdayColorBlueDiamond(context);
			case 5:
				return Settings.Themecolor.getThursdayColorDarkBlueDiamond(context);
			case 6:
				return Settings.Themecolor.getThursdayColorCyan(context);
			case 7:
				return Settings.Themecolor.getThursdayColorDarkCyan(context);
			case 8:
				return Settings.Themecolor.getThursdayColorVioletBloom(context);
			case 9:
				return Settings.Themecolor.getThursdayColorDarkVioletBloom(context);
			case 10:
				return Settings.Themecolor.getThursdayColorLightRed(context);
			case 11:
				return Settings.Themecolor.getThursdayColorDarkRed(context);
			case 12:
				return Settings.Themecolor.getThursdayColorMotherNature(context);
			case 13:
				return Settings.Themecolor.getThursdayColorDarkMotherNature(context);
			case 14:
				return Settings.Themecolor.getThursdayColorWarmSunset(context);
			case 15:
				return Settings.Themecolor.getThursdayColorDarkWarmSunset(context);
			case 16:
				return Settings.Themecolor.getThursdayColorGrey(context);
			case 17:
				return Settings.Themecolor.getThursdayColorDarkGrey(context);
			case 18:
				return Settings.Themecolor.getThursdayColorStrawberryCake(context);
			case 19:
				return Settings.Themecolor.getThursdayColorPinkLady(context);
			case 20:
				return Settings.Themecolor.getThursdayColorBlueSky(context);
			case 21:
				return Settings.Themecolor.getThursdayColorCaramelCoffee(context);
			case 22:
				return Settings.Themecolor.getThursdayColorAmoled(context);
			default:
				return 0;
		}
	}

	/**
	 * Writes the Thursday color of one theme. Unknown ids write nothing.
	 */
	protected static void setThursdayColor(Context context, int theme, int color) {
		// Like the other day setters it only ever targets newTheme inside this class, never
		// oldTheme.
		switch (theme) {
			case 0:
				Settings.Themecolor.setThursdayColorLight(context, color);
				break;
			case 1:
				Settings.Themecolor.setThursdayColorDark(context, color);
				break;
			case 2:
				Settings.Themecolor.setThursdayColorWhite(context, color);
				break;
			case 3:
				Settings.Themecolor.setThursdayColorFullDark(context, color);
				break;
			case 4:
				Settings.Themecolor.setThursdayColorBlueDiamond(context, color);
				break;
			case 5:
				Settings.Themecolor.setThursdayColorDarkBlueDiamond(context, color);
				break;
			case 6:
				Settings.Themecolor.setThursdayColorCyan(context, color);
				break;
			case 7:
				Settings.Themecolor.setThursdayColorDarkCyan(context, color);
				break;
			case 8:
				Settings.Themecolor.setThursdayColorVioletBloom(context, color);
				break;
			case 9:
				Settings.Themecolor.setThursdayColorDarkVioletBloom(context, color);
				break;
			case 10:
				Settings.Themecolor.setThursdayColorLightRed(context, color);
				break;
			case 11:
				Settings.Themecolor.setThursdayColorDarkRed(context, color);
				break;
			case 12:
				Settings.Themecolor.setThursdayColorMotherNature(context, color);
				break;
			case 13:
				Settings.Themecolor.setThursdayColorDarkMotherNature(context, color);
				break;
			case 14:
				Settings.Themecolor.setThursdayColorWarmSunset(context, color);
				break;
			case 15:
				Settings.Themecolor.setThursdayColorDarkWarmSunset(context, color);
				break;
			case 16:
				Settings.Themecolor.setThursdayColorGrey(context, color);
				break;
			case 17:
				Settings.Themecolor.setThursdayColorDarkGrey(context, color);
				break;
			case 18:
				Settings.Themecolor.setThursdayColorStrawberryCake(context, color);
				break;
			case 19:
				Settings.Themecolor.setThursdayColorPinkLady(context, color);
				break;
			case 20:
				Settings.Themecolor.setThursdayColorBlueSky(context, color);
				break;
			case 21:
				Settings.Themecolor.setThursdayColorCaramelCoffee(context, color);
				break;
			case 22:
				Settings.Themecolor.setThursdayColorAmoled(context, color);
				break;
		}
	}

	/**
	 * Stored Friday color of a theme, element id 6 in the weekday transfer. Unknown ids return 0.
	 */
	protected static int getFridayColor(Context context, int theme) {
		// Example: switching 5 to 4 requires this to return Color.WHITE for theme 4, the light day
		// default, before the mapped Friday color is written.
		switch (theme) {
			case 0:
				return Settings.Themecolor.getFridayColorLight(context);
			case 1:
				return Settings.Themecolor.getFridayColorDark(context);
			case 2:
				return Settings.Themecolor.getFridayColorWhite(context);
			case 3:
				return Settings.Themecolor.getFridayColorFullDark(context);
			case 4:
				return Settings.Themecolor.getFridayColorBlueDiamond(context);
			case 5:
				return Settings.Themecolor.getFridayColorDarkBlueDiamond(context);
			case 6:
				return Settings.Themecolor.getFridayColorCyan(context);
			case 7:
				return Settings.Themecolor.getFridayColorDarkCyan(context);
			case 8:
				return Settings.Themecolor.getFridayColorVioletBloom(context);
			case 9:
				return Settings.Themecolor.getFridayColorDarkVioletBloom(context);
			case 10:
				return Settings.Themecolor.getFridayColorLightRed(context);
			case 11:
				return Settings.Themecolor.getFridayColorDarkRed(context);
			case 12:
				return Settings.Themecolor.getFridayColorMotherNature(context);
			case 13:
				return Settings.Themecolor.getFridayColorDarkMotherNature(context);
			case 14:
				return Settings.Themecolor.getFridayColorWarmSunset(context);
			case 15:
				return Settings.Themecolor.getFridayColorDarkWarmSunset(context);
			case 16:
				return Settings.Themecolor.getFridayColorGrey(context);
			case 17:
				return Settings.Themecolor.getFridayColorDarkGrey(context);
			case 18:
				return Settings.Themecolor.getFridayColorStrawberryCake(context);
			case 19:
				return Settings.Themecolor.getFridayColorPinkLady(context);
			case 20:
				return Settings.Themecolor.getFridayColorBlueSky(context);
			case 21:
				return Settings.Themecolor.getFridayColorCaramelCoffee(context);
			case 22:
				return Settings.Themecolor.getFridayColorAmoled(context);
			default:
				return 0;
		}
	}

	/**
	 * Writes the Friday color of one theme. Unknown ids write nothing.
	 */
	protected static void setFridayColor(Context context, int theme, int color) {
		// Called with a palette-mapped color; if the old Friday color was not in oldTheme's
		// palette, the value is manipulateColor's output instead.
		switch (theme) {
			case 0:
				Settings.Themecolor.setFridayColorLight(context, color);
				break;
			case 1:
				Settings.Themecolor.setFridayColorDark(context, color);
				break;
			case 2:
				Settings.Themecolor.setFridayColorWhite(context, color);
				break;
			case 3:
				Settings.Themecolor.setFridayColorFullDark(context, color);
				break;
			case 4:
				Settings.Themecolor.setFridayColorBlueDiamond(context, color);
				break;
			case 5:
				Settings.Themecolor.setFridayColorDarkBlueDiamond(context, color);
				break;
			case 6:
				Settings.Themecolor.setFridayColorCyan(context, color);
				break;
			case 7:
				Settings.Themecolor.setFridayColorDarkCyan(context, color);
				break;
			case 8:
				Settings.Themecolor.setFridayColorVioletBloom(context, color);
				break;
			case 9:
				Settings.Themecolor.setFridayColorDarkVioletBloom(context, color);
				break;
			case 10:
				Settings.Themecolor.setFridayColorLightRed(context, color);
				break;
			case 11:
				Settings.Themecolor.setFridayColorDarkRed(context, color);
				break;
			case 12:
				Settings.Themecolor.setFridayColorMotherNature(context, color);
				break;
			case 13:
				Settings.Themecolor.setFridayColorDarkMotherNature(context, color);
				break;
			case 14:
				Settings.Themecolor.setFridayColorWarmSunset(context, color);
				break;
			case 15:
				Settings.Themecolor.setFridayColorDarkWarmSunset(context, color);
				break;
			case 16:
				Settings.Themecolor.setFridayColorGrey(context, color);
				break;
			case 17:
				Settings.Themecolor.setFridayColorDarkGrey(context, color);
				break;
			case 18:
				Settings.Themecolor.setFridayColorStrawberryCake(context, color);
				break;
			case 19:
				Settings.Themecolor.setFridayColorPinkLady(context, color);
				break;
			case 20:
				Settings.Themecolor.setFridayColorBlueSky(context, color);
				break;
			case 21:
				Settings.Themecolor.setFridayColorCaramelCoffee(context, color);
				break;
			case 22:
				Settings.Themecolor.setFridayColorAmoled(context, color);
				break;
		}
	}

	/**
	 * Stored Saturday color of a theme, element id 7 in the weekday transfer. Unknown ids return
	 * 0.
	 */
	protected static int getSaturdayColor(Context context, int theme) {
		// Saturday is the last day in transformWeekdayColors, passed as element id 7 with this
		// getter's value for newTheme.
		switch (theme) {
			case 0:
				return Settings.Themecolor.getSaturdayColorLight(context);
			case 1:
				return Settings.Themecolor.getSaturdayColorDark(context);
			case 2:
				return Settings.Themecolor.getSaturdayColorWhite(context);
			case 3:
				return Settings.Themecolor.getSaturdayColorFullDark(context);
			case 4:
				return Settings.Themecolor.getSaturdayColorBlueDiamond(context);
			case 5:
				return Settings.Themecolor.getSaturdayColorDarkBlueDiamond(context);
			case 6:
				return Settings.Themecolor.getSaturdayColorCyan(context);
			case 7:
				return Settings.Themecolor.getSaturdayColorDarkCyan(context);
			case 8:
				return Settings.Themecolor.getSaturdayColorVioletBloom(context);
			case 9:
				return Settings.Themecolor.getSaturdayColorDarkVioletBloom(context);
			case 10:
				return Settings.Themecolor.getSaturdayColorLightRed(context);
			case 11:
				return Settings.Themecolor.getSaturdayColorDarkRed(context);
			case 12:
				return Settings.Themecolor.getSaturdayColorMotherNature(context);
			case 13:
				return Settings.Themecolor.getSaturdayColorDarkMotherNature(context);
			case 14:
				return Settings.Themecolor.getSaturdayColorWarmSunset(context);
			case 15:
				return Settings.Themecolor.getSaturdayColorDarkWarmSunset(context);
			case 16:
				return Settings.Themecolor.getSaturdayColorGrey(context);
			case 17:
				return Settings.Themecolor.getSaturdayColorDarkGrey(context);
			case 18:
				return Settings.Themecolor.getSaturdayColorStrawberryCake(context);
			case 19:
				return Settings.Themecolor.getSaturdayColorPinkLady(context);
			case 20:
				return Settings.Themecolor.getSaturdayColorBlueSky(context);
			case 21:
				return Settings.Themecolor.getSaturdayColorCaramelCoffee(context);
			case 22:
				return Settings.Themecolor.getSaturdayColorAmoled(context);
			default:
				return 0;
		}
	}

	/**
	 * Writes the Saturday color of one theme. Unknown ids write nothing.
	 */
	protected static void setSaturdayColor(Context context, int theme, int color) {
		// Writes the Saturday color of newTheme after isWeekdayColorMustTransform accepted id 7.
		switch (theme) {
			case 0:
				Settings.Themecolor.setSaturdayColorLight(context, color);
				break;
			case 1:
				Settings.Themecolor.setSaturdayColorDark(context, color);
				break;
			case 2:
				Settings.Themecolor.setSaturdayColorWhite(context, color);
				break;
			case 3:
				Settings.Themecolor.setSaturdayColorFullDark(context, color);
				break;
			case 4:
				Settings.Themecolor.setSaturdayColorBlueDiamond(context, color);
				break;
			case 5:
				Settings.Themecolor.setSaturdayColorDarkBlueDiamond(context, color);
				break;
			case 6:
				Settings.Themecolor.setSaturdayColorCyan(context, color);
				break;
			case 7:
				Settings.Themecolor.setSaturdayColorDarkCyan(context, color);
				break;
			case 8:
				Settings.Themecolor.setSaturdayColorVioletBloom(context, color);
				break;
			case 9:
				Settings.Themecolor.setSaturdayColorDarkVioletBloom(context, color);
				break;
			case 10:
				Settings.Themecolor.setSaturdayColorLightRed(context, color);
				break;
			case 11:
				Settings.Themecolor.setSaturdayColorDarkRed(context, color);
				break;
			case 12:
				Settings.Themecolor.setSaturdayColorMotherNature(context, color);
				break;
			case 13:
				Settings.Themecolor.setSaturdayColorDarkMotherNature(context, color);
				break;
			case 14:
				Settings.Themecolor.setSaturdayColorWarmSunset(context, color);
				break;
			case 15:
				Settings.Themecolor.setSaturdayColorDarkWarmSunset(context, color);
				break;
			case 16:
				Settings.Themecolor.setSaturdayColorGrey(context, color);
				break;
			case 17:
				Settings.Themecolor.setSaturdayColorDarkGrey(context, color);
				break;
			case 18:
				Settings.Themecolor.setSaturdayColorStrawberryCake(context, color);
				break;
			case 19:
				Settings.Themecolor.setSaturdayColorPinkLady(context, color);
				break;
			case 20:
				Settings.Themecolor.setSaturdayColorBlueSky(context, color);
				break;
			case 21:
				Settings.Themecolor.setSaturdayColorCaramelCoffee(context, color);
				break;
			case 22:
				Settings.Themecolor.setSaturdayColorAmoled(context, color);
				break;
		}
	}

	/**
	 * Stored Sunday color of a theme. It is element id 1 in the weekday transfer, not 7. Unknown
	 * ids return 0.
	 */
	protected static int getSundayColor(Context context, int theme) {
		// Sunday runs second in transformWeekdayColors, right after today and before Monday, which
		// is why its element id is 1.
		switch (theme) {
			case 0:
				return Settings.Themecolor.getSundayColorLight(context);
			case 1:
				return Settings.Themecolor.getSundayColorDark(context);
			case 2:
				return Settings.Themecolor.getSundayColorWhite(context);
			case 3:
				return Settings.Themecolor.getSundayColorFullDark(context);
			case 4:
				return Settings.Themecolor.getSundayColorBlueDiamond(context);
			case 5:
				return Settings.Themecolor.getSundayColorDarkBlueDiamond(context);
			case 6:
				return Settings.Themecolor.getSundayColorCyan(context);
			case 7:
				return Settings.Themecolor.getSundayColorDarkCyan(context);
			case 8:
				return Settings.Themecolor.getSundayColorVioletBloom(context);
			case 9:
				return Settings.Themecolor.getSundayColorDarkVioletBloom(context);
			case 10:
				return Settings.Themecolor.getSundayColorLightRed(context);
			case 11:
				return Settings.Themecolor.getSundayColorDarkRed(context);
			case 12:
				return Settings.Themecolor.getSundayColorMotherNature(context);
			case 13:
				return Settings.Themecolor.getSundayColorDarkMotherNature(context);
			case 14:
				return Settings.Themecolor.getSundayColorWarmSunset(context);
			case 15:
				return Settings.Themecolor.getSundayColorDarkWarmSunset(context);
			case 16:
				return Settings.Themecolor.getSundayColorGrey(context);
			case 17:
				return Settings.Themecolor.getSundayColorDarkGrey(context);
			case 18:
				return Settings.Themecolor.getSundayColorStrawberryCake(context);
			case 19:
				return Settings.Themecolor.getSundayColorPinkLady(context);
			case 20:
				return Settings.Themecolor.getSundayColorBlueSky(context);
			case 21:
				return Settings.Themecolor.getSundayColorCaramelCoffee(context);
			case 22:
				return Settings.Themecolor.getSundayColorAmoled(context);
			default:
				return 0;
		}
	}

	/**
	 * Writes the Sunday color of one theme. Unknown ids write nothing.
	 */
	protected static void setSundayColor(Context context, int theme, int color) {
		// Target of the Sunday pass; the written value comes from the same palette mapping as the
		// other days.
		switch (theme) {
			case 0:
				Settings.Themecolor.setSundayColorLight(context, color);
				break;
			case 1:
				Settings.Themecolor.setSundayColorDark(context, color);
				break;
			case 2:
				Settings.Themecolor.setSundayColorWhite(context, color);
				break;
			case 3:
				Settings.Themecolor.setSundayColorFullDark(context, color);
				break;
			case 4:
				Settings.Themecolor.setSundayColorBlueDiamond(context, color);
				break;
			case 5:
				Settings.Themecolor.setSundayColorDarkBlueDiamond(context, color);
				break;
			case 6:
				Settings.Themecolor.setSundayColorCyan(context, color);
				break;
			case 7:
				Settings.Themecolor.setSundayColorDarkCyan(context, color);
				break;
			case 8:
				Settings.Themecolor.setSundayColorVioletBloom(context, color);
				break;
			case 9:
				Settings.Themecolor.setSundayColorDarkVioletBloom(context, color);
				break;
			case 10:
				Settings.Themecolor.setSundayColorLightRed(context, color);
				break;
			case 11:
				Settings.Themecolor.setSundayColorDarkRed(context, color);
				break;
			case 12:
				Settings.Themecolor.setSundayColorMotherNature(context, color);
				break;
			case 13:
				Settings.Themecolor.setSundayColorDarkMotherNature(context, color);
				break;
			case 14:
				Settings.Themecolor.setSundayColorWarmSunset(context, color);
				break;
			case 15:
				Settings.Themecolor.setSundayColorDarkWarmSunset(context, color);
				break;
			case 16:
				Settings.Themecolor.setSundayColorGrey(context, color);
				break;
			case 17:
				Settings.Themecolor.setSundayColorDarkGrey(context, color);
				break;
			case 18:
				Settings.Themecolor.setSundayColorStrawberryCake(context, color);
				break;
			case 19:
				Settings.Themecolor.setSundayColorPinkLady(context, color);
				break;
			case 20:
				Settings.Themecolor.setSundayColorBlueSky(context, color);
				break;
			case 21:
				Settings.Themecolor.setSundayColorCaramelCoffee(context, color);
				break;
			case 22:
				Settings.Themecolor.setSundayColorAmoled(context, color);
				break;
		}
	}

    /**
     * Stored status bar color of a theme. updateStatusBarIconColor uses it when passed 0, and it
     * is element id 1 in the element transfer. Unknown ids return 0.
     */
    public static int getStatusbarColor(Context context, int theme) {
        // updateStatusBarIconColor passes the stored theme; transformElementColors passes oldTheme
        // for the color to carry and newTheme for the check against getStatusbarDefaultColor.
        switch (theme) {
            case 0:
                return Settings.Themecolor.getStatusbarColorLight(context);
            case 1:
                return Settings.Themecolor.getStatusbarColorDark(context);
            case 2:
                return Settings.Themecolor.getStatusbarColorWhite(context);
            case 3:
                return Settings.Themecolor.getStatusbarColorFullDark(context);
            case 4:
                return Settings.Themecolor.getStatusbarColorBlueDiamond(context);
            case 5:
                return Settings.Themecolor.getStatusbarColorDarkBlueDiamond(context);
            case 6:
                return Settings.Themecolor.getStatusbarColorCyan(context);
            case 7:
                return Settings.Themecolor.getStatusbarColorDarkCyan(context);
            case 8:
                return Settings.Themecolor.getStatusbarColorVioletBloom(context);
            case 9:
                return Settings.Themecolor.getStatusbarColorDarkVioletBloom(context);
            case 10:
                return Settings.Themecolor.getStatusbarColorLightRed(context);
            case 11:
                return Settings.Themecolor.getStatusbarColorDarkRed(context);
            case 12:
                return Settings.Themecolor.getStatusbarColorMotherNature(context);
            case 13:
                return Settings.Themecolor.getStatusbarColorDarkMotherNature(context);
            case 14:
                return Settings.Themecolor.getStatusbarColorWarmSunset(context);
            case 15:
                return Settings.Themecolor.getStatusbarColorDarkWarmSunset(context);
            case 16:
                return Settings.Themecolor.getStatusbarColorGrey(context);
            case 17:
                return Settings.Themecolor.getStatusbarColorDarkGrey(context);
            case 18:
                return Settings.Themecolor.getStatusbarColorStrawberryCake(context);
            case 19:
                return Settings.Themecolor.getStatusbarColorPinkLady(context);
            case 20:
                return Settings.Themecolor.getStatusbarColorBlueSky(context);
            case 21:
                return Settings.Themecolor.getStatusbarColorCaramelCoffee(context);
            case 22:
                return Settings.Themecolor.getStatusbarColorAmoled(context);
            default:
                // An unknown theme gives 0, which updateStatusBarIconColor then hands to
                // SharedColorUtil as the status bar color.
                return 0;
        }
    }

    /**
     * Writes the status bar color of one theme for element id 1. Unknown ids write nothing.
     */
    protected static void setStatusbarColor(Context context, int theme, int color) {
        // Reached from transformElementColors with themeBased false, so a status bar color that
        // matches an ADDITIONAL_ELEMENTS_COLORS entry is written unchanged.
        switch (theme) {
            case 0:
                Settings.Themecolor.setStatusbarColorLight(context, color);
                break;
            case 1:
                Settings.Themecolor.setStatusbarColorDark(context, color);
                break;
            case 2:
                Settings.Themecolor.setStatusbarColorWhite(context, color);
                break;
            case 3:
                Settings.Themecolor.setStatusbarColorFullDark(context, color);
                break;
            case 4:
                Settings.Themecolor.setStatusbarColorBlueDiamond(context, color);
                break;
            case 5:
                Settings.Themecolor.setStatusbarColorDarkBlueDiamond(context, color);
                break;
            case 6:
                Settings.Themecolor.setStatusbarColorCyan(context, color);
                break;
            case 7:
                Settings.Themecolor.setStatusbarColorDarkCyan(context, color);
                break;
            case 8:
                Settings.Themecolor.setStatusbarColorVioletBloom(context, color);
                break;
            case 9:
                Settings.Themecolor.setStatusbarColorDarkVioletBloom(context, color);
                break;
            case 10:
                Settings.Themecolor.setStatusbarColorLightRed(context, color);
                break;
            case 11:
                Settings.Themecolor.setStatusbarColorDarkRed(context, color);
                break;
            case 12:
                Settings.Themecolor.setStatusbarColorMotherNature(context, color);
                break;
            case 13:
                Settings.Themecolor.setStatusbarColorDarkMotherNature(context, color);
                break;
            case 14:
                Settings.Themecolor.setStatusbarColorWarmSunset(context, color);
                break;
            case 15:
                Settings.Themecolor.setStatusbarColorDarkWarmSunset(context, color);
                break;
            case 16:
                Settings.Themecolor.setStatusbarColorGrey(context, color);
                break;
            case 17:
                Settings.Themecolor.setStatusbarColorDarkGrey(context, color);
                break;
            case 18:
                Settings.Themecolor.setStatusbarColorStrawberryCake(context, color);
                break;
            case 19:
                Settings.Themecolor.setStatusbarColorPinkLady(context, color);
                break;
            case 20:
                Settings.Themecolor.setStatusbarColorBlueSky(context, color);
                break;
            case 21:
                Settings.Themecolor.setStatusbarColorCaramelCoffee(context, color);
                break;
            case 22:
                Settings.Themecolor.setStatusbarColorAmoled(context, color);
                break;
        }
    }

	/**
	 * Stored action bar color of a theme, element id 2 in the element transfer. Unknown ids return
	 * 0.
	 */
	public static int getActionbarColor(Context context, int theme) {
		// Read for both themes under element id 2; the newTheme value must equal
		// getActionbarDefaultColor(newTheme) before setActionbarColor runs.
		switch (theme) {
			case 0:
				return Settings.Themecolor.getActionbarColorLight(context);
			case 1:
				return Settings.Themecolor.getActionbarColorDark(context);
			case 2:
				return Settings.Themecolor.getActionbarColorWhite(context);
			case 3:
				return Settings.Themecolor.getActionbarColorFullDark(context);
			case 4:
				return Settings.Themecolor.getActionbarColorBlueDiamond(context);
			case 5:
				return Settings.Themecolor.getActionbarColorDarkBlueDiamond(context);
			case 6:
				return Settings.Themecolor.getActionbarColorCyan(context);
			case 7:
				return Settings.Themecolor.getActionbarColorDarkCyan(context);
			case 8:
				return Settings.Themecolor.getActionbarColorVioletBloom(context);
			case 9:
				return Settings.Themecolor.getActionbarColorDarkVioletBloom(context);
			case 10:
				return Settings.Themecolor.getActionbarColorLightRed(context);
			case 11:
				return Settings.Themecolor.getActionbarColorDarkRed(context);
			case 12:
				return Settings.Themecolor.getActionbarColorMotherNature(context);
			case 13:
				return Settings.Themecolor.getActionbarColorDarkMotherNature(context);
			case 14:
				return Settings.Themecolor.getActionbarColorWarmSunset(context);
			case 15:
				return Settings.Themecolor.getActionbarColorDarkWarmSunset(context);
			case 16:
				return Settings.Themecolor.getActionbarColorGrey(context);
			case 17:
				return Settings.Themecolor.getActionbarColorDarkGrey(context);
			case 18:
				return Settings.Themecolor.getActionbarColorStrawberryCake(context);
			case 19:
				return Settings.Themecolor.getActionbarColorPinkLady(context);
			case 20:
				return Settings.Themecolor.getActionbarColorBlueSky(context);
			case 21:
				return Settings.Themecolor.getActionbarColorCaramelCoffee(context);
			case 22:
				return Settings.Themecolor.getActionbarColorAmoled(context);
			default:
				// 0 for an unknown id also equals getActionbarDefaultColor's 0 for that id, so the
				// transfer check can pass, and the setter then writes nothing.
				return 0;
		}
	}

	/**
	 * Writes the action bar color of one theme. Unknown ids write nothing.
	 */
	protected static void setActionbarColor(Context context, int theme, int color) {
		// Receives a color from the ADDITIONAL_ELEMENTS_COLORS path: unchanged when listed,
		// otherwise halved per channel for a dark newTheme or doubled and capped for a light one.
		switch (theme) {
			case 0:
				Settings.Themecolor.setActionbarColorLight(context, color);
				break;
			case 1:
				Settings.Themecolor.setActionbarColorDark(context, color);
				break;
			case 2:
				Settings.Themecolor.setActionbarColorWhite(context, color);
				break;
			case 3:
				Settings.Themecolor.setActionbarColorFullDark(context, color);
				break;
			case 4:
				Settings.Themecolor.setActionbarColorBlueDiamond(context, color);
				break;
			case 5:
				Settings.Themecolor.setActionbarColorDarkBlueDiamond(context, color);
				break;
			case 6:
				Settings.Themecolor.setActionbarColorCyan(context, color);
				break;
			case 7:
				Settings.Themecolor.setActionbarColorDarkCyan(context, color);
				break;
			case 8:
				Settings.Themecolor.setActionbarColorVioletBloom(context, color);
				break;
			case 9:
				Settings.Themecolor.setActionbarColorDarkVioletBloom(context, color);
				break;
			case 10:
				Settings.Themecolor.setActionbarColorLightRed(context, color);
				break;
			case 11:
				Settings.Themecolor.setActionbarColorDarkRed(context, color);
				break;
			case 12:
				Settings.Themecolor.setActionbarColorMotherNature(context, color);
				break;
			case 13:
				Settings.Themecolor.setActionbarColorDarkMotherNature(context, color);
				break;
			case 14:
				Settings.Themecolor.setActionbarColorWarmSunset(context, color);
				break;
			case 15:
				Settings.Themecolor.setActionbarColorDarkWarmSunset(context, color);
				break;
			case 16:
				Settings.Themecolor.setActionbarColorGrey(context, color);
				break;
			case 17:
				Settings.Themecolor.setActionbarColorDarkGrey(context, color);
				break;
			case 18:
				Settings.Themecolor.setActionbarColorStrawberryCake(context, color);
				break;
			case 19:
				Settings.Themecolor.setActionbarColorPinkLady(context, color);
				break;
			case 20:
				Settings.Themecolor.setActionbarColorBlueSky(context, color);
				break;
			case 21:
				Settings.Themecolor.setActionbarColorCaramelCoffee(context, color);
				break;
			case 22:
				Settings.Themecolor.setActionbarColorAmoled(context, color);
				break;
		}
	}

    /**
     * Content color drawn on the action bar. It is not carried over on a theme switch. Unknown ids
     * return 0.
     */
    public static int getActionbarContentColor(Context context, int theme) {
        // This class never writes the action bar content color, so switching themes through this
        // class leaves each theme's value as stored.
        switch (theme) {
            case 0:
                return Settings.Themecolor.getActionbarContentColorLight(context);
            case 1:
                return Settings.Themecolor.getActionbarContentColorDark(context);
            case 2:
                return Settings.Themecolor.getActionbarContentColorWhite(context);
            case 3:
                return Settings.Themecolor.getActionbarContentColorFullDark(context);
            case 4:
                return Settings.Themecolor.getActionbarContentColorBlueDiamond(context);
            case 5:
                return Settings.Themecolor.getActionbarContentColorDarkBlueDiamond(context);
            case 6:
                return Settings.Themecolor.getActionbarContentColorCyan(context);
            case 7:
                return Settings.Themecolor.getActionbarContentColorDarkCyan(context);
            case 8:
                return Settings.Themecolor.getActionbarContentColorVioletBloom(context);
            case 9:
                return Settings.Themecolor.getActionbarContentColorDarkVioletBloom(context);
            case 10:
                return Settings.Themecolor.getActionbarContentColorLightRed(context);
            case 11:
                return Settings.Themecolor.getActionbarContentColorDarkRed(context);
            case 12:
                return Settings.Themecolor.getActionbarContentColorMotherNature(context);
            case 13:
                return Settings.Themecolor.getActionbarContentColorDarkMotherNature(context);
            case 14:
                return Settings.Themecolor.getActionbarContentColorWarmSunset(context);
            case 15:
                return Settings.Themecolor.getActionbarContentColorDarkWarmSunset(context);
            case 16:
                return Settings.Themecolor.getActionbarContentColorGrey(context);
            case 17:
                return Settings.Themecolor.getActionbarContentColorDarkGrey(context);
            case 18:
                return Settings.Themecolor.getActionbarContentColorStrawberryCake(context);
            case 19:
                return Settings.Themecolor.getActionbarContentColorPinkLady(context);
            case 20:
                return Settings.Themecolor.getActionbarContentColorBlueSky(context);
            case 21:
                return Settings.Themecolor.getActionbarContentColorCaramelCoffee(context);
            case 22:
                return Settings.Themecolor.getActionbarContentColorAmoled(context);
            default:
                return 0;
        }
    }

	/**
	 * Built-in FAB colors as {normal, pressed, dim background}, the same order getFabColors
	 * returns. isElementColorMustTransform compares indexes 0 and 1 against these. Pairs 4/5, 6/7,
	 * 8/9, 12/13, 14/15 and 16/17 share normal and pressed and differ only in the third value. 10
	 * and 11 differ in all three, while 1 and 3 are identical. Unknown ids get a new array of
	 * three zeros.
	 */
	public static int[] getFabDefaultColors(int theme) {
		// Each call builds a fresh array, so a caller writing into the result does not change what
		// later calls return.
		switch (theme) {
			case 0:
				return new int[] {-16777216, -13421773, -570425345};
			case 1:
				return new int[] {-13092808, -12303292, -583847117};
			case 2:
				return new int[] {-1, -5000269, -570425345};
			case 3:
				return new int[] {-13092808, -12303292, -583847117};
			case 4:
				return new int[] {-13142879, -10580045, -576996912};
			case 5:
				return new int[] {-13142879, -10580045, -582132632};
			case 6:
				return new int[] {-16613771, -13330544, -577123385};
			case 7:
				return new int[] {-16613771, -13330544, -581602961};
			case 8:
				return new int[] {-10605729, -8497794, -576815201};
			case 9:
				return new int[] {-10605729, -8497794, -578919041};
			case 10:
				return new int[] {-4259840, -3460558, -572935502};
			case 11:
				return new int[] {-10747904, -8637902, -582942720};
			case 12:
				return new int[] {-14985444, -12027831, -575683409};
			case 13:
				return new int[] {-14985444, -12027831, -583779788};
			case 14:
				return new int[] {-20736, -16590, -570563400};
			case 15:
				return new int[] {-20736, -16590, -583847117};
			case 16:
				return new int[] {-10790053, -8684677, -575820371};
			case 17:
				return new int[] {-10790053, -8684677, -580425881};
			case 18:
				return new int[] {-3047013, -2450769, -571948851};
			case 19:
				return new int[] {-3604391, -2936198, -570825234};
			case 20:
				return new int[] {-16537100, -13255946, -571607300};
			case 21:
				return new int[] {-5606845, -4485528, -572668237};
			case 22:
				return new int[] {-1, -4605511, -586544630};
			default:
				// new int[3] holds three zeros, so indexes 0 and 1 stay valid for
				// isElementColorMustTransform even when the id is unknown.
				return new int[3];
		}
	}

	/**
	 * Stored FAB colors in the order {normal, pressed, dim background}, with one settings read per
	 * entry on every call. Unknown ids get three zeros.
	 */
	public static int[] getFabColors(Context context, int theme) {
		// Three settings reads per call; transformElementColors calls this four times per switch,
		// twice per theme, taking index 0 in one pair of calls and index 1 in the other.
		switch (theme) {
			case 0:
                return new int[] {Settings.Themecolor.getFabColorNormalLight(context), Settings.Themecolor.getFabColorPressedLight(context), Settings.Themecolor.getFabColorDimBackgroundLight(context)};
			case 1:
                return new int[] {Settings.Themecolor.getFabColorNormalDark(context), Settings.Themecolor.getFabColorPressedDark(context), Settings.Themecolor.getFabColorDimBackgroundDark(context)};
			case 2:
                return new int[] {Settings.Themecolor.getFabColorNormalWhite(context), Settings.Themecolor.getFabColorPressedWhite(context), Settings.Themecolor.getFabColorDimBackgroundWhite(context)};
			case 3:
                return new int[] {Settings.Themecolor.getFabColorNormalFullDark(context), Settings.Themecolor.getFabColorPressedFullDark(context), Settings.Themecolor.getFabColorDimBackgroundFullDark(context)};
			case 4:
                return new int[] {Settings.Themecolor.getFabColorNormalBlueDiamond(context), Settings.Themecolor.getFabColorPressedBlueDiamond(context), Settings.Themecolor.getFabColorDimBackgroundBlueDiamond(context)};
			case 5:
                return new int[] {Settings.Themecolor.getFabColorNormalDarkBlueDiamond(context), Settings.Themecolor.getFabColorPressedDarkBlueDiamond(context), Settings.Themecolor.getFabColorDimBackgroundDarkBlueDiamond(context)};
			case 6:
                return new int[] {Settings.Themecolor.getFabColorNormalCyan(context), Settings.Themecolor.getFabColorPressedCyan(context), Settings.Themecolor.getFabColorDimBackgroundCyan(context)};
			case 7:
                return new int[] {Settings.Themecolor.getFabColorNormalDarkCyan(context), Settings.Themecolor.getFabColorPressedDarkCyan(context), Settings.Themecolor.getFabColorDimBackgroundDarkCyan(context)};
			case 8:
                return new int[] {Settings.Themecolor.getFabColorNormalVioletBloom(context), Settings.Themecolor.getFabColorPressedVioletBloom(context), Settings.Themecolor.getFabColorDimBackgroundVioletBloom(context)};
			case 9:
                return new int[] {Settings.Themecolor.getFabColorNormalDarkVioletBloom(context), Settings.Themecolor.getFabColorPressedDarkVioletBloom(context), Settings.Themecolor.getFabColorDimBackgroundDarkVioletBloom(context)};
			case 10:
                return new int[] {Settings.Themecolor.getFabColorNormalLightRed(context), Settings.Themecolor.getFabColorPressedLightRed(context), Settings.Themecolor.getFabColorDimBackgroundLightRed(context)};
			case 11:
                return new int[] {Settings.Themecolor.getFabColorNormalDarkRed(context), Settings.Themecolor.getFabColorPressedDarkRed(context), Settings.Themecolor.getFabColorDimBackgroundDarkRed(context)};
			case 12:
                return new int[] {Settings.Themecolor.getFabColorNormalMotherNature(context), Settings.Themecolor.getFabColorPressedMotherNature(context), Settings.Themecolor.getFabColorDimBackgroundMotherNature(context)};
			case 13:
                return new int[] {Settings.Themecolor.getFabColorNormalDarkMotherNature(context), Settings.Themecolor.getFabColorPressedDarkMotherNature(context), Settings.Themecolor.getFabColorDimBackgroundDarkMotherNature(context)};
			case 14:
                return new int[] {Settings.Themecolor.getFabColorNormalWarmSunset(context), Settings.Themecolor.getFabColorPressedWarmSunset(context), Settings.Themecolor.getFabColorDimBackgroundWarmSunset(context)};
			case 15:
                return new int[] {Settings.Themecolor.getFabColorNormalDarkWarmSunset(context), Settings.Themecolor.getFabColorPressedDarkWarmSunset(context), Settings.Themecolor.getFabColorDimBackgroundDarkWarmSunset(context)};
			case 16:
                return new int[] {Settings.Themecolor.getFabColorNormalGrey(context), Settings.Themecolor.getFabColorPressedGrey(context), Settings.Themecolor.getFabColorDimBackgroundGrey(context)};
			case 17:
                return new int[] {Settings.Themecolor.getFabColorNormalDarkGrey(context), Settings.Themecolor.getFabColorPressedDarkGrey(context), Settings.Themecolor.getFabColorDimBackgroundDarkGrey(context)};
			case 18:
                return new int[] {Settings.Themecolor.getFabColorNormalStrawberryCake(context), Settings.Themecolor.getFabColorPressedStrawberryCake(context), Settings.Themecolor.getFabColorDimBackgroundStrawberryCake(context)};
			case 19:
                return new int[] {Settings.Themecolor.getFabColorNormalPinkLady(context), Settings.Themecolor.getFabColorPressedPinkLady(context), Settings.Themecolor.getFabColorDimBackgroundPinkLady(context)};
			case 20:
                return new int[] {Settings.Themecolor.getFabColorNormalBlueSky(context), Settings.Themecolor.getFabColorPressedBlueSky(context), Settings.Themecolor.getFabColorDimBackgroundBlueSky(context)};
			case 21:
                return new int[] {Settings.Themecolor.getFabColorNormalCaramelCoffee(context), Settings.Themecolor.getFabColorPressedCaramelCoffee(context), Settings.Themecolor.getFabColorDimBackgroundCaramelCoffee(context)};
			case 22:
                return new int[] {Settings.Themecolor.getFabColorNormalAmoled(context), Settings.Themecolor.getFabColorPressedAmoled(context), Settings.Themecolor.getFabColorDimBackgroundAmoled(context)};
			default:
				// Same shape as getFabDefaultColors' fallback, so index access by callers never
				// goes out of bounds for an unknown id.
				return new int[3];
		}
	}

	/**
	 * Writes only the normal FAB color, used for element id 5's sibling id 4 in
	 * transformElementColors. The dim background has no setter here, so a theme switch never
	 * changes it. Unknown ids write nothing.
	 */
	protected static void setFabNormalColor(Context context, int theme, int color) {
		// Writes only index 0's setting; the pressed and dim background settings of newTheme are
		// not touched by this call.
		switch (theme) {
			case 0:
                Settings.Themecolor.setFabColorNormalLight(context, color);
				break;
			case 1:
                Settings.Themecolor.setFabColorNormalDark(context, color);
				break;
			case 2:
                Settings.Themecolor.setFabColorNormalWhite(context, color);
				break;
			case 3:
                Settings.Themecolor.setFabColorNormalFullDark(context, color);
				break;
			case 4:
                Settings.Themecolor.setFabColorNormalBlueDiamond(context, color);
				break;
			case 5:
                Settings.Themecolor.setFabColorNormalDarkBlueDiamond(context, color);
				break;
			case 6:
                Settings.Themecolor.setFabColorNormalCyan(context, color);
				break;
			case 7:
                Settings.Themecolor.setFabColorNormalDarkCyan(context, color);
				break;
			case 8:
                Settings.Themecolor.setFabColorNormalVioletBloom(context, color);
				break;
			case 9:
                Settings.Themecolor.setFabColorNormalDarkVioletBloom(context, color);
				break;
			case 10:
                Settings.Themecolor.setFabColorNormalLightRed(context, color);
				break;
			case 11:
                Settings.Themecolor.setFabColorNormalDarkRed(context, color);
				break;
			case 12:
                Settings.Themecolor.setFabColorNormalMotherNature(context, color);
				break;
			case 13:
                Settings.Themecolor.setFabColorNormalDarkMotherNature(context, color);
				break;
			case 14:
                Settings.Themecolor.setFabColorNormalWarmSunset(context, color);
				break;
			case 15:
                Settings.Themecolor.setFabColorNormalDarkWarmSunset(context, color);
				break;
			case 16:
                Settings.Themecolor.setFabColorNormalGrey(context, color);
				break;
			case 17:
                Settings.Themecolor.setFabColorNormalDarkGrey(context, color);
				break;
			case 18:
                Settings.Themecolor.setFabColorNormalStrawberryCake(context, color);
				break;
			case 19:
                Settings.Themecolor.setFabColorNormalPinkLady(context, color);
				break;
			case 20:
                Settings.Themecolor.setFabColorNormalBlueSky(context, color);
				break;
			case 21:
                Settings.Themecolor.setFabColorNormalCaramelCoffee(context, color);
				break;
			case 22:
                Settings.Themecolor.setFabColorNormalAmoled(context, color);
				break;
		}
	}

	/**
	 * Pressed counterpart of setFabNormalColor, used for element id 5. Unknown ids write nothing.
	 */
	protected static void setFabPressedColor(Context context, int theme, int color) {
		// Writes only the pressed setting, after isElementColorMustTransform accepted id 5 with
		// index 1 of both FAB arrays.
		switch (theme) {
			case 0:
                Settings.Themecolor.setFabColorPressedLight(context, color);
				break;
			case 1:
                Settings.Themecolor.setFabColorPressedDark(context, color);
				break;
			case 2:
                Settings.Themecolor.setFabColorPressedWhite(context, color);
				break;
			case 3:
                Settings.Themecolor.setFabColorPressedFullDark(context, color);
				break;
			case 4:
                Settings.Themecolor.setFabColorPressedBlueDiamond(context, color);
				break;
			case 5:
                Settings.Themecolor.setFabColorPressedDarkBlueDiamond(context, color);
				break;
			case 6:
                Settings.Themecolor.setFabColorPressedCyan(context, color);
				break;
			case 7:
                Settings.Themecolor.setFabColorPressedDarkCyan(context, color);
				break;
			case 8:
                Settings.Themecolor.setFabColorPressedVioletBloom(context, color);
				break;
			case 9:
                Settings.Themecolor.setFabColorPressedDarkVioletBloom(context, color);
				break;
			case 10:
                Settings.Themecolor.setFabColorPressedLightRed(context, color);
				break;
			case 11:
                Settings.Themecolor.setFabColorPressedDarkRed(context, color);
				break;
			case 12:
                Settings.Themecolor.setFabColorPressedMotherNature(context, color);
				break;
			case 13:
                Settings.Themecolor.setFabColorPressedDarkMotherNature(context, color);
				break;
			case 14:
                Settings.Themecolor.setFabColorPressedWarmSunset(context, color);
				break;
			case 15:
                Settings.Themecolor.setFabColorPressedDarkWarmSunset(context, color);
				break;
			case 16:
                Settings.Themecolor.setFabColorPressedGrey(context, color);
				break;
			case 17:
                Settings.Themecolor.setFabColorPressedDarkGrey(context, color);
				break;
			case 18:
                Settings.Themecolor.setFabColorPressedStrawberryCake(context, color);
				break;
			case 19:
                Settings.Themecolor.setFabColorPressedPinkLady(context, color);
				break;
			case 20:
                Settings.Themecolor.setFabColorPressedBlueSky(context, color);
				break;
			case 21:
                Settings.Themecolor.setFabColorPressedCaramelCoffee(context, color);
				break;
			case 22:
                Settings.Themecolor.setFabColorPressedAmoled(context, color);
				break;
		}
	}

	/**
	 * FAB icon color of a theme. It is not part of getFabColors and is not carried over on a theme
	 * switch. Unknown ids return 0.
	 */
	public static int getFabIconColor(Context context, int theme) {
		// Kept apart from getFabColors; neither getFabColors nor getFabDefaultColors contains this
		// value, so the transfer never compares or copies it.
		switch (theme) {
			case 0:
				return Settings.Themecolor.getFabIconColorLight(context);
			case 1:
				return Settings.Themecolor.getFabIconColorDark(context);
			case 2:
				return Settings.Themecolor.getFabIconColorWhite(context);
			case 3:
				return Settings.Themecolor.getFabIconColorFullDark(context);
			case 4:
				return Settings.Themecolor.getFabIconColorBlueDiamond(context);
			case 5:
				return Settings.Themecolor.getFabIconColorDarkBlueDiamond(context);
			case 6:
				return Settings.Themecolor.getFabIconColorCyan(context);
			case 7:
				return Settings.Themecolor.getFabIconColorDarkCyan(context);
			case 8:
				return Settings.Themecolor.getFabIconColorVioletBloom(context);
			case 9:
				return Settings.Themecolor.getFabIconColorDarkVioletBloom(context);
			case 10:
				return Settings.Themecolor.getFabIconColorLightRed(context);
			case 11:
				return Settings.Themecolor.getFabIconColorDarkRed(context);
			case 12:
				return Settings.Themecolor.getFabIconColorMotherNature(context);
			case 13:
				return Settings.Themecolor.getFabIconColorDarkMotherNature(context);
			case 14:
				return Settings.Themecolor.getFabIconColorWarmSunset(context);
			case 15:
				return Settings.Themecolor.getFabIconColorDarkWarmSunset(context);
			case 16:
				return Settings.Themecolor.getFabIconColorGrey(context);
			case 17:
				return Settings.Themecolor.getFabIconColorDarkGrey(context);
			case 18:
				return Settings.Themecolor.getFabIconColorStrawberryCake(context);
			case 19:
				return Settings.Themecolor.getFabIconColorPinkLady(context);
			case 20:
				return Settings.Themecolor.getFabIconColorBlueSky(context);
			case 21:
				return Settings.Themecolor.getFabIconColorCaramelCoffee(context);
			case 22:
				return Settings.Themecolor.getFabIconColorAmoled(context);
			default:
				return 0;
		}
	}

	/**
	 * Stored favorite bar color of a theme, element id 3 in the element transfer. Unknown ids
	 * return 0.
	 */
	public static int getFavoritebarColor(Context context, int theme) {
		// Read for both themes under element id 3; the newTheme value has to equal
		// getFavoritebarDefaultColor(newTheme) before setFavoritebarColor is called.
		switch (theme) {
			case 0:
				return Settings.Themecolor.getFavoritebarColorLight(context);
			case 1:
				return Settings.Themecolor.getFavoritebarColorDark(context);
			case 2:
				return Settings.Themecolor.getFavoritebarColorWhite(context);
			case 3:
				return Settings.Themecolor.getFavoritebarColorFullDark(context);
			case 4:
				return Settings.Themecolor.getFavoritebarColorBlueDiamond(context);
			case 5:
				return Settings.Themecolor.getFavoritebarColorDarkBlueDiamond(context);
			case 6:
				return Settings.Themecolor.getFavoritebarColorCyan(context);
			case 7:
				return Settings.Themecolor.getFavoritebarColorDarkCyan(context);
			case 8:
				return Settings.Themecolor.getFavoritebarColorVioletBloom(context);
			case 9:
				return Settings.Themecolor.getFavoritebarColorDarkVioletBloom(context);
			case 10:
				return Settings.Themecolor.getFavoritebarColorLightRed(context);
			case 11:
				return Settings.Themecolor.getFavoritebarColorDarkRed(context);
			case 12:
				return Settings.Themecolor.getFavoritebarColorMotherNature(context);
			case 13:
				return Settings.Themecolor.getFavoritebarColorDarkMotherNature(context);
			case 14:
				return Settings.Themecolor.getFavoritebarColorWarmSunset(context);
			case 15:
				return Settings.Themecolor.getFavoritebarColorDarkWarmSunset(context);
			case 16:
				return Settings.Themecolor.getFavoritebarColorGrey(context);
			case 17:
				return Settings.Themecolor.getFavoritebarColorDarkGrey(context);
			case 18:
				return Settings.Themecolor.getFavoritebarColorStrawberryCake(context);
			case 19:
				return Settings.Themecolor.getFavoritebarColorPinkLady(context);
			case 20:
				return Settings.Themecolor.getFavoritebarColorBlueSky(context);
			case 21:
				return Settings.Themecolor.getFavoritebarColorCaramelCoffee(context);
			case 22:
				return Settings.Themecolor.getFavoritebarColorAmoled(context);
			default:
				return 0;
		}
	}

	/**
	 * Writes the favorite bar color of one theme. Unknown ids write nothing.
	 */
	protected static void setFavoritebarColor(Context context, int theme, int color) {
		// Receives a color from the ADDITIONAL_ELEMENTS_COLORS path, like every element transfer
		// except the last/next month background.
		switch (theme) {
			case 0:
				Settings.Themecolor.setFavoritebarColorLight(context, color);
				break;
			case 1:
				Settings.Themecolor.setFavoritebarColorDark(context, color);
				break;
			case 2:
				Settings.Themecolor.setFavoritebarColorWhite(context, color);
				break;
			case 3:
				Settings.Themecolor.setFavoritebarColorFullDark(context, color);
				break;
			case 4:
				Settings.Themecolor.setFavoritebarColorBlueDiamond(context, color);
				break;
			case 5:
				Settings.Themecolor.setFavoritebarColorDarkBlueDiamond(context, color);
				break;
			case 6:
				Settings.Themecolor.setFavoritebarColorCyan(context, color);
				break;
			case 7:
				Settings.Themecolor.setFavoritebarColorDarkCyan(context, color);
				break;
			case 8:
				Settings.Themecolor.setFavoritebarColorVioletBloom(context, color);
				break;
			case 9:
				Settings.Themecolor.setFavoritebarColorDarkVioletBloom(context, color);
				break;
			case 10:
				Settings.Themecolor.setFavoritebarColorLightRed(context, color);
				break;
			case 11:
				Settings.Themecolor.setFavoritebarColorDarkRed(context, color);
				break;
			case 12:
				Settings.Themecolor.setFavoritebarColorMotherNature(context, color);
				break;
			case 13:
				Settings.Themecolor.setFavoritebarColorDarkMotherNature(context, color);
				break;
			case 14:
				Settings.Themecolor.setFavoritebarColorWarmSunset(context, color);
				break;
			case 15:
				Settings.Themecolor.setFavoritebarColorDarkWarmSunset(context, color);
				break;
			case 16:
				Settings.Themecolor.setFavoritebarColorGrey(context, color);
				break;
			case 17:
				Settings.Themecolor.setFavoritebarColorDarkGrey(context, color);
				break;
			case 18:
				Settings.Themecolor.setFavoritebarColorStrawberryCake(context, color);
				break;
			case 19:
				Settings.Themecolor.setFavoritebarColorPinkLady(context, color);
				break;
			case 20:
				Settings.Themecolor.setFavoritebarColorBlueSky(context, color);
				break;
			case 21:
				Settings.Themecolor.setFavoritebarColorCaramelCoffee(context, color);
				break;
			case 22:
				Settings.Themecolor.setFavoritebarColorAmoled(context, color);
				break;
		}
	}

	/**
	 * Returns {selected, unselected}. Unlike the other getters in this class, an unknown theme
	 * falls back to the light theme's values instead of 0.
	 */
	public static int[] getFavoritebarTextColors(Context context, int theme) {
		// case 0 and default share one body, so an id such as 30 or -1 returns exactly what theme
		// 0 returns. Each call builds a new two-element array.
		switch (theme) {
			case 0:
			default:
                return new int[] {Settings.Themecolor.getFavoritebarSelectedTextColorLight(context), Settings.Themecolor.getFavoritebarUnselectedTextColorLight(context)};
			case 1:
                return new int[] {Settings.Themecolor.getFavoritebarSelectedTextColorDark(context), Settings.Themecolor.getFavoritebarUnselectedTextColorDark(context)};
			case 2:
                return new int[] {Settings.Themecolor.getFavoritebarSelectedTextColorWhite(context), Settings.Themecolor.getFavoritebarUnselectedTextColorWhite(context)};
			case 3:
                return new int[] {Settings.Themecolor.getFavoritebarSelectedTextColorFullDark(context), Settings.Themecolor.getFavoritebarUnselectedTextColorFullDark(context)};
			case 4:
                return new int[] {Settings.Themecolor.getFavoritebarSelectedTextColorBlueDiamond(context), Settings.Themecolor.getFavoritebarUnselectedTextColorBlueDiamond(context)};
			case 5:
                return new int[] {Settings.Themecolor.getFavoritebarSelectedTextColorDarkBlueDiamond(context), Settings.Themecolor.getFavoritebarUnselectedTextColorDarkBlueDiamond(context)};
			case 6:
                return new int[] {Settings.Themecolor.getFavoritebarSelectedTextColorCyan(context), Settings.Themecolor.getFavoritebarUnselectedTextColorCyan(context)};
			case 7:
                return new int[] {Settings.Themecolor.getFavoritebarSelectedTextColorDarkCyan(context), Settings.Themecolor.getFavoritebarUnselectedTextColorDarkCyan(context)};
			case 8:
                return new int[] {Settings.Themecolor.getFavoritebarSelectedTextColorVioletBloom(context), Settings.Themecolor.getFavoritebarUnselectedTextColorVioletBloom(context)};
			case 9:
                return new int[] {Settings.Themecolor.getFavoritebarSelectedTextColorDarkVioletBloom(context), Settings.Themecolor.getFavoritebarUnselectedTextColorDarkVioletBloom(context)};
			case 10:
                return new int[] {Settings.Themecolor.getFavoritebarSelectedTextColorLightRed(context), Settings.Themecolor.getFavoritebarUnselectedTextColorLightRed(context)};
			case 11:
                return new int[] {Settings.Themecolor.getFavoritebarSelectedTextColorDarkRed(context), Settings.Themecolor.getFavoritebarUnselectedTextColorDarkRed(context)};
			case 12:
                return new int[] {Settings.Themecolor.getFavoritebarSelectedTextColorMotherNature(context), Settings.Themecolor.getFavoritebarUnselectedTextColorMotherNature(context)};
			case 13:
                return new int[] {Settings.Themecolor.getFavoritebarSelectedTextColorDarkMotherNature(context), Settings.Themecolor.getFavoritebarUnselectedTextColorDarkMotherNature(context)};
			case 14:
                return new int[] {Settings.Themecolor.getFavoritebarSelectedTextColorWarmSunset(context), Settings.Themecolor.getFavoritebarUnselectedTextColorWarmSunset(context)};
			case 15:
                return new int[] {Settings.Themecolor.getFavoritebarSelectedTextColorDarkWarmSunset(context), Settings.Themecolor.getFavoritebarUnselectedTextColorDarkWarmSunset(context)};
			case 16:
                return new int[] {Settings.Themecolor.getFavoritebarSelectedTextColorGrey(context), Settings.Themecolor.getFavoritebarUnselectedTextColorGrey(context)};
			case 17:
                return new int[] {Settings.Themecolor.getFavoritebarSelectedTextColorDarkGrey(context), Settings.Themecolor.getFavoritebarUnselectedTextColorDarkGrey(context)};
			case 18:
                return new int[] {Settings.Themecolor.getFavoritebarSelectedTextColorStrawberryCake(context), Settings.Themecolor.getFavoritebarUnselectedTextColorStrawberryCake(context)};
			case 19:
                return new int[] {Settings.Themecolor.getFavoritebarSelectedTextColorPinkLady(context), Settings.Themecolor.getFavoritebarUnselectedTextColorPinkLady(context)};
			case 20:
                return new int[] {Settings.Themecolor.getFavoritebarSelectedTextColorBlueSky(context), Settings.Themecolor.getFavoritebarUnselectedTextColorBlueSky(context)};
			case 21:
                return new int[] {Settings.Themecolor.getFavoritebarSelectedTextColorCaramelCoffee(context), Settings.Themecolor.getFavoritebarUnselectedTextColorCaramelCoffee(context)};
			case 22:
                return new int[] {Settings.Themecolor.getFavoritebarSelectedTextColorAmoled(context), Settings.Themecolor.getFavoritebarUnselectedTextColorAmoled(context)};
            }
	}

	/**
	 * Stored last/next month background of a theme, element id 0. It is the only element mapped
	 * through the per-theme palettes. Unknown ids return 0.
	 */
	public static int getLastNextMonthColor(Context context, int theme) {
		// The value read for oldTheme goes through getTransformedColor with themeBased true, so it
		// is looked up in oldTheme's palette from getThemeColorArray.
		switch (theme) {
			case 0:
				return Settings.Themecolor.getLastNextMonthBackgroundColorLight(context);
			case 1:
				return Settings.Themecolor.getLastNextMonthBackgroundColorDark(context);
			case 2:
				return Settings.Themecolor.getLastNextMonthBackgroundColorWhite(context);
			case 3:
				return Settings.Themecolor.getLastNextMonthBackgroundColorFullDark(context);
			case 4:
				return Settings.Themecolor.getLastNextMonthBackgroundColorBlueDiamond(context);
			case 5:
				return Settings.Themecolor.getLastNextMonthBackgroundColorDarkBlueDiamond(context);
			case 6:
				return Settings.Themecolor.getLastNextMonthBackgroundColorCyan(context);
			case 7:
				return Settings.Themecolor.getLastNextMonthBackgroundColorDarkCyan(context);
			case 8:
				return Settings.Themecolor.getLastNextMonthBackgroundColorVioletBloom(context);
			case 9:
				return Settings.Themecolor.getLastNextMonthBackgroundColorDarkVioletBloom(context);
			case 10:
				return Settings.Themecolor.getLastNextMonthBackgroundColorLightRed(context);
			case 11:
				return Settings.Themecolor.getLastNextMonthBackgroundColorDarkRed(context);
			case 12:
				return Settings.Themecolor.getLastNextMonthBackgroundColorMotherNature(context);
			case 13:
				return Settings.Themecolor.getLastNextMonthBackgroundColorDarkMotherNature(context);
			case 14:
				return Settings.Themecolor.getLastNextMonthBackgroundColorWarmSunset(context);
			case 15:
				return Settings.Themecolor.getLastNextMonthBackgroundColorDarkWarmSunset(context);
			case 16:
				return Settings.Themecolor.getLastNextMonthBackgroundColorGrey(context);
			case 17:
				return Settings.Themecolor.getLastNextMonthBackgroundColorDarkGrey(context);
			case 18:
				return Settings.Themecolor.getLastNextMonthBackgroundColorStrawberryCake(context);
			case 19:
				return Settings.Themecolor.getLastNextMonthBackgroundColorPinkLady(context);
			case 20:
				return Settings.Themecolor.getLastNextMonthBackgroundColorBlueSky(context);
			case 21:
				return Settings.Themecolor.getLastNextMonthBackgroundColorCaramelCoffee(context);
			case 22:
				return Settings.Themecolor.getLastNextMonthBackgroundColorAmoled(context);
			default:
				// An unknown newTheme reads 0 here, and getLastNextMonthDefaultColor also gives 0
				// for it, so the check can pass while the setter writes nothing.
				return 0;
		}
	}

	/**
	 * Writes the last/next month background of one theme. Unknown ids write nothing.
	 */
	protected static void setLastNextMonthColor(Context context, int theme, int color) {
		// Receives a newTheme palette entry at the same position the old color held in oldTheme's
		// palette, or a scaled copy when the old color was not in it.
		switch (theme) {
			case 0:
				Settings.Themecolor.setLastNextMonthBackgroundColorLight(context, color);
				break;
			case 1:
				Settings.Themecolor.setLastNextMonthBackgroundColorDark(context, color);
				break;
			case 2:
				Settings.Themecolor.setLastNextMonthBackgroundColorWhite(context, color);
				break;
			case 3:
				Settings.Themecolor.setLastNextMonthBackgroundColorFullDark(context, color);
				break;
			case 4:
				Settings.Themecolor.setLastNextMonthBackgroundColorBlueDiamond(context, color);
				break;
			case 5:
				Settings.Themecolor.setLastNextMonthBackgroundColorDarkBlueDiamond(context, color);
				break;
			case 6:
				Settings.Themecolor.setLastNextMonthBackgroundColorCyan(context, color);
				break;
			case 7:
				Settings.Themecolor.setLastNextMonthBackgroundColorDarkCyan(context, color);
				break;
			case 8:
				Settings.Themecolor.setLastNextMonthBackgroundColorVioletBloom(context, color);
				break;
			case 9:
				Settings.Themecolor.setLastNextMonthBackgroundColorDarkVioletBloom(context, color);
				break;
			case 10:
				Settings.Themecolor.setLastNextMonthBackgroundColorLightRed(context, color);
				break;
			case 11:
				Settings.Themecolor.setLastNextMonthBackgroundColorDarkRed(context, color);
				break;
			case 12:
				Settings.Themecolor.setLastNextMonthBackgroundColorMotherNature(context, color);
				break;
			case 13:
				Settings.Themecolor.setLastNextMonthBackgroundColorDarkMotherNature(context, color);
				break;
			case 14:
				Settings.Themecolor.setLastNextMonthBackgroundColorWarmSunset(context, color);
				break;
			case 15:
				Settings.Themecolor.setLastNextMonthBackgroundColorDarkWarmSunset(context, color);
				break;
			case 16:
				Settings.Themecolor.setLastNextMonthBackgroundColorGrey(context, color);
				break;
			case 17:
				Settings.Themecolor.setLastNextMonthBackgroundColorDarkGrey(context, color);
				break;
			case 18:
				Settings.Themecolor.setLastNextMonthBackgroundColorStrawberryCake(context, color);
				break;
			case 19:
				Settings.Themecolor.setLastNextMonthBackgroundColorPinkLady(context, color);
				break;
			case 20:
				Settings.Themecolor.setLastNextMonthBackgroundColorBlueSky(context, color);
				break;
			case 21:
				Settings.Themecolor.setLastNextMonthBackgroundColorCaramelCoffee(context, color);
				break;
			case 22:
				Settings.Themecolor.setLastNextMonthBackgroundColorAmoled(context, color);
				break;
		}
	}

	/**
	 * Stored month popup color of a theme, element id 8 in the element transfer. Unknown ids
	 * return 0.
	 */
	public static int getMonthPopupColor(Context context, int theme) {
		// Read for both themes under element id 8; the newTheme value must equal
		// getMonthPopupDefaultColor(newTheme) for the copy to go ahead.
		switch (theme) {
			case 0:
				return Settings.Themecolor.getMonthPopupColorLight(context);
			case 1:
				return Settings.Themecolor.getMonthPopupColorDark(context);
			case 2:
				return Settings.Themecolor.getMonthPopupColorWhite(context);
			case 3:
				return Settings.Themecolor.getMonthPopupColorFullDark(context);
			case 4:
				return Settings.Themecolor.getMonthPopupColorBlueDiamond(context);
			case 5:
				return Settings.Themecolor.getMonthPopupColorDarkBlueDiamond(context);
			case 6:
				return Settings.Themecolor.getMonthPopupColorCyan(context);
			case 7:
				return Settings.Themecolor.getMonthPopupColorDarkCyan(context);
			case 8:
				return Settings.Themecolor.getMonthPopupColorVioletBloom(context);
			case 9:
				return Settings.Themecolor.getMonthPopupColorDarkVioletBloom(context);
			case 10:
				return Settings.Themecolor.getMonthPopupColorLightRed(context);
			case 11:
				return Settings.Themecolor.getMonthPopupColorDarkRed(context);
			case 12:
				return Settings.Themecolor.getMonthPopupColorMotherNature(context);
			case 13:
				return Settings.Themecolor.getMonthPopupColorDarkMotherNature(context);
			case 14:
				return Settings.Themecolor.getMonthPopupColorWarmSunset(context);
			case 15:
				return Settings.Themecolor.getMonthPopupColorDarkWarmSunset(context);
			case 16:
				return Settings.Themecolor.getMonthPopupColorGrey(context);
			case 17:
				return Settings.Themecolor.getMonthPopupColorDarkGrey(context);
			case 18:
				return Settings.Themecolor.getMonthPopupColorStrawberryCake(context);
			case 19:
				return Settings.Themecolor.getMonthPopupColorPinkLady(context);
			case 20:
				return Settings.Themecolor.getMonthPopupColorBlueSky(context);
			case 21:
				return Settings.Themecolor.getMonthPopupColorCaramelCoffee(context);
			case 22:
				return Settings.Themecolor.getMonthPopupColorAmoled(context);
			default:
				return 0;
		}
	}

	/**
	 * Writes the month popup color of one theme. Unknown ids write nothing.
	 */
	protected static void setMonthPopupColor(Context context, int theme, int color) {
		// Written with themeBased false, so a popup color outside ADDITIONAL_ELEMENTS_COLORS is
		// halved for a dark newTheme and doubled for a light one.
		switch (theme) {
			case 0:
				Settings.Themecolor.setMonthPopupColorLight(context, color);
				break;
			case 1:
				Settings.Themecolor.setMonthPopupColorDark(context, color);
				break;
			case 2:
				Settings.Themecolor.setMonthPopupColorWhite(context, color);
				break;
			case 3:
				Settings.Themecolor.setMonthPopupColorFullDark(context, color);
				break;
			case 4:
				Settings.Themecolor.setMonthPopupColorBlueDiamond(context, color);
				break;
			case 5:
				Settings.Themecolor.setMonthPopupColorDarkBlueDiamond(context, color);
				break;
			case 6:
				Settings.Themecolor.setMonthPopupColorCyan(context, color);
				break;
			case 7:
				Settings.Themecolor.setMonthPopupColorDarkCyan(context, color);
				break;
			case 8:
				Settings.Themecolor.setMonthPopupColorVioletBloom(context, color);
				break;
			case 9:
				Settings.Themecolor.setMonthPopupColorDarkVioletBloom(context, color);
				break;
			case 10:
				Settings.Themecolor.setMonthPopupColorLightRed(context, color);
				break;
			case 11:
				Settings.Themecolor.setMonthPopupColorDarkRed(context, color);
				break;
			case 12:
				Settings.Themecolor.setMonthPopupColorMotherNature(context, color);
				break;
			case 13:
				Settings.Themecolor.setMonthPopupColorDarkMotherNature(context, color);
				break;
			case 14:
				Settings.Themecolor.setMonthPopupColorWarmSunset(context, color);
				break;
			case 15:
				Settings.Themecolor.setMonthPopupColorDarkWarmSunset(context, color);
				break;
			case 16:
				Settings.Themecolor.setMonthPopupColorGrey(context, color);
				break;
			case 17:
				Settings.Themecolor.setMonthPopupColorDarkGrey(context, color);
				break;
			case 18:
				Settings.Themecolor.setMonthPopupColorStrawberryCake(context, color);
				break;
			case 19:
				Settings.Themecolor.setMonthPopupColorPinkLady(context, color);
				break;
			case 20:
				Settings.Themecolor.setMonthPopupColorBlueSky(context, color);
				break;
			case 21:
				Settings.Themecolor.setMonthPopupColorCaramelCoffee(context, color);
				break;
			case 22:
				Settings.Themecolor.setMonthPopupColorAmoled(context, color);
				break;
		}
	}

	/**
	 * Unknown ids fall back to the base Theme_BizCal style. Theme 21 maps to
	 * Theme_BizCal_HappyWood, while its settings and name use CaramelCoffee, and 22 uses
	 * Theme_Bizcal_Amoled with a lowercase c.
	 */
	public static int getSelectedThemeStyle(int theme) {
		// Placing default beside case 0 means any unknown id, negative ones included, yields the
		// base style instead of an invalid resource id.
		switch (theme) {
			case 0:
			default:
				return R.style.Theme_BizCal;
			case 1:
				return R.style.Theme_BizCal_Dark;
			case 2:
				return R.style.Theme_BizCal_White;
			case 3:
				return R.style.Theme_BizCal_FullDark;
			case 4:
				return R.style.Theme_BizCal_BlueDiamond;
			case 5:
				return R.style.Theme_BizCal_DarkBlueDiamond;
			case 6:
				return R.style.Theme_BizCal_Cyan;
			case 7:
				return R.style.Theme_BizCal_DarkCyan;
			case 8:
				return R.style.Theme_BizCal_VioletBloom;
			case 9:
				return R.style.Theme_BizCal_DarkVioletBloom;
			case 10:
				return R.style.Theme_BizCal_LightRed;
			case 11:
				return R.style.Theme_BizCal_DarkRed;
			case 12:
				return R.style.Theme_BizCal_MotherNature;
			case 13:
				return R.style.Theme_BizCal_DarkMotherNature;
			case 14:
				return R.style.Theme_BizCal_WarmSunset;
			case 15:
				return R.style.Theme_BizCal_DarkWarmSunset;
			case 16:
				return R.style.Theme_BizCal_Grey;
			case 17:
				return R.style.Theme_BizCal_DarkGrey;
			case 18:
				return R.style.Theme_BizCal_StrawberryCake;
			case 19:
				return R.style.Theme_BizCal_PinkLady;
			case 20:
				return R.style.Theme_BizCal_BlueSky;
			case 21:
				return R.style.Theme_BizCal_HappyWood;
			case 22:
				return R.style.Theme_Bizcal_Amoled;
		}
	}

	/**
	 * Name of the theme currently stored in the settings.
	 */
	public static String getThemeName(Context context) {
		// The stored theme goes through the int overload, so the same fallback to the light
		// theme's name applies to it.
		return getThemeName(context, Settings.Themecolor.getTheme(context));
	}

	/**
	 * Unknown ids fall back to the light theme's name. The string keys differ from the settings
	 * names in places: 2 is snow_white, 6 and 7 are ocean_breeze, and 16 and 17 are gray.
	 */
	public static String getThemeName(Context context, int theme) {
		// case 0 and default share one body; every case reads a string resource through the given
		// context, so the result follows the context's locale.
		switch (theme) {
			case 0:
			default:
				return context.getString(R.string.pref_theme_light);
			case 1:
				return context.getString(R.string.pref_theme_dark);
			case 2:
				return context.getString(R.string.pref_theme_snow_white);
			case 3:
				return context.getString(R.string.pref_theme_full_dark);
			case 4:
				return context.getString(R.string.pref_theme_blue_diamond);
			case 5:
				return context.getString(R.string.pref_theme_dark_blue_diamond);
			case 6:
				return context.getString(R.string.pref_theme_ocean_breeze);
			case 7:
				return context.getString(R.string.pref_theme_dark_ocean_breeze);
			case 8:
				return context.getString(R.string.pref_theme_violet_bloom);
			case 9:
				return context.getString(R.string.pref_theme_dark_violet_bloom);
			case 10:
				return context.getString(R.string.pref_theme_light_red);
			case 11:
				return context.getString(R.string.pref_theme_dark_red);
			case 12:
				return context.getString(R.string.pref_theme_mother_nature);
			case 13:
				return context.getString(R.string.pref_theme_dark_mother_nature);
			case 14:
				return context.getString(R.string.pref_theme_warm_sunset);
			case 15:
				return context.getString(R.string.pref_theme_dark_warm_sunset);
			case 16:
				return context.getString(R.string.pref_theme_gray);
			case 17:
				return context.getString(R.string.pref_theme_dark_gray);
			case 18:
				return context.getString(R.string.pref_theme_strawberry_cake);
			case 19:
				return context.getString(R.string.pref_theme_pink_lady);
			case 20:
				return context.getString(R.string.pref_theme_blue_sky);
			case 21:
				return context.getString(R.string.pref_theme_caramel_coffee);
			case 22:
				return context.getString(R.string.pref_theme_amoled);
		}
	}

    /**
     * Palette per theme, used by getTransformedColor for weekday and last/next month colors. Theme
     * 2 has no case and shares LIGHT_COLORS through default, as do unknown ids. A switch between 0
     * and 2 therefore maps each palette color to itself.
     */
    protected static int[] getThemeColorArray(int theme) {
        // Returns the ThemeColorPreferences field itself, not a copy, so writing into the returned
        // array changes that palette for every later caller.
        switch (theme) {
            case 0:
            default:
                return ThemeColorPreferences.LIGHT_COLORS;
            case 1:
                return ThemeColorPreferences.DARK_COLORS;
            case 3:
                return ThemeColorPreferences.FULL_DARK_COLORS;
            case 4:
                return ThemeColorPreferences.BLUE_DIAMOND_COLORS;
            case 5:
                return ThemeColorPreferences.DARK_BLUE_DIAMOND_COLORS;
            case 6:
                return ThemeColorPreferences.CYAN_COLORS;
            case 7:
                return ThemeColorPreferences.DARK_CYAN_COLORS;
            case 8:
                return ThemeColorPreferences.VIOLET_BLOOM_COLORS;
            case 9:
                return ThemeColorPreferences.DARK_VIOLET_BLOOM_COLORS;
            case 10:
                return ThemeColorPreferences.LIGHT_RED_COLORS;
            case 11:
                return ThemeColorPreferences.DARK_RED_COLORS;
            case 12:
                return ThemeColorPreferences.MOTHER_NATURE_COLORS;
            case 13:
                return ThemeColorPreferences.DARK_MOTHER_NATURE_COLORS;
            case 14:
                return ThemeColorPreferences.WARM_SUNSET_COLORS;
            case 15:
                return ThemeColorPreferences.DARK_WARM_SUNSET_COLORS;
            case 16:
                return ThemeColorPreferences.GREY_COLORS;
            case 17:
                return ThemeColorPreferences.DARK_GREY_COLORS;
            case 18:
                return ThemeColorPreferences.STRAWBERRY_CAKE_COLORS;
            case 19:
                return ThemeColorPreferences.PINK_LADY_COLORS;
            case 20:
                return ThemeColorPreferences.BLUE_SKY_COLORS;
            case 21:
                return ThemeColorPreferences.CARAMEL_COFFEE_COLORS;
            case 22:
                return ThemeColorPreferences.AMOLED_COLORS;
        }
    }

    /**
     * Switches to the stored partner theme when the theme's darkness disagrees with the system
     * night mode. Example: light theme 4 with system dark mode returns the stored next dark theme,
     * which is 5 if activateFollowSystemTheme recorded it from 4. A dark theme under a light
     * system goes the other way. When darkness already matches, the theme is returned unchanged.
     */
    public static int followSystemTheme(Context context, int theme) {
        // The two branches cover both mismatches. In each, getNextThemeId picks the partner of the
        // opposite kind.
        if (!ThemeUtil.isDarkTheme(theme) && ThemeUtil.isSystemDarkModeEnabled(context)) {
            // Example: light theme 4 with night mode on calls getNextThemeId(context, 4), which
            // returns the stored next dark theme.
            theme = ThemeUtil.getNextThemeId(context, theme);
        } else if (ThemeUtil.isDarkTheme(theme) && !ThemeUtil.isSystemDarkModeEnabled(context)) {
            // Example: dark theme 5 with night mode off calls getNextThemeId(context, 5), which
            // returns the stored next light theme instead.
            theme = ThemeUtil.getNextThemeId(context, theme);
        }
        // Written on every call, including when the theme did not change.
        Settings.Themecolor.setTheme(context, theme);
        // If the stored partner was -1, that -1 is both written and returned;
        // followSystemThemeTransferColors skips the transfer when given it.
        return theme;
    }

    /**
     * Copies custom colors only for a real switch. -1 is what createNextThemeId yields for a theme
     * without a partner, and an unchanged theme needs no transfer. Weekday colors go first, then
     * the other elements.
     */
    public static void followSystemThemeTransferColors(Context context, int oldTheme, int newTheme) {
        // Example: oldTheme 4 with newTheme 5 runs both passes, while newTheme 4 or -1 runs
        // neither.
        if (newTheme != -1 && oldTheme != newTheme) {
            // Both passes write only newTheme's settings; oldTheme's stored colors are left in
            // place.
            transformWeekdayColors(context, oldTheme, newTheme);
            transformElementColors(context, oldTheme, newTheme);
        }
    }

    /**
     * Returns the light/dark partner of a theme, or -1 when there is none. The pairing is not
     * symmetric: 0 and 2 both go to 3, 1 and 3 both go to 0, and 22 goes to 2, so a chain runs 2
     * -> 3 -> 0. Light themes 18 to 21 have no case and yield -1, as does any unknown id, since
     * isDarkTheme counts unknown ids as light.
     */
    public static int createNextThemeId(int previousTheme) {
        // Stays -1 for any id that matches no case in the switch chosen below.
        int theme = -1;
        // isDarkTheme picks which switch runs, so adding a dark id to the first switch, or a light
        // id to the second, would have no effect.
        if (!ThemeUtil.isDarkTheme(previousTheme)) {
            switch (previousTheme) {
                case 0:
                    // 0 and 2 share partner 3, and 3 leads back only to 0, so a switch from 2 to
                    // dark and back ends on 0.
                    theme = 3;
                    break;
                case 2:
                    theme = 3;
                    break;
                case 4:
                    theme = 5;
                    break;
                case 6:
                    theme = 7;
                    break;
                case 8:
                    theme = 9;
                    break;
                case 10:
                    theme = 11;
                    break;
                case 12:
                    theme = 13;
                    break;
                case 14:
                    theme = 15;
                    break;
                case 16:
                    theme = 17;
                    break;
            }
        } else {
            switch (previousTheme) {
                case 1:
                    // 1 and 3 both lead to 0, while no light theme leads to 1, so
                    // createNextThemeId never produces 1.
                    theme = 0;
                    break;
                case 3:
                    theme = 0;
                    break;
                case 5:
                    theme = 4;
                    break;
                case 7:
                    theme = 6;
                    break;
                case 9:
                    theme = 8;
                    break;
                case 11:
                    theme = 10;
                    break;
                case 13:
                    theme = 12;
                    break;
                case 15:
                    theme = 14;
                    break;
                case 17:
                    theme = 16;
                    break;
                case 22:
                    // 22 goes to 2, and 2 goes on to 3, not back to 22.
                    theme = 2;
                    break;
            }
        }
        // Example: previousTheme 9 is dark, so the second switch sets 8; previousTheme 19 is light
        // with no case, so -1 comes back.
        return theme;
    }

    /**
     * Returns the partner that activateFollowSystemTheme recorded for the opposite kind of the
     * current theme. It computes nothing itself, so the result is whatever was last stored, which
     * may be -1.
     */
    public static int getNextThemeId(Context context, int currentTheme) {
        // Unknown ids count as light here, so they read the stored next dark theme.
        if (ThemeUtil.isDarkTheme(currentTheme)) {
            // Value as written by activateFollowSystemTheme; nothing here checks that it is a
            // light theme or that it is not -1.
            return SettingsHelper.Themecolor.getFollowSystemThemeNextLightTheme(context);
        } else {
            return SettingsHelper.Themecolor.getFollowSystemThemeNextDarkTheme(context);
        }
    }

    /**
     * Carries the today and weekday colors over to newTheme, mapping them through the theme
     * palettes. The current colors come from SettingsHelper.Themecolor getters that take no theme,
     * but they are compared with oldTheme's defaults. So they must still hold oldTheme's values
     * when this runs.
     */
    protected static void transformWeekdayColors(Context context, int oldTheme, int newTheme) {
        // Read without a theme argument, unlike the newTheme value passed right beside it in the
        // check below.
        int todayColor = SettingsHelper.Themecolor.getTodayColor(context);
        // Id 0 selects the today rule in isWeekdayColorMustTransform. Each following block passes
        // the id of its day, Sunday first as 1, Saturday last as 7.
        if (isWeekdayColorMustTransform(todayColor, oldTheme, getTodayColor(context, newTheme), newTheme, 0)) {
            // Example: oldTheme 0 to newTheme 3 with a custom today color found at position k of
            // LIGHT_COLORS writes entry k of FULL_DARK_COLORS as theme 3's today color.
            setTodayColor(context, newTheme, getTransformedColor(todayColor, oldTheme, newTheme, true));
        }

        // Each day repeats the same three steps: read the current color, check it under that day's
        // id, and write the palette-mapped color for newTheme.
        int sundayColor = SettingsHelper.Themecolor.getSundayColor(context);
        if (isWeekdayColorMustTransform(sundayColor, oldTheme, getSundayColor(context, newTheme), newTheme, 1)) {
            // themeBased true, as for every day and today; only the element id passed above
            // differs between the blocks.
            setSundayColor(context, newTheme, getTransformedColor(sundayColor, oldTheme, newTheme, true));
        }

        int mondayColor = SettingsHelper.Themecolor.getMondayColor(context);
        if (isWeekdayColorMustTransform(mondayColor, oldTheme, getMondayColor(context, newTheme), newTheme, 2)) {
            // A Monday color that is not in oldTheme's palette is scaled by manipulateColor
            // instead, with ratio 0.5 or 2.0 depending on newTheme's darkness.
            setMondayColor(context, newTheme, getTransformedColor(mondayColor, oldTheme, newTheme, true));
        }

        int tuesdayColor = SettingsHelper.Themecolor.getTuesdayColor(context);
        if (isWeekdayColorMustTransform(tuesdayColor, oldTheme, getTuesdayColor(context, newTheme), newTheme, 3)) {
            // Written only when the Tuesday check passed; otherwise newTheme's stored Tuesday
            // color stays as it was.
            setTuesdayColor(context, newTheme, getTransformedColor(tuesdayColor, oldTheme, newTheme, true));
        }

        int wednesdayColor = SettingsHelper.Themecolor.getWednesdayColor(context);
        if (isWeekdayColorMustTransform(wednesdayColor, oldTheme, getWednesdayColor(context, newTheme), newTheme, 4)) {
            // Same mapping for Wednesday; the palette position found for the old color decides the
            // new color.
            setWednesdayColor(context, newTheme, getTransformedColor(wednesdayColor, oldTheme, newTheme, true));
        }

        int thursdayColor = SettingsHelper.Themecolor.getThursdayColor(context);
        if (isWeekdayColorMustTransform(thursdayColor, oldTheme, getThursdayColor(context, newTheme), newTheme, 5)) {
            // Thursday follows the same path, checked under element id 5.
            setThursdayColor(context, newTheme, getTransformedColor(thursdayColor, oldTheme, newTheme, true));
        }

        int fridayColor = SettingsHelper.Themecolor.getFridayColor(context);
        if (isWeekdayColorMustTransform(fridayColor, oldTheme, getFridayColor(context, newTheme), newTheme, 6)) {
            // Friday follows the same path, checked under element id 6.
            setFridayColor(context, newTheme, getTransformedColor(fridayColor, oldTheme, newTheme, true));
        }

        int saturdayColor = SettingsHelper.Themecolor.getSaturdayColor(context);
        if (isWeekdayColorMustTransform(saturdayColor, oldTheme, getSaturdayColor(context, newTheme), newTheme, 7)) {
            // Saturday is the last block; after it no further day colors are touched by this pass.
            setSaturdayColor(context, newTheme, getTransformedColor(saturdayColor, oldTheme, newTheme, true));
        }
    }

    // A color is carried over only if the user changed it in the old theme and the new theme still has its default.
    protected static boolean isWeekdayColorMustTransform(int color, int oldTheme, int newThemeDefaultColor, int newTheme, int elementId) {
        // The elementId order is today 0, Sunday 1, then Monday 2 through Saturday 7, and it must
        // match the ids passed in transformWeekdayColors. Sunday is 1, not 7. Any other id returns
        // false, so nothing is carried over.
        switch (elementId) {
            // Example for id 0, oldTheme 4 to newTheme 5: the current today color must differ from
            // -1773313 and theme 5's stored today color must still be -14472133.
            case 0:
                return color != getDefaultTodayColor(oldTheme) && newThemeDefaultColor == getDefaultTodayColor(newTheme);
            // Example for id 1, oldTheme 19 to newTheme 18: the Sunday color must differ from
            // -399890 and theme 18's stored Sunday color must be Color.WHITE.
            case 1:
                return color != getDefaultSundayColor(oldTheme) && newThemeDefaultColor == getDefaultSundayColor(newTheme);
            // Example for id 2, oldTheme 0 to newTheme 3: the Monday color must differ from
            // Color.WHITE and theme 3's stored Monday color must be -14671840.
            case 2:
                return color != getDefaultMondayColor(oldTheme) && newThemeDefaultColor == getDefaultMondayColor(newTheme);
            case 3:
                return color != getDefaultTuesdayColor(oldTheme) && newThemeDefaultColor == getDefaultTuesdayColor(newTheme);
            // The day defaults are one shared table, so between two light themes such as 4 and 6
            // both checks compare against Color.WHITE.
            case 4:
                return color != getDefaultWednesdayColor(oldTheme) && newThemeDefaultColor == getDefaultWednesdayColor(newTheme);
            case 5:
                return color != getDefaultThursdayColor(oldTheme) && newThemeDefaultColor == getDefaultThursdayColor(newTheme);
            case 6:
                return color != getDefaultFridayColor(oldTheme) && newThemeDefaultColor == getDefaultFridayColor(newTheme);
            // Example for id 7, oldTheme 22 to newTheme 2: the Saturday color must differ from
            // Color.BLACK and theme 2's stored Saturday color must be Color.WHITE.
            case 7:
                return color != getDefaultSaturdayColor(oldTheme) && newThemeDefaultColor == getDefaultSaturdayColor(newTheme);
        }

        // Reached only for ids outside 0 to 7; transformWeekdayColors passes 0 to 7 only.
        return false;
    }

    /**
     * Carries customised element colors from oldTheme to newTheme. Unlike the weekday pass, the
     * current color is read per theme from oldTheme's stored value. Only the last/next month
     * background goes through the theme palettes (themeBased true). All other elements use
     * ADDITIONAL_ELEMENTS_COLORS, so a color from that list is copied unchanged and any other
     * color is darkened or brightened.
     */
    protected static void transformElementColors(Context context, int oldTheme, int newTheme) {
        // The old value is read for oldTheme explicitly, so it is the color stored for that theme
        // whichever theme is active when this runs.
        int lastNextMonthColor = getLastNextMonthColor(context, oldTheme);
        // Reads the stored value for both themes, so a customised newTheme blocks the copy.
        if (isElementColorMustTransform(lastNextMonthColor, oldTheme, getLastNextMonthColor(context, newTheme), newTheme, 0)) {
            // themeBased true: the only element call in this method that maps through
            // getThemeColorArray instead of ADDITIONAL_ELEMENTS_COLORS.
            setLastNextMonthColor(context, newTheme, getTransformedColor(lastNextMonthColor, oldTheme, newTheme, true));
        }

        int statusbarColor = getStatusbarColor(context, oldTheme);
        if (isElementColorMustTransform(statusbarColor, oldTheme, getStatusbarColor(context, newTheme), newTheme, 1)) {
            // themeBased false: a status bar color not listed in ADDITIONAL_ELEMENTS_COLORS is
            // halved per channel for a dark newTheme and doubled for a light one.
            setStatusbarColor(context, newTheme, getTransformedColor(statusbarColor, oldTheme, newTheme, false));
        }

        int actionbarColor = getActionbarColor(context, oldTheme);
        if (isElementColorMustTransform(actionbarColor, oldTheme, getActionbarColor(context, newTheme), newTheme, 2)) {
            // Same ADDITIONAL_ELEMENTS_COLORS path as the status bar; a listed action bar color is
            // written to newTheme unchanged.
            setActionbarColor(context, newTheme, getTransformedColor(actionbarColor, oldTheme, newTheme, false));
        }

        int favoritebarColor = getFavoritebarColor(context, oldTheme);
        if (isElementColorMustTransform(favoritebarColor, oldTheme, getFavoritebarColor(context, newTheme), newTheme, 3)) {
            // Favorite bar, element id 3, also uses the shared list rather than a per-theme
            // palette.
            setFavoritebarColor(context, newTheme, getTransformedColor(favoritebarColor, oldTheme, newTheme, false));
        }

        // getFabColors reads all three FAB settings on each call. Only normal [0] and pressed [1]
        // are transferred; the dim background stays as newTheme has it.
        int fabColorNormal = getFabColors(context, oldTheme)[0];
        // Index 0 of the stored newTheme array is compared with index 0 of newTheme's defaults
        // under id 4.
        if (isElementColorMustTransform(fabColorNormal, oldTheme, getFabColors(context, newTheme)[0], newTheme, 4)) {
            // Only the normal color is written; pressed gets its own check below, and each can be
            // copied without the other.
            setFabNormalColor(context, newTheme, getTransformedColor(fabColorNormal, oldTheme, newTheme, false));
        }

        int fabColorPressed = getFabColors(context, oldTheme)[1];
        // Index 1 of the stored newTheme array is compared with index 1 of the defaults under id
        // 5.
        if (isElementColorMustTransform(fabColorPressed, oldTheme, getFabColors(context, newTheme)[1], newTheme, 5)) {
            setFabPressedColor(context, newTheme, getTransformedColor(fabColorPressed, oldTheme, newTheme, false));
        }

        int drawerTopColor = getDrawerTopColor(context, oldTheme);
        // Drawer header, element id 6; its default table differs from the action bar's, so the two
        // can pass or fail independently.
        if (isElementColorMustTransform(drawerTopColor, oldTheme, getDrawerTopColor(context, newTheme), newTheme, 6)) {
            setDrawerTopColor(context, newTheme, getTransformedColor(drawerTopColor, oldTheme, newTheme, false));
        }

        int drawerBottomColor = getDrawerBottomColor(context, oldTheme);
        // Drawer bottom, element id 7, read and written through the drawer bottom getter and
        // setter pair.
        if (isElementColorMustTransform(drawerBottomColor, oldTheme, getDrawerBottomColor(context, newTheme), newTheme, 7)) {
            setDrawerBottomColor(context, newTheme, getTransformedColor(drawerBottomColor, oldTheme, newTheme, false));
        }

        int monthPopupColor = getMonthPopupColor(context, oldTheme);
        // Month popup, element id 8, the last element transferred; its defaults are only
        // Color.WHITE and Color.BLACK for known ids.
        if (isElementColorMustTransform(monthPopupColor, oldTheme, getMonthPopupColor(context, newTheme), newTheme, 8)) {
            setMonthPopupColor(context, newTheme, getTransformedColor(monthPopupColor, oldTheme, newTheme, false));
        }
    }

    /**
     * This applies the same rule as isWeekdayColorMustTransform to the other elements. First, the
     * old color must differ from oldTheme's built-in default, so untouched defaults are not
     * carried over. Second, newThemeDefaultColor, which callers fill with the value currently
     * stored for newTheme, must still equal newTheme's built-in default. That way a color the user
     * already chose in newTheme is never overwritten. Element ids are: 0 last/next month, 1 status
     * bar, 2 action bar, 3 favorite bar, 4 FAB normal, 5 FAB pressed, 6 drawer top, 7 drawer
     * bottom, 8 month popup. Any other id returns false.
     */
    protected static boolean isElementColorMustTransform(int color, int oldTheme, int newThemeDefaultColor, int newTheme, int elementId) {
        // The element ids here must match those passed in transformElementColors; a mismatch would
        // compare a color against another element's defaults.
        switch (elementId) {
            case 0:
                // Example for id 0, oldTheme 0 to newTheme 3: the old background must differ from
                // -1250068 and theme 3's stored background must equal -14277082.
                return color != getLastNextMonthDefaultColor(oldTheme) && newThemeDefaultColor == getLastNextMonthDefaultColor(newTheme);
            case 1:
                // Example for id 1, oldTheme 4 to newTheme 5: both defaults are -13869952, so the
                // old color must differ from it and theme 5's stored color must equal it.
                return color != getStatusbarDefaultColor(oldTheme) && newThemeDefaultColor == getStatusbarDefaultColor(newTheme);
            case 2:
                // Example for id 2, oldTheme 10 to newTheme 11: the old color must differ from
                // -4259840 and theme 11's stored color must equal -10747904.
                return color != getActionbarDefaultColor(oldTheme) && newThemeDefaultColor == getActionbarDefaultColor(newTheme);
            case 3:
                // Example for id 3, oldTheme 2 to newTheme 3: the old color must differ from
                // Color.WHITE and theme 3's stored color must be Color.BLACK.
                return color != getFavoritebarDefaultColor(oldTheme) && newThemeDefaultColor == getFavoritebarDefaultColor(newTheme);
            case 4:
                // Case 4 compares index 0 (normal) and case 5 compares index 1 (pressed) of the
                // FAB defaults. The dim background at index 2 is never checked or carried over.
                return color != getFabDefaultColors(oldTheme)[0] && newThemeDefaultColor == getFabDefaultColors(newTheme)[0];
            case 5:
                // Example for id 5, oldTheme 1 to newTheme 0: the old pressed color must differ
                // from -12303292 and theme 0's stored pressed color must equal -13421773.
                return color != getFabDefaultColors(oldTheme)[1] && newThemeDefaultColor == getFabDefaultColors(newTheme)[1];
            case 6:
                // Example for id 6, oldTheme 12 to newTheme 13: the old header must differ from
                // -14985444 and theme 13's stored header must equal -14671840.
                return color != getDrawerTopDefaultColor(oldTheme) && newThemeDefaultColor == getDrawerTopDefaultColor(newTheme);
            case 7:
                // Example for id 7, oldTheme 22 to newTheme 2: the old bottom color must differ
                // from -16448251 and theme 2's stored one must equal -789517.
                return color != getDrawerBottomDefaultColor(oldTheme) && newThemeDefaultColor == getDrawerBottomDefaultColor(newTheme);
            case 8:
                // Example for id 8, oldTheme 1 to newTheme 0: both defaults are Color.WHITE, so a
                // white popup in theme 1 is not carried over.
                return color != getMonthPopupDefaultColor(oldTheme) && newThemeDefaultColor == getMonthPopupDefaultColor(newTheme);
        }

        // Reached only for ids outside 0 to 8; transformElementColors passes 0 to 8 only.
        return false;
    }

    /**
     * Maps a color the user picked in oldTheme to the matching color in newTheme. With themeBased
     * set, the lookup uses the per-theme palettes from getThemeColorArray. Otherwise it uses the
     * single ADDITIONAL_ELEMENTS_COLORS list. Example: if oldUserColor is the fourth entry of the
     * old palette, the result is the fourth entry of the new palette.
     */
    protected static int getTransformedColor(int oldUserColor, int oldTheme, int newTheme, boolean themeBased) {
        // Raw List type: indexOf takes an Object, so the int argument is boxed to an Integer when
        // the search runs below.
        List colorListOld;
        int[] colorListNew;
        if (themeBased) {
            // The int array is boxed into a List only so that indexOf can search it. The array
            // itself is still used for the result lookup.
            colorListOld = Arrays.stream(getThemeColorArray(oldTheme)).boxed().collect(Collectors.toList());
            // For an id without its own case, getThemeColorArray returns LIGHT_COLORS, so an
            // unknown newTheme maps into the light palette.
            colorListNew = getThemeColorArray(newTheme);
        } else {
            // Old and new list are the same array here, so a color found in
            // ADDITIONAL_ELEMENTS_COLORS comes back unchanged. Only colors outside that list are
            // darkened or brightened.
            colorListNew = ADDITIONAL_ELEMENTS_COLORS;
            // A boxed copy of the same array used for the result, so any index found here is valid
            // for colorListNew.
            colorListOld = Arrays.stream(colorListNew).boxed().collect(Collectors.toList());
        }

        // indexOf boxes oldUserColor to an Integer and compares with equals. The match is
        // therefore exact on all 32 bits, alpha included. If a palette repeats a color, the first
        // occurrence wins.
        int position = colorListOld.indexOf(oldUserColor);
        // -1 means no exact match; every other value is a valid index into the old list.
        if (position != -1) {
            // The position found in the old palette is used as an index into the new palette, so
            // both palettes must list their colors in the same order. If the new array is shorter
            // than that position, this throws ArrayIndexOutOfBoundsException.
            return colorListNew[position];
        }

        // Color not in the palette: darken for dark themes, brighten for light themes
        if (ThemeUtil.isDarkTheme(newTheme)) {
            // Example with ratio 0.5: a channel of 200 becomes 100, and a channel of 101 becomes
            // 51 because 50.5 rounds up. Alpha is kept.
            return manipulateColor(oldUserColor, 0.5f);
        } else {
            // With ratio 2.0 each channel doubles and is capped at 255, so 100 becomes 200 and 200
            // becomes 255. A channel of 0 stays 0, so black stays black even on a light theme.
            return manipulateColor(oldUserColor, 2.0f);
        }
    }

    /**
     * Scales red, green and blue by ratio with rounding, caps each at 255, and keeps alpha.
     * Example with ratio 1.5 on channels (200, 100, 0): the result is (255, 150, 0). Unlike the
     * HSV helpers, a translucent input stays translucent.
     */
    public static int manipulateColor(int color, float ratio) {
        // Alpha is read once and passed through untouched to Color.argb.
        int alpha = Color.alpha(color);
        // Math.round on a float returns an int; a channel from 0 to 255 times a non-negative ratio
        // stays non-negative, so only the upper bound is capped below.
        int r = Math.round(Color.red(color) * ratio);
        int g = Math.round(Color.green(color) * ratio);
        int b = Math.round(Color.blue(color) * ratio);
        // Capping comes after rounding: 200 * 1.5 = 300 becomes 255, and 127 * 2.0 = 254 stays
        // 254.
        return Color.argb(alpha, Math.min(r, 255),
                Math.min(g, 255),
                Math.min(b, 255));
    }

    /**
     * Turns on following the system theme and records the pair used for switching. The current
     * theme becomes the partner of its own kind, and createNextThemeId's result becomes the
     * partner of the other kind. For themes 18 to 21 that result is -1, and it is stored as is.
     * Passing false changes nothing, not even the follow flag.
     */
    public static void activateFollowSystemTheme(Context context, boolean activate) {
        // The false path returns without writing anything, so this method cannot turn the feature
        // off.
        if (activate) {
            // The follow flag is written first, then both partners, all within this one call.
            SettingsHelper.Themecolor.setFollowSystemTheme(context, true);
            // The theme active at activation time; later theme changes do not update the recorded
            // partners unless this runs again.
            int currentTheme = Settings.Themecolor.getTheme(context);
            // Computed before either partner is written, from the theme active at activation time.
            int nextTheme = ThemeUtil.createNextThemeId(currentTheme);
            // Example: current 4 is light, so next light becomes 4 and next dark becomes 5. For
            // current 22, next dark becomes 22 and next light becomes 2.
            if (!ThemeUtil.isDarkTheme(currentTheme)) {
                SettingsHelper.Themecolor.setFollowSystemThemeNextLightTheme(context, currentTheme);
                // For a light theme with no partner, such as 19, -1 is stored here as the next
                // dark theme.
                SettingsHelper.Themecolor.setFollowSystemThemeNextDarkTheme(context, nextTheme);
            } else {
                SettingsHelper.Themecolor.setFollowSystemThemeNextDarkTheme(context, currentTheme);
                // For a dark theme the computed partner is light; createNextThemeId returns a
                // light id for every dark id it lists.
                SettingsHelper.Themecolor.setFollowSystemThemeNextLightTheme(context, nextTheme);
            }
        }
    }

    /**
     * Built-in status bar color per theme, compared under element id 1. Light/dark pairs share one
     * value except 10 and 11. 0, 1, 3 and 22 are Color.BLACK and 2 is Color.WHITE. Unknown ids
     * return 0.
     */
    public static int getStatusbarDefaultColor(int theme) {
        // Example: theme 11 returns -11993088 while its light partner 10 returns -6815744, so a
        // switch between 10 and 11 compares against two different values.
        switch (theme) {
            case 0:
            case 1:
                return Color.BLACK;
            case 2:
                return Color.WHITE;
            case 3:
                return Color.BLACK;
            case 4:
            case 5:
                return -13869952;
            case 6:
            case 7:
                return -16685987;
            case 8:
            case 9:
                return -10605729;
            case 10:
                return -6815744;
            case 11:
                return -11993088;
            case 12:
            case 13:
                return -15383274;
            case 14:
            case 15:
                return -28672;
            case 16:
            case 17:
                return -12171706;
            case 18:
                return -5806212;
            case 19:
                return -6291385;
            case 20:
                return -13525543;
            case 21:
                return -6724036;
            case 22:
                return Color.BLACK;
            default:
                // An unknown id gives 0, which equals the 0 that getStatusbarColor returns for the
                // same id, so the transfer check treats it as untouched.
                return 0;
        }
    }

    /**
     * Built-in action bar color per theme, compared under element id 2. Same grouping as the
     * status bar defaults: pairs share except 10 and 11, 0, 1, 3 and 22 are black, and 2 is white.
     */
    public static int getActionbarDefaultColor(int theme) {
        // Example: theme 9 and theme 8 both return -9095819, so the two checks for a switch
        // between them compare against one value.
        switch (theme) {
            case 0:
            case 1:
                return Color.BLACK;
            case 2:
                return Color.WHITE;
            case 3:
                return Color.BLACK;
            case 4:
            case 5:
                return -13142879;
            case 6:
            case 7:
                return -16613771;
            case 8:
            case 9:
                return -9095819;
            case 10:
                return -4259840;
            case 11:
                return -10747904;
            case 12:
            case 13:
                return -14985444;
            case 14:
            case 15:
                return -20736;
            case 16:
            case 17:
                return -10724260;
            case 18:
                return -3047013;
            case 19:
                return -3604391;
            case 20:
                return -16537100;
            case 21:
                return -5606845;
            case 22:
                return Color.BLACK;
            default:
                // Same 0 fallback as the status bar table, matching getActionbarColor's 0 for
                // unknown ids.
                return 0;
        }
    }

    /**
     * All seven day-default methods return the same table. Light ids 0 to 16 plus 18, 20 and 21
     * get Color.WHITE, the dark ids 1 to 17 share one value, 19 has its own value, and 22 gets
     * Color.BLACK. Unknown ids return 0.
     */
    protected static int getDefaultFridayColor(int theme) {
        // Example: theme 21 is light and returns Color.WHITE, theme 19 is light yet returns
        // -399890, and theme 22 returns Color.BLACK.
        switch (theme) {
            case 0:
            case 2:
            case 4:
            case 6:
            case 8:
            case 10:
            case 12:
            case 14:
            case 16:
            case 18:
            case 20:
            case 21:
                return Color.WHITE;
            case 1:
            case 3:
            case 5:
            case 7:
            case 9:
            case 11:
            case 13:
            case 15:
            case 17:
                // Shared by every odd id from 1 to 17, so a switch between two of them compares
                // against the same value twice.
                return -14671840;
            case 19:
                return -399890;
            case 22:
                return Color.BLACK;
            default:
                // Unknown ids return 0, matching getFridayColor's 0 for the same id.
                return 0;
        }
    }

    /**
     * Same table as getDefaultFridayColor, used for element id 2.
     */
    protected static int getDefaultMondayColor(int theme) {
        // Example: oldTheme 6 to newTheme 7 compares the Monday color against Color.WHITE and
        // theme 7's stored Monday color against -14671840.
        switch (theme) {
            case 0:
            case 2:
            case 4:
            case 6:
            case 8:
            case 10:
            case 12:
            case 14:
            case 16:
            case 18:
            case 20:
            case 21:
                return Color.WHITE;
            case 1:
            case 3:
            case 5:
            case 7:
            case 9:
            case 11:
            case 13:
            case 15:
            case 17:
                return -14671840;
            case 19:
                return -399890;
            case 22:
                return Color.BLACK;
            default:
                return 0;
        }
    }

    /**
     * Same table as getDefaultFridayColor, used for element id 7.
     */
    protected static int getDefaultSaturdayColor(int theme) {
        // Example: oldTheme 20 to newTheme 22 compares the Saturday color against Color.WHITE and
        // theme 22's stored Saturday color against Color.BLACK.
        switch (theme) {
            case 0:
            case 2:
            case 4:
            case 6:
            case 8:
            case 10:
            case 12:
            case 14:
            case 16:
            case 18:
            case 20:
            case 21:
                return Color.WHITE;
            case 1:
            case 3:
            case 5:
            case 7:
            case 9:
            case 11:
            case 13:
            case 15:
            case 17:
                return -14671840;
            case 19:
                return -399890;
            case 22:
                return Color.BLACK;
            default:
                return 0;
        }
    }

    /**
     * Same table as getDefaultFridayColor, used for element id 1.
     */
    protected static int getDefaultSundayColor(int theme) {
        // Example: oldTheme 3 to newTheme 0 compares the Sunday color against -14671840 and theme
        // 0's stored Sunday color against Color.WHITE.
        switch (theme) {
            case 0:
            case 2:
            case 4:
            case 6:
            case 8:
            case 10:
            case 12:
            case 14:
            case 16:
            case 18:
            case 20:
            case 21:
                return Color.WHITE;
            case 1:
            case 3:
            case 5:
            case 7:
            case 9:
            case 11:
            case 13:
            case 15:
            case 17:
                return -14671840;
            case 19:
                return -399890;
            case 22:
                return Color.BLACK;
            default:
                return 0;
        }
    }

    /**
     * Same table as getDefaultFridayColor, used for element id 5.
     */
    protected static int getDefaultThursdayColor(int theme) {
        // Example: oldTheme 18 to newTheme 19 compares the Thursday color against Color.WHITE and
        // theme 19's stored Thursday color against -399890.
        switch (theme) {
            case 0:
            case 2:
            case 4:
            case 6:
            case 8:
            case 10:
            case 12:
            case 14:
            case 16:
            case 18:
            case 20:
            case 21:
                return Color.WHITE;
            case 1:
            case 3:
            case 5:
            case 7:
            case 9:
            case 11:
            case 13:
            case 15:
            case 17:
                return -14671840;
            case 19:
                return -399890;
            case 22:
                return Color.BLACK;
            default:
                return 0;
        }
    }

    /**
     * Unlike the day defaults, each theme has its own today color. 0 and 2 share one value, and 1
     * and 3 share another. Unknown ids return 0.
     */
    protected static int getDefaultTodayColor(int theme) {
        // Example: oldTheme 4 to newTheme 5 compares the current today color against -1773313 and
        // theme 5's stored today color against -14472133.
        switch (theme) {
            case 0:
                return -2105;
            case 1:
                return -13421773;
            case 2:
                return -2105;
            case 3:
                return -13421773;
            case 4:
                return -1773313;
            case 5:
                return -14472133;
            case 6:
                return -1901573;
            case 7:
                return -13814212;
            case 8:
                return -9227;
            case 9:
                return -11385267;
            case 10:
                return -269598;
            case 11:
                return -11135980;
            case 12:
                return -1049617;
            case 13:
                return -13679568;
            case 14:
                return -2596;
            case 15:
                return -12897763;
            case 16:
                return -2171170;
            case 17:
                return -12434878;
            case 18:
                return -5389;
            case 19:
                return -11797;
            case 20:
                return -985091;
            case 21:
                return -1121575;
            case 22:
                return -10855846;
            default:
                // Unknown ids return 0, matching getTodayColor's 0 for the same id.
                return 0;
        }
    }

    /**
     * Same table as getDefaultFridayColor, used for element id 3.
     */
    protected static int getDefaultTuesdayColor(int theme) {
        // Example: oldTheme 16 to newTheme 17 compares the Tuesday color against Color.WHITE and
        // theme 17's stored Tuesday color against -14671840.
        switch (theme) {
            case 0:
            case 2:
            case 4:
            case 6:
            case 8:
            case 10:
            case 12:
            case 14:
            case 16:
            case 18:
            case 20:
            case 21:
                return Color.WHITE;
            case 1:
            case 3:
            case 5:
            case 7:
            case 9:
            case 11:
            case 13:
            case 15:
            case 17:
                return -14671840;
            case 19:
                return -399890;
            case 22:
                return Color.BLACK;
            default:
                return 0;
        }
    }

    /**
     * Same table as getDefaultFridayColor, used for element id 4.
     */
    protected static int getDefaultWednesdayColor(int theme) {
        // Example: oldTheme 13 to newTheme 12 compares the Wednesday color against -14671840 and
        // theme 12's stored Wednesday color against Color.WHITE.
        switch (theme) {
            case 0:
            case 2:
            case 4:
            case 6:
            case 8:
            case 10:
            case 12:
            case 14:
            case 16:
            case 18:
            case 20:
            case 21:
                return Color.WHITE;
            case 1:
            case 3:
            case 5:
            case 7:
            case 9:
            case 11:
            case 13:
            case 15:
            case 17:
                return -14671840;
            case 19:
                return -399890;
            case 22:
                return Color.BLACK;
            default:
                return 0;
        }
    }

    /**
     * Built-in favorite bar color per theme, compared under element id 3. Pairs share one value
     * except 10 and 11, 2 is white, and 0, 1, 3 and 22 are black.
     */
    public static int getFavoritebarDefaultColor(int theme) {
        // Example: themes 4 and 5 both return -14326636, while their action bar default is
        // -13142879, so the two elements are checked against different values.
        switch (theme) {
            case 0:
            case 1:
                return Color.BLACK;
            case 2:
                return Color.WHITE;
            case 3:
                return Color.BLACK;
            case 4:
            case 5:
                return -14326636;
            case 6:
            case 7:
                return -16613771;
            case 8:
            case 9:
                return -10145177;
            case 10:
                return -4259840;
            case 11:
                return -10747904;
            case 12:
            case 13:
                return -14985444;
            case 14:
            case 15:
                return -20736;
            case 16:
            case 17:
                return -10724260;
            case 18:
                return -3047013;
            case 19:
                return -3604391;
            case 20:
                return -16537100;
            case 21:
                return -5606845;
            case 22:
                return Color.BLACK;
            default:
                return 0;
        }
    }

    /**
     * Built-in drawer header color, compared under element id 6. 0, 1 and 2 share Color.WHITE. The
     * dark ids 3, 11, 13 and 15 share one value instead of their light partner's, while 5, 7, 9
     * and 17 share their partner's.
     */
    public static int getDrawerTopDefaultColor(int theme) {
        // Example: oldTheme 14 to newTheme 15 compares the header against -20736 and theme 15's
        // stored header against -14671840.
        switch (theme) {
            case 0:
            case 1:
            case 2:
                return Color.WHITE;
            case 3:
                return -14671840;
            case 4:
            case 5:
                return -13142879;
            case 6:
            case 7:
                return -16613771;
            case 8:
            case 9:
                return -9095819;
            case 10:
                return -4259840;
            case 11:
                return -14671840;
            case 12:
                return -14985444;
            case 13:
                return -14671840;
            case 14:
                return -20736;
            case 15:
                return -14671840;
            case 16:
            case 17:
                return -10724260;
            case 18:
                return -3047013;
            case 19:
                return -3604391;
            case 20:
                return -16537100;
            case 21:
                return -5606845;
            case 22:
                return Color.BLACK;
            default:
                return 0;
        }
    }

    /**
     * Built-in drawer bottom color, compared under element id 7. 0, 1 and 2 share one value, 3,
     * 11, 13 and 15 share another, and 5, 7, 9 and 17 share their light partner's.
     */
    public static int getDrawerBottomDefaultColor(int theme) {
        // Example: oldTheme 16 to newTheme 17 compares the bottom color against -11382190 twice,
        // since both ids share it.
        switch (theme) {
            case 0:
            case 1:
            case 2:
                return -789517;
            case 3:
                return -14935012;
            case 4:
            case 5:
                return -13539184;
            case 6:
            case 7:
                return -16682647;
            case 8:
            case 9:
                return -10605729;
            case 10:
                return -6815744;
            case 11:
                return -14935012;
            case 12:
                return -15383274;
            case 13:
                return -14935012;
            case 14:
                return -415980;
            case 15:
                return -14935012;
            case 16:
            case 17:
                return -11382190;
            case 18:
                return -5806212;
            case 19:
                return -6291385;
            case 20:
                return -16607013;
            case 21:
                return -6724036;
            case 22:
                return -16448251;
            default:
                return 0;
        }
    }

    /**
     * Color.WHITE for the light themes and for 1, Color.BLACK for the other dark themes including
     * 22. This matches isDialogDarkThemed, which also treats 1 as light.
     */
    public static int getMonthPopupDefaultColor(int theme) {
        // Example: oldTheme 4 to newTheme 5 compares the popup color against Color.WHITE and theme
        // 5's stored popup color against Color.BLACK.
        switch (theme) {
            case 0:
            case 1:
            case 2:
                return Color.WHITE;
            case 3:
                return Color.BLACK;
            case 4:
                return Color.WHITE;
            case 5:
                return Color.BLACK;
            case 6:
                return Color.WHITE;
            case 7:
                return Color.BLACK;
            case 8:
                return Color.WHITE;
            case 9:
                return Color.BLACK;
            case 10:
                return Color.WHITE;
            case 11:
                return Color.BLACK;
            case 12:
                return Color.WHITE;
            case 13:
                return Color.BLACK;
            case 14:
                return Color.WHITE;
            case 15:
                return Color.BLACK;
            case 16:
                return Color.WHITE;
            case 17:
                return Color.BLACK;
            case 18:
                return Color.WHITE;
            case 19:
                return Color.WHITE;
            case 20:
                return Color.WHITE;
            case 21:
                return Color.WHITE;
            case 22:
                return Color.BLACK;
            default:
                // Unknown ids return 0, matching getMonthPopupColor's 0 for the same id.
                return 0;
        }
    }

    /**
     * Built-in last/next month background, compared under element id 0. The light ids 0 to 18
     * share one value, 1 and 3 share another, and the odd ids 5 to 17 share a third. 19 to 22 each
     * have their own.
     */
    public static int getLastNextMonthDefaultColor(int theme) {
        // Example: oldTheme 6 to newTheme 7 compares the background against -1250068 and theme 7's
        // stored background against 986895.
        switch (theme) {
            case 0:
            case 2:
            case 4:
            case 6:
            case 8:
            case 10:
            case 12:
            case 14:
            case 16:
            case 18:
                return -1250068;
            case 1:
            case 3:
                return -14277082;
            case 5:
            case 7:
            case 9:
            case 11:
            case 13:
            case 15:
            case 17:
                return 986895;
            case 19:
                return -733987;
            case 20:
                return -2297860;
            case 21:
                return -571019028;
            case 22:
                return -13684945;
            default:
                // Unknown ids return 0, matching getLastNextMonthColor's 0 for the same id.
                return 0;
        }
    }
}
