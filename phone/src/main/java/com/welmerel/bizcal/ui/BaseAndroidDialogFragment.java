package com.welmerel.bizcal.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.ThemeUtil;

import java.lang.reflect.Constructor;

/**
 * Subclasses need a public constructor taking exactly (String, int, int,
 * OnPositiveButtonClickedListener, OnCancelListener), because showDialog finds it by reflection.
 */
public abstract class BaseAndroidDialogFragment extends DialogFragment {

	/**
	 * Interface for a callback that is invoked when the positive button is clicked
	 *
	 */
	public interface OnPositiveButtonClickedListener {
		public void onPositiveButtonClicked(Bundle button);
	}

	private final int mNegativeButtonText;
	private final int mPositiveButtonText;
	protected final DialogInterface.OnCancelListener mOnCancelListener;
	protected final OnPositiveButtonClickedListener mOnPositiveButtonClickedListener;
	protected final String mTitle;
	protected BaseActivity mActivity;


	/**
	 * Constructor for a dialog
	 * @param title The title of the dialog
	 * @param negativeButtonText The text of the negative button
	 * @param positiveButtonText The text of the positive button
	 * @param onPositiveButtonClickedListener The callback that is invoked when positive button is clicked
	 * @param onCancelListener The callback that is invoked when the dialog is cancelled
	 */
	protected BaseAndroidDialogFragment(final String title, final int negativeButtonText, final int positiveButtonText, final OnPositiveButtonClickedListener onPositiveButtonClickedListener, final DialogInterface.OnCancelListener onCancelListener) {
		mTitle = title;
		mNegativeButtonText = negativeButtonText;
		mPositiveButtonText = positiveButtonText;
		mOnPositiveButtonClickedListener = onPositiveButtonClickedListener;
		mOnCancelListener = onCancelListener;
		// Retaining the instance keeps the constructor's listeners across configuration changes.
		// Listeners cannot go into the arguments Bundle.
		this.setRetainInstance(true);
	}

	public static BaseAndroidDialogFragment showDialog(Class<? extends BaseAndroidDialogFragment> clazz, final BaseActivity activity, final Bundle arguments, final String title, final int negativeButtonText, final int positiveButtonText, final OnPositiveButtonClickedListener onPositiveButtonClickedListener, final DialogInterface.OnCancelListener onCancelListener) {
		// The class name is the tag, so there is at most one added dialog per subclass. If one is
		// already added, it is returned and the new arguments and listeners are ignored.
		final String tag = clazz.getName();
		FragmentManager fm = activity.getSupportFragmentManager();

		// Search for existing dialogFragment
		BaseAndroidDialogFragment dialogFragment = (BaseAndroidDialogFragment) fm
				.findFragmentByTag(tag);

		// If fragment is not existing -> create a new one
		if (dialogFragment == null || !dialogFragment.isAdded()) {

			// Create fragment via reflection
			Class<?>[] argumentType = new Class<?>[]{String.class, int.class, int.class, OnPositiveButtonClickedListener.class, DialogInterface.OnCancelListener.class};
			Object[] argument = new Object[]{title, negativeButtonText, positiveButtonText, onPositiveButtonClickedListener, onCancelListener};
			try {final Constructor c = clazz.getConstructor(argumentType);
				dialogFragment = (BaseAndroidDialogFragment) c.newInstance(argument);
				dialogFragment.setArguments(arguments);

				FragmentTransaction ft = fm.beginTransaction();

				ft.add(dialogFragment, tag);
				// Allows showing after the activity saved its state. In that case the add can be
				// lost on restore.
				ft.commitAllowingStateLoss();
			} catch (Exception ex) {
				// On any reflection or commit error, only a log entry is written. The caller gets
				// the fragment found earlier, or null.
				LogUtil.logE(tag, ex.getMessage());
			}
		}

		return dialogFragment;
	}

