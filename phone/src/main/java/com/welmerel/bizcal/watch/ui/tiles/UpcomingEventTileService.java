/*
 * Builds a Wear OS tile that shows the next upcoming calendar items (events, tasks and birthdays)
 * on the watch. Each tile request reads the tile settings into fields and takes the cached items
 * from WatchEventLoader. setFilteredItems turns them into the sorted list mItems, a reload is
 * started when the last load is too old, and a task's done state is flipped when the request came
 * from its checkbox. getTimeline then turns mItems into timeline entries, each valid until its
 * item should leave the tile, so the watch can switch layouts without another request.
 * onResourcesRequest maps the icon ids used in the layouts to drawables under the same resource
 * version.
 */
package com.welmerel.bizcal.watch.ui.tiles;

import static androidx.wear.tiles.ActionBuilders.stringExtra;
import static androidx.wear.tiles.DimensionBuilders.dp;
import static androidx.wear.tiles.DimensionBuilders.expand;
import static androidx.wear.tiles.DimensionBuilders.wrap;
import static androidx.wear.tiles.LayoutElementBuilders.HORIZONTAL_ALIGN_CENTER;
import static androidx.wear.tiles.LayoutElementBuilders.VERTICAL_ALIGN_BOTTOM;
import static androidx.wear.tiles.LayoutElementBuilders.VERTICAL_ALIGN_CENTER;
import static androidx.wear.tiles.LayoutElementBuilders.VERTICAL_ALIGN_TOP;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.wear.tiles.ActionBuilders;
import androidx.wear.tiles.ActionBuilders.AndroidActivity;
import androidx.wear.tiles.ActionBuilders.LaunchAction;
import androidx.wear.tiles.ColorBuilders;
import androidx.wear.tiles.DeviceParametersBuilders;
import androidx.wear.tiles.DimensionBuilders;
import androidx.wear.tiles.LayoutElementBuilders;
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
import com.welmerel.bizcal.watch.model.WatchBirthday;
import com.welmerel.bizcal.watch.model.WatchEvent;
import com.welmerel.bizcal.watch.model.WatchTask;
import com.welmerel.bizcal.watch.model.util.WatchModelDateTimeUtil;
import com.welmerel.bizcal.watch.model.util.WatchModelUtil;
import com.welmerel.bizcal.watch.util.WatchUtil;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The protected methods near the end (button targets, left icon id, empty message, filtering and
 * validity end) are the points a subclass can override to reuse these layouts and this timeline
 * logic for another tile.
 */
public class UpcomingEventTileService extends TileService {
    /**
     * 1000*60*2 = 120,000 ms, two minutes. It is used only when the loader has no items, so an
     * empty tile retries loading fairly often.
     */
    public static final long EVENT_LOADING_SHORT_INTERVAL = 1000*60*2;
    /**
     * 1000*60*60*24 = 86,400,000 ms, one day. This fits in an int before being widened to long. It
     * is used when items exist, so a filled tile reloads at most about once a day from here.
     */
    public static final long EVENT_LOADING_LONG_INTERVAL = 1000*60*60*24;
    /** How long in milliseconds the tile is allowed to be cached for. */
    private static final long TILE_REFRESH_INTERVAL = 3600000;
    /**
     * Sent both with the tile and with the resources response. The Tiles framework matches a tile
     * to its resource bundle by this string, so it must change whenever the icon mappings in
     * onResourcesRequest change.
     */
    protected static final String RESOURCES_VERSION = "18";

    /**
     * Vertical gaps in the title block: 4 dp between the title and the location row, 12 dp after
     * the location row, and 18 dp in place of the location row when an item has none.
     */
    public static final DimensionBuilders.DpProp VERY_SMALL_VERTICAL_SPACER_HEIGHT = dp(4);
    public static final DimensionBuilders.DpProp SMALL_VERTICAL_SPACER_HEIGHT = dp(12);
    public static final DimensionBuilders.DpProp LARGE_VERTICAL_SPACER_HEIGHT = dp(18);

    /**
     * When mHideEventsWhen equals this value, an item leaves the tile at its start time. Any other
     * value keeps it until its end time (see getValidityEndMillis and setFilteredItems).
     */
    protected static final int HIDE_EVENTS_WHEN_START_TIME_OVER = 0;
    /**
     * These three settings are reloaded by initSomeSettings at the start of every request, so they
     * reflect the current settings only after that call.
     */
    protected int mHideEventsWhen;
    protected boolean mShowCheckboxes;
    protected boolean mShowTodaysTasksAfterDueTime;
    /**
     * Gap between the location icon and the location text in the location row.
     */
    public static final DimensionBuilders.DpProp HORIZONTAL_SPACER_WIDTH = dp(4);

    /**
     * Null when the loader returned no items. Otherwise it holds the filtered, sorted items built
     * by setFilteredItems in this request. getTimeline reads it, so it must be filled before the
     * timeline is built.
     */
    protected ArrayList<WatchBaseItem> mItems;

    /**
     * Must run before setFilteredItems and getTimeline, because both read mHideEventsWhen and
     * mShowTodaysTasksAfterDueTime, and getItemLayout reads mShowCheckboxes.
     */
    protected void initSomeSettings() {
        mShowTodaysTasksAfterDueTime = WatchSettingsHelper.WatchTileNextEvent.getWatchTileNextEventShowTodaysTasksAfterDueTime(this);
        mHideEventsWhen = WatchSettingsHelper.WatchTileNextEvent.getWatchTileNextEventHideEventsWhen(this);
        mShowCheckboxes = WatchSettingsHelper.WatchTileNextEvent.getWatchTileNextEventShowCheckboxesTasks(this);
    }

