/*
 * Runs content-provider writes off the calling thread and reports completion back on this
 * handler's looper. Each start method packs its work into a WorkerArgs and posts it to a
 * WorkerHandler on one HandlerThread shared by every instance. The worker applies the work through
 * the ContentResolver, then sends the same WorkerArgs back to the handler stored in it, whose
 * handleMessage calls the subclass callbacks. Batched CalendarOperations are grouped by provider
 * authority (calendar, tasks, contacts) and sent with applyBatch, while delete, bulk insert and
 * update each run as one resolver call. mNumberOperations is raised by every start method and by
 * the worker for secondary operations; nothing shown lowers it.
 */
package com.welmerel.bizcal.data.ops;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.firebase.FirebaseUtil;
import com.welmerel.bizcal.util.firebase.crashlytics.CrashlyticsErrorID;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.ListIterator;

public abstract class AsyncQueryHandler extends Handler {

    /**
     * Weak references: if the resolver has been collected, the worker drops the message without a
     * reply, so no callback fires.
     */
    final WeakReference<Context> mContext;
    final WeakReference<ContentResolver> mResolver;
    /**
     * Created on the first construction and then reused, so every instance queues onto the same
     * single worker thread.
     */
    private static Looper sLooper;
    private final Handler mWorkerThreadHandler;
    protected int mNumberOperations;

    /**
     * WorkerArgs is used to pass all of the context for the started
     * asynchronous operation between calls.
     */
    private static final class WorkerArgs {
        private Handler handler;
        private ArrayList operations;
        private BulkOperation bulkOperation;
        private DeleteOperation deleteOperation;
        private UpdateOperation updateOperation;
        /**
         * Filled only for CalendarOperation batches, in calendar, tasks, contacts order; it stays
         * null for bulk, delete and update requests.
         */
        private ArrayList result;
    }

    private class WorkerHandler extends Handler {
        private WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            final ContentResolver resolver = mResolver.get();
            if (resolver == null) return;

            WorkerArgs args = (WorkerArgs) msg.obj;

