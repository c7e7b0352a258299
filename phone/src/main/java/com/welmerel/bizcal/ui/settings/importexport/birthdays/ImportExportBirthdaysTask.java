/*
 * Exports and imports birthday entries for the settings import/export screen, working through the
 * base task's importData/exportData and finish hooks. Export loads birthdays of the chosen types,
 * clears ids and redundant colors, and writes them as Base64-encoded JSON to a timestamped file.
 * exportFinished then turns the outcome into a result code and can start a mail with that file.
 * Import either merges a supplied list into existing entries, which importFinished saves, or
 * starts a service and blocks on a semaphore until that service calls progressFinished.
 * updateSelection runs before each load so that mSelection and mSelectionArgs match the current
 * type ids.
 */
package com.welmerel.bizcal.ui.settings.importexport.birthdays;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Pair;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.birthday.ImportBC1BirthdaysService;
import com.welmerel.bizcal.data.birthday.LoadBirthdayParams;
import com.welmerel.bizcal.data.birthday.UpdateBirthdayWorker;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.birthday.BirthdayAccount;
import com.welmerel.bizcal.data.ops.BirthdayLoaderHelper;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.settings.importexport.BaseAsyncTask;
import com.welmerel.bizcal.util.FileUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.google.api.client.util.Base64;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Semaphore;

public class ImportExportBirthdaysTask extends BaseAsyncTask implements ImportBC1BirthdaysService.BirthdayProgressListener {

    private static final String KEY_IMPORT_BIRTHDAYS = "import_birthdays";
    private static final String KEY_IMPORT_BIRTHDAYS_FROM_BC1 = "import_birthdays_from_bc1";
    private static final String KEY_TYPES = "types";

    /**
     * Holds a default path under the public documents folder until the real folder is known, then
     * the written file's path; exportFinished builds the mail attachment from it.
     */
    private String mFilePath = null;

    /**
     * Query filter built by updateSelection, with one placeholder for each type id and the ids
     * held as strings in mSelectionArgs.
     */
    private String mSelection;
    private List<String> mSelectionArgs;

    private final ArrayList<Integer> mTypeIds;
    private final boolean mImportFromBc1;
    private final ArrayList<Birthday> mBirthdaysToImport;

    /**
     * Set when no folder could be made or the write failed; exportFinished then returns -7, which
     * also skips the mail.
     */
    private boolean mStorageException;

    /**
     * Filled by importData and saved by importFinished; never assigned on the service path, which
     * importFinished skips.
     */
    private ArrayList<Birthday> mBirthdays;

