/*
 * Shows the host activity's signed-in users as a list: one header row per user, followed by one
 * row per service that passes three filter flags. The flags come from the factory arguments, or
 * from saved state after recreation. Users can add accounts, sign in to a service, revoke it,
 * enable its sync or start a manual sync. Every change ends in reloadAccounts, which rebuilds the
 * rows from User objects and switches between the list and an empty layout. A sync status observer
 * is registered in onResume and removed in onPause, and it posts reloads to a Handler.
 */
package com.welmerel.bizcal.ui.content.accountsfragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.BizCalApplication;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.sync.noos.AttachmentUserTokenLoadedListener;
import com.welmerel.bizcal.data.sync.noos.AttachmentUserTokenWrapper;
import com.welmerel.bizcal.data.sync.noos.UserServiceItem;
import com.welmerel.bizcal.data.sync.noos.UserServicesGroups;
import com.welmerel.bizcal.ui.BaseContentFragment;
import com.welmerel.bizcal.ui.noos.BaseAuthActivity;
import com.welmerel.bizcal.ui.noos.authlistener.OnAccountReAuthenticatedListener;
import com.welmerel.bizcal.ui.noos.authlistener.OnServiceAuthenticatedListener;
import com.welmerel.bizcal.ui.noos.authlistener.OnServiceAuthenticatedResultListener;
import com.welmerel.bizcal.ui.noos.authlistener.OnUserAddedListener;
import com.welmerel.bizcal.ui.onboarding.OnboardingActivity;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.NetworkUtil;
import com.welmerel.bizcal.util.SnackbarAndToastUtil;
import com.welmerel.bizcal.util.SyncUtil;
import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserService;
import com.dorderex.noos.auth.UserType;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AccountsFragment extends BaseContentFragment implements OnAccountsUpdateListener, OnUserAddedListener, OnServiceItemClickListener, AttachmentUserTokenLoadedListener {

	/**
	 * Assigned in onCreate by casting getActivity(). A host that is not a BaseAuthActivity throws
	 * ClassCastException there. Almost every method below calls into it.
	 */
	private BaseAuthActivity mActivity;

	/**
	 * These three flags decide whether calendar, task and attachment service rows are listed. They
	 * are read from arguments on first creation and from saved state afterwards. They are written
	 * back in onSaveInstanceState.
	 */
	private boolean mShowTaskServices;
	private boolean mShowCalendarServices;
	private boolean mShowAttachmentServices;

	private RecyclerView mRecyclerView;
	private AccountsRecyclerViewAdapter mRecyclerViewAdapter;
	private LinearLayout mLayoutNoInternet;
	/**
	 * Built lazily on the first offline blink and reused for every later blink.
	 */
	private ObjectAnimator mLayoutNoInternetBlinker;
	private LinearLayout mLayoutEmpty;

	/**
	 * Created once in onActivityCreated. A direct call to it, or any status change, posts a full
	 * reload.
	 */
	private SyncStatusObserver mSyncStatusObserver;
	/**
	 * Non-null only while the observer is registered, between onResume and onPause. onPause uses
	 * it to unregister and then clears it.
	 */
	private Object mSyncHandle;
	/**
	 * Status callbacks may come off the main thread. Posting to this Handler runs reloadAccounts
	 * on the looper of the thread that built the fragment.
	 */
	private final Handler mSyncChangedHandler = new Handler();


	/**
	 * Uses the same three keys as onCreate and onSaveInstanceState. A key changed in one place
	 * must be changed in all three, or the flag reads back as false.
	 */
	public static AccountsFragment newInstance(boolean showTaskServices, boolean showCalendarServices, boolean showAttachmentServices) {
		Bundle b = new Bundle();
		b.putBoolean("calling.accounts.fragment.to.show.services.for.tasks", showTaskServices);
		b.putBoolean("calling.accounts.fragment.to.show.services.for.calendars", showCalendarServices);
		b.putBoolean("calling.accounts.fragment.to.show.services.for.attachments", showAttachmentServices);
		AccountsFragment fragment = new AccountsFragment();
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtil.syncLog("AccountsFragment.onCreate");

		mActivity = (BaseAuthActivity) getActivity();

		// On first creation the arguments are used. If there are no arguments, all flags stay
		// false, which hides calendar, task and attachment rows.
		if (savedInstanceState == null) {
			Bundle bundle = getArguments();
			if (bundle != null) {
				mShowTaskServices = bundle.getBoolean("calling.accounts.fragment.to.show.services.for.tasks");
				mShowCalendarServices = bundle.getBoolean("calling.accounts.fragment.to.show.services.for.calendars");
				mShowAttachmentServices = bundle.getBoolean("calling.accounts.fragment.to.show.services.for.attachments");
			}
		} else {
			// Saved state wins over arguments, so a "show all" choice made from the menu survives
			// recreation.
			mShowTaskServices = savedInstanceState.getBoolean("calling.accounts.fragment.to.show.services.for.tasks");
			mShowCalendarServices = savedInstanceState.getBoolean("calling.accounts.fragment.to.show.services.for.calendars");
			mShowAttachmentServices = savedInstanceState.getBoolean("calling.accounts.fragment.to.show.services.for.attachments");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_accounts, container, false);

		LogUtil.syncLog("AccountsFragment.onCreateView");

		mLayoutEmpty = view.findViewById(R.id.manage_accounts_empty);

		// The Microsoft button only appears when Microsoft sync is enabled. Otherwise the button
		// and its divider are hidden.
		if (BizCalApplication.isMicrosoftSyncEnabled()) {
			TextView addServices = view.findViewById(R.id.accounts_empty_add_microsoft_text_services);
			// Reflows a comma list in the label to one entry per line, so "a, b" becomes "a\nb".
			if (addServices.getText().toString().contains(",")) {
				addServices.setText(addServices.getText().toString().replaceAll(", ", "\n"));
			}
			// Requests calendar, OneDrive and tasks in one sign-in. A false return means the
			// request could not start and shows a generic error. Later outcomes arrive through
			// this fragment's OnUserAddedListener methods.
			view.findViewById(R.id.accounts_empty_add_microsoft).setOnClickListener((View v) -> {
				HashSet<UserService> services = new HashSet<>();
				services.add(UserService.MICROSOFT_CALENDAR);
				services.add(UserService.MICROSOFT_ONE_DRIVE);
				services.add(UserService.MICROSOFT_TASKS);
				if(!mActivity.addNewUser(UserType.MICROSOFT_OPEN_ID, services, this)) {
					SnackbarAndToastUtil.showExtendedSnackbar(mActivity, getString(R.string.error), Snackbar.LENGTH_SHORT);
				}
			});
		} else {
			view.findViewById(R.id.accounts_empty_accounts_divider).setVisibility(View.GONE);
			view.findViewById(R.id.accounts_empty_add_microsoft).setVisibility(View.GONE);
		}

		// The service set follows the activity's enabled flags and can be empty if both are off.
		// The user type comes from the activity's Google availability check.
		view.findViewById(R.id.accounts_empty_add_google).setOnClickListener((View v) -> {
			HashSet<UserService> services = new HashSet<>();
			if (mActivity.isGoogleCalendarSyncEnabled()) {
				services.add(UserService.GOOGLE_CALENDAR);
			}
			if (mActivity.isGoogleTaskSyncEnabled()) {
				services.add(UserService.GOOGLE_TASKS);
			}
			if(!mActivity.addNewUser(mActivity.getGoogleAvailability().getOptimalGoogleUserType(), services, AccountsFragment.this)) {
				SnackbarAndToastUtil.showExtendedSnackbar(mActivity, getString(R.string.error), Snackbar.LENGTH_SHORT);
			}
		});


		// Setting the layoutManager
		mRecyclerView = view.findViewById(R.id.accounts_recyclerview);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

		// Setting the adapter
		mRecyclerView.setHasFixedSize(true);
		mRecyclerViewAdapter = new AccountsRecyclerViewAdapter(mActivity);
		// Stable ids require the adapter to give each row a unique, unchanging id. Otherwise
		// RecyclerView animations and recycling mismatch rows.
		mRecyclerViewAdapter.setHasStableIds(true);
		mRecyclerView.setAdapter(mRecyclerViewAdapter);

		// Setting the no-internet layout
		mLayoutNoInternet = view.findViewById(R.id.accounts_no_internet);

		// Setting the item click listener
		mRecyclerViewAdapter.setOnServiceItemClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		LogUtil.syncLog("AccountsFragment.onActivityCreated");

		if(mActivity != null) {
			// A null Handler delivers callbacks on the main thread. False skips an immediate call
			// with the current accounts. The listener is removed in onDestroy.
			AccountManager.get(mActivity).addOnAccountsUpdatedListener(this,
					null,
					false);

			// Reload the account list whenever the sync status changes
			if (mSyncStatusObserver == null) {
				mSyncStatusObserver = (int which) -> {
					// which is the observer type mask of the change. It is only logged, because
					// every change triggers the same full reload.
					LogUtil.syncLog("syncStatusChanged(): " + which);

					mSyncChangedHandler.post(() -> {
						reloadAccounts(null);
					});
				};
			}

			mActivity.getToolbar().setTitle(getString(R.string.googlesync_account_manage));

			// Onboarding shows this fragment with its toolbar otherwise hidden, so it is forced
			// visible here.
			if (mActivity instanceof OnboardingActivity) {
				mActivity.getToolbar().setVisibility(View.VISIBLE);
			}

			mActivity.invalidateOptionsMenu();
		}

		// Runs even when mActivity is null. reloadAccounts then dereferences it.
		reloadAccounts(null);
	}

	@Override
	public void onResume() {
		super.onResume();

		LogUtil.syncLog("AccountsFragment.onResume");

		// Re-checks connectivity on every resume, so the banner hides once the network is back.
		blinkNoInternetLayout();

		// Fire up the sync observer to get feedback about our progress on the
		// sync of the accounts
		if (mRecyclerViewAdapter != null && !mRecyclerViewAdapter.isEmpty()) {
			// A direct call with 0 posts one reload before registering, so sync states are fresh.
			// Registration only happens when the list has rows. If it was empty at resume, sync
			// changes do not refresh it until the next resume.
			mSyncStatusObserver.onStatusChanged(0);
			// Now register the observer for sync status changes
			mSyncHandle = ContentResolver.addStatusChangeListener(
					ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS
							| ContentResolver.SYNC_OBSERVER_TYPE_PENDING
							| ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE,
					mSyncStatusObserver
			);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("calling.accounts.fragment.to.show.services.for.tasks", mShowTaskServices);
		outState.putBoolean("calling.accounts.fragment.to.show.services.for.calendars", mShowCalendarServices);
		outState.putBoolean("calling.accounts.fragment.to.show.services.for.attachments", mShowAttachmentServices);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The handle is null when onResume skipped registration. Clearing it keeps a later pause
		// from removing the listener twice.
		if (mSyncHandle != null) {
			ContentResolver.removeStatusChangeListener(mSyncHandle);
			mSyncHandle = null;
		}
	}

	@Override
	public void onRemoveAccountClicked(User user) {
		// Null users are ignored. The activity's dialog handles deletion, and no reload is started
		// from here.
		if (user != null) {
			mActivity.showDeleteAccountDialog(user, null);
		}
	}

	@Override
	public void onItemClickSignInService(UserServiceItem item) {
		if (item != null) {
			authenticateUserService(item.getUser(), item.getUserService());
		}
	}

	/**
	 * Wraps one service in a set and delegates, so single and multiple service sign-ins share one
	 * callback path.
	 */
	public void authenticateUserService(User user, UserService service) {
		if (user == null || service == null) {
			return;
		}
		HashSet<UserService> userServiceHashSet = new HashSet<>();
		userServiceHashSet.add(service);
		authenticateUserServices(user, userServiceHashSet);
	}

	public void authenticateUserServices(User user, HashSet<UserService> services) {
		if (user == null || services == null) {
			return;
		}

		// The activity reports the outcome through either listener. Both success paths show the
		// same message and rebuild the rows. Both failure paths log the task's exception and ask
		// the user to retry.
		mActivity.authenticateAccountService(user, services, new OnServiceAuthenticatedListener() {
			@Override
			public void onServiceAuthenticatedSuccess(Task token, User user) {
				SnackbarAndToastUtil.showExtendedSnackbar(mActivity, getString(R.string.googlesync_account_manage_success_authenticated_service), Snackbar.LENGTH_SHORT);
				reloadAccounts(null);
			}

			@Override
			public void onServiceAuthenticatedFailure(Task token, User user) {
				LogUtil.logException(token.getException());
				SnackbarAndToastUtil.showExtendedSnackbar(mActivity, getString(R.string.failure_try_again), Snackbar.LENGTH_SHORT);
			}
		}, new OnServiceAuthenticatedResultListener() {
			@Override
			public void onServiceAuthenticatedResultSuccess(Task token, User user) {
				SnackbarAndToastUtil.showExtendedSnackbar(mActivity, getString(R.string.googlesync_account_manage_success_authenticated_service), Snackbar.LENGTH_SHORT);
				reloadAccounts(null);
			}

			@Override
			public void onServiceAuthenticatedResultFailure(Task token) {
				LogUtil.logException(token.getException());
				SnackbarAndToastUtil.showExtendedSnackbar(mActivity, getString(R.string.failure_try_again), Snackbar.LENGTH_SHORT);
			}
		});
	}

	@Override
	public void onItemClickRemoveService(UserServiceItem item) {
		if (item != null) {
			// Once the service is revoked, the rows are rebuilt from the current users.
			mActivity.showRevokeAccountServiceDialog(item.getUser(), item.getUserService(), (user, userServices) -> {
				reloadAccounts(null);
			});
		}
	}

	@Override
	public void onItemClickEnableSync(UserServiceItem item) {
		if (item != null) {
			// Turns on automatic sync for the user's account under the authority matching the
			// service. Tasks map to the tasks authority and calendars to the calendar authority.
			// Any other service, including the shared variants, is left unchanged. No reload is
			// called here, but a registered observer sees the settings change.
			Account a = mActivity.getUserManagerHelper().getAccountForUser(item.getUser().getId());
			if (item.getUserService() == UserService.GOOGLE_TASKS || item.getUserService() == UserService.MICROSOFT_TASKS) {
				SyncUtil.setAutomaticallySync(a, TasksContract.AUTHORITY, true);
			} else if (item.getUserService() == UserService.GOOGLE_CALENDAR || item.getUserService() == UserService.MICROSOFT_CALENDAR) {
				SyncUtil.setAutomaticallySync(a, CalendarContract.AUTHORITY, true);
			}
		}
	}

	@Override
	public void onReAuthError(User user, UserService service) {
		// Success and account deletion rebuild the list. Failure only shows a retry message.
		// Dismissing the dialog without action leaves everything as is.
		mActivity.showReAuthenticateUserServiceDialog(user, new OnAccountReAuthenticatedListener() {
			@Override
			public void onUserReAuthenticatedSuccess(User user) {
				SnackbarAndToastUtil.showExtendedSnackbar(mActivity, getString(R.string.googlesync_account_reauthenticated), Snackbar.LENGTH_SHORT);
				reloadAccounts(null);
			}

			@Override
			public void onUserReAuthenticatedFailure() {
				SnackbarAndToastUtil.showExtendedSnackbar(mActivity, getString(R.string.failure_try_again), Snackbar.LENGTH_SHORT);
			}

			@Override
			public void onUserDidNothing() {

			}

			@Override
			public void onAccountDeleted(User user) {
				SnackbarAndToastUtil.showExtendedSnackbar(mActivity, getString(R.string.account_removed), Snackbar.LENGTH_SHORT);
				reloadAccounts(null);
			}
		});
	}

	@Override
	public void onInternetConnectionError() {
		SnackbarAndToastUtil.showExtendedSnackbar(mActivity, getString(R.string.no_internet_connection), Snackbar.LENGTH_SHORT);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_accounts, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == R.id.accounts_add_account) {
			// With only tasks shown and Microsoft disabled, there is nothing to choose, so a
			// Google tasks user is added directly. Every other flag combination opens the add-user
			// dialog with the current flags.
			if(mShowTaskServices && !mShowCalendarServices && !mShowAttachmentServices && !BizCalApplication.isMicrosoftSyncEnabled()) {
				if(!mActivity.addNewUser(mActivity.getGoogleAvailability().getOptimalGoogleUserType(), UserService.GOOGLE_TASKS, this)) {
					SnackbarAndToastUtil.showExtendedSnackbar(mActivity, getString(R.string.error), Snackbar.LENGTH_SHORT);
				}
			} else {
				mActivity.showAddUserDialog(false, mShowTaskServices, mShowCalendarServices, false, mShowAttachmentServices, true, this, null, null);
			}
			return true;
		} else if(id == R.id.accounts_show_all) {
			// Clears every filter. Because onSaveInstanceState writes these fields, the wider view
			// persists across recreation.
			mShowTaskServices = true;
			mShowCalendarServices = true;
			mShowAttachmentServices = true;
			reloadAccounts(null);
			return true;
		} else if (id == R.id.accounts_sync) {
			if (NetworkUtil.checkNetworkConnection(mActivity)) {
				// Each user gets one sync call. Task plus calendar access starts a combined sync,
				// one of them starts that sync alone, and neither starts none. A null list falls
				// back to a manual sync for all accounts.
				List<User> users = mActivity.mUserServiceViewModel.getUsers();
				if (users != null) {
					// Marks rows before the syncs start, so they show a syncing state at once.
					setListItemsStatusToSyncing();

					for (User user : users) {
						boolean task = user.hasAccessTo(UserService.GOOGLE_TASKS) || user.hasAccessTo(UserService.MICROSOFT_TASKS);
						boolean event = user.hasAccessTo(UserService.GOOGLE_CALENDAR) || user.hasAccessTo(UserService.MICROSOFT_CALENDAR);
						if(task && event) {
							SyncUtil.startManualSyncNow(true, mActivity.getUserManagerHelper().getAccountForUser(user.getId()), mActivity);
						} else {
							if (task) {
								SyncUtil.startManualSyncTasksNow(mActivity.getUserManagerHelper().getAccountForUser(user.getId()), mActivity);
							} else if (event) {
								SyncUtil.startManualSyncEventsNow(mActivity.getUserManagerHelper().getAccountForUser(user.getId()));
							}
						}
					}
				} else {
					SyncUtil.startManualSync(true, mActivity);
				}
			} else {
				// While offline, no sync starts; the no-internet banner is shown and flashed again
				// instead.
				blinkNoInternetLayout();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void updateShownTime(boolean visible, boolean ignore) {}

	@Override
	public int getFragmentPosition() {
		return 12;
	}

	@Override
	public boolean showUpIndicator() {
		return true;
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
	public void onUserAddedFailure() {
		LogUtil.syncLog("AccountsFragment.onUserAddedFailure()");
		SnackbarAndToastUtil.showExtendedSnackbar(mActivity, getString(R.string.failure_try_again), Snackbar.LENGTH_SHORT);
	}

	@Override
	public void onUserAddedSuccess(User user) {
		LogUtil.syncLog("AccountsFragment.onUserAddedSuccess()");
		// Rebuilds the rows so the new user's header and services appear.
		reloadAccounts(null);
	}

	@Override
	public void onUserAddedActivityResultOk() {

	}

	@Override
	public void onError(Exception e) {

	}

	@Override
	public void onAttachmentUserTokenLoaded(User user, AttachmentUserTokenWrapper attachmentUserTokenWrapper) {

	}

	/**
	 * Hides the banner when online. Otherwise it shows the banner and plays one 500 ms pulse from
	 * the theme background to brand red and back. The animator and its colours are resolved once
	 * and reused.
	 */
	private void blinkNoInternetLayout() {
		if (mLayoutNoInternet != null) {
			if (NetworkUtil.checkNetworkConnection(mActivity)) {
				mLayoutNoInternet.setVisibility(View.GONE);
			} else {
				mLayoutNoInternet.setVisibility(View.VISIBLE);
				if (mLayoutNoInternetBlinker == null) {

					TypedValue typedValue = new TypedValue();
					mActivity.getTheme().resolveAttribute(R.attr.body_bg, typedValue, true);

					// Requires body_bg to resolve to a colour resource. resourceId is what gets
					// read, not an inline colour value.
					int originalColor = ContextCompat.getColor(mActivity, typedValue.resourceId);
					int errorColor = ContextCompat.getColor(mActivity, R.color.brand_red);
					// Alpha 128 of 255 makes the red pulse roughly half transparent over the
					// layout.
					int errorColorTransparent = Color.argb(128, Color.red(errorColor), Color.green(errorColor), Color.blue(errorColor));

					mLayoutNoInternetBlinker = ObjectAnimator.ofInt(mLayoutNoInternet, "backgroundColor", originalColor, errorColorTransparent, originalColor);
					mLayoutNoInternetBlinker.setDuration(500);
					// ArgbEvaluator blends each colour channel separately. Interpolating the
					// packed ints directly would flicker through unrelated colours.
					mLayoutNoInternetBlinker.setEvaluator(new ArgbEvaluator());
					mLayoutNoInternetBlinker.setRepeatCount(0);
				}
				mLayoutNoInternetBlinker.start();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onActivityCreated.
		AccountManager.get(mActivity).removeOnAccountsUpdatedListener(this);
	}

	/**
	 * Information from AccountManager that the accounts (it or its
	 * "set of registered authenticators" to be more correct) have changed.
	 *
	 * @param accounts The array of accounts available now.
	 */
	@Override
	public void onAccountsUpdated(Account[] accounts) {
		// Only logs. Account changes reported here do not rebuild the list.
		LogUtil.syncLog("AccountsFragment.onAccountsUpdated()");
	}

	public void reloadAccounts(List<User> users) {
		LogUtil.syncLog("AccountsFragment.reloadAccounts()");
		// A null argument means the current users are read from the activity's view model.
		// Afterwards the list or the empty layout is shown, depending on whether any rows remain,
		// and the menu is invalidated.
		setUserItemsToAdapter(users != null ? users : mActivity.mUserServiceViewModel.getUsers());
		if (mRecyclerViewAdapter != null) {
			if (mRecyclerViewAdapter.isEmpty()) {
				mRecyclerView.setVisibility(View.GONE);
				mLayoutEmpty.setVisibility(View.VISIBLE);
			} else {
				mRecyclerView.setVisibility(View.VISIBLE);
				mLayoutEmpty.setVisibility(View.GONE);
			}
			mActivity.invalidateOptionsMenu();
		}
	}

	private void setListItemsStatusToSyncing() { // Method is only for manual sync. Marks all items as logged in so syncing state will be shown.
		LogUtil.syncLog("setListItemsStatusToSyncing()");
		// Items are changed in place and handed back to the adapter, so the changed rows redraw.
		// Header rows, and services the user has no access to, are left unchanged.
		List<UserServiceItem> items = mRecyclerViewAdapter.getUserServiceItems();
		if (items != null) {
			for (UserServiceItem item : items) {
				if (!item.isHeader() && item.getUser().hasAccessTo(item.getUserService())) {
					item.setServiceIsActive(true);
				}
			}
		}
		mRecyclerViewAdapter.setUserServiceItems(items);
	}

	/**
	 * Builds a flat list: a header item per user, then that user's visible service rows. A null
	 * user list passes null to the adapter. Example: a Dropbox user with attachments hidden gets a
	 * header, adds 0 services, and the header is removed, so the user vanishes.
	 */
	private void setUserItemsToAdapter(List<User> users) {
		LogUtil.syncLog("setUserItemsToAdapter(): user: " + (users != null ? users.size() : "null"));
		List<UserServiceItem> items = null;
		if (users != null) {
			items = new ArrayList<>();

			for (User u : users) {

				items.add(new UserServiceItem(u, true));
				int userServisesTotal = 0;

				// Types not listed fall to default and add no rows, so their header is removed
				// below.
				switch (u.getType()) {
					case DROPBOX:
						// Dropbox has a single row with both sync flags false, since no sync
						// authority is checked for it.
						if (mShowAttachmentServices) {
							UserService service = UserService.DROPBOX_FULL;
							boolean isActive = u.hasAccessTo(UserService.DROPBOX_FULL);
							boolean needsReAuth = u.needsReAuthentication(service);
							items.add(new UserServiceItem(u,
									service,
									isActive,
									needsReAuth,
									false,
									false)
									.setDrawableResId()
									.setTitle(mActivity));
							userServisesTotal++;
						}
						break;
					case GOOGLE_OPEN_ID:
					case GOOGLE_PLAY_SERVICES:
						// Null when the user has no device account. Every row then shows sync as
						// inactive and disabled.
						Account account = mActivity.getUserManagerHelper().getAccountForUser(u.getId());
						boolean isSyncing;
						boolean syncIsEnabled;


						for (UserService service : UserServicesGroups.getGoogleUserServices(mActivity)) {

							// Calendar, tasks and drive each need their own flag; every other
							// Google service is always listed. Example: only the tasks flag is
							// set, so calendar and drive are dropped while tasks and the rest are
							// kept.
							if ((mShowCalendarServices || service != UserService.GOOGLE_CALENDAR)
									&& (mShowTaskServices || service != UserService.GOOGLE_TASKS)
									&& (mShowAttachmentServices || service != UserService.GOOGLE_DRIVE)) {
								boolean isActive = u.hasAccessTo(service);
								boolean needsReAuth = u.needsReAuthentication(service);

								if (account == null) {
									isSyncing = false;
									syncIsEnabled = false;
								} else {
									// Sync state is read only for calendar and tasks, from the
									// activity state and automatic sync setting of their
									// authority. Other services report false for both.
									if (service == UserService.GOOGLE_CALENDAR) {
										isSyncing = ContentResolver.isSyncActive(account, CalendarContract.AUTHORITY);
										syncIsEnabled = ContentResolver.getSyncAutomatically(account, CalendarContract.AUTHORITY);
									} else if (service == UserService.GOOGLE_TASKS) {
										isSyncing = ContentResolver.isSyncActive(account, TasksContract.AUTHORITY);
										syncIsEnabled = ContentResolver.getSyncAutomatically(account, TasksContract.AUTHORITY);
									} else {
										isSyncing = false;
										syncIsEnabled = false;
									}
								}

								items.add(new UserServiceItem(u,
										service,
										isActive,
										needsReAuth,
										isSyncing,
										syncIsEnabled)
										.setDrawableResId()
										.setTitle(mActivity));
								userServisesTotal++;
							}
						}
						break;

					case MICROSOFT_OPEN_ID:
						// The switch body is one scope, so the account, isSyncing and
						// syncIsEnabled declared in the Google case are reused here. Each is
						// assigned before use.
						account = mActivity.getUserManagerHelper().getAccountForUser(u.getId());

						for (UserService service : UserServicesGroups.MICROSOFT) {
							// && binds tighter than ||. So calendar rows, plain or shared, need
							// both the calendar flag and Microsoft sync enabled, and tasks rows
							// likewise. Example: calendar flag set but Microsoft sync off hides
							// both calendar rows. OneDrive needs only the attachments flag.
							if ((mShowCalendarServices && BizCalApplication.isMicrosoftSyncEnabled() || service != UserService.MICROSOFT_CALENDAR && service != UserService.MICROSOFT_CALENDAR_SHARED)
									&& (mShowTaskServices && BizCalApplication.isMicrosoftSyncEnabled() || service != UserService.MICROSOFT_TASKS && service != UserService.MICROSOFT_TASKS_SHARED)
									&& (mShowAttachmentServices || service != UserService.MICROSOFT_ONE_DRIVE)) {
								boolean isActive = u.hasAccessTo(service);
								boolean needsReAuth = u.needsReAuthentication(service);

								if (account == null) {
									isSyncing = false;
									syncIsEnabled = false;
								} else {
									// Shared and plain variants read the same authority, so their
									// rows show the same sync state.
									if (service == UserService.MICROSOFT_CALENDAR || service == UserService.MICROSOFT_CALENDAR_SHARED) {
										isSyncing = ContentResolver.isSyncActive(account, CalendarContract.AUTHORITY);
										syncIsEnabled = ContentResolver.getSyncAutomatically(account, CalendarContract.AUTHORITY);
									} else if (service == UserService.MICROSOFT_TASKS || service == UserService.MICROSOFT_TASKS_SHARED) {
										isSyncing = ContentResolver.isSyncActive(account, TasksContract.AUTHORITY);
										syncIsEnabled = ContentResolver.getSyncAutomatically(account, TasksContract.AUTHORITY);
									} else {
										isSyncing = false;
										syncIsEnabled = false;
									}
								}
								items.add(new UserServiceItem(u,
										service,
										isActive,
										needsReAuth,
										isSyncing,
										syncIsEnabled)
										.setDrawableResId()
										.setTitle(mActivity));
								userServisesTotal++;
							}
						}
						break;
					default:
						break;
				}

				// Service rows are appended after the header, so a count of 0 means the last
				// element is this user's header.
				if (userServisesTotal == 0) {
					items.remove(items.size() - 1);
				}
			}
		}

		mRecyclerViewAdapter.setUserServiceItems(items);
	}
}
