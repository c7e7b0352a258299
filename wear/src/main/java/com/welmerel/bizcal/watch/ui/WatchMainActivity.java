/*
 * Shows the watch's agenda list of upcoming events and tasks, and swaps it for status screens when
 * the phone, the phone app or the trial state needs attention. The shared WatchEventLoader
 * delivers items through publishItems; init passes them to addHeaderAndSortEvents, which sorts
 * them, drops multi-day copies according to the agenda settings and inserts a day header before
 * each new day. The adapter draws one extra top row, so adapter position p maps to mItems index p
 * - 1 in onClick and scrollToJulianDay. Connection, install and pro-status callbacks toggle the
 * same views (list layout, message text, install button, trial OK button), and a visible trial OK
 * button or an ended trial blocks the connection screens from overwriting it. Listeners are
 * attached in onResume and removed in onPause, so loader results reach the activity only while it
 * is in the foreground.
 */
package com.welmerel.bizcal.watch.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ComponentActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.remote.interactions.RemoteActivityHelper;
import androidx.wear.widget.WearableLinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.watch.data.WatchEventLoader;
import com.welmerel.bizcal.watch.data.settings.WatchSettingsHelper;
import com.welmerel.bizcal.watch.misc.ConnectionInfoListener;
import com.welmerel.bizcal.watch.misc.ItemReceivedListener;
import com.welmerel.bizcal.watch.misc.SendMessage;
import com.welmerel.bizcal.watch.model.WatchBaseCollection;
import com.welmerel.bizcal.watch.model.WatchBaseItem;
import com.welmerel.bizcal.watch.model.WatchEvent;
import com.welmerel.bizcal.watch.model.util.WatchModelUtil;
import com.welmerel.bizcal.watch.ui.content.WatchItemListAdapter;
import com.welmerel.bizcal.watch.ui.content.WatchItemListScrollingLayoutCallback;
import com.welmerel.bizcal.watch.util.WatchUtil;
import com.welmerel.bizcal.watch.util.WatchVoiceInputUtil;
import com.welmerel.calendar.databinding.ActivityMainBinding;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.concurrent.Executors;

/**
 * Activity implementing the adapter's click and task-check callbacks and the loader's item and
 * connection callbacks, which the loader receives as this in onResume.
 */
