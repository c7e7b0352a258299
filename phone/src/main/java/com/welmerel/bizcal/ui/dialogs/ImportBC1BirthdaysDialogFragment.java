/*
 * Starts UpdateBirthdaysService, binds to it and shows its progress until it reports completion.
 * The positive button calls start, which starts and binds the service, and onServiceConnected
 * registers this fragment as the service's BirthdayProgressListener. The service then calls
 * setMax, onProgressChanged and progressFinished. progressFinished unbinds and shows the final
 * message, after which the same button finishes the activity with RESULT_OK. Both flags are saved,
 * so a recreated dialog either binds again to a running import or shows the final message.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.birthday.UpdateBirthdaysService;
import com.welmerel.bizcal.ui.BaseDialogFragment;

public class ImportBC1BirthdaysDialogFragment extends BaseDialogFragment implements UpdateBirthdaysService.BirthdayProgressListener {

    private ProgressBar mProgressBar;
    private TextView mProgressValue;
    private LinearLayout mProgressIndicator;
    private TextView mDescription;

    /**
     * Holds the result of bindService first and is then updated by the connection callbacks,
     * progressFinished and onDestroy.
     */
    private boolean mServiceBound = false;
    private  boolean importFinished = false;

    /**
     * The listener is passed through the binder only on connect, so progress reaches this dialog
     * only after binding has completed.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mServiceBound = true;
            UpdateBirthdaysService.ServiceBinder binder = (UpdateBirthdaysService.ServiceBinder) service;
            binder.setListener(ImportBC1BirthdaysDialogFragment.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mServiceBound = false;
        }
    };

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_import_bc1_birthdays, container, false);

        mProgressIndicator = (LinearLayout) rootView.findViewById(R.id.progress_indicator_container);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_indicator);
        mProgressValue = (TextView) rootView.findViewById(R.id.progress_value);
        mDescription = (TextView) rootView.findViewById(R.id.txt_description);

        setPositiveButton(R.string.next, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
        setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });

        if(savedInstanceState != null) {
            importFinished = savedInstanceState.getBoolean("birthday_calendar_created");
            mServiceBound = savedInstanceState.getBoolean("import_service_started");
        }
        // After recreation during an import, start runs again to send the start intent and bind
        // this new instance as the listener, and the description says that the import is in
        // progress.
        if(mServiceBound && !importFinished) {
            mDescription.setText(getString(R.string.bc1_import_in_progress));
            start();
        } else if(importFinished) {
            showFinalizedMessage();
        }
        return rootView;
    }

    /**
     * Also serves as the finish action: once importFinished is set, the positive button closes the
     * activity with RESULT_OK.
     */
    private void start() {
        if(importFinished) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            Intent startServiceIntent = UpdateBirthdaysService.getIntent(mActivity, true, false);
            mActivity.startService(startServiceIntent);
            // With flags 0 the binding does not create the service, so startService on the line
            // before it is what gets the service running.
            mServiceBound = mActivity.bindService(startServiceIntent, mConnection, 0);
            mDescription.setVisibility(View.VISIBLE);
            mProgressIndicator.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);

            // Both buttons are hidden during the import so start cannot be triggered twice;
            // showFinalizedMessage brings back only the positive one.
            setNegativButtonVisibility(View.GONE);
            setPositivButtonVisibility(View.GONE);
        }
    }

    private void showFinalizedMessage() {
        mProgressBar.setVisibility(View.GONE);
        mProgressIndicator.setVisibility(View.GONE);
        mDescription.setVisibility(View.VISIBLE);
        mDescription.setText(R.string.bc1_import_description);
        setPositivButtonVisibility(View.VISIBLE);
        setNegativButtonVisibility(View.GONE);
    }

    @Override
    public String getTitle(Resources res) {
        return getString(R.string.bc1_import);
    }

    @Override
    public void callFinish() {}

    @Override
    public void onProgressChanged(final int progress) {
        mProgressBar.setProgress(progress);
        // The percentage is shown only after a positive max: progress 45 with max 180 gives 4500 /
        // 180 = 25.
        if(mProgressBar.getMax() > 0) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressValue.setText(String.valueOf((progress * 100) / mProgressBar.getMax()));
                }
            });
        }
    }

    @Override
    public void setMax(int max) {
        mProgressBar.setMax(max);
    }

    @Override
    public void progressFinished() {
        // The UI change is posted to the UI thread, so this callback can arrive from any thread.
        importFinished = true;
        if(mServiceBound) {
            // A failed unbind is only logged, and the flag is cleared anyway so that onDestroy
            // does not try to unbind again.
            try {
                mActivity.unbindService(mConnection);
            } catch (Exception e) {
                Log.e("Business Calendar", "Could not unbind service");
            }
            mServiceBound = false;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showFinalizedMessage();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("import_service_started", mServiceBound);
        outState.putBoolean("birthday_calendar_created", importFinished);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only if still bound, so a dialog closed during the import lets go of the
        // connection.
        if(mServiceBound) {
            mActivity.unbindService(mConnection);
            mServiceBound = false;
        }
    }

}
