/*
 * Stand-in for androidx.wear.tiles:tiles-material (tiles 1.1), which no Maven repository reached
 * here serves. Only the members the project calls.
 */
package androidx.wear.tiles.material;

import androidx.wear.tiles.ColorBuilders.ColorProp;

/** Background and content color of a button. */
public class ButtonColors {

    private final ColorProp mBackgroundColor;
    private final ColorProp mContentColor;

    public ButtonColors(ColorProp backgroundColor, ColorProp contentColor) {
        mBackgroundColor = backgroundColor;
        mContentColor = contentColor;
    }

    public static ButtonColors primaryButtonColors(Colors colors) {
        return new ButtonColors(new ColorProp.Builder().setArgb(colors.getPrimary()).build(),
                new ColorProp.Builder().setArgb(colors.getOnPrimary()).build());
    }

    public ColorProp getBackgroundColor() {
        return mBackgroundColor;
    }

    public ColorProp getContentColor() {
        return mContentColor;
    }
}
