/*
 * Stand-in for androidx.wear.tiles:tiles-material (tiles 1.1), which no Maven repository reached
 * here serves. Only the members the project calls.
 */
package androidx.wear.tiles.material;

import android.content.Context;

import androidx.wear.tiles.ColorBuilders.ColorProp;
import androidx.wear.tiles.LayoutElementBuilders.LayoutElement;
import androidx.wear.tiles.ModifiersBuilders.Modifiers;

/** A text element in a material typography. */
public class Text implements LayoutElement {

    private final String mText;
    private final int mTypography;
    private final ColorProp mColor;
    private final int mMaxLines;
    private final Modifiers mModifiers;

    Text(String text, int typography, ColorProp color, int maxLines, Modifiers modifiers) {
        mText = text;
        mTypography = typography;
        mColor = color;
        mMaxLines = maxLines;
        mModifiers = modifiers;
    }

    public String getText() {
        return mText;
    }

    public int getTypography() {
        return mTypography;
    }

    public ColorProp getColor() {
        return mColor;
    }

    public int getMaxLines() {
        return mMaxLines;
    }

    public Modifiers getModifiers() {
        return mModifiers;
    }

    public static final class Builder {
        private final String mText;
        private int mTypography = Typography.TYPOGRAPHY_DISPLAY1;
        private ColorProp mColor = new ColorProp.Builder().setArgb(Colors.DEFAULT.getOnPrimary()).build();
        private int mMaxLines = 1;
        private Modifiers mModifiers;

        /**
         * The context is ignored here, while the material library uses it to size the font of the
         * chosen typography.
         */
        public Builder(Context context, String text) {
            mText = text;
        }

        public Builder setTypography(int typography) {
            mTypography = typography;
            return this;
        }

        public Builder setColor(ColorProp color) {
            mColor = color;
            return this;
        }

        public Builder setMaxLines(int maxLines) {
            mMaxLines = maxLines;
            return this;
        }

        public Builder setModifiers(Modifiers modifiers) {
            mModifiers = modifiers;
            return this;
        }

        /**
         * The typography stays a plain int, whereas the material library turns it into a font
         * style and builds a text layout element from it.
         */
        public Text build() {
            return new Text(mText, mTypography, mColor, mMaxLines, mModifiers);
        }
    }
}
