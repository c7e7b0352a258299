/*
 * Builds the pages of a RecyclerView-backed pager, one page per ProFeatureGroup. The constructor
 * copies the given groups into the adapter's own list, so later changes to the caller's list do
 * not reach the pager, and getItemCount reports that list's size. onCreateViewHolder inflates the
 * page layout, and PageViewHolder looks up its icon, title and feature container once.
 * onBindViewHolder then fills these views for the group at that position. It builds the feature
 * rows from the title and description arrays that ProFeatureGroup returns for the group's type.
 */
package com.welmerel.bizcal.ui.gopro;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.content.profragment.ProFeatureGroup;
import com.welmerel.bizcal.ui.gopro.features.ProFeatureGroupType;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of GoProFragmentDialogTopNEW's pager: one card per pro feature group with its icon, its
 * title and every feature of the group (headline and description, as ProFeatureGroup lists them).
 */
class GoProFragmentDialogPagerAdapter extends RecyclerView.Adapter<GoProFragmentDialogPagerAdapter.PageViewHolder> {

    /**
     * Serves as the context for inflating rows and for the themed drawables and string arrays that
     * ProFeatureGroup reads.
     */
    private final GoProActivityNEW mActivity;
    private final List<ProFeatureGroup> mGroups = new ArrayList<>();

    /**
     * groups is a raw list, so its elements are read as ProFeatureGroup with no check here. A null
     * list leaves the pager with zero pages.
     */
    @SuppressWarnings("unchecked")
    GoProFragmentDialogPagerAdapter(GoProActivityNEW activity, ArrayList groups) {
        mActivity = activity;
        if (groups != null) {
            mGroups.addAll(groups);
        }
    }

    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the page to itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_go_pro_new_dialog_page, parent, false);
        return new PageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
        ProFeatureGroup group = mGroups.get(position);

        // Tasks and attachments get drawables themed for the activity. Every other type uses the
        // group's fixed icon resource.
        if (group.getType() == ProFeatureGroupType.TASKS) {
            holder.icon.setImageDrawable(ProFeatureGroup.getThemedTaskDrawable(mActivity));
        } else if (group.getType() == ProFeatureGroupType.ATTACHMENTS) {
            holder.icon.setImageDrawable(ProFeatureGroup.getThemedAttachmentDrawable(mActivity));
        } else {
            holder.icon.setImageResource(group.getIconResId());
        }
        holder.title.setText(group.getTitle());

        // A recycled holder still carries the rows of the group it showed before, so they are
        // cleared first. A page whose arrays are missing is therefore left with no rows, not stale
        // ones.
        holder.features.removeAllViews();
        String[] titles = ProFeatureGroup.getGroupTitles(mActivity, group.getType(), group.getTitle());
        String[] descriptions = ProFeatureGroup.getGroupDescriptions(mActivity, group.getType());
        if (titles == null || descriptions == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // index 0 is the group's own title, shown above
        for (int i = 1; i < titles.length && i < descriptions.length; i++) {
            // Rows pair titles and descriptions by index and stop at the shorter array. With 4
            // titles and 3 descriptions, rows are made for indices 1 and 2 only.
            View row = inflater.inflate(R.layout.fragment_go_pro_new_dialog_page_item, holder.features, false);
            ((TextView) row.findViewById(R.id.go_pro_feature_group_item_title)).setText(titles[i]);
            ((TextView) row.findViewById(R.id.go_pro_feature_group_item_description)).setText(descriptions[i]);
            holder.features.addView(row);
        }
    }

    @Override
    public int getItemCount() {
        return mGroups.size();
    }

    static class PageViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final LinearLayout features;

        PageViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.fragment_go_pro_page_icon);
            title = itemView.findViewById(R.id.go_pro_group_header_title);
            features = itemView.findViewById(R.id.go_pro_group_texts_layout);
        }
    }
}
