/*
 * Shows an onboarding page offering up to three imports, chosen by the boolean array passed under
 * "import_id": index 0 lists task accounts, index 1 shows a settings row and index 2 shows a
 * birthdays row. Picking a Google account runs GoogleLoginAsyncTask, which gets a Tasks token,
 * stores the account and requests a sync. finishLogin then collects that account's task list ids,
 * and TimeoutUpdateOperation polls isTaskSyncFinished before starting BizTasksUpdateService. The
 * local account starts BizTasksInsertService instead. The settings row runs ImportSettings, and
 * the birthdays row starts UpdateBirthdaysService once any running instance has stopped.
 */
package com.welmerel.bizcal.ui.onboarding;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.birthday.UpdateBirthdaysService;
import com.welmerel.bizcal.data.model.tasks.Account;
import com.welmerel.bizcal.data.model.tasks.Tasklist;
import com.welmerel.bizcal.data.ops.TaskLoaderHelper;
import com.welmerel.bizcal.data.ops.TasklistLoaderHelper;
import com.welmerel.bizcal.data.provider.TasksContract;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.data.tasks.BizTasksInsertService;
import com.welmerel.bizcal.data.tasks.BizTasksTables;
import com.welmerel.bizcal.data.tasks.BizTasksUpdateService;
import com.welmerel.bizcal.ui.settings.importexport.settings.SettingsImportOldCalendar;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.SyncUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.TaskCheckbox;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class OnboardingImportFragment extends Fragment implements View.OnClickListener {
    /**
     * Import flags taken from the fragment arguments in onCreate; onCreateView reads indices 0, 1
     * and 2, so the array needs at least three entries.
     */
    private boolean[] mImportBoolean;

    private Activity mActivity;

    private ManageAccountsListAdapter mAccountsAdapter;
    /**
     * Account being logged in; startLogin sets it so that onActivityResult can retry it after the
     * permission screen and finishLogin can read its name, after which it is cleared.
     */
    private Account mAccount;
    private StickyListHeadersListView mListView;

    private LinearLayout mImportBC1Settings;
    private LinearLayout mImportBC1Birthdays;

    private TaskCheckbox mImportBC1SettingsCb;
    private TaskCheckbox mImportBC1BirthdaysCb;

    private ProgressDialog mProgressDialog;
    /**
     * Time the progress dialog was shown, used by hideProgressDialog to keep it visible for at
     * least one second.
     */
    private long mProgressStart;

    /**
     * Filled in parallel by getTaskListIds, which clears them first, so they hold only the lists of
     * the account that logged in last.
     */
    private List<String> mBizTaskForeignTaskListIds = new ArrayList<>();
    private List<String> mBizTaskSyncTaskListIds = new ArrayList<>();
    /**
     * Name of the account whose login last finished; getTaskListIds filters by it and
     * TimeoutUpdateOperation passes it to the update service.
     */
    private String mAuthenticatedAccountName = null;

    private class ImportSettings extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            // The imported flag is set only after importDefaultBackup returns without throwing, so
            // a failed import leaves it unset and can be tried again.
            if (!SettingsHelper.Setup.getSettingsImported(mActivity)) {
                try {
                    SettingsImportOldCalendar.importDefaultBackup(mActivity);
                    SettingsHelper.Setup.setSettingsImported(mActivity, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Still unset means the import failed, so the box is unchecked and the row is made
            // clickable again, undoing what onClick did.
            if (!SettingsHelper.Setup.getSettingsImported(mActivity)) {
                mImportBC1SettingsCb.setChecked(false);
                mImportBC1Settings.setOnClickListener(OnboardingImportFragment.this);
                mImportBC1Settings.setClickable(true);
            }
        }
    }

    private class TimeoutUpdateOperation extends AsyncTask<String, Void, Void> {
        private int panicLeave = 0;

        @Override
        protected Void doInBackground(String... strings) {
            // Checks every 500 ms and gives up after 50 tries, about 25 seconds; the update
            // service is started in onPostExecute either way.
            while (!isTaskSyncFinished() && panicLeave < 50) {
                panicLeave++;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Intent intent = BizTasksUpdateService.getIntent(mActivity, mAuthenticatedAccountName);
            mActivity.startService(intent);
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Runs the whole Google login off the main thread and returns the failure, or null on success,
     * to finishLogin on the main thread.
     */
    private class GoogleLoginAsyncTask extends AsyncTask<Account, Account, Exception> {

        @Override
        protected Exception doInBackground(Account... accounts) {
            Account account = accounts[0];

            try {
                Bundle bundle = new Bundle();
                bundle.putBoolean("suppressProgressScreen", true);
                // Only checks that a token for the Tasks scope can be obtained; a
                // UserRecoverableAuthException returned here makes finishLogin open its permission
                // screen.
                GoogleAuthUtil.getToken(mActivity, account.getName(), "oauth2:https://www.googleapis.com/auth/tasks", bundle);
            } catch (IOException | UserRecoverableAuthException e) {
                return e;
            } catch (GoogleAuthException e) {
                return e;
            }
            // The row id is a SHA-1 hash of the account name, so logging in with the same account
            // again yields the same id.
            account.setId(Util.makeSHA1Hash(account.getName()));
            try {
                mActivity.getContentResolver().insert(TasksContract.Accounts.CONTENT_URI, account.toValues());
            } catch (SQLiteConstraintException e) {
                Uri uri = TasksContract.Accounts.CONTENT_URI.buildUpon().appendPath(account.getId()).build();
                mActivity.getContentResolver().update(uri, account.toValues(), null, null);
            }

            AccountManager accountManager = AccountManager.get(mActivity);
            android.accounts.Account[] syncAccounts = accountManager.getAccountsByType("com.welmerel.bizcal");
            android.accounts.Account syncAccount = null;

            // Only one sync account of this type is used; it is created on first login, and
            // automatic plus periodic sync are set up only then.
            if (syncAccounts.length == 0) {
                syncAccount = new android.accounts.Account("Sync Account", "com.welmerel.bizcal");
                if (!accountManager.addAccountExplicitly(syncAccount, null, new Bundle())) {
                    // A failed account creation is reported as an IOException, which finishLogin
                    // shows with the I/O error message.
                    return new IOException();
                }
                ContentResolver.setSyncAutomatically(syncAccount, "com.welmerel.bizcal.provider", true);
                SyncUtil.setPeriodicSync(Settings.Maintenance.getSyncPeriodicFrequency(mActivity));
            } else {
                syncAccount = syncAccounts[0];
            }

            Bundle bundle = new Bundle();
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            // Manual and expedited extras ask the sync framework to start this sync now instead of
            // waiting for its schedule.
            ContentResolver.requestSync(syncAccount, "com.welmerel.bizcal.provider", bundle);

            return null;
        }

        @Override
        protected void onPostExecute(Exception e) {
            finishLogin(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        Bundle bundle = getArguments();
        // Also used to build the description and choose the visible sections in onCreateView.
        mImportBoolean = bundle.getBooleanArray("import_id");

        if (mActivity != null) {
            // Runs each time the page is created; the value itself comes from the settings helper
            // and is not explained here.
            Settings.Week.setWeekViewOverlappingEvents(mActivity, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_import, container, false);

        TextView importDescription;
        importDescription = view.findViewById(R.id.headline);

        int count = 0;
        // Counts the true flags; the general import text is shown only when more than one import
        // is offered.
        for (boolean b : mImportBoolean) {
            count = count + (b ? 1 : 0);
        }
        String description = count > 1 ? getString(R.string.import_import_description_text) : "";

        // Example: flags {true, false, true} count 2, so the text is the general description, a
        // blank line, then the account description; flags {false, true, false} give an empty text
        // and the headline is hidden.
        if (mImportBoolean[0])
            description += (description.length() > 0 ? "\n\n" : "") + getString(R.string.import_import_desc1);

        if (description.length() == 0)
            importDescription.setVisibility(View.GONE);
        else
            importDescription.setText(description);

        if (mImportBoolean[0]) {
            mAccountsAdapter = new ManageAccountsListAdapter(mActivity);
            loadAccounts();
            mListView = view.findViewById(R.id.listView);
            mListView.setAdapter(mAccountsAdapter);
            mListView.setAreHeadersSticky(false);
            mListView.setVisibility(View.VISIBLE);
        }

        if (mImportBoolean[1]) {
            mImportBC1Settings = view.findViewById(R.id.layout_settings);
            mImportBC1SettingsCb = view.findViewById(R.id.check_box_settings);
            mImportBC1Settings.setVisibility(View.VISIBLE);
            mImportBC1Settings.setOnClickListener(this);
        }

        if (mImportBoolean[2]) {
            mImportBC1Birthdays = view.findViewById(R.id.layout_birthdays);
            mImportBC1BirthdaysCb = view.findViewById(R.id.check_box_birthdays);
            mImportBC1Birthdays.setVisibility(View.VISIBLE);
            mImportBC1Birthdays.setOnClickListener(this);
        }

        if (mImportBoolean[1] || mImportBoolean[2]) {
            view.findViewById(R.id.layout_other_items).setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        if (mImportBC1Settings != null && v.getId() == mImportBC1Settings.getId()) {
            // The row click toggles the box, but since the listener is removed below, the row can
            // only go from unchecked to checked once.
            mImportBC1SettingsCb.setChecked(!mImportBC1SettingsCb.isChecked());
            mImportBC1SettingsCb.setPlainColor(getResources().getColor(R.color.primary_accent));
            // Removing the listener makes each import a one-shot action; a failed settings import
            // unchecks the box and restores the listener.
            mImportBC1Settings.setOnClickListener(null);
            mImportBC1Settings.setClickable(false);
            new ImportSettings().execute("");
        } else if (mImportBC1Birthdays != null && v.getId() == mImportBC1Birthdays.getId()) {
            mImportBC1BirthdaysCb.setChecked(!mImportBC1BirthdaysCb.isChecked());
            mImportBC1BirthdaysCb.setPlainColor(getResources().getColor(R.color.primary_accent));
            mImportBC1Birthdays.setOnClickListener(null);
            mImportBC1Birthdays.setClickable(false);
            // The birthday update is not started while another instance runs; a background thread
            // checks every three seconds and starts it once the running one has stopped.
            if (isMyServiceRunning(UpdateBirthdaysService.class)) {
                // wait until the running birthday update has finished before starting a new one
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (isMyServiceRunning(UpdateBirthdaysService.class)) {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        Intent intent = UpdateBirthdaysService.getIntent(mActivity, true, false);
                        mActivity.startService(intent);
                    }
                }).start();
            } else {
                Intent intent = UpdateBirthdaysService.getIntent(mActivity, true, false);
                mActivity.startService(intent);
            }
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mActivity.getSystemService(Activity.ACTIVITY_SERVICE);
        // Compares fully qualified class names against every running service of the device
        // reported by ActivityManager.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the account list for the adapter; without Google Play services the list stays empty.
     */
    private void loadAccounts() {
        ArrayList<Account> accountArrayList = new ArrayList<>();
        if (Util.googlePlayServicesAvailable(mActivity)) {
            // Accounts from the task provider, sorted by name; they are filtered below against the
            // BizTasks account titles.
            Cursor cursor = mActivity.getContentResolver().query(TasksContract.Accounts.CONTENT_URI, null, null, null, "account_name ASC");
            List<String> taskAccounts = new ArrayList<>();
            Cursor biztaskAccountsCursor = mActivity.getContentResolver().query(BizTasksTables.ACCOUNT_CONTENT_URI, null, null, null, null);
            if (biztaskAccountsCursor != null) {
                biztaskAccountsCursor.moveToPosition(-1);
                while (biztaskAccountsCursor.moveToNext()) {
                    taskAccounts.add(biztaskAccountsCursor.getString(biztaskAccountsCursor.getColumnIndex("title")));
                }
                biztaskAccountsCursor.close();
            }
            if (cursor != null) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    Account account = new Account().fromCursor(cursor);
                    // Keeps a provider account only if its name is among the BizTasks account
                    // titles or its id is "local_account".
                    if (!taskAccounts.contains(account.getName()) && !account.getId().equals("local_account"))
                        continue;
                    accountArrayList.add(account);
                }
                cursor.close();
            }

            android.accounts.Account[] systemAccounts = AccountManager.get(mActivity).getAccountsByType("com.google");
            // Adds device Google accounts missing from the list, but only those whose name is also
            // a BizTasks account title; these new entries have no id yet.
            for (android.accounts.Account systemAccount : systemAccounts) {
                boolean found = false;
                for (Account a : accountArrayList) {
                    if (a.getName().equals(systemAccount.name)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    Account account = new Account();
                    account.setName(systemAccount.name);
                    account.setType(systemAccount.type);
                    if (taskAccounts.contains(account.getName()))
                        accountArrayList.add(account);
                }
            }

            mAccountsAdapter.setAccounts(accountArrayList);
        } else {
            mAccountsAdapter.setAccounts(accountArrayList);
        }
    }

    @SuppressLint("LongLogTag")
    private void finishLogin(Exception exception) {
        // Request code 10 links this permission screen to onActivityResult, which retries or
        // resets the login.
        if (exception instanceof UserRecoverableAuthException)
            startActivityForResult(((UserRecoverableAuthException) exception).getIntent(), 10);

        else {
            // With the dialog still open, the account name is recorded, its task list ids are
            // collected, and TimeoutUpdateOperation is started; this block runs whatever the
            // exception is.
            if (mProgressDialog != null) {
                hideProgressDialog();
                mAuthenticatedAccountName = mAccount.getName();
                getTaskListIds();
                mAccount = null;
                new TimeoutUpdateOperation().execute("");
            }
            if (exception == null)
                LogUtil.logE("BC2_Onboarding", "onboarding acc error");
            else {
                exception.printStackTrace();
                // IOException, including the one for a failed sync account creation, gets its own
                // message; every other exception gets the Google auth message.
                String toastMessage = exception instanceof IOException
                        ? getString(R.string.authentication_toast_io_exception)
                        : getString(R.string.authentication_toast_google_auth_exception);
                Snackbar.make(mActivity.getWindow().getDecorView(), toastMessage, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fills the two id lists in matching order, so index i of each belongs to the same task list;
     * the foreign id comes from google_id and the sync id from tl_id.
     */
    private void getTaskListIds() {
        mBizTaskForeignTaskListIds.clear();
        mBizTaskSyncTaskListIds.clear();
        Cursor cursor = mActivity.getContentResolver().query(BizTasksTables.TASKLIST_CONTENT_URI,
                BizTasksTables.BIZTASKS_TASKLIST_PROJECTION, null, null, null);
        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                Tasklist tasklist = new Tasklist().fromBizTaskCursor(cursor, mActivity);
                if (mAuthenticatedAccountName.equals(tasklist.getAccountName())) {
                    String foreignId = cursor.getString(cursor.getColumnIndex("google_id"));
                    String syncId = cursor.getString(cursor.getColumnIndex("tl_id"));
                    mBizTaskForeignTaskListIds.add(foreignId);
                    mBizTaskSyncTaskListIds.add(syncId);
                }
            }
            cursor.close();
        }
    }

    /**
     * Reports whether the sync has caught up: every task list of the account must exist as a
     * synced list, and the synced lists must hold at least as many tasks as the BizTasks lists.
     */
    private boolean isTaskSyncFinished() {
        // every task list of the account has to be synced before the task counts are compared
        boolean allTasklistsSynced = true;
        for (String foreignId : mBizTaskForeignTaskListIds) {
            if (TasklistLoaderHelper.loadSyncTaskList(mActivity, foreignId) == null)
                allTasklistsSynced = false;
        }
        if (!allTasklistsSynced)
            return false;

        // Counts the account's non-deleted BizTasks tasks over all its lists.
        int bizTaskCount = 0;
        for (String syncId : mBizTaskSyncTaskListIds) {
            Cursor cursor = mActivity.getContentResolver().query(BizTasksTables.TASKS_CONTENT_URI,
                    BizTasksTables.BIZTASKS_TASKS_PROJECTION, "ownerList = ? AND deleted = 0", new String[]{syncId}, null);
            if (cursor != null) {
                bizTaskCount += cursor.getCount();
                cursor.close();
            }
        }

        int syncedTaskCount = 0;
        for (String foreignId : mBizTaskForeignTaskListIds) {
            syncedTaskCount += TaskLoaderHelper.loadTasks(mActivity,
                    new String[]{TasklistLoaderHelper.loadSyncTaskList(mActivity, foreignId).getId()}, true, false, 0, 0, true).size();
        }

        // Example: 12 BizTasks tasks and 9 synced tasks return false, so TimeoutUpdateOperation
        // keeps waiting; 12 and 12 return true.
        return bizTaskCount <= syncedTaskCount;
    }

    private void startLogin(Account account) {
        // A dialog already showing is reused, so a retry after the permission screen keeps the
        // first start time.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage(getString(R.string.pref_authenticate_progress_dialog_text));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            mProgressStart = System.currentTimeMillis();
        }
        mAccount = account;
        GoogleLoginAsyncTask googleLoginAsyncTask = new GoogleLoginAsyncTask();
        googleLoginAsyncTask.execute(account);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10:
                if (resultCode == Activity.RESULT_OK) {
                    // The user granted access, so the same account is logged in again with the
                    // stored mAccount.
                    startLogin(mAccount);
                } else {
                    hideProgressDialog();
                    mAccount = null;
                    // On refusal a fresh adapter reloads the accounts; rebinding resets every
                    // checkbox to unchecked and makes the rows clickable again.
                    mAccountsAdapter = new ManageAccountsListAdapter(mActivity);
                    loadAccounts();
                    mListView.setAdapter(mAccountsAdapter);
                    mListView.invalidate();
                }
                break;
        }
    }

    private void hideProgressDialog() {
        // Keeps the dialog visible for at least one second: shown 300 ms ago gives a 700 ms delay,
        // shown 1500 ms ago gives none.
        final long delta = System.currentTimeMillis() - mProgressStart;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }, Math.max(1000 - delta, 0));
    }

    /**
     * Lists the importable accounts under a single header and starts the import when a row is
     * checked.
     */
    private class ManageAccountsListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        private List<Account> mAccounts;
        private LayoutInflater mInflater;

        ManageAccountsListAdapter(Activity activity) {
            mInflater = LayoutInflater.from(activity);
        }

        public void setAccounts(List<Account> accounts) {
            mAccounts = accounts;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mAccounts != null ? mAccounts.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mAccounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            String id = mAccounts.get(position).getId();
            // Accounts without an id, such as device accounts added in loadAccounts, get an id
            // from their position offset by 10000.
            return id != null ? id.hashCode() : position + 10000;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null)
                view = mInflater.inflate(R.layout.list_item_account, parent, false);
            else
                view = convertView;

            bindAccountView((Account) getItem(position), view);
            return view;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            LinearLayout headerLayout = (LinearLayout) mInflater.inflate(R.layout.headerview_manage_accounts, parent, false);

            // The header text is replaced only when at least one account is listed.
            if (getCount() != 0) {
                ((TextView) headerLayout.findViewById(R.id.header_text)).setText(R.string.import_choose_accounts_not_supported);
            }

            return headerLayout;
        }

        @Override
        public long getHeaderId(int position) {
            // Every listed position shares the same header id, so all rows sit under one header.
            return position < mAccounts.size() ? "LOCAL".hashCode() : -1;
        }

        @Override
        public int getViewTypeCount() {
            return mAccounts == null || mAccounts.size() == 0 ? 1 : mAccounts.size();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        public void bindAccountView(final Account account, View view) {
            final LinearLayout linearLayout = view.findViewById(R.id.list_item_layout);
            TextView textView = view.findViewById(R.id.title);
            final TaskCheckbox checkBox = view.findViewById(R.id.check_box);
            // Views are recycled, so the checkbox is reset on every bind rather than keeping
            // another account's state.
            checkBox.setChecked(false);

            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                    checkBox.setPlainColor(getResources().getColor(R.color.primary_accent));
                    if (checkBox.isChecked()) {
                        // The local account starts the insert service and loses its listener, so
                        // it can be imported only once.
                        if ("LOCAL".equals(account.getType())) {
                            linearLayout.setOnClickListener(null);
                            linearLayout.setClickable(false);
                            Intent intent = BizTasksInsertService.getIntent(mActivity);
                            mActivity.startService(intent);
                        } else {
                            // For a Google account the login starts and the row stops being
                            // clickable; onActivityResult rebuilds the list if the user refuses
                            // access.
                            startLogin(account);
                            linearLayout.setClickable(false);
                        }
                    }
                }
            });

            String accountName = "LOCAL".equals(account.getType())
                    ? getString(R.string.import_local_account_name)
                    : account.getName();

            textView.setText(accountName);
        }
    }
}
