/*
 * Runs a task sync pass only for the device account named "Sync Account"; for any other account it
 * does nothing. It queries the provider, marked as a sync-adapter call, for every account row of
 * type com.google. For each row it either deletes the row when its deleted flag is set or starts a
 * GoogleSyncRunner for that account.
 */
package com.welmerel.bizcal.data.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.welmerel.bizcal.data.model.sync.SyncAccount;
import com.welmerel.bizcal.data.provider.TasksContract;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

  public SyncAdapter(Context context, boolean autoInitialize) {
    super(context, autoInitialize);
  }

  @Override
  public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
    // Download is the default; only an explicit upload extra turns it off, and a manual request
    // sets force.
    boolean download = !extras.getBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, false);
    boolean force = extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);
    Context context = getContext();

    if ("Sync Account".equals(account.name)) {
      Uri uri = TasksContract.Accounts.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_sync_adapter", "none").build();
      Cursor cursor = context.getContentResolver().query(uri, null, "account_type = ?", new String[]{"com.google"}, null);

      // Rewinds before the first row so the loop's first moveToNext lands on row zero.
      cursor.moveToPosition(-1);

      while (cursor.moveToNext()) {
        SyncAccount mAccount = new SyncAccount();
        mAccount = mAccount.loadFromCursor(cursor, context);
        android.accounts.Account androidAccount = new android.accounts.Account(mAccount.getName(), mAccount.getType());

        if (mAccount.isDeleted()) { //Delete account
          // The delete URI marks the caller as google, where the query used none.
          Uri updateuri = Uri.withAppendedPath(TasksContract.Accounts.CONTENT_URI, mAccount.getId()).buildUpon().appendQueryParameter(
                  "caller_is_sync_adapter", "google"
          ).build();
          context.getContentResolver().delete(updateuri, null, null);
        } else { //Start sync
          // the runner syncs for the library's user of this Google account
          com.dorderex.noos.auth.User user = null;
          // Keeps the last user whose email matches the account name, ignoring case, and who has
          // the Google Tasks service. With no match, user stays null and the runner still starts.
          for (com.dorderex.noos.auth.User u : new com.welmerel.bizcal.data.sync.noos.UserManagerHelper(context).getAllUsers()) {
            if (u.getEmail().equalsIgnoreCase(androidAccount.name) && u.getServices().contains(com.dorderex.noos.auth.UserService.GOOGLE_TASKS)) user = u;
          }
          GoogleSyncRunner runner = new GoogleSyncRunner(context, user, mAccount.getId(), syncResult);
          runner.start(true, download, force);
        }
      }
      cursor.close();
    }
  }
}
