package com.welmerel.bizcal.ui.changelog;

/**
 * One page of the view-based changelog (ChangelogFragment), kept as JSON in the fragment's
 * arguments. Resource fields hold -1 when unset.
 */
public class ChangelogPage {
    public int image = -1;
    public boolean imageNeedsPadding;
    public int imageOverlay = -1;
    public int textOverlay = -1;
    public int extendedTextOverlay = -1;
    public boolean bottom;
    public int primaryTitle = -1;
    public int[] primaryText = new int[0];
    public int primaryBulletColor = -1;
    public int secondaryTitle = -1;
    public int[] secondaryText = new int[0];
    public int secondaryBulletColor = -1;
    public boolean showProButton;
    public int activateFeatureLabel = -1;
    public int activateFeatureIcon = -1;
}
