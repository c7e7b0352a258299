package com.welmerel.bizcal.data.sync.noos;

import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserService;

/**
 * Result of {@link AttachmentUserTokenHolder#loadAttachmentUserToken}: called on the main thread.
 */
public interface AttachmentUserTokenLoadedListener {

    /** The token of the user's storage service (Google Drive, OneDrive or Dropbox). */
    void onAttachmentUserTokenLoaded(User user, AttachmentUserTokenWrapper tokenWrapper);

    /** The user has to sign in again to {@code userService}. */
    void onReAuthError(User user, UserService userService);

    void onError(Exception e);

    void onInternetConnectionError();
}
