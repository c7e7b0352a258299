/*
 * Stand-in for androidx.wear.tiles:tiles-material (tiles 1.1), which no Maven repository reached
 * here serves. Only the members the project calls.
 */
package androidx.wear.tiles.material;

/** A color scheme of the material tile components. */
public class Colors {

    /** Material defaults: primary 0xFFAECBFA, on primary 0xFF303133, surface 0xFF303133, on surface 0xFFFFFFFF. */
    public static final Colors DEFAULT = new Colors(0xFFAECBFA, 0xFF303133, 0xFF303133, 0xFFFFFFFF);

    private final int mPrimary;
    private final int mOnPrimary;
    private final int mSurface;
    private final int mOnSurface;

    public Colors(int primary, int onPrimary, int surface, int onSurface) {
        mPrimary = primary;
        mOnPrimary = onPrimary;
        mSurface = surface;
        mOnSurface = onSurface;
    }

    public int getPrimary() {
        return mPrimary;
    }

    public int getOnPrimary() {
        return mOnPrimary;
    }

    public int getSurface() {
        return mSurface;
    }

    public int getOnSurface() {
        return mOnSurface;
    }
}
