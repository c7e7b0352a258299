/*
 * Shows the watch's agenda: upcoming events or tasks from a shared WatchEventLoader, grouped under
 * day headers in a scrolling list. A shared info screen replaces the list when the phone is
 * disconnected, the phone app is missing or onboarding is unfinished, the trial starts or ends, or
 * an update note applies. The activity registers as the loader's item and connection listener in
 * onResume, removes itself in onPause, and starts a load on each resume. Delivered items go
 * through publishItems to init, which filters, sorts and trims them and inserts headers into
 * mItems for the adapter. Adapter position 0 is a button row, and position p shows mItems[p - 1].
 */
package com.welmerel.bizcal.watch.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ComponentActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.remote.interactions.RemoteActivityHelper;
import androidx.wear.widget.WearableLinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.watch.data.WatchEventLoader;
import com.welmerel.bizcal.watch.data.settings.WatchSettingsHelper;
import com.welmerel.bizcal.watch.misc.ConnectionInfoListener;
import com.welmerel.bizcal.watch.misc.ItemReceivedListener;
import com.welmerel.bizcal.watch.misc.SendMessage;
import com.welmerel.bizcal.watch.model.WatchBaseCollection;
import com.welmerel.bizcal.watch.model.WatchBaseItem;
import com.welmerel.bizcal.watch.model.WatchEvent;
import com.welmerel.bizcal.watch.model.WatchTask;
import com.welmerel.bizcal.watch.model.util.WatchModelUtil;
import com.welmerel.bizcal.watch.ui.content.WatchItemListAdapter;
import com.welmerel.bizcal.watch.ui.content.WatchItemListScrollingLayoutCallback;
import com.welmerel.bizcal.watch.util.WatchUtil;
import com.welmerel.bizcal.watch.util.WatchVoiceInputUtil;
import com.welmerel.calendar.R;
import com.welmerel.calendar.databinding.ActivityMainBinding;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.concurrent.Executors;

/**
 * Main agenda screen and the receiver of all loader callbacks. The loader calls publishItems,
 * isDeviceConnectedResult, isPhoneAppInstalledResult and proStatusResult. The adapter calls
 * onClick and onTaskChecked. A visible mTrialOkButton means the trial intro or the update note is
 * on screen, and the connection handlers check it so they don't cover that screen.
 */
@SuppressLint("RestrictedApi")
public class WatchMainActivity extends ComponentActivity implements WatchItemListAdapter.ItemClickListener, ItemReceivedListener, WatchItemListAdapter.TaskCheckedListener, ConnectionInfoListener {

    /**
     * Extra keys for the detail screen. Item and collection travel as Gson JSON strings, and the
     * edit, delete and new-item flags come back as booleans in the result intent.
     */
    public static final String EXTRA_ITEM = "extra_item";
    public static final String EXTRA_COLLECTION = "extra_collection";
    public static final String EXTRA_COLLECTIONS = "extra_collections";
    public static final String EXTRA_ACTION_EDIT = "extra_action_edit";
    public static final String EXTRA_ACTION_DELETE = "extra_action_delete";
    public static final String EXTRA_IS_NEW_ITEM = "extra_is_new_item";
    @SuppressWarnings("unused")
    public static final String EXTRA_REMINDER = "extra_reminder";

    /**
     * Values compared against the watch setting read by getWatchAppHideEventsWhen in filterItems.
     * With the third value, timed events stay in the list after they end.
     */
    protected static final int HIDE_EVENTS_WHEN_START_TIME_OVER = 0;
    protected static final int HIDE_EVENTS_WHEN_END_TIME_OVER = 1;
    protected static final int HIDE_EVENTS_WHEN_DONT_HIDE = 2;

    public final static long HOUR_IN_MILLIS = 3600000;
    /**
     * Values of the agenda multi-day setting. handleMultiDayEventsAndEventsOverMidnight uses them
     * to decide which per-day duplicates of a multi-day event stay in the list.
     */
    public final static int MULTI_DAY_EVENTS_ONLY_START_DAY = 0;
    public final static int MULTI_DAY_EVENTS_START_AND_END_DAY = 1;
    public final static int MULTI_DAY_EVENTS_START_DAY_AND_TODAY = 2;
    public final static int MULTI_DAY_EVENTS_EVERY_DAY = 3;
    public final static int MULTI_DAY_EVENTS_START_DAY_AND_TODAY_AND_END_DAY = 4;

    /**
     * Request codes dispatched in onActivityResult. The permission code is passed only to
     * requestPermissions.
     */
    public static final int REQUEST_CODE_DETAIL_VIEW = 1;
    public static final int REQUEST_CODE_DETAIL_VIEW_SUB_TASK = 2;
    public static final int REQUEST_CODE_VOICE_INPUT = 3;
    public static final int REQUEST_CODE_VOICE_INPUT_HELP = 4;
    public static final int REQUEST_CODE_CREATE_EVENT_CONFIRMATION = 5;
    public static final int REQUEST_CODE_NOTIFICATION_PERMISSION = 101;

    /**
     * A load is forced in onResume when the last successful load time stored in settings is older
     * than this.
     */
    private final static long RELOAD_TIME = 1000 * 60 * 5; // 5 minutes

