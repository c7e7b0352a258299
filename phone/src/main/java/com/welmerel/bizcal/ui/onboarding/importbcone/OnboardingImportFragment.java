/*
 * Shows optional import rows for birthdays and settings when either of two other packages is
 * installed, and signs accounts in for task sync. onCreate computes the two import flags through
 * showImportFragment, and onCreateView reveals only the matching rows. Tapping a row starts that
 * import once. A login goes from onStartLogin through startLogin and GoogleLoginAsyncTask into
 * finishLogin. After any recoverable sign-in step, finishLogin collects the account's tasklist
 * ids, checks once whether task sync has caught up and hands that result to
 * TimeoutUpdateOperationAsyncTask, which starts the task update service.
 */
package com.welmerel.bizcal.ui.onboarding.importbcone;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.birthday.ImportBC1BirthdaysService;
import com.welmerel.bizcal.data.birthday.UpdateBirthdaysJobService;
import com.welmerel.bizcal.data.model.tasks.Account;
import com.welmerel.bizcal.data.model.tasks.Tasklist;
import com.welmerel.bizcal.data.ops.TaskLoaderHelper;
import com.welmerel.bizcal.data.ops.TasklistLoaderHelper;
import com.welmerel.bizcal.data.provider.TasksContract;
import com.welmerel.bizcal.data.tasks.BizTasksTables;
import com.welmerel.bizcal.ui.settings.importexport.settings.SettingsImportOldCalendar;
import com.welmerel.bizcal.util.BirthdayUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.CheckedColorCheckbox;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Implements the click listener for the import rows and the accounts adapter's login callback, so
 * a login chosen in the adapter comes back into startLogin.
 */
