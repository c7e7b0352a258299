/*
 * Stand-in for androidx.wear.tiles (tiles 1.1, the pre-protolayout builder API), which no Maven
 * repository reached here serves. Only the members the project calls; the builders keep plain
 * values so tests can read the built tile the way the tile host would render it.
 */
package androidx.wear.tiles;

/** Padding and click behaviour of tile elements. */
public final class ModifiersBuilders {

    private ModifiersBuilders() {
    }

    public static final class Clickable {
        private final String mId;
        private final ActionBuilders.Action mOnClick;

        Clickable(String id, ActionBuilders.Action onClick) {
            mId = id;
            mOnClick = onClick;
        }

        public String getId() {
            return mId;
        }

        public ActionBuilders.Action getOnClick() {
            return mOnClick;
        }

        public static final class Builder {
            private String mId = "";
            private ActionBuilders.Action mOnClick;

            public Builder setId(String id) {
                mId = id;
                return this;
            }

            public Builder setOnClick(ActionBuilders.Action onClick) {
                mOnClick = onClick;
                return this;
            }

            public Clickable build() {
                return new Clickable(mId, mOnClick);
            }
        }
    }

    /**
     * The library's Padding also has an RTL-aware flag that decides whether start and end follow
     * the layout direction; this stub has no such flag and only stores the four sides as given.
     */
    public static final class Padding {
        private final DimensionBuilders.DpProp mStart;
        private final DimensionBuilders.DpProp mEnd;
        private final DimensionBuilders.DpProp mTop;
        private final DimensionBuilders.DpProp mBottom;

        Padding(DimensionBuilders.DpProp start, DimensionBuilders.DpProp end, DimensionBuilders.DpProp top, DimensionBuilders.DpProp bottom) {
            mStart = start;
            mEnd = end;
            mTop = top;
            mBottom = bottom;
        }

        public DimensionBuilders.DpProp getStart() {
            return mStart;
        }

        public DimensionBuilders.DpProp getEnd() {
            return mEnd;
        }

        public DimensionBuilders.DpProp getTop() {
            return mTop;
        }

        public DimensionBuilders.DpProp getBottom() {
            return mBottom;
        }

        public static final class Builder {
            private DimensionBuilders.DpProp mStart;
            private DimensionBuilders.DpProp mEnd;
            private DimensionBuilders.DpProp mTop;
            private DimensionBuilders.DpProp mBottom;

            public Builder setStart(DimensionBuilders.DpProp start) {
                mStart = start;
                return this;
            }

            public Builder setEnd(DimensionBuilders.DpProp end) {
                mEnd = end;
                return this;
            }

            public Builder setTop(DimensionBuilders.DpProp top) {
                mTop = top;
                return this;
            }

            public Builder setBottom(DimensionBuilders.DpProp bottom) {
                mBottom = bottom;
                return this;
            }

            public Builder setAll(DimensionBuilders.DpProp value) {
                mStart = value;
                mEnd = value;
                mTop = value;
                mBottom = value;
                return this;
            }

            public Padding build() {
                return new Padding(mStart, mEnd, mTop, mBottom);
            }
        }
    }

    /**
     * Only padding and the click behaviour are kept here; the library's Modifiers also carries
     * semantics, border, background and metadata, which this stub can neither set nor read.
     */
    public static final class Modifiers {
        private final Padding mPadding;
        private final Clickable mClickable;

        Modifiers(Padding padding, Clickable clickable) {
            mPadding = padding;
            mClickable = clickable;
        }

        public Padding getPadding() {
            return mPadding;
        }

        public Clickable getClickable() {
            return mClickable;
        }

        public static final class Builder {
            private Padding mPadding;
            private Clickable mClickable;

            public Builder setPadding(Padding padding) {
                mPadding = padding;
                return this;
            }

            public Builder setClickable(Clickable clickable) {
                mClickable = clickable;
                return this;
            }

            public Modifiers build() {
                return new Modifiers(mPadding, mClickable);
            }
        }
    }
}
