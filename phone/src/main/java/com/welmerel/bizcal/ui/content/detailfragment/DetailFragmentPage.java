/*
 * Holds one item and its detail settings for a pager page, keeping them in the fragment arguments
 * and in saved state, and builds a DetailFragmentPageView over the inflated layout while the page
 * has a view. onCreate reads saved state first and the arguments second, and builds fresh
 * DetailSettings when neither holds any. updateItem keeps the field, the arguments and the shown
 * view in step. Results of started activities go to the attendee card first, then to the
 * attachment card.
 */
package com.welmerel.bizcal.ui.content.detailfragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.ui.MainActivity;

/**
 * One page of the detail pager: a fragment that shows one item with a
 * {@link DetailFragmentPageView}. The pager adapter creates it for a position and hands it new
 * values of its item with {@link #updateItem(BaseItem)}.
 */
public class DetailFragmentPage extends Fragment {

    /**
     * Both keys serve the newInstance arguments and the saved state, so onCreate can read either
     * bundle the same way.
     */
    private static final String ARG_ITEM = "base_item";
    private static final String ARG_SETTINGS = "detail_settings";

    private BaseItem mItem;
    private DetailSettings mDetailSettings;
    private DetailFragmentPageView mPageView;

    public static DetailFragmentPage newInstance(BaseItem item, DetailSettings settings) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_ITEM, item);
        args.putParcelable(ARG_SETTINGS, settings);
        DetailFragmentPage page = new DetailFragmentPage();
        page.setArguments(args);
        return page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state comes first because onSaveInstanceState writes the latest mItem there, and
        // that item may be newer than the arguments.
        Bundle source = savedInstanceState != null ? savedInstanceState : getArguments();
        if (source != null) {
            mItem = source.getParcelable(ARG_ITEM);
            mDetailSettings = source.getParcelable(ARG_SETTINGS);
        }
        // When neither bundle holds settings, they are built from the context, so this fragment
        // never hands null settings to its page view.
        if (mDetailSettings == null) {
            mDetailSettings = new DetailSettings(requireContext());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_page, container, false);
        // The cast requires a MainActivity host. A new page view is built on each view creation
        // and shows whatever item onCreate or updateItem left in mItem.
        mPageView = new DetailFragmentPageView((MainActivity) requireActivity(), this, mDetailSettings);
        mPageView.createView(view, mItem);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPageView != null) {
            mPageView.destroyView();
        }
        mPageView = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(ARG_ITEM, mItem);
        outState.putParcelable(ARG_SETTINGS, mDetailSettings);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPageView != null) {
            // A card's handler returns true when the request was its own. The first card that
            // claims it ends the dispatch and skips the super call.
            if (mPageView.mAttendeeCard != null && mPageView.mAttendeeCard.onActivityResult_2(requestCode, resultCode, data)) {
                return;
            }
            if (mPageView.mAttachmentCard != null && mPageView.mAttachmentCard.onActivityResult_2(requestCode, resultCode, data)) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** The page's view, null while the page has no view. */
    public DetailFragmentPageView getPageView() {
        return mPageView;
    }

    public BaseItem getItem() {
        return mItem;
    }

    /** Shows new values of the page's item (or another item at this position). */
    public void updateItem(BaseItem item) {
        mItem = item;
        Bundle args = getArguments();
        // The arguments are left alone once the state is saved. The new item then lives only in
        // the field, which onSaveInstanceState writes anyway.
        if (args != null && !isStateSaved()) {
            args.putParcelable(ARG_ITEM, item);
        }
        // Without a view only the item is kept, and onCreateView shows it later.
        if (mPageView != null) {
            mPageView.fillView(item);
        }
    }

    /** Height of the page's view, 0 without a view. */
    public int getHeight() {
        return getView() != null ? getView().getHeight() : 0;
    }
}
