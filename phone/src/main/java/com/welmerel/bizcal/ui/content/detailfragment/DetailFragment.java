/*
 * Shows one calendar item (event, task or birthday) in a detail screen, either as a swipeable
 * ViewPager of neighbouring items that DetailLoader loads and DetailPagerAdapter pages, or as a
 * single DetailFragmentPageView when scrolling is disabled. mItem, mPosition and mDisableScrolling
 * are the shared state: setShownEvent, updateItem, the task callbacks and the adapter callbacks
 * rewrite them and then refresh the header through fillHeader, updateItem and updateHeaderColor.
 * switchMode changes mode after creation, but only while a pager adapter exists, so a fragment
 * created in single-page mode keeps that mode. An optional DetailMapView follows the fragment
 * lifecycle through callMapViewLifecycle, which posts delayed calls on the main looper. The
 * options menu and Ctrl keyboard shortcuts pass edit, delete, move, copy, share, transfer and
 * cancel actions on to MainActivity.
 */
package com.welmerel.bizcal.ui.content.detailfragment;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.text.util.LinkifyCompat;
import androidx.viewpager.widget.ViewPager;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.BaseContentFragment;
import com.welmerel.bizcal.ui.GoProActivity;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.content.DetailMapView;
import com.welmerel.bizcal.ui.gopro.features.data.ProFeaturesBusinessFeaturesKt;
import com.welmerel.bizcal.util.EmoticonsUtil;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.NetworkUtil;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.SharedColorUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.SnackbarAndToastUtil;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.mapview.MapUtil;
import com.welmerel.bizcal.util.parsing.ConferenceUtil;
import com.welmerel.bizcal.view.IconImageButton;
import com.welmerel.bizcal.view.TaskCheckbox;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Acts as the page listener of DetailPagerAdapter, the result listener of DetailLoader and the
 * generic-motion listener of the pager, so the adapter, the loader and mouse wheel events all call
 * back into the same mItem and mPosition state.
 */
public class DetailFragment extends BaseContentFragment implements DetailPagerAdapter.DetailPageListener,DetailLoader.DetailLoaderListener, View.OnGenericMotionListener {

    /**
     * Reused by updateHeaderColor to blend the header colour toward black or white by the scroll
     * fraction.
     */
    private final ArgbEvaluator mColorEvaluator = new ArgbEvaluator();
    /**
     * Main-looper handler, created in onCreate only when the map view is shown; it carries the
     * delayed map lifecycle calls and the delayed navigation animation from eventsLoaded.
     */
    public Handler mMapViewHandler;
    public MainActivity mActivity;
    public DetailPagerAdapter mPagerAdapter;
    /**
     * Decided once in onCreate and turned off later if a map lifecycle call throws; every
     * map-related step checks it first.
     */
    public boolean mShowMapView;
    public DetailMapView mMapView;
    /**
     * Two delays from MapUtil: index 0 is used while BaseActivity.mMapFirstCall is set, index 1
     * afterwards; null means low memory and turns the map off.
     */
    protected int[] mMapViewInitDelays;
    /**
     * True means a single page without pager or indicator; it is restored from saved state so a
     * mode chosen by switchMode survives recreation.
     */
    private boolean mDisableScrolling = false;
    private BaseItem mItem;
    private DetailPageIndicator mIndicator;
    private ViewPager mPager;
    /**
     * Computed once in onCreate; the portrait and landscape layouts hold different views, so most
     * header fields stay null in landscape.
     */
    private boolean mLandscape, mIsTablet, mRightToLeftLayout;
    private LinearLayout mHeader;
    private TextView mCalendarText,mTitleText;
    private TaskCheckbox mStateCheckbox;
    private IconImageButton mExpandCollapseSubtasks;
    /**
     * Only created in single-page mode; in paged mode the pages are built by the adapter and this
     * stays null.
     */
    private DetailFragmentPageView mPageView;
    private DetailSettings mDetailSettings;
    private boolean mComingFromBirthdayFragment;
    private boolean mComingFromDetailIntent;
    /**
     * Current toolbar text and icon colour, reused when the menu is colourised in
     * onPrepareOptionsMenu.
     */
    private int mTextIconColor;
    /**
     * Index of the shown item in the adapter's list; setShownEvent and updateItem keep it when
     * they get a negative position.
     */
    private int mPosition;
    /**
     * Created lazily by loadAllEvents or switchMode; its listeners are attached in onResume and
     * removed in onPause, removeFragments and when switching to single-page mode.
     */
    private DetailLoader mLoader;
    /**
     * The map card of the start page and a flag that lets it receive the loaded items only once
     * per fragment instance.
     */
    private MapEventsLoadedListener mMapEventsLoadedListener;
    private boolean mMapEventsLoaded = false;

    // options menu items
    private MenuItem mMenuEdit, mMenuMoveTo,mMenuMoveBy, mMenuCopy,mMenuCopyMulti,mMenuShare,mMenuDelete;

    private LinearLayout mLinearLayout;
    /**
     * Makes startNavigationItemAnimation run its action at most once, whether it is called
     * directly or through the delayed post.
     */
    private boolean mNavigationItemAnimationStarted;

    /**
     * Records from which neighbour the user swiped to the current page, so eventDeleted can move
     * back that way instead of leaving the screen.
     */
    private LastViewed mLastViewedItem = LastViewed.OTHER_VIEW;


    private enum LastViewed{
        PREVIOUS, NEXT, OTHER_VIEW,
    }

