/*
 * Builds a Wear OS tile for upcoming calendar items. onTileRequest reads the loader's cached
 * items, filters and sorts them into mItems, and asks the loader to reload when the last load is
 * stale. getTimeline then turns mItems into one timeline entry per item, each valid until the item
 * begins, plus a no-event entry with no validity interval. Each item layout stacks date and time
 * text, the title and an optional location above agenda and month buttons. onResourcesRequest maps
 * the icon ids used by the layouts to drawables. mItems must be set by onTileRequest before
 * getTimeline reads it in the same request.
 */
package com.welmerel.bizcal.watch.ui.tiles;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.wear.tiles.ActionBuilders;
import androidx.wear.tiles.ColorBuilders;
import androidx.wear.tiles.DeviceParametersBuilders;
import androidx.wear.tiles.DimensionBuilders;
import androidx.wear.tiles.LayoutElementBuilders;
import androidx.wear.tiles.LayoutElementBuilders.ColorFilter;
import androidx.wear.tiles.ModifiersBuilders.Clickable;
import androidx.wear.tiles.ModifiersBuilders.Modifiers;
import androidx.wear.tiles.ModifiersBuilders.Padding;
import androidx.wear.tiles.RequestBuilders;
import androidx.wear.tiles.ResourceBuilders;
import androidx.wear.tiles.TileBuilders;
import androidx.wear.tiles.TileService;
import androidx.wear.tiles.TimelineBuilders;
import androidx.wear.tiles.material.Button;
import androidx.wear.tiles.material.ButtonColors;
import androidx.wear.tiles.material.ChipColors;
import androidx.wear.tiles.material.Colors;
import androidx.wear.tiles.material.Text;
import androidx.wear.tiles.material.Typography;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.util.SharedColorUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.watch.data.WatchEventLoader;
import com.welmerel.bizcal.watch.data.settings.WatchSettingsHelper;
import com.welmerel.bizcal.watch.model.MinimalBaseItem;
import com.welmerel.bizcal.watch.model.WatchBaseItem;
import com.welmerel.bizcal.watch.model.WatchTask;
import com.welmerel.bizcal.watch.model.util.WatchModelDateTimeUtil;
import com.welmerel.bizcal.watch.model.util.WatchModelUtil;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class UpcomingEventTileService extends TileService {

    /**
     * Sent with both the tile and the resources response so the platform pairs them, and it must
     * change whenever the image mapping in onResourcesRequest changes.
     */
    private static final String RESOURCES_VERSION = "15";
    /**
     * Spacer sizes in dp used between the title, the location row and the buttons.
     */
    public static final DimensionBuilders.DpProp VERY_SMALL_VERTICAL_SPACER_HEIGHT = DimensionBuilders.dp(4f);
    public static final DimensionBuilders.DpProp SMALL_VERTICAL_SPACER_HEIGHT = DimensionBuilders.dp(12f);
    public static final DimensionBuilders.DpProp LARGE_VERTICAL_SPACER_HEIGHT = DimensionBuilders.dp(18f);
    public static final DimensionBuilders.DpProp HORIZONTAL_SPACER_WIDTH = DimensionBuilders.dp(4f);

    /**
     * Minimum age in ms of the last load before a reload is requested: 2 minutes when the cache
     * holds no items, 24 hours when it holds some.
     */
    public static final long EVENT_LOADING_SHORT_INTERVAL = 120000;
    public static final long EVENT_LOADING_LONG_INTERVAL = 86400000;
    /**
     * One hour; after it the platform may request a fresh tile, which reruns the filtering so
     * items that have begun drop out.
     */
    private static final long TILE_REFRESH_INTERVAL = 3600000;
    /**
     * Filtered and sorted items for the current request, or null when the loader had none, in
     * which case the timeline holds only the no-event entry.
     */
    private ArrayList<WatchBaseItem> mItems;

    /**
     * Refreshes mItems from the cache, then builds the tile synchronously and returns it as an
     * already completed future. A reload is requested when the cache is empty and the last load is
     * over 2 minutes old, or non-empty and over 24 hours old. For example, a load 3 minutes ago
     * triggers a reload when no items were cached but not when some were. The tile is built from
     * the items read before any reload request.
     */
    @NonNull
    @Override
    protected ListenableFuture<TileBuilders.Tile> onTileRequest(@NonNull RequestBuilders.TileRequest requestParams) {
        WatchEventLoader loader = WatchEventLoader.getInstance(getApplicationContext());
        ArrayList<MinimalBaseItem> events = loader.getItemsForTile();
        // Reset first so an empty cache leaves mItems null instead of keeping the previous
        // request's list.
        mItems = null;
        if (events != null && events.size() > 0) {
            setFilteredItems(loader.getEventsWithMultiDayInstances(events));
            if (WatchSettingsHelper.EventLoader.getLastTimeEventsLoaded(this) < System.currentTimeMillis() - EVENT_LOADING_LONG_INTERVAL) {
                loader.loadItems(true);
            }
        } else if (WatchSettingsHelper.EventLoader.getLastTimeEventsLoaded(this) < System.currentTimeMillis() - EVENT_LOADING_SHORT_INTERVAL) {
            loader.loadItems(true);
        }

        return Futures.immediateFuture(
                new TileBuilders.Tile.Builder()
                        .setResourcesVersion(RESOURCES_VERSION)
                        .setTimeline(getTimeline(requestParams))
                        .setFreshnessIntervalMillis(TILE_REFRESH_INTERVAL)
                        .build());
    }

    /**
     * Builds one item's layout. The padded column holds up to two date/time lines, the title, an
     * optional location row and the button row, and tapping it opens the detail activity.
     * otherDate holds the date line, timeSpanned the time line, and lineCount counts the lines to
     * pick the top padding. Returns null when the request has no device parameters. getTimeline
     * passes the same calendar for every item, so its time zone is set again on each call.
     */
    private LayoutElementBuilders.LayoutElement getItemLayout(WatchBaseItem item, int julianToday, int currentYear, Calendar calendar, RequestBuilders.TileRequest requestParams) {
        // All-day items are read in UTC, matching the UTC date range below, and timed items in the
        // device zone.
        if (item.isAllDay()) {
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        } else {
            calendar.setTimeZone(TimeZone.getDefault());
        }
        SpannableStringBuilder timeSpanned = new SpannableStringBuilder();
        int lineCount = 0;
        String otherDate = null;
        // A task whose begin is Long.MAX_VALUE gets only the no-due-date caption, as a single
        // line.
        if (item instanceof WatchTask && item.getBegin() == Long.MAX_VALUE) {
            // no due date task
            otherDate = getResources().getString(R.string.no_due_date);
            lineCount += 1;
        } else {
            // An all-day item spanning several days shows a numeric date range as its only line,
            // with no time line.
            if (item.isAllDay() && item.getMultiDayOriginalStartDay() != item.getEndDay()) {
                String exactTimeText = SharedDateTimeUtil.formatDateRange(this, item.getMultiDayOriginalBegin(), item.getEnd(), DateUtils.FORMAT_NUMERIC_DATE, "UTC", false);
                lineCount += 1;
                otherDate = exactTimeText;
            } else if (item.getMultiDayOriginalStartDay() != item.getEndDay()) {
                // multi-day
                String exactTimeText = WatchModelDateTimeUtil.getTimeText(this, item, false , true, -42, false).toString();
                // A timed item spanning several days puts its time text in timeSpanned and counts
                // two lines, which selects the smaller top padding.
                lineCount += 1;
                timeSpanned.append(exactTimeText);
                lineCount += 1;
            } else {
                // check time
                if (item.getMultiDayOriginalStartDay() != julianToday || item.isAllDay()) {
                    calendar.setTimeInMillis(item.getMultiDayOriginalBegin());
                    otherDate = SharedDateTimeUtil.formatMonthDay(this, false, calendar, currentYear, true, 0);
                    lineCount += 1;
                }

                // Timed items add a time line. With the date line above, a timed item tomorrow
                // gets both lines (lineCount 2), one today gets only the time line (lineCount 1),
                // and a single-day all-day item gets only the date line.
                if (!item.isAllDay()) {
                    timeSpanned.append(WatchModelDateTimeUtil.getListItemTimes(this, item, true, currentYear, false, false));
                    lineCount += 1;
                }
            }
        }
        // Screen size and density come from the request, and without them nothing can be sized, so
        // null is returned.
        DeviceParametersBuilders.DeviceParameters deviceParams = requestParams.getDeviceParameters();
        if (deviceParams != null) {
            // The whole item is serialized so the detail activity receives it as a string extra.
            String itemJson = WatchModelUtil.getGson().toJson(item);
            String title = item.getItemTitleOrNoTitle(this);
            String language = Locale.getDefault().getLanguage();

            boolean roundWatch = getResources().getBoolean(R.bool.is_round);
            // Screens 210 dp wide or more count as large and get more padding and higher title
            // limits.
            boolean largeTile = deviceParams.getScreenWidthDp() >= 210;
            // The length of the time text picks fonts and padding: over 19 characters is long,
            // over 13 medium. A 16-character time is medium but not long.
            boolean longTime = timeSpanned.length() > 19;
            boolean mediumTime = timeSpanned.length() > 13;
            // Title length above which the smaller title font is used: 7 for Japanese, Korean and
            // Chinese, 12 otherwise, or 8 and 15 on large tiles.
            int maxChars = "ja".equals(language) || "ko".equals(language) || "zh".equals(language) ? (largeTile ? 8 : 7) : (largeTile ? 15 : 12);
            float leftRightPadding = largeTile ? 18f : 10f;
            // With two lines the top padding is 22, 18 or 8 dp for long, medium or short time
            // text; with fewer it is 34 dp for medium or long text and 28 otherwise. Large tiles
            // add 8 dp, so two lines with a 15-character time give 18 + 8 = 26 dp.
            float topPadding = lineCount > 1 ? (longTime ? 22f : (mediumTime ? 18f : 8f)) : (mediumTime ? 34f : 28f);
            if (largeTile) {
                topPadding += 8f;
            }
            float bottomPadding = 10f;
            if (largeTile) {
                bottomPadding += 8f;
            }
            // Converts the button size from pixels to dp with the request's density, so it can be
            // subtracted from the dp screen height.
            float buttonHeight = getResources().getDimension(R.dimen.tile_buttons_size) / deviceParams.getScreenDensity();
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Height in dp from the app's own display metrics. Together with R.bool.is_round it
            // marks a small round watch at 192 dp or less, which gets smaller fonts.
            float screenHeightDp = displayMetrics.heightPixels / displayMetrics.scaledDensity;

            final boolean smallRoundWatch = roundWatch && screenHeightDp <= 192f;

            ColorBuilders.ColorProp.Builder primaryColorBuilder = new ColorBuilders.ColorProp.Builder();
            // The item colour tints the date and time text, the location icon and the button
            // backgrounds.
            primaryColorBuilder.setArgb(item.getColor());

            // draw view
            DimensionBuilders.DpProp heightDp = DimensionBuilders.dp(deviceParams.getScreenHeightDp() - buttonHeight - bottomPadding - topPadding);
            // The content column's height is the screen height minus the buttons and the top and
            // bottom padding, which leaves the button box its room at the bottom.
            final LayoutElementBuilders.Column.Builder baseLayout = new LayoutElementBuilders.Column.Builder();
            final LayoutElementBuilders.Column.Builder contentColumn = new LayoutElementBuilders.Column.Builder()
                    .setWidth(DimensionBuilders.expand())
                    .setHeight(heightDp)
                    .setHorizontalAlignment(LayoutElementBuilders.HORIZONTAL_ALIGN_CENTER);
            LayoutElementBuilders.Column.Builder timeLocColumn = new LayoutElementBuilders.Column.Builder()
                    .setWidth(DimensionBuilders.expand())
                    .setHeight(DimensionBuilders.wrap());
            if (otherDate != null) {
                // The date may wrap to two lines only when there is no time line, and the time
                // text likewise only when there is no date line.
                Text time = new Text.Builder(this, otherDate)
                        .setTypography(Typography.TYPOGRAPHY_CAPTION2)
                        .setMaxLines(timeSpanned.length() == 0 ? 2 : 1)
                        .setColor(primaryColorBuilder.build())
                        .build();
                timeLocColumn.addContent(time);
            }

            if (timeSpanned.length() > 0) {
                // Font shrinks with the time text: long gets caption2, medium on a small round
                // watch caption1, medium or small round title3, otherwise title2.
                Text.Builder timeAndEnd = new Text.Builder(this, timeSpanned.toString())
                        .setTypography(longTime ? Typography.TYPOGRAPHY_CAPTION2 : (mediumTime && smallRoundWatch ? Typography.TYPOGRAPHY_CAPTION1 : (mediumTime || smallRoundWatch ? Typography.TYPOGRAPHY_TITLE3 : Typography.TYPOGRAPHY_TITLE2)))
                        .setMaxLines(otherDate == null ? 2 : 1)
                        .setColor(primaryColorBuilder.build());
                // Long time text gets 36 dp of side padding, or 44 dp on large tiles, which
                // narrows its line.
                if (longTime) {
                    Modifiers timeModifiers = new Modifiers.Builder().setPadding(new Padding.Builder().setStart(DimensionBuilders.dp(largeTile ? 44f : 36f)).setEnd(DimensionBuilders.dp(largeTile ? 44f : 36f)).build()).build();
                    timeAndEnd.setModifiers(timeModifiers);
                }
                timeLocColumn.addContent(timeAndEnd.build());
            }
            contentColumn.addContent(timeLocColumn.build());

            LayoutElementBuilders.Column.Builder titleColumn = new LayoutElementBuilders.Column.Builder()
                    .setWidth(DimensionBuilders.expand())
                    .setHeight(DimensionBuilders.wrap())
                    .setHorizontalAlignment(LayoutElementBuilders.HORIZONTAL_ALIGN_CENTER);
            // The title uses the smaller title2 font when longer than maxChars or on a small round
            // watch. A 14-character English title is title1 on a large tile (limit 15) but title2
            // on a small one (limit 12).
            Text title1 = new Text.Builder(this, title)
                    .setTypography(title.length() > maxChars || smallRoundWatch ? Typography.TYPOGRAPHY_TITLE2 : Typography.TYPOGRAPHY_TITLE1)
                    .setMaxLines(2)
                    .setColor(ChipColors.secondaryChipColors(Colors.DEFAULT).getSecondaryContentColor())
                    .build();
            LayoutElementBuilders.Box titleBox = new LayoutElementBuilders.Box.Builder()
                    .setVerticalAlignment(LayoutElementBuilders.VERTICAL_ALIGN_CENTER)
                    .setWidth(DimensionBuilders.expand())
                    .setHeight(DimensionBuilders.wrap())
                    .addContent(title1)
                    .build();
            titleColumn.addContent(titleBox);

            // With a location, a spacer, a tinted icon and a one-line caption follow the title,
            // then a 12 dp spacer. Without one, an 18 dp spacer takes their place.
            if (!TextUtils.isEmpty(item.getLocation())) {
                ColorFilter.Builder colorFilter = new ColorFilter.Builder();
                colorFilter.setTint(primaryColorBuilder.build());

                LayoutElementBuilders.Spacer spacer = new LayoutElementBuilders.Spacer.Builder().setHeight(VERY_SMALL_VERTICAL_SPACER_HEIGHT).build();
                titleColumn.addContent(spacer);
                LayoutElementBuilders.Row.Builder locationRow = new LayoutElementBuilders.Row.Builder()
                        .setWidth(DimensionBuilders.wrap())
                        .setHeight(DimensionBuilders.wrap())
                        .setVerticalAlignment(LayoutElementBuilders.VERTICAL_ALIGN_TOP);
                LayoutElementBuilders.Image outdoor = new LayoutElementBuilders.Image.Builder()
                        .setHeight(DimensionBuilders.dp(18f))
                        .setWidth(DimensionBuilders.dp(18f))
                        .setResourceId("icon_location")
                        .setColorFilter(colorFilter.build())
                        .build();
                locationRow.addContent(outdoor);
                locationRow.addContent(new LayoutElementBuilders.Spacer.Builder().setWidth(HORIZONTAL_SPACER_WIDTH).build());
                locationRow.addContent(new Text.Builder(this, item.getLocation())
                        .setTypography(Typography.TYPOGRAPHY_CAPTION2)
                        .setMaxLines(1)
                        .setColor(ChipColors.secondaryChipColors(Colors.DEFAULT).getSecondaryContentColor())
                        .build());
                titleColumn.addContent(locationRow.build());

                titleColumn.addContent(new LayoutElementBuilders.Spacer.Builder().setHeight(SMALL_VERTICAL_SPACER_HEIGHT).build());
            } else {
                titleColumn.addContent(new LayoutElementBuilders.Spacer.Builder().setHeight(LARGE_VERTICAL_SPACER_HEIGHT).build());
            }

            // This expanding box centres the title block vertically in the space left below the
            // date/time lines.
            LayoutElementBuilders.Box titleBox2 = new LayoutElementBuilders.Box.Builder()
                    .setVerticalAlignment(LayoutElementBuilders.VERTICAL_ALIGN_CENTER)
                    .setWidth(DimensionBuilders.expand())
                    .setHeight(DimensionBuilders.expand())
                    .addContent(titleColumn.build())
                    .build();

            contentColumn.addContent(titleBox2);

            // The clickable sits on the whole padded column. Its id falls back to the literal
            // "null" when the item has no id.
            Clickable clickable = new Clickable.Builder()
                    .setId(item.getItemId() == null ? "null" : item.getItemId())
                    .setOnClick(new ActionBuilders.LaunchAction.Builder()
                            .setAndroidActivity(new ActionBuilders.AndroidActivity.Builder()
                                    .setClassName(WatchDetailTilesActivity.class.getName())
                                    .setPackageName(getPackageName())
                                    .addKeyToExtraMapping("extra_item", ActionBuilders.stringExtra(itemJson))
                                    .build()).build())
                    .build();
            Modifiers baseModifiers = new Modifiers.Builder()
                    .setPadding(new Padding.Builder()
                            .setStart(DimensionBuilders.dp(leftRightPadding))
                            .setEnd(DimensionBuilders.dp(leftRightPadding))
                            .setTop(DimensionBuilders.dp(topPadding))
                            .setBottom(DimensionBuilders.dp(bottomPadding))
                            .build())
                    .setClickable(clickable)
                    .build();
            baseLayout.setModifiers(baseModifiers)
                    .setWidth(DimensionBuilders.expand())
                    .setHeight(DimensionBuilders.expand())
                    .setHorizontalAlignment(LayoutElementBuilders.HORIZONTAL_ALIGN_CENTER);

            baseLayout.addContent(contentColumn.build());

            // This bottom-aligned box holds the button row below the content column.
            LayoutElementBuilders.Box.Builder buttonBox = new LayoutElementBuilders.Box.Builder()
                    .setVerticalAlignment(LayoutElementBuilders.VERTICAL_ALIGN_BOTTOM)
                    .setWidth(DimensionBuilders.expand())
                    .setHeight(DimensionBuilders.wrap());

            buttonBox.addContent(getButtonLayout(deviceParams, primaryColorBuilder.build()));

            baseLayout.addContent(buttonBox.build());
            return baseLayout.build();
        } else {
            return null;
        }
    }

    /**
     * Builds the row of two round icon buttons, agenda and month, each launching its tile
     * activity, with a 12 dp spacer between them. With a colour, both buttons use it as
     * background, with black or white content as SharedColorUtil decides for that colour. With
     * null, as in the no-event layout, the library's default button colours stay.
     */
    private LayoutElementBuilders.LayoutElement getButtonLayout(DeviceParametersBuilders.DeviceParameters deviceParams, ColorBuilders.ColorProp primaryColor) {
        Clickable agendaClickable = new Clickable.Builder()
                .setOnClick(new ActionBuilders.LaunchAction.Builder()
                        .setAndroidActivity(new ActionBuilders.AndroidActivity.Builder()
                                .setClassName(WatchMainTilesActivity.class.getName())
                                .setPackageName(getPackageName())
                                .build()).build())
                .build();
        Clickable monthClickable = new Clickable.Builder()
                .setOnClick(new ActionBuilders.LaunchAction.Builder()
                        .setAndroidActivity(new ActionBuilders.AndroidActivity.Builder()
                                .setClassName(WatchMonthTilesActivity.class.getName())
                                .setPackageName(getPackageName())
                                .build()).build())
                .build();

        // The same pixel-to-dp conversion the callers use for their height sums, so the buttons
        // match the space reserved for them.
        float buttonHeight = getResources().getDimension(R.dimen.tile_buttons_size) / deviceParams.getScreenDensity();

        Button.Builder agendaButton = new Button.Builder(this, agendaClickable)
                .setIconContent("icon_agenda")
                .setSize(buttonHeight)
                .setContentDescription(getString(R.string.agenda));

        Button.Builder monthButton = new Button.Builder(this, monthClickable)
                .setIconContent("icon_month")
                .setSize(buttonHeight)
                .setContentDescription(getString(R.string.month));

        if (primaryColor != null) {
            ColorBuilders.ColorProp.Builder contentColor = new ColorBuilders.ColorProp.Builder();
            contentColor.setArgb(SharedColorUtil.isTextColorOnColoredBgBlack(primaryColor.getArgb()) ? Color.BLACK : Color.WHITE);

            ButtonColors buttonColors = new ButtonColors(primaryColor, contentColor.build());
            agendaButton.setButtonColors(buttonColors);
            monthButton.setButtonColors(buttonColors);
        }

        return new LayoutElementBuilders.Row.Builder()
                .setWidth(DimensionBuilders.wrap())
                .setHeight(DimensionBuilders.wrap())
                .addContent(
                        agendaButton
                                .build())
                .addContent(
                        new LayoutElementBuilders.Spacer.Builder()
                                .setWidth(DimensionBuilders.dp(12))
                                .setHeight(DimensionBuilders.dp(1))
                                .build())
                .addContent(
                        monthButton
                                .build())
                .build();
    }

    /**
     * Builds the fallback layout: a centred no-upcoming-event message of up to three lines above
     * the default-coloured button row. Unlike an item layout it has no top padding and no click
     * action on the body. Returns null without device parameters.
     */
    private LayoutElementBuilders.LayoutElement getNoEventLayout(RequestBuilders.TileRequest requestParams) {
        DeviceParametersBuilders.DeviceParameters deviceParams = requestParams.getDeviceParameters();
        if (deviceParams != null) {

            boolean largeTile = deviceParams.getScreenWidthDp() >= 210;
            float leftRightPadding = largeTile ? 32f : 16f;
            float bottomPadding = largeTile ? 18f : 10f;
            float buttonHeight = getResources().getDimension(R.dimen.tile_buttons_size) / deviceParams.getScreenDensity();

            // draw view
            DimensionBuilders.DpProp heightDp = DimensionBuilders.dp(deviceParams.getScreenHeightDp() - buttonHeight - bottomPadding);
            // With no top padding, only the button size and bottom padding are taken from the
            // content height.
            final LayoutElementBuilders.Column.Builder baseLayout = new LayoutElementBuilders.Column.Builder();
            final LayoutElementBuilders.Column.Builder contentColumn = new LayoutElementBuilders.Column.Builder()
                    .setWidth(DimensionBuilders.expand())
                    .setHeight(heightDp)
                    .setHorizontalAlignment(LayoutElementBuilders.HORIZONTAL_ALIGN_CENTER);


            Text title = new Text.Builder(this, getString(R.string.no_upcoming_event))
                    .setTypography(Typography.TYPOGRAPHY_TITLE2)
                    .setMaxLines(3)
                    .setColor(ChipColors.secondaryChipColors(Colors.DEFAULT).getSecondaryContentColor())
                    .build();
            LayoutElementBuilders.Box titleBox = new LayoutElementBuilders.Box.Builder()
                    .setVerticalAlignment(LayoutElementBuilders.VERTICAL_ALIGN_CENTER)
                    .setWidth(DimensionBuilders.expand())
                    .setHeight(DimensionBuilders.expand())
                    .addContent(title)
                    .build();

            contentColumn.addContent(titleBox);

            Modifiers baseModifiers = new Modifiers.Builder()
                    .setPadding(new Padding.Builder()
                            .setStart(DimensionBuilders.dp(leftRightPadding))
                            .setEnd(DimensionBuilders.dp(leftRightPadding))
                            .setBottom(DimensionBuilders.dp(bottomPadding))
                            .build())
                    .build();
            baseLayout.setModifiers(baseModifiers)
                    .setWidth(DimensionBuilders.expand())
                    .setHeight(DimensionBuilders.expand())
                    .setHorizontalAlignment(LayoutElementBuilders.HORIZONTAL_ALIGN_CENTER);

            baseLayout.addContent(contentColumn.build());

            LayoutElementBuilders.Box.Builder buttonBox = new LayoutElementBuilders.Box.Builder()
                    .setVerticalAlignment(LayoutElementBuilders.VERTICAL_ALIGN_BOTTOM)
                    .setWidth(DimensionBuilders.expand())
                    .setHeight(DimensionBuilders.wrap());

            buttonBox.addContent(getButtonLayout(deviceParams, null));

            baseLayout.addContent(buttonBox.build());
            return baseLayout.build();
        }
        return null;
    }

    /**
     * The no-event entry is added first, without a validity interval. Then one entry per item in
     * mItems is added, valid until that item begins. The platform shows the shortest valid entry
     * that covers the current time, which is the soonest item not yet begun, and the no-event
     * layout after all have begun. Today's Julian day, the year and one Calendar are shared by
     * every item layout.
     */
    private TimelineBuilders.Timeline getTimeline(RequestBuilders.TileRequest requestParams) {
        Calendar calendar = Calendar.getInstance();
        final int julianToday = SharedDateTimeUtil.getJulianDay(calendar);
        final int currentYear = calendar.get(Calendar.YEAR);

        TimelineBuilders.Timeline.Builder timelineBuilder = new TimelineBuilders.Timeline.Builder()
                .addTimelineEntry(
                        new TimelineBuilders.TimelineEntry.Builder()
                                .setLayout(
                                        LayoutElementBuilders.Layout.fromLayoutElement(
                                                getNoEventLayout(requestParams)))
                        .build());
        // mItems is null when the cache was empty, which leaves only the no-event entry.
        if (mItems != null) {
            for (WatchBaseItem item : mItems) {
                // Only an end time is set, so each entry is valid from the start until its item
                // begins.
                timelineBuilder.addTimelineEntry(new TimelineBuilders.TimelineEntry.Builder()
                        .setLayout(LayoutElementBuilders.Layout.fromLayoutElement(getItemLayout(item, julianToday, currentYear, calendar, requestParams)))
                        .setValidity(new TimelineBuilders.TimeInterval.Builder()
                                .setEndMillis(item.getBegin()).build())
                        .build());
            }
        }
        return timelineBuilder.build();
    }

    /**
     * Maps the three image ids used in layouts (icon_agenda, icon_month, icon_location) to
     * drawables, tagged with the same version as the tile.
     */
    @NonNull
    @Override
    protected ListenableFuture<ResourceBuilders.Resources> onResourcesRequest(@NonNull RequestBuilders.ResourcesRequest requestParams) {
        return Futures.immediateFuture(new ResourceBuilders.Resources.Builder()
                .addIdToImageMapping("icon_agenda",
                        // agenda icon
                        new ResourceBuilders.ImageResource.Builder()
                                .setAndroidResourceByResId(
                                        new ResourceBuilders.AndroidImageResourceByResId.Builder().setResourceId(R.drawable.ic_view_agenda_24dp)
                                                .build())
                                .build())
                .addIdToImageMapping("icon_month",
                        // month icon
                        new ResourceBuilders.ImageResource.Builder()
                                .setAndroidResourceByResId(
                                        new ResourceBuilders.AndroidImageResourceByResId.Builder().setResourceId(R.drawable.ic_view_month_24dp)
                                                .build())
                                .build())
                .addIdToImageMapping("icon_location",
                        // location icon
                        new ResourceBuilders.ImageResource.Builder()
                                .setAndroidResourceByResId(
                                        new ResourceBuilders.AndroidImageResourceByResId.Builder().setResourceId(R.drawable.ic_location_18dp)
                                                .build())
                                .build())
                .setVersion(RESOURCES_VERSION).build());
    }

    /**
     * Sorts events with the shared comparator and keeps those that start today or later and whose
     * original begin is still in the future, skipping tasks whose getStatus() is true. Once 25
     * items are kept, only items starting today or tomorrow are added. With 25 kept, an item two
     * days away is skipped but one tomorrow is still added.
     */
    private void setFilteredItems(ArrayList<WatchBaseItem> events) {
        int julianToday = SharedDateTimeUtil.getJulianDay(Calendar.getInstance());
        long currentTime = System.currentTimeMillis();
        events.sort(WatchModelUtil.ITEM_COMPARATOR);
        mItems = new ArrayList<>();
        for (WatchBaseItem item : events) {
            // An item that started earlier today passes the start-day check but fails the
            // begin-time check, so it is excluded.
            boolean isValid = item.getStartDay() >= julianToday && item.getMultiDayOriginalBegin() > currentTime;
            boolean isSoon = mItems.size() < 25 || item.getStartDay() <= julianToday + 1;
            if (isValid && isSoon && !(item instanceof WatchTask && ((WatchTask) item).getStatus())) {
                mItems.add(item);
            }
        }
    }
}
