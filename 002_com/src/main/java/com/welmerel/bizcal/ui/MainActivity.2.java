package com.welmerel.bizcal.ui;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.icu.util.Calendar;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import com.welmerel.bizcal.BizCalWorker;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.appwidgets.provider.WidgetOrientationJobService;
import com.welmerel.bizcal.config.RemoteConfigDataDownloadWorker;
import com.welmerel.bizcal.data.emoticons.EmoticonDownloadWorker;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.ops.EventLoader2;
import com.welmerel.bizcal.data.ops.ItemLoaderHelper;
import com.welmerel.bizcal.data.schoolholidays.HolidaysUpdateWorker;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.inappbilling.BaseInAppBilling;
import com.welmerel.bizcal.inappbilling.InAppBilling;
import com.welmerel.bizcal.inappbilling.SubscriptionCheckUtil;
import com.welmerel.bizcal.permissions.PermissionGroupHandlerCallback;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.reminder.alerts.AlertUtils;
import com.welmerel.bizcal.ui.changelog.ChangelogActivity;
import com.welmerel.bizcal.ui.changelog.ChangelogUtil;
import com.welmerel.bizcal.ui.content.detailfragment.DetailFragment;
import com.welmerel.bizcal.ui.dialogs.GoProPromotionDialogFragment;
import com.welmerel.bizcal.ui.dialogs.MessageDialogFragment;
import com.welmerel.bizcal.ui.dialogs.RateUsDialogFragment;
import com.welmerel.bizcal.ui.dialogs.WindowSizeDialogFragment;
import com.welmerel.bizcal.ui.noos.authlistener.OnUserAddedListener;
import com.welmerel.bizcal.ui.noos.dialog.AuthUserServiceDialogSkippedListener;
import com.welmerel.bizcal.ui.onboarding.OnboardingActivity;
import com.welmerel.bizcal.ui.onboarding.OnboardingUtil;
import com.welmerel.bizcal.ui.permission.PermissionActivity;
import com.welmerel.bizcal.ui.sale.UserActivation;
import com.welmerel.bizcal.ui.tour.TourActivity;
import com.welmerel.bizcal.util.ABTesting;
import com.welmerel.bizcal.util.AdsUtil;
import com.welmerel.bizcal.util.AppLanguageUtil;
import com.welmerel.bizcal.util.BirthdayUtil;
import com.welmerel.bizcal.util.DateTimeUtil;
import com.welmerel.bizcal.util.IntentUtil;
import com.welmerel.bizcal.util.LunarDateTimeUtil;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.PushNotificationsUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.ShortcutUtil;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.watch.DataLayerListenerService;
import com.welmerel.bizcal.watch.PairedWatchesInfoDialogWorker;
import com.welmerel.bizcal.watch.WatchUpdateWorker;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * MainActivity is the main activity of the application.
 * <p>It is used to display the {@link BaseContentFragment} which changes depending on which view
 * the user has currently selected.</p>
 *
 * @see BaseContentFragment
 */
public class MainActivity extends FabActivity implements DrawerLayout.DrawerListener, OnAccountsUpdateListener, OnUserAddedListener, PermissionGroupHandlerCallback, AuthUserServiceDialogSkippedListener, View.OnClickListener, ActionMode.Callback {

	private boolean mUpdatePurchasesOnResume;
	private BaseInAppBilling mBilling;

	/**
	 * Set only when the launch intent comes directly from onboarding. It gates the favorite bar
	 * setup path, the window size dialog and the watch setup notice.
	 */
	private boolean mComingFromOnboarding;

	// DrawerLayout
	private DrawerLayout mDrawerLayout;
	private DrawerFragment mDrawerFragment;

	// Favorite Bar
	private FavoriteBarFragment mFavoriteBarFragment;
	private LinearLayout mLayoutFavoriteBarProgressBar;
	private boolean mFavoriteBarInitialized;

