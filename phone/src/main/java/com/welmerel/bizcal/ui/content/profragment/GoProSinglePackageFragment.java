/*
 * Builds the screen that lists every pro feature group as a card, in one column or alternating
 * over two when the inflated layout has a second container. Each card shows the group's icon,
 * title and optional description. Cards of groups with more details open that group's detail
 * screen when tapped. The base fragment's init() runs after the cards exist, either directly from
 * onActivityCreated or later from the activity.
 */
package com.welmerel.bizcal.ui.content.profragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.gopro.features.ProFeatureGroupType;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.IconImageView;

import java.util.List;

public class GoProSinglePackageFragment extends GoProSinglePackageBaseFragment {
	private LinearLayout mLayoutViewHolder;
	private LinearLayout mLayoutViewHolder2;

	/**
	 * Packs the arguments this fragment reads. onActivityCreated checks setup_completed to decide
	 * whether init() runs at once.
	 */
	public static Bundle createBundle(boolean setupCompleted, boolean linkToProVersion, String productIdOffer) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("setup_completed", setupCompleted);
		bundle.putBoolean("link_to_pro_version", linkToProVersion);
		bundle.putString("product_id_offer", productIdOffer);
		return bundle;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_go_pro_single_package, container, false);

		super.getContentView(contentView);

		mLayoutViewHolder = (LinearLayout) contentView.findViewById(R.id.fragment_go_pro_feature_pack_viewholder);
		mLayoutViewHolder2 = (LinearLayout) contentView.findViewById(R.id.fragment_go_pro_feature_pack_viewholder_2);

		ImageView mImageViewBc2Icon = mActivity.mImageViewBc2Icon;
		// The activity's logo view can be absent, hence the null check. The logo is hidden only
		// when the own subscription is available, the screen is in landscape and the device is not
		// a tablet.
		if (mImageViewBc2Icon != null) {
			mImageViewBc2Icon.setImageResource(R.drawable.ic_bc2_logo_red_64dp);

			boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

			if (SettingsHelper.ProStatus.getOwnSubscriptionAvailable(mActivity) && landscape && !Util.isTablet(mActivity)) {
				mActivity.mImageViewBc2Icon.setVisibility(View.GONE);
			}
		}

		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A fragment that is no longer attached has no activity to build the cards from.
		if (!isAdded())
			return;

		List<ProFeatureGroup> groups = ProFeatureGroup.getAllProFeatureGroups(mActivity);

		LayoutInflater inflater = getLayoutInflater();

		// No second container means a one-column layout, where every card gets the padding flag.
		// Clearing first keeps a repeated call from adding the cards twice.
		if (mLayoutViewHolder2 == null) {

			mLayoutViewHolder.removeAllViews();

			for (ProFeatureGroup group : groups) {
				addChildView(inflater, mLayoutViewHolder, group, true);
			}
		} else {

			mLayoutViewHolder.removeAllViews();
			mLayoutViewHolder2.removeAllViews();

			// Cards alternate between the columns, and only right-column cards get the padding
			// flag. With 7 groups, indexes 0, 2, 4 and 6 go left and 1, 3 and 5 go right.
			for (int i = 0; i < groups.size(); i++) {
				addChildView(inflater, i % 2 == 0 ? mLayoutViewHolder : mLayoutViewHolder2, groups.get(i), i % 2 != 0);
			}
		}

		// init() runs at once when the arguments carry setup_completed = true, or when billing already
		// answered (a view rebuilt on the way back from a group's details); otherwise the activity calls it.
		if ((getArguments() != null && getArguments().getBoolean("setup_completed", false)) || mActivity.isSetupCompleted())init();
	}

	private void addChildView(LayoutInflater inflater, LinearLayout viewHolder, final ProFeatureGroup group, boolean padding) {
		View convertView = inflater.inflate(R.layout.fragment_go_pro_single_package_item, viewHolder, false);

		ImageView imageView = (ImageView) convertView.findViewById(R.id.fragment_go_pro_feature_pack_item_icon);
		TextView title = (TextView) convertView.findViewById(R.id.fragment_go_pro_feature_pack_item_title);
		TextView description = (TextView) convertView.findViewById(R.id.fragment_go_pro_feature_pack_item_description);
		IconImageView more = (IconImageView) convertView.findViewById(R.id.fragment_go_pro_feature_pack_item_button_more);
		View paddingHelper = convertView.findViewById(R.id.fragment_go_pro_feature_pack_item_padding_placeholder);	

		// Tasks and attachments icons are tinted with the theme's icon colour; every other group
		// uses its icon resource as is.
		if (group.getType() == ProFeatureGroupType.TASKS) {
			imageView.setImageDrawable(ProFeatureGroup.getThemedTaskDrawable(mActivity));
		} else if(group.getType() == ProFeatureGroupType.ATTACHMENTS){
            imageView.setImageDrawable(ProFeatureGroup.getThemedAttachmentDrawable(mActivity));
        } else {
			imageView.setImageResource(group.getIconResId());
		}

		title.setText(group.getTitle());

		// Groups built without a description (null or empty) hide the description view entirely.
		if (!TextUtils.isEmpty(group.getDescription())) {
			description.setVisibility(View.VISIBLE);
			description.setText(group.getDescription());
		} else {
			description.setVisibility(View.GONE);
		}

		if (group.isHasMoreDetails()) {
			// In right-to-left layouts the chevron is swapped so it points left.
			if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
				more.setImageResource(R.drawable.ic_chevron_left_24dp);
			}
			more.setVisibility(View.VISIBLE);

			// Only groups with more details respond to taps. The click passes the offered product
			// id on together with the group.
			convertView.setClickable(true);
			convertView.setOnClickListener(v -> mActivity.showGoProFragment(0, group, mProductIdOffer));
		} else {
			convertView.setClickable(false);
			more.setVisibility(View.GONE);
		}

		if (padding) {

			int sw_dp = getResources().getInteger(R.integer.sw_dp);
			boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

			// With a permanently shown drawer, the card is centred in a 780 dp column. The
			// subtraction and halving use int arithmetic, so 1281 dp at densityDpi 320 gives 501 /
			// 2 = 250, times 2.0 = 500 px per side. Otherwise, wide landscape screens get only a
			// start inset.
			if (Util.drawerIsShownPermanently(mActivity)) {
				int horizontalPadding = Math.round((getResources().getConfiguration().screenWidthDp - 780) / 2 * ((float) getResources().getDisplayMetrics().densityDpi / 160));
				convertView.setPaddingRelative(horizontalPadding,convertView.getPaddingTop(),horizontalPadding,convertView.getPaddingBottom());
			} else if (sw_dp >= 600 && landscape) {
				int horizontalPadding = (int) getResources().getDimension(R.dimen.go_pro_fragment_padding_listitems_horizontal_inner);
				convertView.setPaddingRelative(horizontalPadding, convertView.getPaddingTop(), convertView.getPaddingEnd(), convertView.getPaddingBottom());
			}

			// INVISIBLE keeps the placeholder's space while GONE drops it, so only flagged cards
			// reserve that room.
			paddingHelper.setVisibility(View.INVISIBLE);
		} else {
			paddingHelper.setVisibility(View.GONE);
		}

		viewHolder.addView(convertView);
	}

	@Override
	public void init() {
		super.init();
	}
}
