/*
 * Runs one sync pass for an account. It gets an ID token and builds the Backend client. It then
 * makes sure this device's push id is registered, downloads server changes and uploads local ones.
 * The runner holds four WelmerelSimpleSync instances, one per kind. Download hands every server
 * item to all of them, and upload loads and sends the rows of each in list order.
 */
package com.welmerel.bizcal.data.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;

import com.welmerel.bizcal.backend.Backend;
import com.welmerel.bizcal.backend.model.Item;
import com.welmerel.bizcal.backend.model.ItemCollection;
import com.welmerel.bizcal.data.model.sync.SyncAccount;
import com.welmerel.bizcal.data.model.sync.SyncReminder;
import com.welmerel.bizcal.data.model.sync.SyncTask;
import com.welmerel.bizcal.data.model.sync.SyncTasklist;
import com.welmerel.bizcal.data.provider.TasksContract;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.Util;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class WelmerelSyncRunner {
    private Context mContext;
    private Account mAccount;
    /**
     * Order is accounts, tasklists, tasks, reminders, and syncUp loads and sends each kind in this
     * order.
     */
    private List<WelmerelSimpleSync> mSimpleSyncs = new ArrayList<>(4);

    public WelmerelSyncRunner(Context context, Account account) {
        mContext = context;
        mAccount = account;

        ContentResolver contentResolver = mContext.getContentResolver();
        mSimpleSyncs.add(new WelmerelSimpleSync<>(contentResolver, TasksContract.Accounts.CONTENT_URI, "kind_account",
                new SyncAccount(), SyncAccount.class));
        mSimpleSyncs.add(new WelmerelSimpleSync<>(contentResolver, TasksContract.Tasklists.CONTENT_URI, "kind_tasklist",
                new SyncTasklist(), SyncTasklist.class));
        mSimpleSyncs.add(new WelmerelSimpleSync<>(contentResolver, TasksContract.Tasks.CONTENT_URI, "kind_task",
                new SyncTask(), SyncTask.class));
        mSimpleSyncs.add(new WelmerelSimpleSync<>(contentResolver, TasksContract.Reminders.CONTENT_URI, "kind_reminder",
                new SyncReminder(), SyncReminder.class));
    }

    /**
     * Either flag may be false. Token fetching and registration still run first because both
     * directions need the client.
     */
    public void start(boolean upload, boolean download) {
        try {
            String accessToken = GoogleAuthUtil.getToken(mContext, mAccount.name,
                    "audience:server:client_id:YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com");
            Backend service = getService(accessToken);

            String gcmId = insertGcmId(service);

            // Download comes before upload. writeItem and deleteItem skip rows whose
            // sync_changed_flag is set, so pending local edits survive the download and are sent
            // afterwards.
            if (download) {
                syncDown(service);
            }

            if (upload) {
                syncUp(service, gcmId);
            }
        } catch (IOException | GoogleAuthException e) {
            // A failed token fetch or registration aborts the whole pass, skipping both
            // directions.
            e.printStackTrace();
        }

    }

    /**
     * Registration runs once. The stored id is saved only after user.insert succeeds, so a failed
     * insert means the next run registers again.
     */
    private String insertGcmId(Backend service) throws IOException {
        String gcmId = SettingsHelper.Sync.getGcmId(mContext);

        if (gcmId == null) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mContext);
            gcmId = gcm.register("YOUR_GCM_SENDER_ID");

            service.user().insert(gcmId).execute();
            SettingsHelper.Sync.setGcmId(mContext, gcmId);
        }

        return gcmId;
    }

    private void syncDown(Backend service) {
        try {
            // For example, a stored value of 1,000,000 asks the server for items updated since
            // 998,000.
            long lastSync = SettingsHelper.Sync.getUpdatedMin(mContext);
            // Step back a little so items changed right at the last sync are not missed
            lastSync -= 2000L;

            ItemCollection collection = service.entity().list(lastSync).execute();

            List<Item> items = collection.getEntities();
            Gson gson = Util.getGson();

            if (items != null) {
                for (Item item : items) {
                    // Item ids have the form "kind|id"
                    String[] itemIds = item.getItemId().split(Pattern.quote("|"));

                    // Each item is offered to all four syncs. writeItem ignores it unless the kind
                    // matches, so exactly the matching sync writes it.
                    for (WelmerelSimpleSync simpleSync : mSimpleSyncs) {
                        String kind = itemIds[0];
                        String id = itemIds[1];

                        simpleSync.writeItem(gson, item, kind, id);
                    }
                }
            }

            // The next lower bound comes from the server's returned value, not the local clock. It
            // is saved only after every item is written, and an IOException leaves it unchanged so
            // the same window is fetched again.
            SettingsHelper.Sync.setUpdatedMin(mContext, collection.getUpdatedMin());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void syncUp(Backend service, String gcmId) {
        // syncItems iterates the items field, so every sync loads its rows here before any upload
        // starts.
        for (AbstractSimpleSync simpleSync : mSimpleSyncs) {
            simpleSync.getItems(mContext, null);
        }

        for (WelmerelSimpleSync simpleSync : mSimpleSyncs) {
            simpleSync.syncItems(service, gcmId);
        }
    }

    /**
     * The credential serves as the request initializer, adding the access token to each call. The
     * root URL set here overrides DEFAULT_ROOT_URL.
     */
    public static Backend getService(String accessToken) {
        HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
        GsonFactory jsonFactory = GsonFactory.getDefaultInstance();

        GoogleCredential credential = new GoogleCredential();
        credential.setAccessToken(accessToken);

        Backend.Builder builder = new Backend.Builder(httpTransport, jsonFactory, credential);
        builder.setApplicationName("com.welmerel.bizcal/2.22.0 Beta 1");
        builder.setRootUrl("https://1-dot-app-backend.example/_ah/api/");

        return builder.build();
    }
}
