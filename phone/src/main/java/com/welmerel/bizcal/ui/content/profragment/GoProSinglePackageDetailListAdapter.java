/*
 * Feeds the detail list of one pro feature group. Row 0 is a header showing the group title, and
 * every later row pairs a feature title with its description. Both texts come from ProFeatureGroup
 * as parallel arrays read at the same position, so the arrays have to stay equal in length. A null
 * group leaves both arrays null and the list empty.
 */
package com.welmerel.bizcal.ui.content.profragment;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.GoProActivity;
import com.welmerel.bizcal.util.Util;

public class GoProSinglePackageDetailListAdapter extends BaseAdapter {
	private String[] mFeatureTitles;
	private String[] mFeatureDescriptions;
	private final LayoutInflater mInflater;
	private final GoProActivity mActivity;

	/**
	 * Both arrays are built once here and no setter replaces them, so showing another group takes
	 * a new adapter.
	 */
	GoProSinglePackageDetailListAdapter(GoProActivity activity, ProFeatureGroup group) {
		if (group != null) {
			mFeatureTitles = ProFeatureGroup.getGroupTitles(activity, group.getType(), group.getTitle());
			mFeatureDescriptions = ProFeatureGroup.getGroupDescriptions(activity, group.getType());
		}
		mInflater = LayoutInflater.from(activity);
		mActivity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);

		ViewHolder viewHolder;

		// Because getViewTypeCount returns 2, the list hands back a recycled convertView only for
		// a row of the same type, so the holder cast from the tag matches.
		if (convertView == null) {

			if (viewType == 0) {
				convertView = mInflater.inflate(R.layout.fragment_go_pro_single_package_detail_headeritem, parent, false);
				viewHolder = new HeaderViewHolder();

				((HeaderViewHolder) viewHolder).title = (TextView) convertView.findViewById(R.id.fragment_go_pro_detail_item_header_title);

			} else {
				convertView = mInflater.inflate(R.layout.fragment_go_pro_single_package_detail_item, parent, false);
				viewHolder = new FeatureViewHolder();

				((FeatureViewHolder) viewHolder).title = (TextView) convertView.findViewById(R.id.fragment_go_pro_detail_item_title);
				((FeatureViewHolder) viewHolder).description = (TextView) convertView.findViewById(R.id.fragment_go_pro_detail_item_description);

				Resources res = mActivity.getResources();

				// While the drawer stays open, the text is centred in a 920 dp column. For
				// example, screenWidthDp 1280 at densityDpi 320 gives (1280 - 920) / 2 * 2 = 360
				// px on each side. The padding is set only when a row is inflated, and recycled
				// rows keep it.
				if (Util.drawerIsShownPermanently(mActivity)) {
					int padding = Math.round(((float) res.getConfiguration().screenWidthDp - 920) / 2 * ((float) res.getDisplayMetrics().densityDpi / 160));
					((FeatureViewHolder) viewHolder).title.setPadding(padding, ((FeatureViewHolder) viewHolder).title.getPaddingTop(), padding, ((FeatureViewHolder) viewHolder).title.getPaddingBottom());
					((FeatureViewHolder) viewHolder).description.setPadding(padding, ((FeatureViewHolder) viewHolder).description.getPaddingTop(), padding, ((FeatureViewHolder) viewHolder).description.getPaddingBottom());
				}
			}

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Only feature rows read the description array; its element 0 belongs to the header row
		// and is never shown.
		if (viewType == 0) {
			((HeaderViewHolder) viewHolder).title.setText(mFeatureTitles[position]);
		} else {
			((FeatureViewHolder) viewHolder).title.setText(mFeatureTitles[position]);
			((FeatureViewHolder) viewHolder).description.setText(mFeatureDescriptions[position]);
		}

		return convertView;
	}

	@Override
	public int getCount() {
		// A null group gives zero rows, so getView never reaches the null arrays.
		return mFeatureTitles != null ? mFeatureTitles.length : 0;
	}

	@Override
	public Object getItem(int i) {
		return mFeatureTitles != null && mFeatureTitles.length > i ? mFeatureTitles[i] : null;
	}

	@Override
	public long getItemId(int i) {
		// The id is the title's hash, with the position as fallback when i is past the end. Two
		// rows with equal titles get equal ids.
		return mFeatureTitles != null && mFeatureTitles.length > i ? mFeatureTitles[i].hashCode() : i;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the first position is the header; every other row is a feature.
		return position == 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	private static class HeaderViewHolder extends ViewHolder {
		TextView title;
	}

	private static class FeatureViewHolder extends ViewHolder {
		TextView title;
		TextView description;
	}

	private static abstract class ViewHolder {
	}
}
