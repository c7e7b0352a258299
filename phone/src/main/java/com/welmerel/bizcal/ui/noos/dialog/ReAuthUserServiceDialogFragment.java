/*
 * Shows a non-cancelable dialog that asks the user to re-authenticate a signed-in account, lists
 * each service flagged for re-authentication with its translated title and icon, and passes the
 * button choice to a listener. A static check decides first whether the dialog is needed at all.
 * showDialog then either reuses an instance already added under TAG or adds a new one that carries
 * the user id as an argument. The user is kept on the retained fragment and is reloaded by id when
 * missing. If no services are flagged yet, a background thread polls before filling the list on
 * the main thread.
 */
package com.welmerel.bizcal.ui.noos.dialog;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.ops.AccountLoaderHelper;
import com.welmerel.bizcal.data.sync.noos.UserServiceHelper;
import com.welmerel.bizcal.ui.noos.BaseAuthActivity;
import com.welmerel.bizcal.util.LogUtil;
import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserService;
import com.dorderex.noos.auth.UserType;

import java.util.Set;

public class ReAuthUserServiceDialogFragment extends DialogFragment {
    public static final String TAG = ReAuthUserServiceDialogFragment.class.getName();

    private BaseAuthActivity mAuthActivity;
    private Handler mHandler;
    private LayoutInflater mInflater;
    private ReAuthUserServiceDialogClickedListener mReAuthUserServiceDialogClickedListener;

    private User mUser;
    private UserService[] mUserServices;

    private boolean mDoNotCallDismissedListener;

    /**
     * Returns true only for a Google Play services user while Play services are available and no
     * device Google account name equals the user's email. For example, with accounts a@x and b@x
     * and a user email of c@x, the loop finds no match and the result is true. Any other user type
     * gives false.
     */
    public static boolean showDialogOrDeleteAccountData(BaseAuthActivity authActivity, User user) {
        // Check if a dialog should be shown or not
        if (user.getType() == UserType.GOOGLE_PLAY_SERVICES
                && authActivity.getGoogleAvailability().isGooglePlayServicesAvailable()) {
            Account[] accounts = AccountLoaderHelper.loadGoogleAccounts(authActivity);
            // A null account array means "don't show", while an empty array skips the loop and
            // ends in true.
            if (accounts == null) {
                return false;
            } else if (accounts.length > 0) {
                for (Account account : accounts) {
                    if (account.name.equals(user.getEmail())) {
                        return false; // Don't show the dialog
                    }
                }
            }
            return true; // Show dialog
        }

        return false;
    }

    /**
     * Returns the fragment so the caller can later call dismiss(boolean) on it. An instance that
     * is already added only gets the new listener, plus the user if it has none.
     */
    public static ReAuthUserServiceDialogFragment showDialog(BaseAuthActivity authActivity, User user, ReAuthUserServiceDialogClickedListener listener) {
        FragmentManager fm = authActivity.getSupportFragmentManager();

        ReAuthUserServiceDialogFragment fragment = (ReAuthUserServiceDialogFragment) fm.findFragmentByTag(TAG);

        if (fragment != null && fragment.isAdded()) {
            if (fragment.getUser() == null) {
                fragment.setUser(user);
            }
            fragment.setReAuthUserServiceDialogClickedListener(listener);
        } else {
            fragment = new ReAuthUserServiceDialogFragment();

            Bundle args = new Bundle();
            // Stored so that onCreate can look the user up again when mUser is empty.
            args.putString("arg_user_id", user.getId());
            fragment.setArguments(args);

            fragment.setUser(user);
            fragment.setReAuthUserServiceDialogClickedListener(listener);

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(fragment, TAG);
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state.
            ft.commitAllowingStateLoss();
        }

        return fragment;
    }