public class OnboardingImportFragment extends Fragment implements View.OnClickListener,
        ManageAccountsListAdapter.OnStartLoginListener {

    /**
     * Host activity captured in onCreate and used as the context for queries, services, dialogs
     * and snackbars; it stays null if the fragment had no activity at that point.
     */
    private Activity mActivity;

    private LinearLayout mLayoutImportBC1Birthdays;
    private CheckedColorCheckbox mCheckboxImportBC1Birthdays;
    private LinearLayout mLayoutImportBC1Settings;
    private CheckedColorCheckbox mCheckboxImportBC1Settings;

    private StickyListHeadersListView mListView;
    private ManageAccountsListAdapter mAccountsAdapter;

    /**
     * Account whose login is in progress. It is kept while a recovery activity runs so
     * onActivityResult can retry it, and cleared once the login is finished or abandoned.
     */
    private Account mAccount;

    /**
     * Filled by getTaskListIds for the signed-in account and read by isTaskSyncFinished; the two
     * lists are parallel.
     */
    private List<String> mBizTaskForeignTaskListIds = new ArrayList<>();
    private List<String> mBizTaskSyncTaskListIds = new ArrayList<>();

    private String mAuthenticatedAccountName = null;

    private ProgressDialog mProgressDialog;
    /**
     * Time the current progress dialog was shown, which hideProgressDialog uses to keep it visible
     * for at least one second.
     */
    private long mProgressStart;

    /**
     * Set in onCreate from showImportFragment; these decide which import rows onCreateView
     * reveals.
     */
    boolean mBc1Settings = false;
    boolean mBc1Birthdays = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();

        if (mActivity != null) {
            // Index 0 is the birthdays flag and index 1 the settings flag. The call returns null
            // only for a null context, which the check above rules out.
            boolean[] showImports = showImportFragment(mActivity);
            mBc1Birthdays = showImports[0];
            mBc1Settings = showImports[1];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_onboarding_import, container, false);

        if (mBc1Settings) {

            mLayoutImportBC1Settings = (LinearLayout) view.findViewById(R.id.onboarding_import_bc1_settings);
            mCheckboxImportBC1Settings = (CheckedColorCheckbox) view.findViewById(R.id.onboarding_import_bc1_settings_cb);
            mLayoutImportBC1Settings.setVisibility(View.VISIBLE);
            mLayoutImportBC1Settings.setOnClickListener(this);
            // Each revealed row starts unchecked, and onClick checks it when its import begins.
            mCheckboxImportBC1Settings.setChecked(false);

        }

        if (mBc1Birthdays) {

            mLayoutImportBC1Birthdays = (LinearLayout) view.findViewById(R.id.onboarding_import_bc1_birthdays);
            mCheckboxImportBC1Birthdays = (CheckedColorCheckbox) view.findViewById(R.id.onboarding_import_bc1_birthdays_cb);
            mLayoutImportBC1Birthdays.setVisibility(View.VISIBLE);
            mLayoutImportBC1Birthdays.setOnClickListener(this);
            mCheckboxImportBC1Birthdays.setChecked(false);

        }

        // The shared header is shown whenever at least one row is shown.
        if (mBc1Settings || mBc1Birthdays) {

            LinearLayout bc1Header = (LinearLayout) view.findViewById(R.id.onboarding_import_bc1_header);
            bc1Header.setVisibility(View.VISIBLE);

        }

        return view;
    }

    @SuppressLint("LongLogTag")
    private void finishLogin(Exception e) {
        // This exception carries an intent the user must complete to finish signing in. Its result
        // comes back to onActivityResult under request code 10, which either retries or abandons
        // the login.
        if (e instanceof UserRecoverableAuthException) {
            Intent intent = ((UserRecoverableAuthException) e).getIntent();
            startActivityForResult(intent, 10);
            return;
        }

        // A login is carried on only while its progress dialog is still set. The account name is
        // saved before mAccount is cleared because getTaskListIds filters by it.
        if (mProgressDialog != null) {
            hideProgressDialog();

            mAuthenticatedAccountName = mAccount.getName();
            getTaskListIds();

            mAccount = null;

            // isTaskSyncFinished is evaluated once here, so the task receives a fixed snapshot of
            // whether sync has caught up.
            TimeoutUpdateOperationAsyncTask task = new TimeoutUpdateOperationAsyncTask(mActivity, isTaskSyncFinished(), mAuthenticatedAccountName);
            task.execute("");
        }

        if (e == null) {
            LogUtil.logE("BC2_Onboarding", "onboarding acc error");
        } else {
            LogUtil.logException(e);

            String errorMessage;

            // An IOException gets a retry message; any other exception gets a generic error.
            if (e instanceof IOException) {
                errorMessage = getString(R.string.error_try_again);
            } else {
                errorMessage = getString(R.string.error);
            }
            Snackbar.make(mActivity.getWindow().getDecorView(), errorMessage, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Collects the google_id and tl_id of every tasklist owned by the authenticated account. Both
     * lists gain one entry per matching row, so index i refers to the same tasklist in each. A
     * null cursor leaves both lists empty.
     */
    private void getTaskListIds() {
        mBizTaskForeignTaskListIds.clear();
        mBizTaskSyncTaskListIds.clear();

        Cursor c = mActivity.getContentResolver().query(BizTasksTables.TASKLIST_CONTENT_URI,
                BizTasksTables.BIZTASKS_TASKLIST_PROJECTION, null, null, null);

        if (c != null) {

            c.moveToPosition(-1);
            Tasklist task;
            String tasklistId;
            String tlId;
            while (c.moveToNext()) {
                task = new Tasklist();
                task.fromBizTaskCursor(c, mActivity);
                // Rows belonging to other accounts are skipped. google_id and tl_id are read
                // straight from the cursor, not from the Tasklist object.
                if (mAuthenticatedAccountName.equals(task.getAccountName())) {
                    tasklistId = c.getString(c.getColumnIndex("google_id"));
                    tlId = c.getString(c.getColumnIndex("tl_id"));

                    mBizTaskForeignTaskListIds.add(tasklistId);
                    mBizTaskSyncTaskListIds.add(tlId);
                }
            }
            c.close();
        }
    }

    private void hideProgressDialog() {
        long mProgressInterval = System.currentTimeMillis() - mProgressStart;

        // Show the progress bar for at least 1 second
        Handler handler = new Handler(Looper.getMainLooper());
        // Dismissal runs on the main looper and reads mProgressDialog only when it fires. For
        // example, a dialog shown 300 ms ago is dismissed after 700 ms, while one shown 1500 ms
        // ago gets max(-500, 0) = 0 and is dismissed at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }, Math.max(1000 - mProgressInterval, 0));
    }

    /**
     * Matches the given class name against the running services. A null ActivityManager yields
     * false.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);

        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sync counts as finished only when two things hold. Every foreign tasklist id must already
     * have a synced tasklist. The non-deleted tasks in the tl_id lists must also not outnumber the
     * tasks loaded from those synced tasklists.
     */
    private boolean isTaskSyncFinished() {
        boolean isFinishedSyncingExternalTasklists = true;
        boolean isFinishedSyncingPlannerTasklists = true;

        for (String id : mBizTaskForeignTaskListIds) {
            // A single foreign id without a synced tasklist makes the whole result false and skips
            // the task counts.
            if (TasklistLoaderHelper.loadSyncTaskList(mActivity, id) == null) isFinishedSyncingPlannerTasklists = false;
        }

        if (isFinishedSyncingPlannerTasklists) {
            Uri taskUri = BizTasksTables.TASKS_CONTENT_URI;
            String[] taskProjection = BizTasksTables.BIZTASKS_TASKS_PROJECTION;

            int foreignTaskCount = 0;

            Iterator<String> iterator = mBizTaskSyncTaskListIds.iterator();
            while (iterator.hasNext()) {
                String tl_id = iterator.next();
                // Counts the non-deleted tasks owned by each tl_id list.
                String selection = "ownerList = ? AND deleted = 0";

                Cursor cursor = mActivity.getContentResolver().query(taskUri, taskProjection, selection,
                        new String[] { tl_id }, null);

                if (cursor != null) {
                    foreignTaskCount += cursor.getCount();

                    cursor.close();
                }
            }

            int localTaskCount = 0;
            for (String id : mBizTaskForeignTaskListIds) {
                // loadSyncTaskList cannot return null here, because the first loop already found a
                // synced tasklist for every id.
                localTaskCount += TaskLoaderHelper.loadTasks(mActivity,
                        new String[] { TasklistLoaderHelper.loadSyncTaskList(mActivity, id).getId() },
                        true, false, 0, true).size();
            }

            // For example, 12 owned tasks against 10 loaded local tasks means sync is still
            // behind, so the result is false; equal counts give true.
            if (foreignTaskCount > localTaskCount) isFinishedSyncingExternalTasklists = false;
        }

        if (isFinishedSyncingPlannerTasklists) {
            return isFinishedSyncingExternalTasklists;
        } else {
            return false;
        }
    }

    /**
     * Fills the adapter with accounts known to BizTasks; without Google Play services the adapter
     * gets an empty list. mAccountsAdapter must already be set before this is called.
     */
    private void loadAccounts() {
        ArrayList<Account> accounts = new ArrayList<Account>();

        if (Util.isGooglePlayServicesAvailable(mActivity)) {
            Cursor cursor = mActivity.getContentResolver().query(
                    TasksContract.Accounts.CONTENT_URI, null, null, null, "account_name ASC");

            List<String> bizTaskAccounts = new ArrayList<String>();
            Cursor accountsCursor = mActivity.getContentResolver().query(BizTasksTables.ACCOUNT_CONTENT_URI
                    , null, null, null, null);
            if (accountsCursor != null) {
                accountsCursor.moveToPosition(-1);
                while (accountsCursor.moveToNext()) {
                    // The BizTasks account titles act as the allow-list for both account sources
                    // below.
                    bizTaskAccounts.add(accountsCursor.getString(accountsCursor.getColumnIndex("title")));
                }
                accountsCursor.close();
            }

            if (cursor != null) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    Account account = new Account().fromCursor(cursor);
                    // A provider account is kept if its name matches a BizTasks title or its id is
                    // local_account.
                    if (bizTaskAccounts.contains(account.getName()) || account.getId().equals("local_account")) {
                        accounts.add(account);
                    }
                }
                cursor.close();
            }

            Account account;
            // A device Google account is added only if no listed account has the same name and its
            // name is a BizTasks title, so no name appears twice.
            for (android.accounts.Account acc : AccountManager.get(mActivity).getAccountsByType("com.google")) {

                boolean containsAccount = false;
                for (Account existingAccount : accounts) {
                    if (existingAccount.getName().equals(acc.name)) {
                        containsAccount = true;
                        break;
                    }
                }

                if (!containsAccount) {
                    account = new Account();
                    account.setName(acc.name);
                    account.setType(acc.type);
                    if (bizTaskAccounts.contains(account.getName())) {
                        accounts.add(account);
                    }
                }
            }

            mAccountsAdapter.setAccounts(accounts);
        } else {
            mAccountsAdapter.setAccounts(accounts);
        }
    }

    /**
     * Returns the {birthdays, settings} flags, or null for a null context. Each of two package
     * names is tried in turn, and a missing package's NameNotFoundException is ignored. Birthdays
     * need a calendar id other than -1; settings need a backup that loads from
     * BusinessCalendar/backup on external storage.
     */
    public static boolean[] showImportFragment (Context context) {
        if (context == null) return null;

        boolean[] result = new boolean[2];

        PackageManager pm = context.getPackageManager();

        try {

            PackageInfo pi = pm.getPackageInfo("mikado.bizcalpro", PackageManager.GET_META_DATA);
            if (pi != null) {

                if (BirthdayUtil.getBC1CalendarId(context) != -1) {
                    result[0] = true;
                }
                File file = Environment.getExternalStorageDirectory();
                SettingsImportOldCalendar backupSettings = SettingsImportOldCalendar
                        .getSettings(file + "/BusinessCalendar/backup");

                if (backupSettings != null) {
                    result[1] = true;
                }

            }

        } catch (PackageManager.NameNotFoundException e) {}
        // The second package runs the same checks. The flags are only ever set to true, so the
        // result is the OR of both packages.
        try {

            PackageInfo pi = pm.getPackageInfo("netgenius.bizcal", PackageManager.GET_META_DATA);
            if (pi != null) {

                if (BirthdayUtil.getBC1CalendarId(context) != -1) {
                    result[0] = true;
                }
                File file = Environment.getExternalStorageDirectory();
                SettingsImportOldCalendar backupSettings = SettingsImportOldCalendar
                        .getSettings(file + "/BusinessCalendar/backup");

                if (backupSettings != null) {
                    result[1] = true;
                }

            }

        } catch (PackageManager.NameNotFoundException e) {}

        return result;
    }

    private void startLogin(Account account) {
        // A dialog that is already showing is reused, so a retried login keeps its original start
        // time.
        if  (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage(getString(R.string.login));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            mProgressStart = System.currentTimeMillis();
        }

        mAccount = account;

        // The login runs asynchronously, and its outcome (an exception or null) is passed to
        // finishLogin.
        GoogleLoginAsyncTask task = new GoogleLoginAsyncTask(mActivity);
        task.setOnPostExecuteListener(new GoogleLoginAsyncTask.OnPostExecuteListener() {
            @Override
            public void onPostExecute(Exception e) {
                finishLogin(e);
            }
        });
        task.execute(mAccount);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 is the one finishLogin uses for the recovery intent.
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                // The user completed the recovery step, so the same account is logged in again.
                startLogin(mAccount);
            } else {
                // On cancel, the dialog is dismissed, the pending account is dropped, and a fresh
                // adapter is loaded and attached if the list view exists.
                hideProgressDialog();
                mAccount = null;

                // reload list
                mAccountsAdapter = new ManageAccountsListAdapter(mActivity, this);
                loadAccounts();
                if (mListView != null) {
                    mListView.setAdapter(mAccountsAdapter);
                    mListView.invalidate();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each row toggles its checkbox and then stops listening for clicks, so its import starts
        // only once per view.
        if (mLayoutImportBC1Settings != null && v.getId() == mLayoutImportBC1Settings.getId()) {
            mCheckboxImportBC1Settings.setChecked(!mCheckboxImportBC1Settings.isChecked());
            mLayoutImportBC1Settings.setOnClickListener(null);
            mLayoutImportBC1Settings.setClickable(false);
            new ImportSettingsAsyncTask(mActivity).execute("");
        } else if (mLayoutImportBC1Birthdays != null && v.getId() == mLayoutImportBC1Birthdays.getId()) {
            mCheckboxImportBC1Birthdays.setChecked(!mCheckboxImportBC1Birthdays.isChecked());
            mLayoutImportBC1Birthdays.setOnClickListener(null);
            mLayoutImportBC1Birthdays.setClickable(false);
            // If the birthday update service is running, the import is deferred and rechecked
            // every 3000 ms until the service stops. The Handler takes the main thread's looper,
            // since onClick runs on that thread.
            if (isMyServiceRunning(UpdateBirthdaysJobService.class)) {
                // Wait until the birthday update service has finished before importing
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isMyServiceRunning(UpdateBirthdaysJobService.class)) {
                            handler.postDelayed(this, 3000);
                            return;
                        }
                        mActivity.startService(ImportBC1BirthdaysService.getIntent(mActivity));
                    }
                }, 3000);
            } else {
                mActivity.startService(ImportBC1BirthdaysService.getIntent(mActivity));
            }
        }
    }

    @Override
    public void onStartLogin(Account account) {
        startLogin(account);
    }

}
