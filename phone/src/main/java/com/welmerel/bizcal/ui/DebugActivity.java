/*
 * Debug screen that shows device and display details, toggles a screenshot mode and generates or
 * deletes test items. The screenshot mode comes in as an intent extra, is toggled by a button and
 * saved to debug settings. Back and the home button both hand the mode back to the caller as the
 * result. Content preparation and item deletion run on a new thread behind a spinner dialog, while
 * event and birthday generation run directly in the click handler.
 */
package com.welmerel.bizcal.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.ItemGenerator;
import com.welmerel.bizcal.util.ScreenshotUtil;

import java.lang.ref.WeakReference;

/**
 * Activity for several test methods: - Generating the content for
 * Screenshots - Enable Screenshot mode
 * 
 * 
 */
public class DebugActivity extends BaseActivity implements View.OnClickListener,
		TextWatcher {
	/**
	 * Progress dialog that keeps its current message as a String, so new progress text can be
	 * appended to the text already shown.
	 */
	public static class ContentProgressDialog extends ProgressDialog {

		private String mMessage;

		ContentProgressDialog(Context context) {
			super(context);
		}

		public String getMessage() {
			return mMessage;
		}

		@Override
		public void setMessage(CharSequence message) {
			super.setMessage(message);
			// Storing the text here is what lets getMessage return the accumulated message.
			mMessage = message.toString();
		}
	}

	/**
	 * The Handler that updates the ProgressDialog according to the update key of the received message.
	 *
	 */
	public static class HandlerClass extends Handler {

		private Context context;
		/**
		 * Held weakly, so a pending message does not keep a closed dialog from being collected;
		 * messages arriving after that are dropped.
		 */
		private final WeakReference<ContentProgressDialog> mTarget;

		HandlerClass(Context context, ContentProgressDialog dialog) {
			this.context = context;
			mTarget = new WeakReference<ContentProgressDialog>(dialog);
		}

		@Override
		public void handleMessage(Message msgReceived) {
			super.handleMessage(msgReceived);
			ContentProgressDialog pd = mTarget.get();

			if (pd != null) {
				// The update key picks the step: 1 to 4 and 10 append progress text, 42 and 43
				// show a toast instead, and any other key sets the same message again.
				switch (msgReceived.getData().getInt(
						"preparing.screenshot.content.progress.dialog.update.KEY")) {
				case 1:
					pd.setMessage(pd.getMessage() + "\nRenaming contacts...");
					break;
				case 2:
					pd.setMessage(pd.getMessage() + "\nColoring collections: calendars");
					break;
				case 3:
					pd.setMessage(pd.getMessage() + ", tasklists");
					break;
				case 4:
					pd.setMessage(pd.getMessage() + ", birthdays");
					break;
				case 10:
					pd.setMessage(pd.getMessage() + "\n..\n..\nDone!");
					break;
				case 42:
					Toast.makeText(context,
							"TheoPresenter google account couldn't be found!",
							Toast.LENGTH_LONG).show();
					break;
				case 43:
					Toast.makeText(context,
							"TheoPresenter task account couldn't be found!",
							Toast.LENGTH_LONG).show();
					break;
				default:
					// Unknown keys leave the text unchanged.
					pd.setMessage(pd.getMessage());
					break;

				}
			}
		}
	}

	private Button mBtnBirthdays;

	private Button mBtnContent;
	private Button mBtnDelete;
	private Button mBtnEvents;
	private Button mBtnScreenshotMode;
	private EditText mEditItemNumber;
	/**
	 * Item count last parsed from the text field, used by the event and birthday buttons.
	 */
	private int mItemNumber;
	private ContentProgressDialog mProgressDialog;
	private TextView mTxtDeviceInfo;
	private TextView mTxtDeviceInfoText;

	/**
	 * Maps a release string to its name by prefix, checked in order, so "4.4.2" gives KitKat and
	 * "3.2" gives Honeycomb. An empty string or an unmatched one such as "10" gives "".
	 */
	private String getAndroidOSNameForAPI(String androidVersion) {
		String osName = "";

		if (!TextUtils.isEmpty(androidVersion)) {
			if ("1.5".equals(androidVersion)) {
				osName = "Cupcake";
			} else if ("1.6".equals(androidVersion)) {
				osName = "Donut";
			} else if (androidVersion.startsWith("2.0")
					|| androidVersion.startsWith("2.1")) {
				osName = "Eclair";
			} else if (androidVersion.startsWith("2.2")) {
				osName = "Froyo";
			} else if (androidVersion.startsWith("2.3")) {
				osName = "Gingerbread";
			} else if (androidVersion.startsWith("3")) {
				osName = "Honeycomb";
			} else if (androidVersion.startsWith("4.0")) {
				osName = "Ice Cream Sandwich";
			} else if (androidVersion.startsWith("4.1")
					|| androidVersion.startsWith("4.2")
					|| androidVersion.startsWith("4.3")) {
				osName = "Jelly Bean";
			} else if (androidVersion.startsWith("4.4")) {
				osName = "KitKat";
			} else if (androidVersion.startsWith("5")) {
				osName = "Lollipop";
			} else if (androidVersion.startsWith("6")) {
				osName = "Marshmallow";
			} else if(androidVersion.startsWith("7")) {
				osName = "Nougat";
			} else if(androidVersion.startsWith("8")) {
				osName = "Oreo";
			} else if(androidVersion.startsWith("9")) {
				osName = "Pie";
			}
		}

		return osName;
	}

	/**
	 * Shows the spinner on the UI thread and then runs the work on a new thread. The runnable
	 * itself must dismiss the dialog.
	 */
	private void launchProgressDialog(String title, Runnable runnable) {
		mProgressDialog = new ContentProgressDialog(DebugActivity.this);
		mProgressDialog.setTitle(title);
		mProgressDialog.setMessage("Starting...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.show();

		new HandlerClass(DebugActivity.this, mProgressDialog);

		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Builds two parallel strings, labels and values, whose rows must stay in the same order so
	 * each value lines up with its label.
	 */
	private void logPhoneData() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();  
		display.getRealMetrics(metrics);
		// Pixels divided by density give dp, e.g. 1920 px at density 3.0 is 640 dp.
		float dpHeight = metrics.heightPixels / metrics.density;
		float dpWidth = metrics.widthPixels / metrics.density;

		// The int cast truncates, so 640.7 becomes 640.
		int sw_dp = (int) dpHeight;
		int w_dp = (int) dpWidth;
		
		PackageManager localPackageManager = getPackageManager();
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.HOME");
		// Resolves the activity that handles the home intent by default, which names the current
		// launcher.
		ResolveInfo resolveInfo = localPackageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		
		String launcherName = null;
		String launcherPackage = "not found";
		// Without a resolved package the value stays "not found" and no launcher name row is
		// added.
		if (resolveInfo != null && resolveInfo.activityInfo != null && resolveInfo.activityInfo.packageName != null) {
			CharSequence charSequence = resolveInfo.activityInfo
					.loadLabel(localPackageManager);
			launcherPackage = resolveInfo.activityInfo.packageName;
			if(!TextUtils.isEmpty(charSequence)) launcherName = charSequence.toString();
		}
		
		String textViewString = "";
		String textViewStringText = "";
		
		// The launcher row is added to both strings together, so the rows stay aligned.
		if(launcherName != null) {
			textViewString += "Launcher:\n";
			textViewStringText += launcherName + "\n";
		}
		
		textViewString += "Launcher pkg:\n"
						+ "MODEL: " + "\n"
						+ "MANUFACTURER:" + "\n"
						+ "DEVICE:" + "\n" 
						+ "Android:" + "\n" 
						+ "API Level:" + "\n"
						+ "Resolution:" + "\n"
						+ "Resolution dpi:" + "\n"
						+ "Density:" + "\n"
						+ "sw_dp:";
		
		textViewStringText += launcherPackage + "\n"
						 + Build.MODEL + "\n" 
						 + Build.MANUFACTURER +"\n" 
						 + Build.DEVICE +"\n" 
						 + getAndroidOSNameForAPI(Build.VERSION.RELEASE) + " " + Build.VERSION.RELEASE + "\n" 
						 + Build.VERSION.SDK_INT + "\n" 
						 + metrics.heightPixels + " * " + metrics.widthPixels + "\n" 
						 + sw_dp + " * " + w_dp + "\n" 
						 + metrics.density + "\n"
						 + "sw" + Integer.toString(getResources().getInteger(
								R.integer.sw_dp)) + "dp";
		
		mTxtDeviceInfo.setText(textViewString);
		mTxtDeviceInfoText.setText(textViewStringText);
	}

	/**
	 * Returns the current screenshot mode to the caller as an OK result.
	 */
	private void setResultAndFinish() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("mScreenshotMode", mScreenshotMode);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// An empty field disables both generate buttons. Otherwise the parsed count enables them
		// only when it is above zero, so "0" keeps them off.
		if (TextUtils.isEmpty(s)) {
			mBtnEvents.setEnabled(false);
			mBtnBirthdays.setEnabled(false);
		} else {
			mItemNumber = Integer.valueOf(s.toString());

			mBtnEvents.setEnabled(mItemNumber > 0);
			mBtnBirthdays.setEnabled(mItemNumber > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// ignore
	}

	@Override
	public void onBackPressed() {
		// Back finishes with a result instead of the default behaviour.
		setResultAndFinish();
	}

	/**
	 * Called when a view has been clicked.
	 * 
	 * @param v
	 *            The view that was clicked.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.activity_debug_btn_screenshot:
				// Flips the mode. A black toolbar marks it as on, and the content button works
				// only while it is on.
				mScreenshotMode = !mScreenshotMode;

				if (mScreenshotMode) {
					mToolbar.setBackgroundColor(
							Color.BLACK);
				} else {
					mToolbar.setBackgroundColor(
							getResources().getColor(R.color.actionbar_background));
				}
				mBtnContent.setEnabled(mScreenshotMode);

				// Persisting the mode keeps it in debug settings beyond this screen.
				SettingsHelper.Debug.setScreenshotMode(this, mScreenshotMode);
				break;
			case R.id.activity_debug_btn_content:
				// Guarded again because the mode may have changed since the button state was set.
				if (mScreenshotMode) {
					launchProgressDialog("Preparing content for Screenshots",
							new Runnable() {

								@Override
								public void run() {
									ScreenshotUtil
											.prepareCollections(DebugActivity.this);

									mProgressDialog.dismiss();

								}
							});
				}
				break;
			case R.id.activity_debug_btn_items:
				// Generation runs on the UI thread, so the button stays disabled and the toasts
				// bracket the whole run.
				mBtnEvents.setEnabled(false);
				Toast.makeText(this, "Starting", Toast.LENGTH_SHORT).show();
				ItemGenerator.generateEvents(this, mItemNumber);
				Toast.makeText(this, "Done", Toast.LENGTH_LONG).show();
				mBtnEvents.setEnabled(true);
				break;
			case R.id.activity_debug_btn_birthdays:
				mBtnBirthdays.setEnabled(false);
				Toast.makeText(this, "Starting", Toast.LENGTH_SHORT).show();
				ItemGenerator.generateBirthdays(this, mItemNumber);
				Toast.makeText(this, "Done", Toast.LENGTH_LONG).show();
				mBtnBirthdays.setEnabled(true);
				break;
			case R.id.activity_debug_btn_delete_items:
				// Deletion runs on the background thread and dismisses the spinner when it is
				// done.
				launchProgressDialog("Deleting items", new Runnable() {

					@Override
					public void run() {
						ItemGenerator.deleteItems(DebugActivity.this);

						mProgressDialog.dismiss();

					}
				});
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_debug);

		mTxtDeviceInfo = (TextView) findViewById(R.id.debug_device_info);
		mTxtDeviceInfoText = (TextView) findViewById(R.id.debug_device_info_text);
		mBtnScreenshotMode = (Button) findViewById(R.id.activity_debug_btn_screenshot);
		mBtnContent = (Button) findViewById(R.id.activity_debug_btn_content);
		mBtnEvents = (Button) findViewById(R.id.activity_debug_btn_items);
		mBtnBirthdays = (Button) findViewById(R.id.activity_debug_btn_birthdays);
		mEditItemNumber = (EditText) findViewById(R.id.activity_debug_edit_item_number);
		mBtnDelete = (Button) findViewById(R.id.activity_debug_btn_delete_items);

		mBtnScreenshotMode.setOnClickListener(this);
		mBtnContent.setOnClickListener(this);
		mBtnEvents.setOnClickListener(this);
		mBtnBirthdays.setOnClickListener(this);
		mBtnDelete.setOnClickListener(this);
		mEditItemNumber.addTextChangedListener(this);

        setTheme(0);

		// Only a fresh start reads the mode from the intent and colors the toolbar; on recreation
		// this block is skipped.
		if (savedInstanceState == null) {
			mScreenshotMode = getIntent().getBooleanExtra("mScreenshotMode",
					false);

			if (mScreenshotMode) {
				mToolbar.setBackgroundColor(
						Color.BLACK);
			} else {
				mToolbar.setBackgroundColor(
						getResources().getColor(R.color.actionbar_background));
			}
		}
		// Done in both cases so the content button matches the current mode.
		mBtnContent.setEnabled(mScreenshotMode);

        mToolbar.setTitle("Debug features");

		// Fills the device info views once the text views have been found above.
		logPhoneData();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button goes through onBackPressed so the result is set the same way.
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Only afterTextChanged reacts to edits.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Ignore changes
	}
}
