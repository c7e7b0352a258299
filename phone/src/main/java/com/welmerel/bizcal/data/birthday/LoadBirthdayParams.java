/*
 * Gathers the inputs for loading birthdays for one year: today's date in UTC, the device's default
 * time zone ID, whether the theme is light, a color for each birthday type index, and the target
 * year with its leap status.
 */
package com.welmerel.bizcal.data.birthday;

import android.content.Context;

import com.welmerel.bizcal.data.model.birthday.BirthdayType;
import com.welmerel.bizcal.data.ops.BirthdayLoaderHelper;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.util.DateTimeUtil;
import com.welmerel.bizcal.util.ThemeUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public class LoadBirthdayParams {
    public int currentYear;
    public int currentMonth;
    public int currentDayOfMonth;
    public boolean isLeapYear;
    public boolean isLightTheme;
    public int year;
    public HashMap colors;
    public Calendar calendar;
    public BirthdayType[] birthdayTypes;
    public String defaultTimeZone;

    public LoadBirthdayParams(Context context, int year) {
        // Loads the birthday types from the context and then delegates to the full constructor.
        this(context, year, BirthdayLoaderHelper.loadBirthdayTypes(context));
    }

    public LoadBirthdayParams(Context context, int year, BirthdayType[] birthdayTypes) {
        // The current date fields are read in UTC, so near midnight they can differ from the local
        // date.
        calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        defaultTimeZone = TimeZone.getDefault().getID();

        isLightTheme = !ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(context));

        this.birthdayTypes = birthdayTypes;
        // A null birthdayTypes array fails here; a duplicate type index keeps the color of the
        // last type with that index.
        colors = new HashMap(birthdayTypes.length);
        for(BirthdayType birthdayType : birthdayTypes) {
            colors.put(birthdayType.getIndex(), birthdayType.getColor());
        }

        // Passing zero or a negative year selects currentYear.
        if(year > 0) {
            isLeapYear = DateTimeUtil.isLeapYear(year);
            this.year = year;
        }else {
            isLeapYear = DateTimeUtil.isLeapYear(currentYear);
            this.year = currentYear;
        }
    }
}