    @Override
    @NonNull
    protected ListenableFuture<TileBuilders.Tile> onTileRequest(
            @NonNull RequestBuilders.TileRequest requestParams) {
        // Settings come first because the filtering below depends on them.
        initSomeSettings();
        WatchEventLoader eventLoader = WatchEventLoader.getInstance(getApplicationContext());
        ArrayList<MinimalBaseItem> events = eventLoader.getItemsForTile();
        // Cleared so that a list from an earlier request is not shown when the loader now has
        // nothing.
        mItems = null;
        if(events != null && !events.isEmpty()) {
            // Multi-day items are expanded into per-day instances before filtering.
            // setFilteredItems then drops the duplicate instances it does not want through
            // isMultiDayDuplicate.
            setFilteredItems(eventLoader.getEventsWithMultiDayInstances(events, true));

            long lastEventLoadingTime = WatchSettingsHelper.EventLoader.getLastTimeEventsLoaded(this);

            // Example: if the items were last loaded 25 hours ago, that time is below now minus
            // 86,400,000 ms, so a reload starts. This request still renders the items already
            // cached.
            if(lastEventLoadingTime < System.currentTimeMillis() - EVENT_LOADING_LONG_INTERVAL) {
                eventLoader.loadItems(true);
            }

            // The checkbox Clickable carries the task's item id and a LoadAction. Tapping it makes
            // a new tile request whose state reports that id as the last clickable id, and this
            // block handles it.
            if(requestParams.getState() != null && mItems != null) {
                String lastClickableId = requestParams.getState().getLastClickableId();

                // An empty id means no clickable id was reported. Only the first task whose id
                // matches is handled, because the loop breaks after it.
                if (!lastClickableId.isEmpty()) {
                    for (WatchBaseItem item : mItems) {
                        if (lastClickableId.equals(item.getItemId()) && item instanceof WatchTask) {
                            // While disconnected the task is not changed and only a toast is
                            // shown. The status is flipped on the shared object before
                            // updateCheckedTask, so the layout built below already shows the new
                            // checkbox icon. mItems was filtered before the flip, so a task just
                            // checked stays visible for this build; the next filtering drops it as
                            // completed.
                            if (!eventLoader.isDeviceDisconnected()) {
                                ((WatchTask) item).setStatus(!((WatchTask) item).getStatus());
                                eventLoader.updateCheckedTask(item);
                            } else {
                                Toast.makeText(this, R.string.connection_lost, Toast.LENGTH_LONG).show();
                            }
                            break;
                        }
                    }
                }
            }
        } else {
            // With no items at all, a reload is started once two minutes have passed since the
            // last load.
            long lastEventLoadingTime = WatchSettingsHelper.EventLoader.getLastTimeEventsLoaded(this);

            if(lastEventLoadingTime < System.currentTimeMillis() - EVENT_LOADING_SHORT_INTERVAL) {
                eventLoader.loadItems(true);
            }
        }

        WatchUtil.scheduleNextMidnightAlarm(this);

        // The tile is built synchronously and wrapped in an already-completed future. The
        // freshness interval makes the system ask for a new tile after an hour even if nothing
        // else triggers it.
        return Futures.immediateFuture(
                new TileBuilders.Tile.Builder()
                        .setResourcesVersion(RESOURCES_VERSION)
                        .setTimeline(getTimeline(requestParams))
                        .setFreshnessIntervalMillis(TILE_REFRESH_INTERVAL)
                        .build());
    }

    /**
     * The first entry carries no validity interval, so it is the layout shown once no item entry
     * covers the current time. Each item entry then covers the span from the previous entry's end
     * to its own validity end.
     */
    private TimelineBuilders.Timeline getTimeline(
            @NonNull RequestBuilders.TileRequest requestParams) {

        // nowCal is later passed to getItemLayout, which changes its time zone and time. The today
        // values must therefore be read here, before any item layout is built.
        Calendar nowCal = Calendar.getInstance();
        int todayJulianDay = SharedDateTimeUtil.getJulianDay(nowCal);
        int todayYear = nowCal.get(Calendar.YEAR);
        long startOfTomorrow = SharedDateTimeUtil.getStartOfTomorrow();


        TimelineBuilders.Timeline.Builder timeLineBuilder = new TimelineBuilders.Timeline.Builder();

        timeLineBuilder.addTimelineEntry(
                new TimelineBuilders.TimelineEntry.Builder()
                        .setLayout(
                                LayoutElementBuilders.Layout.fromLayoutElement(getNoEventLayout(requestParams)))
                        .build());

        if(mItems != null) {
            TimeZone currentTimeZone = TimeZone.getDefault();
            // -1 marks that no item entry exists yet. The first entry gets only an end, so it is
            // valid from now.
            long endTime = -1;

            for(WatchBaseItem item : mItems) {

                long validityEndTime = getValidityEndMillis(item, todayJulianDay, startOfTomorrow, currentTimeZone);

                // Items whose validity end is not later than the last entry's end are skipped, so
                // entries never overlap. Example with ends A 10:00, B 09:30, C 11:00: A covers up
                // to 10:00, B is skipped, and C covers 10:00 to 11:00.
                if(endTime < validityEndTime) {
                    TimelineBuilders.TimeInterval.Builder timeIntervalBuilder = new TimelineBuilders.TimeInterval.Builder().setEndMillis(validityEndTime);

                    if(endTime > 0) {
                        timeIntervalBuilder.setStartMillis(endTime);
                    }

                    timeLineBuilder.addTimelineEntry(
                            new TimelineBuilders.TimelineEntry.Builder()
                                    .setLayout(
                                            LayoutElementBuilders.Layout.fromLayoutElement(getItemLayout(
                                                            item, todayJulianDay,
                                                            todayYear, nowCal, requestParams)))
                                    .setValidity(timeIntervalBuilder.build())
                                    .build());

                    endTime = validityEndTime;
                }
            }
        }

        return timeLineBuilder.build();
    }

