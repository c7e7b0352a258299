/*
 * Stand-in for androidx.wear.tiles (tiles 1.1, the pre-protolayout builder API), which no Maven
 * repository reached here serves. Only the members the project calls; the builders keep plain
 * values so tests can read the built tile the way the tile host would render it.
 */
package androidx.wear.tiles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The elements a tile layout is made of. */
public final class LayoutElementBuilders {

    public static final int HORIZONTAL_ALIGN_UNDEFINED = 0;
    public static final int HORIZONTAL_ALIGN_LEFT = 1;
    public static final int HORIZONTAL_ALIGN_CENTER = 2;
    public static final int HORIZONTAL_ALIGN_RIGHT = 3;
    public static final int HORIZONTAL_ALIGN_START = 4;
    public static final int HORIZONTAL_ALIGN_END = 5;

    public static final int VERTICAL_ALIGN_UNDEFINED = 0;
    public static final int VERTICAL_ALIGN_TOP = 1;
    public static final int VERTICAL_ALIGN_CENTER = 2;
    public static final int VERTICAL_ALIGN_BOTTOM = 3;

    private LayoutElementBuilders() {
    }

    /** Any element of a layout. */
    public interface LayoutElement {
    }

    /** The root of a timeline entry. */
    public static final class Layout {
        private final LayoutElement mRoot;

        private Layout(LayoutElement root) {
            mRoot = root;
        }

        public static Layout fromLayoutElement(LayoutElement root) {
            return new Layout(root);
        }

        public LayoutElement getRoot() {
            return mRoot;
        }
    }

    /** Column, Row and Box: an element holding others. */
    public abstract static class Container implements LayoutElement {
        private final DimensionBuilders.ContainerDimension mWidth;
        private final DimensionBuilders.ContainerDimension mHeight;
        private final int mHorizontalAlignment;
        private final int mVerticalAlignment;
        private final ModifiersBuilders.Modifiers mModifiers;
        private final List<LayoutElement> mContents;

        Container(ContainerBuilder<?, ?> builder) {
            mWidth = builder.mWidth;
            mHeight = builder.mHeight;
            mHorizontalAlignment = builder.mHorizontalAlignment;
            mVerticalAlignment = builder.mVerticalAlignment;
            mModifiers = builder.mModifiers;
            mContents = Collections.unmodifiableList(new ArrayList<>(builder.mContents));
        }

        public DimensionBuilders.ContainerDimension getWidth() {
            return mWidth;
        }

        public DimensionBuilders.ContainerDimension getHeight() {
            return mHeight;
        }

        /**
         * Returns the plain int constant, HORIZONTAL_ALIGN_CENTER unless set. In the library,
         * Column's getter returns a HorizontalAlignmentProp object instead of an int, and Row has
         * no horizontal alignment getter at all. Here every container inherits both alignment
         * getters, so a Row still reports the centre default.
         */
        public int getHorizontalAlignment() {
            return mHorizontalAlignment;
        }

        public int getVerticalAlignment() {
            return mVerticalAlignment;
        }

        public ModifiersBuilders.Modifiers getModifiers() {
            return mModifiers;
        }

        public List<LayoutElement> getContents() {
            return mContents;
        }
    }

    /**
     * Column, Row and Box builders share this one base here, so all three get setWidth, setHeight,
     * setModifiers and addContent from a single class; in the library each of those builders
     * declares its own setters and there is no common builder base.
     */
    @SuppressWarnings("unchecked")
    public abstract static class ContainerBuilder<B extends ContainerBuilder<B, T>, T extends Container> {
        DimensionBuilders.ContainerDimension mWidth = DimensionBuilders.wrap();
        DimensionBuilders.ContainerDimension mHeight = DimensionBuilders.wrap();
        int mHorizontalAlignment = HORIZONTAL_ALIGN_CENTER;
        int mVerticalAlignment = VERTICAL_ALIGN_CENTER;
        ModifiersBuilders.Modifiers mModifiers;
        final List<LayoutElement> mContents = new ArrayList<>();

        public B setWidth(DimensionBuilders.ContainerDimension width) {
            mWidth = width;
            return (B) this;
        }

        public B setHeight(DimensionBuilders.ContainerDimension height) {
            mHeight = height;
            return (B) this;
        }

        public B setModifiers(ModifiersBuilders.Modifiers modifiers) {
            mModifiers = modifiers;
            return (B) this;
        }

        public B addContent(LayoutElement content) {
            if (content == null) {
                throw new IllegalArgumentException("content is null");
            }
            mContents.add(content);
            return (B) this;
        }

        public abstract T build();
    }

