package com.welmerel.bizcal.ui.settings.importexport;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

import com.welmerel.bizcal.appwidgets.configuration.importexport.ImportFileBaseAdapter;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

/**
 * Searches the shared storage for files with the given extensions and adds each one to a file
 * list adapter. The search walks the folders breadth first, skipping hidden folders and the
 * apps' private Android/ folders. It can be cancelled and resumed: {@link #getState()} gives a
 * string that the state constructors take back, holding the folders still to visit and whether
 * the search had finished.
 */
public class SearchSdCard extends AsyncTask<Void, File, Boolean> {

    /** Told of each file found and of the end of the search, on the main thread. */
    public interface SearchFinished {
        void finished(boolean filesFound);

        void fileFound(int pos);
    }

    /** Decides whether a file with a matching extension is listed. */
    public interface FileFilter {
        boolean shouldShowFile(String path);
    }

    /** Adds a file to the list, returning its position or -1 if it is listed already. */
    private interface FileAdder {
        int addItem(File file);
    }

    /** What getState saves and the state constructors read. */
    private static class State {
        boolean finished;
        boolean filesFound;
        List<String> pendingFolders;
    }

    private final BaseAdapter mAdapter;
    private final FileAdder mAdder;
    private final FileFilter mFilter;
    private final String[] mExtensions;
    private final List<SearchFinished> mListeners = new ArrayList<>();

    /** Folders still to visit; read and written by the background thread, saved by getState. */
    private final Deque<String> mPendingFolders = new ArrayDeque<>();
    private volatile boolean mFinished;
    private volatile boolean mFilesFound;
    /** A file to select once it is found (or now, if it is listed already). */
    private String mFindFile;

    public SearchSdCard(FileBaseAdapter adapter, String... extensions) {
        this(null, adapter, adapter::addItem, null, extensions);
    }

    public SearchSdCard(String state, FileBaseAdapter adapter, String... extensions) {
        this(state, adapter, adapter::addItem, null, extensions);
    }

    public SearchSdCard(FileBaseAdapter adapter, FileFilter filter, String[] extensions) {
        this(null, adapter, adapter::addItem, filter, extensions);
    }

    public SearchSdCard(String state, FileBaseAdapter adapter, FileFilter filter, String[] extensions) {
        this(state, adapter, adapter::addItem, filter, extensions);
    }

    public SearchSdCard(ImportFileBaseAdapter adapter, String... extensions) {
        this(null, adapter, adapter::addItem, null, extensions);
    }

    public SearchSdCard(String state, ImportFileBaseAdapter adapter, String... extensions) {
        this(state, adapter, adapter::addItem, null, extensions);
    }

    private SearchSdCard(String state, BaseAdapter adapter, FileAdder adder, FileFilter filter, String[] extensions) {
        mAdapter = adapter;
        mAdder = adder;
        mFilter = filter;
        mExtensions = new String[extensions != null ? extensions.length : 0];
        for (int i = 0; i < mExtensions.length; i++) {
            mExtensions[i] = extensions[i].toLowerCase(Locale.ROOT);
        }

        State restored = null;
        if (state != null) {
            try {
                restored = new Gson().fromJson(state, State.class);
            } catch (RuntimeException e) {
                restored = null;
            }
        }
        if (restored != null) {
            mFinished = restored.finished;
            mFilesFound = restored.filesFound || adapter.getCount() > 0;
            if (restored.pendingFolders != null) {
                mPendingFolders.addAll(restored.pendingFolders);
            }
        } else {
            File root = Environment.getExternalStorageDirectory();
            if (root != null) {
                mPendingFolders.add(root.getAbsolutePath());
            }
        }
    }

    public void addListener(SearchFinished listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(SearchFinished listener) {
        mListeners.remove(listener);
    }

    /** True once the search has gone through all folders (also when restored so). */
    public boolean alreadyFinished() {
        return mFinished;
    }

    /** Whether any file is listed. */
    public boolean filesFound() {
        return mFilesFound || mAdapter.getCount() > 0;
    }

    /** A file was added to the list outside the search (picked by the user). */
    public void fileAddedManually() {
        mFilesFound = true;
    }

    /**
     * Selects the given file once the search lists it. A file outside the searched folders is
     * added directly when it has a wanted extension.
     */
    public void findFile(String filePath) {
        mFindFile = filePath;
        if (filePath == null) {
            return;
        }
        File file = new File(filePath);
        if (file.isFile() && matches(file)) {
            int pos = mAdder.addItem(file);
            if (pos != -1) {
                mFilesFound = true;
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /** The state to resume from: the folders not visited yet and whether the search finished. */
    public String getState() {
        State state = new State();
        state.finished = mFinished;
        state.filesFound = filesFound();
        synchronized (mPendingFolders) {
            state.pendingFolders = new ArrayList<>(mPendingFolders);
        }
        return new Gson().toJson(state);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        while (!isCancelled()) {
            String folderPath;
            synchronized (mPendingFolders) {
                folderPath = mPendingFolders.peekFirst();
            }
            if (folderPath == null) {
                break;
            }
            File[] children = new File(folderPath).listFiles();
            List<File> found = new ArrayList<>();
            List<String> subFolders = new ArrayList<>();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        if (!skipFolder(child)) {
                            subFolders.add(child.getAbsolutePath());
                        }
                    } else if (matches(child)) {
                        found.add(child);
                    }
                }
            }
            if (!found.isEmpty()) {
                publishProgress(found.toArray(new File[0]));
            }
            if (isCancelled()) {
                // The folder stays pending, so a resumed search visits it again
                break;
            }
            synchronized (mPendingFolders) {
                mPendingFolders.pollFirst();
                mPendingFolders.addAll(subFolders);
            }
        }
        return !isCancelled();
    }

    @Override
    protected void onProgressUpdate(File... files) {
        for (File file : files) {
            int pos = mAdder.addItem(file);
            if (pos == -1) {
                continue;
            }
            mFilesFound = true;
            mAdapter.notifyDataSetChanged();
            if (mFindFile != null && mFindFile.equals(file.getAbsolutePath())) {
                for (SearchFinished listener : new ArrayList<>(mListeners)) {
                    listener.fileFound(pos);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean completed) {
        mFinished = true;
        boolean filesFound = filesFound();
        for (SearchFinished listener : new ArrayList<>(mListeners)) {
            listener.finished(filesFound);
        }
        // A file that was listed before the search reached it is selected now
        if (mFindFile != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                Object item = mAdapter.getItem(i);
                if (item instanceof FileItem && mFindFile.equals(((FileItem) item).getPath())) {
                    for (SearchFinished listener : new ArrayList<>(mListeners)) {
                        listener.fileFound(i);
                    }
                    break;
                }
            }
        }
    }

    private boolean matches(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String extension : mExtensions) {
            if (name.endsWith(extension)) {
                return mFilter == null || mFilter.shouldShowFile(file.getAbsolutePath());
            }
        }
        return false;
    }

    private static boolean skipFolder(File folder) {
        String name = folder.getName();
        if (name.startsWith(".")) {
            return true;
        }
        // Apps' private folders (Android/data, Android/obb) can't be read and hold no backups
        File parent = folder.getParentFile();
        return "Android".equals(name) && parent != null
                && parent.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath());
    }
}
