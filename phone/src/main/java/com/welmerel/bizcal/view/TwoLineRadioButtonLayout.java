/*
 * A radio button with a title line and an optional subtitle line, built as a FrameLayout. Every
 * constructor goes through init. init inflates the component layout into this view, binds the
 * child fields with ButterKnife, applies the top and bottom text from XML attributes, and routes
 * radio-button clicks to an optional listener. setEnabled and setSubTitle then adjust the children
 * directly.
 */
package com.welmerel.bizcal.view;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.appcompat.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welmerel.bizcal.R;

public class TwoLineRadioButtonLayout extends FrameLayout implements View.OnClickListener {

    public interface OnTwoLineRadioButtonClickListener {
        void onRadioButtonClicked(TwoLineRadioButtonLayout view);
    }

    /**
     * Optional callback; it stays null until setOnTwoLineRadioButtonClickListener is called, and
     * clicks are ignored until then.
     */
    private OnTwoLineRadioButtonClickListener mOnTwoLineRadioButtonClickListener;

    // Bound through TwoLineRadioButtonLayout_ViewBinding
    AppCompatRadioButton mRadioButton;
    TextView mTextTop;
    TextView mTextBottom;


    public TwoLineRadioButtonLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public TwoLineRadioButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TwoLineRadioButtonLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // With no context, inflation and binding are skipped and the child fields stay null.
        if (context == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Because attachToRoot is true, the inflated children become children of this FrameLayout,
        // which is where ButterKnife.bind(this) then looks for them.
        inflater.inflate(R.layout.comp_twoline_radio_button_layout, this, true);
        // Binding has to happen before the attribute block, because that block writes to mTextTop
        // and mTextBottom.
        ButterKnife.bind(this);

        // Load attributes
        final TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.TwoLineRadioButtonLayout, defStyle, 0);

        if (typedArray != null) {
            // Index 0 of the styleable holds the top text resource; 0 is the default and means
            // "not set", which leaves the inflated text unchanged.
            int textTop = typedArray.getResourceId(0, 0);
            if (textTop != 0) {
                mTextTop.setText(context.getString(textTop));
            }
            // A missing bottom text hides the subtitle with GONE, so the row collapses to a single
            // line instead of leaving an empty gap.
            int textBottom = typedArray.getResourceId(1, 0);
            if (textBottom != 0) {
                mTextBottom.setText(context.getString(textBottom));
                mTextBottom.setVisibility(VISIBLE);
            } else {
                mTextBottom.setVisibility(GONE);
            }
            // The TypedArray is recycled only after both values have been read from it.
            typedArray.recycle();
        }

        // Only the radio button gets this layout as its click listener, so onClick is driven by
        // taps on the button itself.
        mRadioButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // The listener receives this layout, not the inner button, so one callback can tell
        // several rows apart.
        if (mOnTwoLineRadioButtonClickListener != null) {
            mOnTwoLineRadioButtonClickListener.onRadioButtonClicked(this);
        }
    }

    /**
     * Setting the checked state from code does not call onClick, so it never notifies the
     * listener.
     */
    public void setChecked(boolean checked) {
        mRadioButton.setChecked(checked);
    }

    @Override
    public void setEnabled(boolean enabled) {
        mRadioButton.setEnabled(enabled);
        mTextTop.setEnabled(enabled);
        mTextBottom.setEnabled(enabled);

        if (enabled) {
            mTextTop.setAlpha(1f);
            mTextBottom.setAlpha(1f);
        } else {
            mTextTop.setAlpha(0.4f);
            mTextBottom.setAlpha(0.6f);
        }
    }

    public void setOnTwoLineRadioButtonClickListener(OnTwoLineRadioButtonClickListener onTwoLineRadioButtonClickListener) {
        this.mOnTwoLineRadioButtonClickListener = onTwoLineRadioButtonClickListener;
    }

    /**
     * A null or empty subtitle hides the second line; any other text shows it.
     */
    public void setSubTitle(String title) {
        mTextBottom.setText(title);
        if (TextUtils.isEmpty(title)) {
            mTextBottom.setVisibility(GONE);
        } else {
            mTextBottom.setVisibility(VISIBLE);
        }

    }
}
