/*
 * Manages a floating action button and an expandable menu of up to four titled minor buttons over
 * the content of a BaseAuthActivity. The enabled actions come from Settings.UiFab as string keys
 * "1", "2", "20" and "10", each tied to one minor button and one click hook that subclasses
 * override. initFabs must run first to find the views and load colors and animations;
 * prepareFloatingActionButton then rebuilds the action set and slot positions through
 * initFabActions, styles the buttons and registers them as always touchable. With one action the
 * main button runs it directly; with more, it toggles the menu, moving the minor buttons to
 * precomputed Y positions, dimming the content and making a tap on the container collapse the
 * menu. mShowFabInView, recomputed for each fragment, gates the visibility helpers.
 */
package com.welmerel.bizcal.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.ui.content.TasksFragment;
import com.welmerel.bizcal.ui.noos.BaseAuthActivity;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.TitledFloatingActionButton;
import com.welmerel.bizcal.view.UntouchableLinearLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

abstract class FabActivity extends BaseAuthActivity {

    // container
    private UntouchableLinearLayout mContainerLayout;
    private FrameLayout mContentLayout;

    // FAB
    public FloatingActionButton mFab;
    public LinearLayout mFabMenu;
    public TitledFloatingActionButton mFabEvents;
    public TitledFloatingActionButton mFabTasks;
    public TitledFloatingActionButton mFabSearchInView;
    public TitledFloatingActionButton mFabToday;
    /**
     * Raw TreeSet of string keys; null until initFabActions runs with the FAB enabled. Layout and
     * animation use a fixed key order, not the set's iteration order.
     */
    private Set mFabActions;
    private int[] mFabColors;
    private int mFabIconColor;
    private int mFabBackgroundColor;
    private int mFabRippleColor;
    /**
     * Y targets for the minor buttons, one per action, consumed in animation order; built only
     * when there is more than one action.
     */
    private List mFabPositions;
    private Drawable mMainFabDrawable;
    private ColorDrawable mDimmedForeground;

    private Animation mRotateForward;
    private Animation mRotateBackward;

    private boolean mFabMenuExpanded = false;
    private boolean mShowFabInView = false;

    protected void initFabActions(BaseContentFragment fragment) {
        if (Settings.UiFab.getFabEnabled(this)) {
            // Copying into a new set means the removal below changes only this copy, not the set
            // returned by settings.
            mFabActions = new TreeSet(Settings.UiFab.getFabActions(this));

            if (fragment instanceof TasksFragment) {
                // In TasksFragment the "10" key, the one wired to mFabToday, is dropped.
                mFabActions.remove(String.valueOf(10));
            }

            if (mFabActions.size() > 1) {
                float FAB_LAYOUT_PADDING_TOP = getResources().getDimension(R.dimen.fab_layout_padding_top);
                float FAB_TITLED_LAYOUT_PADDING_TOP_BOTTOM = getResources().getDimension(R.dimen.fab_titled_layout_padding_top_bottom);
                // The step between slots is the mini FAB size plus twice the titled padding. For
                // example, padding top 8, mini size 40 and titled padding 4 give a step of 48, so
                // three actions get Y positions 8, 56 and 104.
                float FAB_HALF_SIZE = getResources().getDimension(R.dimen.fab_size_mini) + FAB_TITLED_LAYOUT_PADDING_TOP_BOTTOM * 2;
                mFabPositions = new ArrayList();
                mFabPositions.add(FAB_LAYOUT_PADDING_TOP);
                for (int i = 1; i < mFabActions.size(); i++) {
                    mFabPositions.add(FAB_LAYOUT_PADDING_TOP + FAB_HALF_SIZE * i);
                }
            }
        }
    }

