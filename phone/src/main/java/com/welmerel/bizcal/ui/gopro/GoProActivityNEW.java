/*
 * onCreate loads the feature groups once into mGroups, which both the list adapter and the pager
 * fragment read. A tap on a list row passes that row's position to showPagerFragment, which puts
 * the pager into a container and the back stack under one tag. closePagerFragment or the back key
 * pops that entry and hides the container again. Billing is set up first and its inventory
 * refreshed, then the result updates the pro status and the buy buttons. onPurchaseCompleted saves
 * the bought package and marks the activity result OK.
 */
package com.welmerel.bizcal.ui.gopro;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.inappbilling.InAppBilling;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.content.profragment.ProFeatureGroup;
import com.welmerel.bizcal.ui.gopro.features.ProFeatureGroupType;
import com.welmerel.bizcal.util.ProUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The newer pro screen: the feature groups as a list; a tap opens the groups as a pager of cards
 * (GoProFragmentDialogTopNEW) on top, closed again by its cancel button. Below the list the buy
 * buttons (GoProPurchaseViews) work through billing.
 */
public class GoProActivityNEW extends BaseActivity {

    private static final String TAG_PAGER = "go_pro_pager";

    private InAppBilling mBilling;
    private GoProPurchaseViews mPurchaseViews;
    private ArrayList<ProFeatureGroup> mGroups;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_pro_new);

        // The cast to List is unchecked, hence the suppression on onCreate; the copy is the one
        // list the adapter indexes and the pager is given.
        mGroups = new ArrayList<>((List<ProFeatureGroup>) ProFeatureGroup.getAllProFeatureGroups(this));

        RecyclerView recyclerView = findViewById(R.id.go_pro_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new GroupAdapter());

        findViewById(R.id.go_pro_button_cancel).setOnClickListener(v -> finish());

        mPurchaseViews = new GoProPurchaseViews(this);
        mBilling = new InAppBilling(this);
        // The inventory refresh runs only after setup reports back; its result is posted to the UI
        // thread and dropped if the activity is already finishing.
        mBilling.setupInAppBilling(() -> mBilling.updateInventory(true, () -> runOnUiThread(() -> {
            if (!isFinishing()) {
                ProUtil.updateProStatus(this, mBilling);
                mPurchaseViews.bind(mBilling);
            }
        })));
    }

    /** Shows the groups as pager cards, starting at the tapped one. */
    void showPagerFragment(int position) {
        // Replace rather than add, so at most one pager sits in the container; the back stack
        // entry named by the same tag lets closePagerFragment pop it by name.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.go_pro_fragment_container, GoProFragmentDialogTopNEW.newInstance(mGroups, position), TAG_PAGER)
                .addToBackStack(TAG_PAGER)
                .commit();
        // Shown only after the commit; closePagerFragment hides it again.
        findViewById(R.id.go_pro_fragment_container).setVisibility(View.VISIBLE);
    }

    public void closePagerFragment() {
        Fragment pager = getSupportFragmentManager().findFragmentByTag(TAG_PAGER);
        // Pops only when the pager is present, but the container is hidden in both cases.
        if (pager != null) {
            getSupportFragmentManager().popBackStack(TAG_PAGER, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        findViewById(R.id.go_pro_fragment_container).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open pager and only then leaves the activity.
        if (getSupportFragmentManager().findFragmentByTag(TAG_PAGER) != null) {
            closePagerFragment();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called by InAppBilling with the package the store reported as bought.
     */
    public void onPurchaseCompleted(int purchasedPackage) {
        // Saves the bought package before RESULT_OK reports the purchase to whoever started this
        // activity for a result.
        ProUtil.addToFeatureSetAndSave(this, purchasedPackage);
        setResult(Activity.RESULT_OK);
        mPurchaseViews.showPurchased();
    }

    @Override
    protected void onDestroy() {
        // Checked because mBilling is only set partway through onCreate.
        if (mBilling != null) {
            mBilling.finish();
        }
        super.onDestroy();
    }

    private class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_go_pro_new_group_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            ProFeatureGroup group = mGroups.get(position);
            // Tasks and attachments get themed drawables built in code; every other group uses its
            // own icon resource.
            if (group.getType() == ProFeatureGroupType.TASKS) {
                holder.icon.setImageDrawable(ProFeatureGroup.getThemedTaskDrawable(GoProActivityNEW.this));
            } else if (group.getType() == ProFeatureGroupType.ATTACHMENTS) {
                holder.icon.setImageDrawable(ProFeatureGroup.getThemedAttachmentDrawable(GoProActivityNEW.this));
            } else {
                holder.icon.setImageResource(group.getIconResId());
            }
            holder.title.setText(group.getTitle());
            holder.description.setText(group.getDescription());
            // A group with no description hides the line instead of leaving an empty gap.
            holder.description.setVisibility(group.getDescription() != null ? View.VISIBLE : View.GONE);
            // The position is read at click time, since the one given to onBindViewHolder can be
            // stale once items move.
            holder.itemView.setOnClickListener(v -> showPagerFragment(holder.getBindingAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return mGroups.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final ImageView icon;
            final TextView title;
            final TextView description;

            Holder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.go_pro_group_item_icon);
                title = itemView.findViewById(R.id.go_pro_group_item_title);
                description = itemView.findViewById(R.id.go_pro_group_item_description);
            }
        }
    }
}