    /**
     * The argument keys written here are the ones onCreate reads; onSaveInstanceState later writes
     * the current item back under "base_item" into these same arguments.
     */
    public static DetailFragment newInstance(BaseItem item, int position, boolean comingFromBirthdayFragment, boolean extraIsDetailViewIntent) {
        Bundle args = new Bundle();
        args.putParcelable("base_item", item);
        args.putInt("position", position);
        args.putBoolean("arg_origin_is_birthday_fragment", comingFromBirthdayFragment);
        args.putBoolean("extra_is_detail_view_intent", extraIsDetailViewIntent);

        DetailFragment fragment = new DetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With changedAction 2 and an Event shown, the new item's begin, end and multi-day original
     * begin are rebuilt from the old item's offsets to its dtstart, so the same day of the span
     * stays shown. Example: old dtstart 1000, begin 1200, original begin 1500, end 1800; new
     * dtstart 5000 gives begin 5200, original begin 5500 and end 5800.
     */
    public void setShownEvent(BaseItem item, int position, boolean navToThisDate,  boolean usingPager, int changedAction) {
        if(changedAction == 2 && mItem instanceof Event){
            long timeBetweenOriginalBeginAndDtStart = mItem.getMultiDayOriginalBegin() - mItem.getDtstart();


            // A zero or negative offset skips the shift, so the new item keeps the times it came
            // with.
            if(timeBetweenOriginalBeginAndDtStart > 0) {
                // The calendar uses the new item's time zone so each millisecond value turns into
                // the Julian day of that zone.
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(item.getTimeZone()));
                long timeBetweenBeginAndDtStartNow = (mItem.getBegin() - mItem.getDtstart());
                long timeBetweenEndAndDtStartNow  = (mItem.getEnd() - mItem.getDtstart());

                // start
                long newBegin = item.getDtstart() + timeBetweenBeginAndDtStartNow;
                // original begin for all same events
                long newItemOriginalBegin = item.getDtstart() + timeBetweenOriginalBeginAndDtStart;
                // end
                long newEnd = item.getDtstart() + timeBetweenEndAndDtStartNow;

                item.setBegin(newBegin);
                cal.setTimeInMillis(newBegin);
                item.setStartDay(SharedDateTimeUtil.getJulianDay(cal));

                cal.setTimeInMillis(newItemOriginalBegin);
                item.setMultiDayOriginalBegin(newItemOriginalBegin);
                item.setMultiDayOriginalStartDay(SharedDateTimeUtil.getJulianDay(cal));

                item.setEnd(newEnd);
                cal.setTimeInMillis(newEnd);
                // For all-day items one millisecond is taken off before the end day is computed,
                // so an end exactly at midnight counts on the day before.
                if (item.isAllDay()) {
                    cal.add(Calendar.MILLISECOND, -1);
                }
                item.setEndDay(SharedDateTimeUtil.getJulianDay(cal));
            }
        }
        mItem = item;
        // A negative position keeps the current one.
        mPosition = (position > -1) ? position : mPosition;
        // The new item may need single-page mode, for example a completed task with hide-completed
        // set; switchMode does nothing while no adapter exists.
        boolean disableScrolling = updateDisableScrolling();
        switchMode(disableScrolling);

        if (mPagerAdapter != null) {
            // When navigating in paged mode the adapter restarts from the new item and the
            // indicator is hidden; eventsLoaded is where it is made visible again.
            if (!mDisableScrolling && navToThisDate) {
                mPagerAdapter.resetData(mItem);
                mIndicator.setVisibility(View.GONE);
            }
            // Notify the adapter that the model for this position has changed
            mPagerAdapter.updateItem(mItem, -1, usingPager, false);
        } else {
            // Single-page mode has no adapter, so the one page view is refilled directly.
            if(mPageView != null) mPageView.fillView(mItem);
        }
        fillHeader(mItem);
    }

    /**
     * Only extra subtasks of a shown Task are handled. The parent's status is rebuilt as the AND
     * of all non-trashed subtasks, with the updated one replacing its entry or being removed when
     * trashed. Example: other subtasks done and open-but-trashed, updated one done, gives a
     * completed parent; an empty or null list changes nothing.
     */
    public void updateSubtask(Task subtask) {
        if(mItem instanceof Task) {
            if(subtask.isExtraSubtask()) {
                ArrayList<Task> subtasks = ((Task) mItem).getSubTasks();
                if(subtasks != null && !subtasks.isEmpty()) {
                    int index = -1;
                    // Starts true, so a parent whose other subtasks are all trashed takes the
                    // updated subtask's status alone.
                    boolean status = true;
                    for(int i = 0; i < subtasks.size(); i++) {
                        if(subtasks.get(i).getId().equals(subtask.getId())) {
                            index = i;
                        }
                        else {
                            if(!subtasks.get(i).isTrashed()) {
                                status &= subtasks.get(i).isStatus();
                            }
                        }
                    }

                    // If the subtask's id is not in the list it is neither added nor counted, and
                    // the status comes from the other entries only.
                    if(index > -1) {
                        if(subtask.isTrashed()) {
                            subtasks.remove(index);
                        }
                        else {
                            status &= subtask.isStatus();
                            subtasks.set(index, subtask);
                        }
                    }
                    ((Task) mItem).setSubTasks(subtasks);
                    ((Task) mItem).setStatus(status);

                    if(mStateCheckbox != null) mStateCheckbox.setChecked(status);
                    if(mPagerAdapter != null) {
                        mPagerAdapter.updateItem(mItem, -1, true, true);
                    }
                    // The new status is passed as the scrolling flag, so a completed parent drops
                    // to a single page and a reopened one goes back to paging, when an adapter
                    // exists.
                    switchMode(status);
                }
            }
        }
    }

    /**
     * A deleted task is marked trashed first. Reaching the item from another screen leaves the
     * detail view with an ad allowed on resume; reaching it by swiping moves back toward the
     * neighbour it came from through scroll.
     */
    public void eventDeleted() {
        if(mItem instanceof Task)((Task)mItem).setTrashed(true);
        switch(mLastViewedItem) {
            case OTHER_VIEW:
                mActivity.setShowAdOnResume(true);
                mActivity.onBackPressed();
                break;
            case PREVIOUS:
                scroll(true);
                break;
            case NEXT:
                scroll(false);
                break;
        }
    }

