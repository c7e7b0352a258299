package com.welmerel.bizcal.util;

/**
 * Which feature a "go pro" dialog opened for, so it can show that feature first. Passed to
 * GoProDialogFragment.createBundle together with the package (ProUtil's package bits) that holds
 * it.
 */
public final class ProFeatureSet {

    public static final int FEATURE_SET_NONE = 0;
    /** Selecting several items at once (creation and manipulation package). */
    public static final int FEATURE_SET_MULTI_SELECT = 1;
    /** Moving and copying items by drag and drop (creation and manipulation package). */
    public static final int FEATURE_SET_DRAG_N_DROP = 2;

    private ProFeatureSet() {
    }
}
