/*
 * Builds the RemoteViews for a day-view home-screen widget on top of the week-widget views that
 * the superclass produces, then fills a side column with weather, moon phase, a daylight-saving
 * change notice, a task list and birthday badges. updateDayProWidget drives everything: it picks a
 * layout by list size, calls updateWeekWidget, derives colors and text sizes into fields, shows or
 * hides each side section, and pushes the result to the AppWidgetManager unless it is a preview.
 * Weather goes through a chain of private methods that use location and forecast data cached in
 * settings when fresh, and otherwise run AsyncTasks whose callbacks store the result, redraw the
 * weather section through updateWeather and push the views again. The colors and text sizes set in
 * updateDayProWidget must be in place before loadWeather and showBirthdays run, because both read
 * those fields.
 */
package com.welmerel.bizcal.appwidgets.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.appcompat.content.res.AppCompatResources;

import com.welmerel.Weather;
import com.welmerel.WeatherResponse;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.appwidgets.WidgetProperties;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.ui.anonymous.AnonUtil;
import com.welmerel.bizcal.ui.settings.DayPreferences;
import com.welmerel.bizcal.ui.settings.SettingsActivity;
import com.welmerel.bizcal.util.IntentUtil;
import com.welmerel.bizcal.util.LocationUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.NetworkUtil;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.WeatherUtil;
import com.welmerel.bizcal.util.specialcalendars.DaylightSavingTimeChange;
import com.welmerel.bizcal.util.specialcalendars.DaylightSavingTimeChangeUtil;
import com.welmerel.bizcal.util.specialcalendars.MoonPhase;
import com.welmerel.bizcal.util.specialcalendars.MoonPhaseUtil;
import com.welmerel.bizcal.util.specialcalendars.MoonRiseSetUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.RejectedExecutionException;

public class WidgetProviderUtilDayPro extends WidgetProviderUtilWeek {

	/**
	 * Orders birthdays so that those whose linked contact has a photo thumbnail URI come first,
	 * then by name; any pair that is not two Birthday objects compares as equal. For example, a
	 * photo-less Anna sorts after a Zoe with a photo, while two photo-less entries fall back to
	 * name order. showBirthdays fills badges in this order, so photos take the first visible
	 * slots.
	 */
	private static final Comparator BIRTHDAY_COMPARATOR = (Comparator<BaseItem>) (item1, item2) -> {
        if (item1 instanceof Birthday && item2 instanceof Birthday) {
            if (((Birthday) item1).getLinkedContact() != null && ((Birthday) item1).getLinkedContact().getPhotoThumbUri() != null && (((Birthday) item2).getLinkedContact() == null || ((Birthday) item2).getLinkedContact().getPhotoThumbUri() == null)) {
                return -1;
            } else if (((Birthday) item2).getLinkedContact() != null && ((Birthday) item2).getLinkedContact().getPhotoThumbUri() != null && (((Birthday) item1).getLinkedContact() == null || ((Birthday) item1).getLinkedContact().getPhotoThumbUri() == null)) {
                return 1;
			} else {
                return ((Birthday) item1).name.compareTo(((Birthday) item2).name);
			}
        }
        return 0;
    };

    /**
     * Fallback avatar decoded again on every update from the anonymous drawable; initBirthdayViews
     * uses it when no contact photo can be shown.
     */
    private Bitmap mBitmapBirthdayAnon;

	/**
	 * Year read from mCalendar on each update; initBirthdayViews subtracts a birthday's year from
	 * it to show the age.
	 */
	private int mCurrentYear;

	/**
	 * Text sizes in pixels from dimension resources; the Sp variants divide them by scaledDensity
	 * because setTextSize applied through setFloat takes scaled pixels.
	 */
	private int mTextSizeTiny;
	private int mTextSizeSmall;
	private int mTextSizeTinySp;
	private int mTextSizeSmallSp;
    private int mFontSizeTemperature;

	/**
	 * Side-column text colors: the base color, then the same RGB with half its alpha, then half
	 * again, so an alpha of 255 gives 255, 127 and 63.
	 */
	private int mFontColorSidebarText;
    private int mFontColorSidebarText2nd;
    private int mFontColorSidebarText3rd;

	/**
	 * Current conditions and an eight-entry daily forecast indexed from today, filled from
	 * settings or from a network response and read by updateWeather; both null means there is no
	 * data and the error state shows.
	 */
	private Weather mCurrentWeather;
	private Weather[] mWeather;

	/**
	 * Refreshed at the start of each update; they decide between the location task and an error
	 * message, and whether contact photos are loaded.
	 */
	private boolean mHasContactsPermission;
	private boolean mHasLocationPermission;

	private boolean mScreenshotMode;

	/**
	 * Only forwards to the week-widget constructor; the day-specific fields are set later by
	 * updateDayProWidget.
	 */
	public WidgetProviderUtilDayPro(final Context context, final int appWidgetId, final int julianStartDay, final long shownNowInMillis, final boolean previewVersion, final boolean miniVersion, final boolean smallVersion) {
        super(context, appWidgetId, julianStartDay, shownNowInMillis, previewVersion, miniVersion, smallVersion);
	}

	/**
	 * Builds a helper and renders the widget. With isPreliminary, a first pass runs that hides the
	 * side column and skips moon and daylight-saving data, then the full pass follows, so a
	 * reduced view is pushed before the complete one. Both passes pass null properties, so the
	 * settings are read for the widget id.
	 */
	public static void createDayProWidget(final AppWidgetManager appWidgetManager, final Context context, final int appWidgetId, final int julianStartDay, final long shownNowInMillis, final boolean previewVersion, final boolean fullUpdate, final boolean miniVersion, final boolean smallVersion, final boolean forceReload, final boolean isPreliminary) {
		final WidgetProviderUtilDayPro helper =
                new WidgetProviderUtilDayPro(context, appWidgetId, julianStartDay, shownNowInMillis, previewVersion, miniVersion, smallVersion);
        if (isPreliminary) {
			helper.updateDayProWidget(appWidgetManager, null, fullUpdate, true, 0, 0, forceReload, true);
		}

		helper.updateDayProWidget(appWidgetManager, null, fullUpdate, true, 0, 0, forceReload, false);
	}

	/**
	 * Renders the whole widget and returns its RemoteViews. Null widgetProperties are loaded from
	 * settings, and the list size selects the layout: 25, 40 and 50 have their own, and any other
	 * value, including 0, uses the 33 layout. After the superclass builds the week part, the
	 * sections are shown or hidden, the views are pushed unless this is a preview, and the task
	 * list is told to reload its data.
	 */
	@SuppressWarnings("checkstyle:MagicNumber")
    public RemoteViews updateDayProWidget(AppWidgetManager appWidgetManager, WidgetProperties widgetProperties, final boolean doForegroundUpdate, final boolean updateWeek, final int startTimeOffset, final int weekOffset, final boolean reloadData, final boolean isPreliminary) {
		if (widgetProperties == null) {
			widgetProperties = SettingsHelper.Widget.getWidgetPreferences(mContext, mAppWidgetId);
		}

		int id = R.layout.appwidget_layout_daypro_33;

		if (widgetProperties != null) {
			switch (widgetProperties.getDayProListSize()) {
                case 25: id = R.layout.appwidget_layout_daypro_25; break;
                case 40: id = R.layout.appwidget_layout_daypro_40; break;
                case 50: id = R.layout.appwidget_layout_daypro_50; break;
			}
		}

		// Must run before the rest: every later step writes into the mViews it returns and reads
		// mWidgetProperties, both of which are checked for null just below.
		mViews = updateWeekWidget(appWidgetManager, widgetProperties, id, doForegroundUpdate, updateWeek, startTimeOffset, weekOffset, isPreliminary);

		mHasLocationPermission = PermissionGroupHelper.hasLocationPermission(mContext);
        mHasContactsPermission = PermissionGroupHelper.hasContactsPermission(mContext);

		// Falls back to the current time when no calendar is set, so the age computation always
		// has a year.
		if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
		}

        mCurrentYear = mCalendar.get(Calendar.YEAR);

        if (mWidgetProperties == null || mViews == null) {
			return mViews;
		}

        // Badge count per birthday row, passed to showBirthdays as numberOfEntriesPerRow. It stays
        // 2 unless content shrinking is on outside previews; then the widget's minimum width is
        // checked against the three thresholds from widest down, giving 5, 4 or 3.
        int numberOfBirthdayRows = 2;

