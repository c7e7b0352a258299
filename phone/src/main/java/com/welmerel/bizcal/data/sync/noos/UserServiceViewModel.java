/*
 * Keeps the signed-in account users from the auth component and builds per-purpose subsets of them
 * for screens that pick an account. getUsersLiveData wraps the user manager's LiveData in a
 * mapping that sorts users by email. The load methods read that mapping's current value and fill
 * the attachment, task, graph and CalDAV lists, which the matching getters return until the next
 * load. Attachment token calls go through the shared AttachmentUserTokenHolder and settings
 * storage. The current user and the pending request type, id and services are plain values held
 * for the caller.
 */
package com.welmerel.bizcal.data.sync.noos;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.noos.BaseAuthActivity;
import com.welmerel.bizcal.util.attachments.AttachmentUserUtil;
import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserService;
import com.dorderex.noos.auth.UserType;
import com.dorderex.noos.auth.android.AuthComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class UserServiceViewModel extends AndroidViewModel {
    private User mCurrentUser;
    private List<User> mAttachmentUsers;
    private List<User> mTaskUsers;
    private List<User> mGraphUsers;
    private List<User> mCalDavUsers;
    /**
     * Null until getUsersLiveData first finds an auth component; after that it holds the sorted
     * mapping rather than the raw source.
     */
    private LiveData<List<User>> mUsers;

    private UserType mRequestUserType;
    private String mRequestUserId;
    private Set<UserService> mRequestUserServices;

    public UserServiceViewModel(Application application) {
        super(application);
    }

    public LiveData<List<User>> getUsersLiveData() {
        if (mUsers == null) {
            AuthComponent authComponent = AuthComponent.Companion.from(getApplication());
            if (authComponent != null) {
                // The raw LiveData is stored first but replaced at once by sortUsersByEmail; if no
                // auth component exists, mUsers stays null and the next call tries again.
                LiveData<List<User>> liveData = (LiveData<List<User>>) authComponent.userManager().users();
                mUsers = liveData;
                sortUsersByEmail(liveData);
            }
        }
        return mUsers;
    }

    public List<User> getUsers() {
        // Returns null both when there is no auth component and when the sorted LiveData has no
        // value yet; a Transformations.map result only takes values from its source while it has
        // an active observer.
        LiveData liveData = getUsersLiveData();
        if (liveData != null) {
            return getUsersLiveData().getValue();
        }
        return null;
    }

    public void loadTaskUsers(User taskUser) {
        if (getUsersLiveData() == null) {
            return;
        }
        List<User> users = getUsersLiveData().getValue();
        // Unlike the other load methods, an absent or empty user list leaves mTaskUsers untouched,
        // so any earlier result (or null) is kept.
        if (users == null || users.size() == 0) {
            return;
        }
        mTaskUsers = new ArrayList<>();
        for (User user : users) {
            // Access to any one of the three task services qualifies a user, and each user is
            // added at most once.
            if (user.hasAccessTo(UserService.GOOGLE_TASKS)
                    || user.hasAccessTo(UserService.MICROSOFT_TASKS)
                    || user.hasAccessTo(UserService.CALDAV_TASKS)) {
                mTaskUsers.add(user);
            }
        }
        // The passed user is appended even without task access, so an already chosen account stays
        // in the list; contains relies on User equality to avoid a duplicate.
        if (taskUser != null && !mTaskUsers.contains(taskUser)) {
            mTaskUsers.add(taskUser);
        }
    }

    public void loadAttachmentUsers(User attachmentUser) {
        if (getUsersLiveData() == null) {
            return;
        }
        List<User> users = getUsersLiveData().getValue();
        // A null value is treated as empty here, so the list still ends up holding the passed user
        // and the local entry.
        if (users == null) {
            users = new ArrayList<>();
        }
        mAttachmentUsers = new ArrayList<>();
        for (User user : users) {
            if (user.hasAccessTo(UserService.GOOGLE_DRIVE)
                    || user.hasAccessTo(UserService.MICROSOFT_ONE_DRIVE)
                    || user.hasAccessTo(UserService.DROPBOX_FULL)) {
                mAttachmentUsers.add(user);
            }
        }
        if (attachmentUser != null && !mAttachmentUsers.contains(attachmentUser)) {
            mAttachmentUsers.add(attachmentUser);
        }
        // The local entry is always appended last, after any passed user.
        mAttachmentUsers.add(AttachmentUserUtil.generateLocalUser());
    }

    public void loadAttachmentToken(User user, BaseAuthActivity activity, AttachmentUserTokenLoadedListener listener) {
        AttachmentUserTokenHolder.getInstance().loadAttachmentUserToken(user, activity, listener);
    }

    public void clearAndReloadToken(User user, BaseAuthActivity activity, AttachmentUserTokenLoadedListener listener) {
        // Drops both the in-memory and the stored token for this user before the holder is asked
        // to load one again.
        clearToken(activity, user);
        AttachmentUserTokenHolder.getInstance().loadAttachmentUserToken(user, activity, listener);
    }

    public void clearToken(BaseAuthActivity activity, User user) {
        AttachmentUserTokenHolder holder = AttachmentUserTokenHolder.getInstance();
        if (holder.getAttachmentUserTokens() != null) {
            // Tokens are keyed by user id; the stored copy in settings is removed even when the
            // holder has no token map.
            holder.getAttachmentUserTokens().remove(user.getId());
        }
        SettingsHelper.Attachments.removeAttachmentUserToken(activity, user.getId());
    }

    public String getAttachmentToken(User user) {
        // Stays null when the holder has no token map or no entry for this user's id.
        String token = null;
        AttachmentUserTokenHolder holder = AttachmentUserTokenHolder.getInstance();
        if (holder.getAttachmentUserTokens() != null) {
            AttachmentUserTokenWrapper tokenWrapper = holder.getAttachmentUserTokens().get(user.getId());
            if (tokenWrapper != null) {
                token = tokenWrapper.getToken();
            }
        }
        return token;
    }

    private void sortUsersByEmail(LiveData<List<User>> usersLiveData) {
        if (usersLiveData != null) {
            // Each new source value is copied before sorting, so the user manager's list is left
            // in its order; the case-insensitive comparison needs every user to have a non-null
            // email.
            mUsers = Transformations.map(usersLiveData, input -> {
                        List<User> sortedList = new ArrayList<>(input);
                        Collections.sort(sortedList, (user1, user2) -> user1.getEmail().compareToIgnoreCase(user2.getEmail()));
                        return sortedList;
                    });
        }
    }

    public List<User> getAttachmentUsers() {
        return mAttachmentUsers;
    }

    public List<User>  getAttachmentUsersForFilePicker() {

        if (mAttachmentUsers != null) {
            // Removes the local entry from mAttachmentUsers itself, not from a copy, so
            // getAttachmentUsers also lacks it until loadAttachmentUsers runs again; the match
            // depends on User equality with a freshly generated local user.
            mAttachmentUsers.remove(AttachmentUserUtil.generateLocalUser());
        }

        return mAttachmentUsers;
    }

    public List<User> getGoogleDriveUsers() {
        // Stays null, rather than an empty list, when no attachment users were loaded or none of
        // them has Google Drive access.
        List<User> googleDriveUsers = null;
        if (mAttachmentUsers != null) {
            for (User user : mAttachmentUsers) {
                if (user.hasAccessTo(UserService.GOOGLE_DRIVE)) {
                    if (googleDriveUsers == null) {
                        googleDriveUsers = new ArrayList<>();
                    }
                    googleDriveUsers.add(user);
                }
            }
        }
        return googleDriveUsers;
    }

    public List<User> getTasksUsers() {
        return mTaskUsers;
    }

    public boolean setAndCheckCurrentAttachmentUser(User attachmentUser) {
        // The current user changes only when the given user is among the loaded attachment users;
        // otherwise it keeps its old value and false is returned.
        if (mAttachmentUsers != null && mAttachmentUsers.size() != 0 && mAttachmentUsers.contains(attachmentUser)) {
            setCurrentUser(attachmentUser);
            return true;
        }
        return false;
    }

    /**
     * Static variant for callers without this view model; it hands a plain Context to the holder.
     */
    public static void loadAttachmentToken(User user, Context context, AttachmentUserTokenLoadedListener listener) {
        AttachmentUserTokenHolder.getInstance().loadAttachmentUserToken(user, context, listener);
    }

    public void loadGraphUsers(User graphUser) {
        if (getUsersLiveData() == null) {
            return;
        }
        List<User> users = getUsersLiveData().getValue();
        if (users == null) {
            users = new ArrayList<>();
        }
        mGraphUsers = new ArrayList<>();
        for (User user : users) {
            // The else-if keeps a user with both Microsoft calendar and tasks access from being
            // added twice; the CalDAV loop below works the same way.
            if (user.hasAccessTo(UserService.MICROSOFT_CALENDAR)) {
                mGraphUsers.add(user);
            } else if (user.hasAccessTo(UserService.MICROSOFT_TASKS)) {
                mGraphUsers.add(user);
            }
        }
        if (graphUser != null && !mGraphUsers.contains(graphUser)) {
            mGraphUsers.add(graphUser);
        }
    }

    public void loadCalDavUsers(User calDavUser) {
        if (getUsersLiveData() == null) {
            return;
        }
        List<User> users = getUsersLiveData().getValue();
        if (users == null) {
            users = new ArrayList<>();
        }
        mCalDavUsers = new ArrayList<>();
        for (User user : users) {
            if (user.hasAccessTo(UserService.CALDAV_CALENDAR)) {
                mCalDavUsers.add(user);
            } else if (user.hasAccessTo(UserService.CALDAV_TASKS)) {
                mCalDavUsers.add(user);
            }
        }
        if (calDavUser != null && !mCalDavUsers.contains(calDavUser)) {
            mCalDavUsers.add(calDavUser);
        }
    }

    public List<User> getGraphUsers() {
        return mGraphUsers;
    }

    public List<User> getCalDavUsers() {
        return mCalDavUsers;
    }

    /**
     * Uses GraphUserTokenHolder, a separate holder from the one used for attachment tokens.
     */
    public static void loadGraphToken(User user, Context context, GraphUserTokenLoadedListener listener) {
        GraphUserTokenHolder.getInstance().loadGraphUserToken(user, context, listener);
    }

    public void setCurrentUser(User user) {
        mCurrentUser = user;
    }

    public User getCurrentUser() {
        return mCurrentUser;
    }

    public UserType getRequestUserType() {
        return mRequestUserType;
    }

    public void setRequestUserType(UserType requestUserType) {
        mRequestUserType = requestUserType;
    }

    public String getRequestUserId() {
        return mRequestUserId;
    }

    public void setRequestUserId(String requestUserId) {
        mRequestUserId = requestUserId;
    }

    public Set getRequestUserServices() {
        return mRequestUserServices;
    }

    public void setRequestUserServices(Set services) {
        mRequestUserServices = services;
    }
}
