/*
 * Backs a sticky-header list of tasks accounts during onboarding import, in which the user checks
 * the accounts to bring in. setAccounts supplies the list, getView inflates or reuses a row, and
 * bindAccountView wires the row's click behaviour. Checking the local account starts
 * BizTasksInsertService directly, while checking any other account is handed to the
 * OnStartLoginListener.
 */
package com.welmerel.bizcal.ui.onboarding.importbcone;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.tasks.BizTasksInsertService;
import com.welmerel.bizcal.view.CheckedColorCheckbox;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

class ManageAccountsListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private Activity mActivity;
    private List<com.welmerel.bizcal.data.model.tasks.Account> mAccounts;
    private LayoutInflater mInflater;
    private OnStartLoginListener mOnStartLoginListener;

    ManageAccountsListAdapter(Activity activity, OnStartLoginListener onStartLoginListener) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mOnStartLoginListener = onStartLoginListener;
    }

    /**
     * Runs on every getView, including for recycled rows, so the checkbox is reset to unchecked
     * and a new click listener replaces the old one. A click toggles the box and acts only when
     * the box becomes checked. For LOCAL, the listener is removed and the row disabled, so the
     * service starts once per binding. For other types, the row is made unclickable and the
     * listener is told. Unchecking does nothing.
     */
    private void bindAccountView(final com.welmerel.bizcal.data.model.tasks.Account account, View view) {
        final CheckedColorCheckbox accountCheckBox = view.findViewById(R.id.onboarding_import_manage_account_cb);
        final LinearLayout accountLayout = view.findViewById(R.id.onboarding_import_manage_account);
        TextView accountName = view.findViewById(R.id.onboarding_import_manage_account_name);
        accountCheckBox.setChecked(false);
        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountCheckBox.setChecked(!accountCheckBox.isChecked());
                if (accountCheckBox.isChecked()) {
                    if ("LOCAL".equals(account.getType())) {
                        accountLayout.setOnClickListener(null);
                        accountLayout.setClickable(false);
                        Intent intent = BizTasksInsertService.getIntent(mActivity);
                        mActivity.startService(intent);
                    } else {
                        accountLayout.setClickable(false);
                        if (mOnStartLoginListener != null) {
                            mOnStartLoginListener.onStartLogin(account);
                        }
                    }
                }
            }
        });
        // LOCAL accounts show a fixed string resource instead of their stored name.
        String name = "LOCAL".equals(account.getType()) ? mActivity.getString(R.string.onboarding_import_from_biztasks_local_biztask_account) : account.getName();
        accountName.setText(name);
    }

    @Override
    public int getCount() {
        return mAccounts != null ? mAccounts.size() : 0;
    }

    @Override
    public long getHeaderId(int position) {
        if (position < mAccounts.size()) {
            return "LOCAL".hashCode();
        }
        return -1;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        LinearLayout headerLayout = (LinearLayout) mInflater.inflate(R.layout.fragment_onboarding_header, parent, false);
        if (getCount() == 0) {
            return headerLayout;
        }
        TextView title = headerLayout.findViewById(R.id.manage_header_text);
        title.setText(R.string.onboarding_import_from_biztasks_accounts_header);
        return headerLayout;
    }

    @Override
    public Object getItem(int position) {
        return mAccounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        String id = mAccounts.get(position).getId();
        return id != null ? id.hashCode() : position + 10000;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fragment_onboarding_import_manage_account, parent, false);
        }

        com.welmerel.bizcal.data.model.tasks.Account account = (com.welmerel.bizcal.data.model.tasks.Account) getItem(position);
        bindAccountView(account, convertView);

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return mAccounts != null && mAccounts.size() != 0 ? mAccounts.size() : 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Keeps the caller's list by reference and redraws; getCount treats null as empty.
     */
    public void setAccounts(List<com.welmerel.bizcal.data.model.tasks.Account> accounts) {
        mAccounts = accounts;
        notifyDataSetChanged();
    }

    /**
     * Receives a non-local account that the user has just checked.
     */
    interface OnStartLoginListener {
        void onStartLogin(com.welmerel.bizcal.data.model.tasks.Account account);
    }
}
