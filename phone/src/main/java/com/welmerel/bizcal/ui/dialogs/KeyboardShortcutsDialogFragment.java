/*
 * Lists the app's keyboard shortcuts under five headlines inside a dialog. Each category is a
 * two-row table of string ids: row 0 holds the action labels and row 1 the matching key texts,
 * paired by index. getContentView resolves the headline size and padding, then appends each
 * headline followed by its rows to one LinearLayout, so the order of calls is the display order.
 * Enter clicks the positive button while it is enabled.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;

public class KeyboardShortcutsDialogFragment extends DialogContentFragment {

	/**
	 * Both rows of every table must have the same length. addShortCutsForCategory loops over row
	 * 0, so a shorter row 1 throws and extra row-1 entries are never shown. This table has 9
	 * pairs.
	 */
	private static final int[][] GENERAL_SHORTCUTS = new int[][]{
			                               {R.string.go_back, R.string.new_event, R.string.new_task,
			                                       R.string.today, R.string.go_to, R.string.search_in_view, R.string.print,
			                                       R.string.pro_package_details_templates_headline, R.string.keyboard_shortcut_next_previous
			                               },
			                               {R.string.keyboard_shortcut_esc, R.string.keyboard_shortcut_ctrl_n, R.string.keyboard_shortcut_alt_n,
					                               R.string.keyboard_shortcut_ctrl_t, R.string.keyboard_shortcut_ctrl_g, R.string.keyboard_shortcut_ctrl_f, R.string.keyboard_shortcut_ctrl_p,
					                               R.string.keyboard_shortcut_ctrl_q, R.string.keyboard_shortcut_ctrl_arrow_keys
			                               }

	};

	/**
	 * Twelve pairs, each view paired with its Alt key at the same index.
	 */
	private static final int[][] MAIN_NAVIGATION = new int[][]{
			                               {R.string.year, R.string.month, R.string.week, R.string.day,
					                               R.string.agenda, R.string.tasks, R.string.search, R.string.birthdays, R.string.invites,
					                               R.string.calendars_tasklists, R.string.settings, R.string.help
			                               },
			                               {R.string.keyboard_shortcut_alt_y, R.string.keyboard_shortcut_alt_m, R.string.keyboard_shortcut_alt_w,
					                               R.string.keyboard_shortcut_alt_d, R.string.keyboard_shortcut_alt_a, R.string.keyboard_shortcut_alt_t,
					                               R.string.keyboard_shortcut_alt_f, R.string.keyboard_shortcut_alt_b, R.string.keyboard_shortcut_alt_i,
					                               R.string.keyboard_shortcut_alt_c, R.string.keyboard_shortcut_alt_s, R.string.keyboard_shortcut_alt_h
			                               }
	};

	/**
	 * Six pairs, with the same layout as the other tables.
	 */
	private static final int[][] WEEK_DAY_VIEW = new int[][]{
			                             {R.string.widget_daystoshow, R.string.menu_drag_and_drop_copy, R.string.menu_drag_and_drop_move,
					                             R.string.attachment_snackbar_start_multi_selection, R.string.delete_in_drag_and_drop_mode, R.string.undo_in_drag_and_drop_mode
			                             },
			                             {R.string.keyboard_shortcut_ctrl_1_9, R.string.keyboard_shortcut_ctrl_c, R.string.keyboard_shortcut_ctrl_m,
					                             R.string.keyboard_shortcut_ctrl_s, R.string.keyboard_shortcut_ctrl_d, R.string.keyboard_shortcut_ctrl_u
			                             }
	};

	/**
	 * A single pair.
	 */
	private static final int[][] MONTH_VIEW = new int[][]{
			                          {R.string.number_of_weeks},
			                          {R.string.keyboard_shortcut_ctrl_1_8}
	};

	/**
	 * Six pairs; the same key text can appear in more than one category.
	 */
	private static final int[][] AGENDA_TASKS_VIEW = new int[][] {
			                               {R.string.edit_event, R.string.delete, R.string.move_event_to, R.string.copy, R.string.copy_multi_event, R.string.mark_date_range_agenda},
			                               {R.string.keyboard_shortcut_ctrl_e, R.string.keyboard_shortcut_ctrl_d , R.string.keyboard_shortcut_ctrl_m , R.string.keyboard_shortcut_ctrl_c, R.string.keyboard_shortcut_ctrl_v, R.string.keyboard_shortcut_ctrl_r}
	};

	/**
	 * These ids are resolved to pixel values in getContentView, before any headline is added.
	 */
	private final static int HEADLINE_PADDING_ID = R.dimen.agenda_item_padding;

    private final static int HEADLINE_FONT_SIZE_ID = R.dimen.agenda_item_text_primary;

    private int mPaddingHeadline;

    /**
     * Holds pixels, which is why addHeadlineView sets the size with COMPLEX_UNIT_PX.
     */
    private float mTextSizeHeadline;

	private LinearLayout mLayout;

	public static void showDialog(BaseActivity activity, Fragment fragment, String addToTransaction, OnPositiveButtonClickedListener listener) {
		// Passes title id 0 and an OK button; all other listeners are null.
		showDialog(KeyboardShortcutsDialogFragment.class, activity, fragment, addToTransaction, 0, R.string.ok, listener, null, null, null);
	}

	/**
	 * The framework recreates fragments through a public no-argument constructor, so this one is
	 * required.
	 */
	public KeyboardShortcutsDialogFragment() {
	}

	/**
	 * The extra params are accepted but not used.
	 */
	public KeyboardShortcutsDialogFragment(int titleId, int positiveButtonTextId, Fragment fragment,
			OnPositiveButtonClickedListener positiveListener,
			OnNegativeButtonClickedListener negativeListener,
			OnCancelledListener cancelledListener,
			OnDialogFinishedListener finishedListener, Object... params) {
		super(titleId, positiveButtonTextId, fragment, positiveListener, negativeListener, cancelledListener, finishedListener);
	}

	/**
	 * The first headline keeps its default top padding. Later headlines get mPaddingHeadline above
	 * them to separate them from the rows before, and every headline gets it below.
	 */
	private void addHeadlineView(int textId, boolean isFirstHeadline) {
	    TextView textView = new TextView(mActivity);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeHeadline);
        textView.setText(textId);
        textView.setPadding(textView.getPaddingStart(), (isFirstHeadline ? textView.getPaddingTop() : mPaddingHeadline), textView.getPaddingEnd(), mPaddingHeadline);
        mLayout.addView(textView);
    }

    private void addShortCutsForCategory(int[][] categoryShortcuts) {
        // The row count comes from row 0 alone.
        for(int i = 0; i < categoryShortcuts[0].length; i++) {
            int resource = R.layout.dialog_keyboard_shortcuts_item;
            // Each row is inflated on its own and appended after whatever mLayout already holds.
            View view = View.inflate(mActivity, resource, null);
           TextView title = view.findViewById(R.id.dialog_keyboard_shortcurts_item_title);
            TextView keyboardShortcut = view.findViewById(R.id.dialog_keyboard_shortcurts_item_key);
            title.setText(categoryShortcuts[0][i]);
            keyboardShortcut.setText(categoryShortcuts[1][i]);
            mLayout.addView(view);
        }
    }


    @Override
    protected View getContentView(final Bundle savedInstanceState) {
        int layout = R.layout.dialog_keyboard_shortcuts;

        View view =  inflateThemedView(mActivity, layout);

        // Rounded to whole pixels because setPadding takes ints.
        mPaddingHeadline = Math.round(mActivity.getResources().getDimension(HEADLINE_PADDING_ID));

        mTextSizeHeadline = mActivity.getResources().getDimension(HEADLINE_FONT_SIZE_ID);

		// mLayout must be set before any add call, since both helpers append to it.
		mLayout = view.findViewById(R.id.dialog_keyboard_shortcurts_layout);

        // Only this first headline passes true.
        addHeadlineView(R.string.preference_category_general_shortcuts, true);
        addShortCutsForCategory(GENERAL_SHORTCUTS);

        addHeadlineView(R.string.preference_category_navigation_shortcuts, false);
        addShortCutsForCategory(MAIN_NAVIGATION);

        addHeadlineView(R.string.pref_ui_fontsize_week, false);
        addShortCutsForCategory(WEEK_DAY_VIEW);

        addHeadlineView(R.string.month_view, false);
        addShortCutsForCategory(MONTH_VIEW);

        addHeadlineView(R.string.preference_category_detail_agenda_tasks_shortcuts, false);
		addShortCutsForCategory(AGENDA_TASKS_VIEW);

        return view;
    }

    @Override
    protected Bundle returnValues() {
        // The dialog is informational, so it returns no values.
        return null;
    }

    @Override
    protected void handleListenersOrientationChange(String addToTransaction) {
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected boolean showHomeIcon() {
        return false;
    }

	@Override
	public boolean handleShortcuts(int keyCode, KeyEvent event) {
		// Returning true consumes Enter only when the click happens. Otherwise the key is left
		// unhandled.
		if(keyCode == KeyEvent.KEYCODE_ENTER) {
			if(isPositiveButtonEnabled()) {
				mPositiveButton.performClick();
				return true;
			}
		}
		return false;
	}
}
