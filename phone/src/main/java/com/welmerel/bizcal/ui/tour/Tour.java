package com.welmerel.bizcal.ui.tour;

import android.content.Context;

/**
 * A sequence of pages shown by TourActivity: the app tour or the "what's new" tour of a version.
 * Subclasses choose their pages in {@link #initTour(boolean, Context)} (or in the constructor),
 * usually ending with {@link NormalTour.ProPage} for users without pro.
 */
public abstract class Tour {

    private int mTourVersion;
    private TourPage[] mTourPages = new TourPage[0];

    protected Tour() {
    }

    /** A tour whose version and pages are fixed. */
    protected Tour(int tourVersion, TourPage... tourPages) {
        setTourVersion(tourVersion);
        setTourPages(tourPages);
    }

    /** Chooses the pages; the default does nothing (the pages came with the constructor). */
    public void initTour(boolean proFeaturesActivated) {
    }

    /** Chooses the pages; tours that need no context override {@link #initTour(boolean)}. */
    public void initTour(boolean proFeaturesActivated, Context context) {
        initTour(proFeaturesActivated);
    }

    /** The app version (without dots, e.g. 2270 for 2.27.0) whose changes the tour presents. */
    public int getTourVersion() {
        return mTourVersion;
    }

    protected void setTourVersion(int tourVersion) {
        mTourVersion = tourVersion;
    }

    public TourPage[] getTourPages() {
        return mTourPages.clone();
    }

    protected void setTourPages(TourPage... tourPages) {
        mTourPages = tourPages != null ? tourPages.clone() : new TourPage[0];
    }

    public int getPageCount() {
        return mTourPages.length;
    }

    /** The page at {@code position}, or null outside the tour. */
    public TourPage getPage(int position) {
        return position >= 0 && position < mTourPages.length ? mTourPages[position] : null;
    }
}
