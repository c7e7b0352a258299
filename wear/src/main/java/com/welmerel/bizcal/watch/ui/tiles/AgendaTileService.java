/*
 * Builds a Wear OS agenda tile from the items WatchEventLoader has cached for tiles. onTileRequest
 * expands the cached items with their multi-day instances, filters and sorts them into mItems, and
 * asks the loader to reload when its last load is old. getTimeline then turns mItems into timeline
 * entries built by getItemLayout, plus a fallback entry from getNoEventLayout. mItems is state
 * shared within one request: it is reset and refilled before getTimeline reads it, so the layout
 * methods must run after setFilteredItems. Protected hooks (empty message, tap target, leading row
 * elements, date prefix, row count, date typography, filtering) let subclasses reuse the layout.
 */
package com.welmerel.bizcal.watch.ui.tiles;

import static android.text.format.DateUtils.FORMAT_NO_YEAR;
import static android.text.format.DateUtils.FORMAT_NUMERIC_DATE;
import static androidx.wear.tiles.ActionBuilders.stringExtra;
import static androidx.wear.tiles.DimensionBuilders.dp;
import static androidx.wear.tiles.DimensionBuilders.expand;
import static androidx.wear.tiles.DimensionBuilders.wrap;
import static com.welmerel.bizcal.watch.model.util.WatchModelUtil.ITEM_COMPARATOR;

import android.graphics.Color;
import android.text.SpannableStringBuilder;

import androidx.annotation.NonNull;
import androidx.wear.tiles.ActionBuilders;
import androidx.wear.tiles.ActionBuilders.LaunchAction;
import androidx.wear.tiles.ColorBuilders.ColorProp;
import androidx.wear.tiles.DeviceParametersBuilders;
import androidx.wear.tiles.DimensionBuilders;
import androidx.wear.tiles.LayoutElementBuilders;
import androidx.wear.tiles.LayoutElementBuilders.Box;
import androidx.wear.tiles.LayoutElementBuilders.Layout;
import androidx.wear.tiles.LayoutElementBuilders.LayoutElement;
import androidx.wear.tiles.LayoutElementBuilders.Row;
import androidx.wear.tiles.LayoutElementBuilders.Spacer;
import androidx.wear.tiles.ModifiersBuilders;
import androidx.wear.tiles.ModifiersBuilders.Clickable;
import androidx.wear.tiles.ModifiersBuilders.Modifiers;
import androidx.wear.tiles.ModifiersBuilders.Padding;
import androidx.wear.tiles.RequestBuilders;
import androidx.wear.tiles.ResourceBuilders;
import androidx.wear.tiles.ResourceBuilders.Resources;
import androidx.wear.tiles.TileBuilders.Tile;
import androidx.wear.tiles.TileService;
import androidx.wear.tiles.TimelineBuilders.TimeInterval;
import androidx.wear.tiles.TimelineBuilders.Timeline;
import androidx.wear.tiles.TimelineBuilders.TimelineEntry;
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
import java.util.Objects;
import java.util.TimeZone;

public class AgendaTileService extends TileService {
    /**
     * Minimum age of the last load before a tile request triggers a reload: 120,000 ms (2 minutes)
     * when nothing is cached, 86,400,000 ms (24 hours) when items are cached.
     */
    private static final long EVENT_LOADING_SHORT_INTERVAL = 2 * 60 * 1000;
    private static final long EVENT_LOADING_LONG_INTERVAL = 24 * 60 * 60 * 1000;

    /**
     * Rows per timeline entry, as returned by this class's getMaxNumberEvents.
     */
    private static final int NUMBER_EVENTS = 6;
    /**
     * Sent with both the tile and its resources, so the "icon_agenda" id in the button resolves
     * against the image mapping of the same version; changing that mapping goes with a new value
     * here.
     */
    private static final String RESOURCES_VERSION = "15";
    /**
     * One hour: the tile asks to be requested again after this, so cached items, the header date
     * and the filter are recomputed.
     */
    private static final long TILE_REFRESH_INTERVAL = 60 * 60 * 1000;

