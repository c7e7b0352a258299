package com.welmerel.bizcal.data.sync.noos;

import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserService;

/** Result of {@link GraphUserTokenHolder#loadGraphUserToken}: called on the main thread. */
public interface GraphUserTokenLoadedListener {

    /** A Microsoft Graph access token of the user. */
    void onGraphUserTokenLoaded(User user, String token);

    void onReAuthError(User user, UserService userService);

    void onError(Exception e);

    void onInternetConnectionError();
}