        if (!mShowPreviewVersion && mWidgetProperties.isShrinkContent()) {
            // The widget options bundle holds the current size; the given manager is used when
            // present, otherwise the shared instance.
            BaseBundle extras = (appWidgetManager == null ? AppWidgetManager.getInstance(mContext) : appWidgetManager).getAppWidgetOptions(mAppWidgetId);

            if (extras != null) {
                int minWidth = extras.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);

                if (minWidth >= mResources.getInteger(R.integer.appwidget_daypro_width_veryextrabig)) {
                    numberOfBirthdayRows = 5;
                } else if (minWidth >= mResources.getInteger(R.integer.appwidget_daypro_width_verybig)) {
                    numberOfBirthdayRows = 4;
                } else if (minWidth >= mResources.getInteger(R.integer.appwidget_daypro_width_big)) {
                    numberOfBirthdayRows = 3;
                }
            }
        }

        // Without the pro feature, the upgrade banner is shown and wired through
        // callProUtilIntent; a small preview shows the preview text in place of the normal one.
        if (!mIsProFeatureEnabled) {
			callProUtilIntent(R.id.appwidget_layout_daypro_protext);

			mViews.setViewVisibility(R.id.appwidget_layout_daypro_protext, View.VISIBLE);

            if (mShowPreviewVersion && mShowSmallVersion) {
                mViews.setViewVisibility(R.id.appwidget_layout_daypro_protext_txt, View.GONE);
                mViews.setViewVisibility(R.id.appwidget_layout_daypro_protext_txt_preview, View.VISIBLE);
            } else {
                mViews.setViewVisibility(R.id.appwidget_layout_daypro_protext_txt, View.VISIBLE);
                mViews.setViewVisibility(R.id.appwidget_layout_daypro_protext_txt_preview, View.GONE);
            }
		} else {
			mViews.setViewVisibility(R.id.appwidget_layout_daypro_protext, View.GONE);
		}

		mBitmapBirthdayAnon = BitmapFactory.decodeResource(mResources, AnonUtil.getAnonymousDrawableResId(mContext, false));

		// A day number, not milliseconds: today plus seven, the last first day for which weather
		// is shown, matching the eight forecast entries indexed from today.
		final long nowWeekMillis = mJulianToday + 7;

		mScreenshotMode = SettingsHelper.Debug.getScreenshotMode(mContext);

		mViews.setInt(R.id.day_weather, "setBackgroundColor", mWidgetProperties.getColorBackgroundDayProSidebar());
		mViews.setInt(R.id.appwidget_layout_daypro_tasks, "setBackgroundColor", mWidgetProperties.getColorBackgroundDayProSidebar());
		mViews.setInt(R.id.appwidget_layout_daypro_birthday_badges, "setBackgroundColor", mWidgetProperties.getColorBackgroundDayProSidebar());

		mViews.setInt(R.id.appwidget_layout_daypro_sidecolumn_divider_1, "setBackgroundColor", mWidgetProperties.getColorDivider());
		mViews.setInt(R.id.appwidget_layout_daypro_sidecolumn_divider_2, "setBackgroundColor", mWidgetProperties.getColorDivider());

		mTextSizeSmall = (int) (mResources.getDimension(R.dimen.appwidget_textsize_daypro_small));
		mTextSizeTiny = (int) (mResources.getDimension(R.dimen.appwidget_textsize_daypro_tiny));
		// Converts the pixel sizes to sp for setTextSize; for example 24 px at a scaledDensity of
		// 2 gives 12 sp, and the integer cast truncates, so 25 px gives 12 as well.
		mTextSizeSmallSp = (int) (mTextSizeSmall / mResources.getDisplayMetrics().scaledDensity);
		mTextSizeTinySp = (int) (mTextSizeTiny / mResources.getDisplayMetrics().scaledDensity);
		mFontSizeTemperature = (int) (mResources.getDimension(R.dimen.week_weather_today_temp_size_widget) / mResources.getDisplayMetrics().scaledDensity);

		final int headlineColor = mWidgetProperties.getColorDayProHeadlines();
		// Headline color with its alpha scaled by 0.7 and the RGB unchanged; an opaque color
		// becomes alpha 178.
		final int headlineColorDimmed = Color.argb((int) (Color.alpha(headlineColor) * 0.7f), Color.red(headlineColor), Color.green(headlineColor), Color.blue(headlineColor));
		mFontColorSidebarText = mWidgetProperties.getColorDayProText();
		mFontColorSidebarText2nd = Color.argb((int) (Color.alpha(mFontColorSidebarText) * 0.5f), Color.red(mFontColorSidebarText), Color.green(mFontColorSidebarText), Color.blue(mFontColorSidebarText));
		mFontColorSidebarText3rd = Color.argb((int) (Color.alpha(mFontColorSidebarText2nd) * 0.5f), Color.red(mFontColorSidebarText2nd), Color.green(mFontColorSidebarText2nd), Color.blue(mFontColorSidebarText2nd));

		mViews.setInt(R.id.day_tasks_title, "setTextColor", headlineColorDimmed);
		mViews.setInt(R.id.day_birthdays_title, "setTextColor", headlineColorDimmed);

		// The add icon is tinted to the dimmed headline color; if colorizing yields null, the
		// layout's default image stays.
		final Drawable addIcon = AppCompatResources.getDrawable(mContext, R.drawable.ic_add_18dp);
		final Bitmap addIconBitmap = Util.colorizeDrawable(addIcon, headlineColorDimmed, 0, 0);

		if (addIconBitmap != null)
			mViews.setImageViewBitmap(R.id.day_tasks_title_add, addIconBitmap);

		Intent launchIntent;
		PendingIntent launchPendingIntent;

		// Click targets are attached only outside previews and with the pro feature. Each
		// PendingIntent takes the next mRequestCode, so it stays distinct from the others; with
		// FLAG_UPDATE_CURRENT, an equal request code and a matching intent would share one
		// PendingIntent.
		if ((!mShowPreviewVersion) && mIsProFeatureEnabled) {
			long newEventTime = getStartTimeForAddNewEvent();

			String taskListId = null;

			// A task list id goes to the editor only when exactly one individual task list is
			// configured; with none or several it stays null.
			if (mWidgetProperties.getTaskListsIndividual() != null && mWidgetProperties.getTaskListsIndividual().length == 1) {
				taskListId = mWidgetProperties.getTaskListsIndividual()[0];
			}

			launchIntent = IntentUtil.getIntentEditViewAndCloseMain(mContext, 34672342, null, newEventTime, false, taskListId);

			launchPendingIntent = PendingIntent.getActivity(mContext, ++mRequestCode, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			mViews.setOnClickPendingIntent(R.id.day_tasks_title_add_layout, launchPendingIntent);

			launchIntent = IntentUtil.getIntentAppView(9, newEventTime);

			launchPendingIntent = PendingIntent.getActivity(mContext, ++mRequestCode, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			mViews.setOnClickPendingIntent(R.id.day_birthdays_title, launchPendingIntent);

			launchIntent = IntentUtil.getIntentAppView(3, newEventTime);

			launchPendingIntent = PendingIntent.getActivity(mContext, ++mRequestCode, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			mViews.setOnClickPendingIntent(R.id.appwidget_layout_grid_canvas, launchPendingIntent);
		}

		// Moon data is looked up only when mMoonPhases is set; otherwise NONE is used and
		// isPhaseEnabled is never reached.
		MoonPhase principalMoonPhase = mMoonPhases != null ? MoonPhaseUtil.getPrincipalPhaseForJulianDay(mJulianFirstDay) : MoonPhase.NONE;

		// The moon and daylight-saving sections are skipped for mini widgets, preliminary passes
		// and a list size of 0. The moon also needs its principal phase enabled in mMoonPhases,
		// and the daylight-saving change needs a zone id and a non-null result from
		// getChangeForJulianDay.
		boolean showMoon = mMoonPhases != null && !mMini && (!isPreliminary) && mWidgetProperties.getDayProListSize() != 0 && MoonPhaseUtil.isPhaseEnabled(mMoonPhases, principalMoonPhase);
		DaylightSavingTimeChange daylightSavingTimeChange = mDaylightSavingTimeChangeZoneId != null && !mMini && !isPreliminary && mWidgetProperties.getDayProListSize() != 0 ? DaylightSavingTimeChangeUtil.getChangeForJulianDay(mJulianFirstDay, mDaylightSavingTimeChangeZoneId) : null;

		// The whole side column, with its first divider, is hidden when no section can show, on a
		// preliminary pass, or when the list size is 0; in that case none of the sections below
		// are built.
		if ((!mWidgetProperties.isDayproShowWeather() && !mWidgetProperties.isDayproShowTasks() && !mWidgetProperties.isDayproShowBirthdays() && !showMoon && daylightSavingTimeChange == null) || isPreliminary || mWidgetProperties.getDayProListSize() == 0) {
			mViews.setViewVisibility(R.id.appwidget_layout_daypro_sidecolumn, View.GONE);
			mViews.setViewVisibility(R.id.appwidget_layout_daypro_sidecolumn_divider_1, View.GONE);
		} else {
			mViews.setViewVisibility(R.id.appwidget_layout_daypro_sidecolumn, View.VISIBLE);
			mViews.setViewVisibility(R.id.appwidget_layout_daypro_sidecolumn_divider_1, View.VISIBLE);

			// Weather shows only when the first day lies between today and today plus seven,
			// because updateWeather indexes the eight forecast entries by the day offset; a first
			// day two days ahead reads mWeather[2]. loadWeather may finish later in an AsyncTask,
			// which then pushes the views itself.
			if ((!mMini) && mWidgetProperties.isDayproShowWeather() && mJulianFirstDay >= mJulianToday && mJulianFirstDay <= nowWeekMillis && mWidgetProperties.getDayProListSize() != 0) {
				mViews.setViewVisibility(R.id.day_weather, View.VISIBLE);
				mViews.setViewVisibility(R.id.appwidget_layout_daypro_sidecolumn_divider_2, View.VISIBLE);

				mViews.setInt(R.id.day_weather_today_temperature, "setTextColor", mFontColorSidebarText);
				mViews.setInt(R.id.day_weather_today_rain, "setTextColor", mFontColorSidebarText2nd);
				mViews.setInt(R.id.day_weather_today_minmax, "setTextColor", mFontColorSidebarText2nd);
				mViews.setInt(R.id.day_weather_forecast_rain, "setTextColor", mFontColorSidebarText2nd);
				mViews.setInt(R.id.day_weather_forecast_temperature, "setTextColor", mFontColorSidebarText);
				mViews.setInt(R.id.day_weather_city, "setTextColor", headlineColorDimmed);
				mViews.setInt(R.id.day_weather_empty_text, "setTextColor", mFontColorSidebarText2nd);
				mViews.setInt(R.id.day_weather_dummy_pro_text, "setTextColor", mFontColorSidebarText3rd);

				loadWeather();
			} else {
				mViews.setViewVisibility(R.id.day_weather, View.GONE);
				mViews.setViewVisibility(R.id.appwidget_layout_daypro_sidecolumn_divider_2, View.GONE);
			}

			if (showMoon) {
				mViews.setViewVisibility(R.id.day_moon, View.VISIBLE);
				mViews.setViewVisibility(R.id.appwidget_layout_daypro_sidecolumn_divider_moon, View.VISIBLE);

				mViews.setInt(R.id.day_moon, "setBackgroundColor", mWidgetProperties.getColorBackgroundDayProSidebar());
				mViews.setInt(R.id.appwidget_layout_daypro_sidecolumn_divider_moon, "setBackgroundColor", mWidgetProperties.getColorDivider());

				mViews.setInt(R.id.day_moon_title, "setTextColor", headlineColorDimmed);

				mViews.setTextViewText(R.id.day_moon_title, mContext.getString(MoonPhaseUtil.getPhaseNameRes(principalMoonPhase)));

				// The phase icon uses the weather icon height, so the moon and weather sections
				// draw icons of the same size.
				final int width = (int) mResources.getDimension(R.dimen.week_weather_icon_height_widget);

				int tintColor = MoonPhaseUtil.getTintColorForTextColor(mContext, mFontColorSidebarText);

				Bitmap icon = MoonPhaseUtil.getTintedPhaseBitmap(mContext, mMoonPhases, mJulianFirstDay, tintColor, width);

				if (icon != null) {
					mViews.setImageViewBitmap(R.id.day_moon_icon, icon);
				}

				final int iconSize = (int) mResources.getDimension(R.dimen.week_weather_icon_height_widget_small);

				// Long.MIN_VALUE marks that no principal phase instant is available, and the time
				// row is hidden.
				long moonPhaseInstant = MoonPhaseUtil.getPrincipalPhaseInstantUtcMillis(mJulianFirstDay);

				if (moonPhaseInstant != Long.MIN_VALUE) {
					setMoonRow(R.id.day_moon_phasetime_row, R.id.day_moon_phasetime_icon, R.id.day_moon_phasetime, R.drawable.ic_time_24dp, moonPhaseInstant, iconSize);
				} else {
					mViews.setViewVisibility(R.id.day_moon_phasetime_row, View.GONE);
				}

				// Rise and set times need ProUtil.isFeatureEnabled for 7 and stored coordinates;
				// without them getMoonRiseSet is skipped or returns null. A -1 in either slot
				// hides only that row, so a day with a rise but no set shows just the rise row.
				long[] riseSetTimes = ProUtil.isFeatureEnabled(mContext, 7) ? getMoonRiseSet() : null;

				long moonRiseInstantUtc = riseSetTimes != null ? riseSetTimes[0] : -1;
				long moonSetInstantUtc = riseSetTimes != null ? riseSetTimes[1] : -1;

				if (moonRiseInstantUtc != -1) {
					setMoonRow(R.id.day_moon_rise_row, R.id.day_moon_rise_icon, R.id.day_moon_rise, R.drawable.ic_arrow_alt_up_24dp, moonRiseInstantUtc, iconSize);
				} else {
					mViews.setViewVisibility(R.id.day_moon_rise_row, View.GONE);
				}

				if (moonSetInstantUtc != -1) {
					setMoonRow(R.id.day_moon_set_row, R.id.day_moon_set_icon, R.id.day_moon_set, R.drawable.ic_arrow_alt_down_24dp, moonSetInstantUtc, iconSize);
				} else {
					mViews.setViewVisibility(R.id.day_moon_set_row, View.GONE);
				}
			} else {
				mViews.setViewVisibility(R.id.day_moon, View.GONE);
				mViews.setViewVisibility(R.id.appwidget_layout_daypro_sidecolumn_divider_moon, View.GONE);
			}

			// Shows the change's times and its signed offset text in the sidebar colors, with an
			// icon tinted to the text color when one can be drawn.
			if (daylightSavingTimeChange != null) {
				mViews.setViewVisibility(R.id.day_daylight_saving_time_change, View.VISIBLE);
				mViews.setViewVisibility(R.id.appwidget_layout_daypro_sidecolumn_divider_daylight_saving_time_change, View.VISIBLE);

				mViews.setInt(R.id.day_daylight_saving_time_change, "setBackgroundColor", mWidgetProperties.getColorBackgroundDayProSidebar());
				mViews.setInt(R.id.appwidget_layout_daypro_sidecolumn_divider_daylight_saving_time_change, "setBackgroundColor", mWidgetProperties.getColorDivider());

				mViews.setInt(R.id.day_daylight_saving_time_change_title, "setTextColor", headlineColorDimmed);

				mViews.setInt(R.id.day_daylight_saving_time_change_times, "setTextColor", mFontColorSidebarText);
				mViews.setTextViewText(R.id.day_daylight_saving_time_change_times, DaylightSavingTimeChangeUtil.getTimesText(mContext, daylightSavingTimeChange));

				mViews.setInt(R.id.day_daylight_saving_time_change_offset, "setTextColor", mFontColorSidebarText2nd);
				mViews.setTextViewText(R.id.day_daylight_saving_time_change_offset, DaylightSavingTimeChangeUtil.getSignedOffsetChangeText(mContext, daylightSavingTimeChange));

				final int width = (int) mResources.getDimension(R.dimen.week_weather_icon_height_widget);

				Bitmap icon = DaylightSavingTimeChangeUtil.getTintedBitmap(mContext, daylightSavingTimeChange, mFontColorSidebarText, width);

				if (icon != null) {
					mViews.setImageViewBitmap(R.id.day_daylight_saving_time_change_icon, icon);
				}
			} else {
				mViews.setViewVisibility(R.id.day_daylight_saving_time_change, View.GONE);
				mViews.setViewVisibility(R.id.appwidget_layout_daypro_sidecolumn_divider_daylight_saving_time_change, View.GONE);
			}

			// The task list, its add button and its empty view appear only when tasks are enabled
			// and the list size is not 0; the same condition guards the data-changed notification
			// at the end.
			if (mWidgetProperties.isDayproShowTasks() && mWidgetProperties.getDayProListSize() != 0) {
				mViews.setViewVisibility(R.id.day_tasks_title_add_layout, View.VISIBLE);
				mViews.setViewVisibility(R.id.appwidget_layout_daypro_tasks_empty, View.VISIBLE);
				mViews.setViewVisibility(R.id.appwidget_layout_list, View.VISIBLE);

				// In right-to-left layouts the list gets padding on its right side, sized by the
				// agenda emoticon padding.
				if (mRightToLeftLayout) {
					mViews.setViewPadding(R.id.appwidget_layout_list, 0, 0, Math.round(mContext.getResources().getDimension(R.dimen.agenda_emoticon_padding)), 0);
				}

				// The remote adapter and the item click template are set only outside previews
				// with the pro feature; reloadData is handed on to the service intent.
				if (!mShowPreviewVersion && mIsProFeatureEnabled) {
					initFillInIntent();
					initWidgetServiceIntent(mJulianFirstDay, mShownNowInMillis, reloadData);
				}

				// initEmptyLayout runs even without the adapter, so the placeholder text and its
				// tap target are always set.
				initEmptyLayout();
			} else {
				mViews.setViewVisibility(R.id.day_tasks_title_add_layout, View.GONE);
				mViews.setViewVisibility(R.id.appwidget_layout_daypro_tasks_empty, View.GONE);
				mViews.setViewVisibility(R.id.appwidget_layout_list, View.GONE);
			}

			if (mWidgetProperties.isDayproShowBirthdays()) {
				// Badges need a non-empty list, a non-mini widget and a list size other than 0.
				// The list is sorted in place first, so contacts with photos fill the first slots;
				// small widgets get one row, others up to two.
				if (mBirthdays != null && !mBirthdays.isEmpty() && !mMini && mWidgetProperties.getDayProListSize() != 0) {
					mBirthdays.sort(BIRTHDAY_COMPARATOR);

					mViews.setViewVisibility(R.id.appwidget_layout_daypro_birthday_badges, View.VISIBLE);

					int numberOfRows = mSmall ? 1 : 2;

					showBirthdays(numberOfRows, numberOfBirthdayRows);
				} else {
					mViews.setViewVisibility(R.id.appwidget_layout_daypro_birthday_badges, View.GONE);
				}
			} else {
				mViews.setViewVisibility(R.id.appwidget_layout_daypro_birthday_badges, View.GONE);
			}
		}

		// Previews only return the views for the caller to show; other updates push them here,
		// getting the shared manager when none was passed.
		if (!mShowPreviewVersion) {
			if (appWidgetManager == null) {
				appWidgetManager = AppWidgetManager.getInstance(mContext);
			}

			updateAppWidgetSafely(appWidgetManager);
		}

		// Makes the collection behind appwidget_layout_list fetch its items again after the views
		// have been pushed.
		if (mWidgetProperties.isDayproShowTasks() && mWidgetProperties.getDayProListSize() != 0) {
			WidgetProvider.notifyAppWidgetViewDataChangedId(appWidgetManager, mAppWidgetId, R.id.appwidget_layout_list);
		}
		return mViews;
	}

	/**
	 * Pushes mViews for this widget id. A ConcurrentModificationException or
	 * IndexOutOfBoundsException from the call is logged and that push is dropped; other exceptions
	 * propagate. The async weather callbacks use it too, so a late callback sends the whole mViews
	 * again, not only the weather part.
	 */
	private void updateAppWidgetSafely(final AppWidgetManager appWidgetManager) {
		try {
			appWidgetManager.updateAppWidget(mAppWidgetId, mViews);
		} catch (final ConcurrentModificationException | IndexOutOfBoundsException cme) {
			LogUtil.logException(cme);
		}
	}

	/**
	 * Sets up the task list's empty view: a dimmed text that differs for today and for other days,
	 * a tinted illustration when colorizing succeeds, and a tap target that opens an app view.
	 */
	@Override
	protected void initEmptyLayout() {
		mViews.setInt(R.id.appwidget_layout_daypro_tasks_empty_text, "setTextColor", mFontColorSidebarText2nd);

		String text = mContext.getString(mJulianFirstDay == mJulianToday ? R.string.day_tasks_empty : R.string.day_tasks_empty_other_day);
		mViews.setTextViewText(R.id.appwidget_layout_daypro_tasks_empty_text, text);

		final Drawable emptyDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ill_empty_smile_alpha);
		final Bitmap emptyBitmap = Util.colorizeDrawable(emptyDrawable, mFontColorSidebarText3rd, 0, 0);

		if (emptyBitmap != null)
			mViews.setImageViewBitmap(R.id.appwidget_layout_daypro_tasks_empty_icon, emptyBitmap);

		// The list host shows this layout whenever the adapter reports no items.
		mViews.setEmptyView(R.id.appwidget_layout_list, R.id.appwidget_layout_daypro_tasks_empty);

		final Intent intent = IntentUtil.getIntentAppView(6, 0);
		final PendingIntent pendingIntent = PendingIntent.getActivity(mContext, ++mRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mViews.setOnClickPendingIntent(R.id.appwidget_layout_daypro_tasks_empty, pendingIntent);
	}

	/**
	 * Fills one moon row. The drawable is mutated before tinting, so the tint does not reach other
	 * users of the same drawable state. It is then drawn into a square bitmap of iconSize, because
	 * the image goes to RemoteViews as a bitmap, and the time is formatted in the device's default
	 * zone. With a null drawable or a size of 0, the row keeps its layout icon but still shows the
	 * time.
	 */
	private void setMoonRow(final int rowId, final int iconId, final int textId, final int iconDrawableId, final long timeInMillisUtc, final int iconSize) {
		final Drawable iconDrawable = AppCompatResources.getDrawable(mContext, iconDrawableId);

		if (iconDrawable != null && iconSize > 0) {
			Drawable tintedIcon = iconDrawable.mutate();
			tintedIcon.setTint(mFontColorSidebarText2nd);

			final Bitmap iconBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
			tintedIcon.setBounds(0, 0, iconSize, iconSize);
			tintedIcon.draw(new Canvas(iconBitmap));

			mViews.setImageViewBitmap(iconId, iconBitmap);
		}

		mViews.setInt(textId, "setTextColor", mFontColorSidebarText);

		String timeFormatted = SharedDateTimeUtil.formatTime(mContext, timeInMillisUtc, TimeZone.getDefault());
		mViews.setTextViewText(textId, timeFormatted);

		mViews.setViewVisibility(rowId, View.VISIBLE);
	}

	/**
	 * Returns moon rise and set instants for the shown day at the last stored coordinates, or null
	 * when none are stored, the string has no comma, or parsing fails (which is logged). The day
	 * comes from mCurrentDayAt1200InMillis and is moved to midnight in the default zone, so the
	 * lookup starts at that day's local midnight.
	 */
	private long[] getMoonRiseSet() {
		String locationStringCoordinates = SettingsHelper.Weather.getLastLocationLatLong(mContext);

		if (locationStringCoordinates == null || !locationStringCoordinates.contains(",")) {
			return null;
		}

		double[] coordinates = null;

		try {
			coordinates = LocationUtil.getLatLngDoubleFromLatLngString(locationStringCoordinates);
		} catch (final Exception exception) {
			LogUtil.logException(exception);
		}

		if (coordinates != null) {
			Calendar currentDay = Calendar.getInstance();
			currentDay.setTimeInMillis(mCurrentDayAt1200InMillis);
			SharedDateTimeUtil.setToMidnight(currentDay);

			return MoonRiseSetUtil.getRiseSet(currentDay.getTimeInMillis(), coordinates[0], coordinates[1]);
		}

		return null;
	}

	/**
	 * Chooses where the weather comes from. Without pro, sample values are shown. If the stored
	 * location is under an hour old (1000 * 60 * 60 is 3,600,000 ms) or its time is 0, the stored
	 * name or coordinates are used; when both are empty, an error shows while a manual or device
	 * location lookup starts. With an older location the lookup runs directly, or an error shows
	 * when neither a manual location nor location permission is available.
	 */
	private void loadWeather() {
		if (!mIsProFeatureEnabled) {
            showDummyWeather();
		} else if (SettingsHelper.Weather.getLastLocationTime(mContext) > System.currentTimeMillis() - (1000 * 60 * 60) || SettingsHelper.Weather.getLastLocationTime(mContext) == 0) {
            String locationString = SettingsHelper.Weather.getLastLocationName(mContext);
            String locationStringCoordinates = SettingsHelper.Weather.getLastLocationLatLong(mContext);

            if ((locationString != null && !locationString.isEmpty()) || (locationStringCoordinates != null && !locationStringCoordinates.isEmpty())) {
                // A RejectedExecutionException from starting a task on the thread pool is logged,
                // and the weather section stays as it is.
                try {
                    loadWeatherForLocation(locationString, locationStringCoordinates, false);
                } catch (final RejectedExecutionException rejectedExecutionException) {
                    LogUtil.logException(rejectedExecutionException);
                }
            } else {
                showWeatherError();

                if (WeatherUtil.shouldUseManualEnteredLocation(mContext)) {
					loadManuallyEnteredWeatherLocation();
				} else if (mHasLocationPermission) {
					loadWeatherLocation();
				}
			}
		} else {
            if (WeatherUtil.shouldUseManualEnteredLocation(mContext)) {
                loadManuallyEnteredWeatherLocation();
            } else if (mHasLocationPermission) {
                loadWeatherLocation();
            } else {
                showWeatherError();
            }
		}
	}

	/**
	 * Reuses the stored location when it is under four hours old (14,400,000 ms); an older one
	 * triggers a background read of the last known network location. The callback saves a found
	 * location, or falls back to stored data, and then pushes the views unless this is a preview.
	 */
	private void loadWeatherLocation() {
		if (SettingsHelper.Weather.getLastLocationTime(mContext) > System.currentTimeMillis() - (1000 * 60 * 60 * 4)) {
			loadWeatherFromPrefsOrReset();
		} else {
			new LocationAsyncTask(mContext, strings -> {
                if (strings != null) {
                    saveLocation(strings[0], strings[1]);
                } else {
                    loadWeatherFromPrefsOrReset();
                }

                if (!mShowPreviewVersion) {
                    updateAppWidgetSafely(AppWidgetManager.getInstance(mContext));
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Resolves the location typed in the day settings in the background; the callback handles the
	 * result the same way as loadWeatherLocation.
	 */
	private void loadManuallyEnteredWeatherLocation() {
		new WeatherLocationAsyncTask(mContext, strings -> {
            if (strings != null) {
                saveLocation(strings[0], strings[1]);
            } else {
                loadWeatherFromPrefsOrReset();
            }

            if (!mShowPreviewVersion) {
                updateAppWidgetSafely(AppWidgetManager.getInstance(mContext));
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Saves the location and loads weather for it. When saveWeatherLocation reports a change, the
	 * flag bypasses the weather cache, so a changed location goes to the network.
	 */
	private void saveLocation(final String locationName, final String location) {
		final boolean hasLocationChanged = WeatherUtil.saveWeatherLocation(mContext, locationName, location);

		try {
			loadWeatherForLocation(locationName, location, hasLocationChanged);
		} catch (final RejectedExecutionException rejectedExecutionException) {
			LogUtil.logException(rejectedExecutionException);
		}
	}

	/**
	 * Uses the stored weather when the location did not change and the day is unchanged since it
	 * was loaded, and either it is under an hour old or there is no network and it is under 24
	 * hours old (86,400,000 ms). Because && binds tighter than ||, that is the grouping. Otherwise
	 * a WeatherResponseAsyncTask fetches by coordinates, and its callback stores and draws the
	 * result.
	 */
	private void loadWeatherForLocation(final String locationName, final String locationLatLong, final boolean hasLocationChanged) {
		final long lastWeatherTime = SettingsHelper.Weather.getLastWeatherTime(mContext);

		if (!hasLocationChanged && (lastWeatherTime > System.currentTimeMillis() - (1000 * 60 * 60) && WeatherUtil.dayDidNotChangedSinceWeatherLoaded(mContext)
				|| !NetworkUtil.checkNetworkConnection(mContext) && lastWeatherTime > System.currentTimeMillis() - (1000 * 60 * 60 * 24) && WeatherUtil.dayDidNotChangedSinceWeatherLoaded(mContext))) {
			mCurrentWeather = WeatherUtil.getLastCurrentWeather(mContext);
			mWeather = WeatherUtil.getLastForecastWeather(mContext);

			updateWeather(locationName, locationLatLong);
		} else if (mContext != null) {
			// The lambda implements the task's own nested OnPostExecuteListener, which takes a
			// WeatherResponse, not the outer interface that takes String[].
			new WeatherResponseAsyncTask(mContext, response -> {
                if ((mAppWidgetManager == null) && !mShowPreviewVersion) {
                    mAppWidgetManager = AppWidgetManager.getInstance(mContext);
                }

                // On a failed query, the stored data or a reset is shown and the weather time is
                // set to now, so a later check within the hour on the same day takes the
                // stored-weather path and does not query again.
                if (response == null) {
                    loadWeatherFromPrefsOrReset();
                    SettingsHelper.Weather.setLastWeatherTime(mContext, System.currentTimeMillis());

                    if (!mShowPreviewVersion) {
                        updateAppWidgetSafely(mAppWidgetManager);
                    }

                    return;
                }

                mCurrentWeather = WeatherUtil.LoadWeatherForLocation.getCurrentWeatherFixed(response.getCurrently());

                // Eight slots, index 0 for today through 7, matching the day offsets that
                // updateWeather reads.
                final Weather[] weather = new Weather[8];

                try {
                    // Exactly eight daily entries are copied. Fewer entries, or a null list,
                    // throw; the stored weather or a reset is then used and no new weather is saved.
                    System.arraycopy(response.getDaily().getData().toArray(new Weather[0]), 0, weather, 0, 8);
                } catch (Exception e) {
                    SettingsHelper.Weather.setLastWeatherTime(mContext, System.currentTimeMillis());
                    loadWeatherFromPrefsOrReset();

                    if (!mShowPreviewVersion) {
                        updateAppWidgetSafely(mAppWidgetManager);
                    }

                    return;
                }

                // The fields are replaced only after a full copy. They are then stored as Gson
                // JSON, together with the fetch time that the freshness check compares against.
                mWeather = weather;

                SettingsHelper.Weather.setLastCurrentWeather(mContext, new Gson().toJson(mCurrentWeather));
                SettingsHelper.Weather.setLastForecastWeather(mContext, new Gson().toJson(mWeather));
                SettingsHelper.Weather.setLastWeatherTime(mContext, System.currentTimeMillis());

                updateWeather(locationName, locationLatLong);

                if (!mShowPreviewVersion) {
                    updateAppWidgetSafely(mAppWidgetManager);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, locationLatLong);
		}
	}

    /**
     * Retries with the stored location without forcing a fetch, or clears the weather and shows
     * the error state when no coordinates are stored.
     */
    private void loadWeatherFromPrefsOrReset() {
        final String locationName = SettingsHelper.Weather.getLastLocationName(mContext);
        final String location = SettingsHelper.Weather.getLastLocationLatLong(mContext);

        if (!TextUtils.isEmpty(location)) {
            try {
				loadWeatherForLocation(locationName, location, false);
            } catch (final RejectedExecutionException rejectedExecutionException) {
                LogUtil.logException(rejectedExecutionException);
            }
        } else {
            resetWeather();
        }
    }

	/**
	 * Clearing both fields makes updateWeather take its error branch.
	 */
	private void resetWeather() {
		mCurrentWeather = null;
		mWeather = null;

		updateWeather(null, null);
	}

	/**
	 * Draws the weather for the shown day, using the day offset from today as the entry index,
	 * which is 0 to 7 given the range checked in updateDayProWidget. An entry counts only with a
	 * condition or temperature for today, or a condition, minimum or maximum for other days;
	 * otherwise, or without data, the error state shows. Today uses the today layout, and other
	 * days and small previews use the forecast layout.
	 */
	private void updateWeather(final String locationName, final String location) {
		final boolean isToday = mJulianFirstDay == mJulianToday;

		if (mCurrentWeather != null && mWeather != null) {
			final Weather weather = mWeather[mJulianFirstDay - mJulianToday];

			if (weather != null && ((isToday && (weather.getCondition() != null || weather.getTemp() != null) || (!isToday && (weather.getCondition() != null || weather.getMinTemp() != null || weather.getMaxTemp() != null))))) {
				if (isToday) {
					// Writes into the mWeather entry itself, so the array keeps today's current
					// conditions after this call.
					weather.setCondition(mCurrentWeather.getCondition());
					weather.setTemp(WeatherUtil.getTempFromWeatherTemp(mContext, SettingsHelper.Weather.getLastLocationLatLong(mContext), mCurrentWeather.getTemp()));
				}

				final int weatherResource = WeatherUtil.getWeatherResource(weather.getCondition(), !isToday);

				// decodeResource returns null for resources it cannot decode as a bitmap; the icon
				// views then keep their previous image.
				final Bitmap weatherIcon = BitmapFactory.decodeResource(mResources, weatherResource);

				String actualTemp = null;

				if (weather.getTemp() != null) {
					// Without pro, fixed sample values replace the real temperatures, the same
					// ones showDummyWeather uses.
					if (!mIsProFeatureEnabled) {
						actualTemp = String.format(Locale.getDefault(), "%.0f\u00b0", 32.0f);
					} else {
						// Converts the current weather temperature again, the same value set on
						// today's entry above; on other days this text is computed but only the
						// today layout shows it.
						actualTemp = String.format(Locale.getDefault(), "%.0f\u00b0", WeatherUtil.getTempFromWeatherTemp(mContext, SettingsHelper.Weather.getLastLocationLatLong(mContext), mCurrentWeather.getTemp()));
					}
				}

				String minMaxTemp = null;

				if (weather.getMinTemp() != null && weather.getMaxTemp() != null) {
					if (!mIsProFeatureEnabled) {
						minMaxTemp = String.format(Locale.getDefault(), "%.0f\u00b0 - %.0f\u00b0", 28.0f, 36.0f);
					} else {
						minMaxTemp = String.format(Locale.getDefault(), "%.0f\u00b0 - %.0f\u00b0",
							WeatherUtil.getTempFromWeatherTemp(mContext, SettingsHelper.Weather.getLastLocationLatLong(mContext), weather.getMinTemp()),
							WeatherUtil.getTempFromWeatherTemp(mContext, SettingsHelper.Weather.getLastLocationLatLong(mContext), weather.getMaxTemp()));
					}
				}

				// Tapping opens the weather view for the stored coordinates, but only outside
				// previews, with pro, and when coordinates are known.
				if (((!mShowPreviewVersion) && mIsProFeatureEnabled && location != null)) {
					// open the weather view
					PendingIntent pendingIntent;
					Intent intent = IntentUtil.getIntentWeather(mContext, location);
					pendingIntent = PendingIntent.getActivity(mContext, ++mRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					mViews.setOnClickPendingIntent(R.id.day_weather_click, pendingIntent);
				}

				String percentage = null;

				if (weather.getRainProbability() != null) {
					// The probability is a fraction, so 0.35 becomes " 35%", with a leading space.
					percentage = String.format(Locale.getDefault(), " %.0f%%", weather.getRainProbability() * 100);
				}

				// List sizes 25 and 33 use the tiny text size and others the small one; the
				// umbrella icon is 1.2 times that, so 20 px text gives a 24 px icon.
				int textSize = mWidgetProperties.getDayProListSize() == 25 || mWidgetProperties.getDayProListSize() == 33 ? mTextSizeTiny : mTextSizeSmall;

				final int size = (int) (textSize * 1.2f);

				final Bitmap rainDropBitmap = Util.colorizeDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_appwidget_umbrella_light), mFontColorSidebarText2nd, size, size);

				// visibility applies to the today layout and invisibility to the forecast layout;
				// the branch below swaps them.
				int invisibility = View.GONE;
				int visibility = View.VISIBLE;

                if (!isToday || (mShowPreviewVersion && mShowSmallVersion)) {
                    invisibility = View.VISIBLE;
                    visibility = View.GONE;

                    if (weatherIcon != null) {
                        mViews.setImageViewBitmap(R.id.day_weather_forecast_icon, weatherIcon);
                        mViews.setImageViewBitmap(R.id.day_weather_forecast_icon_small, weatherIcon);
                    }

                    mViews.setTextViewText(R.id.day_weather_forecast_rain, percentage);

                    if (rainDropBitmap != null) {
                        mViews.setImageViewBitmap(R.id.day_weather_forecast_rain_icon, rainDropBitmap);
                    }

                    mViews.setTextViewText(R.id.day_weather_forecast_temperature, minMaxTemp);
                } else {
                    if (!mIsProFeatureEnabled) {
                        final Bitmap dummyDrawable = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ill_weather_clear_day);

                        if (dummyDrawable != null) {
                            mViews.setImageViewBitmap(R.id.day_weather_today_icon, dummyDrawable);
                            mViews.setImageViewBitmap(R.id.day_weather_today_icon_small, dummyDrawable);
                        }
                    } else {
                        if (weatherIcon != null) {
                            mViews.setImageViewBitmap(R.id.day_weather_today_icon, weatherIcon);
                            mViews.setImageViewBitmap(R.id.day_weather_today_icon_small, weatherIcon);
                        }
                    }

                    mViews.setTextViewText(R.id.day_weather_today_temperature, actualTemp);

                    if (rainDropBitmap != null) {
                        mViews.setImageViewBitmap(R.id.day_weather_today_rain_icon, rainDropBitmap);
                    }

                    mViews.setTextViewText(R.id.day_weather_today_rain, percentage);

                    mViews.setTextViewText(R.id.day_weather_today_minmax, minMaxTemp);
                }

				if (!mIsProFeatureEnabled) {
					mViews.setTextViewText(R.id.day_weather_city, mContext.getString(R.string.widget_label_city));
				} else {
					// In right-to-left layouts the name is prefixed with U+200F, the right-to-left
					// mark, so it lays out right to left even when it starts with left-to-right
					// characters.
					mViews.setTextViewText(R.id.day_weather_city, mRightToLeftLayout ? "\u200F" + locationName : locationName);
				}

				// Size 25 shrinks today's temperature to 70% and uses the small icon views; size
				// 33 keeps tiny rain and range text with the normal icons; larger sizes use the
				// small text size. Only the icon view of the active layout is shown.
				if (mWidgetProperties.getDayProListSize() == 25) {
					mViews.setFloat(R.id.day_weather_today_rain, "setTextSize", mTextSizeTinySp);
					mViews.setFloat(R.id.day_weather_today_minmax, "setTextSize", mTextSizeTinySp);
					mViews.setFloat(R.id.day_weather_forecast_rain, "setTextSize", mTextSizeTinySp);
                    mViews.setFloat(R.id.day_weather_today_temperature, "setTextSize", mFontSizeTemperature * 0.7f);
					mViews.setViewVisibility(R.id.day_weather_today_icon, View.GONE);
					mViews.setViewVisibility(R.id.day_weather_today_icon_small, visibility);
					mViews.setViewVisibility(R.id.day_weather_forecast_icon, View.GONE);
					mViews.setViewVisibility(R.id.day_weather_forecast_icon_small, invisibility);
				} else if (mWidgetProperties.getDayProListSize() == 33) {
					mViews.setFloat(R.id.day_weather_today_rain, "setTextSize", mTextSizeTinySp);
					mViews.setFloat(R.id.day_weather_today_minmax, "setTextSize", mTextSizeTinySp);
					mViews.setFloat(R.id.day_weather_forecast_rain, "setTextSize", mTextSizeTinySp);
                    mViews.setFloat(R.id.day_weather_today_temperature, "setTextSize", mFontSizeTemperature);
                    mViews.setViewVisibility(R.id.day_weather_today_icon, visibility);
                    mViews.setViewVisibility(R.id.day_weather_today_icon_small, View.GONE);
                    mViews.setViewVisibility(R.id.day_weather_forecast_icon, invisibility);
					mViews.setViewVisibility(R.id.day_weather_forecast_icon_small, View.GONE);
				} else {
					mViews.setFloat(R.id.day_weather_today_rain, "setTextSize", mTextSizeSmallSp);
					mViews.setFloat(R.id.day_weather_today_minmax, "setTextSize", mTextSizeSmallSp);
					mViews.setFloat(R.id.day_weather_forecast_rain, "setTextSize", mTextSizeSmallSp);
                    mViews.setFloat(R.id.day_weather_today_temperature, "setTextSize", mFontSizeTemperature);
                    mViews.setViewVisibility(R.id.day_weather_today_icon, visibility);
                    mViews.setViewVisibility(R.id.day_weather_today_icon_small, View.GONE);
                    mViews.setViewVisibility(R.id.day_weather_forecast_icon, invisibility);
					mViews.setViewVisibility(R.id.day_weather_forecast_icon_small, View.GONE);
				}

				// Hides the error and sample-value parts that an earlier state may have left
				// visible, and shows exactly one of the two layouts.
				mViews.setViewVisibility(R.id.day_weather_empty_text, View.GONE);
				mViews.setViewVisibility(R.id.day_weather_empty_picture, View.GONE);
				mViews.setViewVisibility(R.id.day_weather_city, View.VISIBLE);
				mViews.setViewVisibility(R.id.day_weather_dummy_pro_text, View.GONE);
				mViews.setViewVisibility(R.id.day_weather_today_layout, visibility);
				mViews.setViewVisibility(R.id.day_weather_forecast_layout, invisibility);
			} else {
				showWeatherError();
			}
		} else {
            showWeatherError();
		}
	}

    /**
     * Shows fixed sample weather for widgets without pro. The today content is filled, and the
     * sample hint text shown, except on small previews; the forecast layout stays hidden. The rain
     * text uses Locale.US while the temperatures use the default locale.
     */
    private void showDummyWeather() {
        final String angleString = String.format(Locale.getDefault(), "%.0f\u00b0", 32.0f);
        final String minMax = String.format(Locale.getDefault(), "%.0f\u00b0 - %.0f\u00b0", 28.0f, 36.0f);
        final String rainString = String.format(Locale.US, " %.0f%%", 10.0);

        int textSize = (mWidgetProperties.getDayProListSize() == 25 || mWidgetProperties.getDayProListSize() == 33 ? mTextSizeTiny : mTextSizeSmall);

        final int size = (int) (textSize * 1.2f);

        final Bitmap rainDropBitmap = Util.colorizeDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_appwidget_umbrella_light), mFontColorSidebarText2nd, size, size);

        if (!mShowPreviewVersion || !mShowSmallVersion) {
            final Bitmap dummyDrawable = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ill_weather_clear_day);

            if (dummyDrawable != null) {
                mViews.setImageViewBitmap(R.id.day_weather_today_icon, dummyDrawable);
                mViews.setImageViewBitmap(R.id.day_weather_today_icon_small, dummyDrawable);
            }

            mViews.setTextViewText(R.id.day_weather_today_temperature, angleString);

            if (rainDropBitmap != null) {
                mViews.setImageViewBitmap(R.id.day_weather_today_rain_icon, rainDropBitmap);
            }

            mViews.setTextViewText(R.id.day_weather_today_rain, rainString);

            mViews.setTextViewText(R.id.day_weather_today_minmax, minMax);
        }

        mViews.setTextViewText(R.id.day_weather_city, mContext.getString(R.string.widget_label_city));

        if (mWidgetProperties.getDayProListSize() == 25) {
            mViews.setFloat(R.id.day_weather_today_temperature, "setTextSize", mFontSizeTemperature * 0.7f);
            mViews.setViewVisibility(R.id.day_weather_today_icon, View.GONE);
            mViews.setViewVisibility(R.id.day_weather_today_icon_small, View.VISIBLE);
            mViews.setViewVisibility(R.id.day_weather_forecast_icon, View.GONE);
            mViews.setViewVisibility(R.id.day_weather_forecast_icon_small, View.GONE);
        } else {
            mViews.setFloat(R.id.day_weather_today_temperature, "setTextSize", mFontSizeTemperature);
            mViews.setViewVisibility(R.id.day_weather_today_icon, View.VISIBLE);
            mViews.setViewVisibility(R.id.day_weather_today_icon_small, View.GONE);
            mViews.setViewVisibility(R.id.day_weather_forecast_icon, View.GONE);
            mViews.setViewVisibility(R.id.day_weather_forecast_icon_small, View.GONE);
        }

        mViews.setViewVisibility(R.id.day_weather_empty_text, View.GONE);
        mViews.setViewVisibility(R.id.day_weather_empty_picture, View.GONE);
        mViews.setViewVisibility(R.id.day_weather_city, View.VISIBLE);
        mViews.setViewVisibility(R.id.day_weather_dummy_pro_text, (mShowPreviewVersion && mShowSmallVersion) ? View.GONE : View.VISIBLE);
        mViews.setViewVisibility(R.id.day_weather_today_layout, View.VISIBLE);
        mViews.setViewVisibility(R.id.day_weather_forecast_layout, View.GONE);
    }

	/**
	 * Shows the empty state, with the message chosen in this order: manual location in use;
	 * weather never set up and no permission; no permission; then a failed location lookup or
	 * weather not loaded. Tapping it opens the day settings with the set_weather_location extra.
	 */
	private void showWeatherError() {
        if (WeatherUtil.shouldUseManualEnteredLocation(mContext)) {
            mViews.setTextViewText(R.id.day_weather_empty_text, mContext.getString(R.string.day_weather_nolocation));
        } else if (!SettingsHelper.Weather.hasWeatherLocationSettingBeenUsed(mContext) && !mHasLocationPermission) {
			mViews.setTextViewText(R.id.day_weather_empty_text, mContext.getString(R.string.day_weather_touch_to_setup));
		} else if (!mHasLocationPermission) {
			mViews.setTextViewText(R.id.day_weather_empty_text, mContext.getString(R.string.day_weather_nopermission));
		} else {
			final String text = SettingsHelper.Weather.getWeatherFailedLocation(mContext) ? mContext.getString(R.string.day_weather_nolocation) : mContext.getString(R.string.day_weather_notloaded);
			mViews.setTextViewText(R.id.day_weather_empty_text, text);
		}

		final Drawable emptyDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ill_empty_cloud_alpha);
		final Bitmap emptyBitmap = Util.colorizeDrawable(emptyDrawable, mFontColorSidebarText3rd, 0, 0);

		if (emptyBitmap != null)
			mViews.setImageViewBitmap(R.id.day_weather_empty_picture, emptyBitmap);

		mViews.setViewVisibility(R.id.day_weather_empty_text, View.VISIBLE);
		mViews.setViewVisibility(R.id.day_weather_empty_picture, View.VISIBLE);
		mViews.setViewVisibility(R.id.day_weather_city, View.GONE);
		mViews.setViewVisibility(R.id.day_weather_dummy_pro_text, View.GONE);
		mViews.setViewVisibility(R.id.day_weather_today_layout, View.GONE);
		mViews.setViewVisibility(R.id.day_weather_forecast_layout, View.GONE);

		// open weather preferences
		final Intent intent = SettingsActivity.getIntent(mContext, DayPreferences.class.getName(), mContext.getString(R.string.day));
		intent.putExtra("set_weather_location", true);
		final PendingIntent pendingIntent = PendingIntent.getActivity(mContext, ++mRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mViews.setOnClickPendingIntent(R.id.day_weather_click, pendingIntent);
	}

	/**
	 * Rebuilds the birthday badges in up to two rows. Both rows are emptied first, so repeated
	 * updates don't stack badges. Where the sw_dp resource is under 600, the per-row count is
	 * forced to 2 unless the list size is 50. A second row appears only when numberOfRows is 2 and
	 * there are more birthdays than one row holds.
	 */
	private void showBirthdays(final int numberOfRows, final int numberOfEntriesPerRow) {
		mViews.removeAllViews(R.id.day_birthdays_row_1);
		mViews.removeAllViews(R.id.day_birthdays_row_2);

		if (mBirthdays == null || mBirthdays.isEmpty()) {
			return;
		}

		int numberOfEntriesPerRowFinal = numberOfEntriesPerRow;

		if (mResources.getInteger(R.integer.sw_dp) < 600) {
			if (mWidgetProperties.getDayProListSize() != 50) {
                numberOfEntriesPerRowFinal = 2;
			}
		}

		boolean hasTwoRows = false;

		if (mBirthdays.size() > numberOfEntriesPerRowFinal && numberOfRows == 2) {
			mViews.setViewVisibility(R.id.day_birthdays_row_2, View.VISIBLE);

			hasTwoRows = true;
		} else {
			mViews.setViewVisibility(R.id.day_birthdays_row_2, View.GONE);
		}

		RemoteViews child;

		int birthdaysIterator = 0;

		final int iconPadding = mResources.getDimensionPixelSize(R.dimen.week_birthday_contact_margins_large) / 2;

		// Every slot of each shown row gets a badge; slots past the end of the list get an
		// INVISIBLE empty badge, which keeps its space so the visible ones stay aligned.
		for (int row = 1; row <= (hasTwoRows ? 2 : 1); row++) {
			int rowId = row == 1 ? R.id.day_birthdays_row_1 : R.id.day_birthdays_row_2;

			for (int entry = 1; entry <= numberOfEntriesPerRowFinal; entry++) {
				if (birthdaysIterator < mBirthdays.size()) {
					// When there are more birthdays than slots, the last slot becomes a "+N"
					// badge, and only when two rows are allowed. N counts the birthdays not shown,
					// including the one the slot replaces: with 2 per row, two rows and 6
					// birthdays, the fourth slot shows "+3" for entries 4 to 6. With one row,
					// birthdays beyond its slots are left out and no count appears.
					if (mBirthdays.size() > numberOfEntriesPerRowFinal * (hasTwoRows ? 2 : 1) && birthdaysIterator == numberOfEntriesPerRowFinal * (hasTwoRows ? 2 : 1) - 1 && numberOfRows == 2) {
						child = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_layout_birthday_badge_more);

						child.setInt(R.id.day_birthday_more, "setTextColor", mFontColorSidebarText);
						child.setTextViewText(R.id.day_birthday_more, "+" + (mBirthdays.size() - (numberOfEntriesPerRowFinal * (hasTwoRows ? 2 : 1)) + 1));

						if ((!mShowPreviewVersion)
								&& mIsProFeatureEnabled) {
							Intent intent = IntentUtil.getIntentAppView(9, mCalendarTime);
							final PendingIntent clickPendingIntent = PendingIntent.getActivity(mContext, ++mRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
							child.setOnClickPendingIntent(R.id.day_birthday_more, clickPendingIntent);
						}

						mViews.addView(rowId, child);
					} else {
						child = initBirthdayViews((BaseItem) mBirthdays.get(birthdaysIterator), rowId);
					}

					child.setViewVisibility(R.id.appwidget_layout_birthday_badge_layout, View.VISIBLE);
				} else {
					child = initBirthdayViews(null, rowId);

					child.setViewVisibility(R.id.appwidget_layout_birthday_badge_layout, View.INVISIBLE);
				}

				// Spacing between badges: the first gets end padding only and later ones start
				// padding only, because setViewPadding sets all four sides and the second call
				// replaces the first.
				if (entry < numberOfEntriesPerRowFinal) {
					child.setViewPadding(R.id.appwidget_layout_birthday_badge_layout_padding, 0, 0, iconPadding, 0);
				}

				if (entry > 1) {
					child.setViewPadding(R.id.appwidget_layout_birthday_badge_layout_padding, iconPadding, 0, 0, 0);
				}

				birthdaysIterator++;
			}
		}
	}

	/**
	 * Inflates a badge and adds it to the row before filling it; a null item leaves an empty badge
	 * for spacing. The age is mCurrentYear minus the birth year and is shown only when the year is
	 * known, so a birth year 30 years back shows 30.
	 */
	private RemoteViews initBirthdayViews(final BaseItem baseItem, final int rowId) {
		final RemoteViews layout = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_layout_birthday_badge);
		mViews.addView(rowId, layout);

		if (baseItem instanceof Birthday) {
			final Birthday birthday = (Birthday) baseItem;

			layout.setTextViewText(R.id.appwidget_layout_birthday_badge_txt_name, birthday.name);

			if (birthday.isWithYear()) {
				layout.setViewVisibility(R.id.appwidget_layout_birthday_badge_txt_age, View.VISIBLE);
				layout.setTextViewText(R.id.appwidget_layout_birthday_badge_txt_age, Integer.toString(mCurrentYear - birthday.year));
			} else {
				layout.setViewVisibility(R.id.appwidget_layout_birthday_badge_txt_age, View.GONE);
			}

			// Contact photos load only with contacts permission and a photo thumbnail URI;
			// otherwise the anonymous avatar is used. A null loaded photo leaves the layout's
			// default image.
			if (mHasContactsPermission && birthday.getLinkedContact() != null && !TextUtils.isEmpty(birthday.getLinkedContact().getPhotoThumbUri())) {
				final Bitmap picture = birthday.getLinkedContact().loadContactImage(mContext, false);

				if (picture != null)
					layout.setImageViewBitmap(R.id.appwidget_layout_birthday_badge_img, picture);
			} else if (mBitmapBirthdayAnon != null) {
                layout.setImageViewBitmap(R.id.appwidget_layout_birthday_badge_img, mBitmapBirthdayAnon);
            }

			// A tap opens contact info through a broadcast to WidgetProvider that carries the
			// contact lookup URI. It is skipped when both the account name and the account type
			// equal the literals checked here, and is attached only outside previews with pro.
			if ((!birthday.getAccountName().equals("LocalBirthdayAccount") || !birthday.getAccountType().equals("com.welmerel.bizcal"))
					&& (!mShowPreviewVersion)
					&& mIsProFeatureEnabled) {

				final Uri contactLookupUri = ContactsContract.Contacts.getLookupUri(birthday.contactId, birthday.lookupKey);

				if (contactLookupUri != null) {
					final Intent intent = new Intent(mContext, WidgetProvider.class);
					intent.setAction("appwidget.factory.intent.action.birthday.contact.info");
					intent.setData(contactLookupUri);

					PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, ++mRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					layout.setOnClickPendingIntent(R.id.appwidget_layout_birthday_badge_layout, pendingIntent);
				}
			}
		}

		return layout;
	}

	/**
	 * Callback for the two location tasks: gets the location name at index 0 and the coordinates
	 * at index 1, or null when the lookup failed.
	 */
	private interface OnPostExecuteListener {
		void onPostExecuteCalled(String[] name);
	}

	/**
	 * Reads the last known network-provider location off the main thread and converts it to a name
	 * and coordinates. A missing location, a SecurityException from missing permission (logged),
	 * or an IOException from the conversion all give null. onPostExecute hands the result to the
	 * listener on the main thread.
	 */
	private static class LocationAsyncTask extends AsyncTask<Void, Void, String[]> {
		private final WeakReference<Context> mContextRef;
		private final OnPostExecuteListener mOnPostExecuteListener;

		LocationAsyncTask(final Context context, final OnPostExecuteListener onPostExecuteListener) {
			mContextRef = new WeakReference<>(context);
			mOnPostExecuteListener = onPostExecuteListener;
		}

		@Override
		protected String[] doInBackground(Void... nothing) {
			final LocationManager locationManager = (LocationManager) mContextRef.get().getSystemService(Context.LOCATION_SERVICE);

			try {
				Location location = null;

				if (locationManager != null)
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

				if (location != null) {

					try {
						return LocationUtil.getNameAndLatLongFromLocation(location, mContextRef.get());
					} catch (IOException ioException) {
						return null;
					}
				}
			} catch (final SecurityException securityException) {
				LogUtil.logException(securityException);
				return null;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] namePerhapsNull) {
			if (mOnPostExecuteListener != null) {
				mOnPostExecuteListener.onPostExecuteCalled(namePerhapsNull);
			}
		}
	}

	/**
	 * Converts the location text stored in the day settings to a name and coordinates in the
	 * background; an IOException gives null.
	 */
	private static class WeatherLocationAsyncTask extends AsyncTask<Void, Void, String[]> {
		private final WeakReference<Context> mContextRef;
		private final OnPostExecuteListener mOnPostExecuteListener;

		WeatherLocationAsyncTask(final Context context, final OnPostExecuteListener onPostExecuteListener) {
			mContextRef = new WeakReference<>(context);
			mOnPostExecuteListener = onPostExecuteListener;
		}

		@Override
		protected String[] doInBackground(Void... nothing) {
			try {
				return LocationUtil.getNameAndLatLongFromLocationString(mContextRef.get(), Settings.Day.getDayWeatherLocation(mContextRef.get()));
			} catch (final IOException ioException) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String[] namePerhapsNull) {
			if (mOnPostExecuteListener != null) {
				mOnPostExecuteListener.onPostExecuteCalled(namePerhapsNull);
			}
		}
	}

	/**
	 * Queries weather for the first string passed to executeOnExecutor, the coordinates, and hands
	 * the response, possibly null, to the nested listener on the main thread.
	 */
	private static class WeatherResponseAsyncTask extends AsyncTask<String, Void, WeatherResponse> {
		private final WeakReference<Context> mContextRef;
		private final OnPostExecuteListener mOnPostExecuteListener;

		WeatherResponseAsyncTask(final Context context, final OnPostExecuteListener onPostExecuteListener) {
			mContextRef = new WeakReference<>(context);
			mOnPostExecuteListener = onPostExecuteListener;
		}

		@Override
		protected WeatherResponse doInBackground(String... coordinates) {
			return WeatherUtil.queryWeatherResponse(mContextRef.get(), null, coordinates[0]);
		}

		@Override
		protected void onPostExecute(WeatherResponse weatherResponsePerhapsNull) {
			if (mOnPostExecuteListener != null) {
				mOnPostExecuteListener.onPostExecuteCalled(weatherResponsePerhapsNull);
			}
		}

		/**
		 * Shadows the outer interface inside this class, so the callback receives a
		 * WeatherResponse.
		 */
		private interface OnPostExecuteListener {
			void onPostExecuteCalled(WeatherResponse response);
		}
	}
}
