/*
 * Colour helpers for the calendar app: copying the provider's Colors table into a private
 * preference store on some devices, building filled and outlined rectangle drawables, keeping
 * capped, most-recent-first lists of picked colours in settings, tinting ripples with a
 * device-dependent alpha, and simple arithmetic on ARGB ints. The methods are static and mostly
 * independent of each other. updateLastUsedCustomColors takes its list cap from
 * getMaxLastUsedColors, and both ripple setters take their alpha from getRippleColorAlphaValue.
 * Theme checks read the current theme through Settings on every call, so results follow whatever
 * theme is active when the method runs.
 */
package com.welmerel.bizcal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.Category;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.view.TransparencyGradientDrawable;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Declared abstract and holds only static members, so callers use it without an instance.
 */
public abstract class ColorUtil {

    /**
     * Does nothing unless the context is non-null and EventUtil.deviceHasEmuiRom returns true.
     * Each row of CalendarContract.Colors is stored as colour int under the composite key from
     * getKeyForColorKeyMapping in the "color_key_mapping" preferences. Rows that produce the same
     * key overwrite one another, and older entries whose keys are absent from the cursor are kept,
     * because the editor never clears the store.
     */
    public static void saveColorKeyMappingForHuawei(Context context) {
        if (context != null && EventUtil.deviceHasEmuiRom()) {
            Cursor cursor = null;

            // if CalendarContract.Colors is not accessible ...
            try {
                cursor = context.getContentResolver().query(CalendarContract.Colors.CONTENT_URI,
                        new String[]{
                                CalendarContract.Colors.COLOR,
                                CalendarContract.Colors.COLOR_KEY,
                                CalendarContract.Colors.COLOR_TYPE,
                                CalendarContract.Colors.ACCOUNT_TYPE}, null, null, null);

            } catch (SecurityException e) {
                // A missing calendar permission leaves cursor null, so the block below is skipped
                // and nothing is written.
                LogUtil.logException(e);
            }
            // if the method throws an exception, cursor stays null

            if (cursor != null) {
                SharedPreferences.Editor editor = context.getSharedPreferences("color_key_mapping", Context.MODE_PRIVATE).edit();
                String colorKey;
                int color;
                // Placing the cursor before the first row makes the moveToNext loop start at row
                // 0.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    colorKey = cursor.getString(cursor.getColumnIndex(CalendarContract.Colors.COLOR_KEY));
                    color = cursor.getInt(cursor.getColumnIndex(CalendarContract.Colors.COLOR));
                    int colorType = cursor.getInt(cursor.getColumnIndex(CalendarContract.Colors.COLOR_TYPE));
                    String accountType = cursor.getString(cursor.getColumnIndex(CalendarContract.Colors.ACCOUNT_TYPE));
                    // The key joins three columns, so one colour key under different colour types
                    // or account types gets separate entries.
                    String key = getKeyForColorKeyMapping(colorKey, colorType, accountType);
                    editor.putInt(key, color);
                }
                cursor.close();
                // All puts are committed together with a single asynchronous apply after the loop.
                editor.apply();
            }
        }
    }

    /**
     * Example: colour key "3", type 1 and account type "acct" give "3-1-acct". Null strings appear
     * as "null" through string concatenation.
     */
    public static String getKeyForColorKeyMapping(String colorKey, int colorType, String accountType) {
        return colorKey + "-" + colorType + "-" + accountType;
    }

    /**
     * The string's hashCode is masked to its low 24 bits and printed as six uppercase hex digits
     * after an opaque FF alpha. Example: hashCode 0x12345678 masks to 0x345678, giving
     * "#FF345678". Equal strings always give the same colour, different strings may collide, and
     * null returns null.
     */
    public static String convertRandomStringToHexColor(String string) {
        if (string != null) {
            return String.format("#FF%06X", string.hashCode() & 0x00FFFFFF);
        } else {
            return null;
        }
    }

    /**
     * Chooses a drawable, then sets its fill and stroke. The transparency drawable is used when
     * forcefullyTransparent is set, or when forceTransparentIfNotUiCalendarView is set without
     * drawBorder, and only with a non-null context. Otherwise a passed plain GradientDrawable is
     * reused and changed in place, so the caller's instance is mutated; anything else is replaced
     * by a new rectangle.
     */
    public static Drawable getColorDrawable(Resources res, Drawable drawable, int color, boolean forcefullyTransparent, boolean forceTransparentIfNotUiCalendarView, int alpha, Context context, boolean drawBorder) {
        GradientDrawable colorDrawable;
        int borderColor;
        int strokeWidth;
        if (((forceTransparentIfNotUiCalendarView && !drawBorder) || forcefullyTransparent) && context != null) {
            colorDrawable = new TransparencyGradientDrawable(context, alpha, forcefullyTransparent);
            colorDrawable.setShape(GradientDrawable.RECTANGLE);
        } else {
            // A TransparencyGradientDrawable is excluded here, so on this path a drawable from the
            // transparent branch is replaced by a fresh one.
            if (drawable instanceof GradientDrawable && !(drawable instanceof TransparencyGradientDrawable)) {
                colorDrawable = (GradientDrawable) drawable;
            } else {
                colorDrawable = new GradientDrawable();
                colorDrawable.setShape(GradientDrawable.RECTANGLE);
            }
        }
        // Colour 0 is fully transparent, so it gets a grey 2dp outline; this width is truncated by
        // the cast, while the other branch rounds through dpToPx.
        if (color == 0) {
            borderColor = Color.parseColor("#ff999999");
            strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, res.getDisplayMetrics());
        } else {
            // The border is derived from the fill colour, with factor 1.1 on dark dialog themes
            // and 0.8 otherwise.
            if (ThemeUtil.isDialogDarkThemed(Settings.Themecolor.getTheme(context))) {
                borderColor = ThemeUtil.manipulateColor(color, 1.1f);
            } else {
                borderColor = ThemeUtil.manipulateColor(color, 0.8f);
            }
            strokeWidth = dpToPx(res, 1);
        }
        colorDrawable.setColor(color);
        colorDrawable.setStroke(strokeWidth, borderColor);
        return colorDrawable;
    }

    /**
     * Rounds to the nearest pixel, e.g. 1dp at density 2.625 is 2.625px, which rounds to 3.
     */
    public static int dpToPx(Resources res, int dp) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp, res.getDisplayMetrics()));
    }

    /**
     * Reads the JSON list for the given picker kind, adds lastColor at the front if it is absent,
     * trims the list to the screen-based cap and writes it back to the same setting. Colours are
     * stored as decimal strings. A colour already in the list keeps its place instead of moving to
     * the front. An unhandled whichColor leaves the JSON null, so an empty list is built and then
     * nothing is written.
     */
    public static void updateLastUsedCustomColors(Context context, int lastColor, int whichColor) {
        int lastColorsMaxCount = getMaxLastUsedColors(context, whichColor);

        String colorsLastUsedJsonString = null;
        // For weekday, UI-element and colorize-days colours the setting read depends on whether
        // the theme is dark, so light and dark themes keep separate histories.
        switch (whichColor) {
            case Constants.ColorPickerDialogFragment.WEEKDAY_COLOR:
                if (ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(context))) {
                    colorsLastUsedJsonString = SettingsHelper.Themecolor.getDarkThemesWeekdayColorsLastUsed(context);
                } else {
                    colorsLastUsedJsonString = SettingsHelper.Themecolor.getLightThemesWeekdayColorsLastUsed(context);
                }
                break;
            case Constants.ColorPickerDialogFragment.UI_ELEMENTS_COLOR:
                if (ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(context))) {
                    colorsLastUsedJsonString = SettingsHelper.Themecolor.getDarkThemesUiElementsColorLastUsed(context);
                } else {
                    colorsLastUsedJsonString = SettingsHelper.Themecolor.getLightThemesUiElementsColorLastUsed(context);
                }
                break;
            case Constants.ColorPickerDialogFragment.WIDGET_UI_ELEMENT_COLOR:
                colorsLastUsedJsonString = SettingsHelper.Widget.getWidgetUiElementColorsLastUsed(context);
                break;
            case Constants.ColorPickerDialogFragment.EVENT_COLOR:
                colorsLastUsedJsonString = SettingsHelper.Eventdefaults.getEventColorsLastUsed(context);
                break;
            case Constants.ColorPickerDialogFragment.COLLECTION_COLOR:
                colorsLastUsedJsonString = SettingsHelper.UiCalendarColors.getCollectionColorsLastUsed(context);
                break;
            case Constants.ColorPickerDialogFragment.COLORIZE_DAYS_CUSTOM_COLOR:
                if (ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(context))) {
                    colorsLastUsedJsonString = SettingsHelper.Month.getDarkThemesColorizeDaysCustomColorsLastUsed(context);
                } else {
                    colorsLastUsedJsonString = SettingsHelper.Month.getLightThemesColorizeDaysCustomColorsLastUsed(context);
                }
                break;
        }

        ArrayList<String> colorsLastUsed;
        if (colorsLastUsedJsonString != null) {
            Type listType = new TypeToken<ArrayList<String>>() {
            }.getType();
            // The stored value is a JSON array of strings.
            colorsLastUsed = Util.getGson().fromJson(colorsLastUsedJsonString, listType);
        } else {
            colorsLastUsed = new ArrayList<>();
        }
        // Example: with ["-16776961","-65536"], adding -65536 changes nothing, while adding -256
        // gives ["-256","-16776961","-65536"] before trimming.
        if (!colorsLastUsed.contains(String.valueOf(lastColor))) {
            colorsLastUsed.add(0, String.valueOf(lastColor));
        }
        // Keeps the stored list within the cap for the current screen width by dropping the
        // last, oldest entries after a new color goes in at the front.
        while (colorsLastUsed.size() > lastColorsMaxCount) {
            colorsLastUsed.remove(colorsLastUsed.size() - 1);
        }
        // Each branch must write the same setting its counterpart above read, or the history would
        // move between keys.
        switch (whichColor) {
            case Constants.ColorPickerDialogFragment.WEEKDAY_COLOR:
                if (ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(context))) {
                    SettingsHelper.Themecolor.setDarkThemesWeekdayColorsLastUsed(context, Util.getGson().toJson(colorsLastUsed));
                } else {
                    SettingsHelper.Themecolor.setLightThemesWeekdayColorsLastUsed(context, Util.getGson().toJson(colorsLastUsed));
                }
                break;
            case Constants.ColorPickerDialogFragment.UI_ELEMENTS_COLOR:
                if (ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(context))) {
                    SettingsHelper.Themecolor.setDarkThemesUiElementsColorLastUsed(context, Util.getGson().toJson(colorsLastUsed));
                } else {
                    SettingsHelper.Themecolor.setLightThemesUiElementsColorLastUsed(context, Util.getGson().toJson(colorsLastUsed));
                }
                break;
            case Constants.ColorPickerDialogFragment.WIDGET_UI_ELEMENT_COLOR:
                SettingsHelper.Widget.setWidgetUiElementColorsLastUsed(context, Util.getGson().toJson(colorsLastUsed));
                break;
            case Constants.ColorPickerDialogFragment.EVENT_COLOR:
                SettingsHelper.Eventdefaults.setEventColorsLastUsed(context, Util.getGson().toJson(colorsLastUsed));
                break;
            case Constants.ColorPickerDialogFragment.COLLECTION_COLOR:
                SettingsHelper.UiCalendarColors.setCollectionColorsLastUsed(context, Util.getGson().toJson(colorsLastUsed));
                break;
            case Constants.ColorPickerDialogFragment.COLORIZE_DAYS_CUSTOM_COLOR:
                if (ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(context))) {
                    SettingsHelper.Month.setDarkThemesColorizeDaysCustomColorsLastUsed(context, Util.getGson().toJson(colorsLastUsed));
                } else {
                    SettingsHelper.Month.setLightThemesColorizeDaysCustomColorsLastUsed(context, Util.getGson().toJson(colorsLastUsed));
                }
                break;
        }
    }

    /**
     * The cap depends on how many 48dp swatches fit across the screen width. A quotient of 5 gives
     * 10 for event, 12 for weekday, 11 for UI-element and collection, and 12 for widget colours. A
     * quotient of 6 gives 13 for event and 12 for those four. A quotient of 7 falls to the second
     * switch. Any other quotient, whether below 5 or 8 and above, returns 14. Kinds not named in a
     * case, such as colorize-days, end at the final 14.
     */
    private static int getMaxLastUsedColors(Context context, int component) {
        int screenWidthDp = context.getResources().getConfiguration().screenWidthDp;
        // Integer division: a 360dp screen gives 360 / 48 = 7, which yields 17 for weekday, 18 for
        // UI-element and collection, 17 for widget, and 14 for event colours.
        int width = screenWidthDp / 48;
        switch (width) {
            case 5:
                if (component == Constants.ColorPickerDialogFragment.EVENT_COLOR) {
                    return 10;
                } else if (component == Constants.ColorPickerDialogFragment.WEEKDAY_COLOR) {
                    return 12;
                } else if (component == Constants.ColorPickerDialogFragment.UI_ELEMENTS_COLOR || component == Constants.ColorPickerDialogFragment.COLLECTION_COLOR) {
                    return 11;
                } else if (component == Constants.ColorPickerDialogFragment.WIDGET_UI_ELEMENT_COLOR) {
                    return 12;
                }
                break;
            case 6:
                if (component == Constants.ColorPickerDialogFragment.EVENT_COLOR) {
                    return 13;
                } else if (component == Constants.ColorPickerDialogFragment.WEEKDAY_COLOR || component == Constants.ColorPickerDialogFragment.UI_ELEMENTS_COLOR || component == Constants.ColorPickerDialogFragment.COLLECTION_COLOR || component == Constants.ColorPickerDialogFragment.WIDGET_UI_ELEMENT_COLOR) {
                    return 12;
                }
                break;
            case 7:
                break;
            default:
                return 14;
        }

        switch (component) {
            case Constants.ColorPickerDialogFragment.WEEKDAY_COLOR:
                return 17;
            case Constants.ColorPickerDialogFragment.UI_ELEMENTS_COLOR:
            case Constants.ColorPickerDialogFragment.COLLECTION_COLOR:
                return 18;
            case Constants.ColorPickerDialogFragment.WIDGET_UI_ELEMENT_COLOR:
                return 17;
        }

        return 14;
    }

    /**
     * True only when the colour is neither in the default array nor equal to the app's default
     * calendar colour resource.
     */
    public static boolean saveLastUsedCollectionColor(Context context, int[] defaultCollectionColors, int color) {
        return !arrayContainsColor(defaultCollectionColors, color) && color != ContextCompat.getColor(context, R.color.default_calendar_color);
    }

    /**
     * A null array gives false. Otherwise the method does a linear scan for an exact ARGB match.
     */
    public static boolean arrayContainsColor(int[] defaultCollectionColors, int color) {
        if (defaultCollectionColors != null) {
            for (int defColor : defaultCollectionColors) {
                if (defColor == color) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the first category with position 0 is compared, and the loop returns on it. If no
     * category has position 0, the result is false.
     */
    public static boolean isColorEqualsCategoryColor(int newColor, ArrayList<Category> list) {
        if (list == null || list.size() == 0) {
            return false;
        }

        for (Category category : list) {
            if (category.getPosition() == 0) {
                return category.getColor() == newColor;
            }
        }
        return false;
    }

    /**
     * Picks the black-background variant on dark themes and the white-background variant
     * otherwise.
     */
    public static int getReadableColorOnDefaultBackground(int color, Context context) {
        if (ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(context))) {
            return SharedColorUtil.getReadableColorOnBlackBG(color);
        } else {
            return SharedColorUtil.getReadableColorOnWhiteBG(color);
        }
    }

    /**
     * Resolves the theme's borderless selectable background attribute to a resource id, following
     * references, then retints that drawable.
     */
    public static void setSelectableItemBackgroundBorderlessRippleWithCustomColor(Context context, View view, int rippleColor) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.selectableItemBackgroundBorderless, outValue, true);
        int resource = outValue.resourceId;
        setRippleDrawable(context, view, resource, rippleColor);
    }

    /**
     * The view's background is replaced only when the loaded drawable is a RippleDrawable;
     * otherwise the view is left unchanged. The alpha is 75% of the device value, truncated, e.g.
     * 128 gives 96 and 52 gives 39.
     */
    private static void setRippleDrawable(Context context, View view, int resource, int rippleColor) {
        Drawable drawable;
        int alpha;
        drawable = AppCompatResources.getDrawable(context, resource);
        if (drawable instanceof RippleDrawable) {
            RippleDrawable rippleDrawable = (RippleDrawable) drawable;
            alpha = (int) (getRippleColorAlphaValue() * 0.75f);
            rippleDrawable.setColor(ColorStateList.valueOf(Color.argb(alpha, Color.red(rippleColor), Color.green(rippleColor), Color.blue(rippleColor))));
            view.setBackground(rippleDrawable);
        }
    }

    /**
     * Builds a fresh ripple with no content and no mask, tinted with the device alpha. The 20dp
     * radius is scaled by density and truncated, e.g. density 2.75 gives 55px. The view's current
     * background is replaced.
     */
    public static void setRippleColor(Context context, View view, int rippleColor) {
        int alpha = getRippleColorAlphaValue();
        int color = Color.argb(alpha, Color.red(rippleColor), Color.green(rippleColor), Color.blue(rippleColor));
        ColorStateList colorStateList = ColorStateList.valueOf(color);
        RippleDrawable rippleDrawable = new RippleDrawable(colorStateList, null, null);

        int cornerRadius = 20;
        int radius = (int) (context.getResources().getDisplayMetrics().density * cornerRadius);
        rippleDrawable.setRadius(radius);
        view.setBackground(rippleDrawable);
    }

    /**
     * Matching uses case-sensitive substrings of Build.MANUFACTURER. The first two names get 100
     * below API 28 (P) and 52 from 28. The third gets 56 below API 30 (R) and 72 above API 33
     * (TIRAMISU). That third maker on API 30 to 33, and every other device, gets 128.
     */
    public static int getRippleColorAlphaValue() {
        int alpha;
        if (Build.MANUFACTURER.contains("samsung") || Build.MANUFACTURER.contains("HUAWEI")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                alpha = 100;
            } else {
                alpha = 52;
            }
        } else if (Build.MANUFACTURER.contains("Google") && (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                alpha = 72;
            } else {
                alpha = 56;
            }
        } else {
            alpha = 128;
        }
        return alpha;
    }

    /**
     * Each RGB channel is multiplied by fraction, rounded and capped at 255, while alpha is kept.
     * Example: red 200 and green 100 with fraction 1.5 become 255 (capped from 300) and 150. A
     * fraction below 1 darkens the colour.
     */
    public static int lightenColorUp(int color, float fraction) {
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        red = Math.min(Math.round((float) red * fraction), 255);
        green = Math.min(Math.round((float) green * fraction), 255);
        blue = Math.min(Math.round((float) blue * fraction), 255);
        return Color.argb(alpha, red, green, blue);
    }
}
