/*
 * Lets the user pick a settings file from external storage, choose which categories to import from
 * it, and hand the import to a progress dialog. onCreate checks storage and restores the file
 * list, the parsed file and the search state from the saved bundle. It then builds a SearchSdCard
 * that fills the shared FileBaseAdapter with .bc2 and .bcs files and reports back through finished
 * and fileFound. Tapping a file parses it into mImport (.bc2) or mOldSettings (.bcs) and enables
 * the categories that file offers. The import button passes these to
 * SettingsImportExportProgressDialogFragment under request code 2342. onSaveInstanceState cancels
 * the search, and onCreate or onResume continues it from the saved state.
 */
package com.welmerel.bizcal.ui.settings.importexport;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseAnalyticsFragment;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.ListPickerDialogFragment;
import com.welmerel.bizcal.ui.dialogs.SettingsImportExportProgressDialogFragment;
import com.welmerel.bizcal.util.ProUtil;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ImportSettingsFragment extends BaseAnalyticsFragment implements
        SearchSdCard.SearchFinished {

    /**
     * Holds the found files and the selected row; a selected position of -1 means no file is
     * chosen, which the import button and importFailed rely on.
     */
    private FileBaseAdapter mFileAdapter;
    private ListPickerDialogFragment.ListAdapter mCategoriesAdapter;
    private ImportExportActivity mActivity;
    private SearchSdCard mSearch;
    private boolean mIsPro;
    private ProgressBar mProgressBar;
    private TextView mSettingsFileTitle;
    /**
     * Parsed contents of the last .bc2 file chosen, kept across recreation as Gson JSON under
     * "mImport".
     */
    private ImportExportSettings mImport = null;
    /**
     * Settings map read from the last .bcs file chosen, kept across recreation as a Serializable
     * under "oldSettings"; both this and mImport are passed to the dialog together.
     */
    private HashMap<String, ?> mOldSettings = null;
    private ListView mListViewFiles;
    private TextView mTextviewNoFilesFound = null;
    /**
     * Non-null only between onSaveInstanceState and the next onResume of the same instance.
     */
    private String mPausedSearchState = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (ImportExportActivity) getActivity();

        // Both read-write and read-only mounts are accepted. Otherwise the activity finishes and
        // mSearch stays null, so onCreateView returns no view.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            Toast.makeText(getActivity(), getString(R.string.sdcard_error), Toast.LENGTH_LONG).show();
            getActivity().finish();
        } else {
            Bundle bundle = null;
            if (savedInstanceState != null) {
                bundle = savedInstanceState;
            }

            String searchState = null;

            if (bundle != null) {
                int fileAdapterPos = bundle.getInt("filePos");
                ArrayList<FileItem> fileAdapterItems = (ArrayList<FileItem>) bundle.getSerializable("fileItems");
                // getInt gives 0 for a missing key, so containsKey keeps a bundle without
                // "filePos" from restoring a list with row 0 selected.
                if(bundle.containsKey("filePos") && fileAdapterItems != null) {
                    mFileAdapter = new FileBaseAdapter(getActivity(), fileAdapterPos, fileAdapterItems);
                }
                searchState = bundle.getString("searchState");

                String importFile = bundle.getString("mImport");
                if(importFile != null) {
                    mImport = new Gson().fromJson(importFile, ImportExportSettings.class);
                }

                Serializable oldSettings = bundle.getSerializable("oldSettings");
                if(oldSettings != null) mOldSettings = (HashMap<String,?>)oldSettings;

            }
            if (mFileAdapter == null) {
                mFileAdapter = new FileBaseAdapter(getActivity());
            }

            if (searchState != null) {
                // A saved state lets the search continue instead of starting from scratch; the
                // suffixes limit results to the two settings formats.
                mSearch = new SearchSdCard(searchState, mFileAdapter, new String[]{".bc2", ".bcs"});
            } else {
                mSearch = new SearchSdCard(mFileAdapter, new String[]{".bc2", ".bcs"});
            }
            mSearch.addListener(this);
            // A path passed under "give_file_path" goes to findFile; if the search finds it,
            // fileFound selects that row as if it had been tapped.
            if(getArguments() != null) {
                String filePath = getArguments().getString("give_file_path");
                if(filePath != null) {
                    mSearch.findFile(filePath);
                }
            }

            // mIsPro chooses which category list is shown and is passed to the parsers to decide
            // which categories a file may enable.
            mIsPro = ProUtil.isFeatureEnabled(getActivity(), getActivity(), 7);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mSearch == null) {
            return null;
        }
        View v = inflater.inflate(R.layout.fragment_import_settings, container, false);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progress);
        mSettingsFileTitle = (TextView) v.findViewById(R.id.textView_title_settings_files);
        mProgressBar.setIndeterminate(true);
        mListViewFiles = (ListView) v.findViewById(R.id.listView_settingsfiles);
        ListView listViewCategories = (ListView) v.findViewById(R.id.listView_categories);
        mTextviewNoFilesFound = (TextView) v.findViewById(R.id.textView_no_files_found);

        mListViewFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fileSelected(position);
            }
        });
        mListViewFiles.setAdapter(mFileAdapter);
        mListViewFiles.setScrollbarFadingEnabled(false);

        // The category list is rebuilt from the keys written in onSaveInstanceState. Null means
        // there was nothing to restore, so a fresh list is built with every category disabled
        // until a file is chosen.
        mCategoriesAdapter = ExportSettingsFragment.recreateListView(getActivity(), savedInstanceState, listViewCategories, true, true);
        if (mCategoriesAdapter == null) {
            String[] items;
            boolean[] selectablePositions;
            // The flag array has four entries for the Pro list and two for the free list.
            if(mIsPro) {
                items = ImportExportSettings.getCategories(getActivity());
                selectablePositions = new boolean[]{false, false, false, false};
            }
            else {
                items = ImportExportSettings.getCategoriesFree(getActivity());
                selectablePositions = new boolean[] {false, false};
            }

            mCategoriesAdapter = ExportSettingsFragment.initListView(getActivity(), listViewCategories, true, new int[]{}, items);
            mCategoriesAdapter.setSelectablePositions(selectablePositions, false);
        }

        Button importBtn = (Button) v.findViewById(R.id.button_import_settings);
        importBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = mFileAdapter.getSelectedPosition();
                int categories[] = mCategoriesAdapter.getSelectedPositions();

                // A file must be selected first, then at least one category; each failure shows
                // its own toast and opens nothing.
                if (pos == -1) {
                    Toast.makeText(getActivity(), getString(R.string.import_error_choose_file), Toast.LENGTH_LONG).show();
                } else if (categories.length == 0) {
                    Toast.makeText(getActivity(), getString(R.string.import_error_choose_category), Toast.LENGTH_LONG).show();
                } else {
                    // The extension tells the dialog which source to read: true selects mImport,
                    // false selects mOldSettings.
                    boolean is_bc2 = mFileAdapter.getFilePath(pos).endsWith(".bc2");
                    Bundle bundle = SettingsImportExportProgressDialogFragment.createImportBundle(is_bc2, categories, mImport, mOldSettings);
                    DialogActivity.open(ImportSettingsFragment.this, 2342, SettingsImportExportProgressDialogFragment.class, bundle);
                }
            }
        });

        // A restored search that had already completed is not run again; the same progress and
        // title changes as finished are applied directly.
        if (!mSearch.alreadyFinished()) {
            mSearch.execute();
        } else {
            mProgressBar.setVisibility(View.GONE);
            mSettingsFileTitle.setText(R.string.import_settings_files);
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // mFileAdapter is null only when the storage check finished the activity, and then nothing
        // is saved.
        if (mFileAdapter == null) {
            return;
        }
        Bundle saveBundle = new Bundle();
        saveBundle.putInt("filePos", mFileAdapter.getSelectedPosition());
        saveBundle.putSerializable("fileItems", mFileAdapter.getItems());
        saveBundle.putStringArray("categoryPrimary", mCategoriesAdapter.getPrimary());
        saveBundle.putSerializable("categoryNotSelectablePositions", mCategoriesAdapter.getNotSelectablePositions());
        saveBundle.putIntArray("categorySelectedPositions", mCategoriesAdapter.getSelectedPositions());

        // Cancels the running search and saves its state so onCreate, or onResume if this
        // instance survives, can resume it. The listener is removed so a late callback cannot
        // reach this instance.
        if (mSearch != null) {
            mSearch.cancel(true);
            mPausedSearchState = mSearch.getState();
            saveBundle.putString("searchState", mPausedSearchState);
            mSearch.removeListener(this);
        }

        if(mImport != null) {
            saveBundle.putString("mImport", new Gson().toJson(mImport));
        }

        if(mOldSettings != null) {
            saveBundle.putSerializable("oldSettings", mOldSettings);
        }

        bundle.putAll(saveBundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes a search that onSaveInstanceState cancelled while this instance stayed alive.
        if (mPausedSearchState != null) {
            // A new SearchSdCard is built from the paused state and given this fragment as
            // listener again; a state that already finished is not executed.
            mSearch = new SearchSdCard(mPausedSearchState, mFileAdapter, new String[]{".bc2", ".bcs"});
            mPausedSearchState = null;
            mSearch.addListener(this);
            if (!mSearch.alreadyFinished()) {
                mSearch.execute();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mSearch != null) {
            mSearch.cancel(true);
            mSearch.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK from the import dialog the whole activity closes; other results leave the
        // fragment open for another try.
        if(requestCode == 2342) {
            if(resultCode == ImportExportActivity.RESULT_OK) {
                mActivity.finish();
            }
        }
    }

    private void fileSelected(int position) {
        boolean[] selectablePositions;
        // The extension picks the parser. ImportExportSettings.getSettings may throw,
        // SettingsImportOldCalendar.getSettings signals failure with null, and any other extension
        // fails outright.
        if(mFileAdapter.getFilePath(position).endsWith(".bc2")) {
            try {
                ImportExportSettings importSettings = ImportExportSettings.getSettings(mFileAdapter.getFilePath(position));
                selectablePositions = importSettings.getSelectableCategories(mIsPro);
                // Assigned only after a successful parse, so a failed file leaves the earlier
                // parse in place while importFailed clears the selection.
                mImport = importSettings;
            } catch (Exception e) {
                e.printStackTrace();
                importFailed();
                return;
            }
        } else if(mFileAdapter.getFilePath(position).endsWith(".bcs")) {
            Log.d("ImportSettingsFragment", "file path: " + mFileAdapter.getFilePath(position));
            HashMap<String,?> oldSettings = SettingsImportOldCalendar.getSettings(mFileAdapter.getFilePath(position));
            if(oldSettings == null) {
                importFailed();
                return;
            }
            selectablePositions = SettingsImportOldCalendar.getCategories(oldSettings, mIsPro);
            mOldSettings = oldSettings;
        } else {
            importFailed();
            return;
        }

        // The row is marked only after parsing succeeds, so an unreadable file never stays
        // highlighted.
        mFileAdapter.setSelectedPosition(position);

        mCategoriesAdapter.setSelectablePositions(selectablePositions, true);
    }

    /**
     * Clears the selection so the import button refuses until a valid file is chosen, and disables
     * all four category flags.
     */
    private void importFailed() {
        mFileAdapter.setSelectedPosition(-1);
        mCategoriesAdapter.setSelectablePositions(new boolean[]{false, false, false, false}, false);
        Toast.makeText(getActivity(), getString(R.string.no_valid_settings_file), Toast.LENGTH_LONG).show();
    }

    @Override
    public void finished(boolean filesFound) {
        mProgressBar.setVisibility(View.GONE);
        mSettingsFileTitle.setText(R.string.import_settings_files);
        // When nothing was found, the list is replaced by the "no files" text.
        if (!filesFound) {
            mListViewFiles.setVisibility(View.GONE);
            mTextviewNoFilesFound.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void fileFound(int position) {
        fileSelected(position);
    }
}
