package com.welmerel.bizcal.ui;

import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.attachments.GoogleAttachmentWorker;
import com.welmerel.bizcal.data.birthday.UpdateBirthdayWorker;
import com.welmerel.bizcal.data.model.Category;
import com.welmerel.bizcal.data.ops.EventLoader2;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.misc.ActionbarFilterCategoriesDrawable;
import com.welmerel.bizcal.permissions.PermissionGroupHandlerCallback;
import com.welmerel.bizcal.ui.content.AgendaFragment;
import com.welmerel.bizcal.ui.content.BirthdayFragment;
import com.welmerel.bizcal.ui.content.DayFragment;
import com.welmerel.bizcal.ui.content.InvitesFragment;
import com.welmerel.bizcal.ui.content.MonthFragment;
import com.welmerel.bizcal.ui.content.SearchFragment;
import com.welmerel.bizcal.ui.content.TasksFragment;
import com.welmerel.bizcal.ui.content.WeekFragment;
import com.welmerel.bizcal.ui.content.YearFragment;
import com.welmerel.bizcal.ui.content.accountsfragment.AccountsFragment;
import com.welmerel.bizcal.ui.content.manage.ManageFragment;
import com.welmerel.bizcal.ui.dialogs.CategoriesPickerDialogFragment;
import com.welmerel.bizcal.ui.dialogs.DatePickerDialogFragment;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.KeyboardShortcutsDialogFragment;
import com.welmerel.bizcal.ui.dialogs.MonthYearPickerDialogFragment;
import com.welmerel.bizcal.ui.dialogs.TemplateSelectionDialogFragment;
import com.welmerel.bizcal.ui.noos.authlistener.OnUserAddedListener;
import com.welmerel.bizcal.ui.noos.dialog.AuthUserServiceDialogSkippedListener;
import com.welmerel.bizcal.util.NetworkUtil;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.SyncUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.attachments.AttachmentUserUtil;
import com.welmerel.bizcal.util.firebase.analytics.ParameterKeys;
import com.welmerel.bizcal.util.firebase.analytics.ParameterValues;
import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserService;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

/**
 * The main screen's activity.
 */
