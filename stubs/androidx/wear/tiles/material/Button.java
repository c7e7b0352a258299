/*
 * Stand-in for androidx.wear.tiles:tiles-material (tiles 1.1), which no Maven repository reached
 * here serves. Only the members the project calls.
 */
package androidx.wear.tiles.material;

import android.content.Context;

import androidx.wear.tiles.DimensionBuilders;
import androidx.wear.tiles.LayoutElementBuilders.LayoutElement;
import androidx.wear.tiles.ModifiersBuilders.Clickable;

/** A round button showing an icon (an id of the tile's resources). */
public class Button implements LayoutElement {

    /** Default size of the material button, in dp. */
    public static final float DEFAULT_SIZE = 52f;

    private final Clickable mClickable;
    private final String mIconContent;
    private final DimensionBuilders.DpProp mSize;
    private final CharSequence mContentDescription;
    private final ButtonColors mButtonColors;

    Button(Clickable clickable, String iconContent, DimensionBuilders.DpProp size, CharSequence contentDescription, ButtonColors buttonColors) {
        mClickable = clickable;
        mIconContent = iconContent;
        mSize = size;
        mContentDescription = contentDescription;
        mButtonColors = buttonColors;
    }

    public Clickable getClickable() {
        return mClickable;
    }

    public String getIconContent() {
        return mIconContent;
    }

    public DimensionBuilders.DpProp getSize() {
        return mSize;
    }

    public CharSequence getContentDescription() {
        return mContentDescription;
    }

    public ButtonColors getButtonColors() {
        return mButtonColors;
    }

    public static final class Builder {
        private final Clickable mClickable;
        private String mIconContent;
        private DimensionBuilders.DpProp mSize = DimensionBuilders.dp(DEFAULT_SIZE);
        private CharSequence mContentDescription = "";
        private ButtonColors mButtonColors = ButtonColors.primaryButtonColors(Colors.DEFAULT);

        /**
         * The context is ignored here, while the material library's builder keeps it to build the
         * button's content.
         */
        public Builder(Context context, Clickable clickable) {
            mClickable = clickable;
        }

        public Builder setIconContent(String resourceId) {
            mIconContent = resourceId;
            return this;
        }

        /** In dp. */
        public Builder setSize(float size) {
            mSize = DimensionBuilders.dp(size);
            return this;
        }

        public Builder setSize(DimensionBuilders.DpProp size) {
            mSize = size;
            return this;
        }

        public Builder setContentDescription(CharSequence contentDescription) {
            mContentDescription = contentDescription;
            return this;
        }

        public Builder setButtonColors(ButtonColors buttonColors) {
            mButtonColors = buttonColors;
            return this;
        }

        /**
         * This only stores the fields as they were set and builds no layout of its own, unlike the
         * material library's build(), which lays the content out in a Box.
         */
        public Button build() {
            return new Button(mClickable, mIconContent, mSize, mContentDescription, mButtonColors);
        }
    }
}
