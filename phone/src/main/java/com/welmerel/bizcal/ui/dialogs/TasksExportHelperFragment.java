package com.welmerel.bizcal.ui.dialogs;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ProgressBar;

import com.welmerel.bizcal.data.model.BaseReminder;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.model.tasks.TaskReminder;
import com.welmerel.bizcal.data.ops.TaskLoaderHelper;
import com.welmerel.bizcal.data.provider.TasksContract;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Headless retained fragment that writes the tasks of the chosen task lists to a .bc2t file in
 * the BusinessCalendar2 folder, in the form TasksImportHelperFragment reads: the tasks as a JSON
 * array (each parent followed by its subtasks), a separator line ({@link #SEPARATOR}), then their reminders as a
 * JSON array. Progress goes to the {@link TasksProgressListener}: the count of tasks written, then
 * -5 when the file is written or -4 on an error.
 */
public class TasksExportHelperFragment extends Fragment {

    /** The separator line between the tasks and the reminders of a .bc2t file. */
    public static final String SEPARATOR = "****///****";

    public static final int RESULT_SUCCESS = -5;
    public static final int RESULT_ERROR = -4;

    /** Told of the progress of a task import or export. */
    public interface TasksProgressListener {
        ProgressBar getProgressBar();

        void onProgressChanged(int progress);

        void setMax(int max);
    }

    private TasksProgressListener mProgressListener;
    private Context mContext;
    private String mFilePath;
    /** The last progress, handed to a listener that comes later (after a configuration change). */
    private Integer mLastProgress;
    private int mMax;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        mContext = getActivity().getApplicationContext();
        String[] tasklistIds = getArguments().getStringArray("tasklist_ids");
        new ExportTask().execute(tasklistIds != null ? tasklistIds : new String[0]);
    }

    public void setProgressListener(TasksProgressListener listener) {
        mProgressListener = listener;
        if (listener != null) {
            if (mMax > 0) {
                listener.setMax(mMax);
            }
            if (mLastProgress != null) {
                listener.onProgressChanged(mLastProgress);
            }
        }
    }

    /** The written file, once the export succeeded. */
    public String getFilePath() {
        return mFilePath;
    }

    /** Writes the tasks of the given lists to a new .bc2t file; returns its path. */
    static String exportTasks(Context context, String[] tasklistIds, ProgressCallback callback) throws IOException {
        List<Task> tasks = loadTasks(context, tasklistIds);
        if (callback != null) {
            callback.onMax(tasks.size());
        }

        List<TaskReminder> reminders = new ArrayList<>();
        int count = 0;
        for (Task task : tasks) {
            if (task.isHasReminders()) {
                List<BaseReminder> taskReminders = task.getReminders(context.getContentResolver());
                if (taskReminders != null) {
                    for (BaseReminder reminder : taskReminders) {
                        if (reminder instanceof TaskReminder) {
                            reminders.add((TaskReminder) reminder);
                        }
                    }
                }
            }
            // Subtasks follow their parent in the list; reminders go to their own array
            task.setSubTasks(null);
            task.setReminders(null);
            count++;
            if (callback != null) {
                callback.onProgress(count);
            }
        }

        File folder = new File(Environment.getExternalStorageDirectory(), "BusinessCalendar2");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Can't create " + folder);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HH-mm-ss", Locale.US);
        File file = new File(folder, "tasks_" + dateFormat.format(new Date()) + ".bc2t");

        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(Util.getGson().toJson(tasks.toArray(new Task[0]), Task[].class));
            writer.write("\n" + SEPARATOR + "\n");
            writer.write(Util.getGson().toJson(reminders.toArray(new TaskReminder[0]), TaskReminder[].class));
            writer.write("\n");
        }
        return file.getAbsolutePath();
    }

    /** The lists' tasks, trashed ones left out, each top-level task followed by its subtasks. */
    @SuppressWarnings("unchecked")
    private static List<Task> loadTasks(Context context, String[] tasklistIds) {
        List<Task> tasks = new ArrayList<>();
        if (tasklistIds.length == 0) {
            return tasks;
        }
        String selection = TaskLoaderHelper.getTaskSelection(tasklistIds, true, true, false, null, true);
        Cursor cursor = context.getContentResolver().query(TasksContract.Tasks.CONTENT_URI, null, selection, null, null);
        if (cursor != null) {
            try {
                for (Object item : TaskLoaderHelper.getTasksFromCursor(context, cursor, true, false, true, 0)) {
                    if (item instanceof Task) {
                        tasks.add((Task) item);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return tasks;
    }

    interface ProgressCallback {
        void onMax(int max);

        void onProgress(int progress);
    }

    private void report(int progress) {
        mLastProgress = progress;
        if (mProgressListener != null) {
            mProgressListener.onProgressChanged(progress);
        }
    }

    private class ExportTask extends AsyncTask<String, Integer, String> implements ProgressCallback {

        @Override
        protected String doInBackground(String... tasklistIds) {
            try {
                return exportTasks(mContext, tasklistIds, this);
            } catch (IOException | RuntimeException e) {
                LogUtil.logException(e);
                return null;
            }
        }

        @Override
        public void onMax(int max) {
            publishProgress(-100, max);
        }

        @Override
        public void onProgress(int progress) {
            publishProgress(progress);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (values.length == 2 && values[0] == -100) {
                mMax = values[1];
                if (mProgressListener != null) {
                    mProgressListener.getProgressBar().setIndeterminate(false);
                    mProgressListener.setMax(mMax);
                }
            } else {
                report(values[0]);
            }
        }

        @Override
        protected void onPostExecute(String filePath) {
            mFilePath = filePath;
            report(filePath != null ? RESULT_SUCCESS : RESULT_ERROR);
        }
    }
}
