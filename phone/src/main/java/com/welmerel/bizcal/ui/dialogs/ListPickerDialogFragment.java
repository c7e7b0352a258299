package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;


import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseDialogFragment;

import java.util.ArrayList;

/**
 * A pick list in a DialogActivity. Single choice (createBundle without selected positions): a tap
 * on a row finishes with RESULT_OK and "selected_position". Multi choice (createBundle with
 * selected positions): rows toggle, OK finishes with "selected_positions" (ascending). A single
 * choice also returns the picked row's text as "title". Cancel finishes with RESULT_CANCELED.
 */
public class ListPickerDialogFragment extends BaseDialogFragment {

    private static final String KEY_TITLE = "list.picker.title";
    private static final String KEY_PRIMARY = "list.picker.primary";
    private static final String KEY_SECONDARY = "list.picker.secondary";
    private static final String KEY_COLORS = "list.picker.colors";
    private static final String KEY_ACCENT = "list.picker.accent.position";
    private static final String KEY_SELECTED = "list.picker.selected.positions";
    private static final String KEY_MULTI = "list.picker.multi";

    private ListPickerDialogAdapter mAdapter;

    /** The adapter of a pick list shown outside the dialog (e.g. inline in a settings page). */
    public static class ListAdapter extends ListPickerDialogAdapter {
        public ListAdapter(Context context, String[] items, boolean multiSelect) {
            super(context, null, items, null, null, null, null, multiSelect, true, -1);
        }
    }

    /** A single-choice list of items. */
    public static Bundle createBundle(String title, String[] items) {
        return createBundle(title, items, null, null, -1, -1);
    }

    /**
     * A single-choice list with secondary lines and colour dots.
     *
     * @param accentPosition   row shown in bold (e.g. "create new"), -1 for none
     * @param selectedPosition row shown as selected, -1 for none
     */
    public static Bundle createBundle(String title, String[] primary, String[] secondary, int[] colors,
                                      int accentPosition, int selectedPosition) {
        Bundle b = new Bundle();
        b.putString(KEY_TITLE, title);
        b.putStringArray(KEY_PRIMARY, primary);
        b.putStringArray(KEY_SECONDARY, secondary);
        b.putIntArray(KEY_COLORS, colors);
        b.putInt(KEY_ACCENT, accentPosition);
        b.putIntArray(KEY_SELECTED, selectedPosition >= 0 ? new int[]{selectedPosition} : new int[0]);
        b.putBoolean(KEY_MULTI, false);
        return b;
    }

    /** A multi-choice list; selectedPositions are checked at the start. */
    public static Bundle createBundle(String title, String[] primary, String[] secondary, int[] colors,
                                      int[] selectedPositions) {
        Bundle b = createBundle(title, primary, secondary, colors, -1, -1);
        b.putIntArray(KEY_SELECTED, selectedPositions != null ? selectedPositions : new int[0]);
        b.putBoolean(KEY_MULTI, true);
        return b;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNegativeButton(R.string.cancel, v -> callFinish());
        if (isMultiChoice()) {
            setPositiveButton(R.string.ok, v -> finishWithSelection());
        }
    }

    private boolean isMultiChoice() {
        return getArguments() != null && getArguments().getBoolean(KEY_MULTI);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        boolean multi = isMultiChoice();
        mAdapter = new ListPickerDialogAdapter(mActivity, this, args.getStringArray(KEY_PRIMARY),
                args.getStringArray(KEY_SECONDARY), args.getIntArray(KEY_COLORS), null, notSelectable(args),
                multi, multi, args.getInt(KEY_ACCENT, -1));
        int[] selected = savedInstanceState != null ? savedInstanceState.getIntArray(KEY_SELECTED) : args.getIntArray(KEY_SELECTED);
        if (multi) {
            mAdapter.setSelectedPositions(selected, true);
        }
        ListView list = new ListView(mActivity);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (multi) {
                mAdapter.selectPosition(position);
            } else if (mAdapter.isEnabled(position)) {
                Intent result = new Intent();
                result.putExtra("selected_position", position);
                // the picked row's text (an address, number or link the caller acts on)
                result.putExtra("title", (String) mAdapter.getItem(position));
                mActivity.finish(Activity.RESULT_OK, result);
            }
        });
        return list;
    }

    /** A row with an empty primary text is a header (e.g. a question), not a choice. */
    private static ArrayList<Integer> notSelectable(Bundle args) {
        ArrayList<Integer> result = new ArrayList<>();
        String[] primary = args.getStringArray(KEY_PRIMARY);
        if (primary != null) {
            for (int i = 0; i < primary.length; i++) {
                if (primary[i] == null || primary[i].isEmpty()) {
                    result.add(i);
                }
            }
        }
        return result;
    }

    private void finishWithSelection() {
        Intent result = new Intent();
        result.putExtra("selected_positions", mAdapter.getSelectedPositions());
        mActivity.finish(Activity.RESULT_OK, result);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAdapter != null) {
            outState.putIntArray(KEY_SELECTED, mAdapter.getSelectedPositions());
        }
    }

    @Override
    public String getTitle(Resources resources) {
        return getArguments() != null ? getArguments().getString(KEY_TITLE) : null;
    }

    @Override
    public void callFinish() {
        mActivity.finish(Activity.RESULT_CANCELED, null);
    }
}