    /**
     * True for items drawn as all-day that start today, and for tasks due today when the "after
     * due time" setting is on.
     */
    private boolean isShowItemAllDayToday(WatchBaseItem item, int todayJulianDay) {
        return (item.drawAsAllDay() && item.getStartDay() == todayJulianDay) || (item instanceof WatchTask && item.getStartDay() == todayJulianDay && mShowTodaysTasksAfterDueTime);
    }

    /**
     * Returns the moment the item ends in local time. Items kept for the whole of today end at the
     * start of tomorrow.
     */
    private long getEndTimeOfItem(WatchBaseItem item, int todayJulianDay, long startOfTomorrow, TimeZone currentTimeZone) {
        if(isShowItemAllDayToday(item, todayJulianDay))
            return startOfTomorrow; // remove all day events today after the day has passed

        if(item.isAllDay()) {
            // Example: an all-day item ending at 00:00 UTC, in a zone with offset +2 h (7,200,000
            // ms), gives end minus 2 h, which is 22:00 UTC, or local midnight.
            return item.getEnd() - currentTimeZone.getOffset(item.getEnd()); // all day events are stored in UTC
        } else {
            return item.getEnd();
        }
    }

    /**
     * Same UTC-to-local shift as the end time, so an all-day item begins at local midnight rather
     * than UTC midnight.
     */
    private long getBeginTimeOfItem(WatchBaseItem item, TimeZone currentTimeZone) {
        if(item.isAllDay()) {
            return item.getBegin() - currentTimeZone.getOffset(item.getBegin());
        } else {
            return item.getBegin();
        }
    }

    /**
     * Tasks due today (with the setting on) and all-day items starting today stay until the start
     * of tomorrow. Every other item leaves at its start or its end, depending on mHideEventsWhen.
     * getTimeline uses the result as the end of the item's timeline entry.
     */
    protected long getValidityEndMillis(WatchBaseItem item, int todayJulianDay, long startOfTomorrow, TimeZone currentTimeZone) {
        if(item instanceof WatchTask && item.getStartDay() == todayJulianDay && mShowTodaysTasksAfterDueTime) {
            return startOfTomorrow;
        } else if(item.drawAsAllDay() && item.getStartDay() == todayJulianDay) {
            return startOfTomorrow;
        }

        // Example: for a timed event from 14:00 to 15:00, hiding by start time makes its entry end
        // at 14:00, so the next item or the no-event layout shows from then on. Otherwise it ends
        // at 15:00.
        return mHideEventsWhen == HIDE_EVENTS_WHEN_START_TIME_OVER ? getBeginTimeOfItem(item, currentTimeZone) :
                getEndTimeOfItem(item, todayJulianDay, startOfTomorrow, currentTimeZone);
    }

