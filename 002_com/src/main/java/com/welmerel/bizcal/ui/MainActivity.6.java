package com.welmerel.bizcal.ui;
import android.accounts.OnAccountsUpdateListener;
import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.misc.ActionbarFilterCategoriesDrawable;
import com.welmerel.bizcal.misc.CalligraphyTypefaceSpan;
import com.welmerel.bizcal.misc.CommonTextWatcher;
import com.welmerel.bizcal.permissions.PermissionGroupHandlerCallback;
import com.welmerel.bizcal.ui.content.BirthdayFragment;
import com.welmerel.bizcal.ui.content.DayFragment;
import com.welmerel.bizcal.ui.content.MonthFragment;
import com.welmerel.bizcal.ui.content.TasksFragment;
import com.welmerel.bizcal.ui.content.WeekFragment;
import com.welmerel.bizcal.ui.content.YearFragment;
import com.welmerel.bizcal.ui.content.detailfragment.DetailFragment;
import com.welmerel.bizcal.ui.content.manage.ManageFragment;
import com.welmerel.bizcal.ui.gopro.features.data.ProFeaturesBusinessFeaturesKt;
import com.welmerel.bizcal.ui.noos.authlistener.OnUserAddedListener;
import com.welmerel.bizcal.ui.noos.dialog.AuthUserServiceDialogSkippedListener;
import com.welmerel.bizcal.util.IconFontUtil;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.Util;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MainActivity extends FabActivity implements DrawerLayout.DrawerListener, OnAccountsUpdateListener, OnUserAddedListener, PermissionGroupHandlerCallback, AuthUserServiceDialogSkippedListener, View.OnClickListener, ActionMode.Callback {
	public EditText mActionModeSearchInput;
	public BaseContentFragment mContentFragment;
	public boolean mRestartActionModeSearch;
	public ActionMode mActionModeSearch;
	private DrawerFragment mDrawerFragment;
	private String mQuery;
	private ArrayList mQueryCategories;
	private ActionMode mActionMode;
	private MenuItem mActionModeSearchToday;
	private MenuItem mActionModeSearchFilterCategories;
	private MenuItem mActionModeSearchMultiSelection;
	private MenuItem mActionModeSearchDragAndDropMove;
	private MenuItem mActionModeSearchDragAndDropCopy;
	private ActionbarFilterCategoriesDrawable mFilterCategoriesDrawable;
	private java.util.Calendar mShownTimeSelected;

	@Override
	public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
		// The tag marks this action mode as the search mode.
		actionMode.setTag("action_mode_search");

		mActionModeSearch = actionMode;

		mActionModeSearch.setTitle(null);
		mActionModeSearch.setSubtitle(null);

		toggleDrawerPadding(true);

		// add the customView
		mActionModeSearchInput = (EditText) getLayoutInflater().inflate(R.layout.activity_main_search_am, null);
		mActionModeSearchInput.addTextChangedListener(new CommonTextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
				if (!text.equals(mQuery)) {
					// The query is stored trimmed, so leading and trailing spaces never change the
					// filter. Every change reloads with the current categories.
					mQuery = text.toString().trim();
					reloadEvents(mQuery, mQueryCategories);
				}
			}
		});

		// hide keyboard if Search or Enter is pressed
		mActionModeSearchInput.setOnKeyListener((v, keyCode, event) -> {
			if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
				Util.hideKeyboard(MainActivity.this);
				return true;
			}
			return false;
		});
		// clear the input if the clear icon is clicked
		mActionModeSearchInput.setOnTouchListener((v, event) -> {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Index 2 of the relative compound drawables is the end drawable. A tap counts
				// only when its raw x lies within that drawable's width of the input's right edge.
				Drawable drawable = mActionModeSearchInput.getCompoundDrawablesRelative()[2];
				//check if the right compound drawable is clicked
				if (drawable != null && event.getRawX() >= (mActionModeSearchInput.getRight() - drawable.getBounds().width())) {
					mActionModeSearchInput.setText("");
					return true;
				}
			}
			return false;
		});

		if (Util.isRightToLeft(this)) {
			mActionModeSearchInput.setTextDirection(View.TEXT_DIRECTION_RTL);
		}

		setActionModeSearchHint();

		actionMode.setCustomView(mActionModeSearchInput);

		getMenuInflater().inflate(R.menu.activity_main_search_am_menu, menu);

		// focus the EditText so that the keyboard will open
		mActionModeSearchInput.requestFocus();
		Util.showKeyboard(mActionModeSearchInput, MainActivity.this);

		mActionModeSearchToday = menu.findItem(R.id.main_search_am_menu_today);
		mActionModeSearchFilterCategories = menu.findItem(R.id.main_search_am_menu_categories);
		mActionModeSearchMultiSelection = menu.findItem(R.id.main_search_am_multi_selection);
		mActionModeSearchDragAndDropMove = menu.findItem(R.id.main_search_am_drag_and_drop_move);
		mActionModeSearchDragAndDropCopy = menu.findItem(R.id.main_search_am_drag_and_drop_copy);

		mActionModeSearchToday.getActionView().setOnClickListener(this);
		mActionModeSearchFilterCategories.getActionView().setOnClickListener(this);
		mActionModeSearchMultiSelection.getActionView().setOnClickListener(this);
		mActionModeSearchDragAndDropMove.getActionView().setOnClickListener(this);
		mActionModeSearchDragAndDropCopy.getActionView().setOnClickListener(this);

		mFilterCategoriesDrawable = new ActionbarFilterCategoriesDrawable(this);
		((ImageView) mActionModeSearchFilterCategories.getActionView()).setImageDrawable(mFilterCategoriesDrawable);

		// Categories kept across a restart need the filter drawable updated again, because the
		// drawable was just recreated.
		if (mQueryCategories != null && !mQueryCategories.isEmpty()) {
			filterCategoriesChanged();
		}

		// setup the visibility of some menu items
		toggleActionModeSearchIconVisibility(mContentFragment.getFragmentPosition());

		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Clicks are forwarded to onClick with the item's action view. An item without one is
		// ignored but still reported as handled.
		if (item != null && item.getActionView() != null) {
			onClick(item.getActionView());
		}
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode actionMode) {
		Util.hideKeyboard(this);

		toggleDrawerPadding(false);

		mActionModeSearch = null;

		// The query and categories survive only when the search is being ended for a restart,
		// which onClick flags before starting drag-and-drop or multi selection. Otherwise both are
		// cleared, so the reload below runs without a filter.
		if (!mRestartActionModeSearch) {
			mQuery = null;
			mQueryCategories = null;
		}
		reloadEvents(mQuery, mQueryCategories);
	}

	protected void setActionModeSearchHint() {
		// actual hint text
		String hint = getString(R.string.search_hint);

		SpannableStringBuilder spannBuilder = new SpannableStringBuilder();
		spannBuilder.append(IconFontUtil.getIconSpannable(IconFontUtil.ICONS.SEARCH));
		spannBuilder.append("  ");
		spannBuilder.append(hint);

		// The typeface span covers only index 0, where the icon glyph is appended. The two spaces
		// and the hint keep the input's normal font.
		spannBuilder.setSpan(new CalligraphyTypefaceSpan(IconFontUtil.getBC2IconFont(this)), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		mActionModeSearchInput.setHint(spannBuilder);
	}

	@SuppressWarnings("MagicNumber")
	private void hideActionModeSearch() {
		Window window = getWindow();
		if(window != null) {
			// Only hides the contextual bar view. The action mode itself is not finished.
			ActionBarContextView cab = (ActionBarContextView) window.getDecorView().findViewById(R.id.action_mode_bar);
			if(cab != null) cab.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows or hides the icons of the search action mode for the given navigation-position.
	 *
	 * @param fragmentPosition the selected navigation-position
	 */
	@SuppressLint("RestrictedApi")
	@SuppressWarnings("MagicNumber")
	private void toggleActionModeSearchIconVisibility(int fragmentPosition) {
		boolean wasChanged = true;
		boolean showToday = false;
		// Positions 1, 2 and 3 are the ones the Alt+M, Alt+W and Alt+D shortcuts navigate to. Only
		// they show the "today" icon.
		if (fragmentPosition == 1 || fragmentPosition == 2 || fragmentPosition == 3) {
			showToday = true;
			// The fade-in for "today" plays only when the current fragment is Tasks or Birthday.
			// Moving between positions 1 to 3 just shows the icon without animating.
			wasChanged = mContentFragment instanceof TasksFragment || mContentFragment instanceof BirthdayFragment;
		}

		int iconPadding = (int) getResources().getDimension(R.dimen.search_am_icon_padding);
		boolean isDayOrWeekView = false;
		if (fragmentPosition == 2 || fragmentPosition == 3) {
			isDayOrWeekView = true;
			iconPadding = (int) getResources().getDimension(R.dimen.search_am_icon_padding_day_week);
		}

		// hide/show the "today"-action icon
		if (mActionModeSearchToday != null) {
			View view = mActionModeSearchToday.getActionView();
			if (view != null) {
				view.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
			}
			Animation animOn = AnimationUtils.loadAnimation(this, R.anim.imageview_in);
			Animation animOff = AnimationUtils.loadAnimation(this, R.anim.imageview_out);

			if (showToday) {
				mActionModeSearchToday.setVisible(true);
				if (wasChanged && view != null) {
					view.startAnimation(animOn);
				}
			} else {
				mActionModeSearchToday.setVisible(false);
				if (view != null) {
					view.startAnimation(animOff);
				}
			}
		}

		// hide the filter-categories item if there is no Graph or CalDAV user
		if (mActionModeSearchFilterCategories != null && mUserServiceViewModel != null) {
			List graphUser = mUserServiceViewModel.getGraphUsers();
			List caldavUser = mUserServiceViewModel.getCalDavUsers();
			boolean showFilterCategories = (graphUser != null && !graphUser.isEmpty()) || (caldavUser != null && !caldavUser.isEmpty());
			mActionModeSearchFilterCategories.setVisible(showFilterCategories);
		}

		// The same feature check gates multi selection here, in onClick and for the single-key
		// day/week shortcuts.
		final boolean isProEnabled = ProUtil.isFeatureEnabled(this, this, 4);
		// hide/show multi selection, move and copy item
		if (mActionModeSearchMultiSelection != null && mActionModeSearchDragAndDropMove != null && mActionModeSearchDragAndDropCopy != null) {
			// only show the drag and drop icon in Day or WeekView
			mActionModeSearchMultiSelection.setVisible(isDayOrWeekView);
			// Multi selection stays visible in day and week view even without the feature. Its
			// title then prompts for pro, and onClick opens GoProActivity instead.
			mActionModeSearchDragAndDropMove.setVisible(isDayOrWeekView && isProEnabled);
			mActionModeSearchDragAndDropCopy.setVisible(isDayOrWeekView && isProEnabled);

			String title;
			if(isProEnabled) {
				title = getString(R.string.attachment_snackbar_start_multi_selection);
			} else {
				title = getString(R.string.multi_selection_pro);
			}
			mActionModeSearchMultiSelection.setTitle(title);
		}
	}

	private void toggleDrawerPadding(boolean show) {
		if (mDrawerFragment != null) {
			View drawerView = mDrawerFragment.getListView();
			if (drawerView != null) {
				if (show) {
					// While search is shown, the drawer list is padded down by the toolbar height.
					// The padding is reset to zero when the mode is destroyed.
					drawerView.setPadding(0, mToolbar.getHeight(), 0, 0);
				} else {
					drawerView.setPadding(0, 0, 0, 0);
				}
			}
		}
	}

	public String getQuery() {
		// An empty query is returned as null, so callers only need a null check. The same applies
		// to an empty category list.
		if (mQuery != null && mQuery.isEmpty()) {
			return null;
		}
		return mQuery;
	}

	public ArrayList getQueryCategories() {
		if (mQueryCategories != null && mQueryCategories.isEmpty()) {
			return null;
		}
		return mQueryCategories;
	}

	@Override
	@SuppressLint("UnsafeIntentLaunch")
	public void onClick(final View v) {
		if (v != null) {
			if (v.getId() == R.id.main_search_am_menu_today) {
				goToToday();
			} else if (v.getId() == R.id.main_search_am_menu_categories) {
				selectCategories();
			} else if (v.getId() == R.id.main_search_am_drag_and_drop_move) {
				if (mContentFragment instanceof WeekFragment) {
					setActiveSearchIndicator(R.drawable.ic_search_am_active_indicator_drag_and_drop_24dp);
					// Set before the mode starts so that, if the search action mode is destroyed,
					// onDestroyActionMode keeps the query and categories.
					mRestartActionModeSearch = true;
					((WeekFragment) mContentFragment).startDragAndDropMove();
				}
			} else if (v.getId() == R.id.main_search_am_drag_and_drop_copy) {
				if (mContentFragment instanceof WeekFragment) {
					setActiveSearchIndicator(R.drawable.ic_search_am_active_indicator_drag_and_drop_24dp);
					mRestartActionModeSearch = true;
					((WeekFragment) mContentFragment).startDragAndDropCopy();
				}
			} else if (v.getId() == R.id.main_search_am_multi_selection) {
				if (mContentFragment instanceof WeekFragment) {
					boolean isProEnabled = ProUtil.isFeatureEnabled(this, this, 4);
					if (isProEnabled) {
						setActiveSearchIndicator(R.drawable.ic_search_am_active_indicator_24dp);
						mRestartActionModeSearch = true;
						((WeekFragment) mContentFragment).startMultiSelectionMode();
					} else {
						startActivityForResult(GoProActivity.getIntent(this, ProFeaturesBusinessFeaturesKt.getProFeature_Multiselect()),
								0);
					}
				}
			}
		}
	}

	public void setActiveSearchIndicator(int drawableResId) {
		TypedValue value = new TypedValue();
		getTheme().resolveAttribute(R.attr.actionMode_icons, value, true);

		final Drawable actionIconActive = Util.colorizeDrawable(AppCompatResources.getDrawable(MainActivity.this, drawableResId),
				ContextCompat.getColor(MainActivity.this, value.resourceId));

		AppCompatImageView closeIcon = (AppCompatImageView) findViewById(R.id.action_mode_close_button);
		if (closeIcon != null) {
			closeIcon.setImageDrawable(actionIconActive);
		}
	}

	@SuppressWarnings({"MagicNumber", "QuestionableName"})
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// handle keyboard shortcuts first
		if (Util.enableKeyboardShortcuts(this)) {
			// Ctrl and Alt app shortcuts are skipped in ManageFragment. The Alt navigation
			// shortcuts below still apply there.
			if (!(mContentFragment instanceof ManageFragment)) {
				if (event.isCtrlPressed()) {
					if (keyCode == KeyEvent.KEYCODE_N && Settings.KeyboardShortcuts.getKeyboardShortcutNewEvent(this)) {
						optionsItemCreate();
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_F && Settings.KeyboardShortcuts.getKeyboardShortcutSearchInView(this)) {
						startActionModeSearch();
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_G && Settings.KeyboardShortcuts.getKeyboardShortcutGoto(this)) {
						if (!(mContentFragment instanceof TasksFragment) && !(mContentFragment instanceof DetailFragment) && !(mContentFragment instanceof BirthdayFragment)) {
							optionsItemGoTo();
						}
						// The key is consumed even when the current fragment blocks the action.
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_T && Settings.KeyboardShortcuts.getKeyboardShortcutToday(this)) {
						if (!(mContentFragment instanceof TasksFragment) && !(mContentFragment instanceof DetailFragment) && !(mContentFragment instanceof BirthdayFragment)) {
							goToToday();
						}
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_Q && Settings.KeyboardShortcuts.getKeyboardShortcutApplyTemplate(this)) {
						if (!(mContentFragment instanceof BirthdayFragment)) {
							selectTemplate();
						}
						return true;
					}
				} else if (event.isAltPressed()) {
					if (keyCode == KeyEvent.KEYCODE_N && Settings.KeyboardShortcuts.getKeyboardShortcutNewTask(this)) {
						optionsItemCreate(true);
						return true;
					}
				}
			}
			// Any Alt key without Ctrl dismisses an open month or year popup first, even if it
			// matches no shortcut.
			if (event.isAltPressed() && !event.isCtrlPressed()) {
				if (mContentFragment instanceof MonthFragment) {
					((MonthFragment) mContentFragment).dismissPopup();
				} else if (mContentFragment instanceof YearFragment) {
					((YearFragment) mContentFragment).dismissPopup();
				}
				if (keyCode == KeyEvent.KEYCODE_Y && Settings.KeyboardShortcuts.getKeyboardShortcutYear(this)) {
					changeNavigation(0, false);
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_M && Settings.KeyboardShortcuts.getKeyboardShortcutMonth(this)) {
					changeNavigation(1, false);
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_W && Settings.KeyboardShortcuts.getKeyboardShortcutWeek(this)) {
					changeNavigation(2, false);
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_D && Settings.KeyboardShortcuts.getKeyboardShortcutDay(this)) {
					changeNavigation(3, false);
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_A && Settings.KeyboardShortcuts.getKeyboardShortcutAgenda(this)) {
					changeNavigation(4, false);
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_T && Settings.KeyboardShortcuts.getKeyboardShortcutTasks(this)) {
					changeNavigation(6, false);
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_F && Settings.KeyboardShortcuts.getKeyboardShortcutSearch(this)) {
					// Positions 8 to 11 pass true and positions 0 to 6 pass false. Settings and
					// help go through onNavigationChange instead.
					changeNavigation(8, true);
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_B && Settings.KeyboardShortcuts.getKeyboardShortcutBirthdays(this)) {
					changeNavigation(9, true);
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_I && Settings.KeyboardShortcuts.getKeyboardShortcutInvites(this)) {
					changeNavigation(10, true);
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_C && Settings.KeyboardShortcuts.getKeyboardShortcutManage(this)) {
					changeNavigation(11, true);
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_S && Settings.KeyboardShortcuts.getKeyboardShortcutSettings(this)) {
					onNavigationChange(13);
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_H && Settings.KeyboardShortcuts.getKeyboardShortcutHelp(this)) {
					onNavigationChange(14);
					return true;
				}
			}
			// Escape ends only mActionMode. The search mode, held in mActionModeSearch, is not
			// checked here.
			if (keyCode == KeyEvent.KEYCODE_ESCAPE && mActionMode != null && Settings.KeyboardShortcuts.getKeyboardShortcutEsc(this)) {
				finishActionMode();
				return true;
			}
			// Keys not handled above go to the fragment. This needs mContentFragment to be
			// non-null.
			if (mContentFragment.handleShortcuts(keyCode, event)) {
				return true;
			}
		}
		// single-key shortcuts of the day and week view
		if (Settings.Day.getDayKeyboardShortcuts(this) && (mContentFragment instanceof DayFragment || mContentFragment instanceof WeekFragment)) {
			// The single-key shortcuts check no modifier state and run only when the feature check
			// passes.
			if (ProUtil.isFeatureEnabled(this, this, 4)) {
				if (keyCode == KeyEvent.KEYCODE_T) {
					((WeekFragment) mContentFragment).moveViewToTopEvent();
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_B) {
					((WeekFragment) mContentFragment).moveViewToBottomEvent();
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_Q) {
					selectTemplate();
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_S) {
					changeNavigation(8, true);
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_N) {
					((WeekFragment) mContentFragment).createEventInCenterOfView();
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_G) {
					goToToday();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreateEventFabClick(Set accounts) {
		super.onCreateEventFabClick(accounts);
		// In the tasks position, a task is created when the chosen accounts do not include "2".
		// Otherwise an event starts now in tasks, or at the selected shown time elsewhere.
		if (mContentFragment.getFragmentPosition() == 6
				&& !accounts.contains(String.valueOf(2))) {
			onCreateTaskFabClick();
		} else {
			long start = mContentFragment.getFragmentPosition() == 6 ? System.currentTimeMillis() : mShownTimeSelected.getTimeInMillis();
			createEvent(start, false, null);
		}
	}

	@Override
	public void onCreateTaskFabClick() {
		super.onCreateTaskFabClick();
		// In tasks, -1 is passed as the start. Elsewhere mShownTimeSelected must be set.
		long start = mContentFragment.getFragmentPosition() == 6 ? -1 : mShownTimeSelected.getTimeInMillis();
		createEvent(start, true, null);
	}

	@Override
	public void onGoToTodayFabClick() {
		super.onGoToTodayFabClick();
		goToToday();
	}

	@Override
	public void onSearchFabClick() {
		super.onSearchFabClick();
		startActionModeSearch();
	}
}
