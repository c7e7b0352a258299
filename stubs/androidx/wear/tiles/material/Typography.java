/*
 * Stand-in for androidx.wear.tiles:tiles-material (tiles 1.1), which no Maven repository reached
 * here serves. Only the members the project calls.
 */
package androidx.wear.tiles.material;

/** Text styles; the values are those of the material library (the code also passes them as numbers). */
public final class Typography {
    public static final int TYPOGRAPHY_DISPLAY1 = 1;
    public static final int TYPOGRAPHY_DISPLAY2 = 2;
    public static final int TYPOGRAPHY_DISPLAY3 = 3;
    public static final int TYPOGRAPHY_TITLE1 = 4;
    public static final int TYPOGRAPHY_TITLE2 = 5;
    public static final int TYPOGRAPHY_TITLE3 = 6;
    public static final int TYPOGRAPHY_BODY1 = 7;
    public static final int TYPOGRAPHY_BODY2 = 8;
    public static final int TYPOGRAPHY_BUTTON = 9;
    public static final int TYPOGRAPHY_CAPTION1 = 10;
    public static final int TYPOGRAPHY_CAPTION2 = 11;
    public static final int TYPOGRAPHY_CAPTION3 = 12;

    private Typography() {
    }
}
