/*
 * Prints a list of agenda items, handed over when the dialog is shown, as a multi-page PDF. The
 * items go into a PrintAgendaAdapter that feeds a sticky-header list for the on-screen preview.
 * createPDF later asks the same adapter for each row and day header view, renders them to bitmaps
 * and stacks them down pages of the print layout size. Description and color-box choices are read
 * from stored settings or saved state in onCreate, pushed to the adapter by the preference
 * spinners and written back in savePrintPreferences. mDrawY is the shared vertical cursor:
 * drawTitle resets it at the top of every page and createPDF advances it.
 */
package com.welmerel.bizcal.ui.dialogs.print;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.content.PrintAgendaAdapter;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.view.DateDayText;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PrintAgendaDialogFragment extends BasePrintDialogFragment {

    protected StickyListHeadersListView mListView;
    protected PrintAgendaAdapter mAdapter;
    /**
     * Items to print, set from the third dialog value or restored from saved state on re-creation;
     * they are also the source of the title's day range.
     */
    protected ArrayList mItems;
    /**
     * Formatted range from the first item's start day to the last item's; it stays null when there
     * are no items, and drawTitle then prints an empty title.
     */
    protected String mDayRange;

    private int mShowDescription;
    private int mColorBoxSize;

    private Paint mPaintTitle;
    /**
     * Baseline of the next thing drawn on the current PDF page, in page units.
     */
    protected float mDrawY;

    /**
     * The value array is 2, startTime, items, so the constructor finds the item list at index 2.
     */
    public static void showDialog(BaseActivity activity, long startTime, ArrayList items, DialogContentFragment.OnDialogFinishedListener listener) {
        DialogContentFragment.showDialog(PrintAgendaDialogFragment.class, activity,
                null, null,
                R.string.cancel, R.string.ok,
                null,
                null,
                null,
                listener,
                2,
                startTime,
                items
        );
    }

    public PrintAgendaDialogFragment() {

    }

    public PrintAgendaDialogFragment(int positiveLabel, int negativeLabel, Fragment targetFragment,
                                     OnPositiveButtonClickedListener positiveButtonClickedListener,
                                     OnNegativeButtonClickedListener negativeButtonClickedListener,
                                     OnCancelledListener cancelledListener,
                                     OnDialogFinishedListener dialogFinishedListener,
                                     Object... values) {
        super(positiveLabel, negativeLabel, targetFragment, positiveButtonClickedListener, negativeButtonClickedListener, cancelledListener, dialogFinishedListener, values);

        // Only a three-value array whose last entry is an ArrayList supplies items; otherwise
        // mItems stays null unless it is restored from saved state.
        if (values != null && values.length == 3 && values[2] instanceof ArrayList) {
            mItems = (ArrayList) values[2];
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // First creation takes the stored print settings; a re-created fragment keeps the choices
        // made in this dialog, and its items, from the bundle.
        if (savedInstanceState == null) {
            mShowDescription = SettingsHelper.Print.getPrintAgendaShowDescription(mActivity);
            mColorBoxSize = SettingsHelper.Print.getPrintAgendaColorBoxSize(mActivity);
        } else {
            mShowDescription = savedInstanceState.getInt("key.extra.show.description");
            mColorBoxSize = savedInstanceState.getInt("key.extra.color.box.size");
            mItems = savedInstanceState.getParcelableArrayList("key.extra.items");
        }

        Typeface typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);

        mPaintTitle = new Paint();
        mPaintTitle.setAntiAlias(true);
        mPaintTitle.setTypeface(typeface);
        mPaintTitle.setTextSize(90f);

        if (mItems != null && mItems.size() > 0) {
            // Item start days are Julian day numbers; the conversion yields year, month and day,
            // and Calendar months are zero-based, hence the minus one.
            int[] startDate = SharedDateTimeUtil.julianToGregorian(((BaseItem) mItems.get(0)).getStartDay());
            Calendar startCal = Calendar.getInstance();
            startCal.set(startDate[0], startDate[1] - 1, startDate[2], 0, 0, 0);

            // The end of the range is the start day of the last item in list order, not that
            // item's end day.
            int[] endDate = SharedDateTimeUtil.julianToGregorian(((BaseItem) mItems.get(mItems.size() - 1)).getStartDay());
            Calendar endCal = Calendar.getInstance();
            endCal.set(endDate[0], endDate[1] - 1, endDate[2], 0, 0, 0);

            String tz = TimeZone.getDefault().getID();
            mDayRange = SharedDateTimeUtil.formatDateRange(getActivity(), startCal.getTimeInMillis(), endCal.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH, tz);
        }
    }

    @Override
    protected LinearLayout getPreviewLayout() {
        LinearLayout mainView = (LinearLayout) inflateThemedView(mActivity, R.layout.print_preview_agenda);
        mListView = mainView.findViewById(R.id.agenda_list);

        mAdapter = createPrintAgendaAdapter();

        mAdapter.setEmptyMessage(getString(R.string.agenda_empty));

        mListView.setAdapter(mAdapter);
        mListView.setVerticalScrollBarEnabled(false);
        // Headers are not sticky, so each day header stays above its own rows in the preview, as
        // it does in the PDF.
        mListView.setAreHeadersSticky(false);

        mAdapter.setEvents(mItems, getSortOrder(), false, 0, 0);

        return mainView;
    }

    protected PrintAgendaAdapter createPrintAgendaAdapter() {
        return new PrintAgendaAdapter(mActivity, mListView, false);
    }

    @Override
    protected String getFileName() {
        StringBuilder sb = new StringBuilder();

        final String ms = " ";

        // Produces text such as "Agenda <day range> (<timestamp>)".
        sb.append(mActivity.getString(R.string.agenda)).append(ms)
                .append(mDayRange).append(ms)
                .append("(").append(getTimeStamp()).append(")");

        return sb.toString();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("key.extra.show.description", mShowDescription);
        outState.putInt("key.extra.color.box.size", mColorBoxSize);
        outState.putParcelableArrayList("key.extra.items", mItems);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void savePrintPreferences() {
        super.savePrintPreferences();

        SettingsHelper.Print.setPrintAgendaShowDescription(mActivity, mShowDescription);
        SettingsHelper.Print.setPrintAgendaColorBoxSize(mActivity, mColorBoxSize);
    }

    @Override
    public void onValueChanged(int value) {
        super.onValueChanged(value);

        // Adds 70 percent of the density-based font boost, rounded. For example, a value of 100
        // with a boost of 10 gives 107, which is a text factor of 1.07.
        value = value + Math.round(getAdditionalFontSizeValueDependingOnDensity() * 0.7f);

        mAdapter.setPrintTextSizeFactor(value / 100f);
    }

    @Override
    protected void onPrintOrientationChanged(int orientation) {
        super.onPrintOrientationChanged(orientation);

        // The list is as wide as the page minus 360, the same width createPDF measures rows at, so
        // the preview wraps text the way the printout does.
        mListView.getLayoutParams().width = mWidthPrintLayout - 360;
        mAdapter.notifyDataSetChanged();

    }

    @Override
    protected void addPreferences(View mainView) {
        super.addPreferences(mainView);

        LinearLayout view = (LinearLayout) inflateThemedView(mActivity, R.layout.preferences_print_agenda);

        String[] description = getResources().getStringArray(R.array.pref_agenda_description_entries);
        for (int i = 0; i < description.length; i++) {
            description[i] = getString(R.string.description) + ": " + description[i];
        }
        // The spinner works with positions, while the setting holds values from
        // pref_agenda_description_values, so positions and values are mapped both ways.
        initSpinnerPreference((LinearLayout) view.findViewById(R.id.dialog_print_preference_description), description, getPositionForDescriptionValue(),
                item -> {
                    mShowDescription = getValuesForDescriptionPosition(item);
                    mAdapter.setAgendaShowDescription(mShowDescription);
                });

        String[] colorBox = getResources().getStringArray(R.array.pref_agenda_colorbox_size_entries);
        for (int i = 0; i < colorBox.length; i++) {
            colorBox[i] = getString(R.string.widget_colorbox) + ": " + colorBox[i];
        }
        // For the color box, the spinner position is itself the stored value.
        initSpinnerPreference((LinearLayout) view.findViewById(R.id.dialog_print_preference_color_box_size), colorBox, mColorBoxSize,
                item -> {
                    mColorBoxSize = item;
                    mAdapter.setColorBoxSize(mColorBoxSize);
                });

        mPreferencesLayout.addView(view);
    }

    /**
     * Linear search for the position of mShowDescription in the value array; it falls back to
     * position 0 when the value is not found.
     */
    int getPositionForDescriptionValue() {
        int[] agendaShowDescriptionValues = mActivity.getResources().getIntArray(R.array.pref_agenda_description_values);

        for (int i = 0; i < agendaShowDescriptionValues.length; i++) {
            if (mShowDescription == agendaShowDescriptionValues[i]) {
                return i;
            }
        }
        return 0;
    }

    int getValuesForDescriptionPosition(int position) {
        // The position must be a valid index into the values array; any other index throws.
        return mActivity.getResources().getIntArray(R.array.pref_agenda_description_values)[position];
    }

    @Override
    protected File createPDF() {
        // Starts page 1; every page uses the print layout's width and height.
        PdfDocument document = new PdfDocument();
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(mWidthPrintLayout, mHeightPrintLayout, 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();

        drawTitle(canvas);

        int itemCount = mListView.getAdapter().getCount();
        StickyListHeadersAdapter adapter = mListView.getAdapter();

        String oldGroupTitle = null;

        // Each adapter position is rendered fresh through getView with no recycled view,
        // independent of what the on-screen list shows.
        for (int i = 0; i < itemCount; i++) {
            View view = adapter.getView(i, null, null);
            // Rows are measured at most page width minus 360 wide with free height, then laid out
            // at that size so the bitmap has the measured dimensions.
            view.measure(View.MeasureSpec.makeMeasureSpec(mWidthPrintLayout - 360, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.setBackgroundColor(Color.WHITE);

            Bitmap bitmap = createBitmapFromView(view, view.getWidth(), view.getHeight());

            // The bottom limit is the page height minus 202. For example, with a page height of
            // 2000, the cursor at 1700 and a 150-high row, 1850 > 1798 starts a new page.
            boolean newPage = mDrawY + bitmap.getHeight() > mHeightPrintLayout - 202;


            Bitmap headerBitmap = null;
            View headerView = adapter.getHeaderView(i, null, null);
            String newGroupTitle = ((DateDayText) headerView.findViewById(R.id.agenda_header_text)).getDateText();

            // A header is drawn when the day changes, and also at the top of every new page so
            // that a continued day stays labelled.
            if (needsNewHeader(newGroupTitle, oldGroupTitle, i) || newPage) {
                headerView.measure(View.MeasureSpec.makeMeasureSpec(mWidthPrintLayout - 360, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
                headerView.setBackgroundColor(Color.WHITE);
                headerBitmap = createBitmapFromView(headerView, headerView.getWidth(), headerView.getHeight());
            } else {
                // Keeps the title of the last drawn header, so the next comparison is made against
                // what is actually on the page.
                newGroupTitle = oldGroupTitle;
            }

            // A header that would fit alone, but not together with its row, also forces a break,
            // so no header is left at a page bottom without its row.
            if (newPage || (headerBitmap != null && mDrawY + headerBitmap.getHeight() + bitmap.getHeight() > mHeightPrintLayout - 202)) {
                document.finishPage(page);

                // Page numbers continue from the count of pages already in the document.
                pageInfo = new PdfDocument.PageInfo.Builder(mWidthPrintLayout, mHeightPrintLayout, document.getPages().size() + 1).create();
                page = document.startPage(pageInfo);

                canvas = page.getCanvas();

                // drawTitle also resets mDrawY to just below the title, so the header and row land
                // at the top of the new page.
                drawTitle(canvas);
            }

            if (headerBitmap != null) {
                // Header and row are drawn at x 180, which leaves 180 on each side of the
                // width-minus-360 content.
                canvas.drawBitmap(headerBitmap, 180f, mDrawY, null);
                mDrawY += headerBitmap.getHeight();
            }

            canvas.drawBitmap(bitmap, 180f, mDrawY, null);
            mDrawY += bitmap.getHeight();

            oldGroupTitle = newGroupTitle;
        }

        // The last page is still open here, even when there are no rows, so it must be finished
        // before writing.
        document.finishPage(page);

        return writePDF(document);
    }

    /**
     * Hook for subclasses. Here a header is needed whenever the day text differs, which holds for
     * the first row because oldGroupTitle is still null.
     */
    protected boolean needsNewHeader(String newGroupTitle, String oldGroupTitle, int i) {
        return !newGroupTitle.equals(oldGroupTitle);
    }

    @Override
    protected void drawOnCanvas(Canvas canvas) {
        // Pages are drawn in createPDF()
    }

    public void drawTitle(Canvas canvas) {
        // Resets the cursor so the title baseline sits 180 plus half a line below the top of the
        // page.
        mDrawY = 180f + (mPaintTitle.getFontSpacing()) / 2;

        String title = mDayRange != null ? mDayRange : "";
        Rect bounds = new Rect();
        mPaintTitle.getTextBounds(title, 0, title.length(), bounds);

        // Centered horizontally using the measured text width.
        canvas.drawText(title, mWidthPrintLayout / 2f - bounds.width() / 2f, mDrawY, mPaintTitle);

        // Leaves the cursor one line below the title baseline, ready for the first header or row.
        mDrawY += mPaintTitle.getFontSpacing();
    }

    /**
     * Items arrive with the dialog, so loaded events are not used here.
     */
    @Override
    public void onLoadComplete(List events, HashMap mEventCache, boolean hasFinishedLoading, String nextManualPageToken, ArrayList nextAutomaticPageTokens, int highEndIndex, int lowEndIndex) {

    }

    /**
     * Sort order handed to the adapter's setEvents; subclasses can override it.
     */
    protected int getSortOrder() {
        return -1;
    }
}
