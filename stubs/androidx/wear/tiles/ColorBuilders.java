/*
 * Stand-in for androidx.wear.tiles (tiles 1.1, the pre-protolayout builder API), which no Maven
 * repository reached here serves. Only the members the project calls; the builders keep plain
 * values so tests can read the built tile the way the tile host would render it.
 */
package androidx.wear.tiles;

/** Colors of tile elements. */
public final class ColorBuilders {

    private ColorBuilders() {
    }

    public static ColorProp argb(int argb) {
        return new ColorProp.Builder().setArgb(argb).build();
    }

    /** An ARGB color. */
    public static final class ColorProp {
        private final int mArgb;

        ColorProp(int argb) {
            mArgb = argb;
        }

        public int getArgb() {
            return mArgb;
        }

        public static final class Builder {
            private int mArgb;

            public Builder setArgb(int argb) {
                mArgb = argb;
                return this;
            }

            public ColorProp build() {
                return new ColorProp(mArgb);
            }
        }
    }
}