	/**
	 * Invokes onCancel() of the listener passed in constructor, with dialog
	 * @param dialog The dialog which is passed to onCancel()
	 */
	public void cancelDialog(DialogInterface dialog) {
		if(mOnCancelListener != null) {
			mOnCancelListener.onCancel(dialog);
		}
	}

	/**
	 * Creates the content view of the dialog
	 * @param context The context used to create the view
	 * @param savedInstanceState Bundle which is passed to create the root view.
	 * @return The content view of the dialog which is used for {@link AlertDialog.Builder#setView(View)}
	 */
	protected abstract View getContentView(Context context, Bundle savedInstanceState);

	/** Inflate a view while applying the theme from settings */
	protected View inflateThemedView(int layoutId) {
		// Theme 1 forces the BizCal style. Every other theme inflates with the activity's own
		// theme.
		if (Settings.Themecolor.getTheme(mActivity) == 1) {
		    ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(mActivity, R.style.Theme_BizCal);
		    return View.inflate(contextThemeWrapper, layoutId, null);
		} else {
		    return View.inflate(mActivity, layoutId, null);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		cancelDialog(dialog);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A retained fragment is attached again to each new host, so mActivity follows it.
		mActivity = (BaseActivity) getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a BaseActivity. mActivity is null before the first attach, so views
		// and the dialog can be built only after it.
		mActivity = (BaseActivity) getActivity();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View content = getContentView(mActivity, savedInstanceState);

		AlertDialog.Builder alertDialogBuilder;

		int theme = Settings.Themecolor.getTheme(mActivity);
		// Theme 1 and all non-dark themes share the light dialog style.
		if (theme == 1) {
			alertDialogBuilder = new AlertDialog.Builder(mActivity, R.style.Theme_BizCal_Android_Dialog_Light);
		} else if (ThemeUtil.isDarkTheme(theme)) {
			alertDialogBuilder = new AlertDialog.Builder(mActivity, R.style.Theme_BizCal_Android_Dialog_Dark);
		} else {
			alertDialogBuilder = new AlertDialog.Builder(mActivity, R.style.Theme_BizCal_Android_Dialog_Light);
		}

		alertDialogBuilder.setView(content)
			.setCancelable(true)
			.setTitle((mTitle == null) ? "" : mTitle);

		// A text resource of 0 means the button is left out. The same holds for the positive
		// button.
		if (mNegativeButtonText != 0) {
			alertDialogBuilder.setNegativeButton(mNegativeButtonText, (dialog, which) -> {
				Dialog dlg = getDialog();

				if (dlg != null) {
					// cancel() rather than dismiss(), so onCancel runs and the cancel listener is
					// notified.
					dlg.cancel();
				}
			});
		}

		if (mPositiveButtonText != 0) {
			alertDialogBuilder.setPositiveButton(mPositiveButtonText, (dialog, which) -> {
				onPositiveButtonClicked();
			});
		}

		AlertDialog ad = alertDialogBuilder.create();
		// Resize mode keeps the content visible above the soft keyboard.
		ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Prevent closing when clicking outside the dialog
		ad.setCanceledOnTouchOutside(false);

		return ad;
	}

	/**
	 * Clears the dismiss message of a retained dialog before its view is destroyed,
	 * so the dialog is not dismissed along with the view.
	 */
	@Override
	public void onDestroyView() {
		Dialog dialog = getDialog();

		if (dialog != null && getRetainInstance()) {
			dialog.setDismissMessage(null);
		}

		super.onDestroyView();
	}

	/** Convenience method to invoke the positive button by passing the values retrieved by {@link #returnValues()} */
	public void onPositiveButtonClicked() {
		if(mOnPositiveButtonClickedListener != null) {
			// returnValues() is called only when a listener is set. The dialog is dismissed either
			// way.
			mOnPositiveButtonClickedListener.onPositiveButtonClicked(returnValues());
		}

		dismissAllowingStateLoss();
	}

	/** Called in {@link #onPositiveButtonClicked()} to get the values of the positive interaction */
	protected abstract Bundle returnValues();
}