    /**
     * Gap under the date header and between the header and the first row.
     */
    public static final DimensionBuilders.DpProp VERY_SMALL_VERTICAL_SPACER_HEIGHT = dp(2);
    /**
     * Gap after the date prefix and after the time text in a row.
     */
    public static final DimensionBuilders.DpProp HORIZONTAL_SPACER_WIDTH = dp(6);
    public static final DimensionBuilders.DpProp HORIZONTAL_BUTTONS_SPACER_WIDTH = dp(12);

    /**
     * Null when the loader has no tile items; otherwise the filtered, sorted list that the
     * timeline entries index into.
     */
    protected ArrayList<WatchBaseItem> mItems;
    /**
     * Read by subclasses' filters. 0: an item leaves the tile when it starts, as this tile's
     * timeline entries end at the item's begin.
     */
    protected int mHideEventsWhen;
    protected boolean mShowTodaysTasksAfterDueTime;

    @NonNull
    @Override
    protected ListenableFuture<Tile> onTileRequest(@NonNull RequestBuilders.TileRequest requestParams) {
        WatchEventLoader eventLoader = WatchEventLoader.getInstance(getApplicationContext());
        ArrayList<MinimalBaseItem> itemsForTile = eventLoader.getItemsForTile();
        // Cleared first so that items from an earlier request never reach getTimeline when nothing
        // is cached now.
        mItems = null;

        if (itemsForTile != null && itemsForTile.size() > 0) {
            setFilteredItems(eventLoader.getEventsWithMultiDayInstances(itemsForTile));
            // Items are cached, so the tile is built from them now; a reload is only requested
            // when the last load is over a day old, and its results reach a later request.
            if (WatchSettingsHelper.EventLoader.getLastTimeEventsLoaded(this) < System.currentTimeMillis() - EVENT_LOADING_LONG_INTERVAL) {
                eventLoader.loadItems(true);
            }
        } else if (WatchSettingsHelper.EventLoader.getLastTimeEventsLoaded(this) < System.currentTimeMillis() - EVENT_LOADING_SHORT_INTERVAL) {
            eventLoader.loadItems(true);
        }

        Tile tile = new Tile.Builder()
                .setResourcesVersion(RESOURCES_VERSION)
                .setTimeline(getTimeline(requestParams))
                .setFreshnessIntervalMillis(TILE_REFRESH_INTERVAL)
                .build();

        // The tile is built synchronously, so the future is already complete.
        return Futures.immediateFuture(tile);
    }

    /**
     * Entry 0 has no validity, so it is shown when no item entry is valid: with no items, or after
     * every item has begun. Entry i+1 ends when item i begins and has no start. Of the valid
     * entries, the host shows the narrowest one. For items at 9:00 and 11:00, the 9:00 entry (rows
     * from item 0) shows before 9:00 and the 11:00 entry (rows from item 1) shows until 11:00.
     */
    protected Timeline getTimeline(RequestBuilders.TileRequest requestParams) {
        // Shared with getNoEventLayout, which runs first and reads it as "now" in the default
        // zone. getItemLayout later changes its zone and time for each item.
        Calendar calendar = Calendar.getInstance();
        // Computed once, so every entry measures day differences against the same today.
        int todayJulianDay = SharedDateTimeUtil.getJulianDay(calendar);
        int currentYear = calendar.get(Calendar.YEAR);
        Timeline.Builder timeline = new Timeline.Builder();

        TimelineEntry.Builder timelineEntryNoItem = new TimelineEntry.Builder();
        LayoutElement layoutElementNoItem = getNoEventLayout(requestParams, currentYear, calendar);
        // Will throw exception if not existing
        Objects.requireNonNull(layoutElementNoItem);
        timeline.addTimelineEntry(timelineEntryNoItem.setLayout(Layout.fromLayoutElement(layoutElementNoItem)).build());

        // No cached items: the fallback entry is the whole timeline.
        if (mItems == null) {
            return timeline.build();
        }

        for (int i = 0; i < mItems.size(); i++) {
            TimelineEntry.Builder timelineEntry = new TimelineEntry.Builder();
            LayoutElement layoutElement = getItemLayout(i, todayJulianDay, currentYear, calendar, requestParams);

            // Will throw exception if not existing
            Objects.requireNonNull(layoutElement);
            // Only an end time is set. The entry is valid from now until this item begins, which
            // removes the item from the tile at its start.
            timeline.addTimelineEntry(timelineEntry
                    .setLayout(Layout.fromLayoutElement(layoutElement))
                    .setValidity(new TimeInterval.Builder()
                            .setEndMillis(mItems.get(i).getBegin())
                            .build())
                    .build());
        }

        return timeline.build();
    }

