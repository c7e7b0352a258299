/*
 * Builds the RemoteViews for an icon-style home-screen widget that shows today's day number, a
 * subdate line, a subtitle line, and either an icon bitmap or a colored tile. updateIconWidget
 * drives the whole path. It calls the inherited initWidget, picks the top or center layout from
 * the size the host reports, loads today's items through loadData, and finds the next timed item
 * that has not ended. It then draws the bitmap and fills the text views through setText. mViews
 * and mResources are set inside updateIconWidget and read by setText, so setText only works during
 * that call. Outside preview, the finished views are pushed to the AppWidgetManager.
 */
package com.welmerel.bizcal.appwidgets.provider;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import androidx.appcompat.content.res.AppCompatResources;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.appwidgets.WidgetProperties;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.ops.ItemLoaderHelper;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.DateTimeUtil;
import com.welmerel.bizcal.util.EmoticonsUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class WidgetProviderUtilIcon extends WidgetProviderUtil {

    /**
     * Set at the start of updateIconWidget and read by setText for the app name string; it is null
     * until the first update.
     */
    private Resources mResources;

    public WidgetProviderUtilIcon(Context context, int appWidgetId, int layoutId, boolean preview) {
        super(context, appWidgetId, layoutId, preview);
    }

    /**
     * Starts with no existing properties and drops the returned views; the update reaches the host
     * only through the updateAppWidget call inside, which preview mode skips.
     */
    public static void createIconWidget(AppWidgetManager appWidgetManager, Context context, int appWidgetId, int widgetLayout, boolean preview) {
        new WidgetProviderUtilIcon(context, appWidgetId, widgetLayout, preview).updateIconWidget(appWidgetManager, null);
    }

    /**
     * Returns the same mViews it pushed, so preview callers can show them. When mWidgetProperties
     * is null after initWidget, nothing in this class assigns mViews.
     */
    public RemoteViews updateIconWidget(AppWidgetManager appWidgetManager, WidgetProperties existingWidgetProperties) {
        initWidget(appWidgetManager, existingWidgetProperties, 0);

        mResources = mContext.getResources();
        // Density is used both ways: pixel dimensions are divided by it to get text sizes, and
        // dp-based sizes such as 56 and 72 are multiplied by it to get bitmap pixels.
        float scale = mResources.getDisplayMetrics().density;

        boolean useTopLayout = false;

        if (!mShowPreviewVersion) {
            Bundle options = appWidgetManager.getAppWidgetOptions(mAppWidgetId);
            if (options != null) {
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                int iconWidgetLayoutSize = mResources.getInteger(R.integer.appwidget_icon_max_width);
                int iconWidgetHeadlineSize = mResources.getInteger(R.integer.appwidget_icon_max_height);

                // The width limit is 1.5 times the maximum width, while the height is compared to
                // its maximum unscaled.
                float sizeFactor = 1.5f;

                // Resolving the HOME intent gives the default launcher, whose package name selects
                // the fixed size limit below.
                final Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                ResolveInfo res = mContext.getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
                if (res != null) {
                    String defPackageLauncher = res.activityInfo.packageName.toLowerCase(Locale.US);

                    int maxSize;
                    // Matching devices or launchers use a fixed limit of 100; all others use the
                    // integer resource.
                    if (("samsung".equals(Build.MANUFACTURER.toLowerCase(Locale.US)) && android.os.Build.DEVICE.contains("zero"))
                                || defPackageLauncher.contains("teslacoil")) {
                        maxSize = 100;
                    } else {
                        maxSize = iconWidgetLayoutSize;
                    }

                    // show top layout if width < 1.5 * max width and height < max height, always on some samsung devices
                    if (minWidth < (maxSize * sizeFactor) && minHeight < iconWidgetHeadlineSize) {
                        // Example: with maxSize 100 the width limit is 150, so minWidth 120 plus a
                        // minHeight below the resource height selects the top layout.
                        useTopLayout = true;
                    }
                    // On Samsung, tablets or API levels above Q force the top layout whatever size
                    // the host reports.
                    if ("samsung".equals(Build.MANUFACTURER.toLowerCase(Locale.US))
                            && (Util.isTablet(mContext) || Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)) {
                        useTopLayout = true;
                    }
                }
            }
        }

        if (mWidgetProperties != null) {
            // Mode 2, the date on a colored background, always uses the center layout, even in
            // preview or when the top layout was chosen.
            if ((useTopLayout || mShowPreviewVersion) && mWidgetProperties.getIconWidgetShows() != 2) {
                mViews = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_layout_icon_top);
            } else {
                mViews = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_layout_icon_center);
            }

            // sw_dp is read from a resource integer, and 600 or more counts as a large tablet; the
            // tablet layout also requires landscape.
            final int screenWidth = mResources.getInteger(R.integer.sw_dp);
            final boolean isLargeTabs = screenWidth >= 600;
            final boolean isLandscape = mResources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            boolean mShowTabletLayout = isLargeTabs && isLandscape;

            // Sizes and spacings are stored as whole percentages, so 80 becomes a factor of 0.8.
            float appSize = ((float)mWidgetProperties.getAppIconSize())/100;
            float appBgSize = ((float)mWidgetProperties.getAppIconBackgroundSize())/100;
            float iconSpaceTop = ((float)mWidgetProperties.getIconSpaceTop(mShowTabletLayout))/100;
            float iconSpaceText = ((float)mWidgetProperties.getIconSpaceText(mShowTabletLayout))/100;

            float textScIcon = ((float)mWidgetProperties.getSubtitleSize())/100;
            float textScText = ((float)mWidgetProperties.getIconTextSize())/100;

            // getDimension returns pixels; dividing by density gives a unit-free size that
            // setFloat "setTextSize" takes as sp. Example: 48px at density 2 gives 24, times a
            // factor of 1.25 gives 30.
            int dayTextSize = (int) ((mResources.getDimension(R.dimen.appwidget_headline_icon_textsize_huge)/scale)*textScText);
            int monthTextSize = (int) ((mResources.getDimension(R.dimen.appwidget_headline_day_textsize_small)/scale)*textScText);

            int subtitleTextSizeIcon = (int) ((mResources.getDimension(R.dimen.appwidget_headline_day_textsize_medium)/scale)*textScIcon);
            // Padding stays in pixels, without the division by density, because setViewPadding
            // takes pixels.
            int iconPaddingSizeTop = (int) ((mResources.getDimension(R.dimen.appwidget_icon_padding)) * iconSpaceTop);
            int iconPaddingSizeText = (int) ((mResources.getDimension(R.dimen.appwidget_icon_padding)) * iconSpaceText);

            Calendar mCalendarNow = Calendar.getInstance();

            int currentYear = SharedDateTimeUtil.getJulianDay(mCalendarNow);
            int first = currentYear;
            int last = currentYear;

            ArrayList<BaseItem> result = new ArrayList<>();
            loadData(result, first, last);

            Locale defaultLocale = Locale.getDefault();
            // Month and weekday names follow the default locale; the short names go to the month
            // view and the long names to the subtitle, through setText.
            String shortMonthName = mCalendarNow.getDisplayName(Calendar.MONTH, Calendar.SHORT, defaultLocale);
            String fullMonthName = mCalendarNow.getDisplayName(Calendar.MONTH, Calendar.LONG, defaultLocale);
            String shortDayName = mCalendarNow.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, defaultLocale);
            String fullDayName = mCalendarNow.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, defaultLocale);

            //day number
            String dateDay;
            // Right-to-left layouts convert the day number to language-specific digits.
            if (mRightToLeftLayout)
                dateDay = Util.getLanguageSpecificDigit(mCalendarNow.get(Calendar.DAY_OF_MONTH));
            else
                dateDay = String.valueOf(mCalendarNow.get(Calendar.DAY_OF_MONTH));
            // Zero padding applies only to a one-character day and is skipped when right-to-left
            // with Eastern Arabic digits. Example: "7" becomes "07".
            if (dateDay.length() == 1 && mWidgetProperties.isIconShowsZero()
                 && (!mRightToLeftLayout || !Util.useEasternArabicDigits()))
                dateDay = "0" + dateDay;

            // Counts every loaded item, including all-day and already finished ones.
            String numberOfEventsString = mResources.getQuantityString(R.plurals.event_number, result.size(), result.size());

            BaseItem nextItem = null;
            // These placeholders remain whenever no timed item is still running or upcoming.
            String eventTitle = mResources.getString(R.string.ongoing_no_event);
            String nextEvent = mResources.getString(R.string.ongoing_no_event);
            String nextEventTime = mResources.getString(R.string.ongoing_no_event);
            String nextEventTimeAndTitle = mResources.getString(R.string.ongoing_no_event);

            // The label lets break row leave the whole block as soon as the first match is found.
            row:
            if (!result.isEmpty()) {
                Calendar currentTime = mCalendarNow;
                long curMillis = currentTime.getTimeInMillis();
                // Takes the first item in list order that is not all-day and ends after now, so an
                // ongoing item counts as next.
                for (int i = 0; i < result.size(); i++) {
                    if (!result.get(i).isAllDay()
                            && result.get(i).getEnd() > curMillis) {
                        eventTitle = result.get(i).getEventTitleOrNoTitle(mContext);
                        nextItem = result.get(i);
                        // Counts the match and every entry after it. Example: 5 items with the
                        // match at index 2 gives 3.
                        int numberOfNextEvents = result.size() - i;
                        String eventCountText = mResources.getQuantityString(R.plurals.event_number, numberOfNextEvents, numberOfNextEvents);
                        // getListItemTimes fills this four-slot array, and only slot 3 is used as
                        // the time text.
                        String[] time = new String[4];
                        DateTimeUtil.getListItemTimes(time, result.get(i), mContext, DateFormat.is24HourFormat(mContext), false, currentTime.get(Calendar.YEAR), currentYear, false, 3);
                        nextEventTime = time[3];
                        nextEvent = eventCountText;
                        nextEventTimeAndTitle = nextEventTime + " " + eventTitle;

                        break row;
                    }
                }
            }

            // Both date texts start hidden; only modes 0 and 2 make them visible again.
            mViews.setViewVisibility(R.id.appwidget_layout_icon_text_day, View.GONE);
            mViews.setViewVisibility(R.id.appwidget_layout_icon_text_month, View.GONE);

            int bgAlpha;
            Drawable emoticonOrLogo = null;
            Drawable whiteIcon = null;
            // Each mode sets either emoticonOrLogo, which is drawn alone, or whiteIcon, which is
            // drawn on a colored tile. Modes 0 and 2 set neither, so modes other than 2 get a
            // plain tile.
            switch (mWidgetProperties.getIconWidgetShows()) {
                case 0:
                    //show the date texts
                    mViews.setViewVisibility(R.id.appwidget_layout_icon_text_day, View.VISIBLE);
                    mViews.setViewVisibility(R.id.appwidget_layout_icon_text_month, View.VISIBLE);

                    break;
                case 1:
                    //set the background layout with the white app icon
                    whiteIcon = Util.cropDrawable(mContext, AppCompatResources.getDrawable(mContext, R.mipmap.ic_launcher_foreground_white), (int) (72 * scale), (int) (72 * scale));

                    break;
                case 2:
                    //show the date texts on a colored background
                    mViews.setViewVisibility(R.id.appwidget_layout_icon_text_day, View.VISIBLE);
                    mViews.setViewVisibility(R.id.appwidget_layout_icon_text_month, View.VISIBLE);

                    break;
                case 3:
                    //check if there is an emoticon in the next item
                    if (nextItem != null) {
                        String emoticon = null;
                        if (nextItem instanceof Event)
                            emoticon = ((Event) nextItem).getEmoticon();
                        else if (nextItem instanceof Task)
                            emoticon = ((Task) nextItem).getEmoticon();
                        // A next item without an emoticon falls back to the colored launcher
                        // foreground.
                        if (emoticon != null) {
                            emoticonOrLogo = EmoticonsUtil.getEmoticon(mContext, emoticon);
                        } else {
                            emoticonOrLogo = AppCompatResources.getDrawable(mContext, R.mipmap.ic_launcher_foreground);
                        }
                    }
                    // Reached with null when there is no next item or when EmoticonsUtil returns
                    // null; mode 3 then shows the white logo on a tile, like mode 1.
                    if (emoticonOrLogo == null){
                        whiteIcon = Util.cropDrawable(mContext, AppCompatResources.getDrawable(mContext, R.mipmap.ic_launcher_foreground_white), (int) (72 * scale), (int) (72 * scale));
                    }
                    break;
                case 4:
                    //the real app logo
                    whiteIcon = Util.cropDrawable(mContext, AppCompatResources.getDrawable(mContext, R.mipmap.ic_launcher_foreground), (int) (72 * scale), (int) (72 * scale));
                    break;
            }

            mViews.setInt(R.id.appwidget_layout_icon_text_day, "setTextColor", mWidgetProperties.getColorIconDate());
            mViews.setInt(R.id.appwidget_layout_icon_text_month, "setTextColor", mWidgetProperties.getColorIconSubdate());
            mViews.setInt(R.id.appwidget_layout_icon_text_subtitle, "setTextColor", mWidgetProperties.getColorIconSubtitle());
            mViews.setInt(R.id.appwidget_layout_icon_text_subtitle_shadow, "setTextColor", mWidgetProperties.getColorIconSubtitle());

            mViews.setFloat(R.id.appwidget_layout_icon_text_day, "setTextSize", dayTextSize);
            mViews.setFloat(R.id.appwidget_layout_icon_text_month, "setTextSize", monthTextSize);
            mViews.setFloat(R.id.appwidget_layout_icon_text_subtitle, "setTextSize", subtitleTextSizeIcon);
            mViews.setFloat(R.id.appwidget_layout_icon_text_subtitle_shadow, "setTextSize", subtitleTextSizeIcon);

            //set the image view
            int backBMSize = (int)(56*scale*appBgSize);
            // The 56dp base is scaled by the percentage settings. Example: density 3 with 100%
            // gives backBMSize 168, and 60% gives icBMSize 100 (100.8 truncated).
            int icBMSize = (int)(56*scale*appSize);

            // One dp is used as both the shadow offset and the blur size for drawn bitmaps.
            float shadowSizeForBitmap = 1*scale;

            // Mode 2 draws no bitmap: it colors a layout view's background and removes the top
            // padding.
            if (mWidgetProperties.getIconWidgetShows() == 2) {
                mViews.setViewPadding(R.id.appwidget_layout_icon_padding_text, 0, 0, 0, iconPaddingSizeText);
                mViews.setInt(R.id.appwidget_layout_color_bg, "setBackgroundColor", mWidgetProperties.getColorBackground());
            } else {
                mViews.setViewPadding(R.id.appwidget_layout_icon_padding_text, 0, iconPaddingSizeTop, 0, iconPaddingSizeText);
                // bitmap drawn
                if (emoticonOrLogo != null) {
                    // The bitmap starts fully transparent, so only the emoticon and its optional
                    // shadow are visible.
                    Bitmap bitmap = Bitmap.createBitmap(icBMSize, icBMSize, Bitmap.Config.ARGB_8888); // this creates a MUTABLE bitmap
                    Canvas canvas = new Canvas(bitmap);
                    Rect dest;

                    if (mWidgetProperties.isIconShowShadowIcon()) {
                        // Colorizing works on a new drawable from the constant state, so the
                        // emoticon drawn afterwards keeps its own colors.
                        if (emoticonOrLogo.getConstantState() != null) {
                            Drawable shadowIcon = Util.colorizeDrawable(emoticonOrLogo.getConstantState().newDrawable(), Color.BLACK);
                            //the shadow
                            dest = new Rect((int) shadowSizeForBitmap, (int) shadowSizeForBitmap, (int) (icBMSize-shadowSizeForBitmap), (int) (icBMSize-shadowSizeForBitmap));

                            // The shadow copy is blurred with a radius of 6 and inset one dp on
                            // every side so the blur fits inside the bitmap.
                            shadowIcon = Util.blurDrawable(mContext, shadowIcon, 6);
                            shadowIcon.setBounds(dest );

                            // save and restore undo the downward translate, so the icon drawn
                            // afterwards stays in place.
                            canvas.save();

                            canvas.translate(0, shadowSizeForBitmap);

                            // An alpha of 102 out of 255 makes the shadow about 40% opaque.
                            shadowIcon.setAlpha(102);
                            shadowIcon.draw(canvas);

                            canvas.restore();
                        } else {
                            dest = null;
                        }
                    }
                    else
                        dest = new Rect(0,0, icBMSize, icBMSize);

                    //the image
                    if (dest != null) {
                        emoticonOrLogo.setBounds(dest);
                        emoticonOrLogo.draw(canvas);
                    }
                    mViews.setImageViewBitmap(R.id.appwidget_layout_icon_icon, bitmap);

                    // Converts the transparency percentage to an alpha from 0 to 255. Example: 80
                    // gives 204. It applies to the whole image view.
                    bgAlpha = Math.round(255.f * (((float) mWidgetProperties.getBackgroundTransparency()) / 100));
                    mViews.setInt(R.id.appwidget_layout_icon_icon, "setImageAlpha", bgAlpha);
                } else {
                    // A zero size would make createBitmap throw; in that case no bitmap is set,
                    // but the alpha is still applied below.
                    if (backBMSize > 0 && backBMSize > 0) {
                        Bitmap bitmap = Bitmap.createBitmap(backBMSize, backBMSize, Bitmap.Config.ARGB_8888); // this creates a MUTABLE bitmap
                        Canvas canvas = new Canvas(bitmap);

                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setColor(mWidgetProperties.getColorBackground());
                        RectF bounds;
                        if (mWidgetProperties.isIconShowShadowIcon()) {
                            // The shadow is offset one dp downward, and the tile is inset by two
                            // dp on each side so the shadow stays inside the bitmap.
                            paint.setShadowLayer(shadowSizeForBitmap, 0, shadowSizeForBitmap, Color.argb(102, 0, 0, 0));
                            bounds = new RectF(shadowSizeForBitmap*2, shadowSizeForBitmap*2, backBMSize - shadowSizeForBitmap*2, backBMSize - shadowSizeForBitmap*2);
                        }
                        else
                            bounds = new RectF(0,0, backBMSize, backBMSize);
                        // The corner radius is scaled by the background size factor and used as
                        // pixels. Example: 20 with a factor of 0.8 gives a radius of 16.
                        float appCornerSize = mWidgetProperties.getAppIconCornerRounding();
                        if (appCornerSize > 0){
                            float cornerSize = appCornerSize*appBgSize;
                            canvas.drawRoundRect(bounds, cornerSize, cornerSize, paint);
                        }else {
                            canvas.drawRect(bounds, paint);
                        }
                        if (whiteIcon != null) {
                            Rect dest;
                            // Centers the icon on the tile. Example: a tile of 168 and an icon of
                            // 100 give an offset of 34, so the icon spans 34 to 134.
                            dest = new Rect((int)((backBMSize - icBMSize)/2f) , (int)((backBMSize - icBMSize)/2f) ,
                                    (int)((backBMSize - icBMSize)/2f)+icBMSize, (int)((backBMSize - icBMSize)/2f)+icBMSize);

                            whiteIcon.setBounds(dest);
                            whiteIcon.draw(canvas);
                        }
                        mViews.setImageViewBitmap(R.id.appwidget_layout_icon_icon, bitmap);
                    }
                    //bg alpha
                    bgAlpha = Math.round(255.f * (((float) mWidgetProperties.getBackgroundTransparency()) / 100));
                    mViews.setInt(R.id.appwidget_layout_icon_icon, "setImageAlpha", bgAlpha);
                }
            }

            // The day text is set in every mode but is visible only in modes 0 and 2.
            mViews.setTextViewText(R.id.appwidget_layout_icon_text_day, dateDay);

            // The month view receives the short names because setText checks the target id.
            setText(mWidgetProperties.getIconSubdateShows(), R.id.appwidget_layout_icon_text_month, shortMonthName,
                    fullMonthName, shortDayName, fullDayName, numberOfEventsString, nextEvent, eventTitle, nextEventTime, nextEventTimeAndTitle);

            // The shadowed subtitle view replaces the plain one unless mode 2 is active, and
            // exactly one of the two stays visible.
            if (mWidgetProperties.isIconShowShadowText() && mWidgetProperties.getIconWidgetShows() != 2) {
                mViews.setViewVisibility(R.id.appwidget_layout_icon_text_subtitle, View.GONE);
                mViews.setViewVisibility(R.id.appwidget_layout_icon_text_subtitle_shadow, View.VISIBLE);
                setText(mWidgetProperties.getIconSubtitleShows(), R.id.appwidget_layout_icon_text_subtitle_shadow, shortMonthName,
                        fullMonthName, shortDayName, fullDayName, numberOfEventsString, nextEvent, eventTitle, nextEventTime, nextEventTimeAndTitle);
                mViews.setInt(R.id.appwidget_layout_icon_text_subtitle_shadow, "setMaxLines", mWidgetProperties.getIconSubtitleNumberOfLines());
            } else {
                mViews.setViewVisibility(R.id.appwidget_layout_icon_text_subtitle, View.VISIBLE);
                mViews.setViewVisibility(R.id.appwidget_layout_icon_text_subtitle_shadow, View.GONE);
                setText(mWidgetProperties.getIconSubtitleShows(), R.id.appwidget_layout_icon_text_subtitle, shortMonthName,
                        fullMonthName, shortDayName, fullDayName, numberOfEventsString, nextEvent, eventTitle, nextEventTime, nextEventTimeAndTitle);
                mViews.setInt(R.id.appwidget_layout_icon_text_subtitle, "setMaxLines", mWidgetProperties.getIconSubtitleNumberOfLines());
            }

            // Preview widgets get no click intent and are not pushed to the host.
            if (!mShowPreviewVersion )
                initDateIntent(mWidgetProperties.getDateStarts(), 0, nextItem);

            if (!mShowPreviewVersion )
                appWidgetManager.updateAppWidget(mAppWidgetId, mViews);
        }

        return mViews;
    }

    /**
     * Fills result with the items for the Julian day range first to last. Clearing the calling
     * identity makes the provider queries run under this app's own identity rather than the binder
     * caller's, and the old identity is restored afterwards.
     */
    private void loadData(ArrayList<BaseItem> result, int first, int last) {

        final long identity = Binder.clearCallingIdentity();

        // A use-app value of 1 passes the individual calendar or task list selection, and 0
        // disables that source. The three false flags and the other arguments are passed through
        // unchanged.
        ArrayList<BaseItem>[] itemsCalEvents = ItemLoaderHelper.load(mContext, first, last, null, null,
                Settings.Ui.getHideDeclinedEvents(mContext), true, Settings.Ui.getTasksShowOverdueToday(mContext),
                (mWidgetProperties.getCalendarsUseApp() == 1) ? mWidgetProperties.getCalendarsIndividual() : null,
                (mWidgetProperties.getTaskListsUseApp() == 1) ? mWidgetProperties.getTaskListsIndividual() : null,
                mWidgetProperties.getCalendarsUseApp() != 0, mWidgetProperties.getTaskListsUseApp() != 0,
                false, false, false,
                mWidgetProperties.isHideCancelledEvents(), SettingsHelper.Setup.getMsSyncExchangeAccounts(mContext));

        // Only element 1 of the returned arrays is used; a shorter array or a null element leaves
        // result empty.
        if (itemsCalEvents.length > 1 && itemsCalEvents[1] != null)
            result.addAll(itemsCalEvents[1]);

        Binder.restoreCallingIdentity(identity);
    }

    /**
     * Type 0 hides the view. Type 1 shows the app name. Types 2 and 3 pick the short name for the
     * month view and the long name for the subtitle. Types 4 to 8 show the count, next-event
     * strings or time texts. Any other type leaves the view's text unchanged.
     */
    private void setText(int type, int resource, String shortMonthName, String fullMonthName, String shortDayName,
                         String fullDayName, String numberOfEvents, String nextEvent, String nextEventTitle, String nextEventTime, String nextEventTimeAndTitle) {
        switch (type) {
            case 0:
                mViews.setViewVisibility(resource, View.GONE);
                break;
            case 1:
                mViews.setTextViewText(resource, mResources.getString(R.string.app_name));
                break;
            case 2:
                mViews.setTextViewText(resource, resource == R.id.appwidget_layout_icon_text_month ? shortMonthName : fullMonthName);
                break;
            case 3:
                mViews.setTextViewText(resource, resource == R.id.appwidget_layout_icon_text_month ? shortDayName : fullDayName);
                break;
            case 4:
                mViews.setTextViewText(resource, numberOfEvents);
                break;
            case 5:
                mViews.setTextViewText(resource, nextEvent);
                break;
            case 6:
                mViews.setTextViewText(resource, nextEventTitle);
                break;
            case 7:
                mViews.setTextViewText(resource, nextEventTime);
                break;
            case 8:
                mViews.setTextViewText(resource, nextEventTimeAndTitle);
                break;
        }
    }
}
