package com.welmerel.bizcal.ui.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.ui.dialogs.history.HistoryDialogFragment;

/**
 * A pick list page in the app's dialog: an optional message above a list of items (colour dots and
 * secondary lines optional). OK hands the positive listener "content_selected_positions" (int[],
 * ascending) and, for a single choice, "content_selected_position" (-1 for none). With
 * finishOnTap a single-choice tap closes the page at once.
 */
public class ListPickerAndroidDialogFragment extends DialogContentFragment {

    private static final String KEY_SELECTED = "key.extra.selected.positions";

    private String mTitle;
    private String mMessage;
    private String[] mItems;
    private String[] mSecondary;
    private int[] mColors;
    private boolean mMultiSelect;
    private int mAccentPosition = -1;
    private int[] mInitialSelection;
    private boolean mFinishOnTap;
    private ListPickerDialogAdapter mAdapter;

    public ListPickerAndroidDialogFragment() {
    }

    public ListPickerAndroidDialogFragment(int negativeButtonText, int positiveButtonText, Fragment callerFragment,
                                           OnPositiveButtonClickedListener onPositiveButtonClickedListener,
                                           OnNegativeButtonClickedListener onNegativeButtonClickedListener,
                                           OnCancelledListener onCancelledListener,
                                           OnDialogFinishedListener onDialogFinishedListener, Object... additionalData) {
        super(negativeButtonText, positiveButtonText, callerFragment, onPositiveButtonClickedListener,
                onNegativeButtonClickedListener, onCancelledListener, onDialogFinishedListener);
        if (additionalData != null && additionalData.length == 9) {
            mTitle = (String) additionalData[0];
            mMessage = (String) additionalData[1];
            mItems = (String[]) additionalData[2];
            mColors = (int[]) additionalData[3];
            mMultiSelect = (boolean) additionalData[4];
            mAccentPosition = (int) additionalData[5];
            mInitialSelection = (int[]) additionalData[6];
            mFinishOnTap = (boolean) additionalData[7];
            mSecondary = (String[]) additionalData[8];
        }
    }

    /**
     * @param accentPosition    row shown in bold, -1 for none
     * @param selectedPositions rows selected at the start
     * @param finishOnTap       a tap on a row of a single-choice list closes the page
     * @param secondary         second line per row, or null
     */
    public static void showDialog(BaseActivity activity, Fragment callerFragment, String tag,
                                  OnPositiveButtonClickedListener listener, String message, String[] items, int[] colors,
                                  boolean multiSelect, int accentPosition, int[] selectedPositions, boolean finishOnTap,
                                  String[] secondary) {
        DialogContentFragment.showDialog(ListPickerAndroidDialogFragment.class, activity, callerFragment, tag,
                R.string.cancel, R.string.ok, listener, null, null, null,
                null, message, items, colors, multiSelect, accentPosition, selectedPositions, finishOnTap, secondary);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("key.extra.title");
            mMessage = savedInstanceState.getString("key.extra.message");
            mItems = savedInstanceState.getStringArray("key.extra.items");
            mSecondary = savedInstanceState.getStringArray("key.extra.secondary");
            mColors = savedInstanceState.getIntArray("key.extra.colors");
            mMultiSelect = savedInstanceState.getBoolean("key.extra.multi");
            mAccentPosition = savedInstanceState.getInt("key.extra.accent", -1);
            mFinishOnTap = savedInstanceState.getBoolean("key.extra.finish.on.tap");
            mInitialSelection = savedInstanceState.getIntArray(KEY_SELECTED);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("key.extra.title", mTitle);
        outState.putString("key.extra.message", mMessage);
        outState.putStringArray("key.extra.items", mItems);
        outState.putStringArray("key.extra.secondary", mSecondary);
        outState.putIntArray("key.extra.colors", mColors);
        outState.putBoolean("key.extra.multi", mMultiSelect);
        outState.putInt("key.extra.accent", mAccentPosition);
        outState.putBoolean("key.extra.finish.on.tap", mFinishOnTap);
        if (mAdapter != null) {
            outState.putIntArray(KEY_SELECTED, mAdapter.getSelectedPositions());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getTitle() {
        return mTitle;
    }

    @Override
    protected View getContentView(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (!TextUtils.isEmpty(mMessage)) {
            TextView message = new TextView(mActivity);
            int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    getResources().getDisplayMetrics()));
            message.setPadding(pad, pad, pad, pad / 2);
            message.setText(mMessage);
            layout.addView(message);
        }
        mAdapter = new ListPickerDialogAdapter(mActivity, this, mItems, mSecondary, mColors, null, null,
                mMultiSelect, true, mAccentPosition);
        mAdapter.setSelectedPositions(mInitialSelection, mMultiSelect);
        ListView list = new ListView(mActivity);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            mAdapter.selectPosition(position);
            if (mFinishOnTap && !mMultiSelect) {
                if (onPositiveButtonClicked()) {
                    finishDialogAndPopFragment(false);
                }
            }
        });
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    protected Bundle returnValues() {
        Bundle result = new Bundle();
        int[] selected = mAdapter != null ? mAdapter.getSelectedPositions() : new int[0];
        result.putIntArray("content_selected_positions", selected);
        if (!mMultiSelect) {
            result.putInt("content_selected_position", selected.length > 0 ? selected[0] : -1);
        }
        return result;
    }

    @Override
    protected void handleListenersOrientationChange(String tag) {
        if ("TAG:listpicker.dialog.fragment.load.history".equals(tag) && mCallerFragment instanceof HistoryDialogFragment) {
            setOnPositiveButtonClickedListener(((HistoryDialogFragment) mCallerFragment)::loadHistoryAndRefreshView);
        }
    }
}
