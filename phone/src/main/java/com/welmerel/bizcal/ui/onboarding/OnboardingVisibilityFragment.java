/*
 * Onboarding page that reuses the favorite layout but hides the favorite bar and turns off the
 * list's edit and favorite buttons, so only the calendar list remains. Its empty text comes from
 * the visibility tour string. As on the favorite page, the adapters load on view creation, a
 * content observer reloads them on calendar changes, and onDestroyView removes that observer.
 */
package com.welmerel.bizcal.ui.onboarding;

import android.app.Fragment;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.ops.CalendarQueryHandler;
import com.welmerel.bizcal.ui.FavoriteBarFragment;
import com.welmerel.bizcal.ui.content.ManageFragment;
import com.welmerel.bizcal.view.FavoriteBarLayout;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class OnboardingVisibilityFragment extends Fragment {
    private TourActivity mOnboardingActivity;
    private ManageFragment.ManageListAdapter mCalendarAdapter;
    private FavoriteBarFragment.FavoriteBarAdapter mFavoriteBarAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a TourActivity, or this cast throws.
        mOnboardingActivity = (TourActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View f = inflater.inflate(R.layout.on_boarding_favorite_activity, container, false);

        View emptyArrow = f.findViewById(R.id.list_empty_arrow);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .WRAP_CONTENT, (int)getResources().getDimension(R.dimen.calendar_list_empty_height));
        // Unlike the favorite page, the arrow keeps the default start alignment with a left
        // margin.
        params.setMargins((int) getResources().getDimension(R.dimen.calendar_list_empty_margin_left), 0, 0, 0);
        emptyArrow.setLayoutParams(params);
        // The bar view stays in the layout but takes no space.
        f.findViewById(R.id.header_favorite_bar).setVisibility(View.GONE);
        TextView emptyView = (TextView)f.findViewById(R.id.list_empty_view);
        emptyView.setText(getString(R.string.list_empty_tour_visibility));
        StickyListHeadersListView listView = (StickyListHeadersListView) f.findViewById(R.id.fragment_manage_list);
        listView.setAreHeadersSticky(false);

        // Adapter für die FavoriteBar
        mFavoriteBarAdapter = new FavoriteBarFragment.FavoriteBarAdapter(mOnboardingActivity, new FavoriteBarLayout
                (mOnboardingActivity));
        FavoriteBarFragment.loadFavorites(mOnboardingActivity, mFavoriteBarAdapter);

        // Adapter für die Kalenderliste
        mCalendarAdapter = new ManageFragment.ManageListAdapter(mOnboardingActivity, this, mFavoriteBarAdapter);
        ManageFragment.loadCalendars(mOnboardingActivity, mCalendarAdapter);
        mCalendarAdapter.setShowEditButton(false);
        // With both buttons hidden, rows offer neither edit nor favorite actions on this page.
        mCalendarAdapter.setShowFavButton(false);
        mCalendarAdapter.notifyDataSetChanged();

        listView.setAdapter(mCalendarAdapter);

        // Registered under both URIs with descendants included; onDestroyView removes both with
        // one call.
        mOnboardingActivity.getContentResolver().registerContentObserver(CalendarContract.Calendars.CONTENT_URI,
                true, mObserver);
        mOnboardingActivity.getContentResolver().registerContentObserver(CalendarQueryHandler.CALENDAR_URI,
                true, mObserver);

        return f;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mOnboardingActivity.getContentResolver().unregisterContentObserver(mObserver);
    }

    private ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Any change reloads favorites first, then calendars; the URI argument is not used.
            FavoriteBarFragment.loadFavorites(mOnboardingActivity, mFavoriteBarAdapter);
            ManageFragment.loadCalendars(mOnboardingActivity, mCalendarAdapter);
        }
    };
}