    /**
     * Builds the entry whose rows start at itemIndex. It returns null when the request has no
     * device parameters, which makes getTimeline throw through requireNonNull.
     */
    private LayoutElement getItemLayout(int itemIndex, int todayJulianDay, int currentYear, Calendar calendar, RequestBuilders.TileRequest requestParams) {
        DeviceParametersBuilders.DeviceParameters deviceParameters = requestParams.getDeviceParameters();

        if (deviceParameters == null) {
            return null;
        }

        boolean isRound = getResources().getBoolean(R.bool.is_round);
        // A round screen at least 210 dp wide counts as large and gets the larger paddings below.
        boolean isLargeDevice = isRound && deviceParameters.getScreenWidthDp() >= 210;

        // Paddings in dp. Square screens use 12 on both sides. A large round screen uses start 35,
        // end 24 for the first row of the window (endPaddingCorner) and 16 for later rows.
        float startPadding = !isRound ? 12 : isLargeDevice ? 35 : 26;
        float endPaddingCorner = !isRound ? 12 : isLargeDevice ? 24 : 16;
        float endPaddingRest = !isRound ? 12 : isLargeDevice ? 16 : 12;
        float topPadding = !isRound ? 8 : isLargeDevice ? 12 : 6;
        float bottomPadding = !isRound ? 8 : isLargeDevice ? 12 : 6;
        // getDimension returns pixels; dividing by the screen density gives dp. For example, 48 px
        // at density 2.0 gives 24 dp.
        float bottomHeight = getResources().getDimension(R.dimen.tile_buttons_size_small) / deviceParameters.getScreenDensity();
        // Height in pixels divided by scaledDensity, with the float division making the result a
        // float. For example, 384 px at 2.0 gives 192, which marks a small round screen. Such a
        // screen gets 2 dp more top padding and the smaller title typography.
        boolean smallDeviceHeight = isRound && getResources().getDisplayMetrics().heightPixels / getResources().getDisplayMetrics().scaledDensity <= 192;
        topPadding += smallDeviceHeight ? 2 : 0;

        // Rows get the height that the top and bottom paddings and the button leave. On a 192 dp
        // small round screen with a 24 dp button: 192 − (6+2) − 6 − 24 = 154 dp.
        float agendaHeightDp = deviceParameters.getScreenHeightDp() - topPadding - bottomPadding - bottomHeight;
        DimensionBuilders.DpProp agendaHeight = dp(agendaHeightDp);
        // A row is one line of the title typography: 20 dp for title3, 18 dp for caption1.
        int numberEvents = getMaxNumberEvents(agendaHeightDp, smallDeviceHeight ? 18 : 20, deviceParameters);
        // The outer column stacks the fixed-height agenda column above the button box, which keeps
        // the button at the bottom whatever the row count.
        LayoutElementBuilders.Column.Builder columnBuilder = new LayoutElementBuilders.Column.Builder();
        LayoutElementBuilders.Column.Builder agendaBuilder = new LayoutElementBuilders.Column.Builder()
                .setWidth(expand())
                .setHeight(agendaHeight)
                .setHorizontalAlignment(LayoutElementBuilders.HORIZONTAL_ALIGN_CENTER);

        ColorProp.Builder timeColor = new ColorProp.Builder();
        timeColor.setArgb(getColor(R.color.tile_agenda_time_color));

        ColorProp.Builder dateColor = new ColorProp.Builder();
        dateColor.setArgb(getColor(R.color.tile_agenda_date_color));

        ColorProp.Builder buttonColor = new ColorProp.Builder();
        buttonColor.setArgb(getColor(R.color.tile_agenda_button_color));

        // Uses a fresh Calendar because the shared one holds the begin of the last item after an
        // earlier entry's loop.
        String date = SharedDateTimeUtil.formatMonthDay(this, false, Calendar.getInstance(), currentYear, true, 0);
        agendaBuilder.addContent(new Text.Builder(this, date)
                .setTypography(Typography.TYPOGRAPHY_CAPTION2)
                .setColor(timeColor.build())
                .setModifiers(new Modifiers.Builder()
                        .setPadding(new Padding.Builder()
                                .setBottom(VERY_SMALL_VERTICAL_SPACER_HEIGHT)
                                .build())
                        .build())
                .setMaxLines(1)
                .build());

        // Each entry shows up to getMaxNumberEvents items starting at itemIndex. Entries near the
        // end of the list show fewer items.
        for (int i = itemIndex; i < mItems.size() && i < itemIndex + numberEvents; i++) {
            WatchBaseItem watchItem = mItems.get(i);
            // The whole item travels to WatchDetailTilesActivity as a Gson JSON string extra.
            String intentItem = WatchModelUtil.getGson().toJson(watchItem);

            String itemTitle = watchItem.getItemTitleOrNoTitle(this);
            SpannableStringBuilder time = new SpannableStringBuilder();
            // All-day items get no time text, so the time Text and its spacer are skipped below.
            if (!watchItem.isAllDay()) {
                time.append(WatchModelDateTimeUtil.getListItemTimes(this, watchItem, false, currentYear, false, false));
            }
            // All-day begins are read in UTC and timed begins in the device zone before the start
            // day is taken. The calendar is reused for each item, so both the zone and the time
            // are set every time.
            calendar.setTimeZone(watchItem.isAllDay() ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
            calendar.setTimeInMillis(watchItem.getBegin());

            // The difference from today gives dayDiff. For example, an item tomorrow gives
            // itemStartDay − todayJulianDay = 1.
            int itemStartDay = SharedDateTimeUtil.getJulianDay(calendar);

            ColorProp.Builder buttonBackgroundColor = new ColorProp.Builder();
            // The item's own color colors the title text.
            buttonBackgroundColor.setArgb(watchItem.getColor());

            // Each row has its own clickable, so a tap on a row opens that item's details, not the
            // column's target. The clickable id falls back to the string "null" when the item has
            // no id.
            Row.Builder row = new Row.Builder()
                    .setWidth(expand())
                    .setHeight(wrap())
                    .setModifiers(
                            new Modifiers.Builder()
                                    .setPadding(new Padding.Builder()
                                            .setStart(dp(startPadding))
                                            .setEnd(dp(i == itemIndex ? endPaddingCorner : endPaddingRest))
                                            .build())
                                    .setClickable(new Clickable.Builder()
                                            .setId(watchItem.getItemId() == null ? "null" : watchItem.getItemId())
                                            .setOnClick(new LaunchAction.Builder()
                                                    .setAndroidActivity(new ActionBuilders.AndroidActivity.Builder()
                                                            .setClassName(WatchDetailTilesActivity.class.getName())
                                                            .setPackageName(getPackageName())
                                                            .addKeyToExtraMapping("extra_item", stringExtra(intentItem))
                                                            .build()).build()).build())
                                    .build());

            // A hook that runs before the date, time and title are added, so any leading elements
            // come first in the row.
            addLeadingElementsToDateTimeTitleBuilder(row, watchItem, deviceParameters);

            // Items that start on a day other than today get a date prefix (see getDateForItem).
            String dateStr = getDateForItem(watchItem, todayJulianDay, itemStartDay - todayJulianDay);
            if (dateStr != null) {
                row.addContent(new Text.Builder(this, dateStr)
                        .setTypography(getDateTextTypography())
                        .setMaxLines(1)
                        .setColor(dateColor.build())
                        .build());

                row.addContent(new Spacer.Builder()
                        .setWidth(HORIZONTAL_SPACER_WIDTH)
                        .build());
            }

            if (time.length() > 0) {
                row.addContent(new Text.Builder(this, time.toString())
                        .setTypography(Typography.TYPOGRAPHY_CAPTION2)
                        .setColor(timeColor.build())
                        .setMaxLines(1)
                        .build());

                row.addContent(new Spacer.Builder()
                        .setWidth(HORIZONTAL_SPACER_WIDTH)
                        .build());
            }

            // Title typography matches the 18/20 dp row height passed to getMaxNumberEvents.
            row.addContent(new Text.Builder(this, itemTitle)
                    .setTypography(smallDeviceHeight ? Typography.TYPOGRAPHY_CAPTION1 : Typography.TYPOGRAPHY_TITLE3)
                    .setMaxLines(1)
                    .setColor(buttonBackgroundColor.build())
                    .build());

            agendaBuilder.addContent(row.build());
        }

        // A tap anywhere outside a row or the button opens getDefaultTargetClassName. The
        // clickable id is the class name of the running service.
        columnBuilder.setModifiers(new Modifiers.Builder()
                .setPadding(new Padding.Builder()
                        .setTop(dp(topPadding))
                        .setBottom(dp(bottomPadding))
                        .build())
                .setClickable(new Clickable.Builder()
                        .setId(getClass().getName())
                        .setOnClick(new LaunchAction.Builder()
                                .setAndroidActivity(new ActionBuilders.AndroidActivity.Builder()
                                        .setClassName(getDefaultTargetClassName())
                                        .setPackageName(getPackageName())
                                        .build())
                                .build())
                        .build())
                .build())
                .setWidth(expand())
                .setHeight(expand())
                .setHorizontalAlignment(LayoutElementBuilders.HORIZONTAL_ALIGN_START);


        columnBuilder.addContent(agendaBuilder.build());
        // The bottom box holds the button, colored with the agenda's button color.
        columnBuilder.addContent(new Box.Builder()
                .setVerticalAlignment(LayoutElementBuilders.VERTICAL_ALIGN_BOTTOM)
                .setWidth(expand())
                .setHeight(wrap())
                .addContent(getButtonLayout(deviceParameters, buttonColor.build()))
                .build());

        return columnBuilder.build();
    }

    /**
     * The button opens WatchMainTilesActivity and shows the "icon_agenda" image mapped in
     * onResourcesRequest. Its size is the small button dimension converted to dp, the same value
     * that both layouts subtract from their content height.
     */
    protected LayoutElement getButtonLayout(DeviceParametersBuilders.DeviceParameters deviceParameters, ColorProp backgroundColor) {
        ModifiersBuilders.Clickable clickable = new Clickable.Builder()
                .setOnClick(new LaunchAction.Builder()
                        .setAndroidActivity(new ActionBuilders.AndroidActivity.Builder()
                                .setClassName(WatchMainTilesActivity.class.getName())
                                .setPackageName(getPackageName())
                                .build())
                        .build())
                .build();

        float size = getResources().getDimension(R.dimen.tile_buttons_size_small) / deviceParameters.getScreenDensity();
        Button.Builder buttonBuilder = new Button.Builder(this, clickable)
                .setIconContent("icon_agenda")
                .setSize(size)
                .setContentDescription(getString(R.string.agenda));

        // A null background keeps the library's default button colors; the no-event layout passes
        // null. Otherwise, the icon is black or white, depending on SharedColorUtil's check on the
        // background.
        if (backgroundColor != null) {
            ColorProp.Builder contentColorProp = new ColorProp.Builder();
            // Black or white content color, chosen from the background by SharedColorUtil.
            contentColorProp.setArgb(SharedColorUtil.isTextColorOnColoredBgBlack(backgroundColor.getArgb()) ? Color.BLACK : Color.WHITE);

            buttonBuilder.setButtonColors(new ButtonColors(backgroundColor, contentColorProp.build()));
        }


        return new Row.Builder()
                .setWidth(wrap())
                .setHeight(wrap())
                .addContent(buttonBuilder.build())
                .build();
    }

    /**
     * Builds the fallback entry: the date header, the empty message centered in the space left,
     * and the button. It returns null without device parameters, which makes getTimeline throw.
     */
    private LayoutElement getNoEventLayout(RequestBuilders.TileRequest requestParams, int currentYear, Calendar calendar) {
        DeviceParametersBuilders.DeviceParameters deviceParameters = requestParams.getDeviceParameters();

        if (deviceParameters == null) {
            return null;
        }

        boolean isRound = getResources().getBoolean(R.bool.is_round);
        boolean isLargeDevice = isRound && deviceParameters.getScreenWidthDp() >= 210;

        // Unlike the item layout, start and end padding are equal here. For example, a large round
        // screen uses 24 dp on each side, top 12 and bottom 16.
        float sidePaddings = !isRound ? 12 : isLargeDevice ? 24 : 16;
        float topPadding = !isRound ? 10 : isLargeDevice ? 12 : 8;
        float bottomPadding = !isRound ? 10 : isLargeDevice ? 16 : 10;
        float buttonHeight = getResources().getDimension(R.dimen.tile_buttons_size_small) / deviceParameters.getScreenDensity();

        // Same rule as the item layout: screen height minus the button and the vertical paddings,
        // so the message box can fill the rest.
        DimensionBuilders.DpProp agendaHeight = dp(deviceParameters.getScreenHeightDp() - buttonHeight - topPadding - bottomPadding);

        ColorProp.Builder textColor = new ColorProp.Builder();
        textColor.setArgb(Color.WHITE);

        LayoutElementBuilders.Column.Builder columnBuilder = new LayoutElementBuilders.Column.Builder();
        LayoutElementBuilders.Column.Builder contentColumn = new LayoutElementBuilders.Column.Builder()
                .setWidth(expand())
                .setHeight(agendaHeight)
                .setHorizontalAlignment(LayoutElementBuilders.HORIZONTAL_ALIGN_CENTER);

        String date = SharedDateTimeUtil.formatMonthDay(this, false, calendar, currentYear, true, 0);
        contentColumn.addContent(new Text.Builder(this, date)
                .setTypography(Typography.TYPOGRAPHY_CAPTION2)
                .setColor(textColor.build())
                .setModifiers(new Modifiers.Builder()
                        .setPadding(new Padding.Builder()
                                .setBottom(VERY_SMALL_VERTICAL_SPACER_HEIGHT)
                                .build())
                        .build())
                .setMaxLines(1)
                .build());

        // The box expands to the remaining height, so the message, up to three lines in title2,
        // sits vertically centered.
        contentColumn.addContent(new Box.Builder()
                .setVerticalAlignment(LayoutElementBuilders.VERTICAL_ALIGN_CENTER)
                .setWidth(expand())
                .setHeight(expand())
                .addContent(new Text.Builder(this, getEmptyMessage())
                        .setTypography(Typography.TYPOGRAPHY_TITLE2)
                        .setMaxLines(3)
                        .setColor(ChipColors.secondaryChipColors(Colors.DEFAULT).getSecondaryContentColor())
                        .build())
                .build());

        columnBuilder.setModifiers(new Modifiers.Builder()
                .setPadding(new Padding.Builder()
                        .setStart(dp(sidePaddings))
                        .setEnd(dp(sidePaddings))
                        .setTop(dp(topPadding))
                        .setBottom(dp(bottomPadding))
                        .build())
                .build())
                .setWidth(expand())
                .setHeight(expand())
                .setHorizontalAlignment(LayoutElementBuilders.HORIZONTAL_ALIGN_CENTER);

        columnBuilder.addContent(contentColumn.build());
        columnBuilder.addContent(new Box.Builder()
                .setVerticalAlignment(LayoutElementBuilders.VERTICAL_ALIGN_BOTTOM)
                .setWidth(expand())
                .setHeight(wrap())
                .addContent(getButtonLayout(deviceParameters, null))
                .build());

        return columnBuilder.build();
    }

    @NonNull
    @Override
    protected ListenableFuture<Resources> onResourcesRequest(@NonNull RequestBuilders.ResourcesRequest requestParams) {
        Resources resources = new Resources.Builder()
                .addIdToImageMapping("icon_agenda", new ResourceBuilders.ImageResource.Builder()
                        .setAndroidResourceByResId(new ResourceBuilders.AndroidImageResourceByResId.Builder()
                                .setResourceId(R.drawable.ic_view_agenda_24dp)
                                .build())
                        .build())
                .setVersion(RESOURCES_VERSION)
                .build();


        return Futures.immediateFuture(resources);
    }

    /**
     * Sorts the caller's list in place with ITEM_COMPARATOR, then copies the kept items into a new
     * mItems, in that sorted order.
     */
    protected void setFilteredItems(ArrayList<WatchBaseItem> items) {
        int currentDay = SharedDateTimeUtil.getJulianDay(Calendar.getInstance());
        long currentTime = System.currentTimeMillis();
        items.sort(ITEM_COMPARATOR);
        mItems = new ArrayList<>();

        // Keep upcoming, not completed items; beyond 25 items only those of today and tomorrow
        for (WatchBaseItem item : items) {
            // All five conditions must hold. The start day is today or later, and the original
            // multi-day begin is still in the future, so an item that has already begun is dropped
            // even if a later day of it remains. Multi-day duplicates are dropped. Once 25 items
            // are kept, only items of today or tomorrow are added: a 26th item three days out is
            // skipped, but one tomorrow still goes in. Tasks whose getStatus() is true are
            // dropped.
            if (item.getStartDay() >= currentDay
                    && item.getMultiDayOriginalBegin() > currentTime
                    && !item.isMultiDayDuplicate()
                    && (mItems.size() < 25 || item.getStartDay() <= currentDay + 1)
                    && !(item instanceof WatchTask && ((WatchTask) item).getStatus())) {
                mItems.add(item);
            }
        }
    }

    /**
     * Text of the fallback entry; overridable.
     */
    protected String getEmptyMessage() {
        return getString(R.string.no_upcoming_event);
    }

    /** The activity a tap on the tile outside its rows and buttons opens. */
    protected String getDefaultTargetClassName() {
        return WatchMainTilesActivity.class.getName();
    }

    /** Elements a row shows before its date, time and title; the agenda shows none. */
    protected void addLeadingElementsToDateTimeTitleBuilder(Row.Builder builder, WatchBaseItem item, DeviceParametersBuilders.DeviceParameters deviceParameters) {
    }

    /**
     * The date prefix of an item dayDiff days after today, or null for today's items. It is taken
     * from the original multi-day begin, so every day of a multi-day item shows its first date.
     */
    protected String getDateForItem(WatchBaseItem item, int todayJulianDay, int dayDiff) {
        // The agenda uses format 1, so a future item shows its numeric date without the year, for
        // example for dayDiff 3, not "+3" or a weekday.
        return getDateForItem(item, todayJulianDay, dayDiff, 1);
    }

    /**
     * dateFormat as the phone's date format settings: 0 the distance in days ("+3"), 2 the short
     * weekday within six days, 1 and beyond six days the numeric date.
     */
    protected String getDateForItem(WatchBaseItem item, int todayJulianDay, int dayDiff, int dateFormat) {
        // Null makes getItemLayout skip both the date Text and its spacer.
        if (dayDiff == 0) {
            return null;
        } else if (dateFormat == 0) {
            return "+" + dayDiff;
        } else if (dateFormat == 2 && dayDiff > 0 && dayDiff <= 6) {
            // All-day items are read in UTC, the same zone used for their start day, so the
            // weekday matches the date the day difference came from.
            Calendar calendar = Calendar.getInstance(item.isAllDay() ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
            calendar.setTimeInMillis(item.getMultiDayOriginalBegin());
            return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
        }
        // Begin and end are the same instant, so a single numeric month/day is formatted in the
        // item's own time zone.
        return SharedDateTimeUtil.formatDateRange(this, item.getMultiDayOriginalBegin(), item.getMultiDayOriginalBegin(),
                FORMAT_NUMERIC_DATE | FORMAT_NO_YEAR, item.getTimeZone(), false);
    }

    /** Items per timeline entry; the agenda shows NUMBER_EVENTS whatever the height. */
    protected int getMaxNumberEvents(float viewHeight, float firstItemHeight, DeviceParametersBuilders.DeviceParameters deviceParameters) {
        return NUMBER_EVENTS;
    }

    /**
     * Typography of the date prefix in each row; overridable.
     */
    protected int getDateTextTypography() {
        return Typography.TYPOGRAPHY_CAPTION3;
    }
}
