/*
 * Shows voice-input help with three icon-and-text examples and an OK button. The example icons get
 * the light icon colour and the OK button's drawable is tinted with the card colour. Pressing OK
 * records in settings that the voice hint was shown, returns RESULT_OK to the caller and closes
 * the screen.
 */
package com.welmerel.bizcal.watch.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.watch.data.settings.WatchSettingsHelper;
import com.welmerel.bizcal.watch.util.WatchUtil;
import com.welmerel.bizcal.watch.view.WatchIconTextView;
import com.welmerel.calendar.databinding.ActivityVoiceInputHelpBinding;

public class WatchVoiceInputHelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityVoiceInputHelpBinding binding = ActivityVoiceInputHelpBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		ImageButton voiceInputHelpButtonOk = binding.voiceInputHelpButtonOk;
		WatchIconTextView iconTextExample1 = binding.iconTextExample1;
		WatchIconTextView iconTextExample2 = binding.iconTextExample2;
		WatchIconTextView iconTextExample3 = binding.iconTextExample3;

		iconTextExample1.setIconColor(ContextCompat.getColor(this, R.color.icon_color_light));
		iconTextExample2.setIconColor(ContextCompat.getColor(this, R.color.icon_color_light));
		iconTextExample3.setIconColor(ContextCompat.getColor(this, R.color.icon_color_light));

		// The button's own drawable is tinted in place, so no separate tinted copy is set back on
		// it.
		Drawable d = voiceInputHelpButtonOk.getDrawable();
		WatchUtil.colorizeDrawable(d, ContextCompat.getColor(this, R.color.card_view_color));

		voiceInputHelpButtonOk.setOnClickListener(v -> {
			// Saved before finishing so the setting is stored even though the caller only receives
			// the result code.
			WatchSettingsHelper.Setup.setVoiceInputHintShown(WatchVoiceInputHelpActivity.this, true);
			setResult(RESULT_OK);
			finish();
		});
	}
}
