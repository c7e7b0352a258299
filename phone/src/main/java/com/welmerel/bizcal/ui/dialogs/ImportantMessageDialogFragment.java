/*
 * Shows a message that the user must confirm by ticking a checkbox before the positive button is
 * enabled. createBundle writes the argument keys that the other methods read back: getContentView
 * builds the text, checkbox and disabled button, and onActivityCreated attaches the button
 * actions. Both buttons end in finish, which returns the arguments plus a boolean "choice" to the
 * host activity.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.util.Util;

public class ImportantMessageDialogFragment extends BaseDialogFragment {

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_important_message, container, false);
		TextView textView = view.findViewById(R.id.dialog_important_message);

		// The disabled colour comes from a theme attribute. The default colour is read from the
		// positive button before it is greyed out, which means mPositiveButton must already exist
		// when this method runs.
		TypedValue value = new TypedValue();
		mActivity.getTheme().resolveAttribute(R.attr.numberpicker_number_disabled, value, true);
		int disabledColor = ContextCompat.getColor(mActivity, value.resourceId);
		int defaultColor = mPositiveButton.getCurrentTextColor();

		String mainText = getArguments().getString("main_text", null);

		if(!getArguments().getBoolean("html", false)) {
			SpannableStringBuilder builder = new SpannableStringBuilder(mainText);

			// Text zwischen den ersten beiden Anführungszeichen fett darstellen
			int index1 = mainText.indexOf('"');
			// For example, `Tap "Save" now` bolds only Save; the quote marks themselves stay
			// plain. Without a closing quote, nothing is bolded.
			if(index1 != -1) {
				int index2 = mainText.indexOf('"', index1 + 1);

				if(index2 != -1) {
					builder.setSpan(new StyleSpan(Typeface.BOLD), index1 + 1, index2, SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
				}
			}

			textView.setText(builder);
		} else {
			textView.setText(Util.fromHtml(mainText));
		}

		CheckBox checkbox = view.findViewById(R.id.dialog_important_checkbox);
		checkbox.setText(Util.fromHtml(getArguments().getString("checkbox_text", null)));
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mPositiveButton.setEnabled(isChecked);
				mPositiveButton.setTextColor(isChecked ? defaultColor : disabledColor);
			}
		});

		// The button starts disabled and only the checkbox listener enables it, so confirming
		// requires the box to be ticked.
		mPositiveButton.setEnabled(false);
		mPositiveButton.setTextColor(disabledColor);

		return view;
	}

	@Override
	public String getTitle(Resources res) {
		return getArguments().getString("title", "");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setPositiveButton(getArguments().getString("positive"), new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish(true);
			}
		});

		String negative = getArguments().getString("negative");
		// Without a "negative" argument, the dialog offers the positive button only.
		if(negative != null) {
			setNegativeButton(negative, new View.OnClickListener() {
				@Override public void onClick(View v) {
					finish(false);
				}
			});
		}
	}

	@Override
	public void callFinish() {
		// When this dialog is the activity's start fragment, the whole activity is cancelled.
		// Otherwise closing from outside counts as a negative choice.
		if(mActivity.getStartFragment().equals(getTag())) {
			mActivity.finish(Activity.RESULT_CANCELED, null);
		} else {
			finish(false);
		}
	}

	/**
	 * The result is always RESULT_OK, even for the negative button; callers tell the answers apart
	 * by "choice". Copying the arguments back lets them recognise which dialog answered.
	 */
	public void finish(boolean result) {
		Intent data = new Intent();

		if(getArguments() != null) {
			data.putExtras(getArguments());
		}

		data.putExtra("choice", result);

		mActivity.finish(Activity.RESULT_OK, data);
	}

	/**
	 * A null negative label omits the negative button. html selects HTML rendering of the main
	 * text instead of quote bolding.
	 */
	public static Bundle createBundle(String title, String mainText, String checkbox, String positive, String negative, boolean html) {
		Bundle bundle = new Bundle();

		bundle.putString("title", title);
		bundle.putString("main_text", mainText);
		bundle.putString("checkbox_text", checkbox);
		bundle.putString("positive", positive);
		bundle.putString("negative", negative);
		bundle.putBoolean("html", html);

		return bundle;
	}
}