    public ReAuthUserServiceDialogFragment() {
        // A retained instance keeps mUser and the listener across configuration changes, and
        // onDestroyView depends on this flag.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity must be a BaseAuthActivity, or this cast fails.
        mAuthActivity = (BaseAuthActivity) getActivity();
        mInflater = LayoutInflater.from(mAuthActivity);
        mHandler = new Handler(Looper.getMainLooper());

        // Fallback when showDialog did not set the user: read the id from the arguments and fetch
        // the user through the activity's user manager helper.
        if (mUser == null) {
            String userId = null;

            Bundle arguments = getArguments();
            if (arguments != null) {
                userId = arguments.getString("arg_user_id");
            }

            if (userId != null) {
                mUser = mAuthActivity.getUserManagerHelper().getUserById(userId);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read again here because a retained fragment does not get onCreate after its activity is
        // recreated, so the activity reference would be stale.
        mAuthActivity = (BaseAuthActivity) getActivity();
        mInflater = LayoutInflater.from(mAuthActivity);
        // Without a user, the fragment dismisses itself and returns a bare Dialog, since a
        // non-null Dialog must be returned.
        if (mUser == null) {
            dismissAllowingStateLoss();
            return new Dialog(requireContext());
        }
        LinearLayout dialogLayout = (LinearLayout) mInflater.inflate(R.layout.dialog_fragment_account_reauth, null, false);
        TextView descriptionTxt = dialogLayout.findViewById(R.id.fragment_account_reauth_description);
        LinearLayout servicesHolder = dialogLayout.findViewById(R.id.fragment_account_reauth_item_holder);
        servicesHolder.removeAllViews();
        ProgressBar progressBar = dialogLayout.findViewById(R.id.fragment_account_reauth_progress);

        // Description
        descriptionTxt.setText(Html.fromHtml(mAuthActivity.getString(R.string.googlesync_account_reauthenticating, mUser.getEmail())));

        // Services
        Set<UserService> needsAuthServices = mUser.getNeedsReAuthentication();
        // When nothing is flagged yet, the progress bar is shown and a background thread waits for
        // flagged services instead of showing an empty list.
        if (needsAuthServices.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
            new Thread(() -> {
                // Wait and reload the user until services needing re-authentication show up
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    LogUtil.logException(e);
                }

                // The user is reloaded by id after the first one-second wait.
                mUser = mAuthActivity.getUserManagerHelper().getUserById(mUser.getId());
                Set<UserService> userServices = mUser.getNeedsReAuthentication();
                // Up to six checks, 500 ms apart, on the same mUser object without reloading it.
                // The worst case is about 1 s + 6 × 0.5 s = 4 s before the final reload.
                for (int i = 0; i < 6; i++) {
                    if (!userServices.isEmpty()) {
                        break;
                    }
                    userServices = mUser.getNeedsReAuthentication();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        LogUtil.logException(e);
                    }
                }
                // Last reload if the set is still empty. The UI then reads whatever set this
                // object holds, which may be empty and gives an empty list.
                if (userServices.isEmpty()) {
                    mUser = mAuthActivity.getUserManagerHelper().getUserById(mUser.getId());
                }

                // The views are touched on the main looper because this code runs on the worker
                // thread.
                mHandler.post(() -> {
                    progressBar.setVisibility(View.GONE);

                    addServicesLayouts(servicesHolder, mUser.getNeedsReAuthentication());
                });
            }).start();
        } else {
            addServicesLayouts(servicesHolder, needsAuthServices);
        }

        // Dialog
        return new AlertDialog.Builder(mAuthActivity)
                .setTitle(R.string.attachment_error_snackbar_authenticate_button)
                .setView(dialogLayout)
                .setNegativeButton(R.string.remove_account, (dialog, which) -> {
                    if (mReAuthUserServiceDialogClickedListener != null) {
                        // mUserServices stays null until addServicesLayouts has run, for example
                        // when this button is pressed while polling is still going on.
                        mReAuthUserServiceDialogClickedListener.onRemoveAccountClicked(mUser, mUserServices);
                    }
                })
                .setPositiveButton(R.string.attachment_error_snackbar_authenticate_button, (dialog, which) -> {
                    if (mReAuthUserServiceDialogClickedListener != null) {
                        mReAuthUserServiceDialogClickedListener.onReAuthenticateClicked(mUser);
                    }
                })
                .setCancelable(false)
                .create();
    }

    private void addServicesLayouts(LinearLayout servicesHolder, Set<UserService> needsAuthServices) {
        // Guards the delayed call from the polling thread, which may arrive after the fragment has
        // been removed.
        if (!isAdded() || needsAuthServices == null) {
            return;
        }
        // Snapshot of the listed services, later handed to onRemoveAccountClicked.
        mUserServices = needsAuthServices.toArray(new UserService[]{});

        // Add services layouts
        for (UserService service : needsAuthServices) {
            // Layout
            LinearLayout serviceView = (LinearLayout) mInflater.inflate(R.layout.fragment_accounts_list_item, servicesHolder, false);
            // Rows are for display only: not clickable, with the subtitle and the sync switch
            // hidden.
            serviceView.setClickable(false);
            servicesHolder.addView(serviceView);
            // Title
            TextView titleTxt = (TextView) serviceView.findViewById(R.id.accounts_list_item_txt_title);
            titleTxt.setText(UserServiceHelper.getTranslatedTitle(mAuthActivity, service));

            // Subtitle
            TextView subtitleTxt = (TextView) serviceView.findViewById(R.id.accounts_list_item_txt_subtitle);
            subtitleTxt.setVisibility(View.GONE);
            // Icon
            ImageView iconImg = (ImageView) serviceView.findViewById(R.id.accounts_list_item_img_service);
            iconImg.setImageDrawable(AppCompatResources.getDrawable(mAuthActivity, UserServiceHelper.getDrawableResId(service)));
            // Sync button
            SwitchCompat syncSwitch = (SwitchCompat) serviceView.findViewById(R.id.accounts_list_item_switch);
            syncSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * Passing true suppresses onDialogClosedWithoutAction for this dismissal. The flag is never
     * reset afterwards.
     */
    public void dismiss(boolean omitCalledDismissedListener) {
        mDoNotCallDismissedListener = omitCalledDismissedListener;
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every dismissal reaches this point, so the listener is told unless dismiss(true) set the
        // flag first.
        if (!mDoNotCallDismissedListener && mReAuthUserServiceDialogClickedListener != null) {
            mReAuthUserServiceDialogClickedListener.onDialogClosedWithoutAction();
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // Clearing the dismiss message of a retained dialog stops it from dismissing itself, and
        // removing the fragment, when its view is torn down on a configuration change.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
    }

    public void setReAuthUserServiceDialogClickedListener(ReAuthUserServiceDialogClickedListener listener) {
        mReAuthUserServiceDialogClickedListener = listener;
    }
}
