/*
 * Shows a horizontally paged set of pro feature groups, opened at a chosen group. `newInstance`
 * stores the group list and starting position in the fragment arguments, and `onCreate` reads them
 * back and keeps the host activity. `onCreateView` then builds a `ViewPager2` with four parts: a
 * transformer that pulls neighbouring pages inward and shortens them, an item decoration that
 * insets every page, an adapter over the list, and a jump to the chosen group. The cancel button
 * asks the host activity to close the pager fragment.
 */
package com.welmerel.bizcal.ui.gopro;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseAnalyticsFragment;
import com.welmerel.bizcal.view.IconImageButton;

import java.util.ArrayList;

public class GoProFragmentDialogTopNEW extends BaseAnalyticsFragment {

    @SuppressWarnings("WeakerAccess")
    protected GoProActivityNEW mActivity;
    private ArrayList mProFeatureGroupList;
    private int mSelectedGroupPosition;

    /**
     * The argument keys must match the ones `onCreate` reads. The list goes through
     * `putParcelableArrayList`, so its elements must be `Parcelable`.
     */
    static GoProFragmentDialogTopNEW newInstance(ArrayList proFeatureGroupList, int selectedGroupPosition) {
        GoProFragmentDialogTopNEW fragment = new GoProFragmentDialogTopNEW();

        Bundle args = new Bundle();
        args.putParcelableArrayList("bundle.key.pro.feature.group.list", proFeatureGroupList);
        args.putInt("bundle.key.pro.feature.group.position", selectedGroupPosition);
        fragment.setArguments(args);

        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a `GoProActivityNEW`, or this cast throws. `onCreateView` relies on
        // this field for the adapter and the cancel button.
        mActivity = (GoProActivityNEW) getActivity();
        // Without arguments, the list stays null and the starting position stays 0.
        if (getArguments() != null) {
            mProFeatureGroupList = getArguments().getParcelableArrayList("bundle.key.pro.feature.group.list");
            mSelectedGroupPosition = getArguments().getInt("bundle.key.pro.feature.group.position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_go_pro_new_dialog_top, container, false);

        IconImageButton mCancelButton = (IconImageButton) v.findViewById(R.id.fragment_go_pro_pager_button_cancel);
        mCancelButton.setOnClickListener(v1 -> mActivity.closePagerFragment());

        ViewPager2 mViewPager = (ViewPager2) v.findViewById(R.id.fragment_go_pro_pager);
        // Keeping one page laid out on each side lets the neighbouring pages be drawn peeking in
        // at the edges.
        int maxOffscreenPages = 1;
        mViewPager.setOffscreenPageLimit(maxOffscreenPages);

        float nextItemVisiblePx = getResources().getDimension(R.dimen.go_pro_activity_viewpager_next_item_visible);
        float currentItemHorizontalMarginPx = getResources().getDimension(R.dimen.go_pro_activity_viewpager_current_item_horizontal_margin);
        float pageTranslationX = nextItemVisiblePx + currentItemHorizontalMarginPx;
        // Page offset `position` is 0 for the centred page, 1 for the next page and -1 for the
        // previous one. At position 1 the page moves left by `pageTranslationX` and gets scaleY 1
        // - 0.25 = 0.75. For example, a 20px peek plus a 16px margin gives a 36px shift.
        ViewPager2.PageTransformer pageTransformer = (page, position) -> {
            page.setTranslationX(-pageTranslationX * position);
            float scale = 1 - 0.25f * Math.abs(position);
            page.setScaleY(scale);
        };
        mViewPager.setPageTransformer(pageTransformer);

        mViewPager.addItemDecoration(new HorizontalMarginItemDecoration((int) currentItemHorizontalMarginPx));

        GoProFragmentDialogPagerAdapter pagerAdapter = new GoProFragmentDialogPagerAdapter(mActivity, mProFeatureGroupList);
        mViewPager.setAdapter(pagerAdapter);

        // Passing false skips the scroll animation. The call comes after `setAdapter` so that the
        // item count is known.
        mViewPager.setCurrentItem(mSelectedGroupPosition, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Gives each page equal left and right insets so the centred page sits inside the margin and
     * the shifted neighbours show in the gap.
     */
    private static class HorizontalMarginItemDecoration extends RecyclerView.ItemDecoration {

        private final int horizontalMarginInPx;

        HorizontalMarginItemDecoration(int horizontalMarginInPx) {
            this.horizontalMarginInPx = horizontalMarginInPx;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.right = horizontalMarginInPx;
            outRect.left = horizontalMarginInPx;
        }
    }
}
