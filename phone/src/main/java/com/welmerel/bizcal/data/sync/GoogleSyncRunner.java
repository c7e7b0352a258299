/*
 * Runs a two-way sync between Google Tasks and the local tasks content provider for one account.
 * start fetches an auth token, builds a Tasks service, then runs syncDown and, if requested,
 * syncUp, each reporting whether all of its network steps succeeded. Both directions work through
 * the two GoogleSimpleSync instances in mSimpleSyncs, one for tasklists and one for tasks.
 * syncDown pages through remote tasklists, removes synced local lists that no longer appear
 * remotely, then pages through each list's tasks in sorted order. syncUp pushes local items and
 * then, when the account's local order is dirty, task positions.
 */
package com.welmerel.bizcal.data.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Time;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.model.sync.SyncTask;
import com.welmerel.bizcal.data.model.sync.SyncTasklist;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.SyncUtil;
import com.dorderex.noos.auth.AuthenticationException;
import com.dorderex.noos.auth.TokenManager;
import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserService;
import com.dorderex.noos.auth.android.AuthComponent;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;
import com.google.api.services.tasks.model.TaskLists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleSyncRunner {

    /**
     * Puts top-level tasks before subtasks, orders top-level tasks by position, groups subtasks by
     * parent id and orders siblings by position. For example, top T1 at position "002", top T2 at
     * "001" and subtask S of P give T2, T1, S. getNextGooglePosition depends on this order,
     * because it numbers siblings in the order they arrive.
     */
    private static final Comparator TASK_COMPARATOR = (lhs, rhs) -> {
        // Sort top level tasks first
        if (((Task) lhs).getParent() == null && ((Task) rhs).getParent() != null) {
            return -1;
        } else if (((Task) lhs).getParent() != null && ((Task) rhs).getParent() == null) {
            return 1;
        }

        // if both are top level tasks, just compare the position.
        // if both are subtasks, check if they belong to the same task.
        // if they don't, compare the parents.
        // if they do, just compare the position
        if (((Task) lhs).getParent() == null && ((Task) rhs).getParent() == null) {
            return compareGooglePositions((Task) lhs, (Task) rhs);
        } else if (!TextUtils.equals(((Task) lhs).getParent(), ((Task) rhs).getParent())) {
            // Parent ids are compared as plain strings only to keep siblings next to each other;
            // this is not the parents' own position order.
            return ((Task) lhs).getParent().compareTo(((Task) rhs).getParent());
        }
        return compareGooglePositions((Task) lhs, (Task) rhs);
    };

    private final Context mContext;
    private final User mUser;
    private final String mAccountName;
    private final SyncResult mResult;
    /**
     * Asks for gzip responses; it is set on the tasklist get and list requests in syncDown but not
     * on the per-list task requests.
     */
    HttpHeaders mHttpHeader;
    /**
     * Stays null until start obtains a token; handleIOException passes it on when reporting
     * errors.
     */
    private String token;
    /**
     * The order matters: index 0 is the tasklist sync and index 1 the task sync, and syncDown
     * reaches them by those indexes.
     */
    private final List<GoogleSimpleSync> mSimpleSyncs;

    public GoogleSyncRunner(Context context, User user, String account, SyncResult syncResult) {
        this.mSimpleSyncs = new ArrayList<>(4);
        mContext = context;
        mUser = user;
        mAccountName = account;
        mResult = syncResult;
        this.mSimpleSyncs.add(new GoogleSimpleSync(this, this.mContext.getContentResolver(), TasksContract.Tasklists.CONTENT_URI, "kind_tasklist", new SyncTasklist()));
        ContentResolver resolver = this.mContext.getContentResolver();
        this.mSimpleSyncs.add(new GoogleSimpleSync(this, resolver, TasksContract.Tasks.CONTENT_URI, "kind_task", new SyncTask()));
        this.mHttpHeader = new HttpHeaders();
        this.mHttpHeader.setAcceptEncoding("gzip");
        this.mHttpHeader.setUserAgent("my program (gzip)");
    }


    /**
     * Down runs before up. With both flags set the result is true only if both succeed; with
     * neither it is false. A missing auth component or token manager, an AuthenticationException
     * or an IOException also yields false.
     */
    public boolean start(boolean syncUp, boolean syncDown, boolean ignoreFilters) {
        AuthComponent component = AuthComponent.Companion.from(mContext);
        TokenManager tokenManager = component != null ? component.tokenManager() : null;
        if (tokenManager != null) {
            try {
                token = tokenManager.authToken(mUser.getId(), UserService.GOOGLE_TASKS);
                Tasks service = getService(token);
                boolean result = false;
                if (syncDown) {
                    result = syncDown(service, ignoreFilters, mContext);
                }
                if (syncUp) {
                    boolean upResult = syncUp(service);
                    // When down sync did not run, only the up result counts.
                    result = syncDown ? result && upResult : upResult;
                }
                return result;
            } catch (AuthenticationException | IOException e) {
                LogUtil.logException(e);
            }
        }
        return false;
    }

    /**
     * The fullSync parameter receives start's ignoreFilters flag.
     */
    private boolean syncDown(Tasks service, boolean fullSync, Context context) {
        // Get updatedMin value of last sync
        boolean initialPositionDownload = GoogleTaskPositionSyncState.isInitialPositionDownloadNeeded(mContext, mAccountName);
        String updatedMin = null;
        // updatedMin stays null, which downloads every task, when initial positions are still
        // needed or the account has no local tasks. Otherwise the last sync time minus 2000 ms
        // gives an overlap window, e.g. 1,000,000 becomes 998,000, formatted as RFC 3339; fullSync
        // uses 0 instead.
        if (!initialPositionDownload && mSimpleSyncs.get(1).countItems(mAccountName) > 0) {
            long updated = fullSync ? 0L : SettingsHelper.Sync.getUpdatedMinForUser(mContext, mUser.getId()) - 2000L;
            Time time = new Time();
            time.set(updated);
            updatedMin = time.format3339(false);
        }

        boolean estIsUp = true;
        List<String> taskListIds = new ArrayList<>();
        List<String> googleTaskListIds = new ArrayList<>();

        // Sync all tasklists
        try {
            String pageToken = null;
            String sysIdPrimary = null;
            String selection = "tasklist_account_name = ? AND tasklist_account_type = ? AND tasklist_is_primary = ?";

            // The stored primary id is used only when exactly one local row matches; otherwise the
            // remote "@default" list gives the id.
            Cursor c = mContext.getContentResolver().query(AbstractSimpleSync.getNoneUri(TasksContract.Tasklists.CONTENT_URI), null, selection, new String[]{mAccountName, "com.welmerel.bizcal", "1"}, null);
            if (c != null) {
                if (c.moveToFirst() && c.getCount() == 1) {
                    sysIdPrimary = c.getString(TasksContract.Tasklists.Columns.TASKLIST_SYNC_EXTERNAL_ID.getIndex());
                }
                c.close();
            }

            if (sysIdPrimary == null) {
                TaskList tasklist = service.tasklists().get("@default").setRequestHeaders(this.mHttpHeader).execute();
                if (tasklist != null) {
                    sysIdPrimary = tasklist.getId();
                }
            }

            // Pages through remote tasklists 100 at a time until no next page token is returned.
            while (true) {
                TaskLists tasklists = service.tasklists().list().setMaxResults(100).setPageToken(pageToken).setRequestHeaders(this.mHttpHeader).execute();
                List<TaskList> listItems = tasklists.getItems();
                if (listItems != null) {
                    for (TaskList remoteTaskList : listItems) {
                        String localTaskListId;
                        boolean isPrimary = TextUtils.equals(sysIdPrimary, remoteTaskList.getId());
                        // taskListIds and googleTaskListIds grow in lockstep, so index i pairs a
                        // local list id with its Google id for the task loop below.
                        for (GoogleSimpleSync mSimpleSync : mSimpleSyncs) {
                            // sync this tasklist with local
                            localTaskListId = mSimpleSync.writeTaskList(remoteTaskList, isPrimary, mAccountName, context);
                            if (localTaskListId != null) {
                                taskListIds.add(localTaskListId);
                                googleTaskListIds.add(remoteTaskList.getId());
                            }
                        }

                    }
                }

                pageToken = tasklists.getNextPageToken();
                if (pageToken == null) {
                    break;
                }
            }
        } catch (IOException e) {
            // A failure marks the run incomplete, which skips the deletion step and leaves the
            // stored sync time unchanged.
            handleIOException(e, "syncDown-tasklists");
            estIsUp = false;
        }

        // Delete synced tasklists which exist locally but not in Google Tasks
        if (estIsUp && taskListIds.size() > 0) {
            StringBuilder idList = new StringBuilder();
            for (int i = 0; i < taskListIds.size(); i++) {
                if (i == 0) {
                    idList.append("('").append(taskListIds.get(i)).append("'");
                } else {
                    idList.append(", '").append(taskListIds.get(i)).append("'");
                }
            }
            idList.append(")");

            String selection = "tasklist_account_name = ? AND tasklist_account_type = ? AND tasklist_id not in " + idList.toString();

            Cursor cur = mContext.getContentResolver().query(AbstractSimpleSync.getNoneUri(TasksContract.Tasklists.CONTENT_URI), null, selection, new String[]{mAccountName, "com.welmerel.bizcal"}, null);
            if (cur != null) {
                cur.moveToPosition(-1);
                while (cur.moveToNext()) {
                    String id = cur.getString(TasksContract.Tasklists.Columns.TASKLIST_ID.getIndex());
                    String syncId = cur.getString(TasksContract.Tasklists.Columns.TASKLIST_SYNC_EXTERNAL_ID.getIndex());
                    // Only lists carrying an external sync id are deleted; lists without one are
                    // kept.
                    if (syncId != null) {
                        mContext.getContentResolver().delete(mSimpleSyncs.get(0).getUri(Uri.withAppendedPath(TasksContract.Tasklists.CONTENT_URI, id)), null, null);
                    }
                }
                cur.close();
            }
        }

        boolean accountDirty = GoogleTaskPositionSyncState.isAccountDirty(mContext, mAccountName);
        // Downloaded positions are applied only when the local order is not dirty and the download
        // covers every task; a delta download would number siblings from a subset.
        boolean applyDownloadedPositions = !accountDirty && (fullSync || updatedMin == null);
        int appliedPositionCount = 0;
        int skippedPositionCount = 0;

        // Sync all items in each tasklist
        for (int i = 0; i < taskListIds.size(); i++) {
            // Created once per list and kept across pages, so sibling counting continues from one
            // page to the next.
            Map<String, Integer> localPositionOffsets = new HashMap<>();
            String offset = null;
            while (true) {
                try {
                    Tasks.TasksOperations.List taskList = service.tasks().list(googleTaskListIds.get(i));
                    Tasks.TasksOperations.List request = taskList.setMaxResults(100).setShowDeleted(true).setShowHidden(true).setPageToken(offset);
                    if (updatedMin != null) {
                        request.setUpdatedMin(updatedMin);
                    }
                    com.google.api.services.tasks.model.Tasks items = request.execute();
                    List<Task> taskItems = items.getItems();
                    if (taskItems != null) {
                        // Sorting covers one page at a time, not the whole list.
                        Collections.sort(taskItems, TASK_COMPARATOR);

                        for (Task task : taskItems) {
                            // Computed once per task, before the loop, so every sync instance
                            // receives the same position and the counter advances once.
                            int nextGooglePosition = getNextGooglePosition(task, localPositionOffsets);
                            for (GoogleSimpleSync mSimpleSync : mSimpleSyncs) {
                                mSimpleSync.writeTask(task, taskListIds.get(i), applyDownloadedPositions, nextGooglePosition);
                            }
                            // Deleted or hidden tasks return -1 and are counted neither as applied
                            // nor as skipped.
                            if (nextGooglePosition >= 0) {
                                if (applyDownloadedPositions) {
                                    appliedPositionCount++;
                                } else {
                                    skippedPositionCount++;
                                }
                            }
                        }
                    }

                    offset = items.getNextPageToken();
                    if (offset == null) {
                        break;
                    }
                } catch (IOException e) {
                    // Stops paging this list but moves on to the next one; the run is still
                    // reported as failed.
                    handleIOException(e, "syncDown-tasks");
                    estIsUp = false;
                    break;
                }
            }
        }

        if (estIsUp) {
            // The sync time and the initial-download flag are saved only when every request
            // succeeded, so a failed run repeats the same window next time.
            SettingsHelper.Sync.setUpdatedMinForUser(mContext, mUser.getId(), System.currentTimeMillis());
            if (initialPositionDownload) {
                GoogleTaskPositionSyncState.clearInitialPositionDownloadNeeded(mContext, mAccountName);
            }
        }
        if (appliedPositionCount > 0) {
            LogUtil.log("BC2_GoogleTaskPosition", "Applied " + appliedPositionCount + " downloaded Google task position(s)");
        }
        if (skippedPositionCount > 0) {
            LogUtil.log("BC2_GoogleTaskPosition", "Skipped " + skippedPositionCount + " downloaded Google task position(s) because " + (accountDirty ? "local order is dirty" : "task download was partial"));
        }
        return estIsUp;
    }

    /**
     * Runs getItems then syncItems on each instance, tasklists before tasks, and keeps going after
     * a failure, returning false at the end. Positions are pushed only after every item synced and
     * only when the account is dirty; the dirty flag is cleared only when all position pushes
     * succeed.
     */
    private boolean syncUp(Tasks service) {
        boolean estIsUp = true;
        for (GoogleSimpleSync simpleSync : mSimpleSyncs) {
            simpleSync.getItems(mContext, mAccountName);
            if (!simpleSync.syncItems(mContext, service)) {
                estIsUp = false;
            }
        }

        // Push Google task positions only after all items were synced successfully
        // and the local order of this account has changed.
        boolean accountDirty = GoogleTaskPositionSyncState.isAccountDirty(mContext, mAccountName);
        if (estIsUp && accountDirty) {
            boolean allPositionsSynced = true;
            for (GoogleSimpleSync simpleSync : mSimpleSyncs) {
                if (!simpleSync.syncGoogleTaskPositions(mContext, service, mAccountName)) {
                    allPositionsSynced = false;
                }
            }
            if (allPositionsSynced) {
                GoogleTaskPositionSyncState.clearAccountDirty(mContext, mAccountName);
            } else {
                estIsUp = false;
            }
        }
        return estIsUp;
    }

    void handleIOException(IOException exception, String origin) {
        SyncUtil.handleIOException(exception, mContext, token, mResult, origin, new Account(mAccountName, "com.welmerel.bizcal"));
    }

    /**
     * Returns null for a null or empty token; otherwise builds a client that sends the token as an
     * OAuth access token.
     */
    public static Tasks getService(String authToken) {
        if (!TextUtils.isEmpty(authToken)) {
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            GsonFactory jsonFactory = GsonFactory.getDefaultInstance();
            GoogleCredential credential = new GoogleCredential();
            credential.setAccessToken(authToken);

            Tasks.Builder builder = new Tasks.Builder(transport, jsonFactory, credential);
            builder.setApplicationName("com.welmerel.bizcal/2.56.0");
            return builder.build();
        } else {
            return null;
        }
    }

    /**
     * Gives a zero-based index among visible siblings under the same parent, with top-level tasks
     * keyed by "". Deleted or hidden tasks get -1 and take no index. For children c1, c2 hidden
     * and c3 of one parent, the results are 0, -1, 1.
     */
    private static int getNextGooglePosition(Task task, Map<String, Integer> localPositionOffsets) {
        if (Boolean.TRUE.equals(task.getDeleted()) || Boolean.TRUE.equals(task.getHidden())) {
            return -1;
        }

        String key = task.getParent() == null ? "" : task.getParent();
        int offset = localPositionOffsets.containsKey(key) ? localPositionOffsets.get(key) : 0;
        localPositionOffsets.put(key, offset + 1);
        return offset;
    }

    /**
     * Null positions sort after non-null ones. Positions are compared as strings, character by
     * character.
     */
    private static int compareGooglePositions(Task lhs, Task rhs) {
        String lhsPosition = lhs.getPosition();
        String rhsPosition = rhs.getPosition();
        if (lhsPosition == null && rhsPosition == null) {
            return 0;
        }
        if (lhsPosition == null) {
            return 1;
        }
        if (rhsPosition == null) {
            return -1;
        }
        return lhsPosition.compareTo(rhsPosition);
    }
}