    /**
     * Sorted items with header rows between them. Index i is shown at adapter position i + 1,
     * which onClick and scrollToJulianDay rely on. It is rebuilt on every delivery and never
     * reused.
     */
    private ArrayList<WatchBaseItem> mItems;
    /**
     * Set once a non-cached, complete delivery has arrived. After that, init ignores partial
     * deliveries.
     */
    private boolean mItemsLoadedCompletelyFromPhoneBefore;
    private WatchItemListAdapter mItemListAdapter;
    private WearableRecyclerView mRecyclerView;

    /**
     * Maps a version name to the string resource shown as its update note. showUpdateDialog looks
     * up only its own hard-coded version name here.
     */
    private HashMap<String, Integer> mUpdateDialog = new HashMap<String, Integer>() {{
        put("2.51.3", R.string.update_dialog_v251300);
    }};

    protected WatchEventLoader mEventLoader;
    /**
     * Start time of a day to jump to, copied from the loader in onResume. -1 means no jump, and
     * init resets it to -1 after scrolling once.
     */
    private long mScrollToDayStartTime;
    /**
     * Date passed to voice input as the base for relative phrases. It is -1 when started from the
     * top button, or the begin time of the first item under a tapped header.
     */
    private long mVoiceInputRelativeDate;

    private ScrollView mInfoScrollView;
    private TextView mPhoneOrAppMissingText;
    private Button mButtonInstall;
    private ImageButton mTrialOkButton;
    private TextView mUpdateText, mVersionNumber;
    private ImageView mImageDisconnected;
    private FrameLayout mSlideInButtonsLayout;
    private FrameLayout mMainListLayout;

    /**
     * The trial state from the previous proStatusResult call. It lets that method detect a switch
     * from ended trial to pro.
     */
    private boolean mTrialEnded;

    /**
     * Julian day number of today, computed once in onCreate. filterItems and
     * addHeaderAndSortEvents use it to find today and to drop past days.
     */
    private int mJulianToday;

    private int mMinScrollUp, mMinScrollDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityMainBinding binding = ActivityMainBinding.inflate(getLayoutInflater());
        setTheme(R.style.MainTheme);
        setContentView(binding.getRoot());

        mRecyclerView = binding.recyclerLauncherView;

        mInfoScrollView = binding.infoScrollView;
        mPhoneOrAppMissingText = binding.phoneOrAppMissing;
        mButtonInstall = binding.buttonInstall;
        mTrialOkButton = binding.trialButtonOk;
        mImageDisconnected = binding.imageDisconnected;
        mSlideInButtonsLayout = binding.slideInButtonsLayout;
        mMainListLayout = binding.mainListLayout;
        mVersionNumber = binding.updateVersion;
        mUpdateText = binding.updateText;

        WatchUtil.colorizeDrawable(binding.overlayButtonToday.getDrawable(), ContextCompat.getColor(this, com.welmerel.calendar.R.color.icon_color_light));
        WatchUtil.colorizeDrawable(mImageDisconnected.getDrawable(), ContextCompat.getColor(this, com.welmerel.calendar.R.color.icon_color_light));
        WatchUtil.colorizeDrawable(mTrialOkButton.getDrawable(), ContextCompat.getColor(this, com.welmerel.calendar.R.color.card_view_color));

        // Scroll deltas that toggle the slide-in buttons, scaled to the screen by integer
        // division. For a 454 px screen: up = -454 / 227 = -2, down = 454 / 75 = 6.
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        mMinScrollUp = -screenHeight / 227; //in px
        mMinScrollDown = screenHeight / 75; //in px
        mRecyclerView.setCircularScrollingGestureEnabled(false);

        WatchItemListScrollingLayoutCallback scrollingCallback = new WatchItemListScrollingLayoutCallback();
        WearableLinearLayoutManager wearableLinearLayoutManager = new WearableLinearLayoutManager(this, scrollingCallback);

        mRecyclerView.setLayoutManager(wearableLinearLayoutManager);
        mItemListAdapter = new WatchItemListAdapter(this);
        // The adapter reports both row taps and task checkbox toggles back to this activity.
        mItemListAdapter.setClickListener(this, this);
        mRecyclerView.setAdapter(mItemListAdapter);
        mRecyclerView.setVerticalScrollBarEnabled(false);
        mRecyclerView.requestFocus();

