/*
 * Models a birthday, anniversary, wedding day or name day as a calendar item. The item can be
 * built from three sources: a contacts data row holding a free-form date string, a row of the
 * app's birthdays provider, or a calendar event row. Parsing fills month, dayOfMonth and year,
 * with year -1 when no year is known. setYear then places the date in a chosen view year,
 * producing the age, the title and a one-day all-day span. toValues turns the fields back into
 * provider columns, and the save, trash and delete helpers wrap those values in CalendarOperation
 * objects that run at once on a thread with a Looper or go back to the caller otherwise.
 */
package com.welmerel.bizcal.data.model.birthday;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.birthday.LoadBirthdayParams;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.LinkedContact;
import com.welmerel.bizcal.data.ops.BulkOperation;
import com.welmerel.bizcal.data.ops.CalendarOperation;
import com.welmerel.bizcal.data.ops.CalendarQueryHandler;
import com.welmerel.bizcal.data.ops.MassiveCalendarOperations;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.util.BirthdayUtil;
import com.welmerel.bizcal.util.DateTimeUtil;
import com.welmerel.bizcal.util.NotificationChannelUtil;
import com.welmerel.bizcal.util.SharedColorUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.Util;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Adds to BaseItem the contact linkage (contactId, rawContactId, dataId, lookupKey, sourceId), the
 * parsed date parts and a birthday-account id. month is zero-based as in java.util.Calendar, and
 * year is -1 whenever withYear is false. The static dateFormats array is shared by all instances
 * and is widened once by initDateFormats.
 */
public class Birthday extends BaseItem {

    /**
     * Bit tested by isFlagBizcal; a flag such as 3 contains it, a flag of 1 does not.
     */
    public static final int FLAG_OPERATION_BIZCAL = 2;
    private static final int FLAG_OPERATION_CONTACTS = 1;

    private static final int DUMMY_YEAR_EMUI = 1904; // 1904 is a leap year
    private static final int DUMMY_YEAR = 1900; // 1900 is not a leap year
    /**
     * The first two entries are also used for output: index 0 writes dates with a year and index 1
     * writes "--MM-dd" without one, so their order must stay fixed. All five parse in UTC, and the
     * array is replaced by a longer one on the first contacts parse.
     */
    private static DateTimeUtil.UTCSimpleDateFormat[] dateFormats = {
            new DateTimeUtil.UTCSimpleDateFormat("yyyy-MM-dd"),
            new DateTimeUtil.UTCSimpleDateFormat("--MM-dd"),
            new DateTimeUtil.UTCSimpleDateFormat("dd.MM.yyyy"),
            new DateTimeUtil.UTCSimpleDateFormat("yyyyMMdd"),
            new DateTimeUtil.UTCSimpleDateFormat("dd/MM/yyyy") };

    /**
     * Month-name patterns, each combined with every locale in DATE_LOCALES by initDateFormats so
     * that localized text dates from contacts can be parsed.
     */
    private static final String[] DATE_FORMATS_LANGUAGE_PATTERNS = {
            "MMM d, yyyy",  // US
            "MMM dd, yyyy",
            "dd/MMM/yyyy",
            "d MMM. yyyy", // Germany, France
            "d MMMM. yyyy",
            "d. MMM. yyyy",
            "d. MMM yyyy",
            "d. MMMM yyyy",
            "dd MMM yyyy",
            "dd MMMM yyyy",
            "dd MMM. yyyy",
            "dd MMMM. yyyy",
            "dd. MMM yyyy",
            "dd. MMMM yyyy",
            "dd. MMM. yyyy",
            "dd. MMMM. yyyy",
            "dd yyyy MMM",
            "d yyyy MMM",
            "dd yyyy MMMM",
            "d yyyy MMMM" // Japan
    };

    /**
     * Locales tried for the month-name patterns. initDateFormats moves the default locale to the
     * front of this shared list before building formatters, so the device language's month-name
     * formats come before the other locales in dateFormats.
     */
    private static final ArrayList<Locale> DATE_LOCALES = new ArrayList<>(Arrays.asList(
            Locale.US,
            Locale.GERMANY,
            Locale.FRANCE,
            Locale.ITALY,
            new Locale("es", "ES"),
            new Locale("cs", "CZ"),
            new Locale("pl", "PL"),
            new Locale("ru", "RU"),
            Locale.JAPAN
    ));

    public String name = null;
    public int age;
    public int newAge;
    public BirthdayType.Type type;
    public long contactId = -1;
    public long rawContactId = -1;
    public long dataId = -1;
    public String label;
    public String date;
    public int month;
    /**
     * -1 marks an unknown year. setYear still computes an age from it, but getBirthdayTitle shows
     * a number only when withYear is true.
     */
    public int year = -1;
    public int dayOfMonth;
    public String lookupKey;
    public boolean trashed = false;

    public String sourceId;

    /**
     * Id of the birthday account row; it starts as the local account id set in the constructor and
     * can be replaced by loadAccountId or read from the provider.
     */
    private String accountId;
    /**
     * Year passed to the last setYear call, kept so it survives parceling.
     */
    private int viewYear;
    private boolean withYear = true;
    /**
     * The wedding name that setYear added to the description, remembered so
     * removeWeddingDateNameFromDescription can strip exactly that text.
     */
    private String weddingDateName;

    public Birthday() {
        super();
        setAccountId("__local_birthday_account__");
    }

