/*
 * Loads one emoticon image for a single cell of the emoticon dialog off the main thread, then
 * applies it to that cell's views. doInBackground turns the page and position into an emoticon
 * resource name, or picks a themed clear icon, and loads the drawable. onPostExecute then sets the
 * image and tags the view with the name. It also highlights the cell when the name matches the
 * selected emoticon. The background step writes mEmoticonStr and mEmoticon, and the main-thread
 * step reads them.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.HistoryItem;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.util.EmoticonsUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;

import java.lang.ref.WeakReference;

public class LoadEmoticonsTask extends AsyncTask<Void, Void, Void> {

    /**
     * The activity, fragment and both views are held weakly so a pending task does not keep a
     * closed dialog alive; onPostExecute skips a view whose reference has been cleared.
     */
    private final WeakReference mActivityReference;
    private final WeakReference mFragmentReference;
    private final WeakReference mEmoticonIvReference;
    private final WeakReference mEmoticonTvReference;

    /**
     * Passed-in TypedValue that onPostExecute overwrites when it resolves the default item
     * background.
     */
    private final TypedValue mTypedValue;

    private final int mPage;

    private final int mPosition;

    private final String mSelectedEmoticonStr;

    private final HistoryItem[] mHistoryItems;

    private final boolean mShowJpEmoticons;

    /**
     * Number of Japanese symbol entries shown ahead of the regular symbols on page 7 when
     * mShowJpEmoticons is set; later positions are shifted back by this count.
     */
    private final int mEmoticonPageSymbolAddition;

    /**
     * Resource name chosen in the background; it stays null for the clear icon and for unknown
     * pages, and it becomes the image view's tag.
     */
    private String mEmoticonStr;

    private Drawable mEmoticon;

    public LoadEmoticonsTask(Activity activity, Fragment fragment, ImageView emoticonIv, TextView emoticonTv, TypedValue typedValue, int page, int position, String selectedEmoticonStr, HistoryItem[] historyItems, boolean showJpEmoticons, int emoticonPageSymbolAddition) {
        mActivityReference = new WeakReference<>(activity);
        mFragmentReference = new WeakReference<>(fragment);
        mEmoticonIvReference = new WeakReference<>(emoticonIv);
        mEmoticonTvReference = new WeakReference<>(emoticonTv);
        mTypedValue = typedValue;
        mPage = page;
        mPosition = position;
        mSelectedEmoticonStr = selectedEmoticonStr;
        mHistoryItems = historyItems;
        mShowJpEmoticons = showJpEmoticons;
        mEmoticonPageSymbolAddition = emoticonPageSymbolAddition;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Page 0 is the history page, and its first cell is always the clear icon rather than a
        // history entry.
        if (mPosition == 0 && mPage == 0) {
            mEmoticon = getClearThemedDrawable();
        } else {
            switch (mPage) {
                case 0:
                    // Other history cells use the stored content directly as the emoticon name, so
                    // the position must be within mHistoryItems.
                    mEmoticonStr = mHistoryItems[mPosition].getContent();
                    break;
                case 1:
                    mEmoticonStr = "emoticon_vehicle_" + (mPosition + 1);
                    break;
                case 2:
                    mEmoticonStr = getReOrderedEmoticonPageWorkString(mPosition);
                    break;
                case 3:
                    mEmoticonStr = "emoticon_family_" + (mPosition + 1);
                    break;
                case 4:
                    mEmoticonStr = "emoticon_food_" + (mPosition + 1);
                    break;
                case 5:
                    mEmoticonStr = "emoticon_sport_" + (mPosition + 1);
                    break;
                case 6:
                    mEmoticonStr = "emoticon_smiley_" + (mPosition + 1);
                    break;
                case 7:
                    // Example with an addition of 10: positions 0 to 9 give emoticon_symbol_j_1 to
                    // _10 and position 12 gives emoticon_symbol_3; without Japanese emoticons
                    // position 12 gives emoticon_symbol_13.
                    if (mShowJpEmoticons && mPosition < mEmoticonPageSymbolAddition) {
                        mEmoticonStr = "emoticon_symbol_j_" + (mPosition + 1);
                        break;
                    } else {
                        if (mShowJpEmoticons) {
                            mEmoticonStr = "emoticon_symbol_" + (mPosition - mEmoticonPageSymbolAddition + 1);
                        } else {
                            mEmoticonStr = "emoticon_symbol_" + (mPosition + 1);
                        }
                        break;
                    }
                // Unknown pages get the clear icon; mEmoticonStr stays null, so the check below
                // picks the clear icon again.
                default:
                    mEmoticon = getClearThemedDrawable();
                    break;
            }
            // Names are 1-based, so position 0 maps to suffix _1; the drawable is loaded each time
            // rather than from a cache.
            if (mEmoticonStr != null) {
                mEmoticon = EmoticonsUtil.getEmoticonWithoutCache((Context) mActivityReference.get(), mEmoticonStr);
            } else {
                mEmoticon = getClearThemedDrawable();
            }
        }
        return null;
    }

    private Drawable getClearThemedDrawable() {
        // In a dark dialog theme the icon is used as is; otherwise it is tinted black so it stays
        // visible on a light background.
        if (ThemeUtil.isDialogDarkThemed(Settings.Themecolor.getTheme((Context) mActivityReference.get()))) {
            return AppCompatResources.getDrawable((Context) mActivityReference.get(), R.drawable.ic_clear_24dp);
        } else {
            return Util.colorizeDrawable(
                    AppCompatResources.getDrawable((Context) mActivityReference.get(), R.drawable.ic_clear_24dp),
                    Color.BLACK);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        ImageView emoticonIv = (ImageView) mEmoticonIvReference.get();
        TextView emoticonTv = (TextView) mEmoticonTvReference.get();

        if (emoticonTv != null) {
            // The label is shown only on the history page when it holds exactly one item; every
            // other case hides it.
            if (mPage == 0 && mHistoryItems.length == 1) {
                emoticonTv.setVisibility(View.VISIBLE);
            } else {
                emoticonTv.setVisibility(View.GONE);
            }
        }

        // The image is applied only while the fragment is still added.
        if (emoticonIv != null && ((Fragment) mFragmentReference.get()).isAdded()) {
            emoticonIv.setImageDrawable(mEmoticon);
            emoticonIv.setTag(mEmoticonStr);
            // A selected cell is enlarged and highlighted; since equals(null) is false, the clear
            // icon, whose name is null, is never highlighted.
            if (mSelectedEmoticonStr != null && mSelectedEmoticonStr.equals(mEmoticonStr)) {
                emoticonIv.getLayoutParams().width = (int) ((Activity) mActivityReference.get()).getResources()
                        .getDimension(R.dimen.emoticon_dialog_size_large);
                emoticonIv.getLayoutParams().height = (int) ((Activity) mActivityReference.get()).getResources()
                        .getDimension(R.dimen.emoticon_dialog_size_large);
                emoticonIv.setBackground(AppCompatResources.getDrawable((Context) mActivityReference.get(), R.drawable.highlighted_emoticon));
            } else {
                ((Activity) mActivityReference.get()).getTheme()
                        .resolveAttribute(android.R.attr.actionBarItemBackground, mTypedValue, true);
                // Unselected cells get the theme's actionBarItemBackground, resolved into
                // mTypedValue just above.
                emoticonIv.setBackgroundResource(mTypedValue.resourceId);
            }
        }
    }

    /**
     * Positions 0, 1 and 2 show work_76, work_75 and work_77 first, and later positions shift down
     * by two, so position 3 gives emoticon_work_1 and position 76 gives emoticon_work_74.
     */
    private String getReOrderedEmoticonPageWorkString(int position) {
        switch (position) {
            case 0:
                return "emoticon_work_76";
            case 1:
                return "emoticon_work_75";
            case 2:
                return "emoticon_work_77";
            default:
                return "emoticon_work_" + (mPosition - 2);
        }
    }
}
