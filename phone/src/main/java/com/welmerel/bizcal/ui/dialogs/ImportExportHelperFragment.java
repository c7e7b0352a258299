package com.welmerel.bizcal.ui.dialogs;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.ui.settings.importexport.BaseAsyncTask;
import com.welmerel.bizcal.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Headless fragment kept across configuration changes that runs the import/export task named in
 * its arguments ("async_task": a BaseAsyncTask class with an (Activity, Bundle) constructor) once,
 * and passes its progress to the current progress dialog. Progress reported while no dialog
 * listens is replayed to the next listener.
 */
public class ImportExportHelperFragment extends Fragment implements BaseAsyncTask.ProgressListener {

    private BaseAsyncTask mTask;
    private BaseAsyncTask.ProgressListener mListener;
    private final List<int[]> mPending = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        if (mTask == null && getArguments() != null) {
            String className = getArguments().getString("async_task");
            try {
                mTask = (BaseAsyncTask) Class.forName(className)
                        .getConstructor(android.app.Activity.class, Bundle.class)
                        .newInstance(requireActivity(), getArguments());
                mTask.setProgressListener(this);
                mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (ReflectiveOperationException | RuntimeException e) {
                LogUtil.logException(e);
                onProgressChanged(BaseAsyncTask.ProgressListener.IMPORT_ERROR_INVALID_FILE);
            }
        }
    }

    public void setProgressListener(BaseAsyncTask.ProgressListener listener) {
        mListener = listener;
        if (listener != null) {
            for (int[] event : mPending) {
                if (event[0] == 0) {
                    listener.setMax(event[1]);
                } else {
                    listener.onProgressChanged(event[1]);
                }
            }
            mPending.clear();
        }
    }

    @Override
    public void onProgressChanged(int result) {
        if (mListener != null) {
            mListener.onProgressChanged(result);
        } else {
            mPending.add(new int[]{1, result});
        }
    }

    @Override
    public void setMax(int steps) {
        if (mListener != null) {
            mListener.setMax(steps);
        } else {
            mPending.add(new int[]{0, steps});
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }
}
