/*
 * Stand-in for androidx.wear.tiles (tiles 1.1, the pre-protolayout builder API), which no Maven
 * repository reached here serves. Only the members the project calls; the builders keep plain
 * values so tests can read the built tile the way the tile host would render it.
 */
package androidx.wear.tiles;

/** The screen the tile is shown on. */
public final class DeviceParametersBuilders {

    public static final int SCREEN_SHAPE_UNDEFINED = 0;
    public static final int SCREEN_SHAPE_ROUND = 1;
    public static final int SCREEN_SHAPE_RECT = 2;

    private DeviceParametersBuilders() {
    }

    public static final class DeviceParameters {
        private final int mScreenWidthDp;
        private final int mScreenHeightDp;
        private final float mScreenDensity;
        private final int mScreenShape;

        DeviceParameters(int screenWidthDp, int screenHeightDp, float screenDensity, int screenShape) {
            mScreenWidthDp = screenWidthDp;
            mScreenHeightDp = screenHeightDp;
            mScreenDensity = screenDensity;
            mScreenShape = screenShape;
        }

        public int getScreenWidthDp() {
            return mScreenWidthDp;
        }

        public int getScreenHeightDp() {
            return mScreenHeightDp;
        }

        public float getScreenDensity() {
            return mScreenDensity;
        }

        public int getScreenShape() {
            return mScreenShape;
        }

        public static final class Builder {
            private int mScreenWidthDp;
            private int mScreenHeightDp;
            private float mScreenDensity = 1f;
            private int mScreenShape = SCREEN_SHAPE_UNDEFINED;

            public Builder setScreenWidthDp(int screenWidthDp) {
                mScreenWidthDp = screenWidthDp;
                return this;
            }

            public Builder setScreenHeightDp(int screenHeightDp) {
                mScreenHeightDp = screenHeightDp;
                return this;
            }

            public Builder setScreenDensity(float screenDensity) {
                mScreenDensity = screenDensity;
                return this;
            }

            public Builder setScreenShape(int screenShape) {
                mScreenShape = screenShape;
                return this;
            }

            public DeviceParameters build() {
                return new DeviceParameters(mScreenWidthDp, mScreenHeightDp, mScreenDensity, mScreenShape);
            }
        }
    }
}
