/*
 * Prints one calendar month as a single PDF page: a centered month-and-year title, a row of
 * weekday names and a bitmap of a PrintPreviewMonth view. The same view serves the on-screen
 * preview. Its events are requested through onLoadRequest, which forwards to the event loader, and
 * they arrive in onLoadComplete. createPrintPreviewImage renders the view to a bitmap sized to the
 * space left below the title and weekdays, and either shows it in the preview image or returns it
 * to drawOnCanvas. Checkbox, text-size and orientation changes reconfigure the view and re-render
 * the preview, which happens only after loading has completed unless rendering is forced.
 */
package com.welmerel.bizcal.ui.dialogs.print;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.view.MonthView;
import com.welmerel.bizcal.view.print.PrintPreviewMonth;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class PrintMonthDialogFragment extends BasePrintDialogFragment implements MonthView.LoadRequestListener {

    /**
     * Month and year text, set in getPreviewLayout and used both as the page title and in the file
     * name.
     */
    private String mMonthName;

    private PrintPreviewMonth mMonthView;

    private ImageView mPrintPreviewImage;

    /**
     * savePrintPreferences reads these checkboxes, so addPreferences must have run before
     * preferences are saved.
     */
    private CheckBox mCheckBoxBGPrevNext;
    private CheckBox mCheckBoxEventTimes;

    private boolean mShowBGPrevNext;
    private boolean mShowEventTimes;

    private Paint mPaintTitle;
    private Paint mPaintWeekdays;

    /**
     * Passes 0 and startTime as dialog values; no item list is passed, because events are loaded
     * for the month that is shown.
     */
    public static void showDialog(BaseActivity activity, long startTime, DialogContentFragment.OnDialogFinishedListener listener) {
        DialogContentFragment.showDialog(PrintMonthDialogFragment.class, activity,
                null, null,
                R.string.cancel, R.string.ok,
                null,
                null,
                null,
                listener,
                0,
                startTime
        );
    }

    public PrintMonthDialogFragment() {

    }

    public PrintMonthDialogFragment(int positiveLabel, int negativeLabel, Fragment targetFragment,
                                     OnPositiveButtonClickedListener positiveButtonClickedListener,
                                     OnNegativeButtonClickedListener negativeButtonClickedListener,
                                     OnCancelledListener cancelledListener,
                                     OnDialogFinishedListener dialogFinishedListener,
                                     Object... values) {
        super(positiveLabel, negativeLabel, targetFragment, positiveButtonClickedListener, negativeButtonClickedListener, cancelledListener, dialogFinishedListener, values);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // First creation takes the stored settings; after re-creation the dialog keeps its own
        // choices from the bundle.
        if (savedInstanceState == null) {
            mShowBGPrevNext = SettingsHelper.Print.getPrintMonthShowBGPrevNext(mActivity);
            mShowEventTimes = SettingsHelper.Print.getPrintMonthShowEventTimes(mActivity);
        } else {
            mShowBGPrevNext = savedInstanceState.getBoolean("key.extra.show.bg.prev.next");
            mShowEventTimes = savedInstanceState.getBoolean("key.extra.show.event.times");
        }

        Typeface typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);

        mPaintTitle = new Paint();
        mPaintTitle.setAntiAlias(true);
        mPaintTitle.setTypeface(typeface);
        mPaintTitle.setTextSize(90f);

        mPaintWeekdays = new Paint();
        mPaintWeekdays.setAntiAlias(true);
        mPaintWeekdays.setTypeface(typeface);
        mPaintWeekdays.setTextSize(48f);
        mPaintWeekdays.setColor(ContextCompat.getColor(mActivity, R.color.month_header_weekdays));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("key.extra.show.bg.prev.next", mShowBGPrevNext);
        outState.putBoolean("key.extra.show.event.times", mShowEventTimes);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected LinearLayout getPreviewLayout() {
        LinearLayout mainView = (LinearLayout) inflateThemedView(mActivity, R.layout.print_preview_month);
        mPrintPreviewImage = mainView.findViewById(R.id.print_preview_image);

        TextView title = mainView.findViewById(R.id.month_month_name);
        LinearLayout weekdays = mainView.findViewById(R.id.month_header_weekdays);
        MonthView.addWeekdaysToHeaderLayout(mActivity, null, weekdays, true);

        mMonthView = mainView.findViewById(R.id.month_monthview);
        // Hands the print page dimensions to the view before it is initialised.
        mMonthView.setPrintLayoutMetrics(mWidthPrintLayout, mHeightPrintLayout);
        mMonthView.setEnabled(false);
        // The fragment passes itself as the load request listener, so the view's data requests
        // reach onLoadRequest.
        mMonthView.init(mStartTime, false, SettingsHelper.Month.getNumberOfWeeksInMonth(mActivity), null, null, null, this, null, null);

        // Day 1 of the view's current month and year. Start and end are equal, and the flags ask
        // for a date with year but no day of month, which leaves only month and year.
        Calendar eventEndCal = Calendar.getInstance();
        eventEndCal.set(Calendar.DATE, 1);
        eventEndCal.set(Calendar.MONTH, mMonthView.getCurrentMonth());
        eventEndCal.set(Calendar.YEAR, mMonthView.getCurrentYear());

        long startMillis = eventEndCal.getTimeInMillis();
        long endMillis = eventEndCal.getTimeInMillis();
        String tz = TimeZone.getDefault().getID();
        mMonthName = SharedDateTimeUtil.formatDateRange(mActivity, startMillis, endMillis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR, tz);

        title.setText(mMonthName);
        return mainView;
    }

    @Override
    protected void addPreferences(View mainView) {
        super.addPreferences(mainView);

        LinearLayout view = (LinearLayout) inflateThemedView(mActivity, R.layout.preferences_print_month);

        // Each checkbox updates the view and re-renders the preview; since rendering is not
        // forced, this only takes effect once loading has completed.
        mCheckBoxBGPrevNext = initCheckboxPreference((LinearLayout) view.findViewById(R.id.dialog_print_preference_show_bg_prev_next_month),
                getString(R.string.print_preference_show_bg_prev_next_month), mShowBGPrevNext,
                isChecked -> {
                    mShowBGPrevNext = isChecked;
                    mMonthView.setDrawBGPrevNextMonth(mShowBGPrevNext);
                    createPrintPreviewImage(false, false);
                });

        mCheckBoxEventTimes = initCheckboxPreference((LinearLayout) view.findViewById(R.id.dialog_print_preference_show_start_time),
                getString(R.string.pref_week_event_time), mShowEventTimes,
                isChecked -> {
                    mShowEventTimes = isChecked;
                    mMonthView.setShowTimes(mShowEventTimes);
                    createPrintPreviewImage(false, false);
                });

        mPreferencesLayout.addView(view);
    }

    @Override
    public void onPrintOrientationChanged(int orientation) {
        super.onPrintOrientationChanged(orientation);

        // Resets the view's layouts before re-rendering at the new orientation.
        mMonthView.resetStaticLayouts();
        createPrintPreviewImage(false, false);
    }

    @Override
    public void drawOnCanvas(Canvas canvas) {
        // The title baseline sits 180 plus half a title line below the top of the page.
        float y = 180f + (mPaintTitle.getFontSpacing()) / 2;

        Rect bounds = new Rect();
        mPaintTitle.getTextBounds(mMonthName, 0, mMonthName.length(), bounds);

        canvas.drawText(mMonthName, mWidthPrintLayout / 2f - bounds.width() / 2f, y, mPaintTitle);

        int weekStartDay = Settings.Time.getWeekStartDay(mActivity);
        boolean showSaturdayColumn = Settings.Month.getMonthShowSaturday(mActivity);
        boolean showSundayColumn = Settings.Month.getMonthShowSunday(mActivity);

        Calendar cal = Calendar.getInstance();
        // Moves to the configured first weekday within the current week; seven consecutive days
        // are walked from there.
        cal.set(Calendar.DAY_OF_WEEK, weekStartDay);

        // The weekday row sits one title line plus 50 below the title baseline.
        y += mPaintTitle.getFontSpacing() + 50f;

        // Starts from six and adjusts. With both weekend days shown there are 7 columns; with
        // Saturday hidden there are 6; with Saturday and Sunday hidden there are 5.
        int columns = 6;
        if (showSaturdayColumn) {
            columns++;
        }

        if (!showSundayColumn) {
            columns--;
        }

        // Columns share the page width minus 360, which is also the width of the month bitmap.
        float columnWidth = (mWidthPrintLayout - 360f) / columns;

        SimpleDateFormat weekday = new SimpleDateFormat("E", Locale.getDefault());
        int visibleDayCount = 0;

        for (int i = 0; i < 7; i++) {
            // Hidden weekend days are skipped without taking a column, so visibleDayCount, not i,
            // places each label.
            if ((showSaturdayColumn || cal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY)
                    && (showSundayColumn || cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)) {
                String text = weekday.format(cal.getTime()).toUpperCase();
                mPaintWeekdays.getTextBounds(text, 0, text.length(), bounds);
                // Labels start at x 200, which is 20 to the right of the bitmap's left edge at
                // 180.
                canvas.drawText(text, visibleDayCount * columnWidth + 200f, y, mPaintWeekdays);
                visibleDayCount++;
            }
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }

        // bounds still holds the size of the last label drawn, so the bitmap starts one label
        // height below the weekday baseline.
        y += bounds.height();
        // Forced render that ignores the load state and is not put into the preview image.
        Bitmap image = createPrintPreviewImage(true, true);
        canvas.drawBitmap(image, 180f, y, null);
    }

    @Override
    protected String getFileName() {
        StringBuilder sb = new StringBuilder();

        final String ms = " ";

        // Produces text such as "Month <month name> (<timestamp>)".
        sb.append(mActivity.getString(R.string.month)).append(ms)
                .append(mMonthName).append(ms)
                .append("(").append(getTimeStamp()).append(")");

        return sb.toString();
    }

    @Override
    protected void savePrintPreferences() {
        super.savePrintPreferences();

        // The checkbox states are saved; their listeners keep the mShow fields in step with them.
        SettingsHelper.Print.setPrintMonthShowBGPrevNext(mActivity, mCheckBoxBGPrevNext.isChecked());
        SettingsHelper.Print.setPrintMonthShowEventTimes(mActivity, mCheckBoxEventTimes.isChecked());
    }

    @Override
    public void onLoadComplete(List events, HashMap mEventCache, boolean hasFinishedLoading, String nextManualPageToken, ArrayList nextAutomaticPageTokens, int highEndIndex, int lowEndIndex) {
        // Events always reach the view. The preview is marked loaded and force-rendered only when
        // hasFinishedLoading is false.
        mMonthView.setEvents(events);
        if (!hasFinishedLoading) {
            mLoadCompleted = true;
            createPrintPreviewImage(true, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mMonthView != null) {
            // Starts loading on each resume and renders once right away, so the preview shows the
            // month even before events arrive.
            mMonthView.initialLoad();

            createPrintPreviewImage(true, false);
        }
    }

    @Override
    public void onLoadRequest(int priorRequestedStartPosition, int priorUsedStartPosition, int nextRequestedEndPosition, int nextUsedEndPosition) {
        // Requests are dropped while no event loader is set.
        if (mEventLoader != null) {
            mEventLoader.loadEvents(priorRequestedStartPosition, priorUsedStartPosition, nextRequestedEndPosition, nextUsedEndPosition, null, null, false);
        }
    }

    @Override
    public void onValueChanged(int value) {
        super.onValueChanged(value);

        // Zero stays zero. Other values get 20 plus the density boost: for example, 80 with a
        // boost of 10 becomes 110, a factor of 1.1.
        if (value != 0) {
            value += 20;
            value += getAdditionalFontSizeValueDependingOnDensity();
        }

        mMonthView.setTextSize(value / 100f);

        createPrintPreviewImage(false, false);
    }

    /**
     * Returns null when loading has not completed and rendering is not forced; the one caller that
     * uses the result passes force true.
     */
    private Bitmap createPrintPreviewImage(boolean forceBitmapCreation, boolean skipPreviewImage) {
        if (mLoadCompleted || forceBitmapCreation) {
            // Height reserved above the grid: title spacing plus 180 at the top plus half a
            // spacing plus 25. With a spacing of 100 that is 355, and a further 202 is left free
            // at the bottom.
            int printLayoutHeightMonthNameAndWeekdays = Math.round(mPaintTitle.getFontSpacing() + 180f + mPaintTitle.getFontSpacing() / 2f + 25);
            Bitmap bitmap = createBitmapFromView(mMonthView, mWidthPrintLayout - 360, mHeightPrintLayout - printLayoutHeightMonthNameAndWeekdays - 202);

            if(!skipPreviewImage) {
                mPrintPreviewImage.setImageBitmap(bitmap);
            }
            return bitmap;
        }
        return null;
    }
}
