/*
 * Onboarding page that shows the calendar list with a favorite bar above it. Both are filled from
 * stored data and reloaded when the system calendar provider or CalendarQueryHandler.CALENDAR_URI
 * reports a change. onCreateView builds the favorite-bar adapter first because the list adapter
 * takes it as a constructor argument. If no favorites exist yet, it marks the first one or two
 * calendars as favorites. The observer is registered in onCreateView and removed in onDestroyView,
 * so each view lifetime has one matching unregister.
 */
package com.welmerel.bizcal.ui.onboarding;

import android.app.Fragment;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.ops.CalendarQueryHandler;
import com.welmerel.bizcal.ui.FavoriteBarFragment;
import com.welmerel.bizcal.ui.content.ManageFragment;
import com.welmerel.bizcal.view.FavoriteBarLayout;
import com.welmerel.bizcal.view.FavoriteBarVerticalLayout;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class OnboardingFavoriteFragment extends Fragment {
    private TourActivity mOnboardingActivity;
    private ManageFragment.ManageListAdapter mCalendarAdapter;
    private FavoriteBarFragment.FavoriteBarAdapter mFavoriteBarAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host must be a TourActivity, or this cast throws; the field is set even before
        // super.onCreate.
        mOnboardingActivity = (TourActivity) getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View f = inflater.inflate(R.layout.on_boarding_favorite_activity, container, false);

        View emptyArrow = f.findViewById(R.id.list_empty_arrow);
        // The empty-list arrow gets a fixed height from dimens, sits at the end edge and has an
        // end-side margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .WRAP_CONTENT, (int)getResources().getDimension(R.dimen.calendar_list_empty_height));
        params.gravity = Gravity.END;
        int margin = (int)getResources().getDimension(R.dimen.calendar_list_empty_margin);
        params.setMargins(0, 0, margin, 0);
        emptyArrow.setLayoutParams(params);
        TextView emptyView = (TextView)f.findViewById(R.id.list_empty_view);
        emptyView.setText(getString(R.string.list_empty_tour2));
        StickyListHeadersListView listView = (StickyListHeadersListView) f.findViewById(R.id.fragment_manage_list);
        View favoriteBar = f.findViewById(R.id.header_favorite_bar);
        listView.setAreHeadersSticky(false);

        // Adapter für die FavoriteBar
        if(favoriteBar instanceof FavoriteBarLayout) {
            mFavoriteBarAdapter = new FavoriteBarFragment.FavoriteBarAdapter(mOnboardingActivity, (FavoriteBarLayout) favoriteBar);
        } else {
            mFavoriteBarAdapter = new FavoriteBarFragment.FavoriteBarAdapter(mOnboardingActivity, (FavoriteBarVerticalLayout) favoriteBar);
        }
        FavoriteBarFragment.loadFavorites(mOnboardingActivity, mFavoriteBarAdapter);

        // Adapter für die Kalenderliste
        mCalendarAdapter = new ManageFragment.ManageListAdapter(mOnboardingActivity, this, mFavoriteBarAdapter);
        ManageFragment.loadCalendars(mOnboardingActivity, mCalendarAdapter);
        mCalendarAdapter.setShowEditButton(false);

        // notifyForDescendants is true, so changes under either URI reach mObserver.
        mOnboardingActivity.getContentResolver().registerContentObserver(CalendarContract.Calendars.CONTENT_URI,
                true, mObserver);
        mOnboardingActivity.getContentResolver().registerContentObserver(CalendarQueryHandler.CALENDAR_URI,
                true, mObserver);

        // Seeds favorites only when none exist, using the counts read right after loadCalendars.
        // With 2 calendars, only item 0 gets slot 0. With 3 or more, items 0 and 1 get slots 0 and
        // 1. With 0 or 1 calendars, nothing changes.
        if(mFavoriteBarAdapter.getCount() == 0) {
            if(mCalendarAdapter.getCount() > 1) {
                ((BaseCollection) mCalendarAdapter.getItem(0)).setFavorite(0);
                ((BaseCollection) mCalendarAdapter.getItem(0)).save(mOnboardingActivity);
            }
            if(mCalendarAdapter.getCount() > 2) {
                ((BaseCollection) mCalendarAdapter.getItem(1)).setFavorite(1);
                ((BaseCollection) mCalendarAdapter.getItem(1)).save(mOnboardingActivity);
            }
        }

        // Refreshes the list after favorite flags may have changed, before the adapters are
        // attached.
        mCalendarAdapter.notifyDataSetChanged();
        if(favoriteBar instanceof FavoriteBarLayout) {
            ((FavoriteBarLayout) favoriteBar).setFavoriteBarLayoutAdapter(mFavoriteBarAdapter);
        } else {
            ((FavoriteBarVerticalLayout)favoriteBar).setFavoriteBarLayoutAdapter(mFavoriteBarAdapter);
        }

        listView.setAdapter(mCalendarAdapter);

        return f;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // One call removes both registrations, because the same observer was registered for both
        // URIs.
        mOnboardingActivity.getContentResolver().unregisterContentObserver(mObserver);
    }

    /**
     * The Handler is built when the fragment is constructed, so change callbacks run on that
     * thread's looper.
     */
    private ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            // Sends the older callback into the two-argument form, so every change takes one
            // reload path.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // The changed URI is ignored; any change reloads both calendars and favorites.
            ManageFragment.loadCalendars(mOnboardingActivity, mCalendarAdapter);
            FavoriteBarFragment.loadFavorites(mOnboardingActivity, mFavoriteBarAdapter);
        }
    };
}
