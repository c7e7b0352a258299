/*
 * Keeps one Microsoft Graph token per user id in two parallel maps, one for the token and one for
 * the time it was stored, and uses the freshness limit of AttachmentUserTokenHolder.
 * loadGraphUserToken answers from the maps when the token is younger than that limit. Otherwise a
 * single background thread invalidates the stale token with the token manager, fetches a new one,
 * records it and reports it. Every outcome, errors included, reaches the listener through the
 * main-thread handler.
 */
package com.welmerel.bizcal.data.sync.noos;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorderex.noos.auth.TokenManager;
import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserNotAuthenticatedException;
import com.dorderex.noos.auth.UserService;
import com.dorderex.noos.auth.android.AuthComponent;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Microsoft Graph access tokens of the Microsoft users (for the Graph calls of the app itself, e.g.
 * sharing and mailbox settings), by user id. Fetched off the main thread through the noos
 * {@link TokenManager}; listeners hear back on the main thread.
 */
public final class GraphUserTokenHolder {

    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile GraphUserTokenHolder sInstance;

    private final Map<String, String> mTokens = new ConcurrentHashMap<>();
    /**
     * Written after mTokens, so a reader may briefly see a token without a timestamp; the
     * freshness check then fails and a new token is fetched.
     */
    private final Map<String, Long> mTimestamps = new ConcurrentHashMap<>();
    /**
     * A single thread runs fetches one after another in call order, but two calls for the same
     * user can both miss the maps and both fetch.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private GraphUserTokenHolder() {
    }

    public static GraphUserTokenHolder getInstance() {
        if (sInstance == null) {
            synchronized (GraphUserTokenHolder.class) {
                if (sInstance == null) {
                    sInstance = new GraphUserTokenHolder();
                }
            }
        }
        return sInstance;
    }

    /** The Graph service a token is asked for: the user's calendar, else its to-do access. */
    static UserService graphService(User user) {
        // A user who must re-authenticate for the calendar still gets the calendar service; any
        // other user falls back to tasks, even without tasks access.
        if (user.hasAccessTo(UserService.MICROSOFT_CALENDAR) || user.needsReAuthentication(UserService.MICROSOFT_CALENDAR)) {
            return UserService.MICROSOFT_CALENDAR;
        }
        return UserService.MICROSOFT_TASKS;
    }

    public void loadGraphUserToken(final User user, Context context, final GraphUserTokenLoadedListener listener) {
        if (user == null) {
            mMainHandler.post(() -> listener.onError(new IllegalArgumentException("no user")));
            return;
        }
        final UserService service = graphService(user);
        String kept = mTokens.get(user.getId());
        Long keptAt = mTimestamps.get(user.getId());
        // Strict comparison: a token stored 44 minutes ago is reused, one stored exactly 45
        // minutes ago is refetched.
        if (kept != null && keptAt != null
                && System.currentTimeMillis() - keptAt < AttachmentUserTokenHolder.TOKEN_MAX_AGE_MILLIS) {
            mMainHandler.post(() -> listener.onGraphUserTokenLoaded(user, kept));
            return;
        }
        // The background task keeps only the application context, not a passed-in activity; the
        // fallback covers a null application context.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mExecutor.execute(() -> {
            try {
                AuthComponent component = AuthComponent.Companion.from(appContext);
                if (component == null) {
                    throw new IllegalStateException("no AuthComponent");
                }
                TokenManager tokenManager = component.tokenManager();
                if (kept != null) {
                    tokenManager.invalidateAuthToken(user.getId(), kept);
                }
                String token = tokenManager.authToken(user.getId(), service);
                // A null token without an exception is reported the same way as a sign-in that has
                // to be renewed.
                if (token == null) {
                    mMainHandler.post(() -> listener.onReAuthError(user, service));
                    return;
                }
                mTokens.put(user.getId(), token);
                mTimestamps.put(user.getId(), System.currentTimeMillis());
                mMainHandler.post(() -> listener.onGraphUserTokenLoaded(user, token));
            } catch (UserNotAuthenticatedException e) {
                mMainHandler.post(() -> listener.onReAuthError(user, service));
            } catch (IOException e) {
                mMainHandler.post(listener::onInternetConnectionError);
            } catch (Exception e) {
                mMainHandler.post(() -> listener.onError(e));
            }
        });
    }
}
