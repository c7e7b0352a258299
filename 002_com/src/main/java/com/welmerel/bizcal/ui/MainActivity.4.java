package com.welmerel.bizcal.ui;

import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.appcompat.view.ActionMode;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welmerel.bizcal.BizCalApplication;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.ops.EventLoader2;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.data.sync.CalendarsSyncedContentObserver;
import com.welmerel.bizcal.misc.DrawerIconDrawable;
import com.welmerel.bizcal.permissions.PermissionGroupHandlerCallback;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.ui.content.AgendaFragment;
import com.welmerel.bizcal.ui.content.BirthdayFragment;
import com.welmerel.bizcal.ui.content.MonthFragment;
import com.welmerel.bizcal.ui.content.SearchFragment;
import com.welmerel.bizcal.ui.content.TasksFragment;
import com.welmerel.bizcal.ui.content.WeekFragment;
import com.welmerel.bizcal.ui.content.accountsfragment.AccountsFragment;
import com.welmerel.bizcal.ui.content.detailfragment.DetailFragment;
import com.welmerel.bizcal.ui.content.manage.ManageFragment;
import com.welmerel.bizcal.ui.dialogs.AdvertOrProDialogFragment;
import com.welmerel.bizcal.ui.noos.authlistener.OnUserAddedListener;
import com.welmerel.bizcal.ui.noos.dialog.AuthUserServiceDialogSkippedListener;
import com.welmerel.bizcal.ui.onboarding.OnboardingActivity;
import com.welmerel.bizcal.ui.onboarding.SetupBirthdayTypesAsyncTask;
import com.welmerel.bizcal.util.AdsUtil;
import com.welmerel.bizcal.util.ColorUtil;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.google.gson.reflect.TypeToken;
import java.util.LinkedList;
import java.util.List;

/**
 * Hosts the calendar's content fragments in one container and keeps a back stack of them, the
 * favorite bar, the drawer icon and the search action mode in step with whichever fragment is
 * current.
 */
