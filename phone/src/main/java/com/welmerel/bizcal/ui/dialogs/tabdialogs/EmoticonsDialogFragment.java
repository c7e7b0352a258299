/*
 * Shows an emoticon picker as a tabbed dialog with eight grid pages. Page 0 lists history items
 * read in onCreate, and pages 1 to 7 each list one emoticon category whose size comes either from
 * files in the app's Emoticons folder or from fixed counts. onCreate must run first, because it
 * builds the adapters, the history array and the folder path that the grids and counts read. Each
 * grid cell starts a LoadEmoticonsTask to fill its image and text. Tapping an image stores that
 * cell's string, which returnValues hands back under "content_chosen_emoticon". When there is no
 * history, the emoticon passed in or restored picks the opening tab.
 */
package com.welmerel.bizcal.ui.dialogs.tabdialogs;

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

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.HistoryItem;
import com.welmerel.bizcal.data.ops.HistoryManager;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.EditActivity;
import com.welmerel.bizcal.ui.dialogs.LoadEmoticonsTask;
import com.welmerel.bizcal.ui.dialogs.TemplateDialogFragment;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

public class EmoticonsDialogFragment extends TabBarDialogFragment {

    /**
     * Page indices, one per tab; each value is also that tab's icon index in getTabDrawableResIds
     * and the position getTabContentView receives. RECENTLY_USED_EMOTICONS is the page counted by
     * the "emoticon_vehicle_" prefix.
     */
    private static final int ALL_EMOTICONS = 0;
    private static final int RECENTLY_USED_EMOTICONS = 1;
    private static final int WORK_EMOTICONS = 2;
    private static final int FAMILY_EMOTICONS = 3;
    private static final int FOOD_EMOTICONS = 4;
    private static final int SPORT_EMOTICONS = 5;
    private static final int SMILEY_EMOTICONS = 6;
    private static final int SYMBOL_EMOTICONS = 7;
    /**
     * getHistoryItems leaves index 0 null and fills indices 1 onward from cursor rows, so the
     * length is the history row count plus one.
     */
    public HistoryItem[] mHistoryItems;
    /**
     * Emoticon string the dialog was opened with; it picks the start tab and is passed to every
     * load task.
     */
    private String mSelectedEmoticonStr;
    /**
     * Set by a tap on a grid image; stays null if nothing was tapped or if the first cell of page
     * 0 was tapped.
     */
    private String mClickedEmoticonStr;
    /**
     * One adapter per page, created in onCreate and set again each time the pager rebuilds that
     * tab's view.
     */
    private MultiRowListAdapter mEmoticonAdapterPageOne;
    private MultiRowListAdapter mEmoticonAdapterPageTwo;
    private MultiRowListAdapter mEmoticonAdapterPageThree;
    private MultiRowListAdapter mEmoticonAdapterPageFour;
    private MultiRowListAdapter mEmoticonAdapterPageFive;
    private MultiRowListAdapter mEmoticonAdapterPageSix;
    private MultiRowListAdapter mEmoticonAdapterPageSeven;
    private MultiRowListAdapter mEmoticonAdapterPageEight;
    private File mEmoticonFolder;
    private HistoryManager mHistoryManager;
    /**
     * True only when the default locale's language is "ja"; it raises the symbol count by 13.
     */
    private boolean mShowJapaneseEmoticons;

    /**
     * Forwards selectedEmoticon as the single trailing argument, which the argument constructor
     * reads.
     */
    public static void showDialog(BaseActivity activity, Fragment callerFragment, String tag,
                                  OnDialogFinishedListener listener, String selectedEmoticon) {
        showDialog(EmoticonsDialogFragment.class,
                activity, callerFragment, tag, R.string.cancel, 0, null, null, null, listener,
                selectedEmoticon);
    }

    /**
     * With this constructor the selection is restored from saved state in onCreate instead.
     */
    @SuppressWarnings("WeakerAccess")
    public EmoticonsDialogFragment() {
    }

