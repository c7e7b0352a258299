package com.welmerel.bizcal.ui.content.detailfragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welmerel.bizcal.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the slow part of the detail view's cards (attendee lookups, geocoding for the map card)
 * off the main thread and hands the result back to the card on the main thread. One background
 * thread serves all cards; {@link #shutdown()} (called when the detail view goes away) drops
 * the pending work, and the next {@link #load} starts a new thread.
 */
public final class DetailManager {

    /**
     * A card that loads its data in the background.
     *
     * @param <I> the item the card shows
     * @param <R> the loaded data
     */
    public interface AsyncLoader<I, R> {
        /** Runs on the background thread. */
        R load(Context context, I item);

        /** Runs on the main thread with the result of {@link #load}. */
        void showData(R result);
    }

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static ExecutorService sExecutor;

    private DetailManager() {
    }

    /**
     * Loads the card's data for the item in the background and shows it. The card is held
     * weakly, so a page that is gone is not kept alive by pending work.
     */
    public static synchronized <I, R> void load(Context context, AsyncLoader<I, R> loader, I item) {
        if (loader == null) {
            return;
        }
        if (sExecutor == null || sExecutor.isShutdown()) {
            sExecutor = Executors.newSingleThreadExecutor();
        }
        final Context appContext = context.getApplicationContext();
        final WeakReference<AsyncLoader<I, R>> loaderRef = new WeakReference<>(loader);
        sExecutor.execute(() -> {
            AsyncLoader<I, R> l = loaderRef.get();
            if (l == null) {
                return;
            }
            final R result;
            try {
                result = l.load(appContext, item);
            } catch (RuntimeException e) {
                LogUtil.logException(e);
                return;
            }
            sMainHandler.post(() -> {
                AsyncLoader<I, R> target = loaderRef.get();
                if (target != null) {
                    target.showData(result);
                }
            });
        });
    }

    /** Stops the background thread; loads still queued are dropped. */
    public static synchronized void shutdown() {
        if (sExecutor != null) {
            sExecutor.shutdownNow();
            sExecutor = null;
        }
    }
}