        // first initialization - toolbar slides up automatically
        final Transition transition = new Slide();
        // One Slide transition is used for every show and hide of the button layout. The root view
        // is passed to beginDelayedTransition, so the change is animated.
        transition.setDuration(300);
        transition.setStartDelay(0);
        transition.addTarget(mSlideInButtonsLayout);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each time scrolling stops, a hide is posted 1.5 s later. The visibility is
                // checked again when it runs, because the user may have scrolled or the layout may
                // have changed meanwhile.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (mSlideInButtonsLayout != null && mSlideInButtonsLayout.getVisibility() == View.VISIBLE) {
                            TransitionManager.beginDelayedTransition(binding.getRoot(), transition);
                            mSlideInButtonsLayout.setVisibility(View.GONE);
                        }
                    }, 1500);
                }
            }


            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int currentScrollPosition = wearableLinearLayoutManager.findFirstVisibleItemPosition();

                // Shows the layout on a quick upward scroll once more than five rows are above,
                // and hides it on a quick downward scroll or near the top. At first visible
                // position exactly 5, only the dy thresholds act. Example: dy = -3 with up = -2 at
                // position 8 shows it.
                if (dy < mMinScrollUp && currentScrollPosition > 5 && mSlideInButtonsLayout.getVisibility() == View.GONE) {
                    //scroll up + scrollPosition > 5 -> show
                    TransitionManager.beginDelayedTransition(binding.getRoot(), transition);
                    mSlideInButtonsLayout.setVisibility(View.VISIBLE);
                } else if ((dy > mMinScrollDown || currentScrollPosition < 5) && mSlideInButtonsLayout.getVisibility() == View.VISIBLE) {
                    //scroll down or scrollPosition < 5 -> hide
                    TransitionManager.beginDelayedTransition(binding.getRoot(), transition);
                    mSlideInButtonsLayout.setVisibility(View.GONE);
                }
            }


        });

        // Tapping the floating buttons jumps straight to adapter position 0, the button row.
        mSlideInButtonsLayout.setOnClickListener(view -> mRecyclerView.scrollToPosition(0));


        Calendar today = Calendar.getInstance();
        // This day is not recomputed in onResume, so filtering and header building keep the
        // creation day for as long as this instance lives.
        mJulianToday = SharedDateTimeUtil.getJulianDay(today);

        mEventLoader = WatchEventLoader.getInstance(getApplicationContext());
        setTasksMode();

        // Sets the loader's last start time to 0 when this activity holds no list, or only items
        // without ids. The && chain stops early, so allItemsWithoutItemId is only reached with a
        // non-empty mItems.
        if (mItems == null || mItems.isEmpty() || allItemsWithoutItemId()) {
            mEventLoader.setLastLoaderStartedTime(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTasksMode();
        // The loader's value is copied and then cleared to -1, so each request to jump to a day is
        // used by one onResume only. Setting the adapter again rebinds the list before the jump.
        mScrollToDayStartTime = mEventLoader.getScrollToDayStartTime();

        // Refresh adapter
        if (mScrollToDayStartTime != -1) {
            mRecyclerView.setAdapter(mItemListAdapter);
            mEventLoader.setScrollToDayStartTime(-1);
        }

        mEventLoader.setItemsReceivedListener(this);
        mEventLoader.setConnectionInfoListener(this);

        // Example: with the last load at now minus 6 minutes, now minus 5 minutes is later than
        // it, so forceReloading is true and loadItems reloads even if it has data.
        boolean forceReloading = System.currentTimeMillis() - RELOAD_TIME > WatchSettingsHelper.EventLoader.getLastTimeEventsLoaded(this);
        boolean loadingStarted = mEventLoader.loadItems(forceReloading);

        // When loadItems reports that no load started, the pro status is still requested, so
        // proStatusResult runs on every resume.
        if (!loadingStarted) {
            mEventLoader.loadProStatus();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the listeners stops the shared loader from calling into a paused activity.
        // onResume sets them again.
        mEventLoader.setItemsReceivedListener(null);
        mEventLoader.setConnectionInfoListener(null);
    }

    /**
     * Sets events mode on the loader before any load in onCreate and onResume. It is protected so
     * a subclass can choose another mode.
     */
    protected void setTasksMode() {
        mEventLoader.setTasksMode(false);
    }

    /**
     * Removes items in place through the iterator, according to watch settings. Each item is
     * dropped by the first matching rule. All-day events of past days are not handled here;
     * addHeaderAndSortEvents skips them.
     */
    private void filterItems(ArrayList<WatchBaseItem> items) {
        long nowMillis = System.currentTimeMillis();
        Iterator<WatchBaseItem> iterator = items.iterator();

        while (iterator.hasNext()) {
            WatchBaseItem item = iterator.next();
            boolean isEvent = item instanceof WatchEvent;
            boolean isTask = item instanceof WatchTask;
            // Compares the stored start day with the day from onCreate, not with the current date.
            boolean isToday = item.getStartDay() == mJulianToday;

            //watch show todays all day events
            if (isEvent && item.drawAsAllDay() && isToday && !WatchSettingsHelper.WatchApp.getWatchAppShowTodaysAllDayEvents(this)) {
                iterator.remove();
                continue;
            }

            //watch show future all day events
            if (isEvent && item.drawAsAllDay() && item.getStartDay() > mJulianToday && !WatchSettingsHelper.WatchApp.getWatchAppShowFutureAllDayEvents(this)) {
                iterator.remove();
                continue;
            }

            //watch hide event when (hide event after start-time/end-time)
            if (isEvent && !item.drawAsAllDay() && item.getBegin() < nowMillis && WatchSettingsHelper.WatchApp.getWatchAppHideEventsWhen(this) == HIDE_EVENTS_WHEN_START_TIME_OVER) {
                iterator.remove();
                continue;
            }

            // Timed events are dropped after their begin or their end, depending on the setting.
            // With HIDE_EVENTS_WHEN_DONT_HIDE neither check matches.
            if (isEvent && !item.drawAsAllDay() && item.getEnd() < nowMillis && WatchSettingsHelper.WatchApp.getWatchAppHideEventsWhen(this) == HIDE_EVENTS_WHEN_END_TIME_OVER) {
                iterator.remove();
                continue;
            }

            //watch show todays all day tasks
            if (isTask && item.isAllDay() && isToday && !WatchSettingsHelper.WatchApp.getWatchAppShowTodaysAllDayTasks(this)) {
                iterator.remove();
                continue;
            }

            //watch show todays tasks after due time
            if (isTask && !item.isAllDay() && item.getBegin() < nowMillis && !WatchSettingsHelper.WatchApp.getWatchAppShowTodaysTasksAfterDueTime(this)) {
                iterator.remove();
            }
        }
    }

    /**
     * Builds the displayed list from one delivery, then hands it to the adapter and performs any
     * pending day jump. The input list is filtered, sorted and trimmed in place.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void init(ArrayList<WatchBaseItem> items, boolean isAllItemsLoadedCompletely) {
        filterItems(items);
        addHeaderAndSortEvents(items);

        // By this point mItems has already been replaced by addHeaderAndSortEvents, so the
        // emptiness test is on the new list. A partial delivery is not shown if it yields no rows,
        // or if a complete phone load was shown before.
        if ((mItems == null || mItems.isEmpty() || mItemsLoadedCompletelyFromPhoneBefore) && !isAllItemsLoadedCompletely) {
            return;
        }

        // The list adapter in the tree takes no tasks-mode flag; in tasks mode the loader already
        // delivers tasks only.
        mItemListAdapter.setItems(mItems, mEventLoader.getSyncedUntilJulianDay());
        mRecyclerView.setVerticalScrollBarEnabled(true);
        mItemListAdapter.notifyDataSetChanged();

        // A jump requested through onResume is done only after the new list is in the adapter. The
        // local UTC offset is applied when converting the time to a Julian day.
        if (mScrollToDayStartTime > 0) {
            int julianDay = SharedDateTimeUtil.getJulianDay(mScrollToDayStartTime, TimeZone.getDefault().getOffset(mScrollToDayStartTime));
            scrollToJulianDay(julianDay);
            mScrollToDayStartTime = -1;
        }
    }

    /**
     * Scrolls to the first day header at or after the given day. The linear scan relies on headers
     * being in ascending day order.
     */
    private void scrollToJulianDay(int day) {
        for (int i = 0; i < mItems.size(); i++) {
            WatchBaseItem item = mItems.get(i);

            if (item.isHeaderEvent() && item.getStartDay() >= day) {
                // The adapter's row 0 is the button row, so mItems index i is adapter position i +
                // 1. Example: headers at index 0 (day 100) and 3 (day 102); a jump to day 101
                // scrolls to position 4, the day 102 header.
                mRecyclerView.scrollToPosition(i + 1);
                return;
            }
        }

        mRecyclerView.scrollToPosition(mItems.size()); // no matching day -> scroll to the end of the list
    }

    /**
     * Rebuilds mItems from scratch: sorts, trims multi-day duplicates, drops days before today,
     * and inserts a header WatchEvent before each new day. An empty input leaves mItems empty but
     * not null.
     */
    private synchronized void addHeaderAndSortEvents(ArrayList<WatchBaseItem> items) {
        mItems = new ArrayList<>();

        if (items.isEmpty()) {
            return;
        }

        // Sorting comes first because header insertion only compares each item with the previous
        // day, so items of one day must be adjacent.
        items.sort(WatchModelUtil.ITEM_COMPARATOR);
        handleMultiDayEventsAndEventsOverMidnight(items);

        long tzOffset;
        TimeZone tz = TimeZone.getDefault();
        // lastDay starts at 0, so the first kept item always gets a header unless its computed day
        // is 0.
        int lastDay = 0, itemDay;

        for (WatchBaseItem item : items) {
            // items of days in the past are skipped
            if (item.getStartDay() >= mJulianToday) {
                // All-day items use offset 0 while timed items use the local zone offset at their
                // begin time. The header day comes from the begin time, while the past-day test
                // uses the stored start day.
                tzOffset = item.isAllDay() ? 0 : tz.getOffset(item.getBegin());
                itemDay = SharedDateTimeUtil.getJulianDay(item.getBegin(), tzOffset);

                // Example: kept items on days 200, 200 and 201 produce [header 200, a, b, header
                // 201, c].
                if (lastDay != itemDay) {
                    // New day, new header
                    WatchBaseItem headerItem = new WatchEvent();
                    headerItem.setStartDay(itemDay);
                    headerItem.setHeaderEvent(true);
                    mItems.add(headerItem);
                    lastDay = itemDay;
                }

                mItems.add(item);
            }
        }
    }

    /**
     * Removes per-day duplicates of multi-day events according to two agenda settings. Items that
     * are not flagged as duplicates are never removed here.
     */
    private void handleMultiDayEventsAndEventsOverMidnight(ArrayList<WatchBaseItem> items) {
        int multiDayEvents = WatchSettingsHelper.Agenda.getAgendaMultiDayEvents(this);
        boolean agendaEventsOverMidnight = WatchSettingsHelper.Agenda.getAgendaEventsOverMidnight(this);

        // Showing every day with the over-midnight option off keeps all duplicates, so no pass is
        // needed.
        if (multiDayEvents == MULTI_DAY_EVENTS_EVERY_DAY && !agendaEventsOverMidnight) {
            // nothing to remove
            return;
        }

        // Uses a fresh Julian day for today here, not mJulianToday.
        int today = SharedDateTimeUtil.getJulianDay(java.util.Calendar.getInstance());
        Iterator<WatchBaseItem> iterator = items.iterator();

        while (iterator.hasNext()) {
            WatchBaseItem item = iterator.next();

            // Applies only to items whose original start day differs from the end day. Start-only
            // drops all duplicates. Start-and-end keeps the duplicate dated on the end day.
            // Start-and-today keeps today's duplicate. The four-way option keeps both today's and
            // the end day's.
            if (multiDayEvents != MULTI_DAY_EVENTS_EVERY_DAY && item.getMultiDayOriginalStartDay() != item.getEndDay()) {
                // multi-day event exists -> remove according to preference settings
                if ((multiDayEvents == MULTI_DAY_EVENTS_ONLY_START_DAY && item.isMultiDayDuplicate()) ||
                        (multiDayEvents == MULTI_DAY_EVENTS_START_AND_END_DAY && item.isMultiDayDuplicate() && item.getStartDay() != item.getEndDay()) ||
                        (multiDayEvents == MULTI_DAY_EVENTS_START_DAY_AND_TODAY && item.isMultiDayDuplicate() && item.getStartDay() != today) ||
                        (multiDayEvents == MULTI_DAY_EVENTS_START_DAY_AND_TODAY_AND_END_DAY && item.isMultiDayDuplicate() && item.getStartDay() != today &&
                                item.getStartDay() != item.getEndDay())) {
                    iterator.remove();
                    continue;
                }
            }

            // Drops the next-day duplicate of an event that ends before its original start minute.
            // Example: original start minute 1320 on day 50, duplicate on day 51 with end minute
            // 60; since 60 < 1320, the duplicate is removed.
            if (agendaEventsOverMidnight && item.isMultiDayDuplicate() && item.getStartDay() - 1 == item.getMultiDayOriginalStartDay() && item.getEndMinute() < item.getMultiDayOriginalStartMinute()) {
                // if agenda events-over-midnight is enabled the duplicate is removed if it ends on the next day before its original start time
                iterator.remove();
            }
        }
    }

    private void startVoiceInput() {
        WatchVoiceInputUtil.startVoiceInput(this);
    }

    /**
     * Position 0 is the button row, and each button is identified by its view tag, which must be
     * set. Other positions map to mItems[position - 1]. Positions outside the list are ignored.
     */
    @Override
    public void onClick(View view, int position) {
        if (position == 0) {
            // Voice input from the top button has no base date, so mVoiceInputRelativeDate is set
            // to -1.
            if (view.getTag().equals("voice_input")) {
                mVoiceInputRelativeDate = -1;
                startVoiceInput();
            } else if (view.getTag().equals("month_view")) {
                startActivity(getMonthIntent());
            }
        } else if (position > 0 && (position - 1) < mItems.size()) {
            // The position is one past the index, because row 0 is not an item.
            WatchBaseItem item = mItems.get(position - 1);

            if (item.isHeaderEvent()) {
                if (!mEventLoader.isDeviceDisconnected()) {
                    // mItems.get(position) is the item right after the tapped header, the first
                    // item of that day, and its begin time becomes the base date. Voice input from
                    // a header is skipped while the phone is disconnected.
                    mVoiceInputRelativeDate = mItems.get(position).getBegin();
                    startVoiceInput();
                }
            } else {
                Intent intent = new Intent(this, WatchDetailActivity.class);
                // The item's collection is looked up by id and sent along. If none matches or the
                // list is null, EXTRA_COLLECTION is simply absent.
                ArrayList<WatchBaseCollection> collections = mEventLoader.getCollections();

                if (collections != null) {
                    for (WatchBaseCollection collection : collections) {
                        if (collection.getId().equals(item.getCollectionId())) {
                            intent.putExtra(EXTRA_COLLECTION, WatchModelUtil.getGson().toJson(collection));
                            break;
                        }
                    }
                }

                intent.putExtra(EXTRA_ITEM, WatchModelUtil.getGson().toJson(item));
                startActivityForResult(intent, REQUEST_CODE_DETAIL_VIEW);
            }
        }
    }

    /**
     * The flags bring an existing month screen to the front instead of stacking another copy. The
     * method is protected so a subclass can open a different screen.
     */
    protected Intent getMonthIntent() {
        Intent intent = new Intent(this, WatchMonthActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        return intent;
    }

    /**
     * Returns true for an empty list. It needs mItems to be non-null.
     */
    private boolean allItemsWithoutItemId() {
        for (WatchBaseItem event : mItems) {
            if (event.getItemId() != null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Passes the toggled task to the loader, which handles the update.
     */
    @Override
    public void onTaskChecked(WatchBaseItem taskItem) {
        mEventLoader.updateCheckedTask(taskItem);
    }

    /**
     * Routes results back to the loader or voice-input helper. Each branch runs only for
     * RESULT_OK, and reads from data, which is expected to be present in that case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_DETAIL_VIEW && resultCode == RESULT_OK) {
            // Edit is checked first, so a result carrying both flags is treated as an edit.
            if (data.getBooleanExtra(EXTRA_ACTION_EDIT, false)) {
                mEventLoader.updateItem(data);
            } else if (data.getBooleanExtra(EXTRA_ACTION_DELETE, false)) {
                mEventLoader.deleteItem(data);
            }
        } else if (requestCode == REQUEST_CODE_VOICE_INPUT && resultCode == RESULT_OK) {
            // Recognized phrases are parsed against the loader's collections, the base date chosen
            // in onClick, and the current tasks mode.
            WatchVoiceInputUtil.extractEventDataFromMatches(data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS), mEventLoader.getCollections(), mVoiceInputRelativeDate, mEventLoader.getTasksMode(), this);
        } else if (requestCode == REQUEST_CODE_VOICE_INPUT_HELP && resultCode == RESULT_OK) {
            WatchVoiceInputUtil.startVoiceInput(this);
        } else if (requestCode == REQUEST_CODE_CREATE_EVENT_CONFIRMATION && resultCode == RESULT_OK) {
            // A confirmed new item is sent to the loader only while the phone is connected.
            // Otherwise the loader shows its error.
            if (mEventLoader.isDeviceConnected()) {
                mEventLoader.insertItem(data);
            } else {
                mEventLoader.showErrorMessage();
            }
        }
    }

    /**
     * Called by the loader with cached or phone data, partial or complete. An empty cached
     * delivery never clears the list; it only shows the pairing message when disconnected.
     */
    @Override
    public void publishItems(ArrayList<WatchBaseItem> newItems, boolean isCached, boolean isAllItemsLoadedCompletely) {
        if (isCached && (newItems == null || newItems.isEmpty())) {
            if (mEventLoader.isDeviceDisconnected()) {
                showPairDeviceMessage();
            }
        } else {
            init(newItems, isAllItemsLoadedCompletely);

            // The flag is set after init, so init's check uses the state from before this
            // delivery.
            if (!isCached && isAllItemsLoadedCompletely) {
                mItemsLoadedCompletelyFromPhoneBefore = true;
            }

            // While the trial is ended, every delivery shows the trial-ended screen again instead
            // of the permission request or the update note.
            if (mEventLoader.getTrialEnded()) {
                proStatusResult(false, true);
            } else {
                askForNotificationPermission();
                showUpdateDialog();
            }
        }
    }

    /**
     * Shows the update note for the hard-coded version at most once. The version code is stored
     * once it is dismissed, or at once for installs younger than a week.
     */
    private void showUpdateDialog() {
        final int versionCode = 2532;
        final String versionName = "2.53.2";

        // Both conditions must hold: the note was not yet shown up to this version code, and the
        // map has text for this version name.
        if (WatchSettingsHelper.Setup.getUpdateDialogShownUntilVersion(this) < versionCode && mUpdateDialog.containsKey(versionName)) {
            try {
                PackageManager manager = getPackageManager();

                if (manager == null) {
                    return;
                }

                PackageInfo info = manager.getPackageInfo("com.welmerel.bizcal", 0);

                if (info == null) {
                    return;
                }

                // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which still fits in an int. Installs
                // younger than that are marked as having seen the note without showing it.
                if (info.firstInstallTime > System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000) {
                    WatchSettingsHelper.Setup.setUpdateDialogShownUntilVersion(this, versionCode);
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, nothing is stored, so the check runs again on the
                // next delivery.
                return;
            }

            // Reuses the shared info screen. The visible OK button from here on also stops
            // connection messages from covering the note.
            mMainListLayout.setVisibility(View.GONE);
            mInfoScrollView.setVisibility(View.VISIBLE);
            mPhoneOrAppMissingText.setVisibility(View.GONE);
            mButtonInstall.setVisibility(View.GONE);
            mImageDisconnected.setVisibility(View.GONE);
            mTrialOkButton.setVisibility(View.VISIBLE);
            mVersionNumber.setVisibility(View.VISIBLE);
            mUpdateText.setVisibility(View.VISIBLE);
            mVersionNumber.setText(versionName);

            Integer resId = mUpdateDialog.get(versionName);

            if (resId != null) {
                mUpdateText.setText(resId);
            }

            // Dismissing restores the list and stores the version code, so the note is not shown
            // again.
            mTrialOkButton.setOnClickListener(v -> {
                mMainListLayout.setVisibility(View.VISIBLE);
                mInfoScrollView.setVisibility(View.GONE);
                mTrialOkButton.setVisibility(View.GONE);
                mVersionNumber.setVisibility(View.GONE);
                mUpdateText.setVisibility(View.GONE);
                WatchSettingsHelper.Setup.setUpdateDialogShownUntilVersion(this, versionCode);
                mRecyclerView.requestFocus();
            });
        }
    }

    /**
     * Skipped while the trial intro or update note is up (OK button visible) and while the trial
     * is ended, so those screens stay on top.
     */
    private void showPairDeviceMessage() {
        if (mTrialOkButton.getVisibility() != View.VISIBLE && !mEventLoader.getTrialEnded()) {
            mMainListLayout.setVisibility(View.GONE);
            mInfoScrollView.setVisibility(View.VISIBLE);
            mPhoneOrAppMissingText.setVisibility(View.VISIBLE);
            mPhoneOrAppMissingText.setText(R.string.connect_android_phone);
            mButtonInstall.setVisibility(View.GONE);
            mImageDisconnected.setVisibility(View.VISIBLE);
        }
    }

    /**
     * runOnUiThread is used because views are changed here. The adapter's disconnected state is
     * updated on every call; the screen switching happens only on the initial launch result.
     */
    @Override
    public void isDeviceConnectedResult(boolean isConnected, String deviceName, boolean isInitialLaunch) {
        this.runOnUiThread(() -> {
            mItemListAdapter.setIsDeviceDisconnected(!isConnected);

            // Connection messages never replace the trial or update screens, or the trial-ended
            // screen.
            if (isInitialLaunch && mTrialOkButton.getVisibility() != View.VISIBLE && !mEventLoader.getTrialEnded()) {
                if (isConnected) {
                    if (WatchSettingsHelper.Setup.getPhoneAppNotInstalledOrOnboardingNotFinished(this)) {
                        mPhoneOrAppMissingText.setText(R.string.finish_onboarding);
                        mPhoneOrAppMissingText.setVisibility(View.VISIBLE);
                        mMainListLayout.setVisibility(View.GONE);
                        mInfoScrollView.setVisibility(View.VISIBLE);
                        mImageDisconnected.setVisibility(View.VISIBLE);
                    } else {
                        mPhoneOrAppMissingText.setVisibility(View.GONE);
                        mMainListLayout.setVisibility(View.VISIBLE);
                        mInfoScrollView.setVisibility(View.GONE);
                        mImageDisconnected.setVisibility(View.GONE);
                        mRecyclerView.requestFocus();
                    }

                    mButtonInstall.setVisibility(View.GONE);

                    // A non-null but empty device name resets the loader's start time and starts a
                    // load without forcing it.
                    if (deviceName != null && deviceName.isEmpty()) {
                        mEventLoader.setLastLoaderStartedTime(0);
                        mEventLoader.loadItems(false);
                    }
                } else if (mItems == null || mItems.isEmpty()) {
                    // While disconnected and with no list, cached items are loaded if the loader
                    // has ones younger than its maximum age. Only otherwise is the pairing message
                    // shown.
                    if (mEventLoader.hasItemsToLoadFromSharedPreferences(WatchEventLoader.SHARED_PREFERENCES_MAX_VALID_TIME)) {
                        mEventLoader.loadItemsFromSharedPreferences();
                    } else {
                        showPairDeviceMessage();
                    }
                }
            }
        });
    }

    /**
     * Switches between the install prompt and the list or onboarding message. The change is made
     * on the UI thread, and not while a dialog or the trial-ended screen is up.
     */
    @Override
    public void isPhoneAppInstalledResult(boolean isInstalled, String deviceName) {
        this.runOnUiThread(() -> {
            if (mTrialOkButton.getVisibility() != View.VISIBLE && !mEventLoader.getTrialEnded()) {
                if (!isInstalled) {
                    // The flag is stored so later calls keep showing the onboarding message
                    // instead of the list.
                    WatchSettingsHelper.Setup.setPhoneAppNotInstalledOrOnboardingNotFinished(this, true);

                    mMainListLayout.setVisibility(View.GONE);
                    mInfoScrollView.setVisibility(View.VISIBLE);
                    mPhoneOrAppMissingText.setVisibility(View.VISIBLE);
                    mPhoneOrAppMissingText.setText(R.string.phone_app_missing);
                    mImageDisconnected.setVisibility(View.GONE);
                    mButtonInstall.setText(R.string.attachment_snackbar_install);
                    mButtonInstall.setVisibility(View.VISIBLE);
                    mButtonInstall.setOnClickListener(v -> {
                        // The button opens the store page for the phone app on the paired phone
                        // through RemoteActivityHelper, then shows a toast on the watch.
                        Intent intent = new Intent(Intent.ACTION_VIEW)
                                .addCategory(Intent.CATEGORY_BROWSABLE)
                                .setData(Uri.parse("http://play.google.com/store/apps/details?id=com.welmerel.bizcal"));

                        // Opens the store page on the paired phone, not on the watch. The helper
                        // runs its callbacks on the main executor.
                        RemoteActivityHelper remoteActivityHelper = new RemoteActivityHelper(this, ContextCompat.getMainExecutor(this));
                        remoteActivityHelper.startRemoteActivity(intent);

                        Toast.makeText(this, R.string.opening_play_store_on_phone, Toast.LENGTH_LONG).show();
                    });
                } else {
                    if (WatchSettingsHelper.Setup.getPhoneAppNotInstalledOrOnboardingNotFinished(this)) {
                        mPhoneOrAppMissingText.setText(R.string.finish_onboarding);
                        mPhoneOrAppMissingText.setVisibility(View.VISIBLE);
                        mMainListLayout.setVisibility(View.GONE);
                        mInfoScrollView.setVisibility(View.VISIBLE);
                        mImageDisconnected.setVisibility(View.VISIBLE);
                    } else {
                        mPhoneOrAppMissingText.setVisibility(View.GONE);
                        mMainListLayout.setVisibility(View.VISIBLE);
                        mInfoScrollView.setVisibility(View.GONE);
                        mImageDisconnected.setVisibility(View.GONE);
                        mRecyclerView.requestFocus();
                    }

                    mButtonInstall.setVisibility(View.GONE);
                    // Once the app is installed, any OK button is hidden too.
                    mTrialOkButton.setVisibility(View.GONE);

                    // Same as in isDeviceConnectedResult: an empty, non-null device name starts a
                    // reload with a zero last-start time.
                    if (deviceName != null && deviceName.isEmpty()) {
                        mEventLoader.setLastLoaderStartedTime(0);
                        mEventLoader.loadItems(false);
                    }
                }
            }
        });
    }

    /**
     * Asks once for POST_NOTIFICATIONS on API 33 and later, and only if notifications are off and
     * the permission is not granted. It returns early when the stored asked flag is set.
     */
    private void askForNotificationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || WatchSettingsHelper.Setup.getAskedForNotificationPermission(this)) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Nothing is requested when notifications are already enabled. The asked flag then stays
        // unset, so the check repeats on later deliveries.
        if (!notificationManager.areNotificationsEnabled()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE_NOTIFICATION_PERMISSION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any result, for any request code and whether granted or not, marks the permission as
        // asked, so askForNotificationPermission won't ask again.
        WatchSettingsHelper.Setup.setAskedForNotificationPermission(this, true);
    }

    /**
     * Switches between the list, the trial intro and the trial-ended screen. It is called by the
     * loader and by publishItems. Pro status with an active trial changes nothing except
     * mTrialEnded.
     */
    @Override
    public void proStatusResult(boolean isPro, boolean trialEnded) {
        // Uses the previous mTrialEnded, so the list is restored only when a trial that had ended
        // turns into pro.
        if (mTrialEnded && isPro) {
            mPhoneOrAppMissingText.setVisibility(View.GONE);
            mButtonInstall.setVisibility(View.GONE);
            mImageDisconnected.setVisibility(View.GONE);
            mMainListLayout.setVisibility(View.VISIBLE);
            mInfoScrollView.setVisibility(View.GONE);
            mTrialOkButton.setVisibility(View.GONE);
            mVersionNumber.setVisibility(View.GONE);
            mUpdateText.setVisibility(View.GONE);
            mRecyclerView.requestFocus();
        }

        // Stored before the branches below, so the next call compares against this result.
        mTrialEnded = trialEnded;

        // The intro is shown until its OK button stores the hint as shown. Its visible OK button
        // also blocks the connection messages.
        if (!isPro && !trialEnded && !WatchSettingsHelper.Setup.getTrialHintShown(this)) {
            runOnUiThread(() -> {
                mMainListLayout.setVisibility(View.GONE);
                mInfoScrollView.setVisibility(View.VISIBLE);
                mPhoneOrAppMissingText.setVisibility(View.VISIBLE);
                mPhoneOrAppMissingText.setText(R.string.watch_trial_intro);
                mImageDisconnected.setVisibility(View.GONE);
                mButtonInstall.setVisibility(View.GONE);
                mTrialOkButton.setVisibility(View.VISIBLE);
                mVersionNumber.setVisibility(View.GONE);
                mUpdateText.setVisibility(View.GONE);
                mTrialOkButton.setOnClickListener(v -> {
                    WatchSettingsHelper.Setup.setTrialHintShown(this, true);
                    mPhoneOrAppMissingText.setVisibility(View.GONE);
                    mButtonInstall.setVisibility(View.GONE);
                    mImageDisconnected.setVisibility(View.GONE);
                    mMainListLayout.setVisibility(View.VISIBLE);
                    mInfoScrollView.setVisibility(View.GONE);
                    mTrialOkButton.setVisibility(View.GONE);
                    mRecyclerView.requestFocus();
                });
            });
        } else if (trialEnded && !isPro) {
            // Trial ended and not pro: the OK button is hidden and the install button becomes a
            // go-pro button.
            runOnUiThread(() -> {
                mMainListLayout.setVisibility(View.GONE);
                mInfoScrollView.setVisibility(View.VISIBLE);
                mPhoneOrAppMissingText.setVisibility(View.VISIBLE);
                mPhoneOrAppMissingText.setText(R.string.watch_trial_ended);
                mImageDisconnected.setVisibility(View.GONE);
                mTrialOkButton.setVisibility(View.GONE);
                mVersionNumber.setVisibility(View.GONE);
                mUpdateText.setVisibility(View.GONE);
                mButtonInstall.setText(R.string.go_pro);
                mButtonInstall.setVisibility(View.VISIBLE);
                mButtonInstall.setOnClickListener(v -> {
                    // Sends a "/go_pro" message to the phone through SendMessage and tells the
                    // user the phone will show the offer.
                    new SendMessage("/go_pro", "", this, this).start();
                    Toast.makeText(this, R.string.opening_go_pro_on_phone, Toast.LENGTH_SHORT).show();
                });
            });
        }
    }
}
