/*
 * One row model covers four kinds of row, chosen by the public constructors, which all pass
 * through the private constructor that fills the flags; only a header with a user gets a title
 * there. The icon and the title are filled afterwards through the chaining setters, either from
 * UserServiceHelper for the row's service or with a value given manually. Only the active,
 * authenticating, icon and title fields can change after creation. equals compares every field,
 * while hashCode leaves out mAuthenticating and mDrawableResId.
 */
package com.welmerel.bizcal.data.sync.noos;

import android.content.Context;

import androidx.core.util.ObjectsCompat;

import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserService;

/**
 * A row of the account lists: a user's header, one service of a user with its state, or an entry
 * of the "add account" dialog (a service to sign in to, or the system Google/Exchange account).
 */
public class UserServiceItem {

    private final User mUser;
    private final UserService mUserService;
    private final boolean mIsHeader;
    private boolean mServiceIsActive;
    private final boolean mServiceNeedsReAuthentication;
    private final boolean mServiceIsSyncing;
    private final boolean mServiceSyncsAutomatically;
    private final boolean mSystemGoogleService;
    private final boolean mSystemExchangeService;
    /**
     * Set only through setAuthenticating; no constructor sets it, so it starts false.
     */
    private boolean mAuthenticating;
    private int mDrawableResId;
    private String mTitle;

    /** The header row of {@code user} (or, with a null user, a section title). */
    public UserServiceItem(User user, boolean isHeader) {
        // A header with a null user gets no title until setTitleManually; setTitle leaves it null
        // too, since the row has neither service nor user.
        this(user, null, isHeader, false, false, false, false, false, false);
    }

    /** A service of {@code user} and its state. */
    public UserServiceItem(User user, UserService service, boolean isActive, boolean needsReAuth, boolean isSyncing, boolean syncIsEnabled) {
        // syncIsEnabled is stored as mServiceSyncsAutomatically; this kind of row is never a
        // header.
        this(user, service, false, isActive, needsReAuth, isSyncing, syncIsEnabled, false, false);
    }

    /** A service to sign in to. */
    public UserServiceItem(UserService service) {
        this(null, service, false, false, false, false, false, false, false);
    }

    /** The account of the system: Google when {@code systemGoogle}, else Exchange. */
    public UserServiceItem(boolean systemGoogle) {
        // Exactly one of the two system flags is set, so false means an Exchange row; user and
        // service stay null.
        this(null, null, false, false, false, false, false, systemGoogle, !systemGoogle);
    }

    private UserServiceItem(User user, UserService service, boolean isHeader, boolean isActive, boolean needsReAuth,
                            boolean isSyncing, boolean syncsAutomatically, boolean systemGoogle, boolean systemExchange) {
        mUser = user;
        mUserService = service;
        mIsHeader = isHeader;
        mServiceIsActive = isActive;
        mServiceNeedsReAuthentication = needsReAuth;
        mServiceIsSyncing = isSyncing;
        mServiceSyncsAutomatically = syncsAutomatically;
        mSystemGoogleService = systemGoogle;
        mSystemExchangeService = systemExchange;
        // Only a header with a user is titled here; service rows keep a null title until setTitle
        // or setTitleManually.
        if (user != null && isHeader) {
            mTitle = user.getEmail();
        }
    }

    public User getUser() {
        return mUser;
    }

    public UserService getUserService() {
        return mUserService;
    }

    public boolean isHeader() {
        return mIsHeader;
    }

    public boolean isServiceIsActive() {
        return mServiceIsActive;
    }

    public void setServiceIsActive(boolean serviceIsActive) {
        mServiceIsActive = serviceIsActive;
    }

    /** Signed in to the service: granted, possibly with a sign-in that has to be renewed. */
    public boolean isServiceIsSignedIn() {
        // Example: a service with an expired sign-in (active false, needsReAuth true) still counts
        // as signed in.
        return mServiceIsActive || mServiceNeedsReAuthentication;
    }

    public boolean isServiceNeedsReAuthentication() {
        return mServiceNeedsReAuthentication;
    }

    public boolean isServiceIsSyncing() {
        return mServiceIsSyncing;
    }

    public boolean isServiceSyncsAutomatically() {
        return mServiceSyncsAutomatically;
    }

    public boolean isSystemGoogleService() {
        return mSystemGoogleService;
    }

    public boolean isSystemExchangeService() {
        return mSystemExchangeService;
    }

    public boolean isAuthenticating() {
        return mAuthenticating;
    }

    public void setAuthenticating(boolean authenticating) {
        mAuthenticating = authenticating;
    }

    public int getDrawableResId() {
        return mDrawableResId;
    }

    /** The service's icon. */
    public UserServiceItem setDrawableResId() {
        // With a null service (headers and system rows) this gives the generic event icon.
        mDrawableResId = UserServiceHelper.getDrawableResId(mUserService);
        return this;
    }

    public UserServiceItem setDrawableResIdManually(int drawableResId) {
        mDrawableResId = drawableResId;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    /** The service's name (a header keeps the user's e-mail). */
    public UserServiceItem setTitle(Context context) {
        // The service wins over the user, so a service row shows the service name rather than the
        // e-mail; a row with neither keeps its current title.
        if (mUserService != null) {
            mTitle = UserServiceHelper.getTranslatedTitle(context, mUserService);
        } else if (mUser != null) {
            mTitle = mUser.getEmail();
        }
        return this;
    }

    public UserServiceItem setTitleManually(String title) {
        mTitle = title;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserServiceItem)) {
            return false;
        }
        UserServiceItem that = (UserServiceItem) o;
        // mAuthenticating and mDrawableResId are compared here but not hashed, which still keeps
        // hashCode consistent, since equal items hash equally.
        return mIsHeader == that.mIsHeader
                && mServiceIsActive == that.mServiceIsActive
                && mServiceNeedsReAuthentication == that.mServiceNeedsReAuthentication
                && mServiceIsSyncing == that.mServiceIsSyncing
                && mServiceSyncsAutomatically == that.mServiceSyncsAutomatically
                && mSystemGoogleService == that.mSystemGoogleService
                && mSystemExchangeService == that.mSystemExchangeService
                && mAuthenticating == that.mAuthenticating
                && mDrawableResId == that.mDrawableResId
                && mUserService == that.mUserService
                && ObjectsCompat.equals(mUser, that.mUser)
                && ObjectsCompat.equals(mTitle, that.mTitle);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(mUser, mUserService, mIsHeader, mServiceIsActive, mServiceNeedsReAuthentication,
                mServiceIsSyncing, mServiceSyncsAutomatically, mSystemGoogleService, mSystemExchangeService, mTitle);
    }

    @Override
    public String toString() {
        // Prints only the user id, the service, the header mark and the active state; the e-mail,
        // title and other flags are left out.
        return "UserServiceItem{" + (mUser != null ? mUser.getId() : null) + ", " + mUserService
                + (mIsHeader ? ", header" : "") + ", active=" + mServiceIsActive + "}";
    }
}