    /** Elements one below the other. */
    public static final class Column extends Container {
        Column(Builder builder) {
            super(builder);
        }

        public static final class Builder extends ContainerBuilder<Builder, Column> {
            public Builder setHorizontalAlignment(int alignment) {
                mHorizontalAlignment = alignment;
                return this;
            }

            @Override
            public Column build() {
                return new Column(this);
            }
        }
    }

    /** Elements side by side. */
    public static final class Row extends Container {
        Row(Builder builder) {
            super(builder);
        }

        public static final class Builder extends ContainerBuilder<Builder, Row> {
            public Builder setVerticalAlignment(int alignment) {
                mVerticalAlignment = alignment;
                return this;
            }

            @Override
            public Row build() {
                return new Row(this);
            }
        }
    }

    /** Elements on top of each other. */
    public static final class Box extends Container {
        Box(Builder builder) {
            super(builder);
        }

        public static final class Builder extends ContainerBuilder<Builder, Box> {
            public Builder setHorizontalAlignment(int alignment) {
                mHorizontalAlignment = alignment;
                return this;
            }

            public Builder setVerticalAlignment(int alignment) {
                mVerticalAlignment = alignment;
                return this;
            }

            @Override
            public Box build() {
                return new Box(this);
            }
        }
    }

    /** Empty space. */
    public static final class Spacer implements LayoutElement {
        private final DimensionBuilders.SpacerDimension mWidth;
        private final DimensionBuilders.SpacerDimension mHeight;

        Spacer(DimensionBuilders.SpacerDimension width, DimensionBuilders.SpacerDimension height) {
            mWidth = width;
            mHeight = height;
        }

        public DimensionBuilders.SpacerDimension getWidth() {
            return mWidth;
        }

        public DimensionBuilders.SpacerDimension getHeight() {
            return mHeight;
        }

        public static final class Builder {
            private DimensionBuilders.SpacerDimension mWidth = DimensionBuilders.dp(0);
            private DimensionBuilders.SpacerDimension mHeight = DimensionBuilders.dp(0);

            public Builder setWidth(DimensionBuilders.SpacerDimension width) {
                mWidth = width;
                return this;
            }

            public Builder setHeight(DimensionBuilders.SpacerDimension height) {
                mHeight = height;
                return this;
            }

            public Spacer build() {
                return new Spacer(mWidth, mHeight);
            }
        }
    }

    /** Tints an image. */
    public static final class ColorFilter {
        private final ColorBuilders.ColorProp mTint;

        ColorFilter(ColorBuilders.ColorProp tint) {
            mTint = tint;
        }

        public ColorBuilders.ColorProp getTint() {
            return mTint;
        }

        public static final class Builder {
            private ColorBuilders.ColorProp mTint;

            public Builder setTint(ColorBuilders.ColorProp tint) {
                mTint = tint;
                return this;
            }

            public ColorFilter build() {
                return new ColorFilter(mTint);
            }
        }
    }

    /** An image from the tile's resources (ResourceBuilders.Resources maps its id). */
    public static final class Image implements LayoutElement {
        private final String mResourceId;
        private final DimensionBuilders.ImageDimension mWidth;
        private final DimensionBuilders.ImageDimension mHeight;
        private final ColorFilter mColorFilter;

        Image(String resourceId, DimensionBuilders.ImageDimension width, DimensionBuilders.ImageDimension height, ColorFilter colorFilter) {
            mResourceId = resourceId;
            mWidth = width;
            mHeight = height;
            mColorFilter = colorFilter;
        }

        public String getResourceId() {
            return mResourceId;
        }

        public DimensionBuilders.ImageDimension getWidth() {
            return mWidth;
        }

        public DimensionBuilders.ImageDimension getHeight() {
            return mHeight;
        }

        public ColorFilter getColorFilter() {
            return mColorFilter;
        }

        public static final class Builder {
            private String mResourceId = "";
            private DimensionBuilders.ImageDimension mWidth = DimensionBuilders.dp(0);
            private DimensionBuilders.ImageDimension mHeight = DimensionBuilders.dp(0);
            private ColorFilter mColorFilter;

            public Builder setResourceId(String resourceId) {
                mResourceId = resourceId;
                return this;
            }

            public Builder setWidth(DimensionBuilders.ImageDimension width) {
                mWidth = width;
                return this;
            }

            public Builder setHeight(DimensionBuilders.ImageDimension height) {
                mHeight = height;
                return this;
            }

            public Builder setColorFilter(ColorFilter colorFilter) {
                mColorFilter = colorFilter;
                return this;
            }

            public Image build() {
                return new Image(mResourceId, mWidth, mHeight, mColorFilter);
            }
        }
    }
}
