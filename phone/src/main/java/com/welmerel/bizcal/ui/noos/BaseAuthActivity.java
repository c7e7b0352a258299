/*
 * Runs the sign-in flows against AndroidUserManager and reports each outcome to a listener the
 * caller supplies. Adding and re-authenticating both save the request's user type, user id and
 * services in the view model before a sign-in activity starts. onActivityResult reads that state
 * back and hands the returned intent to the user manager's matching result method
 * (addNewUserResult or authenticateResult), while the listener of the running request waits in a
 * field. CalDAV accounts have no sign-in activity: the credentials dialog calls onCalDavLogin,
 * which does the server work on a background thread and then finishes through the same add-user
 * result path. Removing an account or revoking a service goes through a confirmation dialog whose
 * bundle carries the user id back.
 */
package com.welmerel.bizcal.ui.noos;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.sync.noos.UserManagerHelper;
import com.welmerel.bizcal.data.sync.noos.UserServiceItem;
import com.welmerel.bizcal.data.sync.noos.UserServiceViewModel;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.dialogs.MessageDialogFragment;
import com.welmerel.bizcal.ui.noos.authlistener.OnAccountReAuthenticatedListener;
import com.welmerel.bizcal.ui.noos.authlistener.OnAccountRevokedListener;
import com.welmerel.bizcal.ui.noos.authlistener.OnServiceAuthenticatedListener;
import com.welmerel.bizcal.ui.noos.authlistener.OnServiceAuthenticatedResultListener;
import com.welmerel.bizcal.ui.noos.authlistener.OnUserAddedListener;
import com.welmerel.bizcal.ui.noos.dialog.AuthUserServiceDialogCancelledListener;
import com.welmerel.bizcal.ui.noos.dialog.AuthUserServiceDialogFragment;
import com.welmerel.bizcal.ui.noos.dialog.AuthUserServiceDialogSkippedListener;
import com.welmerel.bizcal.ui.noos.dialog.ReAuthUserServiceDialogClickedListener;
import com.welmerel.bizcal.ui.noos.dialog.ReAuthUserServiceDialogFragment;
import com.welmerel.bizcal.ui.noos.dialog.caldav.CalDavAuthUserServiceDialogLoginListener;
import com.welmerel.bizcal.ui.noos.dialog.caldav.CalDavBasicAuthDialogFragment;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.Util;
import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserService;
import com.dorderex.noos.auth.UserType;
import com.dorderex.noos.auth.android.AndroidUserManager;
import com.dorderex.noos.auth.android.AuthComponent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the activities that add, re-authenticate and remove the users of the noos sync library
 * (Google, Microsoft, Dropbox, CalDAV). It keeps the signed-in users in a UserServiceViewModel,
 * runs the sign-in screens of AndroidUserManager and reports their outcome to the listeners of
 * ui.noos.authlistener. Subclasses follow the user list through {@link #onChanged(List)} after
 * calling {@link #setUsersChangedListener()}.
 */
public abstract class BaseAuthActivity extends BaseActivity implements CalDavAuthUserServiceDialogLoginListener,
        OnAccountReAuthenticatedListener {

    /**
     * Request codes that onActivityResult dispatches on alone, so they must stay distinct from
     * each other and from any other code this activity starts activities with.
     */
    private static final int REQUEST_ADD_USER = 4201;
    private static final int REQUEST_AUTHENTICATE_USER = 4202;
    /**
     * Static and single-threaded, so CalDAV logins run one at a time, off the main thread, on one
     * executor that every instance shares and that outlives any single activity.
     */
    private static final ExecutorService CALDAV_LOGIN_EXECUTOR = Executors.newSingleThreadExecutor();

    public static final String TAG_REVOKE_USER = "TAG:message.dialog.fragment.auth.revoke.user";
    public static final String TAG_REVOKE_SERVICE = "TAG:message.dialog.fragment.auth.revoke.service";
    /**
     * Bundle keys under which the dialogs carry the user id and, for a service revocation, a JSON
     * array of UserService values back to revokeUser and revokeService.
     */
    public static final String EXTRA_USER_ID = "dialog.extra.bundle.user.id";
    public static final String EXTRA_SERVICES_JSON = "dialog.extra.bundle.services.json";

    /** Told which services of a user were revoked through {@link #showRevokeAccountServiceDialog}. */
    public interface OnAccountServiceRevokedListener {
        /**
         * The user is whatever userManager.userById returned for the bundle's id, looked up before
         * the services were disabled.
         */
        void onAccountServiceRevoked(User user, UserService[] userServices);
    }

    /**
     * Holds the pending request (type, id, services), because a view model survives a
     * configuration change and the listener fields below do not.
     */
    public UserServiceViewModel mUserServiceViewModel;

    /**
     * Created lazily by getUserManagerHelper and then kept for the activity's life.
     */
    private UserManagerHelper mUserManagerHelper;

    // Listeners of the request that is running; they cannot be kept over a recreation.
    private OnUserAddedListener mOnUserAddedListener;
    private OnServiceAuthenticatedResultListener mOnServiceAuthenticatedResultListener;
    private OnAccountRevokedListener mOnAccountRevokedListener;
    /**
     * Id of the user in the open delete dialog; revokeUser falls back to it when the dialog
     * returns no bundle.
     */
    private String mRevokeUserId;
    /**
     * Set by showRevokeAccountServiceDialog and cleared as soon as revokeService runs, whatever
     * its outcome.
     */
    private OnAccountServiceRevokedListener mOnAccountServiceRevokedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProvider(this) scopes the view model to this activity, so a recreated activity
        // gets the same instance and the request state saved in it.
        mUserServiceViewModel = new ViewModelProvider(this).get(UserServiceViewModel.class);
    }

    /** The user manager of the noos library; null only when it cannot be created. */
    protected AndroidUserManager getAndroidUserManager() {
        // Looked up on every call rather than cached; each flow below returns or reports a failure
        // when this is null.
        AuthComponent authComponent = AuthComponent.Companion.from(this);
        return authComponent != null ? authComponent.userManager() : null;
    }

    public UserManagerHelper getUserManagerHelper() {
        if (mUserManagerHelper == null) {
            mUserManagerHelper = new UserManagerHelper(this);
        }
        return mUserManagerHelper;
    }

    // ---------------------------------------------------------------------------------------------
    // User list

    /** Starts following the signed-in users; every change arrives in {@link #onChanged(List)}. */
    protected void setUsersChangedListener() {
        LiveData<List<User>> users = mUserServiceViewModel.getUsersLiveData();
        if (users != null) {
            // With this activity as lifecycle owner the observer goes away on destroy. Call this
            // only once: each call adds a new observer, and every change would then arrive once
            // per call.
            users.observe(this, this::onChanged);
        }
    }

    /** The list of signed-in users changed. Subclasses call super first. */
    public void onChanged(List<User> users) {
        mUserServiceViewModel.loadAttachmentUsers(null); // the storage accounts (attach screen, attachment card, Drive access) follow the user list
        // Asks for the options menu to be rebuilt so any menu items that depend on the users
        // reflect the new list.
        invalidateOptionsMenu();
    }

    // ---------------------------------------------------------------------------------------------
    // Adding users

    public boolean addNewUser(UserType userType, UserService userService, OnUserAddedListener listener) {
        // Wraps the service in an immutable singleton set; the other overload copies it into a
        // HashSet before storing it in the view model.
        return addNewUser(userType, Collections.singleton(userService), listener);
    }

    /**
     * Opens the sign-in screen for a new user of the given type with the given services.
     *
     * @return false when the sign-in could not be started
     */
    public boolean addNewUser(UserType userType, Set<UserService> userServices, OnUserAddedListener listener) {
        AndroidUserManager userManager = getAndroidUserManager();
        // Returns false before any state is touched, so a previous request's listener and
        // view-model fields stay as they were.
        if (userManager == null || userType == null || userServices == null) {
            return false;
        }
        try {
            // A null intent and a RuntimeException both mean the sign-in screen cannot start, and
            // in both cases the caller gets false.
            Intent intent = userManager.addNewUser(this, userType, userServices);
            if (intent == null) {
                return false;
            }
            // Saved before the activity starts so onActivityResult can read it back even after
            // recreation; the user id is cleared because a new user has none yet.
            mUserServiceViewModel.setRequestUserType(userType);
            mUserServiceViewModel.setRequestUserId(null);
            mUserServiceViewModel.setRequestUserServices(new HashSet<>(userServices));
            // Replaces any earlier pending add listener, so only the latest request is reported.
            mOnUserAddedListener = listener;
            startActivityForResult(intent, REQUEST_ADD_USER);
            return true;
        } catch (RuntimeException e) {
            LogUtil.logException(e);
            return false;
        }
    }

    /**
     * Shows the dialog listing the services a user can be added for; choosing one starts its
     * sign-in (CalDAV asks for server and password first).
     */
    public void showAddUserDialog(boolean showSystemService, boolean showTaskUserServices, boolean showCalendarUserServices,
                                  boolean showOnlyCalDavUserServices, boolean showAttachmentUserServices, boolean showHeader,
                                  final OnUserAddedListener onUserAddedListener,
                                  AuthUserServiceDialogCancelledListener cancelledListener,
                                  AuthUserServiceDialogSkippedListener skippedListener) {
        // The item callback closes over onUserAddedListener, so the listener reaches
        // onAddUserServiceItemClicked without a field.
        AuthUserServiceDialogFragment.showDialog(this, showSystemService, showTaskUserServices, showCalendarUserServices,
                showOnlyCalDavUserServices, showAttachmentUserServices, showHeader, cancelledListener, skippedListener,
                item -> onAddUserServiceItemClicked(item, onUserAddedListener));
    }

    private void onAddUserServiceItemClicked(UserServiceItem item, OnUserAddedListener listener) {
        if (item == null || item.getUserService() == null) {
            return;
        }
        UserService service = item.getUserService();
        UserType type = getUserTypeForService(service);
        // The add dialog is dismissed (after a delay) before either the CalDAV path or the sign-in
        // screen starts.
        dismissAddUserDialog();
        // CalDAV has no sign-in activity: the listener waits in the field while the credentials
        // dialog, given the existing CalDAV users, collects the data and calls back onCalDavLogin.
        if (type == UserType.CAL_DAV) {
            mOnUserAddedListener = listener;
            CalDavBasicAuthDialogFragment.showDialog(this, mUserServiceViewModel.getCalDavUsers());
            return;
        }
        // A sign-in that cannot start becomes a failure callback, so a non-null listener hears
        // back even when no screen is shown.
        if (!addNewUser(type, getServicesToAdd(service), listener) && listener != null) {
            listener.onUserAddedFailure();
        }
    }

    private void dismissAddUserDialog() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(AuthUserServiceDialogFragment.TAG);
        if (fragment instanceof AuthUserServiceDialogFragment) {
            ((AuthUserServiceDialogFragment) fragment).dismissDialogAfterDelay();
        }
    }

    private UserType getUserTypeForService(UserService service) {
        // Maps a service to the account type that owns it. Any service not listed, GOOGLE_CALENDAR
        // for example, falls to the default and gets whatever getOptimalGoogleUserType returns.
        switch (service) {
            case MICROSOFT_CALENDAR:
            case MICROSOFT_CALENDAR_SHARED:
            case MICROSOFT_TASKS:
            case MICROSOFT_TASKS_SHARED:
            case MICROSOFT_ONE_DRIVE:
            case MICROSOFT_MAILBOX_SETTINGS:
                return UserType.MICROSOFT_OPEN_ID;
            case DROPBOX_FULL:
                return UserType.DROPBOX;
            case CALDAV_CALENDAR:
            case CALDAV_TASKS:
                return UserType.CAL_DAV;
            default:
                return getGoogleAvailability().getOptimalGoogleUserType();
        }
    }

    /** A calendar service brings the account's tasks along where the app syncs them itself. */
    private Set<UserService> getServicesToAdd(UserService service) {
        // EnumSet.of gives a mutable set, which the adds below need. GOOGLE_CALENDAR gives
        // {GOOGLE_CALENDAR, GOOGLE_TASKS} when task sync is enabled, MICROSOFT_CALENDAR gives
        // {MICROSOFT_CALENDAR, MICROSOFT_TASKS}, and any other service gives just itself.
        Set<UserService> services = EnumSet.of(service);
        if (service == UserService.GOOGLE_CALENDAR && isGoogleTaskSyncEnabled()) {
            services.add(UserService.GOOGLE_TASKS);
        } else if (service == UserService.MICROSOFT_CALENDAR) {
            services.add(UserService.MICROSOFT_TASKS);
        }
        return services;
    }

    /**
     * Log-in data of the CalDAV dialog: the server is asked for the calendar home (off the main thread), then the
     * account is stored as a basic-auth user. The dialog closes after a login, or goes back to its credentials page.
     */
    @Override
    public void onCalDavLogin(Intent logInData) {
        AndroidUserManager userManager = getAndroidUserManager();
        // Without a user manager or data the dialog goes back to its credentials page and the
        // pending listener hears of the failure at once.
        if (userManager == null || logInData == null) {
            endCalDavLogin(false);
            if (mOnUserAddedListener != null) {
                mOnUserAddedListener.onUserAddedFailure();
            }
            return;
        }
        // A CalDAV account asks for both calendar and tasks, whichever CalDAV row was chosen in
        // the add dialog.
        Set<UserService> services = EnumSet.of(UserService.CALDAV_CALENDAR, UserService.CALDAV_TASKS);
        // Only type and services are saved here; the request user id is left as it was, since
        // onAddUserResult does not read it.
        mUserServiceViewModel.setRequestUserType(UserType.CAL_DAV);
        mUserServiceViewModel.setRequestUserServices(services);
        // addBasicAuthUser runs on the executor. The completion listener is scoped to this
        // activity, so it runs on the main thread and is removed if the activity stops first.
        Tasks.call(CALDAV_LOGIN_EXECUTOR, () -> userManager.addBasicAuthUser(logInData)).addOnCompleteListener(this, login -> {
            if (login.isSuccessful()) {
                // The intent from addBasicAuthUser is treated like the data of a sign-in activity,
                // so CalDAV and the other account types finish through the same code.
                onAddUserResult(userManager, UserType.CAL_DAV, services, login.getResult());
                return;
            }
            LogUtil.logException(login.getException());
            endCalDavLogin(false);
            if (mOnUserAddedListener != null) {
                mOnUserAddedListener.onUserAddedFailure();
            }
        });
    }

    /** The CalDAV login dialog, when it is open: closed after a login, back on its credentials page after a failure. */
    private void endCalDavLogin(boolean success) {
        // For adds that are not CalDAV no such dialog exists, and onAddUserResult's call to this
        // method does nothing.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CalDavBasicAuthDialogFragment.TAG);
        if (!(fragment instanceof CalDavBasicAuthDialogFragment)) {
            return;
        }
        if (success) {
            ((CalDavBasicAuthDialogFragment) fragment).dismissDialogAfterDelay();
        } else {
            ((CalDavBasicAuthDialogFragment) fragment).resetToPage(2);
        }
    }

    private void onAddUserResult(AndroidUserManager userManager, UserType type, Set<UserService> services, Intent data) {
        // Captured now, so a later request that replaces the field cannot redirect this request's
        // outcome.
        final OnUserAddedListener listener = mOnUserAddedListener;
        if (listener != null) {
            // Called before addNewUserResult starts, so it always comes before the success or
            // failure callback.
            listener.onUserAddedActivityResultOk();
        }
        // addNewUserResult stores the user for the given type and services and reports through the
        // returned task.
        Task<?> task = userManager.addNewUserResult(type, services, data);
        task.addOnCompleteListener(this, completed -> {
            // Runs before the listener check, so the CalDAV dialog closes or resets even when
            // nobody listens.
            endCalDavLogin(completed.isSuccessful());
            if (listener == null) {
                return;
            }
            if (completed.isSuccessful()) {
                listener.onUserAddedSuccess(userFromResult(userManager, completed.getResult()));
            } else {
                LogUtil.logException(completed.getException());
                listener.onUserAddedFailure();
            }
        });
    }

    /**
     * Takes a User directly or looks a user id string up in the user manager; any other result,
     * null included, gives null, so onUserAddedSuccess can receive null.
     */
    private static User userFromResult(AndroidUserManager userManager, Object result) {
        if (result instanceof User) {
            return (User) result;
        } else if (result instanceof String) {
            return userManager.userById((String) result);
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // Re-authenticating users

    /**
     * Authenticates the given services of a signed-in user. Without a sign-in screen the first
     * listener gets the outcome; if a screen is needed, the second one gets the outcome after it.
     */
    public void authenticateAccountService(final User user, final Set<UserService> services,
                                           final OnServiceAuthenticatedListener authenticatedListener,
                                           final OnServiceAuthenticatedResultListener resultListener) {
        AndroidUserManager userManager = getAndroidUserManager();
        // Bad input returns silently, and neither listener is called.
        if (userManager == null || user == null || services == null) {
            return;
        }
        // The task completes with an Intent when a sign-in screen must run; any other successful
        // result means the services were authenticated without one.
        Task<?> task = userManager.authenticate(this, user.getId(), services);
        task.addOnCompleteListener(this, completed -> {
            if (completed.isSuccessful() && completed.getResult() instanceof Intent) {
                // A sign-in screen is needed
                mUserServiceViewModel.setRequestUserType(user.getType());
                // This time the user id is saved as well, because authenticateResult in
                // onActivityResult needs it.
                mUserServiceViewModel.setRequestUserId(user.getId());
                mUserServiceViewModel.setRequestUserServices(new HashSet<>(services));
                mOnServiceAuthenticatedResultListener = resultListener;
                startActivityForResult((Intent) completed.getResult(), REQUEST_AUTHENTICATE_USER);
            } else if (authenticatedListener != null) {
                if (completed.isSuccessful()) {
                    authenticatedListener.onServiceAuthenticatedSuccess(completed, user);
                } else {
                    authenticatedListener.onServiceAuthenticatedFailure(completed, user);
                }
            }
        });
    }

    /** Asks a user whose access expired to sign in again, or to remove the account. */
    public void showReAuthenticateUserServiceDialog(final User user, final OnAccountReAuthenticatedListener listener) {
        ReAuthUserServiceDialogFragment.showDialog(this, user, new ReAuthUserServiceDialogClickedListener() {
            @Override
            public void onReAuthenticateClicked(User clickedUser) {
                // Asks only for the services flagged as needing re-authentication and falls back
                // to all of the user's services when none are flagged. Both listeners below lead
                // to the same two callbacks, so the caller cannot tell whether a sign-in screen
                // was shown.
                authenticateAccountService(clickedUser, clickedUser.getNeedsReAuthentication().isEmpty()
                                ? clickedUser.getServices() : clickedUser.getNeedsReAuthentication(),
                        new OnServiceAuthenticatedListener() {
                            @Override
                            public void onServiceAuthenticatedSuccess(Task token, User authenticatedUser) {
                                if (listener != null) listener.onUserReAuthenticatedSuccess(authenticatedUser);
                            }

                            @Override
                            public void onServiceAuthenticatedFailure(Task token, User authenticatedUser) {
                                if (listener != null) listener.onUserReAuthenticatedFailure();
                            }
                        },
                        new OnServiceAuthenticatedResultListener() {
                            @Override
                            public void onServiceAuthenticatedResultSuccess(Task token, User authenticatedUser) {
                                if (listener != null) listener.onUserReAuthenticatedSuccess(authenticatedUser);
                            }

                            @Override
                            public void onServiceAuthenticatedResultFailure(Task token) {
                                if (listener != null) listener.onUserReAuthenticatedFailure();
                            }
                        });
            }

            @Override
            public void onRemoveAccountClicked(User clickedUser, UserService[] userServices) {
                // The account is removed at once, with no second confirmation, before the listener
                // is told.
                removeUser(clickedUser.getId());
                if (listener != null) listener.onAccountDeleted(clickedUser);
            }

            @Override
            public void onDialogClosedWithoutAction() {
                if (listener != null) listener.onUserDidNothing();
            }
        });
    }

    // The activity itself is the listener of its own re-authentication dialogs; subclasses that
    // show them react here.

    @Override
    public void onUserReAuthenticatedSuccess(User user) {
        // Default reactions for when the activity passes itself as listener; success rebuilds the
        // options menu, failure and no action do nothing.
        invalidateOptionsMenu();
    }

    @Override
    public void onUserReAuthenticatedFailure() {
    }

    @Override
    public void onUserDidNothing() {
    }

    @Override
    public void onAccountDeleted(User user) {
        invalidateOptionsMenu();
    }

    // ---------------------------------------------------------------------------------------------
    // Removing users and services

    /** Asks whether the account shall be removed from the app; the answer goes to the listener. */
    public void showDeleteAccountDialog(User user, OnAccountRevokedListener listener) {
        if (user == null) {
            return;
        }
        // Kept in fields because the dialog calls back through a method reference; the id also
        // goes into the bundle, which revokeUser reads first.
        mOnAccountRevokedListener = listener;
        mRevokeUserId = user.getId();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_USER_ID, user.getId());
        MessageDialogFragment.showDialog(this, null, TAG_REVOKE_USER, R.string.cancel, R.string.ok,
                this::revokeUser, getString(R.string.uibase_remove_account_title),
                getString(R.string.uibase_remove_account_message, user.getEmail()), bundle);
    }

    /** Dialog result of {@link #showDeleteAccountDialog} (a cancelled dialog returns no bundle). */
    public void revokeUser(Bundle result, boolean cancelled) {
        // Prefers the bundle's id and falls back to the stored one. Both fields are cleared before
        // any callback, so a second answer finds no listener.
        String userId = result != null ? result.getString(EXTRA_USER_ID) : mRevokeUserId;
        OnAccountRevokedListener listener = mOnAccountRevokedListener;
        mOnAccountRevokedListener = null;
        mRevokeUserId = null;
        // Without an id from either source nothing is removed and the listener is not called.
        if (userId == null) {
            return;
        }
        if (cancelled) {
            if (listener != null) listener.onAccountRevokedCancelled(userId);
            return;
        }
        // The account is removed before the listener is told, so the listener sees the user list
        // without it.
        removeUser(userId);
        if (listener != null) listener.onAccountRevoked(userId);
    }

    /** Asks whether the app shall stop using one service of an account. */
    public void showRevokeAccountServiceDialog(User user, UserService userService, OnAccountServiceRevokedListener listener) {
        if (user == null || userService == null) {
            return;
        }
        // Only one listener can wait; a second dialog shown before the first is answered replaces
        // it.
        mOnAccountServiceRevokedListener = listener;
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_USER_ID, user.getId());
        // The service is wrapped in a one-element array and serialised with Gson, so the bundle
        // holds a plain string that revokeService parses back into UserService[].
        bundle.putString(EXTRA_SERVICES_JSON, Util.getGson().toJson(new UserService[]{userService}));
        MessageDialogFragment.showDialog(this, null, TAG_REVOKE_SERVICE, R.string.cancel, R.string.ok,
                this::revokeService, null, getString(R.string.uibase_revoke_service_title),
                getString(R.string.uibase_revoke_service_message, user.getEmail()), bundle);
    }

    /**
     * Stops using the services named in the bundle (user id and a JSON array of UserService) for
     * that user.
     */
    public void revokeService(Bundle bundle) {
        // Taken and cleared first, so the listener is dropped even when the method returns early
        // below.
        OnAccountServiceRevokedListener listener = mOnAccountServiceRevokedListener;
        mOnAccountServiceRevokedListener = null;
        AndroidUserManager userManager = getAndroidUserManager();
        if (bundle == null || userManager == null) {
            return;
        }
        String userId = bundle.getString(EXTRA_USER_ID);
        // Gson returns null for a missing string, and the null check below then ends the method
        // without a callback.
        UserService[] services = Util.getGson().fromJson(bundle.getString(EXTRA_SERVICES_JSON), UserService[].class);
        if (userId == null || services == null) {
            return;
        }
        User user = userManager.userById(userId);
        userManager.disableServicesForUser(userId, services);
        if (listener != null) {
            listener.onAccountServiceRevoked(user, services);
        }
    }

    /**
     * Does nothing without a user manager or an id.
     */
    private void removeUser(String userId) {
        AndroidUserManager userManager = getAndroidUserManager();
        if (userManager != null && userId != null) {
            userManager.removeUser(userId);
        }
    }

    // ---------------------------------------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_USER) {
            AndroidUserManager userManager = getAndroidUserManager();
            // Request state comes from the view model and survives recreation; after recreation
            // the listener field is empty, so the user is still stored but nobody is told.
            UserType type = mUserServiceViewModel.getRequestUserType();
            Set<UserService> services = (Set<UserService>) mUserServiceViewModel.getRequestUserServices();
            // A cancelled screen, missing data or any missing request state counts as a failure.
            if (resultCode == RESULT_OK && data != null && userManager != null && type != null && services != null) {
                onAddUserResult(userManager, type, services, data);
            } else if (mOnUserAddedListener != null) {
                mOnUserAddedListener.onUserAddedFailure();
            }
        } else if (requestCode == REQUEST_AUTHENTICATE_USER) {
            // Taken and cleared at once, so this listener is reported to for this one result only.
            final OnServiceAuthenticatedResultListener listener = mOnServiceAuthenticatedResultListener;
            mOnServiceAuthenticatedResultListener = null;
            final AndroidUserManager userManager = getAndroidUserManager();
            final String userId = mUserServiceViewModel.getRequestUserId();
            Set<UserService> services = (Set<UserService>) mUserServiceViewModel.getRequestUserServices();
            // Every failure here reports a cancelled task from Tasks.forCanceled, which carries no
            // exception, whatever the cause.
            if (resultCode != RESULT_OK || data == null || userManager == null || userId == null || services == null) {
                if (listener != null) {
                    listener.onServiceAuthenticatedResultFailure(Tasks.forCanceled());
                }
                return;
            }
            // authenticateResult stores the returned credentials for the user id and services that
            // authenticateAccountService saved.
            Task<?> task = userManager.authenticateResult(userId, services, data);
            task.addOnCompleteListener(this, completed -> {
                if (listener == null) {
                    return;
                }
                if (completed.isSuccessful()) {
                    // The user is fetched again by id once the task completes, so the listener
                    // gets the user as the manager holds it after authentication.
                    listener.onServiceAuthenticatedResultSuccess(completed, userManager.userById(userId));
                } else {
                    listener.onServiceAuthenticatedResultFailure(completed);
                }
            });
        }
    }
}
