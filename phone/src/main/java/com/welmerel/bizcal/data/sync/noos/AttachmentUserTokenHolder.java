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
 * Access tokens of the users' storage services (Google Drive, OneDrive, Dropbox) for the
 * attachment screens, by user id. Tokens are fetched off the main thread through the noos
 * {@link TokenManager} and kept for a while; listeners hear back on the main thread.
 */
public final class AttachmentUserTokenHolder {

    /** Access tokens live about an hour; a kept one is used for at most this long. */
    static final long TOKEN_MAX_AGE_MILLIS = 45L * 60 * 1000;

    private static final UserService[] STORAGE_SERVICES = {
            UserService.GOOGLE_DRIVE, UserService.MICROSOFT_ONE_DRIVE, UserService.DROPBOX_FULL};

    private static volatile AttachmentUserTokenHolder sInstance;

    private final Map<String, AttachmentUserTokenWrapper> mAttachmentUserTokens = new ConcurrentHashMap<>();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private AttachmentUserTokenHolder() {
    }

    public static AttachmentUserTokenHolder getInstance() {
        if (sInstance == null) {
            synchronized (AttachmentUserTokenHolder.class) {
                if (sInstance == null) {
                    sInstance = new AttachmentUserTokenHolder();
                }
            }
        }
        return sInstance;
    }

    /** The kept tokens by user id (callers may remove entries). */
    public Map<String, AttachmentUserTokenWrapper> getAttachmentUserTokens() {
        return mAttachmentUserTokens;
    }

    /** The storage service of the user that attachments use, or null when the user has none. */
    public static UserService getStorageService(User user) {
        if (user == null) {
            return null;
        }
        for (UserService service : STORAGE_SERVICES) {
            if (user.hasAccessTo(service) || user.needsReAuthentication(service)) {
                return service;
            }
        }
        switch (user.getType()) {
            case GOOGLE_OPEN_ID:
            case GOOGLE_PLAY_SERVICES:
                return UserService.GOOGLE_DRIVE;
            case MICROSOFT_OPEN_ID:
                return UserService.MICROSOFT_ONE_DRIVE;
            case DROPBOX:
                return UserService.DROPBOX_FULL;
            default:
                return null;
        }
    }

    /**
     * Hands the user's storage token to {@code listener}: a kept one if it is fresh, else a new one
     * from the token manager.
     */
    public void loadAttachmentUserToken(final User user, Context context, final AttachmentUserTokenLoadedListener listener) {
        final UserService service = getStorageService(user);
        if (user == null || service == null) {
            post(() -> listener.onError(new IllegalArgumentException("no storage service for " + user)));
            return;
        }
        AttachmentUserTokenWrapper kept = mAttachmentUserTokens.get(user.getId());
        if (kept != null && kept.getToken() != null
                && System.currentTimeMillis() - kept.getTimestamp() < TOKEN_MAX_AGE_MILLIS) {
            post(() -> listener.onAttachmentUserTokenLoaded(user, kept));
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mExecutor.execute(() -> {
            try {
                AuthComponent component = AuthComponent.Companion.from(appContext);
                if (component == null) {
                    throw new IllegalStateException("no AuthComponent");
                }
                TokenManager tokenManager = component.tokenManager();
                if (kept != null && kept.getToken() != null) {
                    tokenManager.invalidateAuthToken(user.getId(), kept.getToken());
                }
                String token = tokenManager.authToken(user.getId(), service);
                if (token == null) {
                    post(() -> listener.onReAuthError(user, service));
                    return;
                }
                AttachmentUserTokenWrapper wrapper = new AttachmentUserTokenWrapper(user.getId(), service, token, System.currentTimeMillis());
                mAttachmentUserTokens.put(user.getId(), wrapper);
                post(() -> listener.onAttachmentUserTokenLoaded(user, wrapper));
            } catch (UserNotAuthenticatedException e) {
                post(() -> listener.onReAuthError(user, service));
            } catch (IOException e) {
                post(listener::onInternetConnectionError);
            } catch (Exception e) {
                post(() -> listener.onError(e));
            }
        });
    }

    private void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }
}
