/*
 * Stand-in for androidx.wear.tiles (tiles 1.1, the pre-protolayout builder API), which no Maven
 * repository reached here serves. Only the members the project calls; the builders keep plain
 * values so tests can read the built tile the way the tile host would render it.
 */
package androidx.wear.tiles;

/** Sizes of tile elements: fixed dp, expand to the parent, or wrap the content. */
public final class DimensionBuilders {

    private DimensionBuilders() {
    }

    public interface ContainerDimension {
    }

    public interface ImageDimension {
    }

    public interface SpacerDimension {
    }

    public static DpProp dp(float value) {
        return new DpProp(value);
    }

    public static ExpandedDimensionProp expand() {
        return new ExpandedDimensionProp();
    }

    public static WrappedDimensionProp wrap() {
        return new WrappedDimensionProp();
    }

    public static final class DpProp implements ContainerDimension, ImageDimension, SpacerDimension {
        private final float mValue;

        DpProp(float value) {
            mValue = value;
        }

        public float getValue() {
            return mValue;
        }

        @Override
        public String toString() {
            return mValue + "dp";
        }
    }

    public static final class ExpandedDimensionProp implements ContainerDimension, ImageDimension {
        @Override
        public String toString() {
            return "expand";
        }
    }

    public static final class WrappedDimensionProp implements ContainerDimension {
        @Override
        public String toString() {
            return "wrap";
        }
    }
}
