/*
 * Builds and shows a bar of favorite collections and keeps the adapter that draws it. onCreateView
 * inflates the bar and creates a FavoriteBarAdapter for it, so loading and listener setup only
 * work after that call. loadFavoriteBarItems(flag) picks a source: tasklists, birthday types, or a
 * mixed list of favorite calendars, tasklists, birthday types and collection groups. It pushes the
 * list and its visible count into the adapter, then passes the same list to the
 * FavoritesLoadedListener. mActivatedFlag remembers the last source, so the no-argument reload
 * repeats it.
 */
package com.welmerel.bizcal.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.CollectionGroup;
import com.welmerel.bizcal.data.model.birthday.BirthdayType;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.model.tasks.Tasklist;
import com.welmerel.bizcal.data.ops.BirthdayLoaderHelper;
import com.welmerel.bizcal.data.ops.CalendarLoaderHelper;
import com.welmerel.bizcal.data.ops.TasklistLoaderHelper;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.view.FavoriteBarLayout;
import com.welmerel.bizcal.view.FavoriteBarVerticalLayout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class FavoriteBarFragment extends Fragment {

	private View mFavoriteBar;
	private FavoriteBarAdapter mFavoriteBarAdapter;
	/**
	 * Last source loaded: 1 for tasklists, 2 for birthday types, 0 for the mixed favorites list.
	 */
	private int mActivatedFlag = 0;
	private FavoritesLoadedListener mFavoritesLoadedListener;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFavoriteBar = inflater.inflate(R.layout.fragment_favoritebar, container, false);

		// The inflated root is used as a FavoriteBarLayout if it is one; any other root is cast to
		// FavoriteBarVerticalLayout, and the adapter is bound to whichever type it is.
		if (mFavoriteBar instanceof FavoriteBarLayout) {
			mFavoriteBarAdapter = new FavoriteBarAdapter(getActivity(), (FavoriteBarLayout) mFavoriteBar);
			((FavoriteBarLayout) mFavoriteBar).setFavoriteBarLayoutAdapter(mFavoriteBarAdapter);
		} else {
			mFavoriteBarAdapter = new FavoriteBarAdapter(getActivity(), (FavoriteBarVerticalLayout) mFavoriteBar);
			((FavoriteBarVerticalLayout) mFavoriteBar).setFavoriteBarLayoutAdapter(mFavoriteBarAdapter);
		}

		return mFavoriteBar;
	}

	public void loadFavoriteBarItems() {
		loadFavoriteBarItems(mActivatedFlag);
	}

	/**
	 * Any flag other than 1 or 2 falls to the default branch and resets the stored flag to 0. For
	 * example, flag 5 loads the mixed favorites list and later no-argument reloads use 0. The
	 * listener runs only after the adapter already holds the new list.
	 */
	void loadFavoriteBarItems(int flag) {
		List favorites;
		switch (flag) {
			case 1:
				mActivatedFlag = 1;
				favorites = loadTasklists(getActivity(), mFavoriteBarAdapter);
				break;
			case 2:
				mActivatedFlag = 2;
				favorites = loadBirthdays(getActivity(), mFavoriteBarAdapter);
				break;
			default:
				mActivatedFlag = 0;
				favorites = loadFavorites(getActivity(), mFavoriteBarAdapter);
				break;
		}

		if (mFavoritesLoadedListener != null) {
			mFavoritesLoadedListener.onFavoritesLoaded(favorites);
		}
	}

	/**
	 * An item counts as a favorite when getFavorite() is above -1, and that value is also its sort
	 * key. With a null context nothing is queried, and the adapter receives an empty list and a
	 * count of 0.
	 */
	public static List loadFavorites(Context context, FavoriteBarAdapter adapter) {
		List<BaseCollection> favorites = new ArrayList<>(adapter.getCount());

		// Counts only favorites that are also visible, across all four sources.
		int visibleCount = 0;

		if (context != null) {
			ArrayList<CalendarModel> allCalendars = new ArrayList<>();
			// Get calendars
			Cursor cursor = CalendarLoaderHelper.getCalendarCursor(context, false, SettingsHelper.Setup.getMsSyncExchangeAccounts(context));
			if (cursor != null) {
				// The ROM check runs once, before the loop, and its result is passed to every
				// calendar row.
				boolean isHuawei = EventUtil.deviceHasEmuiRom();
				// Rewinds to before the first row so the first moveToNext lands on row 0.
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) {
					CalendarModel calendar = new CalendarModel();
					calendar = calendar.fromCursor(context, cursor, isHuawei);
					// Every calendar is kept, favorite or not, so collection groups can resolve
					// their members below.
					allCalendars.add(calendar);
					if (calendar.getFavorite() > -1) {
						favorites.add(calendar);
						if (calendar.isVisible()) {
							visibleCount++;
						}
					}
				}
				cursor.close();
			}

			// Get tasklists
			ArrayList<Tasklist> allTasklists = new ArrayList<>();
			cursor = context.getContentResolver().query(TasksContract.Tasklists.CONTENT_URI, null, null, null, null);
			if (cursor != null) {
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) {
					Tasklist tasklist = new Tasklist();
					tasklist = tasklist.fromCursor(cursor, context);
					allTasklists.add(tasklist);
					if (tasklist.getFavorite() > -1) {
						favorites.add(tasklist);
						if (tasklist.isVisible()) {
							visibleCount++;
						}
					}
				}
				cursor.close();
			}

			// Get birthdays
			BirthdayType[] birthdayTypes = BirthdayLoaderHelper.loadBirthdayTypes(context);
			for (BirthdayType birthdayType : birthdayTypes) {
				if (birthdayType.getFavorite() > -1) {
					favorites.add(birthdayType);
					if (birthdayType.isVisible()) {
						visibleCount++;
					}
				}
			}

			// Get collection groups
			cursor = context.getContentResolver().query(TasksContract.CollectionGroups.CONTENT_URI, null, null, null, null);
			if (cursor != null) {
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) {
					CollectionGroup group = new CollectionGroup();
					// Groups are read last because fromCursor needs the full calendar, tasklist
					// and birthday-type collections gathered above.
					group = group.fromCursor(cursor, context, allCalendars, allTasklists, birthdayTypes);
					if (group.getFavorite() > -1) {
						favorites.add(group);
						if (group.isVisible()) {
							visibleCount++;
						}
					}
				}
				cursor.close();
			}
		}

		// Sort favorites
		favorites.sort(Comparator.comparingInt(BaseCollection::getFavorite));

		// Update adapter
		adapter.setFavorites(favorites, visibleCount);

		return favorites;
	}

	/**
	 * Adds every birthday type, whatever its favorite value, in loader order and without sorting.
	 */
	private static List loadBirthdays(Context context, FavoriteBarAdapter adapter) {
		List<BaseCollection> favorites = new ArrayList<>(adapter.getCount());

		int visibleCount = 0;

		// Get birthdays
		BirthdayType[] birthdayTypes = BirthdayLoaderHelper.loadBirthdayTypes(context);
		for (BirthdayType birthdayType : birthdayTypes) {
			favorites.add(birthdayType);
			if (birthdayType.isVisible()) {
				visibleCount++;
			}
		}

		// Set favorites
		adapter.setFavorites(favorites, visibleCount);

		return favorites;
	}

	private static List loadTasklists(Context context, FavoriteBarAdapter adapter) {
		// Get tasklists
		List<BaseCollection> favorites = TasklistLoaderHelper.loadTasklistsAsBaseCollectionList(context, true, true);

		int visibleCount = 0;
		// An empty list leaves the count at 0.
		if (favorites.size() > 0) {
			for (BaseCollection calendar : favorites) {
				if (calendar.isVisible()) {
					visibleCount++;
				}
			}
		}

		// Set favorites
		adapter.setFavorites(favorites, visibleCount);

		return favorites;
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment is shown again, the bar is asked to measure and lay out anew.
		if (!hidden) {
			mFavoriteBar.requestLayout();
		}
	}

	public FavoriteBarAdapter getFavoriteBarAdapter() {
		return this.mFavoriteBarAdapter;
	}

	public void setFavoritesLoadedListener(FavoritesLoadedListener favoritesLoadedListener) {
		mFavoritesLoadedListener = favoritesLoadedListener;
	}

	/**
	 * Does nothing before onCreateView has created the adapter, so this must be called after the
	 * view exists.
	 */
	public void setFavoriteBarClickedListener(FavoriteBarClickedListener favoriteBarClickedListener) {
		if (mFavoriteBarAdapter != null) {
			mFavoriteBarAdapter.setFavoriteBarClickedListener(favoriteBarClickedListener);
		}
	}

	/**
	 * Receives the same list instance that was handed to the adapter.
	 */
	public interface FavoritesLoadedListener {
		void onFavoritesLoaded(List<BaseCollection> favorites);
	}

	public interface FavoriteBarClickedListener {
		void onFavoritebarClicked(BaseCollection item);
	}

}
