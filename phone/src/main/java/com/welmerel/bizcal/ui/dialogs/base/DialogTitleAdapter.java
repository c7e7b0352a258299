/*
 * Feeds a spinner that serves as a dialog title. The closed spinner shows a title line and a
 * subtitle, and the open dropdown shows one line for each entry. In the closed view, a fixed title
 * takes priority and is shown with the selected entry beneath it. Otherwise, per-entry titles are
 * used when their array matches the entries in length. Failing both, the entry itself becomes the
 * title and the subtitle is hidden. The dropdown uses separate dropdown labels under the same
 * length rule and falls back to the entries.
 */
package com.welmerel.bizcal.ui.dialogs.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welmerel.bizcal.R;

class DialogTitleAdapter extends ArrayAdapter {

    private final Activity mActivity;
    private final String mTitle;
    private final String[] mEntries;
    private final String[] mTitles;
    private final String[] mEntriesDropdown;

    DialogTitleAdapter(Activity activity, String title, String[] entries, String[] titles, String[] entriesDropdown) {
        super(activity, 0, entries);
        mActivity = activity;
        mTitle = title;
        mEntries = entries;
        mTitles = titles;
        mEntriesDropdown = entriesDropdown;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is ignored, so a subtitle set to
        // GONE for one position never carries over to another.
        View view = DialogContentFragment.inflateThemedView(mActivity, R.layout.dialog_content_fragment_title_spinner_header_layout);

        TextView titleTV = (TextView) view.findViewById(R.id.dialog_content_fragment_title_spinner_title);
        TextView subtitleTV = (TextView) view.findViewById(R.id.dialog_content_fragment_title_spinner_subtitle);

        if(mTitle != null) {
            titleTV.setText(mTitle);
            subtitleTV.setText(mEntries[position]);
        } else {
            // The length check guards the per-position index. A titles array of a different length
            // is ignored, not read out of bounds.
            if(mTitles != null && mTitles.length == mEntries.length) {
                titleTV.setText(mTitles[position]);
                subtitleTV.setText(mEntries[position]);
            } else {
                titleTV.setText(mEntries[position]);
                subtitleTV.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Dropdown rows are recycled through the ViewHolder kept in the view's tag. The text is
        // rewritten on every call, so a reused row never shows a stale label.
        if (convertView == null) {
            convertView = DialogContentFragment.inflateThemedView(mActivity, R.layout.dialog_android_spinner_item_layout);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.dialog_spinner_item_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // For example, 3 entries with 2 dropdown labels fall back to the entries for every row.
        if (mEntriesDropdown != null && mEntriesDropdown.length == mEntries.length) {
            holder.title.setText(mEntriesDropdown[position]);
        } else {
            holder.title.setText(mEntries[position]);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView title;
    }
}