    /**
     * Starts with zero permits, so acquire in importBirthdaysFromBc1 blocks until progressFinished
     * releases one.
     */
    private final Semaphore mLock = new Semaphore(0);

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registers this task as the service's listener, which is how progress, max and
            // completion reach the task.
            ImportBC1BirthdaysService.ServiceBinder binder = (ImportBC1BirthdaysService.ServiceBinder) service;
            binder.setListener(ImportExportBirthdaysTask.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    public ImportExportBirthdaysTask(Activity activity, Bundle args) {
        super(activity, args);
        // Both updateSelection and the import filter iterate or query this list.
        mTypeIds = args.getIntegerArrayList(KEY_TYPES);
        mImportFromBc1 = args.getBoolean(KEY_IMPORT_BIRTHDAYS_FROM_BC1);
        mBirthdaysToImport = args.getParcelableArrayList(KEY_IMPORT_BIRTHDAYS);

        // When the birthday calendar exists, an immediate birthday update is scheduled as soon as
        // the task is built.
        if (SettingsHelper.Birthday.isBirthdayCalendarCreated(activity)) {
            UpdateBirthdayWorker.scheduleWorkNow(activity, false);
        }
    }

    private static Bundle createBundle(boolean exportData) {
        Bundle args = new Bundle();
        args.putBoolean("importData", exportData);
        args.putString("async_task", ImportExportBirthdaysTask.class.getName());

        if (exportData) {
            args.putInt("title_id", R.string.export_birthdays);
        } else {
            args.putInt("title_id", R.string.import_birthdays);
        }

        args.putInt("result_import_success_id", R.plurals.import_birthdays_success);
        args.putInt("result_export_success_id", R.plurals.export_birthdays_success);

        return args;
    }

    /*
     * Import task
     */

    static Bundle createImportBundle(ArrayList<Integer> typeIds, ArrayList<Birthday> birthdays, boolean importBc1) {
        Bundle args = createBundle(false);
        // The bar is determinate only for the service import, which supplies its max and progress
        // through setMax and onProgressChanged.
        args.putBoolean("indeterminate_bar", !importBc1);
        args.putIntegerArrayList(KEY_TYPES, typeIds);
        args.putParcelableArrayList(KEY_IMPORT_BIRTHDAYS, birthdays);
        args.putBoolean(KEY_IMPORT_BIRTHDAYS_FROM_BC1, importBc1);

        return args;
    }

    /*
     * Export task
     */

    static Bundle createExportBundle(ArrayList<Integer> typeIds, boolean showEmail) {
        Bundle args = createBundle(true);
        args.putBoolean("indeterminate_bar", true);
        args.putBoolean("email", showEmail);
        args.putIntegerArrayList(KEY_TYPES, typeIds);

        return args;
    }

    @Override
    protected void exportData() {
        updateSelection();
        ArrayList<Birthday> birthdays = BirthdayLoaderHelper.loadBirthdays(mContext.get(), new LoadBirthdayParams(mContext.get(), 0), false, true, false, -1, mSelection, mSelectionArgs);
        if (birthdays != null && birthdays.size() != 0) {

            boolean allDeleted = true;
            for (Birthday birthday : birthdays) {
                // Clearing the stored ids means an exported file carries no database ids; import
                // matches entries by name, date and type instead.
                birthday.setId(null);
                birthday.setItemId(null);
                // A color equal to its collection color is written as 0; on import a 0 color
                // leaves the existing color unchanged.
                if (birthday.getColor() == birthday.getCollectionColor()) {
                    birthday.setColor(0);
                }

                // allDeleted stays true only if every entry is trashed, so a list made only of
                // trashed entries counts as nothing to export.
                if (allDeleted && !birthday.trashed) {
                    allDeleted = false;
                }
            }

            if (!allDeleted) {
                saveBirthdaysToFile(birthdays, sendMail());
                // The reported count includes trashed entries that were written.
                progressChanged(birthdays.size());
            } else {
                noItemsToExport();
            }
        } else {
            noItemsToExport();
        }
    }

    @Override
    protected int exportFinished(boolean sendMail) {
        if (mStorageException) {
            return -7;
        } else {
            if (sendMail) {
                File share = new File(mFilePath);
                startMail(share);

                return -8;
            } else {
                return -9;
            }
        }
    }

    /*
     * Import task
     */

    @Override
    protected void importData() {
        if (mImportFromBc1) {
            importBirthdaysFromBc1();
        } else {
            mBirthdays = new ArrayList<>();

            updateSelection();
            // Existing entries of the selected types; a matched entry is removed from this list,
            // so each existing entry can pair with at most one imported entry.
            ArrayList<Birthday> oldBirthdays = BirthdayLoaderHelper.loadBirthdays(mContext.get(), new LoadBirthdayParams(mContext.get(), 0), false, true, true, -1, mSelection, mSelectionArgs);

            int index;

            Set<Pair<String, String>> accountFilter = new HashSet<>();
            for (Birthday birthday : mBirthdaysToImport) {
                // Imported entries whose type is not selected are ignored.
                if (mTypeIds.contains(birthday.getType().getIndex())) {
                    index = 0;
                    if (oldBirthdays != null) {
                        // Linear search where index ends equal to the list size when nothing
                        // matches, for example 3 with three existing entries, which the check
                        // below treats as a new entry.
                        for (Birthday oldBirthday : oldBirthdays) {
                            if (oldBirthday.name.equals(birthday.name) && oldBirthday.date.equals(birthday.date) && oldBirthday.type == birthday.type) {
                                birthday.setId(oldBirthday.getId());
                                break;
                            }
                            index++;
                        }
                    }

                    if (oldBirthdays == null || index >= oldBirthdays.size()) {
                        // Unmatched trashed entries are dropped; the others go to the local
                        // birthday account with contact links set to -1 and an empty source id.
                        if (!birthday.trashed) {
                            birthday.setAccountId("__local_birthday_account__");
                            birthday.setAccountName("LocalBirthdayAccount");
                            birthday.setAccountType("com.welmerel.bizcal");
                            birthday.sourceId = "";
                            birthday.contactId = -1L;
                            birthday.rawContactId = -1L;
                            birthday.dataId = -1L;
                            mBirthdays.add(birthday);
                        }
                    } else {
                        // The matched existing entry is updated in place: its trashed state is
                        // always copied, while color and description are copied only when the
                        // imported values are non-zero or non-empty.
                        Birthday oldBirthday = oldBirthdays.remove(index);
                        oldBirthday.trashed = birthday.trashed;

                        if (birthday.getColor() != 0) {
                            oldBirthday.setColor(birthday.getColor());
                        }
                        if (!TextUtils.isEmpty(birthday.getDescription())) {
                            oldBirthday.setDescription(birthday.getDescription());
                        }

                        // Remembers the account of each matched entry so that account can be made
                        // visible below.
                        if (!TextUtils.isEmpty(oldBirthday.getAccountName()) && !TextUtils.isEmpty(oldBirthday.getAccountType())) {
                            accountFilter.add(new Pair<>(oldBirthday.getAccountName(), oldBirthday.getAccountType()));
                        }

                        mBirthdays.add(oldBirthday);
                    }
                }
            }

            List<BirthdayAccount> accounts = BirthdayLoaderHelper.loadBirthdayAccounts(mContext.get(), true);
            // The local account is always made visible; other accounts only when they hold a
            // matched entry, compared as a name and type pair.
            for (BirthdayAccount account : accounts) {
                String name = account.getName();
                String type = account.getType();

                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(type)) {
                    if (name.equals("LocalBirthdayAccount") && type.equals("com.welmerel.bizcal")) {
                        account.setVisible(true);
                        account.saveBlocking(mContext.get());
                        continue;
                    }
                    if (accountFilter.contains(new Pair<>(name, type))) {
                        account.setVisible(true);
                        account.saveBlocking(mContext.get());
                    }
                }
            }
        }
    }

