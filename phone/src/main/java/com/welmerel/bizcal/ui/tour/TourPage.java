package com.welmerel.bizcal.ui.tour;

/**
 * One page of a {@link Tour} as TourFragment shows it: a header image (with optional text
 * overlays), a primary and a secondary block (title and bullet list) and optional buttons. All
 * texts, images and colours are resource ids; 0 leaves the part out.
 */
public class TourPage {

    /** Drawable of the header; 0 for none. */
    protected final int headerImage;
    /** Whether a shadow separates the header image from the text below. */
    protected final boolean showHeaderImageShadow;
    /** Whether the header image is an illustration, shown whole instead of cropped to the width. */
    protected final boolean headerImageIsIllustration;

    /** Short text over the header image. */
    protected int textOverlay;
    /** Larger welcome text over the header image. */
    protected int extendedTextOverlay;

    protected int primaryTitle;
    protected int[] primaryText;
    /** Colour resource of the primary bullets; 0 for the text colour. */
    protected int primaryBulletColor;

    protected int secondaryTitle;
    protected int[] secondaryText;
    protected int secondaryBulletColor;

    /** Whether the page offers the pro version (for users without it). */
    protected boolean showProButton;
    /** Label and icon of a button that switches the presented feature on; 0 for no button. */
    protected int activateFeatureLabel;
    protected int activateFeatureIcon;

    /** Whether the page asks for a rating. */
    protected boolean showRateUs;
    /** Whether the page advertises the calendar store. */
    protected boolean showCalendarStore;

    public TourPage(int headerImage) {
        this(headerImage, true, false);
    }

    public TourPage(int headerImage, boolean showHeaderImageShadow) {
        this(headerImage, showHeaderImageShadow, false);
    }

    public TourPage(int headerImage, boolean showHeaderImageShadow, boolean headerImageIsIllustration) {
        this.headerImage = headerImage;
        this.showHeaderImageShadow = showHeaderImageShadow;
        this.headerImageIsIllustration = headerImageIsIllustration;
    }

    public int getHeaderImage() {
        return headerImage;
    }

    public boolean isShowHeaderImageShadow() {
        return showHeaderImageShadow;
    }

    public boolean isHeaderImageIllustration() {
        return headerImageIsIllustration;
    }

    public int getTextOverlay() {
        return textOverlay;
    }

    public int getExtendedTextOverlay() {
        return extendedTextOverlay;
    }

    public int getPrimaryTitle() {
        return primaryTitle;
    }

    public int[] getPrimaryText() {
        return primaryText;
    }

    public int getPrimaryBulletColor() {
        return primaryBulletColor;
    }

    public int getSecondaryTitle() {
        return secondaryTitle;
    }

    public int[] getSecondaryText() {
        return secondaryText;
    }

    public int getSecondaryBulletColor() {
        return secondaryBulletColor;
    }

    public boolean isShowProButton() {
        return showProButton;
    }

    public int getActivateFeatureLabel() {
        return activateFeatureLabel;
    }

    public int getActivateFeatureIcon() {
        return activateFeatureIcon;
    }

    public boolean isShowRateUs() {
        return showRateUs;
    }

    public boolean isShowCalendarStore() {
        return showCalendarStore;
    }
}
