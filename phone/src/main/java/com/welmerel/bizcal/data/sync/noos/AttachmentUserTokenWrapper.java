/*
 * Immutable record that AttachmentUserTokenHolder creates and keeps in its map by user id; the
 * holder compares the timestamp with the current time to decide whether the token can be handed
 * out again.
 */
package com.welmerel.bizcal.data.sync.noos;

import com.dorderex.noos.auth.UserService;

/** An access token of a user's storage service and when it was obtained. */
public class AttachmentUserTokenWrapper {

    private final String mUserId;
    private final UserService mUserService;
    private final String mToken;
    private final long mTimestamp;

    public AttachmentUserTokenWrapper(String userId, UserService userService, String token, long timestamp) {
        mUserId = userId;
        mUserService = userService;
        mToken = token;
        // Milliseconds since the epoch, as the holder stores them from System.currentTimeMillis().
        mTimestamp = timestamp;
    }

    public String getUserId() {
        return mUserId;
    }

    public UserService getUserService() {
        return mUserService;
    }

    public String getToken() {
        return mToken;
    }

    public long getTimestamp() {
        return mTimestamp;
    }
}