    /**
     * Only pointer-class sources and wheel events are handled; other events return false so normal
     * handling goes on.
     */
    public boolean onGenericMotion(View v, MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                // Get the vertical scroll amount, one click = 1
                float verticalScrollAmount = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                // A value of zero or more moves to the next item, a negative one to the previous.
                goToNextPreviousItem(verticalScrollAmount >= 0);
                // true if the event was handled, false otherwise
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing in single-page mode or at either end of the list; mPosition itself changes
     * later through the adapter's callbacks.
     */
    private void goToNextPreviousItem(boolean goForward) {
        if (mPagerAdapter == null) return;
        if (mPosition > 0 && !goForward) {
            mPager.setCurrentItem(mPosition - 1, true);
        } else if (mPosition < mPagerAdapter.getCount() - 1 && goForward) {
            mPager.setCurrentItem(mPosition + 1, true);
        }
    }

    // moves to a neighbouring item with a different id, otherwise leaves the detail view
    private void scroll(boolean isPrevious) {
        // Scrolling needs paged mode, a shown item and at least two entries; otherwise the detail
        // view is left.
        if(!mDisableScrolling && mPagerAdapter != null && mItem != null && mPagerAdapter.getCount() > 1) {
            String currentId = mItem.getItemId();
            boolean isScrolled = false;
            // Going back from a non-first page, or going forward from the last page where forward
            // is not possible, tries the previous page first and the next page second; the other
            // cases try next first. Example: 5 entries, mPosition 4, isPrevious false, so page 3
            // is tried first.
            if((mPosition > 0 && isPrevious) || (mPosition == mPagerAdapter.getCount() - 1 && !isPrevious)) {
                // A neighbour with the same item id as the deleted item does not count, so another
                // entry of that item is never chosen.
                if(itemIdIsDifferent(true, currentId)) {
                    mPager.setCurrentItem(mPosition - 1, true);
                    isScrolled = true;
                }
                else if(itemIdIsDifferent(false, currentId) && mPosition + 1 < mPagerAdapter.getCount()){
                    mPager.setCurrentItem(mPosition + 1, true);
                    isScrolled = true;
                }
            }
            else {
                if(itemIdIsDifferent(false, currentId)) {
                    mPager.setCurrentItem(mPosition + 1, true);
                    isScrolled = true;
                }
                else if(itemIdIsDifferent(true, currentId) && mPosition - 1 >= 0) {
                    mPager.setCurrentItem(mPosition - 1, true);
                    isScrolled = true;
                }
            }
            // No neighbour with a different id was found, so the detail view is left.
            if(!isScrolled) {
                mActivity.onBackPressed();
            }
        }
        else {
            // Single page, no item or only one entry: nothing to move to.
            mActivity.onBackPressed();
        }
    }

    // checks, if the neighbouring item differs from the currently shown one
    private boolean itemIdIsDifferent(boolean isPrevious, String currentId) {
        // A null neighbour or null id counts as not different, so that side is never chosen.
        BaseItem neighbourItem = mPagerAdapter.getBaseItem(isPrevious ? mPosition - 1 : mPosition + 1);
        return neighbourItem != null && neighbourItem.getItemId() != null && !neighbourItem.getItemId().equals(currentId);
    }

    void moveIndicatorDown() {
        mIndicator.moveDown();
    }

    public BaseItem getShownEvent() {
        return mItem;
    }

    public int getCurrentPosition() {
        return mPosition;
    }

    /**
     * An empty result or negative position falls back to single-page mode, where switchMode puts
     * mItem in as the adapter's only entry.
     */
    @Override
    public void loadComplete(List<BaseItem> items, int position) {

        if (!items.isEmpty() && position >= 0) {
            mPagerAdapter.setData(items,position);
        }
        else {
            switchMode(true);
        }
    }

    @Override
    public void itemIdChanged(String id) {
        mItem.setItemId(id);
    }

    @Override
    public void load(int loaderId, int callingView, int changedAction, int direction,  String collectionID, ArrayList<String> items, boolean forceRequery) {
        mActivity.loadEvents(loaderId, callingView, changedAction, direction, collectionID, items, forceRequery);
    }

    @Override
    public int showFavoriteBar() {
        return -1;
    }

    @Override
    public boolean showMainMenu() {
        return false;
    }

    @Override
    public boolean showUpIndicator() {
        return true;
    }

    /**
     * Order matters: the activity and settings must exist before the item is read, and the item
     * must be known before the text colour and the map decision, which both depend on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        mLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        mIsTablet = Util.isTablet(mActivity);
        mRightToLeftLayout = Util.isRightToLeft(mActivity);

        // init settings values
        mDetailSettings = new DetailSettings(mActivity);

        // A fresh start reads everything from the arguments; a recreation reads the saved state
        // written by onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                mItem = arguments.getParcelable("base_item");
                mComingFromBirthdayFragment = arguments.getBoolean("arg_origin_is_birthday_fragment");
                mPosition = arguments.getInt("position");
                mComingFromDetailIntent = arguments.getBoolean("extra_is_detail_view_intent", false);
            }
            // Only a fresh start derives the mode from the item; after recreation the saved flag
            // is used instead.
            mDisableScrolling = updateDisableScrolling();
        }
        else {
            mPosition = savedInstanceState.getInt("position");
            Bundle arguments = getArguments();
            // onSaveInstanceState puts the item into the arguments when they exist and into the
            // state only otherwise, so the state is read only when it holds the key.
            mItem = !savedInstanceState.containsKey("base_item") && arguments != null ? arguments.getParcelable("base_item") : savedInstanceState.getParcelable("base_item");
            mComingFromBirthdayFragment = savedInstanceState.getBoolean("arg_origin_is_birthday_fragment");
            mLastViewedItem = (LastViewed)savedInstanceState.getSerializable("last_viewed");
            mDisableScrolling = savedInstanceState.getBoolean("disable_scrolling");
        }

        // Black when the setting forces it, or when text-colour adjusting is on and the item says
        // white text does not suit its colour; otherwise white, which includes a null item without
        // the forcing setting.
        mTextIconColor = mDetailSettings.alwaysBlackTextColor
            || (mDetailSettings.adjustTextColor && mItem != null && !mItem.getTextColorOnColoredBgIsWhite())
            ? Color.BLACK : Color.WHITE;

        // All five conditions must hold; the location check runs last and only when the settings,
        // SDK state and network allow a map.
        mShowMapView = Settings.Detail.getDetailShowMapView(mActivity)
                && BaseActivity.mIsMapSdkInitialized
                && !BaseActivity.mIsMapSdkInitThrownError
                && NetworkUtil.checkNetworkConnection(mActivity)
                && MapUtil.itemHasLocationForMap(mActivity, mItem);

        if (mShowMapView) {
            if (mMapViewHandler == null) {
                mMapViewHandler = new Handler(Looper.getMainLooper());
            }
            // A null result means too little memory: the map is turned off for this fragment and a
            // toast says so.
            mMapViewInitDelays = MapUtil.initMapViewInitDelays(mActivity, mComingFromDetailIntent);
            if (mMapViewInitDelays == null) {
                // low memory, don't show MapView
                mShowMapView = false;
                SnackbarAndToastUtil.showDarkToast(mActivity, getString(R.string.detail_map_view_error_low_memory));
            } else {
                mMapView = new DetailMapView(mActivity);
            }


        }
        // Registered with this fragment as lifecycle owner, so the dispatcher calls it only while
        // the fragment is started and drops it when it is destroyed.
        mActivity.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Disable this callback while delegating, so that it is not called again for the same back event.
                setEnabled(false);
                // Re-enabled in finally so the next back press reaches this callback again, even
                // if the activity call throws.
                try {
                    mActivity.onBackPressed();
                } finally {
                    setEnabled(true);
                }

            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map's onCreate is posted with the same saved state bundle the fragment got.
        callMapViewLifecycle(0, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.showAds();
    }

    @Override
    public void onStart() {
        super.onStart();
        callMapViewLifecycle(1, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loader gets its listeners back on resume, paired with their removal in onPause.
        callMapViewLifecycle(2, null);
        if (mLoader != null) {
            mLoader.setListeners(mActivity);
        }
    }

    @Override
    public void onPause() {
        // Map pause and loader detach happen before super.onPause.
        callMapViewLifecycle(3, null);
        if (mLoader != null) {
            mLoader.removeListeners(mActivity);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        callMapViewLifecycle(5, null);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Map destroy is posted with a delay, so it runs after this method returns; freeMemory
        // only runs when MapUtil reports low memory.
        callMapViewLifecycle(7, null);
        DetailManager.shutdown();
        if (MapUtil.isLowMemory(mActivity)) {
            freeMemory();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        callMapViewLifecycle(6, null);
        super.onLowMemory();
    }
    
    /**
     * Requests finalization and garbage collection; any exception or OutOfMemoryError is logged,
     * not rethrown.
     */
    public void freeMemory() {
        try {
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        } catch (Exception e) {
            LogUtil.logException(e);
        } catch (OutOfMemoryError e) {
            LogUtil.logOutOfMemory(e);
        }
    }

    /**
     * Detaches the loader, unhooks the adapter from the pager before its items are destroyed, then
     * calls DetailManager.shutdown as onDestroy does.
     */
    public void removeFragments() {
        if (mLoader != null) {
            mLoader.removeListeners(mActivity);
        }
        if (mPager != null) {
            mPager.setAdapter(null);
        }
        if (mPagerAdapter != null) {
            mPagerAdapter.destroyItems();
        }
        DetailManager.shutdown();
    }

    /**
     * Portrait layouts carry the header with calendar name, title, task checkbox and expand
     * button; landscape only binds pager, indicator and frame, and the calendar name goes to the
     * toolbar title in updateItem.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail,container,false);
        FrameLayout layout;
        if (!mLandscape) {
            mHeader = (LinearLayout) view.findViewById(R.id.detail_header);
            mCalendarText = (TextView) view.findViewById(R.id.detail_calendar_name);
            mTitleText = (TextView) view.findViewById(R.id.detail_event_title);
            mExpandCollapseSubtasks = (IconImageButton) view.findViewById(R.id.detail_event_expand_collapse_subtasks);
            mStateCheckbox = (TaskCheckbox) view.findViewById(R.id.detail_event_checkbox);
            mPager = (ViewPager) view.findViewById(R.id.pager);
            layout = (FrameLayout) view.findViewById(R.id.fragment_detail_layout);
            mLinearLayout =  (LinearLayout) view.findViewById(R.id.fragment_detail_linear_layout);
            mIndicator = (DetailPageIndicator) view.findViewById(R.id.detail_indicator);
            // The cast relies on updateItem showing the checkbox and expand button only for Task
            // items; the returned task replaces mItem.
            mStateCheckbox.setOnClickListener(v -> {
                boolean newState = !((Task)mItem).isStatus();
                mItem = onTaskStateChange((Task) mItem, newState);
            });
            mExpandCollapseSubtasks.setOnClickListener(v -> onTaskSubTasksExpandCollapse((Task) mItem));
        }
        else {
            mPager = (ViewPager) view.findViewById(R.id.pager);
            mIndicator = (DetailPageIndicator) view.findViewById(R.id.detail_indicator);
            layout = (FrameLayout) view.findViewById(R.id.fragment_detail_layout);
        }

        // Runs before the adapter exists, so updateItem skips the map step and only the header is
        // filled.
        fillHeader(mItem);

        // Single-page mode hides the pager, drops the indicator and inflates one page into the
        // frame (landscape) or the linear layout (portrait), stretched to fill.
        if (mDisableScrolling) {
            // no viewPager -> only one page
            mPager.setVisibility(View.GONE);
            layout.removeView(mIndicator);
            View page = inflater.inflate(R.layout.fragment_detail_page,container, false);
            if (mLandscape) {
                layout.addView(page);
            }
            else {
                if (mLinearLayout != null) {
                    mLinearLayout.addView(page);
                    mLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }
            }
            mPageView = new DetailFragmentPageView(mActivity, this, mDetailSettings);
            mPageView.createView(page, mItem);
            mPageView.setLayoutHeightMatchParent();
        }
        else {
            // viewPager adapter has to load the remaining events
            mPagerAdapter = new DetailPagerAdapter(getChildFragmentManager(), 1, this, mComingFromBirthdayFragment, mDetailSettings);
            mPager.setAdapter(mPagerAdapter);
            mPager.addOnPageChangeListener(mPagerAdapter);
            mPager.setOnGenericMotionListener(this);

            // The listener keeps the last indicator y in the window and a flag that is set once
            // two passes see the same y. It updates the indicator while top or bottom change or
            // until that flag is set. Example: first pass finds y 300 after 0, not yet verified;
            // second pass finds 300 again and stops updating until the bounds change.
            layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                int indicatorY;
                boolean indicatorPositionVerified;
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // updates the indicator position whenever the layout changes until its position in the window is stable
                    if ((mIndicator.getTop() > 0) && (oldBottom != bottom || oldTop != top || !indicatorPositionVerified)) {
                        int[] locationInWindow = new int[2];
                        mIndicator.getLocationInWindow(locationInWindow);
                        indicatorPositionVerified = indicatorY == locationInWindow[1];
                        indicatorY = locationInWindow[1];
                        mIndicator.setPositions(indicatorY, mIndicator.getTop());
                    }
                }
            });

            // The indicator stays hidden unless showIndicator allows it; eventsLoaded may show it
            // later.
            if (!showIndicator()) {
                mIndicator.setVisibility(View.GONE);
            }
        }
        if (! mLandscape) {
            if(mRightToLeftLayout) {
                mHeader.setTextDirection(View.TEXT_DIRECTION_RTL);
                mCalendarText.setTextDirection(View.TEXT_DIRECTION_RTL);
                mTitleText.setTextDirection(View.TEXT_DIRECTION_RTL);
            }
            // Font settings are percentages of the layout size: a 20 px title with setting 120
            // becomes 24 px.
            mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleText.getTextSize() * Settings.UiFontsize.getFontEventTitle(mActivity) / 100f);
            mCalendarText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCalendarText.getTextSize() * Settings.UiFontsize.getFontEventCalendar(mActivity) / 100f);
        }
        else {
            // Landscape has no header view, so the toolbar itself is raised.
            mActivity.getToolbar().setElevation(mActivity.getResources().getDimension(R.dimen.elevation_toolbar));
        }
        return view;
    }

    /**
     * With a permanently shown drawer the header uses the drawer's top colour and a contrast text
     * colour, and fraction only changes the task controls' alpha. Otherwise the text colour is
     * blended from the header colour toward black or white: fraction 1 gives pure black or white,
     * 0 gives the header colour itself.
     */
    @Override
    public void updateHeaderColor(int headerColor, float fraction) {
        int color;
        if (Util.drawerIsShownPermanently(mActivity)) {
            int themePrimaryColor = Settings.Themecolor.getTheme(mActivity);
            color = ThemeUtil.getDrawerTopColor(mActivity, themePrimaryColor);
            mTextIconColor = SharedColorUtil.getTextColorForBackground(color);
        } else {
            color = headerColor;
            if (mDetailSettings.alwaysBlackTextColor || (mDetailSettings.adjustTextColor && !mItem.getTextColorOnColoredBgIsWhite())) {
                mTextIconColor = (int) mColorEvaluator.evaluate(fraction, color, Color.BLACK);
            }
            else {
                mTextIconColor = (int) mColorEvaluator.evaluate(fraction, color, Color.WHITE);
            }
        }
        mActivity.setToolbarColor(color, mTextIconColor);
        colorizeMenuItems(mTextIconColor);
        if (!mLandscape) {
            if(mHeader != null) {
                mHeader.setBackgroundColor(color);
            }
            mTitleText.setTextColor(mTextIconColor);
            mCalendarText.setTextColor(mTextIconColor);

            // Task controls fade in with the same fraction as the text colour.
            if (mItem instanceof Task) {
                mStateCheckbox.setAlpha(fraction);
                mExpandCollapseSubtasks.setAlpha(fraction);
            }
        }
        else {
            mActivity.getToolbar().setTitleTextColor(mTextIconColor);
        }
    }

    /**
     * Lazily creates the loader with this fragment as its listener and starts loading; results
     * come back through loadComplete.
     */
    @Override
    public void loadAllEvents() {
        if (mLoader == null){
            mLoader = new DetailLoader(this, mActivity, mDetailSettings);
        }
        mLoader.loadItems();
    }


    /**
     * Request code 33 with RESULT_OK reads an action number from "untouched_value_1" and runs it
     * with the returned title; a missing value does nothing.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 33) {
            if (resultCode == Activity.RESULT_OK) {
                String untouchedValue1 = data.getStringExtra("untouched_value_1");
                if (untouchedValue1 != null) {
                    int receiverAction = Integer.parseInt(untouchedValue1);
                    DetailFragmentPageView.executeAction(data.getStringExtra("title"), receiverAction, mActivity);
                }
            }
        }
        else {
            // Only single-page mode has a page view here; its attendee card and then its
            // attachment card get the first chance, and whichever returns true consumes the
            // result.
            if (mPageView != null) {
                // handle onActivityResult for Attendee and Attachment Help Consent
                if (mPageView.mAttendeeCard.onActivityResult_2(requestCode, resultCode, data)) {
                    return;
                }

                if (mPageView.mAttachmentCard.onActivityResult_2(requestCode, resultCode, data)) {
                    return;
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // top right menu
        inflater.inflate(R.menu.fragment_detail, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // canModify is false for a null item, so edit, delete and the move and multi-copy items
        // stay hidden then.
        boolean canModify = mItem != null && mItem.isCanModify();
        // Java binds && tighter than ||: events without a recurrence rule or with a sync id are
        // movable, and every task is.
        boolean isMovable = mItem instanceof Event && (mItem.getRrule() == null || ((Event) mItem).getSyncId() != null) || mItem instanceof Task;
        boolean isMsSync = mItem instanceof Task && (mItem.isMsSyncTask() && ((Task) mItem).getParentTaskId() != null);
        // An item whose dtstart equals Long.MAX_VALUE cannot use Move by.
        boolean hasDtstart = mItem != null && mItem.getDtstart() != Long.MAX_VALUE;

        // Edit and delete are also shown for birthdays that cannot be modified; the returned items
        // are kept so colorizeMenuItems can tint them.
        mMenuEdit = menu.findItem(R.id.detail_edit).setVisible(canModify || mItem instanceof Birthday);
        mMenuShare = menu.findItem(R.id.detail_share).setVisible(mItem != null);
        mMenuDelete = menu.findItem(R.id.detail_delete).setVisible(canModify || mItem instanceof Birthday);
        mMenuMoveTo = menu.findItem(R.id.detail_move_to).setVisible(canModify && isMovable && !isMsSync);
        mMenuMoveBy = menu.findItem(R.id.detail_move_by).setVisible(canModify && isMovable && hasDtstart);
        mMenuCopy = menu.findItem(R.id.detail_copy).setVisible(mItem != null && !(mItem instanceof Birthday) && !isMsSync);
        mMenuCopyMulti = menu.findItem(R.id.detail_copy_multi).setVisible(canModify  && mItem != null && !(mItem instanceof Birthday) && !isMsSync);

        MenuItem menuCancelEvent = menu.findItem(R.id.detail_cancel_event).setVisible(mItem != null && mItem instanceof Event);
        //pro review feature
        boolean isFeatureEnabled = ProUtil.isFeatureEnabled(mActivity, mActivity, 4);
        // The feature check of ProUtil picks one of three states: enabled gives the plain title,
        // hidden store mode hides multi-copy and cancel, otherwise the pro title is shown.
        if (isFeatureEnabled) {
            mMenuCopyMulti.setTitle(R.string.copy_multi_event);
        }
        else if (StoreUtil.hideNotActivatedProFeatures()) {
            mMenuCopyMulti.setVisible(false);
            menuCancelEvent.setVisible(false);
         }
        else {
            mMenuCopyMulti.setTitle(R.string.copy_multi_event_pro);
        }

        // Birthdays and the subtask case of isMsSync hide transfer; the title depends on whether
        // the item is an event.
        menu.findItem(R.id.detail_transfer_to_calendar)
                .setVisible(mItem != null
                        && !(mItem instanceof Birthday)
                        && !isMsSync).setTitle(mItem instanceof Event ? R.string.transfer_to_calendar : R.string.transfer_to_tasks_list);

        // Runs after the menu fields are assigned, since colorizeMenuItems returns at once while
        // mMenuEdit is null.
        colorizeMenuItems(mTextIconColor);
        if(mItem instanceof Event && ((Event) mItem).getEventCancelled()) {
            menuCancelEvent.setTitle(R.string.uncancel_event);
        }
        else {
            menuCancelEvent.setTitle(isFeatureEnabled ? R.string.cancel_event : R.string.cancel_event_pro);
        }
    }

    /**
     * Tints the seven kept menu icons; the cancel and transfer items are not tinted here.
     */
    private void colorizeMenuItems(int color) {
        if(mMenuEdit == null) return;
        Util.colorizeDrawable(mMenuEdit.getIcon(), color);
        Util.colorizeDrawable(mMenuShare.getIcon(), color);
        Util.colorizeDrawable(mMenuDelete.getIcon(), color);
        Util.colorizeDrawable(mMenuMoveTo.getIcon(), color);
        Util.colorizeDrawable(mMenuMoveBy.getIcon(), color);
        Util.colorizeDrawable(mMenuCopy.getIcon(), color);
        Util.colorizeDrawable(mMenuCopyMulti.getIcon(), color);
    }

    /**
     * A task with subtasks is moved together with its subtasks as one batch built by EventUtil;
     * anything else is moved alone.
     */
    private void optionsItemMoveTo() {
        if (mItem instanceof Task && ((Task) mItem).isHasSubTasks()) {
            BaseItem[] batchItems = EventUtil.getItemWithSubTasks((Task) mItem, false, mActivity);
            mActivity.moveEventsTo(batchItems, false, true);
        } else {
            mActivity.moveEventsTo(new BaseItem[]{mItem}, false,  false);
        }
    }

    /**
     * An event whose end day differs from its start day is passed through
     * EventUtil.getSeparateEventsFromOneMultiDayEvent first; a task with subtasks goes as a batch;
     * anything else alone.
     */
    private void optionsItemCopyMulti() {
        if (mItem instanceof Event && mItem.getEndDay() != mItem.getStartDay()) {
            mActivity.copyEventToMultipleDays(EventUtil.getSeparateEventsFromOneMultiDayEvent(mActivity, (Event) mItem));
        } else if (mItem instanceof Task && ((Task) mItem).isHasSubTasks()) {
            BaseItem[] batchItems = EventUtil.getItemWithSubTasks((Task) mItem, true, mActivity);
            mActivity.copyEventToMultipleDays(batchItems);
        } else {
            mActivity.copyEventToMultipleDays(new BaseItem[]{mItem});
        }
    }

    /**
     * Each handled id returns true; unknown ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int index = item.getItemId();
        if (index == R.id.detail_edit) {
            mActivity.editEvent(mItem);
            return true;
        }
        if (index == R.id.detail_share) {
            mActivity.shareEvents(new BaseItem[]{mItem}, 1);
            return true;
        }
        if (index == R.id.detail_delete) {
            // Recurring events pass 1 and others 0 as the second argument; the third tells whether
            // the event has a sync id.
            mActivity.deleteEvents(new BaseItem[]{mItem},(mItem instanceof Event && mItem.getRrule() != null) ? 1 : 0,(mItem instanceof Event && ((Event) mItem).getSyncId() != null));
            return true;
        }
        if (index == R.id.detail_move_to) {
            optionsItemMoveTo();
            return true;
        }
        if (index == R.id.detail_move_by) {
            if(mItem instanceof Task && ((Task) mItem).isHasSubTasks()) {
                BaseItem[] batchItems = EventUtil.getItemWithSubTasks((Task) mItem, false, mActivity);
                mActivity.moveEventsBy(batchItems, 1, true);
            }
            else mActivity.moveEventsBy(new BaseItem[]{mItem}, 1, false);
            return true;
        }
        if (index == R.id.detail_copy) {
            mActivity.copyEvents(new BaseItem[]{mItem}, false, false);
            return true;
        }
        if (index == R.id.detail_copy_multi) {
            //pro review feature
            boolean isFeatureEnabled = ProUtil.isFeatureEnabled(mActivity, mActivity, 4);
            if (isFeatureEnabled) {
                optionsItemCopyMulti();
            }
            else {
                // Started from the fragment, so its result with code 0 reaches this fragment's
                // onActivityResult and falls through to the page view cards and super.
                startActivityForResult(GoProActivity.getIntent(mActivity, ProFeaturesBusinessFeaturesKt.getProFeature_CopyToMultipleDays()), 0);
            }
            return true;
        }
        if (index == R.id.detail_transfer_to_calendar) {
            if (mItem instanceof Event) {
                mActivity.transferToAnotherCollection(new Event[]{(Event) mItem}, true);
            }
            else if (mItem instanceof Task) {
                if (((Task) mItem).isHasSubTasks()) {
                    BaseItem[] batchItems = EventUtil.getItemWithSubTasks((Task) mItem, true, mActivity);
                    mActivity.transferToAnotherCollection(batchItems, true);
                }
                else {
                    mActivity.transferToAnotherCollection(new Task[]{(Task) mItem}, true);
                }
            }
            return true;
        }
        if(index == R.id.detail_cancel_event) {
            //pro review feature
            boolean isFeatureEnabled = ProUtil.isFeatureEnabled(mActivity, mActivity, 4);
            if (isFeatureEnabled) {
                mActivity.cancelOrUncancelEvent(mItem);
            }
            else {
                // Started from the activity, so this result goes to the activity, not to
                // onActivityResult here.
                mActivity.startActivityForResult(GoProActivity.getIntent(mActivity, ProFeaturesBusinessFeaturesKt.getProFeature_CancelAndReschedule()), 0);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // In paged mode the adapter's position is saved, since it can be ahead of mPosition.
        outState.putInt("position", (mPagerAdapter != null) ? mPagerAdapter.getPosition() : mPosition);
        Bundle arguments = getArguments();
        // Writing into the arguments keeps the current item across recreation; onCreate reads the
        // state copy only when this branch did not run.
        if (arguments != null) {
            arguments.putParcelable("base_item", mItem);
        }
        else {
            outState.putParcelable("base_item", mItem);
        }

        outState.putBoolean("arg_origin_is_birthday_fragment", mComingFromBirthdayFragment);
        outState.putSerializable("last_viewed", mLastViewedItem);
        outState.putBoolean("disable_scrolling", mDisableScrolling);
        // Save state is the one map call run at once, while outState is still being filled.
        callMapViewLifecycle(4, outState);
    }

    @Override
    public void updateShownTime(final boolean recreateDate, boolean forward) {
    }

    /**
     * Only acts when the state really changes; subtasks get the same state, the view is refreshed,
     * the status is saved, and with hide-completed on a task with a due date the mode follows the
     * new state. Returns the same task.
     */
    Task onTaskStateChange(Task task, boolean isChecked) {
        if (task.isStatus() != isChecked) {
            task.setStatus(isChecked);

            ArrayList<Task> subtasks = task.getSubTasks();
            if (subtasks != null) {
                for (Task subTask : subtasks) {
                    subTask.setStatus(isChecked);
                }
            }
            if (mPagerAdapter != null) {
                mPagerAdapter.updateItem(task, -1, false, true);
            }
            else {
                if(mPageView != null) mPageView.setSubtasks(task);
            }
            task.saveStatus(mActivity, isChecked, true);
            if (mDetailSettings.hideCompletedTasks && task.hasDueDate()) {
                switchMode(isChecked);
            }
        }
        return task;
    }

    /**
     * Toggles the expanded flag, refreshes the pager page or the single page, swaps the header
     * icon and saves the new state; returns the same task.
     */
    Task onTaskSubTasksExpandCollapse(Task task) {
        if (task.isSubTasksExpanded()) {
            task.setIsSubTasksExpanded(false);

            if (mPagerAdapter != null) {
                mPagerAdapter.updateItem(task, -1, false, true);
            }
            else {
                if(mPageView != null) {
                    mPageView.hideSubTasks();
                }
            }
            if (mExpandCollapseSubtasks != null) {
                mExpandCollapseSubtasks.setImageDrawable(AppCompatResources.getDrawable(mActivity,R.drawable.ic_expand_more_filled_24dp));
            }
        }
        else {
            task.setIsSubTasksExpanded(true);
            if (mPagerAdapter != null) {
                mPagerAdapter.updateItem(task, -1, false, true);
            }
            else {
                if(mPageView != null) {
                    mPageView.showSubTasks();
                }
            }
            if (mExpandCollapseSubtasks != null) {
                mExpandCollapseSubtasks.setImageDrawable(AppCompatResources.getDrawable(mActivity,R.drawable.ic_expand_less_filled_24dp));
            }
        }
        task.saveExpandState(mActivity);

        return task;
    }


    // replaces the local item and updates the checkbox state
    public void checkTask(Task task, boolean isChecked) {
        mItem = task;
        if(mStateCheckbox != null) mStateCheckbox.setChecked(isChecked);
    }

    /**
     * A null item is ignored. All callers pass mItem, so the colour test and the header refer to
     * the same item; the final fraction of 1 gives fully black or white text.
     */
    private void fillHeader(BaseItem item) {
        if (item != null) {
            mTextIconColor = mDetailSettings != null && (mDetailSettings.alwaysBlackTextColor || (mDetailSettings.adjustTextColor && !mItem.getTextColorOnColoredBgIsWhite())) ? Color.BLACK : Color.WHITE;
            updateItem(item, -1);
            updateHeaderColor(item.getColor(), 1f);
        }
    }

    /**
     * Also called by the adapter with a page's position; a negative position keeps mPosition.
     * Portrait fills the header views, landscape only sets the toolbar title, and both then
     * refresh the options menu and the map events.
     */
    @Override
    public void updateItem(BaseItem item, int position) {
        if (item == null) {
            return;
        }
        mItem = item;
        if (position >= 0){
            mPosition = position;
        }

        if (! mLandscape) {
            // Before settings exist the method returns early, so neither the menu refresh nor the
            // map step runs.
            if (mDetailSettings == null) {
                return;
            }

            if (mCalendarText != null) {
                mCalendarText.setText(item.getCollectionName());
            }
            // the header background color is set in updateHeaderColor
            if (mDetailSettings.alwaysBlackTextColor || (mDetailSettings.adjustTextColor && !mItem.getTextColorOnColoredBgIsWhite())) {
                if (mCalendarText != null) {
                    mCalendarText.setTextColor(Color.BLACK);
                }
                mTitleText.setTextColor(Color.BLACK);
                mTitleText.setLinkTextColor(Color.BLACK);

                if (mItem instanceof Task) {
                    if (mStateCheckbox != null) {
                        mStateCheckbox.setPlainColor(Color.BLACK);
                    }

                    if (mExpandCollapseSubtasks != null) {
                        mExpandCollapseSubtasks.setIconColor(Color.BLACK);
                    }
                }
            } else {
                if (mCalendarText != null) {
                    mCalendarText.setTextColor(Color.WHITE);
                }
                mTitleText.setTextColor(Color.WHITE);
                mTitleText.setLinkTextColor(Color.WHITE);

                if (mItem instanceof Task) {
                    if (mStateCheckbox != null) {
                        mStateCheckbox.setPlainColor(Color.WHITE);
                    }
                    if (mExpandCollapseSubtasks != null) {
                        mExpandCollapseSubtasks.setIconColor(Color.WHITE);
                    }
                }
            }

            if (mStateCheckbox != null) {
                if (mItem instanceof Task) {
                    mStateCheckbox.setVisibility(View.VISIBLE);
                    mStateCheckbox.setChecked(((Task) mItem).isStatus());
                    mStateCheckbox.setPriority(((Task) mItem).getPriority());
                    mStateCheckbox.refreshDrawableState();
                } else {
                    mStateCheckbox.setVisibility(View.GONE);
                }
            }

            if (mExpandCollapseSubtasks != null) {
                if(mItem instanceof Task) {
                    if(((Task) mItem).isSubTasksExpanded()) {
                        mExpandCollapseSubtasks.setImageDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.ic_expand_less_filled_24dp));
                    }
                    else {
                        mExpandCollapseSubtasks.setImageDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.ic_expand_more_filled_24dp));
                    }

                    if(((Task) mItem).isHasSubTasks()) {
                        mExpandCollapseSubtasks.setVisibility(View.VISIBLE);
                    }
                    else {
                        mExpandCollapseSubtasks.setVisibility(View.GONE);
                    }
                }
                else {
                    mExpandCollapseSubtasks.setVisibility(View.GONE);
                }
            }

            // Called after the checkbox and expand button visibility is settled, since the order
            // depends on the item's subtasks.
            updateTaskHeaderActionOrder(item);

            // strike-through text if event is cancelled
            if (mItem instanceof Event && ((Event) mItem).getEventCancelled()) {
                // Only the strike-through flag is added or cleared; the title's other paint flags
                // stay as they are.
                mTitleText.setPaintFlags(mTitleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            else {
                mTitleText.setPaintFlags(mTitleText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }

            mTitleText.setText(item.getEventTitleOrNoTitle(mActivity));

            // Birthday titles get no links; other titles get web, email and phone links, then
            // ConferenceUtil adds its own.
            if (!(mItem instanceof Birthday)) {
                LinkifyCompat.addLinks(mTitleText, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
                ConferenceUtil.updateLinks(mTitleText, mActivity);
            }



            String emoticon = null;
            // Event emoticons need the showEmoticon setting; task emoticons are shown regardless
            // of it.
            if (mDetailSettings.showEmoticon && mItem instanceof Event) {
                emoticon = ((Event) mItem).getEmoticon();
            } else if (mItem instanceof Task) {
                emoticon = ((Task) mItem).getEmoticon();
            }
            if (emoticon != null) {
                Drawable drawable = EmoticonsUtil.getEmoticonWithoutCache(mActivity, emoticon);
                if (drawable != null) {
                    // A square of emoticonSize pixels placed left of the title; an emoticon that
                    // cannot be loaded clears the drawable.
                    drawable.setBounds(0, 0, mDetailSettings.emoticonSize, mDetailSettings.emoticonSize);
                    mTitleText.setCompoundDrawables(drawable, null, null, null);
                    mTitleText.setCompoundDrawablePadding(mDetailSettings.emoticonPadding);
                } else {
                    mTitleText.setCompoundDrawables(null, null, null, null);
                }
            } else {
                mTitleText.setCompoundDrawables(null, null, null, null);
            }
        }
        else {
            mActivity.getToolbar().setTitle(item.getCollectionName());
        }
        // Makes the framework call onPrepareOptionsMenu again so the item visibilities match the
        // new item.
        mActivity.invalidateOptionsMenu();
        if(mShowMapView) {
            setOtherEventsForMapViewStartPage(position);
        }
    }

    /**
     * Needs all three header views. With the drag handle shown the checkbox is shifted and goes to
     * child index 1 with the expand button at 2; otherwise the order is reversed. Example: handle
     * shown and children [x, expand, checkbox] become [x, checkbox, expand].
     */
    private void updateTaskHeaderActionOrder(BaseItem item) {
        if (mHeader == null || mExpandCollapseSubtasks == null || mStateCheckbox == null) {
            return;
        }

        boolean showDragHandle = item instanceof Task && canShowDetailSubtaskDragHandle((Task) item);

        mStateCheckbox.setTranslationX(showDragHandle ? mActivity.getResources().getDimension(R.dimen.detail_header_checkbox_offset_drag_handle_visible) : 0f);

        // Reordering only happens when both views are direct children of the header.
        if (mExpandCollapseSubtasks.getParent() != mHeader || mStateCheckbox.getParent() != mHeader) {
            return;
        }

        View topActionView = showDragHandle ? mStateCheckbox : mExpandCollapseSubtasks;
        View sideActionView = showDragHandle ? mExpandCollapseSubtasks : mStateCheckbox;
        // Already in the wanted order, so no views are removed and added again.
        if (mHeader.indexOfChild(topActionView) == 1 && mHeader.indexOfChild(sideActionView) == 2) {
            return;
        }

        mHeader.removeView(topActionView);
        mHeader.removeView(sideActionView);
        mHeader.addView(topActionView, 1);
        mHeader.addView(sideActionView, 2);
    }

    private boolean canShowDetailSubtaskDragHandle(Task task) {
        // 5: subtasks are sorted manually
        if (Settings.Detail.getDetailSubtasksSort(mActivity) != 5) {
            return false;
        }

        List<Task> loadedSubTasks = task.getSubTasks();
        // Needs more than one loaded subtask; when none are loaded it falls back to isHasSubTasks.
        // Example: one loaded subtask gives false.
        return loadedSubTasks != null ? loadedSubTasks.size() > 1 : task.isHasSubTasks();
    }

    /**
     * Compares the new position with mPosition, so it only works while mPosition still holds the
     * old page. Going from 3 to 2 gives NEXT, 3 to 4 gives PREVIOUS; jumps of more than one leave
     * the value unchanged.
     */
    @Override
    public void updateLastViewed(int newPosition) {
        if(mPosition >= 0 && newPosition >= 0) {
            if(mPosition - newPosition == 1) {
                mLastViewedItem = LastViewed.NEXT;
            }
            else if(mPosition - newPosition == -1) {
                mLastViewedItem = LastViewed.PREVIOUS;
            }
        }
    }

    @Override
    public int getFragmentPosition() {
        return -1;
    }

    /**
     * Skipped while the fragment is being removed or detached, since the indicator and activity
     * may no longer apply.
     */
    @Override
    public void eventsLoaded(int initialPosition, boolean moreItemsAvailable) {
        if (isRemoving() || isDetached()) {
            return;
        }

        if (!mDisableScrolling) {
            mIndicator.init(mPager, initialPosition, mDetailSettings.isDarkTheme, mDetailSettings.dimmedColors, moreItemsAvailable);

            if (showIndicator()) {
                mIndicator.setVisibility(View.VISIBLE);
            }
        }

        // With the map shown the action-bar animation waits 100 ms on the map handler.
        if (!mShowMapView) {
            startNavigationItemAnimation();
        }
        else {
            mMapViewHandler.postDelayed(this::startNavigationItemAnimation, 100);
        }
    }

    /**
     * The map card of the page at position becomes the listener on first use; the adapter's items
     * go to it only once.
     */
    private void setOtherEventsForMapViewStartPage(int position) {
        if (mPagerAdapter != null && mPagerAdapter.getFragment(position) != null && mShowMapView) {
            if (mMapEventsLoadedListener == null) {
                mMapEventsLoadedListener = mPagerAdapter.getFragment(position).getPageView().getMapViewCard();
            }
            if (!mMapEventsLoaded) {
                mMapEventsLoaded = true;
                mMapEventsLoadedListener.eventsLoaded(mPagerAdapter.getItems());
            }
        }
    }

    /**
     * The flag is set before the added check, so a call while detached still uses up the one run.
     */
    private void startNavigationItemAnimation() {
        if (!mNavigationItemAnimationStarted) {
            mNavigationItemAnimationStarted = true;

            if (isAdded() && !isDetached()) {
                mActivity.refreshActionBar(false, true);
            }
        }
    }

    /**
     * Same colour rule as fillHeader, but with the item's own colour and no blending.
     */
    public void updateToolbarColor() {
        if (mDetailSettings.alwaysBlackTextColor || (mDetailSettings.adjustTextColor && !mItem.getTextColorOnColoredBgIsWhite())) {
            mActivity.setToolbarColor(mItem.getColor(), Color.BLACK);
        }
        else {
            mActivity.setToolbarColor(mItem.getColor(), Color.WHITE);
        }
    }

    // Switches between the paged view and a single page
    void switchMode(boolean disableScrolling) {
        // check if we have to switch the mode
        if (mPagerAdapter == null || mDisableScrolling == disableScrolling) {
            return;
        }
        // Set before the loader calls, so listeners that run during loadItems already see the new
        // mode.
        mDisableScrolling = disableScrolling;

        // Turning paging off only detaches the loader; turning it on creates or reattaches it and
        // reloads the items.
        if (disableScrolling) {
            // remove loader
            if (mLoader != null) {
                mLoader.removeListeners(mActivity);
            }
        }
        else {
            // add loader
            if (mLoader == null) {
                mLoader = new DetailLoader(this, mActivity, mDetailSettings);
            }
            else {
                mLoader.setListeners(mActivity);
            }
            mLoader.loadItems();
        }

        mIndicator.setVisibility(disableScrolling ? View.GONE : View.VISIBLE);

        // The adapter keeps working with mItem as its only entry at position 0.
        if (disableScrolling) {
            List<BaseItem> list = new ArrayList<>(1);
            list.add(mItem);
            mPagerAdapter.setData(list, 0);
        }
        fillHeader(mItem);
    }

    /**
     * Events need a single page without settings or when declined events are hidden and the user
     * declined; tasks when they are extra subtasks, lack a due date, have no settings, or are
     * completed with hide-completed on; birthdays and other items never.
     */
    public boolean updateDisableScrolling() {
        boolean disableScrolling = false;
        if (mItem instanceof Event) {
             disableScrolling = mDetailSettings == null || (mDetailSettings.hideDeclinedEvents && ((Event) mItem).getSelfAttendeeStatus() == CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED);
        }
        else if (mItem instanceof Task) {
            disableScrolling = ((Task) mItem).isExtraSubtask() || !((Task) mItem).hasDueDate() || mDetailSettings == null || (mDetailSettings.hideCompletedTasks && ((Task) mItem).isStatus());
        }
        return disableScrolling;
    }

    /**
     * The indicator shows in portrait or on tablets, and only when the setting allows it.
     */
    private boolean showIndicator() {
        return ((!mLandscape || mIsTablet) && Settings.Detail.getShowIndicator(mActivity));
    }

    /**
     * Only Ctrl combinations are handled, each behind its own shortcut setting; Ctrl+V is consumed
     * even when the multi-copy feature is off, and anything else returns false.
     */
    @Override
    public boolean handleShortcuts(int keyCode, KeyEvent event) {
        if (event.isCtrlPressed()) {
            if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                    || keyCode == KeyEvent.KEYCODE_DPAD_UP
                    || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                    || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                    && Settings.KeyboardShortcuts.getKeyboardShortcutNextPrevious(mActivity)) {
                // Down goes forward, up back; right goes forward in left-to-right layouts and left
                // in right-to-left ones.
                goToNextPreviousItem(keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                        || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && !mRightToLeftLayout)
                        || (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && mRightToLeftLayout));
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_E && Settings.KeyboardShortcuts.getKeyboardShortcutEdit(mActivity)) {
                mActivity.editEvent(mItem);
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_D && Settings.KeyboardShortcuts.getKeyboardShortcutDelete(mActivity)) {
                mActivity.deleteEvents(new BaseItem[]{mItem},(mItem instanceof Event && mItem.getRrule() != null) ? 1 : 0,(mItem instanceof Event && ((Event) mItem).getSyncId() != null));
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_M && Settings.KeyboardShortcuts.getKeyboardShortcutMoveTo(mActivity)) {
                optionsItemMoveTo();
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_C && Settings.KeyboardShortcuts.getKeyboardShortcutCopy(mActivity)) {
                mActivity.copyEvents(new BaseItem[]{mItem}, false, false);
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_V && Settings.KeyboardShortcuts.getKeyboardShortcutMultiCopy(mActivity)) {
                //pro review feature
                boolean isFeatureEnabled = ProUtil.isFeatureEnabled(mActivity, mActivity, 4);
                if (isFeatureEnabled) {
                    optionsItemCopyMulti();
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Index 0 until the first map resume clears the static BaseActivity.mMapFirstCall, index 1
     * afterwards; the flag is shared by every fragment that reads it.
     */
    public int getMapViewInitDelay() {
        if (BaseActivity.mMapFirstCall) {
            return mMapViewInitDelays[0];
        } else {
            return mMapViewInitDelays[1];
        }
    }

    // lifecycle: 0 create, 1 start, 2 resume, 3 pause, 4 save state, 5 stop, 6 low memory, 7 destroy
    protected void callMapViewLifecycle(final int lifecycle, final Bundle savedInstanceState) {
        // Each call except save state is posted with the current delay and runs later on the
        // main thread; save state runs at once while the bundle is still being filled. An
        // exception or OutOfMemoryError turns the map view off for all later calls.
        if (mShowMapView) {
            // The runnable checks mMapView when it runs, not when posted; mShowMapView is only
            // checked at post time, so calls already posted still run after an error.
            Runnable action = () -> {
                if (mMapView != null) {
                    try {
                        switch (lifecycle) {
                            case 0:
                                mMapView.onCreate(savedInstanceState);
                                break;
                            case 1:
                                mMapView.onStart();
                                break;
                            case 2:
                                // The first resume clears the static flag, so later posts from any
                                // fragment use the second delay.
                                BaseActivity.mMapFirstCall = false;
                                mMapView.onResume();
                                break;
                            case 3:
                                mMapView.onPause();
                                break;
                            case 4:
                                mMapView.onSaveInstanceState(savedInstanceState);
                                break;
                            case 5:
                                mMapView.onStop();
                                break;
                            case 6:
                                mMapView.onLowMemory();
                                break;
                            case 7:
                                mMapView.onDestroy();
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        // Turning the map off stops further posts but leaves the map view object
                        // in place.
                        mShowMapView = false;
                        LogUtil.logException(e);
                    } catch (OutOfMemoryError e) {
                        mShowMapView = false;
                        LogUtil.logOutOfMemory(e);
                    }
                }
            };
            if (lifecycle == 4) {
                action.run();
            } else {
                mMapViewHandler.postDelayed(action, getMapViewInitDelay());
            }
        }
    }

    public DetailFragmentPageView getPageView() {
        return mPageView;
    }
}
