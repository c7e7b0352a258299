/*
 * Takes a snapshot of the display preferences the detail pages use, read from Settings,
 * SettingsHelper and ThemeUtil when built from a Context, and carries it across a Parcel.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, since
 * the Parcel stores no field names.
 */
package com.welmerel.bizcal.ui.content.detailfragment;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.ThemeUtil;

import java.util.Calendar;
import java.util.TimeZone;

public class DetailSettings implements Parcelable {

    boolean adjustTextColor;
    boolean alwaysBlackTextColor;
    boolean isDarkTheme;
    boolean dimmedColors;
    boolean showOverdueToday;
    int today;
    boolean hideCompletedTasks;
    boolean hideDeclinedEvents;

    boolean showEmoticon;
    int emoticonSize;
    int emoticonPadding;

    DetailSettings(Context context) {
        // Text colour setting 1 sets adjustTextColor and 2 sets alwaysBlackTextColor; any other
        // value leaves both false.
        adjustTextColor = Settings.Ui.getTextColor(context) == 1;
        alwaysBlackTextColor = Settings.Ui.getTextColor(context) == 2;
        isDarkTheme = ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(context));
        dimmedColors = SettingsHelper.UiCalendarColors.getCalendarColorTheme(context);
        showOverdueToday = Settings.Ui.getTasksShowOverdueToday(context);
        hideCompletedTasks = Settings.Ui.getTasksHideCompleted(context);
        hideDeclinedEvents = Settings.Ui.getHideDeclinedEvents(context);
        // today holds the Julian day of the current UTC date and is only filled when overdue tasks
        // are shown; otherwise it stays 0.
        if (showOverdueToday) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            today = SharedDateTimeUtil.getJulianDay(calendar);
        }
        showEmoticon = Settings.UiEmoticons.getEmoticonsEnabled(context);
        // Emoticon dimensions are truncated to whole pixels and stay 0 when emoticons are off.
        if (showEmoticon) {
            emoticonSize = (int) context.getResources().getDimension(R.dimen.detail_emoticon_size);
            emoticonPadding = (int) context.getResources().getDimension(R.dimen.detail_emoticon_padding);
        }
    }

    /**
     * Reads fields in exactly the writeToParcel order; each boolean travels as one byte, and any
     * nonzero value means true.
     */
    DetailSettings(Parcel in) {
        adjustTextColor = in.readByte() != 0;
        alwaysBlackTextColor = in.readByte() != 0;
        isDarkTheme = in.readByte() != 0;
        dimmedColors = in.readByte() != 0;
        showOverdueToday = in.readByte() != 0;
        today = in.readInt();
        hideCompletedTasks = in.readByte() != 0;
        hideDeclinedEvents = in.readByte() != 0;
        showEmoticon = in.readByte() != 0;
        emoticonSize = in.readInt();
        emoticonPadding = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (adjustTextColor ? 1 : 0));
        dest.writeByte((byte) (alwaysBlackTextColor ? 1 : 0));
        dest.writeByte((byte) (isDarkTheme ? 1 : 0));
        dest.writeByte((byte) (dimmedColors ? 1 : 0));
        dest.writeByte((byte) (showOverdueToday ? 1 : 0));
        dest.writeInt(today);
        dest.writeByte((byte) (hideCompletedTasks ? 1 : 0));
        dest.writeByte((byte) (hideDeclinedEvents ? 1 : 0));
        dest.writeByte((byte) (showEmoticon ? 1 : 0));
        dest.writeInt(emoticonSize);
        dest.writeInt(emoticonPadding);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Rebuilds instances through the Parcel constructor when the system unparcels them.
     */
    public static final Creator<DetailSettings> CREATOR = new Creator<DetailSettings>() {
        @Override
        public DetailSettings createFromParcel(Parcel in) {
            return new DetailSettings(in);
        }

        @Override
        public DetailSettings[] newArray(int size) {
            return new DetailSettings[size];
        }
    };
}
