/*
 * Shows the progress of an import or export that a helper fragment runs, and turns the final
 * negative progress code into a result message. onActivityCreated looks up the helper fragment by
 * the tag "ImportExportHelperFragment", or adds a new one with this dialog's arguments, and
 * registers this dialog as its progress listener; onResume registers it again. The helper then
 * reports through setMax and onProgressChanged, and both post their view changes to the UI thread.
 * mMaxProgress, mProgress and mDone are saved with the instance state, so a recreated dialog can
 * restore the bar or, if the work had finished, close the activity.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.ui.settings.importexport.BaseAsyncTask;
import com.welmerel.bizcal.util.FileUtil;

public class ImportExportProgressDialogFragment extends BaseDialogFragment
		implements BaseAsyncTask.ProgressListener {

	ProgressBar mProgressBar;

	TextView mResultMessage;

	LinearLayout mProgressIndicatorContainerOne;

	LinearLayout mProgressIndicatorContainerTwo;

	TextView mProgressText;

	TextView mProgressMaxText;

	TextView mProgressPercentText;

	private ImportExportHelperFragment mHelperFragment;

	private int mMaxProgress;

	/**
	 * -1 means no positive count has arrived yet. When a result code arrives, this becomes 0, so
	 * the plural messages always get a count of at least 0.
	 */
	private int mProgress = -1;

	/**
	 * Set once a result code arrives. It is saved so that a recreated dialog finishes the activity
	 * instead of showing a progress bar again.
	 */
	private boolean mDone = false;

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.dialog_import_export, container, false);

		mProgressBar = content.findViewById(R.id.import_calendars_progress_bar);
		mResultMessage = content.findViewById(R.id.calendars_im_export_result_message);
		mProgressIndicatorContainerOne = content.findViewById(R.id.import_calendars_progress_indicator_one);
		mProgressIndicatorContainerTwo = content.findViewById(R.id.import_calendars_progress_indicator_two);
		mProgressText = content.findViewById(R.id.import_calendars_progress_events);
		mProgressMaxText = content.findViewById(R.id.import_calendars_progress_max_events);
		mProgressPercentText = content.findViewById(R.id.import_calendars_progress_percent_value);

		return content;
	}

	@Override
	public String getTitle(Resources res) {
		return res.getString(getArguments().getInt("title_id"));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// HelperFragment initialisieren um die laufenden AsyncTasks zu verwalten.
		mHelperFragment = (ImportExportHelperFragment) mActivity.getSupportFragmentManager().findFragmentByTag("ImportExportHelperFragment");
		// A helper is added only when none is found by tag. After recreation, the existing helper
		// is reused and gets this new dialog as its listener in onResume.
		if (mHelperFragment == null) {
			mHelperFragment = new ImportExportHelperFragment();
			mHelperFragment.setArguments(getArguments());     // Argumente an den HelperFragment übergeben.
			mHelperFragment.setProgressListener(this);
			mActivity.getSupportFragmentManager().beginTransaction().add(mHelperFragment, "ImportExportHelperFragment").commit();
		}

		boolean indeterminate = getArguments().getBoolean("indeterminate_bar");
		mProgressBar.setIndeterminate(indeterminate);
		// The count and percent rows are shown only for a determinate bar.
		if (!indeterminate) {
			mProgressIndicatorContainerOne.setVisibility(View.VISIBLE);
			mProgressIndicatorContainerTwo.setVisibility(View.VISIBLE);
		}

		// After a restore, a stored progress of -1 is passed on as 0. That only resets the bar,
		// because onProgressChanged writes text only for values above 0.
		if (savedInstanceState != null) {
			mMaxProgress = savedInstanceState.getInt("max_progress");
			mDone = savedInstanceState.getBoolean("done");
			mProgress = savedInstanceState.getInt("progress");
			// The result message is not rebuilt on recreation. The activity is closed with
			// RESULT_OK, as the OK button would do.
			if (mDone) {
				mActivity.setResult(Activity.RESULT_OK);
				mActivity.finish();
			} else {
				if (mMaxProgress != 0) {
					mProgressBar.setMax(mMaxProgress);
					mProgressMaxText.setText(String.valueOf(mMaxProgress));
					onProgressChanged(Math.max(mProgress, 0));
				} else {
					mProgressBar.setIndeterminate(true);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mHelperFragment != null) {
			mHelperFragment.setProgressListener(this);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("max_progress", mMaxProgress);
		outState.putBoolean("done", mDone);
		outState.putInt("progress", mProgress);
	}

	@Override
	public void onProgressChanged(int progress) {
		// -8 schließt die Activity sofort
		if(progress == -8) {
			// This runs on the calling thread and returns before any state change, so mDone stays
			// false.
			if(getActivity() != null) {
				getActivity().finish();
			}
			return;
		}
		// Reports can come from whatever thread the helper uses, so every view change is posted to
		// the UI thread.
		mActivity.runOnUiThread(() -> {
			if (progress >= 0) {
				mProgressBar.setProgress(progress);
			}

			// A count of 0 is applied to the bar but not stored or shown. The percent uses integer
			// division: progress 25 with max 200 gives 2500 / 200 = 12.
			if (progress > 0) {
				mProgress = progress;
				mProgressText.setText(String.valueOf(progress));

				if (mMaxProgress > 0) {
					mProgressPercentText.setText(String.valueOf((progress * 100) / mMaxProgress));
				}
			}

			// Every negative code except -8 ends the operation: the progress views are hidden and
			// the message view takes their place.
			if (progress < 0) {

				if (mProgress < 0) {
					mProgress = 0;
				}
				mDone = true;

				mProgressIndicatorContainerOne.setVisibility(View.GONE);
				mProgressIndicatorContainerTwo.setVisibility(View.GONE);

				mProgressBar.setVisibility(View.GONE);
				mResultMessage.setVisibility(View.VISIBLE);

				// The button and message need the attached fragment's resources and arguments. If
				// the fragment is detached, only the views switch over.
				if(isAdded()) {
					setPositiveButton(R.string.ok, v -> {
                        mActivity.setResult(Activity.RESULT_OK);
                        mActivity.finish();
                    });

					String result = null;

					//Set Result Message
					if (progress == -5) {
						int stringId = getArguments().getInt("result_import_success_id");
						String type = getResources().getResourceTypeName(stringId);

						if ("string".equals(type)) {
							result = getResources().getString(stringId);
						} else if ("plurals".equals(type)) {
							result = getResources().getQuantityString(stringId, mProgress, mProgress);
						}
						mResultMessage.setText(result);
					} else if (progress == -1) {
						mResultMessage.setText(getArguments().getInt("result_import_invalid_file_id"));
					} else if (progress == -2) {
						mResultMessage.setText(getResources().getQuantityString(getArguments().getInt("result_import_invalid_file_plural_id"), mProgress, mProgress));
					} else if (progress == -3) {
						mResultMessage.setText(getResources().getQuantityString(getArguments().getInt("result_import_invalid_items_id"), mProgress, mProgress));
					} else if (progress == -4) {
						mResultMessage.setText(getResources().getQuantityString(getArguments().getInt("result_import_partly_success_id"), mProgress, mProgress));
					} else if (progress == -6) {
						mResultMessage.setText(R.string.export_calendar_failure);
					} else if (progress == -7) {
						mResultMessage.setText(R.string.exported_failed);
					} else if (progress == -9) {
						// Export success formats the target folder into the message. From Android
						// Q it uses the FileUtil constant; below that it uses a folder under the
						// external storage root.
						int stringId = getArguments().getInt("result_export_success_id");
						String type = getResources().getResourceTypeName(stringId);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
							if ("string".equals(type)) {
								result = getResources().getString(stringId, FileUtil.PUBLIC_DIR_BUSINESS_CALENDAR_2_DOCUMENTS_CONFIG);
							} else if ("plurals".equals(type)) {
								result = getResources().getQuantityString(stringId, mProgress, mProgress, FileUtil.PUBLIC_DIR_BUSINESS_CALENDAR_2_DOCUMENTS_CONFIG);
							}
						} else {
							if ("string".equals(type)) {
								result = getResources().getString(stringId, Environment.getExternalStorageDirectory().toString() + "/BusinessCalendar2/");
							} else if ("plurals".equals(type)) {
								result = getResources().getQuantityString(stringId, mProgress, mProgress, Environment.getExternalStorageDirectory().toString() + "/BusinessCalendar2/");
							}
						}
						mResultMessage.setText(result);
					} else if(progress == -10) {
						mResultMessage.setText(R.string.export_no_items);
					}
				}
			}
		});
	}

	@Override
	public void setMax(int max) {
		// The bar max is set on the calling thread. The stored max and its text change only on the
		// UI thread, and only for positive values, so a max of 0 leaves the percent blank.
		mProgressBar.setMax(max);
		mActivity.runOnUiThread(() -> {
            if (max > 0) {
                mMaxProgress = max;
                mProgressMaxText.setText(String.valueOf(max));
            }
        });
	}

	@Override
	public void callFinish() {
		// Schließen von außen wird ignoriert.
	}
}
