package com.welmerel.bizcal.ui.content.detailfragment;

import android.view.View;

/**
 * Told by the cards of a detail page (map, attendees) when their content changed size or
 * became visible, so the page can re-measure and the pager indicator can follow.
 */
public interface DetailViewChangeListener {

    /** The card's content changed (loaded, expanded, collapsed). */
    void onDetailViewChanged();

    /** The card is now shown on screen. */
    void onViewVisible(View view);
}
