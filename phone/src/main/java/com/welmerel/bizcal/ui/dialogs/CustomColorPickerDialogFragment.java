/*
 * Keeps one ARGB colour in mColor and edits it from two sides: HSV sliders (plus an alpha slider
 * when opacity is shown) and a hex text field. A slider change recomputes mColor and rewrites the
 * preview and hex field. A valid hex entry sets mColor and rewrites the preview and sliders, each
 * path leaving its own source untouched. The mUpdating flag is raised while show writes to the
 * views, so those writes don't fire the listeners and loop back. OK is enabled only while the hex
 * text parses, and the colour and the opacity choice survive recreation through saved state.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;

import java.util.Locale;

/**
 * Picks any colour: hue, saturation and brightness sliders (plus opacity when asked for), a preview
 * and a hex field (#RRGGBB or #AARRGGBB). OK hands the positive listener
 * "return_extra_selected_color".
 */
public class CustomColorPickerDialogFragment extends DialogContentFragment {

    /**
     * ARGB colour being edited and returned; forced opaque in onCreate unless opacity is shown.
     */
    private int mColor = Color.BLUE;
    private boolean mShowOpacity;
    /**
     * Slots 0 to 3 hold hue, saturation, brightness and alpha; slot 3 stays null when opacity is
     * hidden, and only show and colorFromBars read it, both behind mShowOpacity.
     */
    private final SeekBar[] mBars = new SeekBar[4];
    private View mPreview;
    private EditText mHex;
    /**
     * True only inside show; both listeners skip their work while it is set.
     */
    private boolean mUpdating;

    public CustomColorPickerDialogFragment() {
    }

    public CustomColorPickerDialogFragment(int negativeButtonText, int positiveButtonText, Fragment callerFragment,
                                           OnPositiveButtonClickedListener onPositiveButtonClickedListener,
                                           OnNegativeButtonClickedListener onNegativeButtonClickedListener,
                                           OnCancelledListener onCancelledListener,
                                           OnDialogFinishedListener onDialogFinishedListener, Object... additionalData) {
        super(negativeButtonText, positiveButtonText, callerFragment, onPositiveButtonClickedListener,
                onNegativeButtonClickedListener, onCancelledListener, onDialogFinishedListener);
        // Expects exactly two values, the colour int and the opacity boolean, as showDialog passes
        // them; any other count keeps the defaults.
        if (additionalData != null && additionalData.length == 2) {
            mColor = (int) additionalData[0];
            mShowOpacity = (boolean) additionalData[1];
        }
    }

    public static void showDialog(BaseActivity activity, Fragment callerFragment, String tag, int negativeButtonText,
                                  int positiveButtonText, OnPositiveButtonClickedListener listener, int selectedColor,
                                  boolean showOpacity) {
        DialogContentFragment.showDialog(CustomColorPickerDialogFragment.class, activity, callerFragment, tag,
                negativeButtonText, positiveButtonText, listener, null, null, null, selectedColor, showOpacity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mColor = savedInstanceState.getInt("key.extra.color");
            mShowOpacity = savedInstanceState.getBoolean("key.extra.show.opacity");
        }
        if (mColor == Integer.MAX_VALUE) {
            // "no fill" is no colour to edit
            mColor = Color.GRAY;
        }
        if (!mShowOpacity) {
            // Runs after restoring too, so the colour is always opaque without an opacity slider,
            // e.g. 0x00336699 becomes 0xFF336699.
            mColor |= 0xFF000000;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("key.extra.color", mColor);
        outState.putBoolean("key.extra.show.opacity", mShowOpacity);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getTitle() {
        return mActivity.getString(mShowOpacity ? R.string.select_custom_color_transparency : R.string.select_custom_color);
    }

    @Override
    protected View getContentView(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        mPreview = new View(mActivity);
        // The preview strip is three paddings tall, i.e. 48 dp.
        layout.addView(mPreview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 3));

        String[] labels = {"H", "S", "V", "A"};
        // Slider ranges: hue in degrees up to 360, saturation and brightness in percent up to 100,
        // alpha up to 255.
        int[] max = {360, 100, 100, 255};
        float[] hsv = new float[3];
        Color.colorToHSV(mColor, hsv);
        // For example Color.BLUE gives HSV (240, 1, 1), so the sliders start at 240, 100, 100,
        // with alpha 255.
        int[] values = {Math.round(hsv[0]), Math.round(hsv[1] * 100), Math.round(hsv[2] * 100), Color.alpha(mColor)};
        for (int i = 0; i < (mShowOpacity ? 4 : 3); i++) {
            LinearLayout row = new LinearLayout(mActivity);
            TextView label = new TextView(mActivity);
            label.setText(labels[i]);
            row.addView(label, new LinearLayout.LayoutParams(pad * 2, LinearLayout.LayoutParams.WRAP_CONTENT));
            mBars[i] = new SeekBar(mActivity);
            mBars[i].setMax(max[i]);
            // The progress is set before the listener is attached, so this first value does not
            // call colorFromBars.
            mBars[i].setProgress(values[i]);
            mBars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (!mUpdating) {
                        colorFromBars();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            row.addView(mBars[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            layout.addView(row);
        }

        mHex = new EditText(mActivity);
        mHex.setSingleLine(true);
        mHex.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!mUpdating) {
                    colorFromHex(s.toString());
                }
            }
        });
        layout.addView(mHex);
        // Fills the preview and the hex field from mColor; the hex text is written while mUpdating
        // is set, so colorFromHex is not triggered.
        show(true, true);
        return layout;
    }

