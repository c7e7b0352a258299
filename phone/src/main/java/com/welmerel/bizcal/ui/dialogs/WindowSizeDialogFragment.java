/*
 * Shows a dialog that reports how close the current window is to a target size of 1150dp wide and
 * 920dp high, and it keeps that report up to date while the window is resized. showDialog checks
 * the configuration before asking the base class to show anything. getContentView inflates the
 * layout, keeps its two TextViews in fields and registers a layout-change listener. On every
 * layout pass that listener runs updateValues, which reads the configuration again and sets the
 * text and colour for each dimension separately.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;

public class WindowSizeDialogFragment extends DialogContentFragment {

    private TextView mWindowSizeHorizontal;
    private TextView mWindowSizeVertical;

    public static void showDialog(BaseActivity activity, Fragment targetFragment, String tag, OnPositiveButtonClickedListener listener) {
        Configuration conf = activity.getResources().getConfiguration();
        int currentWidth = conf.screenWidthDp;
        int currentHeight = conf.screenHeightDp;

        // The dialog is shown only if width is below 1150dp or height is below 920dp. If both targets
        // are reached, nothing is shown and the listener is never called.
        if(currentWidth < 1150 || currentHeight < 920) {
            // Passes 0 as the title argument and R.string.ok as the positive button text, with
            // null for the negative, cancel and finished listeners.
            DialogContentFragment.showDialog(WindowSizeDialogFragment.class, activity, targetFragment, tag, 0, R.string.ok, listener, null, null, null);
        }
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change or process restart.
     */
    public WindowSizeDialogFragment() {
        super();
    }

    public WindowSizeDialogFragment(int title, int positiveButtonText, Fragment targetFragment, OnPositiveButtonClickedListener listener, OnNegativeButtonClickedListener onNegativeButtonClickedListener,
                             OnCancelledListener onCancelledListener, OnDialogFinishedListener onDialogFinishedListener, Object... content) {
        super(title, positiveButtonText, targetFragment, listener, onNegativeButtonClickedListener, onCancelledListener, onDialogFinishedListener);
    }

    @Override
    protected View getContentView(Bundle previousState) {
        View view = inflateThemedView(mActivity, R.layout.dialog_window_size);
        mWindowSizeHorizontal = (TextView) view.findViewById(R.id.dialog_window_size_horizontal);
        mWindowSizeVertical = (TextView) view.findViewById(R.id.dialog_window_size_vertical);
        // The listener ignores the bounds it is given and reads the configuration's dp sizes
        // instead. It also fires on the first layout, which fills the texts before the user sees
        // them, and again after every resize.
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> updateValues());
        return view;
    }

    private void updateValues() {
        Configuration currentConfig = getResources().getConfiguration();
        int currentWidth = currentConfig.screenWidthDp;
        int currentHeight = currentConfig.screenHeightDp;

        if(currentWidth < 1150) {
            // Floor keeps the number below 100 until the target is reached. For example, 800dp
            // gives 800 / 1150 = 0.6956, which shows as 69. 1149dp gives 99.
            String text = getString(R.string.window_size_width_prozentual, (int)Math.floor(((float)currentWidth / (float)1150) * 100));
            mWindowSizeHorizontal.setText(text);
            mWindowSizeHorizontal.setTextColor(getResources().getColor(R.color.red));
        } else {
            mWindowSizeHorizontal.setText(getString(R.string.window_width_reached));
            mWindowSizeHorizontal.setTextColor(getResources().getColor(R.color.brand_green));
        }

        if(currentHeight < 920) {
            // Same calculation against 920dp. For example, 600dp gives 600 / 920 = 0.652, which
            // shows as 65.
            String text = getString(R.string.window_size_height_prozentual, (int)Math.floor(((float)currentHeight / (float)920) * 100));
            mWindowSizeVertical.setText(text);
            mWindowSizeVertical.setTextColor(getResources().getColor(R.color.red));
        } else {
            mWindowSizeVertical.setText(getString(R.string.window_height_reached));
            mWindowSizeVertical.setTextColor(getResources().getColor(R.color.brand_green));
        }
    }

    @Override
    protected Bundle returnValues() {
        return null;
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected void handleListenersOrientationChange(String defaultTag) {}

    @Override
    public boolean handleShortcuts(int keyCode, KeyEvent event) {
        // Enter acts on the positive button only while it is enabled. Returning false passes the
        // key back to the wrapper's key listener, so the dialog handles it as usual.
        if(keyCode == KeyEvent.KEYCODE_ENTER && isPositiveButtonEnabled()) {
            mPositiveButton.performClick();
            return true;
        }
        return false;
    }

    @Override
    protected boolean showHomeIcon() {
        return false;
    }
}