    /**
     * Reads a contacts data row (date in data1, type code in data2, custom label in data3) and
     * returns this, or null when the date is missing, is one of two values rejected outright, or
     * matches no format. With params, the type, collection and color come from the configured
     * birthday types, and params.calendar is reused and overwritten. Without params the type stays
     * null, which forces a year-less result.
     */
    public Birthday fromContactDatabaseCursor(Cursor c, Context context, LoadBirthdayParams params) {
        // Must run before the parsing loop so the month-name formats are already in dateFormats.
        initDateFormats();
        name = c.getString(c.getColumnIndex("display_name"));
        lookupKey = c.getString(c.getColumnIndex("lookup"));
        contactId = c.getLong(c.getColumnIndex("contact_id"));
        rawContactId = c.getLong(c.getColumnIndex("raw_contact_id"));
        dataId = c.getLong(c.getColumnIndex("_id"));
        // When the _id column holds the same value as contactId and a data_id column exists, the
        // data row id is taken from data_id instead.
        if(contactId == dataId && c.getColumnIndex("data_id") != -1) {
            dataId = c.getLong(c.getColumnIndex("data_id"));
        }
        sourceId = c.getString(c.getColumnIndex("sourceid"));
        accountType = c.getString(c.getColumnIndex("account_type"));
        accountName = c.getString(c.getColumnIndex("account_name"));
        label = c.getString(c.getColumnIndex("data3"));
        date = c.getString(c.getColumnIndex("data1"));

        String contactPhotoUri = c.getString(c.getColumnIndex("photo_thumb_uri"));
        // The linked contact starts with just the display name, contact id and photo thumbnail
        // from this row.
        linkedContact = new LinkedContact(name, contactId, contactPhotoUri);

        int type = c.getInt(c.getColumnIndex("data2"));
        Calendar cal;
        if (params != null) {
            cal = params.calendar;
            // Maps the contacts type code and custom label to one of the configured birthday
            // types; its id becomes collectionId.
            BirthdayType birthdayType = BirthdayType.getTypeFromContactsDataType(params.birthdayTypes, type, context, label);
            this.type = birthdayType.getType();
            collectionId = birthdayType.getId();
            collectionColor = this.type.getColor(context);
            color = collectionColor;
            // Only the item color is forced opaque while keeping its RGB; collectionColor keeps
            // its alpha. E.g. a half-transparent red becomes fully opaque red.
            if(Color.alpha(color) < 255) {
                color = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
            }

        } else {
            cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        }

        if (date != null && dateFormats != null) {
            // Drops the last three characters, i.e. the trailing "г." and the character before it,
            // so "1 May 1985 г." becomes "1 May 1985" and the month-name patterns can match.
            if(date.length() > 0 && date.endsWith("г.")) {
                date = date.substring(0, date.length() - 3);
            }

            // These two raw values are rejected before parsing so they never produce a date.
            if(date.equals("2001001") || date.equals("45010101")) {
                // Invalid dates
                return null;
            }

            // Formats are tried in array order and the first that parses wins; a ParseException
            // just moves on to the next one. Because "yyyy-MM-dd" sits at index 0, "1985-05-12" is
            // read as 12 May 1985 before any other pattern sees it.
            for (int i = 0; i < dateFormats.length; i++) {
                try {
                    DateFormat dateFormat = dateFormats[i];
                    if (dateFormat != null) {
                        Date parsedDate = dateFormat.parse(date);
                        if (parsedDate != null) {
                            cal.setTime(parsedDate);
                        }
                        // Clears the time parts before the day and month are read back.
                        cal.set(Calendar.HOUR, 0);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.MILLISECOND, 0);
                        dayOfMonth = cal.get(Calendar.DATE);
                        month = cal.get(Calendar.MONTH);
                        // Index 1 is the "--MM-dd" form, which carries no year. A null type or a
                        // name day also drops the year, so name days are never shown with an age.
                        if (i == 1 || this.type == null || this.type == BirthdayType.Type.NAME_DAY) {
                            withYear = false;
                            year = -1;
                        } else {
                            year = cal.get(Calendar.YEAR);

                            // Dummy years stand for a date without a year
                            if ((year == DUMMY_YEAR && this.type != BirthdayType.Type.BIRTHDAY) || year == DUMMY_YEAR_EMUI) {
                                year = -1;
                                withYear = false;
                            }
                        }

                        return this;
                    }
                } catch (ParseException ignorable) {
                }
            }
        }

