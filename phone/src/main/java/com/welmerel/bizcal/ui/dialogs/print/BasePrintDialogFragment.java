/*
 * Builds the shared frame of the print dialogs: a scrollable preview above a preferences column,
 * and the step from OK to a shared PDF file. Subclasses supply the preview layout, the file name
 * and the drawing. They add their own spinner, checkbox or button preferences through the
 * init*Preference helpers. The page size follows the orientation via setPageSize, is restored with
 * the other values in onCreate, and is what createPDF uses for its page. On OK, a user without the
 * pro feature is sent to the pro screen. Otherwise preferences are saved, the PDF is written into
 * the cache folder "print" and offered through a chooser, and returnValues hands its path to the
 * caller.
 */
package com.welmerel.bizcal.ui.dialogs.print;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.ops.EventLoader2;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the print dialogs (month, week/day, agenda): a preview of the page above the print
 * preferences (orientation, text size, plus the subclass's own). OK writes the PDF (one A4 page at
 * 300 dpi, 2480 x 3508, drawn by drawOnCanvas unless the subclass builds several pages in
 * createPDF) to the cache folder "print", offers it to other apps and hands the dialog-finished
 * listener "extra.print.file" (its path).
 *
 * Values of the page: [0] print type (0 month, 1 week/day, 2 agenda), [1] start time, [2] end
 * time (week) or the items (agenda).
 */
public abstract class BasePrintDialogFragment extends DialogContentFragment implements EventLoader2.LoadCompleteListener {

    public static final int ORIENTATION_PORTRAIT = 0;
    public static final int ORIENTATION_LANDSCAPE = 1;
    /**
     * The sides of the page in pixels; setPageSize assigns them to width and height by
     * orientation.
     */
    private static final int PAGE_SHORT_SIDE = 2480;
    private static final int PAGE_LONG_SIDE = 3508;
    /**
     * Must match a FileProvider declared for the app; getUriForFile throws
     * IllegalArgumentException otherwise, and sharePdf catches it.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.welmerel.bizcal.fileprovider2";

    /** A spinner preference's choice. */
    protected interface OnSpinnerItemSelected {
        void onItemSelected(int position);
    }

    /** A checkbox preference's new state. */
    protected interface OnCheckedChanged {
        void onCheckedChanged(boolean isChecked);
    }

    /** A button preference was tapped; title is the preference's title. */
    protected interface OnButtonClicked {
        void onClicked(String title);
    }

    protected int mPrintType;
    protected long mStartTime;
    protected long mEndTime;
    protected int mPrintOrientation = ORIENTATION_PORTRAIT;
    /**
     * 100 is the normal size; the seek bar allows 50 to 200.
     */
    protected int mTextSizePercentage = 100;
    protected int mWidthPrintLayout = PAGE_SHORT_SIDE;
    protected int mHeightPrintLayout = PAGE_LONG_SIDE;
    protected LinearLayout mPreferencesLayout;
    /**
     * Shared loader instance; this dialog is registered as its listener only between onStart and
     * onStop.
     */
    protected EventLoader2 mEventLoader;
    protected boolean mLoadCompleted;
    private File mPdfFile;

    public BasePrintDialogFragment() {
    }

    public BasePrintDialogFragment(int negativeButtonText, int positiveButtonText, Fragment callerFragment,
                                   OnPositiveButtonClickedListener onPositiveButtonClickedListener,
                                   OnNegativeButtonClickedListener onNegativeButtonClickedListener,
                                   OnCancelledListener onCancelledListener,
                                   OnDialogFinishedListener onDialogFinishedListener, Object... values) {
        super(negativeButtonText, positiveButtonText, callerFragment, onPositiveButtonClickedListener,
                onNegativeButtonClickedListener, onCancelledListener, onDialogFinishedListener);
        // With fewer than two values the fields keep their defaults (type 0, times 0).
        if (values != null && values.length >= 2) {
            mPrintType = values[0] instanceof Integer ? (Integer) values[0] : 0;
            // A missing or non-Long start time falls back to the current time.
            mStartTime = values[1] instanceof Long ? (Long) values[1] : System.currentTimeMillis();
            // A missing third Long makes the end equal to the start, as for a single day or for
            // agenda items.
            mEndTime = values.length >= 3 && values[2] instanceof Long ? (Long) values[2] : mStartTime;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // What a print dialog supplies

    /** The preview of the page (its views are laid out at the page size). */
    protected abstract LinearLayout getPreviewLayout();

    /** Name of the PDF file, without ".pdf". */
    protected abstract String getFileName();

    /** Draws the single page of the default createPDF. */
    protected abstract void drawOnCanvas(Canvas canvas);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mPrintType = savedInstanceState.getInt("key.extra.print.type");
            mStartTime = savedInstanceState.getLong("key.extra.print.start");
            mEndTime = savedInstanceState.getLong("key.extra.print.end");
            mPrintOrientation = savedInstanceState.getInt("key.extra.print.orientation");
            // A missing text size key restores 100%, not 0.
            mTextSizePercentage = savedInstanceState.getInt("key.extra.print.text.size", 100);
        }
        // Runs after the restore so width and height follow the restored orientation; on a first
        // start the portrait defaults give the same values.
        setPageSize();
        mEventLoader = EventLoader2.getInstance(mActivity.getApplicationContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("key.extra.print.type", mPrintType);
        outState.putLong("key.extra.print.start", mStartTime);
        outState.putLong("key.extra.print.end", mEndTime);
        outState.putInt("key.extra.print.orientation", mPrintOrientation);
        outState.putInt("key.extra.print.text.size", mTextSizePercentage);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mEventLoader != null) {
            // The load-complete callbacks arrive only while the dialog is started.
            mEventLoader.addLoadCompleteListener(this);
        }
    }

