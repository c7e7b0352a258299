/*
 * Shows an "add account" dialog that lists the sign-in services a user may pick, then turns into a
 * single-row progress view while the chosen service signs in. showDialog creates the fragment,
 * stores the listeners and visibility flags through package-private setters, and shows it under
 * TAG. onCreateDialog builds the list from those flags with getListItems and hands it to
 * ChooseUserServiceDialogListAdapter, whose row clicks go to the item click listener. After a
 * click the caller is expected to call showProgressBar, which records a start time.
 * dismissDialogAfterDelay later uses that time so the progress row stays visible for at least 1.5
 * seconds.
 */
package com.welmerel.bizcal.ui.noos.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmerel.bizcal.BizCalApplication;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.sync.noos.UserServiceItem;
import com.welmerel.bizcal.ui.noos.BaseAuthActivity;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.Util;
import com.dorderex.noos.auth.UserService;

import java.util.ArrayList;
import java.util.List;

public class AuthUserServiceDialogFragment extends DialogFragment {
    public static final String TAG = AuthUserServiceDialogFragment.class.getName();

    private boolean mShowSystemService;
    private boolean mShowCalendarUserServices;
    private boolean mShowOnlyCalDavUserServices;
    private boolean mShowAttachmentUserServices;
    private boolean mShowHeader;
    private boolean mShowTaskUserServices;
    private ChooseUserServiceDialogListAdapter mListAdapter;
    private LayoutInflater mInflater;
    private BaseAuthActivity mAuthActivity;
    private AuthUserServiceDialogItemClickListener mAuthUserServiceDialogItemClickListener;
    private AuthUserServiceDialogCancelledListener mAuthUserServiceDialogCancelledListener;
    private AuthUserServiceDialogSkippedListener mAuthUserServiceDialogSkippedListener;
    private long mTimestampProgressBarStarted;

    /**
     * Creates and shows the dialog, or returns the instance already attached under TAG so repeated
     * calls never stack a second dialog. All flags and listeners are set before show() because
     * onCreateDialog reads them when the list is built.
     */
    public static AuthUserServiceDialogFragment showDialog(BaseAuthActivity activity,
                                                           boolean showSystemService,
                                                           boolean showTaskUserServices,
                                                           boolean showCalendarUserServices,
                                                           boolean showOnlyCalDavUserServices,
                                                           boolean showAttachmentUserServices,
                                                           boolean showHeader,
                                                           AuthUserServiceDialogCancelledListener authUserServiceDialogCancelledListener,
                                                           AuthUserServiceDialogSkippedListener authUserServiceDialogSkippedListener,
                                                           AuthUserServiceDialogItemClickListener authUserServiceDialogItemClickListener) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        AuthUserServiceDialogFragment fragment = (AuthUserServiceDialogFragment) fragmentManager.findFragmentByTag(TAG);

        //Prevent, that the dialog is shown more than once
        if (fragment != null && fragment.isAdded()) {
            return fragment;
        }