    protected void initFabs() {
        boolean fabEnabled = Settings.UiFab.getFabEnabled(this);
        mContainerLayout = (UntouchableLinearLayout) findViewById(R.id.main_container);
        mContentLayout = (FrameLayout) findViewById(R.id.main_content);

        LinearLayout fabGroup = (LinearLayout) findViewById(R.id.main_fab_group);
        fabGroup.setVisibility(fabEnabled ? View.VISIBLE : View.GONE);
        mFabMenu = (LinearLayout) findViewById(R.id.main_fab_menu);
        mFab = (FloatingActionButton) findViewById(R.id.main_fab_all);
        mFabEvents = (TitledFloatingActionButton) findViewById(R.id.main_fab_events);
        mFabTasks = (TitledFloatingActionButton) findViewById(R.id.main_fab_tasks);
        mFabToday = (TitledFloatingActionButton) findViewById(R.id.main_fab_today);
        mFabSearchInView = (TitledFloatingActionButton) findViewById(R.id.main_fab_search);

        if (!fabEnabled) {
            // Returns before listeners, colors and animations are set up, so those fields stay
            // unset while the FAB is disabled.
            mContainerLayout.setCantTouchThis(false);
            return;
        }

        mRotateForward = AnimationUtils.loadAnimation(FabActivity.this, R.anim.rotate_forward);
        mRotateBackward = AnimationUtils.loadAnimation(FabActivity.this, R.anim.rotate_backward);


        mFab.setOnClickListener(view -> {
            // With a single action the main button runs it directly, checking keys in the order 1,
            // 2, 20, 10.
            if (mFabActions.size() > 1) {
                animateFab();
            } else {
                if (mFabActions.contains(String.valueOf(1))) {
                    onCreateEventFabClick(mFabActions);
                } else if (mFabActions.contains(String.valueOf(2))) {
                    onCreateTaskFabClick();
                } else if (mFabActions.contains(String.valueOf(20))) {
                    onSearchFabClick();
                } else if (mFabActions.contains(String.valueOf(10))) {
                    onGoToTodayFabClick();
                }
            }
        });
        mFabEvents.setOnClickListener(view -> onCreateEventFabClick(mFabActions));
        mFabTasks.setOnClickListener(view -> onCreateTaskFabClick());
        mFabToday.setOnClickListener(view -> onGoToTodayFabClick());
        mFabSearchInView.setOnClickListener(view -> onSearchFabClick());

        int theme = Settings.Themecolor.getTheme(this);
        mFabColors = ThemeUtil.getFabColors(this, theme);
        mFabIconColor = ThemeUtil.getFabIconColor(FabActivity.this, theme);
        // Indices as used here: 0 is the background, 1 the ripple or pressed color, and 2 the dim
        // overlay laid over the content while the menu is open.
        mDimmedForeground = new ColorDrawable(mFabColors[2]);
        // Applies the collapsed state: the container is not blocked, has no click listener and has
        // no dim foreground.
        fabMenuChanged(false);

        // Waits for the first layout so the main FAB's Y is valid, removes itself so it runs once,
        // then snaps any visible minor buttons onto the main FAB without animation.
        mFabMenu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mFabMenu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                animateFabMenuDown(false);
            }
        });
    }

    /**
     * The base implementation only collapses the menu; subclasses add the action itself.
     */
    public void onGoToTodayFabClick() {
        collapseFabMenu(true);
    }

    public void onSearchFabClick() {
        collapseFabMenu(true);
    }

    public void onCreateEventFabClick(Set fabActions) {
    }

    public void onCreateTaskFabClick() {
    }

    protected void prepareFabOptionsMenu(BaseContentFragment fragment) {
        boolean fabEnabled = Settings.UiFab.getFabEnabled(this);
        if (fabEnabled &&
                (mFabActions == null || !mFabActions.equals(Settings.UiFab.getFabActions(this)) || fragment instanceof TasksFragment || (mFabColors[0] != mFabBackgroundColor || mFabColors[1] != mFabRippleColor))) {
            prepareFloatingActionButton(fragment);
        }
        setShowFabInView(fragment, Settings.UiFab.getFabViews(this), fabEnabled);
    }

    public boolean showFabInView(BaseContentFragment fragment) {
        boolean fabEnabled = Settings.UiFab.getFabEnabled(this);
        Set fabMenu = Settings.UiFab.getFabViews(this);
        setShowFabInView(fragment, fabMenu, fabEnabled);
        return mShowFabInView;
    }

    private void setShowFabInView(BaseContentFragment fragment, Set fabMenu, boolean fabEnabled) {
        // Any false condition hides the FAB for this fragment; the null check keeps the size call
        // from failing when no action set was built.
        mShowFabInView = fragment.showMainMenu() &&
                fabEnabled &&
                fabMenu.contains(String.valueOf(fragment.getFragmentPosition())) &&
                mFabActions != null &&
                mFabActions.size() > 0;
    }

    protected boolean showFabCreate() {
        return mShowFabInView && mFabActions.contains(String.valueOf(1));
    }

    protected boolean showFabToday() {
        return mShowFabInView && mFabActions.contains(String.valueOf(10));
    }

    protected boolean showFabSearch() {
        return mShowFabInView && mFabActions.contains(String.valueOf(20));
    }

    protected void setFabMenuVisibility(boolean visible) {
        // The menu needs at least two actions, the main button at least one. mShowFabInView is
        // checked first and is false whenever the set is null, so the size call is not reached on
        // a null set.
        mFabMenu.setVisibility((visible && mShowFabInView && mFabActions.size() > 1) ? View.VISIBLE : View.GONE);
        mFab.setVisibility((visible && mShowFabInView && mFabActions.size() >= 1) ? View.VISIBLE : View.GONE);
    }

    /**
     * Caches the icon; force rebuilds it. The add icon is used for two or more actions or for "1"
     * alone, otherwise the icon matching the single key.
     */
    private Drawable getFabMainButtonDrawable(boolean force) {
        if (mMainFabDrawable == null || force) {
            int icon = R.drawable.ic_add_18dp;
            if (mFabActions.size() == 1) {
                if (mFabActions.contains(String.valueOf(2))) {
                    icon = R.drawable.ic_checkedbox_18dp;
                } else if (mFabActions.contains(String.valueOf(10))) {
                    icon = R.drawable.ic_event_18dp;
                } else if (mFabActions.contains(String.valueOf(20))) {
                    icon = R.drawable.ic_search_18dp;
                }
            }
            mMainFabDrawable = Util.colorizeDrawable(AppCompatResources.getDrawable(this, icon), mFabIconColor);
        }
        return mMainFabDrawable;
    }

    protected void prepareFloatingActionButton(BaseContentFragment fragment) {
        initFabActions(fragment);
        // A TasksFragment whose only action was "10" ends with an empty set, and the buttons are
        // left as they were.
        if (fragment instanceof TasksFragment && mFabActions.size() == 0) {
            return;
        }

        ArrayList<View> cantTouchThisList = new ArrayList<>();
        // The menu and every visible minor button go into the list passed to
        // setViewsAlwaysTouchable.
        cantTouchThisList.add(mFabMenu);

        mFab.setImageDrawable(getFabMainButtonDrawable(true));
        mFab.setBackgroundTintList(ColorStateList.valueOf(mFabColors[0]));
        mFab.setRippleColor(mFabColors[1]);
        // Remembered so prepareFabOptionsMenu can detect a theme color change.
        mFabBackgroundColor = mFabColors[0];
        mFabRippleColor = mFabColors[1];

        if (mFabActions.size() > 1) {
            if (initMinorFab(mFabEvents, String.valueOf(1), R.drawable.ic_add_18dp))
                cantTouchThisList.add(mFabEvents);
            if (initMinorFab(mFabTasks, String.valueOf(2), R.drawable.ic_checkedbox_18dp))
                cantTouchThisList.add(mFabTasks);
            if (initMinorFab(mFabSearchInView, String.valueOf(20), R.drawable.ic_search_18dp))
                cantTouchThisList.add(mFabSearchInView);
            if (initMinorFab(mFabToday, String.valueOf(10), R.drawable.ic_event_18dp))
                cantTouchThisList.add(mFabToday);
        }

        mContainerLayout.setViewsAlwaysTouchable(cantTouchThisList);
    }

    private boolean initMinorFab(TitledFloatingActionButton fab, String menuString, int res) {
        if (mFabActions.contains(menuString)) {
            fab.setColorNormal(mFabColors[0]);
            fab.setColorPressed(mFabColors[1]);

            Drawable drawable = AppCompatResources.getDrawable(this, res);
            drawable = Util.colorizeDrawable(drawable, mFabIconColor);
            if (drawable != null)
                fab.setIconDrawable(drawable);

            fab.setVisibility(View.VISIBLE);
            return true;
        } else {
            fab.setVisibility(View.GONE);
            return false;
        }
    }

    private void fabMenuChanged(boolean animate) {
        mContainerLayout.setCantTouchThis(mFabMenuExpanded);
        // While expanded, a tap on the container collapses the menu, using the animate flag
        // captured here.
        mContainerLayout.setOnClickListener(mFabMenuExpanded ? view -> collapseFabMenu(animate) : null);
        mContentLayout.setForeground(mFabMenuExpanded ? mDimmedForeground : null);
    }

    public void collapseFabMenu(boolean animate) {
        animateFabMenuDown(animate);
    }

    private void animateFab() {
        // A single action never opens the menu, since the main button then runs that action
        // directly.
        if (mFabActions == null || mFabActions.size() <= 1) return;

        if (mFabMenuExpanded) {
            animateFabMenuDown(true);
        } else {
            animateFabMenuUp();
        }
    }

    private void animateFabMenuUp() {
        if (mFabActions == null || mFabActions.size() <= 1) return;
        mFab.startAnimation(mRotateBackward);
        mFabMenuExpanded = true;
        mFabMenu.setVisibility(View.VISIBLE);
        fabMenuChanged(true);

        // The index advances only for present actions, so slots fill in order. For example, with
        // keys {1, 20, 10}, events takes slot 0, search slot 1 and today slot 2.
        int index = 0;

        if (mFabActions.contains(String.valueOf(1)))
            animateFabUp(mFabEvents, (float) mFabPositions.get(index++));
        if (mFabActions.contains(String.valueOf(2)))
            animateFabUp(mFabTasks, (float) mFabPositions.get(index++));
        if (mFabActions.contains(String.valueOf(20)))
            animateFabUp(mFabSearchInView, (float) mFabPositions.get(index++));
        if (mFabActions.contains(String.valueOf(10)))
            animateFabUp(mFabToday, (float) mFabPositions.get(index));
    }

    private void animateFabUp(View fab, float position) {
        fab.animate()
                .setInterpolator(new OvershootInterpolator())
                .y(position)
                .alpha(1)
                .setDuration(400L)
                .start();
    }

    private void animateFabMenuDown(boolean animate) {
        // Returns when there is nothing to collapse: at most one action, or already collapsed with
        // the menu not visible.
        if (mFabActions == null || mFabActions.size() <= 1 || (!mFabMenuExpanded && (mFabMenu == null || mFabMenu.getVisibility() != View.VISIBLE)))
            return;
        if (animate) mFab.startAnimation(mRotateForward);
        mFabMenuExpanded = false;
        fabMenuChanged(animate);
        // Counts the present actions so that only the last button animated gets the
        // finishDownAnimation callback. For keys {1, 2}, tasks reaches count 2, equal to the size,
        // and receives it. "10" is always last when present, so it always gets it.
        int numberOfActions = 0;

        if (mFabActions.contains(String.valueOf(1))) {
            numberOfActions++;
            animateFabDown(mFabEvents, mFab, animate, null);
        }
        if (mFabActions.contains(String.valueOf(2))) {
            numberOfActions++;
            animateFabDown(mFabTasks, mFab, animate, numberOfActions == mFabActions.size() ? this::finishDownAnimation : null);
        }
        if (mFabActions.contains(String.valueOf(20))) {
            numberOfActions++;
            animateFabDown(mFabSearchInView, mFab, animate, numberOfActions == mFabActions.size() ? this::finishDownAnimation : null);
        }
        if (mFabActions.contains(String.valueOf(10))) {
            animateFabDown(mFabToday, mFab, animate, this::finishDownAnimation);
        }
    }

    private void animateFabDown(View fab, View mainFab, boolean animate, Runnable finishDownAnimation) {
        // Moves the button onto the main FAB's Y and fades it out; a duration of 0 snaps it there.
        fab.animate()
                .y(mainFab.getY())
                .alpha(0)
                .setDuration(animate ? 300L : 0)
                .withEndAction(finishDownAnimation)
                .start();
    }

    private void finishDownAnimation() {
        // INVISIBLE keeps the menu's layout space, and because it is not VISIBLE,
        // animateFabMenuDown treats the menu as collapsed.
        mFabMenu.setVisibility(View.INVISIBLE);
        // Reuses the cached icon instead of rebuilding it.
        mFab.setImageDrawable(getFabMainButtonDrawable(false));
    }
}