	// shown times
	private EventLoader2 mEventLoader;
	/**
	 * Bounds of the currently displayed range and the selected day. They are saved and restored
	 * through the instance state.
	 */
	private java.util.Calendar mShownTimeStart;
	private java.util.Calendar mShownTimeEnd;
	private java.util.Calendar mShownTimeSelected;

	/**
	 * ICU calendars hold the lunar counterparts of the shown times. They are set only when the
	 * lunar calendar is enabled and are otherwise null.
	 */
	private Calendar mLunarShownTimeStart;
	private Calendar mLunarShownTimeEnd;
	private Calendar mLunarShownTimeSelected;

	private java.util.Calendar mWeekCalendarStart;
	private java.util.Calendar mWeekCalendarEnd;

	// BaseContentFragment
	public BaseContentFragment mContentFragment;

	// FragmentStack
	private LinkedList mFragmentStack;

	// Search
	public boolean mRestartActionModeSearch;
	private String mQuery;
	private ArrayList mQueryCategories;

	/**
	 * Order matters here. The permission and onboarding checks finish this activity and return
	 * before any layout, drawer or fragment setup runs. Fields set after those returns are only
	 * valid once onCreate has passed them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mBilling = new InAppBilling(this);
		ProUtil.updateProStatus(this, mBilling);
		// Purchases are not re-read on the first resume after creation.
		mUpdatePurchasesOnResume = false;

		AppLanguageUtil.resetAppLanguageAfterUpdate(this);

		// if a mandatory permission is missing show PermissionActivity
		if (!PermissionGroupHelper.hasMandatoryPermissions(this) && (StoreUtil.isCalendarPermissionMandatory() || OnboardingUtil.isOnboardingPending(this))) {

			// start ab tests to get variant parameters
			ABTesting.startABTests(this);

			startActivity(new Intent(this, PermissionActivity.class));
			finish();
			return;
		}

		// check for holidays update
		HolidaysUpdateWorker.checkForHolidaysUpdates(this);

		// set flag to force attachments sync after app start
		SettingsHelper.Attachments.setAttachmentsForceSyncAfterAppStart(this, true);

		// update ab tests to get variant parameters
		ABTesting.updateABTests(this);

		// The loader is obtained before the onboarding check, so it is set even on the path that
		// finishes early.
		mEventLoader = EventLoader2.getInstance(getApplicationContext());

		// if the onboarding process is pending call onboardingActivity
		if (OnboardingUtil.isOnboardingPending(this)) {
			// Start OnboardingActivity if the Android calendar storage is enabled. Otherwise, start PermissionActivity
			if (OnboardingUtil.isAndroidCalendarStorageEnabled(this)) {
				startActivity(OnboardingActivity.getOnboardingIntent(this));
			} else {
				startActivity(new Intent(this, PermissionActivity.class));
			}
			finish();
			return;
		} else if (savedInstanceState == null && getIntent().getBooleanExtra("intent.extra.show.tour", false)){
			// show the tour if requested by the intent
			TourActivity.showTourFromOnboarding(this);
		}

		// do some AdMob stuff
		if (AdsUtil.showAdsForUser(this)) {
			StoreUtil.initializeMobileAds(this);
		}

		// schedule push notifications
		PushNotificationsUtil.schedulePushNotification(getApplicationContext());

		setContentView(R.layout.activity_main);
		setupImeInsets();

		// setup drawer
		mDrawerLayout = findViewById(R.id.main_layout);
		// The theme attribute resolves to a color resource id, which is then read through
		// ContextCompat.
		TypedValue transparentColor = new TypedValue();
		getTheme().resolveAttribute(R.attr.drawer_scrim_background, transparentColor, true);

		if (mDrawerLayout != null) {
			mDrawerLayout.setScrimColor(ContextCompat.getColor(this, transparentColor.resourceId));
			mDrawerLayout.addDrawerListener(this);
		}

		mDrawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentById(R.id.main_drawer);

		View v = findViewById(R.id.main_spacer);
		if (v != null) {
			TypedValue value = new TypedValue();
			getTheme().resolveAttribute(R.attr.drawer_active_bg, value, true);
			v.setBackgroundColor(ContextCompat.getColor(this, value.resourceId));
		}

		mFavoriteBarFragment = (FavoriteBarFragment) getSupportFragmentManager().findFragmentById(R.id.main_favoritebar);
		mLayoutFavoriteBarProgressBar = findViewById(R.id.main_favoritebar_progressbar);
		mFavoriteBarInitialized = false;

		// The stack is created before both branches, because both fill it.
		mFragmentStack = new LinkedList();

		// get week number calendar for current calendar system
		mWeekCalendarStart = DateTimeUtil.getWeekNumberCalendar(this);
		// Start and end need separate calendar instances so that setting one does not move the
		// other.
		mWeekCalendarEnd = DateTimeUtil.getWeekNumberCalendar(this);

		// init shown start and end time
		if (savedInstanceState == null) {
			// The shown range ends startupDays - 1 days after its start, at the same time of day.
			// With 7 startup days and a Monday start, 6 days are added and the range ends on
			// Sunday. With 1 startup day, start and end are the same instant.
			mShownTimeStart = DateTimeUtil.getWeekViewStartCalendar(this, System.currentTimeMillis(), false, false, -1);
			mShownTimeStart.setFirstDayOfWeek(Settings.Time.getWeekStartDay(this));
			mShownTimeEnd = java.util.Calendar.getInstance();
			mShownTimeEnd.setTimeInMillis(mShownTimeStart.getTimeInMillis());
			mShownTimeEnd.setFirstDayOfWeek(Settings.Time.getWeekStartDay(this));
			mShownTimeEnd.add(java.util.Calendar.DAY_OF_WEEK, Settings.Week.getWeekViewStartupDays(this) - 1);

			// get time calendar and set hours, min, sec, millisec to 0
			mShownTimeSelected = SharedDateTimeUtil.setToMidnight(java.util.Calendar.getInstance());
			mShownTimeSelected.setFirstDayOfWeek(Settings.Time.getWeekStartDay(this));

			// init lunar start/end/selected
			if (LunarDateTimeUtil.showLunarCalendar(this)) {
				initLunarCalendar();
			}

			// The third argument asks AccountManager to call the listener immediately. This
			// happens only while no Google account has been counted for attachments. A null
			// handler means callbacks arrive on the main thread. The listener is only registered
			// on a fresh start, not on recreation.
			boolean forceSyncOnAttachmentCountChanged = SettingsHelper.Attachments.getAttachmentsGoogleAccountCount(this) == 0;
			AccountManager.get(this).addOnAccountsUpdatedListener(this, null, forceSyncOnAttachmentCountChanged);

			int viewType = Settings.Ui.getStartView(this);

			Intent argIntent = getIntent();
			String action = argIntent.getAction();
			Uri data = argIntent.getData();

			// special case if intent action is view and uri is time (pathSegment-size == 2 is necessary to make sure theres something to read from the uri)
			String pathSegment = "";
			// The segment is read only when the path has exactly two segments. Otherwise it stays
			// empty and no case in the switch matches.
			if (data != null && data.getPathSegments().size() == 2) {
				pathSegment = data.getPathSegments().get(0);
			}

			BaseItem baseItem = null;
			if (action != null) {
				if (action.equals(Intent.ACTION_VIEW)) {
					switch (pathSegment) {
						case "events":
							Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
							String eventSelection = CalendarContract.Instances.EVENT_ID + " = ?";
							String[] eventSelectionArgs = new String[]{data.getLastPathSegment()};

							long intentBeginTime = argIntent.getLongExtra("beginTime", -1);
							long intentEndTime = argIntent.getLongExtra("endTime", -1);
							long queryBegin;
							long queryEnd;
							if (intentBeginTime == -1) {
								// no begin time given, use default range
								java.util.Calendar calendar = java.util.Calendar.getInstance();
								// When no begin time is given, the instance query spans from ten
								// years back to fifteen years ahead. The -10 and the +25 are
								// applied to the same calendar, so the net end is +15 years.
								calendar.add(java.util.Calendar.YEAR, -10);
								queryBegin = calendar.getTimeInMillis();
								calendar.add(java.util.Calendar.YEAR, 25);
								queryEnd = calendar.getTimeInMillis();
							} else if (intentEndTime == -1) {
								java.util.Calendar calendar = java.util.Calendar.getInstance();
								calendar.setTimeInMillis(intentBeginTime);
								queryBegin = intentBeginTime;
								calendar.add(java.util.Calendar.YEAR, 5);
								queryEnd = calendar.getTimeInMillis();
							} else {
								queryBegin = intentBeginTime;
								queryEnd = intentEndTime;
							}

							// The Instances URI expects the begin and then the end millis appended
							// in this order. Swapping them gives an empty or wrong range.
							ContentUris.appendId(builder, queryBegin);
							ContentUris.appendId(builder, queryEnd);

							// Only the first matching instance in the window is opened. For a
							// recurring event, that is the earliest occurrence in the range.
							Cursor instanceCursor = getContentResolver().query(builder.build(), ItemLoaderHelper.INSTANCE_PROJECTION, eventSelection, eventSelectionArgs, null);
							if (instanceCursor != null) {
								if (instanceCursor.moveToFirst()) {
									baseItem = new Event().fromCursor(instanceCursor, this);
								}
								instanceCursor.close();
							}
							break;
						case "tasks":
							Cursor taskCursor = getContentResolver().query(data, null, null, null, null);
							if (taskCursor != null) {
								if (taskCursor.moveToFirst()) {
									baseItem = new Task().fromCursor(taskCursor, this);
								}
								taskCursor.close();
							}
							break;
						case "birthdays":
							Cursor birthdayCursor = getContentResolver().query(data, null, null, null, null);
							if (birthdayCursor != null) {
								if (birthdayCursor.moveToFirst()) {
									baseItem = new Birthday().fromCursor(birthdayCursor, this);
								}
								birthdayCursor.close();
							}
							break;
						case "time":
							handleIntentTypeTime(data);
							break;
					}
					// Only a VIEW intent may override the configured start view, through
					// extra_view.
					viewType = argIntent.getIntExtra("extra_view", viewType);
				} else if (action.equals(Intent.ACTION_INSERT) || action.equals(Intent.ACTION_EDIT)
						|| ("text/plain".equals(argIntent.getType()) && Intent.ACTION_SEND.equals(action))
						|| IntentUtil.isIntentTakeANote(argIntent)) {
					// The incoming intent is reused and redirected to EditActivity, so its action,
					// data and extras carry over.
					argIntent.setClass(this, EditActivity.class);
					// an edit intent without item extras: look up the event instance from the uri
					if (action.equals(Intent.ACTION_EDIT) && !argIntent.hasExtra("extra_event") && !argIntent.hasExtra("extra_task") && !argIntent.hasExtra("extra_birthday") && data != null && data.getLastPathSegment() != null) {
						Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
						String eventSelection = CalendarContract.Instances.EVENT_ID + " = ?";
						String[] eventSelectionArgs = new String[]{" " + data.getLastPathSegment()};
						long intentBeginTime = argIntent.getLongExtra("beginTime", -1);
						long intentEndTime = argIntent.getLongExtra("endTime", -1);

						long queryBegin;
						long queryEnd;
						if (intentBeginTime == -1) {
							// no begin time given, use default range
							java.util.Calendar calendar = java.util.Calendar.getInstance();
							calendar.add(java.util.Calendar.YEAR, -10);
							queryBegin = calendar.getTimeInMillis();
							calendar.add(java.util.Calendar.YEAR, 25);
							queryEnd = calendar.getTimeInMillis();
						} else if (intentEndTime == -1) {
							java.util.Calendar calendar = java.util.Calendar.getInstance();
							calendar.setTimeInMillis(intentBeginTime);
							queryBegin = intentBeginTime;
							calendar.add(java.util.Calendar.YEAR, 5);
							queryEnd = calendar.getTimeInMillis();
						} else {
							queryBegin = intentBeginTime;
							queryEnd = intentEndTime;
						}

						ContentUris.appendId(builder, queryBegin);
						ContentUris.appendId(builder, queryEnd);
						Cursor c = getContentResolver().query(builder.build(), ItemLoaderHelper.INSTANCE_PROJECTION, eventSelection, eventSelectionArgs, null);
						if (c != null) {
							if (c.moveToFirst()) {
								argIntent = EditActivity.getEditIntent(this, new Event().fromCursor(c, this), 2);
							}
							c.close();
						}
					}
					startActivity(argIntent);
					// The flag is read from the intent actually started. That may be the one built
					// from the cursor above rather than the incoming intent.
					if (argIntent.getBooleanExtra("extra_close_main_app", false)) {
						finish();
						return;
					}
				}
			} else {
				if (argIntent.getBooleanExtra("intent.extra.comes.directly.from.onboarding", false)) {
					// app comes directly from onboarding
					mComingFromOnboarding = true;
				}
				if ("time".equals(pathSegment)) {
					handleIntentTypeTime(data);
				}
			}

			// init favorite bar
			if (!SettingsHelper.Setup.getFavoriteBarSetupStarted(this) && PermissionGroupHelper.hasCalendarPermission(this)) {
				// After onboarding, setup waits on the sync observer. Otherwise the progress bar
				// is shown while the bar is set up directly.
				if (mComingFromOnboarding) {
					setupSyncObserverAndFavoriteBar(argIntent);
				} else {
					// show progress bar for favorite bar
					mLayoutFavoriteBarProgressBar.setVisibility(View.VISIBLE);
					setupAndShowFavoriteBar();
				}
			}

			mContentFragment = getFragmentForPosition(viewType);
			// The first content fragment becomes the bottom of the fragment stack.
			mFragmentStack.add(mContentFragment);

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.main_content, mContentFragment, "primary_fragment_tag");
			showHideFavoriteBar(mContentFragment, ft);
			ft.commit();

			// For detail-view intents the action bar refresh is skipped here.
			boolean isDetailViewIntent = argIntent.getBooleanExtra("extra_is_detail_view_intent", false);
			if (!isDetailViewIntent) {
				refreshActionBar(false);
			}

			if (argIntent.hasExtra("extra_alert_items")) {
				ArrayList<Parcelable> alarmList = argIntent.getParcelableArrayListExtra("extra_alert_items");
				if (alarmList != null) {
					// A single alert is dismissed on its own. Several alerts cancel all repeating
					// alarms and vibrations instead.
					if (alarmList.size() == 1) {
						AlertUtils.dismissSelectedAlarms(alarmList.toArray(new Parcelable[0]), this);
					} else {
						AlertUtils.cancelRepeatingAlarmsAndVibrations(this);
					}
				}
			}

			// A resolved item from the intent takes precedence. The accounts fragment extra is
			// checked only when no item was found.
			if (baseItem != null) {
				showEvent(baseItem, -1, isDetailViewIntent);
			} else if (argIntent.getExtras() != null) {
				Bundle extras = argIntent.getExtras();
				if (extras != null) {

					String globalFragment = extras.getString("intent.extra.accounts.fragment.ACCOUNTS_FRAGMENT");
					if (globalFragment != null) {
						if (globalFragment.equals("intent.extra.accounts.fragment.ACCOUNTS_FRAGMENT.start")) {
							showManageAccountsFragment(true, true);
						}
					}
				}
			}
		} else {
			// getLong returns 0 for a missing key, so a bundle without these entries restores the
			// epoch.
			mShownTimeStart = java.util.Calendar.getInstance();
			mShownTimeStart.setTimeInMillis(savedInstanceState.getLong("save_shown_time_start"));
			mShownTimeStart.setFirstDayOfWeek(Settings.Time.getWeekStartDay(this));

			mShownTimeEnd = java.util.Calendar.getInstance();
			mShownTimeEnd.setTimeInMillis(savedInstanceState.getLong("save_shown_time_end"));
			mShownTimeEnd.setFirstDayOfWeek(Settings.Time.getWeekStartDay(this));

			mShownTimeSelected = java.util.Calendar.getInstance();
			mShownTimeSelected.setTimeInMillis(savedInstanceState.getLong("save_shown_time_selected"));
			mShownTimeSelected.setFirstDayOfWeek(Settings.Time.getWeekStartDay(this));

			if (LunarDateTimeUtil.showLunarCalendar(this)) {
				// The lunar calendars are rebuilt from the same saved millis as the Gregorian ones
				// rather than from separate keys.
				mLunarShownTimeStart = Calendar.getInstance(LunarDateTimeUtil.getULocale(this));
				mLunarShownTimeStart.setTimeInMillis(savedInstanceState.getLong("save_shown_time_start"));
				mLunarShownTimeStart.setFirstDayOfWeek(Settings.Time.getWeekStartDay(this));

				mLunarShownTimeEnd = Calendar.getInstance(LunarDateTimeUtil.getULocale(this));
				mLunarShownTimeEnd.setTimeInMillis(savedInstanceState.getLong("save_shown_time_end"));
				mLunarShownTimeEnd.setFirstDayOfWeek(Settings.Time.getWeekStartDay(this));

				mLunarShownTimeSelected = Calendar.getInstance(LunarDateTimeUtil.getULocale(this));
				mLunarShownTimeSelected.setTimeInMillis(savedInstanceState.getLong("save_shown_time_selected"));
				mLunarShownTimeSelected.setFirstDayOfWeek(Settings.Time.getWeekStartDay(this));
			}

			// Fragments are looked up by the same tags used when they were added. The primary
			// fragment is added under primary_fragment_tag below.
			BaseContentFragment baseContentFragment = (BaseContentFragment) getSupportFragmentManager().findFragmentByTag("primary_fragment_tag");
			BaseContentFragment primaryFragmentStack = (BaseContentFragment) getSupportFragmentManager().findFragmentByTag("primary_fragment_stack_tag");
			BaseContentFragment secondaryFragment = (BaseContentFragment) getSupportFragmentManager().findFragmentByTag("secondary_fragment_tag");
			BaseContentFragment secondaryFragmentStack = (BaseContentFragment) getSupportFragmentManager().findFragmentByTag("secondary_fragment_stack_tag");
			BaseContentFragment detailFragment = (BaseContentFragment) getSupportFragmentManager().findFragmentByTag("detail_fragment_tag");
			BaseContentFragment manageAccountsFragment = (BaseContentFragment) getSupportFragmentManager().findFragmentByTag("manage_accounts_fragment_tag");
			BaseContentFragment detailSecondFragment = (BaseContentFragment) getSupportFragmentManager().findFragmentByTag("detail_second_fragment_tag");
			if (baseContentFragment != null) {
				mFragmentStack.add(baseContentFragment);
			}
			if (primaryFragmentStack != null) {
				mFragmentStack.add(primaryFragmentStack);
			}
			if (secondaryFragment != null) {
				mFragmentStack.add(secondaryFragment);
			}
			if (secondaryFragmentStack != null) {
				mFragmentStack.add(secondaryFragmentStack);
			}
			if (detailFragment != null) {
				mFragmentStack.add(detailFragment);
			}
			if (manageAccountsFragment != null) {
				mFragmentStack.add(manageAccountsFragment);
			}
			if (detailSecondFragment != null) {
				mFragmentStack.add(detailSecondFragment);
			}

			// The order of the add calls above decides which restored fragment becomes
			// mContentFragment: the last one found wins. If none of the tags is found, getLast
			// throws NoSuchElementException.
			mContentFragment = (BaseContentFragment) mFragmentStack.getLast();
			refreshActionBar(false);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			showHideFavoriteBar(mContentFragment, ft);
			ft.commit();

			mRestartActionModeSearch = savedInstanceState.getBoolean("restart_action_mode_search");
			mQuery = savedInstanceState.getString("query");
			mQueryCategories = savedInstanceState.getParcelableArrayList("query_categories");
			boolean restoreActionModeSearchPopupMenu = savedInstanceState.getBoolean("action_mode_search_active");
			// Search mode is restored when a query, a non-empty category list or the open search
			// popup was saved. It is never restored over a detail fragment.
			if ((mQuery != null || (mQueryCategories != null && !mQueryCategories.isEmpty()) || restoreActionModeSearchPopupMenu)
					&& !(mContentFragment instanceof DetailFragment)) {
				startActionModeSearch();
			}
		}

		// initialize fab add action button
		initFabActions(mContentFragment);

		setUsersChangedListener();

		// Both branches end here, so the week-number calendars always mirror the shown range,
		// whether it was freshly computed or restored.
		mWeekCalendarStart.setTimeInMillis(mShownTimeStart.getTimeInMillis());
		mWeekCalendarEnd.setTimeInMillis(mShownTimeEnd.getTimeInMillis());

		// start download service for remote config data
		RemoteConfigDataDownloadWorker.enqueueWork(this);

		StoreUtil.executeAdditionalSetup(this);

		Util.showAndroidQPopupRemovedDialog(this);

		SubscriptionCheckUtil.logPurchaseToFirebase(this);

		// The || short-circuits, so at most one of the sale dialog and the rate-us dialog is
		// shown. The go-pro dialog is tried only if neither was shown.
		boolean showAnything = UserActivation.getInstance(this, true).showSaleDialog(this, true) || RateUsDialogFragment.showDialog(this);
		if (!showAnything) {
			boolean goProDialogWillBeShown = GoProPromotionDialogFragment.showDialog(this);
			if (!goProDialogWillBeShown) {
				// State 1 shows the re-add hint once and then moves to 2, so the hint does not
				// reappear. Any other state schedules the paired-watches check instead.
				if (SettingsHelper.Setup.getBelgiumSchoolHolidaysReAddHintState(this) == 1) {
					SettingsHelper.Setup.setBelgiumSchoolHolidaysReAddHintState(this, 2);
					MessageDialogFragment.showDialog(this, null, R.string.ok, getString(R.string.re_add_school_holidays), getResources().getString(R.string.belgium_school_holidays_re_add_hint));
				} else {
					PairedWatchesInfoDialogWorker.scheduleWork(this);
				}
			}
		}

		// show the drawer entry for the sale in the drawer
		if (!ProUtil.isFeatureEnabled(this, this, 7) &&
				UserActivation.getInstance(this, false).showSaleDrawerEntry(this)) {
			mDrawerFragment.setSale();
		} else if (ChangelogUtil.shouldShowChangelog(this)){
			startActivityForResult(ChangelogActivity.getLaunchIntent(this), 66);
		}

		// setup or update birthdays alarm
		BirthdayUtil.setUpdateBirthdaysAlarm(this);

		// start widget orientation service
		WidgetOrientationJobService.startService(this);

		ShortcutUtil.initShortcuts(this);
		ThemeUtil.updateNavigationBarColor(this);
		ThemeUtil.updateStatusBarIconColor(this, 0);

		// Background work is scheduled only on a fresh creation, not on recreation after a
		// configuration change.
		if(savedInstanceState == null) {
			BizCalWorker.scheduleWork(this, true);
			// if user already has a smartwatch, sync data
			if (SettingsHelper.Watch.getWatchAppInstalledTime(this) != 0) {
				WatchUpdateWorker.scheduleWork(this, true);
			}
			EmoticonDownloadWorker.enqueueWork(this);
		}

		if (Util.isWindows() && mComingFromOnboarding) {
			WindowSizeDialogFragment.showDialog(this, null, "TAG:dialog.fragment.window.size", null);
		}

		// inform connected smartwatches that the setup is finished
		if(mComingFromOnboarding) {
			DataLayerListenerService.sendSetupFinishedInfo(this);
		}

		// This branch only records the logged flag, so it is set once and never cleared here.
		if (SettingsHelper.Watch.getWatchAppInstalledTime(this) != 0 && !SettingsHelper.Watch.getWatchAppInstallationLogged(this)) {
			SettingsHelper.Watch.setWatchAppInstallationLogged(this, true);
		}
	}
	
}
