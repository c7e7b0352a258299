/*
 * Supplies the changelog's pages to a pager as ChangelogFragments and reverses the page order in a
 * right-to-left layout. getItem and getItemId use the same mirrored index, and getItemPosition
 * makes the pager rebuild every page when the data changes.
 */
package com.welmerel.bizcal.ui.changelog;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

class ChangelogPagerAdapter extends FragmentPagerAdapter {
	private Changelog mChangelog;
	private boolean mRightToLeftLayout;

	ChangelogPagerAdapter(FragmentManager fm, Changelog changelog, boolean rightToLeftLayout) {
		super(fm);
		mChangelog = changelog;
		mRightToLeftLayout = rightToLeftLayout;
	}

	@Override
	public Fragment getItem(int position) {
		// getItem is called to instantiate the fragment for the given page.
		int realPosition = position;

		if (mRightToLeftLayout) {
			// Mirrors the index: with 4 pages, position 0 shows page 3 and position 3 shows page
			// 0.
			realPosition = getCount() - position - 1;
		}

		return ChangelogFragment.newInstance(mChangelog.getPages()[realPosition]);
	}

	@Override
	public int getCount() {
		return mChangelog.getPages().length;
	}

	@Override
	public long getItemId(int position) {
		// Uses the same mirrored index as getItem, so fragment identity follows the real page
		// rather than the pager slot.
		if (mRightToLeftLayout) {
			return getCount() - position - 1;
		} else {
			return position;
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// Treats every fragment as stale on notifyDataSetChanged, so all pages are rebuilt.
		return POSITION_NONE;
	}

	@Override
	public Parcelable saveState() {
		Bundle bundle = (Bundle) super.saveState();
		if (bundle != null) {
			// Removes any per-fragment saved states from the bundle; a null bundle is returned as
			// is.
			bundle.putParcelableArray("states", null);
		}
		return bundle;
	}

	public Changelog getChangelog() {
		return mChangelog;
	}
}