    @Override
    protected int importFinished() {
        if (!mImportFromBc1) {
            // Saving happens here, after importData has built the whole list.
            Birthday.saveBirthdays(mContext.get(), 2, mBirthdays);
            progressChanged(mBirthdays.size());
        }
        // Both import paths return the same code.
        return -5;
    }

    private void updateSelection() {
        // For type ids [1, 4] the loop builds "birthdaytype_type IN (?, ?)" with the arguments "1"
        // and "4".
        mSelectionArgs = new ArrayList<>();
        boolean firstType = true;
        for (Integer i : mTypeIds) {
            if (firstType) {
                mSelection = "birthdaytype_type IN (?";
                firstType = false;
            } else {
                mSelection += ", ?";
            }
            mSelectionArgs.add(String.valueOf(i));
        }

        mSelection += ")";
    }

    private void saveBirthdaysToFile(ArrayList<Birthday> birthdays, boolean sharing) {
        // Locale.US keeps the timestamp digits ASCII whatever the device locale is.
        String format = new SimpleDateFormat("yyyyMMdd_HH-mm-ss", Locale.US).format(new Date());
        String file = "birthdays_" + format + ".bc2b";
        mFilePath = FileUtil.PUBLIC_DIR_BUSINESS_CALENDAR_2_DOCUMENTS_CONFIG + file;
        // The sharing flag is passed to the folder helper; a null folder is treated as a storage
        // failure.
        File folder = FileUtil.createAppRelatedFolder(mActivity.get(), sharing);

        if (folder != null) {
            Gson gson = new Gson();
            String event = gson.toJson(birthdays);
            // The JSON text is converted to bytes in the platform's default charset and then
            // Base64-encoded.
            byte[] dataBytes = Base64.encodeBase64(event.getBytes());
            File dataFile = new File(folder, file);
            mFilePath = dataFile.getPath();

            IOException exception = null;
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(dataFile));
                bos.flush();
                bos.write(dataBytes);

                bos.close();
            } catch (IOException e) {
                // After a failure the stream is closed if it was opened, and the flag makes
                // exportFinished report the failure.
                exception = e;
                mStorageException = true;
                LogUtil.logException(e);
                try {
                    if (bos != null) {
                        bos.close();
                    }
                } catch (IOException e2) {
                    LogUtil.logException(exception);
                }
            }
        } else {
            mStorageException = true;
        }
    }

    /*
     * Import from BC1
     */

    private void importBirthdaysFromBc1() {
        Intent startService = ImportBC1BirthdaysService.getIntent(mActivity.get());
        mActivity.get().startService(startService);
        mActivity.get().bindService(startService, mConnection, 0);

        // Wait until the service reports progressFinished()
        while (true) {
            try {
                mLock.acquire();
                break;
            } catch (InterruptedException e) {
                LogUtil.logException(e);
            }
        }

        try {
            // Unbinding errors are logged and ignored because the import has already completed at
            // this point.
            mActivity.get().unbindService(mConnection);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        // Passes the service's progress to the base task's progress reporting.
        progressChanged(progress);
    }

    @Override
    public void setMax(int max) {
        // Without a progress listener the max value is dropped.
        if (mProgressListener != null) {
            mProgressListener.setMax(max);
        }
    }

    @Override
    public void progressFinished() {
        // Releases the single permit, which lets importBirthdaysFromBc1 continue to unbind.
        mLock.release();
    }
}
