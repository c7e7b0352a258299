/*
 * Runs a one-time background import that reads a text file holding a JSON array of tasks, a
 * separator line, then a JSON array of reminders, and merges them into one task list. The
 * AsyncTask reads and checks the file, then posts each task to the UI thread. There saveTask
 * either updates every matching task already in the list or saves a new one, and copies its
 * reminders through saveReminder. mParentTaskId is shared across those posted saves, so subtasks
 * attach to the latest parent seen before them in the file. Finally validatingDoneTasks waits for
 * the queued writes and marks parents done when all their subtasks are done.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Fragment;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.model.tasks.TaskReminder;
import com.welmerel.bizcal.data.ops.CalendarQueryHandler;
import com.welmerel.bizcal.data.ops.TaskLoaderHelper;
import com.welmerel.bizcal.data.provider.TasksContract;
import com.welmerel.bizcal.util.Util;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

/**
 * Headless fragment to import tasks and reminders from a json file
 */
public class TasksImportHelperFragment extends Fragment {
    /**
     * Captured once in onCreate and used from the background thread for toasts, finishing and
     * posting saves.
     */
    private DialogActivity mActivity;
    /**
     * Must be set through setProgressListener before the background task reaches its progress
     * calls, since it is called from the worker thread and from a posted runnable.
     */
    private TasksExportHelperFragment.TasksProgressListener mProgressListener;
    /**
     * Id of the most recent top-level task with subtasks that was matched or saved; each later
     * subtask in the file is saved under it.
     */
    private String mParentTaskId;
    /**
     * Task count of the file, used as the progress maximum.
     */
    private int mMaxTasks;
    private class ImportTasks extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(final String... params) {
            // The file path and the target list id come from the fragment arguments; the execute()
            // params are not used.
            String filePath = getArguments().getString("file_path");
            final String taskListId = getArguments().getString("tasklist_id");
            File jsonFile = null;
            String jsonTasks = "";
            String jsonReminders = "";
            BufferedReader bufReader = null;
            // With no path no reader is opened, both texts stay empty and both read loops are
            // skipped.
            if (filePath != null) {
                jsonFile = new File(filePath);
            }
            try {
                if (jsonFile != null) {
                    String encoding = "UTF-8";
                    bufReader = new BufferedReader(new InputStreamReader(new FileInputStream(jsonFile), encoding));
                }
                String line = null;
                if (bufReader != null) {
                    line = bufReader.readLine();
                }
                // Lines are joined without line breaks, which JSON tolerates. Reading stops at the
                // first separator line, and everything before it is the tasks text.
                while (line != null && (!line.equals("****///****"))) {
                    jsonTasks += line;
                    line = bufReader.readLine();
                }
                // The rest of the file is the reminders text; any further separator lines are
                // dropped rather than ending the read.
                while (line != null) {
                    if (!line.equals("****///****")) {
                        jsonReminders += line;
                    }
                    line = bufReader.readLine();
                }
                if (bufReader != null) {
                    bufReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                mActivity.runOnUiThread(() -> Toast.makeText(mActivity, getString(R.string.notify_import_failed), Toast.LENGTH_SHORT).show());
                mActivity.finish();
                return false;
            }
            try {
                JsonParser parser = new JsonParser();
                // Cuts anything after the last closing bracket, such as trailing text after the
                // array; with no bracket at all, lastIndexOf gives -1 and the text becomes empty.
                jsonReminders = jsonReminders.substring(0, jsonReminders.lastIndexOf("]") + 1);
                // Both parses only check the syntax. A JsonSyntaxException (also a file of another
                // kind) shows the failure toast, finishes the activity and stops the import.
                parser.parse(jsonReminders);
                parser.parse(jsonTasks);
                // The tasks are parsed here only to count them for the progress maximum.
                Task[] tasksToCount = Util.getGson().fromJson(jsonTasks, Task[].class);
                mMaxTasks = tasksToCount.length;
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                mActivity.runOnUiThread(() -> Toast.makeText(mActivity, getString(R.string.notify_import_failed), Toast.LENGTH_SHORT).show());
                mActivity.finish();
                return false;
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The bar switches from indeterminate to a measured range once the task count
                    // is known.
                    mProgressListener.getProgressBar().setIndeterminate(false);
                }
            });
            mProgressListener.onProgressChanged(0);
            mProgressListener.setMax(mMaxTasks);
            final Task[] jsonTasksArray = Util.getGson().fromJson(jsonTasks, Task[].class);
            // Collapses runs of two or more commas into one, so a reminders text such as
            // [{...},,,{...}] parses as two reminders.
            jsonReminders = jsonReminders.replaceAll(Pattern.compile("[,]{2,}").pattern(), ",");
            final TaskReminder[] jsonRemindersArray = Util.getGson().fromJson(jsonReminders, TaskReminder[].class);
            // Existing tasks of the target list are loaded once before the loop, and tasks saved
            // during this import are not added to it, so two equal tasks in the file are both
            // saved as new unless one already existed.
            final ArrayList<BaseItem> tasksInSelectedTasklist = getTasksFromTasklist(new String[]{taskListId});
            int count = 0;
            for (final Task jsonTask : jsonTasksArray) {
                // Each save is posted, not awaited, so the progress count advances as tasks are
                // queued; the posted saves run in file order on the UI thread, which keeps
                // mParentTaskId consistent.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveTask(jsonTask, jsonRemindersArray, tasksInSelectedTasklist, taskListId);
                    }
                });
                count++;
                mProgressListener.onProgressChanged(count);
            }
            // Called on the worker thread after all saves were posted; it blocks until they have
            // been written.
            validatingDoneTasks(new String[]{taskListId});
            return true;
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs after both successful and failed imports, passing -5 to the listener rather
            // than a task count.
            mProgressListener.onProgressChanged(-5);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps onCreate from running again on configuration changes, so
        // the import is started only once.
        setRetainInstance(true);
        mParentTaskId = null;
        mActivity = (DialogActivity) getActivity();
        new ImportTasks().execute();
    }
    private ArrayList<BaseItem> getTasksFromTasklist(String[] params) {
        // The selection is built from the list ids with TaskLoaderHelper's flags; a null cursor
        // yields an empty list, and the cursor is closed after the tasks are read.
        String selection = TaskLoaderHelper.getTaskSelection(params, false, true, false, null, true);
        Cursor c = getActivity().getContentResolver().query(TasksContract.Tasks.CONTENT_URI, null, selection, null, null);
        ArrayList<BaseItem> tasksInSelectedTasklistDe = new ArrayList<BaseItem>();
        if(c != null) {
            tasksInSelectedTasklistDe = TaskLoaderHelper.getTasksFromCursor(getActivity(), c, true, false, true, 0);
            c.close();
        }
        return tasksInSelectedTasklistDe;
    }
    private boolean compareTasks(Task task1, Task task2) {
        // Tasks count as the same when title, list name, account and description are all equal;
        // dates, priority and the other fields are not compared, so the import overwrites them on
        // a match.
        return task1.getTitle().equals(task2.getTitle())
                && task1.getCollectionName().equals(task2.getCollectionName())
                && task1.getAccountId().equals(task2.getAccountId())
                && task1.getDescription().equals(task2.getDescription());
    }


    private void saveTask (Task task, TaskReminder[] jsonRemindersArray, ArrayList<BaseItem> tasksInSelectedTasklist, String taskListId) {

        boolean saved = false;
        boolean saveReminder = false;
        String oldItemId = "";
        String ResolvedItemId = "";

        // Every matching task is updated, not just the first, and ResolvedItemId ends up with the
        // item id of the last match.
        for (BaseItem taskInSelectedet : tasksInSelectedTasklist){
            if (compareTasks((Task) taskInSelectedet, task)){
                // Reminders are copied to a match only if the imported task has some and the match
                // has none, so importing the same file twice does not double them. oldItemId is
                // the id the reminders file uses for this task.
                if (task.isHasReminders() && taskInSelectedet.getReminders(mActivity.getContentResolver()).size() == 0) {
                    saveReminder = true;
                    oldItemId = task.getItemId();
                }
                taskInSelectedet.setLocation(task.getLocation());
                taskInSelectedet.setLinkedContact(task.getLinkedContact());
                taskInSelectedet.setDtstart(task.getDtstart());
                taskInSelectedet.setAllDay(task.isAllDay());
                taskInSelectedet.setRrule(task.getRrule());
                ((Task) taskInSelectedet).setPriority(task.getPriority());
                ((Task) taskInSelectedet).setStatus(task.isStatus());
                taskInSelectedet.setTimeZone(task.getTimeZone());
                // The match is saved with mode 2 and keeps its own id and list, while new tasks
                // below are saved with -1.
                taskInSelectedet.save(mActivity, 2, null);
                saved = true;
                ResolvedItemId = taskInSelectedet.getItemId();
                // A matched top-level parent becomes the parent for the subtasks that follow it in
                // the file.
                if (task.getParentTaskId() == null && task.isHasSubTasks()) {
                    mParentTaskId = taskInSelectedet.getId();
                }
            }
        }

        if (!saved) {
            if (task.isHasReminders()) {
                saveReminder = true;
                // oldItemId keeps the item id from the file, read before the save; saveReminder
                // matches reminders against it and links the copies to the id the task holds after
                // saving.
                oldItemId = task.getItemId();
            }
            if (task.getParentTaskId() == null && !task.isHasSubTasks()) {
                task.setCollectionId(taskListId);
                task.save(mActivity, -1, null);
            } else if (task.getParentTaskId() == null && task.isHasSubTasks()) {
                task.setCollectionId(taskListId);
                task.save(mActivity, -1, null);
                mParentTaskId = task.getId();
            } else {
                task.setCollectionId(taskListId);
                task.setParentTaskId(mParentTaskId);
                task.save(mActivity, -1, null);
            }
        }
        // A reminders text that parses to null, such as an empty one, skips reminder copying.
        if (saveReminder && jsonRemindersArray != null){
            saveReminder(jsonRemindersArray, task, saved, oldItemId, ResolvedItemId);
        }
    }

    private void saveReminder(TaskReminder[] jsonRemindersArray, Task task, boolean saved, String oldItemId, String ResolvedItemId) {
        // Each reminder in the file whose item id equals the task's old id is copied into a new
        // object pointing at the saved task: the new task's id when nothing matched, otherwise the
        // last matched task's id.
        for (TaskReminder taskReminder : jsonRemindersArray) {
            if (taskReminder.getItemId().equals(oldItemId)) {
                TaskReminder newTaskReminder = new TaskReminder();
                if (!saved) {
                    newTaskReminder.setItemId(task.getItemId());
                } else {
                    newTaskReminder.setItemId(ResolvedItemId);
                }
                newTaskReminder.setMethod(taskReminder.getMethod());
                newTaskReminder.setMinutes(taskReminder.getMinutes());
                newTaskReminder.setAlarmTime(taskReminder.getAlarmTime());
                newTaskReminder.setSnoozedMinutes(taskReminder.getSnoozedMinutes());
                newTaskReminder.setStatus(taskReminder.getStatus());
                newTaskReminder.save(mActivity);
            }
        }
    }

    private void validatingDoneTasks(String[] params) {
        try {
            // The saves were posted to the UI thread, and they queue their writes on the query
            // worker. An empty batch queued after them is answered only once those writes have run,
            // so this waits for that answer (taken on the worker as it is sent) before the list is
            // read back.
            final CountDownLatch savesDone = new CountDownLatch(1);
            mActivity.runOnUiThread(() -> new CalendarQueryHandler(mActivity) {
                @Override
                public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                    savesDone.countDown();
                    return true;
                }
            }.startOperation());
            savesDone.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The list is read afresh so that parents saved during the import and their new subtasks
        // are included.
        for (BaseItem taskInSelectedet : getTasksFromTasklist(params)) {
            if (((Task) taskInSelectedet).isHasSubTasks()) {
                // A parent counts as done when no subtask is undone; an empty subtask list leaves
                // the flag true, so such a parent is also marked done.
                boolean complie = true;
                for (Task subTask : ((Task) taskInSelectedet).getSubTasks()) {
                    if (!subTask.isStatus()) {
                        complie = false;
                        break;
                    }
                }
                if (complie){
                    ((Task) taskInSelectedet).saveStatus(mActivity, true);
                }
            }
        }
    }

    public void setProgressListener(TasksExportHelperFragment.TasksProgressListener progressListener) {
        mProgressListener = progressListener;
    }

}