            if (args.operations != null && args.operations.size() > 0) {

                // multiplier starts at 1, so multiplier - 1 is the number of secondary operations
                // added. For example, three operations where two have secondaries give a list of
                // five and add 2 to the counter.
                int multiplier = 1;
                for (ListIterator iterator = args.operations.listIterator(); iterator.hasNext(); ) {
                    CalendarOperation index = (CalendarOperation) iterator.next();
                    if (index != null && index.getSecondaryOperation() != null) {
                        // ListIterator.add puts the secondary right after its primary and ahead of
                        // the cursor, so the loop does not visit it and a secondary's own
                        // secondary is never expanded.
                        iterator.add(index.getSecondaryOperation());
                        multiplier++;
                    }
                }

                mNumberOperations += multiplier - 1;

                ArrayList<ContentProviderOperation> operationsCalendar = new ArrayList<>(args.operations.size());
                ArrayList<ContentProviderOperation> operationsTasks = new ArrayList<>(args.operations.size());
                ArrayList<ContentProviderOperation> operationsContacts = new ArrayList<>(args.operations.size());

                // Null entries are removed so the list lines up with what is applied. An authority
                // other than the three known ones throws before any batch runs, and no reply is
                // sent.
                for (Iterator iterator = args.operations.iterator(); iterator.hasNext(); ) {
                    CalendarOperation operation = (CalendarOperation) iterator.next();
                    if (operation != null) {
                        String authority = operation.getContentProviderOperation().getUri().getAuthority();
                        if (TextUtils.equals(authority, CalendarContract.AUTHORITY)) {
                            operationsCalendar.add(operation.getContentProviderOperation());
                        } else if (TextUtils.equals(authority, TasksContract.AUTHORITY)) {
                            operationsTasks.add(operation.getContentProviderOperation());
                        } else if (TextUtils.equals(authority, ContactsContract.AUTHORITY)) {
                            operationsContacts.add(operation.getContentProviderOperation());
                        } else {
                            throw new IllegalArgumentException("invalid authority");
                        }
                    } else {
                        iterator.remove();
                    }
                }

                // startOperation already orders operations by the same authorities. handleMessage
                // pairs result i with operation i on that basis.
                args.result = new ArrayList<>(args.operations.size());

                // One failing batch is logged and skips the batches after it. Earlier results are
                // kept, so result may be shorter than operations; handleMessage loops only over
                // result's size.
                try {
                    if (operationsCalendar.size() > 0)
                        args.result.addAll(Arrays.asList(resolver.applyBatch(CalendarContract.AUTHORITY, operationsCalendar)));
                    if (operationsTasks.size() > 0)
                        args.result.addAll(Arrays.asList(resolver.applyBatch(TasksContract.AUTHORITY, operationsTasks)));
                    if (operationsContacts.size() > 0)
                        args.result.addAll(Arrays.asList(resolver.applyBatch(ContactsContract.AUTHORITY, operationsContacts)));
                } catch (RemoteException | OperationApplicationException | SQLiteException | IllegalArgumentException e) {
                    FirebaseUtil.Companion.getInstance(mContext.get()).logNonFatalException(e, CrashlyticsErrorID.ERROR_ID_MISC, "Exception thrown in AsyncQueryHandler");
                    LogUtil.logException(e);
                }
            }
            // Each single operation has its own try, so a failure is only logged and the reply is
            // still sent. Delete runs before bulk insert, which is the order
            // startDeleteAndBulkOperation depends on.
            if (args.deleteOperation != null) {
                try {
                    resolver.delete(args.deleteOperation.getUri(), args.deleteOperation.getWhere(), args.deleteOperation.getSelectionArgs());
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
            }
            if (args.bulkOperation != null) {
                ArrayList<ContentValues> values = args.bulkOperation.getContentValues();
                try {
                    resolver.bulkInsert(args.bulkOperation.getUri(), values.toArray(new ContentValues[0]));
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
            }
            if (args.updateOperation != null) {
                try {
                    resolver.update(args.updateOperation.getUri(), args.updateOperation.getContentValues(), args.updateOperation.getSelection(), args.updateOperation.getSelectionArgs());
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
            }

            // passing the WorkerArgs to the reply
            Message reply = args.handler.obtainMessage();
            reply.obj = args;

            LogUtil.log("BC2_AsyncQuery", "WorkerHandler.handleMsg: msg.arg1=" + msg.arg1
                    + ", reply.what=" + reply.what);

            // The reply goes to the AsyncQueryHandler that started the work, so the callbacks run
            // on its looper, not on the worker thread.
            reply.sendToTarget();
        }
    }

    private Handler createHandler(Looper looper) {
        return new WorkerHandler(looper);
    }

    /**
     * Keeps only non-null operations with a ContentProviderOperation whose URI authority matches.
     * Any operation that matches none of the three authorities that startOperation asks for is
     * silently dropped.
     */
    private ArrayList getAllOperationsForAuthority(CalendarOperation[] operations, String authority) {
        ArrayList operationsList = new ArrayList();
        if (operations != null) {
            for (CalendarOperation operation : operations) {
                if (operation != null
                        && operation.getContentProviderOperation() != null
                        && TextUtils.equals(operation.getContentProviderOperation().getUri().getAuthority(), authority)) {
                    operationsList.add(operation);
                }
            }
        }
        return operationsList;
    }

    AsyncQueryHandler(Context context) {
        mContext = new WeakReference<>(context);
        mResolver = new WeakReference<>(context.getContentResolver());

        // Class-level locking ensures that instances built at the same time on different threads
        // still create only one worker thread.
        synchronized (AsyncQueryHandler.class) {
            if (sLooper == null) {
                HandlerThread thread = new HandlerThread("AsyncQueryWorker");
                thread.start();

                sLooper = thread.getLooper();
            }
        }
        mWorkerThreadHandler = createHandler(sLooper);
    }

    /**
     * Operations are regrouped by authority: [tasks A, calendar B, contacts C] becomes [B, A, C].
     * The counter grows by the number kept after filtering, not by the number passed in.
     */
    public void startOperation(CalendarOperation... operations) {

        Message msg = mWorkerThreadHandler.obtainMessage();
        WorkerArgs args = new WorkerArgs();

        args.handler = this;

        args.operations = new ArrayList();
        args.operations.addAll(getAllOperationsForAuthority(operations, CalendarContract.AUTHORITY));
        args.operations.addAll(getAllOperationsForAuthority(operations, TasksContract.AUTHORITY));
        args.operations.addAll(getAllOperationsForAuthority(operations, ContactsContract.AUTHORITY));

        mNumberOperations += args.operations.size();

        msg.obj = args;

        mWorkerThreadHandler.sendMessage(msg);
    }

    public void startBulkOperation(BulkOperation bulkOperation) {
        Message msg = mWorkerThreadHandler.obtainMessage();
        WorkerArgs args = new WorkerArgs();

        args.handler = this;

        args.bulkOperation = bulkOperation;

        mNumberOperations++;

        msg.obj = args;

        mWorkerThreadHandler.sendMessage(msg);
    }

    public void startDeleteOperation(DeleteOperation deleteOperation) {
        Message msg = mWorkerThreadHandler.obtainMessage();
        WorkerArgs args = new WorkerArgs();

        args.handler = this;

        args.deleteOperation = deleteOperation;

        mNumberOperations++;

        msg.obj = args;

        mWorkerThreadHandler.sendMessage(msg);
    }

    public void startDeleteAndBulkOperation(DeleteOperation deleteOperation, BulkOperation bulkOperation) {
        Message msg = mWorkerThreadHandler.obtainMessage();
        WorkerArgs args = new WorkerArgs();

        args.handler = this;

        args.bulkOperation = bulkOperation;

        args.deleteOperation = deleteOperation;

        // Counts two because the delete and the bulk insert are two operations sharing one
        // message.
        mNumberOperations += 2;

        msg.obj = args;

        mWorkerThreadHandler.sendMessage(msg);
    }

    public void startUpdateOperation(UpdateOperation updateOperation) {
        Message msg = mWorkerThreadHandler.obtainMessage();
        WorkerArgs args = new WorkerArgs();

        args.handler = this;

        args.updateOperation = updateOperation;

        mNumberOperations++;

        msg.obj = args;

        mWorkerThreadHandler.sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        WorkerArgs args = (WorkerArgs) msg.obj;

        LogUtil.log("BC2_AsyncQuery", "AsyncQueryHandler.handleMessage: msg.what=" + msg.what
                + ", msg.arg1=" + msg.arg1);

        if (args.result != null) {
            for (int i = 0; i < args.result.size(); i++) {
                CalendarOperation operation = (CalendarOperation) args.operations.get(i);
                if (operation != null) {
                    switch (operation.getOperation()) {
                        case 2: // insert
                            onInsertComplete(operation.getCookie(), (ContentProviderResult)args.result.get(i), operation.isNotifyChange(), operation.isSyncToNetwork());
                            break;
                        case 3: // update
                            onUpdateComplete(operation.getCookie(), (ContentProviderResult)args.result.get(i), operation.isNotifyChange());
                            break;
                        case 4: // delete
                            onDeleteComplete(operation.getCookie(), (ContentProviderResult)args.result.get(i), operation.isNotifyChange(), operation.isSyncToNetwork());
                            break;
                    }
                }
            }
        }
        if (args.bulkOperation != null) {
            onInsertComplete(args.bulkOperation.getCookie(), null, true, false);
        }
        if (args.deleteOperation != null) {
            onInsertComplete(args.deleteOperation.getCookie(), null, true, false);
        }
        if (args.updateOperation != null) {
            onInsertComplete(args.updateOperation.getCookie(), null, true, false);
        }
    }

    /**
     * Called on this handler's looper. The result is null when the completion comes from a bulk,
     * delete or update request rather than a batch.
     */
    protected abstract void onInsertComplete(Object cookie, ContentProviderResult uri, boolean notifyChange, boolean syncToNetwork);
    protected abstract void onUpdateComplete(Object cookie, ContentProviderResult numRows, boolean notifyChange);
    protected abstract void onDeleteComplete(Object cookie, ContentProviderResult numRows, boolean notifyChange, boolean syncToNetwork);
}