    /**
     * Builds one item's full-screen layout: the optional checkbox, the date and time lines, then
     * the title and location, and the button row at the bottom. Font sizes and paddings depend on
     * the text lengths and the screen size. When the request carries no device parameters it
     * returns null.
     */
    private LayoutElementBuilders.LayoutElement getItemLayout(
            @NonNull WatchBaseItem item, int todayJulianDay, int todayYear, @NonNull Calendar calendar,
            @NonNull RequestBuilders.TileRequest requestParams) {

        // All-day items are stored in UTC, so the calendar formats them in UTC to keep their date
        // from shifting. Timed items use the local zone.
        calendar.setTimeZone(item.isAllDay() ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
        SpannableStringBuilder timeStrBuilder = new SpannableStringBuilder();
        String dateTimeStr = null;
        // Counts the date and time lines above the title. It drives the top padding and whether
        // the title may use two lines.
        int eventLinesCount = 1;

        // Tasks without a due date carry Long.MAX_VALUE as their begin.
        if(item instanceof WatchTask && item.getBegin() == Long.MAX_VALUE) {
            dateTimeStr = getResources().getString(R.string.no_due_date);
        } else if(item.isAllDay() && (item.getMultiDayOriginalStartDay() != item.getEndDay())) {
            // An all-day item spanning several days shows a numeric date range in UTC, from its
            // original first day to its end.
            dateTimeStr = SharedDateTimeUtil.formatDateRange(this, item.getMultiDayOriginalBegin(), item.getEnd(), DateUtils.FORMAT_NUMERIC_DATE, "UTC", false);
        } else {
            // The default of 2 stays for timed items spanning several days, which show only a time
            // text.
            eventLinesCount = 2;

            // For single-day items a date line is shown unless the item is timed and today; a time
            // line is then added for timed items. Traces: timed today gives 0+1 = 1 line; timed on
            // another day gives 1+1 = 2; all-day gives 1.
            if(item.getMultiDayOriginalStartDay() == item.getEndDay()) {
                if(item.getMultiDayOriginalStartDay() != todayJulianDay || item.isAllDay()) {
                    calendar.setTimeInMillis(item.getMultiDayOriginalBegin());
                    dateTimeStr = SharedDateTimeUtil.formatMonthDay(this, false, calendar, todayYear, true, 0);
                    eventLinesCount = 1;
                } else {
                    eventLinesCount = 0;
                }

                if(!item.isAllDay()) {
                    timeStrBuilder.append(WatchModelDateTimeUtil.getListItemTimes(this, item, true, todayYear, false, false));
                    eventLinesCount++;
                }
            } else {
                timeStrBuilder.append(WatchModelDateTimeUtil.getTimeText(this, item, false, true, -0x2a, false).toString());
            }
        }

        WatchEventLoader eventLoader = WatchEventLoader.getInstance(getApplicationContext());
        // The checkbox appears only for tasks, while the phone is connected and the checkbox
        // setting is on.
        boolean showTasksCheckbox = item instanceof WatchTask && !eventLoader.isDeviceDisconnected() && mShowCheckboxes;

        DeviceParametersBuilders.DeviceParameters params = requestParams.getDeviceParameters();
        if (null != params) {
            // The item is serialized with Gson and passed to the detail activity as the
            // "extra_item" string extra of the item's launch action.
            String json = WatchModelUtil.getGson().toJson(item);
            String title = item.getItemTitleOrNoTitle(this);
            String lang = Locale.getDefault().getLanguage();

            boolean isRound = getResources().getBoolean(R.bool.is_round);
            // For Japanese, Korean and Chinese the title keeps the larger TITLE1 font only up to 7
            // or 8 characters, instead of 12 or 15 for other languages.
            boolean isCNJP = "ja".equals(lang) || "ko".equals(lang) || "zh".equals(lang);
            // Screens at least 210 dp wide get larger paddings and title limits. Those at least
            // 220 dp wide get the large checkbox.
            boolean isLargeScreen = params.getScreenWidthDp() >= 210;
            boolean hasLargeText = params.getScreenWidthDp() >= 220;
            // Thresholds on the time text length: a 16-character time is medium but not long, and
            // a 20-character one is both. They pick the time font and the top padding.
            boolean isMediumText = timeStrBuilder.length() > 13;
            boolean isLongText = timeStrBuilder.length() > 19;

            int maxTitleChars = isCNJP ? (isLargeScreen ? 8 : 7) : (isLargeScreen ? 15 : 12);
            // The title is limited to one line when a checkbox, two or more date and time lines,
            // and a location all share the screen.
            int maxTitleLines = showTasksCheckbox && eventLinesCount > 1 && !TextUtils.isEmpty(item.getLocation()) ? 1 : 2;

            int horizontalPadding = 10;
            int topPadding;
            int bottomPadding = 10;

            if(isLargeScreen) {
                horizontalPadding = 18;
            }

            if(isLargeScreen) {
                bottomPadding = 18;
            }

            // The dimension is in pixels; dividing by the screen density gives dp, the unit the
            // tile layout uses.
            float buttonSize = getResources().getDimension(R.dimen.tile_buttons_size) / params.getScreenDensity();
            boolean isRoundAndSmallScreen = false;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Height in scaled pixels. A round screen of 192 or less counts as small and gets
            // smaller fonts and checkbox.
            float screenHeight = metrics.heightPixels / metrics.scaledDensity;

            if (isRound && screenHeight <= 192) {
                isRoundAndSmallScreen = true;
            }

            if(showTasksCheckbox) {
                topPadding = 0;
            } else {
                if(eventLinesCount > 1) {
                    if(isLongText) {
                        topPadding = 22;
                    } else if (isMediumText){
                        topPadding = 18;
                    } else {
                        topPadding = 8;
                    }
                } else {
                    // and one line
                    topPadding = isMediumText ? 34 : 28;
                }

                if(isLargeScreen) {
                    topPadding += 8;
                }
            }

            ColorBuilders.ColorProp backgroundColor = new ColorBuilders.ColorProp.Builder().setArgb(item.getColor()).build();

            // Leaves room for the button row and the paddings. Example: a 192 dp screen with a 40
            // dp button size, 10 dp bottom and 28 dp top gives 114 dp of content.
            DimensionBuilders.DpProp contentHeight = dp(params.getScreenHeightDp() - buttonSize - bottomPadding - topPadding);

            // Column of the item content followed by the button row
            LayoutElementBuilders.Column.Builder recyclerViewBuilder = new LayoutElementBuilders.Column.Builder();
            // optional checkbox, date and time texts, then title and location
            LayoutElementBuilders.Column.Builder columnBuilder = new LayoutElementBuilders.Column.Builder()
                    .setWidth(expand())
                    .setHeight(contentHeight)
                    .setHorizontalAlignment(HORIZONTAL_ALIGN_CENTER);

            // Used to tint the location icon with the item's color.
            LayoutElementBuilders.ColorFilter.Builder colorFilter = new LayoutElementBuilders.ColorFilter.Builder()
                    .setTint(backgroundColor);

            if (showTasksCheckbox) {
                // The id is the task's item id, which onTileRequest matches against the last
                // clickable id. The LoadAction makes the tile request a refresh rather than open
                // an activity.
                Clickable metaClickable = new Clickable.Builder()
                        .setId(item.getItemId())
                        .setOnClick(new ActionBuilders.LoadAction.Builder().build())
                        .build();
                ColorBuilders.ColorProp.Builder btnColorBuilder = new ColorBuilders.ColorProp.Builder().setArgb(Color.BLACK);
                // The first argument is the button background and the second the icon color: a
                // black button with the checkbox icon in the item's color.
                ButtonColors btnColors = new ButtonColors(btnColorBuilder.build(), backgroundColor);

                // The checkbox is large on screens at least 220 dp wide, the smallest size on
                // small round screens, and medium otherwise.
                float buttonTaskSize = getResources().getDimension(hasLargeText ? R.dimen.tile_checkbox_size_large :
                        isRoundAndSmallScreen ? R.dimen.tile_checkbox_size_below_medium : R.dimen.tile_checkbox_size_medium) / params.getScreenDensity();

                // The icon id switches between the checked and unchecked checkbox drawables mapped
                // in onResourcesRequest.
                columnBuilder.addContent(new Button.Builder(
                        this, metaClickable).setIconContent(((WatchTask) item).getStatus() ? "icon_checkbox_checked" : "icon_checkbox")
                        .setSize(buttonTaskSize)
                        .setButtonColors(btnColors)
                        .setContentDescription(getString(R.string.check_task)).build());
            }

            LayoutElementBuilders.Column.Builder textColumnBuilder = new LayoutElementBuilders.Column.Builder()
                    .setWidth(expand()).setHeight(wrap());

            if(dateTimeStr != null) {
                // The date line may wrap to two lines only when there is no time line below it.
                textColumnBuilder.addContent(
                        new Text.Builder(this, dateTimeStr)
                                .setTypography(Typography.TYPOGRAPHY_CAPTION2)
                                .setMaxLines(timeStrBuilder.length() == 0 ? 2 : 1)
                                .setColor(backgroundColor).build()
                );
            }

            if(timeStrBuilder.length() > 0) {
                // Font by length and screen: long time text uses CAPTION2; medium text on a small
                // round screen uses CAPTION1; medium text or a small round screen uses TITLE3;
                // otherwise TITLE2. Likewise the time may use two lines only when there is no date
                // line.
                Text.Builder builder =
                        new Text.Builder(this, timeStrBuilder.toString())
                                .setTypography(isLongText ? Typography.TYPOGRAPHY_CAPTION2 :
                                        isMediumText && isRoundAndSmallScreen ? Typography.TYPOGRAPHY_CAPTION1 : isMediumText || isRoundAndSmallScreen ? Typography.TYPOGRAPHY_TITLE3 : Typography.TYPOGRAPHY_TITLE2)
                                .setMaxLines(dateTimeStr == null ? 2 : 1)
                                .setColor(backgroundColor);
                // A long time text gets 36 dp of side padding (44 dp on large screens) on each
                // side, which narrows it so it wraps inside the middle of the screen.
                if(isLongText) {
                    int start = isLargeScreen ? 44 : 36;
                    int end = isLargeScreen ? 44 : 36;
                    builder.setModifiers(
                            new Modifiers.Builder()
                                    .setPadding(new Padding.Builder()
                                            .setStart(dp(start))
                                            .setEnd(dp(end))
                                            .build())
                                    .build());
                }
                textColumnBuilder.addContent(builder.build());
            }

            columnBuilder.addContent(textColumnBuilder.build());

            // title text column
            LayoutElementBuilders.Column.Builder textTitleColumnBuilder = new LayoutElementBuilders.Column.Builder()
                    .setWidth(expand()).setHeight(wrap())
                    .setHorizontalAlignment(HORIZONTAL_ALIGN_CENTER);

            // The title uses TITLE1 only when it fits within maxTitleChars and the screen is not
            // small and round; otherwise it uses TITLE2.
            Text.Builder builder =
                    new Text.Builder(this, title)
                            .setTypography(title.length() <= maxTitleChars && !isRoundAndSmallScreen ? Typography.TYPOGRAPHY_TITLE1 : Typography.TYPOGRAPHY_TITLE2)
                            .setMaxLines(maxTitleLines);



            builder.setColor(ChipColors.secondaryChipColors(Colors.DEFAULT).getSecondaryContentColor());
            textTitleColumnBuilder.addContent(new LayoutElementBuilders.Box.Builder()
                    .setVerticalAlignment(VERTICAL_ALIGN_CENTER)
                    .setWidth(expand())
                    .setHeight(wrap())
                    .addContent(
                            builder.build())
                    .build());

            // With a location, a row with an 18 dp tinted icon, a 4 dp gap and one line of caption
            // text follows the title, between a 4 dp and a 12 dp spacer. Without a location a
            // single 18 dp spacer takes its place.
            if(!TextUtils.isEmpty(item.getLocation())) {
                textTitleColumnBuilder.addContent(new LayoutElementBuilders.Spacer.Builder().setHeight(VERY_SMALL_VERTICAL_SPACER_HEIGHT).build());
                LayoutElementBuilders.Row.Builder row = new LayoutElementBuilders.Row.Builder()
                        .setWidth(wrap())
                        .setHeight(wrap())
                        .setVerticalAlignment(VERTICAL_ALIGN_TOP);

                row.addContent(new LayoutElementBuilders.Image.Builder()
                        .setHeight(dp(18))
                        .setWidth(dp(18))
                        .setResourceId("icon_location")
                        .setColorFilter(colorFilter.build()).build());


                row.addContent(new LayoutElementBuilders.Spacer.Builder().setWidth(HORIZONTAL_SPACER_WIDTH).build());
                row.addContent(new Text.Builder(this, item.getLocation())
                        .setTypography(Typography.TYPOGRAPHY_CAPTION2)
                        .setMaxLines(1)
                        .setColor(ChipColors.secondaryChipColors(Colors.DEFAULT).getSecondaryContentColor()).build());

                textTitleColumnBuilder.addContent(row.build());
                textTitleColumnBuilder.addContent(new LayoutElementBuilders.Spacer.Builder().setHeight(SMALL_VERTICAL_SPACER_HEIGHT).build());
            } else {
                textTitleColumnBuilder.addContent(new LayoutElementBuilders.Spacer.Builder().setHeight(LARGE_VERTICAL_SPACER_HEIGHT).build());
            }

            // The title block is centered vertically in whatever height the content column has
            // left after the date, time and checkbox.
            columnBuilder.addContent(new LayoutElementBuilders.Box.Builder()
                    .setVerticalAlignment(VERTICAL_ALIGN_CENTER)
                    .setWidth(expand())
                    .setHeight(expand())
                    .addContent(textTitleColumnBuilder.build())
                    .build());

            // The whole item area opens WatchDetailTilesActivity with the item JSON. A Clickable
            // id must be a string, so a null item id becomes the text "null". The checkbox has its
            // own Clickable inside this area.
            recyclerViewBuilder
                    .setModifiers(new Modifiers.Builder()
                            .setPadding(new Padding.Builder().setStart(dp(horizontalPadding))
                                    .setEnd(dp(horizontalPadding)).setTop(dp(topPadding))
                                    .setBottom(dp(bottomPadding)).build()).setClickable(new Clickable.Builder()
                                    .setId(item.getItemId() == null ? "null" : item.getItemId())
                                    .setOnClick(
                                            new LaunchAction.Builder()
                                                    .setAndroidActivity(
                                                            new AndroidActivity.Builder()
                                                                    .setClassName(WatchDetailTilesActivity.class.getName())
                                                                    .setPackageName(getPackageName())
                                                                    .addKeyToExtraMapping("extra_item", stringExtra(json))
                                                                    .build()
                                                    )
                                                    .build()
                                    )
                                    .build())
                            .build())
                    .setWidth(expand())
                    .setHeight(expand())
                    .setHorizontalAlignment(HORIZONTAL_ALIGN_CENTER)
                    .addContent(columnBuilder.build());

            // Button row at the bottom.
            recyclerViewBuilder.addContent(
                    new LayoutElementBuilders.Box.Builder()
                            .setVerticalAlignment(VERTICAL_ALIGN_BOTTOM)
                            .setWidth(expand())
                            .setHeight(wrap())
                            .addContent(getButtonLayout(params, backgroundColor))
                            .build());
            return recyclerViewBuilder.build();
        }

        return null;
    }

    /**
     * Builds the two round launch buttons: the left opens getClassNameActionLeftButton's activity
     * and the right opens getClassNameActionRightButton's. Their icon ids must match the mappings
     * in onResourcesRequest. With a background color, the buttons are filled with it and the icon
     * is black or white, as SharedColorUtil decides for that color. With null, as from the
     * no-event layout, the default Button colors stay.
     */
    private LayoutElementBuilders.LayoutElement getButtonLayout(
            @NonNull DeviceParametersBuilders.DeviceParameters params, @Nullable ColorBuilders.ColorProp backgroundColor) {
        Clickable primaryChipClickable = new Clickable.Builder()
                .setOnClick(
                        new LaunchAction.Builder()
                                .setAndroidActivity(
                                        new AndroidActivity.Builder()
                                                .setClassName(getClassNameActionLeftButton())
                                                .setPackageName(getPackageName())
                                                .build())
                                .build())
                .build();

        Clickable secondaryChipClickable = new Clickable.Builder()
                .setOnClick(
                        new LaunchAction.Builder()
                                .setAndroidActivity(
                                        new AndroidActivity.Builder()
                                                .setClassName(getClassNameActionRightButton())
                                                .setPackageName(getPackageName())
                                                .build())
                                .build())
                .build();

        // Same px-to-dp conversion as in the layouts, so the buttons match the height those
        // layouts reserved for them.
        float buttonSize = getResources().getDimension(R.dimen.tile_buttons_size) / params.getScreenDensity();
        Button.Builder btnBuilder1 = new Button.Builder(
                this, primaryChipClickable)
                .setIconContent(getIconButtonLeft())
                .setSize(buttonSize)
                .setContentDescription(getString(R.string.agenda));
        Button.Builder btnBuilder2 = new Button.Builder(
                this, secondaryChipClickable).setIconContent("icon_month")
                .setSize(buttonSize)
                .setContentDescription(getString(R.string.month));

        if(backgroundColor != null) {
            ColorBuilders.ColorProp.Builder btnColorBuilder = new ColorBuilders.ColorProp.Builder().setArgb(
                    SharedColorUtil.isTextColorOnColoredBgBlack(backgroundColor.getArgb()) ? Color.BLACK : Color.WHITE);
            ButtonColors btn1Colors = new ButtonColors(backgroundColor, btnColorBuilder.build());
            ButtonColors btn2Colors = new ButtonColors(backgroundColor, btnColorBuilder.build());

            btnBuilder1.setButtonColors(btn1Colors);
            btnBuilder2.setButtonColors(btn2Colors);
        }



        // A 12 dp wide spacer separates the two buttons; its 1 dp height keeps the row from
        // growing.
        return new LayoutElementBuilders.Row.Builder()
                .setWidth(wrap())
                .setHeight(wrap())
                .addContent(btnBuilder1.build())
                .addContent(
                        new LayoutElementBuilders.Spacer.Builder()
                                .setWidth(dp(12))
                                .setHeight(dp(1))
                                .build())
                .addContent(btnBuilder2.build())
                .build();
    }

    /**
     * Builds the fallback layout shown when no item entry is valid: up to three lines of message
     * text centered above the button row. It uses fixed paddings picked by screen width and
     * uncolored buttons. It returns null when the request has no device parameters.
     */
    private LayoutElementBuilders.LayoutElement getNoEventLayout(@NonNull RequestBuilders.TileRequest requestParams) {
        DeviceParametersBuilders.DeviceParameters params = requestParams.getDeviceParameters();
        if (null != params) {
            boolean isLargeScreen = params.getScreenWidthDp() >= 210;
            int horizontalPadding = isLargeScreen ? 32 : 16;
            int topPadding = isLargeScreen ? 18 : 12;
            int bottomPadding = isLargeScreen ? 18 : 10;

            float buttonSize = getResources().getDimension(R.dimen.tile_buttons_size) / params.getScreenDensity();

            // Same sum as in getItemLayout: screen height minus the button size and both paddings.
            DimensionBuilders.DpProp contentHeight = dp(params.getScreenHeightDp() - buttonSize - topPadding - bottomPadding);

            // Column of the message followed by the button row
            LayoutElementBuilders.Column.Builder recyclerViewBuilder = new LayoutElementBuilders.Column.Builder();
            LayoutElementBuilders.Column.Builder column = new LayoutElementBuilders.Column.Builder()
                    .setWidth(expand())
                    .setHeight(contentHeight)
                    .setHorizontalAlignment(HORIZONTAL_ALIGN_CENTER);

            column.addContent(new LayoutElementBuilders.Box.Builder()
                    .setVerticalAlignment(VERTICAL_ALIGN_CENTER)
                    .setWidth(expand())
                    .setHeight(expand())
                    .addContent(
                            new Text.Builder(this, getNoUpcomingItemMessage())
                                    .setTypography(Typography.TYPOGRAPHY_TITLE2)
                                    .setMaxLines(3)
                                    .setColor(ChipColors.secondaryChipColors(Colors.DEFAULT).getSecondaryContentColor()).build())
                    .build());

            recyclerViewBuilder
                    .setModifiers(new Modifiers.Builder()
                            .setPadding(new Padding.Builder().setStart(dp(horizontalPadding))
                                    .setEnd(dp(horizontalPadding)).setBottom(dp(bottomPadding))
                                    .setTop(dp(topPadding)).build())
                            .build())
                    .setWidth(expand())
                    .setHeight(expand())
                    .setHorizontalAlignment(HORIZONTAL_ALIGN_CENTER)
                    .addContent(column.build());

            // Button row at the bottom.
            recyclerViewBuilder.addContent(
                    new LayoutElementBuilders.Box.Builder()
                            .setVerticalAlignment(VERTICAL_ALIGN_BOTTOM)
                            .setWidth(expand())
                            .setHeight(wrap())
                            .addContent(getButtonLayout(params, null))
                            .build());
            return recyclerViewBuilder.build();
        }

        return null;
    }

    /**
     * Maps every image id the layouts use to a drawable: the left button icon from
     * getIconButtonLeft(), the month, location and both checkbox icons. The left id comes from the
     * same method the buttons use, so a subclass changing it stays consistent.
     */
    @Override
    @NonNull
    protected ListenableFuture<ResourceBuilders.Resources> onResourcesRequest(
            @NonNull RequestBuilders.ResourcesRequest requestParams) {

        return Futures.immediateFuture(
                new ResourceBuilders.Resources.Builder()
                        .addIdToImageMapping(getIconButtonLeft(), new ResourceBuilders.ImageResource.Builder().setAndroidResourceByResId(
                                new ResourceBuilders.AndroidImageResourceByResId.Builder().setResourceId(R.drawable.ic_view_agenda_24dp).build()).build())
                        .addIdToImageMapping("icon_month", new ResourceBuilders.ImageResource.Builder().setAndroidResourceByResId(
                                new ResourceBuilders.AndroidImageResourceByResId.Builder().setResourceId(R.drawable.ic_view_month_24dp).build()).build())
                        .addIdToImageMapping("icon_location", new ResourceBuilders.ImageResource.Builder().setAndroidResourceByResId(
                                new ResourceBuilders.AndroidImageResourceByResId.Builder().setResourceId(R.drawable.ic_location_18dp).build()).build())
                        .addIdToImageMapping("icon_checkbox", new ResourceBuilders.ImageResource.Builder().setAndroidResourceByResId(
                                new ResourceBuilders.AndroidImageResourceByResId.Builder().setResourceId(R.drawable.ic_checkbox_small_plain).build()).build())
                        .addIdToImageMapping("icon_checkbox_checked", new ResourceBuilders.ImageResource.Builder().setAndroidResourceByResId(
                                new ResourceBuilders.AndroidImageResourceByResId.Builder().setResourceId(R.drawable.ic_checkbox_small_plain_active).build()).build())
                        .setVersion(RESOURCES_VERSION)
                        .build());
    }

    /**
     * Activity opened by the left button; a subclass can return another class name.
     */
    protected String getClassNameActionLeftButton() {
        return WatchMainTilesActivity.class.getName();
    }

    /**
     * Activity opened by the right button, the one with the month icon.
     */
    protected String getClassNameActionRightButton() {
        return WatchMonthTilesActivity.class.getName();
    }

    /**
     * Text shown by the no-event layout.
     */
    protected String getNoUpcomingItemMessage() {
        return getString(R.string.no_upcoming_event);
    }

    /**
     * Sorts the given list in place with ITEM_COMPARATOR and rebuilds mItems from it. The tile
     * settings are read again on each call. Items pass a chain of per-type skips for future items,
     * then a final test on time, today's rules, a size cap and completion.
     */
    protected void setFilteredItems(ArrayList<WatchBaseItem> items) {
        Calendar calendar = Calendar.getInstance();
        int startJulian = SharedDateTimeUtil.getJulianDay(calendar);
        long currentTimeMillis = System.currentTimeMillis();
        items.sort(WatchModelUtil.ITEM_COMPARATOR);
        mItems = new ArrayList<>();
        boolean showTasks = WatchSettingsHelper.WatchTileNextEvent.getWatchTileNextEventShowTasks(this);
        boolean showTodaysAllDayEvents = WatchSettingsHelper.WatchTileNextEvent.getWatchTileNextEventShowTodaysAllDayEvents(this);
        boolean showFutureAllDayEvents = WatchSettingsHelper.WatchTileNextEvent.getWatchTileNextEventShowFutureAllDayEvents(this);
        boolean showOnlyTodaysEvents = WatchSettingsHelper.WatchTileNextEvent.getWatchTileNextEventShowOnlyTodaysEvents(this);
        boolean showTodaysAllDayTasks = WatchSettingsHelper.WatchTileNextEvent.getWatchTileNextEventShowTodaysAllDayTasks(this);
        boolean showOnlyTodaysTasks = WatchSettingsHelper.WatchTileNextEvent.getWatchTileNextEventShowOnlyTodaysTasks(this);
        boolean agendaEventsOverMidnight = WatchSettingsHelper.Agenda.getAgendaEventsOverMidnight(this);
        boolean showTodaysBirthdays = WatchSettingsHelper.WatchTileNextEvent.getWatchTileNextEventShowTodaysBirthdays(this);
        boolean showFutureBirthdays = WatchSettingsHelper.WatchTileNextEvent.getWatchTileNextEventShowFutureBirthdays(this);

        for(WatchBaseItem item : items) {
            // Each nested skip below lets items of other types and items starting today or earlier
            // through; it removes only future items of its own type when the matching setting says
            // so.
            boolean isEvent = item instanceof WatchEvent;
            boolean isTask =  item instanceof WatchTask;
            boolean isBirthday = item instanceof WatchBirthday;

            // don't add tasks if they should not be shown
            if(isTask && !showTasks) {
                continue;
            }

            // skip future all day events unless they should be shown
            if(!isEvent || !item.drawAsAllDay() || (item.getStartDay() <= startJulian || showFutureAllDayEvents)) {
                // skip future events if only today's events should be shown
                if((!isEvent || item.getStartDay() <= startJulian || !showOnlyTodaysEvents)) {
                    // skip future tasks if only today's tasks should be shown
                    if ((!isTask || item.getStartDay() <= startJulian || !showOnlyTodaysTasks)) {
                        // skip future birthdays unless they should be shown
                        if(!isBirthday || item.getStartDay() <= startJulian || showFutureBirthdays) {
                            // Today's items can get in without being in the future: all-day items
                            // of an enabled type, and tasks due today when
                            // showTodaysTasksAfterDueTime is on. For all-day tasks this also needs
                            // showTodaysAllDayTasks.
                            boolean isToday = item.getStartDay() == startJulian;
                            boolean isTodaysTasksWithTime = isTask && isToday && (mShowTodaysTasksAfterDueTime && (!item.isAllDay() || showTodaysAllDayTasks));
                            // add today's all day items only if their type should be shown
                            boolean isTodaysAllDay = item.drawAsAllDay() &&
                                    isToday &&
                                    ((isEvent && showTodaysAllDayEvents) ||
                                            (isTask && showTodaysAllDayTasks) ||
                                            (isBirthday && showTodaysBirthdays));
                            // Example hiding by start time: an event beginning at 14:00 counts as
                            // future at 13:00 but not at 14:05. When hiding by end, it counts
                            // until its end passes. Today's all-day items never count as future
                            // and enter only through isTodaysAllDay. Of a multi-day item's
                            // instances, the non-duplicate one is kept, and a duplicate ending
                            // today only when hiding by end time, the agenda over-midnight setting
                            // is off and the item is timed.
                            boolean isFuture = mHideEventsWhen == HIDE_EVENTS_WHEN_START_TIME_OVER ?
                                    item.getMultiDayOriginalBegin() > currentTimeMillis && (!item.drawAsAllDay() || !isToday) :
                                    item.getEnd() > currentTimeMillis && (!item.drawAsAllDay() || !isToday);
                            // only keep the first instance of multi day items, except the last day when hiding by end time
                            boolean isMultiDaySingle = !item.isMultiDayDuplicate() || (item.getEndDay() == startJulian && mHideEventsWhen != HIDE_EVENTS_WHEN_START_TIME_OVER &&
                                                !agendaEventsOverMidnight && !item.drawAsAllDay());

                            // after 25 items only items of today and tomorrow are added
                            if(item.getStartDay() >= startJulian && ((isFuture && isMultiDaySingle) || isTodaysAllDay || isTodaysTasksWithTime) && (mItems.size() < 25 || item.getStartDay() <= (startJulian + 1)) && (!(item instanceof WatchTask) || !((WatchTask) item).getStatus())) {
                                // Items starting before today are never added. Once 25 items are
                                // in the list, only items of today and tomorrow are still added:
                                // with 25 items an item for the day after tomorrow is dropped, but
                                // one for tomorrow is kept. Completed tasks are never added.
                                mItems.add(item);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Image id of the left button's icon. Both getButtonLayout and onResourcesRequest use it, so
     * the two always agree.
     */
    protected String getIconButtonLeft() {
        return "icon_agenda";
    }
}