        return null;
    }

    private void initDateFormats() {
        // Runs only while the array still holds the five base formats, so expansion happens once
        // per process. With Locale.US as default the list keeps 9 locales and the array grows to 5
        // + 9 × 20 = 185 entries. With a default outside the list it holds 10 locales and 205
        // entries.
        if (dateFormats != null && dateFormats.length <= 5 && DATE_FORMATS_LANGUAGE_PATTERNS != null) {
            // Remove the current locale from the list
            ArrayList<Locale> dateLocales = DATE_LOCALES;
            // Removing before inserting at index 0 keeps the default locale from appearing twice.
            dateLocales.remove(Locale.getDefault());
            // And add it to first place in list
            dateLocales.add(0, Locale.getDefault());

            // Init dateFormats array
            DateTimeUtil.UTCSimpleDateFormat[] list = new DateTimeUtil.UTCSimpleDateFormat[dateFormats.length + (dateLocales.size() * DATE_FORMATS_LANGUAGE_PATTERNS.length)];
            // The base formats keep indexes 0 to 4, which getBirthdayDate, toValues and setDtstart
            // rely on.
            System.arraycopy(dateFormats, 0, list, 0, dateFormats.length);
            int index = dateFormats.length;
            for (Locale locale : dateLocales) {
                for (String pattern : DATE_FORMATS_LANGUAGE_PATTERNS) {
                    list[index] = new DateTimeUtil.UTCSimpleDateFormat(pattern, locale);
                    index++;
                }
            }
            dateFormats = list;
        }
    }

    /**
     * Convenience overload with params built for year -1 and a default Gson.
     */
    public Birthday fromCursor(Cursor c, Context context) {
        return fromCursor(c, context, new LoadBirthdayParams(context, -1), Util.getSimpleGson());
    }

    /**
     * Reads a joined birthday and birthday-type row by fixed column indexes, places it in
     * params.year through setYear and marks it as a read-only all-day item. Returns a new empty
     * Birthday when context is null. Returns null when the stored year is after the view year, so
     * such rows are skipped rather than shown with a negative age.
     */
    public Birthday fromCursor(Cursor c, Context context, LoadBirthdayParams params, Gson gson) {
        if (context == null) {
            return new Birthday();
        }
        if (params == null) {
            params = new LoadBirthdayParams(context, -1);
        }
        if (gson == null) {
            gson = Util.getSimpleGson();
        }

        this.collectionId    = c.getString(TasksContract.Birthdays.Columns.BIRTHDAYTYPE_ID.getIndex());
        this.type            = BirthdayType.Type.get(c.getInt(TasksContract.Birthdays.Columns.BIRTHDAYTYPE_TYPE.getIndex()));
        this.collectionName  = c.getString(TasksContract.Birthdays.Columns.BIRTHDAYTYPE_NAME.getIndex());

        collectionColor     = c.getInt(TasksContract.Birthdays.Columns.BIRTHDAYTYPE_COLOR.getIndex());
        // Negative stored colors are kept, darkened when the calendar color theme setting is on; a
        // non-negative stored value is negated, e.g. 5 becomes -5.
        collectionColor     = collectionColor < 0 ? (SettingsHelper.UiCalendarColors.getCalendarColorTheme(context) ? SharedColorUtil.getDarkerCalendarColor(collectionColor) : collectionColor) : collectionColor * -1;

        this.collectionTimeZone    = params.defaultTimeZone;
        this.collectionAccessLevel = CalendarContract.Calendars.CAL_ACCESS_READ;
        this.collectionRingtoneUri = c.getString(TasksContract.Birthdays.Columns.BIRTHDAYTYPE_CUSTOM_RINGTONE.getIndex());
        // Only a stored 1 counts as visible; the primary flag below follows the same rule.
        this.collectionVisible = c.getInt(TasksContract.Birthdays.Columns.BIRTHDAYTYPE_VISIBILITY.getIndex()) == 1;
        collectionFavorite = c.getInt(TasksContract.Birthdays.Columns.BIRTHDAYTYPE_FAVORITE.getIndex());
        this.collectionIsPrimary = c.getInt(TasksContract.Birthdays.Columns.BIRTHDAYTYPE_IS_PRIMARY.getIndex()) == 1;

        this.label = c.getString(TasksContract.Birthdays.Columns.BIRTHDAY_CUSTOM_LABEL.getIndex());

        this.id_2 = c.getString(TasksContract.Birthdays.Columns.BIRTHDAY_ID.getIndex());
        this.lookupKey = c.getString(TasksContract.Birthdays.Columns.BIRTHDAY_LOOKUP_KEY.getIndex());
        this.contactId = c.getLong(TasksContract.Birthdays.Columns.BIRTHDAY_CONTACT_ID.getIndex());
        this.rawContactId = c.getLong(TasksContract.Birthdays.Columns.BIRTHDAY_RAWCONTACT_ID.getIndex());
        this.dataId = c.getLong(TasksContract.Birthdays.Columns.BIRTHDAY_DATA_ID.getIndex());
        this.timeZone = params.defaultTimeZone;
        this.name = c.getString(TasksContract.Birthdays.Columns.BIRTHDAY_NAME.getIndex());
        this.date = c.getString(TasksContract.Birthdays.Columns.BIRTHDAY_DATE.getIndex());
        this.month = c.getInt(TasksContract.Birthdays.Columns.BIRTHDAY_MONTH.getIndex());
        this.year = c.getInt(TasksContract.Birthdays.Columns.BIRTHDAY_YEAR.getIndex());
        this.dayOfMonth = c.getInt(TasksContract.Birthdays.Columns.BIRTHDAY_DAY_OF_MONTH.getIndex());
        this.trashed = c.getInt(TasksContract.Birthdays.Columns.BIRTHDAY_TRASHED.getIndex()) == 1;
        this.accountId = c.getString(TasksContract.Birthdays.Columns.BIRTHDAY_ACCOUNT_ID.getIndex());
        this.accountType = c.getString(TasksContract.Birthdays.Columns.BIRTHDAY_ACCOUNT_TYPE.getIndex());
        this.accountName = c.getString(TasksContract.Birthdays.Columns.BIRTHDAY_ACCOUNT_NAME.getIndex());
        this.description = c.getString(TasksContract.Birthdays.Columns.BIRTHDAY_DESCRIPTION.getIndex());
        linkedContact = Util.parseLinkedContact(gson, c.getString(TasksContract.Birthdays.Columns.BIRTHDAY_LINKED_CONTACT.getIndex()));
        hasReminders = c.getInt(TasksContract.Birthdays.Columns.BIRTHDAY_HAS_REMINDERS.getIndex()) >= 1;

        // A stored 0 selects the collection color, matching the 0 that toValues writes when color
        // equals collectionColor; the result is then made opaque.
        int color = c.getInt(TasksContract.Birthdays.Columns.BIRTHDAY_COLOR.getIndex());
        // 0 means the collection color is used
        this.color =  color == 0 ? collectionColor : color;
        this.color =  (Color.alpha(this.color) < 255) ? Color.argb(255, Color.red(this.color), Color.green(this.color), Color.blue(this.color)) : this.color;

        // Get color info:
        computeTextColorOnColoredBgIsWhite();
        computeTextColorOnBlankBg(params.isLightTheme);

        // The stored year column uses -1 for "no year".
        this.withYear = year != -1;

        // E.g. year 2022 with params.year 2020 gives -2 and the row is dropped; year-less rows
        // (-1) always pass.
        if(withYear && (params.year - year < 0)) {
            return null;
        }

        // setYear fills begin, end, title and ages for the view year; itemId then mirrors the
        // provider id.
        setYear(context, params.calendar, params.year, params.isLeapYear, params.currentMonth, params.currentDayOfMonth);
        this.itemId = this.id_2;

        // properly initialize other fields
        allDay = true;
        canModify = false;
        canInvite = false;
        canRespond = false;
        startMinute = 0;
        endMinute = 0;
        multiDayOriginalStartMinute = 0;

        return this;
    }

    /**
     * Reads a calendar event row: the title becomes the name, and DTSTART read in UTC gives the
     * date parts. A start year of 1920 is treated as a date without a year and formatted as
     * "--MM-dd"; every other year is formatted as "yyyy-MM-dd". The type is always BIRTHDAY.
     */
    public Birthday fromOldCalendarCursor(Cursor c, Context context) {
        name = c.getString(c.getColumnIndex(CalendarContract.Events.TITLE));
        long dtstart = c.getLong(c.getColumnIndex(CalendarContract.Events.DTSTART));
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(dtstart);
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        dayOfMonth = cal.get(Calendar.DATE);
        if(year == 1920) {
            withYear = false;
            year = -1;
            date = dateFormats[1].format(cal.getTime());
        } else {
            date = dateFormats[0].format(cal.getTime());
        }
        type = BirthdayType.Type.BIRTHDAY;
        color = type.getColor(context);
        collectionColor = color;

        return this;
    }

    /**
     * Places the birthday in the given year, using today's UTC month and day to decide whether the
     * date has already passed.
     */
    public void updateBirthday(Context context, int year) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        this.setYear(context, cal, year, DateTimeUtil.isLeapYear(year), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
    }

    /**
     * Recomputes age, title, wedding description and the all-day span for the given year. newAge
     * is the age reached in that year, and age is one less while the date is still ahead of
     * currentMonth/currentDayOfMonth. E.g. born 10 June 1990 (month 5), viewing 2024 in April
     * (month 3): newAge is 34 and age is 33. The calendar passed in is overwritten.
     */
    private Birthday setYear(Context context, Calendar cal, int year, boolean isLeapYear, int currentMonth, int currentDayOfMonth) {
        this.viewYear = year;
        newAge = year - this.year;
        age = (month > currentMonth || (month == currentMonth && dayOfMonth > currentDayOfMonth))
                ? newAge - 1
                : newAge;

        title = getBirthdayTitle(context, newAge, true, true);
        // Wedding names are indexed by newAge, so the 25th year uses entry 25; a missing or empty
        // entry adds nothing. An existing description gets the name appended after a blank line
        // unless it already contains it.
        if(type == BirthdayType.Type.WEDDING) {
            String[] weddingNames = context.getResources().getStringArray(R.array.birthdaytype_wedding_names);
            if(weddingNames.length > 0 && weddingNames.length > newAge) {
                String weddingDateName = weddingNames[newAge];
                if (!TextUtils.isEmpty(weddingDateName)) {
                    if (TextUtils.isEmpty(description)) {
                        this.weddingDateName = weddingDateName;
                        description = weddingDateName;
                    } else if (!description.contains(weddingDateName)) {
                        this.weddingDateName = weddingDateName;
                        description = description + "\n\n" + weddingDateName;
                    }
                }
            }
        }

        int dayOfMonth = this.dayOfMonth;
        // 29 February (month 1) falls on 28 February in non-leap years.
        if(!isLeapYear && this.month == 1 && this.dayOfMonth == 29) {
            dayOfMonth = 28;
        }
        // Calendar.set keeps the calendar's time zone, so begin is midnight of that day in
        // whatever zone cal carries.
        cal.set(year, this.month, dayOfMonth, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);

        begin = cal.getTimeInMillis();
        startDay = SharedDateTimeUtil.getJulianDay(cal);
        // end is the next midnight, giving a one-day span; endDay stays equal to startDay because
        // the span ends exactly where the next day starts.
        cal.add(Calendar.DAY_OF_YEAR, 1);
        end = cal.getTimeInMillis();
        endDay = startDay;

        multiDayOriginalBegin = begin;
        multiDayOriginalStartDay = startDay;

        return this;
    }

    /**
     * Builds a display title whose shape depends on type and withYear. For BIRTHDAY with a year,
     * name X and age 34 give "X (34)", or "(34)" without the name. The other three types give "X
     * (34. " plus the type word and ")", use the singular type name when age is 0 or less, and
     * omit the number when there is no year. Any other type returns only the name when withName is
     * set, and a null context returns "".
     */
    public String getBirthdayTitle(Context context, int age, boolean withName, boolean withPrePostString) {
        String birthdayTitle = "";
        if(context != null) {
            String strAge;
            // Right-to-left layouts get the age in language-specific digits; otherwise
            // Integer.toString gives plain digits.
            if(Util.isRightToLeft(context)) {
                strAge = Util.getLanguageSpecificDigit(age);
            } else {
                strAge = Integer.toString(age);
            }

            if(type == BirthdayType.Type.BIRTHDAY) {
                if(withYear) {
                    birthdayTitle = (withName ? (name + (withPrePostString ? " (" : " ")) : (withPrePostString ? "(" : "")) + strAge + (withPrePostString ? ")" : "");
                } else {
                    // Workaround for German names ending in "s"
                    String currentLang = Resources.getSystem().getConfiguration().locale.getLanguage();
                    // For German, whether it is the system or the default locale, a name ending in
                    // "s" is followed by a space and the birthday string instead of going through
                    // the formatted entry string.
                    if((currentLang.equals("de") || Locale.getDefault().getLanguage().equals("de"))
                            && name != null && name.endsWith("s")) {
                        birthdayTitle = name + " " + context.getString(R.string.birthday);
                    } else {
                        birthdayTitle = String.format(context.getString(R.string.birthday_cal_entry), name);
                    }
                }

            } else if(type == BirthdayType.Type.ANNIVERSARY) {
                birthdayTitle = (withName ? (name + (withPrePostString ? " (" : " ")) : (withPrePostString ? "(" : ""));
                if(withYear) {
                    if(age > 0) {
                        birthdayTitle += strAge + ". " + context.getString(R.string.anniversary) + (withPrePostString ? ")" : "");
                    } else {
                        birthdayTitle += type.getNameSingular(context) + (withPrePostString ? ")" : "");
                    }
                } else {
                    birthdayTitle += context.getString(R.string.anniversary) + (withPrePostString ? ")" : "");
                }

            } else if(type == BirthdayType.Type.WEDDING) {
                birthdayTitle = (withName ? (name + (withPrePostString ? " (" : " ")) : (withPrePostString ? "(" : ""));
                if(withYear) {
                    if(age > 0) {
                        birthdayTitle += strAge + ". " + context.getString(R.string.wedding_day) + (withPrePostString ? ")" : "");
                    } else {
                        birthdayTitle += type.getNameSingular(context) + (withPrePostString ? ")" : "");
                    }
                } else {
                    birthdayTitle += context.getString(R.string.wedding_day) + (withPrePostString ? ")" : "");
                }

            } else if(type == BirthdayType.Type.NAME_DAY) {
                birthdayTitle = (withName ? (name + (withPrePostString ? " (" : " ")) : (withPrePostString ? "(" : ""));
                if(withYear) {
                    if(age > 0) {
                        birthdayTitle += strAge + ". " + context.getString(R.string.nameday) + (withPrePostString ? ")" : "");
                    } else {
                        birthdayTitle += type.getNameSingular(context) + (withPrePostString ? ")" : "");
                    }
                } else {
                    birthdayTitle += context.getString(R.string.nameday) + (withPrePostString ? ")" : "");
                }

            } else if(withName) {
                birthdayTitle = name;
            }
        }

        return birthdayTitle;
    }

    public int getMonth() {
        return month;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public int getYear() {
        return year;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Formats the date as "yyyy-MM-dd" or "--MM-dd" in UTC, taking it from dtstart when set and
     * from the stored parts otherwise. Unlike toValues and setDtstart, it changes no fields of the
     * item.
     */
    public String getBirthdayDate() {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        Calendar cal = Calendar.getInstance(utc);
        cal.get(Calendar.YEAR);
        if(dtstart != 0) {
            cal.setTimeInMillis(dtstart);
        } else {
            cal.set(year, month, dayOfMonth, 0, 0, 0);
            cal.set(Calendar.MILLISECOND, 0);
        }
        DateFormat df = withYear ? dateFormats[0] : dateFormats[1];
        df.setTimeZone(utc);
        return df.format(cal.getTime());
    }

    /**
     * Maps the item to birthdays provider columns and also rewrites fields. A nonzero dtstart
     * replaces dayOfMonth, month and year, date is regenerated from the parts, and year becomes -1
     * when withYear is false. E.g. withYear false with 12 May gives date "--05-12" and year -1.
     */
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        TimeZone utc = TimeZone.getTimeZone("UTC");
        Calendar cal = Calendar.getInstance(utc);

        if(dtstart != 0) {
            cal.setTimeInMillis(dtstart);
            dayOfMonth = cal.get(Calendar.DATE);
            month = cal.get(Calendar.MONTH);
            year = cal.get(Calendar.YEAR);
        } else {
            cal.set(year, month, dayOfMonth, 0, 0, 0);
            cal.set(Calendar.MILLISECOND, 0);
        }

        if(withYear) {
            DateFormat df = dateFormats[0];
            df.setTimeZone(utc);
            date = df.format(cal.getTime());

        } else {
            DateFormat df = dateFormats[1];
            df.setTimeZone(utc);
            date = df.format(cal.getTime());
            year = -1;
        }
        values.put("birthdaytype_type", type.getIndex());
        values.put("birthday_id", id_2);
        values.put("birthday_account_id", accountId);
        values.put("birthday_lookup_key", lookupKey);
        values.put("birthday_contact_id", contactId);
        values.put("birthday_rawcontact_id", rawContactId);
        values.put("birthday_data_id", dataId);
        values.put("birthday_sync_id", sourceId);
        values.put("birthday_name", name);
        values.put("birthday_date", date);
        values.put("birthday_year", year);
        values.put("birthday_month", month);
        values.put("birthday_day_of_month", dayOfMonth);
        values.put("birthday_trashed", trashed ? 1 : 0);
        // 0 when the collection color is used
        values.put("birthday_color", this.color == collectionColor ? 0 : this.color);
        values.put("birthday_description", description);
        // The linked contact is stored as JSON and read back by Util.parseLinkedContact in
        // fromCursor.
        values.put("birthday_linked_contact", linkedContact != null ? Util.getSimpleGson().toJson(linkedContact) : null);
        values.put("birthday_custom_label", label);

        return values;
    }

    /**
     * Assigns random UUIDs to birthdays without an id and collects their values; birthdays that
     * already have an id are skipped. On a thread with a Looper the inserts are started as one
     * bulk operation and null is returned. Otherwise the list of ContentValues is returned for the
     * caller to apply. Null also comes back for a null context or an empty list.
     */
    public static ArrayList insertBirthdays(Context context, ArrayList<Birthday> newBirthdays) {
        ArrayList operations = null;
        if(context != null && newBirthdays != null && newBirthdays.size() > 0) {
            operations = new ArrayList(newBirthdays.size());
            // Empty instance passed as the item of the bulk operation.
            Birthday helper = new Birthday();
            for(int i = 0; i < newBirthdays.size(); i++) {
                if(newBirthdays.get(i).getId() == null) {
                    newBirthdays.get(i).setId(UUID.randomUUID().toString());
                    operations.add(newBirthdays.get(i).toValues());
                }
            }
            // Looper.myLooper() is non-null only on threads running a message loop, such as the
            // main thread.
            if(Looper.myLooper() != null) {
                CalendarQueryHandler queryHandler = new CalendarQueryHandler(context);
                queryHandler.startBulkOperation(new BulkOperation(helper, TasksContract.Birthdays.CONTENT_URI, operations));
                operations = null;
            }
        }

        return operations;
    }

    /**
     * Builds a save operation for every birthday when flag has the FLAG_OPERATION_BIZCAL bit, plus
     * a default reminder for each new one unless the default is BirthdayUtil.NO_REMINDER. The
     * result always has two slots: [0] for save operations and [1] for reminder operations. Each
     * slot stays null when it is empty or when its operations were already started here because
     * the thread has a Looper. A flag of 0, a null context or an empty list leaves both slots
     * null.
     */
    public static CalendarOperation[][] saveBirthdays(Context context, int flag, ArrayList<Birthday> newBirthdays) {
        CalendarOperation[][] returnList = new CalendarOperation[2][];
        CalendarOperation[] list = null;
        CalendarOperation[] reminderList = null;
        if(flag != 0 && context != null && newBirthdays != null && newBirthdays.size() > 0) {
            ArrayList<CalendarOperation> reminderOperations = new ArrayList<>();
            int reminderMinutes = Settings.EventDefaults.getStandardReminderTimeBirthdays(context);

            if(isFlagBizcal(flag)) {
                boolean isNew;
                list = new CalendarOperation[newBirthdays.size()];
                for (int i = 0; i < newBirthdays.size(); i++) {
                    // isNew is taken before the operation is built, because building assigns id_2
                    // and itemId to items that lack one.
                    isNew = newBirthdays.get(i).getId() == null;
                    list[i] = newBirthdays.get(i).getSaveContentProviderOperations(flag, context, null);
                    // Add reminder if birthday is new and default time for reminders isn't none
                    if(reminderMinutes != BirthdayUtil.NO_REMINDER && isNew) {
                        // Built after the save operation so the reminder refers to the itemId that
                        // was just assigned.
                        reminderOperations.add(new BirthdayReminder(newBirthdays.get(i).getItemId(), reminderMinutes).getSaveContentProviderOperation());
                    }
                }
            }

            if(list != null) {
                // In the Looper case the save batch is started before the reminder batch.
                if (Looper.myLooper() != null) {
                    MassiveCalendarOperations operations = new MassiveCalendarOperations(context);
                    operations.startOperation(list);
                } else {
                    returnList[0] = list;
                }
            }

            if(reminderOperations.size() > 0) {
                reminderList = reminderOperations.toArray(new CalendarOperation[0]);
                if (Looper.myLooper() != null) {
                    MassiveCalendarOperations operations = new MassiveCalendarOperations(context);
                    operations.startOperation(reminderList);
                } else {
                    returnList[1] = reminderList;
                }
            }
        }

        return returnList;
    }


    /**
     * Runs the insert or update from getSaveContentProviderOperations asynchronously through a
     * CalendarQueryHandler; flag and account have no effect on the operation that is built.
     */
    @Override
    public void save(Context context, int flag, String account) {
        CalendarQueryHandler queryHandler = new CalendarQueryHandler(context);
        queryHandler.startOperation(getSaveContentProviderOperations(flag, context, account));
    }

    @Override
    public CalendarOperation getSaveContentProviderOperations(int flag, Context context, String account) {
        Uri uri = TasksContract.Birthdays.CONTENT_URI;

        if(id_2 == null) {
            id_2 = UUID.randomUUID().toString();
            itemId = id_2;
            return new CalendarOperation(this, 2, ContentProviderOperation.newInsert(uri).withValues(this.toValues()).build());

        } else {
            return new CalendarOperation(this, 3, ContentProviderOperation.newUpdate(uri.buildUpon().appendPath(id_2).build())
                    .withValues(this.toValues()).build());
        }
    }

    /**
     * Updates only the id and trashed columns of the row at CONTENT_URI/id_2, and mirrors the flag
     * on this object.
     */
    public CalendarOperation getTrashContentProviderOperation(boolean trashed) {
        this.trashed = trashed;
        ContentValues values = new ContentValues();
        values.put("birthday_id", id_2);
        values.put("birthday_trashed", trashed ? 1 : 0);
        Uri uri = TasksContract.Birthdays.CONTENT_URI.buildUpon().appendPath(id_2).build();

        return new CalendarOperation(this, 3, ContentProviderOperation.newUpdate(uri)
                .withValues(values).build());
    }

    @Override
    public void delete(Context context, int flag) {
        if(isFlagBizcal(flag)) {
            CalendarQueryHandler queryHandler = new CalendarQueryHandler(context);
            queryHandler.startOperation(getDeleteContentProviderOperation(flag, context));
        }
    }

    @Override
    public CalendarOperation getDeleteContentProviderOperation(int flag, Context context) {
        Uri uri = TasksContract.Birthdays.CONTENT_URI.buildUpon().appendPath(id_2).build();

        return new CalendarOperation(this, 4, ContentProviderOperation.newDelete(uri).build());
    }

    @Override
    public String getCustomNotificationChannelBaseId() {
        return NotificationChannelUtil.getChannelBaseId(
                "birthday_type", "", "", collectionId, null);
    }

    @Override
    public ArrayList getCategories(Context context) {
        return new ArrayList();
    }

    /**
     * Revives an earlier row with the same name, date and type that is trashed or sync-deleted.
     * Without contacts permission it does nothing. Otherwise it adopts the id of the first match
     * and overwrites that row with this item's values, with trashed and sync_deleted_flag reset to
     * 0. With no match the object keeps its id.
     */
    public void updateExistingBirthday(Context context) {
        if(!PermissionGroupHelper.hasContactsPermission(context)) return;

        String[] projection = {
                "birthday_id",
                "birthday_name",
                "birthday_date",
                "birthdaytype_type",
                "birthday_trashed",
                "birthdays.sync_deleted_flag",
                "birthdaytypes.sync_deleted_flag",
                "birthday_accounts.sync_deleted_flag"
        };

        String where = "birthday_name=? AND "
                + "birthday_date=? AND "
                + "birthdaytype_type=? AND ("
                + "birthday_trashed=? OR birthdays.sync_deleted_flag=?)";
        String[] selectionArgs = {
                name,
                date,
                Integer.toString(type.getIndex()),
                "1",
                "1"
        };

        // name, date and type must be set. date is compared as stored text, so the same day
        // written in another format does not match.
        Cursor c = context.getContentResolver().query(TasksContract.Birthdays.CONTENT_URI, projection, where, selectionArgs, null);
        if(c != null) {
            if (c.moveToFirst()) {
                id_2 = c.getString(c.getColumnIndex("birthday_id"));
                itemId = id_2;
                // Built after id_2 is taken from the match so that birthday_id carries the
                // existing row id.
                ContentValues values = toValues();

                // Set trashed to false again
                boolean trashed = false;
                values.remove("birthday_id");
                values.put("birthday_id", id_2);

                values.remove("birthday_trashed");
                values.put("birthday_trashed", trashed ? 1 : 0);

                values.remove("sync_deleted_flag");
                values.put("sync_deleted_flag", trashed ? 1 : 0);

                // Overwrite the stored values
                context.getContentResolver().update(TasksContract.Birthdays.CONTENT_URI, values, "birthday_id=?", new String[] {id_2});
            }
            c.close();
        }
    }

    public void setWithYear(boolean withYear) {
        this.withYear = withYear;
    }

    public boolean isWithYear() {
        return withYear;
    }

    /**
     * Name days and wedding days get their singular type name as label; other types keep the
     * current label.
     */
    public void setType(BirthdayType.Type type, Context context) {
        this.type = type;
        if(type == BirthdayType.Type.NAME_DAY || type == BirthdayType.Type.WEDDING) {
            label = type.getNameSingular(context);
        }
    }

    public void setColor(int color) {
        this.color = color;
    }

    public BirthdayType.Type getType() {
        return type;
    }

    /**
     * Sets dtstart without recomputing the date parts or date string, unlike setDtstart.
     */
    public void setDtstartRaw(long dtstart) {
        this.dtstart = dtstart;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    @Override
    public void setLinkedContact(LinkedContact linkedContact) {
        this.linkedContact = linkedContact;
        if(linkedContact == null) {
            contactId = -1;
            rawContactId = -1;
            dataId = -1;
            sourceId = null;
            lookupKey = null;
            accountName = null;
            accountType = null;
        }
    }

    /**
     * Copies name, contact id, lookup key, source id and account from the contact onto the
     * birthday; rawContactId and dataId are left unchanged. A null contact only clears the
     * reference.
     */
    public void applyLinkedContact(LinkedContact linkedContact) {
        this.linkedContact = linkedContact;
        if(linkedContact != null) {
            name = linkedContact.getName();
            contactId = linkedContact.getContactId();
            lookupKey = linkedContact.getLookUp();
            sourceId = linkedContact.getSourceId();
            accountName = linkedContact.getAccountName();
            accountType = linkedContact.getAccountType();
        }
    }

    /**
     * Resolves accountId from the stored account type and name, creating and saving a new
     * BirthdayAccount when none matches. When either value is null, accountId stays as it was,
     * e.g. the local account id set by the constructor.
     */
    public void loadAccountId(Context context) {
        if(getAccountName() != null && getAccountType() != null) {
            String[] projection = {
                    "birthday_account_id"
            };

            String where = "birthday_account_type=? AND "
                    + "birthday_account_name=?";
            String[] selectionArgs = {
                    getAccountType(),
                    getAccountName()
            };

            boolean idFound = false;
            Cursor c = context.getContentResolver().query(TasksContract.BirthdayAccounts.CONTENT_URI, projection, where, selectionArgs, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    // Only the first matching account row is used.
                    setAccountId(c.getString(c.getColumnIndex("birthday_account_id")));
                    idFound = true;
                }
                c.close();
            }

            if(!idFound) {
                BirthdayAccount account = new BirthdayAccount(getAccountName(), getAccountType());
                account.save(context);
                setAccountId(account.getId());
            }
        }
    }

    /**
     * True when the account name and the account type are each either null or equal to the local
     * value; e.g. a null name with a foreign type is not local.
     */
    public boolean isLocal() {
        return (null == accountName || accountName.equals("LocalBirthdayAccount"))
                && (null == accountType || accountType.equals("com.welmerel.bizcal"));
    }

    /**
     * Merges a cached contact into linkedContact. The cached contact is adopted as is when there
     * is none, and replaces the current one entirely when the contact ids differ. Otherwise each
     * of its non-null fields is copied over, so fields the cache lacks keep their current values.
     */
    public void addLinkedContactInformation(LinkedContact cachedLinkedContact) {
        // Make sure we copy the most interesting information

        if(cachedLinkedContact != null && linkedContact == null) {
            linkedContact = cachedLinkedContact;

        } else if(cachedLinkedContact != null) {
            if(cachedLinkedContact.getContactId() != linkedContact.getContactId()) {
                linkedContact = cachedLinkedContact;
                return;
            }

            if(cachedLinkedContact.getName() != null) {
                linkedContact.setName(cachedLinkedContact.getName());
            }
            if(cachedLinkedContact.getEmail() != null) {
                linkedContact.setEmail(cachedLinkedContact.getEmail());
            }
            if(cachedLinkedContact.getPhone() != null) {
                linkedContact.setPhone(cachedLinkedContact.getPhone());
            }
            if(cachedLinkedContact.getAddress() != null) {
                linkedContact.setAddress(cachedLinkedContact.getAddress());
            }
            if(cachedLinkedContact.getPhotoThumbUri() != null) {
                linkedContact.setPhotoThumbUri(cachedLinkedContact.getPhotoThumbUri());
            }
            if(cachedLinkedContact.getLookUp() != null) {
                linkedContact.setLookUp(cachedLinkedContact.getLookUp());
            }
            if(cachedLinkedContact.getAccountName() != null) {
                linkedContact.setAccountName(cachedLinkedContact.getAccountName());
            }
            if(cachedLinkedContact.getAccountType() != null) {
                linkedContact.setAccountType(cachedLinkedContact.getAccountType());
            }
            if(cachedLinkedContact.getSourceId() != null) {
                linkedContact.setSourceId(cachedLinkedContact.getSourceId());
            }
        }
    }

    public void setDataId(long dataId) {
        this.dataId = dataId;
    }

    @Override
    public void setDtstart(long dtstart) {
        this.dtstart = dtstart;
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        if(dtstart != 0) {
            cal.setTimeInMillis(dtstart);
            dayOfMonth = cal.get(Calendar.DATE);
            month = cal.get(Calendar.MONTH);
            year = cal.get(Calendar.YEAR);
        } else {
            cal.set(year, month, dayOfMonth, 0, 0, 0);
            cal.set(Calendar.MILLISECOND, 0);
        }

        if(withYear) {
            date = dateFormats[0].format(cal.getTime());

        } else {
            date = dateFormats[1].format(cal.getTime());
            year = -1;
        }
    }

    @Override
    public int hashCode() {
        int sum = ((name != null) ? name.hashCode() : 0)
                + (type != null ? type.getIndex() : -1)
                + year + month + dayOfMonth;
        return sum;
    }

    /**
     * Removes the wedding name added by setYear, first as the "\n\n" suffix, otherwise when it is
     * the whole description; other text is left unchanged.
     */
    public void removeWeddingDateNameFromDescription() {
        if(!TextUtils.isEmpty(description)) {
            if(description.contains("\n\n" + weddingDateName)) {
                description = description.replace("\n\n" + weddingDateName, "");

            } else if(description.equals(weddingDateName)) {
                description = description.replace(weddingDateName, "");
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Birthday)) {
            return false;
        }
        Birthday item = (Birthday) obj;
        boolean rightHasAccount = item.getAccountName() != null && item.getAccountType() != null;
        boolean leftHasAccount = getAccountName() != null && getAccountType() != null;
        if(rightHasAccount != leftHasAccount) {
            return false;
        }

        if(rightHasAccount) {
            return this.name.equals(item.name)
                    && this.date.equals(item.date)
                    && this.type == item.type
                    && this.getAccountType().equals(item.getAccountType())
                    && this.getAccountName().equals(item.getAccountName());
        }

        return  (this.name == null && item.name == null || (this.name != null && item.name != null && this.name.equals(item.name)))
                && ((this.date == null && item.date == null) || (this.date != null && item.date != null && this.date.equals(item.date)))
                && this.type == item.type;
    }

    // PARCELABLE
    public static final Parcelable.Creator<Birthday> CREATOR = new Parcelable.Creator<Birthday>() {
        public Birthday createFromParcel(Parcel in) {
            return new Birthday(in);
        }

        public Birthday[] newArray(int size) {
            return new Birthday[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the BaseItem part, so a
     * change to one order must be made to the other as well.
     */
    protected Birthday(Parcel in) {
        super.baseItem(in);
        accountId = in.readString();
        sourceId = in.readString();
        contactId = in.readLong();
        rawContactId = in.readLong();
        dataId = in.readLong();
        lookupKey = in.readString();
        name = in.readString();
        age = in.readInt();
        newAge = in.readInt();
        label = in.readString();

        // The -1 written for a null type, or any out-of-range ordinal, leaves type null.
        int type = in.readInt();
        if (type >= 0 && type < BirthdayType.Type.values().length) {
            this.type = BirthdayType.Type.values()[type];
        }

        date = in.readString();
        month = in.readInt();
        year = in.readInt();
        dayOfMonth = in.readInt();
        trashed = in.readByte() != 0;
        withYear = in.readByte() != 0;
        viewYear = in.readInt();
        reminders = in.createTypedArrayList(BirthdayReminder.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(accountId);
        dest.writeString(sourceId);
        dest.writeLong(contactId);
        dest.writeLong(rawContactId);
        dest.writeLong(dataId);
        dest.writeString(lookupKey);
        dest.writeString(name);
        dest.writeInt(age);
        dest.writeInt(newAge);
        dest.writeString(label);
        // Writes the ordinal rather than getIndex, so parceled values depend on the enum
        // declaration order.
        dest.writeInt(null == type ? -1 : type.ordinal());
        dest.writeString(date);
        dest.writeInt(month);
        dest.writeInt(year);
        dest.writeInt(dayOfMonth);
        dest.writeByte((byte) (trashed ? 1 : 0));
        dest.writeByte((byte) (withYear ? 1 : 0));
        dest.writeInt(viewYear);
        dest.writeTypedList(reminders);
    }

    @Override
    public boolean valuesEqual(Context c, BaseItem obj) {
        if ( !name.equals(((Birthday) obj).name) )
            return false;
        if ( this.withYear != ((Birthday) obj).isWithYear())
            return false;
        return super.valuesEqual(c, obj);
    }

    /**
     * Bit test: e.g. a flag of 2 or 3 is true, 1 or 0 is false.
     */
    private static boolean isFlagBizcal(int flag) {
        return (flag & FLAG_OPERATION_BIZCAL) == FLAG_OPERATION_BIZCAL;
    }

	@Override
	public void save(Context context, int flag, String accountName, boolean noSave) {
	}

    @Override
    public boolean hasEmailReminders() {
        // Not supported
        return false;
    }

}
