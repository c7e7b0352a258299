/*
 * Keeps one colour int in mValue, stored through the preference's int persistence.
 * onSetInitialValue loads it from storage or the XML default, then builds the icon. A click opens
 * the colour picker only when the context is a BaseActivity. The picked colour passes through
 * setValue, which may be vetoed, and then refreshPreview redraws the round swatch from mValue.
 */
package com.welmerel.bizcal.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.dialogs.ColorPickerDialogFragment;
import com.welmerel.bizcal.util.EventUtil;

/**
 * A colour, stored as int. The preference's icon shows it; a click opens the app's colour picker.
 */
public class ColorPreference extends BasePreference {

    private int mValue;

    public ColorPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPreference(Context context) {
        super(context);
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int color) {
        // If the change listener refuses, nothing is stored and mValue keeps the old colour.
        if (callChangeListener(color)) {
            mValue = color;
            persistInt(color);
            notifyChanged();
        }
    }

    /** Shows the current colour as a round swatch in the icon place. */
    public void refreshPreview() {
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        // 24dp in pixels. At density 2 this gives 48px, and the stroke is 48 / 24 = 2px.
        int size = Math.round(24 * getContext().getResources().getDisplayMetrics().density);
        swatch.setSize(size, size);
        swatch.setColor(mValue);
        // Math.max keeps the outline at least 1px. At density 1 the size is 24, so the stroke is
        // 1px.
        swatch.setStroke(Math.max(1, size / 24), 0x33000000);
        setIcon(swatch);
    }

    @Override
    protected void onClickPass() {
        if (getContext() instanceof BaseActivity) {
            // The key is added to the fragment tag, so each colour preference gets its own dialog
            // tag.
            ColorPickerDialogFragment.showDialog((BaseActivity) getContext(), null, "TAG:dialog.fragment.color.preference." + getKey(),
                    bundle -> {
                        if (bundle != null) {
                            // If the bundle lacks the colour entry, the current mValue is set
                            // again.
                            setValue(bundle.getInt("content_selected_color", mValue));
                            refreshPreview();
                        }
                    },
                    EventUtil.ADDITIONAL_BASE_ITEM_COLORS, mValue, true, false, 0, false, getKey(), null);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as an int, with 0 when it cannot be read.
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        // This sets mValue directly, not through setValue, so the change listener is not asked and
        // nothing is persisted here. Without restore, a non-Integer default leaves mValue
        // unchanged.
        mValue = restore ? getPersistedInt(mValue) : defaultValue instanceof Integer ? (Integer) defaultValue : mValue;
        refreshPreview();
    }
}
