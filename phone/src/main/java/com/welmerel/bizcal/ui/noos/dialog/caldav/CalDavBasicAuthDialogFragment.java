/*
 * Runs a multi-page CalDAV sign-in inside one AlertDialog whose content is a RecyclerView. The
 * adapter renders the current page, holds the entered URL, email and password, and validates them.
 * The positive button checks the current page, advances mPage, and then setPage brings the
 * adapter, title, help icon and buttons in line. Page 0 goes to page 1 when the adapter has no URL
 * and straight to page 2 otherwise; page 1 leads to 2, and page 2 to page 3. Reaching page 3 hands
 * the adapter's login intent to the host activity if it implements the login listener. The page
 * and entered values are saved to the instance state and restored when the dialog is rebuilt.
 * resetToPage and dismissDialogAfterDelay let the host step back to an earlier page or close the
 * dialog once page 3 has been visible for at least three seconds.
 */
package com.welmerel.bizcal.ui.noos.dialog.caldav;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.noos.BaseAuthActivity;
import com.welmerel.bizcal.util.CalDavUtil;
import com.welmerel.bizcal.util.IntentUtil;
import com.welmerel.bizcal.view.IconImageButton;
import com.dorderex.noos.auth.User;

import java.util.List;

public class CalDavBasicAuthDialogFragment extends DialogFragment {
    public static final String TAG = CalDavBasicAuthDialogFragment.class.getName();
    private static final String KEY_PROVIDER = "key_provider";
    private static final String KEY_PAGE = "key_page";
    private static final String KEY_URL = "key_url";
    private static final String KEY_EMAIL = "key_email";
    private static final String KEY_PASSWORD = "key_password";

    private BaseAuthActivity mAuthActivity;
    private LayoutInflater mInflater;
    private AlertDialog mDialog;
    private TextView mTitleView;
    private Button mPositiveButton;
    private Button mNegativeButton;
    private IconImageButton mTitleViewHelp;
    private CalDavBasicAuthDialogListAdapter mListAdapter;

    private String mProvider;

    /**
     * Page index from 0 to 3. It drives validation, button text and visibility, the title and the
     * help icon.
     */
    private int mPage;

    private String mUrl;
    private String mEmail;
    private String mPassword;

    private CalDavAuthUserServiceDialogLoginListener mLoginListener;
    /**
     * Raw list; each element is cast to User in accountAlreadyAdded.
     */
    private List mCalDavUsers;
    /**
     * Set when page 3 is shown and read by dismissDialogAfterDelay.
     */
    private long mTimestampProgressBarStarted;

    /**
     * Only a newly created instance receives calDavUsers. An already added instance is returned
     * with the list it had before.
     */
    public static CalDavBasicAuthDialogFragment showDialog(BaseAuthActivity activity, List calDavUsers) {
        FragmentManager fm = activity.getSupportFragmentManager();

        CalDavBasicAuthDialogFragment fragment = (CalDavBasicAuthDialogFragment) fm.findFragmentByTag(TAG);

        if (fragment == null || !fragment.isAdded()) {
            fragment = new CalDavBasicAuthDialogFragment();
            fragment.setCalDavUsers(calDavUsers);
            fragment.show(fm, TAG);
        }

        return fragment;
    }

