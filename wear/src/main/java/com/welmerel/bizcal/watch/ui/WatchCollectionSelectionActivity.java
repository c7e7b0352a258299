/*
 * Shows a picker list of collections and returns the one the user taps. The caller passes the
 * collections as a JSON array in the "extra_collections" extra, and onCreate parses it into
 * mCollections. The same array goes to the adapter, so the position reported to onClick indexes
 * straight into it. The tapped collection is sent back as JSON in "extra_collection" with
 * RESULT_OK, and the activity finishes.
 */
package com.welmerel.bizcal.watch.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.wear.widget.WearableLinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import com.welmerel.bizcal.watch.model.WatchBaseCollection;
import com.welmerel.bizcal.watch.model.util.WatchModelUtil;
import com.welmerel.bizcal.watch.ui.content.WatchCollectionsAdapter;
import com.welmerel.bizcal.watch.ui.content.WatchItemListScrollingLayoutCallback;
import com.welmerel.calendar.databinding.ActivityCalendarSelectionBinding;

public class WatchCollectionSelectionActivity extends ComponentActivity implements WatchCollectionsAdapter.CalendarItemClickListener {

    /**
     * Filled once in onCreate and read by onClick, so it must stay the same array the adapter was
     * built from.
     */
    private WatchBaseCollection[] mCollections;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityCalendarSelectionBinding binding = ActivityCalendarSelectionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        String stringExtra = getIntent().getStringExtra("extra_collections");
        mCollections = WatchModelUtil.getGson().fromJson(stringExtra, WatchBaseCollection[].class);

        WearableRecyclerView recyclerView = binding.calendarsRecyclerView;
        recyclerView.setCircularScrollingGestureEnabled(false);
        WearableLinearLayoutManager.LayoutCallback callback = new WatchItemListScrollingLayoutCallback();
        WearableLinearLayoutManager layoutManager = new WearableLinearLayoutManager(this, callback);
        recyclerView.setLayoutManager(layoutManager);
        // The activity is passed twice: once as the context and once as the click listener that
        // receives positions.
        WatchCollectionsAdapter adapter = new WatchCollectionsAdapter(mCollections, this, this);
        recyclerView.setAdapter(adapter);
        // Gives the list focus at start so key and rotary input reach it without a tap first.
        recyclerView.requestFocus();
    }

    @Override
    public void onClick(View v, int position) {
        // The position comes from the adapter, which holds this same array, so it is in range for
        // mCollections.
        WatchBaseCollection collection = mCollections[position];
        Intent returnIntent = new Intent();
        // The result is serialised with the same Gson as the input, so the caller can parse it
        // back the same way.
        returnIntent.putExtra("extra_collection", WatchModelUtil.getGson().toJson(collection));
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