        fragment = new AuthUserServiceDialogFragment();
        fragment.setAuthUserServiceDialogCancelledListener(authUserServiceDialogCancelledListener);
        fragment.setAuthUserServiceDialogSkippedListener(authUserServiceDialogSkippedListener);
        fragment.setAuthUserServiceDialogItemClickListener(authUserServiceDialogItemClickListener);
        fragment.setShowSystemService(showSystemService);
        fragment.setShowTaskUserServices(showTaskUserServices);
        fragment.setShowCalendarUserServices(showCalendarUserServices);
        fragment.setShowOnlyCalDavUserServices(showOnlyCalDavUserServices);
        fragment.setShowAttachmentUserServices(showAttachmentUserServices);
        fragment.setShowHeader(showHeader);
        fragment.show(fragmentManager, TAG);
        return fragment;
    }

    /**
     * The flags and listeners live only in fields, not in an arguments Bundle, so retaining the
     * instance is what keeps them across activity recreation.
     */
    public AuthUserServiceDialogFragment() {
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuthActivity = (BaseAuthActivity) getActivity();
        mInflater = LayoutInflater.from(mAuthActivity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read again here because a retained fragment is reattached to a new activity, and
        // onCreate does not run again for it.
        mAuthActivity = (BaseAuthActivity) getActivity();
        mInflater = LayoutInflater.from(mAuthActivity);
        mListAdapter = new ChooseUserServiceDialogListAdapter(mAuthActivity);
        mListAdapter.setHasStableIds(true);
        // Row clicks are forwarded to the item click listener given to showDialog.
        mListAdapter.setOnItemClickedListener(userServiceItem -> mAuthUserServiceDialogItemClickListener.onItemClicked(userServiceItem));

        RecyclerView view = (RecyclerView) mInflater.inflate(R.layout.dialog_recyclerview, null);
        view.setLayoutManager(new LinearLayoutManager(mAuthActivity));
        view.setAdapter(mListAdapter);

        // The list is built once, from the flags that were set before show().
        mListAdapter.setUserServiceItems(getListItems());

        AlertDialog.Builder builder = new AlertDialog.Builder(mAuthActivity)
                .setTitle(R.string.add_account)
                .setView(view)
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    if (mAuthUserServiceDialogCancelledListener != null) {
                        mAuthUserServiceDialogCancelledListener.onCancel();
                    }
                })
                .setOnCancelListener(dialog -> {
                    if (mAuthUserServiceDialogCancelledListener != null) {
                        mAuthUserServiceDialogCancelledListener.onCancel();
                    }
                });
        // The Skip button exists only when a skip listener was given; showProgressBar relies on
        // the same check before hiding it.
        if (mAuthUserServiceDialogSkippedListener != null) {
            builder.setPositiveButton(R.string.permission_skip, (dialog, which) -> mAuthUserServiceDialogSkippedListener.onSkip());
        }
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();

        // With a retained instance, clearing the dismiss message keeps the dialog from being
        // dismissed when its view is torn down during a configuration change.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mAuthUserServiceDialogCancelledListener != null) {
            mAuthUserServiceDialogCancelledListener.onCancel();
        }
        super.onCancel(dialog);
    }

    /**
     * If less than 1500 ms have passed since the progress start time, a re-check is posted after
     * 1600 - deltaTime ms. Example: deltaTime 400 gives a 1200 ms delay, so about 1600 ms have
     * passed at the re-check and the dialog is dismissed. If the start time was never set it is 0,
     * so deltaTime is huge and the dialog is dismissed at once. Dismissal allows state loss and is
     * skipped when the fragment is no longer added.
     */
    public void dismissDialogAfterDelay() {
        long deltaTime = System.currentTimeMillis() - mTimestampProgressBarStarted;

        //Do not dismiss the dialog too fast
        if (deltaTime >= 1500L) {
            if (isAdded() && !isDetached()) {
                super.dismissAllowingStateLoss();
            }
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // The fragment may have been removed while the delay was pending, so the state is
                // checked again before recursing.
                if (isAdded() && !isDetached()) {
                    dismissDialogAfterDelay();
                }
            }, 1500L - (deltaTime - 100L));
        }
    }

    /**
     * Lets callers report a cancellation without the user pressing Cancel; it does nothing when no
     * listener is set.
     */
    public void callOnCancelled() {
        if (mAuthUserServiceDialogCancelledListener != null) {
            mAuthUserServiceDialogCancelledListener.onCancel();
        }
    }

    /**
     * Moves the start of the minimum display window to now, so a later dismissDialogAfterDelay
     * waits a full 1.5 s again.
     */
    public void resetProgressBarCountdown() {
        mTimestampProgressBarStarted = System.currentTimeMillis();
    }

    /**
     * Switches the dialog to its signing-in state. The dialog is made non-cancelable and its
     * buttons are hidden, so the user cannot back out. The list is then replaced with the single
     * chosen item.
     */
    public void showProgressBar(UserServiceItem serviceItem) {
        mTimestampProgressBarStarted = System.currentTimeMillis();
        Dialog dialog = getDialog();
        // getDialog() may be null or not an AlertDialog; in that case the buttons are left alone,
        // but the list is still replaced.
        if (dialog instanceof AlertDialog) {
            dialog.setCancelable(false);

            if (mAuthUserServiceDialogSkippedListener != null) {
                View view = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);

                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }

            View view = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);

            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        mListAdapter.setUserServiceItems(getProgressListItems(serviceItem));
    }

    /**
     * Marks the item as authenticating, which makes the adapter show its spinner and ignore
     * clicks. The item is changed in place, not copied.
     */
    private List getProgressListItems(UserServiceItem serviceItem) {
        List<UserServiceItem> list = new ArrayList<>();
        serviceItem.setAuthenticating(true);
        serviceItem.setTitle(mAuthActivity);
        list.add(serviceItem);

        return list;
    }

    /**
     * Row order: an optional header, then the built-in Google and Exchange entries, then Google
     * Calendar, Microsoft, CalDAV, and finally the attachment services. Example: header and
     * calendar flags on, system flag on, Google calendar sync off, a pro feature on. The list is
     * the "add calendar accounts" header, the Google entry, then Microsoft and CalDAV if those
     * syncs are enabled.
     */
    private List getListItems() {
        List<UserServiceItem> list = new ArrayList<>();

        if (mShowHeader) {
            // Only one header is added, chosen by which of the calendar and task flags are set;
            // with neither set there is no top header.
            if (mShowCalendarUserServices && mShowTaskUserServices) {
                list.add(new UserServiceItem(null, true).setTitleManually(mAuthActivity.getString(R.string.googlesync_account_add_sync_accounts)));
            } else if (mShowCalendarUserServices) {
                list.add(new UserServiceItem(null, true).setTitleManually(mAuthActivity.getString(R.string.googlesync_account_add_calendar_accounts)));
            } else if (mShowTaskUserServices) {
                list.add(new UserServiceItem(null, true).setTitleManually(mAuthActivity.getString(R.string.googlesync_account_add_task_accounts)));
            }
        }

        if (mShowSystemService) {
            // The built-in entries appear only while Google calendar sync is off; when it is on,
            // the Google Calendar row below is listed instead.
            if (!mAuthActivity.isGoogleCalendarSyncEnabled()) {
                if (!ProUtil.isAnyProFeatureEnabled(mAuthActivity)) {
                    // The Google entry uses the boolean constructor with true. The Exchange entry
                    // below uses it with false and is offered only when no pro feature is enabled.
                    list.add(new UserServiceItem(true)
                            .setDrawableResIdManually(R.drawable.ic_logo_google_colored_24dp)
                            .setTitleManually(mAuthActivity.getString(R.string.google)));

                    if (mShowTaskUserServices && mAuthActivity.isGoogleTaskSyncEnabled()) {
                        list.add(new UserServiceItem(UserService.GOOGLE_TASKS).setDrawableResId().setTitle(mAuthActivity));
                    }

                    list.add(new UserServiceItem(false)
                            .setDrawableResIdManually(R.drawable.ic_exchange_24dp)
                            .setTitleManually(mAuthActivity.getString(R.string.ms_auth_user_dialog_add_exchange_account)));
                } else {
                    list.add(new UserServiceItem(true)
                            .setDrawableResIdManually(R.drawable.ic_logo_google_colored_24dp)
                            .setTitleManually(mAuthActivity.getString(R.string.google)));

                    if (mShowTaskUserServices && mAuthActivity.isGoogleTaskSyncEnabled()) {
                        list.add(new UserServiceItem(UserService.GOOGLE_TASKS).setDrawableResId().setTitle(mAuthActivity));
                    }
                }
            }
        }

        if (mShowCalendarUserServices && mAuthActivity.isGoogleCalendarSyncEnabled()) {
            list.add(new UserServiceItem(UserService.GOOGLE_CALENDAR).setDrawableResId().setTitle(mAuthActivity));
        }

        if (BizCalApplication.isMicrosoftSyncEnabled() && ProUtil.isAnyProFeatureEnabled(mAuthActivity)
                && mShowCalendarUserServices) {
            list.add(new UserServiceItem(UserService.MICROSOFT_CALENDAR).setDrawableResId().setTitle(mAuthActivity));
        }

        // CalDAV is the only service that also shows for the CalDAV-only flag, so a caller can set
        // that flag without the calendar flag to list just CalDAV.
        if (BizCalApplication.isCalDavSyncEnabled() && ProUtil.isAnyProFeatureEnabled(mAuthActivity)
                && (mShowCalendarUserServices || mShowOnlyCalDavUserServices)) {
            list.add(new UserServiceItem(UserService.CALDAV_CALENDAR).setDrawableResId().setTitle(mAuthActivity));
        }

        if (mShowAttachmentUserServices) {
            // The attachment section gets its own header row, even when the top header was
            // skipped.
            if (mShowHeader) {
                list.add(new UserServiceItem(null, true).setTitleManually(mAuthActivity.getString(R.string.pref_attachment_setup_sign_in_summary_start)));
            }

            list.add(new UserServiceItem(UserService.GOOGLE_DRIVE)
                    .setDrawableResId()
                    .setTitle(mAuthActivity));

            if (BizCalApplication.isMicrosoftSyncEnabled()) {
                list.add(new UserServiceItem(UserService.MICROSOFT_ONE_DRIVE)
                        .setDrawableResId()
                        .setTitle(mAuthActivity));
            }

            // Dropbox is left out when Util.isWindows() is true; the Microsoft OneDrive row
            // depends on Microsoft sync being enabled.
            if (!Util.isWindows()) {
                list.add(new UserServiceItem(UserService.DROPBOX_FULL)
                        .setDrawableResId()
                        .setTitle(mAuthActivity));
            }
        }

        return list;
    }

    /**
     * The setters below are package-private and are used by showDialog before the dialog is shown.
     */
    void setAuthUserServiceDialogItemClickListener(AuthUserServiceDialogItemClickListener authUserServiceDialogItemClickListener) {
        mAuthUserServiceDialogItemClickListener = authUserServiceDialogItemClickListener;
    }

    void setAuthUserServiceDialogCancelledListener(AuthUserServiceDialogCancelledListener authUserServiceDialogCancelledListener) {
        mAuthUserServiceDialogCancelledListener = authUserServiceDialogCancelledListener;
    }

    void setAuthUserServiceDialogSkippedListener(AuthUserServiceDialogSkippedListener authUserServiceDialogSkippedListener) {
        mAuthUserServiceDialogSkippedListener = authUserServiceDialogSkippedListener;
    }

    void setShowSystemService(boolean showSystemService) {
        mShowSystemService = showSystemService;
    }

    void setShowTaskUserServices(boolean showTaskUserServices) {
        mShowTaskUserServices = showTaskUserServices;
    }

    void setShowCalendarUserServices(boolean showCalendarUserServices) {
        mShowCalendarUserServices = showCalendarUserServices;
    }

    void setShowOnlyCalDavUserServices(boolean showOnlyCalDavUserServices) {
        mShowOnlyCalDavUserServices = showOnlyCalDavUserServices;
    }

    void setShowAttachmentUserServices(boolean showAttachmentUserServices) {
        mShowAttachmentUserServices = showAttachmentUserServices;
    }

    void setShowHeader(boolean showHeader) {
        mShowHeader = showHeader;
    }
}
