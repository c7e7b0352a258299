/*
 * Shows a picker dialog of emoticon images spread over eight icon tabs and returns the chosen
 * emoticon name to the hosting activity. Tab 0 lists recent history entries loaded in onCreate,
 * and tabs 1 to 7 each list one category. Counts come either from files in an app-private folder
 * or from fixed built-in totals, depending on a setup setting. onCreate must run before
 * onCreateView, because it builds the adapters, the history array and the Japanese-locale flag
 * that the adapters and page selection read. Tapping a cell ends the activity with RESULT_OK, and
 * cancelling ends it with RESULT_CANCELED.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.HistoryItem;
import com.welmerel.bizcal.data.ops.HistoryManager;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.ThemeUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

public class EmoticonsDialogFragment extends TabToolbarDialogFragment {

    /**
     * One adapter per tab. Each is built in onCreate with a page number equal to the tab index
     * that getTabContentView attaches it to, so PageThree serves tab 5 and PageSix serves tab 2.
     */
    private MultiRowListAdapter mEmoticonAdapterPageOne;
    private MultiRowListAdapter mEmoticonAdapterPageTwo;
    private MultiRowListAdapter mEmoticonAdapterPageThree;
    private MultiRowListAdapter mEmoticonAdapterPageFour;
    private MultiRowListAdapter mEmoticonAdapterPageFive;
    private MultiRowListAdapter mEmoticonAdapterPageSix;
    private MultiRowListAdapter mEmoticonAdapterPageSeven;
    private MultiRowListAdapter mEmoticonAdapterPageEight;
    /**
     * Passed to every LoadEmoticonsTask started from getView. Each adapter constructor replaces
     * it, so the instance created last is the one the tasks receive.
     */
    public TypedValue mTypedValue;
    /**
     * True only when the default locale's language is "ja". It switches the symbol count between
     * 144 and 131 and the offset handed to LoadEmoticonsTask between 13 and 0.
     */
    public boolean mShowJapaneseEmoticons;
    /**
     * The emoticon name passed in through createBundle, or null. It chooses the start page and is
     * handed to each load task.
     */
    private String mSelectedEmoticonStr;
    private File mEmoticonFolder;
    /**
     * Index 0 is always left null as the "no emoticon" cell, so a length of 1 means no history
     * rows.
     */
    public HistoryItem[] mHistoryItems;
    private HistoryManager mHistoryManager;

    public EmoticonsDialogFragment() {
    }

    /**
     * Uses the "emoticon_str" key that onCreate reads back and that finish uses for the result
     * extra.
     */
    public static Bundle createBundle(String emoticonStr) {
        Bundle bundle = new Bundle();
        bundle.putString("emoticon_str", emoticonStr);
        return bundle;
    }

    /**
     * Sends the chosen name back under the same key. A null name is passed through as the "no
     * emoticon" choice.
     */
    private void finish(String emoticonStr) {
        Intent result = new Intent();
        result.putExtra("emoticon_str", emoticonStr);
        mActivity.finish(Activity.RESULT_OK, result);
    }

    /**
     * Example: a cursor with 3 rows gives an array of length 4 with rows at indexes 1 to 3 and
     * null at 0. mHistoryManager must already be set.
     */
    private HistoryItem[] getHistoryItems() {
        Cursor cursor = mHistoryManager.getItemsCursor(8, 2);
        // Resets to before the first row so the moveToNext loop visits every row from the start.
        cursor.moveToPosition(-1);

        // index 0 stays empty, it stands for "no emoticon"
        HistoryItem[] historyItems = new HistoryItem[cursor.getCount() + 1];
        while (cursor.moveToNext()) {
            // Shifts each row up by one so that slot 0 stays free for the "no emoticon" cell.
            int count = cursor.getPosition() + 1;
            HistoryItem historyItem = new HistoryItem();
            historyItem.fromCursor(cursor);
            historyItems[count] = historyItem;
        }
        cursor.close();

        return historyItems;
    }

    @Override
    public void callFinish() {
        mActivity.finish(Activity.RESULT_CANCELED, null);
    }

    @Override
    protected View getTabContentView(LayoutInflater inflater, ViewGroup parent, int tab) {
        // Called once per tab. The tab index picks the adapter whose page number equals it, and
        // any index outside 0 to 7 leaves the grid without an adapter.
        final View view = inflater.inflate(R.layout.dialog_emoticons, parent, false);

        GridView mGridViewEmoticons = (GridView) view.findViewById(R.id.dialog_grid_emoticons);

        if (tab == 0){
            mGridViewEmoticons.setAdapter(mEmoticonAdapterPageOne);
            // With only the empty "no emoticon" cell in the history tab, one column is used.
            if (mHistoryItems.length == 1) {
                mGridViewEmoticons.setNumColumns(1);
            }
        }
        else if (tab == 1){
            mGridViewEmoticons.setAdapter(mEmoticonAdapterPageTwo);
        }
        else if (tab == 5){
            mGridViewEmoticons.setAdapter(mEmoticonAdapterPageThree);
        }
        else if (tab == 3){
            mGridViewEmoticons.setAdapter(mEmoticonAdapterPageFour);
        }
        else if (tab == 4){
            mGridViewEmoticons.setAdapter(mEmoticonAdapterPageFive);
        }
        else if (tab == 2){
            mGridViewEmoticons.setAdapter(mEmoticonAdapterPageSix);
        }
        else if (tab == 6){
            mGridViewEmoticons.setAdapter(mEmoticonAdapterPageSeven);
        }
        else if (tab == 7){
            mGridViewEmoticons.setAdapter(mEmoticonAdapterPageEight);
        }
        // The view is added to the parent here as well as returned.
        parent.addView(view);
        return view;
    }

    @Override
    protected int[] getTabDrawableResIds() {
        // The array order defines tabs 0 to 7, and its length is the tab count. The first icon is
        // the history tab, and the rest follow the page numbers handled in
        // MultiRowListAdapter.getCount.
        return new int[] {R.drawable.ic_history_24dp,
                R.drawable.ic_drive_eta_24dp,
                R.drawable.ic_work_24dp,
                R.drawable.ic_beach_access_24dp,
                R.drawable.ic_restaurant_24dp,
                R.drawable.ic_directions_bike_24dp,
                R.drawable.ic_sentiment_satisfied_24dp,
                R.drawable.ic_translate_24dp
        };
    }

    @Override
    protected String[] getTabTitles() {
        // No text titles are supplied, so the drawables above are what distinguishes the tabs.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Folder whose file names are matched by category substring when emoticons load from
        // storage.
        mEmoticonFolder = new File(mActivity.getFilesDir().getPath() + "/" + "Emoticons"+ "/");

        mTypedValue = new TypedValue();

        Locale locale = Locale.getDefault();
        mShowJapaneseEmoticons = ("ja".equals(locale.getLanguage()));

        // The numbers are page ids: 0 is history and 1 to 7 map to the category prefixes in
        // getCount.
        mEmoticonAdapterPageOne = new MultiRowListAdapter(0);
        mEmoticonAdapterPageTwo = new MultiRowListAdapter(1);
        mEmoticonAdapterPageThree = new MultiRowListAdapter(5);
        mEmoticonAdapterPageFour = new MultiRowListAdapter(3);
        mEmoticonAdapterPageFive = new MultiRowListAdapter(4);
        mEmoticonAdapterPageSix = new MultiRowListAdapter(2);
        mEmoticonAdapterPageSeven = new MultiRowListAdapter(6);
        mEmoticonAdapterPageEight = new MultiRowListAdapter(7);

        Bundle arguments = getArguments();
        if (arguments != null) {
            mSelectedEmoticonStr = arguments.getString("emoticon_str");
        }

        // The manager must exist before getHistoryItems runs, since that method opens its cursor.
        mHistoryManager = new HistoryManager(mActivity);
        mHistoryItems = getHistoryItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Falls back to page 1 when no name is given or when none of the keywords below match.
        int currentPage = 1;

        // got emoticon?
        if (mSelectedEmoticonStr != null) {
            // The checks run in order and the first substring match wins. For example,
            // "emoticon_food_3" skips the first five checks and selects page 4.
            if (mSelectedEmoticonStr.contains("sport")) {
                currentPage = 5;
            }
            else if (mSelectedEmoticonStr.contains("family")) {
                currentPage = 3;
            }
            else if (mSelectedEmoticonStr.contains("work")) {
                currentPage = 2;
            }
            else if (mSelectedEmoticonStr.contains("symbol")) {
                currentPage = 7;
            }
            else if (mSelectedEmoticonStr.contains("smiley")) {
                currentPage = 6;
            }
            else if (mSelectedEmoticonStr.contains("food")) {
                currentPage = 4;
            }
        }
        // got history? then it takes precedence
        setPage(mHistoryItems.length > 1 ? 0 : currentPage);

        // Only a non-zero theme id recolors the tab strip, using the theme's action bar color.
        int themeId = Settings.Themecolor.getTheme(mActivity);
        if (themeId != 0) {
            mSlidingTabLayout.setBackgroundColor(ThemeUtil.getActionbarColor(mActivity,
                    Settings.Themecolor.getTheme(mActivity)));
        }

        return view;
    }

    /**
     * Feeds one grid page. mPage selects which count rule applies, and each bound cell starts an
     * asynchronous load that fills its image and text.
     */
    class MultiRowListAdapter extends BaseAdapter {

        private final int mPage;

        private MultiRowListAdapter(int page) {
            mPage = page; // 0 = history, 1-7 = emoticon categories
            mTypedValue = new TypedValue();
        }

        /**
         * Accepts any file whose name contains the category prefix anywhere, not only at the
         * start.
         */
        private class FileFilter implements FilenameFilter {

            private final String mCategory;

            private FileFilter(String category) {
                mCategory = category;
            }

            @Override
            public boolean accept(File dir, String filename) {
                return filename != null && filename.contains(mCategory);
            }
        }

        /**
         * Storage mode counts the matching files in mEmoticonFolder and gives 0 when listFiles
         * returns null. Built-in mode returns a fixed total per prefix, and any other prefix falls
         * back to the history length.
         */
        private int getCountPerCategory(String category) {
            int count = 0;

            if (SettingsHelper.Setup.getEmoticonsLoadFromStorage(mActivity)) {
                // filter name = category

                FileFilter filter = new FileFilter(category);
                File[] files = mEmoticonFolder.listFiles(filter);

                if (files != null) {
                    count = files.length;
                }

                // the last 13 symbols are only shown for Japanese
                if (category.equals("emoticon_symbol_") && !mShowJapaneseEmoticons) {
                    // Example: 144 matching symbol files give 131 for other locales, and 5 files
                    // clamp to 0 rather than going negative.
                    count = Math.max(0, count - 13);
                }
            }
            else {
                switch (category) {
                    case "emoticon_vehicle_":
                        count = 89;
                        break;
                    case "emoticon_sport_":
                        count = 48;
                        break;
                    case "emoticon_family_":
                        count = 65;
                        break;
                    case "emoticon_work_":
                        count = 77;
                        break;
                    case "emoticon_symbol_":
                        // The 13 extra symbols match the offset of 13 that getView passes to
                        // LoadEmoticonsTask for Japanese locales.
                        count = mShowJapaneseEmoticons ? 144 : 131;
                        break;
                    case "emoticon_food_":
                        count = 71;
                        break;
                    case "emoticon_smiley_":
                        count = 157;
                        break;
                    default:
                        if (mHistoryItems != null) {
                            count = mHistoryItems.length;
                        }
                        break;
                }
            }

            return count;
        }
        @Override
        public int getCount() {
            // A page number outside 0 to 7, or page 0 with no history array, yields a single cell.
            int count = 1;

            switch (mPage) {
                case 0:
                    if (mHistoryItems != null) {
                        count = mHistoryItems.length;
                    }
                    break;
                case 1:
                    count = getCountPerCategory("emoticon_vehicle_");
                    break;
                case 2:
                    count = getCountPerCategory("emoticon_work_");
                    break;
                case 3:
                    count = getCountPerCategory("emoticon_family_");
                    break;
                case 4:
                    count = getCountPerCategory("emoticon_food_");
                    break;
                case 5:
                    count = getCountPerCategory("emoticon_sport_");
                    break;
                case 6:
                    count = getCountPerCategory("emoticon_smiley_");
                    break;
                case 7:
                    count = getCountPerCategory("emoticon_symbol_");
                    break;
            }

            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * On every bind, including recycled views, a new LoadEmoticonsTask runs on the shared
         * thread pool with this page, position, selection, history array and symbol offset.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            EmoticonsDialogFragment.ViewHolder holder;

            // A new row is inflated only when nothing is recycled. Otherwise the holder stored in
            // the row's tag is reused.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mActivity);
                view = inflater.inflate(R.layout.emoticon_dialog_row, parent, false);
                view.setOnTouchListener(null);
                view.setOnClickListener(null);

                holder = new ViewHolder();
                holder.emoticonIv = (ImageView) view.findViewById(R.id.emoticon_dialog_iv);
                holder.emoticonTv = (TextView) view.findViewById(R.id.emoticon_dialog_tv);

                view.setTag(holder);
            }
            else {
                view = convertView;
                holder = (EmoticonsDialogFragment.ViewHolder) view.getTag();
            }

            // emoticon
            new LoadEmoticonsTask(
                    mActivity,
                    EmoticonsDialogFragment.this,
                    holder.emoticonIv,
                    holder.emoticonTv,
                    mTypedValue,
                    mPage,
                    position,
                    mSelectedEmoticonStr,
                    mHistoryItems,
                    mShowJapaneseEmoticons,
                    mShowJapaneseEmoticons ? 13 : 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // A fresh listener replaces the previous one on each bind, so the position it captures
            // is the current one.
            holder.emoticonIv.setOnClickListener(v -> {
                String emoticonStr;

                // The first history cell is the "no emoticon" slot, so it returns null.
                if (position == 0 && mPage == 0) {
                    emoticonStr = null;
                }
                else {
                    // Returns whatever name is stored as the ImageView's tag at tap time.
                    emoticonStr = ((String) holder.emoticonIv.getTag());
                }

                finish(emoticonStr);
            });
            return view;
        }
    }

    /**
     * Caches the two child views of a row so recycled rows skip findViewById.
     */
    static class ViewHolder {
        private ImageView emoticonIv;
        private TextView emoticonTv;
    }
}