@SuppressLint("RestrictedApi")
public class WatchMainActivity extends ComponentActivity implements WatchItemListAdapter.ItemClickListener,
        ItemReceivedListener, WatchItemListAdapter.TaskCheckedListener, ConnectionInfoListener {

    /**
     * Intent extra keys; EXTRA_COLLECTION and EXTRA_ITEM carry Gson JSON to the detail screen, and
     * EXTRA_ACTION_EDIT and EXTRA_ACTION_DELETE are read back in onActivityResult.
     */
    public static final String EXTRA_COLLECTIONS = "extra_collections";
    public static final String EXTRA_COLLECTION = "extra_collection";
    public static final String EXTRA_ITEM = "extra_item";
    public static final String EXTRA_REMINDER = "extra_reminder";
    public static final String EXTRA_IS_NEW_ITEM = "extra_is_new_item";
    public static final String EXTRA_ACTION_EDIT = "extra_action_edit";
    public static final String EXTRA_ACTION_DELETE = "extra_action_delete";

    public static final long HOUR_IN_MILLIS = 60 * 60 * 1000;

    /**
     * Request codes that onActivityResult switches on; each branch acts only when the result is
     * RESULT_OK.
     */
    public static final int REQUEST_CODE_DETAIL_VIEW = 1;
    public static final int REQUEST_CODE_DETAIL_VIEW_SUB_TASK = 2;
    public static final int REQUEST_CODE_VOICE_INPUT = 3;
    public static final int REQUEST_CODE_VOICE_INPUT_HELP = 4;
    public static final int REQUEST_CODE_CREATE_EVENT_CONFIRMATION = 5;

    /**
     * Values of the agenda multi-day setting; handleMultiDayEventsAndEventsOverMidnight compares
     * against the same numbers written as literals 0 to 4.
     */
    public static final int MULTI_DAY_EVENTS_ONLY_START_DAY = 0;
    public static final int MULTI_DAY_EVENTS_START_AND_END_DAY = 1;
    public static final int MULTI_DAY_EVENTS_START_DAY_AND_TODAY = 2;
    public static final int MULTI_DAY_EVENTS_EVERY_DAY = 3;
    public static final int MULTI_DAY_EVENTS_START_DAY_AND_TODAY_AND_END_DAY = 4;
    /**
     * Five minutes in milliseconds; onResume asks for a reload once the last load is older than
     * this.
     */
    private static final long RELOAD_TIME = 1000 * 60 * 5;

    private WearableRecyclerView mRecyclerView;

    private ArrayList<WatchBaseItem> mItems;
    private WatchItemListAdapter mItemListAdapter;
    private WatchEventLoader mEventLoader;

    /**
     * Start time of the day to scroll to once items arrive; -1 means no pending scroll.
     */
    private long mScrollToDayStartTime;
    /**
     * Reference time for voice input: -1 when started from the top row, otherwise the begin time
     * of the first item under the tapped day header.
     */
    private long mVoiceInputRelativeDate;

    /**
     * Computed once in onCreate, so the list keeps filtering by the day the activity was created
     * until it is recreated.
     */
    private int mJulianToday;

    /**
     * Set after a complete, non-cached list arrives; from then on only complete lists replace what
     * is shown.
     */
    private boolean mItemsLoadedCompletelyFromPhoneBefore;
    /**
     * Trial-ended value from the previous proStatusResult call, used to notice the change to pro.
     */
    private boolean mTrialEnded;

    /**
     * Scroll deltas in pixels that show or hide the jump-to-top button; set from the screen height
     * in onCreate.
     */
    private int mMinScrollDown;
    private int mMinScrollUp;

    private ImageView mImageDisconnected;
    private TextView mPhoneOrAppMissingText;
    private Button mButtonInstall;
    private ImageButton mTrialOkButton;
    private FrameLayout mSlideInButtonsLayout;
    private FrameLayout mMainListLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding root is also the scene root for the slide transitions in the scroll
        // listener.
        ActivityMainBinding binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        mRecyclerView = binding.recyclerLauncherView;
        mPhoneOrAppMissingText = binding.phoneOrAppMissing;
        mButtonInstall = binding.buttonInstall;
        mTrialOkButton = binding.trialButtonOk;
        mImageDisconnected = binding.imageDisconnected;
        mSlideInButtonsLayout = binding.slideInButtonsLayout;
        mMainListLayout = binding.mainListLayout;

        // Tints the drawables of the today overlay, the disconnected image and the trial OK button
        // with the app's colors.
        WatchUtil.colorizeDrawable(binding.overlayButtonToday.getDrawable(), ContextCompat.getColor(this, R.color.icon_color_light));
        WatchUtil.colorizeDrawable(mImageDisconnected.getDrawable(), ContextCompat.getColor(this, R.color.icon_color_light));
        WatchUtil.colorizeDrawable(mTrialOkButton.getDrawable(), ContextCompat.getColor(this, R.color.card_view_color));

        // Thresholds scale with screen height and use integer division; for 450 px, down is 450 /
        // 75 = 6 and up is -450 / 227 = -1, so a small upward move is enough to show the button.
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        mMinScrollDown = screenHeight / 75;
        mMinScrollUp = -screenHeight / 227;
        mRecyclerView.setCircularScrollingGestureEnabled(false);

        // Improve scrolling
        WatchItemListScrollingLayoutCallback listScrollingCallback = new WatchItemListScrollingLayoutCallback();
        WearableLinearLayoutManager wearableLinearLayoutManager = new WearableLinearLayoutManager(this, listScrollingCallback);
        mRecyclerView.setLayoutManager(wearableLinearLayoutManager);

        mItemListAdapter = new WatchItemListAdapter(this);
        // The activity receives both item clicks and task checkbox changes from the adapter.
        mItemListAdapter.setClickListener(this, this);
        mRecyclerView.setAdapter(mItemListAdapter);
        mRecyclerView.setVerticalScrollBarEnabled(false);
        mRecyclerView.requestFocus();

        // One Slide transition targets only the jump-to-top layout and is reused for every show
        // and hide.
        Transition transition = new Slide();
        transition.setDuration(300);
        transition.setStartDelay(0);
        transition.addTarget(mSlideInButtonsLayout);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, the button is hidden 1.5 seconds later if it is still
                // visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    new Handler(Looper.getMainLooper())
                            .postDelayed(() -> {
                                if (mSlideInButtonsLayout != null && mSlideInButtonsLayout.getVisibility() == View.VISIBLE) {
                                    TransitionManager.beginDelayedTransition(binding.getRoot(), transition);
                                    mSlideInButtonsLayout.setVisibility(View.GONE);
                                }
                            }, 1500);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int firstVisibleItemPosition = wearableLinearLayoutManager.findFirstVisibleItemPosition();
                // Scrolling up faster than the threshold while more than five items down shows the
                // button; scrolling down fast or being near the top hides it.
                if (dy < mMinScrollUp && firstVisibleItemPosition > 5) {
                    if (mSlideInButtonsLayout.getVisibility() == View.GONE) {
                        TransitionManager.beginDelayedTransition(binding.getRoot(), transition);
                        mSlideInButtonsLayout.setVisibility(View.VISIBLE);
                    }
                } else if (dy > mMinScrollDown || firstVisibleItemPosition < 5) {
                    if (mSlideInButtonsLayout.getVisibility() == View.VISIBLE) {
                        TransitionManager.beginDelayedTransition(binding.getRoot(), transition);
                        mSlideInButtonsLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Tapping the slide-in layout jumps to the first adapter position, the top row.
        mSlideInButtonsLayout.setOnClickListener(view -> mRecyclerView.scrollToPosition(0));
        mJulianToday = SharedDateTimeUtil.getJulianDay(Calendar.getInstance());

        mEventLoader = WatchEventLoader.getInstance(getApplicationContext());

        // When no list with item ids is held, the loader's last start time is reset to 0 before
        // the first load in onResume.
        if (mItems == null || mItems.size() == 0 || allItemsWithoutItemId()) {
            mEventLoader.setLastLoaderStartedTime(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A scroll target stored in the loader is taken over here and cleared in the loader to -1,
        // so it is applied only once, when init next shows items.
        mScrollToDayStartTime = mEventLoader.getScrollToDayStartTime();
        if (mScrollToDayStartTime != -1) {
            mRecyclerView.setAdapter(mItemListAdapter);
            mEventLoader.setScrollToDayStartTime(-1);
        }

        mEventLoader.setItemsReceivedListener(this);
        mEventLoader.setConnectionInfoListener(this);

        // True when the last load is older than RELOAD_TIME; for example, a load six minutes ago
        // gives true and a load two minutes ago gives false.
        boolean isReloading = System.currentTimeMillis() - RELOAD_TIME > WatchSettingsHelper.EventLoader.getLastTimeEventsLoaded(this);
        boolean loadingStarted = mEventLoader.loadItems(isReloading);

        // loadItems reports whether a load began; without one only the pro status is requested,
        // because publishItems otherwise handles the trial check.
        if (!loadingStarted) {
            mEventLoader.loadProStatus();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the listeners stops loader results from updating views while the activity is
        // not in the foreground.
        mEventLoader.setItemsReceivedListener(null);
        mEventLoader.setConnectionInfoListener(null);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void init(ArrayList<WatchBaseItem> items, boolean completely) {
        // show the items if there are any and the phone has not delivered a complete list before,
        // or if this list is complete
        addHeaderAndSortEvents(items);

        // Evaluated as (non-empty and no complete list shown before) or completely, so a partial
        // or cached list cannot replace a complete one that came from the phone.
        if (mItems != null && mItems.size() > 0 && !mItemsLoadedCompletelyFromPhoneBefore || completely) {
            mItemListAdapter.setItems(mItems, mEventLoader.getSyncedUntilJulianDay());
            mRecyclerView.setVerticalScrollBarEnabled(true);
            mItemListAdapter.notifyDataSetChanged();

            // A pending target is converted to a local Julian day with the default zone offset at
            // that instant and then cleared to -1.
            if (mScrollToDayStartTime > 0) {
                int julianDay = SharedDateTimeUtil.getJulianDay(mScrollToDayStartTime, TimeZone.getDefault().getOffset(mScrollToDayStartTime));
                scrollToJulianDay(julianDay);
                mScrollToDayStartTime = -1;
            }
        }
    }

    /**
     * Scrolls to the first header on or after the given day; header index i sits at adapter
     * position i + 1 because of the top row.
     */
    private void scrollToJulianDay(int julianDay) {
        boolean responsibleDayHeaderFound = false;

        for (int i = 0; i < mItems.size(); i++) {
            WatchBaseItem item = mItems.get(i);
            if (item.isHeaderEvent() && item.getStartDay() >= julianDay) {
                mRecyclerView.scrollToPosition(i + 1);
                responsibleDayHeaderFound = true;
                break;
            }
        }
        // If every header is before the day, or there are none, the scroll goes to the last
        // adapter position.
        if (!responsibleDayHeaderFound) {
            mRecyclerView.scrollToPosition(mItems.size());
        }
    }

    /**
     * Builds mItems as headers plus items from today on, in comparator order; an empty input
     * leaves mItems empty but not null.
     */
    private synchronized void addHeaderAndSortEvents(ArrayList<WatchBaseItem> items) {
        mItems = new ArrayList<>();
        if (items.size() > 0) {
            // Sorts the caller's list in place, so the filtering below sees items in display
            // order.
            items.sort(WatchModelUtil.ITEM_COMPARATOR);

            handleMultiDayEventsAndEventsOverMidnight(items);
            TimeZone timeZone = TimeZone.getDefault();

            // Add all items, and add headers on each day change
            int lastDay = 0;
            for (WatchBaseItem item : items) {
                // skip items starting before today
                if (item.getStartDay() < mJulianToday) {
                    continue;
                }

                // All-day items take their day with offset 0 and timed items with the local zone
                // offset at their begin time.
                long offset = item.isAllDay() ? 0 : timeZone.getOffset(item.getBegin());
                int currentDay = SharedDateTimeUtil.getJulianDay(item.getBegin(), offset);

                if (lastDay != currentDay) {
                    lastDay = currentDay;

                    // A header is an otherwise empty WatchEvent marked as header and carrying only
                    // its day; one is always added directly before an item, so a header is never
                    // the last entry.
                    WatchBaseItem headerItem = new WatchEvent();
                    headerItem.setStartDay(currentDay);
                    headerItem.setHeaderEvent(true);

                    mItems.add(headerItem);
                }
                mItems.add(item);
            }
        }
    }

    /**
     * Removes items in place through the iterator; when the setting is 3 (every day) and the
     * midnight option is off, the list is left as it is.
     */
    private void handleMultiDayEventsAndEventsOverMidnight(ArrayList<WatchBaseItem> items) {
        int multiDayEvents = WatchSettingsHelper.Agenda.getAgendaMultiDayEvents(this);
        boolean eventsOverMidnight = WatchSettingsHelper.Agenda.getAgendaEventsOverMidnight(this);

        if (multiDayEvents != 3 || eventsOverMidnight) {

            Iterator<WatchBaseItem> listIterator = items.iterator();
            int currentTodayJulianDay = SharedDateTimeUtil.getJulianDay(Calendar.getInstance());

            while (listIterator.hasNext()) {
                WatchBaseItem item = listIterator.next();
                // Only copies of events whose original start day differs from their end day are
                // candidates for the setting filter.
                if (multiDayEvents != 3 && item.getMultiDayOriginalStartDay() != item.getEndDay()) {
                    // remove multi-day duplicates not matching the multi-day event settings
                    if (multiDayEvents == 0 && item.isMultiDayDuplicate() ||
                            multiDayEvents == 1 && item.isMultiDayDuplicate() && item.getStartDay() != item.getEndDay() ||
                            multiDayEvents == 2 && item.isMultiDayDuplicate() && item.getStartDay() != currentTodayJulianDay ||
                            multiDayEvents == 4 && item.isMultiDayDuplicate() && item.getStartDay() != currentTodayJulianDay && item.getStartDay() != item.getEndDay()) {
                        listIterator.remove();
                        // continue skips the midnight check for an item that has already been
                        // removed.
                        continue;
                    }
                }
                // A copy on the day after the original start that ends earlier in the day than the
                // original start time comes from an event crossing midnight; for 22:00 to 02:00,
                // end minute 120 is below start minute 1320, so the copy is removed.
                if (eventsOverMidnight && item.isMultiDayDuplicate() &&
                        item.getStartDay() - 1 == item.getMultiDayOriginalStartDay() &&
                        item.getEndMinute() < item.getMultiDayOriginalStartMinute()) {
                    // remove the wrongly generated multi-day event for events over midnight
                    listIterator.remove();
                }
            }
        }
    }

    private void startVoiceInput() {
        WatchVoiceInputUtil.startVoiceInput(this);
    }

    @Override
    public void onClick(View view, int position) {
        // Position 0 is the top row, and the tag on the tapped view tells the voice input button
        // from the month view button.
        if (position == 0) {
            if (view.getTag().equals("voice_input")) {
                mVoiceInputRelativeDate = -1;
                startVoiceInput();
            } else if (view.getTag().equals("month_view")) {
                startActivity(getMonthIntent());
            }
        } else if (position > 0) {
            final int itemPosition = position - 1;
            if (itemPosition < mItems.size()) {
                WatchBaseItem tempItem = mItems.get(itemPosition);

                // Tapping a day header starts voice input dated at the first item under it, which
                // always exists because a header is added only right before an item; nothing
                // happens while disconnected.
                if (tempItem.isHeaderEvent()) {
                    if (!mEventLoader.isDeviceDisconnected()) {
                        mVoiceInputRelativeDate = mItems.get(itemPosition + 1).getBegin();
                        startVoiceInput();
                    }
                    return;
                }

                Intent intent = new Intent(this, WatchDetailActivity.class);

                // The item's collection is attached when its id matches; otherwise the detail
                // screen gets only the item.
                ArrayList<WatchBaseCollection> collections = mEventLoader.getCollections();
                if (collections != null) {
                    for (WatchBaseCollection collection : collections) {
                        if (collection.getId().equals(tempItem.getCollectionId())) {
                            intent.putExtra(EXTRA_COLLECTION, WatchModelUtil.getGson().toJson(collection));
                            break;
                        }
                    }
                }

                String eventAsString = WatchModelUtil.getGson().toJson(tempItem);
                intent.putExtra(EXTRA_ITEM, eventAsString);
                startActivityForResult(intent, REQUEST_CODE_DETAIL_VIEW);
            }
        }
    }

    /**
     * NEW_TASK with REORDER_TO_FRONT brings an existing month activity forward instead of stacking
     * another one.
     */
    protected Intent getMonthIntent() {
        Intent intent = new Intent(this, WatchMonthActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    /**
     * Returns true for an empty list, because the loop then finds no item with an id.
     */
    private boolean allItemsWithoutItemId() {
        for (WatchBaseItem item : mItems) {
            if (item.getItemId() != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onTaskChecked(WatchBaseItem item) {
        mEventLoader.updateCheckedTask(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The detail screen reports edit or delete through boolean extras; the whole result intent
        // is passed on to the loader.
        if (requestCode == REQUEST_CODE_DETAIL_VIEW && resultCode == RESULT_OK) {
            if (data.getBooleanExtra(EXTRA_ACTION_EDIT, false)) {
                mEventLoader.updateItem(data);
            } else if (data.getBooleanExtra(EXTRA_ACTION_DELETE, false)) {
                mEventLoader.deleteItem(data);
            }

        } else if (requestCode == REQUEST_CODE_VOICE_INPUT && resultCode == RESULT_OK) {
            // The recognizer's candidate texts are parsed against the known collections, with
            // mVoiceInputRelativeDate as the reference date.
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            ArrayList<WatchBaseCollection> collections = mEventLoader.getCollections();
            WatchVoiceInputUtil.extractEventDataFromMatches(matches, collections, mVoiceInputRelativeDate, this);

        } else if (requestCode == REQUEST_CODE_VOICE_INPUT_HELP && resultCode == RESULT_OK) {
            // OK on the help screen starts voice input again.
            WatchVoiceInputUtil.startVoiceInput(this);

        } else if (requestCode == REQUEST_CODE_CREATE_EVENT_CONFIRMATION && resultCode == RESULT_OK) {
            // A confirmed new event is sent on only while the device is connected; otherwise the
            // loader shows its error message.
            if (mEventLoader.isDeviceConnected()) {
                mEventLoader.insertItem(data);
            } else {
                mEventLoader.showErrorMessage();
            }
        }
    }

    @Override
    public void publishItems(ArrayList<WatchBaseItem> items, boolean isCached, boolean completed) {
        // An empty cached result leaves the current list in place and at most shows the pairing
        // message when disconnected.
        if (isCached) {
            if ((items == null || items.size() == 0)) {
                if (mEventLoader.isDeviceDisconnected()) {
                    showPairDeviceMessage();
                }
                return;
            }
        }

        init(items, completed);
        // The flag is set after init, so the complete list is shown through the completed argument
        // first and then protected from later partial lists.
        if (!isCached && completed) {
            mItemsLoadedCompletelyFromPhoneBefore = true;
        }

        // If the loader already knows the trial ended, the trial-ended screen replaces the list.
        if (mEventLoader.getTrialEnded()) {
            proStatusResult(false, true);
        }
    }

    private void showPairDeviceMessage() {
        // Skipped while the trial hint is showing or the trial has ended, so those screens keep
        // priority.
        if (mTrialOkButton.getVisibility() != View.VISIBLE && !mEventLoader.getTrialEnded()) {
            mMainListLayout.setVisibility(View.GONE);
            mPhoneOrAppMissingText.setVisibility(View.VISIBLE);
            mPhoneOrAppMissingText.setText(R.string.connect_android_phone);
            mButtonInstall.setVisibility(View.GONE);
            mImageDisconnected.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void isDeviceConnectedResult(boolean isConnected, String nodeId, boolean showError) {
        // The loader's callback is moved to the UI thread before any view is touched.
        runOnUiThread(() -> {
            // The adapter always learns the connection state, even when the screens below are not
            // changed.
            mItemListAdapter.setIsDeviceDisconnected(!isConnected);

            if (showError && mTrialOkButton.getVisibility() != View.VISIBLE && !mEventLoader.getTrialEnded()) {
                if (isConnected) {
                    // A stored flag that the phone app is missing or its onboarding is unfinished
                    // shows the onboarding text instead of the list, even though a phone is
                    // connected.
                    if (WatchSettingsHelper.Setup.getPhoneAppNotInstalledOrOnboardingNotFinished(this)) {
                        mPhoneOrAppMissingText.setText(R.string.finish_onboarding);
                        mPhoneOrAppMissingText.setVisibility(View.VISIBLE);
                        mMainListLayout.setVisibility(View.GONE);
                        mImageDisconnected.setVisibility(View.VISIBLE);
                    } else {
                        mPhoneOrAppMissingText.setVisibility(View.GONE);
                        mMainListLayout.setVisibility(View.VISIBLE);
                        mImageDisconnected.setVisibility(View.GONE);
                        mRecyclerView.requestFocus();
                    }
                    mButtonInstall.setVisibility(View.GONE);

                    // An empty, non-null node id resets the loader's start time and starts a load
                    // without forcing a reload.
                    if (nodeId != null && nodeId.isEmpty()) {
                        mEventLoader.setLastLoaderStartedTime(0);
                        mEventLoader.loadItems(false);
                    }
                } else if (mItems == null || mItems.size() == 0) {
                    if (mEventLoader.hasItemsToLoadFromSharedPreferences(14 * 24 * HOUR_IN_MILLIS)) {
                        mEventLoader.loadItemsFromSharedPreferences();
                    } else {
                        showPairDeviceMessage();
                    }
                }
            }
        });
    }

    @Override
    public void isPhoneAppInstalledResult(boolean isInstalled, String nodeId) {
        runOnUiThread(() -> {
            if (mTrialOkButton.getVisibility() != View.VISIBLE && !mEventLoader.getTrialEnded()) {
                if (!isInstalled) {
                    // Stores the missing-app flag that isDeviceConnectedResult and the installed
                    // branch below read to choose the onboarding text.
                    WatchSettingsHelper.Setup.setPhoneAppNotInstalledOrOnboardingNotFinished(this, true);
                    mMainListLayout.setVisibility(View.GONE);
                    mPhoneOrAppMissingText.setVisibility(View.VISIBLE);
                    mPhoneOrAppMissingText.setText(R.string.phone_app_missing);
                    mImageDisconnected.setVisibility(View.GONE);
                    mButtonInstall.setText(R.string.attachment_snackbar_install);
                    mButtonInstall.setVisibility(View.VISIBLE);
                    // The install button builds a browsable VIEW intent for the app's store page
                    // and starts it on the phone through RemoteActivityHelper.
                    mButtonInstall.setOnClickListener(view -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW)
                                .addCategory(Intent.CATEGORY_BROWSABLE)
                                .setData(Uri.parse("http://play.google.com/store/apps/details?id=com.welmerel.bizcal"));
                        // Opens the store page on the phone rather than on the watch. The
                        // helper runs its callbacks on the main executor.
                        new RemoteActivityHelper(this, ContextCompat.getMainExecutor(this)).startRemoteActivity(intent);
                        Toast.makeText(WatchMainActivity.this, R.string.opening_play_store_on_phone, Toast.LENGTH_LONG).show();
                    });
                } else {

                    if (WatchSettingsHelper.Setup.getPhoneAppNotInstalledOrOnboardingNotFinished(this)) {
                        mPhoneOrAppMissingText.setText(R.string.finish_onboarding);
                        mPhoneOrAppMissingText.setVisibility(View.VISIBLE);
                        mMainListLayout.setVisibility(View.GONE);
                        mImageDisconnected.setVisibility(View.VISIBLE);
                    } else {
                        mPhoneOrAppMissingText.setVisibility(View.GONE);
                        mMainListLayout.setVisibility(View.VISIBLE);
                        mImageDisconnected.setVisibility(View.GONE);
                        mRecyclerView.requestFocus();
                    }

                    mButtonInstall.setVisibility(View.GONE);
                    // Unlike isDeviceConnectedResult, this branch also hides the trial OK button.
                    mTrialOkButton.setVisibility(View.GONE);

                    if (nodeId != null && nodeId.isEmpty()) {
                        mEventLoader.setLastLoaderStartedTime(0);
                        mEventLoader.loadItems(false);
                    }
                }
            }
        });
    }

    @Override
    public void proStatusResult(boolean isPro, boolean trialEnded) {
        // mTrialEnded still holds the previous call's value here, so the list is restored only
        // when an ended trial turns into pro.
        if (mTrialEnded && isPro) {
            mPhoneOrAppMissingText.setVisibility(View.GONE);
            mButtonInstall.setVisibility(View.GONE);
            mImageDisconnected.setVisibility(View.GONE);

            mMainListLayout.setVisibility(View.VISIBLE);
            mTrialOkButton.setVisibility(View.GONE);
            mRecyclerView.requestFocus();
        }

        mTrialEnded = trialEnded;

        // The trial intro is shown only while not pro, the trial is running and the hint has not
        // been confirmed before.
        if (!isPro && !trialEnded && !WatchSettingsHelper.Setup.getTrialHintShown(this)) {
            runOnUiThread(() -> {
                mMainListLayout.setVisibility(View.GONE);
                mPhoneOrAppMissingText.setVisibility(View.VISIBLE);
                mPhoneOrAppMissingText.setText(R.string.watch_trial_intro);
                mImageDisconnected.setVisibility(View.GONE);
                mButtonInstall.setVisibility(View.GONE);
                mTrialOkButton.setVisibility(View.VISIBLE);

                mTrialOkButton.setOnClickListener(view -> {
                    // The hint is stored as shown only when OK is tapped, so leaving without
                    // tapping shows it again on the next result.
                    WatchSettingsHelper.Setup.setTrialHintShown(this, true);

                    mPhoneOrAppMissingText.setVisibility(View.GONE);
                    mButtonInstall.setVisibility(View.GONE);
                    mImageDisconnected.setVisibility(View.GONE);

                    mMainListLayout.setVisibility(View.VISIBLE);
                    mTrialOkButton.setVisibility(View.GONE);
                    mRecyclerView.requestFocus();
                });
            });
        } else if (trialEnded && !isPro) {
            runOnUiThread(() -> {
                mMainListLayout.setVisibility(View.GONE);
                mPhoneOrAppMissingText.setVisibility(View.VISIBLE);
                mPhoneOrAppMissingText.setText(R.string.watch_trial_ended);
                mImageDisconnected.setVisibility(View.GONE);
                mTrialOkButton.setVisibility(View.GONE);

                mButtonInstall.setText(R.string.go_pro);
                mButtonInstall.setVisibility(View.VISIBLE);
                mButtonInstall.setOnClickListener(view -> {
                    // Starts a SendMessage with the path "/go_pro" and an empty string, and shows
                    // a toast saying it opens on the phone.
                    new SendMessage("/go_pro", "", this, this).start();
                    Toast.makeText(WatchMainActivity.this, R.string.opening_go_pro_on_phone, Toast.LENGTH_SHORT).show();
                });

            });
        }
    }
}