public class MainActivity extends FabActivity implements DrawerLayout.DrawerListener,
		OnAccountsUpdateListener, OnUserAddedListener, PermissionGroupHandlerCallback,
		AuthUserServiceDialogSkippedListener, View.OnClickListener, ActionMode.Callback {

	private DrawerLayout mDrawerLayout;
	
	private EventLoader2 mEventLoader;
	
	private FavoriteBarFragment mFavoriteBarFragment;


	private ActionbarFilterCategoriesDrawable mFilterCategoriesDrawable;

	private ArrayList mQueryCategories;

	private int mSearchInViewToastLastShownMonth;

	public BaseContentFragment mContentFragment;

	private Calendar mShownTimeSelected;

	public ActionMode mActionModeSearch;

	private MenuItem mActionModeSearchFilterCategories;

	private String mQuery;


	/**
	 * Positions 0, 1 and 3 show the toolbar title. Position 2 shows the month and year only when
	 * the month has changed since the last call; otherwise it returns null. Example: moving from
	 * one March week to another returns the text once and then null. Any other position returns
	 * null.
	 */
	private CharSequence getSearchInViewToastText(int currentFragmentPosition) {
		switch (currentFragmentPosition) {
			case 0:
			case 1:
			case 3:
				return mToolbar.getTitle();

			case 2:
				Calendar calendar = getShownTimeSelected();
				int currentTimeMonth = calendar.get(Calendar.MONTH);
				// This updates the remembered month, so each month is announced only once.
				if (currentTimeMonth != mSearchInViewToastLastShownMonth) {
					mSearchInViewToastLastShownMonth = currentTimeMonth;
					return SharedDateTimeUtil.formatDateRange(MainActivity.this, calendar.getTimeInMillis(),
							calendar.getTimeInMillis(),
							DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY,
							calendar.getTimeZone().getID());
				} else {
					return null;
				}
		}
		return null;
	}


	/**
	 * Positions 0 to 4 and 6 are primary. Positions 8 to 12 and -1 are not. Any other value, such
	 * as 5 or 7, throws. Keep this in sync with getFragmentForPosition, which accepts the same
	 * positions except -1.
	 */
	private boolean isPositionPrimary(int position) {
		if (position == 0)
			return true;
		else if (position == 1)
			return true;
		else if (position == 2)
			return true;
		else if (position == 3)
			return true;
		else if (position == 4)
			return true;
		else if (position == 6)
			return true;
		else if (position == 9)
			return false;
		else if (position == 10)
			return false;
		else if (position == 11)
			return false;
		else if (position == 12)
			return false;
		else if (position == 8)
			return false;
		else if (position == -1)
			return false;
		else
			throw new RuntimeException("Illegal navigation point.");
	}


	/**
	 * Any position without a fragment, including -1, throws.
	 */
	private BaseContentFragment getFragmentForPosition(int navigationPoint) {
		if (navigationPoint == 0)
			return new YearFragment();
		else if (navigationPoint == 1)
			return new MonthFragment();
		else if (navigationPoint == 2)
			return new WeekFragment();
		else if (navigationPoint == 3)
			return new DayFragment();
		else if (navigationPoint == 4)
			return new AgendaFragment();
		else if (navigationPoint == 6)
			return new TasksFragment();
		else if (navigationPoint == 9)
			return new BirthdayFragment();
		else if (navigationPoint == 10)
			return new InvitesFragment();
		else if (navigationPoint == 11)
			return new ManageFragment();
		else if (navigationPoint == 12)
			return new AccountsFragment();
		else if (navigationPoint == 8)
			return new SearchFragment();

		else
			throw new RuntimeException("Illegal navigation point.");
	}

	public FavoriteBarFragment getFavoriteBarFragment() {
		return mFavoriteBarFragment;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returns false until a content fragment exists and the main menu has been inflated.
		if (mContentFragment == null)
			return false;
		if (menu.findItem(R.id.main_today_first) == null)
			return false;
		prepareFabOptionsMenu(mContentFragment);
		boolean showMainMenu = mContentFragment.showMainMenu();
		boolean showFabCreate = showFabCreate();
		boolean showFabToday = showFabToday();
		boolean showFabSearch = showFabSearch();

		// On these views "today" goes first in the menu. main_today_first and main_today can never
		// both be visible, because they depend on this flag in opposite ways.
		boolean optionsMenuCreate = mContentFragment.getFragmentPosition() == 2 ||
				mContentFragment.getFragmentPosition() == 3 ||
				mContentFragment.getFragmentPosition() == 4 ||
				mContentFragment.getFragmentPosition() == 10 ||
				showFabCreate;
		boolean optionsMenuFullGoToToday = mContentFragment.getFragmentPosition() == 6;
		boolean optionsMenuBirthday = mContentFragment.getFragmentPosition() == 9;
		menu.findItem(R.id.main_today_first).setVisible(showMainMenu && optionsMenuCreate && !showFabToday && !optionsMenuFullGoToToday);
		menu.findItem(R.id.main_create).setVisible(showMainMenu && !showFabCreate);
		menu.findItem(R.id.main_today).setVisible(showMainMenu && !optionsMenuCreate && !optionsMenuFullGoToToday && !showFabToday);
		menu.findItem(R.id.main_goto).setVisible(showMainMenu && !optionsMenuFullGoToToday && !optionsMenuBirthday);
		menu.findItem(R.id.main_search_in_view).setVisible(showMainMenu && !showFabSearch);
		// Sync stays available on position 11 even when the main menu is hidden.
		menu.findItem(R.id.main_sync).setVisible(showMainMenu || mContentFragment.getFragmentPosition() == 11);
		menu.findItem(R.id.main_keyboard_shortcuts).setVisible(showMainMenu && Util.isChromeOSOrWindows());

		MenuItem showHideCancelledEvents = menu.findItem(R.id.main_show_hide_cancelled_events);
		showHideCancelledEvents.setVisible(showMainMenu && !optionsMenuFullGoToToday && !optionsMenuBirthday &&
				ProUtil.isFeatureEnabled(this, this, 4));
		showHideCancelledEvents.setTitle(SettingsHelper.Setup.getShowCancelledEvents(this) ?
				R.string.hide_cancelled_events : R.string.show_cancelled_events);

		int attrColor = ThemeUtil.getActionbarContentColor(this, Settings.Themecolor.getTheme(this));
		Util.colorizeDrawable(menu.findItem(R.id.main_today_first).getIcon(), attrColor);
		Util.colorizeDrawable(menu.findItem(R.id.main_create).getIcon(), attrColor);
		Util.colorizeDrawable(menu.findItem(R.id.main_today).getIcon(), attrColor);
		Util.colorizeDrawable(menu.findItem(R.id.main_goto).getIcon(), attrColor);
		Util.colorizeDrawable(menu.findItem(R.id.main_search_in_view).getIcon(), attrColor);
		Util.colorizeDrawable(menu.findItem(R.id.main_sync).getIcon(), attrColor);

		setFabMenuVisibility(showMainMenu);

		return true;
	}

	private void optionsItemCreate(final boolean showSelectionDialogIMDAchievement) {
		boolean initialModeTask = showSelectionDialogIMDAchievement || mContentFragment.getFragmentPosition() == 6;
		// New tasks get -1 instead of the shown time.
		long startTime = initialModeTask ? -1 : mShownTimeSelected.getTimeInMillis();
		createEvent(startTime, initialModeTask, null);
	}

	private void optionsItemCreate() {
		optionsItemCreate(false);
	}

	private void optionsItemGoTo() {
		// Year and month views use a month/year picker. All other views use a day picker tinted
		// with the theme's active date colour.
		if (mContentFragment.getFragmentPosition() == 0
				|| mContentFragment.getFragmentPosition() == 1) {
			MonthYearPickerDialogFragment.showDialog(this,
					null,
					"TAG:dialog.fragment.main.activity.go.to",
					(extras, cancelled) -> {
						if (!cancelled && extras != null) {
							setShownTime(extras.getLong("content_selected_time"), true);
						}
					},
					mShownTimeSelected.getTimeInMillis(),
					false);
		} else {
			TypedValue typedValue = new TypedValue();
			getTheme().resolveAttribute(R.attr.month_date_picker_bg_active, typedValue, true);

			DatePickerDialogFragment.showDialog(this,
					null,
					"TAG:date.picker.dialog.fragment.main.go.to",
					(result, buttonTapped) -> {
						setStartShownTime(result);
					},
					mShownTimeSelected.getTimeInMillis(),
					ContextCompat.getColor(this, typedValue.resourceId),
                    false, null);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			// On a primary view the home button opens the drawer; on any other view it acts as
			// back.
			if (isPositionPrimary(mContentFragment.getFragmentPosition())) {
				if (mDrawerLayout != null) {
					mDrawerLayout.openDrawer(Gravity.START);
				}
			} else {
				onBackPressed();
			}
			return true;
		} else if (id == R.id.main_create) {
			if (mContentFragment instanceof MonthFragment) {
				getFireBase().logEventClickOnActionbarButtons(this, ParameterKeys.MONTH_FRAGMENT, ParameterValues.CREATE);
			}
			optionsItemCreate();
			return true;

		} else if (id == R.id.main_today_first || id == R.id.main_today) {
			if (mContentFragment instanceof MonthFragment) {
				getFireBase().logEventClickOnActionbarButtons(this, ParameterKeys.MONTH_FRAGMENT, ParameterValues.TODAY);
			}
			goToToday();
			return true;

		} else if (id == R.id.main_goto) {
			if (mContentFragment instanceof MonthFragment) {
				getFireBase().logEventClickOnActionbarButtons(this, ParameterKeys.MONTH_FRAGMENT, ParameterValues.GO_TO);
			}

			optionsItemGoTo();
			return true;
		} else if (id == R.id.main_sync) {
			if (mContentFragment instanceof MonthFragment) {
				getFireBase().logEventClickOnActionbarButtons(this, ParameterKeys.MONTH_FRAGMENT, ParameterValues.SYNC);
			}

			// Position 9 skips the account sync and the network check. The birthday and attachment
			// updates below still run.
			if (mContentFragment.getFragmentPosition() != 9) {
				if (NetworkUtil.checkNetworkConnection(this)) {
					performManualsSync();
				} else {
					Toast.makeText(MainActivity.this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
				}
			}

			if (SettingsHelper.Birthday.isBirthdayCalendarCreated(this)) {
				UpdateBirthdayWorker.scheduleWorkNow(this, false);
			}

			if (AttachmentUserUtil.usersHaveGoogleDriveUser(mUserServiceViewModel.getAttachmentUsers()) ||
					(ProUtil.isFeatureEnabled(this, this, 4) &&
							AttachmentUserUtil.doSyncAttachments(this))) {
				// The force flag is cleared before scheduling, so only the first manual sync after
				// it is set gets a forced attachment sync.
				if (SettingsHelper.Attachments.getAttachmentsForceSyncAfterAppStart(this)) {
					SettingsHelper.Attachments.setAttachmentsForceSyncAfterAppStart(this, false);
					GoogleAttachmentWorker.scheduleWork(this, true, false, "MainActivity.ManualSync()");
				} else {
					GoogleAttachmentWorker.scheduleWork(this, false, false, "MainActivity.ManualSync()");
				}
			}

			// Redraws the menu so item visibility reflects the new state.
			invalidateOptionsMenu();
			return true;
		} else if (id == R.id.main_search_in_view) {
			if (mContentFragment instanceof MonthFragment) {
				getFireBase().logEventClickOnActionbarButtons(this, ParameterKeys.MONTH_FRAGMENT, ParameterValues.SEARCH_IN_VIEW);
			}
			startActionModeSearch();
			return true;
		} else if (id == R.id.main_show_hide_cancelled_events) {
			if (mContentFragment instanceof MonthFragment) {
				getFireBase().logEventClickOnActionbarButtons(this, ParameterKeys.MONTH_FRAGMENT, ParameterValues.SHOW_HIDE_CANCELLED_EVENTS);
			}

			// The menu is invalidated after the reload so the item title switches between show and
			// hide.
			SettingsHelper.Setup.setShowCancelledEvents(this, !SettingsHelper.Setup.getShowCancelledEvents(this));
			mEventLoader.reloadEvents();
			invalidateOptionsMenu();
			return true;
		} else if (id == R.id.main_keyboard_shortcuts) {
			KeyboardShortcutsDialogFragment.showDialog(this, null, "TAG:dialog.fragment.keyboard.shortcuts", null);
		}

		return super.onOptionsItemSelected(item);
	}

	public void performManualsSync() {
		// Without user data, or with an empty user list, everything is synced with
		// startManualSync(true).
		if (mUserServiceViewModel == null || getUserManagerHelper() == null) {
			// No user information available: sync everything.
			SyncUtil.startManualSync(true, this);
		} else {
			List<User> userCollection = mUserServiceViewModel.getUsers();
			if (userCollection == null || userCollection.isEmpty()) {
				SyncUtil.startManualSync(true, this);
			} else {
				List<Account> accounts = new ArrayList<>();
				List<Account> msAccounts = new ArrayList<>();
				// A user with both task access and Microsoft calendar access is added to both
				// lists.
				for (User user : userCollection) {
					if (user.hasAccessTo(UserService.MICROSOFT_TASKS)
							|| user.hasAccessTo(UserService.GOOGLE_TASKS)
							|| user.hasAccessTo(UserService.CALDAV_TASKS)) {
						accounts.add(getUserManagerHelper().getAccountForUser(user.getId()));
					}
					if (user.hasAccessTo(UserService.MICROSOFT_CALENDAR)) {
						msAccounts.add(getUserManagerHelper().getAccountForUser(user.getId()));
					}
				}

				// If a Microsoft full sync was triggered, it replaces the regular manual sync for
				// this run. Otherwise the regular sync runs: a task sync plus
				// startManualSync(false) when any user has task access, and startManualSync(true)
				// when none does.
				if (!accounts.isEmpty()) {
					if (msAccounts.isEmpty() ||
							!performManualMsFullSync(msAccounts, accounts)) {
						SyncUtil.startManualSync(false, this);
						SyncUtil.startManualTaskSync(accounts);
					}
				} else {
					if (msAccounts.isEmpty() ||
							!performManualMsFullSync(msAccounts, accounts)) {
						SyncUtil.startManualSync(true, this);
					}
				}
			}
		}
	}

	/**
	 * Triggers a full sync for all Microsoft accounts that have not been fully synced yet.
	 * @return true if sync was triggered, false otherwise
	 */
	private boolean performManualMsFullSync(List<Account> msAccounts, List<Account> taskAccounts) {
		Set<String> msFullAccounts = SettingsHelper.Sync.getMsSyncFullSyncedAccounts2026(this);
		boolean triggered = false;
		// Each Microsoft account gets this full sync only once: its name is added to the stored
		// set before the sync starts and is never removed here, whatever the sync's outcome.
		for (Account msAccount : msAccounts) {
			if (!msFullAccounts.contains(msAccount.name)) {
				msFullAccounts.add(msAccount.name);
				// The flag follows the same rule as startManualSync in performManualsSync: false
				// when task accounts exist, true when there are none.
				if (!taskAccounts.isEmpty()) {
					SyncUtil.startManualMsFullSync(false, msAccount, this);
				} else {
					SyncUtil.startManualMsFullSync(true, msAccount, this);
				}
				triggered = true;
			}
		}
		// The set is written back even when nothing changed. This makes sure the names added above
		// are kept.
		SettingsHelper.Sync.setMsSyncFullSyncedAccounts2026(this, msFullAccounts);
		// The caller skips its own sync calls when this method returns true, so the task sync has
		// to be started here.
		if (triggered && !taskAccounts.isEmpty()) {
			SyncUtil.startManualTaskSync(taskAccounts);
		}
		return triggered;
	}

	public void setStartShownTime(Bundle result) {
		if (result != null) {
			setShownTime(result.getLong("content_objects_time_start"), true, true, false, -1, false);
		}

		// The fragment is resumed even when no result came back.
		if (mContentFragment != null) {
			mContentFragment.onResume();
		}
	}

	public void goToToday() {
		setShownTime(System.currentTimeMillis(), true, false, true, -1, true);
	}

	private void selectCategories() {
		CategoriesPickerDialogFragment.showDialog(
				this,
				mContentFragment,
				"TAG:categories.picker.dialog.fragment.search.select.categories",
				this::setCategoriesForSearch,
				mQueryCategories != null ? (Category[]) mQueryCategories.toArray(new Category[0]) : new Category[0],
				null,
				0, false, false);
	}

	public void setCategoriesForSearch(Bundle extras) {
		if (extras != null) {
			mQueryCategories = extras.getParcelableArrayList("key.extra.selected.categories");
			filterCategoriesChanged();
		}
	}

	private void filterCategoriesChanged() {
		// The category badge is redrawn only while the search action view exists. The reload below
		// always runs.
		if (mFilterCategoriesDrawable != null && mActionModeSearchFilterCategories != null &&
				mActionModeSearchFilterCategories.getActionView() != null) {
			mFilterCategoriesDrawable.setCategories(mQueryCategories);
			mActionModeSearchFilterCategories.getActionView().invalidate();
		}

		reloadEvents(mQuery, mQueryCategories);
	}

	private void selectTemplate() {
		DialogActivity.open(this, 81, TemplateSelectionDialogFragment.class,
				TemplateSelectionDialogFragment.createBundle(mShownTimeSelected.getTimeInMillis()));
	}

	public void startActionModeSearch() {
		// Agenda switches to the search view (position 8) instead of opening an action mode.
		if (mContentFragment instanceof AgendaFragment) {
			changeNavigation(8, false);
		} else {
			startSupportActionMode(this);
		}
	}

	public boolean isActionModeSearchActive() {
		return mActionModeSearch != null;
	}

	public void finishActionModeSearch() {
		if (mActionModeSearch != null) {
			mActionModeSearch.finish();
		}
	}
}