    public CalDavBasicAuthDialogFragment() {
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAuthActivity = (BaseAuthActivity) getActivity();
        mInflater = LayoutInflater.from(mAuthActivity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mAuthActivity = (BaseAuthActivity) getActivity();
        mInflater = LayoutInflater.from(mAuthActivity);

        // The listener is set only when the host implements it. Without it, reaching page 3 just
        // shows that page.
        if (context instanceof CalDavAuthUserServiceDialogLoginListener) {
            mLoginListener = (CalDavAuthUserServiceDialogLoginListener) context;
        }
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fresh start begins at page 0. On restore, the saved page and values replace whatever
        // the setters stored before.
        if (savedInstanceState == null) {
            mPage = 0;
        } else {
            mPage = savedInstanceState.getInt(KEY_PAGE);
            mUrl = savedInstanceState.getString(KEY_URL);
            mProvider = savedInstanceState.getString(KEY_PROVIDER);
            mEmail = savedInstanceState.getString(KEY_EMAIL);
            mPassword = savedInstanceState.getString(KEY_PASSWORD);
        }
        // The adapter is rebuilt every time the dialog is created and seeded with the current or
        // restored values, so input survives recreation.
        mListAdapter = new CalDavBasicAuthDialogListAdapter(mAuthActivity, this, mPage);
        mListAdapter.setHasStableIds(true);
        mListAdapter.setUrl(mUrl);
        mListAdapter.setProvider(mProvider);
        mListAdapter.setEmail(mEmail);
        mListAdapter.setPassword(mPassword);

        RecyclerView list = (RecyclerView) mInflater.inflate(R.layout.dialog_recyclerview, null);
        list.setLayoutManager(new LinearLayoutManager(mAuthActivity));
        list.setAdapter(mListAdapter);

        LinearLayout titleLayout = (LinearLayout) mInflater.inflate(R.layout.cal_dav_basic_auth_dialog_title_view, null);
        mTitleView = titleLayout.findViewById(R.id.cal_dav_basic_auth_title_view);
        mTitleViewHelp = titleLayout.findViewById(R.id.cal_dav_basic_auth_title_view_help);
        mTitleViewHelp.setOnClickListener(v -> {
            // Help opens the same website from pages 1 and 2. On the other pages the icon is
            // hidden and a click does nothing.
            if (mPage == 1) {
                Intent intent = IntentUtil.getIntentWebsite(getHelpWebsite());
                mAuthActivity.startActivity(intent);
            } else if (mPage == 2) {
                Intent intent = IntentUtil.getIntentWebsite(getHelpWebsite());
                mAuthActivity.startActivity(intent);
            }
        });

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mAuthActivity)
                .setCustomTitle(titleLayout)
                .setView(list)
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                })
                .setPositiveButton(R.string.permission_next, null);
        updateTitleView();
        updateTitleViewHelp();

        mDialog = dialogBuilder.create();
        mDialog.setOnShowListener(dialog -> {
            // The content is a RecyclerView, so the dialog would otherwise block focus and the
            // soft keyboard for the text fields inside it. The keyboard is then forced visible.
            mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            mPositiveButton = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            mNegativeButton = mDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

            // Replaces AlertDialog's own handler, so a positive press does not close the dialog
            // and steps through the pages instead.
            mPositiveButton.setOnClickListener(view -> {
                mPositiveButton.setVisibility(mPage == 3 ? View.GONE : View.VISIBLE);

                // On page 2 the checks run in this order: email or user name, then password, then
                // duplicate account. They set error codes 2, 6 and 5, and the first failure stops
                // the advance; error 0 clears the marker.
                if (mPage == 1 && !mListAdapter.isUrlValid(mListAdapter.getUrl())) {
                    mListAdapter.setError(1);
                    return;
                }

                if (mPage == 2 && !mListAdapter.isEmailUserNameValid(mListAdapter.getEmail())) {
                    mListAdapter.setError(2);
                    return;
                }

                if (mPage == 2 && !mListAdapter.isPasswordValid(mListAdapter.getPassword())) {
                    mListAdapter.setError(6);
                    return;
                }

                if (mPage == 2 && accountAlreadyAdded(mListAdapter.getEmail())) {
                    mListAdapter.setError(5);
                    return;
                }

                mListAdapter.setError(0);

                // For example, page 0 with a non-null adapter URL jumps to page 2. Pages 1 and 2
                // simply move to the next page.
                if (mPage == 0) {
                    if (mListAdapter.getUrl() == null) {
                        mPage = 1;
                    } else {
                        mPage = 2;
                    }
                } else {
                    mPage++;
                }

                setPage(mPage);
                // Login starts only after page 3 is already displayed, so the progress page is
                // visible while it runs.
                if (mPage == 3 && mLoginListener != null) {
                    mLoginListener.onCalDavLogin(mListAdapter.buildLoginIntent());
                }
            });

            // On a fresh first page the button starts disabled and stays so until
            // setIsPositiveButtonEnabled(true) is called.
            if (savedInstanceState == null && mPage == 0) {
                setIsPositiveButtonEnabled(false);
            }
            // Brings the button text and visibility back in line with a restored page; on page 3
            // both buttons are hidden.
            mPositiveButton.setText(getPositiveButtonText());
            mPositiveButton.setVisibility(mPage == 3 ? View.GONE : View.VISIBLE);
            mNegativeButton.setVisibility(mPage == 3 ? View.GONE : View.VISIBLE);
        });

        return mDialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The URL, email and password are read from the adapter because it holds the live input,
        // while the provider comes from the field.
        outState.putInt(KEY_PAGE, mPage);
        outState.putString(KEY_PROVIDER, mProvider);
        outState.putString(KEY_URL, mListAdapter.getUrl());
        outState.putString(KEY_EMAIL, mListAdapter.getEmail());
        outState.putString(KEY_PASSWORD, mListAdapter.getPassword());
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // Clearing the dismiss message keeps the retained dialog from dismissing itself when its
        // view is destroyed on a configuration change.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }

    private String getPositiveButtonText() {
        if (mPage == 2) {
            return getString(R.string.cal_dav_basic_auth_positive_button_login);
        } else {
            return getString(R.string.permission_next);
        }
    }

    /**
     * Needs mPositiveButton, so it may only be called after the dialog has been shown. The text
     * color comes from a theme attribute resolved to a color resource.
     */
    public void setIsPositiveButtonEnabled(boolean enabled) {
        mPositiveButton.setEnabled(enabled);

        TypedValue typedValue = new TypedValue();
        if (enabled) {
            mAuthActivity.getTheme().resolveAttribute(R.attr.dialog_positive_negative_buttons, typedValue, true);
        } else {
            mAuthActivity.getTheme().resolveAttribute(R.attr.numberpicker_number_disabled, typedValue, true);
        }
        mPositiveButton.setTextColor(ContextCompat.getColor(mAuthActivity, typedValue.resourceId));
    }

    public void updateTitleView() {
        int start;

        // Only the start padding changes. It is major while a provider icon is shown on pages 1
        // and 2, and minor otherwise. Page 0 clears the icon, and page 3 leaves both icon and text
        // as they were.
        int end = mTitleView.getPaddingEnd();
        int top = mTitleView.getPaddingTop();
        int bottom = mTitleView.getPaddingBottom();

        if (mPage == 0) {
            mTitleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            start = (int) getResources().getDimension(R.dimen.cal_dav_basic_auth_dialog_title_padding_start_minor);
        } else if (mPage == 1 || mPage == 2) {
            // Pages 1 and 2 need mProvider to be set for the icon and the title text.
            int resource = mListAdapter.getIconForProvider(mProvider);
            Drawable icon = ContextCompat.getDrawable(mAuthActivity, resource);
            mTitleView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            start = (int) getResources().getDimension(R.dimen.cal_dav_basic_auth_dialog_title_padding_start_major);
            mTitleView.setText(getString(R.string.cal_dav_basic_auth_provider_title, CalDavUtil.getTitleForProvider(mAuthActivity, mProvider)));
        } else {
            start = (int) getResources().getDimension(R.dimen.cal_dav_basic_auth_dialog_title_padding_start_minor);
        }

        ViewCompat.setPaddingRelative(mTitleView, start, top, end, bottom);
    }

    private void updateTitleViewHelp() {
        switch (mPage) {
            case 0:
                mTitleViewHelp.setVisibility(View.GONE);
                break;
            case 1:
                mTitleViewHelp.setVisibility(View.VISIBLE);
                break;
            case 2:
                // On the credentials page, help appears only for the "icloud" and "nextcloud"
                // providers.
                mTitleViewHelp.setVisibility(isShowHelpOnCredentials() ? View.VISIBLE : View.GONE);
                break;
            case 3:
                mTitleViewHelp.setVisibility(View.GONE);
                break;
        }
    }

    private boolean isShowHelpOnCredentials() {
        switch (mProvider) {
            case "icloud":
            case "nextcloud":
                return true;
            default:
                return false;
        }
    }

    private String getHelpWebsite() {
        // Both branches return the same string, so every provider gets the same help site.
        // mProvider must not be null.
        switch (mProvider) {
            case "custom":
                return getString(R.string.cal_dav_basic_auth_help_website_basic);
            default:
                return getString(R.string.cal_dav_basic_auth_help_website_basic);
        }
    }

    public void setPage(int page) {
        mPage = page;
        mListAdapter.setPage(page);
        mListAdapter.notifyDataSetChanged();
        mPositiveButton.setText(getPositiveButtonText());
        updateTitleView();
        updateTitleViewHelp();
        mPositiveButton.setVisibility(mPage == 3 ? View.GONE : View.VISIBLE);
        mNegativeButton.setVisibility(mPage == 3 ? View.GONE : View.VISIBLE);
        // Marks the moment the progress page appears, which sets the minimum time before
        // dismissDialogAfterDelay closes the dialog.
        if (mPage == 3) {
            mTimestampProgressBarStarted = System.currentTimeMillis();
        }
    }

    /**
     * Unlike setPage, this always shows both buttons and does not touch the timestamp. It passes
     * error code 3 when returning to page 2 and 4 for any other page.
     */
    public void resetToPage(int page) {
        mPage = page;
        mPositiveButton.setVisibility(View.VISIBLE);
        mNegativeButton.setVisibility(View.VISIBLE);
        mPositiveButton.setText(getPositiveButtonText());
        mListAdapter.setPage(mPage);
        int scrollTo = page == 2 ? 3 : 4;
        mListAdapter.setError(scrollTo);
        mListAdapter.notifyDataSetChanged();
        updateTitleView();
        updateTitleViewHelp();
    }

    /**
     * Keeps page 3 visible for at least 3000 ms. For example, after 1200 ms it reposts with a
     * delay of 3000 − (1200 − 100) = 1900 ms, re-checks at about 3100 ms and then dismisses. With
     * no page-3 timestamp, the elapsed time is counted from zero, so it dismisses at once.
     */
    public void dismissDialogAfterDelay() {
        long millisPassed = System.currentTimeMillis() - mTimestampProgressBarStarted;
        long delay = 3000;
        if (millisPassed >= delay) {
            if (isAdded() && !isDetached()) {
                super.dismissAllowingStateLoss();
            }
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                // Re-checked because the fragment may be gone by the time the delayed call runs.
                if (isAdded() && !isDetached()) {
                    dismissDialogAfterDelay();
                }
            }, delay - (millisPassed - 100));
        }
    }

    public boolean accountAlreadyAdded(String email) {
        if (mCalDavUsers == null) {
            return false;
        }

        for (Object user : mCalDavUsers) {
            // The entered email is trimmed and compared case-insensitively with each stored email,
            // which is not trimmed. email must be non-null.
            if (email.trim().equalsIgnoreCase(((User) user).getEmail())) {
                return true;
            }
        }

        return false;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setProvider(String provider) {
        mProvider = provider;
    }

    public void setCalDavUsers(List calDavUsers) {
        mCalDavUsers = calDavUsers;
    }
}
