package com.welmerel.bizcal.ui.dialogs.print;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.dialogs.TimePickerDialogFragment;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.view.MultiDayView;
import com.welmerel.bizcal.view.print.PrintPreviewMultiDay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class PrintWeekDialogFragment extends BasePrintDialogFragment implements MultiDayView.LoadRequestListener {

    private String mDayRange;
    private Paint mPaintTitle;
    private ImageView mPrintPreviewImage;
    private PrintPreviewMultiDay mMultiDayView;

    private int mDaysToShow;
    private int mStartHour;
    private int mEndHour;
    private boolean mFillEvents;

    private TextView mStartHourSummaryTextView;
    private TextView mEndHourSummaryTextView;

    public static void showDialog(BaseActivity activity, long startTimeInUTC,
                                  long endTimeInUTC, int viewType, DialogContentFragment.OnDialogFinishedListener onDialogFinishedListener) {
        Object[] extras = new Object[]{ //DO NOT EDIT THE entries, in order to get the correct value in the constructor!
                1, startTimeInUTC, endTimeInUTC, viewType
        };

        showDialog(PrintWeekDialogFragment.class, activity, null, null, R.string.cancel, R.string.ok, null, null, null, onDialogFinishedListener, extras);
    }


    public PrintWeekDialogFragment() {
    }

    public PrintWeekDialogFragment(int layoutResourceId, int themeResId, Fragment targetFragment, DialogContentFragment.OnPositiveButtonClickedListener positiveListener, DialogContentFragment.OnNegativeButtonClickedListener negativeListener, DialogContentFragment.OnCancelledListener onCancelledListener, DialogContentFragment.OnDialogFinishedListener onDialogFinishedListener, Object... extras) {
        super(layoutResourceId, themeResId, targetFragment, positiveListener, negativeListener, onCancelledListener, onDialogFinishedListener, extras);
        if (extras != null && extras.length == 4) { //see creation above for the order of the extras!
            mDaysToShow = (Integer) extras[3];
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            mStartHour = SettingsHelper.Print.getPrintWeekStartTime(mActivity);
            mEndHour = SettingsHelper.Print.getPrintWeekEndTime(mActivity);
            mFillEvents = SettingsHelper.Print.getPrintWeekFillEvents(mActivity);
        } else {
            mDaysToShow = savedInstanceState.getInt("key.extra.days.to.show");
            mStartHour = savedInstanceState.getInt("key.extra.start.hour");
            mEndHour = savedInstanceState.getInt("key.extra.end.hour");
            mFillEvents = savedInstanceState.getBoolean("key.extra.fill.events");
        }

        Typeface tf = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        mPaintTitle = new Paint();
        mPaintTitle.setAntiAlias(true);
        mPaintTitle.setTypeface(tf);
        mPaintTitle.setTextSize(90);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("key.extra.days.to.show", mDaysToShow);
        outState.putInt("key.extra.start.hour", mStartHour);
        outState.putInt("key.extra.end.hour", mEndHour);
        outState.putBoolean("key.extra.fill.events", mFillEvents);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected LinearLayout getPreviewLayout() {
        LinearLayout previewContainer = (LinearLayout) inflateThemedView(mActivity, R.layout.print_preview_week);

        mPrintPreviewImage = previewContainer.findViewById(R.id.print_preview_image);

        mDayRange = SharedDateTimeUtil.formatDateRange(mActivity, mStartTime, mEndTime + 1, (DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH), TimeZone.getDefault().getID());

        TextView dateRange = previewContainer.findViewById(R.id.week_day_range);
        dateRange.setText(mDayRange);

        mMultiDayView = previewContainer.findViewById(R.id.week_multidayview);
        mMultiDayView.setPrintLayoutMetrics(mWidthPrintLayout, mHeightPrintLayout);
        mMultiDayView.setEnabled(false);
        mMultiDayView.updateCoreHours(mStartHour, mEndHour);
        mMultiDayView.setFillEvents(mFillEvents);
        mMultiDayView.init(mStartTime, mDaysToShow+1, null, this, null, null, null, null, null, null);

        return previewContainer;
    }


    @Override
    public void onPrintOrientationChanged(int printOrientation) {
        super.onPrintOrientationChanged(printOrientation);
        mMultiDayView.resetStaticLayouts();
        createPrintPreviewImage(false, false);
    }

    @Override
    public void drawOnCanvas(Canvas canvas) {

        Bitmap allDaysView;
        float scaledAllDayYPosition;
        float titleXPosition;

        float titleYPosition = 180f + mPaintTitle.getFontSpacing() / 2;
        float yInc = 0;

        Rect bounds = new Rect();
        mPaintTitle.getTextBounds(mDayRange, 0, mDayRange.length(), bounds);
        titleXPosition = (mWidthPrintLayout - (float) bounds.width()) / 2;

        canvas.drawText(mDayRange, titleXPosition, titleYPosition, mPaintTitle);
        yInc += mPaintTitle.getFontSpacing();

        allDaysView = createPrintPreviewImage(true, true);

        scaledAllDayYPosition = titleYPosition + yInc;
        canvas.drawBitmap(allDaysView, 180f, scaledAllDayYPosition, null);
    }

    @Override
    protected String getFileName() {
        return mActivity.getString(mDaysToShow == 0 ? R.string.day : R.string.week) + " " + mDayRange + " (" + getTimeStamp() + ")";
    }

    @Override
    protected void savePrintPreferences() {
        super.savePrintPreferences();

        SettingsHelper.Print.setPrintWeekStartTime(mActivity, mStartHour);
        SettingsHelper.Print.setPrintWeekEndTime(mActivity, mEndHour);
        SettingsHelper.Print.setPrintWeekFillEvents(mActivity, mFillEvents);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMultiDayView != null) {
            mMultiDayView.initialLoad();
            createPrintPreviewImage(true, false);
        }
    }

    @Override
    public void onLoadComplete(List dayEvents, HashMap eventsMap, boolean clearExisting, String action, ArrayList tags, int eventDetailsTextSize, int eventDetailsVisibility) {

        mMultiDayView.setEvents(dayEvents);

        if (!clearExisting) {
            mLoadCompleted = true;
            createPrintPreviewImage(true, false);
        }
    }

    @Override
    public void onLoadRequest(int startDay, int numberOfDays, int todayIndex, int withEventsLimitation) {
        if (mEventLoader != null) {
            mEventLoader.loadEvents(startDay, numberOfDays, todayIndex, withEventsLimitation, null, null, false);
        }
    }

    @Override
    public void onValueChanged(int textSizePercentage) {
        super.onValueChanged(textSizePercentage);

        if (textSizePercentage != 0) {
            textSizePercentage += 20;
            textSizePercentage += getAdditionalFontSizeValueDependingOnDensity();
        }
        mMultiDayView.setTextSize(textSizePercentage/100f);
        createPrintPreviewImage(false, false);
    }

    @Override
    protected void addPreferences(View parent) {
        super.addPreferences(parent);

        LinearLayout preferences = (LinearLayout) inflateThemedView(mActivity, R.layout.preferences_print_week);

        LinearLayout setStartHour = preferences.findViewById(R.id.dialog_print_preference_set_start_time);
        mStartHourSummaryTextView = initButtonPreference(setStartHour, getString(R.string.pref_times_corebegin), formatStartEndHour(mStartHour), title -> {
            int hour = mStartHour % 1440;
            TimePickerDialogFragment.showDialog(mActivity, PrintWeekDialogFragment.this, "TAG:dialog.fragment.print.hour.start", PrintWeekDialogFragment.this::setStartHour, title, hour / 60, hour % 60, false, false);
        });

        LinearLayout setEndHour = preferences.findViewById(R.id.dialog_print_preference_set_end_time);
        mEndHourSummaryTextView = initButtonPreference(setEndHour, getString(R.string.pref_times_coreend), formatStartEndHour(mEndHour), title -> {
            int hour = mEndHour % 1440;
            TimePickerDialogFragment.showDialog(mActivity, PrintWeekDialogFragment.this, "TAG:dialog.fragment.print.hour.end", PrintWeekDialogFragment.this::setEndHour, title, hour / 60, hour % 60, false, false);
        });

        LinearLayout fillEvents = preferences.findViewById(R.id.dialog_print_preference_fill_events);
        initCheckboxPreference(fillEvents, getString(R.string.print_preference_fill_events), mFillEvents, isChecked -> {
            mFillEvents = isChecked;
            mMultiDayView.setFillEvents(mFillEvents);
            createPrintPreviewImage(false, false);
        });

        mPreferencesLayout.addView(preferences);
    }

    private String formatStartEndHour(final int hour) {
        int hourPart = hour / 60;
        int minutePart = hour % 60;
        return String.format("%02d:%02d", hourPart, minutePart);
    }

    public void setStartHour(Bundle extras, boolean cancelled) {
        if (!cancelled) {
            int hour = 10;
            int minute = 0;
            if (extras != null) {
                hour = extras.getInt("extra.content.time.picker.hours");
                minute = extras.getInt("extra.content.time.picker.minutes");
            }

            mStartHour = hour * 60 + minute;
            if (mEndHour < mStartHour) {
                mEndHour = Math.min(1440, mStartHour + 800);
                mEndHourSummaryTextView.setText(formatStartEndHour(mEndHour));
            }
            mStartHourSummaryTextView.setText(formatStartEndHour(mStartHour));

            mMultiDayView.updateCoreHours(mStartHour, mEndHour);
            createPrintPreviewImage(false, false);
        }
    }

    public void setEndHour(Bundle extras, boolean cancelled) {
        if (!cancelled) {
            int hour = 10;
            int minute = 0;
            if (extras != null) {
                hour = extras.getInt("extra.content.time.picker.hours");
                minute = extras.getInt("extra.content.time.picker.minutes");
            }
            if ((mEndHour = hour * 60 + minute) == 0) {
                mEndHour = 1440;
            }
            if (mEndHour < mStartHour) {
                mEndHour = Math.min(1440, mStartHour + 800);
            }
            mEndHourSummaryTextView.setText(formatStartEndHour(mEndHour));

            mMultiDayView.updateCoreHours(mStartHour, mEndHour);
            createPrintPreviewImage(false, false);
        }
    }

    private Bitmap createPrintPreviewImage(final boolean skipLoadCompletedCheck, final boolean skipImageViewUpdate) {
        final Bitmap multiDayPreview;

        if (mLoadCompleted || skipLoadCompletedCheck) {
            int scaledOffset = Math.round(mPaintTitle.getFontSpacing() + 180f + mPaintTitle.getFontSpacing()/2);
            multiDayPreview = createBitmapFromView(mMultiDayView, mWidthPrintLayout - 360, mHeightPrintLayout - scaledOffset - 202);

            if (!skipImageViewUpdate) {
                mPrintPreviewImage.setImageBitmap(multiDayPreview);
            }
        } else {
            multiDayPreview = null;
        }

        return multiDayPreview;
    }
}
