/*
 * Lets the user pick a snooze length for an alert whose JSON arrives in the "extra_item" intent
 * extra. The adapter calls back onClick with the chosen minutes, which sends the JSON to the path
 * "/snooze_alert/<minutes>" through a SendMessage thread and closes the screen at once. Connection
 * results come back through ConnectionInfoListener, and only a lost connection produces visible
 * feedback.
 */
package com.welmerel.bizcal.watch.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.wear.widget.WearableLinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.watch.misc.ConnectionInfoListener;
import com.welmerel.bizcal.watch.misc.SendMessage;
import com.welmerel.bizcal.watch.ui.content.WatchItemListScrollingLayoutCallback;
import com.welmerel.bizcal.watch.ui.content.WatchSnoozeTimesAdapter;
import com.welmerel.calendar.databinding.ActivitySnoozeTimeBinding;

public class WatchSnoozeTimeActivity extends ComponentActivity implements WatchSnoozeTimesAdapter.SnoozeTimesClickListener, ConnectionInfoListener {

	private String mJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivitySnoozeTimeBinding binding = ActivitySnoozeTimeBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		// Kept unchanged and sent as the message payload; it is not parsed here.
		mJson = getIntent().getStringExtra("extra_item");

		WearableRecyclerView snoozeTimeRecyclerView = binding.snoozeTimeRecyclerView;
		snoozeTimeRecyclerView.setCircularScrollingGestureEnabled(false);
		WatchItemListScrollingLayoutCallback myScrollingLayoutCallback = new WatchItemListScrollingLayoutCallback();
		WearableLinearLayoutManager layoutManager = new WearableLinearLayoutManager(this, myScrollingLayoutCallback);
		snoozeTimeRecyclerView.setLayoutManager(layoutManager);
		WatchSnoozeTimesAdapter snoozeTimesAdapter = new WatchSnoozeTimesAdapter(this, this);
		snoozeTimeRecyclerView.setAdapter(snoozeTimesAdapter);
		snoozeTimeRecyclerView.requestFocus();

	}

	@Override
	public void onClick(int snoozeMinutes) {
		// The chosen snooze minutes are sent in the message path. The
		// activity closes without waiting for delivery.
		new SendMessage("/snooze_alert/" + snoozeMinutes, mJson, this, this).start();
		finish();
	}

	@Override
	public void isDeviceConnectedResult(boolean isConnected, String path, boolean waitUntilConnected) {
		if (!isConnected) {
			// Posting to the main looper lets the toast show even when this callback runs on the
			// message thread, after the activity has already finished.
			new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(WatchSnoozeTimeActivity.this, R.string.connection_lost, Toast.LENGTH_LONG).show());
		}
	}

	@Override
	public void isPhoneAppInstalledResult(boolean result, String nodeId) {

	}

	@Override
	public void proStatusResult(boolean isPro, boolean isTrial) {

	}

}
