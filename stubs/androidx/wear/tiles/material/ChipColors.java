/*
 * Stand-in for androidx.wear.tiles:tiles-material (tiles 1.1), which no Maven repository reached
 * here serves. Only the members the project calls.
 */
package androidx.wear.tiles.material;

import androidx.wear.tiles.ColorBuilders.ColorProp;

/** Colors of a chip. */
public class ChipColors {

    private final ColorProp mBackgroundColor;
    private final ColorProp mContentColor;
    private final ColorProp mSecondaryContentColor;

    public ChipColors(ColorProp backgroundColor, ColorProp contentColor, ColorProp secondaryContentColor) {
        mBackgroundColor = backgroundColor;
        mContentColor = contentColor;
        mSecondaryContentColor = secondaryContentColor;
    }

    /** Surface background with on-surface content, as the material library defines them. */
    public static ChipColors secondaryChipColors(Colors colors) {
        ColorProp onSurface = new ColorProp.Builder().setArgb(colors.getOnSurface()).build();
        return new ChipColors(new ColorProp.Builder().setArgb(colors.getSurface()).build(), onSurface, onSurface);
    }

    public ColorProp getBackgroundColor() {
        return mBackgroundColor;
    }

    public ColorProp getContentColor() {
        return mContentColor;
    }

    public ColorProp getSecondaryContentColor() {
        return mSecondaryContentColor;
    }
}