    @Override
    public void onStop() {
        if (mEventLoader != null) {
            mEventLoader.removeLoadCompleteListener(this);
        }
        super.onStop();
    }

    private void setPageSize() {
        boolean landscape = mPrintOrientation == ORIENTATION_LANDSCAPE;
        // Portrait gives 2480 x 3508; landscape swaps them to 3508 x 2480.
        mWidthPrintLayout = landscape ? PAGE_LONG_SIDE : PAGE_SHORT_SIDE;
        mHeightPrintLayout = landscape ? PAGE_SHORT_SIDE : PAGE_LONG_SIDE;
    }

    @Override
    protected String getTitle() {
        return mActivity.getString(R.string.print);
    }

    @Override
    protected View getContentView(Bundle savedInstanceState) {
        LinearLayout main = new LinearLayout(mActivity);
        main.setOrientation(LinearLayout.VERTICAL);
        ScrollView previewScroll = new ScrollView(mActivity);
        previewScroll.addView(getPreviewLayout());
        // Height 0 with weight 1 makes the preview take the space left above the preferences.
        main.addView(previewScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        mPreferencesLayout = new LinearLayout(mActivity);
        mPreferencesLayout.setOrientation(LinearLayout.VERTICAL);
        main.addView(mPreferencesLayout);
        // Called after mPreferencesLayout exists, since the preferences are added into it.
        addPreferences(main);
        return main;
    }

    /** Adds the orientation and text size preferences; subclasses add theirs after. */
    protected void addPreferences(View mainView) {
        LinearLayout orientation = new LinearLayout(mActivity);
        initSpinnerPreference(orientation, new String[]{mActivity.getString(R.string.print_portrait),
                mActivity.getString(R.string.print_landscape)}, mPrintOrientation, this::onPrintOrientationChanged);
        mPreferencesLayout.addView(orientation);

        LinearLayout textSize = new LinearLayout(mActivity);
        textSize.setOrientation(LinearLayout.VERTICAL);
        TextView label = new TextView(mActivity);
        label.setText(R.string.print_text_size);
        textSize.addView(label);
        SeekBar bar = new SeekBar(mActivity);
        // The bar runs 0 to 150 and is shifted by 50 to give 50% to 200%. For example, 100% is
        // progress 50.
        bar.setMax(150);
        bar.setProgress(mTextSizePercentage - 50);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user moves are reported, so setting the initial progress doesn't call
                // onValueChanged.
                if (fromUser) {
                    onValueChanged(progress + 50);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        textSize.addView(bar);
        mPreferencesLayout.addView(textSize);
    }

    /** Text size in percent of the normal size (50 to 200). */
    public void onValueChanged(int value) {
        mTextSizePercentage = value;
    }

    protected void onPrintOrientationChanged(int orientation) {
        mPrintOrientation = orientation;
        // Swaps the page size right away so the next createPDF uses the new orientation.
        setPageSize();
    }

    /** Stores the print preferences; subclasses store their own after calling this. */
    protected void savePrintPreferences() {
    }

    /**
     * Percent added to the text size so text drawn from views measured on this screen has about the
     * same size on the 300 dpi page: 0 on dense screens, more on low-density ones.
     */
    protected int getAdditionalFontSizeValueDependingOnDensity() {
        float density = mActivity.getResources().getDisplayMetrics().density;
        // Each density step below 3 adds 20%. For example, density 1.0 gives 40, 1.5 gives 30,
        // 2.625 gives round(7.5) = 8, and 3.0 or more gives 0.
        return Math.max(0, Math.round((3f - density) * 20));
    }

    /** Current time for file names, e.g. "2025-03-14 09.30". */
    protected String getTimeStamp() {
        // Locale.US keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd HH.mm", Locale.US).format(new Date());
    }

    protected Spinner initSpinnerPreference(LinearLayout container, String[] entries, int selected, OnSpinnerItemSelected listener) {
        Spinner spinner = new Spinner(mActivity);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, entries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The index is clamped into the entries. Passing false selects the item without animation.
        spinner.setSelection(Math.max(0, Math.min(selected, entries.length - 1)), false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Starts at the initial selection so the callback the spinner sends for it is not
            // passed on; only real changes reach the listener.
            private int mLast = spinner.getSelectedItemPosition();

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != mLast) {
                    mLast = position;
                    listener.onItemSelected(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // With a null container the caller places the view itself.
        if (container != null) {
            container.addView(spinner);
        }
        return spinner;
    }

    protected CheckBox initCheckboxPreference(LinearLayout container, String title, boolean checked, OnCheckedChanged listener) {
        CheckBox box = new CheckBox(mActivity);
        box.setText(title);
        box.setChecked(checked);
        box.setOnCheckedChangeListener((button, isChecked) -> listener.onCheckedChanged(isChecked));
        if (container != null) {
            container.addView(box);
        }
        return box;
    }

    /** @return the summary view, for the caller to update */
    protected TextView initButtonPreference(LinearLayout container, String title, String summary, OnButtonClicked listener) {
        LinearLayout button = new LinearLayout(mActivity);
        button.setOrientation(LinearLayout.VERTICAL);
        // 8 dp converted to pixels; for example, density 2.0 gives 16 px.
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        TextView titleView = new TextView(mActivity);
        titleView.setText(title);
        TextView summaryView = new TextView(mActivity);
        summaryView.setText(summary);
        button.addView(titleView);
        button.addView(summaryView);
        button.setOnClickListener(v -> listener.onClicked(title));
        if (container != null) {
            container.addView(button);
        }
        return summaryView;
    }

    /** The view drawn at width x height onto a white bitmap. */
    protected Bitmap createBitmapFromView(View view, int width, int height) {
        // Each side is at least 1 px, because Bitmap.createBitmap rejects a zero width or height.
        int w = Math.max(1, width);
        int h = Math.max(1, height);
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        // The view is measured and laid out at exactly the page size, not its on-screen size,
        // before drawing.
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bitmap starts transparent, so it is filled white first to print as a white page.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /** One page, drawn by drawOnCanvas. */
    protected File createPDF() {
        PdfDocument document = new PdfDocument();
        // The page has the current orientation's size and is numbered 1.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(mWidthPrintLayout, mHeightPrintLayout, 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        drawOnCanvas(page.getCanvas());
        document.finishPage(page);
        return writePDF(document);
    }

    /** Writes and closes the document; null when it can't be written. */
    protected File writePDF(PdfDocument document) {
        File folder = new File(mActivity.getCacheDir(), "print");
        // When the folder can't be created, the document is still closed before returning null.
        if (!folder.exists() && !folder.mkdirs()) {
            document.close();
            return null;
        }
        // Characters not allowed in file names become "_"; for example, "Week 3/4" gives "Week
        // 3_4". A file of the same name is overwritten.
        String name = getFileName().replaceAll("[\\\\/:*?\"<>|]", "_").trim();
        File file = new File(folder, name + ".pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            document.writeTo(out);
            return file;
        } catch (IOException e) {
            LogUtil.logException(e);
            return null;
        } finally {
            // The document is closed on every path, so it can't be used after this call.
            document.close();
        }
    }

    @Override
    public boolean onPositiveButtonClicked() {
        // Printing is a pro feature (the menus say "Print (pro)"): an unpaid user gets the pro screen instead
        if (!com.welmerel.bizcal.util.ProUtil.isFeatureEnabled(mActivity, mActivity, 7)) {
            startActivity(com.welmerel.bizcal.ui.GoProActivity.getIntent(mActivity,
                    com.welmerel.bizcal.ui.gopro.features.data.ProFeaturesBusinessFeaturesKt.getProFeature_Print()));
            // The base handler still runs, but no PDF is created or shared on this path.
            return super.onPositiveButtonClicked();
        }
        // Preferences are stored before the PDF is drawn.
        savePrintPreferences();
        // mPdfFile is set before the base handler runs; it is null when writing failed, and then
        // nothing is shared.
        mPdfFile = createPDF();
        if (mPdfFile != null) {
            sharePdf(mPdfFile);
        }
        return super.onPositiveButtonClicked();
    }

    private void sharePdf(File file) {
        try {
            Uri uri = FileProvider.getUriForFile(mActivity, FILE_PROVIDER_AUTHORITY, file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the receiving app read the content URI without storage permissions.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, mActivity.getString(R.string.print)));
        } catch (IllegalArgumentException | ActivityNotFoundException e) {
            // A path outside the provider's configured folders or a missing app to receive the
            // file is only logged.
            LogUtil.logException(e);
        }
    }

    @Override
    protected Bundle returnValues() {
        Bundle result = new Bundle();
        // The result is an empty Bundle when no PDF was written.
        if (mPdfFile != null) {
            result.putString("extra.print.file", mPdfFile.getAbsolutePath());
        }
        return result;
    }
}
