package com.welmerel.bizcal.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

/**
 * Base of the views MainActivity shows in its content area (year, month, week, day, agenda,
 * tasks, birthdays, detail, accounts, ...). The activity asks the current view which drawer
 * position it stands for and how the toolbar, the favourite bar and the main menu shall look, and
 * tells it when the shown time changed.
 */
public abstract class BaseContentFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A view's own menu is on from the start; MainActivity turns it off while a detail view covers it.
        setHasOptionsMenu(true);
    }

    /** The drawer position of this view (0 year, 1 month, 2 week, 3 day, 4 agenda, ...). */
    public abstract int getFragmentPosition();

    /** Whether and how the favourite bar is shown with this view (0 hides it). */
    public abstract int showFavoriteBar();

    /** True when the toolbar shows a back arrow instead of the drawer icon. */
    public abstract boolean showUpIndicator();

    /** True when the activity's main menu (today, create, search, ...) belongs to this view. */
    public abstract boolean showMainMenu();

    /**
     * The activity's shown time changed; views that follow it override this or
     * {@link #updateShownTime(boolean, boolean)}.
     */
    public void updateShownTime(boolean moveTime) {
    }

    /** As {@link #updateShownTime(boolean)}, with a second flag whose meaning is the view's own. */
    public void updateShownTime(boolean moveTime, boolean secondFlag) {
        updateShownTime(moveTime);
    }

    /** Keyboard shortcut of the activity; true when this view handled it. */
    public boolean handleShortcuts(int keyCode, KeyEvent event) {
        return false;
    }

    /** True while the view runs its own action mode (selection, drag and drop). */
    public boolean hasActiveActionMode() {
        return false;
    }
}