    public EmoticonsDialogFragment(int positiveButton, int negativeButton, Fragment callerFragment,
                                   OnPositiveButtonClickedListener positiveBtnListener,
                                   OnNegativeButtonClickedListener negativeBtnListener,
                                   OnCancelledListener cancelListener,
                                   OnDialogFinishedListener listener,
                                   Object... arguments) {
        super(positiveButton, negativeButton, callerFragment, positiveBtnListener, negativeBtnListener,
                cancelListener, listener);
        // Only a single trailing argument is taken, and it must be a String or the cast fails; any
        // other count leaves the selection null.
        if (arguments != null && arguments.length == 1) {
            mSelectedEmoticonStr = (String) arguments[0];
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved value replaces the one given to the constructor, so the selection survives
        // recreation.
        if (savedInstanceState != null) {
            mSelectedEmoticonStr = savedInstanceState.getString("key.extra.selected.emoticon");
        }
        // Lists an Emoticons subfolder of the app's internal files directory, and only when
        // loading from storage is enabled.
        mEmoticonFolder = new File(mActivity.getFilesDir().getPath().concat("/Emoticons/"));
        mShowJapaneseEmoticons = "ja".equals(Locale.getDefault().getLanguage());
        // Each adapter is bound to the page constant of the tab that shows it; the One to Eight
        // names follow creation order, not tab order, e.g. PageThree holds SPORT_EMOTICONS, tab 5.
        mEmoticonAdapterPageOne = new MultiRowListAdapter(ALL_EMOTICONS);
        mEmoticonAdapterPageTwo = new MultiRowListAdapter(RECENTLY_USED_EMOTICONS);
        mEmoticonAdapterPageThree = new MultiRowListAdapter(SPORT_EMOTICONS);
        mEmoticonAdapterPageFour = new MultiRowListAdapter(FAMILY_EMOTICONS);
        mEmoticonAdapterPageFive = new MultiRowListAdapter(FOOD_EMOTICONS);
        mEmoticonAdapterPageSix = new MultiRowListAdapter(WORK_EMOTICONS);
        mEmoticonAdapterPageSeven = new MultiRowListAdapter(SMILEY_EMOTICONS);
        mEmoticonAdapterPageEight = new MultiRowListAdapter(SYMBOL_EMOTICONS);
        mHistoryManager = new HistoryManager(mActivity);
        // getContentView reads this array's length, so it must be loaded before the content view
        // is built.
        mHistoryItems = getHistoryItems();
    }

    @Override
    protected View getContentView(Bundle savedInstanceState) {
        // The base call stores the pager, so setPage below has a pager to move.
        View contentView = super.getContentView(savedInstanceState);
        // show selected emoticon category
        int page = RECENTLY_USED_EMOTICONS;
        // Matches by substring in a fixed order, so a string containing both "sport" and "food"
        // opens the sport tab; a string matching none, such as a vehicle emoticon, keeps page 1.
        if (mSelectedEmoticonStr != null) {
            if (mSelectedEmoticonStr.contains("sport")) {
                page = SPORT_EMOTICONS;
            } else if (mSelectedEmoticonStr.contains("family")) {
                page = FAMILY_EMOTICONS;
            } else if (mSelectedEmoticonStr.contains("work")) {
                page = WORK_EMOTICONS;
            } else if (mSelectedEmoticonStr.contains("symbol")) {
                page = SYMBOL_EMOTICONS;
            } else if (mSelectedEmoticonStr.contains("smiley")) {
                page = SMILEY_EMOTICONS;
            } else if (mSelectedEmoticonStr.contains("food")) {
                page = FOOD_EMOTICONS;
            }
        }
        // Any history row opens page 0 whatever the selection: two history rows give length 3 and
        // page 0, while none gives length 1 and the matched page.
        setPage(mHistoryItems.length > 1 ? ALL_EMOTICONS : page);
        return contentView;
    }

    private HistoryItem[] getHistoryItems() {
        // Cursor rows become indices 1 and up; index 0 stays null as the slot whose tap returns no
        // emoticon.
        Cursor cursor = mHistoryManager.getItemsCursor(8, 2);
        // Rewinds before the loop so the first moveToNext lands on row 0, whatever position the
        // cursor starts at.
        cursor.moveToPosition(-1);
        HistoryItem[] historyItems = new HistoryItem[1 + cursor.getCount()];
        while (cursor.moveToNext()) {
            // Shifts each row by one, e.g. row 0 is stored at index 1.
            historyItems[cursor.getPosition() + 1] = new HistoryItem().fromCursor(cursor);
        }
        cursor.close();
        return historyItems;
    }

    @Override
    protected View getTabContentView(LayoutInflater inflater, ViewGroup container, int position) {
        // A new view is inflated on each call, but the grid gets the adapter made for that page in
        // onCreate.
        View view = DialogContentFragment.inflateThemedView(mActivity, R.layout.dialog_emoticons);
        GridView grid = view.findViewById(R.id.dialog_grid_emoticons);
        // set emoticon categories to selected position
        if (position == ALL_EMOTICONS) {
            grid.setAdapter(mEmoticonAdapterPageOne);
            // With no history the page holds only the null slot, so it is shown as a single
            // column.
            if (mHistoryItems.length == 1) {
                grid.setNumColumns(1);
            }
        } else if (position == RECENTLY_USED_EMOTICONS) {
            grid.setAdapter(mEmoticonAdapterPageTwo);
        } else if (position == SPORT_EMOTICONS) {
            grid.setAdapter(mEmoticonAdapterPageThree);
        } else if (position == FAMILY_EMOTICONS) {
            grid.setAdapter(mEmoticonAdapterPageFour);
        } else if (position == FOOD_EMOTICONS) {
            grid.setAdapter(mEmoticonAdapterPageFive);
        } else if (position == WORK_EMOTICONS) {
            grid.setAdapter(mEmoticonAdapterPageSix);
        } else if (position == SMILEY_EMOTICONS) {
            grid.setAdapter(mEmoticonAdapterPageSeven);
        } else if (position == SYMBOL_EMOTICONS) {
            grid.setAdapter(mEmoticonAdapterPageEight);
        }

        // Added here because TabsPagerAdapter.instantiateItem returns this view without adding it,
        // and destroyItem removes it later.
        container.addView(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same key that onCreate reads back.
        outState.putString("key.extra.selected.emoticon", mSelectedEmoticonStr);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void handleListenersOrientationChange(String tagName) {
        // Reconnects the finish listener after recreation according to the tag; each target is
        // type-checked first, and any other tag leaves the listener unchanged.
        switch (tagName) {
            case "TAG:emoticon.dialog.fragment.template":
                if (mCallerFragment instanceof TemplateDialogFragment) {
                    setDialogFinishedListener(((TemplateDialogFragment) mCallerFragment)::setEmoticon);
                }
                break;
            case "TAG:emoticon.dialog.fragment.edit":
                if (mActivity instanceof EditActivity) {
                    setDialogFinishedListener(((EditActivity) mActivity)::setEmoticon);
                }
                break;
        }
    }

    @Override
    protected int[] getTabDrawableResIds() {
        // Eight icons in page order; the array length is the tab count used for RTL mirroring, and
        // a non-null array makes the base class build icon tabs.
        return new int[]{
                R.drawable.ic_history_24dp,
                R.drawable.ic_drive_eta_24dp, R.drawable.ic_work_24dp,
                R.drawable.ic_beach_access_24dp, R.drawable.ic_restaurant_24dp,
                R.drawable.ic_directions_bike_24dp, R.drawable.ic_sentiment_satisfied_24dp,
                R.drawable.ic_translate_24dp};
    }

    @Override
    protected Bundle returnValues() {
        Bundle bundle = new Bundle();
        // Null when page 0's first cell was tapped or nothing was tapped.
        bundle.putString("content_chosen_emoticon", mClickedEmoticonStr);
        return bundle;
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected String[] getTabTitles() {
        // Null titles and null descriptions leave the base class with icon-only tabs that have no
        // tooltips.
        return null;
    }

    @Override
    protected String[] getTabContentDescriptions() {
        return null;
    }

    /**
     * Caches a row's two views in the row's tag so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        private ImageView emoticonImageView;
        private TextView emoticonTextView;
    }

    private class MultiRowListAdapter extends BaseAdapter {

        private final int mPage;
        /**
         * One TypedValue per adapter, handed to every load task this adapter starts.
         */
        private final TypedValue mTypedValue;

        private MultiRowListAdapter(int page) {
            mPage = page;
            mTypedValue = new TypedValue();
        }

        @Override
        public int getCount() {
            int count;
            switch (mPage) {
                case ALL_EMOTICONS:
                    // Includes the null slot at index 0, so page 0 has at least one cell once
                    // history is loaded.
                    count = mHistoryItems != null ? mHistoryItems.length : 0;
                    break;
                case RECENTLY_USED_EMOTICONS:
                    count = getCountPerCategory("emoticon_vehicle_");
                    break;
                case WORK_EMOTICONS:
                    count = getCountPerCategory("emoticon_work_");
                    break;
                case FAMILY_EMOTICONS:
                    count = getCountPerCategory("emoticon_family_");
                    break;
                case FOOD_EMOTICONS:
                    count = getCountPerCategory("emoticon_food_");
                    break;
                case SPORT_EMOTICONS:
                    count = getCountPerCategory("emoticon_sport_");
                    break;
                case SMILEY_EMOTICONS:
                    count = getCountPerCategory("emoticon_smiley_");
                    break;
                case SYMBOL_EMOTICONS:
                    count = getCountPerCategory("emoticon_symbol_");
                    break;
                // Not reached by the eight adapters built in onCreate, since all their pages are
                // handled above.
                default:
                    count = 1;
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Only new rows are inflated; recycled rows reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.emoticon_dialog_row, parent,
                        false);
                // The row itself gets no listeners; taps are handled on the image view below.
                convertView.setOnTouchListener(null);
                convertView.setOnClickListener(null);
                viewHolder = new ViewHolder();
                viewHolder.emoticonImageView = convertView.findViewById(R.id.emoticon_dialog_image_view);
                viewHolder.emoticonTextView = convertView.findViewById(R.id.emoticon_dialog_textview);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            // Every bind, recycled rows included, starts a new task on the shared thread pool. It
            // passes 13 when Japanese emoticons are shown and 0 otherwise, the same 13 the symbol
            // count adds.
            new LoadEmoticonsTask(mActivity, EmoticonsDialogFragment.this,
                    viewHolder.emoticonImageView, viewHolder.emoticonTextView, mTypedValue,
                    mPage, position, mSelectedEmoticonStr, mHistoryItems, mShowJapaneseEmoticons,
                    mShowJapaneseEmoticons ? 13 : 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // Copied to an effectively final local because viewHolder is assigned in two branches
            // and the lambda cannot capture it.
            ViewHolder finalViewHolder = viewHolder;
            // Set on every bind so the listener captures this cell's position, not the one the
            // recycled row showed before.
            viewHolder.emoticonImageView.setOnClickListener(v -> {
                if (position == 0 && mPage == 0) {
                    mClickedEmoticonStr = null;
                } else {
                    // Reads the image's tag at tap time, so it returns whatever string is stored
                    // on the view by then.
                    mClickedEmoticonStr = (String) finalViewHolder.emoticonImageView.getTag();
                }
                finishDialogAndPopFragment(false);
            });

            return convertView;
        }

        private int getCountPerCategory(String prefix) {
            int count = 0;

            if (SettingsHelper.Setup.getEmoticonsLoadFromStorage(mActivity)) {
                // Counts files whose names contain the prefix; listFiles returns null if the
                // folder is missing or unreadable, which leaves the count at 0.
                File[] emoticonPaths = mEmoticonFolder.listFiles(new FileFilter(prefix));
                if (emoticonPaths != null) {
                    count = emoticonPaths.length;
                }
                // leave out the 13 Japanese-only symbols unless they are shown
                if (prefix.equals("emoticon_symbol_")) {
                    // E.g. 144 symbol files give 131 without Japanese, and fewer than 13 files
                    // clamp to 0.
                    count = Math.max(0, count - ((mShowJapaneseEmoticons) ? 0 : 13));
                }
            } else {
                // Built-in counts; the two symbol counts differ by the same 13 as on the storage
                // path.
                switch (prefix) {
                    case "emoticon_vehicle_":
                        count = 89;
                        break;
                    case "emoticon_work_":
                        count = 77;
                        break;
                    case "emoticon_family_":
                        count = 65;
                        break;
                    case "emoticon_food_":
                        count = 71;
                        break;
                    case "emoticon_sport_":
                        count = 48;
                        break;
                    case "emoticon_smiley_":
                        count = 157;
                        break;
                    case "emoticon_symbol_":
                        count = (mShowJapaneseEmoticons) ? 144 : 131;
                        break;
                    default:
                        // Only reached for a prefix not listed above, which none of the seven
                        // callers pass.
                        count = mHistoryItems != null ? mHistoryItems.length : 0;
                        break;
                }
            }
            return count;
        }

        private class FileFilter implements FilenameFilter {
            private final String mCategory;

            private FileFilter(String category) {
                mCategory = category;
            }

            @Override
            public boolean accept(File dir, String name) {
                // A substring test rather than a prefix test, so any name with "emoticon_food_"
                // anywhere in it passes for the food page.
                return name != null && name.contains(mCategory);
            }
        }
    }
}
