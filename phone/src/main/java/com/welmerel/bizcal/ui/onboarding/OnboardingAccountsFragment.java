/*
 * Shows the onboarding page where the user signs in to Google and Microsoft accounts and sees the
 * accounts already added. A tap on a sign-in row builds a set of services and calls the host
 * activity's addNewUser, passing this fragment as the listener. The listener callbacks and the
 * activity's change notifications all lead to reloadAccounts, which rebuilds both account lists
 * from the view model and turns the Next button on or off. A newly added user that the view model
 * does not list yet is shown with a progress indicator. That user gets a timestamp and a delayed
 * reload, and addAccountItem clears the timestamp once 1500 ms have passed. onCreate must run
 * before onCreateView, because mActivity is read there without a null check.
 */
package com.welmerel.bizcal.ui.onboarding;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.BizCalApplication;
import com.welmerel.bizcal.BuildConfig;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.noos.authlistener.OnAccountRevokedListener;
import com.welmerel.bizcal.ui.noos.authlistener.OnUserAddedListener;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.SnackbarAndToastUtil;
import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserService;
import com.dorderex.noos.auth.UserType;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OnboardingAccountsFragment extends Fragment implements View.OnClickListener, OnAccountRevokedListener,
        OnChangedCalledListener, OnUserAddedListener {
    
    /**
     * Set in onCreate and then used without null checks by every later callback, so the fragment
     * expects to be hosted by OnboardingSwipeActivity.
     */
    private OnboardingSwipeActivity mActivity;
    private LinearLayout mLayoutGoogleSignIn;
    private LinearLayout mLayoutGoogleAccountsContainer;
    private LinearLayout mLayoutMicrosoftSignIn;
    private LinearLayout mLayoutMicrosoftAccountsContainer;
    /**
     * Passed through the saved-instance bundle under the key bundle.key.user.ids.
     */
    private String[] mUserIds;
    
    /**
     * Runs on the main looper, so reloadAccounts can touch views. Every message it receives
     * triggers a full reload; reloadAccounts posts messages with what 4242, and onDestroyView
     * removes them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            reloadAccounts(null);
        }
    };
    /**
     * Maps a user id to the wall-clock time in ms when onUserAddedSuccess delivered that user
     * before the view model listed it. While any entry remains, Next stays disabled.
     */
    private final HashMap mNewUsersTimeStamps = new HashMap();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = ((OnboardingSwipeActivity)getActivity());
        if (savedInstanceState != null) {
            mUserIds = savedInstanceState.getStringArray("bundle.key.user.ids");
        }
        if (mActivity != null) {
            // Registers this fragment so the activity's change notifications reach
            // onChangedCalled, which reloads the lists.
            mActivity.setOnChangedCalledListener(this);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_onboarding_accounts, container, false);
        
        TextView accountsEmptyTitle = root.findViewById(R.id.accounts_empty_title);
        if (mActivity.isGoogleCalendarSyncEnabled() || BizCalApplication.isMicrosoftSyncEnabled()) {
            accountsEmptyTitle.setText(R.string.googlesync_account_empty_add_accounts);
        } else {
            accountsEmptyTitle.setText(R.string.googlesync_account_empty_add_task_accounts);
        }
        
        LinearLayout viewManageAccounts = root.findViewById(R.id.manage_accounts_empty);
        viewManageAccounts.setVisibility(View.VISIBLE);
        
        mLayoutGoogleSignIn = root.findViewById(R.id.accounts_empty_add_google);
        View accountsDivider = root.findViewById(R.id.accounts_empty_accounts_divider);
        mLayoutGoogleAccountsContainer = root.findViewById(R.id.accounts_empty_google_accounts);
        mLayoutMicrosoftSignIn = root.findViewById(R.id.accounts_empty_add_microsoft);
        mLayoutMicrosoftAccountsContainer = root.findViewById(R.id.accounts_empty_microsoft_accounts);
        
        if (BizCalApplication.isMicrosoftSyncEnabled()) {
            accountsDivider.setVisibility(View.VISIBLE);
            mLayoutMicrosoftSignIn.setVisibility(View.VISIBLE);
            
            TextView tvServices = root.findViewById(R.id.accounts_empty_add_microsoft_text_services);
            // Puts each comma-separated service on its own line. Only ", " with a space is
            // replaced, so "Calendar, Tasks" becomes "Calendar\nTasks".
            if (tvServices.getText().toString().contains(",")) {
                tvServices.setText(tvServices.getText().toString().replaceAll(", ", "\n"));
            }
            
            mLayoutMicrosoftSignIn.setOnClickListener(this);
        } else {
            accountsDivider.setVisibility(View.GONE);
            mLayoutMicrosoftSignIn.setVisibility(View.GONE);
        }
        mLayoutGoogleSignIn.setOnClickListener(this);
        
        // These build-flag checks run after the branch above and override it. The Microsoft row
        // stays visible only when its flag and some pro feature are both enabled.
        mLayoutGoogleSignIn.setVisibility(BuildConfig.BC2_GOOGLE_CALENDAR_SYNC? View.VISIBLE : View.GONE);
        mLayoutMicrosoftSignIn.setVisibility(BuildConfig.BC2_MICROSOFT_CALENDAR_AND_TASK_SYNC && ProUtil.isAnyProFeatureEnabled(mActivity)? View.VISIBLE : View.GONE);
        
        return root;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First fill of the lists. It runs here because the containers found in onCreateView exist
        // by now.
        reloadAccounts(null);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("bundle.key.user.ids", mUserIds);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending delayed reload so reloadAccounts does not run against this destroyed
        // view's containers.
        mHandler.removeMessages(4242);
    }
    
    @Override
    public void onClick(View view) {
        if (view == mLayoutMicrosoftSignIn) {
            Set services = new HashSet();
            services.add(UserService.MICROSOFT_CALENDAR);
            services.add(UserService.MICROSOFT_ONE_DRIVE);
            services.add(UserService.MICROSOFT_TASKS);
            // A false result means sign-in could not be started, so only a generic error is shown.
            if (!mActivity.addNewUser(UserType.MICROSOFT_OPEN_ID, services, this)) {
                SnackbarAndToastUtil.showExtendedSnackbar(mActivity, getString(R.string.error), Snackbar.LENGTH_SHORT);
            }
        } else if (view == mLayoutGoogleSignIn) {
            // May stay empty when neither Google calendar nor task sync is enabled; it is passed
            // on as is.
            Set services = new HashSet<>();
            if (mActivity.isGoogleCalendarSyncEnabled()) {
                services.add(UserService.GOOGLE_CALENDAR);
            }
            if (mActivity.isGoogleTaskSyncEnabled()) {
                services.add(UserService.GOOGLE_TASKS);
            }
            if (!mActivity.addNewUser(mActivity.getGoogleAvailability().getOptimalGoogleUserType(), services, this)) {
                SnackbarAndToastUtil.showExtendedSnackbar(mActivity, getString(R.string.error), Snackbar.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onChangedCalled(List updates) {
        reloadAccounts(null);
    }

    @Override
    public void onUserAddedActivityResultOk() {
        // Next is blocked as soon as the sign-in flow returns OK, before the user is confirmed. A
        // later reloadAccounts enables it again once no timestamps are pending.
        mActivity.setIsNextButtonEnabled(false);
    }

    @Override
    public void onUserAddedSuccess(User user) {
        reloadAccounts(user);
    }

    @Override
    public void onUserAddedFailure() {
        SnackbarAndToastUtil.showExtendedSnackbar(mActivity, getString(R.string.failure_try_again), Snackbar.LENGTH_SHORT);
        reloadAccounts(null);
    }

    @Override
    public void onAccountRevoked(String userId) {
        reloadAccounts(null);
    }

    @Override
    public void onAccountRevokedCancelled(String userId) {

    }

    private void reloadAccounts(User newUser) {
        List userList = mActivity.mUserServiceViewModel.getUsers();
        
        List allUsers = new ArrayList<>();
        // Becomes true when the view model already lists the new user; no pending entry or delayed
        // reload is then needed.
        boolean newUserAlreadyRefreshed = false;
        if (userList != null) {
            for (Object user1 : userList) {
                User user = (User)user1;
                allUsers.add(user);
                if (newUser != null && newUser.getId().equals(user.getId())) {
                    newUserAlreadyRefreshed = true;
                }
            }
        }
        
        // add the new user to the list and refresh again in some milliseconds
        if (newUser != null && !newUserAlreadyRefreshed) {
            // Example: the user arrives at t=0 but is not yet listed, so the timestamp is stored,
            // the row shows progress and Next is disabled. Around t=1500 the handler reloads;
            // addAccountItem sees at least 1500 ms elapsed, removes the entry, shows the check
            // mark and Next is enabled.
            mNewUsersTimeStamps.put(newUser.getId(), System.currentTimeMillis());
            Message msg = new Message();
            msg.what = 4242;
            mHandler.sendMessageDelayed(msg, 1500);
            
            allUsers.add(newUser);
        }
        
        // Both lists are rebuilt from scratch on every call, so rows never duplicate.
        mLayoutGoogleAccountsContainer.removeAllViews();
        mLayoutMicrosoftAccountsContainer.removeAllViews();
        
        if (allUsers.size() > 0) {
            boolean foundGoogle = false;
            boolean foundMicrosoft = false;
            
            for (Object user1 : allUsers) {
                User user = (User)user1;
                // Both Google user types go into the Google list; users of any other type are not
                // shown.
                if (user.getType() == UserType.GOOGLE_OPEN_ID || user.getType() == UserType.GOOGLE_PLAY_SERVICES) {
                    if (!foundGoogle) {
                        mLayoutGoogleAccountsContainer.setVisibility(View.VISIBLE);
                    }
                    foundGoogle = true;
                    addAccountItem(mLayoutGoogleAccountsContainer, user);
                } else if (user.getType() == UserType.MICROSOFT_OPEN_ID) {
                    if (!foundMicrosoft) {
                        mLayoutMicrosoftAccountsContainer.setVisibility(View.VISIBLE);
                    }
                    foundMicrosoft = true;
                    addAccountItem(mLayoutMicrosoftAccountsContainer, user);
                }
            }
        } else {
            // With no users both lists are hidden. When only one provider has users, the other
            // list's visibility is left unchanged.
            mLayoutGoogleAccountsContainer.setVisibility(View.GONE);
            mLayoutMicrosoftAccountsContainer.setVisibility(View.GONE);
        }
        
        // Runs after addAccountItem, which may have removed expired timestamps during this same
        // pass.
        mActivity.setIsNextButtonEnabled(mNewUsersTimeStamps.size() == 0);
    }
    
    /**
     * Add account item (service) to viewgroup.
     * 
     * @param layout Viewgroup.
     * @param user User to add.
     */
    private void addAccountItem(LinearLayout layout, final User user) {
        View view = mActivity.getLayoutInflater().inflate(R.layout.fragment_onboarding_account_item, layout, false);
        
        View progress = view.findViewById(R.id.onboarding_account_item_progress);
        View check = view.findViewById(R.id.onboarding_account_item_check);
        TextView textView = view.findViewById(R.id.onboarding_account_item_text);
        View remove = view.findViewById(R.id.onboarding_account_item_remove);
        
        // Null for users not added during this session, and those users show as finished at once.
        Long newUserTimeStamp = (Long)mNewUsersTimeStamps.get(user.getId());
        if (newUserTimeStamp == null || System.currentTimeMillis() - newUserTimeStamp >= 1500) {
            // Removing the entry here is what eventually allows Next to be enabled.
            mNewUsersTimeStamps.remove(user.getId());
            
            progress.setVisibility(View.GONE);
            check.setVisibility(View.VISIBLE);
            remove.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.VISIBLE);
            check.setVisibility(View.GONE);
            remove.setVisibility(View.GONE);
        }
        
        textView.setText(user.getEmail());
        
        // The listener is attached to every row, but the remove control is hidden while the row is
        // pending.
        remove.setOnClickListener(v -> mActivity.showDeleteAccountDialog(user, OnboardingAccountsFragment.this));
        layout.addView(view);
    }
}
