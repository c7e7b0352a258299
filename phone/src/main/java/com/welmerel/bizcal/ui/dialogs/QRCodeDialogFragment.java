/*
 * Shows a dialog that renders chosen events as a QR code of their calendar export, with a loading
 * indicator until the image is ready. onCreate reads the ids and attendee flag stored by
 * createBundle. getContentView starts a QRCodeIcsExportTask when at least one event id is
 * non-null. The task's callback swaps the loading layout for the bitmap, or closes the activity
 * when no bitmap came back. Cancel and callFinish end the activity with RESULT_CANCELED.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.ui.settings.importexport.calendars.ExportCalendars;

public class QRCodeDialogFragment extends BaseDialogFragment {
    private String[] mCalendarIds;
    private String[] mEventIds;
    private boolean mAddAttendees;
    private ProgressBar mProgressBar;

    /**
     * Null arrays are left out of the bundle, so getStringArray in onCreate returns null for them,
     * and no export starts when event ids are absent.
     */
    public static Bundle createBundle(String[] eventIds, String[] calendarIds, boolean addAttendees) {
        Bundle bundle = new Bundle();
        if (eventIds != null) bundle.putStringArray("key.event.ids", eventIds);
        if (calendarIds != null) bundle.putStringArray("key.calendar.ids", calendarIds);
        bundle.putBoolean("key.add.attendees", addAttendees);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (DialogActivity) getActivity();

        // Keeps the fragment instance and its fields across activity recreation, such as rotation.
        setRetainInstance(true);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mCalendarIds = bundle.getStringArray("key.calendar.ids");
            mEventIds = bundle.getStringArray("key.event.ids");
            mAddAttendees = bundle.getBoolean("key.add.attendees");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mProgressBar is only assigned in getContentView, so it stays null if the content view
        // has not been built yet.
        if (mProgressBar != null) {
            mProgressBar.setIndeterminate(true);
        }

        setNegativeButton(R.string.cancel, view -> callFinish());
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_qrcode, container, false);

        final LinearLayout loadingLayout = (LinearLayout) view.findViewById(R.id.dialog_qrcode_loading_layout);
        mProgressBar = (ProgressBar) view.findViewById(R.id.dialog_qrcode_loading);
        final ImageView qrCodeImage = (ImageView) view.findViewById(R.id.dialog_qrcode_image);

        if (mEventIds != null) {
            // Only non-null ids are counted. An array holding only nulls gives a count of 0, and
            // the dialog stays on its loading layout with no task running.
            int count = 0;
            for (String id : mEventIds) {
                if (id != null) {
                    count++;
                }
            }
            if (count > 0) {
                ExportCalendars exportCalendars = new ExportCalendars(mActivity, mCalendarIds);
                exportCalendars.setConcatLineBreaks(true);

                final QRCodeIcsExportTask task = new QRCodeIcsExportTask(exportCalendars, mEventIds, bitmap -> {
                    if (qrCodeImage != null && loadingLayout != null && bitmap != null) {
                        loadingLayout.setVisibility(View.GONE);
                        qrCodeImage.setImageBitmap(bitmap);
                    } else {
                        // Reached when the export or encoding produced no bitmap; it calls the
                        // activity's no-argument finish rather than the result-reporting one.
                        mActivity.finish();
                    }
                });

                // The attendee flag is the task's single parameter, read as addAttendees[0] in
                // doInBackground.
                task.execute(mAddAttendees);
            }
        }

        return view;
    }

    @Override
    public String getTitle(Resources res) {
        return res.getString(R.string.share_event);
    }


    @Override
    public void callFinish() {
        mActivity.finish(Activity.RESULT_CANCELED,  null);
    }
}
