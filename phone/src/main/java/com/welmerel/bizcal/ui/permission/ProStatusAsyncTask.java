package com.welmerel.bizcal.ui.permission;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.welmerel.bizcal.inappbilling.BaseInAppBilling;
import com.welmerel.bizcal.inappbilling.InAppBilling;
import com.welmerel.bizcal.util.ProUtil;

/**
 * Finds out whether the user owns the full pro package before the permission screen decides which
 * groups to ask for (location is a pro feature). It asks the store for the user's purchases; if
 * the store does not answer within a few seconds, the purchases stored from the last query count.
 * The result arrives once, on the main thread.
 */
public class ProStatusAsyncTask {

    /** How long the store may take to report the purchases. */
    private static final long STORE_TIMEOUT_MILLIS = 5000L;

    public interface OnTaskCompletedListener {
        void onTaskCompleted(boolean proActive);
    }

    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnTaskCompletedListener mListener;
    private BaseInAppBilling mBilling;
    private boolean mCompleted;

    public ProStatusAsyncTask(Activity activity) {
        mActivity = activity;
    }

    public void setOnTaskCompletedListener(OnTaskCompletedListener listener) {
        mListener = listener;
    }

    public void execute() {
        mHandler.postDelayed(() -> complete(null), STORE_TIMEOUT_MILLIS);
        try {
            final BaseInAppBilling billing = new InAppBilling(mActivity);
            mBilling = billing;
            billing.setupInAppBilling(() -> billing.updateInventory(false,
                    () -> mHandler.post(() -> complete(billing))), false);
        } catch (RuntimeException e) {
            // No store on this device: the stored purchases decide.
            mHandler.post(() -> complete(null));
        }
    }

    private void complete(BaseInAppBilling billing) {
        if (mCompleted) {
            return;
        }
        mCompleted = true;
        mHandler.removeCallbacksAndMessages(null);
        int featureSet = ProUtil.getCurrentFeatureSet(mActivity, mActivity, billing, true, false);
        if (mBilling != null) {
            mBilling.finish();
            mBilling = null;
        }
        if (mListener != null && !mActivity.isFinishing()) {
            mListener.onTaskCompleted((featureSet & ProUtil.PACKAGE_FULL) == ProUtil.PACKAGE_FULL);
        }
    }
}
