/*
 * Shows one pro feature group as a list above the purchase buttons of the base class. The group,
 * the list position to scroll to and an optional offered product come in through the arguments
 * built by newInstance. Link mode is taken from the activity's intent rather than from the
 * arguments. onActivityCreated calls init only when billing setup is completed or link mode is on.
 */
package com.welmerel.bizcal.ui.content.profragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

/**
 * The features of one pro feature group (GoProSinglePackageDetailListAdapter) above the same
 * purchase buttons as the group list. Opened by GoProActivity.showGoProFragment(position, group,
 * offer).
 */
public class GoProSinglePackageDetailFragment extends GoProSinglePackageBaseFragment {

    /**
     * These are the argument keys for the group parcelable and the start position. They are
     * written in newInstance and read in onCreate.
     */
    private static final String ARG_GROUP = "pro_feature_group";
    private static final String ARG_POSITION = "position";

    private ProFeatureGroup mGroup;
    private int mPosition;

    public static GoProSinglePackageDetailFragment newInstance(ProFeatureGroup group, int position, @Nullable String productIdOffer) {
        GoProSinglePackageDetailFragment fragment = new GoProSinglePackageDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_GROUP, group);
        args.putInt(ARG_POSITION, position);
        // This is the same key the base class reads in onCreate, so the offered product reaches
        // init.
        args.putString("product_id_offer", productIdOffer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mGroup = getArguments().getParcelable(ARG_GROUP);
            mPosition = getArguments().getInt(ARG_POSITION, 0);
            // Replaces the value the base class read from the arguments with the activity intent's
            // extra. It is false when mActivity is not set.
            mLinkToProVersion = mActivity != null && mActivity.getIntent().getBooleanExtra("link_to_pro_version", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(com.welmerel.bizcal.R.layout.fragment_go_pro_single_package_detail, container, false);
        // Must run before init, which returns early while the one-time button is not found.
        super.getContentView(contentView);

        ListView list = contentView.findViewById(com.welmerel.bizcal.R.id.fragment_go_pro_detail_list);
        list.setAdapter(new GoProSinglePackageDetailListAdapter(mActivity, mGroup));
        // Position 0 is already the top of the list, so only larger values need a scroll.
        if (mPosition > 0) {
            list.setSelection(mPosition);
        }
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If setup is not completed and link mode is off, init is not called here.
        if (mActivity != null && (mActivity.isSetupCompleted() || mLinkToProVersion)) {
            init();
        }
    }
}
