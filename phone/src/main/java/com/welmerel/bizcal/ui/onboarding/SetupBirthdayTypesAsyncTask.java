package com.welmerel.bizcal.ui.onboarding;

import android.content.Context;
import android.os.AsyncTask;

import com.welmerel.bizcal.data.model.birthday.BirthdayType;
import com.welmerel.bizcal.data.ops.BirthdayLoaderHelper;

/**
 * First-start setup of the birthday types: every type is stored (so the favorite bar and the
 * birthday list find them), and while none is a favorite, the birthdays become one, after the
 * calendars' places (SetupFavoriteBarAsyncTask).
 */
public class SetupBirthdayTypesAsyncTask extends AsyncTask<Void, Void, Void> {

    /** Told on the main thread when the birthday types are stored. */
    public interface Listener {
        void onFinished();
    }

    private final Context mContext;
    private final Listener mListener;

    private SetupBirthdayTypesAsyncTask(Context context, Listener listener) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mListener = listener;
    }

    public static void runTask(Context context, Listener listener) {
        new SetupBirthdayTypesAsyncTask(context, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        BirthdayType[] types = BirthdayLoaderHelper.loadBirthdayTypes(mContext);
        if (types == null) {
            return null;
        }
        boolean anyFavorite = false;
        for (BirthdayType type : types) {
            if (type.getFavorite() > -1) {
                anyFavorite = true;
                break;
            }
        }
        for (BirthdayType type : types) {
            if (!anyFavorite && type.getType() == BirthdayType.Type.BIRTHDAY) {
                type.setFavorite(SetupFavoriteBarAsyncTask.MAX_FAVORITES);
                type.setVisible(true);
            }
            type.saveBlocking(mContext);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (mListener != null) {
            mListener.onFinished();
        }
    }
}
