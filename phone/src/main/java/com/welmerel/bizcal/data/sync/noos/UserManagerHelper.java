package com.welmerel.bizcal.data.sync.noos;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserService;
import com.dorderex.noos.auth.UserType;
import com.dorderex.noos.auth.android.account.AndroidAccountManager;
import com.welmerel.bizcal.BizCalApplication;
import com.welmerel.bizcal.data.model.BaseCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The app's signed-in users and their Android accounts (type {@link AndroidAccountManager#ACCOUNT_TYPE},
 * named "mail@example.com (Google)" and so on: the e-mail plus the {@link UserType#getAccountSuffix()}).
 */
public class UserManagerHelper {

    /** A user together with the Android account that holds it. */
    public static class UserObject {
        private final User mUser;
        private final Account mAccount;

        public UserObject(User user, Account account) {
            mUser = user;
            mAccount = account;
        }

        public User getUser() {
            return mUser;
        }

        public Account getAccount() {
            return mAccount;
        }

        /** The user's id (that of {@link #getUser()}). */
        public String getId() {
            return mUser.getId();
        }

        /** The services the user granted access to (those of {@link #getUser()}). */
        public Set<UserService> getServices() {
            return mUser.getServices();
        }

        @Override
        public String toString() {
            return "UserObject{" + mUser + ", " + mAccount + "}";
        }
    }

    private final AndroidAccountManager mAccountManager;

    public UserManagerHelper(Context context) {
        mAccountManager = new AndroidAccountManager(context);
    }

    /** The account of the user {@code userId}, or null when there is none. */
    public Account getAccountForUser(String userId) {
        return userId != null ? mAccountManager.userAccount(userId) : null;
    }

    /** The accounts of the given users (users without an account are left out). */
    public ArrayList<Account> getAccountsForUsers(List<User> users) {
        ArrayList<Account> accounts = new ArrayList<>();
        if (users != null) {
            for (User user : users) {
                Account account = user != null ? getAccountForUser(user.getId()) : null;
                if (account != null && !accounts.contains(account)) {
                    accounts.add(account);
                }
            }
        }
        return accounts;
    }

    public User getUserById(String userId) {
        return userId != null ? mAccountManager.userById(userId) : null;
    }

    public List<User> getAllUsers() {
        return mAccountManager.allUsers();
    }

    /** Every user of the app's accounts with its account. */
    public List<UserObject> loadAllUsersFromAccounts(Context context) {
        List<UserObject> result = new ArrayList<>();
        for (User user : mAccountManager.allUsers()) {
            result.add(new UserObject(user, mAccountManager.userAccount(user.getId())));
        }
        return result;
    }

    /** "mail@example.com (Google)" gives "mail@example.com"; other names stay as they are. */
    public static String getSyncAccountNameWithoutSuffix(String accountName) {
        if (accountName == null) {
            return null;
        }
        for (UserType type : UserType.values()) {
            if (accountName.endsWith(type.getAccountSuffix())) {
                return accountName.substring(0, accountName.length() - type.getAccountSuffix().length());
            }
        }
        return accountName;
    }

    /** The user's account name as shown: the e-mail with its kind, e.g. "mail@example.com (Google)". */
    public static String getDisplayableAccountNameWithSuffix(User user) {
        if (user == null) {
            return "";
        }
        return user.getEmail() + user.getType().getAccountSuffix();
    }

    /**
     * The account name of a calendar or task list as shown: the suffix is dropped unless another
     * account of the app has the same e-mail (then the suffix tells them apart).
     */
    public static String hideSyncAccountSuffixIfNecessary(String accountName, BaseCollection collection, BizCalApplication application) {
        if (accountName == null) {
            return null;
        }
        if (collection != null && collection.getAccountType() != null
                && !AndroidAccountManager.ACCOUNT_TYPE.equals(collection.getAccountType())) {
            return accountName;
        }
        String withoutSuffix = getSyncAccountNameWithoutSuffix(accountName);
        if (withoutSuffix.equals(accountName) || application == null) {
            return withoutSuffix;
        }
        int sameMail = 0;
        for (Account account : AccountManager.get(application).getAccountsByType(AndroidAccountManager.ACCOUNT_TYPE)) {
            if (withoutSuffix.equalsIgnoreCase(getSyncAccountNameWithoutSuffix(account.name))) {
                sameMail++;
            }
        }
        return sameMail > 1 ? accountName : withoutSuffix;
    }

    /** Whether one of the users (noos {@link User}s or {@link UserObject}s) syncs tasks. */
    public static boolean usersContainTaskUser(List users) {
        return usersContain(users, UserService.GOOGLE_TASKS, UserService.MICROSOFT_TASKS, UserService.CALDAV_TASKS);
    }

    /** Whether one of the users syncs calendars. */
    public static boolean usersContainCalendarUser(List users) {
        return usersContain(users, UserService.GOOGLE_CALENDAR, UserService.MICROSOFT_CALENDAR, UserService.CALDAV_CALENDAR);
    }

    private static boolean usersContain(List users, UserService... services) {
        if (users == null) {
            return false;
        }
        for (Object element : users) {
            User user = element instanceof UserObject ? ((UserObject) element).getUser()
                    : element instanceof User ? (User) element : null;
            if (user == null) {
                continue;
            }
            for (UserService service : services) {
                if (user.hasAccessTo(service)) {
                    return true;
                }
            }
        }
        return false;
    }
}