    private void colorFromBars() {
        // Hue goes in as degrees and the other two as fractions, e.g. 240, 100, 50 gives HSV (240,
        // 1.0, 0.5).
        float[] hsv = {mBars[0].getProgress(), mBars[1].getProgress() / 100f, mBars[2].getProgress() / 100f};
        // Full alpha when opacity is hidden, so the result stays opaque.
        int alpha = mShowOpacity ? mBars[3].getProgress() : 255;
        mColor = Color.HSVToColor(alpha, hsv);
        enablePositiveButton(true);
        // Updates the preview and the hex field but leaves the sliders alone, so rounding cannot
        // move the slider being dragged.
        show(false, true);
    }

    private void colorFromHex(String text) {
        String hex = text.trim();
        if (!hex.startsWith("#")) {
            // Lets the user type digits without the hash, e.g. FF8800 is read as #FF8800.
            hex = "#" + hex;
        }
        // Only #RRGGBB or #AARRGGBB lengths pass, so short forms like #F80 disable OK while mColor
        // keeps its last valid value.
        if (hex.length() != 7 && hex.length() != 9) {
            enablePositiveButton(false);
            return;
        }
        try {
            // Color.parseColor throws IllegalArgumentException for text that is not a colour,
            // which also disables OK.
            int color = Color.parseColor(hex);
            // Without opacity any alpha typed is dropped, e.g. #80112233 yields 0xFF112233.
            mColor = mShowOpacity ? color : color | 0xFF000000;
            enablePositiveButton(true);
            // Updates the sliders but not the hex field, so the text being typed is not rewritten.
            show(true, false);
        } catch (IllegalArgumentException e) {
            enablePositiveButton(false);
        }
    }

    private void show(boolean bars, boolean hex) {
        mUpdating = true;
        mPreview.setBackgroundColor(mColor);
        if (bars) {
            float[] hsv = new float[3];
            Color.colorToHSV(mColor, hsv);
            mBars[0].setProgress(Math.round(hsv[0]));
            mBars[1].setProgress(Math.round(hsv[1] * 100));
            mBars[2].setProgress(Math.round(hsv[2] * 100));
            if (mShowOpacity) {
                mBars[3].setProgress(Color.alpha(mColor));
            }
        }
        if (hex) {
            // With opacity all eight digits are shown, e.g. 0x80FF0000 as #80FF0000; otherwise
            // alpha is masked off, e.g. 0xFF0000FF as #0000FF.
            mHex.setText(mShowOpacity ? String.format(Locale.US, "#%08X", mColor)
                    : String.format(Locale.US, "#%06X", mColor & 0xFFFFFF));
        }
        mUpdating = false;
    }

    @Override
    protected Bundle returnValues() {
        Bundle result = new Bundle();
        // Returns the last valid colour; while the hex text is invalid OK is disabled, so this
        // value can't be confirmed.
        result.putInt("return_extra_selected_color", mColor);
        return result;
    }

    @Override
    protected void handleListenersOrientationChange(String tag) {
        // For this exact tag, with a ColorPickerDialogFragment as caller, the result is routed
        // back to its handleSelectedColor.
        if (mCallerFragment instanceof ColorPickerDialogFragment && "TAG:cusom.color.picker.dialog.fragment".equals(tag)) {
            setOnPositiveButtonClickedListener(((ColorPickerDialogFragment) mCallerFragment)::handleSelectedColor);
        }
    }
}