public class MainActivity extends FabActivity implements
        DrawerLayout.DrawerListener,
        OnAccountsUpdateListener,
        OnUserAddedListener,
        PermissionGroupHandlerCallback,
        AuthUserServiceDialogSkippedListener,
        View.OnClickListener,
        ActionMode.Callback {

    public ActionMode mActionModeSearch;
    public EditText mActionModeSearchInput;
    private DrawerLayout mDrawerLayout;
    DrawerIconDrawable mDrawerIconDrawable;
    private DrawerFragment mDrawerFragment;
    private EventLoader2 mEventLoader;
    private Toast mSearchInViewToast;
    private String mSearchInViewToastLastMessage;
    private LinearLayout mLayoutFavoriteBarProgressBar;
    private String mQuery;
    public boolean mRestartActionModeSearch;

    private boolean mShowAdOnResume = false;

    private CalendarsSyncedContentObserver mBC2CalendarsSyncedObserver;

    private FavoriteBarFragment mFavoriteBarFragment;

    public BaseContentFragment mContentFragment;
    /**
     * Holds BaseContentFragment instances. After any navigation the last element is
     * mContentFragment, and back presses pop from the end.
     */
    private LinkedList mFragmentStack;

    public void changeNavigation(int position, boolean tmpSetAsPrimary, boolean forceForPurchaseDialog, Bundle arguments, int enterAnim, int popAnim) {

        // Runs before the early return, so the search icon is updated even for positions that
        // never become content fragments.
        if(mActionModeSearch != null){
            toggleActionModeSearchIconVisibility(position);
        }

        // These positions are not shown as content fragments
        if(position == 13 || position == 14 || position == 15 || position == -1){
            return;
        }

        // When the position is already shown, no transaction is built, but the action mode is
        // still finished and the action bar refreshed below.
        if(mContentFragment == null || mContentFragment.getFragmentPosition() != position) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction t = manager.beginTransaction();

            if(enterAnim != 0 && popAnim != 0){
                t.setCustomAnimations(enterAnim, popAnim);
            }

            int detachedPosition;

            BaseContentFragment detachedFragmentInFragmentStack = null;

            String tag = isPositionPrimary(position) ? "primary_fragment_tag" : "secondary_fragment_tag";

            // Primary target with tmpSetAsPrimary: the current top is detached and the stack kept.
            // Other primary targets clear the whole stack. A secondary target detaches the top
            // when it is primary or a purchase dialog forces it, and otherwise replaces the
            // secondary on top.
            if(!mFragmentStack.isEmpty()) {
                if (isPositionPrimary(position)) {
                    if(tmpSetAsPrimary){
                        // Keep stack.
                        BaseContentFragment f = (BaseContentFragment) mFragmentStack.getLast();
                        t.detach(f);
                    } else {
                        while (!mFragmentStack.isEmpty()) {
                            BaseContentFragment f = (BaseContentFragment) mFragmentStack.removeLast();
                            detachedPosition = f.getFragmentPosition();
                            // Only the topmost fragment with the same position is reattached and
                            // reused; every other entry, including later duplicates, is removed.
                            if (detachedPosition == position && detachedFragmentInFragmentStack == null) {
                                detachedFragmentInFragmentStack = f;
                                t.attach(f);
                            } else {
                                t.remove(f);
                            }
                        }
                    }
                } else {
                    BaseContentFragment f = (BaseContentFragment) mFragmentStack.getLast();
                    if(forceForPurchaseDialog || isPositionPrimary(f.getFragmentPosition())) {
                        t.detach(f);
                    } else {
                        t.remove(f);
                        mFragmentStack.removeLast();
                    }
                }
            }

            BaseContentFragment addFragment = detachedFragmentInFragmentStack;

            // A reused fragment is already in the manager, so it is only attached and never added
            // a second time.
            if(detachedFragmentInFragmentStack == null) {
                addFragment = getFragmentForPosition(position);

                // Position 9 gets its own tag instead of the generic secondary one.
                if(position == 9){
                    tag = "secondary_fragment_stack_tag";
                }

                t.add(R.id.main_content, addFragment, tag);
            }

            if(arguments != null){
                addFragment.setArguments(arguments);
            }

            mFragmentStack.add(addFragment);

            showHideFavoriteBar(addFragment, t);

            // Leaving the detail view drops the search query kept for it and resets the detail
            // toolbar color.
            if(mContentFragment instanceof DetailFragment && !(addFragment instanceof DetailFragment)){
                mQuery = null;
                setToolbarColor(0,0);
            }

            mContentFragment = addFragment;

            // May run after state is saved; such changes are not kept if the activity is restored.
            t.commitAllowingStateLoss();

        }

        finishActionMode(); // Finishes the contextual ActionBar
        refreshActionBar(false);

    }

    public void showEvent(BaseItem item, int listType) {
        showEvent(item, listType, false, false, -1, false);
    }

    public void showEvent(BaseItem item, int listType, boolean isBirthday) {
        showEvent(item, listType, false, false, -1, isBirthday);
    }

    public void showEvent(BaseItem item, int listType, boolean wantsSearchBtn, boolean onlyUpdateEvent, int subTaskIndex, boolean isBirthday) {

        boolean searchActive = isActionModeSearchActive();
        String newFragmentsTag = "detail_fragment_tag";

        if(searchActive){
            // Makes the next back press from the detail view restart search with the saved query.
            mRestartActionModeSearch = true;
            hideActionModeSearch();
            finishActionModeSearch();
        }

        // An open detail view is reused by swapping its item, unless a second detail with a search
        // button is wanted.
        if (mContentFragment instanceof DetailFragment) {
            if (!wantsSearchBtn) {
                ((DetailFragment) mContentFragment).setShownEvent(item, listType, onlyUpdateEvent, true, subTaskIndex);
                return;
            } else {
                newFragmentsTag = "detail_second_fragment_tag";
            }
        }


        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction t = manager.beginTransaction();
        if(wantsSearchBtn) {
            // Expects a non-empty stack, since getLast throws on an empty LinkedList. When the top
            // two entries are both detail fragments, both are removed before the new one is
            // pushed.
            boolean removeFirstElement = mFragmentStack.getLast() instanceof DetailFragment;
            boolean removeSecondElement = mFragmentStack.size() > 1 && mFragmentStack.get(mFragmentStack.size() - 2) instanceof DetailFragment;
            if(removeFirstElement && removeSecondElement) {
                t.remove((Fragment) mFragmentStack.removeLast());
                t.remove((Fragment)mFragmentStack.removeLast());
            }
        } else {
            t.detach(mContentFragment);
        }

        BaseContentFragment f = DetailFragment.newInstance(item, listType, mContentFragment instanceof BirthdayFragment, isBirthday);
        mFragmentStack.add(f);
        t.add(R.id.main_content, f, newFragmentsTag);
        showHideFavoriteBar(f, t);
        t.commitAllowingStateLoss();
        // The covered fragment stops contributing menu items until a back press turns them on
        // again.
        mContentFragment.setHasOptionsMenu(false);
        mContentFragment = f;
        refreshActionBar(false, false);
    }

    public void showManageAccountsFragment(boolean switchToGoogleAccount, boolean showNewAccount) {

        if(isActionModeSearchActive()){
            finishActionModeSearch();
            Util.hideKeyboard(this);
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction t = manager.beginTransaction();
        // The current fragment is only detached, so a back press can reattach it.
        t.detach(mContentFragment);
        BaseContentFragment f = AccountsFragment.newInstance(switchToGoogleAccount, showNewAccount, BizCalApplication.isAttachmentServiceEnabled());
        mFragmentStack.add(f);
        t.add(R.id.main_content, f, "manage_accounts_fragment_tag");
        showHideFavoriteBar(f, t);
        t.commitAllowingStateLoss();
        mContentFragment = f;

        refreshActionBar(false);

    }

    private void setupAndShowFavoriteBar() {

        // Without calendar permission the bar is not set up and only the progress indicator is
        // hidden.
        if(PermissionGroupHelper.hasCalendarPermission(this)) {

            OnboardingActivity.setupFavoriteBarAndBirthdays(this, () -> SetupBirthdayTypesAsyncTask.runTask(this, () -> {

                mLayoutFavoriteBarProgressBar.setVisibility(View.GONE);

                // Restores the height saved by the -2 case of showHideFavoriteBar.
                Settings.Ui.setFavoriteBarHeight(this, SettingsHelper.UI.getTmpFavoriteBarHeight(this));
                mFavoriteBarFragment.getFavoriteBarAdapter().updateFavoriteBar();
                FavoriteBarFragment.loadFavorites(this, mFavoriteBarFragment.getFavoriteBarAdapter());

                ColorUtil.saveColorKeyMappingForHuawei(this);

                // Runs later in a callback, so it needs its own transaction rather than one passed
                // in.
                FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                showHideFavoriteBar(mContentFragment, t);
                t.commitAllowingStateLoss();
            }));

        } else {
            mLayoutFavoriteBarProgressBar.setVisibility(View.GONE);
        }

    }

    private void showHideFavoriteBar(BaseContentFragment f, FragmentTransaction t) {

        FavoriteBarAdapter favoriteBarAdapter = mFavoriteBarFragment.getFavoriteBarAdapter();

        // Favorite bar mode requested by the fragment
        switch (f.showFavoriteBar()) {
            // -2 collapses the bar to height 1 and saves the earlier height, but only if it is not
            // already 1. That way repeated -2 calls never overwrite the saved value with 1. Values
            // outside -2..2 change nothing.
            case -2:
                if (Settings.Ui.getFavoriteBarHeight(this) != 1) {
                    SettingsHelper.UI.setTmpFavoriteBarHeight(this, Settings.Ui.getFavoriteBarHeight(this));
                }
                Settings.Ui.setFavoriteBarHeight(this, 1);
                if (favoriteBarAdapter != null) {
                    favoriteBarAdapter.updateFavoriteBar();
                }
                break;
            case -1:
                t.hide(mFavoriteBarFragment);
                break;
            case 0:
                if (favoriteBarAdapter != null) {
                    mFavoriteBarFragment.loadFavoriteBarItems(0);
                }
                t.show(mFavoriteBarFragment);
                break;
            case 1:
                if (favoriteBarAdapter != null) {
                    mFavoriteBarFragment.loadFavoriteBarItems(1);
                }
                t.show(mFavoriteBarFragment);
                break;
            case 2:
                if (favoriteBarAdapter != null) {
                    mFavoriteBarFragment.loadFavoriteBarItems(2);
                }
                t.show(mFavoriteBarFragment);
                break;
        }

    }

    public void loadFavoriteBarItems(BaseContentFragment f){
        // Same mapping as showHideFavoriteBar without hiding or showing. Unlike there, the adapter
        // is not checked for null.
        switch (f.showFavoriteBar()) {
            case -2:
                mFavoriteBarFragment.getFavoriteBarAdapter().updateFavoriteBar();
                break;
            case -1:
                break;
            case 0:
                mFavoriteBarFragment.loadFavoriteBarItems(0);
                break;
            case 1:
                mFavoriteBarFragment.loadFavoriteBarItems(1);
                break;
            case 2:
                mFavoriteBarFragment.loadFavoriteBarItems(2);
                break;
        }
    }

    private void setupSyncObserverAndFavoriteBar(Intent intent){
        // The observer is built only once; later calls reuse it while it is still registered.
        if(mBC2CalendarsSyncedObserver == null){
            String newBC2Accounts = null;
            if(intent != null){
                newBC2Accounts = intent.getStringExtra("intent.extra.new.bc2.accounts");
            }
            if(!TextUtils.isEmpty(newBC2Accounts)) {
                // The extra holds a JSON list of accounts; a blank extra or an empty list means
                // nothing to wait for.
                List<Account> accounts = Util.getGson().fromJson(newBC2Accounts, new TypeToken<List<Account>>() {}.getType());
                if(accounts != null && !accounts.isEmpty()) {
                    mBC2CalendarsSyncedObserver = new CalendarsSyncedContentObserver(this, accounts, () -> {
                        // Unregisters itself and clears the field so setup runs once, after the
                        // calendars have synced.
                        getContentResolver().unregisterContentObserver(mBC2CalendarsSyncedObserver);
                        mBC2CalendarsSyncedObserver = null;
                        setupAndShowFavoriteBar();
                    });
                }
            }
        }

        if(mBC2CalendarsSyncedObserver != null) {
            mLayoutFavoriteBarProgressBar.setVisibility(View.VISIBLE);
            getContentResolver().registerContentObserver(CalendarContract.Calendars.CONTENT_URI, true, mBC2CalendarsSyncedObserver);
            // Fires the just-registered observer at once, so calendars that are already synced are
            // seen without waiting for a change.
            getContentResolver().notifyChange(CalendarContract.Calendars.CONTENT_URI, null);
        } else {
            // Progress is shown in both branches; setupAndShowFavoriteBar hides it when done.
            mLayoutFavoriteBarProgressBar.setVisibility(View.VISIBLE);
            setupAndShowFavoriteBar();
        }
    }

    @Override
    public void onBackPressed() {

        Intent i = getIntent();

        // Order matters: the drawer closes first, then search ends, then the fragment stack is
        // popped. Only a single remaining fragment falls through to leaving.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {

            mDrawerLayout.closeDrawer(Gravity.START);

        } else if(mActionModeSearch != null) {

            finishActionModeSearch();

        } else if (mFragmentStack.size() > 1) {

            // A fragment with its own action mode lets the default back handling end that mode,
            // and keeps the fragment.
            if(mContentFragment != null && mContentFragment.hasActiveActionMode()) {
                // Remove active action mode, not last fragment.
                super.onBackPressed();
                return;
            } else if (i != null && i.hasExtra("extra_close_main_app") && i.getBooleanExtra("extra_close_main_app", false)) {
                finishAndRemoveTask();
                return;
            }

            Task shownEvent = null;
            boolean removedDetailEvent = mContentFragment instanceof DetailFragment;
            if(mContentFragment != null && removedDetailEvent){
                if(mRestartActionModeSearch) {
                    mRestartActionModeSearch = false;
                    startActionModeSearch();
                    int fragmentId = -1;
                    // Maps the fragment under the detail view to its position id (Month 1, Week 2,
                    // Agenda 4, Tasks 6; anything else -1) for the search icon.
                    if (mFragmentStack.size() - 2 >= 0) {
                        BaseContentFragment fragment = (BaseContentFragment) mFragmentStack.get(mFragmentStack.size() - 2);
                        if (fragment instanceof MonthFragment) {
                            fragmentId = 1;
                        } else if (fragment instanceof AgendaFragment) {
                            fragmentId = 4;
                        } else if (fragment instanceof TasksFragment) {
                            fragmentId = 6;
                        } else if (fragment instanceof WeekFragment) {
                            fragmentId = 2;
                        }
                        toggleActionModeSearchIconVisibility(fragmentId);
                    }
                    mActionModeSearchInput.setText(mQuery);
                    mActionModeSearchInput.setSelection(mQuery.length());
                }

                // The shown task is read before removal so a parent detail view can refresh that
                // subtask.
                BaseItem shownItem = ((DetailFragment)mContentFragment).getShownEvent();
                if(shownItem instanceof Task){
                    shownEvent = (Task)shownItem;
                }
            }

            if(mContentFragment instanceof ManageFragment) {
                mEventLoader.reloadEvents();
            }

            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null && mDrawerLayout != null) {
                inputManager.hideSoftInputFromWindow(mDrawerLayout.getWindowToken(), 0);
            }

            // The search view collapsed the bar to height 1; leaving it restores the saved height.
            if(mContentFragment instanceof SearchFragment) {
                Settings.Ui.setFavoriteBarHeight(this, SettingsHelper.UI.getTmpFavoriteBarHeight(this));
                mFavoriteBarFragment.getFavoriteBarAdapter().updateFavoriteBar();
            }

            Fragment detailFragment = (Fragment) mFragmentStack.removeLast();
            // Removes the current fragment and reattaches the new top of the stack in one
            // transaction.
            FragmentTransaction t = getSupportFragmentManager().beginTransaction().remove(mContentFragment).attach((Fragment) mFragmentStack.getLast());
            showHideFavoriteBar((BaseContentFragment)mFragmentStack.getLast(), t);
            t.commitAllowingStateLoss();

            mContentFragment = (BaseContentFragment) mFragmentStack.getLast();
            mContentFragment.setHasOptionsMenu(true);

            if(removedDetailEvent) {

                // Going back from a nested detail view updates the parent detail's subtask.
                // Otherwise the removed detail cleans up its fragments and the title is reset.
                if(mContentFragment instanceof DetailFragment){
                    if (!Util.drawerIsShownPermanently(this)) {
                        ((DetailFragment) mContentFragment).updateToolbarColor();
                    }
                    ((DetailFragment) mContentFragment).updateSubtask(shownEvent);
                } else {
                    ((DetailFragment) detailFragment).removeFragments();
                    refreshActionBarTitle(false);
                }
            }

            refreshActionBar(false);
            // No interstitial on back press while one is pending for resume.
            if (!mShowAdOnResume) {
                StoreUtil.showInterstitialAd(this, "Back press");
            }

        } else {
            if (i.hasExtra("extra_close_main_app") && i.getBooleanExtra("extra_close_main_app", false)) {
                finishAndRemoveTask();
            } else {
                super.onBackPressed();
            }
        }

    }

    public void showAds() {
        if(AdsUtil.showInterstitialAdNow(this)){
            AdvertOrProDialogFragment.showDialog(this, null);
        }
    }

    public void refreshActionBar(boolean ignoreSearchToast) {
        refreshActionBar(ignoreSearchToast, true);
    }

    public void refreshActionBar(boolean ignoreSearchToast, boolean animated) {

        mDrawerFragment.updateList();

        refreshActionBarTitle(ignoreSearchToast);

        if (mContentFragment instanceof DetailFragment) {
            mToolbar.setElevation(0);
        } else if(mContentFragment instanceof AgendaFragment) {
            mToolbar.setElevation(getResources().getDimension(R.dimen.elevation_toolbar));
        } else {
            ThemeUtil.updateToolbarElevation(this, mToolbar);
        }

        // Parameter 1 draws the up arrow, 0 the drawer icon.
        float targetParam = 0;
        if (mContentFragment.showUpIndicator()) {
            targetParam = 1;
        }

        // Already at the target, so no animation runs; only the toolbar color is reset outside the
        // detail view.
        if (targetParam == mDrawerIconDrawable.getParameter()) {
            if(!(mContentFragment instanceof DetailFragment)) setToolbarColor(0,0);
            return;
        }

        float currentParam = mDrawerIconDrawable.getParameter();
        // A fractional value means an animation is running; jumping straight to the target avoids
        // starting a second one over it.
        if ((int) currentParam != currentParam) {
            mDrawerIconDrawable.setParameter(targetParam);
        } else if (animated) {
            // Animates the icon over 300 ms, for example from 0 (drawer) to 1 (arrow).
            ValueAnimator duration = ValueAnimator.ofFloat(currentParam, targetParam).setDuration(300);
            duration.addUpdateListener(animation -> mDrawerIconDrawable.setParameter((Float) animation.getAnimatedValue()));
            duration.start();
        }

        if(!(mContentFragment instanceof DetailFragment)) {
            setToolbarColor(0, 0);
        }
        // With a permanent drawer there is no drawer toggle, so only the back arrow or no
        // navigation icon is shown.
        if(Util.drawerIsShownPermanently(this) && mContentFragment.showUpIndicator()){
            int theme = Settings.Themecolor.getTheme(this);
            setNavigationIconArrowBack(theme, ThemeUtil.getActionbarContentColor(this, theme));
        } else if(Util.drawerIsShownPermanently(this)) {
            mToolbar.setNavigationIcon(null);
        }

    }

    public void refreshActionBarTitle(boolean ignoreSearchToast) {
        mToolbar.setTitle(mDrawerFragment.getTitle(mContentFragment.getFragmentPosition(), true));
        mToolbar.setSubtitle(mDrawerFragment.getSubTitle(mContentFragment.getFragmentPosition()));
        if(isActionModeSearchActive() && !ignoreSearchToast){
            CharSequence toast = getSearchInViewToastText(mContentFragment.getFragmentPosition());
            // One Toast is reused and only shown when its text differs from the last message
            // shown.
            if(toast != null && !toast.equals(mSearchInViewToastLastMessage)) {
                if (mSearchInViewToast == null) {
                    mSearchInViewToast = Toast.makeText(this, toast, Toast.LENGTH_SHORT);
                } else {
                    mSearchInViewToast.setText(toast);
                }
                mSearchInViewToast.show();
                mSearchInViewToastLastMessage = toast.toString();
            }
        }
    }
}
